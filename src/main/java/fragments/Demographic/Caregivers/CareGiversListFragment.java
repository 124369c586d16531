/*
 * Lists a patient's caregivers in a swipe-refreshable RecyclerView and offers add, modify and
 * delete according to GlobalACLModel permissions. On creation it starts loading caregiver metadata
 * through CareGiversUtil. Once the view exists, it shows any cached PatCaregiversListModel data at
 * once and then requests a fresh list from PatientCaregiversService. Service results come back
 * through CallBack objects that name getCaregiversCallback and deleteCaregiverCallback by string,
 * so those public methods must keep their names and signatures. Add and modify both need valid
 * CareGiverAccessListModel data first and load it on demand; a delete answered with code "0"
 * reloads the list quietly.
 */
package fragments.Demographic.Caregivers;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Demographic.Caregivers.models.CareGiverAccessListModel;
import fragments.Demographic.Caregivers.models.PatCareGiversItemModel;
import fragments.Demographic.Caregivers.models.PatCaregiversListModel;
import fragments.Demographic.Caregivers.services.PatientCaregiversService;
import fragments.Demographic.Caregivers.util.CareGiversUtil;
import fragments.Patients.PatientInvite.Util.fragments.InvitePatientViaExistingUserFragment;
import fragments.Patients.PatientInvite.Util.util.ExistingPatCgSearchEnum;

import java.util.ArrayList;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.NavigationDirections;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class CareGiversListFragment extends BaseFragment {

    private PatientCaregiversService mCaregiversService;
    private RecyclerViewAdapter<PatCareGiversItemModel> mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shown as the empty-list text whenever the stored list has no valid data.
     */
    private String NO_SETTINGS_MSG = "No Care Giver added.";

    public static CareGiversListFragment newInstance() {
        return new CareGiversListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCaregiversService = new PatientCaregiversService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Starts the metadata load with no callback; openAddCaregiversFragment later checks
        // whether the access data became valid and loads again if it did not.
        CareGiversUtil.getInstance().loadCaregiversMetaList(getAct(), getPatPid(), false, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_care_givers_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        /*--Floating Button--*/
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, GlobalACLModel.getInstance().isCareGiverAdd() ? FloatBtnEnum.SHOW_BTN : FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setFloatingListener(mAQuery, v -> openAddCaregiversFragment(null));
        // The empty text stays blank until a response arrives, so no "none added" message shows
        // while the first load is running.
        Util.setListViewEmptyViewText(mAQuery, "");

        // When cached data exists, it is shown immediately and the refresh runs without a progress
        // indicator; with no cache, the load shows progress (isProgress stays true).
        boolean isProgress = true;
        if (PatCaregiversListModel.getInstance().isValidData()) {
            isProgress = false;
            setRecyclerAdapter();
        }
        loadCaregiversData(isProgress);

        // A swipe reloads without a progress dialog; getCaregiversCallback stops the swipe
        // spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadCaregiversData(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
    }

    /**
     * A null item means adding a new caregiver; a non-null item means modifying that one.
     */
    private void openAddCaregiversFragment(PatCareGiversItemModel item) {
        if (CareGiverAccessListModel.getInstance().isValidData()) {
            showCaregiverAddOptions(item);
        } else {
            // Passes true and a callback whose flag reports success; an error toast appears if the
            // load failed or the access data is still invalid.
            CareGiversUtil.getInstance().loadCaregiversMetaList(getAct(), getPatPid(), true, (b) -> {
                if (b && CareGiverAccessListModel.getInstance().isValidData()) {
                    showCaregiverAddOptions(item);
                } else {
                    showToast(Constants.GENERAL_ERROR);
                }
            });
        }
    }

    private void showCaregiverAddOptions(PatCareGiversItemModel item) {
        if (item != null) {
            // Modify goes straight to the edit screen with the item and skips the New/Existing
            // choice.
            BaseActivity.replaceFragmentByTag(getActivity(), AddPatCaregiverFragment.newInstance(NONE, item, null));
            return;
        }
        /* Add a new Care Giver */
        ArrayList<String> options = new ArrayList<>();
        options.add("New User");
        options.add("Existing User");

        DialogUtil.showOptionsDialog(getAct(), "Add", options, index -> {
            // The choice is made by comparing labels, so these literals must match the ones added
            // to options above.
            if (TextUtils.areTwoStringEqual(options.get(index), "New User")) {
                // item is always null here, because the non-null case returned earlier.
                BaseActivity.replaceFragmentByTag(getActivity(), AddPatCaregiverFragment.newInstance(NONE, item, null));

            } else if (TextUtils.areTwoStringEqual(options.get(index), "Existing User")) {
                BaseActivity.replaceFragmentByTag(getAct(), InvitePatientViaExistingUserFragment.newInstance(NavigationDirections.CARE_GIVER_LISTING, ExistingPatCgSearchEnum.INVITE_CAREGIVER));
            }
        });
    }

    private void loadCaregiversData(boolean isProgress) {
        mCaregiversService.getCaregiversList(getPatPid(), new CallBack(this, "getCaregiversCallback"), isProgress);
    }

    /**
     * Stores the response in the singleton and toasts its message when the code is not valid, but
     * still rebuilds the adapter from whatever was stored. It then stops the swipe spinner.
     */
    public void getCaregiversCallback(Object object, Object model) {
        PatCaregiversListModel.getInstance().setList((PatCaregiversListModel) model);

        if (!ServiceUtil.isValidCode("" + PatCaregiversListModel.getInstance().response.code))
            showToast(ServiceUtil.getServiceMsg(PatCaregiversListModel.getInstance().response.message));

        setRecyclerAdapter();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void setRecyclerAdapter() {
        // The adapter is rebuilt from scratch on every call, posted through mUiHandler rather than
        // run inline from the service callback.
        mUiHandler.post(() -> {
            String msg = NO_SETTINGS_MSG;
            // The adapter stays null and the message stays NO_SETTINGS_MSG unless the data is
            // valid; a null adapter clears the list.
            mRecyclerAdapter = null;
            if (PatCaregiversListModel.getInstance().isValidData()) {
                mRecyclerAdapter = new RecyclerViewAdapter<PatCareGiversItemModel>(PatCaregiversListModel.getInstance().response.data) {

                    @Override
                    public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                        View v = ListItemUtil.getInflatedLayout(CareGiversListFragment.this.getActivity(), R.layout.care_giver_list_item, parent);
                        return new ViewHolder(v);
                    }

                    @Override
                    public void onBindData(RecyclerView.ViewHolder viewHolder, PatCareGiversItemModel dto) {
                        ViewHolder holder = (ViewHolder) viewHolder;

                        holder.tvNameRight.setText(dto.getFullName());
                        setTwoColorText(holder.tvEmailRight, "Email", dto.getEmail());
                        setTwoColorText(holder.tvRelationRight, "Relation", dto.getRelation());
                        setTwoColorText(holder.tvAddressRight, "Address", dto.getAddress());
                        setTwoColorText(holder.tvCityRight, "City", dto.getCity());
                        setTwoColorText(holder.tvStateRight, "State", dto.getState());
                        setTwoColorText(holder.tvStatusRight, "Status", dto.getStatus());

                        // A long press opens the Modify/Delete menu for the caregiver bound to
                        // this row.
                        holder.itemView.setOnLongClickListener(view -> {
                            showLongClickMenu(dto);
                            return true;
                        });
                    }
                };
                // With data present, the empty text is set to NONE so the "none added" message is
                // cleared.
                msg = NONE;
            }
            Util.setListViewEmptyViewText(mAQuery, msg);
            mRecyclerView.setAdapter(mRecyclerAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNameRight;
        TextView tvEmailRight;
        TextView tvRelationRight;
        TextView tvAddressRight;
        TextView tvCityRight;
        TextView tvStateRight;
        TextView tvStatusRight;

        ViewHolder(View view) {
            super(view);
            tvNameRight = ListItemUtil.getTV(view, R.id.cg_name);
            tvEmailRight = ListItemUtil.getTV(view, R.id.cg_email);
            tvRelationRight = ListItemUtil.getTV(view, R.id.cg_relation);
            tvAddressRight = ListItemUtil.getTV(view, R.id.cg_address);
            tvCityRight = ListItemUtil.getTV(view, R.id.cg_city);
            tvStateRight = ListItemUtil.getTV(view, R.id.cg_state);
            tvStatusRight = ListItemUtil.getTV(view, R.id.cg_status);
        }
    }

    /**
     * Fills a label and value pair through HTML formatting, or hides the TextView when the value
     * is not valid; a null TextView is ignored.
     */
    public void setTwoColorText(TextView textView, String name, String value) {
        if (textView != null) {
            if (TextUtils.isValidValues(value)) {
                textView.setText(TextUtils.fromHtml(TextUtils.getDifferentColorTextColon(name, value)));
            } else goneViews(textView);
        }
    }

    private void showLongClickMenu(PatCareGiversItemModel item) {
        if (item != null) {
            ArrayList<String> items = new ArrayList<>();

            // The menu holds only the actions the ACL allows; with neither allowed, the method
            // returns without showing a dialog.
            if (GlobalACLModel.getInstance().isCareGiverEdit())
                items.add("Modify");

            if (GlobalACLModel.getInstance().isCareGiverDelete())
                items.add("Delete");

            if (!ListUtil.isValidList(items)) return;

            DialogUtil.showOptionsDialog(getActivity(), NONE, items, index -> {
                if (TextUtils.areTwoStringEqual(items.get(index), "Modify")) {
                    openAddCaregiversFragment(item);
                } else if (TextUtils.areTwoStringEqual(items.get(index), "Delete")) {
                    // Deletion runs only after the user confirms with CONFIRM_YES.
                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, which -> {
                        if (which == DialogUtil.CONFIRM_YES) {
                            deleteSetting(item);
                        }
                    });
                }
            });
        }
    }

    private void deleteSetting(PatCareGiversItemModel item) {
        if (mCaregiversService != null && item != null) {
            // The id is passed through getValidText before the request, and a progress indicator
            // is shown during the call.
            mCaregiversService.deleteCaregiver(TextUtils.getValidText(item.getId()), new CallBack(this, "deleteCaregiverCallback"), true);
        }
    }

    public void deleteCaregiverCallback(Object object, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);

        // Concatenating with "" turns a null code or message into the text "null" instead of
        // failing.
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;

        // Only code "0" counts as success and triggers a quiet reload; the server message is
        // toasted in every case.
        if (code.equalsIgnoreCase("0"))
            loadCaregiversData(false);

        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title text is set on each start and hidden again in onDestroyView, so it appears
        // only while this list is shown.
        setTitleBarBelowText("Care Givers");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }
}
