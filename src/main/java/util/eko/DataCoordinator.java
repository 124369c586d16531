package util.eko;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Buffers the audio and ECG samples streamed from the stethoscope and hands the waveform view,
 * frame by frame, as many samples as the time since the last frame covers at each sampling rate.
 */
public class DataCoordinator {
    private final ConcurrentLinkedQueue<Short> mAudioPoints = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Short> mECGPoints = new ConcurrentLinkedQueue<>();
    private int mLastTime;

    public void addAudioPoints(short[] points) {
        for (short point : points) {
            mAudioPoints.add(point);
        }
    }

    public void addECGPoints(short[] points) {
        for (short point : points) {
            mECGPoints.add(point);
        }
    }

    /**
     * Frame times are in milliseconds; the first frame fetches nothing.
     */
    public int getNumAudioSamplesToFetch(int now) {
        return mLastTime == 0 ? 0 : (now - mLastTime) * GlobalConstants.AUDIO_SAMPLING_RATE / 1000;
    }

    public int getNumECGSamplesToFetch(int now) {
        return mLastTime == 0 ? 0 : (now - mLastTime) * GlobalConstants.ECG_SAMPLING_RATE / 1000;
    }

    public boolean audioSourceReady(int count) {
        return mAudioPoints.size() >= count;
    }

    public boolean ecgSourceReady(int count) {
        return mECGPoints.size() >= count;
    }

    public void fetchAudioPoints(DynamicWaveformView view, int count) {
        for (int i = 0; i < count && !mAudioPoints.isEmpty(); i++) {
            view.forwardAudio(mAudioPoints.poll());
        }
    }

    public void fetchECGPoints(DynamicWaveformView view, int count) {
        for (int i = 0; i < count && !mECGPoints.isEmpty(); i++) {
            view.forwardECG(mECGPoints.poll());
        }
    }

    public void updateTime(int now) {
        mLastTime = now;
    }
}
