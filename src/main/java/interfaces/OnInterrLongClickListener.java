/*
 * Callback receiving an arbitrary Object together with an int position.
 */
package interfaces;

public interface OnInterrLongClickListener {
    void showDialog(final Object object, int position);
}
