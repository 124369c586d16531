/*
 * Callback receiving one String of comments through updatedComments.
 */
package interfaces;

public interface DialogCommentListener {
    void updatedComments(String comments);
}
