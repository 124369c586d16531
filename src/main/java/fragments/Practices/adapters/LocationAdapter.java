/*
 * Shows either practices or locations in a RecyclerView, depending on mType, which is fixed at
 * construction. Each row gets a name, an address and a click handler in a shared row layout. A
 * practice click hands the item to PracticeUtil and opens the locations list only once the ACL
 * load calls back. A location click applies the item, stores it as default, starts the config load
 * and switches to the dashboard at once. The adapter also acts as a SectionIndexer keyed on each
 * row's first letter; getSections fills the cache that the other two index methods read.
 */
package fragments.Practices.adapters;

import activities.BaseActivity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.Practices.PracticeLocationsListFragment;
import fragments.Practices.PracticeUtil;
import fragments.Practices.models.PracticeData;
import fragments.Practices.models.PracticeLocationData;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

/**
 * Rows of practices (type 1) or of the selected practice's locations (type 0). Picking a practice
 * applies it, loads its ACL and opens its locations; picking a location applies it, saves it as the
 * default and opens the dashboard.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.RowHolder> implements SectionIndexer {

    public static final int TYPE_LOCATION = 0;
    public static final int TYPE_PRACTICE = 1;

    private final FragmentActivity mActivity;
    private final Context mContext;
    private final ArrayList<PracticeLocationData> mLocations;
    private final ArrayList<PracticeData> mPractices;
    private final int mType;
    /**
     * Cache of distinct initials, rebuilt on each getSections call and read by
     * getPositionForSection and getSectionForPosition.
     */
    private final ArrayList<String> mSections = new ArrayList<>();

    public LocationAdapter(FragmentActivity activity, Context context, ArrayList<PracticeLocationData> locations,
                           ArrayList<PracticeData> practices, int type) {
        mActivity = activity;
        mContext = context;
        mLocations = locations;
        mPractices = practices;
        mType = type;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvAddress;

        RowHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvPracticeName);
            tvAddress = itemView.findViewById(R.id.tvPracticeAddress);
        }
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(ListItemUtil.getInflatedLayout(mContext, R.layout.practice_location_list_item, parent));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        // Any type other than TYPE_PRACTICE is treated as a location list.
        if (mType == TYPE_PRACTICE) {
            PracticeData practice = mPractices.get(position);
            holder.tvName.setText(TextUtils.getValidText(practice.name));
            holder.tvAddress.setText(PracticeUtil.getPracticeAddress(practice));
            // The listener is set again on every bind, so a recycled row acts on the item it now
            // shows.
            holder.itemView.setOnClickListener(v -> selectPractice(practice));
        } else {
            PracticeLocationData location = mLocations.get(position);
            holder.tvName.setText(TextUtils.getValidText(location.name));
            holder.tvAddress.setText(getLocationAddress(location));
            holder.itemView.setOnClickListener(v -> selectLocation(location));
        }
    }

    private void selectPractice(PracticeData practice) {
        PracticeUtil.getInstance().performPracticeOperation(mActivity, practice.clone());
        // Navigation sits inside the ACL callback, so the locations list opens only after
        // loadUserACL reports back.
        PracticeUtil.getInstance().loadUserACL(mActivity, true,
                () -> BaseActivity.replaceFragmentByTag(mActivity, PracticeLocationsListFragment.getInstance()));
    }

    private void selectLocation(PracticeLocationData location) {
        PracticeUtil.getInstance().performLocationData(location.clone());
        PracticeUtil.getInstance().performDefaultPractice(mActivity, location.practiceId, location.id);
        // No callback is passed here, so the dashboard replaces the screen without waiting for the
        // config load.
        PracticeUtil.getInstance().loadPracticeConfig(mActivity, true);
        BaseActivity.replaceFragmentByTag(mActivity, AWVDashboardFragment.newInstance());
    }

    /**
     * Starts from address1 or "", joins address2 with getUpdatedAddressWithSpace, then city,
     * state, zip and country in that order with getUpdatedAddress. Parts failing isValidValues are
     * skipped, so a location with none of them yields "".
     */
    private static String getLocationAddress(PracticeLocationData item) {
        String address = "";
        if (TextUtils.isValidValues(item.address1)) {
            address = item.address1;
        }
        if (TextUtils.isValidValues(item.address2)) {
            address = PracticeUtil.getUpdatedAddressWithSpace(item.address2, address);
        }
        for (String part : new String[]{item.city, item.state, item.zip, item.country}) {
            if (TextUtils.isValidValues(part)) {
                address = PracticeUtil.getUpdatedAddress(part, address);
            }
        }
        return address;
    }

    @Override
    public int getItemCount() {
        ArrayList<?> list = mType == TYPE_PRACTICE ? mPractices : mLocations;
        // A null list counts as empty instead of throwing.
        return list == null ? 0 : list.size();
    }

    private String getInitial(int position) {
        String name = mType == TYPE_PRACTICE ? mPractices.get(position).name : mLocations.get(position).name;
        // A name failing isValidValues goes under "#"; "mercy clinic" gives "M".
        return TextUtils.isValidValues(name) ? name.substring(0, 1).toUpperCase() : "#";
    }

    /**
     * One section per distinct initial, in list order, for the fast-scroll index bar.
     */
    @Override
    public Object[] getSections() {
        // Sections keep list order, not alphabetical order: names Bay, Ash, Bell give sections B,
        // A.
        mSections.clear();
        for (int i = 0; i < getItemCount(); i++) {
            String initial = getInitial(i);
            if (!mSections.contains(initial)) {
                mSections.add(initial);
            }
        }
        return mSections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An index outside the cached sections, or one matching no row, falls back to position 0.
        if (sectionIndex >= 0 && sectionIndex < mSections.size()) {
            for (int i = 0; i < getItemCount(); i++) {
                // Returns the first row with that initial; with Bay, Ash, Bell, section 0 ("B")
                // maps to 0 and section 1 ("A") to 1.
                if (getInitial(i).equals(mSections.get(sectionIndex))) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // indexOf gives -1 when the initial isn't cached, for example before getSections ran or
        // after the list changed; max clamps that to section 0.
        return Math.max(0, mSections.indexOf(getInitial(position)));
    }
}
