/*
 * Singleton helper for allergy screens that holds shared string constants for labels and JSON
 * keys, plus static helpers that build request payloads and section data. Its instance methods
 * fetch allergy settings, or check whether an allergy already exists, through AllergyService. Each
 * request passes a CallBack naming one of this class's callback methods by string, and that method
 * stores the parsed model into its singleton, then notifies the saved listener once and clears it.
 * The listener and callback sit in instance fields, so starting a second request before the first
 * answers replaces the first listener.
 */
package fragments.encounter.providerNote.allergies;

import androidx.fragment.app.FragmentActivity;

import fragments.Allergies.AllergyService;
import fragments.Allergies.models.AddAllergyModel;
import fragments.Allergies.models.AllergySection;
import fragments.Allergies.models.AllergySettingsModel;
import fragments.Allergies.models.PatientAllergy;
import fragments.encounter.listeners.OnLoadSettingListener;

import java.util.ArrayList;

import org.json.JSONObject;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class AllergyUtil {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final AllergyUtil _instance = new AllergyUtil();
    public static final String UNSPECIFIED_SEVERITY = "Unspecified Severity";
    public static final String ACTIVE = "Active";
    public static final String INACTIVE = "Inactive";
    public static String GENERAL_KEY = "general_allergy";
    public static final String ACTIVE_ALLERGIES = "Active Allergies";
    public static final String INACTIVE_ALLERGIES = "Inactive Allergies";
    private CallBack mCallBack;
    private OnLoadSettingListener mOnLoadSettingListener;
    public static final String ADD_ALLERGY = "Add Allergy";
    public static String DELETE_ALLERGY = "Delete Allergy";
    public static final String UPDATE_ALLERGY = "Update Allergy";
    public static String MODIFY_ALLERGY = "Modify Allergy";
    public static final String PROCESSED_ALLERGY = "Extracted from Voice Notes";
    public static String CHANGE_STATUS_ACTIVATE = "Activate";
    public static String CHANGE_STATUS_DE_ACTIVATE = "Deactivate";
    public static final String MAP_ALLERGY = "Map Allergy";
    /**
     * Last settings URL requested, shared statically; loadAllergySettings compares against it to
     * skip repeat fetches.
     */
    public static String sSettingUrl = "";
    public static final String NO_ALLERGIES_TEXT = "No active allergies for this patient.\n Press (+) to add new Allergy";
    public static final String ALLERGIES = " Allergies";
    public static final String DELETE_ALLERGY_CONFIRMATION_ERROR = "Do you really want to delete this Allergy?";
    public static final String RXCUI = "rxcui";
    public static final String COMMENTS = "comments";

    public static final String TYPE_ACTIVE = "active";
    public static final String TYPE_ALL = "all";
    public static final String TYPE_DELETE = "delete";
    public static final String TYPE_IN_ACTIVE = "inactive";

    public static final String MILD_INTERMITTENT = "Mild Intermittent";
    public static final String MILD_PERSISTENT = "Mild Persistent";
    public static final String MODERATE_PERSISTENT = "Moderate Persistent";
    public static final String SEVERE_PERSISTENT = "Severe Persistent";

    public static final String NAME = "name";
    public static final String CODE = "code";
    public static final String REACTION = "reaction";
    public static final String CODE_TYPE = "code_type";
    public static final String DRUG_RCOPIA_ID = "drug_rcopia_id";
    public static final String ALLERGEN_TYPE = "allergen_type";
    private static final String ALLERGEN_TYPE_SLUG = "allergen_type_slug";
    public static final String STATUS_TYPE = "status_type";
    public static final String REACTION_TYPE = "reaction_type";
    public static final String KEY_DELETED = "deleted";
    public static final String SEVERITY = "severity";
    public static final String IS_RPM = "is_rpm";
    public static final String IS_CCM = "is_ccm";
    public static final String ONSET_DATE = "onset_date";
    private static final String PATIENT_ALLERGY_ID = "patient_allergy_id";
    public static final String ALLERGY = "allergy";


    public static AllergyUtil getInstance() {
        return _instance;
    }

    private AllergyUtil() {

    }

    /**
     * Lowercases the type and replaces every space with an underscore, e.g. "Drug Allergy" becomes
     * "drug_allergy".
     */
    static String getAllergenType(String allergenType) {
        return TextUtils.getValidText(allergenType).toLowerCase().replace(" ", "_");
    }

    /**
     * Writes into the caller's object rather than returning a new one. Both allergen keys get the
     * same value from getAllergyType, and reaction_type is always "allergy". An exception from any
     * put is logged and swallowed, so keys after the failing one are missing.
     */
    public static void putAllergyObj(JSONObject allergyObject, PatientAllergy allergy, String pid) {
        try {
            allergyObject.put("id", allergy.id);
            allergyObject.put(ALLERGEN_TYPE, getAllergyType(allergy));
            allergyObject.put(ALLERGEN_TYPE_SLUG, getAllergyType(allergy));
            allergyObject.put(SEVERITY, allergy.severity);
            allergyObject.put(CODE, allergy.code);
            allergyObject.put(STATUS_TYPE, allergy.status);
            allergyObject.put(COMMENTS, allergy.comments);
            allergyObject.put(REACTION, allergy.reaction);
            allergyObject.put(ONSET_DATE, allergy.onsetDate);
            allergyObject.put(PATIENT_ALLERGY_ID, allergy.patientAllergyId);
            allergyObject.put("pid", pid);
            allergyObject.put(REACTION_TYPE, ALLERGY);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Prefers the slug when it holds valid text, otherwise falls back to the display type
     * unchecked.
     */
    private static String getAllergyType(PatientAllergy allergy) {
        if (TextUtils.isTextValid(allergy.allergenTypeSlug)) {
            return allergy.allergenTypeSlug;
        } else {
            return allergy.allergenType;
        }
    }


    /**
     * When act is null nothing is requested and the listener is never called.
     */
    public void loadAllergySettings(FragmentActivity act, String pid, String encounterId,
                                    boolean showProgress, OnLoadSettingListener mOnLoadSettingListener) {
        if (act != null) {
            String settingUrl = String.format(Urls.allergySettingsUrl(), AppData.getUserToken(), pid, encounterId);
            // Reuse the cached settings when the request URL is unchanged
            if (TextUtils.areTwoStringEqual(sSettingUrl,settingUrl) &&
                    AllergySettingsModel.getInstance().isValidData()) {
                if (mOnLoadSettingListener != null) {
                    mOnLoadSettingListener.onLoadSuccess();
                }
                return;
            }
            // Saved before the response arrives, so a pending or failed fetch also leaves this URL
            // cached; only the isValidData check above stops that from being treated as loaded.
            sSettingUrl = settingUrl;
            this.mOnLoadSettingListener = mOnLoadSettingListener;
            // The callback method is named by string, so renaming getAllergySettingsCallBack
            // breaks the link without a compile error.
            mCallBack = new CallBack(this, "getAllergySettingsCallBack");
            new AllergyService(act).get(sSettingUrl, mCallBack, AllergySettingsModel.getInstance(), showProgress);
        }
    }

    /**
     * respObj must be an AllergySettingsModel or the cast throws; the listener fires at most once
     * per request because it is cleared after use.
     */
    public void getAllergySettingsCallBack(Object tag, Object respObj) {
        AllergySettingsModel.getInstance().setList((AllergySettingsModel) respObj);
        mCallBack = null;
        if (mOnLoadSettingListener != null) {
            mOnLoadSettingListener.onLoadSuccess();
            mOnLoadSettingListener = null;
        }
    }

    /**
     * Stores the given list itself, so later changes to childList show in the section.
     */
    public static AllergySection getSectionData(String title, ArrayList<PatientAllergy> childList, int allergiesCount) {
        AllergySection allergySection = new AllergySection();
        allergySection.groupTitle = title;
        allergySection.childItemData = childList;
        allergySection.badgeCount = allergiesCount;
        return allergySection;
    }

    /**
     * Unlike loadAllergySettings there is no cache here; every call issues a request with progress
     * shown.
     */
    public void performAlreadyExist(FragmentActivity act, String pid, String title,
                                    OnLoadSettingListener mOnLoadSettingListener) {
        if (act != null) {
            this.mOnLoadSettingListener = mOnLoadSettingListener;
            mCallBack = new CallBack(this, "allergyExistCallBack");
            new AllergyService(act).checkAlreadyExist(pid, title, mCallBack, true);
        }
    }

    /**
     * Replaces the shared AddAllergyModel with the response, then notifies and clears the
     * listener, the same way as the settings callback.
     */
    public void allergyExistCallBack(Object tag, Object respObj) {
        AddAllergyModel.getInstance().setList((AddAllergyModel) respObj);
        mCallBack = null;
        if (mOnLoadSettingListener != null) {
            mOnLoadSettingListener.onLoadSuccess();
            mOnLoadSettingListener = null;
        }
    }

    /**
     * Returns 1 only when every item is checked and 0 on the first unchecked one; an empty list
     * gives 1 and a null list throws.
     */
    public static int isAllChecked(ArrayList<PatientAllergy> activeList) {
        for (PatientAllergy patientAllergy : activeList) {
            if (!patientAllergy.isChecked) {
                return 0;
            }
        }
        return 1;
    }
}
