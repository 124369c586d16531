// Stand-in for com.wildma.idcardcamera.camera.CameraActivity: photographs one side of an ID card. It asks the camera
// app for the picture (the library's own framed camera screen is not reproduced), saves it as a JPEG named after the
// side ("take_type" extra: 1 front, 2 back) and returns IDCardCamera.RESULT_CODE with its path; without a picture it
// returns RESULT_CANCELED. Needs a manifest entry (a translucent theme suits it).
package com.wildma.idcardcamera.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends ComponentActivity {

    private final ActivityResultLauncher<Void> camera =
            registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), this::onPicture);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        try {
            camera.launch(null);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void onPicture(Bitmap picture) {
        int side = getIntent().getIntExtra("take_type", 1);
        File file = new File(getCacheDir(), "idcard_" + (side == 2 ? "back" : "front") + ".jpg");
        if (picture != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(IDCardCamera.RESULT_CODE, new Intent().putExtra(IDCardCamera.IMAGE_PATH, file.getPath()));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
