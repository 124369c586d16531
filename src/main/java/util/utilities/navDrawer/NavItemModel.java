/*
 * Builds the ordered list of navigation drawer rows for the current user. populateNavDataList
 * loads the selected practice when AppData reports none valid, then clears the shared list. It
 * then appends rows in display order, each gated by drawer ACL flags, global ACL checks, a setting
 * or the provider role. Every row passes through setNavigationItemData, which sets the badge flag
 * from mNotifyItems. Callers read navDataList on the getInstance singleton after
 * populateNavDataList, which rebuilds the list from scratch on each call.
 */
package util.utilities.navDrawer;

import activities.DocToMeApplication;

import fragments.ACL.GlobalACLModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.SettingsByKeyListModel;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.ProviderUtil;

public class NavItemModel {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static NavItemModel _obj;

    // positions of the items that show a notification badge
    private final List<Integer> mNotifyItems = new ArrayList<>(Arrays.asList(
            3,
            5,
            25,
            16,
            19,
            18,
            21,
            11));
    /**
     * Rows in display order. The position field identifies a row and is not its index here:
     * Dashboard can be the second row yet carries 17.
     */
    public ArrayList<NavItemData> navDataList = new ArrayList<>();

    public static NavItemModel getInstance() {
        if (null == _obj) {
            _obj = new NavItemModel();
        }
        return _obj;
    }

    /**
     * populate data for navigation drawer
     */
    public void populateNavDataList() {
        if (!AppData.getInstance().isValidPractice()) {
            DocToMeApplication.prefs.loadSelectedPractice();
        }
        // Clearing first keeps repeated calls from duplicating rows. It acts on the singleton's
        // list even when called on another instance.
        getInstance().navDataList.clear();
        // When the drawer ACL is null, only the rows outside the leftNav checks are added: Remote
        // Monitoring and GarvaVo if allowed, Settings, Support if allowed, PCC and Logout.
        GlobalACLModel.DrawerMenuACL leftNav = GlobalACLModel.getInstance().getDrawerMenu();

        if (null != leftNav) {
            if (leftNav.home == 1) {
                setNavigationItemData("Home", R.drawable.drawer_home, 0);
            }

            if (leftNav.dashboard == 1) {
                setNavigationItemData("Dashboard", R.drawable.drawer_dasboard, 17);
            }

            setNavigationItemData("Devices", R.drawable.ic_menu_ihealth, 26);

            if (leftNav.appointments == 1) {
                setNavigationItemData("Scheduler", R.drawable.drawer_providercalendar, 1);
                setNavigationItemData("Triage", R.drawable.drawer_providercalendar, 2);
            }

            if (AppData.getInstance().isOakMed()) {
                setNavigationItemData("Patient Communication", R.drawable.ic_messages, 35);
            }

            setNavigationItemData("Tasks & Alerts", R.drawable.task_alert, 21);

            if (leftNav.notifications == 1) {
                setNavigationItemData("Notifications", R.drawable.drawer_notification, 3);
            }

            if (leftNav.mechosChat == 1) {
                setNavigationItemData("Chat", R.drawable.drawer_im, 5);
            }

            if (AppData.getInstance().isVezoEnable()) {
                setNavigationItemData("Vezo", R.drawable.ic_vezo_icon_menu, 27);
            }

            setNavigationItemData("Voice Messages", R.drawable.ic_drawer_voice_messages, 19);

            setNavigationItemData("IVR Tasks", R.drawable.ic_ivr_list, 28);
            setNavigationItemData("EKO", R.drawable.ic_ivr_list, 33);
            setNavigationItemData("Dialer", R.drawable.drawer_dialer, 18);

            if (leftNav.myPatient == 1) {
                setNavigationItemData("Handoff", R.drawable.drawer_handoff, 6);
            }

            setNavigationItemData("DIKTO", R.drawable.drawer_mic, 22);

            if (SettingsByKeyListModel.getInstance().isCovidVaccineAllowed()) {
                setNavigationItemData("Vaccine Scheduler", R.drawable.ic_covid_drawer, 30);
            }

            setNavigationItemData("In-Progress Registrations", R.drawable.drawer_registration_left_nav, 29);

            // Either approval flag alone is enough to show Pending Approvals.
            if ((GlobalACLModel.getInstance().getCareGiverApprovalEnable() == 1)
                    || (GlobalACLModel.getInstance().getCareTeamApprovalEnable() == 1)) {
                setNavigationItemData("Pending Approvals", R.drawable.drawer_requests, 10);
            }

            // eRx shows when the drawer flag is 1 or when any one of the three Rx view permissions
            // holds.
            if (leftNav.refillsAndErrors == 1 || GlobalACLModel.getInstance().isRxChReqView() || GlobalACLModel.getInstance().isRxChResView() || GlobalACLModel.getInstance().isRxFillResView()) {
                setNavigationItemData("eRx", R.drawable.erx_icon, 16);
            }

            if (leftNav.directInbox == 1) {
                setNavigationItemData("Direct Messages", R.drawable.ic_messages, 25);
            }

            setNavigationItemData("Messages", R.drawable.ic_messages, 36);

            if (leftNav.myFax == 1) {
                setNavigationItemData("My eFaxes", R.drawable.drawer_myfax, 11);
            }

            setNavigationItemData("Telemedicine Pool", R.drawable.ic_garvavo_pool, 24);

            if (leftNav.misc == 1) {
                setNavigationItemData("Miscellaneous", R.drawable.drawer_misc, 15);
            }
        }

        if (GlobalACLModel.getInstance().isRPMDashboard()) {
            setNavigationItemData("Remote Monitoring", R.drawable.drawer_remote_monitoring, 20);
        }
        if (ProviderUtil.isUserProvider()) {
            setNavigationItemData("GarvaVo", R.drawable.ic_garvavo_icon_menu_normal, 23);
        }

        setNavigationItemData("Settings", R.drawable.drawer_settings, 12);

        // The two access-control rows come after Settings in the order, so they sit outside the
        // first block and need their own null check.
        if (leftNav != null) {
            if (leftNav.chProviderEpcsAccess == 1) {
                setNavigationItemData(Constants.DRFIRST_LOGICAL_ACCESS_CONTROL, R.drawable.ic_lac, 31);
            }
            if (leftNav.drFirstPresDashboardAccess == 1) {
                setNavigationItemData(Constants.PRESCRIBER_DASHBOARD, R.drawable.ic_prescribers_dashboard, 32);
            }
        }
        if (GlobalACLModel.getInstance().isViewSupport()) {
            setNavigationItemData("Support", R.drawable.drawer_feedback, 14);
        }

        // PCC and Logout are always the last two rows.
        setNavigationItemData("PCC", R.drawable.ic_pcc, 34);
        setNavigationItemData("Logout", R.drawable.drawer_logout, 13);
    }

    /**
     * Builds one row with the badge off and a count of 0, then turns the badge on when the
     * position is in mNotifyItems. For example, Chat (5) gets a badge and Settings (12) does not.
     * The row is appended to the singleton's list, not this instance's.
     */
    private void setNavigationItemData(String title, int drawable, int position) {
        NavItemData navItemData = new NavItemData();
        navItemData.setItemName(title);
        navItemData.setItemIcon(drawable);
        navItemData.setPosition(position);
        navItemData.setBadgeEnable(false);
        navItemData.setNotifyCount(0);

        if (mNotifyItems.contains(position)) {
            navItemData.setBadgeEnable(true);
        }
        getInstance().navDataList.add(navItemData);
    }
}
