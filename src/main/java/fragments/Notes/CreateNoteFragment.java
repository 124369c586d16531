/*
 * Builds a patient note as an ordered list of sections, lets the user add, edit, delete and
 * drag-reorder those sections, then saves the note as pending or signed, saves it as a template or
 * previews it. The starting sections come from the arguments or, when only a note id is given,
 * from a server request; every later change lands in noteHeadingList, which setNoteListAdapter
 * sorts or renumbers and shows. Server calls go through the service objects with a CallBack naming
 * one of this class's public callback methods, which parses the reply into a shared model instance
 * and acts on its code, where "0" means success. After a signed save returns medications, the user
 * may pick some to turn into orders in one batched request before returning to the progress note
 * list.
 */
package fragments.Notes;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.androidquery.AQuery;
import com.woxthebox.draglistview.DragListView;

import fragments.BaseFragment;
import fragments.Notes.util.NoteListAdapter;

import interfaces.MultipleChoiceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import models.GeneralModel;
import models.MedicationFormDataModel;
import models.NewNoteSectionsModel;
import models.NoteSection;
import models.NoteSectionTitleModel;
import models.NoteTypeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.ActivityFeedService;
import services.CallBack;
import services.PatientOrderService;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.multiSelectionDialog.MultiSelectionSpinner;

/**
 * This fragment is to create new notes.
 * Accepts following parameters as arguments.
 * {@link #NOTE_TYPE_KEY} Note type.
 * {@link #NOTE_ID_KEY} Note Id
 * {@link #NOTE_HEADING_LIST_KEY} List of sections in note.
 */
public class CreateNoteFragment extends BaseFragment implements View.OnClickListener, MultipleChoiceListener
{
    /**
     * Markers looked for as substrings of the lowercased section JSON; finding either one anywhere
     * in it routes the preview to the web-view screen.
     */
    private static final String             LAB_TAG               = "lab";
    private static final String             VITAL_TAG             = "vtl";
    /**
     * Argument key for a flag that forces the web-view preview whatever the sections contain.
     */
    private static final String             WEB_PREVIEW           = "web_preview";
    private        NoteListAdapter noteListAdapter;
    private        ArrayList<String>        mNoteIds              = new ArrayList<>();
    /**
     * Becomes true when note types are already cached or a fetch returns code "0"; a failed fetch
     * leaves it false.
     */
    private        boolean                  isNoteTypeDataLoad    = false;
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String             NOTE_ID_KEY           = "note_id";
    private static final String             NOTE_HEADING_LIST_KEY = "note_heading_list_key";
    private static final String             NOTE_TYPE_KEY         = "note_type_id_key";
    /**
     * The medication choice dialog, kept so its positive button can be rebound after it is shown
     * and so the discard prompt can dismiss it or check whether it is still showing.
     */
    private              AlertDialog                            multiChoiceDialog;
    private              String[]                               medications;
    /**
     * The save-as-template dialog, kept in a field because its own Cancel and Save buttons close
     * it from inside their listeners.
     */
    private              Dialog                                 saveTemplateDialog;
    /**
     * Id of the note being edited; it is sent with every save and, when no sections were passed,
     * used to fetch them.
     */
    private              String mNoteId      = "";
    /**
     * Working list of sections; its order and each sortOrder are what gets shown, serialized for
     * preview or saving, and sent as a template.
     */
    private ArrayList<NoteSection> noteHeadingList;
    private String           noteType;
    /**
     * Remembers which save button was used, so addNoteCallBack, which runs later, knows whether to
     * offer medication orders.
     */
    private boolean          mIsPending;
    /**
     * True while reorder mode is on; it enables dragging, swaps the bottom bars and makes row
     * clicks and long clicks do nothing.
     */
    private boolean          isDragging          = false;
    /**
     * Set just before leaving for the edit or preview screen, so that when this view is built
     * again the in-memory list is shown instead of reloading the original sections.
     */
    private boolean          isPreview           = false;
    private boolean          webViewPreview      = false;
    private DragListView     notesListView;
    /**
     * Sections passed in the arguments; null means they must be fetched by note id.
     */
    private ArrayList<NoteSection> emptyHeadingList;
    private PatientService       mPatientService;
    private PatientOrderService  mOrderService;
    private ActivityFeedService  mActivityFeedService;
    /**
     * Indices into the medication list that are currently checked, kept in step by the dialog's
     * multi-choice listener.
     */
    private ArrayList<Integer>   mSelectedIndexList;
    /**
     * Kept so the discard prompt can rebuild the medication dialog when the user chooses No.
     */
    private AlertDialog.Builder  mMultiChoiceBuilder;

    /**
     * Packs the note type, note id, starting sections and web-preview flag into the arguments; the
     * sections list is stored as a Serializable, so onCreate gets it back through a cast.
     */
    public static CreateNoteFragment newInstance(String noteType, String noteId, ArrayList<NoteSection> sections, boolean previewReq)
    {
        CreateNoteFragment fragment = new CreateNoteFragment();
        Bundle bundle = new Bundle();
        bundle.putString(NOTE_TYPE_KEY, noteType);
        bundle.putString(NOTE_ID_KEY, noteId);
        bundle.putSerializable(NOTE_HEADING_LIST_KEY, sections);
        bundle.putBoolean(WEB_PREVIEW, previewReq);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater)
    {
        // Clearing first leaves only this screen's add, save-as-template and reorder items in the
        // menu.
        menu.clear();
        inflater.inflate(R.menu.menu_note_template_add, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.ic_action_add_sections:
                // Section titles are cached in a shared model; when they are missing they are
                // fetched first, and noteSectionTitleCallback opens the add dialog once they
                // arrive.
                if (NoteSectionTitleModel.getInstance().response.titleArrayList == null || NoteSectionTitleModel.getInstance().response.titleArrayList.isEmpty())
                {
                    getNoteSectionTitles();
                }
                else
                {
                    addSectionDialog();
                }
                break;
            case R.id.ic_action_save_as_template:
                saveAsTemplateDialog();
                break;
            case R.id.ic_action_reorder_sections:
                toggleDragLayout();
                break;
            default:
                break;
        }

        // Returns false for every item, including the ones handled here.
        return false;
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The note type is read without a null check, and onViewCreated calls isEmpty on it, so
        // callers must pass a non-null type.
        mNoteId = getArguments().getString(NOTE_ID_KEY);
        noteType = getArguments().getString(NOTE_TYPE_KEY);
        emptyHeadingList = (ArrayList<NoteSection>) getArguments().getSerializable(NOTE_HEADING_LIST_KEY);
        webViewPreview = getArguments().getBoolean(WEB_PREVIEW);
        // The note is saved for the patient the notes list was opened for.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // Created here, after attachment, when getActivity already returns the hosting activity.
        mActivityFeedService = new ActivityFeedService(getActivity());
        mOrderService = new PatientOrderService(getActivity());
        mPatientService = new PatientService(getActivity());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View baseView = inflater.inflate(R.layout.fragment_create_note, container, false);
        // The AQuery helper is bound to this layout, so every later id lookup searches this
        // fragment's views.
        mAQuery = new AQuery(getActivity(), baseView);

        return baseView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Show the current date & time by default
        String defaultDateTime = DateTimeUtil.getCurrentDateTime(false);
        mAQuery.id(R.id.notes_TimeDateButton).text(defaultDateTime);
        notesListView = (DragListView) mAQuery.id(R.id.createNoteListView).getView();
        // Dragging stays off until toggleDragLayout turns on reorder mode.
        notesListView.setDragEnabled(false);
        notesListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        notesListView.setDragListListener(new DragListView.DragListListener()
        {
            @Override public void onItemDragStarted(int position)
            {
            }

            @Override public void onItemDragging(int itemPosition, float x, float y)
            {
            }

            @Override public void onItemDragEnded(int fromPosition, int toPosition)
            {
                // Mirrors the drag in noteHeadingList: the dragged section goes to toPosition,
                // every section in between shifts one place toward fromPosition, and sortOrder is
                // set to match. Moving down from 1 to 3 in [A,B,C,D,E] gives [A,C,D,B,E] with
                // sortOrder 1, 2, 3 for C, D, B; moving up from 3 to 1 gives [A,D,B,C,E] with
                // sortOrder 1, 2, 3 for D, B, C. Items outside the range keep their values.
                if (fromPosition != toPosition)
                {
                    if (toPosition > fromPosition)
                    {
                        NoteSection fromForm = noteHeadingList.get(fromPosition);
                        NoteSection toForm = noteHeadingList.get(toPosition);

                        // fromPosition itself is the loop counter; it starts one past the dragged
                        // item and moves each section in between up one slot, lowering its
                        // sortOrder by one from its old value rather than setting it from the
                        // index.
                        for ((fromPosition)++; fromPosition < toPosition; (fromPosition)++)
                        {
                            NoteSection forms = noteHeadingList.get(fromPosition);
                            forms.sortOrder = noteHeadingList.get(fromPosition).sortOrder - 1;
                            noteHeadingList.set(fromPosition - 1, noteHeadingList.get(fromPosition));
                        }

                        // After the loop, toForm sits just above the dropped item.
                        toForm.sortOrder = toPosition - 1;
                        noteHeadingList.set(toPosition - 1, toForm);

                        fromForm.sortOrder = toPosition;
                        noteHeadingList.set(toPosition, fromForm);
                    }
                    else
                    {
                        NoteSection fromForm = noteHeadingList.get(fromPosition);
                        NoteSection toForm = noteHeadingList.get(toPosition);

                        // Walking back from just above fromPosition, each section in the range
                        // moves down one slot and takes its new index as sortOrder.
                        for ((fromPosition)--; fromPosition > toPosition; (fromPosition)--)
                        {
                            NoteSection forms = noteHeadingList.get(fromPosition);
                            forms.sortOrder = fromPosition + 1;
                            noteHeadingList.set(fromPosition + 1, noteHeadingList.get(fromPosition));
                        }

                        toForm.sortOrder = toPosition + 1;
                        noteHeadingList.set(toPosition + 1, toForm);

                        fromForm.sortOrder = toPosition;
                        noteHeadingList.set(toPosition, fromForm);
                    }
                }
            }
        });

        mAQuery.id(R.id.patient_note_type).clicked(this);
        mAQuery.id(R.id.notes_TimeDateButton).clicked(this);
        mAQuery.id(R.id.btnPreviewNote).clicked(this);
        mAQuery.id(R.id.note_pend_button).clicked(this);
        mAQuery.id(R.id.note_sign_button).clicked(this);
        mAQuery.id(R.id.note_cancel_button).clicked(this);
        mAQuery.id(R.id.drag_cancel_button).clicked(this);
        mAQuery.id(R.id.drag_done_button).clicked(this);

        // An empty type leaves the button's existing text in place; otherwise the type is shown
        // with its first letter capitalized.
        if (!noteType.isEmpty())
        {
            mAQuery.id(R.id.patient_note_type).text(Util.getFirstLetterCapital(noteType));
        }

        // Note types are needed both by the type popup and by saveNote, which maps the chosen name
        // to its id.
        loadNoteType();
        // On the first build the sections come from the arguments or the server; when returning
        // from the edit or preview screen the in-memory list is shown again and the flag is
        // cleared.
        if (!isPreview)
        {
            // Only a note id without passed sections triggers a fetch; passed sections are used as
            // they are, even when a note id is also present.
            if (mNoteId != null && emptyHeadingList == null)
            {
                getNoteSections();
            }
            else
            {
                noteHeadingList = emptyHeadingList;
                setNoteListAdapter();
            }
        }
        else
        {
            setNoteListAdapter();
            isPreview = false;
        }
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.notes_TimeDateButton:
                // Both pickers are opened on the same button, one after the other.
                DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), v, false, false);
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false);
                break;
            case R.id.patient_note_type:
                showNoteTypePopup(v);
                break;
            case R.id.note_cancel_button:
                onCustomBackPress();
                break;
            case R.id.drag_cancel_button:
                toggleDragLayout();
                break;
            case R.id.drag_done_button:
                // The adapter is rebuilt before leaving reorder mode so the drag results, already
                // applied to noteHeadingList and its sortOrder values, are sorted and shown;
                // toggleDragLayout then rebuilds it once more with dragging off.
                setNoteListAdapter();
                toggleDragLayout();
                break;
            case R.id.note_pend_button:
                showSaveNoteConfirmationAlert(true);
                break;
            case R.id.note_sign_button:
                showSaveNoteConfirmationAlert(false);
                break;
            case R.id.btnPreviewNote:
                // Marks the return path first, so coming back from the preview screen redisplays
                // the current sections.
                isPreview = true;
                previewNote();
                break;
            default:
                break;
        }
    }

    @Override public void onSelection(ArrayList<Integer> mChoiceList)
    {

    }

    /**
     * Back asks for confirmation instead of leaving straight away.
     */
    @Override public void onCustomBackPress()
    {
        showCancelConfirmationAlert();
    }

    /**
     * Load note types for selection.
     */
    private void loadNoteType()
    {
        // A fetch happens only when the shared model holds no note types; noteTypeCallBack stores
        // the reply.
        if (NoteTypeModel.getInstance().response.data == null || NoteTypeModel.getInstance().response.data.isEmpty())
        {
            mActivityFeedService.getNoteType(new CallBack(this, "noteTypeCallBack"), true);
        }
        else
        {
            isNoteTypeDataLoad = true;
        }
    }

    public void noteTypeCallBack(Object caller, Object o)
    {
        // The reply is handed to the shared model before its code is checked.
        NoteTypeModel.getInstance().setList((NoteTypeModel) o);
        if (NoteTypeModel.getInstance().response.code.equalsIgnoreCase("0"))
        {
            isNoteTypeDataLoad = true;
        }
    }

    private void showNoteTypePopup(View v)
    {
        final TextView mTextViewToSet = (TextView) v;
        PopupMenu mMenu = new PopupMenu(getActivity(), v);
        // Each menu item's id is its index in the cached note type list; only the title is used
        // when one is picked.
        for (int i = 0; i < NoteTypeModel.getInstance().response.data.size(); i++)
        {
            mMenu.getMenu().add(Menu.NONE, i, Menu.NONE, NoteTypeModel.getInstance().response.data.get(i).name);
        }
        mMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override public boolean onMenuItemClick(MenuItem item)
            {
                // The chosen name becomes the button text, which saveNote later maps back to a
                // type id.
                mTextViewToSet.setText(item.getTitle());
                return true;
            }
        });
        mMenu.show();
    }

    /**
     * Brings noteHeadingList into display order and builds a fresh adapter over it; it runs after
     * every change to the list, and the new adapter also picks up the current isDragging value.
     */
    private void setNoteListAdapter()
    {
        ArrayList<Pair<Long, NoteSection>> noteList = new ArrayList<>();
        // isInOrderedForm decides between renumbering by current position and sorting by
        // sortOrder; the renumbered list holds the same section objects.
        if (isInOrderedForm())
        {
            noteHeadingList = reorderDefault();
        }
        else
        {
            Collections.sort(noteHeadingList, new CustomComparator());
        }

        for (NoteSection d : noteHeadingList)
        {
            // Each row is paired with its position, found by indexOf, as a long id; indexOf
            // returns the first equal element, so sections that compare equal would share an id.
            noteList.add(new Pair<>((long) noteHeadingList.indexOf(d), d));
        }
        notesListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new adapter replaces the old one on each call, so the click listeners below must be
        // set again every time.
        noteListAdapter = new NoteListAdapter(noteList, R.layout.note_list_row_item, R.id.dragAbleTopView, false, isDragging);

        notesListView.setAdapter(noteListAdapter, true);
        notesListView.setCanDragHorizontally(false);

        noteListAdapter.setNoteItemClickListener(new NoteListAdapter.NoteItemClickListener()
        {
            @Override
            public void performClick(int position)
            {
                // Row taps open the section editor only outside reorder mode.
                if (!isDragging)
                {
                    showNoteDialog(position);
                }
            }
        });

        noteListAdapter.setNoteItemLongClickListener(new NoteListAdapter.NoteItemLongClickListener()
        {
            @Override
            public void performLongClick(int position)
            {
                // A long press asks before deleting the section at that row position, again only
                // outside reorder mode.
                if (!isDragging)
                {
                    showSectionDeleteConfirmationDialog(position);
                }
            }
        });
    }

    private void getNoteSections()
    {
        // The reply arrives in getNoteSectionsCallBack.
        mActivityFeedService.getNoteSectionsByNoteId(mNoteId, new CallBack(this, "getNoteSectionsCallBack"), true);
    }

    public void getNoteSectionsCallBack(Object caller, Object o)
    {
        NewNoteSectionsModel.getInstance().setList((NewNoteSectionsModel) o);

        // Appending an empty string turns the code into text; a null code becomes "null", which
        // fails the "0" test and shows the error toast.
        String response = NewNoteSectionsModel.getInstance().response.code + "";
        if (response.equalsIgnoreCase("0"))
        {
            // The server's section list becomes the working list and is shown in display order.
            noteHeadingList = NewNoteSectionsModel.getInstance().response.data.noteSectionsList;
            setNoteListAdapter();
        }
        else
        {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while filtering notes, Please try again.");
        }
    }

    private void showNoteDialog(int position)
    {
        // Set before leaving so that onViewCreated, when the view is rebuilt on return, shows the
        // edited list instead of the original sections.
        isPreview = true;
        // The edit screen gets clones, so nothing it changes reaches noteHeadingList unless its
        // save listener hands back a list.
        ArrayList<NoteSection> mList = new ArrayList<>(noteHeadingList.size());
        for (NoteSection du : noteHeadingList)
        {
            mList.add(du.clone());
        }

        NoteEditFragment fragment = NoteEditFragment.newInstance(mSelectedPatient, mList, position);
        fragment.setOnNoteSaveClickListener(new NoteEditFragment.OnNoteSaveClickListener()
        {
            @Override
            public void onNoteSaveClicked(int position, ArrayList<NoteSection> noteSections)
            {
                // The returned list replaces the working list; it is shown when this view is built
                // again with isPreview set.
                noteHeadingList = noteSections;
            }
        });
        
        BaseActivity.replaceFragmentByTag(getActivity(), fragment);
    }

    private void previewNote()
    {
        String jsonString = getNoteJsonArrayString();
        // The check runs on the whole serialized JSON, so note text such as "Lab results normal"
        // contains "lab" and also picks the web-view preview.
        if (jsonString.toLowerCase().contains(LAB_TAG) || jsonString.toLowerCase().contains(VITAL_TAG) || webViewPreview)
        {
            BaseActivity.replaceFragmentByTag(getActivity(), WebViewNotePreviewFragment.newInstance("", "", jsonString));
        }
        else
        {
            BaseActivity.replaceFragmentByTag(getActivity(), NewPreviewNoteFragment.newInstance("", "", jsonString));
        }

    }

    /**
     * Returns the note sections as a JSON array string.
     *
     * @return JSON array with note, section_title_id, section_title and sort_order of each section
     */
    private String getNoteJsonArrayString()
    {
        // Serializes each section as note, section_title_id, section_title and sort_order in list
        // order; the same string feeds preview, saving and templates.
        JSONArray mArray = new JSONArray();
        for (NoteSection dem : noteHeadingList)
        {
            JSONObject mObject = new JSONObject();
            try
            {
                mObject.put("note", dem.note);
                mObject.put("section_title_id", dem.section_title_id);
                mObject.put("section_title", dem.section_title);
                mObject.put("sort_order", dem.sortOrder);
            }
            catch (JSONException j)
            {
                // A failed put is logged and the object, possibly missing later fields, is still
                // added.
                Logger.logException(j);
            }
            mArray.put(mObject);
        }
        return mArray.toString();
    }

    /**
     * Create note object & add to server.
     *
     * @param isPending if note is pending/signed
     */
    //pend_status=1 pending
    private void saveNote(final boolean isPending)
    {
        String sections = getNoteJsonArrayString();
        // The visible type name is mapped to its id; an unknown name gives an empty id and stops
        // the save before any request.
        String typeValue = getNoteTypeID(mAQuery.id(R.id.patient_note_type).getText().toString());
        if (typeValue.isEmpty())
        {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please select note type and try again.");
            return;
        }
        // The patient is the one taken from AppData in onCreate.
        String patientId = mSelectedPatient.pid;
        this.mIsPending = isPending;
        // Pending saves send "1", signed saves send "0".
        String pendingStatus = "0";
        if (isPending)
        {
            pendingStatus = "1";
        }
        // The reply arrives in addNoteCallBack; the encounter id comes from the selected patient's
        // getLastCcmEncounterId.
        mActivityFeedService.saveNote(mNoteId, patientId, sections, typeValue, pendingStatus, "", mSelectedPatient.getLastCcmEncounterId(), new CallBack(this, "addNoteCallBack"), true);
    }

    public void addNoteCallBack(Object caller, Object o)
    {
        boolean isSuccess;
        String msg = "";
        // The save reply is parsed into the medication model; its data list holds the medications
        // offered for ordering after a signed save.
        MedicationFormDataModel.getInstance().setList((MedicationFormDataModel) o);
        String response = MedicationFormDataModel.getInstance().response.code + "";
        // A null code turns into the text "null" here and counts as a failure, as does any code
        // other than "0".
        if (!response.equalsIgnoreCase("null"))
        {
            if (response.equalsIgnoreCase("0"))
            {
                msg = "Note added successfully.";
                isSuccess = true;

            }
            else
            {
                isSuccess = false;
                msg = "Error occurred while adding note. Try again.";
            }
        }
        else
        {
            isSuccess = false;
            msg = "Error occurred while adding note. Try again.";
        }

        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
        if (isSuccess)
        {
            // Only a signed save with a non-empty medication list opens the order dialog; every
            // other success returns to the progress note list, and a failure stays on this screen.
            if (!mIsPending)
            {
                if (MedicationFormDataModel.getInstance() != null && MedicationFormDataModel.getInstance().response.data.size() > 0)
                {
                    showMedicationDialog((MultipleChoiceListener) this);
                }
                else
                {
                    Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_PROGRESS_NOTE_LIST);
                }
            }
            else
            {
                ToastUtil.getInstance().showToastMsg(getActivity(), msg);
                Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_PROGRESS_NOTE_LIST);
            }
        }
    }

    private void showMedicationDialog(final MultipleChoiceListener listener)
    {
        // Both arrays are sized from the medication list so dialog row i is medication i, all
        // starting unchecked.
        boolean[] mCheckedItems = new boolean[MedicationFormDataModel.getInstance().response.data.size()];
        medications = new String[MedicationFormDataModel.getInstance().response.data.size()];
        for (int i = 0; i < MedicationFormDataModel.getInstance().response.data.size(); i++)
        {
            medications[i] = MedicationFormDataModel.getInstance().response.data.get(i).medicationCode.displayName;
            mCheckedItems[i] = false;
        }
        mSelectedIndexList = new ArrayList<>();
        mMultiChoiceBuilder = new AlertDialog.Builder(getActivity());
        mMultiChoiceBuilder.setTitle("Do you want to create Order for these Medications?").setMultiChoiceItems(medications, mCheckedItems, new DialogInterface.OnMultiChoiceClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which, boolean isChecked)
            {
                if (isChecked)
                {
                    mSelectedIndexList.add(which);
                }
                else if (mSelectedIndexList.contains(which))
                {
                    // Integer.valueOf makes this remove the checked index as a value; remove(int)
                    // would remove by position instead.
                    mSelectedIndexList.remove(Integer.valueOf(which));
                }
            }
        }).setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                listener.onSelection(mSelectedIndexList);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                showCancelConfirmationDialog();
            }
        });
        multiChoiceDialog = mMultiChoiceBuilder.create();
        DialogUtil.show(multiChoiceDialog, getActivity());
        // The positive button is rebound after the dialog is shown, once its button exists; this
        // handler leaves the dialog open with a toast when nothing is checked, and only dismisses
        // it and builds orders when at least one medication is checked.
        multiChoiceDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (MedicationFormDataModel.getInstance().response.data != null && MedicationFormDataModel.getInstance().response.data.size() > 0)
                {
                    if (mSelectedIndexList != null && mSelectedIndexList.size() > 0)
                    {
                        multiChoiceDialog.dismiss();
                        createMultipleOrders();
                    }
                    else
                    {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "You haven't selected any medication.");
                    }
                }
            }
        });
    }

    private void createMultipleOrders()
    {
        try
        {
            JSONArray jsonArray = new JSONArray();
            // One order object per checked medication, looked up by its index in the medication
            // list.
            for (int i = 0; i < mSelectedIndexList.size(); i++)
            {
                MedicationFormDataModel.MedicationData mMData = MedicationFormDataModel.getInstance().response.data.get(mSelectedIndexList.get(i));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", mMData.medicationCode.displayName + "");
                // Route entry
                if (mMData.routeCode != null)
                {
                    jsonObject.put("route", mMData.routeCode.code + "");
                }
                // Dose Quantity entry
                if (mMData.doseQuantity != null)
                {
                    // Unit, dosage and frequency are sent only when the medication has a dose
                    // quantity, just as route depends on routeCode.
                    jsonObject.put("unit", mMData.doseQuantity.unit + "");
                    jsonObject.put("dosage", mMData.doseQuantity.value + "");
                    jsonObject.put("frequency", mMData.doseQuantity.period);
                }

                // prn
                jsonObject.put("prn", "0");
                // calculation_number
                jsonObject.put("calculation_number", "");
                // calculation type
                jsonObject.put("calculation_type", "");
                // comments
                jsonObject.put("comments", "");
                // pid
                jsonObject.put("pid", mSelectedPatient.pid + "");
                // entity
                jsonObject.put("entity", "medication");
                // entity_id
                jsonObject.put("entity_id", mMData.medicationCode.code + "");
                // provider id
                jsonObject.put("provider_id", AppData.getUserId() + "");
                // starting
                jsonObject.put("starting", "stat");
                // signed status
                jsonObject.put("sign_status", "");
                // start_time
                jsonObject.put("start_time", "2015-06-29 17:40:00");
                // Every order is tied to the same encounter id that the note save used.
                jsonObject.put("encounter", mSelectedPatient.getLastCcmEncounterId());
                jsonArray.put(jsonObject);
            }

            JSONObject object = new JSONObject();
            // The array is wrapped as {"data": [...]} and sent as the text of a single "data" form
            // parameter.
            object.put("data", jsonArray);

            final HashMap<String, String> mParamMap = new HashMap<>();
            mParamMap.put("data", object.toString());

            mOrderService.addMultipleOrders(mParamMap, new CallBack(this, "addOrderCallBack"));
        }
        catch (Exception e)
        {
            // Any exception while building the payload is logged and no request is sent.
            Logger.logException(e);
        }
    }

    public void addOrderCallBack(Object caller, Object o)
    {
        GeneralModel.getInstance().setList((GeneralModel) o);
        // On "0" the server message is shown and the stack returns to the progress note list;
        // otherwise the message is shown and the screen stays, with the medication dialog already
        // closed.
        if (GeneralModel.getInstance().response.code.equals("0"))
        {
            ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message + "");
            Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_PROGRESS_NOTE_LIST);
        }
        else
        {
            ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message + "");
        }
    }

    private void showCancelConfirmationDialog()
    {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        // Raised by the medication dialog's No button, which has already closed that dialog.
        mBuilder.setTitle("Confirmation!").setMessage("Are you sure, you want to discard order creation?").setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                // No rebuilds and shows a fresh dialog from the saved builder; that copy is not
                // stored in multiChoiceDialog, so its positive button uses the builder's listener
                // instead of the rebound one.
                if (multiChoiceDialog != null && !multiChoiceDialog.isShowing())
                {
                    DialogUtil.show(mMultiChoiceBuilder.create(), getActivity());
                }
            }
        }).setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Yes dismisses any medication dialog still open and leaves through popupBack; the
                // note itself has already been saved by then.
                if (multiChoiceDialog != null)
                {
                    multiChoiceDialog.dismiss();
                }

                dialog.dismiss();
                popupBack();
            }
        });
        DialogUtil.show(mBuilder.create(), getActivity());
    }

    private String getNoteTypeID(String s)
    {
        // Case-insensitive match of the visible name against the cached note types; the first
        // match wins and no match returns an empty string.
        for (NoteTypeModel.Data dem : NoteTypeModel.getInstance().response.data)
        {
            if (dem.name.equalsIgnoreCase(s))
            {
                return dem.id;
            }
        }
        return "";
    }

    private void saveAsTemplateDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Save As Template");

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.save_as_template_dialog_layout, null, false);
        final EditText mTemplateET = (EditText) view.findViewById(R.id.saveTemplate_nameEditText);
        Button mCancelButton = (Button) view.findViewById(R.id.saveTemplate_cancel);
        Button mSaveButton = (Button) view.findViewById(R.id.saveTemplate_save);
        mCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel closes the template dialog without saving.
                if (saveTemplateDialog != null)
                {
                    saveTemplateDialog.cancel();
                    saveTemplateDialog.dismiss();
                }
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String titleOfTemplate = mTemplateET.getText().toString();
                // Rejects empty and whitespace-only titles, keeping the dialog open.
                if (titleOfTemplate.isEmpty() || titleOfTemplate.trim().length() == 0)
                {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Enter title for template. Try again.");
                    return;
                }

                // The confirmation is shown first and then this dialog is closed, so only the Yes
                // in that confirmation saves the template.
                showTemplateConfirmationAlert(titleOfTemplate, "Are you sure, you want to save as template?");
                if (saveTemplateDialog != null)
                {
                    saveTemplateDialog.cancel();
                    saveTemplateDialog.dismiss();
                }
            }
        });
        builder.setView(view);
        saveTemplateDialog = builder.create();
        DialogUtil.show(saveTemplateDialog, getActivity());
    }

    private void showTemplateConfirmationAlert(final String titleOfTemplate, String message)
    {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle("Confirmation");
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int id)
            {
                // Saves the current sections, serialized the same way as for preview, under the
                // given title.
                saveNoteTemplate(titleOfTemplate);
                dialog.cancel();
                dialog.dismiss();
            }
        });
        mBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        DialogUtil.show(mBuilder.create(), getActivity());
    }

    private void saveNoteTemplate(String templateTitle)
    {
        String mNoteList = getNoteJsonArrayString();
        // The reply only drives a toast in noteTemplateCallback; this screen stays as it is.
        mActivityFeedService.addNoteTemplate(templateTitle, mNoteList, new CallBack(this, "noteTemplateCallback"), true);
    }

    public void noteTemplateCallback(Object caller, Object o)
    {
        String response = "";
        GeneralModel.getInstance().setList((GeneralModel) o);

        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0"))
        {
            response = "Template add successfully.";
        }
        else
        {
            response = "Error occur while add new template. Try again.";
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), response);
    }

    private void showSaveNoteConfirmationAlert(final boolean isPend)
    {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle("Confirmation");
        mBuilder.setMessage("Are you sure, you want to save note?");
        mBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

                dialog.cancel();
                dialog.dismiss();
            }
        });
        mBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // The pend flag chosen by the button reaches saveNote unchanged.
                saveNote(isPend);
                dialog.dismiss();
                dialog.cancel();
            }
        });
        DialogUtil.show(mBuilder.create(), getActivity());
    }

    private void showCancelConfirmationAlert()
    {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle("Confirmation");
        mBuilder.setMessage("Are you sure, you want to cancel?");
        mBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        mBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Yes drops the unsaved sections and returns to the progress note list.
                Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_PROGRESS_NOTE_LIST);
                dialog.dismiss();
                dialog.cancel();
            }
        });
        DialogUtil.show(mBuilder.create(), getActivity());
    }

    /**
     * Orders sections by ascending sortOrder; each sortOrder must be non-null, since compareTo is
     * called on the Integer values.
     */
    public class CustomComparator implements Comparator<NoteSection>
    {
        @Override
        public int compare(NoteSection o1, NoteSection o2)
        {
            return o1.sortOrder.compareTo(o2.sortOrder);
        }
    }

    private void toggleDragLayout()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Flips reorder mode: the note info and bottom bars hide while dragging and the drag
        // Cancel/Done bar shows, and the list is re-anchored above whichever bar is visible.
        if (isDragging)
        {
            isDragging = false;
            mAQuery.id(R.id.noteInfoLayout).visible();
            mAQuery.id(R.id.bottomLayout).visible();
            mAQuery.id(R.id.drag_button_layout).gone();
            notesListView.setDragEnabled(isDragging);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ABOVE, R.id.noteInfoLayout);
        }
        else
        {
            isDragging = true;
            mAQuery.id(R.id.noteInfoLayout).gone();
            mAQuery.id(R.id.bottomLayout).gone();
            mAQuery.id(R.id.drag_button_layout).visible();
            notesListView.setDragEnabled(isDragging);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ABOVE, R.id.drag_button_layout);
        }
        notesListView.setLayoutParams(params);
        // A new adapter is built so the rows reflect the new isDragging value.
        setNoteListAdapter();
    }

    /**
     * Returns false when some section with sortOrder 0 is followed by any other section, and true
     * otherwise, with sortOrder -1 skipped. [0,1,2] gives false and is sorted by sortOrder;
     * [-1,-1,-1] or [3,5,0] gives true and is renumbered 0, 1, 2 by position; an empty list gives
     * true.
     */
    private boolean isInOrderedForm()
    {
        int previousNumber = 0;
        for (NoteSection form : noteHeadingList)
        {
            int currentNumber = form.sortOrder;
            // The check runs before the current section is counted, so it fires on the section
            // after the first zero.
            if (previousNumber == 1)
            {
                return false;
            }

            if (currentNumber != -1)
            {
                if (currentNumber == 0)
                {
                    previousNumber++;

                }
            }
        }
        return true;
    }

    /**
     * Sets each section's sortOrder to its current position, starting at 0, and returns a new list
     * holding the same objects in the same order.
     */
    private ArrayList<NoteSection> reorderDefault()
    {
        int count = 0;
        ArrayList<NoteSection> dummyList = new ArrayList<NoteSection>();
        for (NoteSection list : noteHeadingList)
        {
            list.sortOrder = count;
            dummyList.add(list);
            count++;
        }
        return dummyList;
    }

    private void getNoteSectionTitles()
    {
        // The reply arrives in noteSectionTitleCallback, which opens the add dialog on success.
        mPatientService.getNoteSectionTitle(new CallBack(this, "noteSectionTitleCallback"), true);
    }

    public void noteSectionTitleCallback(Object caller, Object o)
    {
        NoteSectionTitleModel.getInstance().setList((NoteSectionTitleModel) o);
        String response = NoteSectionTitleModel.getInstance().response.code;

        if (response.equalsIgnoreCase("0"))
        {
            addSectionDialog();
        }
        else
        {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while loading note section titles. Try again.");
        }
    }

    /**
     * Offers every cached section title whose section_title_id, compared without case, is not
     * already in noteHeadingList, and appends the chosen ones. With headings T1, T3 and titles T1,
     * T2, T3, T4, T1 and T3 match, the match count reaches the heading count, and T4 is offered
     * without searching, so T2 and T4 are listed. When nothing is left to offer, no dialog opens.
     */
    private void addSectionDialog()
    {
        List<String> sectionList = new ArrayList<String>();
        int size = NoteSectionTitleModel.getInstance().response.titleArrayList.size();
        if (!NoteSectionTitleModel.getInstance().response.titleArrayList.isEmpty())
        {
            boolean isSectionPresent = false;
            int sectionSize = 0;
            int matchedCount = 0;
            for (NoteSection sections : NoteSectionTitleModel.getInstance().response.titleArrayList)
            {
                isSectionPresent = false;
                sectionSize = noteHeadingList.size();

                // Once every existing heading has been matched, the remaining titles are not searched
                if(matchedCount < sectionSize) {

                    for (NoteSection heading : noteHeadingList)
                    {
                        if (sections.section_title_id.equalsIgnoreCase(heading.section_title_id))
                        {
                            isSectionPresent = true;
                            matchedCount++;
                            break;
                        }
                    }

                }
                if(!isSectionPresent) {
                    sectionList.add(sections.section_title);
                }
            }
        }

        if(sectionList.isEmpty()){
            return;
        }

        final MultiSelectionSpinner multiSelectUserSpinner = new MultiSelectionSpinner(getActivity());
        multiSelectUserSpinner.setTitle("Note Section");
        multiSelectUserSpinner.setItems(sectionList);
        // performClick opens the selection dialog straight away; the done listener below handles
        // the result.
        multiSelectUserSpinner.performClick();

        multiSelectUserSpinner.setPerformDoneClick(new MultiSelectionSpinner.PerformDoneClick()
        {
            @Override public void onDoneClick(boolean isAdapterEmpty)
            {
                List<String> selectedItemList = multiSelectUserSpinner.getSelectedStrings();
                if (selectedItemList != null && !selectedItemList.isEmpty())
                {
                    ArrayList<NoteSection> selectedList = getSelectedSections(selectedItemList);
                    if (!selectedList.isEmpty())
                    {
                        // Chosen sections go after the existing ones with consecutive sortOrder
                        // and an empty note: with three headings, two picks land at positions 3
                        // and 4 with sortOrder 3 and 4.
                        int count = noteHeadingList.size();
                        for (NoteSection d : selectedList)
                        {
                            d.note = "";
                            d.sortOrder = count;
                            noteHeadingList.add(count, d);
                            count++;
                        }
                        // setNoteListAdapter may then renumber or sort, depending on
                        // isInOrderedForm.
                        setNoteListAdapter();
                    }
                }
            }
        });
    }

    /**
     * Collects the cached title sections whose title matches a selected string without case, in
     * title-list order rather than selection order; a title listed twice in the cache yields two
     * sections.
     */
    private ArrayList<NoteSection> getSelectedSections(List<String> selectionList)
    {
        int size = NoteSectionTitleModel.getInstance().response.titleArrayList.size();
        ArrayList<NoteSection> selectedList = new ArrayList<>();
        for (int i = 0; i < size; i++)
        {
            for (int j = 0; j < selectionList.size(); j++)
            {
                if (selectionList.get(j).equalsIgnoreCase(NoteSectionTitleModel.getInstance().response.titleArrayList.get(i).section_title))
                {
                    // The cached object itself is added, not a copy, so the sortOrder set here and
                    // the note cleared in addSectionDialog also change that entry in the shared
                    // title list.
                    NoteSection dummy = NoteSectionTitleModel.getInstance().response.titleArrayList.get(i);
                    dummy.sortOrder = 0;
                    selectedList.add(dummy);
                }
            }
        }
        return selectedList;
    }

    private void showSectionDeleteConfirmationDialog(final int position)
    {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle("Delete Note Section");
        mBuilder.setMessage("Are you sure, you want to delete?");
        mBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

                dialog.cancel();
                dialog.dismiss();
            }
        });
        mBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Removes by row position; the remaining sections keep their sortOrder until
                // setNoteListAdapter renumbers or sorts them.
                noteHeadingList.remove(position);
                setNoteListAdapter();
                dialog.cancel();
                dialog.dismiss();
            }
        });

        DialogUtil.show(mBuilder.create(), getActivity());
    }
}
