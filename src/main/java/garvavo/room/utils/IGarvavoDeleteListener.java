/*
 * Callback pair for item deletion and for showing listing progress.
 */
package garvavo.room.utils;

public interface IGarvavoDeleteListener {

    public void onItemDeleted();
    public void showProgressForListing();
}
