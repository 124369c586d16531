package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.models.AddErxViewsModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ErxDirectModel;
import fragments.eRx.models.SelfReportedMedModel;

import java.util.ArrayList;
import java.util.List;

import models.PatientPharmacy;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.ERXUtils;
import util.utilities.TextUtils;

/**
 * Form for one medication: new prescription, refill, Rx change or an existing medication, as
 * described by the ErxDirectModel it is opened with. The form is the same card the bulk order
 * builds (ERXUtils.getMedItemView), with its own bottom buttons.
 */
public class AddERXMedicationFragment extends BaseFragment {

    private static final String KEY_DIRECT_MODEL = "key_erx_direct_model";

    /**
     * The option lists of the form's drop-downs.
     */
    public enum MedOptions {
        INTAKE_ACTION, QUANTITY, DOSAGE_UNIT, FREQUENCY, ROUTE, DISPENSE_UNIT, DRUG_TYPE, DRUG_SCHEDULE
    }

    private ErxDirectModel mDirectModel;
    private AddErxViewsModel mViewModel;
    private View mFormView;
    private ERXService mErxService;
    private String mSaveAction = NONE;

    public static AddERXMedicationFragment newInstance(ErxDirectModel erxDirectModel) {
        AddERXMedicationFragment fragment = new AddERXMedicationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DIRECT_MODEL, erxDirectModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErxService = new ERXService(getAct());
        mDirectModel = (ErxDirectModel) getSerialize(KEY_DIRECT_MODEL);
        mSelectedPatient = mDirectModel.patient != null ? mDirectModel.patient : AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The form's views are kept while a screen opened from it (the dose calculator) is on top, as the bulk order
        // keeps its cards: that screen's Accept writes into them.
        if (mFormView != null) {
            if (mFormView.getParent() != null) ((ViewGroup) mFormView.getParent()).removeView(mFormView);
            return mFormView;
        }
        // The form is the bulk order's card, which does not scroll by itself.
        NestedScrollView scrollView = new NestedScrollView(getAct());
        scrollView.addView(inflater.inflate(R.layout.fragment_add_erx_medication_new, scrollView, false));
        return mFormView = scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAQuery != null) return;
        mAQuery = new AQuery(getAct(), view);
        // The drop-downs read the form's option lists, so the form is built once they are loaded.
        ERXUtils.getInstance().loadMedicationFormDataWProgress(getAct(), getPatPid(), TextUtils.getValidText(mDirectModel.recopiaId), true, () -> setUpForm(view));
    }

    private void setUpForm(View view) {
        mViewModel = ERXUtils.getMedItemView(getAct(), view, getMedication(), mSelectedPatient, mDirectModel.direction, 0);
        mViewModel.mSelectedMed.isForBulk = false;
        if (mDirectModel.selectedStrength != null)
            mViewModel.mSelectedStrength = mDirectModel.selectedStrength;
        mViewModel.medicineForm = mDirectModel.option;
        mViewModel.mIsNewMed = mDirectModel.isNewMed;
        mViewModel.mIsPriorAuth = mDirectModel.isPriorAuth;
        mViewModel.mDenyRefillId = TextUtils.getValidText(mDirectModel.refillMedId);
        mViewModel.mPidForDeny = TextUtils.getValidText(mDirectModel.pidForDeny);
        mViewModel.mNonDoseSpotId = TextUtils.getValidText(mDirectModel.nonDoseSpotPID);
        mViewModel.mReqRcopiaId = TextUtils.getValidText(mDirectModel.reqRecopId);
        mViewModel.mProvRcopiaId = TextUtils.getValidText(mDirectModel.provRecopId);
        mViewModel.mDenialComments = TextUtils.getValidText(mDirectModel.denialComments);
        mViewModel.mRxPresMedId = TextUtils.getValidText(mDirectModel.rxPresMedId);
        mViewModel.mRxCUI = TextUtils.getValidText(mDirectModel.rxCUI);
        mViewModel.mSchedule = TextUtils.getValidText(mDirectModel.schedule);
        mViewModel.mIsRxChange = mDirectModel.rxChParams != null;
        AddErxViewsModel.mRxChParams = mDirectModel.rxChParams;

        goneView(mAQuery, R.id.bulk_order_cb);
        showView(mAQuery, R.id.ll_btn_bottom);
        mAQuery.id(R.id.btnCancel).text("Add as Pending").clicked(v -> performSave("only_add"));
        mAQuery.id(R.id.btnSave).text("Approve & Send").clicked(v -> performSave("add_and_send"));
        mAQuery.id(R.id.btnThree).text("Approve & Print").clicked(v -> performSave("add_and_print"));
        // The drug's interactions with the patient's medications and allergies, checked as the bulk order checks its
        // cards; each kind found shows its alert on the card, which lists them when tapped.
        ERXUtils.invokeInteractionCheck(new ArrayList<>(List.of(mViewModel)), () -> {
            ERXUtils.updateInterView(view, mAQuery, mViewModel.mAllergyInteractList, R.id.ll_allergy_inter, getString(R.string.allergy_alerts), mViewModel.mOnAllergyInterListener);
            ERXUtils.updateInterView(view, mAQuery, mViewModel.mMedInteractList, R.id.ll_pending_med_inter, getString(R.string.med_alerts), mViewModel.mOnDrugInterListener);
        });
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * The medication passed in, or one built from the searched name, strength and ids.
     */
    private ERXMedication getMedication() {
        if (mDirectModel.medication != null)
            return mDirectModel.medication;
        ERXMedication medication = new ERXMedication();
        medication.drug = mDirectModel.searchedMedName;
        medication.name = mDirectModel.searchedMedName;
        medication.strength = mDirectModel.searchedMedStrength;
        medication.drugRcopiaId = mDirectModel.recopiaId;
        medication.rxnormDrugcode = mDirectModel.rxCUI;
        medication.schedule = mDirectModel.schedule;
        return medication;
    }

    /**
     * Sends the form as one medication; a form that fails validation is marked and not sent.
     */
    private void performSave(String action) {
        mSaveAction = action;
        JSONObject params = ERXUtils.getSingleMedParams(mViewModel, false);
        if (params == null)
            return;
        try {
            params.put("pid", getPatPid());
            params.put("action", action);
            if (mViewModel.mSelectedMed.pharmacy instanceof PatientPharmacy) {
                String pharmacyId = TextUtils.getValidText(((PatientPharmacy) mViewModel.mSelectedMed.pharmacy).pharmacyId);
                if (!TextUtils.isTextValid(pharmacyId)) // a favourite's own id names the favourite, not the pharmacy
                    pharmacyId = TextUtils.getValidText(((PatientPharmacy) mViewModel.mSelectedMed.pharmacy).id);
                params.put("pharmacy_id", pharmacyId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mErxService.addNewMedication(params, getPatPid(), new CallBack(this, "addMedicationCallback"), true);
    }

    public void addMedicationCallback(Object caller, Object model) {
        SelfReportedMedModel.getInstance().setList((SelfReportedMedModel) model);
        showToast(SelfReportedMedModel.getInstance().response.message + NONE);
        if (!isEqualStr(SelfReportedMedModel.getInstance().response.code, "0"))
            return;
        if (isEqualStr(mSaveAction, "add_and_print"))
            mErxService.printMedication(getPatPid(), SelfReportedMedModel.getInstance().getMedId(),
                    new CallBack(this, "printMedicationCallback"), true);
        else
            popupBack();
    }

    public void printMedicationCallback(Object caller, Object model) {
        popupBack();
    }
}
