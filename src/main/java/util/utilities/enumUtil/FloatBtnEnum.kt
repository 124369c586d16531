/*
 * Two constants, one to show and one to hide a button.
 */
package util.utilities.enumUtil

enum class FloatBtnEnum {
    SHOW_BTN,
    HIDE_BTN
}
