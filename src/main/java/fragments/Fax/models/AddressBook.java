/*
 * Serializable address book entry. Gson maps the snake_case JSON keys created_by, updated_by and
 * practice_id onto camelCase fields, and matches the rest by field name.
 */
package fragments.Fax.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressBook implements Serializable {

    public String id;
    public String created;
    public String updated;
    public boolean favorite;

    public String name;
    public String phone;
    public String fax;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("practice_id")
    public String practiceId;
}
