/*
 * Shows a form that creates a scheduled vaccine for the selected patient, or updates one, and
 * sends it to the server. All selections live in the shared ScheduleVaccineModel singleton.
 * onCreate resets that model and fills it either from the immunization item passed in or from a
 * preselected category. The spinners, provider search and vaccine search then write into the model
 * as the user picks values. After the view is built, a delayed task creates the precautions list
 * and copies the model back into the widgets. Save checks the input, converts the schedule values,
 * builds a JSON body and sends it; the callback leaves the screen only when the response code is
 * "0".
 */
package fragments.Immunization.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Immunization.Util.ContraindicationPrecautionsUtil;
import fragments.Immunization.Util.ImmunizationSpinnersOptions;
import fragments.Immunization.Util.ImmunizationTypeEnum;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Immunization.Util.ScheduleByEnum;
import fragments.Immunization.Util.VaccineSearchLayoutUtil;
import fragments.Immunization.Util.VaccineSearchResponseCallback;
import fragments.Immunization.Util.VaccineTypeEnum;
import fragments.Immunization.adapters.PrecautionsRvAdapter;
import fragments.Immunization.models.AddImmunizationResponseModel;
import fragments.Immunization.models.ContraindicationListItemModel;
import fragments.Immunization.models.ContraindicationListModel;
import fragments.Immunization.models.ImmunizationCategoryModel;
import fragments.Immunization.models.ImmunizationListItemModel;
import fragments.Immunization.models.ImmunizationOptionsModel;
import fragments.Immunization.models.ImmunizationSettingsModel;
import fragments.Immunization.models.ScheduleVaccineModel;
import fragments.Immunization.models.VaccineSearchModel;
import fragments.Immunization.services.ImmunizationServices;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.NumberUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ScheduleVaccineImmunizationFragment extends BaseFragment {
    /**
     * Maximum number of characters for an age value. setEnableDisableEditTexts applies it as the
     * input limit, and resetFieldText clears an age field whose text is longer than this.
     */
    public static final int INPUT_LENGTH_AGE = 3;
    private MaterialSpinner mCategorySp, mScheduleTypeSp, mPopulationIndicatorSp;
    private EditText mScheduleValue, mScheduleValue2;
    private ImmunizationServices mImmunizationServices;
    private ImmunizationCategoryModel mPreSelectedCategory;
    private String mNavigationDirection;
    private ImmunizationListItemModel mSelectedImmunization;
    private RecyclerView mPrecautionsRv;
    private RecyclerViewAdapter<ContraindicationListItemModel> mPrecautionsRvAdapter;
    private VaccineSearchLayoutUtil.SearchLayout mVaccineSearchLayout;

    /**
     * Opens the unit popup anchored on the tapped unit label, and the popup's result callback is
     * empty. saveScheduleVaccine and saveDataInModel later read the unit from the label's text.
     */
    View.OnClickListener mScheduleUnitClicked = v -> ImmunizationUtil.showScheduleUnitPopup(getActivity(), (TextView) v, value -> {
    });
    /**
     * Puts the direction, the item and the category into the arguments. A null item means add mode
     * and a non-null item means update mode; onCreate reads these back under the same keys.
     */
    public static ScheduleVaccineImmunizationFragment newInstance(String direction, ImmunizationCategoryModel category, ImmunizationListItemModel immunizationItem) {
        ScheduleVaccineImmunizationFragment fragment = new ScheduleVaccineImmunizationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CCMUtils.DIRECTION_KEY, direction);
        bundle.putSerializable("bundle_key_immunization", immunizationItem);
        bundle.putSerializable("bundle_key_category", category);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model is a singleton that outlives this fragment, so it is reset before being
        // filled. Without this, values from an earlier use of the screen would show up here.
        ScheduleVaccineModel.getInstance().onClearData();
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        mImmunizationServices = new ImmunizationServices(getActivity());

        // A non-null item switches the screen to update mode, and populateModel copies that item's
        // values into the shared model.
        mSelectedImmunization = (ImmunizationListItemModel) getArguments().getSerializable("bundle_key_immunization");
        if (mSelectedImmunization != null) {
            ScheduleVaccineModel.getInstance().populateModel(mSelectedImmunization);
        } else {
            //For adding new immunization and new schedule vaccine
            mPreSelectedCategory = (ImmunizationCategoryModel) getArguments().getSerializable("bundle_key_category");

            // A preselected category also sets its default vaccine; populateDataFromModel later
            // shows this category in a disabled spinner.
            if (mPreSelectedCategory != null) {
                ScheduleVaccineModel.getInstance().selectedCategory = mPreSelectedCategory;
                ScheduleVaccineModel.getInstance().selectedVaccine = mPreSelectedCategory.defaultVaccine;
            }

            // In add mode, scheduleBy starts with the default provider returned by
            // ImmunizationUtil.getProvider, and the precautions start from the data in
            // ContraindicationListModel.
            ScheduleVaccineModel.getInstance().scheduleBy = ImmunizationUtil.getProvider(true, NONE, NONE, NONE);
            ScheduleVaccineModel.getInstance().setPrecautionsData(ContraindicationListModel.getInstance().getData());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_vaccine_immunization, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();

        // In update mode the save button is relabelled; it still calls the same
        // saveScheduleVaccine, which adds the item's id to the request.
        if (mSelectedImmunization != null) {
            mAQuery.id(R.id.btnSave).text("Update");
        }
        (new Handler()).postDelayed(() -> {

            // Both steps run in a task posted 300 ms after view creation, when initView has
            // already created the spinners and mVaccineSearchLayout that populateDataFromModel
            // reads.
            initPrecautionsViews();
        populateDataFromModel();
        }, 300);

    }

    /**
     * Copies the model into the widgets. Each spinner is first reset to an empty value and then
     * set to the stored selection. With no preselected category in add mode, the category stays
     * selectable. With a preselected category, or in update mode, the category spinner is
     * disabled, and update mode also locks the vaccine search.
     */
    private void populateDataFromModel() {
        SpinnerUtil.setSpinnerDefaultDataNoDelay(mCategorySp, "");
        if (ScheduleVaccineModel.getInstance().selectedCategory != null) {
            if (mSelectedImmunization == null) {
                if (mPreSelectedCategory == null)
                    SpinnerUtil.setSpinnerDefaultData(mCategorySp, ScheduleVaccineModel.getInstance().selectedCategory.toString());
                else {
                    SpinnerUtil.disableSpinner(getActivity(), mCategorySp, ScheduleVaccineModel.getInstance().selectedCategory.toString());
                }
            } else {
                SpinnerUtil.disableSpinner(getContext(), mCategorySp, ScheduleVaccineModel.getInstance().selectedCategory.toString());
                mVaccineSearchLayout.enableDisableSearchLayout(false, false);
            }

        }
        SpinnerUtil.setSpinnerDefaultDataNoDelay(mScheduleTypeSp, "");
        if (ScheduleVaccineModel.getInstance().scheduleByType != null) {
            SpinnerUtil.setSpinnerDefaultData(mScheduleTypeSp, ScheduleVaccineModel.getInstance().scheduleByType.toString());
        }
        String populationIndicatorNameVal = "";
        if (ScheduleVaccineModel.getInstance().populationIndicator != null)
            populationIndicatorNameVal = ScheduleVaccineModel.getInstance().populationIndicator.toString();
        SpinnerUtil.setSpinnerDefaultData(mPopulationIndicatorSp, populationIndicatorNameVal);
        // Arranges the value fields for the stored schedule type before the stored values are
        // written into them. When the type is null, handleScheduleType returns without changing
        // anything.
        handleScheduleType(ScheduleVaccineModel.getInstance().scheduleByType);

        mScheduleValue.setText(TextUtils.getValidText(ScheduleVaccineModel.getInstance().scheduleValue1));
        mScheduleValue2.setText(TextUtils.getValidText(ScheduleVaccineModel.getInstance().scheduleValue2));
        // A unit label is overwritten only when a valid unit is stored; otherwise the label keeps
        // the text it already has.
        if (TextUtils.isValidValues(ScheduleVaccineModel.getInstance().scheduleValueUnit1)) {
            mAQuery.id(R.id.tv_schedule_unit).text(TextUtils.getValidText(ScheduleVaccineModel.getInstance().scheduleValueUnit1));
        }
        if (TextUtils.isValidValues(ScheduleVaccineModel.getInstance().scheduleValueUnit2)) {
            mAQuery.id(R.id.tv_schedule_unit_2).text(TextUtils.getValidText(ScheduleVaccineModel.getInstance().scheduleValueUnit2));
        }
    }

    /**
     * Builds the form widgets and wires each one so its selection is stored in the shared model.
     * It must run before populateDataFromModel, which uses these fields.
     */
    private void initView() {

        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());
        mAQuery.id(R.id.btnSave).clicked(v -> saveScheduleVaccine());

        mCategorySp = SpinnerUtil.getCustomSpinner(getActivity(), "Category", R.id.sp_category, true, null);
        mScheduleTypeSp = SpinnerUtil.getCustomSpinner(getActivity(), "Schedule", R.id.sp_schedule, true, null);
        // The population indicator spinner is the only one passed false and a cross-click
        // listener, so only this selection can be cleared by the user.
        mPopulationIndicatorSp = SpinnerUtil.getCustomSpinner(getActivity(), "Special Population Indicator", R.id.sp_population_indicator, false, getSpinnerCancelClickListener(ImmunizationSpinnersOptions.SP_POPULATION_INDICATOR));
        Util.setSingleLine(mPopulationIndicatorSp);
        String labelAge = "Age";
        mScheduleValue = Util.getNumberFloatingInput(mAQuery, labelAge, R.id.et_schedule_value, INPUT_LENGTH_AGE, true);
        mScheduleValue2 = Util.getNumberFloatingInput(mAQuery, "", R.id.et_schedule_value_2, INPUT_LENGTH_AGE, true);
        // The first value row is only made invisible, not gone, so it keeps its space. The second
        // row is gone until handleScheduleType shows it for a "between" type.
        mAQuery.id(R.id.ll_schedule_value).invisible();
        mAQuery.id(R.id.ll_schedule_value_2).gone();
        mAQuery.id(R.id.tv_schedule_unit).clicked(mScheduleUnitClicked);
        mAQuery.id(R.id.tv_schedule_unit_2).clicked(mScheduleUnitClicked);


        setSpinnerAdapters(mCategorySp, ImmunizationSpinnersOptions.SP_CATEGORY_ACTIVE);

        setSpinnerAdapters(mScheduleTypeSp, ImmunizationSpinnersOptions.SCHEDULE_TYPE); // calls handleScheduleType
        setSpinnerAdapters(mPopulationIndicatorSp, ImmunizationSpinnersOptions.SP_POPULATION_INDICATOR);

        String scheduleBy = "Schedule By";
        // The provider search stores the chosen provider in scheduleBy, and its cross click sets
        // scheduleBy to null. It opens with the default provider that onCreate put into the model.
        ProviderSearchLayoutUtil.getInstance().setSearchLayoutData(scheduleBy, getActivity(), R.id.psl_schedule_by, false, new ProviderSearchEventCallback() {
            @Override
            public void onProviderSearchCallback(ProviderSearchModel providerSearchModel) {
                ScheduleVaccineModel.getInstance().scheduleBy = providerSearchModel;

            }

            @Override
            public void onCrossClick() {
                ScheduleVaccineModel.getInstance().scheduleBy = null;
            }
        }).setSearchLayout(ProviderSearchType.RENDERING_PROVIDER).setDefaultProvider(ScheduleVaccineModel.getInstance().scheduleBy);


        // Vaccine Search layout
        mVaccineSearchLayout = VaccineSearchLayoutUtil.getInstance()
                .setSearchLayoutData(getActivity(), "Vaccine", R.id.sl_vaccine, true, true, VaccineTypeEnum.ACTIVE, new VaccineSearchResponseCallback() {
                    @Override
                    public void onVaccineSearchCallback(VaccineSearchModel model) {
                        // Picking a vaccine also sets the category to the one found by the
                        // vaccine's immunizationCategoryId. The spinner is updated only when that
                        // category is valid, so the vaccine and the category stay consistent.
                        ScheduleVaccineModel.getInstance().selectedVaccine = model;

                        if (ScheduleVaccineModel.getInstance().isValidSelectedVaccine()) {
                            ScheduleVaccineModel.getInstance().selectedCategory = ImmunizationSettingsModel.getInstance().getImmunizationCategoryById(model.immunizationCategoryId);

                            if (ScheduleVaccineModel.getInstance().isValidSelectedCategory()) {
                                SpinnerUtil.setSpinnerDefaultData(mCategorySp, ScheduleVaccineModel.getInstance().selectedCategory.toString());
                            }
                        }

                    }

                    @Override
                    public void onCrossClick() {
                        // Clearing the vaccine leaves the selected category unchanged.
                        ScheduleVaccineModel.getInstance().selectedVaccine = null;
                    }
                });
        // The vaccine search is filtered by the model's current category id and opens with the
        // stored vaccine.
        mVaccineSearchLayout.setSearchLayout(ScheduleVaccineModel.getInstance().getCategoryId()).setDefaultData(ScheduleVaccineModel.getInstance().selectedVaccine);

    }

    /**
     * Checks the input in this order: category, vaccine, schedule type, the first value, and then
     * both values for a "between" type. The first failure shows a toast and stops the save. Date
     * values are converted with DateTimeUtil.getServerDate. Age values are compared in months: for
     * From 2 Years and To 30 Months, 24 < 30 passes and the request sends "2 years" and "30
     * months".
     */
    private void saveScheduleVaccine() {
        if (ScheduleVaccineModel.getInstance().selectedCategory == null) {
            showToast("Please select Category");
            requestFocus(mCategorySp);
            return;
        }
        if (ScheduleVaccineModel.getInstance().selectedVaccine == null) {
            showToast("Please select Vaccine");
            mVaccineSearchLayout.requestFocus();
            return;
        }
        if (ScheduleVaccineModel.getInstance().scheduleByType == null) {
            showToast("Please select schedule");
            requestFocus(mScheduleTypeSp);
            return;
        }


        if (!TextUtils.isValidValues(TextUtils.getFieldText(mScheduleValue))) {
            showToast("Please enter schedule value");
            return;
        }

        String scheduleValue1 = TextUtils.getFieldText(mScheduleValue);
        // The type of schedule is detected by a substring test on optionId: "between" marks a
        // range and "date" marks a date type. Everything else is handled as an age.
        if (ScheduleVaccineModel.getInstance().scheduleByType.optionId.contains("between")
                && (!TextUtils.isValidValues(TextUtils.getFieldText(mScheduleValue), TextUtils.getFieldText(mScheduleValue2)))) {

            showToast("Please enter both From and To values for schedule");
            return;
        }
        // For a single-value type, scheduleValue2 is the second field's text as it stands, and it
        // is sent as to_datetime.
        String scheduleValue2 = TextUtils.getFieldText(mScheduleValue2);
        String displayValue = "";
        // For a date range the From date must come strictly before the To date. Equal dates are
        // rejected by the equalsIgnoreCase test, because isStartDateGreater alone does not reject
        // them.
        if (ScheduleVaccineModel.getInstance().scheduleByType.optionId.contains("date")) {
            displayValue = DateTimeUtil.getServerDate(scheduleValue1);
            if (ScheduleVaccineModel.getInstance().scheduleByType.optionId.contains("between")) {
                scheduleValue2 = DateTimeUtil.getServerDate(scheduleValue2);
                // validate
                if (DateTimeUtil.isStartDateGreater(displayValue, scheduleValue2, "yyyy-MM-dd") ||
                        displayValue.equalsIgnoreCase(scheduleValue2)) {
                    showToast("From date should be less than To date");
                    return;
                }
            }
        } else {
            // The unit comes from the label text, and "Years" is converted to months only so the
            // two values can be compared. For example, From 3 Years gives 36, and To 36 Months is
            // then rejected because 36 < 36 is false.
            String age1 = ""+mAQuery.id(R.id.tv_schedule_unit).getText().toString();
            int mAge1 = NumberUtil.getIntegerValue(scheduleValue1);
            if (age1.equalsIgnoreCase("Years")) {
                mAge1 = mAge1 * 12;
            }
            int age2 = 0;
            // The value sent keeps the unit as shown on the label in lower case, for example "5
            // months", not the number of months.
            displayValue = scheduleValue1 + " "+age1.toLowerCase();
            if (ScheduleVaccineModel.getInstance().scheduleByType.optionId.contains("between")) {
                age2 = NumberUtil.getIntegerValue(scheduleValue2);
                String tmpText = ""+mAQuery.id(R.id.tv_schedule_unit_2).getText().toString();
                if (tmpText.equalsIgnoreCase("Years")) {
                    age2 = age2 * 12;
                }
                if (mAge1 < age2) {
                    scheduleValue2 = scheduleValue2 + " "+tmpText.toLowerCase();
                } else {
                    showToast("From age should be less than To age");
                    return;
                }
            }


        }

        // Request body: id is added only in update mode. The category, vaccine, schedule type,
        // provider and population indicator ids come from the model, and the selected precautions
        // are sent as a JSON array. Any exception while filling the body is logged.
        JSONObject data = new JSONObject();

        try {

            if (mSelectedImmunization != null) {
                data.put("id", mSelectedImmunization.getId());
            }

            data.put("pid", mSelectedPatient.pid);
            data.put("immunization_category_id", ScheduleVaccineModel.getInstance().getCategoryId());
            data.put("immunization_vaccine_id", ScheduleVaccineModel.getInstance().getVaccineId());
            data.put("schedule_type", ScheduleVaccineModel.getInstance().getScheduleType());
            data.put("scheduled_by", ScheduleVaccineModel.getInstance().getScheduleById());
            data.put("datetime", displayValue);
            data.put("to_datetime", scheduleValue2);
            data.put("population_indicator", ScheduleVaccineModel.getInstance().getPopulationIndicatorId());
            data.put("contraindication_precaution", Util.getJsonArrayForList(ScheduleVaccineModel.getInstance().getSelectedPrecautions()));
        } catch (Exception e) {
            Logger.logException(e);
        }

        // The callback is named by a string, so the method saveScheduleVaccineCallback must keep
        // exactly that name.
        mImmunizationServices.saveScheduleVaccine(data, new CallBack(this, "saveScheduleVaccineCallback"), true);

    }

    /**
     * Stores the response in the AddImmunizationResponseModel singleton and shows its message for
     * every result. Only code "0" runs the provider-note actions for this screen's direction and
     * pops back; any other code keeps the form open for correction.
     */
    public void saveScheduleVaccineCallback(Object caller, Object object) {
        AddImmunizationResponseModel.getInstance().setList((AddImmunizationResponseModel) object);
        String response_code = AddImmunizationResponseModel.getInstance().response.code;
        String response_msg = AddImmunizationResponseModel.getInstance().response.message;
        showToast(response_msg + NONE);
        if (response_code.equalsIgnoreCase("0")) {

            ImmunizationUtil.performProviderNoteActionsOnSave(mNavigationDirection);
            popupBack();
        }
    }

    // spinner's cancel click handle
    private SpinnerCrossClickListener getSpinnerCancelClickListener(ImmunizationSpinnersOptions spinnerType) {
        // Only the population indicator spinner is given this listener, so only that case clears a
        // model value.
        return () -> {
            switch (spinnerType) {
                case SP_POPULATION_INDICATOR:
                    ScheduleVaccineModel.getInstance().populationIndicator = null;
                    break;
            }
        };
    }

    //Set spinner data and click listener
    private void setSpinnerAdapters(MaterialSpinner materialSpinner, ImmunizationSpinnersOptions spinnerType) {
        // Loads the options for the given spinner type from ImmunizationUtil and sends each
        // selection into the shared model, with extra steps depending on the spinner type.
        SpinnerUtil.setSpinnerAdapter(getActivity(), materialSpinner, ImmunizationUtil.getImmunizationSpinnerData(spinnerType), (SpinnerItem spinnerItem) -> {
            switch (spinnerType) {
                case SP_CATEGORY_ACTIVE:
                    ImmunizationCategoryModel category = (ImmunizationCategoryModel) spinnerItem.dataItem;
                    // A category counts as changed when its id differs from the model's current
                    // category id, ignoring case. Re-picking the same category therefore keeps the
                    // chosen vaccine. A different category first clears the vaccine, then sets it
                    // to the category's default vaccine when that default is valid.
                    boolean isCategoryChanged = !category.getId().equalsIgnoreCase(ScheduleVaccineModel.getInstance().getCategoryId());
                    ScheduleVaccineModel.getInstance().selectedCategory = category;
                    mVaccineSearchLayout.setCategoryId(category.id);
                    mVaccineSearchLayout.enableDisableSearchLayout(true, isCategoryChanged);
                    if (isCategoryChanged) {
                        ScheduleVaccineModel.getInstance().selectedVaccine = null;
                    }
                    if (category.isValidDefaultVaccine() && isCategoryChanged) {
                        ScheduleVaccineModel.getInstance().selectedVaccine = category.defaultVaccine;
                        mVaccineSearchLayout.setSearchValues(category.defaultVaccine);
                    } else {
                        mVaccineSearchLayout.setSearchValues(ScheduleVaccineModel.getInstance().selectedVaccine);
                    }
                    break;

                case SCHEDULE_TYPE:
                    ImmunizationOptionsModel scheduleType = (ImmunizationOptionsModel) spinnerItem.dataItem;
                    ScheduleVaccineModel.getInstance().scheduleByType = scheduleType;
                    // Storing the type before handleScheduleType keeps the model and the field
                    // layout in step, and saveScheduleVaccine relies on the stored type.
                    handleScheduleType(scheduleType);
                    break;

                case SP_POPULATION_INDICATOR:
                    ImmunizationOptionsModel indicator = (ImmunizationOptionsModel) spinnerItem.dataItem;
                    ScheduleVaccineModel.getInstance().populationIndicator = indicator;
                    mPopulationIndicatorSp.setSelection(0);
                    break;
            }
        });
    }



    /**
     * Lays out the value fields for one of six schedule slugs. Age types make the fields typeable,
     * limited to INPUT_LENGTH_AGE characters, and show the unit labels. Date types make the fields
     * non-focusable and open a date picker on click. Only "between" types show the second row. A
     * null type returns at once. A slug that matches none of the six leaves the layout as it is
     * and resets nothing.
     */
    private void handleScheduleType(ImmunizationOptionsModel scheduleByTypeItem) {
        if (scheduleByTypeItem == null)
            return;
        String dataType = "";
        String optionId = "";
        optionId += scheduleByTypeItem.optionId;
        if (optionId.equalsIgnoreCase(ScheduleByEnum.ON_AGE.getSlug())) {
            mAQuery.id(R.id.ll_schedule_value).visible();
            mAQuery.id(R.id.ll_schedule_value_2).gone();
            mAQuery.id(R.id.tv_schedule_unit).visible();
            mScheduleValue = setEnableDisableEditTexts(mScheduleValue, true);
            Util.setFloatingLabelInputHint(mAQuery, "Age", R.id.et_schedule_value, true);
            // Passing null removes any date-picker listener left over from an earlier date type,
            // so tapping an age field no longer opens a picker.
            setOnClickListener(mScheduleValue, R.id.et_schedule_value, null);
            dataType = "age";
        } else if (optionId.equalsIgnoreCase(ScheduleByEnum.ON_OR_AFTER_AGE.getSlug())) {
            mAQuery.id(R.id.ll_schedule_value).visible();
            mAQuery.id(R.id.tv_schedule_unit).visible();
            mAQuery.id(R.id.ll_schedule_value_2).gone();
            mScheduleValue = setEnableDisableEditTexts(mScheduleValue, true);
            Util.setFloatingLabelInputHint(mAQuery, "Age", R.id.et_schedule_value, true);
            setOnClickListener(mScheduleValue, R.id.et_schedule_value, null);
            dataType = "age";
        } else if (optionId.equalsIgnoreCase(ScheduleByEnum.BETWEEN_AGE.getSlug())) {
            mAQuery.id(R.id.ll_schedule_value).visible();
            mAQuery.id(R.id.ll_schedule_value_2).visible();
            mAQuery.id(R.id.tv_schedule_unit).visible();
            mAQuery.id(R.id.tv_schedule_unit_2).visible();
            mScheduleValue = setEnableDisableEditTexts(mScheduleValue, true);
            mScheduleValue2 = setEnableDisableEditTexts(mScheduleValue2, true);
            Util.setFloatingLabelInputHint(mAQuery, "From", R.id.et_schedule_value, true);
            Util.setFloatingLabelInputHint(mAQuery, "To", R.id.et_schedule_value_2, true);
            setOnClickListener(mScheduleValue, R.id.et_schedule_value, null);
            setOnClickListener(mScheduleValue2, R.id.et_schedule_value_2, null);
            dataType = "age";
        } else if (optionId.equalsIgnoreCase(ScheduleByEnum.ON_DATE.getSlug())) {
            mAQuery.id(R.id.ll_schedule_value).visible();
            mAQuery.id(R.id.ll_schedule_value_2).gone();
            mAQuery.id(R.id.tv_schedule_unit).gone();
            mScheduleValue = setEnableDisableEditTexts(mScheduleValue, false);
            Util.setFloatingLabelInputHint(mAQuery, "Date", R.id.et_schedule_value, true);
            // Single-date types clear the second field's click listener, because that field is
            // hidden.
            setOnClickListener(mScheduleValue, R.id.et_schedule_value, getOnClickListener(OnClickType.BETWEEN_DATE_VAL1));
            setOnClickListener(mScheduleValue2, R.id.et_schedule_value_2, null);
            dataType = "date";
        } else if (optionId.equalsIgnoreCase(ScheduleByEnum.ON_OR_AFTER_DATE.getSlug())) {
            mAQuery.id(R.id.ll_schedule_value).visible();
            mAQuery.id(R.id.ll_schedule_value_2).gone();
            mAQuery.id(R.id.tv_schedule_unit).gone();
            mScheduleValue = setEnableDisableEditTexts(mScheduleValue, false);
            Util.setFloatingLabelInputHint(mAQuery, "Date", R.id.et_schedule_value, true);
            setOnClickListener(mScheduleValue, R.id.et_schedule_value, getOnClickListener(OnClickType.BETWEEN_DATE_VAL1));
            setOnClickListener(mScheduleValue2, R.id.et_schedule_value_2, null);
            dataType = "date";
        } else if (optionId.equalsIgnoreCase(ScheduleByEnum.BETWEEN_DATE.getSlug())) {
            mAQuery.id(R.id.ll_schedule_value).visible();
            mAQuery.id(R.id.ll_schedule_value_2).visible();
            mAQuery.id(R.id.tv_schedule_unit).gone();
            mAQuery.id(R.id.tv_schedule_unit_2).gone();
            mScheduleValue = setEnableDisableEditTexts(mScheduleValue, false);
            mScheduleValue2 = setEnableDisableEditTexts(mScheduleValue2, false);
            Util.setFloatingLabelInputHint(mAQuery, "From", R.id.et_schedule_value, true);
            Util.setFloatingLabelInputHint(mAQuery, "To", R.id.et_schedule_value_2, true);
            setOnClickListener(mScheduleValue, R.id.et_schedule_value, getOnClickListener(OnClickType.BETWEEN_DATE_VAL1));
            setOnClickListener(mScheduleValue2, R.id.et_schedule_value_2, getOnClickListener(OnClickType.BETWEEN_DATE_VAL2));
            dataType = "date";
        }
        // Both fields are checked even when the second one is hidden, so stale text from the
        // previous type is cleared in each.
        resetFieldText(dataType, mScheduleValue);
        resetFieldText(dataType, mScheduleValue2);

    }

    /**
     * Clears a field whose text does not fit the new type. For a date type, text that does not
     * parse as MM/dd/yyyy is cleared, so an age such as "12" is removed. For an age type, text
     * longer than three characters is cleared, such as a ten-character date. An empty dataType
     * clears nothing.
     */
    private void resetFieldText(String dataType, EditText mScheduleValue) {
        if (mScheduleValue != null) {
            if ((dataType.equalsIgnoreCase("date") && !DateTimeUtil.isDateValid(mScheduleValue.getText().toString(), "MM/dd/yyyy")) ||
                    (dataType.equalsIgnoreCase("age") && TextUtils.getFieldText(mScheduleValue).length() > INPUT_LENGTH_AGE))
                mScheduleValue.setText("");
        }
    }

    /**
     * Sets the listener both on the EditText reference and on the view with that id through
     * AQuery. A null listener clears the handler in both places.
     */
    private void setOnClickListener(EditText editText, int id, View.OnClickListener clickListener) {
        editText.setOnClickListener(clickListener);
        mAQuery.id(id).clicked(clickListener);
    }

    private View.OnClickListener getOnClickListener(OnClickType clickType) {
        // The lambda reads mScheduleValue and mScheduleValue2 when it is clicked, so it uses
        // whatever the fields hold at click time, not the values when it was created.
        return v -> {
            switch (clickType) {
                case BETWEEN_DATE_VAL1:
                    DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mScheduleValue, true, false);
                    break;
                case BETWEEN_DATE_VAL2:
                    DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mScheduleValue2, true, false);
                    break;
            }
        };
    }

    /**
     * Selects which field the date picker writes into: the first value or the second.
     */
    private enum OnClickType {
        BETWEEN_DATE_VAL1,
        BETWEEN_DATE_VAL2,
    }


    @Override
    public void onStart() {
        super.onStart();
        // The subtitle is set on every start and hidden again in onDestroyView before the view is
        // torn down.
        setTitleBarBelowText("Schedule Vaccine");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }


    @Override
    public void showHideKeyboard(boolean isKeyboardVisible) {
        // Passes the keyboard state to handleKeyboard together with the bottom button bar's id.
        handleKeyboard(isKeyboardVisible, R.id.llBottomButtons);
    }

    /**
     * When enabled, the field becomes focusable in touch mode and is limited to INPUT_LENGTH_AGE
     * characters for typing an age. When disabled, it is made non-focusable, so a tap reaches the
     * date-picker click listener, and the limit is raised to 100 for date text. Callers store the
     * returned EditText back into their fields.
     */
    private EditText setEnableDisableEditTexts(EditText editText, boolean isEnable) {
        if (isEnable) {
            editText.setFocusableInTouchMode(isEnable);
            editText = Util.setInputTextLength(editText, INPUT_LENGTH_AGE);
        } else {
            editText.setFocusable(isEnable);
            editText = Util.setInputTextLength(editText, 100);
        }
        return editText;
    }


    @Override
    public void onCustomBackPress() {
        // When anyDataExist reports a selection, a confirmation dialog is shown first, and only
        // the CONFIRM_YES answer leaves the screen.
        if (anyDataExist()) {
            DialogUtil.showConformationDialog(getActivity(), "Cancel", Constants.CANCEL_MSG, (int which) -> {
                if(which == DialogUtil.CONFIRM_YES)
                    super.onCustomBackPress();
            });
        } else {
            super.onCustomBackPress();
        }
    }


    /**
     * Checks only the four main selections; typed values, units, the population indicator and
     * precautions are not counted. In add mode, scheduleBy is given a default in onCreate, so the
     * dialog appears whenever that default is non-null.
     */
    private boolean anyDataExist() {
        return ScheduleVaccineModel.getInstance().selectedCategory != null
                || ScheduleVaccineModel.getInstance().selectedVaccine != null
                || ScheduleVaccineModel.getInstance().scheduleByType != null
                || ScheduleVaccineModel.getInstance().scheduleBy != null;
    }

    private void initPrecautionsViews() {
        // When the precautions view fires its callback, the typed values and units are first
        // copied into the model, so populateDataFromModel can restore them later.
        ContraindicationPrecautionsUtil.setPrecautionsView(getAct(), mAQuery, ImmunizationTypeEnum.SCHEDULE, () ->{
           saveDataInModel();
        });
        mPrecautionsRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // The adapter shows the model's selected precautions. In update mode, removing a row also
        // removes that contraindication from the item being edited.
        mPrecautionsRvAdapter = new PrecautionsRvAdapter(getAct(), ImmunizationTypeEnum.SCHEDULE, ScheduleVaccineModel.getInstance().getSelectedPrecautions(), new PrecautionsRvAdapter.OnRemoveItemListener() {
            @Override
            public void onRemove(ContraindicationListItemModel model) {
                //remove from the main Model
                if (mSelectedImmunization != null)
                    mSelectedImmunization.removeContraindications(model);
            }
        });
        mPrecautionsRv.setAdapter((PrecautionsRvAdapter) mPrecautionsRvAdapter);
        Util.setListViewEmptyViewText(mAQuery, ContraindicationPrecautionsUtil.getRecyclerEmptyText(ImmunizationTypeEnum.SCHEDULE));
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mPrecautionsRv);
    }

    /**
     * Copies the current texts of both value fields and both unit labels into the model.
     * populateDataFromModel restores these values, and it changes a unit label only when the
     * stored unit is valid.
     */
    private void saveDataInModel() {

        ScheduleVaccineModel.getInstance().scheduleValue1 = TextUtils.getFieldText(mScheduleValue);
        ScheduleVaccineModel.getInstance().scheduleValue2 = TextUtils.getFieldText(mScheduleValue2);
        ScheduleVaccineModel.getInstance().scheduleValueUnit1 = mAQuery.id(R.id.tv_schedule_unit).getText().toString();
        ScheduleVaccineModel.getInstance().scheduleValueUnit2 = mAQuery.id(R.id.tv_schedule_unit_2).getText().toString();
    }

}
