/*
 * Keeps weight and height in both unit systems as a lazily created singleton registered for
 * clear-data callbacks; onClearData discards it so the next getInstance starts from zeros and a
 * null method.
 */
package fragments.AWV.officeTests.models;

import activities.BaseActivity;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class WeightBMIModel implements ClearAllModelsListener,Serializable{
	
	private static final long serialVersionUID = 1L;

	public String method;
	public double weightLbs;
	public double weightKgs;	
	public int heightInFeet;
	public double heightInInches;
	public double heightInCM;

	// initializing instance
	private static WeightBMIModel _instance;

	public static WeightBMIModel getInstance() {
		if (_instance == null) {
			_instance = new WeightBMIModel();
		}
		return _instance;
	}

	private WeightBMIModel() {
		BaseActivity.addClearDataListener(this);
	}

	@Override
	public boolean onClearData() {
		_instance = null;
		return true;
	}
	
	public boolean isValidData(){
		// Height is not checked, so weightLbs 150 with every height at 0 still counts as valid.
		return weightLbs>0 || weightKgs>0;
	}

}
