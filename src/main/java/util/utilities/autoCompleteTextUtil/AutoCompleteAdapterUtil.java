/*
 * Drives a filterable suggestion dropdown backed by a remote search. One of the setParams methods
 * configures the outer object, and getAutocompleteAdapter creates the inner adapter that supplies
 * rows and a Filter. When text is typed, the filter clears the current suggestions, shows a
 * progress view and calls autocomplete. autocomplete builds the request URL, fetches the response
 * as a string and passes it, with a callback, to the configured response listener. That callback
 * swaps in new suggestions and fills the filter results; publishResults then refreshes the list on
 * the main thread, hides the progress view and reports the text.
 */
package util.utilities.autoCompleteTextUtil;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.Fax.utils.FaxUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import models.Patient;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.ColorUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteDataListener;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteResponseListener;
import util.utilities.autoCompleteTextUtil.Listeners.OnTextUpdateListener;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class AutoCompleteAdapterUtil {
    /**
     * Milliseconds passed to Timer.schedule when a filter pass runs while isSearching is still
     * true.
     */
    public static final int DELAY = 400;
    /**
     * Bound to the main looper so the filter's worker thread can post adapter notifications to the
     * UI thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by each AutoCompleteTextAdapter constructor, so it belongs to the most recently
     * created adapter.
     */
    private Timer mTimer;
    private FragmentActivity mActivity;
    /**
     * Base search URL; autocomplete appends the typed text straight onto its end, so a base ending
     * in "term=" with input "ann" requests "...term=ann".
     */
    private String mUrl;
    /**
     * Layout id passed to the AutoCompleteUtil show and hide progress helpers.
     */
    private int mLayoutId;
    private AQuery mAQuery;
    /**
     * When valid, autocomplete uses the practice-scoped BaseService helper. setParams and
     * setParamsWView leave it unchanged, so a value from an earlier setParamsWithPracticeId keeps
     * applying.
     */
    private String mPracticeId;
    private AutoCompleteResponseListener mResponseListener;
    /**
     * True from the start of a direct request until its data callback runs; while true, new filter
     * passes take the timer branch instead of searching at once.
     */
    private boolean isSearching = false;
    /**
     * When non-null, both progress methods work on this view; otherwise they go through mAQuery.
     */
    private View mParentView;
    /**
     * Master switch: when false, autocomplete returns at once, the filter hands back the current
     * suggestions untouched, and publishResults does nothing.
     */
    private boolean mIsSearchEnabled = true;
    /**
     * Set by setIsSearchable and reset to true by every setParams variant.
     */
    private boolean mIsSearchable = true;
    private OnTextUpdateListener mOnTextUpdateListener;

    /**
     * Returns a new, unconfigured object on every call rather than a shared instance.
     */
    public AutoCompleteAdapterUtil getInstance() {
        return new AutoCompleteAdapterUtil();
    }

    public void setOnTextUpdateListener(OnTextUpdateListener onTextUpdateListener) {
        mOnTextUpdateListener = onTextUpdateListener;
    }

    public void setIsSearchable(boolean isSearchable) {
        this.mIsSearchable = isSearchable;
    }

    /**
     * Clears mParentView so progress goes through mAQuery, and re-enables both search flags. Call
     * it before getAutocompleteAdapter, which passes mActivity to the adapter as its context.
     */
    public void setParams(FragmentActivity activity, AQuery aQuery, String url, int layoutId, AutoCompleteResponseListener responseListener) {
        mActivity = activity;
        mAQuery = aQuery;
        mParentView = null;
        mUrl = url;
        mLayoutId = layoutId;
        mResponseListener = responseListener;
        mIsSearchable = true;
        mIsSearchEnabled = true;
    }

    /**
     * Leaves mAQuery as it was; progress calls use the given view because mParentView is now
     * non-null.
     */
    public void setParamsWView(FragmentActivity activity, View view, String url, int layoutId, AutoCompleteResponseListener responseListener) {
        mActivity = activity;
        mParentView = view;
        mUrl = url;
        mLayoutId = layoutId;
        mResponseListener = responseListener;
        mIsSearchable = true;
        mIsSearchEnabled = true;
    }

    /**
     * Unlike setParams, it leaves mParentView untouched, so a view set earlier by setParamsWView
     * still takes priority for the progress view.
     */
    public void setParamsWithPracticeId(FragmentActivity activity, AQuery aQuery, String url, String practiceId,
                                        int layoutId, AutoCompleteResponseListener responseListener) {
        mActivity = activity;
        mAQuery = aQuery;
        mUrl = url;
        mPracticeId = practiceId;
        mLayoutId = layoutId;
        mResponseListener = responseListener;
        mIsSearchable = true;
        mIsSearchEnabled = true;
    }

    public void setSearchEnabled(boolean isSearchEnabled) {
        mIsSearchEnabled = isSearchEnabled;
    }

    /**
     * Each call builds a new adapter on the current mActivity, which also replaces mTimer.
     */
    public AutoCompleteTextAdapter getAutocompleteAdapter() {
        return new AutoCompleteTextAdapter(mActivity);
    }

    private boolean isValidAct() {
        return mActivity != null;
    }

    /**
     * publishResults also calls this on the main thread at the end of each enabled filter pass.
     */
    public void hideProgressView() {
        if (mParentView != null) {
            AutoCompleteUtil.hideAutoTvProgWView(mParentView, mLayoutId);
        } else {
            AutoCompleteUtil.hideAutoCompleteProgressView(mAQuery, mLayoutId);
        }
    }

    /**
     * Called from the filter's background thread, so it posts the work to the UI thread; without
     * an activity nothing is shown.
     */
    private void showProgressView() {
        if (isValidAct()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mParentView != null) {
                        AutoCompleteUtil.showAutoTvProgWView(mParentView, mLayoutId);
                    } else {
                        AutoCompleteUtil.showAutoCompleteProgressView(mAQuery, mLayoutId);
                    }
                }
            });
        }
    }

    /**
     * Runs on the filter's background thread. With empty input and local suggestions it answers
     * from those. Otherwise it requests mUrl plus the input and passes the raw string response,
     * with the data listener, to mResponseListener.
     */
    private void autocomplete(final ArrayList<AutoCompleteObject> localSuggestions, final String input,
                              final AutoCompleteDataListener autoCompleteDataListener) {
        if (!mIsSearchEnabled) {
            return;
        }
        String autoCompleteResponse;
        // Empty input: offer copies of the local suggestions instead of querying the service
        if (!TextUtils.isTextValid(input) && ListUtil.isValidList(localSuggestions)) {
            if (autoCompleteDataListener != null) {
                autoCompleteDataListener.setRequiredData(getClonedObjs(localSuggestions));
            }
            return;
        }

        // When the static FaxUtil.sIsToForFax flag is set, the typed text goes through
        // FaxUtil.unMaskFax before it is appended.
        String url = mUrl + (FaxUtil.sIsToForFax ? FaxUtil.unMaskFax(input) : input) + "";
        // Both BaseService helpers take the URL built so far and return the one that is actually
        // requested.
        if (TextUtils.isTextValid(mPracticeId)) {
            url = BaseService.getTimeZoneOffSetWPractice(url, mPracticeId);
        } else {
            url = BaseService.getTimeZoneOffSet(url);
        }
        autoCompleteResponse = ServiceUtil.getInstance().getServiceResponseAsString(url);
        // Without a response listener the response is dropped and the data listener is never
        // called, so the filter's isSearching flag is not reset.
        if (mResponseListener != null) {
            mResponseListener.serviceResponse(autoCompleteResponse, autoCompleteDataListener);
        }
    }

    /**
     * Replaces only the base URL; later searches use it and all other configuration stays.
     */
    public void updateDynamicUrl(String url) {
        this.mUrl = url;
    }

    /**
     * Shows rows from its own suggestions list rather than ArrayAdapter's internal list, because
     * getCount and getItem are overridden to read suggestions.
     */
    public class AutoCompleteTextAdapter extends ArrayAdapter<AutoCompleteObject> implements Filterable {
        private final LayoutInflater mInflater;
        /**
         * suggestions is replaced as a whole by the filter callback; localSuggestionsList comes
         * only from setLocalSuggestions and may stay null.
         */
        private ArrayList<AutoCompleteObject> suggestions = new ArrayList<>(), localSuggestionsList;

        AutoCompleteTextAdapter(Context context) {
            // The platform one-line layout only satisfies the superclass constructor; getView
            // inflates its own row layout.
            super(context, android.R.layout.simple_dropdown_item_1line);
            mInflater = LayoutUtil.getLayoutInflater(context);
            mTimer = new Timer();
        }

        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public AutoCompleteObject getItem(int position) {
            // Returns null for an empty list, for a position past the end, and when the lookup
            // throws.
            try {
                if (ListUtil.isValidList(suggestions) && position < suggestions.size()) {
                    return suggestions.get(position);
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = convertView;
            final AutoCompleteObject i = getItem(position);

            // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
            // when convertView is null.
            if (v == null) {
                holder = new ViewHolder();
                v = mInflater.inflate(R.layout.autocomplete_text, parent, false);
                holder.textViewName = (TextView) v.findViewById(R.id.autocomplete_name);
                holder.medCodeTv = (TextView) v.findViewById(R.id.tv_med_code);
                holder.textViewSecondName = (TextView) v.findViewById(R.id.autocomplete_codeText);
                holder.patStatusTv = (TextView) v.findViewById(R.id.autocomplete_pat_status);
                holder.imgSearchedProvider = (RoundedImageView) v.findViewById(R.id.imgSearchedProvider);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Also serves as the null check, since getItem can return null.
            if (i instanceof AutoCompleteObject) {
                try {
                    if (TextUtils.isValidValues(i.name)) {
                        // Builds the name plus a space, then the schedule text in red. For
                        // example, name "Aspirin" and scheduleStr "(C-II)" show as "Aspirin
                        // (C-II)", with only "(C-II)" red.
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append(i.name).append(" ");
                        if (TextUtils.isTextValid(i.scheduleStr)) {
                            SpannableString scheduleStr = new SpannableString
                                    (TextUtils.getValidText(i.scheduleStr));
                            scheduleStr.setSpan(new ForegroundColorSpan(Color.RED), 0, i.scheduleStr.length(), 0);
                            ssb.append(scheduleStr);
                        }
                        holder.textViewName.setText(ssb, TextView.BufferType.SPANNABLE);
                    }

                    // Each optional line is hidden first and shown only when its field has a
                    // value, so a recycled row does not keep the previous item's line.
                    holder.medCodeTv.setVisibility(View.GONE);
                    if (TextUtils.isTextValid(i.rxCUI)) {
                        holder.medCodeTv.setVisibility(View.VISIBLE);
                        holder.medCodeTv.
                                setText(TextUtils.getValidText(i.rxCUI));
                    }

                    holder.textViewSecondName.setVisibility(View.GONE);
                    if (TextUtils.isValidValues(i.speciality)) {
                        holder.textViewSecondName.setText(i.speciality);
                        holder.textViewSecondName.setTextColor(ColorUtil.getBColor(holder.textViewSecondName.getContext()));
                        ListItemUtil.showViews(holder.textViewSecondName);
                    }

                    holder.patStatusTv.setVisibility(View.GONE);
                    // Only items whose itemData is a Patient get the status line: the inactive
                    // reason followed by what PatientUtil.getDeceasedDate returns, in red.
                    if (i.itemData instanceof Patient) {
                        Patient patient = (Patient) i.itemData;
                        if (patient.isValidInActiveReason()) {
                            String status = TextUtils.getValidText(patient.getInactiveReasonNew());
                            status = status + PatientUtil.getDeceasedDate(status, patient.deceasedDate);
                            holder.patStatusTv.setText(status);
                            holder.patStatusTv.setTextColor(ColorUtil.getColor(holder.patStatusTv.getContext(),
                                    com.zaltero.sdk.R.color.red));
                            ListItemUtil.showViews(holder.patStatusTv);
                        }
                    }

                    // The male picture is the default. The female one is chosen for gender
                    // "female", which is read from the gender field when imageId is set, or from
                    // itemData through ListUtil.getKeyByVal when only ptImageId is set.
                    int resourceDrawable = R.drawable.male_contact_picture_circle;
                    if (TextUtils.isTextValid(i.imageId)) {
                        if (TextUtils.areTwoStringEqual(i.gender, "female")) {
                            resourceDrawable = R.drawable.female_contact_picture_circle;
                        }
                        holder.imgSearchedProvider.setImageResource(resourceDrawable);
                        ListItemUtil.showViews(holder.imgSearchedProvider);
                    } else if (TextUtils.isTextValid(i.ptImageId)) {
                        if (TextUtils.areTwoStringEqual(ListUtil.getKeyByVal(i.itemData, "gender"), "female")) {
                            resourceDrawable = R.drawable.female_contact_picture_circle;
                        }
                        holder.imgSearchedProvider.setImageResource(resourceDrawable);
                        ListItemUtil.showViews(holder.imgSearchedProvider);
                    }

                } catch (Exception ex) {
                }
            }
            return v;
        }

        /**
         * The data callback may hand over null; this restores an empty list so the following
         * size() calls succeed.
         */
        private void initSuggestions() {
            if (suggestions == null) {
                suggestions = new ArrayList<>();
            }
        }

        @Override
        public Filter getFilter() {
            // Android runs performFiltering on a worker thread and publishes its results on the
            // main thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(final CharSequence charSequence) {
                    FilterResults filterResults = new FilterResults();
                    if (!mIsSearchEnabled) {
                        if (suggestions != null) {
                            filterResults.values = suggestions;
                            filterResults.count = suggestions.size();
                        }
                    } else {
                        // Null or empty text yields empty results and leaves suggestions as they
                        // are.
                        if (charSequence != null && charSequence.length() > 0) {
                            try {
                                // Empties the visible list while the new request runs; the
                                // notification goes through mUiHandler because this code is off
                                // the main thread.
                                suggestions.clear();
                                mUiHandler.post(() -> notifyDataSetInvalidated());
                                if (getInstance().mIsSearchable) {
                                    // Only the first pass starts a direct request; it marks
                                    // isSearching before showing progress and searching.
                                    if (!isSearching) {
                                        isSearching = true;
                                        showProgressView();
                                        // The callback writes into the same FilterResults object
                                        // this method returns, so publishResults sees the count as
                                        // it stands when it runs.
                                        AutoCompleteDataListener autoCompleteDataListener = (suggestions) -> {
                                            AutoCompleteTextAdapter.this.suggestions = suggestions;
                                            initSuggestions();
                                            filterResults.values = AutoCompleteTextAdapter.this.suggestions;
                                            filterResults.count = AutoCompleteTextAdapter.this.suggestions.size();
                                            // Clearing the flag here lets the next filter pass
                                            // start a direct request again.
                                            isSearching = false;
                                        };
                                        autocomplete(localSuggestionsList, charSequence.toString(), autoCompleteDataListener);
                                    } else {
                                        if (mTimer != null) {
                                            try {
                                                mTimer.cancel();
                                            } catch (Exception ex) {
                                                //ignore
                                            }
                                            mTimer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    showProgressView();
                                                    AutoCompleteDataListener autoCompleteDataListener = (suggestions) -> {
                                                        AutoCompleteTextAdapter.this.suggestions = suggestions;
                                                        initSuggestions();
                                                        filterResults.values = AutoCompleteTextAdapter.this.suggestions;
                                                        filterResults.count = AutoCompleteTextAdapter.this.suggestions.size();
                                                    };
                                                    autocomplete(localSuggestionsList, charSequence.toString(), autoCompleteDataListener);
                                                }
                                            }, DELAY);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults Results) {
                    // While search is disabled nothing is refreshed or reported, and the progress
                    // view is not hidden either.
                    if (!mIsSearchEnabled) {
                        return;
                    }
                    if (isValidAct()) {
                        // runOnUiThread runs the block at once when already on the main thread,
                        // which is where publishResults is delivered.
                        mActivity.runOnUiThread(() -> {
                            try {
                                // getCount reads suggestions, so clear() only empties
                                // ArrayAdapter's unused base list, and notifyDataSetChanged
                                // redraws rows from suggestions; with no results the list is
                                // invalidated instead.
                                if (Results != null && Results.count > 0) {
                                    AutoCompleteTextAdapter.this.clear();
                                    AutoCompleteTextAdapter.this.notifyDataSetChanged();
                                } else {
                                    AutoCompleteTextAdapter.this.notifyDataSetInvalidated();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            hideProgressView();
                            // The listener hears the text after each enabled pass, only when
                            // TextUtils.isValidValues accepts it.
                            if (mOnTextUpdateListener != null &&
                                    TextUtils.isValidValues(charSequence + "")) {
                                mOnTextUpdateListener.onUpdateText(charSequence + "");
                            }
                        });
                    }
                }
            };
        }

        /**
         * The list is kept by reference; autocomplete offers clones of its items, not the items
         * themselves.
         */
        public void setLocalSuggestions(ArrayList<AutoCompleteObject> localSuggestions) {
            this.localSuggestionsList = localSuggestions;
        }

        public ArrayList<AutoCompleteObject> getLocalSuggestions() {
            return localSuggestionsList;
        }
    }

    /**
     * Holds the row's views in the row tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView textViewName;
        TextView textViewSecondName;
        RoundedImageView imgSearchedProvider;
        TextView medCodeTv;
        TextView patStatusTv;
    }

    /**
     * Returns new objects so items shown in the dropdown are separate from the local list. The
     * clones are shallow, so list fields such as strengthObjList stay shared. The result is empty
     * when ListUtil.isValidList rejects the input.
     */
    private static ArrayList<AutoCompleteObject> getClonedObjs(ArrayList<AutoCompleteObject> localSuggestions) {
        ArrayList<AutoCompleteObject> autoCompleteObjectList = new ArrayList<>();
        if (ListUtil.isValidList(localSuggestions)) {
            for (AutoCompleteObject obj : localSuggestions) {
                if (!autoCompleteObjectList.contains(obj)) {
                    autoCompleteObjectList.add(obj.clone());
                }
            }
        }
        return autoCompleteObjectList;
    }
}
