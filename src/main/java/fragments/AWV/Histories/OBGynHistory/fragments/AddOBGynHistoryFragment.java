/*
 * Shows a patient's OB/GYN history sections and saves one overall entry made of a date, an
 * unremarkable flag and comments. Unless the passed History is marked unremarkable, the sections
 * load in a fixed chain. Each setter renders one shared singleton model into its list, then
 * requests the next section and passes the next setter as the callback: menstrual, past
 * pregnancies, obstetrical, gynecological, genetic screening, infection, past medical. After every
 * step setSaveButton re-reads those same singletons to decide whether saving is allowed. Section
 * headings open add screens, and Save posts JSON through HistoryService, whose callback pops back
 * on success.
 */
package fragments.AWV.Histories.OBGynHistory.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.AWV.Histories.OBGynHistory.adapters.GeneticScreeningRvAdapter;
import fragments.AWV.Histories.OBGynHistory.adapters.GynecologicalHistoryRvAdapter;
import fragments.AWV.Histories.OBGynHistory.adapters.InfectionRvAdapter;
import fragments.AWV.Histories.OBGynHistory.adapters.MenstrualRvAdapter;
import fragments.AWV.Histories.OBGynHistory.adapters.OBPastMedicalRvAdapter;
import fragments.AWV.Histories.OBGynHistory.adapters.ObstetricalsRvAdapter;
import fragments.AWV.Histories.OBGynHistory.adapters.PastPregnancyRvAdapter;
import fragments.AWV.Histories.OBGynHistory.models.GeneticScreeningHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.GyencologicalHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.GynecologistModel;
import fragments.AWV.Histories.OBGynHistory.models.InfectionsHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.MenstrualHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.OBPastMedicalHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.ObstetricalsHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.PastPregnancyHistoryModel;
import fragments.AWV.Histories.models.History;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.ComponentDataLoadingUtil;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class AddOBGynHistoryFragment extends BaseFragment {

    /**
     * Bundle key for the serialized History; the navigation direction is stored under a separate
     * literal key.
     */
    private static final String HISTORY_OBJ_PASS_KEY = "history_obj_pass_key";

    /**
     * Passed on to most child add screens and checked by setLoadingDataForEncounter to tell
     * whether this screen was reached from the provider note.
     */
    private String mNavigationDirection;
    private EditText mDateTimeEdt;
    private CheckBox mUnremarkableChk;
    private RecyclerView mMenstrualRv;
    private RecyclerView mPastPregnanciesRv;
    private RecyclerView mObstetricalRV;
    private RecyclerView mGynecologicalRv;
    private RecyclerView mGeneticScreeningRv;
    private RecyclerView mInfectionRv;
    private RecyclerView mPastMedicalRv;
    private EditText mOverallCommentEdt;
    /**
     * History being edited, or null for a new entry. Its unremarkable flag decides whether
     * sections are loaded at all and which rule setSaveButton applies; the checkbox writes back
     * into it.
     */
    private History mHistory;

    /**
     * The history may be null; onCreate reads both arguments back only when isValidArgs passes.
     */
    public static AddOBGynHistoryFragment getInstance(String direction, History history) {
        AddOBGynHistoryFragment obGynHistoryFragment = new AddOBGynHistoryFragment();
        Bundle b = new Bundle();
        b.putString("direction_key", direction);
        b.putSerializable(HISTORY_OBJ_PASS_KEY, history);
        obGynHistoryFragment.setArguments(b);
        return obGynHistoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments are not valid, mHistory and mNavigationDirection stay null and the
        // screen behaves as a new entry.
        if (isValidArgs()) {
            mHistory = (History) getSerialize(HISTORY_OBJ_PASS_KEY);
            mNavigationDirection = getArgDirStr();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_obgyn_hist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            // An unremarkable history never starts the chain, so every list keeps its "No record
            // found." text and saving depends only on the comment field.
            if (mHistory == null || !mHistory.unremarkable) {//for unremarkable we dont need
                OBGynUtil.getInstance()
                        .getMenstrualHistory(getAct(), AppData.getInstance().getPatPid(), this::setMenstrualRvAdapter);
            }
            // Runs after the chain is started; for an existing history it overwrites the current
            // time that initViews put in the date field.
            populateHistoryDataFromModel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Add Obgyn History");
        // The date field is filled only by the pickers, so speech input stays on the comment field
        // alone.
        disableSpeechViewDelay(mDateTimeEdt);
        enableSpeechViewDelay(mOverallCommentEdt);
        // Marks encounter histories as not loaded each time the screen starts, but only for
        // provider-note navigation.
        setLoadingDataForEncounter();
    }

    @Override
    public void onDestroyView() {
        // Speech input is closed before the view goes away, and the OBGyn helper is cleaned up
        // after the base teardown.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
        OBGynUtil.onDestroyView();
    }

    private void initViews() {
        mDateTimeEdt = Util.getDisableFloatingInput(mAQuery, "Date", R.id.edt_date_time, true, null, true);
        mDateTimeEdt.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), v, false, false);
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), v, false, false);
        });
        // Defaults to now, in the same "MM/dd/yyyy h:mm a" format that addOBGynHistory parses back
        // when saving.
        mDateTimeEdt.setText(DateTimeUtil.getCurrentDateTimeWithFormat("MM/dd/yyyy h:mm a"));

        mUnremarkableChk = getCheckBox(mAQuery, R.id.chk_unremarkable);
        // The section area is toggled first. The flag is then mirrored into mHistory so
        // setSaveButton switches rules. With no mHistory the flag is not stored, and the section
        // rule keeps applying even while the box is checked.
        mUnremarkableChk.setOnClickListener(v -> {
            toggleViewForUnremarkable(mUnremarkableChk.isChecked());
            if (mHistory != null) {
                mHistory.unremarkable = mUnremarkableChk.isChecked();
            }
            setSaveButton();
        });

        // Each heading opens its add screen with no record. The first five pass the current
        // direction, while infection and past medical pass NONE.
        OBGynUtil.getInstance()
                .updateHeadings(mAQuery, R.id.ll_menstrual_heading, "Menstrual",
                        view -> pushScreen(AddMenstrualHistoryFragment.getInstance(mNavigationDirection, null)));

        OBGynUtil.getInstance()
                .updateHeadings(mAQuery, R.id.ll_past_pregnancies_heading, "Past Pregnancies",
                        view -> pushScreen(AddPastPregnancyFragment.getInstance(mNavigationDirection, null)));

        OBGynUtil.getInstance()
                .updateHeadings(mAQuery, R.id.ll_obstetrical_heading, "Obstetrical",
                        view -> pushScreen(AddObstetricalFragment.getInstance(mNavigationDirection, null)));

        OBGynUtil.getInstance()
                .updateHeadings(mAQuery, R.id.ll_gynecological_heading, "Gynecological",
                        view -> {
                            // Clears the shared gynecologist model before opening, so the add
                            // screen does not start with data left from an earlier visit.
                            GynecologistModel.getInstance().onClearData();
                            pushScreen(AddGynecologicalFragment.getInstance(mNavigationDirection, null));
                        });

        OBGynUtil.getInstance()
                .updateHeadings(mAQuery, R.id.ll_genetic_screening_heading, "Genetic Screening",
                        view -> pushScreen(AddGeneticScreeningFragment.getInstance(mNavigationDirection, null)));

        OBGynUtil.getInstance()
                .updateHeadings(mAQuery, R.id.ll_Infection_heading, "Infection", view -> pushScreen(AddInfectionFragment.getInstance(NONE, null)));

        OBGynUtil.getInstance()
                .updateHeadings(mAQuery, R.id.ll_past_medical_heading, "Past Medical", view -> pushScreen(AddOBPastMedicalFragment.getInstance(NONE, null)));

        // Each list starts with "No record found." as its empty text; the matching setter replaces
        // it with NONE once data is shown.
        mMenstrualRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_menstrual);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_menstrual, "No record found.");
        mPastPregnanciesRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_past_pregnancies);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_past_pregnancies, "No record found.");
        mObstetricalRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_obstetrical);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_obstetrical, "No record found.");
        mGynecologicalRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_gynecological);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_gynecological, "No record found.");
        mGeneticScreeningRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_genetic_screening);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_genetic_screening, "No record found.");
        mInfectionRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_Infection);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_Infection, "No record found.");
        mPastMedicalRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_past_medical);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_past_medical, "No record found.");

        // Comment length is capped at Constants.COMMENTS_LENGTH.
        mOverallCommentEdt = Util.getCommentLayoutWithFixedLength(mAQuery, "Overall Comments", R.id.edt_overall_comments, Constants.COMMENTS_LENGTH, false);
        mOverallCommentEdt.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Re-checking on every edit matters for unremarkable histories, where a non-blank
                // comment is the only thing that enables Save.
                setSaveButton();
            }
        });
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> onCustomBackPress());
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(view -> addOBGynHistory());
    }

    private void populateHistoryDataFromModel() {
        if (mHistory != null) {
            // Converts the stored "yyyy-MM-dd HH:mm:ss" form to the display form. On save the
            // seconds are dropped, because the output format is "yyyy-MM-dd HH:mm".
            mDateTimeEdt.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", mHistory.date));
            mUnremarkableChk.setChecked(mHistory.unremarkable);
            mOverallCommentEdt.setText(TextUtils.getFormatText(mHistory.comments));
            // Hides or shows the section area to match the stored flag, the same way a checkbox
            // click does.
            toggleViewForUnremarkable(mHistory.unremarkable);
            setSaveButton();
        }
    }

    /**
     * First link of the loading chain. When the model holds valid data, its single menstrual
     * record is wrapped in a one-item list for the adapter. The heading's plus icon is hidden so
     * no second record is offered. The pregnancy request is made whether or not menstrual data was
     * found.
     */
    public void setMenstrualRvAdapter() {
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_menstrual, "No record found.");
        if (MenstrualHistoryModel.getInstance().isValidMenstrualData()) {
            OBGynUtil.getInstance().hideHeadingPlusIcon(mAQuery, R.id.ll_menstrual_heading);
            ArrayList<MenstrualHistoryModel.Menstrual> list = new ArrayList<>();
            list.add(MenstrualHistoryModel.getInstance().response.data.menstrual);
            MenstrualRvAdapter adapter = new MenstrualRvAdapter(getAct(), list);
            mMenstrualRv.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mMenstrualRv);
            // Clears the empty-view text once a record is shown.
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_menstrual, NONE);
        }
        //call pregnancy API
        OBGynUtil.getInstance()
                .getPastPregnancyHistory(getAct(), AppData.getInstance().getPatPid(), this::setPastPregnanciesRvAdapter);
        // Re-evaluated here because menstrual data alone is enough to make the screen non-empty.
        setSaveButton();
    }


    /**
     * Past pregnancies can hold several entries, so unlike the single-record sections the heading
     * keeps its plus icon. Entries that report isEmpty are filtered out first. If all of them are
     * empty, the list keeps its "No record found." text.
     */
    private void setPastPregnanciesRvAdapter() {
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_past_pregnancies, "No record found.");
        if (PastPregnancyHistoryModel.getInstance().isValidPregnancyList()) {
            // Example: a response with three pregnancies, one of them empty, shows two rows.
            ArrayList<PastPregnancyHistoryModel.Pregnancy> pastPregnancyList = removeEmptyItem();
            if (ListUtil.isValidArrayList(pastPregnancyList)) {
                PastPregnancyRvAdapter adapter = new PastPregnancyRvAdapter(getAct(), pastPregnancyList);
                mPastPregnanciesRv.setAdapter(adapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mPastPregnanciesRv);
                Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_past_pregnancies, NONE);
            }
        }
        //call obstetrical API
        OBGynUtil.getInstance()
                .getObstetricalHistory(getAct(), AppData.getInstance().getPatPid(), this::setObstetricalData);
        // Always followed by the obstetrical request, even when no pregnancies were shown.
        setSaveButton();
    }

    /**
     * Builds a new list of the non-empty pregnancies straight from the shared model. Callers check
     * isValidPregnancyList first, because the list is read here with no null check.
     */
    private ArrayList<PastPregnancyHistoryModel.Pregnancy> removeEmptyItem() {
        ArrayList<PastPregnancyHistoryModel.Pregnancy> temp = new ArrayList<>();
        for (PastPregnancyHistoryModel.Pregnancy pregnancy : PastPregnancyHistoryModel.getInstance().response.data.pregnancyArrayList) {
            if (!pregnancy.isEmpty()) {
                temp.add(pregnancy);
            }
        }
        return temp;
    }

    /**
     * The record is shown and the plus icon hidden only when the model is valid and its single
     * obstetricals record is not empty. Otherwise the empty text stays and the icon remains.
     */
    private void setObstetricalData() {
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_obstetrical, "No record found.");
        if (ObstetricalsHistoryModel.getInstance().isValidObstetricalsData()) {
            if (!ObstetricalsHistoryModel.getInstance().response.data.obstetricals.isEmpty()) {
                ArrayList<ObstetricalsHistoryModel.Obstetricals> list = new ArrayList<>();
                list.add(ObstetricalsHistoryModel.getInstance().response.data.obstetricals);
                ObstetricalsRvAdapter adapter = new ObstetricalsRvAdapter(getAct(), list);
                mObstetricalRV.setAdapter(adapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mObstetricalRV);
                Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_obstetrical, NONE);
                OBGynUtil.getInstance().hideHeadingPlusIcon(mAQuery, R.id.ll_obstetrical_heading);
            }
        }
        //call gynecological API
        OBGynUtil.getInstance()
                .getGynecologicalHistory(getAct(), AppData.getInstance().getPatPid(), this::setGynecologicalRvData);
        // Runs after the gynecological request is made, so Save reflects the obstetrical result
        // straight away.
        setSaveButton();
    }

    /**
     * Same rule as the obstetrical step: a valid model with an empty record still counts as no
     * data.
     */
    private void setGynecologicalRvData() {
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_gynecological, "No record found.");
        if (GyencologicalHistoryModel.getInstance().isValidGynecologicalData()) {
            if (!GyencologicalHistoryModel.getInstance().response.data.gynecological.isEmpty()) {
                ArrayList<GyencologicalHistoryModel.Gynecological> list = new ArrayList<>();
                list.add(GyencologicalHistoryModel.getInstance().response.data.gynecological);
                GynecologicalHistoryRvAdapter adapter = new GynecologicalHistoryRvAdapter(getAct(), list);
                mGynecologicalRv.setAdapter(adapter);
                RecyclerViewUtil.setRecyclerSetting(getAct(), mGynecologicalRv);
                Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_gynecological, NONE);
                OBGynUtil.getInstance().hideHeadingPlusIcon(mAQuery, R.id.ll_gynecological_heading);
            }
        }
        //call genetic screening API
        OBGynUtil.getInstance()
                .getGeneticScreeningHistory(getAct(), AppData.getInstance().getPatPid(), this::setGeneticScreeningRvData);
        setSaveButton();
    }


    /**
     * Here only the model's validity is checked; there is no separate isEmpty test on the record.
     */
    private void setGeneticScreeningRvData() {
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_genetic_screening, "No record found.");
        if (GeneticScreeningHistoryModel.getInstance().isValidGeneticScreening()) {
            ArrayList<GeneticScreeningHistoryModel.GeneticScreening> list = new ArrayList<>();
            list.add(GeneticScreeningHistoryModel.getInstance().response.data.geneticScreening);
            GeneticScreeningRvAdapter adapter = new GeneticScreeningRvAdapter(getAct(), list);
            mGeneticScreeningRv.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mGeneticScreeningRv);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_genetic_screening, NONE);
            OBGynUtil.getInstance().hideHeadingPlusIcon(mAQuery, R.id.ll_genetic_screening_heading);
        }
        //call infection API
        OBGynUtil.getInstance()
                .getInfectionHistory(getAct(), AppData.getInstance().getPatPid(), this::setInfectionRvData);
        // The button is updated even if the infection request has not finished.
        setSaveButton();
    }


    /**
     * Same pattern as genetic screening, followed by the past medical request.
     */
    private void setInfectionRvData() {
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_Infection, "No record found.");
        if (InfectionsHistoryModel.getInstance().isValidInfection()) {
            ArrayList<InfectionsHistoryModel.Infection> list = new ArrayList<>();
            list.add(InfectionsHistoryModel.getInstance().response.data.infection);
            InfectionRvAdapter adapter = new InfectionRvAdapter(getAct(), list);
            mInfectionRv.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mInfectionRv);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_Infection, NONE);
            OBGynUtil.getInstance().hideHeadingPlusIcon(mAQuery, R.id.ll_Infection_heading);
        }
        //call past medical API
        OBGynUtil.getInstance()
                .getOBPastMedicalHistory(getAct(), AppData.getInstance().getPatPid(), this::setOBPastMedialRvData);
        setSaveButton();
    }

    /**
     * Last link of the chain, so no further request is made.
     */
    private void setOBPastMedialRvData() {
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_past_medical, "No record found.");
        if (OBPastMedicalHistoryModel.getInstance().isValidPastMedical()) {
            ArrayList<OBPastMedicalHistoryModel.PastMedical> list = new ArrayList<>();
            list.add(OBPastMedicalHistoryModel.getInstance().response.data.pastMedical);
            OBPastMedicalRvAdapter adapter = new OBPastMedicalRvAdapter(getAct(), list);
            mPastMedicalRv.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mPastMedicalRv);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rv_past_medical, NONE);
            OBGynUtil.getInstance().hideHeadingPlusIcon(mAQuery, R.id.ll_past_medical_heading);
        }
        setSaveButton();
    }

    /**
     * Sends the date converted back to "yyyy-MM-dd HH:mm", the patient id, unremarkable as "1" or
     * "0", and the comment text. A JSONException is only printed, and the request still goes out
     * with whatever fields were put before it.
     */
    private void addOBGynHistory() {
        JSONObject jsonObj = new JSONObject();
        String dateTimeStr = DateTimeUtil.getFormattedTime("MM/dd/yyyy h:mm a", "yyyy-MM-dd HH:mm", TextUtils.getFieldText(mDateTimeEdt));
        try {
            jsonObj.put("date", dateTimeStr);
            jsonObj.put("pid", AppData.getInstance().getPatPid());
            jsonObj.put("unremarkable", mUnremarkableChk.isChecked() ? "1" : "0");
            jsonObj.put("comments", TextUtils.getEditTextString(mOverallCommentEdt));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HistoryService historyService = new HistoryService(getAct());
        // CallBack is given the handler's name as a string, so renaming addOBGynHistoryCallback
        // must be matched here.
        historyService.addOBGynOverallComments(AppData.getInstance().getPatPid(), jsonObj, new CallBack(this, "addOBGynHistoryCallback"), true);
    }

    /**
     * Stores the response in GeneralModel, which ServiceUtil.isGeneralCodeValid then checks. On
     * success it marks encounter histories as not loaded and pops back. The general message is
     * shown as a toast in both cases.
     */
    public void addOBGynHistoryCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (ServiceUtil.isGeneralCodeValid()) {
            setLoadingDataForEncounter();
            popupBackDefault();
        }
        showToast(Constants.getGeneralMsg());
    }

    /**
     * Resets to the visible section area first, so a false argument undoes an earlier unremarkable
     * state.
     */
    private void toggleViewForUnremarkable(boolean isUnremarkable) {
        ((AQuery) mAQuery.id(R.id.ll_scroll)).visible();
        ((AQuery) mAQuery.id(R.id.tv_msg_unremarkable)).gone();
        if (isUnremarkable) {
            ((AQuery) mAQuery.id(R.id.ll_scroll)).gone();
            ((AQuery) mAQuery.id(R.id.tv_msg_unremarkable)).visible();
        }
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // Keyboard handling is tied to the bottom button bar.
        handleKeyboard(isShow, R.id.llBottomButtons);
    }

    /**
     * True only when no section has anything the setters would display; each test mirrors the
     * condition its setter uses. Example: menstrual invalid and every pregnancy entry empty, with
     * all other sections invalid, gives true. The pregnancy list is only filtered when
     * isValidPregnancyList holds, thanks to the short-circuit.
     */
    private boolean isFromEmpty() {
        return !MenstrualHistoryModel.getInstance().isValidMenstrualData() &&
                (!PastPregnancyHistoryModel.getInstance().isValidPregnancyList() ||
                        !ListUtil.isValidArrayList(removeEmptyItem())) &&
                (!ObstetricalsHistoryModel.getInstance().isValidObstetricalsData() ||
                        ObstetricalsHistoryModel.getInstance().response.data.obstetricals.isEmpty()) &&
                (!GyencologicalHistoryModel.getInstance().isValidGynecologicalData() ||
                        GyencologicalHistoryModel.getInstance().response.data.gynecological.isEmpty()) &&
                !GeneticScreeningHistoryModel.getInstance().isValidGeneticScreening() &&
                !InfectionsHistoryModel.getInstance().isValidInfection() &&
                !OBPastMedicalHistoryModel.getInstance().isValidPastMedical();
    }


    /**
     * For a stored unremarkable history, Save needs a non-blank comment. In every other case,
     * including a new entry whose box is checked, Save needs at least one section with data.
     */
    private void setSaveButton() {
        if (mHistory != null && mHistory.unremarkable) {
            ((AQuery) mAQuery.id(R.id.btnSave)).enabled(TextUtils.isAnyValidEtString(mOverallCommentEdt));
        } else {
            ((AQuery) mAQuery.id(R.id.btnSave)).enabled(!isFromEmpty());
        }
    }

    /**
     * Only for provider-note navigation, this marks histories data as not loaded in
     * ComponentDataLoadingUtil. It is called from onStart and after a successful save.
     */
    private void setLoadingDataForEncounter() {
        if(EncounterUtil.isFromProviderNote(mNavigationDirection)){
            ComponentDataLoadingUtil.getInstance().setHistoriesDataLoaded(false);
        }
    }
}
