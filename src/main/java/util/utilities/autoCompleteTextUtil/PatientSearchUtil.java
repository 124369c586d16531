/*
 * Connects patient search fields to a server search and keeps the caller's list of chosen
 * patients. Each setup method builds an autocomplete adapter for a search URL that carries the
 * user token. Responses are parsed by getPatientSearchSuggestionList, and a picked row's Patient
 * is cloned into the caller's list, which is then passed to the listener. setPatientSearchAdapter
 * shows that list in a RecyclerView. On the shared instance, loadPatContacts saves a listener and
 * starts a request, and patContactsCallBack stores the result in PatientContactsModel and then
 * calls that saved listener.
 */
package util.utilities.autoCompleteTextUtil;

import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.TaskAndAlert.AddTaskAndAlertFragment;
import fragments.TaskAndAlert.PatientAdapter;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import models.Patient;

import talleVia.utils.AppUrls;

import org.json.JSONArray;

import services.BaseService;
import services.CallBack;

import garvavo.room.models.PatientContactsModel;

import util.utilities.AppData;
import util.utilities.DataUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class PatientSearchUtil {

    /**
     * The single shared instance holds mLoadContactsListener, so a later loadPatContacts call on
     * it replaces the listener of an earlier request.
     */
    private final static PatientSearchUtil instance = new PatientSearchUtil();

    public static PatientSearchUtil getInstance() {
        return instance;
    }

    /**
     * Each array element goes to AutoCompleteObject as a JSON string; an empty array or any
     * exception gives an empty list, never null.
     */
    public static ArrayList<AutoCompleteObject> getPatientSearchSuggestionList(String response) {
        try {
            JSONArray dataArray = GsonUtil.getData(response);
            if (dataArray.length() > 0) {
                ArrayList<AutoCompleteObject> suggestions = new ArrayList<>(dataArray.length());
                for (int i = 0; i < dataArray.length(); i++) {
                    AutoCompleteObject object = AutoCompleteObject.getAutoCompletePtObj(dataArray.getJSONObject(i).toString());
                    suggestions.add(object);
                }
                return suggestions;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return new ArrayList<>(0);
    }

    /**
     * Initialize search view here
     *
     * @param aQuery               {@link AQuery} object of the screen
     * @param autoId               parent resource id passed to the auto complete adapter
     * @param patientAutoComplete  auto complete view
     * @param selectedPatients     This list will save value after auto complete trigger
     * @param patientSearchListner call back which will used to pass data and update UI
     */
    public static void setPatientSearchAutoComplete(AQuery aQuery, int autoId,
                                                    final AutoCompleteTextView patientAutoComplete,
                                                    ArrayList<Patient> selectedPatients, PatientUtil.PatientSearchListener patientSearchListner) {
        if (aQuery != null && patientAutoComplete != null) {
            FragmentActivity act = (FragmentActivity) aQuery.getContext();
            AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
            // The user token fills the search URL's format string; the lambda turns each raw
            // response into suggestions for the adapter.
            adapterUtil.setParams(act, aQuery, String.format(Urls.searchProviderPatientUrl(), AppData.getUserToken()), autoId, (s, autoCompleteListener) -> {
                autoCompleteListener.setRequiredData(getPatientSearchSuggestionList(s));
            });

            patientAutoComplete.setAdapter(adapterUtil.getAutocompleteAdapter());
            patientAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
                // The cast assumes each row is an AutoCompleteObject whose itemData holds a
                // Patient.
                AutoCompleteObject objPt = (AutoCompleteObject) parent.getItemAtPosition(position);
                Patient patient = (Patient) objPt.itemData;
                // The field is cleared so the next search starts from empty text.
                patientAutoComplete.setText("");
                // Duplicates are found by pid; a clone goes to the front so the newest pick is
                // first, and the listener receives the same list object.
                if (DataUtil.getObjByKV(selectedPatients, "pid", patient.pid) == null) {
                    selectedPatients.add(0, patient.clone());
                    patientSearchListner.onSearchCallback(selectedPatients);
                } else {
                    ToastUtil.getInstance().showToastMsg(act, "Patient already added");
                }
            });
        }
    }

    /**
     * Initialize search view here; only one patient is kept selected
     *
     * @param aQuery               {@link AQuery} object of the screen
     * @param autoId               parent resource id passed to the auto complete adapter
     * @param patientAutoComplete  auto complete view
     * @param selectedPatients     This list will save value after auto complete trigger
     * @param patientSearchListner call back which will used to pass data and update UI
     */
    public static void setPatientSearchAutoCompleteOneValue(AQuery aQuery, int autoId,
                                                            final AutoCompleteTextView patientAutoComplete,
                                                            ArrayList<Patient> selectedPatients, PatientUtil.PatientSearchListener patientSearchListner) {
        if (aQuery != null && patientAutoComplete != null) {
            FragmentActivity act = (FragmentActivity) aQuery.getContext();
            AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
            adapterUtil.setParams(act, aQuery, String.format(Urls.searchProviderPatientUrl(), AppData.getUserToken()), autoId, (s, autoCompleteListener) -> {
                autoCompleteListener.setRequiredData(getPatientSearchSuggestionList(s));
            });

            patientAutoComplete.setAdapter(adapterUtil.getAutocompleteAdapter());
            patientAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
                AutoCompleteObject objPt = (AutoCompleteObject) parent.getItemAtPosition(position);
                Patient patient = (Patient) objPt.itemData;
                patientAutoComplete.setText("");
                // Picking the patient already selected shows the toast and leaves the list as it
                // is.
                if (DataUtil.getObjByKV(selectedPatients, "pid", patient.pid) == null) {
                    // The list is cleared before the add, so it holds at most one patient.
                    selectedPatients.clear();
                    selectedPatients.add(0, patient.clone());
                    patientSearchListner.onSearchCallback(selectedPatients);
                } else {
                    ToastUtil.getInstance().showToastMsg(act, "Patient already added");
                }
            });
        }
    }

    /**
     * Shows the selected patients list when it has items, otherwise clears and hides it.
     */
    public static void setPatientSearchAdapter(AQuery aq, boolean showCross, RecyclerView mPatientsRV,
                                               ArrayList<Patient> patList, int autoId, AddTaskAndAlertFragment.PatientCrossListener listener) {
        FragmentActivity act = (FragmentActivity) aq.getContext();
        // The autoId view is shown or hidden together with the RecyclerView, so an empty selection
        // hides both.
        if (ListUtil.isValidArrayList(patList)) {
            aq.id(autoId).visible();
            mPatientsRV.setAdapter(new PatientAdapter(act, showCross, patList, listener));
            RecyclerViewUtil.setRecyclerSetting(act, mPatientsRV);
            mPatientsRV.setVisibility(View.VISIBLE);
        } else {
            mPatientsRV.setAdapter(null);
            aq.id(autoId).gone();
            mPatientsRV.setVisibility(View.GONE);
        }
    }

    // LOAD PATIENT CONTACTS
    private OnDoneListener mLoadContactsListener;//call back notified when contacts are loaded

    /**
     * get patient contact
     */
    public void loadPatContacts(FragmentActivity act, String pid, boolean isShowProgress, OnDoneListener resultListener) {
        // Stored before the request starts because patContactsCallBack reads it when the data
        // arrives.
        this.mLoadContactsListener = resultListener;
        String contactStr = String.format(AppUrls.patContactsUrl(), AppData.getUserToken(), pid);
        // The callback method is named here by string, so a rename of patContactsCallBack must
        // keep this string the same.
        new BaseService(act).get(contactStr, new CallBack(this, "patContactsCallBack"), PatientContactsModel.getInstance(), isShowProgress);
    }

    public void patContactsCallBack(Object who, Object retData) {
        // The model is updated before performDone, so the listener reads the new contacts.
        PatientContactsModel.getInstance().setList((PatientContactsModel) retData);
        if (this.mLoadContactsListener != null) {
            this.mLoadContactsListener.performDone();
        }
    }
}
