/*
 * Callback receiving one boolean through onCopied, returning nothing.
 */
package interfaces;

public interface OnCopyTextToClipboardListener {
    void onCopied(boolean isCopied);
}
