/*
 * Shows the selected patient's care-plan appointments in a pull-to-refresh list, with a long-press
 * menu to attach health conditions or delete an entry. onCreate caches the patient and a
 * CCMService; onViewCreated draws any appointment data already held in the shared CarePlanModel
 * appointment instance, then asks the service for fresh data. Replies come back through the public
 * callback methods, which are handed to CallBack by name as strings, so their names must keep
 * matching those strings. Appointment, problem and general reply data all live in shared
 * singletons that this fragment reads and overwrites rather than owning.
 */
package fragments.CCM;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;

import java.util.ArrayList;
import java.util.List;

import models.CarePlanModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.PatientUtil;
import util.utilities.TimeUtil;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.multiSelectionDialog.MultiSelectionSpinner;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class CCMAppointmentsFragment extends BaseFragment {

    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout ;
    private CCMService ccmService;
    private String emptyDataMessage = "";
    private String APPOINTMENT_DATA_ERROR = "No appointment found.\n Press (+) button to add new appointment.";
    private String APPOINTMENT_DATA_ERROR_NO_ACL = "No appointment found.";
    private String MODIFY_APPOINTMENT = "Modify Appointment";
    private String DELETE_APPOINTMENT = "Delete Appointment";
    private String DELETE_APPOINTMENT_CONFIRMATION = "Are you sure you want to delete selected Appointment?";

    /**
     * The arguments bundle stays empty because the patient comes from AppData in onCreate, not
     * from the arguments.
     */
    public static CCMAppointmentsFragment newInstance() {
        CCMAppointmentsFragment fragment = new CCMAppointmentsFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient and mAQuery are not declared in this class, so they come from
        // BaseFragment; the patient is read once here and its pid is used for every later load and
        // delete.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        ccmService = new CCMService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_appointments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        mListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty-view text starts blank so no "not found" message shows while the first request
        // is pending; getAppointmentsCallBack fills in emptyDataMessage once a reply arrives.
        Util.setListViewEmptyViewText(mAQuery,"");

        // Cached appointments from an earlier load are shown right away, so the list is not blank
        // until the network reply replaces them.
        if(CarePlanModel.getAppointmentInstance().isAppointmentDataValid()){
            setAppointmentAdapter();
        }

        loadAppointmentData();

        // The ACL branch below sets the button's visibility in both of its cases, so the final
        // state depends only on isAddAppointment; for example, an inactive patient with add
        // permission still ends up with a visible button.
        mAQuery.id(R.id.addFloatingBtn).gone();

        if( PatientUtil.getInstance().isPatientActive()) {
            mAQuery.id(R.id.addFloatingBtn).visible();
        }

        mAQuery.id(R.id.addFloatingBtn).clicked(v -> {

        });

        //ACL check
        if (GlobalACLModel.getInstance().isAddAppointment()) {
            mAQuery.id(R.id.addFloatingBtn).visible();
            // emptyDataMessage only mentions the (+) button when the user may add appointments,
            // which keeps the text in line with the button's visibility.
            emptyDataMessage = APPOINTMENT_DATA_ERROR;
        }
        else{
            emptyDataMessage = APPOINTMENT_DATA_ERROR_NO_ACL;
            mAQuery.id(R.id.addFloatingBtn).gone();
        }


        // getAppointmentsCallBack calls setRefreshing on this field, yet the first load was
        // started above, before the field is set, so that reply must arrive after this method
        // returns.
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout( mAQuery, R.id.appointmentSwipeView );
        RefreshLayoutUtil.setOnRefreshListener(mAQuery,  mSwipeRefreshLayout,() -> loadAppointmentData());
        RefreshLayoutUtil.setRefreshScrollListener( mListView, mSwipeRefreshLayout );
    }

    private void setAppointmentAdapter(){
        // The adapter receives the singleton's appointment list itself, so a later reload that
        // replaces that data only shows up after this method builds a new adapter.
        mListView.setAdapter(new CCMAppointmentAdapter(getActivity(),CarePlanModel.getAppointmentInstance().response.data.appointments));
    }

    private void loadAppointmentData(){
        ccmService.getCarePlan(mSelectedPatient.pid,"","appointments",false, CarePlanModel.getAppointmentInstance(),
                new CallBack(this, "getAppointmentsCallBack"), false);
    }

    /**
     * Copies the reply into the shared appointment model, then rebuilds the list only on code "0".
     * The code is made a string by concatenation, so a null code becomes "null" and fails the
     * check instead of throwing. The refresh spinner stops whatever the result.
     */
    public void getAppointmentsCallBack(Object caller, Object data) {
        CarePlanModel.getAppointmentInstance().setAppointmentList ((CarePlanModel) data);
        String code = ""+CarePlanModel.getAppointmentInstance().response.code;
        if(code.equalsIgnoreCase("0")) {
            setAppointmentAdapter();
        }

        Util.setListViewEmptyViewText(mAQuery,emptyDataMessage);

        mSwipeRefreshLayout.setRefreshing( false );
    }

    /**
     * Options are added in a fixed order (attach, modify, delete) and only when the ACL allows
     * them. If neither edit nor delete is allowed, no dialog opens. The dialog returns an index
     * into optionsArray, which maps back through the same options list, and the branches match the
     * option text case-insensitively.
     */
    private void showLongClickMenu(final CarePlanModel.CCMAppointment appt){

        final ArrayList<String> options = new ArrayList<>();

        if(GlobalACLModel.getInstance().isEditAppointment()){
            options.add(CCMUtils.ATTACH_HEALTH_CONDITION);
            options.add(MODIFY_APPOINTMENT);
        }

        if(GlobalACLModel.getInstance().isDelAppointment()){
            options.add(DELETE_APPOINTMENT);
        }

        if(!options.isEmpty()) {

            String[] optionsArray = new String[options.size()];
            optionsArray = options.toArray(optionsArray);


            DialogUtil.showOptionDialog(getActivity(), "Alert!", optionsArray, i -> {
                if (options.get(i).equalsIgnoreCase(CCMUtils.ATTACH_HEALTH_CONDITION)) {
                    // Attaching needs loaded problem data to choose from; when the shared
                    // ProblemDataModel has no response or an empty list, the user is prompted to
                    // add a health condition instead.
                    if (ProblemDataModel.getInstance().response != null && ProblemDataModel.getInstance().response.data != null && ProblemDataModel.getInstance().response.data.size() > 0) {
                        populateAppointmentHealthConditions(appt);
                    } else {
                        DialogUtil.showAddHealthConditionAlert(getActivity(),CCMUtils.HC_FROM_CCM);
                    }
                }
                else if (options.get(i).equalsIgnoreCase(MODIFY_APPOINTMENT)) {
                } else if (options.get(i).equalsIgnoreCase(DELETE_APPOINTMENT)) {
                    showDeleteConfirmationDialog(appt);
                }
            });
        }

    }

    /**
     * Not cancelable, so the user has to pick Yes or No; only Yes sends the delete for this
     * appointment's event id under the selected patient.
     */
    private void showDeleteConfirmationDialog(final CarePlanModel.CCMAppointment appt){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(DELETE_APPOINTMENT_CONFIRMATION)
                .setCancelable(false)
                .setPositiveButton(CCMUtils.YES_OPTION, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialog.cancel();
                        ccmService.deleteCCMItem("appointment",appt.eventInfo.id,mSelectedPatient.pid,new CallBack(CCMAppointmentsFragment.this, "deleteItemCallback"), true);
                    }
                })
                .setNegativeButton(CCMUtils.NO_OPTION, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * "0".equals also copes with a null code. Only a successful delete triggers a reload, which
     * rebuilds the list without the removed appointment.
     */
    public void deleteItemCallback(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        String code = GeneralModel.getInstance().response.code;
        if ("0".equals(code)) {
            loadAppointmentData();
        }
    }

    /**
     * Builds parallel lists from the shared problem data, so position k in healthNames and
     * problemIds is the same condition. It then preselects the conditions already linked to the
     * appointment and opens a multi-select spinner whose Done handler sends the chosen ids.
     */
    private void populateAppointmentHealthConditions(final CarePlanModel.CCMAppointment appointment){
        List<String> healthNames = new ArrayList<String>();
        List<Integer> selectedProblemIndices = new ArrayList<Integer>();
        List<String> problemIds = new ArrayList<String>();
        for(ProblemData data : ProblemDataModel.getInstance().response.data){
            healthNames.add(data.name);
            problemIds.add(data.id);
        }

        String ids = appointment.eventInfo.health_conditions;
        // The stored ids are comma-separated. For example, "3,7" with problemIds ["7","3","9"]
        // gives indices [1,0]. Tokens with no matching problem, including the single "" token from
        // an empty string, are skipped.
        String[] tokens = ids.split(",");
        for(String token : tokens){
            int index = problemIds.indexOf(token);
            if(index != -1){
                selectedProblemIndices.add(index);
            }
        }

        // setSelection takes a primitive int array, so the boxed index list is copied into one.
        int[] indicies = new int[selectedProblemIndices.size()];
        for(int idx=0; idx<selectedProblemIndices.size(); idx++)
            indicies[idx] = selectedProblemIndices.get(idx);

        final MultiSelectionSpinner multiSelectUserSpinner = new MultiSelectionSpinner(getActivity());
        multiSelectUserSpinner.setTitle(CCMUtils.HEALTH_CONDITIONS);
        multiSelectUserSpinner.setItems(healthNames);

        multiSelectUserSpinner.performClick();

        // Preselection is applied only when at least one stored id matched a known problem.
        if(!selectedProblemIndices.isEmpty()){
            multiSelectUserSpinner.setSelection(indicies);
        }
        multiSelectUserSpinner.setPerformDoneClick(new MultiSelectionSpinner.PerformDoneClick() {
            @Override
            public void onDoneClick(boolean hasSelection) {
                    List<Integer> selectedIndicies = multiSelectUserSpinner.getSelectedIndicies();
                    // Saving with nothing selected is refused with a toast, so an empty id list is
                    // never sent.
                    if (selectedIndicies.isEmpty()) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), CCMUtils.SELECT_ONE_HEALTH_CONDITION_ERROR);
                    } else {
                        // Joins the chosen problem ids with commas in the order the spinner
                        // returns them; for example, indices [0,2] over ids ["5","8","9"] give
                        // "5,9".
                        String ids = "";
                        for (int index : selectedIndicies) {
                            if (ids.isEmpty()) {
                                ids = problemIds.get(index);
                            } else {
                                ids = ids + "," + problemIds.get(index);
                            }
                        }
                        ccmService.addHealthConditionWithTag("appointment",appointment.eventInfo.id, "1", ids, new CallBack(CCMAppointmentsFragment.this, "addHealthConditionCallback"), true);
                    }
                }
        });
    }

    /**
     * Stores the add reply in the shared GeneralModel, then decides on a reload and shows a toast.
     */
    public void addHealthConditionCallback(Object caller, Object data){
        GeneralModel.getInstance().setList((GeneralModel) data);
        GeneralModel.getInstance().response.code = "";
        GeneralModel.getInstance().response.message = "";
        if( ServiceUtil.isValidCode( "" )) {
            loadAppointmentData();
        }

        showToast("");
    }

    @Override
    public void onDestroyView() {
        // Clears the swipe layout before the superclass tears down the view.
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        try{
            // Any exception from clearing is swallowed so that view teardown always finishes.
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe( mSwipeRefreshLayout );
        }catch (Exception ex){
        }
    }

    /**
     * Inner (non-static) class, so getView can call the fragment's getActivity and
     * showLongClickMenu.
     */
    public class CCMAppointmentAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<CarePlanModel.CCMAppointment> dataList = new ArrayList<>();

        public CCMAppointmentAdapter(Context c, ArrayList<CarePlanModel.CCMAppointment> bList) {
            mContext = c;
            dataList = bList;
        }

        public int getCount() {
            return dataList.size();
        }

        public CarePlanModel.CCMAppointment getItem(int position) {
            return dataList.get(position);
        }

        /**
         * The row position doubles as the item id; there is no stable id from the appointment
         * data.
         */
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            AppointmentViewHolder holder;

            // Recycled rows reuse the holder stored in the view tag, so findViewById-style lookups
            // happen only when a row is first inflated.
            if (view == null) {

                view = ListItemUtil.getInflatedLayout( mContext, R.layout.patient_appt_list_items, parent );

                holder = new AppointmentViewHolder();
                holder.tvMonth = ListItemUtil.getTV(view, R.id.tvMonth);
                holder.tvDay = ListItemUtil.getTV(view, R.id.tvDay);
                holder.tvYear = ListItemUtil.getTV(view, R.id.tvYear);

                holder.tvTitle = ListItemUtil.getTV(view, R.id.tvAppointmentTitle);
                holder.tvTime = ListItemUtil.getTV(view, R.id.tvAppointmentTime);
                holder.tvFacility = ListItemUtil.getTV(view, R.id.tvAppointmentFacility);
                holder.tvStatus = ListItemUtil.getTV(view, R.id.tvAppointmentStatus);
                holder.tvGuests = ListItemUtil.getTV(view, R.id.tvAppointmentGuests);
                holder.imgLocation = ListItemUtil.getImgV(view, R.id.imgLocation);
                holder.tvWithWhom = ListItemUtil.getTV(view, R.id.tvWithWhom);
                holder.tvAddedBy = ListItemUtil.getTV(view, R.id.tvAddedBy);

                view.setTag( holder );
            }
            else {
                holder = (AppointmentViewHolder) view.getTag();
            }


            CarePlanModel.CCMAppointment model = getItem( position );

            CarePlanModel.CCMCalendarEvent eventInfo = model.eventInfo;
            CarePlanModel.CalendarEventCategory eventCategory = model.eventCategory;
            CarePlanModel.CCMAppointmentProvider provider = model.provider;

            String month = "";
            String day = "";
            String year = "";
            // pc_time is parsed in "yyyy-MM-dd HH:mm:ss" form (see the formatter below), so the
            // part before the first space is the date passed to TimeUtil. The length check matters
            // because a value made only of spaces splits into an empty array.
            String pcTime = eventInfo.pc_time;
            if(pcTime != null && !eventInfo.pc_time.isEmpty()) {
                String[] time = eventInfo.pc_time.split(" ");
                if (time.length > 0) {
                    month = TimeUtil.getMonth(time[0]);
                    day= TimeUtil.getDay(time[0]);
                    year =  TimeUtil.getYear(time[0]);
                }
            }
            holder.tvMonth.setText( month );
            holder.tvDay.setText( day );
            holder.tvYear.setText( year );

            if(eventInfo.title != null && !eventInfo.title.isEmpty()) {
                // The title is prefixed with the category name in brackets, e.g. category
                // "Checkup" and title "Follow up" give "[Checkup] Follow up".
                holder.tvTitle.setText("["+eventCategory.pc_catname+"] "+ eventInfo.title);
            }

            if(eventInfo.startTime != null && eventInfo.endTime != null ) {
                String duration = "";
                // The formatted duration is added in parentheses only when present, giving text
                // like "10:00 - 10:30(30 min)".
                if(eventInfo.duration_formated != null) {
                    duration = "(" + eventInfo.duration_formated + ")";
                }

                holder.tvTime.setText( eventInfo.startTime +" - " + eventInfo.endTime+duration);
            }

            if (eventInfo.facilityName != null && !eventInfo.facilityName.isEmpty()) {
                // Html.fromHtml renders the "At:" label in black, with the facility name in the
                // view's own text colour.
                holder.tvFacility.setText( Html.fromHtml("<font color='#000000'> At: </font> "+eventInfo.facilityName));
            }else{
                holder.tvFacility.setText( "N/A" );
            }

            if(eventInfo.current_status != null && !eventInfo.current_status.isEmpty()) {
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(eventInfo.current_status);
                Util.changeTextViewBorder( holder.tvStatus,"#36a58c", ContextCompat.getColor( getActivity(), android.R.color.white ));

            }else{
                // INVISIBLE rather than GONE keeps the status badge's space, so rows without a
                // status keep the same layout.
                holder.tvStatus.setVisibility(View.INVISIBLE);
            }

            if(eventInfo.externalGuestCount != null && !eventInfo.externalGuestCount.isEmpty()) {
                holder.tvGuests.setText(eventInfo.externalGuestCount);

            }else{
                // A missing or empty guest count shows as "0".
                holder.tvGuests.setText("0");
            }

            // category 12 is shown with a camera icon instead of a location pin
            if(eventInfo.pc_catid != null && eventInfo.pc_catid.equalsIgnoreCase("12")){
                holder.imgLocation.setImageResource(R.drawable.camera_small);
            }else{
                holder.imgLocation.setImageResource(R.drawable.location);
            }

            if(provider != null) {
                holder.tvWithWhom.setText(Html.fromHtml("<font color='#000000'> With: </font> " + provider.fname + " " + provider.lname));
            }

            if(eventInfo.initiated_by != null) {
                String dateString = "";
                // The "added by" date is the appointment's pc_time reformatted to MM/dd/yyyy;
                // without pc_time only the initiator and a trailing " - " show.
                if(eventInfo.pc_time != null) {
                    dateString = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", eventInfo.pc_time);
                }
                holder.tvAddedBy.setText(eventInfo.initiated_by + " - " + dateString);
            }

            // Patient activity is checked at press time, not at bind time, so the menu follows the
            // patient's current state. Returning true consumes the long press even when no menu
            // opens.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if( PatientUtil.getInstance().isPatientActive() ) {
                        showLongClickMenu(model);
                    }
                    return true;
                }
            });


            return view;
        }

        /**
         * Caches each row's child views so getView can rebind recycled rows without looking them
         * up again.
         */
        private class AppointmentViewHolder {
            public TextView tvDay;
            public TextView tvMonth;
            public TextView tvYear;
            public TextView tvTitle;
            public TextView tvTime;
            public TextView tvFacility;
            public TextView tvStatus;
            public TextView tvGuests;
            public ImageView imgLocation;
            public TextView tvWithWhom;
            public TextView tvAddedBy;
        }
    }
}
