/*
 * A form for adding a new prenatal exam to an encounter, or editing one that already exists.
 * getInstance packs the exam (null when adding), the navigation direction and the encounter id
 * into arguments, and onCreate reads them back. onViewCreated binds AQuery to the view, then
 * initViews builds the inputs and spinners, fills their options from NotePEMetaModel and, when
 * editing, loads the exam into both the AddPrenatalExamModel singleton and the views. Spinner and
 * autocomplete selections are written to that singleton. After the user confirms, performSaveCall
 * combines it with the text fields into a JSON request, and saveCallback adds the returned exam to
 * NotePrenatalExamListModel before navigating back.
 */
package fragments.encounter.providerNote.prenatalExam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.NotePEMetaModel;
import fragments.encounter.providerNote.prenatalExam.model.AddPrenatalExamModel;
import fragments.encounter.providerNote.prenatalExam.model.NotePrenatalExamListModel;
import fragments.encounter.services.ObGynaeService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddPrenatalExamFragment extends BaseFragment {

    /**
     * Argument key for the encounter id; getInstance and onCreate must both use it.
     */
    private static String ENCOUNTER_ID = "encounterID";
    /**
     * Argument key for the serialized exam; its presence selects edit mode.
     */
    private static String EXAM_OBJ = "examObject";
    private EditText mEtFundalHeight,
            mEtGlucose, mEtAlbumin, mEtFHR, mEtComments;
    private MaterialSpinner mSpEdema, mSpPreTerm, mSpDilation,
            mSpEffacement, mSpStation, mSpPresentation, mSpRecentTravel,
            mSpFetalMov;
    /**
     * The exam being edited, or null in add mode; initViews, performSaveCall and the edit helpers
     * all branch on this.
     */
    private NotePrenatalExamListModel.ExamData mExamObj;
    private AutoCompleteTextView mLaborSymptomsAtoTv;
    /**
     * Stays NONE unless onCreate finds a valid activity and valid arguments.
     */
    private String mEncId = NONE;
    private String mNavigationDirection = NONE;

    /**
     * Pass null for examData to open an empty add form; a non-null exam opens the same form in
     * edit mode.
     */
    public static AddPrenatalExamFragment getInstance(NotePrenatalExamListModel.ExamData examData
            , String direction, String encId) {
        AddPrenatalExamFragment f = new AddPrenatalExamFragment();
        Bundle b = new Bundle();
        putArgDirStr(b, direction);
        b.putString(ENCOUNTER_ID, encId);
        b.putSerializable(EXAM_OBJ, examData);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigationDirection = getArgDirStr();
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // If the activity or arguments are not valid, nothing is read, so the form opens in add
        // mode with no encounter id.
        if (isValidAct() && isValidArgs()) {
            mExamObj = (NotePrenatalExamListModel.ExamData) getSerialize(EXAM_OBJ);
            // The id was stored with putString but is read through getSerialize and cast back to
            // String.
            mEncId = (String) getSerialize(ENCOUNTER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_prenatal_exam_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view setup depends on the activity, because AQuery and every spinner helper take
        // getAct().
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
        }
    }

    private void initViews() {
        setTVText(R.id.tvMotherHeader, "Mother", mAQuery);
        setTVText(R.id.tvCervixHeader, "Cervix Exam", mAQuery);
        setTVText(R.id.tvUrineHeader, "Urine", mAQuery);
        setTVText(R.id.tvBabyHeader, "Baby", mAQuery);
        mLaborSymptomsAtoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.etSearchPretermSymptoms
                , "Labor Symptoms", true);
        // Add and edit use the same save path, and only this label shows the difference; the
        // payload is told apart by the "id" key.
        if (mExamObj != null)
            mAQuery.id(R.id.btnSave).text("Update");
        clickCancelBt();
        // The request is sent only after the user accepts the confirmation dialog.
        mAQuery.id(R.id.btnSave).clicked(view -> DialogUtil.showConformationDialog(getAct(), NONE,
                "Are you sure you want to save this Prenatal Exam?", i -> {
                    if (DialogUtil.isAccept(i))
                        performSaveCall();
                }));

        mSpEdema = getSpinner(R.id.spEdema, "Edema");
        // The preterm spinner gets no hint text, unlike the others.
        mSpPreTerm = getSpinner(R.id.spYesNo, NONE);
        mSpDilation = getSpinner(R.id.spDilation, "Dilation");
        mSpEffacement = getSpinner(R.id.spEffacment, "Effacement");
        mSpStation = getSpinner(R.id.spStation, "Station");
        mSpPresentation = getSpinner(R.id.spPresentation, "Presentation");
        mSpFetalMov = getSpinner(R.id.spFetalMovement, "Fetal Movement");
        mSpRecentTravel = getSpinner(R.id.sp_recent_travel, "Recent Travel");
        // If the metadata is not valid, no adapters or selection listeners are attached, so
        // selections never reach AddPrenatalExamModel.
        if (NotePEMetaModel.getInstance().isValidData()) {
            populateSpinnerData();
            AutoCompleteUtil.setWithLocalData(getAct(), mLaborSymptomsAtoTv,
                    NotePEMetaModel.getInstance().response.data.lsPLSValue, "", o -> {
                        // The chosen suggestion is kept as the symptom title and sent as
                        // "preterm_labour_symtom_title".
                        AddPrenatalExamModel.getInstance().preLaborSymptomTitle = (String) o;
                    });
        }
        mEtComments = Util.getFloatingLabelInput(mAQuery, "Comments", R.id.etComments, 55, false);
        mEtFundalHeight = Util.getDecimalNumberFloatingInput(mAQuery, "Fundal Height", R.id.edtFundalHeight, 5, false);
        mEtGlucose = Util.getDecimalNumberFloatingInput(mAQuery, "Glucose", R.id.edtGlucose, 5, false);
        mEtAlbumin = Util.getDecimalNumberFloatingInput(mAQuery, "Albumin", R.id.edtAlbumin, 5, false);
        mEtFHR = Util.getNumberFloatingInput(mAQuery, "FHR", R.id.edtFhr, 55, false);

        // This must run after every input above exists, because populateViewsEditCase writes into
        // them. updateModel runs first so that spinners the user leaves alone still send the
        // existing values.
        if (mExamObj != null) {
            updateModel();
            populateViewsEditCase();
        }
    }

    /**
     * Creates the spinner with no listener; populateSpinnerData attaches each adapter and listener
     * later.
     */
    private MaterialSpinner getSpinner(int spinnerId, String spHint) {
        return SpinnerUtil.getCustomSpinner(getAct(), spHint, spinnerId, false, null);
    }

    /**
     * Each listener copies the chosen item's dataItem into the matching field of
     * AddPrenatalExamModel, where performSaveCall reads it. The recent-travel options come from
     * getRecentTravelList() instead of the response lists.
     */
    private void populateSpinnerData() {
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpEdema, SpinnerUtil.getSpinnerData(NotePEMetaModel.getInstance().response.data.lsEdema), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                AddPrenatalExamModel.getInstance().edema = (String) clickedItem.dataItem;
            }
        });
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpPreTerm, SpinnerUtil.getSpinnerData(NotePEMetaModel.getInstance().response.data.lsPLS), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                AddPrenatalExamModel.getInstance().preLaborSymptoms = (String) clickedItem.dataItem;
            }
        });
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpDilation, SpinnerUtil.getSpinnerData(NotePEMetaModel.getInstance().response.data.lsDilation), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                AddPrenatalExamModel.getInstance().dilation = (String) clickedItem.dataItem;
            }
        });
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpEffacement, SpinnerUtil.getSpinnerData(NotePEMetaModel.getInstance().response.data.lsEffacement), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                AddPrenatalExamModel.getInstance().effacement = (String) clickedItem.dataItem;
            }
        });
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpStation, SpinnerUtil.getSpinnerData(NotePEMetaModel.getInstance().response.data.lsStation), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                AddPrenatalExamModel.getInstance().station = (String) clickedItem.dataItem;
            }
        });
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpPresentation, SpinnerUtil.getSpinnerData(NotePEMetaModel.getInstance().response.data.lsPresentation), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                AddPrenatalExamModel.getInstance().presenation = (String) clickedItem.dataItem;
            }
        });
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpFetalMov, SpinnerUtil.getSpinnerData(NotePEMetaModel.getInstance().response.data.lsFetalMovement), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                AddPrenatalExamModel.getInstance().fetalMov = (String) clickedItem.dataItem;
            }
        });
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpRecentTravel, SpinnerUtil.getSpinnerData(NotePEMetaModel.getInstance().getRecentTravelList()), item -> {
            AddPrenatalExamModel.getInstance().recentTravel = (String) item.dataItem;
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the same title appears in edit mode too.
        setTitleBarBelowText("Add Prenatal Exam");
    }

    /**
     * Text measurements are read directly from the EditTexts, while spinner and autocomplete
     * values come from the AddPrenatalExamModel singleton. Keys are sent spelled exactly as
     * written here.
     */
    private void performSaveCall() {
        JSONObject object = new JSONObject();
        try {
            // "id" is included only when editing, which is how one service call covers both create
            // and update.
            if (mExamObj != null)
                object.put("id", mExamObj.id);
            object.put("encounter_id", mEncId);
            object.put("pid", getPatPid());
            object.put("fundal_height", TextUtils.getFieldText(mEtFundalHeight));
            object.put("gulcose", TextUtils.getFieldText(mEtGlucose));
            object.put("albumin", TextUtils.getFieldText(mEtAlbumin));
            object.put("fhr", TextUtils.getFieldText(mEtFHR));
            object.put("edema", AddPrenatalExamModel.getInstance().edema);
            object.put("preterm_labour_symtom", AddPrenatalExamModel.getInstance().preLaborSymptoms);
            object.put("preterm_labour_symtom_title", AddPrenatalExamModel.getInstance().preLaborSymptomTitle);
            object.put("dilation", AddPrenatalExamModel.getInstance().dilation);
            object.put("effacement", AddPrenatalExamModel.getInstance().effacement);
            object.put("station", AddPrenatalExamModel.getInstance().station);
            object.put("presentation", AddPrenatalExamModel.getInstance().presenation);
            object.put("fatal_movement", AddPrenatalExamModel.getInstance().fetalMov);
            object.put("travel_history", AddPrenatalExamModel.getInstance().recentTravel);
            object.put("comments", TextUtils.getFieldText(mEtComments));
        } catch (JSONException e) {
            // The stack trace is printed, and the request is still sent with whatever keys were
            // put before the failure.
            e.printStackTrace();
        }
        // The callback is named as a string, so saveCallback's name and public signature are tied
        // to this call.
        new ObGynaeService(getAct()).saveObVisit(object, new CallBack(this, "saveCallback"));
    }

    /**
     * The response is stored in the singleton before it is checked. With a bad code the form stays
     * open and nothing else changes.
     */
    public void saveCallback(Object caller, Object model) {
        AddPrenatalExamModel.getInstance().setList((AddPrenatalExamModel) model);
        if (ServiceUtil.isValidCode(AddPrenatalExamModel.getInstance().response.code)) {
            if (AddPrenatalExamModel.getInstance().isValidData()) {
                // Creates the shared list if needed so the new exam can be added even when none
                // had loaded.
                if (NotePrenatalExamListModel.getInstance().response.data == null)
                    NotePrenatalExamListModel.getInstance().response.data = new ArrayList<>();
                // Only the first returned exam is used.
                NotePrenatalExamListModel.ExamData data = AddPrenatalExamModel.getInstance().response.data.get(0);
                if (data != null) {
                    // The exam is marked checked and appended to the shared list, and its id is
                    // passed to EncOpenFormNew.updateEditForm. Navigation back happens whenever
                    // the code is valid, even if no data came back.
                    data.checked = true;
                    NotePrenatalExamListModel.getInstance().response.data.add(data);
                    EncOpenFormNew.getInstance().updateEditForm(data.id);
                }
            }
            popupBackDefault();
        }
    }

    /**
     * Seeds the singleton from the edited exam so spinner fields keep their old values unless
     * changed. The text-field values copied here are not what gets sent, because performSaveCall
     * reads the EditTexts instead.
     */
    private void updateModel() {
        AddPrenatalExamModel.getInstance().id = mExamObj.id;
        AddPrenatalExamModel.getInstance().fundalHeight = mExamObj.fundalHeight;
        AddPrenatalExamModel.getInstance().edema = mExamObj.edema;
        AddPrenatalExamModel.getInstance().preLaborSymptoms = mExamObj.pretermLaborSymptom;
        AddPrenatalExamModel.getInstance().dilation = mExamObj.dilation;
        AddPrenatalExamModel.getInstance().effacement = mExamObj.effacement;
        AddPrenatalExamModel.getInstance().station = mExamObj.station;
        AddPrenatalExamModel.getInstance().glucose = mExamObj.gulcose;
        AddPrenatalExamModel.getInstance().albumin = mExamObj.albumin;
        AddPrenatalExamModel.getInstance().presenation = mExamObj.presentation;
        AddPrenatalExamModel.getInstance().fhr = mExamObj.fhr;
        AddPrenatalExamModel.getInstance().fetalMov = mExamObj.fetalMov;
        AddPrenatalExamModel.getInstance().recentTravel = mExamObj.travelHistory;
        AddPrenatalExamModel.getInstance().comments = mExamObj.comments;
    }

    /**
     * Spinners are preselected by value through setSpinnerDefaultData, and text inputs and the
     * symptom autocomplete get the stored strings directly.
     */
    private void populateViewsEditCase() {
        mEtFundalHeight.setText(mExamObj.fundalHeight);
        mLaborSymptomsAtoTv.setText(mExamObj.pretermLaborSymptomTitle);
        SpinnerUtil.setSpinnerDefaultData(mSpEdema, mExamObj.edema);
        SpinnerUtil.setSpinnerDefaultData(mSpPreTerm, mExamObj.pretermLaborSymptom);
        SpinnerUtil.setSpinnerDefaultData(mSpDilation, mExamObj.dilation);
        SpinnerUtil.setSpinnerDefaultData(mSpEffacement, mExamObj.effacement);
        SpinnerUtil.setSpinnerDefaultData(mSpStation, mExamObj.station);
        SpinnerUtil.setSpinnerDefaultData(mSpRecentTravel, mExamObj.travelHistory);
        mEtGlucose.setText(mExamObj.gulcose);
        mEtAlbumin.setText(mExamObj.albumin);
        SpinnerUtil.setSpinnerDefaultData(mSpPresentation, mExamObj.presentation);
        mEtFHR.setText(mExamObj.fhr);
        SpinnerUtil.setSpinnerDefaultData(mSpFetalMov, mExamObj.fetalMov);
        mEtComments.setText(mExamObj.comments);
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Passes the bottom button bar's id so the shared handler can adjust it when the keyboard
        // shows or hides.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }
}
