/*
 * Carries an error text paired with an event name, such as the OPEN_NOTE or CLOSE_NOTE constants,
 * and supports shallow cloning.
 */
package fragments.encounter.providerNote.models;

import java.io.Serializable;

public class NoteError implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static final String OPEN_NOTE = "open_note";
    public static final String CLOSE_NOTE = "close_note";

    public String error;
    public String event;

    private NoteError(String error, String event) {
        this.error = error;
        this.event = event;
    }

    /**
     * Shallow copy; both String fields are shared with the original.
     */
    public NoteError clone() {
        try {
            return (NoteError) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

}
