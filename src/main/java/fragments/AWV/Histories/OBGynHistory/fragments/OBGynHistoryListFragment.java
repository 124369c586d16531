/*
 * Shows the patient's OB/GYN history summary. onCreate reads the navigation direction from the
 * arguments and starts a metadata load if one is still needed. Once the view exists, onViewCreated
 * builds the AQuery helper, wires the add button and requests the "obgyn_history" record through
 * HistoryService. The reply arrives in loadOBGynHistoryCallback, which stores it in the
 * OBGynHistoryModel singleton and then shows either the unremarkable message or the first list
 * entry. The add button and the review layout both read that shared singleton and the stored
 * direction.
 */
package fragments.AWV.Histories.OBGynHistory.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistory;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryMetaModel;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryModel;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class OBGynHistoryListFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Starts as NONE and is replaced in onCreate when valid arguments exist. It decides whether
     * the AWV review layout is shown, and it is passed on to the add screen.
     */
    private String mNavigationDirection = NONE;

    public OBGynHistoryListFragment() {
    }

    /**
     * Factory that puts the direction under "direction_key". onCreate reads it back through
     * getArgDirStr, but only when isValidArgs holds.
     */
    public static OBGynHistoryListFragment getInstance(String direction) {
        OBGynHistoryListFragment fragment = new OBGynHistoryListFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
        }
        // The shared meta model remembers a finished load, so reopening this screen does not fetch
        // the metadata again.
        if (!OBGynHistoryMetaModel.getInstance().isDataLoaded() && isValidAct()) {
            OBGynUtil.getInstance().loadOBGynMetaData(getAct(), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_obgyn_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            // mAQuery must exist before loadOBGynHistory runs, because the callback writes into
            // views through it. The add button passes the current direction, plus the stored
            // history when isValidHistory holds; otherwise it passes null.
            mAQuery = new AQuery(getAct(), view);

            //FAB
            mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> BaseActivity.replaceFragmentByTag(getAct(), AddOBGynHistoryFragment.getInstance(mNavigationDirection, OBGynHistoryModel.getInstance().isValidHistory() ? OBGynHistoryModel.getInstance().response.data.history : null)));
            loadOBGynHistory();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the review layout is set up again each time the fragment comes
        // back into view.
        setReviewedByProviderView();
    }

    /**
     * Shows the provider review layout when opened from the AWV wizard.
     */
    private void setReviewedByProviderView() {
        // The check runs 300 ms later on mUiHandler. For any direction other than the AWV wizard
        // it does nothing.
        mUiHandler.postDelayed(() -> {
            if (AWVUtil.isAWVWizard(mNavigationDirection))
                AWVUtil.setReviewLayout(getActivity(), "awv_obgyn_history", R.id.ll_obgyn_reviewed, CCMUtils.DIRECTION_AWV_WIZARD);
        }, 300);
    }

    private void loadOBGynHistory() {
        HistoryService historyService = new HistoryService(getAct());
        // Requests the "obgyn_history" type for the current patient pid. The result is delivered
        // to the public method named by the string "loadOBGynHistoryCallback", so renaming that
        // method must be matched here.
        historyService.loadHistoryByType(AppData.getInstance().getPatPid(), NONE, "obgyn_history", OBGynHistoryModel.getInstance(), new CallBack(this, "loadOBGynHistoryCallback"), true);
    }

    /**
     * Replaces the singleton with currentObject first, so every check below reads the fresh reply.
     * An invalid code leaves the screen untouched. A history flagged unremarkable shows its
     * message and skips the list rendering.
     */
    public void loadOBGynHistoryCallback(Object response, Object currentObject) {
        OBGynHistoryModel.getInstance().setList((OBGynHistoryModel) currentObject);
        if (ServiceUtil.isValidCode(OBGynHistoryModel.getInstance().response.code)) {
            if (OBGynHistoryModel.getInstance().isValidHistory() && OBGynHistoryModel.getInstance().response.data.history.unremarkable) {
                mAQuery.id(R.id.tv_empty_msg).text(OBGynHistoryModel.getInstance().response.data.history.unremarkableMessage);
                return;
            }
            populateHistoryData();
        }
    }

    /**
     * Sets the "no history" notice first and clears it to NONE only after an entry has been shown.
     * A missing list or a null first element therefore leaves the notice visible. Only element 0
     * of the list is ever displayed.
     */
    private void populateHistoryData() {
        //if there is no data we will display a notice for creating one
        mAQuery.id(R.id.tv_empty_msg).text("No OBGYN history added, Press plus (+) button to add new.");
        if (OBGynHistoryModel.getInstance().isValidOBGynHistoryList()) {
            OBGynHistory obGynHistory = OBGynHistoryModel.getInstance().response.data.obgynHistoryList.get(0);
            if (obGynHistory != null) {
                mAQuery.id(R.id.tv_obgyn_history_message).text(TextUtils.fromHtml(obGynHistory.message));
                mAQuery.id(R.id.tv_overall_comments).text(TextUtils.getDifferentDateFontText("Overall Comments" + Constants.COLON, obGynHistory.comments));
                // Builds text such as "<display date> by <creator name>", which then follows the
                // "Created On " label.
                String createdDetails = DateTimeUtil.getDisplayDate(obGynHistory.created) + " by " + obGynHistory.createdByName;
                mAQuery.id(R.id.tv_created_by).text(TextUtils.getDifferentDateFontText("Created On ", createdDetails));
                mAQuery.id(R.id.tv_empty_msg).text(NONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cleanup runs before super.onDestroyView. Any exception from clearing the swipe layout is
        // swallowed so that teardown still finishes.
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        } catch (Exception ignored) {
        }
    }

}
