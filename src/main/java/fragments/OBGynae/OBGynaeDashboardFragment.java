/*
 * Shows a pregnancy summary for the selected patient: gestational age, due date, weeks to
 * delivery, fetus counts by sex, gestation type, next appointment and consents. onViewCreated
 * first requests case settings when the gestation lists are missing, then wires the refresh and
 * edit controls, then calls loadData. loadData asks OBGynaeUtil for the dashboard, and its
 * completion callback runs obGynaeDashboard, which reads the GynaeDashboardModel singleton and
 * writes each view. Pull-to-refresh repeats the same loadData path.
 */
package fragments.OBGynae;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.ConsentUtil;
import fragments.BaseFragment;
import fragments.CCM.EnrollmentWizard.models.PlanConsentDataModel;
import fragments.Case.CaseUtil;
import fragments.Case.model.CaseSettingsModel;
import fragments.Demographic.Consent.AddEConsentFragment;
import fragments.Demographic.Consent.models.AddEConsentModel;
import fragments.OBGynae.model.GynaeDashboardModel;
import fragments.Patients.PatientPagerFragment;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.NavigationDirections;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class OBGynaeDashboardFragment extends BaseFragment {
    private TextView mDaysLeftTv, mDaysLeftPercentTv, mGoalsLeftTv, mGoalsLeftPercentTv, mGoalsRightTv;
    private ProgressBar mGoalProgress, mDaysProgress;
    private RecyclerView mActivityRv, mTrackersRv, mProbsRv;
    private TextView mRPMPhysicianTv, mRPMStaffTv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RemoteMonitoringService mRpmService;
    private String mNavigationDirection;
    private boolean mHideValues = false;
    private boolean mGenerateBillButtonClick = false;

    /**
     * Empty public constructor for the framework; create through newInstance so the navigation
     * direction is put in the arguments.
     */
    public OBGynaeDashboardFragment() {
    }

    public static OBGynaeDashboardFragment newInstance(String direction) {
        OBGynaeDashboardFragment mInstance;
        mInstance = new OBGynaeDashboardFragment();
        Bundle args = new Bundle();
        Util.putDirKey(args, direction);
        mInstance.setArguments(args);
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The RPM service and the selected patient are set only when the activity is valid.
        if (isValidAct()) {
            mRpmService = new RemoteMonitoringService(getAct());
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
        }

        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
        }


    }

    /**
     * Fills the summary from the model singleton. An invalid response code hides the whole
     * summary, while a valid code with invalid data leaves every view as it was. Inside the data
     * branch, each text is overwritten only when its source value is valid, so a blank value keeps
     * the previous text.
     */
    public void obGynaeDashboard() {
        if (ServiceUtil.isValidCode(GynaeDashboardModel.getInstance().response.code + "")) {
            if (GynaeDashboardModel.getInstance().isDataValid()) {

                if (TextUtils.isTextValid(GynaeDashboardModel.getInstance().response.data.gestationalAge)) {
                    ((AQuery) ((AQuery) mAQuery.id(R.id.tvGestAge))).text(GynaeDashboardModel.getInstance().response.data.gestationalAge);
                }

                if (TextUtils.isTextValid(GynaeDashboardModel.getInstance().response.data.edd)) {
                    ((AQuery) ((AQuery) mAQuery.id(R.id.tvEddValue))).text("EDD".toUpperCase() + COLON_SPACE + GynaeDashboardModel.getInstance().response.data.edd);
                }

                if (TextUtils.isTextValid(GynaeDashboardModel.getInstance().response.data.eddDueWeeks)) {
                    ((AQuery) ((AQuery) mAQuery.id(R.id.tvDeliveryDueValue))).text(
                            "Delivery due in " + GynaeDashboardModel.getInstance().response.data.eddDueWeeks + " weeks.");
                }

                // Joins the counts as male then female, each followed by its label (counts 2 and 1
                // give 2 Male, then 1 Female). A count that is not a positive integer is left out,
                // and if the result fails isTextValid the view shows Unknown.
                String mfCount = NONE;
                if (TextUtils.isPositiveInt(GynaeDashboardModel.getInstance().getMaleCount())) {
                    mfCount = GynaeDashboardModel.getInstance().getMaleCount() + SPACE + "Male" + SPACE;
                }
                if (TextUtils.isPositiveInt(GynaeDashboardModel.getInstance().getFemaleCount())) {
                    mfCount += GynaeDashboardModel.getInstance().getFemaleCount() + SPACE + "Female" + SPACE;
                }

                // 'yes' or 'Select' in any case counts as multiple gestation; every other value
                // shows single.
                if (TextUtils.areTwoStrEqIgnore(GynaeDashboardModel.getInstance().getMultipleGestation(), "yes") || TextUtils.areTwoStrEqIgnore(GynaeDashboardModel.getInstance().getMultipleGestation(), "Select")) {
                    ((AQuery) ((AQuery) mAQuery.id(R.id.txt_gestation_type))).text("Multiple Gestation");
                } else {
                    ((AQuery) ((AQuery) mAQuery.id(R.id.txt_gestation_type))).text("Single Gestation");
                }

                if (TextUtils.isTextValid(mfCount)) {
                    ((AQuery) ((AQuery) mAQuery.id(R.id.tvMFCont))).text(mfCount);
                } else {
                    ((AQuery) ((AQuery) mAQuery.id(R.id.tvMFCont))).text("Unknown");
                }


                // The due value shows Not Booked unless a next appointment date exists. In that
                // case it shows nextAppointmentDue through getValidText, and the formatted date
                // goes to tvNextApptDate.
                String nextApptDate = "Not Booked";
                if (TextUtils.isTextValid(GynaeDashboardModel.getInstance().response.data.nextApptDate)) {
                    ((AQuery) ((AQuery) mAQuery.id(R.id.tvNextApptDate))).text("Next Appointment".toUpperCase() + COLON_SPACE + (DateTimeUtil.getDisplayDateTime(GynaeDashboardModel.getInstance().response.data.nextApptDate)));
                    nextApptDate = TextUtils.getValidText(GynaeDashboardModel.getInstance().response.data.nextAppointmentDue);
                }
                ((AQuery) ((AQuery) mAQuery.id(R.id.tvApptDueValue))).text(nextApptDate);


                ((AQuery) mAQuery.id(R.id.img_add_consent)).clicked((view) -> {
                    // The dialog returns an index into this same list, so the option order here
                    // decides which branch below runs.
                    ArrayList<String> consents = new ArrayList<>();
                    consents.add("verbal");
                    consents.add(AppHint.WRITTEN);
                    consents.add("eConsent");
                    DialogUtil.showOptionDialog(getAct(), "Add Consent", ListUtil.getArrayFromList(consents), (index) -> {
                        String selectedOption = consents.get(index);
                        // Plan consent data is cleared for every choice, before any consent screen
                        // opens.
                        PlanConsentDataModel.getInstance().onClearData();
                        if (selectedOption.equalsIgnoreCase("verbal")) {
                            ConsentUtil.invokeConsent(getAct(), NavigationDirections.VERBAL_CONSENT, true);
                        } else if (selectedOption.equalsIgnoreCase(AppHint.WRITTEN)) {
                            ConsentUtil.invokeConsent(getAct(), NavigationDirections.WRITTEN_CONSENT, true);
                        } else if (selectedOption.equalsIgnoreCase("eConsent")) {
                            // The eConsent branch also clears its own model, and opens its screen
                            // only while the activity is valid.
                            if (isValidAct()) {
                                AddEConsentModel.getInstance().onClearData();
                                BaseActivity.replaceFragmentByTag(getAct(), AddEConsentFragment.getInstance());
                            }
                        }
                    });
                });

                ((AQuery) mAQuery.id(R.id.tv_consent_details)).text(TextUtils.isTextValid(GynaeDashboardModel.getInstance().response.data.patConsents) ? GynaeDashboardModel.getInstance().response.data.patConsents : "No Consent Available");
            }
        } else {
            ((AQuery) mAQuery.id(R.id.llSummaryParent)).gone();
        }
        // Reached on both code paths, including an invalid code, so the refresh spinner stops
        // whenever this method runs.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

    }

    /**
     * Override Methods
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_obgynae_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must exist before initViews and loadData look up views through it.
        mAQuery = new AQuery(getAct(), view);
        loadCaseSetting();
        initViews();
        loadData();
    }

    private void loadData() {
        // The dashboard is drawn only from this callback, after OBGynaeUtil has the response.
        OBGynaeUtil.getInstance().getObDashboard(getAct(), getPatPid(), () -> {
            obGynaeDashboard();
        });
    }

    @Override
    public void onDestroyView() {
        // The field is reassigned from clearSwipe's return value before the base class tears the
        // view down.
        mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        super.onDestroyView();
    }

    private void initViews() {
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.SummarySwipeView);
        // Pull-to-refresh reruns loadData, and obGynaeDashboard ends the spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            loadData();
        });
        ((AQuery) mAQuery.id(R.id.img_edit_edd)).clicked((v) -> {
            // Editing the EDD opens the confirmation screen with NONE as its argument.
            pushScreen(AddEddConfirmationFragment.getInstance(NONE));
        });
    }

    @Override
    public void onCustomBackPress() {
        Util.popupUntilPassingFragment(getAct(), PatientPagerFragment.class.getName());
        super.onCustomBackPress();
    }

    private void loadCaseSetting() {
        // Case settings are fetched only when the gestation days or weeks list is invalid, using
        // AppData's patient id and no callback.
        if (!CaseSettingsModel.getInstance().isValidGestDaysList() || !CaseSettingsModel.getInstance().isValidGestWeekList()) {
            CaseUtil.getInstance().loadCaseSetting(getAct(), AppData.getInstance().getPatPid(), null);
        }
    }


}
