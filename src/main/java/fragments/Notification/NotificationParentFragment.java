/*
 * Hosts three notification tabs (all, unread, read) in a ViewPager. Each tab is a
 * NotificationFragment given the same patient pid and dashboard flag. A menu item marks every
 * notification read after a confirmation. Listeners registered through setMarkAsReadListener sit
 * in a static list shared by every instance; a successful mark-all call refreshes the badge
 * through PusherUtil and notifies each of them. From the dashboard, the tab strip moves to the
 * bottom and no title is set.
 */
package fragments.Notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.GeneralModel;
import models.Patient;

import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import services.CallBack;
import services.NotificationService;

import util.PagerSlidingTabStrip;
import util.utilities.DialogUtil;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class NotificationParentFragment extends BaseFragment {

    public static final String[] NOTIFICATION_KEYS = {"all", "unread", "read"};
    /**
     * Static, so all instances share one list. The capacity of three is only an initial size, not
     * a limit, and clearListeners empties the list when the view or fragment is destroyed.
     */
    private static final ArrayList<MarkAllNotificationsReadListener> mReadListener = new ArrayList<>(NOTIFICATION_KEYS.length);
    private static final String IS_DASHBOARD_ARGS = "dashboard";
    private static final String PID_ARGS = "pid";
    private String mSelectedPid = "";
    private MenuItem mClearAllNotification;
    private boolean isFromDashboard;

    /**
     * Adds the listener only when from matches one of the three keys, ignoring case; any other
     * value is dropped. Repeated calls add duplicates, and each copy is notified.
     */
    public static void setMarkAsReadListener(MarkAllNotificationsReadListener markAllNotificationsReadListener, String from) {
        if (from.equalsIgnoreCase(NOTIFICATION_KEYS[0])) { // all
            mReadListener.add(markAllNotificationsReadListener);
        } else if (from.equalsIgnoreCase(NOTIFICATION_KEYS[1])) { // unread
            mReadListener.add(markAllNotificationsReadListener);
        }

        if (from.equalsIgnoreCase(NOTIFICATION_KEYS[2])) { // read
            mReadListener.add(markAllNotificationsReadListener);
        }
    }

    public static NotificationParentFragment newInstance(Patient patient, boolean isFromDashboard) {
        NotificationParentFragment fragment = new NotificationParentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("patientPassingKey", patient);
        bundle.putBoolean(IS_DASHBOARD_ARGS, isFromDashboard);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.notification_pager);

        // The pid and dashboard flag must be read before getPagerDataList runs, because both are
        // handed to each tab fragment when it is created.
        if (isValidArgs()) {
            Patient patient = (Patient) getSerialize("patientPassingKey");
            if (patient != null)
                mSelectedPid = patient.pid + "";
            isFromDashboard = getArgBool(IS_DASHBOARD_ARGS);
        }

        PagerSlidingTabStrip tabStrip = PagerTabUtil.getTabStrip(getActivity(), view);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabStrip.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();

        mViewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), getPagerDataList()));
        tabStrip.setViewPager(mViewPager);
        PagerTabUtil.setPagerListener(tabStrip);
        // A limit of three covers the two neighbours any tab can have, so all three tab fragments
        // are kept while the user swipes.
        mViewPager.setOffscreenPageLimit(NOTIFICATION_KEYS.length);
        // In the dashboard layout the tab strip aligns to the bottom, and the pager fills the
        // space from the top down to the strip.
        if (isFromDashboard) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tabStrip.setLayoutParams(lp);

            layoutParams.addRule(RelativeLayout.ABOVE, R.id.pager_tabs);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mViewPager.setLayoutParams(layoutParams);
        }
    }


    private ArrayList<PagerObjectModel> getPagerDataList() {
        ArrayList<PagerObjectModel> mPagerList = new ArrayList<>();

        PagerObjectModel objectAll = new PagerObjectModel();
        objectAll.name = TextUtils.capitalizeFirstLetterOfEachWord(NOTIFICATION_KEYS[0]);
        objectAll.fragment = NotificationFragment.newInstance(NOTIFICATION_KEYS[0], mSelectedPid, isFromDashboard);
        mPagerList.add(objectAll);

        // Only this unread tab gets mOnNotificationResponseListener, so it alone drives the
        // visibility of the mark-all menu item.
        PagerObjectModel objectBook = new PagerObjectModel();
        objectBook.name = TextUtils.capitalizeFirstLetterOfEachWord(NOTIFICATION_KEYS[1]);
        objectBook.fragment = NotificationFragment.newInstance(NOTIFICATION_KEYS[1], mSelectedPid, isFromDashboard);
        ((NotificationFragment) objectBook.fragment).setOnNotificationResponseListener(mOnNotificationResponseListener);
        mPagerList.add(objectBook);

        PagerObjectModel objectRead = new PagerObjectModel();
        objectRead.name = TextUtils.capitalizeFirstLetterOfEachWord(NOTIFICATION_KEYS[2]);
        objectRead.fragment = NotificationFragment.newInstance(NOTIFICATION_KEYS[2], mSelectedPid, isFromDashboard);
        mPagerList.add(objectRead);
        return mPagerList;
    }


    /**
     * The field initializer runs when the fragment is constructed, so the listener exists before
     * getPagerDataList uses it. mClearAllNotification stays null until the options menu is
     * created, which is why it is checked.
     */
    private final OnNotificationResponseListener mOnNotificationResponseListener = new OnNotificationResponseListener() {
        @Override
        public void showHideNotificationMenu(boolean isShow) {
            if (mClearAllNotification != null)
                mClearAllNotification.setVisible(isShow);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        if (!isFromDashboard)
            setActionBarTitle("Notifications", null, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items that other menus added, leaving only this fragment's
        // mark-all item.
        menu.clear();
        inflater.inflate(R.menu.notification_pager_menu, menu);
        mClearAllNotification = menu.findItem(R.id.make_as_read_all_notif);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isConsumed = true;
        switch (id) {
            case R.id.make_as_read_all_notif:
                showMarkAsReadAllDialog();
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
        }
        return isConsumed;
    }

    private void showMarkAsReadAllDialog() {
        DialogUtil.showConformationDialog(getActivity(), "Confirmation", "Are you sure you want to mark all notifications as read?", result -> {
            if (result == DialogUtil.CONFIRM_YES) {
                new NotificationService(getActivity()).markAllNotificationsAsRead(new CallBack(this, "markAllAsReadCallBack"), true);
            }
        });
    }

    /**
     * Named by string in the CallBack from showMarkAsReadAllDialog. String concatenation turns a
     * null code or message into the text "null", so the check cannot throw and a null code counts
     * as failure. Listeners are notified only for code "0", but the server message is toasted
     * either way.
     */
    public void markAllAsReadCallBack(Object fromCallBack, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            PusherUtil.performBadgeService(getActivity());
            for (MarkAllNotificationsReadListener listener : mReadListener) {
                if (listener != null)
                    listener.onNotificationsMarkAsRead();
            }
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the listener at index 1 of the static list. That is whichever listener was
        // registered second, not one chosen by tab key.
        if (ListUtil.isValidList(mReadListener))
            mReadListener.get(1).onNotificationsMarkAsRead();
    }

    @Override
    public void onDestroy() {
        clearListeners();
        super.onDestroy();
    }

    /**
     * Listeners are cleared here and again in onDestroy; clearing an already empty list does
     * nothing.
     */
    @Override
    public void onDestroyView() {
        clearListeners();
        super.onDestroyView();
    }

    private void clearListeners() {
        mReadListener.clear();
    }
}
