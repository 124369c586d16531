/*
 * Holds one shared instance that runs the practice-related requests: the practice list, switching
 * practices, permissions, search, invitations, rooms, sessions, settings and config. Each loader
 * saves the calling activity and a listener in fields. It then starts a service call with a
 * CallBack built from this object and the name of one of its public callback methods. That
 * callback stores the response in a singleton model and notifies the saved listener, usually
 * clearing it afterwards. Because these fields are shared, a second request of the same kind
 * replaces the earlier caller's activity or listener. The practice-list and room-list loaders even
 * share one listener field. Apart from the service calls, the rest is static address formatting
 * and switching the selected practice or location in preferences and AppData.
 */
package fragments.Practices;

import activities.DocToMeApplication;
import activities.MainActivity;

import androidx.fragment.app.FragmentActivity;

import communication.twilio.TwilioComManager;

import fragments.ACL.ACLDataUtil;
import fragments.ACL.ACLModel;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.ProviderLocationModel;
import fragments.Notification.NotificationUtil;
import fragments.Practices.listeners.OnPracticeSearchListener;
import fragments.Practices.models.PracticeData;
import fragments.Practices.models.PracticeListModel;
import fragments.Practices.models.PracticeLocationData;
import fragments.Practices.models.PracticeSearchModel;
import fragments.Practices.models.UpdateInviteDataModel;
import fragments.SuggestedPatientFilterDataModel;
import fragments.encounter.listeners.OnLoadDataListener;
import fragments.encounter.listeners.OnLoadSettingListener;

import listener.LoadApiListener;

import models.DoctorModel;
import models.GeneralModel;
import models.MyCareTeam;
import models.PracticeConfigModel;
import models.SettingsByKeyListModel;

import services.BaseService;
import services.CallBack;
import services.NotificationService;
import services.Users.UserService;

import garvavo.room.RoomListModel;
import garvavo.room.models.TeleMListModel;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.volley.ServiceUtil;

public class PracticeUtil {

    private static final PracticeUtil ourInstance = new PracticeUtil();
    /**
     * The activity of the most recent request, shared by every loader. Only the permission and
     * invite callbacks clear it.
     */
    private FragmentActivity mFragmentActivity;
    /**
     * Static flag that is true while a settings-by-key request is in flight. It makes overlapping
     * calls return early and is reset by the callback or by a cache hit.
     */
    private static boolean mPracSetAlreadyCalled = false;
    private String mNewPracticeId;
    private OnPracticeSearchListener mPracticeSearchListener;
    /**
     * mOnPracticeListListener is written by both loadPracticeList and loadRoomList, so whichever
     * loader ran last receives the next callback from either one.
     */
    private fragments.Calendar.listeners.OnLoadDataListener mOnPracticeListListener,mRoomSessionsLoadListener;
    private OnLoadDataListener mOnInviteLoadListener;
    private LoadApiListener mLoadSettingByKeyListener;
    private OnLoadSettingListener mOnLoadSettingListener;
    public static final String ACCEPT = "accept";
    public static final String REJECT = "reject";
    public static final String All_LOCATIONS_KEY = "";
    public static final String ALL_LOCATIONS_NAME = "All Locations";
    public static final String SETTING_KEY_COVID_VACCINE = "covid_vaccination";


    public static PracticeUtil getInstance() {
        return ourInstance;
    }

    private PracticeUtil() {
    }

    /**
     * If a practice list is already cached, the switch happens at once. Otherwise the list is
     * fetched first, and the switch runs only when the result equals AppHint.successCode.
     */
    public void switchPractice(FragmentActivity activity, String newPractice) {
        mFragmentActivity = activity;
        mNewPracticeId = newPractice;
        if (PracticeListModel.getInstance().isValidData()){
            performSwitchPracticeAction();
        } else {
            loadPracticeList(mFragmentActivity,false,result -> {
                if (result == AppHint.successCode) {
                    performSwitchPracticeAction();
                } });
        }

    }

    public void loadPracticeList(FragmentActivity activity, boolean progress,
                                 fragments.Calendar.listeners.OnLoadDataListener listener) {
        if (activity != null) {
            mFragmentActivity = activity;
            mOnPracticeListListener = listener;
            new UserService(mFragmentActivity).getPracticeList(
                    new CallBack(this, "getPracticeCallBack"),progress);
        }
    }

    /**
     * The listener is not cleared here, unlike in userRoomCallBack, so it stays stored until the
     * next load replaces it.
     */
    public void getPracticeCallBack(Object caller, Object model) {
        PracticeListModel.getInstance().setList((PracticeListModel) model);
        // 1 on success, 0 otherwise
        int success = 0;
        if(ServiceUtil.isValidCode(PracticeListModel.getInstance().response.code)&&
                PracticeListModel.getInstance().isValidData()){
            success = 1;
        }
        if (mOnPracticeListListener != null) {
            mOnPracticeListListener.onLoadSuccess(success);
        }
    }

    /**
     * For each practice whose id matches mNewPracticeId, ignoring case, the following steps run.
     * They update the preferences, reload the profile and Twilio when the host is MainActivity,
     * and clear care-team data. They then save the selection in both preferences and AppData,
     * refresh the permissions with no listener, and load patients into MyCareTeam. If no id
     * matches, nothing changes.
     */
    private void performSwitchPracticeAction() {
        for (PracticeData practiceData : PracticeListModel.getInstance().response.data.practices) {
            if (practiceData.id.equalsIgnoreCase(mNewPracticeId)) {
                DocToMeApplication.prefs.setUserSpeciality(practiceData.specialty);
                DocToMeApplication.prefs.setUserOrganization(practiceData.name);
                if (mFragmentActivity instanceof MainActivity) {
                    ((MainActivity) mFragmentActivity).loadUserProfileData(true);
                    TwilioComManager.getInstance().initializeTwilioInstance(mFragmentActivity);
                }

                DataUtil.clearUserCareTeamData();
                DocToMeApplication.prefs.setSelectedPractice(practiceData);
                AppData.getInstance().setSelectedPractice(practiceData);
                loadUserACL(mFragmentActivity, false, null);

                PatientUtil.getInstance().loadRequiredPatients(mFragmentActivity, null, false,
                        new CallBack(this, "patientsCallBack"));
            }
        }
    }

    public void patientsCallBack(Object caller, Object model) {
        MyCareTeam.getInstance().setCareTeamList((MyCareTeam) model);
    }

    public void performDefaultPractice(FragmentActivity activity,
                                       String defaultPractice, String locationId) {
        if (activity != null) {
            new UserService(activity).setDefaultPractice(defaultPractice, locationId,
                    new CallBack(this, "setDefaultPracticeCallBack"));
        }

    }

    /**
     * The response is stored in GeneralModel. The log line is written only when the general code
     * equals "0".
     */
    public void setDefaultPracticeCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            Logger.log(" setDefaultPracticeCallBack ");
        }

    }

    /**
     * Builds the address from the valid parts in order. Address2 is joined with a space, and city,
     * state, zip and country with a comma and a space. Example: address1 "A1", address2 "A2", city
     * "C", no state, zip "Z" gives "A1 A2, C, Z". If address1 is missing, the first valid part
     * starts the string with no leading separator.
     */
    public static String getPracticeAddress(PracticeData item) {
        String address = "";
        if (TextUtils.isValidValues(item.address1)) {
            address = item.address1;
        }
        if (TextUtils.isValidValues(item.address2)) {
            address = PracticeUtil.getUpdatedAddressWithSpace(item.address2, address);
        }
        if (TextUtils.isValidValues(item.city)) {
            address = PracticeUtil.getUpdatedAddress(item.city, address);
        }

        if (TextUtils.isValidValues(item.state)) {
            address = PracticeUtil.getUpdatedAddress(item.state, address);
        }

        if (TextUtils.isValidValues(item.zip)) {
            address = PracticeUtil.getUpdatedAddress(item.zip, address);
        }

        if (TextUtils.isValidValues(item.country)) {
            address = PracticeUtil.getUpdatedAddress(item.country, address);
        }
        return address;
    }

    /**
     * address must not be null, since isEmpty is called on it. Callers start from an empty string,
     * so the first part is added with no separator.
     */
    public static String getUpdatedAddress(String value, String address) {
        if (!address.isEmpty()) {
            address = address + ", " + value;
        } else {
            address = value;
        }
        return address;
    }

    public static String getUpdatedAddressWithSpace(String value, String address) {
        if (!address.isEmpty()) {
            address = address + " " + value;
        } else {
            address = value;
        }
        return address;
    }
    /**
     * Unlike performSwitchPracticeAction, this also clears appointment settings and practice-level
     * data, updates the GarvaVo status on MainActivity, and clears the selected location in both
     * AppData and preferences. Callers therefore have to pick a location again afterwards.
     */
    public void performPracticeOperation(FragmentActivity act,PracticeData practice){
        AppointSettingModel.getInstance().onClearData();
        DocToMeApplication.prefs.setUserSpeciality(practice.specialty);
        DocToMeApplication.prefs.setUserOrganization(practice.name);
        if (act instanceof MainActivity) {
            ((MainActivity) act).loadUserProfileData(true);
            TwilioComManager.getInstance().initializeTwilioInstance(act);
        }
        DataUtil.clearUserCareTeamData();
        DataUtil.clearPracticeLevelData();
        DocToMeApplication.prefs.setSelectedPractice(practice);
        AppData.getInstance().setSelectedPractice(practice);
        if (act instanceof MainActivity) {
            ((MainActivity) act).updateGarvaVoStatus();
        }
        AppData.getInstance().setSelectedPracticeLocation(null);
        DocToMeApplication.prefs.setSelectedPracticeLocation(null);
    }


    /**
     * Clears the cached appointment, doctor, provider-location, care-team, patient-filter and
     * dashboard data, so later screens reload for the new location. Preferences receive a clone,
     * while AppData keeps the object that was passed in.
     */
    public void performLocationData(PracticeLocationData locationData) {
        NavToolBar.getInstance().unLockDrawers();
        AppointSettingModel.getInstance().onClearData();
        DoctorModel.getInstance().onClearData();
        ProviderLocationModel.getInstance().onClearData();
        DataUtil.clearUserCareTeamData();
        DocToMeApplication.prefs.setSelectedPracticeLocation(locationData.clone());
        AppData.getInstance().setSelectedPracticeLocation(locationData);
        SuggestedPatientFilterDataModel.getInstance().onClearData();
        DataUtil.clearDashboardData();

    }

    /**
     * With cached search results, success is reported at once with no request and key unused.
     * Otherwise the search runs only when an activity is given.
     */
    public void performPracticeSearch(FragmentActivity activity,String key, boolean progress,
                                      OnPracticeSearchListener listener) {
        mPracticeSearchListener = listener;
        if (PracticeSearchModel.getInstance().isValidData()){
            invokeLoadPractice();
        } else if (activity!=null){
            new UserService(activity).performSearchPractice(key,
                    new CallBack(this, "searchPracticeCallBack"), progress);
        }
    }

    /**
     * The listener is notified once and then cleared, so a repeated call does nothing until a new
     * listener is set.
     */
    private void invokeLoadPractice(){
        if (mPracticeSearchListener != null) {
            mPracticeSearchListener.onSearchSuccess();
            mPracticeSearchListener = null;
        }
    }

    public void searchPracticeCallBack(Object caller, Object model) {
        PracticeSearchModel.getInstance().setList((PracticeSearchModel) model);
        String code = PracticeSearchModel.getInstance().response.code+"";
        // The code is turned into a string and compared with "0". Any other value, including a
        // missing response code rendered as text, goes to onSearchError.
        if (code.equalsIgnoreCase("0")){
            invokeLoadPractice();
        } else {
            if (mPracticeSearchListener != null) {
                mPracticeSearchListener.onSearchError();
                mPracticeSearchListener = null;
            }
        }
    }

    /**
     * Returns a new synthetic entry on each call. It uses All_LOCATIONS_KEY as its id and
     * ALL_LOCATIONS_NAME as its name, and takes the practice id only when a practice is selected.
     */
    public PracticeLocationData getAllLocationData() {
        PracticeLocationData mAllLocationsData = new PracticeLocationData();
        mAllLocationsData.id = All_LOCATIONS_KEY;
        mAllLocationsData.name = ALL_LOCATIONS_NAME;
        if (AppData.getInstance().getSelectedPractice() != null) {
            mAllLocationsData.practiceId = AppData.getInstance().getSelectedPractice().id;
        }
        return mAllLocationsData;
    }

    public void loadUserACL( FragmentActivity activity, boolean progress, OnLoadSettingListener listener) {
        if (activity != null) {
            mOnLoadSettingListener = listener;
            mFragmentActivity = activity;
            new UserService(activity).getUserPermissionsForPractice(
                    new CallBack(this, "getUserPermissionsCallBack"), progress);
        }
    }

    /**
     * Everything below runs only for a valid response code. On failure the listener is neither
     * called nor cleared, and mFragmentActivity is kept. On success the drawer menu and badges are
     * rebuilt only when the saved activity is MainActivity.
     */
    public void getUserPermissionsCallBack(Object caller, Object model) {
        ACLModel.getInstance().setList((ACLModel) model);
        if (ServiceUtil.isValidCode(ACLModel.getInstance().response.code)){
            ACLDataUtil.getInstance().transformACLToGlobalModel();
            if (mFragmentActivity != null) {
                if (mFragmentActivity instanceof MainActivity){
                    ((MainActivity) mFragmentActivity).buildLeftDrawerMenu();
                    NotificationUtil.performBadgeService(mFragmentActivity);
                }
                mFragmentActivity = null;
            }
            if (mOnLoadSettingListener!=null){
                mOnLoadSettingListener.onLoadSuccess();
                mOnLoadSettingListener = null;
            }

        }
    }

    /**
     * The request is sent only after the user confirms. Status is both shown in the prompt and
     * sent to the service, for example ACCEPT or REJECT.
     */
    public void performInviteService(FragmentActivity activity, final String status, final String id, OnLoadDataListener listener) {
        if (activity != null) {
            mFragmentActivity = activity;
            mOnInviteLoadListener = listener;
            DialogUtil.showConformationDialog(activity, DialogUtil.CONFIRM,
                    "Are you sure you want to " + status
                            + " this invitation?", choice -> {
                        if (choice == DialogUtil.CONFIRM_YES) {
                            new NotificationService(activity).performInvite(id,status,
                                    new CallBack(this,"inviteCallBack"),true);
                        }

                    });
        }

    }

    /**
     * The server message is shown whenever an activity is saved, but the listener is notified only
     * for a valid code. The saved activity is then cleared in either case.
     */
    public void inviteCallBack(Object caller, Object model) {
        UpdateInviteDataModel.getInstance().setList((UpdateInviteDataModel) model);
        if (mFragmentActivity != null) {
            ToastUtil.getInstance().showLongToastMsg(mFragmentActivity,
                    ServiceUtil.getServiceMsg(UpdateInviteDataModel.getInstance().response.message));
            if (ServiceUtil.isValidCode(UpdateInviteDataModel.getInstance().response.code)) {
                if (mOnInviteLoadListener != null) {
                    mOnInviteLoadListener.onLoadSuccess();
                    mOnInviteLoadListener = null;
                }
            }
            mFragmentActivity = null;
        }
    }

    /**
     * Returns the cached PracticeData whose id matches the selected practice, ignoring case. It
     * returns null when no list is cached, when AppData reports no valid practice id, or when
     * nothing matches. The object returned is the list's own instance.
     */
    public PracticeData getSelectedPractice(){
        if (PracticeListModel.getInstance().isValidData() && AppData.getInstance().isValidPracticeId()){
            for (PracticeData pd : PracticeListModel.getInstance().response.data.practices) {
                if (pd.id.equalsIgnoreCase(AppData.getInstance().getSelectedPractice().id)) {
                    return pd;
                }
            }
        }
        return null;
    }


    public void loadRoomList(FragmentActivity activity, boolean progress,
                                 fragments.Calendar.listeners.OnLoadDataListener listener) {
        if (activity != null) {
            mFragmentActivity = activity;
            mOnPracticeListListener = listener;
            new UserService(mFragmentActivity).getRoomList(new CallBack(this,
                            "userRoomCallBack"),progress);
        }
    }

    /**
     * The result is 1 only when the code is valid and the room list has data; otherwise it is 0.
     * The listener is then cleared.
     */
    public void userRoomCallBack(Object caller, Object model) {
        RoomListModel.getInstance().setList((RoomListModel) model);
        int success = ServiceUtil.isValidCode(RoomListModel.getInstance().response.code)&&
                RoomListModel.getInstance().isValidData() ? 1 : 0;
        if (mOnPracticeListListener != null) {
            mOnPracticeListListener.onLoadSuccess(success);
            mOnPracticeListListener = null;
        }
    }

    public void loadRoomSessions(FragmentActivity activity,String vezoId, boolean progress, fragments.Calendar.listeners.OnLoadDataListener listener) {
        if (activity != null) {
            mFragmentActivity = activity;
            mRoomSessionsLoadListener = listener;
            new UserService(mFragmentActivity).getRoomSessions(vezoId,new CallBack(this,
                    "roomSessionsCallBack"), progress);
        }
    }

    public void roomSessionsCallBack(Object caller, Object model) {
        TeleMListModel.getInstance().setList((TeleMListModel) model);
        int success = ServiceUtil.isValidCode(TeleMListModel.getInstance().response.code)&&
                TeleMListModel.getInstance().isValidData() ? 1 : 0;
        if (mRoomSessionsLoadListener != null) {
            mRoomSessionsLoadListener.onLoadSuccess(success);
            mRoomSessionsLoadListener = null;
        }
    }

    /**
     * When not forced and the key is already cached, this call's listener is not used. Only a
     * listener still stored from an earlier request is notified, with true. While a request is in
     * flight, further calls return early without storing their listener, so those listeners are
     * never called.
     */
    public void loadSettingsByKey(FragmentActivity activity,String key,boolean forceCall, boolean progress, LoadApiListener listener) {
        if (activity != null) {
            if (!forceCall && SettingsByKeyListModel.getInstance().isValidSettingsForKey(key)) {
                if (mLoadSettingByKeyListener != null) {
                    mLoadSettingByKeyListener.onLoadData(true);
                    mLoadSettingByKeyListener = null;
                }
                mPracSetAlreadyCalled = false;
                return;
            }
            if (mPracSetAlreadyCalled) {
                return;
            }
            mPracSetAlreadyCalled = true;
            mFragmentActivity = activity;
            mLoadSettingByKeyListener = listener;
            new UserService(mFragmentActivity).getSettingsByKey(key,new CallBack(this,
                    "settingsByKeyCallBack"), progress);
        }
    }

    public void settingsByKeyCallBack(Object caller, Object model) {
        SettingsByKeyListModel.getInstance().setList((SettingsByKeyListModel) model);
        boolean success = ServiceUtil.isValidCode(SettingsByKeyListModel.getInstance().response.code);
        if (mLoadSettingByKeyListener != null) {
            // Reports true only when the code is valid and the model holds valid settings data.
            mLoadSettingByKeyListener.onLoadData(success&& SettingsByKeyListModel.getInstance().isValidSettingsData());
            mLoadSettingByKeyListener = null;
        }
        mPracSetAlreadyCalled = false;
    }

    /**
     * Fetches only when no valid config is cached or forceCall is true. The URL is built by
     * formatting the config URL with the user token, and the request runs without a progress
     * indicator.
     */
    public void loadPracticeConfig(FragmentActivity act, boolean forceCall) {
        if (!PracticeConfigModel.getInstance().isValidData() || forceCall) {

            String cc = String.format(Urls.getPracticeConfigUrl(), AppData.getUserToken());
            new BaseService(act).get(cc, new CallBack(this, "practiceConfigCallBack"),
                    PracticeConfigModel.getInstance(), false);
        }
    }

    public void practiceConfigCallBack(Object caller, Object result) {
        PracticeConfigModel.getInstance().setList((PracticeConfigModel) result);
    }

}
