/*
 * Keeps a set of office-test string fields as a lazily created singleton. The private constructor
 * registers each new instance for BaseActivity's clear-data callbacks. onClearData drops the
 * static reference, so the next getInstance starts with every field null.
 */
package fragments.AWV.officeTests.models;

import activities.BaseActivity;

import java.io.Serializable;

import listener.ClearAllModelsListener;

public class AddOfficeTestDataModel implements ClearAllModelsListener,Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String cuffLocation;
	public String weightUnit;
	public String tugNotes;
	public String tugTime;
	public String weightText;
	public String leftVision1;
	public String leftVision2;
	public String waistText;
	public String rightVision2;
	public String rightVision1;
	public String heightText;
	public String heightUnit;
	public String waistUnit;
	public String a1cPercentage;
	public String whisper1;
	public String whisper2;
	public String cuffSizeSpinnerText;
	public String cuffSize;
	public String cuffLocationSpinnerText;
	public String position;
	public String positionSpinnerText;
	public String systolic;
	public String diastolic;

	// initializing instance
	private static AddOfficeTestDataModel _instance;

	public static AddOfficeTestDataModel getInstance() {
		if (_instance == null) {
			_instance = new AddOfficeTestDataModel();
		}
		return _instance;
	}

	private AddOfficeTestDataModel() {
		BaseActivity.addClearDataListener(this);
	}

	/**
	 * Later getInstance calls return _obj; passing null makes the next getInstance build a new,
	 * empty instance.
	 */
	public void setList(AddOfficeTestDataModel _obj) {
		_instance = _obj;
	}

	@Override
	public boolean onClearData() {
		// Only the static reference is dropped; callers still holding the old object keep its
		// values.
		_instance = null;
		return true;
	}
	
	
	

}
