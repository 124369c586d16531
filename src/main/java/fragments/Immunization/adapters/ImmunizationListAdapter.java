/*
 * Shows immunization entries as rows of label and value pairs, and changes the wording, colors and
 * visible sub-rows according to each entry's type (administered, ordered, recorded, refused or
 * scheduled). Selection is stored in each model's checked field. Clicking the row or the checkbox
 * flips that field, updates the box and reports the change to the check listener. Bulk select and
 * deselect, and collecting the ids of checked items, work on the same list and then redraw it.
 * Because holders are recycled, each bind resets visibility and colors before the type branch sets
 * them again.
 */
package fragments.Immunization.adapters;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Immunization.models.ImmunizationListItemModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;

import java.util.ArrayList;

import listener.IRvCheckChangeListener;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class ImmunizationListAdapter extends RecyclerView.Adapter<ImmunizationListAdapter.ItemViewHolder> {

    /**
     * The host activity is used to inflate rows and to resolve colors and drawables.
     */
    private FragmentActivity mActivity;
    /**
     * Set once in the constructor; it decides whether the checkbox is shown and whether tapping
     * the whole row toggles selection.
     */
    private final String mNavigationDirection;
    /**
     * Holds the caller's list reference, so the caller's list and this adapter share the same
     * models and their checked flags.
     */
    private ArrayList<ImmunizationListItemModel> dataList;
    private IRvCheckChangeListener<ImmunizationListItemModel> rvCheckChangeListener;
    /**
     * Gap, in pixels, between each label and its compound drawable.
     */
    private int padding = 10;
    /**
     * Applied during bind only when it is non-null; the row's tag carries the model, so the
     * listener can tell which item was pressed.
     */
    private View.OnLongClickListener longClickListener;

    public ImmunizationListAdapter(FragmentActivity activity, ArrayList<ImmunizationListItemModel> dataList, String type) {
        this.mActivity = activity;
        this.dataList = dataList;
        mNavigationDirection = type;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setRvCheckChangeListener(IRvCheckChangeListener<ImmunizationListItemModel> checkChangeListener) {
        this.rvCheckChangeListener = checkChangeListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = ListItemUtil.getInflatedLayout(mActivity, R.layout.immunization_list_item_layout, parent);
        return new ItemViewHolder(itemView);
    }

    /**
     * Builds one row from the model at pos, fills the fixed labels, and then lets the type branch
     * choose the titles, values, colors and hidden sub-rows.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int pos) {
        ImmunizationListItemModel data = getItem(pos);

        holder.tvTitleLeft.setText("Vaccine");
        holder.tvTitleRight.setText(TextUtils.makeFirstLetterCapital(data.immunizationVaccineTitle));
        holder.tvDoseLeft.setText("Dose");
        // Cleared first so a recycled row never shows an old dose; a value is shown only when the
        // unit is valid and the dose is positive, e.g. dose 0.5 with unit mL gives "0.5 mL".
        holder.tvDoseRight.setText("");
        holder.llDose.setVisibility(View.VISIBLE);
        if (TextUtils.isValidValues(data.unit) && TextUtils.isPositiveDouble(data.dose)) {
            String doseText = data.dose + " " + data.unit;
            holder.tvDoseRight.setText(TextUtils.getFormatText(doseText));
        }
        // These stay empty when no type branch matches, so such a row shows blank date, by and
        // ordered-by fields.
        String vaccineDate = "";
        String vaccineBy = "";
        String vaccineDateTitle = "";
        String vaccineByTitle = "";
        String orderedBy = "";
        // Default colors and visibility are restored here because the refused and scheduled
        // branches turn text red and hide sub-rows, and a recycled holder would otherwise keep
        // those changes.
        setTextColor(com.zaltero.sdk.R.color.black, holder.tvVaccineByLeft, holder.tvVaccineDateLeft);
        setTextColor(R.color.summary_text_color, holder.tvVaccineByRight, holder.tvVaccineDateRight);
        holder.llLotNumber.setVisibility(View.VISIBLE);
        holder.llOrderedBy.setVisibility(View.VISIBLE);
        holder.tvStatusLeft.setText("Status");
        holder.tvStatusRight.setText(TextUtils.makeFirstLetterCapital(data.type));
        // A fresh background is set on every bind before setTextViewDrawableColor tints it, so the
        // tint always has a drawable to act on.
        holder.tvStatusRight.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.bg_status_green_round));

        if (ImmunizationUtil.isAdministeredType(data.type)) {
            vaccineDate = DateTimeUtil.getDisplayDateTime(data.datetime);
            vaccineBy = TextUtils.getFormatText(data.administeredByName);
            orderedBy = TextUtils.getFormatText(data.orderedByName);
            vaccineByTitle = "Administered By";
            vaccineDateTitle = "Administration Date";
            setTextViewDrawableColor(holder.tvStatusRight, R.color.immunization_administered, R.color.summary_text_color);

        } else if (ImmunizationUtil.isOrderedType(data.type)) {
            vaccineDate = DateTimeUtil.getDisplayDateTime(data.datetime);
            vaccineBy = TextUtils.getFormatText(data.administeredByName);
            orderedBy = TextUtils.getFormatText(data.orderedByName);
            vaccineByTitle = "Administered By";
            vaccineDateTitle = "Ordered Date";
            setTextViewDrawableColor(holder.tvStatusRight, R.color.immunization_ordered, com.zaltero.sdk.R.color.white);

        } else if (ImmunizationUtil.isRecordedType(data.type)) {
            // Recorded entries show only the date, take the administrator from
            // getRecordAdministeredBy, and hide the ordered-by row.
            vaccineDate = DateTimeUtil.getDisplayDate(data.datetime);
            vaccineBy = TextUtils.getFormatText(data.getRecordAdministeredBy());
            orderedBy = TextUtils.getFormatText(data.orderedByName);
            vaccineByTitle = "Administered By";
            vaccineDateTitle = "Administration Date";
            holder.llOrderedBy.setVisibility(View.GONE);
            setTextViewDrawableColor(holder.tvStatusRight, R.color.immunization_recorded, com.zaltero.sdk.R.color.white);

        } else if (ImmunizationUtil.isRefusedType(data.type)) {
            // Refused entries use the by row for the refusal reason, color it red, and hide both
            // the lot and ordered-by rows.
            vaccineDate = DateTimeUtil.getDisplayDate(data.datetime);
            vaccineBy = TextUtils.makeFirstLetterCapitals(data.getRefusalReasonTitle());
            vaccineByTitle = "Reason Refused";
            vaccineDateTitle = "Date Refused";
            setTextColor(com.zaltero.sdk.R.color.red, holder.tvVaccineByLeft, holder.tvVaccineByRight, holder.tvVaccineDateLeft, holder.tvVaccineDateRight);
            holder.llLotNumber.setVisibility(View.GONE);
            holder.llOrderedBy.setVisibility(View.GONE);
            setTextViewDrawableColor(holder.tvStatusRight, R.color.immunization_refused, com.zaltero.sdk.R.color.white);

        } else if (ImmunizationUtil.isScheduleType(data.type)) {
            vaccineDate = DateTimeUtil.getDisplayDate(data.datetime);
            vaccineBy = TextUtils.getFormatText(data.scheduledByName);
            vaccineByTitle = "Schedule By";
            vaccineDateTitle = "Scheduled Date";
            // If the display string splits into a title and a date, they replace "Scheduled Date"
            // and the formatted date; any exception is logged and the earlier values are kept.
            try {
                // The display string carries "title~date"
                if(TextUtils.isValidValues(data.getScheduleOnDisplayString())) {
                    String[] split = data.getScheduleOnDisplayString().split("~");
                    if(ListUtil.isValidStrArray(split)) {
                        vaccineDateTitle = split[0];
                        vaccineDate = split[1];
                    }

                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            setTextColor(com.zaltero.sdk.R.color.red, holder.tvVaccineByLeft, holder.tvVaccineByRight, holder.tvVaccineDateLeft, holder.tvVaccineDateRight);
            holder.llLotNumber.setVisibility(View.GONE);
            holder.llOrderedBy.setVisibility(View.GONE);
            // Scheduled entries are the only type that also hides the dose row.
            holder.llDose.setVisibility(View.GONE);
            setTextViewDrawableColor(holder.tvStatusRight, R.color.immunization_schedule, com.zaltero.sdk.R.color.white);
        }

        holder.tvVaccineDateLeft.setText(vaccineDateTitle);
        holder.tvVaccineDateRight.setText(TextUtils.getFormatText(vaccineDate));
        holder.tvVaccineByLeft.setText(vaccineByTitle);
        holder.tvVaccineByRight.setText(vaccineBy);
        holder.tvOrderedByLeft.setText("Ordered By");
        holder.tvOrderedByRight.setText(orderedBy);
        holder.tvLotNumberLeft.setText("Lot No.");
        holder.tvLotNumberRight.setText(TextUtils.getFormatText(data.lotNumber));
        // The model is stored as the tag because performChkBoxClick reads the item back from the
        // tag when it reports a change.
        holder.itemView.setTag(data);
        if (longClickListener != null)
            holder.itemView.setOnLongClickListener(longClickListener);
        holder.checkBox.setVisibility(EncounterUtil.isFromProviderNote(mNavigationDirection) ? View.VISIBLE : View.GONE);
        // The checked state is restored from the model, so a recycled row shows this item's
        // selection and not the previous one.
        holder.checkBox.setChecked(data.checked);

        // The whole row acts as a toggle only in provider-note mode; the checkbox listener is
        // attached in every mode.
        if (EncounterUtil.isFromProviderNote(mNavigationDirection))
            holder.itemView.setOnClickListener(v -> {
                performChkBoxClick(holder, data);
            });
        holder.checkBox.setOnClickListener(v -> {
            performChkBoxClick(holder, data);
        });
    }

    /**
     * Both click paths come here: the model flag is flipped first, the box is set to match it, and
     * then the listener receives the new state.
     */
    private void performChkBoxClick(@NonNull ItemViewHolder holder, ImmunizationListItemModel data) {
        data.checked = !data.checked;
        holder.checkBox.setChecked(data.checked);
        if (rvCheckChangeListener != null)
            rvCheckChangeListener.onCheckChangeListener((ImmunizationListItemModel) holder.itemView.getTag(), holder.checkBox, data.checked);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public ImmunizationListItemModel getItem(int pos) {
        return dataList.get(pos);
    }

    /**
     * SRC_IN keeps the shape of the background but fills it with bgColor, giving the status its
     * colored badge; the text color is set separately so it stays readable on that fill.
     */
    private void setTextViewDrawableColor(TextView textView, int bgColor, int color) {
        textView.getBackground().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mActivity, bgColor), PorterDuff.Mode.SRC_IN));
        textView.setTextColor(ContextCompat.getColor(mActivity, color));
    }

    /**
     * Stops at the first unchecked item; if ListUtil.isValidList rejects the list, the result
     * stays true.
     */
    public boolean allItemsChecked() {
        boolean checked = true;
        if (ListUtil.isValidList(dataList)) {
            for (ImmunizationListItemModel boxModel : dataList) {
                if (!boxModel.checked) {
                    checked = false;
                    break;
                }
            }
        }
        return checked;
    }

    private void setTextViewPadding(TextView... views) {
        for (TextView view : views) {
            view.setCompoundDrawablePadding(padding);
        }
    }

    /**
     * Inter-word justification is only available from API 26 (Android O), which is why the holder
     * checks the SDK version before calling this.
     */
    private void setAllignment(TextView... views) {
        for (TextView view : views) {
            view.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    /**
     * A width of 0 with a weight divides the row by ratio, so the 0.3 and 0.7 weights give a 30/70
     * split between label and value.
     */
    private void setWeights(float wt, TextView... views) {
        for (TextView view : views) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, wt);
            view.setLayoutParams(params);
        }
    }

    private void setTextColor(int resId, TextView... views) {
        for (TextView view : views) {
            view.setTextColor(ContextCompat.getColor(mActivity, resId));
        }
    }

    /**
     * Collects the "id" values of models whose "checked" field is true; the format of the returned
     * string is set by PNoteSelectAllUtil.
     */
    public String getSelectedIds() {
        return PNoteSelectAllUtil.getListByKeyAndCheck(dataList, "id", "checked", true);
    }

    /**
     * Sets every model's checked field, redraws all rows, and returns the selected ids when
     * selecting, or an empty string when clearing.
     */
    public String updateAllItemsStatus(boolean isChecked) {
        ListUtil.checkListByKey(dataList, "checked", isChecked);
        notifyDataSetChanged();
        return isChecked ? getSelectedIds() : "";
    }

    /**
     * Each field row is a layout with its own leftLabelTV and rightLabelTV, so each lookup is
     * scoped to its container id to get the right pair.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitleLeft, tvTitleRight, tvDoseLeft, tvDoseRight, tvVaccineDateLeft, tvVaccineDateRight, tvVaccineByLeft, tvVaccineByRight,
                tvLotNumberLeft, tvLotNumberRight, tvStatusLeft, tvStatusRight, tvOrderedByLeft, tvOrderedByRight;
        LinearLayout llDose, llOrderedBy, llLotNumber;
        CheckBox checkBox;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitleLeft = itemView.findViewById(R.id.tv_immunization_title).findViewById(R.id.leftLabelTV);
            tvTitleRight = itemView.findViewById(R.id.tv_immunization_title).findViewById(R.id.rightLabelTV);

            llDose = itemView.findViewById(R.id.tv_immunization_dose);
            tvDoseLeft = itemView.findViewById(R.id.tv_immunization_dose).findViewById(R.id.leftLabelTV);
            tvDoseRight = itemView.findViewById(R.id.tv_immunization_dose).findViewById(R.id.rightLabelTV);

            tvVaccineDateLeft = itemView.findViewById(R.id.tv_immunization_date).findViewById(R.id.leftLabelTV);
            tvVaccineDateRight = itemView.findViewById(R.id.tv_immunization_date).findViewById(R.id.rightLabelTV);

            tvVaccineByLeft = itemView.findViewById(R.id.tv_immunization_by).findViewById(R.id.leftLabelTV);
            tvVaccineByRight = itemView.findViewById(R.id.tv_immunization_by).findViewById(R.id.rightLabelTV);

            llOrderedBy = itemView.findViewById(R.id.tv_ordered_by);
            tvOrderedByLeft = itemView.findViewById(R.id.tv_ordered_by).findViewById(R.id.leftLabelTV);
            tvOrderedByRight = itemView.findViewById(R.id.tv_ordered_by).findViewById(R.id.rightLabelTV);

            llLotNumber = itemView.findViewById(R.id.tv_immunization_lot);
            tvLotNumberLeft = itemView.findViewById(R.id.tv_immunization_lot).findViewById(R.id.leftLabelTV);
            tvLotNumberRight = itemView.findViewById(R.id.tv_immunization_lot).findViewById(R.id.rightLabelTV);

            tvStatusLeft = itemView.findViewById(R.id.tv_immunization_status).findViewById(R.id.leftLabelTV);
            tvStatusRight = itemView.findViewById(R.id.tv_immunization_status).findViewById(R.id.rightLabelTV);

            // The status value is not in the 0.7 group, so it keeps its layout width, which suits
            // the badge background it receives.
            setWeights(0.3f, tvTitleLeft, tvDoseLeft, tvVaccineDateLeft, tvVaccineByLeft, tvLotNumberLeft, tvStatusLeft);
            setWeights(0.7f, tvTitleRight, tvDoseRight, tvVaccineDateRight, tvVaccineByRight, tvLotNumberRight);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setAllignment(tvTitleRight, tvDoseRight, tvVaccineDateRight, tvVaccineByRight, tvLotNumberRight);
            }

            setTextViewPadding(tvTitleRight,
                    tvTitleLeft,
                    tvDoseLeft,
                    tvDoseRight,
                    tvVaccineDateRight,
                    tvVaccineDateLeft,
                    tvVaccineByLeft,
                    tvVaccineByRight,
                    tvLotNumberRight,
                    tvLotNumberLeft,
                    tvStatusRight,
                    tvStatusLeft
            );

            // Set once per holder; during bind the date and by colors are reset again, because
            // some types turn them red.
            setTextColor(R.color.summary_text_color, tvTitleRight,
                    tvDoseRight,
                    tvVaccineDateRight,
                    tvVaccineByRight,
                    tvLotNumberRight,
                    tvStatusRight);

            checkBox = ListItemUtil.getCheckBox(itemView, R.id.chk_selected);

        }
    }
}
