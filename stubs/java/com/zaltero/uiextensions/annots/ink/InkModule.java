// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). The pen module ("Ink Module").
package com.zaltero.uiextensions.annots.ink;

import com.zaltero.uiextensions.AnnotHandler;
import com.zaltero.uiextensions.Module;
import com.zaltero.uiextensions.ToolHandler;

public class InkModule implements Module {

    private final InkToolHandler mToolHandler = new InkToolHandler();
    private final InkAnnotHandler mAnnotHandler = new InkAnnotHandler();

    @Override
    public String getName() {
        return "Ink Module";
    }

    public ToolHandler getToolHandler() {
        return mToolHandler;
    }

    public AnnotHandler getAnnotHandler() {
        return mAnnotHandler;
    }
}
