/*
 * RecyclerView adapter that draws each office-test record as a card with its date, its creator's
 * name and a list of measurement rows built in code. onBindViewHolder walks each record's values
 * and formats them with units. An inch height is converted by getFeetFromInches. A "TUG Notes"
 * value goes to addNotesDynamicRow, which shows a comment icon. Every other value goes to
 * addDynamicRow, which shows a title and value pair. The list is the one passed in by the caller
 * and is not copied here.
 */
package fragments.AWV.officeTests.adapters;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.officeTests.models.AWVOfficeTestsModel;

import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

public class OfficeTestListAdapter extends RecyclerView.Adapter<OfficeTestListAdapter.RowViewHolder> {

    private FragmentActivity mContext;
    private List<AWVOfficeTestsModel.VitalData> dataList;

    public OfficeTestListAdapter(FragmentActivity context, List<AWVOfficeTestsModel.VitalData> datas) {
        this.dataList = datas;
        this.mContext = context;
    }

    /**
     * Input that is not a valid value counts as 0. Example: "70" gives 5 ft with 10 left, so "5 ft
     * 10 in"; "72" gives "6 ft"; "10" has no whole foot, so the original text is returned as "10
     * in". The leftover inches are rounded, so "70.6" gives "5 ft 11 in".
     */
    private String getFeetFromInches(String inches) {
        double totalIn = inches != null && TextUtils.isValidValues(inches)? Util.getDoubleValue(inches) : 0;

        int feet = (int) (totalIn/12);
        double remainingInches = totalIn%12;

        String height = "";

        if(feet > 0)
            if(remainingInches > 0)
                height = feet + " ft " + Math.round(remainingInches) + " in";
            else
                height = feet + " ft";
        else
            height = inches + " in";

        return height;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.office_test_list_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {

        AWVOfficeTestsModel.VitalData data = dataList.get(position);

        // The date text is set only when the record has a valid timestamp.
        if (TextUtils.isValidValues(data.effective_datetime)) {
            holder.tvDate.setText(DateTimeUtil.getDisplayDateTimeFAMPM(data.effective_datetime));
        }
        // When no valid creator name is present, "N/A" is shown.
        String addedBy = TextUtils.isValidValues(data.created_by_name) ? TextUtils.makeFirstLetterCapital(data.created_by_name) : "N/A";
        holder.tvAddedBy.setText(addedBy);

        if (data.value != null && !data.value.isEmpty()) {
            // Rows are cleared first because holders are reused, so rows from a previously bound
            // record would otherwise stay in the container.
            holder.llVitalContents.removeAllViews();
            for (int i = 0, length = data.value.size(); i < length; i++) {
                AWVOfficeTestsModel.VitalValue value = data.value.get(i);

                String title = TextUtils.getValidText(value.title);
                String curValue = TextUtils.getValidText(value.value);

                // A unit is appended after a space, so "120" with "mmHg" gives "120 mmHg". A
                // Height given in "in" is converted to feet and inches instead.
                if (TextUtils.isValidValues(value.unit)) {

                    if (value.title.equalsIgnoreCase("Height") && value.unit.equalsIgnoreCase("in")) {
                        curValue = getFeetFromInches(value.value);
                    } else {
                        curValue += " " + TextUtils.getValidText(value.unit);
                    }
                }

                // The check runs on the raw value, not on curValue. A measurement with a unit but
                // no valid value therefore gets no row.
                if (TextUtils.isValidValues(TextUtils.getValidText(value.value))) {
                    // The title is compared case-insensitively. Only "TUG Notes" gets the
                    // comment-icon row.
                    if(title.equalsIgnoreCase("TUG Notes")) {
                        addNotesDynamicRow(mContext, holder.llVitalContents, title, curValue);
                    } else {
                        addDynamicRow(holder.llVitalContents, title, curValue);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

    /**
     * Builds a horizontal row and then a 3-pixel gray divider under it. The title has weight 1 and
     * fills the free width, and the value wraps its text and is right-aligned. Padding goes
     * through Util.pxToDp with 15, and the margins are raw values of 10.
     */
    private void addDynamicRow(LinearLayout mParentView, String title, String textValue) {
        int paddingInDp = 15;
        int padding = Util.pxToDp(mContext, paddingInDp);

        LinearLayout layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setLayoutParams(layoutParams);

        TextView textViewTitle = new TextView(mContext);
        LinearLayout.LayoutParams textViewTitleLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        textViewTitleLayoutParam.setMargins(10, 10, 10, 10);

        textViewTitle.setTextColor(ContextCompat.getColor(mContext, R.color.summary_text_color));
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textViewTitle.setLayoutParams(textViewTitleLayoutParam);
        textViewTitle.setText(title);

        layout.addView(textViewTitle);

        TextView textValueTitle = new TextView(mContext);
        LinearLayout.LayoutParams textValueTitleLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textValueTitleLayoutParam.setMargins(10, 10, 10, 10);

        textValueTitle.setTextColor(ContextCompat.getColor(mContext, R.color.summary_text_color));
        textValueTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textValueTitle.setLayoutParams(textValueTitleLayoutParam);
        textValueTitle.setText(textValue);
        textValueTitle.setGravity(Gravity.RIGHT);

        layout.addView(textValueTitle);


        // divider
        View v = new View(mContext);
        LinearLayout.LayoutParams vParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
        v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_2));
        v.setLayoutParams(vParam);

        mParentView.addView(layout);
        mParentView.addView(v);
    }

    /**
     * Same row layout as addDynamicRow, but a comment icon takes the place of the value text. The
     * note text is handed to TextUtils.setCommentsView with the icon. That call uses the mContext
     * parameter, which shadows the field; every other call here uses this.mContext.
     */
    private void addNotesDynamicRow(FragmentActivity mContext, LinearLayout mParentView, String comments, String textValue) {
        int paddingInDp = 15;
        int padding = Util.pxToDp(this.mContext, paddingInDp);

        LinearLayout layout = new LinearLayout(this.mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setLayoutParams(layoutParams);

        TextView textViewTitle = new TextView(this.mContext);
        LinearLayout.LayoutParams textViewTitleLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        textViewTitleLayoutParam.setMargins(10, 10, 10, 10);

        textViewTitle.setTextColor(ContextCompat.getColor(this.mContext, R.color.summary_text_color));
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textViewTitle.setLayoutParams(textViewTitleLayoutParam);
        textViewTitle.setText(comments);

        layout.addView(textViewTitle);

        ImageView textValueTitle = new ImageView(this.mContext);
        LinearLayout.LayoutParams textValueTitleLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textValueTitleLayoutParam.setMargins(10, 10, 10, 10);

        // The icon is pinned to the right and centered vertically within the row.
        textValueTitleLayoutParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        textValueTitle.setImageResource(R.drawable.ic_comments_active_small);
        textValueTitle.setLayoutParams(textValueTitleLayoutParam);
        TextUtils.setCommentsView(mContext, textValueTitle, textValue, "", false, false);

        layout.addView(textValueTitle);


        // divider
        View v = new View(this.mContext);
        LinearLayout.LayoutParams vParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
        v.setBackgroundColor(ContextCompat.getColor(this.mContext, R.color.gray_2));
        v.setLayoutParams(vParam);

        mParentView.addView(layout);
        mParentView.addView(v);
    }

    /**
     * Caches the date, creator and container views, which are looked up once per inflated item
     * layout.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvAddedBy;
        LinearLayout llVitalContents;

        RowViewHolder(View itemView) {
            super(itemView);

            tvAddedBy = itemView.findViewById(R.id.tvAddedBy);
            llVitalContents = itemView.findViewById(R.id.llVitalContents);
            tvDate = itemView.findViewById(R.id.tvVitalDate);
        }
    }
}
