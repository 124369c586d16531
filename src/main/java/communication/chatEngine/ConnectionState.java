package communication.chatEngine;

//Defines the different ConnectionState s
public enum ConnectionState {
	/**
	 * States of the chat connection. Declaration order fixes each constant's ordinal, so
	 * reordering changes any stored or compared ordinal.
	 */
	CONNECTED,
	AUTHENTICATED,
	CONNECTING,
    DISCONNECTING,
	DISCONNECTED;
}
