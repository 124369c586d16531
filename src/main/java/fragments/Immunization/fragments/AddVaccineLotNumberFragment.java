/*
 * Drives a form screen for adding a new vaccine lot or editing an existing one. The arguments
 * carry either an existing lot, which puts the screen in edit mode, or a vaccine to preselect.
 * onCreate reads them, and onViewCreated builds the inputs, wires each picker to store its choice
 * in a field and, in edit mode, fills the inputs from the lot. Save runs addVaccineLot, which
 * checks the required fields in order, builds a string map and posts it through
 * ImmunizationServices. The reply reaches addLotCallback by name, and the screen closes when the
 * returned code is "0".
 */
package fragments.Immunization.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Immunization.Util.ImmunizationSpinnersOptions;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Immunization.Util.VaccineSearchLayoutUtil;
import fragments.Immunization.Util.VaccineSearchResponseCallback;
import fragments.Immunization.Util.VaccineTypeEnum;
import fragments.Immunization.models.ImmunizationOptionsModel;
import fragments.Immunization.models.ImmunizationSettingsModel;
import fragments.Immunization.models.LotNumberSearchModel;
import fragments.Immunization.models.VaccineSearchModel;
import fragments.Immunization.services.ImmunizationServices;

import java.util.HashMap;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.ndcMaskingUtil.NdcNumberMaskListener;
import util.utilities.ndcMaskingUtil.NdcNumberMaskUtil;

public class AddVaccineLotNumberFragment extends BaseFragment {
    VaccineSearchLayoutUtil.SearchLayout mVaccineSearchLayout;
    /**
     * Non-null means edit mode, which sets the Save label to "Update", sets the title and adds the
     * "id" key to the saved map.
     */
    private LotNumberSearchModel mSelectedLotItem;
    private static final String BUNDLE_KEY_DATA= "bundle_key_data";
    /**
     * Set only by the manufacturer picker or by the edit-mode lookup; typed text alone leaves it
     * null, and save refuses to proceed while it is null.
     */
    private ImmunizationSettingsModel.Manufacturer mSelectedManufacturer;
    private AutoCompleteTextView mManufacturerAuto, mRouteAutoComp,mNDCAuto;
    /**
     * Comes from the argument only when no lot was passed; the search callback replaces it, the
     * cross clears it, and edit mode rebuilds it from the lot.
     */
    private VaccineSearchModel mSelectedVaccine;
    private ImmunizationOptionsModel mSelectedRoute,mSelectedDoseUnit;
    EditText mEtLotNumber,mEtExpiryDate,mEtQuantity;

    private  CheckBox mActiveCb;
    /**
     * Holds the latest string reported by the NDC mask listener; in edit mode it is overwritten
     * with the lot's first NDC and used to seed the field.
     */
    private String mNdcNumber= NONE;
    EditText  mEtDosagePerQuantity;
    private static final String BUNDLE_KEY_VACCINE= "bundle_key_vaccine";
    EditText mEtRemainingQuantity;

    /**
     * Both values are serialized into the arguments and either may be null; onCreate gives the lot
     * precedence over the vaccine.
     */
    public static AddVaccineLotNumberFragment newInstance(VaccineSearchModel mVaccine, LotNumberSearchModel data) {
        AddVaccineLotNumberFragment fragment= new AddVaccineLotNumberFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_DATA, data);
        bundle.putSerializable(BUNDLE_KEY_VACCINE, mVaccine);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
         // Assumes the arguments exist, as set by newInstance; the vaccine argument is read only
         // without a lot because edit mode derives the vaccine from the lot.
         mSelectedLotItem= (LotNumberSearchModel) getArguments().getSerializable(BUNDLE_KEY_DATA);
        if(mSelectedLotItem == null){
            mSelectedVaccine= (VaccineSearchModel) getArguments().getSerializable(BUNDLE_KEY_VACCINE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_vaccine_lot, container, false);
        // Binding AQuery to the inflated view makes the id lookups in onViewCreated resolve inside
        // this layout.
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> onCustomBackPress());
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(v -> addVaccineLot());
        mActiveCb= mAQuery.id(R.id.cb_lot_active).getCheckBox();

        // New lots default to active; edit mode later replaces this with the lot's own flag.
        mActiveCb.setChecked(true);

        mManufacturerAuto = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.auto_manufacturer, "Manufacturer", true);
        // The list is attached only when the activity is valid and the settings hold
        // manufacturers; otherwise no selection can be made, and save stays blocked unless edit
        // mode resolved one.
        if(isValidAct() && ImmunizationSettingsModel.getInstance().isValidManufacturerList()) {
            AutoCompleteUtil.setWithLocalData(getAct(), mManufacturerAuto, ImmunizationSettingsModel.getInstance().response.data.manufacturerList, NONE, (data) -> {
                mSelectedManufacturer = (ImmunizationSettingsModel.Manufacturer) data;
            });
        }


        mEtLotNumber= Util.getFloatingLabelInput(mAQuery,"Lot Number",R.id.et_lot_number, 50,true);


        // Expiry is not typed; both the field listener and the AQuery click open the date picker,
        // which writes into this field.
        mEtExpiryDate= Util.getDisableFloatingInput(mAQuery,"Expiry Date",R.id.et_lot_expiry,true,null,false);
        mEtExpiryDate.setOnClickListener(mDateClickListener);
        ((AQuery) mAQuery.id(R.id.et_lot_expiry)).clicked(mDateClickListener);

        mRouteAutoComp = AutoCompleteUtil.getFloatingAutoCompleteRowViewTv(view, R.id.sp_vaccine_route, "Route", false);

        mNDCAuto = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.auto_ndc,"NDC", false);
        if(isValidAct() && ImmunizationSettingsModel.getInstance().isValidNDCList()) {
            AutoCompleteUtil.setWithLocalData(getAct(), mNDCAuto, ImmunizationSettingsModel.getInstance().response.data.ndcList, NONE,(o)->{});
        }
        // Keeps mNdcNumber in step with each change the mask reports.
        NdcNumberMaskUtil.setMaskListener(mNDCAuto,"",mNdcNumberMaskListener->{
            mNdcNumber=mNdcNumberMaskListener;
        });

        mEtQuantity = Util.getNumberFloatingInput(mAQuery, "Quantity", R.id.et_lot_quantity, 5, true);
        // Each edit of quantity is copied into the read-only remaining quantity field.
        mEtQuantity.addTextChangedListener(mQuantityTextChangeListener);

        // Disabled, so its value only ever comes from the quantity watcher.
        mEtRemainingQuantity = Util.getDisableFloatingInput(mAQuery,"Remaining Quantity", R.id.et_remaining_quantity,false,null,false);
        Util.setEditTextEnabled(mAQuery,R.id.et_remaining_quantity,"Remaining Quantity",false,false,"");

        mEtDosagePerQuantity= Util.getDecimalNumberFloatingInput(mAQuery, "One Quantity contains", R.id.et_dose_value, 5, false);
        // Reassigned because the decimal filter returns the field it configures, here limited to
        // 5.
        mEtDosagePerQuantity= Util.getDecimalFilter(mEtDosagePerQuantity,5);
        // Starts with the default unit; the popup on the unit label replaces it.
        mSelectedDoseUnit = ImmunizationUtil.setDefaultDosageUnit(mAQuery, R.id.tv_dose_unit);


        ((AQuery)mAQuery.id(R.id.tv_dose_unit)).clicked(v -> {
            ImmunizationUtil.showDoseUnitPopup(getActivity(), (TextView) v, (data) -> {
                mSelectedDoseUnit = data;
            });
        });

        // The search callbacks keep mSelectedVaccine in step: a pick sets it and the cross resets
        // it to null.
        mVaccineSearchLayout=VaccineSearchLayoutUtil.getInstance().setSearchLayoutData(getActivity(),
                "Vaccine", R.id.sl_vaccine,true,false,VaccineTypeEnum.ALL, new VaccineSearchResponseCallback() {
                    @Override
                    public void onVaccineSearchCallback(VaccineSearchModel data) {
                        mSelectedVaccine=data;
                    }

                    @Override
                    public void onCrossClick() {
                        mSelectedVaccine=null;
                    }
                });
       VaccineSearchLayoutUtil.SearchLayout.DefaultVaccine mDefaultVaccine= mVaccineSearchLayout.setSearchLayout();

       // In add mode with a preselected vaccine, the vaccine is shown and the cross hidden so it
       // cannot be cleared.
       if(mSelectedVaccine != null){
           mDefaultVaccine.setDefaultData(mSelectedVaccine);
           mVaccineSearchLayout.hideCross();
       }
        AutoCompleteUtil.setWithLocalData(getAct(), mRouteAutoComp, ImmunizationUtil.getImmunizationSpinnerData(ImmunizationSpinnersOptions.SP_ROUTE), NONE, (data) -> {
            mSelectedRoute = (ImmunizationOptionsModel) data;
        });

        if(mSelectedLotItem != null){
            ((AQuery) mAQuery.id(R.id.btnSave)).text("Update");

            // Built from the lot's vaccine id and title, so save sends the same vaccine id the lot
            // already had.
            mSelectedVaccine = getVaccineModel(mSelectedLotItem);
            mDefaultVaccine.setDefaultData(mSelectedVaccine);



            if(mSelectedLotItem.isValidManufacturerList()){
                // Looks up the first manufacturer's id in the settings; when nothing matches, the
                // field stays blank and save is blocked until one is picked.
                mSelectedManufacturer = ImmunizationSettingsModel.getInstance().getManufacturerById(mSelectedLotItem.manufacturerList.get(0).id);
            }
            if(mSelectedManufacturer != null && TextUtils.isTextValid(mSelectedManufacturer.toString())){
                mManufacturerAuto.setText(TextUtils.getValidText(mSelectedManufacturer.toString()));
            }

            mEtLotNumber.setText(TextUtils.getValidText(mSelectedLotItem.lotNumber));

            mEtExpiryDate.setText(DateTimeUtil.getDisplayDateF(mSelectedLotItem.expiryDate));

            // Cleared first so that a route missing from the settings leaves the field empty
            // instead of stale.
            AutoCompleteUtil.setDefaultData(mRouteAutoComp, "");
            if(TextUtils.isValidValues(mSelectedLotItem.route)){
                mSelectedRoute = getRouteObject(mSelectedLotItem.route);

                AutoCompleteUtil.setDefaultData(mRouteAutoComp, mSelectedRoute!= null? mSelectedRoute.toString() : "");
            }

            // Only the first NDC of the lot is used.
            if(mSelectedLotItem.isValidNdcList()) mNdcNumber=TextUtils.getValidText(mSelectedLotItem.ndcList.get(0).ndc);
            NdcNumberMaskUtil.setDefaultData(mNDCAuto,mNdcNumber);

            // Setting quantity fires the watcher, so remaining quantity shows the same value, for
            // example lot quantity "20" gives remaining "20".
            mEtQuantity.setText(TextUtils.getValidText(mSelectedLotItem.quantity));
            mEtDosagePerQuantity.setText(TextUtils.getFormatText(mSelectedLotItem.singleQuantityDose));


            // Resolves to null when the stored unit matches no option, and the label then shows
            // "".
            mSelectedDoseUnit = getDoseUnit(mSelectedLotItem.singleQuantityUnit);
            mAQuery.id(R.id.tv_dose_unit).text(mSelectedDoseUnit != null? mSelectedDoseUnit.toString() : "");
            mActiveCb.setChecked(mSelectedLotItem.active);
        }


    }

    /**
     * Scans the settings' unit options and returns the first whose option id equals the key
     * ignoring case. A null key is compared as the string "null". The result is null when the unit
     * list is invalid or nothing matches.
     */
    private ImmunizationOptionsModel getDoseUnit(String key){
        ImmunizationOptionsModel res = null;
        if(ImmunizationSettingsModel.getInstance().isUnitValid()){
            for(ImmunizationOptionsModel doseModel: ImmunizationSettingsModel.getInstance().response.data.immunizationUnit){
                if(doseModel.getOptionId().equalsIgnoreCase(""+key)){
                    res = doseModel;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Same first-match, case-insensitive scan over route options, skipped entirely when the key
     * fails isValidValues.
     */
    private ImmunizationOptionsModel getRouteObject(String key){
        ImmunizationOptionsModel res = null;
        if(TextUtils.isValidValues(key) && ImmunizationSettingsModel.getInstance().isRouteValid()){
            for(ImmunizationOptionsModel routeModel: ImmunizationSettingsModel.getInstance().response.data.immunizationRoute){
                if(routeModel.getOptionId().equalsIgnoreCase(key)){
                    res = routeModel;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns null for a null lot; otherwise it wraps the lot's vaccine id and title.
     */
    private VaccineSearchModel getVaccineModel(LotNumberSearchModel data){
        VaccineSearchModel model = null;
        if(data == null) return model;
        model = new VaccineSearchModel(data.immunizationVaccineId, data.immunizationVaccineTitle, true);
        return model;
    }

    // Remaining quantity mirrors the entered quantity
    InputTextWatcher mQuantityTextChangeListener= new InputTextWatcher(){

        @Override
        public void afterTextChanged(Editable s) {
            mEtRemainingQuantity.setText(TextUtils.getFieldText(mEtQuantity));
        }
    };

    /**
     * Checks vaccine, manufacturer, lot number, expiry and quantity in that order, and the first
     * failure shows a toast, moves focus there and returns. Route, NDC and dose are optional and
     * are sent as empty or formatted text.
     */
    private void addVaccineLot() {
        HashMap<String,String> mMap = new HashMap<>();
        if (mSelectedVaccine == null){
            showToast("Please select Vaccine");
            mVaccineSearchLayout.requestFocus();
            return;
        } else if (mSelectedManufacturer == null) {
            showToast("Please enter Manufacturer");
            requestFocus(mManufacturerAuto);
            return;
        }
        else if (!TextUtils.validateInputField(mEtLotNumber)){
            showToast("Please enter Lot Number");
            requestFocus(mEtLotNumber);
            return;
        }
        else if (!TextUtils.validateInputField(mEtExpiryDate)){
            showToast("Please select expiry date");
            requestFocus(mEtExpiryDate);
            return;
        }
        else if (!TextUtils.validateInputField(mEtQuantity)){
            showToast("Please enter Quantity");
            requestFocus(mEtQuantity);
            return;
        }

        if (mSelectedLotItem != null){
            // The id goes into the map only when editing an existing lot.
            mMap.put("id", mSelectedLotItem.id);

        }
        mMap.put("immunization_vaccine_id", mSelectedVaccine.id);
        mMap.put("manufacturer", mSelectedManufacturer.id);
        mMap.put("lot_number", TextUtils.getFieldText(mEtLotNumber));
        // The picked display date is converted to the server date format before sending.
        mMap.put("expiry_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtExpiryDate)));
        mMap.put("quantity", TextUtils.getFieldText(mEtQuantity));
        mMap.put("route", mSelectedRoute != null ? mSelectedRoute.getOptionId() : "");
        mMap.put("ndc",TextUtils.getFieldText(mNDCAuto));
        mMap.put("single_quantity_dose", TextUtils.getFormatText(TextUtils.getFieldText(mEtDosagePerQuantity)));

        if(TextUtils.isValidValues(TextUtils.getFieldText(mEtDosagePerQuantity))){
            // The unit key is added only when a dose value was entered, so the map has no unit
            // without a dose.
            mMap.put("single_quantity_unit", mSelectedDoseUnit != null? mSelectedDoseUnit.optionId : "");
        }

        mMap.put("remaining_quantity", TextUtils.getFieldText(mEtRemainingQuantity));

        // The checkbox is encoded as "1" or "0".
        mMap.put("active",mActiveCb.isChecked()? "1" : "0");

        ImmunizationServices mService = new ImmunizationServices(getActivity());
        // CallBack invokes addLotCallback by its name, so that method must stay public and keep
        // this exact name.
        mService.saveVaccineLot(mMap, new CallBack(this, "addLotCallback"),true);
    }

    public void addLotCallback(Object callie, Object model){
        // The reply is stored in the GeneralModel singleton, and the code and message are then
        // read back through Constants.
        GeneralModel.getInstance().setList((GeneralModel) model);
        final String code= Constants.getGeneralCode();
        // The message is shown on every reply, but the screen pops back only when the code is "0".
        showToast(Constants.getGeneralMsg());
        if(code.equalsIgnoreCase("0")) {
            popupBackDefault();
        }
    }


    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title follows the same edit-mode test as the Save label.
        setTitleBarBelowText(mSelectedLotItem != null? "Update Lot Number": "Add Lot Number");
    }

    private View.OnClickListener mDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker writes the chosen date straight into mEtExpiryDate.
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(),mEtExpiryDate,true,false);
        }
    };

    @Override
    public void onDestroyView() {
        // Clears the title text that onStart set, before the view is torn down.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }
}
