/*
 * Holds the fixed labels, messages and keys for medication interaction dialogs, converts between
 * them, and builds radio-button groups that let the user pick one medication. Each radio button's
 * checked listener writes its MedData into the shared static selectedMed, so whichever button was
 * checked last is the one that isSelectedMedActive and other readers see. Dialog wording is picked
 * from a direction (DIR_REMOVE or DIR_OVERRIDE) and a medication type (KEY_ACTIVE or KEY_PENDING).
 * Override reasons map between display text and stored keys in both directions.
 */
package util.utilities;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import fragments.Case.CaseUtil;
import fragments.eRx.models.MedData;
import fragments.eRx.models.MedicationInteraction;

import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class InteractionUtil {

    public static final String DRUG_ALLERGY_INTERACTION = "Drug Allergy Interaction";
    public static final String DRUG_DRUG_INTERACTION = "Drug Drug Interaction";

    public static final String ALL = "All";
    public static final String MAJOR_SEVERITY = "Major";
    public static final String MINOR_SEVERITY = "Minor";
    public static final String MODERATE_SEVERITY = "Moderate";

    public static final String PROVIDER_APPROVED = "Provider Approved";
    public static final String PATIENT_INFORMED = "Patient has been informed of this interaction";
    public static final String OTHER = "Other";
    public static final String EMPTY_COMMENT_MSG = "Please enter comments";

    public static final String NO_MED_INTER_MSG = "No interactions for the Medicine";
    public static final String NO_AllERGY_INTER_MSG = "No interactions for Allergies";
    public static final String MED_INTER_VIEW_DENIED = "You don't have permissions to view medication interactions";
    public static final String ALLERGY_INTER_VIEW_DENIED = "You don't have permissions to view allergy interactions";
    public static final String TITLE_REMOVE_MEDICATION = "Remove Medication";
    public static final String TOP_TEXT_REMOVE_REASON = "Why do you want to remove?";
    public static final String TOP_TEXT_REMOVE = "Select the medication to be removed";
    public static final String TOP_TEXT_OVERRIDE = "Please select a reason for overriding interaction alert ";
    public static final String TOP_TEXT_OVERRIDE_CONFIRMATION = "Are you sure you want to override interaction alert?";
    public static final String TOP_TEXT_CONFIRM_REMOVE = "Are you sure you want to remove medication?";
    public static final String TITLE_OVERRIDDEN_ALERTS = "Overridden Interaction Alerts";

    public static final String REASON = "Reason";
    public static final String OVERRIDE_REASON = "Override Reason";
    public static final String TYPE = "Type";
    public static final String OVERRIDDEN_BY = "Overridden By";

    /**
     * Stored keys paired with PROVIDER_APPROVED, PATIENT_INFORMED and OTHER by getReasonByKey and
     * getKeyByReason.
     */
    public static final String KEY_OTHER = "other";
    public static final String KEY_PAT_INFORMED = "patient_informed";
    public static final String KEY_PROV_APPROVED = "provider_approved";
    /**
     * Medication-type keys read by getDialogTitle and getMedType; only KEY_ACTIVE maps to ACTIVE,
     * and any other value maps to PENDING.
     */
    public static final String KEY_ACTIVE = "Key Active";
    public static final String KEY_PENDING = "Key Pending";

    public static final String ACTIVE = "active";
    public static final String PENDING = "pending";

    public static final String REMOVE = "Remove Medication";
    public static final String OVERRIDE = "Override Alert";
    public static final String OVERRIDE_ALL = "Override All";

    public static final String INTERACTION_ALERT = "Interaction Alert";
    public static final String UPDATE_INTERACTION = "Updating Interaction";

    public static final String INTER_ALERT_FOR_ACTIVE = "Alert from Active Medications";
    public static final String INTER_ALERT_FOR_PENDING = "Alert from Pending Medications";
    public static final String INTER_ALERT_FOR_ALLERGIES = "Alert from Allergies";

    public static final String APPROVE_AND_SEND = "approveAndSend";
    public static final String APPROVE_AND_PRINT = "approveAndPrint";

    /**
     * DIR_REMOVE and DIR_OVERRIDE are the values that isFromRemove and isFromOverride test for.
     */
    public static final String DIR_REMOVE = "Direction Remove";
    public static final String DIR_OVERRIDE = "Direction Override";
    public static final String DIR_DRUG = "overridden_interaction_alerts_drug_drug";
    public static final String DIR_ALLERGY = "overridden_interaction_alerts_drug_allergy";



    /**
     * Created lazily by getInstance; every other member is static, so the instance itself carries
     * no state.
     */
    private static InteractionUtil mInstance = null;
    /**
     * Set by the checked listener of every radio button built here, so it holds the medication
     * whose button was checked most recently. It keeps its old value when no button is ever
     * checked.
     */
    public static MedData selectedMed;
    public static final String KEY_MED_ID = "keyMedId";

    public static InteractionUtil getInstance()
    {
        if(mInstance == null)
            mInstance = new InteractionUtil();

        return mInstance;
    }


    /**
     * medType -> KEY_ACTIVE / KEY_PENDING
     * direction -> DIR_REMOVE / DIR_OVERRIDE
     */


    public static boolean isFromRemove(String direction){
        // direction must be non-null; the match ignores case.
        return direction.equalsIgnoreCase(DIR_REMOVE);
    }


    public static boolean isFromOverride(String direction){
        return direction.equalsIgnoreCase(DIR_OVERRIDE);
    }


    /**
     * Any direction other than DIR_REMOVE, including DIR_OVERRIDE, falls through to the alert
     * titles. For example, medType "Key Active" gives INTER_ALERT_FOR_ACTIVE, while "Key Pending"
     * or any other non-empty text gives INTER_ALERT_FOR_PENDING. An invalid medType gives
     * INTER_ALERT_FOR_ALLERGIES.
     */
    public static String getDialogTitle(String direction, String medType){

        if(isFromRemove(direction))
            return REMOVE;
        else{
            if(TextUtils.isTextValid(medType)){

                if(medType.equalsIgnoreCase(KEY_ACTIVE))
                    return INTER_ALERT_FOR_ACTIVE;
                else
                    return INTER_ALERT_FOR_PENDING;
            }

            return INTER_ALERT_FOR_ALLERGIES;

        }

    }


    /**
     * medDirection must be non-null; only KEY_ACTIVE (case ignored) yields "active", and every
     * other value yields "pending".
     */
    public static String getMedType(String medDirection){
        return medDirection.equalsIgnoreCase(InteractionUtil.KEY_ACTIVE) ? InteractionUtil.ACTIVE : InteractionUtil.PENDING;
    }


    /**
     * Wraps the interaction's radio group in a vertical LinearLayout that uses CaseUtil's default
     * params with weight 1.
     */
    public static View getRadioBtnView(FragmentActivity context, MedicationInteraction medicationInteraction){

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(CaseUtil.getDefaultLayoutParams(1.0f));

        linearLayout.addView(getRadioGroup(context, medicationInteraction));

        return linearLayout;
    }


    /**
     * Lists drug2 before drug1 and checks drug2, whose listener then sets selectedMed to drug2
     * while the group is being built. A side with an invalid name is left out. When both names are
     * invalid the group is empty and selectedMed is left as it was.
     */
    private static View getRadioGroup(FragmentActivity activity, MedicationInteraction medicationInteraction) {

        RadioGroup radioGroup = new RadioGroup(activity);
        radioGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
        radioGroup.setOrientation(LinearLayout.VERTICAL);

        if(TextUtils.isTextValid(medicationInteraction.drug2Name)){

            MedData med2 = InteractionUtil.getMappMedData(medicationInteraction.dsMedicationId2, medicationInteraction.drug2Name, medicationInteraction.rcopiaId2Status);
            RadioButton radioButton = getRadioBtn(activity, med2);
            RadioButton rb = new RadioButton(activity);
            // Replaces the id and text set by getRadioBtn; the text here shows the status as
            // given, without the capitalised first letter that getRadioBtn applied.
            radioButton.setId(View.generateViewId());
            radioButton.setText(med2.drugName + " " + TextUtils.getBracketEncStr(med2.medStatus));
            radioButton.setTextColor(Color.parseColor("#FF179CD8"));
            radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked)
                    InteractionUtil.selectedMed = med2;
            });
            // Checked after the listener is attached, so selectedMed becomes med2 right away.
            radioButton.setChecked(true);
            radioGroup.addView(radioButton);
        }

        if(TextUtils.isTextValid(medicationInteraction.drug1Name)){

            // drug1 is added unchecked and becomes selectedMed only when the user picks it.
            MedData med1 = InteractionUtil.getMappMedData(medicationInteraction.dsMedicationId1, medicationInteraction.drug1Name, medicationInteraction.rcopiaId1status);
            RadioButton radioButton = getRadioBtn(activity, med1);
            radioGroup.addView(radioButton);
        }

        return radioGroup;
    }

    /**
     * Each button gets a generated id so the RadioGroup can track which one is checked. The label
     * is the drug name followed by its status, first letter capitalised and wrapped by
     * TextUtils.getBracketEncStr.
     */
    private static RadioButton getRadioBtn(FragmentActivity activity, MedData med){
        RadioButton radioButton = new RadioButton(activity);
        radioButton.setId(View.generateViewId());
        radioButton.setText(med.drugName + " " + TextUtils.getBracketEncStr(TextUtils.makeFirstLetterCapital(med.medStatus)));
        radioButton.setTextColor(Color.parseColor("#FF179CD8"));
        radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked)
                InteractionUtil.selectedMed = med;
        });

        return radioButton;
    }


    /**
     * Builds one button per MedData in list order and checks the first, so selectedMed is set to
     * the first element as soon as the group is built. A list that ListUtil.isValidArrayList
     * rejects gives an empty group and leaves selectedMed untouched.
     */
    public static View getRadioGroup(FragmentActivity activity, ArrayList<MedData> list){

        RadioGroup radioGroup = new RadioGroup(activity);
        radioGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
        radioGroup.setOrientation(LinearLayout.VERTICAL);

        if(ListUtil.isValidArrayList(list)){

            int index = 0;
            for(MedData med : list) {
                RadioButton radioButton = new RadioButton(activity);
                radioButton.setId(View.generateViewId());
                radioButton.setText(med.drugName + " " + TextUtils.getBracketEncStr(med.medStatus));
                radioButton.setTextColor(Color.parseColor("#FF179CD8"));
                radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if(isChecked)
                        InteractionUtil.selectedMed = med;
                });
                // index only singles out the first element; later buttons start unchecked.
                if(index == 0)
                    radioButton.setChecked(true);

                index++;

                radioGroup.addView(radioButton);
            }

        }

        return radioGroup;
    }


    /**
     * Matches keys ignoring case, so "Other" gives OTHER; an unknown or invalid key gives an empty
     * string.
     */
    public static String getReasonByKey(String key){

        if(TextUtils.isTextValid(key)){
            if(key.equalsIgnoreCase(KEY_PROV_APPROVED))
                return PROVIDER_APPROVED;
            else if(key.equalsIgnoreCase(KEY_PAT_INFORMED))
                return PATIENT_INFORMED;
            else if(key.equalsIgnoreCase(KEY_OTHER))
                return OTHER;

        }

        return "";
    }

    /**
     * Unlike getReasonByKey, the match here is exact and case-sensitive. reason must be non-null,
     * because switching on a null String throws. Unknown text gives an empty string.
     */
    public static String getKeyByReason(String reason){

        switch (reason){

            case PROVIDER_APPROVED:
                return KEY_PROV_APPROVED;

            case PATIENT_INFORMED:
                return KEY_PAT_INFORMED;

            case OTHER:
                return KEY_OTHER;

            default:
                return "";


        }

    }



    /**
     * Passes the first two dash-separated parts through TextUtils.makeFirstLetterCapital and joins
     * them with one dash; for example, "minor-moderate" comes out as "Minor-Moderate". Any later
     * parts are dropped, and invalid input gives an empty string.
     */
    public static String getStrCapsWithDash(String severity){
        String sev = "";
        boolean isValid = TextUtils.isTextValid(severity);
        if(isValid){
            String[] arr = severity.split("-");
            if(arr.length > 0){
                sev = TextUtils.makeFirstLetterCapital(arr[0]) + "-" + TextUtils.makeFirstLetterCapital(arr[1]);
            }
        }

        return sev;
    }

    /**
     * Replaces every occurrence; for example, INTERACTION_ALERT "Interaction Alert" becomes
     * "Interaction Alerts". title must be non-null.
     */
    public static String getTitleStr(String title){
        title = title.replace("Alert", "Alerts");
        return title;
    }




    /**
     * Builds a MedData from one side of an interaction; although the parameters are named for drug
     * 1, the drug-2 fields are passed through it as well.
     */
    private static MedData getMappMedData(String dsMedId, String drug1Name, String rcopiaId1status) {

        MedData medData = new MedData();
        medData.drugName = drug1Name;
        medData.medId = dsMedId;
        medData.medStatus = rcopiaId1status;

        return medData;
    }




    /**
     * Reads the shared selectedMed, so a radio button must have set it first, and a null
     * selectedMed throws. The status is compared with ACTIVE through TextUtils.areTwoStrEqIgnore.
     */
    public static boolean isSelectedMedActive(){

        return TextUtils.areTwoStrEqIgnore(InteractionUtil.selectedMed.medStatus, InteractionUtil.ACTIVE);
    }

}
