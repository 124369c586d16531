/*
 * Java side of a native ECG filter chain in the eko-native-filters library, reached through a
 * shared instance from getInstance. filterSample passes each sample, a gain and a signal-quality
 * index to native code. It stores the second native result in ecgSQIIndex of the AudioInterface
 * singleton and returns the first result as a short once a 50-sample warm-up has passed. Changing
 * the mains filter type reconfigures the native filter, resets it and saves the choice in
 * preferences.
 */
package com.dorsazo.library;

public class EDECGFilter {
    static {
        System.loadLibrary("eko-native-filters");
    }

    public enum MainsFilterType {
        SixtyHz,
        FiftyHz
    }

    private static EDECGFilter mInstance = null;

    public static EDECGFilter getInstance() {
        if (mInstance == null) {
            mInstance = new EDECGFilter();
        }

        return mInstance;
    }

    public native boolean shouldInvertECG(boolean invert);

    private native double[] filterValue(double value, float gain, int ecgSQI);

    private native void resetNativeECGFilters();

    private native void setMainsFilterTo50Hz();

    private native void setMainsFilterTo60Hz();

    int filterInitializationCount = 0;
    short lastOutputtedValue = 0;
    MainsFilterType mainsFilterType;

    public EDECGFilter() {
        // Resets both the Java counters and the native state, so every new instance starts with a
        // fresh warm-up.
        reset();
    }

    /**
     * Resets the ECG Filter.
     */
    public void reset() {
        filterInitializationCount = 0;
        lastOutputtedValue = 0;
        resetNativeECGFilters();
    }

    /**
     * Switch between main filter types
     * @param mainsFilterType Fifty or Sixty Hz
     */
    public void setMainsFilterType(MainsFilterType mainsFilterType) {
        // Acts only when the type changes. The field starts as null, so the first call with either
        // type is always applied. The saved flag is true for 60 Hz and false for 50 Hz.
        if (this.mainsFilterType != mainsFilterType) {
            this.mainsFilterType = mainsFilterType;

            switch (this.mainsFilterType) {
                case SixtyHz:
                    setMainsFilterTo60Hz();
                    reset();
                    EDPrefs.save(EDBLEConstants.get(EDBLEConstants.PREFS_MAIN60_ENABLED), true);
                    break;
                case FiftyHz:
                    setMainsFilterTo50Hz();
                    reset();
                    EDPrefs.save(EDBLEConstants.get(EDBLEConstants.PREFS_MAIN60_ENABLED), false);
                    break;
            }
        }
    }

    // MARK: - ECG Filtering
    public short filterSample(short sample, float gain, int ecgSQI) {

        double[] ecgFilteredVal = filterValue(sample, gain, ecgSQI);
        final double filteredEcgVal = ecgFilteredVal[0];

        // The cast truncates toward zero, and values outside the short range wrap instead of
        // clamping: 40000.0 becomes int 40000 and then short -25536.
        sample = (short) filteredEcgVal;
        // Calling getInstance here creates the AudioInterface singleton, and starts its two
        // threads, if it does not exist yet.
        AudioInterface.getInstance().ecgSQIIndex = (int) ecgFilteredVal[1];

        // hold the last output until the filter has seen 50 samples
        if (filterInitializationCount != 50) {
            filterInitializationCount++;
            // After a reset lastOutputtedValue is 0, so the first 50 calls return 0 while the
            // native filter still processes every sample. Call 51 returns a filtered value, and
            // from then on the count stays at 50.
            return lastOutputtedValue;
        } else {
            lastOutputtedValue = sample;
        }
        return sample;
    }
}
