/*
 * Shows the users stored on the device as a searchable list and lets a PIN dialog switch to, or
 * log out, a chosen user. populateUserList reads the parent user and child users from the app
 * preferences, and populateUserListView wraps them in a UserListAdapter. The search box filters
 * that same mUserListData into a new adapter without altering it. Tapping a row opens a login
 * dialog and long-pressing opens a logout dialog. A confirmed login opens the dashboard, while a
 * confirmed logout goes through mLogoutSuccessListener to rebuild the list. onStart and
 * onDestroyView pair up to lock the navigation drawers and toolbar icons and then restore them.
 */
package fragments.userManagement;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.LoginActivity;
import activities.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import communication.util.IMUtil;

import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import listener.inputField.InputTextWatcher;

import models.User;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.LockScreen;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.userManagementUtil.LogoutUtil;

public class UserManagementFragment extends BaseFragment {

    /**
     * Row spacing in pixels, 1.7 percent of the scaled height, reused as the list's top margin so
     * the first row gets the same gap above it as between rows.
     */
    private int dividerH = 0;

    private ListView mUsersListView;
    private AutoCompleteTextView mSearchAutoCompleteTV;

    /**
     * Full unfiltered user list, parent first; search results are built as separate lists so this
     * one stays complete for the next query.
     */
    private ArrayList<User> mUserListData = new ArrayList<>();

    /**
     * Passed to the logout helper. It rebuilds the list on the UI thread because Android views may
     * only be touched there, and skips the rebuild when isValidAct reports no usable activity.
     */
    private OnLogoutSuccessListener mLogoutSuccessListener = () -> {
        if (isValidAct()) {
            getAct().runOnUiThread(this::populateUserListView);
        }
    };

    public static UserManagementFragment getInstance() {
        return new UserManagementFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts each creation with an empty list; populateUserList fills it once the view exists.
        mUserListData = new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {

            // Drawers stay locked while this screen is shown and are unlocked again in
            // onDestroyView.
            NavToolBar.getInstance().lockDrawers();
            setTopNavigationTitle();
            // The same two calls precede opening the login screen from the add button; a confirmed
            // login in the PIN dialog reverses both.
            DocToMeApplication.prefs.enableLockOutFromApp(true);
            LockScreen.disableLock(getActivity());

        }
    }

    private void setTopNavigationTitle() {
        setActionBarTitle("clinora", null, true);
        NavToolBar.getInstance().setNavigationIconVisibility(false);
        NavToolBar.getInstance().setHeaderIconVisibility(true);
        setTitleBarBelowText("Users");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Reapplied on every resume as well as in onStart, so returning to this fragment
            // restores its title and toolbar icons.
            setTopNavigationTitle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_management, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        // Set floating edittext view for search box
        mSearchAutoCompleteTV = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.searchUserAutocomplete,
                "Search user", false);
        // List view from the layout, paired with an empty view that setUserListAdapter fills with
        // a message when there are no users.
        mUsersListView = Util.getListViewWithEmptyView(mAQuery);
        mUsersListView.setDivider(null);

        // If the scaler's height is 1920 pixels, 1.7 percent gives about 33 pixels, used both
        // between rows and as the top margin.
        dividerH = mViewScaler.getPixelsFromPercentageOfHeight(1.7f);
        mUsersListView.setDividerHeight(dividerH);
        RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) mUsersListView.getLayoutParams();
        rLp.setMargins(0, dividerH, 0, 0);

        // Filled here rather than in onCreate because the adapter needs mAQuery and the list view
        // created above.
        populateUserListView();


        // A short tap asks for the PIN to log in as that row's user. A long press asks for it to
        // log out and returns true, so the tap listener does not also fire.
        mUsersListView.setOnItemClickListener((view1, view2, i, l) -> shownRespectiveDialog(view1, i, DialogUtil.LOGIN,
                "Enter your PIN to login"));

        mUsersListView.setOnItemLongClickListener((view1, view2, i, l) -> {
            shownRespectiveDialog(view1, i, DialogUtil.LOGOUT, "Enter your PIN to logout");
            return true;
        });

        // Opens the login screen with LOGGED_IN_EXTRA set, after the same lock changes as onStart.
        mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> {
            DocToMeApplication.prefs.enableLockOutFromApp(true);
            LockScreen.disableLock(getActivity());

            Intent logoutIntent = new Intent(getActivity(), LoginActivity.class);
            logoutIntent.putExtra(Constants.LOGGED_IN_EXTRA, true);
            startActivity(logoutIntent);
        });

        mSearchAutoCompleteTV.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The query is lowercased and trimmed, so typing " Ann" becomes "ann" and matches
                // a user named "Joanne Smith"; clearing the box shows the full list again.
                if (s.length() > 0) {
                    ArrayList<User> listData = new ArrayList<>();
                    String value = s.toString().toLowerCase().trim();

                    for (User user : mUserListData) {
                        String name = user.userFullName.toLowerCase();

                        if (name.contains(value) || name.equalsIgnoreCase(value)) {
                            listData.add(user);
                        }
                    }
                    // Results go to a new adapter built from a fresh list, leaving mUserListData
                    // untouched.
                    setUserListAdapter(listData);

                } else {
                    setUserListAdapter(mUserListData);
                }

            }
        });

        KeyBoardUtil.hideKeyboard(mSearchAutoCompleteTV);
    }

    /**
     * Looks up the user behind the pressed row and shows a PIN dialog for the given action. The
     * dialog receives user.pinCode, and the callback acts only on CONFIRM_YES; a row without a
     * user does nothing.
     */
    private void shownRespectiveDialog(final AdapterView<?> adapter, final int position, final String dialogType,
                                       String dialogMessage) {
        final User user = (User) adapter.getItemAtPosition(position);

        if (user != null) {
            // Logging out the parent user gets its own warning text in place of the caller's
            // message.
            if (dialogType.equalsIgnoreCase(DialogUtil.LOGOUT) && user.isUserParent()) {
                dialogMessage = DialogUtil.LOGOUT_P_MSG;
            }

            DialogUtil.showCustomInputDialog(getActivity(), dialogType, DialogUtil.CANCEL, dialogType, dialogMessage,
                    user.pinCode, (inputValue, selected) -> {
                        if (selected == DialogUtil.CONFIRM_YES) {

                            // Save user with key in sharedPref
                            DocToMeApplication.prefs.saveUserWithType(user, "appCurrentUserPrefKey");
                            // The chosen user is made current in both the saved preference and the
                            // in-memory AppData copy before either the login or the logout branch
                            // runs.
                            AppData.getInstance().setAppCurrentUser(user);

                            if (dialogType.equalsIgnoreCase(DialogUtil.LOGIN)) {
                                // Clearing the search triggers the text watcher with an empty
                                // query, which restores the full list.
                                mSearchAutoCompleteTV.setText("");

                                // Unlocks and re-enables the lock screen, reversing the calls made
                                // in onStart, now that a user has signed in.
                                DocToMeApplication.prefs.setScreenLocked(false);
                                DocToMeApplication.prefs.enableLockOutFromApp(false);
                                LockScreen.enableLock(getActivity());

                                // The main activity reloads its profile data only when its static
                                // instance exists.
                                if (MainActivity.sMainInstance != null) {
                                    MainActivity.sMainInstance.loadUserProfileData(true);
                                }

                                BaseActivity.replaceFragmentByTag(getActivity(), AWVDashboardFragment.newInstance());

                            } else {
                                // The logout result comes back through mLogoutSuccessListener,
                                // which rebuilds the list.
                                LogoutUtil.getInstance().doLogout(getActivity(), mLogoutSuccessListener);
                            }
                        }
                    });
        }
    }

    /**
     * Rebuilds mUserListData in place: the parent user goes first when one is saved, followed by
     * the child users from the saved map.
     */
    private void populateUserList() {
        mUserListData.clear();

        User pUser = DocToMeApplication.prefs.getAppParentUser();

        if (pUser != null) {
            mUserListData.add(pUser);
        }

        HashMap<String, User> childUsers = DocToMeApplication.prefs.getHashMap("appChildUserPrefKey");

        if (!childUsers.isEmpty()) {
            ArrayList<User> list = new ArrayList<>(childUsers.values());

            if (ListUtil.isValidList(list)) {
                // Most recent login first
                Collections.sort(list, (a, b) -> Long.compare(b.loginTime, a.loginTime));
                mUserListData.addAll(list);
            }
        }
    }

    /**
     * Refills the list from preferences and then shows it; called on first display and after each
     * logout.
     */
    private void populateUserListView() {
        populateUserList();
        setUserListAdapter(mUserListData);
    }

    private void setUserListAdapter(ArrayList<User> usersList) {
        // When ListUtil.isValidList accepts the list, a new adapter replaces the old one and the
        // empty-view text is cleared; otherwise only the empty-view message is set.
        if (ListUtil.isValidList(usersList)) {
            // No adapter is made without an activity, since the adapter's inflater comes from its
            // context.
            if (getActivity() != null) {
                Util.setListViewEmptyViewText(mAQuery, "");
                UserListAdapter adapter = new UserListAdapter(getActivity(), usersList);
                mUsersListView.setAdapter(adapter);
            }
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No results found. If you are part of this practice, tap on + button to login.");
        }

    }

    @Override
    public void onDestroyView() {
        // Undoes the toolbar and drawer changes from onStart before the view goes away.
        NavToolBar.getInstance().setNavigationIconVisibility(true);
        NavToolBar.getInstance().setHeaderIconVisibility(false);
        NavToolBar.getInstance().unLockDrawers();
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Adapter over the list it was given, either mUserListData or a search result; it keeps a
     * reference to that list rather than a copy.
     */
    private class UserListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<User> dataList;

        UserListAdapter(Context context, ArrayList<User> users) {
            mInflater = LayoutUtil.getLayoutInflater(context);
            dataList = users;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public User getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View rowView;
            final PracticeHolder holder;
            // Rows are recycled: a new row caches its views in a PracticeHolder tag, and a reused
            // row reads them back.
            if (view == null) {
                holder = new PracticeHolder();
                rowView = mInflater.inflate(R.layout.user_management_list_item, viewGroup, false);
                holder.tvPracticeName = ListItemUtil.getTV(rowView, R.id.usernameTextView);
                holder.specialityTV = ListItemUtil.getTV(rowView, R.id.specialityTextView);
                holder.loginTimeTv = ListItemUtil.getTV(rowView, R.id.loginSinceTextView);
                holder.profile = ListItemUtil.getImgV(rowView, R.id.imageViewContact);
                rowView.setTag(holder);
            } else {
                rowView = view;
                holder = (PracticeHolder) rowView.getTag();
            }

            User eachUser = getItem(i);

            // user name
            if (TextUtils.isValidValues(eachUser.userFullName)) {
                holder.tvPracticeName.setText(TextUtils.makeFirstLetterCapital(eachUser.userFullName));
            }

            // User speciality
            holder.specialityTV.setVisibility(View.GONE);
            // Hidden first and shown only when there is a value, so a recycled row never keeps the
            // previous user's speciality.
            if (TextUtils.isValidValues(eachUser.speciality)) {
                holder.specialityTV.setVisibility(View.VISIBLE);
                String speciality = "Speciality: ";
                holder.specialityTV.setText(TextUtils.getDifferentFontText(speciality, eachUser.speciality));
            }

            // user logintime
            holder.loginTimeTv.setVisibility(View.GONE);
            // The same reset applies to the login time; a loginTime of zero or less leaves the
            // line hidden, otherwise it shows the relative time.
            if (eachUser.loginTime > 0) {
                holder.loginTimeTv.setVisibility(View.VISIBLE);
                String loginSince = "Logged in: ";
                holder.loginTimeTv.setText(TextUtils.getDifferentFontText(loginSince,
                        IMUtil.getRelativeTime(false, eachUser.loginTime)));
            }

            int imageId;
            // Female picks the female placeholder; any other or missing sex falls back to the male
            // one.
            if (TextUtils.isValidValues(eachUser.sex) && eachUser.sex.equalsIgnoreCase("female")) {
                imageId = R.drawable.female_contact_picture_circle;
            } else {
                imageId = R.drawable.male_contact_picture_circle;
            }

            // Downloads the profile picture by user id into the row's image, with the placeholder
            // chosen above as its default.
            String userProfilePicUrl = ProviderUtil.getProviderImgUrl(eachUser.userId);
            BaseService.downloadImageWithVolley(userProfilePicUrl, holder.profile, imageId);

            return rowView;
        }
    }

    /**
     * Views of one row, cached so getView does not look them up again on reuse.
     */
    private class PracticeHolder {
        TextView tvPracticeName;
        TextView specialityTV;
        TextView loginTimeTv;
        ImageView profile;
    }
}
