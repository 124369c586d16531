/*
 * Shows a form for recording an immunization for a patient and posts the entered values to the
 * immunization service. onCreate reads the patient and an optional existing immunization from the
 * arguments. onViewCreated then binds the inputs, the two autocomplete fields and the click
 * handlers, and pre-fills the form when an immunization was passed. Popup menus and autocomplete
 * picks store the chosen value in each view's tag, and the date pickers store converted strings in
 * fields. saveImmunization reads those tags and fields, validates them in a fixed order and sends
 * one request, and addImmunizationCallBack reports the result and leaves the screen.
 */
package fragments.Immunization;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import models.CareTeamModel;
import models.GeneralModel;
import models.ImmunizationModel;
import models.Patient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.CareTeamService;
import services.DoctorService;
import services.ImmunizationService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.volley.ServiceUtil;

/**
 * Form fragment that receives its own clicks; onClick dispatches on the clicked view's id to the
 * pickers, popups, save and cancel.
 */
public class AddPatientImmunizationsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the optional immunization and onCreate reads it
     * back.
     */
    private static final String IMMUNIZATION_OBJECT_KEY = "immunization_object_key";
    /**
     * Choices offered by showAdminUnitsPopup; the picked title becomes both the text and the tag
     * of the units view.
     */
    private static final String[] Admin_amount_units = new String[]{"mg/1cc", "mg/2cc", "mg/3cc", "mg/4cc", "mg/5cc", "mcg", "grams", "mg/ml", "mg", "mg/5ml", "gram", "%"};
    /**
     * Choices offered by showAdminRoutsPopup; the picked title is sent as "route".
     */
    private static final String[] Admin_routs = new String[]{"Per Rectum", "To Skin", "To Affected Area", "Sublingual", "OS", "OD", "OU", "SQ", "IV", "Per Nostril", "Both Ears", "Left Ear", "Right Ear", "By Mouth", "in the Rectum", "Rectal", "Oral", "apply on the skin", "intravenous"};
    /**
     * Choices offered by showAdminSitePopup; the picked title is sent as "administration_site".
     */
    private static final String[] Admin_sites = new String[]{"Arm", "Buttock", "Chest X-ray PA & Lat", "Other"};
    private ImmunizationService             mImmunizationService;
    // Auto Complete Text
    private AutoCompleteTextView            administratorAutoCompleteText;
    /**
     * Its tag, not its text, holds the selected CVX code that saveImmunization sends.
     */
    private AutoCompleteTextView            cvxAutoCompleteTextView;
    /**
     * True only when an immunization was supplied in the arguments; it makes onViewCreated
     * pre-fill the form.
     */
    private boolean                         isEditMode            = false;
    // Edit Texts
    private EditText                        etAmountAdmin;
    private EditText                        etLotNumber;
    private EditText                        etManufacturer;
    private EditText                        etNote;
    /**
     * Administered date in the converted format, written only by the time-set listener in onClick;
     * it stays empty until a time is picked, and empty fails validation.
     */
    private String                          admin_date            = "";
    /**
     * Expiration date set by the same picker flow as admin_date; it is both validated and sent as
     * "expiration_date".
     */
    private String                          mExpiration_date               = "";
    /**
     * Info statement date from the picker, sent as "education_date".
     */
    private String                          info_date             = "";
    /**
     * Immunization passed in for editing, or null when the form starts empty.
     */
    private ImmunizationModel.Immunization  mImmunization;
    /**
     * VIS statement date from the picker, sent as "vis_date".
     */
    private String                          VIS_date              = "";
    /**
     * Used to fetch the care team when the CareTeamModel cache holds no valid data.
     */
    private CareTeamService                 careTeamService;
    /**
     * When a CVX suggestion is picked, shows its name in the field and keeps its code in the tag,
     * so the code rather than the visible text is what gets saved.
     */
    private AdapterView.OnItemClickListener cvxAutoCompleteItemClickListener =
                                                                            new AdapterView.OnItemClickListener() {
                                                                                @Override
                                                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                                    HashMap<String, String> item = ((CVXAutoCompleteTextAdapter) parent.getAdapter()).getItem(position);
                                                                                    cvxAutoCompleteTextView.setText(item.get("name"));
                                                                                    cvxAutoCompleteTextView.setTag(item.get("code"));
                                                                                }
                                                                            };
    /**
     * When an administrator name is picked, stores the matching care-team id in the tag; if no
     * member matches, the tag becomes "" and validation later rejects it.
     */
    AdapterView.OnItemClickListener adminAutoCompleteListener = new AdapterView.OnItemClickListener() {
                                                      @Override
                                                      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                          String selectedAdmin = (String) ((ArrayAdapter) parent.getAdapter()).getItem(position);
                                                          String adminId = getAdminByID(selectedAdmin);
                                                          administratorAutoCompleteText.setText(selectedAdmin);
                                                          administratorAutoCompleteText.setTag(adminId);
                                                      }
                                                  };
    
    /**
     * Empty public constructor, which Android needs to recreate the fragment; use newInstance to
     * supply arguments.
     */
    public AddPatientImmunizationsFragment() {
    }
    
    /**
     * Packs the patient and the immunization into the arguments. Passing null for the immunization
     * opens the form in add mode, because onCreate enables edit mode only for a non-null value.
     */
    public static AddPatientImmunizationsFragment newInstance(Patient patient, ImmunizationModel.Immunization immunization) {
        AddPatientImmunizationsFragment fragment = new AddPatientImmunizationsFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        args.putSerializable(IMMUNIZATION_OBJECT_KEY, immunization);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient must be set here, before onViewCreated, because getCareTeamList reads
        // its pid and last case id.
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        mImmunization = (ImmunizationModel.Immunization) getArguments().getSerializable(IMMUNIZATION_OBJECT_KEY);
        if (mImmunization != null) {
            isEditMode = true;
        }
        // Both services are created in onCreate so that they already exist when onViewCreated
        // builds the adapters and possibly fetches the care team.
        mImmunizationService = new ImmunizationService(getActivity());
        careTeamService = new CareTeamService(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_immunizations, container, false);
        // The AQuery helper is scoped to this view and is used for every later id lookup.
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cvxAutoCompleteTextView = Util.getFloatingLabelAutoCompleteTextView(mAQuery, R.id.immunization_CVX_autoComplete, "Search CVX Code");
        administratorAutoCompleteText = Util.getFloatingLabelAutoCompleteTextView(mAQuery, R.id.immunization_administrator_autoCompleteText, "Search Immunization Administrator");
        // This has to follow the two autocomplete lookups above, since it installs adapters and
        // listeners on those views.
        setAutoCompleteAdapter();
        etAmountAdmin = Util.getNumberFloatingInput(mAQuery, "Amount Administered", R.id.immunization_amount_admin, 0, false);
        etManufacturer = Util.getFloatingLabelInput(mAQuery, "Immunization Manufacturer", R.id.immunization_manufacturer, 0, false);
        etLotNumber = Util.getFloatingLabelInput(mAQuery, "Immunization Lot Number", R.id.immunization_lot_number, 0, false);
        etNote = Util.getFloatingLabelCommentInput(mAQuery, "Note", R.id.immunization_note_editText, false);
        mAQuery.id(R.id.immunization_admin_date_time).clicked(this);
        mAQuery.id(R.id.immunization_exp_date).clicked(this);
        mAQuery.id(R.id.immunization_info_date).clicked(this);
        mAQuery.id(R.id.immunization_VIS_statements_date).clicked(this);
        mAQuery.id(R.id.Immunization_admin_units).clicked(this);
        mAQuery.id(R.id.immunization_rout_popup).clicked(this);
        mAQuery.id(R.id.immunization_admin_site_popup).clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).clicked(this);
        
        // Each date view carries its own resource id as its tag; the popup and autocomplete views
        // below get "" instead.
        mAQuery.id(R.id.immunization_admin_date_time).tag(R.id.immunization_admin_date_time);
        mAQuery.id(R.id.immunization_exp_date).tag(R.id.immunization_exp_date);
        mAQuery.id(R.id.immunization_info_date).tag(R.id.immunization_info_date);
        mAQuery.id(R.id.immunization_VIS_statements_date).tag(R.id.immunization_VIS_statements_date);
        // Tags start as "" so that saveImmunization's getTag().toString() has a value to read, and
        // an unselected choice then fails isValidString.
        mAQuery.id(R.id.Immunization_admin_units).tag("");
        mAQuery.id(R.id.immunization_rout_popup).tag("");
        mAQuery.id(R.id.immunization_admin_site_popup).tag("");
        cvxAutoCompleteTextView.setTag("");
        administratorAutoCompleteText.setTag("");
        
        // Pre-filling runs after the "" defaults are set, so the values from the passed
        // immunization replace them.
        if (isEditMode) {
            setDataToViews();
        }
    }
    
    /**
     * Copies the immunization into the view texts and also into the tags that saveImmunization
     * reads. The administrator tag gets administered_by as stored rather than an id looked up
     * through getAdminByID.
     */
    private void setDataToViews() {
        cvxAutoCompleteTextView.setText(mImmunization.cvx_code);
        mAQuery.id(R.id.immunization_admin_date_time).text(mImmunization.administered_date);
        etAmountAdmin.setText(mImmunization.amount_administered);
        mAQuery.id(R.id.Immunization_admin_units).text(mImmunization.amount_administered_unit);
        mAQuery.id(R.id.immunization_exp_date).text(mImmunization.expiration_date);
        etManufacturer.setText(mImmunization.manufacturer);
        etLotNumber.setText(mImmunization.lot_number);
        administratorAutoCompleteText.setText(mImmunization.administered_by);
        mAQuery.id(R.id.immunization_info_date).text(mImmunization.education_date);
        mAQuery.id(R.id.immunization_VIS_statements_date).text(mImmunization.vis_date);
        mAQuery.id(R.id.immunization_rout_popup).text(mImmunization.route);
        mAQuery.id(R.id.immunization_admin_site_popup).text(mImmunization.administration_site);
        etNote.setText(mImmunization.note);
        mAQuery.id(R.id.Immunization_admin_units).tag(mImmunization.amount_administered_unit);
        mAQuery.id(R.id.immunization_rout_popup).tag(mImmunization.route);
        mAQuery.id(R.id.immunization_admin_site_popup).tag(mImmunization.administration_site);
        cvxAutoCompleteTextView.setTag(mImmunization.cvx_code);
        administratorAutoCompleteText.setTag(mImmunization.administered_by);
    }
    
    /**
     * Suggestions start after three typed characters (setThreshold(3)), so typing "inf" is the
     * first input that runs the CVX filter.
     */
    private void setAutoCompleteAdapter() {
        cvxAutoCompleteTextView.setAdapter(new CVXAutoCompleteTextAdapter(getActivity(), R.layout.autocomplete_text));
        cvxAutoCompleteTextView.setThreshold(3);
        cvxAutoCompleteTextView.setOnItemClickListener(cvxAutoCompleteItemClickListener);
        setAdminAutoCompleteTextAdapter();
    }
    
    /**
     * Rebuilds the administrator adapter from the current care-team names. It runs once from
     * setAutoCompleteAdapter and again from getCareTeamDataCallBack after a successful fetch.
     */
    private void setAdminAutoCompleteTextAdapter() {
        ArrayList<String> list = getCareTeamList();
        ArrayAdapter<String> adminAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);
        administratorAutoCompleteText.setAdapter(adminAdapter);
        administratorAutoCompleteText.setThreshold(3);
        administratorAutoCompleteText.setOnItemClickListener(adminAutoCompleteListener);
    }
    
    /**
     * Linear, case-insensitive search of the cached care team by userName. The first match wins
     * when names repeat, and "" is returned when the data is null or nothing matches.
     */
    private String getAdminByID(String name) {
        if (CareTeamModel.getInstance().response.data != null) {
            for (CareTeamModel.CareTeam doctor : CareTeamModel.getInstance().response.data) {
                if (doctor.userName.equalsIgnoreCase(name))
                    return doctor.id;
            }
        }
        return "";
    }
    
    /**
     * Returns the cached names when CareTeamModel reports valid data. Otherwise it starts a fetch
     * and returns an empty list at once, and the adapter is filled later by the callback.
     */
    private ArrayList<String> getCareTeamList() {
        ArrayList<String> list = new ArrayList<String>();
        if (CareTeamModel.getInstance().isDataValid()) {
            for (CareTeamModel.CareTeam doctor : CareTeamModel.getInstance().response.data) {
                list.add(doctor.userName);
            }
        } else {
            // The CallBack names getCareTeamDataCallBack as its target, so that public method has
            // to keep this exact name and signature.
            careTeamService.getCareTeam(mSelectedPatient.pid, mSelectedPatient.getLastCcmCaseId(), new CallBack(this, "getCareTeamDataCallBack"), false);
        }
        return list;
    }
    
    /**
     * Stores the fetched model in the CareTeamModel singleton and rebuilds the adapter only when
     * the response code is "0"; for other codes the administrator list stays empty.
     */
    public void getCareTeamDataCallBack(Object caller, Object model) {
        CareTeamModel.getInstance().setList((CareTeamModel) model);
        if (CareTeamModel.getInstance().response.code.equalsIgnoreCase("0")) {
            setAdminAutoCompleteTextAdapter();
        }
    }
    
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                popupBack();
                break;
                
            case R.id.btnSave:
                saveImmunization();
                break;
                
            // Opens the time and date pickers on the clicked view. The listener then reads that
            // view's text, so it depends on the picker writing the chosen value into the view
            // before calling back.
            case R.id.immunization_admin_date_time:
                DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), v, false, false);
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false);
                DateTimePickerUtil
                        .getInstance()
                        .setOnTimeSetCustomListener(
                                                    new DateTimePickerUtil.OnTimeSetCustomListener() {
                                                        @Override
                                                        public void onTimeSetCustom() {
                                                            // Converts the picker's view text between the
                                                            // "MM/dd/yyyy HH:mm" and "yyyy-MM-dd HH:mm" patterns
                                                            // and keeps the result for saving.
                                                            admin_date = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm",
                                                                                                       ((TextView) v).getText() + "");
                                                        }
                                                    });
                break;
                
            // Same picker flow as the administered date, with the result stored in
            // mExpiration_date.
            case R.id.immunization_exp_date:
                DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), v, false, false);
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false);
                DateTimePickerUtil
                        .getInstance()
                        .setOnTimeSetCustomListener(
                                                    new DateTimePickerUtil.OnTimeSetCustomListener() {
                                                        @Override
                                                        public void onTimeSetCustom() {
                                                            mExpiration_date = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm",
                                                                                                             ((TextView) v).getText() + "");
                                                        }
                                                    });
                break;
                
            // Same picker flow, with the result stored in info_date for "education_date".
            case R.id.immunization_info_date:
                DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), v, false, false);
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false);
                DateTimePickerUtil
                        .getInstance()
                        .setOnTimeSetCustomListener(
                                                    new DateTimePickerUtil.OnTimeSetCustomListener() {
                                                        @Override
                                                        public void onTimeSetCustom() {
                                                            info_date = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm",
                                                                                                      ((TextView) v).getText() + "");
                                                        }
                                                    });
                break;
                
            // Same picker flow, with the result stored in VIS_date for "vis_date".
            case R.id.immunization_VIS_statements_date:
                DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), v, false, false);
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false);
                DateTimePickerUtil
                        .getInstance()
                        .setOnTimeSetCustomListener(
                                                    new DateTimePickerUtil.OnTimeSetCustomListener() {
                                                        @Override
                                                        public void onTimeSetCustom() {
                                                            VIS_date = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm",
                                                                                                     ((TextView) v).getText() + "");
                                                        }
                                                    });
                break;
                
            case R.id.Immunization_admin_units:
                showAdminUnitsPopup(v);
                break;
                
            case R.id.immunization_rout_popup:
                showAdminRoutsPopup(v);
                break;
                
            case R.id.immunization_admin_site_popup:
                showAdminSitePopup(v);
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Adapter class for Auto Complete.
     *
     */
    private class CVXAutoCompleteTextAdapter extends ArrayAdapter<HashMap<String, String>> implements Filterable {
        LayoutInflater               mInflater;
        /**
         * Row layout inflated by getView; the layout given to super is not used for rows.
         */
        int                          viewRes;
        /**
         * Replaced as a whole by publishResults on every filter pass; it starts empty.
         */
        ArrayList<HashMap<String, String>> suggestions = new ArrayList<HashMap<String, String>>();
        /**
         * Set only when the typed text is empty, and then to a new empty list.
         */
        ArrayList<HashMap<String, String>> tempList;
        /**
         * Created with the adapter.
         */
        DoctorService                doctorService     = new DoctorService(getActivity());
        
        public CVXAutoCompleteTextAdapter(Context context, int textviewResId) {
            super(context, android.R.layout.simple_dropdown_item_1line);
            this.viewRes = textviewResId;
            mInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            return suggestions.size();
        }
        
        @Override
        public HashMap<String, String> getItem(int position) {
            return suggestions.get(position);
        }
        
        /**
         * Reuses recycled rows through the ViewHolder stored in the tag. Only the "name" entry is
         * bound to the row text, and any failure while binding is logged and the row is returned
         * unchanged.
         */
        @Override
        public View getView(int position, View convert, ViewGroup parent) {
            View v;
            ViewHolder holder;
            if (convert == null) {
                holder = new ViewHolder();
                v = mInflater.inflate(viewRes, null, false);
                holder.textView = (TextView) v.findViewById(R.id.autocomplete_name);
                holder.code_textview = (TextView) v.findViewById(R.id.autocomplete_codeText);
                // The code text view is made visible when a row is first created.
                holder.code_textview.setVisibility(View.VISIBLE);
                v.setTag(holder);
            } else {
                v = convert;
                holder = (ViewHolder) v.getTag();
            }
            try {
                HashMap<String, String> p = getItem(position);
                holder.textView.setText(p.get("name"));
            } catch (Exception e) {
                Logger.log("AutoComplete! " + e.toString());
            }
            return v;
        }
        
        @Override
        public Filter getFilter() {
            // Returns a new Filter on each call, so every Filter instance has its own lock.
            return new Filter() {
                Object lock = new Object();
                
                // Runs on the filter's worker thread, which is why the blocking HTTP call inside
                // autocomplete can run here. Non-empty text fetches matches from the server, and
                // empty text yields an empty result.
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<HashMap<String, String>> tempList;
                    if (constraint != null && constraint.length() != 0) {
                        // Both branches use the same lock object for this Filter instance.
                        synchronized (lock) {
                            tempList = autocomplete(constraint.toString());
                            results.count = tempList.size();
                            results.values = tempList;
                        }
                    } else {
                        synchronized (lock) {
                            CVXAutoCompleteTextAdapter.this.tempList = new ArrayList<HashMap<String, String>>();
                            results.count = CVXAutoCompleteTextAdapter.this.tempList.size();
                            results.values = CVXAutoCompleteTextAdapter.this.tempList;
                        }
                    }
                    return results;
                }
                
                // Runs on the UI thread. It swaps in the new suggestions, then redraws when any
                // exist, or invalidates the list when the count is 0 so the dropdown shows
                // nothing.
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null)
                        suggestions = (ArrayList<HashMap<String, String>>) results.values;
                    else
                        suggestions = new ArrayList<HashMap<String, String>>();
                    if (results.count > 0)
                        notifyDataSetChanged();
                    else
                        notifyDataSetInvalidated();
                }
            };
        }
        
    }
    
    /**
     * View Holder class for Auto Complete Adapter.
     *
     */
    private class ViewHolder {
        /**
         * Shows the suggestion name.
         */
        TextView textView;
        /**
         * Made visible in getView.
         */
        TextView code_textview;
    }
    
    /**
     * Formats the user token and the typed text into the CVX search URL template, calls it
     * synchronously and parses the body. It must only be called off the main thread, as
     * performFiltering does.
     */
    private ArrayList<HashMap<String, String>> autocomplete(String input) {
        ArrayList<HashMap<String, String>> resultList = null;
        String url = String.format(Urls.searchImmunizationCvxUrl(), AppData.getUserToken(), input);
        // callServiceWithHttpConnection returns the response body, which getCvxList parses.
        StringBuilder jsonObject = ServiceUtil.getInstance().callServiceWithHttpConnection(url, false);
        resultList = getCvxList(jsonObject.toString());
        return resultList;
    }
    
    /**
     * Parses a body shaped as {"response": {..., "data": [...]}}, in which "response" and "data"
     * are read as strings and parsed again. Each entry becomes a map with id, name (from
     * code_text) and code. Any parse error is logged and ends parsing, so the caller gets whatever
     * entries were added before the failure, or an empty list.
     */
    private ArrayList<HashMap<String, String>> getCvxList(String json) {
        ArrayList<HashMap<String, String>> cvxList = new ArrayList<HashMap<String, String>>();
        JSONObject jsonObject = null;
        JSONArray userArray = null;
        try {
            jsonObject = new JSONObject(json);
            String resObject = jsonObject.getString("response");
            JSONObject dataObject = new JSONObject(resObject);
            String dataValue = dataObject.getString("data");
            if (dataValue != null) {
                userArray = new JSONArray(dataValue);
                for (int i = 0; i < userArray.length(); i++) {
                    JSONObject user = userArray.getJSONObject(i);
                    HashMap<String, String> hmap = new HashMap<String, String>();
                    hmap.put("id", user.getString("id"));
                    // "name" is the key shown in the dropdown and in the field after a pick, and
                    // "code" is the key kept in the tag.
                    hmap.put("name", user.getString("code_text"));
                    hmap.put("code", user.getString("code"));
                    cvxList.add(hmap);
                }
            }
        } catch (Exception e) {
            Log.d("TAG", e.toString());
        }
        return cvxList;
    }
    
    /**
     * Fills a popup with every unit, using its array index as the item id (for example "mg" gets
     * id 8). A click uses only the item title, which becomes both the view text and the tag that
     * saveImmunization reads.
     */
    private void showAdminUnitsPopup(final View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        final TextView textview = (TextView) view;
        int counter = 0;
        for (String units : Admin_amount_units) {
            popup.getMenu().add(0, counter, 0, units);
            counter++;
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                textview.setText(item.getTitle());
                // The tag, not the visible text, is the value that gets submitted.
                mAQuery.id(view.getId()).tag(item.getTitle());
                return true;
            }
        });
        popup.show();
    }
    
    /**
     * Same popup pattern as showAdminUnitsPopup, built from Admin_routs for the route view.
     */
    private void showAdminRoutsPopup(final View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        final TextView textview = (TextView) view;
        int counter = 0;
        for (String units : Admin_routs) {
            popup.getMenu().add(0, counter, 0, units);
            counter++;
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                textview.setText(item.getTitle());
                mAQuery.id(view.getId()).tag(item.getTitle());
                return true;
            }
        });
        popup.show();
    }
    
    /**
     * Same popup pattern again, built from Admin_sites for the administration site view.
     */
    private void showAdminSitePopup(final View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        final TextView textview = (TextView) view;
        int counter = 0;
        for (String units : Admin_sites) {
            popup.getMenu().add(0, counter, 0, units);
            counter++;
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                textview.setText(item.getTitle());
                mAQuery.id(view.getId()).tag(item.getTitle());
                return true;
            }
        });
        popup.show();
    }
    
    /**
     * Gathers every input, shows a toast and returns at the first empty value, in the order of the
     * checks below, and otherwise sends one add request. Popup choices and autocomplete picks come
     * from view tags, while dates come from the fields that the pickers fill.
     */
    private void saveImmunization() {
        // getTag() is only safe here because onViewCreated set every tag read in this method to at
        // least "".
        String cvxCode = cvxAutoCompleteTextView.getTag().toString();
        String adminDateTime = admin_date;
        String amountAdmin = etAmountAdmin.getText().toString();
        String adminUnits = mAQuery.id(R.id.Immunization_admin_units).getTag().toString();
        String expDate = mExpiration_date;
        String manufacturer = etManufacturer.getText().toString();
        String lotNumber = etLotNumber.getText().toString();
        String adminBy = administratorAutoCompleteText.getTag().toString();
        String infoDate = info_date;
        String visDate = VIS_date;
        String routs = mAQuery.id(R.id.immunization_rout_popup).getTag().toString();
        String adminSite = mAQuery.id(R.id.immunization_admin_site_popup).getTag().toString();
        String note = etNote.getText().toString();
        // The value sent as "pid" comes from AppData.getUserId(), not from mSelectedPatient.
        String patientId = AppData.getUserId();
        
        // Only the note may be empty; every other value has a check below, so the user sees one
        // message at a time.
        if (!isValidString(cvxCode)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Select CVX code and try again.");
            return;
        }
        if (!isValidString(adminDateTime)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Select administered data and try again.");
            return;
        }
        if (!isValidString(amountAdmin)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter amount administered and try again.");
            return;
        }
        if (!isValidString(adminUnits)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Select amount administered unit and try again.");
            return;
        }
        if (!isValidString(expDate)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Select expiration data and try again.");
            return;
        }
        if (!isValidString(manufacturer)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter manufacturer and try again.");
            return;
        }
        if (!isValidString(lotNumber)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter lot number and try again.");
            return;
        }
        if (!isValidString(adminBy)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Select administered by and try again.");
            return;
        }
        if (!isValidString(infoDate)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Select info statement data and try again.");
            return;
        }
        if (!isValidString(visDate)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Select ViS statement data and try again.");
            return;
        }
        if (!isValidString(routs)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Select rout and try again.");
            return;
        }
        
        if (!isValidString(adminSite)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Select administered site and try again.");
            return;
        }
        
        // The keys of this map are the field names of the request; the audit fields and
        // added_erroneously are always sent as empty strings.
        HashMap<String, String> pass = new HashMap<String, String>();
        pass.put("pid", patientId);
        pass.put("administered_date", adminDateTime);
        pass.put("education_date", infoDate);
        pass.put("vis_date", visDate);
        pass.put("expiration_date", mExpiration_date);
        pass.put("cvx_code", cvxCode);
        pass.put("manufacturer", manufacturer);
        pass.put("lot_number", lotNumber);
        pass.put("administered_by_id", adminBy);
        pass.put("note", note);
        pass.put("create_date", "");
        pass.put("update_date", "");
        pass.put("created_by", "");
        pass.put("updated_by", "");
        pass.put("amount_administered", amountAdmin);
        pass.put("amount_administered_unit", adminUnits);
        pass.put("route", routs);
        pass.put("administration_site", adminSite);
        pass.put("added_erroneously", "");
        // The same add call is used whether or not an immunization was passed in. The CallBack
        // target name must match addImmunizationCallBack.
        mImmunizationService.addImmunization(pass, new CallBack(this, "addImmunizationCallBack"),
                                             true);
    }
    
    /**
     * Stores the result in the GeneralModel singleton. A response code of "0" counts as success
     * and closes the screen, and any other code leaves the form open so the user can retry.
     */
    public void addImmunizationCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Immunization add successfully.");
            popupBack();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(),
                                                 "Error occur while adding immunization. Try again.");
        }
    }
    
    /**
     * Returns true for any string of length one or more, including whitespace only. It expects a
     * non-null argument.
     */
    private boolean isValidString(String string) {
        if (!string.isEmpty() && string.length() > 0)
            return true;
        else
            return false;
    }
    
    /**
     * Hides the bottom button row while the keyboard is shown and shows it again when the keyboard
     * closes.
     */
    @Override
    public void showHideKeyboard(boolean isShown) {
        if (isShown)
            mAQuery.id(R.id.llBottomButtons).gone();
        else
            mAQuery.id(R.id.llBottomButtons).visible();
    }
    
}
