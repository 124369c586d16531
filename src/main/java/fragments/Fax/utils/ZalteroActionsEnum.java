/*
 * Gives each editor event, from tool button clicks and unloading the current module to pasting
 * typewriter text, cancelling an annotation and the typewriter dialog showing or hiding, one
 * constant.
 */
package fragments.Fax.utils;

/**
 * UI actions from the Zaltero editor. Each constant carries a readable title, returned by getTitle.
 */
public enum ZalteroActionsEnum {

    SIGN_BTN_CLICK("Sign button clicked"),
    PEN_BTN_CLICK("Pen button clicked"),
    TW_BTN_CLICK("Typewriter button clicked"),
    DATE_BTN_CLICK("Date button clicked"),
    UNLOAD_MODULE("Unload Current Module"),
    PASTE_TW_BTN_CLICK("Paste TW text"),
    PASTE_SIGN_TW_BTN_CLICK("Paste and Sign TW text"),
    CANCEL_BTN_CLICK("Cancel annot button click"),
    TW_DIALOG_HIDE_BTN_CLICK("TW input text Dialog hidden"),
    TW_DIALOG_SHOW_BTN_CLICK("TW input text Dialog shown");

    /**
     * Set only by the constructor, so each constant's title is fixed.
     */
    private String actionTitle;

    ZalteroActionsEnum(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public String getTitle() {
        return actionTitle;
    }

}
