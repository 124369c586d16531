/*
 * Callback fired once when a login or code-resend request succeeds.
 */
package util.utilities.userManagementUtil.listeners;

public interface OnLoginListener {
    void onLoginSuccess();
}
