// Stand-in for the speech SDK core's AndroidSpeechBarMenuItem: one entry of the speech bar menu the core sends.
package com.ixnotec.speechanywhere.internal.core;

public class AndroidSpeechBarMenuItem {

    private final String _menuItemId;

    public AndroidSpeechBarMenuItem(String menuItemId) {
        _menuItemId = menuItemId;
    }

    public String get_menuItemId() {
        return _menuItemId;
    }
}
