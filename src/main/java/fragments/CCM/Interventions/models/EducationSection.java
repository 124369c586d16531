/*
 * Groups one education record's header fields with its education items in childItemData and its
 * goals. It adds a selected flag that CCMEducation does not have and keeps the AWV link as a
 * string.
 */
package fragments.CCM.Interventions.models;

import java.io.Serializable;
import java.util.ArrayList;

import models.CCMGoalsModel;

public class EducationSection implements Serializable {
    public String providerName;
    public String dateTime;
    public String id;
    public String providerId;
    public String signed;
    public boolean selected;
    public String noDeleteReason;
    public boolean canDelete;
    public String isLinkedWithAWV;
    public ArrayList<CCMEducation.EducationData> childItemData;
    public ArrayList<CCMGoalsModel.GoalData> goalData = new ArrayList<CCMGoalsModel.GoalData>();

}
