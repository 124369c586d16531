/*
 * Callback interface with one no-argument back-press method.
 */
package listener;

public interface OnHandPBackPressListener {
    void onCustomBackPress();

}
