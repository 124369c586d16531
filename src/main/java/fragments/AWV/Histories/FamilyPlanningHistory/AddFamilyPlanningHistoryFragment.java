/*
 * Collects a family planning history form for the selected patient and posts it to the server.
 * Most answers are not read from the views at save time. Spinner selections, checkbox toggles and
 * two text watchers write them into the shared AddFamilyPlanningModel singleton as the user edits.
 * addFamilyPlanningHist later copies that model into a JSON request. The model is cleared and the
 * form is wired and adapted to the patient's gender in onViewCreated; a successful save pops back,
 * and listeners are detached when the view is destroyed.
 */
package fragments.AWV.Histories.FamilyPlanningHistory;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyPlanningHistory.enums.SpinnerTypes;
import fragments.AWV.Histories.FamilyPlanningHistory.models.AddFamilyPlanningModel;
import fragments.AWV.Histories.FamilyPlanningHistory.models.FamilyPlanningMetaModel;
import fragments.AWV.Histories.FamilyPlanningHistory.services.FamilyPlanningHistService;
import fragments.BaseFragment;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddFamilyPlanningHistoryFragment extends BaseFragment {

    /**
     * One spinner per question, all filled in setSpinnersAdapter. mBirthControlSp takes the birth
     * control option list and the rest share the general option list.
     */
    private MaterialSpinner mNextYearChildSp, mBirthControlSp, mCurrentSexualActiveSp,
            mEverUseCondomsSp, mPregnancyConcernSp, mSexWithManWomanSp, mVaginalAnalOralSexSp, mStdStiSp;
    private EditText mChildrenYouHave, mSexualPartnersPastYearEdt, mUnprotectedLastSexEdt;
    private LinearLayout mSexTypeChecksLL, mStdCheckLL;
    /**
     * Kept as fields so clearViewsListeners can remove the exact instances that addTextWatchToEdt
     * attached.
     */
    private TextWatcher mChildHaveWatcher, mLastSexWatcher;
    /**
     * True when the selected patient's gender equals "Male" ignoring case; any other value gets
     * the non-male layout and wording.
     */
    private boolean mIsMale;

    /**
     * Stores the caller's navigation direction under "direction_key" in the arguments bundle.
     */
    public static AddFamilyPlanningHistoryFragment getInstance(String direction) {
        AddFamilyPlanningHistoryFragment instance = new AddFamilyPlanningHistoryFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_family_planning_hist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resets the singleton before any listener is attached, so answers left from an earlier
        // visit cannot be saved with this form; this runs even when the activity check below
        // fails.
        AddFamilyPlanningModel.getInstance().onClear();

        // The order here matters. mIsMale must be set before initViews and updateFormForGender
        // read it, and initViews must create the spinners, layouts and fields before the adapter,
        // checkbox and watcher setup touch them.
        if (isValidAct()) {
            mIsMale = TextUtils.areTwoStringEqualIgnoreCase(AppData.getInstance()
                    .getSelectedPatient().gender, "Male");
            mAQuery = new AQuery(getAct(), view);
            initViews();
            setSpinnersAdapter();
            setCheckBoxClickListeners();
            addTextWatchToEdt();
            updateFormForGender();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the title bar text after a 200 ms delay on the UI handler rather than immediately.
        mUiHandler.postDelayed(() -> setTitleBarBelowText("Family Planning History"), 200L);
    }

    private void initViews() {
        // The first question's wording is chosen by mIsMale, which onViewCreated sets before
        // calling this.
        mAQuery.id(R.id.tv_planning_text).text(!mIsMale ? getStr(R.string.are_you_planning_to_have_a_child_within_the_next_year) :
                getStr(R.string.are_you_planning_on_becoming_a_father_within_the_next_year));
        mNextYearChildSp = getSpinner("Select", R.id.sp_next_year_child, false);
        mBirthControlSp = getSpinner("Select", R.id.sp_birth_control, false);
        mCurrentSexualActiveSp = getSpinner("Select", R.id.sp_current_sexual_active, false);
        mEverUseCondomsSp = getSpinner("Select", R.id.sp_ever_use_condoms, false);
        mPregnancyConcernSp = getSpinner("Select", R.id.sp_pregnancy_concern, false);
        mSexWithManWomanSp = getSpinner("Select", R.id.sp_sex_with_man_woman, false);
        mVaginalAnalOralSexSp = getSpinner("Select", R.id.sp_vaginal_anal_oral_sex, false);
        mStdStiSp = getSpinner("Select", R.id.sp_std_sti, false);
        // Only mChildrenYouHave gets a text watcher. The partner count field has none and is read
        // straight from the view in addFamilyPlanningHist.
        mChildrenYouHave = Util.getNumberFloatingInput(mAQuery, NONE, R.id.edt_children_you_have, 2, false);
        mSexualPartnersPastYearEdt = Util.getNumberFloatingInput(mAQuery, NONE,
                R.id.edt_sexual_partners_past_year, 2, false);
        // Filled only through the date picker opened on click. Its watcher copies the picked text
        // into the model, but the request re-reads the field and converts it with
        // DateTimeUtil.getServerDate.
        mUnprotectedLastSexEdt = Util.getDisableFloatingInput(mAQuery, NONE,
                R.id.edt_unprotected_last_sex, false, null, true);
        mUnprotectedLastSexEdt.setOnClickListener(view -> DateTimePickerUtil.getInstance()
                .showDatePickerDialog(getAct(), view, false, true));
        mSexTypeChecksLL = getLinearLayout(R.id.ll_sex_type_check, mAQuery);
        mStdCheckLL = getLinearLayout(R.id.ll_std_checks, mAQuery);

        mAQuery.id(R.id.btnCancel).clicked(v -> popupBackDefault());

        // Refuses to save with a toast unless the model reports that some answer was entered, so
        // an untouched form never reaches the service.
        mAQuery.id(R.id.btnSave).clicked(v -> {
            if (AddFamilyPlanningModel.getInstance().isDataAdded()) {
                addFamilyPlanningHist();
            } else {
                showToast("Empty data cannot be saved");
            }
        });
    }

    private void updateFormForGender() {
        if (mIsMale) {
            // Male patients skip the children count and pregnancy concern rows, so those model
            // fields stay as cleared in onViewCreated.
            goneView(mAQuery, R.id.ll_children, R.id.ll_preg_concern);
        } else {
            // Each STD checkbox gets a starred label, and its tag is set to the same text because
            // the checkbox listeners send the tag, not the label, to the model. Tags are read at
            // click time, so the new values apply even though the listeners were attached earlier.
            mAQuery.id(R.id.chk_std_chlamydia).text(getStr(R.string.chlamydia_star)).tag(getStr(R.string.chlamydia_star));
            mAQuery.id(R.id.chk_std_gonorrhea).text(getStr(R.string.gonorrhea_star)).tag(getStr(R.string.gonorrhea_star));
            mAQuery.id(R.id.chk_std_syphillis).text(getStr(R.string.syphillis_star)).tag(getStr(R.string.syphillis_star));
            // For non-male patients these rows are hidden, and their spinners stay unanswered
            // unless set elsewhere.
            goneView(mAQuery, R.id.ll_sexually_active, R.id.ll_sex_man_woman,
                    R.id.ll_ever_had_sex, R.id.ll_ever_had_sex, R.id.ll_sexually_active);
        }
    }

    private void setSpinnersAdapter() {
        // The SpinnerTypes value passed with each spinner tells the model which field a selection
        // belongs to.
        setSpinnerData(mNextYearChildSp, FamilyPlanningMetaModel.getInstance().getSpinnerOptions(), SpinnerTypes.SP_NEXT_YEAR_CHILD);
        setSpinnerData(mBirthControlSp, FamilyPlanningMetaModel.getInstance().getBirthControlOptions(), SpinnerTypes.SP_BIRTH_CONTROL);
        setSpinnerData(mCurrentSexualActiveSp, FamilyPlanningMetaModel.getInstance().getSpinnerOptions(), SpinnerTypes.SP_CURRENT_SEXUAL_ACTIVE);
        setSpinnerData(mEverUseCondomsSp, FamilyPlanningMetaModel.getInstance().getSpinnerOptions(), SpinnerTypes.SP_EVER_USE_CONDOM);
        setSpinnerData(mPregnancyConcernSp, FamilyPlanningMetaModel.getInstance().getSpinnerOptions(), SpinnerTypes.SP_PREGNANCY_CONCERN);
        setSpinnerData(mSexWithManWomanSp, FamilyPlanningMetaModel.getInstance().getSpinnerOptions(), SpinnerTypes.SP_SEX_WITH_MAN_WOMAN);
        setSpinnerData(mVaginalAnalOralSexSp, FamilyPlanningMetaModel.getInstance().getSpinnerOptions(), SpinnerTypes.SP_VAGINAL_ANAL_ORAL_SEX);
        setSpinnerData(mStdStiSp, FamilyPlanningMetaModel.getInstance().getSpinnerOptions(), SpinnerTypes.SP_STD_STI);
    }

    /**
     * Each selection is first stored in the model under spinnerType. For SP_VAGINAL_ANAL_ORAL_SEX
     * it also toggles the sex-type checkboxes: "No" hides them and their title, and any other
     * choice shows them. Hiding does not untick the boxes, so earlier picks stay in the model's
     * list.
     */
    private void setSpinnerData(MaterialSpinner spinner, ArrayList<?> list, SpinnerTypes spinnerType) {
        SpinnerUtil.setSpinnerAdapter(getAct(), spinner,
                SpinnerUtil.getSpinnerData(list), item -> {
                    AddFamilyPlanningModel.getInstance().setSpinnerClickedItem(item, spinnerType);
                    if (spinnerType == SpinnerTypes.SP_VAGINAL_ANAL_ORAL_SEX) {
                        if (TextUtils.areTwoStringEqualIgnoreCase(item.toString(),
                                "No")) {
                            goneView(mAQuery, R.id.ll_sex_type_check, R.id.tv_sex_type_title);
                        } else {
                            showView(mAQuery, R.id.ll_sex_type_check, R.id.tv_sex_type_title);
                        }
                    }
                });
    }

    private void setCheckBoxClickListeners() {
        // Every child of both checkbox layouts is cast to CheckBox, so placing any other view type
        // there throws ClassCastException.
        for (int i = 0; i < mSexTypeChecksLL.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) mSexTypeChecksLL.getChildAt(i);
            if (checkBox != null)
                checkBox.setOnClickListener(view -> {
                    if (checkBox.isChecked()) {
                        // NONE + tag turns the tag into a String key. Ticking adds that key to the
                        // sex-type list and unticking removes the same key.
                        AddFamilyPlanningModel.getInstance().addSexType(NONE + checkBox.getTag());
                    } else {
                        AddFamilyPlanningModel.getInstance().removeSexType(NONE + checkBox.getTag());
                    }
                });
        }

        for (int i = 0; i < mStdCheckLL.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) mStdCheckLL.getChildAt(i);
            if (checkBox != null)
                checkBox.setOnClickListener(view -> {
                    if (checkBox.isChecked()) {
                        // Same add/remove scheme for the STD list. For non-male patients the key
                        // is the starred text set in updateFormForGender.
                        AddFamilyPlanningModel.getInstance().addSTD(NONE + checkBox.getTag());
                    } else {
                        AddFamilyPlanningModel.getInstance().removeSTD(NONE + checkBox.getTag());
                    }
                });
        }
    }

    /**
     * Each watcher overwrites its model field with the field's full current text after every
     * change, so the model holds the latest value.
     */
    private void addTextWatchToEdt() {
        mChildHaveWatcher = new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                AddFamilyPlanningModel.getInstance().childrenYouHave = editable.toString();
            }
        };

        mLastSexWatcher = new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                AddFamilyPlanningModel.getInstance().unprotectedLastSex = editable.toString();
            }
        };

        mChildrenYouHave.addTextChangedListener(mChildHaveWatcher);
        mUnprotectedLastSexEdt.addTextChangedListener(mLastSexWatcher);
    }

    private void addFamilyPlanningHist() {
        // The outer object identifies the patient and history type, with fixed section and
        // sub_section values. The answers go into the nested json_data object.
        final JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("pid",
                    AppData.getInstance().getPatPid());
            requestBody.put("history_type",
                    "family_planning_history");
            requestBody.put("section",
                    "family_planning_female");
            requestBody.put("sub_section",
                    "family_planning_female");

            JSONObject subRequestBody = new JSONObject();
            // Stamps the record with the date from DateTimeUtil.getCurrentDate(true).
            subRequestBody.put("updated",
                    DateTimeUtil.getCurrentDate(true));

            subRequestBody.put("child_whitin_next_year",
                    AddFamilyPlanningModel.getInstance().nextYearChild);
            subRequestBody.put("primary_method_of_birth_control",
                    AddFamilyPlanningModel.getInstance().birthControl);
            subRequestBody.put("how_many_children_do_you_have",
                    AddFamilyPlanningModel.getInstance().childrenYouHave);
            subRequestBody.put("currently_sexually_active",
                    AddFamilyPlanningModel.getInstance().currentSexualActive);
            // Read from the view here because no watcher copies this field into the model.
            subRequestBody.put("sexual_partners_past_year",
                    getFieldText(mSexualPartnersPastYearEdt));
            subRequestBody.put("ever_use_condoms",
                    AddFamilyPlanningModel.getInstance().everUseCondom);
            subRequestBody.put("last_unprotected_sexual_encounter",
                    DateTimeUtil.getServerDate(getFieldText(mUnprotectedLastSexEdt)));
            subRequestBody.put("concerned_about_getting_pregnant",
                    AddFamilyPlanningModel.getInstance().concernAboutPregnancy);
            subRequestBody.put("sex_with_man_woman",
                    AddFamilyPlanningModel.getInstance().sexWithManWoman);
            subRequestBody.put("ever_had_vaginal_anal_oral_sex",
                    AddFamilyPlanningModel.getInstance().vaginalAnalOralSex);

            // Sex types are sent only when the answer is "Yes" and the list is valid. Hiding the
            // checkboxes on "No" leaves the model's list intact, so this check keeps those earlier
            // picks out of the request.
            if (TextUtils.areTwoStringEqualIgnoreCase(AddFamilyPlanningModel.getInstance()
                    .vaginalAnalOralSex, "Yes") && AddFamilyPlanningModel.getInstance().isValidSexTypeList()) {
                subRequestBody.put("ever_had_sex_types", new JSONArray(AddFamilyPlanningModel.getInstance().getSexTypeList()));
            }

            subRequestBody.put("ever_had_std_sti",
                    AddFamilyPlanningModel.getInstance().stdSti);
            // STD names are sent whenever the list is valid, independent of the ever_had_std_sti
            // answer.
            if (AddFamilyPlanningModel.getInstance().isValidStdsList()) {
                subRequestBody.put("had_stds", new JSONArray(AddFamilyPlanningModel.getInstance().getStdsList()));
            }

            requestBody.put("json_data", subRequestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FamilyPlanningHistService service = new FamilyPlanningHistService(getAct());
        // CallBack receives the handler's name as a string, so addFamilyPlanningHistCallback must
        // stay public and keep that exact name.
        service.addFamilyPlanningHistory(requestBody, new CallBack(this, "addFamilyPlanningHistCallback"), true);
    }

    /**
     * Casts the result to GeneralModel and stores it in the GeneralModel singleton. It shows the
     * general message toast whatever the outcome, but leaves the screen only when the response
     * code is valid, so a failed save keeps the filled form open for another try.
     */
    public void addFamilyPlanningHistCallback(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            popupBackDefault();
        }
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Hands the bottom button bar to the base keyboard handling when the keyboard shows or
        // hides.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before the base teardown runs.
        clearViewsListeners();
        super.onDestroyView();
    }

    private void clearViewsListeners() {
        // Each spinner field is replaced by what clearSpListener returns. Any exception silently
        // stops the remaining steps rather than failing the view teardown.
        try {
            mNextYearChildSp = clearSpListener(mNextYearChildSp);
            mBirthControlSp = clearSpListener(mBirthControlSp);
            mCurrentSexualActiveSp = clearSpListener(mCurrentSexualActiveSp);
            mEverUseCondomsSp = clearSpListener(mEverUseCondomsSp);
            mPregnancyConcernSp = clearSpListener(mPregnancyConcernSp);
            mSexWithManWomanSp = clearSpListener(mSexWithManWomanSp);
            mVaginalAnalOralSexSp = clearSpListener(mVaginalAnalOralSexSp);
            mStdStiSp = clearSpListener(mStdStiSp);
            mChildrenYouHave.removeTextChangedListener(mChildHaveWatcher);
            mUnprotectedLastSexEdt.removeTextChangedListener(mLastSexWatcher);
        } catch (Exception ignored) {
        }
    }

}
