/*
 * Binds pharmacy fill-status records into RecyclerView rows showing date, patient, medication,
 * status, pharmacy notes and source pharmacy. A tap opens RxFillResDetailFragment with the
 * record's patient, sigs, provider, pharmacy and fill status. A long press offers a choice of
 * three detail dialogs: dispensed medication, pharmacy or patient. Both actions cast the adapter's
 * context to FragmentActivity.
 */
package fragments.eRx.adapters;

import activities.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;
import fragments.eRx.MedDispensedDialogFragment;
import fragments.eRx.PatientDetailDialogFragment;
import fragments.eRx.RxFillResDetailFragment;
import fragments.eRx.RxPharmacyDetailDialogFragment;
import fragments.eRx.models.RxFillResModel;
import fragments.eRx.models.RxFillStatusViewHolder;
import fragments.eRx.models.RxPatient;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class RxFillStatusListAdapter extends RecyclerView.Adapter<RxFillStatusViewHolder> {
    private ArrayList<RxFillResModel> mDataList = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemSelectListener mOnLongClickListener;

    /**
     * The context must be a FragmentActivity, because both the tap and the long-press handlers
     * cast it to one.
     */
    public RxFillStatusListAdapter(Context ctx, ArrayList<RxFillResModel> dataList) {
        this.mContext = ctx;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mDataList = dataList;
    }

    public void setOnClickListener(OnItemSelectListener clickListener) {
        this.mOnLongClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return ListUtil.isValidArrayList(mDataList) ? mDataList.size() : -1;
    }

    @NonNull
    @Override
    public RxFillStatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rx_fill_res_list_item, parent, false);
        return new RxFillStatusViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RxFillStatusViewHolder rxViewHolder, int position) {
        // A null record leaves the row without new text or listeners.
        RxFillResModel rxFillStatusModel = mDataList.get(position);

        if (rxFillStatusModel != null) {
            // The detail fragment gets the prescribed and dispensed sigs, null in the
            // source-provider slot, and the fill status and reason description. These are read at
            // tap time, not at bind time.
            rxViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity.replaceFragmentByTag((FragmentActivity) mContext,
                            RxFillResDetailFragment.newInstance(rxFillStatusModel.patient,
                                    rxFillStatusModel.sourcePatient,
                                    rxFillStatusModel.sig, rxFillStatusModel.sigDispensed, rxFillStatusModel.provider,
                                    null,
                                    rxFillStatusModel.pharmacy,
                                    rxFillStatusModel.fillStatusFormat.status, rxFillStatusModel.fillStatusFormat.reasonCodeDesc));
                }
            });
            TextUtils.setItemLabelText(rxViewHolder.dateTv, "Date: ", rxFillStatusModel.lastUpdateDate);
            if (rxFillStatusModel.sourcePatient != null)
                TextUtils.setItemLabelText(rxViewHolder.patNameTv, "Patient: ", getPatientName(rxFillStatusModel.sourcePatient));
            // The label is drawn in black and the drug description in gray. A space goes before
            // and after the name, so the text reads "Medication:  <description> ".
            if (rxFillStatusModel.sig != null) {
                final String medNameStr = rxFillStatusModel.sig.sourceDrug.sourceDrugDesc;
                final SpannableStringBuilder sb = new SpannableStringBuilder();
                final Spannable labelSpan = TextUtils.getDiffClrSpanStr("Medication: ", Color.BLACK);
                sb.append(labelSpan);
                final Spannable medSpan = TextUtils.getDiffClrSpanStr(medNameStr, Color.GRAY);
                sb.append(" ").append(medSpan).append(" ");
                // BufferType.SPANNABLE keeps the colour spans built into the builder.
                rxViewHolder.medNameTv.setText(sb, TextView.BufferType.SPANNABLE);
            }
            // Status and pharmacy notes are set only when fillStatusFormat is present.
            if (rxFillStatusModel.fillStatusFormat != null) {
                TextUtils.setItemLabelText(rxViewHolder.statusTv, "Status: ", rxFillStatusModel.fillStatusFormat.status);
                TextUtils.setItemLabelText(rxViewHolder.notesTv, "Notes From Pharmacy: ", rxFillStatusModel.fillStatusFormat.fillNote);
            }
            if (rxFillStatusModel.pharmacy != null) {
                TextUtils.setItemLabelText(rxViewHolder.sourceTv, "Source: ", rxFillStatusModel.pharmacy.name);
            }
            // Options are matched by their text rather than their index, so the labels added here
            // must stay identical to the strings compared in the handler.
            rxViewHolder.itemView.setOnLongClickListener(v -> {
                ArrayList<String> clinicalsList = new ArrayList<>();
                clinicalsList.add("View Medication Dispensed");
                clinicalsList.add("View Pharmacy Details");
                clinicalsList.add("View Patient Details");

                DialogUtil.showOptionDialog((FragmentActivity) mContext, "", ListUtil.getArrayFromList(clinicalsList), position1 -> {
                    if (clinicalsList.get(position1).equalsIgnoreCase("View Pharmacy Details")) {
                        RxPharmacyDetailDialogFragment.getInstance(rxFillStatusModel.pharmacy).show(((FragmentActivity) mContext).getSupportFragmentManager(), RxPharmacyDetailDialogFragment.class.getName());
                    } else if (clinicalsList.get(position1).equalsIgnoreCase("View Patient Details")) {
                        PatientDetailDialogFragment.getInstance(rxFillStatusModel.sourcePatient, "").show(((FragmentActivity) mContext).getSupportFragmentManager(), PatientDetailDialogFragment.class.getName());
                    } else if (clinicalsList.get(position1).equalsIgnoreCase("View Medication Dispensed")) {
                        // The dispensed-medication dialog is built from the record's sig mapped by
                        // ERXUtils.getMappedRxSig, with two empty strings and a fixed title.
                        MedDispensedDialogFragment.getInstance(ERXUtils.getMappedRxSig(rxFillStatusModel.sig),
                                "", "", "Medication Dispensed Details")
                                .show(((FragmentActivity) mContext).getSupportFragmentManager(), MedDispensedDialogFragment.class.getName());
                    }
                });
                // Returning true consumes the long press, so the tap listener does not also fire
                // on release.
                return true;
            });
        }
    }

    /**
     * Uses fullName when it is valid; otherwise it joins first and last name with a space, e.g.
     * first "A" and last "B" give "A B".
     */
    private String getPatientName(RxPatient patient) {
        if (TextUtils.isTextValid(patient.fullName)) {
            return patient.fullName;
        } else {
            return patient.fName + " " + patient.lName;
        }
    }

    private String getPid(RxPatient patient) {
        return patient != null ? patient.pid : "";
    }
}
