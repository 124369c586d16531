/*
 * Adapts a list of Facility objects for a spinner and shows each facility's name. The closed
 * spinner view uses the layout passed to the constructor and its text1 label, and turns the text
 * white when the adapter is built for the calendar. The drop-down rows use a fixed spinner_item
 * layout with black text.
 */
package fragments.Calendar.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fragments.Calendar.models.Facility;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;

public class FacilitySpinnerAdapter extends ArrayAdapter<Facility> {
  private Context mContext;
  private ArrayList<Facility> mObjects;
  private int mResourceId;
  private boolean mIsFromCalendar;

  public FacilitySpinnerAdapter(
          Context context, int textViewResourceId, ArrayList<Facility> objects, boolean isFromCalendar) {
    super(context, textViewResourceId, objects);
    mObjects = objects;
    mResourceId = textViewResourceId;
    mContext = context;
    mIsFromCalendar = isFromCalendar;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      // A view is inflated only when none is recycled. The layout given as the constructor's
      // resource id must contain a TextView with the id android.R.id.text1 for the lookup below.
      convertView = LayoutUtil.getLayoutInflater(mContext).inflate(mResourceId, parent, false);
    }

    TextView textLabel = (TextView) convertView.findViewById(android.R.id.text1);
    textLabel.setText(mObjects.get(position).name);
    // The color is set only when the flag is true; otherwise the layout's own text color applies.
    // The flag is fixed per adapter, so recycled views never carry the other color.
    if (mIsFromCalendar){
      textLabel.setTextColor(Color.WHITE);
    }
    return convertView;
  }

  @Override public Facility getItem(int position) {
    return mObjects.get(position);
  }

  @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {


    if (convertView == null) {
      convertView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.spinner_item, parent, false);
    }
    // getItem reads straight from the list passed to the constructor, so the position must be
    // within that list's size.
    Facility mValue = getItem(position);

    if (mValue != null) {
      String toolBarTitle = mValue.name;
      if (toolBarTitle != null) {
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setText(toolBarTitle);
      }

    }
    return convertView;
  }
}
