/*
 * Distinguishes instant sessions from scheduled ones when a session is created.
 */
package garvavo.room.utils;

public enum SessionTypeEnum {

    INSTANT_SESSION(), SCHEDULE_SESSION();

    /**
     * Overloads rather than overrides Object.equals; null yields false, otherwise compares
     * identity.
     */
    public boolean equals(SessionTypeEnum direction) {
        return (direction == null) ? false : (this == direction);
    }

}
