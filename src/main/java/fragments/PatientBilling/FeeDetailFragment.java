/*
 * Add-or-edit form for one fee sheet bill line. It keeps its data in memory and talks to the
 * server only for justify code search and the care team. An edit position of -1 means a new line
 * built from the passed code map; any other value indexes the shared PatientBillModel bills list,
 * whose entry fills the form and is changed in place on save. Saving hands the result back to
 * FeeSheetHomeFragment through its static billAdd flag and provider lookup. Marked bills get a
 * read-only form with saving disabled.
 */
package fragments.PatientBilling;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import models.CareTeamModel;
import models.Patient;
import models.PatientBillModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.CareTeamService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;

/**
 * A simple {@link Fragment} subclass.
 */
public class FeeDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The chosen code in add mode, read by the bill type, code and name keys; edit mode reads the
     * stored bill instead.
     */
    private HashMap<String,String> billingDataMap;
    private AutoCompleteTextView justifyAutoComplete;
    /**
     * -1 selects add mode; any other value must be a valid index into the shared bills list.
     */
    private int editPosition;
    private static final String BILLING_DATA = "billingdatamap";
    private static final String BILLING_POSITION = "bill_position";
    private static final String MARKED = "ismarked";
    /**
     * Filled from the chosen search suggestion. Only justify_code is read when saving, and an
     * empty value blocks the save.
     */
    private String justify_id = "", justify_code = "", justify_type = "", justify_short_desc = "", justify_long_desc = "";
    /**
     * True makes makeFormNonEditable lock every input and the save button.
     */
    private boolean isBillMarked;

    public FeeDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The patient travels under a literal key that onCreate reads back; the other values use the
     * constants above.
     */
    public static FeeDetailFragment getInstance(Patient patient, HashMap<String, String> data, int position, boolean isMarked){
        FeeDetailFragment feeDetailFragment=new FeeDetailFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable(BILLING_DATA, data);
        bundle.putInt(BILLING_POSITION, position);
        bundle.putSerializable("patientPassingKey", patient);
        bundle.putBoolean(MARKED, isMarked);
        feeDetailFragment.setArguments(bundle);
        return feeDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            mSelectedPatient=(Patient)getArguments().getSerializable("patientPassingKey");
            billingDataMap =(HashMap<String,String>)getArguments().getSerializable(BILLING_DATA);
            editPosition=getArguments().getInt(BILLING_POSITION);
            isBillMarked = getArguments().getBoolean(MARKED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_feedetail, container, false);
        mAQuery=new AQuery(getActivity(),view);
        justifyAutoComplete = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery,
                R.id.justify_autocomplete,"Search justify",false);

        TextView billing_time = mAQuery.id(R.id.billing_TimeDateButton).getTextView();
        // The date starts as today and the date picker opened from onClick can change it.
        billing_time.setText(DateTimeUtil.getCurrentDate(true));
        billing_time.setOnClickListener(this);

        if(editPosition==-1){
            mAQuery.id(R.id.btnSave).getButton().setText("Add");
            mAQuery.id(R.id.billing_type_textview).text("Type: "+
                    billingDataMap.get(AutoCompleteUtil.BILL_TYPE));
            mAQuery.id(R.id.billing_code_textview).text("Code: "+
                    billingDataMap.get(AutoCompleteUtil.CODE));

            TextView descriptionView = mAQuery.id(R.id.billing_description_topTextview).getTextView();
            // Concatenation turns a missing name into "null", so both "null" and an empty name
            // hide the description line.
            String desc = "" +billingDataMap.get(AutoCompleteUtil.NAME);
            if(desc.equalsIgnoreCase("null") || desc.equalsIgnoreCase("")){
                descriptionView.setVisibility(View.GONE);
            }else {
                descriptionView.setText(desc);
                descriptionView.setVisibility(View.VISIBLE);
            }
            // With an ICD code on the current problem fact, the justify text and a price of 100
            // are prefilled. The save check reads justify_code, not this text, so justify counts
            // only once a suggestion is picked.
            if(AppData.getInstance().problemFactObject!=null && AppData.getInstance().problemFactObject.icdCode != null){
                justifyAutoComplete.setText(AppData.getInstance().problemFactObject.icdCode);
                mAQuery.id(R.id.billing_price_EditText).text("100");
            }
        }else{
            loadFormData();
        }

        mAQuery.id(R.id.billing_detail_provider).getButton().setOnClickListener(this);
        mAQuery.id(R.id.btnSave).getButton().setOnClickListener(this);
        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(this);

        // Runs after the fields are filled, so prefilled text is in place before the adapter and
        // the lock state are applied; the care team then loads without blocking the form.
        setupAutoCompleteText();
        makeFormNonEditable();
        loadCareTeam();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.billing_TimeDateButton:
                DateTimePickerUtil.getInstance().showDatePickerDialog(this.getActivity(),view,false,false);
                break;
            case R.id.billing_detail_provider:
                // The provider popup opens only after a care team has loaded, which
                // CareTeamCallback reports through this static flag; before that the tap does
                // nothing.
                if(FeeSheetHomeFragment.isCareTeamLoad){
                    FeeSheetHomeFragment.showcareTeamPopup(getActivity(), view,"");
                }
                break;
            case R.id.btnSave:
                // The keyboard is hidden before saving, because a successful save leaves this
                // screen.
                Util.hideKeyboardOfEditText(mAQuery.id(R.id.billing_note_EditText).getEditText(), getActivity());
                saveBillingDetails();
                break;
            case R.id.btnCancel:
                popupBack();
                break;
        }
    }

    private void loadFormData(){
        // Reads the bill straight from the shared singleton, so editPosition has to match its
        // current list order.
        PatientBillModel.Bill mBill=PatientBillModel.getInstance().response.data.bills.get(editPosition);
        mAQuery.id(R.id.billing_type_textview).text("Type: "+mBill.code_type);
        mAQuery.id(R.id.billing_code_textview).text("Code: "+mBill.code);
        mAQuery.id(R.id.billing_description_topTextview).getTextView().setVisibility(View.GONE);
        mAQuery.id(R.id.billing_modifierEditText).getEditText().setText(mBill.modifier);
        mAQuery.id(R.id.billing_price_EditText).getEditText().setText(mBill.fee);
        mAQuery.id(R.id.billing_unit_EditText).getEditText().setText(mBill.units);
        mAQuery.id(R.id.billing_detail_provider).getButton().setText(mBill.provider_name);
        justifyAutoComplete.setText(mBill.justify);
        // Seeding justify_code from the stored bill lets an unchanged edit pass the justify check
        // without a new search.
        justify_code = mBill.justify;
        mAQuery.id(R.id.billing_note_EditText).getEditText().setText(mBill.notecodes);
        mAQuery.id(R.id.billing_detail_auth).getCheckBox().setChecked(mBill.authorized);
        mAQuery.id(R.id.btnSave).getButton().setText("Update");
    }

    /**
     * Method to save billing details.
     */
    private void saveBillingDetails(){
        String modifier=mAQuery.id(R.id.billing_modifierEditText).getEditText().getText().toString();
        String fee=mAQuery.id(R.id.billing_price_EditText).getEditText().getText().toString();
        String unit=mAQuery.id(R.id.billing_unit_EditText).getEditText().getText().toString();
        String provider_name=mAQuery.id(R.id.billing_detail_provider).getButton().getText().toString();
        // The provider id is looked up from the name shown on the button; an empty result blocks
        // the save below.
        String provider_id=FeeSheetHomeFragment.getProviderID(provider_name);
        Logger.log("provider name = "+provider_name+" provider_id = "+provider_id);
        String notecodes=mAQuery.id(R.id.billing_note_EditText).getEditText().getText().toString();
        boolean authorized=mAQuery.id(R.id.billing_detail_auth).getCheckBox().isChecked();

        // The checks run in this order: justify, price, provider. The first failure shows a toast
        // and nothing in the shared list changes.
        if(justify_code.equalsIgnoreCase("")){
            ToastUtil.getInstance().showToastMsg(getActivity(), "Select justify before saving.");
        }else if(fee.equalsIgnoreCase("")){
            ToastUtil.getInstance().showToastMsg(getActivity(), "Enter price before saving.");
        }else if(provider_id.equalsIgnoreCase("")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Select provider before saving.");
        } else if (editPosition == -1) {
            // A new line is only appended to the in-memory bills list; code type and code come
            // from the passed map, and billAdd tells the fee sheet its list changed.
            PatientBillModel.Bill mBill = new PatientBillModel.Bill();
            mBill.modifier=modifier;
            mBill.fee=fee;
            mBill.units=unit;
            mBill.provider_id=provider_id;
            mBill.provider_name=provider_name;
            mBill.justify=justify_code;
            mBill.notecodes=notecodes;
            mBill.code_type=billingDataMap.get("billtype");
            mBill.code=billingDataMap.get("code");
            mBill.authorized=authorized;
            PatientBillModel.getInstance().response.data.bills.add(mBill);
            FeeSheetHomeFragment.billAdd=true;
            // Adding leaves through clearBackStackByCount(2), while an edit below leaves with
            // popupBack().
            clearBackStackByCount(2);
        }else {
            // Edits change the shared bill in place; code type and code are left as they were.
            PatientBillModel.getInstance().response.data.bills.get(editPosition).modifier=modifier;
            PatientBillModel.getInstance().response.data.bills.get(editPosition).fee=fee;
            PatientBillModel.getInstance().response.data.bills.get(editPosition).units=unit;
            PatientBillModel.getInstance().response.data.bills.get(editPosition).provider_id=provider_id;
            PatientBillModel.getInstance().response.data.bills.get(editPosition).provider_name=provider_name;
            PatientBillModel.getInstance().response.data.bills.get(editPosition).justify=justify_code;
            PatientBillModel.getInstance().response.data.bills.get(editPosition).notecodes=notecodes;
            PatientBillModel.getInstance().response.data.bills.get(editPosition).authorized = authorized;
            FeeSheetHomeFragment.billAdd=true;
            popupBack();
        }
    }

    private void setupAutoCompleteText(){
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // The search URL is formatted with the user token and the "clinical" type.
        String url = String.format(Urls.labCodeSearchUrl(), AppData.getUserToken(),"clinical");
        // Suggestions for each typed constraint are built by HistoryUtil.getIcdCodeData and handed
        // back through the listener.
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, url, R.id.justify_autocomplete, (constraint, listener) -> {
            ArrayList<AutoCompleteObject> autoCompleteObjects = HistoryUtil.getIcdCodeData(constraint,true);
            listener.setRequiredData(autoCompleteObjects);
        });
        justifyAutoComplete.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());

        // Picking a suggestion is the only step here that sets the justify fields. setSelection(0)
        // puts the cursor at the start so the beginning of the code text shows.
        AutoCompleteUtil.setItemListener(justifyAutoComplete, mAutoCompleteObject -> {
            IcdCodeSearchModel icdCodeSearchModel = (IcdCodeSearchModel) mAutoCompleteObject.itemData;
            justify_id = icdCodeSearchModel.id;
            justify_code = icdCodeSearchModel.code;
            justify_type = icdCodeSearchModel.type;
            justify_short_desc = icdCodeSearchModel.shortDesc;
            justify_long_desc = icdCodeSearchModel.longDesc;
            justifyAutoComplete.setSelection(0);
        });
    }

    private void makeFormNonEditable(){
        EditText modifier = mAQuery.id(R.id.billing_modifierEditText).getEditText();
        EditText price = mAQuery.id(R.id.billing_price_EditText).getEditText();
        EditText unit = mAQuery.id(R.id.billing_unit_EditText).getEditText();
        CheckBox approved = mAQuery.id(R.id.billing_detail_auth).getCheckBox();
        Button careTeam = mAQuery.id(R.id.billing_detail_provider).getButton();
        TextView date = mAQuery.id(R.id.billing_TimeDateButton).getTextView();
        EditText notes = mAQuery.id(R.id.billing_note_EditText).getEditText();
        // A marked bill keeps only Cancel usable; Save is disabled and greyed so the bill cannot
        // be changed.
        if(isBillMarked){
            justifyAutoComplete.setEnabled(false);
            justifyAutoComplete.setFocusableInTouchMode(false);
            approved.setEnabled(false);
            careTeam.setEnabled(false);
            // The date view is made non-clickable, so its click listener does not open the picker.
            date.setClickable(false);
            disableEditText(modifier);
            disableEditText(price);
            disableEditText(unit);
            disableEditText(notes);
            mAQuery.id(R.id.btnSave).getButton().setEnabled(false);
            mAQuery.id(R.id.btnSave).getButton().setBackgroundColor(Color.GRAY);
        }else {
            justifyAutoComplete.setEnabled(true);
            justifyAutoComplete.setFocusableInTouchMode(true);
            approved.setEnabled(true);
            careTeam.setEnabled(true);
            date.setClickable(true);
            enableEditText(modifier);
            enableEditText(price);
            enableEditText(unit);
            enableEditText(notes);
        }
    }

    /**
     * Turning off focus blocks typing but leaves the field enabled, so its text still looks
     * normal.
     */
    private void disableEditText(EditText editText){
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
    }
    private void enableEditText(EditText editText){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
    }

    private void loadCareTeam(){
        CareTeamService mCareTeamService=new CareTeamService(getActivity());
        // The care team is fetched by patient id and last CCM case id with no progress dialog, so
        // the form stays usable meanwhile.
        mCareTeamService.getCareTeam(mSelectedPatient.pid, mSelectedPatient.getLastCcmCaseId(),
                new CallBack(this,"CareTeamCallback"),false);
    }

    /**
     * Call back for care team request
     */
    public void CareTeamCallback(Object caller, Object model) {
        // Storing the team and setting the static flag enables the provider popup, which reads
        // from that shared model.
        CareTeamModel.getInstance().setList((CareTeamModel) model);
        FeeSheetHomeFragment.isCareTeamLoad=true;
    }
}
