/*
 * Lets a user search for medications, build a list of self-reported medications for the patient,
 * and save that list in one request. Each pick from the search box becomes a ReportedMedicine in
 * arrayMedicines, and addMedicineRow adds a matching row to llMedicationPanel. A row's checkbox
 * and delete icon change that shared list. saveMedicineAPI turns the list into JSON and sends it
 * through ERXService. saveMedicineCallBack reads the reply and closes the screen on success. The
 * patient must be supplied through newInstance, because the search URL and the save request both
 * read mSelectedPatient.pid.
 */
package fragments.eRx;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.models.ReportedMedicineModel;
import fragments.eRx.models.SelfReportedMedModel;
import fragments.eRx.models.Strength;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;

import java.util.ArrayList;

import models.Patient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class AddReportedMedicationFragment extends BaseFragment {

    private AutoCompleteTextView autoTvSearchMedication;
    private LinearLayout llMedicationPanel;
    /**
     * Copied from the most recent search pick, then copied onto the new medicine model, so each
     * field holds only the latest selection.
     */
    private String mDrugId = "", mSynonymId = "", mRxCUI = NONE, mSchedule = NONE, mScheduleStr = NONE;
    /**
     * Strength list of the latest pick; saveMedicineAPI writes this list into each medicine entry
     * it sends.
     */
    private ArrayList<Strength> mStrengthObjList;
    /**
     * Medicines picked and not yet saved; rows are added here on selection and removed on delete,
     * and the cancel button asks for confirmation while it is non-empty.
     */
    private ArrayList<ReportedMedicineModel.ReportedMedicine> arrayMedicines = new ArrayList<>();
    private String EMPTY_LIST_MSG = "Select medication to proceed";
    /**
     * Used as both the row container's view id and the delete icon's tag, then incremented; it
     * never goes down, so a deleted row's id is not reused in the panel.
     */
    private int rowIndex = 0;
    private ERXService erxService;
    private String mNavigationDirection;


    /**
     * Both the patient and the navigation direction go into the arguments; onCreate reads them
     * back, and later code dereferences the patient without a null check.
     */
    public static AddReportedMedicationFragment newInstance(String strDirection, Patient patient) {
        AddReportedMedicationFragment fragment = new AddReportedMedicationFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        args.putString("direction_key", strDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        erxService = new ERXService(getActivity());
        if (getArguments() != null) {
            mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_reported_medication, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be built before initUIControls, because every view lookup and click binding there
        // goes through mAQuery.
        mAQuery = new AQuery(getAct(), view);
        initUIControls();
    }

    private void initUIControls() {
        autoTvSearchMedication = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery,
                R.id.tv_search_medication, "Search Medication", false);

        setupAutoTv();

        llMedicationPanel = (LinearLayout) mAQuery.id(R.id.llMedications).getView();

        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(view -> saveMedicineAPI());

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(view -> {
            // With no picked medicines there is nothing to lose, so it pops back at once;
            // otherwise only a confirm answer pops back.
            if (ListUtil.isValidList(arrayMedicines))
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, btnType -> {
                    if (DialogUtil.CONFIRM_YES == btnType) {
                        popupBack();
                    }

                });
            else
                popupBack();
        });
    }



    private void setupAutoTv() {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // The patient pid and the user token are formatted into the search URL template.
        String url = String.format(Urls.searchSelfReportedMedicineUrl(),
                mSelectedPatient.pid, AppData.getUserToken());
        // The adapter runs the search and hands each raw response to getSuggestionList; the parsed
        // list becomes the dropdown items.
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, url, R.id.tv_search_medication, (resp, dataListener) -> dataListener.setRequiredData(getSuggestionList(resp)));
        autoTvSearchMedication.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());

        AutoCompleteUtil.setItemListener(autoTvSearchMedication, obj -> {

            ReportedMedicineModel.ReportedMedicine med = new ReportedMedicineModel.ReportedMedicine();

            mDrugId = obj.drugId;
            mSynonymId = obj.synonymId;
            mRxCUI = obj.rxCUI;
            mScheduleStr = obj.scheduleStr;
            mSchedule = obj.schedule;
            mStrengthObjList = obj.strengthObjList;

            // Clears the query so the next search starts empty; the picked medicine shows only as
            // a row below.
            autoTvSearchMedication.setText(NONE);
            med.displayName = obj.name;
            med.drugId = mDrugId;
            med.synonymId = mSynonymId;
            med.rxCUI = mRxCUI;
            med.schedule = mSchedule;
            med.scheduleStr = mScheduleStr;
            mScheduleStr = obj.strengthListStr;
            // Duplicates are not checked, so picking the same drug twice adds two entries and two
            // rows.
            arrayMedicines.add(med);
            // The current rowIndex becomes this row's id and delete tag; for example, the third
            // pick gets id 2.
            addMedicineRow(llMedicationPanel, med, rowIndex);
            rowIndex++;
        });
    }

    /**
     * Builds one row from code: a vertical container with id innerIdTag, holding a highlighted
     * horizontal bar (name, "Mark as Past" checkbox, delete icon) and a 2-pixel white divider. The
     * container is appended to view.
     */
    private void addMedicineRow(final LinearLayout view, final ReportedMedicineModel.ReportedMedicine med, final int innerIdTag) {
        int padding = Util.pxToDp(getActivity(), 15);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setId(innerIdTag);

        LinearLayout linearLayout1 = new LinearLayout(getActivity());
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout1.setPadding(padding, padding, padding, padding);
        linearLayout1.setBackgroundColor(getColor(R.color.row_highlight));
        linearLayout1.setLayoutParams(layoutParams);

        TextView tv = new TextView(getActivity());
        LinearLayout.LayoutParams paramTv = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.7f);
        paramTv.setMargins(10, 20, 10, 10);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLayoutParams(paramTv);
        ERXUtils.setRxMedName(med, tv, getColor(R.color.summary_text_color), Color.RED);
        linearLayout1.addView(tv);

        CheckBox checkBox = new CheckBox(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(10, 10, 10, 10);
        checkBox.setLayoutParams(params);
        checkBox.setText("Mark as Past");
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            // Finds the first medicine with the same display name and sets isPast to 1 when
            // checked or 0 when unchecked. If two entries share a name, only the first matching
            // entry changes.
            if (ListUtil.isValidList(arrayMedicines))
            {
                int index = 0;
                for (ReportedMedicineModel.ReportedMedicine med1 : arrayMedicines) {
                    if (TextUtils.areTwoStringEqual(med1.displayName, med.displayName)) {
                        arrayMedicines.get(index).isPast = b ? 1 : 0;
                        break;
                    }
                    index++;
                }
            }
        });
        linearLayout1.addView(checkBox);


        ImageView ivDelete = new ImageView(getActivity());
        LinearLayout.LayoutParams paramIv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramIv.setMargins(10, 10, 10, 10);
        ivDelete.setBackgroundResource(R.drawable.cross);
        ivDelete.setLayoutParams(paramIv);
        ivDelete.setTag(innerIdTag);
        linearLayout1.addView(ivDelete);

        ivDelete.setOnClickListener(v -> DialogUtil.showConformationDialog(getAct(),
                DialogUtil.CONFIRM, "Are you sure you want to delete this medication?",
                btnType -> {
                    if (DialogUtil.CONFIRM_YES == btnType) {
                        try {
                            // The tag holds this row's innerIdTag. For example, tag 2 finds the
                            // container with id 2 and removes it, then removes this row's model
                            // from arrayMedicines.
                            int id = TextUtils.getIntegerValue(v.getTag().toString());
                            // Only when the row is still in the panel are the view and the model
                            // removed; a failure is logged and leaves both in place.
                            if (view.findViewById(id) != null) {
                                view.removeView(view.findViewById(id));
                                arrayMedicines.remove(med);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }));

        View v = new View(getActivity());
        LinearLayout.LayoutParams paramView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        v.setBackgroundColor(Color.WHITE);
        v.setLayoutParams(paramView);

        linearLayout.addView(linearLayout1);
        linearLayout.addView(v);

        view.addView(linearLayout);
    }

    private void saveMedicineAPI() {
        // With no medicines it shows a toast and sends no request.
        if (!ListUtil.isValidArrayList(arrayMedicines)) {
            showToast(EMPTY_LIST_MSG);
            return;
        }

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            // Each medicine becomes one JSON object whose keys match the search response fields,
            // plus is_past from the row checkbox.
            for (ReportedMedicineModel.ReportedMedicine med : arrayMedicines) {
                JSONObject medJsonObject = new JSONObject();
                medJsonObject.put("DisplayName", med.displayName);
                medJsonObject.put("LexiCompDrugId", med.drugId);
                medJsonObject.put("LexiCompSynonymId", med.synonymId);
                medJsonObject.put("RxCUI", med.rxCUI);
                medJsonObject.put("Schedule", med.schedule);
                medJsonObject.put("FormatedSchedule", med.scheduleStr);
                medJsonObject.put("Strength", GsonUtil.getJSONArr(mStrengthObjList));
                medJsonObject.put("is_past", med.isPast);
                jsonArray.put(medJsonObject);
            }
            jsonObject.put("medications", jsonArray);
            jsonObject.put("pid", mSelectedPatient.pid);
            // The encounter comes from the patient's awvEncounterId; addProviderNoteParam may then
            // add fields depending on the navigation direction.
            jsonObject.put("encounter", mSelectedPatient.awvEncounterId);
            EncounterUtil.addProviderNoteParam(mNavigationDirection, jsonObject);
            // The request is flagged synced "0" when either the registration check or the DoseSpot
            // check for this direction fails; when both pass, no synced key is added.
            if(!ERXUtils.isRegisteredOnSureScript() || !MedUtil.isDoseSpotValid(mNavigationDirection)){
                jsonObject.put("synced", "0");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        erxService.addSelfReportedMedicine(jsonObject, mSelectedPatient.pid,
                new CallBack(this, "saveMedicineCallBack"), true);
    }

    /**
     * The name must match the string given to CallBack in saveMedicineAPI. The reply is stored in
     * the SelfReportedMedModel singleton, and its code decides the outcome: "0" shows the message
     * and pops back, "-1" shows the message and stays, and any other code does nothing.
     */
    public void saveMedicineCallBack(Object object, Object object1) {
        SelfReportedMedModel.getInstance().setList((SelfReportedMedModel) object1);
        String code = "" + SelfReportedMedModel.getInstance().response.code;
        String msg = ServiceUtil.getServiceMsg(SelfReportedMedModel.getInstance().response.message);
        if (code.equalsIgnoreCase("0")) {
            showToast(msg);
            // When the screen was opened from a provider note, it sets the approve flag and
            // refreshes the open form with the new medication id before leaving.
            if(EncounterUtil.isFromAddProNote(mNavigationDirection)) {
                ERXUtils.isPerformedApprove = true;
                EncOpenFormNew.getInstance().updateEditForm(SelfReportedMedModel.getInstance().getMedId());
            }
            popupBack();
        } else if (code.equalsIgnoreCase("-1")) {
            showToast(msg);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Add Medication", mSelectedPatient, false);
    }

    private class ViewHolder {
        TextView textView, txtContents;
    }


    /**
     * The body's "response" value is read as text and parsed again, and its "data" value is parsed
     * again as an array. Each element maps to one AutoCompleteObject with its Strength entries. A
     * missing key stops parsing, and the suggestions built so far are still returned.
     */
    private ArrayList<AutoCompleteObject> getSuggestionList(String response) {
        ArrayList<AutoCompleteObject> suggestionList = new ArrayList<>();

        try {
            JSONObject mainJsonObject = new JSONObject(response);
            String strResponse = mainJsonObject.getString("response");
            JSONObject mainResponse = new JSONObject(strResponse);
            String strData = mainResponse.getString("data");
            JSONArray searchMedicineArray = new JSONArray(strData);
            for (int i = 0; i < searchMedicineArray.length(); i++) {
                JSONObject object = searchMedicineArray.getJSONObject(i);
                AutoCompleteObject obj = AutoCompleteObject.getAutoCompleteObj();
                obj.name = object.getString("title");
                obj.drugId = object.getString("LexiCompDrugId");
                obj.synonymId = object.getString("LexiCompSynonymId");
                obj.rxCUI = object.getString("RxCUI");
                obj.scheduleStr = object.getString("FormatedSchedule");
                obj.schedule = object.getString("Schedule");
                JSONArray strengthArray = object.getJSONArray("Strength");
                if (strengthArray != null) {
                    for (int j = 0; j < strengthArray.length(); j++) {
                        JSONObject strObject = strengthArray.getJSONObject(j);
                        Strength str = new Strength();
                        str.strength = strObject.getString("strength");
                        str.ndc = strObject.getString("NDC");
                        str.rcopiaId = strObject.getString("RcopiaID");
                        str.genericName = strObject.getString("GenericName");
                        str.brandName = strObject.getString("BrandName");
                        str.brandType = strObject.getString("BrandType");
                        str.form = strObject.getString("Form");
                        obj.strengthObjList.add(str);
                    }
                }

                suggestionList.add(obj);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        return suggestionList;
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // Hands the bottom button bar id to the base class keyboard handler.
        this.handleKeyboard(isShow, R.id.llBottomButtons);
    }
}
