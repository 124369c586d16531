/*
 * Lets the user assign a care coordinator to the patient held in AppData. A category is picked
 * from an autocomplete list fetched over HTTP, a coordinator is found by name through
 * PatientService and picked from a results dialog, and Save sends the patient id, coordinator id
 * and category id. The chosen category (mSelectedCat) and chosen coordinator
 * (mSearchedCoordinator) are the shared state: both must be set before Save sends anything, and
 * either one being set makes back navigation ask for confirmation. Each CallBack is given the name
 * of a public (Object, Object) method of this fragment as a string, so that string and the
 * handler's name must change together. When no search result fits, the user is sent to
 * AddCoordinatorFragment with the current category.
 */
package fragments.Patients;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import communication.util.IMUtil;

import fragments.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import models.CareCoordinator;
import models.CareCoordinatorCatModel;
import models.GeneralModel;
import models.SearchCoordinatorModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.volley.ServiceUtil;

public class AssignCoordinatorFragment extends BaseFragment {

    private EditText mCommentsEditText;
    /**
     * Chosen category as a map with "name" and "id" keys, built by getCatSuggestionList. It is
     * null until a dropdown item is picked, and its "id" is sent with both the coordinator search
     * and the assignment.
     */
    private HashMap<String, String> mSelectedCat;
    /**
     * Coordinator picked in the search results dialog. It is set only there and is not cleared
     * when the search text is edited afterwards.
     */
    private CareCoordinator mSearchedCoordinator;
    /**
     * Created in onCreate, before any view listener can call it.
     */
    private PatientService patientService;

    /**
     * Edit Text to write Name to search the Care Coordinator.
     */
    private EditText etSearchCoordinator;


    /**
     * Takes no arguments; the patient comes from AppData in onCreate instead.
     */
    public static AssignCoordinatorFragment newInstance() {
        return new AssignCoordinatorFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patientService = new PatientService(getActivity());
        // The patient is captured once here, and the Save listener sends its pid.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assign_coordinator, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);

        ImageView imgSearch = mAQuery.id(R.id.imgSearchCoordinator).getImageView();
        etSearchCoordinator = mAQuery.id(R.id.etSearchCoordinator).getEditText();
        AutoCompleteTextView mAutoTextView = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.categoryAutoComplete, "Search Category", false);
        // Filtering, and so the network lookup, starts only after three characters are typed.
        mAutoTextView.setThreshold(3);
        // Built with isCategory true, so each filter pass takes the category search path of
        // autocomplete rather than getCoordinatorList.
        mAutoTextView.setAdapter(new AutoCompleteTextAdapter(getActivity(), R.layout.autocomplete_text, true));

        mAutoTextView.setOnItemClickListener(catsAutoCompleteListener);

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked((v) -> onCustomBackPress());
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(mAddCareCoordinatorListener);

        mCommentsEditText = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.commentsEditText, false);

        // Empty search text does nothing. Otherwise the search runs with the category id, or an
        // empty id when no category is chosen; for example, typing "Sm" with no category sends ""
        // and "Sm".
        imgSearch.setOnClickListener((v) -> {
            if (etSearchCoordinator.getText().length() > 0) {
                HashMap<String, String> mSelectedCat = this.mSelectedCat;
                String id = mSelectedCat != null && mSelectedCat.get("id") != null ? this.mSelectedCat.get("id") : "";
                patientService.searchCoordinator(id, etSearchCoordinator.getText().toString(), true,
                        new CallBack(this, "searchCoordinatorCallBack"));
            }

        });
    }

    @Override
    public void onCustomBackPress() {
        // The discard prompt appears only when a non-empty category or a searched coordinator is
        // held; otherwise the screen leaves at once.
        if ((mSelectedCat != null && !mSelectedCat.isEmpty()) || (mSearchedCoordinator != null)) {
            DialogUtil.showConformationDialog(getActivity(),
                    DialogUtil.CONFIRM,
                    DialogUtil.DISCARD_MSG,
                    i -> {
                        // Only choice 0 of the confirmation dialog leaves the screen; any other
                        // choice keeps it and its selections.
                        if (i == 0) {
                            super.onCustomBackPress();
                        }
                    });
        } else {
            super.onCustomBackPress();
        }
    }

    /**
     * Care Coordinator Search Callback.
     */
    public void searchCoordinatorCallBack(Object from, Object obj) {
        // The reply is stored in the shared singleton and read back from there, so other readers
        // of SearchCoordinatorModel see this search's result.
        SearchCoordinatorModel.getInstance().setList((SearchCoordinatorModel) obj);
        // Concatenating the code with "" makes a numeric 0 and a string "0" both count as success.
        // Any other code, or null data, shows no dialog at all.
        if (("" + SearchCoordinatorModel.getInstance().response.code).equalsIgnoreCase("0")) {
            if (SearchCoordinatorModel.getInstance().response.data != null) {
                if (SearchCoordinatorModel.getInstance().response.data.isEmpty()) {
                    showNoRecordFoundDialog();
                } else {
                    showSearchedRecordDialog(SearchCoordinatorModel.getInstance().response.data);
                }
            }
        }
    }

    /**
     * Assign Care Coordinator Listener
     */
    View.OnClickListener mAddCareCoordinatorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing or empty category, or no coordinator picked from the results, only shows a
            // toast, and no request is sent.
            if (mSelectedCat == null || mSelectedCat.isEmpty() || mSearchedCoordinator == null) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please select the required fields first!");
            } else {
                patientService.assignCareCoordinator(mSelectedPatient.pid, mSearchedCoordinator.id,
                        mSelectedCat.get("id"), new CallBack(AssignCoordinatorFragment.this, "addCareCoordinatorCallBack"), true);
            }
        }
    };

    /**
     * Display the searched care coordinator list.
     *
     * @param mData List
     */
    private void showSearchedRecordDialog(ArrayList<CareCoordinator> mData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the dialog, not a view group, hosts the layout.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_searched_coordinators, null, false);
        builder.setView(dialogView);
        AlertDialog mAlertDialog = builder.create();

        ListView lvSearchedCoordinator = (ListView) dialogView.findViewById(R.id.lvSearchedCoordinators);
        Button btnCancelResults = (Button) dialogView.findViewById(R.id.btnCancelResults);
        TextView tvAddNewCoordinator = (TextView) dialogView.findViewById(R.id.tvAddNewCoordinator);

        SearchCoordinatorAdapter adapter = new SearchCoordinatorAdapter(getActivity(), mData);
        lvSearchedCoordinator.setAdapter(adapter);
        // Tapping a row stores that coordinator for Save and puts its name in the search box with
        // the cursor at the end. A null name leaves the box unchanged, but the coordinator is
        // still selected.
        lvSearchedCoordinator.setOnItemClickListener((parent, view, position, id) -> {
            CareCoordinator mLocalSearched = (CareCoordinator) parent.getItemAtPosition(position);
            mSearchedCoordinator = mLocalSearched;
            if (mLocalSearched.name != null) {
                etSearchCoordinator.setText(mLocalSearched.name);
                etSearchCoordinator.setSelection(mLocalSearched.name.length());
            }
            mAlertDialog.dismiss();
        });

        // Closes the dialog and pops this fragment, then opens AddCoordinatorFragment seeded with
        // the current category id and name, each falling back to an empty string when no category
        // is chosen.
        tvAddNewCoordinator.setOnClickListener((v) -> {
            mAlertDialog.dismiss();
            popupBack();
            HashMap<String, String> mSelectedCat = this.mSelectedCat;
            String id = mSelectedCat != null && mSelectedCat.get("id") != null ? this.mSelectedCat.get("id") : "";
            // Re-reads the same field, so the value is the one read two lines above.
            mSelectedCat = this.mSelectedCat;
            String name = mSelectedCat != null && mSelectedCat.get("name") != null ? this.mSelectedCat.get("name") : "";
            BaseActivity.replaceFragmentByTag(getActivity(), AddCoordinatorFragment.newInstance(id, name));
        });
        btnCancelResults.setOnClickListener((v) -> {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                // Cancel runs before dismiss, so any cancel handling on the dialog is triggered as
                // well.
                mAlertDialog.cancel();
                mAlertDialog.dismiss();
            }
        });

        // Shown through DialogUtil with the activity rather than by calling show() directly.
        DialogUtil.show(mAlertDialog, getActivity());

    }

    private void showNoRecordFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the user has to answer Yes or No.
        builder.setMessage("No Coordinator found, Do you want to add new Coordinator?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> {
                    dialog.dismiss();
                    dialog.cancel();
                    // Same hand-off as the results dialog's "add new" action: pop this screen,
                    // then open AddCoordinatorFragment with the category id and name, or empty
                    // strings.
                    popupBack();
                    HashMap<String, String> mSelectedCat = this.mSelectedCat;
                    String id1 = mSelectedCat != null && mSelectedCat.get("id") != null ? this.mSelectedCat.get("id") : "";
                    mSelectedCat = this.mSelectedCat;
                    String name = mSelectedCat != null && mSelectedCat.get("name") != null ? this.mSelectedCat.get("name") : "";
                    BaseActivity.replaceFragmentByTag(getActivity(), AddCoordinatorFragment.newInstance(id1, name));
                })
                .setNegativeButton("No", (dialog, id) -> {
                    dialog.dismiss();
                    dialog.cancel();
                });

        AlertDialog mAlertDialog = builder.create();

        DialogUtil.show(mAlertDialog, getActivity());
    }

    public void addCareCoordinatorCallBack(Object from, Object obj) {
        GeneralModel.getInstance().setList((GeneralModel) obj);
        // Success is judged the same way as in the search callback, by comparing the code as a
        // string with "0".
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            // The static flag on CoordinatorFragment is set before this fragment is popped. A
            // failed code leaves both the flag and the screen as they were.
            CoordinatorFragment.isFromAdded = true;
            popupBack();
        }
    }

    /**
     * Category Auto complete listener
     */
    AdapterView.OnItemClickListener catsAutoCompleteListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter returns the map built by getCatSuggestionList, hence the unchecked cast.
            // A new pick replaces any earlier category but keeps mSearchedCoordinator.
            mSelectedCat = (HashMap<String, String>) parent.getAdapter().getItem(position);
            Logger.log("Selected Coordinator ::: " + mSelectedCat.get("name"));

            // The toast is shown only for the category named exactly "Oxygen Provider"; the
            // selection is kept either way.
            if (isEqualStr(mSelectedCat.get("name"), "Oxygen Provider")) {
                showToast("External Provider Found");
            }
        }
    };


    /**
     * Backs the results dialog's list over the list passed in, showing each coordinator's name and
     * speciality. Item ids are simply the row positions.
     */
    private class SearchCoordinatorAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        Context context;
        ArrayList<CareCoordinator> mData;

        public SearchCoordinatorAdapter(Context context, ArrayList<CareCoordinator> data) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public CareCoordinator getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup viewGroup) {
            CareTeamRowHolder holder;
            // Inflates a row only when there is no view to reuse, and caches its two TextViews in
            // the tag so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new CareTeamRowHolder();
                convertView = mInflater.inflate(R.layout.search_coordinator_item, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvCoordinatorName);
                holder.tvRole = (TextView) convertView.findViewById(R.id.tvCoordinatorRole);
                convertView.setTag(holder);
            } else {
                holder = (CareTeamRowHolder) convertView.getTag();
            }
            final CareCoordinator item = getItem(position);
            holder.tvName.setText(item.name);
            // The role text is set only when speciality is non-null.
            if (item.speciality != null) {
                holder.tvRole.setText(item.speciality);
            }

            return convertView;
        }

    }

    private static class CareTeamRowHolder {
        TextView tvName, tvRole;
    }

    /**
     * Dropdown adapter whose rows come from its own suggestions list rather than ArrayAdapter's
     * storage. getCount and getItem read suggestions, and the filter replaces that list with the
     * result of each network lookup.
     */
    private class AutoCompleteTextAdapter extends ArrayAdapter<HashMap<String, String>> implements Filterable {

        private final int viewRes;
        private final LayoutInflater mInflater;
        private final boolean mIsCats;
        private ArrayList<HashMap<String, String>> suggestions = new ArrayList<>();

        public AutoCompleteTextAdapter(Context context, int textViewResourceId, boolean isCategory) {
            // The superclass layout is passed to ArrayAdapter, but getView inflates viewRes, so
            // rows use the layout given to this constructor.
            super(context, android.R.layout.simple_dropdown_item_1line);
            viewRes = textViewResourceId;
            mInflater = LayoutInflater.from(context);
            mIsCats = isCategory;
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
            HashMap<String, String> mHashMap = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(viewRes, null, false);
                holder.textView = (TextView) convertView.findViewById(R.id.autocomplete_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A row whose map or text view cannot be read is left with whatever text the reused
            // view held.
            try {
                holder.textView.setText(mHashMap.get("name"));
            } catch (Exception e) {
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {

            return new Filter() {
                @Override
                protected FilterResults performFiltering(final CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint, or a fragment no longer attached to an activity, returns
                    // empty FilterResults without any request.
                    if (constraint != null && getActivity() != null) {
                        try {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetInvalidated();
                                }
                            });
                            // The old suggestions are cleared before the new lookup, and the list
                            // is then replaced by whatever autocomplete returns.
                            suggestions.clear();
                            showProgressView();
                            suggestions = autocomplete(constraint.toString(), mIsCats);
                            // The parsers return null for bad JSON, empty data or invalid data, so
                            // that is turned into an empty list and the count reads 0.
                            if (suggestions == null) {
                                suggestions = new ArrayList<>(0);
                            }
                            // Assign the data to the FilterResults
                            filterResults.values = suggestions;
                            filterResults.count = suggestions.size();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence contraint, final FilterResults results) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (results != null && results.count > 0) {
                                    clear();
                                    notifyDataSetChanged();
                                } else {
                                    notifyDataSetInvalidated();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            // The progress view is hidden after every filter pass, whether it
                            // found results, found none or threw.
                            hideProgressView();
                        }
                    });
                }
            };
        }
    }

    /**
     * Called directly, with no thread hop, from publishResults' UI runnable and from
     * onDestroyView.
     */
    private void hideProgressView() {
        AutoCompleteUtil.hideAutoCompleteProgressView(mAQuery, R.id.categoryAutoComplete);
    }

    /**
     * Posted to the UI thread because it is called from performFiltering on the filter's worker
     * thread; it does nothing once the fragment is detached.
     */
    private void showProgressView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AutoCompleteUtil.showAutoCompleteProgressView(mAQuery, R.id.categoryAutoComplete);
                }
            });
        }
    }

    /**
     * Runs synchronously on the caller's thread. For categories, the user token and the typed text
     * fill the format placeholders of the category search URL, and the body is parsed by
     * getCatSuggestionList; otherwise the coordinator path is taken.
     */
    private ArrayList<HashMap<String, String>> autocomplete(String input, boolean isCategory) {
        String urlStr;
        if (!isCategory) {
            return getCoordinatorList(input);

        } else {
            urlStr = String.format(Urls.careCoordinatorCatSearchUrl(), AppData.getUserToken(), input);
        }

        StringBuilder object = ServiceUtil.getInstance().callServiceWithHttpConnection(urlStr, false);
        return getCatSuggestionList(object.toString());
    }

    private ArrayList<HashMap<String, String>> getCoordinatorList(String mQueryStr) {
        // Without a chosen category, no request is made and an empty list is returned after the
        // toast.
        if (mSelectedCat == null) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please select the category first.");
            return new ArrayList<>(0);
        }
        String url = String.format(Urls.searchCareCoordinatorUrl(), AppData.getUserToken(), mSelectedCat.get("id"), mQueryStr);
        return getCoordinatorSuggestionList(ServiceUtil.getInstance().callServiceWithHttpConnection(url, false).toString());
    }

    /**
     * Expects a body whose "response" value is read as a string and parsed again, and which holds
     * a "data" array. It returns null for bad JSON or an empty array; a failure partway through
     * the loop returns the entries read so far, so if the third item lacks "id", only the first
     * two come back.
     */
    private ArrayList<HashMap<String, String>> getCoordinatorSuggestionList(String suggestions) {

        ArrayList<HashMap<String, String>> searchList;
        JSONArray jArray;
        try {
            JSONObject jObject = new JSONObject(suggestions);
            jObject = new JSONObject(jObject.getString("response"));
            jArray = jObject.getJSONArray("data");

            if (jArray.length() <= 0) {
                return null;
            }
            searchList = new ArrayList<HashMap<String, String>>(jArray.length());
        } catch (Exception e) {
            return null;
        }

        try {
            for (int i = 0; i < jArray.length(); i++) {
                final HashMap<String, String> mHashMap = new HashMap<>();
                mHashMap.put("name", jArray.getJSONObject(i).getString("name"));
                mHashMap.put("id", jArray.getJSONObject(i).getString("id"));
                searchList.add(mHashMap);
            }
        } catch (Exception e) {
        }

        return searchList;
    }

    /**
     * Gson maps the body onto CareCoordinatorCatModel, which is stored in its singleton. A parse
     * error, or isValidData reporting false, returns null; otherwise each entry becomes a map with
     * the same "name" and "id" keys the rest of the fragment reads.
     */
    private ArrayList<HashMap<String, String>> getCatSuggestionList(String mCatSuggestions) {
        final ArrayList<HashMap<String, String>> mList;
        try {
            CareCoordinatorCatModel model = GsonUtil.getGson().fromJson(mCatSuggestions, CareCoordinatorCatModel.class);
            CareCoordinatorCatModel.getInstance().setList(model);

            if (!CareCoordinatorCatModel.getInstance().isValidData()) {
                return null;
            }
            mList = new ArrayList<>(CareCoordinatorCatModel.getInstance().response.data.size());
        } catch (Exception e) {
            return null;
        }

        try {
            for (CareCoordinatorCatModel.Data data : CareCoordinatorCatModel.getInstance().response.data) {
                final HashMap<String, String> mHashMap = new HashMap<>();
                mHashMap.put("name", data.name);
                mHashMap.put("id", data.id);
                mList.add(mHashMap);
            }
        } catch (Exception e) {
        }

        return mList;
    }

    private class ViewHolder {
        TextView textView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the comments field exists, since onPause can run before
        // onViewCreated has set it.
        if (mCommentsEditText != null) {
            IMUtil.hideKeyboard(mCommentsEditText);
        }
    }

    @Override
    public void onDestroyView() {
        // The autocomplete progress view is hidden while the views still exist, before the
        // superclass tears them down.
        hideProgressView();
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean flag) {
        // Passes the bottom button bar's id to the inherited keyboard handling.
        handleKeyboard(flag, R.id.llBottomButtons);
    }
}
