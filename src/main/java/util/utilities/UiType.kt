/*
 * Three constants for UI widget kinds, with ordinals in declaration order.
 */
package util.utilities

enum class UiType {
    EDITTEXT, AUTO_COMPELETE, SPINNER
}
