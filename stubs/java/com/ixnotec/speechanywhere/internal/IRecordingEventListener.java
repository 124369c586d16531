// Stand-in for the speech SDK's IRecordingEventListener: recording start and stop, with the stop reason.
package com.ixnotec.speechanywhere.internal;

public interface IRecordingEventListener {

    void onRecordingStarted();

    /** reason is "" or a named reason such as "SingleUtteranceTimeout". */
    void onRecordingStopped(String reason);
}
