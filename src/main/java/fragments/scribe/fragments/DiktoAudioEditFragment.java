/*
 * Lets the user keep or cut out a time range of one dictation section's local recording.
 * onViewCreated reads the file's length from the path held in the section's uuid and fills two
 * seconds fields with the full range. Each button checks those fields in edit, then hands the
 * file, the range and a new output name to AudioEditorUtil, with this fragment as its callback.
 * The callback methods post to the UI handler and dismiss the progress dialog; on success they
 * point the section at the new file and go back.
 */
package fragments.scribe.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.scribe.models.ScribeSectionModel;
import fragments.scribe.utils.AudioEditior.AudioEditorUtil;
import fragments.scribe.utils.AudioEditior.FFMpegCallback;
import fragments.scribe.utils.ScribeNotesUtil;

import java.io.File;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.progressDialog.ServiceProgressDialog;

/**
 * Edits the local recording of one dictation section: keep only the part between two times, or
 * cut that part out. The section then points at the edited file.
 */
public class DiktoAudioEditFragment extends BaseFragment implements FFMpegCallback {

    /**
     * The caller's own section, so the edited file shows in its list when the user goes back.
     */
    private ScribeSectionModel mSection;
    private EditText mStartEt, mEndEt;
    /**
     * Whole seconds, cut down from milliseconds, so a 95400 ms file gives 95; edit checks the end
     * field against this value.
     */
    private int mDurationSec;

    public static DiktoAudioEditFragment newInstance(ScribeSectionModel section) {
        DiktoAudioEditFragment fragment = new DiktoAudioEditFragment();
        fragment.mSection = section;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dikto_audio_edit, container, false);
        mAQuery = new AQuery(getAct(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no section there is no file to edit, so the screen closes before any field is read.
        if (mSection == null) {
            popupBack();
            return;
        }
        // The section's uuid serves as the recording's file path, here and in edit.
        mDurationSec = ScribeNotesUtil.getAmrFileDurationMilliSec(mSection.uuid) / 1000;
        mAQuery.id(R.id.tv_title).text(TextUtils.getValidText(mSection.title));
        mAQuery.id(R.id.tv_duration).text("Duration: " + Util.getDurationStringNoHour(mDurationSec));
        mStartEt = mAQuery.id(R.id.et_start_time).getEditText();
        mEndEt = mAQuery.id(R.id.et_end_time).getEditText();
        mStartEt.setHint("Start (seconds)");
        mEndEt.setHint("End (seconds)");
        // The fields start out covering the whole recording, from 0 to the full length.
        mStartEt.setText("0");
        mEndEt.setText(String.valueOf(mDurationSec));
        mAQuery.id(R.id.btn_trim).text("Keep selection").clicked(v -> edit(true));
        mAQuery.id(R.id.btn_remove).text("Remove selection").clicked(v -> edit(false));
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Edit Recording", null, false);
    }

    /**
     * keep: keep only start..end; otherwise cut start..end out. Times are whole seconds.
     */
    private void edit(boolean keep) {
        int start = Util.getIntegerValue(TextUtils.getFieldText(mStartEt));
        int end = Util.getIntegerValue(TextUtils.getFieldText(mEndEt));
        // With a 95 second file, 10 to 95 passes, while 40 to 40 or 10 to 96 is refused with a
        // toast and no edit runs.
        if (start >= end || end > mDurationSec) {
            showToast("Enter a start time before the end time, within " + mDurationSec + " seconds.");
            return;
        }
        // The dialog stays open until onSuccess, onFailure or onFinish dismisses it.
        ServiceProgressDialog.showDialog(getAct());
        // Output goes to a new file in the FFMPEG directory, named by the current time in
        // milliseconds, so each edit gets its own name.
        AudioEditorUtil editor = AudioEditorUtil.getInstance().setContext(getAct()).setCallback(this)
                .setFile(new File(mSection.uuid))
                .setOutputPath(ScribeNotesUtil.getDirectoryPath(getAct(), "FFMPEG"))
                .setOutputFileName(System.currentTimeMillis() + ".amr")
                .setMaxDuration(String.valueOf(mDurationSec));
        if (keep) {
            editor.setStartTime(String.valueOf(start)).setEndTime(String.valueOf(end)).trim();
        } else {
            editor.setStartTime(String.valueOf(start)).setEndTime(String.valueOf(end)).remove();
        }
    }

    @Override
    public void onSuccess(File audio, String type) {
        // Editor callbacks are posted to the UI handler before they touch views or the section.
        mUiHandler.post(() -> {
            ServiceProgressDialog.dismissDialog();
            // Changing the shared section object is what shows the edited file to the caller;
            // playLength is measured again from the new file.
            mSection.uuid = audio.getAbsolutePath();
            mSection.isFileLocal = true;
            mSection.playLength = ScribeNotesUtil.getAmrFileDurationMilliSec(mSection.uuid) / 1000;
            showToast("Recording updated");
            popupBack();
        });
    }

    @Override
    public void onFailure(String error) {
        mUiHandler.post(() -> {
            ServiceProgressDialog.dismissDialog();
            showToast(error);
        });
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onNotAvailable(Exception error) {
        // An unavailable editor is reported like any other failure, with the exception's message.
        onFailure(error.getMessage());
    }

    @Override
    public void onFinish() {
        mUiHandler.post(ServiceProgressDialog::dismissDialog);
    }
}
