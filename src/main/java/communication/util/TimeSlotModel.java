/*
 * Holds a length in minutes with its label; both are fixed in the constructor and only read
 * afterwards.
 */
package communication.util;

/**
 * A snooze length offered for chat notifications.
 */
public class TimeSlotModel {
    private final int minutes;
    private final String title;

    public TimeSlotModel(int minutes, String title) {
        this.minutes = minutes;
        this.title = title;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getTitle() {
        return title;
    }
}
