/*
 * Binds RefusalDataModel rows to the refusal_item layout, showing code and description, an
 * optional lab name, reason, recorder, date, a status badge, and edit and delete icons. It keeps
 * the same list instance its owner passes in, so the owner's additions and removals appear after a
 * notify. In the provider-note direction rows become toggleable: tapping flips checked and reports
 * the row through the update listener, while rows linked to another encounter stay disabled.
 * allItemsChecked and updateAllItemsStatus back the owner's select-all box.
 */
package util.utilities.RefusalsUtil.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.encounter.EncounterUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;

import java.util.ArrayList;

import listener.OnPassDataListener;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.RefusalsUtil.RefusalsUtilClinical;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.RefusalsUtil.models.RefusalsListModel;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;

public class RefusalsListAdapter extends RecyclerViewAdapter<RefusalDataModel> {
    public static final String CHECKED_KEY = "checked";

    FragmentActivity context;
    ArrayList<RefusalDataModel> mList;
    LayoutInflater mInflater;
    private OnPassDataListener mDeleteListener, mEditListener, mUpdateButtonListener;
    private String mNavigationDirection = "";
    private String mType = "";

    public RefusalsListAdapter(FragmentActivity context, ArrayList<RefusalDataModel> list, String navigationDirection, String mType) {
        super(list);
        this.context = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        this.mNavigationDirection = TextUtils.getValidText(navigationDirection);
        this.mType = TextUtils.getValidText(mType);
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so an id moves to a different row after any insert or remove
        // above it.
        return position;
    }

    public void setDeleteListnere(OnPassDataListener mDeleteListnere) {
        this.mDeleteListener = mDeleteListnere;
    }

    public void setEditListnere(OnPassDataListener mEditListnere) {
        this.mEditListener = mEditListnere;
    }

    public void setUpdateButtonListnere(OnPassDataListener mChecBoxListnere) {
        this.mUpdateButtonListener = mChecBoxListnere;
    }

    @Override
    public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
        return new RefusalsRowHolder(ListItemUtil.getInflatedLayout(context, R.layout.refusal_item, parent));
    }

    @Override
    public void onBindData(RecyclerView.ViewHolder holder, RefusalDataModel data) {
        RefusalsRowHolder rowHolder = (RefusalsRowHolder) holder;

        rowHolder.tvTest.setTextColor(context.getResources().getColor(com.cocosw.bottomsheet.R.color.cyan_light));

        rowHolder.tvDate.setTextColor(context.getResources().getColor(com.cocosw.bottomsheet.R.color.cyan_light));

        rowHolder.tvTest.setText(data.code + " " + data.description);

        rowHolder.tvRefusalReasonTitle.setText("Reason");
        rowHolder.tvProviderTitle.setText("Recorded By");


        // Lab views are hidden first and shown only when there is a lab name. Recycled holders
        // would otherwise keep the previous row's lab text.
        ListItemUtil.goneViews(rowHolder.tvLabTitle,rowHolder.tvLab);
        if (TextUtils.isTextValid(data.labName)) {
            rowHolder.tvLabTitle.setText("Lab Name");
            rowHolder.tvLab.setText(data.labName);

            ListItemUtil.showViews(rowHolder.tvLabTitle,rowHolder.tvLab);

        }


        rowHolder.tvRefusalReason.setText(TextUtils.getValidText(data.refusalReason));

        rowHolder.tvProvider.setText(data.recordedByName);

        rowHolder.tvDate.setText("Date" + Constants.COLON + " " + DateTimeUtil.getDisplayDate(data.recordedDate));


        showStatus(rowHolder, data);

        // Hidden by default for the same reuse reason, and made visible only in the provider-note
        // direction.
        ListItemUtil.goneViews(rowHolder.checked);
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            // A row linked to another encounter shows an unchecked, disabled box even if its
            // checked flag is true. For example, checked=true with otherEncounterOrder=true
            // renders unchecked.
            showCheckBox(rowHolder, data, !data.otherEncounterOrder);
            rowHolder.checked.setChecked(!data.otherEncounterOrder && data.checked);
            rowHolder.checked.setEnabled(!data.otherEncounterOrder);
            // The whole row handles the toggle because showCheckBox makes the box itself not
            // clickable. notifyDataSetChanged rebinds every row so the select-all state can
            // follow.
            rowHolder.mParentView.setOnClickListener(v -> {

                if (!data.otherEncounterOrder) {
                    data.checked = !data.checked;// toggle data

                    if (mUpdateButtonListener != null) {
                        mUpdateButtonListener.setSelectedData(data);
                    }

                    notifyDataSetChanged();
                } else {
                    ToastUtil.getInstance().showToastMsg(context, "Order is linked with some other encounter");
                }

            });

        }

        // Edit needs a listener, edit permission for this type from RefusalsUtilClinical, and a
        // row that is not overridden. Delete below follows the same rule with delete permission.
        if (mEditListener != null && RefusalsUtilClinical.getInstance().isValidRefusalEdit(mType)
                && !data.isOverridden) {
            rowHolder.ivEdit.setVisibility(View.VISIBLE);
            rowHolder.ivEdit.setOnClickListener(v -> {
                mEditListener.setSelectedData(data);
            });
        } else {
            rowHolder.ivEdit.setVisibility(View.GONE);
        }

        if (mDeleteListener != null && RefusalsUtilClinical.getInstance().isValidRefusalDelete(mType)
                && !data.isOverridden) {
            rowHolder.ivDelete.setVisibility(View.VISIBLE);
            rowHolder.ivDelete.setOnClickListener(v -> {
                mDeleteListener.setSelectedData(data);
            });
        } else {
            rowHolder.ivDelete.setVisibility(View.GONE);
        }
    }

    private void showStatus(RefusalsRowHolder rowHolder, RefusalDataModel data) {
        // Overridden takes precedence over active. A row that is neither has its badge hidden.
        if (data.isOverridden) {
            rowHolder.tvStatus.setVisibility(View.VISIBLE);
            rowHolder.tvStatus.setText("Overridden");
            rowHolder.tvStatus.setBackgroundResource(R.drawable.red_bg);
        } else if (data.active) {
            rowHolder.tvStatus.setVisibility(View.VISIBLE);
            rowHolder.tvStatus.setText(TextUtils.makeFirstLetterCapital("active"));

            rowHolder.tvStatus.setBackgroundResource(R.drawable.ack_bg);
        } else {
            rowHolder.tvStatus.setVisibility(View.GONE);
        }

    }

    private void showCheckBox(RefusalsRowHolder holder, RefusalDataModel refusalData, boolean active) {
        holder.checked.setClickable(false);
        holder.checked.setEnabled(active);
        holder.checked.setVisibility(View.VISIBLE);
        holder.checked.setChecked(refusalData.checked);

    }

    /**
     * An empty or invalid list gives false. Rows linked to another encounter count as checked, so
     * rows flagged checked, linked and checked give true.
     */
    public boolean allItemsChecked() {
        if (ListUtil.isValidList(mList)) {
            for (RefusalDataModel data : mList) {
                if (!(data.checked || data.otherEncounterOrder)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public String updateAllItemsStatus(boolean isChecked) {
        // Passes the otherEncounterOrder key to the helper along with the new checked value, then
        // rebinds all rows. Checking returns the selected ids, and unchecking returns an empty
        // string.
        ListUtil.checkListByKeyNotLinkedWithOtherEnc(mList, CHECKED_KEY, isChecked, "otherEncounterOrder");
        notifyDataSetChanged();

        return isChecked ? getSelectedIds() : "";
    }

    /**
     * Reads the RefusalsListModel singleton's response data rather than mList, keeping only rows
     * whose checked flag is true.
     */
    public String getSelectedIds() {
        return PNoteSelectAllUtil.getListByKeyAndCheck(RefusalsListModel.getInstance().response.data,
                "id", CHECKED_KEY, true);
    }
}
