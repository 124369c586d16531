/*
 * Shows contraindication rows in a RecyclerView and edits the backing list in place. Each row
 * shows a title and start and end dates, plus either a selection checkbox or a delete icon, chosen
 * by mDirection. Picking or clearing a date writes straight into the row's model and then notifies
 * the optional IContraindicationUpdateListener. A delete asks for confirmation first. Items with a
 * valid id go through ImmunizationUtil.deleteContraindiction and are removed only in its callback;
 * local items are removed at once. Removal also updates the shared
 * ContraindicationAddDataListModel and ContraindicationListModel singletons. getSelectedItems
 * reads the checked flags that the row toggles maintain.
 */
package fragments.Immunization.adapters;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.Immunization.Util.IContraindicationUpdateListener;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Immunization.models.ContraindicationAddDataListModel;
import fragments.Immunization.models.ContraindicationListItemModel;
import fragments.Immunization.models.ContraindicationListModel;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.evsarix.carecinch.R;

import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;

public class ContraindicationListAdapter extends RecyclerView.Adapter<ContraindicationListAdapter.ItemViewHolder> {
    private FragmentActivity mActivity;
    private ArrayList<ContraindicationListItemModel> dataList;
    /**
     * Fixed for the adapter's lifetime; both the holder constructor and onBindViewHolder read it
     * to decide whether the checkbox or the cross icon is hidden.
     */
    private final String mDirection;
    /**
     * Optional; while it is null, callUpdateListener does nothing.
     */
    private IContraindicationUpdateListener dataUpdateListener;

    public ContraindicationListAdapter(FragmentActivity activity, String direction, ArrayList<ContraindicationListItemModel> data) {
        this.mActivity = activity;
        // Held by reference, so removals done by deleteItemFromList also change the caller's list.
        this.dataList = data;
        this.mDirection = direction;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(ListItemUtil.getInflatedLayout(mActivity, R.layout.contraindication_list_item_layout, parent));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ContraindicationListItemModel item = getItem(position);
        // Stored because the holder's click, clear and date callbacks are created once in the
        // constructor and must find the row's current model after the holder is recycled.
        holder.itemPosition = position;
        holder.tvTitle.setText(TextUtils.makeFirstLetterCapital(item.getTitle()));
        holder.etStartDate.setText(DateTimeUtil.getDisplayDateF(item.getStart()));
        holder.etEndDate.setText(DateTimeUtil.getDisplayDateF(item.getEnd()));

        // The cross is VISIBLE only in list mode and GONE in every other mode, so a recycled
        // holder never keeps a stale visibility.
        boolean showCrossVisibility = ImmunizationUtil.isDirectionContraindicationList(mDirection);
        holder.imgCross.setVisibility(showCrossVisibility ? View.VISIBLE : View.GONE);

        holder.chkSelection.setChecked(item.checked);

        // The checkbox and the title both flip the model flag and then copy it to the checkbox, so
        // the model stays the value getSelectedItems reads; the listener is rebuilt on each bind
        // to capture the current item.
        View.OnClickListener listener = view1 -> {
            item.checked = !item.checked;
            holder.chkSelection.setChecked(item.checked);
        };

        holder.chkSelection.setOnClickListener(listener);
        holder.tvTitle.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public ContraindicationListItemModel getItem(int position) {
        return dataList.get(position);
    }

    public void setDataUpdateListener(IContraindicationUpdateListener listener) {
        this.dataUpdateListener = listener;
    }


    /**
     * Returns the rows whose checked flag is true, in list order, or an empty list when none are
     * checked.
     */
    public ArrayList<ContraindicationListItemModel> getSelectedItems() {
        return (ArrayList<ContraindicationListItemModel>) dataList.stream()
                .filter(model -> model.checked)
                .collect(Collectors.toList());
    }

    //Methods to delete item from data and update list
    private void deleteItemFromList(ContraindicationListItemModel data) {
        if (data == null) return;

        // Removes every row whose option id matches under TextUtils.areTwoStrEqIgnore, so
        // duplicate option ids are all dropped together.
        dataList.removeIf(model -> TextUtils.areTwoStrEqIgnore(model.getOptionId(), data.getOptionId()));

        //Remove data from contraindication add data
        ContraindicationAddDataListModel.getInstance().removeItem(data);

        //Remove data from Contraindication list model
        if (data.isValidId()) {
            // Only items with a valid id are removed from ContraindicationListModel; local-only
            // items skip this step.
            ContraindicationListModel.getInstance().removeItemAfterDelete(data);
        }

        // A full refresh is used because removeIf can drop several rows at positions that are not
        // tracked.
        notifyDataSetChanged();
        callUpdateListener();
    }

    private void callUpdateListener() {
        if (dataUpdateListener != null) {
            this.dataUpdateListener.onDataUpdated();
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        EditText etStartDate;
        EditText etEndDate;
        ImageView imgCross;
        CheckBox chkSelection;
        AQuery aQuery;
        /**
         * Stays -1 until the first bind, and isInValidPosition treats -1 as "no item".
         */
        int itemPosition = -1;

        ItemViewHolder(View itemView) {
            super(itemView);
            aQuery = new AQuery(itemView);
            tvTitle = ListItemUtil.getTV(itemView, R.id.tv_title);
            chkSelection = ListItemUtil.getCheckBox(itemView, R.id.cb_cont);
            imgCross = ListItemUtil.getImgV(itemView, R.id.img_cross);
            // Each input's clear action blanks the matching model date through handleDateClear
            // instead of only emptying the field.
            etStartDate = Util.getDisableFloatingInput(aQuery, "Effective Start", R.id.et_cont_start, false, () -> handleDateClear(true), true);
            etEndDate = Util.getDisableFloatingInput(aQuery, "Effective End", R.id.et_cont_end, false, () -> handleDateClear(false), true);

            if (ImmunizationUtil.isDirectionContraindicationList(mDirection)) {
                chkSelection.setVisibility(View.GONE);
            } else if (ImmunizationUtil.isDirectionContraindicationSelection(mDirection)) {
                imgCross.setVisibility(View.GONE);
            }

            etStartDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getSmallInputTextSize());
            etEndDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getSmallInputTextSize());

            // The date inputs are disabled, so taps are routed to the date picker through
            // setOnClickForDisabledViews.
            Util.setOnClickForDisabledViews(aQuery, R.id.et_cont_start, view -> handleDateClick(etStartDate, true));
            Util.setOnClickForDisabledViews(aQuery, R.id.et_cont_end, view -> handleDateClick(etEndDate, false));
            imgCross.setOnClickListener(v -> handleCrossClick());
        }

        private void handleDateClear(boolean isStartDate) {
            // Ignores clears that arrive before a bind or after the row's index has dropped out of
            // range.
            if(isInValidPosition()) return;
            if (isStartDate) {
                getItem(itemPosition).setStart("");
            } else {
                getItem(itemPosition).setEnd("");
            }
            callUpdateListener();
        }

        private void handleCrossClick() {
            if(isInValidPosition()) return;
            ContraindicationListItemModel item = getItem(itemPosition);
            // The confirmation text differs for saved items (valid id) and local-only items.
            String conformationMsg = item.isValidId() ? ImmunizationUtil.DELETE_CONTRAINDICTION : ImmunizationUtil.DELETE_CONTRAINDICTION_LOCAL;
            DialogUtil.showConformationDialog(mActivity, DialogUtil.CONFIRM, conformationMsg, which -> {
                if (DialogUtil.isAccept(which)) {
                    if (item.isValidId()) {
                        // For saved items the row is removed only inside the callback given to
                        // deleteContraindiction, never before that call returns through it.
                        ImmunizationUtil.getInstance().deleteContraindiction(mActivity, item.getId(), () -> {
                            deleteItemFromList(item);
                        });
                    } else {
                        deleteItemFromList(item);
                    }
                }
            });

        }

        private boolean isInValidPosition(){
            // True for an unbound holder (-1), an index at or past the current count after
            // removals, or a null entry at that index.
            return this.itemPosition == -1 || this.itemPosition >= getItemCount() || getItem(this.itemPosition) == null;
        }

        private void handleDateClick(EditText picker, boolean isStartDate) {
            if(isInValidPosition()) return;

            String minDate = "", maxDate = "";
            if (isStartDate) {
                // The start date can go no later than the entered end date, or today when no end
                // date is entered; the end date gets the start date, or today, as its earliest
                // value.
                maxDate = TextUtils.isValidEtString(etEndDate) ? TextUtils.getFieldText(etEndDate) : DateTimeUtil.getCurrentDate(true);
            } else {
                minDate = TextUtils.isValidEtString(etStartDate) ? TextUtils.getFieldText(etStartDate) : DateTimeUtil.getCurrentDate(true);
            }

            DateTimePickerUtil.getInstance().showDatePickerDialog(mActivity, picker, minDate, maxDate, "MM/dd/yyyy");
            // The listener is set on the shared picker instance after the dialog is shown. It
            // converts the picked MM/dd/yyyy text with getServerDate and stores the result on the
            // model at itemPosition.
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                String result = DateTimeUtil.getServerDate(TextUtils.getFieldText(picker));
                if (isStartDate) {
                    getItem(itemPosition).setStart(result);
                } else {
                    getItem(itemPosition).setEnd(result);
                }
                callUpdateListener();
            });
        }
    }
}
