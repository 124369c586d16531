/*
 * Declares two callbacks without arguments, one for success and one for error.
 */
package fragments.Calendar.listeners;

public interface OnLoadDataErrorListener {
    void onLoadSuccess();

    void onLoadError();
}
