/*
 * Shows one implantable device's details for the selected patient and lets the user save it to the
 * patient's record or toggle its active flag. newInstance packs the device, a navigation direction
 * and a new-device flag into the arguments, and onCreate reads them back and copies the device's
 * procedures into mSelectedProcedures. onViewCreated builds label/value rows and wires the
 * procedure picker, the save and cancel buttons and, for existing devices, the active switch.
 * Server replies arrive in savePatientDeviceCallback or markDeviceCallback, which clear the cached
 * active device list and pop the back stack to a screen chosen by the navigation direction.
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
import fragments.GlobalDevices.models.AddDevicesModel;
import fragments.GlobalDevices.models.GlobalDeviceListModel;
import fragments.GlobalDevices.utils.GlobalDevicesUtils;
import fragments.ImplantableDevices.model.ImplantableDevice;
import fragments.Patients.PatientPagerFragment;
import fragments.ProcedureOrders.ProcedureOrderUtils;
import fragments.ProcedureOrders.SearchCPTProcedureFragment;
import fragments.ProcedureOrders.model.Procedure;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.encounter.EncounterUtil;

import interfaces.DialogOptionCallBack;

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
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class GlobalImplantableDeviceDetailFragment extends BaseFragment {
    /**
     * Argument key for the new-device flag; newInstance writes it and onCreate reads it back with
     * getArgBool.
     */
    private static final String KEY_IS_NEW = "is_new";
    private String mNavigationDirection = "";
    private ImplantableDevice mDevice;
    private boolean isNewDevice;
    private Switch mActiveSwitch;
    private LinearLayout mDeviceDetailLayout;
    private TextView mDeviceNameTv;
    private EditText mRecordedDate;
    private ImplantableDevicesService mService;
    private Button mProceduresBtn;

    /**
     * Procedures sent on save. It starts as a copy of the device's procedureObjects and stays null
     * when the device has none. The picker result replaces it wholesale.
     */
    private ArrayList<Procedure> mSelectedProcedures;

    public static GlobalImplantableDeviceDetailFragment newInstance(String direction, ImplantableDevice device,
                                                                    boolean isNew) {
        GlobalImplantableDeviceDetailFragment fragment = new GlobalImplantableDeviceDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        Util.putDirKey(args, direction);
        args.putBoolean(KEY_IS_NEW, isNew);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
            mDevice = (ImplantableDevice) getSerialize("device");
            isNewDevice = getArgBool(KEY_IS_NEW);
        }

        // A separate list is built, so the list handed to the procedure picker is not
        // mDevice.procedureObjects itself.
        if (isDeviceValid() && ListUtil.isValidArrayList(mDevice.procedureObjects)) {
            mSelectedProcedures = new ArrayList<>();
            mSelectedProcedures.addAll(mDevice.procedureObjects);
        }

        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // mService is created only when an activity is attached; the save and mark handlers call
        // it directly.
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
        mAQuery = new AQuery(view);

        mActiveSwitch = (Switch) mAQuery.id(R.id.switchMarkActive).getView();
        mDeviceDetailLayout = (LinearLayout) mAQuery.id(R.id.llDeviceDetails).getView();
        mDeviceNameTv = (TextView) mAQuery.id(R.id.tvDeviceName).getView();
        mProceduresBtn = mAQuery.id(R.id.btnProcedures).getButton();

        // This must run before showDeviceDetail, because the delayed post there writes into
        // mRecordedDate.
        configureDateView();
        // Disabling the date row makes the recorded date display-only on this screen.
        mAQuery.id(R.id.rlDateTime).enabled(false);

        // For a new device the switch is hidden, and showDeviceDetail also skips its click
        // handler.
        if (isNewDevice) {
            mActiveSwitch.setVisibility(View.GONE);
        }

        if (isValidAct()) {
            showDeviceDetail();

            // The picker opens with the current selection. Whatever it passes back replaces
            // mSelectedProcedures, which the save request then reads.
            mProceduresBtn.setOnClickListener(v -> {

                SearchCPTProcedureFragment searchCPTProcedureFragment =
                        SearchCPTProcedureFragment.newInstance(RPMUtil.RPM_SUMMARY_PROCEDURES, mSelectedProcedures);

                searchCPTProcedureFragment.setDataPassListener(data -> {
                    // This is an unchecked cast: the picker must hand back an ArrayList of
                    // Procedure.
                    mSelectedProcedures = (ArrayList<Procedure>) data;
                });

                BaseActivity.replaceFragmentByTag(getAct(), searchCPTProcedureFragment);

            });
        }
    }

    /**
     * The lambda passed here sets mDevice.recordedDate to an empty string when it is invoked, and
     * the save request sends that empty value.
     */
    private void configureDateView() {
        mRecordedDate = Util.getDisableFloatingInput(mAQuery, getString(R.string.impd_label_date),
                R.id.etRecordedDate, false, () -> {
            mDevice.recordedDate = "";
        }, false);
        mRecordedDate.setBackground(null);
    }

    private void showDeviceDetail() {
        if (!isDeviceValid()) {
            return;
        }

        // For an existing device, tapping the switch's parent asks for confirmation before it
        // requests the opposite active state.
        if (!isNewDevice) {
            mAQuery.id(R.id.switchParent).clicked(v -> {
                String editedText, titleText, newActive;
                // Only the string "1" counts as active. Any other value, such as "0" or "", leads
                // to the activate prompt and sends "1".
                if (mDevice.active.equalsIgnoreCase("1")) {
                    editedText = getStr(R.string.impd_msg_deactivate);
                    titleText = getStr(R.string.impd_label_deactivate);
                    newActive = "0";
                } else {
                    editedText = getStr(R.string.impd_msg_activate);
                    titleText = getStr(R.string.impd_label_activate);
                    newActive = "1";
                }

                String isActive = newActive;
                DialogUtil.showConformationDialog(getAct(), titleText, editedText, position -> {
                    if (DialogUtil.isAccept(position)) {
                        // The reply is routed to markDeviceCallback by its name as a string, so
                        // renaming that method means changing this string too.
                        mService.markDevice(mDevice.id, isActive, new CallBack(this, "markDeviceCallback"),
                                true);
                    }
                });
            });
        }

        // Rows are appended to mDeviceDetailLayout in call order. The third argument picks a gray
        // or white background, which mostly alternates from row to row.
        getDetailItem(getStr(R.string.impd_label_lot_number), mDevice.lotNumber, true, false);
        getDetailItem(getStr(R.string.impd_label_serial_number), mDevice.serialNumber, false, false);

        // Both dates are first converted to display form. If today comes after the expiration
        // date, the row gets a "(Device is expired)" suffix and a red value.
        if (DateTimeUtil.isStartDateGreater(
                DateTimeUtil.getDisplayDate(DateTimeUtil.getCurrentDate(false)), DateTimeUtil.getDisplayDate(mDevice.expirationDate))) {

            getDetailItem(getStr(R.string.impd_label_expiration_date),
                    DateTimeUtil.getDisplayDate(mDevice.expirationDate) + " (Device is expired)", true, true);

        } else {
            getDetailItem(getStr(R.string.impd_label_expiration_date),
                    DateTimeUtil.getDisplayDate(mDevice.expirationDate), true, false);
        }


        getDetailItem(getStr(R.string.impd_label_mgf_date),
                DateTimeUtil.getDisplayDate(mDevice.manufacturingDate), false, false);
        // deviceHctp is a boolean, so this row shows the text "true" or "false".
        getDetailItem(getStr(R.string.impd_label_hctp_status),
                String.valueOf(mDevice.deviceHctp), true, false);

        // The distinct code row is added only for devices whose deviceHctp flag is true.
        if (isDeviceValid() && mDevice.deviceHctp) {
            getDetailItem(getStr(R.string.impd_label_distinct_code),
                    String.valueOf(mDevice.donationId), false, false);
        }
        // String.valueOf turns a null field into the text "null", and that text, not null, is what
        // getFormatTextNA receives.
        getDetailItem(getStr(R.string.impd_label_brand_name),
                String.valueOf(mDevice.brandName), false, false);
        getDetailItem(getStr(R.string.impd_label_version_model),
                String.valueOf(mDevice.versionNumber), true, false);
        getDetailItem(getStr(R.string.impd_label_company),
                String.valueOf(mDevice.companyName), false, false);
        getDetailItem(getStr(R.string.impd_label_mri_safety),
                String.valueOf(mDevice.mriSafety), true, false);
        getDetailItem(getStr(R.string.impd_label_issuing_agency),
                String.valueOf(mDevice.issuingAgency), false, false);
        getDetailItem("Tracker",
                mDevice.deviceForMeasureTitle, true, false);

        mAQuery.id(R.id.tvDeviceName).text(getStr(R.string.impd_label_device) + Constants.COLON + mDevice.deviceName);

        getDetailItem(getStr(R.string.impd_msg_rubber_latex),
                String.valueOf(mDevice.nrlLabeled), true, false);
        mAQuery.id(R.id.tvDescription).text(TextUtils.getFormatTextNA(mDevice.description));

        mAQuery.id(R.id.btnSave).clicked(v -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                getStr(R.string.impd_msg_save_device), new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int position) {
                        if (DialogUtil.isAccept(position)) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                // The id is included only when it holds a valid value. The button
                                // label further down checks for a non-null id instead.
                                if (TextUtils.isValidValues(mDevice.id)) {
                                    jsonObject.put("id", mDevice.id);
                                }

                                jsonObject.put("pid", mSelectedPatient.pid);
                                // UDI is preferred. DI is sent only when the UDI is not valid, and
                                // the two are never sent together.
                                if (TextUtils.isValidValues(mDevice.udi)) {
                                    jsonObject.put("udi", mDevice.udi);
                                } else {
                                    jsonObject.put("di", mDevice.di);
                                }

                                jsonObject.put("is_implantable", "1");
                                jsonObject.put("recorded_date", mDevice.recordedDate);
                                jsonObject.put("device_for_measure", mDevice.trackerSlug);
                                // Saving always sends active "1", whatever the device's current
                                // active value is.
                                jsonObject.put("active", "1");

                                if (ListUtil.isValidArrayList(mSelectedProcedures)) {
                                    jsonObject.put("procedures",
                                            ProcedureOrderUtils.getProcedureIds(mSelectedProcedures));
                                }

                                // RPM flows attach the patient's RPM encounter. EncounterUtil then
                                // adds provider-note parameters based on the same direction.
                                if (RPMUtil.isFromRpm(mNavigationDirection)) {
                                    jsonObject.put("encounter", mSelectedPatient.rpmEncounter);
                                }
                                EncounterUtil.addProviderNoteParam(mNavigationDirection, jsonObject);

                                // The reply goes to savePatientDeviceCallback. If building the
                                // JSON throws, the exception is logged and no request is sent.
                                mService.saveDevice(new CallBack(GlobalImplantableDeviceDetailFragment.this, "savePatientDeviceCallback"),
                                        jsonObject, true);
                            } catch (Exception ex) {
                                Logger.logException(ex);
                            }
                        }
                    }
                }));

        if (isDeviceValid() && mDevice.id != null) {
            mAQuery.id(R.id.btnSave).text("Update");
        }

        mAQuery.id(R.id.btnCancel).clicked(v -> popupBack());

        // The date field is filled 350 ms later through mUiHandler, using mRecordedDate created in
        // configureDateView.
        mUiHandler.postDelayed(() -> mRecordedDate.setText
                (DateTimeUtil.getDisplayDateTime(mDevice.recordedDate)), 350);

    }

    /**
     * The response is stored in the AddDevicesModel singleton, and its code and message are read
     * from there. On a failure code nothing is shown and the screen stays open.
     */
    public void savePatientDeviceCallback(Object caller, Object object) {
        AddDevicesModel responseModel = (AddDevicesModel) object;
        AddDevicesModel.getInstance().setList(responseModel);

        if (ServiceUtil.isValidCode(AddDevicesModel.getInstance().response.code)) {
            showToast(ServiceUtil.getServiceMsg(AddDevicesModel.getInstance().response.message));
            GlobalDeviceListModel.getActiveList().onClearData();
            popupBackActions();
        }
    }

    /**
     * The back-stack target depends on the direction. RPM returns to the RPM summary pager.
     * Provider note runs the note save actions first and then returns to the note device list. Any
     * other direction returns to the patient pager.
     */
    private void popupBackActions() {
        if (!isValidAct()) {
            return;
        }

        if (RPMUtil.isFromRpm(mNavigationDirection)) {
            popupUntilPassFrag(RPMSummaryPagerFragment.class.getName());
        } else if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {

            GlobalDevicesUtils.performProviderNoteActionsOnSave(mNavigationDirection);
            popupUntilPassFrag(NoteDevicesListFragment.class.getName());

        } else {
            popupUntilPassFrag(PatientPagerFragment.class.getName());
        }
    }

    /**
     * Unlike save, the server message is shown whatever the code. Only a valid code clears the
     * cached list and pops a single screen.
     */
    public void markDeviceCallback(Object caller, Object object) {
        GeneralModel responseModel = (GeneralModel) object;
        showToast(ServiceUtil.getServiceMsg(responseModel.response.message));

        if (ServiceUtil.isValidCode(responseModel.response.code)) {
            GlobalDeviceListModel.getActiveList().onClearData();
            popupBack();
        }
    }

    /**
     * Inflates one two-label row and adds it to the detail layout. The value is cyan, or red when
     * isRedDate is set. Because the row is inflated with a null parent, addView applies the
     * layout's default parameters.
     */
    private void getDetailItem(String key, String value, boolean isGray, boolean isRedDate) {
        View containerView = LayoutUtil.getLayoutInflater(getAct())
                .inflate(R.layout.recycler_item_2label_layout_rl, null);
        TextView leftLabel = containerView.findViewById(R.id.leftLabelTV);
        TextView rightLabel = containerView.findViewById(R.id.rightLabelTV);
        leftLabel.setText(TextUtils.getFormatTextNA(key));
        rightLabel.setText(TextUtils.getFormatTextNA(value));
        rightLabel.setTextColor(getColor(R.color.cyan_dark));
        containerView.setBackgroundColor(getColor(isGray ? R.color.lighterGray : R.color.white));

        if (isRedDate) {
            rightLabel.setTextColor(getColor(R.color.red));
        }

        mDeviceDetailLayout.addView(containerView);
    }

    private boolean isDeviceValid() {
        return mDevice != null;
    }

    @Override
    public void onDestroyView() {
        // Clears the text that onStart placed below the title bar.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subtitle prefers udi, then di, then udi_di (shown with a "UDI:" prefix), and falls
        // back to NONE when none is valid.
        if (isDeviceValid()) {
            String text = NONE;
            if (isTextValid(mDevice.udi)) {
                text = "UDI: " + mDevice.udi;
            } else if (isTextValid(mDevice.di)) {
                text = "DI: " + mDevice.di;
            } else if (isTextValid(mDevice.udi_di)) {
                text = "UDI: " + mDevice.udi_di;
            }
            setTitleBarBelowText(text);
        }
    }

}
