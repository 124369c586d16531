/*
 * Collects one set of remote-monitoring readings for the selected patient, with an optional
 * uploaded EKG attachment, checks them, and posts them as JSON. The factory stores a navigation
 * direction in the arguments, and onCreate reads it back; that value later picks both the payload
 * shape and the service call. Readings are typed into numeric inputs, units and temperature method
 * come from popup menus, and the EKG arrives through onActivityResult or captureImage before being
 * uploaded. The upload callback stores the attachment id, title and path in shared fields, which
 * the remove dialog clears and which save and the empty-form check read.
 */
package fragments.RemoteMonitoring.trackers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.util.RPMUtil;

import interfaces.CaptureImageListener;

import java.io.File;

import javax.annotation.Nullable;

import models.GeneralModel;
import models.UploadFileModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CameraUtil;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;

/**
 * Implements the click listener for the upload, remove and unit views, and the capture listener so
 * that ImageCaptureUtil can hand captured image files back to this fragment once onStart registers
 * it.
 */
public class AddRPMTrackerFragment extends BaseFragment implements View.OnClickListener, CaptureImageListener {
    private TextView mVitalTempLocationButton;
    private EditText etSystolic, etDiastolic, etTemperature, etHeartRate, etBloodOxygen;
    private EditText etRespRate, etGlucose, etSleep, etWeight, etWater, etNote;
    private TextView tvUploadEKG, tvUploadedFileTitle, mTempUnitTv, mWeightUnitTv;
    private ImageView imgRemoveFile;
    /**
     * The array index of each entry becomes its popup menu item id, so the order here sets the
     * ids.
     */
    private String[] mTempLocList = {"Oral", "Tympanic Membrane", "Rectal", "Axillary", "Temporal Artery"};

    /**
     * Bundle key shared by newInstance, which writes the direction, and onCreate, which reads it.
     */
    private static String KEY_DIRECTION = "keyDirection";
    /**
     * These stay empty until an upload reports code "0". A non-empty value makes the form count as
     * filled, and all three must be valid for an EKG entry to be sent.
     */
    private String mUploadedFileId = "", mUploadedFileTitle = "", mUploadedFilePath = "";
    private RemoteMonitoringService mRemoteMonitoringService;

    /**
     * Passed with IMG_HEIGHT to ImageCaptureUtil when a camera or gallery result is handled.
     */
    private float IMG_WIDTH = 19.5f;
    private float IMG_HEIGHT = 14.3f;
    /**
     * The value "RPMDashboardTracker" (case-insensitive) sends readings through
     * addPatientTrackers. Any other value uses logTrackers and the "trackers" key.
     */
    private String mNavigationDirection = "";

    public static AddRPMTrackerFragment newInstance(String navigationDirection) {
        AddRPMTrackerFragment addRPMTrackerFragment = new AddRPMTrackerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DIRECTION, navigationDirection);
        addRPMTrackerFragment.setArguments(bundle);
        return addRPMTrackerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is captured once per fragment creation; its pid is read when the payload is
        // built.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mRemoteMonitoringService = new RemoteMonitoringService(getActivity());
        // When no arguments are set, the direction stays "", which leads to the logTrackers
        // branch.
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString(KEY_DIRECTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_rpm_tracker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is scoped to this fragment's view, so every later id lookup resolves inside this
        // layout.
        mAQuery = new AQuery(getActivity(), view);
        initUIControls();

        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());

        mAQuery.id(R.id.btnSave).clicked(v -> savePatientVitals());

        // Both the time and date picker dialogs are opened for the tapped view. The format string
        // describes how the button text is written.
        mAQuery.id(R.id.vitalTimeButton).clicked(v -> {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), v, "MM/dd/yyyy h:mm a");
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, true);
        });

        mAQuery.id(R.id.vitalTempLocationButton).clicked(v -> {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            int index = 0;
            for (String tempLoc : mTempLocList) {
                popupMenu.getMenu().add(0, index, 0, tempLoc);
                index++;
            }
            popupMenu.show();
            // The chosen title is written into the button, and savePatientVitals later reads that
            // text as the temperature method. Returning false leaves the event unconsumed.
            popupMenu.setOnMenuItemClickListener(item -> {
                mAQuery.id(R.id.vitalTempLocationButton).text(item.getTitle());
                return false;
            });
        });
    }

    @Override
    public void onDestroyView() {
        // Releases the speech controller that onStart set up, and hides the title-bar text before
        // the view is torn down.
        NuanceUtil.getInstance().close();
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    private void initUIControls() {
        mVitalTempLocationButton = mAQuery.id(R.id.vitalTempLocationButton).getTextView();

        // Prefills the time with the current date and time, so the time check in savePatientVitals
        // passes unless the user changes it.
        mAQuery.id(R.id.vitalTimeButton).text(DateTimeUtil.getCurrentDateTime(false));

        // Systolic, diastolic, heart rate and glucose use the whole-number helper. Temperature,
        // respiration, weight, oxygen, sleep and water use the decimal helper.
        etSystolic = Util.getNumberFloatingInput(mAQuery, "", R.id.vitalsystolicEditText, 3, false);
        etDiastolic = Util.getNumberFloatingInput(mAQuery, "", R.id.vitaldialosticEditText, 3, false);
        etTemperature = Util.getDecimalNumberFloatingInput(mAQuery, "", R.id.vitaltempEditText, 3, false);
        mTempUnitTv = mAQuery.id(R.id.tv_temp_unit).getTextView();

        etHeartRate = Util.getNumberFloatingInput(mAQuery, "", R.id.edt_heart_rate, 3, false);
        etGlucose = Util.getNumberFloatingInput(mAQuery, "", R.id.edt_glucose, 3, false);

        etRespRate = Util.getDecimalNumberFloatingInput(mAQuery, "", R.id.edt_resp_rate, 3, false);
        etWeight = Util.getDecimalNumberFloatingInput(mAQuery, "", R.id.edt_weight, 5, false);

        etBloodOxygen = Util.getDecimalNumberFloatingInput(mAQuery, "", R.id.edt_blood_oxygen, 5, false);
        etSleep = Util.getDecimalNumberFloatingInput(mAQuery, "", R.id.edt_sleep, 5, false);

        etWater = Util.getDecimalNumberFloatingInput(mAQuery, "", R.id.edt_water, 5, false);
        mWeightUnitTv = mAQuery.id(R.id.tv_weight_unit).getTextView();

        etNote = Util.getFloatingLabelCommentInput(mAQuery, "", R.id.edt_tracker_note, false);

        tvUploadEKG = mAQuery.id(R.id.tv_upload_ekg).getTextView();
        tvUploadedFileTitle = mAQuery.id(R.id.tv_uploaded_file_title).getTextView();
        imgRemoveFile = mAQuery.id(R.id.img_remove_file).getImageView();

        // All four of these clicks are routed to onClick, which switches on the view id.
        tvUploadEKG.setOnClickListener(this);
        imgRemoveFile.setOnClickListener(this);
        mTempUnitTv.setOnClickListener(this);
        mWeightUnitTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_remove_file:
                // Only a confirmed choice clears the attachment. Clearing all three fields means
                // neither the empty-form check nor the payload sees the file afterwards.
                DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, choice -> {
                    if (choice == DialogUtil.CONFIRM_YES) {
                        mUploadedFileId = "";
                        mUploadedFileTitle = "";
                        mUploadedFilePath = "";
                        toggleFileUploadView(false);
                    }
                });
                break;

            case R.id.tv_temp_unit:
                showTempUnitPopup(v);
                break;

            case R.id.tv_upload_ekg:
                // The picker dialog is opened only while the activity is valid.
                if (isValidAct()) {
                    ImageCaptureUtil.getInstance().showImagePickerDialogWithFile(getAct(), null);
                }
                break;

            case R.id.tv_weight_unit:
                showWeightUnitPopup(v);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are ignored. Request codes 2012 and 1888 go to the capture
        // handler, which can report a file back through captureImage, and code 0 is read here as a
        // picked file.
        if (resultCode == CameraUtil.RESULT_OK) {
            switch (requestCode) {
                case 2012:
                case 1888:
                    ImageCaptureUtil.getInstance().handleImageAfterCapture(getActivity(), resultCode, requestCode, data, null, -1, IMG_WIDTH, IMG_HEIGHT);
                    break;
                case 0:
                    String filePath, fileName;
                    if (data != null) {
                        filePath = ImageUtil.getPickerFilePath(data);
                        fileName = ImageUtil.getPickerFileName(data);
                        if (!fileName.isEmpty() && !filePath.isEmpty()) {
                            Logger.log("File Name = " + fileName + "/nFilePath = " + filePath);

                            // The picker path and name are joined directly, so the path must
                            // already end with a separator. The upload starts only if the
                            // resulting file exists.
                            File file = new File(filePath + fileName);
                            if (file.exists()) {
                                uploadEKGFile(file);
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void uploadEKGFile(File file) {
        // The callback is named as a string, so uploadEKGFileCallback must stay public with this
        // exact name and signature.
        mRemoteMonitoringService.uploadEKGFile(file, new CallBack(this, "uploadEKGFileCallback"));
    }

    @Override
    public void captureImage(File imageFile) {
        // Captured files that no longer exist are dropped silently.
        if (imageFile.exists()) {
            uploadEKGFile(imageFile);
        }
    }

    public void uploadEKGFileCallback(Object volleyObject, Object response) {
        // Concatenating with "" turns the code into a string, so the check matches "0" whether the
        // code is numeric or text. Any other code leaves the attachment fields and view unchanged.
        UploadFileModel.getInstance().setList((UploadFileModel) response);
        if (("" + UploadFileModel.getInstance().response.code).equalsIgnoreCase("0")) {
            mUploadedFileTitle = UploadFileModel.getInstance().response.data.title;
            mUploadedFileId = UploadFileModel.getInstance().response.data.attachmentId;
            mUploadedFilePath = UploadFileModel.getInstance().response.data.path;
            tvUploadedFileTitle.setText(mUploadedFileTitle);
            toggleFileUploadView(true);
        }
    }

    /**
     * The upload link and the title-plus-remove pair are always shown as opposites, so only one of
     * the two states is visible.
     */
    private void toggleFileUploadView(boolean isUploaded) {
        if (isUploaded) {
            imgRemoveFile.setVisibility(View.VISIBLE);
            tvUploadedFileTitle.setVisibility(View.VISIBLE);
            tvUploadEKG.setVisibility(View.GONE);
        } else {
            tvUploadEKG.setVisibility(View.VISIBLE);
            imgRemoveFile.setVisibility(View.GONE);
            tvUploadedFileTitle.setVisibility(View.GONE);
        }
    }

    private void showTempUnitPopup(View view) {
        // The cast assumes the clicked view is the temperature unit TextView. The chosen "F" or
        // "C" text is later sent as the unit for both Temperature and Temp Method.
        final TextView tvHeight = (TextView) view;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenu().add(0, 1, 0, "F");
        popupMenu.getMenu().add(0, 2, 0, "C");
        popupMenu.setOnMenuItemClickListener(item -> {
            tvHeight.setText(item.getTitle().toString());
            return true;

        });

        popupMenu.show();
    }

    private void showWeightUnitPopup(View view) {
        // The chosen "lbs" or "kg" text is read back as the Weight unit when saving.
        final TextView tvWeight = (TextView) view;
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenu().add(0, 1, 0, "lbs");
        popupMenu.getMenu().add(0, 2, 0, "kg");
        popupMenu.setOnMenuItemClickListener(item -> {
            tvWeight.setText(item.getTitle().toString());
            return true;

        });

        popupMenu.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText(RPMUtil.ADD_PATIENT_DATA_TITLE);
        // Speech input is first disabled on every field and then re-enabled only on the note after
        // a delay. Registering the capture listener here lets captured images reach captureImage.
        NuanceUtil.getInstance().initWithVuiController(getActivity());
        disableSpeechViewNew(etNote, etSystolic, etDiastolic, etTemperature, etRespRate, etHeartRate, etWeight, etGlucose, etWater,
                etSleep, etBloodOxygen);
        enableSpeechViewDelay(etNote);
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
    }

    private void savePatientVitals() {
        // The checks run in order and stop at the first failure: at least one value, blood
        // pressure pair, temperature and method pair, then time.
        if (isAllFormEmpty()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter at least one tracker value");
            return;
        } else if (isFieldsNotEmpty(etSystolic.getText().toString(), etDiastolic.getText().toString())) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please fill both Systolic & Diastolic");
            return;
        } else if (isFieldsNotEmpty(etTemperature.getText().toString(), mVitalTempLocationButton.getText() + "")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please fill both Temperature & It's Method");
            return;
        }

        String mobileDate = mAQuery.id(R.id.vitalTimeButton).getText() + "";
        if (mobileDate.length() == 0 || mobileDate.equals("null")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please fill the time first");
            return;
        }

        // The displayed text is reparsed into "yyyy-MM-dd HH:mm", and the part after the space is
        // kept as the time. For example, "14:30" is compared as "14:30:00" against the current
        // time with ":00" appended, so only the time portions are compared.
        String clientDate = DateTimeUtil.getFormattedTime("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", mobileDate);
        String[] clientTimeSeparate = clientDate.split(" ");
        String clientTime = clientTimeSeparate.length > 1 ? clientTimeSeparate[1] : "";
        String currentTime = DateTimeUtil.getCurrentTime();
        if (DateTimeUtil.isStartTimeGreater(clientTime + ":00", currentTime + ":00")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Time should not be in future");
            return;
        }

        // Every reading is added even when its field is empty, so the server receives all eleven
        // title/value/unit entries in this fixed order.
        JSONArray innerJsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject object = new JSONObject();
            object.put("title", "Systolic");
            object.put("value", etSystolic.getText().toString());
            object.put("unit", "mmHg");
            innerJsonArray.put(object);

            object = new JSONObject();
            object.put("title", "Diastolic");
            object.put("value", etDiastolic.getText().toString());
            object.put("unit", "mmHg");
            innerJsonArray.put(object);

            object = new JSONObject();
            object.put("title", "Weight");
            object.put("value", etWeight.getText().toString());
            object.put("unit", mAQuery.id(R.id.tv_weight_unit).getText());
            innerJsonArray.put(object);

            object = new JSONObject();
            object.put("title", "Temperature");
            object.put("value", etTemperature.getText().toString());
            object.put("unit", mAQuery.id(R.id.tv_temp_unit).getText());
            innerJsonArray.put(object);

            object = new JSONObject();
            object.put("title", "Temp Method");
            object.put("value", mVitalTempLocationButton.getText() + "");
            object.put("unit", mAQuery.id(R.id.tv_temp_unit).getText());
            innerJsonArray.put(object);

            object = new JSONObject();
            object.put("title", "Heart Rate");
            object.put("value", etHeartRate.getText().toString());
            object.put("unit", "bmp");
            innerJsonArray.put(object);

            object = new JSONObject();
            object.put("title", "Respiration");
            object.put("value", etRespRate.getText().toString());
            object.put("unit", "bmp");
            innerJsonArray.put(object);

            object = new JSONObject();
            object.put("title", "Glucose");
            object.put("value", etGlucose.getText().toString());
            object.put("unit", "mg/dL");
            innerJsonArray.put(object);

            object = new JSONObject();
            object.put("title", "Sleep");
            object.put("value", etSleep.getText().toString());
            object.put("unit", "hours");
            innerJsonArray.put(object);

            object = new JSONObject();
            object.put("title", "Water");
            object.put("value", etWater.getText().toString());
            object.put("unit", "glass");
            innerJsonArray.put(object);

            object = new JSONObject();
            object.put("title", "Blood Oxygen");
            object.put("value", etBloodOxygen.getText().toString());
            object.put("unit", "%");
            innerJsonArray.put(object);

            // The EKG entry is added only when id, path and title are all valid. Its value repeats
            // the attachment id, and the nested object carries all three.
            if (TextUtils.isValidValues(mUploadedFilePath) && TextUtils.isValidValues(mUploadedFileTitle)
                    && TextUtils.isValidValues(mUploadedFileId)) {
                object = new JSONObject();
                object.put("title", "EKG");
                object.put("value", mUploadedFileId);
                object.put("unit", "");

                JSONObject innerJsonObject = new JSONObject();
                innerJsonObject.put("attachment_id", mUploadedFileId);
                innerJsonObject.put("path", mUploadedFilePath);
                innerJsonObject.put("title", mUploadedFileTitle);

                object.put("attachment", innerJsonObject);
                innerJsonArray.put(object);
            }

            jsonObject.put("effective_date", clientDate);
            jsonObject.put("pid", mSelectedPatient.pid);
            jsonObject.put("patient_instructions", etNote.getText().toString() + "");
            // The dashboard direction sends readings under "vitals" along with the user token and
            // "rpm". Every other direction sends them under "trackers".
            if (mNavigationDirection.equalsIgnoreCase("RPMDashboardTracker")) {
                jsonObject.put("vitals", innerJsonArray);
                jsonObject.put("token", AppData.getUserToken());
                jsonObject.put("enroll_type", "rpm");
            } else {
                jsonObject.put("trackers", innerJsonArray);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }

        // This repeats the direction test used when building the payload, so the payload key and
        // the endpoint always match.
        if (mNavigationDirection.equalsIgnoreCase("RPMDashboardTracker")) {
            mRemoteMonitoringService.addPatientTrackers(jsonObject, true, new CallBack(this, "saveVitalCallBack"));
        } else
            mRemoteMonitoringService.logTrackers(jsonObject, true, new CallBack(this, "logTrackerCallBack"));
    }

    /**
     * Called by name through CallBack. On code "0" the server message is shown and navigation pops
     * back, either to RPMSummaryPagerFragment when RPMUtil reports the direction as RPM or by the
     * default back step. Otherwise only the message is shown.
     */
    public void logTrackerCallBack(Object volleyObject, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message);

            if (RPMUtil.isFromRpm(mNavigationDirection)) {
                Util.popupUntilPassingFragment(getAct(), RPMSummaryPagerFragment.class.getName());

            } else {
                popupBackDefault();
            }
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message);
        }

        Logger.log("logTrackerCallBack: " + GeneralModel.getInstance().response.toString());
    }

    /**
     * Result handler for the dashboard path. Success pops back once, failure only shows the server
     * message, and the response is logged in both cases.
     */
    public void saveVitalCallBack(Object volleyObject, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message);
            popupBackDefault();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message);
        }

        Logger.log("saveVitalCallBack: " + GeneralModel.getInstance().response.toString());
    }

    /**
     * Both strings must be non-null. The result is true only when exactly one value is empty,
     * meaning one half of a required pair is missing.
     */
    private boolean isFieldsNotEmpty(String value1, String value2) {
        boolean isNotEmpty = false;
        if (value1 == null && value2 == null) {

        } else if (value1.isEmpty() && !value2.isEmpty()) {
            isNotEmpty = true;
        } else if (!value1.isEmpty() && value2.isEmpty()) {
            isNotEmpty = true;
        }


        // Both-empty pairs are optional, so they never fail validation.
        if (value1.isEmpty() && value2.isEmpty()) {
            isNotEmpty = false;
        }

        return isNotEmpty;
    }

    private boolean isAllFormEmpty() {
        boolean isAllFormEmpty = true;
        // The note is left out of this list, so a note alone does not count as a tracker value.
        EditText[] etArray = new EditText[]{etWeight, etSystolic, etDiastolic, etGlucose, etTemperature, etHeartRate,
                etRespRate, etSleep, etWater, etBloodOxygen};
        for (EditText editText : etArray) {
            if (TextUtils.isValidEditTextString(editText)) {
                isAllFormEmpty = false;
                break;
            }
        }

        // Any one of the three attachment fields being set is enough to make the form count as
        // filled.
        if (TextUtils.isValidValues(mUploadedFileId) || TextUtils.isValidValues(mUploadedFileTitle)
                || TextUtils.isValidValues(mUploadedFilePath)) {
            isAllFormEmpty = false;
        }

        return isAllFormEmpty;
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // Hides the Cancel and Save row while the keyboard is shown and restores it when the
        // keyboard is hidden.
        if (show) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }
}
