/*
 * Shows a full-screen, title-less screen that asks for the camera permission on each resume and
 * shows a medicine name in an alert once a drug lookup answers. onResume triggers the permission
 * request on API 23 and up, and onRequestPermissionsResult records a refusal so later resumes stop
 * asking. getMedicineNameCallback is the entry point for lookup results: it stores the model in
 * the RxDrugModel singleton and picks one of three messages for showMedicineNameDialog. The static
 * dialog field holds the last alert shown and is shared by every instance of this class.
 */
package activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import models.RxDrugModel;

import services.MedicationService;

import util.utilities.SecurityUtils;

public class ScanItActivity extends FragmentActivity {
    /**
     * Request code matched in onRequestPermissionsResult; results with any other code go to the
     * superclass.
     */
    private final int CAMERA_PERMISSION_REQUEST = 0;
    public static final String sScanditSdkAppKey = "YOUR_SCANDIT_LICENSE_KEY";
    /**
     * Set once the user refuses. The system permission dialog itself pauses and resumes the
     * activity, so without this flag onResume would show it again in a loop.
     */
    private boolean mDeniedCameraAccess = false;
    private boolean mPaused = true;
    private MedicationService mMedicationService;
    private static AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecurityUtils.blockScreenCapture(this);
        mMedicationService = new MedicationService(this);
        // Window flags and the no-title feature must be requested before content is attached, so
        // this runs right after super.onCreate.
        initializeAndStartBarcodeScanning();

        // The action bar can be absent, for example once the window has no title, so each call is
        // guarded.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Expects model to be an RxDrugModel; any other type throws ClassCastException at the cast.
     * Response code "0" (case ignored) with a non-null drug shows the drug name, code "0" without
     * data shows a no-data text, and any other code shows the provided-code message. Only the
     * success path dismisses an alert already on screen.
     */
    public void getMedicineNameCallback(Object caller, Object model) {
        RxDrugModel rxDrugModel = (RxDrugModel) model;
        RxDrugModel.getInstance().setList(rxDrugModel);

        // response and code must be non-null after setList, or this line throws.
        if (RxDrugModel.getInstance().response.code.equalsIgnoreCase("0")) {
            if (RxDrugModel.getInstance().response.data != null && RxDrugModel.getInstance().response.data.rxDrug != null) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                showMedicineNameDialog(RxDrugModel.getInstance().response.data.rxDrug.drugName);
            } else {
                showMedicineNameDialog("No data found.");
            }
        } else {
            showMedicineNameDialog("No data found against provide code.");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void grantCameraPermissionsThenStartScanning() {
        // Asks only while the camera is not granted and no earlier refusal was recorded; once
        // granted, later resumes do nothing here.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                !mDeniedCameraAccess) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A later grant clears the refusal flag.
                    mDeniedCameraAccess = false;
                } else {
                    mDeniedCameraAccess = true;
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            grantCameraPermissionsThenStartScanning();
        }
    }

    public void initializeAndStartBarcodeScanning() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void showMedicineNameDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Medicine Info")
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Create the AlertDialog object and show it
        dialog = builder.create();
        // The static field now points at this alert, so the next successful lookup can dismiss it
        // before showing another.
        dialog.show();
    }
}
