/*
 * Singleton bridge between Java code and the native eko-native-filters library, which is loaded
 * when the class initializes. Two background HandlerThreads, one for heart rate and one for signal
 * quality, run the sample batches posted by the feed methods. Heart-rate results are written into
 * instance fields that callers read back through getters. Audio control, meaning starting,
 * stopping, feeding, gain and device choice, is delegated to native methods.
 */
package com.dorsazo.library;

import android.os.Handler;
import android.os.HandlerThread;

import com.dorsazo.library.utils.EDAutoRecordManager;
import com.dorsazo.library.utils.SignalQualityAlgorithmManager;

public class AudioInterface {

    static {
        System.loadLibrary("eko-native-filters");
    }

    /**
     * Volatile so that the instance stored by getInstance becomes visible to other threads.
     */
    private static volatile AudioInterface mInstance = null;

    public static boolean didDistort = false;

    private EDAutoRecordManager autoRecordManager = null;
    private SignalQualityAlgorithmManager signalQualityAlgorithmManager;
    /**
     * Updated on the heart-rate thread once a posted batch has run, so the getters return the
     * result of the last finished batch, not necessarily the one just fed.
     */
    private int heartRate = 0;
    public boolean heartRateSQI = false;
    public float heartRateContinuousValue = 0;
    public float pcgSQIContinuousValue = 0;
    public int pcgSQIIndex = 0;
    public int ecgSQIIndex = 0;

    // Signal Quality Value
    public int pcgSQIResult = 0;
    public float ecgSQIValue = 0;

    // Heart Rate Algorithm
    private HandlerThread heartRateHandlerThread;
    private Handler heartRateHandler;

    //Signal Quality Algorithm
    private HandlerThread signalQualityHandlerThread;
    private Handler signalQualityHandler;

    public static AudioInterface getInstance() {
        if (mInstance == null) {
            mInstance = new AudioInterface();
        }
        return mInstance;
    }

    /**
     * Private so that instances come only from getInstance. Both threads are started before their
     * loopers are read, so handlers exist and posting works from the first feed call.
     */
    private AudioInterface() {
        heartRateHandlerThread = new HandlerThread("AudioService heartRateHandlerThread");
        heartRateHandlerThread.start();
        heartRateHandler = new Handler(heartRateHandlerThread.getLooper());

        signalQualityHandlerThread = new HandlerThread("AudioService signalQualityHandlerThread");
        signalQualityHandlerThread.start();
        signalQualityHandler = new Handler(signalQualityHandlerThread.getLooper());
    }

    public void setAutoRecordManager(EDAutoRecordManager manager) {
        autoRecordManager = manager;
    }

    public void setSignalQualityAlgorithmManager(SignalQualityAlgorithmManager manager) {
        this.signalQualityAlgorithmManager = manager;
    }

    public void feedHeartRateAlgorithm(short[] samples) {
        // Cloned because the task runs later on another thread, and the caller may reuse or
        // overwrite its array in the meantime.
        short[] finalSamples = samples.clone();
        heartRateHandler.post(() ->
        {
            // Index 0 of the native result becomes the heart rate, and index 1 becomes
            // heartRateSQI, where any nonzero value means true.
            int[] newValue = feedHR(finalSamples);

            heartRate = newValue[0];
            heartRateSQI = (newValue[1] != 0);
        });
    }

    public void feedSignalQualityAlgorithm(final short[] audioSamples, final short[] ecgSamples) {

        // These arrays are not copied, unlike the heart-rate path. The manager field is read when
        // the task runs, not when it is posted, so a manager set or cleared in between takes
        // effect.
        signalQualityHandler.post(() ->
        {
            if (signalQualityAlgorithmManager != null) {
                if (audioSamples != null) {
                    int ecgIndex;

                    // Worked pairing: with 64 audio samples and 8 ECG samples, audio indices 0, 8,
                    // up to 56 carry ECG indices 0 to 7. Audio index 3 passes hasECGSignal false
                    // with nibble 0. If the ECG array is shorter, the later multiples of 8 get no
                    // ECG either.
                    for (int i = 0; i < audioSamples.length; i++) {
                        short audioSample = audioSamples[i];

                        short ecgNibble = 0;
                        boolean hasECGSignal = false;

                        // one ECG sample accompanies every 8th audio sample
                        if (ecgSamples != null && ecgSamples.length > (ecgIndex = (i / 8)) && i % 8 == 0) {
                            ecgNibble = ecgSamples[ecgIndex];
                            hasECGSignal = true;
                        }
                        signalQualityAlgorithmManager.processAudioSample(audioSample, hasECGSignal, ecgNibble, false);
                    }


                }
                // After the audio loop, every ECG sample is also fed on its own, whether or not
                // audio samples were given.
                if (ecgSamples != null) {
                    for (short ecgSample : ecgSamples) {
                        signalQualityAlgorithmManager.processECGSample(ecgSample, false);
                    }
                }
            }
        });

    }

    public int getHeartRate() {
        return heartRate;
    }

    public boolean getHeartRateSQI() {
        return heartRateSQI;
    }

    public float getHeartRateContinuousValue() {
        return heartRateContinuousValue;
    }

    private native int[] feedHR(short[] wavIn);

    /**
     * The native library load in the static block must have succeeded before any of these methods
     * is called.
     */
    public native void initialize();

    public native void startAudio();

    public native void stopAudio();

    public native boolean isStreamStarted();

    public native void resetAudio();

    public native boolean feedAudio(short[] sample);

    public native void setFeedFromClient(boolean isUsingEkoConnect);

    public native void setUpsampleMultiplier(float upsampleMultiplier);

    public native int getSamplesRequested();

    public native void setCompressorGain(float gainDb);

    public native float getCompressorGain();

    public native boolean setAudioDevice(int audioDevice);
    public native int getAudioDevice();
    public native void upsampleTo8khzShorts(short inputSample, short outputSamples[]);
}
