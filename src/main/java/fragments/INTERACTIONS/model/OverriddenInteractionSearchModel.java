/*
 * Keeps the overridden interaction search criteria in a lazily created singleton shared by the
 * search screen and the code that reads the criteria. It holds the date range, the chosen
 * InteractionType, a direction string, the page number and an advanced-search flag. It turns these
 * into readable filter labels and server date strings. onClearData wipes the values and drops the
 * instance, while resetDefaults clears only the filter values on the live one.
 */
package fragments.INTERACTIONS.model;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;

public class OverriddenInteractionSearchModel implements ClearAllModelsListener {
    private static OverriddenInteractionSearchModel instance = null;
    public String dateFrom = "";
    public String dateTo = "";
    public InteractionSettingModel.InteractionType interactionType;
    /**
     * Used by isDrugOverride and isAllergyOverride as an extra match, and copied into the type key
     * when that key is empty.
     */
    public String direction = "";
    public int page = 1;
    public boolean isAdvanceSearch;
    /**
     * Labels rebuilt by setFilterStr, one for each active criterion.
     */
    public ArrayList<String> appliedFilters = new ArrayList<>();

    private OverriddenInteractionSearchModel() {
    }

    public static OverriddenInteractionSearchModel getInstance() {
        if (OverriddenInteractionSearchModel.instance == null)
            OverriddenInteractionSearchModel.instance = new OverriddenInteractionSearchModel();
        return OverriddenInteractionSearchModel.instance;
    }

    @Override
    public boolean onClearData() {
        // The fields are reset on this object before the instance is dropped, and the next
        // getInstance makes a fresh one; isAdvanceSearch is left unchanged here.
        if (instance != null) {
            direction = "";
            interactionType = null;
            dateTo = "";
            dateFrom = "";
            page = 1;

            if (instance.appliedFilters != null)
                instance.appliedFilters.clear();
            instance = null;
        }
        return true;
    }

    /**
     * Unlike onClearData, this keeps the instance and leaves page and direction unchanged.
     */
    public void resetDefaults() {
        appliedFilters.clear();
        interactionType = null;
        dateFrom = "";
        dateTo = "";
        isAdvanceSearch = false;
    }

    /**
     * The list is cleared first so repeated calls do not pile up labels; the date label always
     * comes before the type label.
     */
    public void setFilterStr() {
        appliedFilters.clear();
        setDateStr();
        setTypeStr();
    }

    /**
     * Both dates set gives one label, "Date: A to B"; only dateTo set gives "To: B"; neither set
     * adds no label.
     */
    private void setDateStr() {
        if (TextUtils.isTextValid(getInstance().dateFrom) && TextUtils.isTextValid(getInstance().dateTo)) {
            appliedFilters.add("Date: " + getInstance().dateFrom + " to " + getInstance().dateTo);
        } else if (TextUtils.isTextValid(getInstance().dateFrom)) {
            appliedFilters.add("From: " + getInstance().dateFrom);
        } else if (TextUtils.isTextValid(getInstance().dateTo)) {
            appliedFilters.add("To: " + getInstance().dateTo);
        }
    }

    private void setTypeStr() {

        if (interactionType != null && TextUtils.isTextValid(interactionType.key)) {
            // All is added as is; other keys go through makeFirstLetterCapital.
            if (interactionType.key.equalsIgnoreCase("All"))
                appliedFilters.add("Interaction Type: All");
            else
                appliedFilters.add("Interaction Type: " + TextUtils.makeFirstLetterCapital(interactionType.key));
        }
    }

    /**
     * With forService true and a date present, the date is converted with
     * DateTimeUtil.getServerDate for the request; otherwise the stored display text comes back
     * through getValidText.
     */
    public String getDateFrom(boolean forService) {
        if (forService && TextUtils.isTextValid(dateFrom)) {
            return DateTimeUtil.getServerDate(dateFrom);
        } else
            return TextUtils.getValidText(dateFrom);
    }

    public String getDateTo(boolean forService) {
        if (forService && TextUtils.isTextValid(dateTo)) {
            return DateTimeUtil.getServerDate(dateTo);
        } else
            return TextUtils.getValidText(dateTo);
    }

    /**
     * Returns 1 when the type key is Drug Drug Interaction or All, or when direction names Drug
     * Drug Interaction, and 0 otherwise; on a match with an empty key, direction is copied into
     * the key. interactionType must be set before calling, because its key is read directly.
     */
    public int isDrugOverride() {
        if (TextUtils.areTwoStrEqIgnore(interactionType.key, "Drug Drug Interaction") || TextUtils.areTwoStrEqIgnore(interactionType.key, "All") || direction.equalsIgnoreCase("Drug Drug Interaction")) {
            if (!TextUtils.isTextValid(interactionType.key))
                interactionType.key = direction;
            return 1;
        }
        return 0;

    }

    /**
     * Same scheme for Drug Allergy Interaction; with the key All, both this method and
     * isDrugOverride return 1.
     */
    public int isAllergyOverride() {
        if (TextUtils.areTwoStrEqIgnore(interactionType.key, "Drug Allergy Interaction") || TextUtils.areTwoStrEqIgnore(interactionType.key, "All") || direction.equalsIgnoreCase("Drug Allergy Interaction")) {
            if (!TextUtils.isTextValid(interactionType.key))
                interactionType.key = direction;
            return 1;
        }
        return 0;
    }

    /**
     * Reads the page of the shared instance, not of this object.
     */
    public int getPage() {
        return getInstance().page;
    }
}
