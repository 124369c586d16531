/*
 * Marks whether an ADPCM manager runs normally or has a codec reset requested.
 */
package com.dorsazo.library;

enum ADPCMManagerState {
    NORMAL,
    CODEC_RESET_REQUESTED,
}
