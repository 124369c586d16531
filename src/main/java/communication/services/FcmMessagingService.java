/*
 * Holds only a log tag constant and has no behavior.
 */
package communication.services;

/**
 * Fcm Messaging services
 */

public class FcmMessagingService {

    private static final String TAG = "FcmMessagingService ";

}
