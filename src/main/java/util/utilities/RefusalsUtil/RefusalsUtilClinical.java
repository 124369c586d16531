/*
 * Builds and manages refusal records for labs, radiology and procedures. It fetches refusal
 * settings, saves and deletes refusals through RefusalsService, and draws one editable card per
 * refused item. The shared singleton keeps the latest Activity and listener, which the response
 * callbacks use to show a toast and hand the parsed model back. Edits made on a card to its date,
 * reason and recorded-by are written into its RefusalDataModel, which stays in the static
 * selectedRefusals list until its remove icon is confirmed. Permission checks map the view type
 * keys to ACL flags.
 */
package util.utilities.RefusalsUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.Case.CaseUtil;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Labs.LabsUtil;
import fragments.ProcedureOrders.ProcedureOrderUtils;

import java.util.ArrayList;

import listener.OnPassDataListener;

import models.GeneralModel;
import models.Refusals.AddRefusalsDataModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.RefusalsUtil.models.RefusalReason;
import util.utilities.RefusalsUtil.models.RefusalsSettingsModel;
import util.utilities.RefusalsUtil.models.SaveRefusalsDataModel;
import util.utilities.RefusalsUtil.services.RefusalsService;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Network work goes through the static refusalsUtil instance, whose mActivity and mListener hold
 * whatever the last load, save or delete call passed in, so calls from different screens share
 * them.
 */
public class RefusalsUtilClinical {

    public static final String ID_PREFIX = "ref_";
    public static final String LAB ="Lab";
    public static final String PROCEDURE ="Procedure";
    public static final String RADIOLOGY ="Radiology";
    public static final String KEY_DATE_FROM = "date_from";
    public static final String KEY_DATE_TO = "date_to";
    public static final String KEY_LAB = "lab_id";
    public static final String KEY_TEST = "test";
    public static final String KEY_RECORDED_BY = "recorded_by";
    public static final String ALERT_TITLE = "Refusal Alert";
    public static final String EMPTY_DATE_MSG = "Please select Date";
    public static final String EMPTY_PROVIDER_MSG = "Please select Recorded By";
    public static final String EMPTY_REASON_MSG = "Please select Reason";
    public static final String TEST = "Test";
    public static final String SEARCH_TEST = "Search Test";
    public static final String RECORDED_BY = "Recorded By";
    public static final String SEARCH_PROCEDURE = "Search Procedure";
    /**
     * KEY_LABS, KEY_RADIOLOGY and KEY_PROCEDURES are the view type values that getSuggestions and
     * the isValidRefusal checks compare against, ignoring case.
     */
    public static final String KEY_REFUSAL_REASON = "refusal_reason";
    public static final String KEY_PROCEDURES = "procedures";
    public static final String KEY_RADIOLOGY = "radiology";
    public static final String KEY_LABS = "labs";
    /**
     * Static list of the refusal models drawn as cards. addRefusedItemRow appends to it, a
     * confirmed remove deletes from it, and edits replace entries in place through updateModel.
     * Nothing in this class clears it, so entries persist until a caller empties it.
     */
    public static ArrayList<RefusalDataModel> selectedRefusals = new ArrayList<>();
    public static RefusalsUtilClinical refusalsUtil = new RefusalsUtilClinical();
    /**
     * Recreated with the given Activity on each load, save or delete call.
     */
    private static RefusalsService mRefusalService;
    private Activity mActivity;
    private OnPassDataListener mListener;

    /**
     * Forwards a response to the listener stored by the last save or delete call, and does nothing
     * when none was given.
     */
    private void passData(Object data) {
        if(mListener != null){
            mListener.setSelectedData(data);
        }
    }

    public static  RefusalsUtilClinical getInstance() {
        return refusalsUtil;
    }


    /**
     * Callbacks use this to skip UI work when no Activity was recorded; it checks for null only.
     */
    private boolean isValidAct() {
        return mActivity != null;
    }



    /**
     * Requests refusal settings for viewType; the URL template receives the user token, then
     * viewType, in that order. Nothing happens when activity is null. The response goes to
     * refusalsSettingsCallBack, which fills the RefusalsSettingsModel singleton that later feeds
     * the reason dropdown in addRefusedItemRow.
     */
    public void loadRefusalsSettings(Activity activity, String viewType, boolean showProgress) {
        mActivity = activity;
        if (isValidAct()) {
            mRefusalService = new RefusalsService(activity);
            String url = String.format(Urls.getRefusalSettingUrl(), AppData.getUserToken(),viewType);
            // The string given to CallBack is the name of the callback method below; keep the two
            // in step.
            mRefusalService.getRefusalsSettings(url, new CallBack(this, "refusalsSettingsCallBack"), showProgress);
        }
    }

     /**
      * Copies the parsed settings into the shared RefusalsSettingsModel; it touches no UI and does
      * not check mActivity.
      */
     public void refusalsSettingsCallBack(Object callie, Object data) {
        RefusalsSettingsModel.getInstance().setList((RefusalsSettingsModel) data);
    }

    /**
     * Deletes one refusal. The body carries id and viewType, each passed through getValidText, and
     * viewType also fills the URL after the user token. Any exception while building or sending
     * the request is logged and swallowed.
     */
    public void deleteRefusal(Activity activity, String id, String viewType,boolean showProgress, OnPassDataListener listener) {
        mActivity = activity;
        if (isValidAct()) {
            try {
                mRefusalService = new RefusalsService(activity);
                String url = String.format(Urls.deleteClinicalRefusalUrl(), AppData.getUserToken(),viewType);
                JSONObject params = new JSONObject();
                params.put("id", TextUtils.getValidText(id));
                params.put("type", TextUtils.getValidText(viewType));
                mRefusalService.deleteRefusal(url, params, new CallBack(this, "refusalDeleteCallBack"), showProgress);
                // Stored for refusalDeleteCallBack, which hands the GeneralModel response to it.
                mListener=listener;
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    /**
     * Copies the response into GeneralModel. Then, if an Activity was recorded, it passes the data
     * to the stored listener and toasts the server message.
     */
    public void refusalDeleteCallBack(Object callie, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        if (isValidAct()) {
            passData(data);
            ToastUtil.getInstance().showToastMsg(mActivity, GeneralModel.getInstance().response.message);
        }
    }

    /**
     * Saves a batch of refusals. params is the JSON array built by the caller, wrapped as pid,
     * type, optional encounter and refusals. encounter is added only when encounterId passes
     * isValidValues, so a blank id sends no such key. A JSONException is printed, and the request
     * still goes out with the keys put before it.
     */
    public void saveRefusal(Activity activity,JSONArray params, String pid,String type,String encounterId, boolean showProgress, OnPassDataListener listener) {
        mActivity = activity;
        if (isValidAct()) {
            mRefusalService = new RefusalsService(activity);
            String url = String.format(Urls.saveRefusalUrl(), AppData.getUserToken());
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("pid",pid);
                jsonObject.put("type",type);
                if(TextUtils.isValidValues(encounterId)) {
                    jsonObject.put("encounter", encounterId);
                }
                jsonObject.put("refusals",params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stored before the request so that refusalSaveCallBack can reach it.
            mListener=listener;
            mRefusalService.saveClinicalRefusal(url, jsonObject, new CallBack(this, "refusalSaveCallBack"), showProgress);
        }
    }

    /**
     * Stores the save response in SaveRefusalsDataModel. With an Activity recorded, it notifies
     * the listener and toasts the response message after ServiceUtil.getServiceMsg processes it.
     */
    public void refusalSaveCallBack(Object callie, Object data) {
        SaveRefusalsDataModel.getInstance().setList((SaveRefusalsDataModel) data);
        if (isValidAct()) {
            passData(data);
            ToastUtil.getInstance().showToastMsg(mActivity, ServiceUtil.getServiceMsg(SaveRefusalsDataModel.getInstance().response.message));
        }
    }

    /**
     * Builds a fresh refusal for a picked item. code and description are normalised by
     * getValidText, and recordedDate defaults to the current date; reason and recorded-by are left
     * for the card's controls to fill.
     */
    public static RefusalDataModel getRefusal(String code, String description) {
        RefusalDataModel model = new RefusalDataModel();
        model.code = TextUtils.getValidText(code);
        model.description = TextUtils.getValidText(description);
        model.recordedDate= DateTimeUtil.getCurrentDate(false);
        return model;
    }
    /**
     * Routes a search by view type: labs go to lab observations, radiology to radiology data and
     * procedures to procedure suggestions, compared ignoring case. Any other type yields an empty
     * list. viewType must not be null, because equalsIgnoreCase is called on it.
     */
    public static ArrayList<AutoCompleteObject> getSuggestions(String viewType, String searchedText) {
        if(viewType.equalsIgnoreCase(KEY_LABS)){
            return LabsUtil.getLabObservationList(searchedText);
        }else if(viewType.equalsIgnoreCase(KEY_RADIOLOGY)){
            return RadiologyUtil.getSearchRadiologyData(searchedText);
        }else if(viewType.equalsIgnoreCase(KEY_PROCEDURES)){
            return ProcedureOrderUtils.getSuggestionList(searchedText);
        }
        return new ArrayList<>();
    }

    /**
     * Marks matching models as checked in place and never unchecks the others. The test is
     * String.contains on refusalIds, so an id matches when its text appears anywhere in that
     * string, for example id "7" in "3,7,9". Nothing changes when either input fails its validity
     * check.
     */
    public static  void selectRefusalsByIds(ArrayList<RefusalDataModel> refusalsList, String refusalIds) {
        if(ListUtil.isValidArrayList(refusalsList) && TextUtils.isValidValues(refusalIds)){

            for (RefusalDataModel dataModel: refusalsList) {
                if(refusalIds.contains(dataModel.id)){
                    dataModel.checked=true;
                }
            }
        }
    }



    /**
     * Draws one editable card for dataModel at the top of mainContainer and wires its controls to
     * write back into the model. The card gets controlId as its view id and the remove icon gets
     * the same value as its tag, so controlId must be unique within mainContainer for removal to
     * find the right card. Here viewType is only a subtitle line. When isView is true, the remove
     * icon is left out but the date, reason and provider controls are still built.
     */
    public static void addRefusedItemRow(Activity activity, RefusalDataModel dataModel,
                                  LinearLayout mainContainer,
                                  String viewType, String removeAlertMsg,int controlId,boolean isView) {
        // The model joins selectedRefusals before the guard below, so it is listed even when no
        // card is drawn, for instance when the description is blank.
        selectedRefusals.add(dataModel);
        if (activity != null && dataModel != null && mainContainer != null && TextUtils.isTextValid(dataModel.description)) {
            // A padding of 15 is converted through Util.pxToDp and applied to all three nested
            // layouts.
            int padding = (int) Util.pxToDp(activity, 15);

            //Container Layout
            LinearLayout containerLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            containerLayout.setOrientation(LinearLayout.VERTICAL);
            containerLayout.setLayoutParams(containerLayoutParams);
            containerLayout.setGravity(Gravity.CENTER_VERTICAL);
            containerLayout.setPadding(padding, padding, padding, padding);
            containerLayout.setId(controlId);

            //SubContainer Layout
            LinearLayout subContainer = new LinearLayout(activity);
            subContainer.setOrientation(LinearLayout.HORIZONTAL);
            subContainer.setPadding(padding, padding, padding, padding);
            subContainer.setBackgroundResource(R.drawable.bg_vitals_item);
            subContainer.setLayoutParams(containerLayoutParams);

            //Details Container Layout
            LinearLayout parentContainer = new LinearLayout(activity);
            parentContainer.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 lets the details column take the space left over after the
            // remove icon in the horizontal row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            parentContainer.setPadding(padding, padding, padding, padding);
            parentContainer.setLayoutParams(layoutParams);


            //Code and Description Text View
            TextView testNameText = new TextView(activity);
            LinearLayout.LayoutParams layoutParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsTop.setMargins(10, 5, 10, 5);
            testNameText.setTextColor(activity.getResources().getColor(com.zaltero.sdk.R.color.black));
            testNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            testNameText.setGravity(Gravity.CENTER_VERTICAL);
            testNameText.setLayoutParams(layoutParamsTop);
            // Shown as code, a spaced dash, then description; for code "A1" and description "Test"
            // the line reads "A1 - Test".
            testNameText.setText(dataModel.code+" - "+dataModel.description);
            parentContainer.addView(testNameText);

            //Subtitle text, if passed
            if(TextUtils.isTextValid(viewType)) {
                TextView filterText = new TextView(activity);
                layoutParamsTop.setMargins(10, 5, 10, 5);
                filterText.setTextColor(activity.getResources().getColor(com.zaltero.sdk.R.color.black));
                filterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                filterText.setGravity(Gravity.CENTER_VERTICAL);
                filterText.setLayoutParams(layoutParamsTop);
                filterText.setText(viewType);
                parentContainer.addView(filterText);
            }

            // CaseUtil is given the activity before its view builders are called; the cast
            // requires a FragmentActivity and throws ClassCastException otherwise.
            CaseUtil.setActivity((FragmentActivity) activity);

            //RecordedDate View
            View recDateView = CaseUtil.getDateSearchViewClinical(DateTimeUtil.getDisplayDate(dataModel.recordedDate),
                    view -> updateDate(dataModel,DateTimeUtil.getServerDate((((EditText) view).getText().toString()))),null,true);
            // The date field shows recordedDate in display form. Its listener converts the edited
            // text back with getServerDate and stores it through updateDate, so the model keeps
            // the server format.
            recDateView.setLayoutParams(layoutParamsTop);
            parentContainer.addView(recDateView);

            //Refusal Reason Dropdown

            boolean isRequired = true;
            // The required flag, a hidden-subtype flag of false and a quantity of 0 are fixed
            // arguments to the shared case-type spinner builder. The model's current reason is
            // passed in as the selected value.
            boolean hideSubType=false;
            float subTypeQty =0.0f;
            String mRefusalReason = dataModel.refusalReason;

            //SubTypeView
            View  caseTypeView= CaseUtil.getCaseTypeSpinnerViewClinical(hideSubType, "Reason",isRequired,subTypeQty,mRefusalReason, RefusalsSettingsModel.getReasonSpinnerData(),null);
            caseTypeView.setLayoutParams(layoutParamsTop);
            parentContainer.addView(caseTypeView);
            // The reason picker is found by its id inside the inflated view. A pick copies the
            // RefusalReason title and optionId into the model and refreshes its entry in
            // selectedRefusals.
            MaterialSpinner refusalReasonDropdownView = caseTypeView.findViewById(R.id.customMaterialSpinner);
            SpinnerUtil.setSpinnerListener(refusalReasonDropdownView, item -> {
                dataModel.refusalReason = ((RefusalReason)item.dataItem).title;
                dataModel.refusalReasonSnomed = ((RefusalReason)item.dataItem).optionId;
                updateModel(dataModel);
            });

            //Provider
            parentContainer.addView(getProviderSearchView(activity,dataModel,RECORDED_BY, isRequired));

            subContainer.addView(parentContainer);


            // In view mode the card gets no remove icon.
            if (!isView) {
                //Remove ImageView
                ImageView removeImageView = new ImageView(activity);
                LinearLayout.LayoutParams removeImageViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                removeImageViewLayoutParams.setMargins(10, 10, 10, 10);
                removeImageView.setBackgroundResource(R.drawable.cross);
                removeImageView.setLayoutParams(removeImageViewLayoutParams);
                removeImageView.setForegroundGravity(Gravity.CENTER);
                // The tag carries controlId so that the click handler can find this card in
                // mainContainer by id.
                removeImageView.setTag(controlId);
                subContainer.addView(removeImageView);

                removeImageView.setOnClickListener(v -> {
                    // Removal waits for a YES confirmation. Then the card leaves mainContainer,
                    // and the model leaves selectedRefusals and, when that list exists,
                    // AddRefusalsDataModel's refusals. If no view with that id is found, neither
                    // list changes. Failures are logged, not rethrown.
                    DialogUtil.showConformationDialog((FragmentActivity) activity, DialogUtil.CONFIRM, removeAlertMsg, selection -> {
                        if (DialogUtil.CONFIRM_YES == selection) {
                            try {
                                int deleteViewId = TextUtils.getIntegerValue(v.getTag().toString());
                                if (mainContainer.findViewById(deleteViewId) != null) {
                                    mainContainer.removeView(mainContainer.findViewById(deleteViewId));
                                    if (ListUtil.isValidList(selectedRefusals)) {
                                        selectedRefusals.remove(dataModel);
                                        if (AddRefusalsDataModel.getInstance().refusals != null) {
                                            AddRefusalsDataModel.getInstance().refusals.remove(dataModel);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
                });
            }
            containerLayout.addView(subContainer);
            // Index 0 puts each new card above the earlier ones, so the newest refusal is shown
            // first.
            mainContainer.addView(containerLayout,0);
        }
    }

    /**
     * Replaces the model at its own position. The same object is removed and reinserted, so order
     * and contents stay as they were; an entry at index 2 is taken out and put back at 2. The
     * model must already be in selectedRefusals, since indexOf returns -1 otherwise and remove(-1)
     * throws.
     */
    private static void updateModel(RefusalDataModel dataModel) {
        int index = selectedRefusals.indexOf(dataModel);
        selectedRefusals.remove(index);
        selectedRefusals.add(index,dataModel);
    }

    /**
     * Inflates the provider search layout and binds it to dataModel. Choosing a provider stores
     * its parsed id and its name, and the cross clears them to 0 and an empty name. The search is
     * set up as RENDERING_PROVIDER, and the provider text is passed to setSearchLayoutData.
     */
    public static View getProviderSearchView(Activity mContext ,RefusalDataModel dataModel,String provider,boolean isRequired){

        @SuppressLint("InflateParams")
        View mView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.provider_search_layout, null, false);
        AQuery aq = new AQuery(mContext,mView);
        ProviderSearchLayoutUtil.SearchLayout.DefaultProvider defaultProvider = ProviderSearchLayoutUtil.getInstance()
                .setSearchLayoutData(provider,aq,isRequired, new ProviderSearchEventCallback() {
                    @Override
                    public void onProviderSearchCallback(ProviderSearchModel providerSearchModel) {
                        updateRecordedBy(dataModel,TextUtils.getIntegerValue(providerSearchModel.getProviderId()),providerSearchModel.getProviderName());
                    }
                    @Override
                    public void onCrossClick() {
                        updateRecordedBy(dataModel,0,"");
                    }
                }).setSearchLayout(ProviderSearchType.RENDERING_PROVIDER);

        // The default provider is built from the model's recordedBy and recordedByName by
        // ImmunizationUtil.getProvider. When the result has a valid id, that id and name are
        // written back, so the model holds the same values that are set as the default.
        ProviderSearchModel providerSearchModel = ImmunizationUtil.getProvider(true, String.valueOf(dataModel.recordedBy), dataModel.recordedByName, "");
        if(TextUtils.isValidValues(providerSearchModel.getProviderId())){
            dataModel.recordedBy = TextUtils.getIntegerValue(providerSearchModel.getProviderId());
            dataModel.recordedByName = providerSearchModel.getProviderName();
        }
        defaultProvider.setDefaultProvider(providerSearchModel);
        // Weight 1 comes from CaseUtil's default params.
        mView.setLayoutParams(CaseUtil.getDefaultLayoutParams(1.0f));
        return mView;
    }

    /**
     * Sets or clears the recorded-by pair and refreshes the model's list entry; a null model is
     * ignored.
     */
    private static void updateRecordedBy(RefusalDataModel dataModel,int recordedById,String recordedByName) {
        if(dataModel != null) {
            dataModel.recordedBy = recordedById;
            dataModel.recordedByName = recordedByName;
            updateModel(dataModel);
        }
    }
    /**
     * Stores the server-format date from the date field and refreshes the list entry; a null model
     * is ignored.
     */
    private static void updateDate(RefusalDataModel dataModel,String recordedDate) {
        if(dataModel != null) {
            dataModel.recordedDate = recordedDate;
            updateModel(dataModel);
        }
    }

    /**
     * Normalises viewType with getValidText, then returns the matching GlobalACLModel flag for
     * labs, radiology or procedures, compared ignoring case. Any other type is denied.
     */
    public boolean isValidRefusalView(String viewType) {
        viewType=TextUtils.getValidText(viewType);
        if(viewType.equalsIgnoreCase(KEY_LABS)){
            return GlobalACLModel.getInstance().isValidLabRefusalView();
        }else if(viewType.equalsIgnoreCase(KEY_RADIOLOGY)){
            return GlobalACLModel.getInstance().isValidRadiologyRefusalView();
        }else if(viewType.equalsIgnoreCase(KEY_PROCEDURES)){
            return GlobalACLModel.getInstance().isValidProcedureRefusalView();
        }
        return false;
    }

    /**
     * Add permission for the view type, matched the same way as in isValidRefusalView; unknown
     * types return false.
     */
    public boolean isValidRefusalAdd(String viewType) {
        viewType=TextUtils.getValidText(viewType);
        if(viewType.equalsIgnoreCase(KEY_LABS)){
            return GlobalACLModel.getInstance().isValidLabRefusalAdd();
        }else if(viewType.equalsIgnoreCase(KEY_RADIOLOGY)){
            return GlobalACLModel.getInstance().isValidRadiologyRefusalAdd();
        }else if(viewType.equalsIgnoreCase(KEY_PROCEDURES)){
            return GlobalACLModel.getInstance().isValidProcedureRefusalAdd();
        }
        return false;
    }

    /**
     * Edit permission for the view type, matched the same way; unknown types return false.
     */
    public boolean isValidRefusalEdit(String viewType) {
        viewType=TextUtils.getValidText(viewType);
        if(viewType.equalsIgnoreCase(KEY_LABS)){
            return GlobalACLModel.getInstance().isValidLabRefusalEdit();
        }else if(viewType.equalsIgnoreCase(KEY_RADIOLOGY)){
            return GlobalACLModel.getInstance().isValidRadiologyRefusalEdit();
        }else if(viewType.equalsIgnoreCase(KEY_PROCEDURES)){
            return GlobalACLModel.getInstance().isValidProcedureRefusalEdit();
        }
        return false;
    }

    /**
     * Delete permission for the view type, matched the same way; unknown types return false.
     */
    public boolean isValidRefusalDelete(String viewType) {
        viewType=TextUtils.getValidText(viewType);
        if(viewType.equalsIgnoreCase(KEY_LABS)){
            return GlobalACLModel.getInstance().isValidLabRefusalDelete();
        }else if(viewType.equalsIgnoreCase(KEY_RADIOLOGY)){
            return GlobalACLModel.getInstance().isValidRadiologyRefusalDelete();
        }else if(viewType.equalsIgnoreCase(KEY_PROCEDURES)){
            return GlobalACLModel.getInstance().isValidProcedureRefusalDelete();
        }
        return false;
    }



}
