/*
 * Holds the fields of one e-consent being added, shared through a lazily created static instance.
 * Each getter passes its raw field through TextUtils.getValidText instead of returning it
 * directly, but the public fields can still be written and read without that step. onClearData
 * drops the shared instance, so the next getInstance call starts with every field unset.
 */
package fragments.Demographic.Consent.models;

import util.utilities.TextUtils;

public class AddEConsentModel {


    private static AddEConsentModel instance;

    public String number;
    public String email;
    public String validity;
    public String categoryId;
    public String templateId;
    public String consentDesc;
    public boolean isCreateNew;


    public static AddEConsentModel getInstance() {
        if (instance == null) {
            instance = new AddEConsentModel();
        }
        return instance;
    }

    private AddEConsentModel() {
    }


    public String getEmail() {
        return TextUtils.getValidText(email);
    }


    public String getConsentDesc() {
        return TextUtils.getValidText(consentDesc);
    }


    public String getNumber() {
        return TextUtils.getValidText(number);
    }


    public String getValidity() {
        return TextUtils.getValidText(validity);
    }


    public String getTemplateId() {
        return TextUtils.getValidText(templateId);
    }


    public String getCategoryId() {
        return TextUtils.getValidText(categoryId);
    }


    public void onClearData() {
        instance = null;
    }


}
