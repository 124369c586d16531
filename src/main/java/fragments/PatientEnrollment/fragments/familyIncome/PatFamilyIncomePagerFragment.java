/*
 * Family step of the patient enrollment wizard: it hosts the family income and family details tabs
 * in a ViewPager and shows the total family income above them. When the stepper verifies the step,
 * it asks for a new total and starts a save chain: family members first, if there are any to send,
 * then income, then on a successful income reply it moves the wizard on. The chain's callbacks are
 * named by string in the CallBack objects, so the method names and those strings must stay
 * matched. verifyStep always returns an error object, so moving on happens only through next()
 * after the server replies.
 */
package fragments.PatientEnrollment.fragments.familyIncome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.stepstone.stepper.VerificationError;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.PatientEnrollment.CovidConsents.models.TotalFamilyIncomeCountModel;
import fragments.PatientEnrollment.Services.PatientEnrollmentWizardService;
import fragments.PatientEnrollment.fragments.familyIncome.models.PatFamilyIncomeModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyListModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyMemberData;
import fragments.PatientEnrollment.utils.PatEnrollmentFragListener;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

public class PatFamilyIncomePagerFragment extends CCMWizardBaseFragment implements PatEnrollmentFragListener {

    private static final String TAG = "PatFamilyMemberIncomeFragment::: ";
    private ViewPager mPatIncomePager;
    private TextView mTvTotalIncome;

    public PatFamilyIncomePagerFragment() {
        // Required empty public constructor
    }

    public static PatFamilyIncomePagerFragment newInstance() {
        return new PatFamilyIncomePagerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pat_family_member_income, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        mPatIncomePager = view.findViewById(R.id.view_pager_pat_income);
        // Drops any earlier adapter before setting a new one built over the child fragment
        // manager, so the tabs are nested in this fragment.
        mPatIncomePager.setAdapter(null);
        mPatIncomePager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), getPagerData()));
        PagerTabUtil.getInstance().setPagerTabStrip(getAct(), view, mPatIncomePager);
        loadTotalIncome();
    }

    /**
     * Tab order is fixed: index 0 is the income list, index 1 the family details list.
     */
    public static ArrayList<PagerObjectModel> getPagerData() {
        ArrayList<PagerObjectModel> data = new ArrayList<>();

        PagerObjectModel model = new PagerObjectModel();
        model.name = "Family Income";
        model.fragment = PatFamilyIncomeListFragment.newInstance();
        data.add(model);

        model = new PagerObjectModel();
        model.name = "Family Details";
        model.fragment = PatFamilyMemListFragment.newInstance();
        model.fragment.setHasOptionsMenu(false);
        data.add(model);

        return data;
    }

    /**
     * Only tabs whose view already exists are refreshed; a tab that is not yet created builds its
     * list when its view is made.
     */
    @Override
    public void setAdapterOnSelected() {
        // The Family Details tab is made with the wizard, before the patient's name is given: it
        // lists the patient (self) by name once the step opens.
        for (Fragment tab : getChildFragmentManager().getFragments()) {
            if (tab instanceof PatFamilyMemListFragment && tab.getView() != null) {
                ((PatFamilyMemListFragment) tab).setAdapterOnSelected();
            }
        }
    }

    @Override
    public void saveDataInModel() {

    }

    /**
     * The stepstone stepper treats a non-null VerificationError as a failed check and stays on
     * this step; the save chain started here moves forward by itself when it succeeds.
     */
    @Override
    public VerificationError verifyStep() {
        handleNextClick();
        return new VerificationError("");
    }

    /**
     * The total request and the save chain start together; the chain does not wait for the total.
     */
    private void handleNextClick() {
        PatientEnrollmentUtil.getInstance().getCalculatedTotalIncome(getAct(),
                PatFamilyIncomeModel.getInstance().getJsonObjectFromIncomeList(PatFamilyIncomeModel.getInstance().getDataList()), false, success -> {
                    if (success) {
                        setTotalIncomeText(TotalFamilyIncomeCountModel.getInstance().getTotalIncome());
                    }
                });
        saveFamilyMembers();
    }

    /**
     * Sends every member except the patient (self). In update mode only the new or changed ones
     * are sent. If none are left, the member request is skipped and income is saved at once.
     */
    private void saveFamilyMembers() {
        List<PatEnrollmentFamilyMemberData> list = PatEnrollmentFamilyListModel.getInstance().data.stream()
                .filter(q -> !q.isSelf()).collect(Collectors.toList());
        if (AddPatEnrollmentDataModel.getInstance().isForUpdate())
            list = list.stream().filter(q -> q.isNewOrUpdated).collect(Collectors.toList());

        if (Util.isValidList(list)) {
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", AddPatEnrollmentDataModel.getInstance().getUuid());
                // The member list is serialised with Gson and parsed back into a JSONArray for the
                // request body, next to the enrollment uuid.
                json.put("family", new JSONArray(new Gson().toJson(list)));
                new PatientEnrollmentWizardService(getAct()).saveFamilyMembers(json,
                        new CallBack(this, "addFamilyMembersCallback"), true);
            } catch (JSONException e) {
                // If the JSON cannot be built, the error is logged and neither members nor income
                // are saved.
                Logger.logException(e);
            }
        } else {
            saveIncome();
        }
    }

    /**
     * Stores the member-save reply in GeneralModel, then continues the chain with the income save;
     * the reply is assumed to be a GeneralModel.
     */
    public void addFamilyMembersCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        saveIncome();
    }

    /**
     * The income request body comes from the singleton model; any exception while building or
     * sending it is logged and ends the chain.
     */
    private void saveIncome() {
        try {
            JSONObject json = PatFamilyIncomeModel.getInstance().getJsonParamsFromModel();
            Logger.log("handleNextClick: " + json);
            new PatientEnrollmentWizardService(getAct()).saveFamilyMemberIncome(json, new CallBack(this, "addFamilyMembersIncomeCallback"), true);
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    /**
     * Moves on only when parseGenModel accepts the reply; otherwise the wizard stays on this step.
     */
    public void addFamilyMembersIncomeCallback(Object caller, Object response) {
        if (parseGenModel(response)) {
            next();
        }
    }

    /**
     * Adds the Insurances tile, records Family as the current step, marks the step done, then
     * moves the wizard forward.
     */
    private void next() {
        PatientEnrollmentUtil.getInstance().addNextTile("Insurances");
        PatientEnrollmentUtil.getInstance().updateRPMStep("Family");
        markPatEnrollmentStepCompleted(true);
        moveToNextStepForPatEnr();
    }

    /**
     * Package-visible so the income list tab can write the same header after it recalculates the
     * total.
     */
    void setTotalIncomeText(String totalIncome) {
        mAQuery.id(R.id.tv_total_income).text(TextUtils.getDifferentFontText(getStr(R.string.total_family_income) + COLON_SPACE,
                Util.getCurrencyFormat(totalIncome)));
    }

    /**
     * Shows zero, then any cached total, then the server result on success. The request is built,
     * as Next's and the list tab's are, from the income sources of the list tab and of each member.
     */
    private void loadTotalIncome() {
        setTotalIncomeText("0");
        if (TotalFamilyIncomeCountModel.getInstance().isValidIncome())
            setTotalIncomeText(TotalFamilyIncomeCountModel.getInstance().getTotalIncome());

        PatientEnrollmentUtil.getInstance().getCalculatedTotalIncome(getAct(),
                PatFamilyIncomeModel.getInstance().getJsonParamsFromModel(), false, success -> {
                    if (success) {
                        setTotalIncomeText(TotalFamilyIncomeCountModel.getInstance().getTotalIncome());
                    }
                });
    }

    /**
     * Same delegation as in the income list tab: the enrollment wizard handles back presses when
     * one exists.
     */
    @Override
    public void onCustomBackPress() {
        if (PatientEnrollmentUtil.getPatEnrWizardInstance() != null) {
            PatientEnrollmentUtil.getPatEnrWizardInstance().onCustomBackPress();
        } else
            super.onCustomBackPress();
    }
}
