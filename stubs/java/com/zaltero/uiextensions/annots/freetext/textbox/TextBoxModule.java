// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). The text box module ("Textbox Module").
package com.zaltero.uiextensions.annots.freetext.textbox;

import com.zaltero.uiextensions.AnnotHandler;
import com.zaltero.uiextensions.Module;

public class TextBoxModule implements Module {

    private final TextBoxAnnotHandler mAnnotHandler = new TextBoxAnnotHandler();

    @Override
    public String getName() {
        return "Textbox Module";
    }

    public AnnotHandler getAnnotHandler() {
        return mAnnotHandler;
    }
}
