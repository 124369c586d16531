/*
 * Form that creates a psycho/social screening for the selected patient, or updates one when an
 * existing record is passed through the fragment arguments. onCreate reads that record,
 * onViewCreated builds the spinners, frequency input and associated-condition list, and then
 * requests screening types. Their callback fills the type and frequency spinners and, in edit
 * mode, pre-fills the stored frequency. Picking a frequency option toggles field visibility and
 * the isAsNeeded flag, which saveScreening later reads to validate input and build a "count~unit"
 * frequency string. The save callback pops back on code "0" and shows the server message in every
 * case.
 */
package fragments.PsychoSocial;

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
import fragments.screening1.models.ScreeningTypeModel;

import java.util.ArrayList;
import java.util.Arrays;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PsychoSocialService;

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

/**
 * Fragment to add or edit a psycho/social screening
 */
public class AddPsychoSocialFragment extends BaseFragment {

    /**
     * Bundle key shared by getInstance, which writes the record, and onCreate, which reads it
     * back.
     */
    private static final String SCREEN_PASS_KEY = "screenPassKey";
    private String ADD_SCREENING = "Add Screening";
    private String EVERY = "Every";
    private String DAILY = "Daily";
    private String ADD_PSYCHO_SOCIAL = "Add Psycho/Social";
    private String EDIT_PSYCHO_SOCIAL = "Edit Psycho/Social";
    private String typePScreening = "screening";
    private LinearLayout llReminderParent;
    private ImageView addHealthConditionImg;
    private MaterialSpinner spinnerFreqTime;
    private MaterialSpinner spinnerFreqValue;
    private MaterialSpinner spinnerType;
    private EditText etFrequency;
    private ListView healthConditionList;
    private TextView mTvTimes;
    private ArrayList<ProblemData> healthData;
    private ListViewWithCrossAdapter listViewWithCrossAdapter;
    private ScreeningTypeModel.ScreeningType mSelectedType;
    private PsychoSocialService socialService;
    private String SCREENING_TYPE_EMPTY_ERROR = "Screening type can't be empty.";
    /**
     * Set only by populateFrequencyValues; when true, saveScreening skips all frequency
     * validation.
     */
    private boolean isAsNeeded = false;
    private String strSpinnerFreqTime = "";
    private String strSpinnerFreqValue = "";
    /**
     * Null in add mode; non-null switches the form to edit mode, with the edit title, an Update
     * button, a locked type spinner and pre-filled frequency and conditions.
     */
    private PsychoSocialListModel.SocialData mSelectedSocialData;

    /**
     * Passing null leaves mSelectedSocialData null after onCreate, so the fragment opens in add
     * mode.
     */
    public static AddPsychoSocialFragment getInstance(PsychoSocialListModel.SocialData socialData) {
        AddPsychoSocialFragment fragment = new AddPsychoSocialFragment();
        Bundle data = new Bundle();
        data.putSerializable(SCREEN_PASS_KEY, socialData);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        socialService = new PsychoSocialService(getActivity());
        // mSelectedPatient supplies the pid and last CCM encounter id that saveScreening sends.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mSelectedSocialData = (PsychoSocialListModel.SocialData) getArguments().getSerializable(SCREEN_PASS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_psycho_social, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be bound before initUIControls, because every control lookup below goes through
        // mAQuery on this inflated view.
        mAQuery = new AQuery(getActivity(), view);
        // Created before initUIControls because setupHealthConditionsList hands this list to the
        // picker, and edit mode may replace it.
        healthData = new ArrayList<>();
        initUIControls();
        // Called after the controls exist, because the response fills spinnerType and both
        // frequency spinners.
        loadScreeningTypes();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title defaults to edit and is overwritten only when no record was passed.
        setTitleBarBelowText(EDIT_PSYCHO_SOCIAL);
        if (mSelectedSocialData == null) {
            setTitleBarBelowText(ADD_PSYCHO_SOCIAL);
        }
    }

    /**
     * initialise UI controls
     */
    private void initUIControls() {
        spinnerFreqValue = SpinnerUtil.getCustomSpinner(getActivity(),
                "Frequency", R.id.spinnerFreqValue, true, null);
        spinnerFreqTime = SpinnerUtil.getCustomSpinner(getActivity(),
                "Interval", R.id.spinnerFreqTime, true, null);
        spinnerType = SpinnerUtil.getCustomSpinner(getActivity(),
                "Select Screening Type", R.id.spScreeningType, true, null);
        etFrequency = Util.getNumberFloatingInput(
                mAQuery, "Value", R.id.etFrequency,
                3, true);
        etFrequency.setGravity(Gravity.CENTER);
        mTvTimes = mAQuery.id(R.id.tvTimes).getTextView();
        mTvTimes = Util.setTextViewFontSize(mTvTimes);
        llReminderParent = (LinearLayout) mAQuery.id(R.id.llReminderParent)
                .getView();
        setupHealthConditionsList();

        mAQuery.id(R.id.btnCancel).getButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupBack();
                    }
                });
        mAQuery.id(R.id.btnSave).getButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveScreening();
                    }
                });

        // Edit mode copies the type from the record and disables its spinner, so
        // populateScreeningTypeSpinner skips building the type adapter and the type cannot change
        // on update.
        if (mSelectedSocialData != null) {
            mAQuery.id(R.id.btnSave).text("Update");
            mSelectedType = new ScreeningTypeModel.ScreeningType();
            mSelectedType.id = mSelectedSocialData.socialType.id;
            mSelectedType.name = mSelectedSocialData.socialType.name;
            SpinnerUtil.disableSpinner(getActivity(), spinnerType, mSelectedType.name);
            // The record's conditions are used only when the list is non-empty; otherwise
            // healthData stays the empty list created in onViewCreated.
            if (mSelectedSocialData.associatedConditionsList != null
                    && !mSelectedSocialData.associatedConditionsList.isEmpty()) {
                healthData = mSelectedSocialData.associatedConditionsList;
                setHealthConditionsAdapter();
            }
        }
    }

    /**
     * method to setup problems list
     */
    private void setupHealthConditionsList() {
        // The picker result first empties the current list; a null result leaves it empty, while a
        // non-null result replaces healthData and is passed back to AssociateProblemsUtil.
        AssociateProblemsUtil.addHealthConditions(getAct(),
                mAQuery, healthData, problemsList -> {
                    healthData.clear();
                    if (problemsList != null) {
                        healthData = problemsList;
                        AssociateProblemsUtil.setHealthConditionData(healthData);
                    }
                    setHealthConditionsAdapter();
                }, CCMUtils.HC_FROM_CCM);
        healthConditionList = Util.getListViewWithEmptyView(mAQuery);
        // On first setup healthData is still empty, so this attaches nothing until conditions
        // exist.
        setHealthConditionsAdapter();
    }

    /**
     * Method to set adapter on health conditions list.
     */
    private void setHealthConditionsAdapter() {
        // The adapter is attached only when ListUtil.isValidList accepts healthData. Its removal
        // callback stores the remaining list back into healthData and resizes the list view.
        if (ListUtil.isValidList(healthData)) {
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery,
                    healthConditionList, healthData, problemsList -> {
                        healthData = problemsList;
                        Util.setListViewLayoutParam(mAQuery, healthConditionList);
                    });
        }
    }

    /**
     * load screening types
     */
    private void loadScreeningTypes() {
        // CallBack is given the handler's name as a string, so it must match
        // getScreeningTypeCallBack exactly.
        socialService.getScreeningTypes("patient", new CallBack(this, "getScreeningTypeCallBack"), true);
    }

    /**
     * Stores the response in the shared ScreeningTypeModel singleton, which
     * getScreeningTypeIdByName and getPreSelectedIndex also read. On any code other than "0" no
     * spinner is filled, so saving stops at the type check or the frequency check.
     */
    public void getScreeningTypeCallBack(Object caller, Object result) {
        ScreeningTypeModel.getInstance().setList((ScreeningTypeModel) result);
        // Concatenating with "" turns the code into a string, giving "null" when it is missing,
        // which never equals "0".
        String code = "" + ScreeningTypeModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            populateScreeningTypeSpinner();
        }
    }

    /**
     * Method to save psycho social
     */
    private void saveScreening() {
        // A type must have been picked from the spinner in add mode, or copied from the record in
        // edit mode.
        if (mSelectedType == null) {
            ToastUtil.getInstance().showToastMsg(getActivity(), SCREENING_TYPE_EMPTY_ERROR);
            return;
        }
        String mFreq = "";
        // Stays 1 when as-needed is chosen, since the count is then neither validated nor read.
        int freqVal = 1;
        String selectedFreqValue = spinnerFreqValue.getText().toString();
        // Checks run in order: a frequency option is chosen, the count is a positive integer, and
        // for Every an interval is also chosen.
        if (!isAsNeeded) {
            if (selectedFreqValue.isEmpty()) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Select frequency and try again");
                return;
            } else {
                if (TextUtils.isNotPositiveInt(etFrequency.getText().toString())) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Frequency can't be empty or 0");
                    return;
                }
                freqVal = TextUtils.getIntegerValue(etFrequency.getText().toString());
                if (selectedFreqValue.equalsIgnoreCase(EVERY)
                        && spinnerFreqTime.getText().toString().isEmpty()) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Please select frequency interval");
                    return;
                }
            }
        }

        if (selectedFreqValue.equalsIgnoreCase(DAILY)) {
            mFreq = freqVal + "~" + "Times";
        } else if (selectedFreqValue.equalsIgnoreCase(EVERY)) {
            mFreq = freqVal + "~" + spinnerFreqTime.getText().toString();
        } else {
            mFreq = CCMUtils.AS_NEEDED;
            selectedFreqValue = "";
        }

        // Stays "" when no condition is associated.
        String conditionIds = "";
        if (!healthData.isEmpty()) {
            conditionIds = AssociateProblemsUtil.getProblemIds(healthData);
        }

        String source = CCMUtils.IN_APP;
        // Stays "" for a new screening and takes the record's id on update; the same service call
        // handles both.
        String screeningId = "";
        if (mSelectedSocialData != null) {
            screeningId = mSelectedSocialData.id;
        }
        socialService.addPatientPsychoSocial(screeningId, conditionIds, mSelectedType.name,
                mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), mSelectedType.id, mFreq,
                selectedFreqValue, source, new CallBack(this, "addPsychoSocialCallBack"), true);

    }

    /**
     * The handler name must match the string given to CallBack in saveScreening. Stores the result
     * in the GeneralModel singleton before reading it.
     */
    public void addPsychoSocialCallBack(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        // Only code "0" closes the form; on any other code the user stays on the form with the
        // inputs intact.
        if (code.equalsIgnoreCase("0")) {
            popupBack();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    /**
     * Returns the id of the first case-insensitive name match in the shared type list, or "" when
     * none matches.
     */
    private String getScreeningTypeIdByName(String name) {
        String screeningTypeId = "";
        for (ScreeningTypeModel.ScreeningType screeningType : ScreeningTypeModel.getInstance().response.data) {
            if (screeningType.name.equalsIgnoreCase(name)) {
                return screeningType.id;
            }
        }
        return screeningTypeId;
    }

    /**
     * populate screening type spinner
     */
    private void populateScreeningTypeSpinner() {
        // In edit mode the spinner was disabled in initUIControls, so the type adapter is skipped
        // and the copied type is kept.
        if (spinnerType.isEnabled()) {
            ArrayList<SpinnerItem> spinnerDataItems = new ArrayList<>();
            for (ScreeningTypeModel.ScreeningType item : ScreeningTypeModel.getInstance().response.data) {
                SpinnerItem spinnerLangItem = new SpinnerItem();
                spinnerLangItem.displayItem.put("title", item.name);
                spinnerLangItem.dataItem = item;
                spinnerDataItems.add(spinnerLangItem);
            }
            SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerType,
                    spinnerDataItems, new SpinnerItemClickListener() {
                        @Override
                        public void onItemClicked(SpinnerItem clickedItem) {
                            // This selection is the only place an add-mode type is set, and
                            // saveScreening requires it.
                            mSelectedType = (ScreeningTypeModel.ScreeningType) clickedItem.dataItem;
                        }
                    });
        }
        ArrayList<String> spinnerValues = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.frequency_value_array)));
        ArrayList<String> spinnerTimes = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.frequency_time_array)));
        // Both frequency spinners are filled from resource arrays, whatever the screening types
        // contain.
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerFreqTime, SpinnerUtil.getSpinnerDataForString(spinnerTimes),
                new SpinnerItemClickListener() {
                    @Override
                    public void onItemClicked(SpinnerItem clickedItem) {
                        String time = (String) clickedItem.dataItem;
                        if (time != null) {
                            // Kept in a field, while saveScreening reads the spinner text instead.
                            strSpinnerFreqTime = time;
                        }
                    }
                });
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerFreqValue, SpinnerUtil.getSpinnerDataForString(spinnerValues),
                new SpinnerItemClickListener() {
                    @Override
                    public void onItemClicked(SpinnerItem clickedItem) {
                        String value = (String) clickedItem.dataItem;
                        if (value != null) {
                            strSpinnerFreqValue = value;
                            // A user pick only switches field visibility; passing false keeps the
                            // typed count and interval untouched.
                            populateFrequencyValues(strSpinnerFreqValue, false);
                        }
                    }
                });
        if (mSelectedSocialData != null) {
            // In edit mode the stored frequency type is applied through a Handler post delayed by
            // 200 ms, after the adapters above have been set, with isFromEdit true so the fields
            // are filled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    populateFrequencyValues(mSelectedSocialData.frequency.type, true);
                }
            }, 200);
        }
    }

    /**
     * populate frequency values according to frequency value spinner
     *
     * @param spinnerVal spinner value to be checked against
     */
    private void populateFrequencyValues(String spinnerVal, boolean isFromEdit) {
        // Matching uses contains, so any value containing CCMUtils.EVERY takes this branch first,
        // even if it also contains DAILY. Every value matching neither constant is treated as
        // as-needed.
        if (spinnerVal.contains(CCMUtils.EVERY)) {
            mAQuery.id(R.id.spinnerFreqTime).visible();
            mAQuery.id(R.id.etFrequency).visible();
            mTvTimes.setVisibility(View.GONE);
            isAsNeeded = false;
            if (isFromEdit) {
                // Every restores the count, the interval and the option itself.
                etFrequency.setText(getFrequencyTimeText());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqTime, getFrequencyTime());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.EVERY);
            }
        } else if (spinnerVal.contains(CCMUtils.DAILY)) {
            mAQuery.id(R.id.spinnerFreqTime).gone();
            mAQuery.id(R.id.etFrequency).visible();
            mTvTimes.setVisibility(View.VISIBLE);
            isAsNeeded = false;
            if (isFromEdit) {
                // Daily restores the count and option; no interval is shown.
                etFrequency.setText(getFrequencyTimeText());
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.DAILY);
            }
        } else {
            mAQuery.id(R.id.spinnerFreqTime).gone();
            // Made invisible rather than gone, so the count field keeps its layout space.
            mAQuery.id(R.id.etFrequency).invisible();
            mTvTimes.setVisibility(View.INVISIBLE);
            isAsNeeded = true;
            if (isFromEdit) {
                SpinnerUtil.setSpinnerDefaultData(spinnerFreqValue, CCMUtils.AS_NEEDED);
            }
        }
    }

    /**
     * get frequency interval, the last part of the stored frequency time
     */
    private String getFrequencyTime() {
        // Takes the last "~" part: "2~I" gives "I", and a time with no "~" returns the whole
        // string. A null record, frequency or time throws, and the exception is logged and ""
        // returned.
        String time = "";
        try {
            String timeVal = mSelectedSocialData.frequency.time;
            String[] timeArray = timeVal.split("~");
            if (timeArray.length > 0) {
                time = timeArray[timeArray.length - 1];
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return time;
    }

    /**
     * get frequency count, the first part of the stored frequency time, as string
     */
    private String getFrequencyTimeText() {
        // Only a value with exactly two parts yields its first part: "3~Times" gives "3", while
        // "3" or "1~2~3" gives "".
        String time = "";
        try {
            String timeVal = mSelectedSocialData.frequency.time;
            String[] timeArray = timeVal.split("~");
            if (timeArray.length == 2) {
                time = timeArray[0];
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return time;
    }

    /**
     * method to get pre selected screening index
     */
    private int getPreSelectedIndex() {
        // Returns the position of mSelectedType's id in the shared type list, or 0 when the data
        // is invalid or nothing matches; mSelectedType must be non-null.
        int index = 0;
        if (ScreeningTypeModel.getInstance().isValidData()) {
            for (ScreeningTypeModel.ScreeningType type : ScreeningTypeModel.getInstance().response.data) {
                if (mSelectedType.id.equalsIgnoreCase(type.id)) {
                    index = ScreeningTypeModel.getInstance().response.data.indexOf(type);
                    return index;
                }
            }
        }
        return index;
    }

    /**
     * get index value of frequency value
     */
    private int getFrequencyValueIndex(String freqValue) {
        // Returns -1 when freqValue is not in the resource array.
        ArrayList<String> frequencyValuesList = new ArrayList<>(Arrays.asList(getActivity().getResources().getStringArray(R.array.frequency_value_array)));
        return frequencyValuesList.indexOf(freqValue);
    }

    @Override
    public void showHideKeyboard(boolean value) {
        if (value) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();

        }
    }
}
