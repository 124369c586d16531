/*
 * Lists the message actions, with helpers that compare an action string to a constant's name
 * ignoring case. Each string helper calls equalsIgnoreCase on its argument, so a null status
 * throws a NullPointerException.
 */
package fragments.DirectMessaging.Utils;

public enum MsgActionEnum {
    read, flag, trash, archive,
    unread, unflagged, restored_trashed, unarchive;

    public static boolean isRead(String status) {
        return status.equalsIgnoreCase(read.name());
    }

    public static boolean isUnread(String status) {
        return status.equalsIgnoreCase(unread.name());
    }

    public static boolean isTrash(String status) {
        return status.equalsIgnoreCase(trash.name());
    }

    public static boolean isRestoreTrash(String status) {
        return status.equalsIgnoreCase(restored_trashed.name());
    }

    /**
     * For enums, equals is identity, so this is the same as status == archive.
     */
    public static boolean isArchived(MsgActionEnum status) {
        return status.equals(archive);
    }

    public static boolean isArchived(String status) {
        return status.equalsIgnoreCase(archive.name());
    }

    public static boolean isUnArchived(String status) {
        return status.equalsIgnoreCase(unarchive.name());
    }

    public static boolean isFlag(String status) {
        return status.equalsIgnoreCase(flag.name());
    }

    public static boolean isUnflag(String status) {
        return status.equalsIgnoreCase(unflagged.name());
    }
}
