/*
 * Builds the screen for creating or updating a procedure order or, when not opened from orders,
 * for recording results against its procedures. Form state lives in the AddProcedureOrderDataModel
 * singleton: onCreate seeds it from the passed order or from settings defaults, view setup reads
 * it back into the fields, and child screens (procedure search, detail, result entry, location and
 * problem pickers) write into it through listeners. Both bottom action buttons run validateForm,
 * ask for confirmation and turn the model into a JSON body for ProceduresService. The callbacks,
 * named by string, clear the model and pop the screen.
 */
package fragments.ProcedureOrders;

import activities.BaseActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.goal.ListCrossViewAdapter;
import fragments.Calendar.triage.InsuranceListFragment;
import fragments.Labs.LabSpData;
import fragments.Labs.LabsUtil;
import fragments.ProcedureOrders.model.AddProcedureOrderDataModel;
import fragments.ProcedureOrders.model.AddProcedureResultModel;
import fragments.ProcedureOrders.model.Procedure;
import fragments.ProcedureOrders.model.ProcedureDetailModel;
import fragments.ProcedureOrders.model.ProcedureOrder;
import fragments.ProcedureOrders.model.ProcedureOrdersSettingsModel;
import fragments.ProcedureOrders.model.ProcedureResult;
import fragments.ProcedureOrders.model.SaveProcedureModel;
import fragments.encounter.EncounterUtil;

import java.util.ArrayList;

import javax.annotation.Nullable;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.ProceduresService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * The static isFromOrders flag picks one of two modes throughout: order mode shows health
 * conditions and sends an order request, result mode shows the status spinner and comments and
 * sends procedure results.
 */
@SuppressWarnings("ALL")
public class AddProcedureOrderFragment extends BaseFragment {
    /**
     * Order being edited, read from the arguments; null means a new order, which isOrderValid
     * reports, and a form reset sets it back to null.
     */
    private ProcedureOrder mSelectedLabOrder;
    /**
     * Adapter for the selected insurances, rebuilt each time updateInsuranceLayout finds a valid
     * selection.
     */
    private InsuranceRVAdapter mInsuranceRvAdapter;
    /**
     * Navigation direction from the arguments; it is forwarded to the result screen and checked in
     * autocheckOrder to decide whether a saved id is handed back to a provider note.
     */
    private String mNavigationDirection = NONE;

    /**
     * Argument key for the mode flag, written by newInstance and read in onCreate.
     */
    private static final String KEY_FROM_ORDERS = "is_from_orders";
    /**
     * Argument key for the Serializable order being edited; the stored value may be null for a new
     * order.
     */
    private static final String PROCEDURE_ORDER = "selected_procedure_order";

    private LinearLayout mInsuranceLayout;
    private RecyclerView mInsuranceRv;
    private EditText mDateEt;
    private AutoCompleteTextView mOrderingAutoTv;
    private AutoCompleteTextView mAssignToAutoTv;
    private MaterialSpinner mStatusSp;
    private ListCrossViewAdapter mListCrossViewAdapter;
    private ListView mHealthConditionList;
    private LinearLayout mHealthCondLayout;
    private ImageView mAddHealthConditionImg;
    private LinearLayout mOrderLayout;
    private RecyclerView mProceduresRv;
    private LinearLayout mProceduresLayout;
    /**
     * Static, so all instances share one value: it holds what the most recently created instance
     * read from its arguments, and it is left unchanged when the arguments fail isValidArgs.
     */
    private static boolean isFromOrders;
    private EditText mCommentsEt;
    /**
     * Procedure the user last tapped in the list; the detail and result listeners write their
     * output into this object.
     */
    private Procedure mSelectedProcedure;
    /**
     * Created in onViewCreated, so the save methods depend on the view having been set up first.
     */
    private ProceduresService mService;

    /**
     * Clicks on this field open the location search dialog, wired in onViewCreated.
     */
    private EditText mLocationEt;

    /**
     * Packs the mode, the order (null for a new one) and the navigation direction into the
     * arguments bundle, which onCreate reads back.
     */
    public static AddProcedureOrderFragment newInstance(boolean isFromOrders, ProcedureOrder selectedOrder, String direction) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_ORDERS, isFromOrders);
        args.putSerializable(PROCEDURE_ORDER, selectedOrder);
        Util.putDirKey(args, direction);
        AddProcedureOrderFragment fragment = new AddProcedureOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected patient supplies the pid sent by both save requests.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs()) {
            isFromOrders = getArgBool(KEY_FROM_ORDERS);
            mNavigationDirection = getArgDirStr();
            mSelectedLabOrder = (ProcedureOrder) getArguments().getSerializable(PROCEDURE_ORDER);
        }

        // Runs even when the arguments are invalid; with mSelectedLabOrder still null it takes the
        // defaults branch.
        initModelFromEdit();
    }

    private boolean isOrderValid() {
        return mSelectedLabOrder != null;
    }

    /**
     * Resets the shared model and refills it. With an order, each field is copied only when the
     * order carries a valid value, so missing data stays as onClear left it. Without an order, and
     * only when the settings response is valid, defaults are used: the patient's location, the
     * current date time, the "partial" status in result mode, and an ordering provider. If neither
     * branch applies the model stays cleared.
     */
    private void initModelFromEdit() {
        AddProcedureOrderDataModel.getInstance().onClear();
        if (isOrderValid()) {
            // The id is copied unconditionally; addLabOrder sends it as "id" only when it is
            // non-null.
            AddProcedureOrderDataModel.getInstance().id = mSelectedLabOrder.id;
            // ORDERING PROVIDER
            if (TextUtils.isValidValues(mSelectedLabOrder.orderingProviderId)) {
                // The order stores provider data as flat fields; they are regrouped into a
                // RadiologyProvider because showProvider and both save methods read the provider
                // object.
                AddProcedureOrderDataModel.getInstance().orderingProvider = new RadiologyProvider();
                AddProcedureOrderDataModel.getInstance().orderingProvider.id = mSelectedLabOrder.orderingProviderId;
                AddProcedureOrderDataModel.getInstance().orderingProvider.name = mSelectedLabOrder.orderingProviderName;
                AddProcedureOrderDataModel.getInstance().orderingProvider.speciality = mSelectedLabOrder.orderingProviderSpecialty;
            }

            // ASSIGN TO
            if (TextUtils.isValidValues(mSelectedLabOrder.assignTo)) {
                AddProcedureOrderDataModel.getInstance().assignedTo = new RadiologyProvider();
                AddProcedureOrderDataModel.getInstance().assignedTo.id = mSelectedLabOrder.assignTo;
                AddProcedureOrderDataModel.getInstance().assignedTo.name = mSelectedLabOrder.assignToName;
                AddProcedureOrderDataModel.getInstance().assignedTo.speciality = mSelectedLabOrder.assignedToSpecialty;
            }

            // LOCATION
            if (TextUtils.isValidValues(mSelectedLabOrder.locationId)) {
                AddProcedureOrderDataModel.getInstance().location = new ProcedureOrdersSettingsModel.Location();
                AddProcedureOrderDataModel.getInstance().location.id = mSelectedLabOrder.locationId;
                AddProcedureOrderDataModel.getInstance().location.name = mSelectedLabOrder.location;
            }

            // STATUS
            if (!isFromOrders && TextUtils.isValidValues(mSelectedLabOrder.resultStatus)) {
                // Status is carried only in result mode, where the status spinner is shown.
                AddProcedureOrderDataModel.getInstance().status = new MetaKeyValue();
                AddProcedureOrderDataModel.getInstance().status.key = mSelectedLabOrder.resultStatus;
                AddProcedureOrderDataModel.getInstance().status.value = mSelectedLabOrder.resultStatusText;
            }

            // DATE TIME
            if (TextUtils.isValidValues(mSelectedLabOrder.orderDatetime)) {
                AddProcedureOrderDataModel.getInstance().date = mSelectedLabOrder.orderDatetime;
            }

            // HEALTH CONDITIONS
            if (mSelectedLabOrder.healthConditionsObjs != null) {
                // Copying into a new list means adding or removing conditions in the form leaves
                // the order's own list unchanged; the elements are the same objects.
                AddProcedureOrderDataModel.getInstance().selectedHealthCond = new ArrayList<>();
                AddProcedureOrderDataModel.getInstance().selectedHealthCond.addAll(mSelectedLabOrder.healthConditionsObjs);
            }

            // PROCEDURES
            if (mSelectedLabOrder.procedures != null) {
                // The list is new but its Procedure objects are shared, so changes made to one of
                // them here are visible through the order as well.
                AddProcedureOrderDataModel.getInstance().selectedProcedures = new ArrayList<>();
                AddProcedureOrderDataModel.getInstance().selectedProcedures.addAll(mSelectedLabOrder.procedures);
            }
        } else if (ProcedureOrdersSettingsModel.getInstance().isValidResponse()) {
            // LOCATION
            AddProcedureOrderDataModel.getInstance().location = ProcedureOrdersSettingsModel.getInstance().response.data.patientLocation;
            // DATE TIME
            AddProcedureOrderDataModel.getInstance().date = DateTimeUtil.getCurrentDateTime(true);
            // STATUS
            if (!isFromOrders && ProcedureOrdersSettingsModel.getInstance().isValidResultStatus()) {
                // In result mode the default status is whatever getOptionByKey returns for the key
                // "partial"; the empty MetaKeyValue created first is replaced by that return
                // value.
                AddProcedureOrderDataModel.getInstance().status = new MetaKeyValue();
                AddProcedureOrderDataModel.getInstance().status = ProcedureOrderUtils.getOptionByKey("partial", ProcedureOrdersSettingsModel.getInstance().response.data.resultStatuses);
            }

            // ORDERING PROVIDER
            if (AppData.getInstance().isValidPatientDoctor()) {
                // The patient's doctor takes precedence; the current user becomes the ordering
                // provider only when there is no patient doctor and the user is a provider. Fields
                // are written into the orderingProvider object already in the model.
                AddProcedureOrderDataModel.getInstance().orderingProvider.id = AppData.getInstance().getPatientDoctor().userId;
                AddProcedureOrderDataModel.getInstance().orderingProvider.name = AppData.getInstance().getPatientDoctor().name;
                AddProcedureOrderDataModel.getInstance().orderingProvider.speciality = AppData.getInstance().getPatientDoctor().specialty;
            } else if (ProviderUtil.isUserProvider()) {
                AddProcedureOrderDataModel.getInstance().orderingProvider.id = AppData.getInstance().getAppCurrentUser().userId;
                // Display name is first name, a space, then last name.
                AddProcedureOrderDataModel.getInstance().orderingProvider.name = AppData.getInstance().getAppCurrentUser().firstName + " " + AppData.getInstance().getAppCurrentUser().lastName;
                AddProcedureOrderDataModel.getInstance().orderingProvider.speciality = AppData.getInstance().getAppCurrentUser().speciality;
            }

            // HEALTH CONDITIONS
            AddProcedureOrderDataModel.getInstance().selectedHealthCond = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_procedure_order, container, false);
    }

    /**
     * Binds the views, wires the bottom buttons and the location field, sets labels for the new or
     * edit case, then fills the form from the model through initializeAll. Returns early when the
     * activity is not valid, leaving every view field unassigned.
     */
    @Override
    public void onViewCreated(View viewRoot, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(viewRoot, savedInstanceState);
        if (!isValidAct()) return;

        mService = new ProceduresService(getAct());
        // AQuery is rooted at this view, so the id lookups below resolve inside this layout.
        mAQuery = new AQuery(getAct(), viewRoot);

        // View
        mLocationEt = Util.getDisableFloatingInput(mAQuery, "Location", R.id.et_location, true, null, false);
        // Status spinner, shown only in result mode further down.
        mStatusSp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.lab_status_label), R.id.spStatus, true, null);
        mDateEt = Util.getDisableFloatingInput(mAQuery, "Order Date", R.id.etDateTime, true, null, false);
        mInsuranceLayout = getLinearLayoutById(R.id.labInsurancesLayout);
        // Insurance list, filled only through updateInsuranceLayout.
        mInsuranceRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_insurance);
        mOrderLayout = getLinearLayoutById(R.id.orderInformationLayout);
        mHealthCondLayout = getLinearLayoutById(R.id.addHealthCondLayout);
        mProceduresLayout = getLinearLayoutById(R.id.addProceduresLayout);
        mOrderingAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.orderingProviderAutoTV, getString(R.string.lab_ordering_provider_label), true);
        mAssignToAutoTv = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.assignToAutoTV, getString(R.string.lab_assign_to_label), false);
        // Comments are capped at 500 characters, hidden in order mode, and copied into the model
        // by validateForm and onPause.
        mCommentsEt = Util.getFloatingLabelMultilineInput(mAQuery, "Comments", R.id.etComments, 500, false);
        ((TextView)mOrderLayout.findViewById(R.id.tvHeaderTitle)).setText(R.string.lab_order_info_label);

        // The date field and the radiology date view share one listener, and that listener writes
        // to mDateEt in both cases.
        mAQuery.id(mDateEt).clicked(mDateClickListener);
        mAQuery.id(R.id.etRadiologyDateTime).clicked(mDateClickListener);

        // Save or Update: in order mode an edited order keeps its current signed flag and a new
        // order is saved unsigned; in result mode results are saved without acknowledgement.
        mAQuery.id(R.id.btn_forward_fax).clicked(clicked -> {

            if (validateForm()) {
                // New order gives the save message, an existing one the update message; result
                // mode overrides both.
                String msg = !isOrderValid() ? "Are you sure you want to save procedure order?" : "Are you sure you want to update procedure order?";
                if (!isFromOrders)
                    msg = "Are you sure you want to save this procedure result?";

                // The activity is checked again because this runs on a click, well after setup.
                if (!isValidAct()) return;
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, msg, true, which -> {
                    if (which == DialogUtil.CONFIRM_YES) {
                        if (isFromOrders)
                            addLabOrder(isOrderValid() ? mSelectedLabOrder.signed : false);
                        else
                            addProcedureResult(false);
                    }
                });
            }
        });

        // Edit case shows Update, the order number in the alternate header, and hides Sign when
        // the order is already signed; the new case shows Save.
        if (isOrderValid()) {
            mAQuery.id(R.id.btn_forward_fax).text("Update");
            mAQuery.id(R.id.tvAlternativeHeader).text(getString(R.string.lab_order_no_label) + " " + mSelectedLabOrder.orderNumber);
            // Result mode titles the screen "Add Result" whether or not an order was passed.
            setTitleBarBelowText(isFromOrders ? "Update Procedure Order" : "Add Result");
            mAQuery.id(R.id.btn_reply_fax).visibility(mSelectedLabOrder.signed ? View.GONE : View.VISIBLE);
        } else {
            setTitleBarBelowText(isFromOrders ? "Add Procedure Order" : "Add Result");
            mAQuery.id(R.id.btn_forward_fax).text("Save");
        }
        // These labels are set after the branch above, so they apply in both cases; only the Sign
        // button's visibility depends on the order.
        mAQuery.id(R.id.btn_link_patient).text("Cancel");
        mAQuery.id(R.id.btn_reply_fax).text("Sign");
        // Result mode shows the status spinner and relabels Sign as Acknowledge; order mode hides
        // both status and comments.
        if (!isFromOrders) {
            mAQuery.id(R.id.spStatus).visible();
            mAQuery.id(R.id.btn_reply_fax).text("Acknowledge");
        } else {
            mAQuery.id(R.id.spStatus).gone();
            mAQuery.id(R.id.etComments).gone();
        }

        // Sign or Acknowledge passes true in both modes, unlike Save, which keeps an edited
        // order's existing flag.
        mAQuery.id(R.id.btn_reply_fax).clicked(clicked -> {
            if (validateForm()) {
                String msg = isOrderValid() ? "Are you sure you want to update and sign this procedure order?" : "Are you sure you want to save and sign procedure order?";
                if (!isFromOrders)
                    msg = "Are you sure you want to save and acknowledge this procedure result?";

                if (!isValidAct()) return;
                DialogUtil.showConformationDialog(getAct(), LabsUtil.CONFIRMATION_MESSAGE, msg, which -> {
                    if (which == DialogUtil.CONFIRM_YES) {
                        if (isFromOrders)
                            addLabOrder(true);
                        else
                            addProcedureResult(true);
                    }
                });
            }
        });

        // Cancel only pops back; the model is cleared the next time onCreate runs
        // initModelFromEdit.
        mAQuery.id(R.id.btn_link_patient).clicked(clicked -> popupBack());

        mLocationEt.setOnClickListener(clicked -> shownLocationDialog());

        initializeAll();
    }

    private LinearLayout getLinearLayoutById(int id) {
        return (LinearLayout) mAQuery.id(id).getView();
    }

    /**
     * Rebuilds every model-driven part of the form; called on view setup and after a reset. Health
     * conditions are set up only in order mode, and both provider areas are rendered from the
     * model so a preset provider appears as a chip instead of an empty input.
     */
    private void initializeAll() {
        initializeSpinners();
        populateProcedureList();
        if (isFromOrders)
            setupHealthConditionsList();
        else
            mAQuery.id(R.id.addHealthCondLayout).gone();

        setAutoCompleteFields(mOrderingAutoTv, R.id.orderingProviderAutoTV, true);
        setAutoCompleteFields(mAssignToAutoTv, R.id.assignToAutoTV, false);
        showProvider(true);
        showProvider(false);
    }

    @SuppressWarnings("ALL")
    private void setInsuranceRvAdapter(ArrayList<InsuranceMeta> insuranceMetas) {
        // A null or empty list leaves the previous adapter in place.
        if (!Util.isValidList(insuranceMetas))
            return;

        if (!isValidAct()) return;

        mInsuranceRvAdapter = new InsuranceRVAdapter(getAct(), insuranceMetas);
        mInsuranceRv.setAdapter(mInsuranceRvAdapter);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mInsuranceRv);
    }

    /**
     * To handle insurance tv
     */
    private View.OnClickListener mInsuranceClickListener = view -> setInsuranceListener();

    /**
     * Opens the insurance picker with the full insurance list from CCMMetaModel and the current
     * selection; it reads CCMMetaModel's response directly, so that response must be loaded. Only
     * entries flagged selected are kept from the returned list.
     */
    private void setInsuranceListener() {
        InsuranceListFragment insuranceListFragment = InsuranceListFragment.newInstance(CCMMetaModel.getInstance().response.data.insuranceList, AddProcedureOrderDataModel.getInstance().selectedInsuranceList);
        insuranceListFragment.setDiagnosisDoneListener(selectedInsuranceList -> {
            ArrayList<InsuranceMeta> selectedInsurance = new ArrayList<>();
            if (selectedInsuranceList != null) {
                for (InsuranceMeta insuranceMeta : selectedInsuranceList) {
                    if (insuranceMeta.selected) {
                        selectedInsurance.add(insuranceMeta);
                    }
                }
            }
            // Clearing and refilling, instead of assigning a new list, keeps the instance that
            // InsuranceRVAdapter holds as its data; updateInsuranceLayout then gets false, so an
            // empty selection hides the layout instead of reopening the picker.
            AddProcedureOrderDataModel.getInstance().selectedInsuranceList.clear();
            AddProcedureOrderDataModel.getInstance().selectedInsuranceList.addAll(selectedInsurance);

            // UPDATE INSURANCE LAYOUT
            updateInsuranceLayout(false);
        });

        BaseActivity.replaceFragmentByTag(getAct(), insuranceListFragment);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The reset menu is inflated only for a new order in order mode; editing or result entry
        // leaves the menu as is.
        if (!isOrderValid() && isFromOrders) {
            menu.clear();
            inflater.inflate(R.menu.reset_menu, menu);
        }
    }

    /**
     * For the reset item, a valid activity shows a confirmation dialog and an invalid one goes to
     * super; any other item goes straight to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reset_fields)
            if (!isValidAct()) return super.onOptionsItemSelected(item);
        else {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to reset form?", which -> {
                if (which == DialogUtil.CONFIRM_YES) {
                    // The reset menu is shown only for a new order, so initModelFromEdit takes its
                    // defaults branch here; the order is then nulled and initializeAll redraws the
                    // form, running populateProcedureList again.
                    AddProcedureOrderDataModel.getInstance().onClear();
                    initModelFromEdit();
                    if (isValidAct())
                        populateProcedureList();
                    mSelectedLabOrder = null;
                    initializeAll();
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws the procedures section from the model and wires its plus button. Removing an item
     * calls this method again, so the adapter and its listeners are rebuilt from the model on each
     * change.
     */
    private void populateProcedureList() {
        ((TextView) mProceduresLayout.findViewById(R.id.addBarrierPlusTitleTv)).setText(TextUtils.getTextWithRedStar("Procedures"));
        mProceduresLayout.findViewById(R.id.addBarrierPlusImgV).setOnClickListener(view -> {
            // The search screen receives the current selection; its listener replaces the model's
            // procedures but does not redraw, so the list changes the next time this method runs.
            SearchCPTProcedureFragment searchCPTProcedureFragment = SearchCPTProcedureFragment.newInstance("FROM_PROCEDURE_ORDERS", AddProcedureOrderDataModel.getInstance().selectedProcedures);
            searchCPTProcedureFragment.setDataPassListener(model -> {
                if (AddProcedureOrderDataModel.getInstance().isValidProcedures()) {
                    AddProcedureOrderDataModel.getInstance().selectedProcedures.clear();
                } else {
                    AddProcedureOrderDataModel.getInstance().selectedProcedures = new ArrayList<>();
                }

                // The returned object must be an ArrayList or the cast throws ClassCastException;
                // the element type is not checked here.
                AddProcedureOrderDataModel.getInstance().selectedProcedures.addAll((ArrayList<Procedure>) model);
            });

            BaseActivity.replaceFragmentByTag(getAct(), searchCPTProcedureFragment);
        });

        mProceduresRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.addProceduresLayout);

        if (AddProcedureOrderDataModel.getInstance().isValidProcedures()) {
            // Rows come from ProcedureOrderUtils.getProceduresData(); the cross callback removes
            // the tapped procedure from the model.
            mListCrossViewAdapter = new ListCrossViewAdapter(getAct(), ProcedureOrderUtils.getProceduresData(), data -> {
                Procedure model = (Procedure) data.dataItem;
                // indexOf depends on Procedure.equals; a procedure not found (index -1) is left
                // alone and no redraw happens.
                int selectedIndex = AddProcedureOrderDataModel.getInstance().selectedProcedures.indexOf(model);
                if (selectedIndex != -1) {
                    AddProcedureOrderDataModel.getInstance().selectedProcedures.remove(model);
                    populateProcedureList();
                }
            });
            // Detaching first makes the RecyclerView drop the old adapter before the new one is
            // attached.
            mProceduresRv.setAdapter(null);
            mProceduresRv.setAdapter(mListCrossViewAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mProceduresRv);
            mListCrossViewAdapter.setRadiologyItemClickListener(data -> {

                Procedure model = (Procedure) data.dataItem;
                mSelectedProcedure = model;
                // Order mode opens the detail screen for the tapped procedure; result mode opens
                // result entry.
                if (isFromOrders) {     //ADD PROCEDURE ORDERS

                    ProcedureDetailFragment procedureDetailFragment = ProcedureDetailFragment.newInstance(mSelectedLabOrder, model);
                    procedureDetailFragment.setDataPassListener(model1 -> {
                        ProcedureDetailModel procedureDetailModel = (ProcedureDetailModel) model1;
                        mSelectedProcedure.patientInstructions = procedureDetailModel.patientInstructions;
                        mSelectedProcedure.procedureInstructions = procedureDetailModel.testInstructions;
                        // The returned detail model must carry a non-null urgency, since its key
                        // is read directly.
                        mSelectedProcedure.urgency = procedureDetailModel.urgency.key;
                        // Without a valid modifier list the procedure keeps its previous modifier
                        // value.
                        if (ListUtil.isValidArrayList(procedureDetailModel.modifiers)) {
                            mSelectedProcedure.modifier = ProcedureOrderUtils.getModifierIds(procedureDetailModel.modifiers);
                        }
                        mSelectedProcedure.unit = procedureDetailModel.unite;
                    });

                    BaseActivity.replaceFragmentByTag(getAct(), procedureDetailFragment);
                } else {    //ADD RESULT
                    // Result mode starts from a cleared result model and a stub order carrying
                    // only the model's order date, which the result screen receives.
                    AddProcedureResultModel.getInstance().onClear();
                    ProcedureOrder selectedOrder = new ProcedureOrder();
                    selectedOrder.orderDatetime = AddProcedureOrderDataModel.getInstance().date;

                    // ADD RESULTS
                    AddProcedureResultFragment addProcedureResultFragment = AddProcedureResultFragment.newInstance(true, (Procedure) model, selectedOrder, mNavigationDirection);
                    addProcedureResultFragment.setDataPassListener(model1 -> {
                        AddProcedureResultModel addProcedureResultModel = (AddProcedureResultModel) model1;
                        // Each returned result replaces the procedure's previous one with a new
                        // ProcedureResult built from four fields; validateForm later requires its
                        // result text to be valid.
                        mSelectedProcedure.result = new ProcedureResult();
                        mSelectedProcedure.result.result = addProcedureResultModel.result;         // result
                        mSelectedProcedure.result.resultDate = addProcedureResultModel.resultDate;       // result date
                        mSelectedProcedure.result.Files = addProcedureResultModel.files; // files
                        mSelectedProcedure.result.Remarks = addProcedureResultModel.remarks;     // remarks
                    });

                    BaseActivity.replaceFragmentByTag(getAct(), addProcedureResultFragment);
                }
            });
        } else
            mProceduresRv.setAdapter(null);
    }

    /**
     * Method to setup Health Conditions List
     */
    private void setupHealthConditionsList() {
        // Add Problems members
        AssociateProblemsUtil.addHealthConditions(getAct(), mAQuery, AddProcedureOrderDataModel.getInstance().selectedHealthCond, selectedProblems -> {
            // The picker callback empties the current list; when selectedProblems is null the list
            // stays empty, otherwise the model takes the returned list itself. The adapter is then
            // rebuilt.
            AddProcedureOrderDataModel.getInstance().selectedHealthCond.clear();
            if (selectedProblems != null) {
                AddProcedureOrderDataModel.getInstance().selectedHealthCond = selectedProblems;
                AssociateProblemsUtil.setHealthConditionData(selectedProblems);
            }

            setHealthConditionsAdapter();
        }, AWVUtil.InterventionDirection.FROM_ADD_PROCEDURE);

        mHealthConditionList = Util.getListViewWithEmptyView(mAQuery, R.id.addHealthCondLayout);

        // Guarantees a non-null list before setHealthConditionsAdapter reads it.
        if (AddProcedureOrderDataModel.getInstance().selectedHealthCond == null) {
            AddProcedureOrderDataModel.getInstance().selectedHealthCond = new ArrayList<>();
        }

        setHealthConditionsAdapter();
    }

    /**
     * Stores the response in the GeneralModel singleton and shows its message whatever the
     * outcome; the screen pops only when the response code is valid.
     */
    public void signOrderCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));

        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code))
            popupBack();
    }

    /**
     * Builds the adapter only when the list has entries; Util.setListViewLayoutParam runs in
     * either case, including after the last condition is removed.
     */
    private void setHealthConditionsAdapter() {
        if (ListUtil.isValidList(AddProcedureOrderDataModel.getInstance().selectedHealthCond)) {
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, mHealthConditionList, AddProcedureOrderDataModel.getInstance().selectedHealthCond, selectedProblems -> {
                AddProcedureOrderDataModel.getInstance().selectedHealthCond = selectedProblems;
                Util.setListViewLayoutParam(mAQuery, mHealthConditionList);
            });
        }
        Util.setListViewLayoutParam(mAQuery, mHealthConditionList);
    }

    /**
     * Shows the time and date pickers bound to mDateEt. Once a time is set, the field text is read
     * as "MM/dd/yyyy HH:mm", stored in the model as "yyyy-MM-dd HH:mm:ss" and shown again as
     * "MM/dd/yyyy h:mm a".
     */
    private View.OnClickListener mDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mDateEt, false, false);
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mDateEt, false, false);
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                String date = mDateEt.getText().toString();
                // For a picked time of 14:05, the model's time part becomes "14:05:00" and the
                // field then shows "2:05 PM" after the date.
                AddProcedureOrderDataModel.getInstance().date = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm:ss", date);
                mDateEt.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", AddProcedureOrderDataModel.getInstance().date));
            });
        }
    };

    /**
     * To set ordering provider spinner
     */
    private void setAutoCompleteFields(final AutoCompleteTextView autoCompleteTextView, int autocompleteViewId, final boolean isOrderingAutoComplete) {
        // Suggestions come from CCMUtil.getSuggestionList for the typed term. A chosen suggestion
        // writes id, name and speciality into the model's existing provider object for this field,
        // then showProvider swaps the text input for the provider chip.
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        String url = ProviderUtil.getDocUrl("", "");
        autoCompleteAdapterUtil.setParams(getAct(), mAQuery, url, autocompleteViewId, (strTerm, listener) -> listener.setRequiredData(CCMUtil.getSuggestionList(strTerm)));
        autoCompleteTextView.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(autoCompleteTextView, object -> {
            if (isOrderingAutoComplete) {
                AddProcedureOrderDataModel.getInstance().orderingProvider.id = object.id;
                AddProcedureOrderDataModel.getInstance().orderingProvider.name = object.name;
                AddProcedureOrderDataModel.getInstance().orderingProvider.speciality = object.speciality;
            } else {
                AddProcedureOrderDataModel.getInstance().assignedTo.id = object.id;
                AddProcedureOrderDataModel.getInstance().assignedTo.name = object.name;
                AddProcedureOrderDataModel.getInstance().assignedTo.speciality = object.speciality;
            }

            showProvider(isOrderingAutoComplete);
        });
    }

    private void showProvider(final boolean isOrdering) {
        // root is the chip container for the ordering or assign-to field.
        View root = mAQuery.id(isOrdering ? R.id.llOrderingAutoTv : R.id.llAssignToAutoTv).getView();
        if (isOrdering) {
            // Without a valid provider the chip is hidden, the input is shown and emptied, and
            // nothing else is set up.
            if (!AddProcedureOrderDataModel.getInstance().isValidOrderingProvider()) {
                root.setVisibility(View.GONE);
                mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.VISIBLE);
                mOrderingAutoTv.setText("");
                return;
            }

            mAQuery.id(R.id.orderingProviderAutoTV).visibility(View.GONE);
            root.setVisibility(View.VISIBLE);
        } else {
            if (!AddProcedureOrderDataModel.getInstance().isValidAssignTo()) {
                root.setVisibility(View.GONE);
                mAQuery.id(R.id.assignToAutoTV).visibility(View.VISIBLE);
                mAssignToAutoTv.setText("");
                return;
            }

            root.setVisibility(View.VISIBLE);
            mAQuery.id(R.id.assignToAutoTV).visibility(View.GONE);
        }

        // Adding Autocomplete List Data in Non-autocomplete View
        RoundedImageView img_provider = (RoundedImageView) root.findViewById(R.id.imgSearchedProvider);
        TextView tv_providerName = (TextView) root.findViewById(R.id.tvSearchedProviderName);
        TextView tv_providerRole = (TextView) root.findViewById(R.id.tvSearchedProviderRole);
        tv_providerRole.setVisibility(View.GONE);

        // The chip shows the provider's name, formatted by getFormatTextNA when it is missing.
        RadiologyProvider radiologyProvider = isOrdering ? AddProcedureOrderDataModel.getInstance().orderingProvider : AddProcedureOrderDataModel.getInstance().assignedTo;
        tv_providerName.setText(TextUtils.getFormatTextNA(radiologyProvider.name));

        // Handle Cross
        View crossImgv = root.findViewById(R.id.imgCrossProvider);
        // The cross asks for confirmation; a dialog result of 0 replaces the provider with a new
        // empty RadiologyProvider and redraws, which brings the input back.
        crossImgv.setOnClickListener(view -> {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, which -> {
                if (which == 0) {
                    if (isOrdering) {
                        AddProcedureOrderDataModel.getInstance().orderingProvider = new RadiologyProvider();
                    } else {
                        AddProcedureOrderDataModel.getInstance().assignedTo = new RadiologyProvider();
                    }

                    showProvider(isOrdering);
                }
            });
        });

        // The photo is loaded by provider id through the patient image URL, with the male contact
        // drawable passed as the default.
        if (isOrdering) {
            BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(AddProcedureOrderDataModel.getInstance().orderingProvider.id), img_provider, R.drawable.male_contact_picture_circle);
        } else {
            BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(AddProcedureOrderDataModel.getInstance().assignedTo.id), img_provider, R.drawable.male_contact_picture_circle);
        }
    }

    /**
     * Checks, in this order, date text, location, procedures and ordering provider, stopping at
     * the first failure with a toast naming that field. The date check reads the field's text, not
     * the model.
     */
    private boolean validateForm() {
        String msg;

        // DATE
        if (mDateEt.getText().toString().isEmpty()) {
            msg = String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_date_label));
            ToastUtil.getInstance().showToastMsg(getAct(), msg);
            return false;
        }

        // LOCATION
        if (!AddProcedureOrderDataModel.getInstance().isValidLocation()) {
            msg = String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_location_label));
            ToastUtil.getInstance().showToastMsg(getAct(), msg);
            return false;
        }

        // PROCEDURES
        if (!AddProcedureOrderDataModel.getInstance().isValidProcedures()) {
            msg = String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_test_label));
            ToastUtil.getInstance().showToastMsg(getAct(), msg);
            return false;
        }

        // ORDERING PROVIDER
        if (!AddProcedureOrderDataModel.getInstance().isValidOrderingProvider()) {
            msg = String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_ordering_provider_label));
            ToastUtil.getInstance().showToastMsg(getAct(), msg);
            return false;
        }

        // comments validations
        if (!isFromOrders) {
            // Comments are copied into the model here so addProcedureResult can send them; this
            // happens before the loop, so it also happens when the loop then fails.
            AddProcedureOrderDataModel.getInstance().resultComments = mCommentsEt.getText().toString();

            // procedure result must have result value.
            for (Procedure model : AddProcedureOrderDataModel.getInstance().selectedProcedures) {
                // Each procedure needs a result with valid result text; the first one without
                // fails the whole form with a single toast.
                if (model.result != null && TextUtils.isValidValues(model.result.result))
                    continue;

                msg = "One of procedures don't have result, Please add result and try again";
                ToastUtil.getInstance().showToastMsg(getAct(), msg);
                return false;
            }
        }

        return true;
    }

    /**
     * To save the procedure order
     */
    private void addLabOrder(boolean isSigned) {
        // Builds the order request from the model and sends it. Any exception while building is
        // logged and no request is sent.
        try {
            String problemIds = AssociateProblemsUtil.getProblemIds(AddProcedureOrderDataModel.getInstance().selectedHealthCond);
            String date = AddProcedureOrderDataModel.getInstance().date;
            JSONObject reqParams = new JSONObject();
            reqParams.put("pid", mSelectedPatient.pid);
            // The id is present only for an update.
            if (AddProcedureOrderDataModel.getInstance().id != null)
                reqParams.put("id", AddProcedureOrderDataModel.getInstance().id);
            reqParams.put("order_datetime", date);

            // Status is sent only when editing an order that has a valid id and the model has a
            // valid status.
            if (isOrderValid()) {
                if (TextUtils.isValidValues(mSelectedLabOrder.id) && AddProcedureOrderDataModel.getInstance().isValidStatus()) {
                    reqParams.put("status", AddProcedureOrderDataModel.getInstance().status.key);
                }
            }
            // ORDERING PROVIDER
            reqParams.put("order_provider", AddProcedureOrderDataModel.getInstance().orderingProvider.id);

            // LOCATION
            if (AddProcedureOrderDataModel.getInstance().isValidLocation()) {
                // Location is sent when valid, which validateForm has already required.
                reqParams.put("location_id", AddProcedureOrderDataModel.getInstance().location.id);
            }

            // ASSIGN TO
            if (AddProcedureOrderDataModel.getInstance().isValidAssignTo()) {
                reqParams.put("assign_to", AddProcedureOrderDataModel.getInstance().assignedTo.id);
            } else {
                // With no valid assignee "0" is sent.
                reqParams.put("assign_to", "0");
            }

            // signed is sent as the string "1" or "0".
            if (isSigned)
                reqParams.put("signed", "1");
            else
                reqParams.put("signed", "0");

            // Health conditions go as the single value returned by getProblemIds.
            reqParams.put("health_conditions", problemIds);
            // CREATED BY
            reqParams.put("created_by", AppData.getUserId());

            // Procedures are serialized one by one with Gson, and each object's "modifier"
            // property is then overwritten.
            if (AddProcedureOrderDataModel.getInstance().isValidProcedures()) {
                Gson gson = new GsonBuilder().create();
                if (ListUtil.isValidArrayList(AddProcedureOrderDataModel.getInstance().selectedProcedures)) {
                    JsonArray selectedProcedureArr = new JsonArray();
                    for (Procedure model : AddProcedureOrderDataModel.getInstance().selectedProcedures) {
                        JsonObject jsonObj = gson.toJsonTree(model).getAsJsonObject();
                        String modifierIds = "";
                        // Default is an empty string when the procedure has no valid modifier.
                        if (TextUtils.isValidValues(model.modifier)) {
                            modifierIds = model.modifier;
                        }

                        // When a procedure's id equals the model id, ignoring case, its modifier
                        // comes from the model's top-level modifier list instead.
                        if (AddProcedureOrderDataModel.getInstance().id != null && AddProcedureOrderDataModel.getInstance().id.equalsIgnoreCase(model.id))
                            modifierIds = ProcedureOrderUtils.getModifierIds(AddProcedureOrderDataModel.getInstance().modifier);
                        jsonObj.addProperty("modifier", modifierIds);
                        selectedProcedureArr.add(jsonObj);
                    }

                    // The array is put as its string form, so this field holds a string; the
                    // result request nests a JSONArray instead.
                    reqParams.put("procedure_items", selectedProcedureArr.toString());
                }
            }

            // The top-level modifier ids are also sent at the root of the request.
            reqParams.put("modifier", ProcedureOrderUtils.getModifierIds(AddProcedureOrderDataModel.getInstance().modifier));
            // The CallBack receives the method name as a string, so it must match
            // saveProcedureOrderCallback below.
            mService.saveProcedureOrder(reqParams, new CallBack(this, "saveProcedureOrderCallback"), true);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * To save the procedure result
     */
    private void addProcedureResult(boolean isAcknowledged) {
        // The result date comes from the AddProcedureResultModel singleton, which is cleared each
        // time a procedure's result screen is opened from this fragment.
        String date = AddProcedureResultModel.getInstance().resultDate;

        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("pid", mSelectedPatient.pid);
            // The order date is the model's value, set from the picker or by initModelFromEdit.
            jsonBody.put("order_datetime", AddProcedureOrderDataModel.getInstance().date);
            jsonBody.put("order_provider", AddProcedureOrderDataModel.getInstance().orderingProvider.id);
            jsonBody.put("comments", AddProcedureOrderDataModel.getInstance().resultComments);
            // STATUS
            if (AddProcedureOrderDataModel.getInstance().isValidStatus()) {
                jsonBody.put("result_status", AddProcedureOrderDataModel.getInstance().status.key);
            }

            jsonBody.put("result_date", date);

            // LOCATION
            if (AddProcedureOrderDataModel.getInstance().isValidLocation()) {
                jsonBody.put("location_id", AddProcedureOrderDataModel.getInstance().location.id);
            }

            jsonBody.put("health_conditions", AssociateProblemsUtil.getProblemIds(AddProcedureOrderDataModel.getInstance().selectedHealthCond));

            Gson gson = GsonUtil.getGson();

            // The whole procedure list, including each procedure's result, is serialized with
            // GsonUtil's Gson and nested as a JSONArray.
            JSONArray jsonArray = new JSONArray(gson.toJson(AddProcedureOrderDataModel.getInstance().selectedProcedures));
            jsonBody.put("procedure_items", jsonArray);

            // When not acknowledged the key is left out rather than set to false.
            if (isAcknowledged)
                jsonBody.put("acknowledged", true);

            // With no valid assignee both fields are empty strings, unlike the "0" sent by
            // addLabOrder.
            if (AddProcedureOrderDataModel.getInstance().isValidAssignTo()) {
                jsonBody.put("assign_to", AddProcedureOrderDataModel.getInstance().assignedTo.id);
                jsonBody.put("assign_to_name", AddProcedureOrderDataModel.getInstance().assignedTo.name);
            } else {
                jsonBody.put("assign_to", "");
                jsonBody.put("assign_to_name", "");
            }

            jsonBody.put("created_by", AppData.getUserId());

            // An exception thrown while building ends the method without a request and without
            // logging.
            mService.saveProcedureResult(jsonBody, new CallBack(this, "saveProcedureResultCallback"), true);
        } catch (Exception e) {
        }
    }

    /**
     * On a valid response the model is cleared, the new id may go to a provider note, and the
     * screen pops; the message is shown in every case, so the response must be non-null.
     */
    public void saveProcedureOrderCallback(Object caller, Object response) {
        SaveProcedureModel saveProcedureModel = (SaveProcedureModel) response;

        if (saveProcedureModel.isValildResponse()) {
            AddProcedureOrderDataModel.getInstance().onClear();
            autocheckOrder(saveProcedureModel);

            popupBack();
        }

        showToast(ServiceUtil.getServiceMsg(saveProcedureModel.response.message));
    }

    /**
     * Acts only when opened from a provider note: the saved id is passed through setTransferData
     * and registered with HistoryUtil under the navigation direction.
     */
    private void autocheckOrder(SaveProcedureModel saveProcedureModel) {
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            setTransferData(saveProcedureModel.response.data.id);
            HistoryUtil.addKeyForEnc(mNavigationDirection, saveProcedureModel.response.data.id);
        }
    }

    /**
     * Success here is judged by the response code, while the order callback uses isValildResponse.
     */
    public void saveProcedureResultCallback(Object caller, Object response) {
        SaveProcedureModel saveProcedureModel = (SaveProcedureModel) response;

        if (ServiceUtil.isValidCode(saveProcedureModel.response.code)) {
            AddProcedureOrderDataModel.getInstance().onClear();
            autocheckOrder(saveProcedureModel);
            popupBack();
        }

        showToast(ServiceUtil.getServiceMsg(saveProcedureModel.response.message));
    }

    /**
     * To initialize all spinners and autocompletes
     */
    private void initializeSpinners() {
        // Skips both steps when the activity is not valid.
        if (!isValidAct()) return;

        // STATUS
        setStatusSpinnerAdapter();
        prepopulateData();
    }

    /**
     * To prepopulate data
     */
    private void prepopulateData() {
        // Runs 350 ms after being posted to mUiHandler, so it overwrites anything set on these
        // fields synchronously before then. Location falls back to NONE; the date is read as
        // "yyyy-MM-dd HH:mm" and shown as "MM/dd/yyyy h:mm a", so 14:05 shows as "2:05 PM". The
        // assign-to input is emptied because the chip displays the assignee; comments come back
        // from the model.
        mUiHandler.postDelayed(() -> {
            // LOCATION
            mLocationEt.setText(AddProcedureOrderDataModel.getInstance().isValidLocation() ? AddProcedureOrderDataModel.getInstance().location.name : NONE);

            // DATE
            mDateEt.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", AddProcedureOrderDataModel.getInstance().date));

            // ASSIGN TO TV
            mAssignToAutoTv.setText("");

            // STATUS
            if (AddProcedureOrderDataModel.getInstance().isValidStatus()) {
                mStatusSp.setText(TextUtils.getValidText(AddProcedureOrderDataModel.getInstance().status.value));
            }

            if (TextUtils.isValidValues(AddProcedureOrderDataModel.getInstance().resultComments)) {
                mCommentsEt.setText(AddProcedureOrderDataModel.getInstance().resultComments);
            } else {
                mCommentsEt.setText("");
            }
        }, 350);
    }

    /**
     * The status spinner is filled only in result mode with valid statuses; a selection stores the
     * chosen MetaKeyValue in the model.
     */
    private void setStatusSpinnerAdapter() {
        if (!isFromOrders && ProcedureOrdersSettingsModel.getInstance().isValidResultStatus()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mStatusSp, SpinnerUtil.getSpinnerData(ProcedureOrdersSettingsModel.getInstance().response.data.resultStatuses), item -> AddProcedureOrderDataModel.getInstance().status = ((MetaKeyValue) item.dataItem));
        }
    }

    /**
     * To show/hide insurance layout
     *
     * @param openInsuranceList opens the insurance list when no insurance is selected
     */
    private void updateInsuranceLayout(boolean openInsuranceList) {
        // With a valid selection the layout is shown and its adapter rebuilt; otherwise its click
        // listener is removed, it is hidden, and the picker opens only when openInsuranceList is
        // true.
        if (AddProcedureOrderDataModel.getInstance().isValidInsurance()) {
            mInsuranceLayout.setVisibility(View.VISIBLE);
            setInsuranceRvAdapter(AddProcedureOrderDataModel.getInstance().selectedInsuranceList);
        } else {
            mInsuranceLayout.setOnClickListener(null);
            mInsuranceLayout.setVisibility(View.GONE);
            if (openInsuranceList) {
                setInsuranceListener();
            }
        }
    }

    @Override
    public void onPause() {
        // Saving the comment text lets prepopulateData restore it if the view is rebuilt with the
        // same model.
        hideTitleBarBelowTv();
        AddProcedureOrderDataModel.getInstance().resultComments = mCommentsEt.getText().toString();
        super.onPause();
    }

    @Override
    public void showHideKeyboard(boolean isVisible) {
        // Keyboard handling is tied to the bottom buttons container from the ui extensions
        // resources.
        handleKeyboard(isVisible, com.zaltero.uiextensions.R.id.ll_bottom_buttons);
    }

    @SuppressWarnings("ALL")
    private class InsuranceRVAdapter extends RecyclerView.Adapter<InsuranceRVAdapter.RowViewHolder> {
        private FragmentActivity mContext;
        private ArrayList<InsuranceMeta> dataList;

        public InsuranceRVAdapter(FragmentActivity context, ArrayList<InsuranceMeta> dataList) {
            this.dataList = dataList;
            mContext = context;
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutUtil.getLayoutInflater(mContext);
            View view = inflater.inflate(R.layout.case_add_insurance_list_item, parent, false);
            return new RowViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RowViewHolder holder, final int position) {
            final InsuranceMeta model = dataList.get(position);
            // Labels are numbered from 1: the first row reads "1 - " plus its typeOrdinal, with
            // the plan name in a different font.
            holder.insuranceName.setText(TextUtils.getDifferentFontText((position + 1) + " - " + model.typeOrdinal, model.planName));

            holder.imgCross.setOnClickListener(view -> {
                DialogUtil.showConformationDialog(mContext, DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, which -> {
                    if (which == DialogUtil.CONFIRM_YES) {
                        // Removal is by object from the model list; notifyDataSetChanged redraws
                        // every row.
                        AddProcedureOrderDataModel.getInstance().selectedInsuranceList.remove(model);
                        notifyDataSetChanged();
                    }
                });
            });

            // Tapping a row reopens the insurance picker.
            holder.itemView.setOnClickListener(view -> setInsuranceListener());
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView insuranceName;
            ImageView imgCross;

            public RowViewHolder(View itemView) {
                super(itemView);
                insuranceName = (TextView) itemView.findViewById(R.id.tv_insurance_name);
                imgCross = (ImageView) itemView.findViewById(R.id.img_cross);
            }
        }
    }

    /**
     * To show the location search dialog
     */
    private void shownLocationDialog() {
        // Opens only when the settings carry locations, passing the current location as the sole
        // selection. The first entry of the returned list becomes the model's location; a null
        // entry sets the field text to "Location". Exceptions are logged.
        if (ProcedureOrdersSettingsModel.getInstance().isValidLocations()) {
            ArrayList<ProcedureOrdersSettingsModel.Location> selectedList = new ArrayList<>();
            if (AddProcedureOrderDataModel.getInstance().isValidLocation()) {
                selectedList.add(AddProcedureOrderDataModel.getInstance().location);
            }
            LocationUtil.loadLocationSearchDialog(this, ProcedureOrdersSettingsModel.getInstance().response.data.locations, selectedList, true, true, list -> {
                try {
                    if (ListUtil.isValidList(list)) {
                        ProcedureOrdersSettingsModel.Location location = (ProcedureOrdersSettingsModel.Location) list.get(0);
                        AddProcedureOrderDataModel.getInstance().location = location;
                        mLocationEt.setText(location != null ? location.name : "Location");
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }

    /**
     * ArrayAdapter over LabSpData that keeps its own reference to the list; the closed view uses
     * the resource passed in, the dropdown uses spinner_item with a title from LabsUtil.getTitle.
     */
    private class LabSpinnerAdapter extends ArrayAdapter<LabSpData> {
        private ArrayList<LabSpData> mObjects;
        private int mResourceId;

        public LabSpinnerAdapter(int resource, ArrayList<LabSpData> objects) {
            super(getAct(), resource, objects);
            mObjects = objects;
            mResourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutUtil.getLayoutInflater(getAct());
                convertView = inflater.inflate(mResourceId, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(getItem(position).item.toString());
            // Padding is in pixels: 15 on the left and right, 30 on the top and bottom.
            tv.setPadding(15, 30, 15, 30);
            return convertView;
        }

        @Override
        public LabSpData getItem(int position) {
            return mObjects.get(position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutUtil.getLayoutInflater(getAct());
                convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            }

            String title = LabsUtil.getTitle(getItem(position));
            // A null title leaves a recycled view showing its previous text.
            if (title != null) {
                TextView textView = (TextView) convertView.findViewById(R.id.tvTitle);

                textView.setTextColor(Color.BLACK);
                textView.setText(title);
            }
            return convertView;
        }
    }
}
