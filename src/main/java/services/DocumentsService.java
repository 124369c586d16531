/*
 * Handles a patient's documents: filtered listing, delete, undelete, sharing with the patient, and
 * reading or adding review comments. Form actions post the document id under "id" with the token
 * in the URL. Comments are read through get and added through postWithJson.
 */
package services;

import android.app.Activity;
import android.content.Context;

import fragments.Documents.models.DocReviewsModel;

import java.util.HashMap;

import models.DocumentsListModel;
import models.GeneralModel;

import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class DocumentsService extends BaseService {
    Context mContext;

    public DocumentsService(Activity ctx) {
        super(ctx);
        mContext = ctx;
    }

    public void getDocuments(String pid, String status, String cat, String sort, CallBack obj, boolean showProgress) {
        String url = Urls.documentsUrl();
        // Five arguments fill the template, in the order token, pid, status, cat, sort.
        url = String.format(url, AppData.getUserToken(), pid, status, cat, sort);
        // isTextValid is checked first, so equalsIgnoreCase is never reached for a rejected
        // status. A status such as "ASSIGN_TO_ME" matches regardless of case, and "&m=1" is
        // appended after formatting, so it follows whatever the template ends with.
        if (TextUtils.isTextValid(status) && status.equalsIgnoreCase("assign_to_me")) {
            url += "&m=1";
        }
        get(url, obj, DocumentsListModel.getInstance(), showProgress);
    }

    /**
     * Delete, share and undelete differ only in endpoint, and each posts a one-key map holding the
     * document id.
     */
    public void deleteDocument(String docId, CallBack callBack, boolean progress) {
        String url = Urls.getDeleteDocumentUrl();
        url = String.format(url, AppData.getUserToken());
        HashMap<String, String> map = new HashMap<>();
        map.put("id", docId);
        post(url, map, callBack, GeneralModel.getInstance(), progress);
    }
    /*To share document with patient*/
    public void shareDocumentToPatient(String docId, CallBack callBack, boolean progress) {
        String url = Urls.getPatientAllowDocumentUrl();
        url = String.format(url, AppData.getUserToken());
        HashMap<String, String> map = new HashMap<>();
        map.put("id", docId);
        post(url, map, callBack, GeneralModel.getInstance(), progress);
    }

    public void unDeleteDocument(String docId, CallBack callBack, boolean progress) {
        String url = Urls.getUnDeleteDocumentUrl();
        url = String.format(url, AppData.getUserToken());
        HashMap<String, String> map = new HashMap<>();
        map.put("id", docId);
        post(url, map, callBack, GeneralModel.getInstance(), progress);
    }

    public void getDocumentComments(String docId, String pid, CallBack callBack, boolean progress) {
        String url = Urls.getDocCommentsUrl();
        // The argument order is docId, pid, then token.
        url = String.format(url, docId, pid, AppData.getUserToken());
        get(url, callBack, DocReviewsModel.getInstance(), progress);
    }

    public void addDocumentComments(JSONObject json, CallBack callBack, boolean progress) {
        // The comment content comes only from the caller's JSON body, and only the token is
        // formatted into the URL.
        String url = Urls.addDocCommentsUrl();
        url = String.format(url, AppData.getUserToken());
        postWithJson(url, json, callBack, GeneralModel.getInstance(), progress);
    }


}
