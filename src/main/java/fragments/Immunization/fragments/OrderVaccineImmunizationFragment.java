/*
 * Collects the fields of a vaccine order for the selected patient, then submits it as a new order,
 * an update to an existing order, or an administered vaccine. All form state lives in the shared
 * OrderVaccineModel singleton. onCreate clears it and seeds it, either from the passed order or
 * from a preselected category plus defaults. onViewCreated builds the widgets and, after a short
 * delay, copies the model into them. Each widget callback writes its choice straight back into the
 * singleton, while saveDataInModel copies the three free-text fields in. That copy runs before
 * validation, before opening child screens and before the unsaved-data check. addOrderImmunization
 * validates the model, builds a JSON body and posts it, and saveImmunizationCallback pops back
 * when the server returns code "0".
 */
package fragments.Immunization.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Immunization.Util.ContraindicationPrecautionsUtil;
import fragments.Immunization.Util.ImmunizationSpinnersOptions;
import fragments.Immunization.Util.ImmunizationTypeEnum;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Immunization.Util.VaccineSearchLayoutUtil;
import fragments.Immunization.Util.VaccineSearchResponseCallback;
import fragments.Immunization.Util.VaccineTypeEnum;
import fragments.Immunization.adapters.PrecautionsRvAdapter;
import fragments.Immunization.adapters.VisDocumentationAdapter;
import fragments.Immunization.models.AddImmunizationResponseModel;
import fragments.Immunization.models.ContraindicationListItemModel;
import fragments.Immunization.models.ContraindicationListModel;
import fragments.Immunization.models.ImmunizationCategoryModel;
import fragments.Immunization.models.ImmunizationListItemModel;
import fragments.Immunization.models.ImmunizationOptionsModel;
import fragments.Immunization.models.ImmunizationSettingsModel;
import fragments.Immunization.models.LotNumberSearchModel;
import fragments.Immunization.models.OrderVaccineModel;
import fragments.Immunization.models.VaccineSearchModel;
import fragments.Immunization.services.ImmunizationServices;
import fragments.NuanceCommentsFragment;

import java.util.ArrayList;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LocationSearchUtil.LocationModel;
import util.utilities.LocationSearchUtil.LocationSearchLayoutUtil;
import util.utilities.LocationSearchUtil.LocationSearchResponseCallback;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Screen for ordering a vaccine, which also updates or administers an existing order when one is
 * passed to newInstance.
 */
public class OrderVaccineImmunizationFragment extends BaseFragment {

    /**
     * Argument key for the existing order; the category key is a bare literal in newInstance and
     * onCreate, and those two uses must stay identical.
     */
    private static final String VACCINE_BUNDLE_KEY = "bundle_key_vaccine";
    private LocationSearchLayoutUtil.SearchLayout mLocationSearchLayout;
    /**
     * Ordered-by and administered-by search layouts, assigned inside setProviderLayout rather than
     * in initViews directly.
     */
    private ProviderSearchLayoutUtil.SearchLayout mOrderedByProiderSL, mAdministeredByProviderSL;
    private EditText mAdministeredDateTimeEt, mLotNumberEt, mMenufacturerEt, mExpiryDateEt, mDoseEt, mReactionsEt, mVisPresentedDateEt, mCommentsEt;
    private ImmunizationServices mImmunizationServices;
    private MaterialSpinner mCategorySp, mRouteSp, mBodySiteSp, mFundingSourceSp, mEligibilitySp, mEligibilityObservationMethodSp, mPopulationIndicatorSp;
    private RecyclerView mVisDocumentationRv, mPrecautionsRv;
    /**
     * Non-null means edit mode: the buttons read Update and Administer, key fields are locked, and
     * the request carries the order id.
     */
    private ImmunizationListItemModel mSelectedAdministerVaccine;
    /**
     * Passed on to ImmunizationUtil.performProviderNoteActionsOnSave after a successful save.
     */
    private String mNavigationDirection;
    private VaccineSearchLayoutUtil.SearchLayout mVaccineSearchLayout;
    /**
     * Declared with the generic adapter type but always holds a PrecautionsRvAdapter built in
     * initPrecautionsViews.
     */
    private RecyclerViewAdapter<ContraindicationListItemModel> mPrecautionsRvAdapter;
    /**
     * Stays null until setVisDocumentationRv receives a non-empty list; administer validation
     * treats null as no VIS documentation selected.
     */
    private VisDocumentationAdapter mVisDocumentationAdapter;
    /**
     * Read only when no existing order is passed; when non-null, populateDataFromModel shows the
     * category in a disabled spinner so it cannot be changed.
     */
    private ImmunizationCategoryModel mPreSelectedCategory;

    /**
     * Any argument may be null; a null order starts a new order, and a null category leaves the
     * category spinner editable.
     */
    public static OrderVaccineImmunizationFragment newInstance(String navDirection, ImmunizationCategoryModel preSelectedCategory, ImmunizationListItemModel mSelectedAdministerVaccine) {
        OrderVaccineImmunizationFragment fragment = new OrderVaccineImmunizationFragment();
        Bundle args = new Bundle();
        args.putString(CCMUtils.DIRECTION_KEY, navDirection);
        args.putSerializable(VACCINE_BUNDLE_KEY, mSelectedAdministerVaccine);
        args.putSerializable("bundle_key_category", preSelectedCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient whose pid is sent as "pid" in every save request.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The model is a singleton, so it is cleared first; without this, values left by an
        // earlier use of the model would appear in this form.
        OrderVaccineModel.getInstance().onClearData();
        mImmunizationServices = new ImmunizationServices(getActivity());
        // getArguments() is dereferenced without a check, so the fragment must be created through
        // newInstance.
        mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        mSelectedAdministerVaccine = (ImmunizationListItemModel) getArguments().getSerializable(VACCINE_BUNDLE_KEY);
        if (mSelectedAdministerVaccine != null) {
            // Edit mode: the model is filled from the existing order, and none of the new-order
            // defaults below are applied.
            OrderVaccineModel.getInstance().populateModel(mSelectedAdministerVaccine);
        } else {
            mPreSelectedCategory = (ImmunizationCategoryModel) getArguments().getSerializable("bundle_key_category");
            if (mPreSelectedCategory != null) {
                // The category and its default vaccine are stored even when that default is not
                // valid; dose, unit, route, body site and VIS fields are copied only when
                // isValidDefaultVaccine() passes.
                OrderVaccineModel.getInstance().selectedCategory = mPreSelectedCategory;
                OrderVaccineModel.getInstance().selectedVaccine = mPreSelectedCategory.defaultVaccine;
                if (mPreSelectedCategory != null && mPreSelectedCategory.isValidDefaultVaccine()) {
                    OrderVaccineModel.getInstance().dose = mPreSelectedCategory.defaultVaccine.getDose();
                    // Each lookup maps an id from the default vaccine to an entry in the
                    // immunization settings; a miss yields null, and only the VIS result is
                    // null-checked because its edition is read next.
                    OrderVaccineModel.getInstance().selectedDoseUnit = ImmunizationUtil.getDoseUnitFromUtil(mPreSelectedCategory.defaultVaccine.unit);
                    OrderVaccineModel.getInstance().selectedRoute = ImmunizationUtil.getRouteFromSettingsById(mPreSelectedCategory.defaultVaccine.getRoute());
                    OrderVaccineModel.getInstance().selectedBodySite = ImmunizationUtil.getBodySiteFromSettingsById(mPreSelectedCategory.defaultVaccine.getBodySite());
                    OrderVaccineModel.getInstance().selectedVisDocumentation = ImmunizationUtil.getVisDocFromSettingsById(mPreSelectedCategory.defaultVaccine.getVisDocumentationId());
                    if (OrderVaccineModel.getInstance().selectedVisDocumentation != null) {
                        OrderVaccineModel.getInstance().visEdition = DateTimeUtil.getDisplayDate(OrderVaccineModel.getInstance().selectedVisDocumentation.getVisEdition());
                    }
                }
            }

            // New orders default to the current date and time in display format, a default
            // ordering provider and the patient's default location; these same defaults later
            // count as entered data in anyDataExist.
            OrderVaccineModel.getInstance().dateTime = DateTimeUtil.getDisplayDateAndTime();
            OrderVaccineModel.getInstance().orderedBy = ImmunizationUtil.getProvider(false, NONE, NONE, NONE);
            OrderVaccineModel.getInstance().administeredLocation = ImmunizationUtil.getPatientDefaultLocationModel();
            // New orders start with the contraindications and precautions held by
            // ContraindicationListModel.
            OrderVaccineModel.getInstance().setPrecautionsData(ContraindicationListModel.getInstance().getData());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_vaccine_immunization, container, false);
        // AQuery is bound to this fragment's root view, so every mAQuery.id(...) lookup below
        // resolves inside this layout.
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(view1 -> onCustomBackPress());

        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(view1 -> {
            // Text fields are copied into the model first because validation reads dateTime from
            // the model; false submits as an order or order update.
            saveDataInModel();
            addOrderImmunization(false);
        });

        ((AQuery) mAQuery.id(R.id.btnThree)).clicked(view1 -> {
            // The third button submits as an administration, which adds the administered-by,
            // location, lot number and VIS documentation checks.
            saveDataInModel();
            addOrderImmunization(true);
        });

        // Widgets must exist before the edit-mode setup below and before the delayed block, which
        // both dereference them.
        initViews();
        ((AQuery) mAQuery.id(R.id.btnThree)).gone();
        // Edit mode relabels Save as Update and reveals the Administer button that was hidden just
        // above.
        if (mSelectedAdministerVaccine != null) {
            ((AQuery) mAQuery.id(R.id.btnSave)).text("Update");
            ((AQuery) mAQuery.id(R.id.btnThree).text("Administer")).visible();
        }

        // Posted to the current thread's looper 200 ms later; populateDataFromModel then writes
        // the model values over whatever the widgets show, and disableFields runs last so the
        // locked fields already hold their values.
        new Handler().postDelayed(() -> {
            initPrecautionsViews();
            populateDataFromModel();
            if (mSelectedAdministerVaccine != null) {
                disableFields();
            }
        }, 200);
    }

    /**
     * Locks the fields that identify an existing order: category, vaccine, ordered by and order
     * date and time. The date listener was attached both directly and through AQuery in initViews,
     * so both are cleared here.
     */
    private void disableFields() {
        SpinnerUtil.disableSpinner(getActivity(), mCategorySp);
        mVaccineSearchLayout.enableDisableSearchLayout(false, false);
        mVaccineSearchLayout.hideCross();

        mOrderedByProiderSL.hideCross();
        mOrderedByProiderSL.enableDisableSearchLayout(false, false);
        // Re-renders the date field as non-editable, showing the model's date and time.
        Util.setEditTextEnabled(mAQuery, R.id.et_administered_date_time, "Order Date and Time", true,
                false, TextUtils.getValidText(OrderVaccineModel.getInstance().dateTime));
        mAdministeredDateTimeEt.setOnClickListener(null);
        ((AQuery) mAQuery.id(R.id.et_administered_date_time)).clicked(null);
    }

    /**
     * Runs the checks in a fixed order, and the first failure shows a toast, focuses the field and
     * returns without sending anything. Category, vaccine, order date, ordered by, dose and dose
     * unit are always required. Administered by, location, lot number and at least one VIS
     * document are required only when administerVaccine is true. The dose is read from the
     * EditText, not the model.
     */
    private void addOrderImmunization(boolean administerVaccine) {
        if (OrderVaccineModel.getInstance().selectedCategory == null) {
            showToast(ImmunizationUtil.SELECT_CATEGORY_MSG);
            requestFocus(mCategorySp);
            return;
        }
        if (OrderVaccineModel.getInstance().selectedVaccine == null) {
            showToast(ImmunizationUtil.SELECT_VACCINE_MSG);
            mVaccineSearchLayout.requestFocus();
            return;
        }
        if (!TextUtils.isValidValues(OrderVaccineModel.getInstance().dateTime)) {
            showToast("Please select order date and time");
            mAdministeredDateTimeEt.requestFocus();
            return;
        }
        if (administerVaccine && OrderVaccineModel.getInstance().administeredBy == null) {
            showToast("Please select administered by");
            mAdministeredByProviderSL.requestFocus();
            return;
        }
        if (OrderVaccineModel.getInstance().orderedBy == null) {
            showToast("Please select ordered by");
            mOrderedByProiderSL.requestFocus();
            return;
        }
        if (administerVaccine && !OrderVaccineModel.getInstance().isValidLocation()) {
            showToast("Please select location");
            mLocationSearchLayout.requestFocus();
            return;
        }
        if (administerVaccine && !OrderVaccineModel.getInstance().isValidLotNumber()) {
            showToast("Please select lot number");
            requestFocus(mLotNumberEt);
            return;
        }

        // Checked against the field text directly, so a dose typed but not yet copied to the model
        // still passes.
        if (!TextUtils.isValidValues(TextUtils.getFieldText(mDoseEt))) {
            showToast("Please enter dose");
            requestFocus(mDoseEt);
            return;
        }

        // With no unit selected, the unit label is focused and clicked, which opens the unit popup
        // registered in initViews.
        if (!TextUtils.isValidValues(OrderVaccineModel.getInstance().getDoseUnitId())) {
            showToast("Please select dose unit");
            mAQuery.id(R.id.tv_dose_unit).getView().requestFocus();
            mAQuery.id(R.id.tv_dose_unit).getView().performClick();
            return;
        }

        // The adapter exists only after setVisDocumentationRv has received a non-empty list, so
        // null counts as no selection.
        if (administerVaccine && (mVisDocumentationAdapter == null || !ListUtil.isValidArrayList(mVisDocumentationAdapter.getDataList()))) {
            showToast("Select VIS Documentation");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // For an existing order, administering sends its id as "order_changed" and updating
            // sends it as "id"; a new order sends neither key.
            if (mSelectedAdministerVaccine != null) {
                if (administerVaccine) {
                    jsonObject.put("order_changed", mSelectedAdministerVaccine.getId());
                } else {
                    jsonObject.put("id", mSelectedAdministerVaccine.getId());
                }
            }

            jsonObject.put("pid", mSelectedPatient.pid);
            jsonObject.put(ImmunizationUtil.CATEGORY_ID_KEY, OrderVaccineModel.getInstance().getCategoryId());
            jsonObject.put(ImmunizationUtil.VACCINE_ID_KEY, OrderVaccineModel.getInstance().getVaccineId());
            // The date is taken from the field text and converted to the server format; the Save
            // and Administer handlers copy the same text into the model just before this.
            jsonObject.put(ImmunizationUtil.DATE_TIME, DateTimeUtil.getServerDateTime(TextUtils.getFieldText(mAdministeredDateTimeEt)));
            jsonObject.put("administered_by", OrderVaccineModel.getInstance().getAdministeredById());
            jsonObject.put("ordered_by", OrderVaccineModel.getInstance().getOrderedById());
            jsonObject.put("location_id", OrderVaccineModel.getInstance().getLocationId());
            jsonObject.put("immunization_lot_id", OrderVaccineModel.getInstance().getLotNumberId());
            jsonObject.put("lot_number", OrderVaccineModel.getInstance().getLotNumberId());
            jsonObject.put("manufacturer", OrderVaccineModel.getInstance().getManufacturerId());

            // This is always true here because of the dose check above, so "dose" and "unit" are
            // always sent.
            if (TextUtils.isValidValues(TextUtils.getFieldText(mDoseEt))) {
                jsonObject.put("dose", TextUtils.getFieldText(mDoseEt));
                jsonObject.put("unit", OrderVaccineModel.getInstance().getDoseUnitId());
            }
            jsonObject.put("route", OrderVaccineModel.getInstance().getRouteId());
            jsonObject.put("body_site", OrderVaccineModel.getInstance().getBodySiteId());
            jsonObject.put("reaction", OrderVaccineModel.getInstance().getSelectedReactions(true));
            // Optional; the field holds the "MM/dd/yyyy h:mm a" text written by
            // mVisPresentedDateClickListener, hence the AM/PM conversion.
            if (TextUtils.isValidValues(TextUtils.getFieldText(mVisPresentedDateEt))) {
                jsonObject.put("vis_presented", DateTimeUtil.getServerDateTimeAMPM(TextUtils.getFieldText(mVisPresentedDateEt)));
            }
            if (mVisDocumentationAdapter != null && ListUtil.isValidArrayList(mVisDocumentationAdapter.getDataList())) {
                // The ids come from the adapter's current list rather than from the model's
                // selectedVisDocList.
                jsonObject.put("vis_documentation", ImmunizationSettingsModel.getInstance().getVISDocSelectedIds(mVisDocumentationAdapter.getDataList()));
            }
            jsonObject.put("funding_source", OrderVaccineModel.getInstance().getFundingSourceId());
            jsonObject.put("eligibility", OrderVaccineModel.getInstance().getEligibilityId());
            jsonObject.put("eligibility_method", OrderVaccineModel.getInstance().getEligibilityObservationId());
            jsonObject.put("population_indicator", OrderVaccineModel.getInstance().getPopulationIndicatorId());
            jsonObject.put("comments", TextUtils.getFieldText(mCommentsEt));
            jsonObject.put("contraindication_precaution", Util.getJsonArrayForList(OrderVaccineModel.getInstance().getSelectedPrecautions()));

        } catch (Exception e) {
            Logger.logException(e);
        }
        // Both paths use the same callback; the string given to CallBack must stay in step with
        // the name of saveImmunizationCallback.
        if (administerVaccine) {
            mImmunizationServices.saveAdministerVaccine(jsonObject, new CallBack(this, "saveImmunizationCallback"), true);
        } else {
            mImmunizationServices.saveOrderVaccine(jsonObject, new CallBack(this, "saveImmunizationCallback"), true);
        }
    }

    /**
     * Public because it is reached through the CallBack set up in addOrderImmunization. It stores
     * the response in the AddImmunizationResponseModel singleton and always toasts the server
     * message. Only code "0" runs the provider note actions and leaves the screen; any other code
     * keeps the form open for correction.
     */
    public void saveImmunizationCallback(Object caller, Object status) {
        AddImmunizationResponseModel modelData = (AddImmunizationResponseModel) status;
        AddImmunizationResponseModel.getInstance().setList(modelData);
        String code = AddImmunizationResponseModel.getInstance().response.code;
        showToast(AddImmunizationResponseModel.getInstance().response.message + NONE);
        if (code.equalsIgnoreCase("0")) {
            ImmunizationUtil.performProviderNoteActionsOnSave(mNavigationDirection);
            popupBack();
        }
    }

    /**
     * Pushes the model into the widgets, using an empty string for unset choices so each spinner
     * shows no value. Vaccine, providers and location are not set here; their search layouts get
     * their defaults when they are built in initViews.
     */
    private void populateDataFromModel() {
        String category = OrderVaccineModel.getInstance().selectedCategory != null ? OrderVaccineModel.getInstance().selectedCategory.toString() : "";
        // A preselected category is shown in a disabled spinner, so the user cannot switch away
        // from it.
        if (mPreSelectedCategory == null) {
            SpinnerUtil.setSpinnerDefaultData(mCategorySp, category);
        } else {
            SpinnerUtil.disableSpinner(getActivity(), mCategorySp, category);
        }

        String route = OrderVaccineModel.getInstance().selectedRoute != null ? OrderVaccineModel.getInstance().selectedRoute.toString() : "";
        SpinnerUtil.setSpinnerDefaultData(mRouteSp, route);
        String bodySite = OrderVaccineModel.getInstance().selectedBodySite != null ? OrderVaccineModel.getInstance().selectedBodySite.toString() : "";
        SpinnerUtil.setSpinnerDefaultData(mBodySiteSp, bodySite);

        // An empty or missing list leaves the recycler view on the "No data found." text set in
        // initViews.
        if (ListUtil.isValidArrayList(OrderVaccineModel.getInstance().selectedVisDocList)) {
            setVisDocumentationRv(OrderVaccineModel.getInstance().selectedVisDocList);
        }

        String fundingSource = OrderVaccineModel.getInstance().selectedFundingResource != null ? OrderVaccineModel.getInstance().selectedFundingResource.toString() : "";
        SpinnerUtil.setSpinnerDefaultData(mFundingSourceSp, fundingSource);

        String eligibility = OrderVaccineModel.getInstance().selectedEligibilty != null ? OrderVaccineModel.getInstance().selectedEligibilty.toString() : "";
        SpinnerUtil.setSpinnerDefaultData(mEligibilitySp, eligibility);

        String eligibilityObservation = OrderVaccineModel.getInstance().selectedEligibilityObservation != null ? OrderVaccineModel.getInstance().selectedEligibilityObservation.toString() : "";
        SpinnerUtil.setSpinnerDefaultData(mEligibilityObservationMethodSp, eligibilityObservation);

        String indicator = OrderVaccineModel.getInstance().populationIndicator != null ? OrderVaccineModel.getInstance().populationIndicator.toString() : "";
        SpinnerUtil.setSpinnerDefaultData(mPopulationIndicatorSp, indicator);

        mCommentsEt.setText(TextUtils.getValidText(OrderVaccineModel.getInstance().comments));
        mReactionsEt.setText(OrderVaccineModel.getInstance().getSelectedReactions(false));
        mAdministeredDateTimeEt.setText(TextUtils.getValidText(OrderVaccineModel.getInstance().dateTime));
        // Fills the lot number, manufacturer and expiry fields from the selected lot, or blanks
        // them all when no lot is selected.
        populateLotNumberModelValues(OrderVaccineModel.getInstance().selectedLotNumber);

        mDoseEt.setText(TextUtils.getValidText(OrderVaccineModel.getInstance().dose));
        // With no unit in the model, the label keeps the default that initViews wrote through
        // setDefaultDosageUnit.
        if (OrderVaccineModel.getInstance().selectedDoseUnit != null) {
            ((AQuery) mAQuery.id(R.id.tv_dose_unit)).text(OrderVaccineModel.getInstance().selectedDoseUnit.toString());
        }

        mVisPresentedDateEt.setText(TextUtils.getValidText(OrderVaccineModel.getInstance().visPresented));
    }

    /**
     * Sets the time picker format and completion listener on the shared DateTimePickerUtil
     * singleton, then opens the date picker.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mAdministeredDateTimeEt, "MM/dd/yyyy HH:mm");
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {

                String mEncDateTime = "" + mAdministeredDateTimeEt.getText();
                Logger.log("mEncDateTime :: " + mEncDateTime);

                // A future time is rejected: the picker reopens, the date part (the text before
                // the first space) is stored as the field's tag, and the model keeps its previous
                // dateTime.
                if (!DateTimeUtil.isPastEqualDateTime("yyyy-MM-dd HH:mm", mEncDateTime)) {
                    showToast("Cannot select future time");
                    DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), mAdministeredDateTimeEt, false, true);
                    mAdministeredDateTimeEt.setTag(mEncDateTime.split(" ")[0]);
                } else {
                    // Only a past or present time reaches the model.
                    OrderVaccineModel.getInstance().dateTime = mEncDateTime;
                }

            });
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mAdministeredDateTimeEt, false, true);
        }
    };

    /**
     * Builds every widget and wires each callback to a field of OrderVaccineModel. The provider
     * layouts and the vaccine search layout are assigned here before setSpinnerAdapters, whose
     * category callback dereferences mVaccineSearchLayout. disableFields and populateDataFromModel
     * both depend on every field assigned in this method.
     */
    private void initViews() {
        /* order date and time field */
        mAdministeredDateTimeEt = Util.getDisableFloatingInput(mAQuery, "Order Date and Time",
                R.id.et_administered_date_time, true, null, false);
        // The same listener is attached twice, directly and through AQuery, and disableFields
        // removes both.
        mAdministeredDateTimeEt.setOnClickListener(dateClickListener);
        ((AQuery) mAQuery.id(R.id.et_administered_date_time)).clicked(dateClickListener);

        // The lot number is never typed in; tapping the field runs lotNumberClickListener, which
        // requires a selected vaccine.
        mLotNumberEt = Util.getDisableFloatingInput(mAQuery, "Lot Number", R.id.et_lot_number, false, null, false);
        mLotNumberEt.setOnClickListener(lotNumberClickListener);
        ((AQuery) mAQuery.id(R.id.et_lot_number)).clicked(lotNumberClickListener);
        Util.setHintColorForEditText(mAQuery, R.id.et_lot_number, R.color.light_blue_A700, true, "Lot Number", false);

        // Manufacturer and expiry are read-only and are written only by
        // populateLotNumberModelValues.
        mMenufacturerEt = Util.getDisableFloatingInput(mAQuery, "Manufacturer", R.id.et_lot_menufacturer, true, null, false);
        Util.setEditTextEnabled(mAQuery, R.id.et_lot_menufacturer, "Manufacturer", true, false, "");

        mExpiryDateEt = Util.getDisableFloatingInput(mAQuery, "Expiry Date", R.id.et_lot_expiry, true, null, false);
        Util.setEditTextEnabled(mAQuery, R.id.et_lot_expiry, "Expiry Date", true, false, "");

        // The field reference is replaced with the EditText returned by getDecimalFilter.
        mDoseEt = Util.getDecimalNumberFloatingInput(mAQuery, "Dose", R.id.et_dose_value, 5, true);
        // add filter to edit text
        mDoseEt = Util.getDecimalFilter(mDoseEt, 5);

        // The default unit is applied only when onCreate left none; the chosen unit is written
        // both to the label and to the model.
        if (OrderVaccineModel.getInstance().selectedDoseUnit == null) {
            OrderVaccineModel.getInstance().selectedDoseUnit = ImmunizationUtil.setDefaultDosageUnit(mAQuery, R.id.tv_dose_unit);
        }
        ((AQuery) mAQuery.id(R.id.tv_dose_unit)).clicked(view -> ImmunizationUtil.showDoseUnitPopup(getActivity(), (TextView) view, model -> OrderVaccineModel.getInstance().selectedDoseUnit = model));

        // Reactions are chosen in a dialog rather than typed; the field shows the joined titles of
        // the chosen reactions.
        mReactionsEt = Util.getDisableFloatingCommentInput(mAQuery, "Reactions", R.id.et_reactions, false, false, null);
        TextUtils.setEditTextMaxLength(mReactionsEt, 2000);
        View.OnClickListener reactionsOnClick = v -> {
            showReactionsDialog();
        };
        ((AQuery) mAQuery.id(R.id.et_reactions)).clicked(reactionsOnClick);
        mReactionsEt.setOnClickListener(reactionsOnClick);

        // Registered both by id and by view, like the order date field.
        mVisPresentedDateEt = Util.getDisableFloatingInput(mAQuery, "VIS Presented", R.id.et_vis_presented, false, null, true);
        ((AQuery) mAQuery.id(R.id.et_vis_presented)).clicked(mVisPresentedDateClickListener);
        ((AQuery) mAQuery.id(mVisPresentedDateEt)).clicked(mVisPresentedDateClickListener);

        mCommentsEt = Util.getDisableFloatingCommentInput(mAQuery, "Comments", R.id.et_comments, false, true, null);
        // Text fields are saved first because this fragment is replaced by the comments screen.
        // The done listener writes the result into the model, so the text appears once
        // populateDataFromModel runs again for this fragment.
        mCommentsEt.setOnClickListener(v -> {
            saveDataInModel();
            NuanceCommentsFragment fragment = NuanceCommentsFragment.getInstance("Comments", OrderVaccineModel.getInstance().comments, NuanceUtil.NuanceEnum.ADMINISTER_IMMUNIZATION);
            fragment.setCommentDoneListener(comments -> OrderVaccineModel.getInstance().comments = "" + comments);
            BaseActivity.replaceFragmentByTag(getActivity(), fragment);
        });

        /* Init spinners */
        mCategorySp = SpinnerUtil.getCustomSpinner(getActivity(), "Category", R.id.sp_category, true, null);
        // Each optional spinner gets a cross listener that nulls its model field; the category
        // spinner is given none.
        mRouteSp = SpinnerUtil.getCustomSpinner(getActivity(), "Route", R.id.sp_vaccine_route, false,
                getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_ROUTE));
        mBodySiteSp = SpinnerUtil.getCustomSpinner(getActivity(), "Body Site", R.id.sp_body_site, false,
                getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_BODY_SITE));
        ((AQuery) mAQuery.id(R.id.ll_vis_doc)).clicked(view -> {
            // The dialog starts from a clone of the settings VIS list with the current selection
            // pre-marked, and its result replaces the list through setVisDocumentationRv.
            if (isValidAct()) {
                ArrayList<ImmunizationSettingsModel.VisDocumentationModel> mVisDocItems = ImmunizationUtil.getInstance().
                        setVisDocPreSelection(ImmunizationSettingsModel.getInstance().getVisDocListClone(), OrderVaccineModel.getInstance().selectedVisDocList);
                ImmunizationUtil.getInstance().showVisDocSelectionDialog(getAct(), mVisDocItems, immunizationList -> setVisDocumentationRv(immunizationList));
            }
        });
        mVisDocumentationRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_vis_document);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_vis_document, "No data found.");
        mFundingSourceSp = SpinnerUtil.getCustomSpinner(getActivity(), "Funding Source", R.id.sp_funding_source, false,
                getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_FUNDING_SOURCE));
        mEligibilitySp = SpinnerUtil.getCustomSpinner(getActivity(), "Eligibility", R.id.sp_eligibility, false,
                getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_ELIGIBILITY));
        Util.setSingleLine(mEligibilitySp);
        mEligibilityObservationMethodSp = SpinnerUtil.getCustomSpinner(getActivity(), "Eligibility Observation " +
                        "Method",
                R.id.sp_eligibility_observation, false,
                getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_ELIGIBILITY_OBSERVATION));
        Util.setSingleLine(mEligibilityObservationMethodSp);

        mPopulationIndicatorSp = SpinnerUtil.getCustomSpinner(getActivity(), "Special Population Indicator",
                R.id.sp_population_indicator, false,
                getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_POPULATION_INDICATOR));
        Util.setSingleLine(mPopulationIndicatorSp);

        // Administered by is optional in the layout and ordered by is required; both search the
        // rendering-provider list, and each writes only its own model field.
        setProviderLayout("Administered By", R.id.ll_administer_by, ProviderTypeEnum.ADMINISTERED_BY, false);
        setProviderLayout("Ordered By", R.id.ll_ordered_by, ProviderTypeEnum.ORDERED_BY, true);

        // Selecting a location stores it in the model and the cross clears it; the layout starts
        // on the location seeded by onCreate or by populateModel.
        mLocationSearchLayout = LocationSearchLayoutUtil.getInstance().
                setSearchLayoutData("Location",getActivity(),R.id.ll_location_search,false,
                        new LocationSearchResponseCallback() {
                            @Override
                            public void onLocationSearchCallback(LocationModel data) {
                                OrderVaccineModel.getInstance().administeredLocation = data;
                            }

                            @Override
                            public void onCrossClick() {
                                OrderVaccineModel.getInstance().administeredLocation = null;
                            }
                        });
        mLocationSearchLayout.setSearchLayout()
                .setDefaultLocation(OrderVaccineModel.getInstance().administeredLocation);

        // Searches only active vaccines. A pick stores the vaccine, applies its dose, unit, route,
        // body site and VIS defaults, then looks up its category by the vaccine's category id and
        // shows that category in the spinner.
        mVaccineSearchLayout = VaccineSearchLayoutUtil.getInstance().setSearchLayoutData(getActivity(), "Vaccine",
                R.id.sl_vaccine, true, true, VaccineTypeEnum.ACTIVE, new VaccineSearchResponseCallback() {
                    @Override
                    public void onVaccineSearchCallback(VaccineSearchModel data) {
                        OrderVaccineModel.getInstance().selectedVaccine = data;
                        setPreValuesForVaccine(data);
                        if (OrderVaccineModel.getInstance().isValidSelectedVaccine()) {
                            OrderVaccineModel.getInstance().selectedCategory = ImmunizationSettingsModel.getInstance().getImmunizationCategoryById(data.immunizationCategoryId);
                            if (OrderVaccineModel.getInstance().isValidSelectedCategory()) {
                                SpinnerUtil.setSpinnerDefaultData(mCategorySp, OrderVaccineModel.getInstance().selectedCategory.toString());
                            }
                        }
                    }

                    @Override
                    public void onCrossClick() {
                        // The lot belongs to the cleared vaccine, so it is cleared too, along with
                        // the dose, unit and route that came from the vaccine.
                        OrderVaccineModel.getInstance().selectedVaccine = null;
                        OrderVaccineModel.getInstance().selectedLotNumber = null;
                        populateLotNumberModelValues(OrderVaccineModel.getInstance().selectedLotNumber);

                        setPreValuesForVaccine(null);
                    }
                });
        // The search is scoped to the model's current category id, which is set from the existing
        // order or the preselected category, when either is present.
        mVaccineSearchLayout.setSearchLayout(OrderVaccineModel.getInstance().getCategoryId())
                .setDefaultData(OrderVaccineModel.getInstance().selectedVaccine);

        // The category spinner lists active categories; its callback also re-scopes the vaccine
        // search.
        setSpinnerAdapters(mCategorySp, ImmunizationSpinnersOptions.SP_CATEGORY_ACTIVE);
        setSpinnerAdapters(mRouteSp, ImmunizationSpinnersOptions.SP_ROUTE);
        setSpinnerAdapters(mBodySiteSp, ImmunizationSpinnersOptions.SP_BODY_SITE);
        setSpinnerAdapters(mFundingSourceSp, ImmunizationSpinnersOptions.SP_FUNDING_SOURCE);
        setSpinnerAdapters(mEligibilitySp, ImmunizationSpinnersOptions.SP_ELIGIBILITY);
        setSpinnerAdapters(mEligibilityObservationMethodSp, ImmunizationSpinnersOptions.SP_ELIGIBILITY_OBSERVATION);
        setSpinnerAdapters(mPopulationIndicatorSp, ImmunizationSpinnersOptions.SP_POPULATION_INDICATOR);

        // Sets the immunities icon in this layout for the current patient's pid.
        ImmunizationUtil.getInstance().setImmunitiesIcon(getAct(), getPatPid(), mAQuery);
    }

    /**
     * The picker writes a 24-hour value that is rewritten with AM/PM, so 14:30 becomes 2:30 PM.
     * The rewritten text is also stored as visPresented.
     */
    View.OnClickListener mVisPresentedDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), mVisPresentedDateEt, "MM/dd/yyyy h:mm a");
            DateTimePickerUtil.getInstance().setValidationForFutureTime(getAct(), mVisPresentedDateEt, () -> {
                mVisPresentedDateEt.setText(DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "MM/dd/yyyy h:mm a", TextUtils.getFieldText(mVisPresentedDateEt)));
                OrderVaccineModel.getInstance().visPresented = TextUtils.getFieldText(mVisPresentedDateEt);
            });
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mVisPresentedDateEt, false, true);
        }
    };

    View.OnClickListener lotNumberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Lots are listed per vaccine, so a vaccine is required first.
            if (OrderVaccineModel.getInstance().selectedVaccine == null) {
                showToast("Please select vaccine");
                return;
            }
            // When a lot is already chosen, a dialog offers to pick another lot or clear the
            // current one.
            if (OrderVaccineModel.getInstance().selectedLotNumber != null) {
                String[] options = {"Select Lot", "Clear Lot"};
                DialogUtil.showOptionDialog(getActivity(), "", options, which -> {
                    // The choice is matched by its label text, so the options array and these
                    // comparisons must change together.
                    if (options[which].equalsIgnoreCase("Select Lot")) {
                        openSelectLotFragment();
                    } else if (options[which].equalsIgnoreCase("Clear Lot")) {
                        OrderVaccineModel.getInstance().selectedLotNumber = null;
                        populateLotNumberModelValues(OrderVaccineModel.getInstance().selectedLotNumber);
                    }
                });
            } else {
                openSelectLotFragment();
            }
        }
    };

    /**
     * Text fields are saved because this fragment is replaced by the lot list. The listener only
     * sets selectedLotNumber; the lot fields show it once populateDataFromModel runs again.
     */
    private void openSelectLotFragment() {
        saveDataInModel();
        VaccineLotListFragment fragment = VaccineLotListFragment.newInstance(OrderVaccineModel.getInstance().selectedVaccine);
        fragment.setLotNumberSelectListener(model -> {
            OrderVaccineModel.getInstance().selectedLotNumber = model;
        });
        BaseActivity.replaceFragmentByTag(getActivity(), fragment);
    }

    /**
     * Copies only the three free-text fields; every other field is written to the model by its own
     * widget callback or dialog.
     */
    private void saveDataInModel() {
        OrderVaccineModel.getInstance().dateTime = TextUtils.getFieldText(mAdministeredDateTimeEt);
        OrderVaccineModel.getInstance().dose = TextUtils.getFieldText(mDoseEt);
        OrderVaccineModel.getInstance().visPresented = TextUtils.getFieldText(mVisPresentedDateEt);
    }

    /**
     * Opens the reaction picker preselected from the model, then stores the result, refreshes the
     * field text and calls setKeyBoardListener.
     */
    private void showReactionsDialog() {
        ImmunizationUtil.shownReactionsDialog(mAQuery, OrderVaccineImmunizationFragment.this, OrderVaccineModel.getInstance().getSelectedReactions(),
                list -> {
                    OrderVaccineModel.getInstance().setSelectedReactions(list);
                    setAssignedText();
                    setKeyBoardListener();
                });
    }

    private void setAssignedText() {
        // Joins the "title" of each selected reaction with ListUtil's separator.
        String selectedLoc = ListUtil.getListByKeySeparator(OrderVaccineModel.getInstance().getSelectedReactions(), "title");
        mReactionsEt.setText(selectedLoc);
    }

    /* setup spinner adapter as per type */
    private void setSpinnerAdapters(MaterialSpinner spinner, final ImmunizationSpinnersOptions spinnerType) {
        // The spinner type chosen at setup decides which model field each selection writes.
        // Eligibility, observation method and population indicator store the item and then call
        // setSelection(0) on their spinner.
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinner, ImmunizationUtil.getImmunizationSpinnerData(spinnerType),
                item -> {
                    switch (spinnerType) {
                        case SP_ROUTE:
                            OrderVaccineModel.getInstance().selectedRoute = (ImmunizationOptionsModel) item.dataItem;
                            break;
                        case SP_BODY_SITE:
                            OrderVaccineModel.getInstance().selectedBodySite = (ImmunizationOptionsModel) item.dataItem;
                            break;
                        case SP_VIS_DOCUMENTATION:
                            ImmunizationSettingsModel.VisDocumentationModel visDocModel = (ImmunizationSettingsModel.VisDocumentationModel) item.dataItem;
                            OrderVaccineModel.getInstance().selectedVisDocumentation = visDocModel;
                            String edition = DateTimeUtil.getDisplayDate(visDocModel.visEdition);
                            OrderVaccineModel.getInstance().visEdition = edition;
                            break;
                        case SP_FUNDING_SOURCE:
                            OrderVaccineModel.getInstance().selectedFundingResource = (ImmunizationOptionsModel) item.dataItem;
                            break;
                        case SP_ELIGIBILITY:
                            OrderVaccineModel.getInstance().selectedEligibilty = (ImmunizationOptionsModel) item.dataItem;
                            mEligibilitySp.setSelection(0);
                            break;
                        case SP_ELIGIBILITY_OBSERVATION:
                            OrderVaccineModel.getInstance().selectedEligibilityObservation = (ImmunizationOptionsModel) item.dataItem;
                            mEligibilityObservationMethodSp.setSelection(0);
                            break;
                        case SP_POPULATION_INDICATOR:
                            OrderVaccineModel.getInstance().populationIndicator = (ImmunizationOptionsModel) item.dataItem;
                            mPopulationIndicatorSp.setSelection(0);
                            break;
                        // isCategoryDiff compares the new id with the model's category id,
                        // ignoring case. Only a real change clears the vaccine, lot and
                        // vaccine-derived fields. After a change, a valid default vaccine for the
                        // new category is then applied. For example, moving from a category whose
                        // vaccine is X to one whose default is Y shows Y with Y's dose and route.
                        // Re-picking the current category keeps X.
                        case SP_CATEGORY_ACTIVE:
                            ImmunizationCategoryModel selectedCategory = (ImmunizationCategoryModel) item.dataItem;
                            boolean isCategoryDiff = !selectedCategory.getId().equalsIgnoreCase(OrderVaccineModel.getInstance().getCategoryId());
                            OrderVaccineModel.getInstance().selectedCategory = selectedCategory;
                            mVaccineSearchLayout.setCategoryId(selectedCategory.id);
                            mVaccineSearchLayout.enableDisableSearchLayout(true, isCategoryDiff);

                            if (isCategoryDiff) {
                                OrderVaccineModel.getInstance().selectedVaccine = null;
                                OrderVaccineModel.getInstance().selectedLotNumber = null;
                                populateLotNumberModelValues(OrderVaccineModel.getInstance().selectedLotNumber);
                                setPreValuesForVaccine(null);
                            }
                            if (selectedCategory.isValidDefaultVaccine() && isCategoryDiff) {
                                OrderVaccineModel.getInstance().selectedVaccine = selectedCategory.defaultVaccine;
                                mVaccineSearchLayout.setSearchValues(selectedCategory.defaultVaccine);
                                setPreValuesForVaccine(selectedCategory.defaultVaccine);
                            } else {
                                mVaccineSearchLayout.setSearchValues(OrderVaccineModel.getInstance().selectedVaccine);
                            }
                            break;
                    }
                });
    }

    /* Spinner cancel click action type wise */
    private SpinnerCrossClickListener getSpinnerCancelClickListener(ImmunizationSpinnersOptions spinnerType) {
        return () -> {
            switch (spinnerType) {
                case SP_CATEGORY_ALL:
                    OrderVaccineModel.getInstance().selectedCategory = null;
                    break;
                case SP_ROUTE:
                    OrderVaccineModel.getInstance().selectedRoute = null;
                    break;
                case SP_BODY_SITE:
                    OrderVaccineModel.getInstance().selectedBodySite = null;
                    break;
                case SP_VIS_DOCUMENTATION:
                    OrderVaccineModel.getInstance().selectedVisDocumentation = null;
                    break;
                case SP_FUNDING_SOURCE:
                    OrderVaccineModel.getInstance().selectedFundingResource = null;
                    break;
                case SP_ELIGIBILITY:
                    OrderVaccineModel.getInstance().selectedEligibilty = null;
                    break;
                case SP_ELIGIBILITY_OBSERVATION:
                    OrderVaccineModel.getInstance().selectedEligibilityObservation = null;
                    break;
                case SP_POPULATION_INDICATOR:
                    OrderVaccineModel.getInstance().populationIndicator = null;
                    break;
                default:
                    break;
            }

        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the text shown below the title bar; onDestroyView hides it again.
        setTitleBarBelowText("Order Vaccine");
    }

    @Override
    public void onDestroyView() {
        // The title text is hidden before the base class tears down the view.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Tells setProviderLayout which model field and which fragment field a provider layout belongs
     * to.
     */
    private enum ProviderTypeEnum {
        ADMINISTERED_BY, ORDERED_BY
    }

    /**
     * One callback serves both provider types: a pick or a cross writes or clears the model field
     * chosen by type. The layout is stored in the matching fragment field and starts on the
     * model's current provider for that type.
     */
    private void setProviderLayout(String hint, int id, final ProviderTypeEnum type, boolean isRequired) {
        ProviderSearchLayoutUtil.SearchLayout searchLayout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData(hint, getActivity(), id,
                isRequired, new ProviderSearchEventCallback() {
                    @Override
                    public void onProviderSearchCallback(ProviderSearchModel data) {
                        switch (type) {
                            case ADMINISTERED_BY:
                                OrderVaccineModel.getInstance().administeredBy = data;
                                break;
                            case ORDERED_BY:
                                OrderVaccineModel.getInstance().orderedBy = data;
                                break;
                        }
                    }

                    @Override
                    public void onCrossClick() {
                        switch (type) {
                            case ADMINISTERED_BY:
                                OrderVaccineModel.getInstance().administeredBy = null;
                                break;
                            case ORDERED_BY:
                                OrderVaccineModel.getInstance().orderedBy = null;
                                break;
                        }
                    }
                });

        switch (type) {
            case ADMINISTERED_BY:
                mAdministeredByProviderSL = searchLayout;
                mAdministeredByProviderSL.setSearchLayout(ProviderSearchType.RENDERING_PROVIDER).
                        setDefaultProvider(OrderVaccineModel.getInstance().administeredBy);
                break;
            case ORDERED_BY:
                mOrderedByProiderSL = searchLayout;
                mOrderedByProiderSL.setSearchLayout(ProviderSearchType.RENDERING_PROVIDER).
                        setDefaultProvider(OrderVaccineModel.getInstance().orderedBy);
                break;
        }
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Keyboard show and hide events are handled against the bottom button bar.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    /**
     * A null lot blanks all three fields. Otherwise the expiry date is converted for display, and
     * the manufacturer field shows only the first manufacturer's title, or stays blank when the
     * lot has no valid manufacturer list.
     */
    private void populateLotNumberModelValues(LotNumberSearchModel data) {
        String lotNumber = "", expiryDate = "", menu = "";
        if (data != null) {
            lotNumber = TextUtils.getValidText(data.lotNumber);
            expiryDate = DateTimeUtil.getDisplayDate(TextUtils.getValidText(data.expiryDate));
            if (data.isValidManufacturerList()) {
                menu = TextUtils.getValidText(data.manufacturerList.get(0).title);
            }
        }
        mLotNumberEt.setText(lotNumber);
        mMenufacturerEt.setText(menu);
        mExpiryDateEt.setText(expiryDate);
    }

    @Override
    public void onCustomBackPress() {

        // With unsaved data, leaving needs confirmation; any choice other than yes keeps the form
        // open.
        if (anyDataExist()) {
            DialogUtil.showConformationDialog(getActivity(), "Cancel", Constants.CANCEL_MSG, (selection) -> {
                if (selection == DialogUtil.CONFIRM_YES) {
                    super.onCustomBackPress();
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }

    /**
     * Text fields are saved first so typed but uncopied values count. For new orders, the
     * dateTime, orderedBy and location seeded in onCreate also count, so those alone can make this
     * return true.
     */
    private boolean anyDataExist() {
        saveDataInModel();
        if (OrderVaccineModel.getInstance().selectedCategory != null ||
                OrderVaccineModel.getInstance().selectedVaccine != null ||
                OrderVaccineModel.getInstance().administeredBy != null ||
                OrderVaccineModel.getInstance().orderedBy != null ||
                OrderVaccineModel.getInstance().isValidLocation() ||
                OrderVaccineModel.getInstance().selectedLotNumber != null ||
                OrderVaccineModel.getInstance().selectedRoute != null ||
                OrderVaccineModel.getInstance().selectedBodySite != null ||
                ListUtil.isValidList(OrderVaccineModel.getInstance().getSelectedReactions()) ||
                OrderVaccineModel.getInstance().selectedVisDocumentation != null ||
                OrderVaccineModel.getInstance().selectedFundingResource != null ||
                OrderVaccineModel.getInstance().selectedEligibilty != null ||
                OrderVaccineModel.getInstance().selectedEligibilityObservation != null ||
                OrderVaccineModel.getInstance().populationIndicator != null ||
                TextUtils.isAnyValidValues(OrderVaccineModel.getInstance().dateTime, OrderVaccineModel.getInstance().dose,
                        OrderVaccineModel.getInstance().visPresented, OrderVaccineModel.getInstance().visEdition,
                        OrderVaccineModel.getInstance().comments)) {
            return true;
        }
        return false;
    }

    /**
     * The unit is nulled first, so a blank unit leaves the model with none even though the label
     * is still rewritten; the dose goes to both the model and the field.
     */
    private void setDosageForVaccine(String dose, String unit) {
        OrderVaccineModel.getInstance().selectedDoseUnit = null;
        if (TextUtils.isValidValues(unit)) {
            OrderVaccineModel.getInstance().selectedDoseUnit = ImmunizationUtil.getDoseUnitFromUtil(unit);
        }
        ((AQuery) mAQuery.id(R.id.tv_dose_unit)).text(TextUtils.makeWholeStringCapitalWithoutNA(unit));
        OrderVaccineModel.getInstance().dose = TextUtils.getValidText(dose);
        mDoseEt.setText(TextUtils.getValidText(dose));
    }

    /**
     * A null vaccine clears the dose, unit and route and blanks the route and body site spinners.
     * For a vaccine, each default is looked up in the settings and written to the model only when
     * found. The VIS edition is always rewritten, and it stays empty when no VIS document matches.
     */
    private void setPreValuesForVaccine(VaccineSearchModel model) {
        if (model == null) {
            setDosageForVaccine("", "");
            OrderVaccineModel.getInstance().selectedRoute = null;
            SpinnerUtil.setSpinnerDefaultData(mRouteSp, "");
            SpinnerUtil.setSpinnerDefaultData(mBodySiteSp, "");
        } else {
            setDosageForVaccine(model.getDose(), model.getUnit());
            String route = "";
            ImmunizationOptionsModel findRoute = ImmunizationUtil.getRouteFromSettingsById(model.getRoute());
            if (findRoute != null) {
                OrderVaccineModel.getInstance().selectedRoute = findRoute;
                route = findRoute.toString();
            }
            SpinnerUtil.setSpinnerDefaultData(mRouteSp, route);

            String body = "";
            ImmunizationOptionsModel findBodySite = ImmunizationUtil.getBodySiteFromSettingsById(model.getBodySite());
            if (findBodySite != null) {
                OrderVaccineModel.getInstance().selectedBodySite = findBodySite;
                body = findBodySite.toString();
            }
            SpinnerUtil.setSpinnerDefaultData(mBodySiteSp, body);

            String visEdition = "";
            ImmunizationSettingsModel.VisDocumentationModel visModel = ImmunizationUtil.getVisDocFromSettingsById(model.getVisDocumentationId());
            if (visModel != null) {
                OrderVaccineModel.getInstance().selectedVisDocumentation = visModel;
                visModel.toString();
                visEdition = DateTimeUtil.getDisplayDate(visModel.getVisEdition());
            }
            OrderVaccineModel.getInstance().visEdition = visEdition;
        }
    }

    /**
     * Sets up the contraindications and precautions section in ORDER mode; its callback saves the
     * text fields. The adapter shows the model's selected precautions, and in edit mode a removed
     * entry is also removed from the existing order item.
     */
    private void initPrecautionsViews() {
        ContraindicationPrecautionsUtil.setPrecautionsView(getAct(), mAQuery, ImmunizationTypeEnum.ORDER, () -> {
            saveDataInModel();
        });
        mPrecautionsRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.ll_add_precautions);
        mPrecautionsRvAdapter = new PrecautionsRvAdapter(getAct(),
                ImmunizationTypeEnum.ORDER, OrderVaccineModel.getInstance().getSelectedPrecautions(), data -> {
            if (mSelectedAdministerVaccine != null) {
                mSelectedAdministerVaccine.removeContraindications(data);
            }
        });
        mPrecautionsRv.setAdapter(mPrecautionsRvAdapter);
        Util.setListViewEmptyViewText(mAQuery, ContraindicationPrecautionsUtil.getRecyclerEmptyText(ImmunizationTypeEnum.ORDER));
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mPrecautionsRv);
    }

    /**
     * A non-empty list becomes the model's VIS selection and gets a new adapter, and the empty
     * text is cleared. The adapter's callback restores the empty text when its list becomes empty.
     * A null or empty input only sets the empty text and leaves the model and any existing adapter
     * untouched.
     */
    private void setVisDocumentationRv(ArrayList<ImmunizationSettingsModel.VisDocumentationModel> data) {
        if (ListUtil.isValidArrayList(data)) {
            OrderVaccineModel.getInstance().selectedVisDocList = data;
            mVisDocumentationAdapter = new VisDocumentationAdapter(getAct(),
                    data, list -> {
                if (!ListUtil.isValidArrayList(list)) {
                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_vis_document,
                            ContraindicationPrecautionsUtil.getRecyclerEmptyText(ImmunizationTypeEnum.ORDER));
                }
            });
            mVisDocumentationRv.setAdapter(mVisDocumentationAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mVisDocumentationRv);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_vis_document, "");
        } else {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_vis_document,
                    ContraindicationPrecautionsUtil.getRecyclerEmptyText(ImmunizationTypeEnum.ORDER));
        }
    }
}
