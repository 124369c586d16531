// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). Shows the UI's dialog fragments.
package com.zaltero.uiextensions.controls.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class AppDialogManager {

    private static final AppDialogManager INSTANCE = new AppDialogManager();

    public static AppDialogManager getInstance() {
        return INSTANCE;
    }

    /** Shows the dialog under the tag unless it is already added; the runnable, when given, runs once it is shown. */
    public void showAllowManager(DialogFragment dialog, FragmentManager manager, String tag, Runnable onShown) {
        if (!dialog.isAdded()) {
            dialog.show(manager, tag);
        }
        if (onShown != null) {
            onShown.run();
        }
    }
}
