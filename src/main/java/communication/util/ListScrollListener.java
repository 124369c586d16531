package communication.util;

/**
 * Told whether a list has come to rest (true) or is scrolling (false).
 */
public interface ListScrollListener {
    void setScroll(boolean isIdle);
}
