// Stand-in for the speech SDK core's GlobalGuiControlEventListener: what the core asks the speech bar GUI to show.
package com.ixnotec.speechanywhere.internal.core;

public interface GlobalGuiControlEventListener {

    void ShowSpeechBar();

    void HideSpeechBar();

    void Volume(int volume, boolean aboveVor, AudioQuality quality);

    void SetProcessing();

    void ClearProcessing();

    void SetRecordingOn();

    void SetRecordingOff();

    void ShowErrorMessage(String subject, String title, String message);

    void ShowWarningMessage(String subject, String title, String message);

    void OnSpeechBarMenuEvent(AndroidSpeechBarMenuItem[] menuItems);
}
