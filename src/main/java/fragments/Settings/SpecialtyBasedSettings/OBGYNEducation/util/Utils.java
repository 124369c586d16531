/*
 * Helpers for an education settings screen: they wire an autocomplete field to a remote search,
 * build the list adapter for chosen entries, open the add-education dialog and make temporary ids.
 * The search response arrives as a raw string, is parsed into the shared OBGynEduSearchModel
 * singleton and is turned into autocomplete entries. Each new response overwrites that singleton's
 * contents.
 */
package fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.AddNewEducationDialog;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.adapters.OBGynEduRvAdapter;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.model.EducationData;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.model.OBGynEduSearchModel;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.model.OBGynEduSettingModel;

import java.util.ArrayList;
import java.util.Random;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class Utils {

    /**
     * The search URL is built by putting the current user token into the URL template. The
     * response string is converted by getAutoTvData and handed back through the listener the
     * helper supplies.
     */
    public static void setAutoTvAdapter(FragmentActivity act, AQuery mAQuery, AutoCompleteTextView autoTextView, AdapterView.OnItemClickListener eduAutoTvItemClick) {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        autoCompleteAdapterUtil.setParams(act, mAQuery,
                String.format(Urls.getOBGynEduSearchUrl(), AppData.getUserToken()),
                R.id.search_edu_auto_tv, (dataCallback, listener)
                        -> listener.setRequiredData(getAutoTvData(dataCallback)));
        autoTextView.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        autoTextView.setOnItemClickListener(eduAutoTvItemClick);
    }

    /**
     * Returns an empty list, never null, when the text is invalid, the response code is rejected
     * or the parsed list fails validation. Each entry carries the EducationData object with its id
     * and title, so item clicks can recover the full record.
     */
    private static ArrayList<AutoCompleteObject> getAutoTvData(String data) {
        ArrayList<AutoCompleteObject> dataList = new ArrayList<>();
        if (TextUtils.isTextValid(data)) {
            // Parsing stores the result in the shared singleton, so other readers of
            // OBGynEduSearchModel see this latest response.
            OBGynEduSearchModel.getInstance().setList(new Gson().fromJson(data, OBGynEduSearchModel.getInstance().getClass()));
            if (ServiceUtil.isValidCode(OBGynEduSearchModel.getInstance().response.code)) {
                if (OBGynEduSearchModel.getInstance().isValidDataList()) {
                    for (EducationData eduData : OBGynEduSearchModel.getInstance().response.educationDataList) {
                        dataList.add(AutoCompleteObject.getAutoObject(eduData, eduData.id, eduData.title));
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * Returns null when the RecyclerView is null or the list fails ListUtil.isValidArrayList, and
     * then the view is left untouched. Callers must handle a null adapter.
     */
    public static OBGynEduRvAdapter setEduRvAdapter(FragmentActivity act, RecyclerView educationRV, ArrayList<EducationData> dataList, View.OnClickListener listener) {
        OBGynEduRvAdapter adapter = null;
        if (educationRV != null && ListUtil.isValidArrayList(dataList)) {
            adapter = new OBGynEduRvAdapter(act, dataList, listener);
            educationRV.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(act, educationRV);
        }
        return adapter;
    }

    public static void showAddNewEduDialog(FragmentActivity act, OBGynEduSettingModel.OBGynSettingData settingModel, AddNewEducationDialog.OnAddNewEducationListener listener) {
        AddNewEducationDialog addNewEducationDialog = AddNewEducationDialog.newInstance(settingModel, listener);
        // The dialog's class name is used as the fragment tag.
        addNewEducationDialog.show(act.getSupportFragmentManager(), AddNewEducationDialog.class.getName());
    }

    /**
     * Produces a decimal string of a number from 0 to 9999998. Separate calls are not guaranteed
     * to give different values.
     */
    public static String getTempId() {
        return "" + new Random().nextInt(9999999);
    }
}
