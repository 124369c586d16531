/*
 * Keeps one shared queue of pending presence updates, each a user id with a status.
 * addToPresenceQueue is synchronized and appends a pair only when the same pair is not already
 * queued. Readers fetch entries by position and drop each one by index once it has been handled.
 * Only the eagerly created instance exists, because the constructor is private.
 */
package communication.util;

import java.util.ArrayList;
import java.util.Iterator;

import util.utilities.Logger;
import util.utilities.listAdapterUtil.ListUtil;

public class UserPresenceUtil {

    /**
     * For example, if the queue holds (5, 1), adding (5, 1) is skipped but adding (5, 2) is
     * appended. The int status is boxed for equals, so equal values match.
     */
    public synchronized void addToPresenceQueue(Integer userId, int status) {
        boolean isToBeUpdate = true;
        // STEP 1 :: check if same user's data already in the queue to be uodate with same status
        if (ListUtil.isValidList(getInstance().mPresenceQueueList)) {
            for (UserPresence u : getInstance().mPresenceQueueList) {
                if (u.status.equals(status) && u.userId.equals(userId)) {
                    isToBeUpdate = false;
                    break;
                }
            }
        }

        // STEP 2 :: add to queue if only need to update.
        if (isToBeUpdate) {
            mUserPresence = new UserPresence();
            mUserPresence.userId = userId;
            mUserPresence.status = status;
            getInstance().mPresenceQueueList.add(mUserPresence);
        }
    }

    public static class UserPresence {

        public      Integer userId;

        public      Integer status;
    }

    private static final UserPresenceUtil ourInstance = new UserPresenceUtil();

    public static UserPresenceUtil getInstance() {
        return ourInstance;
    }

    private       UserPresence       mUserPresence;

    private final ArrayList<UserPresence> mPresenceQueueList;

    public static boolean sIsUpdateProcessNotStarted = true;

    private UserPresenceUtil() {
        mPresenceQueueList = new ArrayList<>();
    }

    /**
     * Returns null when position is at or past the end; a negative position throws.
     */
    public UserPresence getPresenceFromQueue(int position) {
        return (position < mPresenceQueueList.size()) ? mPresenceQueueList.get(position) : null;
    }

    /**
     * Returns false for an empty list or an out-of-range index; the exception from the latter is
     * logged. After a removal, later entries shift down one position.
     */
    public boolean removeUpdatedIndex(final int updatedIndex) {
        if (ListUtil.isValidList(mPresenceQueueList)) {
            try {
                UserPresence p = mPresenceQueueList.remove(updatedIndex);

                if (p != null) {
                    return true;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return false;
    }
}
