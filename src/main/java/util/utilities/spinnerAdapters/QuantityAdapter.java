/*
 * Binds a list of medication options to a spinner, showing each option's name. The closed view is
 * inflated from the layout passed to the constructor and filled through its text1 view. Dropdown
 * rows use the spinner_item layout and its tvTitle view in black. Both read the stored list
 * directly by position.
 */
package util.utilities.spinnerAdapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fragments.eRx.models.MedicationOptionModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

public class QuantityAdapter extends ArrayAdapter<MedicationOptionModel.MedicationOption> {

    private ArrayList<MedicationOptionModel.MedicationOption> mObjects;
    private int mResourceId;
    private Context mContext;

    /**
     * The resource must contain a TextView with id android.R.id.text1, because getView looks it up
     * and uses it without a null check.
     */
    public QuantityAdapter(Context context, int resource, ArrayList<MedicationOptionModel.MedicationOption> objects) {
        super(context, resource, objects);
        mObjects = objects;
        mResourceId = resource;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mResourceId, parent, false);
        }

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(mObjects.get(position).name);
        return view;
    }

    @Override
    public MedicationOptionModel.MedicationOption getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; only its text and colour are rewritten below.
            convertView = ((LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.spinner_item, parent, false);
        }

        String item = getItem(position).name;
        // The title is written only for a non-null name.
        if (item != null) {
            TextView textView = (TextView) convertView.findViewById(R.id.tvTitle);
            textView.setTextColor(Color.BLACK);
            textView.setText(item);
        }
        return convertView;
    }
}
