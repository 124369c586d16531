/*
 * Filter and paging state for the IVR list, starting at page 1 with empty number and department
 * searches.
 */
package fragments.IVR.Model;

public class IvrListFilter {
    //for IVR list
    public int page = 1;
    public String searchNumber = "";
    public String searchFilter;
    public String sortFilter;
    public String sortingFilterType;
    public boolean isAssignToMeChecked ;
    public String deptIds = "";
}
