/*
 * Base class for the app's fragments. It ties each fragment to shared singletons: the fragment
 * registers itself with BaseActivity for back presses and with KeyBoardUtil for keyboard callbacks
 * while it is started or resumed, and clears both on pause and destroy. It forwards toolbar work
 * to NavToolBar and wraps the VuiController that NuanceUtil hands out. On creation, if terms are
 * accepted and a PIN is set, it starts a one-time background load of reference data and registers
 * a single network listener, both guarded by static flags. It also offers patient accessors over
 * mSelectedPatient that fall back to NONE or false, AQuery view lookups, and no-op Step methods
 * for the stepper.
 */
package fragments;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixnotec.speechanywhere.VuiController;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import communication.util.NonUiThread;

import fragments.CCM.CCMUtil;
import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.Documents.DocumentsUtil;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.FeedOrders.OpenDocUrlFragment;
import fragments.ImportData.models.HumanApiConstantsModel;
import fragments.ImportData.models.ImportDataService;
import fragments.Notification.NotificationUtil;
import fragments.Patients.models.PatPregModel;
import fragments.Practices.PracticeUtil;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.encounter.EncounterUtil;

import interfaces.OnDoneListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import listener.OnCustomBackPressListener;
import listener.OnPassDataListener;

import models.Frequency;
import models.GeneralModel;
import models.Patient;
import models.Priority;
import models.UserRole;

import talleVia.models.RoomItemModel;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import garvavo.room.RoomDataModel;
import garvavo.room.RoomListModel;
import garvavo.room.SessionViewHolder;
import garvavo.room.models.TeleMItemModel;
import garvavo.room.utils.TeleMUtil;

import util.utilities.AppData;
import util.utilities.AppPrefs;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FragmentUtil;
import util.utilities.InputUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.keyboard.KeyBoardCallBackListener;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.navDrawer.BottomSheetType;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.nuanceUtil.INuanceSchedulerListener;
import util.utilities.nuanceUtil.NuanceCommentsLayoutListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;
import util.validator.Form;

/**
 * Supplies default implementations of the keyboard, back-press and stepper Step contracts, so
 * subclasses override only what they need. verifyStep and verifyStepForSkip return null, so every
 * step passes by default.
 */
public class BaseFragment extends Fragment implements KeyBoardCallBackListener, OnCustomBackPressListener, Step {

    /**
     * Static, so one listener is shared by all fragments and the last setter wins. Only the
     * back-arrow click handler built in setNavigationIcon reads it.
     */
    private static ToolbarBackPressListener mToolbarBackListener;

    /**
     * Public, static and not final, so a change made anywhere applies to every fragment.
     */
    public static int DEFAULT_LIMIT_PAGE = 50;
    public static int CHAT_DELAY = 2000;
    /**
     * Created in onCreate from the host activity; TextUtils.setTabLabelPadding uses it right
     * after.
     */
    protected ViewScaler mViewScaler;
    /**
     * Not assigned in this class. Helpers such as setDrawable(int,int), getFrameLayout,
     * clickCancelBt, getLabelInput and setDateClick(EditText,...) pass or dereference it without a
     * check, so a subclass must set it before calling them. setInactivePatView checks it first.
     */
    protected AQuery mAQuery;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them. All delayed toolbar, focus and speech work in this class goes through it.
     */
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());

    protected boolean mIsBackPressActive;
    protected boolean mIsShownDialog = false;
    protected boolean mIsDestroyed = false;

    /**
     * Delays in milliseconds: DELAY_TIME_S (200) for enabling speech and focusing the comment
     * field, DELAY_TIME (300) for toolbar text, disabling speech, keyboard state and clearing
     * focus.
     */
    protected static final long DELAY_F_TIME = 450;
    protected static final long DELAY_TIME_ONE = 1000;
    protected static final long DELAY_TIME = 300;
    protected static final long DELAY_TIME_S = 200;

    /**
     * NONE is the empty fallback returned by the patient and argument accessors when no patient or
     * arguments exist.
     */
    public String NONE = "";
    public String SPACE = " ";
    /**
     * Built from Constants.COLON followed by SPACE when the instance is created.
     */
    public String COLON_SPACE = Constants.COLON + SPACE;
    public String DASH = " - ";

    /**
     * Points at the comment overlay in the activity layout. It is set by showNuanceDialog and
     * nulled by dismissNuanceLayout, and isNuanceLayoutShowing relies on it being non-null while
     * shown.
     */
    private View mNuanceLayout;

    /**
     * A fresh Form is created in every onCreate, so validation rules from a previous creation are
     * not carried over.
     */
    protected Form mValidationForm;
    protected boolean mIsNuanceEnable = false;
    /**
     * Optional per-fragment receiver of connectivity changes; it is reached only through
     * updateNetworkListener.
     */
    private OnNetWorkListener mNetworkListener;

    protected OnPassDataListener mOnPassDataListener;

    /**
     * Set by subclasses; the accessors under "Patient Methods" return NONE or false while it is
     * null.
     */
    protected Patient mSelectedPatient;

    /**
     * Reached through mNetListener once NetworkUtil has it. Only the fragment whose mNetListener
     * was registered in onCreate gets these calls, because registration is guarded by the static
     * NetworkUtil.isListenerSet flag. The local "InternetAvailableAction" broadcast is sent only
     * on connect; losing the connection sends nothing.
     */
    private void updateNetworkListener(boolean isConnected) {
        if (mNetworkListener != null) {
            mNetworkListener.networkInfo(isConnected);
        }
        if (isConnected) {
            LocalBroadcastUtil.sendBroadcast(getAct(), "InternetAvailableAction");
        }
    }

    protected void setNetworkListener(OnNetWorkListener listener) {
        this.mNetworkListener = listener;
    }

    /**
     * BaseActivity keeps a single static back-press listener, so the fragment that started or
     * resumed most recently receives back presses. mIsDestroyed is reset here.
     */
    @Override
    public void onStart() {
        super.onStart();
        mIsDestroyed = false;
        BaseActivity.setOnCustomBackPressListener(this);
    }

    @Override
    public void onPause() {
        // Clears the back-press listener so a paused fragment no longer gets back presses;
        // onResume registers it again.
        super.onPause();
        BaseActivity.setOnCustomBackPressListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again for back presses, and also for keyboard show/hide callbacks, which are
        // routed to showHideKeyboard.
        BaseActivity.setOnCustomBackPressListener(this);
        KeyBoardUtil.setKayBoardCallBackListener(this);
    }

    /**
     * Returns silently when the controller or the field list is missing. On the UI thread only the
     * first non-null field is enabled for dictation, then the controller is synchronized, and only
     * while a Nuance session is open. For example, (null, a, b) enables a alone. Exceptions are
     * logged, not thrown.
     */
    protected void enableSpeechView(final EditText... editTexts) {
        VuiController mVuiController = getNuance();
        if (mVuiController == null || editTexts == null || editTexts.length <= 0) {
            return;
        }

        mUiHandler.post(() -> {
            EditText field = null;
            for (final EditText editText : editTexts) {
                if (editText != null) {
                    field = editText;
                    break;
                }
            }
            try {
                Logger.log("enableSpeechView");
                if (field != null) {
                    if (NuanceUtil.getInstance().isSessionOpen()) {
                        mVuiController.enableView(field, true);
                        mVuiController.synchronize();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
    }

    /**
     * getNuance runs right away so the controller exists before the 200 ms delayed enable. new
     * Handler() uses the calling thread's looper; on a thread without one the constructor throws,
     * the error is logged, and nothing is enabled.
     */
    protected void enableSpeechViewDelay(final EditText editText) {
        try {
            getNuance();
            new Handler().postDelayed(() -> enableSpeechView(editText), DELAY_TIME_S);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Varargs form of the method above; a call with a single EditText resolves to the one-argument
     * overload instead.
     */
    protected void enableSpeechViewDelay(final EditText... editTexts) {
        try {
            getNuance();
            new Handler().postDelayed(() -> enableSpeechView(editTexts), DELAY_TIME_S);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same guard as enableSpeechView, then disables the fields one after another through
     * disableViewsInQueueNew, starting at index 0.
     */
    protected void disableSpeechView(final EditText... editTexts) {
        VuiController mVuiController = getNuance();
        if (mVuiController == null || editTexts == null || editTexts.length <= 0) {
            return;
        }

        disableViewsInQueueNew(0, editTexts);
    }

    /**
     * Every call runs NuanceUtil.initWithVuiController with the current activity. The result can
     * be null, which the speech helpers check before doing any work.
     */
    protected VuiController getNuance() {
        return NuanceUtil.getInstance().initWithVuiController(getAct());
    }

    protected void closeNuance() {
        NuanceUtil.getInstance().close();
    }

    protected void openNuance() {
        NuanceUtil.getInstance().init(getAct());
    }

    /**
     * patient must be non-null, since its pid is read for the header image. The title falls back
     * to first and last name through getPatTitle.
     */
    protected void setPatientTwoLinesTitle(Patient patient) {
        setActionBarSubTitle(getPatTitle(patient), AppData.getInstance().getPatientSubTitle(patient), false);
        setHeaderImage(false, patient.pid);
    }

    /**
     * A back press first closes the comment overlay if it is visible. Only when no overlay is
     * showing does it pop the back stack through Util.popupBack.
     */
    @Override
    public void onCustomBackPress() {
        if (isNuanceLayoutShowing()) {
            dismissNuanceLayout(null);
        } else {
            popupBack();
        }
    }

    public static void setToolbarBackListener(final ToolbarBackPressListener listener) {
        mToolbarBackListener = listener;
    }

    protected void showTopIcon() {
        NavToolBar.getInstance().setHeaderIconVisibility(true);
    }

    protected void hideTopIcon() {
        NavToolBar.getInstance().setHeaderIconVisibility(false);
    }

    protected void showTopTitle() {
        NavToolBar.getInstance().setHeaderTitleVisibility(true);
    }

    protected void hideTopTitle() {
        NavToolBar.getInstance().setHeaderTitleVisibility(false);
    }

    protected void showRoomTitle(final boolean show) {
        NavToolBar.getInstance().setHeaderRoomVisibility(show);
    }

    /**
     * A non-null patient switches the toolbar to its patient layout; otherwise only the plain
     * title is set. The navigation icon is rebuilt in both cases.
     */
    protected void setActionBarTitle(String title, Patient patient, boolean disableLeftSide) {
        if (patient != null) {
            NavToolBar.getInstance().setToolbarForPatient(title, patient);
        } else {
            NavToolBar.getInstance().setToolBarTitle(title);
        }
        setNavigationIcon(disableLeftSide);
    }

    protected void setTopLayoutListener(final View.OnClickListener tvListener) {
        NavToolBar.getInstance().setTopLayoutListener(tvListener);
    }

    protected void clearTopLayoutListener() {
        NavToolBar.getInstance().clearTopLayoutListener();
    }

    protected void removeTopLayoutListener() {
        NavToolBar.getInstance().removeTopLayoutListener();
    }

    /**
     * Sets the PDF header, rebuilds the navigation icon, then hides the top menu button.
     */
    protected void setToolbarForPdf(String title, String des, String pageNo, boolean disableLeftSide) {
        NavToolBar.getInstance().setToolbarForPdf(title, des, pageNo);
        setNavigationIcon(disableLeftSide);
        NavToolBar.getInstance().hideTopMenuButton();
    }

    /**
     * true shows the drawer icon, which opens the left drawer; false shows a back arrow, which
     * closes the drawer and calls the shared mToolbarBackListener. Neither icon pops the back
     * stack itself. Both first dismiss any progress dialog, and exceptions from the listener are
     * logged.
     */
    private void setNavigationIcon(final boolean disableLeftSide) {
        if (disableLeftSide) {
            NavToolBar.getInstance().setNavigationIcon(R.drawable.side_drawer, v -> {
                BaseService.dismissProgressDialog();
                NavToolBar.getInstance().openLeftDrawer();
            });
        } else {
            NavToolBar.getInstance().setNavigationIcon(R.drawable.back_arrow, v -> {
                BaseService.dismissProgressDialog();
                NavToolBar.getInstance().closeLeftDrawer();
                try {
                    if (mToolbarBackListener != null) {
                        mToolbarBackListener.onToolbarBackPress();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }

    /**
     * A null or empty id shows the single default drawable. Otherwise a 100x100 image URL is
     * built, from the patient helper by default or the provider helper when isOtherThanPatient is
     * true.
     */
    protected void setHeaderImage(boolean isOtherThanPatient, String id) {
        if (id == null || id.isEmpty()) {
            NavToolBar.getInstance().loadTopSingleDrawable();
            return;
        }

        String urlPatient = PatientUtil.getPatientImgUrlBySize(id, "100x100");

        String url = !isOtherThanPatient ? urlPatient : ProviderUtil.getProviderImgUrlBySize(id, "100x100");

        NavToolBar.getInstance().loadTopPhotoImage(url);
    }

    /**
     * A valid id loads a 100x100 photo with drawable as fallback. Non-patient URLs get
     * "&chat_roster=1", and isForProvider selects the JID-based provider URL. Without an id,
     * drawable is shown as a text drawable, or the single default drawable when it is null.
     */
    protected void setHeaderImageWithDefault(boolean isOtherThanPatient, String id, Drawable drawable, boolean isForProvider) {
        if (TextUtils.isValidValues(id)) {
            String urlPatient = PatientUtil.getPatientImgUrlBySize(id, "100x100");

            String url = !isOtherThanPatient ? urlPatient : (isForProvider ? ProviderUtil.getProviderImgUrlBySizeForJid(id, "100x100") + "&chat_roster=1" : ProviderUtil.getProviderImgUrlBySize(id, "100x100") + "&chat_roster=1");
            NavToolBar.getInstance().loadTopPhotoImageWithDefault(url, drawable);
        } else {
            if (drawable == null) {
                NavToolBar.getInstance().loadTopSingleDrawable();
                return;
            }
            NavToolBar.getInstance().loadTopTextDrawable(drawable);
        }
    }

    protected void setBotHeaderImage() {
        NavToolBar.getInstance().loadTopBotImage();
    }

    /**
     * Both texts get a capital first letter, and the pregnancy flag is refreshed from
     * PatPregModel. setTitleForPatSummary's pregnancy callback relies on that refresh.
     */
    protected void setActionBarSubTitle(String title, String subtitle, boolean disableLeftSide) {
        NavToolBar.getInstance().setToolBarTitle(TextUtils.makeFirstLetterCapital(title));
        NavToolBar.getInstance().setToolBarSubTitle(TextUtils.makeFirstLetterCapital(subtitle));
        setNavigationIcon(disableLeftSide);
        NavToolBar.getInstance().setPregFlagShow(PatPregModel.getInstance().isPatPreg());
    }

    /**
     * The Spanned subtitle is passed through unchanged so its styling survives. Unlike the String
     * overload, this one does not refresh the pregnancy flag.
     */
    protected void setActionBarSubTitle(String title, Spanned subtitle, boolean disableLeftSide) {
        NavToolBar.getInstance().setToolBarTitle(TextUtils.makeFirstLetterCapital(title));
        NavToolBar.getInstance().setToolBarSubTitle(subtitle);
        setNavigationIcon(disableLeftSide);
    }

    protected void setActionBarSubTitleOnly(String subTitle) {
        NavToolBar.getInstance().setToolBarSubTitle(TextUtils.makeFirstLetterCapital(subTitle));
    }

    protected String firstLetterCap(String val) {
        return TextUtils.makeFirstLetterCapital(val);
    }

    /**
     * Skipped, with only a log line, when the fragment is detached.
     */
    protected void setTopTextDrawable(final boolean forSupport) {
        if (getActivity() != null) {
            NavToolBar.getInstance().loadTopTextDrawable(forSupport);
        } else {
            Logger.log("setTopTextDrawable else part");
        }
    }

    protected void setTopTextDrawable(final Drawable rightDrawable) {
        if (getActivity() != null && rightDrawable != null) {
            NavToolBar.getInstance().loadTopTextDrawable(rightDrawable);
        } else {
            Logger.log("setTopTextDrawable else part");
        }
    }

    /**
     * A textId of 0 is treated as "no text", and the call is skipped and logged.
     */
    protected void setTopTextDrawable(final int textId, final Drawable rightDrawable) {
        if (getActivity() != null && textId != 0) {
            NavToolBar.getInstance().loadTopTextDrawable(textId, rightDrawable);
        } else {
            Logger.log("setTopTextDrawable else part");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets the static InputUtil.sFieldsIdCount every time any fragment is created.
        InputUtil.sFieldsIdCount = 0;

        setHasOptionsMenu(true);
        mValidationForm = new Form();
        mViewScaler = new ViewScaler(getActivity());

        // Needs mViewScaler, so it must stay after the scaler is created.
        TextUtils.setTabLabelPadding(mViewScaler);

        mIsBackPressActive = false;
        Util.setAppName(getActivity());

        // The data bootstrap and the network-listener registration both run only once terms are
        // accepted and a PIN is set.
        if (DocToMeApplication.prefs.getIsTermsAccepted() && Util.isPinCodeSet()) {
            if (!Constants.isDataServiceCalled) {
                // Returning here also skips the network-listener registration below.
                if (DocToMeApplication.isNotLoggedIn()) {
                    return;
                }

                if (getActivity() != null) {
                    NotificationUtil.performBadgeService(getActivity());

                    /* Load Required Data */
                    NonUiThread thread = new NonUiThread("DataThreadTag");
                    // The static flag is set before the worker starts, so a fragment created while
                    // loading is still in progress does not start a second batch.
                    Constants.isDataServiceCalled = true;
                    // Runs on the worker thread; each loader receives the activity as it is at run
                    // time. The batch ends by passing the worker to NonUiThread.quitThread.
                    Runnable run = () -> {
                        PracticeUtil.getInstance().loadPracticeConfig(getAct(), false);
                        ProviderUtil.getInstance().loadPracticeProviders(getActivity(), false, null);
                        ProviderUtil.getInstance().loadProviders(getActivity(), false, null);
                        ProviderUtil.getInstance().loadProviderLocations(getActivity(), false);
                        Priority.getInstance().loadPriorities(getActivity());
                        Frequency.getInstance().loadFrequencyList(getActivity());
                        UserRole.getInstance().loadUserRoleList(getActivity(), null, "");
                        ImportDataService importDataService = new ImportDataService(getActivity());
                        // The result comes back through a CallBack that names
                        // humanApiConstantsCallBack by string, so renaming that method must be
                        // matched here.
                        importDataService.loadHumanApiConstants(new CallBack(this, "humanApiConstantsCallBack"));
                        TaskAndAlertUtil.getInstance().loadTaskAndAlertSettings(getActivity(), false, null);
                        ProviderUtil.getInstance().loadPracticeLocations(getActivity(), false, null);
                        DocumentsUtil.getInstance().loadCategories(getAct(), false, null);
                        PatientUtil.getInstance().loadIvrReasons(getAct());
                        NonUiThread.quitThread(thread);
                    };
                    // The worker is started before its handler is prepared, and the batch is
                    // posted last.
                    thread.start();
                    thread.prepareHandler();
                    thread.postTask(run);
                }
            }
            // Done once per setting of the static flag, and with this fragment's mNetListener, so
            // later fragments do not register their own.
            if (!NetworkUtil.isListenerSet) {
                NetworkUtil.isListenerSet = true;
                NetworkUtil.setNetworkListener(getAct(), mNetListener);
            }
        }
    }

    /**
     * A final method reference bound to this instance, so the same object is handed to NetworkUtil
     * and later routes into updateNetworkListener.
     */
    private final OnNetWorkListener mNetListener = this::updateNetworkListener;

    protected void setTitleBarBelowText(String text) {
        // Applied after DELAY_TIME on the UI thread, so it lands after toolbar calls made
        // immediately in the same pass.
        mUiHandler.postDelayed(() -> NavToolBar.getInstance().setBelowTitle(text), DELAY_TIME);
    }

    protected void setTitleBarBelowTvListener(OnPassDataListener listener) {
        NavToolBar.getInstance().setBelowTvListener(listener);
    }

    protected void setEnabledBarBelowText() {
        NavToolBar.getInstance().enableBelowTitleButton();
    }

    protected void setDisabledBarBelowText() {
        NavToolBar.getInstance().disableBelowTitleButton();
    }

    protected void setTitleBarBelowButtonText(String text, View.OnClickListener listener) {
        mUiHandler.postDelayed(() -> NavToolBar.getInstance().setBelowTitleButtonText(text, listener), DELAY_TIME);
    }

    protected void setTitleBarBelowButtonDrawable(int resId, View.OnClickListener listener) {
        NavToolBar.getInstance().setBelowTitleButtonDrawable(resId, listener);
    }

    protected void hideBelowButton() {
        NavToolBar.getInstance().hideBelowButton();
    }

    protected void hideTitleBarBelowTv() {
        NavToolBar.getInstance().hideBelowTitleTv();
    }

    protected void hideTitleBarBelowButton() {
        NavToolBar.getInstance().hideBelowTitleButton();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * count must be zero or more. It is clamped to the back-stack size and popped synchronously;
     * for example, count 5 with 3 entries pops 3 times.
     */
    protected void clearBackStackByCount(int count) {
        final FragmentManager manager = getFragmentManager();
        if (manager != null) {
            int backCount = getBackStackCount(manager);
            if (count > backCount) {
                count = backCount;
            }

            while (count != 0) {
                manager.popBackStackImmediate();
                count--;
            }
        }
    }

    /**
     * Stores the response in the HumanApiConstantsModel singleton. Only a code that reads "0" as
     * text, together with non-null data, is persisted to preferences; any other code leaves the
     * preferences as they were.
     */
    public void humanApiConstantsCallBack(Object caller, final Object response) {
        HumanApiConstantsModel.getInstance().setList((HumanApiConstantsModel) response);
        String code = HumanApiConstantsModel.getInstance().response.code + "";
        if (code.equalsIgnoreCase("0") && HumanApiConstantsModel.getInstance().response.data != null) {
            DocToMeApplication.prefs.setHumanApiConstant(HumanApiConstantsModel.getInstance().response.data);
        }
    }

    /**
     * Uses the asynchronous popBackStack, unlike the immediate pops in clearBackStackByCount, and
     * does nothing when detached.
     */
    public void popupBackDefault() {
        if (getActivity() == null)
            return;

        if (getActivity().getSupportFragmentManager() == null)
            return;
        Logger.log("popupBackDefault ::");
        getActivity().getSupportFragmentManager().popBackStack();
    }

    protected void popupBack() {
        Util.popupBack(getAct());
    }

    private int getBackStackCount(final FragmentManager manager) {
        return manager.getBackStackEntryCount();
    }

    /**
     * Unlike disableSpeechView, this does not check the controller first; disableViewsInQueueNew
     * fetches the controller itself.
     */
    protected void disableSpeechViewNew(final EditText... editTexts) {
        if (editTexts == null || editTexts.length <= 0) {
            return;
        }

        disableViewsInQueueNew(0, editTexts);
    }

    /**
     * Disables one field per step. Each step makes a Handler on the current thread's Looper, so
     * the caller needs one. The step posts a message carrying the field; handleMessage queues the
     * disable on the UI thread and then recurses with pos + 1 while it is inside the array. A null
     * entry stops the chain, so (a, null, b) disables a only. The synchronize branch runs only
     * when pos is already past the end on entry.
     */
    private void disableViewsInQueueNew(final int pos, final EditText[] list) {
        VuiController mVuiController = getNuance();
        if (pos >= list.length) {
            mUiHandler.postDelayed(() -> {
                try {
                    if (NuanceUtil.getInstance().isSessionOpen()) {
                        mVuiController.synchronize();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }, DELAY_TIME);
            return;
        }
        EditText field = list[pos];
        Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                final EditText field = (EditText) msg.obj;
                if (field != null) {
                    mUiHandler.post(() -> {
                        try {
                            if (NuanceUtil.getInstance().isSessionOpen()) {
                                mVuiController.enableView(field, false);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    });
                }
                final int counter = pos + 1;
                if (counter < list.length) {
                    disableViewsInQueueNew(counter, list);
                }
            }
        };
        if (field != null) {
            handler.post(() -> {
                try {
                    final Message msg = handler.obtainMessage();
                    msg.obj = field;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }

    /**
     * Same guard as disableSpeechView; the disabling chain starts after DELAY_TIME.
     */
    protected void disableSpeechViewDelay(final EditText... editTexts) {
        VuiController mVuiController = getNuance();
        if (mVuiController == null || editTexts == null || editTexts.length <= 0) {
            return;
        }

        try {
            new Handler().postDelayed(() -> disableViewsInQueueNew(0, editTexts), DELAY_TIME);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Disables all non-null fields in one UI-thread pass, skipping nulls rather than stopping at
     * them. It then synchronizes once, if the session is open.
     */
    protected void disableSpView(final EditText... editTexts) {
        VuiController mVuiController = getNuance();
        if (mVuiController == null || editTexts == null || editTexts.length <= 0) {
            return;
        }

        mUiHandler.post(() -> {
            for (final EditText editText : editTexts) {
                if (editText != null) {
                    mVuiController.enableView(editText, false);
                }
            }

            try {
                if (NuanceUtil.getInstance().isSessionOpen()) {
                    mVuiController.synchronize();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
    }


    // Toast Show

    /**
     * Show toast.
     *
     * @param message the message
     */
    public void showToast(final String message) {
        // Dropped silently while the host activity is missing, finishing or destroyed.
        if (isActValidForToast()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), message);
        }
    }

    private boolean isActValidForToast() {
        return getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing();
    }

    protected void showLongToast(final String message) {
        if (isActValidForToast()) {
            ToastUtil.getInstance().showLongToastMsg(getActivity(), message);
        }
    }

    /**
     * setFocusable(true) comes first because Android's requestFocus does nothing on a view that is
     * not focusable.
     */
    protected void requestFocus(final TextView view) {
        if (view != null) {
            view.setFocusable(true);
            view.requestFocus();
        }
    }

    protected void requestFocus(final View view) {
        if (view != null) {
            view.setFocusable(true);
            view.requestFocus();
        }
    }

    protected void clearFocus(final View view) {
        if (view != null) {
            view.clearFocus();
        }
    }

    /**
     * A null or empty array is ignored, but every element must be non-null.
     */
    protected void emptyFormFields(final EditText... editTexts) {
        if (editTexts != null && editTexts.length > 0) {
            for (final EditText editText : editTexts) {
                editText.setText("");
            }
        }
    }

    /**
     * Returns null while the fragment is not attached; isValidAct and isNotValidAct wrap that
     * check.
     */
    public FragmentActivity getAct() {
        return getActivity();
    }

    protected boolean isValidAct() {
        return getAct() != null;
    }

    protected boolean isNotValidAct() {
        return getAct() == null;
    }

    protected boolean isContentResAvailable() {
        return isValidAct() && getAct().getContentResolver() != null;
    }

    /* UI Updates -  Start*/

    protected boolean mIsKeyboardShown = false;
    /**
     * Sentinel index value for subclasses.
     */
    protected final int NO_INDEX = -1;

    /**
     * Records the keyboard state that showBottomView reads before delegating the layout change.
     */
    protected void handleKeyboard(boolean isShow, int id) {
        mIsKeyboardShown = isShow;
        FragmentUtil.handleKeyboard(mAQuery, isShow, id);
    }

    protected void setKeyBoardListener() {
        KeyBoardUtil.setKayBoardCallBackListener(this);
    }

    /**
     * No-op by default; KeyBoardUtil calls it after setKeyBoardListener or onResume registers this
     * fragment.
     */
    @Override
    public void showHideKeyboard(final boolean isShow) {
    }

    /**
     * Hold the title and subtitle computed in setTitleForPatSummary so that its asynchronous
     * pregnancy callback can redraw them.
     */
    private String mTitle = "", mSubTitle = "";

    /**
     * set actionbar details for patient
     */
    protected void setTitleBarForPatient(final Patient patient) {
        // An active patient gets the standard title and subtitle. An inactive one stores the
        // inactive third-row text in preferences and builds the toolbar from mSelectedPatient
        // rather than from the parameter. The header icon is hidden afterwards in both cases.
        if (patient != null) {
            if (patient.isActive) {
                setActionBarSubTitle(AppData.getInstance().getPatientTitle(patient), AppData.getInstance().getPatientSubTitle(patient), false);
            } else {
                DocToMeApplication.prefs.setActionBarThirdItem(PatientUtil.getThirdRowTextForInactivePatient());
                setActionBarTitle(NONE, mSelectedPatient, false);
            }
            setHeaderImage(false, patient.pid);
            NavToolBar.getInstance().setHeaderIconVisibility(false);
        }
    }

    /**
     * Returns 0 while detached.
     */
    protected int getColor(final int colorId) {
        return isValidAct() ? ColorUtil.getColor(getAct(), colorId) : 0;
    }

    /**
     * Reuses the overlay view from the activity layout, which must contain R.id.rl_nuance_input.
     * The header falls back to the default comment title, the body is prefilled, and a non-zero
     * allowedLength caps the input. Save calls the comment listener, then the scheduler listener
     * with seen false, and closes the overlay.
     */
    protected void showNuanceDialog(final String title, final String commentBody, final int allowedLength, final NuanceCommentsLayoutListener listener, final INuanceSchedulerListener nuanceSchedulerListener) {
        if (isNotValidAct())
            return;
        mNuanceLayout = getAct().findViewById(R.id.rl_nuance_input);
        mNuanceLayout.setVisibility(View.VISIBLE);
        final TextView headerTv = mNuanceLayout.findViewById(R.id.comment_header);
        if (TextUtils.isValidValues(title)) {
            headerTv.setText(title);
        } else {
            headerTv.setText(getString(R.string.comment_title));
        }
        final EditText editText = mNuanceLayout.findViewById(R.id.et_comment);
        editText.setText(commentBody);

        final ImageView mCloseButton = mNuanceLayout.findViewById(R.id.customAutoCompleteCrossImage);
        mCloseButton.setImageResource(R.drawable.cross_white);
        mCloseButton.setOnClickListener(this::dismissNuanceLayout);

        // With a scheduler listener, the cancel button is reused to save with seen set to true and
        // then close.
        if (nuanceSchedulerListener != null) {
            final Button saveAndSeenBtn = mNuanceLayout.findViewById(R.id.btnCancel);
            saveAndSeenBtn.setText("Save & Seen");
            saveAndSeenBtn.setOnClickListener(view -> {
                nuanceSchedulerListener.onCommentsSave(TextUtils.getFieldText(editText), true);
                dismissNuanceLayout(view);
            });
        } else {
            final Button cancelButton = mNuanceLayout.findViewById(R.id.btnCancel);
            cancelButton.setText(R.string.cancel); // the overlay is the activity's one: a Scheduler's "Save & Seen" may still stand on it
            cancelButton.setOnClickListener(this::dismissNuanceLayout);
        }

        // 0 means no limit is applied here.
        if (allowedLength != 0) {
            Util.setInputTextLength(editText, allowedLength);
        }

        final View saveButton = mNuanceLayout.findViewById(R.id.btnSave);
        saveButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onCommentsSave(TextUtils.getFieldText(editText));
            }
            if (nuanceSchedulerListener != null) {
                nuanceSchedulerListener.onCommentsSave(TextUtils.getFieldText(editText), false);
            }
            dismissNuanceLayout(view);
        });
        // Dictation is enabled 200 ms later, after the overlay has become visible.
        enableSpeechViewDelay(editText);

        mUiHandler.postDelayed(() -> {
            editText.requestFocus();
            // Places the cursor after any prefilled text; for example, a 12-character body puts it
            // at 12.
            editText.setSelection(editText.getText().length());
        }, DELAY_TIME_S);
    }

    /**
     * Hides the overlay, closes the Nuance session and drops the reference, so back presses pop
     * the stack again. The keyboard is hidden even when the fragment is detached; view is null
     * when called from onCustomBackPress.
     */
    private void dismissNuanceLayout(View view) {
        if (isValidAct()) {
            if (mNuanceLayout != null) {
                mNuanceLayout.setVisibility(View.GONE);
                NuanceUtil.getInstance().close();
                mNuanceLayout = null;
            }
        }
        KeyBoardUtil.hideKeyboardView(view);
    }

    private boolean isNuanceLayoutShowing() {
        // True only while attached, with an overlay reference that is currently visible.
        if (isValidAct() && mNuanceLayout != null && mNuanceLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    protected boolean isPatNotActive() {
        return !isPatActive();
    }

    /**
     * Reads the active state from PatientUtil, not from mSelectedPatient.
     */
    protected boolean isPatActive() {
        return PatientUtil.getInstance().isPatientActive();
    }

    protected FloatBtnEnum getAddBtnOption() {
        return isPatNotActive() ? FloatBtnEnum.HIDE_BTN : FloatBtnEnum.SHOW_BTN;
    }

    /**
     * The inactive label is hidden first, then shown only for an inactive patient whose reason,
     * deceased-date text and comments are all valid. The text reads reason, date text,
     * Constants.COLON, a space, then comments. Any exception is swallowed and the label stays
     * hidden.
     */
    protected void setInactivePatView(final Patient patient) {
        if (patient != null) {
            try {
                if(isValidAQuery()) {
                    mAQuery.id(R.id.patient_inactive_textView).gone();
                }
                if (!patient.isActive) {
                    String inactiveReason;
                    String deceasedDate;
                    inactiveReason = patient.getInactiveReasonNew();
                    deceasedDate = PatientUtil.getDeceasedDate(patient.getInactiveReasonNew(), patient.deceasedDate);
                    if (TextUtils.isTextValid(inactiveReason) && TextUtils.isTextValid(deceasedDate) && TextUtils.isTextValid(patient.inactiveComments)) {
                        if(isValidAQuery()) {
                            mAQuery.id(R.id.patient_inactive_textView).text(inactiveReason + deceasedDate + Constants.COLON + " " + patient.inactiveComments).visible();
                        }

                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private boolean isValidAQuery() {
        return mAQuery != null;
    }

    /**
     * For example, 12 gives "(12 characters left)".
     */
    protected String getCharactersLeft(int charactersLeft) {
        return "(" + charactersLeft + " characters left)";
    }

    protected void setTVText(int viewId, String text, AQuery aQuery) {
        aQuery.id(viewId).text(text);
    }

    protected void setTVText(AQuery aQuery, int viewId, int resId) {
        aQuery.id(viewId).text(resId);
    }

    protected void setTVText(int viewId, String text, boolean visible) {
        mAQuery.id(viewId).text(text).visible();
    }

    public void setDataPassListener(OnPassDataListener listener) {
        this.mOnPassDataListener = listener;
    }

    /**
     * The object is dropped when no listener is set.
     */
    public void setTransferData(Object obj) {
        if (mOnPassDataListener != null) {
            mOnPassDataListener.setSelectedData(obj);
        }
    }

    protected boolean isValidArgs() {
        return getArguments() != null;
    }

    /**
     * Runs on the UI thread and skips ids of 0 or less; showView below does not filter ids.
     */
    protected void goneView(AQuery aQuery, int... ids) {
        if (aQuery == null)
            return;
        mUiHandler.post(() -> {
            for (int id : ids) {
                if (id > 0)
                    aQuery.id(id).gone();
            }
        });
    }

    protected void showView(AQuery aQuery, int... ids) {
        if (aQuery == null)
            return;
        mUiHandler.post(() -> {
            for (int id : ids) {
                aQuery.id(id).visible();
            }
        });
    }

    protected void goneViews(View... views) {
        ListItemUtil.goneViews(views);
    }

    protected void showViews(View... views) {
        ListItemUtil.showViews(views);
    }

    protected TextView getTV(AQuery aQuery, int id) {
        return aQuery.id(id).getTextView();
    }

    protected Button getBtn(AQuery aQuery, int id) {
        return aQuery.id(id).getButton();
    }

    protected EditText getET(AQuery aQuery, int id) {
        return aQuery.id(id).getEditText();
    }

    protected CheckBox getCheckBox(AQuery aQuery, int id) {
        return aQuery.id(id).getCheckBox();
    }

    protected View getView(AQuery aQuery, int id) {
        return aQuery.id(id).getView();
    }

    protected ImageView getImgView(AQuery aQuery, int id) {
        return aQuery.id(id).getImageView();
    }

    /**
     * Casts the looked-up view, so the id must belong to a LinearLayout or a ClassCastException
     * follows.
     */
    protected LinearLayout getLinearLayout(AQuery aQuery, int id) {
        return (LinearLayout) getView(aQuery, id);
    }

    protected LinearLayout getLinearLayout(int id, AQuery aQuery) {
        return (LinearLayout) getView(aQuery, id);
    }

    protected RelativeLayout getRelativeLayout(int id, AQuery aQuery) {
        return (RelativeLayout) getView(aQuery, id);
    }

    protected FrameLayout getFrameLayout(int id) {
        return (FrameLayout) getView(mAQuery, id);
    }

    /**
     * get serialize data from fragment arguments
     */
    protected Serializable getSerialize(String key) {
        // Unlike getArgDirStr and getArgBool, this, getArgStr and getArgInt dereference the
        // arguments directly, so a Bundle must have been set.
        return getArguments().getSerializable(key);
    }

    protected String getArgStr(String key) { return getArguments().getString(key); }

    protected int getArgInt(String key) { return getArguments().getInt(key); }

    protected String getArgDirStr() {
        if (isValidArgs()) {
            // Reads the same "direction_key" that putArgDirStr writes.
            return getArguments().getString("direction_key");
        }
        return NONE;
    }

    /**
     * Creates the Bundle when args is null, so callers must use the returned Bundle rather than
     * their own variable.
     */
    protected static Bundle putArgDirStr(Bundle args, final String direction) {
        if (args == null) {
            args = new Bundle();
        }
        args.putString("direction_key", direction);
        return args;
    }

    protected boolean getArgBool(String key) {
        // false when there are no arguments or the key is missing.
        return getArguments() != null && getArguments().getBoolean(key);
    }

    protected void updateViewForPat(AQuery aQuery, int id) {
        // Visibility follows the global patient-active state from PatientUtil.
        aQuery.id(id).visibility(isPatActive() ? View.VISIBLE : View.GONE);
    }

    protected void updateAddForPat(final AQuery aQuery) {
        aQuery.id(R.id.addFloatingBtn).visibility(isPatActive() ? View.VISIBLE : View.GONE);
    }

    protected boolean isSummit() {
        return AppData.getInstance().isSummit();
    }

    protected boolean isSMC() {
        return AppData.getInstance().isSMC();
    }

    protected boolean isOakMed() {
        return AppData.getInstance().isOakMed();
    }

    /* Patient Methods */

    protected boolean isValidPat() {
        // Every patient accessor below checks this before reading mSelectedPatient.
        return mSelectedPatient != null;
    }

    protected String getPatPid() {
        return isValidPat() ? mSelectedPatient.pid : NONE;
    }

    protected String getPatAgeInDays() {
        return isValidPat() ? mSelectedPatient.getPatientAgeInDays() : NONE;
    }

    protected String getPatRpmEncounterId() {
        return isValidPat() ? mSelectedPatient.rpmEncounter : NONE;
    }

    protected String getPatLastRpmEncounterId() {
        return isValidPat() ? mSelectedPatient.lastRpmEncounterId : NONE;
    }

    protected String getPatLastCCMEncId() {
        return isValidPat() ? mSelectedPatient.getLastCcmEncounterId() : NONE;
    }

    protected String getPatAWVEncounterId() {
        return isValidPat() ? mSelectedPatient.awvEncounterId : NONE;
    }

    protected boolean isPatFemale() {
        return isValidPat() ? TextUtils.isTextEquals(mSelectedPatient.gender, "Female") : false;
    }

    protected boolean isPatCCMActive() {
        // Matches the status against "active" using TextUtils.areTwoStringEqual.
        return isValidPat() && TextUtils.areTwoStringEqual(mSelectedPatient.ccmStatus, "active");
    }

    protected boolean isPatPreg() {
        return isValidPat() && mSelectedPatient.isPatPregnant();
    }

    protected boolean isPatRPMActive() {
        return isValidPat() && TextUtils.areTwoStringEqual(mSelectedPatient.rpmStatus, "active");
    }

    protected boolean isPatCCMMedicare() {
        return isValidPat() && TextUtils.isValueOne(mSelectedPatient.isCCMMedicare);
    }

    /**
     * type must be non-null. equalsIgnoreCase makes case irrelevant, so "ccm" or "CCM" gives the
     * last CCM encounter and "rpm" gives the current RPM encounter. Any other value gives NONE.
     */
    protected String getPatEncID(String type) {
        if (type.equalsIgnoreCase("CCM".toLowerCase())) {
            return getPatLastCCMEncId();
        } else if (type.equalsIgnoreCase("RPM".toLowerCase())) {
            return getPatRpmEncounterId();
        }
        return NONE;
    }

    protected EditText getLabelInput(String placeHolder, int id) {
        return Util.getFloatingLabelInput(mAQuery, placeHolder, id,0, false);
    }

    /**
     * Length capped at Constants.COMMENTS_LENGTH; getCommentInputNoLimit below uses
     * setInputTextLengthNoLimit with COMMENTS_LENGTHS instead.
     */
    protected EditText getCommentInput(String placeHolder, int id, boolean isReq) {
        EditText et = Util.getFloatingLabelCommentInput(mAQuery, placeHolder, id, isReq);
        Util.setInputTextLength(et,Constants.COMMENTS_LENGTH);
        return et;
    }

    protected EditText getCommentInputNoLimit(String placeHolder, int id, boolean isReq) {
        EditText et = Util.getFloatingLabelCommentInput(mAQuery, placeHolder, id, isReq);
        Util.setInputTextLengthNoLimit(et,Constants.COMMENTS_LENGTHS);
        return et;
    }


    protected EditText getLabelInputReq(String placeHolder, int id) {
        return Util.getFloatingLabelInput(mAQuery, placeHolder, id, 0,true);
    }

    protected EditText getDisabledInputReq(String placeHolder, int id) {
        return Util.getDisableFloatingInput(mAQuery, placeHolder, id, true,null,false);
    }

    protected EditText getDisabledInput(String placeHolder, int id) {
        return Util.getDisableFloatingInput(mAQuery, placeHolder, id, false,null,true);
    }

    protected EditText getDisabledInputOckMed(String placeHolder, int id) {
        return Util.getDisableFloatingInputOckMed(mAQuery, 0, placeHolder, id, false,null,true);
    }

    protected EditText getDisabledInputLabeledEtOckMed(int drawable, String placeHolder, String title, int id, boolean isRequired) {
        return Util.getLabeledEtOckMed(mAQuery, drawable, placeHolder, title, id, isRequired,null,true);
    }

    protected MaterialSpinner getSpinner(String message, int resId, boolean isReq) {
        // Passes null for the cross-click listener; the overload below supplies one.
        return SpinnerUtil.getCustomSpinner(getAct(),message, resId, isReq, null);
    }

    protected MaterialSpinner getSpinner(String message, int resId, boolean isReq, final SpinnerCrossClickListener spinnerCrossClickListener) {
        return SpinnerUtil.getCustomSpinner(getAct(),message, resId, isReq, spinnerCrossClickListener);
    }

    public MaterialSpinner getSpinnerOckMed(int drawable, String placeHolder, String title, int viewId, boolean isReq) {
        return SpinnerUtil.getCustomSpinnerOckMed(getAct(),drawable,placeHolder, title, viewId, isReq, null);
    }

    protected MaterialSpinner getSpinnerOckMedCrossClick(int drawable, String placeHolder, String title, int viewId, boolean isReq, final SpinnerCrossClickListener spinnerCrossClickListener) {
        return SpinnerUtil.getCustomSpinnerOckMed(getAct(),drawable,placeHolder, title, viewId, isReq, spinnerCrossClickListener);
    }

    protected void setAppearanceS(TextView... views) {
        ListItemUtil.setAppearanceS(views);
    }

    protected void setAppearanceT(TextView... views) {
        ListItemUtil.setAppearanceT(views);
    }

    protected void setAppearanceB(TextView... views) {
        ListItemUtil.setAppearanceB(views);
    }

    protected Switch getSwitch(AQuery aQuery, int id) {
        // The id must belong to a Switch, or the cast fails.
        return (Switch) aQuery.id(id).getView();
    }

    protected void setDrawable(int id, int res) {
        mAQuery.id(id).image(res);
    }

    protected void setDrawable(AQuery aQuery, int id, int res) {
        aQuery.id(id).image(res);
    }

    /**
     * Returns null so a caller can detach the adapter and drop its reference in one statement, as
     * in pager = clearViewPager(pager). The clear helpers further down follow the same pattern.
     */
    protected ViewPager clearViewPager(ViewPager viewPager) {
        if (viewPager != null) {
            try {
                viewPager.setAdapter(null);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    /**
     * Requires mSelectedPatient for active patients, since its gender is read. For an active
     * female patient the pregnancy service runs once per fragment instance. Its callback redraws
     * the saved title, which refreshes the pregnancy flag, and shows the global menu button again
     * if it was visible before. The title is also set at once, so a later call shows it without
     * waiting for the service.
     */
    protected void setTitleForPatSummary() {
        if (isPatNotActive()) {
            DocToMeApplication.prefs.setActionBarThirdItem(PatientUtil.getThirdRowTextForInactivePatient());
            setActionBarTitle(NONE, mSelectedPatient, false);
        } else {
            String title = getPatTitle(mSelectedPatient);
            String subTitle = AppData.getInstance().getPatientSubTitle(mSelectedPatient);
            if (isEqualStr(mSelectedPatient.gender, "Female")) {
                mTitle = title;
                mSubTitle = subTitle;
                if(!mIsPregServiceCalled) {
                    mIsPregServiceCalled = true;
                    CCMUtil.getInstance().performPregService(getAct(), getPatPid(), false, () -> {
                        boolean isMenuBtnVisible = NavToolBar.getInstance().isMenuBtnVisible();
                        setActionBarSubTitle(mTitle, mSubTitle, false);
                        setHeaderImage(false, getPatPid());
                        if (isMenuBtnVisible) {
                            NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_GLOBAL_MENU);
                        }
                    });
                }
            }

            setActionBarSubTitle(title, subTitle, false);
        }
        setHeaderImage(false, getPatPid());
    }

    /**
     * Falls back to the first and last name title when the main patient title is not valid text.
     */
    private String getPatTitle(final Patient patient) {
        return TextUtils.isTextValid(AppData.getInstance().getPatientTitle(patient)) ? AppData.getInstance().getPatientTitle(patient) : AppData.getInstance().getPatientTitleFNameLName(patient);
    }

    protected void setPregFlagShow() {
        NavToolBar.getInstance().setPregFlagShow(PatPregModel.getInstance().isPatPreg());
    }

    /**
     * Nothing in this class clears it, so the pregnancy service runs at most once per instance.
     */
    protected boolean mIsPregServiceCalled = false;

    protected void discardDialog(final OnDoneListener callBack) {
        // callBack runs only when the dialog is accepted, and may be null.
        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, (id) -> {
            if (DialogUtil.isAccept(id)) {
                if (callBack != null)
                    callBack.performDone();
            }
        });
    }

    protected void deleteDialog(final OnDoneListener callBack) {
        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DEL_MSG, (id) -> {
            if (DialogUtil.isAccept(id)) {
                if (callBack != null)
                    callBack.performDone();
            }
        });
    }

    /**
     * response must be a GeneralModel. The server message is always toasted, and the return value
     * says whether the response code counts as valid.
     */
    protected boolean parseGenModel(final Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
        return ServiceUtil.isValidCode(GeneralModel.getInstance().response.code);
    }

    /**
     * make list for long press items to show in dialog
     */
    protected ArrayList<String> makeLongPressMenu(final String... items) {
        // Returns a new, modifiable list, which is empty when no items are given.
        ArrayList<String> menuList = new ArrayList<>();
        if (items != null && items.length > 0) {
            menuList.addAll(Arrays.asList(items));
        }
        return menuList;
    }

    protected boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Splits at the first "/": for "120/80" the left side is "120" and the right is "80", and
     * "1/2/3" gives "1" and "2/3". Without a "/", the left side throws
     * StringIndexOutOfBoundsException and the right returns the whole string.
     */
    protected String getValueSubStrings(final String value, boolean isLeftSide) {
        if (isLeftSide) {
            return value.substring(0, value.indexOf("/"));
        } else {
            return value.substring(value.indexOf("/") + 1);
        }
    }

    protected Drawable getDrawable(final int drawable) {
        return ColorUtil.getDrawable(getAct(), drawable);
    }

    protected void setStrPreferences(String key, String value) {
        AppPrefs.setStrPreferences(getAct(), key, value);
    }

    protected String getStrPreference(String key) {
        return AppPrefs.getStrPreference(getAct(), key);
    }

    protected boolean isEqualStr(final String firstStr, final String secondStr) {
        return TextUtils.areTwoStrEqIgnore(firstStr, secondStr);
    }

    protected void showBottomView(final EditText view, final int id) {
        // Acts only while the keyboard is flagged as shown. handleKeyboard then clears that flag
        // after DELAY_TIME.
        if (mIsKeyboardShown && view != null) {
            KeyBoardUtil.hideKeyboard(view);
            mUiHandler.postDelayed(() -> handleKeyboard(false, id), DELAY_TIME);
        }
    }

    public String getStr(final int id) {
        // Returns NONE instead of throwing while detached.
        return isValidAct() ? getAct().getString(id) : NONE;
    }

    protected void pushScreen(final Fragment fragment) {
        if (isValidAct()) {
            BaseActivity.replaceFragmentByTag(getAct(), fragment);
        }
    }

    /**
     * When offline it shows the failure dialog and returns true, so callers should stop when it is
     * true.
     */
    protected boolean hasInternetIssue() {
        if (!NetworkUtil.isInternetConnected(getAct())) {
            NetworkUtil.internetFailedDialog(getAct());
            return true;
        }
        return false;
    }

    protected void setRecyclerSetting(final RecyclerView recyclerView) {
        if (isValidAct())
            RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerView);

    }

    // region TeleMedicine
    protected void populateRoomField(final OnDoneListener callBack) {
        String defValue = NONE;
        // Prefers the selected room. Otherwise it stores RoomListModel.getRoomObj as the
        // selection, and with no rooms the label stays empty.
        if (RoomDataModel.getInstance().isValidSelectedRoom()) {
            defValue = RoomDataModel.getInstance().selectedRoom.getRoomName();
        } else if (RoomListModel.getInstance().isValidData()) {
            RoomDataModel.getInstance().selectedRoom = RoomListModel.getInstance().getRoomObj();
            defValue = RoomDataModel.getInstance().selectedRoom.getRoomName();
        }
        final RelativeLayout viewLayout = NavToolBar.getInstance().getRoomSelectionLayout();
        TextView roomNameTV = viewLayout.findViewById(R.id.tv_room_name);
        roomNameTV.setText(defValue);

        // When hasOneObj is true the arrow is hidden and the click below does nothing.
        viewLayout.findViewById(R.id.topRoomNameImgV).setVisibility(RoomListModel.getInstance().hasOneObj() ? View.GONE : View.VISIBLE);
        viewLayout.findViewById(R.id.ll_room_view).setOnClickListener(view -> {
            if (RoomListModel.getInstance().isValidData()) {
                if (RoomListModel.getInstance().hasOneObj()) {
                    return;
                }

                // callBack must be non-null, since it runs once a room has been chosen.
                TeleMUtil.getInstance().showRoomSelectionDialog(getAct(), RoomListModel.getInstance().response.data, (RoomItemModel model) -> {
                    if (model != null) {
                        ((TextView) viewLayout.findViewById(R.id.tv_room_name)).setText(model.getRoomName());
                        callBack.performDone();
                    }
                });
            }
        });
    }

    /**
     * An invalid title or status leaves that text view as it was. The datetime is read as
     * "yyyy-MM-dd HH:mm" and shown as "hh:mm a" plus an upper-case month, a year and a day.
     */
    protected void populateSessionItem(final TeleMItemModel dataItem, final SessionViewHolder sessionHolder, boolean isForDetail) {
        if (TextUtils.isTextValid(dataItem.getTitle())) {
            sessionHolder.tvSessionName.setText(dataItem.getTitle());
            sessionHolder.tvSessionName.setSingleLine(!isForDetail);
        }

        String dateAndTime = DateTimeUtil.getFormattedTime("yyyy-MM-dd HH:mm", "hh:mm a", dataItem.getDatetime());
        sessionHolder.tvDateTime.setText(dateAndTime);

        String monthVal = DateTimeUtil.getFormattedTime("yyyy-MM-dd HH:mm", "MMM", dataItem.getDatetime());
        sessionHolder.tvDate.setText(monthVal.toUpperCase());
        String yearVal = DateTimeUtil.getFormattedTime("yyyy-MM-dd HH:mm", "yyyy", dataItem.getDatetime());
        sessionHolder.tvYear.setText(yearVal);

        String dayVal = DateTimeUtil.getFormattedTime("yyyy-MM-dd HH:mm", "dd", dataItem.getDatetime());
        sessionHolder.tvDay.setText(dayVal);

        if (TextUtils.isTextValid(dataItem.getStatus())) {
            sessionHolder.tvStatus.setText(TextUtils.makeFirstLetterCapital(dataItem.getStatus()));
            sessionHolder.tvStatus.setBackgroundResource(TeleMUtil.isStatusSchedule(dataItem.getStatus()) ? R.drawable.status_schedule_bg : R.drawable.status_instant_bg);
        }

        // Provider and patient rows are hidden before being shown again, so a holder filled
        // earlier does not keep rows from a previous item.
        goneViews(sessionHolder.tvProvider);
        if (TextUtils.isTextValid(dataItem.getUserName())) {
            showViews(sessionHolder.tvProvider);
            sessionHolder.tvProvider.setText(TextUtils.fromHtml(TextUtils.getDifferentColorTextColon("Provider", dataItem.getUserName())));
        }

        goneViews(sessionHolder.tvPatient);
        if (dataItem.patient != null) {
            showViews(sessionHolder.tvPatient);
            String age = DateTimeUtil.calculateAge(dataItem.patient.DOB) + "";
            // Takes the first letter of the capitalized gender, so an empty gender throws. For
            // example, name "A B", gender "female" and age 40 give "A B F (40 Y)".
            String gender = TextUtils.makeFirstLetterCapital(dataItem.patient.gender).substring(0, 1);
            sessionHolder.tvPatient.setSingleLine(!isForDetail);
            sessionHolder.tvPatient.setText(TextUtils.fromHtml(TextUtils.getDifferentColorTextColon("Patient", dataItem.patient.name + " " + gender + " (" + age + " Y)")));
        }
        // for showing sessionId with dash
        sessionHolder.tvSessionId.setText(dataItem.getVisitKeyWithDash());
        // Copies the visit URL, not the session id shown above.
        sessionHolder.sessionCopyImgV.setOnClickListener(v -> {
            KeyBoardUtil.copyToClipBoard(getAct(), NONE, dataItem.getVisitUrl());
            showToast("Invite URL Copied!");
        });
    }

    protected void setDateClick(final EditText field, int textLayoutId, final boolean checkMinDate, final boolean checkMaxDate) {
        setDateClick(mAQuery, field, textLayoutId, checkMinDate, checkMaxDate);
    }

    /**
     * The same listener goes on the field and on its text layout, so tapping either opens the date
     * picker with the given min and max checks.
     */
    protected void setDateClick(AQuery aQuery, final EditText field, int textLayoutId, final boolean checkMinDate, final boolean checkMaxDate) {
        if (isValidAct() && aQuery != null) {
            final View.OnClickListener listener = view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), field, checkMinDate, checkMaxDate);
            aQuery.id(field).clicked(listener);
            aQuery.id(textLayoutId).clicked(listener);
        }
    }

    protected EditText getDecimalEt(String value, int id, int decimalCount) {
        return Util.getDecimalNumberFloatingInput(mAQuery, value, id, decimalCount, false);
    }

    protected EditText getCommentsEt(String placeHolder, int id, boolean isReq) {
        return Util.getFloatingLabelCommentInput(mAQuery, placeHolder, id, isReq);
    }

    protected boolean isFragNotOnTop(final String fragName) {
        return !Util.isFragOnTop(getAct(), fragName);
    }

    protected boolean isFragOnTop(final String fragName) {
        return Util.isFragOnTop(getAct(), fragName);
    }

    protected boolean appNotInBg() {
        return !DocToMeApplication.prefs.isAppInBackground();
    }

    protected void clickCancelBt() {
        // The cancel button behaves like a back press, closing the comment overlay first when it
        // is shown.
        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());
    }

    protected void log(String message) {
        Logger.log(message);
    }

    protected void popupUntilPassFrag(String fragName) {
        Util.popupUntilPassingFragment(getAct(), fragName);
    }

    protected int getDimension(int id) {
        // The float dimension is truncated, so 12.7 becomes 12.
        return (int) getResources().getDimension(id);
    }

    protected boolean isTextValid(String text) {
        return TextUtils.isTextValid(text);
    }

    /**
     * Handles a key found after the start of html; a key at index 0 is ignored. The text from the
     * key up to the first "<br>" picks the viewer: "pdf" opens the preview, and doc, xml, docx,
     * ppt or word open invokeDocFile. The id lies between "attachment=" (11 characters) and
     * "&token", so "attachment=77&token" gives "77". Exceptions, such as a missing marker, are
     * logged.
     */
    protected void invokePdfFromWebView(String html, String key) {
        try {
            int index = html.indexOf(key);
            if (index > 0) {
                String newStr = html.substring(index);
                newStr = newStr.split("<br>")[0];
                String attachmentId = key.substring(key.indexOf("attachment=") + 11, key.indexOf("&token"));
                if (newStr.contains("pdf")) {
                    pushScreen(ZalteRoPdfPreviewFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE, attachmentId, NONE, NONE));
                } else if (newStr.contains("doc") || newStr.contains("xml") || newStr.contains("docx") || newStr.contains("ppt") || newStr.contains("word")) {
                    invokeDocFile(attachmentId);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    protected void invokeDocFile(final String attachmentId) {
        // Fills the attachment URL template with the user token and the id, appends the direct
        // filter parameter, then passes the result through getTimeZoneOffSet.
        String directUrl = BaseService.getTimeZoneOffSet((String.format(Urls.getAttachmentUrl(), AppData.getUserToken(), attachmentId)) + DMessageUtil.getDirectFilterParam(NONE));
        pushScreen(OpenDocUrlFragment.newInstance(directUrl));
    }

    protected String getFieldText(final EditText field) {
        return TextUtils.getFieldText(field);
    }

    /**
     * Unregisters the keyboard and back-press callbacks before the view goes away; onDestroy
     * clears them again, in case onDestroyView did not run.
     */
    @Override
    public void onDestroyView() {
        KeyBoardUtil.setKayBoardCallBackListener(null);
        BaseActivity.setOnCustomBackPressListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        BaseActivity.setOnCustomBackPressListener(null);
        KeyBoardUtil.setKayBoardCallBackListener(null);
        super.onDestroy();
    }

    // Download Image
    protected void downloadImageFromUuidIntoImgV(String uuid, final ImageView imgV, int errorCode) {
        // errorCode is used as the placeholder, error and fallback drawable.
        downloadImageFromUrlIntoImgV(BaseService.getTimeZoneOffSet((Urls.attachmentsUrl() + uuid + "?token=" + AppData.getUserToken())), imgV, errorCode);
    }

    protected void downloadImageFromUrlIntoImgV(String url, final ImageView imgV, final int placeHolderDrawable) {
        try {
            // Glide shows the drawable while loading, on failure and for a null URL.
            // DiskCacheStrategy.ALL caches both the original and the transformed image.
            RequestOptions options = new RequestOptions()
                    .error(placeHolderDrawable)
                    .fallback(placeHolderDrawable)
                    .placeholder(placeHolderDrawable)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(getAct())
                    .load(url)
                    .apply(options)
                    .into(imgV);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    protected boolean isDeviceTablet() {
        // The resource takes its value from the resource qualifiers of the device.
        return this.getResources().getBoolean(R.bool.isTablet);
    }

    protected MaterialSpinner clearSpListener(MaterialSpinner spinner) {
        if (spinner != null) {
            spinner.setAdapter(null);
            spinner.setOnItemClickListener(null);
            spinner.setOnClickListener(null);
        }
        return null;
    }

    protected EditText clearDateEt(EditText field) {
        if (field != null) {
            field.setOnClickListener(null);
        }
        return null;
    }

    protected AutoCompleteTextView clearAutoListener(AutoCompleteTextView textView) {
        if (textView != null) {
            textView.setOnItemClickListener(null);
            textView.setAdapter(null);
            textView.setOnTouchListener(null);
            textView.setOnClickListener(null);
        }
        return null;
    }

    protected void clearFocus(final EditText field) {
        // Unlike clearFocus(View), this waits DELAY_TIME on the field's own queue; an EditText
        // argument resolves to this overload.
        if (field != null) {
            field.postDelayed(field::clearFocus, DELAY_TIME);
        }
    }

    /**
     * In the Stepstone stepper, null means the step passed verification.
     */
    @Override
    public VerificationError verifyStep() {
        return null;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onError(VerificationError error) {
    }

    @Override
    public VerificationError verifyStepForSkip() {
        return null;
    }

    /**
     * Implemented by subclasses that pass it to setNetworkListener.
     */
    public interface OnNetWorkListener {
        void networkInfo(final boolean isConnected);
    }

    /**
     * The single implementation lives in the static mToolbarBackListener.
     */
    public interface ToolbarBackPressListener {
        void onToolbarBackPress();
    }
}
