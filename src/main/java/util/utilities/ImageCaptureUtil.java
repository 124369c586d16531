/*
 * Launches camera, gallery and file-picker flows for photos and videos from a FragmentActivity,
 * then turns their activity results into bitmaps, saved copies and listener callbacks. A lazily
 * created single instance holds the state that links a launch to its result: the camera output
 * file, the MediaStore URIs it inserts and the last saved path. Launchers either start the
 * activity themselves or give the intent and request code to an intent listener, and the matching
 * handle method must then be called with the same code when the result arrives. Launchers call
 * LockScreen.disableLock, and the result handlers normally end by calling LockScreen.enableLock. A
 * Handler bound to the creating thread's looper gives the saved file to the registered image
 * listener after a write.
 */
package util.utilities;

import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import communication.ComManager;

import fragments.scribe.utils.ScribeNotesUtil;

import interfaces.CaptureImageIntentListener;
import interfaces.CaptureImageListener;
import interfaces.CaptureVideoIntentListener;
import interfaces.CaptureVideoListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import util.utilities.progressDialog.ServiceProgressDialog;

public class ImageCaptureUtil {
    /**
     * Content URI of the MediaStore row that takeVideo creates as the recorder's output;
     * handleVideoAfterCapture resolves it to a file path for request code 1889.
     */
    private Uri mCapturesVideoUri;
    /**
     * Absolute path of the latest copy written by saveToInternalStorage, or an empty string if
     * that write left no file; mWriteAfterHandler and deleteImageFile read it.
     */
    private String mReferenceFilePath;
    /**
     * URI inserted by setTempImageUri or setTempVideoUri; writeFileForReference resolves it to the
     * path it writes to.
     */
    private Uri mCapturedImageURI;
    /**
     * For request code 1888 this must still hold the camera's output file when the result arrives;
     * the write, delete and video paths reassign it afterwards.
     */
    private File mReferenceFile;

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ImageCaptureUtil sInstance;
    private CaptureImageListener mCaptureImageListener;
    private CaptureVideoListener mCaptureVideoListener;
    /**
     * Recreated from the current activity on each successful result; its two pixel results become
     * the preview width and height.
     */
    private ViewScaler mViewScaler;

    /**
     * Private, so instances come only from getInstance.
     */
    private ImageCaptureUtil() {

    }

    /**
     * Stays set until replaced, so every later message handled by mWriteAfterHandler reaches this
     * listener.
     */
    public void setCaptureImageListener(CaptureImageListener captureImageListener) {
        this.mCaptureImageListener = captureImageListener;
    }

    /**
     * The listener receives the video file 400 ms after handleVideoAfterCapture accepts a result;
     * while it is null, results are not delivered.
     */
    public void setCaptureVideoListener(CaptureVideoListener captureVideoListener) {
        this.mCaptureVideoListener = captureVideoListener;
    }

    public static ImageCaptureUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCaptureUtil();
        }
        return sInstance;
    }

    /**
     * Same as the three-argument form with onlyCamera false: shows the Gallery and Camera chooser.
     */
    public void showImagePickerDialog(final FragmentActivity context, final CaptureImageIntentListener listener) {
        showImagePickerDialog(context, listener, false);
    }

    /**
     * Skips the chooser and goes straight to the camera flow.
     */
    public void showImageCameraOnly(final FragmentActivity context, final CaptureImageIntentListener listener) {
        showImagePickerDialog(context, listener, true);
    }

    /**
     * Item indexes follow the order of the items array, so reordering it changes which action
     * runs. The File System entry hands off to ImageUtil and uses neither the listener nor a
     * request code from this class.
     */
    public void showImagePickerDialogWithFile(final FragmentActivity context, final CaptureImageIntentListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose Image Source");
        final CharSequence[] items = {"Gallery", "Camera", "File System"};
        builder.setItems(items, (dialog, item) -> {
            switch (item) {
                case 0:
                    pickPhoto(context, listener);
                    break;
                case 1:
                    takePhoto(context, listener);
                    break;
                case 2:
                    ImageUtil.startFilePickerActivity(context, false, false);
                    break;
            }
        });
        // Runs when the dialog is shown, before the user has made any choice.
        LockScreen.disableLock(context);
        DialogUtil.show(builder.create(), context);
    }

    /**
     * Runs only after PermissionUtil grants CAMERA, and refuses with a toast while ComManager
     * reports a call in progress.
     */
    private void takePhoto(FragmentActivity context, CaptureImageIntentListener listener) {
        PermissionUtil.checkPermission(context, PermissionUtil.Permissions.CAMERA, () -> {
            if (ComManager.getInstance(context).isCallInProgress()) {
                ToastUtil.getInstance().showToastMsg(context, "Camera is already being used in Call");
                return;
            }
            // Named CAM_IMAGE plus the current epoch milliseconds in the app's external Pictures
            // directory. It must be stored before the camera starts because the 1888 result branch
            // reads the image back from this field.
            mReferenceFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CAM_IMAGE" + System.currentTimeMillis() + ".png");
            Intent iCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes through this FileProvider URI; the authority is the package
            // name plus ".accessPhoto", and getUriForFile throws if no provider is declared for
            // that authority or the path is not covered.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".accessPhoto", mReferenceFile);
            iCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // With no listener the activity starts the camera itself; otherwise the listener gets
            // the intent and code 1888 to start it. Either way the result must reach
            // handleImageAfterCapture or its dialog-fragment variant with 1888.
            if (listener == null) {
                context.startActivityForResult(iCaptureIntent, 1888);
            } else {
                listener.passImageIntent(iCaptureIntent, 1888);
            }
            // Sets the lock-out preference and disables the lock screen while the camera app is
            // open; the result handlers clear the preference and re-enable the lock.
            DocToMeApplication.prefs.enableLockOutFromApp(true);
            LockScreen.disableLock(context);
        });
    }

    /**
     * Builds a path to a .jpg named by the current epoch milliseconds inside the directory
     * ScribeNotesUtil returns for "CAM_IMAGE"; nothing is created on disk.
     */
    public static String getOutputFileStr(Context context) {
        String path = ScribeNotesUtil.getDirectoryPath(context, "CAM_IMAGE") + File.separator + new Date().getTime() + ".jpg";
        return path;
    }

    /**
     * Inserts an empty MediaStore image row titled with the current milliseconds and keeps its
     * URI; ContentResolver.insert can return null.
     */
    private void setTempImageUri(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Image1" + System.currentTimeMillis());
        mCapturedImageURI = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Reads the DATA column of the first row for the URI. With no cursor it falls back to the
     * URI's own path. If the row is missing, moveToFirst fails, getString throws, and the catch
     * also returns the URI path, so for example a URI with no row yields a string such as
     * /external/images/media/42.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String result = cursor.getString(column_index);
                cursor.close();
                return result;
            } else {
                return contentUri.getPath();
            }
        } catch (Exception e) {
            Logger.logException(e);
            return contentUri.getPath();
        }
    }

    /**
     * After READ_EXTERNAL_STORAGE is granted, builds an image chooser intent with request code
     * 2012, started by the activity or handed to the listener as in takePhoto.
     */
    private void pickPhoto(FragmentActivity context, CaptureImageIntentListener listener) {
        PermissionUtil.checkPermission(context, PermissionUtil.Permissions.READ_EXTERNAL_STORAGE, () -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            if (listener == null) {
                context.startActivityForResult(intent, 2012);
            } else {
                listener.passImageIntent(intent, 2012);
            }
            // Same lock handling as the camera path; the 2012 branch of the result handlers
            // restores it.
            DocToMeApplication.prefs.enableLockOutFromApp(true);
            LockScreen.disableLock(context);
        });
    }

    /**
     * Writes the bitmap on a background thread while a non-cancelable progress dialog shows. The
     * Handler is created on the calling thread, so this must be called from a thread with a
     * Looper, and the dialog is dismissed by posting back to it.
     */
    private void writeFileForReference(final FragmentActivity context, final Bitmap imgBitmap) {
        final Handler writeAfterHandler = new Handler();
        ServiceProgressDialog.showDialogNotCancelable(context);
        new Thread(() -> {
            try {
                // The target path comes from getRealPathFromURI, so setTempImageUri must already
                // have set mCapturedImageURI.
                mReferenceFile = new File(getRealPathFromURI(context, mCapturedImageURI));
                FileOutputStream out = new FileOutputStream(mReferenceFile);
                // PNG is lossless, so the quality value 100 has no effect.
                imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                writeAfterHandler.post(ServiceProgressDialog::dismissDialog);
                // Queues message 1 so mWriteAfterHandler notifies the image listener on its own
                // looper.
                mWriteAfterHandler.sendEmptyMessage(1);
            } catch (FileNotFoundException e) {
                Logger.logException(e);
            } catch (IOException e) {
                Logger.logException(e);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }).start();
    }

    /**
     * Camera results (1888) are read from mReferenceFile with EXIF rotation applied and passed
     * through ImageUtil.getScaledBitmap with 1080; gallery results (2012) are decoded from the
     * returned URI. Each is saved privately and recorded in mReferenceFilePath, and a preview
     * sized from percentW and percentH goes into view iv_id when aq is non-null and iv_id is not
     * -1. Other codes only restore the lock.
     */
    public void handleImageAfterCapture(FragmentActivity context, int resultCode, int requestCode, Intent data, AQuery aq, int iv_id, float percentW, float percentH) {
        if (resultCode == CameraUtil.RESULT_OK) {
            mViewScaler = new ViewScaler(context);
            if (requestCode == 1888) {
                Bitmap bm = getInstance().getBitmapFromFile(mReferenceFile);
                // Null when the camera file could not be decoded; nothing is then saved or shown.
                if (bm != null) {
                    try {
                        bm = ImageUtil.getScaledBitmap(1080, bm);
                            mReferenceFilePath = saveToInternalStorage(context, bm);
                        if (aq != null && iv_id != -1) {
                            // The preview is a separate scaled copy; filter false means no
                            // bilinear filtering is applied while scaling.
                            aq.id(iv_id).visible().image(Bitmap.createScaledBitmap(bm, mViewScaler.getPixelsFromPercentageOfWidth(percentW), mViewScaler.getPixelsFromPercentageOfHeight(percentH), false));
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            } else if (data != null && requestCode == 2012 && resultCode == CameraUtil.RESULT_OK && (data.getData() != null)) {
                Bitmap bitmap = null;
                try {
                    // Decodes the full picked image; any exception leaves bitmap null.
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), data.getData());
                } catch (Exception e) {
                    Logger.logException(e);
                }
                if (bitmap == null) {
                    Logger.log("Bitmap is null");
                    // This return also skips the lock restore at the end of the method.
                    return;
                }
                // Fixed 720 x 1280 ignores the source aspect ratio: a 4000 x 3000 landscape photo
                // is squeezed to portrait proportions. The preview below is cut from the unscaled
                // bitmap.
                mReferenceFilePath = saveToInternalStorage(context, Bitmap.createScaledBitmap(bitmap, 720, 1280, false));
                if (aq != null && iv_id != -1) {
                    aq.id(iv_id).visible().image(Bitmap.createScaledBitmap(bitmap, mViewScaler.getPixelsFromPercentageOfWidth(percentW), mViewScaler.getPixelsFromPercentageOfHeight(percentH), false));
                }
            }
        }
        // Reached for every result code, including cancellations, so the lock-out preference is
        // cleared once the external activity returns.
        DocToMeApplication.prefs.enableLockOutFromApp(false);
        LockScreen.enableLock(context);
    }

    /**
     * Same flow as handleImageAfterCapture, and for camera results it also gives the image file to
     * captureImageListener.
     */
    public void handleImageAfterCaptureFDialogFrag(FragmentActivity context, int resultCode, int requestCode, Intent data, AQuery aq, int iv_id, float percentW, float percentH, CaptureImageListener captureImageListener) {
        if (resultCode == CameraUtil.RESULT_OK) {
            mViewScaler = new ViewScaler(context);
            if (requestCode == 1888) {
                Bitmap bm = getInstance().getBitmapFromFile(mReferenceFile);
                if (bm != null) {
                    try {
                        bm = ImageUtil.getScaledBitmap(1080, bm);
                        mReferenceFilePath = saveToInternalStorage(context, bm);
                        Logger.log("~~~ENDDDDDD");
                        if (aq != null && iv_id != -1) {
                            aq.id(iv_id).visible().image(Bitmap.createScaledBitmap(bm, mViewScaler.getPixelsFromPercentageOfWidth(percentW), mViewScaler.getPixelsFromPercentageOfHeight(percentH), false));
                        }
                        // Stored in the shared field, so mWriteAfterHandler also reaches this
                        // listener when the message queued by saveToInternalStorage is handled.
                        this.mCaptureImageListener = captureImageListener;
                        // Passes the camera output file itself, not the saved copy, and only when
                        // that file still exists.
                        if (captureImageListener != null && mReferenceFile.exists()) {
                            mCaptureImageListener.captureImage(mReferenceFile);
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            } else if (data != null && requestCode == 2012 && resultCode == CameraUtil.RESULT_OK && (data.getData() != null)) {
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), data.getData());
                } catch (Exception e) {
                    Logger.logException(e);
                }
                if (bitmap == null) {
                    Logger.log("Bitmap is null");
                    return;
                }
                mReferenceFilePath = saveToInternalStorage(context, Bitmap.createScaledBitmap(bitmap, 720, 1280, false));
                if (aq != null && iv_id != -1) {
                    aq.id(iv_id).visible().image(Bitmap.createScaledBitmap(bitmap, mViewScaler.getPixelsFromPercentageOfWidth(percentW), mViewScaler.getPixelsFromPercentageOfHeight(percentH), false));
                }
            }
        }
        DocToMeApplication.prefs.enableLockOutFromApp(false);
        LockScreen.enableLock(context);
    }

    // Hands the saved reference file to the image listener once it exists.
    private final Handler mWriteAfterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the looper of the thread that created this instance. It rebuilds
            // mReferenceFile from mReferenceFilePath, so the caller must store the new path before
            // this queued message is processed.
            if (mCaptureImageListener != null) {
                mReferenceFile = new File(mReferenceFilePath);
                if (mReferenceFile.exists()) {
                    mCaptureImageListener.captureImage(mReferenceFile);
                }
            }
        }
    };

    /**
     * Decodes the file and turns it upright from its EXIF orientation tag. Only the 90, 180 and
     * 270 tags set rotate; normal, undefined and mirrored values leave it at -1 and the bitmap
     * unchanged. A 4000 x 3000 image tagged ROTATE_90 comes back 3000 x 4000. A failed decode
     * yields null, and if reading EXIF throws, the decoded bitmap is returned unrotated.
     */
    public Bitmap getBitmapFromFile(File referenceFile) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(referenceFile.getAbsolutePath());
            ExifInterface ei;
            ei = new ExifInterface(referenceFile.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Logger.log("ExifInteface .........rotation =" + orientation);
            Logger.log("orientation" + orientation);
            int rotate = -1;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            if (rotate != -1) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return bitmap;
    }

    /**
     * Same rotation as the File overload, keyed on the raw EXIF values 3, 6 and 8, which are the
     * ROTATE_180, ROTATE_90 and ROTATE_270 tags; the options object keeps its defaults.
     */
    public Bitmap getBitmapFromFile(String filePath) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeFile(filePath, options);

            ExifInterface ei;

            ei = new ExifInterface(filePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Logger.log("ExifInteface .........rotation =" + orientation);
            Logger.log("orientation" + orientation);

            Matrix matrix = new Matrix();

            if (orientation == 3) {
                matrix.postRotate(180);
                Logger.log("in orientation" + orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (orientation == 6) {
                matrix.postRotate(90);
                Logger.log("in orientation" + orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Logger.log("in orientation" + orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return bitmap;
    }


    /**
     * Does nothing unless TextUtils.isTextValid accepts mReferenceFilePath; otherwise points
     * mReferenceFile at that path and deletes it.
     */
    public void deleteImageFile(Context context) {
        if (!TextUtils.isTextValid(mReferenceFilePath)) {
            return;
        }
        mReferenceFile = new File(mReferenceFilePath);
        delReferenceFile();
    }

    /**
     * Deletes only when the file exists and is readable and writable; the outcome is logged, not
     * returned.
     */
    private void delReferenceFile() {
        if (mReferenceFile.exists() && mReferenceFile.canRead() && mReferenceFile.canWrite()) {
            boolean f = mReferenceFile.delete();
            Logger.log("Image file deleted :: " + f);
        }
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals mReferenceFile's absolute path
     * and deletes that row by its _ID; with no matching row nothing is deleted.
     */
    private void refreshGallery(Context context) {
        String[] projection = {MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{mReferenceFile.getAbsolutePath()};
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

        if (c != null && c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
            c.close();
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Writes into the app-private directory from getDir("imageDir") under Image_ plus
     * Util.getTimeAsString() plus .jpg, and returns the absolute path, or an empty string if no
     * file exists afterwards.
     */
    private String saveToInternalStorage(Context activity, Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(activity);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "Image_" + Util.getTimeAsString() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Encodes PNG regardless of the .jpg name; the quality value is ignored for PNG.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // Sent as soon as compress returns without throwing, before the caller has received
            // the returned path.
            mWriteAfterHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            // A failure here is printed rather than passed to Logger; the exists check below still
            // decides the return value.
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
        return mypath.exists() ? mypath.getAbsolutePath() : "";
    }

    /**
     * Item 0 picks from the gallery; item 1 records only after the CAMERA permission is granted.
     */
    public void showVideoPickerDialog(final FragmentActivity context, final CaptureVideoIntentListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose Video Source");
        final CharSequence[] items = {"Gallery", "Camera"};
        builder.setItems(items, (dialog, item) -> {
            switch (item) {
                case 0:
                    pickVideo(context, listener);
                    break;
                case 1:
                    PermissionUtil.checkPermission(context, PermissionUtil.Permissions.CAMERA, () -> takeVideo(context, listener));
                    break;
            }
        });
        LockScreen.disableLock(context);
        DialogUtil.show(builder.create(), context);
    }

    /**
     * After READ_EXTERNAL_STORAGE is granted, inserts a temporary video row into mCapturedImageURI
     * and starts a video picker with request code 2013.
     */
    private void pickVideo(FragmentActivity context, CaptureVideoIntentListener listener) {
        PermissionUtil.checkPermission(context, PermissionUtil.Permissions.READ_EXTERNAL_STORAGE, () -> {
            setTempVideoUri(context);
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("video/*");
            if (listener == null) {
                context.startActivityForResult(intent, 2013);
            } else {
                listener.passVideoIntent(intent, 2013);
            }
            // Clears the lock-out preference and disables the lock screen while the picker is
            // open; handleVideoAfterCapture sets the preference to true on return.
            DocToMeApplication.prefs.enableLockOutFromApp(false);
            LockScreen.disableLock(context);
        });
    }

    /**
     * Same as setTempImageUri but inserts into the video collection, storing the URI in the shared
     * image field.
     */
    private void setTempVideoUri(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, "Video1" + System.currentTimeMillis());
        mCapturedImageURI = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Inserts a MediaStore video row flagged IS_PRIVATE and passes its URI as EXTRA_OUTPUT so the
     * recorder writes there. EXTRA_VIDEO_QUALITY 0 selects MediaStore's low-quality setting, and
     * request code 1889 routes the result.
     */
    private void takeVideo(FragmentActivity context, CaptureVideoIntentListener listener) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, "Video1");
        values.put(MediaStore.Video.Media.IS_PRIVATE, 1);
        mCapturesVideoUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturesVideoUri);
        if (listener == null) {
            context.startActivityForResult(intent, 1889);
        } else {
            listener.passVideoIntent(intent, 1889);
        }
        DocToMeApplication.prefs.enableLockOutFromApp(false);
        LockScreen.disableLock(context);
    }

    /**
     * Handles codes 1889 and 2013. Both resolve a path through getRealVideoPathFromURI and give
     * the File to mCaptureVideoListener 400 ms later through a Handler on the calling thread; the
     * listener is checked when the delay ends, not when the result arrives.
     */
    public void handleVideoAfterCapture(FragmentActivity context, int resultCode, int requestCode, Intent data) {
        if (resultCode == CameraUtil.RESULT_OK) {
            mViewScaler = new ViewScaler(context);
            if (requestCode == 1889) {
                File capturedFile = new File(getRealVideoPathFromURI(context, mCapturesVideoUri, false));
                mReferenceFile = capturedFile;
                try {
                    // The try covers only posting the task; exceptions thrown inside the delayed
                    // task are not caught here.
                    new Handler().postDelayed(() -> {
                        if (mCaptureVideoListener != null) {
                            mCaptureVideoListener.captureVideo(capturedFile);
                        }
                    }, 400);
                    Logger.log("Video Selected Path::: " + capturedFile.getAbsolutePath());
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (requestCode == 2013 && resultCode == CameraUtil.RESULT_OK) {
                final Uri selectedVidUri = data.getData();
                if (selectedVidUri != null) {
                    new Handler().postDelayed(() -> {
                        if (mCaptureVideoListener != null) {
                            // Clears mReferenceFile so it no longer points at an earlier capture.
                            mReferenceFile = null;
                            mCaptureVideoListener.captureVideo(new File(getRealVideoPathFromURI(context, selectedVidUri, true)));
                        }
                    }, 400);
                }
            }
        }
        DocToMeApplication.prefs.enableLockOutFromApp(true);
        LockScreen.enableLock(context);
    }

    /**
     * Same DATA-column lookup as getRealPathFromURI, plus a fallback to the URI's path when the
     * context or its resolver is null; Images.Media.DATA is the shared media DATA column, so it
     * applies to video URIs as well.
     */
    public String getRealVideoPathFromURI(Context context, Uri contentUri, boolean isFromGallery) {
        try {
            if (context == null || context.getContentResolver() == null) {
                return contentUri.getPath();
            }
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String result = cursor.getString(column_index);
                cursor.close();
                return result;
            } else {
                return contentUri.getPath();
            }
        } catch (Exception e) {
            Logger.logException(e);
            return contentUri.getPath();
        }
    }

    /**
     * With onlyCamera true the chooser is skipped; otherwise item 0 picks and item 1 shoots.
     * LockScreen.disableLock runs on both branches.
     */
    public void showImagePickerDialog(final FragmentActivity context, final CaptureImageIntentListener listener, boolean onlyCamera) {
        if (onlyCamera) {
            takePhoto(context, listener);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Choose Image Source");
            final CharSequence[] items = {"Gallery", "Camera"};
            builder.setItems(items, (dialog, item) -> {
                switch (item) {
                    case 0:
                        pickPhoto(context, listener);
                        break;
                    case 1:
                        takePhoto(context, listener);
                        break;
                }
            });
            DialogUtil.show(builder.create(), context);
        }
        LockScreen.disableLock(context);
    }
}
