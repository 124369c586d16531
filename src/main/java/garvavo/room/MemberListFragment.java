/*
 * Shows the selected room's team members in a pull-to-refresh list, lets the room owner add
 * members and lets a row's option remove a member after confirmation. Loading goes through
 * ProviderUtil, which is handed setAdapter as its callback; setAdapter then rebuilds the list from
 * the shared ProviderListModel singleton after a short delay. Local broadcasts about membership
 * changes in the current room trigger a reload. The receiver is registered in onStart and
 * unregistered in onDestroyView.
 */
package garvavo.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import org.evsarix.carecinch.R;

import pusher.PusherMessage;

import garvavo.room.adapters.MemebersAdapter;
import garvavo.room.models.Provider;
import garvavo.room.models.ProviderListModel;
import garvavo.room.utils.TeleMUtil;

import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.ProviderUtil;
import util.utilities.ReceiverUtil;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class MemberListFragment extends BaseFragment
{
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static MemberListFragment newInstance() {
        return new MemberListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle bundle) {
        return inflater.inflate(R.layout.recycler_swipe_default, root, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are found through mAQuery, so it must be built on the inflated view before the
        // lookups below.
        mAQuery = new AQuery(getAct(), view);

        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);

        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);

        Util.setListViewEmptyViewText(mAQuery, NONE);

        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
        // Pull-to-refresh reloads with inProgress false, while the first load, reloads after
        // adding and pushed reloads pass true.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadMembersList(false));

        // Starts the load, then calls setAdapter at once so whatever ProviderListModel already
        // holds, or the empty text, is shown while the load runs.
        loadMembersList(true);
        setAdapter();
    }

    public void loadMembersList(boolean inProgress) {
        // inProgress is forwarded unchanged, and setAdapter is passed as the load's callback.
        ProviderUtil.getInstance().loadTelMedProvider(getAct(), this::setAdapter, inProgress, "");
    }

    private void setAdapter() {
        // Runs 300 ms later on mUiHandler. The adapter is cleared first so an empty result does
        // not leave old rows on screen, and the refresh spinner is finished in both branches.
        mUiHandler.postDelayed(() -> {
            mRecyclerView.setAdapter(null);
            if (ProviderListModel.getInstance().isValidData()) {
                populateProviders();
            } else {
                Util.setListViewEmptyViewText(mAQuery, "There's no one in the list as yet");
            }
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        }, 300);
    }

    private void populateProviders() {
        Util.setListViewEmptyViewText(mAQuery, NONE);
        ProviderListModel result = ProviderListModel.getInstance();

        // The adapter is given the model's response.data list directly.
        MemebersAdapter adapter = new MemebersAdapter(getAct(), result.response.data);
        mRecyclerView.setAdapter(adapter);
        // The row option callback hands back the row object, cast to Provider, and removal goes
        // ahead only if the dialog result passes DialogUtil.isAccept.
        adapter.setOnOptionListener(obj -> {
            final Provider itemObj = (Provider) obj;

            DialogUtil.showConformationDialog(getAct(), "", "Are you sure you want to remove " + itemObj.toString() + " from team?", op -> {
                if (DialogUtil.isAccept(op)) {

                    // Passes false to updateRoomMember to remove the member. Only in its callback
                    // is the member dropped from ProviderListModel and the adapter notified, so
                    // the list changes only once the call reports back.
                    ProviderUtil.getInstance().updateRoomMember(getAct(), ((Provider) obj).id, false, () -> {
                        ToastUtil.getInstance().showToastMsg(getAct(), Constants.getGeneralMsg());
                        ProviderListModel.getInstance().removeMember(itemObj);
                        adapter.notifyDataSetChanged();
                    });

                }
            });
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Team Members", null, false);
        setTopTextDrawable(false);
        // Listens for the GarvavoCheckInOut action, and is paired with the unregister in
        // onDestroyView.
        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mUpdateReceiver, "GarvavoCheckInOut");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Cleared first so the bar holds only this fragment's items, and the add-member menu is
        // inflated only when the current user owns the selected room.
        menu.clear();
        if (RoomDataModel.getInstance().isUserOwner()) {
            menuInflater.inflate(R.menu.menu_chat_internal, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_member) {
            // After members are added, shows the general message and reloads with the progress
            // flag.
            TeleMUtil.showAddMembersDialog(getAct(), () -> {
                ToastUtil.getInstance().showToastMsg(getAct(), Constants.getGeneralMsg());
                loadMembersList(true);
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Both the still-valid activity and the intent's action are checked before work is
            // posted to the UI handler.
            if (isValidAct() && ReceiverUtil.isIntentActExist(intent, "GarvavoCheckInOut")) {
                mUiHandler.post(() -> {
                    PusherMessage data = (PusherMessage) intent.getSerializableExtra("indexKey");

                    // Reloads only for messages whose vezoId matches the selected room and whose
                    // type is a member add or remove. Other pushes on the same action are ignored.
                    if (data != null && isEqualStr(data.vezoId, RoomDataModel.getInstance().getRoomVezoId())) {
                        if (isEqualStr(data.msgType, "garvavo_user_removed_from_room") || isEqualStr(data.msgType, "garvavo_user_added_to_room")) {
                            loadMembersList(true);
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onDestroyView() {
        ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
        // Errors while clearing are swallowed so super.onDestroyView still runs.
        try {
            mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        }catch (Exception e) {
        }
        super.onDestroyView();
    }

}
