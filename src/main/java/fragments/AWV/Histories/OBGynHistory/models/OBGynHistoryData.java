/*
 * Pairs the obgyn_history entries with a History record; the list starts empty, so it stays
 * non-null unless the payload sets it to null.
 */
package fragments.AWV.Histories.OBGynHistory.models;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.models.History;

import java.util.ArrayList;

import models.BaseModel;

public class OBGynHistoryData extends BaseModel {
	@SerializedName("obgyn_history")
	public ArrayList<OBGynHistory> obgynHistoryList = new ArrayList<>();

	@SerializedName("History")
	public History history;
}
