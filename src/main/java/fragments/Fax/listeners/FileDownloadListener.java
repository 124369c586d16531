/*
 * Callback run once a download finishes, receiving the thumb string and the resulting File.
 */
package fragments.Fax.listeners;

import java.io.File;

public interface FileDownloadListener {

    void onCompleteDownLoad(String thumb, File file );
}
