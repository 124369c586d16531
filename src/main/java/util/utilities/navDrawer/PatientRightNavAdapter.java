/*
 * Shows a list of patients in a RecyclerView with the patient_list_item layout. It delegates
 * binding to PatientListUtil.populateData together with one shared click listener.
 */
package util.utilities.navDrawer;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.PatientsList.PatientListUtil;
import fragments.PatientsList.models.PatientViewHolder;

import java.util.ArrayList;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.LayoutUtil;

public class PatientRightNavAdapter extends RecyclerView.Adapter<PatientViewHolder> {
    private final FragmentActivity mContext;
    public ArrayList<Patient> mData;
    private View.OnClickListener onClickListener;

    /**
     * Fills a new list with clone() of each patient, so the caller's list object is not the one
     * displayed. A null list throws NullPointerException in the loop.
     */
    public PatientRightNavAdapter(FragmentActivity mContext, ArrayList<Patient> mPatientList) {
        this.mContext = mContext;
        mData = new ArrayList<>();
        for (Patient patient : mPatientList) {
            mData.add(patient.clone());
        }
    }

    @Override
    public PatientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.patient_list_item, parent, false);
        return new PatientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PatientViewHolder holder, int position) {
        PatientListUtil.populateData(mData.get(position), holder, onClickListener);
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(mData);
    }

    /**
     * Only rows bound after this call receive the new listener. Rows already bound keep the
     * previous one until they are rebound.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
