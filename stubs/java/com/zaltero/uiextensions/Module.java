// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). A feature module that UIExtensionsManager finds by name.
package com.zaltero.uiextensions;

public interface Module {
    String getName();
}
