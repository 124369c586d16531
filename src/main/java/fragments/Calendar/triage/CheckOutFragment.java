/*
 * Records a patient's check-out for an appointment, in the same way as the check-in screen but
 * with the shared AddCheckOutModel singleton. newInstance supplies a display type, a subtitle type
 * and the appointment, and onCreate also resolves the patient through AppointmentUtil. initViews
 * shows the appointment's check-in time as read-only and defaults the editable check-out time to
 * now. It then fills the summary header using one of four TriageUtil setters chosen by the display
 * type. Saving first checks that check-out is not earlier than check-in, then posts a "Checked
 * out" status with the check-out time. The result is handled by updateTriageCallBack.
 */
package fragments.Calendar.triage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.triage.models.AddCheckOutModel;
import fragments.Calendar.triage.models.TriageListViewHolder;
import fragments.Calendar.triage.services.TriageService;
import fragments.ESuperBill.model.CptSearchModel;

import java.util.ArrayList;

import models.GeneralModel;
import models.Labs.ICDDataModel;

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
import util.utilities.listAdapterUtil.ListUtil;

public class CheckOutFragment extends BaseFragment {

    /**
     * KEY_D_TYPE holds the display type that selects which summary header is drawn; the other two
     * keys match those used on the check-in screen.
     */
    private static final String KEY_TYPE = "passTypeKey";
    private static final String KEY_D_TYPE = "displayDataKey";
    private static final String DATA_KEY = "passDataKey";
    /**
     * Shown by performService when the check-in time is later than the check-out time.
     */
    private final String GREATER_DATE_MSG = "Checked Out time can not be smaller than Checked In time.";

    private AQuery mAQuery;

    private EditText  mCommentsET, mCheckedInTime, mCheckedOutTime;

    private Appointment mAppointment;

    private String mType, mDataType;
    private TextView waitTimeTV, examRoomTV;

    /**
     * displayType is matched against TriageUtil.Titles in initViews, while type is used only for
     * the action bar subtitle.
     */
    public static CheckOutFragment newInstance(String displayType, String type, Appointment appointment) {
        CheckOutFragment fragment = new CheckOutFragment();

        Bundle mArgs = new Bundle();
        mArgs.putString(KEY_TYPE, type);
        mArgs.putString(KEY_TYPE, type);
        mArgs.putString(KEY_D_TYPE, displayType);
        mArgs.putSerializable(DATA_KEY, appointment);
        fragment.setArguments(mArgs);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(KEY_TYPE);
            mDataType = getArguments().getString(KEY_D_TYPE);
            mAppointment =(Appointment) getArguments().getSerializable(DATA_KEY);

            // Resolves and sets the current patient from the appointment while the arguments are
            // read, before any view exists.
            AppointmentUtil.getInstance().getPidAndSetPatient(mAppointment);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.triage_check_out_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarSubTitle("Appointment", mType, false);
        // Both time fields are set only by code or the picker, so speech input is disabled for
        // both and enabled after a delay for comments.
        disableSpeechView(mCheckedInTime,mCheckedOutTime);
        enableSpeechViewDelay(mCommentsET);

    }

    @Override
    public void onDestroyView() {
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Saves the check-out time and comment into the singleton whenever the fragment pauses.
        saveFormData();
        super.onPause();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared so only the triage menu, with its save item, is shown.
        menu.clear();
        inflater.inflate(R.menu.triage_option_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            performService();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews(View rowView) {
        waitTimeTV = (TextView) rowView.findViewById(R.id.waitTimeTextView);
        examRoomTV = (TextView) rowView.findViewById(R.id.examRoomTextView);

        mCheckedInTime = Util.getDisableFloatingInput(mAQuery,"Check In Time", R.id.checkedInTimeET,true, null, true) ;
        // Both time fields are disabled floating inputs, so neither can be typed into.
        mCheckedOutTime = Util.getDisableFloatingInput(mAQuery, "Check Out Time", R.id.checkedOutTimeET, true, null, true);
        mCommentsET = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.commentsET, false);

        // Despite its name, this picker listener writes into mCheckedOutTime, so the check-out
        // time is the only time the user can change.
        View.OnClickListener mCheckedInClickListener = TriageUtil.getDateTimeClick(getActivity(),mCheckedOutTime);

        // The check-in time comes from the appointment, converted to display format, and is shown
        // at once rather than after the delay.
        AddCheckOutModel.getInstance().checkInTime = DateTimeUtil.getDisplayDateTime(mAppointment.checkedInTime);
        mCheckedInTime.setText(AddCheckOutModel.getInstance().checkInTime);
        // markEnableOrDisableEditText returns the field, and the reference is replaced with that
        // return value.
        mCheckedInTime = Util.markEnableOrDisableEditText(mCheckedInTime,false);

        // Check-out defaults to the current time and reaches the field only when the delayed
        // runnable runs.
        AddCheckOutModel.getInstance().checkOutTime = DateTimeUtil.getCurrentDateTime(false);
        mCheckedOutTime.setOnClickListener(mCheckedInClickListener);
        ((AQuery) mAQuery.id(R.id.checkedOutTimeET)).clicked(mCheckedInClickListener);
        if (!TextUtils.isValidValues(AddCheckOutModel.getInstance().checkInTime))
            mCheckedInTime.setText(AddCheckOutModel.getInstance().checkInTime);
        // After 400 ms the check-out field shows the model's value and the comments show the
        // appointment's comment history.
        mUiHandler.postDelayed(new Runnable() {
            public void run() {
                mCheckedOutTime.setText(AddCheckOutModel.getInstance().checkOutTime);
                mCommentsET.setText(mAppointment.getCommentsHistory());

            }
        }, 400L);;
        TriageListViewHolder triageListViewHolder = new TriageListViewHolder(rowView);
        // mDataType must be non-null here. A value that matches none of the four titles leaves the
        // summary header unfilled.
        if (mDataType.equalsIgnoreCase(TriageUtil.Titles.CHECKED_IN))
            TriageUtil.getInstance().setCheckedIn(triageListViewHolder,mAppointment);
        else if (mDataType.equalsIgnoreCase(TriageUtil.Titles.PRE_EXAM)){
            TriageUtil.getInstance().setPreExam(triageListViewHolder,mAppointment);
        }
        else if (mDataType.equalsIgnoreCase(TriageUtil.Titles.EXAM)){
            TriageUtil.getInstance().setExam(triageListViewHolder,mAppointment);
        }
        else if (mDataType.equalsIgnoreCase(TriageUtil.Titles.POST_EXAM)){
            TriageUtil.getInstance().setPostExam(triageListViewHolder,mAppointment);
        }

    }

    private void handleCopayAdvance() {
    }

    private void saveDataIntoModel() {
    }

    private void saveFormData() {
        // Only the check-out time and comment are read back from the fields; checkInTime keeps the
        // value set in initViews.
        AddCheckOutModel.getInstance().checkOutTime = TextUtils.getFieldText(mCheckedOutTime);
        AddCheckOutModel.getInstance().comment = TextUtils.getFieldText(mCommentsET);
    }

    private ArrayList<CptSearchModel> getProcedureCloneData(ArrayList<CptSearchModel> cptSearchModelArrayList) {
        ArrayList<CptSearchModel> clones = new ArrayList<>();
        if (ListUtil.isValidList(cptSearchModelArrayList)) {
            for (CptSearchModel meta : cptSearchModelArrayList) {
                clones.add(meta.clone());
            }
        }
        return clones;
    }


    private ArrayList<ICDDataModel> getCloneData(ArrayList<ICDDataModel> selectedDignosises) {
        ArrayList<ICDDataModel> clones = new ArrayList<>();
        if (ListUtil.isValidList(selectedDignosises)) {
            for (ICDDataModel meta : selectedDignosises) {
                clones.add(meta.clone());
            }
        }
        return clones;
    }

    private void performService() {
        // Validation runs before anything is saved. For example, with check-in at 10:30 and
        // check-out at 10:15, the toast is shown and no request is sent.
        if (DateTimeUtil.isStartDateGreater(mCheckedInTime,mCheckedOutTime)){
            showToast(GREATER_DATE_MSG);
            return;
        }
        // The singleton is updated only after validation passes, so a rejected attempt leaves the
        // model as it was.
        saveFormData();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", AppData.getUserId());
            jsonObject.put("comment",AddCheckOutModel.getInstance().comment);
            jsonObject.put("appointment_id", mAppointment.id);
            // The status time is the check-out time, converted to server format.
            jsonObject.put("status_time", DateTimeUtil.getServerDateTime(AddCheckOutModel.getInstance().checkOutTime));
            // The status is sent as a literal string, while the check-in screen uses a
            // TriageUtil.Titles constant.
            jsonObject.put("status", "Checked out");

            // The callback target is named by the string "updateTriageCallBack", so the public
            // method below must keep that name.
            new TriageService(getActivity()).updateTriageStatus(jsonObject,new CallBack(this, "updateTriageCallBack"), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Stores the response in the GeneralModel singleton and shows its message, then pops back only
     * when the general code is "0".
     */
    public void updateTriageCallBack(Object callie, Object model){
        GeneralModel generalModel = (GeneralModel)model;
        GeneralModel.getInstance().setList(generalModel);
        showToast(Constants.getGeneralMsg());
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            popupBack();
        }

    }




}
