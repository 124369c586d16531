/*
 * Builds and drives a provider search block on a screen. setSearchLayoutData stores the hint, the
 * required flag, the callback and an AQuery over the root view, and returns a SearchLayout. Its
 * setSearchLayout looks up the views, picks a search URL and suggestion parser from the
 * ProviderSearchType, and returns a DefaultProvider for later updates. Views, flags and the
 * callback live in the outer instance, so the nested classes read and write the same state.
 * Choosing a suggestion or preloading a provider hides the text field and shows a panel with name
 * and specialty. The remove icon reverses that and then calls onCrossClick.
 */
package util.utilities.providerSearchUtil;

import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import models.Provider;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.FloatLabeledEditText;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;

// Use this class to add layout in your xml for search provider and its data
public class ProviderSearchLayoutUtil {
    /**
     * Shown as the floating hint. The activity overload keeps this default when no valid hint is
     * passed, while the AQuery overload always overwrites it, even with null.
     */
    private String mHint = "Search provider";
    private AutoCompleteTextView autoTvProviders;
    private boolean mIsRequired;
    private View mRootView;
    /**
     * When true, the keyboard is hidden as soon as a non-empty suggestion list arrives. It is read
     * at response time, so it can change after setup.
     */
    private boolean mIsKeyboardDown = false;

    private TextView tvSearchedProvider;
    private TextView tvProviderSpeciality;
    private RoundedImageView imgSearchedProvider;
    private LinearLayout llProviderPanel;

    private AQuery mAQuery;
    private ImageView imgRemoveProvider;
    /**
     * Remembered so setSpecialityId can rebuild the URL for the current type later.
     */
    private ProviderSearchType mProviderSearchType;
    private ProviderSearchResponseCallback mCallback;
    /**
     * Read only while building the DEFAULT URL, so it must be set before setSearchLayout or
     * setProviderSearchType to take effect.
     */
    private boolean mIsForHandOff = false;


    /**
     * Returns a fresh helper on each call; no instance is shared between screens.
     */
    public static ProviderSearchLayoutUtil getInstance() {
        return new ProviderSearchLayoutUtil();
    }

    /**
     * Returns null when activity is null, and then nothing is stored. An invalid hint leaves the
     * current hint in place. The AQuery is scoped to the view found by rootViewId, so later id
     * lookups search only inside it.
     */
    public SearchLayout setSearchLayoutData(String hint, FragmentActivity activity, @IdRes int rootViewId,
                                            boolean required, ProviderSearchResponseCallback callback) {
        if (activity == null) {
            return null;
        }
        if (TextUtils.isAnyValidValues(hint)) {
            mHint = hint;
        }
        mIsRequired = required;
        mRootView = activity.findViewById(rootViewId);
        mAQuery = new AQuery(activity, mRootView);
        this.mCallback = callback;
        return new SearchLayout();
    }

    /**
     * For callers that already hold an AQuery. It returns null on a null aQuery, and otherwise
     * also resets the keyboard and hand-off flags to false. mRootView is left as it was, which
     * matters to updateRequired.
     */
    public SearchLayout setSearchLayoutData(String hint, AQuery aQuery, boolean required, ProviderSearchEventCallback callback) {
        if (aQuery == null) {
            return null;
        }
        mHint = hint;
        mIsRequired = required;
        mAQuery = aQuery;
        this.mCallback = callback;
        mIsKeyboardDown = false;
        mIsForHandOff = false;
        return new SearchLayout();
    }

    /**
     * Drops the callback so selections and remove clicks stop reaching the caller; the layout
     * otherwise keeps working.
     */
    public void clearListener() {
        mCallback = null;
    }

    @NonNull
    private ArrayList<AutoCompleteObject> getSuggestionList(ProviderSearchType providerSearchType, String response) {
        if (providerSearchType == null) {
            return new ArrayList<>();
        }
        switch (providerSearchType) {
            case PRIMARY_PROVIDER:
            case REFERRING_PROVIDER:
            case REFERRING_PROVIDER_NEW:
                return ProviderUtil.getPriRefSuggestionList(response);
            case RENDERING_PROVIDER:
            case ATTENDING_NURSE:
            case DEFAULT:
                return ProviderUtil.getProviderSuggestionList(response);
        }
        return new ArrayList<>(0);
    }

    /**
     * Builds the suggestion request URL for a type. Primary and referring searches embed the user
     * token, rendering and nurse searches pass 1 and 2 to ProviderUtil.getDocUrl, and DEFAULT
     * fills the token, a hand-off flag and an empty third slot. Any other type gives an empty
     * string. The type must not be null, because a switch on a null enum throws
     * NullPointerException.
     */
    private String getProviderTypeUrl(ProviderSearchType providerSearchType) {
        String url = "";
        String isHandOff = "";
        switch (providerSearchType) {
            case PRIMARY_PROVIDER:
            case REFERRING_PROVIDER:
                url = String.format(Urls.searchPrimaryReferringSearchUrl(), AppData.getUserToken());
                return url;
            case REFERRING_PROVIDER_NEW:
                url = String.format(Urls.searchExternalReferringUrl(), AppData.getUserToken());
                return url;
            case RENDERING_PROVIDER:
                return ProviderUtil.getDocUrl("1", "");
            case ATTENDING_NURSE:
                return ProviderUtil.getDocUrl("2", "");
            case DEFAULT:
                // The flag is "1" with hand-off on and an empty string otherwise.
                isHandOff = !mIsForHandOff ? "" : "1";
                url = String.format(Urls.searchProviderDoctorUrl(), AppData.getUserToken(), isHandOff, "");
        }
        return url;
    }

    /**
     * Recolors the whole hint, from 0 to its length, with the normal or the disabled color. It
     * returns early when the hint is invalid or mAQuery is unset. The frame is found through the
     * passed aQuery, but the color is resolved through mAQuery.
     */
    private void updateHintColor(AQuery aQuery, boolean isEnable) {
        if (!TextUtils.isValidValues(mHint) || mAQuery == null) {
            return;
        }
        FrameLayout frameLayout = (FrameLayout) aQuery.id(R.id.mtvProviders).getView();
        FloatLabeledEditText autoCompleteFloatLabeled = frameLayout.findViewById(R.id.autoCompleteFloatLabeled);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        SpannableString spannableString = new SpannableString(mHint);

        if (isEnable) {
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mAQuery.getContext(), R.color.summary_text_color)),
                    0, mHint.length(), 0);
            stringBuilder.append(spannableString);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mAQuery.getContext(), R.color.disable_auto_complete_color)),
                    0, mHint.length(), 0);
            stringBuilder.append(spannableString);
        }
        autoCompleteFloatLabeled.setHint(stringBuilder);
    }

    /**
     * Wraps the configured outer instance, owns the suggestion adapter, and listens for clicks on
     * the remove icon.
     */
    public class SearchLayout implements View.OnClickListener {
        private final AutoCompleteAdapterUtil adapterUtil;

        private SearchLayout() {
            adapterUtil = new AutoCompleteAdapterUtil();
            // Fails fast when setSearchLayoutData never stored an AQuery, since every view lookup
            // below goes through it.
            ThrowNullException();
        }

        private void ThrowNullException() {
            if (mAQuery == null) {
                throw new NullPointerException("You must set data before set search layout.");
            }
        }

        /**
         * Same as passing ProviderSearchType.DEFAULT.
         */
        public DefaultProvider setSearchLayout() {
            return setSearchLayout(ProviderSearchType.DEFAULT);
        }

        /**
         * Must run before the other SearchLayout and DefaultProvider methods that touch views,
         * because initViews here fills the view fields. The type is stored and its URL handed to
         * the adapter. The adapter and item listener are attached only when the field was found.
         */
        public DefaultProvider setSearchLayout(ProviderSearchType providerSearchType) {
            mProviderSearchType = providerSearchType;

            initViews();
            String providerTypeUrl = getProviderTypeUrl(providerSearchType);
            // For each response the parser is picked from the type passed here, not from
            // mProviderSearchType, so a later setProviderSearchType changes only the URL. The list
            // is handed on even when empty, and the keyboard is hidden only for a non-empty list
            // with the keyboard flag on.
            adapterUtil.setParams(getActivity(), mAQuery, providerTypeUrl, R.id.mtvProviders, (response, listener) -> {
                ArrayList<AutoCompleteObject> providerArray = getSuggestionList(providerSearchType, response);
                if (ListUtil.isValidList(providerArray)) {
                    if (mIsKeyboardDown) {
                        KeyBoardUtil.hideKeyboard(autoTvProviders);
                    }
                }
                listener.setRequiredData(providerArray);
            });
            if (autoTvProviders != null) {
                autoTvProviders.setAdapter(adapterUtil.getAutocompleteAdapter());
                // Selections are ignored while the field is disabled. Otherwise the pick fills the
                // panel, swaps the field for the panel and hides the keyboard, and only then
                // notifies the callback, if one is set.
                AutoCompleteUtil.setItemListener(autoTvProviders, obj -> {
                    if (autoTvProviders.isEnabled()) {
                        ProviderSearchModel providerData = ProviderSearchModel.setProviderData(obj);
                        setProviderData(providerData);
                        toggleAutocompleteView(false);
                        Util.hideKeyboard(autoTvProviders);
                        if (mCallback != null) {
                            mCallback.onProviderSearchCallback(providerData);
                        }
                    }
                });
            }
            return new DefaultProvider();
        }

        /**
         * Unlike enableDisableLayout, this also recolors the hint. resetFields only brings the
         * field back into view and does not clear its text. Nothing happens before initViews has
         * found the field.
         */
        public void enableDisableSearchLayout(boolean isEnable, boolean resetFields) {
            if (autoTvProviders != null) {
                autoTvProviders.setEnabled(isEnable);
                updateHintColor(mAQuery, isEnable);
                if (resetFields) {
                    toggleAutocompleteView(true);

                }
            }
        }

        public void requestFocus() {
            if (autoTvProviders != null) {
                autoTvProviders.requestFocus();
            }
        }

        /**
         * Looks up every view through mAQuery and wires the remove icon to this listener.
         */
        private void initViews() {
            autoTvProviders = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, mHint,
                    mIsRequired);

            tvSearchedProvider = mAQuery.id(R.id.tvSearchedProviderName).getTextView();
            tvProviderSpeciality = mAQuery.id(R.id.tvSearchedProviderRole).getTextView();
            TextView textProviderHint = mAQuery.id(R.id.text_provider_hint).getTextView();
            imgSearchedProvider = (RoundedImageView) mAQuery.id(R.id.imgSearchedProvider).getView();
            llProviderPanel = (LinearLayout) mAQuery.id(R.id.llProviderPanel).getView();
            imgRemoveProvider = mAQuery.id(R.id.imgRemoveProvider).getImageView();
            imgRemoveProvider.setOnClickListener(this);
            // Derives the label above the panel from the hint by removing each "Search" and
            // trimming: the default "Search provider" becomes "provider". An empty result leaves
            // the label untouched, and a required search adds the red star.
            String hiText = TextUtils.isValidValues(mHint) ? mHint.replace("Search", "") : "";
            String hint = hiText.trim();
            if (TextUtils.isValidValues(hint)) {
                textProviderHint.setText(mIsRequired ? TextUtils.getTextWithRedStar(hint) : hint);
            }
        }

        /**
         * Each view is filled only if it was found, and a null model changes nothing. The picture
         * is always the same default drawable, whatever the provider.
         */
        public void setProviderData(ProviderSearchModel providerData) {
            if (providerData != null) {
                if (tvSearchedProvider != null) {
                    tvSearchedProvider.setText(providerData.getProviderName());
                }
                if (tvProviderSpeciality != null) {
                    tvProviderSpeciality.setText(providerData.getProviderSpecialty());
                }
                if (imgSearchedProvider != null) {
                    imgSearchedProvider.setImageResource(R.drawable.male_contact_picture_circle);
                }
            }
        }

        /**
         * Needs all three views; if any is missing or the provider is null, it shows the search
         * field instead.
         */
        public void setSelectedProviderData(Provider providerData) {
            if (providerData != null && tvSearchedProvider != null && tvProviderSpeciality != null
                    && imgSearchedProvider != null) {
                // The name falls back from name to first plus last name, then to empty text. With
                // no name, first name X and last name Y it shows "X Y"; with only a first name it
                // shows nothing.
                String providerName = TextUtils.isTextValid(providerData.name) ? providerData.name :
                        TextUtils.isTextValid(providerData.firstName) && TextUtils.isTextValid(providerData.lastName) ?
                                providerData.firstName + " " + providerData.lastName : "";
                tvSearchedProvider.setText(providerName);
                String speciality = (TextUtils.isTextValid(providerData.specialty)) ? providerData.specialty : "";
                tvProviderSpeciality.setText(speciality);
                imgSearchedProvider.setImageResource(R.drawable.male_contact_picture_circle);
            } else {
                toggleAutocompleteView(true);
            }

        }

        /**
         * True shows the field and its trailing image and hides the panel, and false does the
         * reverse.
         */
        public void toggleAutocompleteView(boolean isShow) {
            if (isShow) {
                if (llProviderPanel != null) {
                    llProviderPanel.setVisibility(View.GONE);
                }
                mAQuery.id(R.id.mtvProviders).visible();
                AutoCompleteUtil.showAutoCompleteImage(mAQuery, R.id.mtvProviders);
            } else {
                if (llProviderPanel != null) {
                    llProviderPanel.setVisibility(View.VISIBLE);
                }
                mAQuery.id(R.id.mtvProviders).gone();
                AutoCompleteUtil.hideAutoCompleteImage(mAQuery, R.id.mtvProviders);
            }
        }

        /**
         * Null when the AQuery context is not a FragmentActivity, and the adapter then receives
         * null.
         */
        private FragmentActivity getActivity() {
            if (mAQuery != null && mAQuery.getContext() instanceof FragmentActivity) {
                return (FragmentActivity) mAQuery.getContext();
            }
            return null;
        }

        @Override
        public void onClick(View v) {
            // Only the remove icon is handled. The layout is reset before the callback gets
            // onCrossClick, so the caller already sees the search field back.
            if (v.getId() == R.id.imgRemoveProvider) {
                resetLayout();
                if (mCallback != null) {
                    mCallback.onCrossClick();
                }
            }
        }

        /**
         * Requires setSearchLayout to have run, since autoTvProviders is used without a null
         * check.
         */
        public void resetLayout() {
            autoTvProviders.setText("");
            toggleAutocompleteView(true);
        }

        /**
         * INVISIBLE keeps the icon's space in the panel, so the rest of the panel does not shift.
         */
        public void hideCross() {
            if (imgRemoveProvider != null) {
                imgRemoveProvider.setVisibility(View.INVISIBLE);
            }
        }

        public void showCross() {
            if (imgRemoveProvider != null) {
                imgRemoveProvider.setVisibility(View.VISIBLE);
            }
        }

        public AutoCompleteTextView getAutoComplete() {
            return autoTvProviders;
        }

        public void setKeyBoardDown(boolean keyBoardDown) {
            mIsKeyboardDown = keyBoardDown;
        }

        public void setForHandOff(boolean isForHandOff) {
            mIsForHandOff = isForHandOff;
        }

        /**
         * Returned by setSearchLayout, for preloading a provider and changing search settings
         * after the views are wired.
         */
        public class DefaultProvider {

            /**
             * Runs 150 ms later on the calling thread's looper. A model with a valid name fills
             * and shows the panel. Otherwise the field is emptied, the adapter's progress view is
             * hidden, focus is cleared a further 300 ms later, and the search field is shown.
             */
            public void setDefaultProvider(ProviderSearchModel modelData) {
                new Handler(Looper.myLooper()).postDelayed(() -> {
                    if (modelData != null && TextUtils.isTextValid(modelData.getProviderName())) {
                        setProviderData(modelData);
                        toggleAutocompleteView(false);
                    } else {
                        if (autoTvProviders != null) {
                            autoTvProviders.setText("");
                            if (adapterUtil != null) {
                                adapterUtil.hideProgressView();
                            }
                            autoTvProviders.postDelayed(autoTvProviders::clearFocus, 300);
                        }
                        toggleAutocompleteView(true);
                    }
                }, 150);
            }

            /**
             * Same delayed flow for a Provider, but any non-null provider counts, even one with no
             * name.
             */
            public void setSelectedProvider(Provider modelData) {
                new Handler(Looper.myLooper()).postDelayed(() -> {
                    if (modelData != null) {
                        setSelectedProviderData(modelData);
                        toggleAutocompleteView(false);
                    } else {
                        if (autoTvProviders != null) {
                            autoTvProviders.setText("");
                            if (adapterUtil != null) {
                                adapterUtil.hideProgressView();
                            }
                            autoTvProviders.postDelayed(autoTvProviders::clearFocus, 300);
                        }
                        toggleAutocompleteView(true);
                    }
                }, 150);
            }

            /**
             * Rebuilds the hint with or without the required mark. It searches mRootView, which
             * only the activity overload of setSearchLayoutData sets.
             */
            public void updateRequired(boolean required) {
                FloatLabeledEditText autoCompleteFloatLabeled = mRootView.findViewById(R.id.autoCompleteFloatLabeled);
                if (TextUtils.isValidValues(mHint)) {
                    Spanned spannedString = Util.getSpannedString(mAQuery.getContext(), mHint, required);
                    autoCompleteFloatLabeled.setHint(spannedString);
                }
            }

            /**
             * Inserts a specialty filter before the keyword parameter of the current type's URL.
             * Example: base&keyword= with id 7 becomes base&speciality_id=7&keyword=. The URL must
             * contain &keyword=, and nothing changes before a type is stored.
             */
            public void setSpecialityId(String specialityId) {
                if (mProviderSearchType != null) {
                    String providerTypeUrl = getProviderTypeUrl(mProviderSearchType);
                    String opening = providerTypeUrl.substring(0, providerTypeUrl.indexOf("&keyword=")) + "&speciality_id=" + specialityId + "&keyword=";
                    adapterUtil.updateDynamicUrl(opening);
                }
            }

            /**
             * Returns empty text when the field was never found.
             */
            public String getAutoTvText() {
                String autoText = "";
                if (autoTvProviders != null) {
                    autoText += autoTvProviders.getText().toString();
                }
                return autoText;
            }

            /**
             * A null type is ignored. Only the request URL follows the new type, because the
             * parser stays the one captured in setSearchLayout.
             */
            public void setProviderSearchType(ProviderSearchType providerSearchType) {
                if (providerSearchType != null) {
                    mProviderSearchType = providerSearchType;
                    String providerTypeUrl = getProviderTypeUrl(mProviderSearchType);
                    if (adapterUtil != null) {
                        adapterUtil.updateDynamicUrl(providerTypeUrl);
                    }
                }
            }

            /**
             * Like enableDisableSearchLayout, but it leaves the hint color as it is.
             */
            public void enableDisableLayout(boolean isEnable, boolean resetFields) {
                if (autoTvProviders != null) {
                    autoTvProviders.setEnabled(isEnable);
                    if (resetFields) {
                        toggleAutocompleteView(true);
                    }
                }

            }
        }
    }
}
