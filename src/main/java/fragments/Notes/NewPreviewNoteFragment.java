/*
 * Shows a server-rendered preview of a note and offers to edit or share it. onCreate reads the
 * note JSON, type and id from the arguments and treats an empty type as a pending note, which
 * hides the edit button and keeps the share menu out. onViewCreated asks ActivityFeedService for
 * the preview, with the callback method named by a string. noteDataPreviewCallBack stores the
 * reply in the PatientNotePreviewModel singleton and renders the non-empty sections as HTML. The
 * share dialog routes to inbox or care-stream message fragments.
 */
package fragments.Notes;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnykov.fab.FloatingActionButton;

import fragments.BaseFragment;
import fragments.CareStream.AddCSMessageFragment;
import fragments.Inbox.NewInboxFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import models.NoteSection;
import models.PatientNotePreviewModel;

import org.evsarix.carecinch.R;

import services.ActivityFeedService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class NewPreviewNoteFragment extends BaseFragment implements View.OnClickListener {

    private FloatingActionButton editFloatingBtn;
    private Dialog noteShareDialog;
    private String noteData;
    private String noteType;
    private String noteID;
    /**
     * True when the note type is empty; it decides both whether the share menu is inflated and
     * whether the edit button is visible.
     */
    private boolean isPending;
    private static final String PREVIEW_PARAM_KEY = "preview_param_key";
    private static final String NOTE_TYPE_KEY = "note_type_key";
    private static final String NOTE_ID_KEY = "note_id_key";

    private ActivityFeedService mActivityFeedService;

    public NewPreviewNoteFragment (){}

    /**
     * noteType must not be null, because onCreate calls isEmpty on it; an empty string marks a
     * pending note.
     */
    public static NewPreviewNoteFragment newInstance(String note_type, String note_id, String jString){

        NewPreviewNoteFragment previewNoteFragment = new NewPreviewNoteFragment();

        Bundle args = new Bundle();
        args.putString(PREVIEW_PARAM_KEY, jString);
        args.putString(NOTE_TYPE_KEY, note_type);
        args.putString(NOTE_ID_KEY, note_id);
        previewNoteFragment.setArguments(args);
        return previewNoteFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // For pending notes the host's menu is left unchanged; otherwise it is cleared and
        // replaced with the preview menu that holds the share action.
        if(!isPending){
            /*Clear existing menu items*/
            menu.clear();
            inflater.inflate(R.menu.note_preview_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemID = item.getItemId();

        // Only the share item is handled here, and every item is still passed to super.
        if(itemID == R.id.ic_action_share_note){

            showNoteShareDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The selected patient's pid is used when loading the preview, and the patient is passed
        // along when sharing with the care team.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        noteData = getArguments().getString(PREVIEW_PARAM_KEY);
        noteType = getArguments().getString(NOTE_TYPE_KEY);
        noteID = getArguments().getString(NOTE_ID_KEY);

        mActivityFeedService = new ActivityFeedService(getActivity());

        /*if noteType is empty, then it's a PENDING-NOTE */
        isPending = noteType.isEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_new_note_preview, container, false);
        mAQuery = new AQuery(getActivity(), v);
        return v;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.addFloatingBtn:

                // Parsing only checks that noteData is a valid list of NoteSection; if it fails,
                // the tap leaves the screen unchanged.
                if(convertJSONString() == null)
                    break;

                Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_PREVIEW_NOTE);
                BaseActivity.replaceFragmentByTag(getActivity(), CreateNoteFragment
                        .newInstance(noteType, noteID, null, false));
                break;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editFloatingBtn = (FloatingActionButton) mAQuery.id(R.id.addFloatingBtn).getView();
        editFloatingBtn.setOnClickListener(this);
        editFloatingBtn.setImageResource(R.drawable.ic_preview_note_edit);

        // The edit button is shown only for notes that are not pending.
        if(!isPending)
            editFloatingBtn.setVisibility(View.VISIBLE);
        else
            editFloatingBtn.setVisibility(View.GONE);

        loadNotePreviewData();
    }

    private void loadNotePreviewData() {

        Logger.log("Preview data : " + noteData);

        // The CallBack names noteDataPreviewCallBack by string, so renaming that method also
        // requires changing this literal.
        mActivityFeedService.loadNotePreview(mSelectedPatient.pid, noteData,
                new CallBack(this, "noteDataPreviewCallBack"), true);
    }

    public void noteDataPreviewCallBack(Object caller, Object result) {

        // The result is stored in the singleton, and previewNoteData reads from there rather than
        // from this parameter.
        PatientNotePreviewModel.getInstance().setList((PatientNotePreviewModel) result);

        // A response code of "0" counts as success; any other code shows a toast and leaves the
        // text view untouched.
        if (PatientNotePreviewModel.getInstance().response.code.equalsIgnoreCase("0")) {
            previewNoteData();
        } else {
            /*Show error msg*/
            ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while loading preview data. Try again.");
        }
    }

    private void previewNoteData() {

        StringBuilder stringBuilder = new StringBuilder();

        for (PatientNotePreviewModel.Note note : PatientNotePreviewModel.getInstance().response.data.notes) {

            String titleStr = note.section_title;
            String noteStr = note.note;

            // Example: section "Plan" with note "Rest\nFluids" gives
            // "<b>Plan:</b><br/>Rest\nFluids<br/><br/>", and the newline is turned into <br/>
            // after the loop.
            String fullNoteStr = "<b>" + titleStr + ":</b><br/>" + noteStr + "<br/><br/>";

            // Sections with a null or empty note are skipped entirely, title included.
            if ((noteStr != null) && (!noteStr.isEmpty()))
                stringBuilder.append(fullNoteStr);

        }

        // Raw newlines would collapse in HTML, so they become <br/>; this local noteData shadows
        // the field, which still holds the original JSON.
        String noteData = stringBuilder.toString().replaceAll("\n", "<br/>");
        ((AQuery) mAQuery.id(R.id.note_preview_textView)).text(Html.fromHtml(noteData));

    }

    /**
     * Uses Gson to read the noteData field as List<NoteSection>. Any exception, including the one
     * thrown when Gson returns null for empty input, makes the method return null.
     */
    private ArrayList<Object> convertJSONString(){

        ArrayList<Object> jsonArr = null;
        try {

            Gson gson = new Gson();     //json String to List<NoteSection>
            Type listType = new TypeToken<List<NoteSection>>(){}.getType();
            List<NoteSection> notesSectionsArrList = gson.fromJson(noteData, listType);
            jsonArr = new ArrayList<>(notesSectionsArrList);

        }catch (Exception e){
            //ignored
        }

        return jsonArr;
    }

    /**
     * Builds a new dialog on each call and keeps it in noteShareDialog so cancelShareDialog can
     * close it. Each share option replaces the current fragment before the dialog is dismissed.
     */
    private void showNoteShareDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View shareDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.note_share_dialog_layout, null, false);
        TextView shareDirectView = (TextView)shareDialogView.findViewById(R.id.note_share_direct);
        TextView shareCareTeamView = (TextView)shareDialogView.findViewById(R.id.note_share_careTeam);
        Button cancelButton = (Button)shareDialogView.findViewById(R.id.note_share_cancel);

        shareDirectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.replaceFragmentByTag(getActivity(),
                        NewInboxFragment.newInstance(noteType, noteID));
                /*Dismiss dialog*/
                cancelShareDialog();
            }
        });

        shareCareTeamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.replaceFragmentByTag(getActivity(),
                        AddCSMessageFragment.newInstance(mSelectedPatient, false, noteType, noteID, null, ""));

                /*Dismiss dialog*/
                cancelShareDialog();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*Dismiss dialog*/
                cancelShareDialog();
            }
        });

        builder.setView(shareDialogView);

        noteShareDialog = builder.create();
        DialogUtil.show(noteShareDialog, getActivity());
    }

    /**
     * Does nothing when no dialog has been created or the dialog is already closed.
     */
    private void cancelShareDialog(){

        if((noteShareDialog != null) && noteShareDialog.isShowing()){
            noteShareDialog.cancel();
            noteShareDialog.dismiss();
        }
    }
}
