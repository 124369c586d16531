package fragments.Notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.Patient;

import org.evsarix.carecinch.R;

import services.ActivityFeedService;
import services.CallBack;

import util.utilities.DialogUtil;

/**
 * Form for saving a new note phrase (a title and its text) that notes can include later. It uses
 * the note template form's layout.
 */
public class AddNotePhraseFragment extends BaseFragment implements View.OnClickListener {

    private ActivityFeedService mActivityFeedService;

    public static AddNotePhraseFragment newInstance(Patient patient) {
        AddNotePhraseFragment fragment = new AddNotePhraseFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        mActivityFeedService = new ActivityFeedService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_note_template, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery.id(R.id.note_template_cancel).clicked(this);
        mAQuery.id(R.id.note_template_save).clicked(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Add Note Phrase", mSelectedPatient, false);
    }

    @Override
    public void onClick(View view) {
        String title = mAQuery.id(R.id.note_template_title).getText().toString();
        String note = mAQuery.id(R.id.note_template_description).getText().toString();
        if (view.getId() == R.id.note_template_save) {
            if (title.trim().isEmpty()) {
                showToast("Enter title for phrase.");
            } else if (note.trim().isEmpty()) {
                showToast("Enter phrase.");
            } else {
                mActivityFeedService.addNotesCode(title, note, new CallBack(this, "notePhraseCallback"), true);
            }
        } else if (title.isEmpty() && note.isEmpty()) {
            popupBack();
        } else {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, "Do you want to discard changes?", answer -> {
                if (DialogUtil.isAccept(answer)) {
                    popupBack();
                }
            });
        }
    }

    /**
     * Invoked by name through CallBack; closes the form once the phrase is saved.
     */
    public void notePhraseCallback(Object service, Object model) {
        if (parseGenModel(model)) {
            popupBack();
        }
    }
}
