/*
 * Binds the medications of an Rx change request to rows, in one of two modes picked by the
 * direction string. In requested mode each requested medication gets a row with a checkbox, an
 * alert count and dispensing details; otherwise a single row shows the prescribed medication with
 * prescriber, sig and a prescription-log link. A tap on a requested row unchecks the previously
 * checked box, passes the chosen item (or null) to the select listener, and sends schedule
 * warnings to the info listener. For controlled substances it also requests medication info, whose
 * reply comes back through getDispenseUnitCallBack and may send a GHB or Nadean message to the
 * same listener.
 */
package fragments.eRx.adapters;

import activities.BaseActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;
import fragments.eRx.InteractionAlertsListFragment;
import fragments.eRx.models.DispenseUnitModel;
import fragments.eRx.models.InteractionDirectModel;
import fragments.eRx.models.RxChReqModel;
import fragments.eRx.models.RxMedViewHolder;
import fragments.eRx.models.RxSigModel;
import fragments.eRx.models.RxSigRequested;

import interfaces.DialogCommentListener;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.ERXUtils;
import util.utilities.TextUtils;
import util.utilities.enumUtil.InteractSourceEnum;
import util.utilities.enumUtil.RxChEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class RxMedListAdapter extends RecyclerView.Adapter<RxMedViewHolder> {

    private final Context mContext;
    /**
     * Holds exactly one entry, the prescribed medication's sig added in the constructor, so
     * prescribed mode shows one row.
     */
    private final ArrayList<RxSigModel> mPresDataList;
    private final RxChReqModel mRxChReqData;
    private final ArrayList<RxSigRequested> mReqDataList;
    private final String mDirection;
    private final String mNewMedId;
    private final ERXService mErxService;
    /**
     * The box checked by the last tap; it is unchecked when a different box is checked, so only
     * one requested medication is selected at a time.
     */
    private CheckBox lastCheckedBox= null;
    private OnItemSelectListener mOnCheckListener;
    private DialogCommentListener mOnInfoListener;
    /**
     * Refills text of the most recently checked medication, used to build the schedule warning.
     */
    private String mChkMedRefills = "";

    /**
     * rxChReqData and its prescribedMed are read directly here, so neither may be null. The
     * context is cast to Activity here and to FragmentActivity on clicks, so it must be a
     * FragmentActivity.
     */
    public RxMedListAdapter(@NonNull Context context, RxChReqModel rxChReqData, @NonNull String direction) {
        mContext = context;
        mRxChReqData = rxChReqData;
        mPresDataList = new ArrayList<>();
        mPresDataList.add(rxChReqData.prescribedMed.rxSig);
        mReqDataList = rxChReqData.medReqList;
        mDirection = direction;
        mNewMedId = rxChReqData.dsMedId;
        mErxService = new ERXService((Activity) context);
    }

    public void setOnClickListener(OnItemSelectListener listener) {
        this.mOnCheckListener = listener;
    }

    @Override
    public int getItemCount() {
        // Requested mode with a valid requested list counts that list. Otherwise the prescribed
        // list is counted, which holds one item, and -1 is returned only when that list is not
        // valid.
        if (isRequestedMed() && ListUtil.isValidArrayList(mReqDataList))
            return mReqDataList.size();
        else if (ListUtil.isValidArrayList(mPresDataList))
            return mPresDataList.size();
        else
            return -1;
    }

    @NonNull
    @Override
    public RxMedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rx_med_list_item, parent, false);
        return new RxMedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RxMedViewHolder rxViewHolder, int position) {

        // Uses the same mode test as getItemCount, so position indexes the list that was counted.
        if (isRequestedMed()) {
            RxSigRequested reqMedData = mReqDataList.get(position);
            setAppovedMed(reqMedData, rxViewHolder);

        } else {
            RxSigModel rxSigData = mPresDataList.get(position);
            setRxDetails(rxSigData, rxViewHolder);
        }
    }

    private void setAppovedMed(@NonNull RxSigRequested reqMedData, @NonNull RxMedViewHolder rxViewHolder) {

        if (reqMedData != null) {

            RxSigRequested.Drug reqMedDrug = reqMedData.drug;
            String medName = ERXUtils.getFormatMedName(reqMedDrug);

            rxViewHolder.checkBox.setVisibility(View.VISIBLE);
            // This is a click listener, not a checked-change listener, so the setChecked(false)
            // call on the previous box below does not re-enter this code and clear the new
            // selection.
            rxViewHolder.checkBox.setOnClickListener(buttonView -> {
                CheckBox chkBox = (CheckBox) buttonView; // Cast the view to CheckBox
                // On a click the checkbox has already toggled, so isChecked is the new state.
                if (chkBox.isChecked()) {
                    mChkMedRefills = TextUtils.getValidText(reqMedData.refills);

                    // Schedule II gets the message built with true and schedules III to V the one
                    // built with false, both including the refills text. Other schedules send
                    // nothing here.
                    if(ERXUtils.isSchedule2(reqMedDrug.schedule))
                        notifyError(ERXUtils.getRxSchErrorMsg(true, mChkMedRefills));
                    else if(ERXUtils.isSchedule3To5(reqMedDrug.schedule))
                        notifyError(ERXUtils.getRxSchErrorMsg(false, mChkMedRefills));

                    // For controlled substances the lookup reply goes to getDispenseUnitCallBack,
                    // which is named by string here, so a rename must change both. That reply can
                    // send a second message after the schedule one.
                    if (ERXUtils.isControlSubs(reqMedDrug.schedule))
                        mErxService.getMedInfo(medName, reqMedDrug.strength, reqMedDrug.rcopiaId, getRxPatId(), "", new CallBack(this, "getDispenseUnitCallBack"), true);

                    // The old box is unchecked before the new one is recorded, which gives single
                    // selection.
                    if (lastCheckedBox != null) {
                        lastCheckedBox.setChecked(false); // Uncheck the previously checked checkbox
                    }
                    lastCheckedBox = rxViewHolder.checkBox; // Update the last checked checkbox

                    if (mOnCheckListener != null) {
                        mOnCheckListener.onItemSelected(reqMedData);
                    }
                } else {
                    // Unchecking clears the shown message with an empty string and tells the
                    // listener that nothing is selected.
                    notifyError("");

                    // If the checkbox is unchecked, reset the last checked checkbox
                    lastCheckedBox = null;

                    if (mOnCheckListener != null) {
                        mOnCheckListener.onItemSelected(null);
                    }
                }
            });


            rxViewHolder.medNameTv.setVisibility(View.VISIBLE);
            ERXUtils.setRxMedName(reqMedData, rxViewHolder.medNameTv, Color.BLACK, Color.RED, "");

            TextUtils.setLabelText(rxViewHolder.medRecivNameTv, "Received As: ", reqMedData.sourceDrug.sourcedrugDesc);
            TextUtils.setLabelText(rxViewHolder.quantityTv, "Dispense: ", TextUtils.getSpacedString(reqMedData.quantity, reqMedData.quantityUnit));

            TextUtils.setLabelText(rxViewHolder.pharmNotesTv, "Pharmacy Notes: ", reqMedData.drug.pharmNotes);

            TextUtils.setLabelText(rxViewHolder.directionTv, "Direction: ", reqMedData.patNotes);

            TextUtils.setLabelText(rxViewHolder.supplyTv, "Supply: ", ERXUtils.getValidSupply(reqMedData.duration));
            rxViewHolder.refillTv.setText(TextUtils.getValidText(reqMedData.refills));
            TextUtils.setLabelText(rxViewHolder.refillTv, "Refills: ", reqMedData.refills);

            // The alert row is filled only when there are drug or allergy interactions, and the
            // count adds both lists. For example, 2 drug and 1 allergy interactions show "Alerts:
            // 3".
            if (ListUtil.isValidList(reqMedData.drugInterList) || ListUtil.isValidList(reqMedData.allergyInterList)) {
                int alertCount = 0;
                if (ListUtil.isValidList(reqMedData.drugInterList))
                    alertCount = reqMedData.drugInterList.size();

                if (ListUtil.isValidList(reqMedData.allergyInterList))
                    alertCount += reqMedData.allergyInterList.size();

                TextUtils.setLabelText(rxViewHolder.alertsTv, "Alerts: ", alertCount + "");
                ListItemUtil.showViews(rxViewHolder.imgAlert);

                // The label and the icon share one listener that opens the interaction alerts
                // screen for this medication's lists, tagged with the allergy source.
                View.OnClickListener listener = view -> {
                    InteractionDirectModel interactionDirectModel = InteractionDirectModel.getInstance(reqMedData.drugInterList, reqMedData.allergyInterList, null, "allergy key", "", "", "", "", "");
                    interactionDirectModel.setSourceEnum(InteractSourceEnum.ALLERGY);
                    BaseActivity.replaceFragmentByTag((FragmentActivity) mContext, InteractionAlertsListFragment.newInstance("DIRECTION_RX_CHANGE", interactionDirectModel));
                };
                rxViewHolder.alertsTv.setOnClickListener(listener);
                rxViewHolder.imgAlert.setOnClickListener(listener);
            }
        }
    }

    /**
     * Builds the prescribed-mode row: prescriber name, sig and written date are shown, while the
     * address, alert and direction views are hidden. Pharmacy notes appear only when the drug has
     * comments.
     */
    private void setRxDetails(@NonNull RxSigModel rxSigData, @NonNull RxMedViewHolder rxViewHolder) {

        TextUtils.setLabelText(rxViewHolder.prescriberNameTv, "Prescriber: ", getPrescriberName());
        rxViewHolder.prescriberAddrTv.setVisibility(View.GONE);

        TextUtils.setLabelText(rxViewHolder.sigTv, "Sig: ", rxSigData.patNotes);
        TextUtils.setLabelText(rxViewHolder.writtenDateTv, "Written Date: ", rxSigData.writtenDate);

        ERXUtils.setRxMedName(rxSigData, rxViewHolder.medNameTv, Color.BLACK, Color.RED, "");
        rxViewHolder.medNameTv.setVisibility(View.VISIBLE);
        ListItemUtil.goneViews(rxViewHolder.imgAlert, rxViewHolder.alertView);

        //Show pharmacy notes when the drug has comments
        if (rxSigData.drug != null && TextUtils.isTextValid(rxSigData.drug.comments))
            TextUtils.setLabelText(rxViewHolder.pharmNotesTv, "Pharmacy Notes: ", rxSigData.drug.comments);

        rxViewHolder.directionTv.setVisibility(View.GONE);
        TextUtils.setLabelText(rxViewHolder.supplyTv, "Supply: ", rxSigData.duration);
        TextUtils.setLabelText(rxViewHolder.refillTv, "Refills: ", rxSigData.refills);

        // The link and the whole row both open the prescription log for the source drug and the
        // request's dsMedId.
        rxViewHolder.linkTextTv.setText(ERXUtils.VIEW_LOGS);
        rxViewHolder.linkTextTv.setVisibility(View.VISIBLE);
        rxViewHolder.linkTextTv.setOnClickListener(view -> ERXUtils.getInstance().getPrescLog((FragmentActivity) mContext, rxSigData.sourceDrug.sourceDrugDesc, mNewMedId));

        rxViewHolder.itemView.setOnClickListener(view -> ERXUtils.getInstance().getPrescLog((FragmentActivity) mContext, rxSigData.sourceDrug.sourceDrugDesc, mNewMedId));
    }

    /**
     * Requested mode applies only when the direction passed in equals "dirRequestedMed"; any other
     * value selects prescribed mode.
     */
    private boolean isRequestedMed() {
        return TextUtils.areTwoStringEqual(mDirection, "dirRequestedMed");
    }

    /**
     * Replaces the shared DispenseUnitModel with the reply. If its code is valid, it reports GHB
     * first, else Nadean. The code is turned into a string with "" +, so a null code becomes
     * "null".
     */
    public void getDispenseUnitCallBack(Object caller, Object object) {
        DispenseUnitModel.getInstance().setList((DispenseUnitModel) object);

        if (ServiceUtil.isValidCode("" + DispenseUnitModel.getInstance().response.code)) {
            if (DispenseUnitModel.getInstance().isGhb())
                notifyError(ERXUtils.getRxChErrorMsg(RxChEnum.GHB));
            else if (DispenseUnitModel.getInstance().isNadean())
                notifyError(ERXUtils.getRxChErrorMsg(RxChEnum.NADEAN));
        }
    }

    public void setInfoListener(DialogCommentListener mOnInfoListener) {
        this.mOnInfoListener = mOnInfoListener;
    }

    /**
     * Does nothing when no info listener was set, so messages are dropped until setInfoListener is
     * called.
     */
    private void notifyError(String errorMsg) {
        if (mOnInfoListener != null)
            mOnInfoListener.updatedComments(errorMsg);
    }

    /**
     * Returns an empty patient id when the request or its patient is missing.
     */
    private String getRxPatId() {
        return isValidData() && mRxChReqData.patient != null ? mRxChReqData.patient.pid : "";
    }

    private boolean isValidData() {
        return mRxChReqData != null;
    }

    //Presiber
    private boolean isValidPresciber() {
        return isValidData() && mRxChReqData.prescriber != null;
    }

    private String getPrescriberName() {
        return isValidPresciber() ? mRxChReqData.prescriber.getFullName() : "";
    }

    private String getPrescriberAddress() {
        return isValidPresciber() ? mRxChReqData.prescriber.getFullAddress() : "";
    }
}
