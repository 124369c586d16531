/*
 * Gson-mapped data block of a hospitalization history response: the shared History header under
 * "History" and the record list under "HospitalizationHistory".
 */
package fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model;

import com.google.gson.annotations.SerializedName;

import fragments.AWV.Histories.models.History;

import java.io.Serializable;
import java.util.ArrayList;

public class HospitalHistoryData implements Serializable{

	private static final long serialVersionUID = 1L;

	@SerializedName("History")
	public History history = new History();

	@SerializedName("HospitalizationHistory")
	public ArrayList<HospitalizationHistory> hospitalizationHistories;
}
