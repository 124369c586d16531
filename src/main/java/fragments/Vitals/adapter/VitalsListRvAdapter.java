/*
 * Shows selectable vital records in a RecyclerView and keeps the selection in each model's checked
 * flag. Row layout is handed to VitalsUtil.setVitalsLayoutFromModel. The long-press and
 * check-change callbacks are optional and are set after construction through the setters. The
 * select-all helpers read and write the same checked flag across getDataItems() and report the
 * selected ids through PNoteSelectAllUtil.
 */
package fragments.Vitals.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Vitals.models.VitalsListItemModel;
import fragments.Vitals.util.VitalsUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;

import java.util.ArrayList;

import listener.IRvCheckChangeListener;
import listener.IRvLongClickListener;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;

public class VitalsListRvAdapter extends RecyclerViewAdapter<VitalsListItemModel> {

    private final FragmentActivity mContext;
    private IRvLongClickListener<VitalsListItemModel> modelIRvLongClickListener;
    private IRvCheckChangeListener<VitalsListItemModel> rvCheckChangeListener;
    /**
     * This adapter never reads the flag itself. It is passed to
     * VitalsUtil.setVitalsLayoutFromModel on every bind.
     */
    private final boolean isForProviderNote;

    public VitalsListRvAdapter(FragmentActivity context,
                               ArrayList<VitalsListItemModel> objectList,
                               boolean _isForProviderNote) {
        super(objectList);
        mContext = context;
        isForProviderNote = _isForProviderNote;
    }

    public void setLongClickListener(IRvLongClickListener<VitalsListItemModel> _modelIRvLongClickListener){
        modelIRvLongClickListener = _modelIRvLongClickListener;
    }

    public void setRvCheckChangeListener(IRvCheckChangeListener<VitalsListItemModel> _rvCheckChangeListener){
        rvCheckChangeListener = _rvCheckChangeListener;
    }

    @Override
    public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
        View row = ListItemUtil.getInflatedLayout(mContext, R.layout.vitals_list_item, parent);
        return new VitalsRowViewHolder(row);
    }

    @Override
    public void onBindData(RecyclerView.ViewHolder holder, VitalsListItemModel modelObject) {

        VitalsRowViewHolder myHolder = (VitalsRowViewHolder) holder;
        VitalsUtil.setVitalsLayoutFromModel( mContext, modelObject, myHolder, isForProviderNote);

        // A long press passes the model held as the row view's tag, not modelObject. It returns
        // true, consuming the press, only when a listener is set.
        myHolder.llParent.setOnLongClickListener( view -> {
            if ( modelIRvLongClickListener != null ){
                modelIRvLongClickListener.OnLongClickListener( (VitalsListItemModel) ( (VitalsRowViewHolder) holder ).itemView.getTag() );
                return true;
            }
            return false;
        });

        // A click flips the model's checked flag first and then sets the checkbox from it. This
        // keeps the view and the model in step before the listener gets the new state.
        myHolder.checkBox.setOnClickListener( view -> {

            modelObject.checked = !modelObject.checked;

            myHolder.checkBox.setChecked(modelObject.checked);

            if ( rvCheckChangeListener != null ){
                rvCheckChangeListener.onCheckChangeListener(
                                (VitalsListItemModel) ( (VitalsRowViewHolder) holder ).itemView.getTag() ,
                                myHolder.checkBox,
                                modelObject.checked);
            }
        });

    }

    public String getSelectedIds(){

        // Asks PNoteSelectAllUtil for the "id" value of each item whose "checked" value is true,
        // and returns the string it builds.
        return PNoteSelectAllUtil.getListByKeyAndCheck(getDataItems(), "id", "checked", true);
    }


    public boolean allItemsChecked(){

        // Returns true for an empty list, because no item is found unchecked.
        for ( VitalsListItemModel item : getDataItems() ){
            if (!item.checked){
                return false;
            }
        }
        return true;
    }

    public String updateAllItemsStatus(boolean isChecked){

        // Writes the flag into every item, then redraws all rows so the checkboxes match.
        // Unchecking returns an empty string without collecting ids.
        ListUtil.checkListByKey(getDataItems(), "checked", isChecked );
        notifyDataSetChanged();

        return isChecked? getSelectedIds() : "";
    }

}
