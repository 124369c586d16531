/*
 * Generic callback that receives an item plus one extra value of a second type.
 */
package listener;

public interface IRvClickListenerWDataPass<T, T2> {
    void OnClickListener(T item, T2 data);
}
