/*
 * Shows a patient's shareable record types as a checkbox list so the user can pick which ones to
 * share, and optionally a time range for each. The patient and a navigation direction arrive
 * through the arguments and are kept for the adapter and the Done handler. All selection state is
 * held in the shared PatientRecordDataModel list, which the adapter both reads and writes.
 * Pressing Done stores the patient on that model and then, depending on the direction, pops back
 * to ZalteRoPdfFragment, fetches an attached-data uuid and returns to ChatFragment, or simply goes
 * back.
 */
package fragments.Fax.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import communication.fragments.ChatFragment;
import communication.models.ChatPatientAttachedData;

import fragments.BaseFragment;
import fragments.CCM.sharedData.models.ShareDataModel;
import fragments.Fax.models.FaxPreviewModel;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.Fax.utils.FaxUtil;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.ERXUtils;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;

public class PatientChartFragment extends BaseFragment implements View.OnClickListener {
    private static final String KEY_DIRECTION = "KEY_DIRECTION";
    private static final String BUNDLE_PATIENT_KEY = "PATIENT_KEY";

    private RecyclerView mPatientRecordRV;
    /**
     * Navigation direction from the arguments; only 4 and 8 get special handling in onClick, and 0
     * stays when no arguments were given.
     */
    private int mNavDirection = 0;
    /**
     * Static, so one value is shared by every instance and by the static adapter class; each
     * onCreate with arguments overwrites it.
     */
    private static Patient patient;

    /**
     * The patient goes into the Bundle as a Serializable, so Patient must be serializable;
     * onCreate reads both values back.
     */
    public static PatientChartFragment newInstance(int direction, Patient patient1) {
        PatientChartFragment recordSettingFrag = new PatientChartFragment();
        Bundle b = new Bundle();
        b.putSerializable(BUNDLE_PATIENT_KEY, patient1);
        b.putInt(KEY_DIRECTION, direction);
        recordSettingFrag.setArguments(b);
        return recordSettingFrag;
    }

    public PatientChartFragment() { /* Required empty public constructor*/ }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Replaces the shared static patient with this instance's one before any view is
            // built.
            patient = (Patient) getArguments().getSerializable(BUNDLE_PATIENT_KEY);
            mNavDirection = getArguments().getInt(KEY_DIRECTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mPatientRecordRV = (RecyclerView) mAQuery.id(R.id.rv_patient_record).getView();
        mAQuery.id(R.id.btn_done).getButton().setOnClickListener(this);
        setShareDataListAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the patient without a null check, so it relies on newInstance having supplied one.
        setPatientTwoLinesTitle(patient);
        setTitleBarBelowText(patient.getPatientName() + "'s Records");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_done) {
            // The patient is attached to the shared model when any record is selected, or when
            // TextUtils.isValidDir accepts the direction text against "2".
            if (PatientRecordDataModel.getInstance().isDataSelected() || TextUtils
                    .isValidDir((NONE + mNavDirection), (NONE + "2"))) {
                PatientRecordDataModel.getInstance().patient = patient;
            }
            // Direction 4 pops back to ZalteRoPdfFragment. Direction 8 fetches an attached-data uuid
            // first and then returns to ChatFragment. Any other direction is a plain back press.
            if (mNavDirection == 4) {
                Util.popupUntilPassingFragment(getActivity(), ZalteRoPdfFragment.class.getName());
            } else if (mNavDirection == 8) {
                // Asynchronous: the chat data is built and the screen popped only after the uuid
                // request reports a valid response.
                FaxUtil.getInstance().getPatAttachedDataUuid(getActivity(), true, isValidResponse -> {
                    if (isValidResponse) {
                        Logger.log("UUID**********************: " + FaxPreviewModel.getInstance().response.data.fileUUID);
                        ChatPatientAttachedData chatPatientRecord = new ChatPatientAttachedData();
                        chatPatientRecord.patient = patient;
                        chatPatientRecord.dataList = PatientRecordDataModel.getInstance().dataList;
                        chatPatientRecord.uuid = FaxPreviewModel.getInstance().response.data.fileUUID;
                        chatPatientRecord.dataType = "shareData";
                        setTransferData(chatPatientRecord);
                        Util.popupUntilPassingFragment(getActivity(), ChatFragment.class.getName());
                    }
                    // Runs for both outcomes, so the server message is shown on success and on
                    // failure alike.
                    showToast(FaxPreviewModel.getInstance().response.message);
                });
            } else {
                onCustomBackPress();
            }
        }
    }

    private void setShareDataListAdapter() {
        // Must run before the adapter is attached, because getItemCount and onBindViewHolder read
        // dataList straight from the model.
        PatientRecordDataModel.getInstance().initDataList();
        PatientRecordRVAdapter shareDataRvAdapter = new PatientRecordRVAdapter();
        mPatientRecordRV.setAdapter(shareDataRvAdapter);
        ERXUtils.setRecyclerSettingForShareData(getActivity(), mPatientRecordRV);
    }

    private static class PatientRecordRVAdapter extends RecyclerView.Adapter<PatientRecordRVAdapter.ViewHolder> {

        @NonNull
        @Override
        public PatientRecordRVAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_record_data_item, parent, false);
            return new PatientRecordRVAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PatientRecordRVAdapter.ViewHolder holder,
                                     @SuppressLint("RecyclerView") int position) {
            PatientRecordDataModel.ShareData shareData = PatientRecordDataModel.getInstance().dataList.get(position);
            // Display text swaps "_s" for " S", for example "vital_signs" becomes "vital Signs";
            // the click handlers below rebuild the parameter from this shown text, not from
            // dataTitle.
            holder.titleChkBox.setText(shareData.dataTitle.replace("_s", " S"));
            holder.titleChkBox.setChecked(shareData.isSelected);
            // Rows are recycled, so visibility is reset here before the CCM Summary rule may hide
            // the row again.
            holder.itemView.setVisibility(View.VISIBLE);
            if (TextUtils.areTwoStringEqualIgnoreCase(shareData.dataTitle, "CCM Summary")) {
                holder.rangeRadioGrp.setVisibility(View.GONE);
                // With an inactive CCM patient the CCM Summary row is hidden, though it still
                // counts in getItemCount.
                if (patient != null && patient.isCCMInActive())
                    holder.itemView.setVisibility(View.GONE);
            }
            holder.optionRadioGrp.setVisibility(View.GONE);
            // The range options only appear for a selected record whose title ShareDataModel
            // allows options for; Immunization and Immunization Refusal also get the "all" button.
            if (shareData.isSelected && ShareDataModel.getInstance().isAllowedOption(shareData.dataTitle)) {
                holder.optionRadioGrp.setVisibility(View.VISIBLE);
                holder.optionRadioGrp.check(shareData.checkedId);
                boolean isAll = TextUtils.areTwoStringEqualIgnoreCase(shareData.dataTitle,
                        "Immunization", "Immunization Refusal");
                holder.optionRadioGrp.findViewById(R.id.allRdBtn).setVisibility(isAll ? View.VISIBLE : View.GONE);
            } else {
                // Any unselected or option-less row falls back to the day option, so reselecting a
                // record starts from day.
                shareData.checkedId = R.id.dayRdBtn;
            }
            // Toggles the flag and sets paramValue to the lower-cased title with underscores, for
            // example "Lab Results" gives "lab_results"; the full rebind shows or hides the range
            // group for the new state.
            holder.titleChkBox.setOnClickListener(v -> {
                PatientRecordDataModel.getInstance().dataList.get(position).isSelected =
                        !PatientRecordDataModel.getInstance().dataList.get(position).isSelected;
                String validText = TextUtils.getValidText(holder.titleChkBox.getText().toString());
                PatientRecordDataModel.getInstance().dataList.get(position).paramValue = validText.toLowerCase().replace(" ", "_");
                notifyDataSetChanged();
            });
            // Builds the parameter from the shown title plus the chosen range: day gives "~1",
            // week "~7", month "~30", six months "~180", year "~365" and all "~all", so "Lab
            // Results" with week becomes "lab_results~7".
            holder.optionRadioGrp.setOnCheckedChangeListener((radioGroup, optionTypeId) -> {
                String fieldName = holder.titleChkBox.getText().toString().toLowerCase().replace(" ", "_");
                // An id outside these cases leaves the parameter with no suffix.
                switch (optionTypeId) {
                    case R.id.dayRdBtn:
                        fieldName = fieldName + "~1";
                        break;
                    case R.id.weekRdBtn:
                        fieldName = fieldName + "~7";
                        break;
                    case R.id.monthRdBtn:
                        fieldName = fieldName + "~30";
                        break;
                    case R.id.sixMonthRdBtn:
                        fieldName = fieldName + "~180";
                        break;
                    case R.id.yearRdBtn:
                        fieldName = fieldName + "~365";
                        break;
                    case R.id.allRdBtn:
                        fieldName = fieldName + "~all";
                        break;
                }
                PatientRecordDataModel.getInstance().dataList.get(position).paramValue = fieldName;
                // The chosen id is kept so the next bind re-checks the same button.
                PatientRecordDataModel.getInstance().dataList.get(position).checkedId = optionTypeId;
            });
        }

        @Override
        public int getItemCount() {
            return PatientRecordDataModel.getInstance().dataList.size();
        }

        /**
         * Holds the three views found in patient_record_data_item; rangeRadioGrp is only hidden
         * here, never read.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {

            CheckBox titleChkBox;
            RadioGroup rangeRadioGrp;
            RadioGroup optionRadioGrp;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                titleChkBox = itemView.findViewById(R.id.shareTitleChkbx);
                optionRadioGrp = itemView.findViewById(R.id.optionGrp);
                rangeRadioGrp = itemView.findViewById(R.id.rg_range);
            }
        }
    }
}
