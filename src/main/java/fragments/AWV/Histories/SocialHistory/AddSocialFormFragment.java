/*
 * Edits the fields of one status inside a social-history entry held in the AddSocialHistoryModel
 * singleton, and marks that status as the entry's only selected one. onCreate reads the arguments
 * and stores a clone of the entry at mParentPosition as a backup. onViewCreated wires the Save and
 * Cancel buttons, and each onResume rebuilds the form through SocialHistoryUtil and looks up the
 * date spinners by tag. Every field change is written straight into historyArray, so a confirmed
 * cancel has to put the backup back, while Save only runs after validateForm passes.
 */
package fragments.AWV.Histories.SocialHistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.AWV.Histories.SocialHistory.listeners.SocialHistoryClickEventListener;
import fragments.AWV.Histories.SocialHistory.model.AddSocialHistoryModel;
import fragments.AWV.Histories.SocialHistory.model.SocialHistory;
import fragments.BaseFragment;

import java.util.Iterator;
import java.util.Map;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.FloatLabeledEditText;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.NumberUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;

public class AddSocialFormFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; the direction argument uses
     * the literal key "direction_key" instead of a constant.
     */
    private static final String BUNDLE_PARENT_POSITION = "bundle_parent_position";
    private static final String BUNDLE_HISTORY_STATUS = "bundle_history_status";
    private static final String BUNDLE_POSITION = "bundle_status_position";
    private static final String BUNDLE_STATUS_TITLE = "bundle_status_title";

    private String mNavigationDirection = "";
    private String mStatusTitle = "";
    /**
     * Set again on each populateFormData by tag lookup; any of them is null when the built form
     * has no view with that tag.
     */
    private MaterialSpinner mStartDaySp, mStartMonthSp, mStartYearSp, mEndDaySp, mEndMonthSp, mEndYearSp;
    /**
     * Index into the status list of the entry at mParentPosition in historyArray; both indexes
     * address the status being edited.
     */
    private int mStatusPosition = 0;
    private int mParentPosition = 0;
    private SocialHistory.SocialStatus mSelectedChild;
    private LinearLayout mParentView;
    private EditText etComponentComments;
    private SocialHistoryUtil mSocialHistoryUtil;
    /**
     * Snapshot of the parent entry taken before any edits, restored into historyArray when the
     * user confirms leaving.
     */
    private SocialHistory mBackupData;

    /**
     * Packs the edited status as a Serializable together with its two indexes; onCreate reads them
     * back.
     */
    public static AddSocialFormFragment newInstance(final String direction, final int position,
                                                    final SocialHistory.SocialStatus child,
                                                    final String statusTitle,
                                                    final int parent_position) {

        AddSocialFormFragment fragment = new AddSocialFormFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", direction);
        bundle.putString(BUNDLE_STATUS_TITLE, statusTitle);
        bundle.putInt(BUNDLE_POSITION, position);
        bundle.putInt(BUNDLE_PARENT_POSITION, parent_position);
        bundle.putSerializable(BUNDLE_HISTORY_STATUS, child);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            if (getArguments().containsKey("direction_key")) {
                mNavigationDirection = getArguments().getString("direction_key");
            }
            if (getArguments().containsKey(BUNDLE_POSITION)) {
                mStatusPosition = getArguments().getInt(BUNDLE_POSITION);
            }
            // getSerializable yields null when the key is absent, yet populateFormData reads
            // mSelectedChild.fields, so callers must supply a status.
            mSelectedChild = (SocialHistory.SocialStatus) getArguments().getSerializable(BUNDLE_HISTORY_STATUS);
            mStatusTitle = getArguments().getString(BUNDLE_STATUS_TITLE);
            // Falls back to 0 when the key is missing, which selects the first entry of
            // historyArray.
            mParentPosition = getArguments().getInt(BUNDLE_PARENT_POSITION);
        }
        // Requires historyArray to already hold an entry at mParentPosition; the clone is taken
        // here, before the form can change the model.
        mBackupData = AddSocialHistoryModel.getInstance().historyArray.get(mParentPosition).clone();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume keeps the views in step with the model and refreshes the
        // spinner references used by validateForm.
        populateFormData();
    }

    @Override
    public void onCustomBackPress() {
        // Nothing changes unless the user answers CONFIRM_YES; then the backup replaces the edited
        // entry and the base back handling runs, otherwise the form stays open.
        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.CANCEL_MSG,
                value -> {
                    if (value == DialogUtil.CONFIRM_YES) {
                        AddSocialHistoryModel.getInstance().historyArray.set(mParentPosition, mBackupData);
                        super.onCustomBackPress();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowButton();
        // mSocialHistoryUtil exists only after populateFormData has run, so Nuance is closed only
        // when a form was built with it enabled.
        if (mSocialHistoryUtil != null &&
                mSocialHistoryUtil.isNuanceEnabled()) {
            NuanceUtil.getInstance().close();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the status title under the title bar; skipped when no status was passed.
        if (mSelectedChild != null)
            setTitleBarBelowText(mSelectedChild.title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_social_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the fragment instance across configuration changes, so fields such as mBackupData
        // and the positions survive.
        setRetainInstance(true);
        mAQuery = new AQuery(getAct(), view);
        initUIControls();
    }

    private void initUIControls() {
        mParentView = (LinearLayout) mAQuery.id(R.id.form_parent_view).getView();
        etComponentComments = Util.getFloatingLabelCommentInput(mAQuery,
                "Comments", R.id.edt_form_comments, false);
        mAQuery.id(R.id.btnSave).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field values are already in the model, so saving only needs validation
                // before updating the selection and leaving.
                if (validateForm()) {
                    saveModelData();
                }

            }
        });
        mAQuery.id(R.id.btnCancel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel takes the same confirm-and-restore path as the back key.
                onCustomBackPress();
            }
        });
    }

    /**
     * Start-date rules: a start day needs a start month; otherwise, if a start day, start month,
     * end month or end year is set, a start year is required, and only the first failing start
     * message is shown. For "Former Smoker", an end day needs an end month, and a set end month or
     * end year needs an end year. The checks don't stop early, so several toasts can appear, and
     * any failure makes the result false.
     */
    private boolean validateForm() {
        boolean isvalidDate = true;
        boolean result = true, isEndDateReq = false;
        boolean shouldValidate = false;

        isvalidDate = TextUtils.isValidEditTextString(mStartDaySp);
        if (isvalidDate || TextUtils.isValidEditTextString(mStartMonthSp) || TextUtils.isValidEditTextString(mEndMonthSp)
                || TextUtils.isValidEditTextString(mEndYearSp)) {
            shouldValidate = true;
        }
        if (isvalidDate && !TextUtils.isValidEditTextString(mStartMonthSp)) {
            showToast("Please Add Start Month");
            result = false;
        } else if (shouldValidate && !TextUtils.isValidEditTextString(mStartYearSp)) {
            showToast("Please Add Start Year");
            result = false;
        }
        if (mSelectedChild != null &&
                TextUtils.areTwoStrEqIgnore(mSelectedChild.title, "Former Smoker")) {
            isvalidDate = TextUtils.isValidEditTextString(mEndDaySp);
            if (TextUtils.isValidEditTextString(mEndMonthSp)) {
                isEndDateReq = true;

            } else if (TextUtils.isValidEditTextString(mEndYearSp)) {
                isEndDateReq = true;
            }
            if (isvalidDate && !TextUtils.isValidEditTextString(mEndMonthSp)) {
                showToast("Please Add End Month");
                result = false;
            } else if (isEndDateReq && !TextUtils.isValidEditTextString(mEndYearSp)) {
                showToast("Please Add End Year");
                result = false;
            }
        }
        // Parsed values feed an ordering check made only for "Former Smoker"; it compares year
        // first, then month, then day.
        int endYear = NumberUtil.getIntegerValue(TextUtils.getEditTextValue(mEndYearSp));
        int startYear = NumberUtil.getIntegerValue(TextUtils.getEditTextValue(mStartYearSp));

        int endMonth = NumberUtil.getIntegerValue(TextUtils.getEditTextValue(mEndMonthSp));
        int startMonth = NumberUtil.getIntegerValue(TextUtils.getEditTextValue(mStartMonthSp));

        int endDay = NumberUtil.getIntegerValue(TextUtils.getEditTextValue(mEndDaySp));
        int startDay = NumberUtil.getIntegerValue(TextUtils.getEditTextValue(mStartDaySp));

        int yearDiff = endYear - startYear;
        int monthDiff = endMonth - startMonth;
        int dayDiff = endDay - startDay;
        if (mSelectedChild != null && TextUtils.getValidText(mSelectedChild.title).equalsIgnoreCase("Former Smoker")) {

            // Example: start 2010-05 and end 2010-03 give yearDiff 0 and monthDiff -2, which
            // fails; start 2010-05-20 and end 2010-05-10 give dayDiff -10, which also fails.
            if (yearDiff < 0) {
                showToast("End date should be after Start Date");
                result = false;
            } else {
                if (monthDiff < 0 && yearDiff == 0) {
                    showToast("End date should be after Start Date");
                    result = false;
                } else if (monthDiff == 0 && yearDiff == 0 && dayDiff < 0) {
                    showToast("End date should be after Start Date");
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Finds the view tagged with key, then its FloatLabeledEditText with id floatLabelSpinner, and
     * casts that field's edit text to MaterialSpinner; returns null when the root, the tagged view
     * or the edit text is missing.
     */
    private MaterialSpinner getSpinner(View rootView, String key) {
        if (rootView != null) {
            View dateView = rootView.findViewWithTag(TextUtils.getValidText(key));
            if (dateView != null) {
                FloatLabeledEditText dayFluidView = (FloatLabeledEditText) dateView.findViewById(R.id.floatLabelSpinner);
                if (dayFluidView.getEditText() != null) {
                    return (MaterialSpinner) dayFluidView.getEditText();
                }
            }
        }
        return null;
    }

    private void populateFormData() {
        // Clears the previous build so that repeated resumes don't stack duplicate forms.
        mParentView.removeAllViews();
        mSocialHistoryUtil = new SocialHistoryUtil();
        // Each callback writes the changed field into the model status at
        // [mParentPosition][mStatusPosition], replacing the entry at the field's position, then
        // marks this status selected. The size check keeps the get call within historyArray's
        // bounds, and the spinner callback also ignores a null field.
        LinearLayout fieldsLayout = (LinearLayout) mSocialHistoryUtil.getSocialHistoryFormContentView(getAct(), mSelectedChild.fields,
                mStatusTitle, new SocialHistoryClickEventListener() {
                    @Override
                    public void OnSpinnerDataSelected(SocialHistory.HistoryField field, int position) {
                        if (field != null && AddSocialHistoryModel.getInstance().isValidHistoryData() &&
                                AddSocialHistoryModel.getInstance().historyArray.size() > mParentPosition) {
                            AddSocialHistoryModel.getInstance().historyArray.get(mParentPosition).status
                                    .get(mStatusPosition).fields.set(position, field);
                            toggleSelectionField();
                        }
                    }

                    @Override
                    public void OnRadioButtonClicked(SocialHistory.HistoryField field, int position) {
                        if (AddSocialHistoryModel.getInstance().isValidHistoryData() &&
                                AddSocialHistoryModel.getInstance().historyArray.size() > mParentPosition) {
                            AddSocialHistoryModel.getInstance().historyArray.get(mParentPosition).status
                                    .get(mStatusPosition).fields.set(position, field);
                            toggleSelectionField();
                        }
                    }

                    @Override
                    public void OnInputTextChanged(String txt, SocialHistory.HistoryField field, int position) {
                        if (AddSocialHistoryModel.getInstance().isValidHistoryData() &&
                                AddSocialHistoryModel.getInstance().historyArray.size() > mParentPosition) {
                            AddSocialHistoryModel.getInstance().historyArray.get(mParentPosition).status
                                    .get(mStatusPosition).fields.set(position, field);
                            toggleSelectionField();

                        }
                    }
                });

        // An empty layout is not attached, so the spinner lookups below then return null.
        if (fieldsLayout.getChildCount() > 0) {
            mParentView.addView(fieldsLayout);
        }
        mStartDaySp = getSpinner(mParentView, "start_day");
        mStartMonthSp = getSpinner(mParentView, "start_month");
        mStartYearSp = getSpinner(mParentView, "start_year");
        mEndDaySp = getSpinner(mParentView, "end_day");
        mEndMonthSp = getSpinner(mParentView, "end_month");
        mEndYearSp = getSpinner(mParentView, "end_year");
        // Speech input is set up only when Nuance is enabled and the util built a comment field;
        // failures are logged so the form still shows.
        if (mSocialHistoryUtil.isNuanceEnabled() && mSocialHistoryUtil.getEdtComment() != null) {
            try {
                setNuanceOnCommentsField();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    /**
     * Common Method to attach nuance view
     */
    private void setNuanceOnCommentsField() {
        if (isValidAct()) {
            getAct().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Speech input is turned off on every spinner held in the util's map, then
                    // turned on for the comment field in a later handler post, and that field
                    // takes focus.
                    Iterator<Map.Entry<String, SocialHistoryUtil.SpinnerData>> it = mSocialHistoryUtil.getSpinnerMap().entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        disableSpeechViewNew(((SocialHistoryUtil.SpinnerData) pair.getValue()).spinner);
                    }
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            enableSpeechView(mSocialHistoryUtil.getEdtComment());
                            mSocialHistoryUtil.getEdtComment().requestFocus();
                        }
                    });

                }
            });
        }
    }

    private void saveModelData() {
        // Field edits are already in the model through the callbacks, so saving only fixes the
        // selection and then pops back to AddSocialHistoryFragment.
        toggleSelectionField();
        Util.popupUntilPassingFragment(getAct(), AddSocialHistoryFragment.class.getName());
    }

    /**
     * Make only one status selected
     */
    private void toggleSelectionField() {
        // Proceeds only when the model, the parent's status list and the fields of the edited
        // status are valid and the field list is non-empty.
        if (AddSocialHistoryModel.getInstance().isValidHistoryData() &&
                AddSocialHistoryModel.getInstance().historyArray.get(mParentPosition).isValidHistoryStatus()
                && AddSocialHistoryModel.getInstance().historyArray.get(mParentPosition).isValidHistoryFields(mStatusPosition)
                && !AddSocialHistoryModel.getInstance().historyArray.get(mParentPosition)
                .status.get(mStatusPosition).fields.isEmpty()
                ) {
            SocialHistory.SocialStatus status = AddSocialHistoryModel.getInstance().historyArray.get(mParentPosition)
                    .status.get(mStatusPosition);

            // Each status ends up selected exactly when its title matches the edited status's
            // title, ignoring case. For example, with statuses "Never", "Current" and "Former
            // Smoker" and mStatusPosition 2, only the third is true, and statuses that share that
            // title would all be selected.
            int index = 0;
            for (SocialHistory.SocialStatus s : AddSocialHistoryModel.getInstance().historyArray.get(mParentPosition).status) {
                s.selected = status.title.equalsIgnoreCase(s.title);

                AddSocialHistoryModel.getInstance().historyArray.get(mParentPosition).status.set(index, s);

                index++;
            }
        }
    }

    @Override
    public void showHideKeyboard(boolean status) {
        // Keyboard show/hide is handled by the base class relative to the llButtons bar.
        handleKeyboard(status, R.id.llButtons);
    }
}
