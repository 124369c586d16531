/*
 * Lists the selected patient's progress notes, with pull-to-refresh, paging, type filtering and
 * sharing. onCreateView shows any cached ProgressNote data at once, then requests the page held in
 * lastPage, filtered by the comma-joined type ids in mIds. getProgressNotesCallback replaces the
 * shared ProgressNote list, and loadMoreCallback appends to it; both rebuild
 * ProgressNoteListAdapter from that list. The filter dialog needs note types in NoteTypeModel,
 * loaded by loadNoteType, and isNoteTypeDataLoad marks when they are ready. A tap opens a pending
 * note for editing or previews a finished one; a long press offers sharing for finished notes
 * only.
 */
package fragments.Notes;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;

import fragments.BaseFragment;
import fragments.CareStream.AddCSMessageFragment;
import fragments.Inbox.NewInboxFragment;

import java.util.ArrayList;
import java.util.List;

import models.NoteSection;
import models.NoteSectionTitleModel;
import models.NoteTypeModel;
import models.ProgressNote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.ActivityFeedService;
import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.multiSelectionDialog.MultiSelectionSpinner;

/*
 * Displays list of current and previous notes
 */
public class NoteListFragment extends BaseFragment {

    private String[] mFilterOptions;

    /**
     * Static, so the chosen filter ids and the type label outlive this instance and are reapplied
     * when the fragment is recreated; an empty string means no filter.
     */
    private static String mIds = "";
    private static String mTypes = "";
    private PatientService patientService;
    private RefreshLayout mRefreshLayout;
    private ProgressNoteListAdapter mAdapter;
    private ListView noteListView;
    private List<String> mFilterSelections;
    private ActivityFeedService mActivityFeedService;
    /**
     * Set once note types are available, either already cached or returned with code "0"; until
     * then the filter dialog only shows a toast.
     */
    private boolean isNoteTypeDataLoad = false;
    /**
     * Page size and total count come from the response meta of the last full load;
     * loadMoreListener uses them to decide whether another page exists.
     */
    private int pageLimit = 0;
    private int totalRecords = 0;
    /**
     * One-based page number sent with every notes request; refresh resets it to 1 and load more
     * increments it before the request.
     */
    private int lastPage = 1;
    private Dialog noteShareDialog;
    private View listFooterView;
    /**
     * Guards against overlapping load-more requests: cleared when a request starts and set again
     * only by a non-empty load-more response.
     */
    private boolean isLoadMore = true;

    /*
	 * to get current fragment instance
	 */
    public static NoteListFragment newInstance() {
        NoteListFragment fragment = new NoteListFragment();
        return fragment;
    }

	/*
     * Create option menu for this fragment
	 */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.progress_note_menu, menu);
    }

	/*
     * Logic for option menu items
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // if take notes menu item fragment
            case R.id.action_add_note:
                BaseActivity.replaceFragmentByTag(getActivity(), ChooseNoteTemplateFragment.newInstance());
                return true;
            case R.id.action_filter_notes:
                showNotesFilterDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the patient from the app-wide AppData; every notes request below uses its pid and
        // last CCM encounter id.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        patientService = new PatientService(getActivity());
        mActivityFeedService = new ActivityFeedService(getActivity());
        mFilterSelections = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress_note_history, container, false);

        mAQuery = new AQuery(getActivity(), view);
        // Each newly built view starts again from the first page.
        lastPage = 1;

        listFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.load_more_footer, null, false);
        noteListView = Util.getRefreshLayoutListView(mAQuery, listFooterView, refreshListener, loadMoreListener);
        noteListView.setOnScrollListener(listScrollListener);

        mRefreshLayout = Util.getRefreshLayout();
        Util.setListViewEmptyViewText(mAQuery, "");

        //load notes types
        loadNoteType();

        //Validate Data exists if yes set Adapter else load Data
        boolean forceReload = true;
        // When the shared model already holds valid data, the list is filled immediately and the
        // reload below runs without a progress dialog, so the cached rows stay visible while fresh
        // data arrives.
        if (ProgressNote.getInstance().isValidData()) {
            setNoteListAdapter();
            forceReload = false;
        }

        // Restores the filter banner from the static mIds/mTypes, so a filter chosen earlier still
        // shows "Showing: ..." after the view is rebuilt.
        if (mIds.isEmpty() || mTypes.isEmpty()) {
            ((AQuery) mAQuery.id(R.id.topFilterLayout)).gone();
            ((AQuery) mAQuery.id(R.id.topFilterTextView)).text("");
        } else {
            ((AQuery) mAQuery.id(R.id.topFilterLayout)).visible();
            ((AQuery) mAQuery.id(R.id.topFilterTextView)).text("Showing: " + mTypes);
        }

        loadListWithOptions(mIds, forceReload);
        getNoteSectionTitles();

        ((AQuery) mAQuery.id(R.id.filterCrossImageView)).clicked(view1 -> {
            // Clearing the filter resets both the dialog's remembered selections and the static
            // ids and types, then reloads every note type with a progress dialog.
            mFilterSelections.clear();
            ((AQuery) mAQuery.id(R.id.topFilterLayout)).gone();
            ((AQuery) mAQuery.id(R.id.topFilterTextView)).text("");
            mTypes = "";
            mIds = "";

            loadListWithOptions("", true);
        });

        //set list item click listener
        noteListView.setOnItemClickListener((parent, view1, position, id) -> {
            // Works on a clone of the row's data. In-progress notes ("1") reopen in
            // CreateNoteFragment for editing; finished notes go to the preview with their sections
            // serialized to a JSON array string.
            ProgressNote.Data menuData = ((ProgressNote.Data) parent.getItemAtPosition(position)).clone();
            if (menuData.note.in_progress.equalsIgnoreCase("1")) {
                BaseActivity.replaceFragmentByTag(getActivity(), CreateNoteFragment.newInstance(menuData.note.type, menuData.note.id, null, false));
            } else {
                String data = getNoteJsonArrayString(menuData.noteSectionsList);
                BaseActivity.replaceFragmentByTag(getActivity(), WebViewNotePreviewFragment.newInstance(menuData.note.type, menuData.note.id, data));
            }
        });

        noteListView.setOnItemLongClickListener((parent, view1, position, id) -> {
            ProgressNote.Data menuData = (ProgressNote.Data) parent.getItemAtPosition(position);
            if (!menuData.note.in_progress.equalsIgnoreCase("1")) {
                Logger.log("note mTypes : " + menuData.note.type + " note id : " + menuData.note.id);
                showNoteShareDialog(menuData.note.type, menuData.note.id);
            }

            // Returning true consumes the long press even for pending notes, so a normal tap does
            // not also fire.
            return true;
        });

        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(view1 -> {
            BaseActivity.replaceFragmentByTag(getActivity(), ChooseNoteTemplateFragment.newInstance());
        });

        return view;
    }

    private void getNoteSectionTitles() {
        // Section titles are fetched without a progress dialog and stored in the shared
        // NoteSectionTitleModel for other screens.
        PatientService patientService = new PatientService(getActivity());
        patientService.getNoteSectionTitle(new CallBack(this, "noteSectionTitleCallback"), false);
    }

    public void noteSectionTitleCallback(Object caller, Object model) {
        NoteSectionTitleModel.getInstance().setList((NoteSectionTitleModel) model);
    }

    /**
     * Handles a load-more page. With code "0" and at least one item, it appends to the shared
     * list, rebuilds the adapter, hides the footer and allows further paging. Otherwise it steps
     * lastPage back so the same page number is requested next time.
     */
    public void loadMoreCallback(Object caller, Object model) {
        ProgressNote responseModel = (ProgressNote) model;
        if (responseModel.response.code.equalsIgnoreCase("0") && responseModel.response.data.size() > 0) {
            ProgressNote.getInstance().appendList(responseModel);
            setNoteListAdapter();
            mRefreshLayout.setLoading(false);
            listFooterView.setVisibility(View.GONE);
            isLoadMore = true;
            noteListView.setSelection(responseModel.response.data.size() - 1);
        } else {
            lastPage--;
        }
    }

    /**
     * Note types are requested only when the shared NoteTypeModel has no data; a non-empty cache
     * marks them ready at once.
     */
    private void loadNoteType() {
        if (NoteTypeModel.getInstance().response.data == null || NoteTypeModel.getInstance().response.data.isEmpty())
            mActivityFeedService.getNoteType(new CallBack(this, "noteTypeCallBack"), false);
        else
            isNoteTypeDataLoad = true;
    }

    public void noteTypeCallBack(Object caller, Object model) {
        NoteTypeModel.getInstance().setList((NoteTypeModel) model);
        if (NoteTypeModel.getInstance().response.code.equalsIgnoreCase("0")) {
            isNoteTypeDataLoad = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Notes", mSelectedPatient, false);
    }

    // handles the progress notes response
    public void getProgressNotesCallback(Object caller, Object response) {
        ProgressNote currentModelResponse = (ProgressNote) response;
        ProgressNote.getInstance().setList(currentModelResponse);
        String responseCode = "" + ProgressNote.getInstance().response.code;

        if (responseCode.equalsIgnoreCase("0")) {
            pageLimit = ProgressNote.getInstance().response.meta.limit;
            totalRecords = ProgressNote.getInstance().response.meta.total;
            setNoteListAdapter();
            mRefreshLayout.setRefreshing(false);

        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while filtering notes, Please try again.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Returns the text of the first section whose note is non-null and non-empty, or "" when no
     * section has text.
     */
    private String getNoteTextFromList(ArrayList<NoteSection> noteList) {
        String note = "";
        for (NoteSection item : noteList) {
            if (item.note != null && !item.note.isEmpty()) {
                note = item.note;
                break;
            }
        }
        return note;
    }

    private void showNotesFilterDialog() {
        if (!isNoteTypeDataLoad) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Note types data is loading. Please wait.");
            return;
        }
        // Builds display labels from the note types in server order, so a selected index maps both
        // to a label in mFilterOptions and to the type id at the same position.
        int count = NoteTypeModel.getInstance().response.data.size();
        mFilterOptions = new String[count];
        for (int i = 0; i < count; i++) {
            mFilterOptions[i] = Util.getFirstLetterCapital(NoteTypeModel.getInstance().response.data.get(i).name);
        }

        MultiSelectionSpinner mSpinner = new MultiSelectionSpinner(getActivity());
        mSpinner.setTitle("Choose Type");
        mSpinner.setItems(mFilterOptions);
        mSpinner.performClick();
        // Re-checks the previously chosen labels, so the dialog reopens with the current filter
        // ticked.
        mSpinner.setSelection(mFilterSelections);

        mSpinner.setPerformDoneClick(checkSelection -> {
            List<Integer> indexesList = mSpinner.getSelectedIndicies();
            // Unchecking everything is treated like removing the filter: all notes are reloaded
            // and the banner is hidden.
            if (indexesList.isEmpty()) {
                //this region handles when user try to uncheck all selected filter selection which cause to load all notes again
                loadListWithOptions("", true);
                mFilterSelections.clear();

                //can be improve by taking out gone and text calls by moving it inside of loadlistWithoption callback
                ((AQuery) mAQuery.id(R.id.topFilterLayout)).gone();
                ((AQuery) mAQuery.id(R.id.topFilterTextView)).text("");
                mTypes = "";
                mIds = "";
            } else {
                // start from the current selection only
                mFilterSelections.clear();
                mTypes = "";
                mIds = "";
                // Rebuilds ids and labels from scratch with a trailing comma each; for example,
                // type ids 4 and 7 give "4,7," and then "4,7" after the trim below.
                for (int item : indexesList) {
                    mFilterSelections.add(mFilterOptions[item]);
                    mTypes += mFilterOptions[item].toLowerCase() + ",";
                    mIds += NoteTypeModel.getInstance().response.data.get(item).id + ",";
                }

                // to remove last comma sign
                if (!mIds.isEmpty()) {
                    mIds = mIds.substring(0, mIds.length() - 1);
                    mTypes = mTypes.substring(0, mTypes.length() - 1);

                    loadListWithOptions(mIds, true);

                    ((AQuery) mAQuery.id(R.id.topFilterLayout)).visible();
                    ((AQuery) mAQuery.id(R.id.topFilterTextView)).text("Showing: " + mTypes);
                }
            }

        });

    }

    /**
     * Requests notes for the current lastPage with the given id filter; the boolean only decides
     * whether a progress dialog is shown, and the result always goes to getProgressNotesCallback.
     */
    private void loadListWithOptions(String ids, boolean isProgressShown) {
        patientService.getPatientProgressNotes(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), ids, lastPage,
                new CallBack(this, "getProgressNotesCallback"), isProgressShown);

    }

    /**
     * Creates a new adapter over the shared list on each call instead of notifying the old one;
     * with no data it leaves the current adapter in place and sets the empty-view text.
     */
    private void setNoteListAdapter() {
        if (ProgressNote.getInstance().response.data != null && ProgressNote.getInstance().response.data.size() > 0) {
            mAdapter = new ProgressNoteListAdapter(getActivity(), ProgressNote.getInstance().response.data);
            noteListView.setAdapter(mAdapter);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No note found. \nTap plus(+) icon to add new note.");
        }

    }

    /**
     * Binds ProgressNote.Data rows to list items, reusing each recycled row's views through a
     * NoteListRowHolder stored in its tag.
     */
    public class ProgressNoteListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<ProgressNote.Data> arrayListProviders;

        /*************
         * CustomAdapter Constructor
         *****************/
        public ProgressNoteListAdapter(Context context, ArrayList<ProgressNote.Data> arrayListProviders) {
            this.context = context;
            this.arrayListProviders = arrayListProviders;
            inflater = LayoutInflater.from(getActivity());
        }

        public int getCount() {
            return arrayListProviders != null ? arrayListProviders.size() : 0;
        }

        public ProgressNote.Data getItem(int position) {
            return arrayListProviders != null ? arrayListProviders.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        /****** Depends upon data size called for each row , Create each ListView row *****/
        public View getView(final int index, View convertView, ViewGroup parent) {
            View view = convertView;
            NoteListRowHolder holder;
            if (null == convertView) {
                holder = new NoteListRowHolder();
                view = inflater.inflate(R.layout.progress_note_list_item, null);

                holder.noteTypeTextView = (TextView) view.findViewById(R.id.txtProgressNoteType);
                holder.noteTextView = (TextView) view.findViewById(R.id.txtProgressNote);
                holder.noteUpdateByTextView = (TextView) view.findViewById(R.id.txtUpdatedBy);
                holder.noteStatusTextView = (TextView) view.findViewById(R.id.textNoteStatus);

                view.setTag(holder);
            } else {
                holder = (NoteListRowHolder) convertView.getTag();
            }

            ProgressNote.Data data = arrayListProviders.get(index);

            if (data.note.in_progress.equalsIgnoreCase("1"))
                holder.noteStatusTextView.setText("Pending");
            else
                holder.noteStatusTextView.setText("");

            holder.noteTypeTextView.setText(Util.getFirstLetterCapital(data.note.type));

            String noteText = "N/A";
            if (data.noteSectionsList != null && !data.noteSectionsList.isEmpty()) {
                noteText = getNoteTextFromList(data.noteSectionsList);
            }

            //to get the reason for empty note
            if (noteText.isEmpty()) {
                Logger.log("Empty note id " + data.note.id);
            }

            holder.noteTextView.setText(noteText);

            String updatedByDateTime = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm", data.note.created);
            String updatedBy = data.note.provider_name + " - " + updatedByDateTime;
            holder.noteUpdateByTextView.setText(updatedBy);

            return view;
        }

        private class NoteListRowHolder {
            TextView noteTypeTextView;
            TextView noteTextView;
            TextView noteUpdateByTextView;
            TextView noteStatusTextView;
        }

    }

    /**
     * Serializes each section's note, title id and title into one JSON object in list order; a put
     * that throws is logged and the object is still added, possibly missing fields.
     */
    private String getNoteJsonArrayString(ArrayList<NoteSection> noteHeadingList) {
        JSONArray jsonArray = new JSONArray();

        for (NoteSection model : noteHeadingList) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("note", model.note);
                jsonObject.put("section_title_id", model.section_title_id);
                jsonObject.put("section_title", model.section_title);
            } catch (JSONException e) {
                Logger.logException(e);
            }
            jsonArray.put(jsonObject);
        }

        return jsonArray.toString();
    }

    /**
     * Offers two share targets for a finished note: a direct inbox message or a care team message
     * for the selected patient. Either choice opens its fragment with the note type and id, then
     * closes the dialog.
     */
    private void showNoteShareDialog(final String noteType, final String noteID) {
        AlertDialog.Builder noteShareDialogBuilder = new AlertDialog.Builder(getActivity());

        View noteShareDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.note_share_dialog_layout, null, false);

        TextView directTV = noteShareDialogView.findViewById(R.id.note_share_direct);
        TextView careTeamTV = noteShareDialogView.findViewById(R.id.note_share_careTeam);
        Button cancelBtn = noteShareDialogView.findViewById(R.id.note_share_cancel);

        directTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.replaceFragmentByTag(getActivity(), NewInboxFragment.newInstance(noteType, noteID));
                cancelShareDialog();
            }
        });

        careTeamTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.replaceFragmentByTag(getActivity(), AddCSMessageFragment.newInstance(mSelectedPatient, false, noteType, noteID, null, ""));
                cancelShareDialog();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelShareDialog();
            }
        });

        noteShareDialogBuilder.setView(noteShareDialogView);
        // Kept in a field so cancelShareDialog can close it from any of the three buttons.
        noteShareDialog = noteShareDialogBuilder.create();
        DialogUtil.show(noteShareDialog, getActivity());
    }

    private void cancelShareDialog() {
        // Closes only a dialog that exists and is still showing, so a repeated tap does nothing.
        if (noteShareDialog != null && noteShareDialog.isShowing()) {
            noteShareDialog.cancel();
            noteShareDialog.dismiss();
        }
    }

    private RefreshLayout.OnLoadListener loadMoreListener = new RefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            // Stops the loading indicator right away when a previous page request is still
            // pending.
            if (!isLoadMore) {
                mRefreshLayout.setLoading(false);
                return;
            }

            // Stops paging once the pages already requested cover the total. For example, with
            // limit 20 and total 45, page 2 gives 40, which is not above 45, so page 3 is fetched;
            // page 3 gives 60 and paging stops. A total of 0 means no meta has been read yet, so
            // the check is skipped.
            if (totalRecords != 0 && (lastPage * pageLimit) > totalRecords) {
                mRefreshLayout.setLoading(false);
                return;
            }

            isLoadMore = false;
            mRefreshLayout.setLoading(true);
            listFooterView.setVisibility(View.VISIBLE);

            // Pre-increments lastPage so the request asks for the next page; loadMoreCallback
            // steps it back if that page comes back empty or fails.
            patientService.getPatientProgressNotes(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), mIds, ++lastPage,
                    new CallBack(NoteListFragment.this, "loadMoreCallback"), false);

        }
    };

    /**
     * Pull-to-refresh goes back to page 1 with the current filter and no progress dialog, because
     * the swipe spinner already shows.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
        lastPage = 1;
        loadListWithOptions(mIds, false);
    };


    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            // Swipe refresh is enabled only while the first visible row's top is at or below the
            // list's top edge, so scrolling up inside the list does not start a refresh; an empty
            // list counts as 0 and keeps it enabled.
            int topRowVerticalPosition = (noteListView == null || noteListView.getChildCount() == 0) ? 0 : noteListView.getChildAt(0).getTop();

            if (mRefreshLayout != null)
                mRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
        }
    };

}
