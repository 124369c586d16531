/*
 * Keeps a shared, lazily created list of EMCode entries and one EMCategory for the encounter flow.
 * addAll merges codes without repeats, updateCodes fills blank titles from descriptions, and
 * containAnyCpt matches code strings against the stored list. onClearData empties the list, drops
 * the instance and also clears the codes held by EnmUtils. The private constructor does no
 * listener registration, unlike the response models in this package.
 */
package fragments.encounter.models;

import fragments.ESuperBill.model.EMCategory;
import fragments.ESuperBill.model.EMCode;
import fragments.encounter.utils.EnmUtils;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class AddEnmDataModel implements ClearAllModelsListener {
    private static AddEnmDataModel _instance;
    public ArrayList<EMCode> codes = new ArrayList<>();
    public EMCategory emCategory;

    private AddEnmDataModel() {
    }

    public static AddEnmDataModel getInstance() {
        if (_instance == null)
            _instance = new AddEnmDataModel();
        return _instance;
    }

    @Override
    public boolean onClearData() {
        if (_instance != null) {
            _instance.codes.clear();
            _instance.emCategory = null;
        }
        _instance = null;
        EnmUtils.getInstance().clearCodes();
        return true;
    }

    /**
     * Appends each value that the list does not already contain (by EMCode equality), keeping
     * first-seen order; null or empty input leaves the list unchanged.
     */
    public void addAll(ArrayList<EMCode> values) {
        if (values != null && !values.isEmpty() && codes != null) {
            for (EMCode cat : values) {
                if (!codes.contains(cat))
                    codes.add(cat);
            }
        }
    }

    /**
     * Only items whose title is null or empty and whose description is non-empty get the
     * description copied into title; existing titles are kept.
     */
    public void updateCodes() {
        if (ListUtil.isValidList(codes)) {
            codes.forEach(item -> {
                if (item.title == null || item.title.isEmpty()) {
                    if (item.description != null && !item.description.isEmpty())
                        item.title = item.description;
                }
            });
        }
    }

    /**
     * Removes every occurrence of cat from list, splits the rest on Constants.COMMA, and returns
     * the stored cptCode of the first code matching a piece, ignoring case and scanning pieces in
     * list order. Returns "" when nothing matches. For example, list "CAT,99213,99214" with cat
     * "CAT" gives pieces "", "99213" and "99214"; if only 99214 is stored, that code's cptCode is
     * returned. The lookup reads the shared instance's codes, not this.codes.
     */
    public String containAnyCpt(String list, String cat){
        String cptCode = "";
        if(TextUtils.isTextValid(list)){
            list=list.replace(cat,"");
            if(TextUtils.isTextValid(list)) {
                String[] valArray = list.split(Constants.COMMA);
                if (valArray.length > 0 && ListUtil.isValidList(getInstance().codes)) {
                    for (String val : valArray) {
                        for (EMCode instance : getInstance().codes) {
                            if (TextUtils.areTwoStrEqIgnore(instance.cptCode, val)){
                                cptCode = instance.cptCode;
                                break;
                            }
                        }
                        // Stops the outer scan at the first piece that found a match, so earlier
                        // pieces win over later ones.
                        if (TextUtils.isTextValid(cptCode)) {
                            break;
                        }
                    }
                }
            }
        }
        return cptCode;
    }
}
