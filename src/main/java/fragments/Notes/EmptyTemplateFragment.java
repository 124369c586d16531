/*
 * Loads the note section titles from PatientService into the NoteSectionTitleModel singleton and
 * shows them as a checkbox list. When Next is pressed it opens CreateNoteFragment with the checked
 * sections. The adapter reads from and writes to the singleton's titleArrayList directly, so each
 * section's isChecked flag there is the only record of the selection. performNextClick collects
 * those flags, numbers the chosen sections and passes them on.
 */
package fragments.Notes;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.NoteSection;
import models.NoteSectionTitleModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.ToastUtil;

public class EmptyTemplateFragment extends BaseFragment implements View.OnClickListener {

    private PatientService mPatientService;

    public EmptyTemplateFragment() {

    }

    public static EmptyTemplateFragment newInstance() {
        return new EmptyTemplateFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPatientService = new PatientService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_empty_template, container, false);
        mAQuery = new AQuery(getActivity(), view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AQuery) mAQuery.id(R.id.emptyNoteNextButton)).clicked(this);
        ((AQuery) mAQuery.id(R.id.noteTitleListEmptyText)).text("");

        // The empty-list text stays blank until this request returns and setNoteSectionListAdapter
        // fills it in.
        getNoteSectionTitles();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.emptyNoteNextButton:
                performNextClick();
                break;
        }
    }

    private void getNoteSectionTitles() {
        mPatientService.getNoteSectionTitle(new CallBack(this, "noteSectionTitleCallback"), true);
    }

    public void noteSectionTitleCallback(Object service, Object model) {
        NoteSectionTitleModel.getInstance().setList((NoteSectionTitleModel) model);
        // The reply replaces the singleton before its code is checked; only code "0" builds the
        // list.
        if (NoteSectionTitleModel.getInstance().response.code.equalsIgnoreCase("0")) {
            setNoteSectionListAdapter();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while loading note section titles. Try again.");
        }
    }

    /**
     * Keeps no list of its own: the count, the items and the checked state come from the singleton
     * on each call, so replacing the singleton changes what the adapter shows.
     */
    private class NoteTitleListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        NoteTitleListAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return NoteSectionTitleModel.getInstance().response.titleArrayList.size();
        }

        @Override
        public NoteSection getItem(int i) {
            return NoteSectionTitleModel.getInstance().response.titleArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Returns the checked sections in list order, as the same objects held by the singleton
         * rather than copies.
         */
        public ArrayList<NoteSection> getCheckedItems() {
            ArrayList<NoteSection> sectionTitle = new ArrayList<>();
            for (NoteSection title : NoteSectionTitleModel.getInstance().response.titleArrayList) {
                if (title.isChecked) {
                    sectionTitle.add(title);
                }
            }
            return sectionTitle;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            NoteTitleListRowHolder holder;

            if (view == null) {
                holder = new NoteTitleListRowHolder();
                view = mInflater.inflate(R.layout.note_section_title_list_item, null, false);
                holder.titleCheckbox = (CheckBox) view.findViewById(R.id.noteSectionTileCheckbox);
                view.setTag(holder);
            } else {
                holder = (NoteTitleListRowHolder) view.getTag();
            }

            holder.titleCheckbox.setText(getItem(position).section_title);
            // The checked state is reapplied from the model on every bind, because a recycled
            // row's checkbox still shows the state of the section it held before.
            holder.titleCheckbox.setChecked(getItem(position).isChecked);

            // The anonymous listener needs a final reference to the holder; position is final for
            // the same reason.
            final NoteTitleListRowHolder finalHolder = holder;
            holder.titleCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By the time the click is handled the checkbox already shows its new state,
                    // which is copied into the section at this position.
                    if (finalHolder.titleCheckbox.isChecked()) {
                        NoteSectionTitleModel.getInstance().response.titleArrayList.get(position).isChecked = true;
                    } else {
                        NoteSectionTitleModel.getInstance().response.titleArrayList.get(position).isChecked = false;
                    }
                }
            });
            return view;
        }
    }

    private class NoteTitleListRowHolder {
        CheckBox titleCheckbox;
    }

    private void setNoteSectionListAdapter() {
        // With the empty view set, the "No note section title found." text shows only when the
        // list has no rows.
        mAQuery.id(R.id.noteTitleListView).getListView().setAdapter(new NoteTitleListAdapter());
        mAQuery.id(R.id.noteTitleListView).getListView().setEmptyView(mAQuery.id(R.id.noteTitleListEmptyText).getView());

        ((AQuery) mAQuery.id(R.id.noteTitleListEmptyText)).text("No note section title found.");
    }

    private void performNextClick() {

        // Relies on the adapter that setNoteSectionListAdapter installs, so Next assumes the
        // titles have loaded successfully.
        NoteTitleListAdapter clListAPater = (NoteTitleListAdapter) mAQuery.id(R.id.noteTitleListView).getListView().getAdapter();
        ArrayList<NoteSection> selectedTitles = clListAPater.getCheckedItems();
        if (selectedTitles.isEmpty()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Select any category to continue.");
            return;
        }

        // selectedTitles is non-empty at this point, so addSortOrder does not return null on this
        // path.
        ArrayList<NoteSection> noteTemplateList = addSortOrder(selectedTitles);
        BaseActivity.replaceFragmentByTag(getActivity(), CreateNoteFragment.newInstance("", "", noteTemplateList, false));
    }

    /**
     * Numbers the sections in the order given, starting at 0, and sets each note to "". Checking
     * the sections at positions 1 and 4 gives them sortOrder 0 and 1. The objects are changed in
     * place, so the singleton sees the new values, and null or empty input returns null.
     */
    private ArrayList<NoteSection> addSortOrder(ArrayList<NoteSection> selectedTitles) {
        ArrayList<NoteSection> sectionTitle = new ArrayList<>();
        if (selectedTitles != null && selectedTitles.size() != 0) {

            int counter = 0;
            for (NoteSection title : selectedTitles) {
                title.sortOrder = counter;
                title.note = "";
                sectionTitle.add(title);
                counter += 1;
            }
        } else {
            return null;
        }
        return sectionTitle;
    }
}
