/*
 * Shows the contacts of the patient selected in AppData. onCreate caches that patient and a
 * DemographicsService, and onViewCreated wires up the list, its empty view and swipe-to-refresh,
 * then asks the service for the contacts. The reply arrives in getContactCallBack, which is named
 * by the string handed to CallBack, so the two must stay in step. The reply is stored in the
 * ContactModel singleton, and populatePatientContacts and ContactAdapter read it back from there.
 * The adapter renders one row per ContactData, joining name, address and support-date parts and
 * hiding rows whose field is empty.
 */
package fragments.Demographic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Demographic.models.ContactModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.DemographicsService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class PatientContactFragment extends BaseFragment {

    /**
     * Comes from Util.getListViewWithEmptyView, so the text set through
     * Util.setListViewEmptyViewText shows whenever the adapter has no rows.
     */
    private ListView mConsentListView;
    private DemographicsService mDemographicsService;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static PatientContactFragment getInstance() {
        return new PatientContactFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient is inherited and read only once here, and getPatientContactsAPI
        // dereferences its pid, so a patient must already be selected before this fragment is
        // created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mDemographicsService = new DemographicsService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mAQuery must exist before the helper calls below, because each of them finds its views
        // through it.
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.defaultSwipeView);
        mConsentListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty text starts blank, so no "not found" message flashes while the first request
        // is still in flight.
        Util.setListViewEmptyViewText(mAQuery, "");
        ((AQuery) mAQuery.id(R.id.tvTitle)).text("Patient Contacts");

        // The first load passes true for the progress flag. A pull-to-refresh passes false, since
        // the swipe spinner already shows that loading is under way.
        getPatientContactsAPI(true);

        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPatientContactsAPI(false);
            }
        });

        RefreshLayoutUtil.setRefreshScrollListener(mConsentListView, mSwipeRefreshLayout);

    }

    /**
     * The progress flag is passed straight to the service, and the reply is routed to
     * getContactCallBack on this fragment.
     */
    private void getPatientContactsAPI(boolean progress){
        mDemographicsService.getPatientContacts(mSelectedPatient.pid,
                new CallBack(this, "getContactCallBack"), progress);
    }

    /**
     * Casts the reply to ContactModel, so any other type throws ClassCastException. The code is
     * turned into a string by concatenation, so a null code becomes "null" and does not equal "0".
     * There are three outcomes. Invalid data shows the empty message; valid data with code "0"
     * fills the list; valid data with any other code leaves the list as it was. onRefreshFinish
     * runs after every branch, so the spinner stops in every case.
     */
    public void getContactCallBack(Object caller, Object model) {
        ContactModel.getInstance().setList((ContactModel) model);
        String responseCode = (ContactModel.getInstance().response.code) + "";
        if(!ContactModel.getInstance().isDataValid()){
            Util.setListViewEmptyViewText(mAQuery, "No contact found for this patient");
        } else if(responseCode.equalsIgnoreCase("0"))
            populatePatientContacts();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Each valid response gets a fresh adapter, which replaces the previous rows rather than
     * adding to them.
     */
    private void populatePatientContacts(){
        if(ContactModel.getInstance().isDataValid()){
            mConsentListView.setAdapter(
                    new ContactAdapter(getActivity(), ContactModel.getInstance().response.data));
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No contact found for this patient");
        }
    }

    /**
     * Holds the model's list itself, not a copy. Item ids are simply positions.
     */
    private class ContactAdapter extends BaseAdapter {
        /**
         * This empty list is replaced in the constructor, so getCount and getItem work on the list
         * passed in. A null list there would make getCount throw.
         */
        private ArrayList<ContactModel.ContactData> dataList = new ArrayList<>();
        private LayoutInflater mInflater;
        private Context context;

        public ContactAdapter(Context context, ArrayList<ContactModel.ContactData> contactList) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            this.dataList = contactList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public ContactModel.ContactData getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ContactHolder tag. For that reason every optional row
         * below sets its visibility in both branches; otherwise a row hidden or shown for an
         * earlier item would carry over to this one.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ContactHolder holder;
            if (view == null) {
                holder = new ContactHolder();
                view = mInflater.inflate(R.layout.contact_list_item, viewGroup, false);

                holder.tvContactTitle = (TextView) view.findViewById(R.id.tvContactTitle);
                holder.tvContactType = (TextView) view.findViewById(R.id.tvContactType);
                holder.tvContactPhone = (TextView) view.findViewById(R.id.tvContactPhone);
                holder.tvRelation = (TextView) view.findViewById(R.id.tvRelation);
                holder.tvContactAddress = (TextView) view.findViewById(R.id.tvContactAddress);
                holder.tvSupportDate = (TextView) view.findViewById(R.id.tvSupportDate);
                holder.tvContactPerson = (TextView) view.findViewById(R.id.tvContactPerson);
                holder.tvOrganization = (TextView) view.findViewById(R.id.tvOrganization);
                holder.tvFirm = (TextView) view.findViewById(R.id.tvFirm);
                holder.tvDepartment = (TextView) view.findViewById(R.id.tvDepartment);
                holder.tvContactEmail = (TextView) view.findViewById(R.id.tvContactEmail);
                view.setTag(holder);
            } else {
                holder = (ContactHolder) view.getTag();
            }
            final ContactModel.ContactData data = getItem(position);
            // Each part is added only when it is neither null nor empty, with single spaces
            // between parts, so gaps never double. For example, title "Dr", firstName "Ann",
            // middleName null and lastName "Lee" give "Dr Ann Lee".
            String contactTitle = "";
            if(data.title != null && !data.title.isEmpty()){
                contactTitle = data.title;
            }
            if(data.firstName != null && !data.firstName.isEmpty()){
                if(contactTitle.isEmpty()){
                    contactTitle = data.firstName;
                } else {
                    contactTitle = contactTitle + " " + data.firstName;
                }
            }
            if(data.middleName != null && !data.middleName.isEmpty()){
                if(contactTitle.isEmpty()){
                    contactTitle = data.middleName;
                } else {
                    contactTitle = contactTitle + " " + data.middleName;
                }
            }
            if(data.lastName != null && !data.lastName.isEmpty()){
                if(contactTitle.isEmpty()){
                    contactTitle = data.lastName;
                } else {
                    contactTitle = contactTitle + " " + data.lastName;
                }
            }
            if(data.suffix != null && !data.suffix.isEmpty()){
                if(contactTitle.isEmpty()){
                    contactTitle = data.suffix;
                } else {
                    contactTitle = contactTitle + " " + data.suffix;
                }
            }
            // The title row is never hidden; with no name parts at all it is simply blank.
            holder.tvContactTitle.setText(contactTitle);

            // Each labelled row below uses TextUtils.getDifferentFontText to pair a fixed label
            // with the value. The row is shown only when the value is non-empty.
            if(data.addressType != null && !data.addressType.isEmpty()){
                holder.tvContactType.setText(
                        TextUtils.getDifferentFontText("Type: ", data.addressType));
                holder.tvContactType.setVisibility(View.VISIBLE);
            } else {
                holder.tvContactType.setVisibility(View.GONE);
            }
            if(data.relationship != null && !data.relationship.isEmpty()){
                holder.tvRelation.setText(
                        TextUtils.getDifferentFontText("Relationship: ", data.relationship));
                holder.tvRelation.setVisibility(View.VISIBLE);
            } else {
                holder.tvRelation.setVisibility(View.GONE);
            }
            if(data.email != null && !data.email.isEmpty()){
                holder.tvContactEmail.setText(
                        TextUtils.getDifferentFontText("Email: ", data.email));
                holder.tvContactEmail.setVisibility(View.VISIBLE);
            } else {
                holder.tvContactEmail.setVisibility(View.GONE);
            }
            if(data.contactPerson != null
                    && !data.contactPerson.isEmpty()){
                holder.tvContactPerson.setVisibility(View.VISIBLE);
                holder.tvContactPerson.setText(
                        TextUtils.getDifferentFontText("Contact Person: ", data.contactPerson));
            } else {
                holder.tvContactPerson.setVisibility(View.GONE);
            }
            if(data.organization != null
                    && !data.organization.isEmpty()){
                holder.tvOrganization.setVisibility(View.VISIBLE);
                holder.tvOrganization.setText(
                        TextUtils.getDifferentFontText("Organization: ", data.organization));
            } else {
                holder.tvOrganization.setVisibility(View.GONE);
            }
            if(data.firm != null
                    && !data.firm.isEmpty()){
                holder.tvFirm.setVisibility(View.VISIBLE);
                holder.tvFirm.setText(
                        TextUtils.getDifferentFontText("Firm: ", data.firm));
            } else {
                holder.tvFirm.setVisibility(View.GONE);
            }
            if(data.department != null
                    && !data.department.isEmpty()){
                holder.tvDepartment.setVisibility(View.VISIBLE);
                holder.tvDepartment.setText(
                        TextUtils.getDifferentFontText("Department: ", data.department));
            } else {
                holder.tvDepartment.setVisibility(View.GONE);
            }
            // Both ends are converted from yyyy-MM-dd to MM/dd/yyyy. With both present the text is
            // "from - to"; with only one, that end appears alone; with neither, the row is hidden.
            String supportedDate = "";
            if(data.supportedFrom != null && !data.supportedFrom.isEmpty()){
                supportedDate = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd",
                        "MM/dd/yyyy", data.supportedFrom);
            }
            if(data.supportedTo != null && !data.supportedTo.isEmpty()){
                if(supportedDate.isEmpty()){
                    supportedDate = DateTimeUtil.getSimpleFormattedDate(
                            "yyyy-MM-dd", "MM/dd/yyyy", data.supportedTo);
                } else {
                    supportedDate = supportedDate + " - " + DateTimeUtil.getSimpleFormattedDate(
                            "yyyy-MM-dd", "MM/dd/yyyy", data.supportedTo);
                }
            }
            if(supportedDate.isEmpty()) {
                holder.tvSupportDate.setVisibility(View.GONE);
            } else {
                holder.tvSupportDate.setVisibility(View.VISIBLE);
                holder.tvSupportDate.setText(
                        TextUtils.getDifferentFontText("Support: ", supportedDate));
            }

            // Only the home number is shown. The phone object is null-checked first because it may
            // be absent.
            if(data.phone != null && data.phone.home != null && !data.phone.home.isEmpty()){
                holder.tvContactPhone.setText(
                        TextUtils.getDifferentFontText("Phone: ", data.phone.home));
                holder.tvContactPhone.setVisibility(View.VISIBLE);
            } else {
                holder.tvContactPhone.setVisibility(View.GONE);
            }
            String contactAddress = "";
            if(data.addressLine1 != null && !data.addressLine1.isEmpty()){
                contactAddress = data.addressLine1;
            }
            if(data.addressLine2 != null
                    && !data.addressLine2.isEmpty()){
                if(contactAddress.isEmpty()){
                    contactAddress = data.addressLine2;
                } else {
                    contactAddress = contactAddress + " " + data.addressLine2;
                }
            }
            if(data.city != null
                    && !data.city.isEmpty()){
                if(contactAddress.isEmpty()){
                    contactAddress = data.city;
                } else {
                    contactAddress = contactAddress + ", " + data.city;
                }
            }
            if(data.state != null
                    && !data.state.isEmpty()){
                if(contactAddress.isEmpty()){
                    contactAddress = data.state;
                } else {
                    contactAddress = contactAddress + ", " + data.state;
                }
            }
            if(data.country != null
                    && !data.country.isEmpty()){
                if(contactAddress.isEmpty()){
                    contactAddress = data.country;
                } else {
                    contactAddress = contactAddress + ", " + data.country;
                }
            }
            // Unlike the other optional rows, the address is never hidden, so an empty address
            // still shows its label.
            holder.tvContactAddress.setText(
                    TextUtils.getDifferentFontText("Address: ", contactAddress));

            return view;
        }
    }

    /**
     * Caches the eleven TextViews looked up once per inflated row, so recycled rows skip
     * findViewById.
     */
    private class ContactHolder {
        TextView tvContactTitle;
        TextView tvContactType;
        TextView tvContactPhone;
        TextView tvRelation;
        TextView tvContactAddress;
        TextView tvSupportDate;
        TextView tvContactPerson;
        TextView tvOrganization;
        TextView tvFirm;
        TextView tvDepartment;
        TextView tvContactEmail;
    }
}
