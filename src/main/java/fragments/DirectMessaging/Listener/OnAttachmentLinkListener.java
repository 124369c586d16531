/*
 * Callback asked to link an attachment; it receives the attachment and the icon view that shows
 * its link state.
 */
package fragments.DirectMessaging.Listener;

import android.widget.ImageView;

import fragments.TaskAndAlert.models.AttachmentDataModel;

public interface OnAttachmentLinkListener {
    void onAttachmentLink(AttachmentDataModel attachment, ImageView imgLinkPat);
}
