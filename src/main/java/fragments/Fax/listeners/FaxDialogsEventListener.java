/*
 * Callback contract for fax dialogs. It reports when a dialog closes, and passes back a direction
 * or upload state together with fax CC and body text.
 */
package fragments.Fax.listeners;

import fragments.Fax.fragments.ZalteRoPdfFragment;
import fragments.Fax.utils.FaxUtil;

public interface FaxDialogsEventListener {
    void onDialogClosed();

    void onDraftOrForwardEvent(FaxUtil.ThumbnailDialogDirection s, String faxCc, String body);

    void onReplyEvent(ZalteRoPdfFragment.FileUploadState state, String faxCc, String body);
}
