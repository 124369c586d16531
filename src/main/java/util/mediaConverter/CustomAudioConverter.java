/*
 * Runs an FFmpeg conversion of one file to a chosen AudioFormat. Callers chain setFile, setFormat
 * and setCallback, then call convert, which starts FFmpeg asynchronously and reports either the
 * output file or an error through the callback.
 */
package util.mediaConverter;

import android.content.Context;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

import util.mediaConverter.callback.AudioFormat;
import util.mediaConverter.callback.IConvertCallback;

/**
 * Converts an audio file to another format with FFmpeg. The result is written beside the source,
 * with the new extension, and handed to the callback.
 */
public class CustomAudioConverter {
    private File mFile;
    private AudioFormat mFormat;
    private IConvertCallback mCallback;

    private CustomAudioConverter() {
    }

    public static CustomAudioConverter with(Context context) {
        return new CustomAudioConverter();
    }

    public CustomAudioConverter setFile(File file) {
        mFile = file;
        return this;
    }

    public CustomAudioConverter setFormat(AudioFormat format) {
        mFormat = format;
        return this;
    }

    public CustomAudioConverter setCallback(IConvertCallback callback) {
        mCallback = callback;
        return this;
    }

    public void convert() {
        // A missing or nonexistent file, or an unset format, fails at once without starting
        // FFmpeg.
        if (mFile == null || !mFile.exists() || mFormat == null) {
            if (mCallback != null) {
                mCallback.onFailure(new Exception("File or format not set"));
            }
            return;
        }
        String name = mFile.getName();
        int dot = name.lastIndexOf('.');
        // Only the last extension is replaced: notes.m4a with MP3 becomes notes.mp3 in the same
        // folder. A name with no dot, or only a leading dot, keeps its whole name.
        File converted = new File(mFile.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "." + mFormat.getFormat());
        // -y lets FFmpeg overwrite an existing output file, and FFmpeg picks the output format
        // from the extension.
        String[] command = {"-y", "-i", mFile.getPath(), converted.getPath()};
        FFmpeg.executeAsync(command, (executionId, returnCode) -> {
            // mCallback is read when FFmpeg finishes, so a callback set or cleared after convert
            // still takes effect.
            if (mCallback == null) {
                return;
            }
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                mCallback.onSuccess(converted);
            } else {
                mCallback.onFailure(new Exception(Config.getLastCommandOutput()));
            }
        });
    }
}
