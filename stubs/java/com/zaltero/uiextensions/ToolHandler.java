// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). A tool that handles taps on the page while it is current.
package com.zaltero.uiextensions;

public interface ToolHandler {
    String getType();
}
