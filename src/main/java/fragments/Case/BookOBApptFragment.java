/*
 * Books a pregnancy case's OB visits for a chosen provider and location, grouped into first,
 * second and third trimester lists. onCreate asks for the patient's default location. Its callback
 * stores that location in the shared CaseDataModel singleton and requests proposed visit dates,
 * which gynaeApptDatesCallBack puts into three RecyclerViews through TrimesterAdapter. Row edits
 * write straight into the CaseObGynaeApptModel singleton, so saving reads the same objects back,
 * turns each visit that has a provider calendar into a JSON appointment and posts them all in one
 * request. Back or Cancel posts a case reminder instead of booking.
 */
package fragments.Case;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.Appointment;
import fragments.Case.model.ApptCalendar;
import fragments.Case.model.CalForDateModel;
import fragments.Case.model.CaseDataModel;
import fragments.Case.model.CaseObGynaeApptModel;
import fragments.Case.model.PatDefLocationModel;
import fragments.Case.services.CaseService;
import fragments.OBGynae.OBGynaeUtil;
import fragments.Patients.PatientPagerFragment;
import fragments.Patients.models.PatMetaModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.listeners.OnReasonAddedListener;
import fragments.encounter.models.AddReasonDataModel;
import fragments.encounter.models.EncType;
import fragments.encounter.models.VisitReason;
import fragments.encounter.services.ObGynaeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.GeneralModel;
import models.Patient;
import models.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteCrossListener;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class BookOBApptFragment extends BaseFragment {


    private static final String DISCHARG_DATE_MSG = "Discharge date cannot be earlier than admission date";

    private EncType mEncounterType;

    /**
     * mRenPrvId and mRenPrvName record the last provider picked in the top field or in any row's
     * field; the booking payload reads the provider from CaseDataModel instead.
     */
    private String mNavigationDirection = "", mRenPrvId = "", mRenPrvName = "";
    public static final String PATIENT_KEY = "PatientKey";
    public static final String KEY_APPOINTMENT = "appointmentKey";
    public static final String KEY_PROVIDER = "providerKey";
    public static final String FIRST = "first";
    public static final String SECOND = "second";
    public static final String THIRD = "third";

    private Patient mPatient;
    private Provider mProvider;
    private Appointment mSelectedAppointment;

    private AutoCompleteTextView mEtRenderingPrv, mVisitReasonAutoComp;
    private MaterialSpinner mSpLoc, mSpVisitType, mSpDayShift, mSpDuration;
    /**
     * Duration picked in the top duration spinner with the minutes label stripped;
     * populateDurationSpinner sets it to the third entry of appointment_duration_array while it is
     * still empty.
     */
    private String mStrAptDuration = "";

    /**
     * Runs when the cross on the top provider field is tapped: it empties the field and rebuilds
     * the provider search adapter and its selection listener.
     */
    private AutoCompleteCrossListener mRenCrossListener = () -> {
        mEtRenderingPrv.setText(NONE);
        searchRenPrv();
    };
    private CaseService mCaseService;
    private RecyclerView mRvFirstTrimester;
    private RecyclerView mRvSecondTrimester;
    private RecyclerView mRvThreeTrimester;
    /**
     * Reset to "0" whenever Save is tapped; the back-press reminder call passes its own literal
     * value.
     */
    private String mRemindLater = "0";
    /**
     * Holds whichever TrimesterAdapter was built last, for any of the three lists; each
     * RecyclerView keeps its own adapter through setAdapter.
     */
    private TrimesterAdapter mAdapter;
    /**
     * Reason preselected in the visit reason field, taken from the case, from
     * OBGynaeUtil.APPT_REASON, from a newly added reason or from a pick in the list.
     */
    private VisitReason mVisitReason;

    /**
     * Private, so instances come from getInstance, which fills the argument bundle that onCreate
     * reads.
     */
    private BookOBApptFragment() {

    }

    /**
     * Packs the navigation direction, patient, provider and appointment as serializable arguments.
     * A null provider makes onViewCreated offer the patient's metadata locations in the location
     * spinner instead of using the provider's location.
     */
    public static BookOBApptFragment getInstance(String navDirection, Patient mPatient, Provider mProvider, Appointment appointment) {
        BookOBApptFragment fragment = new BookOBApptFragment();
        Bundle args = new Bundle();
        args.putSerializable(CCMUtils.DIRECTION_KEY, navDirection);
        args.putSerializable(PATIENT_KEY, mPatient);
        args.putSerializable(KEY_PROVIDER, mProvider);
        args.putSerializable(KEY_APPOINTMENT, appointment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Book OB Appointment");
    }

    /**
     * The navigation direction picks which prefill block in onViewCreated runs: add-case reads
     * CaseDataModel, add-appointment reads the patient argument.
     */
    private boolean isFromAddCase() {
        return CaseUtil.isFromAddCase(mNavigationDirection);
    }

    private boolean isFromAddAppt() {
        return CaseUtil.isFromAppt(mNavigationDirection);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mCaseService = new CaseService(getAct());
        // Arguments are read only when the bundle passes isValidArgs; otherwise these fields keep
        // their defaults.
        if (isValidArgs()) {
            mNavigationDirection = getArgStr(CCMUtils.DIRECTION_KEY);
            mPatient = (Patient) getSerialize(PATIENT_KEY);
            mProvider = (Provider) getSerialize(KEY_PROVIDER);
            mSelectedAppointment = (Appointment) getSerialize(KEY_APPOINTMENT);
        }
        // The patient id from getPatPid is preferred; when it is empty the id of the patient
        // argument is used, which needs that argument to be present.
        String pid = getPatPid();
        if (!TextUtils.isTextValid(pid)) {
            pid = mPatient.pid;
        }
        // This request starts before the view exists, so its callback has to check mSpLoc for null
        // before setting the spinner.
        mCaseService.getPatDefLocation(pid, new CallBack(this, "getPatDefLocCallBack"));

    }


    /**
     * Stores the default-location reply. It stops on a bad code or invalid data, leaving the
     * location unset. On success, it records the location on CaseDataModel and loads appointment
     * dates for the rendering provider (the logged-in user while none is chosen) at that location.
     */
    public void getPatDefLocCallBack(Object caller, Object model) {

        PatDefLocationModel.getInstance().setList((PatDefLocationModel) model);
        if (!ServiceUtil.isValidCode("" + PatDefLocationModel.getInstance().response.code))
            return;
        if (!PatDefLocationModel.getInstance().isDataValid())
            return;
        CaseDataModel.getInstance().gynaeApptLocationId = PatDefLocationModel.getInstance().response.data.id;
        CaseDataModel.getInstance().gynaeApptLocationName = PatDefLocationModel.getInstance().response.data.name;
        // mSpLoc is null when this reply lands before onViewCreated; the location is still stored
        // on CaseDataModel, so validation and the payload can use it.
        if (mSpLoc != null)
            SpinnerUtil.setSpinnerDefaultData(mSpLoc, PatDefLocationModel.getInstance().response.data.name);
        performAppointmentService(getCaseId(), renderingProviderId(), PatDefLocationModel.getInstance().response.data.id);
    }

    /** The case's rendering provider, or the logged-in user while none is chosen: whose calendars the visits are booked on. */
    private String renderingProviderId() {
        String userId = CaseDataModel.getInstance().renderingProvider.id;
        if (!TextUtils.isTextValid(userId)) {
            userId = AppData.getUserId();
        }
        return userId;
    }


    /**
     * Every reload of the trimester lists goes through here; the reply is handled by
     * gynaeApptDatesCallBack, which rebuilds all three lists from the new data.
     */
    private void performAppointmentService(String caseID, String userID, String locID) {
        mCaseService.getGynaeApptDates(caseID, userID, locID, new CallBack(this, "gynaeApptDatesCallBack"));


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_ob_appt, container, false);
    }

    private void performSaveCall() {
        saveObApt();
    }

    /**
     * Checks the rendering provider id, location id, visit type and visit reason text in that
     * order; the first check that fails shows a toast and stops the save. Visits are read from
     * CaseObGynaeApptModel, so dates, durations and reasons changed in the rows are already in
     * them.
     */
    private void saveObApt() {
        if (!TextUtils.isTextValid(CaseDataModel.getInstance().renderingProvider.id)) {
            showToast("Please select a valid Rending Provider");
            return;
        }
        if (!TextUtils.isTextValid(CaseDataModel.getInstance().gynaeApptLocationId)) {
            showToast("Please select a valid Location");
            return;
        }
        if (!TextUtils.isTextValid(CaseDataModel.getInstance().gynaeyApptVisitType)) {
            showToast("Please select a valid Visit Type");
            return;
        }
        if (!TextUtils.isValidValues(TextUtils.getFieldText(mVisitReasonAutoComp))) {
            showToast("Visit Reason cannot be empty.");
            requestFocus(mVisitReasonAutoComp);
            return;
        }
        ArrayList<ApptCalendar> myObArr = new ArrayList<>();
        // When the dates reply was not valid the list stays empty, and callApi then posts a
        // request without an appointments key.
        if (CaseObGynaeApptModel.getInstance().isDataValid()) {
            myObArr.addAll(getAptsFromTimester(CaseObGynaeApptModel.getInstance().response.data.firstTrimester, "1"));
            myObArr.addAll(getAptsFromTimester(CaseObGynaeApptModel.getInstance().response.data.secondTrimester, "2"));
            myObArr.addAll(getAptsFromTimester(CaseObGynaeApptModel.getInstance().response.data.thirdTrimester, "3"));
        }


        // Visits with no provider calendar are listed in a confirmation dialog. On Yes the others
        // are booked and those are left out; on any other answer nothing is sent.
        if (CaseUtil.getInstance().showCalError(myObArr)) {
            String noCalArr = CaseUtil.getInstance().getAppWithNoCal(myObArr);
            String calMsg = "Following appointments" + Constants.NEW_LINE + noCalArr + AppHint.APPOINT_CONF_MSG;
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, calMsg, integer -> {
                if (integer == DialogUtil.CONFIRM_YES)
                    callApi(myObArr);
            });
        } else {
            callApi(myObArr);
        }

    }

    /**
     * Only entries whose showCalError is false become JSON items. The appointments key is added
     * only when at least one item remains, yet the request is posted either way. An exception
     * before the post skips it and is only logged.
     */
    private void callApi(ArrayList<ApptCalendar> myObArr) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jArrReq = new JSONArray();
            if (ListUtil.isValidArrayList(myObArr)) {
                for (ApptCalendar appt : myObArr) {
                    if (!appt.showCalError)
                        jArrReq.put(getParamsObject(appt));
                }
            }
            if (jArrReq.length() > 0) {
                jsonObject.put("appointments", jArrReq);
            }

            ObGynaeService service = new ObGynaeService(getAct());
            service.saveObAppointments(jsonObject, new CallBack(this, "bookObAptCallBack"));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Combines per-visit values (start time, duration, calendar owner, trimester) with case-wide
     * values from CaseDataModel: the reason as title, location, case id, provider name and visit
     * type. The remaining keys are fixed values. A JSONException stops filling and returns the
     * object built so far.
     */
    public JSONObject getParamsObject(ApptCalendar apptCalendar) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start_time", apptCalendar.startTime);
            jsonObject.put("pid", getPatPid());
            jsonObject.put("eventAppointmentTitle", "Add Appointment for " + apptCalendar.startTime);
            jsonObject.put("duration", apptCalendar.duration);
            jsonObject.put("user_id", apptCalendar.userID);
            jsonObject.put("title", CaseDataModel.getInstance().reason);
            jsonObject.put("location_id", CaseDataModel.getInstance().gynaeApptLocationId);
            jsonObject.put("case_id", CaseDataModel.getInstance().caseId);
            jsonObject.put("provider", CaseDataModel.getInstance().renderingProvider.name);
            jsonObject.put("encounter_type", CaseDataModel.getInstance().gynaeyApptVisitType);
            jsonObject.put("appointment_type_id", "1");
            jsonObject.put("obgyn_trimester", apptCalendar.obgyn_trimester);
            jsonObject.put("repeat_unit", "days");
            jsonObject.put("changeAppointmentView", "add");
            jsonObject.put("status", "Scheduled");
            jsonObject.put("comments", "");
            jsonObject.put("external_guest", "");
            jsonObject.put("guest_phone", "");
            jsonObject.put("notify_user", "0");
            jsonObject.put("patient", new JSONObject());
            jsonObject.put("repeat_until", "num_of_appointments");
            jsonObject.put("show_provider", "1");
            jsonObject.put("id", "");
            jsonObject.put("efax_id", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * On a success code the screen closes. From the timeline or appointment entry it sets the
     * dashboard-refresh flag and pops one step. From any other entry it clears the add-case flag
     * and pops back to PatientPagerFragment. The server message is shown as a toast whether or not
     * the code is valid.
     */
    public void bookObAptCallBack(Object caller, Object model) {

        GeneralModel.getInstance().setList((GeneralModel) model);

        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            if (TextUtils.areTwoStrEqIgnore(mNavigationDirection, OBGynaeUtil.FROM_TIMELINE) || TextUtils.areTwoStrEqIgnore(mNavigationDirection, "fromAppointment")) {
                OBGynaeUtil.getInstance().setUpdateDashboard(true);
                popupBackDefault();
            } else {
                CaseUtil.setAddCaseFragLive(false);
                Util.popupUntilPassingFragment(getAct(), PatientPagerFragment.class.getName());
            }

        }
        showToast(Constants.getGeneralMsg());
    }


    /**
     * Turns one trimester into ApptCalendar entries tagged with number ("1", "2" or "3"); a null
     * trimester gives an empty list. Each appointment adds exactly one entry. With calendars, it
     * is a clone of the last calendar in apptCal carrying the appointment's date in AM/PM display
     * form, its duration and reason, with showCalError false. Without calendars, it is a new entry
     * with showCalError true and the raw date, which the save dialog lists.
     */
    private ArrayList<ApptCalendar> getAptsFromTimester(CaseObGynaeApptModel.Trimester trimester, String number) {
        ArrayList<ApptCalendar> arrayList = new ArrayList<>();
        if (trimester != null) {
            for (CaseObGynaeApptModel.Appts appts : trimester.lsAppoinments) {
                ApptCalendar mCalObj = null;
                if (appts.date != null && ListUtil.isValidArrayList(appts.date.apptCal)) {
                    for (ApptCalendar calObj : appts.date.apptCal) {
                        mCalObj = calObj.clone();
                        mCalObj.showCalError = false;
                        mCalObj.startTime = DateTimeUtil.getDisplayDateTimeAMPM(appts.date.apptDate);
                        mCalObj.obgyn_trimester = number;
                        mCalObj.duration = appts.date.duration;
                        mCalObj.reason = appts.date.reason;

                    }
                } else {
                    mCalObj = new ApptCalendar();
                    mCalObj.showCalError = true;
                    mCalObj.startTime = appts.date.apptDate;
                }
                arrayList.add(mCalObj);
            }
        }
        return arrayList;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        // Save stays disabled until gynaeApptDatesCallBack finds at least one calendar.
        OBGynUtil.enableSaveButton(mAQuery, false);
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(view1 -> {
            mRemindLater = "0";
            performSaveCall();
        });
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(view1 -> onCustomBackPress());

        mEtRenderingPrv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.etRenderingPro, "Provider", true);
        AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.etRenderingPro);
        mSpLoc = getSpinner("Location", R.id.spLocation, true, null);
        mSpVisitType = getSpinner("Visit Type", R.id.spVisitType, true, null);
        mSpDayShift = getSpinner("Day Shift", R.id.spDayShift);
        mVisitReasonAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.spinnerVisitReason, "Visit Reason", true);
        mSpDuration = getSpinner("Duration", R.id.spApptDuration);

        searchRenPrv();
        fillSpDayShift();

        // Add-case entry fills the provider name, gestational weeks and days, and the preselected
        // reason from CaseDataModel, each only when it is present.
        if (isFromAddCase()) {
            if (CaseDataModel.getInstance().renderingProvider != null)
                mEtRenderingPrv.setText(CaseDataModel.getInstance().renderingProvider.name);

            if (TextUtils.isTextValid(CaseDataModel.getInstance().weeks))
                ((AQuery) mAQuery.id(R.id.tvGestWeek)).text(CaseDataModel.getInstance().weeks + SPACE + " Weeks ");
            if (TextUtils.isTextValid(CaseDataModel.getInstance().days))
                ((AQuery) mAQuery.id(R.id.tvGestDays)).text(CaseDataModel.getInstance().days + SPACE + " Days ");
            if (TextUtils.isTextValid(CaseDataModel.getInstance().reason))
                mVisitReason = AppointmentUtil.getVisitReason(CaseDataModel.getInstance().reason);
        }
        // Add-appointment entry fills weeks and days from the patient argument and preselects
        // OBGynaeUtil.APPT_REASON.
        if (isFromAddAppt()) {
            if (mPatient != null) {
                if (TextUtils.isTextValid(mPatient.ageWeeks))
                    ((AQuery) mAQuery.id(R.id.tvGestWeek)).text(mPatient.ageWeeks + SPACE + " Weeks ");
                if (TextUtils.isTextValid(mPatient.ageDays))
                    ((AQuery) mAQuery.id(R.id.tvGestDays)).text(mPatient.ageDays + SPACE + " Days ");
                if (TextUtils.isTextValid(OBGynaeUtil.APPT_REASON))
                    mVisitReason = AppointmentUtil.getVisitReason(OBGynaeUtil.APPT_REASON);
            }
        }
        // A provider argument sets the case location to the provider's location, and sets the
        // rendering provider only when both its name and id are valid. Without it, the location
        // spinner lists the patient's metadata locations, and each pick stores the location and
        // reloads the trimester lists.
        if (mProvider != null) {
            CaseDataModel.getInstance().gynaeApptLocationId = mProvider.locationId;
            CaseDataModel.getInstance().gynaeApptLocationName = mProvider.locationName;
            if (TextUtils.isTextValid(mProvider.name) && TextUtils.isTextValid(mProvider.id)) {
                CaseDataModel.getInstance().renderingProvider.id = mProvider.id;
                mEtRenderingPrv.setText(mProvider.name);
            }
        } else if (PatMetaModel.getInstance().isLocationValid()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpLoc, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.location), item -> {
                CaseDataModel.getInstance().gynaeApptLocationId = ((PatMetaModel.LocationData) item.dataItem).id;
                CaseDataModel.getInstance().gynaeApptLocationName = ((PatMetaModel.LocationData) item.dataItem).name;
                performAppointmentService(getCaseId(), renderingProviderId(), CaseDataModel.getInstance().gynaeApptLocationId);

            });

        }


        EncounterUtil.getInstance().addReasonLayout(mAQuery, R.id.spinnerVisitReason, getAct(), new OnReasonAddedListener() {
            @Override
            public void onAddSuccess() {
                // A reason the server reports as new is appended to the cached visit reasons, with
                // the list created when settings data exists but has none. An existing reason only
                // gets a toast. Either way the returned reason becomes the selection and the field
                // is rebound.
                if (!AddReasonDataModel.getInstance().response.data.isAdded) {
                    if (AppointSettingModel.getInstance().isVisitReasonsValid())
                        AppointSettingModel.getInstance().response.data.visitReasons.add(AddReasonDataModel.getInstance().response.data);
                    else if (AppointSettingModel.getInstance().isDataValid()) {
                        AppointSettingModel.getInstance().response.data.visitReasons = new ArrayList<>();
                        AppointSettingModel.getInstance().response.data.visitReasons.add(AddReasonDataModel.getInstance().response.data);
                    }
                } else {
                    showToast("This reason already exists");
                }
                mVisitReason = AddReasonDataModel.getInstance().response.data;
                setReasonData();
            }

            @Override
            public void onAddError() {
                showToast(AddReasonDataModel.getInstance().response.message);
            }
        });

        // Visit reasons are bound now from any cached settings, then again once
        // getAppointmentOptions finishes, when the visit types are filled as well.
        populateDurationSpinner();
        initVisitReason();
        AppointmentUtil.getInstance().getAppointmentOptions(getAct(), false, integer -> {
            populateVisitType();
            initVisitReason();
        });


        mRvFirstTrimester = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.rvFirstTrimester, FloatBtnEnum.HIDE_BTN);
        mRvSecondTrimester = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.rvSecondTrimester, FloatBtnEnum.HIDE_BTN);
        mRvThreeTrimester = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.rvThirdTrimester, FloatBtnEnum.HIDE_BTN);


        mRvFirstTrimester.setPadding(0, 0, 0, 2);
        mRvSecondTrimester.setPadding(0, 0, 0, 2);
        mRvThreeTrimester.setPadding(0, 0, 0, 2);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRvFirstTrimester);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRvSecondTrimester);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRvThreeTrimester);


    }

    private void initVisitReason() {
        if (AppointSettingModel.getInstance().isVisitReasonsValid()) {
            setReasonData();
        }
    }

    /**
     * Sorts the cached reasons in place by title, ignoring case, then binds them with mVisitReason
     * preselected. A pick becomes the case reason, which rows copy when they bind and the payload
     * sends as title.
     */
    private void setReasonData() {
        String selReason = (mVisitReason != null) ? mVisitReason.toString() : "";
        AppointSettingModel.getInstance().response.data.visitReasons.sort((reason, compare) -> reason.title.compareToIgnoreCase(compare.title));
        AutoCompleteUtil.setWithLocalData(getAct(), mVisitReasonAutoComp, AppointSettingModel.getInstance().response.data.visitReasons, selReason, obj -> {
            this.mVisitReason = (VisitReason) obj;
            CaseDataModel.getInstance().reason = mVisitReason.toString();
        });
    }

    @Override
    public void onDestroyView() {
        // Pairs with addReasonLayout in onViewCreated, releasing the reason listener along with
        // the view.
        EncounterUtil.getInstance().clearReasonListener();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DateTimePickerUtil.getInstance().onDestroy();
    }

    /**
     * The heading name comes from trimNumber. "Second Trimester" and "Third Trimester" get their
     * own names; any other value gives "First Trimester". For "Third Trimester" the first test
     * yields "First Trimester" and the second test then replaces it. The start and end dates are
     * appended in display form inside parentheses.
     */
    private void setTrimesterHeadings(int id, String startDate, String endDate, String trimNumber) {
        String header;
        if (TextUtils.isTextEquals(trimNumber, "Second Trimester"))
            header = "Second Trimester";
        else
            header = "First Trimester";
        if (TextUtils.isTextEquals(trimNumber, "Third Trimester"))
            header = "Third Trimester";
        header = header + SPACE + "(" + SPACE + "From" + SPACE + DateTimeUtil.getDisplayDateN(startDate) + SPACE + "To" + SPACE + DateTimeUtil.getDisplayDateN(endDate) + SPACE + ")";
        setTVText(id, header, mAQuery);

    }

    /**
     * Clears all three lists and disables Save first, so a failed or calendar-less reply leaves
     * nothing from an earlier load on screen. Only a valid code with valid data and at least one
     * calendar enables Save and fills the lists; otherwise all three sections hide behind the
     * missing-calendar message.
     */
    public void gynaeApptDatesCallBack(Object caller, Object model) {


        CaseObGynaeApptModel.getInstance().setList((CaseObGynaeApptModel) model);

        clearAllListData();
        if (ServiceUtil.isValidCode("" + CaseObGynaeApptModel.getInstance().response.code)) {
            if (CaseObGynaeApptModel.getInstance().isDataValid() && CaseObGynaeApptModel.getInstance().isAnyCalAvailable()) {

                OBGynUtil.enableSaveButton(mAQuery, true);
                // Each trimester goes through the same steps: heading, collapsed adapter, Show
                // More toggle, add button. A trimester without data or without appointments shows
                // the missing-calendar text inside its own list only.
                if (CaseObGynaeApptModel.getInstance().isvalidFirstTrimester()) {
                    setTrimesterHeadings(R.id.tvFirstTriHeading, CaseObGynaeApptModel.getInstance().response.data.firstTrimester.start,
                            CaseObGynaeApptModel.getInstance().response.data.firstTrimester.end, "First Trimester");
                    if (ListUtil.isValidList(CaseObGynaeApptModel.getInstance().response.data.firstTrimester.lsAppoinments)) {
                        mRvFirstTrimester.setAdapter(null);
                        mAdapter = new TrimesterAdapter(CaseObGynaeApptModel.getInstance().response.data.firstTrimester.lsAppoinments, false, FIRST);
                        mRvFirstTrimester.setAdapter(mAdapter);
                        ((AQuery) mAQuery.id(R.id.tvShowMoreFirst)).clicked(v -> {
                            mRvFirstTrimester.setAdapter(null);

                            if (mAQuery.id(R.id.tvShowMoreFirst).getTextView().getText().toString().equalsIgnoreCase("Show More")) {
                                ((AQuery) mAQuery.id(R.id.tvShowMoreFirst)).text("Show Less");
                                mAdapter = new TrimesterAdapter(CaseObGynaeApptModel.getInstance().response.data.firstTrimester.lsAppoinments, true, FIRST);
                            } else {
                                ((AQuery) mAQuery.id(R.id.tvShowMoreFirst)).text("Show More");
                                mAdapter = new TrimesterAdapter(CaseObGynaeApptModel.getInstance().response.data.firstTrimester.lsAppoinments, false, FIRST);

                            }
                            mRvFirstTrimester.setAdapter(mAdapter);

                        });

                        ((AQuery) mAQuery.id(R.id.ivAddFirstTri)).clicked(v -> {
                            mRvFirstTrimester.setAdapter(null);
                            CaseObGynaeApptModel.getInstance().response.data.firstTrimester.lsAppoinments.add(CaseObGynaeApptModel.getInstance().getApptNewObj());
                            mAdapter = new TrimesterAdapter(CaseObGynaeApptModel.getInstance().response.data.firstTrimester.lsAppoinments, false, FIRST);
                            mRvFirstTrimester.setAdapter(mAdapter);
                        });
                        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvFirstTrimester, NONE);

                    } else {
                        setListEmptyMsg(R.id.rvFirstTrimester);
                    }
                } else {
                    setListEmptyMsg(R.id.rvFirstTrimester);

                }
                if (CaseObGynaeApptModel.getInstance().isvalidSecTrimester()) {
                    setTrimesterHeadings(R.id.tvSecondTriHeading, CaseObGynaeApptModel.getInstance().response.data.secondTrimester.start,
                            CaseObGynaeApptModel.getInstance().response.data.secondTrimester.end, "Second Trimester");

                    if (ListUtil.isValidList(CaseObGynaeApptModel.getInstance().response.data.secondTrimester.lsAppoinments)) {
                        mRvSecondTrimester.setAdapter(null);
                        // Built here but attached further down, after the Show More and add
                        // listeners are wired.
                        mAdapter = new TrimesterAdapter(CaseObGynaeApptModel.getInstance().response.data.secondTrimester.lsAppoinments, false, SECOND);


                        ((AQuery) mAQuery.id(R.id.tvShowMoreSecond)).clicked(v -> {
                            mRvSecondTrimester.setAdapter(null);

                            if (mAQuery.id(R.id.tvShowMoreSecond).getTextView().getText().toString().equalsIgnoreCase("Show More")) {
                                ((AQuery) mAQuery.id(R.id.tvShowMoreSecond)).text("Show Less");
                                mAdapter = new TrimesterAdapter(CaseObGynaeApptModel.getInstance().response.data.secondTrimester.lsAppoinments, true, SECOND);
                            } else {
                                ((AQuery) mAQuery.id(R.id.tvShowMoreSecond)).text("Show More");
                                mAdapter = new TrimesterAdapter(CaseObGynaeApptModel.getInstance().response.data.secondTrimester.lsAppoinments, false, SECOND);

                            }
                            mRvSecondTrimester.setAdapter(mAdapter);
                        });
                        ((AQuery) mAQuery.id(R.id.ivAddSecTri)).clicked(v -> {
                            mRvSecondTrimester.setAdapter(null);
                            CaseObGynaeApptModel.getInstance().response.data.secondTrimester.lsAppoinments.add(CaseObGynaeApptModel.getInstance().getApptNewObj());
                            mAdapter = new TrimesterAdapter(CaseObGynaeApptModel.getInstance().response.data.secondTrimester.lsAppoinments, false, SECOND);
                            mRvSecondTrimester.setAdapter(mAdapter);
                        });
                        mRvSecondTrimester.setAdapter(mAdapter);
                        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvSecondTrimester, NONE);
                    } else {
                        setListEmptyMsg(R.id.rvSecondTrimester);
                    }
                } else {
                    setListEmptyMsg(R.id.rvSecondTrimester);

                }
                if (CaseObGynaeApptModel.getInstance().isvalidThirdTrimester()) {
                    setTrimesterHeadings(R.id.tvThirdTriHeading, CaseObGynaeApptModel.getInstance().response.data.thirdTrimester.start,
                            CaseObGynaeApptModel.getInstance().response.data.thirdTrimester.end, "Third Trimester");
                    if (ListUtil.isValidList(CaseObGynaeApptModel.getInstance().response.data.thirdTrimester.lsAppoinments)) {
                        mRvThreeTrimester.setAdapter(null);
                        mAdapter = new TrimesterAdapter(CaseObGynaeApptModel.getInstance().response.data.thirdTrimester.lsAppoinments, false, THIRD);

                        ((AQuery) mAQuery.id(R.id.tvShowMoreThird)).clicked(v -> {
                            mRvThreeTrimester.setAdapter(null);
                            if (mAQuery.id(R.id.tvShowMoreThird).getTextView().getText().toString().equalsIgnoreCase("Show More")) {
                                ((AQuery) mAQuery.id(R.id.tvShowMoreThird)).text("Show Less");
                                mAdapter = new TrimesterAdapter(CaseObGynaeApptModel.getInstance().response.data.thirdTrimester.lsAppoinments, true, THIRD);
                            } else {
                                ((AQuery) mAQuery.id(R.id.tvShowMoreThird)).text("Show More");
                                mAdapter = new TrimesterAdapter(CaseObGynaeApptModel.getInstance().response.data.thirdTrimester.lsAppoinments, false, THIRD);

                            }
                            mRvThreeTrimester.setAdapter(mAdapter);
                        });
                        ((AQuery) mAQuery.id(R.id.ivAddThirdTri)).clicked(v -> {
                            mRvThreeTrimester.setAdapter(null);
                            CaseObGynaeApptModel.getInstance().response.data.thirdTrimester.lsAppoinments.add(CaseObGynaeApptModel.getInstance().getApptNewObj());
                            mAdapter = new TrimesterAdapter(CaseObGynaeApptModel.getInstance().response.data.thirdTrimester.lsAppoinments, false, THIRD);
                            mRvThreeTrimester.setAdapter(mAdapter);
                        });
                        mRvThreeTrimester.setAdapter(mAdapter);
                        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvThirdTrimester, NONE);
                    } else {
                        setListEmptyMsg(R.id.rvThirdTrimester);
                    }
                } else {
                    setListEmptyMsg(R.id.rvThirdTrimester);

                }

            } else {
                setEmptyMsg(true);
            }
        } else {
            setEmptyMsg(true);
        }
    }


    private void setListEmptyMsg(int rvID) {
        Util.setRecyclerViewEmptyViewText(mAQuery, rvID, "The provider\u2019s calendar doesn\u2019t exist in this location. Please add a calendar first for this location to schedule appointments.");
    }

    /**
     * Binds one trimester's visit list for editing. dataList is the model's own list, so edits,
     * deletions and added rows change what saveObApt books. showMore decides whether each row's
     * extra fields are visible. trimesterNumber picks which section to hide when the last row is
     * deleted.
     */
    public class TrimesterAdapter extends RecyclerView.Adapter<TrimesterAdapter.ListViewHolder> {
        private ArrayList<CaseObGynaeApptModel.Appts> dataList;
        private boolean showMore;
        private String trimesterNumber;

        TrimesterAdapter(ArrayList<CaseObGynaeApptModel.Appts> masterDataList, boolean showMore, String trimesterNumber) {
            this.dataList = masterDataList;
            this.showMore = showMore;
            this.trimesterNumber = trimesterNumber;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View v = ListItemUtil.getInflatedLayout(getAct(), R.layout.trimester_item, viewGroup);
            return new ListViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            CaseObGynaeApptModel.Appts mainObj = dataList.get(position);
            // Red outline by default, marking a row with no provider calendar; it is replaced just
            // below when a calendar exists.
            holder.llItemMain.setBackground(ContextCompat.getDrawable(getAct(), R.drawable.ob_appt_red_strock_bg));
            ApptCalendar calObj = null;

            // A row with at least one calendar gets a transparent background and uses the first
            // calendar for its time window.
            if (mainObj.date != null && ListUtil.isValidArrayList(mainObj.date.apptCal)) {
                calObj = mainObj.date.apptCal.get(0);
                holder.llItemMain.setBackgroundResource(com.potyvideo.library.R.color.transparent);

            }

            // The date is rewritten in the model, not only in the view. A date without AM or PM
            // becomes a display date followed by the calendar's start time in AM/PM form. Because
            // the result then contains AM or PM, later binds of the same row leave it alone and do
            // not append the time twice.
            if (mainObj.date != null && TextUtils.isTextValid(mainObj.date.apptDate)) {
                if (!mainObj.date.apptDate.contains("AM") && !mainObj.date.apptDate.contains("PM")) {
                    if (!DateTimeUtil.isDateInDisplayFormat(mainObj.date.apptDate))
                        mainObj.date.apptDate = DateTimeUtil.getDisplayDate(mainObj.date.apptDate);

                    if (calObj != null && TextUtils.isTextValid(calObj.fromTime)) {
                        mainObj.date.apptDate = mainObj.date.apptDate + " " + DateTimeUtil.convertMidnight24TimeToAmPm(calObj.fromTime);
                    }
                }

                holder.mEtDate.setText(mainObj.date.apptDate);
            }

            ApptCalendar finalCalObj = calObj;
            holder.mEtDate.setOnClickListener(view -> {
                String fromTime = NONE;
                String toTime = NONE;
                // The time picker is limited to the calendar's window only when both from and to
                // times are valid; otherwise both bounds stay NONE.
                if (finalCalObj != null && TextUtils.isTextValid(finalCalObj.fromTime) && TextUtils.isTextValid(finalCalObj.toTime)) {
                    fromTime = finalCalObj.fromTime;
                    toTime = finalCalObj.toTime;
                }
                DateTimePickerUtil.getInstance().showSlotTimePickerDialog(getAct(), view, fromTime, toTime, "dd/MM/yyyy hh:mm aa");
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), view, false, false);
                // When the time-cancel listener fires, the field text is reformatted into the
                // model. With a provider and location set, the day is converted from MM/dd/yyyy
                // h:mm a to yyyy-MM-dd. The provider's calendars for that day then replace the
                // row's calendars, and all rows rebind, but only when the reply code and data are
                // valid.
                DateTimePickerUtil.getInstance().setOnTimeCancelListener(() -> {

                    mainObj.date.apptDate = DateTimeUtil.getDisplayDateTimeAMPM(TextUtils.getEditTextString(holder.mEtDate));
                    holder.mEtDate.setText(mainObj.date.apptDate);
                    if (CaseDataModel.getInstance().renderingProvider != null && TextUtils.isTextValid(CaseDataModel.getInstance().gynaeApptLocationId)) {
                        String dateStr = DateTimeUtil.getFormattedDate(
                                "MM/dd/yyyy h:mm a",
                                "yyyy-MM-dd",
                                mainObj.date.apptDate);
                        CaseUtil.getInstance().getCalForDate(getAct(), CaseDataModel.getInstance().renderingProvider.id, CaseDataModel.getInstance().gynaeApptLocationId, dateStr, () -> {
                            if (ServiceUtil.isValidCode(CalForDateModel.getInstance().response.code) && CalForDateModel.getInstance().isDataValid()) {
                                mainObj.date.apptCal.clear();
                                mainObj.date.apptCal.addAll(CalForDateModel.getInstance().response.data.get(0).apptCal);
                                notifyDataSetChanged();
                            }

                        });
                    }
                });
            });

            holder.llOtherItems.setVisibility(showMore ? View.VISIBLE : View.GONE);

            // Shows the stored duration with the minutes label; an empty duration gets its default
            // in populateDurationSpinner.
            SpinnerUtil.setSpinnerDefaultData(holder.mSpDurationHolder, mainObj.date.duration + " " + AppHint.MINUTES);
            populateDurationSpinner(holder, mainObj);

            if (CaseDataModel.getInstance().renderingProvider != null)
                holder.mEtRenderingPrv.setText(CaseDataModel.getInstance().renderingProvider.name);
            searchRenPrv(holder, holder.aQuery);

            // Only when the case has a reason: it overwrites this row's reason, and typing in the
            // field writes the new text back into the model.
            if (TextUtils.isTextValid(CaseDataModel.getInstance().reason)) {
                mainObj.date.reason = CaseDataModel.getInstance().reason;
                holder.mEtReason.setText(mainObj.date.reason);
                holder.mEtReason.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mainObj.date.reason = s.toString();
                    }
                });
            }

            holder.ivDelItem.setOnClickListener(view -> {
                // After confirmation the visit is removed from the model list, so it is no longer
                // booked.
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to remove this Appointment?", integer -> {
                    if (DialogUtil.isAccept(integer)) {

                        dataList.remove(mainObj);
                        notifyDataSetChanged();
                        // When the list becomes empty the whole trimester section is hidden. FIRST
                        // and SECOND pick their own sections; any other value hides the third.
                        if (!ListUtil.isValidArrayList(dataList)) {

                            if (TextUtils.isTextEquals(trimesterNumber, FIRST))
                                goneView(mAQuery, R.id.llFirstTrimester);
                            else if (TextUtils.isTextEquals(trimesterNumber, SECOND))
                                goneView(mAQuery, R.id.llSecondTrimester);
                            else
                                goneView(mAQuery, R.id.llThirdTrimester);

                        }

                    }
                });

            });

        }

        public void delGynaeApptCallBack(Object caller, Object model) {
            parseGenModel(model);
        }

        /**
         * Picking a duration stores it without its " minutes" suffix. An empty duration defaults
         * to the third entry of appointment_duration_array (index 2), so that array needs at least
         * three entries.
         */
        private void populateDurationSpinner(@NonNull ListViewHolder holder, CaseObGynaeApptModel.Appts mainObj) {
            ArrayList<String> strList = new ArrayList<>(Arrays.asList(BookOBApptFragment.this.getAct().getResources().getStringArray(R.array.appointment_duration_array)));
            SpinnerUtil.setSpinnerAdapter(getAct(), holder.mSpDurationHolder, SpinnerUtil.getSpinnerDataForString(strList), item -> {
                String duration = (String) item.dataItem;
                if (duration != null)
                    mainObj.date.duration = duration.replace(" " + AppHint.MINUTES, "");
            });

            if (ListUtil.isValidList(strList) && !TextUtils.isValidValues(mainObj.date.duration)) {
                mainObj.date.duration = strList.get(2).replace(" " + AppHint.MINUTES, "");
                SpinnerUtil.setSpinnerDefaultData(holder.mSpDurationHolder, mainObj.date.duration + AppHint.MINUTES);
            }
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            AQuery aQuery;
            LinearLayout llOtherItems;
            RelativeLayout llItemMain;
            EditText mEtDate;
            ImageView ivDelItem;
            MaterialSpinner mSpDurationHolder;

            AutoCompleteTextView mEtRenderingPrv;
            EditText mEtReason;

            ListViewHolder(@NonNull View inflated) {
                super(inflated);
                aQuery = new AQuery(inflated);
                llItemMain = (RelativeLayout) ((AQuery) aQuery.id(R.id.ll_main)).getView();

                llOtherItems = ListItemUtil.getLinearLayout(inflated, R.id.llOtherItems);
                ivDelItem = ListItemUtil.getImgV(inflated, R.id.ivDelItem);

                mEtDate = Util.getDisableFloatingInput(aQuery, "Date", R.id.etDate, true, null, true);
                mSpDurationHolder = SpinnerUtil.getCustomSpinnerForDialog(getAct(), inflated, "Duration", R.id.spApptDuration, false, null);
                mEtReason = Util.getFloatingLabelInput(aQuery, "Reason", R.id.edtReason, 55, true);
                mEtRenderingPrv = AutoCompleteUtil.getCustomAutoCompleteTv(aQuery, R.id.etRenderingPro, "Provider", true);
                AutoCompleteUtil.hideAutoCompleteCrossImage(aQuery, R.id.etRenderingPro);

            }
        }

        /**
         * Same provider search as the top field, but a pick only records mRenPrvId and
         * mRenPrvName. It changes neither the case's rendering provider nor the loaded lists.
         */
        private void searchRenPrv(ListViewHolder holder, AQuery aQuery) {
            AutoCompleteAdapterUtil utilAdap = new AutoCompleteAdapterUtil();
            String url = String.format(Urls.searchRenderingPrv(), AppData.getUserToken(), NONE);
            // Search parameters are set only while the activity is valid; the adapter is attached
            // either way.
            if (BookOBApptFragment.this.isValidAct()) {
                utilAdap.setParams(getAct(), aQuery, url, R.id.etRenderingPro, (data, callBack) -> {
                    callBack.setRequiredData(ProviderUtil.getRenderingPrvList(data));
                });
            }
            holder.mEtRenderingPrv.setAdapter(utilAdap.getAutocompleteAdapter());
            holder.mEtRenderingPrv.setOnItemClickListener((adapter, v, position, l) -> {
                AutoCompleteObject data = (AutoCompleteObject) adapter.getItemAtPosition(position);
                if (TextUtils.isTextValid(data.id)) {
                    mRenPrvId = data.id;
                    mRenPrvName = data.name;
                }
            });
        }
    }


    @Override
    public void showHideKeyboard(boolean isVisible) {
        handleKeyboard(isVisible, R.id.llBottomButtons);
    }


    /**
     * Fills the top duration spinner; while no duration is set, the third entry of
     * appointment_duration_array (index 2) becomes the default.
     */
    private void populateDurationSpinner() {
        ArrayList<String> strList = new ArrayList<>(Arrays.asList(BookOBApptFragment.this.getAct().getResources().getStringArray(R.array.appointment_duration_array)));
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpDuration, SpinnerUtil.getSpinnerDataForString(strList), item -> {
            String duration = (String) item.dataItem;
            if (duration != null)
                mStrAptDuration = duration.replace(AppHint.MINUTES.toString(), "");
        });

        if (ListUtil.isValidList(strList) && !TextUtils.isValidValues(mStrAptDuration)) {
            mStrAptDuration = strList.get(2).replace(AppHint.MINUTES.toString(), "");
            SpinnerUtil.setSpinnerDefaultData(mSpDuration, mStrAptDuration + AppHint.MINUTES);
        }
    }

    private MaterialSpinner getSpinner(String hint, int id) {
        return SpinnerUtil.getCustomSpinner(getAct(), hint, id, true, null);
    }


    /**
     * Visit type defaults to "Office Visit" with slug office_visit before the list is attached. A
     * pick replaces the slug on CaseDataModel, which saveObApt requires and the payload sends as
     * encounter_type.
     */
    private void populateVisitType() {
        if (AppointSettingModel.getInstance().isVisitTypeValid()) {
            SpinnerUtil.setSpinnerDefaultData(mSpVisitType, "Office Visit");
            CaseDataModel.getInstance().gynaeyApptVisitType = "office_visit";
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpVisitType, SpinnerUtil.getSpinnerData(AppointSettingModel.getInstance().response.data.visitTypes), item -> {
                mEncounterType = (EncType) item.dataItem;
                CaseDataModel.getInstance().gynaeyApptVisitType = mEncounterType.slug;
            });
        }
    }


    /**
     * Shows the first dayshift entry as the default selection.
     */
    private void fillSpDayShift() {
        ArrayList<String> strList = new ArrayList<>(Arrays.asList(getAct().getResources().getStringArray(R.array.dayshift)));
        SpinnerUtil.setSpinnerDefaultData(mSpDayShift, strList.get(0));
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpDayShift, SpinnerUtil.getSpinnerDataForString(strList), item -> {
            String dayShiftStr = (String) item.dataItem;
        });
    }

    /**
     * A pick with a valid id becomes the case's rendering provider and reloads the trimester lists
     * for that provider at the location held in PatDefLocationModel. The cross button is shown
     * after every pick, valid id or not.
     */
    private void searchRenPrv() {
        AutoCompleteAdapterUtil utilAdap = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.searchRenderingPrv(), AppData.getUserToken(), NONE);
        if (isValidAct()) {
            utilAdap.setParams(getAct(), mAQuery, url, R.id.etRenderingPro, (data, callBack) -> {
                callBack.setRequiredData(ProviderUtil.getRenderingPrvList(data));
            });
        }
        mEtRenderingPrv.setAdapter(utilAdap.getAutocompleteAdapter());
        mEtRenderingPrv.setOnItemClickListener((adapter, v, position, l) -> {
            AutoCompleteObject data = (AutoCompleteObject) adapter.getItemAtPosition(position);
            if (TextUtils.isTextValid(data.id)) {
                mRenPrvId = data.id;
                mRenPrvName = data.name;

                CaseDataModel.getInstance().renderingProvider.id = data.id;
                CaseDataModel.getInstance().renderingProvider.name = data.name;
                performAppointmentService(getCaseId(), data.id, PatDefLocationModel.getInstance().response.data.id);
            }


            attachRenCross();
        });
    }

    /**
     * Hides the keyboard, then shows the cross that runs mRenCrossListener to clear the provider
     * field.
     */
    private void attachRenCross() {
        KeyBoardUtil.hideKeyboard(mEtRenderingPrv);
        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.etRenderingPro, true, mRenCrossListener);
    }

    /**
     * Posts the reminder flag for the current case, sending NONE when there is no case id.
     */
    private void updateCaseReminder(String isReminder) {
        String caseID = TextUtils.isTextValid(CaseDataModel.getInstance().caseId) ? CaseDataModel.getInstance().caseId : NONE;
        mCaseService.updateCaseReminder(caseID, isReminder, new CallBack(this, "updateCaseReminderCallback"), true);
    }

    /**
     * On success it pops one step when opened from the timeline, and otherwise returns to
     * PatientPagerFragment. On failure the screen stays and the server message is shown.
     */
    public void updateCaseReminderCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);

        if (ServiceUtil.isGeneralCodeValid()) {
            if (TextUtils.areTwoStrEqIgnore(mNavigationDirection, OBGynaeUtil.FROM_TIMELINE)) {
                popupBackDefault();
            } else {
                CaseUtil.setAddCaseFragLive(false);
                Util.popupUntilPassingFragment(getAct(), PatientPagerFragment.class.getName());
            }
            return;
        }
        showLongToast(Constants.getGeneralMsg());
    }

    /**
     * Back and Cancel book nothing. They set the case reminder to "1", and the screen closes only
     * after that call succeeds.
     */
    @Override
    public void onCustomBackPress() {
        updateCaseReminder("1");
    }

    private String getCaseId() {
        return TextUtils.isTextValid(CaseDataModel.getInstance().caseId) ? CaseDataModel.getInstance().caseId : NONE;
    }

    /**
     * Resets the screen before new dates are shown: sections visible, message hidden, Save
     * disabled, all three lists emptied.
     */
    private void clearAllListData() {
        setEmptyMsg(false);
        OBGynUtil.enableSaveButton(mAQuery, false);
        mRvFirstTrimester.setAdapter(null);
        mRvSecondTrimester.setAdapter(null);
        mRvThreeTrimester.setAdapter(null);

    }

    /**
     * Always resets first, showing the sections and emptying and hiding the message. false leaves
     * that normal layout; true swaps the three sections for the missing-calendar message.
     */
    private void setEmptyMsg(boolean isShown) {
        showView(mAQuery, R.id.llFirstTrimester, R.id.llSecondTrimester, R.id.llThirdTrimester);
        ((AQuery) mAQuery.id(R.id.tv_empty_msg).text(NONE)).gone();
        if (isShown) {
            goneView(mAQuery, R.id.llFirstTrimester, R.id.llSecondTrimester, R.id.llThirdTrimester);
            ((AQuery) mAQuery.id(R.id.tv_empty_msg).text("The provider\u2019s calendar doesn\u2019t exist in this location. Please add a calendar first for this location to schedule appointments.")).visible();
        }

    }
}
