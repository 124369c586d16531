/*
 * Shows the note templates fetched from PatientService in a searchable list and opens
 * CreateNoteFragment with the sections of the tapped template; the empty-template button opens
 * EmptyTemplateFragment instead. onViewCreated wires the views and starts the request, and
 * noteTemplatesCallback stores the reply in the NoteTemplateModel singleton. The search watcher
 * and setTemplateListAdapter rebuild the list from that singleton. noteTemplateArrayList holds
 * whichever list is currently shown, full or filtered.
 */
package fragments.Notes;

import activities.BaseActivity;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import models.NoteSection;
import models.NoteTemplateModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class ChooseNoteTemplateFragment extends BaseFragment implements View.OnClickListener {

    private PatientService mPatientService;
    private TextView listEmptyTextView;

    private EditText templateSearchEditText;
    private ListView noteTemplateListView;
    private NoteTemplateListAdapter noteListAdapter;
    private ArrayList<NoteTemplateModel.NoteTemplate> noteTemplateArrayList;

    public static ChooseNoteTemplateFragment newInstance() {
        return new ChooseNoteTemplateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPatientService = new PatientService(getActivity());
        // The selected patient is read once here and onStart later uses its pid, so a patient must
        // already be selected in AppData before this fragment is created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_choose_note_template, container, false);
        mAQuery = new AQuery(getActivity(), view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noteTemplateListView = mAQuery.id(R.id.noteTemplateListView).getListView();
        listEmptyTextView = mAQuery.id(R.id.noteListViewEmptyText).getTextView();

        templateSearchEditText = mAQuery.id(R.id.noteTemplateListSearchEditText).getEditText();
        templateSearchEditText.addTextChangedListener(templateSearchTextWatcher);

        ((AQuery) mAQuery.id(R.id.noteEmptyTemplateButton)).clicked(this);

        // The text stays blank while loading so the empty view does not say "No template found."
        // before the request returns.
        listEmptyTextView.setText("");
        getTemplateListData();
    }

    @Override
    public void onStart() {
        super.onStart();

        setActionBarTitle("Add Notes", mSelectedPatient, false);
        setHeaderImage(false, mSelectedPatient.pid);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.noteEmptyTemplateButton:
                BaseActivity.replaceFragmentByTag(getActivity(), EmptyTemplateFragment.newInstance());
                break;
        }
    }

    InputTextWatcher templateSearchTextWatcher = new InputTextWatcher() {
        // Carries the length seen in onTextChanged over to afterTextChanged, which runs after it
        // for the same edit.
        int keywordLength;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            keywordLength = s.length();
            // Filtering starts at two characters; one character leaves noteTemplateArrayList as it
            // was. Typing "a" into a cleared box keeps the full list, while deleting from "ab"
            // back to "a" keeps the "ab" results.
            if (keywordLength > 1) {
                noteTemplateArrayList = performSearch(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty box restores the full list from the singleton; any other length redraws
            // whatever list onTextChanged left.
            if (keywordLength > 0) {
                setTemplateListAdapter();
            } else {
                noteTemplateArrayList = NoteTemplateModel.getInstance().response.noteTemplatesArray;
                setTemplateListAdapter();
            }
        }
    };

    /**
     * Matches any substring of the template title, case-insensitively, in the singleton's order.
     * For "Pro", a title "Progress note" matches because both sides are lowercased before
     * contains.
     */
    private ArrayList<NoteTemplateModel.NoteTemplate> performSearch(String keyword) {
        ArrayList<NoteTemplateModel.NoteTemplate> searchResultsArray = new ArrayList<>();
        int keywordLength = keyword.length();
        for (NoteTemplateModel.NoteTemplate temp : NoteTemplateModel.getInstance().response.noteTemplatesArray) {
            if (temp.template.title.toLowerCase().contains(keyword.toLowerCase())) {
                searchResultsArray.add(temp);
            }
        }
        return searchResultsArray;
    }

    private void getTemplateListData() {
        // The reply is routed to noteTemplatesCallback, which is named here as a string together
        // with this fragment.
        mPatientService.getNoteTemplatesList(new CallBack(this, "noteTemplatesCallback"), true);
    }

    public void noteTemplatesCallback(Object service, Object model) {
        // The reply is stored in the singleton before the code is checked, so it replaces earlier
        // data even when the request fails; a code of "0" counts as success.
        NoteTemplateModel.getInstance().setList((NoteTemplateModel) model);
        if (NoteTemplateModel.getInstance().response.code.equalsIgnoreCase("0")) {
            //set adapter here
            noteTemplateArrayList = NoteTemplateModel.getInstance().response.noteTemplatesArray;
            setTemplateListAdapter();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while loading notes template. Try again.");
        }
    }

    private void setTemplateListAdapter() {
        // A new adapter is set only for a list that passes ListUtil's check; otherwise the list
        // view keeps its current adapter. The empty view and its text are set on every call, so
        // the message appears whenever the shown adapter has no rows.
        if (ListUtil.isValidList(noteTemplateArrayList)) {
            noteListAdapter = new NoteTemplateListAdapter(noteTemplateArrayList);
            noteTemplateListView.setAdapter(noteListAdapter);
            noteTemplateListView.setOnItemClickListener(noteTemplateClickListener);
        }
        noteTemplateListView.setEmptyView(listEmptyTextView);
        listEmptyTextView.setText("No template found.");
    }

    /**
     * Keeps the list it was built with, so every new search result needs a new adapter, which
     * setTemplateListAdapter creates.
     */
    private class NoteTemplateListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        ArrayList<NoteTemplateModel.NoteTemplate> dataList;

        public NoteTemplateListAdapter(ArrayList<NoteTemplateModel.NoteTemplate> templateList) {
            dataList = templateList;
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public NoteTemplateModel.NoteTemplate getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int itemId) {
            return itemId;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            TemplateListRowHolder holder;

            // Row views are recycled; the holder stored in the view's tag saves the findViewById
            // lookups when a row is reused.
            if (view == null) {
                holder = new TemplateListRowHolder();
                view = mInflater.inflate(R.layout.note_template_list_item, viewGroup, false);
                holder.noteTitleTextView = (TextView) view.findViewById(R.id.noteTemplateListTitleText);
                holder.noteCreatedDate = (TextView) view.findViewById(R.id.noteTemplateListDate);
                view.setTag(holder);
            } else {
                holder = (TemplateListRowHolder) view.getTag();
            }

            NoteTemplateModel.NoteTemplate noteTemplateObj = getItem(position);
            if (noteTemplateObj.template != null) {

                holder.noteTitleTextView.setText(noteTemplateObj.template.title);

                // Converts the stored timestamp from its "yyyy-MM-dd HH:mm:ss" form into the
                // "MM/dd/yyyy HH:mm" form shown in the row.
                String formattedDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm", noteTemplateObj.template.created);
                holder.noteCreatedDate.setText(formattedDate);
            }

            return view;
        }
    }

    private class TemplateListRowHolder {
        TextView noteTitleTextView;
        TextView noteCreatedDate;
    }

    private ListView.OnItemClickListener noteTemplateClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // getItemAtPosition goes through the current adapter, so while a search is active the
            // tap resolves against the filtered list.
            NoteTemplateModel.NoteTemplate noteTemplateSignleObj = (NoteTemplateModel.NoteTemplate) adapterView.getItemAtPosition(i);
            ArrayList<NoteSection> templateSections = noteTemplateSignleObj.template.noteSectionList;
            ArrayList<NoteSection> noteTemplateList = addSortOrder(templateSections);

            // The section list passed on is null when the template has no sections, because
            // addSortOrder returns null for null or empty input.
            BaseActivity.replaceFragmentByTag(getActivity(), CreateNoteFragment.newInstance("", "", noteTemplateList, false));


        }
    };

    /**
     * Returns a new list that holds the same section objects, each changed in place: sortOrder is
     * set to 0 and a null note becomes "". These objects belong to the NoteTemplateModel
     * singleton, so the singleton sees the changes too.
     */
    private ArrayList<NoteSection> addSortOrder(ArrayList<NoteSection> selectedTitles) {
        ArrayList<NoteSection> sectionTitles = new ArrayList<>();
        if (selectedTitles != null && selectedTitles.size() != 0) {
            for (NoteSection sectionTitle : selectedTitles) {
                sectionTitle.sortOrder = 0;
                if (sectionTitle.note == null) {
                    sectionTitle.note = "";
                }
                sectionTitles.add(sectionTitle);
            }
        } else {
            return null;
        }
        return sectionTitles;
    }

}
