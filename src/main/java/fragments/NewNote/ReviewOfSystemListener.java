/*
 * Callback for refreshing a parent option and posting back data by adapter position.
 */
package fragments.NewNote;

public interface ReviewOfSystemListener {
    void updateParentOption();
    void postBackData(int adapterPos);
}
