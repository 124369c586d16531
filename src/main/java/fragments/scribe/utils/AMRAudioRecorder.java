package fragments.scribe.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import util.utilities.Logger;

/**
 * Records AMR audio into a directory with pause and resume: each start records a new piece, and
 * stop joins all pieces so far into one file, whose path getAudioFilePath then returns.
 */
public class AMRAudioRecorder {

    /**
     * Every AMR file starts with the 6 byte header "#!AMR\n"; pieces after the first are joined
     * without it.
     */
    private static final int AMR_HEADER_LENGTH = 6;

    private final String mDirectory;
    private final ArrayList<String> mFiles = new ArrayList<>();
    private MediaRecorder mRecorder;
    private String mAudioFilePath;
    private boolean mIsRecording;

    public AMRAudioRecorder(String directory) {
        mDirectory = directory;
    }

    /**
     * Makes an earlier recording the first piece, so new recording is added after it.
     */
    public void addOldFilePath(String filePath) {
        if (!mFiles.contains(filePath)) {
            mFiles.add(0, filePath);
        }
        mAudioFilePath = filePath;
    }

    public void start() {
        if (mIsRecording) {
            return;
        }
        String filePath = mDirectory + File.separator + System.currentTimeMillis() + ".amr";
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(filePath);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Logger.logException(e);
            releaseRecorder();
            return;
        }
        mRecorder.start();
        mFiles.add(filePath);
        mIsRecording = true;
    }

    /**
     * Stops recording and joins the pieces into one file.
     */
    public void stop() {
        if (!mIsRecording) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // Stopping straight after starting leaves no audio; that piece is dropped.
            Logger.logException(e);
            new File(mFiles.remove(mFiles.size() - 1)).delete();
        }
        releaseRecorder();
        mIsRecording = false;
        mAudioFilePath = mergeFiles();
    }

    /**
     * Stops any recording and deletes every piece.
     */
    public void clear() {
        if (mIsRecording) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Logger.logException(e);
            }
            releaseRecorder();
            mIsRecording = false;
        }
        for (String filePath : mFiles) {
            new File(filePath).delete();
        }
        mFiles.clear();
        mAudioFilePath = null;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public int getMaxAmplitude() {
        return mIsRecording ? mRecorder.getMaxAmplitude() : 0;
    }

    public String getAudioFilePath() {
        return mAudioFilePath;
    }

    private void releaseRecorder() {
        mRecorder.release();
        mRecorder = null;
    }

    /**
     * Returns the single piece as it is, or writes all pieces into a new file, deletes them and
     * keeps the new file as the only piece.
     */
    private String mergeFiles() {
        if (mFiles.isEmpty()) {
            return null;
        }
        if (mFiles.size() == 1) {
            return mFiles.get(0);
        }
        String mergedPath = mDirectory + File.separator + System.currentTimeMillis() + ".amr";
        try (FileOutputStream output = new FileOutputStream(mergedPath)) {
            byte[] buffer = new byte[4096];
            for (int i = 0; i < mFiles.size(); i++) {
                try (FileInputStream input = new FileInputStream(mFiles.get(i))) {
                    if (i > 0) {
                        input.skip(AMR_HEADER_LENGTH);
                    }
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            Logger.logException(e);
            return mFiles.get(mFiles.size() - 1);
        }
        for (String filePath : mFiles) {
            new File(filePath).delete();
        }
        mFiles.clear();
        mFiles.add(mergedPath);
        return mergedPath;
    }
}
