/*
 * Turns the shared option list into the left drawer's item list and holds the names it matches on.
 * callMenuPrefAPI fetches the options only when none are cached, and either path ends in
 * updateLeftMenu. That method builds the list with getFormattedMenus2 on the UI thread and hands
 * it to MainActivity. The static defaultMenuOpts holds a cloned snapshot used by the sort screen's
 * reset.
 */
package fragments.Settings.LeftMenuOptions;

import activities.MainActivity;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Objects;

import services.CallBack;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavItemData;
import util.utilities.navDrawer.NavItemModel;
import util.utilities.volley.ServiceUtil;

public class LeftMenuUtil {

	/**
	 * Nav item names the builders match against; Settings, Support, PCC and Logout are pulled out
	 * and appended last.
	 */
	public static final String ALERTS = "Alerts";
	public static final String LOGOUT = "Logout";
	public static final String SUPPORT = "Support";
	public static final String SETTINGS = "Settings";
	public static final String PCC = "PCC";
	public static final String LETTER = "Letters/Orders";
	public static final String FOLLOW_UP_NOTES = "FollowUp Notes";

	/**
	 * The singleton serves as the callback target for the fetch.
	 */
	private static LeftMenuUtil instance;
	public static ArrayList<LeftMenuOption> defaultMenuOpts;

	public static LeftMenuUtil getInstance() {
		if (instance == null) {
			instance = new LeftMenuUtil();
		}
		return instance;
	}

	public void callMenuPrefAPI(FragmentActivity act, boolean isProgressShow) {
		if (!LeftMenuOptionListModel.getInstance().isValidData()) {
			LeftMenuService mLeftMenuService = new LeftMenuService(act);
			mLeftMenuService.getMenuList(new CallBack(this, "getMenuPrefCallBack"), isProgressShow);
		} else {
			updateLeftMenu();
		}
	}

	public void getMenuPrefCallBack(Object callbackModel, Object genericModel) {
		LeftMenuOptionListModel.getInstance().setList((LeftMenuOptionListModel) genericModel);

		// Unlike the sort screen, only the reply code is checked here; an empty option list makes
		// getFormattedMenus2 return an empty list.
		if (ServiceUtil.isValidCode("" + LeftMenuOptionListModel.getInstance().response.code)) {
			updateLeftMenu();
		}
	}

	public void updateLeftMenu() {
		// Does nothing when no MainActivity instance is set; otherwise the list is built on its UI
		// thread and applied only when ListUtil.isValidList accepts both the current nav list and
		// the new one.
		if (MainActivity.sMainInstance != null) {
			MainActivity.sMainInstance.runOnUiThread(()-> {
				ArrayList<NavItemData> finalList = getFormattedMenus2();

				if (ListUtil.isValidList(NavItemModel.getInstance().navDataList)
						&& ListUtil.isValidList(finalList)) {
					if (finalList != NavItemModel.getInstance().navDataList) {
						MainActivity.sMainInstance.updateNavOptAll(finalList);
					}
				}
			});
		}
	}

	/**
	 * This removes the items that are not visible.
	 * <p>
	 * All other items stay visible.
	 */
	public static ArrayList<NavItemData> getFormattedMenus() {
		// Returns an empty list, not the nav list, when there are no options. Names compare
		// ignoring case, and the Alerts branch throws NullPointerException on a hidden option with
		// a null label.
		final ArrayList<LeftMenuOption> menuList = LeftMenuOptionListModel.getInstance().response.data;
		ArrayList<NavItemData> finalList = new ArrayList<>();
		ArrayList<NavItemData> navRemoveList = new ArrayList<>();
		if (ListUtil.isValidList(menuList)) {
			finalList.addAll(NavItemModel.getInstance().navDataList);
			for (LeftMenuOption menu : menuList) {
				if (menu.isVisible == 0) {
					for (NavItemData navItem : finalList) {
						if (TextUtils.areTwoStringEqualIgnoreCase(navItem.getItemName(), menu.menuLabel)) {
							navRemoveList.add(navItem);
						} else if (navItem.getItemName().contains(ALERTS) && Objects.requireNonNull(menu.menuLabel).contains(ALERTS)) {
							navRemoveList.add(navItem);
						}
					}
				}
			}

			if (ListUtil.isValidList(navRemoveList)) {
				finalList.removeAll(navRemoveList);
			}
		}

		return finalList;
	}

	/**
	 * This adds the items that have true.
	 * <pre>
	 * This ensures the item order for NavDrawer.
	 * </pre>
	 */
	public static ArrayList<NavItemData> getFormattedMenus2() {
		// Uses the same scan as the sort screen's save: visible options, in order, pick their nav
		// items. Each trailing item is appended once and skipped when its own option already
		// matched it.
		final ArrayList<LeftMenuOption> menuList = LeftMenuOptionListModel.getInstance().response.data;
		ArrayList<NavItemData> finalList = new ArrayList<>();
		NavItemData settings = null, support = null, logout = null, pcc = null;
		if (ListUtil.isValidList(menuList)) {
			ArrayList<NavItemData> originList = new ArrayList<>(NavItemModel.getInstance().navDataList);
			for (LeftMenuOption menu : menuList) {
				if (menu.isVisible == 1) {
					for (NavItemData navItem : originList) {
						if (TextUtils.areTwoStringEqualIgnoreCase(navItem.getItemName(), menu.menuLabel)) {
							finalList.add(navItem);
						} else if (navItem.getItemName().contains(ALERTS) && Objects.requireNonNull(menu.menuLabel).contains(ALERTS)) {
							finalList.add(navItem);
						} else if (TextUtils.areTwoStringEqualIgnoreCase(navItem.getItemName(), SETTINGS)) {
							// Add Settings, Support, PCC and Logout separately
							settings = navItem;
						} else if (TextUtils.areTwoStringEqualIgnoreCase(navItem.getItemName(), SUPPORT)) {
							support = navItem;
						} else if (TextUtils.areTwoStringEqualIgnoreCase(navItem.getItemName(), PCC)) {
							pcc = navItem;
						} else if (TextUtils.areTwoStringEqualIgnoreCase(navItem.getItemName(), LOGOUT)) {
							logout = navItem;
						}
					}
				}
			}
		}

		if (settings != null && !finalList.contains(settings)) {
			finalList.add(settings);
		}
		if (support != null && !finalList.contains(support)) {
			finalList.add(support);
		}
		if (pcc != null && !finalList.contains(pcc)) {
			finalList.add(pcc);
		}
		if (logout != null && !finalList.contains(logout)) {
			finalList.add(logout);
		}

		return finalList;
	}

	/** Excludes the Settings, Logout and Support options */
	public static ArrayList<LeftMenuOption> getListWithoutDefOpts(ArrayList<LeftMenuOption> defaultOpts) {
		// Matches are gathered first and removed afterwards, since removing while iterating would
		// throw ConcurrentModificationException. The passed list itself is changed and returned,
		// and null or empty input comes back as is.
		ArrayList<LeftMenuOption> removeList = new ArrayList<>();
		if (ListUtil.isValidList(defaultOpts)) {
			for (final LeftMenuOption defLeftMenu : defaultOpts) {
				if (TextUtils.areTwoStringEqualIgnoreCase(defLeftMenu.menuLabel, SETTINGS, LOGOUT, SUPPORT)) {
					removeList.add(defLeftMenu);
				}
			}
			if (ListUtil.isValidList(removeList)) {
				defaultOpts.removeAll(removeList);
			}
		}
		return defaultOpts;
	}

	public static void setDefaultMenuOpts() {
		defaultMenuOpts = getClonedOpts(LeftMenuOptionListModel.getInstance().response.data);
	}

	public static ArrayList<LeftMenuOption> getClonedOpts(final ArrayList<LeftMenuOption> dataList) {
		// Stores clone() results rather than the live objects, skipping an element when the copy
		// list already holds an equal one by LeftMenuOption.equals; null or empty input gives a
		// new empty list.
		if (ListUtil.isValidList(dataList)) {
			ArrayList<LeftMenuOption> cloneList = new ArrayList<>(dataList.size());
			for (LeftMenuOption copySetting : dataList) {
				if (!cloneList.contains(copySetting)) {
					cloneList.add((LeftMenuOption) copySetting.clone());
				}
			}
			return cloneList;
		}
		return new ArrayList<>(0);
	}

	/**
	 * Numbers options from 1 in list order, so X, Y, Z become 1, 2, 3; a null or empty list is
	 * left alone.
	 */
	public static void updateOrder(final ArrayList<LeftMenuOption> dataList) {
		if (ListUtil.isValidList(dataList)) {
			int order = 1;
			for (LeftMenuOption dataRef : dataList) {
				dataRef.order = order;
				order++;
			}
		}
	}
}
