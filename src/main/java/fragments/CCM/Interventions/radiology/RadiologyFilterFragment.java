/*
 * Drives a filter screen for radiology orders or radiology results, chosen by the IS_FROM_ORDERS
 * argument, and keeps the chosen criteria in RadiologyFilterModel: getInstance() for orders,
 * getInstanceResults() for results. Option lists come from RadiologySettingsModel: filter types,
 * statuses, practices and locations. In basic mode the filter-type spinner picks one criterion,
 * and showFilter shows only its field and nulls the other model fields. Advanced mode shows every
 * field at once. Pressing search copies the text fields into the model and validates it; when
 * valid it notifies OnDoneListener, marks the model as filtering and pops the fragment.
 */
package fragments.CCM.Interventions.radiology;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.Interventions.radiology.models.RadiologyFilterModel;
import fragments.CCM.Interventions.radiology.models.RadiologySettingsModel;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.CCM.PlanWizard.models.MetaKeyValue;

import java.lang.reflect.Type;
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
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Every view callback writes straight into the shared model singletons rather than into fragment
 * state, so a value chosen here stays in place after the fragment is closed.
 */
public class RadiologyFilterFragment extends BaseFragment {

	/**
	 * Notified only after a successful validation in the search handler; it may be null, in which
	 * case the search still marks the model and pops.
	 */
	private OnDoneListener mOnDoneListener;
	private AutoCompleteTextView mOrderingAutoTv, testProviderAutoTV, mAssignToAutoTv;
	private MaterialSpinner mStatusSp, mFilterTypeSp, mRadiologyPracticeSp;
	private AutoCompleteAdapterUtil mAdapterUtil;
	private EditText mToDateEt, mFromDateEt, mOrderNoEt, mLocationEt;
	private TextView mTestItemTv, mAdvanceSearchTv;
	/**
	 * Opens a date picker bound to whichever date field was tapped, so one listener serves both
	 * the from and to fields.
	 */
	private final View.OnClickListener mDateClickListener = view -> DateTimePickerUtil.getInstance()
            .showDatePickerDialog(getActivity(), view, false, false);
	/**
	 * mObservationLayout holds the chip for a chosen test and mTestAutoTVLayout holds the test
	 * search box; populateTestObservation keeps exactly one of them visible.
	 */
	private View mObservationLayout, mTestAutoTVLayout;

	/**
	 * These keys are compared with MetaKeyTitle.key values from the settings search fields in
	 * showFilter to decide which input to show.
	 */
	public static final String STATUS = "status";
	public static final String ASSIGNED_TO = "assigned_to";
	public static final String LOCATION_ID = "location_id";
	public static final String ORDER_NUMBER = "order_number";
	public static final String DIRECTION = "direction";

	/**
	 * DATE is not one of the server search fields; setSpinnersData appends it as an extra "Date"
	 * entry that shows both date inputs at once.
	 */
	public static final String DATE_FROM = "date_from",DATE_TO = "date_to",DATE = "date";


	public static final String RADIOLOGY_PRACTICE_ID = "radiology_practice_id";
	public static final String ORDER_PROVIDER_ID = "order_provider_id";
	/**
	 * Key of the basic filter selected by default when no basic filter is stored.
	 */
	public final static String FILTER_TEST = "test";
	private LinearLayout mllOrderingProvider;
	private boolean isFromOrders;
	/**
	 * Tag values on the advance/basic toggle. TAG_ADVANCE means the screen is in basic mode and
	 * the next tap expands to all filters.
	 */
	public static final String TAG_ADVANCE = "advance";
	public static final String TAG_BASIC = "basic";
	public static final String TEST = "test";
	/**
	 * Argument key read in onCreate; true selects the orders model, false the results model.
	 */
	public static final String IS_FROM_ORDERS = "isOrders";

	/**
	 * The direction string is stored under DIRECTION only; nothing in this class reads it back.
	 */
	public static RadiologyFilterFragment newInstance(boolean isFromorders, String direction) {
		RadiologyFilterFragment radiologyFilterFragment = new RadiologyFilterFragment();
		Bundle args = new Bundle();
		args.putBoolean(IS_FROM_ORDERS, isFromorders);
		args.putString(DIRECTION, direction);
		radiologyFilterFragment.setArguments(args);
		return radiologyFilterFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The selected basic filter is reset on every creation, so setSpinnersData always picks
		// the test filter again instead of restoring an earlier choice.
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		isFromOrders = getArgBool(IS_FROM_ORDERS);
		if(isFromOrders)
			RadiologyFilterModel.getInstance().selectedBasicFilter = null;
		else
			RadiologyFilterModel.getInstanceResults().selectedBasicFilter = null;
	}

	/**
	 * Reuses the lab order filter layout; ids such as spLaboratery here host the radiology
	 * practice spinner and billIcdItemTv shows the chosen test.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lab_order_filter, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mAQuery = new AQuery(getAct(), view);
		mFilterTypeSp = getSpinner(getStr(isFromOrders ? R.string.radiology_label_select_filter : R.string.radiology_label_select_filter), R.id.spFilterType, false, null);
		// Holds the practice spinner; showFilter shows it only for the practice and test filter
		// keys.
		mRadiologyPracticeSp = getSpinner(getStr(R.string.radiology_label_practice), R.id.spLaboratery, false, null);
		mStatusSp = getSpinner(getStr(isFromOrders ? R.string.order_status : R.string.radiology_label_result_status), R.id.spStatus, false, null);
		// Typing is disabled on this field; tapping it opens the location search dialog registered
		// at the end of onViewCreated.
		mLocationEt = Util.getDisableFloatingInput(mAQuery, "Location", R.id.et_location, false, null, false);
		mFromDateEt = Util.getDisableFloatingInput(mAQuery, getStr(R.string.radiology_label_date_from), R.id.etFromDate, false, null, true);
		mToDateEt = Util.getDisableFloatingInput(mAQuery, getStr(R.string.radiology_label_date_to), R.id.etToDate, false, null, true);
		mTestAutoTVLayout = mAQuery.id(R.id.testProviderAutoTV).getView();
		mObservationLayout = mAQuery.id(R.id.testObservationLayout).getView();
		mTestItemTv = mAQuery.id(R.id.billIcdItemTv).getTextView();
		mAdvanceSearchTv = mAQuery.id(R.id.tvAdvanceSearch).getTextView();

		mAQuery.id(mFromDateEt).clicked(mDateClickListener);
		mAQuery.id(R.id.etFromDate).clicked(mDateClickListener);
		mAQuery.id(mToDateEt).clicked(mDateClickListener);
		mAQuery.id(R.id.etToDate).clicked(mDateClickListener);

		// Toggles between modes using the view tag. When the tag is TAG_ADVANCE, every field is
		// shown and the tag flips to TAG_BASIC. Otherwise the stored basic filter is reapplied
		// through showFilter, which clears the other criteria. The toggle depends on the layout
		// giving the view an initial tag.
		mAdvanceSearchTv.setOnClickListener(view1 -> {
				if(mAdvanceSearchTv.getTag().equals(TAG_ADVANCE)){
					showAllFilters();
					mAdvanceSearchTv.setText(R.string.radiology_label_basic_filters);
					mAdvanceSearchTv.setTag(TAG_BASIC);
				} else {
					mAdvanceSearchTv.setTag(TAG_ADVANCE);
					mAdvanceSearchTv.setText(R.string.radiology_label_advance_filters);
					if(isFromOrders) showFilter(RadiologyFilterModel.getInstance().selectedBasicFilter);
					else showFilter(RadiologyFilterModel.getInstanceResults().selectedBasicFilter);
				}
		});

		// Must be bound before setSpinnersData, because showFilter, run from there, clears this
		// field.
		mOrderNoEt = Util.getDecimalNumberFloatingInput(mAQuery, getStr(R.string.radiology_label_order_no), R.id.etOrderNo, 0, false);

		// The autocomplete views and mAdapterUtil must exist before setSpinnersData. Its
		// default-filter path calls showFilter, which uses testProviderAutoTV, and its
		// default-practice path may update mAdapterUtil's URL.
		initAutoCompleteUi();
		setSpinnersData();
		setPrePopulatedData();
		// Shows the chip for a test already stored in the model, or the search box when none is
		// stored.
		if(isFromOrders) populateTestObservation(RadiologyFilterModel.getInstance().test);
		else populateTestObservation(RadiologyFilterModel.getInstanceResults().test);


		// validate() saves the form into the model before checking it. A failed check leaves
		// through onCustomBackPress, without notifying the listener or setting isFiltering.
		mAQuery.id(R.id.btnSave).text(getStr(R.string.search)).clicked(view12 -> {
			if(validate()) {
				if(mOnDoneListener!=null) mOnDoneListener.performDone();
				if(isFromOrders) RadiologyFilterModel.getInstance().isFiltering = true;
				else RadiologyFilterModel.getInstanceResults().isFiltering = true;
				popupBack();
			} else {
				onCustomBackPress();
			}
		});

		mAQuery.id(R.id.btnCancel).clicked(view13 -> onCustomBackPress());
		// The cross on the test chip clears the stored test and brings back the search box.
		mAQuery.id(R.id.btnCross).clicked(view1 -> populateTestObservation(null));
		mLocationEt.setOnClickListener(v -> shownLocationDialog());

	}

	/**
	 * Side effect: dates, keyword and order number are written into the active model even when
	 * validation then fails.
	 */
	private boolean validate() {
		saveFormData();
		if(isFromOrders) return RadiologyFilterModel.getInstance().isValidFilters();
		else return RadiologyFilterModel.getInstanceResults().isValidFilters();
	}

	/**
	 * setOrderingProviderAutoCompleteFields and setAutoCompleteFields both set an adapter on
	 * mOrderingAutoTv. setAdapter replaces the earlier one, so the view keeps the adapter from the
	 * later call.
	 */
	private void initAutoCompleteUi() {
        mllOrderingProvider = (LinearLayout) mAQuery.id(R.id.llOrderingAutoTv).getView();
		mOrderingAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.orderingProviderAutoTV, getStr(R.string.radiology_label_search_ordering_provider), false);
		mAssignToAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.assignToAutoTV, getStr(R.string.radiology_label_assign_to), false);
		setOrderingProviderAutoCompleteFields(mOrderingAutoTv, R.id.orderingProviderAutoTV);
		testProviderAutoTV = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.testProviderAutoTV, getStr(R.string.radiology_label_test), false);
		setAutoCompleteFields(mOrderingAutoTv, R.id.orderingProviderAutoTV,true);
		setAutoCompleteFields(mAssignToAutoTv, R.id.assignToAutoTV,false);
		// When the stored model is in advanced mode, both provider sections are redrawn from the
		// providers already kept in the model.
		if(isFromOrders) {
			if (!RadiologyFilterModel.getInstance().isBasic) {
				showProvider(true);
				showProvider(false);
			}
		} else {
			if (!RadiologyFilterModel.getInstanceResults().isBasic) {
				showProvider(true);
				showProvider(false);
			}
		}
		manageTestProviderAutoTv();
	}

	/**
	 * Builds a new adapter on each call and keeps it in mAdapterUtil, so updateRadiologySp can
	 * later retarget its URL. The adapter parses responses with getSuggestionList.
	 */
	private void manageTestProviderAutoTv() {
		mAdapterUtil = new AutoCompleteAdapterUtil();
		String url = RadiologyUtil.getObservationUrl(NONE, NONE);
		// Only the orders model narrows observations by patient and practice. Results, or orders
		// without a valid practice, query with NONE for both.
		if(isFromOrders && RadiologyFilterModel.getInstance().isValidPractice()) {
			url = RadiologyUtil.getObservationUrl(getPatPid(), RadiologyFilterModel.getInstance().getRadPracId());
		}
		mAdapterUtil.setParams(getActivity(), mAQuery, url, R.id.testProviderAutoTV,
				(response, uiRefreshListener) -> uiRefreshListener.setRequiredData(getSuggestionList(response)));
		testProviderAutoTV.setAdapter(mAdapterUtil.getAutocompleteAdapter());
		// Picking a suggestion empties the typed text and hides the search box. It then stores the
		// SearchRadiology carried in itemData as the model's test and shows it as a chip.
		AutoCompleteUtil.setItemListener(testProviderAutoTV, object -> {
            testProviderAutoTV.setText("");
            mTestAutoTVLayout.setVisibility(View.GONE);
            SearchRadiology selectedTest = (SearchRadiology) object.itemData;
			if(isFromOrders) RadiologyFilterModel.getInstance().test = selectedTest;
			else RadiologyFilterModel.getInstanceResults().test = selectedTest;
			populateTestObservation(selectedTest);
        });
	}

    /**
     * Returns the stored test's practice id only when the model reports a valid practice,
     * otherwise NONE.
     */
    private String getRadPracticeId() {
        if(isFromOrders) return RadiologyFilterModel.getInstance().isValidPractice() ? RadiologyFilterModel.getInstance().test.radiologyPracticeId : NONE;
        return RadiologyFilterModel.getInstanceResults().isValidPractice() ? RadiologyFilterModel.getInstanceResults().test.radiologyPracticeId : NONE;
    }

	/**
	 * Used for both provider search boxes. isOrdering selects whether a pick becomes
	 * orderingProvider or assignTo in the active model, and showProvider then redraws that
	 * section.
	 */
	private void setAutoCompleteFields(final AutoCompleteTextView autoTv, int viewId, final boolean isOrdering) {

		AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
		String url = ProviderUtil.getDocUrl("", "");
		adapterUtil.setParams(getActivity(), mAQuery, url, viewId,
				(response, uiRefreshListener) -> uiRefreshListener.setRequiredData(CCMUtil.getSuggestionList(response)));
		autoTv.setAdapter(adapterUtil.getAutocompleteAdapter());
		AutoCompleteUtil.setItemListener(autoTv, object -> {
			if(isOrdering) {
			    if(isFromOrders) RadiologyFilterModel.getInstance().orderingProvider = RadiologyUtil.getRadiologyPro(object);
			    else RadiologyFilterModel.getInstanceResults().orderingProvider = RadiologyUtil.getRadiologyPro(object);
            } else {
                if(isFromOrders) RadiologyFilterModel.getInstance().assignTo = RadiologyUtil.getRadiologyPro(object);
                else RadiologyFilterModel.getInstanceResults().assignTo = RadiologyUtil.getRadiologyPro(object);
			}
			showProvider(isOrdering);
        });

	}

	/**
	 * Switches one provider section between its search box and a chip for the chosen provider. For
	 * ordering, an invalid stored provider hides the chip, shows the search box, empties it and
	 * returns. For assign-to, the chip layout and search box are swapped by the same validity
	 * test. When valid, execution falls through to fill the chip.
	 */
	private void showProvider(final boolean isOrdering) {
		View providerLayout;
		if (isOrdering) providerLayout = mAQuery.id(R.id.llOrderingAutoTv).getView();
		else providerLayout = mAQuery.id(R.id.llAssignToAutoTv).getView();
		if(isOrdering) {
			if(isFromOrders) {
				if (!RadiologyFilterModel.getInstance().isValidOrderingProvider()) {
					providerLayout.setVisibility(View.GONE);
					showOrdProTv(true);
					mOrderingAutoTv.setText("");
					return;
				} else showOrdProTv(false);
			} else {
				if (!RadiologyFilterModel.getInstanceResults().isValidOrderingProvider()) {
					providerLayout.setVisibility(View.GONE);
					showOrdProTv(true);
					mOrderingAutoTv.setText("");
					return;
				} else showOrdProTv(false);
			}
		} else {
			if(isFromOrders) {
				if (RadiologyFilterModel.getInstance().isValidAssignToProvider()) {
					providerLayout.setVisibility(View.VISIBLE);
					mAQuery.id(R.id.assignToAutoTV).visibility(View.GONE);
				} else {
					providerLayout.setVisibility(View.GONE);
					mAQuery.id(R.id.assignToAutoTV).visibility(View.VISIBLE);
					mAssignToAutoTv.setText("");
					return;
				}
			} else {
				if (RadiologyFilterModel.getInstanceResults().isValidAssignToProvider()) {
					providerLayout.setVisibility(View.VISIBLE);
					mAQuery.id(R.id.assignToAutoTV).visibility(View.GONE);
				} else {
					providerLayout.setVisibility(View.GONE);
					mAQuery.id(R.id.assignToAutoTV).visibility(View.VISIBLE);
					mAssignToAutoTv.setText("");
					return;
				}
			}
		}

		// From here on a valid provider is stored. The chip gets the name, or getFormatTextNA's
		// fallback, and the role line stays hidden.
		providerLayout.setVisibility(View.VISIBLE);
		RoundedImageView imageView = (RoundedImageView) providerLayout.findViewById(R.id.imgSearchedProvider);

		TextView providerNameTV = (TextView) providerLayout.findViewById(R.id.tvSearchedProviderName);
		TextView providerDetailTV = (TextView) providerLayout.findViewById(R.id.tvSearchedProviderRole);
		providerDetailTV.setVisibility(View.GONE);
		if(isOrdering) {
			if(isFromOrders) providerNameTV.setText(TextUtils.getFormatTextNA(RadiologyFilterModel.getInstance().orderingProvider.name));
			else providerNameTV.setText(TextUtils.getFormatTextNA(RadiologyFilterModel.getInstanceResults().orderingProvider.name));
		} else {
			if(isFromOrders) providerNameTV.setText(TextUtils.getFormatTextNA(RadiologyFilterModel.getInstance().assignTo.name));
			else providerNameTV.setText(TextUtils.getFormatTextNA(RadiologyFilterModel.getInstanceResults().assignTo.name));
		}

		// Removing needs confirmation. Only when the dialog reports which == 0 is the provider
		// replaced with an empty RadiologyProvider, after which showProvider runs again to redraw
		// the section from that empty value.
		providerLayout.findViewById(R.id.imgCrossProvider).setOnClickListener(v -> DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG,
            which -> {
				if(which == 0) {
				    if(isOrdering) {
				        if(isFromOrders) RadiologyFilterModel.getInstance().orderingProvider = new RadiologyProvider();
						else RadiologyFilterModel.getInstanceResults().orderingProvider = new RadiologyProvider();
                    } else {
                        if(isFromOrders) RadiologyFilterModel.getInstance().assignTo = new RadiologyProvider();
                        else RadiologyFilterModel.getInstanceResults().assignTo = new RadiologyProvider();
					}
					showProvider(isOrdering);
                }
        }));

        String id = NONE;
		if(isOrdering) {
			if(isFromOrders)  id = RadiologyFilterModel.getInstance().orderingProvider.id;
			else id = RadiologyFilterModel.getInstanceResults().orderingProvider.id;
		} else {
			if(isFromOrders) id = RadiologyFilterModel.getInstance().assignTo.id;
			else id = RadiologyFilterModel.getInstanceResults().assignTo.id;
		}
		// The photo is fetched only for an id that passes isTextValid; otherwise the image view
		// keeps whatever it showed.
		if(isTextValid(id)) BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(id), imageView, R.drawable.male_contact_picture_circle);
	}

	/**
	 * Only the ordering search box is toggled here; the chip layout is handled by the caller.
	 */
	private void showOrdProTv(boolean showTv) {
		mAQuery.id(R.id.orderingProviderAutoTV).visibility(showTv ? View.VISIBLE : View.GONE);
	}

	/**
	 * A non-null test is shown as a "codes - description" chip in place of the search box. Null
	 * does more than hide: it also clears the stored test in the active model.
	 */
	private void populateTestObservation(SearchRadiology test) {
		if (test != null) {
			mObservationLayout.setVisibility(View.VISIBLE);
			mTestAutoTVLayout.setVisibility(View.GONE);
			mTestItemTv.setText(test.codes + " - " + test.description);
		} else {
			if(isFromOrders) RadiologyFilterModel.getInstance().test = null;
			else RadiologyFilterModel.getInstanceResults().test = null;
			mTestAutoTVLayout.setVisibility(View.VISIBLE);
			mObservationLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The returned list is never null. A blank response or a parse error gives an empty or partly
	 * filled list, and the exception goes to the log instead of reaching the adapter.
	 */
	private ArrayList<AutoCompleteObject> getSuggestionList(String response) {
		ArrayList<AutoCompleteObject> suggestionsList = new ArrayList<>();
		try {
			List<SearchRadiology> searchRadiologyList;
			// getDataStr is applied first, so Gson parses the payload it returns rather than the
			// raw response.
			response = GsonUtil.getDataStr(response);
			Type listType = new TypeToken<List<SearchRadiology>>(){}.getType();
			searchRadiologyList = GsonUtil.getGson().fromJson(response, listType);
			// Each test's label is built like the chip text, e.g. codes "X1" and description
			// "Chest" give "X1 - Chest".
			if(searchRadiologyList != null && !searchRadiologyList.isEmpty())
				for (SearchRadiology radiology : searchRadiologyList)
					suggestionsList.add(AutoCompleteObject.getAutoObject(radiology, "", radiology.codes + " - " + radiology.description));
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		return suggestionsList;
	}

	/**
	 * Unlike setAutoCompleteFields, responses are checked with ServiceUtil.isNotValidResp first,
	 * and an invalid one leaves the suggestions untouched.
	 */
	private void setOrderingProviderAutoCompleteFields(final AutoCompleteTextView autoTv, int viewId) {
		AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
		String url = ProviderUtil.getDocUrl(NONE, NONE);
		adapterUtil.setParams(getActivity(), mAQuery, url, viewId, (response, uiRefreshListener) -> {

			if (ServiceUtil.isNotValidResp(getAct(), response)) return;
			uiRefreshListener.setRequiredData(CCMUtil.getSuggestionList(response));
        });
		autoTv.setAdapter(adapterUtil.getAutocompleteAdapter());
		// A pick is always stored in the orders model via getInstance(), whatever isFromOrders is.
		// The chip is filled and then both the chip and search box are hidden.
		AutoCompleteUtil.setItemListener(autoTv, object -> {
			RadiologyFilterModel.getInstance().orderingProvider = RadiologyUtil.getRadiologyPro(object);
            setProviderValues(RadiologyFilterModel.getInstance().orderingProvider, mllOrderingProvider);
			mllOrderingProvider.setVisibility(View.GONE);
			mOrderingAutoTv.setVisibility(View.GONE);
		});
	}

	/**
	 * Fills a provider chip with name and speciality. Its cross clears orderingProvider to null
	 * after confirmation and shows the ordering search box again.
	 */
	private void setProviderValues(final RadiologyProvider provider, final LinearLayout layout) {
		RoundedImageView imageView = (RoundedImageView) layout.findViewById(R.id.imgSearchedProvider);
		TextView providerNameTV = (TextView) layout.findViewById(R.id.tvSearchedProviderName);
		TextView providerDetailTV = (TextView) layout.findViewById(R.id.tvSearchedProviderRole);

		providerNameTV.setText(TextUtils.getFormatTextNA(provider.name));
		providerDetailTV.setText(TextUtils.getFormatTextNA(provider.speciality));

		layout.findViewById(R.id.imgCrossProvider).setOnClickListener(view -> DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG,
                which -> {
					if(which == 0) {
						mllOrderingProvider.setVisibility(View.GONE);
						mOrderingAutoTv.setVisibility(View.VISIBLE);
						if(isFromOrders) RadiologyFilterModel.getInstance().orderingProvider = null;
						else RadiologyFilterModel.getInstanceResults().orderingProvider = null;
					}
				}
		));

		// No id check is made here, unlike showProvider; the drawable is the placeholder passed to
		// the loader.
		BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(provider.id), imageView, R.drawable.male_contact_picture_circle);
	}

	/**
	 * The title bar and listeners are cleared before super.onDestroyView, while the view
	 * references still point at live views.
	 */
	@Override
	public void onDestroyView() {
		hideTitleBarBelowTv();
		clearFieldsReference();
		super.onDestroyView();
	}

	/**
	 * Each clear helper returns the value that is stored back into the field.
	 */
	private void clearFieldsReference() {
		mStatusSp = clearSpListener(mStatusSp);
		mRadiologyPracticeSp = clearSpListener(mRadiologyPracticeSp);
		mFilterTypeSp = clearSpListener(mFilterTypeSp);
		mOrderingAutoTv = clearAutoListener(mOrderingAutoTv);
		testProviderAutoTV = clearAutoListener(testProviderAutoTV);
		mAssignToAutoTv = clearAutoListener(mAssignToAutoTv);
	}

	/**
	 * Fills the filter-type spinner with the server search fields plus a local "Date" entry. It
	 * picks the test filter when no basic filter is stored, and sets up the status and practice
	 * spinners.
	 */
	private void setSpinnersData() {
		if(RadiologySettingsModel.getInstance().isValidSearchFields()){
			// Copies the list, so appending the Date entry leaves the settings model's
			// searchFields unchanged.
			ArrayList<MetaKeyTitle> filterList = new ArrayList<>( RadiologySettingsModel.getInstance().response.data.searchFields );
			MetaKeyTitle dateFilter = new MetaKeyTitle();
			dateFilter.key = DATE;
			dateFilter.title = "Date";
			filterList.add( dateFilter );
			SpinnerUtil.setSpinnerAdapter(getActivity(), mFilterTypeSp, SpinnerUtil.getSpinnerData(filterList), object -> showFilter((MetaKeyTitle) object.dataItem));
		}

		// After onCreate has nulled selectedBasicFilter this branch always runs. It stores the
		// test filter from getFilterByKey and applies it through showFilter.
		if(isFromOrders){
			if(RadiologyFilterModel.getInstance().selectedBasicFilter == null){
				RadiologyFilterModel.getInstance().selectedBasicFilter = RadiologyUtil.getFilterByKey(FILTER_TEST, RadiologySettingsModel.getInstance().response.data.searchFields);
				showFilter(RadiologyFilterModel.getInstance().selectedBasicFilter);
			}
		} else {
			if(RadiologyFilterModel.getInstanceResults().selectedBasicFilter == null){
				RadiologyFilterModel.getInstanceResults().selectedBasicFilter = RadiologyUtil.getFilterByKey(FILTER_TEST, RadiologySettingsModel.getInstance().response.data.searchFields);
				showFilter(RadiologyFilterModel.getInstanceResults().selectedBasicFilter);
			}
		}

		// Orders use the order status list and results use the result status list; each pick is
		// stored in the matching model's status.
		if(RadiologySettingsModel.getInstance().isValidStatus() && isFromOrders) {
			SpinnerUtil.setSpinnerAdapter(getActivity(), mStatusSp, SpinnerUtil.getSpinnerData(RadiologySettingsModel.getInstance().response.data.orderStatus),
                object -> RadiologyFilterModel.getInstance().status = (MetaKeyValue) object.dataItem);
		}

		if(RadiologySettingsModel.getInstance().isValidResultStatus() && !isFromOrders ) {
			SpinnerUtil.setSpinnerAdapter(getAct(), mStatusSp, SpinnerUtil.getSpinnerData(RadiologySettingsModel.getInstance().response.data.resultStatus),
                object -> RadiologyFilterModel.getInstanceResults().status = (MetaKeyValue) object.dataItem);
		}

		// Practice state is read from the orders model here in both modes. When it has no valid
		// practice, the first practice from settings is applied, and the spinner then shows the
		// stored practice's toString().
		if(RadiologySettingsModel.getInstance().isValidRadiologyPractice()){

			SpinnerUtil.setSpinnerAdapter(getAct(), mRadiologyPracticeSp, SpinnerUtil.getSpinnerData(RadiologySettingsModel.getInstance().response.data.radiologyPractice),
                object -> updateRadiologySp((MetaIdName) object.dataItem));

			if(!RadiologyFilterModel.getInstance().isValidPractice())
				updateRadiologySp(RadiologySettingsModel.getInstance().response.data.radiologyPractice.get(0));
			
			if(RadiologyFilterModel.getInstance().isValidPractice()) SpinnerUtil.setSpinnerDefaultData(mRadiologyPracticeSp, RadiologyFilterModel.getInstance().radiologyPractice.toString());
		}
	}

	/**
	 * For orders it also retargets the test search URL to the current patient and the new
	 * practice, as long as the test adapter exists and the practice is valid. For results only the
	 * practice is stored.
	 */
	private void updateRadiologySp(MetaIdName radiologyIdName){

		if(isFromOrders) {
			RadiologyFilterModel.getInstance().radiologyPractice = radiologyIdName;

			if(mAdapterUtil!=null && RadiologyFilterModel.getInstance().isValidPractice()){
				mAdapterUtil.updateDynamicUrl(RadiologyUtil.getObservationUrl(getPatPid(), RadiologyFilterModel.getInstance().getRadPracId()));
			}
		} else RadiologyFilterModel.getInstanceResults().radiologyPractice = radiologyIdName;
	}

	/**
	 * Advanced mode. It rebuilds the test search adapter, hides the filter-type spinner and shows
	 * every criterion field. It then redraws the assign-to section from the model.
	 */
	private void showAllFilters(){
		manageTestProviderAutoTv();
		mAQuery.id(R.id.spFilterType).visibility(View.GONE);
		showView(mAQuery, R.id.spLaboratery);
		showView(mAQuery, R.id.layout_location);
		showView(mAQuery, R.id.etOrderNo);
		showView(mAQuery, R.id.testProviderAutoTV);
		showView(mAQuery, R.id.orderingProviderAutoTV);
		showView(mAQuery, R.id.assignToAutoTV);
		showView(mAQuery, R.id.llDates);
		showView(mAQuery, R.id.etFromDate);
		showView(mAQuery, R.id.etToDate);
		showView(mAQuery, R.id.spStatus);
		showProvider(false);


	}

    /**
     * Basic mode for one filter key. It clears all inputs, resets the model and stores the chosen
     * filter. Then, for each criterion, it shows the field when the key matches and otherwise
     * hides it and nulls its model value.
     */
    private void showFilter(final MetaKeyTitle selectedFilter) {
		// The practice spinner is hidden first and shown again further down only for the practice
		// or test key.
		mAQuery.id(R.id.spLaboratery).visibility(View.GONE);
		showView(mAQuery, R.id.spFilterType);
        // The field blanking runs 350 ms later, so it also wipes text set in the meantime by this
        // pass.
        clearAllFields();
        if(isFromOrders) populateTestObservation(RadiologyFilterModel.getInstance().test);
		else populateTestObservation(RadiologyFilterModel.getInstanceResults().test);

        // onClearDataResult is called on the orders instance from getInstance(), while the
        // selected filter goes to the results instance.
        if(isFromOrders) {
			RadiologyFilterModel.getInstance().onClearData();
			RadiologyFilterModel.getInstance().selectedBasicFilter = selectedFilter;
		}
		else {
			RadiologyFilterModel.getInstance().onClearDataResult();
			RadiologyFilterModel.getInstanceResults().selectedBasicFilter = selectedFilter;
		}


        // The test key rebuilds the search adapter and shows the search box. Any other key hides
        // it and drops both test and keyword from the model.
        if (isEqualStr(selectedFilter.key, FILTER_TEST)) {
			manageTestProviderAutoTv();
			showView(mAQuery, R.id.testProviderAutoTV);
			populateTestObservation(null);
        } else {
			populateTestObservation(null);
			mAQuery.id(R.id.testProviderAutoTV).visibility(View.GONE);
			testProviderAutoTV.setText("");
			if(isFromOrders) {
				RadiologyFilterModel.getInstance().test = null;
				RadiologyFilterModel.getInstance().keyword = null;
			} else {
				RadiologyFilterModel.getInstanceResults().test = null;
				RadiologyFilterModel.getInstanceResults().keyword = null;
			}
        }

        // The practice spinner belongs to both the practice and test filters, because the practice
        // narrows the test search URL.
        if (isEqualStr(selectedFilter.key, RADIOLOGY_PRACTICE_ID) || isEqualStr(selectedFilter.key, FILTER_TEST)) showView(mAQuery, R.id.spLaboratery);
        else {
			mAQuery.id(R.id.spLaboratery).visibility(View.GONE);
			if(isFromOrders) RadiologyFilterModel.getInstance().radiologyPractice = null;
			else RadiologyFilterModel.getInstanceResults().radiologyPractice = null;
		}

        if (isEqualStr(selectedFilter.key, LOCATION_ID)) showView(mAQuery, R.id.layout_location);
		else {
			mAQuery.id(R.id.layout_location).visibility(View.GONE);
			if(isFromOrders) RadiologyFilterModel.getInstance().location = null;
			else RadiologyFilterModel.getInstanceResults().location = null;
		}

        if (isEqualStr(selectedFilter.key, ORDER_NUMBER)) showView(mAQuery, R.id.etOrderNo);
        else {
			mAQuery.id(R.id.etOrderNo).visibility(View.GONE);
			mOrderNoEt.setText("");
			if(isFromOrders) RadiologyFilterModel.getInstance().orderNo = null;
			else RadiologyFilterModel.getInstanceResults().orderNo = null;
		}

        // For the ordering-provider key, showProvider(true) picks between chip and search box;
        // other keys hide both and null orderingProvider.
        if (isEqualStr(selectedFilter.key, ORDER_PROVIDER_ID)) showProvider(true);
        else {
			mAQuery.id(R.id.llOrderingAutoTv).visibility(View.GONE);
			mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.GONE);
			if(isFromOrders) RadiologyFilterModel.getInstance().orderingProvider = null;
			else RadiologyFilterModel.getInstanceResults().orderingProvider = null;
		}

        if (isEqualStr(selectedFilter.key, ASSIGNED_TO)) showProvider(false);
        else {
			mAQuery.id(R.id.llAssignToAutoTv).visibility(View.GONE);
			mAQuery.id(R.id.assignToAutoTV).visibility(View.GONE);
			if(isFromOrders) RadiologyFilterModel.getInstance().assignTo = null;
			else RadiologyFilterModel.getInstanceResults().assignTo = null;
		}

        // The three date checks combine. For key DATE, the DATE_FROM and DATE_TO branches first
        // hide both inputs and the last check shows both again. For key DATE_FROM, the from input
        // is shown, the DATE_TO branch nulls toDate, and the final DATE branch then nulls fromDate
        // and toDate in the model as well.
        if (isEqualStr(selectedFilter.key, DATE_FROM)) {
            showView(mAQuery, R.id.etFromDate);
			mAQuery.id(R.id.etToDate).visibility(View.GONE);
        } else {
			mAQuery.id(R.id.etFromDate).visibility(View.GONE);
			if(isFromOrders) RadiologyFilterModel.getInstance().fromDate = null;
			else RadiologyFilterModel.getInstanceResults().fromDate = null;
		}

        // Mirrors the from-date case: the to input is shown and the from input hidden.
        if (isEqualStr(selectedFilter.key, DATE_TO)) {
            showView(mAQuery, R.id.etToDate);
			mAQuery.id(R.id.etFromDate).visibility(View.GONE);
        } else {
			mAQuery.id(R.id.etToDate).visibility(View.GONE);
			if(isFromOrders) RadiologyFilterModel.getInstance().toDate = null;
			else RadiologyFilterModel.getInstanceResults().toDate = null;
		}

        if(isEqualStr(selectedFilter.key, STATUS)){
            showView(mAQuery, R.id.spStatus);
        } else {
			mAQuery.id(R.id.spStatus).visibility(View.GONE);
			if(isFromOrders) RadiologyFilterModel.getInstance().status = null;
			else RadiologyFilterModel.getInstanceResults().status = null;
		}
        // Any key other than DATE nulls both model dates, including DATE_FROM and DATE_TO.
        if(isEqualStr(selectedFilter.key, DATE)){
            showView(mAQuery, R.id.etToDate);
            showView(mAQuery, R.id.etFromDate);
        } else {
		    if(isFromOrders) {
		        RadiologyFilterModel.getInstance().fromDate = null;
		        RadiologyFilterModel.getInstance().toDate = null;
            } else {
				RadiologyFilterModel.getInstanceResults().fromDate = null;
				RadiologyFilterModel.getInstanceResults().toDate = null;
			}
        }
	}

	/**
	 * Posted on mUiHandler with a 350 ms delay. When showFilter runs in onViewCreated, this task
	 * is posted before the 350 ms task from setPrePopulatedData.
	 */
	private void clearAllFields(){
        mUiHandler.postDelayed(() -> {
            mOrderNoEt.setText(NONE);
            testProviderAutoTV.setText(NONE);
            mOrderingAutoTv.setText(NONE);
            mAssignToAutoTv.setText(NONE);
            mStatusSp.setText(NONE);
            mRadiologyPracticeSp.setText(NONE);
            mLocationEt.setText(NONE);
            mFromDateEt.setText(NONE);
            mToDateEt.setText(NONE);
        }, 350L);
    }

	/**
	 * After 350 ms, copies the order number, dates and location name from the getInstance() model
	 * into the inputs. The filter-type spinner shows the stored basic filter's title, or the test
	 * label when none is stored.
	 */
	private void setPrePopulatedData() {
		new Handler().postDelayed(() -> {
        	setFieldDefaultValue(mOrderNoEt, RadiologyFilterModel.getInstance().orderNo);
			setFieldDefaultValue(mFromDateEt, RadiologyFilterModel.getInstance().fromDate);
			setFieldDefaultValue(mToDateEt, RadiologyFilterModel.getInstance().toDate);
			setFieldDefaultValue(mLocationEt, ( RadiologyFilterModel.getInstance().isValidLocation()) ? RadiologyFilterModel.getInstance().location.name : NONE);

			if(isFromOrders) {
				if(RadiologyFilterModel.getInstance().selectedBasicFilter == null) mFilterTypeSp.setText(getStr(R.string.radiology_label_test));
				else mFilterTypeSp.setText(RadiologyFilterModel.getInstance().selectedBasicFilter.title);
			} else {
				if(RadiologyFilterModel.getInstanceResults().selectedBasicFilter == null) mFilterTypeSp.setText(getStr(R.string.radiology_label_test));
				else mFilterTypeSp.setText(RadiologyFilterModel.getInstanceResults().selectedBasicFilter.title);
			}

		}, 350);
	}

	/**
	 * Text is written only when getFormatText(value) is not empty, so a blank model value leaves
	 * the field as it is.
	 */
	private void setFieldDefaultValue(EditText et, String value) {
		if (!TextUtils.getFormatText(value).isEmpty()) et.setText(value);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Copies the free-form inputs into the active model. Dates go through
	 * DateTimeUtil.getServerDate and are then turned into strings by appending "". Typed test text
	 * becomes the keyword only when no valid test was picked from suggestions.
	 */
	private void saveFormData(){
	    if(isFromOrders) {
			RadiologyFilterModel.getInstance().fromDate = DateTimeUtil.getServerDate(mFromDateEt.getText().toString()) + "";
			RadiologyFilterModel.getInstance().toDate = DateTimeUtil.getServerDate(mToDateEt.getText().toString()) + "";
			if( !RadiologyFilterModel.getInstance().isValidTest() ) RadiologyFilterModel.getInstance().keyword = testProviderAutoTV.getText() + "";
			RadiologyFilterModel.getInstance().orderNo = mOrderNoEt.getText() + "";
		} else {
			RadiologyFilterModel.getInstanceResults().fromDate = DateTimeUtil.getServerDate(mFromDateEt.getText().toString()) + "";
			RadiologyFilterModel.getInstanceResults().toDate = DateTimeUtil.getServerDate(mToDateEt.getText().toString()) + "";
			if( !RadiologyFilterModel.getInstanceResults().isValidTest() ) RadiologyFilterModel.getInstanceResults().keyword = testProviderAutoTV.getText() + "";
			RadiologyFilterModel.getInstanceResults().orderNo = mOrderNoEt.getText() + "";
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void showHideKeyboard(boolean show) {
		handleKeyboard(show, R.id.llBottomButtons);
	}

	/**
	 * Must be called before search is pressed for the caller to be notified; a later call replaces
	 * the earlier listener.
	 */
	public void setOnDoneListener(OnDoneListener onDoneListener) {
		mOnDoneListener = onDoneListener;
	}

	/**
	 * Does nothing unless settings hold valid locations. The first selected entry becomes the
	 * model's location and the field shows its name, or "Location" when the entry is null. Errors
	 * while applying the selection are logged.
	 */
	private void shownLocationDialog(){
		if(RadiologySettingsModel.getInstance().isValidLocation()){
			List<MetaIdName> preSelectedLocations = new ArrayList<>();
			if(isFromOrders && RadiologyFilterModel.getInstance().isValidLocation())preSelectedLocations.add(RadiologyFilterModel.getInstance().location);
			else if(RadiologyFilterModel.getInstanceResults().isValidLocation())preSelectedLocations.add(RadiologyFilterModel.getInstanceResults().location);
			// An empty list is passed as the selection, so preSelectedLocations is not handed to
			// the dialog.
			LocationUtil.loadLocationSearchDialog(this, RadiologySettingsModel.getInstance().response.data.locations, new ArrayList(), true, true, selectedIdNameList -> {
                try{
                    if(ListUtil.isValidList(selectedIdNameList)){
                    	MetaIdName location = (MetaIdName) selectedIdNameList.get(0);
                    	if(isFromOrders) RadiologyFilterModel.getInstance().location = location;
                    	else RadiologyFilterModel.getInstanceResults().location = location;
                        mLocationEt.setText(location!=null?location.name:"Location");

                    }
                }catch (Exception ex){
                    Logger.logException(ex);
                }
            });
		}
	}
	
	/**
	 * Callback fired after the form has been saved and has passed isValidFilters, just before the
	 * model is marked as filtering and the fragment pops.
	 */
	public interface OnDoneListener{
		public void performDone();
	}
}
