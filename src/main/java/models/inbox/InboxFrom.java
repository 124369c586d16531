/*
 * One sender of an inbox message, with email address and display name.
 */
package models.inbox;

import java.io.Serializable;

public class InboxFrom implements Serializable {
    public String email;
    public String name;
    private static final long serialVersionUID = 1L;
}
