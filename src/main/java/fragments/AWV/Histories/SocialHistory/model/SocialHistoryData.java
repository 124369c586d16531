/*
 * Maps a payload's SocialHistory list and History object; a newly constructed instance starts with
 * an empty History rather than null, while socialHistoryData starts null.
 */
package fragments.AWV.Histories.SocialHistory.model;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.models.History;

import java.io.Serializable;
import java.util.ArrayList;

public class SocialHistoryData implements Serializable
{
    private static final long serialVersionUID = 1L;

    @SerializedName("SocialHistory")
    public ArrayList<SocialHistory> socialHistoryData;

    @SerializedName("History")
    public History history;

    public SocialHistoryData()
    {
        history = new History();
    }
}
