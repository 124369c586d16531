/*
 * Builds the screen that creates or edits a task-and-alert group, which has a title and a list of
 * member providers. If a group comes in through the arguments, its title and members fill the
 * form; otherwise the form starts empty. Members are picked in a search dialog that uses the
 * provider list of the shared TaskAndAlertSettingModel, and that list is loaded first when it is
 * not yet valid. Each pick replaces mMembersList and rebuilds the adapter. Saving checks the form
 * and sends the title, the member ids and, when editing, the group id; addGroupCallBack then pops
 * back when the response code is valid.
 */
package fragments.TaskAndAlert.groups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.TaskAndAlert.models.AddTandAGroupModel;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.TaskAndAlert.models.TandAGroupItem;
import fragments.TaskAndAlert.models.TaskAndAlertSettingModel;
import fragments.TaskAndAlert.services.TaskAndAlertService;

import java.util.ArrayList;
import java.util.HashMap;

import models.Provider;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.DirectionUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class AddTandAGroupFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Key under which newInstance stores the group to edit; onCreate reads it back with
     * getSerialize.
     */
    private static final String BUNDLE_GROUP_KEY = "bundle_group_key";

    /**
     * Working member list that the adapter displays. Row removals and the dialog result change it
     * in place, while populateGroupData swaps in a new list before it builds the adapter.
     */
    private ArrayList<Provider> mMembersList = new ArrayList<>();
    private RecyclerViewAdapter<Provider> mRvAdapter;
    private RecyclerView mRecyclerView;
    private EditText mEtGroupTitle;
    /**
     * Null in create mode. The list screen passes null for its add button.
     */
    private TandAGroupItem mSelectedGroup;
    private TaskAndAlertService mTaskAndAlertService;
    /**
     * Navigation direction taken from the arguments. addGroupCallBack uses it to decide whether
     * the saved group is also pushed into the task-creation models.
     */
    private String mNavigationDirection;

    /**
     * The group may be null, which opens the screen in create mode.
     */
    public static AddTandAGroupFragment newInstance(String direction, TandAGroupItem mListItem) {
        AddTandAGroupFragment frag = new AddTandAGroupFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_GROUP_KEY, mListItem);
        DirectionUtil.setArgumentForDirection(args,direction);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTaskAndAlertService = new TaskAndAlertService(getActivity());
        // When the argument check fails, both fields stay null, so the screen behaves as create
        // mode with no direction.
        if (isValidArgs()) {

            mNavigationDirection = DirectionUtil.getDirectionStringFromArgs(getArguments());
            mSelectedGroup = (TandAGroupItem) getSerialize(BUNDLE_GROUP_KEY);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title checks only whether a group was passed, but the save label also needs a valid
        // id. A group without an id shows "Manage Group" with an "Add" button and saves without an
        // "id" key.
        String title = (mSelectedGroup == null ? "Create Group" : "Manage Group");
        setTitleBarBelowText(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mParentView = inflater.inflate(R.layout.fragment_add_task_group, container, false);
        return mParentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mEtGroupTitle = Util.getFloatingLabelInput(mAQuery, "Title", R.id.et_groupt_title, 0, true);

        mAQuery.id(R.id.addPlusTitleTv).text("Members");
        mAQuery.id(R.id.addPlusImgV).clicked(v -> handleGroupClick());
        // The recycler comes with an empty view, which is where updateEmptyRvMessage writes its
        // hint.
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        mAQuery.id(R.id.btnSave).text(mSelectedGroup != null && TextUtils.isValidValues(mSelectedGroup.id) ? "Update" : "Add");
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).clicked(this);
        updateEmptyRvMessage();
        // Must run after mEtGroupTitle and mRecyclerView are assigned, because populateGroupData
        // writes into both.
        populateGroupData();
    }

    private void setMembersAdapter() {
        // Detaches the old adapter before a new one is attached.
        mRecyclerView.setAdapter(null);


        // A new adapter is built on every call, bound to whatever list mMembersList refers to at
        // that moment.
        mRvAdapter = new RecyclerViewAdapter<Provider>(mMembersList) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup viewGroup) {
                View view = ListItemUtil.getInflatedLayout(getActivity(), R.layout.provider_simple_item, viewGroup);
                return new ProviderViewHolder(view);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, Provider dto) {
                ProviderViewHolder itemHolder = (ProviderViewHolder) holder;
                itemHolder.tvProviderName.setText(TextUtils.makeFirstLetterCapital(dto.name));
                // The cross removes this member from the shared list and refreshes every row.
                // Removing the last member brings back the "Press + to add members" hint.
                itemHolder.imgCross.setOnClickListener(v -> {
                    mMembersList.remove(dto);
                    notifyDataSetChanged();
                    updateEmptyRvMessage();
                });
            }

        };

        mRecyclerView.setAdapter(mRvAdapter);
        updateEmptyRvMessage();
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
    }

    private void updateEmptyRvMessage() {
        // The hint is blank while there are members and a prompt otherwise.
        Util.setListViewEmptyViewText(mAQuery, ListUtil.isValidList(mMembersList) ? "" : "Press + to add members");
    }


    private class ProviderViewHolder extends RecyclerView.ViewHolder {
        TextView tvProviderName;
        ImageView imgCross;

        ProviderViewHolder(View view) {
            super(view);
            tvProviderName = ListItemUtil.getTV(view, R.id.tv_provider_name);
            imgCross = ListItemUtil.getImgV(view, R.id.imgDateCross);
        }
    }


    /**
     * If the shared settings do not yet hold valid providers, they are loaded and
     * shownProviderDialog runs as the completion callback; otherwise the dialog opens at once.
     */
    private void handleGroupClick() {
        if (!TaskAndAlertSettingModel.getInstance().isValidProviders()) {
            //Load task and alert settings
            TaskAndAlertUtil.getInstance().loadTaskAndAlertSettings(getAct(), true, this::shownProviderDialog);
        } else {
            shownProviderDialog();
        }
    }

    private void shownProviderDialog() {
        // Checks again so that nothing opens when the settings load left the providers invalid.
        if (TaskAndAlertSettingModel.getInstance().isValidProviders()) {
            mAQuery.id(R.id.llBottomButtons).visible();
            // The dialog gets every provider plus the current members as the preselection. Its
            // result replaces the member list entirely, so unticking someone in the dialog removes
            // them.
            SearchUtil.getInstance().loadSearchDialog(this
                    , TaskAndAlertSettingModel.getInstance().response.data.providerList,
                    "Members", ProviderUtil.getClonedData(mMembersList), false, true, slectedTagList -> {
                        mMembersList.clear();
                        mMembersList.addAll(ProviderUtil.getClonedProviderObj(slectedTagList));
                        setKeyBoardListener();
                        setMembersAdapter();
                    });
        }
    }


    /**
     * Populate group data when we in Edit mode
     */
    private void populateGroupData() {
        // Edit mode only. When the group has no valid userArray, no adapter is built here and the
        // list stays empty with its hint until members are picked.
        if (mSelectedGroup != null) {
            mEtGroupTitle.setText(TextUtils.getFormatText(mSelectedGroup.title));
            if (ListUtil.isValidList(mSelectedGroup.userArray)) {
                // Reassigns the field, so the adapter built on the next line works on this new
                // list.
                mMembersList = ProviderUtil.getClonedProvider(mSelectedGroup.userArray);
                setMembersAdapter();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Save and cancel are the only views registered with this listener.
        int id = view.getId();
        if (id == R.id.btnSave) {
            addContact();
        } else if (id == R.id.btnCancel) {
            popupBack();
        }
    }


    /**
     * Validate and add group
     */
    private void addContact() {
        // The title is validated before the members, and each failure shows a toast and returns
        // before any request is sent.
        if (!TextUtils.validateInputField(mEtGroupTitle)) {
            mEtGroupTitle.requestFocus();
            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter group title.");
            return;
        } else if (!ListUtil.isValidList(mMembersList)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please select at least 1 member");
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("title", TextUtils.getFieldText(mEtGroupTitle));
        // Member ids are gathered from the "id" key of each member by ListUtil.getListByKey.
        map.put("user_id", ListUtil.getListByKey(mMembersList, "id"));
        // The same addTaskGroup call serves create and update; the "id" key is added only when the
        // edited group has a valid id.
        if (mSelectedGroup != null && TextUtils.isValidValues(mSelectedGroup.id)) {
            //update existing group
            map.put("id", TextUtils.getFormatText(mSelectedGroup.id));
        }
        // Names addGroupCallBack as the handler for the response.
        mTaskAndAlertService.addTaskGroup(map, new CallBack(this, "addGroupCallBack"), true);
    }

    public void addGroupCallBack(Object caller, Object model) {
        // Stores the response in the shared AddTandAGroupModel, and the checks below read it back
        // from there.
        AddTandAGroupModel.getInstance().setList((AddTandAGroupModel) model);
        String msg = "" + AddTandAGroupModel.getInstance().response.message;
        //Check response code is valid or not
        if (ServiceUtil.isValidCode("" + AddTandAGroupModel.getInstance().response.code)) {
            // Any valid code pops back. The returned group is added to the task draft and to the
            // settings metadata only when the data is valid and the direction is task-and-alert.
            if (AddTandAGroupModel.getInstance().isValidData()) {
                TandAGroupItem mTandAGroupItem = AddTandAGroupModel.getInstance().response.data;
                if (TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection)) {
                    //Task Creation Flow
                    AddTaskDataModel.getInstance().addAssignedGroupList(mTandAGroupItem);
                    TaskAndAlertSettingModel.getInstance().addGroupToMetaList(mTandAGroupItem);
                }
            }
            popupBack();
        }
        // The server message is shown in every case. On failure the form stays open.
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }

    @Override
    public void showHideKeyboard(boolean isShowing) {

        // Shows or hides the bottom buttons as the keyboard changes.
        handleKeyboard(isShowing, R.id.llBottomButtons);

    }
}
