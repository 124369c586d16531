package fragments.Settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;
import models.UsersSessionModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.UserSessionService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.userManagementUtil.LogoutUtil;

/**
 * Lists the user's active sessions with the current device first. A long press logs out one
 * session and the button logs out all the others.
 */
public class UsersSessionsListFragment extends BaseFragment implements View.OnClickListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mSessionListView;
    private UserSessionService mUserSessionService;
    private ArrayList<UsersSessionModel.Data> sessionsArrayList;

    private AdapterView.OnItemLongClickListener sessionListItemLongClickListener
            = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

            SessionListAdapter adp = (SessionListAdapter) adapterView.getAdapter();

            UsersSessionModel.Data dataObj = adp.getItem(position);

            // Row 0 holds the current session whenever its token is in the list, because
            // swipCurrentDeviceTopinList moves it to the top.
            if (position == 0) {
                showLogoutConfirmationDialog("Are you sure, you want to logout from current session?", dataObj.token, true);
            } else {
                showLogoutConfirmationDialog("Are you sure, you want to logout from this session?", dataObj.token, false);
            }
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    };

    public static UsersSessionsListFragment newInstance() {
        UsersSessionsListFragment fragment = new UsersSessionsListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserSessionService = new UserSessionService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users_sessions_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        // List view.
        mSessionListView = Util.getListViewWithEmptyView(mAQuery);
        // Empty view for list view.
        Util.setListViewEmptyViewText(mAQuery, "");

        mAQuery.id(R.id.logout_all_session_Button).clicked(this);

        boolean isProgress = true;

        // Cached data is shown at once and the spinner is skipped. The API is still called every
        // time to refresh it.
        if (UsersSessionModel.getInstance().isValidData()) {    // Checking if Previous session data available.
            isProgress = false;
            loadSessionList();
        }

        // Call Api.
        callUsesSessionApi(isProgress);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.sessionSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                callUsesSessionApi(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mSessionListView, mSwipeRefreshLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("User Sessions", null, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logout_all_session_Button) {
            showLogoutConfirmationDialog("Are you sure, you want to logout from all active sessions(except current session)?", null, false);
        }
    }

    /**
     * MEthod to fill data on list using adapter and set long click listener on list.
     */
    private void loadSessionList() {
        sessionsArrayList = swipCurrentDeviceTopinList();
        mSessionListView.setAdapter(null);
        mSessionListView.setAdapter(new SessionListAdapter(sessionsArrayList));
        mSessionListView.setOnItemLongClickListener(sessionListItemLongClickListener);
    }

    /**
     * Method to call api for Users sessions
     *
     * @param isProgress whether to show progress while the request runs.
     */
    private void callUsesSessionApi(boolean isProgress) {
        mUserSessionService.getUserSessions(new CallBack(this, "APICallBack"), isProgress);
    }

    /**
     * Call back method of users sessions api request.
     *
     * @param caller sender ref.
     * @param _model return obj.
     */
    public void APICallBack(Object caller, Object _model) {
        UsersSessionModel.getInstance().setList((UsersSessionModel) _model);

        // The "" + prefix turns a null code into "null", which counts as an error. Any non-"0"
        // code or invalid data shows the empty message and keeps the previous rows.
        if (!("" + UsersSessionModel.getInstance().response.code).equalsIgnoreCase("0") ||
                !UsersSessionModel.getInstance().isValidData()) {        //incase of Error or data not availble

            Util.setListViewEmptyViewText(mAQuery, "No user session data found");
        } else {        // Incase of data found.
            loadSessionList();
        }

        // Finishing refresh.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Method to call api for logout one session.
     *
     * @param token token of the session to log out.
     */
    private void logoutSingleSession(String token) {
        mUserSessionService.logoutSingleUser(token, new CallBack(this, "logoutSessionCallBack"), true);
    }

    /**
     * Method to call api for logout All sessions.
     */
    private void logoutAllSession() {
        mUserSessionService.logoutAllUsers(new CallBack(this, "logoutSessionCallBack"), true);
    }

    /**
     * Callback method of logout sessions api.
     *
     * @param caller sender ref.
     * @param _model return obj.
     */
    public void logoutSessionCallBack(Object caller, Object _model) {
        // Shared by single and all-session logout. On success the list is fetched again with a
        // spinner so the removed sessions disappear.
        GeneralModel.getInstance().setList((GeneralModel) _model);

        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Session successfully logged-out.");
            callUsesSessionApi(true);
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Something went wrong while logout session. Try again.");
        }
    }

    /**
     * Method to generate sessions list in the order with current session token in top.
     *
     * @return current session token at top of list.
     */
    private ArrayList<UsersSessionModel.Data> swipCurrentDeviceTopinList() {
        // Keeps the server order except that any entry whose token matches the current user token
        // goes to index 0.
        ArrayList<UsersSessionModel.Data> usersSessionsList = new ArrayList<UsersSessionModel.Data>();
        // For each list item in list there is one token which used by current logged in user. And we need to add it at zero index.
        int listSize = UsersSessionModel.getInstance().response.data.size();
        for (int i = 0; i < listSize; i++) {
            UsersSessionModel.Data mData = UsersSessionModel.getInstance().response.data.get(i);
            // Tokens are compared ignoring case, here and in getView.
            if (mData.token.equalsIgnoreCase(AppData.getUserToken()))
                usersSessionsList.add(0, mData);
            else
                usersSessionsList.add(i, mData);
        }
        return usersSessionsList;
    }

    /**
     * Method to show confirmation dialog according to user option.
     *
     * @param msg       message shown in the dialog
     * @param token     session token to log out, or null for all sessions
     * @param isCurrent whether the token belongs to the current session
     */
    private void showLogoutConfirmationDialog(String msg, final String token, final boolean isCurrent) {

        DialogUtil.showConformationDialog(getActivity(), "Logout Session", msg, new DialogOptionCallBack() {
            @Override
            public void passClickedPosition(int index) {
                if (index == DialogUtil.CONFIRM_YES) {
                    // A null token means logout of all sessions. The message says the current one
                    // is excluded.
                    if (token == null) {
                        logoutAllSession();
                    } else {
                        logoutSingleSession(token);
                        // The local logout starts right after the request is sent, without waiting
                        // for logoutSessionCallBack.
                        if (isCurrent) {
                            LogoutUtil.getInstance().doLogout(getActivity(), null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Adapter Class for sessions List to handle data on list view.
     */
    private class SessionListAdapter extends BaseAdapter {

        ArrayList<UsersSessionModel.Data> dataList;
        LayoutInflater mLayoutInflater;

        public SessionListAdapter(ArrayList<UsersSessionModel.Data> list) {
            dataList = list;
            mLayoutInflater = LayoutUtil.getLayoutInflater(getActivity());
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public UsersSessionModel.Data getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, since items carry no numeric key.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            UsersSessionModel.Data dataObj = getItem(i);

            RowViewHolder rowHolder;
            View rowView;

            // Rows are recycled: a new row gets its views looked up once and kept in the tag, and
            // a reused row reads them back.
            if (view == null) {
                rowHolder = new RowViewHolder();
                rowView = mLayoutInflater.inflate(R.layout.users_session_list_item, viewGroup, false);
                rowHolder.device_TextView = (TextView) rowView.findViewById(R.id.sessionList_device_textView);
                rowHolder.IP_TextView = (TextView) rowView.findViewById(R.id.sessionList_ip_textView);
                rowHolder.login_time_TextView = (TextView) rowView.findViewById(R.id.sessionList_login_time_textView);
                rowHolder.last_active_time_TextView = (TextView) rowView.findViewById(R.id.sessionList_last_active_textView);
                rowView.setTag(rowHolder);
            } else {
                rowView = view;
                rowHolder = (RowViewHolder) view.getTag();
            }
            // Set background color for current device in the list
            if (AppData.getUserToken().equalsIgnoreCase(dataObj.token)) {
                rowHolder.device_TextView.setText("Current Device.");
                rowView.setBackgroundColor(Color.LTGRAY);
            } else {
                // The "" + prefix shows a missing device token or IP as "null" instead of failing.
                rowHolder.device_TextView.setText(TextUtils.getDifferentFontText("Device: ", "" + dataObj.device_token));
                rowView.setBackgroundColor(Color.WHITE);
            }

            rowHolder.IP_TextView.setText(TextUtils.getDifferentFontText("IP Address: ", "" + dataObj.ip));
            // Server timestamps in "yyyy-MM-dd HH:mm:ss" are reformatted for display, for login
            // time and last activity alike.
            rowHolder.login_time_TextView.setText(TextUtils.getDifferentFontText("Since: ", DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm A", dataObj.created_at)));
            rowHolder.last_active_time_TextView.setText(TextUtils.getDifferentFontText("Last Active: ", DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm A", dataObj.last_active)));

            return rowView;
        }
    }

    /**
     * Holder class to handle views for sessions list item.
     */
    private class RowViewHolder {
        TextView device_TextView, IP_TextView, login_time_TextView, last_active_time_TextView;
    }
}
