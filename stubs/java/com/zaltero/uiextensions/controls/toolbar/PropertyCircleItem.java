// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). The colour circle item of a toolbar (named only as a type).
package com.zaltero.uiextensions.controls.toolbar;

public interface PropertyCircleItem extends IBaseItem {
}
