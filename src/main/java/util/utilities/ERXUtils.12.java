package util.utilities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import fragments.eRx.MedUtil;
import fragments.eRx.models.AddErxViewsModel;
import fragments.eRx.models.MedicationOptionModel.MedicationOption;
import fragments.eRx.models.Strength;

import java.util.ArrayList;
import org.evsarix.carecinch.R;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class ERXUtils {

	/**
	 * Choosing a strength copies its nadean into the field, overwriting anything typed there.
	 */
	private static void setStrengthSpinnerAdapter(ArrayList<SpinnerItem> spinnerDataForStrength, MaterialSpinner spinnerStrength, AddErxViewsModel addErxViewsModel) {
		SpinnerUtil.setSpinnerAdapter(addErxViewsModel.act, spinnerStrength, spinnerDataForStrength, item -> {
			Strength dataItem = (Strength) item.dataItem;
			if(dataItem != null) {
				addErxViewsModel.mSelectedStrength = dataItem;
				addErxViewsModel.mNadeanFetched = addErxViewsModel.mSelectedStrength.nadean;
				addErxViewsModel.mNadeanEt.setText(addErxViewsModel.mNadeanFetched);
			}
		});
	}

	/**
	 * With no loaded list, a single item is built from the selected med's own strength with an
	 * empty ndc. The result is empty when the med has no valid strength.
	 */
	private static ArrayList<SpinnerItem> getSpinnerDataForStrength(AddErxViewsModel addErxViewsModel) {
		ArrayList<SpinnerItem> list = new ArrayList<>();
		if(addErxViewsModel.mStrengthModel.response.data != null) {
			return SpinnerUtil.getSpinnerData(addErxViewsModel.mStrengthModel.response.data);
		}else if(isValidMed(addErxViewsModel.mSelectedMed) && TextUtils.isTextValid(getMedStrength(addErxViewsModel.mSelectedMed))) {
			Strength strength = new Strength();
			strength.strength = getMedStrength(addErxViewsModel.mSelectedMed);
			strength.legendStatus = getMedStrengthLegend(addErxViewsModel.mSelectedMed);
			strength.ndc = "";
			list.add(new SpinnerItem(getMedStrengthWithLegend(addErxViewsModel.mSelectedMed, false), strength));
		}
		return list;
	}

	/**
	 * Never returns null. An empty Strength is returned when no list is loaded or nothing matches
	 * case-insensitively.
	 */
	private static Strength getSelectedStrength(AddErxViewsModel addErxViewsModel) {
		String medStrength = getMedStrength(addErxViewsModel.mSelectedMed);
		if(addErxViewsModel.mStrengthModel.response.data != null)
			for(Strength strength : addErxViewsModel.mStrengthModel.response.data)
				if(strength.strength.equalsIgnoreCase(medStrength))
					return strength;
		return new Strength();
	}

	private static void getMedicineStrengthAPI(AddErxViewsModel addErxViewsModel) {
		getInstance().getMedStrengthFBulk(addErxViewsModel.act, addErxViewsModel.mStrengthModel, "", addErxViewsModel.mSelectedMedicine, addErxViewsModel.mSelectedPatient.pid, "", true, addErxViewsModel.position);
	}

	private static void handleStrengthResponse(AddErxViewsModel addErxViewsModel) {
		if(ServiceUtil.isValidCode(addErxViewsModel.mStrengthModel.response.code)) {
			if(addErxViewsModel.mStrengthModel.response.data != null) {
				addErxViewsModel.isStrengthLoaded = true;
				goneStrengthEt(addErxViewsModel);
				setStrengthSpinnerAdapter(getSpinnerDataForStrength(addErxViewsModel), addErxViewsModel.mStrengthSp, addErxViewsModel);
				// The spinner is reset before a strength is chosen, so the selection set below is
				// the only one shown.
				SpinnerUtil.setSpinnerDefaultDataNoDelay(addErxViewsModel.mStrengthSp, "");
				// With no prior selection and no passed-in strength, the first loaded strength
				// becomes the default.
				if(addErxViewsModel.mSelectedStrength == null && !TextUtils.isTextValid(addErxViewsModel.mParamStrength)) {
					addErxViewsModel.mSelectedStrength = addErxViewsModel.mStrengthModel.response.data.get(0);
					showErrorView(addErxViewsModel, false);
				}else {
					addErxViewsModel.mSelectedStrength = getMappedStrengthObj(addErxViewsModel);
					if(!isValidStrength(addErxViewsModel.mSelectedStrength) && ListUtil.isValidList(addErxViewsModel.mStrengthModel.response.data))
						addErxViewsModel.mSelectedStrength = addErxViewsModel.mStrengthModel.response.data.get(0);
				}
				setStrengthSelection(addErxViewsModel, getStrengthWithLegend(addErxViewsModel.mSelectedStrength, false));
			}else if(isValidMed(addErxViewsModel.mSelectedMed) && addErxViewsModel.mSelectedMed.dsMatched) {
				addErxViewsModel.mSelectedStrength = getSelectedStrength(addErxViewsModel);
				setStrengthSelection(addErxViewsModel, "");
			}
			populateMedDetail(addErxViewsModel);
			if(isValidMed(addErxViewsModel.mSelectedMed) && isProNote(addErxViewsModel.medicineForm)) {
				addErxViewsModel.mSelectedMed.drugDesc = addErxViewsModel.mSelectedStrength.drugDesc;
				addErxViewsModel.mSelectedMed.brandName = addErxViewsModel.mSelectedStrength.brandName;
				addErxViewsModel.mSelectedMed.genericName = addErxViewsModel.mSelectedStrength.genericName;
				addErxViewsModel.mSelectedMed.isChecked = true;
				addErxViewsModel.mSelectedMed.isMapped = true;
			}
			// Form is taken from the selected strength after every valid response, replacing the
			// med's earlier values.
			addErxViewsModel.mSelectedMed.drugForm = addErxViewsModel.mSelectedStrength.form;
			addErxViewsModel.mSelectedMed.form = addErxViewsModel.mSelectedStrength.form;
			updateVForNadeanGhb(addErxViewsModel);
			setPresNames(addErxViewsModel);
		}
	}

	/**
	 * Matches on toString(), so the text from getValidStrengthStr must use the same format.
	 * Returns null when nothing matches, and the caller then falls back to the first item.
	 */
	private static Strength getMappedStrengthObj(AddErxViewsModel addErxViewsModel) {
		String validStrengthStr = getValidStrengthStr(addErxViewsModel);
		for(Strength strength : addErxViewsModel.mStrengthModel.response.data) {
			if(TextUtils.areTwoStringEqual(validStrengthStr, strength.toString()))
				return strength;
		}
		return null;
	}

	/**
	 * The current selection takes precedence over the passed-in strength text.
	 */
	private static String getValidStrengthStr(AddErxViewsModel addErxViewsModel) {
		return isValidStrength(addErxViewsModel.mSelectedStrength) ? addErxViewsModel.mSelectedStrength.toString() : addErxViewsModel.mParamStrength;
	}

	/**
	 * The " [OTC]" suffix is added only for the edit text. Spinner matching and selection use the
	 * plain strength.
	 */
	private static String getStrengthWithLegend(Strength mSelectedStrength, boolean isForEt) {
		if(isValidStrength(mSelectedStrength)) {
			if(isForEt && MedUtil.isLegendStatusOtc(mSelectedStrength.legendStatus))
				return mSelectedStrength.strength + " [OTC]";
			return mSelectedStrength.strength;
		}
		return "";
	}

	private static boolean isNotValidRoute(MedicationOption mSelectedRoute) {
		return mSelectedRoute == null || !TextUtils.isTextValid(mSelectedRoute.id);
	}

	private static boolean notValidDosageUnit(MedicationOption mSelectedDosageUnit) {
		return mSelectedDosageUnit == null || !TextUtils.isTextValid(mSelectedDosageUnit.id);
	}

	public static boolean notValidDispUnit(MedicationOption mSelectedDispenseUnit) {
		return mSelectedDispenseUnit == null || !TextUtils.isTextValid(mSelectedDispenseUnit.id);
	}

	private static void populateMedDetail(AddErxViewsModel addErxViewsModel) {
		if(isValidStrength(addErxViewsModel.mSelectedStrength)) {
			if(TextUtils.isTextValid(addErxViewsModel.mSelectedStrength.form)) {
				if(notValidDosageUnit(addErxViewsModel.mSelectedDosageUnit)) {
					// The dosage unit is built from the strength's form, used as both id and name.
					// Auto-calculated dispense is turned on only for a unit built here, not for
					// one the user already chose.
					addErxViewsModel.mSelectedDosageUnit = getMedOption(addErxViewsModel.mSelectedStrength.form, addErxViewsModel.mSelectedStrength.form);
					addErxViewsModel.mSelectedDosageUnit.autoCalculateDispense = "true";
				}
				setDefaultDosageUnit(addErxViewsModel, "");
			}
			if(TextUtils.isValidValues(addErxViewsModel.mSelectedStrength.dispenseUnitId, addErxViewsModel.mSelectedStrength.dispenseUnitDesc)) {
				// An existing dispense unit is kept, and the default view is refreshed either way.
				if(notValidDispUnit(addErxViewsModel.mSelectedDispenseUnit)) {
					addErxViewsModel.mSelectedDispenseUnit = getMedOption(addErxViewsModel.mSelectedStrength.dispenseUnitId, addErxViewsModel.mSelectedStrength.dispenseUnitDesc);
				}
				populateDefaultDispenseUnitData(addErxViewsModel.parentView, addErxViewsModel, "");
			}
			if(TextUtils.isValidValues(addErxViewsModel.mSelectedStrength.routeId, addErxViewsModel.mSelectedStrength.routeDesc)) {
				if(isNotValidRoute(addErxViewsModel.mSelectedRoute)) {
					addErxViewsModel.mSelectedRoute = getMedOption(addErxViewsModel.mSelectedStrength.routeId, addErxViewsModel.mSelectedStrength.routeDesc);
				}
				setDefaultRoute(addErxViewsModel.parentView, addErxViewsModel, "");
			}
		}
		// Patient instructions are refreshed even when no valid strength is selected.
		updatePatientInstructions(addErxViewsModel, "");
	}

	/**
	 * id stays unset when the given id is not valid text, so the notValid* checks still treat the
	 * option as unset. Name and description both get the given name.
	 */
	private static MedicationOption getMedOption(String id, String name) {
		MedicationOption option = new MedicationOption();
		option.name = name;
		option.description = name;
		if(TextUtils.isTextValid(id)) {
			option.id = id;
		}
		return option;
	}

	/**
	 * The same required flag is applied to all seven fields at once.
	 */
	private static void toggleRequiredFields(AQuery mAQuery, boolean required) {
		AutoCompleteUtil.updateRequiredToOptional(mAQuery, com.bluejamesbond.text.R.id.auto_quality, "Quantity", required);
		AutoCompleteUtil.updateRequiredToOptional(mAQuery, R.id.auto_dosage_unit, "Dosage Unit", required);
		AutoCompleteUtil.updateRequiredToOptional(mAQuery, R.id.auto_route, "Route", required);
		AutoCompleteUtil.updateRequiredToOptional(mAQuery, R.id.auto_frequency_parent, "Frequency", required);
		Util.updateRequiredToOptional(mAQuery, "Dispense", R.id.et_dispense, required);
		Util.updateRequiredToOptional(mAQuery, "Refills", R.id.et_refills, required);
		Util.updateRequiredToOptional(mAQuery, "Patient Directions", R.id.et_patient_directions, required);
	}

	private static void setupMedicationAutoTv(AddErxViewsModel addErxViewsModel) {
		// Falls back to mPidForDeny when no patient is selected.
		String url = String.format(Urls.searchERXMedicationUrl(), AppData.getUserToken(), "", addErxViewsModel.mSelectedPatient != null ? addErxViewsModel.mSelectedPatient.pid : TextUtils.getValidText(addErxViewsModel.mPidForDeny));
		addErxViewsModel.mAdapterUtil.setParamsWView(addErxViewsModel.act, addErxViewsModel.parentView, url, R.id.tv_search_medication, (s, listener) -> {
			ArrayList<AutoCompleteObject> objects = getSuggestionListFBulkMedSearch(s);
			// With no suggestions, the strength list is cleared and the current strength text is
			// copied into the edit text. The text is read before the selection is cleared, because
			// clearing it first would leave the edit text empty.
			if(objects.isEmpty()) {
				addErxViewsModel.mStrengthModel.onClearData();
				SpinnerUtil.setSpinnerDefaultDataNoDelay(addErxViewsModel.mStrengthSp, "");
				addErxViewsModel.mIsDsMatch = false;
				MaterialSpinner mStrengthSp = addErxViewsModel.mStrengthSp;
				String strengthText = addErxViewsModel.mSelectedStrength != null && TextUtils.isValidValues(getStrength(addErxViewsModel.mSelectedStrength)) ? getStrengthWithLegend(addErxViewsModel.mSelectedStrength, true) : "";
				addErxViewsModel.mStrengthEt.setText(strengthText);
				addErxViewsModel.mSelectedStrength = null;
			}
			listener.setRequiredData(objects);
		});
		addErxViewsModel.mSearchMedAutoTv.setOnClickListener(view -> handleKeyboradOverlap(addErxViewsModel.act));
		addErxViewsModel.mSearchMedAutoTv.setAdapter(addErxViewsModel.mAdapterUtil.getAutocompleteAdapter());
		AutoCompleteUtil.setItemListener(addErxViewsModel.mSearchMedAutoTv, object -> {
			clearDropdowns(addErxViewsModel);
			// The model fields are set before getMedicineStrengthAPI runs, since the request reads
			// mSelectedMedicine. Clearing mSelectedStrength lets the response pick a fresh
			// default.
			addErxViewsModel.mSelectedMedicine = object.name;
			addErxViewsModel.mStrengthOpts = object.strengthListStr;
			addErxViewsModel.mIsDsMatch = true;
			addErxViewsModel.mSelectedStrength = null;
			addErxViewsModel.mSearchMedAutoTv.setSelection(0);
			// Cross-icon hiding is posted to the UI thread, while the rest of this handler runs
			// inline.
			addErxViewsModel.act.runOnUiThread(() -> {
				hideAutoTvCross(addErxViewsModel.parentView, R.id.auto_intake);
				hideAutoTvCross(addErxViewsModel.parentView, R.id.auto_route);
				hideAutoTvCross(addErxViewsModel.parentView, R.id.auto_dispence_unit);
				hideAutoTvCross(addErxViewsModel.parentView, R.id.auto_dosage_unit);
				hideAutoTvCross(addErxViewsModel.parentView, R.id.auto_frequency_parent);
				hideAutoTvCross(addErxViewsModel.parentView, R.id.auto_quantity);
			});
			setStrengthOptional(addErxViewsModel.parentView, true);
			goneStrengthEt(addErxViewsModel);
			if(isOrderAutoPopulate(addErxViewsModel.medicineForm)) {
				addErxViewsModel.mSelectedMed.name = addErxViewsModel.mSelectedMedicine;
				addErxViewsModel.mSelectedMed.drug = addErxViewsModel.mSelectedMedicine;
				goneViewP(addErxViewsModel.parentView, R.id.tv_search_medication);
				addErxViewsModel.mSearchMedAutoTv.setText("");
				setMedDisplayName(addErxViewsModel.aQuery, addErxViewsModel.mSchedule, getMedName(addErxViewsModel));
			}
			getMedicineStrengthAPI(addErxViewsModel);
			Util.hideKeyboard(addErxViewsModel.mSearchMedAutoTv);
			// drug is set again here whether or not auto-populate ran above.
			addErxViewsModel.mSelectedMed.drug = addErxViewsModel.mSelectedMedicine;
			addErxViewsModel.mSelectedMed.drugSearchName = addErxViewsModel.mSelectedMedicine;
		});
	}

	/**
	 * Each call returns a new Handler bound to the main looper.
	 */
	private static Handler getHandler() {
		return new Handler(Looper.getMainLooper());
	}

	private static String getMedName(AddErxViewsModel addErxViewsModel) {
		String name = "";
		if(isValidMed(addErxViewsModel.mSelectedMed)) {
			if(TextUtils.isValidValues(addErxViewsModel.mSelectedMed.name))
				name = addErxViewsModel.mSelectedMed.name;
			// When both are valid, drug takes precedence over name.
			if(TextUtils.isValidValues(addErxViewsModel.mSelectedMed.drug))
				name = addErxViewsModel.mSelectedMed.drug;
			if(!isDsMatch(addErxViewsModel) && addErxViewsModel.mSelectedMed.forMap)
				name = name.split(" ")[0];
			// Brand name is used only when no other name was found and navigation came from an Rx
			// change.
			if(name.isEmpty() && isFromRxChange(addErxViewsModel.mNavigationDirection))
				name = TextUtils.getValidText(addErxViewsModel.mSelectedMed.brandName);
		}
		return name;
	}

	/**
	 * The toast is skipped when the activity is null, destroyed or finishing.
	 */
	private static boolean isActValidForToast(Activity act) {
		return act != null && !act.isDestroyed() && !act.isFinishing();
	}

	private static void showToast(Activity act, final String message) {
		if(isActValidForToast(act)) {
			ToastUtil.getInstance().showToastMsg(act, message);
		}
	}

	/**
	 * Null counts as a placeholder, and so does any name containing "Select" (case-sensitive).
	 */
	private static boolean isSelectOption(String name) {
		return name == null || name.contains("Select");
	}

	/**
	 * Null is invalid, and so is strength text containing "Select". A Strength with empty strength
	 * text still passes this check.
	 */
	private static boolean isStrengthNotValid(Strength mSelectedStrength) {
		return mSelectedStrength == null || (TextUtils.isValidValues(getStrength(mSelectedStrength)) && getStrength(mSelectedStrength).contains("Select"));
	}

	/**
	 * Checks run in a fixed order and return at the first failure, so only that one field gets
	 * focus and a message. Returns false only when every check passes.
	 */
	private static boolean isNotValidForNewMed(AddErxViewsModel addErxViewsModel, boolean isFirstErrItem) {
		String medQuantity = TextUtils.getFieldText(addErxViewsModel.mDispenseEt);
		String patDirections = TextUtils.getFieldText(addErxViewsModel.mPatDirecEt);
		String refills = TextUtils.getFieldText(addErxViewsModel.mRefillEt);
		// Strength is required only while the medicine came from a search match.
		if(addErxViewsModel.mIsDsMatch && isStrengthNotValid(addErxViewsModel.mSelectedStrength)) {
			requestFocus(addErxViewsModel.act, addErxViewsModel.mStrengthSp, isFirstErrItem, "Please select Medicine Strength");
			return true;
		}
		if(isCompFreeTextMed(addErxViewsModel)) {
			if((!isDetailed(addErxViewsModel.medicineForm) || isOrderAutoPopulate(addErxViewsModel.medicineForm)) && (addErxViewsModel.mSelectedDrugType == null || addErxViewsModel.mSelectedDrugType.key == null)) {
				requestFocus(addErxViewsModel.act, addErxViewsModel.mDrugTypeAutoTv, isFirstErrItem, "Please select Drug Type");
				return true;
			}else {
				if((!isDetailed(addErxViewsModel.medicineForm) || isOrderAutoPopulate(addErxViewsModel.medicineForm)) && (addErxViewsModel.mSelectedDrugSch == null || addErxViewsModel.mSelectedDrugSch.key == null)) {
					requestFocus(addErxViewsModel.act, addErxViewsModel.mDrugSchAutoTv, isFirstErrItem, "Please select Drug Schedule");
					return true;
				}
			}
		}
		// The free option skips the quantity, dosage unit, route and frequency checks, but
		// dispense unit, dispense, refills and directions are still checked.
		if(!addErxViewsModel.mIsFreeChecked) {
			if(addErxViewsModel.mSelectedQuantity == null || addErxViewsModel.mSelectedQuantity.mapping == null || isSelectOption(getQuantityName(addErxViewsModel.mSelectedQuantity, ""))) {
				requestFocus(addErxViewsModel.act, addErxViewsModel.mQuantAutoTv, isFirstErrItem, "Please select Quantity");
				return true;
			}else if(addErxViewsModel.mSelectedDosageUnit == null || addErxViewsModel.mSelectedDosageUnit.id == null || isSelectOption(addErxViewsModel.mSelectedDosageUnit.name)) {
				requestFocus(addErxViewsModel.act, addErxViewsModel.mDoseUnitAutoTv, isFirstErrItem, "Please select Dosage Unit");
				return true;
			}else if(addErxViewsModel.mSelectedRoute == null || addErxViewsModel.mSelectedRoute.id == null || isSelectOption(addErxViewsModel.mSelectedRoute.name)) {
				requestFocus(addErxViewsModel.act, addErxViewsModel.mRouteAutoTv, isFirstErrItem, "Please select Route");
				return true;
			}else if(addErxViewsModel.mSelectedFrequency == null || addErxViewsModel.mSelectedFrequency.mapping == null || isSelectOption(addErxViewsModel.mSelectedFrequency.name)) {
				requestFocus(addErxViewsModel.act, addErxViewsModel.mFrequencyAutoTv, isFirstErrItem, "Please select Frequency");
				return true;
			}
		}
		// notValidDispUnit short-circuits on null, so the .name read below only runs on a non-null
		// unit.
		if(notValidDispUnit(addErxViewsModel.mSelectedDispenseUnit) || getDispenseId(addErxViewsModel) == null || isSelectOption(addErxViewsModel.mSelectedDispenseUnit.name)) {
			requestFocus(addErxViewsModel.act, addErxViewsModel.mDispUnitAutoTv, isFirstErrItem, "Please select Dispense Unit");
			return true;
		}
		// Only an empty field or the exact text "0" is rejected by this check.
		if(medQuantity.isEmpty() || medQuantity.equalsIgnoreCase("0")) {
			requestFocus(addErxViewsModel.act, addErxViewsModel.mDispenseEt, isFirstErrItem, "Please provide Dispense");
			return true;
		}
		if(refills.isEmpty()) {
			requestFocus(addErxViewsModel.act, addErxViewsModel.mRefillEt, isFirstErrItem, "Please provide Refill");
			return true;
		}
		if(!isCompFreeTextMed(addErxViewsModel)) {
			float schedule = TextUtils.getFloatVal(addErxViewsModel.mSelectedMed.schedule);
			// Applies only to schedules 3 to 5 inclusive. Refills of 6 fail and 5 passes, and
			// other schedules have no refill limit here.
			if(schedule >= 3 && schedule <= 5 && TextUtils.getFloatVal(refills) > 5) {
				requestFocus(addErxViewsModel.act, addErxViewsModel.mRefillEt, isFirstErrItem, "Upto 5 Refills Allowed");
				return true;
			}else if(addErxViewsModel.mIsNadean && TextUtils.areTwoStringEqual(addErxViewsModel.mNadeanOpt, "addiction") && !isValidNadean(addErxViewsModel.mNadeanEt)) {
				requestFocus(addErxViewsModel.act, addErxViewsModel.mNadeanEt, isFirstErrItem, "Please provide NADEAN 9 characters long, First 2 Alpha and 7 Numeric");
				return true;
			}else if(addErxViewsModel.mIsGhb) {
				int length = 4;
				String string = TextUtils.getFieldText(addErxViewsModel.mGhbEt);
				// GHB text needs at least length + 1 characters, so 5 here; "abcd" is rejected.
				// This check also keeps the substring(0, 5) below in range.
				if(string.length() < length + 1) {
					requestFocus(addErxViewsModel.act, addErxViewsModel.mGhbEt, isFirstErrItem, "Please provide GHB Medical Need in atleast " + (length + 1) + " characters");
					return true;
				}
				// the first characters may hold at most two spaces
				String substring = string.substring(0, length + 1);
				int count = 0;
				for(int i = 0; i < substring.length(); i++)
					if(TextUtils.areTwoStringEqual(String.valueOf(substring.charAt(i)), " "))
						count++;
				// Rejects text that starts with a space or has more than two spaces in its first
				// five characters. For example, "a   b" has three spaces and fails, while "a b c"
				// has two and passes.
				if(string.startsWith(" ") || count > 2) {
					requestFocus(addErxViewsModel.act, addErxViewsModel.mGhbEt, isFirstErrItem, "Please provide valid GHB Medical Need");
					return true;
				}
			}
		}
		if(patDirections.isEmpty()) {
			requestFocus(addErxViewsModel.act, addErxViewsModel.mPatDirecEt, isFirstErrItem, "Please select Instructions");
			return true;
		}
		return false;
	}

	/**
	 * Focus always moves to the field, but the toast is shown only for the first error item.
	 */
	private static void requestFocus(FragmentActivity act, View view, boolean isFirst, String msg) {
		view.requestFocusFromTouch();
		if(!isFirst)
			return;
		showToast(act, msg);
	}

}
