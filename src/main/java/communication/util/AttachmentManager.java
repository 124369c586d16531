/*
 * Opens a system picker for any file type; the chosen content Uri comes back through the
 * activity's onActivityResult under the given request code. It tries ACTION_OPEN_DOCUMENT first
 * and, if no activity handles that, retries with ACTION_GET_CONTENT.
 */
package communication.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import util.utilities.Logger;

/**
 * returns the content:// Uri from the different Action/Content Providers on the device
 */

public class AttachmentManager {

    public static void selectDocument(Activity activity, int requestCode) {
        selectMediaType(activity, "*/*", null, requestCode);
    }

    private static void selectMediaType(Activity activity, String mimeType, String[] extraMimeTypes, int requestCode) {

        Intent intent = new Intent();
        intent.setType(mimeType);

        if (extraMimeTypes != null) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes);
        }

        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            activity.startActivityForResult(intent, requestCode);

        } catch (ActivityNotFoundException exAcctionDocument) {
            Logger.logException(exAcctionDocument);
            Logger.log("couldn't complete ACTION_OPEN_DOCUMENT, no activity found. falling back.");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException exActionGetContent) {
                // At this point neither action has a handler, so nothing starts and the caller
                // gets no result.
                Logger.log("couldn't complete ACTION_GET_CONTENT intent, no activity found. falling back.");
            }
        }
    }

}
