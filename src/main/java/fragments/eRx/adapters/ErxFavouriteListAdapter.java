/*
 * Binds a list of ERXMedication to RecyclerView rows inflated from erx_medication_list_item and
 * held in RxChViewHolder. Binding sets no text on the row. It only gives each non-null item a long
 * press that opens a DialogUtil option dialog, with no title, offering the single entry "View
 * Source Patient Details".
 */
package fragments.eRx.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.RxChViewHolder;

import java.util.ArrayList;

import listener.LoadApiListener;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class ErxFavouriteListAdapter extends RecyclerView.Adapter<RxChViewHolder> {

    private ArrayList<ERXMedication> mDataList = new ArrayList<>();
    private OnItemSelectListener mOnLongClickListener;
    private FragmentActivity mContext;
    private LayoutInflater mInflater;
    private String mDirection = "";
    private LoadApiListener mApiListener;

    /**
     * Keeps a reference to the caller's list rather than a copy, so changes the caller makes to
     * that list show up after a notify call.
     */
    public ErxFavouriteListAdapter(FragmentActivity context, String direction, ArrayList<ERXMedication> dataList, LoadApiListener apiListener) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.mDataList = dataList;
        this.mDirection = direction;
        this.mApiListener = apiListener;
    }

    /**
     * Stores the listener in mOnLongClickListener.
     */
    public void setOnClickListener(OnItemSelectListener l) {
        mOnLongClickListener = l;
    }

    @Override
    public int getItemCount() {
        if (ListUtil.isValidArrayList(mDataList))
            return mDataList.size();
        return -1;
    }

    @Override
    public RxChViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.erx_medication_list_item, parent, false);
        return new RxChViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RxChViewHolder holder, int position) {
        // Items are read by adapter position from the shared list; a null entry gets no long-press
        // handler.
        final ERXMedication item = mDataList.get(position);
        if (item != null) {
            holder.itemView.setOnLongClickListener(v -> {
                ArrayList<String> options = new ArrayList<>();
                options.add("View Source Patient Details");
                // The options list is turned into an array by ListUtil before it is passed to the
                // dialog.
                DialogUtil.showOptionDialog(mContext, "", ListUtil.getArrayFromList(options), which -> {
                });
                // Returning true consumes the long press, so no other long-click handling runs for
                // the row.
                return true;
            });
        }
    }

}
