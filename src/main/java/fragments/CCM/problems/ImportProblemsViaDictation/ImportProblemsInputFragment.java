/*
 * Shows a text box where the user types or dictates a note for the selected patient. The note can
 * be saved as a problem note or sent to the server to be parsed into problems. newInstance packs
 * an optional existing note and a navigation direction into the arguments, onCreate unpacks them,
 * and onViewCreated fills the box and relabels Save as Update when a note was given. Save and
 * Process both go through ImportProblemsService with a CallBack that names the result method by
 * string, so saveNoteCallback and parseTextCallback must keep exactly those names. A successful
 * parse sets a flag in the shared ImportParsedProblemsModel singleton, and a later save reads that
 * flag to send the server's speech id instead of the note's own id.
 */
package fragments.CCM.problems.ImportProblemsViaDictation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.problems.ImportProblemsViaDictation.models.ImportParsedProblemsModel;
import fragments.CCM.problems.ImportProblemsViaDictation.models.ProblemsNotesListModel;
import fragments.CCM.problems.ImportProblemsViaDictation.sevices.ImportProblemsService;

import interfaces.DialogOptionCallBack;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.keyboard.KeyBoardUtil;

public class ImportProblemsInputFragment extends BaseFragment implements View.OnClickListener {
    private EditText mEtDictation;
    private ImportProblemsService mImportProblemsService;
    private ProblemsNotesListModel.ProblemsNotes mSelectedNote;
    private String mNavigationDirection;
    /**
     * Bundle key for the selected note; the navigation direction is stored under the literal
     * "direction_key", which onCreate must read back with the same string.
     */
    private static String NOTE_BUNDLE_KEY = "NOTE_BUNDLE_KEY";


    /**
     * note may be null for a fresh dictation, and then the screen starts empty with a Save label;
     * navigationDirection is only passed on to the screens opened from here.
     */
    public static ImportProblemsInputFragment newInstance(ProblemsNotesListModel.ProblemsNotes note, String navigationDirection) {
        ImportProblemsInputFragment fragment = new ImportProblemsInputFragment();
        Bundle args = new Bundle();
        args.putSerializable(NOTE_BUNDLE_KEY, note);
        args.putString("direction_key", navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImportProblemsService = new ImportProblemsService(getActivity());
        // mSelectedPatient is an inherited field, read later by parseText for the patient pid.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            // The cast works because the note went in through putSerializable in newInstance.
            mSelectedNote = (ProblemsNotesListModel.ProblemsNotes) getArguments().getSerializable(NOTE_BUNDLE_KEY);
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_import_problems_input, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEtDictation = mAQuery.id(R.id.etNoteFloating).getEditText();
        // The field takes focus while the soft keyboard is hidden right after.
        mEtDictation.requestFocus();
        KeyBoardUtil.hideKeyboard(mEtDictation);
        mAQuery.id(R.id.btnSave).clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnProcess).clicked(this);
        // Only an existing note changes the Save label to Update and fills the field with its
        // text.
        if (mSelectedNote != null) {
            mAQuery.id(R.id.btnSave).text("Update");
            mEtDictation.setText(TextUtils.getValidText(mSelectedNote.note));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps menu items from the previous screen from showing next to this
        // screen's menu.
        menu.clear();
        inflater.inflate(R.menu.process_problem_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_view_progress:
                // Opens the list of saved notes and passes the same navigation direction on.
                pushScreen(ProblemsNotesListFragment.newInstance(mNavigationDirection));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // saves note
            case R.id.btnSave:
                saveNote();
                break;

            // cancel button
            case R.id.btnCancel:
                onCustomBackPress();
                break;

            // process text
            case R.id.btnProcess:
                parseText();
                break;
        }
    }

    /********************************************************/
    /**Save Note*/
    /********************************************************/
    private void saveNote() {
        if (!TextUtils.isValidEditTextString(mEtDictation)) {
            showToast("Nothing to save");
        } else {
            // An empty id is sent for a note that has not been saved before.
            String noteId = "";
            if (mSelectedNote != null) {
                noteId = mSelectedNote.id;
            }   // overwrite id with the speech id once the note has been processed

            // The speech id takes priority over the note id: with selected note id 12 and a parse
            // that returned speechId 40, the save is sent with 40.
            if (ImportParsedProblemsModel.getInstance().isNoteParsed()) {
                noteId = ImportParsedProblemsModel.getInstance().response.data.data.speechId;
            }

            mImportProblemsService.saveProblemNote(getPatPid(), noteId, mEtDictation.getText().toString(), new CallBack(this, "saveNoteCallback"), true);
        }
    }

    public void saveNoteCallback(Object context, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // Concatenating with "" turns a null code into the text "null" instead of throwing; only
        // "0" counts as success and goes back, and the server message is shown as a toast either
        // way.
        String response = "" + GeneralModel.getInstance().response.code;
        String msg = "" + GeneralModel.getInstance().response.message;
        if (response.equalsIgnoreCase("0")) {
            popupBack();
        }
        showToast(msg);
    }


    /********************************************************/
    /**Process text*/
    /********************************************************/
    private void parseText() {
        if (!TextUtils.isValidEditTextString(mEtDictation)) {
            showToast("Nothing to import");
        } else {
            // Parsing sends the selected note's id when there is one, or an empty string for a new
            // dictation.
            mImportProblemsService.parseTextFromServer(mSelectedPatient.pid, mSelectedNote != null?mSelectedNote.id:"", mEtDictation.getText().toString(), new CallBack(this, "parseTextCallback"), true);
        }
    }

    public void parseTextCallback(Object context, Object model) {
        ImportParsedProblemsModel.getInstance().setList((ImportParsedProblemsModel) model);
        String response = "" + ImportParsedProblemsModel.getInstance().response.code;
        String msg = "" + ImportParsedProblemsModel.getInstance().response.msg;

        // Three outcomes: success with usable data opens the parsed-problems list, success without
        // data shows "No Problems found", and any other code shows the server message.
        if (response.equalsIgnoreCase("0")) {
            if (ImportParsedProblemsModel.getInstance().isValidData()) {
                // The flag is set before moving on so that a later save from this screen uses the
                // speech id.
                ImportParsedProblemsModel.getInstance().setNoteParsed(true);
                pushScreen(ParsedProblemsListFragment.newInstance(mNavigationDirection));
            } else {
                showToast("No Problems found");
            }
        } else {
            showToast(msg);
        }
    }


    @Override
    public void onCustomBackPress() {
        // A confirmation is asked only when the field holds text; the qualified super call is
        // needed because this runs inside the anonymous callback.
        if (TextUtils.isValidEditTextString(mEtDictation)) {
            DialogUtil.showConformationDialog(getAct(), "Cancel", Constants.CANCEL_MSG, new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int position) {
                    if (DialogUtil.isAccept(position)) {
                        ImportProblemsInputFragment.super.onCustomBackPress();
                    }
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the shared NuanceUtil instance when this view goes away.
        NuanceUtil.getInstance().close();
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Import Problems Via Speech Note");
        // mEtDictation is already assigned here because onViewCreated runs before onStart.
        enableSpeechViewDelay(mEtDictation);
    }

    @Override
    public void showHideKeyboard(boolean isKeyBoardVisible) {
        // Passes the bottom button bar so it can be adjusted as the keyboard shows or hides.
        handleKeyboard(isKeyBoardVisible,R.id.llBottomButtons);
    }
}
