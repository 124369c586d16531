/*
 * Records a patient's check-in for one appointment, using a type string and a serialized
 * Appointment supplied through newInstance. initViews builds a read-only check-in time field
 * driven by a date-time picker and a comments field, seeds the shared AddCheckInDataModel
 * singleton with the current time, and fills both fields 400 ms later. onPause and performService
 * both copy the field text back into that singleton, so it holds the latest edits. The save menu
 * item posts a JSON status update through TriageService. updateTriageCallBack shows the server
 * message and leaves the screen only when the general code is "0".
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
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.triage.models.AddCheckInDataModel;
import fragments.Calendar.triage.models.TriageListViewHolder;
import fragments.Calendar.triage.services.TriageService;

import java.util.ArrayList;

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
import util.utilities.listAdapterUtil.ListUtil;

// for CheckIn Fragment
public class CheckInFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance (writer) and onCreate (reader); both sides must use the
     * same strings.
     */
    private static final String KEY_TYPE = "passTypeKey";
    private static final String DATA_KEY = "passDataKey";

    private AQuery mAQuery;

    private EditText mCommentsET, mCheckedInTime;

    private Appointment mAppointment;

    private String mType;
    private TextView waitTimeTV, examRoomTV;

    private View.OnClickListener mInsuranceClickListener = view -> {};

    /**
     * Packs the subtitle type and the appointment into the fragment arguments, so they are
     * available again after the fragment is recreated.
     */
    public static CheckInFragment newInstance(String type, Appointment appointment) {
        CheckInFragment fragment = new CheckInFragment();

        Bundle mArgs = new Bundle();
        mArgs.putString(KEY_TYPE, type);
        mArgs.putSerializable(DATA_KEY, appointment);
        fragment.setArguments(mArgs);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mType and mAppointment stay null, and later steps that read
        // mAppointment depend on it being set.
        if (getArguments() != null) {
            mType = getArguments().getString(KEY_TYPE);
            mAppointment =(Appointment) getArguments().getSerializable(DATA_KEY);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.triage_check_in_layout, container, false);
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
        // The check-in time is set only through the picker, so speech input is turned off for it,
        // while the comments field gets speech input after a delay.
        disableSpeechView(mCheckedInTime);
        enableSpeechViewDelay(mCommentsET);

    }

    @Override
    public void onDestroyView() {
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, so only the triage menu is shown
        // for this screen.
        menu.clear();
        inflater.inflate(R.menu.triage_option_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_save) {
            performService();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews(View rowView) {
        waitTimeTV = (TextView) rowView.findViewById(R.id.waitTimeTextView);
        examRoomTV = (TextView) rowView.findViewById(R.id.examRoomTextView);

        // A disabled floating input: the user cannot type a time, and the value comes from the
        // picker listener attached below.
        mCheckedInTime = Util.getDisableFloatingInput(mAQuery,"Check In Time", R.id.checkedInTimeET,true, null, true);
        mCommentsET = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.commentsET, false);

        View.OnClickListener mCheckedInClickListener = TriageUtil.getDateTimeClick(getActivity(),mCheckedInTime);
        mCheckedInTime.setOnClickListener(mCheckedInClickListener);
        // Seeds the shared model with the current time before the delayed runnable reads it, so
        // the field defaults to now.
        AddCheckInDataModel.getInstance().checkInTime = DateTimeUtil.getCurrentDateTime(false);
        ((AQuery) mAQuery.id(R.id.checkedInTimeET)).clicked(mCheckedInClickListener);
        TriageListViewHolder triageListViewHolder = new TriageListViewHolder(rowView);
        // Fills the summary views in the layout from the appointment, in the checked-in form.
        TriageUtil.getInstance().setCheckedIn(triageListViewHolder,mAppointment);

        // The fields are filled 400 ms later on the UI handler, reading checkInTime at that
        // moment, and the comments start from the appointment's comment history.
        mUiHandler.postDelayed(new Runnable() {
            public void run() {

                mCheckedInTime.setText(AddCheckInDataModel.getInstance().checkInTime);
                mCommentsET.setText(mAppointment.getCommentsHistory());

            }
        }, 400L);
    }

    @Override
    public void onPause() {
        // Copies the field text into the singleton whenever the fragment pauses, so the values
        // outlive the view.
        saveFormData();
        super.onPause();
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    private void handleCopayAdvance() {
    }

    private void saveFormData() {
        // TextUtils.getFieldText reads each field's current text into the shared model,
        // overwriting any earlier values.
        AddCheckInDataModel.getInstance().checkInTime = TextUtils.getFieldText(mCheckedInTime);
        AddCheckInDataModel.getInstance().comment = TextUtils.getFieldText(mCommentsET);
    }
    private void saveDataIntoModel() {
    }

    private void performService() {
        // Refreshes the model from the fields first, so edits made since the last pause are sent.
        saveFormData();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", AppData.getUserId());
            jsonObject.put("comment",AddCheckInDataModel.getInstance().comment);
            jsonObject.put("appointment_id", mAppointment.id);
            // The time is kept in display format and converted to the server format only when the
            // request is built.
            jsonObject.put("status_time", DateTimeUtil.getServerDateTime(AddCheckInDataModel.getInstance().checkInTime));
            jsonObject.put("status", TriageUtil.Titles.CHECKED_IN);


            // The callback target is named by the string "updateTriageCallBack", so renaming that
            // method must be matched here.
            new TriageService(getActivity()).updateTriageStatus(jsonObject,  new CallBack(this, "updateTriageCallBack"), true);
        } catch (Exception e) {
            // Any exception while building or sending the request is only logged; the user sees no
            // message.
            Logger.logException(e);
        }
    }

    /**
     * Stores the response in the GeneralModel singleton, then reads the message and code from
     * Constants. Code "0" pops back to the previous screen; any other code leaves the user here
     * with the toast.
     */
    public void updateTriageCallBack(Object callie, Object model){
        GeneralModel generalModel = (GeneralModel)model;
        GeneralModel.getInstance().setList(generalModel);
        showToast(Constants.getGeneralMsg());
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            popupBack();
        }
    }

    private ArrayList<InsuranceMeta> getCloneData(ArrayList<InsuranceMeta> selectedInsuranceList) {
        ArrayList<InsuranceMeta> clones = new ArrayList<>();
        if (ListUtil.isValidList(selectedInsuranceList)) {
            for (InsuranceMeta meta : selectedInsuranceList) {
                clones.add(meta.clone());
            }
        }
        return clones;
    }

}
