/*
 * Connects a provider search field to a server search and keeps the caller's list of chosen
 * providers. The adapter's URL comes from ProviderUtil.getDocUrl, and
 * ProviderUtil.getProviderSuggestionList turns responses into suggestions. A picked item becomes a
 * Provider through ProviderSearchModel, and its clone is added to the front of the caller's list
 * unless a provider with the same id is already there. setProviderSearchAdapter shows that list in
 * a RecyclerView. getPatientSearchSuggestionList parses a patient response into map rows; nothing
 * else in this class calls it.
 */
package util.utilities.autoCompleteTextUtil;

import android.widget.AutoCompleteTextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import fragments.Fax.adapters.ProviderSearchAdapter;
import fragments.TaskAndAlert.AddTaskAndAlertFragment;

import java.util.ArrayList;
import java.util.HashMap;

import models.Patient;
import models.Provider;

import org.json.JSONArray;
import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.DataUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

/**
 * This util class create auto complete adapter for {@link AutoCompleteTextView} used to search for
 * providers
 */
@SuppressWarnings({"rawtypes", "Convert2Lambda"})
public class ProviderSearchUtil {

    // Expects a top-level "response" field holding an object with a "data" array; each row maps
    // the patient's title, subtitle, its pid under PT_IMG_ID, and the Patient itself under
    // "object". A failure partway keeps the rows already parsed.
    public static ArrayList<HashMap<String, Object>> getPatientSearchSuggestionList(String response) {
        ArrayList<HashMap<String, Object>> suggestions = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject responseObject = new JSONObject(jsonObject.getString("response"));
            JSONArray dataArray = new JSONArray(responseObject.getString("data"));
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject data = dataArray.getJSONObject(i);
                HashMap<String, Object> row = new HashMap<>();
                Patient pt = new Gson().fromJson(data.toString(), Patient.class);
                row.put(AutoCompleteUtil.NAME, AppData.getInstance().getPatientTitle(pt));
                row.put(AutoCompleteUtil.SPECIALITY, AppData.getInstance().getPatientSubTitle(pt));
                row.put(AutoCompleteUtil.PT_IMG_ID, pt.pid);
                row.put("object", pt);
                suggestions.add(row);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return suggestions;
    }

    /**
     * Initialize search view here
     *
     * @param aQuery            {@link AQuery} object of the screen
     * @param autoId            parent resource id passed to the auto complete adapter
     * @param autoCompleteView  auto complete view
     * @param selectedProviders This list will save value after auto complete trigger
     * @param searchListener   call back which will used to pass data and update UI
     */
    public static void setProviderSearchAutoComplete(AQuery aQuery, int autoId,
                                                     final AutoCompleteTextView autoCompleteView,
                                                     ArrayList<Provider> selectedProviders, ProviderUtil.ProviderSearchListener searchListener) {
        if (aQuery != null && autoCompleteView != null) {
            FragmentActivity act = (FragmentActivity) aQuery.getContext();
            AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
            adapterUtil.setParams(act, aQuery, ProviderUtil.getDocUrl("", ""), autoId, (s, autoCompleteListener) -> {
                ArrayList<AutoCompleteObject> hashMaps = ProviderUtil.getProviderSuggestionList(s);
                autoCompleteListener.setRequiredData(hashMaps);
            });

            autoCompleteView.setAdapter(adapterUtil.getAutocompleteAdapter());

            AutoCompleteUtil.setItemListener(autoCompleteView, item -> {
                // A null provider is ignored and the typed text stays in the field.
                Provider provider = ProviderSearchModel.setSearchProviderData(item);
                if (provider != null) {
                    autoCompleteView.setText("");
                    // Duplicates are found by id; a clone goes to the front and the listener
                    // receives the same list object.
                    if (DataUtil.getObjByKV(selectedProviders, "id", provider.id) == null) {
                        selectedProviders.add(0, provider.clone());
                        searchListener.onSearchCallback(selectedProviders);
                    } else {
                        ToastUtil.getInstance().showToastMsg(act, "Provider already added");
                    }
                }
            });
        }
    }

    /**
     * Shows the selected providers list when it has items, otherwise clears it and hides its parent.
     */
    public static void setProviderSearchAdapter(AQuery aq, int autoId, RecyclerView providerRecy,
                                                ArrayList<Provider> patList, AddTaskAndAlertFragment.PatientCrossListener listener) {
        FragmentActivity act = (FragmentActivity) aq.getContext();
        // Unlike the patient version, only the autoId view is hidden; the RecyclerView's own
        // visibility is not changed.
        if (ListUtil.isValidArrayList(patList)) {
            aq.id(autoId).visible();
            providerRecy.setAdapter(new ProviderSearchAdapter(act, patList, listener));
            RecyclerViewUtil.setRecyclerSetting(act, providerRecy);
        } else {
            providerRecy.setAdapter(null);
            aq.id(autoId).gone();
        }
    }
}
