/*
 * Serves as the shared base for screens that sit inside one navigation-drawer layout.
 * setContentView is overridden so that each inflate also builds the left menu, the right search
 * panel, the toolbar and the drawer toggle, and onPostCreate and onConfigurationChanged rely on
 * that toggle already existing. Lifecycle callbacks drive the lock screen, the current-activity
 * slot on the application object, and a connectivity listener that is registered in onResume and
 * removed in onStop. Static helpers swap fragments into the main and right containers. Static
 * fields hold the keyboard-dialog and custom back-press listeners plus focus and restart flags,
 * all shared across every instance.
 */
package activities;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ixnotec.speechanywhere.VuiController;

import communication.ComManager;
import communication.twilio.TwilioComManager;

import fragments.ACL.GlobalACLModel;
import fragments.CCM.ccmBilling.CCMBillingTimerUtil;
import fragments.Practices.PracticeUtil;
import fragments.Settings.LeftMenuOptions.LeftMenuUtil;
import fragments.TeleMedicine.Utils.GarvaVoUtil;
import fragments.TeleMedicine.models.GarvaVoSelfModel;
import fragments.Terms.TermsAndConditionsFragment;

import listener.ClearAllModelsListener;
import listener.DialogKeyboardListener;
import listener.OnCustomBackPressListener;

import models.ApplicationVersionModel;
import models.SettingsByKeyListModel;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import talleVia.utils.CallingUtil;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.Users.UserService;

import util.utilities.AppData;
import util.utilities.BuildUtil;
import util.utilities.HockeyUtil;
import util.utilities.LockScreen;
import util.utilities.Logger;
import util.utilities.MixPanelAPIUtil;
import util.utilities.NuanceUtil;
import util.utilities.ProviderUtil;
import util.utilities.SecurityUtils;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.navDrawer.LeftNavigationItemAdapter;
import util.utilities.navDrawer.NavItemData;
import util.utilities.navDrawer.NavItemModel;
import util.utilities.navDrawer.NavListDividerItemDecoration;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.navDrawer.RightNavigationSearchFragment;
import util.utilities.userManagementUtil.LogoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Abstract, so it is only used through subclasses. It receives trim-memory callbacks through
 * ComponentCallbacks2 and connectivity events from NetworkConnectionChecker once it is registered
 * in onResume.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements ComponentCallbacks2, NetworkConnectionChecker.OnConnectivityChangedListener {

    protected static final String TAG = BaseActivity.class.getCanonicalName();

    /**
     * Static, so the value reflects whichever activity last received a focus change, not this
     * instance alone.
     */
    public static boolean isWindowFocused;
    public static boolean isBackPressed;
    public static boolean isAppWentToBg;

    /**
     * Static slot set by setDialogKeyboardListener. The keyboard listener forwards only open
     * events to it, and it stays set until setDialogKeyboardListener replaces it.
     */
    private static DialogKeyboardListener mDialogKeyboardListener;

    /**
     * Created in createDrawer only when it is called with true, then placed in the right
     * container. updateRightSearchView notifies it when the right drawer opens or closes.
     */
    public RightNavigationSearchFragment mRightNavigationSearchFragment;

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Looked up in createDrawer. populateLeftDrawerMenu adds a divider decoration and a new
     * adapter to it each time it runs.
     */
    protected RecyclerView mNavDrawerRecyclerView;


    /**
     * Looks up the controller view by id on each call, so it returns null when the current layout
     * has no view with that id.
     */
    public VuiController getMainVuiController() {
        return findViewById(R.id.vuicontroller);

    }

    /**
     * Static, so it holds the layout of whichever activity last ran createDrawer. The logout
     * branch in populateLeftDrawerMenu closes the drawers through this field.
     */
    private static DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar mToolbar;
    private NetworkConnectionChecker mNetworkConnectionChecker;
    public DocToMeApplication myApp;
    /**
     * Set in onRestart and read in onDestroy to decide whether a destroy counts as an app exit;
     * onDestroy resets it after use. Because it is static, it spans all instances.
     */
    public static boolean mIsRestart = false;

    public static void setDialogKeyboardListener(DialogKeyboardListener dialogKeyboardListener) {
        mDialogKeyboardListener = dialogKeyboardListener;
    }

    public static void addClearDataListener(ClearAllModelsListener clearAllModelsListener) {
   }

    /**
     * Tags the fragment with its class name, so at most one instance of each fragment class is
     * added through this method. If that class is already on top, or a fragment with that tag
     * exists, nothing is committed. For example, two calls with two new instances of the same
     * class commit only the first.
     */
    public static void replaceFragmentByTag(FragmentActivity activity, Fragment fragment) {

        if (activity == null) return;
        String tag = fragment.getClass().getName();

        // Screen events go to HockeyUtil only on non-live builds. A failure there is logged and
        // does not stop the transaction.
        if (!BuildUtil.isLive()) {
            try {
                HockeyUtil.logScreenEvent(fragment.getClass().getSimpleName());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        if (Util.isFragOnTop(activity, tag)) {
            return;
        }

        final FragmentManager manager = activity.getSupportFragmentManager();
        if (manager == null) return;

        try {
            if (manager.findFragmentByTag(tag) == null) {
                final FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment,tag);
                fragmentTransaction.setCustomAnimations(R.anim.slide_right, R.anim.no_change_for_x,
                        R.anim.slide_left, R.anim.no_change_for_x);
                // The back stack entry is named with the same class-name tag that the fragment is
                // added under.
                fragmentTransaction.addToBackStack(tag);
                try {
                    // commit throws IllegalStateException once the activity has saved its state.
                    // The catch retries with commitAllowingStateLoss, which applies the change but
                    // can lose it on a later restore, and logs both exceptions.
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    try {
                        fragmentTransaction.commitAllowingStateLoss();
                    } catch (Exception e1) {
                        Logger.logException(e1);
                    }
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Reached only when none of the early returns fired, including the case where the tag
        // already existed and nothing was committed.
        AppData.getInstance().isBackPressed = false;
    }

    /**
     * The lock is disabled only when both the call group's video-call flag and Twilio's
     * call-screen flag are true; either one alone leads to enableLock. The lab-trends flag
     * rebuilds the drawer without a new search fragment. The flag is cleared afterwards, so
     * setToolbarComponents still sees it set and skips the status-bar margin.
     */
    @Override
    public void onRestart() {
        mIsRestart = true;
        super.onRestart();
        if (ComManager.getInstance(this).getCallGroup().isOnVideoCallScreen &&
                TwilioComManager.getInstance().isOnCallScreen) {
            LockScreen.disableLock(BaseActivity.this);
        } else {
            LockScreen.enableLock(BaseActivity.this);
        }
        if (DocToMeApplication.prefs.isFromLabTrends()) {
            createDrawer(false);
            DocToMeApplication.prefs.setIsLabTrends(false);
        }
    }


    protected UserService service;

    protected FragmentTransaction mFragmentTransaction;

    /**
     * Null until createDrawer runs. loadUserProfileData and updateGarvaVo both check for null
     * before using it.
     */
    protected AQuery mAQuery;
    protected IntentFilter filter;
    /**
     * Order matters here. The overridden setContentView calls createDrawer, which sets mAQuery
     * before loadUserProfileData reads it. initWiFiManagerListener must run before onResume
     * registers with the checker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecurityUtils.blockScreenCapture(BaseActivity.this);
        resetNuance();
        // The cast requires the manifest's application class to be DocToMeApplication; otherwise a
        // ClassCastException ends onCreate.
        myApp = (DocToMeApplication) getApplicationContext();
        setContentView(R.layout.activity_main_nav_drawer);
        loadUserProfileData(false);
        setLockScreen();
        DocToMeApplication.prefs.setAppExit(false);
        setKeyboardVisibilityEventListener();
        NuanceUtil.getInstance().setContext(this );
        initWiFiManagerListener();
    }

    /**
     * Runs right after super in onCreate and in onResume. The base body is empty, so only a
     * subclass override changes what happens.
     */
    protected void resetNuance() {

    }

    /**
     * Builds the checker on the application object. registerWifiListener adds this activity in
     * onResume and removes it in onStop.
     */
    private void initWiFiManagerListener() {
        mNetworkConnectionChecker = new NetworkConnectionChecker(getApplication());

    }

    /**
     * Returns without acting while logged out or when telephony is already set; otherwise it only
     * logs the new state.
     */
    @Override
    public void connectivityChanged(final boolean availableNow) {
        if (DocToMeApplication.isNotLoggedIn())
            return;
        if (DocToMeApplication.prefs.isTelephonySet()) return;
        Logger.log("NetworkChangeReceiver called ::" + availableNow);
    }


    /**
     * Starts the service only when the network is available and chat is not logged in. The
     * ComManager login-in-progress flag is cleared before the start.
     */
    public static void handleCallingModule(boolean availableNow, final Context context) {
        if ((availableNow && !ComManager.getInstance(context).isChatLoggedIn())) {
            ComManager.getInstance(context).isChatLoginInProcess = false;
            ServiceUtil.getInstance().startQbService(context, false, false);
        }
    }


    /**
     * The string passed to CallBack matches the public method getAppVersionCallBack below; keep
     * the two names in step when renaming either one.
     */
    private void getAppVersionAPI() {
        new UserService(this).getApplicationVersion(new CallBack(this, "getAppVersionCallBack"), false);
    }

    /**
     * Stores the response in the singleton, then turns code into text before comparing it with
     * "0". When the stored version is empty, it is seeded from the server, so the comparison then
     * matches. For example, stored 2.1 against server 2.2 only logs the mismatch and does not
     * overwrite the stored value.
     */
    public void getAppVersionCallBack(Object object, Object objectt) {
        ApplicationVersionModel.getInstance().setList((ApplicationVersionModel) objectt);
        if (("" + ApplicationVersionModel.getInstance().response.code).equalsIgnoreCase("0")) {
            if (ApplicationVersionModel.getInstance().response.data != null) {
                if (ApplicationVersionModel.getInstance().response.data.version != null) {
                    String apiVersion = ApplicationVersionModel.getInstance().response.data.version;
                    if (DocToMeApplication.prefs.getAppVersion().isEmpty()) {
                        DocToMeApplication.prefs.setAppVersion(ApplicationVersionModel.getInstance().response.data.version);
                    }
                    String appVersion = DocToMeApplication.prefs.getAppVersion();
                    if (!appVersion.equalsIgnoreCase(apiVersion)) {
                        Logger.log("Application version do not match. Please download");
                    }
                }
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * When the keyboard opens, the lock is disabled only if the screen-lock pref is on, and the
     * dialog listener hears only these open events. When it closes, the lock is re-enabled only if
     * that pref is off. Both branches send a KeyBoardUtil broadcast.
     */
    private void setKeyboardVisibilityEventListener() {
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    if (DocToMeApplication.prefs.getScreenLockEnabled()) {
                        LockScreen.disableLock(BaseActivity.this);
                    }
                    KeyBoardUtil.sendKeyBoardShownBroadcast();

                    if (mDialogKeyboardListener != null) {
                        mDialogKeyboardListener.showHideKeyboard(isOpen);
                    }
                } else {

                    if (!DocToMeApplication.prefs.getScreenLockEnabled()) {
                        LockScreen.enableLock(BaseActivity.this);
                    }
                    //Close keyboard event

                    KeyBoardUtil.sendKeyBoardHideBroadcast();
                }
            }
        });
    }


    /**
     * Called with true from setContentView and with false from onRestart; the flag decides whether
     * a new right search fragment is created and placed. The left menu is built at once when the
     * ACL drawer data has isDataLoaded equal to 1, and built again if the covid_vaccination
     * settings load reports success.
     */
    private void createDrawer(boolean isAddedBefore) {
        mAQuery = new AQuery(this);
        mNavDrawerRecyclerView = findViewById(R.id.navDrawerRecyclerView);
        mDrawerLayout = findViewById(R.id.mainDrawerLayout);
        mNavDrawerRecyclerView.setHasFixedSize(true);
        if (isAddedBefore) {
            mRightNavigationSearchFragment = RightNavigationSearchFragment.newInstance();
            replaceSearchFragment(this, true, mRightNavigationSearchFragment);
        }
        // Loaded first so that the isDataLoaded check below reads the stored model.
        DocToMeApplication.prefs.loadGlobalACLModel();
        if (GlobalACLModel.getInstance().getDrawerMenu().isDataLoaded == 1)
            buildLeftDrawerMenu();

        PracticeUtil.getInstance().loadSettingsByKey(this, "covid_vaccination", false, false, status -> {
            if (status)
                buildLeftDrawerMenu();
        });
        mNavDrawerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Open & close drawer events

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }

            // Drawer Opened
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                updateRightSearchView(drawerView, true);
            }

            // Drawer Closed
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                updateRightSearchView(drawerView, false);
            }

        };

        // Must follow the toggle's creation, because setToolbarComponents calls
        // setDrawerIndicatorEnabled on mDrawerToggle.
        setToolbarComponents();
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // Runs after the toggle is attached; it only resizes the two drawer containers.
        setupDrawerProperties();

        // ToolBar common components below Title Text View
        NavToolBar.getInstance().setBelowTitleTv(mAQuery.id(R.id.belowTitleBarTextView).getTextView(), new ViewScaler(this));
        NavToolBar.getInstance().setBelowTitleButton(mAQuery.id(R.id.belowTitleButton).getTextView(), new ViewScaler(this));
        NavToolBar.getInstance().setBelowTitleLayout(mAQuery.id(R.id.belowTitleLayout).getView());
    }

    /**
     * Acts only for the right container; left-drawer open and close events pass through with no
     * effect.
     */
    private void updateRightSearchView(View drawerView, boolean show) {
        if (drawerView.getId() == R.id.rightFragmentContainer) {
            if (mRightNavigationSearchFragment != null) {
                mRightNavigationSearchFragment.notifyPreLoadedResults(show, false);
            }

        }
    }

    /**
     * Commits with commitAllowingStateLoss directly, so it does not throw after state is saved.
     * fragID only decides whether the change goes on the back stack under the class name. A null
     * activity raises an exception, which the catch logs.
     */
    public static void replaceSearchFragment(final FragmentActivity activity, boolean fragID, final Fragment fragment) {

        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            if (fragmentManager == null) {
             return;
            }
            if (fragmentManager.findFragmentByTag(fragment.getClass().getName()) == null) {
                final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();


                ft.replace(R.id.rightFragmentContainer, fragment);

                if (fragID) {
                    ft.addToBackStack(fragment.getClass().getName());
                }

                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Unlike replaceFragmentByTag, this adds no tag, no animation and an unnamed back stack entry.
     * It also commits even when the same fragment class is already shown. The same commit fallback
     * applies.
     */
    public static void replaceFragment(final FragmentActivity activity, final Fragment fragment) {
        try {
            final FragmentTransaction ft;
            ft = activity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(null);
            try {
                ft.commit();
            } catch (Exception e) {
                try {
                    ft.commitAllowingStateLoss();
                } catch (Exception e1) {
                    Logger.logException(e1);
                }
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }
/**
 * The left drawer is 70% of the screen width in integer math, multiplying before dividing; for
 * example, 1080 px gives 7560 / 10 = 756 px. The right drawer spans the full width. Both casts
 * require the containers to be direct children of a DrawerLayout.
 */
private void setupDrawerProperties() {
    //Drawer Layout Dimensions
    LinearLayout leftFragmentContainer = findViewById(R.id.leftFragmentContainer);
    int widthPixels = getResources().getDisplayMetrics().widthPixels;
    DrawerLayout.LayoutParams leftLayoutParams =
            (DrawerLayout.LayoutParams) leftFragmentContainer.getLayoutParams();
    leftLayoutParams.width = (widthPixels * 7) / 10;
    leftFragmentContainer.setLayoutParams(leftLayoutParams);


    FrameLayout rightFragmentContainer = findViewById(R.id.rightFragmentContainer);
    DrawerLayout.LayoutParams rightLayoutParams =
            (DrawerLayout.LayoutParams) rightFragmentContainer.getLayoutParams();
    rightLayoutParams.width = widthPixels;
    rightFragmentContainer.setLayoutParams(rightLayoutParams);

}
    //Drawer Action
    private void passingValueToMainActivity(NavItemData navItemData) {
        // The chosen item travels as the drawerPassingKey extra. If MainActivity is already in the
        // task, CLEAR_TOP finishes the activities above it.
        Intent nextActivity = new Intent(BaseActivity.this, MainActivity.class);
        nextActivity.putExtra("drawerPassingKey", navItemData);
        nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        overridePendingTransition(0, 0);
        startActivity(nextActivity);
    }

    /**
     * The status-bar margin is skipped while the lab-trends flag is set, as on the onRestart path.
     * The title and home-as-up are turned off and the toggle's own indicator is disabled.
     * NavToolBar then receives the toolbar, the drawer layout, the app-name title and this
     * activity.
     */
    private void setToolbarComponents() {
        mToolbar = findViewById(R.id.toolbar);
        /**Handling Top Strip Calling**/
        CallingUtil.getInstance().handleTopStrip(this);
        if (!DocToMeApplication.prefs.isFromLabTrends()) {
            setToolBarStatusHeight();
        }
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDefaultDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        if (mToolbar != null) {
            NavToolBar.getInstance().setToolbar(mToolbar);
        }

        if (mDrawerLayout != null) {
            NavToolBar.getInstance().setDrawerLayout(mDrawerLayout);
        }
        NavToolBar.getInstance().setToolBarTitle(getResources().getString(R.string.app_name));
        NavToolBar.getInstance().setNavActivity(this);
    }

    /**
     * Uses the top edge of the window's visible frame as the status bar height. For example, a
     * frame starting at 72 px gives NavToolBar 72 and puts a 72 px top margin on the drawer
     * layout.
     */
    private void setToolBarStatusHeight() {
        /*Top Status Bar Height*/
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        NavToolBar.getInstance().setStatusBarHeight(statusBarHeight);
        ((AQuery) mAQuery.id((View) mDrawerLayout)).margin(0, statusBarHeight, 0, 0);
    }

    /**
     * Returns early until createDrawer has set mAQuery. onCreate calls this only after
     * setContentView, so that call finds mAQuery set.
     */
    public void loadUserProfileData(boolean isRemoveProfilePicFromCache) {
        if (mAQuery == null) {
            Logger.log("loadUserProfileData return null a query");
            return;
        }
        // The name, role and organization fields fill even when logged out. The picture and
        // garvavo icon need a login.
        mAQuery.id(R.id.menuDrawerNameTextView).text(DocToMeApplication.prefs.getUserName());
        mAQuery.id(R.id.menuDrawerRoleTextView).text(TextUtils.getFormatTextNA(DocToMeApplication.prefs.getUserTypeTitle()));
        // For providers, the role line shows the speciality, overwriting the user type title set
        // just above.
        if (DocToMeApplication.prefs.isCurrentUserProvider()) {
            mAQuery.id(R.id.menuDrawerRoleTextView).text(TextUtils.getFormatTextNA(DocToMeApplication.prefs.getUserSpeciality()));
        }
        mAQuery.id(R.id.menuDrawerAgeTextView).text(TextUtils.getFormatTextNA(DocToMeApplication.prefs.getUserOrganization()));
        if (DocToMeApplication.isNotLoggedIn()) return;

        RoundedImageView imageView = (RoundedImageView) mAQuery.id(R.id.drawerPhotoImageView).getImageView();

        if (isRemoveProfilePicFromCache) {
            DocToMeApplication.getInstance().clearCashWithKey();
        }
        BaseService.downloadImageWithVolley(ProviderUtil.getProviderImgUrl(AppData.getUserId()),
                imageView, R.drawable.drawer_user_profile_picture);

        // Reached only past the login check, so logged-out users never get the icon through this
        // path.
        updateGarvaVo();
    }

    public void updateGarvaVo() {
        // Does nothing before mAQuery exists or for non-providers, so the icon keeps whatever
        // visibility it already had.
        if (mAQuery != null && ProviderUtil.isUserProvider()) {
            boolean isAvailable = GarvaVoSelfModel.getInstance().isSelfAvailable();
            // The garvavo icon shows only while the provider is self-available. Tapping it closes
            // the left drawer before opening the time dialog.
            mAQuery.id(R.id.img_r_icon).visibility(isAvailable ? View.VISIBLE : View.GONE).clicked(v -> {
                NavToolBar.getInstance().closeLeftDrawer();
                GarvaVoUtil.getInstance().invokeTimeDialog(getSupportFragmentManager());
            });
        }
    }

    /**
     * The listener is registered before any pin check. The pin screen starts only when terms are
     * accepted, a pin code is set, the pin lock pref is on, the token is not "0",
     * isLockEnableOutFromApp is false, and neither a call nor the video call screen is active.
     * enableLock and the current-activity marking also run only inside the terms-and-pin branch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resetNuance();
        registerWifiListener(true);
        if (DocToMeApplication.prefs.getIsTermsAccepted() &&
                Util.isPinCodeSet()) { // get pin code preference
            boolean isPinLockEnable = DocToMeApplication.prefs.getScreenLocked();
            // A token equal to "0" counts as logged out here.
            boolean isUserLoggedIn = !AppData.getUserToken().equals("0");
            boolean isNotActive = DocToMeApplication.prefs.isLockEnableOutFromApp();
            boolean isNotCalling = !CallingUtil.getInstance().isUserInCall();
            boolean isNotVideoCallScreen = !TwilioComManager.getInstance().isOnCallScreen;
            if (isPinLockEnable && isUserLoggedIn && !isNotActive && isNotCalling && isNotVideoCallScreen) {
                Intent intentPinCode = new Intent(this, PinCodeActivity.class);
                startActivity(intentPinCode);
            }
            LockScreen.enableLock(BaseActivity.this);
            // onPause and onDestroy clear this slot through clearReferences, but only if it still
            // points at this activity.
            myApp.setCurrentActivity(this);

        }
    }

    /**
     * Paired as true in onResume and false in onStop, so the listener stays registered while the
     * activity is paused but not yet stopped.
     */
    private void registerWifiListener(boolean register) {
        if (register) {
            mNetworkConnectionChecker.registerListener(this);
        } else {
            mNetworkConnectionChecker.unregisterListener(this);
        }
    }


    /**
     * Runs for each touch, key or trackball event dispatched to the activity, so every interaction
     * calls enableLock.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        LockScreen.enableLock(BaseActivity.this);
    }

    /**
     * A destroy that follows an onRestart is not counted as an exit: the exit flag stays false,
     * setLockScreen runs and mIsRestart is reset. Any other destroy marks the app as exited.
     */
    @Override
    protected void onDestroy() {
        if (!mIsRestart) {
            DocToMeApplication.prefs.setAppExit(true);
        } else {
            DocToMeApplication.prefs.setAppExit(false);
            setLockScreen();
            mIsRestart = false;
        }
        clearReferences();
        super.onDestroy();
    }


    /**
     * Cancels and then starts the LockScreen instance, in that order, but only while the
     * screen-locked pref is false.
     */
    protected void setLockScreen() {
        if (!DocToMeApplication.prefs.getScreenLocked()) {
            LockScreen.getInstance(this).cancel();
            LockScreen.getInstance(this).start();
        }
    }

    /**
     * Clears the current-activity slot as soon as the activity leaves the foreground; onResume
     * sets it again only inside its terms-and-pin branch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        clearReferences();

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        registerWifiListener(false);
    }

    /**
     * Static, so one listener serves the whole app; whichever object set it last receives the
     * custom back presses.
     */
    private static OnCustomBackPressListener onCustomBackPressListener;

    public static void setOnCustomBackPressListener(OnCustomBackPressListener customBackPressListener) {
        onCustomBackPressListener = customBackPressListener;
    }

    /**
     * A progress dialog is dismissed first, then an open left or right drawer consumes the press.
     * With two or fewer back stack entries and a listener that is not the terms fragment, a
     * running CCM billing timer hands the press to the listener; otherwise the task moves back.
     * For example, a count of 3 goes to the listener if one is set, else to super.
     */
    @Override
    public void onBackPressed() {


        BaseService.dismissProgressDialog();
        if ((NavToolBar.getInstance().isLeftDrawerOpen())) {
            NavToolBar.getInstance().closeLeftDrawer();
            return;
        }
        if ((NavToolBar.getInstance().isRightDrawerOpen())) {
            NavToolBar.getInstance().closeRightDrawer();
            return;
        }
        try {
            getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            });
            if ((getBackStacCount() <= 2) &&
                    !(onCustomBackPressListener instanceof TermsAndConditionsFragment)) {
                if (CCMBillingTimerUtil.getInstance().isTimerRunning()) {  // If timer is running on current item
                    if (onCustomBackPressListener != null) {
                        onCustomBackPressListener.onCustomBackPress();
                        return;
                    }
                }
                AppData.getInstance().isBackPressed = false;
                // moveTaskToBack leaves the activity alive rather than finishing it, so the
                // fragment stack is kept.
                moveTaskToBack(true);

            } else {

                if (onCustomBackPressListener != null) {
                    onCustomBackPressListener.onCustomBackPress();
                } else {
                    super.onBackPressed();
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    /**
     * Counts only the support fragment manager's entries; onBackPressed compares the result with
     * 2.
     */
    public int getBackStacCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        isWindowFocused = hasFocus;
        // If we have previously lost focus, and have now returned since a back key press, we are now no longer in back press, so no new activity is visible
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * isDestroyed exists only from API 17, so older versions check isFinishing alone.
     */
    protected boolean shouldRegisterListeners() {
        if (Build.VERSION.SDK_INT >= 17) {
            return !isDestroyed() && !isFinishing();
        } else {
            return !isFinishing();
        }
    }


    /***
     * Hide keyboard.
     */
    protected void hideKeyboard() {
        // Needs a focused view for its window token; when nothing is focused, it returns without
        // hiding the keyboard.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null)
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Compares with equals so that another activity that already holds the slot is left in place.
     */
    private void clearReferences() {
        Activity currActivity = myApp.getCurrentActivity();
        if (currActivity != null && currActivity.equals(this))
            myApp.setCurrentActivity(null);
    }

    /**
     * mDrawerToggle was created during onCreate through setContentView, so it is non-null by the
     * time syncState runs here.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Every call runs createDrawer with true, so an extra call after onCreate repeats the whole
     * drawer setup, including a new right search fragment.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        createDrawer(true);
    }

    /**
     * Refills the shared nav data and installs a fresh adapter. The item at position 13 shows the
     * logout dialog and closes the drawers; any other item turns voice off and is forwarded to
     * MainActivity. If the covid_vaccination settings are not yet valid, they are requested, and a
     * success rebuilds the menu through buildLeftDrawerMenu.
     */
    public void populateLeftDrawerMenu() {
        NavItemModel.getInstance().populateNavDataList();
        final LeftNavigationItemAdapter leftNavigationItemAdapter = new LeftNavigationItemAdapter();
        mNavDrawerRecyclerView.addItemDecoration(new NavListDividerItemDecoration(getApplicationContext(), true));
        mNavDrawerRecyclerView.setAdapter(leftNavigationItemAdapter);
        leftNavigationItemAdapter.setOnNavItemClickListener(viewHolder -> {
            if (viewHolder.navItemData != null) {

                if (viewHolder.navItemData.getPosition() == 13) {
                    LogoutUtil.showLogoutDialog(this);
                    mDrawerLayout.closeDrawers();
                } else {

                    AppData.getInstance().setVoiceEnable(false);
                    passingValueToMainActivity(viewHolder.navItemData);
                }
            }
        });

        if (!SettingsByKeyListModel.getInstance().isValidSettingsForKey("covid_vaccination")) {
            PracticeUtil.getInstance().loadSettingsByKey(this, "covid_vaccination", false, false, status -> {
                if (status)
                    buildLeftDrawerMenu();
            });
        }

    }

    /**
     * The drawer's items, then the user's saved menu order and visibility on them (fetched once, then
     * reused until logout).
     */
    public void buildLeftDrawerMenu() {
        populateLeftDrawerMenu();
        LeftMenuUtil.getInstance().callMenuPrefAPI(this, false);
    }

    /**
     * Every listed level calls freeMemory, while the default branch does not. The chosen message
     * is always logged and then passed to MixPanelAPIUtil.performEvent.
     */
    @Override
    public void onTrimMemory(int level) {
        String message = null;
        switch (level) {
            case TRIM_MEMORY_COMPLETE:
                message = "Trim memory Release as much memory as the process can.";
                freeMemory();
                break;

            case TRIM_MEMORY_MODERATE: // Release as much memory as the process can.
                message = "Trim memory Release as much memory as the process can.";
                Logger.log("TRIM_MEMORY_MODERATE");
                freeMemory();
                break;

            case TRIM_MEMORY_RUNNING_MODERATE:  // Release any memory that your app doesn't need to run.
                message = "Trim memory Release any memory that your app doesn't need to run.";
                Logger.log("TRIM_MEMORY_RUNNING_MODERATE");
                Logger.log("TRIM_MEMORY_RUNNING_LOW");
                freeMemory();
                break;

            case TRIM_MEMORY_RUNNING_LOW: // Release any non-critical data structures.
                message = "Trim memory Release any memory that your app doesn't need to run.";
                Logger.log("TRIM_MEMORY_RUNNING_LOW");
                freeMemory();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                // Release any UI objects currently used by the app.
                message = "Trim memory Release any UI objects that currently hold memory.";
                freeMemory();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                // Release any memory that your app doesn't need to run.
                message = "Trim memory Release any memory that your app doesn't need to run.";
                freeMemory();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                // Release as much memory as the process can.
                message = "Trim memory Release as much memory as the process can.";
                Logger.log("TRIM_MEMORY_BACKGROUND");
                Logger.log("TRIM_MEMORY_MODERATE");
                freeMemory();
                break;

            default:
                message = "Trim memory default";
                break;
        }
        Logger.log(message);
        MixPanelAPIUtil.getInstance().performEvent(this, message);
    }

    /**
     * System.gc is only a request to the runtime and may not free anything at once; any exception
     * is logged.
     */
    private void freeMemory() {
        try {
            System.gc();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
