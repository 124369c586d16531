/*
 * Describes one stored document record mapped from JSON, with getMimeType reducing the stored MIME
 * type to its subtype.
 */
package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class Document implements Serializable {

    private static final long serialVersionUID = 1L;
    public String id;
    @SerializedName("file_title")
    public String fileTitle;
    @SerializedName("file_size")
    public String fileSize;
    public String type;
    public String title;
    public String url;
    public String active;
    public String description;
    public String date;
    public String pid;
    public String uuid;
    @SerializedName("added_by_user")
    public String addedByUser;
    /**
     * Transient, so it is left out of Java serialization and, by Gson's default, out of JSON too.
     */
    public transient boolean forEdit;
    @SerializedName("mime_type")
    public String mimeType;
    public String getMimeType(){
        try {
            if (TextUtils.isTextValid(mimeType)) {
                // "application/pdf" returns "pdf"; a value with no slash, such as "pdf", makes
                // index 1 throw, and the catch hands the value back unchanged.
                return mimeType.split("/")[1];
            }
        } catch (Exception e) {
            return mimeType;
        }
        return mimeType;
    }
    @SerializedName("category_id")
    public String catId;
    @SerializedName("category_title")
    public String catTitle;
    /**
     * These Expose settings only take effect on a Gson instance built to honour Expose
     * annotations.
     */
    @Expose(serialize = false, deserialize = false)
    public boolean isChecked;
    @SerializedName("provider_id")
    public String providerId;
}
