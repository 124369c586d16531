/*
 * Shows the screen for adding charges to the selected patient's bill. The user can pick a billing
 * type, search codes remotely, tap a row in one of two fee-sheet lists (established or new
 * patients), or add a copay. The billing type spinner stores its choice in its tag, starting as an
 * empty string. The search callback and the item listener read that tag, and picking a type
 * rewrites the search URL. Choosing a suggestion or a fee-sheet row opens FeeDetailFragment with a
 * map of bill type, code and name. The copay dialog appends a Copay bill to the shared
 * PatientBillModel list and then pops back.
 */
package fragments.PatientBilling;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import listener.inputField.InputTextWatcher;

import models.Patient;
import models.PatientBillFeeSheetModel;
import models.PatientBillModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddPatientBillFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Choices for the type spinner. The chosen string is formatted into the search URL and passed
     * on as BILL_TYPE.
     */
    private static String[] billingType = {"CPT4", "HCPCS"};
    private View view;
    private MaterialSpinner billingTypeSpinner;
    private AutoCompleteTextView mBillingSearchbox;
    private ListView mEstablishedPatientListView, mNewPatientListView;
    private AutoCompleteAdapterUtil adapterUtil;
    /**
     * Holds the dialog most recently built by createCopayDialog. The dialog's cancel and add
     * listeners close the dialog through this field.
     */
    private Dialog mCopayDialog;

    /**
     * Stores the patient under "patientPassingKey", and onCreate reads it back from the arguments.
     */
    public static AddPatientBillFragment getInstance(Patient mPatient) {
        AddPatientBillFragment mAddPatientBillFragment = new AddPatientBillFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("patientPassingKey", mPatient);
        mAddPatientBillFragment.setArguments(bundle);
        return mAddPatientBillFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mSelectedPatient keeps whatever value it already had.
        if (getArguments() != null)
            mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_patientbill, container, false);
        // Binds AQuery to the inflated view so that id lookups search this layout.
        mAQuery = new AQuery(getActivity(), view);

        mEstablishedPatientListView = mAQuery.id(R.id.establishedPatientListView).getListView();
        mNewPatientListView = mAQuery.id(R.id.newPatientListView).getListView();

        mAQuery.id(R.id.btnSave).getButton().setOnClickListener(this);
        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(this);
        // The save button is relabeled because onClick uses it to open the copay dialog.
        mAQuery.id(R.id.btnSave).getButton().setText("Add Copay");

        // The spinner must exist before setupAutoCompleteText, because the search callback reads
        // its tag. The spinner's listener touches adapterUtil only when an item is picked, and by
        // then both objects exist.
        loadBillingTypeSpinner();
        setupAutoCompleteText();
        loadFeeListView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Add Bill", mSelectedPatient, false);
    }

    //region Overrides

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                popupBack();
                break;
            case R.id.btnSave:
                // A new dialog is built on every tap, which replaces mCopayDialog.
                DialogUtil.show(createCopayDialog(), getActivity());
                break;
            default:
                break;
        }
    }

    //endregion


    //region Private Methods
    private void setupAutoCompleteText() {
        mBillingSearchbox = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.billing_autocomplete, "Search code", false);
        adapterUtil = new AutoCompleteAdapterUtil();
        // The first URL has an empty type. The spinner listener swaps in a URL carrying the chosen
        // type through updateDynamicUrl.
        String url = String.format(Urls.billingSearchUrl(), AppData.getUserToken(), "");
        adapterUtil.setParams(getActivity(), mAQuery, url, R.id.billing_autocomplete, (response, listener) -> {
            ArrayList<AutoCompleteObject> array = null;
            // The tag is "" until a type is picked, so any response that arrives before then is
            // dropped. The listener gets an empty list and a toast asks for a type.
            if(billingTypeSpinner.getTag().toString().isEmpty()){
                array = new ArrayList<>();
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please Select Billing Type");
            }else
            {
                array = getSuggestionList(response);
            }
            // The listener always receives a list, either empty or parsed, and never null.
            listener.setRequiredData(array);
        });
        mBillingSearchbox.setAdapter(adapterUtil.getAutocompleteAdapter());

        AutoCompleteUtil.setItemListener(mBillingSearchbox, obj -> {
            HashMap<String, String> hashMap = new HashMap<>();
            // The map carries the spinner's current type plus the suggestion's speciality and name
            // fields. The same -1 and false are passed as for fee-sheet rows.
            hashMap.put(AutoCompleteUtil.BILL_TYPE, billingTypeSpinner.getTag().toString());
            hashMap.put(AutoCompleteUtil.CODE, obj.speciality);
            hashMap.put(AutoCompleteUtil.NAME, obj.name);
            BaseActivity.replaceFragmentByTag(getActivity(), FeeDetailFragment.getInstance(mSelectedPatient, hashMap, -1, false));
        });
    }

    private void loadBillingTypeSpinner() {
        billingTypeSpinner = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), view, "Type", R.id.billing_type_spinner, false, null);
        ArrayList<String> billingTypeArrayList = new ArrayList<>(Arrays.asList(billingType));
        SpinnerUtil.setSpinnerAdapter(getActivity(), billingTypeSpinner, SpinnerUtil.getSpinnerDataForString(billingTypeArrayList), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem item) {
                String itemValue = (String) item.dataItem;
                if (itemValue != null) {
                    // Keeps the selection in the tag, where the search callback and item listener
                    // read it.
                    billingTypeSpinner.setTag(itemValue);
                    String url = String.format(Urls.billingSearchUrl(), AppData.getUserToken(), itemValue);
                    adapterUtil.updateDynamicUrl(url);
                }
            }
        });

        // An empty tag marks that no type has been chosen yet.
        billingTypeSpinner.setTag("");
    }


    private void loadFeeListView() {
        // The boolean picks which model list each adapter reads: true means establisthPatient and
        // false means newPatient.
        FeeSheetListAdapter mFeeSheetListAdapter1 = new FeeSheetListAdapter(true);
        mEstablishedPatientListView.setAdapter(mFeeSheetListAdapter1);

        FeeSheetListAdapter mFeeSheetListAdapter3 = new FeeSheetListAdapter(false);
        mNewPatientListView.setAdapter(mFeeSheetListAdapter3);
    }

    /**
     * GsonUtil.getData turns the response into an array. Each element's "codes" value is itself
     * JSON text, so it is parsed a second time to read id, code_text and code. For example,
     * {"codes":"{\"id\":\"7\",\"code_text\":\"Visit\",\"code\":\"A1\"}"} yields one suggestion.
     */
    private ArrayList<AutoCompleteObject> getSuggestionList(String response) {
        ArrayList<AutoCompleteObject> objs = new ArrayList<>();
        try {
            JSONArray jsonArr = GsonUtil.getData(response);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObject = jsonArr.getJSONObject(i);
                String data = jsonObject.getString("codes");
                JSONObject json = new JSONObject(data);
                objs.add(AutoCompleteObject.getAutoObj(json.getString("id"), json.getString("code_text"), json.getString("code")));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return objs;
    }

    /**
     * Builds the copay dialog with an amount field, a provider button, and cancel and add buttons.
     * The created dialog is kept in mCopayDialog.
     */
    public Dialog createCopayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Copay");
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_addcopay, null, false);

        final EditText copayEditText = (EditText) dialogView.findViewById(R.id.dialog_copay_EditText);
        final Button providerButton = (Button) dialogView.findViewById(R.id.dialog_providerButton);
        providerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the care-team popup anchored on this button. The add handler later reads
                // the provider name back from this button's text.
                FeeSheetHomeFragment.showcareTeamPopup(getActivity(), providerButton, "");
            }
        });
        Button cancelCopyButton = (Button) dialogView.findViewById(R.id.dialog_cancelCopayButton);
        cancelCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCopayDialog.cancel();
            }
        });
        final Button btnAddCopay = (Button) dialogView.findViewById(R.id.dialog_addCopayButton);
        // Starts disabled. The text watcher below enables it once the amount field has any text.
        btnAddCopay.setEnabled(false);
        btnAddCopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String copay = copayEditText.getText().toString();
                String providerName = providerButton.getText().toString();
                // An empty provider name stops the add with a toast, and the dialog stays open.
                if (providerName.equalsIgnoreCase("")) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Please select provider.");
                    return;
                }
                // The provider id is looked up from the displayed name.
                String providerId=FeeSheetHomeFragment.getProviderID(providerName);
                String dateTime = DateTimeUtil.getCurrentDateTime();

                PatientBillModel.Bill copayObject = new PatientBillModel.Bill();
                copayObject.code_type = "Copay";
                copayObject.provider_id = providerId;
                copayObject.provider_name = providerName;
                copayObject.bill_date = dateTime;
                // The fee is stored as the raw typed text. BillingHomeFragment later parses it
                // with Float.valueOf when totaling.
                copayObject.fee = copay;

                // Appends to the shared singleton list, which is the same list BillingHomeFragment
                // totals and sends when marking the bill as billed.
                PatientBillModel.getInstance().response.data.bills.add(copayObject);
                FeeSheetHomeFragment.billAdd = true;
                mCopayDialog.dismiss();
                // After adding, the dialog closes and this screen leaves the back stack.
                getFragmentManager().popBackStack();
            }
        });


        copayEditText.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any character counts as input, including spaces, so "  " enables the button.
                if (charSequence.length() == 0) {
                    btnAddCopay.setEnabled(false);
                } else {
                    btnAddCopay.setEnabled(true);
                }
            }
        });

        builder.setView(dialogView);
        mCopayDialog = builder.create();
        return mCopayDialog;
    }
    //endregion

    //region Private Class
    private class FeeListViewHolder {
        TextView valueText;
        TextView codeText;
        LinearLayout feeButton;
    }

    /**
     * Adapter that reads its rows straight from the PatientBillFeeSheetModel singleton on every
     * call, so it reflects that list's current contents.
     */
    private class FeeSheetListAdapter extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        boolean mEstablishPatient;

        public FeeSheetListAdapter(boolean establishlist) {
            this.mEstablishPatient = establishlist;
            mLayoutInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            if (mEstablishPatient) {
                return PatientBillFeeSheetModel.getInstance().response.data.establisthPatient.size();
            } else {
                return PatientBillFeeSheetModel.getInstance().response.data.newPatient.size();
            }
        }

        @Override
        public PatientBillFeeSheetModel.PatientData getItem(int position) {
            if (mEstablishPatient) {
                return PatientBillFeeSheetModel.getInstance().response.data.establisthPatient.get(position);
            } else {
                return PatientBillFeeSheetModel.getInstance().response.data.newPatient.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        public boolean ismEstablishPatient() {
            return mEstablishPatient;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            final PatientBillFeeSheetModel.PatientData patientData = getItem(position);
            FeeListViewHolder viewHolder;
            // A recycled row reuses the holder stored in its tag instead of inflating and looking
            // up the views again.
            if (convertView == null) {
                viewHolder = new FeeListViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.patientfee_list_item, null, false);

                viewHolder.valueText = (TextView) convertView.findViewById(R.id.feeValueText);
                viewHolder.codeText = (TextView) convertView.findViewById(R.id.feeCodeText);

                viewHolder.feeButton = (LinearLayout) convertView.findViewById(R.id.feeButton);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FeeListViewHolder) convertView.getTag();
            }
            // codes is split on a literal pipe (escaped because split takes a regex), and at least
            // two parts are expected. For example, "CPT4|A1" gives ["CPT4","A1"] and shows "CPT4,
            // A1".
            final String[] codeArray = patientData.codes.split("\\|");
            viewHolder.valueText.setText(patientData.value);
            viewHolder.codeText.setText(codeArray[0] + ", " + codeArray[1]);

            // The listener is reattached on every bind, so a recycled row opens the data it now
            // shows. It sends part 0 as the type, part 1 as the code, and value as the name.
            viewHolder.feeButton.setOnClickListener(v -> {
                final String[] array = patientData.codes.split("\\|");
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put(AutoCompleteUtil.BILL_TYPE, array[0]);
                hashMap.put(AutoCompleteUtil.CODE, array[1]);
                hashMap.put(AutoCompleteUtil.NAME, patientData.value);
                BaseActivity.replaceFragmentByTag(getActivity(), FeeDetailFragment.getInstance(mSelectedPatient, hashMap, -1, false));
            });
            return convertView;
        }
    }
    //endregion

    @Override
    public void onResume() {
        super.onResume();
        // The views exist only after onCreateView. Only the displayed text is cleared on return;
        // the spinner's tag keeps the last chosen type.
        if (billingTypeSpinner != null && mBillingSearchbox != null) {
            billingTypeSpinner.setText("");
            mBillingSearchbox.setText("");
            mBillingSearchbox.requestFocus();
        }

    }
}
