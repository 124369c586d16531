/*
 * Shows the sections of one patient review as a list and lets the user set every answer in some or
 * all sections to N/A, YES or NO with one save. Once the view exists, reviewAPICall fetches the
 * review, and apiCallBack stores the reply in the shared PatientReviewDataModel instance, points
 * mDataList at its data and attaches a fresh adapter. Long-pressing rows toggles their isSelected
 * flag, which both highlights them and narrows which sections a bulk save changes. A tap opens the
 * form fragment at that row. A radio button goes through a confirmation dialog to
 * saveReviewSystemData, whose result saveReviewCallback reports as a toast.
 */
package fragments.PatientReview;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;
import models.Patient;
import models.PatientReviewDataModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientReviewService;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class ReviewDataListFragment extends BaseFragment {

    /**
     * Argument key for the review id; the patient travels under the separate literal key
     * "patientPassingKey".
     */
    private static final String REVIEW_ID = "REVIEW_ID";
    private PatientReviewService mPatientReviewService;
    /**
     * Holds the review sections, each with its value entries. The adapter reads this list
     * directly, so selection flags and value edits live on these objects.
     */
    private ArrayList<PatientReviewDataModel.Data> mDataList;

    private ListView review_data_ListView;
    private ReviewDataListAdapter mAdapter;

    private String reviewId;
    private RadioGroup radGroupReview;
    private RadioButton radBtnNA, radBtnYes, radBtnNo;
    private TextView tvSelectNone;


    /**
     * Both values are read back in onCreate, and reviewAPICall later reads the patient's pid, so
     * the patient is needed for the fetch.
     */
    public static ReviewDataListFragment newInstance(Patient mSelectedPatient, String id) {
        ReviewDataListFragment fragment = new ReviewDataListFragment();
        Bundle args = new Bundle();
        args.putString(REVIEW_ID, id);
        args.putSerializable("patientPassingKey", mSelectedPatient);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            reviewId = getArguments().getString(REVIEW_ID);
            mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        }
        mPatientReviewService = new PatientReviewService(getActivity());
        // Starting empty lets selectNone and getCount run before any data has arrived.
        mDataList = new ArrayList<PatientReviewDataModel.Data>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_review_datalist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mAQuery.id(R.id.review_form_title).visibility(View.GONE);
        // This adapter is not attached to the list; setROSAdapter attaches a new one once data has
        // loaded.
        mAdapter = new ReviewDataListAdapter();
        tvSelectNone = mAQuery.id(R.id.tvSelectNone).getTextView();

        initRadioButton(view);

        review_data_ListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");

        // Clears every section's selection and redraws, so the next bulk save again applies to all
        // sections.
        tvSelectNone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                selectNone(false);
                mAdapter.notifyDataSetChanged();
                tvSelectNone.setVisibility(View.GONE);
            }
        });
        // true asks the service to show a progress dialog during the first load.
        reviewAPICall(true);
    }

    //Radio button custom click event
    private void initRadioButton(View view) {
        // Each button passes its answer text with isCancelClicked false, so confirming the dialog
        // saves instead of navigating back.
        radGroupReview = (RadioGroup) view
                .findViewById(R.id.reviewHeaderGroup);
        radBtnNA = (RadioButton) view.findViewById(R.id.radNA);
        radBtnYes = (RadioButton) view.findViewById(R.id.radYes);
        radBtnNo = (RadioButton) view.findViewById(R.id.radNo);

        radBtnNA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showConfirmationDialog(false, "N/A");
            }
        });
        radBtnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showConfirmationDialog(false, "YES");
            }
        });
        radBtnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showConfirmationDialog(false, "NO");
            }
        });
    }

    /**
     * Collects the value entries of every selected section and overwrites each entry's value in
     * place, so the shown list changes too. If that yields nothing, it takes every entry of every
     * section. Example: three sections, only the second selected with two entries, "YES" chosen:
     * two entries come back, both "YES". With none selected, all entries of all three come back.
     */
    private ArrayList<PatientReviewDataModel.Values> getSelectedValue(String selectedValue) {
        ArrayList<PatientReviewDataModel.Values> values = new ArrayList<PatientReviewDataModel.Values>();
        if (!mDataList.isEmpty()) {
            int size = mDataList.size();
            for (int index = 0; index < size; index++) {
                PatientReviewDataModel.Data reviewData = mDataList.get(index);
                if (reviewData.isSelected) {
                    int arraySize = reviewData.values.size();
                    for (int arrInex = 0; arrInex < arraySize; arrInex++) {
                        PatientReviewDataModel.Values valueModel = reviewData.values.get(arrInex);
                        valueModel.value = selectedValue;
                        values.add(valueModel);
                    }
                }
            }
            // Also reached when the selected sections hold no entries, not only when nothing is
            // selected.
            if (values.size() == 0) {
                int size2 = mDataList.size();
                for (int index = 0; index < size2; index++) {
                    PatientReviewDataModel.Data reviewData = mDataList.get(index);
                    int arraySize = reviewData.values.size();
                    for (int arrInex = 0; arrInex < arraySize; arrInex++) {
                        PatientReviewDataModel.Values valueModel = reviewData.values.get(arrInex);
                        valueModel.value = selectedValue;
                        values.add(valueModel);
                    }
                }
            }
        }
        Logger.log("Selected Array Size == " + values.size());
        return values;
    }

    /**
     * Builds new entries carrying only name and title from the given ones plus the chosen value,
     * leaving the input entries untouched.
     */
    private ArrayList<PatientReviewDataModel.Values> setAllOptions(ArrayList<PatientReviewDataModel.Values> moduleValues, String selectedValue) {
        ArrayList<PatientReviewDataModel.Values> values = new ArrayList<PatientReviewDataModel.Values>();
        int arraySize = moduleValues.size();
        for (int arrInex = 0; arrInex < arraySize; arrInex++) {
            PatientReviewDataModel.Values valueModel = new PatientReviewDataModel.Values();
            valueModel.name = moduleValues.get(arrInex).name;
            valueModel.title = moduleValues.get(arrInex).title;
            valueModel.value = selectedValue;
            values.add(valueModel);
        }
        return values;
    }

    private void reviewAPICall(boolean isProgressDialogRequired) {
        // The service reports back through the method named by the string "apiCallBack" on this
        // fragment.
        mPatientReviewService.getPatientReviewData(mSelectedPatient.pid, reviewId, "",
                new CallBack(this, "apiCallBack"), isProgressDialogRequired);
    }

    /**
     * The model is stored in the shared instance before checking; the code is prefixed with "" so
     * any type becomes text, and only "0" counts as success.
     */
    public void apiCallBack(Object caller, Object model) {
        PatientReviewDataModel.getInstance().setList((PatientReviewDataModel) model);
        if (("" + PatientReviewDataModel.getInstance().response.code).equalsIgnoreCase("0")) {
            // mDataList now refers to the shared model's list, so later edits here also change
            // that shared data.
            mDataList = PatientReviewDataModel.getInstance().response.data;
            setROSAdapter();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while loading review data. Please try again.");
        }
    }

    /**
     * A new adapter per load keeps the list view bound to the current mDataList.
     */
    private void setROSAdapter() {
        mAdapter = new ReviewDataListAdapter();
        review_data_ListView.setAdapter(mAdapter);
    }

    /**
     * Sets the same flag on every section; on an empty list nothing happens.
     */
    private void selectNone(boolean msg) {
        if (!mDataList.isEmpty()) {
            int size = mDataList.size();
            for (int index = 0; index < size; index++) {
                PatientReviewDataModel.Data reviewData = mDataList.get(index);
                reviewData.isSelected = msg;
            }
        }
    }

    /**
     * Joins the titles of entries whose value is YES, ignoring case, each followed by ", "
     * including the last. Example: Fever YES, Cough NO, Rash null gives "Fever, " and Rash is set
     * to N/A. An empty result means no YES was found.
     */
    private String getListOptionText(ArrayList<PatientReviewDataModel.Values> moduleValues, int dataPosition) {
        String text = "";
        int arraySize = moduleValues.size();
        for (int arrInex = 0; arrInex < arraySize; arrInex++) {
            PatientReviewDataModel.Values values = moduleValues.get(arrInex);
            if (values.value != null) {
                if (values.value.equalsIgnoreCase("YES")) {
                    text = text + values.title + ", ";
                }
            } else {
                //if value is null the set value as NA
                mDataList.get(dataPosition).values.get(arrInex).value = "N/A";
            }
        }
        return text;
    }

    /**
     * Cached on each row view through its tag so recycled rows skip the view lookups.
     */
    private class ReviewListRowViewHolder {
        TextView review_TitleText;
        TextView option_Text;
    }

    private class ReviewDataListAdapter extends BaseAdapter {

        LayoutInflater mInflater;

        public ReviewDataListAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public PatientReviewDataModel.Data getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ReviewListRowViewHolder viewHolder;
            final PatientReviewDataModel.Data data = getItem(position);

            if (convertView == null) {
                viewHolder = new ReviewListRowViewHolder();
                convertView = mInflater.inflate(R.layout.review_data_list_item, null, false);
                viewHolder.review_TitleText = (TextView) convertView.findViewById(R.id.review_title_text);
                viewHolder.option_Text = (TextView) convertView.findViewById(R.id.review_option_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ReviewListRowViewHolder) convertView.getTag();
            }

            viewHolder.review_TitleText.setText(data.title);
            String string = getListOptionText(data.values, position);
            // No YES answers in this section.
            if (string.equalsIgnoreCase("") == true) {
                string = "None reviewed.";
            }
            viewHolder.option_Text.setText(string);

            // Old listener cleared before a new one is bound to this row's data, since row views
            // are recycled.
            convertView.setOnLongClickListener(null);
            // Highlight reflects the selection flag and is reset on each bind so recycled rows
            // don't keep another row's colour.
            if (data.isSelected) {
                convertView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.drawerDivider));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Shows the select-none control and flips this section's selection, then
                    // redraws to update the highlight.
                    tvSelectNone.setVisibility(View.VISIBLE);
                    if (!data.isSelected) {
                        data.isSelected = true;
                    } else {
                        data.isSelected = false;
                    }
                    notifyDataSetChanged();
                    return false;
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row position so the form opens at this section.
                    BaseActivity.replaceFragmentByTag(getActivity(), PatientReviewFormFragment.newInstance(mSelectedPatient, reviewId, position));
                }
            });
            return convertView;
        }

    }

    /**
     * isCancelClicked true would pop back instead of saving; the radio buttons pass false. The
     * dialog is not cancelable, so the user must choose Yes or No.
     */
    private void showConfirmationDialog(final boolean isCancelClicked, final String radBtnTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Review of systems");
        builder.setMessage("Do you want to save changes?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isCancelClicked) {
                    popupBack();
                } else {
                    saveReviewSystemData(radBtnTitle);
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
        AlertDialog dialog = builder.create();
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Sends the patient id, last encounter id, review id and the current date-time under "data",
     * then one pair per value entry keyed by its name. Entries sharing a name overwrite each
     * other, last one winning.
     */
    private void saveReviewSystemData(String radTitle) {
        HashMap<String, String> criteria = new HashMap<String, String>();
        criteria.put("pid", mSelectedPatient.pid);
        criteria.put("encounter", mSelectedPatient.getLastCcmEncounterId());
        criteria.put("id", reviewId);
        criteria.put("data", DateTimeUtil.getCurrentDateTime());
        ArrayList<PatientReviewDataModel.Values> allSelectedValue = getSelectedValue(radTitle);
        for (PatientReviewDataModel.Values values : allSelectedValue) {
            criteria.put(values.name, values.value);
        }
        Logger.log("Review Of System Values ======= " + criteria.toString());
        mPatientReviewService.saveReviewData(criteria, new CallBack(this, "saveReviewCallback"), true);
    }

    /**
     * Reached through the method name given to CallBack. The reply is stored in the shared
     * GeneralModel instance and a code of "0", ignoring case, counts as success.
     */
    public void saveReviewCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Review saved successfully.");
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while saving review. Try again.");
        }
    }
}
