/*
 * Loads and caches the immunization settings, contraindications, vaccine lots and immunities
 * through ImmunizationServices. It maps the ids stored on an immunization record back to option
 * objects held in the ImmunizationSettingsModel singleton, and it opens the add, edit, report and
 * delete screens and dialogs. A request is started with a CallBack built on this object and a
 * constant naming one of its public callback methods. Most callbacks store the response in a model
 * singleton and check the response code before notifying a listener saved when the request began.
 * Because the helper is a shared singleton, the saved listeners and context belong to whichever
 * call came last. The settings lookups give null or empty results until ImmunizationSettingsModel
 * holds valid data, so loadImmunizationsSettings has to succeed first.
 */
package fragments.Immunization.Util;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.Calendar.listeners.OnLoadDataErrorListener;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Immunization.fragments.AdministerImmunizationFragment;
import fragments.Immunization.fragments.EvaluatedHistoryAndForecastFragment;
import fragments.Immunization.fragments.ImmunityListFragment;
import fragments.Immunization.fragments.ImmunizationContraindicationFragment;
import fragments.Immunization.fragments.OrderVaccineImmunizationFragment;
import fragments.Immunization.fragments.RecordVaccineImmunizationFragment;
import fragments.Immunization.fragments.ScheduleVaccineImmunizationFragment;
import fragments.Immunization.fragments.VaccineRefusalImmunizationFragment;
import fragments.Immunization.models.AddImmunizationResponseModel;
import fragments.Immunization.models.ContraindicationListModel;
import fragments.Immunization.models.ImmunitiesSearchModel;
import fragments.Immunization.models.ImmunityListItemModel;
import fragments.Immunization.models.ImmunityListModel;
import fragments.Immunization.models.ImmunizationCategoryModel;
import fragments.Immunization.models.ImmunizationListItemModel;
import fragments.Immunization.models.ImmunizationOptions2LModel;
import fragments.Immunization.models.ImmunizationOptionsModel;
import fragments.Immunization.models.ImmunizationSettingsModel;
import fragments.Immunization.models.LotNumberListModel;
import fragments.Immunization.models.VaccineSearchModel;
import fragments.Immunization.services.ImmunizationServices;
import fragments.encounter.EncounterUtil;
import fragments.encounter.listeners.OnLoadSettingListener;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.services.EncounterServicesUtil;

import java.util.ArrayList;
import java.util.List;

import listener.LoadApiListener;
import listener.MultiSelectionSearchListener;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocationSearchUtil.LocationModel;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.appDialog.SearchUtilDataItem;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.volley.ServiceUtil;

public class ImmunizationUtil {
    /**
     * Record type values. The is...Type checks below compare against them ignoring case, so
     * "Administered" and "ADMINISTERED" both match TYPE_ADMINISTERED.
     */
    private static final String TYPE_ADMINISTERED = "administered";
    private static final String TYPE_ORDERED = "ordered";
    private static final String TYPE_RECORDED = "recorded";
    private static final String TYPE_SCHEDULE = "scheduled";
    /**
     * Validation messages shown to the user by the immunization forms.
     */
    public static final String SELECT_LOC_MSG = "Please select location";
    public static final String EDITION_STATUE_HISTORIC = "Historic";
    public static final String EDITION_STATUE_CURRENT = "Current";
    public static String CATEGORY_ID_KEY = "immunization_category_id";
    public static String VACCINE_ID_KEY = "immunization_vaccine_id";
    public static String DATE_TIME = "datetime";

    public static String SELECT_CATEGORY_MSG = "Please select Category";
    public static String SELECT_VACCINE_MSG = "Please select Vaccine";

    public static String EDIT_STR = "Edit Immunization";
    public static String DELETE_STR = "Delete Immunization";
    public static String SHARE_VIA_FAX = "Share Via eFax";

    public static String LIST_TITLE = "Immunizations";
    public static final String ADMINISTER_TITLE = "Administer";
    public static String VIEW_STR = "View Administered Immunization";

    public static final String ADMINISTER_VACCINE = "Administer Vaccine";
    public static final String ORDER_VACCINE = "Order Vaccine";
    public static final String RECORD_VACCINE = "Record Vaccine Hx";
    public static final String VACCINE_REFUSAL = "Vaccine Refusal";
    public static final String SCHEDULE_VACCINE = "Schedule Vaccine";
    public static final String RECORD_IMMUNITY = "Record Immunity";
    public static final String CONTRAINDICATION = "Contraindication/Precaution";

    public static final String EVALUATED_HISTORY_AND_FORECAST = "Evaluated History and Forecast";
    public static final String REQUEST_EVALUATED_HISTORY_AND_FORECAST = "Request Evaluated History and Forecast";
    private static final String TYPE_REFUSED = "refused";

    /**
     * Direction values handed to fragments as their direction argument and compared by the
     * isDirection... helpers further down.
     */
    public static final String IMMUNIZATION_DIRECTION = "immunization_direction";
    public static final String IMMUNIZATION_CHART_DIRECTION = "immunization_chart_direction";
    public static final String CONTRAINDICATION_LIST_DIRECTION = "contraindication_list_direction";
    public static final String CONTRAINDICATION_SELECTION_DIRECTION = "contraindication_selection_direction";

    public static final String DOSE_UNIT = "Please select dose unit";
    public static final String PLEASE_ENTER_DOSE = "Please enter dose";


    public static final String LOT_NUMBER_LIST = "Lot Number List";
    public static final String ADD_LOT_NUMBER = "Add Lot Number";
    public static final String UPDATE_LOT_NUMBER = "Update Lot Number";
    public static final String SELECT_LOT = "Select Lot";
    public static final String SELECT_SOURCE_MSG = "Please select information source";
    public static final String CLEAR_LOT = "Clear Lot";
    public static final String IMMUNIZATION_REPORT = "Immunization Report";

    private static final String TYPE_RECOMMENDED = "recommendation";
    public static final String PLEASE_SELECT_LOCATION = "Please select location";
    public static final String SELECT_ADMINISTERED_BY = "Please select administered by";
    public static final String SELECT_LOT_NUMBER = "Please select lot number";
    public static final String STR_MONTHS = "Months";
    public static final String STR_YEARS = "Years";
    /**
     * Immunity type keys. DEFAULT_IMMUNIY_TYPE holds the same text as the disease key, so
     * getDefaultImmunityType looks up the disease evidence entry.
     */
    public static final String IMMUNITY_TYPE_DISEASE = "disease_evidence_of_immunity";
    public static final String IMMUNITY_TYPE_SEAOROGICAL = "serological_evidence_of_immunity";
    public static final String DEFAULT_IMMUNIY_TYPE = "disease_evidence_of_immunity";
    public static final String SELECT_ORDERED_BY = "Please select ordered by";
    public static final String SELECT_VIS_DOC = "Select VIS Documentation";

    public static boolean performUpdateImmunization;

    /**
     * Appending "" turns a null type into the text "null", so a null never matches and no
     * NullPointerException is thrown. For example, isAdministeredType(null) compares "null" with
     * "administered" and returns false. The five helpers below follow the same pattern.
     */
    public static boolean isAdministeredType(String type) {
        return (type + "").equalsIgnoreCase(TYPE_ADMINISTERED);
    }

    public static boolean isScheduleType(String type) {
        return (type + "").equalsIgnoreCase(TYPE_SCHEDULE);
    }

    public static boolean isOrderedType(String type) {
        return (type + "").equalsIgnoreCase(TYPE_ORDERED);
    }

    public static boolean isRecordedType(String type) {
        return (type + "").equalsIgnoreCase(TYPE_RECORDED);
    }

    public static boolean isRefusedType(String type) {
        return (type + "").equalsIgnoreCase(TYPE_REFUSED);
    }

    public static boolean isRecommendationType(String type) {
        return (type + "").equalsIgnoreCase(TYPE_RECOMMENDED);
    }

    /**
     * Acts only when the directions mark a provider note and the last add response is a valid
     * object. The record id saved on AddImmunizationResponseModel is then passed to the provider
     * note form's updateEditForm. Any other direction leaves the form untouched.
     */
    public static void performProviderNoteActionsOnSave(String directions) {
        if (EncounterUtil.isFromProviderNote(directions)) {
            if (AddImmunizationResponseModel.getInstance().isValidObject()) {
                String id = AddImmunizationResponseModel.getInstance().getRecordId();
                EncOpenFormNew.getInstance().updateEditForm(id);
            }
        }
    }

    /**
     * Looks up the settings entry whose key is the disease evidence type. It returns whatever the
     * settings model gives for that key, which may be null if the settings lack it.
     */
    public static ImmunizationOptions2LModel getDefaultImmunityType() {
        return ImmunizationSettingsModel.getInstance().getImmunityTypeDataFromKey(DEFAULT_IMMUNIY_TYPE);
    }

    /**
     * Shows VIS documentation entries, one checkbox per row. Ticking a box writes directly into
     * the selected flag of the item in the list the adapter was given, so the caller's list
     * already carries the choices before Done is pressed.
     */
    private static class VisDocDialogRvAdapter extends RecyclerView.Adapter<VisDocDialogRvAdapter.RowViewHolder> {


        private final FragmentActivity mActivity;
        private final ArrayList<ImmunizationSettingsModel.VisDocumentationModel> mDataList;

        public VisDocDialogRvAdapter(FragmentActivity context, ArrayList<ImmunizationSettingsModel.VisDocumentationModel> dataList) {
            this.mActivity = context;
            this.mDataList = dataList;
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates a fresh row from vis_doc_selection_item without attaching it, as
            // RecyclerView attaches rows itself.
            View itemView = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.vis_doc_selection_item, parent, false);
            return new VisDocDialogRvAdapter.RowViewHolder(itemView);

        }

        @Override
        public void onBindViewHolder(RowViewHolder holder, int position) {
            ImmunizationSettingsModel.VisDocumentationModel item = getItem(position);

            // The title gets the edition date appended when one is present, e.g. a title "Polio"
            // with an edition value becomes "Polio - " followed by the display date from
            // DateTimeUtil.
            String str = item.title;
            if (TextUtils.isTextValid(item.visEdition)) {
                str = str + " - " + DateTimeUtil.getDisplayDate(item.visEdition);
            }
            holder.titleTv.setText(str);

            // The colour is reset to black before the Historic check because rows are recycled.
            // Without the reset, a row once bound to a historic edition would keep red text when
            // reused for a current one.
            ListItemUtil.setTextColor(mActivity, com.zaltero.sdk.R.color.black, holder.titleTv);

            // Editions whose status equals "Historic", ignoring case, are drawn in red.
            if (TextUtils.isTextValid(item.editionStatus) && TextUtils.areTwoStrEqIgnore(item.editionStatus, EDITION_STATUE_HISTORIC)) {
                ListItemUtil.setTextColor(mActivity, com.zaltero.sdk.R.color.red, holder.titleTv);
            }
            holder.itemSelectionChk.setChecked(item.selected);
            // The click listener reads isChecked after the checkbox has already toggled itself, so
            // the new state is what gets stored on the item.
            holder.itemSelectionChk.setOnClickListener(view -> setSelection(item, holder.itemSelectionChk.isChecked()));
        }

        /**
         * Updates the model flag and then rebinds every row. Rebinding keeps each checkbox in step
         * with item.selected after the tap.
         */
        private void setSelection(ImmunizationSettingsModel.VisDocumentationModel item, boolean isChecked) {
            item.selected = isChecked;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }


        public ImmunizationSettingsModel.VisDocumentationModel getItem(int position) {
            return mDataList.get(position);
        }

        /**
         * Scans the whole list and keeps selected items in list order. It returns an empty list,
         * never null, when nothing is ticked.
         */
        public ArrayList<ImmunizationSettingsModel.VisDocumentationModel> getSelectedItemList() {
            ArrayList<ImmunizationSettingsModel.VisDocumentationModel> selectedList = new ArrayList<>();
            for (ImmunizationSettingsModel.VisDocumentationModel item : mDataList) {
                if (item.selected) {
                    selectedList.add(item);
                }
            }
            return selectedList;
        }

        /**
         * Holds the checkbox and title views of one row so onBindViewHolder does not look them up
         * again.
         */
        static class RowViewHolder extends RecyclerView.ViewHolder {
            CheckBox itemSelectionChk;
            TextView titleTv;

            public RowViewHolder(View itemView) {
                super(itemView);
                itemSelectionChk = ListItemUtil.getCheckBox(itemView, R.id.chk_vis_doc_selection);
                titleTv = ListItemUtil.getTV(itemView, R.id.tv_title);
            }
        }
    }

    /**
     * Lazily created shared instance. The instance fields below live on it, so calls from
     * different screens share them.
     */
    private static ImmunizationUtil _instance;
    /**
     * CallBack of the most recent request. Each new request overwrites it, and the callbacks set
     * it back to null.
     */
    private CallBack mCallBack;
    private OnLoadSettingListener mOnLoadSettingListener;
    /**
     * Context used for toasts by lot loading, forecast requests and deletes. Whichever of these
     * ran last decides where the toast appears.
     */
    private FragmentActivity mContext;
    /**
     * Id of the immunization being deleted, kept until deleteImmunizationCallback passes it to the
     * encounter preview update.
     */
    private String mDeleteImmunizationId;
    /**
     * Listener for immunization deletes. It is static while the contraindication delete listener
     * below is an instance field.
     */
    private static DeleteImmunizationListener mDeleteImmunizationListener;
    private DeleteImmunizationListener mDeleteContraindictionListener;
    private OnLoadSettingListener mOnContraindicationLoadListener;
    private LoadApiListener immunityDataListener;

    /**
     * Creates the instance on first use and returns the same object afterwards.
     */
    public static ImmunizationUtil getInstance() {
        if (_instance == null) {
            _instance = new ImmunizationUtil();

        }
        return _instance;
    }

    /**
     * Returns an empty list when the settings are not loaded, and also for any key without a case,
     * so a spinner can be bound before data arrives without null checks. The two category keys
     * differ only in the StatusEnum passed, ALL versus ACTIVE.
     */
    public static ArrayList<SpinnerItem> getImmunizationSpinnerData(ImmunizationSpinnersOptions key) {
        if (!ImmunizationSettingsModel.getInstance().isValidData()) {
            return new ArrayList<>();
        }

        switch (key) {
            case SP_CATEGORY_ALL:
                return ImmunizationSettingsModel.getInstance().getImmunizationCategorySpinnerData(StatusEnum.ALL);
            case SP_CATEGORY_ACTIVE:
                return ImmunizationSettingsModel.getInstance().getImmunizationCategorySpinnerData(StatusEnum.ACTIVE);
            case SCHEDULE_TYPE:
                return ImmunizationSettingsModel.getInstance().getScheduleMethodSpinnerData();
            case SP_SOURCE_INFO:
                return ImmunizationSettingsModel.getInstance().getSourceInfoSpinnerData();
            case REASON_CATEGORY:
                return ImmunizationSettingsModel.getInstance().getRefusalSpinnerData();
            case SP_ROUTE:
                return ImmunizationSettingsModel.getInstance().getRoutesSpinnerData();
            case SP_BODY_SITE:
                return ImmunizationSettingsModel.getInstance().getBodySiteSpinnerData();
            case SP_FUNDING_SOURCE:
                return ImmunizationSettingsModel.getInstance().getFundingSourceSpinnerData();
            case SP_ELIGIBILITY:
                return ImmunizationSettingsModel.getInstance().getEligibilitySpinnerData();
            case SP_ELIGIBILITY_OBSERVATION:
                return ImmunizationSettingsModel.getInstance().getEligibilityObservationSpinnerData();
            case SP_VIS_DOCUMENTATION:
                return ImmunizationSettingsModel.getInstance().getVisDocumentationSpinnerData();
            case SP_REACTIONS:
                return ImmunizationSettingsModel.getInstance().getReactionsSpinnerData();
            case SP_IMMUNITY_TYPE:
                return ImmunizationSettingsModel.getInstance().getImmunityTypeSpinnerData();
            case SP_POPULATION_INDICATOR:
                return ImmunizationSettingsModel.getInstance().getPopulationIndicatorSpinnerData();
            default:
                return new ArrayList<>();

        }
    }

    /**
     * The listener is saved before the check. When the settings are already valid it fires at
     * once, synchronously, and no request is made. Otherwise it fires later from settingsCallBack.
     */
    public void loadImmunizationsSettings(final FragmentActivity context, final String visit_date, boolean showProgressBar, OnLoadSettingListener listener) {
        mOnLoadSettingListener = listener;
        if (!ImmunizationSettingsModel.getInstance().isValidData()) {
            mCallBack = new CallBack(this, SETTINGS_CALLBACK);
            new ImmunizationServices(context).loadImmunizationSettings(visit_date, mCallBack, showProgressBar);
        } else {
            invokeSetListener();
        }
    }

    /**
     * Calls the listener once and then drops it, so a later settings load does not notify a screen
     * that asked earlier.
     */
    private void invokeSetListener() {
        if (mOnLoadSettingListener != null) {
            mOnLoadSettingListener.onLoadSuccess();
            mOnLoadSettingListener = null;
        }
    }

    /**
     * The value matches the method name settingsCallBack, which the CallBack is built with. The
     * constant and the method have to be renamed together. The same holds for the other
     * ..._CALLBACK constants below.
     */
    private static final String SETTINGS_CALLBACK = "settingsCallBack";

    /**
     * The response is stored before the code check, so the model reflects it either way. Only code
     * "0" loads the NDC list and notifies the listener. The code is turned into text, so a null
     * code becomes "null" and counts as failure. On failure the listener stays saved and is not
     * told.
     */
    public void settingsCallBack(Object caller, Object model) {
        ImmunizationSettingsModel.getInstance().setList((ImmunizationSettingsModel) model);
        mCallBack = null;

        if ((ImmunizationSettingsModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            ImmunizationSettingsModel.getInstance().loadNDCList();
            invokeSetListener();
        }
    }

    /**
     * Builds the option labels. Record Immunity and Contraindication are added only when
     * showRecordImmunity is true.
     */
    public void showAddImmunizationDialog(final FragmentActivity context, String pid, final ImmunizationCategoryModel selectedCategory, final String directions, boolean showRecordImmunity) {
        ArrayList<String> options = new ArrayList<>();
        options.add(ADMINISTER_VACCINE);
        options.add(ORDER_VACCINE);
        options.add(RECORD_VACCINE);
        options.add(VACCINE_REFUSAL);
        options.add(SCHEDULE_VACCINE);
        if (showRecordImmunity) {
            options.add(RECORD_IMMUNITY);
            options.add(CONTRAINDICATION);
        }

        // The options dialog opens from the contraindication load's success listener. With cached
        // data it opens at once. Otherwise it waits for the request, and contraindicationCallBack
        // calls the listener only on a valid code, so a failed load shows no dialog.
        ImmunizationUtil.getInstance().loadContraindications(context, pid, true, false, () -> DialogUtil.showOptionsDialog(context, "", options, position -> {
            // The tapped position indexes the same list that was shown, and the label decides
            // which screen replaces the current fragment. The new-record fragments get the
            // selected category and a null record.
            String option = options.get(position);
            if (option.equalsIgnoreCase(ADMINISTER_VACCINE)) {
                BaseActivity.replaceFragmentByTag(context, AdministerImmunizationFragment.newInstance(directions, selectedCategory, null));
            } else if (option.equalsIgnoreCase(ORDER_VACCINE)) {
                BaseActivity.replaceFragmentByTag(context, OrderVaccineImmunizationFragment.newInstance(directions, selectedCategory, null));
            } else if (option.equalsIgnoreCase(RECORD_VACCINE)) {
                BaseActivity.replaceFragmentByTag(context, RecordVaccineImmunizationFragment.newInstance(directions, selectedCategory, null));
            } else if (option.equalsIgnoreCase(VACCINE_REFUSAL)) {
                BaseActivity.replaceFragmentByTag(context, VaccineRefusalImmunizationFragment.newInstance(directions, selectedCategory, null));
            } else if (option.equalsIgnoreCase(SCHEDULE_VACCINE)) {
                BaseActivity.replaceFragmentByTag(context, ScheduleVaccineImmunizationFragment.newInstance(directions, selectedCategory, null));
            } else if (option.equalsIgnoreCase(RECORD_IMMUNITY)) {
                // Clears any previous immunity search before the immunity list opens, so the list
                // starts without earlier results.
                ImmunitiesSearchModel.getInstance().onClearData();
                BaseActivity.replaceFragmentByTag(context, ImmunityListFragment.newInstance(directions));
            } else if (option.equalsIgnoreCase(CONTRAINDICATION)) {
                BaseActivity.replaceFragmentByTag(context, ImmunizationContraindicationFragment.newInstance(directions, CONTRAINDICATION_LIST_DIRECTION));
            } else if (TextUtils.areTwoStrEqIgnore(option, REQUEST_EVALUATED_HISTORY_AND_FORECAST)) {
                requestEvalHistAndForecast(context);
            } else if (TextUtils.areTwoStrEqIgnore(option, EVALUATED_HISTORY_AND_FORECAST)) {
                BaseActivity.replaceFragmentByTag(context, EvaluatedHistoryAndForecastFragment.getInstance());
            }
        }));
        // Runs as soon as loadContraindications returns. That is before the dialog when a request
        // goes out, and after it appears when cached data fires the listener synchronously. Either
        // way the lot list is cleared before the user picks a screen.
        LotNumberListModel.getInstance().onClearData();
    }

    /**
     * The patient id comes from AppData, not from a parameter. The context is kept for the toast
     * in the callback.
     */
    private void requestEvalHistAndForecast(FragmentActivity context) {
        mContext = context;
        new ImmunizationServices(context).requestEvaluatedAndForecastHistory(AppData.getInstance().getPatPid(), new CallBack(this, REQUEST_EVAL_HIST_AND_FORECAST_CALLBACK), true);
    }

    private static final String REQUEST_EVAL_HIST_AND_FORECAST_CALLBACK = "requestEvalHistAndForecastCallback";

    /**
     * Stores the response and toasts its general message whatever the code, so both success and
     * error text reach the user.
     */
    public void requestEvalHistAndForecastCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (mContext != null) {
            ToastUtil.getInstance().showLongToastMsg(mContext, Constants.getGeneralMsg());
        }
    }

    /**
     * Shows the dose units from the settings as a popup anchored on unitTv. The popup is never
     * shown when the unit list is empty or invalid.
     */
    public static void showDoseUnitPopup(FragmentActivity context,
                                         final TextView unitTv,
                                         DoseUnitSelectedListener listener) {
        PopupMenu menu = new PopupMenu(context, unitTv);

        final ArrayList<SpinnerItem> unitList = ImmunizationSettingsModel.getInstance().getUnitsSpinnerData();

        if (!ListUtil.isValidList(unitList)) {
            return;
        }

        // Each menu item id is the item's index in unitList, e.g. the third unit gets id 2. This
        // lets the click handler find it again with unitList.get(item.getItemId()).
        for (int i = 0; i < unitList.size(); i++) {
            menu.getMenu().add(0, i, 0, unitList.get(i).toString());
        }

        menu.setOnMenuItemClickListener(item -> {
            String title = item.getTitle().toString();
            int index = item.getItemId();
            // Casts dataItem to ImmunizationOptionsModel, as the unit spinner items are expected
            // to carry one.
            ImmunizationOptionsModel data = (ImmunizationOptionsModel) unitList.get(index).dataItem;

            // The listener hears about the choice before the TextView shows the new title.
            if (listener != null) {
                listener.onUnitSelected(data);
            }
            unitTv.setText(title);
            return true;
        });

        menu.show();
    }

    /**
     * Takes the first unit in the settings as the default and writes its toString into the view
     * unitId. It returns null and leaves the view untouched when the units are not valid.
     */
    public static ImmunizationOptionsModel setDefaultDosageUnit(AQuery aq, int unitId) {
        if (ImmunizationSettingsModel.getInstance().isUnitValid()) {
            ImmunizationOptionsModel data = ImmunizationSettingsModel.getInstance().response.data.immunizationUnit.get(0);
            ((AQuery) aq.id(unitId)).text(data.toString());
            return data;
        }
        return null;
    }

    /**
     * Saves the context and listener and then requests the lot list for fid. The "1" argument is
     * passed through unchanged.
     */
    public void loadVaccineLot(FragmentActivity context, String fid, boolean progressBar, OnLoadDataErrorListener listener) {
        mContext = context;
        mOnLoadDataListener = listener;
        new ImmunizationServices(context).getVaccinesLotList(fid, "1", new CallBack(this, VACCINE_LOT_CALLBACK), progressBar);
    }

    private static final String VACCINE_LOT_CALLBACK = "vaccineLotCallBack";
    private OnLoadDataErrorListener mOnLoadDataListener;

    /**
     * Code "0" means success. Any other code, including a null one that turns into "null", calls
     * onLoadError and toasts the server message. The listener is not cleared, so it stays attached
     * for the next lot callback.
     */
    public void vaccineLotCallBack(Object caller, Object model) {
        LotNumberListModel.getInstance().setList((LotNumberListModel) model);

        final String code = LotNumberListModel.getInstance().response.code + "";
        final String message = LotNumberListModel.getInstance().response.message + "";
        if (code.equalsIgnoreCase("0")) {
            if (mOnLoadDataListener != null) {
                mOnLoadDataListener.onLoadSuccess();
            }
        } else {
            if (mOnLoadDataListener != null) {
                mOnLoadDataListener.onLoadError();
            }
            if (mContext != null) {
                ToastUtil.getInstance().showToastMsg(mContext, message);
            }
        }
    }

    /**
     * Offers the fixed choices Months and Years. The chosen title goes both to the listener and to
     * unitTv.
     */
    public static void showScheduleUnitPopup(FragmentActivity context,
                                             final TextView unitTv,
                                             ScheduleUnitSelectedListener listener) {
        PopupMenu menu = new PopupMenu(context, unitTv);
        String unitList[] = {STR_MONTHS, STR_YEARS};

        for (int i = 0; i < unitList.length; i++) {
            menu.getMenu().add(0, i, 0, unitList[i]);
        }

        menu.setOnMenuItemClickListener(item -> {
            String title = item.getTitle().toString();

            if (listener != null) {
                listener.onUnitSelected(title + "");
            }
            unitTv.setText(title);
            return true;
        });

        menu.show();
    }

    /**
     * Returns an empty list for a null or invalid input. Otherwise each item that the result does
     * not already contain, by the model's equals, is passed through clone() and added, keeping
     * input order.
     */
    public static ArrayList<ImmunizationOptionsModel> getClonedImmunizationOptionObj(List<ImmunizationOptionsModel> reactionList) {
        ArrayList<ImmunizationOptionsModel> mappedSelectedReactionList = new ArrayList<>();
        if (!ListUtil.isValidList(reactionList)) {
            return mappedSelectedReactionList;
        }

        for (ImmunizationOptionsModel reaction : reactionList) {
            if (mappedSelectedReactionList.contains(reaction)) {
                continue;
            }
            mappedSelectedReactionList.add(reaction.clone());
        }
        return mappedSelectedReactionList;
    }

    /**
     * Does nothing when the settings hold no valid reactions, so the listener is then never
     * called. Otherwise it makes the bottom buttons visible and opens a multi-selection search.
     * The selected items are cast to an ArrayList of ImmunizationOptionsModel before reaching the
     * listener.
     */
    public static void shownReactionsDialog(AQuery aq, Fragment fragment, ArrayList<ImmunizationOptionsModel> preSelectedReactionList, ReactionsSelectedListener listener) {
        if (ImmunizationSettingsModel.getInstance().isReactionsValid()) {
            ((AQuery) aq.id(R.id.llBottomButtons)).visible();
            SearchUtil.getInstance().loadSearchDialog(fragment, getSearchDataForReactions(preSelectedReactionList), null, false, true, new MultiSelectionSearchListener() {
                @Override
                public void onItemSelected(List<?> selectedTestItemsList, List<?> unSelectedTestItemsList) {
                    Logger.log("On reactions selected ::" + selectedTestItemsList.toString());
                    listener.onItemsSelected((ArrayList<ImmunizationOptionsModel>) selectedTestItemsList);
                }
            });
        }
    }

    public static final String BUNDLE_KEY_IMMUNIZATION = "bundle_key_immunization";
    public static final String BUNDLE_KEY_CATEGORY = "bundle_key_category";
    public static final String BUNDLE_KEY_VACCINE = "bundle_key_vaccine";

    /**
     * Search data titled "Reactions", holding every reaction from the settings with the
     * pre-selected ones marked through ListUtil.getArrayList.
     */
    private static SearchUtilDataItem getSearchDataForReactions(ArrayList<ImmunizationOptionsModel> preSelectedReactionList) {
        return new SearchUtilDataItem("Reactions", ImmunizationSettingsModel.getInstance().getImmunizationReactions(), ListUtil.getArrayList(preSelectedReactionList), true);
    }

    /**
     * Finds the settings category whose id equals the record's category id, ignoring case, and
     * returns the first match. It returns null for a null record, unloaded categories or no match.
     */
    public static ImmunizationCategoryModel getCategoryFromImmunization(ImmunizationListItemModel item) {
        if (item == null) {
            return null;
        }
        if (!ImmunizationSettingsModel.getInstance().isCategoryDataValid()) {
            return null;
        }

        for (ImmunizationCategoryModel category : ImmunizationSettingsModel.getInstance().response.data.immunizationCategory) {
            if (category.getId().equalsIgnoreCase(item.getImmunizationCategoryId())) {
                return category;
            }
        }
        return null;
    }

    /**
     * Builds the vaccine straight from the record's vaccine id and title without consulting the
     * settings, so it works even before the settings load.
     */
    public static VaccineSearchModel getVaccineFromImmunization(ImmunizationListItemModel item) {
        if (item == null) {
            return null;
        }
        return new VaccineSearchModel(item.immunizationVaccineId, item.immunizationVaccineTitle, true);
    }

    /**
     * Same lookup pattern as the category: a linear, case-insensitive match of the record's
     * refusal category id against the settings refusal reasons, null when absent.
     */
    public static ImmunizationOptions2LModel getReasonRefusedFromImmunization(ImmunizationListItemModel item) {
        if (item == null) {
            return null;
        }
        if (!ImmunizationSettingsModel.getInstance().isRefusalReasonValid()) {
            return null;
        }

        for (ImmunizationOptions2LModel refusalReason : ImmunizationSettingsModel.getInstance().response.data.immunizationRefusalReason) {
            if (refusalReason.getOptionId().equalsIgnoreCase(item.getRefusalCategoryId())) {
                return refusalReason;
            }
        }
        return null;
    }

    /**
     * Matches the record's scheduleType field against the option ids of the schedule methods in
     * the settings.
     */
    public static ImmunizationOptionsModel getScheduleByFromImmunization(ImmunizationListItemModel item) {
        if (item == null) {
            return null;
        }
        if (!ImmunizationSettingsModel.getInstance().isScheduleMethodValid()) {
            return null;
        }

        for (ImmunizationOptionsModel scheduleMethod : ImmunizationSettingsModel.getInstance().response.data.immunizationScheduleMethod) {
            if (scheduleMethod.getOptionId().equalsIgnoreCase(item.scheduleType)) {
                return scheduleMethod;
            }
        }
        return null;
    }

    /**
     * Matches the record's source information id against the source options in the settings.
     */
    public static ImmunizationOptionsModel getSourceInfoFromImmunization(ImmunizationListItemModel item) {
        if (item == null) {
            return null;
        }
        if (!ImmunizationSettingsModel.getInstance().isSourceInfoValid()) {
            return null;
        }

        for (ImmunizationOptionsModel sourceInfo : ImmunizationSettingsModel.getInstance().response.data.immunizationSourceInfo) {
            if (sourceInfo.getOptionId().equalsIgnoreCase(item.getSourceInformation())) {
                return sourceInfo;
            }
        }
        return null;
    }

    /**
     * Matches the record's unit id against the dose units in the settings. getDoseUnitFromUtil
     * does the same from a raw id.
     */
    public static ImmunizationOptionsModel getDoseUnitFromImmunization(ImmunizationListItemModel item) {
        if (item == null) {
            return null;
        }
        if (!ImmunizationSettingsModel.getInstance().isUnitValid()) {
            return null;
        }

        for (ImmunizationOptionsModel dosageUnit : ImmunizationSettingsModel.getInstance().response.data.immunizationUnit) {
            if (dosageUnit.getOptionId().equalsIgnoreCase(item.getUnit())) {
                return dosageUnit;
            }
        }
        return null;
    }

    /**
     * Delegates to the by-id lookup so a route can also be found from an id that did not come from
     * a record.
     */
    public static ImmunizationOptionsModel getRouteFromImmunization(ImmunizationListItemModel item) {
        if (item == null) {
            return null;
        }

        return getRouteFromSettingsById(item.getRoute());
    }

    /**
     * An id that fails TextUtils.isValidValues returns null before the settings are consulted.
     * Otherwise the first route with a case-insensitive id match is returned.
     */
    public static ImmunizationOptionsModel getRouteFromSettingsById(String id) {
        if (!TextUtils.isValidValues(id)) {
            return null;
        }
        if (!ImmunizationSettingsModel.getInstance().isRouteValid()) {
            return null;
        }
        for (ImmunizationOptionsModel route : ImmunizationSettingsModel.getInstance().response.data.immunizationRoute) {
            if (route.getOptionId().equalsIgnoreCase(id)) {
                return route;
            }
        }
        return null;
    }

    /**
     * Delegates to the by-id body site lookup with the record's body site id.
     */
    public static ImmunizationOptionsModel getBodySiteFromImmunization(ImmunizationListItemModel item) {
        if (item == null) {
            return null;
        }

        return getBodySiteFromSettingsById(item.getBodySite());
    }

    /**
     * An invalid id returns null at once. Otherwise the body sites in the settings are searched
     * for a case-insensitive id match.
     */
    public static ImmunizationOptionsModel getBodySiteFromSettingsById(String id) {
        if (!TextUtils.isValidValues(id)) {
            return null;
        }
        if (!ImmunizationSettingsModel.getInstance().isRouteValid()) {
            return null;
        }
        for (ImmunizationOptionsModel bodySite : ImmunizationSettingsModel.getInstance().response.data.immunizationBodySite) {
            if (bodySite.getOptionId().equalsIgnoreCase(id)) {
                return bodySite;
            }
        }
        return null;
    }

    /**
     * Splits the record's comma-separated reaction ids and keeps, for each, the first settings
     * reaction with that id. For example, "2,5,9" where only 2 and 5 exist gives those two
     * reactions in that order. Unknown ids are dropped, and a null record or unloaded reactions
     * give an empty list.
     */
    public static ArrayList<ImmunizationOptionsModel> getReactionsListFromImmunization(ImmunizationListItemModel item) {
        ArrayList<ImmunizationOptionsModel> selectedReactionList = new ArrayList<>();
        if (item == null) {
            return selectedReactionList;
        }

        if (!ImmunizationSettingsModel.getInstance().isReactionsValid()) {
            return selectedReactionList;
        }

        String[] reactions = item.getReaction().split(Constants.COMMA);
        for (String option : reactions) {
            for (ImmunizationOptionsModel reaction : ImmunizationSettingsModel.getInstance().response.data.immunizationReactions) {
                if (option.equalsIgnoreCase(reaction.getOptionId())) {
                    selectedReactionList.add(reaction);
                    break;
                }
            }
        }
        return selectedReactionList;
    }

    /**
     * Chooses the provider. If isCurrentUser is true and userId/userName fail isValidValues, it
     * uses the logged-in user's id, name and speciality. If isCurrentUser is false with invalid
     * values, it uses the patient's doctor when one is set. In every other case, including no
     * patient doctor, it wraps the given values unchanged.
     */
    public static ProviderSearchModel getProvider(boolean isCurrentUser, String userId, String userName, String specialty) {
        if (isCurrentUser && !TextUtils.isValidValues(userId, userName)) {
            return new ProviderSearchModel(TextUtils.getValidText(AppData.getUserId()),
                    TextUtils.getValidText((DocToMeApplication.prefs.getUserName())),
                    TextUtils.getValidText((DocToMeApplication.prefs.getUserSpeciality())));
        } else if (!isCurrentUser && !TextUtils.isValidValues(userId, userName)) {
            if (AppData.getInstance().getPatientDoctor() != null) {
                return new ProviderSearchModel(TextUtils.getValidText(AppData.getInstance().getPatientDoctor().userId), TextUtils.getValidText(AppData.getInstance().getPatientDoctor().name), TextUtils.getValidText(AppData.getInstance().getPatientDoctor().specialty));
            }
        }
        return new ProviderSearchModel(userId, userName, specialty);
    }

    /**
     * Needs a selected patient with both a default location id and name. The name fills both the
     * second and third constructor arguments. Otherwise it returns null.
     */
    public static LocationModel getPatientDefaultLocationModel() {
        if (AppData.getInstance().getSelectedPatient() != null) {
            if (TextUtils.isValidValues(AppData.getInstance().getSelectedPatient().defaultLocation, AppData.getInstance().getSelectedPatient().defaultLocationName)) {
                return new LocationModel(AppData.getInstance().getSelectedPatient().defaultLocation, AppData.getInstance().getSelectedPatient().defaultLocationName, AppData.getInstance().getSelectedPatient().defaultLocationName);
            }
        }
        return null;
    }

    /**
     * Delegates to the VIS documentation lookup with the record's documentation id.
     */
    public static ImmunizationSettingsModel.VisDocumentationModel getVisDocumentationFromImmunization(ImmunizationListItemModel item) {
        if (item == null) {
            return null;
        }

        return getVisDocFromSettingsById(item.getVisDocumentation());
    }

    /**
     * Matches on the model's id field, ignoring case. An invalid id or unloaded documentation
     * returns null.
     */
    public static ImmunizationSettingsModel.VisDocumentationModel getVisDocFromSettingsById(String id) {
        if (!TextUtils.isValidValues(id)) {
            return null;
        }
        if (!ImmunizationSettingsModel.getInstance().isVisDocumentationValid()) {
            return null;
        }
        for (ImmunizationSettingsModel.VisDocumentationModel model : ImmunizationSettingsModel.getInstance().response.data.visDocumentation) {
            if (model.id.equalsIgnoreCase(id)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Linear, case-insensitive match of the record's funding source id against the settings, null
     * when absent.
     */
    public static ImmunizationOptionsModel getFundingSourceFromImmunization(ImmunizationListItemModel item) {
        if (item == null) {
            return null;
        }
        if (!ImmunizationSettingsModel.getInstance().isFundingSourceValid()) {
            return null;
        }

        for (ImmunizationOptionsModel fundingSource : ImmunizationSettingsModel.getInstance().response.data.immunizationFundingSource) {
            if (fundingSource.getOptionId().equalsIgnoreCase(item.getFundingSource())) {
                return fundingSource;
            }
        }
        return null;
    }

    /**
     * Same pattern for the record's eligibility id against the settings eligibility options.
     */
    public static ImmunizationOptionsModel getEligibilityFromImmunization(ImmunizationListItemModel item) {
        if (item == null) {
            return null;
        }
        if (!ImmunizationSettingsModel.getInstance().isEligibilityValid()) {
            return null;
        }

        for (ImmunizationOptionsModel eligibility : ImmunizationSettingsModel.getInstance().response.data.immunizationEligibility) {
            if (eligibility.getOptionId().equalsIgnoreCase(item.getEligibility())) {
                return eligibility;
            }
        }
        return null;
    }

    /**
     * Same pattern for the eligibility observation id against the settings observation list.
     */
    public static ImmunizationOptionsModel getEligibilityObservationFromImmunization(ImmunizationListItemModel item) {
        if (item == null) {
            return null;
        }
        if (!ImmunizationSettingsModel.getInstance().isEligibilityObservationValid()) {
            return null;
        }

        for (ImmunizationOptionsModel object : ImmunizationSettingsModel.getInstance().response.data.eligibilityObservations) {
            if (object.getOptionId().equalsIgnoreCase(item.getEligibilityObservation())) {
                return object;
            }
        }
        return null;
    }

    /**
     * Same pattern for the population indicator id against the special population indicators in
     * the settings.
     */
    public static ImmunizationOptionsModel getPopulationIndicatorFromImmunization(ImmunizationListItemModel item) {
        if (item == null) {
            return null;
        }
        if (!ImmunizationSettingsModel.getInstance().isPopulationIndicatorValid()) {
            return null;
        }

        for (ImmunizationOptionsModel populationIndicator : ImmunizationSettingsModel.getInstance().response.data.specialPopulationIndicator) {
            if (populationIndicator.getOptionId().equalsIgnoreCase(item.getPopulationIndicator())) {
                return populationIndicator;
            }
        }
        return null;
    }

    /**
     * Filter passed to the category spinner data. getImmunizationSpinnerData uses ALL and ACTIVE.
     */
    public enum StatusEnum {
        ALL,
        ACTIVE,
        INACTIVE
    }

    /**
     * Opens the edit screen matching the record's type, passing the record and a null category.
     * Types outside these five, such as a recommendation, open nothing.
     */
    public static void openEditFragmentForItem(final FragmentActivity context, String direction,
                                               ImmunizationListItemModel item) {
        String type = item.type + "";
        if (isAdministeredType(type)) {
            BaseActivity.replaceFragmentByTag(context, AdministerImmunizationFragment.newInstance(direction, null, item));
        } else if (isRecordedType(type)) {
            BaseActivity.replaceFragmentByTag(context, RecordVaccineImmunizationFragment.newInstance(direction, null, item));
        } else if (isScheduleType(type)) {
            BaseActivity.replaceFragmentByTag(context, ScheduleVaccineImmunizationFragment.newInstance(direction, null, item));
        } else if (isRefusedType(type)) {
            BaseActivity.replaceFragmentByTag(context, VaccineRefusalImmunizationFragment.newInstance(direction, null, item));
        } else if (isOrderedType(type)) {
            BaseActivity.replaceFragmentByTag(context, OrderVaccineImmunizationFragment.newInstance(direction, null, item));
        }
    }

    /**
     * Looks a dose unit up by raw id. An invalid id or unloaded units return null.
     */
    public static ImmunizationOptionsModel getDoseUnitFromUtil(String unitId) {
        if (!TextUtils.isValidValues(unitId)) {
            return null;
        }
        if (!ImmunizationSettingsModel.getInstance().isUnitValid()) {
            return null;
        }
        for (ImmunizationOptionsModel unitOption : ImmunizationSettingsModel.getInstance().response.data.immunizationUnit) {
            if (unitOption.getOptionId().equalsIgnoreCase(unitId)) {
                return unitOption;
            }
        }
        return null;
    }

    /**
     * isValidValues is checked first, so a null or invalid direction returns false before
     * equalsIgnoreCase runs.
     */
    public static boolean isDirectionImmunization(String direction) {
        return TextUtils.isValidValues(direction) && direction.equalsIgnoreCase(IMMUNIZATION_DIRECTION);
    }

    public static boolean isDirectionChartsImmunization(String direction) {
        return TextUtils.isValidValues(direction) && direction.equalsIgnoreCase(IMMUNIZATION_CHART_DIRECTION);
    }

    /**
     * Called when Done is pressed in the VIS documentation dialog, with the items ticked at that
     * moment.
     */
    public interface VISDocSelectionDoneListener {
        void onDoneClick(ArrayList<ImmunizationSettingsModel.VisDocumentationModel> selectedList);
    }

    /**
     * Does nothing for a null record. Otherwise it saves the context and delete listener for the
     * delete callback and then builds a dialog with edit, delete and share buttons.
     */
    public void showLongClickMenuForImmunization(final FragmentActivity context, final ImmunizationListItemModel item,
                                                 String hint, String direction, boolean isFromCharts,
                                                 DeleteImmunizationListener listener) {
        if (item == null) {
            return;
        }

        mContext = context;
        mDeleteImmunizationListener = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_show_immunization_item, null);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        final AQuery aq = new AQuery(context, dialogView);
        // Literal backslash-n sequences in the hint are replaced with line breaks before HTML
        // parsing. An empty or invalid hint hides the hint view entirely.
        if (TextUtils.isValidValues(hint)) {
            ((AQuery) aq.id(R.id.tv_hint).visible()).text(Html.fromHtml(hint.replace("\\n", "\r\n")));
        } else {
            ((AQuery) aq.id(R.id.tv_hint)).gone();
        }

        // The dialog closes before the action starts. The charts or list direction is chosen from
        // isFromCharts and used only for the report screen, while edit and delete use the
        // direction passed in.
        View.OnClickListener clickListener = v -> {
            dialog.dismiss();
            String chartsDialogDirection = isFromCharts ? IMMUNIZATION_CHART_DIRECTION : IMMUNIZATION_DIRECTION;
            switch (v.getId()) {

                case R.id.btn_edit_immunization:
                    openEditFragmentForItem(context, direction, item);
                    break;
                case R.id.btn_delete_immunization:
                    deleteImmunization(context, item.id, direction);
                    break;
                case R.id.btn_share_via_fax: {
                    openImmunizationReport(chartsDialogDirection, context, item);
                    break;
                }
            }
        };

        // Administered records cannot be deleted from this menu, so the delete button is hidden.
        // Its click listener is still attached but cannot be reached.
        if (isAdministeredType(item.type)) {
            ((AQuery) aq.id(R.id.btn_delete_immunization)).gone();
        }
        ((AQuery) aq.id(R.id.btn_delete_immunization)).clicked(clickListener);
        ((AQuery) aq.id(R.id.btn_edit_immunization)).clicked(clickListener);
        ((AQuery) aq.id(R.id.btn_share_via_fax)).clicked(clickListener);


        // Tapping outside the dialog closes it without any action.
        dialog.setCanceledOnTouchOutside(true);
        DialogUtil.show(dialog, context);
    }

    /**
     * The parameter named category carries the record id from item.id. The id is saved for the
     * preview update in the callback. The request goes out only when the user confirms, with the
     * provider note encounter taken from directions.
     */
    private void deleteImmunization(FragmentActivity context, String category, String directions) {
        if (!TextUtils.isValidValues(category)) {
            return;
        }
        mDeleteImmunizationId = category;
        mContext = context;
        DialogUtil.showConformationDialog(context, DialogUtil.CONFIRM, DELETE_MSG, type -> {
            if (type == DialogUtil.CONFIRM_YES) {
                mCallBack = new CallBack(this, DELETE_IMMUNIZATION_CALLBACK);
                ImmunizationServices services = new ImmunizationServices(context);
                services.deleteImmunization(category, EncounterUtil.getProviderNoteEncounter(directions), mCallBack, true);
            }
        });
    }

    /**
     * Confirmation texts. DELETE_MSG is the one shown before an immunization is deleted here.
     */
    public static String DELETE_CONTRAINDICTION = "Are you sure you want to permanently delete this record?";
    public static String DELETE_CONTRAINDICTION_LOCAL = "Are you sure you want to delete this record?";
    public static String DELETE_MSG = "Are you sure you want to delete this vaccine ?";
    private static final String DELETE_IMMUNIZATION_CALLBACK = "deleteImmunizationCallback";

    /**
     * Steps after the response is stored: on a valid code the listener is told and dropped, and
     * then the encounter preview is updated with the saved id. That update runs only when a
     * listener was registered. The toast appears on every outcome, failures included, while a
     * context is saved.
     */
    public void deleteImmunizationCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        mCallBack = null;
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            if (mDeleteImmunizationListener != null) {
                mDeleteImmunizationListener.onImmunizationDeleted();
                mDeleteImmunizationListener = null;
                EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(mContext, mDeleteImmunizationId);
            }
        }

        if (mContext != null) {
            ToastUtil.getInstance().showToastMsg(mContext, Constants.getGeneralMsg());
        }
    }

    /**
     * Opens the PDF preview of the immunization report for the record's uuid. It is skipped for a
     * null record or a record without a valid type.
     */
    private void openImmunizationReport(String fragmentDirection,
                                        FragmentActivity context,
                                        ImmunizationListItemModel item) {
        if (item == null) {
            return;
        }
        if (!TextUtils.isValidValues(item.type)) {
            return;
        }

        BaseActivity.replaceFragmentByTag(context, ZalteRoPdfPreviewFragment.newInstance(fragmentDirection, item.getUuid(), "", ImmunizationUtil.IMMUNIZATION_REPORT));
    }

    /**
     * Unless forceLoad is set, valid cached contraindications call the listener at once and skip
     * the request. A null listener is allowed in that path. Otherwise the listener is saved for
     * contraindicationCallBack.
     */
    public void loadContraindications(FragmentActivity context, String pid, boolean showProgressBar, boolean forceLoad, OnLoadSettingListener listener) {
        if (!forceLoad && ContraindicationListModel.getInstance().isValidData()) {
            if (listener != null) {
                listener.onLoadSuccess();
            }
            return;
        }
        mOnContraindicationLoadListener = listener;
        mCallBack = new CallBack(this, CONTRAINDICATION_CALLBACK);
        ImmunizationServices services = new ImmunizationServices(context);
        services.getContraindicationList(pid, mCallBack, showProgressBar);
    }

    private static final String CONTRAINDICATION_CALLBACK = "contraindicationCallBack";

    /**
     * The listener is told and dropped only on a valid code. On failure nothing is called and the
     * listener stays saved.
     */
    public void contraindicationCallBack(Object caller, Object model) {
        ContraindicationListModel.getInstance().setList((ContraindicationListModel) model);
        mCallBack = null;
        if (ServiceUtil.isValidCode(ContraindicationListModel.getInstance().response.code)) {
            if (mOnContraindicationLoadListener != null) {
                mOnContraindicationLoadListener.onLoadSuccess();
                mOnContraindicationLoadListener = null;
            }
        }
    }

    /**
     * Null-safe comparisons with the two contraindication directions, in the same way as the
     * immunization direction checks.
     */
    public static boolean isDirectionContraindicationList(String directions) {
        return TextUtils.isValidValues(directions) && directions.equalsIgnoreCase(CONTRAINDICATION_LIST_DIRECTION);
    }

    public static boolean isDirectionContraindicationSelection(String directions) {
        return TextUtils.isValidValues(directions) && directions.equalsIgnoreCase(CONTRAINDICATION_SELECTION_DIRECTION);
    }

    /**
     * Unlike deleteImmunization, this sends the delete request at once with no confirmation
     * dialog. An invalid id returns without saving anything.
     */
    public void deleteContraindiction(FragmentActivity context, String id,
                                      DeleteImmunizationListener deleteImmunizationListener) {
        if (!TextUtils.isValidValues(id)) {
            return;
        }

        mDeleteContraindictionListener = deleteImmunizationListener;
        mContext = context;

        mCallBack = new CallBack(this, DELETE_CONTRAINDICTION_CALLBACK);
        ImmunizationServices services = new ImmunizationServices(context);
        services.deleteContrindiction(id, mCallBack, true);
    }

    private static final String DELETE_CONTRAINDICTION_CALLBACK = "deleteContraindictionCallback";

    /**
     * Success is read through ServiceUtil.isGeneralCodeValid on the stored general model. The
     * listener is dropped after one use, and the toast appears on every outcome.
     */
    public void deleteContraindictionCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        mCallBack = null;
        if (ServiceUtil.isGeneralCodeValid()) {
            if (mDeleteContraindictionListener != null) {
                mDeleteContraindictionListener.onImmunizationDeleted();
                mDeleteContraindictionListener = null;
            }
        }

        if (mContext != null) {
            ToastUtil.getInstance().showToastMsg(mContext, Constants.getGeneralMsg());
        }
    }

    /**
     * Needs both a context and an AQuery. The link starts hidden and loses its old click handler,
     * so a failed load cannot leave a stale link visible.
     */
    public void setImmunitiesIcon(final FragmentActivity context, String pid, AQuery aQuery) {
        if (context == null) {
            return;
        }
        if (aQuery == null) {
            return;
        }
        final TextView tvView = aQuery.id(R.id.tv_immunities).getTextView();
        tvView.setVisibility(View.GONE);
        tvView.setText(Util.getLinkStyleText("View Immunities"));
        tvView.setOnClickListener(null);
        // Reload is false, so cached immunities are reused. The link is shown only when the load
        // succeeds and the list model holds valid data.
        ImmunizationUtil.getInstance().loadImmunitiesList(context, false, pid, false, isLoadSuccess -> {
            if (isLoadSuccess) {
                if (ImmunityListModel.getInstance().isValidData()) {
                    tvView.setVisibility(View.VISIBLE);
                    tvView.setOnClickListener(view -> showImmunityInformation(context));
                }
            }
        });
    }

    /**
     * Builds one HTML line per immunity title and shows them in an info dialog. It returns
     * silently when the activity is null or the list is not valid.
     */
    private void showImmunityInformation(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        if (!ImmunityListModel.getInstance().isValidData()) {
            return;
        }

        String message = "";
        for (ImmunityListItemModel model : ImmunityListModel.getInstance().response.data) {
            message = Util.appendNewHtmlLine(message) + TextUtils.getDifferentColorText("", model.getTitle());
        }
        DialogUtil.showHtmlInfoDialog(activity, "Immunities", message);
    }

    /**
     * A null context does nothing. The cache shortcut needs reload false, valid data and a
     * listener, so a call with a null listener always sends a request.
     */
    public void loadImmunitiesList(FragmentActivity context, boolean reload, String pid, boolean showProgressBar, LoadApiListener dataListener) {
        if (context == null) {
            return;
        }
        if (!reload && ImmunityListModel.getInstance().isValidData() && dataListener != null) {
            dataListener.onLoadData(true);
            return;
        }
        immunityDataListener = dataListener;
        mCallBack = new CallBack(this, IMMUNITY_LIST_CALLBACK);
        ImmunizationServices services = new ImmunizationServices(context);
        services.getImmunitiesList(pid, mCallBack, showProgressBar);
    }

    private static final String IMMUNITY_LIST_CALLBACK = "immunityListCallBack";

    /**
     * The listener gets true or false from the response code and is dropped in both cases, so it
     * fires exactly once per request even on failure.
     */
    public void immunityListCallBack(Object caller, Object model) {
        ImmunityListModel.getInstance().setList((ImmunityListModel) model);
        mCallBack = null;
        if (immunityDataListener != null) {
            immunityDataListener.onLoadData(ServiceUtil.isValidCode(ImmunityListModel.getInstance().response.code));
            immunityDataListener = null;
        }
    }

    /**
     * Returns without a dialog when the activity is null or the list is invalid. The adapter is
     * given fullDataList itself, so ticking boxes changes those items' selected flags.
     */
    public void showVisDocSelectionDialog(FragmentActivity activity, ArrayList<ImmunizationSettingsModel.VisDocumentationModel> fullDataList, VISDocSelectionDoneListener listener) {
        if (activity == null) {
            return;
        }
        if (!ListUtil.isValidArrayList(fullDataList)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("VIS Documentation");
        View dialogView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.vis_doc_dialog_layout, null, false);
        AQuery aQuery = new AQuery(activity, dialogView);
        RecyclerView rv = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery);
        VisDocDialogRvAdapter adapter = new VisDocDialogRvAdapter(activity, fullDataList);
        rv.setAdapter(adapter);
        RecyclerViewUtil.setRecyclerSetting(activity, rv);
        builder.setView(dialogView);

        Dialog dialog = builder.create();
        ((AQuery) aQuery.id(R.id.btn_done)).clicked(v -> {
            if (listener != null) {
                ArrayList<ImmunizationSettingsModel.VisDocumentationModel> selectedList = adapter.getSelectedItemList();
                listener.onDoneClick(selectedList);
            }
            dialog.cancel();
            dialog.dismiss();
        });
        DialogUtil.show(dialog, activity);
    }

    /**
     * Marks items of fullDataList as selected in place and returns that same list. For example, a
     * pre-selected list holding id "7" sets selected on the full-list item with id "7". Flags are
     * only set, never cleared, and an invalid list on either side returns fullDataList unchanged.
     */
    public ArrayList<ImmunizationSettingsModel.VisDocumentationModel> setVisDocPreSelection(ArrayList<ImmunizationSettingsModel.VisDocumentationModel> fullDataList,
                                                                                            ArrayList<ImmunizationSettingsModel.VisDocumentationModel> preSelectedList) {
        if (!ListUtil.isValidArrayList(fullDataList) || !ListUtil.isValidArrayList(preSelectedList)) {
            return fullDataList;
        }
        for (ImmunizationSettingsModel.VisDocumentationModel preSelectedItem : preSelectedList) {
            for (ImmunizationSettingsModel.VisDocumentationModel item : fullDataList) {
                if (TextUtils.areTwoStrEqIgnore(preSelectedItem.id, item.id)) {
                    item.selected = true;
                }
            }
        }
        return fullDataList;
    }

    /**
     * Splits comma-separated ids and appends a clone of each matching item to preSelectedList. For
     * example, "4,9" adds clones of the items with ids 4 and 9 in that order. Ids with no match
     * are skipped, and a repeated id adds a second clone. Nothing already in preSelectedList is
     * removed first.
     */
    public void setSelectedVisDocListFromIds(String ids,
                                             ArrayList<ImmunizationSettingsModel.VisDocumentationModel> fullDataList,
                                             ArrayList<ImmunizationSettingsModel.VisDocumentationModel> preSelectedList) {
        if (!TextUtils.isTextValid(ids)) {
            return;
        }

        if (!ListUtil.isValidArrayList(fullDataList)) {
            return;
        }

        String[] idList = ids.split(Constants.COMMA);
        for (String id : idList) {
            for (ImmunizationSettingsModel.VisDocumentationModel item : fullDataList) {
                if (TextUtils.areTwoStrEqIgnore(item.id, id)) {
                    preSelectedList.add(item.clone());
                }
            }
        }
    }


}
