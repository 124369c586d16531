/*
 * Binds a list of RxChange response records into RecyclerView rows. Each row shows the patient,
 * the ordered and requested medications, the change type, the request and response dates and a
 * colour-coded status. Tapping a row swaps the current fragment for an RxChResDetailFragment built
 * from that record's patient, ordered sig, provider and pharmacy. The constructor keeps the
 * caller's list reference itself, so later changes to that list show up once the adapter is
 * notified.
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
import fragments.eRx.RxChResDetailFragment;
import fragments.eRx.models.RxChResModel;
import fragments.eRx.models.RxChResViewHolder;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.ERXUtils;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class RxChResListAdapter extends RecyclerView.Adapter<RxChResViewHolder> {
    private ArrayList<RxChResModel.Data> mDataList = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemSelectListener mOnLongClickListener;

    /**
     * The context must be a FragmentActivity, because the row tap listener casts it to one to
     * replace the fragment.
     */
    public RxChResListAdapter(Context ctx, ArrayList<RxChResModel.Data> dataList) {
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
    public RxChResViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params and leaves the RecyclerView to add it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rx_ch_res_list_item, parent, false);
        return new RxChResViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RxChResViewHolder rxViewHolder, int position) {
        RxChResModel.Data rxChResModel = mDataList.get(position);

        // A null record gets no text bound, but the tap listener below is still attached.
        if (rxChResModel != null) {
            if (rxChResModel.sourcePatient != null) {
                // The patient label spans two lines: name with title, then sex and date of birth,
                // joined by the NEW_LINE constant.
                String patient = rxChResModel.sourcePatient.getFullNameWithTitle()
                        + Constants.NEW_LINE + rxChResModel.sourcePatient.getFormattedSexDob();
                TextUtils.setItemLabelText(rxViewHolder.patientTv, "Patient: ", patient);
            }
            // The ordered medication is drawn only when medicationOrdered, its rxSig and that
            // sig's sourceDrug are all present; otherwise this view's text is left untouched.
            if (rxChResModel.medicationOrdered != null && rxChResModel.medicationOrdered.rxSig != null && rxChResModel.medicationOrdered.rxSig.sourceDrug != null) {
                ERXUtils.setRxMedName(rxChResModel.medicationOrdered.rxSig, rxViewHolder.orderedMedTv, Color.BLACK, Color.RED, "Ordered Medication: ");
            }
            TextUtils.setItemLabelText(rxViewHolder.rxChangeTypeTv, "RxChange Type: ", rxChResModel.requestTypeDescription);

            TextUtils.setItemLabelText(rxViewHolder.dateReqTv, "Date Requested: ", rxChResModel.originalRequestDate);

            // lastActionDate arrives with a time part and is reformatted to the date alone before
            // it is shown.
            String date = Util.getFormattedDate("MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy", rxChResModel.lastActionDate);
            TextUtils.setItemLabelText(rxViewHolder.respDateTv, "Response Date: ", date);

            // The status has its first letter capitalised and is coloured by getStatusColor.
            rxViewHolder.statusTv.setText(TextUtils.getDifferentFontTextWithColor("Status: ",
                    TextUtils.makeFirstLetterCapital(rxChResModel.status),
                    getStatusColor(rxChResModel.status)));

            ERXUtils.setRxReqMedsName(rxChResModel.medicationRequestedList, rxViewHolder.requestedMedTv, Color.GRAY, Color.RED);

        }
        // The listener reads the record's fields only when the row is tapped; the fourth argument
        // to newInstance is always null here.
        rxViewHolder.itemView.setOnClickListener(v -> {
            BaseActivity.replaceFragmentByTag((FragmentActivity) mContext, RxChResDetailFragment.newInstance(
                    rxChResModel.patient,
                    rxChResModel.sourcePatient,
                    rxChResModel.medicationOrdered.rxSig,
                    null, rxChResModel.provider,
                    rxChResModel.sourceProvider, rxChResModel.pharmacy));
        });
    }

    /**
     * Matches the status against "denied" and "approved" without regard to case, giving each its
     * own colour; any other value gets the default colour set first.
     */
    private String getStatusColor(String status) {
        String color = "#22aad9";
        if (TextUtils.areTwoStrEqIgnore(status, "denied")) {
            color = "#FF2700";
        } else if (TextUtils.areTwoStrEqIgnore(status, "approved")) {
            color = "#009900";
        }
        return color;
    }


}
