/*
 * Shows the Twilio call history as a list and lets each entry be redialled, linked to a patient,
 * or saved as a contact. Logs are fetched through PatientContactService when the view is created
 * and on pull-to-refresh. The response lands in getTwilioLogsCallback, which stores it in the
 * TwilioCallLogsModel singleton and rebuilds LogsRecyclerAdapter from that singleton's data. Row
 * taps, long presses and the link icon each open another fragment or dialog. The adapter and
 * initiateCall share one direction rule: "dailed" or "dialed" uses the to-side name and number,
 * while "received" and any other value use the from-side.
 */
package fragments.TwilioDialer;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import communication.fragments.TwilioCallingFragment;
import communication.twilio.TwilioCallingUtil;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.Fax.addressBook.AddAddressBookFragment;
import fragments.Fax.models.AddressBook;
import fragments.Fax.models.PaginationMetaModel;
import fragments.Patients.addressBook.services.PatientContactService;
import fragments.TwilioDialer.models.TwilioCallLogsModel;
import fragments.TwilioDialer.models.TwilioDialerModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class TwilioCallLogsFragment extends CCMWizardBaseFragment {

    private PatientContactService mContactServices;
    private RecyclerView mRvCallLogs;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shown in the list's empty view when the response code is not 0 or the data fails validation.
     */
    private String NO_LOGS_MSG = "No data found.";

    private boolean isLoadingMore = true;
    private PaginationMetaModel paginationMetaModel;
    private int page = 1;

    //==============================================================================================
    //Component LifeCycle
    //==============================================================================================

    public TwilioCallLogsFragment() {
        //Empty Constructor
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment TwilioCallLogsFragment.
     */
    public static TwilioCallLogsFragment newInstance() {
        return new TwilioCallLogsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the service exists before onViewCreated issues the first request.
        mContactServices = new PatientContactService(getActivity());
        // Reads the currently selected patient from AppData into the inherited mSelectedPatient
        // field.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_twilio_call_logs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.twilioSwipeView);
        mRvCallLogs = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // Clears the empty-view text so no message shows while the first request is in flight;
        // getTwilioLogsCallback sets the real message if the result is unusable.
        Util.setListViewEmptyViewText(mAQuery, "");

        // Pull-to-refresh requests without the progress indicator (false), since the swipe spinner
        // already shows activity; getTwilioLogsCallback stops that spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            getTwilioCallLogs(false, "getTwilioLogsCallback");
        });
        RefreshLayoutUtil.setRefreshScrollListener(mRvCallLogs, mSwipeRefreshLayout);
        // The first load passes true so a progress indicator is shown.
        getTwilioCallLogs(true, "getTwilioLogsCallback");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the subtitle under the title bar; onDestroyView hides it again so it does not carry
        // over to the next screen.
        setTitleBarBelowText("Call Logs");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideTitleBarBelowTv();
    }

    //==============================================================================================
    // Custom Methods
    //==============================================================================================

    /**
     * Requests the call logs; the result is delivered to getTwilioLogsCallback.
     */
    private void getTwilioCallLogs(boolean progress, String callback) {
        // The TwilioCallLogsModel singleton doubles as the request object; the CallBack targets
        // this fragment and names getTwilioLogsCallback as the method that receives the result.
        mContactServices.getTwilioCallLogs(TwilioCallLogsModel.getInstance(),
                new CallBack(this, "getTwilioLogsCallback"), progress);
    }

    /**
     * Handles the call logs response.
     *
     * @param caller
     * @param callBackData
     */
    public void getTwilioLogsCallback(Object caller, Object callBackData) {
        // Copies the parsed response into the singleton, so setCallLogsAdapter reads the same data
        // that was just checked.
        TwilioCallLogsModel.getInstance().setList((TwilioCallLogsModel) callBackData);
        // Appending "" turns the code into text, so the check behaves the same whether code is
        // numeric or a string. Success needs both code 0 and isDataValid(); for example, code 0
        // with invalid data still falls to the empty message.
        if ((TwilioCallLogsModel.getInstance().response.code + "").equalsIgnoreCase("0") && TwilioCallLogsModel.getInstance().isDataValid()) {
            setCallLogsAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, NO_LOGS_MSG);
        }
        // Runs on both branches, so the refresh spinner stops after success and failure alike.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Offers a one-item options dialog; choosing index 0 opens AddAddressBookFragment with a new
     * AddressBook prefilled with the given number, under the "dirContacts" direction.
     */
    private void showAddContactDialog(String phoneNumber) {
        ArrayList<String> list = new ArrayList<>();
        list.add("Add Contact");

        DialogUtil.showOptionsDialog(getAct(), "Add Contact", list, index -> {
            if (index == 0) {
                AddressBook contact = new AddressBook();
                contact.phone = phoneNumber;
                BaseActivity.replaceFragmentByTag(getAct(), AddAddressBookFragment.newInstance("dirContacts", contact));
            }
        });
    }

    private void setCallLogsAdapter() {
        Util.setListViewEmptyViewText(mAQuery, "");
        LogsRecyclerAdapter mAdapter = new LogsRecyclerAdapter(TwilioCallLogsModel.getInstance().response.data);
        // Detaches the previous adapter first; each successful response builds and attaches a
        // fresh adapter over the singleton's current data.
        mRvCallLogs.setAdapter(null);
        mRvCallLogs.setAdapter(mAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mRvCallLogs);
    }

    //==============================================================================================
    // Inner Class
    //==============================================================================================

    public class LogsRecyclerAdapter extends RecyclerView.Adapter<LogsRecyclerAdapter.CallLogsViewHolder> {

        /**
         * May be null; getItemCount then reports 0, so nothing is bound.
         */
        private ArrayList<TwilioCallLogsModel.CallData> dataList;

        /**
         * pass the arraylist to adapter to set the adapter
         *
         * @param list
         */
        LogsRecyclerAdapter(ArrayList<TwilioCallLogsModel.CallData> list) {
            dataList = list;
        }

        /**
         * Looks up each row's views once per inflated row, so binding does not repeat
         * findViewById.
         */
        class CallLogsViewHolder extends RecyclerView.ViewHolder {

            TextView tvPhoneNumber, tvDate, tvDuration, tvCallReason;
            ImageView imgCallDirection, imgLinkPatient;

            CallLogsViewHolder(View itemView) {
                super(itemView);
                tvPhoneNumber = (TextView) itemView.findViewById(R.id.tvPhoneNumber);
                tvDate = (TextView) itemView.findViewById(R.id.tvCallCreated);
                tvDuration = (TextView) itemView.findViewById(R.id.tvDuration);
                tvCallReason = (TextView) itemView.findViewById(R.id.tvCallReason);
                imgCallDirection = (ImageView) itemView.findViewById(R.id.image_call_direction);
                imgLinkPatient = (ImageView) itemView.findViewById(R.id.image_link_patient);
            }
        }

        @Override
        public CallLogsViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
            LayoutInflater mInflater = LayoutUtil.getLayoutInflater(getContext());
            View mainGroup = mInflater.inflate(R.layout.twilio_call_logs_item, parent, false);
            return new CallLogsViewHolder(mainGroup);
        }

        @Override
        public void onBindViewHolder(CallLogsViewHolder holder, final int position) {
            // position indexes dataList directly; getItemCount bounds it.
            final TwilioCallLogsModel.CallData model = dataList.get(position);
            // The duration text is converted to an integer and formatted once; the same text is
            // shown in the row and passed to the link screen.
            String duration = Util.getDurationString(Util.getIntegerValue(model.duration));
            String phoneNumber = model.toNumber;
            // Direction picks the side of the call the row shows: "dailed" or "dialed" gives the
            // outgoing icon with the to-name and to-number, "received" gives the incoming icon
            // with the from-fields, and any other value gives the missed-call icon with the
            // from-fields.
            String callerName = NONE;
            if (TextUtils.areTwoStrEqIgnore(model.callDirection, "dailed") || TextUtils.areTwoStrEqIgnore(model.callDirection, "dialed")) {
                callerName = TextUtils.getValidText(model.toName);
                phoneNumber = model.toNumber;
                holder.imgCallDirection.setImageResource(R.drawable.icon_outgoing_call);
            } else if (TextUtils.areTwoStrEqIgnore(model.callDirection, "received")) {
                callerName = TextUtils.getValidText(model.fromName);
                phoneNumber = model.fromNumber;
                holder.imgCallDirection.setImageResource(R.drawable.icon_incoming_call);
            } else {
                callerName = TextUtils.getValidText(model.fromName);
                phoneNumber = model.fromNumber;
                holder.imgCallDirection.setImageResource(R.drawable.ic_miss_call);
            }
            // linked equal to "0" shows the link icon, which opens LinkPatientContactFragment with
            // the chosen number, callSid and formatted duration; any other or invalid value shows
            // the linked icon.
            if (TextUtils.isValidValues(model.linked) && model.linked.equalsIgnoreCase("0")) {
                holder.imgLinkPatient.setImageResource(R.drawable.icon_call_history_link);
                holder.imgLinkPatient.setOnClickListener(getClickListener(phoneNumber, model.callSid, duration));
            } else {
                holder.imgLinkPatient.setImageResource(R.drawable.icon_call_history_linked);
                // Clears the listener because holders are recycled; without this, a row bound
                // earlier as unlinked would keep its old click action.
                holder.imgLinkPatient.setOnClickListener(null);
            }
            //show the number when contact name is empty
            holder.tvPhoneNumber.setText(TextUtils.isTextValid(phoneNumber) ? PhoneNumberMaskUtil.getMaskedText10Digit(phoneNumber) : NONE);
            // Recomputes the name by the direction rule above. If it yields valid text, that text
            // replaces the masked number set just before, so a row shows the contact name when
            // known and the number otherwise.
            callerName = NONE;
            if (TextUtils.areTwoStrEqIgnore(model.callDirection, "dailed") || TextUtils.areTwoStrEqIgnore(model.callDirection, "dialed")) {
                callerName = TextUtils.getValidText(model.toName);
                phoneNumber = model.toNumber;
            } else if (TextUtils.areTwoStrEqIgnore(model.callDirection, "received")) {
                callerName = TextUtils.getValidText(model.fromName);
                phoneNumber = model.fromNumber;
            } else {
                callerName = TextUtils.getValidText(model.fromName);
                phoneNumber = model.fromNumber;
            }
            if (TextUtils.isTextValid(callerName)) {
                holder.tvPhoneNumber.setText(TextUtils.getValidText(callerName));
            }

            // Reformats the server timestamp from "yyyy-MM-dd HH:mm" to "MM/dd/yyyy h:mm a"; for
            // example, a time part of 13:05 is shown as 1:05 PM.
            holder.tvDate.setText(Util.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", model.created));
            holder.tvDuration.setText("Duration" + Constants.COLON + SPACE + duration);


            // The reason line is visible only when the reason text is valid and is set to GONE
            // otherwise, so a recycled row does not keep a previous row's reason.
            if (TextUtils.isTextValid(model.reason)) {
                holder.tvCallReason.setVisibility(View.VISIBLE);

                String reason = TextUtils.fromHtml(TextUtils.getboldText("Reason")) + Constants.COLON;
                holder.tvCallReason.setText(reason + SPACE + model.reason);
            } else {
                holder.tvCallReason.setVisibility(View.GONE);
            }

            // Tapping a row asks for confirmation; only CONFIRM_YES dials, through initiateCall.
            holder.itemView.setOnClickListener(view -> DialogUtil.showConformationDialog(getActivity(), "", "Are you sure you want to make the call ?", option -> {
                if (option == DialogUtil.CONFIRM_YES) {
                    initiateCall(model);
                }
            }));

            // Long press offers to save the number from the same side of the call that the row
            // displays.
            holder.itemView.setOnLongClickListener(v -> {
                if (TextUtils.areTwoStrEqIgnore(model.callDirection, "dailed") || TextUtils.areTwoStrEqIgnore(model.callDirection, "dialed")) {
                    showAddContactDialog(model.toNumber);
                } else if (TextUtils.areTwoStrEqIgnore(model.callDirection, "received")) {
                    showAddContactDialog(model.fromNumber);
                } else {
                    showAddContactDialog(model.fromNumber);
                }
                return false;
            });
        }


        /**
         * Captures the values at bind time, so each listener opens the link screen for the row it
         * was built for, with the final argument false.
         */
        private View.OnClickListener getClickListener(final String phoneNumber, final String callSID, final String duration) {
            return v -> {
                BaseActivity.replaceFragmentByTag(getActivity(), LinkPatientContactFragment.newInstance(phoneNumber, callSID, duration, false));
            };
        }


        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return dataList != null ? dataList.size() : 0;
        }
    }

    /**
     * Redials a log entry: picks the name and number by direction, sets
     * TwilioDialerModel.linkPatinetCheck to true, starts the call with no patient attached, then
     * shows TwilioCallingFragment.
     */
    private void initiateCall(TwilioCallLogsModel.CallData model) {
        String receiverName = NONE, phoneNumber = NONE;
        TwilioDialerModel.getInstance().linkPatinetCheck = true;

        if (TextUtils.areTwoStrEqIgnore(model.callDirection, "dailed") || TextUtils.areTwoStrEqIgnore(model.callDirection, "dialed")) {
            receiverName = TextUtils.getValidText(model.toName);
            phoneNumber = model.toNumber;
        } else if (TextUtils.areTwoStrEqIgnore(model.callDirection, "received")) {
            receiverName = TextUtils.getValidText(model.fromName);
            phoneNumber = model.fromNumber;
        } else {
            receiverName = TextUtils.getValidText(model.fromName);
            phoneNumber = model.fromNumber;
        }

        TwilioCallingUtil.initiateCall(getActivity(), receiverName, phoneNumber, null, false, false);
        BaseActivity.replaceFragmentByTag(getActivity(), TwilioCallingFragment.newInstance());
    }

}
