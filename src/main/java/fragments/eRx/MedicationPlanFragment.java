/*
 * Shows a patient's prescription benefit plans in a dropdown. For the chosen plan it shows
 * pharmacy eligibility rows, a coverage status per pharmacy channel and the payer's demographic
 * record for the patient. Plan data lives in the ERXPayerModel singleton. onViewCreated fills the
 * dropdown from it when it already holds valid data, and each time this page is selected in the
 * pager, onPageSelected requests fresh payer info. The callback stores that response in the
 * singleton and rebuilds the dropdown. Picking a plan, or the automatic pick of the first one,
 * goes through updateEligibilityDetails, which sets mSelectedPlan for the click handlers and the
 * status view.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.models.ERXPayerModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class MedicationPlanFragment extends BaseFragment implements PagerPageChangeListener {

    //region: Member Variables====================================================================
    private AQuery mAQuery;
    private LinearLayout mEligibilityLl, mDemographicsLl;
    private TextView mPayerNameTv;
    private TextView mPayerAddressTv;
    private TextView tvViewDemographics;
    private TextView mPayerGenderTv;
    private RelativeLayout mDemographicHeaderRl;
    private LinearLayout mPlanParentLl;
    private TextView mNoPlanFoundTv;
    /**
     * Plan last passed to updateEligibilityDetails; null until a plan has been shown. The
     * demographics link, the benefit-detail icon and updateEligStatusView all read it, so it must
     * be assigned before they run.
     */
    private ERXPayerModel.PayerData mSelectedPlan;
    private LinearLayout mEligibilityParentView;
    private ImageView mWarningImg;
    //endregion

    //region: Interface Variables=================================================================
    private MaterialSpinner mPlanSp;
    private TextView tvNoBenefits;
    //endregion

    //region: Constructors=====================================================================

    //factory for pager
    public static MedicationPlanFragment newInstance(String direction) {
        // The direction is stored under "direction_key" in the arguments; this class itself never
        // reads that key back.
        MedicationPlanFragment f = new MedicationPlanFragment();
        Bundle b = new Bundle();
        b.putString("direction_key", direction);
        f.setArguments(b);
        return f;
    }

    //endregion


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The patient is captured once at creation; getERXPayerInfo returns early when it is null,
        // so no payer request is made for this instance in that case.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medication_plan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AQuery is bound to the inflated view, so the id lookups in initializeUserInterface
        // resolve inside this layout; it must be created before that call.
        mAQuery = new AQuery(getAct(), view);

        initializeUserInterface();

        // Reuses payer data already held by the singleton, so the dropdown can fill before any
        // network response arrives.
        if (ERXPayerModel.getInstance().isValidData()) {
            populatePlanDropDown();
        }

        // Registers through a static setter on the pager fragment; from then on onPageSelected
        // drives the fetch.
        ERXPagerFragment.setPagerPageChangeListener(this);
    }

    private void initializeUserInterface() {
        mPlanSp = SpinnerUtil.getCustomSpinner(getAct(), "Plan", R.id.spinnerPlan, false, null);
        mEligibilityLl = getLinearLayout(mAQuery, R.id.llEligibilityPanel);
        mDemographicsLl = getLinearLayout(mAQuery, R.id.llPayerDemographics);
        mPlanParentLl = getLinearLayout(mAQuery, R.id.llPlanParentView);
        mNoPlanFoundTv = getTV(mAQuery, R.id.tvNoPlanFound);
        mEligibilityParentView = getLinearLayout(mAQuery, R.id.llEligibilityParentView);
        tvNoBenefits = getTV(mAQuery, R.id.tvNoBenefits);
        mDemographicHeaderRl = (RelativeLayout) mAQuery.id(R.id.tvDemographicHeader).getView();
        mPayerNameTv = getTV(mAQuery, R.id.tvPayerName);
        mPayerAddressTv = getTV(mAQuery, R.id.tvPayerAddress);
        tvViewDemographics = getTV(mAQuery, R.id.tv_view_demographics);
        mPayerGenderTv = getTV(mAQuery, R.id.tvPayerGender);
        mWarningImg = mAQuery.id(R.id.imgDemoWarning).getImageView();
    }

    /**
     * Requests payer info for the current patient id; the response arrives by method name in
     * getPayerInfoCallBack. onPageSelected passes true as progress only when the singleton holds
     * no valid data.
     */
    private void getERXPayerInfo(boolean progress) {
        if (!isValidAct() || mSelectedPatient == null) {
            return;
        }

        ERXService mPayerService = new ERXService(getAct());
        mPayerService.getDsPayerInfo(getPatPid(), new CallBack(this, "getPayerInfoCallBack"), progress);
    }

    // Invoked by name through CallBack
    @SuppressWarnings("unused")
    public void getPayerInfoCallBack(Object caller, Object response) {
        // The response replaces the singleton's contents before any check, so a failed response
        // also overwrites the cached data that onViewCreated and onPageSelected later test.
        ERXPayerModel.getInstance().setList((ERXPayerModel) response);

        String responseCode = ERXPayerModel.getInstance().response.code + NONE;
        String responseMsg = ERXPayerModel.getInstance().response.message + NONE;
        if (ServiceUtil.isValidCode(responseCode) && ERXPayerModel.getInstance().isValidData()) {
            populatePlanDropDown();
        } else {
            // A code of "0" skips the error dialog but still switches to the no-plan view; any
            // other failing code shows the server message first.
            if (!responseCode.equalsIgnoreCase("0")) {
                DialogUtil.showStaticInfoDialog(getAct(), NONE, responseMsg);
            }
            mNoPlanFoundTv.setVisibility(View.VISIBLE);
            mPlanParentLl.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the detail panel for one plan. Old eligibility rows are removed, then one row is
     * added per pharmacy eligibility with a running index (0, 1, 2 …). Demographics are filled
     * from plan.rxPatient, and a final check decides whether the no-patient notice stays.
     */
    private void updateEligibilityDetails(ERXPayerModel.PayerData plan) {
        mSelectedPlan = plan;
        mEligibilityLl.removeAllViews();
        if (ERXUtils.isEligibilityDetailsValid(plan)) {
            tvNoBenefits.setVisibility(View.GONE);
            int i = 0;
            for (ERXPayerModel.PharmacyEligibility eligibility : plan.pharmacyEligibilities) {
                ERXUtils.addEligibilityRow(getAct(), mEligibilityLl, eligibility, i);
                i++;
            }
        } else {
            goneViews(mEligibilityParentView, mEligibilityLl);
        }
        // Runs after mSelectedPlan is assigned above, because the status view reads that field
        // rather than the parameter.
        updateEligStatusView();
        if (ERXUtils.isDemographicsValid(plan)) {
            String msg = NONE;
            ((AQuery) mAQuery.id(R.id.tvNoPatientFound)).gone();
            tvViewDemographics.setVisibility(View.VISIBLE);
            // A non-empty demographicChangeMsg becomes msg and reveals the warning icon; the
            // icon's click handler then shows it in a dialog.
            if (plan.demographicChangeMsg != null && !plan.demographicChangeMsg.isEmpty()) {
                msg = plan.demographicChangeMsg;
                mWarningImg.setVisibility(View.VISIBLE);
            } else {
                mWarningImg.setVisibility(View.GONE);
            }
            tvViewDemographics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CompareDemographicDialogFragment.newInstance(mSelectedPlan.rxPatient, mSelectedPlan.toString()).show(getAct().getSupportFragmentManager(), CompareDemographicDialogFragment.class.getName());
                }
            });
            // Copy made because the lambda needs an effectively final variable and msg is
            // reassigned above.
            String finalMsg = msg;
            mWarningImg.setOnClickListener(view -> {
                if (!finalMsg.isEmpty()) {
                    DialogUtil.showStaticInfoDialog(getAct(), NONE, finalMsg);
                }
            });
            if (TextUtils.isTextValid(msg)) {
                ((AQuery) mAQuery.id(R.id.tv_msg_demographics).visible()).text(msg);
            } else {
                goneView(mAQuery, R.id.tv_msg_demographics);
            }
            // When fullName is not valid, the name is built from first, middle, last and suffix,
            // skipping null or empty parts and joining with single spaces; e.g. fName "Ann", empty
            // mName, lName "Lee" gives "Ann Lee".
            String name = TextUtils.getValidText(plan.rxPatient.fullName);
            if (!TextUtils.isTextValid(name)) {
                if (plan.rxPatient.fName != null && !plan.rxPatient.fName.isEmpty()) {
                    name = plan.rxPatient.fName;
                }
                if (plan.rxPatient.mName != null && !plan.rxPatient.mName.isEmpty()) {
                    if (name.isEmpty()) {
                        name = plan.rxPatient.mName;
                    } else {
                        name += " " + plan.rxPatient.mName;
                    }
                }
                if (plan.rxPatient.lName != null && !plan.rxPatient.lName.isEmpty()) {
                    if (name.isEmpty()) {
                        name = plan.rxPatient.lName;
                    } else {
                        name += " " + plan.rxPatient.lName;
                    }
                }
                if (plan.rxPatient.suffix != null && !plan.rxPatient.suffix.isEmpty()) {
                    if (name.isEmpty()) {
                        name = plan.rxPatient.suffix;
                    } else {
                        name += " " + plan.rxPatient.suffix;
                    }
                }
            }
            mPayerNameTv.setText(name);
            // Date of birth and gender share one line, joined by a space, with gender text from
            // Util.getGender; either part alone is shown without the space.
            String dob = NONE;
            if (plan.rxPatient.dob != null && !plan.rxPatient.dob.isEmpty()) {
                dob = plan.rxPatient.dob;
            }
            if (plan.rxPatient.sex != null && !plan.rxPatient.sex.isEmpty()) {
                if (dob.isEmpty()) {
                    dob = Util.getGender(plan.rxPatient.sex);
                } else {
                    dob += " " + Util.getGender(plan.rxPatient.sex);
                }
            }
            mPayerGenderTv.setText(dob);
            // address1, address2 and city are joined with ", " and empty parts are skipped; state
            // and zip are each appended after ", ". E.g. "1 Main St", city "Springfield", state
            // "IL" gives "1 Main St, Springfield, IL".
            String address = NONE;
            if (plan.rxPatient.address1 != null && !plan.rxPatient.address1.isEmpty()) {
                address = plan.rxPatient.address1;
            }
            if (plan.rxPatient.address2 != null && !plan.rxPatient.address2.isEmpty()) {
                if (address.isEmpty()) {
                    address = plan.rxPatient.address2;
                } else {
                    address += ", " + plan.rxPatient.address2;
                }
            }
            if (plan.rxPatient.city != null && !plan.rxPatient.city.isEmpty()) {
                if (address.isEmpty()) {
                    address = plan.rxPatient.city;
                } else {
                    address += ", " + plan.rxPatient.city;
                }
            }
            if (plan.rxPatient.state != null && !plan.rxPatient.state.isEmpty()) {
                address += ", " + plan.rxPatient.state;
            }
            if (plan.rxPatient.zip != null && !plan.rxPatient.zip.isEmpty()) {
                address += ", " + plan.rxPatient.zip;
            }
            mPayerAddressTv.setText(address);
        } else {
            // Without valid demographics, both the demographic and eligibility sections are hidden
            // and the no-patient notice is shown; the check below can hide the notice again.
            goneViews(mDemographicsLl, mDemographicHeaderRl, mEligibilityParentView, mEligibilityLl);
            ((AQuery) mAQuery.id(R.id.tvNoPatientFound)).visible();
            tvViewDemographics.setVisibility(View.VISIBLE);
        }
        // The notice stays only when neither demographics nor eligibility are valid; in that case
        // every section is hidden again.
        if (ERXUtils.isDemographicsValid(plan) || ERXUtils.isEligibilityDetailsValid(plan)) {
            ((AQuery) mAQuery.id(R.id.tvNoPatientFound)).gone();
        } else {
            goneViews(mDemographicsLl, mDemographicHeaderRl, mEligibilityParentView, mEligibilityLl);
            ((AQuery) mAQuery.id(R.id.tvNoPatientFound)).visible();
        }
    }

    /**
     * Returns without touching the views when there are no plans, so the previous state stays.
     * Otherwise it builds one spinner item per plan, titled "planName (pbmName)", or planName
     * alone when there is no PBM; e.g. "Gold" with "X" gives "Gold (X)". A selection goes to
     * updateEligibilityDetails.
     */
    private void populatePlanDropDown() {
        if (ERXPayerModel.getInstance().response.data == null || ERXPayerModel.getInstance().response.data.isEmpty()) {
            return;
        }
        mPlanParentLl.setVisibility(View.VISIBLE);
        mNoPlanFoundTv.setVisibility(View.GONE);

        ((AQuery) mAQuery.id(R.id.img_link)).clicked(view -> {
            // Does nothing until a plan has been shown; otherwise opens the detail dialog with the
            // selected plan and the full plan list.
            if (mSelectedPlan != null)
                PrescBenefitDetailDialogFragment.newInstance(mSelectedPlan, ERXPayerModel.getInstance().response.data).show(getAct().getSupportFragmentManager(), PrescBenefitDetailDialogFragment.class.getName());
        });
        ArrayList<SpinnerItem> list = new ArrayList<>();
        for (ERXPayerModel.PayerData plan : ERXPayerModel.getInstance().response.data) {
            String title;
            if (plan.pbmName != null && !plan.pbmName.isEmpty()) {
                title = plan.planName + " (" + plan.pbmName + ")";
            } else {
                title = plan.planName;
            }
            SpinnerItem item = new SpinnerItem();
            item.displayItem.put("title", title);
            item.dataItem = plan;

            list.add(item);
        }
        SpinnerUtil.setSpinnerAdapter(getAct(), mPlanSp, list,
                item -> updateEligibilityDetails((ERXPayerModel.PayerData) item.dataItem));

        // The first plan is set as the spinner's text and shown at once, which also sets
        // mSelectedPlan without any user action.
        if (ListUtil.isValidList(list)) {
            if (list.get(0) != null && list.get(0).displayItem != null) {
                SpinnerUtil.setSpinnerDefaultData(mPlanSp, list.get(0).displayItem.get("title"));
            }
            updateEligibilityDetails((ERXPayerModel.PayerData) list.get(0).dataItem);
        }
    }

    @Override
    public void onPageSelected(Fragment fragment) {
        // A fetch runs on every selection of this page, not only the first, so the data is
        // refreshed each visit.
        if (fragment instanceof MedicationPlanFragment) {
            getERXPayerInfo(!ERXPayerModel.getInstance().isValidData());
        }
    }

    /**
     * Each channel line (retail, mail order, LTC, speciality) is written only when that benefit
     * object exists, with underscores in coverageStatus replaced by spaces. A missing channel
     * keeps whatever text it had before. Without any status, the title and the no-eligibility text
     * are shown instead.
     */
    private void updateEligStatusView() {
        if (mSelectedPlan != null && mSelectedPlan.eligibilityStatus != null) {
            showView(mAQuery, R.id.ll_eligibility_data);
            if (mSelectedPlan.eligibilityStatus.pharmBenefitRetail != null) {
                ((AQuery) mAQuery.id(R.id.tv_retail)).text(TextUtils.getDifferentFontText("Retail" + Constants.COLON_SPACE, TextUtils.replaceUnderscoreWSpace(mSelectedPlan.eligibilityStatus.pharmBenefitRetail.coverageStatus)));
            }
            if (mSelectedPlan.eligibilityStatus.pharmBenefitMailOrder != null) {
                ((AQuery) mAQuery.id(R.id.tv_mail)).text(TextUtils.getDifferentFontText("Mail Order" + Constants.COLON_SPACE, TextUtils.replaceUnderscoreWSpace(mSelectedPlan.eligibilityStatus.pharmBenefitMailOrder.coverageStatus)));
            }
            if (mSelectedPlan.eligibilityStatus.pharmBenefitLTC != null) {
                ((AQuery) mAQuery.id(R.id.tv_ltc)).text(TextUtils.getDifferentFontText("LTC" + Constants.COLON_SPACE, TextUtils.replaceUnderscoreWSpace(mSelectedPlan.eligibilityStatus.pharmBenefitLTC.coverageStatus)));
            }
            if (mSelectedPlan.eligibilityStatus.pharmBenefitSpeciality != null) {
                ((AQuery) mAQuery.id(R.id.tv_speciality)).text(TextUtils.getDifferentFontText("Speciality" + Constants.COLON_SPACE, TextUtils.replaceUnderscoreWSpace(mSelectedPlan.eligibilityStatus.pharmBenefitSpeciality.coverageStatus)));
            }
        } else {
            ((AQuery) mAQuery.id(R.id.tv_eligibility_title)).text("Eligibility:");
            showView(mAQuery, R.id.tv_no_eligibility);
        }


    }

    /**
     * Drops the view references so the fragment, which can outlive its view in a pager, does not
     * hold the destroyed hierarchy; done before super.onDestroyView.
     */
    @Override
    public void onDestroyView() {
        try {
            mAQuery = null;
            mEligibilityLl = null;
            mDemographicsLl = null;
            mPayerNameTv = null;
            mPayerAddressTv = null;
            mPayerGenderTv = null;
            tvViewDemographics = null;
            mDemographicHeaderRl = null;
            mNoPlanFoundTv = null;
            mPlanParentLl = null;
            mEligibilityParentView = null;
            mWarningImg = null;
            tvNoBenefits = null;
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

}
