/*
 * Device picker screen that wires a click listener to each device tile and maps the tapped tile to
 * a device type name. Bluetooth must be on, or be switched on after the user confirms, and the
 * permission check must pass before the scan screen replaces this one. Two tiles return without
 * action, and the ECG tile shows a message instead.
 */
package fragments.deviceIntegration.iHealth.fragments;

import activities.BaseActivity;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.PermissionUtil;

public class iHealthDevicesFragment extends BaseFragment {

	public static iHealthDevicesFragment newInstance() {
		iHealthDevicesFragment fragment = new iHealthDevicesFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.ihealth_device_fragment, container, false);
		mAQuery = new AQuery(getActivity(), view);
		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setClickListenerForDevices();
	}

	/**
	 * Every id listed here gets onViewClicked; a tile missing from this array never responds to
	 * taps.
	 */
	int[] DEVICES_RES_IDS = {R.id.llBP5, R.id.ll550BT, R.id.llBP7S,
			R.id.llBP3L, R.id.llBG1, R.id.llBG1S,
			R.id.llBG5, R.id.llBG5S, R.id.llHS2,
			R.id.llHS2S, R.id.llHS4, R.id.llHS6,
			R.id.llAM3S, R.id.llAM4, R.id.llAM5,
			R.id.llTS28B, R.id.llBTM, R.id.llPO3M,
			R.id.llECG3};

	private void setClickListenerForDevices() {
		for (int deviceId : DEVICES_RES_IDS) {
			mAQuery.id(deviceId).clicked(iHealthDevicesFragment.this::onViewClicked);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onViewClicked(View v) {

		String deviceType = "";

		// Tiles map to type strings; BG1 and HS6 return early, and ECG3 shows a message and
		// returns, so none of these reaches onDeviceSelected.
		switch (v.getId()) {
			case R.id.llBP5:
				deviceType = "BP5";
				break;
			case R.id.ll550BT:
				deviceType = "KN550BT";
				break;
			case R.id.llBP7S:
				deviceType = "BP7S";
				break;
			case R.id.llBP3L:
				deviceType = "BP3L";
				break;
			case R.id.llBG1:
				return;

			case R.id.llBG1S:
				deviceType = "BG1S";
				break;
			case R.id.llBG5:
				deviceType = "BG5";
				break;
			case R.id.llBG5S:
				deviceType = "BG5S";
				break;
			case R.id.llHS2:
				deviceType = "HS2";
				break;
			case R.id.llHS2S:
				deviceType = "HS2S";
				break;
			case R.id.llHS4:
				deviceType = "HS4";
				break;
			case R.id.llHS6:
				return;
			case R.id.llAM3S:
				deviceType = "AM3S";
				break;
			case R.id.llAM4:
				deviceType = "AM4";
				break;
			case R.id.llAM5:
				deviceType = "AM5";
				break;
			case R.id.llTS28B:
				deviceType = "TS28B";
				break;
			case R.id.llBTM:
				deviceType = "FDIR-V3";
				break;
			case R.id.llPO3M:
				deviceType = "PO3/PO3M";
				break;
			case R.id.llECG3:
				showECGDialog();
				return;
			default:
				break;
		}
		onDeviceSelected(deviceType);
	}

	public void onDeviceSelected(final String deviceType) {
		final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

		// When Bluetooth is off the user is asked first; accepting enables the adapter and opens
		// the scan screen at once, declining shows a toast and nothing opens.
		if (!mAdapter.isEnabled()) {
			DialogUtil.showConformationDialog(getAct(), "Bluetooth Required", "Turn on Bluetooth to Allow to Connect to \"iHealth\" accessories", which -> {
				if (DialogUtil.isAccept(which)) {
					mAdapter.enable();
					openScanFragment(deviceType);
				} else {
					showToast("Can't connect to any device because of no Bluetooth.");
				}
			});
		} else {
			openScanFragment(deviceType);
		}

	}

	private void openScanFragment(String deviceType) {
		// The scan screen opens only when checkIhealthPermissions returns true; otherwise this
		// screen stays as it is.
		if (PermissionUtil.checkIhealthPermissions(getAct())) {
			BaseActivity.replaceFragmentByTag(getAct(), iHealthDeviceScanFragment.newInstance());
		}
	}

	public void showECGDialog() {
		showToast("Implementation coming soon");
	}
}
