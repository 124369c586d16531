/*
 * Static helpers that pick out attending nurses, either from the cached CareTeamModel response or
 * from a patient's nurse list.
 */
package fragments.CareTeam;

import java.util.ArrayList;

import models.CareTeamModel;
import models.Doctor;
import models.Patient;

public class CareTeamUtil {
    public static final String ATTENDING_PHYSICIAN_SLUG = "attending_physician";
    public static final String ATTENDING_NURSE_SLUG = "attending_nurse";

    /**
     * Collect the attending nurses of the care team.
     *
     * @return ArrayList<Doctor> list of nurse.
     */
    public static ArrayList<Doctor> getNurseList() {
        ArrayList<Doctor> tempList = new ArrayList<Doctor>();
        if (CareTeamModel.getInstance().isDataValid()) {
            for (CareTeamModel.CareTeam team : CareTeamModel.getInstance().response.data) {
                // Roles are matched case-insensitively by slug, and each match becomes a Doctor
                // built from the member's record id, its name and an empty string.
                if(team.roleSlug.equalsIgnoreCase(ATTENDING_NURSE_SLUG)){
                    tempList.add(new Doctor(team.id, team.userName,""));
                }
            }

        }
        return tempList;
    }

    public static boolean isAttendingNurse(ArrayList<Patient.AttendingNurseDoctor> primaryNurseList, String userId) {
        // Compares ids case-insensitively and returns at the first match; an empty list gives
        // false.
        for ( Patient.AttendingNurseDoctor nurseDoctor : primaryNurseList) {
             if(nurseDoctor.id.equalsIgnoreCase(userId)){
                 return true;
             }
        }
        return false;
    }
}
