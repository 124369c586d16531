/*
 * Shows the appointments of one OakMed provider section and applies a bulk action to the checked
 * ones. The action comes from the "direction_key" argument: reschedule, hand off or assign to me,
 * with any other value treated as cancel. getInstance stores the arguments and onCreate reads them
 * back, so mOakMedSection and mType are set before onStart and onViewCreated use them.
 * onViewCreated shows the mode's input (a date field or a provider search) and fills the list. The
 * save button then validates that input, gathers the checked appointment ids and calls
 * AppointmentService, returning to the previous screen when the service reports a valid general
 * code. Check state lives in each OakMedAppointment's isChecked, which the row checkboxes, the
 * select-all box and getCheckedIds all share.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.CancelReason;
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
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class OakMedHandOffFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AppointmentService mAppointmentService;

    private String mType;
    /**
     * Starts as NONE; it is replaced by the provider chosen in the search callback, or by the
     * current user's id in assign-to-me mode, and the save handler requires it to be valid outside
     * reschedule and cancel.
     */
    private String mProviderId = NONE;
    private String mFromDate;
    private String mToDate;
    private OakMedProvider mOakMedSection;
    private CheckBox mSelectAllCheckbox;
    private AppointmentListAdapter mAppointmentListAdapter;
    private EditText mDateEt;

    /**
     * The bundle keys written here must match the ones onCreate reads, or mType and mOakMedSection
     * stay null.
     */
    public static OakMedHandOffFragment getInstance(String direction, OakMedProvider oakMedRecycleSection) {
        OakMedHandOffFragment oakMedHandOffFragment = new OakMedHandOffFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        args.putSerializable("oakMedPassingKey", oakMedRecycleSection);
        oakMedHandOffFragment.setArguments(args);

        return oakMedHandOffFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isValidArgs()){
            mType = getArgStr("direction_key");
            mOakMedSection = (OakMedProvider) getSerialize("oakMedPassingKey");
        }
        if(isValidAct()){
            mAppointmentService = new AppointmentService(getAct());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any type other than reschedule or hand off gets the DialogUtil.CANCEL title.
        String title = isReschedule() ? "Reschedule" : isHandOff() ? "Hand Off" : DialogUtil.CANCEL;
        setActionBarSubTitle(title, mOakMedSection.name, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_oak_med_handoff, container, false);
        // mAQuery must exist before onViewCreated, which looks up every view through it.
        mAQuery = new AQuery(getAct(), rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerView);

        if(isReschedule()){
            showView(mAQuery, R.id.etRescheduleDate);
            Calendar fromCal = Calendar.getInstance();
            mFromDate = DateTimeUtil.getServerDateFromMilliSeconds(fromCal.getTime().getTime());
            // When the section's first appointment is today, the earliest pickable date moves to
            // tomorrow; otherwise it stays today.
            if(isEqualStr(mOakMedSection.appointments.get(0).date, DateTimeUtil.getCurrentDate(false))){
                // Calendar is lenient by default, so adding one to the last day of the year rolls
                // into the next year when the time is read.
                fromCal.set(Calendar.DAY_OF_YEAR, fromCal.get(Calendar.DAY_OF_YEAR) + 1);
                mFromDate = DateTimeUtil.getServerDateFromMilliSeconds(fromCal.getTime().getTime());
            }

            Calendar toCal = Calendar.getInstance();
            // The latest pickable date is four months ahead; a month past December normalises, so
            // October + 4 becomes February of the following year.
            toCal.set(Calendar.MONTH, toCal.get(Calendar.MONTH) + 4);
            mToDate = DateTimeUtil.getServerDateFromMilliSeconds(toCal.getTime().getTime());

            mAQuery.id(R.id.btnSave).text("Reschedule");
            // The click listener is set both on the EditText and through AQuery, so tapping the
            // disabled field still opens the picker.
            mDateEt = getDisabledInputReq("Select Date", R.id.etRescheduleDate);
            mDateEt.setOnClickListener(mDateClickListener);
            mAQuery.id(R.id.etRescheduleDate).clicked(mDateClickListener);

        }else if(isHandOff() || isAssignToMe()){
            showView(mAQuery, R.id.autoCompleteProviderLayout);
            mAQuery.id(R.id.btnSave).text(isAssignToMe() ? "Assign To Me" : "Hand Off");
            ProviderSearchLayoutUtil.SearchLayout layout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Search Provider", mAQuery, true, new ProviderSearchEventCallback() {
                @Override
                public void onProviderSearchCallback(ProviderSearchModel data) {
                    // Only the search result sets the provider in hand-off mode; until one is
                    // chosen, mProviderId stays NONE and save is refused.
                    mProviderId = data.getProviderId();
                }
            });
            if(isAssignToMe()){
                // Assign-to-me preselects the signed-in provider and hides the clear control, so
                // the target cannot be changed.
                layout.setSearchLayout().setSelectedProvider(ProviderUtil.getProviderInfo());
                mProviderId = AppData.getUserId();
                layout.hideCross();
            }else{
                layout.setSearchLayout();
            }


        }else{
            // Cancel mode shows neither a date field nor a provider search; its reason is
            // collected later, in a dialog.
            mAQuery.id(R.id.btnSave).text("Cancel");
            mAQuery.id(R.id.btnCancel).text("Back");
        }

        mSelectAllCheckbox = mAQuery.id(R.id.select_all_checkbox).text("Select All").visible().getCheckBox();
        mSelectAllCheckbox.setChecked(false);
        // Pushes the box state onto every selectable row through the adapter rather than the
        // reverse, since rows sync the box back via areAllChecked.
        mSelectAllCheckbox.setOnClickListener(w -> {
            boolean isChecked = mSelectAllCheckbox.isChecked();
            mAppointmentListAdapter.performSelectAll(isChecked);
        });

        mAQuery.id(R.id.btnSave).clicked(w -> {
            // The date or provider check runs before the checked-ids check, so an empty selection
            // is reported only after the mode's input is valid.
            if(notCancel()){
                if(isReschedule()){
                    if(!TextUtils.isValidEtString(mDateEt)){
                        showToast("Please select a date for reschedule first");
                        requestFocus(mDateEt);
                        return;
                    }
                }else{
                    if(!TextUtils.isTextValid(mProviderId)){
                        showToast("Please search provider first");
                        return;
                    }
                }
            }
            String ids = mAppointmentListAdapter.getCheckedIds();
            if(!TextUtils.isTextValid(ids)){
                showToast("Please check at least one appointment");
                return;
            }
            if(notCancel()){
                // The same call serves reschedule, hand off and assign to me, with isReschedule
                // telling the service which meaning applies; on completion it shows the general
                // message and closes only when the general code is valid.
                mAppointmentService.performOakMedOption(mProviderId, DateTimeUtil.getServerDate(TextUtils.getFieldText(mDateEt)), ids, isReschedule(), null, () -> {
                    showToast(Constants.getGeneralMsg());
                    if(ServiceUtil.isGeneralCodeValid())
                        popupBack();
                });
            }else{
                // Cancelling first asks for a reason; the bulk cancel runs only once the dialog
                // passes back a CancelReason.
                AppointmentUtil.handleCancelAppointment(getAct(), new OnPassDataListener() {
                    @Override
                    public void setSelectedData(Object data) {
                        mAppointmentService.performBulkCancel(ids, (CancelReason)data, () -> {
                            showToast(Constants.getGeneralMsg());
                            if(ServiceUtil.isGeneralCodeValid())
                                popupBack();
                        });
                    }
                });
            }
        });

        mAQuery.id(R.id.btnCancel).clicked(w -> {
            popupBack();
        });

        // The adapter keeps this same list, so the isChecked values set in rows are the ones read
        // at save time.
        ArrayList<OakMedAppointment> list = mOakMedSection.appointments;
        if(ListUtil.isValidList(list)){
            mAppointmentListAdapter = new AppointmentListAdapter(list);
            // Clearing the adapter before setting the new one makes the RecyclerView drop any
            // views bound to an earlier adapter.
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(mAppointmentListAdapter);

            if(isAssignToMe()){
                // Assign-to-me starts with every appointment checked.
                mAppointmentListAdapter.performSelectAll(true);
            }

            Util.setListViewEmptyViewText(mAQuery, NONE);
        }else{
            // An empty section shows a message naming the raw mType value.
            Util.setListViewEmptyViewText(mAQuery, String.format("No %s appointment found.", mType));
        }

        if (mSwipeRefreshLayout != null) {
            RefreshLayoutUtil.setRefreshScrollListener(recyclerView, mSwipeRefreshLayout);
        }
    }

    private boolean notCancel(){
        // Cancel is the fallback, so an unrecognised type behaves as cancel.
        return isReschedule() || isHandOff() ||isAssignToMe();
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

    private final View.OnClickListener mDateClickListener = v -> {
        if(isValidAct()){
            // The picker is bounded by mFromDate and mToDate, which exist only in reschedule mode.
            DateTimePickerUtil.getInstance()
                    .showDatePickerDialog(getAct(), mDateEt, mFromDate, mToDate, "yyyy-MM-dd");
        }
    };

    /**
     * Keeps check state on the model objects, not on the views, so it survives row recycling.
     */
    public class AppointmentListAdapter extends RecyclerView.Adapter<ChildViewHolder> {
        private final ArrayList<OakMedAppointment> dataList;
        private final LayoutInflater mLayoutInflater;

        AppointmentListAdapter(ArrayList<OakMedAppointment> data) {
            dataList = data;
            mLayoutInflater = LayoutUtil.getLayoutInflater(getAct());
        }
        @Override
        public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.oak_med_item_layout, parent, false);
            return new ChildViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ChildViewHolder holder, final int position) {
            OakMedAppointment appointment =  dataList.get(position);
            populateOakMedItem(holder, appointment);
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }

        public String getCheckedIds() {
            ArrayList<String> list = new ArrayList<>();
            for(OakMedAppointment appointment : dataList){
                if(appointment.isChecked)
                    list.add(appointment.id);
            }
            // Returns NONE rather than joining an empty list when nothing is checked.
            if(list.isEmpty())
                return NONE;
            return ListUtil.getStrFromArray(list);
        }

        public void performSelectAll(boolean isChecked) {
            // In cancel mode, appointments with an encounter are skipped and keep whatever state
            // they already had.
            for(OakMedAppointment appointment : dataList){
                // in cancel mode, appointments with an encounter cannot be selected
                if(!notCancel() && appointment.isValidEnc())
                    continue;
                appointment.isChecked = isChecked;
            }
            notifyDataSetChanged();
        }

        private void populateOakMedItem(ChildViewHolder childHolder, OakMedAppointment childItem) {
            childHolder.patientsTv.setText(TextUtils.getValidText(childItem.patName));

            Patient patient = new Patient();
            patient.dob = childItem.patDob;
            patient.gender = childItem.patSex;

            String subTitle = AppData.getInstance().getPatientSubTitle(patient);
            TextUtils.setListItemText(childHolder.patientInfoTV, subTitle);

            // Expects startTime in the form "<date> <HH:mm:ss>" and keeps the part after the first
            // space: a start of 14:30:00 with duration 30 shows "2:30 PM (30 Mins)".
            String startTime =  DateTimeUtil.getFormattedTime("HH:mm:ss", "h:mm a", childItem.startTime.split(" ")[1]);
            TextUtils.setListItemText(childHolder.durationTV, startTime + " (" + childItem.duration +" Mins" + ")" );
            TextUtils.setListItemText(childHolder.statusTv, childItem.status);
            childHolder.mAppointmentChBox.setChecked(childItem.isChecked);
            // Re-enabling before the cancel-mode check is needed because holders are recycled;
            // without it, a row that once showed an encounter appointment could stay disabled.
            childHolder.mAppointmentChBox.setEnabled(true);
            if(!notCancel()){
                childHolder.mAppointmentChBox.setEnabled(!childItem.isValidEnc());
            }

            childHolder.mAppointmentChBox.setOnClickListener(w -> {
                // Writes the tick to the model first, so the areAllChecked check that follows sees
                // the new state.
                childItem.isChecked = childHolder.mAppointmentChBox.isChecked();
                mSelectAllCheckbox.setChecked(areAllChecked());
            });

        }

        private boolean areAllChecked() {
            // Counts every row, including disabled encounter rows in cancel mode; an empty list
            // returns true.
            for(OakMedAppointment appointment : dataList){
                if(!appointment.isChecked)
                    return false;
            }
            return true;
        }
    }

    /**
     * Looks each row's views up once, when it is created, so binding only sets their values.
     */
    public static class ChildViewHolder extends RecyclerView.ViewHolder {
        public TextView statusTv, patientsTv, patientInfoTV, durationTV;
        public View rowItemView;
        public CheckBox mAppointmentChBox;

        public ChildViewHolder(View view) {
            super(view);
            rowItemView = view;
            patientsTv = ListItemUtil.getTV(view, R.id.patientTextView);
            patientInfoTV = ListItemUtil.getTV(view, R.id.patientInfoTextView);
            statusTv = ListItemUtil.getTV(view, R.id.appointment_type);
            durationTV = view.findViewById(R.id.durationTextView);
            mAppointmentChBox = view.findViewById(R.id.check_patient_chk);
            // The checkbox is forced visible on every row, whatever the item layout's default is.
            ListItemUtil.showViews(mAppointmentChBox);
            ListItemUtil.setAppearanceS(statusTv);
        }
    }
}
