/*
 * Static helpers that turn search responses into autocomplete entries, convert a picked
 * ClinicalAssessmentItem into a ClinicalAssessment, and draw one editable row per assessment with
 * a status spinner, a result/reason input, a recorded date and an optional remove icon. Rows and
 * the static selectedAssessments list are kept together: each row call appends its item, the row's
 * view id and cross tag are that item's list index, and removal deletes both the view and the
 * entry. Row edits write directly into the ClinicalAssessment fields, so the list always holds the
 * current values. mCommentAddedListener is handed each free-text reason field that gets created.
 */
package fragments.ClinicalAssessments;

import android.app.Activity;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;

import fragments.Case.CaseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listener.OnPassDataListener;
import listener.inputField.InputTextWatcher;

import models.ClinicalAssessments.ClinicalAssessment;
import models.ClinicalAssessments.ClinicalAssessmentItem;
import models.ClinicalAssessments.ClinicalAssessmentItem.AssessmentStatus;
import models.ClinicalAssessments.ClinicalAssessmentItem.StatusReason;

import org.evsarix.carecinch.R;

import util.materialBetterSpinner.MaterialBetterSpinner;
import util.utilities.ColorUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FloatLabeledEditText;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ClinicalAssessmentUtil {
    /**
     * Matched case-insensitively against an assessment type in isFunctionalOrCognitive.
     */
    private static final String TYPE_FUNCTIONAL = "functional", TYPE_CONGITIVE = "cognitive";
    /**
     * Static and shared by every caller; a row's position here doubles as its view id and
     * remove-icon tag.
     */
    public static ArrayList<ClinicalAssessment> selectedAssessments = new ArrayList<>();
    private static OnPassDataListener mCommentAddedListener;

    public static final String STATUS_SIGNED = "signed";
    public static final String STATUS_DRAFT = "draft";

    public static void setCommentAddedListener(OnPassDataListener commentListener) {

        mCommentAddedListener = commentListener;
    }

    /**
     * Sorts in place, with checked items first, because the comparison arguments are reversed.
     * Collections.sort is stable, so for [F1, T1, F2, T2] the result is [T1, T2, F1, F2]. The same
     * list is returned.
     */
    public static ArrayList<ClinicalAssessmentItem> sortCheckedList(ArrayList<ClinicalAssessmentItem> assessmentsList) {
        Collections.sort(assessmentsList, (o1, o2) -> Boolean.compare(o2.is_checked, o1.is_checked));

        return assessmentsList;
    }

    /**
     * Never returns null. If parsing throws, the exception is logged and the entries built so far
     * are returned, which is an empty list when the JSON fails to parse.
     */
    public static ArrayList<AutoCompleteObject> getAssessmentsList(String response) {

        ArrayList<AutoCompleteObject> createdArray = new ArrayList<>();

        try {

            String jsonArr = GsonUtil.getDataStr(response);
            ArrayList<ClinicalAssessmentItem> responseList = GsonUtil.getGson().fromJson(
                    jsonArr, new TypeToken<List<ClinicalAssessmentItem>>() {
                    }.getType());


            if (ListUtil.isValidList(responseList)) {

                for (ClinicalAssessmentItem item : responseList) {

                    // Each label is "code -   description", with three spaces after the dash, and
                    // the item itself is carried as the data.
                    AutoCompleteObject autoCompleteObject = AutoCompleteObject.getAutoObject(item, "", item.code + " -   " + item.description);
                    createdArray.add(autoCompleteObject);
                }
            }


        } catch (Exception ex) {

            Logger.logException(ex);
        }

        return createdArray;
    }


    /**
     * The item is added to selectedAssessments before the null and description check, so it is
     * listed even when no row is drawn. When isFrom is true, no status is preselected and no
     * remove icon is added. Layout nesting: mainLayout (vertical) holds leftItemll (horizontal),
     * which holds itemFieldLayout (weight 1) and the optional cross icon.
     */
    public static void addClinicalAssessmentItemRow(Activity activity, final ClinicalAssessment item, ClinicalAssessmentItem observationModel, final LinearLayout mObservationsLl, String reasonStr, String messageStr, boolean isFrom) {

        selectedAssessments.add(item);
        if (activity != null && item != null && mObservationsLl != null && TextUtils.isTextValid(item.description)) {


            final int padding_in_dp = Util.pxToDp(activity, 15);
            LinearLayout mainLayout = new LinearLayout(activity);

            LinearLayout.LayoutParams mainlyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setLayoutParams(mainlyParams);
            mainLayout.setGravity(Gravity.CENTER_VERTICAL);
            mainLayout.setPadding(padding_in_dp, padding_in_dp, padding_in_dp, padding_in_dp);
            // The view id is the item's index in selectedAssessments, the same value later stored
            // as the cross icon's tag.
            mainLayout.setId(selectedAssessments.indexOf(item));

            /**Item Layout ll*/
            LinearLayout leftItemll = new LinearLayout(activity);
            leftItemll.setOrientation(LinearLayout.HORIZONTAL);
            leftItemll.setPadding(padding_in_dp, padding_in_dp, padding_in_dp, padding_in_dp);
            leftItemll.setBackgroundResource(R.drawable.bg_vitals_item);
            leftItemll.setLayoutParams(mainlyParams);

            LinearLayout itemFieldLayout = new LinearLayout(activity);
            itemFieldLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams itemlyParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            itemFieldLayout.setPadding(padding_in_dp, padding_in_dp, padding_in_dp, padding_in_dp);
            itemFieldLayout.setLayoutParams(itemlyParams);

            TextView itemTv = new TextView(activity);
            LinearLayout.LayoutParams itemTvlyParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            itemTvlyParams.setMargins(10, 5, 10, 5);
            itemTv.setTextColor(activity.getResources().getColor(com.zaltero.sdk.R.color.black));
            itemTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            itemTv.setGravity(Gravity.CENTER_VERTICAL);
            itemTv.setLayoutParams(itemTvlyParams);
            itemTv.setText(item.code + " - " + item.description);
            itemFieldLayout.addView(itemTv);

            // The two-label line appears only with a valid reasonStr: the reason on the left and
            // the item's type on the right.
            if (TextUtils.isTextValid(reasonStr)) {

                LinearLayout i2labelTvLayout = (LinearLayout) LayoutUtil.getLayoutInflater(activity).inflate(R.layout.list_item_2label_layout, null);

                TextView leftLabelTv = ListItemUtil.getTV(i2labelTvLayout, R.id.leftLabelTV);
                TextView rightLabelTv = ListItemUtil.getTV(i2labelTvLayout, R.id.rightLabelTV);
                // The same itemTvlyParams object is reused as layout params for several child
                // views below.
                itemTvlyParams.setMargins(10, 5, 10, 5);
                leftLabelTv.setTextColor(ColorUtil.getBColor(activity));
                rightLabelTv.setTextColor(ColorUtil.getColor(activity, R.color.dGray));
                leftLabelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                i2labelTvLayout.setGravity(Gravity.CENTER_VERTICAL);
                i2labelTvLayout.setLayoutParams(itemTvlyParams);
                rightLabelTv.setText(TextUtils.getValidText(item.type));
                leftLabelTv.setText(reasonStr);
                itemFieldLayout.addView(i2labelTvLayout);

            }

            // Sets CaseUtil's activity ahead of the CaseUtil view builders used below. The cast
            // requires activity to be a FragmentActivity.
            CaseUtil.setActivity((FragmentActivity) activity);
            LinearLayout mReasonInPutLlLayout = new LinearLayout(activity);
            mReasonInPutLlLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams lpWrapContnet = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mReasonInPutLlLayout.setLayoutParams(lpWrapContnet);

            // A single available status is preselected for new rows
            if (!TextUtils.isTextValid(item.status) && observationModel.status.size() == 1 && !isFrom) {
                item.status = observationModel.status.get(0).status;
            }
            // && binds tighter than ||, so the spinner is built when the item already has a status
            // with a non-null observationModel, or whenever the status list is valid.
            if (observationModel != null && TextUtils.isTextValid(item.status) || ListUtil.isValidArrayList(observationModel.status)) {
                View caseTypeSpinner = CaseUtil.getCaseTypeSpinnerViewClinical(false, "Status", true, 0, item.status, SpinnerUtil.getSpinnerData(observationModel.status), null);
                caseTypeSpinner.setLayoutParams(itemTvlyParams);
                MaterialBetterSpinner materialBetterSpinner = caseTypeSpinner.findViewById(R.id.customMaterialSpinner);
                // A new status clears the findings fields, since reasons belong to a particular
                // status, and then rebuilds the reason input for that status.
                SpinnerUtil.setSpinnerListener(materialBetterSpinner, item1 -> {

                    AssessmentStatus statue = (AssessmentStatus) item1.dataItem;
                    item.findings_id = null;
                    item.findings_code = null;
                    item.findings_description = "";
                    item.status = statue.status;
                    addReasonSPOrComment(mReasonInPutLlLayout, itemTvlyParams, item, observationModel, statue);


                });
                caseTypeSpinner.setLayoutParams(itemTvlyParams);
                itemFieldLayout.addView(caseTypeSpinner);
                // An existing status is looked up through item.clinicalAssessmentItem rather than
                // observationModel. If no match is found, null is passed and the free-text input
                // is used.
                if (TextUtils.isTextValid(item.status)) {
                    AssessmentStatus statuesItem = getStatusById(item, item.status);
                    addReasonSPOrComment(mReasonInPutLlLayout, itemTvlyParams, item, observationModel, statuesItem);

                }
                // Signed rows get a disabled status spinner.
                if (item.signed) {

                    SpinnerUtil.disableSpinner(activity, caseTypeSpinner.findViewById(R.id.customMaterialSpinner));
                }
            }

            itemFieldLayout.addView(mReasonInPutLlLayout);
            leftItemll.addView(itemFieldLayout);

            // Date changes are converted from the displayed format to the server format and stored
            // in recordedDatetime.
            View mFindingsLayoutView = CaseUtil.getDateSearchViewClinical(DateTimeUtil.getDisplayDate(item.recordedDatetime), view -> {

                String mFinalDisplayedDateStr = DateTimeUtil.getServerDate(((EditText) view).getText().toString());
                updateDate(item, mFinalDisplayedDateStr);
            }, null, false);

            // For signed rows, the date field's click listener is removed.
            if (item.signed) {

                mFindingsLayoutView.findViewById(R.id.etFloating).setOnClickListener(null);

            }

            mFindingsLayoutView.setLayoutParams(itemTvlyParams);
            itemFieldLayout.addView(mFindingsLayoutView);

            if (!isFrom) {
                /*Cross ImageIcon */
                ImageView crossIcon = new ImageView(activity);

                LinearLayout.LayoutParams crossIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                crossIconParams.setMargins(10, 10, 10, 10);
                crossIcon.setBackgroundResource(R.drawable.cross);
                crossIcon.setLayoutParams(crossIconParams);
                crossIcon.setForegroundGravity(Gravity.CENTER);
                crossIcon.setTag(selectedAssessments.indexOf(item));
                leftItemll.addView(crossIcon);

                crossIcon.setOnClickListener(v -> {

                    // Only after the user confirms is the row found by the id stored in its tag,
                    // then removed from the container and from selectedAssessments; any failure is
                    // logged.
                    DialogUtil.showConformationDialog((FragmentActivity) activity, DialogUtil.CONFIRM, messageStr, flag -> {

                        if (DialogUtil.isAccept(flag)) {
                            try {
                                int viewId = TextUtils.getIntegerValue(v.getTag().toString());
                                if (mObservationsLl.findViewById(viewId) != null) {

                                    mObservationsLl.removeView(mObservationsLl.findViewById(viewId));

                                    if (ListUtil.isValidList(selectedAssessments)) {
                                        selectedAssessments.remove(item);
                                    }
                                }
                            } catch (Exception ex) {
                                Logger.logException(ex);
                            }
                        }
                    });
                });
            }

            mainLayout.addView(leftItemll);

            // Inserting at index 0 puts the newest row at the top.
            mObservationsLl.addView(mainLayout, 0);
        }
    }

    /**
     * Returns true when the type equals "functional" or "cognitive", ignoring case.
     */
    private static boolean isFunctionalOrCognitive(String type) {

        return TextUtils.getValidText(type).equalsIgnoreCase(TYPE_FUNCTIONAL) || TextUtils.getValidText(type).equalsIgnoreCase(TYPE_CONGITIVE);

    }

    /**
     * The container is emptied on every call, so picking another status replaces the input instead
     * of stacking a new one. A status with reasons gets a reason spinner. Otherwise a multiline
     * text field appears, limited to 100 characters and 10 lines, and its edits are stored as the
     * findings description.
     */
    private static void addReasonSPOrComment(LinearLayout mReasonInPutLlLayout, LinearLayout.LayoutParams lpWrapLayoutParam, ClinicalAssessment selectedItem, ClinicalAssessmentItem assessmentItem, AssessmentStatus statuesItem) {


        mReasonInPutLlLayout.removeAllViews();
        mReasonInPutLlLayout.setVisibility(View.VISIBLE);

        if (statuesItem != null && statuesItem.isValidReasons()) {

            // With exactly one reason, that reason is written into the findings fields right away,
            // so the spinner shows it preselected.
            if(statuesItem.reasons.size() == 1){
                selectedItem.findings_description=statuesItem.reasons.get(0).description;
                selectedItem.findings_code=statuesItem.reasons.get(0).code;
                selectedItem.findings_id=statuesItem.reasons.get(0).id;
            }

            View caseTypeSpinner = CaseUtil.getCaseTypeSpinnerViewClinical(false, "Result / Reason", false, 0, TextUtils.getValidText(selectedItem.findings_description), SpinnerUtil.getSpinnerData(statuesItem.reasons), null);
            caseTypeSpinner.setLayoutParams(lpWrapLayoutParam);
            // Picking a reason stores its id, code and description together.
            SpinnerUtil.setSpinnerListener((MaterialBetterSpinner) caseTypeSpinner.findViewById(R.id.customMaterialSpinner), item -> {
                StatusReason reason = (StatusReason) item.dataItem;
                selectedItem.findings_id = reason.id;
                selectedItem.findings_code = reason.code;
                selectedItem.findings_description = reason.description;

            });
            caseTypeSpinner.setVisibility(View.VISIBLE);
            mReasonInPutLlLayout.addView(caseTypeSpinner);
            Logger.log("");


            if (selectedItem.signed) {

                SpinnerUtil.disableSpinner(mReasonInPutLlLayout.getContext(), caseTypeSpinner.findViewById(R.id.customMaterialSpinner));

            }


        } else {

            FloatLabeledEditText floatingLabeledEditText = (FloatLabeledEditText) LayoutUtil.getLayoutInflater(mReasonInPutLlLayout.getContext()).inflate(R.layout.floating_label_input_layout_multiline, null, false);
            floatingLabeledEditText.setHint(Util.getSpannedString(mReasonInPutLlLayout.getContext(), "Result / Reason", false));
            EditText editText = (EditText) floatingLabeledEditText.findViewById(R.id.etFloating);
            Util.setInputTextLength(editText, 100);
            editText.setMaxLines(10);
            editText.setMinHeight(Util.dpToPx(mReasonInPutLlLayout.getContext(), 100));
            editText.setText(TextUtils.getValidText(selectedItem.findings_description));
            // The watcher is added before the second setText below, so that call already fires it:
            // findings_id and findings_code become null and the trimmed text is stored as the
            // description.
            editText.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    selectedItem.findings_id = null;
                    selectedItem.findings_code = null;
                    selectedItem.findings_description = editable.toString().trim();

                }
            });

            editText.setText(TextUtils.getValidText(selectedItem.findings_description));
            // Signed rows get a read-only text field.
            if (selectedItem.signed) {
                Util.markDisableEditText(editText);
            }
            mReasonInPutLlLayout.addView(floatingLabeledEditText);
            // The listener receives each newly created reason EditText.
            if (mCommentAddedListener != null) {
                mCommentAddedListener.setSelectedData(editText);
            }

        }

    }

    private static void updateDate(ClinicalAssessment item, String mFinalDisplayedDateStr) {
        if (item != null) {
            item.recordedDatetime = mFinalDisplayedDateStr;
        }
    }

    /**
     * Precondition: the item must be in the list; otherwise indexOf returns -1 and remove(-1)
     * throws IndexOutOfBoundsException.
     */
    private static void updateModel(ClinicalAssessment item) {
        int index = selectedAssessments.indexOf(item);
        selectedAssessments.remove(index);
        selectedAssessments.add(index, item);
    }


    /**
     * Keeps a reference to the source item, and getStatusById reads status options through that
     * reference. The status and findings fields are not copied.
     */
    public static ClinicalAssessment getAssessmentFromItem(ClinicalAssessmentItem item) {
        ClinicalAssessment observation = new ClinicalAssessment();

        observation.clinical_assessment_id = item.id;
        observation.code = item.code;
        observation.type = item.type;
        observation.description = item.description;
        observation.recordedDatetime = item.recordedDatetime;
        observation.clinicalAssessmentItem = item;


        return observation;
    }

    /**
     * Returns the first status whose name matches id, ignoring case. Returns null when the id is
     * blank, the status list is invalid, or nothing matches.
     */
    public static AssessmentStatus getStatusById(ClinicalAssessment item, String id) {

        if (isValidStatuses(item) && TextUtils.isTextValid(id)) {

            for (AssessmentStatus statuses : item.clinicalAssessmentItem.status) {

                if (TextUtils.getValidText(statuses.status).equalsIgnoreCase(id)) {
                    return statuses;
                }
            }
        }

        return null;
    }

    /**
     * True only when the item, its source item and that item's non-empty status list are all
     * present.
     */
    public static boolean isValidStatuses(ClinicalAssessment item) {

        return item != null && item.clinicalAssessmentItem != null && ListUtil.isValidArrayList(item.clinicalAssessmentItem.status);
    }

}
