/*
 * Shows a form for adding or editing one obstetrical history record for the currently selected
 * patient. getInstance stores a direction string and an optional existing record in the arguments,
 * and onCreate reads that record back. onViewCreated binds twelve inputs and then fills them from
 * the record after a short delay. A shared TextWatcher turns the save button on whenever any field
 * has content. Saving builds a JSON object from the fields and sends it through HistoryService,
 * and the reply comes back in addObstetricalHistoryCallback.
 */
package fragments.AWV.Histories.OBGynHistory.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.AWV.Histories.OBGynHistory.models.ObstetricalsHistoryModel;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.volley.ServiceUtil;

public class AddObstetricalFragment extends BaseFragment {

    /**
     * Argument key for the record to edit; getInstance writes it and onCreate reads it.
     */
    private static final String OBSTETRICALS_OBJ_PASS_KEY = "obstetricals_obj_pass_key";
    private EditText mTotalPregnanciesEdt;
    private EditText mParityEt;
    private EditText mFullTermEdt;
    private EditText mPrematureEdt;
    private EditText mAbSpontaneousEdt;
    private EditText mAbInducedEdt;
    private EditText mEctopicsEdt;
    private EditText mMultipleBirthsEdt;
    private EditText mStillBirthsEdt;
    private EditText mCSectionEdt;
    private EditText mLivingEdt;
    private EditText mCommentsEdt;

    /**
     * The record being edited, or null when the fragment was opened without one. When it is null,
     * the save request carries no id or history_id, so the server receives it as a new entry.
     */
    private ObstetricalsHistoryModel.Obstetricals mSelectedObstetricals;

    /**
     * Passing a null record gives a blank form. A non-null record prefills the inputs and makes
     * the save send its id and history_id.
     */
    public static AddObstetricalFragment getInstance(String direction, ObstetricalsHistoryModel.Obstetricals obstetricals) {
        final AddObstetricalFragment obsHistFrag = new AddObstetricalFragment();
        final Bundle args = new Bundle();
        args.putString("direction_key", direction);
        args.putSerializable(OBSTETRICALS_OBJ_PASS_KEY, obstetricals);

        obsHistFrag.setArguments(args);
        return obsHistFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            // Only read when isValidArgs passes; otherwise the field stays null and the form
            // behaves as a new entry.
            mSelectedObstetricals = (ObstetricalsHistoryModel.Obstetricals) getSerialize(OBSTETRICALS_OBJ_PASS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_obstetrical_hist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            // This runs after initViews has attached the watcher, so each setText in
            // populateDataFromModel also fires afterTextChanged. That re-evaluates the save button
            // for the loaded values.
            mUiHandler.postDelayed(this::populateDataFromModel, 200);
        }
    }

    private void initViews() {
        mTotalPregnanciesEdt = Util.getNumberFloatingInput(mAQuery, "Total Pregnancies (Gravidity)", R.id.edt_total_pregnancies, 2, false);
        mParityEt = Util.getNumberFloatingInput(mAQuery, "Parity", R.id.edt_parity, 2, false);
        mTotalPregnanciesEdt.addTextChangedListener(textWatcher);
        mFullTermEdt = Util.getNumberFloatingInput(mAQuery, "Full Term", R.id.edt_full_term, 2, false);
        mFullTermEdt.addTextChangedListener(textWatcher);
        mPrematureEdt = Util.getNumberFloatingInput(mAQuery, "Premature", R.id.edt_premature, 2, false);
        mPrematureEdt.addTextChangedListener(textWatcher);
        mAbSpontaneousEdt = Util.getNumberFloatingInput(mAQuery, "AB-Spontaneous", R.id.edt_ab_spontaneous, 2, false);
        mAbSpontaneousEdt.addTextChangedListener(textWatcher);
        mAbInducedEdt = Util.getNumberFloatingInput(mAQuery, "AB-Induced", R.id.edt_ab_induced, 2, false);
        mAbInducedEdt.addTextChangedListener(textWatcher);
        mEctopicsEdt = Util.getNumberFloatingInput(mAQuery, "Ectopics", R.id.edt_ectopics, 2, false);
        mEctopicsEdt.addTextChangedListener(textWatcher);
        mMultipleBirthsEdt = Util.getNumberFloatingInput(mAQuery, "Multiple Births", R.id.edt_multiple_births, 2, false);
        mMultipleBirthsEdt.addTextChangedListener(textWatcher);
        mStillBirthsEdt = Util.getNumberFloatingInput(mAQuery, "Still Births", R.id.edt_still_births, 2, false);
        mStillBirthsEdt.addTextChangedListener(textWatcher);
        mCSectionEdt = Util.getNumberFloatingInput(mAQuery, "C-Section", R.id.edt_c_section, 2, false);
        mCSectionEdt.addTextChangedListener(textWatcher);
        mLivingEdt = Util.getNumberFloatingInput(mAQuery, "Living", R.id.edt_living, 2, false);
        mLivingEdt.addTextChangedListener(textWatcher);
        mCommentsEdt = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.edt_comments, false);
        mCommentsEdt.addTextChangedListener(textWatcher);
        // Cancel goes through onCustomBackPress, so nothing is sent.
        mAQuery.id(R.id.btnCancel).clicked(view -> onCustomBackPress());
        mAQuery.id(R.id.btnSave).clicked(view -> addObstetricalHistory());
        // Sets the starting state before any typing; with all fields blank the save button starts
        // disabled.
        OBGynUtil.enableSaveButton(mAQuery, !isFormEmpty());
    }

    private void populateDataFromModel() {
        // With no record the fields are left as initViews created them.
        if (mSelectedObstetricals != null) {
            mTotalPregnanciesEdt.setText(TextUtils.getFormatText(mSelectedObstetricals.totalPregnancies));
            mParityEt.setText(TextUtils.getFormatText(mSelectedObstetricals.parity));
            mFullTermEdt.setText(TextUtils.getFormatText(mSelectedObstetricals.fullTerm));
            mPrematureEdt.setText(TextUtils.getFormatText(mSelectedObstetricals.premature));
            mAbSpontaneousEdt.setText(TextUtils.getFormatText(mSelectedObstetricals.abSpontaneous));
            mAbInducedEdt.setText(TextUtils.getFormatText(mSelectedObstetricals.abInduced));
            mEctopicsEdt.setText(TextUtils.getFormatText(mSelectedObstetricals.ectopics));
            mMultipleBirthsEdt.setText(TextUtils.getFormatText(mSelectedObstetricals.multipleBirth));
            mStillBirthsEdt.setText(TextUtils.getFormatText(mSelectedObstetricals.stillBirths));
            mCSectionEdt.setText(TextUtils.getFormatText(mSelectedObstetricals.cSection));
            mLivingEdt.setText(TextUtils.getFormatText(mSelectedObstetricals.living));
            mCommentsEdt.setText(TextUtils.getFormatText(mSelectedObstetricals.comments));
        }
    }

    private void addObstetricalHistory() {
        final JSONObject addHistoryObj = new JSONObject();
        try {
            // Only in edit mode are id and history_id included; together with pid they tie the
            // update to the existing entry.
            if (mSelectedObstetricals != null) {
                addHistoryObj.put("id", mSelectedObstetricals.id);
                addHistoryObj.put("history_id", mSelectedObstetricals.historyId);
            }
            // The patient id comes from the app-wide AppData selection, not from the record, so it
            // is sent in both add and edit mode.
            addHistoryObj.put("pid", AppData.getInstance().getSelectedPatient().pid);
            addHistoryObj.put("total_pregnancies", TextUtils.getFieldText(mTotalPregnanciesEdt));
            addHistoryObj.put("parity", TextUtils.getFieldText(mParityEt));
            addHistoryObj.put("full_term", TextUtils.getFieldText(mFullTermEdt));
            addHistoryObj.put("premature", TextUtils.getFieldText(mPrematureEdt));
            addHistoryObj.put("ab_spontaneous", TextUtils.getFieldText(mAbSpontaneousEdt));
            addHistoryObj.put("ab_induced", TextUtils.getFieldText(mAbInducedEdt));
            addHistoryObj.put("ectopics", TextUtils.getFieldText(mEctopicsEdt));
            addHistoryObj.put("still_births", TextUtils.getFieldText(mStillBirthsEdt));
            addHistoryObj.put("multiple_birth", TextUtils.getFieldText(mMultipleBirthsEdt));
            addHistoryObj.put("c_section", TextUtils.getFieldText(mCSectionEdt));
            addHistoryObj.put("living", TextUtils.getFieldText(mLivingEdt));
            addHistoryObj.put("comments", TextUtils.getFieldText(mCommentsEdt));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is routed by the method name given as a string, so
        // addObstetricalHistoryCallback must keep that exact name and its public signature.
        new HistoryService(getAct()).addObstetricalHistory(addHistoryObj, new CallBack(this, "addObstetricalHistoryCallback"), true);
    }

    /**
     * Stores the response in the shared GeneralModel and checks its status through ServiceUtil.
     * The screen closes only on a valid code, while the toast with the general message is shown
     * for success and failure alike.
     */
    public void addObstetricalHistoryCallback(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        if (ServiceUtil.isGeneralCodeValid()) {
            popupBackDefault();
        }
        showToast(Constants.getGeneralMsg());
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Add Obstetrical");
        // Speech input is first switched off for every field and then switched back on for
        // comments alone. Swapping these two calls would leave comments without speech input.
        disableSpeechViewDelay(mTotalPregnanciesEdt, mParityEt, mFullTermEdt, mPrematureEdt, mAbSpontaneousEdt,
                mAbInducedEdt, mEctopicsEdt, mMultipleBirthsEdt, mStillBirthsEdt, mCSectionEdt, mLivingEdt, mCommentsEdt);
        enableSpeechViewDelay(mCommentsEdt);
    }

    @Override
    public void onDestroyView() {
        // Closes the shared NuanceUtil instance before the views go away, ending any speech
        // session tied to these fields.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // Keyboard show/hide handling is keyed to the bottom button bar layout.
        handleKeyboard(isShow, R.id.llBottomButtons);
    }

    /**
     * One watcher instance is shared by the inputs it is attached to; only afterTextChanged does
     * any work.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Re-checks the whole form on every edit, so clearing the last non-empty field
            // disables saving again.
            OBGynUtil.enableSaveButton(mAQuery, !isFormEmpty());
        }
    };

    /**
     * The form counts as empty only when isAnyValidEtString finds no qualifying text in any of the
     * twelve inputs. Because comments is included, text in comments alone is enough to enable
     * saving.
     */
    private boolean isFormEmpty() {
        return !TextUtils.isAnyValidEtString(mTotalPregnanciesEdt, mParityEt, mFullTermEdt, mPrematureEdt,
                mAbSpontaneousEdt, mAbInducedEdt, mEctopicsEdt, mStillBirthsEdt, mMultipleBirthsEdt, mCSectionEdt,
                mLivingEdt, mCommentsEdt);
    }
}
