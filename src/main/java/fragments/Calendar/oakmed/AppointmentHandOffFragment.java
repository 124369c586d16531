/*
 * Lets the user act in bulk on one provider section's appointments: reschedule, hand off, assign
 * to the current user, or cancel. The mode is fixed by the type string passed to getInstance.
 * onViewCreated shows only the inputs that mode needs, builds a checkbox list of the section's
 * appointments, and wires the save button. Row checkboxes and the select-all box both write the
 * isChecked flag on the appointment models themselves, and save reads those flags back as ids.
 * Save checks the mode's input and calls AppointmentService, asking for a reason first when
 * cancelling, and pops back once the response code is valid.
 */
package fragments.Calendar.oakmed;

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
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.CancelReason;
import fragments.Calendar.models.Facility;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.Calendar.oakmed.models.OakMedProvider;

import java.util.ArrayList;
import java.util.Calendar;

import listener.OnPassDataListener;

import models.Patient;

import org.evsarix.carecinch.R;

import services.AppointmentService;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class AppointmentHandOffFragment extends BaseFragment {

    /**
     * Mode key read from the arguments. The is... helpers compare it with three keys, and any
     * other value means cancel mode.
     */
    private String mType;
    /**
     * Provider section whose name goes in the action bar and whose appointments fill the list. The
     * list rows change these same appointment objects.
     */
    private OakMedProvider mOakMedSection;
    private EditText mDateEt;
    private CheckBox mSelectAllCheckbox;
    private AppointmentService mAppointmentService;
    /**
     * Bounds for the reschedule date picker, set only in reschedule mode. The lower bound is today
     * or tomorrow, and the upper bound is four months ahead.
     */
    private String mFromDate;
    private String mToDate;
    /**
     * Target provider for hand off or assign. It is filled by the search callback or, in assign
     * mode, by the signed-in user id; reschedule sends it unchanged.
     */
    private String mProviderId = NONE;
    /**
     * Locations picked in the dialog. Each pick replaces the whole list, and the service receives
     * their ids.
     */
    private final ArrayList<Facility> mLocations = new ArrayList<>();
    private EditText mLocationEt;
    private AppointmentListAdapter mAppointmentListAdapter;

    /**
     * Packs the mode key and section into the arguments so onCreate can read them back;
     * putSerializable carries the section.
     */
    public static AppointmentHandOffFragment getInstance(String type, OakMedProvider oakMedRecycleSection) {
        final AppointmentHandOffFragment fragment = new AppointmentHandOffFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", type);
        bundle.putSerializable("oakMedPassingKey", oakMedRecycleSection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mType = getArgStr("direction_key");
            mOakMedSection = (OakMedProvider) getSerialize("oakMedPassingKey");
        }
        // The service needs an activity, so it is built here from getAct rather than at field
        // initialization.
        if (isValidAct()) {
            mAppointmentService = new AppointmentService(getAct());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title depends on the mode: Reschedule, Hand Off, or otherwise the cancel label, with
        // the section name passed alongside.
        setActionBarSubTitle(isReschedule() ? "Reschedule" : (isHandOff() ? "Hand Off" : DialogUtil.CANCEL), mOakMedSection.name, false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_oak_med_handoff, container, false);
        // mAQuery is scoped to this view so the id lookups in onViewCreated resolve against its
        // children.
        mAQuery = new AQuery(getAct(), view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RecyclerView recyclerViewWithFloatingButton = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerViewWithFloatingButton);

        // A disabled input that opens the location dialog on click. It is built in every mode but
        // shown only for reschedule and hand off.
        mLocationEt = getDisabledInput("Select Location", R.id.etRescheduleLocation);
        mLocationEt.setOnClickListener(mLocationClickListener);
        mAQuery.id(R.id.etRescheduleLocation).clicked(mLocationClickListener);

        if (isReschedule()) {
            showView(mAQuery, R.id.etRescheduleDate);
            showView(mAQuery, R.id.etRescheduleLocation);
            // The earliest selectable date is today, or tomorrow when the first appointment is
            // already today. Calendar is lenient, so day 365 plus one rolls into the next year.
            final Calendar rightNowCal = Calendar.getInstance();
            mFromDate = DateTimeUtil.getServerDateFromMilliSeconds(rightNowCal.getTime().getTime());
            if (isEqualStr(mOakMedSection.appointments.get(0).date, DateTimeUtil.getCurrentDate(false))) {
                rightNowCal.set(Calendar.DAY_OF_YEAR, rightNowCal.get(Calendar.DAY_OF_YEAR) + 1); // set next day date
                mFromDate = DateTimeUtil.getServerDateFromMilliSeconds(rightNowCal.getTime().getTime());
            }
            // The latest selectable date is four months out. Month 10 (November, zero-based) plus
            // four becomes 14, which rolls to March of the next year.
            final Calendar nextMonthCal = Calendar.getInstance();
            nextMonthCal.set(Calendar.MONTH, nextMonthCal.get(Calendar.MONTH) + 4);
            mToDate = DateTimeUtil.getServerDateFromMilliSeconds(nextMonthCal.getTime().getTime());
            mAQuery.id(R.id.btnSave).text("Reschedule");
            // A required field whose picker uses the bounds above and writes yyyy-MM-dd into it.
            mDateEt = getDisabledInputReq("Select Date", R.id.etRescheduleDate);
            mDateEt.setOnClickListener(mDateClickListener);
            mAQuery.id(R.id.etRescheduleDate).clicked(mDateClickListener);
        } else if (isHandOff() || isAssignToMe()) {
            showView(mAQuery, R.id.autoCompleteProviderLayout);
            mAQuery.id(R.id.btnSave).text(isAssignToMe() ? "Assign To Me" : "Hand Off");
            // Provider search widget. Picking a result stores its id in mProviderId, which save
            // checks for hand off and assign.
            final ProviderSearchLayoutUtil.SearchLayout providerAdapter = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Search Provider", mAQuery, true, new ProviderSearchEventCallback() {
                @Override
                public void onProviderSearchCallback(final ProviderSearchModel data) {
                    mProviderId = data.getProviderId();
                }
            });
            if (isHandOff()) {
                showView(mAQuery, R.id.etRescheduleLocation);
                providerAdapter.setForHandOff(true);
            }
            // Assign mode preselects the current user, sets mProviderId to the user id directly,
            // and hides the clear cross so the choice stays fixed.
            if (isAssignToMe()) {
                providerAdapter.setSearchLayout().setSelectedProvider(ProviderUtil.getProviderInfo());
                mProviderId = AppData.getUserId();
                providerAdapter.hideCross();
            } else {
                providerAdapter.setSearchLayout();
            }
        } else {
            // Cancel mode reuses the save button as Cancel and turns the cancel button into Back.
            mAQuery.id(R.id.btnSave).text("Cancel");
            mAQuery.id(R.id.btnCancel).text("Back");
        }

        // Select all starts unchecked. In cancel mode it toggles only rows without a valid
        // encounter; see performSelectAll.
        mSelectAllCheckbox = mAQuery.id(R.id.select_all_checkbox).text("Select All").visible().getCheckBox();
        mSelectAllCheckbox.setChecked(false);
        mSelectAllCheckbox.setOnClickListener(view1 -> {
            final boolean isChecked = mSelectAllCheckbox.isChecked();
            mAppointmentListAdapter.performSelectAll(isChecked);
        });

        // Order matters here: the mode's input is checked first, then at least one row must be
        // checked, and only then is a request sent.
        mAQuery.id(R.id.btnSave).clicked(view12 -> {
            if (notCancel()) {
                if (isReschedule()) {
                    if (!TextUtils.isValidEtString(mDateEt)) {
                        showToast("Please select a date for reschedule first");
                        requestFocus(mDateEt);
                        return;
                    }
                } else if (!TextUtils.isTextValid(mProviderId)) {
                    showToast("Please search provider first");
                    return;
                }
            }
            final String ids = mAppointmentListAdapter.getCheckedIds();
            if (!TextUtils.isTextValid(ids)) {
                showToast("Please check at least one appointment");
                return;
            }
            if (notCancel()) {
                // The date field text is converted to server format, and the locations go as their
                // id list. The callback shows the server message and pops back only on a valid
                // code, so on failure the screen stays for another try.
                mAppointmentService.performOakMedOption(mProviderId, DateTimeUtil.getServerDate(TextUtils.getFieldText(mDateEt)),
                        ids, isReschedule(), ListUtil.getListByKey(mLocations, "id"), () -> {
                            showToast(Constants.getGeneralMsg());
                            if (ServiceUtil.isGeneralCodeValid()) {
                                popupBack();
                            }
                        });
            } else {
                // Cancel asks for a reason in a dialog, then sends the chosen CancelReason with
                // all the ids in one bulk call.
                AppointmentUtil.handleCancelAppointment(getAct(), new OnPassDataListener() {
                    @Override
                    public void setSelectedData(Object passData) {
                        mAppointmentService.performBulkCancel(ids, (CancelReason) passData, () -> {
                            showToast(Constants.getGeneralMsg());
                            if (ServiceUtil.isGeneralCodeValid()) {
                                popupBack();
                            }
                        });
                    }
                });
            }
        });

        mAQuery.id(R.id.btnCancel).clicked(view13 -> popupBack());
        // An adapter is created only for a non-empty list; otherwise the empty view's message
        // names the mode type.
        final ArrayList<OakMedAppointment> oakMedAppointments = mOakMedSection.appointments;
        if (ListUtil.isValidList(oakMedAppointments)) {
            mAppointmentListAdapter = new AppointmentListAdapter(oakMedAppointments);
            // Detaching first makes the RecyclerView drop views from any earlier adapter before
            // the new one binds.
            recyclerViewWithFloatingButton.setAdapter(null);
            recyclerViewWithFloatingButton.setAdapter(mAppointmentListAdapter);
            // Assign mode starts with every row checked.
            if (isAssignToMe()) {
                mAppointmentListAdapter.performSelectAll(true);
            }
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            Util.setListViewEmptyViewText(mAQuery, String.format("No %s appointment found.", mType));
        }
    }

    /**
     * True for the three action modes. False means cancel mode, which needs no extra input and
     * limits which rows can be selected.
     */
    private boolean notCancel() {
        return isReschedule() || isHandOff() || isAssignToMe();
    }

    private boolean isReschedule() {
        return isEqualStr(mType, "oakMedRescheduleKey");
    }

    private boolean isAssignToMe() {
        return isEqualStr(mType, "oakMedAssignToMe");
    }

    private boolean isHandOff() {
        return isEqualStr(mType, "oakMedHandOffKey");
    }

    /**
     * Opens the date picker limited to the range mFromDate to mToDate. It is attached only where
     * reschedule mode built mDateEt.
     */
    private final View.OnClickListener mDateClickListener = v -> {
        if (isValidAct()) {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mDateEt, mFromDate, mToDate, "yyyy-MM-dd");
        }
    };

    private final View.OnClickListener mLocationClickListener = v -> {
        if (isValidAct()) {
            shownLocationDialog();
        }
    };

    /**
     * Offers every facility from the shared appointment settings along with the current selection.
     * The callback clears and refills mLocations, then shows the joined names in the field.
     */
    private void shownLocationDialog() {
        LocationUtil.loadLocationSearchDialog(this, AppointSettingModel.getInstance().response.data.facility, getLocCloneData(mLocations), true, true, list -> {
            Logger.log("On location selected ::" + list.toString());
            mLocations.clear();
            mLocations.addAll((ArrayList<Facility>) list);
            setAssignLocationToText();
        });
    }

    private ArrayList<?> getLocCloneData(final ArrayList<Facility> tagData) {
        return LocationUtil.getClonedData(tagData);
    }

    private void setAssignLocationToText() {
        mLocationEt.setText(ListUtil.getListByKeySeparator(mLocations, "name"));
    }

    /**
     * Binds each appointment to a checkbox row. Check state lives in each OakMedAppointment rather
     * than in the views, so it survives recycling and is what getCheckedIds reads.
     */
    public class AppointmentListAdapter extends RecyclerView.Adapter<ChildViewHolder> {

        private final ArrayList<OakMedAppointment> dataList;
        private final LayoutInflater mLayoutInflater;

        AppointmentListAdapter(final ArrayList<OakMedAppointment> data) {
            this.dataList = data;
            this.mLayoutInflater = LayoutUtil.getLayoutInflater(getAct());
        }

        @Override
        public ChildViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View rowItemView = mLayoutInflater.inflate(R.layout.oak_med_item_layout, parent, false);
            return new ChildViewHolder(rowItemView);
        }

        @Override
        public void onBindViewHolder(final ChildViewHolder holder, final int itemPosition) {
            populateOakMedItem(holder, dataList.get(itemPosition));
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }

        /**
         * Collects the ids of checked rows in list order. With none checked it returns NONE;
         * otherwise it returns the ids joined by ListUtil.
         */
        public String getCheckedIds() {
            final ArrayList<String> ids = new ArrayList<>();
            for (final OakMedAppointment entity : dataList) {
                if (entity.isChecked) {
                    ids.add(entity.id);
                }
            }
            return ids.isEmpty() ? NONE : ListUtil.getStrFromArray(ids);
        }

        /**
         * In action modes every row takes the new state. In cancel mode, rows with a valid
         * encounter keep their state, matching their disabled checkboxes: with three rows, one of
         * them with a valid encounter, select all checks two.
         */
        public void performSelectAll(final boolean isChecked) {
            for (final OakMedAppointment entity : dataList) {
                if (notCancel()) {
                    entity.isChecked = isChecked;
                } else if (!entity.isValidEnc()) {
                    entity.isChecked = isChecked;
                }
            }
            // Rebinds all rows so the checkboxes show the changed flags.
            notifyDataSetChanged();
        }

        private void populateOakMedItem(final ChildViewHolder childHolder, final OakMedAppointment childItem) {
            childHolder.patientsTv.setText(TextUtils.getValidText(childItem.patFullName));
            final Patient patient = new Patient();
            patient.dob = childItem.patDob;
            patient.gender = childItem.patSex;
            TextUtils.setListItemText(childHolder.patientInfoTV, AppData.getInstance().getPatientSubTitle(patient));
            // startTime holds a date and a time separated by a space. The second token, for
            // example 14:05:00, becomes 2:05 PM, giving text such as 2:05 PM (30 Mins).
            String startTime = childItem.startTime;
            String[] split = startTime.split(" ");
            startTime = DateTimeUtil.getFormattedTime("HH:mm:ss", "h:mm a", split[1]);
            TextUtils.setListItemText(childHolder.durationTV, startTime + " (" + childItem.duration + " Mins)");
            TextUtils.setListItemText(childHolder.statusTv, childItem.status);
            childHolder.mAppointmentChBox.setChecked(childItem.isChecked);
            // Enabled is reset on every bind because holders are recycled; cancel mode then
            // disables rows with a valid encounter.
            childHolder.mAppointmentChBox.setEnabled(true);
            if (!notCancel()) {
                childHolder.mAppointmentChBox.setEnabled(!childItem.isValidEnc());
            }
            // A click writes the state back to the model and updates select all. Select all is
            // checked only when every row is checked, disabled rows included.
            childHolder.mAppointmentChBox.setOnClickListener(view -> {
                childItem.isChecked = childHolder.mAppointmentChBox.isChecked();
                mSelectAllCheckbox.setChecked(areAllChecked());
            });
        }

        private boolean areAllChecked() {
            for (final OakMedAppointment entity : dataList) {
                if (!entity.isChecked) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Holds one row's views, looked up once per holder; the constructor also makes the checkbox
     * visible and styles the status text.
     */
    public static class ChildViewHolder extends RecyclerView.ViewHolder {

        public CheckBox mAppointmentChBox;
        public View rowItemView;
        public TextView patientsTv;
        public TextView patientInfoTV;
        public TextView statusTv;
        public TextView durationTV;

        public ChildViewHolder(final View rowItemView) {
            super(rowItemView);
            this.rowItemView = rowItemView;
            patientsTv = ListItemUtil.getTV(rowItemView, R.id.patientTextView);
            patientInfoTV = ListItemUtil.getTV(rowItemView, R.id.patientInfoTextView);
            statusTv = ListItemUtil.getTV(rowItemView, R.id.appointment_type);
            durationTV = rowItemView.findViewById(R.id.durationTextView);
            mAppointmentChBox = rowItemView.findViewById(R.id.check_patient_chk);
            ListItemUtil.showViews(mAppointmentChBox);
            ListItemUtil.setAppearanceS(statusTv);
        }
    }
}
