package com.dorsazo.ekoconnect.data.entities.device

/**
 * USER_INITIATED_DISCONNECT is separate from NOT_CONNECTED, so a chosen disconnect can be told
 * apart.
 */
enum class ECConnectionState {
    /**
     * No connection to a peripheral.
     */
    NOT_CONNECTED,

    /**
     * A connection to a peripheral is being established.
     */
    CONNECTING,

    /**
     * Connected to a peripheral.
     */
    CONNECTED,

    /**
     * The user disconnected from the peripheral.
     */
    USER_INITIATED_DISCONNECT,

}
