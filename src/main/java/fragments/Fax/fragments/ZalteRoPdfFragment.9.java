package fragments.Fax.fragments;

import activities.BaseActivity;
import activities.DocToMeApplication;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import com.zaltero.uiextensions.modules.thumbnail.ThumbnailItem;
import com.zaltero.uiextensions.modules.thumbnail.ThumbnailSupport;

import fragments.BaseFragment;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.Documents.models.ShareDocumentModel;
import fragments.Fax.fragments.dialogs.LinkPatientDialogFragment;
import fragments.Fax.fragments.dialogs.linkMultiplePatients.LinkMultiplePatientsDialogFragment;
import fragments.Fax.listeners.OnFaxLinkListener;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.PatAttachEncModel;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.Fax.models.RequestFaxModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxPopupEnum;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Immunization.fragments.ImmunizationChartsDetailFragment;
import fragments.Labs.LabsUtil;
import fragments.Patients.PatientPagerFragment;
import fragments.ProcedureOrders.ProcedureOrderUtils;
import fragments.ProcedureOrders.ProcedureOrdersPagerFragment;
import fragments.Referral.ReferralListFragment;
import fragments.Referral.ReferralUtil;
import fragments.TCM.TCMUtil;
import fragments.TaskAndAlert.TaskAndAlertListFragment;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.Vitals.util.VitalsUtil;
import fragments.VoiceMessage.services.ChatThreadMessagesApiService;
import fragments.charts.GrowthChartFragment;
import java.util.ArrayList;
import java.util.HashMap;
import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Fragment that sends the shown document as a fax (reply, forward, draft or with patient linking)
 * and then returns to the screen named by mNavigationDirection.
 */
public class ZalteRoPdfFragment extends BaseFragment implements View.OnClickListener {

    private boolean isThumbnailView;
    private String mUUID;
    private ThumbnailSupport mThumbnailSupport;
    private JSONObject mFaxParams;
    private FileUploadState mFileUploadState;
    private EFaxService mEFaxService;
    private FaxData mSelectedFax;
    private LinkMultiplePatientsDialogFragment linkPatientDialogFragment;

    private String mLinkPatientDirection = "";

    /**
     * Where this screen was opened from; decides where to go back after an action.
     */
    private String mNavigationDirection = "";


    /**
     * Fax number used when no fax params were given.
     */
    private String mToFaxNumber = "";

    private boolean isNavigatingToPreview = false;

    /**
     * Holds both ImageView action bar icons and MenuItem entries, so each use must check the type.
     */
    private ArrayList<Object> mAllOptionsMenuItems;
    /**
     * Keyed by the icon or menu item object itself; holds each one's visibility from before the
     * link dialog was hidden, so it can be put back when the dialog is shown again.
     */
    private final HashMap<Object, Boolean> mOptionMenuVisibilitySates;

    /**
     * Runs after the save-draft request returns. On failure it only hides the progress bar; no
     * toast and no navigation.
     */
    public void saveAsDraftCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        handleProgressBar(false);
        // The code is joined with "" before comparing, so a numeric code, a string code or null
        // (which becomes "null") can all be compared without a null check. Only "0" counts as
        // success.
        if ((GeneralModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showLongToastMsg(getAct(), GeneralModel.getInstance().response.message);
            if (RadiologyUtil.isFromRadiologyListing(mNavigationDirection)) {
                RadiologyUtil.popupBasedOnDirection(getAct(), mNavigationDirection);
            } else if (VitalsUtil.isFromChart(mNavigationDirection)) {
                Util.popupUntilPassingFragment(getActivity(), GrowthChartFragment.class.getName());
            } else if (LabsUtil.isFromLabListing(mNavigationDirection)) {
                LabsUtil.popBasedOnDiraction(getAct(), mNavigationDirection);
            } else if (ProcedureOrderUtils.isFromProcedures(mNavigationDirection)) {
                Util.popupUntilPassingFragment(getActivity(), ProcedureOrdersPagerFragment.class.getName());
            } else if (TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection)) {
                popupUntilPassFrag(TaskAndAlertListFragment.class.getName());
            } else if (ImmunizationUtil.isDirectionImmunization(mNavigationDirection)) {
                popupUntilPassFrag(PatientPagerFragment.class.getName());
            } else if (ImmunizationUtil.isDirectionChartsImmunization(mNavigationDirection)) {
                popupUntilPassFrag(ImmunizationChartsDetailFragment.class.getName());
            } else if (ReferralUtil.isFromReferrals(mNavigationDirection)) {
                popupUntilPassFrag(ReferralListFragment.class.getName());
            } else if (TCMUtil.isFromTCM(mNavigationDirection)) {
                // TCM returns at once, so the save-draft popup below never runs for it. Every
                // other direction falls through to it.
                popBackToTCMContactFragment();
                return;
            }
            // mFileUploadState must be set here; equals() is called on it directly.
            if (mFileUploadState.equals(FileUploadState.SAVE_DRAFT)) {
                handlePopupForMultiFax(FaxPopupEnum.SAVE_DRAFT);
            }
        }
    }

    protected final Handler mUiHandler;

    /**
     * Called by name through the CallBack created in sendFax, so the name and public signature
     * must stay in step with that string.
     */
    public void sendFaxCallback(Object caller, Object model) {
        RequestFaxModel.getInstance().setList((RequestFaxModel) model);
        handleProgressBar(false);
        if (ServiceUtil.isValidCode(RequestFaxModel.getInstance().response.code)) {
            AppData.getInstance().fromSentMsg = true;
            // Every successful send marks the document with accept_and_reply, whatever the upload
            // state.
            callDocumentActionApi("accept_and_reply", mUUID, NONE);
            if (mFileUploadState == FileUploadState.SEND_AND_LINK
                    || mFileUploadState == FileUploadState.DRAFT_SEND_LINK
                    || mFileUploadState == FileUploadState.FORWARD_SEND_LINK) {
                if (RequestFaxModel.getInstance().isValidFax()) {
                    // Kept so the link-patient dialog opened next has a fax to link; the dialogs
                    // check isValidFax() and open nothing without one.
                    mSelectedFax = RequestFaxModel.getInstance().response.data.clone();
                }
                // Clears any page selection left from earlier, so the link dialog starts with no
                // thumbnails picked.
                ZalteRoUtils.getThumbnailIndexList().clear();
                mLinkPatientDirection = ZalteRoUtils.DIRECTION_SEND_AND_LINK;
                showThumbnailDialog(FaxUtil.ThumbnailDialogDirection.FOR_LINK_PATIENT);
                changViewsState(true);
            } else if (mFileUploadState == FileUploadState.TWILIO_CHAT_THREAD || mFileUploadState == FileUploadState.TWILIO_CHAT_THREAD_SEND_LINK) {
                String uuid = "";
                String numberDialed = "";

                // If the response has no valid fax, empty uuid and number are still posted to the
                // chat.
                if (RequestFaxModel.getInstance().isValidFax()) {
                    uuid = TextUtils.getValidText(RequestFaxModel.getInstance().response.data.uuid);
                    numberDialed = TextUtils.getValidText(RequestFaxModel.getInstance().response.data.number_dialed);
                }
                String chatThreadIdForFax = TextUtils.getValidText(DocToMeApplication.prefs.getChatThreadIdForFax());
                String pdfCommentsForChatThread = TextUtils.getValidText(DocToMeApplication.prefs.getPdfCommentsForChatThread());
                // The chat service is built from getAct(), so nothing is posted once the activity
                // is gone.
                if (isValidAct()) {
                    // Copies into effectively final locals, as the lambda below requires.
                    String finalUuid = uuid;
                    String finalNumberDialed = numberDialed;
                    // The post is queued to run after this callback returns, not inline.
                    new Handler().post(() -> {
                        ChatThreadMessagesApiService chatThreadMessagesApiService = new ChatThreadMessagesApiService(getAct());
                        chatThreadMessagesApiService.postPdfDetailsToChat("", finalUuid, finalNumberDialed,
                                chatThreadIdForFax, pdfCommentsForChatThread,
                                new CallBack(this, "postPdfUuidCallback"), true);
                    });
                }
            } else if (mFileUploadState == FileUploadState.REPLY
                    || mFileUploadState == FileUploadState.FORWARD_SEND
                    || mFileUploadState == FileUploadState.FOR_SEND_FAX) {
                if (isValidAct()) {
                    if (RadiologyUtil.isFromRadiologyListing(mNavigationDirection)) {
                        RadiologyUtil.popupBasedOnDirection(getAct(), mNavigationDirection);
                    } else if (LabsUtil.isFromLabListing(mNavigationDirection)) {
                        LabsUtil.popBasedOnDiraction(getAct(), mNavigationDirection);
                    } else if (VitalsUtil.isFromChart(mNavigationDirection)) {
                        Util.popupUntilPassingFragment(getActivity(), GrowthChartFragment.class.getName());
                    } else if (ProcedureOrderUtils.isFromProcedures(mNavigationDirection)) {
                        popupUntilPassFrag(ProcedureOrdersPagerFragment.class.getName());
                    } else if (TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection)) {
                        popupUntilPassFrag(TaskAndAlertListFragment.class.getName());
                    } else if (ImmunizationUtil.isDirectionImmunization(mNavigationDirection)) {
                        popupUntilPassFrag(PatientPagerFragment.class.getName());
                    } else if (ImmunizationUtil.isDirectionChartsImmunization(mNavigationDirection)) {
                        popupUntilPassFrag(ImmunizationChartsDetailFragment.class.getName());
                    } else if (ReferralUtil.isFromReferrals(mNavigationDirection)) {
                        popupUntilPassFrag(ReferralListFragment.class.getName());
                    } else if (TCMUtil.isFromTCM(mNavigationDirection)) {
                        dismissThumbnailDialog();
                        popBackToTCMContactFragment();
                    } else if (ShareDocumentModel.getInstance().documentShared) {
                        ShareDocumentModel.getInstance().setDocumentDirect(getAct());
                    } else {
                        // Only go back to the fax list when this is not the multiple fax flow.
                        if (!isMultipleFaxFlow()) {
                            handlePopupForMultiFax(FaxPopupEnum.FAX_PARENT);
                        }
                    }
                }
            } else if (mFileUploadState == FileUploadState.DRAFT_SEND) {
                // Draft sends always go back to the fax list, whatever mNavigationDirection is.
                popupUntilPassFrag(FaxParentFragment.class.getName());
            }

        }
        // Shown on both success and failure, after any navigation above.
        showToast(ServiceUtil.getServiceMsg(RequestFaxModel.getInstance().response.message));
    }


    /**
     * Called by name through the CallBack created in sendAndLinkFax; keep the name matching that
     * string.
     */
    public void sendAndLinkFaxCallback(Object caller, Object model) {
        RequestFaxModel.getInstance().setList((RequestFaxModel) model);
        handleProgressBar(false);
        if (RequestFaxModel.getInstance().response != null) {
            String code = RequestFaxModel.getInstance().response.code;
            String message = RequestFaxModel.getInstance().response.message;
            if (code.equalsIgnoreCase("0")) {
                // TCM goes straight back to its contact screen, with no patient linking and no
                // accept call.
                if(TCMUtil.isFromTCM(mNavigationDirection)){
                    popBackToTCMContactFragment();
                }else {
                    AppData.getInstance().fromSentMsg = true;
                    if (RequestFaxModel.getInstance().isValidFax()) {
                        mSelectedFax = RequestFaxModel.getInstance().response.data.clone();
                        ToastUtil.getInstance().showToastMsg(getAct(), message);
                    }
                    ZalteRoUtils.getThumbnailIndexList().clear();
                    mLinkPatientDirection = ZalteRoUtils.DIRECTION_SEND_AND_LINK;
                    // The dialog opens 300 ms later on mUiHandler, so the view change and the
                    // accept call below run first.
                    mUiHandler.postDelayed(() -> showThumbnailDialog(FaxUtil.ThumbnailDialogDirection.FOR_LINK_PATIENT), 300);
                    changViewsState(true);
                    // Marks the document with accept, where sendFaxCallback uses accept_and_reply.
                    callDocumentActionApi("accept", mUUID, "");
                }
            }
        }
    }

    private void showLinkPatientDialog(String mSelectedUuid, ArrayList<ThumbnailItem> checkedItems) {
        handleProgressBar(false);
        if (isValidFax() && isValidAct()) {
            LinkPatientDialogFragment linkPatientDialogFragment = LinkPatientDialogFragment.getInstance(mLinkPatientDirection, mSelectedUuid
                    , "", mSelectedFax, checkedItems);
            linkPatientDialogFragment.show(getChildFragmentManager(), LinkPatientDialogFragment.class.getName());
            linkPatientDialogFragment.setOnFaxLinkListener(new LinkPatientDialogFragment.OnFaxLinkListener() {
                @Override
                public void onEFaxLinkedWithPatient() {
                    // Navigation only happens if thumbnail support exists; otherwise the link is
                    // made but the screen stays.
                    if (mThumbnailSupport != null) {
                        mThumbnailSupport.dismiss();
                        changViewsState(false);
                        isThumbnailView = false;
                        handleNavigationOnFaxLinked();
                    }
                }

                @Override
                public void onFaxLinkedAndNavigateToSentFax() {
                    handlePopupForMultiFax(FaxPopupEnum.FAX_PARENT);
                }
            });
        }
    }

    /**
     * Leaves the screen unchanged when no direction matches.
     */
    private void handleNavigationOnFaxLinked(){
        if (RadiologyUtil.isFromRadiologyListing(mNavigationDirection)) {
            RadiologyUtil.popupBasedOnDirection(getAct(), mNavigationDirection);
        } else if (VitalsUtil.isFromChart(mNavigationDirection)) {
            Util.popupUntilPassingFragment(getAct(), GrowthChartFragment.class.getName());
        } else if (LabsUtil.isFromLabListing(mNavigationDirection)) {
            LabsUtil.popBasedOnDiraction(getAct(), mNavigationDirection);
        } else if (ProcedureOrderUtils.isFromProcedures(mNavigationDirection)) {
            Util.popupUntilPassingFragment(getActivity(), ProcedureOrdersPagerFragment.class.getName());
        } else if (TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection)) {
            popupUntilPassFrag(TaskAndAlertListFragment.class.getName());
        } else if (ImmunizationUtil.isDirectionImmunization(mNavigationDirection)) {
            popupUntilPassFrag(PatientPagerFragment.class.getName());
        } else if (ImmunizationUtil.isDirectionChartsImmunization(mNavigationDirection)) {
            popupUntilPassFrag(ImmunizationChartsDetailFragment.class.getName());
        } else if(ReferralUtil.isFromReferrals(mNavigationDirection)){
            popupUntilPassFrag(ReferralListFragment.class.getName());
        } else if(TCMUtil.isFromTCM(mNavigationDirection)){
            popBackToTCMContactFragment();
        }
    }

    /**
     * A hidden dialog is shown again instead of building a new one. onDialogDismissed clears the
     * field, so only a dismissed dialog is rebuilt.
     */
    private void showLinkMultiplePatientsDialog(String mSelectedUuid) {
        handleProgressBar(false);
        if (isValidFax() && isValidAct()) {
            if (linkPatientDialogFragment != null && linkPatientDialogFragment.getDialog() != null) {
                linkPatientDialogFragment.getDialog().show();
                goneView(mAQuery, R.id.tv_back_to_link_patient);
                showMenuVisibilityFromSavedState();
            } else {

                linkPatientDialogFragment = LinkMultiplePatientsDialogFragment.getInstance(mLinkPatientDirection, mSelectedUuid, mSelectedFax);
                linkPatientDialogFragment.show(getChildFragmentManager(), LinkMultiplePatientsDialogFragment.class.getName());
                linkPatientDialogFragment.setOnFaxLinkListener(new OnFaxLinkListener() {
                    @Override
                    public void onEFaxLinkedWithPatient() {
                        if (mThumbnailSupport != null) {
                            mThumbnailSupport.dismiss();
                            changViewsState(false);
                            isThumbnailView = false;
                            handleNavigationOnFaxLinked();
                        }
                    }

                    @Override
                    public void onFaxLinkedAndNavigateToSentFax() {
                        handlePopupForMultiFax(FaxPopupEnum.FAX_PARENT);
                    }

                    @Override
                    public void onDialogHidden() {
                        // While the dialog is hidden, the back-to-link button is shown and the
                        // menu is saved and then hidden.
                        showView(mAQuery, R.id.tv_back_to_link_patient);
                        storeMenuItemVisibilityAndHide();
                    }

                    @Override
                    public void onDialogDismissed() {
                        linkPatientDialogFragment = null;
                    }
                });
            }
        }
    }

    /**
     * Items with no saved entry keep their current visibility. The map is cleared afterwards so an
     * old snapshot is never applied twice.
     */
    private void showMenuVisibilityFromSavedState() {

        if (!ListUtil.isValidList(mAllOptionsMenuItems)) {
            return;
        }

        for (Object item : mAllOptionsMenuItems) {
            if (item == null) {
                continue;
            }
            if (mOptionMenuVisibilitySates.containsKey(item)) {
                // Unboxing is safe here: containsKey was checked and only Boolean values from real
                // visibility checks are stored.
                boolean visible = mOptionMenuVisibilitySates.get(item);
                if (item instanceof ImageView) {
                    hideActionBarImgIcon(visible, (ImageView) item);
                } else if (item instanceof MenuItem) {
                    setMenuVisibilityDisable(visible, (MenuItem) item);
                }
            }
        }
        mOptionMenuVisibilitySates.clear();
    }

    private void storeMenuItemVisibilityAndHide() {

        if (!ListUtil.isValidList(mAllOptionsMenuItems)) {
            return;
        }
        // Cleared first so the map holds only the latest snapshot. Items that are neither
        // ImageView nor MenuItem are not recorded, so they are not restored later.
        mOptionMenuVisibilitySates.clear();
        for (Object item : mAllOptionsMenuItems) {
            if (item == null) {
                continue;
            }
            if (item instanceof ImageView) {
                mOptionMenuVisibilitySates.put(item, ((ImageView) item).getVisibility() == View.VISIBLE);
            } else if (item instanceof MenuItem) {
                mOptionMenuVisibilitySates.put(item, ((MenuItem) item).isVisible());
            }
        }
        hideAllMenuBtns();
    }

    private void previewPdf(String mChatFaxUuid) {
        handleProgressBar(false);
        // Dismissed first so the thumbnail dialog is not left over the preview screen.
        if (mThumbnailSupport != null) {
            mThumbnailSupport.dismiss();
        }
        isNavigatingToPreview = true;
        BaseActivity.replaceFragmentByTag(getAct(), ZalteRoPdfPreviewFragment.newInstance("direction_preview_efax",
                mChatFaxUuid, "", ""));
    }

    /**
     * Builds the send request and posts it. Without given fax params, it makes them from the
     * selected fax and mToFaxNumber and stores them in mFaxParams, so a later call reuses those
     * values, message_type included.
     */
    private void sendFax(String uuid, boolean isReply) {

        JSONArray array = new JSONArray();
        try {
            if (mFaxParams == null) {
                // No params were given, so build them from the selected fax and the target number.
                mFaxParams = new JSONObject();
                mFaxParams.put("subject", "");
                mFaxParams.put("message", "");
                if (isValidFax()) {
                    mFaxParams.put("account_id", mSelectedFax.accountId + "");
                }
                mFaxParams.put("content", "");
                if (isReply) {
                    mFaxParams.put("message_type", "reply");
                    mFaxParams.put("is_pre_generated_fax", "1");
                } else {
                    mFaxParams.put("message_type", "forward");
                }
                mFaxParams.put("fax", mToFaxNumber);
                // A comma in the number string turns the cover page on, for example "A,B" gives
                // "1" and "A" gives "0".
                mFaxParams.put("include_cover_page", mToFaxNumber.contains(Constants.COMMA) ? "1" : "0");
                if (isValidFax() && TextUtils.isValidValues(mSelectedFax.id)) {
                    mFaxParams.put("id", mSelectedFax.id);
                }
                array.put(uuid);
            } else {
                array.put(uuid);
                if (mFaxParams.has("fax")) {
                    String toFax = mFaxParams.get("fax").toString();
                    if (isTextValid(toFax)) {
                        // With given params, the cover page flag is only touched when a usable
                        // "fax" value exists; otherwise any value already there stays.
                        mFaxParams.put("include_cover_page", toFax.contains(Constants.COMMA) ? "1" : "0");
                    }
                }
            }

            // Always replaces "file" with a one-item array string such as ["<uuid>"], so a resend
            // carries only the current uuid.
            mFaxParams.put("file", array.toString());
            if (
                    isFromCompose() ||
                            mNavigationDirection.equalsIgnoreCase("TWILIO_COMPOSE") ||
                            RadiologyUtil.isFromRadiologyListing(mNavigationDirection) ||
                            VitalsUtil.isFromChart(mNavigationDirection) ||
                            LabsUtil.isFromLabListing(mNavigationDirection)
                            || ProcedureOrderUtils.isFromProcedures(mNavigationDirection) ||
                            TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection) ||
                            ImmunizationUtil.isDirectionImmunization(mNavigationDirection)
                            || ReferralUtil.isFromReferrals(mNavigationDirection)
                            || ImmunizationUtil.isDirectionChartsImmunization(mNavigationDirection)
            ) {
                // These directions always send as pre-generated, even when the params were given
                // from outside.
                mFaxParams.put("is_pre_generated_fax", "1");
            }
            PatientRecordDataModel.putPid(mFaxParams);
            PatAttachEncModel.putEncParams(mFaxParams);
            handleProgressBar(true);
        } catch (JSONException e) {
            // put() and get() are only called with a name and a checked key, so this should not
            // fire. If it does, nothing is sent with half-built params.
            throw new RuntimeException(e);
        }

        mEFaxService.sendFax(mFaxParams, new CallBack(this, "sendFaxCallback"), false);

    }

    /**
     * Sends the fax, then opens the link-patient flow in sendAndLinkFaxCallback.
     */
    private void sendAndLinkFax(String uuid) {
        JSONArray array;
        JSONObject params = new JSONObject();
        try {
            // For the compose case, mFaxParams is checked for null. The other listed directions
            // expect mFaxParams to be set already.
            if ((isFromCompose() && mFaxParams != null) ||
                    RadiologyUtil.isFromRadiologyListing(mNavigationDirection)
                    || VitalsUtil.isFromChart(mNavigationDirection) ||
                    LabsUtil.isFromLabListing(mNavigationDirection)
                    || ProcedureOrderUtils.isFromProcedures(mNavigationDirection)
                    || ReferralUtil.isFromReferrals(mNavigationDirection)
                    || TCMUtil.isFromTCM(mNavigationDirection)
                    || TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection)
                    || ImmunizationUtil.isDirectionImmunization(mNavigationDirection)
                    || ImmunizationUtil.isDirectionChartsImmunization(mNavigationDirection)
            ) {
                // params is now the same object as mFaxParams, so every put below also changes
                // mFaxParams.
                params = mFaxParams;
                params.put("is_pre_generated_fax", "1");
            } else {
                if (isValidFax()) {
                    params.put("account_id", mSelectedFax.accountId + "");
                }
                params.put("message_type", "reply");
                // Falls back to mToFaxNumber when no usable number is present.
                if (!params.has("fax") || (params.has("fax") && !isTextValid(params.get("fax").toString()))) {
                    params.put("fax", mToFaxNumber);
                }
                if (isValidFax() && TextUtils.isValidValues(mSelectedFax.id)) {
                    params.put("id", mSelectedFax.id);
                }
                PatientRecordDataModel.putPid(params);
            }
            PatAttachEncModel.putEncParams(params);
            array = new JSONArray();
            array.put(uuid);
            // The cover page flag is read from mFaxParams, not params. With no "fax" in
            // mFaxParams, include_cover_page is left out.
            if (mFaxParams != null) {
                if (mFaxParams.has("fax")) {
                    String toFax = mFaxParams.get("fax").toString();
                    if (isTextValid(toFax) && toFax.contains(Constants.COMMA)) {
                        params.put("include_cover_page", "1");
                    } else {
                        params.put("include_cover_page", "0");
                    }
                }
            }
            params.put("file", array.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        handleProgressBar(true);
        mEFaxService.sendFax(params, new CallBack(this, "sendAndLinkFaxCallback"), false);
    }
}
