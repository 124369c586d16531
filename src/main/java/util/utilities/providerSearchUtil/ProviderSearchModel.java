/*
 * Holds one provider picked from search: id, name and specialty, and optionally phone, fax and
 * specialty id. It converts between this model, suggestion objects, result maps and the Provider
 * model. The id, name, phone and fax getters append an empty string, so a null field comes back as
 * the text "null", while the specialty getters and toString go through TextUtils.getValidText.
 */
package util.utilities.providerSearchUtil;

import java.util.HashMap;

import models.Provider;

import util.utilities.TextUtils;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;

public class ProviderSearchModel {
    private String mProviderId;
    private String mProviderName;
    private String mProviderSpecialty;
    private String mProviderPhone;
    private String mProviderFax;
    private String mProviderSpecialtyID;

    public ProviderSearchModel() {
    }

    public ProviderSearchModel(String mProviderId, String mProviderName, String mProviderSpecialty) {
        this.mProviderId = mProviderId;
        this.mProviderName = mProviderName;
        this.mProviderSpecialty = mProviderSpecialty;
    }

    public ProviderSearchModel(String mProviderId, String mProviderName, String mProviderSpecialty,
                               String mProviderPhone, String mProviderFax, String specialtyID) {
        this.mProviderId = mProviderId;
        this.mProviderName = mProviderName;
        this.mProviderSpecialty = mProviderSpecialty;
        this.mProviderPhone = mProviderPhone;
        this.mProviderFax = mProviderFax;
        this.mProviderSpecialtyID = specialtyID;
    }

    public String getProviderId() {
        return mProviderId + "";
    }

    public void setProviderId(String mProviderId) {
        this.mProviderId = mProviderId;
    }

    public String getProviderName() {
        return mProviderName + "";
    }

    public void setProviderName(String mProviderName) {
        this.mProviderName = mProviderName;
    }

    public String getProviderSpecialty() {
        return TextUtils.getValidText(mProviderSpecialty);
    }

    public String getProviderSpecialtyID() {
        return TextUtils.getValidText(mProviderSpecialtyID);
    }

    public String getProviderPhone() {
        return mProviderPhone + "";
    }

    public void setProviderPhone(String providerPhone) {
        this.mProviderPhone = providerPhone;
    }

    public void setProviderFax(String providerFax) {
        this.mProviderFax = providerFax;
    }

    public String getProviderFax() {
        return mProviderFax + "";
    }


    public void setProviderSpecialty(String mProviderSpecialty) {
        this.mProviderSpecialty = mProviderSpecialty;
    }

    public void setProviderSpecialtyId(String providerSpecialtyId) {
        this.mProviderSpecialtyID = providerSpecialtyId;
    }

    /**
     * Keeps only id, name and specialty, so phone, fax and specialty id stay null. Returns null
     * for a null object.
     */
    static ProviderSearchModel setProviderData(AutoCompleteObject object) {
        if (object != null) {
            return new ProviderSearchModel(object.id, object.name, object.speciality);
        }
        return null;
    }

    /**
     * Reads six entries by the AutoCompleteUtil keys. A missing key gives null, and a value that
     * is not a String throws ClassCastException.
     */
    public static ProviderSearchModel setProviderDataWithPhoneFax(HashMap<String, Object> map) {
        if (map != null) {
            String providerName = (String) map.get(AutoCompleteUtil.NAME);
            String providerSpecialty = (String) map.get(AutoCompleteUtil.SPECIALITY);
            String providerId = (String) map.get(AutoCompleteUtil.ID);
            String providerPhone = (String) map.get(AutoCompleteUtil.PHONE);
            String providerFax = (String) map.get(AutoCompleteUtil.FAX);
            String providerSpecialtyID = (String) map.get(AutoCompleteUtil.SPECIALITY_ID);
            return new ProviderSearchModel(providerId, providerName, providerSpecialty, providerPhone, providerFax, providerSpecialtyID);
        }
        return null;
    }


    /**
     * Builds a Provider straight from a suggestion without going through this model; null in gives
     * null out.
     */
    public static Provider setSearchProviderData(AutoCompleteObject object) {
        if (object != null) {
            final Provider provider = new Provider();
            provider.name = object.name;
            provider.specialty = object.speciality;
            provider.id = object.id;
            return provider;
        }
        return null;
    }

    @Override
    public String toString() {
        return TextUtils.getValidText(mProviderName);
    }

    /**
     * Copies id, name and specialty only, and the provider must not be null.
     */
    public static ProviderSearchModel getFromProvider(Provider provider) {
        return getFromOldProvider(provider.id, provider.name, provider.specialty);
    }

    private static ProviderSearchModel getFromOldProvider(String id, String name, String speciality) {
        return new ProviderSearchModel(id, name, speciality);
    }

    /**
     * Reads the fields directly rather than through the getters, so null fields stay null instead
     * of becoming "null". Phone, fax and specialty id are not carried over.
     */
    public static Provider getProvider(ProviderSearchModel object) {
        if (object != null) {
            final Provider provider = new Provider();
            provider.name = object.mProviderName;
            provider.specialty = object.mProviderSpecialty;
            provider.id = object.mProviderId;
            return provider;
        }
        return null;
    }
}
