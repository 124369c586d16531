/*
 * A settings screen that lists preferences in sections with sticky headers. When the view is
 * created it requests the preferences. The callback stores the response in the PreferenceListModel
 * singleton and, if the code is valid, builds the adapter, keeping only sections whose first entry
 * has options. Each row shows a switch that reveals its option widgets, and toggling it posts
 * every preference through PreferenceUtils. The adapter publishes its section list to
 * PreferenceUtils.preferenceSections, which those posts read.
 */
package fragments.Settings.preferences;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Settings.preferences.model.PreferenceData;
import fragments.Settings.preferences.model.PreferenceListModel;
import fragments.Settings.preferences.model.PreferenceSection;

import java.util.ArrayList;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.Users.UserService;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;
import util.utilities.volley.ServiceUtil;

public class PreferencesFragment extends BaseFragment {

    private static final String PREF_TITLE = "Preferences";
    private PreferenceExpandableAdapter mAdapter;
    private RecyclerView mPreferencesRecyclerView;
    private UserService mUserService;
    private Switch mLanguageSpecificResSwitch;

    public PreferencesFragment() {
        // Empty Constructor
    }

    /**
     * The arguments bundle is empty, so the fragment carries no input state.
     */
    public static PreferencesFragment newInstance() {
        Bundle args = new Bundle();
        PreferencesFragment fragment = new PreferencesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created here because onViewCreated uses it to load the list.
        mUserService = new UserService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preferences, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(view);
        mPreferencesRecyclerView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        Util.setListViewEmptyViewText(mAQuery, "");
        // The string must match the name of the callback method below.
        mUserService.getPreferences(new CallBack(this, "getPreferenceCallBack"), true);
    }

    /**
     * The response is stored in the shared singleton. With an invalid code nothing is built and
     * the list stays empty.
     */
    public void getPreferenceCallBack(Object caller, Object data) {
        PreferenceListModel.getInstance().setList((PreferenceListModel) data);
        if (ServiceUtil.isValidCode(PreferenceListModel.getInstance().response.code)) {
            setAdapter();
        }
    }

    /**
     * Each call builds a new CallBack aimed at this fragment's setPreferenceCallBack.
     */
    public CallBack getSetPrefCallBack() {
        return new CallBack(this, "setPreferenceCallBack");
    }

    public void setPreferenceCallBack(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
    }

    private void setAdapter() {
        // Filtering and setting the adapter both run inside the task posted to mUiHandler.
        mUiHandler.post(() -> {
            ArrayList<PreferenceSection> preferenceSectionList = new ArrayList<>();
            if (PreferenceListModel.getInstance().isValidData())
                for (PreferenceSection section : PreferenceListModel.getInstance().response.data) {
                    // Only the first entry's options are checked. A section whose first entry has
                    // no options is dropped even if later entries have some.
                    if (ListUtil.isValidList(section.childItems)
                            && ListUtil.isValidList(section.childItems.get(0).options)) {
                        preferenceSectionList.add(section);
                    }
                }
            // If no section survives the filter, no adapter is set and any earlier one stays in
            // place.
            if (ListUtil.isValidList(preferenceSectionList)) {
                mAdapter = new PreferenceExpandableAdapter(getActivity(), preferenceSectionList, false);
                RecyclerViewUtil.setStickySetting(mPreferencesRecyclerView, true);
                mPreferencesRecyclerView.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(PREF_TITLE, null, false);
    }

    private class PreferenceExpandableAdapter extends StickyHeaderGridAdapter {

        private final ArrayList<PreferenceSection> mData;

        /**
         * Keeping the list in PreferenceUtils is what lets an update include every preference
         * shown here.
         */
        PreferenceExpandableAdapter(Context context, ArrayList<PreferenceSection> data, boolean showCheckBox) {
            mData = data;
            PreferenceUtils.preferenceSections = data;
        }

        public PreferenceSection getGroup(int groupPosition) {
            return mData.get(groupPosition);
        }

        public PreferenceData getChild(int groupPosition, int childPosition) {
            return mData.get(groupPosition).childItems.get(childPosition);
        }

        public int getSectionCount() {
            return mData.size();
        }

        public int getSectionItemCount(int section) {
            // The count comes from ListUtil.getListCount rather than size(), so null child lists
            // are handled by that helper.
            return ListUtil.getListCount(mData.get(section).childItems);
        }

        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preference_group_item, parent, false);
            return new PreferenceGroupViewHolder(view);
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preference_item, parent, false);
            return new PreferenceViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int groupPosition) {
            // The header holder is always a PreferenceGroupViewHolder, because
            // onCreateHeaderViewHolder creates only that type.
            PreferenceGroupViewHolder girlViewHolder = (PreferenceGroupViewHolder) viewHolder;
            PreferenceSection headerItem = getGroup(groupPosition);
            girlViewHolder.tvTitle.setText(TextUtils.getFormatTextNA(headerItem.title));
        }

        @Override
        public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset) {
            PreferenceViewHolder itemViewHolder = (PreferenceViewHolder) viewHolder;
            PreferenceData childItem = getChild(section, offset);
            // optionsLl is not cleared here, so each bind adds one more options view to the row's
            // layout.
            if (isValidAct())
                itemViewHolder.optionsLl.addView(PreferenceUtils.getOptionsView(getAct(), childItem, getSetPrefCallBack()));
            // The tags tie the switch and the container to this row's preference, so the listener
            // reads current data.
            itemViewHolder.switchPreference.setTag(childItem);
            itemViewHolder.optionsLl.setTag(childItem);
            // setChecked runs before this bind's listener is attached, so restoring the state on a
            // fresh holder sends no update.
            itemViewHolder.switchPreference.setChecked(childItem.selectAll);
            itemViewHolder.optionsLl.setVisibility(itemViewHolder.switchPreference.isChecked() ? View.VISIBLE : View.GONE);
            itemViewHolder.switchPreference.setEnabled(GlobalACLModel.getInstance().isEditPreferences());
            // Toggling sets both selectAll and selectorEnabled to the switch state, then posts all
            // preferences when the activity is valid.
            itemViewHolder.switchPreference.setOnCheckedChangeListener((buttonView, isChecked) -> {
                itemViewHolder.optionsLl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                PreferenceData preferenceData = (PreferenceData) buttonView.getTag();
                preferenceData.selectAll = isChecked;
                preferenceData.selectorEnabled = isChecked;
                PreferenceData preferenceData1 = (PreferenceData) buttonView.getTag();
                if (PreferencesFragment.this.isValidAct())
                    PreferenceUtils.getInstance().updatePreference(PreferencesFragment.this.getAct(), preferenceData1, PreferencesFragment.this.getSetPrefCallBack());
            });
            itemViewHolder.switchPreference.setText(childItem.title);
            itemViewHolder.switchPreference.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row holder: the switch controls whether the option container is shown.
     */
    private static class PreferenceViewHolder extends StickyHeaderGridAdapter.ItemViewHolder {
        SwitchCompat switchPreference;
        LinearLayout optionsLl;

        public PreferenceViewHolder(View childRowView) {
            super(childRowView);
            switchPreference = childRowView.findViewById(R.id.snoozeScreenSwitch);
            optionsLl = childRowView.findViewById(R.id.ll_options);
        }
    }

    /**
     * Section header holder that shows the section title.
     */
    private static class PreferenceGroupViewHolder extends StickyHeaderGridAdapter.HeaderViewHolder {
        TextView tvTitle;

        public PreferenceGroupViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }


}
