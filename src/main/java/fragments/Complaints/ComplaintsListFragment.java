/*
 * Shows the selected patient's complaints in a swipe-to-refresh list with a search box, and lets
 * an active patient add, modify or delete entries. onCreate stores the patient and the API
 * service; onViewCreated wires the views and starts the first load. getComplaintListData sets
 * isSearching and asks ComplaintApiServices to fill the shared ComplaintListingModel singleton;
 * the reply arrives through a CallBack naming complaintListingCallback, which rebuilds the adapter
 * and clears isSearching. A long press on a row offers Modify or Delete, and a successful delete,
 * reported to deleteComplaintCallback, reloads the list with the current search text.
 */
package fragments.Complaints;

import activities.BaseActivity;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Complaints.models.ComplaintListItem;
import fragments.Complaints.models.ComplaintListingModel;
import fragments.Complaints.services.ComplaintApiServices;
import fragments.Complaints.util.ComplaintsUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class ComplaintsListFragment extends BaseFragment{
    private RecyclerView mComplaintRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ComplaintApiServices mComplaintApiServices;
    private EditText mEtSearchComplaint;
    /**
     * Set true by getComplaintListData and false at the end of complaintListingCallback; the text
     * watcher skips requests while it is true, but refresh, the cross button and delete reloads do
     * not check it.
     */
    private boolean isSearching = false;
    /**
     * Holds the latest search box text; it starts empty, so the first load sends the same text as
     * a cleared box.
     */
    private String mSearchText = "";
    private ComplaintRecyclerAdapter mComplaintRecyclerAdapter;

    public static ComplaintsListFragment getInstance(){
        return new ComplaintsListFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient is read once here, and its pid goes into every listing request, so
        // onCreate must run before any load.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mComplaintApiServices = new ComplaintApiServices(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_complaints_list,container, false);
        mAQuery = new AQuery(getActivity(),rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.swipe_view_complaint);
        mComplaintRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // The empty-view message stays blank until a response arrives; complaintListingCallback
        // sets "No record found" only on failure or invalid data.
        Util.setListViewEmptyViewText(mAQuery, "");
        setUpSearchViews();

        // The add button is hidden first and shown only for an active patient.
        mAQuery.id(R.id.addFloatingBtn).gone();
        if (PatientUtil.getInstance().isPatientActive()) {
            mAQuery.id(R.id.addFloatingBtn).visible();
        }
        mAQuery.id(R.id.addFloatingBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing null opens AddComplaintFragment for a new complaint; the Modify option
                // passes the chosen item instead.
                BaseActivity.replaceFragmentByTag(getActivity(),AddComplaintFragment.newInstance(null));
            }
        });
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reuses the text currently in the box, so an active filter is kept.
                getComplaintListData(mEtSearchComplaint.getText().toString(),false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mComplaintRecyclerView,mSwipeRefreshLayout);

        // Initial load with the stored search text.
        getComplaintListData(mSearchText,false);
    }

    private void setUpSearchViews() {
        mEtSearchComplaint = ComplaintsUtil.getFloatingListAutoCompleteTv(mAQuery,
                R.id.et_search_complaints, "Search Complaints", false);
        mEtSearchComplaint.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Searches fire only for empty text or more than two characters: typing "a" or
                // "ab" sends nothing, "abc" sends a request, and clearing to "" reloads the full
                // list. Keystrokes made while a request is pending are dropped and not resent when
                // it ends.
                int valueLength = editable.toString().length();
                mSearchText = editable.toString();
                if (valueLength == 0 || valueLength > 2) {
                    if (!isSearching) {
                        getComplaintListData(editable.toString(),false);
                        // The cross stays hidden during the request; complaintListingCallback
                        // shows it again if the box holds valid text.
                        mAQuery.id(R.id.image_text_list_cross).gone();
                        AutoCompleteUtil.showAutoCompleteProgressView(mAQuery, R.id.et_search_complaints);
                    }
                }
            }
        });
        mAQuery.id(R.id.image_text_list_cross).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the box, reloads the unfiltered list and shows the progress view, which
                // complaintListingCallback hides.
                mAQuery.id(R.id.image_text_list_cross).gone();
                mEtSearchComplaint.setText("");
                getComplaintListData("",false);
                AutoCompleteUtil.showAutoCompleteProgressView(mAQuery, R.id.et_search_complaints);
            }
        });
    }

    /**
     * Every call in this class passes false for isDataSaveLocally; the flag is only forwarded to
     * the service.
     */
    private void getComplaintListData(String complaintText, boolean isDataSaveLocally){
        isSearching = true;
        mComplaintApiServices.getComplaintsListing(mSelectedPatient.pid, complaintText,
                ComplaintListingModel.getInstance(), new CallBack(this, "complaintListingCallback"), isDataSaveLocally);
    }

    /**
     * Merges the reply into the singleton model with setList. Success needs code "0", compared as
     * a string so a numeric or text code both match, plus isDataValid; anything else shows an
     * empty list with "No record found".
     */
    public void complaintListingCallback(Object caller, Object model) {
        ComplaintListingModel.getInstance().setList((ComplaintListingModel) model);
        {
            if (("" + ComplaintListingModel.getInstance().response.code).equalsIgnoreCase("0")
                    && ComplaintListingModel.getInstance().isDataValid()) {
                setComplaintRecyclerAdapter(ComplaintListingModel.getInstance().response.dataList);
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                setComplaintRecyclerAdapter(new ArrayList<ComplaintListItem>());
                Util.setListViewEmptyViewText(mAQuery, "No record found");
            }
        }
        // Stops the refresh spinner on success and failure alike.
        mSwipeRefreshLayout.setRefreshing(false);

        // The clear cross reappears only when the box holds valid text.
        if (TextUtils.isValidValues(mEtSearchComplaint.getText().toString())) {
            mAQuery.id(R.id.image_text_list_cross).visible();
        }
        AutoCompleteUtil.hideAutoCompleteProgressView(mAQuery, R.id.et_search_complaints);
        isSearching = false;
    }

    /**
     * A new adapter is built for every response rather than updating the old one. The long-click
     * listener is assigned after setAdapter, and onBindViewHolder attaches it only when it is
     * non-null.
     */
    private void setComplaintRecyclerAdapter(ArrayList<ComplaintListItem> items){
        mComplaintRecyclerAdapter = new ComplaintRecyclerAdapter(getActivity(),items);
        mComplaintRecyclerView.setAdapter(mComplaintRecyclerAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mComplaintRecyclerView);
        mComplaintRecyclerAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The press is consumed (returns true) even for an inactive patient, who gets no
                // dialog.
                if (PatientUtil.getInstance().isPatientActive()) {
                    // The item was stored as the row's tag in onBindViewHolder.
                    final ComplaintListItem complaint = (ComplaintListItem)view.getTag();
                    if(complaint != null){
                        DialogUtil.showOptionDialog(getActivity(), "", new String[]{"Modify", "Delete"}, new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int position) {
                                // Positions follow the option array: 0 is Modify, 1 is Delete.
                                switch (position){
                                    case 0 :{
                                        BaseActivity.replaceFragmentByTag(getActivity(),AddComplaintFragment.newInstance(complaint));
                                        break;
                                    }
                                    case 1 : {
                                        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM,
                                                DialogUtil.REMOVE_MSG, new DialogOptionCallBack() {
                                                    @Override
                                                    public void passClickedPosition(int position) {
                                                        // Only the confirming button deletes; any other
                                                        // choice leaves the complaint in place.
                                                        if (position == DialogUtil.CONFIRM_YES) {
                                                            deleteComplaint(complaint.id);
                                                        }
                                                    }
                                                });
                                        break;
                                    }
                                }
                            }
                        });
                    }
                }
                return true;
            }
        });
    }

    private void deleteComplaint(String complaintId){
        // The result is handled in deleteComplaintCallback.
        mComplaintApiServices.deleteComplaint(complaintId, new CallBack(this, "deleteComplaintCallback"),true);
    }

    /**
     * On code "0" the list reloads with the current search text. The server message is toasted in
     * every case; because of the string concatenation a null message shows as "null".
     */
    public void deleteComplaintCallback(Object caller, Object model){
        GeneralModel.getInstance().setList((GeneralModel)model);

        String code = ""+GeneralModel.getInstance().response.code;
        String message = ""+GeneralModel.getInstance().response.message;
        if(code.equalsIgnoreCase("0")){
            getComplaintListData(mEtSearchComplaint.getText().toString(),false);
        }

        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    /**
     * Inner adapter that binds ComplaintListItem rows and hands each row's long press to the
     * fragment-supplied listener.
     */
    private class ComplaintRecyclerAdapter extends RecyclerView.Adapter<ComplaintRecyclerAdapter.ListViewHolder> {

        private FragmentActivity mContext;
        private ArrayList<ComplaintListItem> dataList;
        private View.OnLongClickListener longClickListener;

        public void setLongClickListener(View.OnLongClickListener longClick){
            longClickListener = longClick;
        }

        public ComplaintRecyclerAdapter(FragmentActivity context, ArrayList<ComplaintListItem> data) {
            this.dataList = data;
            mContext = context;
        }

        @Override
        public ComplaintRecyclerAdapter.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.complaint_list_item, parent,
                    false);
            return new ComplaintRecyclerAdapter.ListViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(ComplaintRecyclerAdapter.ListViewHolder holder, int position) {
            ComplaintListItem listItem = dataList.get(position);

            // Missing values go through getFormatTextNA before being shown after their labels.
            holder.tvChiefComplaints.setText(TextUtils.getDifferentFontText("Chief Complaints: ",
                    TextUtils.getFormatTextNA(listItem.chiefComplaints)));
            holder.tvOtherComplaints.setText(TextUtils.getDifferentFontText("Other Complaints: ",
                    TextUtils.getFormatTextNA(listItem.otherComplaints)));
            String complaintDateTime = "";
            // recordedOn is reformatted only when valid, from "yyyy-MM-dd HH:mm" to "MM/dd/yyyy
            // h:mm a" (a time of 13:05 becomes 1:05 PM); otherwise the Date label gets an empty
            // value.
            if(DateTimeUtil.isValidDate(listItem.recordedOn)){
                complaintDateTime = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm","MM/dd/yyyy h:mm a",listItem.recordedOn);
            }
            holder.tvComplaintDateTime.setText(TextUtils.getDifferentFontText("Date", complaintDateTime));

            // The added-by line needs both created and createdBy to be valid but displays
            // createdByName, with created converted from "yyyy-MM-dd" to "MM/dd/yyyy".
            if (TextUtils.isValidValues(listItem.created, listItem.createdBy)) {
                holder.tvAddedDate.setVisibility(View.VISIBLE);
                String addedFormattedDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", listItem.created);
                holder.tvAddedDate.setText(listItem.createdByName + " - " + addedFormattedDate);
            } else {
                holder.tvAddedDate.setVisibility(View.GONE);
            }

            // The tag lets the shared long-click listener find which complaint the row shows.
            holder.itemView.setTag(listItem);
            // Rows are recycled, so the listener is set again on every bind.
            if (longClickListener != null) {
                holder.itemView.setOnLongClickListener(longClickListener);
            }
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }

        /**
         * Looks up the row's views once so binding does not repeat findViewById.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView tvChiefComplaints, tvOtherComplaints,tvComplaintDateTime;
            TextView tvAddedDate;
            ImageView commentsImage;

            public ListViewHolder(View rowView) {
                super(rowView);
                tvChiefComplaints = (TextView) rowView.findViewById(R.id.text_chief_complaints);
                tvOtherComplaints = (TextView) rowView.findViewById(R.id.text_other_complaints);
                tvComplaintDateTime = (TextView) rowView.findViewById(R.id.text_record_date);
                tvAddedDate = (TextView) rowView.findViewById(R.id.text_created_date);
                commentsImage = (ImageView) rowView.findViewById(R.id.image_comments);
            }
        }
    }

    /**
     * Hides the add button while the keyboard is shown and shows it again when the keyboard is
     * hidden.
     */
    @Override
    public void showHideKeyboard(boolean isVisible) {
        if(isVisible){
            mAQuery.id(R.id.addFloatingBtn).gone();
        }else {
            mAQuery.id(R.id.addFloatingBtn).visible();
        }
    }
}
