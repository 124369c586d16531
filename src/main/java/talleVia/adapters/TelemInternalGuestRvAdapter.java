/*
 * Lists TeleMProvider names from the list given to the constructor, each with a cross icon that
 * reports its provider to the TelemCrossListener. Binding tags the cross view with the provider,
 * so one shared click listener can find the tapped row.
 */
package talleVia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import talleVia.interfaces.TelemCrossListener;
import talleVia.models.TeleMProvider;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.listAdapterUtil.ListItemUtil;

public class TelemInternalGuestRvAdapter extends RecyclerView.Adapter<TelemInternalGuestRvAdapter.ItemViewHolder> {

    /**
     * Kept as passed in, not copied, so the adapter reads whatever the caller later puts in this
     * list.
     */
    private final ArrayList<TeleMProvider> itemList;
    private final Context context;
    /**
     * May be null; cross taps are then ignored.
     */
    private final TelemCrossListener<TeleMProvider> crossListener;

    public TelemInternalGuestRvAdapter(Context context, ArrayList<TeleMProvider> itemList, TelemCrossListener<TeleMProvider> listener) {
        this.itemList = itemList;
        this.context = context;
        this.crossListener = listener;
    }


    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = ListItemUtil.getInflatedLayout(context, R.layout.telem_internal_guest_item, parent);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // position comes from RecyclerView and stays below getItemCount.
        TeleMProvider data = itemList.get(position);
        holder.imgCross.setTag(data);
        holder.tvInfo.setText(data.getName());


    }

    /**
     * Created once per adapter and attached to every holder's cross icon; it reads the provider
     * from the tag set in onBindViewHolder.
     */
    View.OnClickListener mCrossClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (crossListener != null) {
                TeleMProvider data = (TeleMProvider) v.getTag();
                crossListener.onCrossClicked(data);
            }

        }
    };

    @Override
    public int getItemCount() {
        // The count comes from AdapterUtil applied to itemList.
        return AdapterUtil.getItemCount(itemList);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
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
