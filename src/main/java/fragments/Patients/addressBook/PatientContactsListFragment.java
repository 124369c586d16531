/*
 * Shows the selected patient's phone contacts in a pull-to-refresh list and lets the user call,
 * add, edit or delete them. Loading goes through PatientContactService, and the result comes back
 * by name to getPatientContactListCallback. That callback stores the response in the
 * PatientContactsListModel singleton and builds a new adapter from it. Tapping a row starts a call
 * unless one is already in progress. Long-pressing a row that has an id opens an edit/delete menu.
 * A confirmed delete reloads the list only when the server returns code "0".
 */
package fragments.Patients.addressBook;

import activities.BaseActivity;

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

import communication.fragments.TwilioCallingFragment;
import communication.twilio.TwilioCallingUtil;
import communication.twilio.TwilioComManager;

import fragments.BaseFragment;
import fragments.Patients.addressBook.models.PatientContactsListModel;
import fragments.Patients.addressBook.services.PatientContactService;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class PatientContactsListFragment extends BaseFragment
{
    /**
     * Shown when a long-pressed contact has no valid id, meaning the entry cannot be edited or
     * deleted from this list.
     */
    private static final String MODIFY_CONTACT_PERMISSION = "You cannot modify patient’s mobile/home or work phone from " +
            "here.";
    private static final String DELETE_ADRESS_BOOK_MSG = "Are you sure, you want to delete this Contact?";
    private final String EMPTY_MSG = "No contact found.";
    private PatientContactsAdapter mAdapter;
    private ListView mAddressListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PatientContactService mPatientContactService;

    public static PatientContactsListFragment newInstance()
    {
        return new PatientContactsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The pid of this patient, captured once here, is used for loading, deleting and calling.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mPatientContactService = new PatientContactService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_patient_address_book_list, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mAddressListView = Util.getListViewWithEmptyView(mAQuery);
        // Keeps the empty view blank until the first response arrives, so EMPTY_MSG does not flash
        // before data is loaded.
        Util.setListViewEmptyViewText(mAQuery, "");
        loadAddressBookList(true);
        // Returning true consumes the long press, so the item click listener does not also fire
        // and start a call. The event is consumed even when the patient is inactive and nothing
        // happens.
        mAddressListView.setOnItemLongClickListener((arg0, arg1, position, arg3) -> {
            if (PatientUtil.getInstance().isPatientActive())
            {
                PatientContactsListModel.Contact address = (PatientContactsListModel.Contact) arg0.getItemAtPosition(position);
                if (TextUtils.isValidValues(address.id))
                    showLongClickMenu(address);
                else
                    ToastUtil.getInstance().showToastMsg(getActivity(), MODIFY_CONTACT_PERMISSION);
            }
            return true;
        });
        mAddressListView.setOnItemClickListener((parent, view1, position, id) -> {
            if (PatientUtil.getInstance().isPatientActive())
            {
                PatientContactsListModel.Contact address = (PatientContactsListModel.Contact) parent.getItemAtPosition(position);
                // Only one call at a time: a second tap during a call shows a toast instead of
                // starting another.
                if (!TwilioComManager.getInstance().isInCall())
                {
                    initiateCall(address);
                } else
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Call is already in progress");
            }
        });
        // The add button is hidden first and shown only for an active patient, so a re-created
        // view never keeps it visible by mistake.
        mAQuery.id(R.id.addFloatingBtn).gone();
        if (PatientUtil.getInstance().isPatientActive())
            mAQuery.id(R.id.addFloatingBtn).visible();
        // Passing null opens AddPatientContactFragment to add a new contact; passing a contact, as
        // the long-press menu does, opens it to edit that contact.
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> BaseActivity.replaceFragmentByTag(getActivity(),
                AddPatientContactFragment.newInstance(null)));

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.patientSwipeView);
        // A pull-to-refresh reload passes false, so no progress dialog covers the refresh spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout,
                () -> loadAddressBookList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mAddressListView, mSwipeRefreshLayout);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        setTitleBarBelowText("Patient Contacts");
    }

    /**
     * isLoadingFirstTime is forwarded as the service's showProgress flag.
     */
    private void loadAddressBookList(boolean isLoadingFirstTime)
    {
        mPatientContactService.getPatientContactList(mSelectedPatient.pid,
                new CallBack(this, "getPatientContactListCallback"), isLoadingFirstTime);
    }

    // Invoked by name through CallBack.
    public void getPatientContactListCallback(Object caller, Object object)
    {
        // setList swaps the parsed object in as the singleton, so every later getInstance() call
        // here reads this response.
        PatientContactsListModel.getInstance().setList((PatientContactsListModel) object);
        // Concatenating with "" turns a null code into "null", which fails the check. For example,
        // code "0" builds the adapter, while code null or "1" shows "No contact found." and leaves
        // the old adapter in place.
        if (("" + PatientContactsListModel.getInstance().response.code).equalsIgnoreCase("0"))
            setAddressBookAdapter();
        else
            Util.setListViewEmptyViewText(mAQuery, EMPTY_MSG);
        // Runs on both branches, so the refresh spinner always stops once a response is handled.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setAddressBookAdapter()
    {
        // A fresh adapter is built on each successful load and holds the model's own data list
        // reference.
        mAdapter = new PatientContactsAdapter(getActivity(), PatientContactsListModel.getInstance().response.data);
        mAddressListView.setAdapter(mAdapter);
    }

    private class PatientContactsAdapter extends BaseAdapter
    {

        private Context context;
        private ArrayList<PatientContactsListModel.Contact> data;

        PatientContactsAdapter(Context context, ArrayList<PatientContactsListModel.Contact> data)
        {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount()
        {
            // A null data list counts as zero rows, so the ListView shows its empty view. Because
            // of this, getView is never reached with null data.
            return data != null ? data.size() : 0;
        }

        @Override
        public PatientContactsListModel.Contact getItem(int position)
        {
            return data != null ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Reuses the recycled row when one is given and inflates a new row only for the first
            // rows on screen.
            if (convertView == null)
                convertView = LayoutUtil.getLayoutInflater(context).inflate(R.layout.patient_contact_list_item, parent,
                        false);
            TextView txtFromName = (TextView) convertView.findViewById(R.id.tvFromName);
            TextView txtPhone = (TextView) convertView.findViewById(R.id.tvPhoneNumber);

            PatientContactsListModel.Contact contact = data.get(position);
            // The title is formatted and capitalised before display. The phone number is masked
            // and shown after a "Phone: " label drawn in a different font.
            txtFromName.setText(TextUtils.makeFirstLetterCapitalWithoutNA(TextUtils.getFormatText(contact.title)));
            txtPhone.setText(TextUtils.getDifferentFontText("Phone: ",
                    PhoneNumberMaskUtil.getMaskedText(TextUtils.getFormatText(contact.phone))));
            return convertView;
        }
    }

    private void initiateCall(PatientContactsListModel.Contact to)
    {
        // Starts the call with the contact's title and phone plus the selected patient, then opens
        // the calling screen on top of this list.
        TwilioCallingUtil.initiateCall(getActivity(), to.title, to.phone, mSelectedPatient, true, false);
        BaseActivity.replaceFragmentByTag(getActivity(), TwilioCallingFragment.newInstance());
    }

    private void showLongClickMenu(final PatientContactsListModel.Contact address)
    {
        final ArrayList<String> menuData;
        menuData = new ArrayList<>();
        menuData.add(CCMUtils.EDIT_CONTACT);
        menuData.add(CCMUtils.DELETE_CONTACT);
        if (!menuData.isEmpty())
        {
            DialogUtil.showOptionDialog(getActivity(), "",
                    menuData.toArray(new String[menuData.size()]), new DialogOptionCallBack()
                    {
                        @Override
                        public void passClickedPosition(int selectedMenuOptionPostion)
                        {
                            // The chosen option is matched by its label, not its index, so the
                            // menu order can change without breaking this dispatch.
                            if (menuData.get(selectedMenuOptionPostion).equalsIgnoreCase(CCMUtils.EDIT_CONTACT))
                                BaseActivity.replaceFragmentByTag(getActivity(), AddPatientContactFragment.newInstance(address));
                            else if (menuData.get(selectedMenuOptionPostion).equalsIgnoreCase(CCMUtils.DELETE_CONTACT))
                            {
                                DialogUtil.showConformationDialog(getActivity(), "", DELETE_ADRESS_BOOK_MSG,
                                        new DialogOptionCallBack()
                                        {
                                            @Override
                                            public void passClickedPosition(int selectedMenuOptionPostion)
                                            {
                                                // In the confirmation dialog, position 0 is the
                                                // confirming choice. Any other position simply
                                                // closes the dialog without deleting.
                                                if (selectedMenuOptionPostion == 0)
                                                    mPatientContactService.deletePatientContact(mSelectedPatient.pid, address.id,
                                                            new CallBack(PatientContactsListFragment.this, "deleteContactCallBack"), true);
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    // Invoked by name through CallBack.
    public void deleteContactCallBack(Object caller, Object object)
    {
        // The delete reply replaces the GeneralModel singleton. Only code "0" triggers a reload
        // with a progress dialog. Any other code leaves the list unchanged and shows nothing.
        GeneralModel.getInstance().setList((GeneralModel) object);
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0"))
            loadAddressBookList(true);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Hides the below-title text that onStart set.
        hideTitleBarBelowTv();
    }
}
