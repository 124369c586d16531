/*
 * Reports whether a re-invite of a session succeeded or failed.
 */
package garvavo.room.utils;

public interface IReInviteSessionListener {
    public void reInviteResult(boolean status);
}
