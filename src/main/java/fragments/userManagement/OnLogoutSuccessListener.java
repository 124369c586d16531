/*
 * Callback without arguments; the user list fragment reloads its users through it.
 */
package fragments.userManagement;

public interface OnLogoutSuccessListener {
    void logoutOnSuccess();
}
