/*
 * Grid adapter for patient search results that shows only each patient's capitalised full name in
 * a half-screen-width tile. getView inflates a tile once per recycled view, sets its sizes and
 * font, and caches the views in a PatientViewHolder; later binds only replace the name text.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.ViewScaler;

public class SearchGridAdapter extends BaseAdapter {

    private ArrayList<Patient> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    private ViewScaler mViewScaler;

    public SearchGridAdapter(Context ctx, ArrayList<Patient> data) {
        mContext=ctx;
        mData=data;
        // The context must be an Activity; ViewScaler takes one and the cast throws otherwise.
        mViewScaler =new ViewScaler((Activity) mContext);
        mInflater = LayoutInflater.from(mContext);

    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Patient getItem(final int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        View rowView;
        final PatientViewHolder mViewHolder;

        // Widths and font are applied only on first inflation; recycled tiles keep them.
        if (convertView == null) {
            mViewHolder = new PatientViewHolder();
            rowView=mInflater.inflate(R.layout.patient_grid_item,viewGroup,false);

            mViewHolder.patientImage=(ImageView)rowView.findViewById(R.id.imgProvider);
            mViewHolder.patientName=(TextView)rowView.findViewById(R.id.patient_name);
            mViewHolder.llParent=(FrameLayout) rowView.findViewById(R.id.homeGridParentId);
            mViewHolder.llParent.getLayoutParams().width= mViewScaler.getPixelsFromPercentageOfWidth(50);
            // Name width is the tile width less 10 pixels; for example, a 540-pixel tile leaves
            // 530 pixels for the name.
            mViewHolder.patientName.getLayoutParams().width=mViewScaler.getPixelsFromPercentageOfWidth(50)-10;
            TextUtils.setTextViewFont(mViewHolder.patientName, mViewScaler, 2.0f);
            rowView.setTag(mViewHolder);
        } else {
            rowView = convertView;
            mViewHolder = (PatientViewHolder)rowView.getTag();
        }

        Patient patientModel = getItem(position);
        // The name is read from the patient at this position on every bind, so recycled tiles show
        // the right patient.
        mViewHolder.patientName.setText(TextUtils.makeFirstLetterCapital(patientModel.getPatientFullName()));
        return rowView;
    }

    private class PatientViewHolder {
        ImageView patientImage;
        TextView patientName;
        FrameLayout llParent;
    }
}
