/*
 * Builds and submits one order for the patient held in AppData, in one of two layouts: a
 * medication form (medication, infusion or CCM medication, chosen by the template ids -2, -3 and
 * -10) or a general form driven by an order template. newInstance packs the arguments, onCreate
 * reads them, and onViewCreated picks the layout and wires listeners. Those listeners write the
 * form's state into shared fields: selected frequency and unit maps, route, priority, starting and
 * calculation choices. The save listener and the discard check read the same fields. Whenever
 * frequency, starting, calculation or the "For" count changes, performServiceCall asks the server
 * for a schedule, and orderScheduleUpdateCallBack redraws the start and end buttons and up to two
 * schedule days. Save validates first, then posts through PatientOrderService: a prescription for
 * CCM medication, an order otherwise.
 */
package fragments.FeedOrders;

import activities.DocToMeApplication;

import adapters.AutoCompleteCustomAdapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import fragments.BaseFragment;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import listener.inputField.InputTextWatcher;

import models.CarePlanModel;
import models.Frequency;
import models.GeneralModel;
import models.Medication;
import models.MedicationFormList;
import models.MedicationModel;
import models.OrderSchedule;
import models.OrderTemplate;
import models.OrderTemplateData;
import models.Priority;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.PatientOrderService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteDataListener;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteResponseListener;

/**
 * onCreate reads all arguments, and onViewCreated branches on mOrderTemplateId, mSelectedEntity
 * and mTitle, so those fields must be set before the view is built.
 */
public class OrderFormFragment extends BaseFragment {

    /**
     * Negative sentinels (-2, -3, -10) select the medication layout. -1 means a general form with
     * no template. Any value above -1 is an index into OrderTemplate's data list.
     */
    private int mOrderTemplateId;
    private EditText mOrderTitleEditText;
    private EditText mMedicationEditText;
    private EditText mForEditText;
    private EditText mCommentEditText;
    private AutoCompleteTextView mFrequencyAutoCompleteTextView;
    private AutoCompleteTextView mMedicationAutoCompleteTextView;
    private AutoCompleteTextView mUnitMedicationAutoComplete;
    private PatientOrderService mPatientOrderService;
    private LinearLayout mScheduleLayout;
    private String mSelectedEntity;
    /**
     * Non-null only when an existing medication order is being edited. It triggers the form-list
     * reload in populateMedicationData and decides which back navigation addOrderCallBack uses.
     */
    private MedicationModel.Order mMedicationObj = null;
    /**
     * Holds "id" and "name" keys. Picking from the list replaces the whole map, while typing only
     * overwrites "name", so an "id" from an earlier pick can remain next to typed text.
     */
    private HashMap<String, String> mUnitSelected = new HashMap<>();
    /**
     * An empty map means no frequency has been chosen. In that state performServiceCall does
     * nothing and validateForm refuses to save.
     */
    private HashMap<String, String> mFrequencySelected = new HashMap<>();
    /**
     * Order matters: updateOnceFrequency treats index 0 as the doses button and index 1 as the
     * hours button.
     */
    private int[] mCalculationIds = {R.id.dosesRadioButton, R.id.hoursRadioButton, R.id.daysRadioButton};
    /**
     * The lowercased text of whichever button is checked becomes mStartingSelected;
     * performServiceCall compares it with "timed" and "today".
     */
    private int[] mStartingIds = {R.id.statRadioButton, R.id.timedRadioButton, R.id.todayRadioButton, R.id.tomorrowRadioButton};
    /**
     * Both are null until a button is checked or template data supplies them. They are sent as
     * text, so a null value goes out as "null".
     */
    private String mStartingSelected, mCalculationSelected;
    private String mTitle;
    /**
     * These three sentinel values are compared against mOrderTemplateId to tell the medication,
     * infusion and CCM medication forms apart from template-driven ones.
     */
    private int mMedicationFilterKey = -2;
    private int mInfusionFilterKey = -3;
    private int mCCMMedKey = -10;

    /**
     * Bundle key shared by newInstance and onCreate for the CCM medication argument.
     */
    private static String KEY_CCM_MED = "ccmMedicationKey";
    /**
     * The name is set by a list pick or by any typing, and clearing the field sets it to "". The
     * id changes only on a list pick or when loading an edited order.
     */
    private String mSelectedMedication, mSelectedMedicationId;
    /**
     * setSpinnerAdapterWithSelection presets this to the first route, and getRoute can later
     * overwrite it with null when no route name matches.
     */
    private MedicationFormList.Routes mSelectedRoute;
    /**
     * Preset to the first priority when the general form's menu is built. The menu click listener
     * replaces it.
     */
    private Priority.Data mSelectedPriority;
    private CarePlanModel.CCMMedication mSelectedCCMMed;

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Add Medication");
        // In the general layout the medication and unit autocomplete fields are never assigned, so
        // some of these views can be null. Any exception is logged instead of stopping onStart.
        try {
            EditText reasonEditText = mAQuery.id(R.id.reasonEdit).getEditText();
            disableSpeechView(mOrderTitleEditText, mMedicationEditText, mForEditText, mMedicationAutoCompleteTextView,
                    mUnitMedicationAutoComplete, mFrequencyAutoCompleteTextView, reasonEditText);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Runs outside the try so the comment field is enabled for speech even when disabling the
        // other fields fails.
        enableSpeechView(mCommentEditText);
    }

    /**
     * @param title            form title
     * @param orderTemplate:   template index, -2 => Medication, -3 => Infusion, -10 for CCM Medication
     * @param entity,          entity type of the order
     * @param medicationObj,   is contain the data of medication to be added
     * @param ccmMedicationObj, is contain the data of CCM medication to be added
     * @return the configured fragment
     */

    public static OrderFormFragment newInstance(String title, int orderTemplate, String entity, MedicationModel.Order medicationObj,
                                                CarePlanModel.CCMMedication ccmMedicationObj) {
        // The bundle keys written here must match the ones onCreate reads. Either medication
        // object may be null.
        OrderFormFragment fragment = new OrderFormFragment();
        Bundle bundle = new Bundle();
        bundle.putString("formTitle", title);
        bundle.putString("PassingEntity", entity);
        bundle.putInt("orderTemplateObject", orderTemplate);
        bundle.putSerializable("medicationObjectKey", medicationObj);
        bundle.putSerializable(KEY_CCM_MED, ccmMedicationObj);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mSelectedEntity and mTitle stay null, and the later calls to
        // equalsIgnoreCase and equals on them need them set.
        if (getArguments() != null) {
            mTitle = getArguments().getString("formTitle");
            mSelectedEntity = getArguments().getString("PassingEntity");
            mOrderTemplateId = getArguments().getInt("orderTemplateObject");
            mMedicationObj = (MedicationModel.Order) getArguments().getSerializable("medicationObjectKey");
            mSelectedCCMMed = (CarePlanModel.CCMMedication) getArguments().getSerializable(KEY_CCM_MED);
        }
        // onViewCreated reads the patient's provider right away, so a patient must already be
        // selected in AppData.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mPatientOrderService = new PatientOrderService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same layout serves both form types; onViewCreated hides the parts one form does not
        // use.
        return inflater.inflate(R.layout.fragment_order_gernal_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view lookup in this class goes through mAQuery, which is bound to this fragment's
        // view here.
        mAQuery = new AQuery(getActivity(), view);
        mOrderTitleEditText = Util.getFloatingLabelInput(mAQuery, "Title", R.id.titleEditText, 0, false);
        mMedicationEditText = Util.getNumberFloatingInput(mAQuery, "Dose", R.id.medicationDoseEditText, 0, false);
        mForEditText = Util.getNumberFloatingInput(mAQuery, "For", R.id.forEditText, 0, false);

        mCommentEditText = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.edtcomment, false);
        // All three medication sentinels share the medication layout; any other template id gets
        // the general layout plus its own frequency field.
        if (mOrderTemplateId == mInfusionFilterKey || mOrderTemplateId == mMedicationFilterKey
                || mOrderTemplateId == mCCMMedKey) {
            setupMedicationFormTextView(view);

        } else {
            setupGeneralFormTextView();
            setupFrequencyAutoCompleteView(view);

        }
        // The sign/pending choice is shown only when the patient's provider is the signed-in user.
        // Otherwise mSelectedOrderStatus keeps its "pending" default.
        if (mSelectedPatient.provider != null && isEqualStr(mSelectedPatient.provider.id, AppData.getUserId())) {
            ((AQuery) mAQuery.id(R.id.orderStatusRadioGroup)).visible();
        }
        // CCM medication has no starting, "For" or status step. validateForm and
        // showDiscardConfirmation skip the starting check for it too.
        if (mOrderTemplateId == mCCMMedKey) {
            ((AQuery) mAQuery.id(R.id.orderStartingLayout)).gone();
            ((AQuery) mAQuery.id(R.id.orderForLayout)).gone();
            ((AQuery) mAQuery.id(R.id.orderStatusRadioGroup)).gone();
        }
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> onCustomBackPress());
    }

    @Override
    public void onDestroyView() {
        // Closes the shared speech helper before the views it may be attached to are torn down.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    /**
     * This method set all the layout items visibility of the fragment when user open medication or Infusion layout
     */
    private void setupMedicationFormTextView(View view) {
        // Must run first: the frequency, unit and medication autocomplete fields it creates are
        // used by the CCM and edit population further down.
        setupAutoCompleteView(view);
        ((AQuery) mAQuery.id(R.id.titleEditText)).gone();
        ((AQuery) mAQuery.id(R.id.startingTitleTextView)).text("Starting:");
        // Builds the route menu from the medication route list and attaches the starting and
        // calculation radio listeners.
        populateDropdownMenu(false);
        initCommonLayout();
        // For infusion the dose field becomes a rate, PRN is hidden, and the route is forced to
        // the entry named exactly "IV" from the entity's route list.
        if (mSelectedEntity.equalsIgnoreCase("infusion")) {
            mMedicationEditText.setHint("Rate");
            mAQuery.id(R.id.chk_prn).getCheckBox().setVisibility(View.GONE);
            // If no route is named "IV", mSelectedRoute becomes null and the button stays enabled,
            // so validateForm will ask for a route.
            mSelectedRoute = getRoute("IV");
            if (mSelectedRoute != null)
                mAQuery.id(R.id.priorityButton).text(mSelectedRoute.name).getButton().setEnabled(false);
        }
        // Does nothing unless an existing order was passed in; otherwise it reloads the form lists
        // and fills the fields from that order.
        populateMedicationData();
        if (mSelectedCCMMed != null) {
            populateCCMMedication();
        }
    }

    /**
     * This method populate the CCM Medication if its is exists
     */
    private void populateCCMMedication() {

        // setText fires the text watcher from setupAutoCompleteView, so mSelectedMedication also
        // becomes the drug name. mSelectedMedicationId stays unset.
        mMedicationAutoCompleteTextView.setText(mSelectedCCMMed.drug);

        // The unit is matched by name, ignoring case. With no match, both the unit map and the
        // unit text stay empty, so validation asks for a unit.
        MedicationFormList.Units unitData = getUnit(mSelectedCCMMed.unit);
        if (unitData != null) {
            mUnitSelected.put("name", unitData.name);
            mUnitSelected.put("id", unitData.id);
            mUnitMedicationAutoComplete.setText(unitData.name);
        }
        // The route is matched by exact name. A miss replaces the preset first route with null.
        mSelectedRoute = getRoute(mSelectedCCMMed.route);
        if (mSelectedRoute != null) mAQuery.id(R.id.priorityButton).text(mSelectedRoute.name);
        mMedicationEditText.setText(mSelectedCCMMed.dosage);

        // A frequency id of "-1" means none. Otherwise the map is filled straight from the CCM
        // record without a lookup, which is enough to pass validateForm.
        if (!mSelectedCCMMed.frequency_id.equalsIgnoreCase("-1")) {
            Frequency.ListData frequencyData = new Frequency.ListData();
            frequencyData.id = mSelectedCCMMed.frequency_id;
            frequencyData.name = mSelectedCCMMed.frequency;
            mFrequencyAutoCompleteTextView.setText(frequencyData.name);
            mFrequencySelected.put("id", frequencyData.id);
            mFrequencySelected.put("name", frequencyData.name);
        }
        if (mSelectedCCMMed.comments != null) {
            mCommentEditText.setText(mSelectedCCMMed.comments + "");
        }
        // Stored dates are yyyy-MM-dd and the buttons show MM/dd/yyyy, the format
        // addPrescriptionForMed parses back before sending.
        if (mSelectedCCMMed.start_date != null && !mSelectedCCMMed.start_date.isEmpty()) {
            mAQuery.id(R.id.startsButton).getButton().setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd",
                    "MM/dd/yyyy", mSelectedCCMMed.start_date));
        }
        if (mSelectedCCMMed.end_date != null && !mSelectedCCMMed.end_date.isEmpty()) {
            mAQuery.id(R.id.endsButton).getButton().setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd",
                    "MM/dd/yyyy", mSelectedCCMMed.end_date));
        }
        mAQuery.id(R.id.chk_prn).getCheckBox().setChecked(TextUtils.getBoolFromStr(mSelectedCCMMed.prn));
    }

    /**
     * Linear search over the unit list for the current entity, case-insensitive on name. Returns
     * null when nothing matches.
     */
    private MedicationFormList.Units getUnit(String unit) {
        List<MedicationFormList.Units> unitList = MedicationFormList.getInstance().getUnitList(mSelectedEntity);
        for (MedicationFormList.Units formUnit : unitList) {
            if (formUnit.name.equalsIgnoreCase(unit)) return formUnit;
        }
        return null;
    }

    /**
     * Matches the frequency by id, ignoring case, within the current entity's list. Returns null
     * on no match.
     */
    private Frequency.ListData getFrequency(String frequencyId) {
        List<Frequency.ListData> frequencyList = Frequency.getInstance().getFrequencyList(mSelectedEntity);
        for (Frequency.ListData freq : frequencyList) {
            if (freq.id.equalsIgnoreCase(frequencyId)) {
                return freq;
            }
        }
        return null;
    }

    /**
     * Unlike the unit and frequency lookups, the route name match is case-sensitive, so "iv" would
     * not find "IV".
     */
    private MedicationFormList.Routes getRoute(String route) {
        List<MedicationFormList.Routes> routeList = MedicationFormList.getInstance().getRoutList(mSelectedEntity);
        for (MedicationFormList.Routes routes : routeList) {
            if (routes.name.equals(route)) return routes;
        }
        return null;
    }

    /**
     * Loads the medication form lists when an existing medication order is being edited
     */
    private void populateMedicationData() {
        // The form list is fetched again so the unit, route and frequency lookups in the callback
        // search fresh data for the order being edited.
        if (mMedicationObj != null) {
            BaseService baseService = new BaseService(getActivity());
            baseService.get(String.format(Urls.orderMedicationListUrl(), AppData.getUserToken()),
                    new CallBack(this, "updateMedicationFormListCallBack"),
                    MedicationFormList.getInstance(), true);
        }
    }

    /**
     * Stores the list first, because getUnit, getRoute and getFrequency read the singleton.
     */
    public void updateMedicationFormListCallBack(Object callerObject, Object iServiceModel) {
        MedicationFormList.getInstance().setMedicationList((MedicationFormList) iServiceModel);
        // The text watcher already copies this title into mSelectedMedication; the next line sets
        // it explicitly, and the id comes only from the order.
        mMedicationAutoCompleteTextView.setText(mMedicationObj.title);
        mSelectedMedication = mMedicationObj.title;
        mSelectedMedicationId = mMedicationObj.entity_id;

        MedicationFormList.Units unitData = getUnit(mMedicationObj.unit);
        if (unitData != null) {
            mUnitSelected.put("name", unitData.name);
            mUnitSelected.put("id", unitData.id);
            mUnitMedicationAutoComplete.setText(unitData.name);
        }
        mSelectedRoute = getRoute(mMedicationObj.route);
        if (mSelectedRoute != null) mAQuery.id(R.id.priorityButton).text(mSelectedRoute.name);
        // Dosage is copied as-is. An empty value makes validateForm stop on the dosage check.
        mMedicationEditText.setText(mMedicationObj.dosage);
        if (!mMedicationObj.drug_frequency_id.equalsIgnoreCase("-1")) {
            Frequency.ListData freqDataList = getFrequency(mMedicationObj.drug_frequency_id);
            if (freqDataList != null) {
                // This setText fires the frequency watcher, which clears the "For" field and
                // unchecks doses, so the once state is reapplied below after the map is filled.
                mFrequencyAutoCompleteTextView.setText(freqDataList.name);
                mFrequencySelected.put("id", freqDataList.id);
                mFrequencySelected.put("name", freqDataList.name);
                boolean onceFreq = !mFrequencySelected.isEmpty()
                        && mFrequencySelected.get("name").equalsIgnoreCase("Once");
                updateOnceFrequency(onceFreq);
            }
        }
        if (mMedicationObj.comments != null) {
            mCommentEditText.setText(mMedicationObj.comments + "");
        }
    }

    /**
     * Uses reflection to read the public fields named by key and value from each element,
     * producing maps with "id" and "name" entries. A null or empty list gives an empty result. An
     * element missing a field or holding a null value throws inside the loop, is logged and
     * skipped.
     */
    public static ArrayList<HashMap<String, String>>
    getAutoCompleteObjectList(List objectList, String key, String value) {
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
        if (objectList != null && !objectList.isEmpty()) {
            for (Object object : objectList) {
                try {
                    HashMap<String, String> hashMap = new HashMap<>();
                    Class objClass = object.getClass();
                    String idKey = objClass.getField(key).get(object).toString();
                    String name = objClass.getField(value).get(object).toString();
                    hashMap.put("id", idKey);
                    hashMap.put("name", name);
                    arrayList.add(hashMap);
                } catch (NoSuchFieldException exp) {
                    Logger.logException(exp);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        }
        return arrayList;
    }

    private void setupFrequencyAutoCompleteView(View view) {
        // The same setup serves both layouts; the general form calls it directly and the
        // medication form calls it through setupAutoCompleteView.
        mFrequencyAutoCompleteTextView = Util.getFloatingLabelAutoCompleteTextView(mAQuery,
                R.id.frequencyAutoCompleteTextView, "Search Frequency");
        setFrequencyAdapter();
        mFrequencyAutoCompleteTextView.setThreshold(0);
        mFrequencyAutoCompleteTextView.setOnItemClickListener(mFrequencyAutoCompleteClickListener);

        // Any edit, including a programmatic setText, undoes the once state and clears "For".
        // Typing does not clear mFrequencySelected, so a previously picked id remains until
        // another list pick.
        mFrequencyAutoCompleteTextView.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateOnceFrequency(false);
            }
        });
    }

    private void setFrequencyAdapter() {
        // The adapter rows carry the maps from getAutoCompleteObjectList, and the click listener
        // reads them back from the row tag.
        ArrayList<HashMap<String, String>> alist = getAutoCompleteObjectList(Frequency.getInstance()
                .getFrequencyList(mSelectedEntity), Frequency.ID, Frequency.NAME);
        AutoCompleteCustomAdapter adapter = new AutoCompleteCustomAdapter(getActivity(), alist);
        mFrequencyAutoCompleteTextView.setAdapter(adapter);
    }

    private void setupUnitAutoCompleteView(View view) {
        mUnitMedicationAutoComplete = Util.getFloatingLabelAutoCompleteTextView(mAQuery,
                R.id.doseUnitAutoCompleteTextView, "Search Unit");
        // Only entity "medication" gets medication units; every other entity, CCM included, gets
        // the infusion units.
        List<MedicationFormList.Units> unitList = mSelectedEntity.equalsIgnoreCase("medication") ?
                MedicationFormList.getInstance().response.data.medication.units : MedicationFormList.getInstance().response.data.infusion.units;
        // Units are read through the same field names as frequencies, so unit objects must expose
        // fields with those names for rows to appear.
        ArrayList<HashMap<String, String>> alist = getAutoCompleteObjectList(unitList, Frequency.ID, Frequency.NAME);
        AutoCompleteCustomAdapter adapter = new AutoCompleteCustomAdapter(getActivity(), alist);
        mUnitMedicationAutoComplete.setAdapter(adapter);
        mUnitMedicationAutoComplete.setThreshold(0);
        mUnitMedicationAutoComplete.setOnItemClickListener(mUnitAutoCompleteClickListener);
        mUnitMedicationAutoComplete.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Typing stores only the name, and clearing the text leaves the map as it was.
                // validateForm checks the visible text separately for that reason.
                if (s.length() > 0) {
                    mUnitSelected.put("name", s.toString());
                }
            }
        });
    }

    AdapterView.OnItemClickListener mUnitAutoCompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long viewId) {
            // The row's tag is the map built by getAutoCompleteObjectList; it replaces
            // mUnitSelected entirely, carrying both id and name.
            HashMap<String, String> unitItem = (HashMap<String, String>) view.findViewById(R.id.autocomplete_name).getTag();
            mUnitSelected = unitItem;
            mUnitMedicationAutoComplete.setText(mUnitSelected.get("name"));
        }
    };

    AdapterView.OnItemClickListener mFrequencyAutoCompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long viewId) {
            // The tag map replaces mFrequencySelected outright; a "name" of "Once", ignoring case,
            // fills in one dose.
            mFrequencySelected = (HashMap<String, String>) view.findViewById(R.id.autocomplete_name).getTag();
            boolean onceFreq = !mFrequencySelected.isEmpty()
                    && mFrequencySelected.get("name").equalsIgnoreCase("Once");
            updateOnceFrequency(onceFreq);
            // Asks for a new schedule with the frequency just chosen; start time is sent only for
            // timed or today starts.
            performServiceCall(false);
        }
    };

    /**
     * @param onceFreq This method will make enable auto selection of Doses and 1 value
     *                 in case of  Once Frequency
     */
    private void updateOnceFrequency(boolean onceFreq) {
        // For "Once": "For" becomes 1, which refreshes the schedule through the "For" watcher.
        // Then hours is checked, doses is checked and hours is unchecked, leaving doses as the
        // checked button. Each check goes through mCheckChangeListener, so mCalculationSelected
        // ends as the doses button's text.
        if (onceFreq) {
            mForEditText.setText("1");
            ((RadioButton) mAQuery.id(mCalculationIds[1]).getView()).setChecked(true);
            ((RadioButton) mAQuery.id(mCalculationIds[0]).getView()).setChecked(true);
            ((RadioButton) mAQuery.id(mCalculationIds[1]).getView()).setChecked(false);
        } else {
            // Clearing "For" makes its watcher uncheck every calculation button and reset
            // mCalculationSelected to "".
            mForEditText.setText("");
            ((RadioButton) mAQuery.id(mCalculationIds[0]).getView()).setChecked(false);
        }
    }

    private void setupAutoCompleteView(View view) {
        setupFrequencyAutoCompleteView(view);
        setupUnitAutoCompleteView(view);
        mMedicationAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery,
                R.id.medicationAutoCompleteTextView, "Search Medication", false);
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // The medication search URL comes from Urls.frequencyAutoCompleteUrl, filled with the user
        // token.
        String url = String.format(Urls.frequencyAutoCompleteUrl(), AppData.getUserToken());
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, url, R.id.medicationAutoCompleteTextView,
                new AutoCompleteResponseListener() {
                    @Override
                    public void serviceResponse(String response, AutoCompleteDataListener callBack) {
                        // Each raw search response is turned into autocomplete entries by
                        // getMedicationList.
                        callBack.setRequiredData(getMedicationList(response));
                    }
                });
        mMedicationAutoCompleteTextView.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        // A list pick is the only place both the medication name and id are set during entry.
        AutoCompleteUtil.setItemListener(mMedicationAutoCompleteTextView, selectedObject -> {
            mSelectedMedication = selectedObject.name;
            mSelectedMedicationId = selectedObject.id;
        });

        mMedicationAutoCompleteTextView.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Typing overwrites only the name, so mSelectedMedicationId keeps the id of any
                // earlier pick.
                if (s.length() > 0) mSelectedMedication = s.toString();
                else {
                    mSelectedMedication = "";
                }
            }
        });
    }

    /**
     * Set up medication autocomplete list here
     *
     * @param response raw JSON response of the medication search
     * @return autocomplete entries for the medications found
     */
    private ArrayList<AutoCompleteObject> getMedicationList(String response) {
        // Parses into the Medication singleton and then reads the entries back from it. A parse
        // failure or invalid data gives an empty list.
        ArrayList<AutoCompleteObject> objectList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            Medication medication = gson.fromJson(response, Medication.class);
            Medication.getInstance().setFrequencyList(medication);
            if (Medication.getInstance().isValidData()) {
                for (Medication.Data data : Medication.getInstance().response.data) {
                    AutoCompleteObject obj = AutoCompleteObject.getAutoObject(data, data.id, data.name);
                    objectList.add(obj);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return objectList;
    }

    /**
     * Setup all the layout of the general (non-medication) order form here
     */
    private void setupGeneralFormTextView() {
        ((AQuery) mAQuery.id(R.id.startingTitleTextView)).text("Starting:");

        ((AQuery) mAQuery.id(R.id.medicationAutoCompleteTextView)).gone();
        ((AQuery) mAQuery.id(R.id.medicationDoseLinearLayout)).gone();
        // Template ids above -1 index into the loaded OrderTemplate list. The title is filled at
        // once, and orderTemplateDataCallBack fills the rest when the template data arrives.
        if (mOrderTemplateId > -1) {
            OrderTemplate orderTemplate = OrderTemplate.getInstance().response.data.get(mOrderTemplateId).orderTemplate;
            mOrderTitleEditText.setText(orderTemplate.title);
            mPatientOrderService.getOrderTemplateData(orderTemplate.id,
                    new CallBack(this, "orderTemplateDataCallBack"));
        }
        // true selects the priority menu instead of the route menu.
        populateDropdownMenu(true);
        ((AQuery) mAQuery.id(R.id.questionTitleTextView)).text("Questions:");
        initCommonLayout();
        // Each question button opens its own option menu; the answers are read back from button
        // text on save.
        handleQuestionLayout();
    }

    /**
     * Initialize common layout which is present in both Medication and general Form
     */
    private void initCommonLayout() {
        // A radiology form with no template starts with the questions hidden. updateQuestionLayout
        // shows them again if template data carries questions.
        if (mTitle.equals("radiology") && mOrderTemplateId == -1)
            ((AQuery) mAQuery.id(R.id.questionsLinearLayout)).gone();

        // The start button defaults to the current date and time, and its click opens the date
        // picker and, except for CCM, the time picker.
        mAQuery.id(R.id.startsButton).text(DateTimeUtil.getCurrentDateTime(false))
                .tag(R.id.startsButton).getButton().setOnClickListener(mTimePickerClickLister);
        // CCM medication uses a date only, which addPrescriptionForMed parses as MM/dd/yyyy.
        if (mOrderTemplateId == mCCMMedKey) {
            ((AQuery) mAQuery.id(R.id.startsButton)).text(DateTimeUtil.getCurrentDate(true));

        }
        // The end button gets no default text, so an unpicked end date reaches
        // addPrescriptionForMed as empty text.
        mAQuery.id(R.id.endsButton).tag(R.id.endsButton).getButton().setOnClickListener(mTimePickerClickLister);
        mScheduleLayout = (LinearLayout) mAQuery.id(R.id.showScheduleLinearLayout).getView();
        // The second call overwrites the first, so btnSave keeps tag 1 and its clicks take the
        // save branches rather than the tag 0 branch.
        mAQuery.id(R.id.btnSave).tag(0).getButton().setOnClickListener(mOrderSaveClickedView);
        mAQuery.id(R.id.btnSave).tag(1).getButton().setOnClickListener(mOrderSaveClickedView);
        ((RadioButton) mAQuery.id(R.id.pendingRadioButton).tag("pending").getView()).
                setOnCheckedChangeListener(mOrderStatusOnChangeListener);
        ((RadioButton) mAQuery.id(R.id.signedRadioButton).tag("sign").getView()).
                setOnCheckedChangeListener(mOrderStatusOnChangeListener);

        // An empty count unchecks every calculation button and resets mCalculationSelected. A
        // non-empty count refreshes the schedule. Unchecking does not fire a service call, because
        // mCheckChangeListener acts only on checked buttons.
        mForEditText.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    for (int id : mCalculationIds) {
                        ((RadioButton) mAQuery.id(id).getView()).setChecked(false);
                        mCalculationSelected = "";
                    }
                } else if (s.length() > 0) performServiceCall(false);
            }
        });
    }

    /**
     * This method is called to set all the dropdown values according to layout
     *
     * @param isTemplateExists true for the general form (priority list), false for the medication form (route list)
     */
    private void populateDropdownMenu(boolean isTemplateExists) {
        // The general form gets a priority menu and the medication layout a route menu; both sit
        // on R.id.priorityButton.
        if (isTemplateExists) {
            setSpinnerAdapterWithSelection(R.id.priorityButton,
                    Priority.getInstance().response.data, null);
        } else {
            mAQuery.id(R.id.priorityButton).getButton().setHint("Route");
            // The route menu always uses the medication route list, whatever the entity.
            setSpinnerAdapterWithSelection(R.id.priorityButton, null,
                    MedicationFormList.getInstance().response.data.medication.routes);
        }
        // Restores the radio buttons from the current fields (none checked when null) and tags
        // them 1 and 2 so mCheckChangeListener knows which field to update.
        setRadioButtons(mStartingSelected, mStartingIds, 1);
        setRadioButtons(mCalculationSelected, mCalculationIds, 2);
    }

    CompoundButton.OnCheckedChangeListener mOrderStatusOnChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The tag set in initCommonLayout, "pending" or "sign", is the value sent as
                // sign_status.
                mSelectedOrderStatus = buttonView.getTag().toString();
            }
        }
    };
    /**
     * Default status, sent unchanged when the status radio group is hidden.
     */
    private String mSelectedOrderStatus = "pending";


    /**
     * Builds "yyyy-MM-dd HH:mm" from the calendar. When isCurrent is false it appends ":00"
     * seconds and reformats to "MM/dd/yyyy HH:mm".
     */
    private String getCurrentDateTime(Calendar cal, boolean isCurrent) {
        String mCurrentDateTime = (cal.get(Calendar.YEAR)) + "-" + Util.getNumberFormat((cal.get(Calendar.MONTH) + 1)) + "-" + Util.getNumberFormat((cal.get(Calendar.DAY_OF_MONTH))) + " " + Util.getNumberFormat(cal.get(Calendar.HOUR_OF_DAY)) + ":" + Util.getNumberFormat(cal.get(Calendar.MINUTE));
        if (isCurrent) return mCurrentDateTime;
        return DateTimeUtil.getTimeFormattedString(mCurrentDateTime + ":00", "MM/dd/yyyy HH:mm");
    }

    private final View.OnClickListener mOrderSaveClickedView = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tag of 0 just pops back. Any other tag saves: CCM first, then medication or
            // infusion, then the general form.
            int tag = TextUtils.getIntegerValue(view.getTag().toString());
            if (tag == 0) {
                popupBack();
            } else if (mOrderTemplateId == mCCMMedKey) {
                // validateForm returns true when a check failed and its toast has already been
                // shown.
                if (validateForm(true)) return;
                // CCM also needs a route with a non-empty id, because addPrescriptionForMed sends
                // the route id.
                if (mSelectedRoute == null || mSelectedRoute.id == null || mSelectedRoute.id.isEmpty()) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Please select route.");
                    return;
                }
                addPrescriptionForMed();

            } else if (mSelectedEntity.equalsIgnoreCase("medication") || mSelectedEntity.equalsIgnoreCase("infusion")) {
                if (validateForm(true)) return;
                addOrderForMedOrInfusion();
            } else {
                if (validateForm(false)) return;
                try {
                    HashMap<String, String> reqParams = new HashMap<>();
                    reqParams.put("title", "" + mOrderTitleEditText.getText());
                    // Safe to dereference: validateForm(false) has already rejected a null
                    // priority.
                    reqParams.put("priority", "" + mSelectedPriority.key);
                    reqParams.put("calculation_number", "" + mForEditText.getText());
                    reqParams.put("calculation_type", "" + mCalculationSelected);
                    reqParams.put("frequency", "" + mFrequencySelected.get("id"));
                    reqParams.put("comments", "" + mCommentEditText.getText());
                    reqParams.put("pid", "" + mSelectedPatient.pid);
                    reqParams.put("provider_id", "" + AppData.getUserId());
                    reqParams.put("starting", "" + mStartingSelected);
                    reqParams.put("entity", "" + mSelectedEntity);
                    // Joining with "" turns a null id into the text "null", which is what a
                    // general order sends when no medication was picked.
                    reqParams.put("entity_id", "" + mSelectedMedicationId);
                    reqParams.put("sign_status", "" + mSelectedOrderStatus);
                    // The start button shows MM/dd/yyyy HH:mm; the server gets it converted by
                    // getServerTimeFormattedString.
                    reqParams.put("start_time", "" + DateTimeUtil.getServerTimeFormattedString(mAQuery.id(R.id.startsButton).getText() + ""));

                    // Question answers are read straight from the button text that
                    // mQuestionsBtnClickListener or updateQuestionLayout set.
                    reqParams.put("questions-is_pregnant", "" + ((AQuery) mAQuery.id(R.id.isPregnantButton)).getText());
                    reqParams.put("questions-transfer_mode", "" + ((AQuery) mAQuery.id(R.id.transferButton)).getText());
                    reqParams.put("questions-reason_for_order", "" + ((AQuery) mAQuery.id(R.id.reasonEdit)).getText());
                    reqParams.put("questions-telemetry", "" + ((AQuery) mAQuery.id(R.id.telemetryButton)).getText());
                    reqParams.put("questions-isolation", "" + ((AQuery) mAQuery.id(R.id.precautionButton)).getText());
                    reqParams.put("questions-radiologist_edit_rights", "" + ((AQuery) mAQuery.id(R.id.rediologisttButton)).getText());
                    reqParams.put("encounter", mSelectedPatient.getLastCcmEncounterId());
                    mPatientOrderService.addOrderCall(reqParams, new CallBack(OrderFormFragment.this,
                            "addOrderCallBack"));
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        }

    };
    View.OnClickListener mTimePickerClickLister = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The date picker opens first, and the time picker opens from the date callback.
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), view, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(new DateTimePickerUtil.OnDateSetCustomListener() {
                @Override
                public void onDateSetCustom() {
                    // CCM medication skips the time picker and never refreshes the schedule from
                    // the date buttons.
                    if (mOrderTemplateId != mCCMMedKey) {
                        DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), view, false, false);
                        DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(new DateTimePickerUtil.OnTimeSetCustomListener() {
                            @Override
                            public void onTimeSetCustom() {
                                // Only a new start time triggers a refresh, with forStartTime true
                                // so the picked time is always sent. Picking an end time does not.
                                if (view.getId() == R.id.startsButton) {
                                    performServiceCall(true);
                                }
                            }
                        });
                    }
                }
            });

        }
    };

    public void orderScheduleUpdateCallBack(Object callerObject, Object iServiceModel) {
        OrderSchedule.getInstance().setOrderSchedule((OrderSchedule) iServiceModel);
        // A response code other than "0" leaves the buttons and schedule untouched.
        if (!("" + OrderSchedule.getInstance().response.code).equals("0")) return;
        // Each server time is shown as MM/dd/yyyy HH:mm; a null time blanks its button.
        if (OrderSchedule.getInstance().response.data.start_time != null) {
            ((AQuery) mAQuery.id(R.id.startsButton)).text(DateTimeUtil.getTimeFormattedString(OrderSchedule.getInstance().
                    response.data.start_time, "MM/dd/yyyy HH:mm"));
        } else ((AQuery) mAQuery.id(R.id.startsButton)).text("");
        if (OrderSchedule.getInstance().response.data.end_time != null) {
            ((AQuery) mAQuery.id(R.id.endsButton)).text(DateTimeUtil.getTimeFormattedString(OrderSchedule.getInstance().
                    response.data.end_time, "MM/dd/yyyy HH:mm"));
        } else ((AQuery) mAQuery.id(R.id.endsButton)).text("");

        if (OrderSchedule.getInstance().isValidData()) {
            // The schedule is rebuilt from scratch on each valid response so old columns never
            // stay behind.
            if (mScheduleLayout.getChildCount() > 0) mScheduleLayout.removeAllViews();
            int i = 0;
            for (OrderSchedule.Schedule scheduleData : OrderSchedule.getInstance().response.data.schedule) {
                // Only the first two schedule days are drawn: i is 0 for the first and 1 for the
                // second, and the third iteration breaks.
                if (i > 1) break;
                LinearLayout linearLayout = new LinearLayout(getActivity());
                // Zero width with weight 1 gives each day column an equal share of the row.
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                linearLayout.setGravity(Gravity.TOP | Gravity.LEFT);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // The date gets Constants.EMPTY_TIME appended so it can be parsed as a date-time
                // before being formatted as MM/dd/yyyy.
                TextView dateTextView = (TextView) getTextView(DateTimeUtil.getTimeFormattedString(scheduleData.date + Constants.EMPTY_TIME, "MM/dd/yyyy"), true);
                linearLayout.addView(dateTextView);
                for (OrderSchedule.Time timeData : scheduleData.times) {
                    TextView timeTextView = (TextView) getTextView(DateTimeUtil.getTimeFormattedString(timeData.time, " HH:mm"), false);
                    linearLayout.addView(timeTextView);
                }
                mScheduleLayout.addView(linearLayout);
                i++;
            }
            ((AQuery) mAQuery.id(R.id.showScheduleTitleTextView)).visible();
        } else {
            ((AQuery) mAQuery.id(R.id.showScheduleTitleTextView)).gone();
            if (mScheduleLayout.getChildCount() > 0) mScheduleLayout.removeAllViews();
        }
    }

    private View getTextView(String text, boolean isText) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Bold is used for the day headers; time rows stay in the default typeface.
        if (isText) textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setText(text);
        return textView;
    }

    /**
     * Shared by both dropdown builders and the button's click handler. A click does nothing while
     * it is still null.
     */
    PopupMenu popupMenu = null;

    private PopupMenu getPopupMenu(FragmentActivity activity, View view) {
        return new PopupMenu(activity, view);
    }

    private final CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The tag set by setRadioButtons: 1 for starting buttons, 2 for calculation buttons.
            int flag = TextUtils.getIntegerValue(compoundButton.getTag().toString());
            // Only newly checked buttons matter, so unchecking in a radio group does not cause an
            // extra service call.
            if (isChecked) {
                switch (flag) {
                    case 1:
                        mStartingSelected = compoundButton.getText().toString().toLowerCase();
                        break;
                    case 2:
                        mCalculationSelected = compoundButton.getText().toString().toLowerCase();
                        break;
                }
                performServiceCall(false);
            }
        }
    };

    private void addOrderForMedOrInfusion() {
        HashMap<String, String> reqParams = new HashMap<>();
        reqParams.put("title", "" + mSelectedMedication);
        // validateForm(true) has already ensured mSelectedRoute is non-null.
        reqParams.put("route", "" + mSelectedRoute.id);
        // PRN is sent as "1" or "0" from the checkbox, which infusion hides, so an unchanged
        // hidden box sends its current state.
        reqParams.put("prn", mAQuery.id(R.id.chk_prn).getCheckBox().isChecked() ? "1"
                : "0");
        reqParams.put("calculation_number", "" + mForEditText.getText());
        reqParams.put("calculation_type", "" + mCalculationSelected);
        reqParams.put("frequency", "" + mFrequencySelected.get("id"));
        reqParams.put("comments", "" + mCommentEditText.getText());
        reqParams.put("pid", "" + mSelectedPatient.pid);
        reqParams.put("entity", "" + mSelectedEntity);
        reqParams.put("entity_id", "" + mSelectedMedicationId);
        reqParams.put("provider_id", "" + AppData.getUserId());
        reqParams.put("starting", "" + mStartingSelected);
        // Orders send the unit name, while addPrescriptionForMed sends the unit id.
        reqParams.put("unit", "" + mUnitSelected.get("name"));
        reqParams.put("dosage", "" + mMedicationEditText.getText());
        reqParams.put("sign_status", "" + mSelectedOrderStatus);

        reqParams.put("start_time", "" + DateTimeUtil.getServerTimeFormattedString(mAQuery.id(R.id.startsButton).getText() + ""));
        reqParams.put("encounter", mSelectedPatient.getLastCcmEncounterId());
        mPatientOrderService.addOrderCall(reqParams, new CallBack(this, "addOrderCallBack"));
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    /**
     * This method check all the data according to calling screen  if user is filled any information of clear order is not null
     */
    private void showDiscardConfirmation() {

        boolean isAnyTextEntry = false;
        // The medication-type forms look at medication, dose, unit and route.
        // setSpinnerAdapterWithSelection presets the route, so mSelectedRoute is usually non-null
        // and these forms usually ask first.
        if (mOrderTemplateId == mCCMMedKey || mSelectedEntity.equalsIgnoreCase("medication") || mSelectedEntity.equalsIgnoreCase("infusion")) {
            if (mSelectedMedication != null || mMedicationAutoCompleteTextView.getText().length() > 0
                    || mMedicationEditText.getText().length() > 0 || !mUnitSelected.isEmpty()
                    || mUnitMedicationAutoComplete.getText().length() > 0 || mSelectedRoute != null) {
                isAnyTextEntry = true;
            }
        } else {
            // The general form checks title and priority. The priority is preset from the first
            // menu item whenever the list is non-empty.
            if (mOrderTitleEditText.getText().length() > 0 || mSelectedPriority != null) {
                isAnyTextEntry = true;
            }
        }
        // The form closes without asking only when no frequency is chosen, nothing was entered,
        // and no starting is chosen (starting is ignored for CCM).
        if ((mFrequencySelected.isEmpty() && (mStartingSelected == null || mOrderTemplateId == mCCMMedKey))
                && !isAnyTextEntry) {
            super.onCustomBackPress();
        } else {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int flag) {
                    // Only flag 0 from the dialog leaves the screen; any other choice keeps the
                    // form open.
                    if (flag == 0) {
                        OrderFormFragment.super.onCustomBackPress();
                    }
                }
            });
        }
    }

    private void addPrescriptionForMed() {

        HashMap<String, String> reqParams = new HashMap<>();
        // The medication name is sent under both medication_name and drug.
        reqParams.put("medication_name", "" + mSelectedMedication);
        reqParams.put("drug", "" + mSelectedMedication);
        reqParams.put("route", "" + mSelectedRoute.id);
        reqParams.put("prn", mAQuery.id(R.id.chk_prn).getCheckBox().isChecked() ? "1"
                : "0");
        // The chosen frequency id is sent as "interval" for prescriptions.
        reqParams.put("interval", "" + mFrequencySelected.get("id"));
        reqParams.put("comments", "" + mCommentEditText.getText());
        reqParams.put("pid", "" + mSelectedPatient.pid);
        reqParams.put("unit", "" + mUnitSelected.get("id"));
        reqParams.put("dosage", "" + mMedicationEditText.getText());

        // Converts the buttons' MM/dd/yyyy text to yyyy-MM-dd, reversing the conversion done in
        // populateCCMMedication.
        reqParams.put("start_date", "" + DateTimeUtil.getSimpleFormattedDate("MM/dd/yyyy",
                "yyyy-MM-dd", mAQuery.id(R.id.startsButton).getText() + ""));
        reqParams.put("end_date", "" + DateTimeUtil.getSimpleFormattedDate("MM/dd/yyyy",
                "yyyy-MM-dd", mAQuery.id(R.id.endsButton).getText() + ""));
        reqParams.put("encounter", mSelectedPatient.getLastCcmEncounterId());
        reqParams.put("drug_id", mSelectedMedicationId);
        // Adding the CCM record's id makes the request refer to that existing medication; without
        // it a new one is sent.
        if (mSelectedCCMMed != null && mSelectedCCMMed.id != null) {
            reqParams.put("id", mSelectedCCMMed.id + "");
        }
        mPatientOrderService.addPrescriptionCall(reqParams, new CallBack(this, "addPrescriptionCallBack"));

    }

    /**
     * Returns true as soon as one check fails, after showing that check's toast, so the user sees
     * one problem at a time. isFor selects the medication checks instead of the title and priority
     * checks.
     */
    private boolean validateForm(boolean isFor) {
        if (isFor) {
            // Fails only when the name was never set and the field is empty. After the field is
            // cleared the name is "", not null, so this check passes.
            if (mSelectedMedication == null && mMedicationAutoCompleteTextView.getText().length() == 0) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please choose a medication");
                return true;
            } else if (mMedicationEditText.getText() == null || mMedicationEditText.getText().length() == 0) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter the dosage first");
                return true;
            } else if (mUnitSelected.isEmpty() || mUnitMedicationAutoComplete.getText() == null || mUnitMedicationAutoComplete.getText().length() == 0) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter the dosage unit first");
                return true;
            } else if (mSelectedRoute == null) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please choose a route");
                return true;
            }
        } else {
            if (mOrderTitleEditText.getText().length() == 0) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter the title first");
                return true;
            } else if (mSelectedPriority == null) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please choose the priority first");
                return true;
            }
        }
        // Frequency is required for every form; starting is required for all but CCM medication.
        if (mFrequencySelected.isEmpty()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please select any frequency");
            return true;
        } else if (mStartingSelected == null && mOrderTemplateId != mCCMMedKey) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please choose starting first");
            return true;
        }
        return false;
    }

    public void addPrescriptionCallBack(Object callerObject, Object iServiceModel) {
        GeneralModel.getInstance().setList((GeneralModel) iServiceModel);
        String status = "" + GeneralModel.getInstance().response.code;
        // The server message is shown on every outcome; only code "0" closes the form.
        ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message);
        if (status.equalsIgnoreCase("0")) {
            popupBack();
        }
    }

    public void orderTemplateDataCallBack(Object callerObject, Object iServiceModel) {
        OrderTemplateData.getInstance().setOrderTemplateList((OrderTemplateData) iServiceModel);
        // Null template data leaves the form as the user sees it.
        if (OrderTemplateData.getInstance().response.data == null) return;
        OrderTemplateData.Response response = OrderTemplateData.getInstance().response;
        Frequency.ListData freqDataList = getFrequency(response.data.frequency);
        if (freqDataList != null) {
            // The frequency text is set before "For", because this setText fires the watcher that
            // clears "For".
            mFrequencyAutoCompleteTextView.setText(freqDataList.name);
            mFrequencySelected.put("id", freqDataList.id);
            mFrequencySelected.put("name", freqDataList.name);
        }
        // Setting "For" fires its watcher, which requests a schedule using the frequency filled
        // above.
        mForEditText.setText(response.data.calculation_number + "");
        mStartingSelected = response.data.starting;
        mCalculationSelected = response.data.calculation_type;
        // The buttons already carry mCheckChangeListener from populateDropdownMenu, so checking
        // them here also requests a fresh schedule.
        setRadioButtons(mStartingSelected, mStartingIds, 1);
        setRadioButtons(mCalculationSelected, mCalculationIds, 2);
        // Matches the template's priority key and shows its value. Only the button text changes;
        // mSelectedPriority keeps the value chosen earlier.
        for (Priority.Data priority : Priority.getInstance().response.data) {
            if (priority.key.equals(response.data.priority)) {
                ((AQuery) mAQuery.id(R.id.priorityButton)).text(priority.value + "");
                break;
            }
        }
        mCommentEditText.setText(response.data.comment + "");
        // Fills the question buttons and shows the question block when the template carries
        // questions.
        updateQuestionLayout(response.data.question);
    }

    public void addOrderCallBack(Object callerObject, Object iServiceModel) {
        GeneralModel.getInstance().setList((GeneralModel) iServiceModel);
        // Only code "0" counts as success; any other code shows the server message and keeps the
        // form open.
        if (GeneralModel.getInstance().response.code.equals("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "" + GeneralModel.getInstance().response.message);
            Util.hideKeyboardOfEditText(mCommentEditText, getActivity());

            // A new, non-CCM order returns to the add-order fragment and sets the pager position
            // to 2. Edits and CCM orders pop one level back.
            if (mMedicationObj == null && mOrderTemplateId != mCCMMedKey) {
                Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_ADD_ORDER);
                DocToMeApplication.prefs.setPagerPosition(2);
            } else {
                popupBack();
            }

        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "" + GeneralModel.getInstance().response.message);
        }
    }

    private void updateQuestionLayout(OrderTemplateData.Question question) {
        // A null question leaves the buttons and the question block as they are.
        if (question != null) {
            ((AQuery) mAQuery.id(R.id.isPregnantButton)).text(question.is_pregnant);
            ((AQuery) mAQuery.id(R.id.transferButton)).text(question.reason_for_order);
            ((AQuery) mAQuery.id(R.id.telemetryButton)).text(question.telemetry);
            ((AQuery) mAQuery.id(R.id.precautionButton)).text(question.isolation);
            ((AQuery) mAQuery.id(R.id.rediologisttButton)).text(question.radiologist_edit_rights);
            ((AQuery) mAQuery.id(R.id.questionsLinearLayout)).visible();
        }
    }

    private void setSpinnerAdapterWithSelection(final int spinnerId, final
    ArrayList<Priority.Data> priorityDataList, final ArrayList<MedicationFormList.Routes> routeList) {
        // A non-empty route list takes priority over the priority list, and the first entry of
        // whichever list is used becomes the default selection.
        if (routeList != null && !routeList.isEmpty()) {
            popupMenu = getPopupMenu(getActivity(), mAQuery.id(spinnerId).getButton());
            mSelectedRoute = routeList.get(0);
            // Menu item ids are list indices, which lets the click listener map an item straight
            // back to its list entry.
            for (int i = 0, routeListSize = routeList.size(); i < routeListSize; i++) {
                MedicationFormList.Routes item = routeList.get(i);
                addPopMnuItems(popupMenu, i, item.name);
            }
        } else if (priorityDataList != null && !priorityDataList.isEmpty()) {
            mSelectedPriority = priorityDataList.get(0);
            popupMenu = getPopupMenu(getActivity(), mAQuery.id(spinnerId).getButton());
            for (int i = 0, size = priorityDataList.size(); i < size; i++) {
                Priority.Data item = priorityDataList.get(i);
                addPopMnuItems(popupMenu, i, item.value);
            }
        }
        // If both lists were null or empty, popupMenu keeps any earlier value, which is null on
        // first use.
        if (popupMenu != null) {
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ((AQuery) mAQuery.id(spinnerId)).text(item.getTitle());
                    // routeList being non-null decides which selection field the clicked index
                    // updates.
                    if (routeList != null) mSelectedRoute = routeList.get(item.getItemId());
                    else {
                        mSelectedPriority = priorityDataList.get(item.getItemId());
                    }
                    // Returning false leaves the click unconsumed.
                    return false;
                }
            });
        }
        mAQuery.id(spinnerId).getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupMenu != null) popupMenu.show();
            }
        });
    }

    private void addPopMnuItems(PopupMenu popupMenu, int index, String title) {
        // The item id is the caller's index, which the menu listeners use as a list position.
        popupMenu.getMenu().add(Menu.NONE, index, Menu.NONE, title);
    }

    /**
     * Tags each button with indicator for mCheckChangeListener and checks only the one whose
     * lowercased text equals selectedTitle. Stored values must therefore be lowercase button text,
     * and null checks none.
     */
    private void setRadioButtons(String selectedTitle, int[] radioButtonIdArray, int indicator) {

        for (int id : radioButtonIdArray) {
            RadioButton radioButton = (RadioButton) mAQuery.id(id).tag(indicator).getView();
            String title = ((RadioButton) radioButton).getText().toString().toLowerCase();
            if (title.equals(selectedTitle)) radioButton.setChecked(true);
            else radioButton.setChecked(false);
            // The listener is attached after setChecked here, so on the first call the checks
            // above do not trigger a service call.
            radioButton.setOnCheckedChangeListener(mCheckChangeListener);
        }
    }

    /**
     * @param forStartTime true when the start time was picked; updates the schedule dates
     */
    private void performServiceCall(boolean forStartTime) {
        // Without a frequency no schedule can be asked for, so nothing is sent.
        if (!mFrequencySelected.isEmpty()) {
            String startTime = "";
            // For ordinary changes the start time is sent only for "timed" or "today" starts; for
            // example, a "stat" start sends "". A picked start time is always sent.
            if (!forStartTime) {
                if (mStartingSelected != null && (mStartingSelected.equals("timed") ||
                        mStartingSelected.equals("today")))
                    startTime = DateTimeUtil.getServerTimeFormattedString(mAQuery.id(R.id.startsButton).getText().toString());
            } else
                startTime = DateTimeUtil.getServerTimeFormattedString(mAQuery.id(R.id.startsButton).getText().toString());

            // Fields are sent as text, so a null calculation or starting goes out as "null". The
            // reply goes to orderScheduleUpdateCallBack.
            mPatientOrderService.getChangedTemplateData(mFrequencySelected.get("id") + "", mForEditText.getText().toString() + "", mCalculationSelected + "",
                    mStartingSelected + "", startTime, new CallBack(this, "orderScheduleUpdateCallBack"));
        }
    }

    /**
     * All five question buttons share one listener, which branches on the clicked view's id.
     */
    private void handleQuestionLayout() {
        mAQuery.id(R.id.isPregnantButton).getButton().setOnClickListener(mQuestionsBtnClickListener);
        mAQuery.id(R.id.transferButton).getButton().setOnClickListener(mQuestionsBtnClickListener);
        mAQuery.id(R.id.telemetryButton).getButton().setOnClickListener(mQuestionsBtnClickListener);
        mAQuery.id(R.id.precautionButton).getButton().setOnClickListener(mQuestionsBtnClickListener);
        mAQuery.id(R.id.rediologisttButton).getButton().setOnClickListener(mQuestionsBtnClickListener);
    }

    private View.OnClickListener mQuestionsBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new menu is built on every click, so options never pile up between opens.
            PopupMenu popupMenu = getPopupMenu(getActivity(), v);
            final int resourceId = v.getId();
            switch (resourceId) {
                case R.id.isPregnantButton:
                    addQuestionListToMenu(popupMenu, Constants.mPregnancyOptionList);
                    break;
                case R.id.transferButton:
                    addQuestionListToMenu(popupMenu, Constants.mReasonOptionList);
                    break;
                case R.id.telemetryButton:
                    addQuestionListToMenu(popupMenu, Constants.mSimpleOptionList);
                    break;
                case R.id.precautionButton:
                    addQuestionListToMenu(popupMenu, Constants.mSimpleOptionList);
                    break;
                case R.id.rediologisttButton:
                    addQuestionListToMenu(popupMenu, Constants.mSimpleOptionList);
                    break;
            }
            // The menu is shown before the click listener is set; that still works because a
            // selection happens only after a later user tap.
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    ((AQuery) mAQuery.id(resourceId)).text(menuItem.getTitle());
                    return false;
                }
            });
        }
    };

    private void addQuestionListToMenu(PopupMenu popupMenu, String[] questionArray) {
        // Item ids are array indices, though the question menus read only item titles.
        for (int i = 0, length = questionArray.length; i < length; i++) {
            addPopMnuItems(popupMenu, i, questionArray[i]);
        }
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // The bottom buttons are hidden while the keyboard is up and shown again when it closes.
        if (show)
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).gone();
        else ((AQuery) mAQuery.id(R.id.llBottomButtons)).visible();
    }

}
