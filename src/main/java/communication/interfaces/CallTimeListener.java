/*
 * Receives the elapsed call time as a string that is already formatted.
 */
package communication.interfaces;

public interface CallTimeListener {
    void setCallTime(String time);
}
