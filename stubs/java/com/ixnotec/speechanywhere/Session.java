// Stand-in for the speech SDK's public Session: the process-wide speech session the app opens and closes.
package com.ixnotec.speechanywhere;

import android.content.Context;

import com.ixnotec.speechanywhere.internal.SessionImplementation;

public abstract class Session {

    /** The one session of the process; the SDK copy's SessionImplementation does the work. */
    public static Session getSharedSession() {
        return SessionImplementation.getSessionImplementationInstance();
    }

    public abstract void open(String userId, String organizationToken, String partnerGuid, String applicationName);

    public abstract void close();

    public abstract void setApplicationContext(Context applicationContext);

    public abstract void setLanguage(String language);

    public abstract void startRecording();

    public abstract void stopRecording();

    public abstract void setServerURL(String url);

    public abstract String getServerURL();

    public abstract void setOnlineHelpURL(String url);

    public abstract String getOnlineHelpURL();

    public abstract void addSessionEventListener(SessionEventListener listener);

    public abstract void removeSessionEventListener(SessionEventListener listener);

    public abstract void setClientSideUndoEnabled(boolean enabled);

    public abstract void showView(String view);

    public abstract void hideView();

    public abstract void showForm(ContentType contentType);
}
