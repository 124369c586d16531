/*
 * Holds label strings and keys for the demographics screens, static parsers that turn JSON arrays
 * into AutoCompleteObject lists, and a lazily created singleton that loads contacts and settings.
 * Each load stores its listener in a field and sends a DemographicsService request with a CallBack
 * naming a method of this singleton. That callback copies the response into the matching model
 * singleton, then notifies the stored listener. The listener fields are shared, so a second load
 * started before the first one answers replaces the first listener. The settings listener is
 * cleared after one use, while the contacts listener is kept.
 */
package fragments.Demographic;

import androidx.fragment.app.FragmentActivity;

import fragments.Demographic.models.ContactModel;
import fragments.Demographic.models.DemographicSettingModel;
import fragments.encounter.listeners.OnLoadDataListener;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import services.CallBack;
import services.DemographicsService;

import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;

/**
 * This class is holding the all the static variables and methods used in demographics part
 */

public class DemographicUtil
{
    public static final String PATIENT_STATEMENT = "Patient Statement";
    public static final String PROTECTION_YES_MSG = "Client (or guardian) has indicated that the information shall be protected. (Do not share data)";
    public static final String PROTECTION_NO_MSG = "It is not necessary to protect data from other clinicians. Client (or guardian) has indicated that the information does not need to be protected. (Sharing is OK)";
    public static final String YES_DO_NOT_SHARE_THE_DATA = "Yes, do not share the data";
    public static final String NO_SHARE_THE_DATA = "No, share the data";
    public static final String HISTORY = "Active Inactive History";
    public static final String IMMUNIZATION = "Immunization";
    public static final String MARK_ACTIVE = "Mark Active";
    public static final String MARK_INACTIVE = "Mark Inactive";
    public static final String PREFERENCES = "Preferences";
    public static final String RESIDENTIAL_STATUS = "Residential Status";
    public static final String CONSENTS = "Consents";
    public static final String CONTACTS = "Support Contacts";
    public static final String CARE_GIVER = "Care Givers";
    public static final String ADD_CARE_GIVER = "Add Care Giver";
    public static final String UPDATE_CARE_GIVER = "Update Care Giver";
    public static final String ADDRESS = "Address: ";
    public static final String WORK = "Work: ";
    public static final String HOME = "Home: ";
    public static final String MOBILE = "Mobile: ";
    public static final String FAX = "Fax: ";
    public static final String GENDER_IDENTITY = "Gender Identity: ";
    public static final String SEXUAL_ORIENTATION = "Sexual Orientation: ";
    public static final String PREFERRED_LANGUAGE = "Preferred Language: ";
    public static final String ETHNICITY = "Ethnicity: ";
    public static final String RACE = "Race: ";
    public static final String EDUCATION = "Education: ";
    public static final String EMAIL = "Email: ";
    public static final String NICK_NAME = "Nickname: ";
    public static final String MARITAL_STATUS = "Marital Status: ";
    public static final String CHART_NUMBER = "Chart Number: ";
    public static final String MRN = "MRN: ";
    public static final String SSN = "SSN: ";
    public static final String EXT = "   Ext: ";
    public static final String MOTHER_S_MAIDEN_NAME = "Mother's Maiden Name: ";
    public static final String OCCUPATION = "Occupation: ";
    public static final String INSURANCES = "Insurances";
    public static final String DEFAULT_LOCATION = "Default Location: ";
    public static final String DEFAULT = "default";
    public static final String RED = "red";
    public static final String ASTARICK = "***-**-";
    public static final String ZERO = "0";
    public static final String DIR_INSURANCE_LIST = "INSURANCE_LIST";
    public static final String ONE = "1";

    /**
     * These three keys are not final, and getPlanList reads them on every call, so changing them
     * at run time changes which JSON fields are parsed.
     */
    public static String AUTOCOMPLETE_PLAN_NAME = "name";
    public static String AUTOCOMPLETE_PLAN_ID = "id";
    public static String AUTOCOMPLETE_PLAN_TYPE = "plan_type";


    /**
     * Created on the first getInstance call and kept in this static field, so the listener fields
     * below persist between loads.
     */
    private static DemographicUtil instance;
    private OnLoadDataListener mOnLoadDataListener;
    private OnDoneListener mSettingsLoadListener;

    public static DemographicUtil getInstance()
    {
        if (instance == null)
            instance = new DemographicUtil();

        return instance;
    }

    /**
     * Validate if coming from Insurance list
     * @param status from
     * @return true or false
     */
    public static boolean isFromInsuranceList(String status)
    {
        // The isValidValues check runs first, so equalsIgnoreCase is reached only when it passes;
        // the match ignores case, so "insurance_list" also returns true.
        return TextUtils.isValidValues(status) && status.equalsIgnoreCase(DIR_INSURANCE_LIST);
    }

    /**
     * Get the list of plans with their plan types
     * @param data got from the response
     * @return list of insurance plans
     */
    public static ArrayList<AutoCompleteObject> getPlanList(String data)
    {
        // temp is returned even when parsing fails, keeping whatever was added before the error;
        // for example, if the third object lacks plan_type, getString throws and only the first
        // two plans come back.
        ArrayList<AutoCompleteObject> temp = new ArrayList<>();

        try
        {
            JSONArray reqArr = GsonUtil.getData(data);

            for (int i = 0; i < reqArr.length(); i++)
            {
                JSONObject reqObj = reqArr.getJSONObject(i);

                AutoCompleteObject planTypeObj = AutoCompleteObject.getAutoCompleteObj();
                // All three keys are required, because JSONObject.getString throws when a key is
                // missing.
                planTypeObj.name = reqObj.getString(AUTOCOMPLETE_PLAN_NAME);
                planTypeObj.id =  reqObj.getString(AUTOCOMPLETE_PLAN_ID);
                planTypeObj.planType = reqObj.getString(AUTOCOMPLETE_PLAN_TYPE);
                temp.add(planTypeObj);
            }
        }
        catch (Exception e)
        {
            // The exception is only logged, and the caller gets a partial or empty list with no
            // error signal.
            Logger.logException(e);
        }

        return temp;
    }

    /**
     * Get languages list
     * @param data to be parsed
     * @return list of parsed languages
     */
    public static ArrayList<AutoCompleteObject> getLanguagesList(String data)
    {
        ArrayList<AutoCompleteObject> temp = new ArrayList<>();

        try
        {
            JSONArray reqArr = GsonUtil.getData(data);

            for (int i = 0; i < reqArr.length(); i++)
            {
                JSONObject reqObj = reqArr.getJSONObject(i);
                AutoCompleteObject languageTypeObj = AutoCompleteObject.getAutoCompleteObj();
                // Language entries use the "id" and "title" keys; title becomes the name, and
                // planType is left unset.
                languageTypeObj.id =  reqObj.getString("id");
                languageTypeObj.name = reqObj.getString("title");
                temp.add(languageTypeObj);
            }
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }

        return temp;
    }

    /**
     * Get contacts data from service
     * @param act reference to call service from
     * @param pid of selected patient
     * @param progress status during data loading
     * @param loadDataListener reference to send load status
     */
    public void getContacts(final FragmentActivity act, String pid, boolean progress, OnLoadDataListener loadDataListener)
    {
        // With a null act nothing happens: no request is sent and the stored listener is neither
        // replaced nor called.
        if (act != null)
        {
            // The listener is stored before the request is sent, so getContactsCallback can find
            // it when the response arrives.
            mOnLoadDataListener = loadDataListener;
            new DemographicsService(act).getPatientContacts(pid, new CallBack(this, "getContactsCallback"),
                    progress);
        }
    }

    public void getContactsCallback(Object caller, Object response)
    {
        // The response is cast to ContactModel and copied into its singleton; there is no failure
        // branch here, so the listener hears only onLoadSuccess.
        ContactModel.getInstance().setList((ContactModel) response);

        // mOnLoadDataListener is not cleared afterwards, so it also receives later contacts
        // responses until another getContacts call replaces it.
        if (mOnLoadDataListener != null)
            mOnLoadDataListener.onLoadSuccess();
    }

    /**
     * Load demographic setting from service
     * @param act to call service from
     * @param settingsLoadListener done listener reference
     */
    public void loadDemographicSettings(final FragmentActivity act, OnDoneListener settingsLoadListener)
    {
        // Unlike getContacts, act is passed to DemographicsService without a null check, and the
        // request always runs without a progress indicator.
        mSettingsLoadListener = settingsLoadListener;
        new DemographicsService(act).getDemographicSetting(new CallBack(this, "settingsCallback"), false);
    }

    public void settingsCallback(Object caller, Object response)
    {
        // The response is copied into the Kotlin companion singleton of DemographicSettingModel
        // before the listener is told.
        DemographicSettingModel.Companion.getInstance().setList((DemographicSettingModel) response);

        if (mSettingsLoadListener != null)
        {
            mSettingsLoadListener.performDone();
            // The listener is cleared after one performDone, so a later settings response with no
            // new listener notifies nobody.
            mSettingsLoadListener = null;
        }
    }
}
