/*
 * A screen where the user picks which categories of patient data, such as histories, medications,
 * recent vitals and labs, to import into an encounter. Each category checkbox sets the selected
 * flag of the matching PatientDataModel entry, found by slug. After every click, the select-all
 * box and the Import button are re-derived from that model. The vitals and labs checkboxes reveal
 * spinners whose choices are stored on PatientDataModel. Import calls
 * EncounterServicesUtil.pullPatientData. Its callback clears ParseDataListModel and pushes
 * ProviderNotePreviewFragment. Cancel and back both call SocketUtil.lockUnlockMisc with false
 * before leaving.
 */
package fragments.encounter.providerNote;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.SocketIO.Utils.SocketUtil;
import fragments.encounter.models.ProviderInfoModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.providerNote.models.PatientDataModel;
import fragments.encounter.services.EncounterServicesUtil;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DirectionUtil;
import util.utilities.TextUtils;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ImportPatientDataFragment extends BaseFragment implements View.OnClickListener {

    /**
     * mEncounterId defaults to NONE so that pullPatientData's text check stops an import when no
     * id argument arrived. mNavigationDirection stays null in that case.
     */
    private String mEncounterId = NONE, mNavigationDirection;
    private static final String PROVIDER_INFO_KEY = "provider_info_key";
    private ProviderInfoModel mProviderInfo;
    private MaterialSpinner mSpVitals, mSpLabs;

    /**
     * Puts the encounter id under "encounter_id", the direction through DirectionUtil and the
     * provider info as a Serializable. onCreate reads each one back with the same key.
     */
    public static ImportPatientDataFragment getInstance(String direction, String encounterId, ProviderInfoModel providerInfo) {
        ImportPatientDataFragment fragment = new ImportPatientDataFragment();
        Bundle args = new Bundle();
        args.putString("encounter_id", encounterId);
        DirectionUtil.setArgumentForDirection(args, direction);
        args.putSerializable(PROVIDER_INFO_KEY, providerInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The selected patient comes from AppData rather than from the arguments. pullPatientData
        // refuses to run while it is null.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // When the arguments are invalid, every field keeps its default and mProviderInfo stays
        // null.
        if (isValidArgs()) {
            mEncounterId = getArgStr("encounter_id");
            mProviderInfo = (ProviderInfoModel) getSerialize(PROVIDER_INFO_KEY);
            mNavigationDirection = DirectionUtil.getDirectionStringFromArgs(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_import_patient_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mAQuery is bound to this fragment's root view, and every later lookup goes through it.
        // Without a valid activity the views are never wired.
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
        }
    }

    /**
     * Every checkbox and both buttons route to onClick. The spinners start hidden, and Import
     * starts disabled until onClick finds at least one component selected.
     */
    private void initViews() {
        getCheckBox(mAQuery, R.id.check_box_select_all).setOnClickListener(this);
        getCheckBox(mAQuery, R.id.chk_past_med_hist).setOnClickListener(this);
        getCheckBox(mAQuery, R.id.chk_current_med).setOnClickListener(this);
        getCheckBox(mAQuery, R.id.chk_hospital_hist).setOnClickListener(this);
        getCheckBox(mAQuery, R.id.chk_family_hist).setOnClickListener(this);
        getCheckBox(mAQuery, R.id.chk_social_hist).setOnClickListener(this);
        getCheckBox(mAQuery, R.id.chk_surgical_hist).setOnClickListener(this);
        getCheckBox(mAQuery, R.id.chk_recent_vitals).setOnClickListener(this);
        getCheckBox(mAQuery, R.id.chk_recent_labs).setOnClickListener(this);

        mSpVitals = getSpinner(NONE, R.id.sp_vitals, false);
        mSpVitals.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        goneView(mAQuery, R.id.sp_vitals);

        mSpLabs = getSpinner(NONE, R.id.sp_labs, false);
        mSpLabs.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        goneView(mAQuery, R.id.sp_labs);

        ((AQuery) mAQuery.id(R.id.btnSave).text("Import").enabled(false)).clicked(this);
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(this);

        // Runs after both spinners exist, because the adapters are attached to mSpVitals and
        // mSpLabs.
        populateSpinnerData();
    }

    /**
     * Both spinners use the same option list. Each selection listener writes the chosen option to
     * its own field, selectedVitalsTime or selectedLabTime. When getDefaultSpinnerOption returns
     * null, that field is left untouched and no default is shown.
     */
    private void populateSpinnerData() {
        //**** Fill Vitals spinner data
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpVitals, SpinnerUtil.getSpinnerData(PatientDataModel.getInstance().getSpinnerOptionList()),
                item -> PatientDataModel.getInstance().selectedVitalsTime = (PatientDataModel.SpinnerOptions) item.dataItem);
        PatientDataModel.SpinnerOptions defaultOption = PatientDataModel.getInstance().getDefaultSpinnerOption();
        if (defaultOption != null) {
            PatientDataModel.getInstance().selectedVitalsTime = defaultOption;
            SpinnerUtil.setSpinnerDefaultData(mSpVitals, defaultOption.toString());
        }

        //**** Fill Lab Spinner Data
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpLabs, SpinnerUtil.getSpinnerData(PatientDataModel.getInstance().getSpinnerOptionList()),
                item -> PatientDataModel.getInstance().selectedLabTime = (PatientDataModel.SpinnerOptions) item.dataItem);
        PatientDataModel.SpinnerOptions defaultOptionLab = PatientDataModel.getInstance().getDefaultSpinnerOption();
        if (defaultOptionLab != null) {
            PatientDataModel.getInstance().selectedLabTime = defaultOptionLab;
            SpinnerUtil.setSpinnerDefaultData(mSpLabs, defaultOptionLab.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the buttons give false here. Only the checkbox cases use the value.
        boolean isChecked = v instanceof CheckBox && ((CheckBox) v).isChecked();
        boolean isRefreshSelectAllFlag = false;
        switch (v.getId()) {
            case R.id.chk_past_med_hist:
                setDataChecked("medical_history", isChecked);
                isRefreshSelectAllFlag = true;
                break;
            case R.id.chk_current_med:
                setDataChecked("medications", isChecked);
                isRefreshSelectAllFlag = true;
                break;
            case R.id.chk_hospital_hist:
                setDataChecked("hospitalization_history", isChecked);
                isRefreshSelectAllFlag = true;
                break;
            case R.id.chk_family_hist:
                setDataChecked("family_history", isChecked);
                isRefreshSelectAllFlag = true;
                break;
            case R.id.chk_social_hist:
                setDataChecked("social_history", isChecked);
                isRefreshSelectAllFlag = true;
                break;
            case R.id.chk_surgical_hist:
                setDataChecked("surgical_history", isChecked);
                isRefreshSelectAllFlag = true;
                break;
            case R.id.chk_recent_vitals:
                setDataChecked("vital_signs", isChecked);
                // Hiding first and then showing only when checked makes the spinner's visibility
                // follow the checkbox in both directions.
                goneView(mAQuery, R.id.sp_vitals);
                if (isChecked) {
                    showView(mAQuery, R.id.sp_vitals);
                }
                isRefreshSelectAllFlag = true;
                break;
            case R.id.chk_recent_labs:
                setDataChecked("labs", isChecked);
                goneView(mAQuery, R.id.sp_labs);
                if (isChecked) {
                    showView(mAQuery, R.id.sp_labs);
                }
                isRefreshSelectAllFlag = true;
                break;
            // The model is updated first and then mirrored onto each box. The refresh flag stays
            // false because the select-all box already shows the state that was clicked.
            case R.id.check_box_select_all:
                PatientDataModel.getInstance().selectAllCheck(isChecked);
                setAllItemChecked(isChecked);
                break;
            case R.id.btnSave:
                pullPatientData();
                break;
            case R.id.btnCancel:
                onCustomBackPress();
                break;
        }

        // After any single toggle, select-all is set from the model. Unchecking one box therefore
        // unticks it, and checking the last unticked box ticks it. Import is then enabled only
        // while some component is selected.
        if (isRefreshSelectAllFlag) {
            getCheckBox(mAQuery, R.id.check_box_select_all).setChecked(PatientDataModel.getInstance().isAllSelected());
        }
        ((AQuery) mAQuery.id(R.id.btnSave)).enabled(PatientDataModel.getInstance().isAnyComponentSelected());
    }

    /**
     * Returns silently without an activity, a selected patient or a valid encounter id. The
     * callback marks the provider info as coming from an import and clears parsed data before the
     * preview opens, passing NONE as the third argument.
     */
    private void pullPatientData() {
        if (!isValidAct() || mSelectedPatient == null || !TextUtils.isTextValid(mEncounterId)) {
            return;
        }
        EncounterServicesUtil.getInstance().pullPatientData(getAct(), getPatPid(), mEncounterId,
                true, () -> {
                    mProviderInfo.isFromImportData = true;
                    ParseDataListModel.getInstance().onClearData();
                    pushScreen(ProviderNotePreviewFragment.newInstance(mNavigationDirection, mEncounterId,
                            NONE, mProviderInfo));
                });
    }

    /**
     * getPatientDataBySlug's result is dereferenced directly, so the slug must match an entry the
     * model holds.
     */
    private void setDataChecked(String slug, boolean isChecked) {
        PatientDataModel.getInstance().getPatientDataBySlug(slug).selected = isChecked;
    }

    /**
     * setChecked does not fire the click listeners, so the model is not touched here. onClick has
     * already applied selectAllCheck. Both spinners are shown or hidden together with the boxes.
     */
    private void setAllItemChecked(boolean isChecked) {
        getCheckBox(mAQuery, R.id.chk_past_med_hist).setChecked(isChecked);
        getCheckBox(mAQuery, R.id.chk_current_med).setChecked(isChecked);
        getCheckBox(mAQuery, R.id.chk_hospital_hist).setChecked(isChecked);
        getCheckBox(mAQuery, R.id.chk_family_hist).setChecked(isChecked);
        getCheckBox(mAQuery, R.id.chk_social_hist).setChecked(isChecked);
        getCheckBox(mAQuery, R.id.chk_surgical_hist).setChecked(isChecked);
        getCheckBox(mAQuery, R.id.chk_recent_vitals).setChecked(isChecked);
        getCheckBox(mAQuery, R.id.chk_recent_labs).setChecked(isChecked);

        goneView(mAQuery, R.id.sp_vitals);
        goneView(mAQuery, R.id.sp_labs);
        if (isChecked) {
            showView(mAQuery, R.id.sp_vitals);
            showView(mAQuery, R.id.sp_labs);
        }
    }

    /**
     * The cancel button routes here too, so both exits make this lockUnlockMisc call before the
     * default back handling.
     */
    @Override
    public void onCustomBackPress() {
        SocketUtil.getInstance().lockUnlockMisc(mEncounterId, "action_import_patient_data", false);
        super.onCustomBackPress();
    }
}
