/*
 * Records a patient's family history. Choosing an ICD search result adds a disease entry to the
 * list in the AddFamilyHistoryDataModel singleton. Relations for each disease are added through
 * HistoryRelationsFragment and edited in a dialog here. On save, that list becomes a JSON array
 * that is sent through HistoryService after the user confirms. Because the model singleton, not
 * this fragment, holds the diseases, relations, date, comments and unremarkable flag, entries
 * survive while the view is torn down and rebuilt. The unremarkable checkbox disables the search
 * field and list actions, and when it is checked on save the disease array is left out of the
 * request.
 */
package fragments.AWV.Histories.FamilyHistory;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.model.AddFamilyHistoryDataModel;
import fragments.AWV.Histories.FamilyHistory.model.FamilyDisease;
import fragments.AWV.Histories.FamilyHistory.model.FamilyRelationData;
import fragments.AWV.Histories.FamilyHistory.model.FamilySettingsModel;
import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.ComponentDataLoadingUtil;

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
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;
import util.utilities.volley.ServiceUtil;

public class AddFamilyHistoryFragment  extends BaseFragment {

    private EditText edtDateTime,edtOverallComments;
    private CheckBox chkUnremarkable;
    /**
     * Read from the fragment arguments in onCreate. It decides the encounter key recorded before
     * saving, whether provider-note history data is marked for reload after a save, and whether
     * the review checkbox reappears when the keyboard hides.
     */
    private String mNavigationDirection;
    private AQuery mAQuery;

    /**
     * Snapshot of the date field, taken in onPause. onViewCreated rebuilds the field from the
     * model date or the current time, and onResume, which runs after it, then puts this snapshot
     * back. A date picked before leaving for HistoryRelationsFragment is therefore not lost.
     */
    private String strDateTime = "";

    private RecyclerView mProblemsRecyclerView;
    private ExpandableListAdapter mDiseaseAdapter;

    private AutoCompleteTextView mAutoCompleteTextView;
    private  HistoryService mHistoryService;
    /**
     * Appended after the relation name in list rows whose relation is marked as denied.
     */
    private static final String DENISE_MSG="Patient denies any further information.";
    public static final String EDITABLE_KEY = "editedPrefKey";
    private String RELATION_EMPTY_MSG = "You have not associated any relation with any of the problems. Please associated at least one relation with at least one of the problems.";
    /**
     * Shown on save when any disease that is not denied has no relations.
     */
    private String ONE_RELATION_EMPTY_MSG="At least one relation for each disease must be selected";

    /**
     * The direction is stored in the arguments by Util.putDirOnly and read back in onCreate
     * through getArgDirStr.
     */
    public static AddFamilyHistoryFragment newInstance(String dir)
    {
        AddFamilyHistoryFragment fragment = new AddFamilyHistoryFragment();
        Util.putDirOnly(fragment, dir);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mHistoryService = new HistoryService(getAct());
        mNavigationDirection = getArgDirStr();

        // Asks HistoryUtil to load the family history settings. getHealthStatusSpData later reads
        // FamilySettingsModel and returns an empty list until that model reports valid status
        // data.
        HistoryUtil.getInstance().loadSetting(getAct(), NONE, HistoryUtil.HistorySettingType.FAMILY, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears any leftover query in the search field on every resume.
        mAutoCompleteTextView.setText("");

        // Overrides the date that initUIControls wrote with the snapshot from onPause, but only
        // when the snapshot holds a value.
        if(TextUtils.isValidValues(strDateTime)){
            edtDateTime.setText(strDateTime);
        }
    }

    @Override
    public void onCustomBackPress() {

        // When the model reports valid data, leaving asks for confirmation first. Only choice 0
        // goes back; any other choice keeps the screen open.
        if (AddFamilyHistoryDataModel.getInstance().isValidData())
        {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, clickedPosition -> {
                if (clickedPosition == 0)
                    AddFamilyHistoryFragment.super.onCustomBackPress();
            });
        } else
            super.onCustomBackPress();
    }

    @Override
    public void onDestroyView()
    {
        // Closes the speech session before the title bar is hidden and the view references are
        // dropped.
        NuanceUtil.getInstance().close();

        hideTitleBarBelowButton();
        clearVariables();

        super.onDestroyView();
    }

    /**
     * Drops every view reference so a retained fragment does not hold a destroyed view. Any
     * exception is swallowed, for example a null search field on a second call, so onDestroyView
     * still reaches super.
     */
    private void clearVariables()
    {
        try
        {
            mProblemsRecyclerView      = RecyclerViewUtil.clearRv(mProblemsRecyclerView);
            mDiseaseAdapter          = null;

            mAutoCompleteTextView.setOnItemClickListener(null);
            mAutoCompleteTextView.setAdapter(null);
            mAutoCompleteTextView    = null;

            edtDateTime               = null;
            chkUnremarkable           = null;
            edtOverallComments        = null;
            mAQuery               = null;
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        setTitleBarBelowText("Family History");

        // Speech input is turned off for the picker-driven date field and turned on for the search
        // and comment fields.
        disableSpeechViewDelay(edtDateTime);
        enableSpeechView(mAutoCompleteTextView);
        enableSpeechViewDelay(edtOverallComments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_add_family_history,container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The fragment instance is kept across configuration changes, so fields such as
        // strDateTime and mHistoryService outlive the view, while the views themselves are rebuilt
        // here.
        setRetainInstance(true);

        mAQuery = new AQuery(getAct(), view);
        initUIControls();

        updateViewForPat(mAQuery,R.id.btnSave);
        mAQuery.id(R.id.btnSave).clicked(view1 -> performSaveFamilyHistory());

        mAQuery.id(R.id.btnCancel).clicked(view1 -> onCustomBackPress());

        // Runs after initUIControls, so the list is built once the recycler view exists and the
        // model state is already shown in the form.
        setListAdapter();

        //focus the search field when the fragment launches
        mUiHandler.post(() -> {
            if (mAutoCompleteTextView != null)
                mAutoCompleteTextView.requestFocus();
        });
    }

    @Override
    public void onPause() {

        strDateTime = edtDateTime.getText()+"";

        super.onPause();
    }

    private void initUIControls() {

        //list view and adapter
        mProblemsRecyclerView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        Util.setListViewEmptyViewText(mAQuery,"Please add a problem");

        //auto complete view
        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery,R.id.autocompleteSearchDisease,"Search ICD Code or Description",false);
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // The search URL template is filled with the user token.
        String url = String.format(Urls.getHCSearchICDSUrl(), AppData.getUserToken());
        // Each search response is turned into IcdCodeSearchModel items by
        // HistoryUtil.getIcdCodeData before the adapter offers them as suggestions.
        autoCompleteAdapterUtil.setParams(getAct(),mAQuery, url, R.id.autocompleteSearchDisease, (dataInWebServiceCallback, listener) -> listener.setRequiredData(HistoryUtil.getIcdCodeData(dataInWebServiceCallback,true)));

        mAutoCompleteTextView.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(mAutoCompleteTextView, autoCompleteObject -> {

            IcdCodeSearchModel icdCodeSearchModel = (IcdCodeSearchModel) autoCompleteObject.itemData;

            // Picking a code that is already in the list changes nothing. A new code becomes a
            // FamilyDisease with no relations and is inserted at index 0, so the newest choice
            // shows first after setListAdapter rebuilds the list.
            if(!AddFamilyHistoryDataModel.getInstance().isDiseaseAlreadyExist(icdCodeSearchModel)){

                FamilyDisease fdManager = new FamilyDisease();
                fdManager.problem = icdCodeSearchModel;
                AddFamilyHistoryDataModel.getInstance().familyDiseaseList.add(0, fdManager);
            }

            Util.hideKeyboard(mAutoCompleteTextView);
            mAutoCompleteTextView.setText("");
            setListAdapter();
        });

        // The date field does not accept typing. Clicking it opens the time picker and then the
        // date picker, and the time-set listener writes the field's value, converted to server
        // format, into the model.
        edtDateTime         = Util.getDisableFloatingInput(mAQuery, "Date", R.id.edt_date_time, false, null, true);
        edtDateTime.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(),edtDateTime,false,false);
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(),edtDateTime,false,true);

            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> AddFamilyHistoryDataModel.getInstance().date = DateTimeUtil.getServerDateTime(TextUtils.getFieldText(edtDateTime)));
        });

        chkUnremarkable     = getCheckBox(mAQuery, R.id.chk_unremarkable);
        // Passes the checkbox's new state straight to toggleFormControls, so checking it disables
        // the search field and list actions.
        chkUnremarkable.setOnClickListener(view -> {
            toggleFormControls(chkUnremarkable.isChecked());
        });

        edtOverallComments  = Util.getFloatingLabelCommentInput(mAQuery, "Overall Comments", R.id.edt_overall_comments, false);

        // Fills the form from the model. If the model date gives no valid display value, the
        // current date-time set just below stays in the field.
        chkUnremarkable.setChecked(AddFamilyHistoryDataModel.getInstance().unremarkable);
        String date         = DateTimeUtil.getDisplayDateTime(AddFamilyHistoryDataModel.getInstance().date);
        final String currDate = DateTimeUtil.getCurrentDateTime(false);

        //date time
        edtDateTime.setText(currDate);
        if (TextUtils.isAnyValidValues(date))
            edtDateTime.setText(date);

        //overall comments
        edtOverallComments.setText(AddFamilyHistoryDataModel.getInstance().comments);
        // mDiseaseAdapter is still null at this point, because the fragment is either new or was
        // cleared in clearVariables. Only the search field's enabled state is applied here.
        toggleFormControls(AddFamilyHistoryDataModel.getInstance().unremarkable);
    }

    /**
     * Save flow: a non-empty date is required first. Each disease is then serialised, every
     * disease that is not denied must have at least one relation, and the request goes out only
     * after the user confirms.
     */
    private void performSaveFamilyHistory() {

        String date = TextUtils.getFieldText(edtDateTime);
        if (date.isEmpty()){
            showToast("Date can't be empty.");
            return;
        }

        updateFormData();
        JSONArray familyHistoryArr;
        if (AddFamilyHistoryDataModel.getInstance().isValidData())
        {
            familyHistoryArr = new JSONArray();

            for (FamilyDisease item : AddFamilyHistoryDataModel.getInstance().familyDiseaseList)
            {
                try {
                    JSONObject familyHistoryObj = new JSONObject();

                    // Each disease object carries its short description, its ICD-10 and SNOMED
                    // codes, and the denies flag as a string produced by TextUtils.getStrForBool.
                    familyHistoryObj.put("disease", item.problem.shortDesc);
                    familyHistoryObj.put("icd10_code", item.problem.code);
                    familyHistoryObj.put("snomed_code", item.problem.snoMedCode);
                    familyHistoryObj.put("denies", TextUtils.getStrForBool(item.isDenies));

                    //relationships start
                    JSONArray relationshipsAry = new JSONArray();
                    // Relations are serialised only for diseases that are not denied and have a
                    // valid relationship list. For a non-denied relation the detail fields are
                    // also sent. A denied relation sends only its name and denies flag, for
                    // example {"relationship": mother, "denies": ...}.
                    if(!item.isDenies && ListUtil.isValidArrayList(item.relationships)){

                        for (FamilyRelationData itemData : item.relationships) {

                            JSONObject relationshipObj = new JSONObject();
                            relationshipObj.put("relationship", itemData.relationShip);

                            if(!itemData.denise)
                            {
                                relationshipObj.put("year_of_birth", HistoryUtil.getValidText(itemData.yearOfBirth));
                                relationshipObj.put("comments", itemData.comments);
                                relationshipObj.put("health_status", itemData.healthStatus);
                                relationshipObj.put("age_at_death", HistoryUtil.getValidText(itemData.ageAtDeath));
                                relationshipObj.put("age_at_diagnosis", HistoryUtil.getValidText(itemData.ageAtDiagnosis));
                            }
                            relationshipObj.put("denies", TextUtils.getStrForBool(itemData.denise));
                            relationshipsAry.put(relationshipObj);
                        }
                    }

                    // The relationships key is left out entirely when the array is empty, for
                    // example for a denied disease.
                    if (relationshipsAry.length() > 0) {
                        try {
                            familyHistoryObj.put("relationships", relationshipsAry);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    familyHistoryArr.put(familyHistoryObj);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs after the array is built. One disease that is not denied and has no relations
            // stops the whole save with a toast.
            if (!isRelationshipAdded()) {
                showToast(ONE_RELATION_EMPTY_MSG);
                return;
            }

            saveHistoryWithConfirmation(familyHistoryArr);

        }else
        {
            Logger.log("add family history no data");

            // With no diseases, saving is allowed only when the unremarkable box is checked, and
            // an empty array is then sent.
            if (!chkUnremarkable.isChecked())
            {
                showToast("Please add a disease");
                return;
            }

            saveHistoryWithConfirmation(new JSONArray());
        }
    }

    /**
     * Starts as true and becomes false once any disease that is not denied lacks a valid
     * relationship list. An empty disease list returns true.
     */
    private boolean isRelationshipAdded() {

        boolean  isAdded = true;
        for (FamilyDisease item : AddFamilyHistoryDataModel.getInstance().familyDiseaseList) {

            if (!item.isDenies && !ListUtil.isValidArrayList(item.relationships)) {
                isAdded = false;
            }
        }
        return isAdded;
    }

    private void saveHistoryWithConfirmation(final JSONArray familyHistoryArr) {

        // Only the confirm-yes choice sends the request. Any other choice leaves the form
        // unchanged.
        HistoryUtil.showConfirmationDialog(getAct()," family history", clickedPosition -> {
            if (clickedPosition == DialogUtil.CONFIRM_YES)
                callServiceForAddHistory(familyHistoryArr);
        });
    }

    private void callServiceForAddHistory(JSONArray familyHistoryArr)
    {
        try
        {
            JSONObject paramObj = new JSONObject();
            paramObj.put("pid", getPatPid());

            // When unremarkable is checked, neither the disease array nor the record id is sent.
            // The id is included only when the model holds a valid one.
            if (!chkUnremarkable.isChecked())
            {
                paramObj.put("FamilyHistory", familyHistoryArr);

                if(TextUtils.isValidValues(AddFamilyHistoryDataModel.getInstance().id)){
                    paramObj.put("id", AddFamilyHistoryDataModel.getInstance().id);
                }
            }

            String date = TextUtils.getFieldText(edtDateTime);
            // The field holds display-format text, which is converted to server format before it
            // is sent.
            date = DateTimeUtil.getServerDateTime(date);

            paramObj.put("unremarkable",TextUtils.getStrForBool(chkUnremarkable.isChecked()));
            paramObj.put("overall_comments", TextUtils.getFieldText(edtOverallComments));
            paramObj.put("date", date);

            // Records the family_history key for the current navigation direction before the
            // request is made.
            HistoryUtil.addKeyForEnc(mNavigationDirection, "family_history");

            // The string passed to CallBack matches the name of addFamilyHistoryCalBack below.
            mHistoryService.saveFamilyHistory(paramObj, new CallBack(this, "addFamilyHistoryCalBack"), true);
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
    }

    /**
     * The response is stored in GeneralModel and its message is shown whatever the outcome. Only a
     * valid code closes the screen. When the user came from the provider note, that screen's
     * histories are first marked as not loaded.
     */
    public void addFamilyHistoryCalBack(Object resKey,Object response)
    {
        GeneralModel.getInstance().setList((GeneralModel) response);
        showToast(Constants.getGeneralMsg());

        if (ServiceUtil.isValidCode(Constants.getGeneralCode()))
        {
            if(EncounterUtil.isFromProviderNote(mNavigationDirection)){
                ComponentDataLoadingUtil.getInstance().setHistoriesDataLoaded(false);
            }
            popupBack();
        }
    }

    //list view
    private void setListAdapter()
    {
        if (AddFamilyHistoryDataModel.getInstance().isValidData()) {

            mDiseaseAdapter = null;
            mDiseaseAdapter = new ExpandableListAdapter(getActivity(), AddFamilyHistoryDataModel.getInstance().familyDiseaseList);
            RecyclerViewUtil.setStickySetting(mProblemsRecyclerView,true);
            mProblemsRecyclerView.setAdapter(mDiseaseAdapter);
            Util.setListViewEmptyViewText(mAQuery,"");
        }else {

            mDiseaseAdapter = null;
            mDiseaseAdapter = new ExpandableListAdapter(getActivity(), new ArrayList<>());
            RecyclerViewUtil.setStickySetting(mProblemsRecyclerView,true);
            mProblemsRecyclerView.setAdapter(mDiseaseAdapter);

            Util.setListViewEmptyViewText(mAQuery,"Please add a problem");
        }
    }

    /**
     * Edits the given relation in place. Done copies the dialog values into it and redraws the
     * list, while Cancel leaves it unchanged.
     */
    private void showRelationShipDialog(final FamilyRelationData relationObject)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

        LayoutInflater loInterFlater=LayoutUtil.getLayoutInflater(getActivity());
        final View view =loInterFlater.inflate(R.layout.family_history_relation_dialog_layout, null, false);

        final AQuery mAQQuery = new AQuery(getActivity(), view);

        //year of birth data
        MaterialSpinner yearOfBirthSp=SpinnerUtil.getCustomSpinnerForDialog(getActivity(),view,"Year of Birth", R.id.yearOfBirthSp, false, new SpinnerCrossClickListener() {
            @Override
            public void onCrossClicked() {

            }
        });
        SpinnerUtil.setSpinnerAdapter(getActivity(), yearOfBirthSp, getYearData(),null);

        final EditText etAgeDiagnosis=Util.getFloatingLabelInput(mAQQuery,"Age at Diagnosis",R.id.etAgeDiagnosis,50,false);
        final EditText etDeathAge=Util.getFloatingLabelInput(mAQQuery,"Age at Death",R.id.etDeathAge,50,false);
        final EditText etComments=Util.getFloatingLabelCommentInput(mAQQuery,"Comments",R.id.etComments,false);

        etDeathAge.setText(TextUtils.removeZeroText(""+TextUtils.getFormatText(relationObject.ageAtDeath)));
        etAgeDiagnosis.setText(TextUtils.removeZeroText(""+TextUtils.getFormatText(relationObject.ageAtDiagnosis)));

        yearOfBirthSp.setText(HistoryUtil.getValidText(relationObject.yearOfBirth));

        etComments.setText(TextUtils.removeZeroText(""+TextUtils.getFormatText(relationObject.comments)));

        //health status data
        final MaterialSpinner healthStatusSp=SpinnerUtil.getCustomSpinnerForDialog(getActivity(),view,"Health Status", R.id.spHStatus, false, new SpinnerCrossClickListener() {
            @Override
            public void onCrossClicked() {
                etDeathAge.setText("");
                etDeathAge.setEnabled(false);
            }
        });
        // Choosing a health status runs the listener from getStatusSpinnerItemClickListener.
        // Clearing the status with the cross clears the death-age field and disables it.
        SpinnerUtil.setSpinnerAdapter(getActivity(),healthStatusSp,getHealthStatusSpData(), getStatusSpinnerItemClickListener(etDeathAge));

        // With a saved status, the death-age field is enabled only for Deceased, in any letter
        // case, and the spinner starts on that status.
        if (TextUtils.isValidValues(relationObject.healthStatus)){

            etDeathAge.setEnabled(relationObject.healthStatus.equalsIgnoreCase("Deceased"));

            SpinnerUtil.setSpinnerDefaultData(healthStatusSp,relationObject.healthStatus);
        }else
            etDeathAge.setEnabled(false);

        ((TextView) view.findViewById(R.id.tv_title)).setText(relationObject.relationShip);

        final CheckBox chkDenies=(CheckBox)view.findViewById(R.id.chk_denies);
        chkDenies.setChecked(relationObject.denise);

        // A denied relation opens with every detail input disabled. Toggling the deny box below
        // switches the inputs the same way.
        if (relationObject.denise)
        {
            disableSpinner(yearOfBirthSp);
            disableSpinner(healthStatusSp);
            etAgeDiagnosis.setEnabled(false);
            etDeathAge.setEnabled(false);
            etComments.setEnabled(false);
        }else
        {
            enableSpinner(yearOfBirthSp, getYearData(),null);
            enableSpinner(healthStatusSp, getHealthStatusSpData(), getStatusSpinnerItemClickListener(etDeathAge));

            etAgeDiagnosis.setEnabled(true);
            etDeathAge.setEnabled(true);
            etComments.setEnabled(true);
        }

        chkDenies.setOnClickListener(v -> {

            if(chkDenies.isChecked())
            {
                disableSpinner(yearOfBirthSp);
                disableSpinner(healthStatusSp);
                etAgeDiagnosis.setEnabled(false);
                etDeathAge.setEnabled(false);
                etComments.setEnabled(false);
            }else
            {

                enableSpinner(yearOfBirthSp, getYearData(),null);
                enableSpinner(healthStatusSp, getHealthStatusSpData(),getStatusSpinnerItemClickListener(etDeathAge));

                etAgeDiagnosis.setEnabled(true);
                etDeathAge.setEnabled(true);
                etComments.setEnabled(true);
            }
        });

        adb.setView(view);

        final Dialog alertDialog = adb.create();
        DialogUtil.show(alertDialog, getActivity());

        mAQQuery.id(R.id.btnCancel).clicked(view1 -> {
            KeyBoardUtil.hideKeyboard(etDeathAge);

            alertDialog.cancel();
            alertDialog.dismiss();
        });

        mAQQuery.id(R.id.btnSave).text("Done").clicked(view1 -> {

            // When the relation is denied, all its detail fields are reset to empty strings, so
            // its list row shows only the deny message.
            relationObject.denise=chkDenies.isChecked();

            if(chkDenies.isChecked())
            {
                relationObject.ageAtDeath="";
                relationObject.ageAtDiagnosis="";
                relationObject.yearOfBirth="";
                relationObject.comments="";
                relationObject.healthStatus="";
            }else
            {
                relationObject.ageAtDeath=""+etDeathAge.getText();
                relationObject.ageAtDiagnosis=""+etAgeDiagnosis.getText();
                relationObject.yearOfBirth =""+yearOfBirthSp.getText();
                relationObject.comments=""+etComments.getText();

                relationObject.healthStatus=""+healthStatusSp.getText();
            }

            KeyBoardUtil.hideKeyboard(etDeathAge);
            alertDialog.cancel();
            alertDialog.dismiss();

            // Uses whichever adapter is current, so the edited row is redrawn from the updated
            // object.
            mDiseaseAdapter.notifyDataSetChanged();
        });

        // Also hides the keyboard when the dialog is dismissed with back or by tapping outside.
        alertDialog.setOnCancelListener(dialog -> KeyBoardUtil.hideKeyboard(etDeathAge));
    }

    /**
     * Keeps the spinner's current text shown while it is disabled.
     */
    private void disableSpinner(MaterialSpinner mSpinner)
    {
        if(mSpinner!=null)
            SpinnerUtil.disableSpinner(getActivity(),mSpinner,""+mSpinner.getText());
    }

    /**
     * Attaches a fresh adapter and listener, which makes a disabled spinner selectable again.
     */
    private void enableSpinner(MaterialSpinner mSpinner,ArrayList<SpinnerItem> list,SpinnerItemClickListener iListener)
    {
        SpinnerUtil.setSpinnerAdapter(getActivity(),mSpinner,list,iListener);
    }

    /**
     * Any status choice clears the death-age field. The field is enabled only when the status is
     * Deceased in any letter case, so "deceased" enables it and any other value disables it.
     */
    private SpinnerItemClickListener getStatusSpinnerItemClickListener(final EditText ediText)
    {
        return spinnerItem -> {
            String healthStatus = spinnerItem.dataItem.toString();
            ediText.setText("");
            ediText.setEnabled(healthStatus.equalsIgnoreCase("Deceased"));
        };
    }
    /**
     * Each year string from DateTimePickerUtil becomes both the spinner item's data and its
     * "title" display value.
     */
    private ArrayList<SpinnerItem> getYearData()
    {
        final ArrayList<String> yearArray=DateTimePickerUtil.getYears();
        ArrayList<SpinnerItem> mList=new ArrayList<>();
        for (String aYearArray : yearArray) {
            SpinnerItem item = new SpinnerItem();
            item.dataItem = aYearArray;
            item.displayItem.put("title", aYearArray);
            mList.add(item);
        }

        return mList;
    }

    /**
     * Returns an empty list when the settings model has no valid status data, so the spinner then
     * has no choices.
     */
    private ArrayList<SpinnerItem> getHealthStatusSpData()
    {
        ArrayList<SpinnerItem> hStatusList = new ArrayList<>();

        if(FamilySettingsModel.getInstance().isValidStatusData())
        {
            for (String key : FamilySettingsModel.getInstance().response.data.healthStatusList)
            {
                SpinnerItem item = new SpinnerItem();
                item.dataItem = key;
                item.displayItem.put("title", key);
                hStatusList.add(item);
            }
        }
        return hStatusList;
    }

    /**
     * Each section is one disease and each item is one of its relations. mEnable gates every click
     * action: adding a relation, deleting a disease, viewing comments, removing a relation and
     * opening the edit dialog.
     */
    private class ExpandableListAdapter extends StickyHeaderGridAdapter {

        private LayoutInflater mLayoutInflater;
        private ArrayList<FamilyDisease> dataList;
        private boolean mEnable = true;

        ExpandableListAdapter(Context context, ArrayList<FamilyDisease> dataList)
        {
            mLayoutInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = dataList;
        }

        /**
         * Redraws all rows after the flag changes.
         */
        public void setEnable(boolean enable)
        {
            this.mEnable = enable;
            notifyDataSetChanged();
        }

        public FamilyDisease getGroup(int position) {
            return dataList.get(position);
        }

        public FamilyRelationData getChild(int groupPosition, int childPosition) {
            return dataList.get(groupPosition).relationships.get(childPosition);
        }

        @Override
        public int getSectionCount() {
            return dataList.size();
        }

        @Override
        public int getSectionItemCount(int section) {

            // The number of rows in a section is the size of that disease's relationship list, as
            // counted by ListUtil.getListCount.
            return ListUtil.getListCount(dataList.get(section).relationships);
        }

        @Override
        public HeaderViewHolder  onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fhistory_list_group_item, parent, false);
            return new RecyclerGroupViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder holder, final int groupPosition) {

            RecyclerGroupViewHolder groupViewHolder = (RecyclerGroupViewHolder) holder;

            // The header shows the code, a dash and the short description, for example "X1 -
            // Description".
            String diseaseTitle=getGroup(groupPosition).problem.code +" "+"-"+" "+getGroup(groupPosition).problem.shortDesc;
            groupViewHolder.tvSectionTitle.setText(diseaseTitle);

            groupViewHolder.addRelationImgV.setOnClickListener(view -> {

                // Opens the relations screen with the section index, which identifies the disease
                // in the model list.
                if (mEnable)
                    pushScreen(HistoryRelationsFragment.newInstance(groupPosition));
            });

            groupViewHolder.delDiseaseImgV.setOnClickListener(view -> {
                if (mEnable)
                {
                    DialogUtil.showConformationDialog(getActivity(),DialogUtil.CONFIRM,"Are you sure you want to remove this problem? You will lose any associated data (relations).",new DialogOptionCallBack()
                    {
                        @Override
                        public void passClickedPosition(int clickedPosition) {
                            if(clickedPosition==DialogUtil.CONFIRM_YES)
                            {
                                // Removes the disease at the position captured when the header was
                                // bound, then rebuilds the whole adapter from the model.
                                AddFamilyHistoryDataModel.getInstance().familyDiseaseList.remove(groupPosition);
                                setListAdapter();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.family_relation_item, parent, false);
            return new RecyclerChildViewHolder(view);
        }


        @Override
        public void onBindItemViewHolder(ItemViewHolder holder, final int groupPosition, final int childPosition) {

            RecyclerChildViewHolder childViewHolder= (RecyclerChildViewHolder) holder;

            final FamilyRelationData item=getChild(groupPosition,childPosition);
            // A denied relation shows its name followed by DENISE_MSG, and its detail rows and
            // remove button are hidden.
            if(item.denise)
            {

                childViewHolder.tvDiseaseTitle.setText(item.relationShip+" "+DENISE_MSG);
                goneViews(childViewHolder.tvAgeOfBirth,childViewHolder.tvDiagnosisAge,childViewHolder.tvDeathAge,childViewHolder.tvHealthStatus,childViewHolder.removeImgV);

            }else
            {
                childViewHolder.tvDiseaseTitle.setText(" - " + TextUtils.makeFirstLetterCapital(item.relationShip));

                //Year of birth
                childViewHolder.tvAgeOfBirth.setVisibility(View.GONE);
                if(TextUtils.isValidValues(item.yearOfBirth))
                {
                    TextUtils.setLabelText(childViewHolder.tvAgeOfBirth, "Year of Birth: ", TextUtils.removeZeroText(item.yearOfBirth));
                    showViews(childViewHolder.tvAgeOfBirth);
                }

                //Age at diag
                childViewHolder.tvDiagnosisAge.setVisibility(View.GONE);
                if(TextUtils.isValidValues(item.ageAtDiagnosis))
                {
                    TextUtils.setLabelText(childViewHolder.tvDiagnosisAge, "Age at Diagnosis: ", TextUtils.removeZeroText(item.ageAtDiagnosis));
                    showViews(childViewHolder.tvDiagnosisAge);
                }

                //Age of death data
                childViewHolder.tvDeathAge.setVisibility(View.GONE);
                if(TextUtils.isValidValues(item.ageAtDeath))
                {
                    TextUtils.setLabelText(childViewHolder.tvDeathAge, "Age at Death: ", TextUtils.removeZeroText(item.ageAtDeath));
                    showViews(childViewHolder.tvDeathAge);
                }

                //health status
                childViewHolder.tvHealthStatus.setVisibility(View.GONE);
                if(TextUtils.isValidValues(item.healthStatus))
                {
                    TextUtils.setLabelText(childViewHolder.tvHealthStatus, "Status: ", TextUtils.removeZeroText(item.healthStatus));
                    showViews(childViewHolder.tvHealthStatus);
                }

                childViewHolder.item = item;
                childViewHolder.position = childPosition;

                childViewHolder.commentsImgV.setVisibility(View.GONE);
                if (TextUtils.isValidValues(item.comments))
                    showViews(childViewHolder.commentsImgV);

                childViewHolder.commentsImgV.setOnClickListener(view -> {
                    if (mEnable)
                        DialogUtil.showInformationDialog(getActivity(), "Comments", item.comments, null);
                });

                showViews(childViewHolder.removeImgV);

                childViewHolder.removeImgV.setOnClickListener(view -> {

                    if (mEnable)
                    {

                        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int clickedPosition) {
                                if (clickedPosition == DialogUtil.CONFIRM_YES)
                                {
                                    // Removes the relation by the section and item positions
                                    // captured at bind time, then rebuilds the adapter.
                                    AddFamilyHistoryDataModel.getInstance().familyDiseaseList.get(groupPosition).relationships.remove(childPosition);
                                    setListAdapter();
                                }
                            }
                        });
                    }
                });

            }

            holder.itemView.setOnClickListener(v -> {

                if (mEnable)
                {

                    // The edit dialog opens only when the row's disease is not marked as denied.
                    if (!AddFamilyHistoryDataModel.getInstance().familyDiseaseList.get(groupPosition).isDenies)
                        showRelationShipDialog(item);
                }
            });
        }

        @Override
        public boolean isSectionHeaderSticky(int section) {
            return true;
        }

    }

    //header view holder
    private class RecyclerGroupViewHolder extends StickyHeaderGridAdapter.HeaderViewHolder {

        /**
         * Views inside the disease header row: the title text, the add-relation icon and the
         * remove-disease icon.
         */
        private TextView tvSectionTitle;
        private ImageView addRelationImgV;
        private ImageView delDiseaseImgV;

        RecyclerGroupViewHolder(View itemView) {
            super(itemView);

            tvSectionTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            addRelationImgV = (ImageView) itemView.findViewById(R.id.addFamilyRelationImgV);
            delDiseaseImgV = (ImageView) itemView.findViewById(R.id.removeDiseaseImgv);
        }
    }

    //child view holder
    private class RecyclerChildViewHolder extends StickyHeaderGridAdapter.ItemViewHolder {

        /**
         * Views inside one relation row. The holder also keeps the bound relation and its position
         * within its disease.
         */
        TextView tvDiseaseTitle;
        TextView tvHealthStatus;
        ImageView removeImgV;
        ImageView commentsImgV;

        TextView tvAgeOfBirth;
        TextView tvDiagnosisAge;
        TextView tvDeathAge;

        FamilyRelationData item;
        int position;

        RecyclerChildViewHolder(View itemView) {
            super(itemView);

            commentsImgV    = (ImageView) itemView.findViewById(R.id.commentsImgView);
            removeImgV      = (ImageView) itemView.findViewById(R.id.removeImgView);

            tvDiseaseTitle  = (TextView) itemView.findViewById(R.id.tvTitle);
            tvHealthStatus  = (TextView) itemView.findViewById(R.id.tvStatus);

            tvAgeOfBirth    = (TextView)itemView.findViewById(R.id.tvDOB);
            tvDiagnosisAge  = (TextView) itemView.findViewById(R.id.tvAgeAtDiagnosis);
            tvDeathAge      = (TextView) itemView.findViewById(R.id.tvAgeOfDeath);

        }
    }

    /**
     * Hides the bottom buttons and the review checkbox while the keyboard is shown. When it hides,
     * the buttons always return, and the review checkbox returns only when the screen was not
     * opened from the summary pager.
     */
    @Override
    public void showHideKeyboard(boolean isShown)
    {
        if (isShown)
        {
            mAQuery.id(R.id.awvReviewCheckbox).gone();
            mAQuery.id(R.id.llButtons).gone();
        }
        else
        {
            mAQuery.id(R.id.llButtons).visible();

            if (!CCMUtils.isFromSummaryPager(mNavigationDirection))
                mAQuery.id(R.id.awvReviewCheckbox).visible();
        }
    }

    /**
     * The argument is the unremarkable state: true disables the search field and the list actions,
     * and false enables both.
     */
    private void toggleFormControls(boolean isEnable) {
        mAutoCompleteTextView.setEnabled(!isEnable);
        enableDisableListItem(isEnable);
    }

    /**
     * Reverses the argument: true turns the adapter's click actions off and false turns them on.
     * Nothing happens while no adapter exists.
     */
    private void enableDisableListItem(boolean enable) {
        if (mDiseaseAdapter != null) {
            if (!enable) {
                mDiseaseAdapter.setEnable(true);
            } else {
                mDiseaseAdapter.setEnable(false);
            }
        }

    }

    private void updateFormData() {
    }

}
