// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). One page in the thumbnail view, by its zero-based index.
package com.zaltero.uiextensions.modules.thumbnail;

import java.io.Serializable;

public class ThumbnailItem implements Serializable {

    private final int mIndex;
    private boolean mSelected;

    public ThumbnailItem(int index, boolean selected) {
        mIndex = index;
        mSelected = selected;
    }

    public int getIndex() {
        return mIndex;
    }

    public boolean isSelected() {
        return mSelected;
    }

    void setSelected(boolean selected) {
        mSelected = selected;
    }
}
