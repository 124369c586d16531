/*
 * Loads the progress note history for the patient's last CCM encounter and shows it in a list. The
 * patient and a parent id arrive as fragment arguments. Creating the view sends the request, and
 * the answer comes back to getProgressNoteHistory, which stores it in the shared ProgressNote
 * instance and rebuilds the list from there. Each row shows the note type, the provider name and
 * the formatted creation time.
 */
package fragments.Patients;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.Patient;
import models.ProgressNote;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.DateTimeUtil;
import util.utilities.Util;

public class PatientProgressNoteHistoryFragment extends BaseFragment {
    private static final String ARGS_PARENT_ID = "parent_id";
    private PatientService patientService;
    private ArrayList<ProgressNote.Data> dataList;
    private ListView noteHistoryListView;
    private String mParentId = "";

    /**
     * The keys used here must match the ones onCreate reads back, and the patient must be
     * Serializable to go into the Bundle.
     */
    public static PatientProgressNoteHistoryFragment newInstance(Patient patient, String parentId) {
        PatientProgressNoteHistoryFragment f = new PatientProgressNoteHistoryFragment();
        final Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        args.putString(ARGS_PARENT_ID, parentId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        mParentId = getArguments().getString(ARGS_PARENT_ID);
        patientService = new PatientService(getActivity());
        // Starts empty so the field is not null before the first answer arrives; loadNotesHistory
        // replaces it.
        dataList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_progress_note_history, container, false);
        mAQuery = new AQuery(getActivity(), view);

        noteHistoryListView = Util.getListViewWithEmptyView(mAQuery);
        // Blank empty-view text keeps the list quiet while the request is in flight; the real
        // message is set only after an empty answer.
        Util.setListViewEmptyViewText(mAQuery, "");

        // Runs on every view creation, so returning to this fragment fetches the history again.
        // The string given to CallBack is the name of the public method below.
        patientService.getProgressNoteHistory(mParentId, mSelectedPatient.getLastCcmEncounterId(), new CallBack(this, "getProgressNoteHistory"), true);
        return view;
    }

    public void getProgressNoteHistory(Object caller, Object model) {
        ProgressNote.getInstance().setList((ProgressNote) model);
        loadNotesHistory();
    }

    private void loadNotesHistory() {
        dataList = new ArrayList<>();

        // The list is read from the shared ProgressNote instance, not from the model argument, so
        // it shows whatever setList stored. The adapter holds this same list.
        dataList = ProgressNote.getInstance().response.data;
        ProgressNoteListAdapter progressNoteListAdapter = new ProgressNoteListAdapter(getActivity(), ProgressNote.getInstance().response.data);
        noteHistoryListView.setAdapter(progressNoteListAdapter);

        // A null list leaves the empty text blank; only a non-null, empty list shows the
        // no-history message.
        if (dataList != null && dataList.isEmpty())
            Util.setListViewEmptyViewText(mAQuery, "No note history found.");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class ProgressNoteListAdapter extends BaseAdapter {
        private ArrayList<ProgressNote.Data> arrayListProviders;
        private LayoutInflater mLayoutInflater;
        private Context context;

        public ProgressNoteListAdapter(Context context, ArrayList<ProgressNote.Data> arrayListProviders) {
            this.context = context;
            this.arrayListProviders = arrayListProviders;
            mLayoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public ProgressNote.Data getItem(int position) {
            // A null list counts as empty: getCount returns 0 and getItem returns null.
            return arrayListProviders != null ? arrayListProviders.get(position) : null;
        }

        @Override
        public int getCount() {
            return arrayListProviders != null ? arrayListProviders.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Rows are reused, so every field below must be set on each call, not only when the
            // row is inflated.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.progress_note_list_item, null);
            }

            TextView noteTV = convertView.findViewById(R.id.txtProgressNote);
            TextView noteLastUpdatedTv = convertView.findViewById(R.id.txtUpdatedBy);
            TextView noteTypeTV = convertView.findViewById(R.id.txtProgressNoteType);
            final ProgressNote.Data patientData = getItem(position);

            if (patientData != null) {
                String updatedDate = "";
                // The date falls back to an empty string when the note or its creation time is
                // missing, so the text ends in "on " with nothing after it.
                if (patientData.note != null && patientData.note.created != null)
                    updatedDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MMM d, hh:mm A", patientData.note.created);

                String updatedBy = "by " + patientData.note.provider_name + " on " + updatedDate;
                noteTypeTV.setText(Util.getFirstLetterCapital(patientData.note.type));
                // The note body text is cleared on every bind so a reused row never keeps earlier
                // text.
                noteTV.setText("");
                noteLastUpdatedTv.setText(updatedBy);
            }
            return convertView;
        }
    }

    private class ProgressNoteViewHolder {
        public TextView noteTV;
        public TextView noteLastUpdatedTv;
        public TextView noteTypeTV;
    }
}
