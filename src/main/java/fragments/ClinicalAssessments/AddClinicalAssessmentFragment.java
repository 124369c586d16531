/*
 * Screen for recording, updating, signing and deleting clinical assessments of the patient
 * currently selected in AppData. The rows being edited live in the static list
 * ClinicalAssessmentUtil.selectedAssessments, which is cleared when the view is built. Rows are
 * added either from the search box or from the assessment passed in for editing. Save and Sign
 * both validate that list and ask for confirmation; saveAssessments then turns it into one JSON
 * request. The save and delete callbacks copy the reply into their singleton models and, on a
 * success code, clear the cached assessment data and leave the screen. Permission checks from
 * GlobalACLModel decide which buttons and menu items remain visible.
 */
package fragments.ClinicalAssessments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.CCM.Interventions.radiology.RadiologyUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.ClinicalAssessments.AddClinicalAssessmentsModel;
import models.ClinicalAssessments.ClinicalAssessment;
import models.ClinicalAssessments.ClinicalAssessmentItem;
import models.ClinicalAssessments.SaveClinicalAssessmentModel;
import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ClinicalAssessmentService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class AddClinicalAssessmentFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the assessment to edit; a null value there means
     * the screen adds new assessments.
     */
    private static final String PRE_SELECT_DATA = "passPreSelectedData";
    private AutoCompleteTextView mAutoCompleteTextView;
    private ArrayList<ClinicalAssessmentItem> mPreSelected;
    private LinearLayout mClinicalAssessmentsLayout;
    private ClinicalAssessment mAssessment;
    /**
     * Direction key read from the arguments; it is passed to HistoryUtil after a save and used to
     * find the encounter when deleting.
     */
    private String mNavigationDirection = "";

    public static AddClinicalAssessmentFragment newInstance(ClinicalAssessment assessmentList, String mDirectionName) {
        AddClinicalAssessmentFragment mFragment = new AddClinicalAssessmentFragment();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(PRE_SELECT_DATA, assessmentList);
        Util.putDirKey(mBundle, mDirectionName);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is captured once here; its pid goes into every save request.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs()) {
            mAssessment = (ClinicalAssessment) getArguments().getSerializable(PRE_SELECT_DATA);
            mNavigationDirection = getArgDirStr();
        }

        if (mPreSelected == null) {
            mPreSelected = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_clinical_assessment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            mClinicalAssessmentsLayout = getLinearLayout(R.id.llClinicalAssessments, mAQuery);
            // Because of the hint, the search is meant to start once at least three characters are
            // typed.
            mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, "Search Assessment Type min. 3 characters", true);

            Util.setListViewEmptyViewText(mAQuery, "No Clinical assessments recorded");

            // The list is static and shared, so without this step rows left over from an earlier
            // screen would be validated and saved with this one.
            ClinicalAssessmentUtil.selectedAssessments.clear();

            ((AQuery) mAQuery.id(R.id.btnSave).text(mAssessment != null ? "Update" : "Save")).clicked(itemView -> {
                if (isValidAssessments()) {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, mAssessment != null
                            ? "Are you sure you want to update Clinical assessment?" : "Are you sure you want to save Clinical assessment?", new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int position) {
                            if (position == DialogUtil.CONFIRM_YES) {
                                if (mAssessment != null) {
                                    saveAssessments(mAssessment.signed);
                                } else {
                                    saveAssessments(false);
                                }
                            }
                        }
                    });
                }
            });
            ((AQuery) mAQuery.id(R.id.btnCancel).text("Sign")).clicked(itemView -> {
                if (isValidAssessments()) {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, mAssessment != null
                            ? "Are you sure you want to sign and update Clinical assessment?" : "Are you sure you want to sign and save Clinical assessment?",
                            new DialogOptionCallBack() {
                                @Override
                                public void passClickedPosition(int position) {
                                    if (DialogUtil.isAccept(position)) {
                                        saveAssessments(true);
                                    }
                                }
                            });
                }
            });

            // Without sign permission, the Sign button is hidden and Save takes its place.
            if (!GlobalACLModel.getInstance().isValidClinicalAssessmentSign()) {
                hideButton(true);
            }
            // When an existing assessment is opened without edit permission, Save is hidden and
            // Sign is shown.
            if (mAssessment != null && !GlobalACLModel.getInstance().isValidClinicalAssessmentEdit()) {
                hideButton(false);
            }
            mAutoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
                // Consumes the keyboard's action key so that it only hides the keyboard.
                if (KeyBoardUtil.getEditorValidate(actionId)) {
                    Util.hideKeyboard(mAutoCompleteTextView);
                    return true;
                }
                return false;
            });

            // Edit mode: the search box is hidden, so only the passed assessment can appear as a
            // row. A signed assessment also loses its bottom buttons, which leaves it read-only.
            if (mAssessment != null) {
                goneView(mAQuery, R.id.mtvProviders);
                Util.setListViewEmptyViewText(mAQuery, "");
                addClinicalAssessment(mAssessment, false);
                if (mAssessment.signed) {
                    goneView(mAQuery, R.id.llBottomButtons);
                }
            } else {
                Util.setListViewEmptyViewText(mAQuery, "No Clinical assessments recorded");
                showView(mAQuery, R.id.mtvProviders);
                manageAutoTv();
            }
            // Each comment field that the row helper reports is wired to speech input; other view
            // types are ignored.
            ClinicalAssessmentUtil.setCommentAddedListener(view1 -> {
                if (view1 instanceof EditText) {
                    enableSpeechViewDelay((EditText) view1);
                }
            });
        }
    }

    private boolean isValidDirection() {
        return mNavigationDirection != null;
    }

    /**
     * true hides Sign and shows Save with a 5 px right margin; false does the reverse.
     */
    private void hideButton(boolean isHideLeft) {
        if (isHideLeft) {
            ((AQuery) mAQuery.id(R.id.btnCancel)).gone();
            ((AQuery) mAQuery.id(R.id.btnSave).visible()).margin(0, 0, 5, 0);
        } else {
            ((AQuery) mAQuery.id(R.id.btnSave)).gone();
            ((AQuery) mAQuery.id(R.id.btnCancel).visible()).margin(0, 0, 5, 0);
        }
    }

    /**
     * Fails with a toast when the list is empty. Otherwise every row needs a recorded date, and a
     * row also needs a status when its item offers a non-empty status list. For example, a row
     * with a date and an empty status list passes, while the same row with status options but no
     * status chosen fails.
     */
    private boolean isValidAssessments() {
        if (!ListUtil.isValidArrayList(ClinicalAssessmentUtil.selectedAssessments)) {
            showToast("Please add assessment and try again");
        } else {
            for (ClinicalAssessment selectedAssessment : ClinicalAssessmentUtil.selectedAssessments) {
                if (!TextUtils.isTextValid(selectedAssessment.recordedDatetime)) {
                    showToast("Please select Recorded Date");
                    return false;
                }
                if (selectedAssessment.clinicalAssessmentItem != null && ListUtil.isValidArrayList(selectedAssessment.clinicalAssessmentItem.status)
                        && !TextUtils.isTextValid(selectedAssessment.status)) {
                    showToast("Please select Status");
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the whole request from the shared list. The id is added only when updating, the
     * findings fields pass through getValidText, and the recorded date is converted to the server
     * format. Any exception is logged and no request is sent.
     */
    private void saveAssessments(boolean isChecked) {
        try {
            JSONObject mRequestObj = new JSONObject();

            mRequestObj.put("signed", isChecked);
            mRequestObj.put("pid", mSelectedPatient.pid);
            if (mAssessment != null) {
                mRequestObj.put("id", TextUtils.getValidText(mAssessment.id));
            }

            JSONArray mJsonArray = new JSONArray();
            for (ClinicalAssessment assessment : ClinicalAssessmentUtil.selectedAssessments) {
                JSONObject mainObject = new JSONObject();
                mainObject.put("clinical_assessment_id", assessment.clinical_assessment_id);
                mainObject.put("code", assessment.code);
                mainObject.put("description", assessment.description);
                mainObject.put("type", assessment.type);
                mainObject.put("status", assessment.status);
                mainObject.put("findings_id", TextUtils.getValidText(assessment.findings_id));
                mainObject.put("findings_code", TextUtils.getValidText(assessment.findings_code));
                mainObject.put("findings_description", TextUtils.getValidText(assessment.findings_description));
                mainObject.put("recorded_datetime", DateTimeUtil.getServerDate(assessment.recordedDatetime));
                mJsonArray.put(mainObject);
            }
            // The key is left out when the array is empty; this cannot happen after
            // isValidAssessments, which rejects an empty list.
            if (mJsonArray.length() > 0) {
                mRequestObj.put("assessments", mJsonArray);
            }
            new ClinicalAssessmentService(getAct()).saveClinicalAssessment(mRequestObj, new CallBack(this, "saveClinicalAssessmentCallback"), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * On a success code, each id returned by the server is recorded against the navigation
     * direction and handed back as transfer data before the screen closes. The server message is
     * shown as a toast whether or not the save worked.
     */
    public void saveClinicalAssessmentCallback(Object tag, Object mData) {
        SaveClinicalAssessmentModel.getInstance().setList((SaveClinicalAssessmentModel) mData);
        if (ServiceUtil.isValidCode(SaveClinicalAssessmentModel.getInstance().response.code)) {
            AddClinicalAssessmentsModel.getInstance().onClearData();
            if (SaveClinicalAssessmentModel.getInstance().isValidData()) {
                for (ClinicalAssessment assessment : SaveClinicalAssessmentModel.getInstance().response.data) {
                    HistoryUtil.addKeyForEnc(mNavigationDirection, assessment.id);
                    setTransferData(assessment.id);
                }
            }
            popupBack();
        }
        showToast(ServiceUtil.getServiceMsg(SaveClinicalAssessmentModel.getInstance().response.message));
    }

    /**
     * Same pattern as the save callback: on success the cached assessments are cleared and the
     * screen closes, and the message is shown in every case.
     */
    public void deleteClinicalAssessmentCallback(Object tag, Object mData) {
        GeneralModel.getInstance().setList((GeneralModel) mData);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            AddClinicalAssessmentsModel.getInstance().onClearData();
            popupBack();
        }
        showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
    }

    private void manageAutoTv() {
        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        // The search term in the URL is left empty; the typed text reaches
        // ClinicalAssessmentUtil.getAssessmentsList through the adapter callback instead.
        String url = String.format(Urls.searchClinicalAssessmentsUrl(), AppData.getUserToken(), "");
        adapterUtil.setParams(getAct(), mAQuery, url, R.id.mtvProviders, (charSequence, autoCompleteDataListener) ->
                autoCompleteDataListener.setRequiredData(ClinicalAssessmentUtil.getAssessmentsList(charSequence)));
        mAutoCompleteTextView.setAdapter(adapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(mAutoCompleteTextView, object -> {
            ClinicalAssessmentItem mItem = (ClinicalAssessmentItem) object.itemData;
            mAutoCompleteTextView.setText("");
            // The code is checked first, so the same code picked twice produces a toast instead of
            // a second row. A new row is stamped with the current time as its recorded date.
            if (!assessmentExist(mItem.code)) {
                mItem.recordedDatetime = DateTimeUtil.getCurrentDateTimeWithFormat("yyyy-MM-dd HH:mm:ss");
                Util.setListViewEmptyViewText(mAQuery, "");
                addClinicalAssessment(ClinicalAssessmentUtil.getAssessmentFromItem(mItem), true);
            } else {
                showToast("Duplicate assessment cannot be recorded");
            }
            // Runs after both branches, so the empty-list text is set back whether or not a row
            // was added.
            Util.setListViewEmptyViewText(mAQuery, "No Clinical assessments recorded");
            Util.hideKeyboard(mAutoCompleteTextView);
        });
    }

    /**
     * Codes are compared without regard to case, so "ab1" matches a stored "AB1". A null code or a
     * null list gives false.
     */
    public boolean assessmentExist(String code) {
        boolean exist = false;
        if (ClinicalAssessmentUtil.selectedAssessments != null && code != null) {
            for (ClinicalAssessment item : ClinicalAssessmentUtil.selectedAssessments) {
                if (item.code != null && code.equalsIgnoreCase(item.code)) {
                    return true;
                }
            }
        }
        return exist;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.delete_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Delete shows only when an existing, unsigned assessment is open and the user has delete
        // permission.
        if (mAssessment == null || mAssessment.signed || !GlobalACLModel.getInstance().isValidClinicalAssessmentDelete()) {
            menu.findItem(R.id.action_delete).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_delete) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete this Clinical assessment?", position -> {
                if (DialogUtil.isAccept(position)) {
                    // The delete request carries the assessment id together with the encounter
                    // looked up from the patient and the navigation direction.
                    new ClinicalAssessmentService(getAct()).deleteClinicalAssessments(TextUtils.getValidText(mAssessment.id),
                            RadiologyUtil.getEncounterByDirection(mSelectedPatient, mNavigationDirection),
                            new CallBack(this, "deleteClinicalAssessmentCallback"), true);
                }
            });
        }
        // Reports every menu item as handled, not just delete.
        return true;
    }

    private void addClinicalAssessment(ClinicalAssessment item, boolean isColumnShow) {
        // The helper receives the inverse of isColumnShow: true for the edited assessment, false
        // for rows picked from search.
        ClinicalAssessmentUtil.addClinicalAssessmentItemRow(getAct(), item, item.clinicalAssessmentItem, mClinicalAssessmentsLayout, "Type", "Are you sure you want to remove this Item?", !isColumnShow);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Title shows Add for a new record, Update for an unsigned existing one, and a plain title
        // for a signed one.
        setTitleBarBelowText(mAssessment != null ? (mAssessment.signed ? "Clinical Assessments" : "Update Clinical Assessments") : "Add Clinical Assessments");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        // Closes the speech session opened for comment fields before the view goes away.
        NuanceUtil.getInstance().close();
        try {
            // Failures while detaching the listener are ignored so that teardown always reaches
            // super.onDestroyView.
            mAutoCompleteTextView = clearAutoListener(mAutoCompleteTextView);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // Keyboard handling is tied to the bottom buttons container.
        handleKeyboard(isShow, R.id.llBottomButtons);
    }
}
