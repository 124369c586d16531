/*
 * Callback interface that receives one untyped data object.
 */
package listener;

public interface OnPassDataListener {

    void setSelectedData(Object data);
}
