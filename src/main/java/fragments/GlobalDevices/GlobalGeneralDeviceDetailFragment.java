/*
 * Shows one general (non-implantable) device's details for the selected patient and lets the user
 * save it or, for an existing device, switch it between active and inactive. onCreate reads the
 * device, the new-device flag and the navigation direction from the arguments; onViewCreated binds
 * the views and then showDeviceDetail fills the detail rows and wires the switch, save and cancel
 * actions. Save and mark requests go through ImplantableDevicesService, and the replies come back
 * to savePatientDeviceCallback and markDeviceCallback, which CallBack names by string. On a
 * success code, both callbacks clear the shared GlobalDeviceListModel active list and leave the
 * screen. The navigation direction decides the extra request fields and which screen the back
 * stack unwinds to.
 */
package fragments.GlobalDevices;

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
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.GlobalDevices.models.AddDevicesModel;
import fragments.GlobalDevices.models.GlobalDeviceListModel;
import fragments.GlobalDevices.utils.GlobalDevicesUtils;
import fragments.ImplantableDevices.model.ImplantableDevice;
import fragments.Patients.PatientPagerFragment;
import fragments.ProcedureOrders.SearchCPTProcedureFragment;
import fragments.ProcedureOrders.model.Procedure;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.encounter.EncounterUtil;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ImplantableDevicesService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class GlobalGeneralDeviceDetailFragment extends BaseFragment {

    /**
     * The device being shown. It stays null when the arguments are missing, so every use below is
     * guarded by isDeviceValid.
     */
    private ImplantableDevice mDevice;
    private TextView mDeviceNameTv;
    private EditText mRecordedDate;
    private Switch mActiveSwitch;
    private LinearLayout mDeviceDetailLayout;
    private ImplantableDevicesService mService;
    private boolean isNewDevice;
    private Button mProceduresBtn;
    /**
     * Stays null when the device has no procedures. It is replaced by the list that the procedure
     * search screen hands back.
     */
    private ArrayList<Procedure> mSelectedProcedures;

    private static final String KEY_IS_NEW = "is_new";

    private String mNavigationDirection="";

    /**
     * The device goes in serialized under "device" and the flag under KEY_IS_NEW; onCreate reads
     * both back with the same keys.
     */
    public static GlobalGeneralDeviceDetailFragment newInstance(String directionKey, ImplantableDevice device, boolean isNew) {
        GlobalGeneralDeviceDetailFragment fragment = new GlobalGeneralDeviceDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        Util.putDirKey(bundle,directionKey);
        bundle.putBoolean(KEY_IS_NEW, isNew);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();

            // This read replaces the value from getArgDirStr, so the "direction_key" argument is
            // what save and popupBackActions route on.
            mNavigationDirection = getArgStr("direction_key");

            mDevice = (ImplantableDevice) getSerialize("device");

            isNewDevice = getArgBool(KEY_IS_NEW);
        }
        if(isDeviceValid()) {
            // A new list is filled, so the search screen receives a list separate from
            // mDevice.procedureObjects.
            if (ListUtil.isValidArrayList(mDevice.procedureObjects)) {
                mSelectedProcedures = new ArrayList<>();
                mSelectedProcedures.addAll(mDevice.procedureObjects);
            }
        }

        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The service exists only when an activity is attached; the switch and save handlers use
        // it without a null check.
        if (isValidAct())
            mService = new ImplantableDevicesService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_implantable_device_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(view);
        mActiveSwitch = (Switch) mAQuery.id(R.id.switchMarkActive).getView();
        mDeviceDetailLayout = (LinearLayout) mAQuery.id(R.id.llDeviceDetails).getView();
        mDeviceNameTv = (TextView) mAQuery.id(R.id.tvDeviceName).getView();
        mProceduresBtn = (Button) mAQuery.id(R.id.btnProcedures).getButton();
        // The procedures button and the active switch start hidden, while the button's click
        // listener is still attached below.
        mProceduresBtn.setVisibility(View.GONE);
        mActiveSwitch.setVisibility(View.GONE);
        ((AQuery)mAQuery.id(R.id.rlDateTime)).enabled(false);
        configureDateView();

        if (isNewDevice) {
            mActiveSwitch.setVisibility(View.GONE);
        }

        if (isValidAct()) {
            showDeviceDetail();
            mProceduresBtn.setOnClickListener(v -> {
                // The current selection is passed to the search screen, and its callback swaps in
                // whatever list that screen returns.
                SearchCPTProcedureFragment fin= SearchCPTProcedureFragment.newInstance(RPMUtil.RPM_SUMMARY_PROCEDURES,mSelectedProcedures);
                fin.setDataPassListener(listData -> {
                    mSelectedProcedures = (ArrayList<Procedure>) listData;
                });
                BaseActivity.replaceFragmentByTag(getAct(), fin);
            });
        }
    }

    private void configureDateView() {
        // The clear action empties mDevice.recordedDate, which is the value sent as recorded_date
        // on save.
        mRecordedDate = Util.getDisableFloatingInput(mAQuery,getString(R.string.impd_label_date),R.id.etRecordedDate,false, () -> {mDevice.recordedDate = "";},false);
        mRecordedDate.setBackground(null);
    }

    private void showDeviceDetail() {
        if (isDeviceValid()) {

            // The activate/deactivate toggle is wired only for devices that already exist.
            if (!isNewDevice) {
                ((AQuery) mAQuery.id(R.id.switchParent)).clicked(v -> {

                    String status = "0";
                    String msg = "";
                    String btnLabel = "";
                    // The requested status is the opposite of the current one. For example, active
                    // "1" asks to deactivate with status "0", and any other value asks to activate
                    // with "1".
                    if (mDevice.active.equalsIgnoreCase("1")){
                        msg = getString(R.string.impd_msg_deactivate);
                        btnLabel = getString(R.string.impd_label_deactivate);
                        status = "0";
                    }else {
                        msg = getString(R.string.impd_msg_activate);
                        btnLabel = getString(R.string.impd_label_activate);
                        status = "1";
                    }

                    // An effectively final copy is needed so the dialog lambda can capture the
                    // status.
                    String finalStatus = status;
                    DialogUtil.showConformationDialog(getAct(), btnLabel, msg, opt -> {
                        if (opt == DialogUtil.CONFIRM_YES) {
                            mService.markDevice(mDevice.id, finalStatus, new CallBack(this, "markDeviceCallback"), true);
                        }
                    });
                });
            }

            // Rows are appended in this order, and the flag alternates white and lighterGray
            // backgrounds to give the list stripes.
            getDetailItem(getString(R.string.impd_label_brand_name), String.valueOf(mDevice.brandName), false);
            getDetailItem(getString(R.string.impd_label_company), String.valueOf(mDevice.companyName), true);
            getDetailItem(getString(R.string.impd_label_version_model), String.valueOf(mDevice.versionNumber), false);
            // Only "1", in any case, shows "Yes"; any other value shows "No".
            getDetailItem("Supplied", mDevice.isSupplied.equalsIgnoreCase("1") ? "Yes" : "No", true);
            getDetailItem("Comments", mDevice.comments, false);
            getDetailItem("Tracker", mDevice.deviceForMeasureTitle, false);

            ((AQuery) mAQuery.id(R.id.tvDescription)).text(TextUtils.getFormatTextNA(mDevice.description));
            ((AQuery) mAQuery.id(R.id.tvDeviceName)).text(getString(R.string.impd_label_device) + Constants.COLON + mDevice.deviceName);

            // The IMEI line is made visible and filled only when the device has a valid IMEI.
            if (isTextValid(mDevice.imei)) {
                ((AQuery) mAQuery.id(R.id.tvDeviceIMEI).visible()).text(getString(R.string.imei_label_device) + Constants.COLON + mDevice.imei);
            }

            String finalStatus1 = "1";
            ((AQuery) mAQuery.id(R.id.btnSave)).clicked(v -> {
                DialogUtil.showConformationDialog(getAct(),
                        DialogUtil.CONFIRM, getString(R.string.impd_msg_save_device), res -> {
                            if (DialogUtil.isAccept(res)) {
                                try {
                                    // The payload marks the device as non-implantable with "0" and
                                    // sends "udi" when present, otherwise "di", along with the
                                    // patient pid and the tracker slug.
                                    JSONObject obj = new JSONObject();
                                    if(isTextValid(mDevice.id)) {
                                        obj.put("id", mDevice.id);
                                    }
                                    obj.put("active", finalStatus1);
                                    obj.put("imei", TextUtils.getValidText(mDevice.imei));

                                    obj.put("pid", mSelectedPatient.pid);
                                    obj.put("device_for_measure", mDevice.trackerSlug);
                                    obj.put("is_implantable", "0");
                                    if (isTextValid(mDevice.udi)) {
                                        obj.put("udi", mDevice.udi);
                                    } else {
                                        obj.put("di", mDevice.di);
                                    }
                                    obj.put("is_supplied", mDevice.isSupplied);
                                    obj.put("comments", mDevice.comments);
                                    obj.put("recorded_date", mDevice.recordedDate);
                                    obj.put("di", mDevice.di);
                                    obj.put("serial_number", mDevice.serialNumber);

                                    // An encounter id is added only for the RPM direction;
                                    // EncounterUtil then adds any provider-note fields that the
                                    // direction calls for.
                                    if(RPMUtil.isFromRpm(mNavigationDirection)){
                                        obj.put("encounter",mSelectedPatient.rpmEncounter);
                                    }
                                    EncounterUtil.addProviderNoteParam(mNavigationDirection,obj);

                                    mService.saveDevice(new CallBack(this, "savePatientDeviceCallback"), obj, true);
                                } catch (Exception e) {
                                    // Any exception thrown while building or sending the payload
                                    // is shown as a toast with its message.
                                    showToast("There are some error: " + e.getMessage());
                                }
                            }
                        });
            });

            // A device that already has an id gets the label "Update" in place of the default save
            // label.
            if(isDeviceValid() && mDevice.id != null) {
                ((AQuery) mAQuery.id(R.id.btnSave)).text("Update");
            }

            ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> popupBack());

            // The display date is written 350 ms later through mUiHandler, formatted by
            // DateTimeUtil.getDisplayDateTime from mDevice.recordedDate.
            mUiHandler.postDelayed(() -> mRecordedDate.setText(DateTimeUtil.getDisplayDateTime(mDevice.recordedDate)),350);
        }
    }

    /**
     * Stores the reply in the AddDevicesModel singleton and shows its message. NONE is appended to
     * turn the message and code into strings. Only a valid code clears the cached active list and
     * unwinds.
     */
    public void savePatientDeviceCallback(Object cancel, Object model) {
        AddDevicesModel.getInstance().setList((AddDevicesModel) model);
        showToast(ServiceUtil.getServiceMsg(AddDevicesModel.getInstance().response.message+NONE));
        if(ServiceUtil.isValidCode(AddDevicesModel.getInstance().response.code + NONE)) {
            GlobalDeviceListModel.getActiveList().onClearData();
            popupBackActions();
        }
    }

    /**
     * The first matching direction wins: RPM, then provider note (which also runs its save
     * actions), then "DIRECTION_FROM", then "enrolRpmDirection". Anything else returns to the
     * patient pager.
     */
    private void popupBackActions() {
        if (isValidAct()) {
            if(RPMUtil.isFromRpm(mNavigationDirection)){
                popupUntilPassFrag(RPMSummaryPagerFragment.class.getName());
            }
            else if(EncounterUtil.isFromProviderNote(mNavigationDirection)){
                GlobalDevicesUtils.performProviderNoteActionsOnSave(mNavigationDirection);
                popupUntilPassFrag(NoteDevicesListFragment.class.getName());
            }
            else if(TextUtils.isValidDir(mNavigationDirection, "DIRECTION_FROM")){
                popupUntilPassFrag(GlobalDevicesPagerFragment.class.getName());
            } else if(TextUtils.isValidDir(mNavigationDirection, "enrolRpmDirection")){
                popupUntilPassFrag(EnrollmentWizardPagerFragment.class.getName());
            }
            else {
                popupUntilPassFrag(PatientPagerFragment.class.getName());
            }
        }
    }

    /**
     * Reads the reply through the GeneralModel singleton. On a valid general code, it clears the
     * cached active list and pops one screen.
     */
    public void markDeviceCallback(Object cancel, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            GlobalDeviceListModel.getActiveList().onClearData();
            popupBack();
        }
    }

    /**
     * Each call inflates and appends a label/value row to mDeviceDetailLayout; existing rows are
     * never removed. Missing text is shown through getFormatTextNA.
     */
    private void getDetailItem(String label, String value, boolean isEvenRow) {
        View detailItem = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.recycler_item_2label_layout_rl, null);
        TextView detailItemLabel = detailItem.findViewById(R.id.leftLabelTV);
        TextView detailItemValue = detailItem.findViewById(R.id.rightLabelTV);
        detailItemLabel.setText(TextUtils.getFormatTextNA(label));
        detailItemValue.setText(TextUtils.getFormatTextNA(value));
        detailItemValue.setTextColor(getColor(R.color.cyan_dark));
        detailItem.setBackgroundColor(getColor(isEvenRow ? R.color.lighterGray : R.color.white));
        mDeviceDetailLayout.addView(detailItem);
    }

    @Override
    public void onDestroyView() {
        // Removes the subtitle that onStart places below the title bar.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isDeviceValid()) {
            // Subtitle priority is udi, then di, then udi_di, with NONE when none is valid. For
            // example, an empty udi and a di of "123" give "DI: 123".
            String udi = NONE;

            if (TextUtils.isTextValid(mDevice.udi))
                udi = "UDI: " + mDevice.udi;
            else if (TextUtils.isTextValid(mDevice.di))
                udi = "DI: " + mDevice.di;
            else if (TextUtils.isTextValid(mDevice.udi_di))
                udi = "UDI: " + mDevice.udi_di;

            setTitleBarBelowText(udi);
        }
    }

    private boolean isDeviceValid() {
        return mDevice != null;
    }
}
