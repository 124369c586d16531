/*
 * Encodes bytes as standard Base64 text with trailing '=' padding; the class keeps no state and
 * cannot be instantiated.
 */
package org.torvavo.util;

public final class Base64_2 {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private static final String PADDING = "==";

    private Base64_2() {
    }

    /**
     * Encodes byte array to Base64 encoded String.
     * @param byteArray Byte array
     * @return Base64 encoded String
     */
    public static String encodeToString(byte[] byteArray) {
        // Zero bytes needed to reach a multiple of three: 4 input bytes give (3 - 1) % 3 = 2.
        int paddingCount = ((3 - (byteArray.length % 3)) % 3);
        byte[] byteArrayPadded = new byte[byteArray.length + paddingCount];
        System.arraycopy(byteArray, 0, byteArrayPadded, 0, byteArray.length);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < byteArray.length; i += 3) {
            // Packs three bytes into 24 bits, then emits four 6-bit alphabet indexes from high to
            // low.
            int j =   ((byteArrayPadded[i]   & 0xFF) << 16)
                    + ((byteArrayPadded[i + 1] & 0xFF) << 8)
                    + (byteArrayPadded[i + 2] & 0xFF);
            sb.append(ALPHABET.charAt((j >> 18) & 0x3F))
                    .append(ALPHABET.charAt((j >> 12) & 0x3F))
                    .append(ALPHABET.charAt((j >> 6) & 0x3F))
                    .append(ALPHABET.charAt(j & 0x3F));
        }
        // Each zero pad byte yields one extra character, which is cut and replaced by '=': 4 bytes
        // give 8 characters, of which 6 are kept, plus '=='.
        String encoded = sb.substring(0, sb.length() - paddingCount) + PADDING.substring(0, paddingCount);
        return encoded;
    }
}
