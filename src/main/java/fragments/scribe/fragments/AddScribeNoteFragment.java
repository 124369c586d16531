/*
 * Collects the patient, encounter type and template for a scribe note, then either builds a new
 * note and opens the recording screen or writes the patient fields back into an existing note and
 * closes. newInstance puts the note to edit (or null) and a direction into the arguments; onCreate
 * reads them, and onViewCreated wires the widgets and, when editing, fills them after a short
 * delay. The patient comes from one of two sources: a patient picked from the remote search, or a
 * typed name plus date of birth. saveNote picks between them by whether mSearchedPatient is set.
 * Picking an encounter type rebuilds the template list and clears any template already chosen.
 */
package fragments.scribe.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.deviceIntegration.iHealth.models.iHealthSelectDeviceModel;
import fragments.scribe.models.PandASectionModel;
import fragments.scribe.models.ScribeDataItemModel;
import fragments.scribe.models.ScribeMetaItemModel;
import fragments.scribe.models.ScribeMetaModel;
import fragments.scribe.models.ScribeOfflineListModel;
import fragments.scribe.models.ScribeSectionModel;
import fragments.scribe.models.ScribeTemplateModel;
import fragments.scribe.utils.DateInputMask;
import fragments.scribe.utils.ScribeDirectionEnum;

import java.util.ArrayList;
import java.util.Date;

import models.Patient;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.OnAutoCompleteSelected;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.keyboard.KeyBoardUtil;

public class AddScribeNoteFragment extends BaseFragment {
    /**
     * Argument key for the note being edited; a null value puts the fragment in add mode ("Start"
     * button, "Add Note" title).
     */
    public static final String SCRIBE_DATA = "scribe_data";
    protected AutoCompleteTextView autoTvPatient;
    private EditText mEtDob;
    private AutoCompleteTextView mAutoCompEncType;
    private AutoCompleteTextView mSpEncTemplate;
    /**
     * Chosen encounter type and template; both stay null in edit mode because populateData only
     * sets the text shown.
     */
    private ScribeMetaItemModel mSelectedEncType;
    private ScribeTemplateModel mSelectedTemplate;
    private ScribeDataItemModel mSelectedScribeData;
    private ScribeDirectionEnum mNavigationDirection;
    /**
     * Non-null when the note is tied to a patient record; decides which fields saveNote copies
     * into the note.
     */
    private Patient mSearchedPatient;

    public static AddScribeNoteFragment newInstance(ScribeDirectionEnum direction, ScribeDataItemModel selectedItem) {
        AddScribeNoteFragment fragment = new AddScribeNoteFragment();
        Bundle args = new Bundle();
        args.putSerializable(SCRIBE_DATA, selectedItem);
        args.putSerializable("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the arguments are not valid, both fields stay null, so the fragment behaves as add
        // mode with no direction.
        if (isValidArgs()) {
            mSelectedScribeData = (ScribeDataItemModel) getSerialize(SCRIBE_DATA);
            mNavigationDirection = (ScribeDirectionEnum) getSerialize("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_add_scribe_note, container, false);
        // Binds AQuery to the inflated view so every mAQuery.id(...) lookup in onViewCreated
        // resolves inside this layout.
        mAQuery =  new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The patient field must exist before setPatientSearchLayout attaches its adapter and
        // selection listener to it.
        autoTvPatient = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.mtvPatient, "Patient", true);
        setPatientSearchLayout();

        // The handler only runs on click, after mEtDob has been assigned below.
        mAQuery.id(R.id.img_date_picker).clicked(view1 -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtDob, false, true, true);
            isEnteredDateValid();
        });

        mEtDob = Util.getPhoneFloatingInput(mAQuery, "Date of Birth", R.id.et_dob, 0, true);
        new DateInputMask(mEtDob);
        mEtDob.setText(NONE);

        mAutoCompEncType = AutoCompleteUtil.getFloatingAutoCompleteRowViewTv(view, R.id.sp_type, "Type", true);
        // Choosing an entry calls mEncTypeAutoCompClickListener, which rebuilds the template list
        // for that type.
        AutoCompleteUtil.setWithLocalData(getAct(), mAutoCompEncType, ScribeMetaModel.getInstance().getEncounterTypeLists(), NONE, mEncTypeAutoCompClickListener);


        mSpEncTemplate = AutoCompleteUtil.getFloatingAutoCompleteRowViewTv(view, R.id.sp_template, "Template", true);
        // No type is chosen yet at this point, so the template list starts empty.
        setTemplateSpinnerAdapter();

        mAQuery.id(R.id.btnCancel).clicked(view12 -> onCustomBackPress());
        mAQuery.id(R.id.btnSave).text(mSelectedScribeData == null ? "Start" : "Update").clicked(view12 -> saveNote());

        // Only edit mode prefills the form; add mode leaves all fields blank.
        if (mSelectedScribeData != null)
            mUiHandler.postDelayed(this::populateData, 200);
    }

    private void setPatientSearchLayout() {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();

        // The current user token is formatted into the provider patient search URL.
        String API_PATIENTS = String.format(Urls.searchProviderPatientUrl(), AppData.getUserToken());
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, API_PATIENTS, R.id.mtvPatient, (queryString, listener) ->
                listener.setRequiredData(PatientSearchUtil.getPatientSearchSuggestionList(queryString)));
        autoTvPatient.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());

        // On a pick, the search text is cleared, the patient panel is shown, and the DOB field is
        // locked because the DOB then comes from the patient record.
        AutoCompleteUtil.setItemListener(autoTvPatient, object -> {
            mSearchedPatient = (Patient) object.itemData;
            autoTvPatient.setText(NONE);
            populateSelectedPatient(mSearchedPatient);
            enableDob(false);
            KeyBoardUtil.hideKeyboardView(mEtDob);
        });
    }

    private void enableDob(boolean isEnable) {
        // Disabling also hides the date picker icon, so a locked DOB can't be changed through
        // either route.
        Util.setEditTextEnabled(mAQuery,R.id.et_dob,"Date of Birth",true,isEnable,NONE);
        mAQuery.id(R.id.img_date_picker).visibility(isEnable ? View.VISIBLE : View.GONE);
    }


    private void populateSelectedPatient(Patient mSearchedPatient) {
        if (mSearchedPatient != null) {
            mAQuery.id(R.id.selectedPatientPanel).visible();
            mAQuery.id(R.id.mtvPatient).gone();
            mAQuery.id(R.id.tvSearchedPatientName).text(mSearchedPatient.getPatientName());
            mAQuery.id(R.id.tv_title).gone();

            // Age stays empty when the patient has no valid DOB, so no "( )" suffix is added.
            String age = "";


                // Builds the detail line, e.g. gender "Male" and dob "1990-05-20" give "Male,
                // 05/20/1990 (age)". Without gender the line is "05/20/1990 (age)"; without a DOB
                // it is only the gender, or empty.
                String finalTxt = "";
                String oGender, dob = "";
                if (mSearchedPatient.gender != null && !mSearchedPatient.gender.isEmpty()) {
                    oGender = mSearchedPatient.gender;
                }  else {
                    oGender = "";
                }
                if (TextUtils.isValidValues(mSearchedPatient.dob)) {
                    dob = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mSearchedPatient.dob);

                    String oAge = DateTimeUtil.getAgeFromDob(mSearchedPatient.dob, "yyyy-MM-dd");
                    age = " (" + oAge + ")";
                    finalTxt += oGender.isEmpty() ? dob : oGender + ", " + dob;
                } else {
                    finalTxt += oGender;
                }
                finalTxt += age;



            mAQuery.id(R.id.tvSearchedPatientDetails).text(finalTxt);

            // The remove icon goes back to free-text entry.
            mAQuery.id(R.id.imgRemovePatient).clicked(view -> resetPatientAutoTv());

            String piPath = PatientUtil.getPatientImgUrl(mSearchedPatient.pid);
            // The circle contact picture is passed as the fallback image for the download.
            BaseService.downloadImageWithVolley(piPath, mAQuery.id(R.id.imgSearchedPatient).getImageView(), R.drawable.male_contact_picture_circle);
        } else {
            mAQuery.id(R.id.selectedPatientPanel).gone();
            mAQuery.id(R.id.mtvPatient).visible();
        }
    }

    /**
     * Besides clearing the patient, this unlinks the patient from the shared iHealth device
     * selection and re-enables DOB entry. Text already in the DOB field is kept.
     */
    private void resetPatientAutoTv() {
        mSearchedPatient = null;
        mAQuery.id(R.id.selectedPatientPanel).gone();
        mAQuery.id(R.id.mtvPatient).visible();
        iHealthSelectDeviceModel.getInstance().setLinkedPatient(null);
        enableDob(true);
    }

    private void populateData() {
        // A pid above zero means the note belongs to a known patient. A Patient is built from the
        // note's own fields, with no search call; otherwise the stored name and DOB go back into
        // the free-text fields.
        if (TextUtils.getIntegerValue(mSelectedScribeData.pid) > 0) {
            mSearchedPatient = new Patient();
            mSearchedPatient.pid = mSelectedScribeData.pid;
            mSearchedPatient.setName(mSelectedScribeData.firstName);
            mSearchedPatient.dob = mSelectedScribeData.dob;
            mSearchedPatient.gender = mSelectedScribeData.getSex();
            populateSelectedPatient(mSearchedPatient);
            enableDob(false);
        } else {
            autoTvPatient.setText(mSelectedScribeData.getName());
            mEtDob.setText(DateTimeUtil.getDisplayDateF(mSelectedScribeData.getDob()));
        }

        // Only the display text is set here; the type and template objects stay null, which
        // saveNote accepts in edit mode.
        AutoCompleteUtil.setDefaultData(mAutoCompEncType, mSelectedScribeData.getEncounterTypeTitle());
        AutoCompleteUtil.setDefaultData(mSpEncTemplate, mSelectedScribeData.getEncounterTemplateTitle());
    }

    private void setTemplateSpinnerAdapter() {
        // Every rebuild drops the previous template choice, so changing the type forces a new
        // template pick.
        mSelectedTemplate = null;
        AutoCompleteUtil.setDefaultData(mSpEncTemplate, "");
        // Templates come only from the chosen type, and only when its template list is valid;
        // otherwise the list is empty.
        AutoCompleteUtil.setWithLocalData(getAct(), mSpEncTemplate,  mSelectedEncType != null && mSelectedEncType.isValidTemplateList() ? mSelectedEncType.getTemplateSpinnerDatas(): new ArrayList<>(), NONE, object -> {
            mSelectedTemplate = (ScribeTemplateModel) object;
            // The cross icon clears only the template selection.
            AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.sp_template, true,() -> mSelectedTemplate = null);
        });
    }

    OnAutoCompleteSelected mEncTypeAutoCompClickListener = object -> {
        mSelectedEncType = (ScribeMetaItemModel) object;
        setTemplateSpinnerAdapter();
        // The cross icon here nulls only mSelectedEncType; the template list already built is left
        // as is.
        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.sp_type, true, () -> mSelectedEncType = null);
    };

    private void saveNote() {
        // && binds tighter than ||, so this fails when there is no picked patient and the name/DOB
        // fields are invalid, or when a new note lacks a type or template. Edits skip the type and
        // template check.
        if (mSearchedPatient == null && !TextUtils.isValidEtString(autoTvPatient, mEtDob) || (mSelectedScribeData == null && (mSelectedEncType == null || mSelectedTemplate == null))) {
            showToast("Please fill the data.");
            return;
        }

        String date = TextUtils.getFieldText(mEtDob);

        // An empty date passes; only a non-empty date has to match MM/dd/yyyy.
        if (TextUtils.isValidValues(date) && !DateTimeUtil.isDateValid(date, "MM/dd/yyyy")) {
            showToast("Please enter valid date.");
            return;
        }

        // A new note is built locally; the field stays null so the recording screen is opened below
        ScribeDataItemModel scribeData = mSelectedScribeData;
        if (scribeData == null) {
            scribeData = new ScribeDataItemModel();
            Date date1 = new Date();
            // The new note's id is the current time in milliseconds, turned into a string.
            scribeData.setId(date1.getTime() + NONE);
            scribeData.encounterType = mSelectedEncType.slug;
            scribeData.encounterTypeTitle = mSelectedEncType.type;

            scribeData.encounterTemplate = mSelectedTemplate.slug;
            scribeData.created = DateTimeUtil.getCurrentDate(false);

            scribeData.sections = new ArrayList<>();
            scribeData.assessmentSection = new ArrayList<>();

            boolean isAddPAndASection = false;
            // Plan and assessment sections are kept out of the regular list, and either one adds a
            // single PandASectionModel. For example, sections [hpi, plan, assessment] give
            // sections [hpi] and one assessment entry.
            for (ScribeSectionModel sectionModel : mSelectedTemplate.sections) {
                if (sectionModel.getSlug().equalsIgnoreCase("plan")) {
                    isAddPAndASection = true;
                    continue;
                }

                if (sectionModel.getSlug().equalsIgnoreCase("assessment")) {
                    isAddPAndASection = true;
                    continue;
                }
                // Each template section is cloned rather than added directly.
                scribeData.sections.add(sectionModel.clone());
            }

            if (isAddPAndASection) {
                PandASectionModel pAndAAdd = new PandASectionModel();
                scribeData.assessmentSection.add(pAndAAdd);
            }

            scribeData.encounterTemplateTitle = mSelectedTemplate.title;
            scribeData.userId = AppData.getUserId();
        }

        // Free-text entries store the typed name and the DOB converted to server format, with pid
        // and sex set to NONE; a picked patient supplies all four fields.
        if (mSearchedPatient == null) {
            scribeData.firstName = TextUtils.getFieldText(autoTvPatient);
            scribeData.dob = DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtDob));
            scribeData.pid = NONE;
            scribeData.sex = NONE;
        } else {
            scribeData.firstName = mSearchedPatient.getPatientName();
            scribeData.dob = mSearchedPatient.getPatientDoB();
            scribeData.pid = mSearchedPatient.getPid();
            scribeData.sex = mSearchedPatient.getGender();
        }

        // A new note goes to the recording screen with the saved direction. An edited note, which
        // is the same object as scribeData and so carries the patient changes above, is saved to
        // the offline list, and the fragment goes back.
        if (mSelectedScribeData == null) {
            BaseActivity.replaceFragmentByTag(getAct(), ScribeRecordingFragment.newInstance(mNavigationDirection, scribeData));

        } else {
            ScribeOfflineListModel.getInstance().updateRecord(mSelectedScribeData);
            onCustomBackPress();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText(mSelectedScribeData == null ? "Add Note" : "Update Note");
    }

    @Override
    public void onDestroyView() {
        // The title sub-text is hidden before the view is torn down.
        hideTitleBarBelowTv();

        // The listener-clearing helper returns what the fields are set to; any exception it throws
        // is swallowed so super.onDestroyView still runs.
        try {
            mAutoCompEncType = clearAutoListener(mAutoCompEncType);
            mSpEncTemplate = clearAutoListener(mSpEncTemplate);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean isKeyboardShown) {
        // Keyboard changes are handled through the bottom button bar.
        handleKeyboard(isKeyboardShown, R.id.llBottomButtons);
    }


    /**
     * Returns false for an empty field, and true only when the text parses as MM/dd/yyyy.
     */
    private boolean isEnteredDateValid() {
        String date = TextUtils.getFieldText(mEtDob);

        if (!TextUtils.isValidValues(date))
            return false;

        return DateTimeUtil.isDateValid(date, "MM/dd/yyyy");
    }

}
