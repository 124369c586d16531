/*
 * Looks up the views of one recording section inside a given item view and creates a single
 * AMRAudioRecorder for it under the directory built from the context and parentId. It is a plain
 * holder object, not a RecyclerView.ViewHolder, so the caller keeps it alongside the view itself.
 * The state and data fields are left for the caller to fill and read.
 */
package fragments.scribe.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import fragments.scribe.models.ScribeSectionModel;
import fragments.scribe.utils.AMRAudioRecorder;
import fragments.scribe.utils.PausableChronometer;
import fragments.scribe.utils.RecorderStateEnum;
import fragments.scribe.utils.ScribeNotesUtil;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.soundRecorderUtil.RecorderVisualizerView;

/**
 * Holds the views of a recording section
 */
public class RecordingGenericHolder {

    // UI for Recording selection
    public LinearLayout llSeekBar;
    /**
     * Created once per holder in the constructor, so reusing the holder keeps the same recorder
     * and output directory.
     */
    public AMRAudioRecorder recorder;

    // UI for Audio recording
    public ImageButton imgBtnRec, imgBtnRecPause, imgBtnPlay;
    public SeekBar seekBar;
    public TextView tvTitle, tvSeekBar;
    public LinearLayout layout, recorderBtnLayout;
    public PausableChronometer chronometer;
    public RecorderVisualizerView visualizerView1;
    public RecorderStateEnum state;
    // UI for Items
    public ImageView imgDelete, imgEdit;
    // model of the section
    public ScribeSectionModel data;

    /**
     * No super call is needed because the class extends nothing, and itemView is not stored, so
     * only the views looked up here stay reachable.
     */
    public RecordingGenericHolder(Context context, String parentId, View itemView) {
        tvTitle = ListItemUtil.getTV(itemView, R.id.tv_title);
        tvSeekBar = ListItemUtil.getTV(itemView, R.id.tv_seekbar);
        imgBtnPlay = ListItemUtil.getImgBtn(itemView, R.id.img_btn_play);
        imgDelete = ListItemUtil.getImgV(itemView, R.id.img_delete);
        imgEdit = ListItemUtil.getImgV(itemView, R.id.img_edit);
        imgBtnRec = ListItemUtil.getImgBtn(itemView, R.id.img_btn_record);
        imgBtnRecPause = ListItemUtil.getImgBtn(itemView, R.id.img_btn_rec_pause);
        seekBar = (SeekBar) ListItemUtil.getView(itemView, R.id.media_seekbar);
        recorder = new AMRAudioRecorder(ScribeNotesUtil.getDirectoryPath(context, parentId));
        // The chronometer id comes from the SDK's R class, so the section layout must contain that
        // SDK view.
        chronometer = (PausableChronometer) ListItemUtil.getView(itemView, com.zaltero.sdk.R.id.chronometer);
        // A null format shows the bare elapsed time with no extra text.
        chronometer.setFormat(null);
        visualizerView1 = (RecorderVisualizerView) ListItemUtil.getView(itemView, R.id.visualizer);
        recorderBtnLayout = ListItemUtil.getLinearLayout(itemView, R.id.ll_record_btns);
        llSeekBar = ListItemUtil.getLinearLayout(itemView, R.id.ll_seek_bar);
    }

}
