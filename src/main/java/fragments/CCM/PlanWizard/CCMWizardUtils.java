/*
 * Static helpers for the CCM plan wizard: shared type and consent constants, a pharmacy check, a
 * lab filter builder, and lookups that find an entry in a metadata list by a case-insensitive
 * match on one field. The list lookups copy the first match's fields into a new object, or return
 * an empty object when the list is null or nothing matches, so they never return null.
 * getAcpTimeByKey instead returns the shared entry itself, or null. prepareFilterModel reads and
 * resets shared AppData navigation state, so its result depends on whether a voice lab request is
 * pending.
 */
package fragments.CCM.PlanWizard;

import evvoVan.models.LabVoiceModel;

import fragments.AWV.advanceDirective.models.AdvanceDirectiveMetaModel;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.PlanWizard.models.ProblemMeta;
import fragments.Labs.LabFilterOptions;

import java.util.ArrayList;
import java.util.Iterator;

import models.Patient;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;

public class CCMWizardUtils
{

    public static String DRUG_ALLERGY_TYPE = "drug_allergy";

    public static final String PRESCRIPTION_HISTORY = "eprescription_history";

    public static final String CHRONIC_TYPE = "Chronic";

    public static final String MEDICATION = "Medication";

    public static final String EDUCATION = "Education";

    public static final String OTHER_INTERVENTION = "Interventions(Other)";

    public static final String CCM_CONSENT = "ccm_consent";

    public static final String RPM_CONSENT = "rpm_consent";




    /**
     * True only when pharmacyId is neither null nor empty; patient itself must not be null.
     */
    public  static boolean checkPharmacyAdded(Patient patient)
    {
        return patient.pharmacyId!=null&&!patient.pharmacyId.isEmpty();
    }



    /**
     * Returns currentModel; the other LabFilterOptions built here is not returned.
     */
    public static LabFilterOptions prepareFilterModel( )
    {

        LabFilterOptions model = new LabFilterOptions();
        LabFilterOptions currentModel = new LabFilterOptions();

        // A pending voice request for CCM labs is used up here: the flag is reset to
        // HEALTH_CONDITION, so the next call takes the default branch.
        if (AppData.getInstance().patientNavigationFragment == AppData.CarePlanVoiceNavigation.CCM_LABS)
        {
            AppData.getInstance().patientNavigationFragment = AppData.CarePlanVoiceNavigation.HEALTH_CONDITION;

            // Voice start and end dates are copied only when non-empty; otherwise those fields
            // keep the LabFilterOptions defaults.
            if (LabVoiceModel.getInstance().startDate != null && !LabVoiceModel.getInstance().startDate.isEmpty()) {
                currentModel.startDate = LabVoiceModel.getInstance().startDate;
            }
            if (LabVoiceModel.getInstance().endDate != null && !LabVoiceModel.getInstance().endDate.isEmpty()) {
                currentModel.endDate = LabVoiceModel.getInstance().endDate;
            }
            // The voice path filters by the date range and leaves encounter blank.
            currentModel.option = "data";
            currentModel.encounter = "";


            Logger.log("Lab Start and End data === " + currentModel.startDate + ":::" + currentModel.endDate);

        } else
        {

            // Without a voice request, the filter uses the encounter option with blank encounter
            // and dates.
            currentModel.option = "encounter";
            currentModel.encounter = "";
            currentModel.startDate = "";
            currentModel.endDate = "";

        }

        return currentModel;
    }


    /**
     * id must be non-null because equalsIgnoreCase is called on it, while entries with a null id
     * simply fail to match. For example, id "ab" matches an entry "AB", and the copy keeps the
     * list's "AB".
     */
    public static MetaIdName getMetaIdNameObjectById(String id, ArrayList<MetaIdName> data)
    {
        MetaIdName metaIdName = new MetaIdName();

        if (data != null) {
            for (MetaIdName obj : data) {
                if (id.equalsIgnoreCase(obj.id)) {
                    metaIdName.id = obj.id;
                    metaIdName.name=obj.name;
                    break;
                }
            }
        }

        return metaIdName;
    }

    /**
     * Same copy-on-first-match lookup as by id, but compares name; name must be non-null.
     */
    public static MetaIdName getMetaIdNameObject(String name, ArrayList<MetaIdName> data) {

        MetaIdName metaIdName = new MetaIdName();
        if (data != null) {
            for (MetaIdName obj : data) {
                if (name.equalsIgnoreCase(obj.name)) {
                    metaIdName.id = obj.id;
                    metaIdName.name=obj.name;
                    break;
                }
            }
        }
        return metaIdName;
    }


    /**
     * Matches on key, case-insensitively; a null data list or no match returns an empty
     * MetaKeyValue.
     */
    public static MetaKeyValue getMetaValueKeyObject(String key, ArrayList<MetaKeyValue> data) {

        MetaKeyValue metaKeyValue = new MetaKeyValue();
        if (data != null) {
            for (MetaKeyValue obj : data) {
                if (key.equalsIgnoreCase(obj.key)) {
                    metaKeyValue.key = obj.key;
                    metaKeyValue.value=obj.value;
                    break;
                }
            }
        }
        return metaKeyValue;
    }

    /**
     * Reverse of the key lookup: matches on value and copies both key and value.
     */
    public static MetaKeyValue getMetaKeyValueObject(String value, ArrayList<MetaKeyValue> data) {

        MetaKeyValue metaKeyValue = new MetaKeyValue();
        if (data != null) {
            for (MetaKeyValue obj : data) {
                if (value.equalsIgnoreCase(obj.value)) {
                    metaKeyValue.key = obj.key;
                    metaKeyValue.value=obj.value;
                    break;
                }
            }
        }
        return metaKeyValue;
    }


    /**
     * Copies the MetaIdTitle whose title matches, ignoring case; empty if none matches.
     * @param metaList ArrayList<MetaIdTitle>
     */
    public static MetaIdTitle getMetaIdTitleObject(String inputStr, ArrayList<MetaIdTitle> metaList)
    {
        MetaIdTitle metaIdTitleObj = new MetaIdTitle();

        if (metaList != null)
        {
            for (MetaIdTitle obj : metaList)
            {
                // inputStr must be non-null; the loop stops at the first matching title.
                if (inputStr.equalsIgnoreCase(obj.title))
                {
                    metaIdTitleObj.id = obj.id;
                    metaIdTitleObj.title = obj.title;
                    break;
                }
            }
        }
        return metaIdTitleObj;
    }

    /**
     * Copies the ProblemMeta whose title matches, ignoring case; empty if none matches.
     * @param metaList ArrayList<ProblemMeta>
     */
    public static ProblemMeta getProblemMetaObject(String inputStr, ArrayList<ProblemMeta> metaList) {

        ProblemMeta problemMetaObj = new ProblemMeta();

        if (metaList != null) {
            for (ProblemMeta obj : metaList) {
                // Unlike the id/title copy, this one also carries notes and active.
                if (inputStr.equalsIgnoreCase(obj.title)) {
                    problemMetaObj.id = obj.id;
                    problemMetaObj.title = obj.title;
                    problemMetaObj.notes = obj.notes;
                    problemMetaObj.active = obj.active;
                    break;
                }
            }
        }
        return problemMetaObj;
    }

    public static AdvanceDirectiveMetaModel.ACPTime getAcpTimeByKey(String key) {
        // The nested response path is read only after the meta model's validity check passes;
        // otherwise the method returns null.
        if (AdvanceDirectiveMetaModel.getInstance().isValidACPTimeData()) {

            // A key that fails TextUtils.isValidValues falls back to the first ACP time.
            if (!TextUtils.isValidValues(key))
                return AdvanceDirectiveMetaModel.getInstance().response.data.consent.acpTimes.get(0);

            for (AdvanceDirectiveMetaModel.ACPTime acpTime :
                    AdvanceDirectiveMetaModel.getInstance().response.data.consent.acpTimes) {
                // Returns the live list entry, not a copy, so changes made by callers affect the
                // shared meta model.
                if (key.equalsIgnoreCase(acpTime.key))
                    return acpTime;
            }
        }
        return null;
    }
}
