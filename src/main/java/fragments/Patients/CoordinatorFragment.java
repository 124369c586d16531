/*
 * Shows the selected patient's care coordinators, grouped by category, in an expandable list whose
 * groups are always kept open. When the shared CareCoordinatorModel singleton already holds data,
 * that data is drawn at once. A fresh request is sent anyway, and its callback (named by a string
 * in CallBack) replaces the singleton's list and then either rebuilds the adapter or shows the
 * empty message. Swipe-to-refresh repeats the request without a progress dialog, and the static
 * isFromAdded flag lets one load show a progress dialog. Permission flags in GlobalACLModel decide
 * whether the add button and the long-press delete menu are offered.
 */
package fragments.Patients;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;

import java.util.ArrayList;

import models.CareCoordinator;
import models.CareCoordinatorCatModel;
import models.CareCoordinatorModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class CoordinatorFragment extends BaseFragment {

    /**
     * Static, so it outlives any one fragment instance. When it is true, the load started in
     * onViewCreated shows a progress dialog, and getCareCoordinatorsCallBack sets it back to false
     * after any response.
     */
    public static boolean isFromAdded = false;

    private CareCoordinatorListAdapter mCareCoordinatorAdapter;
    private ExpandableListView mCareCoordinatorListView;

    /**
     * Shown only when a coordinators response has a code other than "0" or fails isValidData. Each
     * time the view is created the text view starts empty, so the message never shows before a
     * response arrives.
     */
    private final String EMPTY_MSG = "No coordinator found.\n Press plus(+) button to add new care coordinator.";
    private TextView mEmptyListTv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PatientService patientService;

    public CoordinatorFragment() {
    }

    public static CoordinatorFragment newInstance() {
        return new CoordinatorFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected patient comes from AppData here, and loadCareCoordinators reads its pid, so
        // a patient must be selected before this fragment is created.
        patientService = new PatientService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_care_coordinator, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.coordinatorSwipeView);
        mCareCoordinatorListView = mAQuery.id(R.id.lvCareCoordinator).getExpandableListView();
        mEmptyListTv = mAQuery.id(R.id.ccm_emptyText).getTextView();
        mEmptyListTv.setText("");
        mAQuery.id(R.id.addFloatingBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.replaceFragmentByTag(getActivity(), AssignCoordinatorFragment.newInstance());
            }
        });

        // Draws the cached coordinators at once so the list isn't blank while the fresh request
        // runs. The callback rebuilds the adapter again when the response arrives.
        if (CareCoordinatorModel.getInstance().response.data != null && !CareCoordinatorModel.getInstance().response.data.isEmpty()) {
            setCoordinatorAdapter();
        }

        // isFromAdded decides whether the coordinators request shows a progress dialog. The
        // category request that follows never does.
        loadCareCoordinators(isFromAdded);
        loadCareCoordinatorCats();

        // Returning true consumes every group click, so no group can be collapsed and all stay as
        // expendAllGroups opened them.
        mCareCoordinatorListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });


        // A pull-to-refresh reloads without a progress dialog, and the callback stops the spinner
        // with setRefreshing(false).
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCareCoordinators(false);
            }
        });


        RefreshLayoutUtil.setRefreshScrollListener(mCareCoordinatorListView, mSwipeRefreshLayout);


        // The add button appears only when a care-plan ACL exists and its coordinatorAdd is
        // exactly 1. A null ACL hides the button as well.
        if (GlobalACLModel.getInstance().getCarePlan() != null && (GlobalACLModel.getInstance().getCarePlan().coordinatorAdd == 1)) {
            mAQuery.id(R.id.addFloatingBtn).visible();
        } else {
            mAQuery.id(R.id.addFloatingBtn).gone();
        }
    }


    /**
     * set adapter and expand group
     */
    private void setCoordinatorAdapter() {
        ArrayList<CareCoordinatorModel.Data> data = CareCoordinatorModel.getInstance().response.data;
        // A null or empty list returns early and leaves any earlier adapter on screen. Otherwise
        // each call builds a new adapter over the singleton's current list and expands every
        // group, because users can't open groups themselves.
        if (data != null && !data.isEmpty() && data.size() > 0) {
            mCareCoordinatorAdapter = new CareCoordinatorListAdapter(getActivity(), data);
            mCareCoordinatorListView.setAdapter(mCareCoordinatorAdapter);
            expendAllGroups(mCareCoordinatorAdapter);
        }
    }

    /**
     * expand all groups
     */
    private void expendAllGroups(CareCoordinatorListAdapter adapter) {
        // A null adapter is skipped. Otherwise groups 0 through getGroupCount() - 1 are expanded
        // one by one.
        if (adapter != null) {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                mCareCoordinatorListView.expandGroup(i);
            }
        }
    }

    /**
     * Load care coordinator cats
     */
    private void loadCareCoordinatorCats() {
        // Categories are requested only when the cached category model reports valid data, and the
        // request shows no progress dialog.
        if (CareCoordinatorCatModel.getInstance().isValidData())
            patientService.getCareCoordinatorCats(new CallBack(this, "getCoordinatorCatsCallBack"), false);
    }

    /**
     * load care coordinator
     */
    private void loadCareCoordinators(boolean progress) {
        // The response is delivered to the method named "getCareCoordinatorsCallBack" on this
        // fragment, so that string must match the method's name.
        patientService.getCareCoordinators(mSelectedPatient.pid, new CallBack(CoordinatorFragment.this, "getCareCoordinatorsCallBack"), progress);
    }

    /**
     * get care coordinator cotegory call back
     */
    public void getCoordinatorCatsCallBack(Object caller, Object model) {
        // Only the shared category singleton is updated, and nothing on this screen is redrawn.
        CareCoordinatorCatModel.getInstance().setList((CareCoordinatorCatModel) model);
        Logger.log("");
    }

    /**
     * get coordinator call back after api response
     */
    public void getCareCoordinatorsCallBack(Object caller, Object model) {

        // The singleton is overwritten before the response is checked, so a failed response also
        // replaces the cached list. The progress dialog is dismissed whether or not one was shown.
        CareCoordinatorModel.getInstance().setList((CareCoordinatorModel) model);
        ServiceProgressDialog.dismissProgressBar();
        // Prefixing "" turns the code into text whatever its type, so a code of 0 or "0" passes,
        // while a null code becomes "null" and fails. Success also needs isValidData.
        if (("" + CareCoordinatorModel.getInstance().response.code).equalsIgnoreCase("0") && CareCoordinatorModel.getInstance().isValidData()) {
            setCoordinatorAdapter();
        } else {
            // set empty view when list empty
            mEmptyListTv.setText(EMPTY_MSG);
        }
        // Runs after both branches, so every response clears the flag and stops any refresh
        // spinner.
        isFromAdded = false;
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows the delete option for the long-pressed coordinator.
     */
    private void showLongClickMenu(final CareCoordinator careCoordinator) {
        // The menu has a single item, so any tap on the list goes straight to the confirmation
        // dialog.
        String[] items = new String[1];

        items[0] = "Delete Care Coordinator";

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                showDeleteConfirmationDialog(careCoordinator);
            }
        }).setCancelable(true);


        AlertDialog dialog = alertDialogBuilder.create();
        DialogUtil.show(dialog, getActivity());
    }

    private void showDeleteConfirmationDialog(final CareCoordinator dto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog can't be closed by back or by touching outside it, so the user must press one
        // of its buttons.
        builder.setMessage("Are you sure you want to delete selected Care Coordinator?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        AlertDialog deleteAlert = builder.create();
        deleteAlert.show();
    }

    /**
     * Meant as a CallBack target by name. Only a GeneralModel response with code "0" triggers a
     * reload, and that reload shows a progress dialog.
     */
    public void deleteItemCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            loadCareCoordinators(true);
        }
    }

    /**
     * Row holders are stored in each view's tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView tvName, tvAddress, tvPersonOfContact, tvPhone, tvAddedBy;
    }

    private class GroupViewHolder {
        TextView tvTitle;
    }


    /**
     * Each CareCoordinatorModel.Data is one group, titled with its categoryTitle, and its
     * careCoordinator list holds the group's children. The adapter keeps the reference it is
     * given, not a copy, so it reads whatever list the singleton held at construction.
     */
    private class CareCoordinatorListAdapter extends BaseExpandableListAdapter {
        ArrayList<CareCoordinatorModel.Data> dataList;
        Context mContext;
        LayoutInflater mLayoutInflater;

        public CareCoordinatorListAdapter(Context context, ArrayList<CareCoordinatorModel.Data> dataList) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
            this.dataList = dataList;
        }


        @Override
        public int getGroupCount() {
            return dataList.size();
        }

        @Override
        public CareCoordinatorModel.Data getGroup(int groupPosition) {
            return dataList.get(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder = null;
            // A recycled convertView reuses the holder in its tag. Otherwise a new row is inflated
            // and its holder is stored in the tag.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.ccm_group_item, null, false);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.tvTitle.setText(getGroup(groupPosition).categoryTitle);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group's careCoordinator list must be non-null, since its size is read directly
            // here.
            return dataList.get(groupPosition).careCoordinator.size();
        }

        @Override
        public CareCoordinator getChild(int groupPosition, int childPosition) {
            return dataList.get(groupPosition).careCoordinator.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView = convertView;

            if (rowView == null) {
                holder = new ViewHolder();
                rowView = mLayoutInflater.inflate(R.layout.care_coordinator_item, null, false);

                holder.tvName = rowView.findViewById(R.id.tvCareCoordinateName);
                holder.tvAddress = rowView.findViewById(R.id.tvCareCoordinateAddress);
                holder.tvPersonOfContact = rowView.findViewById(R.id.tvCareCoordinatePersonOfContact);
                holder.tvPhone = rowView.findViewById(R.id.tvCareCoordinatePersonOfPhone);
                holder.tvAddedBy = rowView.findViewById(R.id.tvAddedBy);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            CareCoordinator dto = getChild(groupPosition, childPosition);

            holder.tvName.setText(TextUtils.getValidatedText(dto.name, "Name"));

            // Contact person and phone are written only when present, each with a label in a
            // different font.
            if (dto.person_of_contact != null) {
                holder.tvPersonOfContact.setText(TextUtils.getDifferentFontText("Contact Person: ", dto.person_of_contact));
            }
            if (dto.phone_land_line != null) {
                holder.tvPhone.setText(TextUtils.getDifferentFontText("Contact Number: ", dto.phone_land_line));
            }

            // Both parts start empty. The created value is converted from yyyy-MM-dd HH:mm:ss to
            // MM/dd/yyyy, and the creator's name gets a capital first letter.
            String createdDate = "", createdBy = "";
            if (dto.created != null && !dto.created.isEmpty()) {
                createdDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", dto.created);
            }

            if (dto.createdBy != null && !dto.createdBy.isEmpty()) {
                createdBy = TextUtils.makeFirstLetterCapital(dto.createdBy);
            }

            // The footer reads "Creator - MM/dd/yyyy" only when both parts are non-empty.
            // Otherwise it is GONE, so the row takes no space for it.
            if (!createdDate.isEmpty() && !createdBy.isEmpty()) {
                holder.tvAddedBy.setVisibility(View.VISIBLE);
                holder.tvAddedBy.setText(createdBy + " - " + createdDate);
            } else {
                holder.tvAddedBy.setVisibility(View.GONE);
            }

            // The delete permission is checked when the row is long-pressed, not when it is bound.
            // The event is consumed either way, so nothing else handles the long-press.
            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (GlobalACLModel.getInstance().getCarePlan() != null && (GlobalACLModel.getInstance().getCarePlan().coordinatorDelete == 1)) {
                        showLongClickMenu(getChild(groupPosition, childPosition));
                    }
                    return true;
                }
            });

            return rowView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

}
