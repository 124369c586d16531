/*
 * Shows a form for creating or editing one care-plan event for the selected patient and sends it
 * through CCMService. newInstance packs the event, an edit flag and a wizard flag into the
 * arguments, which onCreate reads back. onViewCreated builds the inputs and spinners, then
 * populateSelectedEvent attaches the spinner adapters and fills the form. Each frequency choice
 * goes through resetSpinnerControl, which shows or hides fields and sets isOnce. addCCMEvent reads
 * isOnce to choose its checks, then sends the event, and addEventCallBack uses the response code
 * to decide whether to pop back.
 */
package fragments.CCM.event;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.CarePlanModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddEventFragment extends BaseFragment {


    /**
     * EVERY and DAILY are matched against the frequency spinner's text. resetSpinnerControl
     * matches them with a case-sensitive contains, and addCCMEvent with equalsIgnoreCase. Any
     * other value is treated as a one-time event.
     */
    private String EVERY = "Every";
    private String DAILY = "Daily";
    private String ADD_EVENT = "Add Event";
    private String UPDATE_EVENT = "Update Event";
    private String IN_APP = "inapp";
    private static final String FROM_WIZARD_KEY = "from_wizard_key";

    private String REMINDER_BEFORE_EVENT_ERROR = "Reminder date can't be after event date.";

    private String EVENT_TITLE_ALERT = "Please provide event title.";
    private EditText etEventTitle, mEventDateET, mReminderDateET, etEventFrequency, etEventDescription;
    private MaterialSpinner spinnerFreqValue, spinnerFreqTime;
    private TextView mTimesTextView;
    private CCMService ccmService;
    private static String EVENT_KEY="event";
    CarePlanModel.CCMEvent mSelectedEvent;
    private static final String KEY_EDIT = "editKey";
    private ListView healthConditionList;
    /**
     * Holds the health conditions linked to the event. The picker callback and the list adapter
     * callback each replace this reference, and on save its ids are sent as one string.
     */
    private ArrayList<ProblemData> healthData;
    private ImageView addHealthConditionImg;
    private boolean isFromWizard;

    /**
     * Set only by resetSpinnerControl, and true only for a frequency that is neither Every nor
     * Daily. When true, addCCMEvent skips the count and interval checks and requires an event date
     * instead. It starts false, so the frequency checks apply until a value is chosen or loaded.
     */
    private boolean isOnce = false;
    private static final String FREQUECNY_EMPTY_VALUE_MSG = "Frequency can't be empty or 0";

    /**
     * The arguments go into a Bundle so they can be read again in onCreate. The event travels with
     * putSerializable and may be null when a new event is added.
     */
    public static AddEventFragment newInstance(CarePlanModel.CCMEvent selectedEvent,boolean isEdit,boolean isFromWizard) {
        AddEventFragment fragment = new AddEventFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_EDIT,isEdit);
        args.putSerializable(EVENT_KEY,selectedEvent);
        args.putBoolean(FROM_WIZARD_KEY,isFromWizard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    /**
     * Chooses the button label (Update or Save), the subtitle, and the edit flag passed to
     * CCMService.addCCMEvent.
     */
    private boolean isEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
        // mSelectedPatient supplies the pid and the last CCM encounter id that addCCMEvent sends.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        if (getArguments() != null) {
            mSelectedEvent = (CarePlanModel.CCMEvent) getArguments().getSerializable(EVENT_KEY);
            isEdit = getArguments().getBoolean(KEY_EDIT);
            isFromWizard = getArguments().getBoolean(FROM_WIZARD_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ccm_add_event, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every later view lookup goes through mAQuery, so it must be bound to this view before
        // the helper calls below run.
        mAQuery = new AQuery(getActivity(), view);
        healthData = new ArrayList<>();
        mTimesTextView = Util.setTextViewFontSize(mAQuery.id(R.id.tvTimes).getTextView());
        etEventTitle = Util.getFloatingLabelInput(mAQuery, "Event Title", R.id.etEventTitle, 80, true);
        etEventDescription = Util.getFloatingLabelCommentInput(mAQuery, "Description", R.id.edtComment, false);
        mEventDateET = Util.getDisableFloatingInputNoFocus(mAQuery, "Event Date", R.id.etEventDate,true,null,true);
        // The event date starts hidden. Only the one-time branch of resetSpinnerControl shows and
        // enables it.
        mAQuery.id(R.id.etEventDate).gone();

        mReminderDateET = Util.getDisableFloatingInputNoFocus(mAQuery, "Reminder Date", R.id.etReminderDate,false,null,true);
        etEventFrequency = Util.getNumberFloatingInput(mAQuery, "Value", R.id.editTextFrequency, 3, true);
        etEventFrequency.setGravity(Gravity.CENTER);
        setupHealthConditionsList();

        // Both spinners must exist before populateSelectedEvent runs at the end of this method,
        // because that call attaches their adapters.
        spinnerFreqValue = getSpinner("Frequency", R.id.spinnerFreqValue, true, null);
        spinnerFreqTime = getSpinner("Interval", R.id.spinnerFreqTime, true, null);

        mAQuery.id(R.id.btnSave).getButton().setOnClickListener(view1 -> {
            Util.hideKeyboardOfEditText(etEventTitle, getActivity());
            addCCMEvent();
        });

        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(v -> onCustomBackPress());

        // The listener is set on the EditText and again on the view with the same id through
        // AQuery. Either tap opens a date picker that writes into the field.
        mEventDateET.setOnClickListener(mStartDateListener);
        mAQuery.id(R.id.etEventDate).clicked(mStartDateListener);

        mReminderDateET.setOnClickListener(mReminderDateListener);
        mAQuery.id(R.id.etReminderDate).clicked(mReminderDateListener);

        // Both branches call populateSelectedEvent, because it also installs the spinner adapters.
        // It must run even for a new event, when mSelectedEvent is null.
        if(isEdit) {
            mAQuery.id(R.id.btnSave).getButton().setText(CCMUtils.UPDATE);
            populateSelectedEvent(mSelectedEvent,true);
        } else {
            mAQuery.id(R.id.btnSave).getButton().setText(CCMUtils.SAVE);
            populateSelectedEvent(mSelectedEvent,false);
            isEdit = false;
        }
    }

    private void setupHealthConditionsList() {

        // When the picker returns, healthData is cleared first. It is replaced only when the
        // result is non-null, so a null result leaves an empty list, and the adapter is rebuilt
        // either way.
        AssociateProblemsUtil.addHealthConditions(getAct(), mAQuery,healthData, (HealthData) -> {
            healthData.clear();
            if (HealthData != null) {
                healthData = HealthData;
                AssociateProblemsUtil.setHealthConditionData(HealthData);
            }
            setHealthConditionsAdapter();
        }, CCMUtils.HC_FROM_CCM);

        healthConditionList = Util.getListViewWithEmptyView(mAQuery);
        healthData = new ArrayList<>();
        setHealthConditionsAdapter();
    }

    /**
     * Nothing is set when ListUtil.isValidList rejects the list, so any earlier adapter stays in
     * place. The adapter callback hands back its data, which replaces healthData.
     */
    private void setHealthConditionsAdapter() {
        if (ListUtil.isValidList(healthData)) {
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, healthConditionList, healthData, (adapterData) -> {
                healthData = adapterData;
                Util.setListViewLayoutParam(mAQuery, healthConditionList);
            });
        }
    }

    //Populate the selected event
    private void populateSelectedEvent(CarePlanModel.CCMEvent obj,boolean isEdit){
        mSelectedEvent = obj;
        populateEventFrequency();
        if(obj!=null) {
            etEventTitle.setText(obj.name);
            etEventDescription.setText(obj.description);

            // Server dates come as yyyy-MM-dd and are shown as MM/dd/yyyy. The server's empty-date
            // constant is skipped so the field stays blank.
            if(TextUtils.isValidValues(obj.event_date) && !obj.event_date.equalsIgnoreCase(Constants.DEFAULT_SERVER_EMPTY_DATE)){
                String appointment_date = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy",obj.event_date);
                mEventDateET.setText(appointment_date);
            }

            if(obj.reminder_date != null && !obj.reminder_date.isEmpty() && !obj.reminder_date.equalsIgnoreCase(Constants.DEFAULT_SERVER_EMPTY_DATE)) {
                String reminder_date = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy",obj.reminder_date);
                mReminderDateET.setText(reminder_date);
            }
            // frequency.time is stored as count~interval. For example, "2~Times" splits into count
            // 2, which fills the frequency input, and "Times", which is passed as strArr. A
            // one-time event stores "", which splits into [""]. Index 1 then throws, the catch
            // leaves strArr empty, and the count field gets "".
            if(obj.frequency != null && obj.frequency.time != null && obj.frequency.type != null) {
                String[] frequency = obj.frequency.time.split("~");
                String strArr = "";
                try {
                    strArr = obj.frequency.time.split("~")[1];
                } catch(Exception e) { }
                // isManual is false here, so for an Every type resetSpinnerControl also selects
                // the stored type in the value spinner. The call below then selects it for every
                // type.
                resetSpinnerControl(obj.frequency.type, strArr, obj.frequency.type, false);
                if (frequency.length > 0) {
                    etEventFrequency.setText(frequency[0]);
                }

                if(obj.frequency != null && obj.frequency.type != null) {
                    SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, obj.frequency.type);
                }

                if(obj.healthData != null) {
                    healthData = obj.healthData;
                    setHealthConditionsAdapter();
                }
            }
        }
    }


    /**
     * These hold the last values picked through the spinner listeners. addCCMEvent reads the
     * spinner text directly when it builds the saved frequency.
     */
    private String strSpinnerFreqValue = "";
    private String strSpinnerFreqTime = "";

    @Override
    public void onStart() {
        super.onStart();
        // The action bar always shows the add title; only the subtitle differs when editing.
        // Speech input is left on only for the description field.
        setActionBarTitle(ADD_EVENT, mSelectedPatient,false);
        if(isEdit) {
            setTitleBarBelowText(UPDATE_EVENT);
        } else {
            setTitleBarBelowText(ADD_EVENT);
        }
        disableSpeechView(etEventTitle,etEventFrequency,mEventDateET,mReminderDateET);
        enableSpeechView(etEventDescription);
    }

    //populate event values
    private void populateEventFrequency(){
        // The interval list comes from frequency_time_array and the value list from
        // frequency_value_array_event. The interval list is final so the value listener can read
        // its first entry.
        final ArrayList<String> spinnerArray =  new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.frequency_time_array)));
        ArrayList<String> spinnerValueFreq = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.frequency_value_array_event)));

        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerFreqValue, SpinnerUtil.getSpinnerDataForString(spinnerValueFreq), new SpinnerUtil.onSelectedItemListener() {
            @Override
            public void onSelected(SpinnerItem item) {
                String itemValue = (String) item.dataItem;
                if (itemValue != null) {
                    strSpinnerFreqValue = itemValue;
                    // When the user picks a frequency value, the interval spinner is reset to the
                    // first interval entry, but only in the Every case.
                    String strArr = spinnerArray.get(0);
                    resetSpinnerControl(itemValue, strArr, "", true);
                }
            }
        });

        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerFreqTime, SpinnerUtil.getSpinnerDataForString(spinnerArray), new SpinnerUtil.onSelectedItemListener() {
            @Override
            public void onSelected(SpinnerItem item) {
                String itemTime = (String) item.dataItem;
                if (itemTime != null) {
                    strSpinnerFreqTime = itemTime;
                }
            }
        });
    }

    /**
     * Sets up the form for one of three modes. Every shows the interval spinner, the count input
     * and the reminder date, and hides the event date. Daily shows the count with its times label
     * and hides both the interval and the reminder. Any other value hides the count and label as
     * INVISIBLE, keeping their layout space, and shows and enables the event date. strVal is
     * applied to the value spinner only when isManual is false, that is, when loading a saved
     * event.
     */
    private void resetSpinnerControl(String itemValue, String strArr, String strVal, boolean isManual){
        if (itemValue.contains(EVERY)) {
            mAQuery.id(R.id.spinnerFreqTime).visible();
            if (!isManual) {
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, strVal);
            }
            if (TextUtils.isValidValues(strArr)) {
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqTime, strArr);
            }
            mAQuery.id(R.id.editTextFrequency).visible();
            mTimesTextView.setVisibility(View.GONE);

            mAQuery.id(R.id.etEventDate).gone();
            mAQuery.id(R.id.etEventDate).getView().setEnabled(false);

            mAQuery.id(R.id.etReminderDate).visible();
            isOnce = false;
        } else if (itemValue.contains(DAILY)) {
            mAQuery.id(R.id.spinnerFreqTime).gone();
            mAQuery.id(R.id.editTextFrequency).visible();
            mTimesTextView.setVisibility(View.VISIBLE);

            mAQuery.id(R.id.etEventDate).gone();
            mAQuery.id(R.id.etEventDate).getView().setEnabled(false);

            mAQuery.id(R.id.etReminderDate).gone();
            isOnce = false;
        } else {
            mAQuery.id(R.id.spinnerFreqTime).gone();
            mAQuery.id(R.id.editTextFrequency).invisible();
            mTimesTextView.setVisibility(View.INVISIBLE);

            mAQuery.id(R.id.etEventDate).visible();
            mAQuery.id(R.id.etEventDate).getView().setEnabled(true);

            mAQuery.id(R.id.etReminderDate).visible();
            isOnce = true;
        }
    }

    //add/update event
    private void addCCMEvent(){

        // The title is checked before anything else, and an empty title stops the save with a
        // toast.
        if(!TextUtils.validateInputField(etEventTitle)){
            ToastUtil.getInstance().showToastMsg(getActivity(),EVENT_TITLE_ALERT);
            return;
        }

        CarePlanModel.CCMEvent ccmEvent = new CarePlanModel.CCMEvent();

        String isInApp = IN_APP;
        String freqCount = etEventFrequency.getText()+"";

        CarePlanModel.CCMFrequency ccmFrequency = new CarePlanModel.CCMFrequency();
        ccmFrequency.type = strSpinnerFreqValue;

        String spinnerValue = spinnerFreqValue.getText().toString();
        String spinnerTime = spinnerFreqTime.getText().toString();

        // The count defaults to 1 and is used only to build the Daily and Every time strings. For
        // a repeating event, the spinner value must be non-empty and the count a positive int.
        // Every also needs an interval. For example, Daily with count "0" is rejected, while count
        // "4" gives time "4~Times".
        int i = 1;
        if(!isOnce) {
            if (!TextUtils.isValidValues(spinnerValue)) {
                ToastUtil.getInstance().showToastMsg(getActivity(), FREQUECNY_EMPTY_VALUE_MSG);
                return;
            } else if (TextUtils.isNotPositiveInt(freqCount)) {
                ToastUtil.getInstance().showToastMsg(getActivity(), FREQUECNY_EMPTY_VALUE_MSG);
                return;
            } else {
                i = TextUtils.getIntegerValue(freqCount);
                if (spinnerValue.equalsIgnoreCase(EVERY)) {
                    if (!TextUtils.isValidValues(spinnerTime)) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Please select frequency interval");
                        return;
                    }
                }
            }
        }

        if(spinnerValue.equalsIgnoreCase(DAILY)){
            ccmFrequency.time = i + "~Times";
            ccmFrequency.type = spinnerValue;
        } else if(spinnerValue.equalsIgnoreCase(EVERY)){
            // Every with count 2 and the interval text X is saved as "2~X". Any other value is
            // saved with an empty time.
            ccmFrequency.time = i+"~"+spinnerTime;
            ccmFrequency.type = spinnerValue;
        } else {
            ccmFrequency.time = "";
            ccmFrequency.type = spinnerValue;
        }

        ccmEvent.pid = mSelectedPatient.pid;
        // New events get an empty id. Edits reuse the loaded event's id.
        if(mSelectedEvent != null && mSelectedEvent.id != null){
            ccmEvent.id = mSelectedEvent.id;
        } else {
            ccmEvent.id = "";
        }

        ccmEvent.name = etEventTitle.getText()+"";
        ccmEvent.description = etEventDescription.getText()+"";
        ccmEvent.reminder_settings = isInApp;

        // The event date is required only for one-time events. Its field is hidden in the other
        // modes, but any text it still holds is converted and sent.
        String event_date = mEventDateET.getText()+"";
        if(isOnce) {
            if(!TextUtils.isValidValues(event_date)) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Event date can't be empty.");
                return;
            }
        }

        // Display dates are converted back to yyyy-MM-dd for the server.
        if(TextUtils.isValidValues(event_date)) {
            ccmEvent.event_date = DateTimeUtil.getFormattedDate("MM/dd/yyyy","yyyy-MM-dd", event_date);
        }
        String reminder_date = mReminderDateET.getText()+"";
        if(TextUtils.isValidValues(reminder_date)) {
            ccmEvent.reminder_date = DateTimeUtil.getFormattedDate( "MM/dd/yyyy","yyyy-MM-dd", reminder_date);
        }

        // The date comparison runs only when both dates are present, and it uses the MM/dd/yyyy
        // display strings. A reminder that isStartDateGreater reports as later than the event date
        // stops the save.
        boolean isReminderIsValid = TextUtils.isValidValues(event_date) && TextUtils.isValidValues(reminder_date) && DateTimeUtil.isStartDateGreater(reminder_date,event_date) ? true : false;
        if(isReminderIsValid){
            ToastUtil.getInstance().showToastMsg(getActivity(), REMINDER_BEFORE_EVENT_ERROR);
            return;
        }

        ccmEvent.frequency.time = ccmFrequency.time;
        ccmEvent.frequency.type = ccmFrequency.type;
        String healthConditionIds = "";
        // With no linked conditions, an empty id string is sent.
        if(!healthData.isEmpty()) {
            healthConditionIds = AssociateProblemsUtil.getProblemIds(healthData);
        }
        // The callback is named by this string, so it must match the name of the public method
        // below.
        ccmService.addCCMEvent(ccmEvent, healthConditionIds,mSelectedPatient.getLastCcmEncounterId(),isEdit,new CallBack(this,"addEventCallBack"));
    }

    //callback method, get model data
    public void addEventCallBack(Object caller, Object iResponse) {
        // The response is stored in the shared GeneralModel instance and read back from it. Its
        // message is always shown. Only code "0" counts as success, and it pops back to the plan
        // pager when opened from the wizard, or to the summary pager otherwise. Any other code
        // keeps the form open.
        GeneralModel.getInstance().setList((GeneralModel) iResponse);
        String code = GeneralModel.getInstance().response.code+"";
        String message = GeneralModel.getInstance().response.message+"";
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
        if (code.equalsIgnoreCase("0")) {
            if(isFromWizard) {
                Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_PLAN_PAGER);
            } else {
                Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_SUMMARY_PAGER);
            }
        }
    }

    //Event Date Listener
    private View.OnClickListener mStartDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chosen date is written into mEventDateET in the same MM/dd/yyyy form that
            // addCCMEvent parses.
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEventDateET, true, false);
        }
    };

    //Event Reminder Date Listener
    private View.OnClickListener mReminderDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mReminderDateET,true, false);
        }
    };

    @Override
    public void showHideKeyboard(boolean shouldShow) {
        // The bottom buttons are hidden while the keyboard is shown and restored when it closes.
        if (shouldShow) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    /**
     * Only the title decides whether to confirm. A non-blank title asks before leaving, and choice
     * 0 confirms the discard. A blank title leaves at once, even if other fields were filled.
     */
    private void showDiscardConfirmation() {
        String msg = etEventTitle.getText().toString() + "";
        if (!msg.trim().isEmpty() && msg.trim().length() > 0) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, which -> {
                if (which == 0) {
                    super.onCustomBackPress();
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }

}
