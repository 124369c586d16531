/*
 * Starts file uploads through PatientService and hands each response to a callback method on the
 * one shared instance. That callback stores the parsed result in the UploadFileModel or
 * DUploadFileModel singleton and notifies the listener saved when the upload began. The static
 * builders then read the latest stored upload to fill attachment ids, so they belong after the
 * callback.
 */
package util.utilities;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import fragments.DirectMessaging.Models.DUploadFileModel;
import fragments.Inbox.FileAttachmentModel;
import fragments.advanceDirectives.models.AttachmentModel;
import fragments.encounter.listeners.OnLoadSettingListener;

import java.io.File;

import models.UploadFileModel;

import services.CallBack;
import services.PatientService;

import util.utilities.volley.ServiceUtil;

public class UploadFileUtil
{
    /**
     * Shared by the three non-video uploads, so starting another before the callback replaces it
     * and only the latest listener is notified.
     */
    private OnLoadSettingListener mOnLoadSettingListener;
    /**
     * Kept apart so a pending video upload and a file upload do not overwrite each other's
     * listener.
     */
    private OnLoadSettingListener mOnVideoUploadedListener;
    private FragmentActivity mFragmentActivity;

    /**
     * Created eagerly; the private constructor makes it the only instance, so every caller shares
     * the listener fields.
     */
    private static UploadFileUtil instance = new UploadFileUtil();

    private UploadFileUtil()
    {
    }

    public static UploadFileUtil getInstance()
    {
        return instance;
    }

    /**
     * fileId is copied from the latest upload stored in the UploadFileModel singleton and is left
     * unchanged when that singleton holds no valid attachment.
     */
    public static FileAttachmentModel getAttachmentObj(String fileName, String id, String type, Bitmap imageBitmap)
    {
        FileAttachmentModel fileAttachmentModel = new FileAttachmentModel();

        fileAttachmentModel.title = fileName;
        fileAttachmentModel.id = id;
        fileAttachmentModel.type = type;
        fileAttachmentModel.imageBitmap = imageBitmap;

        if (UploadFileModel.getInstance().isValidAttachment())
            fileAttachmentModel.fileId = UploadFileModel.getInstance().response.data.attachmentId;
        return fileAttachmentModel;
    }

    public static AttachmentModel getAttachObjFAdvDirect(String fileName, String id, String type)
    {
        AttachmentModel attachmentModel = new AttachmentModel();

        attachmentModel.name = fileName;
        attachmentModel.id = id;
        attachmentModel.type = type;

        // Both ids receive the same attachment id from the latest stored upload.
        if (UploadFileModel.getInstance().isValidAttachment()) {
            attachmentModel.fileId = UploadFileModel.getInstance().response.data.attachmentId;
            attachmentModel.attachmentId = UploadFileModel.getInstance().response.data.attachmentId;
        }

        return attachmentModel;
    }

    public void uploadFile(FragmentActivity activity, File file, boolean isDeleteFile,
                           OnLoadSettingListener onLoadSettingListener)
    {
        // With no activity nothing is sent and the listener is not stored.
        if (activity == null) return;

        this.mOnLoadSettingListener = onLoadSettingListener;

        new PatientService(activity).uploadEFaxFile(file, new CallBack(this, "uploadFileCallBack"));
    }

    public void uploadPatientMessageFile(FragmentActivity activity, File file, boolean isDeleteFile,
                           OnLoadSettingListener onLoadSettingListener)
    {
        if (activity == null) return;

        this.mOnLoadSettingListener = onLoadSettingListener;

        new PatientService(activity).uploadPatientMessageFile(file, new CallBack(this, "uploadFileCallBack"));
    }

    public void uploadFileCallBack(Object callie, Object model)
    {
        UploadFileModel fileModel = (UploadFileModel) model;
        UploadFileModel.getInstance().setList(fileModel);

        // Only success is reported: an invalid code or data leaves the listener unnotified and
        // still stored.
        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code))
        {
            if (UploadFileModel.getInstance().isValidData() && this.mOnLoadSettingListener != null)
            {
                this.mOnLoadSettingListener.onLoadSuccess();
                // Cleared after one notification so a later callback finds no listener to fire.
                mOnLoadSettingListener = null;
            }
        }
        // Runs after every response, whether the code was valid or not.
        ImageUtil.delRefFile();
    }

    public void uploadFileFDMsg(FragmentActivity activity,boolean isPatientAttachment, File file, boolean isDeleteFile,
                                OnLoadSettingListener onLoadSettingListener)
    {
        if (activity == null) return;

        this.mFragmentActivity = activity;
        this.mOnLoadSettingListener = onLoadSettingListener;

        // Responses go to uploadDFileCallBack and are stored in DUploadFileModel rather than
        // UploadFileModel.
        new PatientService(activity).uploadDMsgFile(file,isPatientAttachment, new CallBack(this, "uploadDFileCallBack"));
    }

    public void uploadDFileCallBack(Object callie, Object model)
    {
        DUploadFileModel fileModel = (DUploadFileModel) model;
        DUploadFileModel.getInstance().setList(fileModel);

        if (ServiceUtil.isValidCode(DUploadFileModel.getInstance().response.code))
        {
            // Unlike the other callbacks, the listener is not cleared here, so each later valid
            // direct-message response notifies it again until another upload replaces it.
            if (DUploadFileModel.getInstance().isValidData() && this.mOnLoadSettingListener != null) {
                this.mOnLoadSettingListener.onLoadSuccess();
            }
        }
    }

    public void uploadVideoFile(FragmentActivity activity, File file, boolean isDeleteFile,
                                OnLoadSettingListener onLoadSettingListener)
    {
        if (activity == null) return;

        this.mOnVideoUploadedListener = onLoadSettingListener;
        new PatientService(activity).uploadVideoFile("video", file, new CallBack(this, "uploadVideoFileCallBack"),
                isDeleteFile);
    }

    public void uploadVideoFileCallBack(Object callie, Object model)
    {
        UploadFileModel fileModel = (UploadFileModel) model;
        UploadFileModel.getInstance().setList(fileModel);

        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code))
        {
            if (UploadFileModel.getInstance().isValidData() && this.mOnVideoUploadedListener != null)
            {
                this.mOnVideoUploadedListener.onLoadSuccess();
                mOnVideoUploadedListener = null;
            }
        }
    }
}
