/*
 * Cuts parts out of an audio file, removes spans from it and appends recordings to it, using
 * FFmpeg commands and raw byte joining, and reports results through an FFMpegCallback. A single
 * shared instance holds the input file, context, time range, maximum duration, output location and
 * callback. Callers set these through chained setters and then call trim, remove or append. The
 * values persist between operations. FFmpeg work runs asynchronously, so results reach the
 * callback after the public method has returned. Pieces made by FFmpeg are joined by merge, which
 * concatenates files and deletes its inputs.
 */
package fragments.scribe.utils.AudioEditior;

import android.content.Context;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import fragments.scribe.utils.ScribeNotesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;

public class AudioEditorUtil {
    private static final String TAG = "AudioEditorUtil";
    /**
     * Lazily created shared instance; because it holds per-operation state, every caller sees the
     * same settings until they are changed.
     */
    private static AudioEditorUtil _instance;
    private Context context;
    private File audio;
    private String startTime = "00:00:00";
    private String endTime = "00:00:00";
    /**
     * Total length of the audio, in the same form as the start and end times; remove compares the
     * end time against it to decide whether the tail survives.
     */
    private String maxDuration;
    private FFMpegCallback callback;
    private String outputPath="";
    private String outputFileName="";

    //region Singleton class
    public static AudioEditorUtil getInstance() {
        if (_instance == null) {
            _instance = new AudioEditorUtil();
        }
        return _instance;
    }

    private AudioEditorUtil() {
    }

    public final AudioEditorUtil setFile(File originalFiles) {
        this.audio = originalFiles;
        return this;
    }

    public final AudioEditorUtil setContext(Context context) {
        this.context = context;
        return this;
    }

    public final AudioEditorUtil setCallback(FFMpegCallback callback) {
        this.callback = callback;
        return this;
    }

    public final AudioEditorUtil setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public final AudioEditorUtil setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }
    public final AudioEditorUtil setOutputPath(String output) {
        this.outputPath = output;
        return this;
    }
    public final AudioEditorUtil setOutputFileName(String output) {
        this.outputFileName = output;
        return this;
    }
    public final AudioEditorUtil setMaxDuration(String maxDuration) {
        this.maxDuration = maxDuration;
        return this;
    }

    /**
     * Keeps only startTime..endTime and writes it to outputPath/outputFileName by stream copy
     * without re-encoding. The checks report through the callback right away, and the FFmpeg
     * result arrives later.
     */
    public final void trim() {
        if (audio == null || !audio.exists()) {
            callback.onFailure("File not exists");
            return;
        }

        if (!audio.canRead()) {
            callback.onFailure("Can't read the file. Missing permission?");
            return;
        }

        final File file = getConvertedFile(outputPath, outputFileName);
        final String outputLocation = file.getAbsolutePath();
        // Arguments are joined with commas and then split, so no argument may contain a comma,
        // file paths included.
        String cmd = String.format("-i,%s,-ss,%s,-to,%s,-c,copy,%s", audio.getAbsolutePath(), startTime, endTime, outputLocation);
        String[] command = cmd.split(",");
        try {
            // Runs later on FFmpeg's completion; on success the output file is handed over with
            // type "audio".
            FFmpeg.executeAsync(command, (executionId, returnCode) -> {
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    callback.onSuccess(file, "audio");
                } else {
                    // Removes any partial output so a failed cut leaves no file behind.
                    if (file.exists()) {
                        file.delete();
                    }
                    callback.onFailure(Config.getLastCommandOutput());
                }
            });
        } catch (Exception e) {
            // This is only logged: if starting FFmpeg throws, the callback is not called.
            Logger.logException( e);
        }

    }

    /**
     * Removes the selected span without inserting any recording.
     */
    public final void remove() {
       remove("");
    }

    /**
     * Deletes the span startTime..endTime and can put the recording at recordedPath in its place.
     * Which pieces survive depends on whether the span touches the start or the end of the audio.
     */
    public final void remove(String recordedPath) {

        if (audio == null || !audio.exists()) {
            callback.onFailure("File not exists");
            return;
        }

        if (!audio.canRead()) {
            callback.onFailure("Can't read the file. Missing permission?");
            return;
        }

        // The return value is unused; the call only creates the output directory if it is missing.
        getConvertedFile(outputPath, outputFileName);

        // Times go through Util.getDoubleValue and the cast truncates them, so 4.9 becomes 4.
        int start = (int) Util.getDoubleValue(this.startTime);
        int end = (int) Util.getDoubleValue(this.endTime);
        int max = (int) Util.getDoubleValue(this.maxDuration);

        Logger.log("start" + start + ", end:" + end + ", max:" + max);
        if (start != 0 && end != max) { //extract 2 temp files and append them together
            removeByExtracting2Files(recordedPath);
        } else if (start == 0 && end != max) { //extract 1 file from end to max time and append with recording if available
            // For example, start 0, end 5 and max 20 keep 5..20, with the recording placed before
            // it.
            extract1FileAndMerge(end, max, true, recordedPath);
        } else if (start != 0 && end == max) { //extract 1 file from 0 to start time and concat with recording if available
            // For example, start 3, end 20 and max 20 keep 0..3, with the recording placed after
            // it.
            extract1FileAndMerge(0, start, false, recordedPath);
        } else {
            // Start 0 with end equal to max selects everything; the code still keeps the first
            // second, 0..1.
            extract1FileAndMerge(0, 1, false, recordedPath);
        }
    }

    /**
     * Cuts startTime..endTime into the configured output file and may then merge it with the
     * recording. The parameters shadow the fields, and insertRecordedBeforeExtracted decides which
     * piece comes first.
     */
    private void extract1FileAndMerge(int startTime, int endTime, boolean insertRecordedBeforeExtracted, final String recordedPath) {
        if (audio == null || !audio.exists()) {
            callback.onFailure("File not exists");
            return;
        }

        if (!audio.canRead()) {
            callback.onFailure("Can't read the file. Missing permission?");
            return;
        }

        final File file = getConvertedFile(outputPath, outputFileName);
        final String outputLocation = file.getAbsolutePath();
        String cmd = String.format("-i,%s,-ss,%s,-to,%s,-c,copy,%s", audio.getAbsolutePath(), startTime, endTime, outputLocation);
        String[] command = cmd.split(",");
        try {
            FFmpeg.executeAsync(command, (executionId, returnCode) -> {
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    if (TextUtils.isValidValues(recordedPath)) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(file.getAbsolutePath());
                        if (insertRecordedBeforeExtracted) {
                            list.add(0, recordedPath);
                        } else {
                            list.add(recordedPath);
                        }
                        // merge deletes both inputs after copying them.
                        String mergedPath = merge(list);
                        callback.onSuccess(new File(mergedPath), "audio");
                    } else {
                        callback.onSuccess(file, "audio");
                    }
                } else {
                    if (file.exists()) {
                        file.delete();
                    }
                    callback.onFailure(Config.getLastCommandOutput());
                }
            });
        } catch (Exception e) {
            Logger.logException( e);
        }
    }

    /**
     * Cuts the head 0..startTime and the tail endTime..maxDuration into two temporary files beside
     * the path from ScribeNotesUtil, one FFmpeg run after the other. It then joins the head, the
     * optional recording and the tail.
     */
    private void removeByExtracting2Files(String recordedPath) {
        String mergedFilePath = ScribeNotesUtil.getOutputFileStr(context);
        final String firstPath = mergedFilePath + "1.amr";
        final String secondPath = mergedFilePath + "2.amr";
        final boolean finishedFirst[] = new boolean[2];

        String cmd1 = String.format("-i,%s,-ss,%s,-to,%s,-c,copy,%s", audio.getAbsolutePath(), 0, startTime, firstPath);
        Logger.log("ffmpeg Command::: " + cmd1);
        String[] command = cmd1.split(",");
        try {
            // The second cut starts only inside the first cut's completion callback, so the two
            // runs never overlap.
            FFmpeg.executeAsync(command, (executionId, returnCode) -> {
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    //------- 2nd command execution---
                    String cmd2 = String.format("-i,%s,-ss,%s,-to,%s,-c,copy,%s", audio.getAbsolutePath(), endTime, maxDuration, secondPath);
                    String[] command2 = cmd2.split(",");

                    try {
                        FFmpeg.executeAsync(command2, (executionId2, returnCode2) -> {
                            if (returnCode2 == Config.RETURN_CODE_SUCCESS) {
                                Logger.log("2nd Command onFinish::: ");
                                if (finishedFirst[0] || finishedFirst[1]) {
                                    Logger.log("onFinish::: " + "1: " + finishedFirst[0] + " 2: " + finishedFirst[1]);
                                    callback.onFinish();
                                } else {
                                    // The order sets playback: head, then the recording if it is
                                    // valid, then the tail.
                                    ArrayList<String> twoTempfiles = new ArrayList<String>();
                                    twoTempfiles.add(firstPath);
                                    if (TextUtils.isValidValues(recordedPath)) {
                                        twoTempfiles.add(recordedPath);
                                    }
                                    twoTempfiles.add(secondPath);
                                    String merged = merge(twoTempfiles);
                                    callback.onSuccess(new File(merged), "audio");
                                }
                            } else {
                                // A failed second cut reports onFinish, not onFailure.
                                callback.onFinish();
                            }
                        });
                    } catch (Exception e1) {
                        Logger.logException( e1);
                    }
                    //-------2nd End
                } else {
                    Logger.log("ffmpeg Command onFailure::: " + Config.getLastCommandOutput());
                    callback.onFailure("Error processing audio");
                }
            });
        } catch (Exception e) {
            Logger.logException( e);
        }
    }

    /**
     * Creates parentPath and any missing parents, then returns the file inside it; the file itself
     * is not created.
     */
    public final File getConvertedFile(String parentPath, String filename) {
        final File dir = new File(parentPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir.getPath() + File.separator + filename);
    }

    /**
     * Concatenates the files in list order into one file and returns its path. A single path comes
     * back as it is, with nothing copied or deleted.
     */
    private String merge(ArrayList<String> pathsList) {

        if (pathsList.size() == 1) {
            return pathsList.get(0);
        }
        // The output name is fixed, so each merge overwrites the last result at this path.
        String mergedPath = ScribeNotesUtil.getOutputFileStr(context) + "1.amr";
        try {
            FileOutputStream output = new FileOutputStream(mergedPath);
            int size = pathsList.size();
            for (int i = 0; i < size; i++) {
                File audioFile = new File(pathsList.get(i));
                FileInputStream in = new FileInputStream(audioFile);
                if (i > 0) {
                    //strip header from 2nd+ files
                    for (int j = 0; j < 6; j++) {
                        in.read();
                    }
                }
                byte[] buffer = new byte[512];
                int readCount = 0;
                while ((readCount = in.read(buffer)) != -1) {
                    output.write(buffer, 0, readCount);
                }
                // Close the streams
                in.close();
                output.flush();
                // Each input is deleted as soon as it is copied, whatever happens with later
                // inputs.
                audioFile.delete();
            }
            // Flush the streams
            output.flush();
            // Close the streams
            output.close();
            Logger.log(":::Audio Merged::: ");
        } catch (Exception e) {
            Logger.logException( e);
            // An empty path signals failure; inputs copied before the error are already deleted.
            return "";
        }
        return mergedPath;
    }

    /**
     * Adds the recording after the current audio, synchronously, and deletes both originals
     * because merge removes its inputs. Whether the returned path exists decides between onSuccess
     * and onFailure.
     */
    public void append(String recordedAudioPath) {
        ArrayList<String> list = new ArrayList<>();
        list.add(audio.getAbsolutePath());
        list.add(recordedAudioPath);
        String mergedPath = merge(list);
        File file = new File(mergedPath);
        if (file.exists()) {
            callback.onSuccess(file, "audio");
        } else {
            callback.onFailure("Error appending recording");
        }
    }
}
