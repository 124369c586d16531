/*
 * Holds the views of one list row that has problem, assessment and plan radio buttons plus
 * recording, playback and seek controls. It gives each of the three sections its own
 * AMRAudioRecorder, all writing under the directory built from the context and parentId. The
 * checked radio button decides which recorder the caller should drive: getSelectedRecorder maps
 * the result of getSelectedRecordingType to one of the three. The state, data and oldRbSelected
 * fields are public and are left for the adapter to read and update.
 */
package fragments.scribe.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fragments.scribe.models.PandASectionModel;
import fragments.scribe.utils.AMRAudioRecorder;
import fragments.scribe.utils.PandARecordingType;
import fragments.scribe.utils.PausableChronometer;
import fragments.scribe.utils.RecorderStateEnum;
import fragments.scribe.utils.ScribeNotesUtil;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.soundRecorderUtil.RecorderVisualizerView;

/**
 * Manages views required to adapt to recycler view
 */
public class PandAviewHolder extends RecyclerView.ViewHolder {

    // UI for Recording selection
    public LinearLayout llSeekBar;
    /**
     * One recorder per section keeps the problem, assessment and plan recordings apart, even
     * though all three share a directory.
     */
    public AMRAudioRecorder recorderProblem;
    public AMRAudioRecorder recorderAssessment;
    public AMRAudioRecorder recorderPlan;
    public RadioButton rbProblem, rbAssessment, rbPlan;
    public RadioButton oldRbSelected;

    // UI for Audio recording
    public ImageButton imgBtnRec, imgBtnRecPause, imgBtnPlay;
    public SeekBar seekBar;
    public TextView tvSeekBar;
    public LinearLayout recorderBtnLayout;
    public PausableChronometer chronometer;
    public RecorderVisualizerView visualizerView1;
    /**
     * Not set by the constructor, so it stays null until a caller assigns it.
     */
    public RecorderStateEnum state;
    // UI for Items
    public ImageView imgDelete, imgEdit;
    // model of the section
    public PandASectionModel data;
    public LinearLayout layout;

    public PandAviewHolder(Context context, String parentId, View itemView) {
        super(itemView);
        rbProblem = ListItemUtil.getRadioBtn(itemView, R.id.rb_problem);
        // The remembered previous selection starts at problem, which matches the fallback used
        // when no button is checked.
        oldRbSelected = rbProblem;
        rbPlan = ListItemUtil.getRadioBtn(itemView, R.id.rb_plan);
        rbAssessment = ListItemUtil.getRadioBtn(itemView, R.id.rb_assessment);
        tvSeekBar = ListItemUtil.getTV(itemView, R.id.tv_seekbar);
        imgBtnPlay = ListItemUtil.getImgBtn(itemView, R.id.img_btn_play);
        imgDelete = ListItemUtil.getImgV(itemView, R.id.img_delete);
        imgBtnRec = ListItemUtil.getImgBtn(itemView, R.id.img_btn_record);
        imgBtnRecPause = ListItemUtil.getImgBtn(itemView, R.id.img_btn_rec_pause);
        seekBar = (SeekBar) ListItemUtil.getView(itemView, R.id.media_seekbar);
        // The directory path is computed separately for each of the three recorders, from the same
        // context and parentId.
        recorderProblem = new AMRAudioRecorder(ScribeNotesUtil.getDirectoryPath(context, parentId));
        recorderPlan = new AMRAudioRecorder(ScribeNotesUtil.getDirectoryPath(context, parentId));
        recorderAssessment = new AMRAudioRecorder(ScribeNotesUtil.getDirectoryPath(context, parentId));
        // The chronometer id comes from the SDK's R class, not the app's, so the row layout must
        // include that SDK view.
        chronometer = (PausableChronometer) ListItemUtil.getView(itemView, com.zaltero.sdk.R.id.chronometer);
        // A null format makes the Chronometer show only the plain elapsed time, with no
        // surrounding text.
        chronometer.setFormat(null);
        visualizerView1 = (RecorderVisualizerView) ListItemUtil.getView(itemView, R.id.visualizer);
        recorderBtnLayout = ListItemUtil.getLinearLayout(itemView, R.id.ll_record_btns);
        llSeekBar = ListItemUtil.getLinearLayout(itemView, R.id.ll_seek_bar);
        imgEdit = ListItemUtil.getImgV(itemView, R.id.img_edit);
    }

    /**
     * Checks run in the order plan, problem, assessment, so the first checked button wins. If none
     * is checked, it falls back to PROBLEM, for example on a freshly bound row.
     */
    public PandARecordingType getSelectedRecordingType() {
        if (rbPlan.isChecked()) {
            return PandARecordingType.PLAN;
        } else if (rbProblem.isChecked()) {
            return PandARecordingType.PROBLEM;
        } else if (rbAssessment.isChecked()) {
            return PandARecordingType.ASSESSMENT;
        } else
            return PandARecordingType.PROBLEM;
    }

    /**
     * Each of the three types returns its own recorder. Null is returned only for a recording type
     * other than these three.
     */
    public AMRAudioRecorder getSelectedRecorder() {
        switch (getSelectedRecordingType()) {
            case PLAN:
                return recorderPlan;
            case PROBLEM:
                return recorderProblem;
            case ASSESSMENT:
                return recorderAssessment;
        }
        return null;
    }

}
