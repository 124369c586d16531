/*
 * Carries a room's name in a single public field.
 */
package garvavo.room;

public class UserRoom {
    public String name;
}
