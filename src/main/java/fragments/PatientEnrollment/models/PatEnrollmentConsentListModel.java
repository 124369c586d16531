/*
 * Keeps the consent templates in one static instance: getInstance() creates it on demand,
 * setList() replaces it with a parsed object and marks it loaded, and onClearData() drops it.
 * Every instance registers itself with BaseActivity as a clear-data listener when it is
 * constructed. The query methods read through getInstance(), and each consent item carries its
 * template fields, questions and signature areas.
 */
package fragments.PatientEnrollment.models;

import activities.BaseActivity;

import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchSignAreaData;
import com.google.gson.annotations.SerializedName;

import fragments.PatientEnrollment.CovidConsents.models.PatEnrConsentQuestionsData;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatEnrollmentConsentListModel extends BaseModel implements ClearAllModelsListener {

    private static PatEnrollmentConsentListModel _obj;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    public PatEnrollmentConsentListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatEnrollmentConsentListModel getInstance() {
        if (_obj == null) {
            _obj = new PatEnrollmentConsentListModel();
        }
        return _obj;
    }

    public void setList(PatEnrollmentConsentListModel obj) {
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Blanks the code and message of the static instance before dropping it, so _obj must be
        // set here; isServiceDataLoaded is reset on the receiver, which is not necessarily the
        // instance just dropped.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        isServiceDataLoaded = false;
        return true;
    }


    public static class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<PatEnrConsentData> data;
    }

    public boolean isDataValid() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public boolean isDataLoaded() {
        return getInstance().isServiceDataLoaded;
    }

    /**
     * Returns the model's own list, so changes to it change the model; when the data is not valid
     * a new empty list is returned and nothing is stored.
     */
    public ArrayList<PatEnrConsentData> getConsentData() {
        if (getInstance().isDataValid()) {
            return getInstance().response.data;
        }
        return new ArrayList<>(0);
    }

    public static class PatEnrConsentData implements Serializable, Cloneable {
        @SerializedName("econsent_template_id")
        public String templateId;
        @SerializedName("file_uuid")
        public String fileUuid;
        @SerializedName("category")
        public String category;
        @SerializedName("consent_uuid")
        public String consentUuid;
        @SerializedName("created")
        public String created;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("description")
        public String description;
        @SerializedName("id")
        public String id;
        @SerializedName("is_active")
        public String isActive;
        @SerializedName("is_default")
        public String isDefault;
        @SerializedName("name")
        public String name;
        @SerializedName("practice_id")
        public String practiceId;
        @SerializedName("questions")
        public ArrayList<PatEnrConsentQuestionsData> questionsData;
        @SerializedName("sign_rects")
        public ArrayList<CareCinchSignAreaData> signAreaData;
        @SerializedName("title")
        public String title;
        @SerializedName("updated")
        public String updated;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("upload_uuid")
        public String uploadUuid;
        /**
         * Transient, so it is left out of both Java serialization and Gson's JSON mapping.
         */
        public transient boolean markDisabled = false;

        /**
         * A shallow copy: the clone shares the questionsData and signAreaData lists with the
         * original. The class implements Cloneable, so the catch only rewraps a checked exception.
         */
        @Override
        public PatEnrConsentData clone() {
            try {
                return (PatEnrConsentData) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public String toString() {
            return TextUtils.getValidText(description);
        }

        public boolean isValidQuestionsData() {
            return ListUtil.isValidList(questionsData);
        }

        public boolean isDefaultConsent() {
            return TextUtils.getBoolFromStr(isDefault);
        }

        /**
         * A valid signAreaData list is taken to mean that several signatures are needed.
         */
        public boolean requireMultipleSigns() {
            return ListUtil.isValidList(signAreaData);
        }
    }

    /**
     * True when the list is valid and at least one item's isDefault string reads as true to
     * TextUtils.getBoolFromStr.
     */
    public boolean hasDefaultConsents() {
        return getInstance().isDataValid() && getInstance().response.data.stream().anyMatch(data -> data.isDefaultConsent());
    }
}
