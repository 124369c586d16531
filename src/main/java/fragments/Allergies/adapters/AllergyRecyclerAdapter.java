/*
 * Binds a list of PatientAllergy records to allergy_list_item rows. Each row shows the name,
 * allergen type, reaction and severity, with the severity text colored by its level, plus onset,
 * updated and inactive details when present. In provider-note mode, chosen by the direction
 * string, active allergies without a valid code turn red. A checkbox lets the user select the
 * mapped ones; toggling writes isChecked and isDeleted straight into the shared PatientAllergy
 * objects and reports through the ParsedMedProblemClick listener, and getSelectedIds later reads
 * those same flags.
 */
package fragments.Allergies.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Allergies.models.PatientAllergy;
import fragments.eRx.ImportMedicationFromDictation.interfaces.ParsedMedProblemClick;
import fragments.encounter.EncounterUtil;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class AllergyRecyclerAdapter extends RecyclerView.Adapter<AllergyRecyclerAdapter.AllergyViewHolder> {
	/**
	 * Compared case-insensitively by isInActive, so "Inactive" and "INACTIVE" both count as
	 * inactive.
	 */
	private String TYPE_IN_ACTIVE = "inactive";
	private List<PatientAllergy> dataList;
	private FragmentActivity mContext;
	private ParsedMedProblemClick mOnClickListener;
	private View.OnLongClickListener longClickListener;
	/**
	 * Tested with EncounterUtil.isFromProviderNote; red names, checkboxes and selection callbacks
	 * apply only in that mode.
	 */
	private String mDirection;
	/**
	 * Passed back unchanged in onItemChecked so the listener knows which list the toggle came
	 * from; binding never reads it.
	 */
	private boolean mIsActive;

	public AllergyRecyclerAdapter(FragmentActivity context, String direction, List<PatientAllergy> dataList, boolean isActive) {
		this.mContext = context;
		this.mDirection = direction;
		this.dataList = dataList;
		this.mIsActive = isActive;
	}

	public void setOnClickListener(ParsedMedProblemClick onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	/**
	 * Checked at bind time, so it applies only to rows bound after this call.
	 */
	public void setLongClickListener(View.OnLongClickListener onClickListener) {
		this.longClickListener = onClickListener;
	}

	@NonNull
	@Override
	public AllergyRecyclerAdapter.AllergyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.allergy_list_item, parent, false);
		return new AllergyRecyclerAdapter.AllergyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(AllergyRecyclerAdapter.AllergyViewHolder holder, final int position) {
		PatientAllergy dto = dataList.get(position);
		// Falls back to title when name fails TextUtils.isValidValues.
		holder.tvAllergyName.setText(TextUtils.makeFirstLetterCapital(TextUtils.isValidValues(dto.name) ? dto.name : dto.title));
		
		// Reset to black on every bind because holders are reused; without it a recycled row could
		// keep an earlier item's red.
		holder.tvAllergyName.setTextColor(ContextCompat.getColor(mContext , com.zaltero.sdk.R.color.black));
		if (EncounterUtil.isFromProviderNote(mDirection) && !isInActive(dto) && !TextUtils.isValidValues(dto.code))
			holder.tvAllergyName.setTextColor(ContextCompat.getColor(mContext , com.zaltero.sdk.R.color.red));

		holder.tvAllergyType.setText(dto.allergenType);
		String allergenType = TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(dto.allergenType));
		holder.tvAllergyType.setText(TextUtils.getDifferentFontText("Allergen Type: ", allergenType));
		holder.tvAllergyReaction.setText(TextUtils.getDifferentFontText("Reaction: ", TextUtils.getFormatText(dto.reaction)));

		String severity = TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(dto.severity));
		holder.tvAllergySeverity.setText(TextUtils.getDifferentFontTextWithColor("Severity: ", severity, getSeverityTextColor(severity)));

		// Hidden first so a recycled row never shows a previous item's date; it is shown only when
		// formatting gives non-empty text.
		holder.tvOnSetDate.setVisibility(View.GONE);
		if (dto.onsetDate != null) {
			String displayDate = DateTimeUtil.getDisplayDateF(dto.onsetDate);
			if (!displayDate.isEmpty()) {
				holder.tvOnSetDate.setVisibility(View.VISIBLE);
				holder.tvOnSetDate.setText(TextUtils.getDifferentFontText("Onset: ", displayDate));
			}
		}
		
		holder.tvUpdate.setVisibility(View.GONE);
		if (dto.updated != null) {
			
			// Parses updated as date plus time and keeps only month/day/year; an empty result
			// leaves the row hidden.
			String updatedDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", dto.updated);
			if (!updatedDate.isEmpty()) {
				holder.tvUpdate.setVisibility(View.VISIBLE);
				holder.tvUpdate.setText(TextUtils.getDifferentFontText("Updated: ", TextUtils.getFormatText(updatedDate)));
			}

		}
		
		// The tag carries the allergy so a supplied long-click listener can read it from the view.
		holder.itemView.setTag(dto);

		// A supplied listener replaces the default, which forwards the position captured at bind
		// time to onItemClick and returns false, so the long press is not consumed.
		if (longClickListener != null) holder.itemView.setOnLongClickListener(longClickListener);
		else {
			holder.itemView.setOnLongClickListener(v -> {
				if (mOnClickListener != null)
				mOnClickListener.onItemClick(position);
				return false;
			});
		}

		if (dto.inactiveReason != null && !dto.inactiveReason.isEmpty()) {
			holder.tvInactiveReason.setVisibility(View.VISIBLE);
			holder.tvInactiveReason.setText(TextUtils.getDifferentFontText("Inactive Reason: ", TextUtils.getFormatText(dto.inactiveReason)));
		} else holder.tvInactiveReason.setVisibility(View.GONE);
		
		// Status sets the final visibility of the reason row; the comments row is decided again
		// just below from its own text.
		if (isInActive(dto)) {
			holder.tvInactiveReason.setVisibility(View.VISIBLE);
			holder.tvInactiveComments.setVisibility(View.VISIBLE);

		} else {
			holder.tvInactiveReason.setVisibility(View.GONE);
			holder.tvInactiveComments.setVisibility(View.GONE);
		}

		if (dto.inactiveComments != null  && !dto.inactiveComments.isEmpty()) {
			holder.tvInactiveComments.setVisibility(View.VISIBLE);
			holder.tvInactiveComments.setText(TextUtils.getDifferentFontText("Inactive Comments: ", TextUtils.getFormatText(dto.inactiveComments)));
		} else {
			holder.tvInactiveComments.setVisibility(View.GONE);
		}

		TextUtils.setCommentsView(mContext, holder.imgAllergyComments, dto.comments, "", false, false);
		// The checkbox shows only in provider-note mode for non-inactive allergies, and starts
		// checked only when the code is valid and isChecked is set.
		holder.selectCheckBox.setVisibility(EncounterUtil.isFromProviderNote(mDirection) && !isInActive(dto) ? View.VISIBLE : View.GONE);
		if (EncounterUtil.isFromProviderNote(mDirection))
			holder.selectCheckBox.setChecked(TextUtils.isValidValues(dto.code) && dto.isChecked);
		holder.selectCheckBox.setOnClickListener(view -> {
			boolean isChecked = holder.selectCheckBox.isChecked();
			if (EncounterUtil.isFromProviderNote(mDirection)) {
				// Checking an unmapped allergy is undone by restoring the stored state and showing
				// a toast; unchecking is always allowed.
				if (!TextUtils.isValidValues(dto.code) && isChecked) {
					holder.selectCheckBox.setChecked(dto.isChecked);
					ToastUtil.getInstance().showToastMsg(mContext, "Please map the Allergy before select");
					return;
				}
				// isDeleted is kept as the inverse of isChecked, so unticking marks the allergy
				// for removal before the listener is told.
				dto.isChecked = isChecked;
				dto.isDeleted = !isChecked;

				if (mOnClickListener != null) mOnClickListener.onItemChecked(dto, isChecked, mIsActive);
			}
		});
	}

	public boolean isInActive(PatientAllergy dto) {
		return dto.statusType != null && dto.statusType.equalsIgnoreCase(TYPE_IN_ACTIVE);
	}

	/**
	 * Collects the ids of checked allergies in list order, whatever their status; with three rows
	 * where the second and third are checked, it returns those two ids.
	 */
	public String[] getSelectedIds() {
		ArrayList<String> selectedList = new ArrayList<>();

		for (PatientAllergy dto : dataList)
			if (dto.isChecked)
				selectedList.add(dto.id);

		return ListUtil.getArrayFromList(selectedList);
	}

	@Override
	public int getItemCount() {
		return AdapterUtil.getItemCount(dataList);
	}

	/**
	 * Looks up the row's views once per inflated layout so binding does not repeat findViewById.
	 */
	class AllergyViewHolder extends RecyclerView.ViewHolder {

		ImageView imgAllergyComments;
		TextView tvAllergyName;
		TextView tvAllergyType, tvUpdate;
		TextView tvInactiveReason, tvInactiveComments;
		TextView tvAllergyReaction;
		TextView tvAllergySeverity;
		TextView tvOnSetDate;
		LinearLayout llParentView;
		CheckBox selectCheckBox;

		AllergyViewHolder(View view) {
			super(view);
			imgAllergyComments = view.findViewById(R.id.imgComments);
			tvAllergyName = view.findViewById(R.id.tvAllergenName);
			tvAllergyType = view.findViewById(R.id.tvAllergenType);
			tvInactiveReason = view.findViewById(R.id.textViewInactiveReason);
			tvInactiveComments = view.findViewById(R.id.textViewInactiveComments);
			tvAllergyReaction = view.findViewById(R.id.tvReaction);
			tvAllergySeverity = view.findViewById(R.id.tvSeverity);
			tvOnSetDate = view.findViewById(R.id.tvOnSet);
			tvUpdate = view.findViewById(R.id.tvUpdatedDate);
			llParentView = view.findViewById(R.id.allergyParentItem);
			selectCheckBox = view.findViewById(R.id.allergy_checkBox);
		}
	}

	/**
	 * Matches case-insensitively: unspecified or severe persistent gives #FF2700, moderate
	 * persistent #FF6600, mild persistent or intermittent #009900, and anything else #707070. For
	 * example, "Moderate persistent" yields #FF6600.
	 */
	private String getSeverityTextColor(String title) {
		String color = "#707070";
		if (title.equalsIgnoreCase("Unspecified Severity") || title.equalsIgnoreCase("Severe Persistent"))
			color = "#FF2700";
		else if (title.equalsIgnoreCase("Moderate Persistent"))
			color = "#FF6600";
		else if (title.equalsIgnoreCase("Mild Persistent") || title.equalsIgnoreCase("Mild Intermittent"))
			color = "#009900";

		return color;
	}
}
