/*
 * RecyclerView adapter over a list of patients that hands each row's binding to
 * PatientListUtil.populateData together with three click handlers. The handlers are stored by the
 * setters and read at bind time, so they must be set before rows are bound to reach them.
 */
package adapters;

import android.view.LayoutInflater;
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

public class PatientRvAdapter extends RecyclerView.Adapter<PatientViewHolder> {
    private final ArrayList<Patient> mDataList;
    private View.OnClickListener onClickListener, chkBoxClickListener;
    private final FragmentActivity mContext;
    private View.OnLongClickListener mOnLongClickListener;

    public PatientRvAdapter(final FragmentActivity context, final ArrayList<Patient> list) {
        mContext = context;
        mDataList = list;
    }

    @Override
    public PatientViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        final LayoutInflater mInflater = LayoutUtil.getLayoutInflater(mContext);
        // Inflated against the parent but not attached, as RecyclerView requires; the view type
        // argument is ignored, so every row uses the same layout.
        View listItem = mInflater.inflate(R.layout.patient_list_item, viewGroup, false);
        return new PatientViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(final PatientViewHolder itemHolder, final int i) {
        // Any listener left unset is passed as null.
        PatientListUtil.populateData(mDataList.get(i), itemHolder, onClickListener,
                                                        chkBoxClickListener, mOnLongClickListener);
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(mDataList);
    }

    /**
     * Returns the list object the adapter reads, so edits through it need a notify call to show.
     */
    public ArrayList<Patient> getDataList() {
        return mDataList;
    }

    public void setOnClickListener(final View.OnClickListener listener) {
        onClickListener = listener;
    }

    public void setChkBoxClickListener(final View.OnClickListener listener) {
        chkBoxClickListener = listener;
    }

    public void setOnLongClickListener(final View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

}
