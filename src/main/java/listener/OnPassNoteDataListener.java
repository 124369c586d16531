/*
 * Callback interface that receives an untyped data object and a string key.
 */
package listener;

public interface OnPassNoteDataListener {

    void setSelectedData(Object data, String titleKey);
}
