/*
 * Lets the user search note phrases in an autocomplete field and pick one to add to earlier note
 * text. Once three characters are typed, the adapter's filter fetches matches from the server on
 * the filter's worker thread. getSuggestionList parses the nested JSON reply into string maps,
 * which are published on the UI thread while a progress view is shown and then hidden. Picking a
 * row stores that map in the static phraseMap, puts prevText in front of its "note" entry, and
 * hands control to the base fragment's custom back handling.
 */
package fragments.Notes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.volley.ServiceUtil;

public class IncludeNotePhraseFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the previous text and onCreate reads it back.
     */
    private static final String PRE_TEXT_KEY = "PRE_TEXT_KEY";
    /**
     * Holds the most recently picked suggestion map; being static and public, it is shared by all
     * instances and outlives this fragment.
     */
    public static HashMap<String, String> phraseMap;
    private AutoCompleteTextView phraseAutoCompleteText;
    /**
     * Text that existed before this fragment opened; when it is non-empty it is placed in front of
     * the chosen phrase.
     */
    private String prevText;
    private AutoCompleteTextAdapter autoCompleteTextAdapter;

    public IncludeNotePhraseFragment() { }

    /**
     * Puts prevText in the arguments bundle so it survives recreation, since onCreate reads it
     * from getArguments rather than from a field.
     */
    public static IncludeNotePhraseFragment newInstance(String prevText){
        IncludeNotePhraseFragment includeNotePhraseFragment = new IncludeNotePhraseFragment();
        Bundle args = new Bundle();
        args.putString(PRE_TEXT_KEY, prevText);
        includeNotePhraseFragment.setArguments(args);
        return includeNotePhraseFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance so that the arguments bundle is present.
        prevText = getArguments().getString(PRE_TEXT_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_include_phrase, container, false);
        // Binds mAQuery to the inflated view; the autocomplete field and its progress view are
        // later looked up by id through it.
        mAQuery = new AQuery(getActivity(), v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        phraseAutoCompleteText = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery,
                R.id.note_phrase_autoComplete, "Search note phrase", false);
        // Filtering starts only at 3 characters, so every server request carries a query of at
        // least that length.
        phraseAutoCompleteText.setThreshold(3);

        // Rows inflate R.layout.autocomplete_text, and the adapter's filter supplies the data for
        // each typed query.
        phraseAutoCompleteText.setAdapter(new AutoCompleteTextAdapter(getActivity(), R.layout.autocomplete_text));

        phraseAutoCompleteText.setOnItemClickListener(phraseAutoCompleteListener);
    }

    AdapterView.OnItemClickListener phraseAutoCompleteListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

            @SuppressWarnings("unchecked")
            HashMap<String, String> phraseMap_temp = (HashMap<String, String>) adapterView.getAdapter().getItem(pos);

            // The map itself is kept, not a copy, so the "note" edit below also changes the entry
            // held in the adapter's suggestions list.
            phraseMap = phraseMap_temp;
            String phrase_note = phraseMap.get("note");

            // Example: prevText "BP stable" and note "Continue meds" become "BP stable\nContinue
            // meds"; with an empty prevText the note is left as fetched.
            if (!prevText.isEmpty())
                phraseMap.put("note", prevText + "\n" + phrase_note);

            // Hands off to BaseFragment's custom back handling only after phraseMap holds the
            // combined text.
            IncludeNotePhraseFragment.super.onCustomBackPress();

        }
    };

    /**
     * Makes a blocking HTTP call, so it is called only from performFiltering's worker thread; the
     * user token and the typed query fill the URL pattern's placeholders in that order.
     */
    private ArrayList<HashMap<String, String>> autocomplete(String input) {

        String url = String.format(Urls.patientNoteCodeUrl(), AppData.getUserToken(), input);
        String responseString = ServiceUtil.getInstance().callServiceWithHttpConnection(url, false).toString();
        return getSuggestionList(responseString);
    }

    /**
     * Each nested level ("response", then "data", then each element's "NotesCode") is read with
     * getString and parsed again. Every element becomes a map whose "name" is the title. Any parse
     * error is logged, and the rows finished so far are returned, so a failure gives an empty or
     * partial list instead of an exception.
     */
    private ArrayList<HashMap<String, String>> getSuggestionList(String responseStringObj) {

        ArrayList<HashMap<String, String>> suggestionsArrList = new ArrayList<>();

        try {

            JSONObject jsonObject = new JSONObject(responseStringObj);
            String responseObj = jsonObject.getString("response");

            JSONObject responseJsonObj = new JSONObject(responseObj);
            String dataStr = responseJsonObj.getString("data");
            JSONArray dataJsonArray = new JSONArray(dataStr);

            // An empty data array skips the loop and yields an empty list.
            if ((dataJsonArray != null) && (dataJsonArray.length() > 0)) {

                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject dataObj = dataJsonArray.getJSONObject(i);
                    String notesCode_str = dataObj.getString("NotesCode");
                    JSONObject notesCodeObj = new JSONObject(notesCode_str);

                    String id = notesCodeObj.getString("id");
                    String title = notesCodeObj.getString("title");
                    String note = notesCodeObj.getString("note");
                    String user_id = notesCodeObj.getString("user_id");
                    String deleted = notesCodeObj.getString("deleted");
                    String created = notesCodeObj.getString("created");
                    String updated = notesCodeObj.getString("updated");

                    HashMap<String, String> suggestMap = new HashMap<>();
                    // The title is stored under "name" because getView displays the "name" entry.
                    suggestMap.put("name", title);
                    suggestMap.put("id", id);
                    suggestMap.put("created", created);
                    suggestMap.put("note", note);
                    suggestMap.put("user_id", user_id);
                    suggestMap.put("deleted", deleted);
                    suggestMap.put("updated", updated);
                    suggestionsArrList.add(suggestMap);
                }
            }

        } catch (Exception e) {
            Log.d("TAG", e.toString());
        }

        return suggestionsArrList;
    }

    /**
     * Keeps its own suggestions list and overrides getCount and getItem to read from it. The
     * dropdown therefore changes only when suggestions is reassigned, not through ArrayAdapter's
     * internal storage.
     */
    private class AutoCompleteTextAdapter extends ArrayAdapter<HashMap<String, String>> implements Filterable {

        LayoutInflater mInflater;
        int viewRes;
        ArrayList<HashMap<String, String>> suggestions = new ArrayList<>();

        public AutoCompleteTextAdapter(Context context, int textviewResId) {
            // The resource passed to super is not used for rows, because getView inflates viewRes
            // instead.
            super(context, android.R.layout.simple_dropdown_item_1line);
            viewRes = textviewResId;
            mInflater = LayoutInflater.from(context);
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

            // The holder is stored in the view's tag, so recycled rows reuse the TextView found
            // when the row was first inflated.
            final ViewHolder holder;
            View view = null;
            HashMap<String, String> rowItem = getItem(position);

            if (convertView == null) {

                holder = new ViewHolder();
                view = mInflater.inflate(viewRes, null, false);
                holder.textView = (TextView) view.findViewById(R.id.autocomplete_name);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            try {
                // Any exception here is swallowed, so a bad row is left without text instead of
                // crashing the list.
                holder.textView.setText(rowItem.get("name"));
            } catch (Exception e) {
                // ignored
            }

            return view;
        }

        @Override
        public Filter getFilter() {

            // Returns a new Filter on each call; AutoCompleteTextView runs performFiltering on a
            // worker thread and publishResults on the UI thread.
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    final FilterResults filterResults = new FilterResults();

                    // A null constraint returns empty results with count 0, which publishResults
                    // treats as no matches and invalidates the list.
                    if (constraint != null) {

                        try {

                            if (isValidAct()) {
                                // View changes must run on the main thread; invalidating first
                                // hides stale rows while the progress view is shown.
                                getAct().runOnUiThread(new Runnable() {
                                    public void run() {

                                        AutoCompleteTextAdapter.this.notifyDataSetInvalidated();
                                        AutoCompleteUtil.showAutoCompleteProgressView(mAQuery, R.id.note_phrase_autoComplete);
                                    }
                                });
                            }

                            // This blocks on the network; suggestions is replaced here on the
                            // worker thread and assigned again in publishResults.
                            suggestions = autocomplete(constraint.toString());
                            filterResults.values = suggestions;
                            filterResults.count = suggestions.size();

                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(final CharSequence constraint, final FilterResults filterResults) {

                    // When the activity is no longer valid, the results are dropped and the
                    // progress view is left as it is.
                    if (isValidAct()) {
                        getAct().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    if ((filterResults != null) && (filterResults.count > 0)) {

                                        // clear() empties ArrayAdapter's own storage only; the
                                        // visible count comes from suggestions, which the next
                                        // line replaces.
                                        AutoCompleteTextAdapter.this.clear();
                                        suggestions = (ArrayList<HashMap<String, String>>) filterResults.values;
                                        AutoCompleteTextAdapter.this.notifyDataSetChanged();

                                    } else {
                                        // With zero matches the dropdown is invalidated, so no
                                        // stale rows stay visible.
                                        AutoCompleteTextAdapter.this.notifyDataSetInvalidated();
                                    }

                                } catch (Exception e) {
                                    Logger.logException(e);
                                }

                                // Runs after either branch and after a caught exception, so the
                                // progress view started in performFiltering is hidden.
                                AutoCompleteUtil.hideAutoCompleteProgressView(mAQuery, R.id.note_phrase_autoComplete);
                            }
                        });
                    }

                }
            };
        }
    }

    private class ViewHolder {
        TextView textView;
    }
}
