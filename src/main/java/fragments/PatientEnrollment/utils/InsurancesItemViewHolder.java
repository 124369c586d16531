/*
 * Builds and drives one insurance entry card in patient enrollment, for either the primary or the
 * secondary slot, and turns what the user entered into a PatEnrollmentInsuranceData. The owner
 * sets mSelectedEditData first when editing an existing record, then calls initAndGetLayout, which
 * inflates the card, wires every field and posts populateEditData. Picks from spinners,
 * autocompletes and date pickers are written into a lazily created AddPatEnrollmentInsuranceModel,
 * while free text is read straight from the fields. A plan pick, a scanned card or a plan search
 * starts an insurance address request whose reply arrives in getInsurancesAddressCallBack, which
 * fills the address spinner. The owner then uses isDataEmpty and isDataValid before reading the
 * result through getDataObject.
 */
package fragments.PatientEnrollment.utils;

import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.Demographic.DemographicUtil;
import fragments.Demographic.models.InsuranceAddressModel;
import fragments.Demographic.models.SaveInsPlanModel;
import fragments.Demographic.models.SearchPlanModel;
import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.PatientEnrollment.fragments.PatEnrAddInsuranceFragment;
import fragments.PatientEnrollment.fragments.PatEnrollmentProfileFragment;
import fragments.PatientEnrollment.models.AddPatEnrollmentInsuranceModel;
import fragments.PatientEnrollment.models.PatEnrRelationshipsModel;
import fragments.PatientEnrollment.models.PatEnrollmentHistoryMetaModel;
import fragments.PatientEnrollment.models.PatEnrollmentInsuranceData;
import fragments.PatientEnrollment.utils.customIdScanner.CamScannerResultListener;
import fragments.PatientEnrollment.utils.customIdScanner.InsuranceExtractedData;
import fragments.Patients.models.PatMetaModel;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.DemographicsService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.InstantAutoComplete;
import util.utilities.autoCompleteTextUtil.Listeners.OnAutoCompleteListener;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Holds no list state of its own: each instance owns one inflated card, its views and one
 * add-model, so a screen that shows primary and secondary insurance needs two instances.
 */
public class InsurancesItemViewHolder {

    /**
     * Priority slugs and titles written into the add-model for new entries; an edited entry keeps
     * the priority that came with mSelectedEditData.
     */
    public static final String PRIMARY_SLUG = "P";
    public static final String SECONDARY_SLUG = "S";

    public static final String PRIMARY_TITLE = "Primary";
    public static final String SECONDARY_TITLE = "Secondary";

    private static final String TAG = "InsurancesItemViewHolder::: ";

    /**
     * Slot this card stands for; it decides the default title, the default priority and whether
     * the card starts collapsed behind the add button.
     */
    public PatEnrAddInsuranceFragment.PatEnrInsuranceType type;
    /**
     * Created on first use by getAddDataModel and never replaced, so every listener below writes
     * into the same instance; the cross button empties it through onClearData rather than swapping
     * it.
     */
    AddPatEnrollmentInsuranceModel dataModel;
    AQuery itemQuery;

    InstantAutoComplete mEtPlan;
    EditText mEtPolicyNumber, mEtGroupNo, mEtEffectiveDate;
    EditText mEtExpiryDate;
    EditText mEtSubFirstName, mEtSubLastName, mEtSubDob, mEtSubAddressOne, mEtSubCity;
    EditText mEtSubZip, mEtSubHomeNumber, mEtSubPhoneNumber, mEtSubWorkNumber, mEtSubWorkExtension;
    MaterialSpinner mSpAddress, mSpSubRelationship, mSpSubGender;

    ImageView crossImg;
    public View parentView;

    /**
     * When non-null the card is in edit mode; it must be assigned before initAndGetLayout, because
     * the title, the priority defaults and the Self default all branch on it during setup.
     */
    public PatEnrollmentInsuranceData mSelectedEditData;
    FragmentActivity context;

    public InsurancesItemViewHolder(FragmentActivity context, PatEnrAddInsuranceFragment.PatEnrInsuranceType type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Lazy getter used everywhere instead of the field, so no caller has to check dataModel for
     * null.
     */
    private AddPatEnrollmentInsuranceModel getAddDataModel() {
        if (dataModel == null) {
            dataModel = new AddPatEnrollmentInsuranceModel();
        }
        return dataModel;
    }

    /**
     * Resets every view, and the phone values kept in holder fields, to empty; it dereferences all
     * the views, so it is only usable after initAndGetLayout has run.
     */
    public void clearViews() {
        setAutoCompleteValue("");
        // Also empties the address spinner's adapter and the stored address id and name, not just
        // the plan text.
        onCrossClicked();
        SpinnerUtil.setSpinnerDefaultData(mSpAddress, "");
        SpinnerUtil.setSpinnerDefaultData(mSpSubRelationship, "");
        // The relationship title in the model is left untouched by the spinner reset, so the
        // subscriber block keeps the visibility that title implies.
        updateRelationShipFields();
        mEtPolicyNumber.setText("");
        mEtGroupNo.setText("");
        mEtEffectiveDate.setText("");
        mEtExpiryDate.setText("");
        mEtSubFirstName.setText("");
        mEtSubLastName.setText("");
        SpinnerUtil.setSpinnerDefaultData(mSpSubGender, "");
        mEtSubDob.setText("");
        mEtSubAddressOne.setText("");
        mEtSubCity.setText("");
        mEtSubZip.setText("");
        mStateAutoComp.setText("");
        // These holder fields are what validation and getDataObject read for phones, so they are
        // cleared alongside the visible text.
        this.mSubPhoneHome = "";
        this.mSubPhoneMob = "";
        this.mSubPhoneWork = "";
        this.mSubWorkExt = "";

        mEtSubHomeNumber.setText("");
        mEtSubPhoneNumber.setText("");
        mEtSubWorkNumber.setText("");
        mEtSubWorkExtension.setText("");
    }

    /**
     * Setup order matters: itemQuery and crossImg must exist before updateItemTitle and
     * updateInsuranceContent, which use both, and initSubscriberViews must run before the state
     * autocomplete and gender adapter are attached to the views it creates.
     */
    public View initAndGetLayout() {
        LayoutInflater inflater = LayoutUtil.getLayoutInflater(context);
        // Inflated without a parent, so the caller has to attach the returned view itself.
        parentView = inflater.inflate(R.layout.pat_enrollment_add_insurance_item, null, false);

        itemQuery = new AQuery(parentView);

        crossImg = itemQuery.id(R.id.img_cross).getImageView();
        crossImg.setOnClickListener(crossClickListener);

        updateItemTitle();
        updateInsuranceContent();

        itemQuery.id(R.id.btn_add_insurance).clicked(view -> handleAddBtnClickForSecondaryInsurance());

        itemQuery.id(R.id.tv_scan_card).clicked(view -> handleScanCardBtnClick());

        String mPlanHint = context.getString(R.string.insurance_name);
        // The plan field is the only autocomplete backed by a server search; its adapter and
        // selection listener are attached in setSearchPlanAutoComplete.
        mEtPlan = AutoCompleteUtil.getInstantFloatingAutoCompleteTv(itemQuery, R.id.etPlan, mPlanHint, true);
        setSearchPlanAutoComplete();

        String mPolicyNumHint = context.getString(R.string.policy_number);
        mEtPolicyNumber = Util.getAlphaNumericInput(itemQuery, mPolicyNumHint, R.id.etPolicyNum, 0, true);

        String mGroupHint = context.getString(R.string.group_number);
        mEtGroupNo = Util.getAlphaNumericInput(itemQuery, mGroupHint, R.id.etGrpNum, 0, false);

        String mEffStDate = context.getString(R.string.effective_start);
        // Date fields are not typed into; a click opens a picker instead, and the small cross next
        // to each one clears it.
        mEtEffectiveDate = Util.getDisableFloatingInput(itemQuery, mEffStDate, R.id.etEffectiveDate, true, null, true);
        Util.setCrossImgForEt(itemQuery, R.id.etEffectiveDate, mEtEffectiveDate);

        String mExpDate = context.getString(R.string.expiry_date);
        mEtExpiryDate = Util.getDisableFloatingInput(itemQuery, mExpDate, R.id.etExpiryDate, false, null, false);
        Util.setCrossImgForEt(itemQuery, R.id.etExpiryDate, mEtExpiryDate);

        // The picker listener is registered again on the shared picker instance on every click, so
        // after a date is chosen it copies the text of the field that opened the dialog into the
        // model.
        Util.setOnClickForDisabledViews(itemQuery, R.id.etEffectiveDate, view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(context,
                    mEtEffectiveDate, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() ->
                    getAddDataModel().effectiveDate = TextUtils.getFieldText(mEtEffectiveDate));
        });

        Util.setOnClickForDisabledViews(itemQuery, R.id.etExpiryDate, view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(context,
                    mEtExpiryDate, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() ->
                    getAddDataModel().expiryDate = TextUtils.getFieldText(mEtExpiryDate));
        });

        /* ----------------  subscribed section ---------------- */

        initSubscriberViews();
        // Created here rather than in initSubscriberViews; its items arrive later, once
        // loadRelationships reports back.
        mSpSubRelationship = SpinnerUtil.getCustomSpinnerForDialog(context, parentView, context.getString(R.string.sub_relationship),
                R.id.sp_subs_relationship, true, null);

        // Choosing a state stores only the id of the StateData, while the text field shows the
        // item text; populateEditData puts the stored state value back into the text field.
        AutoCompleteUtil.setWithLocalData(context, mStateAutoComp, PatientEnrollmentUtil.getSpinnerData(
                PatEnrollmentProfileFragment.SpinnerOptions.STATE), "",
                t -> getAddDataModel().mSelectedState = ((PatMetaModel.StateData) ((SpinnerItem) t).dataItem).id);

        SpinnerUtil.setSpinnerAdapter(context, mSpSubGender, PatientEnrollmentUtil.getSpinnerData(
                PatEnrollmentProfileFragment.SpinnerOptions.GENDER),
                selectedItem -> getAddDataModel().mSelectedGender = (InsUtilModel.Data) selectedItem.dataItem);

        String mAddHint = context.getString(R.string.address);
        // The last argument runs when the spinner is reset, and drops the stored address so a
        // cleared spinner cannot keep an old id.
        mSpAddress = SpinnerUtil.getCustomSpinnerForDialog(context, parentView, mAddHint, R.id.sp_address, true, () -> {
            getAddDataModel().addressID = "";
            getAddDataModel().addressName = "";
        });

        itemQuery.id(R.id.tvSubHeader).text(context.getString(R.string.subscriber));

        // Loads the relationship list asynchronously; every pick updates slug and title in the
        // model and toggles the subscriber block.
        PatientEnrollmentUtil.getInstance().loadRelationships(context, isSuccess -> {
            if (isSuccess) {
                ArrayList<SpinnerItem> relationSpinnerList = SpinnerUtil.getSpinnerData(PatEnrRelationshipsModel.getInstance().response.data);
                InsUtilModel.Data selfRelationship = PatEnrRelationshipsModel.getInstance().getSelfDataItem();
                SpinnerUtil.setSpinnerAdapter(context, mSpSubRelationship, relationSpinnerList, spinnerItem -> {
                    InsUtilModel.Data relData = ((InsUtilModel.Data) spinnerItem.dataItem);
                    getAddDataModel().mSelectedRelationship = relData.slug;
                    getAddDataModel().mSelectedRelationshipTitle = relData.title;
                    updateRelationShipFields();
                });
                // For a new entry only, and only when a Self item exists, Self is preselected
                // after a 400 ms delay on a Handler, which hides the subscriber block because Self
                // needs no separate subscriber.
                if (!isValidEditData() && selfRelationship != null) {
                    int delay = 400;
                    new Handler().postDelayed(() -> {
                        SpinnerUtil.setSpinnerDefaultData(mSpSubRelationship, "Self");
                        getAddDataModel().mSelectedRelationship = selfRelationship.slug;
                        getAddDataModel().mSelectedRelationshipTitle = selfRelationship.title;
                        updateRelationShipFields();

                    }, delay);
                }
            } else {
                // On failure the user sees the server message and the relationship spinner keeps
                // no items.
                showToast(ServiceUtil.getServiceMsg(PatEnrRelationshipsModel.getInstance().response.message));
            }
        });

        // set initial priority selection
        if (!isValidEditData()) {
            // An edited entry gets its priority from mSelectedEditData in populateEditData instead
            // of from the slot type.
            if (type == PatEnrAddInsuranceFragment.PatEnrInsuranceType.Primary) {
                getAddDataModel().priority = PRIMARY_SLUG;
                getAddDataModel().priorityTitle = PRIMARY_TITLE;
            } else {
                getAddDataModel().priority = SECONDARY_SLUG;
                getAddDataModel().priorityTitle = SECONDARY_TITLE;
            }
        }

        // Posted to the view's message queue so it runs after this method returns and the caller
        // has had the view handed back.
        parentView.post(this::populateEditData);

        /* ----------------  end subscribed section ---------------- */
        return parentView;
    }

    /**
     * Collapses a secondary card again: the model is emptied and isAddClicked reset, so
     * updateInsuranceContent hides the content and shows the add prompt, then every view is
     * cleared.
     */
    View.OnClickListener crossClickListener = view -> {
        getAddDataModel().isAddClicked = false;
        getAddDataModel().onClearData();
        updateItemTitle();
        updateInsuranceContent();
        clearViews();
    };

    /**
     * Expands the card; the title is refreshed too, although for a new entry it depends only on
     * the slot type.
     */
    private void handleAddBtnClickForSecondaryInsurance() {
        getAddDataModel().isAddClicked = true;
        updateInsuranceContent();
        updateItemTitle();
    }

    private void handleScanCardBtnClick() {
        // The scan result replaces whatever was entered: views are cleared first, and filling is
        // posted to the view's queue so it runs after the clear.
        CamScannerUtil.getInstance().startInsuranceScan(context, new CamScannerResultListener<InsuranceExtractedData>() {
            @Override
            public void onDataExtracted(InsuranceExtractedData result) {
                // A null result is ignored quietly here, so the null branch inside
                // populateScannedValues is not reached from this path.
                if (result == null) return;
                // The extracted data is kept in the model because searchPlanCallBack later reads
                // its plan name when no matching plan is found.
                getAddDataModel().extractedData = result;
                clearViews();
                parentView.post(() -> populateScannedValues(result));
            }

            @Override
            public void onError(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * In edit mode the title is the record's typeTitle, a space and the capitalized insurance
     * string; otherwise it is the primary string unless the slot is Secondary.
     */
    private void updateItemTitle() {
        String itemTitle = context.getString(R.string.primary_insurance);
        if (isValidEditData()) {
            itemTitle = mSelectedEditData.typeTitle + " " + TextUtils.makeFirstLetterCapital(context.getString(R.string.insurance));
        } else {
            if (type == PatEnrAddInsuranceFragment.PatEnrInsuranceType.Secondary) {
                itemTitle = context.getString(R.string.secondary_insurance);
            }
        }
        itemQuery.id(R.id.tv_insurance_type).text(itemTitle);
    }

    /**
     * The content is hidden only for a new Secondary entry whose add button has not been pressed;
     * primary and edit cards are always shown, and their cross icon visibility is not changed
     * here.
     */
    private void updateInsuranceContent() {
        boolean isVisible = true;

        if (!isValidEditData() && type == PatEnrAddInsuranceFragment.PatEnrInsuranceType.Secondary) {
            if (!getAddDataModel().isAddClicked) {
                isVisible = false;
                crossImg.setVisibility(View.GONE);
            } else {
                crossImg.setVisibility(View.VISIBLE);
            }
        }
        if (isVisible) {
            itemQuery.id(R.id.ll_insurance_item_content).visible();
            itemQuery.id(R.id.tv_add_another_insurance).gone();
        } else {
            itemQuery.id(R.id.ll_insurance_item_content).gone();
            itemQuery.id(R.id.tv_add_another_insurance).visible();
        }
    }

    /**
     * Guards against a missing activity, since callbacks can arrive after the card was built.
     */
    private void showToast(String msg) {
        if (context != null) ToastUtil.getInstance().showToastMsg(context, msg);
    }

    /**
     * A null title leaves the block as it is; a title equal to "Self" hides the subscriber fields,
     * any other title shows them, so changing this string must follow the title used in
     * isDataValid and isDataEmpty.
     */
    private void updateRelationShipFields() {
        if (getAddDataModel().mSelectedRelationshipTitle != null) {
            if (TextUtils.areTwoStringEqual(getAddDataModel().mSelectedRelationshipTitle, "Self")) {
                showSubscriberView(false);
            } else {
                showSubscriberView(true);
            }
        }
    }

    private void showSubscriberView(boolean show) {
        if (show) itemQuery.id(R.id.ll_sub_info).visible();
        else itemQuery.id(R.id.ll_sub_info).gone();
    }

    /**
     * Wires the plan autocomplete: remote suggestions from the plan URL formatted with the user
     * token and an empty second value, plus local suggestions from the enrollment history model.
     */
    private void setSearchPlanAutoComplete() {
        AutoCompleteAdapterUtil autoAdapter = new AutoCompleteAdapterUtil();
        String searchPlanUrl = String.format(Urls.getInsurancePlan(), AppData.getUserToken(), "");
        if (isValidAct()) {
            // The request is set up only when an activity is present; the second lambda turns each
            // query result into the adapter's list through DemographicUtil.getPlanList.
            autoAdapter.setParams(context, itemQuery, searchPlanUrl, R.id.etPlan, (queryWord, mainObject) -> {
                if (mainObject != null) {
                    ArrayList<AutoCompleteObject> list = DemographicUtil
                            .getPlanList(queryWord);
                    mainObject.setRequiredData(list);
                }
            });
        }

        // A pick with a valid id stores id, name and type and asks the server for that plan's
        // addresses; the field is locked with a cross whether or not the id was valid.
        OnAutoCompleteListener listener = autoCompleteObj -> {
            if (TextUtils.isValidValues(autoCompleteObj.id)) {
                mEtPlan.setIsDataSelected(true);
                getAddDataModel().planId = autoCompleteObj.id;
                getAddDataModel().planName = autoCompleteObj.name;
                getAddDataModel().planType = autoCompleteObj.planType;
                DemographicsService service = new DemographicsService(context);
                service.getInsuranceAddress(autoCompleteObj.id, new CallBack(InsurancesItemViewHolder.this,
                        "getInsurancesAddressCallBack"), true);
            }
            attachCross();
        };
        AutoCompleteAdapterUtil.AutoCompleteTextAdapter adapter = autoAdapter.getAutocompleteAdapter();
        adapter.setLocalSuggestions(PatEnrollmentHistoryMetaModel.getInstance().getInsurancesForAutoComplete());
        mEtPlan.setAdapter(adapter);
        AutoCompleteUtil.setItemListener(mEtPlan, listener);
        // Starts the field empty and marked as not selected.
        setAutoCompleteValue("");
    }

    private boolean isValidAct() {
        return context != null;
    }

    /**
     * Locking the plan field stops typing over a chosen plan; onCrossClicked is the only way shown
     * here to make it editable again.
     */
    private void attachCross() {
        mEtPlan.setFocusable(false);
        AutoCompleteUtil.showAutoCompleteCrossImage(itemQuery, R.id.etPlan, true, this::onCrossClicked);
    }

    /**
     * Clears the plan text and the whole address selection, because addresses belong to the plan
     * that was removed; the plan id, name and type in the model are not cleared here.
     */
    private void onCrossClicked() {
        setAutoCompleteValue("");
        mEtPlan.setFocusableInTouchMode(true);
        SpinnerUtil.setSpinnerAdapter(context, mSpAddress, new ArrayList<SpinnerItem>(), null);
        SpinnerUtil.setSpinnerDefaultData(mSpAddress, "");
        getAddDataModel().addressID = "";
        getAddDataModel().addressName = "";
    }

    /**
     * Reflection-style callback named in the CallBack objects below; the reply is stored in the
     * shared InsuranceAddressModel singleton before it is read.
     */
    public void getInsurancesAddressCallBack(Object caller, Object obj) {
        InsuranceAddressModel.getInstance().setList((InsuranceAddressModel) obj);
        if (ServiceUtil.isValidCode(InsuranceAddressModel.getInstance().response.code + "") && InsuranceAddressModel.getInstance().isDataValid()) {
            InsuranceAddressModel.InsuranceAddressData objectToSet = null;
            // If an address id is already known, as when editing or after a scan, the matching
            // entry is searched case-insensitively and the last match wins; otherwise the first
            // address is chosen. For example, a stored id "a7" with replies "A7" and "b2" selects
            // "A7", while no stored id selects "A7" simply because it comes first.
            if (TextUtils.isTextValid(getAddDataModel().addressID) && InsuranceAddressModel.getInstance().isDataValid()) {
                for (InsuranceAddressModel.InsuranceAddressData data : InsuranceAddressModel.getInstance().response.data) {
                    if (TextUtils.areTwoStrEqIgnore(data.id, getAddDataModel().addressID)) {
                        objectToSet = data;
                    }
                }
            } else objectToSet = InsuranceAddressModel.getInstance().response.data.get(0);

            // When a stored id matches nothing, objectToSet stays null, so the spinner text and
            // the stored id and name are left as they were.
            if (objectToSet != null) {
                SpinnerUtil.setSpinnerDefaultData(mSpAddress, objectToSet.name);
                getAddDataModel().addressID = objectToSet.id;
                getAddDataModel().addressName = objectToSet.name;
            }

            // The spinner items are replaced on every successful reply; a pick stores id and name
            // only when the item really carries an address object.
            ArrayList<SpinnerItem> spinnerData = SpinnerUtil.getSpinnerData(InsuranceAddressModel.getInstance().response.data);
            SpinnerUtil.setSpinnerAdapter(context, mSpAddress, spinnerData, item -> {
                if (item.dataItem instanceof InsuranceAddressModel.InsuranceAddressData) {
                    getAddDataModel().addressID = ((InsuranceAddressModel.InsuranceAddressData) item.dataItem).id;
                    getAddDataModel().addressName = ((InsuranceAddressModel.InsuranceAddressData) item.dataItem).name;
                }
            });
        }
    }

    /* ------------------------------------------- For Editable Insurance -------------------------------------------*/
    public boolean isValidEditData() {
        // Edit mode is decided solely by whether an existing record was handed in.
        return mSelectedEditData != null;
    }

    /**
     * Creates the subscriber fields and attaches listeners that keep the model and the holder
     * fields in sync with what is typed.
     */
    private void initSubscriberViews() {
        String mInputPlaceHolder = context.getString(R.string.first_name);
        mEtSubFirstName = Util.getFloatingLabelInput(itemQuery, mInputPlaceHolder, R.id.et_subs_first_name, 0, true);

        mInputPlaceHolder = context.getString(R.string.last_name);
        mEtSubLastName = Util.getFloatingLabelInput(itemQuery, mInputPlaceHolder, R.id.et_subs_last_name, 0, true);

        final String mGender = context.getString(R.string.gender);
        // The gender spinner's reset callback sets the stored gender back to null.
        mSpSubGender = SpinnerUtil.getCustomSpinnerForDialog(context, parentView, mGender, R.id.sp_sub_genger, false, () -> getAddDataModel().mSelectedGender = null);

        final String mDobHint = context.getString(R.string.dob);
        // Unlike the insurance dates, the date of birth picker writes only the text field;
        // getDataObject reads that text when the result is built.
        mEtSubDob = Util.getDisableFloatingInput(itemQuery, mDobHint, R.id.et_sub_dob, false, null, true);
        Util.setCrossImgForEt(itemQuery, R.id.et_sub_dob, mEtSubDob);
        Util.setOnClickForDisabledViews(itemQuery, R.id.et_sub_dob, view -> DateTimePickerUtil.getInstance().showDatePickerDialog(context, mEtSubDob, false, true, true));

        mInputPlaceHolder = context.getString(R.string.address);
        mEtSubAddressOne = Util.getFloatingLabelInput(itemQuery, mInputPlaceHolder, R.id.et_sub_address_1, 0, true);

        String cityHint = context.getString(R.string.city);
        mEtSubCity = Util.getFloatingLabelInput(itemQuery, cityHint, R.id.et_sub_city, 0, true);

        String zipHint = context.getString(R.string.zip_code);
        mEtSubZip = Util.getPhoneFloatingInput(itemQuery, zipHint, R.id.et_sub_zip, 0, true);
        // The zip value kept in the model comes from the mask listener, and validation checks that
        // value rather than the field text.
        PhoneNumberMaskUtil.setZipCodeMaskListener(mEtSubZip, "", zipCode -> {
            getAddDataModel().zipCode = zipCode;
        });

        // phone numbers are optional for the subscriber
        itemQuery.id(R.id.tv_require_phone).gone();
        // The phone fields carry no required flag, and validation checks a number only when one
        // was entered.
        String mMobileNumber = context.getString(R.string.mobile);
        mEtSubPhoneNumber = Util.getPhoneFloatingInput(itemQuery, mMobileNumber, R.id.etMobileNo, 0, false);

        String mHomeNo = context.getString(R.string.home);
        mEtSubHomeNumber = Util.getPhoneFloatingInput(itemQuery, mHomeNo, R.id.etHomeNo, 0, false);

        String mWorkNo = context.getString(R.string.work);
        mEtSubWorkNumber = Util.getPhoneFloatingInput(itemQuery, mWorkNo, R.id.etWorkNo, 0, false);

        String mExtHint = context.getString(R.string.ext_short);
        // The extension field is created with 3 where the other phone fields get 0.
        mEtSubWorkExtension = Util.getPhoneFloatingInput(itemQuery, mExtHint, R.id.etWorkExt, 3, false);

        // Each mask listener copies the value it is given into a holder field; these fields, not
        // the EditTexts, feed validation and the result object.
        PhoneNumberMaskUtil.setMaskListener(mEtSubPhoneNumber, "", phoneMasked -> {
            this.mSubPhoneMob = phoneMasked;
        });

        PhoneNumberMaskUtil.setMaskListener(mEtSubHomeNumber, "", phoneMasked -> {
            this.mSubPhoneHome = phoneMasked;
        });

        PhoneNumberMaskUtil.setMaskListener(mEtSubWorkNumber, "", phoneMasked -> {
            this.mSubPhoneWork = phoneMasked;
        });

        // Every text change is copied into mSubWorkExt; getDataObject does not write it into the
        // result.
        mEtSubWorkExtension.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                mSubWorkExt = editable.toString();
            }
        });

        // Created last, so clearViews and the state setup in initAndGetLayout must not run before
        // this method.
        mStateAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTv(itemQuery, R.id.spinnerState, context.getString(R.string.state), true);

    }

    /**
     * Both fields are declared here but set up inside initSubscriberViews.
     */
    private AutoCompleteTextView mStateAutoComp;
    private String mSubWorkExt, mSubPhoneHome, mSubPhoneMob, mSubPhoneWork;

    /**
     * The first branch runs when the model already has a plan name and refills the views from the
     * model and holder fields; the second runs for a fresh edit card and copies every value from
     * mSelectedEditData into the model and the views.
     */
    public void populateEditData() {
        if (TextUtils.isTextValid(getAddDataModel().planName)) {
            // The first branch also reads mSelectedEditData, so it depends on edit data being
            // present.
            if (TextUtils.isValidValues(mSelectedEditData.planName, mSelectedEditData.provider)) {
                setAutoCompleteValue(getAddDataModel().planName);
                // Reloading addresses lets getInsurancesAddressCallBack pick the stored address id
                // again and rebuild the spinner items.
                getInsuranceAddress(getAddDataModel().planId);
                attachCross();
            } else onCrossClicked();

            if (TextUtils.isValidValues(mSelectedEditData.addressId, mSelectedEditData.addressTitle)) {
                SpinnerUtil.setSpinnerDefaultData(mSpAddress, getAddDataModel().addressName);
            } else SpinnerUtil.setSpinnerDefaultData(mSpAddress, "");

            if (mSelectedEditData.subscriberRelationship != null) {
                SpinnerUtil.setSpinnerDefaultData(mSpSubRelationship, getAddDataModel().mSelectedRelationshipTitle);
            } else SpinnerUtil.setSpinnerDefaultData(mSpSubRelationship, "");
            updateRelationShipFields();

            mEtPolicyNumber.setText(TextUtils.getValidText(mSelectedEditData.policyNumber));
            mEtGroupNo.setText(TextUtils.getValidText(mSelectedEditData.groupNumber));
            mEtEffectiveDate.setText(DateTimeUtil.getDisplayDateF(mSelectedEditData.date));
            mEtExpiryDate.setText(DateTimeUtil.getDisplayDateF(mSelectedEditData.expiryDate));
            mEtSubFirstName.setText(TextUtils.getValidText(mSelectedEditData.subscriberFname));
            mEtSubLastName.setText(TextUtils.getValidText(mSelectedEditData.subscriberLname));

            if (mSelectedEditData.subcriberSelectedGender != null) {
                getAddDataModel().mSelectedGender = mSelectedEditData.subcriberSelectedGender;
                SpinnerUtil.setSpinnerDefaultData(mSpSubGender, getAddDataModel().mSelectedGender.toString());
            } else SpinnerUtil.setSpinnerDefaultData(mSpSubGender, "");

            mEtSubDob.setText(DateTimeUtil.getDisplayDateF(mSelectedEditData.subscriberDOB));
            mEtSubAddressOne.setText(TextUtils.getValidText(mSelectedEditData.subscriberStreet));
            mEtSubCity.setText(TextUtils.getValidText(mSelectedEditData.subscriberCity));
            mEtSubZip.setText(PhoneNumberMaskUtil.getZipCodeMaskedText(mSelectedEditData.subscriberPostalCode));
            getAddDataModel().zipCode = mSelectedEditData.subscriberPostalCode;

            if (mSelectedEditData.subscriberState != null) {
                getAddDataModel().mSelectedState = (mSelectedEditData.subscriberState);
                mStateAutoComp.setText(getAddDataModel().mSelectedState);
            } else mStateAutoComp.setText("");

            // In this branch the phones come from the holder fields kept by the mask listeners.
            mEtSubHomeNumber.setText(PhoneNumberMaskUtil.getMaskedText10Digit(mSubPhoneHome));
            mEtSubPhoneNumber.setText(PhoneNumberMaskUtil.getMaskedText10Digit(mSubPhoneMob));
            mEtSubWorkNumber.setText(PhoneNumberMaskUtil.getMaskedText10Digit(mSubPhoneWork));
            mEtSubWorkExtension.setText(TextUtils.getValidText(mSubWorkExt));

        } else if (isValidEditData()) {
            // Plan name and provider must both be valid before the plan is restored and its
            // addresses requested; the provider is used as the plan id.
            if (TextUtils.isValidValues(mSelectedEditData.planName, mSelectedEditData.provider)) {
                getAddDataModel().planName = mSelectedEditData.planName;
                getAddDataModel().planId = mSelectedEditData.provider;
                setAutoCompleteValue(getAddDataModel().planName);
                getInsuranceAddress(getAddDataModel().planId);
                attachCross();
            }

            if (TextUtils.isValidValues(mSelectedEditData.addressId, mSelectedEditData.addressTitle)) {
                // Stored before the address reply arrives, so getInsurancesAddressCallBack finds
                // this id and keeps it selected rather than taking the first address.
                getAddDataModel().addressID = mSelectedEditData.addressId;
                getAddDataModel().addressName = mSelectedEditData.addressTitle;
                SpinnerUtil.setSpinnerDefaultData(mSpAddress, getAddDataModel().addressName);
            }

            if (TextUtils.isValidValues(mSelectedEditData.priority, mSelectedEditData.priorityTitle)) {
                getAddDataModel().priority = mSelectedEditData.priority;
                getAddDataModel().priorityTitle = mSelectedEditData.priorityTitle;
            }

            if (mSelectedEditData.subscriberRelationship != null) {
                // Setting both slug and title, then calling updateRelationShipFields, makes the
                // subscriber block show or hide to match the saved relationship.
                getAddDataModel().mSelectedRelationship = mSelectedEditData.subscriberRelationship;
                getAddDataModel().mSelectedRelationshipTitle = mSelectedEditData.subscriberRelationshipTitle;
                SpinnerUtil.setSpinnerDefaultData(mSpSubRelationship, getAddDataModel().mSelectedRelationshipTitle);
                updateRelationShipFields();
            }

            mEtPolicyNumber.setText(TextUtils.getValidText(mSelectedEditData.policyNumber));
            mEtGroupNo.setText(TextUtils.getValidText(mSelectedEditData.groupNumber));
            mEtEffectiveDate.setText(DateTimeUtil.getDisplayDateF(mSelectedEditData.date));
            mEtExpiryDate.setText(DateTimeUtil.getDisplayDateF(mSelectedEditData.expiryDate));
            mEtSubFirstName.setText(TextUtils.getValidText(mSelectedEditData.subscriberFname));
            mEtSubLastName.setText(TextUtils.getValidText(mSelectedEditData.subscriberLname));

            if (mSelectedEditData.subcriberSelectedGender != null) {
                getAddDataModel().mSelectedGender = mSelectedEditData.subcriberSelectedGender;
                SpinnerUtil.setSpinnerDefaultData(mSpSubGender, getAddDataModel().mSelectedGender.toString());
            }

            mEtSubDob.setText(DateTimeUtil.getDisplayDateF(mSelectedEditData.subscriberDOB));
            mEtSubAddressOne.setText(TextUtils.getValidText(mSelectedEditData.subscriberStreet));
            mEtSubCity.setText(TextUtils.getValidText(mSelectedEditData.subscriberCity));
            mEtSubZip.setText(PhoneNumberMaskUtil.getZipCodeMaskedText(mSelectedEditData.subscriberPostalCode));
            getAddDataModel().zipCode = mSelectedEditData.subscriberPostalCode;

            if (mSelectedEditData.subscriberState != null) {
                getAddDataModel().mSelectedState = (mSelectedEditData.subscriberState);
                mStateAutoComp.setText(getAddDataModel().mSelectedState);
            }

            // Phones are shown masked to ten digits but kept raw in the holder fields afterwards;
            // the work extension is shown but not copied into mSubWorkExt here.
            mEtSubHomeNumber.setText(PhoneNumberMaskUtil.getMaskedText10Digit(mSelectedEditData.subscriberPhoneHome));
            mEtSubPhoneNumber.setText(PhoneNumberMaskUtil.getMaskedText10Digit(mSelectedEditData.subscriberPhoneMob));
            mEtSubWorkNumber.setText(PhoneNumberMaskUtil.getMaskedText10Digit(mSelectedEditData.subscriberPhoneWork));
            mEtSubWorkExtension.setText(TextUtils.getValidText(mSelectedEditData.subscriberPhoneWorkExt));

            mSubPhoneHome = mSelectedEditData.subscriberPhoneHome;
            mSubPhoneMob = mSelectedEditData.subscriberPhoneMob;
            mSubPhoneWork = mSelectedEditData.subscriberPhoneWork;
        }

    }

    /* ----------------------------- Search Plan Callback ---------------*/

    public void searchPlanCallBack(Object caller, Object obj) {
        // Reply to the plan name search started by a scan; the result goes into the shared
        // SearchPlanModel singleton before it is read.
        SearchPlanModel.getInstance().setList((SearchPlanModel) obj);
        if (ServiceUtil.isValidCode(SearchPlanModel.getInstance().response.code + "")) {
            // With matches, the first one is taken as the plan and its addresses are requested; no
            // other match is considered.
            if (SearchPlanModel.getInstance().isDataValid()) {
                getAddDataModel().planId = SearchPlanModel.getInstance().response.data.get(0).id;
                getAddDataModel().planName = SearchPlanModel.getInstance().response.data.get(0).name;
                getAddDataModel().planType = SearchPlanModel.getInstance().response.data.get(0).planType;

                setAutoCompleteValue(getAddDataModel().planName);
                DemographicsService service = new DemographicsService(context);
                service.getInsuranceAddress(SearchPlanModel.getInstance().response.data.get(0).id,
                        new CallBack(InsurancesItemViewHolder.this, "getInsurancesAddressCallBack"), true);
            } else {
                // With no match, a new plan is saved through addInsurancePlan, using the scanned
                // plan name with a plan type of "1", or an empty name and type when no scan data
                // is stored.
                try {
                    String name = "";
                    String planType = "";
                    if (getAddDataModel().extractedData != null) {
                        name = getAddDataModel().extractedData.getPlanName();
                        planType = "1";
                    }

                    PatientEnrollmentUtil.getInstance().addInsurancePlan(context, name, planType, true, isSuccess -> {
                        if (isSuccess) {
                            // Only after a successful save are the new plan's id, name and type
                            // stored, the field locked and its addresses requested.
                            getAddDataModel().planId = SaveInsPlanModel.getInstance().response.data.id;
                            getAddDataModel().planName = SaveInsPlanModel.getInstance().response.data.planName;
                            getAddDataModel().planType = SaveInsPlanModel.getInstance().response.data.plan_type;

                            setAutoCompleteValue(getAddDataModel().planName);
                            attachCross();
                            getInsuranceAddress(SaveInsPlanModel.getInstance().response.data.id);
                        }
                    });

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Shared helper for the address request used by edit filling and plan saving; the reply always
     * goes to getInsurancesAddressCallBack.
     */
    private void getInsuranceAddress(String id) {
        DemographicsService service = new DemographicsService(context);
        service.getInsuranceAddress(id, new CallBack(InsurancesItemViewHolder.this, "getInsurancesAddressCallBack"), true);
    }

    /**
     * A Secondary card that was never expanded counts as empty. Otherwise it is empty only when
     * plan, policy, group, effective and expiry fields are all blank and a relationship titled
     * "Self" is selected; any other relationship or none at all counts as data.
     */
    public boolean isDataEmpty() {
        if (type == PatEnrAddInsuranceFragment.PatEnrInsuranceType.Secondary && !getAddDataModel().isAddClicked) {
            return true;
        }

        return !(TextUtils.isValidEtString(mEtPlan) || TextUtils.isValidEtString(mEtPolicyNumber)
                || TextUtils.isValidEtString(mEtGroupNo) || TextUtils.isValidEtString(mEtEffectiveDate)
                || TextUtils.isValidEtString(mEtExpiryDate)
                || !TextUtils.isValidValues(getAddDataModel().mSelectedRelationship)
                || !TextUtils.areTwoStringEqual(getAddDataModel().mSelectedRelationshipTitle, "Self"));
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one toast; a Secondary
     * card that was never expanded passes untouched.
     */
    public boolean isDataValid() {
        if (type == PatEnrAddInsuranceFragment.PatEnrInsuranceType.Secondary && !getAddDataModel().isAddClicked) {
            return true;
        }

        if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtPlan))) {
            showToast(context.getString(R.string.search_plan));
            return false;
        }

        if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtPolicyNumber))) {
            showToast(context.getString(R.string.invalid_policy));
            return false;
        }

        // Both the address id and name must be set, which normally means the address reply arrived
        // or an address was picked.
        if (!TextUtils.isValidValues(getAddDataModel().addressID, getAddDataModel().addressName)) {
            showToast(context.getString(R.string.invalid_address));
            return false;
        }

        if (!TextUtils.isValidValues(getAddDataModel().mSelectedRelationship)) {
            showToast(context.getString(R.string.select_relationship));
            return false;
        }

        // Subscriber details are required only when the relationship title is not "Self".
        if (!TextUtils.areTwoStringEqual(getAddDataModel().mSelectedRelationshipTitle, "Self")) {
            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtSubFirstName))) {
                showToast(context.getString(R.string.first_name_invalid));
                return false;
            }

            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtSubLastName))) {
                showToast(context.getString(R.string.last_name_invalid));
                return false;
            }

            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtSubAddressOne))) {
                showToast(context.getString(R.string.invalid_address));
                return false;
            }

            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtSubCity))) {
                showToast(context.getString(R.string.invalid_city));
                return false;
            }

            if (getAddDataModel().mSelectedState == null) {
                showToast(context.getString(R.string.invalid_state));
                return false;
            }

            // The stored zip must be 5 or 9 characters after trimming; for example "12345" and
            // "123456789" pass, while "1234" fails with the same message as an empty zip.
            String zipCode = getAddDataModel().zipCode;
            if (!TextUtils.isValidValues(zipCode)) {
                showToast(context.getString(R.string.invalid_zip_code));
                return false;
            } else if (zipCode.trim().length() != 5 && zipCode.trim().length() != 9) {
                showToast(context.getString(R.string.invalid_zip_code));
                return false;
            } else {
                Logger.log("Valid ZipCode");
            }

            // A phone number is checked only when one is stored, so empty numbers pass; a bad one
            // moves focus to its field.
            if (TextUtils.isValidValues(mSubPhoneHome)
                    && !TextUtils.isPhoneNumberLimitValid(mSubPhoneHome)) {
                showToast(context.getString(R.string.invalid_home_number));
                mEtSubHomeNumber.requestFocus();
                return false;
            }

            if (TextUtils.isValidValues(mSubPhoneMob)
                    && !TextUtils.isPhoneNumberLimitValid(mSubPhoneMob)) {
                showToast(context.getString(R.string.invalid_mobile_no));
                mEtSubPhoneNumber.requestFocus();
                return false;
            }

            if (TextUtils.isValidValues(mSubPhoneWork)
                    && !TextUtils.isPhoneNumberLimitValid(mSubPhoneWork)) {
                showToast(context.getString(R.string.invalid_work_no));
                mEtSubWorkNumber.requestFocus();
                return false;
            }
        }

        // The effective date is required; the expiry date is optional.
        if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtEffectiveDate))) {
            showToast(context.getString(R.string.invalid_effective_date));
            return false;
        }


        // When an expiry date is given, an effective date later than it fails, for example an
        // effective date in March with an expiry in January.
        if (TextUtils.isTextValid(TextUtils.getFieldText(mEtExpiryDate))) {
            if (DateTimeUtil.isStartDateGreater(mEtEffectiveDate, mEtExpiryDate)) {
                showToast(context.getString(R.string.effective_should_be_less_than_expiry));
                return false;
            }
        }
        return true;
    }

    /**
     * In edit mode the existing record object is written over in place, so the caller's reference
     * sees the new values; otherwise a new object is filled.
     */
    public PatEnrollmentInsuranceData getDataObject() {
        PatEnrollmentInsuranceData insuranceData;
        if (isValidEditData()) {
            insuranceData = mSelectedEditData;
        } else {
            insuranceData = new PatEnrollmentInsuranceData();
        }

        insuranceData.planName = getAddDataModel().planName;
        insuranceData.provider = getAddDataModel().planId;
        // Plan and address values come from the model, so they reflect the last pick, scan or
        // server reply rather than the plan field's visible text.
        insuranceData.planType = getAddDataModel().planType;

        insuranceData.addressId = getAddDataModel().addressID;
        insuranceData.addressTitle = getAddDataModel().addressName;
        insuranceData.subscriberRelationship = getAddDataModel().mSelectedRelationship;
        insuranceData.subscriberRelationshipTitle = getAddDataModel().mSelectedRelationshipTitle;
        insuranceData.priority = getAddDataModel().priority;
        insuranceData.priorityTitle = getAddDataModel().priorityTitle;

        insuranceData.policyNumber = TextUtils.getFieldText(mEtPolicyNumber);
        insuranceData.groupNumber = TextUtils.getFieldText(mEtGroupNo);
        // Display dates are converted to the server format; the expiry and birth dates are
        // converted even when their fields are empty.
        insuranceData.date = DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtEffectiveDate));
        insuranceData.expiryDate = DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtExpiryDate));

        insuranceData.subscriberFname = TextUtils.getFieldText(mEtSubFirstName);
        insuranceData.subscriberLname = TextUtils.getFieldText(mEtSubLastName);
        insuranceData.subcriberSelectedGender = getAddDataModel().mSelectedGender;
        insuranceData.subscriberDOB = DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtSubDob));
        // The subscriber policy number is the same field text as the main policy number.
        insuranceData.subscriberPolicyNumber = TextUtils.getFieldText(mEtPolicyNumber);

        insuranceData.subscriberStreet = TextUtils.getFieldText(mEtSubAddressOne);
        insuranceData.subscriberCity = TextUtils.getFieldText(mEtSubCity);
        insuranceData.subscriberPostalCode = getAddDataModel().zipCode;
        insuranceData.subscriberState = getAddDataModel().mSelectedState;

        insuranceData.subscriberPhoneHome = this.mSubPhoneHome;
        insuranceData.subscriberPhoneWork = this.mSubPhoneWork;
        insuranceData.subscriberPhoneMob = this.mSubPhoneMob;

        // Card image ids come from the model; nothing shown here sets them.
        insuranceData.frontUuid = getAddDataModel().getFrontUuid();
        insuranceData.backUuid = getAddDataModel().getBackUuid();

        // Set to true for edited records as well as new ones.
        insuranceData.isNew = true;

        return insuranceData;
    }

    /* ------------------------------------------- For Camera Scan ------------------------------------------- */

    private void populateScannedValues(InsuranceExtractedData insuranceData) {
        // Fills the card from a scan: the card is expanded if it is a Secondary, then plan, dates,
        // names and numbers are copied in, and the relationship is reset so the user has to choose
        // it.
        if (insuranceData == null) {
            showToast(context.getString(R.string.invalid_data));
            return;
        }

        if (type == PatEnrAddInsuranceFragment.PatEnrInsuranceType.Secondary) {
            handleAddBtnClickForSecondaryInsurance();
        }

        // A provider already matched in the database is used directly, with its address when one
        // came with it; otherwise a scanned plan name starts a server search answered in
        // searchPlanCallBack.
        if (insuranceData.isValidDbProvider()) {
            setAutoCompleteValue(insuranceData.getDbProvider().name);
            getAddDataModel().planId = insuranceData.getDbProvider().id;
            getAddDataModel().planName = insuranceData.getDbProvider().name;
            getAddDataModel().planType = insuranceData.getDbProvider().planType;
            if (insuranceData.isValidDbProviderAddress()) {
                SpinnerUtil.setSpinnerDefaultData(mSpAddress, insuranceData.getDbProviderAddress().getName());
                getAddDataModel().addressID = insuranceData.getDbProviderAddress().id;
                getAddDataModel().addressName = insuranceData.getDbProviderAddress().getName();
            }
        } else if (insuranceData.isValidPlanName()) {
            setAutoCompleteValue(insuranceData.getPlanName());
            attachCross();
            DemographicsService service = new DemographicsService(context);
            service.searchInsPlan(insuranceData.getPlanName(), new CallBack(this, "searchPlanCallBack"), false);
        }

        if (insuranceData.isValidEffectiveDate()) {
            mEtEffectiveDate.setText(insuranceData.getEffectiveDate());
        }

        // Names are copied without a validity check, unlike the other scanned values.
        mEtSubFirstName.setText(insuranceData.getFirstName());
        mEtSubLastName.setText(insuranceData.getLastName());

        // Order matters: the policy number is set first and then overwritten by the member id when
        // one is valid, or else by the Rx id.
        if (insuranceData.isValidPolicyNumber()) {
            mEtPolicyNumber.setText(insuranceData.getPolicyNumber());
        }

        if (insuranceData.isValidGroupNumber()) {
            mEtGroupNo.setText(insuranceData.getGroupNumber());
        }

        if (insuranceData.isValidMemberId()) {
            mEtPolicyNumber.setText(insuranceData.getMemberId());
        } else if (insuranceData.isValidRxId()) {
            mEtPolicyNumber.setText(insuranceData.getRxId());
        }

        // The subscriber block is shown whatever relationship was set before, because the
        // relationship is cleared next.
        showSubscriberView(true);

        SpinnerUtil.setSpinnerDefaultData(mSpSubRelationship, "");
        getAddDataModel().mSelectedRelationship = "";
        getAddDataModel().mSelectedRelationshipTitle = "";
    }

    private String getString(int stringRes) {
        if (context == null) return "";
        return context.getString(stringRes);
    }

    /**
     * Marks the field as selected only for non-empty text, so clearing also drops the selected
     * state, and hides the search progress indicator.
     */
    private void setAutoCompleteValue(String value) {
        mEtPlan.setIsDataSelected(TextUtils.isTextValid(value));
        mEtPlan.setText(TextUtils.getValidText(value));
        AutoCompleteUtil.hideAutoCompleteProgressView(itemQuery, R.id.etPlan);
    }

}
