/*
 * Consent step of the enrollment wizard: it loads the consent list for the current enrollment
 * uuid, copies consentUuid values from earlier saved selections onto matching items, and shows the
 * list. When the stepper verifies the step, handleSaveClick posts the chosen consents. Advancing,
 * marking the step complete and registering the next tile happen only in addPatientConsentCallback
 * after a successful save.
 */
package fragments.PatientEnrollment.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.PatientEnrollment.Services.PatientEnrollmentWizardService;
import fragments.PatientEnrollment.adapters.PatEnrConsentsListAdapter;
import fragments.PatientEnrollment.models.AddPatEnrollmentConsentModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.PatEnrollmentConsentListModel;
import fragments.PatientEnrollment.utils.PatEnrollmentFragListener;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class PatEnrollmentConsentFragment extends CCMWizardBaseFragment implements PatEnrollmentFragListener {

    private static final String TAG = "TempDynamicFormFragment::: ";
    RecyclerView mRvConsents;
    boolean isLoaded = false;
    PatientEnrollmentWizardService mPatEnrollmentWizardService;
    private PatEnrConsentsListAdapter mRvConsentsAdapter;
    /**
     * Set true just before saving and passed to updateConsentStatus in the callback, whether or
     * not the save succeeded.
     */
    private boolean mConsentAccepted;

    public static PatEnrollmentConsentFragment newInstance() {
        return new PatEnrollmentConsentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPatEnrollmentWizardService = new PatientEnrollmentWizardService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pat_enrollment_consent, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AQuery) mAQuery.id(R.id.tv_consent_agreement)).text(getStr(R.string.consents));
        // The list is built only on a successful load; on failure the recycler view is left unset.
        PatientEnrollmentUtil.getInstance().loadPatConsentListing(getAct(), AddPatEnrollmentDataModel.getInstance().getUuid(),
                NONE, false, true, isSuccess -> {
                    if (isSuccess) initViews();
                });
    }

    private void initViews() {
        mRvConsents = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_consent);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        setConsentsListAdapter();
        RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRvConsents);
    }

    private void setConsentsListAdapter() {
        // For each saved item with a consentUuid, the first new item with the same id gets that
        // uuid; for example, a saved item with id 7 passes its uuid to the new item with id 7.
        // Saved items without a consentUuid are skipped.
        if (ListUtil.isValidList(AddPatEnrollmentConsentModel.getInstance().getData()) &&
                PatEnrollmentConsentListModel.getInstance().isDataValid()) {
            for (PatEnrollmentConsentListModel.PatEnrConsentData previousSelectedItem : AddPatEnrollmentConsentModel.getInstance().getData()) {
                if (TextUtils.isValidValues(previousSelectedItem.consentUuid))
                    for (PatEnrollmentConsentListModel.PatEnrConsentData newListItem : PatEnrollmentConsentListModel.getInstance().getConsentData()) {
                        if (TextUtils.areTwoStringEqual(previousSelectedItem.id, newListItem.id)) {
                            newListItem.consentUuid = previousSelectedItem.consentUuid;
                            break;
                        }
                    }
            }
        }
        mRvConsentsAdapter = new PatEnrConsentsListAdapter(getAct(), false,
                PatEnrollmentConsentListModel.getInstance().getConsentData());
        mRvConsents.setAdapter(mRvConsentsAdapter);
    }

    /**
     * Payload holds the enrollment uuid, consent_approved "1" and the consents from
     * AddPatEnrollmentConsentModel, skipping items marked disabled. The array stays empty when the
     * adapter is null or no data exists. A JSON error is logged and the request is still sent with
     * what was built.
     */
    private void handleSaveClick() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", AddPatEnrollmentDataModel.getInstance().getUuid());
            jsonObject.put("consent_approved", "1");

            JSONArray jsonArray = new JSONArray();
            if (mRvConsentsAdapter != null && ListUtil.isValidList(AddPatEnrollmentConsentModel.getInstance().getData())) {
                for (PatEnrollmentConsentListModel.PatEnrConsentData patientEnrConsentData : AddPatEnrollmentConsentModel.getInstance().getData()) {
                    if (!patientEnrConsentData.markDisabled)
                        jsonArray.put(GsonUtil.getJSONObj(patientEnrConsentData));
                }
            }
            jsonObject.put("consents", jsonArray);
        } catch (Exception e) {
            Logger.logException(e);
        }
        mConsentAccepted = true;
        mPatEnrollmentWizardService.saveConsents(
                jsonObject, new CallBack(this, "addPatientConsentCallback"), true);
    }

    @Override
    public void setAdapterOnSelected() {
        // The 300 ms delay defers building the list, and isValidAct is checked again because the
        // fragment may have left its activity meanwhile.
        mUiHandler.postDelayed(() -> {
            if (isValidAct())
                initViews();
        }, 300);
    }

    public void addPatientConsentCallback(Object caller, Object model) {
        // Only a parsed success registers the Family tile and the Consent step and advances; the
        // general toast and model updates run either way.
        if (parseGenModel(model)) {
            PatientEnrollmentUtil.getInstance().addNextTile("Family");
            PatientEnrollmentUtil.getInstance().updateRPMStep("Consent");
            markPatEnrollmentStepCompleted(true);
            moveToNextStepForPatEnr();
        }
        showToast(Constants.getGeneralMsg());
        saveDataInModel();
        AddPatEnrollmentConsentModel.getInstance().updateConsentStatus(mConsentAccepted);
    }

    @Override
    public void saveDataInModel() {

    }

    @Override
    public VerificationError verifyStep() {
        // Always returns a non-null VerificationError, so the stepper does not move on by itself;
        // moving forward is left to the save callback.
        handleSaveClick();
        return new VerificationError(NONE);
    }

    @Override
    public void onCustomBackPress() {
        // Back goes to the registered wizard pager when one exists, otherwise to the base
        // handling.
        if (PatientEnrollmentUtil.getPatEnrWizardInstance() != null)
            PatientEnrollmentUtil.getPatEnrWizardInstance().onCustomBackPress();
        else super.onCustomBackPress();
    }
}
