/*
 * Holds display strings shared by the health concern screens, turns concern records into generic
 * cross-list rows, and loads the health status list. One eagerly created instance keeps the
 * listener from the latest loadSettings call. getStatusCallback stores the reply in
 * HealthStatusListModel and notifies that listener only on a valid response code.
 */
package fragments.CCM.HealthConcerns;

import androidx.fragment.app.FragmentActivity;

import fragments.CCM.HealthConcerns.HealthService.HealthConcernService;
import fragments.CCM.HealthConcerns.models.ConcernDataModel;
import fragments.CCM.HealthConcerns.models.HealthStatusListModel;
import fragments.CCM.goal.CrossItemData;
import fragments.encounter.listeners.OnLoadSettingListener;

import java.util.ArrayList;

import services.CallBack;

import util.utilities.volley.ServiceUtil;

public class HealthUtil {
	public static final String HEALTH_STATUS = "Health Status";
	public static final String EMPTY_CONCERN_STATUS = "Please select Concern Status";
	public static final String EMPTY_CONCERN_MSG = "Please write Concern";
	public static final String HEALTH_CONCERN = "Health Concern";
	public static final String DEL_CONCERN_CONFIRM_MSG = "Are you sure you want to delete this Health Concern?";
	public static final String HEALTH_CONCERNS = "Health Concerns";
	public static final String EMPTY_HEALTH_STATUS = "Please select Health Status";
	public static final String EDIT_HEALTH_CONCERN = "Edit Health Concern";
	public static final String ADD_HEALTH_CONCERN = "Add Health Concern";
	public static final String UPDATING_HEALTH_CONCERNS = "Updating Health Concerns";
	public static final String CONCERN = "Concern";
	public static final String CONCERNS = "Concerns";
	public static final String CONCERN_STATUS = "Concern Status";
	public static final String EMPTY_DATE_MSG = "Please select Date";
	public static final String EMPTY_CONCERN_LIST_MSG = "Please add at least one Concern";
	/**
	 * Created when the class loads; the private constructor keeps getInstance the only way to
	 * reach it.
	 */
	private static HealthUtil _instance = new HealthUtil();
	/**
	 * Each loadSettings call replaces it, so a reply to an earlier request notifies the newest
	 * listener, or none if null was passed.
	 */
	private OnLoadSettingListener mOnSettingListener;

	/**
	 * Builds one CrossItemData per concern, in input order, with the concern text as display, its
	 * status, and the original record kept in dataItem. An empty input gives an empty list.
	 */
	public static ArrayList<CrossItemData> getConcernListData(ArrayList<ConcernDataModel.Concern> dataItems) {
		ArrayList<CrossItemData> crossList = new ArrayList<>();
		for (ConcernDataModel.Concern i : dataItems) {
			CrossItemData data = new CrossItemData();
			data.displayItem = i.concern;
			data.status = i.status;
			data.dataItem = i;
			crossList.add(data);
		}
		return crossList;
	}

	private HealthUtil() {
	}

	public static HealthUtil getInstance() {
		return _instance;
	}

	public void loadSettings(FragmentActivity act, OnLoadSettingListener loadSettingListener) {
		// With no activity nothing is requested and the stored listener is left as it was.
		if (act == null) return;
		mOnSettingListener = loadSettingListener;
		new HealthConcernService(act).getHealthStatusList(new CallBack(this, "getStatusCallback"), false);
	}

	public void getStatusCallback(Object caller, Object model) {
		// The reply is stored even when its code fails; only a valid code notifies the listener,
		// and a failure gives no callback at all.
		HealthStatusListModel.getInstance().setList((HealthStatusListModel) model);
		if (ServiceUtil.isValidCode(HealthStatusListModel.getInstance().response.code)) {
			if (mOnSettingListener != null)
				mOnSettingListener.onLoadSuccess();
		}
	}

}
