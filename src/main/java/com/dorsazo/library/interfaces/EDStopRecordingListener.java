package com.dorsazo.library.interfaces;

import java.io.File;

/**
 *Listener for events that occur during  stopRecording function call
 * */
public interface EDStopRecordingListener {

    /**
     * Unlike EDBaseRecordListener, this passes unfiltered ECG and timestamps but no heart-rate
     * file.
     */
    void onSuccess(File ecgUnfilteredCSV,
                   File ecgFilteredCSV,
                   File phonoUnfilteredCSV,
                   File phonoFilteredCSV,
                   File timestampsCSV);

    void onNoRecordsFound();
    void onWavFileInvalid();
}
