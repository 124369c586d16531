/*
 * Collects a birth history form and sends it to HistoryService as one request. onViewCreated first
 * binds the spinner, number inputs, radio groups and three checkbox FlowLayouts in initViews, then
 * attaches checkbox listeners that need those layouts. While the user taps boxes, three lists of
 * checkbox tags are kept in step with what is checked. On save, every filled field goes into a
 * JSON object, and an HTML summary is built alongside it. Both are posted with the patient pid;
 * the callback shows the server message and closes the screen only on a valid result code.
 */
package fragments.AWV.Histories.BirthHistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * View fields are null until initViews runs, so every method that touches them must run after
 * onViewCreated.
 */
public class AddBirthHistoryFragment extends BaseFragment {

    private MaterialSpinner mBirthSp;
    private EditText mWeightEt;
    private EditText mAgeEt, mCommentEt;
    private RadioGroup mHearingRg, mDeliveryRg, mNarcoticRg, mVaccineRg, mWeightComRg;
    private FlowLayout mPregChecksFl, mLabChecksFl, mNeoCheckFl;

    /**
     * Each list holds the tag strings of the currently checked boxes in one group, in click order
     * and without duplicates, and is sent as a JSON array on save.
     */
    private ArrayList<String> mPregCompChkList = new ArrayList<>();
    private ArrayList<String> mlabCompChkList = new ArrayList<>();
    private ArrayList<String> mNeoCompChkList = new ArrayList<>();

    /**
     * The given dir is stored in the arguments bundle under "direction_key" before the fragment is
     * returned.
     */
    public static AddBirthHistoryFragment getInstance(String dir) {
        AddBirthHistoryFragment frag = new AddBirthHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", dir);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_birth_hist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached after initViews because setCheckBoxClickListeners loops over the
        // FlowLayout fields that initViews assigns.
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            setCheckBoxClickListeners();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subtitle is set through mUiHandler after a 200 ms delay rather than directly in
        // onStart.
        mUiHandler.postDelayed(() -> {
            setTitleBarBelowText("Family Planning History");
        }, 200);
    }

    private void initViews() {
        // The spinner hint is "Select"; saveBirthHistory leaves this field out while the selected
        // text still contains "Select".
        mBirthSp = getSpinner("Select", R.id.sp_birth, false);
        ArrayList<String> birthInfoList = new ArrayList<>();
        birthInfoList.add("Singleton");
        birthInfoList.add("Twins");
        birthInfoList.add("Triplets");
        birthInfoList.add("Quadruplets");
        birthInfoList.add("Quintuplets");
        birthInfoList.add("Other");

        mWeightEt = Util.getNumberFloatingInput(mAQuery, "Weight at birth (lbs)", R.id.et_weight, 0, false);
        mAgeEt = Util.getNumberFloatingInput(mAQuery, "Gestational age at birth (Enter # of Weeks)", R.id.et_age, 0, false);
        mCommentEt = Util.getDisableFloatingCommentInput(mAQuery, "Other Comments", R.id.et_comments, false, false, null);

        // The adapter lists birthInfoList in order; on save the chosen label is lowercased, so
        // "Twins" is sent as "twins".
        SpinnerUtil.setSpinnerAdapter(getContext(), mBirthSp, SpinnerUtil.getSpinnerDataForString(birthInfoList));

        // Every child of these layouts is cast to CheckBox in setCheckBoxClickListeners, so any
        // other child view type would throw ClassCastException there.
        mPregChecksFl = (FlowLayout) mAQuery.id(R.id.fl_preg_chk).getView();
        mLabChecksFl = (FlowLayout) mAQuery.id(R.id.fl_lab_chk).getView();
        mNeoCheckFl = (FlowLayout) mAQuery.id(R.id.fl_neo_chk).getView();

        mNarcoticRg = (RadioGroup) mAQuery.id(R.id.rg_narcotic).getView();
        mHearingRg = (RadioGroup) mAQuery.id(R.id.rg_hearing_test).getView();
        mVaccineRg = (RadioGroup) mAQuery.id(R.id.rg_vaccine_given).getView();
        mDeliveryRg = (RadioGroup) mAQuery.id(R.id.rg_delivery).getView();
        mWeightComRg = (RadioGroup) mAQuery.id(R.id.rg_weight_comments).getView();

        // Cancel leaves without sending anything; Save builds and posts the payload.
        mAQuery.id(R.id.btnCancel).clicked(view -> popupBackDefault());
        mAQuery.id(R.id.btnSave).clicked(view -> saveBirthHistory());
    }

    /**
     * Gender is compared case-insensitively to "Male", so "male" also hides the children and
     * pregnancy rows; any other value, including null, hides the three sexual-activity rows
     * instead.
     */
    private void updateFormForGender() {
        if (TextUtils.areTwoStringEqualIgnoreCase(AppData.getInstance().getSelectedPatient().gender, "Male")) {
            goneView(mAQuery, R.id.ll_children, R.id.ll_preg_concern);
        } else {
            goneView(mAQuery, R.id.ll_sexually_active, R.id.ll_sex_man_woman, R.id.ll_ever_had_sex);
        }
    }

    /**
     * Each lambda captures its own final checkBox, so the listener reads that box's state and tag,
     * not the loop index.
     */
    private void setCheckBoxClickListeners() {
        for (int i = 0; i < mPregChecksFl.getChildCount(); i++) {
            final CheckBox checkBox = (CheckBox) mPregChecksFl.getChildAt(i);
            if (checkBox != null) {
                checkBox.setOnClickListener(view -> {
                    // A CheckBox toggles before its click listener runs, so isChecked here is the
                    // new state; concatenating with NONE turns the tag object into a String.
                    if (checkBox.isChecked()) {
                        addStrToList(mPregCompChkList, NONE + checkBox.getTag());
                    } else {
                        removeStrFromList(mPregCompChkList, NONE + checkBox.getTag());
                    }
                });
            }
        }

        for (int i = 0; i < mLabChecksFl.getChildCount(); i++) {
            final CheckBox checkBox = (CheckBox) mLabChecksFl.getChildAt(i);
            if (checkBox != null) {
                checkBox.setOnClickListener(view -> {
                    if (checkBox.isChecked()) {
                        addStrToList(mlabCompChkList, NONE + checkBox.getTag());
                    } else {
                        removeStrFromList(mlabCompChkList, NONE + checkBox.getTag());
                    }
                });
            }
        }

        for (int i = 0; i < mNeoCheckFl.getChildCount(); i++) {
            final CheckBox checkBox = (CheckBox) mNeoCheckFl.getChildAt(i);
            if (checkBox != null) {
                checkBox.setOnClickListener(view -> {
                    if (checkBox.isChecked()) {
                        addStrToList(mNeoCompChkList, NONE + checkBox.getTag());
                    } else {
                        removeStrFromList(mNeoCompChkList, NONE + checkBox.getTag());
                    }
                });
            }
        }

        // setOnClickListener replaces the listener set by the previous loop, so each neonatal box
        // still updates mNeoCompChkList only once per click.
        for (int i = 0; i < mNeoCheckFl.getChildCount(); i++) {
            final CheckBox checkBox = (CheckBox) mNeoCheckFl.getChildAt(i);
            if (checkBox != null) {
                checkBox.setOnClickListener(view -> {
                    if (checkBox.isChecked()) {
                        addStrToList(mNeoCompChkList, NONE + checkBox.getTag());
                    } else {
                        removeStrFromList(mNeoCompChkList, NONE + checkBox.getTag());
                    }
                });
            }
        }
    }

    /**
     * Text that fails isTextValid is ignored, and an already present value is not added again, so
     * repeated checks cannot create duplicates.
     */
    private void addStrToList(ArrayList<String> list, String val) {
        if (TextUtils.isTextValid(val) && !list.contains(val)) {
            list.add(val);
        }
    }

    /**
     * ArrayList.remove(Object) drops the first equal entry and does nothing if the value is
     * absent.
     */
    private void removeStrFromList(ArrayList<String> list, String val) {
        if (TextUtils.isTextValid(val)) {
            list.remove(val);
        }
    }

    /**
     * Stores the response in the GeneralModel singleton and shows its message; the screen is
     * popped only when the result code is valid, so on failure the form keeps its entries.
     */
    public void addFamilyPlanningHistCallback(Object tag, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            popupBackDefault();
        }
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    /**
     * Returns the tag of the checked RadioButton, not its visible label, so the layout tags are
     * what the server receives; a non-String tag would throw ClassCastException.
     */
    private String getCheckedRbTag(int id) {
        return (String) mAQuery.id(id).getView().getTag();
    }

    /**
     * Every field is optional: each block adds its key and its HTML line only when that input has
     * a value, so an empty form still sends "updated" with the date.
     */
    private void saveBirthHistory() {
        JSONObject object = new JSONObject();

        try {
            JSONObject json = new JSONObject();
            json.put("updated", DateTimeUtil.getCurrentDate());
            // With a date value d, formText starts as "<strong>Updated:</strong>d<br>", and each
            // later block appends one more such line.
            String formText = getHtmlTagText("Updated", NONE + DateTimeUtil.getCurrentDate());

            if (TextUtils.isValidEditTextString(mAgeEt)) {
                json.put("gestational_age_at_birth", TextUtils.getFieldText(mAgeEt));
                formText += getHtmlTagText("Gestational age at birth", TextUtils.getFieldText(mAgeEt));
            }

            if (!mBirthSp.getSelectedText().contains("Select")) {
                json.put("single_or_multiple_birth", mBirthSp.getSelectedText().toLowerCase());
                formText += getHtmlTagText("Single or multiple birth", mBirthSp.getSelectedText().toLowerCase());
            }

            // RadioGroup reports -1 when no button is checked, so an unanswered question is left
            // out of both outputs.
            if (mDeliveryRg.getCheckedRadioButtonId() != -1) {
                json.put("delivery_type", getCheckedRbTag(mDeliveryRg.getCheckedRadioButtonId()));
                formText += getHtmlTagText("Delivery type", getCheckedRbTag(mDeliveryRg.getCheckedRadioButtonId()));
            }

            if (TextUtils.isValidEditTextString(mWeightEt)) {
                json.put("weight_at_birth", TextUtils.getFieldText(mWeightEt));
                formText += getHtmlTagText("Weight at birth", TextUtils.getFieldText(mWeightEt));
            }

            if (mWeightComRg.getCheckedRadioButtonId() != -1) {
                json.put("weight_comments", getCheckedRbTag(mWeightComRg.getCheckedRadioButtonId()));
                formText += getHtmlTagText("Weight comments", getCheckedRbTag(mWeightComRg.getCheckedRadioButtonId()));
            }

            if (ListUtil.isValidList(mPregCompChkList)) {
                // new JSONArray copies the list as it stands now, so later checkbox clicks do not
                // change this payload.
                json.put("pregnancy_complications", new JSONArray(mPregCompChkList));
                // The HTML summary shows the same entries as one comma-separated string instead of
                // an array.
                formText += getHtmlTagText("Pregnancy complications", TextUtils.getCommaSepStrFArray(mPregCompChkList));
            }

            if (ListUtil.isValidList(mlabCompChkList)) {
                json.put("labor_delivery_complications", new JSONArray(mlabCompChkList));
                formText += getHtmlTagText("Labor delivery complications", TextUtils.getCommaSepStrFArray(mlabCompChkList));
            }

            if (ListUtil.isValidList(mNeoCompChkList)) {
                json.put("neonatal_complications", new JSONArray(mNeoCompChkList));
                formText += getHtmlTagText("Neonatal complications", TextUtils.getCommaSepStrFArray(mNeoCompChkList));
            }

            if (mNarcoticRg.getCheckedRadioButtonId() != -1) {
                json.put("narcotics_during_delivery", getCheckedRbTag(mNarcoticRg.getCheckedRadioButtonId()));
                formText += getHtmlTagText("Narcotics during delivery", getCheckedRbTag(mNarcoticRg.getCheckedRadioButtonId()));
            }

            if (mVaccineRg.getCheckedRadioButtonId() != -1) {
                json.put("hep_b_vaccine_given_at_birth", getCheckedRbTag(mVaccineRg.getCheckedRadioButtonId()));
                formText += getHtmlTagText("Hep b vaccine given at birth", getCheckedRbTag(mVaccineRg.getCheckedRadioButtonId()));
            }

            if (mHearingRg.getCheckedRadioButtonId() != -1) {
                json.put("hearing_test_at_birth", getCheckedRbTag(mHearingRg.getCheckedRadioButtonId()));
                formText += getHtmlTagText("Hearing test at birth", getCheckedRbTag(mHearingRg.getCheckedRadioButtonId()));
            }


            if (TextUtils.isValidEditTextString(mCommentEt)) {
                json.put("other_comments", TextUtils.getFieldText(mCommentEt));
                formText += getHtmlTagText("Other comments", TextUtils.getFieldText(mCommentEt));
            }

            // The server payload has three keys: the structured answers under "json_data", the
            // HTML summary under "form_text", and the selected patient's pid.
            object.put("json_data", json);
            object.put("form_text", formText);
            object.put("pid", AppData.getInstance().getPatPid());

        } catch (JSONException e) {
            // The exception is only printed; the request below is outside the try and still runs
            // with whatever keys were already put.
            e.printStackTrace();
        }

        // The callback is named by the string "saveBirthHistCallBack", so renaming that method
        // means changing this string too.
        new HistoryService(getAct())
                .addBirthHistory(object, GeneralModel.getInstance(), new CallBack(this, "saveBirthHistCallBack"), true);
    }

    /**
     * Same handling as addFamilyPlanningHistCallback: store the model, show the message, and leave
     * the screen only on a valid code.
     */
    public void saveBirthHistCallBack(Object tag, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            popupBackDefault();
        }
    }

    /**
     * For example, ("Delivery type", "x") gives "<strong>Delivery type:</strong>x<br>"; the value
     * is inserted as-is without HTML escaping.
     */
    private String getHtmlTagText(String heading, String value) {
        return "<strong>" + heading + ":</strong>" + value + "<br>";
    }
}
