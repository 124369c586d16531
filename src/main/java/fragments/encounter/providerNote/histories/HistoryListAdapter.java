/*
 * Lists patient history sections as a sticky-header grid. Each HistorySection becomes one header
 * with exactly one item, and that item holds a nested RecyclerView. The header shows the title, an
 * add or edit icon and a checkbox. The item shows the section's records through a type-specific
 * adapter, or an empty message. getHasData decides whether a section has content, and that choice
 * drives the icon, the checkbox rule and the item body alike. The owner registers listeners for
 * icon clicks and checkbox changes, while the checkbox state is kept on the section object as
 * badgeCount so it survives rebinding.
 */
package fragments.encounter.providerNote.histories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.FamilyHistoryUtil;
import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryData;
import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryModel;
import fragments.AWV.Histories.FamilyPlanningHistory.adapters.FamilyPlanningHistRvAdapter;
import fragments.AWV.Histories.FamilyPlanningHistory.models.FamilyPlanningHistoryData;
import fragments.AWV.Histories.FamilyPlanningHistory.models.FamilyPlanningHistoryModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.MedicalHistory.adapters.MedicalRecyclerListAdapter;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistory;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistoryData;
import fragments.AWV.Histories.OBGynHistory.adapters.OBGynHistoryRvAdapter;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistory;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationHistory;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistory;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.adapters.HospitalizationListAdapter;
import fragments.AWV.Histories.PastMedicalHistory.adapters.SurgicalListAdapter;
import fragments.AWV.Histories.SocialHistory.SocialHistoryUtil;
import fragments.AWV.Histories.SocialHistory.adapters.SocialHistoryRecyclerAdapter;
import fragments.AWV.Histories.SocialHistory.model.SocialHistory;
import fragments.AWV.Histories.SocialHistory.model.SocialHistoryData;
import fragments.AWV.Histories.adapters.FamilyRecyclerListAdapter;
import fragments.AWV.Histories.models.History;
import fragments.Allergies.models.PatientAllergy;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemChangeListener;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;
import fragments.encounter.providerNote.histories.models.HistorySection;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

public class HistoryListAdapter extends StickyHeaderGridAdapter {

    private final FragmentActivity mContext;
    /**
     * Kept as the passed list, so the owner and this adapter see the same HistorySection objects;
     * badgeCount changes made here are visible to the owner.
     */
    private ArrayList<HistorySection> mData;
    private final String mDirection;
    /**
     * Both listeners are optional, and each use is null-checked.
     */
    private OnItemChangeListener mOnItemChangeListener;
    private OnItemSelectListener mOnItemClickListener;

    HistoryListAdapter(String direction, FragmentActivity context, ArrayList<HistorySection> data) {

        mContext = context;
        mData = data;
        mDirection = direction;
    }

    /**
     * Returns "" for an empty or null list or an out-of-range position: with 3 sections, position
     * 3 gives "".
     */
    public String getGroup(int groupPosition) {
        return ListUtil.isValidList(mData) && groupPosition < mData.size() ? mData.get(groupPosition).groupTitle : "";
    }

    /**
     * Keys are matched ignoring case. Five history keys are judged by their History object, while
     * family planning is judged by whether its list is non-empty. An unknown key, or data of the
     * wrong type (the ClassCastException is caught and logged), yields false.
     */
    static boolean getHasData(HistorySection historySection) {
        try {
            if (historySection.key.equalsIgnoreCase("family_history")) {
                FamilyHistoryData data = (FamilyHistoryData) historySection.childItemData;
                return data != null && isContainData(data.history);
            } else if (historySection.key.equalsIgnoreCase("medical_history")) {
                MedicalHistoryData data = (MedicalHistoryData) historySection.childItemData;
                return data != null && isContainData(data.history);
            } else if (historySection.key.equalsIgnoreCase("social_history")) {
                SocialHistoryData data = (SocialHistoryData) historySection.childItemData;
                return data != null && isContainData(data.history);
            } else if (historySection.key.equalsIgnoreCase("surgical_history")) {
                SurgicalHistoryData data = (SurgicalHistoryData) historySection.childItemData;
                return data != null && isContainData(data.history);
            } else if (historySection.key.equalsIgnoreCase("hospitalization_history")) {
                HospitalHistoryData data = (HospitalHistoryData) historySection.childItemData;
                return data != null && isContainData(data.history);
            } else if (historySection.key.equalsIgnoreCase("obgyn_history")) {
                OBGynHistoryData data = (OBGynHistoryData) historySection.childItemData;
                return data != null && isContainData(data.history);
            } else if (historySection.key.equalsIgnoreCase("family_planning_history")) {
                FamilyPlanningHistoryData data = (FamilyPlanningHistoryData) historySection.childItemData;
                return data != null && ListUtil.isValidList(data.familyPlanningHistoryList);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return false;
    }

    /**
     * True when the history's own flag is set, or when TextUtils.isValidValues accepts its comment
     * fields, so a section holding only an overall comment still counts as having data.
     */
    private static boolean isContainData(History history) {
        return history != null && (history.historyHasData || TextUtils.isValidValues(history.comments, history.overallComments));
    }

    private void populateRespectiveData(ItemHolder holder, HistorySection historySection, String groupString) {

        // Holders are recycled, so the empty view and adapter are reset first; otherwise a section
        // without data could still show another section's rows.
        holder.aQuery.id(android.R.id.empty).visible();
        holder.sectionRecyclerView.setAdapter(null);
        if (getHasData(historySection)) {
            holder.aQuery.id(android.R.id.empty).gone();
            // Data presence is judged by key here, but the adapter is chosen by group title, so a
            // title matching no branch sets a null adapter.
            holder.sectionRecyclerView.setAdapter(getRespectiveAdapter(historySection.childItemData, groupString));
            RecyclerViewUtil.setRecyclerSetting(mContext, holder.sectionRecyclerView);
            Util.setListViewEmptyViewText(holder.aQuery, "");
        } else {
            // For example, the title "Social History" gives "No social history found."
            Util.setListViewEmptyViewText(holder.aQuery, "No " + groupString.toLowerCase() + " found.");
        }
    }

    /**
     * Matches the display title ignoring case, for example "Family Planning", and casts childObj
     * to that branch's data class; titles matching no branch return null.
     */
    private RecyclerView.Adapter getRespectiveAdapter(Object childObj, String groupString) {

        if (groupString.equalsIgnoreCase("Family History")) {
            ArrayList<FamilyHistoryModel.FamilyHistory> familyHistoryList = FamilyHistoryUtil.getFamilyHistoryData((FamilyHistoryData) childObj);
            return new FamilyRecyclerListAdapter(mContext, familyHistoryList, true);
        } else if (groupString.equalsIgnoreCase("Surgical History")) {
            ArrayList<SurgicalHistory> surgicalHistoryList = HistoryUtil.getSurgicalHistoryData((SurgicalHistoryData) childObj);
            return new SurgicalListAdapter(mContext, surgicalHistoryList);
        } else if (groupString.equalsIgnoreCase("Hospitalization History")) {
            HospitalHistoryData hospitalHistoryData = (HospitalHistoryData) childObj;
            ArrayList<HospitalizationHistory> hospitalizationHistoryList = HistoryUtil.getHospitalizationDataForAWVSummary(hospitalHistoryData);
            // Unlike the other branches, hospitalization also receives the navigation direction
            // and the raw History object.
            return new HospitalizationListAdapter(mContext, mDirection, hospitalizationHistoryList, hospitalHistoryData.history);
        } else if (groupString.equalsIgnoreCase("Social History")) {
            SocialHistoryData socialHistoryData = (SocialHistoryData) childObj;
            ArrayList<SocialHistory> socialHistoryList = SocialHistoryUtil.getSocialHistoryDataForAWVSummary(mDirection, socialHistoryData);
            return new SocialHistoryRecyclerAdapter(mContext, socialHistoryList, true);
        } else if (groupString.equalsIgnoreCase("Medical History")) {
            MedicalHistoryData medicalHistoryData = (MedicalHistoryData) childObj;
            ArrayList<MedicalHistory> medicalHistoryList = HistoryUtil.getMedicalHistoryDataForAWVSummary(medicalHistoryData);
            return new MedicalRecyclerListAdapter(mContext, medicalHistoryList, true);
        } else if (groupString.equalsIgnoreCase("OBGYN History")) {
            OBGynHistoryData obGynHistoryData = (OBGynHistoryData) childObj;
            ArrayList<OBGynHistory> obGynHistoryList = HistoryUtil.getOBGynHistoryDataForAWVSummary(obGynHistoryData);
            return new OBGynHistoryRvAdapter(mContext, obGynHistoryList, true);
        } else if (groupString.equalsIgnoreCase("Family Planning")) {
            FamilyPlanningHistoryData familyPlanningHistoryData = (FamilyPlanningHistoryData) childObj;
            ArrayList<FamilyPlanningHistoryModel.Data> familyPlanningData = HistoryUtil.getFamilyPlanningHistoryData(familyPlanningHistoryData);
            return new FamilyPlanningHistRvAdapter(mContext, familyPlanningData);
        }
        return null;
    }

    private boolean isInActive(PatientAllergy allergy) {
        return allergy.statusType != null && allergy.statusType.equalsIgnoreCase("inactive");
    }

    /**
     * Registers the listener that is told the section key and new state each time a header
     * checkbox changes.
     */
    void setOnMedCheckedListener(OnItemChangeListener checkedListener) {
        this.mOnItemChangeListener = checkedListener;
    }

    public void setOnItemClickListener(OnItemSelectListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    @Override
    public int getSectionCount() {
        // One section per HistorySection, in list order.
        return mData.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        // Every section has exactly one item, which carries the whole nested list.
        return 1;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        // Reuses a shared group-row layout; SectionHolder hides the parts this list doesn't use.
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.erx_group_item, parent, false);
        return new SectionHolder(headerView);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, final int groupPosition) {
        SectionHolder sectionHolder = (SectionHolder) holder;
        if (ListUtil.isValidList(mData) && groupPosition < mData.size()) {
            final HistorySection historySection = mData.get(groupPosition);
            final String groupTitle = getGroup(groupPosition);
            sectionHolder.tvSectionTitle.setText(groupTitle);
            // In free-text mode the icon is edit when the section has data and add otherwise.
            // Outside that mode, "Hospitalization History" always shows add, and the other
            // sections follow the same data rule. For example, a social section with data and free
            // text off shows the edit icon.
            sectionHolder.addImageView.setImageResource(AppData.getInstance().isHisFreeText() ? (getHasData(historySection) ? R.drawable.ic_small_edit : R.drawable.add_white) : groupTitle.equalsIgnoreCase("Hospitalization History") ? R.drawable.add_white : getHasData(historySection) ? R.drawable.ic_small_edit : R.drawable.add_white);
            // Passes the whole section to the listener, which can use its key and data to open the
            // right editor.
            sectionHolder.addImageView.setOnClickListener(random -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemSelected(historySection);
                }
            });
            // badgeCount 1 means checked; any other value shows the box unchecked.
            sectionHolder.itemCheckBox.setChecked(historySection.badgeCount == 1);
            // A click listener runs after the box has already toggled, so isChecked is the new
            // state. Checking a section without data is undone with a toast, while unchecking is
            // always allowed.
            sectionHolder.itemCheckBox.setOnClickListener(v -> {
                boolean isChecked = sectionHolder.itemCheckBox.isChecked();
                if (!getHasData(historySection) && isChecked) {
                    sectionHolder.itemCheckBox.setChecked(false);
                    ToastUtil.getInstance().showToastMsg(mContext, "Please add a " + historySection.groupTitle + " first.");
                    return;
                }
                // Storing the state on the section means the next bind restores it through
                // badgeCount.
                historySection.badgeCount = isChecked ? 1 : 0;
                if (mOnItemChangeListener != null) {
                    mOnItemChangeListener.onItemChecked(historySection.key, isChecked);
                }
            });
            sectionHolder.itemCheckBox.setVisibility(View.VISIBLE);
            // The add/edit icon is hidden for inactive patients, but the checkbox stays visible.
            sectionHolder.addImageView.setVisibility(PatientUtil.getInstance().isPatientActive() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.awv_summary_section_layout, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, int groupPosition, int listPosition) {
        ItemHolder itemHolder = (ItemHolder) holder;
        String groupString = getGroup(groupPosition);
        // listPosition is ignored because every section has one item; unlike the header, this
        // lookup has no bounds check.
        populateRespectiveData(itemHolder, mData.get(groupPosition), groupString);
    }

    @Override
    public boolean isSectionHeaderSticky(int section) {
        // Every header stays pinned while its section scrolls.
        return true;
    }

    /**
     * Builds the nested RecyclerView with its empty view once per holder; populateRespectiveData
     * replaces the placeholder text on each bind.
     */
    private class ItemHolder extends ItemViewHolder {
        AQuery aQuery;
        RecyclerView sectionRecyclerView;

        ItemHolder(View itemView) {
            super(itemView);

            aQuery = new AQuery(mContext, itemView);
            sectionRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery);
            Util.setListViewEmptyViewText(aQuery, "Record doesn't exist.");
            // Removes any click handler from the empty-text view, so tapping "no data" does
            // nothing.
            aQuery.id(android.R.id.empty).getTextView().setOnClickListener(null);
        }
    }

    private class SectionHolder extends HeaderViewHolder {
        ImageView addImageView;
        TextView tvSectionTitle;
        CheckBox itemCheckBox;

        SectionHolder(View rowView) {
            super(rowView);
            tvSectionTitle = rowView.findViewById(R.id.tvTitle);
            itemCheckBox = rowView.findViewById(R.id.item_checkBox);
            addImageView = rowView.findViewById(R.id.addItemImageView);
            // The shared layout's pending alert and badge are hidden, since history sections use
            // neither.
            rowView.findViewById(R.id.tvPendingAlert).setVisibility(View.GONE);
            rowView.findViewById(R.id.navBadgeTextView).setVisibility(View.GONE);
        }
    }
}
