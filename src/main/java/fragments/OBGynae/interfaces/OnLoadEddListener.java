/*
 * Callback that receives a loaded EDD result as an untyped object.
 */
package fragments.OBGynae.interfaces;

public interface OnLoadEddListener {
    void onLoadEdd(Object mObj);
}
