/*
 * Routes a document attachment to a viewer chosen by its MIME type, and runs two network requests:
 * one loads document categories and one links a patient to a document. Each request caches its
 * reply in a singleton model. The helper is itself a lazily created singleton, and it also keeps
 * the selected document id and patient id between screens. Each request keeps its listener and
 * CallBack in fields until its callback runs, fires the listener once and clears it, so a second
 * request of the same kind made before the reply replaces the first listener.
 */
package fragments.Documents;

import activities.BaseActivity;
import activities.DocToMeApplication;

import androidx.fragment.app.FragmentActivity;

import fragments.CCM.Interventions.fragments.ViewInterventionOrderFragment;
import fragments.CareStream.ImageDialogFragment;
import fragments.CareStream.VideoDialogFragment;
import fragments.DirectMessaging.Services.DMessageService;
import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Fax.setting.models.DocumentCategoryModel;
import fragments.FeedOrders.OpenDocUrlFragment;
import fragments.FeedOrders.OpenUrlFragment;

import interfaces.OnDoneListener;

import models.AddDocModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ImageUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.audioPlayerWrapper.AudioVideoPlayerFragment;
import util.utilities.audioPlayerWrapper.AudioWife;
import util.utilities.volley.ServiceUtil;

public class DocumentsUtil {

    public static final String HTTPS = "https://";

    private String selectedDocId = "";
    private String selectedPID = "";
    private static DocumentsUtil instance;

    private CallBack mCallBack;
    private OnDoneListener mOnDoneListener, mLinkListener;

    public static final String DOCUMENT_CCM_MENU = "DOCUMENT_LISTING_NAV";

    public static String STATUS_ALL = "all",
            STATUS_DELETED = "deleted",
            STATUS_ACTIVE = "active",
            ASSIGN_TO_ME = "assign to me";

    private DocumentsUtil(){}

    public static DocumentsUtil getInstance() {
        if (instance == null) {
            instance = new DocumentsUtil();
        }
        return instance;
    }

    /**
     * Does nothing unless the activity is alive, uuid is non-null and mimeType is valid. The
     * branches are tried in order, so a type containing pdf always opens the PDF preview even if a
     * later test would also match. Only the pdf test lowercases the type; every other test is
     * case-sensitive. A missing direction falls back to ProviderNoteDirection for the PDF preview.
     */
    public static void invokePreviewDocs(FragmentActivity mActivity, String direction, String docName, String mimeType, String uuid) {
        if (DialogUtil.isActivityAlive(mActivity) && uuid != null && TextUtils.isTextValid(mimeType)) {
            if (isForPdf(mimeType)) {
                BaseActivity.replaceFragmentByTag(mActivity, ZalteRoPdfPreviewFragment.newInstance(
                        !TextUtils.isTextValid(direction) ? "ProviderNoteDirection" : direction, uuid, "", ""));
            } else if (ImageUtil.isVideoMimeTypeOrExt(mimeType)) {
                if (TextUtils.isTextValid(uuid)) VideoDialogFragment.newInstance(uuid, true).show(mActivity.getSupportFragmentManager(), "Dialog");
                else ToastUtil.getInstance().showToastMsg(mActivity, "Error playing video");
            } else if (mimeType.contains("audio") || mimeType.contains(Constants.OCT_STREAM)) {
                // Audio or octet-stream content with an invalid docName opens nothing. Otherwise
                // the file extension decides between the player fragment, for video files, and
                // AudioWife, for plain audio.
                if (TextUtils.isTextValid(docName)) {
                    String type = TextUtils.getExtension(docName);

                    if (TextUtils.isTextValid(type) && ImageUtil.isVideoFile(type)) {
                        BaseActivity.replaceFragmentByTag(mActivity, AudioVideoPlayerFragment.getInstance(uuid, "", docName));
                    } else {
                        AudioWife.getInstance().playAudioFromUuid(mActivity, uuid, false);
                    }
                }
            } else if (mimeType.contains(Constants.IMAGE)) {// image
                // Images load from the attachments url with the user token added as a query
                // parameter.
                ImageDialogFragment.newInstance(BaseService.getTimeZoneOffSet(Urls.attachmentsUrl() + uuid + "?token=" + AppData.getUserToken())).show(mActivity.getSupportFragmentManager(), "Dialog");
            } else {
                String doc_url = BaseService.getTimeZoneOffSet(String.format(Urls.getAttachmentUrl(), AppData.getUserToken(), uuid) + DMessageUtil.getDirectFilterParam(direction));

                // Word, PowerPoint and XML types go to the document viewer and anything else to
                // the generic url viewer. For example, application/msword matches word and opens
                // OpenDocUrlFragment, while text/plain matches nothing and falls to
                // OpenUrlFragment.
                if (mimeType.contains("doc") || mimeType.contains("xml") || mimeType.contains("docx") || mimeType.contains("ppt") || mimeType.contains("word"))
                    BaseActivity.replaceFragmentByTag(mActivity, OpenDocUrlFragment.newInstance(doc_url));
                else BaseActivity.replaceFragmentByTag(mActivity, OpenUrlFragment.newInstance("", doc_url, false, false));
            }
        }
    }

    public static void invokeViewPdf(FragmentActivity act, String direction, String doc_id) {
        BaseActivity.replaceFragmentByTag(act, ViewInterventionOrderFragment.newInstance(direction, doc_id));
    }

    /**
     * Prefixes the url with https:// when it has no http or https scheme.
     */
    public static String setHttp(String url) {
        // Because contains is used, a url with either scheme anywhere in it is returned unchanged,
        // and so is an invalid url.
        return TextUtils.isTextValid(url) && !url.contains("https://") && !url.contains("http://") ? "https://" + url : url;
    }

    /**
     * If the cached category model already holds valid data, the listener fires at once and no
     * request is made. Otherwise the list for the parent token from prefs is fetched, and
     * getCategoryCallBack receives the parsed reply.
     */
    public void loadCategories(FragmentActivity act, boolean progress, OnDoneListener mOnDoneListener) {
        this.mOnDoneListener = mOnDoneListener;

        if (DocumentCategoryModel.getInstance().isValidData()) {
            if (this.mOnDoneListener != null) {
                this.mOnDoneListener.performDone();
                this.mOnDoneListener = null;
            }
            return;
        }

        mCallBack = new CallBack(this, "getCategoryCallBack");
        String patElgId = DocToMeApplication.prefs.getParentToken();
        String url = String.format(Urls.patientCategoryListUrl(), patElgId);
        new BaseService(act).get(url, mCallBack, DocumentCategoryModel.getInstance(), progress);
    }

    /**
     * The listener fires only when both the response code and the data are valid. Otherwise it
     * stays in the field until a later load replaces it.
     */
    public void getCategoryCallBack(Object caller, Object object) {
        DocumentCategoryModel.getInstance().setList((DocumentCategoryModel) object);
        mCallBack = null;

        if (ServiceUtil.isValidCode(DocumentCategoryModel.getInstance().response.code)) {
            if (DocumentCategoryModel.getInstance().isValidData() && mOnDoneListener != null) {
                mOnDoneListener.performDone();
                mOnDoneListener = null;
            }
        }
    }

    /**
     * Maps each DocumentsType to its status string; for example, DELETED gives "deleted". None of
     * the four constants reaches the trailing empty string, and a null argument throws
     * NullPointerException at the switch.
     */
    public String getStatus(DocumentsType documents) {
        switch (documents) {
            case ALL:
                return STATUS_ALL;
            case ACTIVE:
                return STATUS_ACTIVE;
            case DELETED:
                return STATUS_DELETED;
            case ASSIGN_TO_ME:
                return ASSIGN_TO_ME;
        }

        return "";
    }

    /**
     * set the selected doc id
     */
    public void setSelectedDocId(String docId) {
        getInstance().selectedDocId = docId;
    }

    public String getSelectedDocId() {
        return TextUtils.getFormatText(getInstance().selectedDocId);
    }

    public void setPIDFromTaskAndAlerts(String pid) {
        getInstance().selectedPID = pid;
    }

    public String getPIDFromTaskAndAlerts() {
        return TextUtils.getFormatText(getInstance().selectedPID);
    }

    /**
     * True only for DOC_REIVEWS_COMMENTS; null and every other constant give false.
     */
    public static boolean isFromDocReview(NuanceUtil.NuanceEnum nuanceEnum) {
        return !(nuanceEnum == null || nuanceEnum != NuanceUtil.NuanceEnum.DOC_REIVEWS_COMMENTS);
    }

    public static boolean isForPdf(String mimeType) {
        return TextUtils.isTextValid(mimeType) && mimeType.toLowerCase().contains("pdf");
    }

    public enum DocumentsType {
        ACTIVE,
        DELETED,
        ALL,
        ASSIGN_TO_ME
    }

    /**
     * No request is made when act or the listener is null.
     */
    public void performLinkPat(FragmentActivity act, JSONObject params, OnDoneListener mLinkListener) {
        if (act != null && mLinkListener != null) {
            this.mLinkListener = mLinkListener;
            mCallBack = new CallBack(this, "linkPatientCallback");
            new DMessageService(act).linkPatWithDocument(params, true, mCallBack);
        }
    }

    /**
     * Unlike the category callback, this caches the reply in AddDocModel and fires the listener
     * without checking the response code.
     */
    public void linkPatientCallback(Object caller, Object object) {
        AddDocModel.getInstance().setList((AddDocModel) object);
        this.mCallBack = null;

        if (mLinkListener != null) {
            mLinkListener.performDone();
            mLinkListener = null;
        }
    }

}
