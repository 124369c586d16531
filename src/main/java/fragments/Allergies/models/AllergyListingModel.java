/*
 * Holds the patient's allergy list reply as a singleton that BaseActivity's clear-data listener
 * can drop. setAllAllergiesList installs a parsed reply and then converts its loosely typed
 * interaction payload into AllergyInteractions objects. Every accessor goes through getInstance(),
 * so it reads the installed reply.
 */
package fragments.Allergies.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class AllergyListingModel implements ClearAllModelsListener {
    private static AllergyListingModel allAllergies = null;

    public Response response = new Response();

    public boolean isServiceDataLoaded;

    public AllergyListingModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AllergyListingModel getInstance() {
        if (allAllergies == null) allAllergies = new AllergyListingModel();
        return allAllergies;
    }

    public void setAllAllergiesList(AllergyListingModel obj) {
        // Must come before setInteraction, which reaches the data through getInstance() and would
        // otherwise convert the old reply.
        allAllergies = obj;
        setInteraction();
    }

    @SuppressWarnings("unchecked")
    private void setInteraction() {
        if (getInstance().response.meta == null || getInstance().response.meta.interaction == null)
            return;

        // The payload arrives as a plain Object, so it is turned back into JSON text to be parsed
        // again with a concrete type.
        String strInteraction = GsonUtil.getStrFromObj(getInstance().response.meta.interaction);

        // Only a JSON array is converted; any other shape, such as an object, leaves
        // allergyInteractions at its empty default.
        if (strInteraction.startsWith("[")) {
            try {
                Type userListType = new TypeToken<List<AllergyInteractions>>() {
                }.getType();
                getInstance().response.meta.allergyInteractions = GsonUtil.getGson().fromJson(strInteraction, userListType);
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }

    public boolean isValidAllAllergies() {
        return ListUtil.isValidList(getInstance().response.data);
    }

    @Override
    public boolean onClearData() {
        allAllergies = null;
        return true;
    }

    // Returns empty text when meta is missing or the message fails TextUtils.isTextValid.
    public String getSourceMsg() {
        if (isValidMeta() && TextUtils.isTextValid(getInstance().response.meta.interactionSourceMsg))
            return TextUtils.getValidText(getInstance().response.meta.interactionSourceMsg);
        return "";
    }

    private boolean isValidMeta() {
        return getInstance().response.meta != null;
    }

    public class Response {

        public String msg;

        public String code;

        public ArrayList<PatientAllergy> data;

        public AllergyMeta meta;
    }

    public static class AllergyMeta {

        @SerializedName("interaction_source_msg")
        String interactionSourceMsg;

        @SerializedName("allergen_status_counts")
        public AllergySettingsModel.AllergiesCount allergiesCount;

        @SerializedName("has_no_allergy")
        public String hasNoAllergy;

        @SerializedName("allergy_interactions")
        public Object interaction;

        public ArrayList<AllergyInteractions> allergyInteractions = new ArrayList<>();

    }

}
