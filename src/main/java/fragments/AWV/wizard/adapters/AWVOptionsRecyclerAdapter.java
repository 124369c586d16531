/*
 * Shows AWV options as parent rows, each with its own checkbox and, when the option has children,
 * a block of child rows with checkboxes built in code. Selection state lives only in the list of
 * checked keys, mCheckedMembers. Every bind reads that list to set checkbox states, and every
 * click updates it and then calls notifyDataSetChanged so all rows redraw from it. Checking a
 * parent adds its children's keys and unchecking removes them. During bind, a parent with any
 * checked child is shown checked and its key is stored. Callers read the result through
 * getCheckedMembers.
 */
package fragments.AWV.wizard.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.wizard.models.AWVOptionsModel;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class AWVOptionsRecyclerAdapter extends RecyclerView.Adapter<AWVOptionsRecyclerAdapter.InviteContactViewHolder> {
    /**
     * Single source of checkbox state for parents and children alike; getCheckedMembers returns
     * this same list, so a caller's reference sees later clicks.
     */
    private ArrayList<String> mCheckedMembers = new ArrayList<>();

    private List<AWVOptionsModel.AWVOption> dataList;
    private FragmentActivity mContext;

    public AWVOptionsRecyclerAdapter(FragmentActivity context, List<AWVOptionsModel.AWVOption> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public InviteContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = ListItemUtil.getInflatedLayout(mContext, R.layout.share_fax_item_layout, parent);
        return new InviteContactViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull final InviteContactViewHolder viewHolder, int position) {
        final AWVOptionsModel.AWVOption item = dataList.get(position);

        viewHolder.contactNameTV.setText(TextUtils.makeFirstLetterCapital(item.title));

        // The previous listener captured whichever item this recycled holder showed before; it is
        // cleared here and replaced below with one bound to the current item.
        viewHolder.selectedCheckBox.setOnClickListener(null);
        // A parent counts as checked when its own key or any child key is stored, and in the
        // second case its key is stored too. Example: parent P with children A and B and only A
        // stored binds P as checked and adds P.
        if (mCheckedMembers.contains(item.key) || isAnyChildSelected(item.children)) {
            viewHolder.selectedCheckBox.setChecked(true);
            if (!mCheckedMembers.contains(item.key)) {
                addUserToList(item.key);
            }
        } else {
            viewHolder.selectedCheckBox.setChecked(false);
        }

        viewHolder.selectedCheckBox.setEnabled(true);
        // By the time the click fires, the checkbox has already toggled, so isChecked is the new
        // state; the parent and all its children are added or removed together and the whole list
        // redraws.
        viewHolder.selectedCheckBox.setOnClickListener(v -> {
            if (viewHolder.selectedCheckBox.isChecked()) {
                addUserToList(item.key);
                addAllChild(item.children);
            } else {
                removeUser(item.key);
                removeAllChild(item.children);
            }

            notifyDataSetChanged();
        });


        // Holders are recycled, so the child block is rebuilt on every bind; childCount, not the
        // children list, decides whether a block is added.
        viewHolder.childLayout.removeAllViews();
        if (item.childCount > 0) {
            // One listener serves every child checkbox, and the child option comes from the view
            // tag set in getChildView. Unchecking a child removes only that child's key, so the
            // parent stays checked while its own key is stored.
            viewHolder.childLayout.addView(getChildView(item.children, v -> {
                CheckBox checkBox = (CheckBox) v;
                boolean isChecked = checkBox.isChecked();
                final AWVOptionsModel.AWVOption child = (AWVOptionsModel.AWVOption) v.getTag();
                if (child != null) {
                    if (isChecked) {
                        addUserToList(child.key);
                    } else {
                        removeUser(child.key);
                    }

                    notifyDataSetChanged();
                }
            }));
        }
    }

    class InviteContactViewHolder extends RecyclerView.ViewHolder {
        private TextView contactNameTV;
        private CheckBox selectedCheckBox;
        private LinearLayout childLayout;

        InviteContactViewHolder(@NonNull View itemView) {
            super(itemView);
            contactNameTV = ListItemUtil.getTV(itemView, R.id.textViewContactName);
            selectedCheckBox = ListItemUtil.getCheckBox(itemView, R.id.checkBoxMembers);
            childLayout = ListItemUtil.getLinearLayout(itemView, R.id.ll_main_child);
        }

    }

    /**
     * Returns false for a list ListUtil rejects; otherwise returns true at the first child whose
     * key is among the checked keys.
     */
    private boolean isAnyChildSelected(ArrayList<AWVOptionsModel.AWVOption> children) {
        if (ListUtil.isValidArrayList(children)) {
            for (AWVOptionsModel.AWVOption child : children) {
                if (mCheckedMembers.contains(child.key)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds one horizontal row per child: a title with width 0 and weight 0.6 beside a
     * wrap-content checkbox. Each checkbox starts in the state stored for its child key and
     * carries the child as its tag for the click listener. The children are iterated without a
     * check, so the caller passes them only when childCount is positive.
     */
    private LinearLayout getChildView(ArrayList<AWVOptionsModel.AWVOption> children, View.OnClickListener onClickListener) {
        LinearLayout childLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        childLayout.setOrientation(LinearLayout.VERTICAL);
        childLayout.setLayoutParams(params);
        for (AWVOptionsModel.AWVOption child : children) {
            LinearLayout childItem = new LinearLayout(mContext);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            childItem.setOrientation(LinearLayout.HORIZONTAL);
            childItem.setLayoutParams(params);

            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.6f);
            TextView contactNameTV = new TextView(mContext);
            contactNameTV.setLayoutParams(params);
            contactNameTV.setText(TextUtils.makeFirstLetterCapital(child.title));

            CheckBox checkBox = new CheckBox(mContext);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            checkBox.setLayoutParams(params);
            checkBox.setTag(child);

            if (mCheckedMembers.contains(child.key)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            if (onClickListener != null) {
                checkBox.setOnClickListener(onClickListener);
            }

            childItem.addView(contactNameTV);
            childItem.addView(checkBox);

            childLayout.addView(childItem);
        }

        return childLayout;
    }

    public void addUserToList(String key) {
        mCheckedMembers.add(key);
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry.
     */
    public void removeUser(String key) {
        if (mCheckedMembers.contains(key)) {
            mCheckedMembers.remove(key);
        }
    }

    public void removeAllChild(ArrayList<AWVOptionsModel.AWVOption> children) {
        if (ListUtil.isValidArrayList(children)) {
            for (AWVOptionsModel.AWVOption child : children) {
                removeUser(child.key);
            }
        }
    }

    public void addAllChild(ArrayList<AWVOptionsModel.AWVOption> children) {
        if (ListUtil.isValidArrayList(children)) {
            for (AWVOptionsModel.AWVOption child : children) {
                addUserToList(child.key);
            }
        }
    }

    /**
     * Empties the selection without a redraw; call notifyDataSetChanged afterwards for the
     * checkboxes to reflect it.
     */
    public void clearSelectedMembers() {
        if (mCheckedMembers != null) {
            mCheckedMembers.clear();
        }
    }

    public ArrayList<String> getCheckedMembers() {
        return mCheckedMembers;
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }
}
