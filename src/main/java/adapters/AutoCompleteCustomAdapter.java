/*
 * Suggestion adapter for an auto-complete field whose rows are maps carrying a "name" entry. The
 * constructor keeps the full list in data; the Filter rebuilds suggestions as the subset whose
 * name contains the typed text, ignoring case, and getCount, getItem and getView read only
 * suggestions. Nothing shows until the filter has run once, and picking a row fills the field with
 * that row's name.
 */
package adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.evsarix.carecinch.R;

public class AutoCompleteCustomAdapter extends ArrayAdapter<HashMap<String, String>> {

    protected Context mContext;
    private LayoutInflater mInflater;
    /**
     * Source list as passed in; every entry needs a "name" key, or filtering throws on the
     * lowercase call.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Filtered rows; rebuilt in place by each filtering pass and read by the list methods.
     */
    private ArrayList<HashMap<String, String>> suggestions;

    public AutoCompleteCustomAdapter(Context context, ArrayList<HashMap<String, String>> objects) {
        // Passes no objects to ArrayAdapter, so its own storage stays empty and row data comes
        // from suggestions.
        super(context, 0);
        this.mContext = context;
        mInflater  = LayoutInflater.from(context);
        this.data = objects;
        this.suggestions = new ArrayList<HashMap<String, String>>();
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AutoCompleteCustomAdapter.ViewHolder holder;
        if( convertView == null ) {
            convertView = mInflater.inflate(R.layout.autocomplete_text,parent,false);
            holder = new AutoCompleteCustomAdapter.ViewHolder();
            holder.textView=(TextView)convertView.findViewById(R.id.autocomplete_name);
            convertView.setTag(holder);
        }else{
            holder = (AutoCompleteCustomAdapter.ViewHolder)convertView.getTag();
        }

        HashMap<String, String> item = getItem(position);
        if(item != null) {
            holder.textView.setText(item.get("name"));
            // The whole map goes on the TextView tag so click handling can read the chosen row
            // back.
            holder.textView.setTag(item);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView textView;
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    suggestions.clear();
                    String cond = constraint.toString().toLowerCase();
                    for (HashMap<String, String> clinics : data) {
                        if(clinics.get("name").toLowerCase().contains(cond))
                            suggestions.add(clinics);
                    }
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The handler is built on the thread calling publishResults, the main thread per
                // Filter, so the refresh runs on a later pass of its message loop.
                final Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A non-empty result refreshes the list and an empty one invalidates
                            // it; any exception here is dropped.
                            if (results != null && results.count > 0) {
                                clear();
                                notifyDataSetChanged();
                            } else
                                notifyDataSetInvalidated();
                        } catch(Exception ex){}
                    }
                };
                handler.post(runnable);
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Gives the "name" value as the text put into the field when a row is picked; a
                // null or empty map falls back to the default conversion.
                HashMap<String, String> item = (HashMap<String, String>) resultValue;
                if(item != null && !item.isEmpty())
                    return item.get("name");
                return super.convertResultToString(resultValue);
            }
        };
        return myFilter;
    }

    @Override
    public Context getContext() {
        return mContext;
    }
}
