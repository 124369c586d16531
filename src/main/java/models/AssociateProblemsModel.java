/*
 * Plain record of a problem's ids and name; the JSON key icd10_id maps to icd10Id.
 */
package models;

import com.google.gson.annotations.SerializedName;

public class AssociateProblemsModel {

    public String pid;
    public String id;
    public String name;
    @SerializedName("icd10_id")
    public String icd10Id;

}
