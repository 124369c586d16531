/*
 * A form for typing or dictating a medication note for the selected patient. The user can save the
 * text as a note or send it to the server to be parsed into medications, both through
 * ImportMedicationServices. Replies come back through CallBack objects and are stored in the
 * shared GeneralModel and ImportParsedMedicationModel instances. A successful parse that finds
 * medications replaces this screen with ImportedMedListFragment and passes on the navigation
 * direction. When opened with an existing note, the form is prefilled and both requests carry that
 * note's id.
 */
package fragments.eRx.ImportMedicationFromDictation;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.ImportMedicationFromDictation.models.ImportParsedMedicationModel;
import fragments.eRx.ImportMedicationFromDictation.models.MedicationNotesListModel;
import fragments.eRx.ImportMedicationFromDictation.services.ImportMedicationServices;
import fragments.eRx.MedUtil;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.volley.ServiceUtil;

public class ImportMedicationInputFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Key for the serialized note argument; the direction argument uses the literal
     * "direction_key" instead, so that string must match in newInstance and onCreate.
     */
    private static String NOTE_BUNDLE_KEY = "NOTE_BUNDLE_KEY";
    private ImportMedicationServices mMedicationServices;
    private EditText mEtDictation;
    private MedicationNotesListModel.MedicationNotes mSelectedNote;
    private String mNavigationDirection;

    /**
     * A null note means a new note is being written, so the form starts empty and requests send an
     * empty id.
     */
    public static ImportMedicationInputFragment newInstance(MedicationNotesListModel.MedicationNotes selectedNote, String navigationDirection) {
        ImportMedicationInputFragment fragment = new ImportMedicationInputFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(NOTE_BUNDLE_KEY, selectedNote);
        bundle.putString("direction_key", navigationDirection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMedicationServices = new ImportMedicationServices(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // Arguments are read only when isValidArgs passes; otherwise mSelectedNote stays null and
        // the form behaves as a new note.
        if (isValidArgs()){
            mSelectedNote = (MedicationNotesListModel.MedicationNotes) getSerialize(NOTE_BUNDLE_KEY);
            mNavigationDirection = getArgStr("direction_key");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_import_medication_input, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEtDictation = mAQuery.id(R.id.etNoteFloating).getEditText();
        // The dictation field takes focus while the soft keyboard is kept hidden.
        mEtDictation.requestFocus();
        KeyBoardUtil.hideKeyboard(mEtDictation);

        mAQuery.id(R.id.btnSave).clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnProcess).clicked(this);

        // When editing, the save button reads "Update" and the field starts with the stored note
        // text.
        if (mSelectedNote != null){
            mAQuery.id(R.id.btnSave).text("Update");
            mEtDictation.setText(TextUtils.getValidText(mSelectedNote.note));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSave) {
            saveNote();
        } else if (id == R.id.btnCancel) {
            onCustomBackPress();
        } else if (id == R.id.btnProcess) {
            parseText();
        }
    }

    private void saveNote(){
        // Blank input stops here with a toast, so no request is sent.
        if (!TextUtils.isValidEditTextString(mEtDictation)){
            ToastUtil.getInstance().showToastMsg(getActivity(), "Nothing to save");
            return;
        }

        MedUtil.sNoteMedUrl = NONE;
        // Sends the existing note's id when editing, or an empty string for a new note, along with
        // the current field text.
        mMedicationServices.saveMedicationNote(mSelectedPatient.pid, mSelectedNote!=null?mSelectedNote.id:"",
                mEtDictation.getText().toString(), new CallBack(this, "saveNoteCallback"), true);
    }

    /**
     * The CallBack is given this method's name as a string, so renaming it means updating that
     * string. Appending "" turns a null code or message into the text "null" rather than throwing.
     * Only code "0" closes the screen, and the message is toasted in every case.
     */
    public void saveNoteCallback(Object obj, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);

        String code = GeneralModel.getInstance().response.code + "";
        String msg = GeneralModel.getInstance().response.message + "";

        if (code.equalsIgnoreCase("0"))
            popupBack();

        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }

    private void parseText(){
        if (!TextUtils.isValidEditTextString(mEtDictation)){
            ToastUtil.getInstance().showToastMsg(getActivity(), "Nothing to import");
            return;
        }

        MedUtil.sNoteMedUrl = NONE;
        mMedicationServices.parseTextFromServer(mSelectedPatient.pid, mSelectedNote!=null?mSelectedNote.id:"",
                mEtDictation.getText().toString(), new CallBack(this, "parseTextCallback"), true);
    }

    /**
     * A valid response code sets MedUtil.sIsMedParsed even when no medications come back.
     * Medication sections are cleared only when parsed data exists, just before moving to the
     * imported list.
     */
    public void parseTextCallback(Object obj, Object data) {
        ImportParsedMedicationModel.getInstance().setList((ImportParsedMedicationModel) data);

        if (ServiceUtil.isValidCode(ImportParsedMedicationModel.getInstance().response.code)){
            MedUtil.sIsMedParsed = true;

            if (ImportParsedMedicationModel.getInstance().isValidData()){
                ERXUtils.clearMedSections();
                BaseActivity.replaceFragmentByTag(getAct(), ImportedMedListFragment.newInstance(mNavigationDirection));
            } else
                showLongToast("No Medications found");
        } else
            showLongToast(ServiceUtil.getServiceMsg(ImportParsedMedicationModel.getInstance().response.msg));
    }

    /**
     * Moves the bottom button bar (llBottomButtons) as the keyboard opens or closes.
     */
    @Override
    public void showHideKeyboard(boolean listenerKeyBoardIsOpen) {
        handleKeyboard(listenerKeyBoardIsOpen, R.id.llBottomButtons);
    }

    @Override
    public void onCustomBackPress() {
        // Unsaved text triggers a cancel confirmation, and the screen is left only on a yes
        // answer. An empty field leaves at once.
        if (TextUtils.isValidEditTextString(mEtDictation)){
            DialogUtil.showConformationDialog(getAct(), "Cancel", Constants.CANCEL_MSG, confirmation -> {
                if (confirmation == DialogUtil.CONFIRM_YES) {
                    super.onCustomBackPress();
                }
            });
        } else
            super.onCustomBackPress();
    }

    @Override
    public void onDestroyView() {
        // Closes the shared NuanceUtil instance and removes the subtitle that onStart set.
        NuanceUtil.getInstance().close();
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subtitle and speech view are set up on every start, so they return after the screen
        // comes back into view.
        setTitleBarBelowText("Import Medications Via Speech Note");
        enableSpeechViewDelay(mEtDictation);
    }
}
