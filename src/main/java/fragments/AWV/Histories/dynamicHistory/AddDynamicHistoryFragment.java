/*
 * Builds a screen for creating or editing one dynamic history record for the selected patient,
 * from a DynamicHistoryFormItemModel passed in through newInstance. onCreate reads the model and
 * the patient, and onViewCreated sets up the title field and buttons, renders the model's first
 * form data entry through FormBuilder, then seeds the title. On Save, the title and form are
 * validated, then the item, its edited elements, CPT codes, modifiers and specialities are packed
 * into one JSON object and sent through DynamicHistoryService. The reply reaches
 * addDynamicHistoryCallback by name, and an item with a valid id is treated as an update rather
 * than a new record.
 */
package fragments.AWV.Histories.dynamicHistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.AQuery;

import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryFormItemModel;
import fragments.AWV.Histories.dynamicHistory.models.ProviderSpecialityItemModel;
import fragments.AWV.Histories.dynamicHistory.services.DynamicHistoryService;
import fragments.BaseFragment;
import fragments.dynamicForms.models.DynamicFormElementModel;
import fragments.dynamicForms.models.DynamicFormJsonDataModel;
import fragments.dynamicForms.models.DynamicFormModifiers;
import fragments.dynamicForms.models.DynamicFormsCptModel;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.dynamicFormsUtil.FormBuilder;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class AddDynamicHistoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Arguments key under which newInstance stores the model and onCreate reads it back.
     */
    private static final String BUNDLE_EDIT_DATA_KEY = "bundle_edit_data_key";
    private LinearLayout llDynamicViewsLayout;
    DynamicHistoryService mDynamicHistoryService;

    /*form views*/
    private EditText mEtTitle;
    private FormBuilder mFormBuilder;

    /**
     * Item being saved; its id decides the button label, the seeded title, the screen title and
     * whether an id is sent.
     */
    DynamicHistoryFormItemModel mSelectedEditItem;

    public AddDynamicHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * The model goes into the arguments bundle as a Serializable, so it is restored with the
     * fragment rather than kept only in a field.
     */
    public static AddDynamicHistoryFragment newInstance(DynamicHistoryFormItemModel historyItemModel) {
        AddDynamicHistoryFragment fragment = new AddDynamicHistoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_EDIT_DATA_KEY, historyItemModel);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDynamicHistoryService = new DynamicHistoryService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // The model is read only when arguments are present; otherwise mSelectedEditItem stays
        // null.
        if (isValidArgs()) {
            mSelectedEditItem = (DynamicHistoryFormItemModel) getArguments().getSerializable(BUNDLE_EDIT_DATA_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.add_dynamic_history_fragment, container, false);
        mAQuery = new AQuery(getActivity(), mView);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews creates mEtTitle, which the title seeding below and the speech setup posted by
        // initDynamicViews both use.
        initViews();
        initDynamicViews();

        if(mSelectedEditItem!=null) {

            if (TextUtils.isValidValues(mSelectedEditItem.id)) {
                mEtTitle.setText(mSelectedEditItem.title);
            } else {
                mEtTitle.setText(mSelectedEditItem.title + SPACE + DateTimeUtil.getCurrentDate(true));
            }

        }
    }

    private void initDynamicViews() {

        // FormBuilder fills this layout from getElementsData, and later supplies validation and
        // the edited elements for saving.
        llDynamicViewsLayout = getLinearLayout(R.id.ll_dynamic_views, mAQuery);
        mFormBuilder = new FormBuilder(this, llDynamicViewsLayout);
        mFormBuilder.createFromData(getElementsData());

        ArrayList<EditText> eTextList = mFormBuilder.getEditextsForNuance();
        if (ListUtil.isValidList(eTextList)) {
            // The speech setup runs later as a post on the UI handler and returns early if the
            // activity is no longer valid. It turns speech off for the title field and on only for
            // the form's text fields.
            mUiHandler.post(() -> {
                if (isNotValidAct()) return;
                disableSpeechView(mEtTitle);
                enableSpeechView(eTextList.toArray(new EditText[0]));
            });
        }
    }

    /**
     * Only the first JSON data entry is read. With no item, no JSON data, or an entry without a
     * valid element list, an empty list is returned and the form renders no fields.
     */
    private ArrayList<DynamicFormElementModel> getElementsData() {

        if (mSelectedEditItem != null) {
            if (mSelectedEditItem.jsonData != null) {
                if(mSelectedEditItem.jsonData.get(0).isValidElementsList())
                    return mSelectedEditItem.jsonData.get(0).getElements();
            }
        }
        return new ArrayList<>();
    }

    private void initViews() {

        mEtTitle = Util.getFloatingLabelInput(mAQuery, "Title", R.id.et_title, 100, true);

        // The Save button reads "Update" when the item already has an id and "Save" otherwise;
        // both buttons are routed to onClick.
        mAQuery.id(R.id.btnSave).text(TextUtils.isValidValues(mSelectedEditItem.id) ? "Update" : "Save").clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnSave:
                handleSaveClick();
                break;
            case R.id.btnCancel:
                onCustomBackPress();
                break;
        }
    }

    private void handleSaveClick() {

        // Two checks stop the save before any JSON is built: an empty title, then FormBuilder's
        // own field validation. Each shows its own toast.
        if (!TextUtils.isAnyValidEtString(mEtTitle)) {
            showToast("Invalid title text");
            return;
        }

        if (!mFormBuilder.isFormDataValid()) {
            showToast("Data Invalid");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("title", TextUtils.getFieldText(mEtTitle));

            // passing updated data
            if (mSelectedEditItem!=null) {

                // The id is added only for an existing item, matching the Update label.
                if (TextUtils.isValidValues(mSelectedEditItem.id)) {
                    jsonObject.put("id", mSelectedEditItem.id);
                }

                // The first JSON data entry gets FormBuilder's edited elements and is sent back as
                // a one-element json_data array; its title goes out as form_title.
                DynamicFormJsonDataModel updatedJsonDataModel = mSelectedEditItem.jsonData.get(0);
                updatedJsonDataModel.elements = mFormBuilder.getUpdatedElements();

                JSONArray jsonDataArray = new JSONArray();
                jsonDataArray.put(GsonUtil.getJSONObj(updatedJsonDataModel));

                jsonObject.put("json_data", jsonDataArray);
                jsonObject.put("form_type", mSelectedEditItem.formType);
                jsonObject.put("form_title", updatedJsonDataModel.title);

                JSONArray cptProcedureArray = new JSONArray();
                JSONArray modifierListArray = new JSONArray();
                // CPT codes and modifiers are filled only when the item has valid form
                // characteristics and the matching list is valid. Otherwise form_cpt and
                // form_modifier are sent as empty arrays.
                if(mSelectedEditItem!=null) {
                    if(mSelectedEditItem.isValidFormCharacteristics()) {
                        if(mSelectedEditItem.getFormCharacteristics().isCptListValid()) {
                            for (DynamicFormsCptModel model : mSelectedEditItem.getFormCharacteristics().cptProcedure) {
                                cptProcedureArray.put(GsonUtil.getJSONObj(model));
                            }
                        }
                        if(mSelectedEditItem.getFormCharacteristics().isModifiersListValid()) {
                            for (DynamicFormModifiers modifiers : mSelectedEditItem.getFormCharacteristics().modifierList) {
                                modifierListArray.put(GsonUtil.getJSONObj(modifiers));
                            }
                        }
                    }
                }
                jsonObject.put("form_cpt", cptProcedureArray);
                jsonObject.put("form_modifier", modifierListArray);

                JSONArray specialitiesArray = new JSONArray();
                    if(mSelectedEditItem.isValidSpecialities()) {
                        for (ProviderSpecialityItemModel model : mSelectedEditItem.specialities) {
                            specialitiesArray.put(GsonUtil.getJSONObj(model));
                        }
                    }
                jsonObject.put("specialities", specialitiesArray);
            }

            // The patient id goes into the body as pid and is also passed separately to the
            // service call.
            jsonObject.put("pid", mSelectedPatient.getPid());

        } catch (Exception e) {
            Logger.logException(e);
        }

        // The CallBack names addDynamicHistoryCallback as a string, so that method's name must
        // stay in step with it.
        mDynamicHistoryService.addDynamicHistory(jsonObject, mSelectedPatient.getPid(), new CallBack(this, "addDynamicHistoryCallback"), true);
    }

    /**
     * Reached through the named CallBack, hence the unused-warning suppression. The reply is
     * stored in GeneralModel, the screen is popped only when the code is valid, and the reply
     * message is toasted either way.
     */
    @SuppressWarnings("unused")
    public void addDynamicHistoryCallback(Object caller, Object modelObj) {

        GeneralModel.getInstance().setList((GeneralModel) modelObj);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            popupBack();
        }
        showToast(Constants.getGeneralMsg());
    }


    @Override
    public void onStart() {
        super.onStart();

        // The screen title reads "Update Dynamic History - " or "Add Dynamic History - " plus the
        // form type, chosen by the same id check as the button.
        if(mSelectedEditItem != null) {
            if (TextUtils.isValidValues(mSelectedEditItem.id)) {
                setTitleBarBelowText("Update Dynamic History - " + mSelectedEditItem.formType);
            } else {
                setTitleBarBelowText("Add Dynamic History - " + mSelectedEditItem.formType);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The speech helper is a shared instance, so it is closed when this view is destroyed,
        // before the base class teardown runs.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        handleKeyboard(isShow, R.id.llBottomButtons);
    }
}
