/*
 * Request codes for camera and gallery image and video intents, plus a result code.
 */
package util.utilities;

public class CameraUtil {

    public final static int CAMERA_REQUEST = 1888;
    public final static int GALLERY_REQUEST = 2012;


    public final static int CAMERA_VIDEO_REQUEST = 1889;
    public final static int GALLERY_VIDEO_REQUEST = 2013;

    /**
     * 0xffffffff is the int -1, the same value as Activity.RESULT_OK.
     */
    public static int RESULT_OK = 0xffffffff;
}
