package fragments.TeleMedicine.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.TeleMedicine.Utils.GarvaVoUtil;
import fragments.TeleMedicine.models.GarvaVo;
import fragments.TeleMedicine.models.GarvaVoViewHolder;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.LayoutUtil;
import util.utilities.recyclerViewUtil.OnItemClickListener;

/**
 * This adapter is used to show list of available Provider in Garvavo.
 */
public class GarvaVoProviderAdapter extends RecyclerView.Adapter<GarvaVoViewHolder> {

    private FragmentActivity mContext;
    private ArrayList<GarvaVo> dataList;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Receives the reference of view and the list of data to be shown on the list
     *
     * @param context FragmentActivity
     * @param data    list of data
     */
    public GarvaVoProviderAdapter(FragmentActivity context, ArrayList<GarvaVo> data) {
        dataList = data;
        mContext = context;
    }

    @Override
    public GarvaVoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // GarvaVoViewHolder looks up its views by id in this layout.
        View paitentListItem = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.provider_list_item, parent, false);
        return new GarvaVoViewHolder(paitentListItem);
    }

    @Override
    public void onBindViewHolder(GarvaVoViewHolder itemHolder, final int position) {
        final GarvaVo garvaVo = dataList.get(position);
        // The call callback casts its item to GarvaVo, so it must only ever be handed a GarvaVo.
        GarvaVoUtil.setProviderView(itemHolder, garvaVo, item -> GarvaVoUtil.getInstance().performCall(mContext, (GarvaVo) item));
        // The row click is attached only if a listener exists when the row is bound. A recycled
        // row keeps a handler from an earlier bind.
        if (mOnItemClickListener != null) {
            itemHolder.itemView.setOnClickListener(view -> mOnItemClickListener.passItemClick(garvaVo));
        }
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

    /**
     * Set this before rows are bound, because rows already on screen are not rebound here.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
