/*
 * Plain holder for a cancellation reason and its text, filled field by field.
 */
package fragments.Calendar.models;

public class CancelReason {
    public String text;
    public String reason;

    public CancelReason() {

    }
}
