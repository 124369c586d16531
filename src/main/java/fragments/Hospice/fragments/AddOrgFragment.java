/*
 * Shows a form for adding a new organization or updating an existing one, then sends it through
 * HospiceService. newInstance puts an optional Organization and an add-type string in the
 * arguments, and onCreate reads them back; a non-null organization switches the form into update
 * mode. onViewCreated binds the views, fills them from that organization, and loads the states
 * list. The states list comes from the StatesModel cache or from a service callback, and once it
 * is available both spinners get their adapters and preselected values. Save checks the name, type
 * and zip, asks for confirmation and posts a JSON body; its callback clears the cached
 * organization search results and pops back on success.
 */
package fragments.Hospice.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.Hospice.HospiceUtil;
import fragments.Hospice.models.AddOrgModel;
import fragments.Hospice.models.HospiceMetaModel;
import fragments.Hospice.models.OrgSearchModel;
import fragments.Hospice.models.Organization;
import fragments.Hospice.models.State;
import fragments.Hospice.models.StatesModel;
import fragments.Hospice.services.HospiceService;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Receives clicks from the Save and Cancel buttons registered in initViews.
 */
public class AddOrgFragment extends BaseFragment implements
        View.OnClickListener {

    private HospiceService mHospiceService;
    private EditText mOrganizationEt;
    private MaterialSpinner mOrgTypeSP;
    private EditText mAddress1Et;
    private EditText mAddress2ET;
    private EditText mCityET;
    private MaterialSpinner mStateSP;
    private EditText mZipET;
    private EditText mPhoneET;
    private EditText mFaxET;
    private CheckBox mActiveChkBox;
    private EditText mRemarksET;
    /**
     * When non-null the form is in update mode, which sets the title, the Save button text, the
     * "id" request field and whether the active checkbox is shown.
     */
    private Organization mSelectedOrg;
    /**
     * Set by the type spinner, by the organization's stored type, or by mAddType; Save refuses to
     * proceed while it is null.
     */
    private MetaIdTitle mSelectedType;
    private State mSelectedState;
    /**
     * A non-empty value fixes the organization type and locks the type spinner in
     * setStateSpinnerData.
     */
    private String mAddType;
    /**
     * Written by the fax mask listener and read only by isDataProvided.
     */
    private String mFaxNumber;
    private String mPhoneNumber;

    /**
     * isValidZip also accepts an empty zip, so this message is shown only for a zip of the wrong
     * length.
     */
    private String ZIP_VALIDATION_MSG = "Enter zip and try again. Zip should be 5 or 9 digits.";
    private String EMPTY_ORG_MSG = "Please provide Organization";

    public AddOrgFragment() {
    }

    public static AddOrgFragment newInstance(Organization org,
                                             String addType) {
        AddOrgFragment f = new AddOrgFragment();
        Bundle args = new Bundle();
        args.putSerializable(HospiceUtil.BUNDLE_ORGANIZATION_KEY, org);
        // Read back in onCreate through getArgDirStr.
        Util.putDirKey(args, addType);
        f.setArguments (args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments are not valid, mSelectedOrg stays null and the form works in add mode.
        if (isValidArgs()) {
            mSelectedOrg = (Organization) getSerialize(HospiceUtil.BUNDLE_ORGANIZATION_KEY);
        }
        mAddType = getArgDirStr();
        mHospiceService = new HospiceService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_add_organization, container,
                false);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initViews();
        // initViews has to run before populateFormDataForEdit because it assigns the fields that
        // method fills. States load last because they preselect values on spinners that must
        // already exist.
        populateFormDataForEdit();
        getStatesData();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle( isValidOrg() ? "Update Organization" : "Add Organization" , null, false);
    }

    private void initViews() {
        if (mAQuery != null) {
            // Organization names are limited to 60 characters.
            mOrganizationEt = getLabelInputReq (HospiceUtil.ORGANIZATION_HINT, R.id.edt_organization);
            Util.setInputTextLength(mOrganizationEt, 60);
            mOrgTypeSP= SpinnerUtil.getCustomSpinner(getAct(), "Type", R.id.spinner_org_type, true, null);
            mActiveChkBox = mAQuery.id(R.id.chkBox_active).getCheckBox();

            mAddress1Et = getLabelInput (HospiceUtil.LINE_1_HINT, R.id.edt_address1);
            mAddress2ET = getLabelInput (HospiceUtil.LINE_2_HINT, R.id.edt_address2);
            mCityET = getLabelInput (HospiceUtil.CITY_HINT, R.id.edt_city);
            mZipET = Util.getNumberFloatingInput(mAQuery, HospiceUtil.ZIP_HINT, R.id.edt_zip, 9, false);

            mPhoneET = Util.getPhoneFloatingInput(mAQuery, HospiceUtil.PHONE_HINT,
                    R.id.edt_phone, 0, false);
            // The lambda parameter shadows the field, so this.mPhoneNumber is what stores the
            // masked value.
            PhoneNumberMaskUtil.setMaskListener(mPhoneET, "", mPhoneNumber -> this.mPhoneNumber = mPhoneNumber);

            mFaxET = Util.getPhoneFloatingInput(mAQuery, HospiceUtil.FAX_HINT,
                    R.id.edt_fax, 0, false);
            PhoneNumberMaskUtil.setMaskListener(mFaxET, "", mFaxNumber -> this.mFaxNumber = mFaxNumber);

            mRemarksET = getCommentInput (HospiceUtil.REMARKS_HINT, R.id.edt_remarks, false);

            mStateSP= SpinnerUtil.getCustomSpinner(getAct(), HospiceUtil.STATE_HINT, R.id.spinner_state, false, null);

            mAQuery.id(R.id.btnSave).clicked(this);
            mAQuery.id(R.id.btnCancel).clicked(this);
        }
    }

    private void populateFormDataForEdit() {
        // Hidden by default, so in add mode the unchecked box cannot turn the "active" flag off in
        // addOrganization.
        mActiveChkBox.setVisibility(View.GONE);
        if (isValidOrg()) {
            mOrganizationEt.setText(TextUtils.getFormatText(mSelectedOrg.name));
            mActiveChkBox.setChecked(TextUtils.getBoolFromStr(mSelectedOrg.active));
            mActiveChkBox.setVisibility(View.VISIBLE);
            mAddress1Et.setText(TextUtils.getFormatText(mSelectedOrg.address1));
            mAddress2ET.setText(TextUtils.getFormatText(mSelectedOrg.address2));
            mCityET.setText(TextUtils.getFormatText(mSelectedOrg.city));
            mZipET.setText(TextUtils.getFormatText(mSelectedOrg.zip));
            mPhoneET.setText(TextUtils.getFormatText(mSelectedOrg.phone));
            mFaxET.setText(TextUtils.getFormatText(mSelectedOrg.fax));
            mRemarksET.setText(TextUtils.getFormatText(mSelectedOrg.remarks));
            mAQuery.id(R.id.btnSave).text("Update");
        }
    }

    private void getStatesData() {
        // States are cached in the StatesModel singleton; the service is called only when that
        // cache is not valid.
        if (!StatesModel.getInstance ().isValidStateData()) {
            mHospiceService.getStates(
                    new CallBack(this, "getStatesDataCallback"), false);
        } else {
            setStateSpinnerData();
        }
    }

    /**
     * Named in the CallBack built in getStatesData, so renaming it means changing that string too.
     */
    public void getStatesDataCallback(Object caller, Object model) {
        StatesModel.getInstance ().setList((StatesModel) model);
        // The code is turned into a string so the comparison with "0" works whatever type it has.
        // On any other code the spinners get no adapters.
        if (("" + StatesModel.getInstance ().response.code).equalsIgnoreCase("0")
                && StatesModel.getInstance ().isValidStateData()) {
            setStateSpinnerData();
        }
    }

    /**
     * Also fills the type spinner and applies all preselection, so none of this happens until
     * states are loaded.
     */
    private void setStateSpinnerData() {
        if (StatesModel.getInstance ().isValidStateData()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mStateSP, SpinnerUtil.getSpinnerData(StatesModel.getInstance ().response.stateList),
                    item -> mSelectedState = (State) item.dataItem);
        }

        if (HospiceMetaModel.getInstance ().isValidOrgTypes()) {
            if (isValidOrg()) {
                // In update mode the stored type id is mapped to its meta item before the adapter
                // is set.
                mSelectedType = getType(mSelectedOrg.type);
            }

            SpinnerUtil.setSpinnerAdapter(getAct(), mOrgTypeSP, SpinnerUtil.getSpinnerData(HospiceMetaModel.getInstance ().getTypes()),
                    item -> mSelectedType = (MetaIdTitle) item.dataItem);
        }
        if (isValidOrg()) {
            // Looks up the organization's saved state id to preselect it.
            mSelectedState = StatesModel.getInstance ().getStateById(TextUtils.getFormatText(mSelectedOrg.state));
        }

        if (isValidState()) {
            SpinnerUtil.setSpinnerDefaultData(mStateSP, mSelectedState.toString());
        }

        // An add type overrides the organization's type. If no type matches it, the spinner stays
        // enabled and mSelectedType stays null until the user picks one.
        if (TextUtils.isTextValid(mAddType)) {
            mSelectedType = getType(mAddType);
            if (isValidType()) {
                SpinnerUtil.disableSpinner(getAct(), mOrgTypeSP, mSelectedType.toString());
            }
        } else if (isValidType()) {
            SpinnerUtil.setSpinnerDefaultData(mOrgTypeSP, mSelectedType.toString());
        }
    }
    
    /**
     * Finds the type entry whose "id" equals typeId; callers check the result through isValidType.
     */
    private MetaIdTitle getType(String typeId) {
        return (MetaIdTitle) DataUtil.getObjByKV(HospiceMetaModel.getInstance ().getTypes(), "id", typeId);
    }

    private boolean isValidOrg() {
        return mSelectedOrg != null;
    }

    // Handles save and cancel clicks
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                handleBackPress();
                break;
            case R.id.btnSave:
                // Checks run in order (name, type, zip); the first failure shows a toast, focuses
                // that field and returns without saving.
                if (!TextUtils.isValidEditTextString(mOrganizationEt)) {
                    showToast(HospiceUtil.ORG_EMPTY_MSG);
                    requestFocus(mOrganizationEt);
                    return;
                } else if (!isValidType()) {
                    showToast("Please select type");
                    requestFocus(mOrgTypeSP);
                    return;
                } else if (!isValidZip(mZipET)) {
                    showToast(ZIP_VALIDATION_MSG);
                    requestFocus(mZipET);
                    return;
                } else {
                    // The request is sent only after the user accepts this dialog, whose text
                    // depends on update mode.
                    DialogUtil.showConformationDialog(getAct(), "Save", isValidOrg() ? "Are you sure you want to update?" : Constants.SAVE_MSG,
                            selItemId -> {
                                if (DialogUtil.isAccept(selItemId)) {
                                    addOrganization();
                                }
                            });
                }
                break;
        }
    }

    private void addOrganization() {
        JSONObject params = new JSONObject();
        try {
            params.put("name", TextUtils.getFieldText(mOrganizationEt));
            params.put("address1", TextUtils.getFieldText(mAddress1Et));
            params.put("address2", TextUtils.getFieldText(mAddress2ET));
            params.put("city", TextUtils.getFieldText(mCityET));
            // State is optional and left out when none is chosen; type is always set here because
            // onClick has already required it.
            if (isValidState()) {
                params.put("state", mSelectedState.id);
            }
            if (isValidType()) {
                params.put("type", mSelectedType.id);
            }
            params.put("zip", TextUtils.getFieldText(mZipET));
            params.put("phone", TextUtils.getFieldText(mPhoneET));
            params.put("fax", TextUtils.getFieldText(mFaxET));
            params.put("remarks", TextUtils.getFieldText(mRemarksET));
            params.put("practice_id",  AppData.getInstance ().getPracticeId());
            if (isValidOrg()) {
                // The id is sent only when updating an existing organization.
                params.put("id", mSelectedOrg.id);
            }
            // "0" only when the checkbox is shown (update mode) and unchecked. For example, a new
            // organization sends "1", and an edited one with the box cleared sends "0".
            params.put("active", mActiveChkBox.getVisibility() == View.VISIBLE && !mActiveChkBox.isChecked() ? "0" : "1");
        } catch (Exception e) {
            // A JSON error is only logged; the request below is still sent with whatever fields
            // were already put.
            Logger.logException(e);
        }

        mHospiceService.addOrganization(params,
                new CallBack(AddOrgFragment.this,
                        "addOrganizationCallback"), true);
    }

    private boolean isValidType() {
        return mSelectedType != null;
    }

    private boolean isValidState() {
        return mSelectedState != null;
    }

    /**
     * Referenced by name from addOrganization's CallBack. The server message is shown whatever the
     * outcome, and the search cache is cleared before the code is checked.
     */
    public void addOrganizationCallback(Object caller, Object mObject) {
        AddOrgModel.getInstance ().setList((AddOrgModel) mObject);
        OrgSearchModel.getInstance ().onClear();

        showToast(ServiceUtil.getServiceMsg(AddOrgModel.getInstance ().response.message));
        if (ServiceUtil.isValidCode(AddOrgModel.getInstance ().response.code)) {
            // On success the returned organization is handed back through setTransferData before
            // the fragment is popped.
            setTransferData(AddOrgModel.getInstance ().response.org);
            popupBackDefault();
        }
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Passes the bottom button bar id to handleKeyboard.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    @Override
    public void onCustomBackPress() {
        handleBackPress();
    }

    /**
     * True if any text field is non-empty, the checkbox is checked, a state is chosen, or a masked
     * phone or fax value exists. In update mode the prefilled fields normally make this true.
     */
    private boolean isDataProvided() {
        return !TextUtils.isEmptyET(mOrganizationEt, mAddress1Et, mAddress2ET, mCityET, mZipET, mPhoneET,
                mFaxET, mRemarksET) || mActiveChkBox.isChecked() || !TextUtils.isEmptySp(mStateSP) ||
                TextUtils.isAnyValidValues(mPhoneNumber, mFaxNumber);
    }

    /**
     * An empty zip passes; otherwise only lengths 5 or 9 pass, so "1234" fails and "12345" passes.
     */
    private boolean isValidZip(EditText zipEt) {
        return TextUtils.isEmptyET(zipEt) || ((zipEt.getText().length() == 5) || (zipEt.getText().length() == 9));
    }

    /**
     * Shared by Cancel and the back press: asks before discarding entered data, otherwise pops
     * straight away.
     */
    private void handleBackPress() {
        if (isDataProvided()) {
            DialogUtil.showConformationDialog(getAct (), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG,
                    selItemId -> {
                        if (DialogUtil.isAccept(selItemId)) {
                            popupBackDefault();
                        }
                    });
        } else {
            popupBackDefault();
        }
    }
}
