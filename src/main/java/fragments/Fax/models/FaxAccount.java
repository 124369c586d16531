/*
 * Gson-mapped eFax account record, where the JSON keys account_title and account_id fill title and
 * accountId and the other fields map by name.
 */
package fragments.Fax.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaxAccount implements Serializable {
    @SerializedName("account_title")
    public String title;

    @SerializedName("account_id")
    public String accountId;

    public String created;

    public String abnormal;

    public String unread;
}
