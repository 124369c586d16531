/*
 * Shows a list of patients in a RecyclerView. Each row has the name, an info line, a picture
 * chosen by gender, and a remove button that can be hidden. Removal first asks for confirmation.
 * It then deletes the entry from the list the caller passed in, since that list is stored without
 * copying, then refreshes the rows and tells the optional PatientCrossListener.
 */
package fragments.TaskAndAlert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class PatientAdapter extends RecyclerView.Adapter<PatientAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final ArrayList<Patient> dataList;
    private final FragmentActivity mActivity;
    private final AddTaskAndAlertFragment.PatientCrossListener mCrossListener;
    private final boolean mShowCross;

    public PatientAdapter(FragmentActivity activity, boolean showCross, ArrayList<Patient> data, AddTaskAndAlertFragment.PatientCrossListener listener) {
        this.mInflater = LayoutUtil.getLayoutInflater(activity);
        // The caller's list is kept by reference, so removals here also change the caller's list.
        this.dataList = data;
        this.mActivity = activity;
        this.mCrossListener = listener;
        this.mShowCross = showCross;
    }

    @Override
    public PatientAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.patient_recycler_item, parent, false);
        return new PatientAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PatientAdapter.ViewHolder holder, int position) {
        Patient patient = getItem(position);
        holder.patientNameTV.setText(patient.getPatientFullName());
        holder.patientInfoTv.setText(PatientUtil.getInfo(patient, false));
        // Only a gender that reads "female" after TextUtils.getFormatText gets the female picture;
        // any other value, including a missing one, falls through to the male picture.
        if (TextUtils.areTwoStringEqual(TextUtils.getFormatText(patient.gender), "female")) {
            holder.patientImage.setImageResource(R.drawable.female_contact_picture_circle);
        } else {
            holder.patientImage.setImageResource(R.drawable.male_contact_picture_circle);
        }

        // Rebinding sets a fresh listener each time, so a recycled view always removes the
        // position it currently shows.
        holder.crossBtn.setOnClickListener(v -> {
            DialogUtil.showConformationDialog(mActivity, DialogUtil.CONFIRM, "Are you sure you want to remove patient?", which -> {
                // The patient is removed only when the dialog reports choice 0.
                if (which == 0) {
                    dataList.remove(position);
                    // Rebinds every row, so the positions captured by each click listener match
                    // the shortened list.
                    notifyDataSetChanged();
                    if (mCrossListener != null) {
                        mCrossListener.onPatientRemoved();
                    }
                }
            });
        });
        // Set on every bind, so a recycled row always follows the adapter's flag.
        holder.crossBtn.setVisibility(mShowCross ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Index into the shared list; the position must be in range, or ArrayList throws.
     */
    public Patient getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView patientNameTV;
        TextView patientInfoTv;
        RoundedImageView patientImage;
        ImageView crossBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            patientNameTV = ListItemUtil.getTV(itemView, R.id.pName);
            patientInfoTv = ListItemUtil.getTV(itemView, R.id.pInfo);
            crossBtn = ListItemUtil.getImgV(itemView, R.id.btnCross);
            patientImage = ListItemUtil.getRoundImgV(itemView, R.id.imgProvider);
        }
    }
}
