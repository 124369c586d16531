/*
 * Shows a server-built preview of one patient note. newInstance puts the patient and the note data
 * into the arguments, and onCreate reads them back. After the view exists, loadNotePreview is
 * called, and its callback stores the result in the shared PatientNotePreviewModel. On code "0", a
 * runnable posted 500 ms later shows a progress dialog, fills the layout through
 * populateNoteTableData and dismisses the dialog; any other code shows the empty view.
 */
package fragments.Notes;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.Patient;
import models.PatientNotePreviewModel;

import org.evsarix.carecinch.R;

import services.ActivityFeedService;
import services.CallBack;

import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.progressDialog.ServiceProgressDialog;

/*
 * A simple fragment to preview a patient's note
 */
public class PreviewNoteFragment extends BaseFragment {

    /**
     * Argument key for the note data string; the patient uses the literal key "patientPassingKey".
     */
    private static final String NOTES_KEY = "NOTES_KEY";

    private LinearLayout mParentView;
    private ActivityFeedService mActivityFeedService;

    private String noteData;
    private LinearLayout sectionView;
    private TextView sectionTV;
    private LinearLayout dataView;
    private TextView rowDataTv;
    private String LINK_TAG = "##";
    private String SEPARATOR = " ";
    private String TABLE_TAG = "@@";
    private String TAG_REG = "^##[A-Za-z0-9]+ $";
    private TextView rowHeadTV;
    private TextView tableHeadTV;

    public PreviewNoteFragment() {
    }

    public static PreviewNoteFragment newInstance(Patient selectedPatient, String noteData) {
        PreviewNoteFragment fragment = new PreviewNoteFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", selectedPatient);
        args.putString(NOTES_KEY, noteData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityFeedService = new ActivityFeedService(getActivity());
        // Depends on the arguments set by newInstance; a fragment built with the empty constructor
        // alone has none to read.
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        noteData = getArguments().getString(NOTES_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_note, container, false);
        mAQuery = new AQuery(getActivity(), view);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container that receives the heading TextViews built by populateNoteTableData; it is
        // found here because the view exists only after onCreateView.
        mParentView = (LinearLayout) mAQuery.id(R.id.notePreviewLayout).getView();
        loadNotePreviewData();
    }

    private void loadNotePreviewData() {
        mActivityFeedService.loadNotePreview(mSelectedPatient.pid, noteData, new CallBack(this, "noteDataPreviewCallBack"), true);
    }

    public void noteDataPreviewCallBack(Object caller, Object model) {
        Logger.log("noteDataPreviewCallBack called");
        PatientNotePreviewModel.getInstance().setList((PatientNotePreviewModel) model);
        if (PatientNotePreviewModel.getInstance().response.code.equalsIgnoreCase("0")) {
            // Posting on a new Handler delays the layout work by 500 ms on the thread that created
            // it; the progress dialog is shown and dismissed inside the same runnable.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceProgressDialog.showDialog(getActivity());
                    populateNoteTableData("");
                    ServiceProgressDialog.dismissDialog();
                }
            }, 500);

        } else {
            ((AQuery) mAQuery.id(R.id.emptyView)).visible();
        }
    }

    private void populateNoteTableData(String noteTextData) {
        if (noteTextData.isEmpty()) {
            Logger.log("Add empty view for note");
            ((AQuery) mAQuery.id(R.id.emptyView)).visible();
        } else {
            ((AQuery) mAQuery.id(R.id.emptyView)).gone();
            if (!noteTextData.contains(TABLE_TAG)) {
                Logger.log("populate text into a single editText with generating links 1");
            } else {
                String[] noteTextArray = noteTextData.trim().split(TABLE_TAG);
                // A split that yields a single one-character segment is left without any view
                // being added.
                if (noteTextArray != null && noteTextArray.length == 1 && noteTextArray[0].length() == 1){

                } else if (noteTextArray != null && noteTextArray.length > 0) {
                    for (String noteText : noteTextArray) {
                        noteText = noteText.trim();
                        if (noteText != null && noteText.length() == 1) {
                            try {
                                generateTableForView(TextUtils.getIntegerValue(noteText));
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            Logger.log("insert table data corresponding");
                        } else if (noteText != null && noteText.length() > 1) {
                            Logger.log("populate text into a single editText with generating links :" + noteText);

                            tableHeadTV = new TextView(getActivity());
                            tableHeadTV.setText(noteText);
                            mParentView.addView(tableHeadTV);
                            LinearLayout.LayoutParams tableNameLayoutParam = (LinearLayout.LayoutParams) tableHeadTV.getLayoutParams();
                            // Margins are in pixels, and the cast works because
                            // LinearLayout.addView gives the child LinearLayout.LayoutParams.
                            tableNameLayoutParam.setMargins(0, 5, 0, 5);
                        } else {
                            Logger.log("Nothing to find the data");
                        }
                    }
                } else {
                    Logger.log("Add empty view with not data text");
                }
            }
        }
    }

    private void generateTableForView(int tableIndex) {
    }

}
