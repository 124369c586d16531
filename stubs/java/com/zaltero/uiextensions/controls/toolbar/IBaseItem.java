// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). An item of a toolbar (named only as a type).
package com.zaltero.uiextensions.controls.toolbar;

public interface IBaseItem {
}
