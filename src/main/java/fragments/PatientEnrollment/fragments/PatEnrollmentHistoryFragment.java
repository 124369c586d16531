/*
 * Builds the patient-history step of the enrollment wizard: medical conditions as checkboxes plus
 * typed rows, family conditions with a relation picker, alcohol, drug and tobacco rows made of
 * spinners, hospital stays, and surgical notes. onViewCreated first loads the history settings
 * through PatientEnrollmentUtil, and only on success posts initViews, which reads
 * PatEnrollmentHistoryMetaModel to decide what to build. Every row holder is stored in the
 * AddPatEnrollmentHistoryModel singleton, so when the fragment's views are recreated the same row
 * views are detached from their old parent and reattached instead of being rebuilt. verifyStep
 * reads those holders into one JSON object and sends it through PatientEnrollmentWizardService.
 * addPatientHistoryCallback then marks the step done and moves the wizard on.
 */
package fragments.PatientEnrollment.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.PatientEnrollment.Services.PatientEnrollmentWizardService;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentHistoryModel;
import fragments.PatientEnrollment.models.PatEnrListItemData;
import fragments.PatientEnrollment.models.PatEnrollmentHistoryMetaModel;
import fragments.PatientEnrollment.models.TempDialogData;
import fragments.PatientEnrollment.utils.PatEnrSocialHistoryTypeEnum;
import fragments.PatientEnrollment.utils.PatEnrollmentFragListener;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.FloatLabeledEditText;
import util.utilities.InputUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.appDialog.SearchUtilDataItem;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Wizard step for patient history; it keeps only layout references and the service itself, while
 * every row it creates lives in AddPatEnrollmentHistoryModel and so outlasts this fragment's
 * views.
 */
public class PatEnrollmentHistoryFragment extends CCMWizardBaseFragment
        implements PatEnrollmentFragListener {

    /**
     * Prefix for this fragment's Logger messages.
     */
    private static final String TAG = "PatEnrollmentHistoryFragment::: ";

    /**
     * Section containers assigned in initViews; the add methods append rows to them, so initViews
     * must assign them before any row is added.
     */
    LinearLayout mLlMedicalHistory;
    LinearLayout mLlFamilyHistory;
    LinearLayout mLlSocialTobacco;
    LinearLayout mLlSocialAlcohol;
    LinearLayout mLlSocialDrug;
    LinearLayout mLlHospitalizationHistory;
    /**
     * Surgical notes field; stays null until initViews runs, which is why saveDataInModel checks
     * it before reading.
     */
    private EditText mEtSurgicalHistory;

    /**
     * Created in onCreate and used only by handleSaveClick to send the history payload.
     */
    PatientEnrollmentWizardService mPatEnrollmentWizardService;

    public static PatEnrollmentHistoryFragment newInstance() {
        return new PatEnrollmentHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPatEnrollmentWizardService = new PatientEnrollmentWizardService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pat_enrollment_history, container, false);
        // Binding mAQuery to root makes every later mAQuery.id lookup search this fragment's
        // layout.
        mAQuery = new AQuery(getActivity(), root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews reads the history metadata, so it runs only from this callback and only when
        // it reports success; on failure no section is filled.
        PatientEnrollmentUtil.getInstance().loadPatHistorySettings(getAct(), false,
                true, success -> {
                    if (success) {
                        // The 300 ms post defers the build, and isNotValidAct at the top of
                        // initViews covers the case where the activity has gone by then.
                        mUiHandler.postDelayed(()-> initViews(), 300);
                    }
                });
    }



    /**
     * Fills each section in one of two ways: reattach holders already saved in the model, or
     * create rows from metadata and then apply any pre-population data, which is nulled afterwards
     * so it is applied only once.
     */
    private void initViews() {
        if (isNotValidAct()) {
            return;
        }
        
        /*Medical views*/
        mLlMedicalHistory = getLinearLayout(R.id.ll_medical_history_parent, mAQuery);
        ((AQuery) mAQuery.id(R.id.tv_add_more_medical)).clicked(v -> {
            // The add-more link appends an empty typed row and focuses it.
            addNewMedicalField(null, true);
        });
        showView(mAQuery, R.id.ll_medical_history);
        if (PatEnrollmentHistoryMetaModel.getInstance().isValidMedicalHistory()) {
            // A non-empty list means rows were built for an earlier view. Each one is removed from
            // its old parent first, because Android throws IllegalStateException when a view that
            // already has a parent is added.
            if (ListUtil.isValidList(getAddModel().medicalHistoryViews)) {
                for (MedicalCbData view : getAddModel().medicalHistoryViews) {
                    // Checkbox rows carry both checkBox and data. For typed rows it is the
                    // EditText itself that is moved here.
                    if (view.checkBox != null && view.data != null) {
                        if (view.checkBox.getParent() != null) {
                            ((ViewGroup) view.checkBox.getParent()).removeView(view.checkBox);
                        }
                        mLlMedicalHistory.addView(view.checkBox);
                    } else if (view.editText != null) {
                        if (view.editText.getParent() != null) {
                            ((ViewGroup) view.editText.getParent()).removeView(view.editText);
                        }
                        mLlMedicalHistory.addView(view.editText);
                    }
                }
            } else {
                // Fresh build: one checkbox per metadata entry, each registered in
                // medicalHistoryViews by addMetaMedItem.
                for (PatEnrollmentHistoryMetaModel.MedFamHistoryModel history : PatEnrollmentHistoryMetaModel.getInstance().getMedicalHistoryData()) {
                    addMetaMedItem(history);
                }
                if (ListUtil.isValidList(getAddModel().medicalDataForPopulation)) {
                    for (PatEnrollmentHistoryMetaModel.MedFamHistoryModel model : getAddModel().medicalDataForPopulation) {
                        // An entry with both a title and a value ticks the checkbox whose meta
                        // model equals it. An entry with a title but no value becomes a typed row
                        // prefilled with that title. For example, {title "Asthma", value empty}
                        // adds a text row reading "Asthma".
                        if (TextUtils.isValidValues(model.title, model.value)) {
                            for (MedicalCbData cb : getAddModel().medicalHistoryViews) {
                                if (cb.data != null && model.equals(cb.data)) {
                                    cb.checkBox.setChecked(true);
                                }
                            }
                        } else if (TextUtils.isValidValues(model.title) && !TextUtils.isValidValues(model.value)) {
                            addNewMedicalField(model, false);
                        }
                    }
                    // Nulled so that a later rebuild reattaches the saved rows instead of applying
                    // the same data again.
                    getAddModel().medicalDataForPopulation = null;
                }
                // A fresh build always ends with one empty typed row for a new entry.
                addNewMedicalField(null, false);
            }
        }


        /*Family views*/
        mLlFamilyHistory = getLinearLayout(R.id.ll_family_history_parent, mAQuery);
        // Without valid family metadata the whole family section is hidden and no rows are made.
        if (PatEnrollmentHistoryMetaModel.getInstance().isValidFamilyHistory()) {
            showView(mAQuery, R.id.ll_family_history);
            if (ListUtil.isValidList(getAddModel().familyHistoryViews)) {
                for (FamilyCbData view : getAddModel().familyHistoryViews) {
                    if (view.parentView != null) {
                        if (view.parentView.getParent() != null) {
                            ((ViewGroup) view.parentView.getParent()).removeView(view.parentView);
                        }
                        mLlFamilyHistory.addView(view.parentView);
                        // The checked state is set through a post so it is applied after the view
                        // is reattached. updateViewOnCheckChange then shows or hides the relation
                        // field from the stored flag.
                        mUiHandler.post(() -> view.checkBox.setChecked(view.checked));
                        view.updateViewOnCheckChange();
                    }
                }
            } else {
                for (PatEnrollmentHistoryMetaModel.MedFamHistoryModel history : PatEnrollmentHistoryMetaModel.getInstance().getFamilyHistoryData()) {
                    addMetaFamilyMedHistoryItem(history);
                }
                if (ListUtil.isValidList(getAddModel().familyDataForPopulation)) {
                    for (PatEnrListItemData.SummaryFamilyHistory item : getAddModel().familyDataForPopulation) {
                        // Each item that has a title and relations is matched to the first row
                        // with an equal title and value. That row gets one TempDialogData per
                        // relation name, is checked, and its field shows the joined names; break
                        // stops after the first match.
                        if (TextUtils.isValidValues(item.title) && ListUtil.isValidList(item.relations)) {
                            for (FamilyCbData cb : getAddModel().familyHistoryViews) {
                                if (cb.data != null && TextUtils.areTwoStringEqual(item.title, cb.data.title)
                                        && TextUtils.areTwoStringEqual(item.value, cb.data.value)) {
                                    cb.selectedFamilyMembers.clear();
                                    if (ListUtil.isValidList(item.relations)) {
                                        for (String relation : item.relations) {
                                            cb.selectedFamilyMembers.add(new TempDialogData(relation));
                                        }
                                    }
                                    cb.setCheck(true);
                                    cb.setSelectedOptionsText();
                                    break;
                                }
                            }
                        }
                    }
                    // Nulled so the server data is applied only on the first build.
                    getAddModel().familyDataForPopulation = null;
                }
            }
        } else {
            goneView(mAQuery, R.id.ll_family_history);
        }

        /*Social History*/
        mLlSocialDrug = getLinearLayout(R.id.ll_social_history_drug, mAQuery);
        mLlSocialAlcohol = getLinearLayout(R.id.ll_social_history_alcohol, mAQuery);
        mLlSocialTobacco = getLinearLayout(R.id.ll_social_history_tobacco, mAQuery);
        ((AQuery) mAQuery.id(R.id.tv_add_more_alcohol)).clicked(v -> {
            addSocialHistoryView(true, null, PatEnrSocialHistoryTypeEnum.Alcohol);
        });
        ((AQuery) mAQuery.id(R.id.tv_add_more_drug)).clicked(v -> {
            addSocialHistoryView(true, null, PatEnrSocialHistoryTypeEnum.Drugs);
        });
        ((AQuery) mAQuery.id(R.id.tv_add_more_tobacco)).clicked(v -> {
            addSocialHistoryView(true, null, PatEnrSocialHistoryTypeEnum.Tobacco);
        });
        // For each of the three types, saved rows are reattached, or else one empty row is added.
        if (PatEnrollmentHistoryMetaModel.getInstance().isValidSocialHistory()) {
            validateSocialHistoryViews(PatEnrSocialHistoryTypeEnum.Alcohol);
            validateSocialHistoryViews(PatEnrSocialHistoryTypeEnum.Drugs);
            validateSocialHistoryViews(PatEnrSocialHistoryTypeEnum.Tobacco);
        } else {
            goneView(mAQuery, R.id.ll_social_history);
        }

        /*hospitalization views*/
        mLlHospitalizationHistory = getLinearLayout(R.id.ll_hospitalization_history_parent, mAQuery);
        ((AQuery) mAQuery.id(R.id.tv_add_more_hospitalization)).clicked(v -> {
            addHospitalizationItemView(true, null);
        });
        // Reattaches saved rows, or builds them from server data, or adds one blank row.
        validateHospitalizationView();

        /*Surgical Notes*/
        mEtSurgicalHistory = Util.getFloatingLabelCommentInputNoFocus(mAQuery, getStr(R.string.notes), R.id.et_surgical_history, false);
        if (mEtSurgicalHistory != null) {
            // Restores the text that saveDataInModel copied into the model before the views were
            // torn down.
            mEtSurgicalHistory.setText(TextUtils.getValidText(getAddModel().surgicalHistory));
        }

    }

    /**
     * Inflates one family row: a checkbox titled from the metadata and a relation field that stays
     * hidden until the box is checked. The row is wrapped in FamilyCbData and added to the model's
     * familyHistoryViews.
     */
    public void addMetaFamilyMedHistoryItem(PatEnrollmentHistoryMetaModel.MedFamHistoryModel historyModel) {
        View v = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pat_enrollment_family_history_item, null);
        CheckBox mCb = v.findViewById(R.id.cb_family_problem);
        mCb.setText(historyModel.title);
        mCb.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getMediumInputTextSize());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, (int) getDimension(R.dimen.spacing_10), 0, (int) getDimension(R.dimen.spacing_10));
        mCb.setLayoutParams(lp);
        // Padding is given in raw pixels, not dp.
        mCb.setPadding(5, 0, 15, 0);

        FloatLabeledEditText floatLabeledEditText = v.findViewById(R.id.et_family_problem_relation);
        floatLabeledEditText.setHint(Util.getSpannedString(getAct(), getStr(R.string.family_members), true));
        EditText et = floatLabeledEditText.findViewById(R.id.etFloating);
        if (et != null) {
            // Takes a new id from the shared counter, so the inflated copies of this layout do not
            // all carry the same etFloating id.
            et.setId(++InputUtil.sFieldsIdCount);
            et.setGravity(Gravity.TOP | Gravity.LEFT);
            et.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            et.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
            // The field is not typed into; its text is written by setSelectedOptionsText after the
            // relation picker opened by its click listener returns.
            et = Util.markDisableEditText(et);
            et.setSingleLine(false);
            et.setMaxLines(5);
            // While a finger is down the parent is told not to intercept touches, so the
            // multi-line field (up to 5 lines) can scroll inside a scrolling parent. ACTION_UP
            // lifts that request, and returning false lets normal click handling still run.
            et.setOnTouchListener((v1, event) -> {
                v1.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_UP:
                        v1.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            });
        }
        goneViews(floatLabeledEditText);
        mLlFamilyHistory.addView(v);
        FamilyCbData data = new FamilyCbData(historyModel, v, mCb, floatLabeledEditText, et);
        // Listeners are attached after the holder exists because they call back into it.
        data.setListeners();
        getAddModel().familyHistoryViews.add(data);
    }


    /**
     * Builds a plain checkbox for one metadata medical condition; checking it is all it takes for
     * handleSaveClick to send that entry's title and value.
     */
    private void addMetaMedItem(PatEnrollmentHistoryMetaModel.MedFamHistoryModel historyModel) {
        CheckBox mCb = new CheckBox(getAct());
        mCb.setText(historyModel.title);
        mCb.setTextColor(getColor(com.zaltero.sdk.R.color.black));
        mCb.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getMediumInputTextSize());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, (int) getDimension(R.dimen.spacing_10), 0, (int) getDimension(R.dimen.spacing_10));
        mCb.setLayoutParams(lp);
        mCb.setPadding(5, 0, 15, 0);
        getAddModel().medicalHistoryViews.add(new MedicalCbData(historyModel, mCb));
        mLlMedicalHistory.addView(mCb);
    }



    /**
     * Three cases: reattach saved holders; else build one row per server item, then null that data
     * so it is used only once; else add one blank row.
     */
    private void validateHospitalizationView() {
        if (ListUtil.isValidList(getAddModel().hospitalizationHistoryViews)) {
            for (HospitalizationItemViewHolder holder : getAddModel().hospitalizationHistoryViews) {
                if (holder.parentView != null) {
                    if (holder.parentView.getParent() != null) {
                        ((ViewGroup) holder.parentView.getParent()).removeView(holder.parentView);
                    }
                    mLlHospitalizationHistory.addView(holder.parentView);
                }
            }
        } else if (ListUtil.isValidList(getAddModel().hospitalDataForPopulation)) {
            for (PatEnrListItemData.SummaryHospitalHistory item : getAddModel().hospitalDataForPopulation) {
                addHospitalizationItemView(false, item);
            }
            getAddModel().hospitalDataForPopulation = null;
        } else {
            addHospitalizationItemView(false, null);
        }
    }


    /**
     * Adds a free-text medical row. historyModel only supplies the prefill title, and showCheck
     * only decides whether the field takes focus.
     */
    private void addNewMedicalField(PatEnrollmentHistoryMetaModel.MedFamHistoryModel historyModel, boolean showCheck) {
        View v = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pat_enrollment_medical_history_item, null);
        AQuery aq = new AQuery(v);

        EditText et = Util.getFloatingLabelInputNoFocus(aq, NONE, R.id.et_medical_history, 0, false);
        et.setMaxLines(1);
        et.setSingleLine();
        et.setHint(R.string.type_here);
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et.setHorizontallyScrolling(true);
        if (historyModel != null && TextUtils.isValidValues(historyModel.title)) {
            et.setText(historyModel.title);
        }

        ImageView imgCross = aq.id(R.id.img_cross).getImageView();
        // The typed-row form of MedicalCbData has data == null, which is how handleSaveClick tells
        // it apart from a checkbox row.
        MedicalCbData data = new MedicalCbData(v, et, imgCross);
        getAddModel().medicalHistoryViews.add(data);
        mLlMedicalHistory.addView(v);
        // The cross removes the holder from the model and its view from the layout, so that entry
        // drops out of the next save.
        imgCross.setOnClickListener(v1 -> {
            if (data != null && ListUtil.isValidList(getAddModel().medicalHistoryViews)) {
                getAddModel().medicalHistoryViews.remove(data);
                mLlMedicalHistory.removeView(data.parentView);
            }
        });
        if (showCheck) {
            et.requestFocus();
        }
    }


    /**
     * All row lists live in this singleton rather than in the fragment, which is what lets the
     * rows survive view recreation.
     */
    private AddPatEnrollmentHistoryModel getAddModel() {
        return AddPatEnrollmentHistoryModel.getInstance();
    }


    /**
     * One family-history row. checked mirrors the checkbox so the state can be reapplied when the
     * row is reattached. selectedFamilyMembers holds the relations picked in the dialog and is
     * what goes into the payload.
     */
    public class FamilyCbData {
        public CheckBox checkBox;
        public PatEnrollmentHistoryMetaModel.MedFamHistoryModel data;
        public View parentView;
        public boolean checked;
        public ArrayList<TempDialogData> selectedFamilyMembers;
        public EditText editText;
        public FloatLabeledEditText parentEt;

        public FamilyCbData(PatEnrollmentHistoryMetaModel.MedFamHistoryModel data, View parentView, CheckBox checkBox,
                            FloatLabeledEditText parent, EditText editText) {
            this.selectedFamilyMembers = new ArrayList<>();
            this.data = data;
            this.parentView = parentView;
            this.checkBox = checkBox;
            this.parentEt = parent;
            this.editText = editText;
        }

        /**
         * Updates the stored flag, the checkbox and the relation field's visibility together, so
         * they stay in step.
         */
        public void setCheck(boolean checked) {
            this.checked = checked;
            this.checkBox.setChecked(checked);
            updateViewOnCheckChange();
        }


        public void setListeners() {
            if (checkBox != null) {
                // Click flow. The flag is synced first. A checked "unremarkable" row
                // (case-insensitive) unchecks every other row. A checked regular row with no
                // relations yet opens the picker through performClick; one that already has
                // relations unchecks the unremarkable row instead.
                checkBox.setOnClickListener(view -> {
                    setCheck(checkBox.isChecked());
                    if (checkBox.isChecked()) {
                        if (TextUtils.areTwoStrEqIgnore(this.data.value, UNREMARKABLE)) {
                            updateFamilyForUnremarkableCheck(true);
                        } else if (!ListUtil.isValidList(this.selectedFamilyMembers)) {
                            editText.performClick();
                        } else {
                            updateFamilyForUnremarkableCheck(false);
                        }
                    }
                });
            }
            if (editText != null) {
                editText.setOnClickListener(listener);
            }
            if (parentEt != null) {
                parentEt.setOnClickListener(listener);
            }
        }

        /**
         * The unremarkable row never shows a relation field. Unchecking a regular row hides its
         * field and clears both its relations and its text, while unchecking the unremarkable row
         * changes nothing else.
         */
        public void updateViewOnCheckChange() {
            if (this.checked) {
                if (TextUtils.areTwoStrEqIgnore(this.data.value, UNREMARKABLE)) {
                    parentEt.setVisibility(View.GONE);
                } else {
                    parentEt.setVisibility(View.VISIBLE);
                }
            } else {
                if (!TextUtils.areTwoStrEqIgnore(this.data.value, UNREMARKABLE)) {
                    parentEt.setVisibility(View.GONE);
                    this.selectedFamilyMembers.clear();
                    editText.setText(NONE);
                }
            }
        }


        /**
         * Opens the picker with the relation options and a cloned copy of the current selection.
         * On select, the row's list is replaced with clones, and after 400 ms the unremarkable row
         * is unchecked and the joined names are written. On done, a row left with no relations is
         * unchecked.
         */
        View.OnClickListener listener = view -> {
            Logger.log(TAG + "FamilyCbData listener");
            SearchUtil.getInstance().loadSearchDialog(PatEnrollmentHistoryFragment.this,
                    getDataForOptions(), null,
                    false, false, (selectedData, type) -> {

                        selectedFamilyMembers.clear();
                        selectedFamilyMembers.addAll(getClonedTempDialogData((List<TempDialogData>) selectedData));
                        new Handler().postDelayed(() -> {
                            updateFamilyForUnremarkableCheck(false);
                            setSelectedOptionsText();

                        }, 400L);

                    }, new OnDoneListener() {
                        @Override
                        public void performDone() {
                            if (!ListUtil.isValidList(selectedFamilyMembers)) {
                                setCheck(false);
                            }
                        }
                    });
        };


        /**
         * Packs the dialog title, every available relation and the current selection into one
         * dialog item.
         */
        private SearchUtilDataItem getDataForOptions() {
            return new SearchUtilDataItem(getStr(R.string.family_members), getOptionsList(), getSelectedOptions());
        }

        /**
         * Joins the "title" key of each selected member through ListUtil. An empty result leaves
         * the field's existing text in place.
         */
        private void setSelectedOptionsText() {

            String relation = ListUtil.getListByKeySeparator(selectedFamilyMembers,
                    "title");

            if (TextUtils.isValidValues(relation) && editText != null) {
                editText.setText(relation);
            }
        }

        /**
         * Builds a fresh list of options from the metadata relations each time it is called, or an
         * empty list when the metadata has no valid relations.
         */
        private ArrayList<TempDialogData> getOptionsList() {
            if (PatEnrollmentHistoryMetaModel.getInstance().isValidRelations()) {
                ArrayList<TempDialogData> list = new ArrayList<>();
                for (String relation:PatEnrollmentHistoryMetaModel.getInstance().getRelations()) {
                    list.add(new TempDialogData(relation));
                }
                return list;
            }
            return new ArrayList<>();
        }

        /**
         * Hands the dialog a cloned list rather than the live selectedFamilyMembers list.
         */
        private ArrayList<?> getSelectedOptions() {
            return getClonedTempDialogData(selectedFamilyMembers);
        }
    }

    /**
     * With true it unchecks every row whose value is not "unremarkable"; with false it unchecks
     * only the rows whose value is "unremarkable". This keeps the unremarkable row and the
     * condition rows from being checked at the same time.
     */
    private void updateFamilyForUnremarkableCheck(boolean isUnremakable) {
        if (ListUtil.isValidList(getAddModel().familyHistoryViews)) {
            for (FamilyCbData item : getAddModel().familyHistoryViews) {
                if (TextUtils.areTwoStringEqual(item.data.value, UNREMARKABLE) && !isUnremakable
                        || !TextUtils.areTwoStringEqual(item.data.value, UNREMARKABLE) && isUnremakable) {
                    item.setCheck(false);
                }
            }
        }
    }

    /**
     * A null or empty input gives a new empty list. Items found equal, by TempDialogData's own
     * equality, to one already in the result are skipped.
     */
    public static ArrayList<TempDialogData> getClonedTempDialogData(List<TempDialogData> list) {
        ArrayList<TempDialogData> clonedList = new ArrayList<>();
        if (ListUtil.isValidList(list)) {
            for (TempDialogData item : list) {
                if (!clonedList.contains(item)) {
                    clonedList.add(item.clone());
                }
            }
        }
        return clonedList;
    }

    /**
     * Holds one medical row in either of two shapes: a metadata checkbox (data and checkBox set)
     * or a typed row (parentView, editText and imgCross set).
     */
    public class MedicalCbData {
        public PatEnrollmentHistoryMetaModel.MedFamHistoryModel data;
        public CheckBox checkBox;
        public EditText editText;
        public ImageView imgCross;
        public View parentView;

        public MedicalCbData(PatEnrollmentHistoryMetaModel.MedFamHistoryModel data, CheckBox checkBox) {
            this.data = data;
            this.checkBox = checkBox;
            this.editText = null;
            this.parentView = null;
            this.imgCross = null;
        }

        public MedicalCbData(View parent, EditText editText, ImageView cross) {
            this.data = null;
            this.checkBox = null;
            this.editText = editText;
            this.parentView = parent;
            this.imgCross = cross;
        }
    }


    /**
     * id is set only for rows built from server data; rows added on screen keep it null.
     */
    public static class HospitalizationItemViewHolder {
        public EditText etWhere, etAdmissionDate, etReason, etDischargeDate;
        public View parentView;
        public ImageView imgCross;
        public String id;
    }


    /**
     * Builds one hospital-stay row. The two date fields are disabled for typing, and clicking them
     * opens a date picker whose range depends on the other date.
     */
    private void addHospitalizationItemView(boolean showCheck, PatEnrListItemData.SummaryHospitalHistory data) {
        View v = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pat_enrollment_hospital_history_item, null);
        AQuery aq = new AQuery(v);

        EditText etAdmissionDate = Util.getDisableFloatingInput(aq, getStr(R.string.admission_date),
                R.id.et_admission_date, false, null, true);
        EditText etWhere = Util.getFloatingLabelInputNoFocus(aq, getStr(R.string.where), R.id.et_where, 0, true);
        EditText etReason = Util.getFloatingLabelInputNoFocus(aq, getStr(R.string.reason), R.id.et_reason, 0, true);
        EditText etDischargeDate = Util.getDisableFloatingInput(aq, getStr(R.string.discharge_date), R.id.et_discharge_date, false, null, true);
        ImageView mImgCross = aq.id(R.id.img_cross).getImageView();

        Util.setOnClickForDisabledViews(aq, R.id.et_admission_date, view -> {
            handleDateClick(etAdmissionDate, etDischargeDate, true);
        });
        Util.setOnClickForDisabledViews(aq, R.id.et_discharge_date, view -> {
            handleDateClick(etAdmissionDate, etDischargeDate, false);
        });

        HospitalizationItemViewHolder holder = new HospitalizationItemViewHolder();
        if (data != null) {
            // Server dates are formatted for display here, and handleSaveClick turns them back
            // with DateTimeUtil.getServerDate.
            etAdmissionDate.setText(DateTimeUtil.getDisplayDateF(data.admissionDate));
            etWhere.setText(data.where);
            etReason.setText(data.reason);
            etDischargeDate.setText(DateTimeUtil.getDisplayDateF(data.dischargeDate));
            holder.id = data.id;
        }
        holder.parentView = v;
        holder.etAdmissionDate = etAdmissionDate;
        holder.etWhere = etWhere;
        holder.etReason = etReason;
        holder.etDischargeDate = etDischargeDate;
        holder.imgCross = mImgCross;
        if (showCheck) {
            v.requestFocus();
        }
        // Removing a row also refreshes the crosses, so the last remaining row loses its own.
        mImgCross.setOnClickListener(view -> {
            if (holder != null && ListUtil.isValidList(getAddModel().hospitalizationHistoryViews)) {
                getAddModel().hospitalizationHistoryViews.remove(holder);
                mLlHospitalizationHistory.removeView(holder.parentView);
                updateHospitalizationItemsCross();
            }
        });
        getAddModel().hospitalizationHistoryViews.add(holder);
        mLlHospitalizationHistory.addView(v);
        // The crosses are refreshed after every add, so a second row makes the crosses appear on
        // both rows.
        updateHospitalizationItemsCross();
    }

    /**
     * The cross is hidden when exactly one row is left, so the cross can never empty the section,
     * and it is shown on every row when there are two or more. For example, adding a second row
     * shows two crosses; removing one hides the cross on the remaining row.
     */
    private void updateHospitalizationItemsCross() {
        if (ListUtil.isValidList(getAddModel().hospitalizationHistoryViews)) {
            boolean visible = !ListUtil.isSizeOne(getAddModel().hospitalizationHistoryViews);
            for (HospitalizationItemViewHolder holder : getAddModel().hospitalizationHistoryViews) {
                if (visible) {
                    showViews(holder.imgCross);
                } else {
                    goneViews(holder.imgCross);
                }
            }
        }
    }


    /**
     * Admission date: the maximum is the discharge text if it is filled, otherwise today.
     * Discharge date: the maximum is today and the minimum is the admission text if it is filled.
     * Limits are passed as the field text along with the "MM/dd/yyyy" pattern.
     */
    private void handleDateClick(EditText etStartDate, EditText etEndDate, boolean isStartDate) {
        String minDate = NONE;
        String maxDate = NONE;
        if (isStartDate) {
            if (TextUtils.isValidEtString(etEndDate)) {
                maxDate = TextUtils.getFieldText(etEndDate);
            } else {
                maxDate = DateTimeUtil.getCurrentDate(true);
            }
        } else {
            maxDate = DateTimeUtil.getCurrentDate(true);
            if (TextUtils.isValidEtString(etStartDate)) {
                minDate = TextUtils.getFieldText(etStartDate);
            }
        }

        DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), isStartDate ?
                etStartDate : etEndDate, minDate, maxDate, "MM/dd/yyyy");
    }


    /**
     * Starts the save and returns an empty-message VerificationError. The wizard is moved on only
     * from addPatientHistoryCallback, after the server reply.
     */
    @Override
    public VerificationError verifyStep() {
        handleSaveClick();
        return new VerificationError("");
    }


    /**
     * Validation comes first: a checked regular family row with no relations shows a toast naming
     * its title, and nothing is sent.
     */
    private void handleSaveClick() {
        if (ListUtil.isValidList(getAddModel().familyHistoryViews)) {
            for (FamilyCbData data : getAddModel().familyHistoryViews) {
                if (data.checked && !ListUtil.isValidList(data.selectedFamilyMembers) &&
                        !TextUtils.areTwoStrEqIgnore(data.data.value, UNREMARKABLE)) {
                    showToast(getString(R.string.associate_relation_with) + data.data.title);
                    return;
                }
            }
        }

        JSONObject rootObject = new JSONObject();
        try {
            // Tags the payload with the uuid held by AddPatEnrollmentDataModel.
            rootObject.put("uuid", AddPatEnrollmentDataModel.getInstance().getUuid());
            /*Medical History*/
            JSONArray medArray = new JSONArray();
            if (ListUtil.isValidList(getAddModel().medicalHistoryViews)) {
                for (MedicalCbData d : getAddModel().medicalHistoryViews) {
                    // A checked checkbox row sends its metadata title and value. A typed row with
                    // text sends that text as the title and NONE as the value. Unchecked and empty
                    // rows are left out.
                    if (d.data != null && d.checkBox != null && d.checkBox.isChecked()) {
                        JSONObject object = new JSONObject();
                        object.put("title", d.data.title);
                        object.put("value", d.data.value);
                        medArray.put(object);
                    } else if (d.editText != null && TextUtils.isValidEtString(d.editText)
                            && TextUtils.isValidEtString(d.editText)) {
                        JSONObject object = new JSONObject();
                        object.put("title", TextUtils.getFieldText(d.editText));
                        object.put("value", NONE);
                        medArray.put(object);
                    }
                }
            }
            rootObject.put("medical_history", medArray);
            /*Family History*/
            JSONArray familyArray = new JSONArray();
            if (ListUtil.isValidList(getAddModel().familyHistoryViews)) {
                for (FamilyCbData d : getAddModel().familyHistoryViews) {
                    // Only checked rows are sent; relations holds the TempDialogData objects
                    // themselves, put straight into the array.
                    if (d.data != null && d.checkBox != null && d.checkBox.isChecked()) {
                        JSONObject object = new JSONObject();
                        JSONArray relationArray = new JSONArray();
                        if (ListUtil.isValidList(d.selectedFamilyMembers)) {
                            for (TempDialogData option : d.selectedFamilyMembers) {
                                relationArray.put(option);
                            }
                        }
                        object.put("relations", relationArray);
                        object.put("title", d.data.title);
                        object.put("value", d.data.value);
                        familyArray.put(object);
                    }
                }
            }
            rootObject.put("family_history", familyArray);
            /*Hospitalization History*/
            JSONArray hospitalizationArray = new JSONArray();
            if (ListUtil.isValidList(getAddModel().hospitalizationHistoryViews)) {
                for (HospitalizationItemViewHolder holder : getAddModel().hospitalizationHistoryViews) {
                    JSONObject jsonObject = new JSONObject();
                    // A row with all four fields empty is skipped; otherwise all four are sent,
                    // with both dates converted to the server format.
                    if (TextUtils.isAnyValidEtString(holder.etWhere, holder.etReason, holder.etDischargeDate, holder.etAdmissionDate)) {
                        jsonObject.put("admission_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(holder.etAdmissionDate)));
                        jsonObject.put("discharge_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(holder.etDischargeDate)));
                        jsonObject.put("reason", TextUtils.getFieldText(holder.etReason));
                        jsonObject.put("where", TextUtils.getFieldText(holder.etWhere));
                        // org.json's put removes the key when given null, so rows without an id
                        // are sent without "id".
                        jsonObject.put("id", holder.id);
                        hospitalizationArray.put(jsonObject);
                    }
                }
            }

            /*Social History*/
            JSONObject socialHistory = new JSONObject();
            // Each type yields a single object under its key. If a list holds several rows, each
            // put replaces the last one, so the values of the final row are what is sent.
            if (ListUtil.isValidList(getAddModel().socialHistoryAlcoholViews)) {
                for (SocialHistoryItemViewHolder holder : getAddModel().socialHistoryAlcoholViews) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", holder.getStatus());
                    jsonObject.put("frequency", holder.getFrequency());
                    jsonObject.put("type", holder.getType());
                    socialHistory.put("alcohol", jsonObject);
                }
            }

            if (ListUtil.isValidList(getAddModel().socialHistoryDrugsViews)) {
                for (SocialHistoryItemViewHolder holder : getAddModel().socialHistoryDrugsViews) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", holder.getStatus());
                    jsonObject.put("frequency", holder.getFrequency());
                    jsonObject.put("type", holder.getType());
                    socialHistory.put("drugs", jsonObject);
                }
            }

            if (ListUtil.isValidList(getAddModel().socialHistoryTobaccoViews)) {
                for (SocialHistoryItemViewHolder holder : getAddModel().socialHistoryTobaccoViews) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status", holder.getStatus());
                    jsonObject.put("frequency", holder.getFrequency());
                    jsonObject.put("type", holder.getType());
                    socialHistory.put("tobacco", jsonObject);
                }
            }

            // Social data goes as one object, while the other sections go as arrays.
            rootObject.put("social_history", socialHistory);
            rootObject.put("hospitalization_history", hospitalizationArray);
            rootObject.put("surgical_history", TextUtils.getFieldText(mEtSurgicalHistory));

            // The CallBack is given this fragment and a method name as a string, which has to keep
            // matching addPatientHistoryCallback below.
            mPatEnrollmentWizardService.saveHistory(rootObject, new CallBack(
                    this, "addPatientHistoryCallback"), true);
        } catch (Exception ex) {
            // Any exception while building the payload is only logged; nothing is sent and no
            // message is shown.
            Logger.logException(ex);
        }

    }

    /**
     * When parseGenModel accepts the reply, the "Documents" tile is added, "History" is recorded
     * as the RPM step, and the step is completed and advanced. The general message toast shows
     * whether or not the reply succeeds.
     */
    public void addPatientHistoryCallback(Object caller, Object res) {
        if (parseGenModel(res)) {
            PatientEnrollmentUtil.getInstance().addNextTile("Documents");
            PatientEnrollmentUtil.getInstance().updateRPMStep("History");
            markPatEnrollmentStepCompleted(true);
            moveToNextStepForPatEnr();
        }
        showToast(Constants.getGeneralMsg());
    }


    @Override
    public void saveDataInModel() {
        // Only the surgical text needs copying here; every other section already lives in the
        // model as row holders.
        if (mEtSurgicalHistory != null) {
            getAddModel().surgicalHistory = TextUtils.getFieldText(mEtSurgicalHistory);
        }
    }


    /**
     * Builds one social-history row of three spinners for the given type. The status spinner's
     * cross listener re-runs the visibility rule, while the type and frequency crosses do nothing.
     */
    private void addSocialHistoryView(boolean showCheck, PatEnrListItemData.SummarySocialHistoryItem data,
                                      PatEnrSocialHistoryTypeEnum type) {
        View v = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pat_enrollment_social_history_item, null);
        AQuery aq = new AQuery(v);

        SocialHistoryItemViewHolder holder = new SocialHistoryItemViewHolder();
        MaterialSpinner mSpStatus = SpinnerUtil.getCustomSpinnerForDialog(getAct(), v,
                getStr(R.string.status), R.id.sp_history_status, false, holder.getCrossListener());

        MaterialSpinner mSpType = SpinnerUtil.getCustomSpinnerForDialog(getAct(), v,
                getStr(R.string.type), R.id.sp_history_type, false, () -> {});

        MaterialSpinner mSpFrequency = SpinnerUtil.getCustomSpinnerForDialog(getAct(), v,
                getStr(R.string.frequency), R.id.sp_history_frequency, false, () -> {});
        ImageView mImgCross = aq.id(R.id.img_cross).getImageView();

        // When data is given, stored values are set as spinner defaults before the adapters are
        // attached.
        if (data != null) {
            SpinnerUtil.setSpinnerDefaultData(mSpStatus, data.status);
            SpinnerUtil.setSpinnerDefaultData(mSpType, data.type);
            SpinnerUtil.setSpinnerDefaultData(mSpFrequency, data.frequency);
        }
        holder.parentView = v;
        holder.mSpStatus = mSpStatus;
        holder.mSpType = mSpType;
        holder.mSpFrequency = mSpFrequency;
        holder.imgCross = mImgCross;
        holder.type = type;
        holder.setAdapters();
        // Applies the visibility rule right away, so type and frequency match the row's starting
        // status.
        holder.updateSocialHistoryFieldsInViewHolder();
        if (showCheck) {
            v.requestFocus();
        }
        mImgCross.setOnClickListener(view -> {
            // The cross removes the holder from its type's list and its view from that type's
            // container, then refreshes the crosses.
            if (holder != null && ListUtil.isValidList(getAddModel().getViewForSocialType(type))) {
                getAddModel().getViewForSocialType(type).remove(holder);
                getLayoutForSocialHistory(type).removeView(holder.parentView);
                updateSocialHistoryItemsCross(type);
            }
        });
        // The list is checked for null first, since getViewForSocialType is used as a lookup by
        // type.
        if(getAddModel().getViewForSocialType(type) != null) {
            getAddModel().getViewForSocialType(type).add(holder);
        }
        getLayoutForSocialHistory(type).addView(v);
        updateSocialHistoryItemsCross(type);
    }


    /**
     * Same cross rule as the hospital rows: the cross is hidden on a lone row and shown on every
     * row when there are two or more.
     */
    private void updateSocialHistoryItemsCross(PatEnrSocialHistoryTypeEnum type) {
        ArrayList<SocialHistoryItemViewHolder> list = getAddModel().getViewForSocialType(type);
        if (ListUtil.isValidList(list)) {
            boolean visible = !ListUtil.isSizeOne(list);
            for (SocialHistoryItemViewHolder holder : list) {
                if (visible) {
                    showViews(holder.imgCross);
                } else {
                    goneViews(holder.imgCross);
                }
            }
        }
    }

    /**
     * Reattaches saved holders for the type after detaching each from its old parent, or adds one
     * empty row when none are saved.
     */
    private void validateSocialHistoryViews(PatEnrSocialHistoryTypeEnum type) {
        ArrayList<SocialHistoryItemViewHolder> list = getAddModel().getViewForSocialType(type);
        if (ListUtil.isValidList(list)) {
            for (SocialHistoryItemViewHolder holder : list) {
                if (holder.parentView != null) {
                    if (holder.parentView.getParent() != null) {
                        ((ViewGroup) holder.parentView.getParent()).removeView(holder.parentView);
                    }
                    if (getLayoutForSocialHistory(type) != null) {
                        getLayoutForSocialHistory(type).addView(holder.parentView);
                    }
                }
            }
        } else {
            addSocialHistoryView(false, null, type);
        }
    }

    /**
     * Maps each type to its container; any other value gives null.
     */
    private LinearLayout getLayoutForSocialHistory(PatEnrSocialHistoryTypeEnum type) {
        switch (type) {
            case Tobacco:
                return mLlSocialTobacco;
            case Alcohol:
                return mLlSocialAlcohol;
            case Drugs:
                return mLlSocialDrug;
            default:
                return null;
        }
    }


    /**
     * One social-history row. The Str fields are filled by the spinners' selection callbacks, and
     * the getters return them for the payload.
     */
    public class SocialHistoryItemViewHolder {
        public MaterialSpinner mSpStatus, mSpType, mSpFrequency;
        public ImageView imgCross;
        public View parentView;
        public String statusStr, typeStr, frequencyStr;
        public PatEnrSocialHistoryTypeEnum type;

        public SpinnerCrossClickListener getCrossListener() {
            return ()-> updateSocialHistoryFieldsInViewHolder();
        }

        /**
         * Type and frequency are shown only when a status is selected and
         * areTwoStringEqualIgnoreCase does not match it against the type's disabling list.
         * Otherwise they are hidden and reset, and their strings are cleared so no old choice is
         * sent. For example, the tobacco status "Never smoke" hides both.
         */
        public void updateSocialHistoryFieldsInViewHolder() {
            if (TextUtils.isValidValues(mSpStatus.getSelectedText()) &&
                    !TextUtils.areTwoStringEqualIgnoreCase(mSpStatus.getSelectedText(),
                    getDisablingItems(type))) {
                showViews(parentView.findViewById(R.id.sp_history_frequency),
                        parentView.findViewById(R.id.sp_history_type));
            } else {
                goneViews(parentView.findViewById(R.id.sp_history_frequency),
                        parentView.findViewById(R.id.sp_history_type));
                SpinnerUtil.setSpinnerDefaultData(mSpFrequency, NONE);
                SpinnerUtil.setSpinnerDefaultData(mSpType, NONE);
                typeStr = NONE;
                frequencyStr = NONE;
            }
        }

        /**
         * Status texts that hide type and frequency, per type; "Denies Usage" is in both the
         * alcohol and the drugs lists.
         */
        private String[] getDisablingItems(PatEnrSocialHistoryTypeEnum type) {
            switch (type) {
                case Tobacco:
                    return new String[]{TOBACCO_NEVER_SMOKE, TOBACCO_UNKNOWN_IF_EVER_SMOKED, TOBACCO_DOES_NOT_CHEW_TOBACCO};
                case Alcohol:
                    return new String[]{ALCOHOL_DOES_NOT_DRINK, ALCOHOL_DRINKING_STATUS_UNKNOWN, ALCOHOL_DENIES_USAGE};
                case Drugs:
                    return new String[]{DRUGS_NEVER_USED_DRUGS, DRUGS_UNKNOWN_IF_EVER_USED_DRUGS, DRUGS_DENIES_USAGE};
                default:
                    return new String[0];
            }
        }

        /**
         * Chooses the metadata spinner lists by type; any other type keeps three empty lists.
         */
        public void setAdapters() {
            ArrayList statusList = new ArrayList<>(), typeList = new ArrayList<>(),
                    frequencyList = new ArrayList<>();
            switch (type) {
                case Tobacco:
                    statusList = PatEnrollmentHistoryMetaModel.getInstance().getSpinnerData(PatEnrHistoryEnum.TobaccoStatus);
                    typeList = PatEnrollmentHistoryMetaModel.getInstance().getSpinnerData(PatEnrHistoryEnum.TobaccoType);
                    frequencyList = PatEnrollmentHistoryMetaModel.getInstance().getSpinnerData(PatEnrHistoryEnum.TobaccoFrequency);
                    break;
                case Alcohol:
                    statusList = PatEnrollmentHistoryMetaModel.getInstance().getSpinnerData(PatEnrHistoryEnum.AlcoholStatus);
                    typeList = PatEnrollmentHistoryMetaModel.getInstance().getSpinnerData(PatEnrHistoryEnum.AlcoholType);
                    frequencyList = PatEnrollmentHistoryMetaModel.getInstance().getSpinnerData(PatEnrHistoryEnum.AlcoholFrequency);
                    break;
                case Drugs:
                    statusList = PatEnrollmentHistoryMetaModel.getInstance().getSpinnerData(PatEnrHistoryEnum.DrugsStatus);
                    typeList = PatEnrollmentHistoryMetaModel.getInstance().getSpinnerData(PatEnrHistoryEnum.DrugsType);
                    frequencyList = PatEnrollmentHistoryMetaModel.getInstance().getSpinnerData(PatEnrHistoryEnum.DrugsFrequency);
                    break;
            }

            // Choosing a status stores it and re-runs the visibility rule. Type and frequency only
            // store their choice.
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpStatus, statusList, spinnerItem -> {
                statusStr = (String) spinnerItem.dataItem;
                updateSocialHistoryFieldsInViewHolder();
            });
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpType, typeList, spinnerItem -> typeStr = (String) spinnerItem.dataItem);
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpFrequency, frequencyList, spinnerItem -> frequencyStr = (String) spinnerItem.dataItem);
        }

        /**
         * These getters pass each stored choice through TextUtils.getValidText before it goes into
         * the payload.
         */
        public String getStatus() {
            return TextUtils.getValidText(statusStr);
        }

        public String getType() {
            return TextUtils.getValidText(typeStr);
        }

        public String getFrequency() {
            return TextUtils.getValidText(frequencyStr);
        }

    }


    @Override
    public void setAdapterOnSelected() {
    }

    @Override
    public void onCustomBackPress() {
        if (PatientEnrollmentUtil.getPatEnrWizardInstance() != null) {
            PatientEnrollmentUtil.getPatEnrWizardInstance().onCustomBackPress();
        } else {
            super.onCustomBackPress();
        }
    }

    /**
     * Keys passed to getSpinnerData, three per social type: status, type and frequency.
     */
    public enum PatEnrHistoryEnum {
        TobaccoStatus,
        TobaccoType,
        TobaccoFrequency,
        AlcoholStatus,
        AlcoholType,
        AlcoholFrequency,
        DrugsStatus,
        DrugsType,
        DrugsFrequency,
    }


    /**
     * Family metadata value that marks the row which excludes all the others, compared with
     * data.value.
     */
    public static final String UNREMARKABLE = "unremarkable";

    /**
     * Status texts compared in getDisablingItems for tobacco, alcohol and drugs.
     */
    public static final String TOBACCO_DOES_NOT_CHEW_TOBACCO = "Does not chew tobacco";
    public static final String TOBACCO_UNKNOWN_IF_EVER_SMOKED = "Unknown if ever smoked";
    public static final String TOBACCO_NEVER_SMOKE = "Never smoke";

    public static final String ALCOHOL_DENIES_USAGE = "Denies Usage";
    public static final String ALCOHOL_DOES_NOT_DRINK = "Does not drink";
    public static final String ALCOHOL_DRINKING_STATUS_UNKNOWN = "Drinking status unknown";

    public static final String DRUGS_DENIES_USAGE = "Denies Usage";
    public static final String DRUGS_NEVER_USED_DRUGS = "Never used drugs";
    public static final String DRUGS_UNKNOWN_IF_EVER_USED_DRUGS = "Unknown if ever used drugs";

    public static final String SMOKE_OR_CHEW_TOBACCO = "Smoke or Chew Tobacco";
    public static final String USE_DRUGS = "Use Drugs";
    public static final String DRINK_ALCOHOL = "Drink Alcohol";


}
