/*
 * Holds one share-data item for the request. Gson writes its non-transient fields, with the mime
 * type and the encounter data under "mime_type" and "encounterData". The four transient fields are
 * display-only: Gson skips them by default, and Java serialization skips them too.
 */
package fragments.CCM.shareData.models;

import com.google.gson.annotations.SerializedName;

import fragments.encounter.models.EncounterData;

import java.io.Serializable;

/**
 * One item of a share-data request; sent in the request's "details". The dates, the type's display
 * text and the number are for the screen only and are not serialized.
 */
public class ShDataOrderReqModelNEW implements Serializable {
    private String type;
    private String title;
    private String content;
    private String order;
    /**
     * rangeValue, labNames, mimeType and encounterData have setters only; they are filled for the
     * request body and never read back in this class.
     */
    private String rangeValue;
    private String labNames;
    @SerializedName("mime_type")
    private String mimeType;
    @SerializedName("encounterData")
    private EncounterData encounterData;

    /**
     * Being transient, these are dropped whenever the object is serialized, so a copy restored
     * from serialized form has them null.
     */
    private transient String startDate;
    private transient String endDate;
    private transient String typeDisplayText;
    private transient String number;

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getOrder() { return order; }

    public void setOrder(String order) { this.order = order; }

    public void setRangeValue(String rangeValue) { this.rangeValue = rangeValue; }

    public void setLabNames(String labNames) { this.labNames = labNames; }

    public void setMimeType(String mimeType) { this.mimeType = mimeType; }

    public void setEncounterData(EncounterData encounterData) { this.encounterData = encounterData; }

    public String getStartDate() { return startDate; }

    public void setStartDate(String startDate) { this.startDate = startDate; }

    public String getEndDate() { return endDate; }

    public void setEndDate(String endDate) { this.endDate = endDate; }

    public String getTypeDisplayText() { return typeDisplayText; }

    public void setTypeDisplayText(String typeDisplayText) { this.typeDisplayText = typeDisplayText; }

    public String getNumber() { return number; }

    public void setNumber(String number) { this.number = number; }
}
