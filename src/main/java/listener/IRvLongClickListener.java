/*
 * Generic callback that receives the single item of a long press.
 */
package listener;

public interface IRvLongClickListener<T> {
    void OnLongClickListener(T item);
}
