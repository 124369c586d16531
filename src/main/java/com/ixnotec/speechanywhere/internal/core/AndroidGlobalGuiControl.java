/*
 * Creates a native counterpart when constructed and keeps its handle. It then relays GUI events to
 * the GlobalGuiControlEventListener objects registered through EventSource. Each Raise method
 * loops over getListeners() and calls the one listener method that matches, passing its arguments
 * through unchanged. The only state kept here is the native handle.
 */
package com.ixnotec.speechanywhere.internal.core;

public class AndroidGlobalGuiControl extends EventSource<GlobalGuiControlEventListener>
{
    public AndroidGlobalGuiControl()
    {
        // The handle is set once and is final. AndroidSdkCore reads it through getNative and
        // passes it to its own native init, so this object must be built before that core.
        _native = initializeNative();
    }

    final long _native;

    public long getNative()
    {
        return _native;
    }

    private native long initializeNative();

    /** *** Events from NATIVE core *** **/

    public void RaiseShowSpeechBar()
    {
        // Listeners are called in the order getListeners() returns them, on whatever thread calls
        // the Raise method.
        for (GlobalGuiControlEventListener l : getListeners())
            l.ShowSpeechBar();
    }

    public void RaiseHideSpeechBar()
    {
        for (GlobalGuiControlEventListener l : getListeners())
            l.HideSpeechBar();
    }

    /**
     * Progress, speech flag and quality reach every listener as given, with no range check or
     * conversion here.
     */
    public void RaiseVolume(int progress, boolean hasSpeech, AudioQuality quality)
    {
        for (GlobalGuiControlEventListener l : getListeners())
            l.Volume(progress, hasSpeech, quality);
    }

    public void RaiseSetProcessing()
    {
        for (GlobalGuiControlEventListener l : getListeners())
            l.SetProcessing();
    }

    public void RaiseClearProcessing()
    {
        for (GlobalGuiControlEventListener l : getListeners())
            l.ClearProcessing();
    }

    public void RaiseSetRecordingOn()
    {
        for (GlobalGuiControlEventListener l : getListeners())
            l.SetRecordingOn();
    }

    public void RaiseSetRecordingOff()
    {
        for (GlobalGuiControlEventListener l : getListeners())
            l.SetRecordingOff();
    }

    public void RaiseShowErrorMessage(String errorCode, String errorMessage, String errorAdditionalData)
    {
        for (GlobalGuiControlEventListener l : getListeners())
            l.ShowErrorMessage(errorCode, errorMessage, errorAdditionalData);
    }

    public void RaiseShowWarningMessage(String warningCode, String warningMessage, String warningAdditionalData)
    {
        for (GlobalGuiControlEventListener l : getListeners())
            l.ShowWarningMessage(warningCode, warningMessage, warningAdditionalData);
    }

    /**
     * The Raise name and the listener callback name differ. The same array reference goes to every
     * listener, so a change one listener makes to the array is seen by the listeners after it.
     */
    public void RaiseOnSpeechBarMenuContent(AndroidSpeechBarMenuItem[] speechBarMenuItems)
    {
        for (GlobalGuiControlEventListener l : getListeners())
            l.OnSpeechBarMenuEvent(speechBarMenuItems);
    }

}
