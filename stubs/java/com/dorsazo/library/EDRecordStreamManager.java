// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// records the streamed samples for a set time into WAV files in the cache
// (filtered and raw audio, filtered and raw ECG, and audio upsampled to 8 kHz), then hands them to the listener.
package com.dorsazo.library;

import android.content.Context;

import com.dorsazo.library.interfaces.EDBaseRecordListener;

import org.apache.commons.collections4.queue.CircularFifoQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class EDRecordStreamManager {

    private static final int AUDIO_SAMPLE_RATE = 4000;
    private static final int ECG_SAMPLE_RATE = 500;

    private final EDBaseRecordListener mListener;
    private final long mAudioBytesWanted;
    private final File mAudioFile;
    private final File mEcgFile;
    private final File mRawAudioFile;
    private final File mRawEcgFile;
    private final File mUpsampledAudioFile;
    private FileOutputStream mAudio, mEcg, mRawAudio, mRawEcg;
    private long mAudioBytes;
    private boolean mStopped;

    public EDRecordStreamManager(Context context, EDLibCore.PeripheralType type, float recordingTimeInMs,
                                 EDBaseRecordListener listener) {
        this(context, type, (long) recordingTimeInMs, listener);
    }

    public EDRecordStreamManager(Context context, EDLibCore.PeripheralType type, long recordingTimeInMs,
                                 EDBaseRecordListener listener) {
        mListener = listener;
        mAudioBytesWanted = recordingTimeInMs * AUDIO_SAMPLE_RATE / 1000 * 2;
        File dir = context.getCacheDir();
        String stamp = String.valueOf(System.currentTimeMillis());
        mAudioFile = new File(dir, "pcg_filtered_" + stamp + ".wav");
        mEcgFile = new File(dir, "ecg_filtered_" + stamp + ".wav");
        mRawAudioFile = new File(dir, "pcg_raw_" + stamp + ".wav");
        mRawEcgFile = new File(dir, "ecg_raw_" + stamp + ".wav");
        mUpsampledAudioFile = new File(dir, "pcg_8k_" + stamp + ".wav");
        try {
            mAudio = open(mAudioFile);
            mEcg = open(mEcgFile);
            mRawAudio = open(mRawAudioFile);
            mRawEcg = open(mRawEcgFile);
        } catch (IOException e) {
            mStopped = true;
            listener.onError(e);
        }
    }

    private static FileOutputStream open(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[44]);
        return out;
    }

    /** Appends one decoded packet; the recording ends once the set time of audio is written. */
    public synchronized void writeBytes(byte[] filteredAudio, byte[] filteredEcg, byte[] rawAudio, byte[] rawEcg,
                                        CircularFifoQueue audioBuffer, CircularFifoQueue ecgBuffer) {
        if (mStopped) {
            return;
        }
        try {
            write(mAudio, filteredAudio);
            write(mEcg, filteredEcg);
            write(mRawAudio, rawAudio);
            write(mRawEcg, rawEcg);
            mAudioBytes += filteredAudio == null ? 0 : filteredAudio.length;
            if (mAudioBytes >= mAudioBytesWanted) {
                stop();
                mListener.onRecordTimeEnd(mAudioFile, mEcgFile, mRawAudioFile, mRawEcgFile, mUpsampledAudioFile);
            }
        } catch (IOException e) {
            mStopped = true;
            mListener.onError(e);
        }
    }

    private static void write(FileOutputStream out, byte[] bytes) throws IOException {
        if (bytes != null) {
            out.write(bytes);
        }
    }

    /** Closes the files and writes their WAV headers and the upsampled copy. */
    public synchronized void stop() {
        if (mStopped) {
            return;
        }
        mStopped = true;
        try {
            mAudio.close();
            mEcg.close();
            mRawAudio.close();
            mRawEcg.close();
            writeHeader(mAudioFile, AUDIO_SAMPLE_RATE);
            writeHeader(mEcgFile, ECG_SAMPLE_RATE);
            writeHeader(mRawAudioFile, AUDIO_SAMPLE_RATE);
            writeHeader(mRawEcgFile, ECG_SAMPLE_RATE);
            upsample(mAudioFile, mUpsampledAudioFile);
        } catch (IOException e) {
            mListener.onError(e);
        }
    }

    private static void writeHeader(File file, int sampleRate) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            int dataLength = (int) raf.length() - 44;
            raf.seek(0);
            raf.write(header(dataLength, sampleRate));
        }
    }

    private static byte[] header(int dataLength, int sampleRate) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLength);
        return b.array();
    }

    /** Doubles the sample rate of a 16-bit mono WAV by linear interpolation. */
    private static void upsample(File in, File out) throws IOException {
        byte[] data = java.nio.file.Files.readAllBytes(in.toPath());
        int samples = (data.length - 44) / 2;
        java.nio.ByteBuffer src = java.nio.ByteBuffer.wrap(data, 44, samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        java.nio.ByteBuffer dst = java.nio.ByteBuffer.allocate(44 + samples * 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        dst.put(header(samples * 4, AUDIO_SAMPLE_RATE * 2));
        short previous = 0;
        for (int i = 0; i < samples; i++) {
            short current = src.getShort();
            dst.putShort((short) ((previous + current) / 2)).putShort(current);
            previous = current;
        }
        java.nio.file.Files.write(out.toPath(), dst.array());
    }

    public boolean isAudioRecordFileValid() {
        return mAudioFile.length() > 44;
    }

    public boolean isECGRecordFileValid() {
        return mEcgFile.length() > 44;
    }

    public File getTempAudioRecordingFile() {
        return mAudioFile;
    }

    public File getTempECGRecordingFile() {
        return mEcgFile;
    }

    public File getRawAudioRecordingFile() {
        return mRawAudioFile;
    }

    public File getRawEcgRecordingFile() {
        return mRawEcgFile;
    }

    public File getUpsampledAudioRecordingFile() {
        return mUpsampledAudioFile;
    }
}
