/*
 * Callback interface with a single no-argument method.
 */
package listener;

public interface IPassClickListener {
    void OnClickListener();
}
