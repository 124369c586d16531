/*
 * Enumerates dashboard categories, each pairing a display title with a slug, and gives each
 * constant mutable option lists and a load flag. Enum constants are single instances, so this
 * state is shared by all code that uses a constant.
 */
package fragments.AWV.dashboard;

import fragments.AWV.AWVUtil;
import fragments.AWV.models.DashboardItemModel;

import java.util.ArrayList;

public enum DashboardTypesEnum {
    TASKS("Tasks", "tasks"),
    DRAFT_NOTES("Provider Notes", "notes"),
    ALL(AWVUtil.ALL_PATIENT_TITLE, AWVUtil.ALL_PATIENT_SLUG),
    CCM(AWVUtil.CCM_TITLE, AWVUtil.CCM_SLUG),
    AWV("Annual Wellness Visit", "awv"),
    RPM("Remote Patient Monitoring", "rpm"),
    PENDING_ORDERS("Pending Orders", "other"),
    INTERACTION_ALERTS("Overridden Interaction Alerts", "overridden_interaction_alerts"),
    MISC("Miscellaneous", "hospice");

    boolean dataLoaded;
    String title = "";
    String slug = "";
    public ArrayList<DashboardItemModel> options = new ArrayList<>();
    public ArrayList<DashboardItemModel> allOptionList = new ArrayList<>();

    DashboardTypesEnum(String title, String slug) {
        this.title = title;
        this.slug = slug;
    }

    /**
     * This overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is this enum.
     */
    public boolean equals(DashboardTypesEnum type) {
        return this == type;
    }


}
