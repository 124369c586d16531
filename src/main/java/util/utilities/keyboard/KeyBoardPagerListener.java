/*
 * Single-method callback with the same boolean showHideKeyboard signature as
 * KeyBoardCallBackListener.
 */
package util.utilities.keyboard;

public interface KeyBoardPagerListener {
    void showHideKeyboard(boolean isBoolean);
}
