/*
 * Hosts the family-and-income step of the enrollment wizard. It shows the total family income,
 * loads PatFamilyListFragment into a child container when the wizard selects the step, and offers
 * an Income segment that copies the family members into the income list model and opens the income
 * list. Verifying the step starts a chain of calls: it saves the non-self family members, then in
 * their callback saves the incomes. Only a successful income response marks the step done and
 * moves to Insurances. When there are no members to send, the incomes are saved directly.
 */
package fragments.PatientEnrollment.fragments.familyIncome;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.stepstone.stepper.VerificationError;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.PatientEnrollment.CovidConsents.models.TotalFamilyIncomeCountModel;
import fragments.PatientEnrollment.Services.PatientEnrollmentWizardService;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyIncomeListModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyListModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyMemberData;
import fragments.PatientEnrollment.utils.PatEnrollmentFragListener;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class PatFamilyMemberIncomeFragment extends CCMWizardBaseFragment implements PatEnrollmentFragListener {

    private static final String TAG = "PatFamilyMemberIncomeF" +
            "ragment::: ";

    private TextView mTvTotalIncome;

    public PatFamilyMemberIncomeFragment() {
        // Required empty public constructor
    }

    public static PatFamilyMemberIncomeFragment newInstance() {
        return new PatFamilyMemberIncomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pat_family_member_income, container, false);

        mAQuery = new AQuery(view);

        RadioButton rbIncome = view.findViewById(R.id.rbIncome);
        SegmentedGroup segmentedGroup = view.findViewById(R.id.sgFamily);

        // The Family segment is checked again so it is selected on return. The members are copied
        // into the income model before the income list opens so it lists the current family.
        rbIncome.setOnClickListener(v -> {

            segmentedGroup.check(R.id.rbFamily);
            PatEnrollmentFamilyIncomeListModel.getInstance().addItems(PatEnrollmentFamilyListModel.getInstance().data);
            pushScreen(PatFamilyIncomeListFragment.newInstance());
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadTotalIncome();
    }

    /**
     * The child transaction is posted 200 ms later on the main looper and replaces whatever the
     * child container holds.
     */
    private void loadFragment(Fragment fragment) {

        new Handler(Looper.getMainLooper())
                .postDelayed(() -> getChildFragmentManager().beginTransaction()
                        .replace(com.zendesk.sdk.R.id.container, fragment).commit(), 200L);
    }

    @Override
    public VerificationError verifyStep() {

        handleNextClick();

        return new VerificationError("");
    }


    private void handleNextClick() {

        saveFamilyMembers();
    }

    private void saveFamilyMembers() {

        // The patient's own row is never sent as a family member.
        List<PatEnrollmentFamilyMemberData> familyMemberData = PatEnrollmentFamilyListModel.
                getInstance().data.stream().filter(obj -> !obj.isSelf())
                .collect(Collectors.toList());

        // When an existing enrollment is updated, only members flagged isNewOrUpdated are sent.
        // Example: with self, a new child and an unchanged spouse, only the child is sent.
        if (AddPatEnrollmentDataModel.getInstance().isForUpdate()) {

            familyMemberData = familyMemberData.stream().filter(obj -> obj.isNewOrUpdated)
                    .collect(Collectors.toList());
        }

        if (Util.isValidList(familyMemberData)) {

            JSONObject params = new JSONObject();
            JSONArray jsonArr = null;

            try {
                params.put("uuid", AddPatEnrollmentDataModel.getInstance().getUuid());
                // The member list is serialized with Gson and parsed back into a JSONArray so it
                // can be nested under "family" next to the enrollment uuid.
                String dataStr = new Gson().toJson(familyMemberData);
                jsonArr = new JSONArray(dataStr);
                params.put("family", jsonArr);

                Log.e("handleNextClick: ", "" + params);

                PatientEnrollmentWizardService service = new PatientEnrollmentWizardService(getAct());
                // The callback is named as a string matching addFamilyMembersCallback below, so
                // the method name and its (caller, responseObj) signature must stay in step with
                // this string.
                service.saveFamilyMembers(params, new CallBack(this, "addFamilyMembersCallback"), true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            saveIncome();
        }
    }

    /**
     * Incomes are saved once the member save returns; the member response itself is not inspected.
     */
    public void addFamilyMembersCallback(Object caller, Object responseObj) {

        saveIncome();
    }

    private void saveIncome() {

        // The request parameters are built from the income list model, the same data used for the
        // total calculation.
        JSONObject params = PatEnrollmentFamilyIncomeListModel.getInstance().getJsonParamsFromModel();
        Logger.log("handleNextClick: " + params);

        PatientEnrollmentWizardService service = new PatientEnrollmentWizardService(getAct());
        service.saveFamilyMemberIncome(params, new CallBack(this, "addFamilyMembersIncomeCallback"), true);
    }

    public void addFamilyMembersIncomeCallback(Object caller, Object responseObj) {

        // The wizard advances only when the response parses as a success, but the general message
        // toast is shown in every case.
        if (parseGenModel(responseObj)) {
            next();
        }
        showToast(Constants.getGeneralMsg());
    }

    private void next() {

        PatientEnrollmentUtil.getInstance().addNextTile("Insurances");
        PatientEnrollmentUtil.getInstance().updateRPMStep("Family");
        markPatEnrollmentStepCompleted(true);
        moveToNextStepForPatEnr();
    }

    @Override
    public void saveDataInModel() {
    }

    @Override
    public void setAdapterOnSelected() {

        loadFragment(PatFamilyListFragment.newInstance());
    }

    private void setTotalIncomeText(String value) {

        // The value is formatted as currency after a "Total family income: " label shown in a
        // different font.
        mAQuery.id(R.id.tv_total_income).text(TextUtils.getDifferentFontText(getStr(R.string.total_family_income) + COLON_SPACE,
                Util.getCurrencyFormat(value)));
    }

    /**
     * Shows the stored total at once, or "0" when none is valid. If valid income rows exist, it
     * then asks for a calculated total and shows the model's updated value only when the callback
     * reports true; otherwise it shows "0".
     */
    private void loadTotalIncome() {

        if (TotalFamilyIncomeCountModel.getInstance().isValidIncome()) {
            setTotalIncomeText(TotalFamilyIncomeCountModel.getInstance().getTotalIncome());
        } else {
            setTotalIncomeText("0");
        }

        if (ListUtil.isValidList(PatEnrollmentFamilyIncomeListModel.getInstance().getValidData())) {

            PatientEnrollmentUtil.getInstance().getCalculatedTotalIncome(getAct(),
                    PatEnrollmentFamilyIncomeListModel.getInstance().getJsonParamsFromModel(), false,
                    response -> {

                        if (response) {
                            setTotalIncomeText(TotalFamilyIncomeCountModel.getInstance().getTotalIncome());
                        }
                    });
        } else {
            setTotalIncomeText("0");
        }
    }

}
