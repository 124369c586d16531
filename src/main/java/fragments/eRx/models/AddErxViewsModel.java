/*
 * Holds the state of an add-eRx form in one shared object: references to its input views, the
 * chosen medication, strength and option values, and flags for prior authorization, GHB, Nadean,
 * Rx change and similar cases. Callers read and write the public fields directly. getsInstance
 * creates the shared object on first use, though the implicit public constructor also allows
 * separate instances. Two static JSON objects hold request parameters that every instance shares.
 */
package fragments.eRx.models;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.Allergies.models.AllergyInteractions;

import java.util.ArrayList;

import listener.OnPassDataListener;
import listener.inputField.InputTextWatcher;

import models.Patient;
import models.Provider;

import org.json.JSONObject;

import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.spinnerUtil.MaterialSpinner;

public class AddErxViewsModel {

	/**
	 * Static, so one value is shared by all instances, not only the one from getsInstance.
	 */
	public static JSONObject mPostParams;
	public static JSONObject mRxChParams;
	private static AddErxViewsModel sInstance;

	/**
	 * Lazily creates the shared object. Nothing here resets it, so its field values persist across
	 * uses until callers overwrite them.
	 */
	public static AddErxViewsModel getsInstance() {
		if (sInstance == null) {
			sInstance = new AddErxViewsModel();
		}
		return sInstance;
	}

	public MostUsedSigModel mMostUsedSigModel;
	public InputTextWatcher directionsWatcher;
	public View expandView;

	/**
	 * Writes to the shared instance rather than this, unlike setMedNameTv, so on a separately
	 * built object the two setters affect different objects.
	 */
	public void setViews(TextView medNameTv) {
		getsInstance().medNameTv = medNameTv;
	}

	public View headerView;

	public View getHeaderView() {
		return headerView;
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public View getExpandView() {
		return expandView;
	}

	public void setExpandView(View expandView) {
		this.expandView = expandView;
	}

	public TextView medNameTv;

	public TextView getMedNameTv() {
		return medNameTv;
	}

	public void setMedNameTv(TextView medNameTv) {
		this.medNameTv = medNameTv;
	}

	public View parentView;
	public Button readyFSignBtn;
	/**
	 * Stays -1 until a caller assigns a row position.
	 */
	public int position = -1;
	public TextView topErrorTv;
	public boolean isStrengthLoaded;
	public boolean isSelectedForBulk;
	public boolean mIsPriorAuth, mIsGhb, mIsNadean, mIsDoseUnitMl, mIsCalAccepted, mIsRxChange, mIsDsMatch;
	public Patient mSelectedPatient;
	public String mSelectedMedicine = "", mParamStrength = "", mParamRcopId = "";
	public Strength mSelectedStrength;
	public EditText mMedNameEt, mQuanEt, mDispenseEt, mNadeanEt, mAdditSigEt, mGhbEt, mStrengthEt, mDrugFormEt;
	public EditText mRefillEt, mSupplyEt, mPrescDateEt, mFavTitleEt, mFavTitleTopEt;
	public EditText mPatDirecEt, mPharmNoteEt, mPriorAuthEt, mPRNOtherOptEt, mEffectiveDateEt;
	public AutoCompleteTextView mSearchMedAutoTv, mDispUnitAutoTv, mDrugSchAutoTv, mDrugTypeAutoTv,
			mQuantAutoTv, mDoseUnitAutoTv, mRouteAutoTv, mIntakeAutoTv, mPrimAutoTv, mSecAutoTv,
			mFrequencyAutoTv, mPrnAutoTv, mProviderAutoTv;
	public TextView mCharCountTv;
	public TextView mPharmNoteCountTv,pharmacyNameTv;
	public RadioButton mOtherRb, mPastRB;
	public CheckBox mOnTimeCb, mSubsCb, mAdminCb, mPRNCb, mFreeTextCb, bulkSelectCb;
	public Switch mNewPrescriptionSwitch;
	public RadioGroup mCurrentPastRG;
	public LinearLayout llPRNOptions;
	/**
	 * These strings start as empty text rather than null.
	 */
	public String mSelectedDate = "", mDenyRefillId = "", mPidForDeny = "";
	/**
	 * The Nadean option starts as "addiction", and the fetched value starts empty.
	 */
	public String mNadeanOpt = "addiction", mNadeanFetched = "";
	public MaterialSpinner mStrengthSp;
	public MedicineStrengthModel mStrengthModel;
	/**
	 * Defaults for a new form: not quantity-by-sig, free text unchecked, new medication, and no
	 * save-and-add-more.
	 */
	public boolean mIsQuanSig = false, mIsFreeChecked = false, mIsNewMed = true, mSaveAddMore = false;
	public String mOldCalculatedText = "", mNavigationDirection = "";
	/**
	 * Final, so each instance keeps one adapter helper for its whole life.
	 */
	public final AutoCompleteAdapterUtil mAdapterUtil = new AutoCompleteAdapterUtil();
	public String mRxPresMedId = "", mRxCUI = "", mSchedule = "", mNonDoseSpotId = "";
	public boolean mIsFromOrderMed = false;
	public String mReqRcopiaId = "", mProvRcopiaId = "";
	public String mDenialComments = "";
	public String mMedDisplayName = "", mPharmVersion = "";
	public FragmentActivity act;
	public boolean mIsNewVital = false;
	public ErxVitalsData mVitalsData;
	public View.OnClickListener mOnDrugInterListener, mOnAllergyInterListener;
	public AQuery aQuery;
	public String mStrengthOpts = "";
	public OnPassDataListener mStrengthLoadListener;
	public ERXMedication mSelectedMed;
	public MedicationOptionModel.MedicationOption mSelectedDrugSch;
	public MedicationOptionModel.MedicationOption mSelectedDrugType;
	public MedicationOptionModel.MedicationOption mSelectedQuantity;
	public MedicationOptionModel.MedicationOption mSelectedDosageUnit;
	public MedicationOptionModel.MedicationOption mSelectedRoute;
	public MedicationOptionModel.MedicationOption mSelectedIntakeAct;
	public MedicationOptionModel.MedicationOption mSelectedFrequency;
	public MedicationOptionModel.MedicationOption mSelectedDispenseUnit;
	public ArrayList<MedicationInteraction> mMedInteractList;
	public ArrayList<AllergyInteractions> mAllergyInteractList;
	public String mSelectedOptionPRN;
	/**
	 * Starts at 0 until a medicine form is set.
	 */
	public int medicineForm = 0;
	public String mMlStr = "", mMgStr = "", mRefillStr = "", mDispenStr = "";
	/**
	 * Frequency and quantity both start at 0.0.
	 */
	public float mFreqVal = 0.0f, mQuanVal = 0.0f;
	public Provider mSelectPrescAgent;
	public String navigationDirection;
}
