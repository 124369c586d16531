/*
 * Builds the refusals search-filter screen and keeps every choice in the shared model returned by
 * RefusalsFilterModel.getInstance(), not in fragment fields. The direction passed to newInstance
 * ("labs", "radiology" or "procedures") picks the lookup URL behind the test autocomplete and the
 * source of the laboratory or practice spinner. onCreate seeds the default basic filter and lab in
 * the model. onViewCreated wires the views, and fills spinners, autocompletes and saved values
 * only once refusal settings are loaded. The basic radio shows one filter at a time through
 * showFilter and the advanced radio shows every field. Search copies the date and keyword inputs
 * into the model before validating; Cancel clears the model.
 */
package util.utilities.RefusalsUtil.fragments;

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
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.CCM.Interventions.radiology.SearchRadiology;
import fragments.CCM.Interventions.radiology.models.RadiologySettingsModel;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.Labs.LabsUtil;
import fragments.ProcedureOrders.model.Procedure;

import java.util.ArrayList;
import java.util.List;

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
import util.utilities.ProviderUtil;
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
import util.utilities.spinnerUtil.SpinnerUtil;

public class RefusalsFilterFragment  extends BaseFragment {
    /**
     * mLaboraterySp is labelled and filled with labs for the labs direction and with radiology
     * practices for the radiology direction.
     */
    private MaterialSpinner mFilterTypeSp ,mLaboraterySp, mFilterReasonSp;
    private TextView mTestItemTv;
    /**
     * mObservationLayout shows the chosen code and description, and mCrossBtn removes that choice;
     * populateProcedure swaps this layout with mTestAutoTVLayout.
     */
    private View mCrossBtn, mObservationLayout;
    private View mTestAutoTVLayout;

    private EditText mToDateEt, mFromDateEt;
    /**
     * Set and normalised through TextUtils.getValidText in onCreate; isForRadiology and
     * isForProcedure call equalsIgnoreCase on it directly, so they depend on onCreate having run.
     */
    private String mNavigationDirection;
    private LinearLayout mllOrderingProvider;
    private AutoCompleteTextView mOrderingAutoTv;
    private AutoCompleteTextView mProcedureAutoTV;
    /**
     * Replaced with a new adapter each time manageTestProviderAutoTv runs; updateRadiologySp later
     * changes its URL when the practice changes.
     */
    private AutoCompleteAdapterUtil mAdapterUtil;

    /**
     * Passes the tapped view to the picker so the chosen date is written into that same field; the
     * isValidAct check keeps the dialog from opening when no activity is available.
     */
    private View.OnClickListener mDateClickListener = v -> {
        if (isValidAct())
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), v, false, false);
    };


    /**
     * The direction goes into the arguments bundle so getArgDirStr can read it back in onCreate,
     * including after the fragment is recreated.
     */
    public static RefusalsFilterFragment newInstance(String direction) {
        RefusalsFilterFragment fragment = new RefusalsFilterFragment();
        Bundle bundle = new Bundle();
        Util.putDirKey(bundle, direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mNavigationDirection = getArgDirStr();
        mNavigationDirection = TextUtils.getValidText(mNavigationDirection);
        if (RefusalsSettingsModel.getInstance().isValidSearchFields()) {
            // Every onCreate resets the basic filter to the first search field from the settings,
            // so reopening the screen starts on that entry.
            RefusalsFilterModel.getInstance().selectedBasicFilter = RefusalsSettingsModel.getInstance().response.data.searchFields.get(0);
        }
        // Runs before any view exists, so mLaboraterySp is still null here and only the model's
        // lab is set; setPrePopulatedData later writes the lab name into the spinner.
        preSelectLab();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refusal_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // Created before manageTestProviderAutoTv, which attaches the adapter and the item
        // listener to this view.
        mProcedureAutoTV = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.testProviderAutoTV,
                isForProcedure() ? "Search Procedure" : "Search Test", false);
        manageTestProviderAutoTv();
        mAQuery.id(R.id.serverOptionParentLayout).visible();
        // The current/past radio layout is reused: current_rb becomes the basic filter option and
        // past_rb the advanced one.
        RadioButton option1 = (RadioButton) mAQuery.id(R.id.current_rb).getView();
        RadioButton option2 = (RadioButton) mAQuery.id(R.id.past_rb).getView();
        RadioGroup rg = (RadioGroup) mAQuery.id(R.id.medication_rg).getView();
        option1.setText(R.string.lab_basic_filters_label);
        option2.setText(R.string.lab_advance_filters_label);
        mFilterTypeSp = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.lab_select_filter_label), R.id.spFilterType, false, null);
        mLaboraterySp = SpinnerUtil.getCustomSpinner(getAct(), isForRadiology() ? getStr(R.string.radiology_label_practice) :
                getStr(R.string.lab_laboratory_label), R.id.spLaboratery, false, null);
        mFilterReasonSp = SpinnerUtil.getCustomSpinner(getAct(), "Reason", R.id.spReason, false, null);
        mToDateEt = Util.getDisableFloatingInput(mAQuery, getStr(R.string.lab_date_to_label), R.id.etToDate, false, null, true);
        mFromDateEt = Util.getDisableFloatingInput(mAQuery, getStr(R.string.lab_date_from_label), R.id.etFromDate, false, null, true);
        mTestAutoTVLayout = mAQuery.id(R.id.testProviderAutoTV).getView();
        mObservationLayout = mAQuery.id(R.id.procedureObservationLayout).getView();
        mTestItemTv = mAQuery.id(R.id.billIcdItemTv).getTextView();
        mCrossBtn = mAQuery.id(R.id.btnCross).getImageView();

        mAQuery.id(R.id.etFromDate).clicked(mDateClickListener);
        mAQuery.id(mToDateEt).clicked(mDateClickListener);
        mAQuery.id(mFromDateEt).clicked(mDateClickListener);
        mAQuery.id(R.id.etToDate).clicked(mDateClickListener);
        // Choosing basic re-applies the stored basic filter through showFilter, which also clears
        // the other fields and model values; choosing advanced shows every field.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.current_rb) {
                showFilter(RefusalsFilterModel.getInstance().selectedBasicFilter);
            }
            if (checkedId == R.id.past_rb) {
                showAllFilters();
            }
        });
        // Without loaded settings or a valid activity, the spinners and the ordering autocomplete
        // stay unset and mOrderingAutoTv stays null.
        if (RefusalsSettingsModel.getInstance().isValidData() && isValidAct()) {
            initAutoCompleteUi();
            setSpinnersData();
            setPrePopulatedData();
            populateProcedure();
        }
        // validate writes the form into the model first. When the model rejects the filters,
        // popupBack is called and no data is passed on; otherwise setTransferData(null) runs
        // before going back.
        mAQuery.id(R.id.btnSave).text(R.string.lab_search_label).clicked(v -> {
            if (!validate()) {
                popupBack();
                return;
            }
            setTransferData(null);
            onCustomBackPress();
        });
        mAQuery.id(R.id.btnCancel).clicked(v -> {
            // Clearing the shared model means the next opening starts empty, apart from the
            // defaults that onCreate seeds again.
            RefusalsFilterModel.getInstance().clear();
            onCustomBackPress();
        });

        // Drops the selected code and description; populateProcedure then sees code == null and
        // brings the search field back.
        mCrossBtn.setOnClickListener(v -> {
            mCrossBtn.setVisibility(View.GONE);
            RefusalsFilterModel.getInstance().code = null;
            RefusalsFilterModel.getInstance().description = null;
            populateProcedure();
        });
        /*adding option for lab*/
        if (isTypeLab()) {
            // Picking a lab rebuilds the test autocomplete, so the search URL carries the new
            // lab's ppid.
            if (LabSettingsModel.getInstance().isValidResponse()) {
                SpinnerUtil.setSpinnerAdapter(getAct(), mLaboraterySp, SpinnerUtil.getSpinnerData(LabSettingsModel.
                        getInstance().response.data.labs), item -> {
                    RefusalsFilterModel.getInstance().lab = (LabSettingsModel.Lab) item.dataItem;
                    manageTestProviderAutoTv();
                });
            }
            showView(mAQuery, R.id.spLaboratery);

        } else if (isForRadiology() && RadiologySettingsModel.getInstance().isValidRadiologyPractice()) {
            // When the model holds no valid practice, the first practice in the settings list is
            // stored, and the spinner then shows whichever practice the model holds.
            SpinnerUtil.setSpinnerAdapter(getAct(), mLaboraterySp, SpinnerUtil.getSpinnerData(RadiologySettingsModel.
                    getInstance().response.data.radiologyPractice), item -> {
                updateRadiologySp((MetaIdName) item.dataItem);
            });
            if (!RefusalsFilterModel.getInstance().isValidPractice())
                updateRadiologySp(RadiologySettingsModel.getInstance().response.data.radiologyPractice.get(0));
            if (RefusalsFilterModel.getInstance().isValidPractice())
                SpinnerUtil.setSpinnerDefaultData(mLaboraterySp, RefusalsFilterModel.getInstance().radiologyPractice.toString());
            showView(mAQuery, R.id.spLaboratery);
        }
    }

    /**
     * Stores the practice in the model and, when the test adapter already exists and the practice
     * is valid, points its URL at observations for the current patient and that practice id.
     */
    private void updateRadiologySp(MetaIdName item) {
        RefusalsFilterModel.getInstance().radiologyPractice = item;
        if (mAdapterUtil != null)
            if (RefusalsFilterModel.getInstance().isValidPractice())
                mAdapterUtil.updateDynamicUrl(RadiologyUtil.getObservationUrl(getPatPid(), RefusalsFilterModel.getInstance().radiologyPractice.id));
    }

    /**
     * Acts only for the labs direction, only when the settings have labs and only when the model
     * has no valid lab yet; it then picks the first lab and updates the spinner text if the
     * spinner exists.
     */
    private void preSelectLab() {
        if (isTypeLab()) {
            if (LabSettingsModel.getInstance().isValidLabs()) {
                if (!RefusalsFilterModel.getInstance().isValidLab()) {
                    RefusalsFilterModel.getInstance().lab = LabSettingsModel.getInstance().response.data.labs.get(0);
                    if (mLaboraterySp != null)
                        mLaboraterySp.setText(TextUtils.getValidText(RefusalsFilterModel.getInstance().lab.value));
                }
            }
        }
    }

    /**
     * Compares through TextUtils.areTwoStrEqIgnore, while the radiology and procedure checks call
     * equalsIgnoreCase on the field itself.
     */
    private boolean isTypeLab() {
        return TextUtils.areTwoStrEqIgnore(mNavigationDirection, "labs");
    }

    private boolean isForRadiology() {
        return mNavigationDirection.equalsIgnoreCase("radiology");
    }

    /**
     * Has a side effect: saveFormData copies the inputs into the model before the model checks
     * them.
     */
    private boolean validate() {
        saveFormData();
        return RefusalsFilterModel.getInstance().isValidFilters();
    }

    /**
     * Both setup calls put an adapter and an item listener on the same view; setAutoCompleteFields
     * runs second, so its adapter and listener are the ones the view keeps.
     */
    private void initAutoCompleteUi() {
        mllOrderingProvider = (LinearLayout) mAQuery.id(R.id.llOrderingAutoTv).getView();
        mOrderingAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.orderingProviderAutoTV, "Recorded By", false);
        setOrderingProviderAutoCompleteFields(mOrderingAutoTv, R.id.orderingProviderAutoTV);
        setAutoCompleteFields(mOrderingAutoTv, R.id.orderingProviderAutoTV);
        // In advanced mode the stored provider, or the empty search field, is shown straight away.
        if (!RefusalsFilterModel.getInstance().isBasic)
            showProvider();
    }

    /**
     * Chooses the search URL by direction. Labs fill the lab-observation template with the user
     * token, the lab ppid (or an empty string when no lab is set), the order type and blanks.
     * Radiology uses the patient and practice id, and procedures use the CPT search. Any other
     * direction leaves the URL empty.
     */
    private void manageTestProviderAutoTv() {
        mAdapterUtil = new AutoCompleteAdapterUtil();
        String url = "";
        if (TextUtils.isValidValues(mNavigationDirection)) {
            if (isTypeLab()) {
                url = String.format(Urls.getSearchLabObservationsUrl(), AppData.getUserToken(),
                        RefusalsFilterModel.getInstance().isValidLab() ? TextUtils.getValidText(
                                RefusalsFilterModel.getInstance().lab.ppid) : "", LabsUtil.TYPE_ORDER, "", "", "");
            } else if (isForRadiology()) {
                url = RadiologyUtil.getObservationUrl(getPatPid(), RefusalsFilterModel.getInstance().getRadPracId());
            } else if (isForProcedure()) {
                url = String.format(Urls.getSearchCPTUrl(), AppData.getUserToken(), true, "");
            }
        }
        mAdapterUtil.setParams(getAct(), mAQuery, url, R.id.testProviderAutoTV, (query, listener) -> {
            // Raw server results are turned into suggestions by RefusalsUtilClinical according to
            // the direction.
            listener.setRequiredData(RefusalsUtilClinical.getSuggestions(mNavigationDirection, query));
        });

        // A selection clears the typed text and copies code and description from whichever item
        // type came back; other item types leave the model unchanged, and populateProcedure still
        // runs.
        AutoCompleteUtil.setItemListener(mProcedureAutoTV,  object -> {
            mProcedureAutoTV.setText("");
            //item selected
            if (object.itemData instanceof LabObservation) {
                RefusalsFilterModel.getInstance().code = ((LabObservation) object.itemData).code;
                RefusalsFilterModel.getInstance().description = ((LabObservation) object.itemData).shortDescription;
                populateProcedure();
            } else if (object.itemData instanceof SearchRadiology) {
                RefusalsFilterModel.getInstance().code = ((SearchRadiology) object.itemData).codes;
                RefusalsFilterModel.getInstance().description = ((SearchRadiology) object.itemData).description;
                populateProcedure();
            } else if (object.itemData instanceof Procedure) {
                RefusalsFilterModel.getInstance().code = ((Procedure) object.itemData).code;
                RefusalsFilterModel.getInstance().description = ((Procedure) object.itemData).shortDescription;
                populateProcedure();
            }
            populateProcedure();
        });
        mProcedureAutoTV.setAdapter(mAdapterUtil.getAutocompleteAdapter());
    }

    private boolean isForProcedure() {
        return mNavigationDirection.equalsIgnoreCase("procedures");
    }

    /**
     * Ordering-provider search. Picking a suggestion replaces the model's provider with a new
     * RadiologyProvider built from the suggestion's id, name and speciality, then shows the
     * provider card.
     */
    private void setAutoCompleteFields(final AutoCompleteTextView view, int viewId) {
        final AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        String url = ProviderUtil.getDocUrl("", "");
        adapterUtil.setParams(getAct(), mAQuery, url, viewId,
                (query, listener) -> {
                    listener.setRequiredData(CCMUtil.getSuggestionList(query));
                });
        view.setAdapter(adapterUtil.getAutocompleteAdapter());
        view.setOnItemClickListener((parent, v, position, id) -> {
            //item selected
            AutoCompleteObject object = (AutoCompleteObject) parent.getItemAtPosition(position);
            RefusalsFilterModel.getInstance().orderingProvider = new RadiologyProvider();
            RefusalsFilterModel.getInstance().orderingProvider.id = object.id;
            RefusalsFilterModel.getInstance().orderingProvider.name = object.name;
            RefusalsFilterModel.getInstance().orderingProvider.speciality= object.speciality;
            showProvider();
        });
    }

    /**
     * With no valid provider in the model, it shows an empty search field. Otherwise it shows a
     * card with the name, hides the speciality, wires a remove button behind a confirmation dialog
     * and loads the profile image by provider id, with a default drawable.
     */
    private void showProvider() {
        View view = mAQuery.id(R.id.llOrderingAutoTv).getView();
        if (!RefusalsFilterModel.getInstance().isValidOrderingProvider()) {
            // show AutoComplete view
            view.setVisibility(View.GONE);
            mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.VISIBLE);
            mOrderingAutoTv.setText("");
            return;
        }
        mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        RoundedImageView profileImg = (RoundedImageView) view.findViewById(R.id.imgSearchedProvider);
        TextView name = (TextView) view.findViewById(R.id.tvSearchedProviderName);
        TextView specialityTv = (TextView) view.findViewById(R.id.tvSearchedProviderRole);
        specialityTv.setVisibility(View.GONE);
        name.setText(TextUtils.getFormatTextNA(RefusalsFilterModel.getInstance().orderingProvider.name));
        view.findViewById(R.id.imgCrossProvider).setOnClickListener(v -> {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, selectedOption -> {
                if (selectedOption == 0) {
                    // Stores a new empty provider rather than null, and showProvider then
                    // re-checks it with isValidOrderingProvider to decide what to show.
                    RefusalsFilterModel.getInstance().orderingProvider = new RadiologyProvider();
                    showProvider();
                }
            });
        });
        BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(RefusalsFilterModel.getInstance().orderingProvider.id), profileImg, R.drawable.male_contact_picture_circle);
    }

    /**
     * Shows code and description joined by " - " when a code is set, for example code "80053" and
     * description "Panel" give "80053 - Panel". Otherwise it shows the search field and hides the
     * chosen-item layout.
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
     * On selection it stores the provider, fills the card through setProviderValues and then hides
     * both the card and the search field.
     */
    private void setOrderingProviderAutoCompleteFields(final AutoCompleteTextView view, int viewId) {
        final AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        String url = ProviderUtil.getDocUrl("", "");
        adapterUtil.setParams(getAct(), mAQuery, url, viewId,
                (query, listener) -> {
                    listener.setRequiredData(CCMUtil.getSuggestionList(query));
                });
        view.setAdapter(adapterUtil.getAutocompleteAdapter());
        view.setOnItemClickListener((parent, v, position, id) -> {
            //item selected
            AutoCompleteObject object = (AutoCompleteObject) parent.getItemAtPosition(position);
            RadiologyProvider provider = new RadiologyProvider();
            provider.id = object.id;
            provider.name = object.name;
            provider.speciality = object.speciality;
            RefusalsFilterModel.getInstance().orderingProvider = provider;
            setProviderValues(RefusalsFilterModel.getInstance().orderingProvider, mllOrderingProvider);
            mllOrderingProvider.setVisibility(View.GONE);
            mOrderingAutoTv.setVisibility(View.GONE);
        });
    }

    /**
     * Unlike showProvider, this card shows the speciality. Confirmed removal sets the provider to
     * null and shows the search field again.
     */
    private void setProviderValues(RadiologyProvider provider, LinearLayout layout) {
        RoundedImageView profileImg = (RoundedImageView) layout.findViewById(R.id.imgSearchedProvider);
        TextView name = (TextView) layout.findViewById(R.id.tvSearchedProviderName);
        TextView specialityTv = (TextView) layout.findViewById(R.id.tvSearchedProviderRole);
        name.setText(TextUtils.getFormatTextNA(provider.name));
        specialityTv.setText(TextUtils.getFormatTextNA(provider.speciality));
        layout.findViewById(R.id.imgCrossProvider).setOnClickListener(v -> {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, selectedOption -> {
                if (selectedOption == 0) {
                    mllOrderingProvider.setVisibility(View.GONE);
                    mOrderingAutoTv.setVisibility(View.VISIBLE);
                    RefusalsFilterModel.getInstance().orderingProvider = null;
                }
            });
        });
        BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(provider.id), profileImg,
                R.drawable.male_contact_picture_circle);
    }

    @Override
    public void onDestroyView() {
        // Undoes the title text that onStart sets before the view is torn down.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * The filter list is a copy of the settings' search fields plus an added "date" entry, so the
     * settings list itself gains no extra item.
     */
    private void setSpinnersData() {
        if (RefusalsSettingsModel.getInstance().isValidSearchFields()) {
            MetaKeyTitle filterPeriod = new MetaKeyTitle();
            filterPeriod.key = "date";
            filterPeriod.title = "Date";
            ArrayList<MetaKeyTitle> filters = new ArrayList<>(RefusalsSettingsModel.
                    getInstance().response.data.searchFields);
            filters.add(filterPeriod);
            SpinnerUtil.setSpinnerAdapter(getAct(), mFilterTypeSp, SpinnerUtil.
                    getSpinnerData(filters), item -> {
                showFilter((MetaKeyTitle) item.dataItem);
            });
        }
        if (RefusalsSettingsModel.getInstance().isValidReason()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mFilterReasonSp, SpinnerUtil.
                    getSpinnerData(RefusalsSettingsModel.getInstance().response.data.refusalReasons), item -> {
                // The chosen reason is stored in refusalReason as soon as it is picked.
                RefusalsFilterModel.getInstance().refusalReason = (RefusalReason) item.dataItem;
            });
        }
        if (RefusalsFilterModel.getInstance().selectedBasicFilter == null){
            showFilter(RefusalsFilterModel.getInstance().selectedBasicFilter);
        }
    }

    /**
     * Hides the filter type spinner and shows every field; the laboratory spinner is shown only
     * for the labs direction.
     */
    private void showAllFilters() {
        goneView(mAQuery, R.id.spFilterType);
        showView(mAQuery, R.id.layout_location, R.id.etOrderNo, R.id.testProviderAutoTV);
        preSelectLab();
        showProvider();
        showView(mAQuery, R.id.orderingProviderAutoTV, R.id.assignToAutoTV, R.id.llDates,
                R.id.etFromDate, R.id.etToDate, R.id.spStatus, R.id.spReason);
        if (isTypeLab())
            showView(mAQuery, R.id.spLaboratery);
    }


    /**
     * Resets the form, then for each known key shows that key's fields and nulls model values that
     * belong to other keys. For key "date", the date_from and date_to branches first hide both
     * date fields and null dateFrom and dateTo, and then the "date" branch shows both fields
     * again.
     */
    private void showFilter(MetaKeyTitle object) {
        mAQuery.id(R.id.spFilterType).visibility(View.VISIBLE);
        clearAllFields();
        populateProcedure();
        // selectedBasicFilter is assigned after onClearData, so the new choice is what stays
        // stored.
        RefusalsFilterModel.onClearData();
        RefusalsFilterModel.getInstance().selectedBasicFilter = object;
        // The lab_id filter keeps a lab selected; any other key empties the spinner and drops the
        // model's lab.
        if (isEqualStr(object.key, "lab_id")) {
            preSelectLab();
            mAQuery.id(R.id.spLaboratery).visibility(View.VISIBLE);
        } else {
            mAQuery.id(R.id.spLaboratery).visibility(View.GONE);
            mLaboraterySp.setText("");
            RefusalsFilterModel.getInstance().lab = null;
        }
        // The test filter shows the test search and, for labs, also the laboratory spinner,
        // because the lab's ppid feeds the search URL.
        if (isEqualStr(object.key, "test")) {
            showView(mAQuery, R.id.testProviderAutoTV);
            if (isTypeLab()) {
                preSelectLab();
                showView(mAQuery, R.id.spLaboratery);
            }
            populateProcedure();
        } else {
            populateProcedure();
            goneView(mAQuery, R.id.testProviderAutoTV);
            if (!isEqualStr(object.key, "lab_id")) goneView(mAQuery, R.id.spLaboratery);
            mProcedureAutoTV.setText("");
            RefusalsFilterModel.getInstance().code = null;
            RefusalsFilterModel.getInstance().keyword = null;
        }
        // Only the refusal_reason filter keeps the reason spinner; other keys blank it and null
        // the model's reason.
        if (isEqualStr(object.key, "refusal_reason")) {
            mAQuery.id(R.id.spReason).visibility(View.VISIBLE);
        } else {
            mAQuery.id(R.id.spReason).visibility(View.GONE);
            mFilterReasonSp.setText("");
            RefusalsFilterModel.getInstance().reason = null;
        }
        // Only the recorded_by filter shows the provider search or card; other keys hide both and
        // null the provider.
        if (isEqualStr(object.key, "recorded_by")) {
            showProvider();
        } else {
            mAQuery.id(R.id.llOrderingAutoTv).visibility(View.GONE);
            mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.GONE);
            RefusalsFilterModel.getInstance().orderingProvider = null;
        }
        // A "date_to" pick ends with only the To field visible, but the final else branch still
        // nulls dateTo in the model; saveFormData refills it from the field on search.
        if (isEqualStr(object.key, "date_from")) {
            mAQuery.id(R.id.etFromDate).visibility(View.VISIBLE);
            mAQuery.id(R.id.etToDate).visibility(View.GONE);
        } else mAQuery.id(R.id.etFromDate).visibility(View.GONE);

        if (isEqualStr(object.key, "date_to")) {
            mAQuery.id(R.id.etToDate).visibility(View.VISIBLE);
            mAQuery.id(R.id.etFromDate).visibility(View.GONE);
        } else {
            mAQuery.id(R.id.etToDate).visibility(View.GONE);
            RefusalsFilterModel.getInstance().dateTo = null;
        }
        if (isEqualStr(object.key, "date_from")) {
            mAQuery.id(R.id.etFromDate).visibility(View.VISIBLE);
            mAQuery.id(R.id.etToDate).visibility(View.GONE);
        } else {
            mAQuery.id(R.id.etFromDate).visibility(View.GONE);
            RefusalsFilterModel.getInstance().dateFrom = null;
        }
        if (isEqualStr(object.key, "date")) {
            mAQuery.id(R.id.etToDate).visibility(View.VISIBLE);
            mAQuery.id(R.id.etFromDate).visibility(View.VISIBLE);
        } else {
            RefusalsFilterModel.getInstance().dateFrom = null;
            RefusalsFilterModel.getInstance().dateTo = null;
        }
    }

    /**
     * Runs 350 ms later on the UI handler, so any text written into these fields within that
     * window is overwritten with NONE.
     */
    private void clearAllFields() {
        mUiHandler.postDelayed(() -> {
            mProcedureAutoTV.setText(NONE);
            mOrderingAutoTv.setText(NONE);
            mFilterReasonSp.setText(NONE);
            mToDateEt.setText(NONE);
            mFromDateEt.setText(NONE);
        }, 350);
    }

    private void setPrePopulatedData() {
        // for keep selection against date.
        new Handler().postDelayed(() -> {
            // Restores dates, the lab name and the filter title after the same 350 ms delay used
            // by clearAllFields; "Procedure" is shown when no basic filter is stored.
            setFieldDefaultValue(mToDateEt, RefusalsFilterModel.getInstance().dateTo);
            setFieldDefaultValue(mFromDateEt, RefusalsFilterModel.getInstance().dateFrom);
            if (RefusalsFilterModel.getInstance().isValidLab() && isTypeLab())
                mLaboraterySp.setText(TextUtils.getValidText(RefusalsFilterModel.getInstance().lab.value));
            if (RefusalsFilterModel.getInstance().selectedBasicFilter == null)
                mFilterTypeSp.setText("Procedure");
            else mFilterTypeSp.setText(RefusalsFilterModel.getInstance().selectedBasicFilter.title);
        }, 350);
    }

    /**
     * Writes only when the formatted value is not empty, so a null or empty stored value leaves
     * the field as it is.
     */
    private void setFieldDefaultValue(EditText edTxt, String value) {
        String msg = TextUtils.getFormatText(value);
        if (!msg.isEmpty()) {
            edTxt.setText(value);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //saves form data
    private void saveFormData() {
        // Dates are stored in server format, built from whatever text the date fields currently
        // hold.
        RefusalsFilterModel.getInstance().dateTo = "" + DateTimeUtil.getServerDate(mToDateEt.getText().toString());
        RefusalsFilterModel.getInstance().dateFrom = "" + DateTimeUtil.getServerDate(mFromDateEt.getText().toString());
        // The typed text becomes a free-text keyword only when no valid test was selected from the
        // suggestions.
        if(!RefusalsFilterModel.getInstance().isValidTest())
        RefusalsFilterModel.getInstance().keyword = TextUtils.getEditTextString(mProcedureAutoTV);
    }

    @Override
    public void onStart() {
        // The title under the title bar is set on each start and removed again in onDestroyView.
        setTitleBarBelowText("Refusal Filters");
        super.onStart();
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Passes the bottom button bar to handleKeyboard whenever the keyboard is shown or hidden.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }
}
