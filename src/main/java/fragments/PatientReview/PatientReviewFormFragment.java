/*
 * Lets the user edit the answers of one review-of-systems section, which is picked by its index in
 * the shared PatientReviewDataModel singleton, and sends it back through a static listener. Each
 * row of the list holds one answer (N/A, YES or NO) and has its own radio buttons. The header
 * radio group sets every row to the same answer at once, and a click on any row button clears the
 * header. Every click writes straight into the singleton, sets isDataChange and enables Save. Save
 * and Cancel go through a confirmation dialog before saveData or a back-stack pop runs.
 */
package fragments.PatientReview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.NewNote.ReviewOfSystemListener;

import models.GeneralModel;
import models.Patient;
import models.PatientReviewDataModel;

import org.evsarix.carecinch.R;

import services.PatientReviewService;

import util.utilities.DialogUtil;
import util.utilities.ToastUtil;

public class PatientReviewFormFragment extends BaseFragment implements View.OnClickListener {
    private static final String REVIEW_POSITION = "REVIEW_POSITION";
    private static final String REVIEW_ID = "REVIEW_ID";
    /**
     * Static, so one listener is shared by every instance of this fragment; saveData does nothing
     * while it is null, so it must be set before the user saves.
     */
    private static ReviewOfSystemListener mReviewOfSystemListener;
    /**
     * The section being edited, taken from the singleton in onCreate; the adapter and
     * checkAllValues read it, while the click handlers write through the singleton path to the
     * same entry.
     */
    private PatientReviewDataModel.Data reviewData;
    private PatientReviewService mPatientReviewService;
    private TextView review_form_title;
    private RadioButton form_title_na_radioButton;
    private RadioButton form_title_yes_radioButton;
    private RadioButton form_title_no_radioButton;
    private ListView review_formList;
    private RadioGroup review_form_radioGroup;
    /**
     * Empty when the review has no id yet; saveReviewCallback uses this to choose how many
     * back-stack entries to remove.
     */
    private String ros_id = "";
    /**
     * Becomes true on any header or row click; Cancel asks for confirmation only while it is true.
     */
    public boolean isDataChange = false;
    private int review_position = 0;

    public static void setmReviewOfSystemListener(ReviewOfSystemListener listener) {
        mReviewOfSystemListener = listener;
    }

    /**
     * Packs the patient, the review id and the section index into the arguments bundle, so that
     * onCreate can read them back after the fragment is recreated.
     */
    public static PatientReviewFormFragment newInstance(Patient patient, String review_id, int review_position) {
        PatientReviewFormFragment fragment = new PatientReviewFormFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(REVIEW_POSITION, review_position);
        bundle.putString(REVIEW_ID, review_id);
        bundle.putSerializable("patientPassingKey", patient);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The default of -1 applies only when the key is absent; the index must fall inside
            // the singleton's data list, or the get call below throws.
            review_position = getArguments().getInt(REVIEW_POSITION, -1);
            ros_id = getArguments().getString(REVIEW_ID, "");
            mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        }
        reviewData = PatientReviewDataModel.getInstance().response.data.get(review_position);
        mPatientReviewService = new PatientReviewService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_review_form, container, false);
        mAQuery = new AQuery(getActivity(), view);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).clicked(this);
        // Save stays disabled until one of the click handlers enables it, so an unchanged form
        // cannot be saved.
        mAQuery.id(R.id.btnSave).enabled(false);
        initRadioButton(view);
        setTitle();
        loadListView();
        return view;
    }

    private void initRadioButton(View rootView) {
        review_form_radioGroup = rootView.findViewById(R.id.review_form_title_radioGroup);
        form_title_na_radioButton = rootView.findViewById(R.id.review_form_title_NA_radiobutton);
        form_title_yes_radioButton = rootView.findViewById(R.id.review_form_title_YES_radiobutton);
        form_title_no_radioButton = rootView.findViewById(R.id.review_form_title_NO_radiobutton);
        // The header shows an answer only when every row already has that same answer. For mixed
        // rows all three checks fail and nothing in the header is checked.
        if (checkAllValues("N/A"))
            form_title_na_radioButton.setChecked(true);
        if (checkAllValues("YES"))
            form_title_yes_radioButton.setChecked(true);
        if (checkAllValues("NO"))
            form_title_no_radioButton.setChecked(true);
        // These handlers use review_formList, which is only set by loadListView, but they can only
        // run after onCreateView has finished.
        form_title_na_radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDataChange = true;
                setCheckedAllList("N/A");
                mAQuery.id(R.id.btnSave).enabled(true);
            }
        });
        form_title_yes_radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDataChange = true;
                setCheckedAllList("YES");
                mAQuery.id(R.id.btnSave).enabled(true);
            }
        });
        form_title_no_radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDataChange = true;
                setCheckedAllList("NO");
                mAQuery.id(R.id.btnSave).enabled(true);
            }
        });
    }

    /**
     * Writes the same answer into every row of this section in the singleton, then tells the
     * adapter to redraw the rows. An empty answer changes nothing.
     */
    private void setCheckedAllList(String checkedValue) {
        if (!checkedValue.equalsIgnoreCase("")) {
            int size = PatientReviewDataModel.getInstance().response.data.get(review_position).values.size();
            for (int i = 0; i < size; i++) {
                PatientReviewDataModel.getInstance().response.data.get(review_position).values.get(i).value = checkedValue;
            }
            ((ReviewDataListAdapter) review_formList.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Row handlers always pass true, so any change to a single row unchecks the header, because
     * the rows may no longer all agree.
     */
    private void unCheckTitleButton(boolean isUnCheckAll) {
        if (isUnCheckAll)
            review_form_radioGroup.clearCheck();
    }

    private void setTitle() {
        review_form_title = mAQuery.id(R.id.review_form_title).getTextView();
        review_form_title.setText(reviewData.title);
    }

    private void loadListView() {
        review_formList = mAQuery.id(R.id.review_form_listView).getListView();
        review_formList.setAdapter(new ReviewDataListAdapter());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSave) {
            saveButtonClickEvent();
        } else if (id == R.id.btnCancel) {
            onCancelClicked();
        }
    }

    /**
     * With no unsaved change the screen closes at once. Otherwise the dialog runs with
     * isCancelClicked true, and confirming it pops the back stack.
     */
    private void onCancelClicked() {
        if (isDataChange)
            showConfirmationDialog("Review of systems", "Are you sure to discard changes.", true);
        else
            getActivity().getSupportFragmentManager().popBackStack();
    }

    private void saveButtonClickEvent() {
        showConfirmationDialog("Review of systems", "Do you want to save changes?", false);
    }
    /**
     * Hands the section index to the listener and then leaves the screen. The edited values are
     * already in the singleton, so the listener can read them there.
     */
    private void saveData(){
        if (mReviewOfSystemListener != null) {
            mReviewOfSystemListener.postBackData(review_position);
            popupBack();
        }

    }

    /**
     * Success means a response code of "0". A new review (empty ros_id) removes two back-stack
     * entries, and an existing one removes one.
     */
    public void saveReviewCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            isDataChange = false;
            ToastUtil.getInstance().showToastMsg(getActivity(), "Review saved successfully.");
            if (ros_id.equalsIgnoreCase(""))
                clearBackStackByCount(2);
            else
                popupBack();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while saving review. Try again.");
        }
    }

    /**
     * Returns true only for a non-empty list where every value equals the given answer, ignoring
     * case. Example: [YES, yes] gives true for "YES"; [YES, NO] returns false at the second row;
     * an empty list returns false.
     */
    private boolean checkAllValues(String _title) {
        boolean isValue = false;
        for (PatientReviewDataModel.Values values : reviewData.values) {
            if (!values.value.equalsIgnoreCase(_title)) {
                return false;
            } else
                isValue = true;
        }
        return isValue;
    }

    private class ReviewDataListRowHolder {
        TextView review_data_title;
        RadioGroup review_radio_group;
        RadioButton na_RadioButton;
        RadioButton yes_RadioButton;
        RadioButton no_RadioButton;
    }

    /**
     * Reads the rows from reviewData, which is the same object as the singleton entry that the
     * click handlers change. Because of this, notifyDataSetChanged redraws the edited values.
     */
    private class ReviewDataListAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        ReviewDataListAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return reviewData.values.size();
        }

        @Override
        public PatientReviewDataModel.Values getItem(int position) {
            return reviewData.values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a new row is inflated only when there is no recycled view
         * to reuse. The listeners are set again on every bind, so that a recycled row captures the
         * current position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            View rowView = view;
            ReviewDataListRowHolder rowHolder;
            PatientReviewDataModel.Values list = getItem(position);
            if (rowView == null) {
                rowHolder = new ReviewDataListRowHolder();

                rowView = mInflater.inflate(R.layout.patient_review_form_list_item, null, false);
                rowHolder.review_data_title = rowView.findViewById(R.id.review_form_data_title);
                rowHolder.review_radio_group = rowView.findViewById(R.id.review_form_radioGroup);
                rowHolder.na_RadioButton = rowView.findViewById(R.id.review_form_NA_radiobutton);
                rowHolder.yes_RadioButton = rowView.findViewById(R.id.review_form_YES_radiobutton);
                rowHolder.no_RadioButton = rowView.findViewById(R.id.review_form_NO_radiobutton);
                rowView.setTag(rowHolder);
            } else {
                rowHolder = (ReviewDataListRowHolder) view.getTag();
            }
            RadioButton na_RadioButton = rowHolder.na_RadioButton;
            final RadioButton yes_RadioButton = rowHolder.yes_RadioButton;
            final RadioButton no_RadioButton = rowHolder.no_RadioButton;
            rowHolder.review_data_title.setText(list.title);
            // The stored value is matched ignoring case, so "yes" and "YES" both check the YES
            // button.
            if (list.value.equalsIgnoreCase("N/A")) {
                rowHolder.na_RadioButton.setChecked(true);
            } else if (list.value.equalsIgnoreCase("YES")) {
                rowHolder.yes_RadioButton.setChecked(true);
            } else if (list.value.equalsIgnoreCase("NO")) {
                rowHolder.no_RadioButton.setChecked(true);
            }
            rowHolder.na_RadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isDataChange = true;
                    // Writes the single answer into the singleton at this row's captured position,
                    // then clears the header, because the rows may now differ.
                    PatientReviewDataModel.getInstance().response.data.get(review_position).values.get(position).value = "N/A";
                    unCheckTitleButton(true);
                    mAQuery.id(R.id.btnSave).enabled(true);
                }
            });
            rowHolder.yes_RadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isDataChange = true;
                    PatientReviewDataModel.getInstance().response.data.get(review_position).values.get(position).value = "YES";
                    unCheckTitleButton(true);
                    mAQuery.id(R.id.btnSave).enabled(true);
                }
            });
            rowHolder.no_RadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isDataChange = true;
                    PatientReviewDataModel.getInstance().response.data.get(review_position).values.get(position).value = "NO";
                    unCheckTitleButton(true);
                    mAQuery.id(R.id.btnSave).enabled(true);
                }
            });
            return rowView;

        }

    }

    /**
     * The same dialog serves both flows. isCancelClicked true discards the changes and pops the
     * back stack; false calls saveData. It cannot be closed by tapping outside or pressing Back,
     * so the user must pick Yes or No.
     */
    private void showConfirmationDialog(String _title, String _message, final boolean isCancelClicked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(_title);
        builder.setMessage(_message);
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isCancelClicked) {
                    isDataChange = false;
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                else {
                    saveData();
                }
                dialog.cancel();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        DialogUtil.show(alertDialog, getActivity());

    }

}
