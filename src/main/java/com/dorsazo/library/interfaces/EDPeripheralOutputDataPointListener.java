package com.dorsazo.library.interfaces;

import java.util.HashMap;

public interface EDPeripheralOutputDataPointListener {

  public void onRecordingCommandReceived();

  /**
   * Called when a new chunk of data (packet) has been received from the device.
   * @param dataReceived PCM data points of the received chunk, keyed by data type
   */
  public void deviceOutputtedData(HashMap<String, short[]> dataReceived);

  /**
   * ECG and audio each come as bytes and as shorts, filtered and unfiltered. Implementers must
   * supply all eight methods besides the map callback.
   */
  public void deviceOutputtedUnfilteredECGByte(byte[] unfilteredECG);
  public void deviceOutputtedUnfilteredAudioByte(byte[] unfilteredAudio);
  public void deviceOutputtedFilteredECGByte(byte[] filteredECG);
  public void deviceOutputtedFilteredAudioByte(byte[] filteredAudio);
  public void deviceOutputtedUnfilteredECGShort(short[] unfilteredECG);
  public void deviceOutputtedUnfilteredAudioShort(short[] unfilteredAudio);
  public void deviceOutputtedFilteredECGDataPoint(short[] filteredECG);
  public void deviceOutputtedFilteredAudioDataPoint(short[] filteredAudio);
}
