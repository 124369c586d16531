/*
 * Maps one care-team member of a case from JSON, including a nested caregiver record that Gson
 * reads from the key "CareGiver".
 */
package fragments.Case.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CaseCareTeam implements Serializable {
    public String id;
    public String user_id;
    public String pid;

    @SerializedName("role_id")
    public String roleId;

    public String relation;
    public String created;
    public String config;
    public boolean authorized;
    public boolean active;

    @SerializedName("CareGiver")
    public CaseCareGiver careGiver;

    /**
     * This is an inner, non-static class, so any CaseCareGiver built in code needs an enclosing
     * CaseCareTeam.
     */
    public class CaseCareGiver {

        public String id;
        public String name;
        @SerializedName("specialty")
        public String speciality;

    }
}
