/*
 * Callback with three methods; only onEncounterLabsClick takes an argument, a String.
 */
package interfaces;

public interface LabFilterClickInterface {
    void onDateFilterClick();

    void onEncounterLabsClick(String encounterId);

    void onAllLabsClick();
}
