/*
 * Builds a filter screen for procedure orders or procedure results and keeps the chosen values in
 * one of two shared ProcedureFilterModel instances: getInstance() when isFromOrders is true,
 * getInstanceResult() otherwise. Setup happens in onViewCreated, which binds views and wires the
 * autocompletes, spinners and delayed prefill only when the procedure settings response is valid.
 * Basic mode uses showFilter to show the one field picked in the filter spinner, and advanced mode
 * uses showAllFilters to show every field. Picks from autocompletes, spinners and the location
 * dialog go straight into the model; Search copies the typed fields in through saveFormData,
 * validates the model and leaves the screen.
 */
package fragments.ProcedureOrders;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.ProcedureOrders.model.Procedure;
import fragments.ProcedureOrders.model.ProcedureFilterModel;
import fragments.ProcedureOrders.model.ProcedureOrdersSettingsModel;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ProcedureOrderFilterFragment extends BaseFragment {
    /**
     * Argument key for the orders-or-results flag. newInstance writes it and onCreate reads it, so
     * the fragment must be created through newInstance for onCreate to find its arguments.
     */
    public static final String KEY_FROM_ORDERS = "isOrders";
    private MaterialSpinner mFilterTypeSp, mStatusSp;
    private AutoCompleteTextView mProcedureAutoTV, mOrderingAutoTv;
    private EditText mOrderNoEt, mFromDateEt, mToDateEt, mLocationEt;
    private View mTestAutoTVLayout, mObservationLayout;
    RadioGroup mFilterTypeRg;
    RadioButton mBasicRb, mAdvanceRb;
    View mCrossBtn;
    TextView mTestItemTv;
    private LinearLayout mllOrderingProvider;
    private WizardService ccmService;
    /**
     * Replaced with the parsed list on every procedure search response handled by
     * getSuggestionList.
     */
    private ArrayList<Procedure> mProcedures = new ArrayList<>();
    /**
     * Chooses which shared model every read and write in this fragment goes to: true means the
     * orders instance, false means the results instance.
     */
    private boolean isFromOrders;

    /**
     * Factory that stores the mode flag in the fragment arguments, so onCreate can read it back
     * when the fragment is built.
     */
    public static ProcedureOrderFilterFragment newInstance(boolean isFromOrders) {
        ProcedureOrderFilterFragment fragment = new ProcedureOrderFilterFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_ORDERS, isFromOrders);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets the chosen model's selectedBasicFilter so that setSpinnersData later finds it null
     * and applies the default "procedure" filter each time the screen opens. Values in other model
     * fields are kept.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new WizardService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        isFromOrders = getArguments().getBoolean(KEY_FROM_ORDERS);
        if (isFromOrders)
            ProcedureFilterModel.getInstance().selectedBasicFilter = null;
        else
            ProcedureFilterModel.getInstanceResult().selectedBasicFilter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_procedure_order_filter, container, false);
    }

    /**
     * Setup order matters: views are bound first, then the mode radio listener, then the
     * settings-dependent wiring, and last the button and location listeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mAQuery.id(R.id.serverOptionParentLayout).visible();
        // The current_rb button acts as the Basic toggle and past_rb as the Advanced toggle; the
        // listener at the mode radio group switches on these same ids.
        mBasicRb = (RadioButton) mAQuery.id(R.id.current_rb).getView();
        mAdvanceRb = (RadioButton) mAQuery.id(R.id.past_rb).getView();
        mFilterTypeRg = (RadioGroup) mAQuery.id(R.id.medication_rg).getView();
        mBasicRb.setText(R.string.lab_basic_filters_label);
        mAdvanceRb.setText(R.string.lab_advance_filters_label);
        mFilterTypeSp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.lab_select_filter_label), R.id.spFilterType, false, null);
        mStatusSp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.lab_status_label), R.id.spStatus, false, null);
        mLocationEt = Util.getDisableFloatingInput(mAQuery, "Location", R.id.et_location, false, null, false);
        mFromDateEt = Util.getDisableFloatingInput(mAQuery, getString(R.string.lab_date_from_label), R.id.etFromDate, false, null, true);
        mToDateEt = Util.getDisableFloatingInput(mAQuery, getString(R.string.lab_date_to_label), R.id.etToDate, false, null, true);

        mTestAutoTVLayout = mAQuery.id(R.id.testProviderAutoTV).getView();
        mObservationLayout = mAQuery.id(R.id.procedureObservationLayout).getView();
        mTestItemTv = mAQuery.id(R.id.billIcdItemTv).getTextView();
        mCrossBtn = mAQuery.id(R.id.btnCross).getImageView();
        // Each date listener is attached both through the returned EditText and through its layout
        // id, so a tap on either view opens the picker.
        mAQuery.id(mFromDateEt).clicked(mDateClickListener);
        mAQuery.id(R.id.etFromDate).clicked(mDateClickListener);
        mAQuery.id(mToDateEt).clicked(mToDateClickListener);
        mAQuery.id(R.id.etToDate).clicked(mToDateClickListener);
        // Basic restores the stored basic filter through showFilter, which also clears the visible
        // inputs and resets model fields. Advanced only reveals every field and leaves the model
        // as it is.
        mFilterTypeRg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.current_rb) {
                if (isFromOrders)
                    showFilter(ProcedureFilterModel.getInstance().selectedBasicFilter);
                else
                    showFilter(ProcedureFilterModel.getInstanceResult().selectedBasicFilter);
            }
            if (checkedId == R.id.past_rb) {
                showAllFilters();
            }
        });
        mOrderNoEt = Util.getDecimalNumberFloatingInput(mAQuery, getString(R.string.lab_order_number_label), R.id.etOrderNo, 11, false);

        // Without a valid settings response or a usable activity, the autocompletes, spinners and
        // prefill are never set up, and a stored procedure is not shown.
        if (ProcedureOrdersSettingsModel.getInstance().isValidResponse() && isValidAct()) {
            initAutoCompleteUi();
            setSpinnersData();
            setPrePopulatedData();

            // Shows a procedure that an earlier visit left in the chosen model. When none is
            // stored, populateProcedure(null) hides the card.
            if (isFromOrders)
                populateProcedure(ProcedureFilterModel.getInstance().test);
            else
                populateProcedure(ProcedureFilterModel.getInstanceResult().test);
        }
        // validate() also copies the form into the model. On success the result is handed back
        // with setTransferData(null) before the screen closes; otherwise popupBack is called.
        mAQuery.id(R.id.btnSave).text(R.string.lab_search_label).clicked(v -> {
            if (validate()) {
                setTransferData(null);
                onCustomBackPress();
            } else {
                popupBack();
            }
        });
        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());
        // Hides the cross and clears the procedure from both the card and the model through
        // populateProcedure(null).
        mCrossBtn.setOnClickListener(v -> {
            mCrossBtn.setVisibility(View.GONE);
            populateProcedure(null);
        });
        mLocationEt.setOnClickListener(v -> shownLocationDialog());
    }

    /**
     * Has a side effect: saveFormData runs first, so the model's isValidFilters check sees the
     * current text of the dates, keyword and order number.
     */
    private boolean validate() {
        saveFormData();
        if (isFromOrders)
            return ProcedureFilterModel.getInstance().isValidFilters();
        else
            return ProcedureFilterModel.getInstanceResult().isValidFilters();
    }

    /**
     * Both pickers get the current from and to texts as bounds and the "MM/dd/yyyy" pattern; the
     * only difference is the field that receives the chosen date. saveFormData later converts
     * these texts with getServerDate.
     */
    private final View.OnClickListener mDateClickListener = v -> {
        if (isValidAct())
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mFromDateEt, getFromDate(), getToDate(), "MM/dd/yyyy");
    };

    private final View.OnClickListener mToDateClickListener = v -> {
        if (isValidAct())
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mToDateEt, getFromDate(), getToDate(), "MM/dd/yyyy");
    };

    /**
     * Sets up the ordering-provider and procedure autocompletes. Because setAutoCompleteFields
     * runs second on the same view, its adapter and item listener are the ones in effect, since
     * setAdapter and setOnItemClickListener each replace the earlier value.
     */
    private void initAutoCompleteUi() {
        mllOrderingProvider = (LinearLayout) mAQuery.id(R.id.llOrderingAutoTv).getView();
        mOrderingAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.orderingProviderAutoTV, getString(R.string.lab_search_ordering_pro_title), false);
        setOrderingProviderAutoCompleteFields(mOrderingAutoTv, R.id.orderingProviderAutoTV);

        mProcedureAutoTV = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.testProviderAutoTV, "Procedure", false);
        setAutoCompleteFields(mOrderingAutoTv, R.id.orderingProviderAutoTV);
        // In advanced mode (isBasic false), the stored provider is shown right away as a card, or
        // the empty search field if there is none.
        if (isFromOrders) {
            if (!ProcedureFilterModel.getInstance().isBasic)
                showProvider();
        } else {
            if (!ProcedureFilterModel.getInstanceResult().isBasic)
                showProvider();
        }
        manageTestProviderAutoTv();
    }

    /**
     * The search URL is formatted with the user token, true and an empty string, and responses are
     * turned into suggestions by getSuggestionList. A pick clears the typed text, stores the
     * Procedure from the item data in the chosen model and shows it as a card. showAllFilters
     * calls this again, which builds a new adapter each time.
     */
    private void manageTestProviderAutoTv() {
        AutoCompleteAdapterUtil aaUtil = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.getSearchCPTUrl(), AppData.getUserToken(), true, "");
        aaUtil.setParams(getAct(), mAQuery, url, R.id.testProviderAutoTV, (response, listener) -> listener.setRequiredData(getSuggestionList(response)));
        AutoCompleteUtil.setItemListener(mProcedureAutoTV, selection -> {
            mProcedureAutoTV.setText("");
            Procedure test = (Procedure) selection.itemData;

            if (isFromOrders)
                ProcedureFilterModel.getInstance().test = test;
            else
                ProcedureFilterModel.getInstanceResult().test = test;

            populateProcedure(test);
        });
        mProcedureAutoTV.setAdapter(aaUtil.getAutocompleteAdapter());
    }
    /**
     * A pick copies the suggestion's id, name and speciality into a new RadiologyProvider in the
     * chosen model, then showProvider redraws the card from the model.
     */
    private void setAutoCompleteFields(final AutoCompleteTextView autoTv, int id) {
        AutoCompleteAdapterUtil aaUtil = new AutoCompleteAdapterUtil();
        String url = ProviderUtil.getDocUrl("", "");
        aaUtil.setParams(getAct(), mAQuery, url, id, (response, listener) -> listener.setRequiredData(CCMUtil.getSuggestionList(response)));
        autoTv.setAdapter(aaUtil.getAutocompleteAdapter());
        autoTv.setOnItemClickListener((parent, view, position, id1) -> {
            AutoCompleteObject data = (AutoCompleteObject) parent.getItemAtPosition(position);
            if (isFromOrders) {
                ProcedureFilterModel.getInstance().orderingProvider = new RadiologyProvider();
                ProcedureFilterModel.getInstance().orderingProvider.id = data.id;
                ProcedureFilterModel.getInstance().orderingProvider.name = data.name;
                ProcedureFilterModel.getInstance().orderingProvider.speciality = data.speciality;
            } else {
                ProcedureFilterModel.getInstanceResult().orderingProvider = new RadiologyProvider();
                ProcedureFilterModel.getInstanceResult().orderingProvider.id = data.id;
                ProcedureFilterModel.getInstanceResult().orderingProvider.name = data.name;
                ProcedureFilterModel.getInstanceResult().orderingProvider.speciality = data.speciality;
            }
            showProvider();
        });
    }
    /**
     * If the chosen model has no valid ordering provider, the method hides the card, shows an
     * empty search field and returns. Otherwise it hides the search field and fills the card with
     * the provider's name, hiding the role line. The card's cross asks for confirmation, and on
     * the first option (which == 0) it replaces the provider with an empty RadiologyProvider and
     * calls itself again so the layout follows the reset model.
     */
    private void showProvider() {
        View reviewProviderLayout = mAQuery.id(R.id.llOrderingAutoTv).getView();
        if (isFromOrders) {
            if (!ProcedureFilterModel.getInstance().isValidOrderingProvider()) {
                reviewProviderLayout.setVisibility(View.GONE);
                mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.VISIBLE);
                mOrderingAutoTv.setText("");
                return;
            }
            mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.GONE);
            reviewProviderLayout.setVisibility(View.VISIBLE);
        } else {
            if (!ProcedureFilterModel.getInstanceResult().isValidOrderingProvider()) {
                reviewProviderLayout.setVisibility(View.GONE);
                mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.VISIBLE);
                mOrderingAutoTv.setText("");
                return;
            }
            mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.GONE);
            reviewProviderLayout.setVisibility(View.VISIBLE);
        }
        reviewProviderLayout.setVisibility(View.VISIBLE);
        // The card views are looked up inside the provider layout, because the same child ids are
        // used by setProviderValues on that layout.
        RoundedImageView providerImg = (RoundedImageView) reviewProviderLayout.findViewById(R.id.imgSearchedProvider);
        TextView tvName = (TextView) reviewProviderLayout.findViewById(R.id.tvSearchedProviderName);
        TextView tvAcronym = (TextView) reviewProviderLayout.findViewById(R.id.tvSearchedProviderRole);
        tvAcronym.setVisibility(View.GONE);
        if (isFromOrders)
            tvName.setText(TextUtils.getFormatTextNA(ProcedureFilterModel.getInstance().orderingProvider.name));
        else
            tvName.setText(TextUtils.getFormatTextNA(ProcedureFilterModel.getInstanceResult().orderingProvider.name));
        reviewProviderLayout.findViewById(R.id.imgCrossProvider).setOnClickListener((v) -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, (which) -> {
            if (which == 0) {
                if (isFromOrders)
                    ProcedureFilterModel.getInstance().orderingProvider = new RadiologyProvider();
                else
                    ProcedureFilterModel.getInstanceResult().orderingProvider = new RadiologyProvider();
                showProvider();
            }
        }));

        // Loads the provider's picture from the patient-image URL built from its id, with the
        // default contact drawable as fallback.
        if (isFromOrders)
            BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(ProcedureFilterModel.getInstance().orderingProvider.id), providerImg, R.drawable.male_contact_picture_circle);
        else
            BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(ProcedureFilterModel.getInstanceResult().orderingProvider.id), providerImg, R.drawable.male_contact_picture_circle);
    }

    /**
     * With a procedure, the method shows the card labelled as code, " - ", shortDescription; for
     * example code "A1" and description "Scan" display "A1 - Scan". With null, it clears the
     * chosen model's test and hides the card, so null is the way to drop a selection.
     */
    private void populateProcedure(Procedure procedure) {
        if (procedure != null) {
            mObservationLayout.setVisibility(View.VISIBLE);
            mTestItemTv.setText(procedure.code + " - " + procedure.shortDescription);
        } else {
            if (isFromOrders)
                ProcedureFilterModel.getInstance().test = null;
            else
                ProcedureFilterModel.getInstanceResult().test = null;

            mObservationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Extracts the data part of the response, parses it as a list of Procedure into mProcedures,
     * and maps each entry to a suggestion that carries the Procedure itself as item data, its id,
     * and the "code - shortDescription" label. A null or empty list gives no suggestions. Any
     * exception is logged, and the items built before it are returned, so a parse failure yields
     * an empty list.
     */
    private ArrayList<AutoCompleteObject> getSuggestionList(String response) {
        ArrayList<AutoCompleteObject> suggestions = new ArrayList<>();
        try {
            String data = GsonUtil.getDataStr(response);

            mProcedures = GsonUtil.getGson().fromJson(data, new TypeToken<List<Procedure>>() {
            }.getType());
            if (mProcedures != null && !mProcedures.isEmpty()) {
                for (Procedure test : mProcedures) {
                    suggestions.add(AutoCompleteObject.getAutoObject(test, test.id, test.code + " - " + test.shortDescription));
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return suggestions;
    }

    /**
     * A pick builds a RadiologyProvider from the suggestion, stores it in the orders model, fills
     * the card through setProviderValues, and then hides both the card and the search field.
     */
    private void setOrderingProviderAutoCompleteFields(final AutoCompleteTextView autoTv, int id) {
        AutoCompleteAdapterUtil aaUtil = new AutoCompleteAdapterUtil();
        String url = ProviderUtil.getDocUrl("", "");
        aaUtil.setParams(getAct(), mAQuery, url, id, (response, listener) -> listener.setRequiredData(CCMUtil.getSuggestionList(response)));
        autoTv.setAdapter(aaUtil.getAutocompleteAdapter());
        autoTv.setOnItemClickListener((parent, view, position, id1) -> {
            AutoCompleteObject data = (AutoCompleteObject) parent.getItemAtPosition(position);
            RadiologyProvider provider = new RadiologyProvider();
            provider.id = data.id;
            provider.name = data.name;
            provider.speciality = data.speciality;
            ProcedureFilterModel.getInstance().orderingProvider = provider;
            setProviderValues(ProcedureFilterModel.getInstance().orderingProvider, mllOrderingProvider);
            mllOrderingProvider.setVisibility(View.GONE);
            mOrderingAutoTv.setVisibility(View.GONE);
        });
    }
    /**
     * Fills the card with the provider's name and speciality. Its cross asks for confirmation, and
     * on the first option it hides the card, shows the search field again and sets the chosen
     * model's provider to null. The picture is loaded by provider id with the default contact
     * drawable.
     */
    private void setProviderValues(RadiologyProvider provider, LinearLayout autoLayout) {
        RoundedImageView providerImg = (RoundedImageView) autoLayout.findViewById(R.id.imgSearchedProvider);
        TextView tvName = (TextView) autoLayout.findViewById(R.id.tvSearchedProviderName);
        TextView tvAcronym = (TextView) autoLayout.findViewById(R.id.tvSearchedProviderRole);
        tvName.setText(TextUtils.getFormatTextNA(provider.name));
        tvAcronym.setText(TextUtils.getFormatTextNA(provider.speciality));
        autoLayout.findViewById(R.id.imgCrossProvider).setOnClickListener((v) -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, (which) -> {
            if (which == 0) {
                mllOrderingProvider.setVisibility(View.GONE);
                mOrderingAutoTv.setVisibility(View.VISIBLE);
                if (isFromOrders) {
                    ProcedureFilterModel.getInstance().orderingProvider = null;
                } else
                    ProcedureFilterModel.getInstanceResult().orderingProvider = null;
            }
        }));
        BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(provider.id), providerImg, R.drawable.male_contact_picture_circle);
    }

    /**
     * Removes the subtitle that onStart put under the title bar before the base class tears the
     * view down.
     */
    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * The filter-type spinner is filled from the settings filters only when isValidOrderStatus
     * holds, and choosing an item applies it through showFilter. After onCreate has nulled
     * selectedBasicFilter, the "procedure" filter is looked up by key, stored and applied. The
     * status spinner gets order statuses in orders mode or result statuses in results mode, and a
     * pick writes the MetaKeyValue into the matching model.
     */
    private void setSpinnersData() {
        if (ProcedureOrdersSettingsModel.getInstance().isValidOrderStatus())
            SpinnerUtil.setSpinnerAdapter(getAct(), mFilterTypeSp, SpinnerUtil.getSpinnerData(ProcedureOrdersSettingsModel.getInstance().response.data.filters), (item) -> {
                showFilter((ProcedureOrdersSettingsModel.ProcedureFilter) item.dataItem);
            });

        if (isFromOrders) {
            if (ProcedureFilterModel.getInstance().selectedBasicFilter == null) {
                ProcedureFilterModel.getInstance().selectedBasicFilter = ProcedureOrderUtils.getFilterByKey("procedure", ProcedureOrdersSettingsModel.getInstance().response.data.filters);
                showFilter(ProcedureFilterModel.getInstance().selectedBasicFilter);
            }
        } else {
            if (ProcedureFilterModel.getInstanceResult().selectedBasicFilter == null) {
                ProcedureFilterModel.getInstanceResult().selectedBasicFilter = ProcedureOrderUtils.getFilterByKey("procedure", ProcedureOrdersSettingsModel.getInstance().response.data.filters);
                showFilter(ProcedureFilterModel.getInstanceResult().selectedBasicFilter);
            }
        }

        if (ProcedureOrdersSettingsModel.getInstance().isValidOrderStatus()) {
            if (isFromOrders)
                SpinnerUtil.setSpinnerAdapter(getAct(), mStatusSp, SpinnerUtil.getSpinnerData(ProcedureOrdersSettingsModel.getInstance().response.data.orderStatuses), (item) -> {
                    ProcedureFilterModel.getInstance().status = (MetaKeyValue) item.dataItem;
                });
        }

        if (ProcedureOrdersSettingsModel.getInstance().isValidResultStatus()) {
            if (!isFromOrders)
                SpinnerUtil.setSpinnerAdapter(getAct(), mStatusSp, SpinnerUtil.getSpinnerData(ProcedureOrdersSettingsModel.getInstance().response.data.resultStatuses), (item) -> {
                    ProcedureFilterModel.getInstanceResult().status = (MetaKeyValue) item.dataItem;
                });
        }
    }

    /**
     * Advanced mode: hides the filter-type spinner and shows every input without clearing any
     * model value. showProvider runs first, and then the search field is made visible.
     */
    private void showAllFilters() {
        manageTestProviderAutoTv();
        mAQuery.id(R.id.spFilterType).visibility(View.GONE);
        mAQuery.id(R.id.layout_location).visibility(View.VISIBLE);
        mAQuery.id(R.id.etOrderNo).visibility(View.VISIBLE);
        mAQuery.id(R.id.testProviderAutoTV).visibility(View.VISIBLE);
        showProvider();
        mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.VISIBLE);
        mAQuery.id(R.id.assignToAutoTV).visibility(View.VISIBLE);
        mAQuery.id(R.id.llDates).visibility(View.VISIBLE);
        mAQuery.id(R.id.etFromDate).visibility(View.VISIBLE);
        mAQuery.id(R.id.etToDate).visibility(View.VISIBLE);
        mAQuery.id(R.id.spStatus).visibility(View.VISIBLE);
    }

    /**
     * Steps run in this order: clear the visible inputs after a delay, redraw any stored
     * procedure, run the model's clear routine, store the new filter, then toggle each field by
     * key. Keys are compared without case, so "Status" matches "status". Each field whose key does
     * not match is hidden and its model value set to null. For example, the key "date_from" shows
     * only the from-date field, hides the to-date field and nulls dateTo. filter and filter.key
     * must not be null.
     */
    private void showFilter(ProcedureOrdersSettingsModel.ProcedureFilter filter) {
        mAQuery.id(R.id.spFilterType).visibility(View.VISIBLE);
        clearAllFields();
        if (isFromOrders) {
            populateProcedure(ProcedureFilterModel.getInstance().test);
        } else {
            populateProcedure(ProcedureFilterModel.getInstanceResult().test);
        }

        if (isFromOrders) {
            ProcedureFilterModel.onClearData();
            ProcedureFilterModel.getInstance().selectedBasicFilter = filter;
        } else {
            ProcedureFilterModel.onClearDataResult();
            ProcedureFilterModel.getInstanceResult().selectedBasicFilter = filter;
        }
        // Both branches call populateProcedure(null), so switching filters drops any selected
        // procedure, even when the procedure filter is kept.
        if (filter.key.equalsIgnoreCase("procedure")) {
            mAQuery.id(R.id.testProviderAutoTV).visibility(View.VISIBLE);
            populateProcedure(null);
        } else {
            populateProcedure(null);
            mAQuery.id(R.id.testProviderAutoTV).visibility(View.GONE);
            mProcedureAutoTV.setText("");
            if (isFromOrders) {
                ProcedureFilterModel.getInstance().test = null;
                ProcedureFilterModel.getInstance().keyword = null;
            } else {
                ProcedureFilterModel.getInstanceResult().keyword = null;
                ProcedureFilterModel.getInstanceResult().keyword = null;
            }
        }
        if (filter.key.equalsIgnoreCase("location_id")) {
            mAQuery.id(R.id.layout_location).visibility(View.VISIBLE);
        } else {
            mAQuery.id(R.id.layout_location).visibility(View.GONE);
            if (isFromOrders) {
                ProcedureFilterModel.getInstance().location = null;
            } else {
                ProcedureFilterModel.getInstanceResult().location = null;
            }
        }
        if (filter.key.equalsIgnoreCase("order_number")) {
            mAQuery.id(R.id.etOrderNo).visibility(View.VISIBLE);
        } else {
            mAQuery.id(R.id.etOrderNo).visibility(View.GONE);
            mOrderNoEt.setText("");
            if (isFromOrders) {
                ProcedureFilterModel.getInstance().orderNumber = null;
            } else {
                ProcedureFilterModel.getInstanceResult().orderNumber = null;
            }
        }
        // For the provider key, showProvider decides between the card and the search field from
        // the model. Every other key hides both views and clears the provider.
        if (filter.key.equalsIgnoreCase("order_provider")) {
            showProvider();
        } else {
            mAQuery.id(R.id.llOrderingAutoTv).visibility(View.GONE);
            mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.GONE);
            if (isFromOrders) {
                ProcedureFilterModel.getInstance().orderingProvider = null;
            } else {
                ProcedureFilterModel.getInstanceResult().orderingProvider = null;
            }
        }
        // The date keys each show one date field and hide the other, so a basic search filters on
        // only one end of the range.
        if (filter.key.equalsIgnoreCase("date_from")) {
            mAQuery.id(R.id.etFromDate).visibility(View.VISIBLE);
            mAQuery.id(R.id.etToDate).visibility(View.GONE);
        } else {
            mAQuery.id(R.id.etFromDate).visibility(View.GONE);
            if (isFromOrders) {
                ProcedureFilterModel.getInstance().dateFrom = null;
            } else {
                ProcedureFilterModel.getInstanceResult().dateFrom = null;
            }
        }
        if (filter.key.equalsIgnoreCase("date_to")) {
            mAQuery.id(R.id.etToDate).visibility(View.VISIBLE);
            mAQuery.id(R.id.etFromDate).visibility(View.GONE);
        } else {
            mAQuery.id(R.id.etToDate).visibility(View.GONE);
            if (isFromOrders) {
                ProcedureFilterModel.getInstance().dateTo = null;
            } else
                ProcedureFilterModel.getInstanceResult().dateTo = null;

        }
        if (filter.key.equalsIgnoreCase("status")) {
            mAQuery.id(R.id.spStatus).visibility(View.VISIBLE);
        } else {
            mAQuery.id(R.id.spStatus).visibility(View.GONE);
            if (isFromOrders) {
                ProcedureFilterModel.getInstance().status = null;
            } else {
                ProcedureFilterModel.getInstanceResult().status = null;
            }
        }
    }
    /**
     * Empties every input after 350 ms on mUiHandler, so the clearing happens after the current
     * layout changes. During setup this is posted before setPrePopulatedData posts its own 350 ms
     * prefill.
     */
    private void clearAllFields() {
        mUiHandler.postDelayed(() -> {
            mOrderNoEt.setText(NONE);
            mProcedureAutoTV.setText(NONE);
            mOrderingAutoTv.setText(NONE);
            mStatusSp.setText(NONE);
            mLocationEt.setText(NONE);
            mFromDateEt.setText(NONE);
            mToDateEt.setText(NONE);
        }, 350);
    }
    /**
     * After 350 ms, writes the order number and dates from the orders model into the fields, and
     * sets the filter spinner label to the chosen model's basic filter title, or "Procedure" when
     * none is stored.
     */
    private void setPrePopulatedData() {
        new Handler().postDelayed(() -> {
            setFieldDefaultValue(mOrderNoEt, ProcedureFilterModel.getInstance().orderNumber);
            setFieldDefaultValue(mFromDateEt, ProcedureFilterModel.getInstance().dateFrom);
            setFieldDefaultValue(mToDateEt, ProcedureFilterModel.getInstance().dateTo);
            if (isFromOrders) {
                if (ProcedureFilterModel.getInstance().selectedBasicFilter == null)
                    mFilterTypeSp.setText("Procedure");
                else
                    mFilterTypeSp.setText(ProcedureFilterModel.getInstance().selectedBasicFilter.title);
            } else {
                if (ProcedureFilterModel.getInstanceResult().selectedBasicFilter == null)
                    mFilterTypeSp.setText("Procedure");
                else
                    mFilterTypeSp.setText(ProcedureFilterModel.getInstanceResult().selectedBasicFilter.title);
            }
        }, 350);
    }
    /**
     * Writes only when getFormatText of the value is non-empty, so missing values leave the
     * field's current text and hint as they are.
     */
    private void setFieldDefaultValue(EditText field, String value) {
        if (!TextUtils.getFormatText(value).isEmpty()) {
            field.setText(value);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Converts the displayed MM/dd/yyyy dates to server format with getServerDate. The typed
     * procedure text is stored as a keyword only when no procedure was picked (isValidTest false),
     * so a picked procedure takes priority over free text.
     */
    private void saveFormData() {
        if (isFromOrders) {
            ProcedureFilterModel.getInstance().dateFrom = "" + DateTimeUtil.getServerDate(getFromDate());
            ProcedureFilterModel.getInstance().dateTo = "" + DateTimeUtil.getServerDate(getToDate());
            if (!ProcedureFilterModel.getInstance().isValidTest())
                ProcedureFilterModel.getInstance().keyword = TextUtils.getEditTextString(mProcedureAutoTV);
            ProcedureFilterModel.getInstance().orderNumber = "" + mOrderNoEt.getText();
        } else {
            ProcedureFilterModel.getInstanceResult().dateFrom = "" + DateTimeUtil.getServerDate(getFromDate());
            ProcedureFilterModel.getInstanceResult().dateTo = "" + DateTimeUtil.getServerDate(getToDate());
            if (!ProcedureFilterModel.getInstanceResult().isValidTest())
                ProcedureFilterModel.getInstanceResult().keyword = TextUtils.getEditTextString(mProcedureAutoTV);
            ProcedureFilterModel.getInstanceResult().orderNumber = TextUtils.getEditTextString(mOrderNoEt);
        }
    }
    /**
     * Returns the displayed text of the to-date field, used both as a picker bound and as input to
     * the server-date conversion.
     */
    private String getToDate() {
        return TextUtils.getFieldText(mToDateEt);
    }
    /**
     * Returns the displayed text of the from-date field, used in the same two ways as getToDate.
     */
    private String getFromDate() {
        return TextUtils.getFieldText(mFromDateEt);
    }
    /**
     * Sets the subtitle before the base onStart runs; onDestroyView hides it again.
     */
    @Override
    public void onStart() {
        setTitleBarBelowText("Procedure Filters");
        super.onStart();
    }

    /**
     * Passes the bottom button bar to handleKeyboard so the base class can adjust it while the
     * keyboard is shown.
     */
    @Override
    public void showHideKeyboard(boolean isShowing) {
        handleKeyboard(isShowing, R.id.llBottomButtons);
    }
    /**
     * Opens only when the settings response has valid locations. The dialog receives the full
     * settings location list.
     */
    private void shownLocationDialog() {
        if (ProcedureOrdersSettingsModel.getInstance().isValidLocations()) {
            ArrayList<ProcedureOrdersSettingsModel.Location> selectedLocations = new ArrayList<>();
            if (isFromOrders && ProcedureFilterModel.getInstance().isValidLocation()) {
                selectedLocations.add(ProcedureFilterModel.getInstance().location);
            } else if (ProcedureFilterModel.getInstanceResult().isValidLocation()) {
                selectedLocations.add(ProcedureFilterModel.getInstanceResult().location);
            }
            // From the dialog's selection, the first entry is stored in the chosen model and its
            // name shown in the field. An empty selection changes nothing, and exceptions such as
            // a failed cast are logged.
            LocationUtil.loadLocationSearchDialog(this, ProcedureOrdersSettingsModel.getInstance().response.data.locations, new ArrayList<>(), true, true, selected -> {
                try {
                    if (ListUtil.isValidList(selected)) {
                        ProcedureOrdersSettingsModel.Location location = (ProcedureOrdersSettingsModel.Location) selected.get(0);
                        if (isFromOrders)
                            ProcedureFilterModel.getInstance().location = location;
                        else
                            ProcedureFilterModel.getInstanceResult().location = location;
                        mLocationEt.setText(location != null ? location.name : "Location");
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }
}
