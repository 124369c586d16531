/*
 * RecyclerView adapter that draws patients read from the shared PatientSelectionModel instance's
 * response data, the same list for counting and binding. Each row shows name, gender and age, an
 * optional MRN, an inactive status, date of birth, a picture chosen by gender, admission fields
 * and PAN. A listener given through setOnClickListener is attached to each row with the row's
 * Patient stored as the view tag, so the handler reads the patient from the clicked view.
 * setShowMRN and setOnClickListener take effect for rows bound afterwards.
 */
package fragments.PatientSelection.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import fragments.PatientSelection.models.PatientSelectionModel;

import java.util.ArrayList;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;

public class PatientSearchAdapter extends RecyclerView.Adapter<PatientSearchAdapter.PatientViewHolder> {
    private final FragmentActivity mContext;
    private View.OnClickListener mCustomOnClickListener;
    /**
     * MRN line stays hidden unless setShowMRN(true) is called.
     */
    private boolean showMRN = false;

    public PatientSearchAdapter(FragmentActivity context, ArrayList<Patient> patients) {
        mContext = context;
    }

    public void setShowMRN(boolean show) {
        showMRN = show;
    }

    @Override
    public PatientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.provider_list_item, parent, false);
        return new PatientViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PatientViewHolder holder, int position) {
        // position indexes the shared model's list, the same one getItemCount counts.
        populateData(PatientSelectionModel.getInstance().response.data.get(position), holder);
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(PatientSelectionModel.getInstance().response.data);
    }

    private void populateData(final Patient data, final PatientViewHolder itemHolder) {
        itemHolder.providerName.setText(data.getPatientName());
        // Builds gender capitalised, then Constants.COMMA, a space and the age. Age alone if
        // gender is invalid, empty if both are; getFormatTextNA then formats the result.
        String gender = "";
        if (TextUtils.isTextValid(data.gender)) {
            gender = Util.getFirstLetterCapital(data.gender);
        }
        if (TextUtils.isTextValid(data.age)) {
            if (TextUtils.isTextValid(gender)) {
                gender = gender + Constants.COMMA + " " + data.age;
            } else {
                gender = data.age;
            }
        }

        itemHolder.providerSpeciality.setText(TextUtils.getFormatTextNA(gender));
        // Hidden first because holders are recycled; a row reused from one that showed an MRN
        // would otherwise keep it when showMRN is false.
        ListItemUtil.goneViews(itemHolder.tvMRN);
        if (showMRN) {
            ListItemUtil.showViews(itemHolder.tvMRN);
            itemHolder.tvMRN.setText("MRN#" + Constants.COLON + " " + TextUtils.getValidText(data.mrn));
        }

        // Same reset for the status line, shown again only for patients with a valid inactive
        // reason.
        ListItemUtil.goneViews(itemHolder.patStatusTv);
        if (data.isValidInActiveReason()) {
            String inactiveReason = TextUtils.getValidText(data.getInactiveReasonNew());
            // Status text is the inactive reason followed by whatever PatientUtil derives from
            // that reason and the deceased date.
            itemHolder.patStatusTv.setText(inactiveReason + PatientUtil.getDeceasedDate(inactiveReason, data.deceasedDate));
            itemHolder.patStatusTv.setTextColor(ColorUtil.getColor(itemHolder.patStatusTv.getContext(), com.zaltero.sdk.R.color.red));
            ListItemUtil.showViews(itemHolder.patStatusTv);
        }

        if (TextUtils.isTextValid(data.dob)) {
            String gender1 = "";
            gender1 = gender1 + TextUtils.getDifferentFontText("DOB" + Constants.COLON_SPACE, DateTimeUtil.getDisplayDate(data.dob));
            itemHolder.providerDob.setText(gender1);
            itemHolder.providerDob.setVisibility(View.VISIBLE);
        }

        // Any gender not matching "female" per areTwoStringEqual, including missing, gets the male
        // picture.
        if (TextUtils.areTwoStringEqual(data.gender, "female"))
            itemHolder.patientImage.setImageResource(R.drawable.female_contact_picture_circle);
        else {
            itemHolder.patientImage.setImageResource(R.drawable.male_contact_picture_circle);
        }

        TextUtils.setItemLabelText(itemHolder.patAdmissionType, "Admission Type: ", data.admissionType);
        TextUtils.setItemLabelText(itemHolder.patAdmissionLocType, "Patient Type: ", data.admissionLocType);
        TextUtils.setItemLabelText(itemHolder.patPan, "PAN: ", data.getPan());

        // The Patient goes in the tag only when a listener exists, so click handlers can read it
        // back from the clicked view.
        if (mCustomOnClickListener != null) {
            itemHolder.itemView.setTag(data);
            itemHolder.itemView.setOnClickListener(mCustomOnClickListener);
        }
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        mCustomOnClickListener = clickListener;
    }

    /**
     * Looks up every row view once when the holder is created so binding only sets text and
     * visibility.
     */
    static class PatientViewHolder extends RecyclerView.ViewHolder {
        TextView providerName;
        TextView providerSpeciality;
        RoundedImageView patientImage;
        TextView providerDob;

        TextView tvMRN;
        TextView patAdmissionType;
        TextView patAdmissionLocType;
        TextView patPan;
        TextView patStatusTv;


        PatientViewHolder(View itemView) {
            super(itemView);
            providerName = ListItemUtil.getTV(itemView, R.id.tvProviderName);
            providerSpeciality = ListItemUtil.getTV(itemView, R.id.tvProviderSpeciality);
            patientImage = ListItemUtil.getRoundImgV(itemView, R.id.imgProvider);
            providerDob = ListItemUtil.getTV(itemView, R.id.tvProviderDob);
            tvMRN = ListItemUtil.getTV(itemView, R.id.tvMRN);

            patAdmissionType = ListItemUtil.getTV(itemView, R.id.tv_pat_adm_type);
            patAdmissionLocType = ListItemUtil.getTV(itemView, R.id.tv_pat_adm_loc_type);
            patPan = ListItemUtil.getTV(itemView, R.id.tv_pat_pan);

            patStatusTv = ListItemUtil.getTV(itemView, R.id.autocomplete_pat_status);
        }
    }

}
