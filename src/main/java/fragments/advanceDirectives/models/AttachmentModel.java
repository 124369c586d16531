/*
 * Holds one attachment's fields, filled either by Gson or by one of the constructors. Gson maps
 * JSON "attachment_id" onto attachmentId. Display text and identifier are each picked by falling
 * back from one field to another. Equality compares five fields after passing each through
 * TextUtils.getValidText.
 */
package fragments.advanceDirectives.models;

import com.google.gson.annotations.SerializedName;

import util.utilities.TextUtils;

public class AttachmentModel {

    public String id;
    public String uuid;
    public String title;
    public String type;
    @SerializedName("attachment_id")
    public String attachmentId;
    public String fileUrl;
    public String mDescription;
    public String path;

    public String fileId;
    public String file;
    public String name;

    public AttachmentModel(){

    }

    public AttachmentModel(String id, String title, String type, String fileUrl, String description) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.fileUrl = fileUrl;
        mDescription = description;
    }

    public AttachmentModel(String id, String uuid, String title, String type, String fileUrl, String description) {
        this.id = id;
        this.uuid =uuid;
        this.title = title;
        this.type = type;
        this.fileUrl = fileUrl;
        mDescription = description;
    }

    /**
     * Uses title when TextUtils judges it valid text, otherwise name. Both pass through
     * getValidText first.
     */
    public String getDisplayStr() {
        String temp = TextUtils.getValidText(title);
        if(!TextUtils.isTextValid(temp))
            temp = TextUtils.getValidText(name);

        return temp;
    }

    /**
     * Same fallback pattern as getDisplayStr. When id is not valid text, attachmentId is used, so
     * an object Gson filled only from "attachment_id" still yields an id.
     */
    public String getId() {
        String temp = TextUtils.getValidText(id);
        if(!TextUtils.isTextValid(temp))
            temp = TextUtils.getValidText(attachmentId);

        return temp;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        // Requires the exact same class, so a subclass instance never equals an AttachmentModel.
        if (obj != null && obj.getClass() == getClass()) {
            AttachmentModel testObj = (AttachmentModel) obj;
            // Only id, type, title, fileId and file are compared. uuid, attachmentId, fileUrl,
            // mDescription, path and name play no part in equality.
            if(TextUtils.getValidText(id).equals(TextUtils.getValidText(testObj.id))
                    && TextUtils.getValidText(type).equals(TextUtils.getValidText(testObj.type))
                    && TextUtils.getValidText(title).equals(TextUtils.getValidText(testObj.title))
                    && TextUtils.getValidText(fileId).equals(TextUtils.getValidText(testObj.fileId))
                    && TextUtils.getValidText(file).equals(TextUtils.getValidText(testObj.file))){
                equal = true;
            }
        }
        return equal;
    }
}
