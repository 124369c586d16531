/*
 * Entry screen for the signed-in session, wired together in onCreate. It publishes itself through
 * sMainInstance, registers the local badge receiver, the legacy push receiver and the chat-count
 * listener, starts the chat service, then runs handleDirection for the start gates and
 * handleIntent for whatever the launching intent asks. Later intents arrive through onNewIntent
 * and take the same handleIntent path. Every badge source, whether a broadcast or the chat
 * listener, ends in setBadgeForPositionNotification, which edits the shared NavItemModel list and
 * redraws the drawer adapter. Activity and permission results are passed on to the fragment on
 * top.
 */
package activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.twilio.voice.CallInvite;

import communication.ComManager;
import communication.OnChatDialogListener;
import communication.fragments.RecentChatFragment;
import communication.fragments.TwilioCallingFragment;
import communication.fragments.patientMessage.PatientChatFragment;
import communication.gcm.NotificationHelper;
import communication.models.ChatDialog;
import communication.twilio.TwilioComManager;
import communication.util.IMUtil;

import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.BaseFragment;
import fragments.CCM.ccmBilling.CCMBillingTimerUtil;
import fragments.Calendar.oakmed.SchedulerFragment;
import fragments.Calendar.triage.TriagePagerFragment;
import fragments.DirectMessaging.DMessageListFragment;
import fragments.DirectMessaging.Utils.DMessageEnum;
import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.FeedbackFragment;
import fragments.Fax.fragments.FaxParentFragment;
import fragments.HandOff.HandOffFragment;
import fragments.IVR.IVRTaskListFragment;
import fragments.Miscellaneous.MiscListingFragment;
import fragments.Notification.NotificationParentFragment;
import fragments.Notification.NotificationUtil;
import fragments.PatientEnrollment.CovidConsents.CovidCheckInPatientsListFragment;
import fragments.PatientEnrollment.fragments.PatEnrRegistrationsListFragment;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;
import fragments.Practices.PracticeListFragment;
import fragments.RemoteMonitoring.patientList.RMPatientListFragment;
import fragments.Request.PendingRequestFragment;
import fragments.Settings.SettingsFragment;
import fragments.Settings.UpdatePasswordDialogFragment;
import fragments.Settings.UpdatePinDialogFragment;
import fragments.TaskAndAlert.TaskAndAlertListFragment;
import fragments.TeleMedicine.TeleMedicinePagerFragment;
import fragments.TeleMedicine.Utils.GarvaVoUtil;
import fragments.Terms.TermsAndConditionsFragment;
import fragments.TwilioDialer.TwilioDialerFragment;
import fragments.VoiceMessage.NewVoiceMessageFragment;
import fragments.deviceIntegration.iHealth.fragments.iHealthDevicesFragment;
import fragments.eRx.NpiAuthDialogFragment;
import fragments.eRx.RefillAndErrorFragment;
import fragments.pcc.PccOrgListFragment;
import fragments.scribe.fragments.ScribePagerFragment;
import fragments.userManagement.UserManagementFragment;

import garvavo.room.VezoPagerFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import pusher.PusherMessage;

import talleVia.IncomingCallFragment;
import talleVia.models.IncomingCall;
import talleVia.models.SChatParam;
import talleVia.utils.CallingUtil;
import talleVia.utils.ChatUtil;
import talleVia.utils.OpenVidManager;

import util.eko.EKOConnectFragment;
import util.utilities.AppData;
import util.utilities.AppRoutingUtil;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.HockeyUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.PermissionUtil;
import util.utilities.SecurityUtils;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.WebSchemeUtil;
import util.utilities.enumUtil.TaskEnum;
import util.utilities.navDrawer.DrawerOption;
import util.utilities.navDrawer.NavItemData;
import util.utilities.navDrawer.NavItemModel;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.userManagementUtil.LogoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * The screen every job runs in: routes the signed-in user through the start gates (terms, expired
 * password, PIN) to the root screen, opens what the drawer, notifications and calls ask for, and
 * keeps the drawer badges current.
 */
public class MainActivity extends BaseActivity implements BaseFragment.ToolbarBackPressListener {

    /**
     * Points at the live MainActivity from onCreate until that same instance is destroyed, and is
     * null otherwise. A newer instance overwrites it, and onDestroy of the older one then leaves
     * it alone.
     */
    public static MainActivity sMainInstance;
    /**
     * True between onResume and onPause, that is, while this activity is in the foreground.
     */
    public boolean isActVisible;

    /**
     * Maps each local badge action to the drawer row it updates. An absent count extra sets that
     * badge to 0. Only the eight actions registered in onCreate ever reach this receiver.
     */
    private final BroadcastReceiver mBadgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = TextUtils.getValidText(intent.getAction());
            switch (action) {
                // One broadcast carries three counts at once: notifications, unread direct
                // messages and eRx changes.
                case "appNotificationPassKey":
                    setBadgeForPositionNotification(intent.getIntExtra("appNotifyCountKey", 0), DrawerOption.NOTIFICATION);
                    setBadgeForPositionNotification(intent.getIntExtra("appDirectUnreadCount", 0), DrawerOption.DIRECT_MESSAGES);
                    setBadgeForPositionNotification(intent.getIntExtra("rxChangeCount", 0), DrawerOption.ERX);
                    break;
                // Refill, eRx total and rx-change broadcasts all write the same ERX badge, so
                // whichever arrives last is the one shown.
                case "refillActionNotifier":
                    setBadgeForPositionNotification(intent.getIntExtra("refillCount", 0), DrawerOption.ERX);
                    break;
                case "erxTotalActionNotifier":
                    setBadgeForPositionNotification(intent.getIntExtra("erxTotalCount", 0), DrawerOption.ERX);
                    break;
                // Task and fax counts are read from the extra named refillCount, the same name the
                // refill broadcast uses.
                case "taskCountNotifier":
                    setBadgeForPositionNotification(intent.getIntExtra("refillCount", 0), DrawerOption.TASK_AND_ALERT);
                    break;
                case "faxNotifierAction":
                    setBadgeForPositionNotification(intent.getIntExtra("refillCount", 0), DrawerOption.MY_FAX);
                    break;
                case "APP_VOICE_MESSAGES_KEY":
                    setBadgeForPositionNotification(intent.getIntExtra("APP_VOICE_MESSAGE_COUNT_KEY", 0), DrawerOption.VOICE_MESSAGES);
                    break;
                default:
                    // A profile update reloads the user's profile data. A tele-medicine change
                    // rechecks availability and redraws the drawer.
                    if (action.equals(Constants.APP_PROFILE_UPDATE_ACTION)) {
                        loadUserProfileData(true);
                    } else if (action.equals(Constants.APP_TELE_MED_ACTION)) {
                        updateGarvaVoStatus();
                    }
            }
        }
    };

    /** A legacy push (GCMNotificationIntentService) has fetched new badge counts: show them. */
    private final BroadcastReceiver mGcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationUtil.updateNotifications(MainActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so code running during the base class's setup can already
        // reach this instance.
        sMainInstance = this;
        super.onCreate(savedInstanceState);
        // This action list decides which cases of mBadgeReceiver can ever run. A new case also
        // needs its action added here.
        LocalBroadcastUtil.getInstance().registerLocalReceiver(this, mBadgeReceiver, "appNotificationPassKey",
                "refillActionNotifier", "erxTotalActionNotifier", "taskCountNotifier", "faxNotifierAction",
                "APP_VOICE_MESSAGES_KEY", Constants.APP_PROFILE_UPDATE_ACTION, Constants.APP_TELE_MED_ACTION);
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it. Older versions take no such flag.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mGcmReceiver, new android.content.IntentFilter("MyGCMMessageReceived"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGcmReceiver, new android.content.IntentFilter("MyGCMMessageReceived"));
        }
        // The count is posted to the UI thread before it touches the drawer adapter.
        ComManager.getInstance(this).setChatNotifyListener(count -> runOnUiThread(() ->
                setBadgeForPositionNotification(count, DrawerOption.IM)));
        ServiceUtil.getInstance().startQbService(this, false, false);
        // The gates run first and the intent second, so an intent's screen is placed on top of
        // whatever handleDirection put in place.
        handleDirection();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent, so later reads do not see the old
        // one.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Routes toolbar back presses from BaseFragment screens to onToolbarBackPress here.
        BaseFragment.setToolbarBackListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActVisible = true;
        // A call declined while the screen was locked left its screen on top.
        if (OpenVidManager.getInstance().popIncomingPending && !DocToMeApplication.prefs.getScreenLocked()) {
            // The flag is cleared only once the screen is unlocked; while it is locked, the flag
            // waits for a later resume. It is consumed even when the incoming call screen is no
            // longer on top.
            OpenVidManager.getInstance().popIncomingPending = false;
            if (Util.isFragOnTop(this, IncomingCallFragment.class.getName())) {
                getSupportFragmentManager().popBackStack();
            }
        }
        // Badges are refreshed on every return to the foreground.
        NotificationUtil.updateNotifications(this);
    }

    @Override
    protected void onPause() {
        isActVisible = false;
        BaseFragment.setToolbarBackListener(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastUtil.getInstance().unregisterReceiver(this, mBadgeReceiver);
        unregisterReceiver(mGcmReceiver);
        // Only the instance still registered as sMainInstance tears down the shared state. If a
        // newer MainActivity has already taken over, its chat listener and reference are kept.
        if (sMainInstance == this) {
            ComManager.getInstance(this).setChatNotifyListener(null);
            sMainInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onToolbarBackPress() {
        // The toolbar back arrow behaves exactly like the system back key.
        onBackPressed();
    }

    /**
     * The start gates, from the first one still open: terms, expired password, PIN; then the root
     * screen (user list on a shared device, else dashboard once a practice and location are
     * chosen, else the practice list) and any pending app link.
     */
    public void handleDirection() {
        FragmentManager manager = getSupportFragmentManager();
        // Each gate returns early, so one call shows at most one gate. The next gate is reached
        // only when handleDirection is called again after the current one is passed.
        if (!DocToMeApplication.prefs.getIsTermsAccepted()) {
            // Drawers are locked so the terms screen cannot be left through the menu.
            NavToolBar.getInstance().lockDrawers();
            replaceFragmentByTag(this, TermsAndConditionsFragment.newInstance(false));
            return;
        }
        // A value of -1 from validateExpiration leads to the expired-password dialog. Any other
        // value passes this gate.
        if (SecurityUtils.validateExpiration() == -1.0d) {
            // The tag lookup keeps a repeated call, such as one after recreation, from stacking a
            // second update-password dialog.
            if (manager.findFragmentByTag(Constants.TAG.FRAGMENT_UPDATE_PASSWORD) == null) {
                DialogUtil.showPasswordExpireDialog(this, DialogUtil.SECURITY, DialogUtil.PASSWORD_EXP, which -> {
                    // Choice 0 opens the update-password dialog with drawers locked. Any other
                    // choice logs the user out.
                    if (which == 0) {
                        NavToolBar.getInstance().lockDrawers();
                        UpdatePasswordDialogFragment dialog = UpdatePasswordDialogFragment.newInstance(true);
                        dialog.setCancelable(false);
                        dialog.show(getSupportFragmentManager(), Constants.TAG.FRAGMENT_UPDATE_PASSWORD);
                    } else {
                        logoutOnExpirePassword();
                    }
                });
            }
            return;
        }
        if (!Util.isPinCodeSet()) {
            // Same duplicate guard as above. setCancelable(false) stops back or an outside tap
            // from dismissing the PIN dialog.
            if (manager.findFragmentByTag(Constants.TAG.FRAGMENT_DIALOG_UPDATE_PIN) == null) {
                UpdatePinDialogFragment dialog = UpdatePinDialogFragment.newInstance();
                dialog.setCancelable(false);
                dialog.show(manager, Constants.TAG.FRAGMENT_DIALOG_UPDATE_PIN);
            }
            return;
        }
        if (DocToMeApplication.prefs.isParentUserExists()) {
            replaceFragmentByTag(this, UserManagementFragment.getInstance());
        } else if (AppData.getInstance().isValidPracticeLoc()) {
            replaceFragmentByTag(this, AWVDashboardFragment.newInstance());
        } else {
            replaceFragmentByTag(this, PracticeListFragment.getInstance());
        }
        // A pending app link is followed only once a practice location is valid. Links matching
        // neither prefix are ignored here.
        String appLink = DocToMeApplication.prefs.getAppLinkRoutingDirection();
        if (TextUtils.isTextValid(appLink) && AppData.getInstance().isValidPracticeLoc()) {
            if (appLink.startsWith(AppRoutingUtil.TASK_AND_ALERT_DIRECTION)) {
                replaceFragmentByTag(this, TaskAndAlertListFragment.getInstance(TaskEnum.ListDirect.FROM_LEFT_MENU.ordinal()));
            } else if (appLink.startsWith(WebSchemeUtil.IVR_TASK)) {
                replaceFragmentByTag(this, IVRTaskListFragment.newInstance());
            }
        }
    }

    public void logoutOnExpirePassword() {
        LogoutUtil.getInstance().doLogout(this, null);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        String action = TextUtils.getValidText(intent.getAction());
        // The branches are exclusive and checked in this order, so only one request is served per
        // intent. An intent carrying a drawer row never reaches its action.
        if (intent.hasExtra("drawerPassingKey")) {
            openDrawerOption((NavItemData) intent.getSerializableExtra("drawerPassingKey"));
            // Removing the extra stops the same drawer row from being reopened if this intent is
            // handled again.
            intent.removeExtra("drawerPassingKey");
        } else if (intent.hasExtra("PassingNotificationKey")) {
            replaceFragmentByTag(this, NotificationParentFragment.newInstance(null, false));
        } else if (intent.getIntExtra(Constants.BILLING_TIMER_START, 0) == 1) {
            CCMBillingTimerUtil.getInstance().invokeBillingTimer(this);
        } else if (action.equals("chatOpenIntentAction")) {
            PusherMessage message = (PusherMessage) intent.getSerializableExtra("indexKey");
            // A chat intent without its message extra is ignored.
            if (message != null) {
                ChatUtil.getInstance().invokeSessionChat(this, SChatParam.getInstance("direction_notification",
                        message.visitKey, message.vezoId, message.chatType, message.conversationTitle));
            }
        } else if (action.equals(NotificationHelper.QB_NOTIFICATION_TYPE) || action.equals(NotificationHelper.QB_NOTIFICATION_TYPE_MISS_CALL)) {
            // The message and missed-call notifications both open the chat by dialog id. openChat
            // ignores an invalid id.
            openChat(intent.getStringExtra(NotificationHelper.DIALOG_ID));
        } else if (action.equals("action_incoming_call")) {
            CallInvite invite = intent.getParcelableExtra("incoming_call_invite");
            // The invite is stored before the calling screen opens. Without an invite, the screen
            // still opens and the previously stored invite is left unchanged.
            if (invite != null) TwilioComManager.getInstance().setActiveCallInvite(invite);
            replaceFragmentByTag(this, TwilioCallingFragment.newInstance());
        } else if (action.equals(NotificationHelper.TWILIO_CALL_IN_PROGRESS)) {
            Util.popupUntilPassingFragment(this, TwilioCallingFragment.class.getName());
        } else if (action.equals("action_vezo_call_incoming")) {
            replaceFragmentByTag(this, IncomingCallFragment.getInstance((IncomingCall) intent.getSerializableExtra("call_from")));
        } else if (action.equals("action_vezo_call")) {
            CallingUtil.getInstance().startCallFromPrefs(this, (IncomingCall) intent.getSerializableExtra("call_from"), "direction_main_activity");
        } else if (action.equals("action_open_call_inprogress")) {
            CallingUtil.getInstance().openInProgressCall(this, "direction_main_activity");
        } else if (action.equals(NotificationHelper.PAT_ENR_START_WIZARD)) {
            PatientEnrollmentUtil.getInstance().openPatEnrWizardFromNotif(this, intent.getStringExtra(PatientEnrollmentUtil.UUID_EXTRA));
        }
        // An action is handled once; a recreated activity must not repeat it.
        intent.setAction(null);
    }

    private void openChat(String dialogId) {
        if (!TextUtils.isTextValid(dialogId)) return;
        // Loading reports back through the listener. Errors are only logged, and a found chat is
        // handed to the UI thread before any screen is opened.
        ComManager.getInstance(this).loadChatWithDialogId(dialogId, new OnChatDialogListener() {
            @Override
            public void onChatDialogError(String error) {
                Logger.log("openChat :: " + error);
            }

            @Override
            public void onChatDialogSuccess(ChatDialog chatDialog) {
                runOnUiThread(() -> IMUtil.invokeChat(MainActivity.this, chatDialog, false, ""));
            }
        });
    }

    /**
     * Back to the root screen, then the screen the drawer row names (see DrawerOption).
     */
    private void openDrawerOption(NavItemData navItemData) {
        if (navItemData == null) return;
        int position = navItemData.getPosition();
        // The row is logged before any navigation, including rows that open nothing.
        HockeyUtil.logEvent(position);
        FragmentManager manager = getSupportFragmentManager();
        // With more than two entries, the stack is popped back to entry 1; flag 0 keeps the named
        // entry, so entries 0 and 1 stay. Example: entries [0,1,2,3,4] become [0,1], and the
        // chosen screen is pushed as the third.
        if (manager.getBackStackEntryCount() > 2) {
            manager.popBackStackImmediate(manager.getBackStackEntryAt(1).getId(), 0);
        }
        // Home puts the practice list in the root's place, as at the start before a location is chosen.
        if (position == DrawerOption.HOME && manager.getBackStackEntryCount() > 1) {
            // Example: [0,1,2,3,4] becomes [0,1] above and [0] here, and then the practice list
            // goes on top.
            manager.popBackStackImmediate();
        }
        Fragment fragment = null;
        switch (position) {
            case DrawerOption.HOME:
                fragment = PracticeListFragment.getInstance();
                break;
            case DrawerOption.DASHBOARD:
                fragment = AWVDashboardFragment.newInstance();
                break;
            case DrawerOption.iHEALTH_DEVICES:
                fragment = iHealthDevicesFragment.newInstance();
                break;
            case DrawerOption.CALENDAR:
                fragment = SchedulerFragment.newInstance();
                break;
            case DrawerOption.TRIAGE:
                fragment = TriagePagerFragment.newInstance("");
                break;
            case DrawerOption.PATIENT_PORTAL_MESSAGE:
                fragment = PatientChatFragment.getInstance();
                break;
            case DrawerOption.TASK_AND_ALERT:
                fragment = TaskAndAlertListFragment.getInstance(TaskEnum.ListDirect.FROM_LEFT_MENU.ordinal());
                break;
            case DrawerOption.NOTIFICATION:
                fragment = NotificationParentFragment.newInstance(null, false);
                break;
            case DrawerOption.IM:
                fragment = RecentChatFragment.getInstance();
                break;
            case DrawerOption.VEZO:
                fragment = VezoPagerFragment.newInstance();
                break;
            case DrawerOption.VOICE_MESSAGES:
                fragment = NewVoiceMessageFragment.newInstance();
                break;
            case DrawerOption.IVR_TASL_LIST:
                fragment = IVRTaskListFragment.newInstance();
                break;
            case DrawerOption.EKO_MENU:
                fragment = EKOConnectFragment.newInstance();
                break;
            case DrawerOption.DIALER_TWILIO:
                // During an active call, the dialer row returns to the calling screen instead of a
                // fresh dialer.
                fragment = TwilioComManager.getInstance().isInActiveCall() ? TwilioCallingFragment.newInstance()
                        : TwilioDialerFragment.newInstance("", "");
                break;
            case DrawerOption.MY_PATIENT:
                fragment = HandOffFragment.newInstance();
                break;
            case DrawerOption.SCRIBE:
                fragment = ScribePagerFragment.newInstance();
                break;
            case DrawerOption.COVID_CHECKED_IN_PAT:
                fragment = CovidCheckInPatientsListFragment.newInstance();
                break;
            case DrawerOption.IN_PROGRESS_REG:
                fragment = PatEnrRegistrationsListFragment.newInstance();
                break;
            case DrawerOption.PENDING_APPROVAL:
                fragment = PendingRequestFragment.newInstance();
                break;
            case DrawerOption.ERX:
                fragment = RefillAndErrorFragment.newInstance();
                break;
            case DrawerOption.DIRECT_MESSAGES:
                fragment = DMessageListFragment.newInstance(DMessageEnum.INBOX.getKey(), DMessageUtil.DIRECTION_D_MESSAGES, "");
                break;
            case DrawerOption.MESSAGES:
                fragment = DMessageListFragment.newInstance(DMessageEnum.INBOX.getKey(), DMessageUtil.DIRECTION_I_MESSAGES, "");
                break;
            case DrawerOption.MY_FAX:
                fragment = FaxParentFragment.newInstance();
                break;
            case DrawerOption.TELE_MED_POOL:
                fragment = TeleMedicinePagerFragment.newInstance();
                break;
            case DrawerOption.MISC:
                fragment = MiscListingFragment.newInstance();
                break;
            case DrawerOption.REMOTE_MONITORING:
                fragment = RMPatientListFragment.getInstance();
                break;
            case DrawerOption.SETTINGS:
                fragment = SettingsFragment.newInstance();
                break;
            case DrawerOption.FEEDBACK:
                fragment = FeedbackFragment.newInstance();
                break;
            case DrawerOption.PCC:
                fragment = PccOrgListFragment.newInstance();
                break;
            // These two rows show a dialog or start eRx directly and leave fragment null, so
            // nothing is replaced; the drawer still closes.
            case DrawerOption.DRFIRST_LOGICAL_ACCESS_CONTROL:
                NpiAuthDialogFragment.getInstance().show(manager, NpiAuthDialogFragment.class.getName());
                break;
            case DrawerOption.PRESCRIBER_DASHBOARD:
                ERXUtils.getInstance().invokePrescriberDashboard();
                break;
            // Unknown positions open nothing but still close the drawer.
            default:
                break;
        }
        if (fragment != null) {
            replaceFragmentByTag(this, fragment);
        }
        NavToolBar.getInstance().closeLeftDrawer();
    }

    /**
     * Puts the given list in the drawer (a copy: the list may come from the drawer's own one).
     */
    public void updateNavOptAll(ArrayList<NavItemData> navItems) {
        // The copy is taken before clear(). If navItems is navDataList itself, clearing first
        // would leave nothing to add back.
        ArrayList<NavItemData> copy = new ArrayList<>(navItems);
        NavItemModel.getInstance().navDataList.clear();
        NavItemModel.getInstance().navDataList.addAll(copy);
        notifyDrawer();
    }

    /**
     * drawerId is a DrawerOption id, not a row index.
     */
    public void setBadgeForPositionNotification(int count, int drawerId) {
        // Only the first row with this id is updated and the drawer redrawn. No matching row means
        // no change and no redraw. Example: a count of 3 with DrawerOption.ERX puts 3 on the eRx
        // row.
        for (NavItemData item : NavItemModel.getInstance().navDataList) {
            if (item.getPosition() == drawerId) {
                item.setNotifyCount(count);
                notifyDrawer();
                return;
            }
        }
    }

    public void updateGarvaVoStatus() {
        // The drawer is redrawn only after the availability check reports back, so the row
        // reflects the new status.
        GarvaVoUtil.getInstance().getGarvaVoAvailable(this, () -> {
            updateGarvaVo();
            notifyDrawer();
        });
    }

    private void notifyDrawer() {
        // Skips the refresh while the drawer list or its adapter is not set up yet. The new values
        // still stay in NavItemModel's list.
        if (mNavDrawerRecyclerView != null && mNavDrawerRecyclerView.getAdapter() != null) {
            mNavDrawerRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Like replaceFragmentByTag (tag and back-stack name are the class name), but pushes even when
     * a fragment of the same class is already stacked, e.g. a second chat.
     */
    public static void replaceChildFragment(FragmentActivity activity, Fragment fragment) {
        if (activity == null || fragment == null) return;
        // The class name serves as both the tag and the back-stack name, so popping by name
        // reaches the newest of several same-class entries.
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right, R.anim.no_change_for_x, R.anim.slide_left, R.anim.no_change_for_x);
        transaction.replace(R.id.container, fragment, tag);
        transaction.addToBackStack(tag);
        // commit throws IllegalStateException once the activity state is saved. The fallback
        // commits anyway, so the change can be lost if the activity is later restored from that
        // saved state.
        try {
            transaction.commit();
        } catch (Exception e) {
            Logger.logException(e);
            transaction.commitAllowingStateLoss();
        }
        AppData.getInstance().isBackPressed = false;
    }

    /**
     * Results of activities the helpers start on this activity go to the screen on top; results
     * for a fragment's own request (codes from 0x10000) reach it without this.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is forwarded while the back stack is empty.
        if (requestCode < 0x10000 && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment current = Util.getCurrentFragment(this);
            if (current != null) current.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.BLUETOOTH_PERMISSION_CALL_BACK && PermissionUtil.mBluetoothPermissionListener != null) {
            // An empty result array counts as denied, and every entry must be granted. Example:
            // [GRANTED, DENIED] gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) granted &= result == android.content.pm.PackageManager.PERMISSION_GRANTED;
            if (granted) PermissionUtil.mBluetoothPermissionListener.onPermissionAllow();
            else PermissionUtil.mBluetoothPermissionListener.onPermissionDenied();
            // The listener is cleared after one answer, so a later Bluetooth result cannot call a
            // stale listener.
            PermissionUtil.mBluetoothPermissionListener = null;
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment current = Util.getCurrentFragment(this);
            if (current != null) current.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
