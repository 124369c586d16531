/*
 * Moves an appointment to a triage stage, named by the type argument, through a form of check-in
 * time, exam room, comments, visit type, a room flag and, in one case, a location. onViewCreated
 * turns the bottom button into "Move", builds the fields, and prefills them from the
 * OakMedAppointment and from the shared TriageDataModel, AppointSettingModel and PatPregModel
 * singletons. Pressing Move sends a JSON update through TriageService, and updateTriageCallBack
 * closes the screen when the shared general code is "0". onPause copies the field text into the
 * AddTriageStatusModel singleton, and onDestroyView nulls the views so that delayed work skips
 * them.
 */
package fragments.Calendar.triage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.Facility;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.Calendar.triage.models.AddTriageStatusModel;
import fragments.Calendar.triage.models.TriageDataModel;
import fragments.Calendar.triage.services.TriageService;
import fragments.Patients.models.PatPregModel;
import fragments.encounter.models.EncType;

import java.util.ArrayList;
import java.util.Arrays;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class TriageStatusFragment extends BaseFragment {
    /**
     * Argument keys, each written by newInstance and read back in onCreate.
     */
    private static final String KEY_TYPE = "passTypeKey";
    private static final String KEY_D_TYPE = "displayDataKey";
    private static final String DATA_KEY = "passDataKey";

    /**
     * Target stage title, such as "Move to Exam". It is used as the subtitle, to pick the time
     * label, to match triage room titles, and it is sent as exam_room.
     */
    private String mType;
    /**
     * Display type of the list the appointment came from, checked with TriageUtil.isArrivedTab.
     */
    private String mDataType;
    private OakMedAppointment mAppointment;
    private EditText mCheckedInTime;
    private EditText mCommentsET;
    private EditText mExamRoomET;
    private AutoCompleteTextView mVisitTypeSpinnerStatus;
    private EncType mEncounterType;
    /**
     * Flag spinner, shown only when a triage room title matches mType, and filled with the rooms
     * for the appointment's location.
     */
    MaterialSpinner mRoomFlagSp;
    LinearLayout mLinearLayout;
    private TextView examRoomTV;

    private TextView waitTimeTV;

    /**
     * Location field and choice are used only in the arrived, checked-in, SMC, female-patient
     * case. mSelectedLoc survives view rebuilds because onDestroyView does not clear it.
     */
    private EditText mLocationET;
    private Facility mSelectedLoc;

    public TriageStatusFragment() {
    }

    public static TriageStatusFragment newInstance(String displayType, String type, OakMedAppointment model) {
        TriageStatusFragment fragment = new TriageStatusFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, type);
        args.putString(KEY_D_TYPE, displayType);
        args.putSerializable(DATA_KEY, model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(KEY_TYPE);
            mDataType = getArguments().getString(KEY_D_TYPE);
            mAppointment = (OakMedAppointment) getArguments().getSerializable(DATA_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.triage_default_status_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        showView(mAQuery, R.id.ll_bottom_single_button);
        // Reuses the single bottom button as the submit action.
        mAQuery.id(R.id.btn_reopen).text("Move").clicked(v -> performService());
        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarSubTitle("Appointment", mType, false);
        // Speech input is off for the time and exam-room fields, and is turned on after a delay
        // for the comments field only.
        disableSpeechView(mCheckedInTime, mExamRoomET);
        enableSpeechViewDelay(mCommentsET);
    }

    @Override
    public void onDestroyView() {
        NuanceUtil.getInstance().close();
        // Nulling the fields lets the 300 ms delayed fill in initViews see null and skip writing
        // into destroyed views.
        mCommentsET = null;
        mCheckedInTime = null;
        mExamRoomET = null;
        mRoomFlagSp = null;
        try {
            // Any error from detaching the auto-complete listener is ignored, so
            // super.onDestroyView still runs.
            mVisitTypeSpinnerStatus = clearAutoListener(mVisitTypeSpinnerStatus);
        } catch (Exception ex) {
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Copies the current field text into AddTriageStatusModel each time the screen pauses.
        saveFormData();
        super.onPause();
    }

    private void initViews(View rowView) {
        waitTimeTV = rowView.findViewById(R.id.waitTimeTextView);
        examRoomTV = rowView.findViewById(R.id.examRoomTextView);
        // The label comes from getAppointmentStatus. For example, "Move to Exam" gives the Exam
        // title plus " In Time", and an unmatched type gives just " In Time".
        mCheckedInTime = Util.getDisableFloatingInput(mAQuery, getAppointmentStatus() + " In Time", R.id.examInTimeET, true, null, true);
        mExamRoomET = Util.getFloatingLabelInput(mAQuery, "Exam Room", R.id.examRoomET, 0, false);
        mCommentsET = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.commentsET, false);
        mVisitTypeSpinnerStatus = AutoCompleteUtil.getFloatingAutoCompleteRowViewTv(rowView, R.id.sp_visit_type_triage_status, "Visit Type", true);
        mRoomFlagSp = SpinnerUtil.getCustomSpinnerAQuery(mAQuery, "Flag", R.id.examRoomFlagSp, false, null);
        mLinearLayout = rowView.findViewById(R.id.examRoomFlagLinearLayout);
        // Shows the flag row only when some triage room title equals mType, ignoring case. Several
        // matches just set the same visibility again.
        if (TriageDataModel.getInstance().isValidRoomList()) {
            for (TriageDataModel.TriageRoomsList room : TriageDataModel.getInstance().response.data.triageRoomList) {
                if (room.title.equalsIgnoreCase(mType)) {
                    mRoomFlagSp.setVisibility(View.VISIBLE);
                    mLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        if (AppointSettingModel.getInstance().isVisitTypeValid()) {
            // Choosing a visit type stores its slug on the appointment, which performService
            // requires. It also adds a clear button that empties both visitType and
            // encounterTypeTitle.
            AutoCompleteUtil.setWithLocalDataOakMed(getAct(), mVisitTypeSpinnerStatus, AppointSettingModel.getInstance().response.data.visitTypes, NONE, (e) -> {
                mEncounterType = (EncType) e;
                mAppointment.visitType = mEncounterType.slug;
                AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.sp_visit_type_triage_status, true, () -> {
                    mEncounterType = null;
                    mAppointment.visitType = mAppointment.encounterTypeTitle = NONE;
                });
            });
            if (ListUtil.isValidList(AppointSettingModel.getInstance().response.data.visitTypes) && TextUtils.isValidValues(mAppointment.visitTypeTitle)) {
                // With an existing encounter, the title is prefilled and passed to
                // setEnOrDisField, with no clear button. Without one, the title is prefilled along
                // with the clear button.
                if (TextUtils.isTextValid(mAppointment.encId)) {
                    AutoCompleteUtil.setDefaultData(mVisitTypeSpinnerStatus, mAppointment.visitTypeTitle);
                    Util.setEnOrDisField(mVisitTypeSpinnerStatus, true);
                } else {
                    AutoCompleteUtil.setDefaultData(mVisitTypeSpinnerStatus, mAppointment.visitTypeTitle);
                    AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.sp_visit_type_triage_status, true, () -> {
                        mEncounterType = null;
                        mAppointment.visitType = mAppointment.encounterTypeTitle = NONE;
                    });
                }
            }
        }
        // One listener opens the date-time picker from both the input and the checkedInTimeET
        // view.
        View.OnClickListener dateTimeClick = TriageUtil.getDateTimeClick(getActivity(), mCheckedInTime);
        mCheckedInTime.setOnClickListener(dateTimeClick);
        mAQuery.id(R.id.checkedInTimeET).clicked(dateTimeClick);
        // Resets the shared check-in time to now on every view build, replacing any value saved by
        // onPause.
        AddTriageStatusModel.getInstance().checkInTime = DateTimeUtil.getCurrentDateTime(false);
        TriageUtil.populateTopData(rowView, mAppointment);
        populateDurationSpinner();
        // The fields are written 300 ms later with the formatted check-in time and the
        // appointment's comment history. The null checks cover a view destroyed in between.
        mUiHandler.postDelayed(() -> {
            if (mCheckedInTime != null) {
                mCheckedInTime.setText(DateTimeUtil.getDisplayDateTimeAMPM(AddTriageStatusModel.getInstance().checkInTime));
            }
            if (mCommentsET != null) {
                mCommentsET.setText(mAppointment.getCommentsHistory());
            }
        }, 300);
        // The location row starts hidden. It is shown only for an arrived-tab, checked-in stage of
        // a female patient when isSMC holds.
        goneView(mAQuery, R.id.triage_status_location);
        if (TriageUtil.isArrivedTab(mDataType) && TriageUtil.isCheckedIn(mType) &&
                isSMC() && isEqualStr(mAppointment.patSex, "female")) {
            // Seeds the choice from the appointment's own location only if none has been chosen
            // yet.
            if (mSelectedLoc == null) {
                mSelectedLoc = new Facility();
                mSelectedLoc.id = mAppointment.locId;
                mSelectedLoc.name = mAppointment.locName;
            }
            // Pregnancy is looked up for the patient, and locForPregPatient then checks the
            // location against the result.
            CCMUtil.getInstance().performPregService(getAct(), mAppointment.patPid, false, this::locForPregPatient);
            showView(mAQuery, R.id.triage_status_location);
            View.OnClickListener listener = v -> shownLocationDialog();
            mAQuery.id(R.id.triage_status_location).clicked(listener);
            mLocationET = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Location", R.id.triage_status_location, false, false, null);
            mLocationET.setOnClickListener(listener);
            setAssignLocationToText();
        }
    }

    /**
     * Warns about a mismatch between pregnancy and an OB location. The location text is split on
     * spaces, and a whole word "ob" in any case counts, so "Main OB Clinic" contains it but
     * "Obstetrics" does not. A pregnant patient without it, or a non-pregnant patient with it,
     * gets a message; otherwise the message is hidden.
     */
    private void locForPregPatient() {
        if (PatPregModel.getInstance().isPatPreg()) {
            mAQuery.id(R.id.triage_status_loc_msg).gone();
            String[] locationName = getLocText().split(" ");
            if (locationName.length > 0 && Arrays.stream(locationName).noneMatch(str -> "ob".equalsIgnoreCase(str))) {
                mAQuery.id(R.id.triage_status_loc_msg).visible().text("As patient is Pregnant. Kindly update the appointment to OB location");
            }
        } else {
            mAQuery.id(R.id.triage_status_loc_msg).gone();
            String[] locationName = getLocText().split(" ");
            if (locationName.length > 0 && Arrays.stream(locationName).anyMatch(str -> "ob".equalsIgnoreCase(str))) {
                mAQuery.id(R.id.triage_status_loc_msg).visible().text("Please choose a location other than OB");
            }
        }
    }

    /**
     * Does nothing unless the location data is valid. The dialog gets a clone of the current
     * choice, and only a non-empty result replaces mSelectedLoc. The field and the pregnancy
     * message are then refreshed, and any error is logged.
     */
    private void shownLocationDialog() {
        if (AppointSettingModel.getInstance().isValidLocationData()) {
            LocationUtil.loadLocationSearchDialog(this, AppointSettingModel.getInstance().response.data.facility,
                    getLocCloneData(), true, true, loc -> {
                        try {
                            if (ListUtil.isValidList(loc)) {
                                mSelectedLoc = (Facility) loc.get(0);
                                setAssignLocationToText();
                                locForPregPatient();
                            }
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    });
        }
    }

    private void setAssignLocationToText() {
        mLocationET.setText(getLocText());
    }

    private String getLocText() {
        // Uses Facility.toString for display, or NONE when nothing is chosen.
        return mSelectedLoc != null ? mSelectedLoc.toString() : NONE;
    }

    /**
     * Returns a list of zero or one element, holding a clone rather than mSelectedLoc itself.
     */
    private ArrayList<?> getLocCloneData() {
        if (mSelectedLoc != null) {
            ArrayList<Facility> tempList = new ArrayList<>(1);
            tempList.add(mSelectedLoc.clone());
            return tempList;
        }
        return new ArrayList<>(0);
    }

    /**
     * Fills the flag spinner with the entries for rooms matching the appointment's location. An
     * existing triageLabel is preselected, and each choice is kept in flagLabelString for the
     * request.
     */
    private void populateDurationSpinner() {
        Logger.log("Triage Flag data1=");
        if (TriageDataModel.getInstance().isValidRoomsList()) {
            if (TextUtils.isTextValid(mAppointment.triageLabel)) {
                SpinnerUtil.setSpinnerDefaultData(mRoomFlagSp, mAppointment.triageLabel);
            }
            Logger.log("Triage Flag data2=");
            SpinnerUtil.setSpinnerAdapter(getAct(), mRoomFlagSp, SpinnerUtil.getSpinnerData(TriageDataModel.getInstance().locationMatchForRooms(mAppointment.locId)), item -> {
                String temp = item.toString();
                if (temp != null) {
                    flagLabelString = temp;
                }
            });
        }
    }

    private void saveFormData() {
        // The shared check-in time, exam room and comment are read from the fields. These are
        // still non-null here because onPause runs before onDestroyView.
        AddTriageStatusModel.getInstance().checkInTime = TextUtils.getFieldText(mCheckedInTime);
        AddTriageStatusModel.getInstance().examRoom = TextUtils.getFieldText(mExamRoomET);
        AddTriageStatusModel.getInstance().comment = TextUtils.getFieldText(mCommentsET);
    }

    private void performService() {
        // Visit type is the only field checked before sending, and an empty one stops with a
        // toast.
        if (!TextUtils.isTextValid(mAppointment.visitType)) {
            showToast("Please select visit type ");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", AppData.getUserId());
            jsonObject.put("comment", TextUtils.getFieldText(mCommentsET));
            jsonObject.put("exam_room", mType);
            jsonObject.put("appointment_id", mAppointment.id);
            // status_time is the current moment, not the check-in time field, and status is the
            // appointment's existing status.
            jsonObject.put("status_time", DateTimeUtil.getCurrentDateTime());
            jsonObject.put("status", mAppointment.status);
            // Before any flag is chosen, flagLabelString is null, and org.json's put drops the key
            // for a null value.
            jsonObject.put("triage_label", flagLabelString);
            jsonObject.put("encounter_type", mAppointment.visitType);
            // The callback is named by a string, so renaming updateTriageCallBack means changing
            // this string too.
            new TriageService(getActivity()).updateTriageStatus(jsonObject, new CallBack(this, "updateTriageCallBack"), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Accepts either the "Move to ..." wording or the bare title and returns the title. Any other
     * type returns an empty string.
     */
    private String getAppointmentStatus() {
        if (isEqualStr(mType, "Move to Pre Exam") || isEqualStr(mType, TriageUtil.Titles.PRE_EXAM)) {
            return TriageUtil.Titles.PRE_EXAM;
        } else if (isEqualStr(mType, "Move to Exam") || isEqualStr(mType, TriageUtil.Titles.EXAM)) {
            return TriageUtil.Titles.EXAM;
        } else if (isEqualStr(mType, "Move to Post Exam") || isEqualStr(mType, TriageUtil.Titles.POST_EXAM)) {
            return TriageUtil.Titles.POST_EXAM;
        }
        return "";
    }

    /**
     * Stores the response in GeneralModel. The screen is popped only when the general code is "0"
     * and otherwise stays open.
     */
    public void updateTriageCallBack(Object calle, Object responseObj) {
        GeneralModel.getInstance().setList((GeneralModel) responseObj);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            popupBack();
        }

    }

    @Override
    public void showHideKeyboard(boolean ke) {
        // Keyboard handling is tied to the bottom button container.
        handleKeyboard(ke, R.id.ll_bottom_single_button);
    }

    /**
     * Flag chosen in the spinner, null until a selection is made.
     */
    private String flagLabelString;
}
