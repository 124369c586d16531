/*
 * Shows prescription cancel-response records in a RecyclerView, one rx_cancel_res_list_item per
 * entry. Binding fills medication, dispense, date, refill, status, patient and prescriber labels
 * from the record's prescHistory, patient and provider parts. A status string is turned into a
 * short label and a colour by two private helpers. A tap opens RxCanResDetailFragment for the
 * record, and a long press opens an option dialog that leads to pharmacy, patient or
 * medication-dispensed dialogs or to the prescription log. Every navigation casts the stored
 * context to FragmentActivity.
 */
package fragments.eRx.adapters;

import activities.BaseActivity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;
import fragments.eRx.MedDispensedDialogFragment;
import fragments.eRx.MedUtil;
import fragments.eRx.PatientDetailDialogFragment;
import fragments.eRx.RxCanResDetailFragment;
import fragments.eRx.RxPharmacyDetailDialogFragment;
import fragments.eRx.models.RxCanResModel;
import fragments.eRx.models.RxCanResViewHolder;

import java.util.ArrayList;

import models.Patient;
import models.Provider;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class RxCanResListAdapter extends RecyclerView.Adapter<RxCanResViewHolder> {

    private ArrayList<RxCanResModel.Data> mDataList = new ArrayList<>();
    private OnItemSelectListener mOnLongClickListener;
    private LayoutInflater mInflater;
    private Context mContext;

    public RxCanResListAdapter(Context context, ArrayList<RxCanResModel.Data> list) {
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataList = list;
    }

    public void setOnClickListener(OnItemSelectListener listener) {
        this.mOnLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (ListUtil.isValidArrayList(mDataList)) {
            return mDataList.size();

        }
        return -1;
    }

    @Override
    public RxCanResViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rx_cancel_res_list_item, parent, false);

        return new RxCanResViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RxCanResViewHolder rxViewHolder, int position) {
        // Binding has three independent parts, each guarded by its own null check on prescHistory,
        // patient or provider.
        RxCanResModel.Data dataModel = mDataList.get(position);
        if (dataModel != null) {
            String desc = "";

            // desc is the drug name, with " [OTC]" appended when MedUtil.isLegendStatusOtc accepts
            // the legend status; it is not shown in the row but is passed as the description when
            // the prescription log is requested.
            if (dataModel.prescHistory != null) {
                desc = TextUtils.getValidText(dataModel.prescHistory.drug);
                if (MedUtil.isLegendStatusOtc(dataModel.legendStatus)) {
                    desc += " [OTC]";
                }
                ERXUtils.setRxMedName(dataModel, rxViewHolder.medTv, Color.BLACK, Color.RED, "Medication: ");
                // The dispense quantity and its units are joined with a space; a null units value
                // goes through getValidText first.
                TextUtils.setItemLabelText(rxViewHolder.dispenseTv, "Dispense: ", dataModel.prescHistory.dispense + " " + TextUtils.getValidText(dataModel.prescHistory.dispenseUnits));

                TextUtils.setItemLabelText(rxViewHolder.dateTv, "Date: ", DateTimeUtil.getDisplayDate(dataModel.prescHistory.drFirstUpdateDate));
                TextUtils.setItemLabelText(rxViewHolder.refillTv, "Refills: ", dataModel.prescHistory.refills);
                // The status label and its colour come from helpers that match differently: the
                // label by substring and the colour by whole-string comparison.
                rxViewHolder.statusTv.setText(TextUtils.getDifferentFontTextWithColor("Status: ", getFormatedStatus(dataModel.prescHistory.prescriptionStatus), getStatusClr(dataModel.prescHistory.prescriptionStatus)));
            }
            if (dataModel.patient != null)
                TextUtils.setItemLabelText(rxViewHolder.patientTv, "Patient: ", getPatientName(dataModel.patient));

            if (dataModel.provider != null)
                TextUtils.setItemLabelText(rxViewHolder.prescriberTv, "Prescriber: ", dataModel.provider.name);

            // Copied into a local that is never reassigned so the lambda below can capture it,
            // since desc itself is reassigned above.
            String finalDesc = desc;
            // The option list is rebuilt on each long press, and the chosen index is mapped back
            // through its label text, so the strings added and the strings compared below must
            // stay identical.
            rxViewHolder.itemView.setOnLongClickListener(v -> {
                ArrayList<String> optionList = new ArrayList<>();
                optionList.add("View Medication Dispensed");
                optionList.add("View Pharmacy Details");
                optionList.add("View Patient Details");
                optionList.add(ERXUtils.VIEW_LOGS);
                // mContext is cast to FragmentActivity here and in every branch below, so the
                // adapter has to be built with a FragmentActivity as its context.
                DialogUtil.showOptionDialog((FragmentActivity) mContext, "", ListUtil.getArrayFromList(optionList), which -> {
                    if (optionList.get(which).equalsIgnoreCase("View Pharmacy Details")) {
                        // Each detail option maps one part of the record into the dialog's own
                        // model through an ERXUtils mapper and shows the dialog tagged with its
                        // class name.
                        RxPharmacyDetailDialogFragment.getInstance(ERXUtils.getMappedRxPharmObj(dataModel.pharmacy))
                                .show(((FragmentActivity) mContext).getSupportFragmentManager(), RxPharmacyDetailDialogFragment.class.getName());
                    } else if (optionList.get(which).equalsIgnoreCase("View Patient Details")) {
                        PatientDetailDialogFragment.getInstance(ERXUtils.getMappedRxPatObj(dataModel.patient), "")
                                .show(((FragmentActivity) mContext).getSupportFragmentManager(), PatientDetailDialogFragment.class.getName());
                    } else if (optionList.get(which).equalsIgnoreCase("View Medication Dispensed")) {
                        MedDispensedDialogFragment.getInstance(ERXUtils.getMappedRxMedObj(dataModel.prescHistory), "", "", "Medication Dispensed Details")
                                .show(((FragmentActivity) mContext).getSupportFragmentManager(), MedDispensedDialogFragment.class.getName());
                    } else if (optionList.get(which).equalsIgnoreCase(ERXUtils.VIEW_LOGS)) {
                        // Requests the prescription log for this record's newDsMedId, labelled
                        // with the desc built above.
                        ERXUtils.getInstance().getPrescLog((FragmentActivity) mContext, finalDesc, dataModel.newDsMedId);

                    }
                });

                return false;
            });

            rxViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A plain tap replaces the current screen with the detail fragment, passing
                    // patient, prescription history, provider and pharmacy, with null in the other
                    // argument slots.
                    BaseActivity.replaceFragmentByTag((FragmentActivity) mContext, RxCanResDetailFragment.newInstance(dataModel.patient, null, dataModel.prescHistory, null, dataModel.provider, null, dataModel.pharmacy));

                }
            });
        }
    }

    private String getPatientName(Patient patient) {
        return patient.getPatientFullName();
    }

    private String getPrescriberName(Provider provider) {
        return provider.firstName + " " + provider.lastName;
    }

    /**
     * Substrings are checked in a fixed order, so "CancelApproved" gives "Approved" and
     * "CancelDenied" gives "Denied"; any other text, and null or text rejected by isTextValid,
     * gives an empty label.
     */
    private String getFormatedStatus(String status) {
        if (TextUtils.isTextValid(status)) {
            if (status.contains("Approve")) {
                return "Approved";
            } else if (status.contains("CancelDenied")) {
                return "Denied";
            } else if (status.contains("Pending")) {
                return "Pending";
            }
        }

        return "";
    }

    /**
     * Only statuses that areTwoStringEqual matches to "CancelApproved", "CancelDenied" or
     * "Pending" get their own colour; anything else falls through to the last value, even if
     * getFormatedStatus found a label for it.
     */
    private String getStatusClr(String status) {
        if (TextUtils.areTwoStringEqual(status, "CancelApproved")) {
            return "#009900";
        } else if (TextUtils.areTwoStringEqual(status, "CancelDenied")) {
            return "#FF2700";
        } else if (TextUtils.areTwoStringEqual(status, "Pending")) {
            return "#22aad9";
        }
        return "#00000";
    }
}
