// Stand-in for part of the renamed stethoscope SDK (com.dorsazo.library) missing from the copy in the tree:
// the IMA ADPCM codec of the device's audio and ECG packets (4 bits a sample,
// low nibble first; decoded samples are 16-bit little-endian).
package com.dorsazo.library;

public class EDLibEncoder {

    private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
    private static final int[] STEP_TABLE = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88,
            97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658,
            724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660,
            4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818,
            18500, 20350, 22385, 24623, 27086, 29794, 32767};

    private int mPredicted;
    private int mIndex;

    /** Resets the codec state, as the device does on a codec reset. */
    public void initialize() {
        mPredicted = 0;
        mIndex = 0;
    }

    /** Encodes 16-bit samples, two to a byte. */
    public byte[] encode(int[] samples) {
        byte[] out = new byte[(samples.length + 1) / 2];
        for (int i = 0; i < samples.length; i++) {
            int step = STEP_TABLE[mIndex];
            int diff = samples[i] - mPredicted;
            int code = 0;
            if (diff < 0) {
                code = 8;
                diff = -diff;
            }
            if (diff >= step) {
                code |= 4;
                diff -= step;
            }
            if (diff >= step >> 1) {
                code |= 2;
                diff -= step >> 1;
            }
            if (diff >= step >> 2) {
                code |= 1;
            }
            decodeNibble(code);
            out[i / 2] |= (byte) (i % 2 == 0 ? code : code << 4);
        }
        return out;
    }

    /** Decodes the bytes into 16-bit little-endian samples, two samples (four bytes) per byte. */
    public byte[] decode(byte[] encoded) {
        byte[] out = new byte[encoded.length * 4];
        for (int i = 0; i < encoded.length; i++) {
            int low = decodeNibble(encoded[i] & 0x0F);
            int high = decodeNibble((encoded[i] >> 4) & 0x0F);
            out[i * 4] = (byte) low;
            out[i * 4 + 1] = (byte) (low >> 8);
            out[i * 4 + 2] = (byte) high;
            out[i * 4 + 3] = (byte) (high >> 8);
        }
        return out;
    }

    private int decodeNibble(int code) {
        int step = STEP_TABLE[mIndex];
        int diff = step >> 3;
        if ((code & 4) != 0) diff += step;
        if ((code & 2) != 0) diff += step >> 1;
        if ((code & 1) != 0) diff += step >> 2;
        mPredicted += (code & 8) != 0 ? -diff : diff;
        mPredicted = Math.max(-32768, Math.min(32767, mPredicted));
        mIndex = Math.max(0, Math.min(STEP_TABLE.length - 1, mIndex + INDEX_TABLE[code]));
        return mPredicted;
    }
}
