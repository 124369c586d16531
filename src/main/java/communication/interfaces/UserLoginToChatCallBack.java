/*
 * Reports chat login success or failure and the XMPP connection lifecycle. The lifecycle covers
 * connecting, authentication with a resumed flag, closing normally or on error, and reconnection
 * with a countdown in seconds, success or failure.
 */
package communication.interfaces;

import org.jivesoftware.smack.XMPPConnection;

public interface UserLoginToChatCallBack {
    void onLoginToChatSuccess();

    void onLoginToChatError(String error);

    void connected(XMPPConnection shallowConnection);

    void authenticated(XMPPConnection error, boolean resumed);

    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void reconnectingIn(int seconds);

    void reconnectionSuccessful();

    void reconnectionFailed(Exception e);

}
