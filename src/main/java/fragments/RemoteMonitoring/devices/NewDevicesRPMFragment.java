/*
 * Runs one enrollment wizard step in which the user picks monitoring devices for the selected
 * patient. For each device the user sets whether it was supplied, names it by search or by a
 * linked device, adds a comment, confirms the patient was educated, and posts the result. When the
 * page is selected, the comments request runs first and its callback starts the device request.
 * The linked-devices request runs alongside. Server data is cached in the RPMUserDevices,
 * RPMDeviceComments and LinkedDevicesModel singletons. The row adapter writes user edits straight
 * into the UserDevices objects, which addDevices later checks and sends.
 */
package fragments.RemoteMonitoring.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.GlobalDevices.AddGlobalDeviceFragment;
import fragments.RemoteMonitoring.devices.model.LinkedDevicesModel;
import fragments.RemoteMonitoring.devices.model.RPMDeviceComments;
import fragments.RemoteMonitoring.devices.model.RPMUserDevices;
import fragments.RemoteMonitoring.devices.model.RPMUserDevices.UserDevices;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.util.RPMUtil;

import interfaces.CustomButtonsDialogCallBack;
import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NavigationDirections;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Implements the pager listener so the wizard pager can report when this page becomes visible. The
 * listener is registered in onViewCreated and removed in onDestroy.
 */
public class NewDevicesRPMFragment extends CCMWizardBaseFragment implements PagerPageChangeListener {
    private RemoteMonitoringService mRpmTrackerService;
    /**
     * mBlPatientEducated mirrors the education checkbox. mAnyDeviceSelected is set to true
     * whenever a selected row is bound, and addDevices reads it before validating and posting.
     */
    private boolean mBlPatientEducated = false, mAnyDeviceSelected = false;
    private RecyclerView mDevicesRecyclerView;
    private DevicesListAdapter mDevicesListAdapter;
    /**
     * Each flag blocks a second request of the same kind while one is pending. They are cleared in
     * the matching callback, on view creation, and before the add-device screen opens.
     */
    private boolean mIsDeviceLoading = false, mIsCommentLoading = false, mIsLinkDeviceLoading = false;
    /**
     * These flags tell setListAdapter to refresh the existing adapter instead of building a new
     * one. They are raised after a comment is added or after a row switches to linked-device mode.
     */
    private boolean mBlNotifyAdapterComments = false, mBlNotifyAdapterLinkedDevices = false;
    private NavigationDirections mNavigationDirections;

    /**
     * The direction is stored under "direction_key" and read back in onCreate. addDevicesCallback
     * uses it to decide whether to update the enrollment tiles and step.
     */
    public static NewDevicesRPMFragment newInstance(NavigationDirections navigationDirections) {
        Bundle args = new Bundle();
        args.putSerializable("direction_key", navigationDirections);
        NewDevicesRPMFragment patientDetailRPMFragment = new NewDevicesRPMFragment();
        patientDetailRPMFragment.setArguments(args);
        return patientDetailRPMFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments bundle set by newInstance, since the direction is read from it
        // without a check.
        mNavigationDirections = (NavigationDirections) getArguments().getSerializable("direction_key");
        mRpmTrackerService = new RemoteMonitoringService(getAct());
        // The patient is captured once, at creation, and its pid is used by every request and by
        // the device lookup URL.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_devices_rpm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getAct(), view);
        // Clears all three loading guards so that requests can start again when the view is
        // recreated.
        mIsDeviceLoading = mIsCommentLoading = mIsLinkDeviceLoading = false;
        initViews();

        // Registers with the pager so that onPageSelected fires when this step is shown.
        EnrollmentWizardPagerFragment.setPagerPageChangeListener(this);
        populateList();
    }

    private void populateList() {
        // Only rebuilds from a device list already cached by an earlier load, deferring the work
        // 450 ms on the UI handler. With no cached list, rows arrive only through the
        // onPageSelected load chain.
        if (RPMUserDevices.getInstance().isValidDeviceList()) {
            mUiHandler.postDelayed(() -> {
                Util.setListViewEmptyViewText(mAQuery, NONE);
                setListAdapter();
            }, 450);
        }
    }

    private void initViews() {
        // Gets the list without a floating action button, then blanks the empty-view text until a
        // load decides what to show.
        mDevicesRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        Util.setListViewEmptyViewText(mAQuery, "");

        // The red star marks the education confirmation as required.
        mAQuery.id(R.id.tvPatientEducated).getTextView().setText(TextUtils.getTextWithRedStar("Patient has been educated on the use of equipment"));

        // Only stores the checkbox state. addDevices refuses to post until it is true.
        mAQuery.id(R.id.chkUserIsEducated).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            mBlPatientEducated = isChecked;
        });
    }


    /**
     * Reached only from rpmCommentsCallback. No request is made when the patient pid is empty.
     */
    private void getRpmDevices() {
        if (mIsDeviceLoading)
            return;
        mIsDeviceLoading = true;

        if (TextUtils.isTextValid(mSelectedPatient.pid))
            mRpmTrackerService.getRpmDevices(mSelectedPatient.pid, new CallBack(this, "getDevicesCallback"), false);

    }

    public void getDevicesCallback(Object act, Object object) {
        // The response replaces the cached list before its code is checked, so even an error
        // response becomes the cached list.
        RPMUserDevices.getInstance().setList((RPMUserDevices) object);
        if (ServiceUtil.isValidCode(((RPMUserDevices) object).response.code)) {

            // On a valid code, a non-empty list builds or refreshes the adapter. An empty list
            // shows "No devices found." and detaches the adapter.
            if (RPMUserDevices.getInstance().isValidDeviceList()) {
                Util.setListViewEmptyViewText(mAQuery, NONE);
                setListAdapter();
            } else {
                Util.setListViewEmptyViewText(mAQuery, "No devices found.");
                mDevicesRecyclerView.setAdapter(null);
            }
        }
        // Clears the guard and dismisses the progress dialog opened by getRpmComments, whatever
        // the response code was.
        mIsDeviceLoading = false;
        ServiceProgressDialog.dismissDialog();
    }

    /**
     * Handles three cases. After a comment is added (mBlNotifyAdapterComments true and an adapter
     * present), it only notifies. After linked-device mode is opened, it only notifies. With no
     * adapter, as after onPageSelected sets it to null, it builds a new adapter on the singleton's
     * current list. With an adapter and both flags false, it does nothing.
     */
    private void setListAdapter() {
        if (mBlNotifyAdapterComments && mDevicesListAdapter != null) {
            mBlNotifyAdapterComments = false;
            mDevicesListAdapter.notifyDataSetChanged();
        } else if (mBlNotifyAdapterLinkedDevices && mDevicesListAdapter != null) {
            mBlNotifyAdapterLinkedDevices = false;
            mDevicesListAdapter.notifyDataSetChanged();
        } else if (mDevicesListAdapter == null) {
            // Detaches the old adapter before attaching the new one and applying the shared
            // recycler settings.
            mDevicesRecyclerView.setAdapter(null);
            mDevicesListAdapter = new DevicesListAdapter(RPMUserDevices.getInstance().getDeviceList());
            mDevicesRecyclerView.setAdapter(mDevicesListAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mDevicesRecyclerView);
        }
    }

    private void getRpmComments() {
        if (mIsCommentLoading)
            return;
        mIsCommentLoading = true;
        // Opens the progress dialog that getDevicesCallback dismisses at the end of the
        // comments-then-devices chain.
        ServiceProgressDialog.showDialog(getAct());
        mRpmTrackerService.getRpmComments(new CallBack(this, "rpmCommentsCallback"), false);
    }

    private void getLinkedDevices() {
        if (mIsLinkDeviceLoading)
            return;

        mIsLinkDeviceLoading = true;
        // Runs alongside the comments request. Its result only decides how the linked-device
        // spinner and attach buttons look in each row.
        mRpmTrackerService.getLinkedDevices(mSelectedPatient.pid, new CallBack(this, "linkedDevicesCallback"), false);
    }


    public void rpmCommentsCallback(Object act, Object object) {
        // Caches the comments before checking the code. Rows fill their comment spinner from this
        // singleton.
        RPMDeviceComments.getInstance().setList((RPMDeviceComments) object);
        if (ServiceUtil.isValidCode(((RPMDeviceComments) object).response.code)) {
            // Devices are requested only when a valid comment list came back, so the device list
            // depends on the comments call succeeding.
            if (RPMDeviceComments.getInstance().isValidCommentsList()) {
                getRpmDevices();
            }
        }
        mIsCommentLoading = false;
    }


    /**
     * Posts a body of {"comments": comment}. A JSON error is logged, and no request is sent.
     */
    private void addRpmComments(String comment) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("comments", comment);
            mRpmTrackerService.addRpmComments(jsonBody, new CallBack(this, "rpmAddCommentsCallback"), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void rpmAddCommentsCallback(Object act, Object object) {
        // A successful add reloads comments, which reloads devices. Because the row's click raised
        // mBlNotifyAdapterComments, setListAdapter then notifies the existing adapter instead of
        // rebuilding it, so the row keeps its entered state.
        RPMDeviceComments.getInstance().setList((RPMDeviceComments) object);
        if (ServiceUtil.isValidCode(((RPMDeviceComments) object).response.code))
            if (RPMDeviceComments.getInstance().isValidCommentsList()) {
                getRpmComments();
            }
    }

    private void invokeAddDevice() {
        // Clears the guards so that all loads can run again when the user returns to this page
        // from the add-device screen.
        mIsDeviceLoading = mIsCommentLoading = mIsLinkDeviceLoading = false;
        pushScreen(AddGlobalDeviceFragment.newInstance("enrolRpmDirection", true, false, null));
    }

    public void linkedDevicesCallback(Object act, Object object) {
        // Caches the linked devices, then refreshes any existing adapter after 450 ms so that rows
        // can switch their attach and cancel buttons. The guard is cleared at once, not after the
        // delayed refresh.
        LinkedDevicesModel.getInstance().setList((LinkedDevicesModel) object);
        mUiHandler.postDelayed(() -> {
            if (mDevicesListAdapter != null) mDevicesListAdapter.notifyDataSetChanged();
        }, 450);

        mIsLinkDeviceLoading = false;
    }

    /**
     * The stepper calls this when the user moves forward. Posting is asynchronous, and the
     * returned error keeps the stepper from advancing on its own. The step only advances through
     * addDevicesCallback and moveToNextStep after the server accepts.
     */
    @Override
    public VerificationError verifyStep() {
        addDevices();
        return new VerificationError("");
    }

    /**
     * Asks for the position after the current one, for example 2 to 3. This does nothing if either
     * the listener or the stepper layout is missing.
     */
    private void moveToNextStep() {
        if (mGoNextStepListener != null && EnrollmentWizardPagerFragment.getStepperLayout() != null)
            mGoNextStepListener.goNextStep(EnrollmentWizardPagerFragment.getStepperLayout().getCurrentStepPosition() + 1);
    }


    /**
     * Checks in order: some device selected, patient educated, then each selected row. Unselected
     * rows are skipped. For example, a selected row with isSupplied "1", no device name and a
     * linked device name passes. With isSupplied "0", the same row also needs a comment. The first
     * failing check shows a toast and stops, so nothing is posted.
     */
    private void addDevices() {
        if (!mAnyDeviceSelected) {
            showToast("One or more device information is missing.");
            return;
        } else if (!mBlPatientEducated) {
            showToast("Patient education is mandatory.");
            return;
        } else if (mDevicesListAdapter != null) {
            if (ListUtil.isValidList(mDevicesListAdapter.getDataList())) {

                for (RPMUserDevices.UserDevices userDevice : mDevicesListAdapter.getDataList()) {
                    if (userDevice.isSelected) {

                        // The supplied radio must have been answered, because an empty isSupplied
                        // means neither Yes nor No was tapped.
                        if (!TextUtils.isTextValid(userDevice.isSupplied)) {
                            showToast("One or more device information is missing.");
                            return;
                        }

                        // With Supplied set to Yes, either a searched device name or a linked
                        // device name is enough.
                        if (TextUtils.isValueOne(userDevice.isSupplied) && !TextUtils.isValidValues(userDevice.deviceName) && !TextUtils.isValidValues(userDevice.linkedDeviceName)) {
                            showToast("One or more device information is missing.");
                            return;
                        }

                        // With Supplied set to No, a name or linked device is needed as well as a
                        // comment.
                        if (TextUtils.isValueZero(userDevice.isSupplied)) {
                            if (!TextUtils.isValidValues(userDevice.deviceName) && !TextUtils.isValidValues(userDevice.linkedDeviceName)) {
                                showToast("One or more device information is missing.");
                                return;
                            } else if (!TextUtils.isValidValues(userDevice.comments)) {
                                showToast("Comments are required.");
                                return;
                            }
                        }
                    }
                }
            }
        }

        // Both checks above passed to get here, so is_patient_educated is "1" and rpm_devices is
        // built from every row through RPMUtil.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("pid", mSelectedPatient.pid);
            jsonBody.put("is_patient_educated", mBlPatientEducated ? "1" : "0");

            if (mAnyDeviceSelected)
                jsonBody.put("rpm_devices", RPMUtil.getDevicesArrayForPost(mDevicesListAdapter.getDataList()));

            mRpmTrackerService.addDevicesRPM(jsonBody, new CallBack(this, "addDevicesCallback"), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void addDevicesCallback(Object act, Object object) {
        // Caches the response and shows the server's message whether or not the code is valid.
        RPMUserDevices.getInstance().setList((RPMUserDevices) object);
        showToast(RPMUserDevices.getInstance().response.message);

        if (ServiceUtil.isValidCode(((RPMUserDevices) object).response.code)) {
            // Only the RPM enrollment direction adds the "Monitoring Preferences" tile, records
            // "Devices" as the current step and marks it completed. Every direction advances on
            // success.
            if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
                RPMUtil.getInstance().addNextTile("Monitoring Preferences");
                RPMUtil.getInstance().updateRPMStep("Devices");
                markStepCompleted(true);
            }
            moveToNextStep();
        }
    }


    @Override
    public void onPageSelected(Fragment fragment) {
        if (fragment instanceof NewDevicesRPMFragment) {
            mDevicesListAdapter = null;
            getRpmComments();// the comments callback loads the devices
            getLinkedDevices();
        }
    }

    @Override
    public void onSelected() {

    }

    /**
     * Unregisters from the pager so it no longer calls back into this fragment after destroy.
     */
    @Override
    public void onDestroy() {
        EnrollmentWizardPagerFragment.removePagerPageChangeListener(this);
        super.onDestroy();
    }

    /**
     * Binds the rows of one device list. Every edit in a row (selection, supplied flag, name,
     * comment, linked device) is written into that row's UserDevices object. addDevices later
     * validates and posts the same list through getDataList.
     */
    public class DevicesListAdapter extends RecyclerView.Adapter<DevicesListAdapter.ListViewHolder> {
        private ArrayList<UserDevices> dataList;

        DevicesListAdapter(ArrayList<UserDevices> list) {
            dataList = list;

        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View listItemLayout = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.rpm_devices_list_item, parent, false);
            return new ListViewHolder(listItemLayout);
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            AQuery aQuery;
            TextView tvDeviceTitle, tvSupplied;
            CheckBox chkDeviceSelect;
            RadioButton rbYes, rbNo;
            public AutoCompleteTextView edtDeviceInfoSearch;
            MaterialSpinner spComments, spLinkedDevices;
            LinearLayout llComments, llIsSupplied, llDeviceSearch, llSubActions, llLinkedDevices;
            ImageView addPlusImgV, addDeviceImgV, addAttachDevice, btCancelLinkDevices;

            public ListViewHolder(View layoutView) {
                super(layoutView);

                // Views are looked up only while the activity is valid.
                if (isValidAct()) {
                    aQuery = new AQuery(getAct(), layoutView);
                    tvDeviceTitle = layoutView.findViewById(R.id.tvDeviceTitle);
                    tvSupplied = ListItemUtil.getTV(layoutView, R.id.tv_supplied);
                    chkDeviceSelect = layoutView.findViewById(R.id.chkDeviceSelect);
                    rbYes = layoutView.findViewById(R.id.rbYes);
                    rbNo = layoutView.findViewById(R.id.rbNo);

                    // The search field's picks open the add/cancel dialog set up in
                    // searchDevicesRpm. The two spinners are filled later in onBindViewHolder from
                    // the cached comments and linked devices.
                    edtDeviceInfoSearch = AutoCompleteUtil.getCustomAutoCompleteTv(aQuery, R.id.edtDeviceInfoSearch, "Enter Device Name", false);// search autocomplete with add cancel dialog
                    spComments = SpinnerUtil.getCustomSpinnerForDialog(getAct(), layoutView, "", R.id.spComments, false, null);// comments spinner
                    spLinkedDevices = SpinnerUtil.getCustomSpinnerForDialog(getAct(), layoutView, "", R.id.spLinkedDevices, false, null);// linked device spinner

                    llComments = layoutView.findViewById(R.id.llComments);
                    llIsSupplied = layoutView.findViewById(R.id.llIsSupplied);
                    llDeviceSearch = layoutView.findViewById(R.id.llDeviceSearch);
                    llSubActions = layoutView.findViewById(R.id.llSubActions);
                    llLinkedDevices = layoutView.findViewById(R.id.llLinkedDevices);
                    addPlusImgV = layoutView.findViewById(R.id.addPlusImgV);
                    addDeviceImgV = layoutView.findViewById(R.id.add_device_img_view);
                    addAttachDevice = layoutView.findViewById(R.id.addAttachDevice);
                    btCancelLinkDevices = layoutView.findViewById(R.id.btCancelLinkDevices);


                }
            }

        }

        /**
         * Holders are recycled, so every view state is rebuilt from the device object on each
         * bind. Listeners are also set again each time so that they capture this position's
         * device.
         */
        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {
            UserDevices device = dataList.get(position);
            holder.tvSupplied.setText(TextUtils.getTextWithRedStar(getStr(R.string.supplied)));
            holder.tvDeviceTitle.setText(device.title);
            holder.chkDeviceSelect.setChecked(device.isSelected);
            // The search field's view id is changed to the title's hash code, so the id differs
            // from one device title to another.
            holder.edtDeviceInfoSearch.setId(device.title.hashCode());

            // Writes the selection into the device and rebinds every row. The rebind shows or
            // hides the sub-actions and, through the selected branch below, the patient-education
            // row.
            holder.chkDeviceSelect.setOnClickListener(v -> {
                device.isSelected = holder.chkDeviceSelect.isChecked();
                notifyDataSetChanged();
            });
            holder.llSubActions.setVisibility(device.isSelected ? View.VISIBLE : View.GONE);

            // Unchecking a device wipes its entered details through clearDeviceObject, so a
            // re-check starts empty.
            if (!device.isSelected)
                device.clearDeviceObject(device);


            // Yes stores "1" and No stores "0" in isSupplied. Both show the comments row through
            // handleRadioYesButtonViews.
            holder.rbYes.setOnClickListener(v -> {
                updateRadios(holder, true);
                device.isSupplied = "1";
                handleRadioYesButtonViews(holder, device);
            });

            holder.rbNo.setOnClickListener(v -> {
                updateRadios(holder, false);
                device.isSupplied = "0";
                handleRadioYesButtonViews(holder, device);
            });


            searchDevicesRpm(holder, device);

            // Filled only when the comments list is valid. Choosing an item copies its comment
            // text into the device.
            if (RPMDeviceComments.getInstance().isValidCommentsList())
                SpinnerUtil.setSpinnerAdapter(getActivity(), holder.spComments, SpinnerUtil.getSpinnerData(RPMDeviceComments.getInstance().response.devicesCommentsList), item -> device.comments = ((RPMDeviceComments.DevicesComments) item.dataItem).comment);

            // Choosing a linked device stores both its id and its name. addDevices accepts either
            // a linked name or a searched name.
            if (LinkedDevicesModel.getInstance().isValidLinkedDevicesList())
                SpinnerUtil.setSpinnerAdapter(getActivity(), holder.spLinkedDevices, SpinnerUtil.getSpinnerData(LinkedDevicesModel.getInstance().response.deviceList), (LinkedItem) -> {
                    device.linkedDeviceID = ((LinkedDevicesModel.LinkedDevicesList) LinkedItem.dataItem).id;
                    device.linkedDeviceName = ((LinkedDevicesModel.LinkedDevicesList) LinkedItem.dataItem).device_name;
                });


            // The entered comment is kept on the device and shown in the spinner.
            // mBlNotifyAdapterComments is raised before posting so that the reload chain refreshes
            // this adapter instead of recreating it.
            holder.addPlusImgV.setOnClickListener(v -> {
                DialogUtil.showCommentsDialog(getActivity(), "Comments", "Please enter comments", NONE, false, comment -> {
                    if (TextUtils.isTextValid(comment)) {
                        device.comments = comment;
                        SpinnerUtil.setSpinnerDefaultData(holder.spComments, comment);
                        mBlNotifyAdapterComments = true;
                        addRpmComments(comment);
                    }
                });
            });


            // This initial visibility is overridden in both branches below by
            // populateDefaultLinkedDevicesSpinnerData. That call shows cancel when the device has
            // a linked name and shows attach otherwise.
            if (LinkedDevicesModel.getInstance().isValidLinkedDevicesList()) {
                goneViews(holder.addAttachDevice, holder.btCancelLinkDevices);
            } else
                showViews(holder.addAttachDevice);

            holder.addAttachDevice.setOnClickListener(v -> {
                // With linked devices available, the row swaps the search field for the
                // linked-device spinner and the add-device icon. Without them, the user is offered
                // the add-device screen.
                if (LinkedDevicesModel.getInstance().isValidLinkedDevicesList()) {
                    mBlNotifyAdapterLinkedDevices = true;
                    showViews(holder.btCancelLinkDevices, holder.llLinkedDevices, holder.addDeviceImgV);
                    goneViews(holder.addAttachDevice, holder.llDeviceSearch, holder.edtDeviceInfoSearch);
                } else {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "No linked device found, would you like to add new device?", new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int option) {
                            if (DialogUtil.isAccept(option))
                                invokeAddDevice();
                        }
                    });
                }
            });

            holder.addDeviceImgV.setOnClickListener(v -> invokeAddDevice());
            // Returns the row to search mode by reversing the visibility switch made by attach.
            holder.btCancelLinkDevices.setOnClickListener(v -> {
                mBlNotifyAdapterLinkedDevices = false;
                showViews(holder.edtDeviceInfoSearch, holder.llDeviceSearch, holder.addAttachDevice);
                goneViews(holder.btCancelLinkDevices, holder.llLinkedDevices, holder.addDeviceImgV);
            });


            // For a selected row, Yes or No restores the matching radio and views. An unanswered
            // row clears the radios and the search text. A stored linkedDeviceID then forces
            // linked-device mode. For example, isSupplied "1" with a linked id checks Yes and
            // shows the linked spinner instead of the search field.
            if (device.isSelected) {
                showViews(holder.llSubActions);
                // The patient-education row belongs to the fragment's layout, not the row, and
                // becomes visible once any selected row is bound.
                mAQuery.id(R.id.llPatientEducated).visible();
                mAnyDeviceSelected = true;
                populateDefaultCommentSpinnerData(holder, device);
                populateDefaultLinkedDevicesSpinnerData(holder, device);
                if (TextUtils.isValueOne(device.isSupplied)) {
                    updateRadios(holder, true);
                    hideShowViewsOnRadioButton(holder, true, device);
                } else if (TextUtils.isValueZero(device.isSupplied)) {
                    updateRadios(holder, false);
                    hideShowViewsOnRadioButton(holder, false, device);
                } else {
                    resetRadios(holder);
                    holder.edtDeviceInfoSearch.setText(NONE);
                    goneViews(holder.llLinkedDevices, holder.addDeviceImgV);
                }

                if (TextUtils.isValidValues(device.linkedDeviceID)) {
                    showViews(holder.llLinkedDevices, holder.addDeviceImgV);
                    goneViews(holder.llDeviceSearch, holder.edtDeviceInfoSearch);
                }
            } else {
                // An unselected row has its radios and search text cleared and its optional
                // sections hidden. Its spinners show "Select" because the device was just cleared.
                resetRadios(holder);
                holder.edtDeviceInfoSearch.setText(NONE);

                goneViews(holder.llSubActions, holder.llLinkedDevices, holder.addDeviceImgV);
                populateDefaultCommentSpinnerData(holder, device);
                populateDefaultLinkedDevicesSpinnerData(holder, device);

                device.isSelected = false;
                hideViewsOnDeviceUnCheck(holder);
            }


        }

        void resetRadios(ListViewHolder holder) {
            holder.rbNo.setChecked(false);
            holder.rbYes.setChecked(false);
        }

        /**
         * Sets both radios explicitly so that exactly one of them is checked.
         */
        void updateRadios(ListViewHolder holder, boolean isRbYesClicked) {
            holder.rbYes.setChecked(isRbYesClicked);
            holder.rbNo.setChecked(!isRbYesClicked);
        }


        /**
         * Used by both the Yes and No radios. It reveals the comments row and restores the
         * device's comment or "Select".
         */
        private void handleRadioYesButtonViews(ListViewHolder holder, UserDevices device) {
            holder.llComments.setVisibility(View.VISIBLE);
            populateDefaultCommentSpinnerData(holder, device);
        }


        private void searchDevicesRpm(ListViewHolder holder, UserDevices device) {
            AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();

            // The lookup URL is filled with the user token, the patient pid and an empty third
            // value. Suggestions come from RPMUtil.getSuggestionList for the typed text.
            String url = String.format(Urls.lookUpDevicesRpm(), AppData.getUserToken(), mSelectedPatient.pid, "");
            autoCompleteAdapterUtil.setParams(getAct(), mAQuery, url, R.id.edtDeviceInfoSearch, (searchText, onCallBack) -> onCallBack.setRequiredData(RPMUtil.getSuggestionList(searchText)));

            // Free typing makes the text the device name, clears any udi and di from an earlier
            // pick, and marks the device as not implantable with "0".
            autoCompleteAdapterUtil.setOnTextUpdateListener(deviceText -> {
                if (TextUtils.isValidValues(deviceText)) {
                    device.udi = "";
                    device.di = "";
                    device.deviceName = deviceText;
                    device.isImplantable= "0";
                }
            });

            holder.edtDeviceInfoSearch.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
            AutoCompleteUtil.setItemListener(holder.edtDeviceInfoSearch, clickItem -> {
                // Picking a suggestion opens a dialog. Button 1 copies the suggestion's id, di,
                // name and implantable flag when it has a name. Button 2 clears the device name,
                // udi and implantable flag, and empties the field. Button 3 changes nothing.
                DialogUtil.showCustomAddDeviceDialog(getAct(), clickItem, new CustomButtonsDialogCallBack() {
                    @Override
                    public void onBtn1Clicked() {
                        if (TextUtils.isValidValues(clickItem.name)) {
                            if (TextUtils.isValidValues(clickItem.id))
                                device.udi = clickItem.id;
                            if (TextUtils.isValidValues(clickItem.di))
                                device.di = clickItem.di;
                            device.deviceName = clickItem.name;
                            device.isImplantable= clickItem.isImplantable;
                        }
                    }

                    @Override
                    public void onBtn2Clicked() {
                        device.udi= NONE;
                        device.deviceName= NONE;
                        device.isImplantable= NONE;
                        holder.edtDeviceInfoSearch.setText(NONE);
                    }

                    @Override
                    public void onBtn3Clicked() {
                    }

                });
            });

        }


        /**
         * Empties the search text and hides the linked-device views, so an unchecked row shows no
         * leftover input.
         */
        private void hideViewsOnDeviceUnCheck(ListViewHolder holder) {
            holder.edtDeviceInfoSearch.setText("");
            goneViews(holder.llLinkedDevices, holder.addDeviceImgV);
        }


        /**
         * Both answers show the search and comments rows and restore a stored device name. Only
         * Yes also resets the autocomplete default, then refills it with the stored name when
         * there is one.
         */
        private void hideShowViewsOnRadioButton(ListViewHolder holder, boolean isButtonYesClicked, UserDevices device) {
            showViews(holder.llDeviceSearch, holder.llComments);

            if (TextUtils.isTextValid(device.deviceName))
                holder.edtDeviceInfoSearch.setText(device.deviceName);

            if (isButtonYesClicked) {
                showViews(holder.llDeviceSearch, holder.edtDeviceInfoSearch);
                AutoCompleteUtil.setDefaultData(holder.edtDeviceInfoSearch, NONE);

                if (TextUtils.isTextValid(device.deviceName))
                    AutoCompleteUtil.setDefaultData(holder.edtDeviceInfoSearch, device.deviceName);
            }
        }

        private void populateDefaultCommentSpinnerData(ListViewHolder holder, UserDevices device) {
            // Shows the stored comment, or "Select" when none is set.
            String defaultItem = TextUtils.isValidValues(device.comments) ? device.comments : "Select";
            SpinnerUtil.setSpinnerDefaultData(holder.spComments, defaultItem);
        }


        /**
         * Besides setting the spinner label, a stored linked name shows the cancel button and
         * hides attach. Without one, attach is shown and cancel hidden.
         */
        private void populateDefaultLinkedDevicesSpinnerData(ListViewHolder holder, UserDevices device) {
            String defaultItem = TextUtils.isValidValues(device.linkedDeviceName) ? device.linkedDeviceName : "Select";
            SpinnerUtil.setSpinnerDefaultData(holder.spLinkedDevices, defaultItem);

            if (TextUtils.isValidValues(device.linkedDeviceName)) {
                showViews(holder.btCancelLinkDevices);
                goneViews(holder.addAttachDevice);
            } else {
                showViews(holder.addAttachDevice);
                goneViews(holder.btCancelLinkDevices);
            }
        }


        private void handleDeviceETClick(ListViewHolder holder, UserDevices device) {

            holder.edtDeviceInfoSearch.setOnClickListener(v -> {
                DialogUtil.showCommentsDialog(getActivity(), "Device Information", "Enter Device Name", TextUtils.getFieldText(holder.edtDeviceInfoSearch), false, deviceNumber -> {
                    if (TextUtils.isTextValid(deviceNumber)) {
                        holder.edtDeviceInfoSearch.setText(deviceNumber);
                        device.deviceName = deviceNumber;
                    }
                });
            });
        }


        private void handleRadioNoButtonViews(ListViewHolder holder, UserDevices device) {
            showViews(holder.llDeviceSearch, holder.edtDeviceInfoSearch, holder.llComments);

            SpinnerUtil.setSpinnerDefaultData(holder.spComments, device.comments);
            holder.edtDeviceInfoSearch.setText(NONE);
            populateDefaultCommentSpinnerData(holder, device);

            device.isSupplied = "0";
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }

        /**
         * Returns the adapter's live list, which addDevices validates and converts into the
         * rpm_devices payload.
         */
        public ArrayList<UserDevices> getDataList() {
            return dataList;
        }
    }

}
