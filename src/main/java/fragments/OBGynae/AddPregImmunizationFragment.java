/*
 * Form fragment for answering one pregnancy immunization record. getInstance stores the record in
 * the arguments, onCreate reads it back and creates the service, and onViewCreated binds the views
 * before filling them. A Yes/No radio choice switches between a month/year field and a
 * refusal-reason field, and Save stays disabled until one option is checked. Saving checks the
 * visible field, posts a JSON body, and the callback stores the result and leaves the screen on a
 * valid code.
 */
package fragments.OBGynae;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.OBGynae.model.PregImmunizationModel;
import fragments.encounter.services.ObGynaeService;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.TextUtils;
import util.utilities.volley.ServiceUtil;

public class AddPregImmunizationFragment extends BaseFragment {
    /**
     * Key shared by getInstance and onCreate, so the record written into the bundle is the one
     * read back.
     */
    private static String BUNDLE_OBJECT_PASS_KEY = "BUNDLE_OBJECT_PASS_KEY";

    private PregImmunizationModel.PregnancyImmunization mPregImmunization;
    private TextView mImmunizationTitle;
    private RadioButton mYesRdBtn;
    private EditText mMonthYearEdt;
    private RadioButton mNoRdBtn;
    private EditText mRefusalReasonEdt;

    private ObGynaeService mObGynaeService;

    public static AddPregImmunizationFragment getInstance(
            PregImmunizationModel.PregnancyImmunization pregImmunization) {
        AddPregImmunizationFragment fragment = new AddPregImmunizationFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_OBJECT_PASS_KEY, pregImmunization);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the arguments are invalid, mPregImmunization stays null and populateData fills
        // nothing.
        if (isValidArgs()) {
            mPregImmunization = (PregImmunizationModel.PregnancyImmunization) getArguments().
                    getSerializable(BUNDLE_OBJECT_PASS_KEY);
        }

        if (isValidAct()) {
            mObGynaeService = new ObGynaeService(getAct());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_preg_immunization, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            // mAQuery must exist before initViews and populateData, since every view lookup and
            // show/hide goes through it.
            mAQuery = new AQuery(getAct(), view);

            initViews();
            populateData();
        }
    }

    private void initViews() {
        mImmunizationTitle = getTV(mAQuery, R.id.tv_title);
        mYesRdBtn = (RadioButton) getView(mAQuery, R.id.rd_yes);
        mMonthYearEdt = getDisabledInputReq("Yes(Months/Years)", R.id.edt_month_year);
        // The field is disabled for typing. Tapping it opens a month/year picker that is handed
        // this field.
        mMonthYearEdt.setOnClickListener(v -> DateTimePickerUtil.getInstance().showMonthYearPicker(getAct(),
                mMonthYearEdt));

        mNoRdBtn = (RadioButton) getView(mAQuery, R.id.rd_no);
        mRefusalReasonEdt = getLabelInputReq("If No, Vaccine Indciated?",
                R.id.edt_refusal_reason);

        mAQuery.id(R.id.btnCancel).clicked(v -> popupBackDefault());
        mAQuery.id(R.id.btnSave).clicked(v -> savePregImmunization());

        mYesRdBtn.setOnClickListener(yesNoRdBtnClickListener);
        mNoRdBtn.setOnClickListener(yesNoRdBtnClickListener);
    }

    private void populateData() {
        if (mPregImmunization != null) {
            if (isTextValid(mPregImmunization.immunizationTitle)) {
                mImmunizationTitle.setText(TextUtils.fromHtml(TextUtils.getDifferentColorTextColon(
                        "Immunizations", mPregImmunization.immunizationTitle)));
            }

            if (isTextValid(mPregImmunization.yesNo)) {
                // The month/year and reason texts are filled only when yesNo has text, because
                // they sit inside this check.
                handleYesNoRdBtnClicks(TextUtils.getBoolFromStr(mPregImmunization.yesNo));

                if (isTextValid(mPregImmunization.monthYear)) {
                    String monthYearStr = mPregImmunization.monthYear;
                    // The stored " - " separator becomes "/" so that getYearMonthParamValue can
                    // split the text. For example, "7 - 2" becomes "7/2".
                    if (monthYearStr.contains(" - ")) {
                        monthYearStr = monthYearStr.replace(" - ", "/");
                    }

                    mMonthYearEdt.setText(monthYearStr);
                }

                if (isTextValid(mPregImmunization.refusalReason)) {
                    mRefusalReasonEdt.setText(mPregImmunization.refusalReason);
                }
            }
        }

        // This runs even with no record, so a new form starts with Save disabled until a choice is
        // made.
        setSaveButton();
    }

    /**
     * Applies the No state first and then overrides it with Yes when the flag is true. Afterward
     * exactly one radio is checked and only its field is visible.
     */
    private void handleYesNoRdBtnClicks(boolean isYesOrNoEnable) {
        mNoRdBtn.setChecked(true);
        mYesRdBtn.setChecked(false);

        showHideViewsForNo(true);
        showHideViewsForYes(false);

        if (isYesOrNoEnable) {
            mYesRdBtn.setChecked(true);
            mNoRdBtn.setChecked(false);

            showHideViewsForYes(true);
            showHideViewsForNo(false);
        }
    }

    private void showHideViewsForYes(boolean status) {
        // Always hides the field first and shows it again only when status is true. The same
        // pattern is used for the refusal field below.
        goneView(mAQuery, R.id.edt_month_year);

        if (status)
            showView(mAQuery, R.id.edt_month_year);
    }

    private void showHideViewsForNo(boolean status) {
        goneView(mAQuery, R.id.edt_refusal_reason);

        if (status)
            showView(mAQuery, R.id.edt_refusal_reason);
    }


    private void savePregImmunization() {
        // Only the field for the checked option is validated, and a failure returns before any
        // request is built.
        if (mYesRdBtn.isChecked() && !isTextValid(getFieldText(mMonthYearEdt))) {
            showToast("Please select month and year first");
            return;
        } else if (mNoRdBtn.isChecked() && !isTextValid(getFieldText(mRefusalReasonEdt))) {
            showToast("Please enter refusal reason");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mPregImmunization.id);
            jsonObject.put("pid", AppData.getInstance().getPatPid());
            jsonObject.put("immunization_title", mPregImmunization.immunizationTitle);
            // Yes is sent as "1" and No as "0". The month and year stay NONE unless Yes is
            // checked, and the reason stays NONE unless No is checked.
            jsonObject.put("yes_no", mYesRdBtn.isChecked() ? "1" : "0");
            String month = NONE;
            String year = NONE;
            if (mYesRdBtn.isChecked()) {
                month = getYearMonthParamValue(true);
                year = getYearMonthParamValue(false);
            }
            jsonObject.put("month", month);
            jsonObject.put("year", year);
            String reason = NONE;
            if (mNoRdBtn.isChecked()) {
                reason = getFieldText(mRefusalReasonEdt);
            }
            jsonObject.put("reason", reason);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback target is given by name as a string, so it has to match
        // savePregImmunizationCallback.
        mObGynaeService.addPregImmunization(jsonObject, new CallBack(this, "savePregImmunizationCallback"), true);
    }

    /**
     * The message toast is shown whatever the outcome, but the screen is popped only when
     * ServiceUtil reports a valid general code.
     */
    public void savePregImmunizationCallback(Object object, Object generalModel) {
        GeneralModel.getInstance().setList((GeneralModel) generalModel);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            popupBackDefault();
        }
    }


    /**
     * Splits the field on "/": segment 0 is the month and segment 1 the year, so "7/2" gives month
     * "7" and year "2". An empty field returns NONE.
     */
    public String getYearMonthParamValue(boolean monthParam) {
        String paramValue = NONE;
        if (isTextValid(getFieldText(mMonthYearEdt))) {
            String[] monthYearArr = getFieldText(mMonthYearEdt).split("/");
            paramValue = monthParam ? monthYearArr[0] : monthYearArr[1];
        }
        return paramValue;
    }

    private void setSaveButton() {
        AQuery aq = mAQuery.id(R.id.btnSave);
        aq.enabled(isFormValid());
    }

    /**
     * The form counts as valid as soon as either radio is checked, whatever the fields contain.
     */
    private boolean isFormValid() {
        return (mYesRdBtn.isChecked() || mNoRdBtn.isChecked());
    }

    /**
     * Both radios share this listener. A checked click first applies the No state, then switches
     * to Yes only when the clicked view is rd_yes. Save is re-evaluated after every click.
     */
    private final View.OnClickListener yesNoRdBtnClickListener = v -> {
        if (((RadioButton) v).isChecked()) {
            handleYesNoRdBtnClicks(false);

            if (v.getId() == R.id.rd_yes) {
                handleYesNoRdBtnClicks(true);
            }
        }
        setSaveButton();
    };

    @Override
    public void showHideKeyboard(boolean show) {
        // Keyboard show/hide is handled relative to the bottom button bar, which holds Cancel and
        // Save.
        handleKeyboard(show, R.id.llBottomButtons);
    }
}
