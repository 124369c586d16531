/*
 * Static helpers for attachments. A pick starts in showAttachmentDialog or
 * startFilePickerActivity; the caller's activity result for request code 0 is then passed to
 * getPickerFileName and getPickerFilePath, which copy the content into a cache folder and keep
 * that copy in sRefFile until delRefFile removes it. Fixed extension lists drive the type checks
 * and the icon choice, and the updateAttachmentViewAll methods rebuild a layout of attachment rows
 * through addAttachmentRow.
 */
package util.utilities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.evsarix.carecinch.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import activities.DocToMeApplication;
import fragments.Documents.DocumentsUtil;
import fragments.DirectMessaging.Listener.OnAttachmentLinkListener;
import fragments.Inbox.FileAttachmentModel;
import fragments.TaskAndAlert.models.AttachmentDataModel;
import fragments.advanceDirectives.models.AttachmentModel;
import listener.OnPassTwoStrListener;
import models.UploadFileModel;

/**
 * Attachments: picking a file from the device (request code 0), reading the picked file back,
 * file-type icons and checks, and the attachment rows of the compose screens.
 */
public class ImageUtil {
    /**
     * Activities must match this code when handling results to hand the returned Intent to
     * getPickerFileName and getPickerFilePath.
     */
    public static final int REQUEST_CODE_FILE_PICKER = 0;
    /**
     * Extensions are stored in lower case; getExt lowercases its input, so "PHOTO.JPG" matches
     * "jpg".
     */
    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "3gp", "mkv", "mov", "avi", "webm", "m4v");
    private static final List<String> AUDIO_EXT = Arrays.asList("mp3", "wav", "m4a", "aac", "amr", "ogg");
    private static final List<String> DOC_EXT = Arrays.asList("pdf", "doc", "docx", "txt", "rtf", "xls", "xlsx");
    /**
     * Subfolder of the cache directory that holds the copies; a later pick with the same name
     * overwrites the earlier copy.
     */
    private static final String PICKED_DIR = "picked";

    /**
     * The copy of the last picked file, removed by delRefFile once it has been uploaded.
     */
    private static File sRefFile;

    /**
     * Offers an image (gallery and camera, or the camera alone) and the device files. With neither
     * image source the file picker opens at once.
     */
    public static void showAttachmentDialog(FragmentActivity act, boolean withCamera, boolean withGallery, boolean canChooseMultiple) {
        if (act == null) {
            return;
        }
        // With no image source there is nothing to choose between, so no dialog is shown.
        if (!withCamera && !withGallery) {
            startFilePickerActivity(act, canChooseMultiple, false);
            return;
        }
        // The first item reads Image when the gallery is allowed and Camera otherwise, and
        // !withGallery is passed on as the last argument of showImagePickerDialog.
        String imageItem = withGallery ? "Image" : "Camera";
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("Choose Attachment Source");
        builder.setItems(new String[]{imageItem, "Files"}, (dialog, which) -> {
            if (which == 0) {
                ImageCaptureUtil.getInstance().showImagePickerDialog(act, null, !withGallery);
            } else {
                startFilePickerActivity(act, canChooseMultiple, false);
            }
        });
        DialogUtil.show(builder.create(), act);
    }

    /**
     * Opens the device's document picker; the result comes back with request code 0.
     */
    public static void startFilePickerActivity(FragmentActivity act, boolean canChooseMultiple, boolean imagesOnly) {
        if (act == null) {
            return;
        }
        // CATEGORY_OPENABLE asks only for content that can be opened as a stream, which
        // getPickerFilePath relies on when it copies it.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(imagesOnly ? "image/*" : "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, canChooseMultiple);
        act.startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_CODE_FILE_PICKER);
        DocToMeApplication.prefs.enableLockOutFromApp(true);
        LockScreen.disableLock(act);
    }

    /**
     * Copies the picked file into the app's cache and returns that folder, ending with a separator,
     * or "" when nothing was picked.
     */
    public static String getPickerFilePath(Intent data) {
        // The name is looked up first because the copy is stored under it; an empty name, like a
        // missing uri, gives "".
        Uri uri = getPickedUri(data);
        String name = getPickerFileName(data);
        if (uri == null || name.isEmpty()) {
            return "";
        }
        Context context = DocToMeApplication.getInstance();
        File dir = new File(context.getCacheDir(), PICKED_DIR);
        // exists is checked first because mkdirs also returns false when the folder is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        File file = new File(dir, name);
        // Both streams are closed by try-with-resources, also on the early returns;
        // openInputStream can return null, which is treated as nothing picked.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return "";
            }
            // Copies in 8 KB chunks, writing only the count each read returned, so a last partial
            // chunk of 100 bytes writes just 100; read gives -1 only at end of stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // Any I/O or permission failure is logged and reported as "", and sRefFile keeps its
            // earlier value.
            Logger.logException(e);
            return "";
        }
        // Only a successful copy replaces sRefFile.
        sRefFile = file;
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getPickerFileName(Intent data) {
        Uri uri = getPickedUri(data);
        if (uri == null) {
            return "";
        }
        String name = null;
        try (Cursor cursor = DocToMeApplication.getInstance().getContentResolver()
                .query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // DISPLAY_NAME is the only column requested, so it is index 0; a null cursor or no row
            // leaves name null.
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Falls back to the uri's last path segment when the provider gives no usable name.
        if (!TextUtils.isTextValid(name)) {
            name = uri.getLastPathSegment();
        }
        // getName keeps only the part after the last separator, so "a/b/report.pdf" becomes
        // "report.pdf" and the copy is made directly in the picked folder.
        return name == null ? "" : new File(name).getName();
    }

    private static Uri getPickedUri(Intent data) {
        if (data == null) {
            return null;
        }
        // A single pick arrives in getData; a multiple pick fills ClipData, of which only the
        // first item is used.
        if (data.getData() != null) {
            return data.getData();
        }
        ClipData clipData = data.getClipData();
        return clipData != null && clipData.getItemCount() > 0 ? clipData.getItemAt(0).getUri() : null;
    }

    /**
     * Deletes the cache copy of the last picked file.
     */
    public static void delRefFile() {
        // A file already gone is skipped without logging; only a failed delete is logged, and the
        // reference is cleared either way so a second call does nothing.
        if (sRefFile != null && sRefFile.exists() && !sRefFile.delete()) {
            Logger.log("Picked file not deleted: " + sRefFile.getName());
        }
        sRefFile = null;
    }

    /**
     * Size of the file in KB.
     */
    public static long getFileSize(String filePath) {
        // Integer division rounds down: a 1,500-byte file counts as 1 KB and anything under 1,024
        // bytes as 0; a missing file has length 0 and also gives 0.
        return new File(filePath).length() / 1024;
    }

    public static boolean isValidSize(int maxSizeInKB, long sizeInKB) {
        // The limit is inclusive: 1,024 KB passes a 1,024 KB limit.
        return sizeInKB <= maxSizeInKB;
    }

    /**
     * Scales the bitmap down so that its longer side is at most maxSize pixels.
     */
    public static Bitmap getScaledBitmap(int maxSize, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap already within bounds is returned itself, not a scaled copy.
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        // With maxSize 1000, a 4000x3000 bitmap has ratio 1.33, so width becomes 1000 and height
        // 1000 / 1.33 = 750; a 3000x4000 one gets height 1000 and width 750, and a square one
        // takes the else branch and becomes 1000x1000.
        float ratio = (float) width / height;
        if (ratio > 1) {
            width = maxSize;
            height = (int) (maxSize / ratio);
        } else {
            height = maxSize;
            width = (int) (maxSize * ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static String getExt(String fileName) {
        // Invalid text gives "", which is in none of the lists, so such names count as no known
        // type.
        return TextUtils.isTextValid(fileName) ? TextUtils.getExtension(fileName).toLowerCase() : "";
    }

    public static boolean isImageExt(String fileName) {
        return IMAGE_EXT.contains(getExt(fileName));
    }

    public static boolean isVideoFile(String ext) {
        return VIDEO_EXT.contains(TextUtils.getValidText(ext).toLowerCase());
    }

    public static boolean isVideoMimeTypeOrExt(String mimeTypeOrExt) {
        // Matches a MIME type containing "video", such as "video/mp4", or a bare extension from
        // the video list.
        return TextUtils.getValidText(mimeTypeOrExt).toLowerCase().contains("video") || isVideoFile(mimeTypeOrExt);
    }

    /**
     * Files the app can show: images, videos, audio and documents.
     */
    public static boolean isValidViewExt(String fileName) {
        String ext = getExt(fileName);
        return IMAGE_EXT.contains(ext) || VIDEO_EXT.contains(ext) || AUDIO_EXT.contains(ext) || DOC_EXT.contains(ext);
    }

    public static String getMimeTypeFromExt(String ext) {
        // Falls back to the generic binary type when the platform has no mapping, so callers
        // always get a non-null type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(TextUtils.getValidText(ext).toLowerCase());
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    /**
     * Icon for a file name or path, by its extension.
     */
    public static int getImgResource(String fileName) {
        String ext = getExt(fileName);
        // pdf gets its own icon ahead of the lists; other document types fall through, with any
        // unknown extension, to the generic icon.
        if (ext.equals("pdf")) {
            return R.drawable.ic_vm_thread_pdf;
        } else if (IMAGE_EXT.contains(ext)) {
            return R.drawable.ic_image_placeholder;
        } else if (VIDEO_EXT.contains(ext)) {
            return R.drawable.ic_video;
        } else if (AUDIO_EXT.contains(ext)) {
            return R.drawable.ic_vm_thread_audio;
        }
        return R.drawable.ic_document;
    }

    /**
     * Icon for a MIME type (or a bare extension).
     */
    public static int getImageResourceFromExt(String mimeType) {
        String type = TextUtils.getValidText(mimeType).toLowerCase();
        // The checks use contains, so full MIME types such as "application/pdf" or "audio/mpeg"
        // and bare extensions such as "mp3" both resolve; pdf is tested first.
        if (type.contains("pdf")) {
            return R.drawable.ic_vm_thread_pdf;
        } else if (type.contains(Constants.IMAGE) || IMAGE_EXT.contains(type)) {
            return R.drawable.ic_image_placeholder;
        } else if (isVideoMimeTypeOrExt(type)) {
            return R.drawable.ic_video;
        } else if (type.contains("audio") || AUDIO_EXT.contains(type)) {
            return R.drawable.ic_vm_thread_audio;
        }
        return R.drawable.ic_document;
    }

    public static String getValidUUID(UploadFileModel.UploadData data) {
        return TextUtils.isTextValid(data.uuid) ? data.uuid : data.attachmentId;
    }

    /**
     * Redraws one row per attachment; each row and its delete button carry the attachment as tag.
     * A tap on a row opens the uploaded file.
     */
    public static void updateAttachmentViewAll(FragmentActivity act, String direction, LinearLayout layout,
                                               ArrayList<FileAttachmentModel> attachments, View.OnClickListener delListener) {
        if (act == null || layout == null) {
            return;
        }
        // All rows are removed before the list is read, so a null list leaves the layout empty.
        layout.removeAllViews();
        if (attachments == null) {
            return;
        }
        for (FileAttachmentModel model : attachments) {
            addAttachmentRow(act, direction, layout, model, model.getDisplayStr(), model.type, model.uuid, delListener);
        }
    }

    public static void updateAttachmentViewAllFDialog(FragmentActivity act, String direction, LinearLayout layout,
                                                      ArrayList<AttachmentModel> attachments, View.OnClickListener delListener) {
        if (act == null || layout == null) {
            return;
        }
        layout.removeAllViews();
        if (attachments == null) {
            return;
        }
        for (AttachmentModel model : attachments) {
            addAttachmentRow(act, direction, layout, model, model.getDisplayStr(), model.type, model.uuid, delListener);
        }
    }

    /**
     * As updateAttachmentViewAll, with a link-to-patient icon on each row when a link listener is
     * given; openListener gets the MIME type and title of an opened attachment.
     */
    public static void updateAttachmentViewAllWithLink(FragmentActivity act, String direction, LinearLayout layout,
                                                       ArrayList<AttachmentDataModel> attachments, View.OnClickListener delListener,
                                                       OnAttachmentLinkListener linkListener, OnPassTwoStrListener openListener) {
        if (act == null || layout == null) {
            return;
        }
        layout.removeAllViews();
        if (attachments == null) {
            return;
        }
        for (AttachmentDataModel model : attachments) {
            // These rows use the title and MIME type, where the other two lists pass getDisplayStr
            // and type.
            View row = addAttachmentRow(act, direction, layout, model, model.title, model.mimeType, model.uuid, delListener);
            if (openListener != null) {
                // Replaces the click handler addAttachmentRow set for rows with a uuid:
                // openListener is told first, then the preview opens the same way, and rows
                // without a uuid become tappable too.
                row.setOnClickListener(v -> {
                    openListener.setSelectedStr(TextUtils.getValidText(model.mimeType), TextUtils.getValidText(model.title));
                    DocumentsUtil.invokePreviewDocs(act, direction, model.title, model.mimeType, model.uuid);
                });
            }
            if (linkListener != null) {
                ImageView linkImgV = new ImageView(act);
                linkImgV.setImageResource(model.lwpDetails != null ? R.drawable.ic_link_patient_hover : R.drawable.ic_link);
                // The icon is appended after the row's own children, which relies on the inflated
                // row's root being a ViewGroup.
                linkImgV.setOnClickListener(v -> linkListener.onAttachmentLink(model, linkImgV));
                ((ViewGroup) row).addView(linkImgV);
            }
        }
    }

    private static View addAttachmentRow(FragmentActivity act, String direction, LinearLayout layout, Object model,
                                         String title, String mimeType, String uuid, View.OnClickListener delListener) {
        // Inflated with attachToRoot false so the layout's params apply, then added at the end
        // explicitly; the icon is picked from the title's extension.
        View row = LayoutUtil.getLayoutInflater(act).inflate(R.layout.custom_attachment_layout, layout, false);
        ((TextView) row.findViewById(R.id.attachmentTitle)).setText(title);
        ((ImageView) row.findViewById(R.id.attachmentImageView)).setImageResource(getImgResource(title));
        ImageView delImgV = row.findViewById(R.id.attachmentDelImageView);
        delImgV.setTag(model);
        delImgV.setOnClickListener(delListener);
        // Without a delete listener the button is hidden entirely and takes no space.
        delImgV.setVisibility(delListener != null ? View.VISIBLE : View.GONE);
        // The model is the tag of both the row and its delete button, so one shared listener can
        // tell which attachment was tapped.
        row.setTag(model);
        // Rows without a uuid get no click handler here.
        if (TextUtils.isTextValid(uuid)) {
            row.setOnClickListener(v -> DocumentsUtil.invokePreviewDocs(act, direction, title, mimeType, uuid));
        }
        layout.addView(row);
        return row;
    }
}
