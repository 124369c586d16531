package fragments.Fax.fragments;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchSignAreaData;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseBottomMenuItemListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseMenuEventListener;
import com.zaltero.uiextensions.utils.careCinchListeners.OnAnnotEditListener;

import fragments.BaseFragment;
import fragments.Fax.models.FaxData;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.Fax.utils.pdfZalteroUtil.listeners.AppBaseEventListener;
import fragments.TwilioDialer.OnAddContact;
import java.util.ArrayList;
import org.json.JSONObject;
import org.evsarix.carecinch.R;
import util.utilities.DateTimePickerUtil;
import util.utilities.TextUtils;

public class ZalteRoPdfFragment extends BaseFragment implements View.OnClickListener {

    private boolean isDateEdit = false;//for edit date annotLister
    private boolean isProInfoEdit = false; //for edit proInfo annotLister
    
    private ArrayList<Object> mAllOptionsMenuItems;

    private String mNavigationDirection = "";//navigation direction
    private FaxData mSelectedFax; //selected Fax

    private EditText editTextDocumentDate; //Edit Text for DateTimePickerUtil
    private ImageView dateImgV;
    private CheckBox checkBoxCombineText;


    private ImageView signImgV;
    private ImageView penImgV;
    private ImageView textImgV;

    private static OnAddContact mOnAddContact;


    private boolean isAddSign;
    private boolean mIsDateWithSign;
    private int mSelectedFontSize;
    private ImageView proInfoImgV;
    private MenuItem mRotateLeftItem;
    private MenuItem mRotateRightItem;
    private MenuItem mReplayItem;
    private MenuItem mPrintItem;
    private MenuItem mShareEmailFax;
    private MenuItem mWithoutOrignalDocItem;
    private MenuItem mForwardItem;
    private MenuItem mMarkUnreadItem;
    private MenuItem mSendItem;
    private MenuItem mSendNLinkItem;
    private MenuItem mAddAdditionalComment;

    private MenuItem mAttachDocuments;
    private MenuItem mLinkPatient;

    private MenuItem mLinkAndSchedule;

    private MenuItem mLinkedAppoint;
    private MenuItem mSaveDraft;
    private MenuItem mDeletePage;
    private MenuItem mLinkedPatients;
    private MenuItem mMarkAsAbnormal;
    private MenuItem mRemindMeLater;
    private MenuItem mDeleteDraft;
    private MenuItem mUpdateDraft;
    private MenuItem mLinkTask;
    private MenuItem mLinkedTask;
    private MenuItem mDocApprove;
    private MenuItem mDocSignOffReply;
    private MenuItem mSignOffNAssign;
    private MenuItem mDocUnlinkFromPat;
    private MenuItem mDocSave;

    private MenuItem mArchiveMenuItem;
    private MenuItem mDelMenuItem;
    private MenuItem mAssignTaskOtherProvider;
    private MenuItem mAssignTaskOtherPatient;
    private MenuItem mMarkTaskComplete;
    private MenuItem mRotatePages;
    private MenuItem mAttachEncounterItem;
    private MenuItem mConsentSignDoneItem;

    private final OnAnnotEditListener getOnAnnotEditListener;
    private final BaseMenuEventListener baseMenuTypeWriterEventListener;
    private final BaseMenuEventListener mSignatureMenuClick;
    private final BaseBottomMenuItemListener mSignatureBottomMenuItemListener;

    public static ZalteRoPdfFragment newInstance(String navDirection,
                                               FaxData selectedFax,
                                               String patientUUID,
                                               String selectedFaxUUID,
                                               JSONObject paramsObj,
                                               boolean isFromThumbnailView) {
        ZalteRoPdfFragment fragmentZalteRoComposeFragment = new ZalteRoPdfFragment();
        Bundle args = new Bundle();
        args.putString(ZalteRoUtils.BUNDLE_NAV_DIRECTION, navDirection);
        args.putSerializable(ZalteRoUtils.BUNDLE_FAX_KEY, selectedFax);
        args.putBoolean(ZalteRoUtils.BUNDLE_THUMBNAIL_VIEW, isFromThumbnailView);
        args.putString(ZalteRoUtils.BUNDLE_UUID_KEY, selectedFaxUUID);
        args.putString(ZalteRoUtils.BUNDLE_ENTITY_KEY, patientUUID);
        // A null params object is stored as "", so readers of BUNDLE_PARAM_KEY never get a missing
        // string from this factory.
        args.putString(ZalteRoUtils.BUNDLE_PARAM_KEY, paramsObj != null ? paramsObj.toString() : "");
        fragmentZalteRoComposeFragment.setArguments(args);
        return fragmentZalteRoComposeFragment;
    }

    /**
     * This is static, so one listener is shared by every instance, and the last call wins.
     */
    public static void setContactAddListener(OnAddContact onAddContact) {
        mOnAddContact = onAddContact;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from an earlier inflation, or from the host's menu, from
        // piling up with this one.
        menu.clear();

        // The deleted check comes first, so a fax that is both deleted and archived gets the
        // restore menu. Both early returns skip the view lookups, and the item fields and
        // mAllOptionsMenuItems keep whatever they held before.
        if (isFaxDeleted() && (isFromSendOrReceiveList() || isFromTaskAndAlerts())) {
            inflater.inflate(R.menu.efax_restore_menu, menu);
            return;
        }

        if (isFaxArchived() && (isFromSendOrReceiveList() || isFromTaskAndAlerts())) {
            inflater.inflate(R.menu.efax_un_archive_menu, menu);
            return;
        }

        inflater.inflate(R.menu.zaltero_pdf_menu, menu);
        // The icon_btn_layout item must exist and carry a LinearLayout action view. Otherwise this
        // line throws before any listener is set.
        LinearLayout linearLayout = (LinearLayout) menu.findItem(R.id.icon_btn_layout).getActionView();
        signImgV = linearLayout.findViewById(R.id.ic_action_sign);
        penImgV = linearLayout.findViewById(R.id.ic_action_pen);
        textImgV = linearLayout.findViewById(R.id.ic_action_text);
        dateImgV = linearLayout.findViewById(R.id.ic_action_date);
        proInfoImgV = linearLayout.findViewById(R.id.ic_action_pro_info);

        mRotateLeftItem = menu.findItem(R.id.ic_action_rotateACW);
        mRotateRightItem = menu.findItem(R.id.ic_action_rotateCW);
        mReplayItem = menu.findItem(R.id.ic_action_reply);
        mPrintItem = menu.findItem(R.id.ic_action_print);
        mShareEmailFax = menu.findItem(R.id.ic_action_share_email_fax);
        mWithoutOrignalDocItem = menu.findItem(R.id.ic_action_without_O_doc);
        mForwardItem = menu.findItem(R.id.ic_action_forward);
        mMarkUnreadItem = menu.findItem(R.id.ic_action_mark_as_unread);
        mSendItem = menu.findItem(R.id.ic_action_save_send);
        mSendNLinkItem = menu.findItem(R.id.ic_action_save_and_link);

        mAddAdditionalComment = menu.findItem(R.id.ic_action_additional_comments);
        mAttachDocuments = menu.findItem(R.id.ic_action_attach_document);
        mLinkPatient = menu.findItem(R.id.ic_action_link_patient);

        mLinkAndSchedule = menu.findItem(R.id.ic_action_link_appoint);
        mLinkedAppoint = menu.findItem(R.id.ic_action_linked_appoint);
        mSaveDraft = menu.findItem(R.id.ic_action_save_as_draft);
        mDeletePage = menu.findItem(R.id.ic_action_delete_current);
        mLinkedPatients = menu.findItem(R.id.ic_action_linked_patients);
        mMarkAsAbnormal = menu.findItem(R.id.ic_action_mark_as_abnormal);
        mRemindMeLater = menu.findItem(R.id.ic_action_remind_later);
        mDeleteDraft = menu.findItem(R.id.ic_action_delete_draft);
        mUpdateDraft = menu.findItem(R.id.ic_action_update_draft);
        mLinkTask = menu.findItem(R.id.ic_action_link_task);
        mLinkedTask = menu.findItem(R.id.ic_action_linked_task);
        mDocApprove = menu.findItem(R.id.ic_action_approve);
        mDocSignOffReply = menu.findItem(R.id.ic_action_signoff_reply);
        mSignOffNAssign = menu.findItem(R.id.ic_action_signoff_assign);
        mDocUnlinkFromPat = menu.findItem(R.id.ic_action_unlink_from_pat);
        mDocSave = menu.findItem(R.id.ic_action_save);
        mMarkTaskComplete = menu.findItem(R.id.ic_action_task_complete);
        mAssignTaskOtherProvider = menu.findItem(R.id.ic_action_assign_doc_provider);
        mAssignTaskOtherPatient = menu.findItem(R.id.ic_action_assign_doc_patient);
        mDelMenuItem = menu.findItem(R.id.ic_action_delete);
        mArchiveMenuItem = menu.findItem(R.id.ic_action_archive);

        mRotatePages = menu.findItem(R.id.ic_action_rotate);
        mAttachEncounterItem = menu.findItem(R.id.ic_action_attach_enc);
        mConsentSignDoneItem = menu.findItem(R.id.ic_action_consent_done);


        // ImageViews and MenuItems share this list, hence Object. An entry is null when the
        // inflated menu has no item with that id.
        mAllOptionsMenuItems = new ArrayList<Object>() {{
            add(signImgV);
            add(penImgV);
            add(textImgV);
            add(dateImgV);
            add(proInfoImgV);

            add(mRotateLeftItem);
            add(mRotateRightItem);
            add(mReplayItem);
            add(mPrintItem);
            add(mShareEmailFax);
            add(mWithoutOrignalDocItem);
            add(mForwardItem);
            add(mMarkUnreadItem);
            add(mSendItem);
            add(mSendNLinkItem);
            add(mAddAdditionalComment);
            add(mAttachDocuments);
            add(mLinkPatient);
            add(mLinkAndSchedule);
            add(mLinkedAppoint);
            add(mSaveDraft);
            add(mDeletePage);
            add(mLinkedPatients);
            add(mMarkAsAbnormal);
            add(mRemindMeLater);
            add(mDeleteDraft);
            add(mUpdateDraft);
            add(mLinkTask);
            add(mLinkedTask);
            add(mDocApprove);
            add(mDocSignOffReply);
            add(mSignOffNAssign);
            add(mDocUnlinkFromPat);
            add(mDocSave);
            add(mMarkTaskComplete);
            add(mAssignTaskOtherProvider);
            add(mAssignTaskOtherPatient);
            add(mDelMenuItem);
            add(mArchiveMenuItem);
            add(mRotatePages);
            add(mAttachEncounterItem);
            add(mConsentSignDoneItem);
        }};


        // This runs after every view and item reference above has been refreshed from this
        // inflation.
        setActionBarImgVClickListeners();
        hideMenuForTaskAndAlerts();
    }

    private boolean isFromSendOrReceiveList() {
        // These direction strings must match exactly the values passed to newInstance or
        // updateDirection.
        return TextUtils.isTextValid(mNavigationDirection) && (isEqualStr(mNavigationDirection, "DIRECTION_FAX_LIST_SENT") || isEqualStr(mNavigationDirection, "FAX_LIST_RECEIVED"));
    }

    private boolean isFromCustomConsentSign() {
        return isEqualStr(mNavigationDirection, "DIRECTION_CONSENT_SIGN_CUSTOM");
    }

    private boolean isFaxDeleted() {
        return isValidFax() && TextUtils.getBoolFromStr(mSelectedFax.isDeleted);
    }

    private boolean isFaxArchived() {
        return isValidFax() && TextUtils.getBoolFromStr(mSelectedFax.isArchive);
    }

    /**
     * This changes no menu by itself. The new direction counts at the next onCreateOptionsMenu.
     */
    public void updateDirection(String navDirection) {
        mNavigationDirection = navDirection;
    }

    private void setActionBarImgVClickListeners() {

        /* Sign Button */
        setTopImgClick(signImgV, view -> {
            openSignModule();
        });

        /* Pen Button */
        setTopImgClick(penImgV, view -> {
            openPenModule();
        });

        /* Text Button */
        setTopImgClick(textImgV, view -> {
            // The current editor module is unloaded before the text view is shown, so two modules
            // are not active at once.
            ZalteroEditorUtil.getInstance().unLoadCurrentModule();
            if (isValidChBox())
                checkBoxCombineText.setVisibility(View.VISIBLE);
            toggleAnnotView(true);
        });

        /*Date Button: offers Date or Date & Sign*/
        setTopImgClick(dateImgV, view -> {
            PopupMenu popupMenu = new PopupMenu(getAct(), view);
            popupMenu.getMenu().add("Date");
            popupMenu.getMenu().add("Date & Sign");
            popupMenu.setOnMenuItemClickListener((menuItem) -> {
                String dateSignTxt = menuItem.getTitle().toString();
                boolean isDateWithSign = TextUtils.areTwoStrEqIgnore(dateSignTxt, "Date & Sign");
                /*Shows the date picker*/
                pasteDateOnDocument(isDateWithSign);
                return true;
            });
            popupMenu.show();
        });

        /* Pro Information Button */
        setTopImgClick(proInfoImgV, view -> {
            /*Open the Type Writer*/
            openTypeWriterForAddingProInfo();
            /*Set selected font size*/
            ZalteroEditorUtil.getInstance().setFontSize(mSelectedFontSize);
            /*Disable the multi line box for text annotation*/
            ZalteroEditorUtil.getInstance().enableMultiBox(false);
            addProInfoAnnotation(isProInfoEdit);
        });
    }

    private void pasteDateOnDocument(boolean isAddSignWithDate) {
        if (editTextDocumentDate != null) {
            // The field is emptied before the picker opens, so an earlier date cannot carry over
            // into this annotation.
            editTextDocumentDate.setText("");
            // Without a valid activity, the field is still cleared but no picker is shown.
            if (isValidAct()) {
                /*Show date calender to add date*/
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), editTextDocumentDate, false, false);
                /*Call the date picker custom listener*/
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {

                    // Both flags are set only once a date is chosen, not when the popup item is
                    // picked.
                    isAddSign = isAddSignWithDate;
                    mIsDateWithSign = isAddSignWithDate;

                    // Date only goes straight to the typewriter. Date & Sign waits for a signature
                    // to be placed before adding any text.
                    if (!isAddSignWithDate) {
                        /*Add only date, No sign*/
                        addDateAfterSign();

                    } else {
                        /*Let the user add a sign, then put the date annotation below the sign*/
                        ZalteroEditorUtil.getInstance().loadSignatureModule(new AppBaseEventListener() {
                            @Override
                            public void signAddOnPage(RectF signWidgetRectF) {

                                /*Place the date annotation below the sign*/


                                float signTopY = signWidgetRectF.bottom; //top
                                float signBottomY = signWidgetRectF.top;//bottom
                                // The rectangle's bottom is read as the top and its top as the
                                // bottom. So distanceBtTopNBottom is the sign's height, and its
                                // sign depends on which way y grows in these coordinates.
                                float distanceBtTopNBottom = signBottomY - signTopY;//in minus

                                /*New Top*/
                                float factor = 10F;
                                // The date box starts 10 units past the sign's lower edge. With y
                                // growing upward (top=200, bottom=150), the date box spans 140
                                // down to 90.
                                signTopY = signTopY - factor;

                                // This keeps the date box the same height as the sign. In the
                                // example above, 140 - 50 = 90.
                                float signBottomFinY = signTopY - distanceBtTopNBottom; //height

                                RectF textWidgetRectF = new RectF(
                                        signWidgetRectF.left,    //left
                                        signTopY,
                                        signWidgetRectF.right,    //right
                                        signBottomFinY
                                );

                                // This reads the field mIsDateWithSign as it is when the sign
                                // lands, not the isAddSignWithDate value captured for this picker.
                                ZalteroEditorUtil.getInstance().addTextAnnot(TextUtils.getEditTextString(editTextDocumentDate), textWidgetRectF, mIsDateWithSign, new AppBaseEventListener() {
                                    @Override
                                    public void onAnnotAdded(RectF instantTextWigetRectF) {
                                        // The rectangle is copied field for field, so
                                        // addElectronicSign gets its own RectF with the same
                                        // bounds as the added text.
                                        RectF mInstantSignWidgetRectF = new RectF(instantTextWigetRectF.left,
                                                (instantTextWigetRectF.top),
                                                instantTextWigetRectF.right,
                                                instantTextWigetRectF.bottom);

                                        addElectronicSign(mInstantSignWidgetRectF);
                                    }

                                    @Override
                                    public void onTypeWriterViewClick(EditText bomEditText, String text,
                                                                      PointF topLeft) {
                                    }
                                }, getOnAnnotEditListener, baseMenuTypeWriterEventListener);

                            }
                        }, mSignatureMenuClick, mSignatureBottomMenuItemListener, false, new ArrayList<CareCinchSignAreaData>(0), NONE, NONE);
                    }

                });


            }
        }
    }

    /**
     * This follows the same order as the pro-info button: open the typewriter, set the font size,
     * then add the annotation.
     */
    private void addDateAfterSign() {
        openTypeWriterForAddingDate();
        ZalteroEditorUtil.getInstance().setFontSize(mSelectedFontSize);
        toggleAnnotView(false);
        addDateAnnotation(TextUtils.getEditTextString(editTextDocumentDate), isDateEdit);
    }

    private void setTopImgClick(ImageView view, View.OnClickListener listener) {
        // A null view is skipped, so a layout without one of the icons does not stop the others
        // from getting listeners.
        if (view != null) view.setOnClickListener(listener);
    }

}
