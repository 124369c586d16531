/*
 * Notifies a listener when a different room item is chosen as the practice.
 */
package garvavo.room.utils;

import talleVia.models.RoomItemModel;

public interface IOnPracticeSelectedListener {
    public void onPracticeChanges(RoomItemModel selectedPractice);
}
