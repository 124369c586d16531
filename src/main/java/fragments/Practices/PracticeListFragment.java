/*
 * Lists the practices the user belongs to, taken from the shared PracticeListModel. When pending
 * invites exist it shows a banner that opens the invite screen. Cached model data is drawn at
 * once, and loads through PracticeUtil run on view creation, on resume without data, on swipe and
 * on an update broadcast. The mLoadDataCheck flag lets only one load run at a time. The update
 * receiver is registered in onStart and removed in onDestroyView, and the toolbar's navigation and
 * header icons are switched while this screen is shown and restored when its view is destroyed.
 */
package fragments.Practices;

import activities.BaseActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Practices.adapters.LocationAdapter;
import fragments.Practices.models.PracticeListModel;

import org.evsarix.carecinch.R;

import util.utilities.AppHint;
import util.utilities.AppParam;
import util.utilities.Constants;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.recyclerViewUtil.IndexFastScrollRecyclerViewCustom;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.userManagementUtil.LogoutUtil;
import util.utilities.volley.ServiceUtil;

public class PracticeListFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IndexFastScrollRecyclerViewCustom mPracticeRV;
    /**
     * True while a practice list load is outstanding. It is set before PracticeUtil is called and
     * cleared in the callback, so repeated refreshes do not start a second request.
     */
    private boolean mLoadDataCheck = false;
    /**
     * HTML text with a mail link, shown in the empty view when a load does not succeed;
     * LinkMovementMethod makes the link tappable.
     */
    private final String PRACTICE_EMPTY_MSG = String.format("You are part of no practices. Please contact %s support or email us at <a href='mailto:support@medora.example'>support@medora.example</a> to get an invitation to create or join practice", "Medora");

    public static PracticeListFragment getInstance(){
        return  new PracticeListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if ( isValidAct() ) {
            NavToolBar.getInstance().lockDrawers();
            setActionBarTitle("Medora",null,true);
            NavToolBar.getInstance().setNavigationIconVisibility(false);
            NavToolBar.getInstance().setHeaderIconVisibility(true);
            // Pairs with the unregister in onDestroyView.
            ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, Constants.UPDATE_PRACTICE_ACTION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached model data is drawn at once; without it, a load with the first-time flag starts.
        if(PracticeListModel.getInstance().isValidData()) {
            populateProviderPractices();
        } else {
            getPracticeListAPI(true);
        }
        if ( isValidAct() ) {
            setActionBarTitle("Medora",null,true);
            NavToolBar.getInstance().setNavigationIconVisibility(false);
            NavToolBar.getInstance().setHeaderIconVisibility(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_practice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if ( isValidAct() ) {
            mAQuery = new AQuery(getAct(), view);
            mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.practiceSwipeView);
            mPracticeRV = (IndexFastScrollRecyclerViewCustom) mAQuery.id(R.id.fast_scroller_recycler).getView();
            mPracticeRV.setNestedScrollingEnabled(true);
            // The first load after creation passes checkFirstTime true, while swipe refreshes pass
            // false.
            getPracticeListAPI(true);
            RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getPracticeListAPI(false));
            if(isValidRv()) {
                RefreshLayoutUtil.setRefreshScrollListener(mPracticeRV, mSwipeRefreshLayout);
            }
            // The invite banner starts hidden until data with invites shows it.
            hidePracticeInvites();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_logout, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            if ( isValidAct() ) {
                LogoutUtil.showLogoutDialog(getAct());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getPracticeListAPI( boolean checkFirstTime ) {
        // When the model already holds valid data it is drawn immediately, and any load started
        // below then runs with checkFirstTime false.
        if(PracticeListModel.getInstance().isValidData()) {
            checkFirstTime = false;
            populateProviderPractices();
        }
        // Only one load runs at a time: a call made while mLoadDataCheck is true at most redraws
        // cached data.
        if(!mLoadDataCheck) {
            mLoadDataCheck = true;
            PracticeUtil.getInstance().loadPracticeList(getAct(), checkFirstTime, responseCode -> {
                mLoadDataCheck = false;
                // Success means the callback code equals AppHint.successCode. On any other code
                // the banner is still shown if the model holds a valid response with invites, and
                // the empty view gets the HTML support message.
                if ( responseCode == AppHint.successCode ) {
                    populateProviderPractices();
                } else {
                    if ( ServiceUtil.isValidCode(PracticeListModel.getInstance().response.code)
                            && PracticeListModel.getInstance().isValidInvite() ) {
                        setInviteLayout();
                    }
                    TextView emptyView = mAQuery.id(android.R.id.empty).getTextView();
                    emptyView.setText(TextUtils.fromHtml(PRACTICE_EMPTY_MSG));
                    emptyView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                // Runs on both branches, so the refresh spinner always stops once a load returns.
                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            });
        }
    }

    private void populateProviderPractices() {
        // The adapter is rebuilt on each call from the model's practices list.
        LocationAdapter adapter = new LocationAdapter(getAct(), getContext(), null, PracticeListModel.getInstance().response.data.practices,1);
        if(isValidRv()) {
            RecyclerViewUtil.setFastScrollRvSetting(getContext(), mPracticeRV, adapter);
            mPracticeRV.setCustomTouchListenerTouch(touching -> mSwipeRefreshLayout.setEnabled(!touching));
        }
        // The banner is hidden first and shown again only when the model still has invites, so it
        // does not linger once invites are gone.
        hidePracticeInvites();
        if ( PracticeListModel.getInstance().isValidInvite() ) {
            setInviteLayout();
        }
    }

    private void setInviteLayout() {
        mAQuery.id(R.id.inviteCountTopLayout).visible().clicked(view -> {
            if ( isValidAct() ) {
                BaseActivity.replaceFragmentByTag(getAct(), InviteLisFragment.getInstance());
            }
        });
        ((LinearLayout.LayoutParams) mAQuery.id(R.id.inviteCountTopLayout).getView().getLayoutParams()).setMargins(0, 0, 0, 0);
        mAQuery.id(R.id.tvPracticeName).textSize(14).visible().text("You have new pending invites.");
        // The banner reuses the name and address views for its two lines; for example, three
        // invites show the subtitle "3 New".
        mAQuery.id(R.id.tvPracticeAddress).textSize(13).visible().text(PracticeListModel.getInstance().response.data.invites.size() +" New");
    }

    private void hidePracticeInvites() {
        // Clearing the click listener stops the hidden banner from opening the invite screen.
        mAQuery.id(R.id.inviteCountTopLayout).gone().clicked( null );
        mAQuery.id(R.id.tvPracticeName).gone();
        mAQuery.id(R.id.tvPracticeAddress).gone();
    }

    private void getPracticeACL() {
        // Loads the user's access list, then replaces this screen with the practice locations list
        // once that load calls back.
        PracticeUtil.getInstance().loadUserACL(getAct(), true, () -> BaseActivity.replaceFragmentByTag(getAct(), PracticeLocationsListFragment.getInstance()));
    }

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Reacts only to the practice-update action and only while attached, reloading with
            // checkFirstTime true.
            if (AppParam.isIntentActExist(intent, Constants.UPDATE_PRACTICE_ACTION) && isValidAct() ) {
                getPracticeListAPI ( true ) ;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Shows the navigation icon and hides the header icon again, undoing what onStart and
        // onResume set.
        NavToolBar.getInstance().setNavigationIconVisibility(true);
        NavToolBar.getInstance().setHeaderIconVisibility(false);
        if ( isValidAct() ) {
            ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
        }
        super.onDestroyView();
    }

    private boolean isValidRv(){
        return mPracticeRV != null;
    }

}
