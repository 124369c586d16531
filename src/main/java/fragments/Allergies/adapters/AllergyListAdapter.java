/*
 * Renders allergy sections as a sticky-header grid: each AllergySection gives a header with its
 * title and count, plus one row per PatientAllergy. When the direction marks a provider-note
 * context, rows get checkboxes whose state is written into the models (isChecked, isDeleted) and
 * reported to a ParsedMedProblemClick listener. The "Active Allergies" header also gets a
 * select-all checkbox, kept in step through the section's badgeCount used as a 0/1 flag. Rows
 * under "Extracted from Voice Notes" answer taps and other rows answer long presses, through
 * separate OnItemSelectListener slots.
 */
package fragments.Allergies.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import fragments.Allergies.models.AllergySection;
import fragments.Allergies.models.PatientAllergy;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;
import fragments.eRx.ImportMedicationFromDictation.interfaces.ParsedMedProblemClick;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.allergies.AllergyUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

public class AllergyListAdapter extends StickyHeaderGridAdapter {

    /**
     * Holds the caller's list itself, not a copy. Header and row handlers change its models in
     * place, so the caller sees the selections.
     */
    private ArrayList<AllergySection> mData;
    private final FragmentActivity mContext;
    /**
     * Tested with EncounterUtil.isFromProviderNote to decide whether checkboxes and selection
     * logic apply.
     */
    private final String mDirection;
    private ParsedMedProblemClick mOnItemChangeListener;

    private OnItemSelectListener mOnItemClickListener;
    private OnItemSelectListener mOnLongClickListener;

    public AllergyListAdapter(String direction, FragmentActivity context, ArrayList<AllergySection> section) {
        mContext = context;
        mData = section;
        mDirection = direction;
    }

    /**
     * Returns "" for an invalid list or an out-of-range position instead of throwing.
     */
    public String getGroup(int groupPosition) {
        return ListUtil.isValidList(mData) && groupPosition < mData.size() ? mData.get(groupPosition).groupTitle : "";
    }

    /**
     * Needs the whole title, ignoring case, to mark the section that owns the select-all header.
     */
    private boolean isActiveAllergy(String groupTitle) {
        return groupTitle.equalsIgnoreCase("Active Allergies");
    }

    /**
     * A case-sensitive substring test, so a title with extra text around the label still counts as
     * extracted. Tap handling below instead needs an exact match, ignoring case.
     */
    private boolean isProcess(String groupTitle) {
        return groupTitle.contains("Extracted from Voice Notes");
    }

    /**
     * A null statusType counts as neither inactive nor active.
     */
    private boolean isInActive(PatientAllergy model) {
        return model.statusType != null && TextUtils.isValidDir(model.statusType, "inactive");
    }

    private boolean isActive(PatientAllergy model) {
        return model.statusType != null && TextUtils.isValidDir(model.statusType, "active");
    }

    /**
     * Maps severity text to a display color, ignoring case. For example "Moderate Persistent"
     * gives "#FF6600". Unspecified and severe persistent share one color, and any unrecognized
     * text falls through to "#707070".
     */
    private String getSeverityTextColor(String value) {

        if (value.equalsIgnoreCase("Unspecified Severity") || value.equalsIgnoreCase("Severe Persistent"))
            return "#FF2700";
        else if (value.equalsIgnoreCase("Moderate Persistent"))
            return "#FF6600";
        else if (value.equalsIgnoreCase("Mild Persistent") || value.equalsIgnoreCase("Mild Intermittent"))
            return "#009900";

        return "#707070";
    }

    public void setOnMedCheckedListener(ParsedMedProblemClick onItemChangeListener) {
        mOnItemChangeListener = onItemChangeListener;
    }

    public void setOnItemClickListener(OnItemSelectListener onItemSelectListener) {
        mOnItemClickListener = onItemSelectListener;
    }

    public void setOnLongClickListener(OnItemSelectListener onItemSelectListener) {
        mOnLongClickListener = onItemSelectListener;
    }

    @Override
    public int getSectionCount() {
        // Unlike getGroup this does not guard mData, so the list must be non-null whenever the
        // adapter is attached.
        return mData.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        return ListUtil.getListCount(mData.get(section).childItemData);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.erx_group_item, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.allergy_list_item, parent, false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int groupPosition) {
        SectionHolder holder = (SectionHolder) viewHolder;

        // Headers are recycled, so the checkbox is hidden and its handler dropped on every bind.
        // Otherwise a reused active-section header would keep its select-all box elsewhere.
        holder.itemCheckBox.setVisibility(View.GONE);
        holder.itemCheckBox.setOnClickListener(null);


        if (ListUtil.isValidList(mData) && groupPosition < mData.size()) {
            String groupTitle = getGroup(groupPosition);
            AllergySection section = mData.get(groupPosition);
            // The title gets the count text from Util.getCount for the section's allergies.
            holder.tvSectionTitle.setText(groupTitle + Util.getCount(section.childItemData));

            if (EncounterUtil.isFromProviderNote(mDirection) && isActiveAllergy(groupTitle)) {
                // badgeCount 1 means every allergy in the section is selected, and it sets the
                // header box.
                holder.itemCheckBox.setChecked(section.badgeCount == 1);
                holder.itemCheckBox.setVisibility(View.VISIBLE);

                // Header checkbox selects or clears every allergy in the section
                holder.itemCheckBox.setOnClickListener(view -> {
                    int value = holder.itemCheckBox.isChecked() ? 1 : 0;
                    section.badgeCount = value;

                    // Collects every id in the section, for example 4, 7 and 9, and joins them
                    // into "4,7,9". EncOpenFormNew can then add or remove all of them in one call.
                    ArrayList<Object> ids = new ArrayList<>();
                    for (PatientAllergy model : section.childItemData) {
                        model.isChecked = (value == 1);
                        ids.add(model.id);
                    }
                    EncOpenFormNew.getInstance().updateAllIds(android.text.TextUtils.join(Constants.COMMA, ids), value == 1);

                    // Rebinds all rows so their checkboxes show the new per-allergy state.
                    notifyDataSetChanged();
                    if (mOnItemChangeListener != null) {
                        // A null allergy tells the listener that the whole section changed at
                        // once.
                        mOnItemChangeListener.onItemChecked(null, value == 1, isActiveAllergy(groupTitle));
                    }
                });
            }
        }
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int groupPosition, int childPosition) {
        ChildViewHolder holder = (ChildViewHolder) viewHolder;

        // Skips binding when the section or row index is stale, leaving the recycled row as it
        // was.
        if (ListUtil.isValidList(mData) && groupPosition < mData.size() && ListUtil.isValidList(mData.get(groupPosition).childItemData) &&
                childPosition < mData.get(groupPosition).childItemData.size()) {

            String groupTitle = mData.get(groupPosition).groupTitle;
            PatientAllergy patientAllergy = mData.get(groupPosition).childItemData.get(childPosition);

            // Prefers name and falls back to title when name is not valid.
            holder.tvAllergyName.setText(TextUtils.makeFirstLetterCapital(TextUtils.isValidValues(patientAllergy.name) ? patientAllergy.name : patientAllergy.title));
            // Reset to black first so a recycled row that was red does not stay red.
            holder.tvAllergyName.setTextColor(ContextCompat.getColor(mContext, com.zaltero.sdk.R.color.black));

            // Marks the name red when a non-general allergen has rxcui "0", or when a
            // provider-note row in the extracted section has no mapped code.
            if (!TextUtils.areTwoStrEqIgnore(AllergyUtil.GENERAL_KEY, patientAllergy.allergenType) && TextUtils.areTwoStrEqIgnore("0", patientAllergy.rxcui) || (EncounterUtil.isFromProviderNote(mDirection) && isProcess(groupTitle) && !TextUtils.isValidValues(patientAllergy.code))) {
                holder.tvAllergyName.setTextColor(ContextCompat.getColor(mContext, com.zaltero.sdk.R.color.red));
            }

            String allergenTypeTxt = TextUtils.makeFirstLetterCapitals(TextUtils.getFormatText(patientAllergy.allergenType));
            TextUtils.setItemLabelText(holder.tvAllergyType, "Allergy Type: ", allergenTypeTxt);

            TextUtils.setItemLabelText(holder.tvAllergyReaction, "Reaction: ", TextUtils.makeFirstLetterCapital(patientAllergy.reaction));

            // Hidden first and shown only for valid severity text, so recycled rows do not show
            // stale severity.
            holder.tvAllergySeverity.setVisibility(View.GONE);
            if (TextUtils.isTextValid(patientAllergy.severity)) {
                String severityTxt = TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(patientAllergy.severity));
                holder.tvAllergySeverity.setText(TextUtils.getDifferentFontTextWithColor("Severity: ", severityTxt, getSeverityTextColor(severityTxt)));
                holder.tvAllergySeverity.setVisibility(View.VISIBLE);
            }

            TextUtils.setDateLabelText(holder.tvOnSetDate,"Onset: ", patientAllergy.onsetDate);

            // Shown only when updated is non-null and DateTimeUtil turns it into a non-empty
            // display date.
            holder.tvUpdate.setVisibility(View.GONE);
            if (patientAllergy.updated != null) {
                String allergyUpdateDate = DateTimeUtil.getDisplayDateServerSS(patientAllergy.updated);
                if (!allergyUpdateDate.isEmpty()) {
                    holder.tvUpdate.setVisibility(View.VISIBLE);
                    holder.tvUpdate.setText(TextUtils.getDifferentFontText("Updated: ", TextUtils.getFormatText(allergyUpdateDate)));
                }

            }
            TextUtils.setItemLabelText(holder.tvInactiveReason, "Inactive Reason: ", TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(patientAllergy.inactiveReason)));
            TextUtils.setItemLabelText(holder.tvInactiveComments, "Inactive Comments: ", patientAllergy.inactiveComments);

            // Inactive reason and comments appear only for allergies whose statusType reads as
            // inactive.
            holder.tvInactiveReason.setVisibility(isInActive(patientAllergy) ? View.VISIBLE : View.GONE);
            holder.tvInactiveComments.setVisibility(isInActive(patientAllergy) ? View.VISIBLE : View.GONE);

            TextUtils.setCommentsView(mContext, holder.imgAllergyComments, patientAllergy.comments, "", false,false);

            // Selection is offered only in provider-note context and never for inactive allergies.
            // In the extracted section a row shows checked only if it is both mapped and selected.
            holder.selectCheckBox.setVisibility(EncounterUtil.isFromProviderNote(mDirection) && !isInActive(patientAllergy) ? View.VISIBLE : View.GONE);
            if (EncounterUtil.isFromProviderNote(mDirection))
                holder.selectCheckBox.setChecked(isProcess(groupTitle) ? TextUtils.isValidValues(patientAllergy.code) && patientAllergy.isChecked : patientAllergy.isChecked);

            // Set whatever the direction; outside provider-note context the click changes no
            // model, and the checkbox is hidden there anyway.
            holder.selectCheckBox.setOnClickListener(view -> {

                boolean isCheck = holder.selectCheckBox.isChecked();
                if (EncounterUtil.isFromProviderNote(mDirection)) {

                    // Extracted allergies must be mapped to a code before they can be selected
                    if (isProcess(groupTitle) && !TextUtils.isValidValues(patientAllergy.code) && isCheck) {
                        // Reverts the box to the model's state and warns, so an unmapped extracted
                        // allergy cannot become selected.
                        holder.selectCheckBox.setChecked(patientAllergy.isChecked);
                        ToastUtil.getInstance().showToastMsg(mContext, "Please map the Allergy before select");
                        return;
                    }

                    // isDeleted always mirrors the opposite of isChecked, so deselecting a row
                    // marks it deleted.
                    patientAllergy.isChecked = isCheck;
                    patientAllergy.isDeleted = !isCheck;
                    // Model flags change even with no listener, but header sync and notification
                    // happen only when one is set.
                    if (mOnItemChangeListener != null) {
                        if (isActiveAllergy(groupTitle)) {
                            // Unchecking any row clears the select-all flag. Checking the last
                            // unchecked row makes AllergyUtil.isAllChecked return 1 and sets it. A
                            // full refresh runs only when the flag changes.
                            if (!isCheck && mData.get(groupPosition).badgeCount == 1) {
                                mData.get(groupPosition).badgeCount = 0;
                                notifyDataSetChanged();
                            }

                            if (isCheck && AllergyUtil.isAllChecked(mData.get(groupPosition).childItemData) == 1) {
                                mData.get(groupPosition).badgeCount = 1;
                                notifyDataSetChanged();
                            }
                        }
                        mOnItemChangeListener.onItemChecked(patientAllergy, isCheck, isActiveAllergy(groupTitle));
                    }
                }
            });

            // Both handlers are cleared before one is set, so a recycled row does not keep the
            // other section's handler.
            holder.itemLayout.setOnClickListener(null);
            holder.itemLayout.setOnLongClickListener(null);
            if (groupTitle.equalsIgnoreCase("Extracted from Voice Notes")) {
                holder.itemLayout.setOnClickListener(view -> {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemSelected(patientAllergy);
                });
            } else {
                holder.itemLayout.setOnLongClickListener(view -> {
                    if (mOnLongClickListener != null)
                        mOnLongClickListener.onItemSelected(patientAllergy);
                    // Returning true consumes the long press so no click fires after it.
                    return true;
                });
            }
        }
    }

    @Override
    public boolean isSectionHeaderSticky(int section) {
        return true;
    }

    /**
     * Reuses the erx_group_item layout and hides its pending-alert and badge views once, when the
     * holder is created.
     */
    private class SectionHolder extends HeaderViewHolder {
        TextView tvSectionTitle;
        CheckBox itemCheckBox;

        SectionHolder(View headerRowView) {
            super(headerRowView);
            tvSectionTitle = headerRowView.findViewById(R.id.tvTitle);
            itemCheckBox = headerRowView.findViewById(R.id.item_checkBox);

            headerRowView.findViewById(R.id.tvPendingAlert).setVisibility(View.GONE);
            headerRowView.findViewById(R.id.navBadgeTextView).setVisibility(View.GONE);
        }
    }


    /**
     * Caches the allergy_list_item view lookups once per holder so binding does not search the
     * view tree again.
     */
    private class ChildViewHolder extends ItemViewHolder {
        TextView tvAllergyName, tvAllergyType, tvAllergyReaction, tvAllergySeverity, tvOnSetDate,
                tvInactiveComments, tvInactiveReason;
        TextView tvUpdate;
        ImageView imgAllergyComments;
        CheckBox selectCheckBox;
        LinearLayout llParentView;
        LinearLayout itemLayout;

        ChildViewHolder(View childRowView) {
            super(childRowView);
            itemLayout = childRowView.findViewById(R.id.itemLayout);
            imgAllergyComments = childRowView.findViewById(R.id.imgComments);
            tvAllergyName = childRowView.findViewById(R.id.tvAllergenName);
            tvAllergyType = childRowView.findViewById(R.id.tvAllergenType);
            tvInactiveReason = childRowView.findViewById(R.id.textViewInactiveReason);
            tvInactiveComments = childRowView.findViewById(R.id.textViewInactiveComments);
            tvAllergyReaction = childRowView.findViewById(R.id.tvReaction);
            tvAllergySeverity = childRowView.findViewById(R.id.tvSeverity);
            tvOnSetDate = childRowView.findViewById(R.id.tvOnSet);
            tvUpdate = childRowView.findViewById(R.id.tvUpdatedDate);
            llParentView = childRowView.findViewById(R.id.allergyParentItem);
            selectCheckBox = childRowView.findViewById(R.id.allergy_checkBox);
        }
    }

}
