/*
 * Adds or edits a patient device in one of two modes, general or implantable, and the mode can
 * flip during a lookup. onCreate reads the arguments and onViewCreated builds the inputs, loads
 * tracker metadata and, in general mode, the comment list. The Validate button checks the form and
 * looks up the UDI, and deviceLookupCallback then opens a detail screen, offers to switch mode, or
 * falls back to showUDIValid(false). In general mode that fallback can save the device directly
 * through saveDeviceAsGeneral. Text watchers, radio buttons and spinner selections all write into
 * the shared mDevice model and the mIsSupplied and mComments fields, which validation and the
 * request body later read.
 */
package fragments.GlobalDevices;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.GlobalDevices.models.AddDevicesModel;
import fragments.GlobalDevices.models.GlobalDevicesMetaModel;
import fragments.GlobalDevices.services.GlobalDeviceServices;
import fragments.GlobalDevices.utils.GlobalDevicesUtils;
import fragments.ImplantableDevices.model.DeviceLookupModel;
import fragments.ImplantableDevices.model.ImplantableDevice;
import fragments.Patients.PatientPagerFragment;
import fragments.RemoteMonitoring.devices.model.RPMDeviceComments;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.encounter.EncounterUtil;

import listener.OnPassDataListener;
import listener.inputField.InputTextWatcher;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ImplantableDevicesService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddGlobalDeviceFragment extends BaseFragment {
  private static final int REQUEST_CODE_QR_SCAN = 101;
  public static final String QR_CODE_NOT_VALID_MSG = "QR code is not valid";
  /**
   * Form target model. Watchers, radio listeners and spinner callbacks write into it, and a
   * successful lookup copies its tracker, supplied and comment values into the lookup result.
   */
  private ImplantableDevice mDevice;
  /**
   * mSelectedDate is set to the current date and time in onCreate and shown for new entries.
   * mComments mirrors the chosen or typed comment. mDeviceName comes from the name field of the
   * save confirmation dialog.
   */
  private String mNavigationDirection = "", mSelectedDate = "", mComments = "",
      mDeviceName = "";
  private RadioButton mRbYes, mRbNo;
  private MaterialSpinner mCommentSp, mSpTrack;
  private EditText mUDINumberEt, mIMEIEt, mDateEt;
  private View mTooltip, mTooltipDismiss, mUDILayout;
  private ImageView mInfoImg;
  private static String KEY_IS_GENERAL = "isGeneralDevice", KEY_EDIT = "forEdit";
  /**
   * These defaults apply when no arguments are set: general mode, not editing. mISIMEI decides
   * which field a scan result fills.
   */
  private boolean isGeneral = true, mForEdit = false, mISIMEI = false;
  private ImplantableDevicesService mService;
  private RemoteMonitoringService mRpmTrackerService;
  /**
   * Guards a second comment request while one is in flight. Cleared in rpmCommentsCallback
   * whatever the response code.
   */
  private boolean mIsCommentLoading = false;
  /**
   * Prevents scheduling the comment adapter twice. Cleared only when the delayed task actually
   * runs.
   */
  private boolean mIsSettingSp = false;
  /**
   * "" until a radio button is chosen or edit data loads, then "1" for yes or "0" for no.
   * Validation rejects "", and "0" also requires a comment.
   */
  private String mIsSupplied = "";

  /**
   * The model is stored under "device" and the direction under Util's key. onCreate reads both
   * back, and a model may be passed even when forEdit is false, to prefill the form.
   */
  public static AddGlobalDeviceFragment newInstance(String mNavigationDirection,
                                                    boolean isGeneral,
                                                    boolean forEdit, ImplantableDevice model) {
    Bundle b = new Bundle();
    AddGlobalDeviceFragment frag = new AddGlobalDeviceFragment();
    b.putSerializable("device", model);
    Util.putDirKey(b, mNavigationDirection);
    b.putBoolean(KEY_IS_GENERAL, isGeneral);
    b.putBoolean(KEY_EDIT, forEdit);
    frag.setArguments(b);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without valid arguments the field defaults stay: general mode, not editing, no device.
    if (isValidArgs()) {
      mDevice = (ImplantableDevice) getSerialize("device");
      mNavigationDirection = getArgDirStr();
      isGeneral = getArgBool(KEY_IS_GENERAL);
      mForEdit = getArgBool(KEY_EDIT);
    }

    // The services and the selected patient are set only when an activity is present. Later
    // lookups and saves use mService and mSelectedPatient.pid.
    if (isValidAct()) {
      mService = new ImplantableDevicesService(getAct());
      mRpmTrackerService = new RemoteMonitoringService(getAct());
      mSelectedPatient = AppData.getInstance().getSelectedPatient();
      mSelectedDate = DateTimeUtil.getCurrentDateTime();
    }
    // Guarantees a non-null model, so the listeners below can write into it without checks.
    if (mDevice == null)
      mDevice = new ImplantableDevice();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_add_implantable_global_device,
        container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mAQuery = new AQuery(getAct(), view);

    // A touch on the root hides an open tooltip. Returning false lets the touch continue to other
    // handlers.
    view.setOnTouchListener((v, event) -> {
      if (isToolTipVisible()) {
        mTooltip.setVisibility(View.GONE);
      }
      return false;
    });

    mDateEt = Util.getDisableFloatingInput(mAQuery,
        getString(R.string.impd_label_date), R.id.etDate, false, null, true);
    mInfoImg = mAQuery.id(R.id.imgInfo)
        .getImageView();
    mTooltip = mAQuery.id(R.id.llTooltip)
        .getView();

    mIMEIEt = Util
        .getFloatingLabelInput(mAQuery, "Enter or Scan IMEI", R.id.etIMEINumber,
            500, false);

    // Both modes bind the same UDI field and layout. They differ only in hint text and the last
    // flag passed to getFloatingLabelInput.
    if (isGeneral) {
      mUDINumberEt = Util
          .getFloatingLabelInput(mAQuery, "Search by Device ID/UDI",
              R.id.etUDINumber, 500, false);
      mUDILayout = mAQuery.id(R.id.layoutUDI)
          .getView();
    } else {
      mUDINumberEt = Util
          .getFloatingLabelInput(mAQuery, "Please Enter UDI No.",
              R.id.etUDINumber, 500, true);
      mUDILayout = mAQuery.id(R.id.layoutUDI)
          .getView();
    }

    // Both scan buttons share invokeQRScan. mISIMEI is set first, so the delayed result lands in
    // the right field.
    mAQuery.id(R.id.scan_qr)
        .clicked(v -> {
          mISIMEI = false;
          invokeQRScan(0);
        });
    mAQuery.id(R.id.scan_imei_qr)
        .clicked(v -> {
          mISIMEI = true;
          invokeQRScan(1);
        });
    mAQuery.id(R.id.tvIsSupplied)
        .text(TextUtils.getTextWithRedStar("Supplied"));
    mCommentSp = SpinnerUtil.getCustomSpinnerForDialog(getAct(),
        view.findViewById(R.id.llComments), "Comments", R.id.spComments,
        false, null);
    mSpTrack = SpinnerUtil.getCustomSpinner(getAct(), "Tracker",
        R.id.spTrack, true, null);
    mRbYes = view.findViewById(R.id.rbYes);
    mRbNo = view.findViewById(R.id.rbNo);
    // Must run after mRbYes and mRbNo are assigned, because in general mode it attaches their
    // click listeners.
    showHideControls();
    if (mForEdit && mDevice != null) {
      populateDataFromModel();
    } else {
      // For new entries the defaults are applied after 350 ms, with a check that the activity
      // still exists. UDI and IMEI come from any model passed in the arguments.
      mUiHandler.postDelayed(() -> {
        if (isNotValidAct())
          return;
        mDateEt.setText(DateTimeUtil.getDisplayDateTime(mSelectedDate));
        SpinnerUtil.setSpinnerDefaultData(mSpTrack,
            mDevice.deviceForMeasureTitle);
        mUDINumberEt.setText(mDevice.udi);
        mIMEIEt.setText(mDevice.imei);
      }, 350L);
    }

    mAQuery.id(R.id.viewTooltipDismiss)
        .clicked(v -> {
          mTooltip.setVisibility(View.GONE);
          mAQuery.id(R.id.viewTooltipDismiss)
              .gone();
        });

    // Each tap toggles the tooltip but always shows the dismiss overlay, even when the tap hides
    // the tooltip.
    mInfoImg.setOnClickListener(view1 -> {
      if (isToolTipVisible()) {
        mTooltip.setVisibility(View.GONE);
      } else {
        mTooltip.setVisibility(View.VISIBLE);
      }
      mAQuery.id(R.id.viewTooltipDismiss)
          .visible();
    });
    mDateEt.setBackground(null);
    mUDINumberEt.setBackground(null);
    mIMEIEt.setBackground(null);
    mDateEt.setOnClickListener(v -> dateClicked());
    mAQuery.id(R.id.ivCalendar)
        .clicked(v -> dateClicked());
    // Checks run in this order: supplied status (general mode only), a comment when supplied is
    // "0", then a chosen tracker. Only then does a non-empty UDI start a lookup, while an empty
    // one goes straight to showUDIValid(false).
    mAQuery.id(R.id.btnValidate)
        .visible()
        .clicked(v -> {
          if (isGeneral && !TextUtils.isValidValues(mIsSupplied)) {
            showToast("Please select device supplied status.");
            return;
          }
          if (isGeneral && TextUtils.isValueZero(mIsSupplied) && !TextUtils.isValidValues(mComments)) {
            showToast("Comments are required.");
            return;
          }
          if (!isTextValid(mDevice.trackerSlug)) {
            showToast("Please choose tracker first");
            return;
          }
          String id = mUDINumberEt.getText().toString();
          if (TextUtils.isValidValues(id)) {
            // Clears the shared lookup result so showUDIValid's isValidDeviceUdi check cannot see
            // a previous lookup. The lookup flag is "1" in implantable mode and NONE in general
            // mode.
            DeviceLookupModel.getInstance().onClearData();
            mService.lookupDevice(new CallBack(this, "deviceLookupCallback"), id,
                mSelectedPatient.pid, !isGeneral ? "1" : NONE
                , true);
          } else {
            showUDIValid(false);
          }
        });
    // Every change, including programmatic clears such as setText(NONE), copies the text to
    // mDevice.udi and resets the error styling through showUDIValid(true).
    mUDINumberEt.addTextChangedListener(new InputTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        mDevice.udi = mUDINumberEt.getText().toString();
        showUDIValid(true);
      }
    });

    mIMEIEt.addTextChangedListener(new InputTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        mDevice.imei = mIMEIEt.getText().toString();
      }
    });

    mAQuery.id(R.id.btnValidate)
        .visible();
    mAQuery.id(R.id.btnValidate)
        .enabled(true);
    // Tracker options are requested each time the view is created. The callback fills mSpTrack.
    new GlobalDeviceServices(getAct()).getGlobalDeviceMeta(
        GlobalDevicesMetaModel.getInstance(),
        new CallBack(this, "globalDeviceMetaMetaCallBack"), false);
  }

  private boolean isToolTipVisible() {
    return mTooltip.getVisibility() == View.VISIBLE;
  }

  /**
   * Pushes the scan screen. The result is applied 300 ms later, with everything except ASCII
   * letters and digits removed, so "(01)0123-45" becomes "01012345". The value is written only if
   * isTextValid accepts the stripped string.
   */
  private void invokeQRScan(int reqCode) {
    ScanCodeFragment next = ScanCodeFragment.newInstance(reqCode);
    next.setOnDoneListener(new OnPassDataListener() {
      @Override
      public void setSelectedData(Object obj) {
        mUiHandler.postDelayed(() -> {
          // keep only the alphanumeric characters of the scanned value
          String strResult = obj.toString()
              .replaceAll("[^a-zA-Z0-9]", "");
          if (isTextValid(strResult)) {
            if (mISIMEI) {
              mIMEIEt.setText(strResult);
              mDevice.imei = strResult;
            } else {
              mUDINumberEt.setText(strResult);
              mDevice.udi = strResult;
            }
          }
        }, 300L);
      }
    });
    pushScreen(next);
  }

  /**
   * Edit-mode setup. The button is relabelled "Update" and the fields fill after a 350 ms delay.
   * The date row is disabled right away, so the recorded date cannot be changed.
   */
  private void populateDataFromModel() {
    SpinnerUtil.setSpinnerDefaultData(mSpTrack, mDevice.deviceForMeasureTitle);
    mAQuery.id(R.id.btnValidate)
        .visible()
        .text("Update");
    mAQuery.id(R.id.btnValidate)
        .visible();
    mAQuery.id(R.id.btnValidate)
        .enabled(true);
    mUiHandler.postDelayed(() -> {
      mDateEt.setText(DateTimeUtil.getDisplayDateTime(mDevice.recordedDate));
      if (isTextValid(mDevice.imei)) {
        mIMEIEt.setText(mDevice.imei);
      }
      if (isGeneral) {
        if (isTextValid(mDevice.udi)) {
          mUDINumberEt.setText(mDevice.udi);
        }
        // Falls back to the DI value only when no UDI is valid. In implantable mode below, DI is
        // used whenever the UDI is not valid.
        if (!isTextValid(mDevice.udi) && isTextValid(mDevice.di)) {
          mUDINumberEt.setText(mDevice.di);
        }
        // Only "1", in any case, selects Yes. Any other stored value selects No and sets
        // mIsSupplied to "0", which then makes a comment mandatory.
        if (mDevice.isSupplied.equalsIgnoreCase("1")) {
          mIsSupplied = "1";
          mRbYes.setChecked(true);
          mRbNo.setChecked(false);
        } else {
          mIsSupplied = "0";
          mRbYes.setChecked(false);
          mRbNo.setChecked(true);
        }

        if (isTextValid(mDevice.comments)) {
          mComments = mDevice.comments;
          SpinnerUtil.setSpinnerDefaultData(mCommentSp, mDevice.comments);
        }
      } else {
        if (isTextValid(mDevice.udi)) {
          mUDINumberEt.setText(mDevice.udi);
        } else {
          mUDINumberEt.setText(mDevice.di);
        }
      }

    }, 350L);
    mAQuery.id(R.id.rlDate)
        .enabled(false);
  }

  /**
   * Also called from deviceLookupCallback after a mode switch. In general mode each call asks for
   * comments again, and getComments' flag prevents overlapping requests.
   */
  private void showHideControls() {
    if (isGeneral) {
      getComments();
      mAQuery.id(R.id.llIsSupplied)
          .visible();
      mAQuery.id(R.id.llComments)
          .visible();
      // The two radio buttons are unchecked by hand, because each listener clears the other.
      mRbYes.setOnClickListener(v -> {
        mIsSupplied = "1";
        mDevice.isSupplied = "1";
        mRbNo.setChecked(false);
      });

      mRbNo.setOnClickListener(v -> {
        mIsSupplied = "0";
        mDevice.isSupplied = "0";
        mRbYes.setChecked(false);
      });
      // The dialog's lambda parameter shadows the mComments field, hence this.mComments. A valid
      // comment is shown in the spinner and also sent to the server.
      mAQuery.id(R.id.addPlusImgV)
          .clicked(view -> DialogUtil.showCommentsDialog(getAct(), "Comments",
              "Please enter comments", NONE, false,
              mComments -> {
                if (TextUtils.isValidValues(mComments)) {
                  this.mComments = mComments;
                  SpinnerUtil.setSpinnerDefaultData(mCommentSp, mComments);
                  addRpmComments(mComments);
                }
              }));
    } else {
      mAQuery.id(R.id.llIsSupplied)
          .gone();
      mAQuery.id(R.id.llComments)
          .gone();
    }
  }

  /**
   * A provider-note direction gives plain "Add/Edit Device". Otherwise general mode overrides the
   * implantable title, e.g. isGeneral true and mForEdit false gives "Add General Device".
   */
  @Override
  public void onStart() {
    super.onStart();
    String str;
    if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
      str = mForEdit ? "Edit Device" : "Add Device";
    } else {
      str = mForEdit ? "Edit Implantable Device" : "Add Implantable Device";
      str = isGeneral ? mForEdit ? "Edit General Device" : "Add General " +
          "Device" : str;
    }
    setTitleBarBelowText(str);
  }

  /**
   * Sends {"comments": text}. A JSON or service exception is only logged.
   */
  private void addRpmComments(String mCommentsData) {
    JSONObject json = new JSONObject();
    try {
      json.put("comments", mCommentsData);
      mRpmTrackerService.addRpmComments(json,
          new CallBack(this, "rpmAddCommentsCallback"), true);
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  /**
   * Stores the response in the shared comments singleton but does not rebuild the spinner.
   */
  public void rpmAddCommentsCallback(Object callback, Object obj) {
    RPMDeviceComments model = (RPMDeviceComments) obj;
    RPMDeviceComments.getInstance().setList(model);
  }

  /**
   * Shows any cached list immediately, then still refetches unless a request is already running.
   */
  private void getComments() {
    if (RPMDeviceComments.getInstance().isValidCommentsList()) {
      setCommentsSp();
    }
    if (mIsCommentLoading)
      return;
    mIsCommentLoading = true;
    mRpmTrackerService.getRpmComments(new CallBack(this, "rpmCommentsCallback"),
        false);
  }

  /**
   * The list is stored even on a failing code. The spinner is refreshed only on a valid code.
   */
  public void rpmCommentsCallback(Object callback, Object obj) {
    RPMDeviceComments model = (RPMDeviceComments) obj;
    RPMDeviceComments.getInstance().setList(model);
    if (ServiceUtil.isValidCode(model.response.code)) {
      setCommentsSp();
    }
    mIsCommentLoading = false;
  }

  /**
   * The adapter is set 300 ms later. Selecting an item writes its comment text to both
   * mDevice.comments and mComments, which validation and the save body use.
   */
  private void setCommentsSp() {
    if (mIsSettingSp)
      return;
    if (RPMDeviceComments.getInstance().isValidCommentsList()) {
      mIsSettingSp = true;
      mUiHandler.postDelayed(() -> {
        SpinnerUtil.setSpinnerAdapter(getAct(), mCommentSp, SpinnerUtil.
                getSpinnerData(RPMDeviceComments.getInstance().response.devicesCommentsList),
            item -> {
              mDevice.comments =
                  ((RPMDeviceComments.DevicesComments) item.dataItem).comment;
              mComments = ((RPMDeviceComments.DevicesComments) item.dataItem)
                  .comment;
            });
        mIsSettingSp = false;
      }, 300L);
    }
  }

  /**
   * Stores the response in the shared metadata singleton and fills the tracker spinner only on a
   * valid response code.
   */
  public void globalDeviceMetaMetaCallBack(Object callback, Object obj) {
    GlobalDevicesMetaModel model = (GlobalDevicesMetaModel) obj;
    GlobalDevicesMetaModel.getInstance().setList(model);
    if (ServiceUtil.isValidCode(GlobalDevicesMetaModel.getInstance().response.code)) {
      setSpinnerData();
    }
  }

  /**
   * Choosing a tracker sets the slug, which Validate and saveDeviceAsGeneral require, and the
   * title, which is stored on the model and in GlobalDevicesUtils.SELECTED_TRACKER.
   */
  private void setSpinnerData() {
    if (GlobalDevicesMetaModel.getInstance().isValidTrackData())
      SpinnerUtil.setSpinnerAdapter(getAct(), mSpTrack,
          SpinnerUtil.getSpinnerData(GlobalDevicesMetaModel.getInstance().response.trackerList),
          item -> {
            mDevice.trackerSlug =
                ((GlobalDevicesMetaModel.Data) item.dataItem).slug;
            mDevice.deviceForMeasureTitle =
                ((GlobalDevicesMetaModel.Data) item.dataItem).title;
            GlobalDevicesUtils.SELECTED_TRACKER =
                ((GlobalDevicesMetaModel.Data) item.dataItem).title;
          });
  }

  /**
   * Opens both pickers on mDateEt, time first and then date, and only while an activity exists.
   */
  private void dateClicked() {
    if (isValidAct()) {
      DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mDateEt,
          false, false);
      DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mDateEt,
          false, true);
    }
  }

  /**
   * A valid code whose message is "No record found" (any case) is treated like a missing device.
   * An invalid device or a failing code also ends in showUDIValid(false).
   */
  public void deviceLookupCallback(Object callback, Object obj) {
    DeviceLookupModel model = (DeviceLookupModel) obj;
    if (ServiceUtil.isValidCode(model.response.code)) {
      if (model.response.message.equalsIgnoreCase("No record found")) {
        showUDIValid(false);
        return;
      } else if (model.isValidDevice()) {
        DeviceLookupModel.getInstance().setList(model);
        // Copies the current form state into the lookup result before it is handed to a detail
        // screen. The date is converted from its display text to server format.
        model.response.data.recordedDate = DateTimeUtil.getServerDateTime(
            mDateEt.getText().toString());
        model.response.data.imei = getIMEIFieldText();
        model.response.data.isSupplied = mDevice.isSupplied;
        model.response.data.comments = mDevice.comments;
        model.response.data.deviceForMeasureTitle =
            mDevice.deviceForMeasureTitle;
        model.response.data.trackerSlug = mDevice.trackerSlug;
        model.response.data.procedureObjects = mDevice.procedureObjects;


        // Routing depends on the mode and the returned flag. A matching flag opens the detail
        // screen for the current mode. A mismatched flag asks whether to switch mode, where yes
        // flips isGeneral, retitles the screen and reshows the controls, and no clears the UDI.
        // Any other flag value does nothing.
        if (isGeneral) {
          if (model.response.data.implantableFlag.equalsIgnoreCase("Y")) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                "Entered UDI belong to an Implantable Device.Do you wish to " +
                    "continue adding it as an Implantable Device?",
                buttonType -> {
                  if (buttonType == DialogUtil.CONFIRM_YES) {
                    if (isValidAct()) {
                      isGeneral = false;
                      setTitleBarBelowText("Add Implantable Device");
                      showHideControls();
                    }
                  } else {
                    mUDINumberEt.setText("");
                  }
                });
          } else if (model.response.data.implantableFlag.equalsIgnoreCase("N")) {
            if (isValidAct()) {
              pushScreen(GlobalGeneralDeviceDetailFragment.newInstance(
                  mNavigationDirection, model.response.data, true));
            }
          }
        } else {
          if (model.response.data.implantableFlag.equalsIgnoreCase("N")) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                "Entered UDI does not belong to an Implantable Device.Click " +
                    "Yes to add it as a General Device?",
                buttonType -> {
                  if (buttonType == DialogUtil.CONFIRM_YES) {
                    if (isValidAct()) {
                      isGeneral = true;
                      setTitleBarBelowText("Add General Device");
                      showHideControls();
                    }
                  } else {
                    mUDINumberEt.setText("");
                  }
                });
          } else if (model.response.data.implantableFlag.equalsIgnoreCase("Y")) {
            if (isValidAct()) {
              pushScreen(GlobalImplantableDeviceDetailFragment.newInstance(
                  mNavigationDirection, model.response.data, true));
            }
          }
        }
      } else {
        showUDIValid(false);
      }
    } else {
      showUDIValid(false);
    }
  }

  /**
   * Reached from the showUDIValid dialog, so the tracker, supplied and comment checks are repeated
   * here. "id" is sent only when the model already has one, while "di" is always empty and
   * "is_implantable" always "0".
   */
  private void saveDeviceAsGeneral() {
    if (!isTextValid(mDevice.trackerSlug)) {
      showToast("Please choose tracker first");
      return;
    }
    if (!TextUtils.isValidValues(mIsSupplied)) {
      showToast("One or more device information is missing.");
      return;
    } else if (TextUtils.isValueZero(mIsSupplied) && !TextUtils.isValidValues(mComments)) {
      showToast("Comments are required.");
      return;
    }
    try {
      JSONObject mJson = new JSONObject();

      if (TextUtils.isValidValues(mDevice.id)) {
        mJson.put("id", mDevice.id);
      }

      mJson.put("active", "1");
      mJson.put("pid", mSelectedPatient.pid);
      mJson.put("udi", getUDIFieldText());
      mJson.put("di", "");
      mJson.put("device_for_measure", mDevice.trackerSlug);
      mJson.put("is_implantable", "0");
      mJson.put("is_supplied", mIsSupplied);
      mJson.put("device_name", mDeviceName);
      mJson.put("imei", getIMEIFieldText());
      mJson.put("comments", mComments);

      mJson.put("recorded_date", DateTimeUtil.getServerDateTime(
          mDateEt.getText().toString()));

      // The encounter is added only for RPM navigation. Provider-note parameters are appended by
      // EncounterUtil based on the direction.
      if (RPMUtil.isFromRpm(mNavigationDirection)) {
        mJson.put("encounter", mSelectedPatient.rpmEncounter);
      }
      EncounterUtil.addProviderNoteParam(mNavigationDirection, mJson);

      mService.saveDevice(new CallBack(this, "savePatientDeviceCallback"),
          mJson, true);
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  private String getUDIFieldText() {
    return TextUtils.getFieldText(mUDINumberEt);
  }

  private String getIMEIFieldText() {
    return TextUtils.getFieldText(mIMEIEt);
  }

  /**
   * The server message is shown whatever the code. On success the direction checks run in this
   * order: RPM pops back to the summary pager, provider note runs its save actions and pops once,
   * "DIRECTION_FROM" or "enrolRpmDirection" pops once, and anything else pops to the patient
   * pager.
   */
  public void savePatientDeviceCallback(Object callback, Object model) {
    AddDevicesModel response = (AddDevicesModel) model;
    AddDevicesModel.getInstance().setList(response);
    showToast(ServiceUtil.getServiceMsg(AddDevicesModel.getInstance().response.message));
    if (ServiceUtil.isValidCode(AddDevicesModel.getInstance().response.code)) {
      if (isValidAct()) {
        if (RPMUtil.isFromRpm(mNavigationDirection)) {
          popupUntilPassFrag(
              RPMSummaryPagerFragment.class.getName());
        } else if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
          GlobalDevicesUtils.performProviderNoteActionsOnSave(mNavigationDirection);
          popupBack();
        } else if (TextUtils.isValidDir(mNavigationDirection,
            "DIRECTION_FROM") ||
            TextUtils.isValidDir(mNavigationDirection,
                "enrolRpmDirection")) {
          popupBack();
        } else {
          popupUntilPassFrag(PatientPagerFragment.class.getName());
        }
      }
    }
  }

  /**
   * The valid case resets the underline colour, hides the error and shows Validate. The invalid
   * case depends on mode: general mode offers to save anyway, while implantable mode only shows a
   * toast and clears the field.
   */
  private void showUDIValid(boolean valid) {
    if (isNotValidAct())
      return;
    if (valid) {
      mAQuery.id(R.id.line2)
          .getView()
          .setBackgroundColor(getResources().getColor(R.color.gray_2));
      mAQuery.id(R.id.tvError)
          .gone();
      mAQuery.id(R.id.btnValidate)
          .visible();
    } else if (isGeneral) {
      // The dialog's name field is prefilled from mDevice.deviceName. Yes stores the typed name
      // and clears the UDI when the last lookup holds no valid UDI, then saves. Clearing the field
      // re-enters this method with valid set to true through the watcher.
      String message = mForEdit ? "Do you want to update device?" :
          "No device found, Do you still want to save device?";
      DialogUtil.showEditTextConformationDialog(getAct(), DialogUtil.CONFIRM,
          message, mDevice.deviceName,
          (mDeviceName, buttonType) -> {
            if (buttonType == DialogUtil.CONFIRM_YES) {
              this.mDeviceName = mDeviceName;
              if (!DeviceLookupModel.getInstance().isValidDeviceUdi()) {
                mUDINumberEt.setText(NONE);
              }
              saveDeviceAsGeneral();
            } else {
              mUDINumberEt.setText(NONE);
            }
          });
    } else {
      showToast("Please Enter Valid UDI No.");
      mUDINumberEt.setText(NONE);
    }
  }

  /**
   * The title-bar subtitle set in onStart is hidden before the view is torn down.
   */
  @Override
  public void onDestroyView() {
    hideTitleBarBelowTv();
    super.onDestroyView();
  }
}
