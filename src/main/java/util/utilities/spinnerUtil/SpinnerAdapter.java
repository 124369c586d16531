/*
 * Adapts a list of SpinnerItem objects to a spinner, taking each row's text from the item's
 * "title" display entry through getTitle. The closed view adds padding, a coloured right-hand
 * drawable when the item's data is a triage label, and a highlight background when the item is
 * flagged selected. Callers can swap the list with setSpinnerData or clear every selection flag
 * with clearSpinnerSelection; both redraw through notifyDataSetChanged.
 */
package util.utilities.spinnerUtil;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaltero.sdk.R;

import fragments.Calendar.triage.models.TriageDataModel;

import java.util.ArrayList;

import util.utilities.ColorUtil;
import util.utilities.LayoutUtil;

public class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {
    private final Context mContext;
    private ArrayList<SpinnerItem> mObjects;

    public SpinnerAdapter(Context context, ArrayList<SpinnerItem> objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        mObjects = objects;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            view = LayoutUtil.getLayoutInflater(mContext).inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView textView = view.findViewById(android.R.id.text1);
        String title = getTitle(position);
        if (title != null && !title.isEmpty()) {
            textView.setText(title);
            // Padding values are in pixels: 15 on the left and right, 30 on the top and bottom.
            textView.setPadding(15, 30, 15, 30);
            SpinnerItem spinnerItem = getItem(position);
            if (spinnerItem.dataItem instanceof TriageDataModel.TriageLabels) {
                TriageDataModel.TriageLabels triageLabel = (TriageDataModel.TriageLabels) (spinnerItem.dataItem);
                // The colour drawable goes in the right-hand slot; the left, top and bottom slots
                // stay empty.
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ColorUtil.getDrawablePanta(triageLabel.color), null);
            }
        }
        // The background is reset to white first because views are recycled, so a row that last
        // showed a selected item would otherwise keep its highlight.
        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        SpinnerItem spinnerItem = getItem(position);
        if (spinnerItem != null && spinnerItem.selected) {
            view.setBackgroundColor(ContextCompat.getColor(mContext, org.evsarix.carecinch.R.color.summary_section_bg));
        }
        return view;
    }

    /**
     * Returns the empty string when the item, its display map or its "title" key is missing, so
     * callers can test for emptiness instead of null.
     */
    private String getTitle(int position) {
        SpinnerItem item = getItem(position);
        if (item != null && item.displayItem != null && item.displayItem.containsKey("title")) {
            return item.displayItem.get("title");
        }
        return "";
    }

    @Override
    public SpinnerItem getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutUtil.getLayoutInflater(mContext).inflate(org.evsarix.carecinch.R.layout.spinner_item, parent, false
            );
        }

        String item = getTitle(position);
        if (!item.isEmpty()) {
            TextView textView = convertView.findViewById(org.evsarix.carecinch.R.id.tvTitle);
            textView.setTextColor(Color.BLACK);
            textView.setText(item);
        }
        return convertView;
    }

    public ArrayList<SpinnerItem> getSpinnerData() {
        return mObjects;
    }

    public void setSpinnerData(ArrayList<SpinnerItem> spinnerItems) {
        // Only the list reference is swapped; the notify call makes the spinner rebind its rows.
        mObjects = spinnerItems;
        notifyDataSetChanged();
    }

    public void clearSpinnerSelection() {
        // With no list there is nothing to reset, and no refresh is sent.
        if (mObjects == null) {
            return;
        }
        // Flags are cleared in place on the listed items, so getView paints every row white on the
        // next redraw.
        for (SpinnerItem spinnerItem : mObjects) {
            spinnerItem.selected = false;
        }
        notifyDataSetChanged();
    }
}
