/*
 * Callback that receives a chosen SearchEducation or a separate cancel notice.
 */
package listener;

import fragments.CCM.Interventions.models.SearchEducation;

public interface OnEducationSelectedListener {

    void onEducationSelectedListener(SearchEducation education);

    void dialogCanceled();
}
