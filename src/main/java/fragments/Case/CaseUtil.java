/*
 * Builds the case-list filter widgets (a From/To date pair, a reason text field, case-type and
 * status spinners, and provider search boxes) and reports each user change to one static
 * OnCaseSearchBaseListener. It also wraps CaseService requests whose results are stored into
 * singleton models before a per-instance listener is told. The static builders inflate views with
 * the activity kept in the static mActivity field, so setActivity, getSearchView,
 * getAdvanceSearchView or getDefaultSearchView must run before builders such as
 * getCaseTypeSpinnerView are called directly. Initial field values come from the
 * CaseListSearchModel singleton. Spinner options come from CaseSettingsModel, which
 * loadCaseSetting fills. Request callbacks are named by string in CallBack, so those method names
 * and strings must change together.
 */
package fragments.Case;

import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.Case.listeners.OnCaseSearchBaseListener;
import fragments.Case.model.ApptCalendar;
import fragments.Case.model.CalForDateModel;
import fragments.Case.model.CaseListSearchModel;
import fragments.Case.model.CaseOBGynae;
import fragments.Case.model.CaseProvider;
import fragments.Case.model.CaseSettingsModel;
import fragments.Case.model.CaseSettingsModel.CaseFilter;
import fragments.Case.model.CaseSettingsModel.CaseMultiGest;
import fragments.Case.model.CaseType;
import fragments.Case.model.OBPatientDataModel;
import fragments.Case.services.CaseService;
import fragments.OBGynae.interfaces.OnLoadEddListener;
import fragments.encounter.listeners.OnLoadDataListener;

import java.util.ArrayList;

import listener.OnPassDataListener;
import listener.inputField.InputTextWatcher;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.FloatLabeledEditText;
import util.utilities.LayoutUtil;
import util.utilities.RefusalsUtil.models.RefusalReason;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Static members are shared by every caller, while the listener fields are per instance.
 * getInstance returns a new object each time, so two concurrent requests made through separate
 * instances cannot overwrite each other's listener.
 */
public class CaseUtil {

    public static final String CREATE_ENC_LABEL = "Create Encounter";
    public static final String EDIT_CASE = "Edit Case";
    public static final String CREATE_LABEL = "Create Case";

    /**
     * Last activity handed in by setActivity or one of the entry builders. Every builder that
     * calls getActivity inflates with it, and only getReasonSearchView checks it for null,
     * returning null in that case.
     */
    private static FragmentActivity mActivity;
    public static final String FROM = "From";
    public static final String TO = "To";
    /**
     * getDisableEdText compares its hint with this value, ignoring case. A field labelled this way
     * is prefilled with today's date when no default is given, and that value is reported at once
     * through onFromDateSelection.
     */
    public static final String DATE = "Date";
    public static final String FILTER_REFERRALS = "Filter Referrals";
    public static final String FILTER_CASE = "Filter Case";
    /**
     * Static flag that records only what the last setAddCaseFragLive call passed; nothing in this
     * class sets it on its own.
     */
    private static boolean isAddCaseFragLive;
    /**
     * These keys are matched case-insensitively against CaseFilter.key in getSearchView and
     * getDefaultCaseFilter to choose which widget or filter applies.
     */
    public static String REASON = "reason";
    public static String OPEN_DATE = "open_date";
    public static String CASE_TYPE = "case_type";
    public static String RENDERING_PROVIDER = "rendering_provider";
    public static String REFERRING_PROVIDER = "referring_provider";
    public static String STATUS = "status";
    public static final String ADD_CASE_ACTION = "ADD_CASE_LIST_ACTION";
    public static final String DEFAULT_SLOT_TIME = "10:00 AM";
    public static final String DIRECTION_CASE_LISTING = "direction_case_listing";
    public static final String FROM_ADD_CASE = "fromAddCase";
    public static final String FROM_APPOINTMENT = "fromAppointment";
    /**
     * Each request type stores its listener here when the request is made, and its callback reads
     * it later. A second request of the same type on the same instance before the first returns
     * replaces the listener, so both results reach the newer one.
     */
    private OnLoadEddListener mOnLoadEddListener;
    private OnLoadDataListener mOnLoadDataListener;
    private OnLoadDataListener mOnLoadOBPatientListener;
    private OnLoadDataListener mOnLoadCalForDateListener;
    private OnLoadDataListener onLoadDataListener;
    public static final String FOLLOWING_APPOINTMENTS = "Following appointments";
    public static final String PREGNANCY_SLUG = "pregnancy";
    public static final String REFERRING = "referring";
    public static final String RENDERING = "rendering";


    /**
     * Returns a fresh object rather than a shared one, because the request callbacks are bound to
     * the instance that started the request and read that instance's listener fields.
     */
    public static CaseUtil getInstance() {
        return new CaseUtil();
    }


    /**
     * Delegates the match to TextUtils.isValidDir with FROM_ADD_CASE. isFromAppt below does the
     * same with FROM_APPOINTMENT.
     */
    public static boolean isFromAddCase(String directions) {
        return TextUtils.isValidDir(directions, FROM_ADD_CASE);
    }

    public static boolean isFromAppt(String directions) {
        return TextUtils.isValidDir(directions, FROM_APPOINTMENT);
    }


    /**
     * Single receiver for every filter event. The view listeners read this field when the event
     * fires, not when the view is built, so setting a new callback redirects events from views
     * that already exist.
     */
    private static OnCaseSearchBaseListener mCaseSearchDataCallback;

    public static void setCaseSearchDataCallback(OnCaseSearchBaseListener caseSearchListener) {
        mCaseSearchDataCallback = caseSearchListener;
    }


    /**
     * Picks one filter widget by the filter's key. A null filter or an unrecognised key returns
     * null, and data.key must not be null. The case-type spinner is built without a custom list,
     * so its selections go to onDropDownSelection. Both spinners get weight 1 so they size within
     * a row.
     */
    public static View getSearchView(FragmentActivity activity, CaseFilter data) {
        mActivity = activity;
        if (data != null) {
            if (data.key.equalsIgnoreCase(OPEN_DATE)) {
                return getOpenDateSearchView();
            } else if (data.key.equalsIgnoreCase(REASON)) {
                return getReasonSearchView("Search");
            } else if (data.key.equalsIgnoreCase(CASE_TYPE)) {
                return getCaseTypeSpinnerView(true, "Select", false, 1f, "", null, null);
            } else if (data.key.equalsIgnoreCase(RENDERING_PROVIDER)) {
                return getProviderSearchView(CaseListSearchModel.getInstance().mRenderingProvider, "Search Rendering Provider", false, true);
            } else if (data.key.equalsIgnoreCase(REFERRING_PROVIDER)) {
                return getProviderSearchView(CaseListSearchModel.getInstance().mReferringProvider, "Search Referring Provider", false, false);
            } else if (data.key.equalsIgnoreCase(STATUS)) {
                return getStatusSpinnerView(1f);
            }
        }

        return null;
    }


    /**
     * Stacks every filter vertically, with text labels above the date pair and the two spinners.
     * The spinners are built with weight 0, so they keep the params from inflation, which are null
     * because the parent is null, and addView supplies this vertical layout's defaults. Building
     * both provider views reports each default provider at build time.
     */
    public static View getAdvanceSearchView(FragmentActivity activity) {

        mActivity = activity;

        LinearLayout containerLayout = new LinearLayout(getActivity());
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setLayoutParams(getDefaultLayoutParams(0f));


        View openHintTV = getLabelTextView(activity, "Open Date");
        View openDateView = getOpenDateSearchView();

        View caseTypeHintTV = getLabelTextView(activity, "Case Type");
        View caseTypeSpinnerView = getCaseTypeSpinnerView(true, "Select", false, 0f, "", null, null);

        View caseStatusHintTV = getLabelTextView(activity, "Case Status");
        View caseStatusSpinnerView = getStatusSpinnerView(0f);

        View reasonView = getReasonSearchView("Reason");
        View renderingView = getProviderSearchView(CaseListSearchModel.getInstance().mRenderingProvider, "Search Rendering Provider", false, true);
        View referringView = getProviderSearchView(CaseListSearchModel.getInstance().mReferringProvider, "Search Referring Provider", false, false);

        containerLayout.addView(openHintTV);
        containerLayout.addView(openDateView);

        containerLayout.addView(caseTypeHintTV);
        containerLayout.addView(caseTypeSpinnerView);

        containerLayout.addView(caseStatusHintTV);
        containerLayout.addView(caseStatusSpinnerView);

        containerLayout.addView(reasonView);
        containerLayout.addView(renderingView);
        containerLayout.addView(referringView);

        return containerLayout;
    }


    /**
     * Returns null when no activity is set. Each keystroke sends the full current text to
     * onReasonSearch, so clearing the field reports an empty string.
     */
    private static View getReasonSearchView(String hint) {

        FloatLabeledEditText newRoot = null;
        if (getActivity() != null) {
            newRoot = (FloatLabeledEditText) LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.floating_label_input_layout, null, false);
            newRoot.setHint(Util.getSpannedString(getActivity(), hint, false));
            EditText etFloating = (EditText) newRoot.findViewById(R.id.etFloating);
            etFloating.setSingleLine(true);
            etFloating.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
            etFloating.setMaxLines(1);
            // The stored reason is restored only when TextUtils.isAnyValidValues accepts it.
            // Otherwise the field starts empty.
            if (TextUtils.isAnyValidValues(CaseListSearchModel.getInstance().reason)) {
                etFloating.setText(CaseListSearchModel.getInstance().reason);
            }

            // The watcher is attached after the restored text is set, so restoring a saved reason
            // does not fire a search by itself.
            etFloating.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                    if (mCaseSearchDataCallback != null) {
                        mCaseSearchDataCallback.onReasonSearch(cs.toString());
                    }

                }
            });


            // Weight 0 gives full width. Bottom gravity lines the field up with the lower edge of
            // its row.
            LinearLayout.LayoutParams layoutParams = getDefaultLayoutParams(0f);
            layoutParams.gravity = Gravity.BOTTOM;
            newRoot.setLayoutParams(layoutParams);
        }
        return newRoot;
    }


    /**
     * Works in two modes. With customList null, options come from the case types in
     * CaseSettingsModel and a chosen CaseType goes to onDropDownSelection. Otherwise options come
     * from customList, whose dataItem values must be RefusalReason, and a choice goes to
     * onPassDataListener. The cross button clears the stored case type and reports null in both
     * modes.
     */
    public static View getCaseTypeSpinnerView(boolean showCross, String hint, boolean required, float weight, String defaultKey, ArrayList<SpinnerItem> customList, OnPassDataListener onPassDataListener) {

        View newRoot = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.custom_spinner_layout, null, false);
        FloatLabeledEditText etFloating = (FloatLabeledEditText) newRoot.findViewById(R.id.floatLabelSpinner);
        MaterialSpinner spinner = etFloating.getSpinner();

        etFloating.setHint(Util.getSpannedString(getActivity(), hint, required));
        ImageView imgDateCross = (ImageView) newRoot.findViewById(R.id.imgDateCross);

        imgDateCross.setOnClickListener(v -> {

            CaseListSearchModel.getInstance().mCaseType = null;
            if (mCaseSearchDataCallback != null) {
                mCaseSearchDataCallback.onDropDownSelection(null);
            }
            spinner.setText("");
        });

        // Empty text always hides the cross. The cross is shown for non-empty text only when
        // showCross is true.
        spinner.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    imgDateCross.setVisibility(View.GONE);
                } else {
                    if (showCross) {
                        imgDateCross.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        // The cast depends on the mode: CaseType for the settings list and RefusalReason for a
        // custom list. An item whose dataItem is null is ignored.
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinner, customList == null ? getCaseTypeSpinnerData() : customList, new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem item) {

                if (customList == null) {

                    CaseType data = (CaseType) item.dataItem;

                    if (mCaseSearchDataCallback != null && data != null) {
                        mCaseSearchDataCallback.onDropDownSelection(data);
                    }
                } else {
                    RefusalReason data = (RefusalReason) item.dataItem;
                    if (onPassDataListener != null && data != null) {
                        onPassDataListener.setSelectedData(data);
                    }
                }


            }
        });
        // When both defaults apply, the stored case type's title is set after defaultKey, so it is
        // the last default given to the spinner.
        if (TextUtils.isTextValid(defaultKey)) {
            SpinnerUtil.setSpinnerDefaultData(spinner, defaultKey);
        }

        if (CaseListSearchModel.getInstance().mCaseType != null) {
            SpinnerUtil.setSpinnerDefaultData(spinner, CaseListSearchModel.getInstance().mCaseType.title);
        }

        // With weight 0 the inflated layout params, which are null, are kept and the parent's
        // defaults apply.
        if (weight > 0f) {
            newRoot.setLayoutParams(getDefaultLayoutParams(weight));
        }


        return newRoot;
    }

    /**
     * Behaves like getCaseTypeSpinnerView. providerList takes the place of customList, so its
     * items must carry RefusalReason data, and the cross still clears the stored case type and
     * calls onDropDownSelection.
     */
    public static View getCaseTypeSpinnerViewClinical(boolean showCross, String hint, boolean required, float weight, String defaultKey, ArrayList<SpinnerItem> providerList, OnPassDataListener onPassDataListener) {

        View newRoot = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.custom_spinner_layout, null, false);
        FloatLabeledEditText etFloating = (FloatLabeledEditText) newRoot.findViewById(R.id.floatLabelSpinner);
        MaterialSpinner spinner = etFloating.getSpinner();

        etFloating.setHint(Util.getSpannedString(getActivity(), hint, required));
        ImageView imgDateCross = (ImageView) newRoot.findViewById(R.id.imgDateCross);

        imgDateCross.setOnClickListener(v -> {

            CaseListSearchModel.getInstance().mCaseType = null;
            if (mCaseSearchDataCallback != null) {
                mCaseSearchDataCallback.onDropDownSelection(null);
            }
            spinner.setText("");
        });

        spinner.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    imgDateCross.setVisibility(View.GONE);
                } else {
                    if (showCross) {
                        imgDateCross.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        SpinnerUtil.setSpinnerAdapter(getActivity(), spinner, providerList == null ? getCaseTypeSpinnerData() : providerList, new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem item) {

                if (providerList == null) {

                    CaseType data = (CaseType) item.dataItem;

                    if (mCaseSearchDataCallback != null && data != null) {
                        mCaseSearchDataCallback.onDropDownSelection(data);
                    }
                } else {
                    RefusalReason data = (RefusalReason) item.dataItem;
                    if (onPassDataListener != null && data != null) {
                        onPassDataListener.setSelectedData(data);
                    }
                }


            }
        });
        if (TextUtils.isTextValid(defaultKey)) {
            SpinnerUtil.setSpinnerDefaultData(spinner, defaultKey);
        }

        if (CaseListSearchModel.getInstance().mCaseType != null) {
            SpinnerUtil.setSpinnerDefaultData(spinner, CaseListSearchModel.getInstance().mCaseType.title);
        }

        if (weight > 0f) {
            newRoot.setLayoutParams(getDefaultLayoutParams(weight));
        }


        return newRoot;
    }

    /**
     * Status spinner fed by CaseSettingsModel.statusList. Each CaseFilter is shown by its value,
     * and the chosen one goes to onCaseStatusSelection. There is no showCross switch, so any
     * non-empty text shows the cross, and tapping it clears the stored status.
     */
    public static View getStatusSpinnerView(float weight) {

        View newRoot = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.custom_spinner_layout, null, false);
        FloatLabeledEditText etFloating = (FloatLabeledEditText) newRoot.findViewById(R.id.floatLabelSpinner);
        MaterialSpinner spinner = etFloating.getSpinner();

        etFloating.setHint(Util.getSpannedString(getActivity(), "Select", false));
        ImageView imgDateCross = (ImageView) newRoot.findViewById(R.id.imgDateCross);

        imgDateCross.setOnClickListener(v -> {
            CaseListSearchModel.getInstance().mCaseStatus = null;
            mCaseSearchDataCallback.onCaseStatusSelection(null);
            spinner.setText("");
        });

        spinner.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    imgDateCross.setVisibility(View.GONE);
                } else {
                    imgDateCross.setVisibility(View.VISIBLE);
                }
            }
        });


        SpinnerUtil.setSpinnerAdapter(getActivity(), spinner, getStatusSpinnerData(), item -> {

            CaseFilter data = (CaseFilter) item.dataItem;

            if (mCaseSearchDataCallback != null && data != null) {
                mCaseSearchDataCallback.onCaseStatusSelection(data);
            }

        });

        // Restores the saved status by its value, which is the same text used as the spinner title
        // in getStatusSpinnerData.
        if (CaseListSearchModel.getInstance().mCaseStatus != null) {
            SpinnerUtil.setSpinnerDefaultData(spinner, CaseListSearchModel.getInstance().mCaseStatus.value);
        }
        if (weight > 0f) {
            newRoot.setLayoutParams(getDefaultLayoutParams(weight));
        }

        return newRoot;
    }


    /**
     * Requires CaseSettingsModel's response to be loaded first (see caseSettingsCallBack). One
     * item is made per case type, in list order, with the title under the "title" display key and
     * the CaseType kept as dataItem for the click handler.
     */
    private static ArrayList<SpinnerItem> getCaseTypeSpinnerData() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();

        for (CaseType data : CaseSettingsModel.getInstance().response.data.caseTypes) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.dataItem = data;
            spinnerItem.displayItem.put("title", data.title);

            spinnerItems.add(spinnerItem);
        }
        return spinnerItems;
    }

    /**
     * Same pattern as the case-type list, but it shows CaseFilter.value as the title.
     */
    private static ArrayList<SpinnerItem> getStatusSpinnerData() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();

        for (CaseFilter data : CaseSettingsModel.getInstance().response.data.statusList) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.dataItem = data;
            spinnerItem.displayItem.put("title", data.value);

            spinnerItems.add(spinnerItem);
        }
        return spinnerItems;
    }

    /**
     * Same pattern for the multiple-gestation options, keyed by their title.
     */
    public static ArrayList<SpinnerItem> getMultiGestSpData() {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();

        for (CaseMultiGest data : CaseSettingsModel.getInstance().response.data.multipleGestation) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.dataItem = data;
            spinnerItem.displayItem.put("title", data.title);

            spinnerItems.add(spinnerItem);
        }
        return spinnerItems;
    }

    /**
     * Sets the activity, then reuses the reason field with a custom hint. Edits in it are still
     * reported through onReasonSearch.
     */
    public static View getDefaultSearchView(FragmentActivity activity, String hint) {

        mActivity = activity;
        return getReasonSearchView(hint);
    }

    /**
     * isRendering picks both the search layout type (RENDERING_PROVIDER or REFERRING_PROVIDER_NEW)
     * and which listener method receives selections. The cross handler clears the matching
     * provider in CaseListSearchModel before reporting null, so a rebuilt view will not restore
     * it.
     */
    public static View getProviderSearchView(ProviderSearchModel defaultProvider, String hint, boolean required, boolean isRendering) {

        View searchLayout = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.provider_search_layout, null, false);
        AQuery aqf = new AQuery(getActivity(), searchLayout);

        ProviderSearchEventCallback searchEventCallback = new ProviderSearchEventCallback() {
            @Override
            public void onProviderSearchCallback(ProviderSearchModel modelData) {

                if (mCaseSearchDataCallback != null && isValidSearchDataListener()) {
                    if (isRendering) {
                        mCaseSearchDataCallback.onRenderingProviderSearch(modelData);
                    } else {
                        mCaseSearchDataCallback.onReferringProviderSearch(modelData);
                    }
                }
            }

            @Override
            public void onCrossClick() {

                if (isValidSearchDataListener()) {

                    if (isRendering) {
                        CaseListSearchModel.getInstance().mRenderingProvider = null;
                        mCaseSearchDataCallback.onRenderingProviderSearch(null);
                    } else {
                        CaseListSearchModel.getInstance().mReferringProvider = null;
                        mCaseSearchDataCallback.onReferringProviderSearch(null);
                    }
                }

            }
        };

        // ProviderSearchLayoutUtil is configured against this layout through the AQuery wrapper,
        // then the chosen search type and the starting provider are applied in that order.
        ProviderSearchLayoutUtil.getInstance()
                .setSearchLayoutData(hint, aqf, required, searchEventCallback)
                .setSearchLayout(isRendering ? ProviderSearchType.RENDERING_PROVIDER : ProviderSearchType.REFERRING_PROVIDER_NEW)
                .setDefaultProvider(defaultProvider);

        // default callback
        if (mCaseSearchDataCallback != null) {
            mCaseSearchDataCallback.onRenderingProviderSearch(defaultProvider);
        }

        // Weight 1 gives a wrap-content width that shares spare space in a row.
        searchLayout.setLayoutParams(getDefaultLayoutParams(1f));

        return searchLayout;
    }

    /**
     * A plain null check on the shared callback, also used by the cross handler before it calls
     * the callback.
     */
    private static boolean isValidSearchDataListener() {
        return mCaseSearchDataCallback != null;
    }


    /**
     * Because the hint is Date, getDisableEdText prefills the field with defaultDate or today and
     * reports it via onFromDateSelection. Each tap opens the picker and then registers a fresh
     * date-set hook on the shared DateTimePickerUtil, so the latest tap's selectListener receives
     * the EditText once a date is chosen.
     */
    public static View getDateSearchView(boolean required, String defaultDate, View.OnClickListener selectListener, View.OnClickListener crossClick) {

        View dateLayout = getDisableEdText(getActivity(), "Date", required, defaultDate, v -> {

            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, true);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                if (selectListener != null) {
                    selectListener.onClick(v);
                }
            });
        }, crossClick);


        return dateLayout;
    }

    /**
     * Same as getDateSearchView, but the field is always mandatory and isPast is passed to the
     * picker in place of the fixed false.
     */
    public static View getDateSearchViewClinical(String defaultDate, View.OnClickListener selectListener, View.OnClickListener crossClick, boolean isPast) {

        View dateLayout = getDisableEdText(getActivity(), "Date", true, defaultDate, v -> {

            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, isPast, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                if (selectListener != null) {
                    selectListener.onClick(v);
                }
            });
        }, crossClick);


        return dateLayout;
    }


    /**
     * From/To pair in one horizontal row, prefilled from CaseListSearchModel.fromDate and toDate.
     * Their hints are not Date, so empty defaults stay empty and nothing is reported at build
     * time. A picked date or a cross tap is reported through setFromListener.
     */
    private static View getOpenDateSearchView() {

        LinearLayout containerLayout = new LinearLayout(getActivity());
        containerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams request = getDefaultLayoutParams(0f);
        // The 5-pixel top and bottom margins apply only to the row. Each date field gets its own
        // margins from getDefaultLayoutParams(1f).
        request.setMargins(0, 5, 0, 5);
        containerLayout.setLayoutParams(request);
        containerLayout.setGravity(Gravity.BOTTOM);

        View startDate = getDisableEdText(getActivity(), FROM, false, CaseListSearchModel.getInstance().fromDate, v -> {

            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                setFromListener(v, false, true);
            });

        }, view -> setFromListener(view, true, true));

        View endDate = getDisableEdText(getActivity(), TO, false, CaseListSearchModel.getInstance().toDate, v -> {

            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                setFromListener(v, false, false);
            });
        }, view -> setFromListener(view, true, false));

        containerLayout.addView(startDate);
        containerLayout.addView(endDate);

        return containerLayout;
    }

    /**
     * The cast holds because getDisableEdText passes its EditText to both the tap and cross
     * listeners. Example: a cross tap on To calls this with (field, true, false), which empties
     * the field and then calls onToDateSelection(""). When no callback is set, nothing happens,
     * not even the clearing.
     */
    private static void setFromListener(View v, boolean isCross, boolean isStartDate) {
        EditText etFloating = (EditText) v;

        if (mCaseSearchDataCallback != null && etFloating != null) {

            if (isCross) {
                etFloating.setText("");
            }

            if (isStartDate) {
                // Concatenating with "" turns the Editable into a String of its current text.
                mCaseSearchDataCallback.onFromDateSelection("" + etFloating.getText());
            } else {
                mCaseSearchDataCallback.onToDateSelection("" + etFloating.getText());
            }
        }
    }


    /**
     * Builds a read-only floating label field that opens a picker through the given listener.
     */
    public static View getDisableEdText(final FragmentActivity activity, String hint, boolean mandatory, String defaultValue, final View.OnClickListener listener, final View.OnClickListener crossClick) {

        FloatLabeledEditText etContainer = (FloatLabeledEditText) LayoutUtil.getLayoutInflater(activity).inflate(R.layout.floating_label_input_layout, null, false);
        etContainer.setHint(Util.getSpannedString(activity, hint, mandatory));
        EditText mEditText = (EditText) etContainer.findViewById(R.id.etFloating);
        ImageView imgDateCross = (ImageView) etContainer.findViewById(R.id.imgDateCross);
        // The watcher is attached before the initial text is set, so a prefilled value already
        // shows the cross when crossClick is given.
        mEditText.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // show the cross only when there is text to clear
                if (crossClick != null) {
                    if (s.toString().isEmpty()) {
                        imgDateCross.setVisibility(View.GONE);
                    } else {
                        imgDateCross.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mEditText.setSingleLine(true);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
        mEditText.setMaxLines(1);
        // Util.markDisableEditText is applied to the field, and its value is then set only through
        // the text assignments below and the click listener.
        Util.markDisableEditText(mEditText);
        // Example: hint "date" with an empty defaultValue gets DateTimeUtil.getCurrentDate(true),
        // and that text is sent to onFromDateSelection straight away, even when the field is not a
        // from-date.
        if (hint.equalsIgnoreCase(DATE)) {
            mEditText.setText(TextUtils.isTextValid(defaultValue) ? defaultValue : DateTimeUtil.getCurrentDate(true));
            if (mCaseSearchDataCallback != null) {
                mCaseSearchDataCallback.onFromDateSelection("" + mEditText.getText());
            }
        } else {
            mEditText.setText(TextUtils.isTextValid(defaultValue) ? defaultValue : "");
        }

        etContainer.setLayoutParams(getDefaultLayoutParams(1f));
        // The listener receives mEditText, not the clicked view, so callers can cast it to
        // EditText and read or write its text.
        mEditText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(mEditText);
            }
        });

        // Without crossClick, the cross gets no click handler and the watcher never changes its
        // visibility, so it keeps the visibility set in the layout.
        if (crossClick != null) {

            imgDateCross.setOnClickListener(v -> {
                crossClick.onClick(mEditText);
            });


        }

        return etContainer;
    }


    public static void setActivity(FragmentActivity activity) {
        mActivity = activity;
    }


    /**
     * Weight above 0 switches the width to WRAP_CONTENT so the weight can share a row's spare
     * space. Weight 0 means MATCH_PARENT. Example: 1f gives (WRAP_CONTENT, WRAP_CONTENT, 1) with
     * 5-pixel margins on every side.
     */
    public static LinearLayout.LayoutParams getDefaultLayoutParams(float weight) {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (weight > 0f) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        LinearLayout.LayoutParams request = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, weight);

        request.setMargins(5, 5, 5, 5);

        return request;
    }

    /**
     * Builds WRAP_CONTENT params for both dimensions with 5-pixel margins on every side.
     */
    public static LinearLayout.LayoutParams getLayoutParams(float weight) {
        LinearLayout.LayoutParams request = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        request.setMargins(5, 5, 5, 5);

        return request;
    }

    private static FragmentActivity getActivity() {
        return mActivity;
    }


    /**
     * Returns the first filter whose key equals "reason", ignoring case. It returns null when
     * isFilterDataValid is false or no entry matches.
     */
    public static CaseFilter getDefaultCaseFilter() {

        if (CaseSettingsModel.getInstance().isFilterDataValid()) {
            for (CaseFilter data : CaseSettingsModel.getInstance().response.data.filterList) {
                if (data.key.equalsIgnoreCase(REASON)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Plain label with full-width params, used above fields in the advanced search view.
     */
    public static View getLabelTextView(FragmentActivity activity, String title) {

        TextView label = new TextView(activity);
        label.setText(title);
        label.setLayoutParams(getDefaultLayoutParams(0f));

        return label;
    }

    public static void setAddCaseFragLive(boolean addCaseFragLive) {
        isAddCaseFragLive = addCaseFragLive;
    }

    public static boolean isAddCaseFragLive() {
        return isAddCaseFragLive;
    }


    /**
     * Does nothing, and keeps no listener, when activity is null. Both dates are converted with
     * DateTimeUtil.getServerDate before sending, while weeks and days are passed unchanged. The
     * reply goes to gestAgeCallBack on this same instance.
     */
    public void callGestAgeEdd(FragmentActivity activity, String lmpDate, String concepDate, String weeks, String days, OnLoadEddListener listener) {

        if (activity != null) {

            mOnLoadEddListener = listener;
            CaseService service = new CaseService(activity);

            service.getGestAge(DateTimeUtil.getServerDate(lmpDate), DateTimeUtil.getServerDate(concepDate), weeks, days, new CallBack(this, "gestAgeCallBack"));

        }
    }

    /**
     * Hands the raw response object to the listener unchanged and does no parsing here.
     */
    public void gestAgeCallBack(Object caller, Object data) {
        if (mOnLoadEddListener != null) {
            mOnLoadEddListener.onLoadEdd(data);
        }
    }


    /**
     * The string "caseSettingsCallBack" must match the method below, which receives the result.
     * The spinner builders read the settings that callback stores.
     */
    public void loadCaseSetting(FragmentActivity activity, String pid, OnLoadDataListener listener) {

        if (activity != null) {

            mOnLoadDataListener = listener;
            CaseService service = new CaseService(activity);

            service.getCaseSettings(pid, new CallBack(this, "caseSettingsCallBack"), false);

        }

    }


    /**
     * The response is merged into the CaseSettingsModel singleton before onLoadSuccess fires, so a
     * listener that builds spinners already sees the new case types and statuses.
     */
    public void caseSettingsCallBack(Object caller, Object data) {
        CaseSettingsModel.getInstance().setList((CaseSettingsModel) data);
        if (mOnLoadDataListener != null) {
            mOnLoadDataListener.onLoadSuccess();
        }
    }


    /**
     * Returns true as soon as any appointment has showCalError set. A null or empty list gives
     * false.
     */
    public boolean showCalError(ArrayList<ApptCalendar> getApts) {
        boolean showCalError = false;

        if (ListUtil.isValidArrayList(getApts)) {
            for (ApptCalendar calendar : getApts) {
                if (calendar.showCalError) {
                     return true;
                }
            }
        }

        return showCalError;
    }

    /**
     * Collects the start times of appointments flagged with showCalError and joins them. Every
     * match of Constants.COMMA in the joined text, including any inside a start time, becomes
     * Constants.NEW_LINE, and replaceAll treats COMMA as a regular expression. With nothing
     * flagged it returns an empty string.
     */
    public String getAppWithNoCal(ArrayList<ApptCalendar> getApts) {
        String appointments = "";
        ArrayList<String> list = new ArrayList<>();

        if (ListUtil.isValidArrayList(getApts)) {

            for (ApptCalendar calendar : getApts) {
                if (calendar.showCalError) {
                    list.add(calendar.startTime);
                }
            }

        }

        if(ListUtil.isValidArrayList(list)){
            return ListUtil.getStringCommaFromList(list.toArray(new String[list.size()]) ).replaceAll(Constants.COMMA, Constants.NEW_LINE);
        }


        return appointments;
    }

    /**
     * Same request pattern as loadCaseSetting. The result is stored in OBPatientDataModel before
     * the listener's onLoadSuccess runs.
     */
    public void getOBPatientData(FragmentActivity activity, String patientId, OnLoadDataListener listener) {
        if (activity != null) {
            mOnLoadOBPatientListener = listener;
            CaseService service = new CaseService(activity);

            service.getOBPatientData(patientId, new CallBack(this, "getOBPatientDataCallback"), true);
        }
    }

    public void getOBPatientDataCallback(Object caller, Object data) {

        OBPatientDataModel.getInstance().setList((OBPatientDataModel) data);

        if (mOnLoadOBPatientListener != null) {
            mOnLoadOBPatientListener.onLoadSuccess();
        }
    }

    /**
     * Passes provider, location and date straight to the service. getCalForDateCallback stores the
     * result in CalForDateModel before notifying the listener.
     */
    public void getCalForDate(FragmentActivity activity, String providerId, String locId, String date, OnLoadDataListener listener) {
        if (activity != null) {
            mOnLoadCalForDateListener = listener;
            CaseService service = new CaseService(activity);

            service.getCalForDate(providerId, locId, date, new CallBack(this, "getCalForDateCallback"), true);
        }
    }

    public void getCalForDateCallback(Object caller, Object data) {

        CalForDateModel.getInstance().setList((CalForDateModel) data);

        if (mOnLoadCalForDateListener != null) {
            mOnLoadCalForDateListener.onLoadSuccess();
        }
    }

    /**
     * A null input returns null. Each field goes through TextUtils.getFormatText under its
     * snake_case key. On a JSONException the stack trace is printed and the object is returned
     * with only the keys put before the failure.
     */
    public JSONObject getNeonatalObj(CaseOBGynae.NeonatalData neonatalData) {

        JSONObject jsonObject = null;

        if (neonatalData != null) {

            jsonObject = new JSONObject();
            try {


                jsonObject.put("id", TextUtils.getFormatText(neonatalData.id));
                jsonObject.put("title", TextUtils.getFormatText(neonatalData.title));
                jsonObject.put("newborn_physician", TextUtils.getFormatText(neonatalData.newbornPhysician));
                jsonObject.put("birth_weight", TextUtils.getFormatText(neonatalData.birthWeight));
                jsonObject.put("disposition", TextUtils.getFormatText(neonatalData.disposition));
                jsonObject.put("disposition_reason", TextUtils.getFormatText(neonatalData.dispositionReason));
                jsonObject.put("delivery_performed_by", TextUtils.getFormatText(neonatalData.deliveryPerformedBy));
                jsonObject.put("delivery_provider", TextUtils.getFormatText(neonatalData.deliveryProvider));
                jsonObject.put("delivery_provider_name", TextUtils.getFormatText(neonatalData.deliveryProviderName));
                jsonObject.put("infant_status", TextUtils.getFormatText(neonatalData.infantStatus));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return jsonObject;
    }

    /**
     * Copies a CaseProvider into a ProviderSearchModel for use as a default provider. roleId
     * becomes the specialty id, and a null input returns null.
     */
    public static ProviderSearchModel getSelectedProvider(CaseProvider caseProvider) {

        if(caseProvider != null){
            ProviderSearchModel searchModel = new ProviderSearchModel();
            searchModel.setProviderId(caseProvider.id);
            searchModel.setProviderName(caseProvider.name);
            searchModel.setProviderSpecialty(caseProvider.speciality);
            searchModel.setProviderSpecialtyId(caseProvider.roleId);
            return searchModel;
        }

        return null;
    }
}
