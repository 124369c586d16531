/*
 * A full-screen dialog for creating or editing an education setting. It has a name field, a search
 * box that adds education entries, and a list of the entries already mapped, which can be removed
 * through the adapter's callback. When a setting is passed to newInstance the dialog opens in edit
 * mode, with the name and entries pre-filled and the setting's user-created flag and map key kept.
 * On save it builds a JSON body and posts it through OBGynEduService. When the response code is
 * valid, the callback notifies the listener and dismisses the dialog.
 */
package fragments.Settings.SpecialtyBasedSettings.OBGYNEducation;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.adapters.OBGynEduRvAdapter;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.model.EducationData;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.model.OBGynEduSettingModel;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.services.OBGynEduService;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.util.Utils;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.DialogFragmentBase;
import util.utilities.GsonUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class AddNewEducationDialog extends DialogFragmentBase {

    private EditText mEduNameEdt;
    private AutoCompleteTextView mEduSearchAuto;
    private RecyclerView mMappedEduRv;
    /**
     * The dialog's own working list. Its contents are sent as education_data on save.
     */
    private ArrayList<EducationData> eduDataList = new ArrayList<>();
    private OBGynEduRvAdapter mAdapter;
    private TextView mTitleTv;
    private static final String OB_SETTINGS_OBJ_PASS_KEY = "ob_settings_obj_pass_key";
    private OBGynEduSettingModel.OBGynSettingData mSelectedSettingData;
    /**
     * This field is static, so every newInstance call replaces the listener for all dialogs. It is
     * not stored in the arguments Bundle.
     */
    private static OnAddNewEducationListener mOnAddNewEducation;

    /**
     * Pass null data to open in add mode. The setting is stored as a Serializable argument.
     */
    public static AddNewEducationDialog newInstance(OBGynEduSettingModel.OBGynSettingData data, OnAddNewEducationListener onAddNewEducation) {
        AddNewEducationDialog dialog = new AddNewEducationDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(OB_SETTINGS_OBJ_PASS_KEY, data);
        dialog.setArguments(bundle);
        mOnAddNewEducation = onAddNewEducation;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments fail the check, the selected setting stays null and the dialog behaves
        // as add mode.
        if (isValidArgs())
            mSelectedSettingData = (OBGynEduSettingModel.OBGynSettingData) getArguments().getSerializable(OB_SETTINGS_OBJ_PASS_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_new_education, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery has to exist before initViews, which finds views through it. Data is filled in
        // before the adapter is built so existing entries appear at once.
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            populateDataForEdit();
            setEduSearchAutoData();
            setMappedEduRvAdapter();
        }
    }

    private void initViews() {
        mTitleTv = mAQuery.id(R.id.tv_title).getTextView();
        // The title is the same in add and edit mode.
        mTitleTv.setText("Add New Education");

        mEduNameEdt = Util.getFloatingLabelInputNoFocus(mAQuery, "New Education", R.id.edt_edu_name, 0, true);
        mEduSearchAuto = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.search_edu_auto_tv, "Search Education", false);
        mMappedEduRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);

        mAQuery.id(R.id.btnCancel).clicked(v -> dismiss());
        mAQuery.id(R.id.btnSave).clicked(v -> addNewEducation());
    }

    private void populateDataForEdit() {
        if (mSelectedSettingData != null) {
            if (TextUtils.isTextValid(mSelectedSettingData.label))
                mEduNameEdt.setText(mSelectedSettingData.label);

            // Copies the entries into the dialog's own list, so adding or removing entries changes
            // the dialog's list rather than the passed-in list.
            if (ListUtil.isValidArrayList(mSelectedSettingData.educationData))
                eduDataList.addAll(mSelectedSettingData.educationData);
        }
    }

    private void setEduSearchAutoData() {
        // A picked entry is added only if the list does not already contain it, and the adapter is
        // then rebuilt. The keyboard is hidden and the search text cleared on every pick, even
        // when the item carries no data.
        Utils.setAutoTvAdapter(getAct(), mAQuery, mEduSearchAuto, (parent, view, position, id) -> {
            AutoCompleteObject obj = (AutoCompleteObject) parent.getItemAtPosition(position);
            EducationData eduData = (EducationData) obj.itemData;
            if (eduData != null) {
                if (!eduDataList.contains(eduData)) {
                    eduDataList.add(eduData);
                    setMappedEduRvAdapter();
                }
            }
            KeyBoardUtil.hideKeyboard(mEduSearchAuto);
            mEduSearchAuto.setText("");
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is resized in onStart because the dialog window exists by then. Both
            // dimensions fill the screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * No adapter is built while the list is empty. The removal callback removes the tagged entry
     * from the shared list and refreshes the current adapter.
     */
    private void setMappedEduRvAdapter() {
        if (ListUtil.isValidArrayList(eduDataList)) {
            mAdapter = Utils.setEduRvAdapter(getAct(), mMappedEduRv, eduDataList, v -> {
                EducationData eduData = (EducationData) v.getTag();
                if (eduData != null) {
                    eduDataList.remove(eduData);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void addNewEducation() {
        String newEdu = TextUtils.getFieldText(mEduNameEdt);
        // An empty name stops here, before any JSON is built or any request is sent.
        if (!TextUtils.isTextValid(newEdu)) {
            showToast("Please enter education name to save");
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            // Edit mode keeps the setting's existing user-created value, while new settings send
            // "1".
            obj.put("user_created", mSelectedSettingData != null ? mSelectedSettingData.userCreated : "1");
            obj.put("label", newEdu);

            if (ListUtil.isValidArrayList(eduDataList)) {
                JSONArray array = new JSONArray();
                for (EducationData educationData : eduDataList) {
                    array.put(GsonUtil.getJSONObj(educationData));
                }
                obj.put("education_data", array);
            } else
                obj.put("education_data", new JSONArray());

            obj.put("place_holder", "Search Education");
            // A new setting's key is its name with spaces turned into underscores, so "Prenatal
            // Care" becomes "Prenatal_Care". Edit mode keeps the old key, so renaming never
            // changes it.
            obj.put("map_key", mSelectedSettingData != null ? mSelectedSettingData.mapKey : newEdu.replaceAll(" ", "_"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OBGynEduService eduService = new OBGynEduService(getAct());
        eduService.mapEducation(obj, new CallBack(this, "addNewEducationCallback"), true);
    }

    /**
     * Referenced by name in the CallBack string built in addNewEducation, so renaming this method
     * breaks that link.
     */
    public void addNewEducationCallback(Object caller, Object object) {
        // The response must be stored in GeneralModel first, because the toast message and the
        // code check both read from it.
        GeneralModel.getInstance().setList((GeneralModel) object);
        showToast(Constants.getGeneralMsg());
        // The toast appears whatever the outcome. Only a valid code notifies the listener and
        // closes the dialog, so a failed save leaves the form open.
        if (ServiceUtil.isGeneralCodeValid()) {
            if (mOnAddNewEducation != null)
                mOnAddNewEducation.onAddSuccess();
            dismiss();
        }
    }

    @Override
    public void showHideKeyboard(boolean isKeyboardShown) {
        // Passes the bottom-buttons container to the base keyboard handling.
        handleKeyboard(isKeyboardShown, R.id.llBottomButtons);
    }

    public interface OnAddNewEducationListener {
        void onAddSuccess();
    }
}
