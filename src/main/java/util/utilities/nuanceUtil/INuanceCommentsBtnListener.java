/*
 * Callback pair for cancelling or saving an entered comment string.
 */
package util.utilities.nuanceUtil;

public interface INuanceCommentsBtnListener {

    void onCancel();

    void onCommentsSave(String comment);

}
