/*
 * Reports whether the user is now logged in to chat, as a boolean.
 */
package communication.interfaces;

public interface UiLoginToChatCallBack {
    void onLoginToChatUpdate(boolean isLogin);
}
