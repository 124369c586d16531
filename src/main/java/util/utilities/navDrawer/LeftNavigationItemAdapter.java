/*
 * Binds the left drawer's rows in a RecyclerView from the navDataList of the NavItemModel
 * singleton, which is read afresh on every count and bind call. The adapter itself is the click
 * listener of every row view. Each view's tag holds its ViewHolder, so a click forwards that
 * holder, carrying the NavItemData of its last bind, to the registered OnNavItemClickListener. For
 * a provider, the TELE_MED row also gets a switch that opens an availability dialog and closes the
 * drawer.
 */
package util.utilities.navDrawer;

import activities.MainActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fragments.TeleMedicine.Utils.GarvaVoUtil;
import fragments.TeleMedicine.models.GarvaVoSelfModel;

import org.evsarix.carecinch.R;

import util.utilities.ProviderUtil;

public class LeftNavigationItemAdapter extends RecyclerView.Adapter<LeftNavigationItemAdapter.ViewHolder> implements View.OnClickListener {


    /**
     * Null until set, and clicks are dropped while it stays null.
     */
    private OnNavItemClickListener mOnNavItemClickListener;

    @Override
    public void onClick(View view) {
        ViewHolder recordHolder = (ViewHolder) view.getTag();
        if (recordHolder != null && mOnNavItemClickListener != null) {
            mOnNavItemClickListener.passNevItemClick(recordHolder);
        }

    }

    public void setOnNavItemClickListener(OnNavItemClickListener itemClickListener) {
        this.mOnNavItemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        ViewHolder holder = null;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nav_item_row, parent, false);

        if (v != null) {
            holder = new ViewHolder(v);
            // Tagging the view with its holder lets a single listener, this adapter, serve all
            // rows and still tell them apart.
            v.setTag(holder);
            v.setOnClickListener(this);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Indexes the same shared list that getItemCount sizes, so a position is only in range
        // while both see the same list contents.
        NavItemData data = NavItemModel.getInstance().navDataList.get(position);
        if (data != null) {
            holder.navItemData = data;
            holder.textView.setText(data.getItemName());
            holder.imageView.setImageResource(data.getItemIcon());

            // Badge
            if (data.getIsBadgeEnable() && data.getNotifyCount() > 0) {
                holder.navBadgeView.setVisibility(View.VISIBLE);
                // The count is turned into a String first, because setText with an int would treat
                // the number as a string resource id.
                holder.navBadgeView.setText("" + data.getNotifyCount());
            } else {
                // INVISIBLE, unlike GONE, keeps the badge's space in the row; for example, a count
                // of 0 leaves a blank spot.
                holder.navBadgeView.setVisibility(View.INVISIBLE);
                holder.navBadgeView.setText("");
            }

            //region :: GarvaVo Switch Code. We show switch at GarvaVo tab in navbar
            holder.navSwitch.setVisibility(View.GONE);
            // Holders are recycled, so the switch is hidden and its listener cleared on every
            // bind. Without this, a row reusing the GarvaVo row's holder would keep both.
            holder.navSwitch.setOnClickListener(null);
            if (ProviderUtil.isUserProvider() && data.getPosition() == DrawerOption.TELE_MED) {
                holder.navSwitch.setVisibility(View.VISIBLE);
                boolean isSwitchOn = GarvaVoSelfModel.getInstance().isSelfAvailable();
                // The icon is written back into the NavItemData, so it stays in the shared model
                // after this bind.
                data.setItemIcon(isSwitchOn ? R.drawable.ic_garvavo_icon_menu_active : R.drawable.ic_garvavo_icon_menu_normal);
                holder.imageView.setImageResource(data.getItemIcon());
                holder.navSwitch.setChecked(isSwitchOn);
                holder.navSwitch.setOnClickListener (v -> {
                    // A Switch toggles itself before its click listener runs, so isChecked is the
                    // new state. Switched on opens the time dialog, and switched off opens the
                    // confirm dialog.
                    if (holder.navSwitch.isChecked()) {
                        // Relies on MainActivity.sMainInstance being set.
                        GarvaVoUtil.getInstance().invokeTimeDialog(MainActivity.sMainInstance.getSupportFragmentManager());
                    } else {
                        GarvaVoUtil.getInstance().invokeConfirmDialog();
                    }
                    NavToolBar.getInstance().closeLeftDrawer();
                });
            }
            //endregion

        }
    }

    @Override
    public int getItemCount() {
        return NavItemModel.getInstance().navDataList.size();
    }

    /**
     * navItemData is filled on each bind and is what the click listener receives with the holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public NavItemData navItemData;
        TextView textView;
        TextView navBadgeView; // badge view in navbar item
        ImageView imageView;
        Switch navSwitch;


        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.navRowText);
            navBadgeView = (TextView) itemView.findViewById(R.id.navBadgeTextView);
            imageView = (ImageView) itemView.findViewById(R.id.navRowIcon);
            navSwitch = (Switch) itemView.findViewById(R.id.switch_nav);
        }
    }

}
