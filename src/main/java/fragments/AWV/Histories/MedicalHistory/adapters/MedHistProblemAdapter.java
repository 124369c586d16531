/*
 * Turns each MedicalHistory entry into one problem row, in one of two modes picked by the app-wide
 * AppData free-text flag. In free-text mode the structured fields are hidden, the overall comments
 * go into the procedures view, and the updater and update time fill the date line. Otherwise the
 * row shows an ICD-coded or disease title with a colour cue, labelled attribute lines, a duration
 * with an optional date range, a coloured severity, a procedures block and the creator with the
 * creation time. setTitleValue applies the rule "show 'Title: value' or hide the line", and
 * getSeverityTextColor picks the severity colour.
 */
package fragments.AWV.Histories.MedicalHistory.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistory;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class MedHistProblemAdapter extends RecyclerView.Adapter<MedHistProblemAdapter.RowViewHolder> {

    /**
     * Assigned straight from the constructor argument without copying, so this adapter and the
     * caller share the same list; getItemCount reads its size.
     */
    private ArrayList<MedicalHistory> dataList;
    private Context mContext;

    public MedHistProblemAdapter(Context context, ArrayList<MedicalHistory> data) {
        dataList = data;
        mContext = context;

    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params while leaving attachment to the RecyclerView.
        View view = LayoutUtil.getLayoutInflater(mContext)
                .inflate(R.layout.med_hist_problem_list_item, parent, false);
        RowViewHolder vh = new RowViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RowViewHolder itemHolder, int position) {
        final MedicalHistory currentItem = dataList.get(position);
        // The flag is read on every bind, so a mode change shows up in rows bound after it.
        if (AppData.getInstance().isHisFreeText()) {
            ListItemUtil.goneViews(itemHolder.tvConditionTitle, itemHolder.tvAggrevatedBy,
                    itemHolder.tvChronicity, itemHolder.tvDuration, itemHolder.tvIcdCodeShortDes,
                    itemHolder.tvLocation, itemHolder.tvOnSet, itemHolder.tvPattern, itemHolder.tvSeverity,
                    itemHolder.tvStatus, itemHolder.tvTestResults
            );

            // Free-text mode reuses the procedures view to hold the overall comments.
            TextUtils.setListItemText(itemHolder.tvProcedures, currentItem.overallComments);

            String date = DateTimeUtil.getDisplayDateServerSS(currentItem.updated);
            // With an updater name the line reads "name - date"; without one it is just the date.
            if (TextUtils.isTextValid(currentItem.updatedByName))
                date = currentItem.updatedByName + " - " + date;

            itemHolder.tvCreatedDate.setText(date);
        } else {
            // An ICD code object takes priority; the plain disease text is used only when
            // icd10Code is null.
            IcdCodeSearchModel codeSearchModel = currentItem.icd10Code;
            if (codeSearchModel != null) {

                if (TextUtils.isValidValues(codeSearchModel.shortDesc)) {
                    itemHolder.tvConditionTitle.setText(TextUtils.makeFirstLetterCapital(codeSearchModel.shortDesc));
                }

                // isCode decides the title colour: the black colour resource when a code exists,
                // the red one when there is only a description or nothing.
                boolean isCode = false;
                if (TextUtils.isValidValues(codeSearchModel.code)) {
                    itemHolder.tvIcdCodeShortDes.setText(codeSearchModel.code + " - " + codeSearchModel.shortDesc);
                    isCode = true;
                } else {
                    itemHolder.tvIcdCodeShortDes.setVisibility(View.GONE);
                }

                int textColor = ContextCompat.getColor(mContext,
                        isCode ? com.zaltero.sdk.R.color.black : com.zaltero.sdk.R.color.red);
                itemHolder.tvConditionTitle.setTextColor(textColor);

            } else if (TextUtils.isValidValues(currentItem.disease)) {
                itemHolder.tvConditionTitle.setText(TextUtils.makeFirstLetterCapital(currentItem.disease));
                // A title taken from disease text has no code line, so that view is hidden.
                itemHolder.tvIcdCodeShortDes.setVisibility(View.GONE);
            }

            //aggravated by
            setTitleValue(itemHolder.tvAggrevatedBy, "Aggravated By",
                    TextUtils.getValidText(currentItem.aggravated));

            //onSet
            setTitleValue(itemHolder.tvOnSet, "OnSet",
                    TextUtils.getValidText(currentItem.onSet));
            //pattern
            setTitleValue(itemHolder.tvPattern, "Pattern",
                    TextUtils.getValidText(currentItem.pattern));

            //Test Results
            setTitleValue(itemHolder.tvTestResults, "Test Results",
                    TextUtils.getValidText(currentItem.testResults));

            //location
            setTitleValue(itemHolder.tvLocation, "Location", TextUtils.getValidText(currentItem.location));


            //status
            setTitleValue(itemHolder.tvStatus, "Status", currentItem.statusTitle);

            //duration
            String dateFrom = DateTimeUtil.getDisplayDateF(currentItem.fromDate);
            String dateTo = DateTimeUtil.getDisplayDateF(currentItem.toDate);
            String dateString = "";
            // The bracketed range is added only when at least one end formats to a valid value;
            // otherwise dateString stays empty and only the value and unit are passed.
            if (TextUtils.isValidValues(dateFrom) || TextUtils.isValidValues(dateTo)) {
                dateString = "(" + dateFrom + " - " + dateTo + ")";
            }
            setTitleValue(itemHolder.tvDuration,
                    "Duration", currentItem.durationValue + " " + currentItem.durationUnit + dateString);

            // Chronicity is always hidden here. Severity is hidden first and shown again only when
            // a title exists, so a reused row does not keep the previous row's severity.
            itemHolder.tvChronicity.setVisibility(View.GONE);
            itemHolder.tvSeverity.setVisibility(View.GONE);
            //Severity Title
            if (TextUtils.isValidValues(currentItem.severityTitle)) {
                // The same formatted, capitalised text is displayed and passed to
                // getSeverityTextColor, whose matches ignore case.
                String severityText = TextUtils.makeFirstLetterCapital
                        (TextUtils.getFormatText(currentItem.severityTitle));
                itemHolder.tvSeverity.setText(TextUtils.getDifferentFontTextWithColor("Severity" + Constants.COLON + " ",
                        severityText, getSeverityTextColor(severityText)));
                itemHolder.tvSeverity.setVisibility(View.VISIBLE);
            }

            //procedures
            if (ListUtil.isValidArrayList(currentItem.procedures)) {
                itemHolder.tvProcedures.setVisibility(View.VISIBLE);
                // Procedures go on a new line after the label, joined by HistoryUtil's
                // dash-and-comma format.
                String procedure = "Procedures" + Constants.COLON + Constants.NEW_LINE
                        + HistoryUtil.getProceduresWithDashNComma(currentItem.procedures);
                itemHolder.tvProcedures.setText(procedure);
            } else {
                itemHolder.tvProcedures.setVisibility(View.GONE);
            }

            //time
            String time = DateTimeUtil.getDisplayDateServerSS(currentItem.created);
            // The date line needs a creator name: with no name it is hidden even if a creation
            // time exists, and the name is capitalised word by word.
            if (TextUtils.isValidValues(currentItem.createdByName)) {
                itemHolder.tvCreatedDate.setVisibility(View.VISIBLE);
                itemHolder.tvCreatedDate.setText(
                        TextUtils.capitalizeFirstLetterOfEachWord(currentItem.createdByName) + " - " + time);
            } else {
                itemHolder.tvCreatedDate.setVisibility(View.GONE);
            }

        }
    }

    private void setTitleValue(TextView textView, String title, String value) {
        // Both value and title are checked. When they pass, setLabelText renders "Title: value"
        // and the view is shown; otherwise it is set to GONE.
        if (TextUtils.isValidValues(value, title)) {
            TextUtils.setLabelText(textView, title + Constants.COLON + " ", value);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Caches the row's text views, looked up once when a layout is inflated, so binds avoid
     * repeated view lookups.
     */
    class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvAggrevatedBy, tvConditionTitle, tvCreatedDate, tvDuration, tvIcdCodeShortDes,
                tvStatus, tvOnSet, tvPattern, tvLocation, tvTestResults, tvChronicity, tvSeverity, tvProcedures;

        RowViewHolder(View itemView) {
            super(itemView);
            tvConditionTitle = ListItemUtil.getTV(itemView, R.id.tvHealthConditionName);
            tvCreatedDate = ListItemUtil.getTV(itemView, R.id.tvProviderAndCDate);
            tvIcdCodeShortDes = ListItemUtil.getTV(itemView, R.id.tvICD_shortDes);
            tvChronicity = ListItemUtil.getTV(itemView, R.id.tvChronicityTextView);
            tvSeverity = ListItemUtil.getTV(itemView, R.id.tvSeverity);
            tvStatus = ListItemUtil.getTV(itemView, R.id.tvStatus);
            tvProcedures = ListItemUtil.getTV(itemView, R.id.tvProcedures);
            tvDuration = ListItemUtil.getTV(itemView, R.id.tvDuration);
            tvOnSet = ListItemUtil.getTV(itemView, R.id.tvOnSet);
            tvTestResults = ListItemUtil.getTV(itemView, R.id.tvTestResults);
            tvPattern = ListItemUtil.getTV(itemView, R.id.tvPattern);
            tvAggrevatedBy = ListItemUtil.getTV(itemView, R.id.tvAggrevatedBy);
            tvLocation = ListItemUtil.getTV(itemView, R.id.tvLocation);
        }
    }

    /**
     * Severity text is matched ignoring case against fixed phrases, and each group returns a hex
     * colour string for the value span. For example, "severe persistent" matches the first branch.
     * Any other text, such as "Mild" alone, gets the final fallback colour.
     */
    private String getSeverityTextColor(String severityTitle) {
        if (severityTitle.equalsIgnoreCase("Unspecified Severity")
                || severityTitle.equalsIgnoreCase("Severe Persistent")) {
            return "#FF2700";
        }
        if (severityTitle.equalsIgnoreCase("Moderate Persistent")) {
            return "#FF6600";
        }
        if (severityTitle.equalsIgnoreCase("Mild Persistent")
                || severityTitle.equalsIgnoreCase("Mild Intermittent")) {
            return "#009900";
        }
        return "#707070";
    }
}
