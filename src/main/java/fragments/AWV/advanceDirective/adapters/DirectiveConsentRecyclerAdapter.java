/*
 * Lists consent records in AWV summary rows. Each row shows the description, an optional status,
 * the type and date, an attachment button, ACP lines for verbal consents, and obtained-by and
 * given-by lines. The attachment button's tag carries the row's consent object. One shared
 * clickListener, attached once per view holder, reads that tag and opens
 * ViewConsentAttachmentDialog through the activity's support fragment manager, which is why the
 * adapter takes a FragmentActivity.
 */
package fragments.AWV.advanceDirective.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.CCM.EnrollmentWizard.ViewConsentAttachmentDialog;
import fragments.CCM.EnrollmentWizard.models.AddConsentModel;
import fragments.CCM.PlanWizard.models.GiverByDataModel;

import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class DirectiveConsentRecyclerAdapter extends RecyclerView.Adapter<DirectiveConsentRecyclerAdapter.CounselingViewHolder> {

    /**
     * The lambda reads mContext only when a click happens, by which time the constructor has set
     * it. A consent without a file uuid is ignored, and the dialog's document type comes from
     * getFileTypeFromPath applied to fileType.
     */
    View.OnClickListener clickListener = view -> {
        AddConsentModel consentData = (AddConsentModel) view.getTag();
        if (TextUtils.isValidValues(consentData.fileUuid)) {
            String documentType = TextUtils.getFileTypeFromPath(consentData.fileType);
            ViewConsentAttachmentDialog.newInstance(consentData.fileUuid, documentType).show(this.mContext.getSupportFragmentManager(), "Dialog");
        }
    };
    private List<AddConsentModel> dataList;
    private FragmentActivity mContext;

    public DirectiveConsentRecyclerAdapter(FragmentActivity context, List<AddConsentModel> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }


    @Override
    public CounselingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.awv_summary_consent_list_item, parent, false);
        return new CounselingViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(CounselingViewHolder holder, int position) {
        AddConsentModel dataObj = dataList.get(position);
        holder.tvConsentTitle.setText(TextUtils.makeFirstLetterCapital(dataObj.description));

        // Hidden first and then shown only when a status exists, so a recycled holder never keeps
        // the previous row's status.
        holder.tvStatus.setVisibility(View.GONE);
        if (TextUtils.isValidValues(dataObj.statusText)) {
            holder.tvStatus.setText(dataObj.statusText);
            holder.tvStatus.setVisibility(View.VISIBLE);
        }

        TextUtils.setLabelText(holder.tvConsentType, "Type: ", dataObj.type);
        TextUtils.setDateLabelText(holder.tvConsentDate, "Dated: ", dataObj.startDate);
        // The button is hidden unless this consent has a file; its tag is set only then, so a
        // visible button always carries the current row's consent.
        holder.imgAttachmentDocument.setVisibility(View.GONE);

        if (TextUtils.isValidValues(dataObj.fileUuid)) {
            holder.imgAttachmentDocument.setVisibility(View.VISIBLE);
            holder.imgAttachmentDocument.setTag(dataObj);
        }

        // Both ACP views are reset before the verbal check for the same recycling reason as the
        // status view.
        holder.tvACPText.setVisibility(View.GONE);
        holder.tvACPTime.setVisibility(View.GONE);
        // type is dereferenced directly, so every item needs a non-null type. The ACP label
        // appears for any verbal consent, but the time appears only when acpTime is also present.
        if (dataObj.type.equalsIgnoreCase("verbal")) {
            holder.tvACPText.setVisibility(View.VISIBLE);
            if (TextUtils.isValidValues(dataObj.acpTime)) {
                TextUtils.setLabelText(holder.tvACPTime, "ACP Time: ", dataObj.acpTime);
                holder.tvACPTime.setVisibility(View.VISIBLE);
            }
        }

        if (TextUtils.isValidValues(dataObj.takenByName)) {
            // getDifferentFontText combines the label and the name in one piece of text, with
            // different fonts for the two parts.
            holder.tvObtainedBy.setText(TextUtils.getDifferentFontText("Obtained By: ", dataObj.takenByName));
            holder.tvObtainedBy.setVisibility(View.VISIBLE);
        }

        // Uses the same composition as AdvanceDirectiveUtil.getGivenByText, but reads this row's
        // own fields instead of the consent singleton. A title of "patient" in any case gives just
        // the title; any other title adds the relationship and the name.
        if (TextUtils.isValidValues(dataObj.givenBy)) {
            String givenByName;
            String givenByModel = GiverByDataModel.getInstance().getObjectBySlug(dataObj.givenBy).title;
            if (!givenByModel.equalsIgnoreCase("patient")) {
                givenByName = givenByModel + ", " +
                    "Relationship: " + dataObj.contactRelationship + ", " +
                    "Name: " + dataObj.contactName;
            } else {
                givenByName = givenByModel;
            }
            holder.tvGivenBy.setText(TextUtils.getDifferentFontText("Given By: ", givenByName));
            holder.tvGivenBy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(dataList);
    }

    /**
     * The click listener is attached here, when the holder is created, not on bind, so each item
     * view gets it once however often it is rebound.
     */
    class CounselingViewHolder extends RecyclerView.ViewHolder {
        TextView
            tvConsentTitle,
            tvStatus, tvConsentType,
            tvConsentDate, tvACPText,
            tvACPTime, tvObtainedBy,
            tvGivenBy;
        ImageButton imgAttachmentDocument;

        CounselingViewHolder(View itemView) {
            super(itemView);
            tvConsentTitle = (TextView) itemView.findViewById(R.id.textViewConsentTitle);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tvConsentType = (TextView) itemView.findViewById(R.id.textViewConsentType);
            tvConsentDate = (TextView) itemView.findViewById(R.id.textViewConsentDate);
            tvACPText = (TextView) itemView.findViewById(R.id.textViewACP);
            tvACPTime = (TextView) itemView.findViewById(R.id.tv_acp_time);
            tvObtainedBy = (TextView) itemView.findViewById(R.id.tv_obtained_by);
            tvGivenBy = (TextView) itemView.findViewById(R.id.tv_given_by);
            imgAttachmentDocument = (ImageButton) itemView.findViewById(R.id.ll_attachments);
            imgAttachmentDocument.setOnClickListener(clickListener);
        }
    }
}
