/*
 * Collects a care coordinator's name, specialty, contact and address details from a form, creates
 * the coordinator through PatientService, then assigns it to the selected patient under the
 * category passed to newInstance. Saving runs in two asynchronous steps: addCoordinatorAPI
 * validates and posts the coordinator, addCareCoordinatorCallBack takes the returned id and calls
 * assignCoordinator, and assignCoordinatorCallBack closes the screen on success. The category name
 * decides whether the contact-person field is shown and required, and the category id is sent with
 * both requests. Each reply is stored in the AddCoordinatorModel or GeneralModel singleton before
 * it is read.
 */
package fragments.Patients;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import communication.util.IMUtil;

import fragments.BaseFragment;

import models.AddCoordinatorModel;
import models.CareCoordinator;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.ToastUtil;
import util.validator.Validate;
import util.validator.validator.NotEmptyValidator;

public class AddCoordinatorFragment extends BaseFragment {
    /**
     * Bound in onViewCreated, so these are null until the view exists.
     */
    private EditText etFirstName, etLastName, etSpeciality, etFax, etEmail, etNPI, etHouseNo, etStreet,
            etLandLine, etCity, etState, etPostalCode, etCountry, etMobile,etContactPerson;

    private PatientService patientService;
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static String CATEGORY_ID_KEY = "categoryId";
    private static String CATEGORY_NAME_KEY = "categoryName";
    /**
     * The empty defaults stand when no arguments bundle is set; "" does not match "external
     * provider", so the contact-person field is then shown and required.
     */
    private String mSelectedCategoryName = "";
    private String mSelectedCategoryId = "";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AddCoordinatorFragment.
     */
    public static AddCoordinatorFragment newInstance(String categoryId, String categoryName) {
        AddCoordinatorFragment fragment = new AddCoordinatorFragment();
        // The category travels in the arguments bundle because Android restores a fragment's
        // arguments when it re-creates the fragment, while plain fields would be lost.
        Bundle args = new Bundle();
        args.putString(CATEGORY_NAME_KEY, categoryName);
        args.putString(CATEGORY_ID_KEY, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    public AddCoordinatorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patientService = new PatientService(getActivity());
        // The selected patient is read once here, so the pid later used by assignCoordinator is
        // whatever patient was selected when this fragment was created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mSelectedCategoryName = getArguments().getString(CATEGORY_NAME_KEY);
            mSelectedCategoryId = getArguments().getString(CATEGORY_ID_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_coordinator, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds AQuery to the inflated view, so each id lookup below searches this fragment's
        // layout.
        mAQuery = new AQuery(getActivity(), view);
        etFirstName = mAQuery.id(R.id.etFirstName).getEditText();
        etLastName = mAQuery.id(R.id.etLastName).getEditText();
        etSpeciality = mAQuery.id(R.id.etProviderSpeciality).getEditText();
        etEmail = mAQuery.id(R.id.etProviderEmail).getEditText();
        etNPI = mAQuery.id(R.id.etProviderNPI).getEditText();
        etHouseNo = mAQuery.id(R.id.etHouseNo).getEditText();
        etStreet = mAQuery.id(R.id.etStreet).getEditText();
        etCity = mAQuery.id(R.id.etCity).getEditText();
        etState = mAQuery.id(R.id.etState).getEditText();
        etCountry = mAQuery.id(R.id.etCountry).getEditText();
        etPostalCode = mAQuery.id(R.id.etPostalCode).getEditText();
        etMobile = mAQuery.id(R.id.etMobileNo).getEditText();
        etLandLine = mAQuery.id(R.id.etPhoneNo).getEditText();
        etFax = mAQuery.id(R.id.etFaxNo).getEditText();
        etContactPerson = mAQuery.id(R.id.etContactPerson).getEditText();

        // The comparison ignores case, so "External Provider" also hides the field;
        // addCoordinatorAPI makes the same check to skip its validator, and the two must stay in
        // step.
        if (mSelectedCategoryName.equalsIgnoreCase("external provider")) {
            etContactPerson.setVisibility(View.GONE);
        } else {
            etContactPerson.setVisibility(View.VISIBLE);
        }

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the screen without sending anything.
                popupBack();
            }
        });
        mAQuery.id(R.id.btnSave).getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned coordinator is not used here; the result arrives through the
                // callbacks.
                addCoordinatorAPI();
            }
        });
    }

    /**
     * Returns the coordinator whether or not validation passed, but its fields are filled and the
     * request sent only when every required field is non-empty.
     */
    private CareCoordinator addCoordinatorAPI() {
        CareCoordinator coordinator = new CareCoordinator();
        // Each required field gets its own Validate with a NotEmptyValidator, registered on the
        // base fragment's validation form that validate() checks below.
        Validate validate = new Validate(etFirstName);
        validate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(validate);

        validate = new Validate(etLastName);
        validate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(validate);

        validate = new Validate(etSpeciality);
        validate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(validate);

        validate = new Validate(etEmail);
        validate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(validate);

        validate = new Validate(etNPI);
        validate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(validate);

        validate = new Validate(etHouseNo);
        validate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(validate);

        validate = new Validate(etStreet);
        validate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(validate);

        validate = new Validate(etCity);
        validate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(validate);

        validate = new Validate(etState);
        validate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(validate);

        validate = new Validate(etCountry);
        validate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(validate);

        validate = new Validate(etPostalCode);
        validate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(validate);

        validate = new Validate(etMobile);
        validate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(validate);

        validate = new Validate(etLandLine);
        validate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(validate);

        validate = new Validate(etFax);
        validate.addValidator(new NotEmptyValidator(getActivity()));
        mValidationForm.addValidates(validate);

        // The contact person is required only when the field is visible, that is, for any category
        // other than an external provider.
        if (!mSelectedCategoryName.equalsIgnoreCase("external provider")) {
            validate = new Validate(etContactPerson);
            validate.addValidator(new NotEmptyValidator(getActivity()));
            mValidationForm.addValidates(validate);
        }

        if (mValidationForm.validate()) {
            // First name "A" and last name "B" give "A B"; the NotEmptyValidator checks keep
            // either half from being empty.
            coordinator.name = etFirstName.getText() + " " + etLastName.getText();
            // Appending "" turns the Editable returned by getText() into a String.
            coordinator.npi = etNPI.getText() + "";
            coordinator.email = etEmail.getText() + "";
            coordinator.speciality = etSpeciality.getText() + "";
            coordinator.house_no = etHouseNo.getText() + "";
            coordinator.street = etStreet.getText() + "";
            coordinator.city = etCity.getText() + "";
            coordinator.state = etState.getText() + "";
            coordinator.country = etCountry.getText() + "";
            coordinator.postal_code = etPostalCode.getText() + "";
            coordinator.phone_land_line = etLandLine.getText() + "";
            coordinator.phone_mobile = etMobile.getText() + "";
            coordinator.fax = etFax.getText() + "";
            // Copied even when the field is hidden for external providers, in which case it holds
            // whatever text the view contains, often "".
            coordinator.person_of_contact = etContactPerson.getText()+"";
            // The reply is handled by addCareCoordinatorCallBack, named here as a string, so
            // renaming that method means changing this string too.
            patientService.addCareCoordinator(coordinator, mSelectedCategoryId, true, new CallBack(this, "addCareCoordinatorCallBack"));
        } else {
            // When validation fails no request is sent and the form stays open.
            ToastUtil.getInstance().showToastMsg(getActivity(), "Fields can't be empty.");
        }
        return coordinator;
    }

    /**
     * Handles the create reply: on success the returned data is taken as the new coordinator's id
     * and passed on to be assigned.
     */
    public void addCareCoordinatorCallBack(Object caller, Object model) {
        AddCoordinatorModel.getInstance().setList((AddCoordinatorModel) model);
        // Prefixing "" lets the check work whether code is a number or a String; a null code
        // becomes "null" and counts as failure.
        if (("" + AddCoordinatorModel.getInstance().response.code).equalsIgnoreCase("0")) {
            // If creation succeeds but no id comes back, nothing further happens: the screen stays
            // open and no message is shown.
            if (AddCoordinatorModel.getInstance().response.data != null && !AddCoordinatorModel.getInstance().response.data.isEmpty()) {
                assignCoordinator(AddCoordinatorModel.getInstance().response.data);
            }
        }
    }

    private void assignCoordinator(String coordinatorId) {
        patientService.assignCareCoordinator(mSelectedPatient.pid, coordinatorId, mSelectedCategoryId,
                new CallBack(this, "assignCoordinatorCallBack"), false);
    }

    /**
     * Handles the assignment reply, the last step of a save.
     */
    public void assignCoordinatorCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            // Only a code of 0 closes the screen; on any other code the user stays on the form.
            popupBack();
        }
        // The server message is shown on success and failure alike; a null message appears as
        // "null".
        ToastUtil.getInstance().showToastMsg(getActivity(), ""+GeneralModel.getInstance().response.message);
    }

    @Override
    public void onPause() {
        super.onPause();
        // etFirstName is null if the view was never created, so the check avoids a crash when
        // hiding the keyboard.
        if (etFirstName != null) {
            IMUtil.hideKeyboard(etFirstName);
        }
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // While the keyboard is up the bottom Save/Cancel bar is gone, and it comes back when the
        // keyboard hides.
        if (isShown) {
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).gone();
        } else {
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).visible();

        }
    }
}
