/*
 * Callback reporting whether a location was selected, as one boolean.
 */
package util.dorsaZo

interface IEkoLocationSelectionListener {
    open fun locationUpdate(isLocationSelected: Boolean)
}
