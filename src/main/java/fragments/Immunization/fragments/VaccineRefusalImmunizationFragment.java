/*
 * Runs a form that records a patient's refusal of a vaccine, or edits an existing refusal. All
 * form state lives in the shared RefusedVaccineModel singleton. onCreate clears the model and
 * seeds it from the passed immunization or preselected category. initView builds the widgets, and
 * populateData copies the model into them after a short delay. Spinner, search and dialog
 * callbacks write each choice back into the model as the user makes it. On Save, the text fields
 * are copied into the model, the input is validated, and a parameter map goes to
 * ImmunizationServices, whose reply returns through saveRefusedVaccineCallback.
 */
package fragments.Immunization.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import fragments.Immunization.models.ImmunizationOptions2LModel;
import fragments.Immunization.models.ImmunizationOptionsModel;
import fragments.Immunization.models.ImmunizationSettingsModel;
import fragments.Immunization.models.RefusedVaccineModel;
import fragments.Immunization.models.VaccineSearchModel;
import fragments.Immunization.services.ImmunizationServices;

import java.util.ArrayList;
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
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.nuanceUtil.NuanceCommentsLayoutListener;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class VaccineRefusalImmunizationFragment extends BaseFragment {

    /**
     * Set only when no existing immunization is passed; when non-null, populateData locks the
     * category spinner to this value.
     */
    private ImmunizationCategoryModel mPreSelectedCategory;
    private MaterialSpinner mCategorySp, mReasonCategorySp, mReasonRefusedSp;
    private EditText mRefusedDate, mOtherReasonEt, mCommentsEt;
    private LocationSearchLayoutUtil.SearchLayout mLocationSearchLayout;
    private VaccineSearchLayoutUtil.SearchLayout mVaccineSearchLayout;

    ImmunizationServices mImmunizationServices;
    /**
     * Non-null means edit mode: the Save button reads "Update", an "id" parameter is sent, and
     * both the category spinner and the vaccine search are disabled.
     */
    private ImmunizationListItemModel mSelectedImmunization;
    /**
     * Handed to performProviderNoteActionsOnSave after a successful save.
     */
    private String mNavigationDirection;


    /**
     * Either model argument may be null. When both are given, onCreate uses the immunization and
     * never reads the category.
     */
    public static VaccineRefusalImmunizationFragment newInstance(String navigationDirection,
                                                                 ImmunizationCategoryModel preSelectedCategory,
                                                                 ImmunizationListItemModel immunization) {

        VaccineRefusalImmunizationFragment fragment = new VaccineRefusalImmunizationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        bundle.putSerializable("bundle_key_immunization", immunization);
        bundle.putSerializable("bundle_key_category", preSelectedCategory);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected patient is read once here; its pid is sent with every save.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        mImmunizationServices = new ImmunizationServices(getActivity());
        mSelectedImmunization = (ImmunizationListItemModel) getArguments().getSerializable("bundle_key_immunization");

        // The singleton is cleared before seeding so that selections left from an earlier use of
        // the form do not appear here.
        RefusedVaccineModel.getInstance().onClearData();

        if (mSelectedImmunization != null) {
            RefusedVaccineModel.getInstance().populateModel(mSelectedImmunization);
        } else {
            mPreSelectedCategory = (ImmunizationCategoryModel) getArguments().getSerializable("bundle_key_category");
            if (mPreSelectedCategory != null) {
                RefusedVaccineModel.getInstance().selectedCategory = mPreSelectedCategory;
                // A preselected category also seeds the vaccine with that category's default
                // vaccine, so initView can show it in the vaccine search.
                RefusedVaccineModel.getInstance().selectedVaccine = mPreSelectedCategory.defaultVaccine;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vaccine_refusal_immunization, container, false);
        // mAQuery is bound to the inflated view, so every id lookup in initView and the visibility
        // helpers searches this layout.
        mAQuery = new AQuery(getActivity(), v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        if (mSelectedImmunization != null)
            ((AQuery) mAQuery.id(R.id.btnSave)).text("Update");

        // Fill the fields shortly after the views have been set up
        new Handler().postDelayed(() -> populateData(), 200);
    }

    /**
     * Each spinner is first reset to empty and then set from the model. The category spinner has
     * three cases. A new record with no preselection gets a selectable preset. A preselected
     * category gets a disabled spinner. An edit gets a disabled spinner and also disables the
     * vaccine search.
     */
    private void populateData() {
        SpinnerUtil.setSpinnerDefaultDataNoDelay(mCategorySp, "");
        if (RefusedVaccineModel.getInstance().selectedCategory != null) {
            if (mSelectedImmunization == null) {
                if (mPreSelectedCategory == null) {
                    SpinnerUtil.setSpinnerDefaultData(mCategorySp,
                            RefusedVaccineModel.getInstance().selectedCategory.toString());
                } else {
                    SpinnerUtil.disableSpinner(getActivity(), mCategorySp,
                            RefusedVaccineModel.getInstance().selectedCategory.toString());
                }
            } else {
                SpinnerUtil.disableSpinner(getContext(), mCategorySp,
                        (RefusedVaccineModel.getInstance().selectedCategory.toString()));

                mVaccineSearchLayout.enableDisableSearchLayout(false, false);
            }
        }

        SpinnerUtil.setSpinnerDefaultDataNoDelay(mReasonCategorySp, "");
        SpinnerUtil.setSpinnerDefaultDataNoDelay(mReasonRefusedSp, "");
        if (RefusedVaccineModel.getInstance().reasonCategory != null) {
            SpinnerUtil.setSpinnerDefaultData(mReasonCategorySp,
                    RefusedVaccineModel.getInstance().reasonCategory.toString());
            // With the "Other" reason category, the free-text reason replaces the reason-refused
            // spinner and is filled from otherReason.
            if (isSelectedCategoryOther()) {
                updateOtherReasonVisibility(true);
                mOtherReasonEt.setText(RefusedVaccineModel.getInstance().otherReason);
            } else {
                setSpinnerAdapters(mReasonRefusedSp, ImmunizationSpinnersOptions.REASON_REFUSED);
                updateOtherReasonVisibility(false);
                mOtherReasonEt.setText(NONE);
                if (RefusedVaccineModel.getInstance().reasonRefused != null) {
                    SpinnerUtil.setSpinnerDefaultData(mReasonRefusedSp,
                            RefusedVaccineModel.getInstance().reasonRefused.toString());
                }
            }
        }

        // getValidText is applied because the model strings may be null after onClearData.
        mCommentsEt.setText(TextUtils.getValidText(RefusedVaccineModel.getInstance().comments));
        mRefusedDate.setText(TextUtils.getValidText(RefusedVaccineModel.getInstance().date));
    }

    private void initView() {
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked((v) -> onCustomBackPress());
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked((v) -> {
            // Text fields are copied into the model before validation. saveRefusedVaccine reads
            // selections from the model but reads the date and comments straight from the fields.
            saveDataInModel();
            saveRefusedVaccine();
        });

        mCategorySp = SpinnerUtil.getCustomSpinner(getActivity(), "Category",
                R.id.sp_category, true, null);
        mReasonRefusedSp = SpinnerUtil.getCustomSpinner(getActivity(), "Reason Refused",
                R.id.sp_reasons_refused, true, null);
        mReasonCategorySp = SpinnerUtil.getCustomSpinner(getActivity(), "Reason Category",
                R.id.sp_reason_category, true, null);

        // The date input cannot be typed into. Both the EditText and its layout id get
        // mDateClickListener, so a tap on either opens the picker.
        mRefusedDate = Util.getDisableFloatingInput(mAQuery, "Date Refused",
                R.id.et_refused_date, false, () -> {
                }, true);

        ((AQuery) mAQuery.id(mRefusedDate)).clicked(mDateClickListener);
        ((AQuery) mAQuery.id(R.id.et_refused_date)).clicked(mDateClickListener);
        mOtherReasonEt = Util.getFloatingLabelMultilineInput(mAQuery, "Reason",
                R.id.et_other_reason, Constants.COMMENTS_LENGTH, true);
        mOtherReasonEt.setMaxLines(5);
        updateOtherReasonVisibility(false);

        mCommentsEt = Util.getDisableFloatingCommentInput(mAQuery, "Comments",
                R.id.et_comments, false, true, null);
        mCommentsEt.setOnClickListener(v -> {
            // Current field text is stored before the dialog opens. onCommentsSave then writes the
            // result to both the field and the model, keeping the two in step.
            saveDataInModel();
            showNuanceDialog("Comments", mCommentsEt.getText().toString(), Constants.COMMENTS_LENGTH, new NuanceCommentsLayoutListener() {
                @Override
                public void onCommentsSave(String text) {
                    String comments = TextUtils.getValidText(text);
                    mCommentsEt.setText(comments);
                    RefusedVaccineModel.getInstance().comments = comments;
                }
            }, null);

        });

        // Only these two adapters are set up front. The reason-refused adapter depends on the
        // chosen reason category, so it is loaded in populateData or in the REASON_CATEGORY
        // listener.
        setSpinnerAdapters(mCategorySp, ImmunizationSpinnersOptions.SP_CATEGORY_ACTIVE);
        setSpinnerAdapters(mReasonCategorySp, ImmunizationSpinnersOptions.REASON_CATEGORY);

        mVaccineSearchLayout = VaccineSearchLayoutUtil.getInstance().
                setSearchLayoutData(getActivity(), "Vaccine", R.id.sl_vaccine, false,
                        true, VaccineTypeEnum.ACTIVE, new VaccineSearchResponseCallback() {
                            @Override
                            public void onVaccineSearchCallback(VaccineSearchModel data) {
                                // Picking a vaccine also moves the category spinner to that
                                // vaccine's category. This happens only when both the vaccine and
                                // the looked-up category pass their validity checks.
                                RefusedVaccineModel.getInstance().selectedVaccine = data;
                                if (RefusedVaccineModel.getInstance().isValidSelectedVaccine()) {
                                    RefusedVaccineModel.getInstance().selectedCategory =
                                            ImmunizationSettingsModel.getInstance().
                                                    getImmunizationCategoryById(data.immunizationCategoryId);
                                    if (RefusedVaccineModel.getInstance().isValidSelectedCategory()) {
                                        SpinnerUtil.setSpinnerDefaultData(mCategorySp,
                                                RefusedVaccineModel.getInstance().selectedCategory.toString());
                                    }
                                }
                            }

                            @Override
                            public void onCrossClick() {
                                // Clearing the vaccine leaves the selected category as it is.
                                RefusedVaccineModel.getInstance().selectedVaccine = null;
                            }
                        });
        // The vaccine search is filtered by the model's current category id and preset with its
        // vaccine. This works only because onCreate has already seeded the model.
        mVaccineSearchLayout.setSearchLayout(RefusedVaccineModel.getInstance().
                getCategoryId()).setDefaultData(RefusedVaccineModel.getInstance().
                selectedVaccine);

        mLocationSearchLayout = LocationSearchLayoutUtil.getInstance().
                setSearchLayoutData("Location", getActivity(),
                        R.id.ll_location_search, true, new LocationSearchResponseCallback() {
                            @Override
                            public void onLocationSearchCallback(LocationModel data) {
                                // The location is stored whole; saveRefusedVaccine sends both its
                                // name and its id.
                                RefusedVaccineModel.getInstance().selectedLocation = data;

                            }

                            @Override
                            public void onCrossClick() {
                                RefusedVaccineModel.getInstance().selectedLocation = null;
                            }
                        });
        mLocationSearchLayout.setSearchLayout().setDefaultLocation(RefusedVaccineModel.getInstance().getLocationObject());
    }

    /**
     * Exactly one of the two is visible at a time: the free-text reason for the "Other" category,
     * or the reason-refused spinner.
     */
    private void updateOtherReasonVisibility(boolean shouldShow) {
        if (shouldShow) {
            showView(mAQuery, R.id.et_other_reason);
            goneView(mAQuery, R.id.sp_reasons_refused);
        } else {
            goneView(mAQuery, R.id.et_other_reason);
            showView(mAQuery, R.id.sp_reasons_refused);
        }
    }

    /**
     * Checks run in order: category, then location, then the reason that fits the reason category.
     * Each failure shows one toast and stops. The vaccine and the date are not checked.
     */
    private void saveRefusedVaccine() {
        if (RefusedVaccineModel.getInstance().selectedCategory == null) {
            showToast("Please select Category");
            requestFocus(mCategorySp);
            return;
        } else if (RefusedVaccineModel.getInstance().selectedLocation == null) {
            showToast("Please select location");
            return;
        }

        // For "Other", the reason is checked on the EditText itself, not on the model's
        // otherReason copy.
        if (isSelectedCategoryOther()) {
            if (!TextUtils.isValidEtString(mOtherReasonEt)) {
                showToast("Please enter reason");
                requestFocus(mOtherReasonEt);
                return;
            }
        } else {
            if (RefusedVaccineModel.getInstance().reasonRefused == null) {
                showToast("Please select reason refused");
                requestFocus(mReasonRefusedSp);
                return;
            }
        }

        HashMap<String, String> params = new HashMap<>();

        // The id is sent only in edit mode.
        if (mSelectedImmunization != null)
            params.put("id", mSelectedImmunization.getId());

        params.put("pid", mSelectedPatient.pid);
        params.put("immunization_category_id", RefusedVaccineModel.getInstance().getCategoryId());
        params.put("immunization_vaccine_id", RefusedVaccineModel.getInstance().getVaccineId());
        params.put("reason_category", RefusedVaccineModel.getInstance().getReasonCategoryId());
        params.put("refusal_reason", RefusedVaccineModel.getInstance().getRefusedReasonId());
        // The displayed date text is converted by DateTimeUtil.getServerDate before sending.
        params.put("datetime", DateTimeUtil.getServerDate(TextUtils.getFieldText(mRefusedDate)));
        params.put("comments", TextUtils.getFieldText(mCommentsEt));
        params.put("record_location", RefusedVaccineModel.getInstance().selectedLocation.name);
        params.put("location_id", RefusedVaccineModel.getInstance().selectedLocation.id);

        // CallBack receives this fragment and the name of the method that handles the reply.
        mImmunizationServices.saveRefuseVaccine(params,
                new CallBack(this, "saveRefusedVaccineCallback"), true);
    }

    /**
     * The reply is stored in the AddImmunizationResponseModel singleton, and its message is shown
     * whatever the outcome. Only code "0" runs the provider-note actions and pops the screen. Any
     * other code leaves the form open with its data intact.
     */
    public void saveRefusedVaccineCallback(Object callie, Object data) {
        AddImmunizationResponseModel.getInstance().setList((AddImmunizationResponseModel) data);

        String code = AddImmunizationResponseModel.getInstance().response.code;
        showToast(AddImmunizationResponseModel.getInstance().response.message + NONE);
        if (code.equalsIgnoreCase("0")) {
            ImmunizationUtil.performProviderNoteActionsOnSave(mNavigationDirection);
            popupBack();
        }
    }

    /**
     * Only the three text fields are copied here. Spinner and search selections are already
     * written to the model by their own listeners.
     */
    private void saveDataInModel() {
        RefusedVaccineModel.getInstance().otherReason = TextUtils.getFieldText(mOtherReasonEt);
        RefusedVaccineModel.getInstance().comments = TextUtils.getFieldText(mCommentsEt);
        RefusedVaccineModel.getInstance().date = TextUtils.getFieldText(mRefusedDate);
    }

    /**
     * A field initializer, so getActivity() is evaluated at click time, not when the fragment is
     * constructed.
     */
    private View.OnClickListener mDateClickListener = (v) -> DateTimePickerUtil.getInstance().
            showDatePickerDialog(getActivity(), mRefusedDate, false, true);

    private void setSpinnerAdapters(MaterialSpinner spinnerField, final ImmunizationSpinnersOptions optionType) {
        // Reason-refused options come from the model through getRefusedReasonSpinnerData. Every
        // other option type comes from ImmunizationUtil.
        ArrayList<SpinnerItem> spinnerData = (optionType == ImmunizationSpinnersOptions.REASON_REFUSED) ?
                RefusedVaccineModel.getInstance().getRefusedReasonSpinnerData() :
                ImmunizationUtil.getImmunizationSpinnerData(optionType);

        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerField, spinnerData,
                item -> {
                    switch (optionType) {
                        case SP_CATEGORY_ACTIVE:
                            ImmunizationCategoryModel category = (ImmunizationCategoryModel) item.dataItem;
                            boolean isCategoryChanged = !(category.getId().
                                    equalsIgnoreCase(RefusedVaccineModel.getInstance().getCategoryId()));

                            RefusedVaccineModel.getInstance().selectedCategory = category;
                            mVaccineSearchLayout.setCategoryId(category.id);
                            // Choosing a category re-enables the vaccine search.
                            mVaccineSearchLayout.enableDisableSearchLayout(true, isCategoryChanged);
                            if (isCategoryChanged)
                                RefusedVaccineModel.getInstance().selectedVaccine = null;

                            // Example: switching from category A to category B, where B has a
                            // valid default vaccine, replaces the vaccine with B's default. If B
                            // has no valid default, the vaccine stays cleared and the search is
                            // set to null. Reselecting A keeps whatever vaccine was already
                            // chosen.
                            if (category.isValidDefaultVaccine() && isCategoryChanged) {
                                RefusedVaccineModel.getInstance().selectedVaccine = category.defaultVaccine;
                                mVaccineSearchLayout.setSearchValues(category.defaultVaccine);
                            } else
                                mVaccineSearchLayout.setSearchValues(RefusedVaccineModel.getInstance().selectedVaccine);
                            break;
                        case REASON_REFUSED:
                            RefusedVaccineModel.getInstance().reasonRefused = (ImmunizationOptionsModel) item.dataItem;
                            break;
                        case REASON_CATEGORY:
                            ImmunizationOptions2LModel reasonCategory = (ImmunizationOptions2LModel) item.dataItem;
                            // The listener acts only when no reason category was set, or when the
                            // new option id differs, compared ignoring case. Reselecting the same
                            // reason category keeps the chosen reason refused and the typed
                            // reason.
                            if (reasonCategory != null && (RefusedVaccineModel.getInstance().reasonCategory == null ||
                                    !TextUtils.areTwoStrEqIgnore(RefusedVaccineModel.getInstance().reasonCategory.getOptionId(),
                                            reasonCategory.getOptionId()))) {
                                RefusedVaccineModel.getInstance().reasonCategory = reasonCategory;
                                // The old reason refused and the typed reason are cleared, and the
                                // reason-refused options are reloaded for the new category.
                                SpinnerUtil.setSpinnerDefaultDataNoDelay(mReasonRefusedSp, NONE);
                                RefusedVaccineModel.getInstance().reasonRefused = null;
                                mOtherReasonEt.setText(NONE);
                                if (isSelectedCategoryOther()) {
                                    updateOtherReasonVisibility(true);
                                } else {
                                    setSpinnerAdapters(mReasonRefusedSp, ImmunizationSpinnersOptions.REASON_REFUSED);
                                    updateOtherReasonVisibility(false);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                });
    }

    private boolean isSelectedCategoryOther() {
        return RefusedVaccineModel.getInstance().isSelectedCategoryOther();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subtitle is set on every start and removed in onDestroyView.
        setTitleBarBelowText("Vaccine Refusal");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean isShowing) {
        // llBottomButtons is the layout handleKeyboard adjusts while the keyboard is shown or
        // hidden.
        handleKeyboard(isShowing, R.id.llBottomButtons);
    }

    @Override
    public void onCustomBackPress() {
        // The discard confirmation appears only when anyDataExist finds something. Otherwise the
        // screen goes back at once.
        if (anyDataExist()) {
            DialogUtil.showConformationDialog(getActivity(), "Cancel", Constants.CANCEL_MSG, which -> {
                if (which == DialogUtil.CONFIRM_YES) {
                    super.onCustomBackPress();
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }


    /**
     * saveDataInModel runs first, so unsaved typed text counts. The reason category alone is not
     * checked. A preselected category makes this true even when the user has entered nothing,
     * because onCreate already set selectedCategory.
     */
    private boolean anyDataExist() {
        saveDataInModel();
        return (RefusedVaccineModel.getInstance().selectedCategory != null ||
                RefusedVaccineModel.getInstance().selectedVaccine != null ||
                RefusedVaccineModel.getInstance().reasonRefused != null ||
                TextUtils.isAnyValidValues(RefusedVaccineModel.getInstance().date,
                        RefusedVaccineModel.getInstance().comments,
                        RefusedVaccineModel.getInstance().otherReason));
    }
}
