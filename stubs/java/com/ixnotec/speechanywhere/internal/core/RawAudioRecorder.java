// Stand-in for the speech SDK core's RawAudioRecorder: captures 16-bit mono microphone samples and hands each buffer to
// the AndroidSdkRecorder.
package com.ixnotec.speechanywhere.internal.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixnotec.speechanywhere.internal.Logger;

public class RawAudioRecorder {

    private final AndroidSdkRecorder _sink;
    private final int _sampleRate;
    private AudioRecord _audioRecord;
    private Thread _thread;
    private volatile boolean _recording;

    public RawAudioRecorder(AndroidSdkRecorder sink, int sampleRateInHz) {
        _sink = sink;
        _sampleRate = sampleRateInHz;
    }

    /** Returns false when the microphone could not be opened. */
    @SuppressWarnings("MissingPermission")
    public boolean startRecording() {
        if (_recording) return true;
        int bufferSize = AudioRecord.getMinBufferSize(_sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) return false;
        try {
            _audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, _sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (_audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                _audioRecord.release();
                _audioRecord = null;
                return false;
            }
            _audioRecord.startRecording();
        } catch (Exception e) {
            Logger.e("RawAudioRecorder", "cannot record: " + e);
            return false;
        }
        _recording = true;
        final AudioRecord audioRecord = _audioRecord;
        final short[] buffer = new short[bufferSize / 2];
        _thread = new Thread(() -> {
            while (_recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    _recording = false;
                    _sink.OnRecorderError();
                } else if (read > 0) {
                    short[] data = new short[read];
                    System.arraycopy(buffer, 0, data, 0, read);
                    _sink.OnRawAudioData(data);
                }
            }
            audioRecord.stop();
            audioRecord.release();
        }, "RawAudioRecorder");
        _thread.start();
        return true;
    }

    public void stopRecording() {
        _recording = false;
        if (_thread != null) {
            try {
                _thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            _thread = null;
        }
        _audioRecord = null;
    }
}
