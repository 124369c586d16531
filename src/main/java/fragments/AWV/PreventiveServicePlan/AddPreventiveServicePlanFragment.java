/*
 * Drives a form for adding or editing one preventive service entry of the selected patient. Field
 * values are staged in the shared AddPreventivePlanDataModel.mSelectedService object. Date pickers
 * write into it as soon as a date is set, and the notes fields stash frequency values into it
 * before opening a separate comments screen. On save, the form's values are copied into
 * AWVPreventiveServicePlanModel's response list at mItemPosition. The whole list is then
 * serialized and posted, and addPreventionServiceCallback leaves the screen when the server
 * answers code "0".
 */
package fragments.AWV.PreventiveServicePlan;

import activities.BaseActivity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import fragments.AWV.PreventiveServicePlan.models.AWVPreventiveServicePlanModel;
import fragments.AWV.PreventiveServicePlan.models.AddPreventivePlanDataModel;
import fragments.AWV.services.AWVPreventiveServicePlanServices;
import fragments.BaseFragment;
import fragments.NuanceCommentsFragment;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GlobalMenuUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.frequency.FrequencyUtil;
import util.utilities.frequency.models.FrequencyDataModel;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddPreventiveServicePlanFragment extends BaseFragment {
    /**
     * Bundle key for the list index. newInstance writes it and onCreate reads it back.
     */
    private static String POSITION_KEY = "position_key";
    public static final String SCHEDULE_NOTES_TITLE = "Schedule Notes";
    public static final String NOTES_TITLE = "Notes";
    /**
     * Decides in saveData whether an encounter id is sent, and which one.
     */
    private String mNavigationDirection = "";

    private AWVPreventiveServicePlanServices awvServices;
    /**
     * Index into AWVPreventiveServicePlanModel's response.data that saveData writes to. It is -1
     * when the arguments lack the key, and saveData then does nothing.
     */
    private int mItemPosition;

    private EditText mRecentDateEt;
    private EditText mTypeScreening;
    private EditText mScheduleDate;
    private EditText mScheduleNotes;
    private MaterialSpinner mScheduleSpinner;

    /**
     * Instance used to send the save request in saveData.
     */
    private AWVPreventiveServicePlanServices mPreventionService;

    /**
     * Puts position and direction into the fragment arguments, so onCreate can read them even
     * after the system recreates the fragment.
     */
    public static AddPreventiveServicePlanFragment newInstance(int position, String navigationDirection) {
        AddPreventiveServicePlanFragment fragment = new AddPreventiveServicePlanFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION_KEY, position);
        args.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_awv_add_preventive_service_plan, container, false);
        return parentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Patient whose pid is sent in the save payload.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        awvServices = new AWVPreventiveServicePlanServices(getActivity());

        if(getArguments() != null) {
            mItemPosition = getArguments().getInt(POSITION_KEY, -1);
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }

        mPreventionService = new AWVPreventiveServicePlanServices(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mRecentDateEt = Util.getDisableFloatingInput(mAQuery, "Most Recent Service Date", R.id.recentServiceDate, false, null, true);
        ((AQuery) mAQuery.id(mRecentDateEt)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is registered after the dialog opens. Its callback runs once a date
                // is chosen.
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mRecentDateEt, false, true);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(new DateTimePickerUtil.OnDateSetCustomListener() {
                    @Override
                    public void onDateSetCustom() {
                        // Not every service carries a most-recent-date item. Without this check a
                        // null date holder would fail here.
                        if (AddPreventivePlanDataModel.getInstance().mSelectedService.date != null) {
                            if (mRecentDateEt != null) {
                                // Converts the displayed month/day/year text into year-month-day
                                // form before storing it in the staged service.
                                AddPreventivePlanDataModel.getInstance().mSelectedService.date.value = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", mRecentDateEt.getText().toString());
                            }
                        }
                    }
                });
            }
        });

        // The notes field and its container both open the same comments screen, so a tap on either
        // one works.
        mTypeScreening = Util.getDisableFloatingCommentInput(mAQuery, NOTES_TITLE, R.id.planComments, false, false, null);
        ((AQuery) mAQuery.id(R.id.planComments)).clicked(mPlanNotesListener);
        ((AQuery) mAQuery.id(mTypeScreening)).clicked(mPlanNotesListener);

        mScheduleDate = Util.getDisableFloatingInput(mAQuery, "Schedule Date", R.id.scheduleDate, false, null, true);
        ((AQuery) mAQuery.id(mScheduleDate)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mScheduleDate, true, false);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(new DateTimePickerUtil.OnDateSetCustomListener() {
                    @Override
                    public void onDateSetCustom() {
                        // Unlike the recent-date handler, this writes scheduleDate directly,
                        // because the schedule date is a plain string on the staged service.
                        AddPreventivePlanDataModel.getInstance().mSelectedService.scheduleDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", mScheduleDate.getText().toString());
                    }
                });
            }
        });

        mScheduleNotes = Util.getDisableFloatingCommentInput(mAQuery, SCHEDULE_NOTES_TITLE, R.id.scheduleNotes, false, false, null);
        ((AQuery) mAQuery.id(R.id.scheduleNotes)).clicked(mScheduleNotesListener);
        ((AQuery) mAQuery.id(mScheduleNotes)).clicked(mScheduleNotesListener);

        // Spinner choices come from the staged service's options. Picking one marks the option
        // with that title as selected and shows or hides the schedule fields to match.
        mScheduleSpinner = getSpinner("Schedule Patient's Preventive Plan", R.id.schedulePreventionPlan, false, null);
        SpinnerUtil.setSpinnerAdapter(getActivity(), mScheduleSpinner, getScheduleSpinnerData(), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                AWVPreventiveServicePlanModel.Options options = (AWVPreventiveServicePlanModel.Options) clickedItem.dataItem;
                AddPreventivePlanDataModel.getInstance().mSelectedService.optionsList = PreventiveServicePlanUtil.setOptionsTrueFromTitle(AddPreventivePlanDataModel.getInstance().mSelectedService.optionsList, options.title);
                handleScheduleFields(options.title);
            }
        });
        // The frequency layout must be set up before populateData, which fills it through
        // populateFrequencyValues.
        FrequencyUtil.getInstance().initFrequencyLayout(getActivity(), mAQuery, false);

        // Filling runs half a second later through a Handler on this thread's queue, rather than
        // inline, and only when a staged service exists.
        if (AddPreventivePlanDataModel.getInstance().mSelectedService != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    populateData();
                }
            }, 500);
        }

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showConformationDialog(getActivity(), "Cancel", Constants.CANCEL_MSG, new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int clickedPosition) {
                        // Position 0 is the confirming choice of the dialog. Any other position
                        // keeps the user on the form.
                        if (clickedPosition == 0) {
                            AddPreventiveServicePlanFragment.this.onCustomBackPress();
                        }
                    }
                });
            }
        });

        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is refused only when every text field is blank and the frequency values
                // are not valid. isFormEmpty shows how this is decided.
                if (isFormEmpty()) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter any value");
                    return;
                }
                String btnText = Constants.SAVE_MSG;
                String header = "Save";
                if (AddPreventivePlanDataModel.getInstance().mSelectedService != null) {
                    // An isEdited value of "true", in any letter case, switches the dialog wording
                    // from save to update.
                    if (TextUtils.getValidText(AddPreventivePlanDataModel.getInstance().mSelectedService.isEdited).equalsIgnoreCase("true")) {
                        btnText = "Are you sure you want to update?";
                        header = "Update";
                    }
                }

                DialogUtil.showConformationDialog(getActivity(), header, btnText, new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int clickedPosition) {
                        if (clickedPosition == 0) {
                            saveData();
                        }
                    }
                });
            }
        });
    }

    /**
     * With true, frequency values go into the staged service, which persists across the trip to
     * the comments screen and back. With false, they go into the response item at mItemPosition so
     * they are included in the save.
     */
    private void setFrequencyTimeToTempObject(boolean isForLocalTempData) {
        if (isForLocalTempData) {
            AddPreventivePlanDataModel.getInstance().mSelectedService.frequencyValues = FrequencyUtil.getInstance().getFrequencyDataObject();
        } else {
            AWVPreventiveServicePlanModel.getInstance().response.data.get(mItemPosition).frequencyValues = FrequencyUtil.getInstance().getFrequencyDataObject();
        }
    }

    /**
     * The title is taken from the hint of the tapped EditText. When the container view is tapped
     * instead, the title stays an empty string.
     */
    View.OnClickListener mPlanNotesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = "";
            try {
                if (v instanceof EditText) {
                    title = ((EditText) v).getHint().toString();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

            // Frequency values are stored before the fragment is replaced, so populateData can
            // restore them when the user returns.
            setFrequencyTimeToTempObject(true);
            NuanceCommentsFragment fragment = NuanceCommentsFragment.getInstance(title, mTypeScreening.getText().toString(), NuanceUtil.NuanceEnum.PREVENTIVE_PLAN_NOTES);
            BaseActivity.replaceFragmentByTag(getActivity(), fragment);
        }
    };

    View.OnClickListener mScheduleNotesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow as the plan notes listener. It uses a fixed title and a different
            // NuanceEnum, which identifies the schedule notes field to the comments screen.
            setFrequencyTimeToTempObject(true);
            NuanceCommentsFragment fragment = NuanceCommentsFragment.getInstance(SCHEDULE_NOTES_TITLE, mScheduleNotes.getText().toString(), NuanceUtil.NuanceEnum.PREVENTIVE_PLAN_SCHEDULE_NOTES);
            BaseActivity.replaceFragmentByTag(getActivity(), fragment);
        }
    };

    /**
     * A title of "Not needed", in any letter case, hides the schedule date and relabels the notes
     * field as plain notes. Any other title shows the date again and restores the schedule notes
     * label.
     */
    private void handleScheduleFields(String title) {
        if (title.equalsIgnoreCase("Not needed")) {
            ((AQuery) mAQuery.id(R.id.scheduleDate)).gone();
            mScheduleNotes.setHint("Notes");
        } else {
            ((AQuery) mAQuery.id(R.id.scheduleDate)).visible();
            mScheduleNotes.setHint(SCHEDULE_NOTES_TITLE);
        }
    }

    private void saveData() {
        // Returns silently when onCreate found no position key.
        if (mItemPosition == -1) {
            return;
        }
        // Nothing is written or sent unless the model reports that mItemPosition refers to a valid
        // item.
        if (AWVPreventiveServicePlanModel.getInstance().isValidItem(mItemPosition)) {
            // Converts the displayed date back to year-month-day form for the stored item.
            AWVPreventiveServicePlanModel.getInstance().response.data.get(mItemPosition).date.value = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", mRecentDateEt.getText().toString());
            String selectedStatus = mScheduleSpinner.getText().toString();
            // The selected option is updated only when the spinner shows a valid value, so a blank
            // spinner keeps the item's existing selection.
            if (TextUtils.isValidValues(selectedStatus)) {
                AWVPreventiveServicePlanModel.getInstance().setOptionsSelected(mItemPosition, selectedStatus);
            }

            setFrequencyTimeToTempObject(false);
            AWVPreventiveServicePlanModel.getInstance().response.data.get(mItemPosition).scheduleDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", mScheduleDate.getText().toString());
            AWVPreventiveServicePlanModel.getInstance().response.data.get(mItemPosition).scheduleNotes = mScheduleNotes.getText().toString();
            // Services without a comments holder keep none, so the notes text is dropped for them.
            if (AWVPreventiveServicePlanModel.getInstance().response.data.get(mItemPosition).comments != null) {
                AWVPreventiveServicePlanModel.getInstance().response.data.get(mItemPosition).comments.value = mTypeScreening.getText().toString();
            }

            JSONArray saveArray = new JSONArray();
            JSONObject mJsonObject = new JSONObject();

            try {
                mJsonObject.put("pid", mSelectedPatient.pid);
                // Global-menu navigation sends no encounter. The AWV wizard sends the current AWV
                // encounter id. Any other direction sends the patient's last AW encounter id.
                if(!GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection)) {
                    if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)) {
                        mJsonObject.put("encounter", AppData.getInstance().getAWVEncounterId());
                    } else {
                        mJsonObject.put("encounter", TextUtils.getFormatText(AppData.getInstance().getSelectedPatient().lastAWEncounterId));
                    }
                }
                // Every item of the list is sent, not only the edited one. Each item is added as a
                // Gson JSON string, so "services" is an array of strings rather than nested
                // objects.
                for (AWVPreventiveServicePlanModel.PreventiveService preventiveService : AWVPreventiveServicePlanModel.getInstance().response.data) {
                    saveArray.put(new Gson().toJson(preventiveService));
                }

                mJsonObject.put("services", saveArray);

                // The method name given here must match addPreventionServiceCallback below.
                mPreventionService.addPreventionPlanService(mJsonObject, new CallBack(this, "addPreventionServiceCallback"), true);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Stores the response in the GeneralModel singleton before reading it. Appending "" turns a
     * null code or message into the text "null" instead of failing.
     */
    public void addPreventionServiceCallback(Object object, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);

        String strResponseCode = GeneralModel.getInstance().response.code + "";
        String strResponse = GeneralModel.getInstance().response.message + "";
        // Only code "0" leaves the screen. The server message is shown in every case, on success
        // or failure.
        if (strResponseCode.equalsIgnoreCase("0")) {
            onCustomBackPress();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), strResponse);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subtitle shows the staged service's name. An isEdited value of "true" also relabels
        // the save button as Update.
        if (AddPreventivePlanDataModel.getInstance().mSelectedService != null) {
            setTitleBarBelowText(TextUtils.getValidText(AddPreventivePlanDataModel.getInstance().mSelectedService.service));
            if (AddPreventivePlanDataModel.getInstance().mSelectedService.isEdited.equalsIgnoreCase("true")) {
                ((AQuery) mAQuery.id(R.id.btnSave)).text("Update");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the subtitle that onStart set.
        hideTitleBarBelowTv();
    }

    /**
     * Each optional section is shown only when the staged service has a holder for it. A non-empty
     * label replaces the default hint, and stored year-month-day dates are shown in month/day/year
     * form.
     */
    private void populateData() {
        ((AQuery) mAQuery.id(R.id.criteriaTitle)).text(TextUtils.getValidText(AddPreventivePlanDataModel.getInstance().mSelectedService.criteria));
        ((AQuery) mAQuery.id(R.id.frequencyText)).text(TextUtils.getValidText(AddPreventivePlanDataModel.getInstance().mSelectedService.frequency));

        if (AddPreventivePlanDataModel.getInstance().mSelectedService.date != null) {
            ((AQuery)mAQuery.id(R.id.recentServiceDate)).visible();
            if (TextUtils.isValidValues(AddPreventivePlanDataModel.getInstance().mSelectedService.date.label)) {
                Util.setFloatingLabelInputHint(mAQuery, AddPreventivePlanDataModel.getInstance().mSelectedService.date.label, R.id.recentServiceDate, false);
            }
            if (DateTimeUtil.isValidDate(AddPreventivePlanDataModel.getInstance().mSelectedService.date.value)) {
                mRecentDateEt.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", AddPreventivePlanDataModel.getInstance().mSelectedService.date.value));
            }
        } else {
            ((AQuery) mAQuery.id(R.id.recentServiceDate)).gone();
        }

        if (AddPreventivePlanDataModel.getInstance().mSelectedService.comments != null) {
            ((AQuery)mAQuery.id(R.id.planComments)).visible();
            if (TextUtils.isValidValues(AddPreventivePlanDataModel.getInstance().mSelectedService.comments.label)) {
                Util.setFloatingLabelInputHint(mAQuery, AddPreventivePlanDataModel.getInstance().mSelectedService.comments.label, R.id.planComments, false);
            }
            if (DateTimeUtil.isValidDate(AddPreventivePlanDataModel.getInstance().mSelectedService.comments.value)) {
                mTypeScreening.setText( AddPreventivePlanDataModel.getInstance().mSelectedService.comments.value);
            }
        } else {
            ((AQuery) mAQuery.id(R.id.planComments)).gone();
        }

        // Restores frequency values saved by setFrequencyTimeToTempObject(true) or received with
        // the service.
        if (AddPreventivePlanDataModel.getInstance().mSelectedService.frequencyValues != null) {
            populateFrequencyValues(AddPreventivePlanDataModel.getInstance().mSelectedService.frequencyValues, true);
        }

        if (AddPreventivePlanDataModel.getInstance().mSelectedService.optionsList != null) {
            if (AddPreventivePlanDataModel.getInstance().mSelectedService.optionsList.size() > 0) {
                // Only the first option marked "true" is applied, both to the spinner and to the
                // visibility of the schedule fields.
                for (AWVPreventiveServicePlanModel.Options options : AddPreventivePlanDataModel.getInstance().mSelectedService.optionsList) {
                    if (options.selected.equalsIgnoreCase("true")) {
                        SpinnerUtil.setSpinnerDefaultData(mScheduleSpinner, options.title);
                        handleScheduleFields(options.title);
                        break;
                    }
                }
            } else {
                // An empty options list ends filling here, so schedule notes and date are not
                // restored. A null list skips them as well through the outer check.
                return;
            }

            // Schedule notes and date are restored only when valid, which leaves the fields blank
            // otherwise.
            if (TextUtils.isValidValues(AddPreventivePlanDataModel.getInstance().mSelectedService.scheduleNotes)) {
                mScheduleNotes.setText(AddPreventivePlanDataModel.getInstance().mSelectedService.scheduleNotes);
            }
            if (DateTimeUtil.isValidDate(AddPreventivePlanDataModel.getInstance().mSelectedService.scheduleDate)) {
                mScheduleDate.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", AddPreventivePlanDataModel.getInstance().mSelectedService.scheduleDate));
            }
        }
    }

    private void populateFrequencyValues(FrequencyDataModel frequencyDataObject, boolean isEditable) {
        FrequencyUtil.getInstance().populateValues(mAQuery, frequencyDataObject);
    }

    /**
     * Returns an empty list when there is no staged service or it has no options. Each item keeps
     * its Options object in dataItem, and the spinner click handler casts it back from there.
     */
    public ArrayList<SpinnerItem> getScheduleSpinnerData() {
        ArrayList<SpinnerItem> spinnerList = new ArrayList<SpinnerItem>();
        if (AddPreventivePlanDataModel.getInstance().mSelectedService != null) {
            if (AddPreventivePlanDataModel.getInstance().mSelectedService.optionsList != null) {
                if (AddPreventivePlanDataModel.getInstance().mSelectedService.optionsList.size() > 0) {
                    for (AWVPreventiveServicePlanModel.Options item : AddPreventivePlanDataModel.getInstance().mSelectedService.optionsList) {
                        SpinnerItem mSpinnerItem = new SpinnerItem();
                        mSpinnerItem.dataItem = item;
                        mSpinnerItem.displayItem.put("title", TextUtils.getValidText(item.title));
                        spinnerList.add(mSpinnerItem);
                    }
                }
            }
        }
        return spinnerList;
    }

    @Override
    public void showHideKeyboard(boolean isKeyboardShowing) {
        // Hides the Save and Cancel row while the keyboard is up and shows it again when the
        // keyboard closes.
        if(isKeyboardShowing) {
            ((AQuery)mAQuery.id(R.id.llBottomButtons)).gone();
        } else {
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).visible();
        }
    }

    /**
     * Returns false as soon as the frequency values are valid or any one of the five fields has a
     * valid value. It returns true only when all of them are blank.
     */
    public boolean isFormEmpty() {
        String strMostRecentDate = TextUtils.getFieldText(mRecentDateEt);
        String strTypeScreening = TextUtils.getFieldText(mTypeScreening);
        String strScheduleSpinner = TextUtils.getFieldText(mScheduleSpinner);
        String strScheduleDate = TextUtils.getFieldText(mScheduleDate);
        String strScheduleNotes = TextUtils.getFieldText(mScheduleNotes);
        if (FrequencyUtil.getInstance().isFrequencyValuesValid()
                || TextUtils.isAnyValidValues(strMostRecentDate, strTypeScreening, strScheduleSpinner, strScheduleDate, strScheduleNotes)) {
            return false;
        }

        return true;
    }
}
