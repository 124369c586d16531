/*
 * Runs the add-or-edit form for a patient screening, with a type spinner, a frequency kind
 * spinner, a count field, an interval spinner and a list of associated health conditions. onCreate
 * reads an optional ScreeningData from the arguments, and a non-null value puts the form in edit
 * mode: the title and button change, the type is locked and stored conditions are shown.
 * onViewCreated builds the controls, then requests screening types, and their callback fills the
 * spinners and, in edit mode, restores the stored frequency. saveScreening checks the input,
 * encodes the frequency and sends it through ScreeningService, and its callback leaves the screen
 * on response code 0. The isAsNeeded flag is shared: populateFrequencyValues sets it and
 * saveScreening reads it to skip the count checks.
 */
package fragments.screening1.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.screening1.models.ScreeningListModel;
import fragments.screening1.models.ScreeningTypeModel;
import fragments.screening1.services.ScreeningService;

import java.util.ArrayList;
import java.util.Arrays;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listviewAdapterWithCross.ListViewWithCrossAdapter;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ScreeningSignFragment1 extends BaseFragment {

    private MaterialSpinner spinnerType, spinnerFreqValue, spinnerFreqTime;
    private ScreeningTypeModel.ScreeningType mScreeningType;
    /**
     * Toast text used when Save is pressed before any screening type is chosen or restored.
     */
    private String SCREENING_EMPTY_MSG = "Screening type can't be empty.";
    /**
     * Bundle key that getInstance writes and onCreate reads the ScreeningData under.
     */
    private static final String SCREEN_PASS_KEY = "screenPassKey";
    private ScreeningService mScreeningService;
    private ArrayList<ProblemData> healthData;
    private EditText etFrequency;
    private LinearLayout llReminderParent;
    private TextView mTvTimes;
    private ImageView addHealthConditionImg;
    private ListViewWithCrossAdapter listViewWithCrossAdapter;
    private ListView healthConditionList;
    private String ADD_SCREENING = "Add Screening";
    private String EDIT_SCREENING = "Edit Screening";
    /**
     * Null means add mode; otherwise the screening being edited, whose id is sent on save.
     */
    private ScreeningListModel.ScreeningData mSelectedScreenData;
    private String typeScreening = "screening";
    private String EVERY = "Every";
    private String DAILY = "Daily";
    /**
     * True when the chosen frequency kind is neither Every nor Daily, so saveScreening skips the
     * count and interval checks.
     */
    private boolean isAsNeeded = false;
    /**
     * Last values picked in the interval and frequency kind spinners; the frequency kind one is
     * passed to populateFrequencyValues.
     */
    private String strSpinnerFreqTime = "", strSpinnerFreqValue = "";


    public ScreeningSignFragment1() {
        // Required empty public constructor
    }


    /**
     * Passing null gives a fragment in add mode, because onCreate then reads a null ScreeningData.
     */
    public static ScreeningSignFragment1 getInstance(ScreeningListModel.ScreeningData screeningData) {
        ScreeningSignFragment1 messagingFragment = new ScreeningSignFragment1();
        Bundle args = new Bundle();
        args.putSerializable(SCREEN_PASS_KEY, screeningData);
        messagingFragment.setArguments(args);
        return messagingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreeningService = new ScreeningService(getActivity());
        // The selected patient supplies the pid and last CCM encounter id that saveScreening
        // sends.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mSelectedScreenData = (ScreeningListModel.ScreeningData) getArguments().getSerializable(SCREEN_PASS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screening_sign, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        healthData = new ArrayList<>();
        initUIControls();
        // Types are requested only after initUIControls, because their callback fills spinners
        // that must already exist.
        loadScreeningTypes();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The edit title is set first and is overwritten with the add title when no screening was
        // passed in.
        setTitleBarBelowText(EDIT_SCREENING);
        if (mSelectedScreenData == null)
            setTitleBarBelowText(ADD_SCREENING);
    }


    private void initUIControls() {

        spinnerFreqValue = SpinnerUtil.getCustomSpinner(getActivity(), "Frequency", R.id.spinnerFreqValue, true, null);
        spinnerFreqTime = SpinnerUtil.getCustomSpinner(getActivity(), "Interval", R.id.spinnerFreqTime, true, null);
        spinnerType = SpinnerUtil.getCustomSpinner(getActivity(), "Select Screening Type", R.id.spScreeningType, true, null);
        etFrequency = Util.getNumberFloatingInput(mAQuery, "Value", R.id.etFrequency, 3, true);
        etFrequency.setGravity(Gravity.CENTER);
        mTvTimes = mAQuery.id(R.id.tvTimes).getTextView();
        mTvTimes = Util.setTextViewFontSize(mTvTimes);
        llReminderParent = (LinearLayout) mAQuery.id(R.id.llReminderParent).getView();
        setupHealthConditionsList();

        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupBack();
            }
        });

        mAQuery.id(R.id.btnSave).getButton().setOnClickListener((v) -> saveScreening());
        // In edit mode, mScreeningType is rebuilt from the stored screening so that save passes
        // its type check without a new pick. populateScreeningTypeSpinner fills the type list only
        // while spinnerType is enabled.
        if (mSelectedScreenData != null) {
            ((AQuery) mAQuery.id(R.id.btnSave)).text(getStr(R.string.update));
            mScreeningType = new ScreeningTypeModel.ScreeningType();
            mScreeningType.id = mSelectedScreenData.screeningType.id;
            mScreeningType.name = mSelectedScreenData.screeningType.name;
            SpinnerUtil.disableSpinner(getActivity(), spinnerType, mScreeningType.name);
            if (null != mSelectedScreenData.associatedConditionsList && !mSelectedScreenData.associatedConditionsList.isEmpty()) {
                // This takes the screening's own list by reference, not a copy, so later edits to
                // healthData change that list too.
                healthData = mSelectedScreenData.associatedConditionsList;
                setHealthConditionsAdapter();
            }
        }
    }

    private void setupHealthConditionsList() {
        // The picker callback empties the current list and takes the new one when it is non-null,
        // so a null result leaves no conditions before the adapter refresh.
        AssociateProblemsUtil.addHealthConditions(getActivity(), mAQuery, healthData, (healthData) -> {
            this.healthData.clear();
            if (healthData != null) {
                this.healthData = healthData;
                AssociateProblemsUtil.setHealthConditionData(healthData);
            }
            setHealthConditionsAdapter();
        }, CCMUtils.HC_FROM_CCM);
        // The list view is fetched after the picker is wired, and it gets an adapter only once
        // healthData holds valid entries.
        healthConditionList = Util.getListViewWithEmptyView(mAQuery);
        setHealthConditionsAdapter();
    }

    private void setHealthConditionsAdapter() {
        // An empty or invalid list leaves any adapter set earlier in place.
        if (ListUtil.isValidList(healthData)) {
            // When a row is removed, the adapter hands back the reduced list, and the list height
            // is recomputed to fit it.
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, healthConditionList, healthData, (data) -> {
                healthData = data;
                Util.setListViewLayoutParam(mAQuery, healthConditionList);
            });
        }
    }

    private void loadScreeningTypes() {
        // The handler is named by a string, so it has to match the public method
        // getScreeningTypeCallBack.
        mScreeningService.getScreeningTypes("provider",
                new CallBack(this, "getScreeningTypeCallBack"), true);
    }


    /**
     * Stores the response in the shared ScreeningTypeModel and fills the spinners only when the
     * code, read as text, is "0"; any other code leaves the spinners empty with no message.
     */
    public void getScreeningTypeCallBack(Object context, Object model) {
        ScreeningTypeModel.getInstance().setList((ScreeningTypeModel) model);
        String statusCode = ScreeningTypeModel.getInstance().response.code + "";
        if (statusCode.equalsIgnoreCase("0")) {
            populateScreeningTypeSpinner();
        }
    }


    /**
     * Checks run in order: type chosen, count positive unless as-needed, frequency kind chosen
     * unless as-needed, then interval chosen when the kind is Every. The first failure shows a
     * toast and stops.
     */
    private void saveScreening() {
        if (mScreeningType == null) {
            ToastUtil.getInstance().showToastMsg(getActivity(), SCREENING_EMPTY_MSG);
            return;
        }

        if (!isAsNeeded && TextUtils.isNotPositiveInt(etFrequency.getText().toString())) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Frequency can't be empty or 0");
            return;
        }

        // The count is read even for as-needed, but it is used only in the Daily and Every
        // encodings below.
        int frequencyTime = TextUtils.getIntegerValue(etFrequency.getText().toString());
        String frequencyValue = spinnerFreqValue.getText().toString();

        if (!isAsNeeded) {
            if (frequencyValue.isEmpty()) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Select frequency and try again");
                return;
            }

            if (frequencyValue.equalsIgnoreCase(EVERY))
                if (spinnerFreqTime.getText().toString().isEmpty()) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Please select frequency interval");
                    return;
                }
        }

        // Daily with count 2 gives "2~Times". Every with count 3 and interval text X gives "3~X".
        // Any other kind, including an empty one, sends CCMUtils.AS_NEEDED with an empty frequency
        // value.
        String freq = "";
        if (frequencyValue.equalsIgnoreCase(DAILY)) {
            freq = frequencyTime + "~Times";
        } else if (frequencyValue.equalsIgnoreCase(EVERY)) {
            freq = frequencyTime + "~" + spinnerFreqTime.getText().toString();
        } else {
            freq = CCMUtils.AS_NEEDED;
            frequencyValue = "";
        }

        String conditions = "";
        // Conditions stay an empty string when none are attached.
        if (!healthData.isEmpty())
            conditions = AssociateProblemsUtil.getProblemIds(healthData);

        String color24encounterId = CCMUtils.IN_APP;

        String screeningId = "";
        // The screening id is empty in add mode and holds the edited screening's id in edit mode.
        if (mSelectedScreenData != null) screeningId = mSelectedScreenData.id;

        mScreeningService.addPatientScreening(screeningId, conditions, mScreeningType.name,
                mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(),
                mScreeningType.id, freq, frequencyValue, color24encounterId,
                new CallBack(this, "addScreeningCallBack"), true);
    }


    /**
     * On code "0" the screen is popped. The server message is toasted in both success and failure
     * cases.
     */
    public void addScreeningCallBack(Object context, Object screeningListResponse) {
        GeneralModel.getInstance().setList((GeneralModel) screeningListResponse);
        String status = GeneralModel.getInstance().response.code + "";
        String message = GeneralModel.getInstance().response.message + "";
        if (status.equalsIgnoreCase("0")) {
            popupBack();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }


    /**
     * Returns the position in the loaded type list whose id matches mScreeningType
     * case-insensitively, or 0 when none matches or the data is invalid. mScreeningType must be
     * non-null.
     */
    private int getPreSelectedIndex() {
        int result = 0;
        if (ScreeningTypeModel.getInstance().isValidData()) {
            for (ScreeningTypeModel.ScreeningType screeningType :
                    ScreeningTypeModel.getInstance().response.data) {
                if (mScreeningType.id.equalsIgnoreCase(screeningType.id)) {
                    result = ScreeningTypeModel.getInstance()
                            .response.data.indexOf(screeningType);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Position of freq in the frequency kind resource array, or -1 when it is absent.
     */
    private int getFrequencyValueIndex(String freq) {
        ArrayList<String> freqArray = new ArrayList(Arrays.asList(getActivity()
                .getResources().getStringArray(R.array.frequency_value_array)));

        return freqArray.indexOf(freq);
    }

    /**
     * Returns the text after the last "~" of the stored frequency time, so "3~X" gives "X" and a
     * string without "~" comes back whole. Any exception, such as a missing frequency, is logged
     * and "" is returned.
     */
    private String getFrequencyTime() {
        String result = "";
        try {
            String rawFreqTime = mSelectedScreenData.frequency.time;
            String[] frequencyArray = rawFreqTime.split("~");
            if (frequencyArray.length > 0)
                result = frequencyArray[frequencyArray.length - 1];
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    /**
     * Returns the count before "~" only when there are exactly two parts, so "2~Times" gives "2"
     * and anything else gives "".
     */
    private String getFrequencyTimeText() {
        String result = "";
        try {
            String rawFreqTime = mSelectedScreenData.frequency.time;
            String[] frequencyArray = rawFreqTime.split("~");
            if (frequencyArray.length == 2)
                result = frequencyArray[0];
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    private void populateScreeningTypeSpinner() {
        // The type list is built only in add mode, since edit mode disabled this spinner with the
        // stored name.
        if (spinnerType.isEnabled()) {
            ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
            for (ScreeningTypeModel.ScreeningType screeningType :
                    ScreeningTypeModel.getInstance().response.data) {

                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.displayItem.put("title", screeningType.name);
                spinnerItem.dataItem = screeningType;
                spinnerItems.add(spinnerItem);
            }
            SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerType, spinnerItems,
                    new SpinnerItemClickListener() {
                        @Override
                        public void onItemClicked(SpinnerItem clickedItem) {
                            // A pick sets mScreeningType, which saveScreening requires.
                            mScreeningType = (ScreeningTypeModel.ScreeningType) clickedItem.dataItem;
                        }
                    });
        }

        ArrayList<String> freqArray = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.frequency_value_array)));
        ArrayList<String> freqTimeArray = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.frequency_time_array)));
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerFreqTime, SpinnerUtil.getSpinnerDataForString(freqTimeArray), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                String selectedData = (String) clickedItem.dataItem;
                if (null != selectedData)
                    strSpinnerFreqTime = selectedData;
            }
        });

        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerFreqValue, SpinnerUtil.getSpinnerDataForString(freqArray), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                String selectedData = (String) clickedItem.dataItem;
                if (null != selectedData) {
                    strSpinnerFreqValue = selectedData;
                    // A user pick only changes which fields are shown; the stored values are not
                    // written back.
                    populateFrequencyValues(strSpinnerFreqValue, false);
                }
            }
        });


        // In edit mode, the stored frequency is applied 200 ms after the adapters above are set,
        // filling the count, interval and kind spinners.
        if (mSelectedScreenData != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    populateFrequencyValues(mSelectedScreenData.frequency.type, true);
                }
            }, 200);
        }
    }

    /**
     * Matches with contains, testing EVERY before DAILY, and any other text counts as as-needed.
     * isSelected is true only when restoring a stored screening, and then it also writes the
     * stored count, interval and kind into the controls.
     */
    private void populateFrequencyValues(String freqData, boolean isSelected) {
        if (freqData.contains(CCMUtils.EVERY)) {
            ((AQuery) mAQuery.id(R.id.spinnerFreqTime)).visible();
            ((AQuery) mAQuery.id(R.id.etFrequency)).visible();
            // Every shows the count and interval and hides the "times" label.
            mTvTimes.setVisibility(View.GONE);
            isAsNeeded = false;
            if (isSelected) {
                etFrequency.setText(getFrequencyTimeText());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqTime, getFrequencyTime());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.EVERY);
            }
        } else if (freqData.contains(CCMUtils.DAILY)) {
            ((AQuery) mAQuery.id(R.id.spinnerFreqTime)).gone();
            ((AQuery) mAQuery.id(R.id.etFrequency)).visible();
            mTvTimes.setVisibility(View.VISIBLE);
            isAsNeeded = false;
            if (isSelected) {
                etFrequency.setText(getFrequencyTimeText());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.DAILY);
            }
        } else {
            ((AQuery) mAQuery.id(R.id.spinnerFreqTime)).gone();
            ((AQuery) mAQuery.id(R.id.etFrequency)).invisible();
            mTvTimes.setVisibility(View.INVISIBLE);
            isAsNeeded = true;
            if (isSelected) {
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.AS_NEEDED);
            }

        }
    }

    /**
     * Returns the id of the first loaded type whose name matches case-insensitively, or "" when
     * none matches.
     */
    private String getScreeningTypeIdByName(String selectedScreeningTypeName) {
        String result = "";
        for (ScreeningTypeModel.ScreeningType patientListDatum :
                ScreeningTypeModel.getInstance().response.data) {
            if (patientListDatum.name.equalsIgnoreCase(selectedScreeningTypeName)) {
                result = patientListDatum.id;
                break;
            }
        }
        return result;
    }

    @Override
    public void showHideKeyboard(boolean isVisible) {
        if (isVisible) {
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).gone();
        } else {
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).visible();
        }
    }
}
