/*
 * Builds and submits the form that records a vaccine given to the selected patient, either as a
 * new entry or as an update to an existing one. Every field value lives in the
 * AdministerVaccineModel singleton. onCreate clears it, then seeds it from the passed record, or
 * from a preselected category's default vaccine plus the current time, providers and location.
 * onViewCreated builds the widgets and, 400 ms later, copies the model into them; spinner, search,
 * picker and dialog callbacks then write user choices straight back into the singleton.
 * saveDataInModel copies the typed fields before leaving for a child screen or saving;
 * addAdministeredImmunization validates the singleton and posts a JSON request, and
 * saveImmunizationCallback closes the screen when the server returns code "0".
 */
package fragments.Immunization.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.listeners.OnLoadDataErrorListener;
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
import fragments.Immunization.models.AdministerVaccineModel;
import fragments.Immunization.models.ContraindicationListItemModel;
import fragments.Immunization.models.ContraindicationListModel;
import fragments.Immunization.models.ImmunizationCategoryModel;
import fragments.Immunization.models.ImmunizationListItemModel;
import fragments.Immunization.models.ImmunizationOptionsModel;
import fragments.Immunization.models.ImmunizationSettingsModel;
import fragments.Immunization.models.LotNumberListModel;
import fragments.Immunization.models.LotNumberSearchModel;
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
 * Category , vaccine , administer by , ordered by (provider)
 * administer (1 dropdown and 1 text)
 */

public class AdministerImmunizationFragment extends BaseFragment {
    /**
     * Vaccine search widget, filtered by the current category id; it is locked in edit mode and
     * its focus is requested when validation finds no vaccine.
     */
    private VaccineSearchLayoutUtil.SearchLayout mVaccineSearchLayout;
    /**
     * Kept only so validation can move focus to the failing provider field; setProviderLayout
     * assigns it.
     */
    private ProviderSearchLayoutUtil.SearchLayout mAdministeredByProviderSL;
    private ProviderSearchLayoutUtil.SearchLayout mOrderedByProiderSL;
    /**
     * Category, route, body site and the remaining option spinners; each selection handler in
     * setSpinnerAdapters writes into AdministerVaccineModel rather than being read back at save
     * time.
     */
    private MaterialSpinner mCategorySp, mRouteSp, mBodySiteSp, mFundingSourceSp, mEligibilitySp,
            mEligibilityObservationMethodSp, mPopulationIndicatorSp;
    private EditText mDoseEt, mAdministeredDateTimeEt, mLotNumberEt, mMenufacturerEt, mExpiryDateEt, mReactionsEt,
            mCommentsEt, mVisPresentedDateEt;
    private ImmunizationServices mImmunizationServices;
    private RecyclerView mVisDocumentationRv, mPrecautionsRv;
    private CheckBox mCounselingGiven;
    private VisDocumentationAdapter mVisDocumentationAdapter;
    private RecyclerViewAdapter<ContraindicationListItemModel> mPrecautionsRvAdapter;
    /**
     * Non-null only for a new record opened with a category argument; populateDataFromModel then
     * shows the category spinner disabled instead of selectable.
     */
    private ImmunizationCategoryModel mPreSelectedCategory;
    /**
     * Non-null means edit mode: the save button reads Update, category and vaccine are locked,
     * "id" is sent with the request, and leaving needs no confirmation.
     */
    private ImmunizationListItemModel mSelectedAdministerVaccine;
    /**
     * Navigation direction from the arguments, handed to performProviderNoteActionsOnSave after a
     * successful save.
     */
    private String mNavigationDirection;
    private LocationSearchLayoutUtil.SearchLayout mLocationSearchLayout;
    /**
     * One-shot flag: only the first populateDataFromModel after opening with a preselected
     * category loads lots for its default vaccine; later runs, when the view is rebuilt, just show
     * the lot already stored in the model.
     */
    private boolean mLotLoadForPreCat;

    public AdministerImmunizationFragment() {
    }

    /**
     * Packs the direction, the record to edit (null for a new one) and an optional category into
     * the arguments; the category is only read when the record is null.
     */
    public static AdministerImmunizationFragment newInstance(String direction, ImmunizationCategoryModel selectedCategory, ImmunizationListItemModel selectedAdministerData) {
        AdministerImmunizationFragment fg = new AdministerImmunizationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CCMUtils.DIRECTION_KEY, direction);
        bundle.putSerializable("bundle_key_immunization", selectedAdministerData);
        bundle.putSerializable("bundle_key_category", selectedCategory);
        fg.setArguments(bundle);
        return fg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is read from AppData once; its pid goes into the save request.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mImmunizationServices = new ImmunizationServices(getActivity());
        // getArguments() is dereferenced without a check, so the fragment must be created through
        // newInstance.
        mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        mSelectedAdministerVaccine = (ImmunizationListItemModel) getArguments().getSerializable("bundle_key_immunization");
        // The model is a singleton that outlives this fragment, so it is wiped first; otherwise
        // values from an earlier form would carry into this one.
        AdministerVaccineModel.getInstance().onClearData();
        if (mSelectedAdministerVaccine != null) {
            // Edit mode takes every value from the existing record, and none of the new-record
            // defaults below are applied.
            AdministerVaccineModel.getInstance().populateModel(mSelectedAdministerVaccine);
        } else {
            if ((mPreSelectedCategory = (ImmunizationCategoryModel) getArguments().getSerializable("bundle_key_category")) != null) {
                mLotLoadForPreCat = true;
                // The category's defaultVaccine becomes the selected vaccine even before the
                // validity check below, so an invalid default still sits in the model.
                AdministerVaccineModel.getInstance().selectedCategory = mPreSelectedCategory;
                /** Set vaccine default model */
                AdministerVaccineModel.getInstance().selectedVaccine = mPreSelectedCategory.defaultVaccine;
                /** Set defaults of the default vaccine */
                if (mPreSelectedCategory != null && mPreSelectedCategory.isValidDefaultVaccine()) {
                    // Dose, unit, route, body site and VIS documentation are looked up from
                    // settings by the ids the default vaccine carries; a lookup that finds nothing
                    // leaves that field null.
                    AdministerVaccineModel.getInstance().dose = mPreSelectedCategory.defaultVaccine.getDose();
                    AdministerVaccineModel.getInstance().selectedDoseUnit =
                            ImmunizationUtil.getDoseUnitFromUtil(mPreSelectedCategory.defaultVaccine.unit);
                    AdministerVaccineModel.getInstance().selectedRoute =
                            ImmunizationUtil.getRouteFromSettingsById(mPreSelectedCategory.defaultVaccine.getRoute());
                    AdministerVaccineModel.getInstance().selectedBodySite =
                            ImmunizationUtil.getBodySiteFromSettingsById(mPreSelectedCategory.defaultVaccine.getBodySite());
                    AdministerVaccineModel.getInstance().selectedVisDocumentation =
                            ImmunizationUtil.getVisDocFromSettingsById(mPreSelectedCategory.defaultVaccine.getVisDocumentationId());
                    if (AdministerVaccineModel.getInstance().selectedVisDocumentation != null) {
                        // The VIS edition is stored in display-date form, the same form
                        // setPreValuesForVaccine and the spinner handler use.
                        AdministerVaccineModel.getInstance().visEdition = DateTimeUtil.getDisplayDate(AdministerVaccineModel.getInstance().selectedVisDocumentation.getVisEdition());
                    }
                }
            }
            /** Set current Date and Time */
            AdministerVaccineModel.getInstance().dateTime = DateTimeUtil.getDisplayDateAndTime();
            /** Set current Date and Time as VIS presented */
            AdministerVaccineModel.getInstance().visPresented = DateTimeUtil.getCurrentDateTimeWithFormat("MM/dd/yyyy h:mm a");
            /** Set current Provider */
            AdministerVaccineModel.getInstance().administeredBy = ImmunizationUtil.getProvider(true, NONE, NONE, NONE);
            /** Set current Provider as ordered by */
            AdministerVaccineModel.getInstance().orderedBy = ImmunizationUtil.getProvider(false, NONE, NONE, NONE);
            /** Set default location */
            AdministerVaccineModel.getInstance().administeredLocation = ImmunizationUtil.getPatientDefaultLocationModel();
            /** Set precaution for administer vaccine **/
            AdministerVaccineModel.getInstance().setPrecautionsData(ContraindicationListModel.getInstance().getData());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_administer_immunization, container, false);
        // Every later id lookup in this fragment goes through this AQuery, which is bound to the
        // freshly inflated layout.
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery.id(R.id.btnCancel).clicked(v -> {
            onCustomBackPress();
        });
        // Typed fields are copied into the model before validation, because the date check reads
        // dateTime from the model and not from the field.
        mAQuery.id(R.id.btnSave).clicked(v -> {
            saveDataInModel();
            addAdministeredImmunization();
        });
        // Widgets must exist before the delayed block below, which writes into them and reads the
        // precautions list from the model.
        initViews();
        if (mSelectedAdministerVaccine != null) {
            mAQuery.id(R.id.btnSave).text("Update");
        }
        // Precautions, the model-to-widget copy and edit-mode locking run 400 ms after view
        // creation on mUiHandler; disableViews comes last so populateDataFromModel cannot
        // re-enable the locked category and vaccine controls.
        mUiHandler.postDelayed(() -> {
            initPrecautionsViews();
            populateDataFromModel();
            if (mSelectedAdministerVaccine != null) {
                disableViews();
            }
        }, 400L);
    }

    /**
     * disable unwanted views.
     * Note: please disable those views which can not be edit while update record.
     */
    private void disableViews() {
        // Only category and vaccine are locked when updating; every other field stays editable.
        SpinnerUtil.disableSpinner(getActivity(), mCategorySp);
        mVaccineSearchLayout.enableDisableSearchLayout(false, false);
        mVaccineSearchLayout.hideCross();
    }

    /**
     * Checks run in a fixed order: category, vaccine, date, administered by, ordered by, location,
     * lot, dose, dose unit, then VIS documentation. The first failure shows a toast, moves focus
     * and returns without a request.
     */
    private void addAdministeredImmunization() {
        if (AdministerVaccineModel.getInstance().selectedCategory == null) {
            showToast(ImmunizationUtil.SELECT_CATEGORY_MSG);
            requestFocus(mCategorySp);
            return;
        }
        if (AdministerVaccineModel.getInstance().selectedVaccine == null) {
            showToast(ImmunizationUtil.SELECT_VACCINE_MSG);
            mVaccineSearchLayout.requestFocus();
            return;
        }
        if (!TextUtils.isValidValues(AdministerVaccineModel.getInstance().dateTime)) {
            showToast("Please select administered date and time");
            mAdministeredDateTimeEt.requestFocus();
            return;
        }
        if (AdministerVaccineModel.getInstance().administeredBy == null) {
            showToast("Please select administered by");
            mAdministeredByProviderSL.requestFocus();
            return;
        }
        if (AdministerVaccineModel.getInstance().orderedBy == null) {
            showToast("Please select ordered by");
            mOrderedByProiderSL.requestFocus();
            return;
        }
        if (AdministerVaccineModel.getInstance().administeredLocation == null) {
            showToast("Please select administered location");
            mAdministeredByProviderSL.requestFocus();
            return;
        }

        if (AdministerVaccineModel.getInstance().selectedLotNumber == null) {
            showToast("Please select lot number");
            requestFocus(mLotNumberEt);
            return;
        }
        // Dose is read from the edit text itself, so a typed value counts even though
        // saveDataInModel also copied it.
        if (!TextUtils.isValidValues(TextUtils.getFieldText(mDoseEt))) {
            showToast("Please enter dose");
            requestFocus(mDoseEt);
            return;
        }
        if (!TextUtils.isValidValues(AdministerVaccineModel.getInstance().getDoseUnitId())) {
            showToast("Please select dose unit");
            // Focus alone cannot pick a unit from a label, so performClick also opens the dose
            // unit popup.
            mAQuery.id(R.id.tv_dose_unit).getView().requestFocus();
            mAQuery.id(R.id.tv_dose_unit).getView().performClick();
            return;
        }
        // VIS documentation is judged by the adapter's current list, not the model; with no
        // adapter, because setVisDocumentationRv never got data, saving is refused.
        if (mVisDocumentationAdapter != null && ListUtil.isValidArrayList(mVisDocumentationAdapter.getDataList())) {
            JSONObject requestParam = new JSONObject();
            // An exception while filling the JSON is only logged; the request is still sent with
            // whatever keys were added before it.
            try {
                if (mSelectedAdministerVaccine != null) {
                    // id is added only when editing; a new record is sent without it.
                    requestParam.put("id", mSelectedAdministerVaccine.getId());
                }
                requestParam.put("pid", mSelectedPatient.pid);
                requestParam.put(ImmunizationUtil.CATEGORY_ID_KEY, AdministerVaccineModel.getInstance().getCategoryId());
                requestParam.put(ImmunizationUtil.VACCINE_ID_KEY, AdministerVaccineModel.getInstance().getVaccineId());
                // The displayed date text is converted to the server format here; the model string
                // is not used for the request.
                requestParam.put(ImmunizationUtil.DATE_TIME, DateTimeUtil.getServerDateTime(TextUtils.getFieldText(mAdministeredDateTimeEt)));
                requestParam.put("administered_by", AdministerVaccineModel.getInstance().getAdministeredById());
                requestParam.put("ordered_by", AdministerVaccineModel.getInstance().getOrderedById());
                requestParam.put("location_id", AdministerVaccineModel.getInstance().getLocationId());
                requestParam.put("immunization_lot_id", AdministerVaccineModel.getInstance().getLotNumberId());
                requestParam.put("lot_number", AdministerVaccineModel.getInstance().getLotNumberId());
                requestParam.put("manufacturer", AdministerVaccineModel.getInstance().getManufacturerId());
                // Validation above already returned on an empty dose, so dose and unit are always
                // included at this point.
                if (TextUtils.isValidValues(TextUtils.getFieldText(mDoseEt))) {
                    requestParam.put("dose", TextUtils.getFieldText(mDoseEt));
                    requestParam.put("unit", AdministerVaccineModel.getInstance().getDoseUnitId());
                }
                requestParam.put("route", AdministerVaccineModel.getInstance().getRouteId());
                requestParam.put("body_site", AdministerVaccineModel.getInstance().getBodySiteId());
                requestParam.put("reaction", AdministerVaccineModel.getInstance().getSelectedReactions(true));
                if (TextUtils.isValidValues(TextUtils.getFieldText(mVisPresentedDateEt))) {
                    // Sent only when filled; the AM/PM converter matches the "h:mm a" text the VIS
                    // presented picker writes.
                    requestParam.put("vis_presented", DateTimeUtil.getServerDateTimeAMPM(TextUtils.getFieldText(mVisPresentedDateEt)));
                }
                if (mVisDocumentationAdapter != null && ListUtil.isValidArrayList(mVisDocumentationAdapter.getDataList())) {
                    requestParam.put("vis_documentation", ImmunizationSettingsModel.getInstance().getVISDocSelectedIds(mVisDocumentationAdapter.getDataList()));
                }
                // The checkbox is sent as the string "1" or "0".
                requestParam.put("counseling_given", mCounselingGiven.isChecked() ? "1" : "0");
                requestParam.put("funding_source", AdministerVaccineModel.getInstance().getFundingSourceId());
                requestParam.put("eligibility", AdministerVaccineModel.getInstance().getEligibilityId());
                requestParam.put("eligibility_method", AdministerVaccineModel.getInstance().getEligibilityObservationId());
                requestParam.put("population_indicator", AdministerVaccineModel.getInstance().getPopulationIndicatorId());
                // Selected precautions go out as a JSON array built by Util from the model's list.
                requestParam.put("contraindication_precaution", Util.getJsonArrayForList(AdministerVaccineModel.getInstance().getSelectedPrecautions()));
                requestParam.put("comments", TextUtils.getFieldText(mCommentsEt));
            } catch (Exception e) {
                Logger.logException(e);
            }

            /** Connect to api for save */
            mImmunizationServices.saveAdministerVaccine(requestParam, new CallBack(this, "saveImmunizationCallback"), true);

        } else {
            showToast("Select VIS Documentation");
        }

    }

    public void saveImmunizationCallback(Object callie, Object responseData) {
        // The raw response is cast to AddImmunizationResponseModel and stored in its singleton
        // before the code and message are read.
        AddImmunizationResponseModel.getInstance().setList((AddImmunizationResponseModel) responseData);
        String status = AddImmunizationResponseModel.getInstance().response.code;
        showToast(AddImmunizationResponseModel.getInstance().response.message + NONE);

        // Code "0" is success: provider note actions run for the stored direction and the screen
        // closes. Any other code shows the server message and keeps the form open.
        if (status.equalsIgnoreCase("0")) {
            ImmunizationUtil.performProviderNoteActionsOnSave(mNavigationDirection);
            popupBack();
        }
    }

    /**
     * Populate Model data in views
     */
    private void populateDataFromModel() {
        // Each spinner is given the model value's toString(), or "" when that value is null, which
        // shows it empty.
        String categoryValue = AdministerVaccineModel.getInstance().selectedCategory != null ? AdministerVaccineModel.getInstance().selectedCategory.toString() : "";
        // A category passed in at creation is shown disabled; otherwise the spinner stays
        // selectable with the model's category.
        if (mPreSelectedCategory == null) {
            SpinnerUtil.setSpinnerDefaultData(mCategorySp, categoryValue);
        } else {
            SpinnerUtil.disableSpinner(getActivity(), mCategorySp, categoryValue);
        }
        String routeValue = AdministerVaccineModel.getInstance().selectedRoute != null ? AdministerVaccineModel.getInstance().selectedRoute.toString() : "";
        SpinnerUtil.setSpinnerDefaultData(mRouteSp, routeValue);
        String bodySitesValue = AdministerVaccineModel.getInstance().selectedBodySite != null ? AdministerVaccineModel.getInstance().selectedBodySite.toString() : "";
        SpinnerUtil.setSpinnerDefaultData(mBodySiteSp, bodySitesValue);
        // The VIS list is rebuilt only from a non-empty model list; otherwise the recycler keeps
        // its empty-view text.
        if (ListUtil.isValidArrayList(AdministerVaccineModel.getInstance().selectedVisDocList)) {
            setVisDocumentationRv(AdministerVaccineModel.getInstance().selectedVisDocList);
        }
        String fundingSourceValue = AdministerVaccineModel.getInstance().selectedFundingResource != null ? AdministerVaccineModel.getInstance().selectedFundingResource.toString() : "";
        SpinnerUtil.setSpinnerDefaultData(mFundingSourceSp, fundingSourceValue);
        String eligibilityValue = AdministerVaccineModel.getInstance().selectedEligibilty != null ? AdministerVaccineModel.getInstance().selectedEligibilty.toString() : "";
        SpinnerUtil.setSpinnerDefaultData(mEligibilitySp, eligibilityValue);
        String eligibilityOMethodValue = AdministerVaccineModel.getInstance().selectedEligibilityObservation != null ? AdministerVaccineModel.getInstance().selectedEligibilityObservation.toString() : "";
        SpinnerUtil.setSpinnerDefaultData(mEligibilityObservationMethodSp, eligibilityOMethodValue);
        String populationValue = AdministerVaccineModel.getInstance().populationIndicator != null ? AdministerVaccineModel.getInstance().populationIndicator.toString() : "";
        SpinnerUtil.setSpinnerDefaultData(mPopulationIndicatorSp, populationValue);
        mCommentsEt.setText(TextUtils.getValidText(AdministerVaccineModel.getInstance().comments));
        // The false flag selects the display form of the reactions; the save request uses
        // getSelectedReactions(true).
        mReactionsEt.setText(AdministerVaccineModel.getInstance().getSelectedReactions(false));
        mAdministeredDateTimeEt.setText(TextUtils.getValidText(AdministerVaccineModel.getInstance().dateTime));

        /** Load lot numbers for selected vaccine */
        if (mPreSelectedCategory != null && mPreSelectedCategory.isValidDefaultVaccine() && mLotLoadForPreCat) {
            mLotLoadForPreCat = false;
            loadLotNumbersForVaccine(mPreSelectedCategory.defaultVaccine);
        } else {
            populateLotNumberModelValues(AdministerVaccineModel.getInstance().selectedLotNumber);
        }

        mDoseEt.setText(TextUtils.getValidText(AdministerVaccineModel.getInstance().dose));
        // The unit label is only replaced when the model has a unit; otherwise it keeps the
        // default initViews wrote.
        if (AdministerVaccineModel.getInstance().selectedDoseUnit != null) {
            mAQuery.id(R.id.tv_dose_unit).text(AdministerVaccineModel.getInstance().selectedDoseUnit.toString());
        }
        mCounselingGiven.setChecked(AdministerVaccineModel.getInstance().counselingGiven);
        mVisPresentedDateEt.setText(TextUtils.getValidText(AdministerVaccineModel.getInstance().visPresented));
    }

    /**
     * initialize listeners
     */
    private void initViews() {
        // Date, lot, manufacturer and expiry are non-typing inputs; date and lot open pickers,
        // while manufacturer and expiry only display the chosen lot's details.
        mAdministeredDateTimeEt = Util.getDisableFloatingInput(mAQuery, "Administration Date and Time", R.id.et_administered_date_time, true, null, false);
        // The listener is set on both the EditText and the AQuery id, so a tap reaches it either
        // way.
        mAdministeredDateTimeEt.setOnClickListener(dateClickListener);
        mAQuery.id(R.id.et_administered_date_time).clicked(dateClickListener);
        mLotNumberEt = Util.getDisableFloatingInput(mAQuery, "Lot Number", R.id.et_lot_number, true, null, false);
        mLotNumberEt.setOnClickListener(lotNumberClickListener);
        mAQuery.id(R.id.et_lot_number).clicked(lotNumberClickListener);
        Util.setHintColorForEditText(mAQuery, R.id.et_lot_number, R.color.light_blue_A700, true, "Lot Number", true);
        mMenufacturerEt = Util.getDisableFloatingInput(mAQuery, "Manufacturer", R.id.et_lot_menufacturer, true, null, false);
        Util.setEditTextEnabled(mAQuery, R.id.et_lot_menufacturer, "Manufacturer", true, false, "");
        mExpiryDateEt = Util.getDisableFloatingInput(mAQuery, "Expiry Date", R.id.et_lot_expiry, true, null, false);
        Util.setEditTextEnabled(mAQuery, R.id.et_lot_expiry, "Expiry Date", true, false, "");
        mDoseEt = Util.getDecimalNumberFloatingInput(mAQuery, "Dose", R.id.et_dose_value, 5, true);
        mDoseEt = Util.getDecimalFilter(mDoseEt, 5);

        // A default unit is written to the label and model only when the model has none, so a unit
        // from the record or the default vaccine is kept.
        if (AdministerVaccineModel.getInstance().selectedDoseUnit == null) {
            AdministerVaccineModel.getInstance().selectedDoseUnit = ImmunizationUtil.setDefaultDosageUnit(mAQuery, R.id.tv_dose_unit);
        }
        mAQuery.id(R.id.tv_dose_unit).clicked(v -> {
            // The popup updates the tapped label and stores the chosen unit in the model;
            // validation reads the unit from the model.
            ImmunizationUtil.showDoseUnitPopup(getActivity(), (TextView) v, selectedDoseUnit -> AdministerVaccineModel.getInstance().selectedDoseUnit = selectedDoseUnit);
        });
        mReactionsEt = Util.getDisableFloatingCommentInput(mAQuery, "Reactions", R.id.et_reactions, false, false, null);
        /** Max length for edittext */
        TextUtils.setEditTextMaxLength(mReactionsEt, 2000);
        View.OnClickListener reactionsClickListener = v -> {
            showReactionsDialog();
        };
        mAQuery.id(R.id.et_reactions).clicked(reactionsClickListener);
        mReactionsEt.setOnClickListener(reactionsClickListener);
        mCounselingGiven = mAQuery.id(R.id.cb_counselling_given).getCheckBox();
        mVisPresentedDateEt = Util.getDisableFloatingInput(mAQuery, "VIS Presented", R.id.et_vis_presented, false, null, true);

        /** vis presented click listener **/
        mAQuery.id(R.id.et_vis_presented).clicked(mVisPresentedDateClickListener);
        mAQuery.id(mVisPresentedDateEt).clicked(mVisPresentedDateClickListener);

        mCommentsEt = Util.getDisableFloatingCommentInput(mAQuery, "Comments", R.id.et_comments, false, true, null);
        // Comments are edited on a separate NuanceCommentsFragment. Typed fields are saved first
        // because this view is replaced; the result goes into the model and appears when
        // populateDataFromModel runs again.
        mCommentsEt.setOnClickListener(v -> {
            saveDataInModel();
            NuanceCommentsFragment fragment = NuanceCommentsFragment.getInstance("Comments", AdministerVaccineModel.getInstance().comments, NuanceUtil.NuanceEnum.ADMINISTER_IMMUNIZATION);
            fragment.setCommentDoneListener(data -> AdministerVaccineModel.getInstance().comments = data + "");
            BaseActivity.replaceFragmentByTag(getActivity(), fragment);
        });

        // Category is the only spinner built without a cross listener, so this call supplies no
        // way to clear it with a cross.
        mCategorySp = SpinnerUtil.getCustomSpinner(getActivity(), "Category", R.id.sp_category, true, null);
        mRouteSp = SpinnerUtil.getCustomSpinner(getActivity(), "Route", R.id.sp_vaccine_route, false, getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_ROUTE));
        mBodySiteSp = SpinnerUtil.getCustomSpinner(getActivity(), "Body Site", R.id.sp_body_site, false, getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_BODY_SITE));
        mFundingSourceSp = SpinnerUtil.getCustomSpinner(getActivity(), "Funding Source", R.id.sp_funding_source, false, getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_FUNDING_SOURCE));

        // The VIS picker starts from the settings list with the model's current selections
        // pre-marked; its result replaces the shown list through setVisDocumentationRv.
        mAQuery.id(R.id.ll_vis_doc).clicked(v -> {
            if (isValidAct()) {
                ArrayList<ImmunizationSettingsModel.VisDocumentationModel> visDocClone = ImmunizationSettingsModel.getInstance().getVisDocListClone();
                ArrayList<ImmunizationSettingsModel.VisDocumentationModel> tempArray = ImmunizationUtil.getInstance().setVisDocPreSelection(visDocClone, AdministerVaccineModel.getInstance().selectedVisDocList);
                ImmunizationUtil.getInstance().showVisDocSelectionDialog(getAct(), tempArray, data -> {
                    setVisDocumentationRv(data);
                });
            }
        });

        // The VIS recycler starts with "No data found." until setVisDocumentationRv receives a
        // non-empty list.
        mVisDocumentationRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_vis_document);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_vis_document, "No data found.");
        mFundingSourceSp = SpinnerUtil.getCustomSpinner(getActivity(), "Funding Source", R.id.sp_funding_source, false, getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_FUNDING_SOURCE));
        mEligibilitySp = SpinnerUtil.getCustomSpinner(getActivity(), "Eligibility", R.id.sp_eligibility, false, getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_ELIGIBILITY));
        Util.setSingleLine(mEligibilitySp);
        mEligibilityObservationMethodSp = SpinnerUtil.getCustomSpinner(getActivity(), "Eligibility Observation Method", R.id.sp_eligibility_observation, false, getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_ELIGIBILITY_OBSERVATION));
        Util.setSingleLine(mEligibilityObservationMethodSp);
        mPopulationIndicatorSp = SpinnerUtil.getCustomSpinner(getActivity(), "Special Population Indicator", R.id.sp_population_indicator, false, getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_POPULATION_INDICATOR));
        Util.setSingleLine(mPopulationIndicatorSp);
        /** Set administer by provider layout */
        setProviderLayout("Administered By", R.id.ll_administer_by, ProviderTypeEnum.ADMINISTERED_BY, true);
        /** Set ordered by provider layout */
        setProviderLayout("Ordered By", R.id.ll_ordered_by, ProviderTypeEnum.ORDERED_BY, true);

        /** set location search layout */
        mLocationSearchLayout = LocationSearchLayoutUtil
                .getInstance()
                .setSearchLayoutData("Administered Location", getActivity(), R.id.ll_location_search, true, new LocationSearchResponseCallback() {
                    @Override
                    public void onLocationSearchCallback(LocationModel data) {
                        // Location choice and clearing go straight into the model, where
                        // validation requires a non-null location.
                        AdministerVaccineModel.getInstance().administeredLocation = data;
                    }

                    @Override
                    public void onCrossClick() {
                        AdministerVaccineModel.getInstance().administeredLocation = null;
                    }
                });
        // Shows the default location chosen in onCreate, or the record's location when editing.
        mLocationSearchLayout.setSearchLayout().setDefaultLocation(AdministerVaccineModel.getInstance().administeredLocation);

        /** set vaccine search layout */
        mVaccineSearchLayout = VaccineSearchLayoutUtil
                .getInstance()
                .setSearchLayoutData(getActivity(), "Vaccine", R.id.sl_vaccine, true, true, VaccineTypeEnum.ACTIVE, new VaccineSearchResponseCallback() {
                    @Override
                    public void onVaccineSearchCallback(VaccineSearchModel data) {
                        // Picking a vaccine stores it, starts the lot fetch, applies the vaccine's
                        // default dose, unit, route, body site and VIS values, and then sets the
                        // category from the vaccine's own category id.
                        AdministerVaccineModel.getInstance().selectedVaccine = data;
                        /** Load lot numbers for selected vaccine */
                        loadLotNumbersForVaccine(data);
                        /** populate default model values for selected vaccine */
                        setPreValuesForVaccine(data);
                        /** Set category for selected vaccine */
                        if (AdministerVaccineModel.getInstance().isValidSelectedVaccine()) {
                            AdministerVaccineModel.getInstance().selectedCategory = ImmunizationSettingsModel.getInstance().getImmunizationCategoryById(data.immunizationCategoryId);
                            if (AdministerVaccineModel.getInstance().isValidSelectedCategory()) {
                                SpinnerUtil.setSpinnerDefaultData(mCategorySp, AdministerVaccineModel.getInstance().selectedCategory.toString());
                            }
                        }
                    }

                    @Override
                    public void onCrossClick() {
                        // Clearing the vaccine also clears the lot and the vaccine defaults; the
                        // selected category is kept.
                        AdministerVaccineModel.getInstance().selectedVaccine = null;
                        AdministerVaccineModel.getInstance().selectedLotNumber = null;
                        populateLotNumberModelValues(AdministerVaccineModel.getInstance().selectedLotNumber);
                        setPreValuesForVaccine(null);
                    }
                });

        // The search is limited to the model's category and prefilled with its vaccine, which is
        // null for a new record without a preselected category.
        mVaccineSearchLayout.setSearchLayout(AdministerVaccineModel.getInstance().getCategoryId()).setDefaultData(AdministerVaccineModel.getInstance().selectedVaccine);


        // Adapters are attached after mVaccineSearchLayout is assigned, because the category
        // handler uses it and would fail if it were still null.
        setSpinnerAdapters(mCategorySp, ImmunizationSpinnersOptions.SP_CATEGORY_ACTIVE);
        setSpinnerAdapters(mRouteSp, ImmunizationSpinnersOptions.SP_ROUTE);
        setSpinnerAdapters(mBodySiteSp, ImmunizationSpinnersOptions.SP_BODY_SITE);
        setSpinnerAdapters(mFundingSourceSp, ImmunizationSpinnersOptions.SP_FUNDING_SOURCE);
        setSpinnerAdapters(mEligibilitySp, ImmunizationSpinnersOptions.SP_ELIGIBILITY);
        setSpinnerAdapters(mEligibilityObservationMethodSp, ImmunizationSpinnersOptions.SP_ELIGIBILITY_OBSERVATION);
        setSpinnerAdapters(mPopulationIndicatorSp, ImmunizationSpinnersOptions.SP_POPULATION_INDICATOR);

        /** set immunity icon over top bar */
        ImmunizationUtil.getInstance().setImmunitiesIcon(getAct(), getPatPid(), mAQuery);
    }

    /**
     * please use this method for load vaccine lot
     *
     * @param data
     */
    private void loadLotNumbersForVaccine(VaccineSearchModel data) {
        // loadVaccineLot fills LotNumberListModel. Only exactly one active lot is auto-selected
        // and shown: with two active lots nothing is chosen and the user picks from the lot list.
        // Load errors are ignored. data must be non-null because data.id is read.
        ImmunizationUtil.getInstance().loadVaccineLot(getActivity(), data.id, false, new OnLoadDataErrorListener() {
            @Override
            public void onLoadSuccess() {
                if (LotNumberListModel.getInstance().isValidData() && LotNumberListModel.getInstance().getActiveLotsCount() == 1) {
                    AdministerVaccineModel.getInstance().selectedLotNumber = LotNumberListModel.getInstance().getFirstActiveItem();
                    populateLotNumberModelValues(AdministerVaccineModel.getInstance().selectedLotNumber);
                }
            }

            @Override
            public void onLoadError() {
            }
        });
    }

    /**
     * Load lot model values
     *
     * @param selectedLotNumber
     */
    private void populateLotNumberModelValues(LotNumberSearchModel selectedLotNumber) {
        // A null lot clears the lot number, manufacturer and expiry fields. The manufacturer shown
        // is the first entry of the lot's list, and expiry is converted to display form.
        String lotno = "", manufactures = "", expiry = "";
        if (selectedLotNumber != null) {
            lotno = TextUtils.getValidText(selectedLotNumber.lotNumber);
            expiry = DateTimeUtil.getDisplayDate(TextUtils.getValidText(selectedLotNumber.expiryDate));
            if (selectedLotNumber.isValidManufacturerList()) {
                manufactures = TextUtils.getValidText(selectedLotNumber.manufacturerList.get(0).title);
            }
        }
        mLotNumberEt.setText(lotno);
        mMenufacturerEt.setText(manufactures);
        mExpiryDateEt.setText(expiry);
    }


    /**
     * Open select lot fragment
     */
    private void openSelectLotFragment() {
        /** Save data in model before opening next screen */
        saveDataInModel();
        // Callers reach this only with a selected vaccine, through lotNumberClickListener; the
        // chosen lot is written into the model and shown when this view is populated again.
        VaccineLotListFragment fg = VaccineLotListFragment.newInstance(AdministerVaccineModel.getInstance().selectedVaccine);
        fg.setLotNumberSelectListener(selectedLotNumber -> {
            AdministerVaccineModel.getInstance().selectedLotNumber = selectedLotNumber;
        });
        BaseActivity.replaceFragmentByTag(getActivity(), fg);
    }

    /**
     * Save UI data in model
     */
    private void saveDataInModel() {
        // Only these four typed or checked values are copied; every other field is written to the
        // model by its widget callback as soon as it changes.
        AdministerVaccineModel.getInstance().dateTime = TextUtils.getFieldText(mAdministeredDateTimeEt);
        AdministerVaccineModel.getInstance().dose = TextUtils.getFieldText(mDoseEt);
        AdministerVaccineModel.getInstance().visPresented = TextUtils.getFieldText(mVisPresentedDateEt);
        AdministerVaccineModel.getInstance().counselingGiven = mCounselingGiven.isChecked();
    }

    /**
     * adminstered date listener
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Time picker settings are set first and the date picker is opened last, so the user
            // picks the date and then the time.
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mAdministeredDateTimeEt, "MM/dd/yyyy HH:mm");
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                String mEncDateTime = mAdministeredDateTimeEt.getText() + "";
                Logger.log("mEncDateTime :: " + mEncDateTime);
                // A future date and time is refused: the time picker reopens, and the field's tag
                // gets the text before the first space, the date part, so only the time is picked
                // again. A past or current value is stored in the model.
                if (!DateTimeUtil.isPastEqualDateTime("yyyy-MM-dd HH:mm", mEncDateTime)) {
                    showToast("Cannot select future time");
                    DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mAdministeredDateTimeEt, false, true);
                    mAdministeredDateTimeEt.setTag(mEncDateTime.split(" ")[0]);
                } else {
                    AdministerVaccineModel.getInstance().dateTime = mEncDateTime;
                }
            });
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mAdministeredDateTimeEt, false, true);
        }
    };

    /**
     * vis presented date listener
     */
    View.OnClickListener mVisPresentedDateClickListener = v -> {
        // The picker produces 24-hour text, which the validation callback turns into the AM/PM
        // form, for example a time of 14:05 becomes 2:05 PM, before storing it in the model.
        DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), mVisPresentedDateEt,
                "MM/dd/yyyy h:mm a");
        DateTimePickerUtil.getInstance().setValidationForFutureTime(getAct(), mVisPresentedDateEt, () -> {
            String selectedDateTimeAmPm = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm",
                    "MM/dd/yyyy h:mm a", TextUtils.getFieldText(mVisPresentedDateEt));
            mVisPresentedDateEt.setText(selectedDateTimeAmPm);
            AdministerVaccineModel.getInstance().visPresented = TextUtils.getFieldText(mVisPresentedDateEt);
        });
        DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mVisPresentedDateEt,
                false, true);
    };

    /**
     * lot no. listener
     */
    View.OnClickListener lotNumberClickListener = v -> {
        // Lots belong to a vaccine, so no vaccine means no lot choice.
        if (AdministerVaccineModel.getInstance().selectedVaccine == null) {
            showToast("Please select vaccine");
            return;
        }
        // With a lot already chosen, the user can pick another or clear it; clearing empties the
        // model lot and its three display fields.
        if (AdministerVaccineModel.getInstance().selectedLotNumber != null) {
            final String[] optionsArray = new String[2];
            optionsArray[0] = "Select Lot";
            optionsArray[1] = "Clear Lot";
            DialogUtil.showOptionDialog(getActivity(), "", optionsArray, index -> {
                if (optionsArray[index].equalsIgnoreCase("Select Lot")) {
                    openSelectLotFragment();
                } else if (optionsArray[index].equalsIgnoreCase("Clear Lot")) {
                    AdministerVaccineModel.getInstance().selectedLotNumber = null;
                    populateLotNumberModelValues(AdministerVaccineModel.getInstance().selectedLotNumber);
                }
            });
        } else {
            openSelectLotFragment();
        }
    };

    private void showReactionsDialog() {
        // Reactions are picked in a dialog seeded with the current selection; the result replaces
        // the model list and refreshes the text field.
        ImmunizationUtil.shownReactionsDialog(mAQuery, this, AdministerVaccineModel.getInstance().getSelectedReactions(), data -> {
            AdministerVaccineModel.getInstance().setSelectedReactions(data);
            setAssignedText();
            setKeyBoardListener();
        });
    }

    private void setAssignedText() {
        // The field shows the "title" values of the selected reactions joined by ListUtil's
        // separator.
        mReactionsEt.setText(ListUtil.getListByKeySeparator(AdministerVaccineModel.getInstance().getSelectedReactions(), "title"));
    }

    private void setSpinnerAdapters(MaterialSpinner spinnerField, final ImmunizationSpinnersOptions key) {

        // Each spinner's selection handler writes its typed item into the matching model field;
        // the key fixes which field and which cast apply.
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerField, ImmunizationUtil.getImmunizationSpinnerData(key), item -> {
            switch (key) {
                case SP_ROUTE:
                    AdministerVaccineModel.getInstance().selectedRoute = ((ImmunizationOptionsModel) item.dataItem);
                    break;
                case SP_BODY_SITE:
                    AdministerVaccineModel.getInstance().selectedBodySite = ((ImmunizationOptionsModel) item.dataItem);
                    break;
                case SP_REACTIONS:
                    AdministerVaccineModel.getInstance().selectedReactions = ((ImmunizationOptionsModel) item.dataItem);
                    break;
                case SP_VIS_DOCUMENTATION:
                    ImmunizationSettingsModel.VisDocumentationModel visDocumentationModel = ((ImmunizationSettingsModel.VisDocumentationModel) item.dataItem);
                    AdministerVaccineModel.getInstance().selectedVisDocumentation = visDocumentationModel;
                    String visEdition = DateTimeUtil.getDisplayDate(visDocumentationModel.getVisEdition());
                    AdministerVaccineModel.getInstance().visEdition = visEdition;
                    break;
                case SP_FUNDING_SOURCE:
                    AdministerVaccineModel.getInstance().selectedFundingResource = ((ImmunizationOptionsModel) item.dataItem);
                    break;
                case SP_ELIGIBILITY:
                    AdministerVaccineModel.getInstance().selectedEligibilty = ((ImmunizationOptionsModel) item.dataItem);
                    mEligibilitySp.setSelection(0);
                    break;
                case SP_ELIGIBILITY_OBSERVATION:
                    AdministerVaccineModel.getInstance().selectedEligibilityObservation = ((ImmunizationOptionsModel) item.dataItem);
                    mEligibilityObservationMethodSp.setSelection(0);
                    break;
                case SP_POPULATION_INDICATOR:
                    AdministerVaccineModel.getInstance().populationIndicator = ((ImmunizationOptionsModel) item.dataItem);
                    mPopulationIndicatorSp.setSelection(0);
                    break;
                case SP_CATEGORY_ACTIVE:
                    ImmunizationCategoryModel categoryModel = ((ImmunizationCategoryModel) item.dataItem);
                    // Category ids are compared case-insensitively with the model's current
                    // category; for example reselecting id "5" while "5" is stored gives false, so
                    // the vaccine and lot are kept.
                    boolean isCategoryChange = !categoryModel.getId().equalsIgnoreCase(AdministerVaccineModel.getInstance().getCategoryId());
                    AdministerVaccineModel.getInstance().selectedCategory = categoryModel;
                    /** Update vaccine layout for category change */
                    mVaccineSearchLayout.setCategoryId(categoryModel.id);
                    /** Enable vaccine layout */
                    mVaccineSearchLayout.enableDisableSearchLayout(true, isCategoryChange);
                    /** if category is changed then clear vaccine and lot model */
                    if (isCategoryChange) {
                        // A real category change drops the vaccine and lot, and clears their
                        // display fields and defaults.
                        AdministerVaccineModel.getInstance().selectedVaccine = null;
                        AdministerVaccineModel.getInstance().selectedLotNumber = null;

                        /** Clear lot views */
                        populateLotNumberModelValues(AdministerVaccineModel.getInstance().selectedLotNumber);
                        /** Clear dose, dose unit, route, body site */
                        setPreValuesForVaccine(null);
                    }
                    /** set vaccine defaults for selected category */
                    if (categoryModel.isValidDefaultVaccine() && isCategoryChange) {
                        /** Set default vaccine */
                        AdministerVaccineModel.getInstance().selectedVaccine = categoryModel.defaultVaccine;
                        /** set default vaccine values */
                        mVaccineSearchLayout.setSearchValues(categoryModel.defaultVaccine);
                        /** Load lot numbers for default vaccines */
                        loadLotNumbersForVaccine(categoryModel.defaultVaccine);
                        /** populate default model values for selected vaccine */
                        setPreValuesForVaccine(categoryModel.defaultVaccine);
                    } else {
                        // Otherwise the search shows the model's vaccine, which is null after a
                        // change to a category without a valid default.
                        mVaccineSearchLayout.setSearchValues(AdministerVaccineModel.getInstance().selectedVaccine);
                    }
                    break;
            }
        });
    }

    private SpinnerCrossClickListener getSpinnerCancelClickListener(final ImmunizationSpinnersOptions key) {
        // Each cross click nulls the model field for its key; keys with no case do nothing.
        return () -> {
            switch (key) {
                case SP_CATEGORY_ALL:
                    AdministerVaccineModel.getInstance().selectedCategory = null;
                    break;
                case SP_ROUTE:
                    AdministerVaccineModel.getInstance().selectedRoute = null;
                    break;
                case SP_BODY_SITE:
                    AdministerVaccineModel.getInstance().selectedBodySite = null;
                    break;
                case SP_REACTIONS:
                    AdministerVaccineModel.getInstance().selectedReactions = null;
                    break;
                case SP_VIS_DOCUMENTATION:
                    AdministerVaccineModel.getInstance().selectedVisDocumentation = null;
                    break;
                case SP_FUNDING_SOURCE:
                    AdministerVaccineModel.getInstance().selectedFundingResource = null;
                    break;
                case SP_ELIGIBILITY:
                    AdministerVaccineModel.getInstance().selectedEligibilty = null;
                    break;
                case SP_ELIGIBILITY_OBSERVATION:
                    AdministerVaccineModel.getInstance().selectedEligibilityObservation = null;
                    break;
                case SP_POPULATION_INDICATOR:
                    AdministerVaccineModel.getInstance().populationIndicator = null;
                    break;
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subtitle set here is removed in onDestroyView, so it shows only while this view
        // exists.
        setTitleBarBelowText("Administer Vaccine");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    private enum ProviderTypeEnum {ADMINISTERED_BY, ORDERED_BY}

    /**
     * Set provider search fields
     *
     * @param hint
     * @param mainLayoutId
     * @param type
     * @param isRequired
     */
    private void setProviderLayout(String hint, int mainLayoutId, final ProviderTypeEnum type, boolean isRequired) {
        // One builder serves both provider fields: the type decides which model field the pick and
        // cross callbacks write and which layout field is kept for focusing.
        ProviderSearchLayoutUtil.SearchLayout mSearchLayout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData(hint,
                getActivity(), mainLayoutId, isRequired, new ProviderSearchEventCallback() {
                    @Override
                    public void onProviderSearchCallback(ProviderSearchModel data) {
                        switch (type) {
                            case ADMINISTERED_BY:
                                AdministerVaccineModel.getInstance().administeredBy = data;
                                break;
                            case ORDERED_BY:
                                AdministerVaccineModel.getInstance().orderedBy = data;
                                break;
                        }
                    }

                    @Override
                    public void onCrossClick() {
                        switch (type) {
                            case ADMINISTERED_BY:
                                AdministerVaccineModel.getInstance().administeredBy = null;
                                break;
                            case ORDERED_BY:
                                AdministerVaccineModel.getInstance().orderedBy = null;
                                break;
                        }
                    }
                });

        switch (type) {
            case ADMINISTERED_BY:
                mAdministeredByProviderSL = mSearchLayout;
                // Both fields search with RENDERING_PROVIDER and start from the provider already
                // in the model.
                mSearchLayout.setSearchLayout(ProviderSearchType.RENDERING_PROVIDER).setDefaultProvider(AdministerVaccineModel.getInstance().administeredBy);
                break;
            case ORDERED_BY:
                mOrderedByProiderSL = mSearchLayout;
                mSearchLayout.setSearchLayout(ProviderSearchType.RENDERING_PROVIDER).setDefaultProvider(AdministerVaccineModel.getInstance().orderedBy);
                break;
        }
    }


    @Override
    public void showHideKeyboard(boolean show) {
        // Keyboard show and hide is handled against the bottom button bar.
        handleKeyboard(show, R.id.llBottomButtons);
    }

    @Override
    public void onCustomBackPress() {
        // Only a new record with any entered or defaulted data asks for confirmation; edits and
        // empty new forms leave at once. The dialog only leaves on CONFIRM_YES.
        if (mSelectedAdministerVaccine == null && anyDataExist()) {
            DialogUtil.showConformationDialog(getActivity(), "Cancel", Constants.CANCEL_MSG, val -> {
                if (val == DialogUtil.CONFIRM_YES) {
                    super.onCustomBackPress();
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }

    /**
     * Any data exist or not
     *
     * @return
     */
    private boolean anyDataExist() {
        // Typed text is copied first so it counts. The new-record defaults set in onCreate are
        // part of the fields checked below.
        saveDataInModel();
        if (AdministerVaccineModel.getInstance().selectedCategory != null ||
                AdministerVaccineModel.getInstance().selectedVaccine != null ||
                AdministerVaccineModel.getInstance().administeredBy != null ||
                AdministerVaccineModel.getInstance().orderedBy != null ||
                AdministerVaccineModel.getInstance().administeredLocation != null ||
                AdministerVaccineModel.getInstance().selectedLotNumber != null ||
                AdministerVaccineModel.getInstance().selectedRoute != null ||
                AdministerVaccineModel.getInstance().selectedBodySite != null ||
                ListUtil.isValidList(AdministerVaccineModel.getInstance().getSelectedReactions()) ||
                AdministerVaccineModel.getInstance().selectedVisDocumentation != null ||
                AdministerVaccineModel.getInstance().selectedFundingResource != null ||
                AdministerVaccineModel.getInstance().selectedEligibilty != null ||
                AdministerVaccineModel.getInstance().selectedEligibilityObservation != null ||
                AdministerVaccineModel.getInstance().populationIndicator != null ||
                AdministerVaccineModel.getInstance().counselingGiven ||
                TextUtils.isAnyValidValues(AdministerVaccineModel.getInstance().dateTime,
                        AdministerVaccineModel.getInstance().dose,
                        AdministerVaccineModel.getInstance().visPresented,
                        AdministerVaccineModel.getInstance().visEdition,
                        AdministerVaccineModel.getInstance().comments)) {
            return true;
        }
        return false;
    }


    /**
     * Set dose and dose unit for selected vaccine
     */
    private void setDosageForVaccine(String value, String unit) {
        // The unit is reset first, so a blank unit leaves the model with no unit while the label
        // shows the capitalized unit text.
        AdministerVaccineModel.getInstance().selectedDoseUnit = null;
        if (TextUtils.isValidValues(unit)) {
            AdministerVaccineModel.getInstance().selectedDoseUnit = ImmunizationUtil.getDoseUnitFromUtil(unit);
        }
        mAQuery.id(R.id.tv_dose_unit).text(TextUtils.makeWholeStringCapitalWithoutNA(unit));
        AdministerVaccineModel.getInstance().dose = TextUtils.getValidText(value);
        mDoseEt.setText(TextUtils.getValidText(value));
    }

    /**
     * Set initial values for selected vaccine
     *
     * @param data
     */
    private void setPreValuesForVaccine(VaccineSearchModel data) {
        // Null clears dose, unit and route in the model and the route and body site spinners.
        if (data == null) {
            /** Clear dose value */
            setDosageForVaccine("", "");
            /** Clear route */
            AdministerVaccineModel.getInstance().selectedRoute = null;
            SpinnerUtil.setSpinnerDefaultData(mRouteSp, "");
            /** Clear body site */
            SpinnerUtil.setSpinnerDefaultData(mBodySiteSp, "");
        } else {
            /** Select default values for vaccine */
            setDosageForVaccine(data.getDose(), data.getUnit());
            // Route, body site and VIS documentation are looked up in settings by the vaccine's
            // ids; a lookup that finds nothing shows an empty spinner.
            String route = "";
            String bodysite = "";
            String visDoc = "";
            String visEdition = "";
            //default route for vaccine
            ImmunizationOptionsModel routeModel = ImmunizationUtil.getRouteFromSettingsById(data.getRoute());
            if (routeModel != null) {
                route = routeModel.toString();
                AdministerVaccineModel.getInstance().selectedRoute = routeModel;
            }
            SpinnerUtil.setSpinnerDefaultData(mRouteSp, route);
            //default bodysite for vaccine
            ImmunizationOptionsModel bodySiteModel = ImmunizationUtil.getBodySiteFromSettingsById(data.getBodySite());
            if (bodySiteModel != null) {
                bodysite = bodySiteModel.toString();
                AdministerVaccineModel.getInstance().selectedBodySite = bodySiteModel;
            }
            SpinnerUtil.setSpinnerDefaultData(mBodySiteSp, bodysite);
            //default vis edition for vaccine
            ImmunizationSettingsModel.VisDocumentationModel visDocumentationModel = ImmunizationUtil.getVisDocFromSettingsById(data.getVisDocumentationId());
            if (visDocumentationModel != null) {
                visDoc = visDocumentationModel.toString();
                AdministerVaccineModel.getInstance().selectedVisDocumentation = visDocumentationModel;
                visEdition = DateTimeUtil.getDisplayDate(visDocumentationModel.getVisEdition());
            }
            // The VIS edition is always overwritten, becoming "" when the vaccine has no matching
            // VIS document.
            AdministerVaccineModel.getInstance().visEdition = visEdition;
        }
    }

    private void initPrecautionsViews() {
        // The precautions section's action saves typed fields into the model first.
        ContraindicationPrecautionsUtil.setPrecautionsView(getAct(), mAQuery, ImmunizationTypeEnum.ADMINISTER, () -> {
            saveDataInModel();
        });
        mPrecautionsRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.ll_add_precautions);
        // The adapter is built on the model's selected precautions; in edit mode a removed
        // precaution is also taken off the record being edited.
        mPrecautionsRvAdapter = new PrecautionsRvAdapter(getAct(), ImmunizationTypeEnum.ADMINISTER, AdministerVaccineModel.getInstance().getSelectedPrecautions(), data -> {
            if (mSelectedAdministerVaccine != null) {
                mSelectedAdministerVaccine.removeContraindications(data);
            }
        });
        mPrecautionsRv.setAdapter(mPrecautionsRvAdapter);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.ll_add_precautions, ContraindicationPrecautionsUtil.getRecyclerEmptyText(ImmunizationTypeEnum.ADMINISTER));
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mPrecautionsRv);
    }

    private void setVisDocumentationRv(ArrayList<ImmunizationSettingsModel.VisDocumentationModel> data) {
        // A non-empty list replaces the model's VIS list and gets a new adapter. An empty list
        // leaves the model unchanged and only shows the empty text.
        if (ListUtil.isValidArrayList(data)) {
            AdministerVaccineModel.getInstance().selectedVisDocList = data;
            // When the user removes the last VIS entry, the empty text returns; the save check
            // then fails because it reads this adapter's list.
            mVisDocumentationAdapter = new VisDocumentationAdapter(getAct(), data, dataList -> {
                if (!ListUtil.isValidArrayList(dataList)) {
                    Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_vis_document, ContraindicationPrecautionsUtil.getRecyclerEmptyText(ImmunizationTypeEnum.ADMINISTER));
                }
            });
            mVisDocumentationRv.setAdapter(mVisDocumentationAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mVisDocumentationRv);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_vis_document, "");
        } else {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_vis_document, ContraindicationPrecautionsUtil.getRecyclerEmptyText(ImmunizationTypeEnum.ADMINISTER));
        }
    }
}
