/*
 * Keeps the option lists for the birth-history form in one shared instance, as parsed by Gson from
 * a response of code, msg and data. setList installs a parsed object as that instance; until then
 * getInstance supplies an empty one whose data is null. Every read of the lists goes through
 * getData, which reads the shared instance rather than the object it is called on, so all
 * instances see the same lists. Each isValid method needs non-null data and a list that passes
 * ListUtil.isValidList. Each list getter returns either the stored list itself or a new empty list
 * when its check fails.
 */
package fragments.AWV.Histories.BirthHistory.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class BirthHistoryMetaModel extends BaseModel {
    /**
     * Shared instance read by every getData call; setList replaces it wholesale.
     */
    private static BirthHistoryMetaModel instance;

    /**
     * Creates an empty instance on first use, so the result is never null, but its response.data
     * stays null until setList installs a parsed object.
     */
    public static BirthHistoryMetaModel getInstance() {
        if (instance == null)
            instance = new BirthHistoryMetaModel();
        return instance;
    }

    /**
     * Ignores this object and replaces the shared instance with obj; passing null makes the next
     * getInstance create a new empty one.
     */
    public void setList(BirthHistoryMetaModel obj) {
        instance = obj;
    }

    public Response response;

    /**
     * Gives each instance a Response, so response.data can be read on an instance built by
     * getInstance; data itself starts null.
     */
    public BirthHistoryMetaModel() {
        response = new Response();
    }

    /**
     * Always reads the shared instance, so the result is the same whichever object it is called
     * on, and it may be null.
     */
    public Data getData() {
        return getInstance().response.data;
    }

    /**
     * False until setList installs an object whose response carries data.
     */
    public boolean isValidData() {
        return getData() != null;
    }

    /**
     * Pattern for every isValid method below: data is checked first, so getData() is never
     * dereferenced while null, and then the named list must pass ListUtil.isValidList.
     */
    public boolean isValidMarStatList() {
        return isValidData() && ListUtil.isValidList(getData().maritalStatusList);
    }

    public boolean isValidUltSoundList() {
        return isValidData() && ListUtil.isValidList(getData().ultSoundResList);
    }

    public boolean isValidBirthHxIllList() {
        return isValidData() && ListUtil.isValidList(getData().radChBtnList);
    }

    public boolean isValidBirthHxGbsList() {
        return isValidData() && ListUtil.isValidList(getData().birthHxGbsList);
    }

    public boolean isValidBirthHxlabList() {
        return isValidData() && ListUtil.isValidList(getData().birthHxLabsList);
    }

    public boolean isValidBirthHxInfList() {
        return isValidData() && ListUtil.isValidList(getData().birthHxInfectionList);
    }

    public boolean isValidPregMedList() {
        return isValidData() && ListUtil.isValidList(getData().pregMedList);
    }

    public boolean isValidConfDetailList() {
        return isValidData() && ListUtil.isValidList(getData().confDetailList);
    }

    public boolean isValidDelivTypeList() {
        return isValidData() && ListUtil.isValidList(getData().deliveryTypeList);
    }

    public boolean isValidCesReasonList() {
        return isValidData() && ListUtil.isValidList(getData().cesReasonList);
    }

    public boolean isValidHxFeverList() {
        return isValidData() && ListUtil.isValidList(getData().birthHxFeverList);
    }

    public boolean isValidHxResList() {
        return isValidData() && ListUtil.isValidList(getData().birthHxResList);
    }

    public boolean isValidPosNegList() {
        return isValidData() && ListUtil.isValidList(getData().posNegStrList);
    }

    public boolean isValidOxyRouteList() {
        return isValidData() && ListUtil.isValidList(getData().oxyRouteList);
    }

    public boolean isValidMethodologyList() {
        return isValidData() && ListUtil.isValidList(getData().methodologyList);
    }

    public boolean isValidHxNICUlist() {
        return isValidData() && ListUtil.isValidList(getData().birthHxNICUlist);
    }

    public boolean isValidReasonList() {
        return isValidData() && ListUtil.isValidList(getData().reasonList);
    }

    public boolean isValidAbnormList() {
        return isValidData() && ListUtil.isValidList(getData().abnormalityList);
    }

    public boolean isValidMedList() {
        return isValidData() && ListUtil.isValidList(getData().medList);
    }

    public boolean isValidInfFormulaList() {
        return isValidData() && ListUtil.isValidList(getData().infantFormulaList);
    }

    public boolean isValidHxGbsAntList() {
        return isValidData() && ListUtil.isValidList(getData().birthHxGbsAntList);
    }

    public boolean isValidAlcFreqList() {
        return isValidData() && ListUtil.isValidList(getData().birthHxConfAlcFreqList);
    }


    /**
     * Returns the stored list itself, so changes made by the caller alter the shared data; on
     * failure it returns a new empty list, which the caller can fill without touching the model.
     */
    public ArrayList<String> getMaritalStatusList() {
        if (isValidMarStatList()) {
            return getData().maritalStatusList;
        } else return new ArrayList<>();
    }

    /**
     * Calling getInstance() before getData() changes nothing, since getData already reads the
     * shared instance.
     */
    public ArrayList<String> getUltraSoundResList() {
        if (isValidUltSoundList()) {
            return getInstance().getData().ultSoundResList;
        } else return new ArrayList<>();
    }

    /**
     * Each item holds the RadioButton and CheckBox label lists for one illness entry.
     */
    public ArrayList<RadioCheckBtns> getHxIllList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().radChBtnList;
        } else return new ArrayList<>();
    }

    /**
     * Same return rule as the getters above: either the stored list or a new empty list.
     */
    public ArrayList<BirthHxGbs> getHxGbsList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().birthHxGbsList;
        } else return new ArrayList<>();
    }

    public ArrayList<BirthHxLabs> getHxLabList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().birthHxLabsList;
        } else return new ArrayList<>();
    }

    public ArrayList<String> getHxInfList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().birthHxInfectionList;
        } else return new ArrayList<>();
    }

    public ArrayList<String> getPregMedList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().pregMedList;
        } else return new ArrayList<>();
    }

    public ArrayList<ConfidentialDetail> getConfDetailList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().confDetailList;
        } else return new ArrayList<>();
    }

    public ArrayList<String> getDeliveryTypeList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().deliveryTypeList;
        } else return new ArrayList<>();
    }

    public ArrayList<String> getCesReasonList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().cesReasonList;
        } else return new ArrayList<>();
    }

    public ArrayList<BirthHxFever> getHxFeverList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().birthHxFeverList;
        } else return new ArrayList<>();
    }

    /**
     * Resuscitation entries reuse the BirthHxFever shape, a type plus an options list.
     */
    public ArrayList<BirthHxFever> getHxResusList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().birthHxResList;
        } else return new ArrayList<>();
    }

    public ArrayList<String> getPosNegList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().posNegStrList;
        } else return new ArrayList<>();
    }

    public ArrayList<String> getOxyRouteList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().oxyRouteList;
        } else return new ArrayList<>();
    }

    public ArrayList<String> getMethodologyList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().methodologyList;
        } else return new ArrayList<>();
    }

    /**
     * BirthHxNICU items carry only a question string.
     */
    public ArrayList<BirthHxNICU> getHxNICUlist() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().birthHxNICUlist;
        } else return new ArrayList<>();
    }

    public ArrayList<String> getReasonList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().reasonList;
        } else return new ArrayList<>();
    }

    public ArrayList<String> getAbnormList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().abnormalityList;
        } else return new ArrayList<>();
    }

    public ArrayList<String> getMedList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().medList;
        } else return new ArrayList<>();
    }

    public ArrayList<String> getInfFormulaList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().infantFormulaList;
        } else return new ArrayList<>();
    }

    public ArrayList<String> getHxGbsAntBioList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().birthHxGbsAntList;
        } else return new ArrayList<>();
    }

    public ArrayList<String> getAlcFreqList() {
        if (isValidBirthHxIllList()) {
            return getInstance().getData().birthHxConfAlcFreqList;
        } else return new ArrayList<>();
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        /**
         * Has no SerializedName, so Gson uses the field name data as the JSON key; the field stays
         * null when that key is absent.
         */
        public Data data;
    }

    /**
     * Each field maps one JSON key inside data to a list of form options. A key must match the
     * server's key exactly as written here for Gson to fill the field, and an absent key leaves
     * the field null.
     */
    public class Data {
        @SerializedName("marital_status")
        ArrayList<String> maritalStatusList;

        @SerializedName("ultrasound_results")
        ArrayList<String> ultSoundResList;

        /**
         * Each entry is an object with RadioButton and CheckBox arrays, not a plain string.
         */
        @SerializedName("birth_hx_illness")
        ArrayList<RadioCheckBtns> radChBtnList;

        @SerializedName("bith_hx_gbs")
        ArrayList<BirthHxGbs> birthHxGbsList;

        @SerializedName("birth_hx_labs")
        ArrayList<BirthHxLabs> birthHxLabsList;

        @SerializedName("birth_hx_infection")
        ArrayList<String> birthHxInfectionList;

        @SerializedName("medication_during_pregnancy")
        ArrayList<String> pregMedList;

        /**
         * Each entry pairs a text-question with its Option list.
         */
        @SerializedName("confidential_detail")
        ArrayList<ConfidentialDetail> confDetailList;

        @SerializedName("delivery_type")
        ArrayList<String> deliveryTypeList;

        @SerializedName("cesarean_reason")
        ArrayList<String> cesReasonList;

        @SerializedName("birth_hx_fever")
        ArrayList<BirthHxFever> birthHxFeverList;

        /**
         * Parsed with the same BirthHxFever type as birth_hx_fever, so each entry needs type and
         * options keys.
         */
        @SerializedName("birth_hx_resuscition")
        ArrayList<BirthHxFever> birthHxResList;

        @SerializedName("positive_negative")
        ArrayList<String> posNegStrList;

        @SerializedName("oxygen_route")
        ArrayList<String> oxyRouteList;

        @SerializedName("methodology")
        ArrayList<String> methodologyList;

        @SerializedName("birth_hx_NICU")
        ArrayList<BirthHxNICU> birthHxNICUlist;

        @SerializedName("reason")
        ArrayList<String> reasonList;

        @SerializedName("abnormality")
        ArrayList<String> abnormalityList;

        @SerializedName("medication")
        ArrayList<String> medList;

        @SerializedName("infant_formulas")
        ArrayList<String> infantFormulaList;

        @SerializedName("birth_hx_gbs_antibiotics")
        ArrayList<String> birthHxGbsAntList;

        /**
         * Plain strings, returned to callers through getAlcFreqList.
         */
        @SerializedName("birth_hx_confidential_alcohol_frequency")
        ArrayList<String> birthHxConfAlcFreqList;
    }

    /**
     * Button label lists for one illness entry; the fields are package-private, so only code in
     * this package reads them directly.
     */
    public class RadioCheckBtns {
        @SerializedName("RadioButton")
        ArrayList<String> rbTextList;

        @SerializedName("CheckBox")
        ArrayList<String> cbTextList;
    }

    /**
     * Fields without SerializedName map to JSON keys named question, type and options.
     */
    public class BirthHxGbs {
        public String question;
        public String type;
        public ArrayList<String> options;
    }

    /**
     * Pairs an attribute name with its options, taken from the keys attribute and options.
     */
    public class BirthHxLabs {
        public String attribute;
        public ArrayList<String> options;
    }

    /**
     * The hyphenated key text-question cannot be a Java name, so SerializedName maps it to
     * textQuestion.
     */
    public class ConfidentialDetail {
        @SerializedName("text-question")
        public String textQuestion;

        @SerializedName("Option")
        public ArrayList<String> optionList;
    }

    /**
     * Shape shared by the fever and resuscitation lists.
     */
    public class BirthHxFever {
        public String type;

        @SerializedName("options")
        public ArrayList<String> optionList;
    }

    public class BirthHxNICU {
        public String question;
    }

    /**
     * Same type-plus-options shape as BirthHxFever, mapped from the keys type and options.
     */
    public class NICUoption {
        public String type;

        @SerializedName("options")
        public ArrayList<String> optionList;
    }

}
