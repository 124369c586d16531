/*
 * Wraps the raw bytes of one packet in a Serializable object, storing the array as given.
 */
package com.dorsazo.library;

import java.io.Serializable;

public class ADPCMPacket implements Serializable {
    public byte[] bytes;

    public ADPCMPacket(byte[] bytes) {
        this.bytes = bytes;
    }
}
