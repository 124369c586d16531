/*
 * Search criteria for immunities, kept as one shared instance: a selected type option and a
 * keyword. The keyword methods act on the object they are called on, while isTypeValid and
 * isTypeMatch read the shared instance.
 */
package fragments.Immunization.models;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class ImmunitiesSearchModel implements ClearAllModelsListener {

    private static ImmunitiesSearchModel instance;

    public ImmunizationOptions2LModel type;
    private String keyword;

    public String getKeyword() {
        return TextUtils.getValidText(keyword);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isValidKeyword() {
        return TextUtils.isValidValues(keyword);
    }

    public static ImmunitiesSearchModel getInstance() {
        if(instance == null)
            instance = new ImmunitiesSearchModel();

        return instance;
    }

    private ImmunitiesSearchModel() {
    }

    @Override
    public boolean onClearData() {
        if(instance != null)
            instance = null;

        return true;
    }

    public boolean isTypeValid() {
        return getInstance().type != null;
    }

    /**
     * True only when a type is set and its option id matches slug under
     * TextUtils.areTwoStrEqIgnore.
     */
    public boolean isTypeMatch(String slug) {
        return isTypeValid() && TextUtils.areTwoStrEqIgnore(getInstance().type.getOptionId(), slug);
    }
}
