/*
 * Holds the lazily created shared state for physical-exam editing: the system list, the id and
 * reviewer, and the selected system, sub-system and characteristic positions. The instance
 * registers with BaseActivity's clear-data listeners when it is built. onClearData drops it, so
 * the next getInstance builds a fresh, empty one. The static update methods cascade a normal or
 * abnormal choice down through sub-systems, characteristics and sub-characteristics, setting the
 * value and both flags at each level.
 */
package fragments.ReviewOfSystems.PhysicalExam.model;

import activities.BaseActivity;

import fragments.ReviewOfSystems.PhysicalExam.PhysicalExamUtil;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.AdapterUtil;

public class PEDataModel implements ClearAllModelsListener {

    private static PEDataModel _instance;
    public ArrayList<SystemItem> systemList;
    public String id;
    public String reviewedByProvider;
    public int systemPosition;
    public int subSystemPosition;
    public int charPosition;

    private PEDataModel() {
        BaseActivity.addClearDataListener(this); // adding clear data listener
    }

    public static PEDataModel getInstance() {
        if (_instance == null)
            _instance = new PEDataModel();

        return _instance;
    }

    /*
     * Making instance null to garbage the PEDataModel object from memory
     * */
    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /**
     * Checks the current singleton's list rather than this object's; the two differ once
     * onClearData has run and a new instance exists.
     */
    public boolean isValidSystemData() {
        return AdapterUtil.isValidItemList(getInstance().systemList);
    }

    public boolean isValidSubSystemData(SystemItem mSystem) {
        return AdapterUtil.isValidItemList(mSystem.subSystems);
    }

    public boolean isValidCharData(SystemItem systemItem) {
        return AdapterUtil.isValidItemList(systemItem.characteristics);
    }

    public boolean isValidSubCharData(CharacteristicsItem characteristicsItem) {
        return AdapterUtil.isValidItemList(characteristicsItem.subCharacteristics);
    }

    /**
     * When sub-systems exist, each one and its characteristics are updated and the method returns,
     * so characteristics attached directly to the system are left untouched. The system's own
     * flags are never changed here.
     */
    public static void updateAllChildren(SystemItem systemItem, boolean isNormal) {
        if (getInstance().isValidSubSystemData(systemItem)) {
            for (SystemItem subSystem : systemItem.subSystems) {
                subSystem.isNormal = isNormal;
                subSystem.isContainedData = isNormal;

                if (getInstance().isValidCharData(subSystem)) {
                    markedAllCharacUnCheck(subSystem.characteristics, isNormal);
                }
            }
            return;
        }

        if (getInstance().isValidCharData(systemItem)) {
            markedAllCharacUnCheck(systemItem.characteristics, isNormal);
        }
    }

    public static void updateAllSubSystemValue(SystemItem systemItem) {
        if (getInstance().isValidSubSystemData(systemItem)) {
            for (SystemItem subSystem : systemItem.subSystems) {
                subSystem.value = "";
            }
        }
    }

    /**
     * True marks each characteristic normal with the value normal. False clears both flags and
     * empties the value. Sub-characteristics then follow the same choice.
     */
    public static void markedAllCharacUnCheck(ArrayList<CharacteristicsItem> chars, boolean isNormal) {
        if (AdapterUtil.isValidItemList(chars)) {
            for (CharacteristicsItem item : chars) {
                item.isNormal = isNormal;
                item.isContainedData = isNormal;
                if (isNormal)
                    item.value = PhysicalExamUtil.NORMAL;
                else
                    item.value = "";

                if (getInstance().isValidSubCharData(item)) {
                    markedAllSubCharacChange(item.subCharacteristics, isNormal);
                }
            }
        }
    }

    public static void markedAllSubCharacChange(ArrayList<CharacteristicsItem>
                                                        subCharacteristics, boolean isNormal) {
        // Every item is cleared first, and only with isNormal true is the one named normal,
        // ignoring case, set back. With Normal and Murmur and true, Normal gets the value normal
        // and both flags while Murmur stays cleared.
        for (CharacteristicsItem item : subCharacteristics) {
            item.value = "";
            item.isNormal = false;
            item.isContainedData = false;

            if (isNormal && item.name.equalsIgnoreCase(PhysicalExamUtil.NORMAL)) {
                item.value = PhysicalExamUtil.NORMAL;
                item.isNormal = true;
                item.isContainedData = true;
            }
        }
    }

    /**
     * Requires systemList to be set and systemPosition to be in range; only that system's isNormal
     * is cleared.
     */
    public void setSystemAbnormal(PhysicalExamUtil.TYPE mSelectedType) {
        int sysPos = getInstance().systemPosition;
        getInstance().systemList.get(sysPos).isNormal = false;
    }

}
