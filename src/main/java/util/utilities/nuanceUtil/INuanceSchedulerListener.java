/*
 * Callback for cancelling or saving a comment, plus whether its option showed.
 */
package util.utilities.nuanceUtil;

public interface INuanceSchedulerListener {

    void onCancel();

    void onCommentsSave(String comment, boolean commentOptionVisible);

}
