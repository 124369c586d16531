package fragments.Complaints.util;

import fragments.Complaints.models.ComplaintDetailModel;

/**
 * Listener notified when complaint data is saved
 */
public interface ComplaintSaveClickListener
{
    /**
     * Pass the selected complaints data to the listener
     * @param selectedComplaintData saved complaint data
     * @param addData flag passed along with the saved data
     */
    void onSaveClick(ComplaintDetailModel selectedComplaintData, boolean addData);
}
