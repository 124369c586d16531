// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). Told when the reader changes state (1 reading, 4 edit, 5 signature, 6 ink ...).
package com.zaltero.uiextensions.pdfreader;

public interface IStateChangeListener {
    void onStateChanged(int oldState, int newState);
}
