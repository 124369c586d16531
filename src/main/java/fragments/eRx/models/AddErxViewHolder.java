/*
 * Row holder for the add-eRx list: the constructor looks up the header views, the selected
 * medication name and the header container, from the item layout and keeps the AQuery helper
 * passed in. The remaining fields name the form's text, checkbox, radio, switch, spinner and
 * auto-complete views.
 */
package fragments.eRx.models;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import org.evsarix.carecinch.R;

import util.utilities.spinnerUtil.MaterialSpinner;

public class AddErxViewHolder extends RecyclerView.ViewHolder {

	public TextView medNameTv, mPharmNoteCountTv, mCharCountTv;
	public EditText mMedNameEt, mPharmNoteEt, mPatDirecEt, mSupplyEt, mPrescDateEt,
			mDispenseEt, mRefillEt, mGhbEt, mNadeanEt, mPRNOtherOptEt, mEffectiveDateEt,
			mPriorAuthEt, mAdditSigEt, mStrengthEt, mFavTitleEt, mDrugFormEt, mFavTitleTopEt, mQuanEt;
	private final AQuery mAQuery;

	private RadioButton mOtherRb, mPastRB;
	private CheckBox mOnTimeCb, mSubsCb, mAdminCb, mPRNCb, mFreeTextCb;

	private Switch mNewPrescriptionSwitch;

	private RadioGroup mCurrentPastRG;
	private MaterialSpinner mStrengthSp;
	private AutoCompleteTextView mSearchMedAutoTv, mDispUnitAutoTv, mDrugSchAutoTv, mDrugTypeAutoTv,
			mQuantAutoTv, mDoseUnitAutoTv, mRouteAutoTv, mIntakeAutoTv, mPrimAutoTv, mSecAutoTv,
			mFrequencyAutoTv, mPrnAutoTv, mProviderAutoTv;

	public View mHeaderView;
	public View expandView;

	/**
	 * findViewById returns null when an id is absent, so the item layout must contain both header
	 * ids for medNameTv and mHeaderView to be usable.
	 */
	public AddErxViewHolder(View itemView, AQuery aQuery) {
		super(itemView);
		mAQuery = aQuery;
		// ### HEADER View ####
		medNameTv = itemView.findViewById(R.id.tvSelectedMedicationName);
		mHeaderView = itemView.findViewById(R.id.h_med_name);
	}
}
