/*
 * Shows a form for adding or editing a patient's infection history and sends it to the history
 * service. getInstance stores a direction string and an optional existing Infection in the
 * arguments, and onCreate reads that Infection back. onViewCreated builds nine infection sections
 * through InfectionLayoutUtil, binds the five STI checkboxes and the comments field, then fills
 * them when editing. Save builds a JSON body from the section state and the checkboxes. The
 * callback stores the reply and closes the screen when the result code is valid.
 * InfectionLayoutUtil is cleaned up in onDestroyView.
 */
package fragments.AWV.Histories.OBGynHistory.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.Util.InfectionLayoutUtil;
import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.AWV.Histories.OBGynHistory.models.InfectionsHistoryModel;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.volley.ServiceUtil;

public class AddInfectionFragment extends BaseFragment {
    /**
     * Key under which the existing Infection is stored in the arguments bundle, written by
     * getInstance and read back in onCreate.
     */
    private static final String PASS_OBJECT_KEY = "pass_object_key";
    private EditText mCommentsEdt;
    private HistoryService mHistoryService;
    /**
     * Infection being edited, or null when adding; when null, populateDataForEdit leaves the form
     * empty and the id sent on save is NONE.
     */
    private InfectionsHistoryModel.Infection mInfection;
    private CheckBox mGonorrheaChk;
    private CheckBox mChlamydiaChk;
    private CheckBox mHpvChk;
    private CheckBox mPidChk;
    private CheckBox mSyphilisChk;

    /**
     * Passing null for infection opens the form in add mode, while a non-null one is shown for
     * editing and its id is sent on save.
     */
    public static AddInfectionFragment getInstance(String direction, InfectionsHistoryModel.Infection infection) {
        AddInfectionFragment fragment = new AddInfectionFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        args.putSerializable(PASS_OBJECT_KEY, infection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mInfection stays null unless isValidArgs passes, so the form then behaves as an add.
        if (isValidArgs()) {
            mInfection = (InfectionsHistoryModel.Infection) getArguments().getSerializable(PASS_OBJECT_KEY);
        }
        // Created once per fragment and used by addInfection for the save request.
        mHistoryService = new HistoryService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_infection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must be set before both calls, and initViews must run before populateDataForEdit
        // because the latter writes into the checkboxes and comments field that initViews binds.
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            populateDataForEdit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Add Infection");
    }

    private void initViews() {
        // Resets the shared layout state, then builds each section from the model that
        // getModelForLayout derives from mInfection for that title, which may be null in add mode.
        InfectionLayoutUtil.resetView(mAQuery);
        InfectionLayoutUtil.setInfectionLayout(getAct(),mAQuery, InfectionLayoutUtil.getModelForLayout(mInfection, OBGynUtil.FormsTitles.TB_TITLE));
        InfectionLayoutUtil.setInfectionLayout(getAct(),mAQuery, InfectionLayoutUtil.getModelForLayout(mInfection, OBGynUtil.FormsTitles.GENITAL_HERPE_TITLE));
        InfectionLayoutUtil.setInfectionLayout(getAct(),mAQuery, InfectionLayoutUtil.getModelForLayout(mInfection, OBGynUtil.FormsTitles.VIRAL_ILLNESS_TITLE));
        InfectionLayoutUtil.setInfectionLayout(getAct(),mAQuery, InfectionLayoutUtil.getModelForLayout(mInfection, OBGynUtil.FormsTitles.PRIOR_GBS_TITLE));
        InfectionLayoutUtil.setInfectionLayout(getAct(),mAQuery, InfectionLayoutUtil.getModelForLayout(mInfection, OBGynUtil.FormsTitles.HIV_INFECTION_TITLE));
        InfectionLayoutUtil.setInfectionLayout(getAct(),mAQuery, InfectionLayoutUtil.getModelForLayout(mInfection, OBGynUtil.FormsTitles.HEPATITIS_TITLE));
        InfectionLayoutUtil.setInfectionLayout(getAct(),mAQuery, InfectionLayoutUtil.getModelForLayout(mInfection, OBGynUtil.FormsTitles.RECENT_TRAVEL_TITLE));
        InfectionLayoutUtil.setInfectionLayout(getAct(),mAQuery, InfectionLayoutUtil.getModelForLayout(mInfection, OBGynUtil.FormsTitles.ZIKA_VIRUS_TITLE));
        InfectionLayoutUtil.setInfectionLayout(getAct(),mAQuery, InfectionLayoutUtil.getModelForLayout(mInfection, OBGynUtil.FormsTitles.OTHERS_TITLE));

        // Kept as fields because both populateDataForEdit and addInfection read these checkboxes.
        mGonorrheaChk = getCheckBox(mAQuery, R.id.chk_gonorrhea);
        mChlamydiaChk = getCheckBox(mAQuery, R.id.chk_chlamydia);
        mHpvChk = getCheckBox(mAQuery, R.id.chk_hpv);
        mSyphilisChk = getCheckBox(mAQuery, R.id.chk_syphilis);
        mPidChk = getCheckBox(mAQuery, R.id.chk_pid);

        mCommentsEdt = Util.getFloatingLabelInput(mAQuery, "Comments", R.id.edt_comments, 0, false);
        mAQuery.id(R.id.btnSave).clicked(view -> {
            addInfection();
        });

        mAQuery.id(R.id.btnCancel).clicked(view -> {
            popupBackDefault();
        });
    }

    private void populateDataForEdit() {
        if (mInfection != null) {
            // Stored STI values are strings turned into booleans by getBoolFromStr; addInfection
            // writes them back as "1" or "0".
            mGonorrheaChk.setChecked(TextUtils.getBoolFromStr(mInfection.stisGonorrhea));
            mChlamydiaChk.setChecked(TextUtils.getBoolFromStr(mInfection.stisChlamydia));
            mHpvChk.setChecked(TextUtils.getBoolFromStr(mInfection.stisHpv));
            mPidChk.setChecked(TextUtils.getBoolFromStr(mInfection.stisPid));
            mSyphilisChk.setChecked(TextUtils.getBoolFromStr(mInfection.stisSyphilis));
            mCommentsEdt.setText(mInfection.comments);
        }
    }

    /**
     * Each section's value comes from the checked id that InfectionLayoutUtil reports for its
     * title, mapped by getParamsFromCheckId. If a JSONException occurs, only the stack trace is
     * printed and the request is still sent with the keys added so far.
     */
    private void addInfection() {
        JSONObject params = new JSONObject();
        try {
            params.put("pid", AppData.getInstance().getPatPid());
            params.put("id", mInfection != null ? mInfection.id : NONE);
            params.put("tb", getParamsFromCheckId(InfectionLayoutUtil.getInfectionCheckId(OBGynUtil.FormsTitles.TB_TITLE)));
            params.put("genital_herpe", getParamsFromCheckId(InfectionLayoutUtil.getInfectionCheckId(OBGynUtil.FormsTitles.GENITAL_HERPE_TITLE)));
            params.put("viral_illness", getParamsFromCheckId(InfectionLayoutUtil.getInfectionCheckId(OBGynUtil.FormsTitles.VIRAL_ILLNESS_TITLE)));
            params.put("gbs_infection", getParamsFromCheckId(InfectionLayoutUtil.getInfectionCheckId(OBGynUtil.FormsTitles.PRIOR_GBS_TITLE)));
            params.put("hiv_infection", getParamsFromCheckId(InfectionLayoutUtil.getInfectionCheckId(OBGynUtil.FormsTitles.HIV_INFECTION_TITLE)));
            params.put("hepatitis", getParamsFromCheckId(InfectionLayoutUtil.getInfectionCheckId(OBGynUtil.FormsTitles.HEPATITIS_TITLE)));
            params.put("recent_travel", getParamsFromCheckId(InfectionLayoutUtil.getInfectionCheckId(OBGynUtil.FormsTitles.RECENT_TRAVEL_TITLE)));
            params.put("zika_virus", getParamsFromCheckId(InfectionLayoutUtil.getInfectionCheckId(OBGynUtil.FormsTitles.ZIKA_VIRUS_TITLE)));
            params.put("others", getParamsFromCheckId(InfectionLayoutUtil.getInfectionCheckId(OBGynUtil.FormsTitles.OTHERS_TITLE)));
            // Each STI box is sent as "1" when checked and "0" otherwise.
            params.put("stis_gonorrhea", mGonorrheaChk.isChecked() ? "1" : "0");
            params.put("stis_chlamydia", mChlamydiaChk.isChecked() ? "1" : "0");
            params.put("stis_hpv", mHpvChk.isChecked() ? "1" : "0");
            params.put("stis_pid", mPidChk.isChecked() ? "1" : "0");
            params.put("stis_syphilis", mSyphilisChk.isChecked() ? "1" : "0");
            params.put("comments", TextUtils.getFieldText(mCommentsEdt));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback method is found by its name string, so renaming addInfectionCallback would
        // break the save reply.
        mHistoryService.addInfections(params, new CallBack(this, "addInfectionCallback"), true);
    }

    /**
     * The reply is stored in the GeneralModel singleton and the toast is always shown. The screen
     * is popped only when ServiceUtil reports a valid code, so on failure the user stays on the
     * form with their entries intact.
     */
    public void addInfectionCallback(Object object, Object generalModel) {
        GeneralModel model = (GeneralModel) generalModel;
        GeneralModel.getInstance().setList(model);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            popupBackDefault();
        }
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // Keyboard show and hide are handled relative to the bottom button bar.
        handleKeyboard(show, R.id.llBottomButtons);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // InfectionLayoutUtil is cleaned up through a static call when this view is torn down.
        InfectionLayoutUtil.onDestroyView();
    }

    /**
     * A section whose checked id is R.id.chk_yes sends "1"; any other id sends "0".
     */
    private String getParamsFromCheckId(int id) {
        return id == R.id.chk_yes ? "1" : "0";
    }
}
