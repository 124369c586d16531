/*
 * Callback that receives the clicked item as a plain Object.
 */
package util.utilities.listAdapterUtil;

public interface OnCustomClickListener {

    void onItemClick(Object object);
}
