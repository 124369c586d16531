/*
 * Holds the views of one patient row in a RecyclerView, looking each one up once when the row is
 * inflated so the adapter can fill them without searching the row again. The review checkbox
 * starts hidden with an empty JSONObject tag. It is shown only when the dashboard key stored in
 * app data is the pending-approvals key and the current user is a provider.
 */
package fragments.PatientsList.models;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import fragments.AWV.dashboard.DashboardUtil;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class PatientViewHolder extends RecyclerView.ViewHolder {

    public RoundedImageView patientImage;
    public TextView patientName;
    public TextView patientDesc;
    public TextView patientActiveTv;
    public TextView patientMrn;
    public TextView patPan;
    public ImageView billingIcon;
    public TextView billingTimeText;
    public TextView patAdmissionType;
    public TextView patAdmissionLocType;
    public TextView providerName;
    public TextView rpmStatus;
    public TextView ccmStatus;
    public TextView groupClrTv;
    public CheckBox chkBoxReview;
    public LinearLayout components;

    public PatientViewHolder(View rowView) {
        super(rowView);
        patientImage =  ListItemUtil.getRoundImgV(rowView, R.id.imgProvider);
        groupClrTv =  ListItemUtil.getTV(rowView, R.id.tv_group_color);
        patientName =  ListItemUtil.getTV(rowView, R.id.patient_name);
        patientDesc =  ListItemUtil.getTV(rowView, R.id.patient_contents);
        patientActiveTv =  ListItemUtil.getTV(rowView, R.id.tv_patient_active);
        billingIcon =  ListItemUtil.getImgV(rowView, R.id.billingIcon);
        billingTimeText =  ListItemUtil.getTV(rowView, R.id.patient_billing_minutes);
        patientMrn =  ListItemUtil.getTV(rowView, R.id.tv_patient_mrn);
        patAdmissionType =  ListItemUtil.getTV(rowView, R.id.tv_pat_adm_type);
        patAdmissionLocType =  ListItemUtil.getTV(rowView, R.id.tv_pat_adm_loc_type);
        patPan =  ListItemUtil.getTV(rowView, R.id.tv_pat_pan);
        providerName =  ListItemUtil.getTV(rowView, R.id.patient_provider);
        rpmStatus =  ListItemUtil.getTV(rowView, R.id.tv_rpm_text);
        ccmStatus =  ListItemUtil.getTV(rowView, R.id.tv_ccm_text);
        chkBoxReview =  ListItemUtil.getCheckBox(rowView, R.id.chk_review);
        components =  rowView.findViewById(R.id.components);
        // Gives the checkbox a non-null JSONObject tag from the start, before any patient data is
        // bound to the row.
        chkBoxReview.setTag(new JSONObject());
        chkBoxReview.setVisibility(View.GONE);
        String key = DashboardUtil.getDashboardKeyFromAppData();
        // Visibility is decided once, when the holder is built, so a recycled holder keeps this
        // choice even if the stored dashboard key changes later. The key must first pass
        // isValidValues, and the match ignores letter case.
        if(TextUtils.isValidValues(key) && key.equalsIgnoreCase(DashboardUtil.PENDING_APPROVALS) && ProviderUtil.isUserProvider()) {
            chkBoxReview.setVisibility(View.VISIBLE);
        }
    }
}
