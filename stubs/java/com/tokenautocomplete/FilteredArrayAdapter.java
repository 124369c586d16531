// Stand-in for com.tokenautocomplete.FilteredArrayAdapter: an ArrayAdapter whose filter keeps the objects for which
// keepObject says yes. It shows a copy of the list, so filtering never changes the caller's list.
package com.tokenautocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public abstract class FilteredArrayAdapter<T> extends ArrayAdapter<T> {

    private final List<T> originalObjects;

    public FilteredArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, new ArrayList<>(objects));
        originalObjects = new ArrayList<>(objects);
    }

    /** Whether the object matches what the user typed. */
    protected abstract boolean keepObject(T object, String mask);

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> kept = new ArrayList<>();
                for (T object : originalObjects) {
                    if (constraint == null || constraint.length() == 0 || keepObject(object, constraint.toString())) {
                        kept.add(object);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = kept;
                results.count = kept.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setNotifyOnChange(false);
                clear();
                addAll((List<T>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
