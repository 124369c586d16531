/*
 * Collects a search filter for refusal records and stores it in the shared RefusalsFilterModel
 * singleton, which the Save and Cancel buttons then pass back or clear. The direction argument
 * ("labs", "radiology" or "procedures") picks the test/procedure search URL, the search hint and
 * whether the laboratory spinner appears. Option lists come from RefusalsSettingsModel and
 * LabSettingsModel. Basic mode shows only the field for the one filter key chosen in the
 * filter-type spinner and clears the other model values, while advanced mode shows every field.
 * onCreate must run before onViewCreated because the direction and default filter it sets are read
 * there.
 */
package fragments.Refusals;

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
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.Interventions.radiology.SearchRadiology;
import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.Labs.LabsUtil;
import fragments.ProcedureOrders.model.Procedure;

import java.util.ArrayList;

import models.Labs.LabObservation;
import models.Labs.LabSettingsModel;
import models.Refusals.RefusalsFilterModel;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.PatientUtil;
import util.utilities.RefusalsUtil.RefusalsUtilClinical;
import util.utilities.RefusalsUtil.models.RefusalReason;
import util.utilities.RefusalsUtil.models.RefusalsSettingsModel;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class RefusalsFilterFragment extends BaseFragment {

    //<editor-fold desc="Class Members">
    TextView mTestItemTv;
    /**
     * Cross shown beside the selected test chip; tapping it removes the selected code and
     * description.
     */
    View mCrossBtn;
    RadioButton mBasicRb;
    //</editor-fold>

    //<editor-fold desc="Internal Members">
    private String mNavigationDirection;
    /**
     * Bundle key holding the screen direction is written by newInstance and read back in onCreate;
     * the view code compares it with "labs", "radiology" and "procedures".
     */
    private ArrayList<Procedure> mProcedures = new ArrayList<>();
    private AutoCompleteTextView mOrderingAutoTv;
    private AutoCompleteTextView mProcedureAutoTV;
    private EditText mToDateEt;
    private EditText mFromDateEt;
    private WizardService ccmService;
    /**
     * Search box and chip layout are swapped by populateProcedure: exactly one of them is visible,
     * depending on whether the model holds a code.
     */
    private View mTestAutoTVLayout;
    private View mObservationLayout;
    RadioButton mAdvanceRb;
    RadioGroup mFilterTypeRg;
    /**
     * Chip layout that shows the chosen "Recorded By" provider; it is null until
     * initAutoCompleteUi runs.
     */
    private LinearLayout mllOrderingProvider;
    private MaterialSpinner mFilterTypeSp;
    private MaterialSpinner mLaboraterySp;
    private MaterialSpinner mFilterReasonSp;
    //</editor-fold>

    //<editor-fold desc="Public Helping Methods">

    public static RefusalsFilterFragment newInstance(String dir) {
        // Only the direction string is passed, through the argument bundle, so the value is
        // restored when the system recreates the fragment.
        RefusalsFilterFragment fragment = new RefusalsFilterFragment();
        Bundle bundle = new Bundle();
        Util.putDirKey(bundle, dir);
        fragment.setArguments(bundle);
        return fragment;
    }

    //</editor-fold>

    //<editor-fold desc="Listeners">

    private View.OnClickListener mDateClickListener = view -> {
        // Both date inputs share this listener, and the tapped view is handed to the picker;
        // nothing opens once the fragment has lost its activity.
        if (isValidAct()) {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), view, false, false);
        }
    };

    //</editor-fold>

    //<editor-fold desc="Overridden Methods">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new WizardService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The direction is normalised through getValidText before any equalsIgnoreCase call on it
        // in onViewCreated.
        mNavigationDirection = getArgDirStr();
        mNavigationDirection = TextUtils.getValidText(mNavigationDirection);
        // When the settings supply search fields, the first one becomes the basic filter every
        // time the fragment is created, replacing any earlier choice kept in the singleton.
        if (RefusalsSettingsModel.getInstance().isValidSearchFields()) {
            RefusalsFilterModel.getInstance().selectedBasicFilter = RefusalsSettingsModel.getInstance().response.data.searchFields.get(0);
        }
        // Runs before the view exists, so mLaboraterySp is still null here and only the model's
        // lab is set; setPrePopulatedData later writes the lab name into the spinner.
        preSelectLab();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refusal_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        // The hint reads "Search Procedure" only for the procedures direction; labs and radiology
        // both get "Search Test".
        mProcedureAutoTV = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.testProviderAutoTV, mNavigationDirection.equalsIgnoreCase("procedures") ? "Search Procedure" : "Search Test", false);
        // Builds the adapter for the test search box, which must exist before populateProcedure
        // toggles it.
        manageTestProviderAutoTv();

        mAQuery.id(R.id.serverOptionParentLayout).visible();
        mBasicRb = (RadioButton) mAQuery.id(R.id.current_rb).getView();
        mAdvanceRb = (RadioButton) mAQuery.id(R.id.past_rb).getView();
        mFilterTypeRg = (RadioGroup) mAQuery.id(R.id.medication_rg).getView();

        mBasicRb.setText(R.string.lab_basic_filters_label);
        mAdvanceRb.setText(R.string.lab_advance_filters_label);

        mFilterTypeSp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.lab_select_filter_label), R.id.spFilterType, false, null);
        mLaboraterySp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.lab_laboratory_label), R.id.spLaboratery, false, null);
        mFilterReasonSp = SpinnerUtil.getCustomSpinner(getAct(), "Reason", R.id.spReason, false, null);
        mToDateEt = Util.getDisableFloatingInput(mAQuery, getString(R.string.lab_date_to_label), R.id.etToDate, false, null, true);
        mFromDateEt = Util.getDisableFloatingInput(mAQuery, getString(R.string.lab_date_from_label), R.id.etFromDate, false, null, true);

        mTestAutoTVLayout = mAQuery.id(R.id.testProviderAutoTV).getView();
        mObservationLayout = mAQuery.id(R.id.procedureObservationLayout).getView();
        mTestItemTv = mAQuery.id(R.id.billIcdItemTv).getTextView();
        mCrossBtn = mAQuery.id(R.id.btnCross).getImageView();

        mAQuery.id(R.id.etFromDate).clicked(mDateClickListener);
        mAQuery.id(mToDateEt).clicked(mDateClickListener);
        mAQuery.id(mFromDateEt).clicked(mDateClickListener);
        mAQuery.id(R.id.etToDate).clicked(mDateClickListener);


        // Switching to basic reapplies the stored basic filter through showFilter, which also
        // resets the other model values; switching to advanced reveals every field without
        // clearing anything.
        mFilterTypeRg.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.current_rb) {
                showFilter(RefusalsFilterModel.getInstance().selectedBasicFilter);
            }
            if (i == R.id.past_rb) {
                showAllFilters();
            }
        });


        // initAutoCompleteUi must come first because later steps (showProvider, clearAllFields)
        // use mOrderingAutoTv. None of this setup runs without valid settings data or an attached
        // activity.
        if (RefusalsSettingsModel.getInstance().isValidData() && isValidAct()) {
            initAutoCompleteUi();
            setSpinnersData();
            setPrePopulatedData();
            populateProcedure();
        }

        mAQuery.id(R.id.btnSave).text(R.string.lab_search_label).clicked(view1 -> {
            // validate copies the typed dates and keyword into the model before checking it, so
            // the model holds the form values on both paths; when the check fails, popupBack is
            // called instead of returning data.
            if (!validate()) {
                popupBack();
                return;
            }
            setTransferData(null);
            onCustomBackPress();
        });

        mAQuery.id(R.id.btnCancel).clicked(v -> {
            // Cancel empties the shared model, so the next screen sees no filter at all rather
            // than a partial one.
            RefusalsFilterModel.getInstance().clear();
            onCustomBackPress();
        });

        mCrossBtn.setOnClickListener(v1 -> {
            // Clearing code and description makes populateProcedure show the search box again and
            // hide the chip.
            mCrossBtn.setVisibility(View.GONE);
            RefusalsFilterModel.getInstance().code = null;
            RefusalsFilterModel.getInstance().description = null;
            populateProcedure();
        });
        if (LabSettingsModel.getInstance().isValidResponse()) {
            ArrayList<SpinnerItem> list = SpinnerUtil.getSpinnerData(LabSettingsModel.getInstance().response.data.labs);
            // Choosing a lab stores it and rebuilds the test adapter, so the lab search URL
            // carries the newly chosen lab's ppid.
            SpinnerUtil.setSpinnerAdapter(getAct(), mLaboraterySp, list, actionSheetItem -> {
                RefusalsFilterModel.getInstance().lab = (LabSettingsModel.Lab) actionSheetItem.dataItem;
                manageTestProviderAutoTv();
            });
        }

        // The laboratory spinner is shown only for the labs direction; other directions leave its
        // visibility to the layout and showFilter.
        if (isTypeLab()) {
            showView(mAQuery, R.id.spLaboratery);
        }
    }

    private void preSelectLab() {
        // Defaults to the first configured lab, but only when the model holds no valid lab, so a
        // lab the user already picked is kept.
        if (LabSettingsModel.getInstance().isValidLabs() && !RefusalsFilterModel.getInstance().isValidLab()) {
            RefusalsFilterModel.getInstance().lab = LabSettingsModel.getInstance().response.data.labs.get(0);
            if (mLaboraterySp != null)
                mLaboraterySp.setText(TextUtils.getValidText(RefusalsFilterModel.getInstance().lab.value));
        }
    }

    private boolean isTypeLab() {
        return TextUtils.areTwoStrEqIgnore(mNavigationDirection, "labs");
    }

    /**
     * Has a side effect: the form is saved into the model before isValidFilters is evaluated.
     */
    private boolean validate() {
        saveFormData();
        return RefusalsFilterModel.getInstance().isValidFilters();
    }

    private void initAutoCompleteUi() {
        mllOrderingProvider = (LinearLayout) mAQuery.id(R.id.llOrderingAutoTv).getView();
        mOrderingAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.orderingProviderAutoTV, "Recorded By", false);
        // Both helpers set an adapter and an item listener on the same view. The view holds one of
        // each, so the later call (setAutoCompleteFields) is the one in effect.
        setOrderingProviderAutoCompleteFields(mOrderingAutoTv, R.id.orderingProviderAutoTV);
        setAutoCompleteFields(mOrderingAutoTv, R.id.orderingProviderAutoTV);
        // In advanced mode the stored provider is drawn at once; in basic mode showFilter decides
        // when the provider field appears.
        if (!RefusalsFilterModel.getInstance().isBasic) {
            showProvider();
        }
    }

    /**
     * Called at view creation and again on every lab change. For labs the URL embeds the selected
     * lab's ppid, or an empty string when none is valid. If the direction matches none of the
     * three values, the URL stays empty.
     */
    private void manageTestProviderAutoTv() {
        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        String url = "";
        if (TextUtils.isValidValues(mNavigationDirection)) {
            if (mNavigationDirection.equalsIgnoreCase("labs")) {
                url = String.format(Urls.getSearchLabObservationsUrl(), AppData.getUserToken(),
                        RefusalsFilterModel.getInstance().isValidLab() ? TextUtils.getValidText(RefusalsFilterModel.getInstance().lab.ppid) : "", LabsUtil.TYPE_ORDER, "", "", "");
            } else if (mNavigationDirection.equalsIgnoreCase("radiology")) {
                url = String.format(Urls.getSearchRadiologyUrl(), AppData.getUserToken(), "");
            } else if (mNavigationDirection.equalsIgnoreCase("procedures")) {
                url = String.format(Urls.getSearchCPTUrl(), AppData.getUserToken(), true, "");
            }
        }

        adapterUtil.setParams(getAct(), mAQuery, url, R.id.testProviderAutoTV, (constraint, listener) -> {
            // Suggestion parsing is keyed by direction, so each search endpoint's response is read
            // by the matching RefusalsUtilClinical branch.
            listener.setRequiredData(RefusalsUtilClinical.getSuggestions(mNavigationDirection, constraint));
        });
        AutoCompleteUtil.setItemListener(mProcedureAutoTV, (item) -> {
            // The typed text is cleared, and code and description are copied according to the
            // item's type: lab observation, radiology result or CPT procedure. An item of any
            // other type leaves the model unchanged, and the final populateProcedure still
            // redraws.
            mProcedureAutoTV.setText("");
            if (item.itemData instanceof LabObservation) {
                RefusalsFilterModel.getInstance().code = ((LabObservation) item.itemData).code;
                RefusalsFilterModel.getInstance().description = ((LabObservation) item.itemData).shortDescription;
                populateProcedure();
            } else if (item.itemData instanceof SearchRadiology) {
                RefusalsFilterModel.getInstance().code = ((SearchRadiology) item.itemData).codes;
                RefusalsFilterModel.getInstance().description = ((SearchRadiology) item.itemData).description;
                populateProcedure();
            } else if (item.itemData instanceof Procedure) {
                RefusalsFilterModel.getInstance().code = ((Procedure) item.itemData).code;
                RefusalsFilterModel.getInstance().description = ((Procedure) item.itemData).shortDescription;
                populateProcedure();
            }
            populateProcedure();
        });
        mProcedureAutoTV.setAdapter(adapterUtil.getAutocompleteAdapter());
    }

    private void setAutoCompleteFields(final AutoCompleteTextView ordersAutoTv, int id) {

        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        // Provider search uses the same doctor URL as setOrderingProviderAutoCompleteFields, with
        // the two trailing arguments empty.
        String url = String.format(Urls.searchProviderDoctorUrl(), AppData.getUserToken(), "", "");
        adapterUtil.setParams(getAct(), mAQuery, url, id, (constraint, listener) -> {
            listener.setRequiredData(CCMUtil.getSuggestionList(constraint));
        });

        ordersAutoTv.setAdapter(adapterUtil.getAutocompleteAdapter());

        ordersAutoTv.setOnItemClickListener((parent, view, position, id1) -> {
            // A fresh RadiologyProvider is built from the chosen suggestion's id, name and
            // speciality, and then showProvider swaps the search box for the chip.
            AutoCompleteObject autoCompleteObject = (AutoCompleteObject) parent.getItemAtPosition(position);
            RefusalsFilterModel.getInstance().orderingProvider = new RadiologyProvider();
            RefusalsFilterModel.getInstance().orderingProvider.id = autoCompleteObject.id;
            RefusalsFilterModel.getInstance().orderingProvider.name = autoCompleteObject.name;
            RefusalsFilterModel.getInstance().orderingProvider.speciality = autoCompleteObject.speciality;
            showProvider();
        });
    }

    /**
     * Toggles between two states. With no valid provider, the chip is hidden and the empty search
     * box is shown. Otherwise the search box is hidden and the chip shows the name, with
     * speciality hidden, the remove cross and the photo.
     */
    private void showProvider() {
        View view = mAQuery.id(R.id.llOrderingAutoTv).getView();
        if (!RefusalsFilterModel.getInstance().isValidOrderingProvider()) {
            view.setVisibility(View.GONE);
            mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.VISIBLE);
            mOrderingAutoTv.setText("");
            return;
        } else
            mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        RoundedImageView img = (RoundedImageView) view.findViewById(R.id.imgSearchedProvider);
        TextView providerTv = (TextView) view.findViewById(R.id.tvSearchedProviderName);
        TextView speciality = (TextView) view.findViewById(R.id.tvSearchedProviderRole);
        speciality.setVisibility(View.GONE);
        providerTv.setText(TextUtils.getFormatTextNA(RefusalsFilterModel.getInstance().orderingProvider.name));
        // Option 0 of the confirmation replaces the provider with a new empty RadiologyProvider
        // and redraws through showProvider; option 1 leaves everything unchanged.
        view.findViewById(R.id.imgCrossProvider).setOnClickListener(v -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, (which) -> {
            switch (which) {
                case 0:
                    RefusalsFilterModel.getInstance().orderingProvider = new RadiologyProvider();
                    showProvider();
                    break;
                case 1:
                    break;
            }
        }));

        // The photo is fetched by provider id, and the male contact placeholder is passed as the
        // fallback drawable.
        BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(RefusalsFilterModel.getInstance().orderingProvider.id), img, R.drawable.male_contact_picture_circle);
    }

    /**
     * Example: with code "80053" and description "CMP", the chip reads "80053 - CMP" and the
     * search box is hidden. With a null code, the box returns, but the cross keeps its current
     * visibility.
     */
    private void populateProcedure() {
        if (RefusalsFilterModel.getInstance().code != null) {
            mObservationLayout.setVisibility(View.VISIBLE);
            mTestAutoTVLayout.setVisibility(View.GONE);
            mCrossBtn.setVisibility(View.VISIBLE);
            mTestItemTv.setText(RefusalsFilterModel.getInstance().code + " - " + RefusalsFilterModel.getInstance().description);
        } else {
            mTestAutoTVLayout.setVisibility(View.VISIBLE);
            RefusalsFilterModel.getInstance().code = null;
            mObservationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picking a suggestion here stores the provider and fills mllOrderingProvider through
     * setProviderValues, and then hides both the chip and the search box.
     */
    private void setOrderingProviderAutoCompleteFields(final AutoCompleteTextView ordersAutoTv, int id) {

        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.searchProviderDoctorUrl(), AppData.getUserToken(), "", "");
        adapterUtil.setParams(getAct(), mAQuery, url, id, (constraint, listener) -> {
            listener.setRequiredData(CCMUtil.getSuggestionList(constraint));
        });

        ordersAutoTv.setAdapter(adapterUtil.getAutocompleteAdapter());

        ordersAutoTv.setOnItemClickListener((parent, view, position, id1) -> {
            AutoCompleteObject autoCompleteObject = (AutoCompleteObject) parent.getItemAtPosition(position);
            RadiologyProvider provider = new RadiologyProvider();
            provider.id = autoCompleteObject.id;
            provider.name = autoCompleteObject.name;
            provider.speciality = autoCompleteObject.speciality;
            RefusalsFilterModel.getInstance().orderingProvider = provider;
            setProviderValues(RefusalsFilterModel.getInstance().orderingProvider, mllOrderingProvider);
            mllOrderingProvider.setVisibility(View.GONE);
            mOrderingAutoTv.setVisibility(View.GONE);
        });
    }

    /**
     * Unlike showProvider, this fills in the speciality as well, and its remove option sets the
     * model provider to null instead of to an empty object.
     */
    private void setProviderValues(RadiologyProvider orderingProvider, LinearLayout linearLayout) {
        RoundedImageView img = (RoundedImageView) linearLayout.findViewById(R.id.imgSearchedProvider);
        TextView providerTv = (TextView) linearLayout.findViewById(R.id.tvSearchedProviderName);
        TextView speciality = (TextView) linearLayout.findViewById(R.id.tvSearchedProviderRole);

        providerTv.setText(TextUtils.getFormatTextNA(orderingProvider.name));
        speciality.setText(TextUtils.getFormatTextNA(orderingProvider.speciality));

        linearLayout.findViewById(R.id.imgCrossProvider).setOnClickListener(v -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, (which) -> {
            switch (which) {
                case 0:
                    mllOrderingProvider.setVisibility(View.GONE);
                    mOrderingAutoTv.setVisibility(View.VISIBLE);
                    RefusalsFilterModel.getInstance().orderingProvider = null;

                    break;
                case 1:
                    break;
            }
        }));
        BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(orderingProvider.id), img, R.drawable.male_contact_picture_circle);
    }

    @Override
    public void onDestroyView() {
        // Hides the title text that onStart set, before the base class tears down the view.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    //</editor-fold>

    private void setSpinnersData() {

        if (RefusalsSettingsModel.getInstance().isValidSearchFields()) {
            // The filter-type list is the server's search fields plus a local "date" entry
            // appended last. Choosing "date" makes showFilter show both date inputs.
            ArrayList<MetaKeyTitle> list = new ArrayList<>();
            MetaKeyTitle date = new MetaKeyTitle();
            date.key = "date";
            date.title = "Date";
            list.addAll(RefusalsSettingsModel.getInstance().response.data.searchFields);
            list.add(date);
            ArrayList<SpinnerItem> spinnerItems = SpinnerUtil.getSpinnerData(list);
            SpinnerUtil.setSpinnerAdapter(getAct(), mFilterTypeSp, spinnerItems, actionSheetItem -> showFilter((MetaKeyTitle) actionSheetItem.dataItem));
        }
        if (RefusalsSettingsModel.getInstance().isValidReason()) {
            ArrayList<SpinnerItem> list = SpinnerUtil.getSpinnerData(RefusalsSettingsModel.getInstance().response.data.refusalReasons);
            // The chosen reason goes into refusalReason; showFilter clears the model's separate
            // reason field.
            SpinnerUtil.setSpinnerAdapter(getAct(), mFilterReasonSp, list, actionSheetItem -> RefusalsFilterModel.getInstance().refusalReason = (RefusalReason) actionSheetItem.dataItem);
        }
        if (RefusalsFilterModel.getInstance().selectedBasicFilter == null) {
            showFilter(RefusalsFilterModel.getInstance().selectedBasicFilter);
        }
    }

    private void showAllFilters() {
        // Advanced mode hides the filter-type spinner and shows every filter input. The lab
        // default and the provider chip are refreshed so they match the model.
        goneView(mAQuery, R.id.spFilterType);
        showView(mAQuery, R.id.layout_location, R.id.etOrderNo, R.id.testProviderAutoTV);
        preSelectLab();
        showProvider();
        showView(mAQuery, R.id.orderingProviderAutoTV, R.id.assignToAutoTV, R.id.llDates, R.id.etFromDate, R.id.etToDate, R.id.spStatus, R.id.spReason);
        if (isTypeLab()) {
            showView(mAQuery, R.id.spLaboratery);
        }
    }

    /**
     * Resets the UI and the model, then re-reveals only what basicFilterItem.key needs. Each key
     * block either shows its input or hides it and nulls the matching model field. Example: the
     * key "refusal_reason" leaves only the reason spinner visible and clears lab, code, keyword,
     * provider and dates.
     */
    private void showFilter(MetaKeyTitle basicFilterItem) {
        mAQuery.id(R.id.spFilterType).visibility(View.VISIBLE);
        clearAllFields();
        populateProcedure();
        RefusalsFilterModel.onClearData();
        // The chosen filter is assigned after onClearData, so the reset is not left as the final
        // value.
        RefusalsFilterModel.getInstance().selectedBasicFilter = basicFilterItem;
        if (basicFilterItem.key.equalsIgnoreCase("lab_id")) {
            preSelectLab();
            mAQuery.id(R.id.spLaboratery).visibility(View.VISIBLE);
        } else {
            mAQuery.id(R.id.spLaboratery).visibility(View.GONE);
            mLaboraterySp.setText("");
            RefusalsFilterModel.getInstance().lab = null;
        }
        // For "test" in the labs direction, the lab that the previous block nulled is restored to
        // the first lab by preSelectLab, because a lab test search needs a lab.
        if (basicFilterItem.key.equalsIgnoreCase("test")) {
            showView(mAQuery, R.id.testProviderAutoTV);
            if (isTypeLab()) { // LAB TEST FILTER
                preSelectLab();
                showView(mAQuery, R.id.spLaboratery);
            }
            populateProcedure();
        } else {
            populateProcedure();
            goneView(mAQuery, R.id.testProviderAutoTV);
            if (!basicFilterItem.key.equalsIgnoreCase("lab_id")) {
                goneView(mAQuery, R.id.spLaboratery);
            }
            mProcedureAutoTV.setText("");
            RefusalsFilterModel.getInstance().code = null;
            RefusalsFilterModel.getInstance().keyword = null;
        }
        if (basicFilterItem.key.equalsIgnoreCase("refusal_reason")) {
            mAQuery.id(R.id.spReason).visibility(View.VISIBLE);
        } else {
            mAQuery.id(R.id.spReason).visibility(View.GONE);
            mFilterReasonSp.setText("");
            RefusalsFilterModel.getInstance().reason = null;
        }
        if (basicFilterItem.key.equalsIgnoreCase("recorded_by")) {
            showProvider();
        } else {
            mAQuery.id(R.id.llOrderingAutoTv).visibility(View.GONE);
            mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.GONE);
            RefusalsFilterModel.getInstance().orderingProvider = null;
        }

        // Only the key "date" shows both date inputs. "date_from" and "date_to" each show one
        // input and hide the other.
        if (basicFilterItem.key.equalsIgnoreCase("date_from")) {
            mAQuery.id(R.id.etFromDate).visibility(View.VISIBLE);
            mAQuery.id(R.id.etToDate).visibility(View.GONE);
        } else {
            mAQuery.id(R.id.etFromDate).visibility(View.GONE);
        }
        if (basicFilterItem.key.equalsIgnoreCase("date_to")) {
            mAQuery.id(R.id.etToDate).visibility(View.VISIBLE);
            mAQuery.id(R.id.etFromDate).visibility(View.GONE);
        } else {
            mAQuery.id(R.id.etToDate).visibility(View.GONE);
            RefusalsFilterModel.getInstance().dateTo = null;
        }
        if (basicFilterItem.key.equalsIgnoreCase("date_from")) {
            mAQuery.id(R.id.etFromDate).visibility(View.VISIBLE);
            mAQuery.id(R.id.etToDate).visibility(View.GONE);
        } else {
            mAQuery.id(R.id.etFromDate).visibility(View.GONE);
            RefusalsFilterModel.getInstance().dateFrom = null;
        }
        if (basicFilterItem.key.equalsIgnoreCase("date")) {
            mAQuery.id(R.id.etToDate).visibility(View.VISIBLE);
            mAQuery.id(R.id.etFromDate).visibility(View.VISIBLE);
        } else {
            RefusalsFilterModel.getInstance().dateFrom = null;
            RefusalsFilterModel.getInstance().dateTo = null;
        }
    }

    private void clearAllFields() {
        // Runs 350 ms later on mUiHandler, so the fields are blanked after the visibility and
        // model changes made synchronously in showFilter.
        mUiHandler.postDelayed(() -> {
            mProcedureAutoTV.setText(NONE);
            mOrderingAutoTv.setText(NONE);
            mFilterReasonSp.setText(NONE);
            mToDateEt.setText(NONE);
            mFromDateEt.setText(NONE);
        }, 350);
    }

    private void setPrePopulatedData() {
        // Deferred by 350 ms. It copies the model's dates, lab and filter title into the inputs,
        // with "Procedure" shown when no basic filter is stored.
        new Handler().postDelayed(() -> {
            setFieldDefaultValue(mToDateEt, RefusalsFilterModel.getInstance().dateTo);
            setFieldDefaultValue(mFromDateEt, RefusalsFilterModel.getInstance().dateFrom);

            if (RefusalsFilterModel.getInstance().isValidLab() && isTypeLab()) {
                mLaboraterySp.setText(TextUtils.getValidText(RefusalsFilterModel.getInstance().lab.value));
            }
            if (RefusalsFilterModel.getInstance().selectedBasicFilter == null) {
                mFilterTypeSp.setText("Procedure");
            } else
                mFilterTypeSp.setText(RefusalsFilterModel.getInstance().selectedBasicFilter.title);
        }, 350);
    }

    private void setFieldDefaultValue(EditText dateEditText, String value) {
        // A null or blank value leaves the input untouched, so an empty model never wipes text
        // already in the field.
        if (!TextUtils.getFormatText(value).isEmpty()) {
            dateEditText.setText(value);
        }
    }

    //<editor-fold desc="BaseFragment Overridden Methods">

    @Override
    public void onPause() {
        super.onPause();
    }

    private void saveFormData() {
        // Both date inputs are converted to server format through DateTimeUtil and stored as
        // strings, whether or not the current filter shows them.
        RefusalsFilterModel.getInstance().dateTo = "" + DateTimeUtil.getServerDate(mToDateEt.getText().toString());
        RefusalsFilterModel.getInstance().dateFrom = "" + DateTimeUtil.getServerDate(mFromDateEt.getText().toString());
        // Typed text becomes the keyword only when no test was picked, so a selected code takes
        // precedence over free text.
        if (!RefusalsFilterModel.getInstance().isValidTest()) {
            RefusalsFilterModel.getInstance().keyword = TextUtils.getEditTextString(mProcedureAutoTV);
        }
    }

    @Override
    public void onStart() {
        // The title is set before super.onStart. onDestroyView hides it again.
        setTitleBarBelowText("Refusal Filters");
        super.onStart();
    }

    @Override
    public void showHideKeyboard(boolean canHide) {
        // Keyboard handling is delegated to the base class with the bottom button bar's id.
        handleKeyboard(canHide, R.id.llBottomButtons);

    }
    //</editor-fold>

}
