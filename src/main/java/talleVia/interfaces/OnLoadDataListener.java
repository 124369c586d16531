/*
 * Callback signalling that a data load succeeded; it carries no payload.
 */
package talleVia.interfaces;

public interface OnLoadDataListener {
    void onLoadSuccess();
}
