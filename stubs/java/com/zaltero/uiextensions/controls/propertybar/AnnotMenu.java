// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). The popup menu over a selected annotation (named only as a type).
package com.zaltero.uiextensions.controls.propertybar;

public interface AnnotMenu {
}
