// Stand-in for the speech SDK's SessionEventListener: recording start and stop events of the session.
package com.ixnotec.speechanywhere;

public interface SessionEventListener {

    void onRecordingStarted();

    void onRecordingStopped();
}
