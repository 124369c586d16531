/*
 * Lists prescription change requests in a RecyclerView and lets the user act on them. Binding
 * shows the prescribed and requested medications, patient, change type, pharmacy and request date,
 * and flags patients who are not yet enrolled, opening an enrollment options dialog on tap. For
 * rows marked isShowActBtn, a long press offers "Sign & Send" (only while the status is
 * pending_rxchange) and a source-patient view. A tap opens ProcessRxChReqFragment, but only for
 * enrolled patients outside that sign-and-send state. Sign & Send goes through ERXService, and its
 * result returns to sendApproveCallBack, which reads it from the shared SendPrescriptionModel
 * instance and decides between toasts, the controlled-substance flow, the agreement popup and an
 * error dialog.
 */
package fragments.eRx.adapters;

import activities.BaseActivity;
import activities.MainActivity;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;
import fragments.eRx.MedUtil;
import fragments.eRx.PatientDetailDialogFragment;
import fragments.eRx.ProcessRxChReqFragment;
import fragments.eRx.models.RxChReqModel;
import fragments.eRx.models.RxChViewHolder;
import fragments.eRx.models.RxPatient;
import fragments.eRx.models.SendPrescriptionModel;

import java.util.ArrayList;

import listener.LoadApiListener;

import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import services.CallBack;
import services.ERXService;

import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.RomanNumber;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class RxChReqListAdapter extends RecyclerView.Adapter<RxChViewHolder> {

    private ArrayList<RxChReqModel> mDataList = new ArrayList<>();
    private LoadApiListener mApiListener;
    private OnItemSelectListener mOnLongClickListener;
    private LayoutInflater mInflater;
    private FragmentActivity mContext;
    /**
     * Set once in the constructor and passed on to ProcessRxChReqFragment and to the
     * controlled-substance flow.
     */
    private String mDirection = "";

    public RxChReqListAdapter(FragmentActivity context, String direction, ArrayList<RxChReqModel> list, LoadApiListener listener) {
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataList = list;
        mDirection = direction;
        mApiListener = listener;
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
    public RxChViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rx_ch_req_list_item, parent, false);

        return new RxChViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RxChViewHolder rxViewHolder, int position) {
        RxChReqModel model = mDataList.get(position);
        if (model != null) {

            // Patient Enrollment
            View.OnClickListener listener = v -> RxChangeUtil.getInstance().showPatientEnrollmentOptionsDialog(mContext, model, mApiListener);
            // A patient counts as enrolled when the request's patient has an rcopiaId that passes
            // isValidValues, or when a linkedPatient is present.
            boolean isPatientEnrolled = (model.patient != null && TextUtils.isValidValues(model.patient.rcopiaId)) || model.linkedPatient != null;
            // Both branches set the flag's visibility and the patient label's click handler, so a
            // recycled row does not keep the previous request's enrollment state.
            if (isPatientEnrolled) {
                rxViewHolder.imgRedFlag.setVisibility(View.GONE);
                rxViewHolder.patientTv.setOnClickListener(null);
            } else {
                rxViewHolder.imgRedFlag.setVisibility(View.VISIBLE);
                // Tapping the flag or the patient name opens the enrollment options for this
                // request, and mApiListener is passed so the dialog can report back.
                rxViewHolder.imgRedFlag.setOnClickListener(listener);
                rxViewHolder.patientTv.setOnClickListener(listener);

            }

            // Prescribed Medication
            if (model.prescribedMed != null && model.prescribedMed.rxSig != null) {

                ERXUtils.setRxMedName(model.prescribedMed.rxSig, rxViewHolder.presMedTv, Color.BLACK, Color.RED);

                // Once rxSig is non-null, its sourceDrug and drug are read without further null
                // checks.
                String medName = model.prescribedMed.rxSig.sourceDrug.sourceDrugDesc;
                String schedule = model.prescribedMed.rxSig.drug.schedule;

                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(TextUtils.getDiffClrSpanStr("Prescribed Medication: ", Color.BLACK));
                sb.append(" " + TextUtils.getDiffClrSpanStr(medName, Color.GRAY) + " ");
                // The schedule text is parsed to an int; only a value above zero adds a red
                // suffix, so a schedule of "2" appends " C-" followed by RomanNumber.toRoman(2),
                // while an empty or zero schedule adds nothing.
                int numSchedule = TextUtils.getIntegerValue(schedule);
                if (numSchedule > 0) {
                    sb.append(TextUtils.getDiffClrSpanStr(" C-" + RomanNumber.toRoman(numSchedule), Color.RED));
                }
                // This styled text replaces whatever setRxMedName placed in presMedTv above.
                rxViewHolder.presMedTv.setText(sb, TextView.BufferType.SPANNABLE);
            }

            // Patient
            if (model.linkedPatient == null) {
                if (model.sourcePatient != null) {
                    TextUtils.setItemLabelText(rxViewHolder.patientTv, "Patient: ", model.sourcePatient.getFullNameWithTitle());
                    TextUtils.setItemLabelText(rxViewHolder.patDobTv, "", model.sourcePatient.getFormattedSexDob());
                }
            } else {
                TextUtils.setItemLabelText(rxViewHolder.patientTv, "Patient: ", model.linkedPatient.getFullNameWithTitle());
                TextUtils.setItemLabelText(rxViewHolder.patDobTv, "", model.linkedPatient.getFormattedSexDob());
            }

            // Requested Medication
            ERXUtils.setRxReqMedsName(model.medReqList, rxViewHolder.reqMedTv, Color.GRAY, Color.RED);

            TextUtils.setItemLabelText(rxViewHolder.rxChangeTypeTv, "RxChnage Type: ", model.chgReqTypeDesc);

            if (model.pharmacy != null) {
                TextUtils.setItemLabelText(rxViewHolder.pharmNameTv, "Pharmacy: ", model.pharmacy.name);
            }

            TextUtils.setItemLabelText(rxViewHolder.dateReqTv, "Date Requested: ", model.lastActDate);


            if (model.isShowActBtn) {
                rxViewHolder.itemView.setOnLongClickListener(v -> {
                    ArrayList<String> optionList = new ArrayList<>();

                    // "Sign & Send" is offered only when areTwoStrEqIgnore matches the status to
                    // "pending_rxchange", ignoring case.
                    if (isSignSendFlow(model.status)) {
                        optionList.add("Sign & Send");
                    }
                    optionList.add("View Source Patient Details");

                    DialogUtil.showOptionDialog(mContext, "", ListUtil.getArrayFromList(optionList), which -> {
                        // Sign & Send also needs prescribedMed to be non-null, and the pid is
                        // empty when there is no patient; the CallBack names sendApproveCallBack
                        // by a string, so the method name and this literal must match.
                        if (optionList.get(which).equalsIgnoreCase("Sign & Send") && model.prescribedMed != null) {
                            new ERXService(mContext).sendAndApproveMedication(getPid(model.patient), model.newDsMedId, model.notifId, "", "", "", new CallBack(this, "sendApproveCallBack"), true);
                        } else if (optionList.get(which).equalsIgnoreCase("View Source Patient Details")) {
                            PatientDetailDialogFragment.getInstance(model.sourcePatient, "").show(mContext.getSupportFragmentManager(), PatientDetailDialogFragment.class.getName());
                        }
                    });

                    // Returning true consumes the long press.
                    return true;
                });
            }

            // A tap opens processing only for enrolled patients whose request is not in the
            // sign-and-send state, which is handled from the long-press menu instead; other rows
            // get a null handler so a recycled row cannot open the previous request.
            if (model.isShowActBtn && !isSignSendFlow(model.status) && isPatientEnrolled) {
                rxViewHolder.itemView.setOnClickListener(v -> {
                    BaseActivity.replaceFragmentByTag(mContext, ProcessRxChReqFragment.newInstance(model, mDirection));
                });
            } else {
                rxViewHolder.itemView.setOnClickListener(null);
            }
        }
    }


    private String getPatientName(RxPatient patient) {
        return TextUtils.isTextValid(patient.fullName) ? TextUtils.getValidText(patient.fullName) : patient.fName + " " + patient.lName;
    }


    /**
     * Returns an empty pid when there is no patient, so the send call always receives a non-null
     * string.
     */
    private String getPid(RxPatient patient) {
        return patient != null ? patient.pid : "";
    }

    /**
     * The response handling branches on the response code: a valid code first refreshes the refill
     * count, error code 3 opens the agreement popup, and any other code shows the server message
     * in an HTML dialog and stops.
     */
    public void sendApproveCallBack(final Object callingObj, final Object respObj) {
        // Stores the response in the shared SendPrescriptionModel instance, which every later
        // check in this method reads.
        SendPrescriptionModel.getInstance().setList(((SendPrescriptionModel) respObj));
        if (ServiceUtil.isValidCode(SendPrescriptionModel.getInstance().response.code)) {
            PusherUtil.performRefillCountService(mContext);

            // With a valid code, an error message is shown as an error toast first; otherwise an
            // EPCS sign-up URL starts the controlled-substance flow and returns early, skipping
            // the closing message toast.
            if (TextUtils.isTextValid(SendPrescriptionModel.getInstance().getErrorMsg())) {
                ToastUtil.getInstance().showToast(mContext, SendPrescriptionModel.getInstance().getErrorMsg(), true);
            } else if (SendPrescriptionModel.getInstance().isValidMeta() && TextUtils.isTextValid(SendPrescriptionModel.getInstance().response.meta.epcsSignupUrl)) {
                MedUtil.invokeControlSubstance(mContext, mDirection, SendPrescriptionModel.getInstance().response.meta.epcsSignupUrl);
                return;
            }

        } else if (ServiceUtil.isErrorCode3(SendPrescriptionModel.getInstance().response.code)) {
            ERXUtils.getInstance().invokeAgreementPopup(mContext, "");
        } else {
            DialogUtil.showHtmlInfoDialog(MainActivity.sMainInstance, "Error", SendPrescriptionModel.getInstance().response.message);
            return;
        }

        // Reached on a valid code without the EPCS sign-up URL, or on error code 3; a non-empty
        // server message is then shown as a normal toast.
        if (TextUtils.isTextValid(SendPrescriptionModel.getInstance().response.message)) {
            ToastUtil.getInstance().showToast(mContext, SendPrescriptionModel.getInstance().response.message, false);
        }
    }

    private boolean isSignSendFlow(String status) {
        return TextUtils.areTwoStrEqIgnore(status, "pending_rxchange");
    }
}
