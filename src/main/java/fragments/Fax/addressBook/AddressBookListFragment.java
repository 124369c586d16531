/*
 * Lists either fax address book entries or phone contacts (all, or favorites only), chosen by the
 * navigation direction. When the view is created, it shows data already held in the
 * AddressBookModel singletons right away, then asks the server for a fresh list and shows a
 * spinner only if nothing was held. The list callback stores the reply in the all-contacts or
 * favorites singleton and rebuilds the adapter. A long press opens a menu to send a fax, edit or
 * delete; a confirmed delete reloads the list on success. In contact mode a tap passes the contact
 * on through setTransferData, and the floating button opens AddAddressBookFragment to add a new
 * entry.
 */
package fragments.Fax.addressBook;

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

import fragments.BaseFragment;
import fragments.Fax.models.AddressBook;
import fragments.Fax.models.AddressBookModel;
import fragments.Fax.services.AddressBookService;
import fragments.Fax.utils.FaxUtil;
import fragments.Inbox.AddressBookUtil;

import java.util.ArrayList;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppHint;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class AddressBookListFragment extends BaseFragment {
    private ListView mAddressListView;
    private AddressBookService mAddressBookService;
    private static final String DELETE_ADRESS_BOOK_MSG = "Are you sure, you want to delete this Contact?";
    private AddressBookAdapter mAdapter;
    private final String EMPTY_MSG = "No contact found.";
    /**
     * Stays NONE unless valid arguments carry a direction.
     */
    private String mNavigationDirection = NONE;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public AddressBookListFragment() {
    }


    public static AddressBookListFragment newInstance(String direction) {
        AddressBookListFragment addressBookListFragment = new AddressBookListFragment();
        Bundle bundle = new Bundle();
        Util.putDirKey(bundle, direction);
        addressBookListFragment.setArguments(bundle);
        return addressBookListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddressBookService = new AddressBookService(getAct());
        if (isValidArgs())
            mNavigationDirection = getArgDirStr();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fax_list, container, false);
        mAQuery = new AQuery(getAct(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty text starts blank, so "No contact found." does not flash while the first load
        // runs.
        mAddressListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        boolean isDataEmpty = true;
        // Either singleton having data counts as held data. For example, with favorites held and
        // the all list empty, all-contacts mode still builds an adapter with a count of 0, shows
        // EMPTY_MSG, and then loads without a spinner.
        if (AddressBookModel.getInstance().isValidData() || AddressBookModel.getInstanceFavorites().isValidData()) {
            setAddressBookAdapter();
            isDataEmpty = false;
        }

        // Shows the spinner only when nothing held could be displayed.
        loadAddressBookList(isDataEmpty);

        mAddressListView.setOnItemLongClickListener((parent, view1, position, id) -> {
            // The menu opens only when a patient is active or in contact mode. Returning true
            // consumes the long press either way, so no item click follows.
            if (PatientUtil.getInstance().isPatientActive() || AddressBookUtil.isContactListing(mNavigationDirection)) {
                AddressBook addressBook = (AddressBook) parent.getItemAtPosition(position);
                showLongClickMenu(addressBook);
            }
            return true;
        });
        if (AddressBookUtil.isContactListing(mNavigationDirection))
            mAddressListView.setOnItemClickListener((parent, view1, position, id) -> {
                // The contact comes from the row tag set in getView. Item clicks are handled only
                // in contact mode.
                AddressBook contact = (AddressBook) view1.getTag();
                setTransferData(contact);
            });

        // A null contact opens the add form in create mode for the current direction.
        mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> {
            BaseActivity.replaceFragmentByTag(getAct(),
                    AddAddressBookFragment.newInstance(mNavigationDirection, null));
        });
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.faxSwipeView);
        // A swipe reload passes false, so no spinner appears on top of the refresh indicator.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            loadAddressBookList(false);
        });
        RefreshLayoutUtil.setRefreshScrollListener(mAddressListView, mSwipeRefreshLayout);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The title follows the mode and is set on every start.
        setActionBarTitle(AddressBookUtil.isContactListing(mNavigationDirection) ? "Contact List" : "Address Book", null, false);
    }

    /**
     * Load address book list from server.
     */
    private void loadAddressBookList(boolean showSpinner) {
        // The favorites flag matters only in contact mode; fax mode uses a separate endpoint.
        if (AddressBookUtil.isContactListing(mNavigationDirection))
            mAddressBookService.getContactList(AddressBookUtil.isFavoriteContacts(mNavigationDirection),
                    new CallBack(this, "getAddressBookListCallback"), showSpinner);
        else
            mAddressBookService.getAddressBookList(new CallBack(this, "getAddressBookListCallback"), showSpinner);
    }

    /**
     * Stores the reply in the singleton that matches the mode, and fax mode shares getInstance
     * with all contacts. On an invalid code the old adapter stays and only the empty text changes.
     * The refresh indicator stops in both cases.
     */
    public void getAddressBookListCallback(Object tag, Object object) {
        String code;
        if (AddressBookUtil.isContactListing(mNavigationDirection)) {
            if (AddressBookUtil.isFavoriteContacts(mNavigationDirection)) {
                AddressBookModel.getInstanceFavorites().setListFavorite((AddressBookModel) object);
                code = AddressBookModel.getInstanceFavorites().response.code;
            } else {
                AddressBookModel.getInstance().setList((AddressBookModel) object);
                code = AddressBookModel.getInstance().response.code;
            }
        } else {
            AddressBookModel.getInstance().setList((AddressBookModel) object);
            code = AddressBookModel.getInstance().response.code;
        }
        if (ServiceUtil.isValidCode(code)) {
            setAddressBookAdapter();
        } else
            Util.setListViewEmptyViewText(mAQuery, EMPTY_MSG);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setAddressBookAdapter() {
        // The favorites check does not depend on the contact listing check. The data may be null;
        // the adapter then reports a count of 0.
        ArrayList<AddressBook> data = AddressBookUtil.isFavoriteContacts(mNavigationDirection) ? AddressBookModel.getInstanceFavorites().response.data : AddressBookModel.getInstance().response.data;
        mAdapter = new AddressBookAdapter(getAct(), data);
        mAddressListView.setAdapter(mAdapter);
        // The empty text is cleared first and set to EMPTY_MSG only when the new adapter has no
        // rows.
        Util.setListViewEmptyViewText(mAQuery, NONE);
        if (mAdapter.getCount() == 0)
            Util.setListViewEmptyViewText(mAQuery, EMPTY_MSG);
    }


    /**
     * Long click to show menu on list item.
     *
     * @param addressBook selected item
     */
    private void showLongClickMenu(final AddressBook addressBook) {
        final ArrayList<String> faxOption = new ArrayList<>();
        // Send Fax is offered only in fax address book mode. The chosen index is mapped back to
        // its action by comparing labels.
        if (!AddressBookUtil.isContactListing(mNavigationDirection))
            faxOption.add(CCMUtils.SEND_FAX);
        faxOption.add(CCMUtils.EDIT_CONTACT);
        faxOption.add(CCMUtils.DELETE_CONTACT);
        String title = NONE;
        DialogUtil.showOptionDialog(getAct(), title, ListUtil.getArrayFromList(faxOption), which -> {
            if (faxOption.get(which).equalsIgnoreCase(CCMUtils.SEND_FAX)) {
                FaxUtil.invokeSendFax(getAct(), "COMPOSE", null, NONE, NONE);
            } else if (faxOption.get(which).equalsIgnoreCase(CCMUtils.EDIT_CONTACT)) {
                BaseActivity.replaceFragmentByTag(getAct(),
                        AddAddressBookFragment.newInstance(mNavigationDirection, addressBook));
            } else if (faxOption.get(which).equalsIgnoreCase(CCMUtils.DELETE_CONTACT)) {
                // Deletes only after the user accepts the confirmation. The endpoint and the
                // entry's id depend on the mode.
                DialogUtil.showConformationDialog(getAct(), NONE, DELETE_ADRESS_BOOK_MSG, (which1) -> {
                    if (DialogUtil.isAccept(which1)) {
                        // Inside the lambda, this is the fragment, so deleteContactCallBack is
                        // called on it.
                        CallBack callBack = new CallBack(this, "deleteContactCallBack");
                        if (AddressBookUtil.isContactListing(mNavigationDirection))
                            mAddressBookService.deleteContact(addressBook.id, callBack, true);
                        else
                            mAddressBookService.deleteAddressBook(addressBook.id, callBack, true);
                    }
                });
            }
        });
    }

    /**
     * Stores the reply in GeneralModel; on a valid code it reloads the list with a spinner, and on
     * failure nothing else happens here.
     */
    public void deleteContactCallBack(Object tag, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        if (ServiceUtil.isGeneralCodeValid()) {
            loadAddressBookList(true);
        }
    }

    /**
     * Adapter class for address book.
     */
    private class AddressBookAdapter extends BaseAdapter {
        /**
         * Keeps the list reference handed in by setAddressBookAdapter and may be null.
         */
        private final ArrayList<AddressBook> data;
        private final Context context;

        AddressBookAdapter(Context context, ArrayList<AddressBook> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public AddressBook getItem(int position) {
            return data != null ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // A null list gives a count of 0, so getView is never asked for a row and its
            // unguarded data.get is not reached.
            return data != null ? data.size() : 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Reuses recycled rows. The star is hidden first, then shown only for favorites, so a
            // reused row never keeps an old star.
            if (view == null) {
                view = LayoutUtil.getLayoutInflater(context).
                        inflate(R.layout.address_book_list_item, parent, false);
            }
            TextView contactName = view.findViewById(R.id.tvFromName);
            TextView contactNumber = view.findViewById(R.id.tvFaxNumber);
            View favoriteIV = view.findViewById(R.id.ivFavorite);
            AddressBook addressBook = data.get(position);
            ListItemUtil.goneViews(favoriteIV);
            if (AddressBookUtil.isContactListing(mNavigationDirection) && addressBook.favorite)
                ListItemUtil.showViews(favoriteIV);
            contactName.setText(TextUtils.getFormatText(addressBook.name));
            // The label and the masked number come from phone in contact mode and from fax
            // otherwise.
            if (AddressBookUtil.isContactListing(mNavigationDirection))
                contactNumber.setText(TextUtils.getDifferentFontText("Phone" + Constants.COLON + SPACE,
                        PhoneNumberMaskUtil.getMaskedText(TextUtils.getFormatText(addressBook.phone))));
            else
                contactNumber.setText(TextUtils.getDifferentFontText(AppHint.eFax + Constants.COLON + SPACE,
                        PhoneNumberMaskUtil.getMaskedText(TextUtils.getFormatText(addressBook.fax))));
            // The tag is read back by the item click listener.
            view.setTag(addressBook);
            return view;
        }
    }
}
