/*
 * Shows a patient's demographic summary: name, address, phones, first pharmacy, up to three
 * insurance plans, family history, lifestyle and allergies. The Patient passed to getInstance
 * travels in the arguments bundle and is read back in onCreate, before onStart and onCreateView
 * use its pid. onCreateView either reveals the container, when the shared OldPatientSummaryModel
 * already holds data, or requests the profile. getDemographicsCallBack stores the response in that
 * singleton, and setDemographicsData fills the views from it. Each optional section is made
 * visible only when its data is present.
 */
package fragments.Patients;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.OldPatientSummaryModel;
import models.Patient;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.DocToMeTextView;

public class OldDemographicFragment extends BaseFragment {

	private PatientService patientService;
	private LinearLayout llParentView;
	private TextView tvPtName, tvPtAddress, tvPtPhone, tvPhName, tvPhContents;

	/**
	 * The key "patientPassingKey" must match the one onCreate reads, and the Patient goes in as a
	 * Serializable.
	 */
	public static OldDemographicFragment getInstance(Patient data) {
		OldDemographicFragment instance = new OldDemographicFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("patientPassingKey", data);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Relies on onCreate having already restored mSelectedPatient from the arguments.
		setActionBarTitle(mSelectedPatient.getName(), null, false);
		setHeaderImage(false, mSelectedPatient.pid);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView and onStart, and both of them dereference mSelectedPatient.
		mSelectedPatient = (Patient) getArguments().getSerializable(
				"patientPassingKey");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		patientService = new PatientService(getActivity());
		View view = inflater.inflate(R.layout.fragment_demographics_old,
				container, false);

		mAQuery = new AQuery(getActivity(), view);
		tvPtName = (TextView) view.findViewById(R.id.tvPtName);
		tvPtAddress = (TextView) view.findViewById(R.id.tvPtAddress);
		tvPtPhone = (TextView) view.findViewById(R.id.tvPtPhone);
		llParentView = (LinearLayout) view
				.findViewById(R.id.llDemographicParent);

		// When the singleton already has data, the container is only made visible; nothing is
		// requested and no views are filled here.
		if (OldPatientSummaryModel.getInstance().response.data != null) {
			llParentView.setVisibility(View.VISIBLE);
		} else
			loadPatientDemographics();
		return view;
	}

	private void loadPatientDemographics() {
		// The response goes to getDemographicsCallBack, which is named as a string, so that method
		// must keep its name and public signature.
		patientService.getDemographicProfile(mSelectedPatient.pid, new CallBack(
				this, "getDemographicsCallBack"), false);
	}

	public void getDemographicsCallBack(Object caller, Object object) {
		// Stores the response in the shared model first, because setDemographicsData reads
		// everything back from there.
		OldPatientSummaryModel.getInstance().setList((OldPatientSummaryModel) object);
		setDemographicsData();
	}

	private void setDemographicsData() {
		llParentView.setVisibility(View.VISIBLE);
		// data and data.patient are read without null checks; only demographic and the lists below
		// are checked.
		Patient ptObj = OldPatientSummaryModel.getInstance().response.data.patient;
		OldPatientSummaryModel.Pharmacy pharmacyObj = null;
		
		// Only the first pharmacy is used. A null demographic, a null pharmacy list or an empty
		// one leaves pharmacyObj null, so the pharmacy block is not revealed.
		if(OldPatientSummaryModel.getInstance().response.data.demographic != null && 
				OldPatientSummaryModel.getInstance().response.data.demographic.pharmacy != null && OldPatientSummaryModel.getInstance().response.data.demographic.pharmacy.size() > 0){
			pharmacyObj = OldPatientSummaryModel.getInstance().response.data.demographic.pharmacy
					.get(0);
		}
		

		tvPtName.setText(ptObj.getPatientName());
		// Joined in the order street, state, city, country code, so parts a, b, c, d give "a , b ,
		// c , d"; a null field prints as "null".
		tvPtAddress.setText(ptObj.street + " , " + ptObj.state + " , "
				+ ptObj.city + " , " + ptObj.country_code);
		// One line per phone field: home, business and cell. A missing number prints as "null".
		tvPtPhone.setText("Phone Home : " + ptObj.phoneHome + "\n"
				+ "Phone Business : " + ptObj.phoneBiz + "\n" + "Cell Phone : "
				+ ptObj.phoneContact);

		if (pharmacyObj != null) {
			// These views are looked up through AQuery only when a pharmacy exists; the block
			// shows its name and email.
			mAQuery.id(R.id.llPharmacies).getView().setVisibility(View.VISIBLE);
			tvPhName = mAQuery.id(R.id.tvPhName).getTextView();
			tvPhContents = mAQuery.id(R.id.tvPhContents).getTextView();

			tvPhName.setText(pharmacyObj.name);
			tvPhContents.setText(pharmacyObj.email);
		}

		if (OldPatientSummaryModel.getInstance().response.data.demographic != null
				&& OldPatientSummaryModel.getInstance().response.data.demographic.insurance != null) {
			// Each of the three plans is checked on its own. Any plan that is present reveals
			// llInsurance and its own block with a header, plan name and policy number.
			if (OldPatientSummaryModel.getInstance().response.data.demographic.insurance.primary != null) {
				mAQuery.id(R.id.llInsurance).getView().setVisibility(View.VISIBLE);
				OldPatientSummaryModel.InsuranceData primaryInsuranceObj = OldPatientSummaryModel
						.getInstance().response.data.demographic.insurance.primary;
				mAQuery.id(R.id.llPrimaryInsurance).getView().setVisibility(
						View.VISIBLE);
				TextView tvPrimaryInsuranceHeader = mAQuery.id(
						R.id.tvPrimaryInsuranceName).getTextView();
				TextView tvPrimaryInsuranceContent = mAQuery.id(
						R.id.tvPrimaryInsuranceContents).getTextView();
				TextView tvPrimaryPolicy = mAQuery.id(R.id.tvPrimaryPolicy)
						.getTextView();
				tvPrimaryInsuranceHeader.setText("Primary Insurance");
				tvPrimaryInsuranceContent.setText(primaryInsuranceObj.plan_name);
				tvPrimaryPolicy.setText(primaryInsuranceObj.policy_number);
			}

			if (OldPatientSummaryModel.getInstance().response.data.demographic.insurance.secondary != null) {
				mAQuery.id(R.id.llInsurance).getView().setVisibility(View.VISIBLE);
				OldPatientSummaryModel.InsuranceData secondaryInsuranceObj = OldPatientSummaryModel
						.getInstance().response.data.demographic.insurance.secondary;
				mAQuery.id(R.id.llSecondaryInsurance).getView().setVisibility(
						View.VISIBLE);
				// The separator above the secondary block shows whenever a secondary plan exists,
				// even when there is no primary plan.
				mAQuery.id(R.id.primarySeparator).getView().setVisibility(
						View.VISIBLE);
				TextView tvSecondaryInsurancHeader = mAQuery.id(
						R.id.tvSecondaryInsuranceName).getTextView();
				TextView tvSecondaryInsuranceContent = mAQuery.id(
						R.id.tvSecondaryInsuranceContents).getTextView();
				TextView tvSecondaryPolicy = mAQuery.id(R.id.tvSecondaryPolicy)
						.getTextView();
				tvSecondaryInsurancHeader.setText("Secondary Insurance");
				tvSecondaryInsuranceContent.setText(secondaryInsuranceObj.plan_name);
				tvSecondaryPolicy.setText(secondaryInsuranceObj.policy_number);
			}

			if (OldPatientSummaryModel.getInstance().response.data.demographic.insurance.tertiary != null) {
				mAQuery.id(R.id.llInsurance).getView().setVisibility(View.VISIBLE);
				mAQuery.id(R.id.llTertiaryInsurance).getView().setVisibility(
						View.VISIBLE);
				// Likewise, the separator above the tertiary block depends only on the tertiary
				// plan being present.
				mAQuery.id(R.id.secondarySeparator).getView().setVisibility(
						View.VISIBLE);
				OldPatientSummaryModel.InsuranceData tertiaryInsuranceObj = OldPatientSummaryModel
						.getInstance().response.data.demographic.insurance.tertiary;
				TextView tvTertiaryInsurancHeader = mAQuery.id(
						R.id.tvTertiaryInsuranceName).getTextView();
				TextView tvTertiaryInsuranceContent = mAQuery.id(
						R.id.tvTertiaryInsuranceContents).getTextView();
				TextView tvTertiaryPolicy = mAQuery.id(R.id.tvTertiaryPolicy)
						.getTextView();
				tvTertiaryInsurancHeader.setText("Tertiary Insurance");
				tvTertiaryInsuranceContent.setText(tertiaryInsuranceObj.plan_name);
				tvTertiaryPolicy.setText(tertiaryInsuranceObj.policy_number);
			}
		}

		if (OldPatientSummaryModel.getInstance().response.data.family_history != null
				&& OldPatientSummaryModel.getInstance().response.data.family_history
						.size() > 0) {
			DocToMeTextView builder = (DocToMeTextView) mAQuery.id(
					R.id.tvFamilyHistoryContents).getTextView();

			// Each entry becomes a bold label followed by its value in parentheses and a newline,
			// so label L with value V gives "L (V)".
			for (int i = 0; i < OldPatientSummaryModel.getInstance().response.data.family_history
					.size(); i++) {
				builder.addBoldTextForPatient(OldPatientSummaryModel.getInstance().response.data.family_history
						.get(i).label);
				builder.addNormalTextForPatient(" ("
						+ OldPatientSummaryModel.getInstance().response.data.family_history
								.get(i).value + ")" + "\n");
			}
		}

		if (OldPatientSummaryModel.getInstance().response.data.life_style != null
				&& OldPatientSummaryModel.getInstance().response.data.life_style.size() > 0) {
			DocToMeTextView builder = (DocToMeTextView) mAQuery.id(
					R.id.tvSocialHistoryContents).getTextView();

			for (int i = 0; i < OldPatientSummaryModel.getInstance().response.data.life_style
					.size(); i++) {
				builder.addBoldTextForPatient(OldPatientSummaryModel.getInstance().response.data.life_style
						.get(i).key);
				// An entry with no value shows only its bold key and a newline; otherwise its
				// status goes in parentheses.
				if (OldPatientSummaryModel.getInstance().response.data.life_style
						.get(i).value != null) {
					builder.addNormalTextForPatient(" ("
							+ OldPatientSummaryModel.getInstance().response.data.life_style
									.get(i).value.status + ")" + "\n");
				} else
					builder.addNormalTextForPatient("\n");
			}
		}

		if (OldPatientSummaryModel.getInstance().response.data.demographic != null
				&& OldPatientSummaryModel.getInstance().response.data.demographic.allergy != null
				&& OldPatientSummaryModel.getInstance().response.data.demographic.allergy
						.size() > 0) {
			DocToMeTextView builder = (DocToMeTextView) mAQuery.id(
					R.id.tvAllergyContents).getTextView();

			for (int i = 0; i < OldPatientSummaryModel.getInstance().response.data.demographic.allergy
					.size(); i++) {
				// Titles are separated by " , " except after the last one, so A and B give "A ,
				// B", and a single newline closes the list.
				if (i + 1 != OldPatientSummaryModel.getInstance().response.data.demographic.allergy
						.size())
					builder.addNormalTextForPatient(OldPatientSummaryModel.getInstance().response.data.demographic.allergy
							.get(i).title + " , ");
				else
					builder.addNormalTextForPatient(OldPatientSummaryModel.getInstance().response.data.demographic.allergy
							.get(i).title);
			}

			builder.addNormalTextForPatient("\n");
		}
	}
}
