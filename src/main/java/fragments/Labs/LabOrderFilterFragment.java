/*
 * Builds a search-filter form for lab orders or lab results and writes the user's choices into a
 * shared LabFilterModel singleton, which the caller reads after the done listener fires. The
 * isOrders argument decides which singleton is used throughout: getInstance() for orders and
 * getInstanceResult() for results. In basic mode a filter-type spinner shows only the input that
 * matches the chosen filter key and nulls the model fields of all other filters; advance mode
 * shows every input at once. Tests and providers are picked through server-backed autocomplete
 * fields. On Search, text inputs are copied into the model and its validity check decides whether
 * the done listener runs.
 */
package fragments.Labs;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.Interventions.radiology.RadiologyUtil;

import java.util.ArrayList;
import java.util.List;

import models.Labs.LabFilterModel;
import models.Labs.LabObservation;
import models.Labs.LabSettingsModel;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class LabOrderFilterFragment extends BaseFragment {


    /**
     * Tag values for the mode toggle: a tag of ADVANCE means the form is showing basic filters and
     * a tap switches to all filters; BASIC means the reverse.
     */
    public static final String ADVANCE = "advance", BASIC = "basic";
    /**
     * Text shown on the filter-type spinner when no basic filter has been chosen yet.
     */
    public static final String TEST = "Test";
    /**
     * The test search input and the row showing a chosen observation; populateTestObservation
     * keeps exactly one of the two visible.
     */
    private                  View                   mTestAutoTVLayout, mObservationLayout;
    TextView    mAdvanceSearchTv, mTestItemTv;
    View        btnCross;
    private LinearLayout mllOrderingProvider;
    private CheckBox mNotAssignCheckBox;

    private EditText mLocationEt, mOrderNoEt, mFromDateEt, mToDateEt;
    private AutoCompleteTextView mOrderingAutoTv, mAssignToAutoTv, testProviderAutoTV;
    private MaterialSpinner mFilterTypeSp, mStatusSp, mLaboraterySp;

    /**
     * Set in onCreate from the "isOrders" argument and stays false when the arguments are not
     * valid, so the form then works on the results model.
     */
    private boolean isFromOrders;

    /**
     * The isOrder flag is stored under "isOrders" and becomes isFromOrders in onCreate; direction
     * is stored under LabsUtil.BUNDLE_DIRECTION_KEY.
     */
    public static LabOrderFilterFragment newInstance(boolean isOrder, String direction) {
        LabOrderFilterFragment fragment = new LabOrderFilterFragment();
        Bundle args = new Bundle();
        args.putBoolean("isOrders", isOrder);
        args.putString(LabsUtil.BUNDLE_DIRECTION_KEY, direction);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared by both date inputs; the tapped view itself is handed to the date picker dialog.
     */
    private final View.OnClickListener mDateClickListener = v ->
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs())
            isFromOrders = getArgBool("isOrders");

        // The basic filter is reset on every creation so that setSpinnersData finds it null,
        // selects the "test" filter and runs showFilter for it.
        if (isFromOrders)
            LabFilterModel.getInstance().selectedBasicFilter = null;
        else
            LabFilterModel.getInstanceResult().selectedBasicFilter = null;

        // Preselects the first lab from settings so getPPID has a lab ppid for the test search URL
        // before the user picks a lab.
        if (LabSettingsModel.getInstance().isValidLabs()) {
            LabSettingsModel.Lab lab = LabSettingsModel.getInstance().response.data.labs.get(0);
            if (isFromOrders)
                LabFilterModel.getInstance().lab = lab;
            else
                LabFilterModel.getInstanceResult().lab = lab;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lab_order_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mFilterTypeSp = getSpinner(getStr(R.string.lab_select_filter_label), R.id.spFilterType, false, null);
        mLaboraterySp = getSpinner(getStr(R.string.lab_laboratory_label), R.id.spLaboratery, false, null);
        mStatusSp = getSpinner(getStr(R.string.lab_status_label), R.id.spStatus, false, null);
        // Location, from date and to date are non-editable inputs; taps open the location dialog
        // or the date picker instead.
        mLocationEt = Util.getDisableFloatingInput(mAQuery, "Location", R.id.et_location, false, null, false);
        mFromDateEt = Util.getDisableFloatingInput(mAQuery, getStr(R.string.lab_date_from_label), R.id.etFromDate, false, null, true);
        mToDateEt = Util.getDisableFloatingInput(mAQuery, getStr(R.string.lab_date_to_label), R.id.etToDate, false, null, true);
        mTestAutoTVLayout = mAQuery.id(R.id.testProviderAutoTV).getView();
        mObservationLayout = mAQuery.id(R.id.testObservationLayout).getView();
        mTestItemTv = mAQuery.id(R.id.billIcdItemTv).getTextView();
        btnCross = mAQuery.id(R.id.btnCross).getImageView();

        mAdvanceSearchTv = mAQuery.id(R.id.tvAdvanceSearch).getTextView();
        mAQuery.id(mFromDateEt).clicked(mDateClickListener);
        mAQuery.id(R.id.etFromDate).clicked(mDateClickListener);
        mAQuery.id(mToDateEt).clicked(mDateClickListener);
        mAQuery.id(R.id.etToDate).clicked(mDateClickListener);

        // Toggles between all filters and the basic filter view, flipping both the label and the
        // tag on each tap.
        mAdvanceSearchTv.setOnClickListener(view1 -> {
            if (mAdvanceSearchTv.getTag().equals(ADVANCE)) {
                showAllFilters();
                mAdvanceSearchTv.setText(R.string.lab_basic_filters_label);
                mAdvanceSearchTv.setTag(BASIC);
            } else {
                mAdvanceSearchTv.setTag(ADVANCE);
                mAdvanceSearchTv.setText(R.string.lab_advance_filters_label);
                // Returning to basic mode reapplies the remembered basic filter, and showFilter
                // then clears the inputs and model fields of every other filter.
                if (isFromOrders)
                    showFilter(LabFilterModel.getInstance().selectedBasicFilter);
                else
                    showFilter(LabFilterModel.getInstanceResult().selectedBasicFilter);
            }
        });

        mLocationEt.setOnClickListener(v -> {
            shownLocationDialog();
        });

        mOrderNoEt = Util.getDecimalNumberFloatingInput(mAQuery, getStr(R.string.lab_order_number_label), R.id.etOrderNo, 0, false);
        // Spinner data, the autocomplete fields and prefilled values are set up only when the
        // settings response is valid; otherwise those views keep no adapters.
        if (LabSettingsModel.getInstance().isValidResponse()) {
            initAutoCompleteUi();
            setSpinnersData();
            // setPrePopulatedData posts its writes after any delayed clear that showFilter posted
            // from setSpinnersData, both with a 350 ms delay.
            setPrePopulatedData();
            if (isFromOrders)
                populateTestObservation(LabFilterModel.getInstance().test);
            else
                populateTestObservation(LabFilterModel.getInstanceResult().test);
        }

        // Search: validate copies the inputs into the model first; only a valid filter notifies
        // the done listener before the fragment closes.
        mAQuery.id(R.id.btnSave).text(R.string.lab_search_label).clicked(v -> {
            if (!validate())
                popupBack();
            else {
                if (mOnDoneListener != null)
                    mOnDoneListener.performDone();
                onCustomBackPress();
            }
        });

        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());
        // The cross button drops the chosen test, clearing it from the model and showing the
        // search input again.
        btnCross.setOnClickListener(v -> populateTestObservation(null));
    }

    /**
     * Copies the form into the active model, then returns that model's isValidFilters result.
     */
    private boolean validate() {
        saveFormData();
        if (isFromOrders)
            return LabFilterModel.getInstance().isValidFilters();
        else
            return LabFilterModel.getInstanceResult().isValidFilters();
    }

    /**
     * Wires the ordering-provider, assign-to and test autocompletes plus the not-assigned
     * checkbox, then shows provider rows when the model is in advance mode.
     */
    private void initAutoCompleteUi() {

        mllOrderingProvider = (LinearLayout) mAQuery.id(R.id.llOrderingAutoTv).getView();
        mOrderingAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.orderingProviderAutoTV, getStr(R.string.lab_search_ordering_pro_title), false);

        mAssignToAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.assignToAutoTV, getStr(R.string.lab_assign_to_label), false);
        setOrderingProviderAutoCompleteFields(mOrderingAutoTv, R.id.orderingProviderAutoTV);


        testProviderAutoTV = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.testProviderAutoTV, getStr(R.string.lab_test_label), false);

        // Ordering and assign-to use the same provider search URL; the boolean chooses whether a
        // pick fills orderingProvider or assignedTo.
        setAutoCompleteFields(mOrderingAutoTv, R.id.orderingProviderAutoTV, true);
        setAutoCompleteFields(mAssignToAutoTv, R.id.assignToAutoTV, false);

        mNotAssignCheckBox = getCheckBox(mAQuery, R.id.notAssignCheckBox);
        mNotAssignCheckBox.setOnClickListener(v -> updateOrderingProWithCheck());
        // Applied once at setup, so any ordering provider already in the model is replaced with an
        // empty RadiologyProvider before showProvider runs below.
        updateOrderingProWithCheck();

        // When the active model is not in basic mode, both provider rows are drawn from the
        // current model: chosen provider row or search input.
        if (isFromOrders) {
            if (!LabFilterModel.getInstance().isBasic) {
                showProvider(true);
                showProvider(false);
            }
        } else {
            if (!LabFilterModel.getInstanceResult().isBasic) {
                showProvider(true);
                showProvider(false);
            }
        }
        manageTestProviderAutoTv();
    }

    /**
     * A checked box disables and empties the ordering input, records isNotAssigned, resets
     * orderingProvider to an empty provider and hides the chosen-provider row.
     */
    private void updateOrderingProWithCheck() {
        boolean checked = mNotAssignCheckBox.isChecked();
        if (mOrderingAutoTv != null) {
            mOrderingAutoTv.setEnabled(!checked);
            mOrderingAutoTv.setText("");
        }
        if (isFromOrders) {
            LabFilterModel.getInstance().isNotAssigned = checked;
            LabFilterModel.getInstance().orderingProvider = new RadiologyProvider();
        } else {
            LabFilterModel.getInstanceResult().isNotAssigned = checked;
            LabFilterModel.getInstanceResult().orderingProvider = new RadiologyProvider();
        }
        if (checked)
            goneView(mAQuery, R.id.llOrderingAutoTv);
    }

    /**
     * Rebuilds the test autocomplete for the current lab; it is called again whenever the lab
     * changes because the search URL embeds that lab's ppid. Any exception is swallowed, leaving
     * the view as it was.
     */
    private void manageTestProviderAutoTv() {
        try {
            testProviderAutoTV = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.testProviderAutoTV, getStr(R.string.lab_test_label), false);
            AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
            // The URL template is filled with the user token, the active lab's ppid (or NONE),
            // LabsUtil.TYPE_ORDER and three empty strings.
            String url = String.format(Urls.getSearchLabObservationsUrl(), AppData.getUserToken(), getPPID(),
                    LabsUtil.TYPE_ORDER, "", "", "");
            autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, url, R.id.testProviderAutoTV, (result, dataListener) -> {
                // An invalid response returns without calling setRequiredData, so no suggestions
                // are supplied for it.
                if (ServiceUtil.isNotValidResp(getAct(), result))
                    return;
                dataListener.setRequiredData(LabsUtil.getLabObservationList(result));
            });
            testProviderAutoTV.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
            AutoCompleteUtil.setItemListener(testProviderAutoTV, object -> {
                // On a pick, the search text is cleared and the input hidden, then the observation
                // is stored in the active model and shown in the observation row.
                testProviderAutoTV.setText(NONE);
                mTestAutoTVLayout.setVisibility(View.GONE);
                LabObservation observation = (LabObservation) object.itemData;
                if (isFromOrders)
                    LabFilterModel.getInstance().test = observation;
                else
                    LabFilterModel.getInstanceResult().test = observation;
                populateTestObservation(observation);
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the ppid of the active model's lab, or NONE when it has no valid lab, such as after
     * showFilter nulls lab for a non-lab filter.
     */
    private String getPPID() {
        return isFromOrders ? (LabFilterModel.getInstance().isValidLab() ? LabFilterModel.getInstance().lab.ppid : NONE) :
                (LabFilterModel.getInstanceResult().isValidLab() ? LabFilterModel.getInstanceResult().lab.ppid : NONE);
    }

    /**
     * The item listener converts the picked suggestion with RadiologyUtil.getRadiologyPro and then
     * redraws that provider's row through showProvider.
     */
    private void setAutoCompleteFields(final AutoCompleteTextView autoCompleteTextView, int viewId, final boolean isOrderingPro) {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        String url = ProviderUtil.getDocUrl("", "");
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, url, viewId,
                (result, dataListener) -> dataListener.setRequiredData(CCMUtil.getSuggestionList(result)));
        autoCompleteTextView.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(autoCompleteTextView, object -> {

            if (isOrderingPro) {
                if (isFromOrders)
                    LabFilterModel.getInstance().orderingProvider = RadiologyUtil.getRadiologyPro(object);
                else
                    LabFilterModel.getInstanceResult().orderingProvider = RadiologyUtil.getRadiologyPro(object);
            } else {
                if (isFromOrders)
                    LabFilterModel.getInstance().assignedTo = RadiologyUtil.getRadiologyPro(object);
                else
                    LabFilterModel.getInstanceResult().assignedTo = RadiologyUtil.getRadiologyPro(object);
            }
            showProvider(isOrderingPro);
        });

    }

    /**
     * For ordering (true) or assign-to (false), shows the search input when the active model has
     * no valid provider; otherwise shows the chosen-provider row with name, remove button and
     * photo.
     */
    private void showProvider(final boolean isOrdProvider) {
        View view;
        if (isOrdProvider)
            view = mAQuery.id(R.id.llOrderingAutoTv).getView();
        else
            view = mAQuery.id(R.id.llAssignToAutoTv).getView();

        // Ordering goes through updateOrdPro, which also toggles the not-assigned checkbox;
        // assign-to only swaps its own input and row.
        if (isOrdProvider) {
            if (isFromOrders) {
                if (!LabFilterModel.getInstance().isValidOrderingProvider()) {
                    updateOrdPro(view, true);
                    return;
                } else
                    updateOrdPro(view, false);
            } else {
                if (!LabFilterModel.getInstanceResult().isValidOrderingProvider()) {
                    updateOrdPro(view, true);
                    return;
                } else
                    updateOrdPro(view, false);
            }
        } else {
            if (isFromOrders) {
                if (!LabFilterModel.getInstance().isValidAssignTo()) {
                    view.setVisibility(View.GONE);
                    // With no valid assignee, the assign-to input is shown and emptied and the
                    // method returns before the provider row is filled.
                    mAQuery.id(R.id.assignToAutoTV).visibility(View.VISIBLE);
                    mAQuery.id(R.id.assignToAutoTV).text(NONE);
                    return;
                } else
                    view.setVisibility(View.VISIBLE);
                mAQuery.id(R.id.assignToAutoTV).visibility(View.GONE);
            } else {
                if (!LabFilterModel.getInstanceResult().isValidAssignTo()) {
                    view.setVisibility(View.GONE);
                    mAQuery.id(R.id.assignToAutoTV).visibility(View.VISIBLE);
                    mAQuery.id(R.id.assignToAutoTV).text(NONE);
                    return;
                } else
                    view.setVisibility(View.VISIBLE);
                mAQuery.id(R.id.assignToAutoTV).visibility(View.GONE);
            }
        }
        // From here on a valid provider exists, so its row is filled; the role line is hidden in
        // this row, unlike in setProviderValues.
        view.setVisibility(View.VISIBLE);
        RoundedImageView profileImageView = (RoundedImageView) view.findViewById(R.id.imgSearchedProvider);
        TextView mjrNameTV = (TextView) view.findViewById(R.id.tvSearchedProviderName);
        TextView mjrRoleTv = (TextView) view.findViewById(R.id.tvSearchedProviderRole);
        mjrRoleTv.setVisibility(View.GONE);

        if (isOrdProvider) {
            if (isFromOrders)
                mjrNameTV.setText(TextUtils.getFormatTextNA(LabFilterModel.getInstance().orderingProvider.name));
            else
                mjrNameTV.setText(TextUtils.getFormatTextNA(LabFilterModel.getInstanceResult().orderingProvider.name));
        } else {
            if (isFromOrders)
                mjrNameTV.setText(TextUtils.getFormatTextNA(LabFilterModel.getInstance().assignedTo.name));
            else
                mjrNameTV.setText(TextUtils.getFormatTextNA(LabFilterModel.getInstanceResult().assignedTo.name));
        }

        // On confirmation (which == 0) the provider is reset to an empty RadiologyProvider, not
        // null, so the recursive showProvider call finds it invalid and shows the search input
        // again.
        view.findViewById(R.id.imgCrossProvider).setOnClickListener(v -> DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, which -> {
            if (which == 0) {
                if (isOrdProvider) {
                    if (isFromOrders)
                        LabFilterModel.getInstance().orderingProvider = new RadiologyProvider();
                    else
                        LabFilterModel.getInstanceResult().orderingProvider = new RadiologyProvider();
                } else {
                    if (isFromOrders)
                        LabFilterModel.getInstance().assignedTo = new RadiologyProvider();
                    else
                        LabFilterModel.getInstanceResult().assignedTo = new RadiologyProvider();
                }
                showProvider(isOrdProvider);
            }
        }));
        String imgId;
        if (isOrdProvider) {
            if (isFromOrders)
                imgId = LabFilterModel.getInstance().orderingProvider.id;
            else
                imgId = LabFilterModel.getInstanceResult().orderingProvider.id;
        } else {
            if (isFromOrders)
                imgId = LabFilterModel.getInstance().assignedTo.id;
            else
                imgId = LabFilterModel.getInstanceResult().assignedTo.id;
        }

        // The photo is downloaded only when the provider id is valid; the male contact drawable is
        // passed as its placeholder.
        if (isTextValid(imgId))
            BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(imgId),
                    profileImageView, R.drawable.male_contact_picture_circle);
    }

    /**
     * isVisible refers to the search input: true hides the provider row and shows the input and
     * checkbox with empty text; false does the reverse.
     */
    private void updateOrdPro(View view, boolean isVisible) {
        if (isVisible) {
            view.setVisibility(View.GONE);
            showView(mAQuery, R.id.orderingProviderAutoTV, R.id.notAssignCheckBox);
            if (mOrderingAutoTv != null)
                mOrderingAutoTv.setText("");
        } else {
            goneView(mAQuery, R.id.orderingProviderAutoTV, R.id.notAssignCheckBox);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-null observation is shown as code, " - ", short description; for example code "A1" and
     * description "Sample" display "A1 - Sample". Null also clears the active model's test and
     * shows the search input.
     */
    private void populateTestObservation(LabObservation observation) {
        if (observation != null) {
            mObservationLayout.setVisibility(View.VISIBLE);
            mTestAutoTVLayout.setVisibility(View.GONE);
            mTestItemTv.setText(observation.code + " - " + observation.shortDescription);
        } else {
            if (isFromOrders)
                LabFilterModel.getInstance().test = null;
            else
                LabFilterModel.getInstanceResult().test = null;
            mTestAutoTVLayout.setVisibility(View.VISIBLE);
            mObservationLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Sets up provider search for the ordering input; a pick is written to
     * LabFilterModel.getInstance().orderingProvider, shown via setProviderValues, and both the row
     * and the input are passed to goneViews.
     */
    private void setOrderingProviderAutoCompleteFields(final AutoCompleteTextView autoCompleteTextView, int viewId) {

        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        String url = ProviderUtil.getDocUrl("", "");
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, url, viewId,
                (result, dataListener) -> dataListener.setRequiredData(CCMUtil.getSuggestionList(result)));
        autoCompleteTextView.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(autoCompleteTextView, object -> {

            LabFilterModel.getInstance().orderingProvider = RadiologyUtil.getRadiologyPro(object);

            setProviderValues(LabFilterModel.getInstance().orderingProvider, mllOrderingProvider);

            goneViews(mllOrderingProvider, mOrderingAutoTv);
        });

    }

    /**
     * Fills a provider row with name and speciality, where getFormatTextNA supplies the display
     * text for missing values. Confirmed removal hides the row, shows the ordering input again and
     * sets the active model's orderingProvider to null. The photo request is always made, with the
     * male contact drawable as placeholder.
     */
    private void setProviderValues(RadiologyProvider provider, LinearLayout layout) {
        RoundedImageView imgSearchedConsultant = (RoundedImageView) layout.findViewById(R.id.imgSearchedProvider);
        TextView mjrNameTV = (TextView) layout.findViewById(R.id.tvSearchedProviderName);
        TextView mjrRoleTv = (TextView) layout.findViewById(R.id.tvSearchedProviderRole);
        mjrNameTV.setText(TextUtils.getFormatTextNA(provider.name));
        mjrRoleTv.setText(TextUtils.getFormatTextNA(provider.speciality));

        layout.findViewById(R.id.imgCrossProvider).setOnClickListener(v -> DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, which -> {
            if (which == 0) {
                goneViews(mllOrderingProvider);
                showViews(mOrderingAutoTv);
                if (isFromOrders)
                    LabFilterModel.getInstance().orderingProvider = null;
                else
                    LabFilterModel.getInstanceResult().orderingProvider = null;
            }
        }));

        BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(provider.id),
                imgSearchedConsultant, R.drawable.male_contact_picture_circle);


    }

    /**
     * The title-bar helper is hidden before the base class tears the view down.
     */
    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * The filter-type spinner gets options only when isValidOrderStatus is true, and choosing a
     * type runs showFilter for it.
     */
    private void setSpinnersData() {
        if (LabSettingsModel.getInstance().isValidOrderStatus()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), mFilterTypeSp, SpinnerUtil.getSpinnerData(LabSettingsModel.getInstance().response.data.filters),
                    (item) -> showFilter((LabSettingsModel.LabFilter) item.dataItem));
        }

        // With no basic filter yet, the "test" filter is looked up in the settings filters and
        // applied as the default.
        if (isFromOrders) {
            if (LabFilterModel.getInstance().selectedBasicFilter == null) {
                LabFilterModel.getInstance().selectedBasicFilter = LabsUtil.getFilterByKey("test", LabSettingsModel.getInstance().response.data.filters);
                showFilter(LabFilterModel.getInstance().selectedBasicFilter);
            }
        } else {
            if (LabFilterModel.getInstanceResult().selectedBasicFilter == null) {
                LabFilterModel.getInstanceResult().selectedBasicFilter = LabsUtil.getFilterByKey("test", LabSettingsModel.getInstance().response.data.filters);
                showFilter(LabFilterModel.getInstanceResult().selectedBasicFilter);
            }
        }

        // Orders mode offers order statuses and results mode offers result statuses; the pick is
        // stored in the matching model's status.
        if (LabSettingsModel.getInstance().isValidOrderStatus() && isFromOrders)
            SpinnerUtil.setSpinnerAdapter(getActivity(), mStatusSp, SpinnerUtil.getSpinnerData(LabSettingsModel.getInstance().response.data.orderStatuses),
                    (item) -> LabFilterModel.getInstance().status = (LabSettingsModel.LabOption) item.dataItem);

        if (LabSettingsModel.getInstance().isValidResultStatus() && !isFromOrders) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), mStatusSp, SpinnerUtil.getSpinnerData(LabSettingsModel.getInstance().response.data.resultStatuses),
                    (item) -> LabFilterModel.getInstanceResult().status = (LabSettingsModel.LabOption) item.dataItem);
        }

        if (LabSettingsModel.getInstance().isValidResponse()) {
            // Picking a lab stores it and rebuilds the test autocomplete, because the test search
            // URL carries the lab's ppid.
            SpinnerUtil.setSpinnerAdapter(getActivity(), mLaboraterySp, SpinnerUtil.getSpinnerData(LabSettingsModel.getInstance().response.data.labs), (item) -> {
                if (isFromOrders)
                    LabFilterModel.getInstance().lab = (LabSettingsModel.Lab) item.dataItem;
                else
                    LabFilterModel.getInstanceResult().lab = (LabSettingsModel.Lab) item.dataItem;
                manageTestProviderAutoTv();
            });
            // Shows the name of the lab already in the active model, the first lab chosen in
            // onCreate unless changed since.
            mLaboraterySp.setText(isFromOrders ? LabFilterModel.getInstance().getLabName() : LabFilterModel.getInstanceResult().getLabName());
        }
    }

    /**
     * Advance mode: hides the filter-type spinner, rebuilds test search and shows every filter
     * input; each provider row is drawn from the current model.
     */
    private void showAllFilters() {
        manageTestProviderAutoTv();
        mAQuery.id(R.id.spFilterType).visibility(View.GONE);
        showProvider(true);
        showView(mAQuery, R.id.spLaboratery, R.id.layout_location, R.id.etOrderNo,
                R.id.testProviderAutoTV, R.id.orderingProviderAutoTV, R.id.notAssignCheckBox, R.id.assignToAutoTV,
                R.id.llDates, R.id.etFromDate, R.id.etToDate, R.id.spStatus);
        showProvider(false);
    }

    /**
     * Applies one basic filter in order: clear inputs (delayed), redraw the stored test, wipe the
     * model, store the new filter, then for each key show its input or hide it and null its model
     * field. For key "order_number", only etOrderNo stays visible and lab, location, providers,
     * dates and status are nulled.
     */
    private void showFilter(LabSettingsModel.LabFilter selectedFilter) {
        goneView(mAQuery, R.id.spLaboratery);
        showView(mAQuery, R.id.spFilterType);

        clearAllFields();

        // This redraws the test stored before onClearData runs below; later steps overwrite it
        // with populateTestObservation(null).
        if (isFromOrders)
            populateTestObservation(LabFilterModel.getInstance().test);
        else
            populateTestObservation(LabFilterModel.getInstanceResult().test);

        if (isFromOrders) {
            LabFilterModel.onClearData();
            LabFilterModel.getInstance().selectedBasicFilter = selectedFilter;
        } else {
            LabFilterModel.onClearDataResult();
            LabFilterModel.getInstanceResult().selectedBasicFilter = selectedFilter;
        }

        // The lab spinner belongs to "lab_id"; for other keys the lab is nulled, so getPPID then
        // returns NONE.
        if (selectedFilter.key.equalsIgnoreCase("lab_id"))
            showView(mAQuery, R.id.spLaboratery);
        else {
            goneView(mAQuery, R.id.spLaboratery);
            if (isFromOrders)
                LabFilterModel.getInstance().lab = null;
            else
                LabFilterModel.getInstanceResult().lab = null;
        }
        // The "test" filter also shows the lab spinner so a lab can be chosen for the test search;
        // the chosen-test row is cleared in both branches.
        if (selectedFilter.key.equalsIgnoreCase("test")) {
            manageTestProviderAutoTv();
            showView(mAQuery, R.id.testProviderAutoTV, R.id.spLaboratery);
            populateTestObservation(null);
        } else {
            populateTestObservation(null);
            goneView(mAQuery, R.id.testProviderAutoTV);
            testProviderAutoTV.setText("");
            if (isFromOrders) {
                LabFilterModel.getInstance().test = null;
                LabFilterModel.getInstance().keyword = null;
            } else {
                LabFilterModel.getInstanceResult().keyword = null;
                LabFilterModel.getInstanceResult().keyword = null;
            }
        }

        if (selectedFilter.key.equalsIgnoreCase("location_id")) {
            showView(mAQuery, R.id.layout_location);
        } else {
            goneView(mAQuery, R.id.layout_location);
            if (isFromOrders)
                LabFilterModel.getInstance().location = null;
            else
                LabFilterModel.getInstanceResult().location = null;
        }
        // Order number input stays only for "order_number"; otherwise its text and model value are
        // cleared.
        if (selectedFilter.key.equalsIgnoreCase("order_number")) {
            showView(mAQuery, R.id.etOrderNo);
        } else {
            goneView(mAQuery, R.id.etOrderNo);
            mOrderNoEt.setText("");
            if (isFromOrders)
                LabFilterModel.getInstance().orderNumber = null;
            else
                LabFilterModel.getInstanceResult().orderNumber = null;
        }
        // For any key other than "ordering_provider_id", the ordering row, input and checkbox are
        // hidden and orderingProvider becomes null.
        if (selectedFilter.key.equalsIgnoreCase("ordering_provider_id")) {
            showProvider(true);
        } else {
            goneView(mAQuery, R.id.llOrderingAutoTv, R.id.orderingProviderAutoTV, R.id.notAssignCheckBox);
            if (isFromOrders)
                LabFilterModel.getInstance().orderingProvider = null;
            else
                LabFilterModel.getInstanceResult().orderingProvider = null;
        }
        if (selectedFilter.key.equalsIgnoreCase("assign_to")) {
            showProvider(false);
        } else {
            goneView(mAQuery, R.id.llAssignToAutoTv, R.id.assignToAutoTV);
            if (isFromOrders)
                LabFilterModel.getInstance().assignedTo = null;
            else
                LabFilterModel.getInstanceResult().assignedTo = null;
        }
        // "date_from" shows only the from date and "date_to" only the to date, so a basic filter
        // supplies a single bound.
        if (selectedFilter.key.equalsIgnoreCase("date_from")) {
            showView(mAQuery, R.id.etFromDate);
            goneView(mAQuery, R.id.etToDate);
        } else {
            goneView(mAQuery, R.id.etFromDate);
            if (isFromOrders)
                LabFilterModel.getInstance().dateFrom = null;
            else
                LabFilterModel.getInstanceResult().dateFrom = null;
        }

        if (selectedFilter.key.equalsIgnoreCase("date_to")) {
            showView(mAQuery, R.id.etToDate);
            goneView(mAQuery, R.id.etFromDate);
        } else {
            goneView(mAQuery, R.id.etToDate);
            if (isFromOrders)
                LabFilterModel.getInstance().dateTo = null;
            else
                LabFilterModel.getInstanceResult().dateTo = null;
        }
        // The status spinner stays only for "status"; otherwise the model status is nulled.
        if (selectedFilter.key.equalsIgnoreCase("status")) {
            showView(mAQuery, R.id.spStatus);
        } else {
            goneView(mAQuery, R.id.spStatus);
            if (isFromOrders)
                LabFilterModel.getInstance().status = null;
            else
                LabFilterModel.getInstanceResult().status = null;
        }
    }

    /**
     * Empties every input 350 ms later on mUiHandler; only view text changes, the model is
     * untouched.
     */
    private void clearAllFields() {
        mUiHandler.postDelayed(() -> {
            mOrderNoEt.setText(NONE);
            testProviderAutoTV.setText(NONE);
            mOrderingAutoTv.setText(NONE);
            mAssignToAutoTv.setText(NONE);
            mStatusSp.setText(NONE);
            mLaboraterySp.setText(NONE);
            mLocationEt.setText(NONE);
            mFromDateEt.setText(NONE);
            mToDateEt.setText(NONE);
        }, 350);
    }

    /**
     * After 350 ms, fills order number, dates and location from LabFilterModel.getInstance() in
     * both modes, and sets the filter-type text from the active model, falling back to TEST.
     */
    private void setPrePopulatedData() {
        new Handler().postDelayed(() -> {
            setFieldDefaultValue(mOrderNoEt, LabFilterModel.getInstance().orderNumber);
            setFieldDefaultValue(mFromDateEt, LabFilterModel.getInstance().dateFrom);
            setFieldDefaultValue(mToDateEt, LabFilterModel.getInstance().dateTo);
            setFieldDefaultValue(mLocationEt, LabFilterModel.getInstance().isValidLocation() ? LabFilterModel.getInstance().location.name : NONE);


            if (isFromOrders) {
                if (LabFilterModel.getInstance().selectedBasicFilter == null)
                    mFilterTypeSp.setText(TEST);
                else
                    mFilterTypeSp.setText(LabFilterModel.getInstance().selectedBasicFilter.title);
            } else {
                if (LabFilterModel.getInstanceResult().selectedBasicFilter == null)
                    mFilterTypeSp.setText(TEST);
                else
                    mFilterTypeSp.setText(LabFilterModel.getInstanceResult().selectedBasicFilter.title);
            }

        }, 350);

    }

    /**
     * Leaves the field as it is when TextUtils.getFormatText returns an empty string for the
     * value.
     */
    private void setFieldDefaultValue(EditText editText, String value) {
        if (!TextUtils.getFormatText(value).isEmpty())
            editText.setText(value);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Copies text inputs into the active model: dates go through DateTimeUtil.getServerDate, and
     * the typed test text becomes keyword only when no valid test was picked from suggestions.
     */
    private void saveFormData() {
        if (isFromOrders) {
            LabFilterModel.getInstance().dateFrom = "" + DateTimeUtil.getServerDate(mFromDateEt.getText().toString());
            LabFilterModel.getInstance().dateTo = "" + DateTimeUtil.getServerDate(mToDateEt.getText().toString());
            if (!LabFilterModel.getInstance().isValidTest())
                LabFilterModel.getInstance().keyword = "" + testProviderAutoTV.getText();
            LabFilterModel.getInstance().orderNumber = "" + mOrderNoEt.getText();

        } else {
            LabFilterModel.getInstanceResult().dateFrom = "" + DateTimeUtil.getServerDate(mFromDateEt.getText().toString());
            LabFilterModel.getInstanceResult().dateTo = "" + DateTimeUtil.getServerDate(mToDateEt.getText().toString());
            if (!LabFilterModel.getInstanceResult().isValidTest())
                LabFilterModel.getInstanceResult().keyword = "" + testProviderAutoTV.getText();
            LabFilterModel.getInstanceResult().orderNumber = "" + mOrderNoEt.getText();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Keyboard visibility is handled against the bottom button bar.
     */
    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    /**
     * Implemented by the caller; performDone runs after validation passes and before the fragment
     * closes.
     */
    public interface OnDoneListener {
        void performDone();
    }

    private LabOrderFilterFragment.OnDoneListener mOnDoneListener;

    public void setOnDoneListener(LabOrderFilterFragment.OnDoneListener onDoneListener) {
        this.mOnDoneListener = onDoneListener;
    }

    /**
     * Opens a location picker when settings hold locations, preferring locationLabs when valid,
     * with the current model location preselected. Only the first returned location is stored, and
     * any exception is logged.
     */
    private void shownLocationDialog() {
        if (LabSettingsModel.getInstance().isValidLocations() || LabSettingsModel.getInstance().isValidLocationLabs()) {
            ArrayList<LabSettingsModel.Location> currentSelectedLocations = new ArrayList<>();
            if (isFromOrders && LabFilterModel.getInstance().isValidLocation())
                currentSelectedLocations.add(LabFilterModel.getInstance().location);
            else if (LabFilterModel.getInstanceResult().isValidLocation())
                currentSelectedLocations.add(LabFilterModel.getInstanceResult().location);
            LocationUtil.loadLocationSearchDialog(this, LabSettingsModel.getInstance().isValidLocationLabs() ? LabSettingsModel.getInstance().response.data.locationLabs : LabSettingsModel.getInstance().response.data.locations,
                    currentSelectedLocations, true, true,
                    (locations) -> {
                        try {
                            if (ListUtil.isValidList(locations)) {
                                LabSettingsModel.Location location;
                                if (isFromOrders) {
                                    location = (LabSettingsModel.Location) locations.get(0);
                                    LabFilterModel.getInstance().location = location;
                                } else {
                                    location = (LabSettingsModel.Location) locations.get(0);
                                    LabFilterModel.getInstanceResult().location = location;
                                }
                                // Falls back to the "Location" label if the picked entry is null.
                                mLocationEt.setText(location != null ? location.name : "Location");
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    });
        }
    }
}
