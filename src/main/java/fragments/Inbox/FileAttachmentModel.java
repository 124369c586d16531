/*
 * Describes one file attachment, mixing Gson-mapped server fields with local UI state such as a
 * bitmap, a file path and a progress bar. getDisplayStr and getId each fall back to a second field
 * when the first isn't valid text. equals compares id, type, title, fileId and file after
 * normalizing each through TextUtils.getValidText.
 */
package fragments.Inbox;

import android.graphics.Bitmap;
import android.widget.ProgressBar;

import com.google.gson.annotations.SerializedName;

import util.utilities.TextUtils;

public class FileAttachmentModel {
    public String id;
    public String uuid;
    public String type;
    public String title;
    public String name;
    public String file;

    public String fileId;


    public Bitmap imageBitmap;
    public String mDescription;
    public String path;
    public ProgressBar progressBar;
    public String fileUrl;
    /**
     * The JSON key attachment_id is mapped here; getId uses this value when id isn't valid.
     */
    @SerializedName("attachment_id")
    public String attachmentId;

    public FileAttachmentModel(String id, String title, String type, String url, String description) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.fileUrl = url;
        this.mDescription = description;
    }

    public FileAttachmentModel(String id, String uuid, String title, String type, String url, String description) {
        this.id = id;
        this.uuid = uuid;
        this.title = title;
        this.type = type;
        this.fileUrl = url;
        this.mDescription = description;
    }

    public FileAttachmentModel() {

    }

    /**
     * Returns the title, or the name when the title isn't valid text.
     */
    public String getDisplayStr() {
        String data = TextUtils.getValidText(title);
        if (!TextUtils.isTextValid(data)) {
            data = TextUtils.getValidText(name);
        }
        return data;
    }
    /**
     * Returns id, or attachmentId when id isn't valid text, so either source of the identifier
     * works.
     */
    public String getId() {
        String data = TextUtils.getValidText(id);
        if (!TextUtils.isTextValid(data)) {
            data = TextUtils.getValidText(attachmentId);
        }
        return data;
    }

    /**
     * Only id, type, title, fileId and file take part, so two attachments with different URLs,
     * uuids or descriptions can still be equal.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null)
            return false;
        // An exact class match is required, so an instance of a subclass is never equal to a plain
        // FileAttachmentModel.
        if (obj.getClass() != this.getClass())
            return false;
        FileAttachmentModel courseModel = (FileAttachmentModel) obj;

        if (TextUtils.getValidText(id).equals(TextUtils.getValidText(courseModel.id))
                && TextUtils.getValidText(type).equals(TextUtils.getValidText(courseModel.type))
                && TextUtils.getValidText(title).equals(TextUtils.getValidText(courseModel.title))
                && TextUtils.getValidText(fileId).equals(TextUtils.getValidText(courseModel.fileId))
                && TextUtils.getValidText(file).equals(TextUtils.getValidText(courseModel.file))) {
            return true;
        } else {
            return false;
        }
    }
}
