/*
 * Shows a form for adding or editing one menstrual history record for the selected patient and
 * posts it through HistoryService. A record passed to getInstance switches the form into edit
 * mode: its values fill the inputs, the save button reads "Update", and its id and history id go
 * into the request. The text, radio and date listeners and the spinner callback all re-check the
 * form, so the save button is enabled only once at least one value is set. Views are built and
 * listeners attached before stored values are filled in. The server reply arrives in
 * addMensturalHistoryCallback, which closes the screen only on a success code.
 */
package fragments.AWV.Histories.OBGynHistory.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.AWV.Histories.OBGynHistory.models.MenstrualHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryMetaModel;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddMenstrualHistoryFragment extends BaseFragment implements DateTimePickerUtil.OnDateSetCustomListener {
    /**
     * Bundle key for the record being edited; getInstance writes it and onCreate reads it back.
     */
    private static final String MENSTRUAL_OBJ_PASS_KEY = "MENSTRUAL_OBJ_PASS_KEY";
    private EditText mLastMenstrualDateEdt, mPriorMensesDateEdt, mMenarcheYearEdt, mMenstrualFrqEdt, mDurationDaysEdt, mHcgDateEdt, mCommentsEdt;
    private MaterialSpinner mMenstrualFlowSp;
    private RadioGroup mLastMenstrualRdGrp, mMonthlyMesesRdGrp, mNormalDurationRdGrp, mRcpConceptionRdGrp;

    /**
     * Values sent as last_month_period_type; populateEditValues also matches them, ignoring case,
     * against stored values to pick a radio button.
     */
    private static final String DEFINITE = "definite";
    private static final String APPROXIMATE = "approximate";
    private static final String UNKNOWN = "unknown";

    /**
     * Flow option chosen in the spinner; it stays null until the user picks one or an edit
     * record's flow id matches a meta option, and while null no menstrual_flow key is sent.
     */
    private OBGynHistoryMetaModel.MetaObj mSelectedMensturalFlow;
    /**
     * Record being edited, or null when adding; this null check decides add versus update across
     * the fragment.
     */
    private MenstrualHistoryModel.Menstrual mSelectedMenstrual;
    /**
     * Shared answer strings for the three yes/no radio groups, used both to read stored values and
     * to build the request.
     */
    private static final String YES = "yes";
    private static final String NO = "no";

    public AddMenstrualHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * A null selectedObj gives an add form. The record is put in the arguments as Serializable, so
     * it survives fragment re-creation.
     */
    public static AddMenstrualHistoryFragment getInstance(String direction, MenstrualHistoryModel.Menstrual selectedObj) {

        AddMenstrualHistoryFragment fragment = new AddMenstrualHistoryFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        args.putSerializable(MENSTRUAL_OBJ_PASS_KEY, selectedObj);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            // Read in onCreate so the record is set before onViewCreated fills the views from it.
            mSelectedMenstrual = (MenstrualHistoryModel.Menstrual) getArguments().getSerializable(MENSTRUAL_OBJ_PASS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_mentrual_hist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            // initViews must run first: populateEditValues writes into the fields it assigns, and
            // because listeners are already attached, each filled value re-checks the save button.
            initViews();
            populateEditValues();
        }
    }

    private void initViews() {

        // Date fields are non-typing inputs that open a picker on tap; the picker result comes
        // back through onDateSetCustom.
        mLastMenstrualDateEdt = Util.getDisableFloatingInput(mAQuery, "Last Menstural Period", R.id.edt_last_menstrual_date, false, null, false);
        mLastMenstrualDateEdt.setOnClickListener(e -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), e, false, true);
            // The listener is registered on the shared picker instance at each tap, so the picker
            // reports back to this fragment.
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(this);
        });
        mPriorMensesDateEdt = Util.getDisableFloatingInput(mAQuery, "Prior Menses", R.id.edt_prior_menses_date, false, null, false);
        mPriorMensesDateEdt.setOnClickListener(e -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), e, false, true);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(this);
        });
        mMenarcheYearEdt = Util.getNumberFloatingInput(mAQuery, "Menarche (Year)", R.id.edt_menarche_year, 0, false);
        mMenarcheYearEdt.addTextChangedListener(textWatcher);
        mMenstrualFrqEdt = Util.getNumberFloatingInput(mAQuery, "Menstural Frequency (Days)", R.id.edt_menstrual_freq, 2, false);
        mMenstrualFrqEdt.addTextChangedListener(textWatcher);
        mDurationDaysEdt = Util.getNumberFloatingInput(mAQuery, "Duration (Days)", R.id.edt_duration, 2, false);
        mDurationDaysEdt.addTextChangedListener(textWatcher);
        mHcgDateEdt = Util.getDisableFloatingInput(mAQuery, "hCG+", R.id.edt_hcg_date, false, null, false);
        mHcgDateEdt.setOnClickListener(e -> {
            // Unlike the two period dates, the hCG picker gets false as its last flag.
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), e, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(this);
        });
        mCommentsEdt = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.edt_comments, false);
        mCommentsEdt.addTextChangedListener(textWatcher);
        mLastMenstrualRdGrp = (RadioGroup) mAQuery.id(R.id.rdgrp_last_menstrual).getView();
        mLastMenstrualRdGrp.setOnCheckedChangeListener(checkedChangeListener);
        mMonthlyMesesRdGrp = (RadioGroup) mAQuery.id(R.id.rdgrp_monthly_menses).getView();
        mMonthlyMesesRdGrp.setOnCheckedChangeListener(checkedChangeListener);
        mNormalDurationRdGrp = (RadioGroup) mAQuery.id(R.id.rdgrp_normal_duration).getView();
        mNormalDurationRdGrp.setOnCheckedChangeListener(checkedChangeListener);
        mRcpConceptionRdGrp = (RadioGroup) mAQuery.id(R.id.rdgrp_rcp_conception).getView();
        mRcpConceptionRdGrp.setOnCheckedChangeListener(checkedChangeListener);
        mMenstrualFlowSp = getSpinner("Menstural Flow", R.id.sp_menstrual_flow, false, null);
        setMenstrualFlowSpData();

        // Edit mode only relabels the button; the same addMensturalHistory handles both add and
        // update.
        if (mSelectedMenstrual != null)
            ((AQuery) mAQuery.id(R.id.btnSave)).text("Update");
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked((e) -> addMensturalHistory());
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked((e) -> onCustomBackPress());
        // Sets the starting button state, which is disabled for a blank add form.
        OBGynUtil.enableSaveButton(mAQuery, !isFormEmpty());
    }

    /**
     * Fills the flow spinner from the shared meta singleton; if that list is not valid, the
     * spinner stays empty and no flow can be chosen.
     */
    private void setMenstrualFlowSpData() {
        if (OBGynHistoryMetaModel.getInstance().isValidMenstrualFlowList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mMenstrualFlowSp, SpinnerUtil.getSpinnerData(OBGynHistoryMetaModel.getInstance().response.data.menstrualFlowList), data -> {
                mSelectedMensturalFlow = (OBGynHistoryMetaModel.MetaObj) data.dataItem;
                // A spinner pick always enables save, with no need to re-check the other fields.
                OBGynUtil.enableSaveButton(mAQuery, true);

            });

            if (mSelectedMenstrual != null) {
                // Preselects the stored flow by matching its id against the meta options; with no
                // match the field stays null and the spinner shows no default.
                mSelectedMensturalFlow = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().response.data.menstrualFlowList, mSelectedMenstrual.menstrualFlow);
                if (mSelectedMensturalFlow != null)
                    SpinnerUtil.setSpinnerDefaultData(mMenstrualFlowSp, mSelectedMensturalFlow.title);
            }

        }
    }

    /**
     * Copies each non-empty stored value into its view, turning server dates into display dates.
     * For radio groups, a value matching no known answer leaves id at -1, and RadioGroup.check(-1)
     * clears the selection instead of failing.
     */
    private void populateEditValues() {
        if (mSelectedMenstrual != null) {
            if (TextUtils.isTextValid(mSelectedMenstrual.lastMonthPeriod)) {
                mLastMenstrualDateEdt.setText(DateTimeUtil.getDisplayDate(mSelectedMenstrual.lastMonthPeriod));
            }
            if (TextUtils.isTextValid(mSelectedMenstrual.lastMonthPeriodType)) {
                int id = -1;
                if (TextUtils.areTwoStrEqIgnore(mSelectedMenstrual.lastMonthPeriodType, DEFINITE)) {
                    id = R.id.rd_definite;
                } else if (TextUtils.areTwoStrEqIgnore(mSelectedMenstrual.lastMonthPeriodType, APPROXIMATE)) {
                    id = R.id.rd_approximate;
                } else if (TextUtils.areTwoStrEqIgnore(mSelectedMenstrual.lastMonthPeriodType, UNKNOWN)) {
                    id = R.id.rd_unknown;
                }
                mLastMenstrualRdGrp.check(id);
            }
            if (TextUtils.isTextValid(mSelectedMenstrual.priorMenses)) {
                mPriorMensesDateEdt.setText(DateTimeUtil.getDisplayDate(mSelectedMenstrual.priorMenses));
            }


            if (TextUtils.isTextValid(mSelectedMenstrual.menarche)) {
                mMenarcheYearEdt.setText(mSelectedMenstrual.menarche);
            }
            if (TextUtils.isTextValid(mSelectedMenstrual.menstrualFrequency)) {
                mMenstrualFrqEdt.setText(mSelectedMenstrual.menstrualFrequency);
            }
            if (TextUtils.isTextValid(mSelectedMenstrual.menstrualDays)) {
                mDurationDaysEdt.setText(mSelectedMenstrual.menstrualDays);
            }

            if (TextUtils.isTextValid(mSelectedMenstrual.hcg)) {
                mHcgDateEdt.setText(DateTimeUtil.getDisplayDate(mSelectedMenstrual.hcg));
            }
            if (TextUtils.isTextValid(mSelectedMenstrual.monthlyMenses)) {

                int id = -1;
                if (TextUtils.areTwoStrEqIgnore(mSelectedMenstrual.monthlyMenses, YES)) {
                    id = R.id.rd_menses_yes;
                } else if (TextUtils.areTwoStrEqIgnore(mSelectedMenstrual.monthlyMenses, NO)) {
                    id = R.id.rd_menses_no;
                }
                mMonthlyMesesRdGrp.check(id);
            }

            if (TextUtils.isTextValid(mSelectedMenstrual.normalDuration)) {
                int id = -1;
                if (TextUtils.areTwoStrEqIgnore(mSelectedMenstrual.normalDuration, YES)) {
                    id = R.id.rd_normal_yes;
                } else if (TextUtils.areTwoStrEqIgnore(mSelectedMenstrual.normalDuration, NO)) {
                    id = R.id.rd_normal_no;
                }
                mNormalDurationRdGrp.check(id);
            }
            if (TextUtils.isTextValid(mSelectedMenstrual.bcpConception)) {
                int id = -1;
                if (TextUtils.areTwoStrEqIgnore(mSelectedMenstrual.bcpConception, YES)) {
                    id = R.id.rd_conception_yes;
                } else if (TextUtils.areTwoStrEqIgnore(mSelectedMenstrual.bcpConception, NO)) {
                    id = R.id.rd_conception_no;
                }

                mRcpConceptionRdGrp.check(id);
            }

            if (TextUtils.isTextValid(mSelectedMenstrual.comments)) {
                mCommentsEdt.setText(mSelectedMenstrual.comments);
            }
        }
    }

    /**
     * Reads the form, validates it and sends one create-or-update request. Dates go back from
     * display format to server format, and empty text fields are sent as returned by getFieldText.
     */
    private void addMensturalHistory() {

        String lastMenstrualDate = TextUtils.getServerFormatDate(TextUtils.getFieldText(mLastMenstrualDateEdt));
        String priorMensesDate = TextUtils.getServerFormatDate(TextUtils.getFieldText(mPriorMensesDateEdt));
        String hcgDate = TextUtils.getServerFormatDate(TextUtils.getFieldText(mHcgDateEdt));
        String lastMenstrualOpt = getMonthPeriodType();

        // An LMP date needs its type: with a date picked but no Definite/Approximate/Unknown
        // chosen, a toast is shown and nothing is sent. A type with no date passes.
        if (TextUtils.isTextValid(lastMenstrualDate) && !TextUtils.isTextValid(lastMenstrualOpt)) {
            showToast("please select LMP option");
            return;
        }

        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("last_month_period", lastMenstrualDate);
            requestObj.put("last_month_period_type", lastMenstrualOpt);
            requestObj.put("perior_menses", priorMensesDate);
            requestObj.put("menarche", TextUtils.getFieldText(mMenarcheYearEdt));
            requestObj.put("menstrual_frequency", TextUtils.getFieldText(mMenstrualFrqEdt));
            requestObj.put("menstrual_days", TextUtils.getFieldText(mDurationDaysEdt));
            requestObj.put("hcg", hcgDate);
            if (mSelectedMensturalFlow != null)
                requestObj.put("menstrual_flow", mSelectedMensturalFlow.optionId);
            requestObj.put("monthly_menses", getRadioOpt(mMonthlyMesesRdGrp));
            requestObj.put("normal_duration", getRadioOpt(mNormalDurationRdGrp));
            requestObj.put("bcp_conception", getRadioOpt(mRcpConceptionRdGrp));
            requestObj.put("comments", TextUtils.getFieldText(mCommentsEdt));
            requestObj.put("pid", AppData.getInstance().getSelectedPatient().pid);
            if (mSelectedMenstrual != null) {
                // Present only in edit mode; these keys tell the service to update an existing
                // record instead of creating one.
                requestObj.put("id", mSelectedMenstrual.id);
                requestObj.put("history_id", mSelectedMenstrual.historyId);
            }

        } catch (JSONException e) {
            // A JSONException is only logged; the request below is still sent with whatever keys
            // were added before the failure.
            e.printStackTrace();
        }

        // The string passed to CallBack is the name of the public method
        // addMensturalHistoryCallback below.
        new HistoryService(getAct()).addMenstrualHistory(requestObj, new CallBack(this, "addMensturalHistoryCallback"), true);
    }

    /**
     * Stores the reply in the GeneralModel singleton, then reads the status through ServiceUtil
     * and Constants.
     */
    public void addMensturalHistoryCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);

        if (ServiceUtil.isGeneralCodeValid()) {
            // The screen closes only on a valid code; on failure the form stays open with its
            // values so the user can retry.
            popupBackDefault();
        }
        // Runs on both success and failure, so the user always sees the server message.
        showToast(Constants.getGeneralMsg());
    }


    /**
     * Turns the checked LMP radio into its string; with nothing checked (or an unknown id) it
     * returns the inherited NONE value.
     */
    private String getMonthPeriodType() {
        String type = NONE;
        switch (mLastMenstrualRdGrp.getCheckedRadioButtonId()) {

            case R.id.rd_approximate:
                type = APPROXIMATE;
                break;
            case R.id.rd_definite:
                type = DEFINITE;
                break;
            case R.id.rd_unknown:
                type = UNKNOWN;
                break;
        }
        return type;
    }

    /**
     * One listener shared by all four radio groups; any check change re-runs the emptiness test.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = (radioGroup, id) -> OBGynUtil.enableSaveButton(mAQuery, !isFormEmpty());

    /**
     * Serves all three yes/no groups by mapping each group's yes id to YES and each no id to NO; a
     * new yes/no button must be added to these cases or it reads as NONE.
     */
    private String getRadioOpt(RadioGroup rg) {
        String type = NONE;
        switch (rg.getCheckedRadioButtonId()) {

            case R.id.rd_menses_no:
            case R.id.rd_normal_no:
            case R.id.rd_conception_no:

                type = NO;
                break;
            case R.id.rd_menses_yes:
            case R.id.rd_normal_yes:
            case R.id.rd_conception_yes:

                type = YES;
                break;
        }
        return type;
    }

    /**
     * One watcher shared by the typed fields; re-checking after each edit lets clearing the last
     * value disable save again.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            OBGynUtil.enableSaveButton(mAQuery, !isFormEmpty());
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Sets the title on each start, so the subtitle is restored when returning to this screen.
        setTitleBarBelowText("Add Menstrual");
        // Disables speech input on all fields first, then enables it on comments alone. The order
        // matters, since comments is in both calls.
        disableSpeechViewDelay(mLastMenstrualDateEdt, mPriorMensesDateEdt, mMenarcheYearEdt, mMenstrualFrqEdt, mDurationDaysEdt, mHcgDateEdt, mCommentsEdt);
        enableSpeechViewDelay(mCommentsEdt);
    }

    @Override
    public void onDestroyView() {
        // Closes the shared speech session before the view is torn down, so it does not outlive
        // the fields it was bound to.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean isKeyboardShown) {
        // Passes the bottom button bar so the base class can adjust it as the keyboard shows or
        // hides.
        handleKeyboard(isKeyboardShown, R.id.llBottomButtons);
    }

    /**
     * True only when every text field and radio group is blank and no flow is selected. Example:
     * typing "28" into frequency makes isAnyValidValues true, so this returns false and save is
     * enabled.
     */
    private boolean isFormEmpty() {
        return !TextUtils.isAnyValidValues(TextUtils.getFieldText(mLastMenstrualDateEdt),
                TextUtils.getFieldText(mPriorMensesDateEdt),
                TextUtils.getFieldText(mHcgDateEdt),
                getMonthPeriodType(),
                TextUtils.getFieldText(mMenarcheYearEdt),
                TextUtils.getFieldText(mMenstrualFrqEdt),
                TextUtils.getFieldText(mDurationDaysEdt),
                getRadioOpt(mMonthlyMesesRdGrp),
                getRadioOpt(mNormalDurationRdGrp),
                getRadioOpt(mRcpConceptionRdGrp),
                TextUtils.getFieldText(mCommentsEdt)) && mSelectedMensturalFlow == null;
    }

    @Override
    public void onDateSetCustom() {
        // A picked date always makes the form non-empty, so save is enabled without a full check.
        OBGynUtil.enableSaveButton(mAQuery, true);
    }
}
