/*
 * Pair of callbacks reporting whether adding a reason succeeded or failed.
 */
package fragments.encounter.listeners;

public interface OnReasonAddedListener {
     void onAddSuccess();
     void onAddError();
}
