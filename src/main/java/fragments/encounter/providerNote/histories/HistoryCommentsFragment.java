/*
 * Edits the overall comment of one patient history section: family, medical, social, surgical or
 * hospitalization. onCreate reads the HistorySection from the arguments and takes the existing
 * record id and comment from its typed data. The view then shows that comment in a speech-enabled
 * EditText. saveComment builds a JSON body and uses the section key to pick the matching
 * HistoryService call. historySaveCallBack stores the server reply in the shared GeneralModel; on
 * success it marks provider-note histories for reload and leaves the screen, otherwise it shows a
 * toast.
 */
package fragments.encounter.providerNote.histories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryData;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalHistoryData;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistoryData;
import fragments.AWV.Histories.SocialHistory.model.SocialHistoryData;
import fragments.AWV.Histories.models.History;
import fragments.AWV.services.HistoryService;
import fragments.BaseFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.ComponentDataLoadingUtil;
import fragments.encounter.providerNote.histories.models.HistorySection;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.volley.ServiceUtil;

public class HistoryCommentsFragment extends BaseFragment {

    /**
     * Used only to store and read back the serialized HistorySection, so the exact string,
     * trailing space included, must match in both places.
     */
    private static final String BUNDLE_DIRECTION_KEY = "direction_key ";
    private EditText mCommentsEdt;
    private TextView mCounterTextView;
    /**
     * Each field starts as NONE and keeps that value when the section has no history; mHint is
     * never reassigned and is passed as-is to the comments view.
     */
    private String mHint = NONE, mText = NONE, mTitleText = NONE;
    /**
     * A valid id means an existing record: the save button then reads "Update" and the id is sent
     * with the save request.
     */
    private String mHistoryId = NONE;
    private HistorySection mHistorySection;
    private HistoryService mHistoryService;
    private String mNavigationDirection;
    private TextView mNuanceTopTextTv;

    /**
     * The section is stored as a Serializable argument and the navigation direction through the
     * base class helper, so both survive fragment recreation.
     */
    public static HistoryCommentsFragment getInstance(String navigationDir, HistorySection historySection) {

        HistoryCommentsFragment historyCommentsDialogFragment = new HistoryCommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_DIRECTION_KEY, historySection);
        putArgDirStr(bundle, navigationDir);
        historyCommentsDialogFragment.setArguments(bundle);
        return historyCommentsDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHistoryService = new HistoryService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mNavigationDirection = getArgDirStr();
            mHistorySection = (HistorySection) getArguments().getSerializable(BUNDLE_DIRECTION_KEY);
            if (mHistorySection != null) {
                mTitleText = mHistorySection.groupTitle;
                if (mHistorySection.childItemData != null) {
                    // The key decides which data class childItemData is cast to. An unrecognised
                    // key leaves the id and text at NONE, and the fragment then behaves as a new,
                    // empty entry.
                    if (isEqualStr(mHistorySection.key, "family_history")) {
                        updateData(((FamilyHistoryData) mHistorySection.childItemData).history);
                    } else if (isEqualStr(mHistorySection.key, "medical_history")) {
                        updateData(((MedicalHistoryData) mHistorySection.childItemData).history);
                    } else if (isEqualStr(mHistorySection.key, "social_history")) {
                        updateData(((SocialHistoryData) mHistorySection.childItemData).history);
                    } else if (isEqualStr(mHistorySection.key, "surgical_history")) {
                        updateData(((SurgicalHistoryData) mHistorySection.childItemData).history);
                    } else if (isEqualStr(mHistorySection.key, "hospitalization_history")) {
                        updateData(((HospitalHistoryData) mHistorySection.childItemData).history);
                    }
                }
            }
        }
    }

    /**
     * A null history leaves the NONE defaults in place, so the screen opens blank and in Save
     * mode.
     */
    private void updateData(History history) {

        if (history != null) {
            mHistoryId = history.id;
            mText = history.overallComments;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nuance_comments_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mCounterTextView = mAQuery.id(R.id.commentsCounterTextView).gone().getTextView();
        mNuanceTopTextTv = mAQuery.id(R.id.nuance_top_text).getTextView();
        mCommentsEdt = Util.getCustomCommentsView(mAQuery, mHint);
        // Caps the comment at 10000 characters.
        Util.setInputTextLength(mCommentsEdt, 10000);
        mCommentsEdt.setText(mText);
        mAQuery.id(R.id.btnCancel).clicked(v -> popupBack());
        // The label is chosen from mHistoryId, which onCreate set earlier, so the button matches
        // the request saveComment will send.
        mAQuery.id(R.id.btnSave).text(TextUtils.isTextValid(mHistoryId) ? "Update" : "Save").clicked(v -> saveComment());
        setTopText();
        KeyBoardUtil.showKeyboard(mCommentsEdt);
    }

    private void setTopText() {
        mNuanceTopTextTv.setText(mTitleText);
        mNuanceTopTextTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Speech input is attached to the comments field on each start, after onViewCreated has
        // created it.
        enableSpeechViewDelay(mCommentsEdt);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Closes the shared NuanceUtil instance before the base class teardown runs.
        NuanceUtil.getInstance().close();
        super.onDestroy();
    }

    public void saveComment() {
        try {
            // Prefixing NONE turns the Editable into a String for the JSON body.
            String comments = NONE + mCommentsEdt.getText();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pid", getPatPid());
            jsonObject.put("overall_comments", comments);
            // The id is sent only when editing, so an empty id creates a new record rather than
            // updating one.
            if (TextUtils.isTextValid(mHistoryId)) {
                jsonObject.put("id", mHistoryId);
            }
            // Replies are routed to historySaveCallBack, which is named here as a string, so the
            // two names must match.
            CallBack callBack = new CallBack(this, "historySaveCallBack");
            // Each branch records the section key for the current navigation direction through
            // HistoryUtil before it sends the request. A key matching no branch sends nothing, and
            // the screen stays open.
            if (isEqualStr(mHistorySection.key, "family_history")) {
                HistoryUtil.addKeyForEnc(mNavigationDirection, "family_history");
                mHistoryService.saveFamilyHistory(jsonObject, callBack, true);
            } else if (isEqualStr(mHistorySection.key, "medical_history")) {
                HistoryUtil.addKeyForEnc(mNavigationDirection, "medical_history");
                mHistoryService.addMedicalHistory(jsonObject, callBack, true);
            } else if (isEqualStr(mHistorySection.key, "social_history")) {
                HistoryUtil.addKeyForEnc(mNavigationDirection, "social_history");
                mHistoryService.addSocialHistory(jsonObject, callBack, true);
            } else if (isEqualStr(mHistorySection.key, "surgical_history")) {
                HistoryUtil.addKeyForEnc(mNavigationDirection, "surgical_history");
                mHistoryService.addSurgicalHistory(jsonObject, callBack, true);
            } else if (isEqualStr(mHistorySection.key, "hospitalization_history")) {
                HistoryUtil.addKeyForEnc(mNavigationDirection, "hospitalization_history");
                mHistoryService.addHospitalHistory(jsonObject, callBack, true);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void historySaveCallBack(Object e, Object model) {
        // The reply must be stored in the GeneralModel instance before
        // ServiceUtil.isGeneralCodeValid checks it, so these steps must stay in this order.
        GeneralModel serverModel = (GeneralModel) model;
        GeneralModel.getInstance().setList(serverModel);
        if (ServiceUtil.isGeneralCodeValid()) {
            // Clearing the loaded flag makes the provider note fetch histories again, so the new
            // comment appears there; other entry points skip this.
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                ComponentDataLoadingUtil.getInstance().setHistoriesDataLoaded(false);
            }
            popupBack();
        } else {
            // On failure the screen stays open with the typed text intact, so the user can retry.
            showToast(Constants.getGeneralMsg());
        }
    }

    @Override
    public void showHideKeyboard(boolean isKeyboardVisible) {
        // Hands the bottom button bar to the base class keyboard handling.
        handleKeyboard(isKeyboardVisible, R.id.llBottomButtons);
    }
}
