package fragments.scribe.utils.audioPlayerRv;

import android.widget.SeekBar;

/**
 * Seek bar listener for callers that only need onProgressChanged.
 */
public abstract class SeekBarOnChangedListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
