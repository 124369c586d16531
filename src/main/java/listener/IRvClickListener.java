/*
 * Generic callback that receives the single item that was acted on.
 */
package listener;

public interface IRvClickListener<T> {
    void OnClickListener(T item);
}
