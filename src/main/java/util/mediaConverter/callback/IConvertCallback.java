/*
 * Receives either the converted output file or the exception that stopped the conversion.
 */
package util.mediaConverter.callback;

import java.io.File;

public interface IConvertCallback {
    void onSuccess(File convertedFile);
    void onFailure(Exception error);
}
