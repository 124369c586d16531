/*
 * Lists orphan labs fetched from OrphanLabService in a ListView and offers actions on them.
 * onCreateView sets up the list and requests the non-hidden labs. orphanLabsCallBack stores the
 * reply in the OrphanLabModel singleton and builds an adapter over that singleton's data list,
 * which the click handlers then index by row position. A tap converts the lab to a LabOrder and
 * opens the lab details screen. A long press offers Assign, which opens patient selection, or
 * Hide, which after confirmation asks the server to hide the lab and reloads the list on success.
 */
package fragments.Miscellaneous.orphanlab;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Labs.LabDetailsFragment;
import fragments.PatientSelection.PatientSelectionNewFragment;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;
import models.Labs.LabOrder;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.OrphanLabService;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class OrphanLabsListingFragment extends BaseFragment {

    private ListView mLabListView;

    private OrphanLabService mOrphanLabService;

    public static OrphanLabsListingFragment newInstance() {
        return new OrphanLabsListingFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items contributed by the host before this fragment's menu is
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_orphan_lab, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_show_all_lab:
                loadOrphanLabListing(true);
                return true;
            case R.id.action_show_hidden_lab:
                loadOrphanLabListing(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it already exists when onCreateView triggers the first load.
        mOrphanLabService = new OrphanLabService(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Orphan Labs", null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orphan_lab_list, container, false);
        mAQuery = new AQuery(getActivity(), view);

        mLabListView = (ListView) Util.getListViewWithEmptyView(mAQuery);

        // Blank until a reply arrives; orphanLabsCallBack replaces it with "No labs found" when
        // nothing usable comes back.
        Util.setListViewEmptyViewText(mAQuery, "");

        // Requests only non-hidden labs; the adapter is set later, in orphanLabsCallBack.
        loadOrphanLabListing(false);

        mLabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Row position indexes the singleton's data directly. This lines up because the
                // adapter was built over that same list object.
                OrphanLabModel.OrphanLab lab = OrphanLabModel.getInstance().response.data.get(position);
                BaseActivity.replaceFragmentByTag(getActivity(), LabDetailsFragment.newInstance(transformOrphanLabObject(lab)));
            }
        });

        mLabListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The lab is captured here so both dialog callbacks act on the row that was
                // long-pressed.
                OrphanLabModel.OrphanLab selectedLab = OrphanLabModel.getInstance().response.data.get(position);

                DialogUtil.showOptionDialog(getActivity(), "Choose option",
                        mDialogOptions, new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int position) {
                                // Cases follow mDialogOptions order: 0 is "Assign" and 1 is
                                // "Hide".
                                switch (position) {
                                    case 0:
                                        BaseActivity.replaceFragmentByTag(getActivity(), PatientSelectionNewFragment.newInstance(selectedLab, 0));
                                        break;
                                    case 1:
                                        DialogUtil.showConformationDialog(getActivity(),
                                                DialogUtil.CONFIRM,
                                                "Do you want to hide this lab ?", new DialogOptionCallBack() {
                                                    @Override
                                                    public void passClickedPosition(int selectedOption) {
                                                        // Only option index 0 of the confirmation sends the
                                                        // hide request, whose reply goes to hideLabCallBack.
                                                        if (selectedOption == 0) {
                                                            mOrphanLabService.hideOrphanLab(selectedLab.id,
                                                                    new CallBack(OrphanLabsListingFragment.this, "hideLabCallBack"), true);
                                                        }
                                                    }
                                                });
                                        break;
                                }
                            }
                        });

                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });

        return view;
    }

    /**
     * Copies the shared fields into a LabOrder so the lab can be shown on the lab details screen.
     * extraData, messageId and effectiveDatetime are not carried over. The value list is assigned,
     * not copied, so both objects refer to the same list.
     */
    private LabOrder transformOrphanLabObject(OrphanLabModel.OrphanLab orphanLab) {
        LabOrder order = new LabOrder();
        order.id = orphanLab.id;
        order.pid = orphanLab.pid;
        order.status = orphanLab.status;
        order.patient_instructions = orphanLab.patientInstructions;
        order.system = orphanLab.system;
        order.code = orphanLab.code;
        order.title = orphanLab.title;
        order.created = orphanLab.created;
        order.created_by_name = orphanLab.createdByName;
        order.abnormal_count = orphanLab.abnormalCount;
        order.value = orphanLab.value;

        return order;
    }

    /**
     * Labels for the long-press dialog; their indexes are the cases handled in
     * passClickedPosition.
     */
    private final String[] mDialogOptions = new String[]{"Assign", "Hide"};

    /**
     * Stores the reply in the GeneralModel singleton. A code of "0" triggers a reload of the
     * non-hidden listing, which drops the newly hidden lab. The server message is shown as a toast
     * whatever the code; a null message shows as "null".
     */
    public void hideLabCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            loadOrphanLabListing(false);
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), "" + GeneralModel.getInstance().response.message);
    }

    /**
     * The reply is routed to orphanLabsCallBack; isHidden is passed to the service unchanged.
     */
    private void loadOrphanLabListing(boolean isHidden) {
        mOrphanLabService.loadOrphanLabs(isHidden, new CallBack(this, "orphanLabsCallBack"), true);

    }

    /**
     * Stores the parsed reply as the singleton, then reads it back through getInstance. An adapter
     * is attached only when the code is "0" and data has at least one lab; a null code becomes
     * "null" and fails the check. Otherwise the empty-view text is set and the current adapter is
     * left in place.
     */
    public void orphanLabsCallBack(Object caller, Object model) {
        OrphanLabModel.getInstance().setList((OrphanLabModel) model);
        if (("" + OrphanLabModel.getInstance().response.code).equalsIgnoreCase("0")
                && !OrphanLabModel.getInstance().response.data.isEmpty()) {
            mLabListView.setAdapter(new OrphanLabsListAdapter(getActivity(), OrphanLabModel.getInstance().response.data));
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No labs found");
        }
    }

    /**
     * Adapter over the list it is given; ids are row positions.
     */
    private class OrphanLabsListAdapter extends BaseAdapter {

        Context context;

        ArrayList<OrphanLabModel.OrphanLab> mList;

        LayoutInflater mInflater;

        public OrphanLabsListAdapter(Context context,
                                     ArrayList<OrphanLabModel.OrphanLab> list) {
            this.context = context;
            this.mList = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public OrphanLabModel.OrphanLab getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LabsListRowHolder mHolder;
            View view = convertView;

            // View-holder pattern: a new row looks up its TextViews once and stores them in the
            // tag, and a recycled row reuses them from the tag.
            if (view == null) {
                mHolder = new LabsListRowHolder();
                view = mInflater.inflate(R.layout.orphan_lab_list_item, null);

                mHolder.patientTv = (TextView) view.findViewById(R.id.patient);
                mHolder.doctorTv = (TextView) view.findViewById(R.id.doctor);
                mHolder.dateTv = (TextView) view.findViewById(R.id.effectiveDate);
                mHolder.orderTv = (TextView) view.findViewById(R.id.order);
                mHolder.dobTv = (TextView) view.findViewById(R.id.dob);
                view.setTag(mHolder);
            } else
                mHolder = (LabsListRowHolder) view.getTag();

            OrphanLabModel.OrphanLab labDetail = getItem(position);

            // Converts the date from yyyy-MM-dd to MM/dd/yyyy; a null or empty value leaves the
            // text untouched.
            if (labDetail.effectiveDatetime != null && !labDetail.effectiveDatetime.isEmpty()) {
                mHolder.dateTv.setText("" + DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", labDetail.effectiveDatetime));
            }
            // Patient name, provider, order label and DOB are all filled from extraData. The order
            // line shows only its label, and the DOB goes through the same date conversion as the
            // effective date.
            if (labDetail.extraData != null) {
                mHolder.patientTv.setText(Util.getFirstLetterCapital(labDetail.extraData.patientFirstName) + " " +
                        Util.getFirstLetterCapital(labDetail.extraData.patientLastName));
                mHolder.doctorTv.setText(TextUtils.getDifferentFontText("Provider: ", labDetail.extraData.drFirstName + " " + labDetail.extraData.drLastName));
                mHolder.orderTv.setText(TextUtils.getDifferentFontText("Order #", ""));
                mHolder.dobTv.setText(TextUtils.getDifferentFontText("DOB: ", DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", labDetail.extraData.patientDob)));

            }

            return view;
        }

        private class LabsListRowHolder {
            TextView patientTv, doctorTv, dateTv, orderTv, dobTv;
        }
    }
}
