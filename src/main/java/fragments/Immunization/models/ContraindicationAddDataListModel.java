/*
 * Holds, as a shared instance, the contraindications being edited before saving. Items arrive as
 * copies from a saved list or as new entries built from picked options, leave by option id, and
 * are ticked from a keyword list. isDataChanged compares this working list with
 * ContraindicationListModel's saved data, and getJsonData serializes it. Each construction
 * registers the instance with BaseActivity, whose clear-data pass drops both the list and the
 * instance.
 */
package fragments.Immunization.models;

import activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Equator;
import org.json.JSONArray;
import org.json.JSONException;

import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class ContraindicationAddDataListModel implements ClearAllModelsListener {

    private static ContraindicationAddDataListModel _obj;

    /**
     * Working list; new entries go to the front, and it is null only on an instance that has
     * already been cleared.
     */
    private ArrayList<ContraindicationListItemModel> data;

    /**
     * Appends clones to this object's list rather than to the shared instance's list, skipping
     * null or empty input; duplicates are not filtered.
     */
    public void addItemsFromListModel(ArrayList<ContraindicationListItemModel> listData) {
        if (ListUtil.isValidList(listData))
            listData.forEach(m -> this.data.add(m.clone()));
    }

    public ContraindicationAddDataListModel() {
        BaseActivity.addClearDataListener(this);
        this.data = new ArrayList<>();
    }

    public static ContraindicationAddDataListModel getInstance() {
        if (_obj == null)
            _obj = new ContraindicationAddDataListModel();

        return _obj;
    }

    @Override
    public boolean onClearData() {

        _obj.data = null;
        _obj = null;

        return true;
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().data);
    }

    public ArrayList<ContraindicationListItemModel> getData() {
        return getInstance().data;
    }

    /**
     * Inserts a new entry at the front only when no existing entry shares the option id; the
     * result is true when it already existed, meaning nothing was added. Example: with an entry
     * for option id "7", adding option "7" returns true and leaves the list unchanged.
     */
    public boolean addItem(ImmunizationOptionsModel item, boolean isFromSelection) {
        boolean isExists = getInstance().getData().stream().anyMatch(m -> TextUtils.areTwoStrEqIgnore(m.getOptionId(), item.getOptionId()));
        if (!isExists)
            getInstance().data.add(0, transformOptionModel(item, isFromSelection));

        return isExists;
    }

    /**
     * The option's toString() becomes the title, and checked follows isFromSelection.
     */
    private ContraindicationListItemModel transformOptionModel(ImmunizationOptionsModel item, boolean isFromSelection) {
        return new ContraindicationListItemModel(item.toString(), item.getOptionId(), isFromSelection);
    }

    /**
     * Copies each item, skipping any that equals an already copied one under
     * ContraindicationListItemModel.equals (title, option id, start, end). An empty list gives a
     * new empty list.
     */
    public ArrayList<ContraindicationListItemModel> getClonedData() {
        ArrayList<ContraindicationListItemModel> clonedData = new ArrayList<>();

        if (ListUtil.isValidList(getInstance().getData())) {
            for (ContraindicationListItemModel model : getInstance().getData()) {
                if (!clonedData.contains(model))
                    clonedData.add(model.clone());
            }
        }

        return clonedData;
    }

    public void removeItem(ContraindicationListItemModel item) {
        if (item != null && getInstance().isValidData()) {
            // Remove based on option id.
            getInstance().data.removeIf(m -> TextUtils.areTwoStrEqIgnore(m.getOptionId(), item.getOptionId()));
        }
    }

    /**
     * When neither list has entries the result is true; otherwise the result is true when the two
     * lists differ as multisets.
     */
    public boolean isDataChanged() {
        // Check both list is empty.
        if (!ContraindicationListModel.getInstance().isValidData() && !getInstance().isValidData())
            return true;

        return !areTwtArraysObjectEqual(
                ContraindicationListModel.getInstance().getData(),
                getInstance().data);
    }

    /**
     * Both lists null or empty count as equal, and exactly one empty counts as unequal. Otherwise
     * the lists must hold equal items with equal counts, in any order. Example: [A, B] and [B, A]
     * are equal, while [A, A] and [A, B] are not.
     */
    public static boolean areTwtArraysObjectEqual(List<ContraindicationListItemModel> list1, List<ContraindicationListItemModel> list2) {
        if (((list1 == null || list1.isEmpty()) && (list2 == null || list2.isEmpty())))
            return true;

        if (!ListUtil.isValidList(list1) || !ListUtil.isValidList(list2))
            return false;

        return CollectionUtils.isEqualCollection(list1, list2, new ItemEquator());
    }

    /**
     * An empty list or a JSONException, which is logged, gives an empty array instead of null.
     */
    public JSONArray getJsonData() {
        try {
            if (getInstance().isValidData()) {
                return Util.getJsonArrayForList(getInstance().getData());
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return new JSONArray();
    }

    /**
     * The constant hash puts every item in one bucket, so matching rests only on
     * ContraindicationListItemModel.equals.
     */
    public static class ItemEquator implements Equator<ContraindicationListItemModel> {
        @Override
        public boolean equate(ContraindicationListItemModel o1, ContraindicationListItemModel o2) {
            return o1.equals(o2);
        }
        @Override
        public int hash(ContraindicationListItemModel o) {
            return 0;
        }
    }

    /**
     * Sets checked to whether the option id appears in keywordList, so items left out become
     * unchecked; List.contains matches strings exactly. Nothing changes when either list is empty.
     */
    public void updateItemsChecks(ArrayList<String> keywordList) {
        if (getInstance().isValidData() && ListUtil.isValidList(keywordList)) {
            getInstance().getData().forEach(m ->
                    m.checked = keywordList.contains(m.getOptionId()));
        }
    }
}
