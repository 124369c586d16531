/*
 * Callback with three argumentless methods, one for each numbered button.
 */
package interfaces;

public interface CustomButtonsDialogCallBack {
    void onBtn1Clicked();
    void onBtn2Clicked();
    void onBtn3Clicked();
}
