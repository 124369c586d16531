/*
 * Builds the screen for composing a patient progress note or, in summary mode, a CCD text to send
 * by email, phone or fax. Each edit passes through mAddNoteTextWatcher, which flags deletions, and
 * then through setCursorPosition, which either strips a deleted "##" tag or opens a dialog for a
 * new tag's title; setLinkSpanWithText then rewrites the editor with blue clickable spans that
 * open a preview of the tag. Pend and Sign validate the text, confirm, and save through
 * ActivityFeedService. After a signed save whose response lists medications, a multi-choice dialog
 * turns the picked ones into orders through PatientOrderService. Results come back in public
 * callback methods named by string in each CallBack, which read shared singleton models after
 * filling them.
 */
package fragments.Notes;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.androidquery.AQuery;

import communication.util.IMUtil;

import fragments.BaseFragment;
import fragments.Notes.util.EditTextCursorWatcher;
import fragments.Notes.util.EnhancedMovementMethod;

import interfaces.MultipleChoiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;
import models.MedicationFormDataModel;
import models.NoteTypeModel;
import models.Patient;
import models.ProgressNote;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.ActivityFeedService;
import services.CallBack;
import services.PatientOrderService;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;

/**
 * Fragment that owns the note editor and the CCD sharing fields. It handles its own button clicks,
 * receives cursor and text updates from the EditTextCursorWatcher, and serves as the
 * MultipleChoiceListener handed to the medication dialog.
 */
public class AddPatientNotesFragment extends BaseFragment implements View.OnClickListener, EditTextCursorWatcher.EditTextCursorPosition, MultipleChoiceListener {
    private static final String SAVE_NOTE_STATE = "SAVE_NOTE_STATE";
    /**
     * Argument keys for the note being edited and the summary flag; the patient goes in under a
     * literal key that newInstance and onCreate must both spell the same way.
     */
    private static String PROGRESS_NOTE_KEY = "progressNoteForPatient";
    private static String SUMMARY_KEY = "PatientSummaryKey";
    /**
     * Minimum length a non-empty CCD phone number must have; for example a 10-character number is
     * rejected with a toast before sending.
     */
    private static final int default_phone_Num_Length = 11;
    /**
     * Static, so it is shared by all instances of this fragment; onViewCreated replaces it with a
     * new vertical layout and populateNoteEditLayout fills it.
     */
    private static LinearLayout mAllLayoutParent;
    /**
     * Static copy of the note text taken at the first preview; newInstance clears it, and the
     * preview and cancel branches of onClick read it.
     */
    private static String storeNote = "";
    /**
     * The medication dialog, its builder, the names it lists and the indexes the user has checked;
     * showMedicationDialog sets all four before the dialog is used.
     */
    private AlertDialog multiChoiceDialog;
    private ActivityFeedService mActivityFeedService;
    private PatientService mPatientService;
    private PatientOrderService mOrderService;
    private LinkModel mSelectedLastLink;
    private AlertDialog.Builder mMultiChoiceBuilder;
    private String[] medications;
    private ArrayList<Integer> mSelectedIndexList;
    /**
     * Note being edited, or null when a new note is composed; it supplies the type, the date and
     * the ids that saveNote sends.
     */
    private ProgressNote.Note mProgressNote;
    /**
     * mIsPending is copied from the save request so addNoteCallBack can tell a pended save from a
     * signed one; mIsFromSummary switches the screen to CCD mode.
     */
    private boolean mIsPending, mIsFromSummary;
    private Dialog mDialog;
    private EditText mNoteEditText;
    private LinearLayout  dataView, sectionView;
    private TextView tableHeadTV, sectionTV, rowHeadTV, rowDataTV;
    /**
     * Set by mAddNoteTextWatcher and read by setCursorPosition to choose between the deletion and
     * insertion branches.
     */
    boolean isBackPress = false;
    /**
     * Set once a note type list is cached or returned with code "0".
     */
    private boolean isNoteTypeDataLoad = false;
    /**
     * Must be true before validateForm lets a note be pended or signed; choosing from the popup or
     * opening an existing note sets it.
     */
    private boolean isNoteTypeSelect = false;
    private ArrayList<String> selectedTagArray = new ArrayList<>();
    private EditTextCursorWatcher mAddNoteEditText;

    /**
     * Compares the text length before and after each edit. For example, going from 12 to 11
     * characters sets isBackPress. The flag is reset in every beforeTextChanged, so it only
     * describes the most recent edit.
     */
    private InputTextWatcher mAddNoteTextWatcher = new InputTextWatcher() {
        int afterTextLength, beforeTextLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextLength = s.length();
            isBackPress = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the length from the editor itself; the watcher is registered on that same
            // editor, so this matches the length of s.
            afterTextLength = mAddNoteEditText.getText().length();
            if (afterTextLength < beforeTextLength) {
                isBackPress = true;
            }
        }
    };
    //regex for the tags entered by the user: "##" followed by letters or digits
    private String LINK_TAG = "##";
    /**
     * Inserted after each new tag so the tag match ends there and typing continues as plain text.
     */
    private String SEPARATOR = " ";
    /**
     * Marker that splits text into table sections in populateNoteEditLayout; populateEditNoteText
     * leaves text containing it unchanged.
     */
    private String TABLE_TAG = "@@";
    /**
     * The outer class is a union, so a tag is "##" followed by one or more ASCII letters or
     * digits. The match stops at a space or punctuation, so "see ##Labs2, now" yields "##Labs2".
     */
    private String TAG_REG = "##[[A-Z][a-z][0-9]]+";
    private Pattern TAG_PATTERN = Pattern.compile(TAG_REG);
    /**
     * One LinkModel per tag span; each span's id is its start offset, which is how a click is
     * matched back to its model.
     */
    private ArrayList<LinkModel> linksArray = new ArrayList<LinkModel>();
    private ArrayList<View> mNoteViews = new ArrayList<View>();

    /**
     * Finds the model whose start offset equals the clicked span's id and opens
     * PreviewNoteFragment with the tag text. Models with the same start each open a preview.
     */
    private SpanClickListener spanClick = new SpanClickListener() {
        @Override
        public void onSpanClick(int id) {
            for (LinkModel model : linksArray) {
                if (model.getStartPoint() == id) {
                    BaseActivity.replaceFragmentByTag(getActivity(), PreviewNoteFragment.newInstance(mSelectedPatient, model.getLinkText()));
                }
            }

        }
    };
    /**
     * Text containing "???" cannot be signed but can still be pended.
     */
    private CharSequence REQUIRED_SIGN = "???";
    /**
     * State words that validateForm and validateCCDForm add to their error messages; validateForm
     * also applies the "???" rule only when the state is NOTE_SIGN.
     */
    private String NOTE_PEND = "pending";
    private String NOTE_SIGN = "signing";
    private String CCD_SEND = "send";

    /**
     * Packs the patient, the optional note and the summary flag into the arguments and resets the
     * static storeNote so an earlier preview's text does not carry over.
     */
    public static AddPatientNotesFragment newInstance(Patient patient, ProgressNote.Note note, boolean isFromSummary) {
        AddPatientNotesFragment fragment = new AddPatientNotesFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        args.putSerializable(PROGRESS_NOTE_KEY, note);
        args.putBoolean(SUMMARY_KEY, isFromSummary);
        fragment.setArguments(args);
        storeNote = "";
        return fragment;
    }

    /**
     * Called with the full text and selection after edits and cursor moves. Depending on
     * isBackPress, it either removes a deleted tag or detects a freshly typed "##".
     */
    @Override
    public void setCursorPosition(String entered_text, int cursorStartPosition, int cursorEndPosition) {
        Logger.log("Entered text : " + entered_text + " cursor start position: " + cursorStartPosition + "cursor end position: " + cursorEndPosition);
        //whenever link scrolled or cursor set to anywhere this method gives updated position
        int length = entered_text.length();

        // Walks back from the character before the cursor until a space, building the word the
        // cursor sits in. Tracing "a ##Lab" with the cursor at 7 reads offsets 6 down to 2, stops
        // at the space at offset 1, and gives "##Lab". Offset 0 is never read.
        if (isBackPress) {
            String delete_text = "";
            for (int i = cursorEndPosition - 1; i > 0; i--) {
                String index_char = entered_text.charAt(i) + "";
                if (index_char.equals(" ")) {
                    break;
                } else {
                    delete_text = index_char + delete_text;
                }
            }
            // A stored link must match the word, ignoring case; otherwise the text is left alone
            // and nothing is rebuilt.
            if (delete_text.contains(LINK_TAG)) {
                boolean found = false;
                for (LinkModel model : linksArray) {
                    if (model.getLinkText().equalsIgnoreCase(delete_text)) {
                        linksArray.remove(model);
                        found = true;
                        break;

                    }

                }
                if (!found) {
                    return;
                }
                // String.replace removes every occurrence of the word. The link list is then
                // cleared and rebuilt from the remaining text, so every span offset is recomputed.
                String new_text = entered_text.replace(delete_text, "");
                linksArray.clear();
                setLinkSpanWithText(new_text);
            }
        } else {

            // A tag starts only when the two characters before the cursor are "##" and either the
            // cursor is at the end of the text, or at least three characters follow and the next
            // two contain a space. For "abc ##" with the cursor at 6 and length 6, the first case
            // applies.
            boolean tag = false;

            if (cursorEndPosition > 1 && cursorEndPosition == length) {
                if (entered_text.substring(cursorEndPosition - 2, cursorEndPosition).equalsIgnoreCase(LINK_TAG)) {
                    tag = entered_text.substring(cursorEndPosition - 2, cursorEndPosition).equalsIgnoreCase(LINK_TAG);
                }
            }
            if (cursorEndPosition + 2 < length) {
                if (cursorEndPosition > 1) {
                    if (entered_text.substring(cursorEndPosition - 2, cursorEndPosition).equalsIgnoreCase(LINK_TAG) && entered_text.substring(cursorEndPosition, cursorEndPosition + 2).contains(" ")) {
                        tag = entered_text.substring(cursorEndPosition - 2, cursorEndPosition).equalsIgnoreCase(LINK_TAG);
                    }

                }
            }
            // Drops links whose text is no longer present, then asks for the new tag's title; the
            // cursor position is kept so getSpanLink can replace the typed "##".
            if (tag) {
                checkPreviousLinks(entered_text);
                showInsertTagDialog(cursorEndPosition);
            }

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so only note_menu items are shown.
        menu.clear();
        inflater.inflate(R.menu.note_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reads the text before the switch: the smart phrase screen receives it, and the template
        // choice asks for confirmation only when it is non-empty.
        String text = mAddNoteEditText.getText().toString();
        switch (item.getItemId()) {
            case R.id.ic_action_include_smartPhrase:
                BaseActivity.replaceFragmentByTag(getActivity(), IncludeNotePhraseFragment.newInstance(text));
                return true;

            case R.id.ic_action_choose_template:
                if (!text.isEmpty()) {
                    showConfirmationDialog();
                } else {
                    BaseActivity.replaceFragmentByTag(getActivity(), ChooseNoteTemplateFragment.newInstance());
                }
                return true;
            case R.id.ic_action_create_template:
                BaseActivity.replaceFragmentByTag(getActivity(), CreateNoteTemplateFragment.newInstance());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the services and patient stay unset, so the view setup and click
        // handlers would have nothing to work with.
        if (getArguments() == null)
            return;
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        mProgressNote = (ProgressNote.Note) getArguments().getSerializable(PROGRESS_NOTE_KEY);
        mIsFromSummary = getArguments().getBoolean(SUMMARY_KEY, false);
        mActivityFeedService = new ActivityFeedService(getActivity());
        selectedTagArray = new ArrayList<String>();
        mPatientService = new PatientService(getActivity());
        mOrderService = new PatientOrderService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setNoteEditView must run before mAddNoteEditText is used, for example by setHint below.
        mAQuery = new AQuery(getActivity(), view);
        //initializing the note edit view
        setNoteEditView();
        // A new container is built on each view creation and replaces the static one.
        mAllLayoutParent = new LinearLayout(getActivity());
        mAllLayoutParent.setOrientation(LinearLayout.VERTICAL);
        setRetainInstance(true);
        mAQuery.id(R.id.patient_note_type).clicked(this);
        mAQuery.id(R.id.notes_TimeDateButton).clicked(this);
        mAQuery.id(R.id.btnPreviewNote).clicked(this);
        mAQuery.id(R.id.note_cancel_button).clicked(this);
        mAQuery.id(R.id.note_pend_button).clicked(this);
        // The sign button's tag selects its action in onClick: 0 signs a note, and summary mode
        // sets 1 so it sends the CCD.
        mAQuery.id(R.id.note_sign_button).tag(0).clicked(this);
        if (mIsFromSummary) {
            mAQuery.id(R.id.note_pend_button).gone();
            mAQuery.id(R.id.shareCCDNotesLayout).visible();
            mAQuery.id(R.id.notes_TimeDateButton).gone();
            mAQuery.id(R.id.note_sign_button).tag(1).text("Send");
            mAQuery.id(R.id.patient_note_type).gone();
            mAQuery.id(R.id.noteCosineCheckBox).gone();
            mAddNoteEditText.setHint("Compose CCD");
        } else {
            // Note types are needed only outside summary mode, where the type button is shown.
            loadNoteType();
        }

        // Defaults to the current date and time; when an existing note is opened, its creation
        // time replaces this below.
        mAQuery.id(R.id.notes_TimeDateButton).text(DateTimeUtil.getCurrentDateTime(false));

        if (mProgressNote != null) {
            //set body text of the note
            populateEditNoteText("");

            //setting the type from the progress note
            mAQuery.id(R.id.patient_note_type).text(mProgressNote.type + "");
            // The type comes from the existing note, so validateForm passes without a new pick
            // from the popup.
            isNoteTypeSelect = true;
            //setting Date from progress note
            mAQuery.id(R.id.notes_TimeDateButton).text(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm" + ":ss", "MM/dd/yyyy HH:mm", mProgressNote.created));
        }
    }

    /**
     * Text without "@@" is rewritten with tag spans; text with table markers is left as is.
     */
    private void populateEditNoteText(String text) {
        if (!text.contains(TABLE_TAG)) {
            setLinkSpanWithText(text);
        }
    }


    /**
     * This method maintains all the thing which need to done with the note Edit text which includes
     * clicks and focus change and some text related operations
     */
    private void setNoteEditView() {
        // Sizes the editor to 40 percent of the screen height through mViewScaler. It also sets a
        // movement method, which Android text views need before ClickableSpan taps are delivered,
        // and registers the text watcher and the cursor callback on this fragment.
        mAddNoteEditText = (EditTextCursorWatcher)mAQuery.id(R.id.addNoteEditText).getEditText();
        mAddNoteEditText.getLayoutParams().height = mViewScaler.getPixelsFromPercentageOfHeight(40.0F);
        mAddNoteEditText.setMovementMethod(EnhancedMovementMethod.getInstance());
        mAddNoteEditText.addTextChangedListener(mAddNoteTextWatcher);
        mAddNoteEditText.setEditTextCursorPosition(this);
        mAddNoteEditText.setVisibility(View.VISIBLE);
    }

    /**
     * Gives each view collected in mNoteViews a focus listener that only writes a log line.
     */
    private void addViewFocusListeners() {

        for (View view : mNoteViews) {

            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Logger.log("view type: ");
                }
            });
        }

    }

    /**
     * Parse Tags highlighted by user in text
     *
     * @param text
     * @return it return the arrayList of the string from the input text
     */
    private ArrayList<String> getTagFromText(String text) {
        ArrayList<String> tagList = new ArrayList<String>();
        Pattern pattern = Pattern.compile(TAG_REG);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            tagList.add(matcher.group());
        }

        return tagList;
    }

    /**
     * this method is used to populate the table from all the linear Layout by using data from text
     *
     * @param text
     */
    private void populateNoteEditLayout(String text) {
        if (text.isEmpty()) {
            Logger.log("populateNoteEditLayout Add empty view for note");
            return;
        }
        //make the old layout's all views deleted from parent layout
        mAllLayoutParent.removeAllViews();
        String temp = text.trim();
        if (!temp.contains(TABLE_TAG)) {
            Logger.log("populate text into a single editText with generating links 1");

        } else {
            // split text by TABLE TAG @@
            String[] splitArray = temp.trim().split(TABLE_TAG);

            // A split that leaves a single one-character piece is only logged.
            if (splitArray != null && splitArray.length == 1 && splitArray[0].length() == 1) {

                Logger.log("populateNoteEditLayout populate text into a single editText with generating links");
            } else if (splitArray != null && splitArray.length > 0) {
                //parse table section
                for (String spliText : splitArray) {
                    spliText = spliText.trim();
                    //text contains table section
                    if (spliText != null && spliText.length() == 1) {
                        // A one-character piece that is not a number throws from the integer parse
                        // or the table build; the exception is logged and the remaining pieces are
                        // still processed.
                        try {
                            int index = TextUtils.getIntegerValue(spliText);
                            generateTableForView(index);

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                    // any other text is placed into its own EditText
                    else if (spliText != null && spliText.length() > 1) {

                        // mNoteEditText ends up as the last EditText created; onPause uses it to
                        // hide the keyboard.
                        mNoteEditText = new EditText(getActivity());
                        mNoteEditText.setText(spliText);
                        mNoteEditText.setTextColor(getResources().getColor(R.color.note_color));
                        mNoteEditText.setBackgroundResource(android.R.color.transparent);
                        mAllLayoutParent.addView(mNoteEditText);
                        mNoteEditText.setPadding(2, 2, 2, 2);
                        mNoteViews.add(mNoteEditText);
                    }
                }
            }
        }
    }

    private void generateTableForView(int index) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // IncludeNotePhraseFragment leaves its chosen phrase in a static map; onResume appends the
        // "note" entry to the current text, or uses it alone when the editor is empty, and then
        // rebuilds the spans. onPause nulls the map so the phrase is applied once.
        if (IncludeNotePhraseFragment.phraseMap != null) {
            int length = mAddNoteEditText.getText().length();
            String text = "";
            if (length > 0) {
                // append changes the editor's Editable in place before setLinkSpanWithText
                // replaces the whole text with the combined string.
                text = mAddNoteEditText.getText().append(IncludeNotePhraseFragment.phraseMap.get("note")).toString();
            } else {
                text = IncludeNotePhraseFragment.phraseMap.get("note");

            }

            setLinkSpanWithText(text);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the phrase map after onResume has consumed it, so returning to this screen again
        // does not add the phrase twice.
        if (IncludeNotePhraseFragment.phraseMap != null) {
            IncludeNotePhraseFragment.phraseMap = null;
        }

        if (mNoteEditText != null) {
            IMUtil.hideKeyboard(mNoteEditText);
        }
    }

    /**
     * This Method Shows a Dialog When Tag Is Initiated. Inside Show A Input Space to
     * Input the link text
     *
     * @param pos
     */

    private void showInsertTagDialog(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Insert Tag");
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.note_dialog_layout, (ViewGroup) null, false);
        final EditText editText = (EditText) layout.findViewById(R.id.note_dialog_editText);
        TextView message = (TextView) layout.findViewById(R.id.note_dialog_text);
        message.setText("No detail found.");
        Button button = (Button) layout.findViewById(R.id.note_dialog_insert_button);
        builder.setView(layout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (!text.isEmpty()) {
                    getSpanLink(LINK_TAG + text, pos);
                    mDialog.dismiss();
                    mDialog.cancel();

                } else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Enter link title.");
                }

            }
        });

        mDialog = builder.create();
        DialogUtil.show(mDialog, getActivity());

    }

    @Override
    public void onStart() {
        super.onStart();
        // The action bar title reflects the mode: "CCD" in summary mode, "Add note" otherwise.
        if (mIsFromSummary) {
            setActionBarTitle("CCD", mSelectedPatient, false);
        } else {
            setActionBarTitle("Add note", mSelectedPatient, false);
        }
    }

    /**
     * load note type
     */
    private void loadNoteType() {
        if (NoteTypeModel.getInstance().response.data != null && !NoteTypeModel.getInstance().response.data.isEmpty()) {
            isNoteTypeDataLoad = true;
        } else {
            mActivityFeedService.getNoteType(new CallBack(this, "noteTypeCallBack"), true);
        }
    }

    /**
     * Stores the response in the NoteTypeModel singleton, which showNoteTypePopup and
     * getNoteTypeID read; a code of "0" marks success.
     */
    public void noteTypeCallBack(Object caller, Object obj) {
        NoteTypeModel.getInstance().setList((NoteTypeModel) obj);
        if (NoteTypeModel.getInstance().response.code.equalsIgnoreCase("0")) {
            isNoteTypeDataLoad = true;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.patient_note_type:
                showNoteTypePopup(v);
                break;
            case R.id.notes_TimeDateButton: {
                // Opens the time picker and then the date picker, both bound to the same button.
                DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), v, false, false);
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false);
                break;
            }
            // The first preview with non-empty text saves that text into storeNote. Later previews
            // use the live text, falling back to storeNote only when the editor is empty. For
            // example, after previewing "abc" and clearing the editor, the preview still shows
            // "abc".
            case R.id.btnPreviewNote:
                String text = mAddNoteEditText.getText() + "";
                if (text.isEmpty() && storeNote.isEmpty()) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Enter some note to preview.");
                    break;
                } else if (!text.isEmpty() && storeNote.isEmpty()) {
                    storeNote = text;
                }
                String noteText = "";
                if (text.isEmpty() && !storeNote.isEmpty()) {
                    noteText = storeNote;
                } else {
                    noteText = text;
                }
                BaseActivity.replaceFragmentByTag(getActivity(), PreviewNoteFragment.newInstance(mSelectedPatient, noteText));
                break;
            case R.id.note_cancel_button:
                // Leaves at once only when both the editor and storeNote are empty; otherwise it
                // asks before discarding.
                if (("" + mAddNoteEditText.getText()).isEmpty() && storeNote.isEmpty()) {
                    popupBack();
                } else {
                    showOnBackConfirmationDialog();
                }
                break;
            case R.id.note_pend_button:
                // Pending skips the "???" check that signing applies; a true result means
                // validation failed, and a dialog has already been shown.
                boolean validationFail = validateForm(NOTE_PEND);
                if (validationFail)
                    return;
                this.showSaveConfirmationDialog(true);
                break;
            case R.id.note_sign_button:
                // The tag set in onViewCreated decides between validating a note for signing (0)
                // and a CCD for sending (1).
                int tag = TextUtils.getIntegerValue(v.getTag().toString());
                validationFail = false;
                if (tag == 0) {
                    validationFail = validateForm(NOTE_SIGN);
                } else if (tag == 1) {
                    validationFail = validateCCDForm(CCD_SEND);
                }
                if (validationFail)
                    return;

                if (tag == 1) {
                    // Accepted CCD contacts are email together with phone (fax optional), or fax
                    // alone. Every other mix, an invalid email, a phone shorter than 11
                    // characters, or empty days stops with a toast.
                    String emailID = mAQuery.id(R.id.shareCCD_Email_editText).getText().toString();
                    String phoneNum = mAQuery.id(R.id.shareCCD_phone_editText).getText().toString();
                    String faxNo = mAQuery.id(R.id.shareCCD_fax_editText).getText().toString();
                    String days = mAQuery.id(R.id.shareCCD_days_editText).getText().toString();
                    if (emailID.equals("") && phoneNum.equals("") && faxNo.equals("")) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter email and phone OR fax.");
                        break;
                    } else if (!emailID.equals("") && phoneNum.equals("")) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter phone number.");
                        break;
                    } else if (emailID.equals("") && !phoneNum.equals("")) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter email address.");
                        break;
                    } else if (!emailID.equals("") && !Util.isValidMail(emailID)) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Enter valid Email Address.");
                        return;
                    }
                    if (!phoneNum.isEmpty())
                        if (phoneNum.length() < default_phone_Num_Length) {
                            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter valid phone number.");
                            return;
                        }
                    if (days.isEmpty()) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Enter valid day(s).");
                        break;
                    }
                    // The current editor text is sent as the CCD content.
                    showSendConfirmationAlert(emailID, phoneNum, faxNo, days, mAddNoteEditText.getText() + "");

                } else {
                    showSaveConfirmationDialog(false);
                }

                break;

        }
    }

    /**
     * Returns true on failure; a CCD only needs non-empty text.
     */
    private boolean validateCCDForm(String ccdSend) {
        String noteText = "" + mAddNoteEditText.getText();
        if (noteText.isEmpty()) {
            NetworkUtil.showStatusDialog(getActivity(), "Error!", "Please provide some ccd text before " + ccdSend, false);
            return true;
        }
        return false;
    }

    /**
     * On Yes, sends the patient id, contact fields, days and content under fixed keys;
     * sendEmailCallback handles the reply.
     */
    private void showSendConfirmationAlert(final String emailID, final String phoneNum, final String fax, final String days, final String option) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Confirm");
        alert.setMessage("Are you sure, you to send email?");

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                dialog.dismiss();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("pid", mSelectedPatient.pid);
                map.put("email", emailID);
                map.put("phone", phoneNum);
                map.put("days", days);
                map.put("fax", fax);
                map.put("content", option);
                mActivityFeedService.sendEmailToDoctor(map, new CallBack(AddPatientNotesFragment.this, "sendEmailCallback"), true);

            }
        });
        AlertDialog dialog = alert.create();
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * A code of "0" shows success and leaves the screen; any other code shows an error and keeps
     * the entered data.
     */
    public void sendEmailCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if ((GeneralModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Email sent successfully.");
            popupBack();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while sending email. Please try again.");
        }
    }

    /**
     * Returns true on the first failure, in this order: empty text, no type chosen, then "???"
     * only when signing. For example, "BP ???" can be pended but not signed.
     */
    private boolean validateForm(String state) {
        String noteText = "" + mAddNoteEditText.getText();
        if (noteText.isEmpty()) {
            NetworkUtil.showStatusDialog(getActivity(), "Error!", "Please provide some note content before " + state, false);
            return true;
        }
        if (!isNoteTypeSelect) {
            NetworkUtil.showStatusDialog(getActivity(), "Error!", "Please choose note type before " + state, false);
            return true;
        }
        if (noteText.contains(REQUIRED_SIGN) && state.equalsIgnoreCase(NOTE_SIGN)) {
            NetworkUtil.showStatusDialog(getActivity(), "Error!", "Please fill in all mandatory fields, i.e. all the fields with \"???\"" + state, false);
            return true;
        }
        return false;
    }

    /**
     * Yes passes isPending on to saveNote; in summary mode only the message changes.
     */
    private void showSaveConfirmationDialog(final boolean isPending) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Note");
        alert.setMessage("Do you want to save note?");
        if (mIsFromSummary) {
            alert.setMessage("Do you want to send ccd?");
        }
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                saveNote(isPending);
                dialog.dismiss();
                dialog.cancel();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alert.create();
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Expects NoteTypeModel's data list to be present. Each menu item's id is its list index, but
     * only the chosen name is kept, as the button text, and saveNote maps it back to an id through
     * getNoteTypeID.
     */
    private void showNoteTypePopup(View v) {
        final TextView view = (TextView) v;
        PopupMenu pmt = new PopupMenu(getActivity(), v);

        for (int index = 0; index < NoteTypeModel.getInstance().response.data.size(); index++) {
            pmt.getMenu().add(0, index, 0, NoteTypeModel.getInstance().response.data.get(index).name);
        }
        pmt.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                view.setText(item.getTitle());
                isNoteTypeSelect = true;
                return true;
            }
        });
        pmt.show();
    }

    /**
     * Outside summary mode, sends the note with its type id, "1" or "0" for pending, and the
     * patient's last CCM encounter id. In summary mode it only shows a toast.
     */
    private void saveNote(boolean isPending) {
        String text = "" + mAddNoteEditText.getText();

        if (!mIsFromSummary) {
            String noteText = mAQuery.id(R.id.patient_note_type).getText().toString();
            String type = getNoteTypeID(noteText);
            String patientId = mSelectedPatient.pid;
            mIsPending = isPending;

            String pending = isPending ? "1" : "0";
            String notesId = "";
            String parentId = "";
            // When editing, notesId is the note's own id. The parent id falls back to that own id
            // when parent_id is empty or null, which string concatenation turns into "null"; a
            // note with id "42" and no parent sends parentId "42".
            if (mProgressNote != null) {
                parentId = mProgressNote.parent_id + "";
                if (parentId.isEmpty() || parentId.equalsIgnoreCase("null")) {
                    parentId = mProgressNote.id;
                }
                notesId = mProgressNote.id;
            }

            mActivityFeedService.saveNote(notesId, patientId, text, type, pending, parentId, mSelectedPatient.getLastCcmEncounterId(), new CallBack(this, "addNoteCallBack"), true);
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "currently working on it!");
        }
    }

    /**
     * On code "0", a pended note shows its toasts and leaves the screen. A signed note instead
     * offers orders when the response lists medications, or leaves directly when it lists none. On
     * any other code, an error toast is shown and the screen stays.
     */
    public void addNoteCallBack(Object arg0, Object modle) {
        MedicationFormDataModel.getInstance().setList((MedicationFormDataModel) modle);
        String msg = "";
        boolean fail = false;
        if (MedicationFormDataModel.getInstance().response.code.equalsIgnoreCase("0")) {

            ToastUtil.getInstance().showToastMsg(getActivity(), "Note added successfully.");
            msg = "Note added successfully.";
            // This flag is true only after a successful save, and it is what makes the screen
            // close below.
            fail = true;

            if (!mIsPending) {
                if (MedicationFormDataModel.getInstance() != null && MedicationFormDataModel.getInstance().response.data.size() > 0) {
                    showMedicationDialog(this);
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                return;
            }
        } else {
            msg = "Error occurred while adding note. Try again.";
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
        if (fail) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Same handling as a signed save in addNoteCallBack, plus a log line per medication name: show
     * the order dialog when medications are present, otherwise leave the screen.
     */
    public void medicationFormDataCallback(Object arg0, Object modle) {
        MedicationFormDataModel.getInstance().setList((MedicationFormDataModel) modle);
        if (MedicationFormDataModel.getInstance() != null && MedicationFormDataModel.getInstance().response.data.size() > 0) {
            Logger.log("Medication Size ======= " + MedicationFormDataModel.getInstance().response.data.size());

            for (int index = 0; index < MedicationFormDataModel.getInstance().response.data.size(); index++) {
                Logger.log("medicationFormDataCallback SelfAssessmentSection Name from :::" + MedicationFormDataModel.getInstance().response.data.get(index).medicationCode.displayName);
            }
            showMedicationDialog(this);
        } else
            getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Lists medication names in the same order as response.data, so checked positions index
     * straight back into that list; none start checked, and the selection list is reset on each
     * call.
     */
    private void showMedicationDialog(final MultipleChoiceListener listener) {
        boolean[] isCheckedArray = new boolean[MedicationFormDataModel.getInstance().response.data.size()];
        medications = new String[MedicationFormDataModel.getInstance().response.data.size()];
        for (int index = 0; index < MedicationFormDataModel.getInstance().response.data.size(); index++) {
            MedicationFormDataModel.MedicationData sectionData = MedicationFormDataModel.getInstance().response.data.get(index);
            medications[index] = sectionData.medicationCode.displayName;
            isCheckedArray[index] = false;
        }
        mSelectedIndexList = new ArrayList<Integer>();
        mMultiChoiceBuilder = new AlertDialog.Builder(getActivity());
        mMultiChoiceBuilder.setTitle("Do you want to create Order for these Medications?")
                .setMultiChoiceItems(medications, isCheckedArray, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            // Integer.valueOf makes remove use the object overload, removing the
                            // index value instead of the element at that position.
                            mSelectedIndexList.add(Integer.valueOf(which));
                        } else {
                            mSelectedIndexList.remove(Integer.valueOf(which));
                        }
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onSelection(mSelectedIndexList);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCancelConfirmationDialog();
            }
        });

        multiChoiceDialog = mMultiChoiceBuilder.create();
        multiChoiceDialog.show();
        // Replacing the positive button's listener after show() stops the dialog from closing on
        // its own, so an empty selection gets a toast and the dialog stays. getButton returns a
        // button only after the dialog has been shown.
        multiChoiceDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MedicationFormDataModel.getInstance().response.data != null && MedicationFormDataModel.getInstance().response.data.size() > 0) {
                    if (mSelectedIndexList != null && mSelectedIndexList.size() > 0) {
                        multiChoiceDialog.dismiss();
                        createMultipleOrders();
                    } else
                        ToastUtil.getInstance().showToastMsg(getActivity(), "You haven't selected any medication.");
                }
            }
        });
    }

    /**
     * Builds one order object per checked index, in the order they were checked, adding route,
     * unit, dosage and frequency only when those codes are present. The array is wrapped as
     * {"data":[...]} and sent as a string under "data". Any exception is logged, and no request is
     * made.
     */
    private void createMultipleOrders() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                MedicationFormDataModel.MedicationData data = MedicationFormDataModel.getInstance().response.data.get(mSelectedIndexList.get(i));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", data.medicationCode.displayName + "");
                if (data.routeCode != null) {

                    jsonObject.put("route", data.routeCode.code + "");
                }
                if (data.doseQuantity != null) {
                    jsonObject.put("unit", data.doseQuantity.unit + "");
                    jsonObject.put("dosage", data.doseQuantity.value + "");
                    jsonObject.put("frequency", data.doseQuantity.period);

                }
                jsonObject.put("prn", "0");
                jsonObject.put("calculation_number", "");
                jsonObject.put("calculation_type", "");
                jsonObject.put("comments", "");
                jsonObject.put("pid", mSelectedPatient.pid + "");
                jsonObject.put("entity", "medication");
                jsonObject.put("entity_id", data.medicationCode.code + "");
                jsonObject.put("provider_id", AppData.getUserId() + "");
                jsonObject.put("starting", "stat");
                jsonObject.put("sign_status", "");
                jsonObject.put("start_time", "2015-06-29 17:40:00");
                jsonObject.put("encounter", mSelectedPatient.getLastCcmEncounterId());
                jsonArray.put(jsonObject);
            }
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("data", jsonArray);
            HashMap<String, String> params = new HashMap<>();
            params.put("data", jsonParams.toString());
            mOrderService.addMultipleOrders(params, new CallBack(this, "addOrderCallBack"));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the server message either way; only a code of "0" leaves the screen.
     */
    public void addOrderCallBack(Object arg0, Object modle) {
        GeneralModel.getInstance().setList((GeneralModel) modle);
        if (GeneralModel.getInstance().response.code.equals("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message + "");
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message + "");
        }
    }

    /**
     * No shows the medication list again from the stored builder when the dialog is not on screen;
     * Yes closes the list and leaves without creating orders.
     */
    private void showCancelConfirmationDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Confirmation!")
                .setMessage("Are you sure, you want to discard order creation?").setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (multiChoiceDialog != null && !multiChoiceDialog.isShowing()) {
                    mMultiChoiceBuilder.show();
                }
            }
        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (multiChoiceDialog != null) {
                    multiChoiceDialog.dismiss();
                }
                dialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });
        AlertDialog dialog = alert.create();
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Matches the displayed type name against the cached list, ignoring case, and returns the
     * first match's id, or an empty string when none matches.
     */
    private String getNoteTypeID(String Name) {
        for (NoteTypeModel.Data data : NoteTypeModel.getInstance().response.data) {
            if (data.name.equalsIgnoreCase(Name)) {
                return data.id;
            }

        }
        return "";
    }

    /**
     * Yes pops this fragment and drops the unsaved text; No only closes the dialog.
     */
    private void showOnBackConfirmationDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Confirmation");
        alert.setMessage("Do you want to discard changes?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        AlertDialog dialog = alert.create();
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Asked only when the editor has text; Yes opens the template chooser.
     */
    private void showConfirmationDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Note");
        alert.setMessage("Do you want to replace note with template?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.replaceFragmentByTag(getActivity(), ChooseNoteTemplateFragment.newInstance());
                dialog.dismiss();
                dialog.cancel();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alert.create();
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * This method sets the span link with the text for specific span
     *
     * @param link
     * @param pos
     */
    private void getSpanLink(String link, int pos) {

        String entire_text = mAddNoteEditText.getText().toString();
        String first_part = entire_text.substring(0, pos - 2);
        String second_part = entire_text.substring(pos, entire_text.length());
        first_part = first_part + link + SEPARATOR + second_part;
        setLinkSpanWithText(first_part);
    }

    /**
     * Adds a LinkModel for each tag match and then spans every entry in linksArray, earlier ones
     * included, so stored offsets must still fall inside the new text. Each start comes from
     * indexOf, so a repeated tag gets the first occurrence's offsets; in "a ##X b", ##X spans 2 to
     * 5.
     */
    private void setLinkSpanWithText(String text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        Pattern pattern = TAG_PATTERN;
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            String tag = matcher.group();
            int fstart = text.indexOf(tag);
            //end position updated
            int end = tag.length() + fstart;
            LinkModel model = new LinkModel();
            model.setLinkText(matcher.group());
            model.setStartPoint(fstart);
            model.setEndpoint(end);
            linksArray.add(model);

        }

        for (LinkModel model : linksArray) {
            sb.setSpan(new ClickableStringSpan(spanClick, model.getStartPoint(), Color.BLUE), model.getStartPoint(), model.getEndPoint(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        // Clears the editor before setting the spanned text, then moves the cursor to the end so
        // typing continues after the last tag.
        mAddNoteEditText.setText("");
        mAddNoteEditText.setText(sb);
        mAddNoteEditText.setSelection(sb.length());

    }

    /**
     * Span whose id is the tag's start offset. A click passes that id to the listener, which looks
     * up the LinkModel; the span is drawn in the given color with no underline.
     */
    public class ClickableStringSpan extends ClickableSpan {
        private SpanClickListener mListener;
        private int mId;
        private int color;

        public ClickableStringSpan(SpanClickListener listener, int id,
                                   int color) {
            mListener = listener;
            this.color = color;
            mId = id;
        }

        @Override
        public void onClick(View widget) {
            mListener.onSpanClick(mId);
        }

        public int getId() {
            return mId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // set to false to remove underline
            ds.setColor(color);
        }
    }

    /**
     * Receives the id of a clicked tag span; spanClick is the only implementation used here.
     */
    private interface SpanClickListener {
        void onSpanClick(int id);
    }

    /**
     * Holds a tag's text and its start and end offsets in the editor, with the end exclusive as
     * the spans use it. showText is set only through the two-argument constructor.
     */
    private class LinkModel {

        private String linkText, showText;
        private int startPoint, endPoint;

        public String getLinkText() {
            return linkText;
        }

        public void setLinkText(String linkText) {
            this.linkText = linkText;
        }

        public String getShowText() {
            return showText;
        }

        public void setShowText(String showText) {
            this.showText = showText;
        }

        /**
         * @param endpoint the endpoint to set
         */
        public void setEndpoint(int endpoint) {
            this.endPoint = endpoint;
        }

        /**
         * @return the startpoint
         */
        public int getStartPoint() {
            return startPoint;
        }

        /**
         * @param startpoint the startpoint to set
         */
        public void setStartPoint(int startpoint) {
            this.startPoint = startpoint;
        }

        /**
         * @return the endpoint
         */
        public int getEndPoint() {
            return endPoint;
        }

        public LinkModel() {
            super();
        }

        public LinkModel(String linkText, String showText) {
            this.linkText = linkText;
            this.showText = showText;
        }
    }

    /**
     * Method removes the stored links whose text is no longer in the given text
     *
     * @param text
     */

    private void checkPreviousLinks(String text) {
        if (text.equalsIgnoreCase("")) {
            linksArray.clear();
        } else {
            for (int i = 0; i < linksArray.size(); i++) {
                if (!text.contains(linksArray.get(i).getLinkText())) {
                    linksArray.remove(i);
                }
            }

        }

    }

    /**
     * This method sets a blue ClickableSpan link for the given link
     * in the display text
     *
     * @param sb
     * @param link
     */

    private void insertSpanLink(SpannableStringBuilder sb, LinkModel link) {
        sb.setSpan(new ClickableStringSpan(spanClick, link.getStartPoint(), Color.BLUE), link.getStartPoint(), link.getEndPoint(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Populates the note layout in the background while a progress dialog is shown
     */

    private class PopulateDataAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog mDataProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDataProgress = new ProgressDialog(getActivity());
            DialogUtil.show(mDataProgress, getActivity());
        }

        @Override
        protected String doInBackground(String... params) {

            populateNoteEditLayout(params[0]);
            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            if (mDataProgress != null && mDataProgress.isShowing()) {
                mDataProgress.dismiss();
            }
        }
    }


    @Override
    public void onSelection(ArrayList<Integer> indexes) {

    }

}
