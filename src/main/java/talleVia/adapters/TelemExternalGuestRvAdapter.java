/*
 * Lists TeleMParticipants rows, each showing the email and the masked phone, with a cross icon
 * that reports its row's participant to the TelemCrossListener. Each bind stores the participant
 * as the cross view's tag, so one click listener shared by all holders can tell which row was
 * tapped. The list itself is handed to the base RecyclerViewAdapter, which this class fills in
 * through setViewHolder and onBindData.
 */
package talleVia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import talleVia.interfaces.TelemCrossListener;
import talleVia.models.TeleMParticipants;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

public class TelemExternalGuestRvAdapter extends RecyclerViewAdapter<TeleMParticipants> {


    private final Context context;
    /**
     * May be null; cross taps then do nothing.
     */
    private final TelemCrossListener<TeleMParticipants> crossListener;

    public TelemExternalGuestRvAdapter(Context context, ArrayList<TeleMParticipants> data, TelemCrossListener<TeleMParticipants> listener) {
        super(data);
        this.context = context;
        this.crossListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
        View v = ListItemUtil.getInflatedLayout(context, R.layout.telem_internal_guest_item, parent);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindData(RecyclerView.ViewHolder baseViewHolder, TeleMParticipants data) {
        ItemViewHolder holder = (ItemViewHolder) baseViewHolder;
        // Reset on every bind because holders are recycled across rows.
        holder.imgCross.setTag(data);
        // The parts are joined with a space only when both are valid. Email plus phone gives the
        // email, a space and the masked phone; phone only gives just the masked phone; email only
        // gives the email.
        String dataText = data.email;
        if (TextUtils.isValidValues(data.phone)) {
            String maskedPhone = PhoneNumberMaskUtil.getMaskedText10Digit(data.phone);
            dataText += (TextUtils.isValidValues(dataText) ? " " : "") + maskedPhone;
        }
        holder.tvInfo.setText(dataText);
    }

    View.OnClickListener mCrossClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (crossListener != null) {
                TeleMParticipants data = (TeleMParticipants) v.getTag();
                crossListener.onCrossClicked(data);
            }

        }
    };


    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvInfo;
        ImageView imgCross;

        ItemViewHolder(View v) {
            super(v);
            tvInfo = ListItemUtil.getTV(v, R.id.tv_text);
            imgCross = ListItemUtil.getImgV(v, R.id.img_cross);
            imgCross.setOnClickListener(mCrossClickListener);
        }
    }


}
