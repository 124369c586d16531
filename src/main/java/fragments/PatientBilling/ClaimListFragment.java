/*
 * Shows the selected patient's billing claims in a swipe-to-refresh list and lets the user add a
 * claim, then opens the fee sheet for a tapped or newly added claim. Claim rows live in the shared
 * PatientClaimModel singleton. The adapter reads that list directly on every call, and
 * claimApiCallBack fills it from PatientBillService responses. Adding a claim runs through a
 * dialog, addClaimCallBack and a silent reload. The ClaimAdded flag then makes that reload open
 * the fee sheet for the first claim instead of refreshing the rows.
 */
package fragments.PatientBilling;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.GeneralModel;
import models.PatientClaimModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientBillService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class ClaimListFragment extends BaseFragment {

    private ListView claimListView;
    private ClaimListAdapter mClaimListAdapter;
    /**
     * Set only by a successful add. The next successful list load with valid data resets it and
     * navigates away instead of updating the list.
     */
    private boolean ClaimAdded = false;
    /**
     * Shown only after a successful load returns no valid data. Until then the empty text is
     * blank, so no message appears while the first request is still running.
     */
    private static final String CLAM_EMPTY_LIST = "No Claim Found. \n Please Tap on plus (+) icon to add claim.";
    private PatientBillService mPatientBillService;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static ClaimListFragment getInstance(){
        return new ClaimListFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops this fragment's add item from stacking on menu items that another
        // fragment left behind.
        menu.clear();
        inflater.inflate(R.menu.add_claim_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== R.id.action_add_claim){
            showAddClaimAlert();
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once when the fragment is created. Every claim request uses this patient's last CCM
        // encounter id, and navigation passes the patient on to the fee sheet.
        mSelectedPatient= AppData.getInstance().getSelectedPatient();
        mPatientBillService=new PatientBillService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_claimlist, container, false);
        mAQuery=new AQuery(getActivity(),view);

        claimListView=Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery,"");
        mAQuery.id(R.id.addFloatingBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddClaimAlert();
            }
        });
        // Must run before callClaimApi. It empties the shared list and attaches the adapter, so
        // rows from an earlier load are not shown and the callback always has an adapter to
        // notify.
        loadClaimList();

        // The first load shows a progress dialog. Swipe refresh passes false because the refresh
        // spinner already shows activity.
        callClaimApi(true);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.clamSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                callClaimApi(false);
            }
        });

        // Keeps the refresh gesture and list scrolling from fighting each other.
        RefreshLayoutUtil.setRefreshScrollListener(claimListView, mSwipeRefreshLayout);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Billing",mSelectedPatient,false);
    }

    private void callClaimApi(boolean isProgressShow){
        mPatientBillService.getClaimList(mSelectedPatient.getLastCcmEncounterId(),new CallBack(this,"claimApiCallBack"),isProgressShow);
    }

    private void loadClaimList(){
        // Clear claims stored locally
        PatientClaimModel.getInstance().response.data.clear();
        // The adapter keeps no copy of the data, so new content written into the singleton plus
        // notifyDataSetChanged is enough to redraw.
        mClaimListAdapter=new ClaimListAdapter();
        claimListView.setAdapter(mClaimListAdapter);
        claimListView.setOnItemClickListener(claimListClickListener);
        Util.setListViewEmptyViewText(mAQuery,"");
    }

    private void notifyClaimListAdapter(){
        mClaimListAdapter.notifyDataSetChanged();
    }

    public void claimApiCallBack(Object caller, Object obj) {
        // The response is copied into the singleton before the code is checked, so the adapter
        // sees whatever came back, even on the error path.
        PatientClaimModel.getInstance().setList((PatientClaimModel) obj);
        // Concatenating with an empty string turns a null code into "null", which fails the check
        // instead of throwing; only code 0 counts as success.
        if(("" + PatientClaimModel.getInstance().response.code).equalsIgnoreCase("0")){
            if(ClaimAdded && PatientClaimModel.getInstance().isValidData()){
                ClaimAdded = false;
                // After an add, the first claim of the reloaded list is taken as the new one and
                // replaces this fragment with its fee sheet.
                String claimID = PatientClaimModel.getInstance().response.data.get(0).encounterClaim.id;
                BaseActivity.replaceFragmentByTag(this.getActivity(), FeeSheetHomeFragment.getInstance(mSelectedPatient, claimID));
            }else {
                if(PatientClaimModel.getInstance().isValidData()){
                    notifyClaimListAdapter();
                }else {
                    Util.setListViewEmptyViewText(mAQuery,CLAM_EMPTY_LIST);
                }
            }
        }else {
            ToastUtil.getInstance().showToastMsg(getActivity(), Constants.GENERAL_ERROR);
        }
        // Runs on every path, so the swipe spinner stops after success and after failure.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private class ClaimListAdapter extends BaseAdapter{

        LayoutInflater mInflater=LayoutInflater.from(getActivity());

        @Override
        public int getCount() {
            return PatientClaimModel.getInstance().response.data.size();
        }

        @Override
        public PatientClaimModel.Data getItem(int position) {
            return PatientClaimModel.getInstance().response.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position itself is returned.
            return position;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {

            RowViewHolder mViewHolder=null;
            // A new row inflates once and caches its four views in the tag; a recycled row reuses
            // them.
            if(convertView==null){
                mViewHolder=new RowViewHolder();
                convertView=mInflater.inflate(R.layout.claimlist_item, null,false);
                mViewHolder.claimTitle=(TextView) convertView.findViewById(R.id.claim_title);
                mViewHolder.claimCreatedDate=(TextView) convertView.findViewById(R.id.claimCreatedDate);
                mViewHolder.tvTotal = (TextView) convertView.findViewById(R.id.tvTotalAmount);
                mViewHolder.tvBilled = (TextView) convertView.findViewById(R.id.tvBilled);
                convertView.setTag(mViewHolder);
            }else{
                mViewHolder=(RowViewHolder) convertView.getTag();
            }

            mViewHolder.claimTitle.setText(getItem(postion).encounterClaim.title);
            String createdDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm",
                    "MM/dd/yyyy HH:mm",getItem(postion).encounterClaim.created_at);
            mViewHolder.claimCreatedDate.setText(createdDate);
            mViewHolder.tvTotal.setText(TextUtils.getDifferentFontText("Total ($): ",getItem(postion).encounterClaim.total));
            // The date line ends up as the creator with the first letter capitalised, a dash and
            // the formatted date, e.g. "nurse" becomes "Nurse - " followed by the date.
            mViewHolder.claimCreatedDate.setText(TextUtils.makeFirstLetterCapital(
                    getItem(postion).encounterClaim.created_by) + " - " + createdDate);
            // The badge is hidden explicitly for unbilled claims, or a recycled row would keep the
            // badge of a billed one.
            if(getItem(postion).encounterClaim.billed) {
                mViewHolder.tvBilled.setVisibility(TextView.VISIBLE);
                mViewHolder.tvBilled.setText("Billed");
                Util.changeTextViewBorder(mViewHolder.tvBilled,"#36a58c",
                        ContextCompat.getColor(getActivity(),android.R.color.white));
            }else{
                mViewHolder.tvBilled.setVisibility(TextView.GONE);
            }
            return convertView;
        }

    }

    private class RowViewHolder{
        TextView claimTitle;
        TextView claimCreatedDate;
        TextView tvTotal;
        TextView tvBilled;
    }

    /**
     * Built when the fragment is constructed and attached in loadClaimList; the position indexes
     * the same singleton list the adapter shows.
     */
    AdapterView.OnItemClickListener claimListClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String claimID = mClaimListAdapter.getItem(position).encounterClaim.id;
            BaseActivity.replaceFragmentByTag(getActivity(),
                    FeeSheetHomeFragment.getInstance(mSelectedPatient, claimID));

        }
    };

    /**
     * Method to show add addClaim alert.
     */
    private void showAddClaimAlert(){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        View view=LayoutInflater.from(getActivity()).inflate(R.layout.dialog_addclaim, null,false);
        AQuery aQuery=new AQuery(getActivity(),view);
        final EditText title= Util.getFloatingLabelInput(aQuery,"Claim Name",R.id.addclaim_title,0,false);
        // The title is prefilled with the user name, a dash and the current date-time, so the
        // claim can be saved without typing.
        title.setText(DocToMeApplication.prefs.getUserName()+"-"+ DateTimeUtil.getCurrentDateTime(false));
        Button cancelButton=(Button)view.findViewById(R.id.btnCancel);
        Button saveButton=(Button)view.findViewById(R.id.btnSave);
        builder.setView(view);
        final Dialog mDialog=builder.create();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDialog!=null){
                    mDialog.cancel();
                    mDialog.dismiss();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String claimTitle=title.getText().toString();
                // An empty title only shows a toast and returns, so the dialog stays open for
                // correction.
                if(claimTitle.isEmpty()){
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Add name to save claim.");
                    return;
                }

                mPatientBillService.addClaim(mSelectedPatient.getLastCcmEncounterId(),
                        claimTitle, new CallBack(ClaimListFragment.this,"addClaimCallBack"),true);
                // The dialog closes as soon as the request is sent; success or failure is reported
                // later by addClaimCallBack.
                mDialog.cancel();
                mDialog.dismiss();
            }
        });
        DialogUtil.show(mDialog,getActivity());
    }

    /**
     * Call back for claim add request
     */
    public void addClaimCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String msg="Some error occurs during adding claim. Try again. ";
        if(GeneralModel.getInstance().response.code.equalsIgnoreCase("0")){
            ClaimAdded = true;
            // A silent reload; because ClaimAdded is now true, its callback opens the fee sheet
            // for the new claim.
            callClaimApi(false);
            msg = "Claim Added successfully.";
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }

}
