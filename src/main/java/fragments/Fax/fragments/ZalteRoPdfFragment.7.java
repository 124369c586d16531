package fragments.Fax.fragments;

import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchSignModel;

import fragments.BaseFragment;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.models.FaxData;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Labs.LabsUtil;
import fragments.ProcedureOrders.ProcedureOrderUtils;
import fragments.Referral.ReferralUtil;
import fragments.TCM.TCMUtil;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.Vitals.util.VitalsUtil;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.NuanceUtil;
import util.utilities.ProviderUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ZalteRoPdfFragment extends BaseFragment implements View.OnClickListener {
    private MenuItem mLinkedTask;
    private MenuItem mLinkedPatients;
    private MenuItem mLinkedAppoint;
    private MenuItem mRotateLeftItem;
    private MenuItem mRotateRightItem;
    private MenuItem mReplayItem;
    private MenuItem mWithoutOrignalDocItem;
    private MenuItem mLinkPatient;
    private MenuItem mLinkAndSchedule;
    private MenuItem mAddAdditionalComment;
    private MenuItem mAttachDocuments;
    private MenuItem mDeletePage;
    private MenuItem mMarkAsAbnormal;
    private MenuItem mRemindMeLater;
    private MenuItem mForwardItem;
    private MenuItem mMarkUnreadItem;
    private MenuItem mSaveDraft;
    private MenuItem mSendNLinkItem;
    private MenuItem mLinkTask;
    private MenuItem mPrintItem;
    private MenuItem mArchiveMenuItem;
    private MenuItem mDelMenuItem;
    private MenuItem mSendItem;
    private MenuItem mUpdateDraft;
    private MenuItem mDeleteDraft;
    private MenuItem mShareEmailFax;
    private MenuItem mDocApprove;
    private MenuItem mDocUnlinkFromPat;
    private MenuItem mDocSave;
    private MenuItem mDocSignOffReply;
    private MenuItem mSignOffNAssign;
    private MenuItem mMarkTaskComplete;
    private MenuItem mAssignTaskOtherProvider;
    private MenuItem mAssignTaskOtherPatient;
    private MenuItem mAttachEncounterItem;
    private MenuItem mRotatePages;
    private MenuItem mConsentSignDoneItem;

    private ImageView signImgV;
    private ImageView penImgV;
    private ImageView textImgV;
    private ImageView dateImgV;
    private ImageView proInfoImgV;

    private final BroadcastReceiver mUpdateReceiver;

    private String mNavigationDirection = "";

    private boolean isDragonShow;

    private FaxData mSelectedFax;

    private MotionEvent mMotionEventFSignature;
    private PointF mTouchPoint;

    private void updateMenuItem() {
        if (mLinkedAppoint != null) {
            mLinkedAppoint.setVisible(isLinkedAppoint());
        }

        // The branches are tested in order and only the first match applies. A direction that
        // satisfies two checks gets the earlier one, so reordering changes which items show.
        if (isEqualStr(mNavigationDirection, "DIRECTION_DRAFT_LIST")) {
            setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mMarkAsAbnormal, mRemindMeLater, mAddAdditionalComment, mAttachDocuments, mLinkPatient,
                    mLinkAndSchedule, mSaveDraft, mSendNLinkItem, mLinkTask, mDelMenuItem, mArchiveMenuItem);

            // mAttachDocuments is hidden by the call above and shown by this one. Keep this call
            // second or the item stays hidden.
            setMenuVisibilityDisable(true, mSendItem, mAttachDocuments);

        } else if (isEqualStr(mNavigationDirection, "DIRECTION_FAX_LIST_SENT")) {
            setMenuVisibilityDisable(false, mSendItem, mSendNLinkItem, mReplayItem, mWithoutOrignalDocItem, mMarkUnreadItem,
                    mMarkAsAbnormal, mRemindMeLater, mDeleteDraft, mUpdateDraft);
        } else if (isFromCompose() || TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection) ||
                ImmunizationUtil.isDirectionImmunization(mNavigationDirection) ||
                ImmunizationUtil.isDirectionChartsImmunization(mNavigationDirection)) {

            setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mMarkAsAbnormal, mRemindMeLater, mAddAdditionalComment, mAttachDocuments, mLinkPatient,
                    mLinkAndSchedule, mDeletePage, mLinkedPatients, mDeleteDraft, mUpdateDraft, mLinkTask, mDelMenuItem,
                    mArchiveMenuItem, mRotatePages);

        } else if (isEqualStr(mNavigationDirection, "DIRECTION_SHARED_FAXES")) {
            setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mMarkUnreadItem, mMarkAsAbnormal, mRemindMeLater,
                    mDelMenuItem, mArchiveMenuItem, mSendNLinkItem, mSendItem, mDeleteDraft, mUpdateDraft);
        } else if (isDirectWithOutDoc()) {
            setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mMarkAsAbnormal, mRemindMeLater, mAddAdditionalComment, mAttachDocuments, mLinkPatient,
                    mLinkAndSchedule, mSaveDraft, mDeletePage, mLinkedPatients, mDeleteDraft, mUpdateDraft, mDelMenuItem,
                    mArchiveMenuItem);
        } else if (isEqualStr(mNavigationDirection, "TWILIO_COMPOSE")) {
            setMenuVisibilityDisable(false, mReplayItem, mForwardItem, mLinkPatient,
                    mLinkAndSchedule, mWithoutOrignalDocItem, mLinkedPatients, mMarkUnreadItem, mLinkTask, mDelMenuItem, mArchiveMenuItem);

            setMenuVisibilityDisable(true, mSendNLinkItem);
        } else if (RadiologyUtil.isFromRadiologyListing(mNavigationDirection) || VitalsUtil.isFromChart((mNavigationDirection))) {

            setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mMarkAsAbnormal, mRemindMeLater, mAddAdditionalComment, mAttachDocuments, mLinkPatient,
                    mLinkAndSchedule, mDeletePage, mLinkedPatients, mDeleteDraft, mUpdateDraft, mLinkTask,
                    mDelMenuItem, mArchiveMenuItem);

        } else if (isReviewDocument()) {
            // true when every menu button is to be hidden
            boolean isAlreadyCompleted = false;
            if (AppData.getInstance().isValidTaskDataForDoc()) {
                if (ProviderUtil.isUserProvider() && isSummit() && !TaskAndAlertUtil.isTaskTypeRejected() && !TaskAndAlertUtil.isAlreadyAccepted() && !TaskAndAlertUtil.isTaskTypePending()) {

                    isAlreadyCompleted = true;

                    mDocUnlinkFromPat.setTitle(getStr(R.string.reject));

                    setMenuVisibilityDisable(true, mSignOffNAssign, mDocUnlinkFromPat);
                } else if (TaskAndAlertUtil.isTaskCompleted(AppData.getInstance().getTaskDataForDocument())) {
                    isAlreadyCompleted = true;
                } else if (TaskAndAlertUtil.isTaskTypeRejected()) {
                    setMenuVisibilityDisable(true, mMarkTaskComplete, mAssignTaskOtherProvider, mAssignTaskOtherPatient, mDocSave);
                } else {
                    setMenuVisibilityDisable(true, mDocApprove, mDocUnlinkFromPat, mDocSave, mDocSignOffReply);
                    // The reject title drops "unlink from patient" only when the task has entity
                    // data that says not to link until reviewed.
                    if (AppData.getInstance().getTaskDataForDocument().isValidEntityData() && AppData.getInstance().getTaskDataForDocument().entityData.dontLinkUntilReviewed()) {
                        mDocUnlinkFromPat.setTitle(getStr(R.string.reject));
                    } else {
                        mDocUnlinkFromPat.setTitle(R.string.reject_and_unlink_from_patient);
                    }

                }
            }
            if (isAlreadyCompleted) {
                hideAllMenuBtns();
            } else {

                // The rotate, comment, attach and delete-page items are shown first, then the
                // remaining send and link items are hidden.
                setMenuVisibilityDisable(true, mRotateLeftItem, mRotateRightItem, mAddAdditionalComment, mAttachDocuments, mDeletePage);

                setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                        mSendItem, mSendNLinkItem, mLinkPatient, mLinkAndSchedule, mSaveDraft, mLinkedPatients,
                        mMarkAsAbnormal, mRemindMeLater, mDeleteDraft, mUpdateDraft, mLinkTask, mLinkedTask,
                        mDelMenuItem, mArchiveMenuItem);
            }
        } else if (LabsUtil.isFromLabListing(mNavigationDirection)) {
            setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mMarkAsAbnormal, mRemindMeLater, mAddAdditionalComment, mAttachDocuments, mLinkPatient,
                    mLinkAndSchedule, mDeletePage, mLinkedPatients, mDeleteDraft, mUpdateDraft, mLinkTask,
                    mDelMenuItem, mArchiveMenuItem);
        } else if (ProcedureOrderUtils.isFromProcedures(mNavigationDirection)) {
            setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mMarkAsAbnormal, mRemindMeLater, mAddAdditionalComment, mAttachDocuments, mLinkPatient,
                    mLinkAndSchedule, mDeletePage, mLinkedPatients, mDeleteDraft, mUpdateDraft, mLinkTask,
                    mDelMenuItem, mArchiveMenuItem);

        } else if (ReferralUtil.isFromReferrals(mNavigationDirection) || TCMUtil.isFromTCM(mNavigationDirection)) {
            setMenuVisibilityDisable(false, mRotateLeftItem, mRotateRightItem, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mAddAdditionalComment, mMarkAsAbnormal, mRemindMeLater, mAttachDocuments, mLinkPatient, mLinkAndSchedule,
                    mDeletePage, mLinkedPatients, mDeleteDraft, mUpdateDraft, mLinkTask, mLinkedTask, mDocApprove,
                    mDocUnlinkFromPat, mDocSave, mDocSignOffReply, mDelMenuItem, mArchiveMenuItem, mMarkTaskComplete,
                    mAssignTaskOtherProvider, mAssignTaskOtherPatient
                    );
            hideActionBarImgIcon(false, signImgV, penImgV, textImgV, dateImgV, proInfoImgV);
        } else if (isFromCustomConsentSign()) {
            setMenuVisibilityDisable(false, mAttachEncounterItem, mSaveDraft, mSendItem, mSendNLinkItem, mRotatePages, mRotateLeftItem, mRotateRightItem, mReplayItem,
                    mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem, mAddAdditionalComment, mMarkAsAbnormal, mRemindMeLater,
                    mAttachDocuments, mLinkPatient, mLinkAndSchedule, mDeletePage, mLinkedPatients, mDeleteDraft, mUpdateDraft,
                    mLinkTask, mLinkedTask, mDocApprove, mDocUnlinkFromPat, mDocSave, mDocSignOffReply, mDelMenuItem, mArchiveMenuItem,
                    mMarkTaskComplete, mAssignTaskOtherProvider, mAssignTaskOtherPatient);

            setMenuVisibilityDisable(true, mConsentSignDoneItem);
        } else if (isFromLetterOrders()) {
            setMenuVisibilityDisable(false, mSendItem, mSendNLinkItem, mDeleteDraft, mUpdateDraft, mReplayItem, mForwardItem, mAssignTaskOtherPatient, mDocUnlinkFromPat, mMarkUnreadItem,
                    mArchiveMenuItem, mMarkTaskComplete, mMarkAsAbnormal, mDelMenuItem, mAttachDocuments, mDeletePage, mRemindMeLater,
                    mAddAdditionalComment, mRotateLeftItem, mRotateRightItem, mRotatePages, mAttachEncounterItem, mLinkedTask, mLinkedAppoint, mLinkedPatients, mLinkAndSchedule, mSaveDraft,
                    mLinkPatient, mLinkTask, mDocSignOffReply, mWithoutOrignalDocItem);

            setMenuVisibilityDisable(true, mPrintItem, mShareEmailFax);
            hideActionBarImgIcon(false, proInfoImgV);
        } else {

            setMenuVisibilityDisable(false, mSendItem, mSendNLinkItem, mDeleteDraft, mUpdateDraft);

        }


        // This runs after every branch above, so mLinkedTask is reset to hidden whatever a branch
        // set. It is shown again only when a fax is selected and its isTaskLinked string reads as
        // true. That includes the case where hideAllMenuBtns already ran.
        setMenuVisibilityDisable(false, mLinkedTask);

        if (isValidFax() && TextUtils.getBoolFromStr(mSelectedFax.isTaskLinked)) {
            setMenuVisibilityDisable(true, mLinkedTask);
        }

        // These checks also run after the branch chain and override it. For example, with no valid
        // fax account data, the send items that the draft branch showed are hidden again. Review
        // documents are exempt.
        if (isFromCustomConsentSign()) {
            hideActionBarImgIcon(false, proInfoImgV, textImgV, dateImgV, penImgV, signImgV);
        } else if (!FaxAccountsModel.getInstance().isValidFaxData() && !isReviewDocument()) {
            setMenuVisibilityDisable(false, mRotateLeftItem, mRotateRightItem, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mAddAdditionalComment, mMarkAsAbnormal, mRemindMeLater, mAttachDocuments, mSaveDraft,
                    mDeletePage, mSendItem, mSendNLinkItem, mDeleteDraft, mUpdateDraft, mDelMenuItem, mArchiveMenuItem);

            hideActionBarImgIcon(false, signImgV, penImgV, textImgV, dateImgV, proInfoImgV);
        }

    }

    private boolean isDirectWithOutDoc() {
        return isEqualStr(mNavigationDirection, "FORM_REPLY_WITH_OUT_DOC");
    }

    private boolean isFromCompose() {
        return isEqualStr(mNavigationDirection, "COMPOSE");
    }

    private boolean isSummitPractSelected() {
        return isEqualStr(AppData.getInstance().getPracticeId(), "204");
    }

    private void hideAllMenuBtns() {
        updateAllMenuButtonsVisibility(false);
    }

    private void updateAllMenuButtonsVisibility(boolean visibility) {

        hideActionBarImgIcon(visibility, signImgV, penImgV, textImgV, dateImgV, proInfoImgV);

        // mSignOffNAssign, mPrintItem and mShareEmailFax are not in this list, so they keep
        // whatever visibility they already had.
        setMenuVisibilityDisable(visibility, mRotateLeftItem, mRotateRightItem, mReplayItem, mWithoutOrignalDocItem, mForwardItem,
                mMarkUnreadItem, mSendItem, mSendNLinkItem, mAddAdditionalComment, mAttachDocuments,
                mLinkPatient, mLinkAndSchedule, mLinkedAppoint, mSaveDraft, mDeletePage,
                mLinkedPatients, mMarkAsAbnormal, mRemindMeLater, mDeleteDraft, mUpdateDraft, mLinkTask,
                mLinkedTask, mDocApprove, mDocSignOffReply, mDocUnlinkFromPat, mDocSave, mMarkTaskComplete, mAssignTaskOtherProvider, mAssignTaskOtherPatient,
                mDelMenuItem, mArchiveMenuItem, mRotatePages, mAttachEncounterItem, mConsentSignDoneItem);
    }

    private boolean isLinkedAppoint() {
        // Both the appointment flag and a non-empty appointment list are needed. A flag with an
        // empty list keeps the item hidden.
        return isValidFax() && mSelectedFax.isAppointmentLinked && ListUtil.isValidList(mSelectedFax.appointments);
    }

    /**
     * true maps to VISIBLE and false to GONE, so hidden icons take no layout space. Elements are
     * not null-checked, so every view passed must already be bound.
     */
    private void hideActionBarImgIcon(boolean visibility, ImageView ...imgViews) {

        if(imgViews != null && imgViews.length > 0) {

            for (ImageView imgView : imgViews) {

                imgView.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }

        }

    }

    private void hideMenuForTaskAndAlerts() {
        if (isFromTaskAndAlerts()) {

            setMenuVisibilityDisable(false, mSendItem, mSendNLinkItem, mDeleteDraft, mUpdateDraft);
            if(isMultipleFaxFlow())
                setMenuVisibilityDisable(false, mWithoutOrignalDocItem);
        }

        // A completed review task hides everything, even after the task-and-alert rules above have
        // run.
        if(isReviewDocument() && AppData.getInstance().isValidTaskDataForDoc()) {

            if(TaskAndAlertUtil.isTaskCompleted(AppData.getInstance().getTaskDataForDocument())) {
                hideAllMenuBtns();
            }
        }
    }

    private boolean isFromTaskAndAlerts() {
        return TextUtils.isValidDir(mNavigationDirection, "direction_alerts_and_task");
    }


    private boolean isFromLetterOrders() {
        return TextUtils.isValidDir(mNavigationDirection, "LetterDirection");
    }

    private boolean isValidFax() {
        return mSelectedFax != null;
    }

    /**
     * Only visibility changes; nothing is disabled despite the name. Null items are skipped, so
     * this may run before the menu exists. When several calls touch the same item, the last call
     * wins. Any exception is swallowed, and items after the failing one keep their old state.
     */
    private void setMenuVisibilityDisable(boolean visibilityFlag, final MenuItem... menuItems) {

        try {

            if (menuItems != null && menuItems.length > 0) {
                for (MenuItem menuItem : menuItems) {
                    if (menuItem != null) {
                        menuItem.setVisible(visibilityFlag);
                    }
                }
            }

        } catch (Exception ignored) {

        }

    }

    /**
     * Each lifecycle event is forwarded to the shared Zaltero editor only while the activity is
     * valid. Otherwise the forward is skipped.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isValidAct())
            ZalteroEditorUtil.getInstance().onPause(getAct());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isValidAct())
            ZalteroEditorUtil.getInstance().onResume(getAct());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isValidAct())
            ZalteroEditorUtil.getInstance().onStop(getAct());
    }

    @Override
    public void onDestroy() {
        // Signature bitmaps in the shared sign model are recycled before the editor and super are
        // torn down. Anything still holding those bitmaps must not draw them afterwards.
        CareCinchSignModel.getInstance().recyclerBitmaps();
        if (isValidAct())
            ZalteroEditorUtil.getInstance().onDestroy(getAct());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The destroyed flag is set first, so later checks of mIsDestroyed see the view as gone
        // while the rest of teardown runs.
        mIsDestroyed = true;
        handleProgressBar(false);
        hideTitleBarBelowTv();
        // The Nuance session is closed only if it was shown for this fragment.
        if( isDragonShow ) {
            NuanceUtil.getInstance().close();
        }

        // The receiver is unregistered before super so no update arrives after the view is torn
        // down.
        ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isValidAct())
            ZalteroEditorUtil.getInstance().onConfigurationChanged(getAct(), newConfig);
    }

    private void pasteOnlySignature() {
        // Only mTouchPoint is checked here. mMotionEventFSignature must be set whenever
        // mTouchPoint is, or the next line throws.
        if (ZalteroEditorUtil.getInstance().getSignatureToolHandler() != null && mTouchPoint != null) {
            PointF pdfPoint = new PointF(mMotionEventFSignature.getX(), mMotionEventFSignature.getY());
            // The tap point is shifted 40 px up; for example, a touch at (100, 300) becomes (100,
            // 260).
            PointF scrollPoint = new PointF(mTouchPoint.x, mTouchPoint.y - 40);
            // pdfPoint is both source and target, so it is converted in place from display-view to
            // page-view coordinates.
            ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertDisplayViewPtToPageViewPt(pdfPoint, pdfPoint, getCurrentPage());

            // The handler is fetched again rather than kept in a local, so this call uses whatever
            // the editor holds at this moment.
            if (ZalteroEditorUtil.getInstance().getSignatureToolHandler() != null)
                ZalteroEditorUtil.getInstance().getSignatureToolHandler().onSingleTapConfirmed(getCurrentPage(), scrollPoint, true);
        }

    }

}
