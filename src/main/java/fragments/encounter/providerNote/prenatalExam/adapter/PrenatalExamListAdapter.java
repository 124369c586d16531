/*
 * Binds a list of prenatal exam records to rows of the vitals list layout, with checkbox selection
 * and a long-click callback. setViewHolder inflates a row and wraps it in
 * PrenatalExamRowViewHolder; onBindData hands the row to PrenatalExamUtils for drawing, then wires
 * the long click and the checkbox click. Selection lives in each ExamData's checked flag, which
 * the checkbox, selectAllItem and getSelectedIds all read or write, and selectAllItem also reports
 * every id to the EncOpenFormNew singleton. Each listener is optional and is null-checked before
 * use.
 */
package fragments.encounter.providerNote.prenatalExam.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Referral.listeners.OnCustomClickListener;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.prenatalExam.model.NotePrenatalExamListModel.ExamData;
import fragments.encounter.providerNote.prenatalExam.utils.PrenatalExamUtils;
import fragments.encounter.utils.PNoteSelectAllUtil;

import java.util.ArrayList;

import listener.IRvCheckChangeListener;
import listener.IRvLongClickListener;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;

public class PrenatalExamListAdapter extends RecyclerViewAdapter<ExamData> {

    /**
     * The same list object is passed to the base adapter; selectAllItem walks this reference.
     */
    private ArrayList<ExamData> dataList;
    private FragmentActivity mContext;
    private CustomItemClickListener mItemClickListener;
    /**
     * Decides whether rows show their checkbox at all.
     */
    private final boolean isForProviderNote;
    private IRvCheckChangeListener<ExamData> rvCheckChangeListener;
    private IRvLongClickListener<ExamData> modelIRvLongClickListener;

    public PrenatalExamListAdapter(FragmentActivity context, ArrayList<ExamData> datas, boolean isForProviderNote) {
        super(datas);
        this.dataList = datas;
        this.mContext = context;
        this.isForProviderNote = isForProviderNote;
    }

    public void setLongClickListener(IRvLongClickListener<ExamData> modelIRvLongClickListener) {
        this.modelIRvLongClickListener = modelIRvLongClickListener;

    }

    public void setRvCheckChangeListener(IRvCheckChangeListener<ExamData> rvCheckChangeListener) {
        this.rvCheckChangeListener = rvCheckChangeListener;
    }

    @Override
    public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
        View inflatedLayout = ListItemUtil.getInflatedLayout(mContext, R.layout.vitals_list_item, parent);
        return new PrenatalExamRowViewHolder(inflatedLayout);
    }

    @Override
    public void onBindData(RecyclerView.ViewHolder holder, ExamData model) {

        final PrenatalExamRowViewHolder rowHolder = (PrenatalExamRowViewHolder) holder;
        PrenatalExamUtils.setPrenatalExamLayoutFromModel(mContext, model, rowHolder, isForProviderNote);
        ((PrenatalExamRowViewHolder) holder).llParent.setOnLongClickListener(view -> {
            if (modelIRvLongClickListener != null) {
                modelIRvLongClickListener.OnLongClickListener(((ExamData) (((PrenatalExamRowViewHolder) holder).itemView.getTag())));
                return true;
            }
            return false;
        });

        ((PrenatalExamRowViewHolder) holder).checkBox.setChecked(model.checked);

        ((PrenatalExamRowViewHolder) holder).checkBox.setOnClickListener(view -> {
            // The click has already toggled the box, so its new state is copied into the model;
            // the whole list is redrawn before the listener receives the id and state.
            model.checked = rowHolder.checkBox.isChecked();
            notifyDataSetChanged();
            if (mItemClickListener != null) {
                mItemClickListener.onItemChecked(model.id, model.checked);
            }
        });
    }


    public void setOnItemClickListener(final CustomItemClickListener listItemClickListener) {
        this.mItemClickListener = listItemClickListener;
    }

    public String getSelectedIds() {
        // Picks the "id" field of each base-adapter item whose "checked" field is true.
        return PNoteSelectAllUtil.getListByKeyAndCheck(getDataItems(), "id", "checked", true);
    }

    public ArrayList<ExamData> getDataList() {
        return dataList;
    }

    /**
     * Sets every item to the same state and reports each id to EncOpenFormNew one at a time; one
     * refresh follows the loop rather than one per item.
     */
    public void selectAllItem(boolean state) {
        for (ExamData model : this.dataList) {
            model.checked = state;
            EncOpenFormNew.getInstance().setNewId(model.id, state);
        }

        notifyDataSetChanged();
    }

    /**
     * Empty bodies for every callback, so callers override only what they need; the adapter itself
     * calls only onItemChecked.
     */
    public static class CustomItemClickListener implements OnCustomClickListener {

        @Override
        public void onItemClick(Object object) {

        }

        @Override
        public void onItemLongClick(Object object) {

        }

        @Override
        public void onItemChecked(Object object, boolean isChecked) {

        }
    }
}
