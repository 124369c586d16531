/*
 * Lets the user choose which left-drawer entries are shown and in what order. On view creation it
 * requests the option list, and the reply is stored in the shared LeftMenuOptionListModel. The
 * sortable adapter is built directly on that model's list, so switch and drag edits land in the
 * model. Save rebuilds the drawer from the visible options and, after a delay, posts the whole
 * list to the server; a valid reply closes the screen. Reset rebuilds the rows from the snapshot
 * taken when the list arrived, and leaving the view clears that snapshot.
 */
package fragments.Settings.LeftMenuOptions;

import activities.MainActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import listener.LeftMenuItemMoveCallback;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.GsonUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavItemData;
import util.utilities.navDrawer.NavItemModel;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class LeftMenuSortListFragment extends BaseFragment implements
        View.OnClickListener {

	/**
	 * Created in callMenuPrefAPI and reused for the save request, so the save path needs the
	 * initial fetch to have run first.
	 */
	private LeftMenuService mLeftMenuService = null;

	private LeftMenuSortListAdapter mMenuAdapter;
	private RecyclerView mRecyclerListView;

	private ArrayList<LeftMenuOption> mDataList = null;

	public static LeftMenuSortListFragment newInstance() {
		return new LeftMenuSortListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu pOptionMenu, MenuInflater pMenuInflater) {
		pOptionMenu.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_reset_fields) {
			// Waits 300 ms, then rebuilds the rows from LeftMenuUtil.defaultMenuOpts, the cloned
			// snapshot of the last received list, which drops the edits shown on screen.
			mUiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setListAdapter(LeftMenuUtil.defaultMenuOpts);
				}
			}, 300L);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		setActionBarTitle("Menu Options", null, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu_update, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (isValidAct()) {
			mAQuery = new AQuery(getAct(), view);

			mRecyclerListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);

			callMenuPrefAPI(true);

			mAQuery.id(R.id.btnSave).clicked(this);
			mAQuery.id(R.id.btnCancel).clicked(this);
		}
	}

	@Override
	public void onDestroyView() {
		hideTitleBarBelowTv();
		// Empties the snapshot list in place; the next reply assigns a fresh one through setList.
		LeftMenuUtil.defaultMenuOpts.clear();
		super.onDestroyView();
	}

	private void setListAdapter(final ArrayList<LeftMenuOption> dataList) {
		mRecyclerListView.setAdapter(null);
		if (isValidAct()) {
			mMenuAdapter = new LeftMenuSortListAdapter(getAct(), dataList);

			// implementing ItemTouchHelper
			LeftMenuItemMoveCallback callback = new LeftMenuItemMoveCallback(mMenuAdapter);
			ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
			touchHelper.attachToRecyclerView(mRecyclerListView);
			mRecyclerListView.setAdapter(mMenuAdapter);

			RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerListView);
			Util.setListViewEmptyViewText(mAQuery, NONE);
			// Disable recycling of views
			mRecyclerListView.getRecycledViewPool().setMaxRecycledViews(0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSave:
				updateLeftDrawerOpts();
				break;

			case R.id.btnCancel:
				onCustomBackPress();
				break;
		}
	}

	private void callMenuPrefAPI(boolean isProgressShow) {
		// The CallBack names getMenuPrefCallBack by string, so that string and the method name
		// must stay in step.
		mLeftMenuService = new LeftMenuService(getAct());
		mLeftMenuService.getMenuList(new CallBack(this, "getMenuPrefCallBack"), isProgressShow);
	}

	/**
	 * Stores the parsed reply as the shared model, which also snapshots its options for reset. The
	 * adapter is then built only when the code is valid and the list is non-empty; otherwise no
	 * adapter is set.
	 */
	public void getMenuPrefCallBack(Object callbackModel, Object genericModel) {
		LeftMenuOptionListModel.getInstance().setList((LeftMenuOptionListModel) genericModel);

		if (ServiceUtil.isValidCode(NONE + LeftMenuOptionListModel.getInstance().response.code)
				 && LeftMenuOptionListModel.getInstance().isValidData()) {
			setListAdapter(LeftMenuOptionListModel.getInstance().response.data);
		}
	}

	/**
	 * Builds the drawer by removing the nav items of hidden options from a copy of the current nav
	 * list, so the drawer keeps its existing order rather than the sorted one. Alerts is matched
	 * loosely: any nav item whose name contains Alerts goes with any hidden option whose label
	 * contains it.
	 */
	private void updateLeftDrawerOpt() {
		mDataList = LeftMenuOptionListModel.getInstance().response.data;

		MainActivity.sMainInstance.populateLeftDrawerMenu();

		if (ListUtil.isValidList(mDataList)) {
			// Remove only those that are false
			ArrayList<NavItemData> navRemoveList = new ArrayList<>();
			ArrayList<NavItemData> originList = new ArrayList<>(NavItemModel.getInstance().navDataList);
			JSONObject mainObj = new JSONObject();
			for (LeftMenuOption option : mDataList) {
				if (option.isVisible == 0) {
					for (NavItemData navItem : originList) {
						if (navItem.getItemName().equals(option.menuLabel)) {
							navRemoveList.add(navItem);
						} else if (navItem.getItemName().contains(LeftMenuUtil.ALERTS) && option.menuLabel.contains(LeftMenuUtil.ALERTS)) {
							navRemoveList.add(navItem);
						}
					}
				}
			}

			if (ListUtil.isValidList(navRemoveList)) {
				originList.removeAll(navRemoveList);
			}

			mUiHandler.postDelayed(()-> {
				MainActivity.sMainInstance.updateNavOptAll(originList);

				// Save Menu Preferences to server
				try {
					mainObj.put("menu_items", GsonUtil.getJSONArr(mDataList));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mLeftMenuService.saveMenuPreference(mainObj, new CallBack(this, "saveMenuPrefCallBack"), true);
			}, 450L);
		}
	}

	/**
	 * Builds the drawer from the visible options in list order: for each visible option, every nav
	 * item is scanned and the matching ones are appended, so the drawer follows the sorted order.
	 * For example, options B and A (visible) and C (hidden) against nav A, B, C, Settings, Logout
	 * give B, A, Settings, Logout.
	 */
	private void updateLeftDrawerOpts() {
		mDataList = LeftMenuOptionListModel.getInstance().response.data;

		// Runs before navDataList is copied, so the copy reflects whatever this call leaves there.
		MainActivity.sMainInstance.populateLeftDrawerMenu();

		if (ListUtil.isValidList(mDataList)) {
			// Add only those that have true
			ArrayList<NavItemData> navAddList = new ArrayList<>();
			ArrayList<NavItemData> originList = new ArrayList<>(NavItemModel.getInstance().navDataList);
			JSONObject mainObj = new JSONObject();
			NavItemData settings = null, support = null, logout = null;
			for (LeftMenuOption option : mDataList) {
				if (option.isVisible == 1) {
					for (NavItemData navItem : originList) {
						if (navItem.getItemName().equals(option.menuLabel)) {
							navAddList.add(navItem);
						} else if (navItem.getItemName().contains(LeftMenuUtil.ALERTS) && option.menuLabel.contains(LeftMenuUtil.ALERTS)) {
							navAddList.add(navItem);
						} else if (TextUtils.areTwoStringEqualIgnoreCase(navItem.getItemName(), LeftMenuUtil.SETTINGS)) {
							// Add Settings, Support and Logout separately
							settings = navItem;
						} else if (TextUtils.areTwoStringEqualIgnoreCase(navItem.getItemName(), LeftMenuUtil.SUPPORT)) {
							support = navItem;
						} else if (TextUtils.areTwoStringEqualIgnoreCase(navItem.getItemName(), LeftMenuUtil.LOGOUT)) {
							logout = navItem;
						}
					}
				}
			}

			// These three stay out of the option-driven order and are appended last, as Settings,
			// Support, Logout, when a visible option's scan found them; the adapter removed their
			// own options from this same list.
			if (settings != null) {
				navAddList.add(settings);
			}
			if (support != null) {
				navAddList.add(support);
			}
			if (logout != null) {
				navAddList.add(logout);
			}

			// The 450 ms delay defers both the drawer swap and the save request to the UI handler;
			// the lambda captures navAddList and mainObj as built above.
			mUiHandler.postDelayed(()-> {
				MainActivity.sMainInstance.updateNavOptAll(navAddList);

				// Save Menu Preferences to server
				try {
					// Sends the whole option list under menu_items, hidden entries included with
					// isVisible 0; if adding it fails, the trace is printed and the request still
					// goes out without it.
					mainObj.put("menu_items", GsonUtil.getJSONArr(mDataList));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mLeftMenuService.saveMenuPreference(mainObj, new CallBack(this, "saveMenuPrefCallBack"), true);
			}, 450L);
		}
	}

	/**
	 * Closes the screen only on a valid reply code, but shows the server message either way.
	 */
	public void saveMenuPrefCallBack(Object callbackModel, Object genericModel) {
		GeneralModel.getInstance().setList((GeneralModel) genericModel);

		if (ServiceUtil.isValidCode(NONE + GeneralModel.getInstance().response.code)) {
			popupBackDefault();
		}
		showToast(GeneralModel.getInstance().response.message);
	}
}
