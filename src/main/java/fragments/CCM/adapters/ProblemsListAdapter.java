/*
 * Binds a list of ProblemData into health-condition rows of a RecyclerView. Each bind fills the
 * text fields, hides the optional views, and shows them again only when their data and settings
 * allow, because holders are reused across positions. Caller-supplied listeners for long press,
 * the education icon and row taps are attached per row. The row's ProblemData is stored as the
 * view tag so the long-press and icon handlers can recover it. The assessment icon appears only
 * when the adapter was created with the "awv_wizard" direction.
 */
package fragments.CCM.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.CCM.problems.models.ProblemData;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;

public class ProblemsListAdapter extends RecyclerView.Adapter<ProblemsListAdapter.RowViewHolder> {
    /**
     * Held by reference and read on each bind and count, so the caller must notify the adapter
     * after changing it; it must not be null, since getItemCount calls size on it.
     */
    private final ArrayList<ProblemData> dataList;
    private final FragmentActivity mContext;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener mIconClickListener;
    private OnCustomClickListener mItemClickListener;
    /**
     * Read only during binding, so a change made through setShowSNOMED shows up only on rows bound
     * after the call.
     */
    private boolean showSNOMED = false;
    private final String mDirection;

    public ProblemsListAdapter(FragmentActivity context,  ArrayList<ProblemData> data, String direction) {
        this.dataList = data;
        this.mContext = context;
        this.mDirection = direction;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setItemClickListener(OnCustomClickListener itemClickListener){
        this.mItemClickListener = itemClickListener;
    }

    public void setShowSNOMED(boolean showSNOMED){
        this.showSNOMED = showSNOMED;
    }

    public void setIconClickListener(View.OnClickListener iconClickListener) {
        this.mIconClickListener = iconClickListener;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.ccm_health_condition_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder itemHolder, int position) {
        final ProblemData data = dataList.get(position);
        itemHolder.tvConditionTitle.setText(TextUtils.makeFirstLetterCapital(data.name));
        // Becomes false when neither ICD field is usable, which turns the condition name red
        // instead of black.
        boolean isAssociated = true;

        // Prefers icd_code_name, falls back to icdIdAssociate, and joins either one with
        // destination as "code - destination".
        if (TextUtils.isValidValues(data.icd_code_name)) {
            itemHolder.tvIcdCodeShortDes.setText(data.icd_code_name + " - " + data.destination);
        } else if (TextUtils.isValidValues(data.icdIdAssociate))
            itemHolder.tvIcdCodeShortDes.setText(data.icdIdAssociate + " - " + data.destination);
        else {
            isAssociated = false;
            itemHolder.tvIcdCodeShortDes.setVisibility(View.GONE);
        }

        // SNOMED Code
        itemHolder.tvSnomedCode.setText("");
        // Cleared and hidden first so a reused holder never keeps a previous row's SNOMED code; it
        // is shown only when the code is valid and showSNOMED is set.
        ListItemUtil.goneViews(itemHolder.tvSnomedCode);
        if(TextUtils.isTextValid(data.snomedCode) && showSNOMED){
            ListItemUtil.showViews(itemHolder.tvSnomedCode);
            itemHolder.tvSnomedCode.setText("SNOMED " + data.snomedCode);
        }

        int nameColor = isAssociated ? com.zaltero.sdk.R.color.black : com.zaltero.sdk.R.color.red;
        itemHolder.tvConditionTitle.setTextColor(ContextCompat.getColor(mContext, nameColor));

        //Chronicity
        TextUtils.setLabelText(itemHolder.tvChronicity, "Chronicity Level: ", data.chornicity);

        //	Status
        TextUtils.setLabelText(itemHolder.tvStatus, "Status: ", data.statusTitle);

        //	Severity
        ListItemUtil.goneViews(itemHolder.tvSeverity);
        if(TextUtils.isValidValues(data.severityTitle)){
            // The severity color is chosen from this formatted text, and matching ignores case, so
            // "moderate persistent" gets the orange #FF6600.
            String severity = TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(data.severityTitle));
            itemHolder.tvSeverity.setText(TextUtils.getDifferentFontTextWithColor("Severity: ", severity, getSeverityTextColor(severity)));
            ListItemUtil.showViews(itemHolder.tvSeverity);
        }

        // Converts created_at from yyyy-MM-dd to MM/dd/yyyy, and the next line appends it to the
        // capitalized creator name.
        final String cdate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.created_at);
        itemHolder.tvCreatedDate.setText(TextUtils.capitalizeFirstLetterOfEachWord(data.created_by) + " - " + cdate);

        if(longClickListener != null) {
            // The ProblemData goes in the tag because View.OnLongClickListener receives only the
            // view.
            itemHolder.itemView.setTag(data);
            itemHolder.itemView.setOnLongClickListener(longClickListener);
        }

        // Hidden by default and shown only when an icon listener was set.
        ListItemUtil.goneViews(itemHolder.imgEducation);
        if(mIconClickListener != null)
            ListItemUtil.showViews(itemHolder.imgEducation);

        //	Assessment
        itemHolder.imgAssessmentShow.setVisibility(View.GONE);
        if (TextUtils.isTextValid(data.assessment) && checkAWVDirection(mDirection)){
            itemHolder.imgAssessmentShow.setVisibility(View.VISIBLE);
            // The dialog's dismiss callback is empty, so the dialog only displays the assessment
            // text.
            itemHolder.imgAssessmentShow.setOnClickListener(view -> DialogUtil.showInformationDialog(mContext, "Assessment and Plan", data.assessment, d -> {
            }));
        }

        itemHolder.imgEducation.setTag(data);
        // The listener is read at click time, so a tap does nothing if none was ever set.
        itemHolder.imgEducation.setOnClickListener(view -> {
            if (mIconClickListener != null) {
                mIconClickListener.onClick(view);
            }
        });

        // Passes the bound ProblemData itself to the listener rather than the position.
        if(mItemClickListener != null)
            itemHolder.itemView.setOnClickListener(view -> mItemClickListener.onItemClick(data));
    }

    /**
     * Returns false for a null or invalid direction; otherwise it returns true only when
     * TextUtils.areTwoStringEqual matches the direction to "awv_wizard".
     */
    private boolean checkAWVDirection(String directionFrom){
        if(TextUtils.isTextValid(directionFrom))
            return TextUtils.areTwoStringEqual(directionFrom, "awv_wizard");

        return false;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up each row view once, when the holder is created, so binding does not search the view
     * hierarchy again.
     */
    static class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvConditionTitle;
        TextView tvCreatedDate;
        TextView tvIcdCodeShortDes;
        TextView tvSnomedCode;
        TextView tvChronicity;
        TextView tvStatus;
        TextView tvSeverity;
        ImageView imgEducation;
        ImageView imgAssessmentShow;

        RowViewHolder(View rowView) {
            super(rowView);
            tvConditionTitle = ListItemUtil.getTV(rowView, R.id.tvHealthConditionName);
            tvCreatedDate = ListItemUtil.getTV(rowView, R.id.tvProviderAndCDate);
            tvIcdCodeShortDes = ListItemUtil.getTV(rowView, R.id.tvICD_shortDes);
            tvSnomedCode = ListItemUtil.getTV(rowView, R.id.tvSnomedCode);
            tvChronicity = ListItemUtil.getTV(rowView, R.id.tvChronicityTextView);
            tvSeverity = ListItemUtil.getTV(rowView, R.id.tvSeverity);
            tvStatus = ListItemUtil.getTV(rowView, R.id.tvStatus);
            imgEducation = ListItemUtil.getImgV(rowView, R.id.imgEducation);
            imgAssessmentShow = ListItemUtil.getImgV(rowView, R.id.imgAssessment);
        }
    }

    /**
     * Maps severity names to hex colors, ignoring case: red for unspecified or severe persistent,
     * orange for moderate persistent, green for mild persistent or mild intermittent, and grey
     * #707070 for anything else.
     */
    private String getSeverityTextColor(String severity){
        if(severity.equalsIgnoreCase("Unspecified Severity") || severity.equalsIgnoreCase("Severe Persistent"))
            return "#FF2700";
        else if(severity.equalsIgnoreCase("Moderate Persistent"))
            return "#FF6600";
        else if(severity.equalsIgnoreCase("Mild Persistent") || severity.equalsIgnoreCase("Mild Intermittent"))
            return "#009900";
        return "#707070";
    }
}
