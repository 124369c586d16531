/*
 * Callback with two methods: one argumentless, one taking an error message String.
 */
package interfaces;

public interface OnLogoutFromComCallBack {
    void onServiceLogoutSuccess();
    void onGeneralError(String errorMessage);
}
