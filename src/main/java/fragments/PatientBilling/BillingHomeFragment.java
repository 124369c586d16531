/*
 * Shows a patient's bill summary. It lists each non-copay code with its justification and shows
 * total fee, copay and remaining amount. Data arrives through CallBack objects built from this
 * fragment and a method name, such as billX12CallBack and markedBilledCallBack. Those methods
 * store the results in the PatientBillModel and PatientBillX12Model singletons, and the views read
 * from those singletons. The main layout stays invisible until billCallBack has stored a bill and
 * rendered it. Popups pick an insurance level or an X12 entry. The mark-as-billed action posts
 * every bill with billed set to "1" and replaces the stored model with the response.
 */
package fragments.PatientBilling;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.HashMap;

import models.InsuranceModel;
import models.Patient;
import models.PatientBillModel;
import models.PatientBillX12Model;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientBillService;

import util.utilities.DialogUtil;
import util.utilities.Logger;

public class BillingHomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bills of this type are left out of the code list and summed separately as copay.
     */
    private static final String TYPE_COPAY = "Copay";
    private static final String TYPE_CPT4 = "CPT4";

    private static final String TYPE_ICD9 = "ICD9";

    /**
     * Each item's array index becomes its menu id, which the click handler's switch maps as 0
     * primary, 1 secondary and 2 tertiary.
     */
    private static final String[] insurancePopupItems = {"primary", "secondary", "tertiary"};

    private View rootView;
    private Drawable markBillButtonDrawable;
    private PatientBillService mPatientBillService;

    public static BillingHomeFragment getInstance(Patient mPatient) {
        BillingHomeFragment mBillingHomeFragment = new BillingHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("patientPassingKey", mPatient);
        mBillingHomeFragment.setArguments(bundle);
        return mBillingHomeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        }
        // One service instance per fragment, used for both the X12 load and the billed save.
        mPatientBillService = new PatientBillService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_billinghome, container, false);
        mAQuery = new AQuery(getActivity(), rootView);

        mAQuery.id(R.id.billX12_popup).getButton().setOnClickListener(this);
        mAQuery.id(R.id.billInsurance_popup).getButton().setOnClickListener(this);
        mAQuery.id(R.id.billDetail_button).getButton().setOnClickListener(this);
        mAQuery.id(R.id.markbilled_button).getButton().setOnClickListener(this);
        markBillButtonDrawable = mAQuery.id(R.id.markbilled_button).getButton().getBackground();
        // INVISIBLE keeps the layout's space while hiding it until billCallBack shows it.
        changContainerVisibility(false);
        loadBillData(true);
        // Reads mSelectedPatient.pid, so a patient must have been passed in the arguments.
        InsuranceUtil.getInstance().loadBillInsurance(getActivity(), mSelectedPatient.pid, false);
        loadBillX12(false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Billing", mSelectedPatient, false);
    }


    private void loadBillX12(boolean show) {
        // The callback is given this fragment and the name billX12CallBack, the public (sender,
        // data) method below.
        mPatientBillService.getBillX12(new CallBack(this, "billX12CallBack"), show);
    }

    public void billCallBack(Object sender, Object data) {
        // The received model goes into the singleton before rendering, because the render methods
        // read only from the singleton.
        PatientBillModel.getInstance().setList((PatientBillModel) data);
        loadBillDetails();
        changContainerVisibility(true);
    }

    public void billX12CallBack(Object sender, Object data) {
        // Stores the X12 list that showBillX12Popup reads. Before it arrives, the popup is built
        // from whatever list the singleton holds.
        PatientBillX12Model.getInstance().setList((PatientBillX12Model) data);
    }

    private void loadBillDetails() {
        loadBillCodes();
        // getTotalFee sums every bill, copays included, and copays are then subtracted. For
        // example, a CPT4 fee of "100" and a Copay of "20" give a total of 120, a copay of -20 and
        // 100 remaining.
        float totalFee = getTotalFee();
        float totalCopay = getTotalCopay();
        mAQuery.id(R.id.billingTotalFee_textView).text(String.valueOf(totalFee));
        mAQuery.id(R.id.billingCopay_textView).text("-" + String.valueOf(totalCopay));
        mAQuery.id(R.id.billingRemaining_textView).text(String.valueOf(totalFee - totalCopay));
    }

    private void loadBillCodes() {
        // Appends rows to the container without removing earlier ones.
        LinearLayout codeContainer = (LinearLayout) rootView.findViewById(R.id.billcode_container);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Divider one pixel high, spanning the full width, added after each code row.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        for (PatientBillModel.Bill bill : PatientBillModel.getInstance().response.data.bills) {
            if (!bill.code_type.equalsIgnoreCase(TYPE_COPAY)) {
                TextView textView = new TextView(getActivity());
                View lineView = new View(getActivity());
                lineView.setLayoutParams(lineParams);
                lineView.setBackgroundColor(Color.LTGRAY);
                textView.setLayoutParams(textParams);
                // Each row reads "code : justify".
                String codetext = bill.code + " : " + bill.justify;
                textView.setText(codetext);

                codeContainer.addView(textView);
                codeContainer.addView(lineView);
            }
        }
    }

    private float getTotalFee() {
        float total = 0;
        for (PatientBillModel.Bill bill : PatientBillModel.getInstance().response.data.bills) {
            // A null or blank fee adds nothing to the total.
            if (bill.fee != null && !bill.fee.equalsIgnoreCase("")) {
                total = total + Float.valueOf(bill.fee);
            }
        }
        return total;
    }

    private float getTotalCopay() {
        float total = 0;
        for (PatientBillModel.Bill bill : PatientBillModel.getInstance().response.data.bills) {
            // Adds only Copay bills with a non-blank fee. code_type is read without a null check,
            // so every bill needs one.
            if (bill.code_type.equalsIgnoreCase(TYPE_COPAY) && bill.fee != null && !bill.fee.equalsIgnoreCase("")) {
                total = total + Float.valueOf(bill.fee);
            }
        }
        return total;
    }

    //region Action Listeners

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.billInsurance_popup:
                showInsurancePopup(view);
                break;
            case R.id.billX12_popup:
                showBillX12Popup(view);
                break;
            case R.id.markbilled_button:
                showBilledConfirmationAlert();
                break;
            default:
                break;
        }
    }

    private void showInsurancePopup(View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        // The anchor is the button itself, and the chosen level's title is written onto it.
        final TextView textview = (TextView) view;

        int index = 0;
        for (String item : insurancePopupItems) {
            popup.getMenu().add(0, index, 0, item);
            index++;
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                textview.setText(menuItem.getTitle());
                InsuranceModel.InsuranceDatum insuranceDatum = null;
                switch (menuItem.getItemId()) {
                    case 0:
                        insuranceDatum = InsuranceModel.getInstance().response.data.primary.insuranceDatum;
                        break;
                    case 1:
                        insuranceDatum = InsuranceModel.getInstance().response.data.secondary.insuranceDatum;
                        break;
                    case 2:
                        insuranceDatum = InsuranceModel.getInstance().response.data.tertiary.insuranceDatum;
                        break;
                }
                Logger.log("insuranceDatum : " + insuranceDatum.id);
                return true;
            }
        });
        popup.show();
    }

    private void showBillX12Popup(final View view) {
        final TextView textview = (TextView) view;
        PopupMenu popup = new PopupMenu(getActivity(), view);
        // The menu ids are list indices, so the click handler can fetch the chosen entry back with
        // get(i).
        int size = PatientBillX12Model.getInstance().response.data.size();
        for (int i = 0; i < size; i++) {
            String name = PatientBillX12Model.getInstance().response.data.get(i).name;
            popup.getMenu().add(0, i, 0, name);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();

                PatientBillX12Model.Data value = PatientBillX12Model.getInstance().response.data.get(i);
                String name = value.name;

                textview.setText(name);

                return true;
            }
        });
        popup.show();
    }

    private void changContainerVisibility(boolean shouldShow) {
        if (shouldShow) {
            mAQuery.id(R.id.billScreenMainLayout).visibility(View.VISIBLE);
        } else {
            mAQuery.id(R.id.billScreenMainLayout).visibility(View.INVISIBLE);
        }
    }

    private void showBilledConfirmationAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Mark as Billed");
        builder.setMessage("Do you want to mark it as billed? You will not be able to modify after this.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Sends the billed request first, then closes the confirmation dialog.
                markedAsBill();
                dialog.cancel();
                dialog.dismiss();
            }

        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        DialogUtil.show(alert, getActivity());
    }

    //endregion

    //region Private Methods

    private void loadBillData(boolean shouldShow) {
    }

    private void markedAsBill() {
        HashMap params = new HashMap<>();
        params.put("pid", mSelectedPatient.pid);
        params.put("encounter_id", mSelectedPatient.getLastCcmEncounterId());
        // Provider and supervisor ids come from the stored bill data, not from the patient.
        params.put("provider_id", PatientBillModel.getInstance().response.data.provider_id);
        params.put("supervisor_id", PatientBillModel.getInstance().response.data.supervisor_id);
        params.put("billed", "1");
        int length = PatientBillModel.getInstance().response.data.bills.size();
        JSONArray billJsonArray = new JSONArray();
        for (int i = 0; i < length; i++) {
            PatientBillModel.Bill bill = PatientBillModel.getInstance().response.data.bills.get(i);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("authorized", String.valueOf(bill.authorized));
                jsonObject.put("billed", "1");
                jsonObject.put("code", bill.code);
                jsonObject.put("code_type", bill.code_type);
                // Every bill is sent with an empty id.
                jsonObject.put("id", "");
                jsonObject.put("justify", bill.justify);
                jsonObject.put("modifier", bill.modifier);
                jsonObject.put("notecodes", bill.notecodes);
                // The bill's fee field is sent under the key "price".
                jsonObject.put("price", bill.fee);
                jsonObject.put("provider_id", bill.provider_id);
                jsonObject.put("units", bill.units);
                billJsonArray.put(jsonObject);
            } catch (Exception e) {

            }
        }
        params.put("bill", billJsonArray);
        Logger.log("Billing params: " + params.toString());

        // The save goes through the service with show set to true, unlike the X12 load, and the
        // result reaches markedBilledCallBack.
        mPatientBillService.savePatientBill(params, new CallBack(this, "markedBilledCallBack"), true);
    }

    public void markedBilledCallBack(Object sender, Object data) {
        // The server's response replaces the stored bill, and the button turns gray to show the
        // billed state.
        PatientBillModel.getInstance().setList((PatientBillModel) data);
        mAQuery.id(R.id.markbilled_button).getButton().setBackgroundColor(Color.GRAY);
    }
    //endregion

}
