/*
 * Shows one implantable device's details for the selected patient and lets the user set its
 * recorded date, attach procedures, save it, or switch it between active and inactive through
 * ImplantableDevicesService. newInstance packs the device and a new-device flag into the
 * arguments, onCreate reads them back and seeds mSelectedProcedures, and onViewCreated binds the
 * views before showDeviceDetail fills the rows and wires the buttons. The date picker and the
 * clear action write mDevice.recordedDate in place, and the save request sends that value. Save
 * and mark requests carry CallBack objects naming savePatientDeviceCallback and
 * markDeviceCallback, which clear the cached active device list and leave the screen when the
 * response code is valid.
 */
package fragments.ImplantableDevices;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.GlobalDevices.models.AddDevicesModel;
import fragments.ImplantableDevices.model.ImplantableDevice;
import fragments.ImplantableDevices.model.ImplantableDeviceListModel;
import fragments.ProcedureOrders.ProcedureOrderUtils;
import fragments.ProcedureOrders.SearchCPTProcedureFragment;
import fragments.ProcedureOrders.model.Procedure;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ImplantableDevicesService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Device Detail screen
 */
public class ImplantableDeviceDetailFragment extends BaseFragment {

    private ImplantableDevicesService mService;
    /**
     * Device being shown and edited. It is null when there are no arguments or no "device" entry,
     * which is why most reads go through isDeviceValid first.
     */
    private ImplantableDevice mDevice;
    private LinearLayout mDeviceDetailLayout;
    private Switch mActiveSwitch;
    private TextView mDeviceNameTv;
    private EditText mRecordedDate;
    /**
     * Arguments key for the new-device flag; the device itself is stored under the literal
     * "device".
     */
    private static final String KEY_IS_NEW = "is_new";
    /**
     * When true, the active switch is hidden and no activate/deactivate handler is attached,
     * because only a saved device can change state.
     */
    private boolean isNewDevice;
    /**
     * Procedures to link on save. It starts as a new list holding the device's procedureObjects
     * and stays null when the device has none. The search screen's result replaces it wholesale,
     * and while it is null or not a valid list the save request leaves out "procedures".
     */
    private ArrayList<Procedure> mSelectedProcedures;
    private Button mProceduresBtn;

    /**
     * Create Instance of this fragment
     *
     * @param device to add
     * @param isNew  device
     * @return Instance of the fragment
     */
    public static ImplantableDeviceDetailFragment newInstance(ImplantableDevice device, boolean isNew) {
        ImplantableDeviceDetailFragment frag = new ImplantableDeviceDetailFragment();

        Bundle bundle = new Bundle();
        // The device is stored as a Serializable so it can be read back in onCreate when the
        // fragment is recreated.
        bundle.putSerializable("device", device);
        bundle.putBoolean(KEY_IS_NEW, isNew);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDevice = (ImplantableDevice) getArguments().getSerializable("device");
            isNewDevice = getArguments().getBoolean(KEY_IS_NEW);
        }
        // Copies only when the device has a valid procedure list, so editing the selection never
        // adds to or removes from the device's own list.
        if (isDeviceValid() && ListUtil.isValidArrayList(mDevice.procedureObjects)) {
            mSelectedProcedures = new ArrayList<>();
            mSelectedProcedures.addAll(mDevice.procedureObjects);
        }
        // The inherited mSelectedPatient supplies the "pid" sent when saving.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidAct()) {
            mService = new ImplantableDevicesService(getAct());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_implantable_device_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery has to exist before configureDateView and showDeviceDetail run, since both look
        // up views through it.
        mAQuery = new AQuery(view);
        mActiveSwitch = (Switch) mAQuery.id(R.id.switchMarkActive).getView();
        mDeviceDetailLayout = (LinearLayout) mAQuery.id(R.id.llDeviceDetails).getView();
        mDeviceNameTv = (TextView) mAQuery.id(R.id.tvDeviceName).getView();
        mProceduresBtn = mAQuery.id(R.id.btnProcedures).getButton();
        // The date field is set up before showDeviceDetail because that method later posts text
        // into mRecordedDate.
        configureDateView();
        if (isNewDevice) {
            mActiveSwitch.setVisibility(View.GONE);
        }

        if (isValidAct()) {
            showDeviceDetail();
            // Opens the CPT procedure search with the current selection. Whatever list the search
            // passes back replaces mSelectedProcedures through an unchecked cast to
            // ArrayList<Procedure>.
            mProceduresBtn.setOnClickListener(view1 -> {
                SearchCPTProcedureFragment searchCPTProcedureFragment = SearchCPTProcedureFragment.
                        newInstance("FROM_IMPLANTABLE_DEVICES", mSelectedProcedures);
                searchCPTProcedureFragment.setDataPassListener(listData -> mSelectedProcedures =
                        (ArrayList<Procedure>) listData

                );
                BaseActivity.replaceFragmentByTag(getAct(), searchCPTProcedureFragment);
            });
        }
    }

    /**
     * Configure Recorded Date
     */
    private void configureDateView() {
        // The lambda given here resets mDevice.recordedDate to an empty string, so clearing the
        // field also clears the value that save sends.
        mRecordedDate = Util.getDisableFloatingInput(mAQuery, getString(R.string.impd_label_date),
                R.id.etRecordedDate, false, () -> mDevice.recordedDate = "", true);
        mRecordedDate.setOnClickListener(view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mRecordedDate, false, true);
            // The date-set listener is registered on the shared picker instance on each click. It
            // converts the displayed text to the server format with DateTimeUtil.getServerDate,
            // stores it on the device and shows the bottom button bar.
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                if (isDeviceValid()) {
                    mDevice.recordedDate = DateTimeUtil.getServerDate(mRecordedDate.getText().toString());
                    mAQuery.id(R.id.llBottomButtons).visible();
                }
            });
        });
        mRecordedDate.setBackground(null);
    }

    /**
     * Config Device Detail Layout
     * showDevice Detail
     */
    private void showDeviceDetail() {

        if (isDeviceValid()) {
            if (!isNewDevice) {
                // Clicks go to the switch's parent, not the switch. With active "1" the prompt
                // offers deactivation and sends "0"; any other value offers activation and sends
                // "1". The request is sent only on CONFIRM_YES.
                mAQuery.id(R.id.switchParent).clicked(view -> {
                    String msg;
                    String confirmTitle;
                    String active;
                    if (mDevice.active.equalsIgnoreCase("1")) {
                        msg = getString(R.string.impd_msg_deactivate);
                        confirmTitle = getString(R.string.impd_label_deactivate);
                        active = "0";
                    } else {
                        msg = getString(R.string.impd_msg_activate);
                        confirmTitle = getString(R.string.impd_label_activate);
                        active = "1";
                    }
                    // active is assigned in two branches, so this single-assignment copy is what
                    // the dialog lambda captures.
                    String activestr = active;
                    DialogUtil.showConformationDialog(getAct(), confirmTitle, msg,
                            (selectedPosition) -> {
                                if (selectedPosition == DialogUtil.CONFIRM_YES) {
                                    mService.markDevice(mDevice.id, activestr
                                            , new CallBack(this, "markDeviceCallback"), true);
                                }
                            });

                });
            }

            // Rows are appended in the order called, and the third argument picks a gray or white
            // background. Mostly alternating flags give striped rows, but the distinct-code row,
            // added only for HCTP devices, is followed by another white row.
            getDetailItem(getString(R.string.impd_label_lot_number), mDevice.lotNumber, true);
            getDetailItem(getString(R.string.impd_label_serial_number), mDevice.serialNumber, false);
            getDetailItem(getString(R.string.impd_label_expiration_date),
                    DateTimeUtil.getDisplayDate(mDevice.expirationDate), true);
            getDetailItem(getString(R.string.impd_label_mgf_date),
                    DateTimeUtil.getDisplayDate(mDevice.manufacturingDate), false);
            getDetailItem(getString(R.string.impd_label_hctp_status), String.valueOf(mDevice.deviceHctp), true);
            if (isDeviceValid()) {
                // The switch only mirrors the device's active string here. Changes happen through
                // the confirmation dialog and a reload, not by toggling.
                if (mDevice.active.equalsIgnoreCase("1")) {
                    mActiveSwitch.setChecked(true);
                } else {
                    mActiveSwitch.setChecked(false);
                }
            }
            if (isDeviceValid() && mDevice.deviceHctp)
                getDetailItem(getString(R.string.impd_label_distinct_code), String.valueOf(mDevice.donationId), false);

            getDetailItem(getString(R.string.impd_label_brand_name), String.valueOf(mDevice.brandName), false);
            getDetailItem(getString(R.string.impd_label_version_model), String.valueOf(mDevice.versionNumber), true);
            getDetailItem(getString(R.string.impd_label_company), String.valueOf(mDevice.companyName), false);
            getDetailItem(getString(R.string.impd_label_mri_safety), String.valueOf(mDevice.mriSafety), true);
            getDetailItem(getString(R.string.impd_label_issuing_agency), String.valueOf(mDevice.issuingAgency), false);
            mAQuery.id(R.id.tvDeviceName).text(getString(R.string.impd_label_device) +
                    Constants.COLON + mDevice.deviceName);
            getDetailItem(getString(R.string.impd_msg_rubber_latex),
                    String.valueOf(mDevice.nrlLabeled), true);
            mAQuery.id(R.id.tvDescription).text(TextUtils.getFormatTextNA(mDevice.description));

            // After confirmation this builds the save body. "active" is always the string "true"
            // and "is_implantable" is always "0", whatever the device holds. For example, with two
            // selected procedures the body also carries "procedures" built by
            // ProcedureOrderUtils.getProcedureIds. If building the JSON throws, the exception is
            // logged and no request is sent.
            mAQuery.id(R.id.btnSave).clicked(view -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                    getString(R.string.impd_msg_save_device), new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int selectedPosition) {
                            if (selectedPosition == DialogUtil.CONFIRM_YES) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("pid", mSelectedPatient.pid);
                                    jsonObject.put("udi", mDevice.udi);
                                    jsonObject.put("recorded_date", mDevice.recordedDate);
                                    jsonObject.put("active", String.valueOf(true));
                                    if (ListUtil.isValidArrayList(mSelectedProcedures)) {
                                        jsonObject.put("procedures",
                                                ProcedureOrderUtils.getProcedureIds(mSelectedProcedures));
                                    }
                                    jsonObject.put("is_implantable", "0");
                                    mService.saveDevice(new CallBack(ImplantableDeviceDetailFragment.this,
                                            "savePatientDeviceCallback"), jsonObject
                                            , true);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        }
                    }));
            // A device that already has an id is an existing record, so the save button reads
            // "Update".
            if (isDeviceValid() && mDevice.id != null) {
                mAQuery.id(R.id.btnSave).text("Update");
            }
            mAQuery.id(R.id.btnCancel).clicked(view -> popupBack());
            // The recorded date is written into the field 350 ms later through mUiHandler, not
            // right away.
            mUiHandler.postDelayed(() -> {
                mRecordedDate.setText(DateTimeUtil.getDisplayDateTime(mDevice.recordedDate));
            }, 350);
        }
    }

    /**
     * savePatientDeviceCallback
     *
     * @param caller Object
     * @param object Object
     */
    public void savePatientDeviceCallback(Object caller, Object object) {
        // The response is first stored in the AddDevicesModel singleton, and the code is then read
        // back from that singleton, not from the callback argument.
        AddDevicesModel.getInstance().setList((AddDevicesModel) object);

        if (ServiceUtil.isValidCode(AddDevicesModel.getInstance().response.code)) {
            // Clearing the cached active list before going back to the pager makes the device list
            // reload with the saved device.
            ImplantableDeviceListModel.getActiveList().onClearData();
            if (isValidAct()) {
                Util.popupUntilPassingFragment(getAct(), ImplantableDevicesPagerFragment.class.getName());
            }
        }
    }


    /**
     * Result of marking the device active or inactive
     *
     * @param caller Object
     * @param object Object
     */
    public void markDeviceCallback(Object caller, Object object) {
        // The service message is shown as a toast for every response. Only a valid code clears the
        // active list cache and pops this screen.
        GeneralModel response = (GeneralModel) object;
        showToast(ServiceUtil.getServiceMsg(response.response.message));
        if (ServiceUtil.isValidCode(response.response.code)) {
            ImplantableDeviceListModel.getActiveList().onClearData();
            popupBack();
        }
    }

    /**
     * Inflate the Device Content View
     *
     * @param leftText    left Text
     * @param value       right Text
     * @param isLostIndex true for a gray background
     */
    private void getDetailItem(String leftText, String value, boolean isLostIndex) {
        // Each call inflates a fresh label/value row with no parent and appends it to
        // mDeviceDetailLayout. Calling it again adds rows, it does not replace them.
        View item = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.recycler_item_2label_layout_rl, null);
        TextView leftTextTv = item.findViewById(R.id.leftLabelTV);
        TextView valueTv = item.findViewById(R.id.rightLabelTV);
        leftTextTv.setText(TextUtils.getFormatTextNA(leftText));
        valueTv.setText(TextUtils.getFormatTextNA(value));
        // Values are always shown in dark cyan. Empty text on either side goes through
        // TextUtils.getFormatTextNA.
        valueTv.setTextColor(getResources().getColor(R.color.cyan_dark));
        if (isLostIndex) {
            item.setBackgroundColor(getResources().getColor(R.color.lighterGray));
        } else {
            // The white background colour comes from the com.zaltero.sdk resources, not from this
            // app's R.
            item.setBackgroundColor(getResources().getColor(com.zaltero.sdk.R.color.white));
        }

        mDeviceDetailLayout.addView(item);

    }

    /**
     * @return true if device is valid
     */
    private boolean isDeviceValid() {
        return mDevice != null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the subtitle under the title bar so it does not stay on whatever screen shows
        // next.
        hideTitleBarBelowTv();
    }

    @Override
    public void onStart() {
        super.onStart();
        // While started, the subtitle shows the UDI. It is blanked when there is no device or the
        // UDI is null.
        if (isDeviceValid() && mDevice.udi != null) {
            setTitleBarBelowText(getString(R.string.impd_label_udi) + " " + Constants.COLON + mDevice.udi);
        } else {
            setTitleBarBelowText("");
        }
    }
}
