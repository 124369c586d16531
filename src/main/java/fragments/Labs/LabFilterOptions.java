/*
 * Holds one lab filter choice: an option, a date range and an encounter.
 */
package fragments.Labs;

import java.io.Serializable;

public class LabFilterOptions implements Serializable {
    public String option;
    public String startDate;
    public String endDate;
    public String encounter;

}
