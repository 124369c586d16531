package communication.util;

import android.widget.PopupWindow;

/**
 * interface to retrieve the popupmenu
 */

public interface AttachmentPopupListener {
    /**
     * Exposes the popup window owned by the implementing class.
     */
    PopupWindow getPopup();
}
