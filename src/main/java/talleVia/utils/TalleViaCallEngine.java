/*
 * Keeps the current call Session, the local participant, the view container and a session id in a
 * singleton created on first access. onClearData drops the session and the singleton itself, so
 * the next Instance call returns a new empty engine, while any reference to the old one keeps its
 * old values.
 */
package talleVia.utils;

import android.widget.LinearLayout;

public class TalleViaCallEngine {

    private static final String TAG = "TalleViaCallEngine::: ";
    private static TalleViaCallEngine talleViaCallEngine = null;
    private Session mCurrentCallSession;
    private LocalParticipant localParticipant;
    private LinearLayout viewContainer;

    private String sessionId;


    public void onClearData() {
        if (mCurrentCallSession != null)
            mCurrentCallSession = null;

        // Clearing the static reference discards every field at once, including the local
        // participant and view container.
        talleViaCallEngine = null;
    }

    /**
     * Creates the engine lazily on first call and again after onClearData.
     */
    public static TalleViaCallEngine Instance() {
        if (talleViaCallEngine == null)
            talleViaCallEngine = new TalleViaCallEngine();
        return talleViaCallEngine;
    }

    public void setCurrentCallSession(Session session) {
        mCurrentCallSession = session;
    }

    public Session getCurrentSession() {
        return mCurrentCallSession;
    }

    public boolean hasValidSession() {
        return getCurrentSession() != null;
    }


    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    public void setLocalParticipant(LocalParticipant localParticipant) {
        this.localParticipant = localParticipant;
    }

    public String getSessionId() {
        // String concatenation turns an unset id into the text "null" rather than a null
        // reference.
        return "" + sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public LinearLayout getViewContainer() {
        return viewContainer;
    }

    public void setViewContainer(LinearLayout viewContainer) {
        this.viewContainer = viewContainer;
    }
}
