/*
 * Collects consent helpers in one eagerly created singleton. Static members map a list record to
 * the add/edit model, check navigation directions and give page titles. Each instance method
 * stores a listener in a field and starts a service request. The service is passed a CallBack
 * holding this object and the name of the matching public callback method below, so each string
 * must stay equal to its method name. When a callback runs, it stores the response in a shared
 * singleton model and then notifies the stored listener. There is one listener field per request
 * kind, so a second request of the same kind made before the first reply replaces the listener,
 * and only the latest caller is notified.
 */
package fragments.Demographic.Consent;

import androidx.fragment.app.FragmentActivity;

import fragments.CCM.EnrollmentWizard.models.AddConsentModel;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.Demographic.Consent.models.AddEConsentModel;
import fragments.Demographic.Consent.models.ConsentCategoryModel;
import fragments.Demographic.Consent.models.ConsentData;
import fragments.Demographic.Consent.models.ConsentTemplateModel;
import fragments.encounter.listeners.OnLoadSettingListener;

import interfaces.OnDoneListener;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

import services.CallBack;
import services.DemographicsService;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.NavigationDirections;

public class ConsentUtils
{
    /**
     * Created when the class loads; the private constructor prevents any other instance.
     */
    private static ConsentUtils instance = new ConsentUtils();
    /**
     * Listener for performResent, fired by updateConsentCallBack.
     */
    private OnDoneListener onActionListener;
    public static final String ADD_CONSENT = "Add Consent";
    /**
     * Package-private type strings; addEConsent sends TYPE_E_CONSENT as the type field.
     */
    static final String TYPE_WRITTEN = "written";
    static final String TYPE_E_CONSENT = "eConsent";
    static final String TYPE_VERBAL = "verbal";
    /**
     * Listener for addEConsent, fired only on success by addEConsentCallback.
     */
    private OnLoadSettingListener mOnLoadSettingListener;
    private OnDoneListener onConsentCatLoadDone;
    private OnDoneListener onTempDataLoadDone;

    private ConsentUtils() { }

    public static ConsentUtils getInstance() { return instance; }

    /**
     * Copies the record field by field. A null input returns null rather than an empty model.
     */
    public static AddConsentModel transformListObjToAddObj(ConsentData consentModel) {
        AddConsentModel model = null;
        if (consentModel != null) {
            model = new AddConsentModel();
            model.id = consentModel.id;
            model.acpTime = consentModel.acpTime;
            model.category = consentModel.category;
            model.categoryId = consentModel.categoryId;
            model.contactName = consentModel.contactName;
            model.contactRelationship = consentModel.contactRelationship;
            model.contactType = consentModel.contactType;
            model.pid = consentModel.pid;
            model.encounter = consentModel.encounter;
            model.type = consentModel.type;
            model.status = consentModel.status;
            // statusText is filled from the same status value as status.
            model.statusText = consentModel.status;
            model.fileUuid = consentModel.fileUuid;
            model.fileType = consentModel.fileType;
            model.description = consentModel.description;
            model.startDate = consentModel.startDate;
            model.endDate = consentModel.endDate;
            model.created = consentModel.created;
            model.createdBy = consentModel.createdBy;
            model.categorySlug = consentModel.categorySlug;
            model.custodian = consentModel.custodian;
            model.obtainById = consentModel.obtainById;
            model.obtainByName = consentModel.obtainByName;
            model.takenByName = consentModel.takenByName;
            model.givenBy = consentModel.givenBy;
            model.contactRelationship = consentModel.contactRelationship;
            model.contactName = consentModel.contactName;
            model.contactType = consentModel.contactType;
            model.speciality = consentModel.speciality;
        }
        return model;
    }

    /**
     * Compares the enum constant by identity, so a null direction gives false.
     */
    public static boolean isVerbalConsent(NavigationDirections direction) {
        return direction == NavigationDirections.VERBAL_CONSENT;
    }

    public static boolean isWrittenConsent(NavigationDirections direction) {
        return direction == NavigationDirections.WRITTEN_CONSENT;
    }

    /**
     * When act is null nothing is sent and the listener is not stored.
     */
    void performResent(FragmentActivity act, boolean enabled, ConsentData data, OnDoneListener listener) {
        if (act != null) {
            onActionListener = listener;
            new DemographicsService(act).performResentConsent(data, new CallBack(this, "updateConsentCallBack"), true);
        }
    } // end of method performResent

    /**
     * Casts resp to GeneralModel, so a response of any other type throws ClassCastException before
     * the listener runs.
     */
    public void updateConsentCallBack(Object callie, Object resp) {
        GeneralModel.getInstance().setList((GeneralModel) resp);
        if (onActionListener != null)
            onActionListener.performDone();
    } //end-of-updateConsentCallBack method


    /**
     * Each of the three constants has a case, so the empty default is never returned; switching on
     * a null consentType throws NullPointerException.
     */
    public static String getPageTitle(ConsentUtils.ConsentTypes consentType) {
        String pageTitle = "";
        switch (consentType) {
            case ACTIVE:
                pageTitle = "Active";
                break;
            case PENDING:
                pageTitle = "Pending";
                break;
            case EXPIRED:
                pageTitle = "Expired";
                break;
        }
        return pageTitle;
    }

    public void getConsentCatList(FragmentActivity act, boolean loader, OnDoneListener listener) {
        onConsentCatLoadDone = listener;
        // Requests the categories for the patient currently held in AppData.
        new WizardService(act).getConsentCategoryList(AppData.getInstance().getPatPid(), new CallBack(this, "consentCatListCallback"), loader);
    } //end-of-getConsentCatList method


    /**
     * Replaces the shared ConsentCategoryModel contents before notifying, so the listener can read
     * the new list right away.
     */
    public void consentCatListCallback(Object callie, Object resp) {
        ConsentCategoryModel.getInstance().setList((ConsentCategoryModel) resp);
        if (onConsentCatLoadDone != null)
            onConsentCatLoadDone.performDone();
    }

    public void getConsentTempList(FragmentActivity act, boolean loader, OnDoneListener listener) {
        onTempDataLoadDone = listener;
        // Unlike the category request, the template request sends no patient id.
        new WizardService(act).getConsentTemplateList( new CallBack(this, "consentTempListCallback"), loader);
    } //end-of-getConsentTempList method


    public void consentTempListCallback(Object callie, Object resp) {
        ConsentTemplateModel.getInstance().setList((ConsentTemplateModel) resp);
        if (onTempDataLoadDone != null)
            onTempDataLoadDone.performDone();
    } // end-of-consentTempListCallback


    /**
     * Builds the request body. For example, with isCreateNew true the body carries description and
     * no econsent_template_id; with it false, the reverse. list_id is always sent as an empty
     * string.
     */
    public void addEConsent(FragmentActivity act, AddEConsentModel model, boolean loader, OnLoadSettingListener listener) {
        mOnLoadSettingListener = listener;
        JSONObject obj = new JSONObject();
        try {
            obj.put("pid", AppData.getInstance().getPatPid());
            obj.put("category_id", model.getCategoryId());
            obj.put("list_id", "");
            obj.put("type", TYPE_E_CONSENT);
            obj.put("to_email", model.getEmail());
            obj.put("phone_cell", model.getNumber());
            obj.put("validity", model.getValidity());
            if (model.isCreateNew) {
                obj.put("description", model.getConsentDesc());
            } else {
                obj.put("econsent_template_id", model.getTemplateId());
            }
            obj.put("taken_by_user_id", AppData.getUserId());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        new WizardService(act).addEConsent(obj, new CallBack(this, "addEConsentCallback"), loader);
    } //end-of-addEConsent method

    public void addEConsentCallback(Object callie, Object  resp) {
        GeneralModel.getInstance().setList((GeneralModel) resp);
        if (mOnLoadSettingListener != null)
            mOnLoadSettingListener.onLoadSuccess();
    } //end-of-addEConsentCallback

    /**
     * Used by getPageTitle; each constant maps to its own tab title.
     */
    public enum ConsentTypes
    {
        ACTIVE,
        PENDING,
        EXPIRED
    } // end-of-ConsentTypes
} // end-of-ConsentUtils class
