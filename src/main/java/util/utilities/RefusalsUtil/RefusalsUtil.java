/*
 * Builds and tracks editable medication-refusal rows inside a caller-supplied LinearLayout, checks
 * them before saving, and sends settings, list, save and delete requests through RefusalsService.
 * The state is shared through one instance: the bound parent layout, a running row index, the map
 * of row models, the last activity and pending listeners. Row handlers write edits back into that
 * map by each model's uniqueKey, and isValidSelectedData reads the same map. Each request passes
 * its public callback method to CallBack by name as a string, and that callback fires and then
 * drops the listener stored just before the request. clearData must run before rows are built for
 * a new layout, because the first layout stays bound until then.
 */
package util.utilities.RefusalsUtil;

import activities.BaseActivity;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.Case.CaseUtil;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.eRx.AddRefusedMedicationFragment;
import fragments.encounter.listeners.OnLoadDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.GeneralModel;
import models.Patient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.RefusalsUtil.models.RefusalReason;
import util.utilities.RefusalsUtil.models.RefusalsAddModel;
import util.utilities.RefusalsUtil.models.RefusalsListModel;
import util.utilities.RefusalsUtil.models.RefusalsSettingsModel;
import util.utilities.RefusalsUtil.services.RefusalsService;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.volley.ServiceUtil;

public class RefusalsUtil {

    /**
     * Row key to model for every row currently shown; the date, reason and provider handlers look
     * up entries here by the model's uniqueKey, so a model has to be put in before its views are
     * built.
     */
    public Map<Integer, RefusalDataModel> selectedRefusals = new HashMap<>();
    private static final String RECORDED_BY = "Recorded By";
    private static final String EMPTY_STRENGTH_MSG = "Please select Strength";
    private static final String EMPTY_DATE_MSG = "Please select Date";
    private static final String EMPTY_REASON_MSG = "Please select Reason";
    private static final String EMPTY_PROVIDER_MSG = "Please select " + RECORDED_BY;
    private LinearLayout mParentLl;
    /**
     * Next row key, also used as the row container's view id and the cross icon's tag; it only
     * goes back to 0 when the layout is rebound or clearData runs, so keys of removed rows are not
     * reused.
     */
    private int mIndex = 0;
    /**
     * Last settings URL requested; only loadRefusalsSettings assigns it, so a repeat request with
     * the same token and type is skipped for the lifetime of the shared instance.
     */
    private String mRefListUrl = "";
    private static RefusalsUtil refusalsUtil = new RefusalsUtil();
    /**
     * List loads keep their own listener, so a list refresh does not replace a pending save or
     * delete listener; save and delete share the second one, and a later request replaces an
     * earlier one that has not returned.
     */
    private OnLoadDataListener mOnLoadListListener, mOnLoadDataListener;

    private static final String MED_REFUSAL = " Medication Refusal";
    /**
     * The option labels are shown in the dialog and matched back case-insensitively to pick the
     * action.
     */
    public static final String PRO_PREFIX = "ref_", ADD_MED_REFUSAL = "Add" + MED_REFUSAL,
            EDIT_MED_REFUSAL = "Edit" + MED_REFUSAL, REMOVE_MED_REFUSAL = "Remove" + MED_REFUSAL;

    private Activity mActivity;

    private RefusalsUtil() {
    }


    public static RefusalsUtil getInstance() {
        return refusalsUtil;
    }


    /**
     * Copies each element with clone into a new list; an input that ListUtil.isValidList rejects
     * gives an empty list rather than null.
     */
    public static ArrayList<RefusalDataModel> getClonedMed(ArrayList<RefusalDataModel> list) {
        ArrayList<RefusalDataModel> dataModels = new ArrayList<>();
        if (ListUtil.isValidList(list)) {
            for (RefusalDataModel model : list) {
                dataModels.add(model.clone());
            }
        }
        return dataModels;
    }

    public static void invokeAddRefMed(final FragmentActivity activity,
                                       final RefusalDataModel selectedMedData, final boolean isEdit,
                                       Patient patient) {
        BaseActivity.replaceFragmentByTag(activity, AddRefusedMedicationFragment.newInstance(selectedMedData,
                isEdit, patient));
    }

    /**
     * Offers Edit and Remove only when the ACL allows them and the item is not overridden; with
     * neither allowed, no dialog appears. Remove asks for confirmation, then deletes by id, and
     * the listener is told only after a valid response.
     */
    public static void showRefusedDialog(final FragmentActivity activity, Patient patient,
                                         final RefusalDataModel childItem, final OnLoadDataListener listener) {
        if (activity == null)
            return;

        final ArrayList<String> list = new ArrayList<>();
        if (GlobalACLModel.getInstance().isRefusalMedEdit() && !childItem.isOverridden) {
            list.add(EDIT_MED_REFUSAL);
        }
        if (GlobalACLModel.getInstance().isRefusalMedDel() && !childItem.isOverridden) {
            list.add(REMOVE_MED_REFUSAL);
        }

        if (!list.isEmpty())
            DialogUtil.showOptionDialog(activity, "",
                    ListUtil.getArrayFromList(list), pos -> {
                        // The dialog array was built from this list in the same order, so the
                        // position maps straight back to the label.
                        String action = list.get(pos);
                        if (action.equalsIgnoreCase(REMOVE_MED_REFUSAL)) {
                            DialogUtil.showConformationDialog(activity, DialogUtil.CONFIRM, DialogUtil.DEL_MSG,
                                    pos1 -> {
                                        if (DialogUtil.isAccept(pos1)) {
                                            RefusalsUtil.getInstance().deleteRefusal(activity, childItem.id,
                                                    listener);
                                        }
                                    });
                        } else if (action.equalsIgnoreCase(EDIT_MED_REFUSAL)) {
                            invokeAddRefMed(activity, childItem, true, patient);
                        }
                    });
    }

    private boolean isValidAct() {
        return mActivity != null;
    }

    /**
     * Keeps the activity for later toasts. The response is stored in RefusalsSettingsModel, which
     * supplies the reason spinner data for the rows.
     */
    public void loadRefusalsSettings(Activity activity, String type, boolean showPopUp) {
        this.mActivity = activity;
        if (isValidAct()) {
            String mUrl = String.format(Urls.getRefusalSettingUrl(), AppData.getUserToken(), type);
            // Calling twice with the same type sends one request; a new type or user token builds
            // a different URL and fetches again.
            if (TextUtils.areTwoStrEqIgnore(mRefListUrl, mUrl))
                return;
            mRefListUrl = mUrl;
            new RefusalsService(activity).getRefusalsSettings(mRefListUrl,
                    new CallBack(this, "refusalsSettingsCallBack"), showPopUp);
        }
    }

    public void refusalsSettingsCallBack(Object caller, Object arg0) {
        RefusalsSettingsModel.getInstance().setList((RefusalsSettingsModel) arg0);
    }

    /**
     * Posts {"id": id}; a JSONException is only printed and the request is still sent.
     */
    private void deleteRefusal(Activity activity, String id, OnLoadDataListener listener) {
        this.mActivity = activity;
        if (isValidAct()) {
            mOnLoadDataListener = listener;
            String mUrl = String.format(Urls.deleteRefusalUrl(), AppData.getUserToken());
            JSONObject object = new JSONObject();
            try {
                object.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new RefusalsService(activity).deleteRefusal(mUrl, object,
                    new CallBack(this, "refusalDeleteCallBack"), true);
        }
    }

    /**
     * Always shows the general message, but notifies and clears the listener only when
     * ServiceUtil.isGeneralCodeValid passes; on failure the listener stays until the next save or
     * delete replaces it.
     */
    public void refusalDeleteCallBack(Object caller, Object arg0) {
        GeneralModel.getInstance().setList((GeneralModel) arg0);
        ToastUtil.getInstance().showToastMsg(mActivity, Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {
            if (mOnLoadDataListener != null) {
                mOnLoadDataListener.onLoadSuccess();
                mOnLoadDataListener = null;
            }
        }
    }


    /**
     * Posts {"pid", "type", "refusals"} with the given array; as with delete, a JSONException is
     * only printed.
     */
    public void saveRefusal(Activity activity, JSONArray jsonArray, String pId, String type,
                            boolean showPopUp, OnLoadDataListener listener) {
        this.mActivity = activity;
        if (isValidAct()) {
            mOnLoadDataListener = listener;
            String mUrl = String.format(Urls.saveRefusalUrl(), AppData.getUserToken());
            JSONObject object = new JSONObject();
            try {
                object.put("pid", pId);
                object.put("type", type);
                object.put("refusals", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new RefusalsService(activity).saveRefusal(mUrl, object, new CallBack(this,
                    "refusalSaveCallBack"), showPopUp);
        }
    }

    /**
     * There is no status check here, so the listener fires whenever the callback runs, then is
     * cleared.
     */
    public void refusalSaveCallBack(Object caller, Object arg0) {
        RefusalsAddModel.getInstance().setList((RefusalsAddModel) arg0);
        if (mOnLoadDataListener != null) {
            mOnLoadDataListener.onLoadSuccess();
            mOnLoadDataListener = null;
        }
    }

    /**
     * The first call after a reset binds parentLl and empties the map; later calls ignore the
     * parentLl argument. A null model or empty description adds nothing. The parameter named
     * mActivity shadows the field, so toasts from isValidSelectedData keep using the activity from
     * the last request.
     */
    public void addRefusedItemRow(Activity mActivity, LinearLayout parentLl,
                                  final RefusalDataModel model, final String msg, boolean isUpdate) {
        if (mParentLl == null) {
            mParentLl = parentLl;
            mIndex = 0;
            selectedRefusals.clear();
        }

        if (mActivity != null && model != null && TextUtils.isTextValid(model.description)) {
            // Key and uniqueKey are set together so every handler below finds this same object in
            // the map.
            selectedRefusals.put(mIndex, model);
            model.uniqueKey = mIndex;
            int padding = Util.pxToDp(mActivity, 15);
            LinearLayout linearLayout = new LinearLayout(mActivity);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(linearParams);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setPadding(padding, padding, padding, padding);
            linearLayout.setId(mIndex);

            LinearLayout parent = new LinearLayout(mActivity);
            parent.setOrientation(LinearLayout.HORIZONTAL);
            parent.setPadding(padding, padding, padding, padding);
            parent.setBackgroundResource(R.drawable.bg_vitals_item);
            parent.setLayoutParams(linearParams);

            LinearLayout child = new LinearLayout(mActivity);
            child.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            child.setPadding(padding, padding, padding, padding);
            child.setLayoutParams(childParam);

            // REFUSALS NAME.
            TextView textView = new TextView(mActivity);
            // This one params object is shared by the name, strength, date and reason views, so a
            // later margin change affects all of them.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(10, 5, 10, 5);
            textView.setTextColor(ColorUtil.getBColor(mActivity));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(param);
            textView.setText(model.description);
            child.addView(textView);

            if (TextUtils.isTextValid(model.strength)) {
                TextView strengthTv = new TextView(mActivity);
                param.setMargins(10, 5, 10, 5);
                strengthTv.setTextColor(ColorUtil.getBColor(mActivity));
                strengthTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                strengthTv.setGravity(Gravity.CENTER_VERTICAL);
                strengthTv.setLayoutParams(param);
                strengthTv.setText(model.strength);
                child.addView(strengthTv);
            }

            // The cast requires the passed activity to be a FragmentActivity; CaseUtil is given it
            // before its view builders below are called.
            CaseUtil.setActivity((FragmentActivity) mActivity);
            // DATE
            boolean isRequired = true;
            View rl_date = CaseUtil.getDateSearchView(isRequired, model.recordedDate,
                    v -> updateDate(model, DateTimeUtil.getServerDate(((EditText) v).getText() + "")), null);
            rl_date.setLayoutParams(param);
            child.addView(rl_date);

            // REASON
            View linearReason = CaseUtil.getCaseTypeSpinnerView(false, "Reason", isRequired,
                    0, model.refusalReason, RefusalsSettingsModel.getReasonSpinnerData(), res -> {
                        RefusalReason data = (RefusalReason) res;
                        selectedRefusals.get(model.uniqueKey).refusalReason = data.title;
                        selectedRefusals.get(model.uniqueKey).refusalReasonSnomed = data.optionId;
                    });
            linearReason.setLayoutParams(param);
            child.addView(linearReason);

            // Building the provider view also writes its default provider into this row at once.
            child.addView(getProviderSearchView(mActivity, model, RECORDED_BY, isRequired));

            parent.addView(child);

            // Only new rows get a remove icon; rows opened with isUpdate cannot be removed here.
            if (!isUpdate) {
                ImageView cancel = new ImageView(mActivity);
                LinearLayout.LayoutParams image = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                image.setMargins(10, 10, 10, 10);
                cancel.setBackgroundResource(R.drawable.cross);
                cancel.setLayoutParams(image);
                cancel.setForegroundGravity(Gravity.CENTER);
                // The tag carries the row key. For example, the third row added gets 2, and its
                // click removes view id 2 and map key 2 while keys 0 and 1 stay valid.
                cancel.setTag(mIndex);
                parent.addView(cancel);

                // INITIALIZE ON CROSS CLICK.
                cancel.setOnClickListener(v -> {
                    DialogUtil.showConformationDialog((FragmentActivity) mActivity,
                            DialogUtil.CONFIRM, msg, option -> {
                                if (DialogUtil.CONFIRM_YES == option) {
                                    try {
                                        // Any failure while parsing the tag or removing is only
                                        // logged, leaving the row in place.
                                        int index = TextUtils.getIntegerValue(v.getTag().toString());
                                        if (mParentLl.findViewById(index) != null) {
                                            mParentLl.removeView(mParentLl.findViewById(index));
                                            selectedRefusals.remove(index);
                                        }
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                }
                            });
                });
            }

            linearLayout.addView(parent);
            // Inserting at position 0 puts the newest row on top.
            mParentLl.addView(linearLayout, 0);
            mIndex++;
        }
    }

    /**
     * Returns false when no rows exist. For each row it checks strength (only when showStrength),
     * then date, reason and recorder name; the first gap shows its message, focuses that row and
     * returns. Which failing row is reported first depends on HashMap iteration order.
     */
    public boolean isValidSelectedData(boolean showStrength) {
        if (getInstance().selectedRefusals.size() != 0) {
            for (Map.Entry<Integer, RefusalDataModel> mapEntry : getInstance().selectedRefusals.entrySet()) {
                RefusalDataModel model = mapEntry.getValue();
                if (showStrength && !TextUtils.isTextValid(model.strength)) {
                    ToastUtil.getInstance().showToastMsg(mActivity, EMPTY_STRENGTH_MSG);
                    focusView(mapEntry.getKey());
                    return false;
                } else if (!TextUtils.isTextValid(model.recordedDate)) {
                    ToastUtil.getInstance().showToastMsg(mActivity, EMPTY_DATE_MSG);
                    focusView(mapEntry.getKey());
                    return false;
                } else if (!TextUtils.isTextValid(model.refusalReason)) {
                    ToastUtil.getInstance().showToastMsg(mActivity, EMPTY_REASON_MSG);
                    focusView(mapEntry.getKey());
                    return false;
                } else if (!TextUtils.isTextValid(model.recordedByName)) {
                    ToastUtil.getInstance().showToastMsg(mActivity, EMPTY_PROVIDER_MSG);
                    focusView(mapEntry.getKey());
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Row container ids equal the map keys, so the key finds the row in the bound layout.
     */
    private void focusView(int id) {
        if (mParentLl.findViewById(id) != null) {
            mParentLl.findViewById(id).requestFocus();
        }
    }

    /**
     * A picked provider's id is parsed to an int and stored with its name; the cross clears them
     * to 0 and "". The default provider is built from updatedBy and updatedByName and written
     * immediately, so a row starts recorded by its last updater. The model must already be in
     * selectedRefusals.
     */
    public static View getProviderSearchView(Activity activity, RefusalDataModel dataModel, String from, boolean isMandatory) {
        LayoutInflater layoutinflater = LayoutUtil.getLayoutInflater(activity);
        View searchView = layoutinflater.inflate(R.layout.provider_search_layout, null, false);
        AQuery aQuery = new AQuery(activity, searchView);
        ProviderSearchLayoutUtil.SearchLayout.DefaultProvider providerSearchUtil =
                ProviderSearchLayoutUtil.getInstance().setSearchLayoutData(from, aQuery, isMandatory,
                        new ProviderSearchEventCallback() {
                            @Override
                            public void onProviderSearchCallback(ProviderSearchModel data) {
                                getInstance().updateRecordedBy(dataModel,
                                        TextUtils.getIntegerValue(data.getProviderId()),
                                        data.getProviderName());
                            }

                            @Override
                            public void onCrossClick() {
                                getInstance().updateRecordedBy(dataModel, 0, "");
                            }
                        }).setSearchLayout(ProviderSearchType.RENDERING_PROVIDER);
        ProviderSearchModel providerSearchModel =
                ImmunizationUtil.getProvider(true, dataModel.updatedBy + "",
                        dataModel.updatedByName, "");
        providerSearchUtil.setDefaultProvider(providerSearchModel);

        getInstance().updateRecordedBy(dataModel,
                TextUtils.getIntegerValue(providerSearchModel.getProviderId()),
                providerSearchModel.getProviderName());

        searchView.setLayoutParams(CaseUtil.getDefaultLayoutParams(1.0f));
        return searchView;
    }

    /**
     * A null model is ignored; a model missing from the map makes get return null and the field
     * write fails.
     */
    private void updateRecordedBy(RefusalDataModel model, int providerId, String providerName) {
        if (model != null) {
            selectedRefusals.get(model.uniqueKey).recordedBy = providerId;
            selectedRefusals.get(model.uniqueKey).recordedByName = providerName;
        }
    }

    private void updateDate(RefusalDataModel model, String date) {
        if (model != null) {
            selectedRefusals.get(model.uniqueKey).recordedDate = date;
        }
    }

    /**
     * Unbinds the layout and resets the keys and map; views already added stay in the old layout.
     */
    public void clearData() {
        mParentLl = null;
        mIndex = 0;
        selectedRefusals.clear();
    }

    /**
     * The listener is handed to the service and also stored for refusalListCallback.
     */
    public void loadRefusalList(FragmentActivity activity, String pId, String key, String page,
                                OnLoadDataListener listener) {
        if (activity != null) {
            mOnLoadListListener = listener;
            new RefusalsService(activity).getRefusalsListing(mOnLoadListListener, pId, key, page,
                    new CallBack(this, "refusalListCallback"), false);
        }
    }

    public void refusalListCallback(Object caller, Object arg0) {
        RefusalsListModel.getInstance().setList((RefusalsListModel) arg0);
        if (mOnLoadListListener != null) {
            mOnLoadListListener.onLoadSuccess();
            mOnLoadListListener = null;
        }
    }

    /**
     * Adds a "Refused" section only when the ACL allows viewing and the list model has valid data,
     * using clone copies of the shared response data.
     */
    public void addRefusalMed(ArrayList<Object> refusedList) {
        if (GlobalACLModel.getInstance().isRefusalMedView()) {
            if (RefusalsListModel.getInstance().isValidData()) {
                refusedList.add(ERXUtils
                        .getSectionData("Refused", getClonedMed(RefusalsListModel.getInstance().
                                response.data), 0, false));
            }
        }
    }

    /**
     * Casts without a check, so every element must be a RefusalDataModel; an empty list returns
     * true.
     */
    public static boolean isAllChecked(ArrayList<?> list) {
        for (RefusalDataModel model : (ArrayList<RefusalDataModel>) list) {
            if (!model.isChecked)
                return false;
        }
        return true;
    }
}
