/*
 * A screen that moves one appointment into a triage stage. newInstance packs the type, display
 * type and appointment into the fragment arguments, and onCreate unpacks them. onViewCreated wires
 * the "Move" button and builds the form, in which picking a visit type writes straight into the
 * appointment and picking a flag sets flagLabelString. performService sends these values to
 * TriageService, whose reply comes back to updateTriageCallBack. The check-in time, exam room and
 * comment are shared with other code through the AddTriageStatusModel singleton, which onPause and
 * initViews write.
 */
package fragments.Calendar.triage.models;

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
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.triage.TriageUtil;
import fragments.Calendar.triage.services.TriageService;
import fragments.encounter.models.EncType;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class TriageStatusesFragment extends BaseFragment {

    MaterialSpinner mRoomFlagSp;
    private EditText mComments, mCheckedInTime, mExamRoom;
    /**
     * Bundle keys that newInstance writes and onCreate reads back; the pairs must stay in step.
     */
    private static final String KEY_TYPE = "passTypeKey";
    private static final String KEY_D_TYPE = "displayDataKey";
    private static final String DATA_KEY = "passDataKey";
    private AQuery mAQuery;
    private LinearLayout mLinearLayout;
    private String mType, mDataType;
    private Appointment mAppointment;
    /**
     * Set only by the flag spinner's selection callback, so it stays null if the user never picks
     * a flag; org.json drops a key whose value is null, so the request then has no triage_label.
     */
    private String flagLabelString;
    private AutoCompleteTextView mVisitTypeSpinnerStatus;
    private EncType mEncounterType;
    private TextView waitTimeTV, examRoomTV;

    /**
     * Any later code reads mAppointment fields without a null check, so callers must pass a
     * non-null appointment.
     */
    public static TriageStatusesFragment newInstance(String displayType, String type, Appointment appointment) {
        TriageStatusesFragment fragment = new TriageStatusesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, type);
        bundle.putString(KEY_D_TYPE, displayType);
        bundle.putSerializable(DATA_KEY, appointment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(KEY_TYPE);
            mDataType = getArguments().getString(KEY_D_TYPE);
            mAppointment = (Appointment) getArguments().getSerializable(DATA_KEY);
            Logger.log("visit type not ====" + mAppointment.encounterType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vi = inflater.inflate(R.layout.triage_default_status_layout, container, false);
        return vi;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        showView(mAQuery, R.id.ll_bottom_single_button);
        ((AQuery) mAQuery.id(R.id.btn_reopen).text("Move")).clicked(view1 -> performService());
        // Runs after mAQuery is assigned, because initViews builds its fields through it.
        initViews(view);

    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarSubTitle("Appointment", mType, false);
        disableSpeechView(mCheckedInTime, mExamRoom);
        enableSpeechViewDelay(mComments);
    }

    @Override
    public void onDestroyView() {
        // Views are dropped here so the fragment holds none after its view is gone; any error
        // while clearing the visit type listener is ignored so teardown still reaches super.
        NuanceUtil.getInstance().close();
        mComments = null;
        mCheckedInTime = null;
        mExamRoom = null;
        mRoomFlagSp = null;
        try {
            mVisitTypeSpinnerStatus = clearAutoListener(mVisitTypeSpinnerStatus);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The field text is copied into the shared model before the fragment pauses, so the latest
        // entries survive leaving the screen.
        saveFormData();
        super.onPause();
    }

    private void initViews(View view) {

        waitTimeTV = view.findViewById(R.id.waitTimeTextView);
        examRoomTV = view.findViewById(R.id.examRoomTextView);
        /*Popuplating Layouts*/
        mCheckedInTime = Util.getDisableFloatingInput(mAQuery, getAppointmentStatus() + " In Time", R.id.examInTimeET, true, null, true);
        mExamRoom = Util.getFloatingLabelInput(mAQuery, "Exam Room", R.id.examRoomET, 0, false);
        mComments = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.commentsET, false);
        mVisitTypeSpinnerStatus = AutoCompleteUtil.getFloatingAutoCompleteRowViewTv(view, R.id.sp_visit_type_triage_status, "Visit Type", true);

        mLinearLayout = view.findViewById(R.id.examRoomFlagLinearLayout);
        mRoomFlagSp = SpinnerUtil.getCustomSpinnerAQuery(mAQuery, "Flag", R.id.examRoomFlagSp, false, null);
        // Show the flag row only when the current type is one of the triage rooms
        if (TriageDataModel.getInstance().isValidRoomList()) {
            for (TriageDataModel.TriageRoomsList title : TriageDataModel.getInstance().response.data.triageRoomList) {
                // Matching ignores case and stops at the first room title equal to mType.
                if (title.title.equalsIgnoreCase(mType)) {
                    mLinearLayout.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        if (AppointSettingModel.getInstance().isVisitTypeValid()) {
            // A chosen item is cast to EncType, and its slug becomes the appointment's
            // encounterType, which performService requires. The cross shown next to the field
            // resets the type and title to NONE.
            AutoCompleteUtil.setWithLocalData(getAct(), mVisitTypeSpinnerStatus, AppointSettingModel.getInstance().response.data.visitTypes, NONE, tempDatum -> {
                mEncounterType = (EncType) tempDatum;
                mAppointment.encounterType = mEncounterType.slug;
                Logger.log("visit type== ==" + mEncounterType.type + " visit type== == " + mEncounterType.slug);
                AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.sp_visit_type_triage_status, true, () -> {
                    mEncounterType = null;
                    mAppointment.encounterType = NONE;
                    mAppointment.encounterTypeTitle = NONE;
                });
            });

            // The field is prefilled only when visit types exist and the appointment already has a
            // type title.
            if (ListUtil.isValidList(AppointSettingModel.getInstance().response.data.visitTypes) && TextUtils.isValidValues(mAppointment.encounterTypeTitle)) {
                // An appointment with an encounter that has an id gets the prefilled title without
                // the clear cross; otherwise the cross is shown with the same reset as the
                // selection callback.
                if (mAppointment.isValidEnc() && TextUtils.isTextValid(mAppointment.encounterData.id)) {
                    AutoCompleteUtil.setDefaultData(mVisitTypeSpinnerStatus, mAppointment.encounterTypeTitle);
                    Util.setEnOrDisField(mVisitTypeSpinnerStatus, true);
                } else {
                    AutoCompleteUtil.setDefaultData(mVisitTypeSpinnerStatus, mAppointment.encounterTypeTitle);
                    AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.sp_visit_type_triage_status, true, () -> {
                        mEncounterType = null;
                        mAppointment.encounterType = NONE;
                        mAppointment.encounterTypeTitle = NONE;
                    });
                }
            }
        }

        /*Setting data on click*/
        View.OnClickListener dateAndTimeClick = TriageUtil.getDateTimeClick(getActivity(), mCheckedInTime);
        // The same date-time picker listener is attached to both the input and the checked-in row.
        mCheckedInTime.setOnClickListener(dateAndTimeClick);
        ((AQuery) mAQuery.id(R.id.checkedInTimeET)).clicked(dateAndTimeClick);

        // The check-in time is reset to now whenever the view is built, replacing any value that
        // onPause saved earlier.
        AddTriageStatusModel.getInstance().checkInTime = DateTimeUtil.getCurrentDateTime(false);
        TriageUtil.populateTopDataAppointment(view, mAppointment);

        new TriageListViewHolder(view);
        populateDurationSpinner();

        // After 400 ms the check-in field shows the time stored above in AM/PM form, and the
        // comments field gets the appointment's comment history.
        mUiHandler.postDelayed(()->{
            mCheckedInTime.setText(DateTimeUtil.getDisplayDateTimeAMPM(AddTriageStatusModel.getInstance().checkInTime));
            mComments.setText(mAppointment.getCommentsHistory());
        },400);
    }

    /**
     * Despite its name, this fills the flag spinner with the room entries that match the
     * appointment's location. It first preselects the appointment's existing triage label when
     * that label is not empty.
     */
    private void populateDurationSpinner() {
        Logger.log("Triage Flag data1=");
        if (TriageDataModel.getInstance().isValidRoomsList()) {
            if (!(mAppointment.triageLabel.isEmpty())) {
                SpinnerUtil.setSpinnerDefaultData(mRoomFlagSp, mAppointment.triageLabel);
            }
            Logger.log("Triage Flag data2=" + TriageDataModel.getInstance().locationMatchForRooms(mAppointment.locationId));
            SpinnerUtil.setSpinnerAdapter(getAct(), mRoomFlagSp, SpinnerUtil.getSpinnerData(TriageDataModel.getInstance().locationMatchForRooms(mAppointment.locationId)), spinnerItem -> {
                String temp = spinnerItem.toString();
                if (temp != null)
                    flagLabelString = temp;
            });
        }
    }


    /**
     * Reads the field text; the fields must still exist, so this runs before onDestroyView clears
     * them.
     */
    private void saveFormData() {
        AddTriageStatusModel.getInstance().checkInTime = TextUtils.getFieldText(mCheckedInTime);
        AddTriageStatusModel.getInstance().examRoom = TextUtils.getFieldText(mExamRoom);
        AddTriageStatusModel.getInstance().comment = TextUtils.getFieldText(mComments);
    }

    /**
     * Refuses to send without a visit type. exam_room takes mType, not the Exam Room field's text,
     * and status_time is the moment of the click. Any JSON or service error is logged, and no
     * request is sent.
     */
    private void performService() {
        if (!TextUtils.isTextValid(mAppointment.encounterType)) {
            showToast("Please select visit type ");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", AppData.getUserId());
            jsonObject.put("comment", TextUtils.getFieldText(mComments));
            jsonObject.put("exam_room", mType);
            jsonObject.put("appointment_id", mAppointment.id);
            jsonObject.put("status_time", DateTimeUtil.getCurrentDateTime());
            jsonObject.put("status", mAppointment.status);
            jsonObject.put("triage_label", flagLabelString);
            jsonObject.put("encounter_type", mAppointment.encounterType);
            // The string names the handler below, so renaming that method means changing this
            // string too.
            new TriageService(getActivity()).updateTriageStatus(jsonObject, new CallBack(this, "updateTriageCallBack"), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Maps both the "Move to …" wording and the bare stage title to the stage title, e.g. "Move to
     * Post Exam" gives Titles.POST_EXAM. Any other type gives "".
     */
    private String getAppointmentStatus() {
        if (isEqualStr(mType, "Move to Pre Exam") || isEqualStr(mType, TriageUtil.Titles.PRE_EXAM))
            return TriageUtil.Titles.PRE_EXAM;
        else if (isEqualStr(mType, "Move to Exam") || isEqualStr(mType, TriageUtil.Titles.EXAM))
            return TriageUtil.Titles.EXAM;
        else if (isEqualStr(mType, "Move to Post Exam") || isEqualStr(mType, TriageUtil.Titles.POST_EXAM))
            return TriageUtil.Titles.POST_EXAM;
        return "";
    }


    /**
     * Stores the reply in the shared GeneralModel and leaves the screen only when the general code
     * is "0"; any other code keeps the user on the form.
     */
    public void updateTriageCallBack(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (Constants.getGeneralCode().equalsIgnoreCase("0"))
            popupBack();
    }
}
