/*
 * Shows the selected patient's evaluated immunization history and immunization forecast as two
 * lists, fetched when the view is created and again on each swipe-to-refresh. Each fetch clears
 * the shared ImmunizationHistAndForecastModel singleton and hands the service a CallBack that
 * names evalHistAndForecastCallback by string. That callback copies the response into the
 * singleton and branches on the response code and then on meta.queryResponse. "OK" fills both
 * lists, while "TM" and "NF" hide them and show a status line instead. The patient header comes
 * from mSelectedPatient, which is read from AppData in onCreate.
 */
package fragments.Immunization.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Immunization.adapters.ImmunizationForecastRvAdapter;
import fragments.Immunization.adapters.ImmunizationHistRvAdapter;
import fragments.Immunization.models.ImmunizationHistAndForecastModel;
import fragments.Immunization.services.ImmunizationServices;

import models.Patient;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class EvaluatedHistoryAndForecastFragment extends BaseFragment {
    /**
     * Set as the text under the title bar on every onStart, so it comes back after the fragment
     * returns to the foreground.
     */
    private static final String PAGE_TITLE = "Evaluated History and Forecast";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mEvalImmunizationHistRv, mImmunizationForecastRv;
    private ImmunizationServices mImmunizationService;
    private ImmunizationHistRvAdapter mImmunizationHistRvAdapter;
    private ImmunizationForecastRvAdapter mImmunizationForecastRvAdapter;

    /**
     * Takes no arguments because the patient and the patient id are both read from AppData, not
     * from fragment arguments.
     */
    public static EvaluatedHistoryAndForecastFragment getInstance() {
        return new EvaluatedHistoryAndForecastFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is not valid, the service stays null; onViewCreated returns early in
        // the same case, so no fetch ever reaches it.
        if (!isValidAct()) {
            return;
        }
        mImmunizationService = new ImmunizationServices(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eval_hist_and_forecast, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isValidAct()) {
            return;
        }
        // initViews and the callback find every view through mAQuery, so it has to be bound to the
        // inflated view before either runs.
        mAQuery = new AQuery(getAct(), view);
        initViews();
        getImmunizationHistAndForecast();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText(PAGE_TITLE);
    }

    private void initViews() {
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mEvalImmunizationHistRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_eval_immunization_hist);
        mImmunizationForecastRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_immunization_forecast);
        // Pulling to refresh reruns the same fetch, including the clearing of the shared model.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getImmunizationHistAndForecast());
        // Only the history list gets the scroll listener tied to the refresh layout.
        RefreshLayoutUtil.setRefreshScrollListener(mEvalImmunizationHistRv, mSwipeRefreshLayout);
    }

    private void getImmunizationHistAndForecast() {
        // The singleton is shared, so clearing it here drops any earlier result before the
        // callback copies the new one in.
        ImmunizationHistAndForecastModel.getInstance().onClearData();
        // The patient id comes from AppData rather than from mSelectedPatient. The method name
        // string must match evalHistAndForecastCallback exactly.
        mImmunizationService.getImmunizationHistAndForecase(AppData.getInstance().getPatPid(), new CallBack(this, "evalHistAndForecastCallback"), true);
    }

    /**
     * Must stay public and keep this name, because the CallBack refers to it only by string. The
     * caller argument is unused, and model is cast to ImmunizationHistAndForecastModel.
     */
    public void evalHistAndForecastCallback(Object caller, Object model) {
        ImmunizationHistAndForecastModel.getInstance().setList((ImmunizationHistAndForecastModel) model);
        // Any code that fails isValidCode hides the whole ll_main block and shows only the
        // no-record message.
        if (ServiceUtil.isValidCode(ImmunizationHistAndForecastModel.getInstance().response.code)) {
            populatePatientInfo();
            // If meta is invalid or queryResponse is empty, no list or status is set, yet ll_main
            // is still shown with just the patient info.
            if (ImmunizationHistAndForecastModel.getInstance().isValidMeta() && TextUtils.isValidValues(ImmunizationHistAndForecastModel.getInstance().response.meta.queryResponse)) {
                String qr = ImmunizationHistAndForecastModel.getInstance().response.meta.queryResponse;
                // "OK" and "TM" are matched with areTwoStringEqual, but "NF" uses
                // areTwoStrEqIgnore. Any other value leaves both lists untouched.
                if (TextUtils.areTwoStringEqual(qr, "OK")) {
                    setEvalImmunizationHistRv();
                    setImmunizationForecastRv();
                } else if (TextUtils.areTwoStringEqual(qr, "TM")) {
                    // With neither list shown, the history heading is retitled to cover both
                    // sections.
                    mAQuery.id(R.id.tv_Evaluation_history_title).text("Evaluated Immunization History and Immunization Forecast");
                    goneView(mAQuery, R.id.rv_eval_immunization_hist, R.id.ll_immunization_forecast_title, R.id.rv_immunization_forecast);
                    mAQuery.id(R.id.tv_query_response).text(TextUtils.getDifferentFontText("Query response status: ", "TM - Too many candidates found"));
                    showView(mAQuery, R.id.tv_query_response);
                } else if (TextUtils.areTwoStrEqIgnore(qr, "NF")) {
                    goneView(mAQuery, R.id.rv_eval_immunization_hist, R.id.ll_immunization_forecast_title, R.id.rv_immunization_forecast);
                    // The label repeats qr exactly as received, followed by the fixed explanation.
                    mAQuery.id(R.id.tv_query_response).text(TextUtils.getDifferentFontText("Query response status: ", (qr + " - No data found., no error.")));
                    showView(mAQuery, R.id.tv_query_response);
                }
            }
            // Runs for every valid code, whatever the query response turned out to be.
            showView(mAQuery, R.id.ll_main);
        } else {
            goneView(mAQuery, R.id.ll_main);
            mAQuery.id(R.id.tv_no_record).text("No Evaluated History and Forecast information found.");
            showView(mAQuery, R.id.tv_no_record);
        }
        // Stops the refresh spinner on both the success path and the failure path.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Each header field is hidden first and shown again only if its value is valid, so a blank
     * value after a refresh does not leave old text on screen. A null patient leaves the header as
     * it was.
     */
    private void populatePatientInfo() {
        if (mSelectedPatient != null) {
            goneView(mAQuery, R.id.tv_pat_identifier, R.id.tv_pat_name, R.id.tv_dob, R.id.tv_gender);
            if (TextUtils.isValidValues(((Patient) mSelectedPatient).externalId)) {
                mAQuery.id(R.id.tv_pat_identifier).text(TextUtils.getDifferentFontText("Patient Identifier:", ((Patient) mSelectedPatient).externalId));
                showView(mAQuery, R.id.tv_pat_identifier);
            }
            if (TextUtils.isValidValues(mSelectedPatient.getName())) {
                mAQuery.id(R.id.tv_pat_name).text(TextUtils.getDifferentFontText("Patient Name", TextUtils.getFormatText(mSelectedPatient.getName())));
                showView(mAQuery, R.id.tv_pat_name);
            }
            if (TextUtils.isValidValues(mSelectedPatient.dob)) {
                // dob is converted with DateTimeUtil.getDisplayDate before formatting.
                String date = DateTimeUtil.getDisplayDate(mSelectedPatient.dob);
                mAQuery.id(R.id.tv_dob).text(TextUtils.getDifferentFontText("DOB", TextUtils.getFormatText(date)));
                showView(mAQuery, R.id.tv_dob);
            }
            if (TextUtils.isValidValues(mSelectedPatient.gender)) {
                mAQuery.id(R.id.tv_gender).text(TextUtils.getDifferentFontText("Gender:", TextUtils.getFormatText(mSelectedPatient.gender)));
                showView(mAQuery, R.id.tv_gender);
            }
        }
    }

    /**
     * The old adapter is detached first, so that when the new history list is invalid, earlier
     * rows do not stay visible beside "No data found.".
     */
    private void setEvalImmunizationHistRv() {
        mImmunizationHistRvAdapter = null;
        mEvalImmunizationHistRv.setAdapter(null);
        if (ImmunizationHistAndForecastModel.getInstance().isValidHistoryList()) {
            mImmunizationHistRvAdapter = new ImmunizationHistRvAdapter(getAct(), ImmunizationHistAndForecastModel.getInstance().response.meta.summary.evalImmunizationHistList);
            mEvalImmunizationHistRv.setAdapter(mImmunizationHistRvAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mEvalImmunizationHistRv);
            // The empty-view text is cleared while rows exist and set to "No data found."
            // otherwise.
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_eval_immunization_hist, "");
        } else {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_eval_immunization_hist, "No data found.");
        }
    }

    /**
     * Follows the same detach, rebuild and empty-text steps as the history list, but reads
     * forecastList.
     */
    private void setImmunizationForecastRv() {
        mImmunizationForecastRvAdapter = null;
        mImmunizationForecastRv.setAdapter(null);
        if (ImmunizationHistAndForecastModel.getInstance().isValidForecastList()) {
            mImmunizationForecastRvAdapter = new ImmunizationForecastRvAdapter(getAct(), ImmunizationHistAndForecastModel.getInstance().response.meta.summary.forecastList);
            mImmunizationForecastRv.setAdapter(mImmunizationForecastRvAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mImmunizationForecastRv);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_immunization_forecast, "");
        } else {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_immunization_forecast, "No data found.");
        }
    }
}
