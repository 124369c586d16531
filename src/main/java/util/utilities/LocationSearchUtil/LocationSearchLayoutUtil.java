/*
 * Builds and wires a location autocomplete field inside a container view, and reports the picked
 * location through LocationSearchResponseCallback. The class is a lazily created singleton, so
 * hint, required flag, AQuery binder and callback are shared by every caller, and each
 * setSearchLayoutData call overwrites them. Callers chain three steps: setSearchLayoutData stores
 * that state and returns a SearchLayout, setSearchLayout creates the field and adapter and returns
 * a DefaultLocation, and setDefaultLocation optionally prefills a value. The adapter fetches
 * suggestions from the location search URL and hands each response to getLocationSuggestionList
 * for parsing.
 */
package util.utilities.LocationSearchUtil;

import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.FloatLabeledEditText;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;

public class LocationSearchLayoutUtil {

    private AQuery mAQuery;
    private AutoCompleteTextView autoTvLocation;
    private boolean mIsRequired;
    /**
     * Defaults to "Location" and keeps the last accepted hint across calls, because the instance
     * is shared.
     */
    private String mHint = "Location";
    private LocationSearchResponseCallback mCallback;

    private static LocationSearchLayoutUtil _instance;

    private LocationSearchLayoutUtil() {
    }

    public static LocationSearchLayoutUtil getInstance() {
        if (_instance == null) {
            _instance = new LocationSearchLayoutUtil();
        }

        return _instance;
    }

    /**
     * Returns null for a null context. An invalid hint leaves the previous mHint in place instead
     * of resetting it. The binder is rooted at the container view, so later view ids are looked up
     * inside that container.
     */
    public SearchLayout setSearchLayoutData(String hint, FragmentActivity context, int containerId, boolean isRequired, LocationSearchResponseCallback callback) {
        if (context == null) return null;
        if (TextUtils.isAnyValidValues(hint))
            mHint = hint;
        this.mIsRequired = isRequired;
        View view = context.findViewById(containerId);
        this.mAQuery = new AQuery(context, view);
        this.mCallback = callback;

        return new SearchLayout();
    }

    /**
     * Any parse exception is logged, and the items built before it are returned; a response that
     * fails at once gives an empty list, never null.
     */
    private ArrayList<AutoCompleteObject> getLocationSuggestionList(final String jsonResponse) {
        ArrayList<AutoCompleteObject> locationList = new ArrayList<>();
        try {
            JSONArray jsonArray = GsonUtil.getData(jsonResponse);

            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> prLocationHashMap = new HashMap();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AutoCompleteObject locationObj = AutoCompleteObject.getAutoCompleteObj();
                locationObj.id = GsonUtil.getId(jsonObject);
                locationObj.name = GsonUtil.getLocation(jsonObject);
                locationObj.location = GsonUtil.getName(jsonObject);
                locationList.add(locationObj);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        return locationList;
    }

    /**
     * Colors the whole hint with one span, using one color when enabled and another when disabled.
     * It does nothing when the hint is invalid or no binder is set.
     */
    private void updateHintColor(AQuery binder, boolean isValid) {
        if (!TextUtils.isValidValues(mHint) || mAQuery == null) return;
        FrameLayout layout = (FrameLayout) binder.id(R.id.auto_location_search_layout).getView();
        FloatLabeledEditText mRequestCaptureFloatLabeled = layout.findViewById(R.id.autoCompleteFloatLabeled);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder();

        SpannableString text = new SpannableString(mHint);
        if (isValid) {
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mAQuery.getContext(), R.color.summary_text_color)), 0, mHint.length(), 0);
            ssbuilder.append(text);
        } else {
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mAQuery.getContext(), R.color.disable_auto_complete_color)), 0, mHint.length(), 0);
            ssbuilder.append(text);
        }
        mRequestCaptureFloatLabeled.setHint(ssbuilder);
    }

    public class SearchLayout {
        private String Exception_MSG = "You must set data before set search layout.";
        private AutoCompleteAdapterUtil adapterUtil;

        /**
         * The guard throws NullPointerException when the outer binder is missing.
         * setSearchLayoutData always sets the binder before building a SearchLayout, so that path
         * never throws.
         */
        private SearchLayout() {
            adapterUtil = new AutoCompleteAdapterUtil();
            ThrowNullException();
        }

        private void ThrowNullException() {
            if (mAQuery == null) {
                throw new NullPointerException(Exception_MSG);
            }
        }

        public DefaultLocation setSearchLayout() {
            // initViews must run first, because the adapter and item listener below are attached
            // to autoTvLocation, which it creates.
            initViews();

            // The URL template's format placeholder is filled with the current user token.
            String autoUrl = String.format(Urls.getLocationSearchUrl(), AppData.getUserToken());

            adapterUtil.setParams(
                    getActivity(),
                    mAQuery,
                    autoUrl,
                    R.id.auto_location_search_layout,
                    ((response, autoCompleteDataListener) -> autoCompleteDataListener.setRequiredData(getLocationSuggestionList(response))));

            autoTvLocation.setAdapter(adapterUtil.getAutocompleteAdapter());

            // On selection the item is copied into a LocationModel and the field is locked with
            // the name shown. The keyboard is then hidden and the callback, if any, is notified.
            AutoCompleteUtil.setItemListener(autoTvLocation, object -> {
                LocationModel obj = new LocationModel();
                obj.id = object.id;
                obj.name = object.name;
                obj.location = object.location;
                setLocationSearchValues(obj);
                Util.hideKeyboard(autoTvLocation);
                if (mCallback != null)
                    mCallback.onLocationSearchCallback(obj);
            });

            return new DefaultLocation();
        }

        public void requestFocus() {
            if (autoTvLocation != null)
                autoTvLocation.requestFocus();
        }

        private void initViews() {
            autoTvLocation = AutoCompleteUtil
                    .getFloatingAutoCompleteTv(mAQuery, R.id.auto_location_search_layout, mHint, mIsRequired);
            autoTvLocation.setText("");
        }

        private void setLocationData(LocationModel obj) {
            if (obj == null || autoTvLocation == null) return;
            setLocationSearchValues(obj);

        }

        /**
         * Search is switched off only for the duration of setText and the caret reset, then
         * switched back on. The field becomes non-focusable until the cross is tapped. The tap
         * restores touch focus, clears the text and calls onCrossClick.
         */
        void setLocationSearchValues(LocationModel obj) {
            if (obj != null && autoTvLocation != null) {
                adapterUtil.setSearchEnabled(false);
                autoTvLocation.setText(obj.name);
                autoTvLocation.setFocusable(false);
                autoTvLocation.setSelection(0);
                adapterUtil.setSearchEnabled(true);
                AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.auto_location_search_layout, true, () -> {
                    autoTvLocation.setFocusableInTouchMode(true);
                    autoTvLocation.setText("");
                    if (mCallback != null) mCallback.onCrossClick();
                });
            }
        }

        /**
         * Returns null when there is no binder or no context. The cast expects the binder's
         * context to be a FragmentActivity.
         */
        private FragmentActivity getActivity() {
            if (mAQuery != null) {
                FragmentActivity activity = (FragmentActivity) mAQuery.getContext();
                if (activity != null) {
                    return activity;
                }
            }
            return null;
        }

        void hideCross() {
            AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.auto_location_search_layout);
        }

        /**
         * Requires setSearchLayout to have run, since autoTvLocation is only created in initViews.
         */
        public void enableView(boolean isEnabled) {
            autoTvLocation.setEnabled(isEnabled);
            updateHintColor(mAQuery, isEnabled);
        }

        public AutoCompleteTextView getLocAutoComplete() {
            return autoTvLocation;
        }

        /**
         * Before initViews has run, returns "" instead of failing.
         */
        public String getAutoCompleteText() {
            if (autoTvLocation != null) {
                return autoTvLocation.getText().toString();
            } else {
                return "";
            }
        }

        public class DefaultLocation {

            public void setDefaultLocation(LocationModel model) {
                // The Handler is bound to the calling thread's Looper and runs the work after 150
                // ms. A non-null model fills and locks the field, while null resets it: the text
                // is cleared, the cross hidden and any progress view stopped.
                new Handler().postDelayed(() -> {
                    if (model != null) {
                        setLocationData(model);
                    } else {
                        if (autoTvLocation != null) {
                            autoTvLocation.setFocusableInTouchMode(true);
                            autoTvLocation.setText("");
                            hideCross();
                            if (adapterUtil != null)
                                adapterUtil.hideProgressView();
                        }
                    }
                }, 150);
            }
        }
    }
}
