// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). Edits the annotations of one kind.
package com.zaltero.uiextensions;

public interface AnnotHandler {
}
