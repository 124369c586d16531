/*
 * Builds the form for a patient screening: a type, a frequency (Every with a count and interval,
 * Daily with a count, or as needed) and associated health conditions. It sends them through
 * ScreeningService.addPatientScreening. onCreate reads the optional ScreeningData argument.
 * onViewCreated wires the inputs and, for an existing screening, fixes the type and preloads the
 * conditions before asking for the type list. getScreeningTypeCallBack fills the spinners and
 * restores the saved frequency. showFrequencyValue sets isAsNeeded, which decides which checks
 * saveScreening runs and how it encodes the time. Both server callbacks are passed to CallBack by
 * name.
 */
package fragments.Screening;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.screening1.models.ScreeningTypeModel;

import java.util.ArrayList;
import java.util.Arrays;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Adds a screening for the selected patient, or modifies the one passed to getInstance (its type
 * then stays fixed).
 */
public class ScreeningSignFragment extends BaseFragment {
    /**
     * Bundle key under which getInstance stores the screening and onCreate reads it back.
     */
    private static final String SCREENING_DATA_KEY = "screeningData";
    private String ADD_SCREENING = "Add Screening";
    private String MODIFY_SCREENING = "Modify Screening";
    /**
     * saveScreening matches the spinner text against EVERY and DAILY with equalsIgnoreCase, while
     * showFrequencyValue and the restore use contains with the CCMUtils constants.
     */
    private String EVERY = "Every";
    private String DAILY = "Daily";
    private ScreeningService mScreeningService;
    private ScreeningListModel.ScreeningData mScreeningData;
    private ScreeningTypeModel.ScreeningType mScreeningType;
    private MaterialSpinner spinnerType, spinnerFreqValue, spinnerFreqTime;
    private EditText etFrequency;
    private TextView mTvTimes;
    private ListView healthConditionList;
    /**
     * Replaced wholesale by the condition picker, by the list adapter's callback and, in modify
     * mode, by the saved list.
     */
    private ArrayList<ProblemData> healthData = new ArrayList<>();
    /**
     * Set only by showFrequencyValue; true skips the count and frequency checks in saveScreening
     * and leaves the count blank on restore.
     */
    private boolean isAsNeeded = false;

    /**
     * Null opens the screen to add a screening.
     */
    public static ScreeningSignFragment getInstance(ScreeningListModel.ScreeningData screeningData) {
        ScreeningSignFragment fragment = new ScreeningSignFragment();
        Bundle args = new Bundle();
        args.putSerializable(SCREENING_DATA_KEY, screeningData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mScreeningService = new ScreeningService(getActivity());
        // Null means add mode; non-null changes the title, the save button text and the type
        // spinner.
        mScreeningData = (ScreeningListModel.ScreeningData) getArguments().getSerializable(SCREENING_DATA_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screening_sign, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        spinnerType = SpinnerUtil.getCustomSpinner(getActivity(), "Select Screening Type", R.id.spScreeningType, true, null);
        spinnerFreqValue = SpinnerUtil.getCustomSpinner(getActivity(), "Frequency", R.id.spinnerFreqValue, true, null);
        spinnerFreqTime = SpinnerUtil.getCustomSpinner(getActivity(), "Interval", R.id.spinnerFreqTime, true, null);
        etFrequency = Util.getNumberFloatingInput(mAQuery, "Value", R.id.etFrequency, 3, true);
        etFrequency.setGravity(Gravity.CENTER);
        mTvTimes = Util.setTextViewFontSize(mAQuery.id(R.id.tvTimes).getTextView());

        // The picker may return null; it is swapped for an empty list so later
        // healthData.isEmpty() calls never meet null.
        AssociateProblemsUtil.addHealthConditions(getActivity(), mAQuery, healthData, (data) -> {
            healthData = data != null ? data : new ArrayList<>();
            AssociateProblemsUtil.setHealthConditionData(healthData);
            setHealthConditionsAdapter();
        }, CCMUtils.HC_FROM_CCM);
        healthConditionList = Util.getListViewWithEmptyView(mAQuery);

        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener((v) -> popupBack());
        mAQuery.id(R.id.btnSave).getButton().setOnClickListener((v) -> saveScreening());
        if (mScreeningData != null) {
            mAQuery.id(R.id.btnSave).text(getStr(R.string.update));
            // A type is built from the saved id and name, so saveScreening has mScreeningType
            // without a spinner pick; the spinner is disabled showing that name.
            mScreeningType = new ScreeningTypeModel.ScreeningType();
            mScreeningType.id = mScreeningData.screeningType.id;
            mScreeningType.name = mScreeningData.screeningType.name;
            SpinnerUtil.disableSpinner(getActivity(), spinnerType, mScreeningType.name);
            // Only a valid saved list replaces the empty default.
            if (ListUtil.isValidList(mScreeningData.associatedConditionsList)) {
                healthData = mScreeningData.associatedConditionsList;
            }
        }
        // Runs after the modify-mode preload, so saved conditions show at once; with an empty list
        // no adapter is set.
        setHealthConditionsAdapter();
        // The frequency spinners get adapters only in this call's callback, so they stay empty
        // until it returns code 0.
        mScreeningService.getScreeningTypes("provider", new CallBack(this, "getScreeningTypeCallBack"), true);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText(mScreeningData == null ? ADD_SCREENING : MODIFY_SCREENING);
    }

    private void setHealthConditionsAdapter() {
        if (ListUtil.isValidList(healthData)) {
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, healthConditionList, healthData, (data) -> {
                healthData = data;
                Util.setListViewLayoutParam(mAQuery, healthConditionList);
            });
        }
    }

    /**
     * Named in the CallBack of getScreeningTypes. Fills the type list (add mode only) and the
     * frequency spinners, then shows the saved frequency when modifying.
     */
    public void getScreeningTypeCallBack(Object caller, Object model) {
        ScreeningTypeModel.getInstance().setList((ScreeningTypeModel) model);
        // Any code other than "0" stops here; "" + code turns a null code into "null", which fails
        // the check.
        if (!("" + ScreeningTypeModel.getInstance().response.code).equalsIgnoreCase("0")) {
            return;
        }
        // In modify mode the type is fixed, so the list of types is not offered.
        if (mScreeningData == null) {
            ArrayList<SpinnerItem> items = new ArrayList<>();
            for (ScreeningTypeModel.ScreeningType type : ScreeningTypeModel.getInstance().response.data) {
                SpinnerItem item = new SpinnerItem();
                item.displayItem.put("title", type.name);
                item.dataItem = type;
                items.add(item);
            }
            SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerType, items,
                    (clickedItem) -> mScreeningType = (ScreeningTypeModel.ScreeningType) clickedItem.dataItem);
        }
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerFreqTime, SpinnerUtil.getSpinnerDataForString(
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.frequency_time_array)))), (clickedItem) -> {
        });
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerFreqValue, SpinnerUtil.getSpinnerDataForString(
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.frequency_value_array)))), (clickedItem) -> {
            // A pick only changes which inputs show; the value itself is read later from the
            // spinner's text.
            if (clickedItem.dataItem != null) {
                showFrequencyValue((String) clickedItem.dataItem);
            }
        });
        // The frequency is restored only when the saved one has a type.
        if (mScreeningData != null && mScreeningData.frequency.type != null) {
            // The saved time reads "count~unit", e.g. "2~Weeks" or "3~Times".
            String[] time = (mScreeningData.frequency.time + "").split("~");
            // Runs first so isAsNeeded matches the saved type before the count is filled.
            showFrequencyValue(mScreeningData.frequency.type);
            if (!isAsNeeded) {
                etFrequency.setText(time.length == 2 ? time[0] : "");
            }
            if (mScreeningData.frequency.type.contains(CCMUtils.EVERY)) {
                // The last part is the interval, "Weeks" in "2~Weeks"; with no "~" it is the whole
                // string.
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqTime, time[time.length - 1]);
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.EVERY);
            } else if (mScreeningData.frequency.type.contains(CCMUtils.DAILY)) {
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.DAILY);
            } else {
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.AS_NEEDED);
            }
        }
    }

    /**
     * Every asks for a count and an interval, Daily for a count of times, anything else is as
     * needed and asks for neither.
     */
    private void showFrequencyValue(String freqValue) {
        // Matching uses contains and tests Every before Daily; a value matching neither is treated
        // as as needed.
        if (freqValue.contains(CCMUtils.EVERY)) {
            mAQuery.id(R.id.spinnerFreqTime).visible();
            mAQuery.id(R.id.etFrequency).visible();
            mTvTimes.setVisibility(View.GONE);
            isAsNeeded = false;
        } else if (freqValue.contains(CCMUtils.DAILY)) {
            mAQuery.id(R.id.spinnerFreqTime).gone();
            mAQuery.id(R.id.etFrequency).visible();
            mTvTimes.setVisibility(View.VISIBLE);
            isAsNeeded = false;
        } else {
            mAQuery.id(R.id.spinnerFreqTime).gone();
            // The count field becomes invisible and keeps its space, while the interval spinner is
            // gone and collapses.
            mAQuery.id(R.id.etFrequency).invisible();
            mTvTimes.setVisibility(View.INVISIBLE);
            isAsNeeded = true;
        }
    }

    private void saveScreening() {
        // In add mode the type exists only after a spinner pick; modify mode sets it in
        // onViewCreated.
        if (mScreeningType == null) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Screening type can't be empty.");
            return;
        }
        String frequencyValue = spinnerFreqValue.getText().toString();
        // As needed skips all three checks, so an empty count is accepted.
        if (!isAsNeeded) {
            if (TextUtils.isNotPositiveInt(etFrequency.getText().toString())) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Frequency can't be empty or 0");
                return;
            }
            if (frequencyValue.isEmpty()) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Select frequency and try again");
                return;
            }
            // Only Every needs an interval; Daily always uses the fixed unit "Times".
            if (frequencyValue.equalsIgnoreCase(EVERY) && spinnerFreqTime.getText().toString().isEmpty()) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please select frequency interval");
                return;
            }
        }
        // With Daily, a count of "3" gives "3~Times"; with Every, "2" and the interval "Weeks"
        // give "2~Weeks", the "count~unit" form split on restore.
        int count = TextUtils.getIntegerValue(etFrequency.getText().toString());
        String freqTime;
        if (frequencyValue.equalsIgnoreCase(DAILY)) {
            freqTime = count + "~Times";
        } else if (frequencyValue.equalsIgnoreCase(EVERY)) {
            freqTime = count + "~" + spinnerFreqTime.getText().toString();
        } else {
            // Any other spinner text sends CCMUtils.AS_NEEDED as the time and an empty frequency
            // value.
            freqTime = CCMUtils.AS_NEEDED;
            frequencyValue = "";
        }
        // No conditions send "", otherwise the ids joined by AssociateProblemsUtil.
        String conditions = healthData.isEmpty() ? "" : AssociateProblemsUtil.getProblemIds(healthData);
        // The id is "" in add mode and the saved id in modify mode; the encounter id is the
        // patient's last CCM encounter.
        mScreeningService.addPatientScreening(mScreeningData == null ? "" : mScreeningData.id, conditions,
                mScreeningType.name, mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), mScreeningType.id,
                freqTime, frequencyValue, CCMUtils.IN_APP, new CallBack(this, "addScreeningCallBack"), true);
    }

    /**
     * Closes the screen on code 0; the server message shows either way.
     */
    public void addScreeningCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // "" + code compares the code as text, so a numeric or string 0 both close the screen.
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            popupBack();
        }
        // The message shows after popupBack on success as well; a null message shows as "null".
        ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message + "");
    }

    @Override
    public void showHideKeyboard(boolean isVisible) {
        if (isVisible) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }
}
