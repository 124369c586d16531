/*
 * Wires a vaccine search autocomplete field into an activity's layout. setSearchLayoutData stores
 * the activity, hint, required flag, vaccine-type filter and callback in a lazily created
 * singleton, then returns a SearchLayout. setSearchLayout builds the field and points an adapter
 * helper at a URL made from the user token, category id and optional active filter, and the JSON
 * responses are parsed into suggestions. Picking a suggestion, or posting default data, fills the
 * field and shows a cross icon that clears it, with results reported through
 * VaccineSearchResponseCallback. The inner objects read and write the outer singleton's fields, so
 * they share one view, category and callback.
 */
package fragments.Immunization.Util;

import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import fragments.Immunization.models.VaccineSearchModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.FloatLabeledEditText;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.InstantAutoComplete;

/**
 * Only one instance exists, so each call to setSearchLayoutData replaces the activity, view, hint
 * and callback that earlier SearchLayout objects also read.
 */
public class VaccineSearchLayoutUtil {

    private FragmentActivity mContext;
    private AQuery mAQuery;
    /**
     * Default label, kept unless setSearchLayoutData receives a valid hint.
     */
    private String mHint = "Vaccine";
    /**
     * Id of the autocomplete container inside the searched view, passed to every AutoCompleteUtil
     * and adapter call.
     */
    int LAYOUT_ID = R.id.auto_vaccine_search_layout;
    private InstantAutoComplete autoTvVaccine;
    private VaccineSearchResponseCallback mCallback;

    /**
     * Read by the response handler; when true and the category id is not valid, a toast is shown
     * and the suggestion list is empty.
     */
    private boolean mIsCategoryIdRequired;
    private boolean mIsRequired;
    /**
     * Last category given to setSearchLayout or setCategoryId; clearing through setDefaultData
     * sets it to "0".
     */
    private String mCategoryId;
    private VaccineTypeEnum mVaccineType;

    private static VaccineSearchLayoutUtil _instance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static VaccineSearchLayoutUtil getInstance() {
        if (_instance == null)
            _instance = new VaccineSearchLayoutUtil();
        return _instance;
    }


    /**
     * creates the object of the class with UI views
     *
     * @param context       current parent activity
     * @param searchHint    set the hint for search edit text
     * @param searchLayout  set the view of current activity to handle click and other data
     * @param isRequired    field is mandatory or not ( '*' will show on hint )
     * @param isCategoryRequired not used; the category check always stays off
     * @param vaccineType vaccine type
     * @param callback      callback of search item when suggestion list selected and when clicked on cross icon.
     * @return object of the class
     */
    public SearchLayout setSearchLayoutData(FragmentActivity context, String searchHint, int searchLayout,
                                            boolean isRequired, boolean isCategoryRequired,
                                            VaccineTypeEnum vaccineType, VaccineSearchResponseCallback callback) {
        // With no activity, nothing is stored and the caller gets null instead of a SearchLayout.
        if (context == null)
            return null;
        if (TextUtils.isAnyValidValues(searchHint))
            mHint = searchHint;
        mVaccineType = vaccineType;
        mContext = context;
        mIsRequired = isRequired;
        this.mIsCategoryIdRequired = false;
        View view = context.findViewById(searchLayout);
        // AQuery is rooted at the found view, so LAYOUT_ID lookups search inside it.
        mAQuery = new AQuery(context, view);
        mCallback = callback;
        // mAQuery was just set, so the SearchLayout constructor check passes here.
        return new SearchLayout();
    }

    /**
     * Fills the Urls template with the token, category id and filter, in that order; for example
     * ACTIVE adds "&active=1", INACTIVE adds "&active=0", and ALL adds an empty string so no
     * filter is sent.
     */
    private String getVaccineUrl(final String categoryId) {
        String active = "";
        if (mVaccineType != VaccineTypeEnum.ALL) {
            active = "&active=" + (mVaccineType == VaccineTypeEnum.ACTIVE ? "1" : "0");
        }
        return String.format(Urls.getImmunizationsVaccineSearchUrl(),
                AppData.getUserToken(), categoryId, active);
    }

    /**
     * Turns each object in the response's data array into a suggestion that carries the parsed
     * VaccineSearchModel as item data and its title as display text; on any exception it logs and
     * returns the items parsed so far, which may be none.
     */
    private ArrayList<AutoCompleteObject> getSuggestionList(String response) {
        ArrayList<AutoCompleteObject> searchItems = new ArrayList<>();
        try {
            Gson gson = GsonUtil.getGson();
            JSONArray jsonArray = GsonUtil.getData(response);
            int lengthOfJsonArr = jsonArray.length();
            for (int innerCount = 0; innerCount < lengthOfJsonArr; innerCount++) {
                JSONObject jObjItemDetails = jsonArray.getJSONObject(innerCount);
                VaccineSearchModel model = gson.fromJson(jObjItemDetails.toString(), VaccineSearchModel.class);
                searchItems.add(AutoCompleteObject.getAutoObject(model, "", model.title));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return searchItems;
    }


    /**
     * Enabled shows the hint from Util.getSpannedString, which includes the required marker;
     * disabled shows the plain hint colored with the disabled color.
     */
    private void updateHintColor(final AQuery autoAquery, final boolean enabled) {
        if (TextUtils.isValidValues(mHint) && mAQuery != null) {
            // Expects the LAYOUT_ID view to be a FrameLayout containing autoCompleteFloatLabeled.
            FrameLayout autoView = (FrameLayout) autoAquery.id(LAYOUT_ID).getView();
            FloatLabeledEditText mFloatingLabelEditText = (FloatLabeledEditText) autoView.findViewById(R.id.autoCompleteFloatLabeled);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString str1 = new SpannableString(mHint);
            if (enabled) {
                str1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mAQuery.getContext(), R.color.summary_text_color)), 0, mHint.length(), 0);
                builder.append(str1);
                mFloatingLabelEditText.setHint(Util.getSpannedString(mContext, mHint, mIsRequired));
            } else {
                str1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mAQuery.getContext(), R.color.disable_auto_complete_color)), 0, mHint.length(), 0);
                builder.append(str1);
                mFloatingLabelEditText.setHint(builder);
            }
        }
    }

    /**
     * Handle returned by setSearchLayoutData; as an inner class it works on the outer singleton's
     * fields.
     */
    public class SearchLayout {
        private VaccineSearchModel mSelectedVaccine;
        private String Exception_MSG = "You must set data before set search layout.";
        private boolean isEnabled;

        public boolean isEnabled() {
            return isEnabled;
        }

        /**
         * Throws NullPointerException when no AQuery has been set, meaning setSearchLayoutData has
         * not been called successfully.
         */
        private void ThrowNullException() {
            if (mAQuery == null)
                throw new NullPointerException(Exception_MSG);
        }

        /**
         * setSearchLayout configures this helper and setCategoryId later changes its URL.
         */
        private AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();

        private SearchLayout() {
            ThrowNullException();
        }

        /**
         * <p>
         * Sets the search layout with ItemList Adapter which must be the list of AutoCompleteObject model.
         * Call this method after calling setSearchLayoutData.
         * </p>
         *
         * @return helper to set the default vaccine data
         */
        public DefaultVaccine setSearchLayout() {
            return setSearchLayout("");
        }

        /**
         * <p>
         * Sets the search layout with ItemList Adapter which must be the list of AutoCompleteObject model.
         * Call this method after calling setSearchLayoutData.
         * </p>
         *
         * @return helper to set the default vaccine data
         */
        public DefaultVaccine setSearchLayout(String categoryID) {
            // Must run first: it assigns autoTvVaccine, which setAdapter and the item listener
            // below rely on.
            initViews();
            mCategoryId = categoryID;
            String url = getVaccineUrl(categoryID);
            adapterUtil.setParams(getActivity(), mAQuery, url, LAYOUT_ID,
                    (response, runnable) -> {
                        if (mIsCategoryIdRequired && !TextUtils.isValidValues(mCategoryId)) {
                            ToastUtil.getInstance().showToastMsg(mContext, "Please select Category");
                            runnable.setRequiredData(new ArrayList<>());
                        } else {
                            runnable.setRequiredData(getSuggestionList(response));
                        }
                    });
            autoTvVaccine.setAdapter(adapterUtil.getAutocompleteAdapter());
            // On a pick the field is filled and the keyboard is hidden before the callback runs,
            // so the callback sees the field already set.
            AutoCompleteUtil.setItemListener(autoTvVaccine, autoCompleteObject -> {
                VaccineSearchModel vaccineSearchModel = (VaccineSearchModel) autoCompleteObject.itemData;
                setSearchValues(vaccineSearchModel);
                Util.hideKeyboard(autoTvVaccine);
                if (mCallback != null) {
                    mCallback.onVaccineSearchCallback(vaccineSearchModel);
                }
            });
            return new DefaultVaccine();
        }


        /**
         * Rebuilds the URL with the new category and passes it to the adapter for later queries,
         * without recreating the field.
         */
        public void setCategoryId(String categoryId) {
            if (adapterUtil != null) {
                mCategoryId = categoryId;
                String url = getVaccineUrl(categoryId);
                adapterUtil.updateDynamicUrl(url);
            }
        }

        public void requestFocus() {
            if (autoTvVaccine != null)
                autoTvVaccine.requestFocus();
        }

        public void hideCross() {
            AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, LAYOUT_ID);
        }

        /**
         * Requires setSearchLayout to have run, since autoTvVaccine is used without a null check.
         * Enabling restores touch focus while disabling removes focus; isClear empties the text;
         * the hint color follows the new state.
         */
        public void enableDisableSearchLayout(boolean isEnabled, boolean isClear) {
            this.isEnabled = isEnabled;
            AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, LAYOUT_ID);
            autoTvVaccine.setEnabled(isEnabled);
            if (isEnabled)
                autoTvVaccine.setFocusableInTouchMode(true);
            else
                autoTvVaccine.setFocusable(false);
            if (isClear)
                autoTvVaccine.setText("");
            updateHintColor(mAQuery, isEnabled);

        }

        /**
         * Gets the floating autocomplete inside LAYOUT_ID with the hint and required marker, and
         * starts it empty and unselected.
         */
        private void initViews() {
            autoTvVaccine = AutoCompleteUtil.getInstantFloatingAutoCompleteTv(mAQuery, LAYOUT_ID, mHint, mIsRequired);
            autoTvVaccine.setText("");
            autoTvVaccine.setIsDataSelected(false);
        }


        /**
         * Ignores a null model or a field not yet created.
         */
        private void setVaccineData(VaccineSearchModel vaccineSearchModel) {
            if (vaccineSearchModel == null) {
                return;
            }
            if (autoTvVaccine == null) {
                return;
            }
            setSearchValues(vaccineSearchModel);
        }

        /**
         * Shows a chosen vaccine: stores it as selected, shows its title, makes the field
         * unfocusable so it cannot be typed over, stops the progress view and shows the cross.
         */
        public void setSearchValues(VaccineSearchModel model) {
            if (model == null) {
                return;
            }
            if (autoTvVaccine == null) {
                return;
            }
            mSelectedVaccine = model;
            autoTvVaccine.setText(TextUtils.getValidText(model.title));
            autoTvVaccine.setFocusable(false);
            // Places the cursor at the start so the beginning of a long title stays visible.
            autoTvVaccine.setSelection(0);
            autoTvVaccine.setIsDataSelected(true);
            if (adapterUtil != null)
                adapterUtil.hideProgressView();
            // Cross click restores touch focus, clears the text, calls onCrossClick, then marks
            // the field unselected.
            AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, LAYOUT_ID, true, () -> {
                autoTvVaccine.setFocusableInTouchMode(true);
                autoTvVaccine.setText("");
                if (mCallback != null)
                    mCallback.onCrossClick();
                autoTvVaccine.setIsDataSelected(false);
            });
        }

        /**
         * Returns the AQuery context as a FragmentActivity, or null when no AQuery or context
         * exists.
         */
        private FragmentActivity getActivity() {
            if (mAQuery != null) {
                FragmentActivity context = (FragmentActivity) mAQuery.getContext();
                if (context != null) {
                    return context;
                }
            }
            return null;
        }

        /**
         * Returned by setSearchLayout so a caller can optionally preload a value.
         */
        public class DefaultVaccine {

            public void setDefaultData(VaccineSearchModel vaccineSearchModel) {

                // Runs 150 ms later on the calling thread's Looper. A model is shown as a pick but
                // without calling the callback. Null clears the selection, text and progress view
                // and resets the category to "0".
                new Handler().postDelayed(() -> {
                    if (vaccineSearchModel != null)
                        setVaccineData(vaccineSearchModel);
                    else {
                        if (autoTvVaccine != null) {
                            mSelectedVaccine = null;
                            autoTvVaccine.setFocusableInTouchMode(true);
                            autoTvVaccine.setText("");
                            autoTvVaccine.setIsDataSelected(false);
                            if (adapterUtil != null)
                                adapterUtil.hideProgressView();
                            mCategoryId = "0";
                        }
                    }
                }, 150);


            }
        }
    }
}
