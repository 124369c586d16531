/*
 * Callback interface taking a boolean that selects showing or hiding.
 */
package listener;

public interface DialogKeyboardListener {
    void showHideKeyboard(boolean isShow);
}
