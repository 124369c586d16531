/*
 * Holds the view references and recording tools for one section row built by
 * ProNoteRecordingFragment. The constructor looks up each child view in the inflated row and
 * creates an AMRAudioRecorder for the directory that ScribeNotesUtil gives for the encounter id.
 * The fragment then sets layout, data and state and reads the public fields directly.
 */
package fragments.encounter.providerNote.dikto;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import fragments.encounter.providerNote.models.ProviderNoteSection;
import fragments.scribe.utils.AMRAudioRecorder;
import fragments.scribe.utils.PausableChronometer;
import fragments.scribe.utils.RecorderStateEnum;
import fragments.scribe.utils.ScribeNotesUtil;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.soundRecorderUtil.RecorderVisualizerView;

public class ProNoteRecordingGenericHolder {

    public LinearLayout layout;
    /**
     * Null means idle; the fragment sets RECORDING on start or resume and null again on stop.
     */
    public RecorderStateEnum state;
    public ProviderNoteSection data;
    public ImageView imgBtnPlay, imgDelete, imgBtnRec, imgBtnRecPause;
    public TextView tvTitle, tvSectionText, tvSeekBar;
    public SeekBar seekBar;
    public ProgressBar progressBar;
    public AMRAudioRecorder recorder;
    public PausableChronometer chronometer;
    public RecorderVisualizerView visualizerView1;
    public LinearLayout llSeekBar, recorderBtnLayout;

    public ProNoteRecordingGenericHolder(Context act, final String encId, View layout) {
        tvTitle = ListItemUtil.getTV(layout, R.id.tv_title);
        tvSectionText = ListItemUtil.getTV(layout, R.id.tv_section_text);
        tvSeekBar = ListItemUtil.getTV(layout, R.id.tv_seekbar);
        imgBtnPlay = ListItemUtil.getImgV(layout, R.id.img_btn_play);
        imgDelete = ListItemUtil.getImgV(layout, R.id.img_delete);
        imgBtnRec = ListItemUtil.getImgV(layout, R.id.img_btn_record);
        imgBtnRecPause = ListItemUtil.getImgV(layout, R.id.img_btn_rec_pause);
        // These casts expect a SeekBar, ProgressBar, PausableChronometer and
        // RecorderVisualizerView at these ids; any other view type throws a ClassCastException.
        seekBar = (SeekBar) ListItemUtil.getView(layout, R.id.media_seekbar);
        progressBar = (ProgressBar) ListItemUtil.getView(layout, R.id.progress_bar);
        // Each row gets its own recorder, but all rows of one encounter get the same directory
        // path.
        recorder = new AMRAudioRecorder(ScribeNotesUtil.getDirectoryPath(act, encId));
        chronometer = (PausableChronometer) ListItemUtil.getView(layout, R.id.chronometer);
        chronometer.setFormat(null);
        visualizerView1 = (RecorderVisualizerView) ListItemUtil.getView(layout, R.id.visualizer);
        recorderBtnLayout = ListItemUtil.getLinearLayout(layout, R.id.ll_record_btns);
        llSeekBar = ListItemUtil.getLinearLayout(layout, R.id.ll_seek_bar);
    }
}
