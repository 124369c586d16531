/*
 * Upload result callback that carries a boolean status, an image URL string and an int fileName.
 */
package fragments.encounter.listeners;

public interface OnUploadFileListener {
    void onUploadSuccess(boolean status, String imageUrl, int fileName);
}
