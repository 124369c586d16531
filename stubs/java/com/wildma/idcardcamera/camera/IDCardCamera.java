// Stand-in for com.wildma.idcardcamera.camera.IDCardCamera: reads the picture path from CameraActivity's result.
package com.wildma.idcardcamera.camera;

import android.content.Intent;

public class IDCardCamera {

    /** CameraActivity's result code when a picture was taken. */
    public static final int RESULT_CODE = 0x11;
    static final String IMAGE_PATH = "image_path";

    private IDCardCamera() {
    }

    /** The saved picture's file path, or null. */
    public static String getImagePath(Intent data) {
        return data == null ? null : data.getStringExtra(IMAGE_PATH);
    }
}
