/*
 * Serializable bundle of context passed between encounter screens. It carries flags for where the
 * screen was opened from, plus provider, type, template, owner, billing status and the encounter
 * itself. clone gives a copy whose flags and strings can be changed without touching the original.
 */
package fragments.encounter.models;

import fragments.Case.model.CaseListModel;

import java.io.Serializable;

public class ProviderInfoModel implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public boolean isFromAppointment = false;
    public boolean isFromNoteSection = false;
    public boolean isFromPendingNote = false;
    public boolean owner = false;
    public boolean isFromImportData = false;

    public String dateTime;
    public String mProviderName;
    public String mEncTypeTitle;
    public EncTemplate mEncTemplate;
    public String ownerMsg;
    public String mDirection;
    public boolean isBillGenerated;
    public String eSuperBillStatus;
    public String encounterId;
    public EncounterData encounterData;
    public CaseListModel.CaseObject caseListingObject;

    @Override
    public String toString() {
        return dateTime;
    }

    @Override
    public ProviderInfoModel clone() {
        try {
            return (ProviderInfoModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
