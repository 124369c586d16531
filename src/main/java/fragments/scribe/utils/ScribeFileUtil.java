/*
 * A process-wide singleton that uploads a recorded audio file and reports the returned file uuid
 * and play length to a listener. uploadFileAndGetUuid stores the activity and listener in shared
 * fields and starts the upload. The response then arrives in uploadFileUuidCallBack, which reads
 * the listener back. A later upload replaces the stored listener, so only the most recent caller
 * is notified.
 */
package fragments.scribe.utils;

import androidx.fragment.app.FragmentActivity;

import fragments.encounter.listeners.OnUploadFileListener;
import fragments.scribe.models.ScribeUploadFileModel;
import fragments.scribe.services.ScribeServices;

import java.io.File;

import services.CallBack;

public class ScribeFileUtil {

    private static ScribeFileUtil instance = new ScribeFileUtil();

    private OnUploadFileListener mOnUploadFileListener;
    private FragmentActivity mFragmentActivity;

    private ScribeFileUtil() {

    }

    public static ScribeFileUtil getInstance() {

        return instance;
    }

    public void uploadFileAndGetUuid(FragmentActivity fragmentActivity, File recordedFileLocal, OnUploadFileListener listener) {

        // With a null activity nothing is uploaded and the listener is never called.
        if (fragmentActivity != null) {

            mFragmentActivity = fragmentActivity;
            mOnUploadFileListener = listener;
            // The string given to CallBack matches the name of the uploadFileUuidCallBack method
            // below.
            new ScribeServices(fragmentActivity).uploadAudioFile(recordedFileLocal,
                    new CallBack(this, "uploadFileUuidCallBack"));
        }
    }

    public void uploadFileUuidCallBack(Object taskResult, Object model) {
        ScribeUploadFileModel.getInstance().setList ((ScribeUploadFileModel) model);
        boolean success = false;
        String fileUuid = "";
        int length = 0;
        // Success needs response code "0" and valid data. Otherwise the listener gets false, an
        // empty uuid and length 0, and a negative playLength is always reported as 0.
        if (("" + ScribeUploadFileModel.getInstance().response.code).equalsIgnoreCase("0") && ScribeUploadFileModel.getInstance().isValidData ()) {
            fileUuid = ScribeUploadFileModel.getInstance().response.data.uuid;
            length = ScribeUploadFileModel.getInstance().response.data.playLength >= 0 ? ScribeUploadFileModel.getInstance().response.data.playLength : 0;
            success = true;
        }
        if (mOnUploadFileListener != null){
            mOnUploadFileListener.onUploadSuccess(success, fileUuid, length);
        }
    }
}
