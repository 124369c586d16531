/*
 * Callback without arguments, invoked through its single onSubPageBackPress method.
 */
package interfaces;

public interface NoteSubPagesBackListener {
    void onSubPageBackPress();
}
