// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). The state of the open document.
package com.zaltero.uiextensions;

public class DocumentManager {

    private String mDirection;
    private boolean mDocModified;

    /** The app screen the document was opened from. */
    public void setDirection(String direction) {
        mDirection = direction;
    }

    public boolean isDocModified() {
        return mDocModified;
    }

    public void setDocModified(boolean modified) {
        mDocModified = modified;
    }
}
