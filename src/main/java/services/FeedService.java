/*
 * Builds message, upload and feedback requests and sends them through the inherited BaseService
 * helpers. sendMessage assembles a JSON body with the user's token, sender id, recipients and
 * RPM/CCM flags and posts it. The upload methods format the upload URL with the token and patient
 * id. They then pass either a small map of file and file_type to postWithFile, or a File to the
 * progress-reporting uploader. uploadConsentDocument reuses that progress uploader against the fax
 * attachment URL, and sendHockeyFeedback posts a caller-supplied map to a URL built from the
 * Hockey app secret. Every method fills a response model obtained through its getInstance call.
 */
package services;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;

import fragments.RemoteMonitoring.util.RPMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import listener.FileUploadingProgressListener;

import models.FeedbackModel;
import models.GeneralModel;
import models.UploadFileModel;

import org.json.JSONArray;
import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.HockeyUtil;
import util.utilities.Urls;

public class FeedService extends BaseService {

    Context mContext;

    public FeedService(Activity ctx) {
        super(ctx);
        mContext = ctx;
    }

    /**
     * Create Message/Event
     */
    public void sendMessage(String content, String pid, String encounter, String is_rpm, String is_ccm, final ArrayList<String> mSelectedPatientList, String fileIds, String direction, CallBack callBack) {
        try {
            JSONObject object = new JSONObject();
            object.put("token", AppData.getUserToken());
            object.put("pid", pid);
            object.put("body", content);
            object.put("attachments", fileIds);
            object.put("encounter", encounter);
            object.put("sender_id", AppData.getUserId());
            // Recipients are copied one by one, in list order, into a JSON array; an empty list
            // gives an empty array, and the list must not be null.
            JSONArray recipients = new JSONArray();
            for (int i = 0; i < mSelectedPatientList.size(); i++) {
                recipients.put(mSelectedPatientList.get(i));
            }
            object.put("recipients", recipients);
            // RPM is checked first, so a direction that both helpers accept sets only is_rpm to
            // "1". In either forced branch the other flag is left out of the body; only the
            // fallback branch sends the caller's is_rpm and is_ccm as given.
            if (RPMUtil.isFromRpm(direction)) {
                object.put("is_rpm", "1");
            } else if (CCMUtils.isFromCarePlan(direction)) {
                object.put("is_ccm", "1");
            } else {
                object.put("is_rpm", is_rpm);
                object.put("is_ccm", is_ccm);
            }
            String url = Urls.messageUrl();
            // The trailing true sits where other calls pass showDialog, and the reply is parsed
            // into GeneralModel.
            postWithJson(url, object, callBack, GeneralModel.getInstance(), true);
        } catch (Exception e) {
        }
    }


    /**
     * File Uploading
     */
    public void uploadFile(String patient_pid, String file_type, byte[] file, CallBack callBack) {
        // Only the token and patient id fill the URL; the in-memory bytes and their type travel in
        // the map handed to postWithFile, with false in the showDialog position.
        String url = String.format(Urls.uploadFileUrl(), AppData.getUserToken(), patient_pid);
        HashMap<String, Object> downloadParams = new HashMap<>();
        downloadParams.put("file", file);
        downloadParams.put("file_type", file_type);
        postWithFile(url, downloadParams, callBack, UploadFileModel.getInstance(), false);
    }

    /**
     * For file Uploading with percentage
     */
    public void uploadFileWithProgress(String patient_pid, String encounterID, String file_type, File file, CallBack callBack, ProgressBar pb, FileUploadingProgressListener listener) {
        // Unlike the other uploads, the encounter id is also passed to the format call, and the
        // token is given again separately to the progress uploader along with the ProgressBar and
        // listener.
        String url = String.format(Urls.uploadFileUrl(), AppData.getUserToken(), patient_pid, encounterID);
        uploadFileWithProgress(url, file, AppData.getUserToken(), file_type, pb, callBack, UploadFileModel.getInstance(), listener);
    }

    /**
     * For File Uploading (Audio)
     */
    public void uploadAudioFile(String patient_pid, String file_type, File file, CallBack callBack) {
        String url = String.format(Urls.uploadFileUrl(), AppData.getUserToken(), patient_pid);
        HashMap<String, Object> downloadParams = new HashMap<>();
        // Here the map holds a File object, where uploadFile and uploadImageFile put a byte array
        // under the same key.
        downloadParams.put("file", file);
        downloadParams.put("file_type", file_type);
        postWithFile(url, downloadParams, callBack, UploadFileModel.getInstance(), false);
    }

    /**
     * For File Uploading (Image)
     */
    public void uploadImageFile(String patient_pid, String file_type, byte[] imageFile, CallBack callBack) {
        String url = String.format(Urls.uploadFileUrl(), AppData.getUserToken(), patient_pid);
        HashMap<String, Object> downloadParams = new HashMap<>();
        downloadParams.put("file", imageFile);
        downloadParams.put("file_type", file_type);
        postWithFile(url, downloadParams, callBack, UploadFileModel.getInstance(), false);
    }

    public void uploadConsentDocument(String file_type, File file, CallBack callBack, ProgressBar pb, FileUploadingProgressListener listener) {
        // Only the token fills the fax attachment URL; no patient id is involved.
        String url = String.format(Urls.getFaxAttachmentUrl(), AppData.getUserToken());
        uploadFileWithProgress(url, file, AppData.getUserToken(), file_type, pb, callBack, UploadFileModel.getInstance(), listener);
    }


    /**
     * For Hockey App
     */
    public void sendHockeyFeedback(HashMap<String, Object> values, CallBack callback) {
        // The URL is keyed by the Hockey app secret instead of the user token, and the caller's
        // map is posted unchanged.
        String url = String.format(Urls.sendFeedbackUrl(), HockeyUtil.getAppSecret());
        post(url, values, callback, FeedbackModel.getInstance(), true);
    }
}
