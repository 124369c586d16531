// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// the audio filter chain: an amplitude scale factor, then a second-order
// Butterworth high-pass and low-pass (a band-pass) while audio filtering is on.
package com.dorsazo.library;

public class EDFilterCluster {

    private final Biquad mHighPass;
    private final Biquad mLowPass;
    private int mAudioAmplitudeScaleFactor = 1;

    public EDFilterCluster(int sampleRate, int highPassCutoff, int lowPassCutoff) {
        mHighPass = new Biquad(sampleRate, highPassCutoff, true);
        mLowPass = new Biquad(sampleRate, lowPassCutoff, false);
    }

    public void reset() {
        mHighPass.reset();
        mLowPass.reset();
    }

    public void setAudioAmplitudeScaleFactor(int factor) {
        mAudioAmplitudeScaleFactor = factor;
    }

    public int getAudioAmplitudeScaleFactor() {
        return mAudioAmplitudeScaleFactor;
    }

    public int filterSampleLowPassOnly(short sample) {
        return clip(mLowPass.process(sample));
    }

    /** Filters a packet of samples; Duo packets go through the same chain. */
    public short[] filterSamples(short[] samples, boolean isDuo) {
        boolean filter = EDPrefs.getBoolean(EDBLEConstants.get(EDBLEConstants.PREFS_FILTER_ENABLED), true);
        short[] out = new short[samples.length];
        for (int i = 0; i < samples.length; i++) {
            double value = samples[i] * (double) mAudioAmplitudeScaleFactor;
            out[i] = (short) clip(filter ? mLowPass.process(mHighPass.process(value)) : value);
        }
        return out;
    }

    private static int clip(double value) {
        return (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
    }

    /** A second-order Butterworth section (RBJ cookbook, Q = 1/sqrt 2). */
    private static final class Biquad {
        private final double b0, b1, b2, a1, a2;
        private double x1, x2, y1, y2;

        Biquad(int sampleRate, int cutoff, boolean highPass) {
            double w0 = 2 * Math.PI * cutoff / sampleRate;
            double alpha = Math.sin(w0) / Math.sqrt(2);
            double cos = Math.cos(w0);
            double a0 = 1 + alpha;
            double b = highPass ? (1 + cos) / 2 : (1 - cos) / 2;
            b0 = b / a0;
            b1 = (highPass ? -2 * b : 2 * b) / a0;
            b2 = b / a0;
            a1 = -2 * cos / a0;
            a2 = (1 - alpha) / a0;
        }

        void reset() {
            x1 = x2 = y1 = y2 = 0;
        }

        double process(double x) {
            double y = b0 * x + b1 * x1 + b2 * x2 - a1 * y1 - a2 * y2;
            x2 = x1;
            x1 = x;
            y2 = y1;
            y1 = y;
            return y;
        }
    }
}
