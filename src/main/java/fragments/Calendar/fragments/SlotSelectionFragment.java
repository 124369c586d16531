/*
 * Lets the user pick a provider, a facility and a date, then loads and lists that provider's time
 * slots for the chosen day. The provider comes either from the fragment arguments or from an
 * autocomplete search. The facility comes from the appointment's stored location or from a
 * location dialog, and the date comes from a date picker that writes into the date button.
 * Provider pick, location pick and date change each call getSelectedDayDetails, which only
 * requests slots once both a provider id and a facility are set. The response goes into the shared
 * SlotDetailModel singleton, which the list adapter reads; tapping a free slot validates it and
 * then opens the add-appointment flow or goes back.
 */
package fragments.Calendar.fragments;

import activities.DocToMeApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.models.Facility;
import fragments.Calendar.models.SlotDetailModel;
import fragments.Fax.utils.FaxUtil;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.TCM.TCMUtil;
import fragments.TeleMedicine.Utils.GarvaVoUtil;

import java.util.ArrayList;

import models.Provider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.AppointmentService;
import services.BaseService;
import services.CallBack;

import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class SlotSelectionFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance, which writes the appointment and provider, and onCreate,
     * which reads them back.
     */
    private static final String KEY_APPOINTMENT = "keyAppointment";
    private static final String KEY_PROVIDER = "providerKey";

    private AppointmentService appointmentService;
    /**
     * An empty value here means "no provider" to getSelectedDayDetails; the remove-provider icon
     * resets it to "".
     */
    private String selectedProviderId = NONE;
    /**
     * Either taken from the arguments or built from an autocomplete pick; a slot tap shows a
     * "Provider not selected" toast while this is null.
     */
    private Provider mSelectedProvider;
    /**
     * Null means no location chosen, which is all isValidLoc tests; it is set from the
     * appointment's stored location or from the location dialog.
     */
    private Facility mSelectedFacility;
    /**
     * When present, a slot tap writes the chosen location and the slot's dateTime into it before
     * it is passed to the add-appointment flow.
     */
    private Appointment mSelectedAppointment;
    private ListView mSlotsListView;
    private Button btnAppointmentDate;
    private RoundedImageView imgProvider;
    private EditText mLocationEt;
    private AutoCompleteTextView autoProviders;
    private SlotListAdapter mSlotAdapter;
    private LinearLayout llProviderPanel;
    private TextView tvSearchedProvider, tvProviderSpeciality;
    private View divider;
    /**
     * Navigation direction from the arguments, checked against the GarvaVo, RPM, TCM and
     * link-and-schedule flows to change the controls and the post-selection route.
     */
    private String mNavDirection = NONE;

    /**
     * Either object may be null; onCreate then leaves the matching field null and the fragment
     * starts with no provider or no appointment.
     */
    public static SlotSelectionFragment newInstance(Appointment mAppointment, Provider mSelectedProvider, String dirName) {

        SlotSelectionFragment frag = new SlotSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_APPOINTMENT, mAppointment);
        bundle.putSerializable(KEY_PROVIDER, mSelectedProvider);
        Util.putDirKey(bundle, dirName);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appointmentService = new AppointmentService(getActivity());
        // Both fields are read only when the arguments pass isValidArgs; the direction below is
        // read either way.
        if (isValidArgs()) {
            mSelectedAppointment = (Appointment) getSerialize(KEY_APPOINTMENT);
            mSelectedProvider = (Provider) getSerialize(KEY_PROVIDER);

        }
        mNavDirection = getArgDirStr();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_slot_selection,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view lookup in initializeUIControls goes through mAQuery, so it must be created
        // first.
        mAQuery = new AQuery(getActivity(), view);
        initializeUIControls();
        // The options request is asynchronous; populateAppointmentData runs on its response and
        // may set the facility after this method has returned.
        getAppointmentOptions();
        // With a provider passed in, the search box is hidden and slots are requested at once; if
        // no facility is set yet, the list only shows the "select location" prompt.
        if (mSelectedProvider != null) {
            selectedProviderId = mSelectedProvider.id;
            setProviderData(mSelectedProvider.name, mSelectedProvider.specialty);
            toggleAutocompleteView(false);
            getSelectedDayDetails();
        }
        // Fills the location field from the facility, or with NONE when none is chosen.
        updateLocation();
    }

    private void initializeUIControls() {
        imgProvider = (RoundedImageView) mAQuery.id(R.id.imgUser).getView();
        mSlotsListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        // The transparent divider with a height of 10 spaces the rows apart without drawing a line
        // between them.
        mSlotsListView.setDivider(ContextCompat.getDrawable(getAct(), R.drawable.tranparent_drawable));
        mSlotsListView.setDividerHeight(10);

        // The location input is not editable; clicking it opens the location search dialog
        // instead.
        mLocationEt = Util.getDisableFloatingInput(mAQuery, "Location", R.id.et_location,
                true, null, false);
        mLocationEt.setOnClickListener(mView -> {
            shownLocationDialog();
        });
        btnAppointmentDate = getBtn(mAQuery, R.id.btnAppDate);
        autoProviders = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.autoCompleteProvider, "Search Provider",
                false);
        tvSearchedProvider = getTV(mAQuery, R.id.tvUserName);
        tvProviderSpeciality = getTV(mAQuery, R.id.tvUserSpeciality);
        llProviderPanel = getLinearLayout(R.id.llUserPanel, mAQuery);
        ImageView imgView = getImgView(mAQuery, R.id.imgRemoveProvider);
        divider = getView(mAQuery, R.id.providerDivider);
        setProviderSearchLayout();
        // The picker writes the chosen date into the button's text, and the listener then reloads
        // slots; getSelectedDayDetails reads the date back from that text, so the button is the
        // only place the date is kept.
        btnAppointmentDate.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), btnAppointmentDate, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(this::getSelectedDayDetails);
        });
        setAppointmentDate();
        // Clears the provider id and search text, shows the search box again and empties the slot
        // list.
        imgView.setOnClickListener(view -> {
            autoProviders.setText("");
            selectedProviderId = "";
            toggleAutocompleteView(true);
            setEmptyAdapter();
        });

        // Coming from GarvaVo, the provider stays fixed and cannot be removed.
        if (GarvaVoUtil.isFromGarvaVo(mNavDirection)) {
            goneView(mAQuery, R.id.imgRemoveProvider);
        }
        // RPM enrollment locks the provider: the search is disabled and both the search icon and
        // the remove icon are hidden.
        if (RPMUtil.isFromRpmEnrollment(mNavDirection)) {
            autoProviders.setEnabled(false);
            AutoCompleteUtil.hideAutoCompleteImage(mAQuery, R.id.autoCompleteProvider);
            goneViews(imgView);
        }
    }

    /**
     * Both dates are put into display format before comparing; it returns false if the date is
     * after the max or before the min. For example, a date two days past the max fails the first
     * test. It returns true whenever no complexity or no max date is set.
     */
    private boolean appointmentDateCheckOnComplexity(String strDate) {
        //If reschedule is through TCM and complexity present then the date must lie within the complexity date range
        if (TextUtils.isValidValues(TCMUtil.complexity) && TextUtils.isValidValues(TCMUtil.complexityMaxDateForAppointment)) {
            String date = DateTimeUtil.getDisplayDate(strDate);
            String maxComplexityDate = DateTimeUtil.getDisplayDate(TCMUtil.complexityMaxDateForAppointment);
            String minComplexityDate = DateTimeUtil.getDisplayDate(TCMUtil.complexityMinDateForAppointment);

            if (DateTimeUtil.isStartDateGreater(date, maxComplexityDate)) {
                return false;
            } else if (DateTimeUtil.isStartDateGreater(minComplexityDate, date)) {
                return false;
            }
        }
        return true;
    }

    private void setProviderSearchLayout() {
        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        String param = "1";
        String url = ProviderUtil.getDocUrl(param, "");
        // The raw autocomplete response is parsed by getSuggestionList and handed back to the
        // adapter as its suggestion data.
        adapterUtil.setParams(getActivity(), mAQuery, url, R.id.autoCompleteProvider,
                (object, autoCompleteDataListener) -> autoCompleteDataListener.setRequiredData(getSuggestionList(object)));
        autoProviders.setAdapter(adapterUtil.getAutocompleteAdapter());
        autoProviders.setOnItemClickListener((adapterView, view, position, id) -> {
            // Builds a new Provider from the picked suggestion, copies the current facility into
            // it, shows its panel and reloads slots for it.
            AutoCompleteObject autoObj = (AutoCompleteObject) adapterView.getItemAtPosition(position);
            selectedProviderId = autoObj.id + "";
            mSelectedProvider = new Provider();
            mSelectedProvider.id = autoObj.id + "";
            mSelectedProvider.name = autoObj.name + "";
            mSelectedProvider.specialty = autoObj.speciality + "";
            setProLocation();
            setProviderData(mSelectedProvider.name, mSelectedProvider.specialty);
            toggleAutocompleteView(false);
            getSelectedDayDetails();
        });
    }

    /**
     * Only copies when a facility is chosen; otherwise the provider's location fields stay as they
     * were.
     */
    private void setProLocation() {
        if (isValidLoc()) {//If location is set from the Location dialog
            mSelectedProvider.locationId = mSelectedFacility.id;
            mSelectedProvider.locationName = mSelectedFacility.name;
        }
    }

    private void setAppointmentDate() {
        // Defaults to the current date, replaced by the appointment's start time when it has one.
        String dateStr = DateTimeUtil.getCurrentDate(true);
        if (mSelectedAppointment != null && TextUtils.isValidValues(mSelectedAppointment.startTime))
            dateStr = DateTimeUtil.getDisplayDate(mSelectedAppointment.startTime);

        btnAppointmentDate.setText(dateStr);
    }

    private void getAppointmentOptions() {
        AppointmentUtil.getInstance().getAppointmentOptions(getActivity(), false, response -> populateAppointmentData());
    }

    private void getSelectedDayDetails() {
        SlotDetailModel.getInstance().onClearData();
        // Without a provider id or a facility no request is sent; only the empty-list prompt
        // changes.
        if (selectedProviderId.isEmpty() || !isValidLoc()) {
            Util.setListViewEmptyViewText(mAQuery, "Please select location to see available time slots");
            return;
        }

        String selectedDate = btnAppointmentDate.getText() + "";
        // The button holds MM/dd/yyyy text, which is converted to yyyy-MM-dd for the service and
        // for the complexity check.
        selectedDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", selectedDate);
        // During a TCM reschedule, a date outside the complexity range is sent as an empty string.
        if (TCMUtil.rescheduleForTcm && !appointmentDateCheckOnComplexity(selectedDate)) {
            selectedDate = "";
        }
        // The fourth argument is true for TCM or RPM navigation. The callback is given this
        // fragment and the name getSlotDetailCallBack as a string, so renaming that method means
        // changing the string too.
        appointmentService.getDayDetails(selectedProviderId,
                selectedDate, mSelectedFacility.id,
                TCMUtil.isFromTCM(mNavDirection) || RPMUtil.isFromRpm(mNavDirection),
                new CallBack(this, "getSlotDetailCallBack"), true);
    }


    /**
     * Stores the response in the shared model first; the list is filled only when the response
     * code reads "0" and the model's data is valid, otherwise it is emptied.
     */
    public void getSlotDetailCallBack(Object caller, Object response) {
        SlotDetailModel.getInstance().setList((SlotDetailModel) response);

        if (("" + SlotDetailModel.getInstance().response.code)
                .equalsIgnoreCase("0")
                && SlotDetailModel.getInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            setSlotsAdapter();
        } else {
            setEmptyAdapter();
        }
    }


    /**
     * The adapter wraps the singleton's slot list directly rather than a copy made here.
     */
    private void setSlotsAdapter() {
        mSlotAdapter = new SlotListAdapter(getAct(), SlotDetailModel
                .getInstance().response.data.slots);
        mSlotsListView.setAdapter(mSlotAdapter);
    }

    /**
     * Detaches any adapter, notifies the previous one, and shows the "no schedule" message in the
     * empty view.
     */
    private void setEmptyAdapter() {
        mSlotsListView.setAdapter(null);
        if (mSlotAdapter != null)
            mSlotAdapter.notifyDataSetChanged();
        Util.setListViewEmptyViewText(mAQuery, "This provider has not published a schedule.");
    }

    /**
     * Sets the facility only when location settings are valid and the appointment carries both a
     * location id and a name. Slots are not reloaded here.
     */
    private void populateAppointmentData() {
        if (AppointSettingModel.getInstance().isValidLocationData()) {
            if (mSelectedAppointment != null && TextUtils.isValidValues(mSelectedAppointment.locationId, mSelectedAppointment.locationName)) {
                mSelectedFacility = new Facility();
                mSelectedFacility.id = mSelectedAppointment.locationId;
                mSelectedFacility.name = mSelectedAppointment.locationName;
                if (mLocationEt != null)
                    mLocationEt.setText(mSelectedFacility.name);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Slot List", null, false);
    }

    /**
     * A missing specialty shows as "N/A". The image URL is built from selectedProviderId, so both
     * callers set that id before calling this.
     */
    private void setProviderData(String name, String specialty) {
        if (!TextUtils.isTextValid(specialty)) {
            specialty = "N/A";
        }
        tvSearchedProvider.setText(name);
        tvProviderSpeciality.setText(specialty);
        BaseService.downloadImageWithVolley(ProviderUtil.getProviderImgUrl(selectedProviderId), imgProvider,
                R.drawable.male_contact_picture_circle);

    }

    /**
     * True shows the search box and hides the provider panel and divider; false does the reverse.
     */
    private void toggleAutocompleteView(boolean flag) {
        if (flag) {
            goneViews(llProviderPanel, divider);
            showViews(autoProviders);
            AutoCompleteUtil.showAutoCompleteImage(mAQuery, R.id.autoCompleteProvider);

        } else {
            showViews(llProviderPanel, divider);
            goneViews(autoProviders);
            AutoCompleteUtil.hideAutoCompleteImage(mAQuery, R.id.autoCompleteProvider);
        }

    }

    /**
     * Callers reach this only when mSelectedAppointment is non-null; with no facility chosen, the
     * appointment keeps its location.
     */
    private void setAppointLocation() {
        if (isValidLoc()) {
            mSelectedAppointment.locationId = mSelectedFacility.id;
            mSelectedAppointment.locationName = mSelectedFacility.name;
        }

    }

    private boolean isValidLoc() {
        return mSelectedFacility != null;
    }

    /**
     * Populates Auto complete list from the object
     *
     * @param response JSON response of auto complete data
     * @return ArrayList of AutoCompleteObject
     */
    private ArrayList<AutoCompleteObject> getSuggestionList(String response) {
        // Each array element must hold a "User" object with id, name and speciality. Any parse
        // failure is logged and the list built so far is returned, so the result may be partial or
        // empty.
        ArrayList<AutoCompleteObject> mProviderArrayList = new ArrayList<>();
        try {
            JSONArray arrayResultJson = GsonUtil.getData(response);

            for (int i = 0; i < arrayResultJson.length(); i++) {
                JSONObject jsonObject = arrayResultJson.getJSONObject(i);
                JSONObject userObj = jsonObject.getJSONObject("User");
                AutoCompleteObject autoObj = AutoCompleteObject.getAutoObj(userObj.getString(AutoCompleteUtil.ID),
                        userObj.getString(AutoCompleteUtil.NAME), userObj.getString(AutoCompleteUtil.SPECIALITY));
                autoObj.gender = GsonUtil.getGender(userObj);
                mProviderArrayList.add(autoObj);


            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
        return mProviderArrayList;
    }

    private void shownLocationDialog() {
        // The dialog opens only when location settings are valid. The current facility is passed
        // in as preselected, and the first returned facility becomes the new one before the field
        // and slots are refreshed.
        if (AppointSettingModel.getInstance().isValidLocationData()) {
            ArrayList<Facility> list = new ArrayList<>();
            if (isValidLoc()) {
                list.add(mSelectedFacility);
            }

            LocationUtil.loadLocationSearchDialog(this,
                    AppointSettingModel.getInstance().response.data.facility, list, true, true,
                    facilityList -> {
                        try {
                            if (ListUtil.isValidList(facilityList)) {
                                mSelectedFacility = (Facility) facilityList.get(0);
                                updateLocation();
                                getSelectedDayDetails();
                            }

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    });
        }
    }

    private void updateLocation() {
        // Shows NONE when no facility is chosen, so removing a location also clears the field
        // text.
        String location = NONE;
        if (isValidLoc()) {
            location = mSelectedFacility.name;
        }

        mLocationEt.setText(location);
    }

    /**
     * Renders one row per day slot from the list it was given; a null list counts as zero rows.
     */
    private class SlotListAdapter extends BaseAdapter {

        private ArrayList<SlotDetailModel.DaySlot> arrayListSlots;
        private LayoutInflater mLayoutInflater;
        private Context context;

        SlotListAdapter(Context context, ArrayList<SlotDetailModel.DaySlot> arraySlots) {
            this.context = context;
            arrayListSlots = arraySlots;
            mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public SlotDetailModel.DaySlot getItem(int position) {
            return arrayListSlots != null ? arrayListSlots.get(position) : null;

        }

        @Override
        public int getCount() {

            return arrayListSlots != null ? arrayListSlots.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            SlotHolderView holder;

            // A new row inflates the layout and caches its child views in a holder tag; a recycled
            // row reuses that holder.
            if (convertView == null) {
                holder = new SlotHolderView();
                rowView = mLayoutInflater.inflate(R.layout.slot_list_item, parent, false);

                holder.tvSlotTime = rowView.findViewById(R.id.tvSlotTime);
                holder.tvBlockReason = rowView.findViewById(R.id.tvReason);
                holder.slotProgress = rowView.findViewById(R.id.slotProgressBar);
                holder.mParentView = rowView.findViewById(R.id.llRowParent);
                holder.mContentParent = rowView.findViewById(R.id.progressLayout);

                rowView.setTag(holder);
            } else {
                holder = (SlotHolderView) rowView.getTag();
            }
            SlotDetailModel.DaySlot slot = arrayListSlots.get(position);
            String title = slot.startTime;
            // Progress is scaled by 100 on both sides, so the ratio stays the same: with
            // bookPerSlot 3 and 2 appointments, max is 300 and progress is 200, two-thirds full.
            int bookingAllowed = TextUtils.getIntegerValue(slot.bookPerSlot);
            int appointmentCount = ListUtil.isValidList(slot.appointments) ? slot.appointments.size() : 0;
            holder.tvSlotTime.setText(title);
            holder.slotProgress.setMax(bookingAllowed * 100);
            holder.slotProgress.setProgress(appointmentCount * 100);

            // A blocked slot gets the block colour, hides the progress area and shows the
            // formatted block reason instead.
            if (slot.block) {
                holder.mParentView.setBackgroundColor(getColor(R.color.calendar_block_color));
                holder.mContentParent.setVisibility(View.GONE);
                holder.tvBlockReason.setVisibility(View.VISIBLE);
                holder.tvBlockReason.setText(TextUtils.getFormatText(slot.blockReason));

            } else {
                holder.mParentView.setBackgroundResource(R.drawable.summary_header_bg);
                holder.mContentParent.setVisibility(View.VISIBLE);
                holder.tvBlockReason.setVisibility(View.GONE);
            }

            holder.mParentView.setOnClickListener(v -> {
                // A slot is tappable while the count does not exceed the allowance and it is not
                // blocked; with an allowance of 2 and 2 appointments, the check still passes.
                if (appointmentCount <= bookingAllowed && !slot.block) {
                    if (mSelectedProvider != null) {
                        // With an existing appointment, its location and start time are
                        // overwritten; without one, the slot's calendar type is stored in
                        // preferences.
                        if (mSelectedAppointment != null) {
                            setAppointLocation();
                            mSelectedAppointment.startTime = slot.dateTime;
                        } else {
                            setStrPreferences("CalendarTypeKey",
                                    AppointmentUtil.getCalendarType(slot.calenderType));
                        }

                        // Copies the chosen facility into the provider so that its locationId
                        // reaches checkSlotValidity.
                        setProLocation();
                        AppointmentUtil.getInstance().checkSlotValidity(getAct(), slot, mSelectedProvider.id, mSelectedProvider.locationId, false, () -> {
                            // Reschedule and link-and-schedule reuse the existing appointment.
                            // GarvaVo opens a new appointment. Every other path just returns to
                            // the previous screen.
                            if (DocToMeApplication.prefs.getReschedule() || FaxUtil.isFromLinkAndSchedule(mNavDirection)) {
                                AppointmentUtil.invokeAddAppointment(getAct(),
                                        mSelectedProvider, mSelectedAppointment,
                                        false, null, mNavDirection);
                            } else {
                                if (GarvaVoUtil.isFromGarvaVo(mNavDirection)) {
                                    AppointmentUtil.invokeAddAppointment(getAct(), mSelectedProvider, null, true, null, mNavDirection);
                                } else {
                                    popupBack();
                                }
                            }
                        });
                    } else {
                        showToast("Provider not selected");
                    }
                } else {
                    showToast("Slot booked/blocked");
                }

            });
            return rowView;
        }

    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    private class SlotHolderView {
        TextView tvBlockReason;
        TextView tvSlotTime;
        ProgressBar slotProgress;
        RelativeLayout mParentView;
        LinearLayout mContentParent;
    }

}
