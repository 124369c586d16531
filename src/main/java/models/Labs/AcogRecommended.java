/*
 * Gson-mapped entry for a recommended lab test, optionally tied to a trimester, lab and mapped
 * test. When isGroup is set, the entry acts as a group and holds nested entries of the same type
 * in acogLabList.
 */
package models.Labs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AcogRecommended implements Serializable,Cloneable {

    public String group;
    @SerializedName("acog_labs")
    public ArrayList<AcogRecommended> acogLabList;
    @SerializedName("acog_test")
    public String acogTest;
    @SerializedName("is_group")
    public boolean isGroup;

    @SerializedName("lab_npi")
    public String labNPI;
    @SerializedName("lab_name")
    public String labName;

    @SerializedName("mapped_test")
    public MappedTest mappedTest;

    @SerializedName("trimester")
    public String trimeStr;
    public String id;

    @Override
    public AcogRecommended clone(){
        try {
            // Object.clone copies field references, so the copy shares acogLabList and mappedTest
            // with the source. The class implements Cloneable, so the checked exception is only
            // rethrown unchecked to satisfy the signature.
            return (AcogRecommended) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
