/*
 * List adapter that reads its rows straight from the PatientModel singleton's response data
 * instead of holding its own list, showing each patient's capitalised name, a gender-based picture
 * and a text line. The singleton's response and data must be set before the list asks for its
 * count.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import models.Patient;
import models.PatientModel;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;

public class PatientListAdapter extends BaseAdapter{
    private final LayoutInflater mInflater;

    public PatientListAdapter(Context context) { mInflater = LayoutUtil.getLayoutInflater(context);}

    @Override
    public int getCount() {
        return PatientModel.getInstance().response.data.size();
    }

    @Override
    public Patient getItem(int position) {
        return PatientModel.getInstance().response.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up on every bind; no holder is cached.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_item, parent, false);
        }

        ListItemUtil.getTV(convertView, R.id.name)
                .setText(Util.getFirstLetterCapital(getItem(position).getPatientName()));

        // gender must be non-null, or this throws; only "female", ignoring case, picks the female
        // background.
        if(getItem(position).gender.equalsIgnoreCase("female") )
            convertView.findViewById(R.id.stub).setBackgroundResource(R.drawable.female_stub);
        else
            convertView.findViewById(R.id.stub).setBackgroundResource(R.drawable.male_contact_picture_circle);

        ListItemUtil.getTV(convertView, R.id.age).setText(getItem(position).gender);
        return convertView;
    }
}
