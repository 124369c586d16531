/*
 * Single-method callback interface. Implementers receive updateAvailable with no arguments.
 */
package util.utilities;

public interface OnAppUpdateListener {
    void updateAvailable();
}
