/*
 * Shows the Review of Systems category list for the selected patient, backed by the shared
 * ROSDataModel singleton. It reuses data already in the model or fetches it through
 * PatientReviewService, then binds each system row with a summary of positive and negative
 * findings and its own "normal" checkbox. Tapping a row opens ROSSubCateListFragment for that
 * position. A top checkbox marks every system normal, and both checkbox kinds may offer to clear
 * existing child answers first. Saving turns every system and its children into one flat JSON
 * array posted with the date and encounter id, and both server replies come back by method name
 * through CallBack.
 */
package fragments.ReviewOfSystems.ROS;

import activities.BaseActivity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.BaseFragment;
import fragments.ReviewOfSystems.ROS.model.ROSData;
import fragments.ReviewOfSystems.ROS.model.ROSDataModel;
import fragments.ReviewOfSystems.ROS.model.ROSFormItem;
import fragments.ReviewOfSystems.ROSUtil;

import interfaces.CustomButtonsDialogCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientReviewService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class ROSCateListFragment extends BaseFragment {

    /**
     * Bundle key for the review id; when the id is absent or invalid the screen treats the review
     * as new.
     */
    private static final String REVIEW_ID = "REVIEW_ID";
    private PatientReviewService mPatientReviewService;
    private RecyclerView reviewDataRv;
    private RecyclerViewAdapter<ROSData> mAdapter;
    private String reviewId;
    private static final String ROS_DISCARD_MSG = "Are you sure you want to delete this ROS ?";
    private CheckBox mChkNormal;
    private EditText mDateEditText;
    /**
     * Starts empty and is replaced by the argument in onCreate; savePatientReview compares it with
     * CCMUtils.DIRECTION_AWV_WIZARD to choose the encounter id.
     */
    private String mNavigationDirection = "";

    /**
     * Both values go into the arguments bundle rather than fields, so Android restores them when
     * it recreates the fragment.
     */
    public static ROSCateListFragment newInstance(String direction, String reviewId) {
        ROSCateListFragment fragment = new ROSCateListFragment();
        Bundle args = new Bundle();
        args.putString(REVIEW_ID, reviewId);
        args.putString(CCMUtils.DIRECTION_KEY, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            reviewId = getArguments().getString(REVIEW_ID);
            // The patient is read from AppData only when arguments exist, and both the fetch and
            // the save read its pid and encounter ids.
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
        mPatientReviewService = new PatientReviewService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_review_category_list,
                container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mChkNormal = mAQuery.id(R.id.ros_chk_normal).getCheckBox();
        mChkNormal.setOnClickListener(v -> showConfirmationForParentGroup());
        // The field is read-only and opens the pickers on click. It defaults to the current time
        // in "MM/dd/yyyy h:mm a", the same format savePatientReview parses back, so the two must
        // stay in step.
        mDateEditText = Util.getDisableFloatingInput(mAQuery,"Date", R.id.etRosDate,true, null,
                false);
        mDateEditText.setText(DateTimeUtil.getCurrentDateTimeWithFormat("MM/dd/yyyy h:mm a"));
        mDateEditText.setOnClickListener(mDateTimeClickListener);
        mAQuery.id(R.id.etRosDate).clicked(mDateTimeClickListener);
        reviewDataRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);

        Util.setListViewEmptyViewText(mAQuery, "");
        // When the singleton already holds valid data, it is rebound without a refetch, and the
        // stored date replaces the default only for an existing review. Otherwise the data is
        // fetched with a progress indicator.
        if (ROSDataModel.getInstance().isValidData()) {
            setROSAdapter();
            if (TextUtils.isValidValues(reviewId))
                updateDate();
        } else {
            reviewAPICall(true);
        }

        mAQuery.id(R.id.btnSave).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePatientReview();
            }
        });

        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());
        AWVUtil.setReviewLayout(getActivity(), "awv_ros", 0, mNavigationDirection);
    }

    /**
     * Unchecking, or checking while no child has a yes/no answer (getPendingData(true) ignores
     * normal flags), applies at once without clearing. Otherwise a three-button dialog asks: Yes
     * marks all systems normal and clears their answers, No marks them normal and keeps the
     * answers, and Cancel restores the checkbox to its earlier state.
     */
    private void showConfirmationForParentGroup() {
        boolean check = mChkNormal.isChecked();
        if (!getPendingData(true) || !check) {
            updateAllSystemsNormalValues(check, false);
            return;
        }
        DialogUtil.showCustomConformationDialog(getActivity(), "Yes", "No", "Cancel", DialogUtil.CONFIRM, ROSUtil.ROS_BULK_OPERATION_CONFIRMATION, new CustomButtonsDialogCallBack() {
            @Override
            public void onBtn1Clicked() {
                updateAllSystemsNormalValues(check, true);
            }

            @Override
            public void onBtn2Clicked() {
                updateAllSystemsNormalValues(check, false);
            }

            @Override
            public void onBtn3Clicked() {
                mChkNormal.setChecked(!check);
            }
        });
    }

    /**
     * Writes the flag into every system of the model and redraws the rows. With no valid data only
     * the save button state is recomputed.
     */
    private void updateAllSystemsNormalValues(boolean check, boolean clearValues) {
        if (ROSDataModel.getInstance().isValidData()) {
            for (ROSData rosData : ROSDataModel.getInstance().response.data.dataList) {
                updateSystemValues(rosData, check, clearValues);
            }
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
        handleSaveButton();
    }

    /**
     * normalVal is kept as a string. Clearing resets each child review to "" and drops its
     * history, so the save step sends history_data as JSON null for it.
     */
    private void updateSystemValues(ROSData rosData, boolean check, boolean clearValues) {
        if (rosData == null)
            return;
        rosData.normalVal = TextUtils.getStringFromBoolean(check);
        if (clearValues && ListUtil.isValidList(rosData.childList)) {
            for (ROSData.ROSChild rosChild : rosData.childList) {
                rosChild.review = "";
                rosChild.childHistoryData = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the adapter from the singleton on every resume, so the rows show the model's
        // current state when the user returns to this screen.
        setROSAdapter();
    }

    /**
     * Shows the time picker and the date picker together. When a time is set, the field text is
     * assumed to be "MM/dd/yyyy HH:mm" and is rewritten to the 12-hour display form, so 14:30
     * becomes 2:30 PM.
     */
    private View.OnClickListener mDateTimeClickListener = view -> {
        DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), mDateEditText, false, false);
        DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() ->
                mDateEditText.setText(DateTimeUtil.convertTimeFormat("MM/dd/yyyy HH:mm",
                        "MM/dd/yyyy h:mm a", mDateEditText.getText().toString())));

        DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), view, false, false);
    };

    /**
     * The encounter id comes from the loaded model for an existing review. For a new review it is
     * the patient's awvEncounterId when opened from the AWV wizard, and lastAWEncounterId
     * otherwise.
     */
    private void savePatientReview() {
        HashMap<String, String> map = new HashMap<>();
        map.put("pid", mSelectedPatient.pid);
        // Converts the displayed text back to the server format, so 2:30 PM is sent as 14:30.
        map.put("date", Util.getFormattedDate("MM/dd/yyyy h:mm a", "yyyy-MM-dd HH:mm", TextUtils.getFieldText(mDateEditText)));

        String encounterId;
        if (TextUtils.isValidValues(reviewId)) {
            map.put("ros_id", reviewId);
            encounterId = ROSDataModel.getInstance().response.data.getEncounterId();
        } else {
            if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)){
                encounterId = mSelectedPatient.awvEncounterId;
            } else {
                encounterId = TextUtils.getFormatText(AppData.getInstance().getSelectedPatient().lastAWEncounterId);
            }
        }

        map.put("encounter", encounterId);

        JSONArray rootPlanArray = new JSONArray();
        JSONObject rosObject;
        try {
            for (ROSData rosData : ROSDataModel.getInstance().response.data.dataList) {
                rosObject = new JSONObject();
                // Maps the stored flag to a digit by text replacement: "true" becomes "1" and
                // "false" becomes "0".
                rosObject.put("normal", TextUtils.getValidText(rosData.normalVal).replace("true", "1").replace("false", "0"));
                rosObject.put("parent_id", rosData.parentId);
                rosObject.put("ros_list_id", rosData.id);
                rosObject.put("title", rosData.title);
                rosObject.put("comments", rosData.comments);
                // System entries always send null history; only child entries carry history_data.
                rosObject.put("history_data", JSONObject.NULL);
                rootPlanArray.put(rosObject);
                // Children go into the same flat array right after their system, and the server
                // can only relate them to it through parent_id.
                for (ROSData.ROSChild rosChild : rosData.childList) {
                    JSONObject ros_Object = new JSONObject();
                    String reviewStr = TextUtils.getFormatText(rosChild.review);
                    try {
                        ros_Object.put("review", reviewStr);
                        ros_Object.put("ros_list_id", rosChild.id);
                        ros_Object.put("title", rosChild.title);
                        ros_Object.put("parent_id", rosChild.parentId);
                        JSONObject historyData = new JSONObject();
                        if (rosChild.childHistoryData != null) {
                            // populateFormData fills the fresh empty object with the child's
                            // history fields.
                            ros_Object.put("history_data", populateFormData(historyData, rosChild));
                        } else {
                            ros_Object.put("history_data", JSONObject.NULL);
                        }
                        if (ros_Object.length() > 0)
                            rootPlanArray.put(ros_Object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("ros", rootPlanArray.toString());
        // The callback method is looked up by the name "saveReviewCallback", so renaming that
        // method stops save results from arriving.
        mPatientReviewService.saveReviewData(map, new CallBack(this, "saveReviewCallback"), true);
    }

    // Invoked by name through CallBack
    @SuppressWarnings("unused")
    public void saveReviewCallback(Object caller, Object model) {
        // The reply is stored in GeneralModel, which Constants then reads. Code "0" leaves the
        // screen, and the server message is toasted in either case.
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            popupBack();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), Constants.getGeneralMsg());
    }

    /**
     * Adds the free-text fields, then the id of each selected list item (or "" when none), then
     * each item as an {id, title} object or JSON null through putChildItem. The same object passed
     * in is returned.
     */
    private JSONObject populateFormData(JSONObject rosObject, ROSData.ROSChild rosChild) {
        try {
            rosObject.put("previous_history", TextUtils.getFormatText(rosChild.childHistoryData.previousHistory));
            rosObject.put("onset", TextUtils.getFormatText(rosChild.childHistoryData.onset));
            rosObject.put("location", TextUtils.getFormatText(rosChild.childHistoryData.location));
            rosObject.put("precipitated_by", TextUtils.getFormatText(rosChild.childHistoryData.precipitatedBy));
            rosObject.put("associated_with", TextUtils.getFormatText(rosChild.childHistoryData.associatedWith));
            rosObject.put("unit", TextUtils.getFormatText(rosChild.childHistoryData.durationUnit));
            rosObject.put("duration_id", getValidObjectId(rosChild.childHistoryData.duration));
            rosObject.put("status_id", getValidObjectId(rosChild.childHistoryData.status));
            rosObject.put("severity_id", getValidObjectId(rosChild.childHistoryData.severity));
            rosObject.put("pattern_id", getValidObjectId(rosChild.childHistoryData.pattern));
            rosObject.put("course_id", getValidObjectId(rosChild.childHistoryData.course));
            rosObject.put("radiation_id", getValidObjectId(rosChild.childHistoryData.radiation));
            rosObject.put("frequency_id", getValidObjectId(rosChild.childHistoryData.frequency));
            rosObject.put("context_id", getValidObjectId(rosChild.childHistoryData.context));
            rosObject.put("character_id", getValidObjectId(rosChild.childHistoryData.character));
            rosObject.put("aggrevated_by_id", getValidObjectId(rosChild.childHistoryData.aggravatedBy));
            rosObject.put("relieved_by_id", getValidObjectId(rosChild.childHistoryData.relievedBy));

            rosObject = putChildItem(rosObject, "duration", rosChild.childHistoryData.duration);
            rosObject = putChildItem(rosObject, "status", rosChild.childHistoryData.status);
            rosObject = putChildItem(rosObject, "severity", rosChild.childHistoryData.severity);
            rosObject = putChildItem(rosObject, "pattern", rosChild.childHistoryData.pattern);
            rosObject = putChildItem(rosObject, "course", rosChild.childHistoryData.course);
            rosObject = putChildItem(rosObject, "radiation", rosChild.childHistoryData.radiation);
            rosObject = putChildItem(rosObject, "frequency", rosChild.childHistoryData.frequency);
            rosObject = putChildItem(rosObject, "context", rosChild.childHistoryData.context);
            rosObject = putChildItem(rosObject, "character", rosChild.childHistoryData.character);
            rosObject = putChildItem(rosObject, "aggrevated_by", rosChild.childHistoryData.aggravatedBy);
            rosObject = putChildItem(rosObject, "relieved_by", rosChild.childHistoryData.relievedBy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rosObject;
    }

    private String getValidObjectId(ROSFormItem model) {
        // A null item, or one without a valid id, gives "".
        return model != null && TextUtils.isValidValues(model.id) ? model.id : "";
    }

    private JSONObject putChildItem(JSONObject rosObject, String key, ROSFormItem model) throws JSONException {
        // Writes the item as an object only when the model accepts it as valid child data;
        // anything else becomes an explicit JSON null, so the key is always present.
        if (ROSDataModel.getInstance().isValidChildData(model)) {
            rosObject.put(key, getChildObject(model));
        } else {
            rosObject.put(key, JSONObject.NULL);
        }
        return rosObject;
    }

    private JSONObject getChildObject(ROSFormItem model) throws JSONException {
        JSONObject childObject = new JSONObject();
        childObject.put("id", model.id);
        childObject.put("title", model.title);
        return childObject;
    }

    /**
     * Returns true as soon as one system counts as filled in. With forParentCheck true only yes/no
     * answers count. With false a system marked normal also counts, but only if it has a non-empty
     * child list, because that test sits inside the child loop.
     */
    private boolean getPendingData(boolean forParentCheck) {
        if (ROSDataModel.getInstance().isValidData()) {
            for (ROSData rosData : ROSDataModel.getInstance().response.data.dataList) {
                if (isRosSystemDataValid(rosData, forParentCheck))
                    return true;
            }
        }
        return false;
    }

    private boolean isRosSystemDataValid(ROSData rosData, boolean forParentCheck) {
        if (rosData == null || !ListUtil.isValidList(rosData.childList))
            return false;
        for (ROSData.ROSChild rosChild : rosData.childList) {
            // Each child's review is compared directly with the option strings. getListOptionText
            // writes "" back into reviews that are not valid values when rows are bound.
            if (rosChild.review.equalsIgnoreCase(ROSUtil.OPTION_YES)
                    || rosChild.review.equalsIgnoreCase(ROSUtil.OPTION_NO)
                    || (TextUtils.getBoolFromStr(rosData.normalVal) && !forParentCheck))
                return true;
        }
        return false;
    }

    /**
     * When answers or normal flags exist, leaving needs confirmation. Only the dialog result 0
     * goes back, and any other choice keeps the screen.
     */
    @Override
    public void onCustomBackPress() {
        if (getPendingData(false)) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, ROS_DISCARD_MSG,
                    which -> {
                        if (which == 0) {
                            super.onCustomBackPress();
                        }
                    });
        } else
            super.onCustomBackPress();
    }

    /**
     * reviewId may be null for a new review. The reply is routed by name to apiCallBack.
     */
    private void reviewAPICall(boolean withProgress) {
        mPatientReviewService.getPatientReviewData(mSelectedPatient.pid, reviewId,
                mSelectedPatient.awvEncounterId, new CallBack(this, "apiCallBack"), withProgress);
    }

    // Invoked by name through CallBack
    @SuppressWarnings("unused")
    public void apiCallBack(Object caller, Object model) {
        // The reply is loaded into the singleton before the checks, so even a failed response
        // replaces the shared data. Only code 0 with valid data binds the rows; otherwise the list
        // is cleared and "No data found" is shown.
        ROSDataModel.getInstance().setList((ROSDataModel) model);
        if ((ROSDataModel.getInstance().response.code + "").equalsIgnoreCase("0") &&
                ROSDataModel.getInstance().isValidData()) {
            setROSAdapter();
            updateDate();
        } else {
            reviewDataRv.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, "No data found");
        }
    }

    /**
     * The date is replaced only when the model holds a valid date; otherwise the current-time
     * default stays.
     */
    private void updateDate() {
        if (ROSDataModel.getInstance().isValidDate())
            mDateEditText.setText(DateTimeUtil.getDisplayDateTimeFAMPM(ROSDataModel.getInstance().response.data.getDateTime()));
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Review of System");
    }

    /**
     * The old adapter is detached first, so an invalid model leaves an empty list. The new adapter
     * is built over the singleton's own list, so row actions change the shared model directly.
     * After binding, the save button and the top checkbox are brought in line with the data.
     */
    private void setROSAdapter() {
        reviewDataRv.setAdapter(null);
        if (!ROSDataModel.getInstance().isValidData())
            return;
        mAdapter = new RecyclerViewAdapter<ROSData>(ROSDataModel.getInstance().response.data.dataList) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View v = ListItemUtil.getInflatedLayout(getActivity(), R.layout.ros_category_list_item, parent);
                return new ReviewListRowViewHolder(v);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder_, final ROSData categoryData) {
                final ReviewListRowViewHolder holder = (ReviewListRowViewHolder) holder_;

                // The row's position in the model list, used to write cleaned reviews back and to
                // tell the subcategory screen which system to open.
                final int pos = getItemPosition(categoryData);
                holder.review_TitleText.setText(categoryData.title);
                // A summary with no yes or no answers shows "None reviewed".
                if ((ROSCateListFragment.this.getListOptionText(categoryData.childList, pos) + "").equalsIgnoreCase("")) {
                    holder.option_Text.setText("None reviewed");
                } else {
                    holder.option_Text.setText(ROSCateListFragment.this.getListOptionText(categoryData.childList, pos));
                }
                holder.chkNormal.setChecked(TextUtils.getBoolFromStr(categoryData.normalVal));
                holder.chkNormal.setOnClickListener(view1 -> {
                    handleChildNormalClick(categoryData, holder.chkNormal);
                });
                holder.itemView.setOnClickListener(view -> {
                    // Marks the system selected in the shared model before opening its subcategory
                    // screen for the same position.
                    ROSDataModel.getInstance().response.data.dataList.get(pos).isSelected = true;
                    BaseActivity.replaceFragmentByTag(getActivity(), ROSSubCateListFragment.newInstance(mSelectedPatient, reviewId, pos));
                });
            }
        };

        reviewDataRv.setAdapter(mAdapter);
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), reviewDataRv);
        handleSaveButton();
        updateTopParentNormalCheck();
    }

    /**
     * Uses the same three-way rule as the top checkbox, but for a single system: only checking a
     * system that already has yes/no answers asks first, and Cancel reverts this row's checkbox.
     */
    private void handleChildNormalClick(ROSData rosData, CheckBox chkView) {
        boolean check = chkView.isChecked();
        if (!isRosSystemDataValid(rosData, true) || !check) {
            setSystemNormalChecks(rosData, check, false);
            return;
        }
        DialogUtil.showCustomConformationDialog(getActivity(), "Yes", "No", "Cancel", DialogUtil.CONFIRM, ROSUtil.ROS_OPERATION_CONFIRMATION, new CustomButtonsDialogCallBack() {
            @Override
            public void onBtn1Clicked() {
                setSystemNormalChecks(rosData, check, true);
            }

            @Override
            public void onBtn2Clicked() {
                setSystemNormalChecks(rosData, check, false);
            }

            @Override
            public void onBtn3Clicked() {
                chkView.setChecked(!check);
            }
        });
    }

    /**
     * After one system changes, the top checkbox is recomputed, so it ends up checked only when
     * every system is normal.
     */
    private void setSystemNormalChecks(ROSData rosData, boolean check, boolean clearValue) {
        updateSystemValues(rosData, check, clearValue);
        updateTopParentNormalCheck();
        handleSaveButton();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Disabled first, then enabled when anything is pending. For example, with all reviews empty
     * and no normal flags the button stays disabled.
     */
    private void handleSaveButton() {
        mAQuery.id(R.id.btnSave).getButton().setEnabled(false);
        if (getPendingData(false)) {
            mAQuery.id(R.id.btnSave).getButton().setEnabled(true);
        }
    }

    private void updateTopParentNormalCheck() {
        mChkNormal.setChecked(checkIfAllParentValuesNormal());
    }

    /**
     * Collects child titles answered yes into a red "+ve" block and those answered no into a green
     * "-ve" block, then renders the HTML. For children A=yes, B=no and C empty the result reads
     * "+ve", A, then "-ve", B. The list passed in must be the childList of the system at
     * selectionPos.
     */
    private Spanned getListOptionText(ArrayList<ROSData.ROSChild> list, final int selectionPos) {
        String optionStr = "";
        final int listSize = list.size();
        String reviewText = "";
        String noReviewText = "";
        for (int i = 0; i < listSize; i++) {
            ROSData.ROSChild rosData = list.get(i);
            if (TextUtils.isValidValues(rosData.review)) {
                if (rosData.review.equalsIgnoreCase(ROSUtil.OPTION_YES))
                    reviewText = reviewText + rosData.title + ", ";
                else if (rosData.review.equalsIgnoreCase(ROSUtil.OPTION_NO))
                    noReviewText = noReviewText + rosData.title + ", ";
            } else {
                // A child whose review is not a valid value is reset to "" in the shared model at
                // the same index.
                ROSDataModel.getInstance().response.data.dataList.get(selectionPos).childList.get(i).review = "";
            }
        }
        // Removes the trailing separator left by the loop, so "A, B, " becomes "A, B".
        reviewText = TextUtils.removeCommaFromEnd(reviewText);
        noReviewText = TextUtils.removeCommaFromEnd(noReviewText);

        if (TextUtils.isValidValues(reviewText))
            optionStr = optionStr + "<font color='#FF2700'>+ve" + Constants.COLON + "</font><br>"
                    + reviewText + "<br>";

        if (TextUtils.isValidValues(noReviewText))
            optionStr = optionStr + "<font color='#009900'>-ve" + Constants.COLON + "</font><br>"
                    + noReviewText;
        return Html.fromHtml(optionStr);
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Returns true when the model has no valid data or no systems, so the top checkbox shows
     * checked in that case.
     */
    private boolean checkIfAllParentValuesNormal() {
        if (ROSDataModel.getInstance().isValidData()) {
            for (ROSData rosData : ROSDataModel.getInstance().response.data.dataList) {
                if (!TextUtils.getBoolFromStr(rosData.normalVal))
                    return false;
            }
        }
        return true;
    }

    /**
     * Holds the title, summary and normal-checkbox views of one category row.
     */
    private class ReviewListRowViewHolder extends RecyclerView.ViewHolder {
        TextView review_TitleText, option_Text;
        CheckBox chkNormal;

        public ReviewListRowViewHolder(View convertView) {
            super(convertView);
            review_TitleText = ListItemUtil.getTV(convertView, R.id.review_title_text);
            option_Text = ListItemUtil.getTV(convertView, R.id.review_option_text);
            chkNormal = ListItemUtil.getCheckBox(convertView, R.id.ros_chk_normal);
        }
    }
}
