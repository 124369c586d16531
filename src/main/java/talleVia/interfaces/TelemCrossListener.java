/*
 * Generic callback that hands back the item of type T whose cross was clicked.
 */
package talleVia.interfaces;

public interface TelemCrossListener<T> {
    void onCrossClicked(T data);
}
