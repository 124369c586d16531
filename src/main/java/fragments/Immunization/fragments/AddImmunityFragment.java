/*
 * Screen for adding an immunity record or editing an existing one. newInstance stores an optional
 * existing item in the arguments, and onCreate reads it back; its presence switches the screen to
 * edit mode, where the buttons say Update and populateData locks the type choice and fills in the
 * fields. Two radio buttons carry immunity type options in their tags, and the immunity field
 * opens a multi-select search over the chosen type's sub-list, keeping the picks in
 * mSelectedImmunities. Changing type while picks exist asks before discarding them. saveImmunity
 * builds a JSON body from the current state and sends it through ImmunizationServices, and
 * onSaveImmunityCallback handles the reply.
 */
package fragments.Immunization.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Immunization.models.ImmunityListItemModel;
import fragments.Immunization.models.ImmunizationOptions2LModel;
import fragments.Immunization.models.ImmunizationOptionsModel;
import fragments.Immunization.models.ImmunizationSettingsModel;
import fragments.Immunization.services.ImmunizationServices;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.appDialog.SearchUtilDataItem;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.nuanceUtil.NuanceCommentsLayoutListener;
import util.utilities.volley.ServiceUtil;

public class AddImmunityFragment extends BaseFragment {
    /**
     * Argument key for the serialized item being edited.
     */
    private static final String BUNDLE_DATA_KEY = "bundle_data_key";
    private SegmentedGroup mSegType;
    private RadioButton mRbDiesease, mRbSerological;
    private EditText mEtImmunity, mEtDate, mEtComments;

    private ImmunizationServices mImmunizationServices;
    private ImmunizationOptions2LModel mSelectedType;
    /**
     * Final and filled in place with clear/addAll, so every method shares the same list instance.
     */
    private final ArrayList<ImmunizationOptionsModel> mSelectedImmunities = new ArrayList<>();
    private ImmunityListItemModel mSelectedDataItem;
    /*
    this is to store id of the RadioButton which was selected at first time.
    It will be compared with, if Immunity Type changed*/
    int selectedRadioBtnId;
    public static final String DISCARD_IMMUNITIES = "Selected Immunities will be discarded on changing Immunity Type. "
            + "Are you sure you want to continue?";

    public AddImmunityFragment() {
    }

    /**
     * A null model produces add mode, because onCreate then reads back null.
     */
    public static AddImmunityFragment newInstance(ImmunityListItemModel dataModel) {
        AddImmunityFragment fragment = new AddImmunityFragment();
        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable(BUNDLE_DATA_KEY, dataModel);
        fragment.setArguments(dataBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mImmunizationServices = new ImmunizationServices(getAct());
        // Null in add mode; populateData, the button labels and the title all branch on this.
        mSelectedDataItem = (ImmunityListItemModel) getSerialize(BUNDLE_DATA_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.immunity_add_fragment, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSegType = (SegmentedGroup) getView(mAQuery, R.id.seg_immunity_type);

        mRbDiesease = (RadioButton) getView(mAQuery, R.id.rb_immunity_disease);
        mRbSerological = (RadioButton) getView(mAQuery, R.id.rb_immunity_serological);

        mRbDiesease.setOnClickListener(mRadioBtnClickListener);
        mRbSerological.setOnClickListener(mRadioBtnClickListener);

        // Starts on the disease button, matching the default type that is assigned to it next.
        selectedRadioBtnId = R.id.rb_immunity_disease;

        // The default type becomes both the initial selection and the disease button's tag; if it
        // is null, the tag stays unset.
        mSelectedType = ImmunizationUtil.getDefaultImmunityType();
        if (mSelectedType != null) {
            mRbDiesease.setText(mSelectedType.toString());
            mRbDiesease.setTag(mSelectedType);
        }

        if (ImmunizationSettingsModel.getInstance().isImmunityDataValid()) {
            // The serological option is looked up by its settings key and only when the immunity
            // settings data is valid; otherwise the button has no tag.
            ImmunizationOptions2LModel option = ImmunizationSettingsModel.getInstance().getImmunityTypeDataFromKey("serological_evidence_of_immunity");
            if (option != null) {
                mRbSerological.setText(option.toString());
                mRbSerological.setTag(option);
            }
        }

        mEtImmunity = Util.getDisableFloatingCommentInput(mAQuery, "Immunity", R.id.et_immunity, true, false, null);
        TextUtils.setEditTextMaxLength(mEtImmunity, 2000);
        // The field cannot be typed into; a click opens the immunity search dialog instead.
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_immunity, v -> showImmunitiesDialog());

        mEtDate = Util.getDisableFloatingInput(mAQuery, "Date", R.id.et_date, false, null, true);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_date, v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtDate, false, true));

        mEtComments = Util.getDisableFloatingCommentInput(mAQuery, "Comments", R.id.et_comments, false, true, null);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_comments, v -> {
            showNuanceDialog("Comments", TextUtils.getFieldText(mEtComments), Constants.COMMENTS_LENGTH, new NuanceCommentsLayoutListener() {
                @Override
                public void onCommentsSave(String comments) {
                    AddImmunityFragment.this.mEtComments.setText(comments);
                }

                @Override
                public void onCancel() {
                }
            }, null);
        });

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> onCustomBackPress());

        ((AQuery) mAQuery.id(R.id.btnSave).text(mSelectedDataItem == null ? "Save" : "Update")).clicked(v -> saveImmunity());

        // populateData runs 400 ms later on the UI handler, after the radio button tags above have
        // been assigned, because it reads the disease button's tag.
        mUiHandler.postDelayed(this::populateData, 400);

    }

    /****
     * method to populate data for edit
     */
    private void populateData() {
        // Add mode leaves the form at its defaults.
        if (mSelectedDataItem == null) {
            return;
        }
        // In edit mode the type cannot change, so both buttons and the group are disabled.
        mSegType.setEnabled(false);
        mRbDiesease.setEnabled(false);
        mRbSerological.setEnabled(false);
        // The type is rebuilt from the saved title and type id instead of taken from a button tag.
        mSelectedType = new ImmunizationOptions2LModel(mSelectedDataItem.getTypeTitle(), mSelectedDataItem.getType());
        ImmunizationOptions2LModel diseaseOption = (ImmunizationOptions2LModel) mRbDiesease.getTag();
        // Ids are compared ignoring case; any mismatch, including a missing disease tag, checks
        // the serological button.
        if (mSelectedType != null && diseaseOption != null && TextUtils.areTwoStrEqIgnore(diseaseOption.getOptionId(), mSelectedType.getOptionId())) {
            mRbDiesease.setChecked(true);
        } else {
            mRbSerological.setChecked(true);
        }
        // Seeds the selection with the record being edited, so saving without reopening the dialog
        // still sends it.
        mSelectedImmunities.add(new ImmunizationOptionsModel(mSelectedDataItem.getId(), mSelectedDataItem.getTitle(), mSelectedDataItem.getOptionId()));
        Util.setEditTextEnabled(mAQuery, R.id.et_immunity, "Immunity", true, false, mSelectedDataItem.getTitle());
        mEtDate.setText(DateTimeUtil.getDisplayDateF(mSelectedDataItem.getDate()));
        mEtComments.setText(mSelectedDataItem.getComments());
    }


    private void saveImmunity() {
        // Refuses to save with no immunities chosen, before any JSON is built.
        if (!ListUtil.isValidList(mSelectedImmunities)) {
            showToast("No immunities selected");
            return;
        }
        JSONObject jObj = new JSONObject();
        try {
            // id is present only when editing; add requests leave it out.
            if (mSelectedDataItem != null)
                jObj.put("id", mSelectedDataItem.getId());
            jObj.put("pid", getPatPid());
            jObj.put("type", mSelectedType.getOptionId());
            jObj.put("type_title", mSelectedType.toString());
            jObj.put("immunities", Util.getJsonArrayForList(mSelectedImmunities));
            jObj.put("date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtDate)));
            jObj.put("comments", TextUtils.getFieldText(mEtComments));

        } catch (Exception e) {
            Logger.logException(e);
        }
        CallBack cb = new CallBack(this, "onSaveImmunityCallback");
        mImmunizationServices.saveImmunity(jObj, cb, true);
    }

    /**
     * Named by the string handed to CallBack in saveImmunity, so the name and that string must
     * match.
     */
    public void onSaveImmunityCallback(Object callie, Object obj) {
        GeneralModel generalModel = (GeneralModel) obj;
        GeneralModel.getInstance().setList(generalModel);
        // Returns to the previous screen only when the stored response code is valid; the general
        // message toast is shown either way.
        if (ServiceUtil.isGeneralCodeValid()) {
            popupBack();
        }
        showToast(Constants.getGeneralMsg());
    }

    private void showImmunitiesDialog() {
        // With no type, or a type without a valid sub-list, tapping the field does nothing.
        if (mSelectedType == null || !mSelectedType.isValidSubList()) {
            return;
        }
        ((AQuery) mAQuery.id(R.id.llBottomButtons)).visible();
        SearchUtil.getInstance().loadSearchDialog(this, getSearchDataForProvider(), null, false, true, (selectedItems, groups) -> {
            Logger.log("On Provider selected ::" + selectedItems.toString());
            Logger.log("On Groups selected ::" + groups.toString());

            // The dialog result replaces the whole selection rather than adding to it.
            mSelectedImmunities.clear();
            mSelectedImmunities.addAll(ImmunizationUtil.getClonedImmunizationOptionObj((ArrayList<ImmunizationOptionsModel>) selectedItems));

            setKeyBoardListener();
            setImmunitiesText();
        });
    }

    private void setImmunitiesText() {
        // Shows NONE when nothing is picked, and otherwise the titles joined by ListUtil.
        String immunityStr = NONE;
        if (ListUtil.isValidList(mSelectedImmunities)) {
            immunityStr = ListUtil.getListByKeySeparator(mSelectedImmunities, "title");
        }
        if (mEtImmunity != null) mEtImmunity.setText(immunityStr);
    }

    private SearchUtilDataItem getSearchDataForProvider() {
        return new SearchUtilDataItem("Immunity", getImmunitiesFromType(), getSelectedImmunities());
    }

    private ArrayList<?> getSelectedImmunities() {
        return ImmunizationUtil.getClonedImmunizationOptionObj(mSelectedImmunities);
    }

    private ArrayList<?> getImmunitiesFromType() {
        // Returns an empty list when no type is set, so the dialog opens without options instead
        // of failing.
        return mSelectedType != null && mSelectedType.isValidSubList() ? mSelectedType.getSubList() : new ArrayList<>();
    }

    private final View.OnClickListener mRadioBtnClickListener = view -> onRadioButtonClick(view);

    private void onRadioButtonClick(View view) {
        // Tapping the already selected button changes nothing.
        if (selectedRadioBtnId == view.getId()) return;
        // Example: on disease with two immunities picked, tapping serological asks first; yes
        // clears both picks, shows NONE and switches the type and id to serological, while no
        // re-checks disease.
        if (ListUtil.isValidList(mSelectedImmunities)) {
            DialogUtil.showConformationDialog(getActivity(), NONE, DISCARD_IMMUNITIES, value -> {
                if (DialogUtil.isAccept(value)) {
                    mSelectedImmunities.clear();
                    setImmunitiesText();
                    mSelectedType = (ImmunizationOptions2LModel) view.getTag();
                    selectedRadioBtnId = view.getId();
                } else {
                    // Reverts the visual check so the group again matches mSelectedType, which was
                    // never changed.
                    mSegType.check(selectedRadioBtnId);
                }

            });
        } else {
            // With no picks to lose, the type switches without asking.
            mSelectedType = (ImmunizationOptions2LModel) view.getTag();
            selectedRadioBtnId = view.getId();
        }
    }

    @Override
    public void showHideKeyboard(boolean flag) {
        // Passes the bottom button bar's id so keyboard handling can act on that bar.
        handleKeyboard(flag, R.id.llBottomButtons);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The title follows the mode chosen from the arguments.
        setTitleBarBelowText(mSelectedDataItem == null ? "Add Immunity" : "Update Immunity");
    }

    @Override
    public void onDestroyView() {
        // Hides the title bar text before the parent tears down the view.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }
}
