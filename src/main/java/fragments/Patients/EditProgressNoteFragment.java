/*
 * Edits a single progress note for a patient. newInstance packs the note's id, type, text, parent
 * id, author, timestamp and the Patient into the arguments, onCreate unpacks them, and
 * onCreateView fills the editor. Save sends changed text through ActivityFeedService under the
 * note's parent id. updateProgressNote then shows the server message, clears the cached patient
 * card's pid, sets load=true on the activity intent and pops back. Cancel pops back at once with
 * load=false when the text is unchanged, or asks whether to discard edits, and the history link
 * opens the note's history by parent id.
 */
package fragments.Patients;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.GeneralModel;
import models.Patient;
import models.PatientCardModel;

import org.evsarix.carecinch.R;

import services.ActivityFeedService;
import services.CallBack;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class EditProgressNoteFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Argument keys shared by newInstance and onCreate. The Patient is stored under the literal
     * key "patientPassingKey" instead of a constant.
     */
    private static String ARGS_NOTE_ID = "id";
    private static String ARGS_NOTE_TYPE_ID = "noteTYpeId";
    private static String ARGS_NOTE_TYPE = "notetype";
    private static String ARGS_NOTES = "notes";
    private static String ARGS_PARENT_ID = "parentId";
    private static String ARGS_UPDATED_BY = "updatedBy";
    private static String ARGS_UPDATE_DATE = "createdAt";
    private static String ARGS_PID = "pid";
    private TextView txtLastUpdatedBy;
    private String mNoteId = "";
    private String mNoteType = "";
    private String mNoteTypeId = "";
    private String mNotes = "";
    private String mParentId = "";
    private String mUpdatedBy = "";
    private String mCreatedAt = "";
    private EditText editMessage;
    private Button noteTypePopup;


    public static EditProgressNoteFragment newInstance(String noteId, String noteType, String noteTypeId, String notes, Patient patient, String parentId, String updatedBy, String updatedDate) {
        EditProgressNoteFragment fragment = new EditProgressNoteFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_NOTE_TYPE, noteType);
        args.putString(ARGS_NOTES, notes);
        args.putSerializable("patientPassingKey", patient);
        args.putString(ARGS_PARENT_ID, parentId);
        args.putString(ARGS_UPDATED_BY, updatedBy);
        args.putString(ARGS_NOTE_ID, noteId);
        args.putString(ARGS_NOTE_TYPE_ID, noteTypeId);
        args.putString(ARGS_UPDATE_DATE, updatedDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With SOFT_INPUT_ADJUST_RESIZE the window shrinks when the keyboard opens, so the editor
        // and its buttons stay in view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Arguments exist only when the fragment comes from newInstance. A missing key replaces
        // the "" default with null, and onClick calls methods on mNotes, so the notes argument
        // must be non-null.
        mNoteId = this.getArguments().getString(ARGS_NOTE_ID);
        mNoteTypeId = this.getArguments().getString(ARGS_NOTE_TYPE_ID);
        mNoteType = this.getArguments().getString(ARGS_NOTE_TYPE);
        mNotes = this.getArguments().getString(ARGS_NOTES);
        mParentId = this.getArguments().getString(ARGS_PARENT_ID);
        mUpdatedBy = this.getArguments().getString(ARGS_UPDATED_BY);
        mCreatedAt = this.getArguments().getString(ARGS_UPDATE_DATE);
        mSelectedPatient = (Patient) this.getArguments().getSerializable("patientPassingKey");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_custom_with_bg, container,
                false);
        /* Initialize Views */

        mAQuery = new AQuery(getActivity(), rootView);
        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(this);
        mAQuery.id(R.id.btnSave).getButton().setOnClickListener(this);
        mAQuery.id(R.id.txtViewHistory).getTextView().setOnClickListener(this);
        mAQuery.id(R.id.note_type_popup).getButton().setOnClickListener(this);
        mAQuery.id(R.id.btnSave).getButton().setText("Update");
        noteTypePopup = mAQuery.id(R.id.note_type_popup).getButton();
        editMessage = (EditText) rootView.findViewById(R.id.dialogContents);
        txtLastUpdatedBy = (TextView) rootView.findViewById(R.id.txtLastUpdated);
        txtLastUpdatedBy.setOnClickListener(this);



       /* If update date is loaded then show */
        String updateDate = DateTimeUtil.getRelativeTime(mCreatedAt);

        noteTypePopup.setText(mNoteType);

        editMessage.setText(mNotes);

        if (!updateDate.isEmpty()) {
            txtLastUpdatedBy.setText("by " + mUpdatedBy + " at " + updateDate);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Edit note", mSelectedPatient, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:

                Util.hideKeyboardOfEditText(editMessage, getActivity());

                // This check is exact apart from case and does not trim, unlike save. So "Note "
                // against "Note" asks whether to discard changes.
                if (mNotes.equalsIgnoreCase(editMessage.getText().toString())) {
                    getActivity().getIntent().putExtra("load", false);
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    showNoteEditConfirmDialog(getActivity());
                }

                break;

            case R.id.btnSave:
                Util.hideKeyboardOfEditText(editMessage, getActivity());


                // A parent id that is null or the literal text "null" is replaced by the note's
                // own id, so the update is filed under that note.
                if (mParentId == null || mParentId.equalsIgnoreCase("null")) {
                    mParentId = mNoteId;
                }

                // A request is sent only when the trimmed texts differ ignoring case. Changing
                // "Call patient" to "call patient " sends nothing and the screen stays open. The
                // patient's last CCM encounter id goes along with the text.
                if (!mNotes.trim().equalsIgnoreCase(editMessage.getText().toString().trim())) {
                    ActivityFeedService activityFeedService = new ActivityFeedService(getActivity());
                    activityFeedService.saveProgressNote(mSelectedPatient.pid, mParentId, mNoteTypeId, editMessage.getText().toString(),
                            mSelectedPatient.getLastCcmEncounterId(), true, new CallBack(this, "updateProgressNote"), true);
                }
                break;
            case R.id.txtViewHistory:
                String parentId;

                // Only a real null is checked here. The literal "null" passes through unless a
                // press of Save has already replaced it with the note id.
                if (mParentId == null) {
                    //note have no parent
                    parentId = mNoteId;
                } else {
                    //note have  parent
                    parentId = mParentId;
                }
                BaseActivity.replaceFragmentByTag(getActivity(), PatientProgressNoteHistoryFragment.newInstance(mSelectedPatient, parentId));

                break;
        }
    }

    /**
     * Reached by name through CallBack. The cached patient card must be loaded, since its
     * response.data.card.patient is read directly before pid is set to null.
     */
    public void updateProgressNote(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message);
        PatientCardModel patientCardModel = PatientCardModel.getInstance();
        patientCardModel.response.data.card.patient.pid = null;
        getActivity().getIntent().putExtra("load", true);
        getActivity().getSupportFragmentManager().popBackStack();
    }


    /**
     * Not cancelable, so the user must answer. Yes pops back without setting the load extra, and
     * No closes the dialog and keeps the edits.
     */
    private void showNoteEditConfirmDialog(final Context context) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Progress Note Change!");
        // set dialog message
        alertDialogBuilder.setMessage("Do you want to discard changes?");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });


        AlertDialog alertDialog_editNotification = alertDialogBuilder.create();
        DialogUtil.show(alertDialog_editNotification, getActivity());
    }
}
