/*
 * Response payload holding the entry list under "SurgicalHistory" and the shared History block
 * under "History". The constructor creates a History so that an object missing the key has an
 * empty one instead of null, while surgicalListData stays null unless the response sends it.
 */
package fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.models.History;

import java.io.Serializable;
import java.util.ArrayList;

public class SurgicalHistoryData implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("SurgicalHistory")
    public ArrayList<SurgicalHistory> surgicalListData;
    @SerializedName("History")
    public History history;

    public SurgicalHistoryData(){
        history = new History();
    }
}
