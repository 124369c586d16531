package com.dorsazo.library.interfaces;

import java.io.File;

/**
 * onRecordTimeEnd and onDataLoss pass the same five CSV files in the same order, so one handler
 * can serve both.
 */
public interface EDBaseRecordListener {

    /**
     * Called when the waveform has been completely recorded.
     */
    public void onRecordTimeEnd(File ecgFilteredCSV, File phonoUnfilteredCSV, File phonoFilteredCSV, File timeStampsCSV, File heartRateCSV);

    /**
     * Called when an error occurred with the recording process.
     */
    public void onError(Exception e);

    /**
     * Called when data has been lost or dropped.
     */
    public void onDataLoss(File ecgFilteredCSV, File phonoUnfilteredCSV, File phonoFilteredCSV, File timeStampsCSV, File heartRateCSV);
}
