/*
 * Edits the note text of one NoteSection at a time, taken from a list passed in the fragment
 * arguments, and hands the whole edited list to a registered listener when Done is pressed. Image
 * buttons step back and forward through the list, writing the field's text into the current
 * section before moving. The user can insert "##"-prefixed tags into the text, either by typing
 * "##" to open a naming dialog or by tapping a tag chip. Each tag is inserted as typed, or is
 * first evaluated through ActivityFeedService with the server's text inserted in its place.
 * dataList, currentIndex and mSelectedSection are shared by all of these paths, and
 * cursorEndPosition, set by the field's cursor callback, chooses where tags go.
 */
package fragments.Notes;

import activities.BaseActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import communication.util.IMUtil;

import fragments.BaseFragment;
import fragments.Notes.util.EditTextCursorWatcher;
import fragments.Notes.util.EnhancedMovementMethod;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listener.inputField.InputTextWatcher;

import models.NoteSection;
import models.NoteSectionTitleModel;
import models.Patient;
import models.PatientNotePreviewModel;

import org.evsarix.carecinch.R;

import services.ActivityFeedService;
import services.CallBack;

import util.utilities.DialogUtil;
import util.utilities.InterestLayout;
import util.utilities.NuanceUtil;
import util.utilities.ToastUtil;

public class NoteEditFragment extends BaseFragment implements EditTextCursorWatcher.EditTextCursorPosition, View.OnClickListener {
    boolean isBackPress = false;
    /**
     * Marker that starts a tag in the note text; two of these typed in a row open the insert-tag
     * dialog.
     */
    private String LINK_TAG = "##";
    private String SEPARATOR = " ";
    /**
     * A typed tag name containing this, or VITAL_TAG, in any case is inserted directly without the
     * "evaluate first?" prompt.
     */
    private final static String LAB_TAG = "lab";
    private final static String VITAL_TAG = "vtl";
    private String TABLE_TAG = "@@";
    /**
     * Inside the outer brackets, Java reads the nested ranges as one union class, so this matches
     * "##" followed by one or more ASCII letters or digits; in "see ##Hb1c now" it matches
     * "##Hb1c".
     */
    private String TAG_REG = "##[[A-Z][a-z][0-9]]+";
    private Pattern TAG_PATTERN = Pattern.compile(TAG_REG);
    /**
     * Tags found by setLinkSpanWithText, each with its offsets in the text at the time the spans
     * were built; the backspace handling and span clicks look entries up here.
     */
    private ArrayList<LinkModel> linksArray = new ArrayList<>();
    private String noteTitle = "";
    private String noteText = "";
    /**
     * Set when the include-phrase screen is opened so that onResume copies the chosen phrase into
     * the current section once the user comes back.
     */
    private boolean includePhrase = false;
    /**
     * Last selection end reported by the field; tag chips and the evaluation callback insert text
     * at this offset. currentIndex is the list position shown on screen.
     */
    private int cursorEndPosition = 0, currentIndex = 0;
    TextView dialogTitle;
    private OnNoteSaveClickListener mOnNoteSaveClickListener;
    private static final String NOTE_CLICK_POSITION_KEY = "note_click_position_key";
    private static final String NOTE_DATA_LIST_KEY = "note_data_list_key";
    private ArrayList<NoteSection> dataList;
    private NoteSection data;
    /**
     * True while the field shows the section's placeholder rather than its note, which makes Done
     * append only the text typed after the placeholder.
     */
    private boolean hasHtml;

    public void setOnNoteSaveClickListener(OnNoteSaveClickListener listener) {
        this.mOnNoteSaveClickListener = listener;
    }

    /**
     * Receives the index of the section being edited and the full list with every edit made on
     * this screen.
     */
    public interface OnNoteSaveClickListener {
        void onNoteSaveClicked(int position, ArrayList<NoteSection> data);
    }


    /**
     * Marks a deletion: the flag is reset before each change and set only when the text came out
     * shorter. setCursorPosition reads it to choose between removing a tag and detecting a new
     * "##".
     */
    private InputTextWatcher mAddNoteTextWatcher = new InputTextWatcher() {
        int beforeTextLength, afterTextLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Length is recorded before the edit so afterTextChanged can tell whether characters
            // were removed.
            beforeTextLength = s.length();
            isBackPress = false;
        }

        @Override
        public void afterTextChanged(Editable s) {
            afterTextLength = noteEditText.getText().length();
            if (afterTextLength < beforeTextLength) {
                isBackPress = true;
            }
        }
    };
    private Dialog mTagInsertDialog;
    private ActivityFeedService mActivityFeedService;
    private InterestLayout sectionTagLayout;
    /**
     * clickedPosition is the position passed in; mSelectedSection is the section being edited and
     * is replaced on every step through the list.
     */
    private int clickedPosition;
    private NoteSection mSelectedSection;
    private static EditTextCursorWatcher noteEditText;

    /**
     * The patient, the position and the list travel in the arguments bundle so onCreate can read
     * them back under the same keys.
     */
    public static NoteEditFragment newInstance(Patient patient, ArrayList<NoteSection> mDataList, int position) {
        NoteEditFragment fragment = new NoteEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("patientPassingKey", patient);
        bundle.putInt(NOTE_CLICK_POSITION_KEY, position);
        bundle.putSerializable(NOTE_DATA_LIST_KEY, mDataList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the note-template actions in the menu rather than adding them
        // to those of the host screen.
        menu.clear();
        inflater.inflate(R.menu.note_template_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ic_action_add_phrase:
                // The flag is set before navigating so onResume knows a phrase is waiting when
                // this screen returns.
                includePhrase = true;
                String note = dataList.get(currentIndex).note;
                BaseActivity.replaceFragmentByTag(getActivity(), IncludeNotePhraseFragment.newInstance(note));
                return true;

            case R.id.ic_action_new_phrase:
                BaseActivity.replaceFragmentByTag(getActivity(), AddNotePhraseFragment.newInstance(mSelectedPatient));
                return true;

            default:
                return super.onOptionsItemSelected(item);


        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must be non-null and the position must lie inside it, or the get below throws;
        // the current index starts at the tapped section.
        if (getArguments() != null) {
            mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
            clickedPosition = getArguments().getInt(NOTE_CLICK_POSITION_KEY);
            dataList = (ArrayList<NoteSection>) getArguments().getSerializable(NOTE_DATA_LIST_KEY);
            data = dataList.get(clickedPosition);
            currentIndex = clickedPosition;
            mSelectedSection = data;
        }

        mActivityFeedService = new ActivityFeedService(getActivity());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and not attached; the framework adds the returned view.
        return inflater.inflate(R.layout.fragment_note_edit, null, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        noteEditText =(EditTextCursorWatcher) mAQuery.id(R.id.noteDialogEditText).getView();
        sectionTagLayout = (InterestLayout) mAQuery.id(R.id.sectionTags).getView();
        dialogTitle = (TextView) view.findViewById(R.id.noteDialogTitleText);
        mAQuery.id(R.id.imgNext).clicked(this);
        mAQuery.id(R.id.imgBack).clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).text("Done").clicked(this);
        // The field is set up first so that its watcher and cursor callback are in place before
        // populateSelectedSection writes the first text.
        setNoteEditView();
        populateSelectedSection(data);
        populateSectionTags(getActivity(), sectionTagLayout);
    }

    /**
     * Called when the Fragment is visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
        enableSpeechView(noteEditText);
    }

    @Override
    public void onDestroyView() {
        // Speech input is switched on in onStart and switched off here, and the NuanceUtil
        // singleton is closed along with it.
        disableSpeechView(noteEditText);
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so that later resumes do not copy the phrase again; the phrase
        // read from the shared map under "note" replaces the current section's note.
        if (includePhrase) {
            includePhrase = false;
            String phrase = IncludeNotePhraseFragment.phraseMap.get("note").toString();
            mSelectedSection.note = phrase;
            dataList.set(currentIndex, mSelectedSection);
            populateSelectedSection(mSelectedSection);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                popupBack();
                break;

            case R.id.btnSave:
                performNoteSaveClick();
                break;

            case R.id.imgBack:
                performNextPreviousClicks(false);
                break;

            case R.id.imgNext:
                performNextPreviousClicks(true);
                break;
        }
    }

    /**
     * The current text is saved into the section before moving, so nothing typed is lost. The
     * index is clamped: with 3 sections at index 2, Next stays on 2, and at index 0, Back stays on
     * 0.
     */
    private void performNextPreviousClicks(boolean isNext) {
        String userEnteredNote = noteEditText.getText().toString();
        mSelectedSection.note = userEnteredNote;
        dataList.set(currentIndex, mSelectedSection);
        if (isNext) {
            if (currentIndex < (dataList.size() - 1))
                currentIndex++;

        } else {
            if (currentIndex > 0)
                currentIndex--;
        }

        NoteSection data = dataList.get(currentIndex);
        mSelectedSection = data;
        populateSelectedSection(mSelectedSection);
    }

    /**
     * Writes the edited text back, notifies the listener with the whole list, hides the keyboard,
     * then leaves the screen.
     */
    private void performNoteSaveClick() {
        String userEnteredNote = noteEditText.getText().toString();
        // Example: placeholder "<b>BP</b>", field text "<b>BP</b> 120/80" and note "" give the
        // note " 120/80", because every copy of the placeholder is removed from the typed text
        // before the rest is appended.
        if (hasHtml) {
            //get html, remove placeholder from begining, append rest of the string
            String currentHtml = mSelectedSection.placeholder;
            String afterHtml = userEnteredNote.replace(currentHtml, "");
            mSelectedSection.note = mSelectedSection.note + afterHtml;
        }else{
            mSelectedSection.note = userEnteredNote;
        }

        // The list is updated before the listener sees it; with no listener set, the edits stay in
        // this fragment's list only.
        dataList.set(currentIndex, mSelectedSection);
        if (mOnNoteSaveClickListener != null)
            mOnNoteSaveClickListener.onNoteSaveClicked(currentIndex, dataList);
        IMUtil.hideKeyboard(noteEditText);
        popupBack();
    }

    /**
     * Fills the title and an "n/total" counter; index 0 of 3 shows "1/3". A non-empty placeholder
     * takes priority over the note, and hasHtml records which of the two is in the field.
     */
    private void populateSelectedSection(NoteSection data) {
        if (data != null) {
            dialogTitle.setText(data.section_title);
            mAQuery.id(R.id.tvCount).text((currentIndex + 1) + "/" + dataList.size());
            if (data.placeholder != null && !data.placeholder.isEmpty()) {
                //check if section has placeholder/html, show in notedit
                noteEditText.setText(data.placeholder);
                hasHtml = true;
            } else if (data.note != null) {
                noteEditText.setText(data.note);
                hasHtml = false;
            } else {
                noteEditText.setHint("Enter note");
                hasHtml = false;
            }
        }
        populateSectionTags(getActivity(), sectionTagLayout);
    }

    /**
     * Makes the field 40 percent of the screen height and registers this fragment for the cursor
     * and keyboard callbacks.
     */
    private void setNoteEditView() {
        noteEditText.getLayoutParams().height = mViewScaler
                .getPixelsFromPercentageOfHeight(40);
        noteEditText.setMovementMethod(EnhancedMovementMethod.getInstance());
        noteEditText.addTextChangedListener(mAddNoteTextWatcher);
        // From here on, setCursorPosition and showHideKeyboard are called by the field.
        noteEditText.setEditTextCursorPosition(this);
        noteEditText.setVisibility(View.VISIBLE);
    }

    /**
     * get edit text current cursor position
     *
     * @param textString string from edit text
     * @param start      current starting position
     * @param end        current ending position
     */
    @Override
    public void setCursorPosition(String textString, int start, int end) {
        //keep track of current cursor position
        cursorEndPosition = end;
        //get highlight position and remove that link from array
        int textLength = textString.length();
        // After a deletion, the word ending at the cursor is checked against the known links.
        // Otherwise the characters around the cursor are checked for a freshly typed "##".
        if (isBackPress) {
            //if end/after position is valid, get the text till cursor position
            String tagText = "";
            // The walk runs backward from the character before the cursor until it reaches a
            // space, stopping before index 0. For "a ##Hb" with the cursor at 6, it collects
            // "##Hb".
            if (end > 0) {
                int totalBase = end - 1;
                while (totalBase > 0) {
                    if (textString.charAt(totalBase) != ' ') {
                        tagText = textString.charAt(totalBase) + tagText;
                    } else {
                        break;
                    }
                    totalBase--;
                }
                // Only a word containing "##" that matches a stored link, ignoring case, is acted
                // on; unknown words are left as they are.
                if (tagText.contains(LINK_TAG)) {
                    boolean linkFound = false;
                    for (LinkModel data : linksArray) {
                        if (data.getLinkText().equalsIgnoreCase(tagText)) {
                            linksArray.remove(data);
                            linkFound = true;
                            break;
                        }
                    }
                    // only a known link is removed from the text
                    if (linkFound) {
                        // Every occurrence of the tag is removed. The list is cleared so
                        // setLinkSpanWithText can rebuild it with offsets in the shortened text.
                        textString = textString.replace(tagText, "");
                        linksArray.clear();
                        setLinkSpanWithText(textString);
                    }
                }
            }
        } else {
            //check if 2 tags as request to show dialog at end
            boolean showInsertDialog = false;
            //logic for running at end of text
            if (end > 1 && end == textLength) {
                // Typing at the very end: the dialog opens when the last two characters are "##",
                // as in "BP ##" with the cursor at 5.
                String lastTwo = textString.substring(end - 2, end);
                String currentTwo = textString.substring(end - 2, end);
                if (currentTwo.equalsIgnoreCase(LINK_TAG) && lastTwo.equalsIgnoreCase(LINK_TAG)) {
                    showInsertDialog = true;
                }
            }
            //logic for running during searching text
            if (end + 2 < textLength && end > 1) {
                // Typing in the middle: the two characters before the cursor must be "##", and at
                // least one of the two after it must be a space.
                String last = textString.substring(end - 2, end);
                String current = textString.substring(end, end + 2);
                if (last.equalsIgnoreCase(LINK_TAG) && current.contains(" ")) {
                    showInsertDialog = true;
                }
            }
            // Before the dialog opens, stale entries are dropped so linksArray matches the text
            // after pasted or replaced content.
            if (showInsertDialog) {
                //check and remove links text if case diverted from original flow
                checkPreviousLinks(textString);
                showInsertTagDialog(end);
            }

        }
    }

    /**
     * remove previously added links
     * if text get replaced or copy paste case
     *
     * @param textString
     */
    private void checkPreviousLinks(String textString) {
        // Empty text clears every link; otherwise links whose text no longer appears anywhere in
        // the note are dropped.
        if (textString.equalsIgnoreCase("")) {
            linksArray.clear();
        } else {
            for (int i = 0; i < linksArray.size(); i++) {
                String link = linksArray.get(i).getLinkText();
                if (!textString.contains(link)) {
                    linksArray.remove(i);
                }
            }
        }
    }

    /**
     * Asks for a tag name and inserts it at the given offset, which is the cursor just after the
     * typed "##". An empty name shows a toast and keeps the dialog open.
     */
    private void showInsertTagDialog(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Insert Tag");
        LayoutInflater inflater =
                (LayoutInflater) LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.note_dialog_layout, null, false);
        final EditText editText = (EditText) dialogView.findViewById(R.id.note_dialog_editText);
        TextView noDetailFound = (TextView) dialogView.findViewById(R.id.note_dialog_text);
        noDetailFound.setText("No detail found.");
        Button insertButton = (Button) dialogView.findViewById(R.id.note_dialog_insert_button);
        builder.setView(dialogView);
        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tagName = editText.getText().toString();
                if (!tagName.isEmpty()) {
                    // Names containing "lab" or "vtl" go straight in as typed; any other name
                    // first asks whether to evaluate it.
                    if (tagName.toLowerCase().contains(LAB_TAG) || tagName.toLowerCase().contains(VITAL_TAG)) {
                        addTagOnCursorPosition(tagName, index, false);
                    } else {
                        showTagInsertionAlert(tagName, index);
                    }
                    // Closed only after a non-empty name has been handled.
                    mTagInsertDialog.dismiss();
                    mTagInsertDialog.cancel();
                } else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Enter link title.");
                }

            }
        });

        mTagInsertDialog = builder.create();
        mTagInsertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        DialogUtil.show(mTagInsertDialog, getActivity());
    }

    private void getSpanLink(String textValue, int index) {
        String mainText = noteEditText.getText().toString();
        String first = mainText.substring(0, index - 2);
        String last = mainText.substring(index, mainText.length());
        String finalText = first + textValue + SEPARATOR + last;
        setLinkSpanWithText(finalText);

    }

    /**
     * Builds blue, non-underlined clickable spans over every "##" tag in the text, then replaces
     * the field's content and puts the cursor at the end.
     */
    private void setLinkSpanWithText(String finalText) {

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(finalText);
        Matcher matcher = TAG_PATTERN.matcher(finalText);

        // linksArray is only appended to here, so callers clear it first when the offsets are to
        // be rebuilt from scratch.
        while (matcher.find()) {
            String linkGroup = matcher.group();
            // The start is the first occurrence of the matched text in the string, and it also
            // serves as the span's id for click lookup.
            int start = finalText.indexOf(linkGroup);
            int end = start + linkGroup.length();
            LinkModel linkModel = new LinkModel();
            linkModel.setLinkText(linkGroup);
            linkModel.setStartPoint(start);
            linkModel.setEndpoint(end);
            linksArray.add(linkModel);

        }

        for (LinkModel data : linksArray) {
            spanBuilder.setSpan(new ClickableStringSpan(spanClick, data.getStartPoint(), Color.BLUE), data.getStartPoint(), data.getEndPoint(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The field is emptied before the styled text is set, and the cursor moves to the end
        // because its old offset may no longer fit the text.
        noteEditText.setText("");
        noteEditText.setText(spanBuilder);
        noteEditText.setSelection(spanBuilder.length());
    }

    /**
     * Shows the tags of the section whose title id matches the current section, as tappable chips.
     * If no title matches, no chips appear; if several match, the last one wins.
     */
    public void populateSectionTags(Activity mContext, InterestLayout mCustomDiseaseLayout) {
        sectionTagLayout.removeAllViews();
        if (NoteSectionTitleModel.getInstance().response.titleArrayList != null) {
            ArrayList<String> mTags = new ArrayList<>();
            int size = NoteSectionTitleModel.getInstance().response.titleArrayList.size();
            for (int i = 0; i < size; i++) {
                NoteSection nSection = NoteSectionTitleModel.getInstance().response.titleArrayList.get(i);
                // The comparison ignores case; it needs section_title_id to be non-null on each
                // listed section.
                if(nSection.section_title_id.equalsIgnoreCase(mSelectedSection.section_title_id))
                mTags = nSection.tags;
            }
            for (int j = 0; j < mTags.size(); j++) {
                TextView tv = new TextView(mContext);
                tv.setText(mTags.get(j));
                // Chip ids are their positions in the tag list, counting from 0.
                tv.setId(j);
                tv.setTextSize(16);
                tv.setPadding(10, 10, 10, 10);
                tv.setBackgroundResource(R.drawable.custom_health_condition_view);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tapped chip becomes " ##name" with a leading space, so it stays a
                        // separate word, and is inserted at the last reported cursor end.
                        String tagString = " " + LINK_TAG + tv.getText();
                        int position = cursorEndPosition;
                        showTagInsertionAlert(tagString, position);

                    }
                });
                mCustomDiseaseLayout.addView(tv);
            }

        }
    }

    /**
     * Splices the tag into the text at the offset, stores the result as the current section's
     * note, and writes it into the list.
     */
    private void addTagOnCursorPosition(String tagString, int position, boolean isEvaluated) {
        String mainText = noteEditText.getText().toString();
        if (mainText.length() > 0) {
            // For text "BP " and the tag "##Hb" at offset 3, the result is "BP ##Hb".
            mainText = mainText.substring(0, position) + tagString + mainText.substring(position, mainText.length());
            // Evaluated text has every "##" in the whole note removed, not only those in the
            // inserted part.
            if (isEvaluated && mainText.contains(LINK_TAG)) {
                mainText = mainText.replaceAll(LINK_TAG, "");
            }
            noteEditText.setText(mainText);
            // The cursor is placed right after the inserted text, so further typing continues from
            // there.
            noteEditText.setSelection(position + tagString.length());
        } else {
            noteEditText.setText(tagString);
            mainText = tagString;
        }

        // The note is updated even when the field was empty, in which case it becomes the tag
        // alone.
        mSelectedSection.note = mainText;
        dataList.set(currentIndex, mSelectedSection);
    }

    /**
     * "No" inserts the tag text unchanged. "Yes" sends it for evaluation, and the answer is
     * inserted by noteTagEvaluateCallBack.
     */
    private void showTagInsertionAlert(final String tagString, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Add the buttons
        builder.setTitle("Insert Tag");
        builder.setMessage("Do you want to evaluate tag before insertion?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                addTagOnCursorPosition(tagString, position, false);
            }
        });

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
                String evaluate = tagString;
                // A name with no '#' is sent with "##" in front; "Hb" is sent as "##Hb", and "
                // ##Hb" from a chip is sent as it is.
                if (!tagString.contains("#")) {
                    evaluate = LINK_TAG + tagString;
                }
                // The request carries the patient id and the tag; the CallBack names
                // noteTagEvaluateCallBack, which receives the response.
                mActivityFeedService.loadNotePreview(mSelectedPatient.pid, evaluate, new CallBack(NoteEditFragment.this, "noteTagEvaluateCallBack"), true);
            }
        });


        AlertDialog dialog = builder.create();
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Stores the preview response in the shared model and, on code "0", inserts the first returned
     * note. Any other code shows a toast and leaves the text unchanged.
     */
    public void noteTagEvaluateCallBack(Object caller, Object response) {

        PatientNotePreviewModel.getInstance().setList((PatientNotePreviewModel) response);
        if (PatientNotePreviewModel.getInstance().response.code.equalsIgnoreCase("0")) {
            // Appending "" turns the note into a String even when it is null, giving "null".
            String note = PatientNotePreviewModel.getInstance().response.data.notes.get(0).note + "";
            // The offset is the cursor end when the response arrives, which can differ from when
            // the tag was requested; isEvaluated strips "##" from the note.
            addTagOnCursorPosition(note, cursorEndPosition, true);
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while evaluating tag. Try again.");
        }
    }


    @Override
    public void showHideKeyboard(boolean isKeyboardOpen) {
        // The Cancel/Done bar is hidden while the keyboard is open and shown again when it closes.
        if (isKeyboardOpen) mAQuery.id(R.id.llBottomButtons).gone();
        else mAQuery.id(R.id.llBottomButtons).visible();
    }

    /**
     * A clickable tag span that draws in the given color without an underline and reports its id,
     * the tag's start offset, to the listener when tapped.
     */
    public class ClickableStringSpan extends ClickableSpan {
        private SpanClickListener mListener;
        private int color, id;

        public ClickableStringSpan(SpanClickListener listener, int index, int color) {
            mListener = listener;
            this.color = color;
            this.id = index;
        }

        @Override
        public void onClick(View widget) {
            mListener.onSpanClick(id);
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public void updateDrawState(TextPaint ds) { // override updateDrawState
            // The default drawing is applied first, then the underline is turned off and the color
            // is overridden.
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // set to false to remove underline
            ds.setColor(color);
        }
    }

    private interface SpanClickListener {
        void onSpanClick(int id);
    }

    /**
     * Opens a preview of each stored link whose start offset equals the tapped span's id, passing
     * the patient and the link text.
     */
    private SpanClickListener spanClick = new SpanClickListener() {
        @Override
        public void onSpanClick(int id) {
            for (LinkModel data : linksArray) {
                if (data.getStartPoint() == id) {
                    BaseActivity.replaceFragmentByTag(getActivity(), PreviewNoteFragment.newInstance(mSelectedPatient, data.getLinkText()));
                }
            }
        }
    };

    /**
     * One tag found in the note: its text and its start and end offsets in the text when the spans
     * were built.
     */
    private class LinkModel {
        private String linkText;
        private String showText;
        private int startPoint, endPoint;

        public LinkModel() {
        }

        public LinkModel(String link, String text) {
            linkText = link;
            showText = text;
        }

        public String getLinkText() {
            return linkText;
        }

        public void setLinkText(String link) {
            linkText = link;
        }

        public String getShowText() {
            return showText;
        }

        public void setShowText(String showText) {
            this.showText = showText;
        }

        public void setEndpoint(int endPoint) {
            this.endPoint = endPoint;
        }

        public int getStartPoint() {
            return startPoint;
        }

        public void setStartPoint(int startPoint) {
            this.startPoint = startPoint;
        }

        public int getEndPoint() {
            return endPoint;
        }
    }
}
