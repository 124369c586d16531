/*
 * Callback delivering two selected-result lists whose element types are left open.
 */
package fragments.Calendar.triage.interfaces;

import java.util.List;

public interface SearchSelectionListener
{
    void onItemSelected(List<?> modelList, List<?> cptModelList);
}
