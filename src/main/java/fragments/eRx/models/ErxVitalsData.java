/*
 * Holds the latest weight and height readings as text, with their dates.
 */
package fragments.eRx.models;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class ErxVitalsData implements Serializable, ClearAllModelsListener {

	public String weightVal = "";
	public String weightSubVal = "";
	public String heightVal = "";
	public String heightSubVal = "";
	public String weightDate = "";
	public String heightDate = "";

	/**
	 * Resets the weight and height values and their dates to empty; the two sub-value fields keep
	 * their contents.
	 */
	@Override
	public boolean onClearData() {
		weightVal = "";
		heightVal = "";
		weightDate = "";
		heightDate = "";
		return false;
	}
}
