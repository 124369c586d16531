/*
 * Gson payload that pairs a History with the list of BirthHistory records.
 */
package fragments.AWV.Histories.BirthHistory.models;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.models.History;

import java.io.Serializable;
import java.util.ArrayList;

public class BirthHistoryData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Gson runs this no-arg constructor and then sets only the keys present, so history stays
     * non-null unless the JSON sets it to null.
     */
    public BirthHistoryData() {
        this.history = new History();
    }

    @SerializedName("History")
    public History history;

    @SerializedName("BirthHistory")
    public ArrayList<BirthHistory> birthHistoryData;
}
