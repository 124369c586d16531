/*
 * Shared base for screens tied to one device, holding its name and MAC from the fragment
 * arguments. On view creation it binds the device header, battery indicator and a patient search
 * box, and shows any patient already held in the shared selection singleton. Picking or removing a
 * patient updates that singleton and asks the server to link or unlink the patient to this MAC.
 * Subclasses post readings through saveTrackerDataAndPopupBack; its callback unregisters the
 * device client callback and leaves the screen once the server reports success.
 */
package fragments.deviceIntegration.iHealth.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ihealth.communication.manager.iHealthDevicesManager;

import fragments.BaseFragment;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.deviceIntegration.iHealth.models.iHealthSelectDeviceModel;
import fragments.deviceIntegration.iHealth.utils.iHealthDevicesUtil;

import iam.thevoid.batteryview.BatteryView;

import listener.LoadApiListener;

import models.GeneralModel;
import models.Patient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.volley.ServiceUtil;

public class iHealthDeviceBaseFragment extends BaseFragment {

	/**
	 * TAG is static, so each onCreate replaces it for every instance, naming whichever device was
	 * created last.
	 */
	protected static String TAG = iHealthDeviceBaseFragment.class.getSimpleName() + " ";

	public String mDeviceName = "";
	public String mDeviceMac = "";

	private static final String BUNDLE_DEVICE_NAME = "bundle_device_name_key";
	private static final String BUNDLE_DEVICE_MAC = "bundle_device_mac_key";

	protected MenuItem menuNewLayout;
	protected Button mDisconnectBtn;
	protected AutoCompleteTextView autoTvPatient;
	protected BatteryView mBatteryView;
	protected boolean isSaveApiCalling;
	/**
	 * Id used to unregister this screen's client callback from the device manager; a subclass has
	 * to store it for unregisterIHealthCallback to remove the right one.
	 */
	protected int mClientCallbackId;

	private static final String UNLINK_PATIENT_WITH_THIS_DEVICE = "Are you sure you want to unlink patient with this device?";
	protected static final String DEVICE_RECONNECT_MESSAGE = "Please step on the device to turn it on and reconnect";
	protected static final String BG5_DEVICE_RECONNECT_MESSAGE = "Please press the power button for 3 seconds to turn it on and reconnect";
	/**
	 * Distinct int codes from 101 to 116; each has to stay unique so that code switching on them
	 * picks a single case.
	 */
	public static final int HANDLER_MESSAGE = 101;
	public static final int PRESSURE_MESSAGE = 102;
	public static final int HEART_RATE_MESSAGE = 103;
	public static final int MEASUREMENT_COMPLETED_MESSAGE = 104;
	public static final int ERROR_MESSAGE = 105;
	public static final int HS4_LIVE_WEIGHT_MESSAGE = 106;
	public static final int HS4_RESULT_WEIGHT_MESSAGE = 107;
	public static final int PO3_LIVE_DATA_MESSAGE = 108;
	public static final int PO3_RESULT_MESSAGE = 109;
	public static final int BETTREY_RESULT = 110;
	public static final int BG5_START_MEASURE = 111;
	public static final int BG5_ON_STRIP_INSERTED = 112;
	public static final int BG5_ON_BLOOD_INSERTED = 113;
	public static final int BG5_RESULT_MESSAGE = 114;
	public static final int BG5_ON_STRIP_OUT = 115;
	public static final int BG5_START_MEASURE_AFTER_BOTTLE_INFO_SET = 116;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments written by setArgumentsForDevice are read here before any view work, so both
		// fields are set by the time onViewCreated runs.
		mDeviceMac = getArgDeviceMac();
		mDeviceName = getArgDeviceName();
		TAG = mDeviceName + "::: ";
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared first so entries from other screens don't stay, and the new-layout
		// action starts hidden until updateMenuVisibility shows it.
		menu.clear();
		inflater.inflate(R.menu.menu_bp37_reset, menu);
		menuNewLayout = menu.findItem(R.id.action_new);
		menuNewLayout.setVisible(false);
	}

	/**
	 * Factory helper for subclasses: stores name and MAC under the keys the getArg methods read
	 * back.
	 */
	protected static void setArgumentsForDevice(Fragment pFragment, String deviceName, String deviceMac) {
		Bundle args = new Bundle();
		putDeviceMac(args, deviceMac);
		putDeviceName(args, deviceName);
		pFragment.setArguments(args);
	}

	/**
	 * Falls back to NONE when isValidArgs is false, so the name is never read from a missing
	 * bundle.
	 */
	protected String getArgDeviceName() {
		if (isValidArgs()) {
			return getArgStr(BUNDLE_DEVICE_NAME);
		}
		return NONE;
	}

	protected String getArgDeviceMac() {
		if (isValidArgs()) {
			return getArgStr(BUNDLE_DEVICE_MAC);
		}
		return NONE;
	}

	public static void putDeviceName(Bundle bundle, String context) {
		bundle.putString(BUNDLE_DEVICE_NAME, context);
	}

	public static void putDeviceMac(Bundle bundle, String context) {
		bundle.putString(BUNDLE_DEVICE_MAC, context);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mDisconnectBtn = mAQuery.id(R.id.btnDisconnect).getButton();
		mAQuery.id(R.id.tv_device_name).text(getDisplayDeviceName());
		mAQuery.id(R.id.img_device).image(iHealthDevicesUtil.getImageForDeviceType(mDeviceName));
		// The patient search box has to exist before setPatientSearchLayout, which attaches its
		// adapter and item listener.
		autoTvPatient = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.mtvPatient, "Link Patient", true);
		mBatteryView = (BatteryView) mAQuery.id(R.id.battery_view).getView();
		setPatientSearchLayout();
		// A patient already linked in the shared singleton is shown right away instead of the
		// search box.
		if (iHealthSelectDeviceModel.getInstance().isValidPatient()) {
			populateSelectedPatient(iHealthSelectDeviceModel.getInstance().getLinkedPatient());
		}
	}

	/**
	 * Shortens long MACs to their last six characters: name BP5 with a twelve-character MAC ending
	 * A1B2C3 gives BP5, SPACE, then A1B2C3. MACs of six or fewer characters are appended whole.
	 */
	private String getDisplayDeviceName() {
		String result = mDeviceName + SPACE;
		if (TextUtils.isValidValues(mDeviceMac) && mDeviceMac.length() > 6) {
			result += mDeviceMac.substring(mDeviceMac.length() - 6);
		} else {
			result += mDeviceMac;
		}
		return result;
	}

	private void setPatientSearchLayout() {
		AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
		// The user token is filled into the search URL template before the adapter is built.
		String url = String.format(Urls.searchProviderPatientUrl(), AppData.getUserToken());
		adapterUtil.setParams(getActivity(), mAQuery, url, R.id.mtvPatient,
				(list, listener) -> listener.setRequiredData(PatientSearchUtil.getPatientSearchSuggestionList(list)));

		autoTvPatient.setAdapter(adapterUtil.getAutocompleteAdapter());

		AutoCompleteUtil.setItemListener(autoTvPatient, object -> {
			Patient itemData = (Patient) object.itemData;
			// The search result carries the birth date in dob, while populateSelectedPatient reads
			// DOB, so it is copied across first.
			itemData.DOB = itemData.dob;
			iHealthSelectDeviceModel.getInstance().setLinkedPatient(itemData);
			autoTvPatient.setText("");
			populateSelectedPatient(iHealthSelectDeviceModel.getInstance().getLinkedPatient());
			// The patient is shown before the server confirms the link; if linking fails the
			// selection is reset, and the server message is shown either way.
			updatePatientLinkToMac(iHealthSelectDeviceModel.getInstance().getLinkedPatient().pid, isSuccess -> {
				if (!isSuccess) {
					resetPatientAutoTv();
				}
				showLongToast(Constants.getGeneralMsg());
			});
		});
	}

	private void populateSelectedPatient(Patient selectedPatient) {
		if (selectedPatient != null) {
			mAQuery.id(R.id.selectedPatientPanel).visible();
			mAQuery.id(R.id.mtvPatient).gone();
			mAQuery.id(R.id.tvSearchedPatientName).text(selectedPatient.getName());
			mAQuery.id(R.id.tv_title).gone();
			// Builds the detail line from gender and birth date. Gender Male with DOB 1980-05-17
			// gives Male, 05/17/1980 followed by the age in parentheses; without a gender only the
			// date and age remain, and without a valid DOB only the gender (or nothing) shows.
			String genderNd = "";
			if (selectedPatient.gender != null && !selectedPatient.gender.isEmpty()) {
				genderNd = selectedPatient.gender;
			}
			if (TextUtils.isValidValues(selectedPatient.DOB)) {
				String dob = genderNd.isEmpty() ? Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", selectedPatient.DOB) : genderNd + ", " + Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", selectedPatient.DOB);
				dob += " (" + DateTimeUtil.getAgeFromDob(selectedPatient.DOB, "yyyy-MM-dd") + ")";
				genderNd = dob;
			}
			mAQuery.id(R.id.tvSearchedPatientDetails).text(genderNd);
			mAQuery.id(R.id.imgRemovePatient).clicked(view -> DialogUtil.showConformationDialog(getAct(), "Unlink Patient", UNLINK_PATIENT_WITH_THIS_DEVICE, which -> {
				if (DialogUtil.isAccept(which)) {
					// Unlinking sends NONE as the pid; the panel is cleared only when the server
					// accepts it.
					updatePatientLinkToMac(NONE, isSuccess -> {
						if (isSuccess) {
							resetPatientAutoTv();
						}
						showLongToast(Constants.getGeneralMsg());
					});
				}
			}));
			BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(selectedPatient.pid), mAQuery.id(R.id.imgSearchedPatient).getImageView(), R.drawable.male_contact_picture_circle);
		} else {
			mAQuery.id(R.id.selectedPatientPanel).gone();
			mAQuery.id(R.id.mtvPatient).visible();
		}
	}

	/**
	 * Sends MAC, device name and pid to the server link update; the listener receives whether it
	 * succeeded.
	 */
	private void updatePatientLinkToMac(String pid, LoadApiListener listener) {
		iHealthDevicesUtil.getInstance().updateDevicePatientLink(getAct(), mDeviceMac, mDeviceName, pid, true, listener);
	}

	/**
	 * Hides the patient panel, shows the search box again and clears the shared selection, so
	 * other screens also see no patient.
	 */
	private void resetPatientAutoTv() {
		mAQuery.id(R.id.selectedPatientPanel).gone();
		mAQuery.id(R.id.mtvPatient).visible();
		iHealthSelectDeviceModel.getInstance().setLinkedPatient(null);
	}

	protected boolean isValidWindow() {
		return isValidAct() && getAct().getWindow() != null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Keeps the screen awake while a device screen is alive; the flag is cleared in onDestroy,
		// not onStop.
		if (isValidWindow()) {
			getAct().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onDestroy() {
		if (isValidWindow()) {
			getAct().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onDestroy();
	}

	/**
	 * Synchronized so concurrent callers write their log lines one at a time; empty or invalid
	 * text is skipped.
	 */
	protected synchronized void addLogInfo(String pLogInfo) {
		if (TextUtils.isValidValues(pLogInfo)) {
			Logger.log("addLogInfo::: " + pLogInfo);
		}
	}

	protected void updateMenuVisibility(boolean val) {
		if (menuNewLayout != null) {
			menuNewLayout.setVisible(val);
		}
	}

	protected void setConnectionButtonTitle(boolean isTextConnect) {
		if (mDisconnectBtn != null) {
			mDisconnectBtn.setText(getStr(isTextConnect ? R.string.connect_main_button_text_connect : R.string.connect_main_button_text_disconnect));
		}
	}

	protected void saveTrackerDataAndPopupBack(JSONArray trackers) {
		// The flag blocks a second save while one is in flight; addTrackerCallBack clears it when
		// the response arrives.
		if (isSaveApiCalling) {
			return;
		}
		isSaveApiCalling = true;
		// The current local time, formatted MM/dd/yyyy HH:mm, is converted to server time and used
		// for both effective_date and log_time.
		String currentDateTime = DateTimeUtil.getCurrentDateTimeWithFormat("MM/dd/yyyy HH:mm");
		String serverDateTime = DateTimeUtil.getServerDateTime(currentDateTime);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("effective_date", serverDateTime);
			jsonObject.put("added_from", "iHealth");
			jsonObject.put("pid", iHealthSelectDeviceModel.getInstance().getSelectedPatId());
			jsonObject.put("token", AppData.getUserToken());
			jsonObject.put("log_time", serverDateTime);
			jsonObject.put("trackers", trackers);
			RemoteMonitoringService service = new RemoteMonitoringService(getAct());
			// The response is routed to addTrackerCallBack, named here by string, which must match
			// the public method below.
			service.logTrackers(jsonObject, true, new CallBack(this, "addTrackerCallBack"));
			// the user token is kept out of the log
			JSONObject logParams = new JSONObject(jsonObject.toString());
			logParams.remove("token");
			Logger.log("Save Tracker Params ::" + logParams.toString());
		} catch (JSONException e) {
			Logger.logException(e);
		}
	}

	public void addTrackerCallBack(Object caller, Object obj) {
		// The response is stored in the shared GeneralModel before isGeneralCodeValid and
		// getGeneralMsg read it, so this order matters.
		GeneralModel.getInstance().setList((GeneralModel) obj);
		if (ServiceUtil.isGeneralCodeValid()) {
			unregisterIHealthCallback();
			// Only on a valid result does the screen stop receiving device callbacks and leave; on
			// failure the user stays and may retry.
			popupBack();
		}
		isSaveApiCalling = false;
		showToast(Constants.getGeneralMsg());
	}

	/**
	 * Reports whether the shared singleton holds a valid patient and tells the user when it does
	 * not.
	 */
	protected boolean isPatientLinked() {
		boolean isLinked = iHealthSelectDeviceModel.getInstance().isValidPatient();
		if (!isLinked) {
			showToast("No patient selected");
		}
		return isLinked;
	}

	protected void unregisterIHealthCallback() {
		iHealthDevicesManager.getInstance().unRegisterClientCallback(mClientCallbackId);
	}

	protected void handleBatteryResult(String ele) {
		// Non-numeric or invalid levels hide the indicator. Levels above 20 use the primary dark
		// fill; 20 and below turn red, so 45 is primary and 20 is red.
		if (TextUtils.isValidValues(ele) && TextUtils.isPositiveInt(ele)) {
			int batValue = TextUtils.getIntegerValue(ele);
			showViews(mBatteryView);
			mBatteryView.setBatteryLevel(batValue);
			if (batValue > 20) {
				mBatteryView.setInfillColorRes(R.color.ColorPrimaryDark);
			} else {
				mBatteryView.setInfillColorRes(com.zaltero.sdk.R.color.red);
			}
		} else {
			goneViews(mBatteryView);
		}
	}
}
