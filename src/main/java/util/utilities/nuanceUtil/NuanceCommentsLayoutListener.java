/*
 * Empty implementation of both comment callbacks; subclasses override only what they need.
 */
package util.utilities.nuanceUtil;

public class NuanceCommentsLayoutListener implements INuanceCommentsBtnListener {
    @Override
    public void onCancel() {

    }

    @Override
    public void onCommentsSave(String comment) {

    }
}
