/*
 * A form that records a past vaccine dose for the patient held in AppData and sends it to
 * ImmunizationServices. All form state lives in the RecordVaccineModel singleton. onCreate clears
 * it, then fills it from either an immunization being edited or a preset category. initView builds
 * the widgets, whose callbacks write each choice back into the singleton. populateDataFromModel,
 * run 200 ms after the view is created, copies the singleton's values into the widgets.
 * saveRecordImmunization checks the required fields, builds a request map from the singleton and
 * the text fields, and posts it; saveImmunizationCallback shows the server message and leaves the
 * screen when the code is "0".
 */
package fragments.Immunization.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Immunization.Util.ImmunizationSpinnersOptions;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Immunization.Util.VaccineSearchLayoutUtil;
import fragments.Immunization.Util.VaccineSearchResponseCallback;
import fragments.Immunization.Util.VaccineTypeEnum;
import fragments.Immunization.models.AddImmunizationResponseModel;
import fragments.Immunization.models.ImmunizationCategoryModel;
import fragments.Immunization.models.ImmunizationListItemModel;
import fragments.Immunization.models.ImmunizationOptionsModel;
import fragments.Immunization.models.ImmunizationSettingsModel;
import fragments.Immunization.models.RecordVaccineModel;
import fragments.Immunization.models.VaccineSearchModel;
import fragments.Immunization.services.ImmunizationServices;
import fragments.NuanceCommentsFragment;

import java.util.HashMap;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LocationSearchUtil.LocationModel;
import util.utilities.LocationSearchUtil.LocationSearchLayoutUtil;
import util.utilities.LocationSearchUtil.LocationSearchResponseCallback;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Edit mode is chosen by passing an existing immunization to newInstance. New-record mode passes
 * null, with an optional category that then becomes fixed.
 */
public class RecordVaccineImmunizationFragment extends BaseFragment {

    private MaterialSpinner mCategorySp, mSourceInfoSp, mRouteSp, mBodySiteSp;
    private EditText mReactionsEt;
    private EditText mAdministeredDateEt, mCommentsEt, mDoseEt;
    private VaccineSearchLayoutUtil.SearchLayout mVaccineSearchLayout;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider providerLayout;
    private AutoCompleteTextView mLocAutoComplete;
    /**
     * Read from the arguments and passed unchanged to
     * ImmunizationUtil.performProviderNoteActionsOnSave after a successful save.
     */
    private String mNavigationDirection;
    /**
     * Read only when no immunization is being edited. When it is non-null, the category spinner is
     * shown disabled instead of editable.
     */
    private ImmunizationCategoryModel mPreSelectedCategory;
    /**
     * A non-null value means edit mode: the save button reads "Update", its id is sent as the "id"
     * param, and the category spinner and vaccine search are locked.
     */
    private ImmunizationListItemModel mSelectedImmunization;
    private ImmunizationServices mImmunizationServices;


    // newInstance constructor for creating fragment with arguments
    public static RecordVaccineImmunizationFragment newInstance(String navigationDirection, ImmunizationCategoryModel categoryModel, ImmunizationListItemModel selectedImmunization) {
        // The arguments use the same three keys that onCreate reads back. The immunization and the
        // category travel as Serializable, so both model types must stay serializable.
        RecordVaccineImmunizationFragment fragment = new RecordVaccineImmunizationFragment();
        Bundle args = new Bundle();
        args.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        args.putSerializable("bundle_key_immunization", selectedImmunization);
        args.putSerializable("bundle_key_category", categoryModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The order matters. onClearData runs before anything is filled in, so values left from an
     * earlier record do not carry into this form. An edited immunization takes precedence, and the
     * preset category is only read when there is none.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        //clear model data for new record or add
        RecordVaccineModel.getInstance().onClearData();
        mImmunizationServices = new ImmunizationServices(getActivity());
        mSelectedImmunization = (ImmunizationListItemModel) getArguments().getSerializable("bundle_key_immunization");
        if (mSelectedImmunization != null) {
            RecordVaccineModel.getInstance().populateModel(mSelectedImmunization);
        } else {
            mPreSelectedCategory = (ImmunizationCategoryModel) getArguments().getSerializable("bundle_key_category");
            if (mPreSelectedCategory != null) {
                // A preset category also presets that category's default vaccine, so the vaccine
                // search opens already filled in.
                RecordVaccineModel.getInstance().selectedCategory = mPreSelectedCategory;
                RecordVaccineModel.getInstance().selectedVaccine = mPreSelectedCategory.defaultVaccine;
            }
        }
    }

    /**
     * Opens the date picker bound to the administration date field. The chosen date is only copied
     * into the model later, by saveDataInModel.
     */
    View.OnClickListener mDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mAdministeredDateEt, false, true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_vaccine_immunization, container, false);
        // AQuery is bound to this inflated view, so the later id lookups in initView and
        // populateDataFromModel resolve inside this layout.
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The widgets must exist before populateDataFromModel runs. That method dereferences the
        // spinners, the edit texts and mVaccineSearchLayout created here.
        initView();
        if (mSelectedImmunization != null) {
            mAQuery.id(R.id.btnSave).text("Update");
        }
        // Filling the widgets from the model is posted through mUiHandler with a 200 ms delay
        // rather than done inline.
        mUiHandler.postDelayed(() -> populateDataFromModel(), 200);
    }

    /**
     * Each spinner is first reset to an empty value with the no-delay setter, then given the
     * model's value only when that value is non-null. A field with nothing in the model therefore
     * stays blank.
     */
    private void populateDataFromModel() {
        SpinnerUtil.setSpinnerDefaultDataNoDelay(mCategorySp, "");
        if (RecordVaccineModel.getInstance().selectedCategory != null) {
            // There are three cases. A new record with no preset category gets an editable spinner
            // preselected from the model. A new record with a preset category gets a disabled
            // spinner. Edit mode gets a disabled spinner and a disabled vaccine search.
            if(mSelectedImmunization==null) {
                if (mPreSelectedCategory == null) {
                    SpinnerUtil.setSpinnerDefaultData(mCategorySp, RecordVaccineModel.getInstance().selectedCategory.toString());
                } else {
                    SpinnerUtil.disableSpinner(getActivity(), mCategorySp, RecordVaccineModel.getInstance().selectedCategory.toString());
                }
            }else{
                SpinnerUtil.disableSpinner(getContext(), mCategorySp, RecordVaccineModel.getInstance().selectedCategory.toString());
                mVaccineSearchLayout.enableDisableSearchLayout(false, false);
            }
        }
        SpinnerUtil.setSpinnerDefaultDataNoDelay(mSourceInfoSp, "");
        if (RecordVaccineModel.getInstance().sourceInfo != null)
            SpinnerUtil.setSpinnerDefaultData(mSourceInfoSp, RecordVaccineModel.getInstance().sourceInfo.toString());

        mAdministeredDateEt.setText(TextUtils.getValidText(RecordVaccineModel.getInstance().date));
        mDoseEt.setText(TextUtils.getValidText(RecordVaccineModel.getInstance().dose));

        SpinnerUtil.setSpinnerDefaultDataNoDelay(mRouteSp, "");
        if (RecordVaccineModel.getInstance().route != null)
            SpinnerUtil.setSpinnerDefaultData(mRouteSp, RecordVaccineModel.getInstance().route.toString());
        SpinnerUtil.setSpinnerDefaultDataNoDelay(mBodySiteSp, "");
        if (RecordVaccineModel.getInstance().bodySite != null)
            SpinnerUtil.setSpinnerDefaultData(mBodySiteSp, RecordVaccineModel.getInstance().bodySite.toString());

        // Reactions are shown with getSelectedReactions(false), while saving sends
        // getSelectedReactions(true).
        mReactionsEt.setText(RecordVaccineModel.getInstance().getSelectedReactions(false));
        mCommentsEt.setText(TextUtils.getValidText(RecordVaccineModel.getInstance().comments));
        if (RecordVaccineModel.getInstance().selectedDoseUnit != null)
            mAQuery.id(R.id.tv_dose_unit).text(RecordVaccineModel.getInstance().selectedDoseUnit.toString());
    }

    /**
     * Every widget callback writes straight into the RecordVaccineModel singleton, so the save and
     * back-press logic read the singleton rather than the widgets, except for the date, dose,
     * typed location and typed provider text.
     */
    private void initView() {
        mAQuery.id(R.id.btnSave).clicked(view -> saveRecordImmunization());

        mAQuery.id(R.id.btnCancel).clicked(view -> onCustomBackPress());
        mCategorySp = SpinnerUtil.getCustomSpinner(getAct(), "Category", R.id.sp_category, true, null);
        mSourceInfoSp = SpinnerUtil.getCustomSpinner(getAct(), "Information Source", R.id.sp_source_info, true, null);
        mRouteSp = SpinnerUtil.getCustomSpinner(getAct(), "Route", R.id.sp_vaccine_route, false, getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_ROUTE));
        mBodySiteSp = SpinnerUtil.getCustomSpinner(getAct(), "Body Site", R.id.sp_body_site, false, getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_BODY_SITE));

        mReactionsEt = Util.getDisableFloatingCommentInput(mAQuery, "Reactions", R.id.et_reactions, false, false, null);
        // Reactions are filled by a dialog rather than typed, and the field is capped at 2000
        // characters.
        TextUtils.setEditTextMaxLength(mReactionsEt, 2000);
        // Picking a location stores the LocationModel, and the cross clears it. Text typed without
        // picking is still accepted at save through mLocAutoComplete.
        LocationSearchLayoutUtil.SearchLayout searchLayout = LocationSearchLayoutUtil.getInstance().setSearchLayoutData("Location", getActivity(), R.id.ll_location_search, true, new LocationSearchResponseCallback() {
            @Override
            public void onLocationSearchCallback(LocationModel model) {
                RecordVaccineModel.getInstance().selectedLocation = model;
            }

            @Override
            public void onCrossClick() {
                RecordVaccineModel.getInstance().selectedLocation = null;
            }
        });
        searchLayout.setSearchLayout().setDefaultLocation(RecordVaccineModel.getInstance().getLocationObject());
        mLocAutoComplete = searchLayout.getLocAutoComplete();

        // The same opener is attached both through AQuery on the id and directly on the returned
        // EditText.
        View.OnClickListener openReaction = view -> showReactionsDialog();
        mAQuery.id(R.id.et_reactions).clicked(openReaction);
        mReactionsEt.setOnClickListener(openReaction);
        setSpinnerAdapters(mCategorySp, ImmunizationSpinnersOptions.SP_CATEGORY_ALL);
        setSpinnerAdapters(mSourceInfoSp, ImmunizationSpinnersOptions.SP_SOURCE_INFO);
        setSpinnerAdapters(mRouteSp, ImmunizationSpinnersOptions.SP_ROUTE);
        setSpinnerAdapters(mBodySiteSp, ImmunizationSpinnersOptions.SP_BODY_SITE);
        mAdministeredDateEt = Util.getDisableFloatingInput(mAQuery, "Administration Date", R.id.et_administered_date, false, null, false);
        // The listener is attached both through the view id and through the EditText itself.
        mAQuery.id(R.id.et_administered_date).clicked(mDateClickListener);
        mAQuery.id(mAdministeredDateEt).clicked(mDateClickListener);
        //set on click listener on comment layout
        mCommentsEt = Util.getDisableFloatingCommentInput(mAQuery, "Comments", R.id.et_comments, false, true, null);
        // Date and dose are saved into the model before NuanceCommentsFragment replaces this
        // screen. populateDataFromModel reads them from there when this view is built again.
        mCommentsEt.setOnClickListener(view -> {
            saveDataInModel();
            NuanceCommentsFragment nuanceCommentsFragment = NuanceCommentsFragment.getInstance("Comments", RecordVaccineModel.getInstance().comments, NuanceUtil.NuanceEnum.REFUSAL_IMMUNIZATION);
            nuanceCommentsFragment.setCommentDoneListener(data -> {
                // The returned text becomes the model's comments, which saveRecordImmunization
                // sends as "comments" and which populateDataFromModel shows.
                RecordVaccineModel.getInstance().comments = data + "";
            });
            BaseActivity.replaceFragmentByTag(getActivity(), nuanceCommentsFragment);
        });

        // The field is built as a decimal input and then passed through getDecimalFilter with the
        // same argument 5. The result replaces mDoseEt.
        mDoseEt = Util.getDecimalNumberFloatingInput(mAQuery, "Dose", R.id.et_dose_value, 5, false);
        mDoseEt = Util.getDecimalFilter(mDoseEt, 5);
        // A default unit is applied only when the model has none, so a unit loaded from an edited
        // record is kept.
        if (RecordVaccineModel.getInstance().selectedDoseUnit == null) {
            RecordVaccineModel.getInstance().selectedDoseUnit = ImmunizationUtil.setDefaultDosageUnit(mAQuery, R.id.tv_dose_unit);
        }
        // Choosing from the popup stores the unit in the model. That unit is sent as "unit" only
        // when a dose is entered.
        mAQuery.id(R.id.tv_dose_unit).clicked(view -> ImmunizationUtil.showDoseUnitPopup(getActivity(), (TextView) view, selectedDoseUnit -> RecordVaccineModel.getInstance().selectedDoseUnit = selectedDoseUnit));

        // A picked provider is stored as administeredBy. When no name comes from that model,
        // saving falls back to whatever text is in the provider field.
        providerLayout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Administered By", getActivity(), R.id.psl_administer_by, false, new ProviderSearchEventCallback() {
            @Override
            public void onProviderSearchCallback(ProviderSearchModel model) {
                RecordVaccineModel.getInstance().administeredBy = model;
            }

            @Override
            public void onCrossClick() {
                RecordVaccineModel.getInstance().administeredBy = null;
            }
        }).setSearchLayout();
        providerLayout.setDefaultProvider(RecordVaccineModel.getInstance().administeredBy);
        // The vaccine search works across all vaccine types. Choosing a vaccine also looks up its
        // category by immunizationCategoryId and moves the category spinner to it, so a vaccine
        // can be picked before a category.
        mVaccineSearchLayout = VaccineSearchLayoutUtil.getInstance().setSearchLayoutData(getActivity(), "Vaccine", R.id.sl_vaccine, false, true, VaccineTypeEnum.ALL, new VaccineSearchResponseCallback() {
            @Override
            public void onVaccineSearchCallback(VaccineSearchModel model) {
                RecordVaccineModel.getInstance().selectedVaccine = model;
                if (RecordVaccineModel.getInstance().isValidSelectedVaccine()) {
                    RecordVaccineModel.getInstance().selectedCategory = ImmunizationSettingsModel.getInstance().getImmunizationCategoryById(model.immunizationCategoryId);
                    if (RecordVaccineModel.getInstance().isValidSelectedCategory())
                        SpinnerUtil.setSpinnerDefaultData(mCategorySp, RecordVaccineModel.getInstance().selectedCategory.toString());
                }
            }

            @Override
            public void onCrossClick() {
                RecordVaccineModel.getInstance().selectedVaccine = null;
            }
        });
        // The search starts limited to the model's current category id and shows the model's
        // current vaccine, if there is one.
        mVaccineSearchLayout.setSearchLayout(RecordVaccineModel.getInstance().getCategoryId()).setDefaultData(RecordVaccineModel.getInstance().selectedVaccine);
    }

    /**
     * The dialog starts from the model's current reactions. On confirm, the model's list is
     * replaced and the field text is rebuilt from the list titles.
     */
    private void showReactionsDialog() {
        ImmunizationUtil.shownReactionsDialog(mAQuery, this, RecordVaccineModel.getInstance().getSelectedReactions(), selectedLists -> {
            RecordVaccineModel.getInstance().setSelectedReactions(selectedLists);
            setAssignedText();
            setKeyBoardListener();
        });
    }

    /**
     * The checks run in order and stop at the first failure: category, then information source,
     * then location. Location passes when either a LocationModel was picked or valid text was
     * typed. The vaccine is not checked here.
     */
    private void saveRecordImmunization() {
        if (RecordVaccineModel.getInstance().selectedCategory == null) {
            showToast(ImmunizationUtil.SELECT_CATEGORY_MSG);
            requestFocus(mCategorySp);
            return;
        }
        if (RecordVaccineModel.getInstance().sourceInfo == null) {
            showToast("Please select information source");
            requestFocus(mSourceInfoSp);
            return;
        }
        String locationSearched = getFieldText(mLocAutoComplete);
        if (RecordVaccineModel.getInstance().selectedLocation == null && !isTextValid(locationSearched)) {
            showToast("Please select location");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Only edit mode sends "id".
        if (mSelectedImmunization != null) {
            params.put("id", mSelectedImmunization.getId());
        }
        params.put("pid", mSelectedPatient.pid);
        params.put(ImmunizationUtil.CATEGORY_ID_KEY, RecordVaccineModel.getInstance().getCategoryId());
        params.put(ImmunizationUtil.VACCINE_ID_KEY, RecordVaccineModel.getInstance().getVaccineId());
        params.put("source_information", RecordVaccineModel.getInstance().getSourceInfoId());
        // The displayed date text is converted with DateTimeUtil.getServerDate before it is sent.
        params.put(ImmunizationUtil.DATE_TIME, DateTimeUtil.getServerDate(TextUtils.getFieldText(mAdministeredDateEt)));
        // The name from the picked provider wins. The typed field text is used only when that name
        // is not valid, and the key is left out when neither is valid.
        String administeredBy = RecordVaccineModel.getInstance().getAdministeredByName();
        if (!TextUtils.isValidValues(administeredBy)) {
            administeredBy = providerLayout.getAutoTvText();
        }
        if (TextUtils.isValidValues(administeredBy))
            params.put("record_administered_by", administeredBy);
        // A picked location sends both its name and location_id. Typed text alone sends only
        // record_location.
        if (RecordVaccineModel.getInstance().selectedLocation != null) {
            params.put("record_location", TextUtils.getValidText(RecordVaccineModel.getInstance().selectedLocation.name));
            params.put("location_id", TextUtils.getValidText(RecordVaccineModel.getInstance().selectedLocation.id));
        } else {
            if (isTextValid(locationSearched)) {
                params.put("record_location", locationSearched);
            }
        }

        // Dose and unit are sent together and only when the dose text is valid. An empty dose
        // therefore sends no unit even though a default unit is set.
        if (TextUtils.isValidValues(TextUtils.getFieldText(mDoseEt))) {
            params.put("dose", TextUtils.getFieldText(mDoseEt));
            params.put("unit", RecordVaccineModel.getInstance().getDoseUnitId());
        }
        params.put("route", RecordVaccineModel.getInstance().getRouteId());
        params.put("body_site", RecordVaccineModel.getInstance().getBodySiteId());
        params.put("reaction", RecordVaccineModel.getInstance().getSelectedReactions(true));
        params.put("comments", RecordVaccineModel.getInstance().comments);
        // The CallBack gets this fragment and the string "saveImmunizationCallback" as its
        // handler, which names the public method below.
        mImmunizationServices.saveRecordVaccine(params, new CallBack(this, "saveImmunizationCallback"), true);
    }

    /**
     * The response is copied into the AddImmunizationResponseModel singleton and its message is
     * toasted whatever the code. Only code "0" (compared ignoring case) runs the provider-note
     * actions for mNavigationDirection and pops back; any other code leaves the form open for
     * correction.
     */
    public void saveImmunizationCallback(Object caller, Object result) {
        AddImmunizationResponseModel responseModel = (AddImmunizationResponseModel) result;
        AddImmunizationResponseModel.getInstance().setList(responseModel);
        String code = AddImmunizationResponseModel.getInstance().response.code;
        showToast(AddImmunizationResponseModel.getInstance().response.message + NONE);
        if (code.equalsIgnoreCase("0"))
            {
                ImmunizationUtil.performProviderNoteActionsOnSave(mNavigationDirection);
                popupBack();
            }
    }

    /**
     * Only date and dose are copied here, because they are plain text fields. Every other field is
     * written into the model by its own callback as the user picks.
     */
    private void saveDataInModel() {
        RecordVaccineModel.getInstance().date = TextUtils.getFieldText(mAdministeredDateEt);
        RecordVaccineModel.getInstance().dose = TextUtils.getFieldText(mDoseEt);
    }

    private SpinnerCrossClickListener getSpinnerCancelClickListener(ImmunizationSpinnersOptions option) {
        return () -> option.ordinal();
    }

    /**
     * One handler serves all four spinners and branches on the option it was registered with. That
     * option also chose the data list from ImmunizationUtil.getImmunizationSpinnerData.
     */
    private void setSpinnerAdapters(MaterialSpinner spinnerField, final
    ImmunizationSpinnersOptions key) {
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerField, ImmunizationUtil.getImmunizationSpinnerData(key), item -> {
            switch (key) {
                case SP_CATEGORY_ALL:
                    ImmunizationCategoryModel categoryModel = (ImmunizationCategoryModel) item.dataItem;
                    // The category counts as changed when its id differs from the model's,
                    // ignoring case. For example, with the model at id "3", picking "3" again
                    // keeps the chosen vaccine, while picking "5" clears it and then loads
                    // category 5's default vaccine if that default is valid.
                    boolean isCategoryChanged = !categoryModel.getId().equalsIgnoreCase(RecordVaccineModel.getInstance().getCategoryId());
                    RecordVaccineModel.getInstance().selectedCategory = categoryModel;
                    //set category id to vaccine searchlayout and enable it
                    mVaccineSearchLayout.setCategoryId(categoryModel.id);
                    // The vaccine search is re-enabled for the new category id, with
                    // isCategoryChanged passed as its second argument.
                    mVaccineSearchLayout.enableDisableSearchLayout(true, isCategoryChanged);
                    if (isCategoryChanged)
                        RecordVaccineModel.getInstance().selectedVaccine = null;
                    //set defaults data
                    if (categoryModel.isValidDefaultVaccine() && isCategoryChanged) {
                        RecordVaccineModel.getInstance().selectedVaccine = categoryModel.defaultVaccine;
                        mVaccineSearchLayout.setSearchValues(categoryModel.defaultVaccine);
                    } else {
                        mVaccineSearchLayout.setSearchValues(RecordVaccineModel.getInstance().selectedVaccine);
                    }
                    break;
                case SP_SOURCE_INFO:
                    RecordVaccineModel.getInstance().sourceInfo = (ImmunizationOptionsModel) item.dataItem;
                    break;
                case SP_ROUTE:
                    RecordVaccineModel.getInstance().route = (ImmunizationOptionsModel) item.dataItem;
                    break;
                case SP_BODY_SITE:
                    RecordVaccineModel.getInstance().bodySite = (ImmunizationOptionsModel) item.dataItem;
                    break;
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // The subtitle is set on every start and removed in onDestroyView, so it shows only while
        // this view exists.
        setTitleBarBelowText("Record Vaccine Hx");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * The reactions field shows the "title" of each selected reaction, joined by
     * ListUtil.getListByKeySeparator.
     */
    private void setAssignedText() {
        mReactionsEt.setText(ListUtil.getListByKeySeparator(RecordVaccineModel.getInstance().reactionsList, "title"));
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // R.id.llBottomButtons, the bottom button bar, is the view passed to handleKeyboard.
        handleKeyboard(show, R.id.llBottomButtons);
    }

    /**
     * Leaving asks for confirmation only when anyDataExist finds something entered. Only a yes
     * answer goes back; any other answer stays on the form.
     */
    @Override
    public void onCustomBackPress() {
        if (anyDataExist()) {
            DialogUtil.showConformationDialog(getActivity(), "Cancel", Constants.CANCEL_MSG, confirmType -> {
                if (confirmType == DialogUtil.CONFIRM_YES) {
                    super.onCustomBackPress();
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }

    /**
     * saveDataInModel runs first, so a date or dose that was typed but never saved still counts.
     * Any single non-null selection, a non-empty reactions list, or any valid date, dose or
     * comment makes this true.
     */
    private boolean anyDataExist() {
        saveDataInModel();
        return RecordVaccineModel.getInstance().selectedCategory != null ||
                RecordVaccineModel.getInstance().selectedVaccine != null ||
                RecordVaccineModel.getInstance().sourceInfo != null
                || RecordVaccineModel.getInstance().administeredBy != null ||
                RecordVaccineModel.getInstance().route != null ||
                RecordVaccineModel.getInstance().bodySite != null ||
                RecordVaccineModel.getInstance().selectedLocation != null ||
                ListUtil.isValidList(RecordVaccineModel.getInstance().reactionsList) ||
                TextUtils.isAnyValidValues(RecordVaccineModel.getInstance().date, RecordVaccineModel.getInstance().dose, RecordVaccineModel.getInstance().comments);
    }
}
