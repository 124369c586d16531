/*
 * Generic two-hook callback, each hook handed the item of type T that was acted on.
 */
package fragments.Vitals.interfaces;

public interface ICrossClickedListener<T> {
    void onCrossClicked(T data);
    void onEditClicked(T data);
}
