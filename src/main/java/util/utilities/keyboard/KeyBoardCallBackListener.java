/*
 * Callback that KeyBoardUtil invokes with true when the keyboard is shown and false when it is
 * hidden.
 */
package util.utilities.keyboard;

public interface KeyBoardCallBackListener {
    void showHideKeyboard(boolean isBoolean);
}
