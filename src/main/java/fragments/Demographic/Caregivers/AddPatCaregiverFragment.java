/*
 * Builds and submits the add or edit caregiver form around the shared AddCareGiverDataModel
 * instance. onCreate clears that model and refills it, either from the edit item or from the
 * default access list plus an optional existing user, then requests CCM metadata when CCMMetaModel
 * has none. onViewCreated copies the model into the fields and attaches watchers that write every
 * change back, so saving checks the model rather than the views. The relationship and state
 * spinners are built from CCMMetaModel when the view is created, and built again once the metadata
 * callback succeeds.
 */
package fragments.Demographic.Caregivers;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.CCMMetaState;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.Demographic.Caregivers.models.AddCareGiverDataModel;
import fragments.Demographic.Caregivers.models.CareGiverAccessListModel;
import fragments.Demographic.Caregivers.models.ExistingCareGiverItemModel;
import fragments.Demographic.Caregivers.models.PatCareGiversItemModel;
import fragments.Demographic.Caregivers.services.PatientCaregiversService;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Form for adding a caregiver of the selected patient, editing one from the caregivers list, or
 * adding an existing user as caregiver. The form works on AddCareGiverDataModel; the access rights
 * are ticked in CareGiverAccessListFragment.
 */
public class AddPatCaregiverFragment extends BaseFragment {

    /**
     * Bundle keys for the two optional Serializable arguments; onCreate reads them back with these
     * same keys.
     */
    private static final String KEY_EDIT_ITEM = "key_edit_item";
    private static final String KEY_EXISTING_ITEM = "key_existing_item";

    private EditText mEtFirstName, mEtLastName, mEtEmail, mEtPhone, mEtAddress, mEtCity;
    private MaterialSpinner mSpRelationship, mSpState;

    /**
     * Either model argument may be null. A null item means a new caregiver; the direction string
     * is stored under "direction_key".
     */
    public static AddPatCaregiverFragment newInstance(String direction, PatCareGiversItemModel item,
                                                      ExistingCareGiverItemModel existingCareGiver) {
        AddPatCaregiverFragment fragment = new AddPatCaregiverFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        args.putSerializable(KEY_EDIT_ITEM, item);
        args.putSerializable(KEY_EXISTING_ITEM, existingCareGiver);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The model is one shared instance, so it is cleared before it is filled. Without this,
        // values from an earlier form would show up in this one.
        AddCareGiverDataModel.getInstance().onClear();
        AddCareGiverDataModel model = AddCareGiverDataModel.getInstance();
        // An edit item takes precedence. When it is present, the existing-caregiver argument is
        // never read and the default access list is not applied.
        PatCareGiversItemModel item = isValidArgs() ? (PatCareGiversItemModel) getArguments().getSerializable(KEY_EDIT_ITEM) : null;
        if (item != null) {
            model.updateModelFromEdit(item);
        } else {
            // A new caregiver starts with the access list currently held by
            // CareGiverAccessListModel.
            model.setAccessList(CareGiverAccessListModel.getInstance().getData());
            ExistingCareGiverItemModel existing = isValidArgs()
                    ? (ExistingCareGiverItemModel) getArguments().getSerializable(KEY_EXISTING_ITEM) : null;
            if (existing != null) {
                model.updateFromExistingCareGiver(existing, true);
            }
        }
        // The metadata supplies the relationship and state choices. It is only fetched when it is
        // missing, and the callback rebuilds the spinners once it arrives.
        if (!CCMMetaModel.getInstance().isDataValid()) {
            new WizardService(getAct()).getCCMMeta(getPatPid(), new CallBack(this, "ccmMetaCallBack"), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_pat_caregiver, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        AddCareGiverDataModel model = AddCareGiverDataModel.getInstance();

        // Maximum lengths are 50 for each name, 80 for email, 100 for address and 60 for city; the
        // phone field is passed 0.
        mEtFirstName = Util.getFloatingLabelInput(mAQuery, "First Name", R.id.etFirstName, 50, true);
        mEtLastName = Util.getFloatingLabelInput(mAQuery, "Last Name", R.id.etLastName, 50, true);
        mEtEmail = Util.getFloatingLabelInput(mAQuery, "Email", R.id.etEmail, 80, true);
        mEtPhone = Util.getPhoneFloatingInput(mAQuery, "Phone", R.id.etPhone, 0, false);
        mEtAddress = Util.getFloatingLabelInput(mAQuery, "Address", R.id.etAddress, 100, false);
        mEtCity = Util.getFloatingLabelInput(mAQuery, "City", R.id.etCity, 60, false);

        // The fields are filled before the watchers are attached, so filling them does not write
        // back into the model. Phone is left out here because setMaskListener receives its
        // starting value.
        mEtFirstName.setText(model.getFirstName());
        mEtLastName.setText(model.getLastName());
        mEtEmail.setText(model.getEmail());
        mEtAddress.setText(model.getAddress());
        mEtCity.setText(model.getCity());
        // An existing user keeps the name and email of that account.
        mEtFirstName.setEnabled(!model.isFromExistingFrag);
        mEtLastName.setEnabled(!model.isFromExistingFrag);
        mEtEmail.setEnabled(!model.isFromExistingFrag);

        // Each watcher copies the text into the shared model on every change. saveCareGiver reads
        // only the model, so a field without a watcher would never be saved.
        mEtFirstName.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                AddCareGiverDataModel.getInstance().firstName = s.toString();
            }
        });
        mEtLastName.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                AddCareGiverDataModel.getInstance().lastName = s.toString();
            }
        });
        mEtEmail.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                AddCareGiverDataModel.getInstance().email = s.toString();
            }
        });
        mEtAddress.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                AddCareGiverDataModel.getInstance().address = s.toString();
            }
        });
        mEtCity.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                AddCareGiverDataModel.getInstance().city = s.toString();
            }
        });
        // The phone number reaches the model only through the mask callback, which stores whatever
        // number the utility passes back.
        PhoneNumberMaskUtil.setMaskListener(mEtPhone, model.getPhone(),
                phoneNumber -> AddCareGiverDataModel.getInstance().phone = phoneNumber);

        // If the metadata is not loaded yet, the spinners get no adapter here and only show their
        // default titles.
        initSpinners();

        mAQuery.id(R.id.btnAccessRights).text("Access Rights").clicked(v -> pushScreen(CareGiverAccessListFragment.newInstance()));
        // The screen closes only when the dialog is accepted. The model is not cleared here; the
        // next onCreate clears it.
        mAQuery.id(R.id.btnCancel).clicked(v ->
                DialogUtil.showConformationDialog(getAct(), "Cancel", Constants.CANCEL_MSG, params -> {
                    if (DialogUtil.isAccept(params)) {
                        onCustomBackPress();
                    }
                }));
        // The label is chosen once, when the view is created, from whether the model holds an
        // existing record.
        mAQuery.id(R.id.btnSave).text(model.isRecordUpdate() ? "Update" : "Save").clicked(v -> saveCareGiver());
    }

    /**
     * CallBack refers to this method by its name as a string, so renaming the method breaks the
     * metadata callback.
     */
    public void ccmMetaCallBack(Object object, Object model) {
        CCMMetaModel.getInstance().setList((CCMMetaModel) model);
        // The spinners are rebuilt only when the response code is valid and the activity is still
        // valid, and the rebuild is posted to the UI handler.
        if (ServiceUtil.isValidCode(CCMMetaModel.getInstance().response.code) && isValidAct()) {
            mUiHandler.post(this::initSpinners);
        }
    }

    /**
     * On each call the spinners are looked up again and given a fresh adapter. Relationship stores
     * the item's text, while state stores the CCMMetaState object itself. The default titles are
     * applied even without data, so an edited record still shows its stored values.
     */
    private void initSpinners() {
        mSpRelationship = getSpinner("Relationship", R.id.spRelationship, true);
        mSpState = getSpinner("State", R.id.spState, false);
        if (CCMMetaModel.getInstance().isValidRelationshipData()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpRelationship,
                    SpinnerUtil.getSpinnerData(CCMMetaModel.getInstance().response.data.demographics.relationshipList),
                    item -> AddCareGiverDataModel.getInstance().relationship = item.dataItem.toString());
        }
        if (CCMMetaModel.getInstance().isValidStateData()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpState,
                    SpinnerUtil.getSpinnerData(CCMMetaModel.getInstance().response.data.demographics.statesList),
                    item -> AddCareGiverDataModel.getInstance().state = (CCMMetaState) item.dataItem);
        }
        SpinnerUtil.setSpinnerDefaultData(mSpRelationship, AddCareGiverDataModel.getInstance().getRelationTitle());
        SpinnerUtil.setSpinnerDefaultData(mSpState, AddCareGiverDataModel.getInstance().getStateTitle());
    }

    /**
     * The checks run in order and stop at the first failure with a toast. Phone, address, city and
     * state are not checked. Only the patient id and the callback are passed to the service.
     */
    private void saveCareGiver() {
        AddCareGiverDataModel model = AddCareGiverDataModel.getInstance();
        if (!TextUtils.isValidValues(model.firstName)) {
            showToast("Enter first name and try again");
        } else if (!TextUtils.isValidValues(model.lastName)) {
            showToast("Enter last name and try again");
        } else if (!Util.isValidMail(model.email)) {
            showToast("Enter valid email and try again");
        } else if (!TextUtils.isValidValues(model.relationship)) {
            showToast("Select relationship and try again");
        } else {
            new PatientCaregiversService(getAct()).saveCareGiver(getPatPid(),
                    new CallBack(this, "saveCareGiverCallBack"), true);
        }
    }

    /**
     * CallBack calls this method by name. On success the model is cleared and the screen is
     * popped; on failure the model is kept so the user can try again.
     */
    public void saveCareGiverCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (ServiceUtil.isGeneralCodeValid()) {
            showToast(TextUtils.getValidText(GeneralModel.getInstance().response.message));
            AddCareGiverDataModel.getInstance().onClear();
            popupBack();
        } else {
            showToast(Constants.getGeneralMsg());
        }
    }

    /**
     * The title is set in onStart, so it is restored on return from the access rights screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText(AddCareGiverDataModel.getInstance().isRecordUpdate() ? "Update Caregiver" : "Add Caregiver");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }
}
