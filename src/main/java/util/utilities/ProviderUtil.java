/*
 * Collects provider helpers: it builds Provider objects for the signed-in user from stored
 * preferences, parses JSON search responses into AutoCompleteObject suggestion lists, formats
 * image and search URLs around the user token, and copies lists by cloning each element. The
 * instance side, reached through getInstance, starts network loads through service classes. Each
 * load passes a CallBack that names a method of this class, and that method stores the response in
 * the matching model singleton and then notifies a listener. Listeners are kept in three shared
 * fields, so a new request replaces any listener still pending from an earlier request of the same
 * group. When the model already holds valid data, practice-provider, provider and
 * practice-location loads skip the network and notify at once.
 */
package util.utilities;

import activities.DocToMeApplication;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import fragments.Calendar.models.LocationData;
import fragments.Calendar.models.PracticeLocationModel;
import fragments.Calendar.models.ProviderLocationModel;
import fragments.TaskAndAlert.models.TandAGroupItem;
import fragments.encounter.listeners.OnLoadSettingListener;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.List;

import listener.OnMultiSearchSelectionListener;

import models.DoctorModel;
import models.GeneralModel;
import models.Provider;
import models.ProvidersModel;

import talleVia.utils.AppUrls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.AppointmentService;
import services.BaseService;
import services.CallBack;
import services.DoctorService;

import garvavo.room.RoomDataModel;
import garvavo.room.models.ProviderListModel;

import util.utilities.appDialog.SearchUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class ProviderUtil {

    /**
     * Codes compared by getUserType; any code other than the patient, caregiver and nurse codes,
     * including userTypeProvider, is labelled "Provider".
     */
    public static final String userTypeProvider = "1";
    public static final String userTypeNurse = "2";
    public static final String userTypeCareGiver = "3";
    public static final String userTypePatient = "37";
    public static final String ENC_TYPE = "provider_note";

    /**
     * Used as both the id and the name of the entry returned by getUnAssignedProInfo, so callers
     * can spot it by either field.
     */
    public static final String UNASSIGNED = "Unassigned";

    /**
     * Created lazily by getInstance and never replaced, so every caller shares the pending
     * listeners held below.
     */
    private static ProviderUtil ourInstance;
    /**
     * Shared by loadPracticeProviders, loadProviders and both loadProviderLocations overloads. It
     * is cleared by invokeSetting but not by getProviderLocationCallback.
     */
    private OnLoadSettingListener mOnLoadSettingListener;
    private OnLoadSettingListener mPracticeLocationListener;
    /**
     * Set just before the provider-location request and reset to null when
     * getProviderLocationCallback runs.
     */
    private CallBack mFormCallBack = null;
    /**
     * Shared by updateRoomMember, loadTelMedProvider and performCheckout. A call to any of them
     * replaces a listener that is still waiting.
     */
    private OnDoneListener mLoadDataListener;

    public static ProviderUtil getInstance() {
        if (ourInstance == null) {
            ourInstance = new ProviderUtil();
        }
        return ourInstance;
    }

    /**
     * Builds a new object on each call from preferences and the current address, so a caller can
     * change the result without touching stored data.
     */
    public static Provider getProviderInfo() {
        Provider provider = new Provider();
        provider.id = AppData.getUserId();
        provider.name = DocToMeApplication.prefs.getUserName();
        provider.specialty = DocToMeApplication.prefs.getUserSpeciality();
        provider.age = DocToMeApplication.prefs.getUserAge();
        provider.phone = DocToMeApplication.prefs.getUserPhone();
        provider.npi = DocToMeApplication.prefs.getUserNpi();
        provider.dea = DocToMeApplication.prefs.getUserDea();
        provider.email = DocToMeApplication.prefs.getUserEmail();
        provider.fax = DocToMeApplication.prefs.getUserFax();
        provider.gender = DocToMeApplication.prefs.getUserGender();
        provider.address = Util.getCurrentUserAddress();

        return provider;
    }

    public static Provider getUnAssignedProInfo() {
        Provider provider = new Provider();
        provider.id = UNASSIGNED;
        provider.name = UNASSIGNED;
        return provider;
    }


    /**
     * Reads the response's data array. An entry that holds a "User" key is replaced by that value
     * re-parsed from its string form, and id, name, speciality and gender are read from the
     * result; other entries are read directly. Any exception is logged and yields an empty list,
     * dropping entries already parsed.
     */
    public static ArrayList<AutoCompleteObject> getProviderSuggestionList(String response) {
        JSONObject jsonObject;
        try {
            JSONArray data = GsonUtil.getData(response);
            if (data.length() <= 0)
                return new ArrayList<>(0);

            ArrayList<AutoCompleteObject> list = new ArrayList<>(data.length());
            for (int i = 0; i < data.length(); i++) {
                jsonObject = data.getJSONObject(i);
                if (jsonObject.has("User")) {
                    String user = jsonObject.getString("User");
                    jsonObject = new JSONObject(user);
                }
                AutoCompleteObject obj = AutoCompleteObject.getAutoObj(GsonUtil.getId(jsonObject), GsonUtil.getName(jsonObject), GsonUtil.getSpeciality(jsonObject));
                //get gender
                obj.gender = GsonUtil.getGender(jsonObject);
                list.add(obj);
            }

            return list;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return new ArrayList<>(0);
    }

    /**
     * Has no early return and no "User" unwrapping. Because the list is created outside the try, a
     * failure at entry 3 returns the two entries parsed before it instead of an empty list.
     */
    public static ArrayList<AutoCompleteObject> getExtProSuggestionList(String response) {
        ArrayList<AutoCompleteObject> list = new ArrayList<>();
        try {
            JSONArray data = GsonUtil.getData(response);
            AutoCompleteObject obj;
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                obj = AutoCompleteObject.getAutoObj(GsonUtil.getId(jsonObject), GsonUtil.getName(jsonObject), GsonUtil.getSpeciality(jsonObject));
                list.add(obj);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return list;
    }

    /**
     * Fills phone, fax, gender, fee and speciality id as well. Location is copied only when it is
     * valid text; otherwise obj.location keeps whatever getAutoObj gave it. A failure anywhere
     * empties the whole result.
     */
    public static ArrayList<AutoCompleteObject> getPriRefSuggestionList(String response) {
        try {
            JSONArray data = GsonUtil.getData(response);
            if (data.length() <= 0)
                return new ArrayList<>(0);

            ArrayList<AutoCompleteObject> list = new ArrayList<>(data.length());
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                AutoCompleteObject obj = AutoCompleteObject.getAutoObj(GsonUtil.getId(jsonObject), GsonUtil.getName(jsonObject), GsonUtil.getSpeciality(jsonObject));
                obj.specialityId = GsonUtil.getSpecialityId(jsonObject);
                obj.phone = GsonUtil.getPhone(jsonObject);
                obj.fax = GsonUtil.getFax(jsonObject);
                //get gender
                obj.gender = GsonUtil.getGender(jsonObject);
                //get fee
                obj.fee = GsonUtil.getFee(jsonObject);

                if (TextUtils.isTextValid(GsonUtil.getLocation(jsonObject)))
                    obj.location = GsonUtil.getLocation(jsonObject);

                list.add(obj);
            }

            return list;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return new ArrayList<>(0);
    }


    /**
     * Every entry must hold a "User" object. getJSONObject throws when it is missing, so one such
     * entry makes the method log and return an empty list. Unlike getPriRefSuggestionList, fee is
     * not read.
     */
    public static ArrayList<AutoCompleteObject> getRenderingPrvList(String response) {
        JSONObject jsonObject;
        try {
            JSONArray data = GsonUtil.getData(response);
            if (data.length() <= 0)
                return new ArrayList<>(0);

            ArrayList<AutoCompleteObject> list = new ArrayList<>(data.length());
            for (int i = 0; i < data.length(); i++) {
                jsonObject = data.getJSONObject(i);
                jsonObject = jsonObject.getJSONObject("User");
                AutoCompleteObject obj = AutoCompleteObject.getAutoObj(GsonUtil.getId(jsonObject), GsonUtil.getName(jsonObject), GsonUtil.getSpeciality(jsonObject));
                obj.specialityId = GsonUtil.getSpecialityId(jsonObject);
                obj.phone = GsonUtil.getPhone(jsonObject);
                obj.fax = GsonUtil.getFax(jsonObject);
                //get gender
                obj.gender = GsonUtil.getGender(jsonObject);

                if (TextUtils.isTextValid(GsonUtil.getLocation(jsonObject)))
                    obj.location = GsonUtil.getLocation(jsonObject);

                list.add(obj);
            }

            return list;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return new ArrayList<>(0);
    }

    /**
     * type must not be null, because equalsIgnoreCase is called on it. For example, "37" gives
     * "Patient", while "1" or an unknown "99" both give "Provider".
     */
    public static String getUserType(String type) {
        if (type.equalsIgnoreCase(userTypePatient))
            return "Patient";
        else if (type.equalsIgnoreCase(userTypeCareGiver))
            return "Caregiver";
        else if (type.equalsIgnoreCase(userTypeNurse))
            return "Nurse";
        else
            return "Provider";
    }

    //check whether the current user is a provider
    public static boolean isUserProvider() {
        return DocToMeApplication.prefs.isCurrentUserProvider();
    }

    public static String getProviderImgUrl(String imgName) {
        // Small and big variants share one format pattern and differ only in the size string,
        // "100x100" here and "200x200" in getProviderBigImgUrl.
        return getProviderImgUrlBySize(imgName, "100x100");

    }

    public static String getProviderImgUrlForJid(String imgName) {
        return getProviderImgUrlBySizeForJid(imgName, "100x100");

    }

    public static String getProviderBigImgUrl(String imgName) {
        return getProviderImgUrlBySize(imgName, "200x200");

    }

    //get provider image url based on size like 100x100,200x200
    public static String getProviderImgUrlBySize(String imgName, String imgSize) {
        // Arguments go in the order token, image name, size. The pattern from Urls must consume
        // its placeholders in that order, or the segments land in the wrong places.
        return String.format(Urls.providerProfileImageUrl(), AppData.getUserToken(), imgName, imgSize);

    }

    //get provider image url based on size like 100x100,200x200
    public static String getProviderImgUrlBySizeForJid(String imgName, String imgSize) {
        // Same argument order as getProviderImgUrlBySize, applied to a different URL pattern.
        return String.format(Urls.providerProfileImageForJidUrl(), AppData.getUserToken(), imgName, imgSize);

    }

    /**
     * Prefix, middle name and degree go through getFormatText, while first and last names go
     * through getFormatTextNA. Each non-empty part before the degree gets Util.SPACE appended.
     * With formatted parts "Dr", "Ann", "", "Lee", "MD" the result is
     * Dr+SPACE+Ann+SPACE+Lee+SPACE+MD, so the empty middle name adds no extra separator and
     * nothing trails the degree.
     */
    public static String getFullName(String user_prefix, String first_name, String middle_name, String last_name, String degree) {
        user_prefix = TextUtils.getFormatText(user_prefix);
        first_name = TextUtils.getFormatTextNA(first_name);
        middle_name = TextUtils.getFormatText(middle_name);
        last_name = TextUtils.getFormatTextNA(last_name);
        degree = TextUtils.getFormatText(degree);

        return getText(user_prefix) + getText(first_name) + getText(middle_name) + getText(last_name) + degree;
    }

    private static String getText(String str) {
        // Returning "" for an empty part is what keeps two separators from appearing side by side
        // in getFullName.
        return str.isEmpty() ? "" : (str + Util.SPACE);
    }


    /**
     * Clones each element into a new list. The contains check compares the original against the
     * clones gathered so far, so whether an element is skipped depends on how LocationData defines
     * equality. An invalid list, as judged by ListUtil, gives a new empty list.
     */
    public static ArrayList<LocationData> getClonedLoc(ArrayList<LocationData> list) {
        if (ListUtil.isValidList(list)) {
            ArrayList<LocationData> clone = new ArrayList<>(list.size());
            for (LocationData obj : list)
                if (!clone.contains(obj))
                    clone.add(obj.clone());
            return clone;
        }
        return new ArrayList<>(0);
    }

    public static String getDocUrl(String name, String strItem) {
        // The format pattern takes token, name and strItem in that order.
        return String.format(Urls.searchProviderDoctorUrl(), AppData.getUserToken(), name, strItem);
    }

    //load api for getting  providers for Practice
    public void loadPracticeProviders(FragmentActivity act, boolean showLoader, OnLoadSettingListener listener) {
        // The listener is stored before branching, so both paths report through invokeSetting. A
        // null activity skips the request and reports success at once, even when DoctorModel is
        // still empty.
        mOnLoadSettingListener = listener;
        if (act != null && !DoctorModel.getInstance().isValidData()) {
            new DoctorService(act).getProvidersList(new CallBack(this, "getProviderListCallBack"), showLoader);
        } else
            invokeSetting();
    }

    //Call where response from loadPracticeProviders() is updated in DoctorModel
    @SuppressWarnings("unused")
    public void getProviderListCallBack(Object caller, Object response) {
        // The CallBack built in loadPracticeProviders names this method as a string, so a rename
        // must be made in both places. The listener fires only when the response code is valid and
        // the model data is valid; otherwise it stays stored until a later invokeSetting or until
        // another load replaces it.
        DoctorModel.getInstance().setList((DoctorModel) response);

        if (DoctorModel.getInstance().response != null && ServiceUtil.isValidCode(DoctorModel.getInstance().response.code))
            if (DoctorModel.getInstance().isValidData()) {

                invokeSetting();

            }
    }

    //load providers api
    public void loadProviders(FragmentActivity act, boolean showLoader, OnLoadSettingListener listener) {
        mOnLoadSettingListener = listener;
        // Mirrors loadPracticeProviders, but it checks and fills ProvidersModel and reports
        // through getProvidersCallBack.
        if (act != null && !ProvidersModel.getInstance().isValidData()) {
            new DoctorService(act).getProviders(new CallBack(this, "getProvidersCallBack"), showLoader);
        } else
            invokeSetting();
    }

    //Call where response from loadProviders() is updated in ProvidersModel
    @SuppressWarnings("unused")
    public void getProvidersCallBack(Object caller, Object response) {
        // Same rule as getProviderListCallBack: there is no notification unless both the response
        // code and the stored data are valid.
        ProvidersModel.getInstance().setList((ProvidersModel) response);

        if (ProvidersModel.getInstance().response != null && ServiceUtil.isValidCode(ProvidersModel.getInstance().response.code))
            if (ProvidersModel.getInstance().isValidData()) {
                invokeSetting();

            }
    }


    private void invokeSetting() {

        // The listener is cleared right after onLoadSuccess, so one registration is notified at
        // most once through this path.
        OnLoadSettingListener listener = mOnLoadSettingListener;
        if (listener != null) {
            listener.onLoadSuccess();
            mOnLoadSettingListener = null;
        }
    }

    public void loadProviderLocations(FragmentActivity act, boolean showLoader) {
        // Requests locations for the current user id. A null activity sends nothing and fires no
        // listener.
        if (act != null) {
            mFormCallBack = new CallBack(this, "getProviderLocationCallback");
            AppointmentService service = new AppointmentService(act);
            service.getProvidersLocation(AppData.getUserId(), mFormCallBack, showLoader);
        }
    }

    //use this call if values need to load through listener
    public void loadProviderLocations(FragmentActivity act, OnLoadSettingListener listener, boolean showLoader) {
        // The listener must be stored before the request starts, because
        // getProviderLocationCallback reads mOnLoadSettingListener when the response arrives.
        mOnLoadSettingListener = listener;
        loadProviderLocations(act, showLoader);
    }

    public void getProviderLocationCallback(Object caller, Object response) {
        // The listener is notified whatever the response code is, and it is not cleared here. It
        // therefore fires again on the next provider-location response unless another load
        // replaces it.
        ProviderLocationModel.getInstance().setList((ProviderLocationModel) response);
        if (mOnLoadSettingListener != null)
            mOnLoadSettingListener.onLoadSuccess();
        mFormCallBack = null;
    }


    public void loadPracticeLocations(FragmentActivity act, boolean showLoader, OnLoadSettingListener listener) {
        // With a null activity the listener is neither stored nor called.
        if (act != null) {
            mPracticeLocationListener = listener;
            if (!PracticeLocationModel.getInstance().isValidData()) {
                new AppointmentService(act).getPracticeLocation(new CallBack(this, "getPracticeLocationCallback"), showLoader);
            } else
                invokePractice();
        }
    }

    private void invokePractice() {
        if (mPracticeLocationListener != null) {
            mPracticeLocationListener.onLoadSuccess();
            mPracticeLocationListener = null;
        }
    }

    /**
     * Stores the response and notifies whatever its code is; invokePractice then clears the
     * listener.
     */
    public void getPracticeLocationCallback(Object caller, Object response) {
        PracticeLocationModel.getInstance().setList((PracticeLocationModel) response);
        invokePractice();
    }

    public static void loadProviderSearchFragment(Fragment fragment, ArrayList<Provider> list, ArrayList<?> slectdList,
                                                  boolean isSingleSelection, boolean fastScroll,
                                                  OnMultiSearchSelectionListener listener) {
        // The dialog title comes from fragment.getString, which needs the fragment to be attached
        // to a context.
        SearchUtil.getInstance().loadSearchDialog(fragment, list, fragment.getString(R.string.providers), slectdList, isSingleSelection, fastScroll, listener);
    }

    /**
     * Refills the caller's list in place and returns the same list. When DoctorModel has no valid
     * data, the list comes back unchanged rather than cleared; for example, a list of 3 stays 3
     * entries.
     */
    public static ArrayList<Provider> getAllProvider(ArrayList<Provider> mAllProviders) {
        if (DoctorModel.getInstance().isValidData()) {
            mAllProviders.clear();
            for (DoctorModel.Data data : DoctorModel.getInstance().response.data) {
                mAllProviders.add(data.user);
            }
        }
        return mAllProviders;
    }

    /**
     * Same clone-and-skip pattern as getClonedLoc, taking any List of Provider.
     */
    public static ArrayList<Provider> getClonedData(List<Provider> list) {
        if (ListUtil.isValidList(list)) {
            ArrayList<Provider> clone = new ArrayList<>(list.size());
            for (Provider obj : list)
                if (!clone.contains(obj))
                    clone.add(obj.clone());
            return clone;
        }
        return new ArrayList<>(0);
    }

    /**
     * Same as getClonedData, but limited to an ArrayList argument.
     */
    public static ArrayList<Provider> getClonedProviderData(ArrayList<Provider> list) {
        if (ListUtil.isValidList(list)) {
            ArrayList<Provider> clone = new ArrayList<>(list.size());
            for (Provider obj : list)
                if (!clone.contains(obj))
                    clone.add(obj.clone());
            return clone;
        }
        return new ArrayList<>(0);
    }

    /**
     * Clones task-and-alert group items with the same equality-based skip.
     */
    public static ArrayList<TandAGroupItem> getClonedGroupsData(ArrayList<TandAGroupItem> list) {
        if (ListUtil.isValidList(list)) {
            ArrayList<TandAGroupItem> clone = new ArrayList<>(list.size());
            for (TandAGroupItem obj : list)
                if (!clone.contains(obj))
                    clone.add(obj.clone());
            return clone;
        }
        return new ArrayList<>(0);
    }

    /**
     * Identical in behaviour to getClonedProviderData.
     */
    public static ArrayList<Provider> getClonedProvider(ArrayList<Provider> list) {
        if (ListUtil.isValidList(list)) {
            ArrayList<Provider> clone = new ArrayList<>(list.size());
            for (Provider obj : list)
                if (!clone.contains(obj))
                    clone.add(obj.clone());
            return clone;
        }
        return new ArrayList<>(0);
    }

    /**
     * The unchecked cast needs the argument to be an ArrayList holding only Provider objects. Any
     * other list type, or another element type, throws ClassCastException during the loop.
     */
    public static ArrayList<Provider> getClonedProviderObj(List<?> list) {
        if (ListUtil.isValidList(list)) {
            ArrayList<Provider> clone = new ArrayList<>(list.size());
            for (Provider obj : (ArrayList<Provider>) list)
                if (!clone.contains(obj))
                    clone.add(obj.clone());
            return clone;
        }
        return new ArrayList<>(0);
    }

    /**
     * Same cast rule as getClonedProviderObj, here for TandAGroupItem elements.
     */
    public static ArrayList<TandAGroupItem> getClonedGroupsObj(List<?> list) {
        if (ListUtil.isValidList(list)) {
            ArrayList<TandAGroupItem> clone = new ArrayList<>(list.size());
            for (TandAGroupItem obj : (ArrayList<TandAGroupItem>) list)
                if (!clone.contains(obj))
                    clone.add(obj.clone());
            return clone;
        }
        return new ArrayList<>(0);
    }

    /**
     * Chooses the add or remove URL pattern, inserts the token, and posts the current room id with
     * the given user id. If building the JSON throws, the error is logged and no request is sent,
     * but the listener stays stored.
     */
    public void updateRoomMember(FragmentActivity act, String providerId, boolean isAddCall, OnDoneListener listener) {
        try {
            mLoadDataListener = listener;
            String addUrl = isAddCall ? AppUrls.getAddMembersUrl() : AppUrls.getRemoveMembersUrl();
            String postUrl = String.format(addUrl, AppData.getUserToken());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("garvavo_room_id", RoomDataModel.getInstance().getGarvaVoRoomId());
            jsonObject.put("user_id", providerId);
            new BaseService(act).postWithJson(postUrl, jsonObject, new CallBack(this, "updateMemberCallBack"), GeneralModel.getInstance(), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @SuppressWarnings("unused")
    public void updateMemberCallBack(Object caller, Object response) {

        // The listener fires only on a valid code and is not cleared here, unlike in
        // invokeDataListener.
        GeneralModel.getInstance().setList((GeneralModel) response);

        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            if (mLoadDataListener != null)
                mLoadDataListener.performDone();
        }
    }

    public static boolean isUserNurse() {
        return DocToMeApplication.prefs.isCurrentUserNurse();
    }

    public static boolean isUserCaregiver() {
        return DocToMeApplication.prefs.isCurrentUserCaregiver();
    }

    public static boolean isUserPatient() {
        return DocToMeApplication.prefs.isCurrentUserPatient();
    }

    /**
     * A blank roomId falls back to the current garvavo room. This URL takes the room id first and
     * the token second.
     */
    public void loadTelMedProvider(FragmentActivity act, OnDoneListener listener, boolean isLoader, String roomId) {
        mLoadDataListener = listener;
        String strRoomId = !TextUtils.isTextValid(roomId) ? RoomDataModel.getInstance().getGarvaVoRoomId() : roomId;
        String sUrl = String.format(AppUrls.getTeleMUsersUrl(),
                strRoomId, AppData.getUserToken());


        // Only a valid response code reaches invokeDataListener. Otherwise the listener stays
        // pending until another request that uses mLoadDataListener replaces it.
        new BaseService(act).get(sUrl, new CallBack(this, "providerListCallBack"), ProviderListModel.getInstance(), isLoader);

    }

    public void providerListCallBack(Object caller, Object response) {
        ProviderListModel.getInstance().setList((ProviderListModel) response);

        if (ServiceUtil.isValidCode(ProviderListModel.getInstance().response.code)) {

            invokeDataListener();

        }
    }

    private void invokeDataListener() {
        // Clears after notifying, so each listener set by loadTelMedProvider or performCheckout is
        // called at most once.
        if (mLoadDataListener != null) {
            mLoadDataListener.performDone();
            mLoadDataListener = null;
        }
    }

    public void performCheckout(FragmentActivity act, String visitKey, String vezoId, boolean isShowLoader, OnDoneListener listener) {
        try {
            mLoadDataListener = listener;
            BaseService service = new BaseService(act);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("visit_key", visitKey);
            jsonObject.put("vezo_id", vezoId);
            // The token is appended by concatenation, so the URL from checkOutRoomUrl must already
            // end with a query separator.
            String postUrl = AppUrls.checkOutRoomUrl() + "token=" + AppData.getUserToken();
            service.postWithJson(postUrl, jsonObject, new CallBack(this, "checkOutRoomCallback"), GeneralModel.getInstance(), isShowLoader);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void checkOutRoomCallback(Object caller, Object response) {
        // Notifies whatever the response code is, unlike the room-member and telemedicine
        // callbacks.
        GeneralModel.getInstance().setList((GeneralModel) response);

        invokeDataListener();
    }

    public interface ProviderSearchListener {
        void onSearchCallback(ArrayList<Provider> list);
    }

    public interface ProviderCrossListener {
        void onRemoveSuccess(Provider obj);
    }
}
