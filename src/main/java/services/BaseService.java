/*
 * Shared HTTP layer: GET and JSON or form POST go through Volley, multipart uploads through one
 * lazily built OkHttp client, and images through Volley's ImageLoader or Glide. Each request first
 * checks the network, may show the progress dialog, and appends the time-zone offset and practice
 * id to its URL. Every answer, from whichever thread, reaches deliver on the main thread. deliver
 * parses a success into the model's class or turns a "code: message" error into an error model,
 * and a 401 starts the one-time session-expired logout.
 */
package services;

import activities.DocToMeApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import communication.util.IMUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import listener.FileUploadingProgressListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import org.json.JSONObject;

import services.Users.UserService;

import util.utilities.AppData;
import util.utilities.AppParam;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceResponseAsStringListener;
import util.utilities.volley.ServiceUtil;

/**
 * Sends a request, parses the answer with Gson into the class of the model the caller passes and
 * hands the new object to the caller's CallBack on the main thread. A failure is handed over the
 * same way, as a model whose response code is the HTTP status (or "-1") and whose msg is the reason.
 */
public class BaseService {
    /**
     * Two minutes, used for the upload client's connect, write and read timeouts.
     */
    public static final int DEFAULT_TIME_OUT = 120000;
    /**
     * Set once the server refused the session, so the forced logout runs once; cleared at login.
     */
    public static boolean mPerformLogout = false;
    private static final String SERVER_ERROR = "There is some problem with server, We can't connect you right now, Please try again later.";
    /**
     * Main-thread handler that runOnUi posts to from background threads.
     */
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Built on first use by getUploadClient and then shared by every upload.
     */
    private static OkHttpClient sUploadClient;
    private final Context mContext;

    public BaseService(Context context) {
        // A null context falls back to the application context, which shows neither the progress
        // dialog nor the session dialog, since both need an Activity.
        mContext = context != null ? context : DocToMeApplication.getInstance();
    }

    public static String getUserToken() {
        return AppData.getUserToken();
    }

    public static String encodeUrlString(String value) {
        // Encodes as UTF-8 form text, so a space becomes "+"; if encoding throws, the value goes
        // out unchanged.
        try {
            return URLEncoder.encode(TextUtils.getValidText(value), "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Adds the device time-zone offset (minutes) and the selected practice to the URL.
     */
    public static String getTimeZoneOffSet(String url) {
        return getTimeZoneOffSetWPractice(url, AppData.getInstance().getPracticeId());
    }

    public static String getTimeZoneOffSetWPractice(String url, String practiceId) {
        // A URL without a query gains "?" and one that already has a query gains "&", before the
        // timezone and practice parameters; null stays null.
        if (url == null) return null;
        return url + (url.contains("?") ? "&" : "?") + AppParam.TIMEZONE + "=" + Util.getTimeZone()
                + "&" + AppParam.PRACTICE_ID + "=" + encodeUrlString(practiceId);
    }

    public static String getBuildVersion(Context context) {
        // Gives "android_" followed by the version name, or "android_" alone when the lookup
        // fails.
        return "android_" + getVersionName(context);
    }

    public static String getAppVersion(FragmentActivity activity) {
        return "&app_version=" + getVersionName(activity);
    }

    private static String getVersionName(Context context) {
        try {
            // Flag 0 asks the package manager for no extra details, just the basic package info.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void dismissProgressDialog() {
        ServiceProgressDialog.dismissDialog();
    }

    public void get(String url, CallBack callBack, Object model, boolean showProgress) {
        getWithSpace(url, callBack, model, false, showProgress);
    }

    /**
     * isScheduler sends the request through the transport's one-at-a-time queue.
     */
    public void getWithSpace(String url, CallBack callBack, Object model, boolean isScheduler, boolean showProgress) {
        // The connection is checked before the dialog is shown, so a failure never leaves a dialog
        // open.
        if (!isConnected(callBack, model)) return;
        showProgress(showProgress);
        String validUrl = getTimeZoneOffSet(url);
        ServiceResponseAsStringListener listener = new ServiceResponseAsStringListener() {
            @Override
            public void setSuccessResult(String response) {
                // Results move to the main thread whatever thread the listener is called on, since
                // deliver touches the dialog and the caller.
                runOnUi(() -> deliver(response, null, callBack, model, showProgress));
            }

            @Override
            public void setErrorResult(String message) {
                runOnUi(() -> deliver(null, message, callBack, model, showProgress));
            }
        };
        // The request is also started from the main thread, and its tag is the caller's class
        // name.
        runOnUi(() -> ServiceUtil.getInstance().callGetServiceAsJson(validUrl, isScheduler, getTag(callBack), listener));
    }

    public void getTwilioTokenWithParams(String url, HashMap<String, String> params, CallBack callBack, Object model, boolean showProgress) {
        StringBuilder builder = new StringBuilder(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each parameter adds "?" when the URL has no query yet and "&" after that, with the
            // value URL-encoded: a URL with no query and params a=1 and b=2 becomes "url?a=1&b=2",
            // in the map's iteration order.
            builder.append(builder.indexOf("?") < 0 ? "?" : "&").append(entry.getKey()).append("=").append(encodeUrlString(entry.getValue()));
        }
        get(builder.toString(), callBack, model, showProgress);
    }

    /**
     * Form post; each value is sent as its text.
     */
    public void post(String url, Map<String, ?> params, CallBack callBack, Object model, boolean showProgress) {
        HashMap<String, String> form = new HashMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Null values are sent as empty text and others through String.valueOf, so 5 becomes
            // "5" and true becomes "true".
            form.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        send(url, form, null, callBack, model, showProgress);
    }

    public void post(String url, JSONObject params, CallBack callBack, Object model, boolean showProgress) {
        postWithJson(url, params, callBack, model, showProgress);
    }

    public void postWithJson(String url, JSONObject params, CallBack callBack, Object model, boolean showProgress) {
        // Null params send an empty JSON object.
        send(url, null, params == null ? "{}" : params.toString(), callBack, model, showProgress);
    }

    public void postWithJson(String url, Map<String, ?> params, CallBack callBack, Object model, boolean showProgress) {
        // The map becomes a JSONObject and is sent as its JSON text.
        postWithJson(url, new JSONObject(params), callBack, model, showProgress);
    }

    private void send(String url, Map<String, String> form, String json, CallBack callBack, Object model, boolean showProgress) {
        if (!isConnected(callBack, model)) return;
        showProgress(showProgress);
        // Volley delivers both listeners on the main thread, so deliver is called directly here,
        // unlike on the OkHttp path.
        StringRequest request = new StringRequest(Request.Method.POST, getTimeZoneOffSet(url),
                response -> deliver(response, null, callBack, model, showProgress),
                error -> deliver(null, getErrorMsg(error), callBack, model, showProgress)) {
            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                // The body is decoded with the charset the response headers name, or UTF-8 when
                // they name none, and its cache headers are kept.
                return com.android.volley.Response.success(new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // For a JSON post form is null, but getBody is overridden in that case, so these
                // params are not used for the body.
                return form;
            }

            @Override
            public String getBodyContentType() {
                // Only a JSON post changes the content type; a form post keeps Volley's
                // url-encoded form type.
                return json != null ? "application/json; charset=utf-8" : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return json != null ? json.getBytes(StandardCharsets.UTF_8) : super.getBody();
            }
        };
        DocToMeApplication.getInstance().addToRequestQueue(request, getTag(callBack));
    }

    private static String getErrorMsg(VolleyError error) {
        // Errors are flattened to "code: message" for deliver: a 500 with no message gives "500: "
        // plus SERVER_ERROR, and no response at all gives code "-1".
        String code = error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : "-1";
        return code + ": " + (TextUtils.isTextValid(error.getMessage()) ? error.getMessage() : SERVER_ERROR);
    }

    /**
     * Multipart post: File and byte[] values go as file parts, the rest as text.
     */
    public void postWithFile(String url, HashMap<String, Object> params, CallBack callBack, Object model, boolean showProgress) {
        upload(url, params, null, null, callBack, model, showProgress);
    }

    public void uploadFileWithProgress(String url, File file, String token, String fileType, ProgressBar progressBar,
                                       CallBack callBack, Object model, FileUploadingProgressListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // The token, the file type and the file go as three multipart fields, the file as a file
        // part; the progress bar and listener follow the upload, and no dialog is shown.
        params.put("token", token);
        params.put(ServiceUtil.FILE_TYPE, fileType);
        params.put(ServiceUtil.FILE, file);
        upload(url, params, progressBar, listener, callBack, model, false);
    }

    public void ionPostWithFile(String url, File file, CallBack callBack, Object model) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(ServiceUtil.FILE, file);
        upload(url, params, null, null, callBack, model, false);
    }

    public void ionPostWithMultiFile(String url, ArrayList<String> filePaths, String dateRange, String type, String patientName,
                                     String reports, CallBack callBack, Object model, boolean showProgress) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("date_range", dateRange);
        params.put(AppParam.TYPE, type);
        params.put("patient_name", patientName);
        params.put("reports", reports);
        for (int i = 0; i < filePaths.size(); i++) {
            // Each path becomes its own file part under files[0], files[1] and so on.
            params.put("files[" + i + "]", new File(filePaths.get(i)));
        }
        upload(url, params, null, null, callBack, model, showProgress);
    }

    public void uploadFileIon(String url, String type, File frontFile, File backFile, Object model, CallBack callBack, boolean showProgress) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(AppParam.TYPE, type);
        params.put("front_image", frontFile);
        // back_image is sent only when a back file is given.
        if (backFile != null) params.put("back_image", backFile);
        upload(url, params, null, null, callBack, model, showProgress);
    }

    private void upload(String url, HashMap<String, Object> params, ProgressBar progressBar, FileUploadingProgressListener listener,
                        CallBack callBack, Object model, boolean showProgress) {
        if (!isConnected(callBack, model)) return;
        showProgress(showProgress);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        MediaType octet = MediaType.parse("application/octet-stream");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                // File parts carry the file's own name and byte arrays carry the field key as file
                // name; both are sent as application/octet-stream, and null values are left out.
                builder.addFormDataPart(entry.getKey(), ((File) value).getName(), RequestBody.create((File) value, octet));
            } else if (value instanceof byte[]) {
                builder.addFormDataPart(entry.getKey(), entry.getKey(), RequestBody.create((byte[]) value, octet));
            } else if (value != null) {
                builder.addFormDataPart(entry.getKey(), String.valueOf(value));
            }
        }
        // The whole multipart body is wrapped so written bytes can be counted; with no bar and no
        // listener the counts go nowhere.
        RequestBody body = new ProgressBody(builder.build(), progressBar, listener);
        okhttp3.Request request = new okhttp3.Request.Builder().url(getTimeZoneOffSet(url)).post(body).build();
        getUploadClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run on a background thread, so the result moves to the main
                // thread before deliver.
                runOnUi(() -> deliver(null, "-1: " + e.getMessage(), callBack, model, showProgress));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the main thread, before the result is posted; a
                // response body can only be read once.
                String result = response.body() != null ? response.body().string() : "";
                // A non-2xx answer drops the body and becomes its code plus SERVER_ERROR, so a 404
                // gives "404: " followed by SERVER_ERROR.
                String error = response.isSuccessful() ? null : response.code() + ": " + SERVER_ERROR;
                runOnUi(() -> deliver(error == null ? result : null, error, callBack, model, showProgress));
            }
        });
    }

    /**
     * Synchronized so that two threads starting uploads at the same time still get one client.
     */
    private static synchronized OkHttpClient getUploadClient() {
        if (sUploadClient == null) {
            sUploadClient = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS).build();
        }
        return sUploadClient;
    }

    /**
     * Reports the bytes written to the progress bar (percent) and the listener.
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody mBody;
        private final ProgressBar mProgressBar;
        private final FileUploadingProgressListener mListener;

        ProgressBody(RequestBody body, ProgressBar progressBar, FileUploadingProgressListener listener) {
            mBody = body;
            mProgressBar = progressBar;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total may be -1 when the length is unknown; the bar is then left alone, while the
            // listener still gets the counts.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long uploaded = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // byteCount is what the writer passed down, so uploaded adds up to the body
                    // size; 512 of 2048 bytes sets the bar to 25.
                    uploaded += byteCount;
                    final long done = uploaded;
                    // Writes happen on OkHttp's thread, so each update is posted to the main
                    // thread with the count captured in done.
                    runOnUi(() -> {
                        if (mProgressBar != null && total > 0) mProgressBar.setProgress((int) (done * 100 / total));
                        if (mListener != null) mListener.onUpdateProgress(done, total);
                    });
                }
            });
            mBody.writeTo(counting);
            // Flushing pushes the last buffered bytes through the counting sink; without it they
            // could stay in the buffer, never counted or sent.
            counting.flush();
        }
    }

    private boolean isConnected(CallBack callBack, Object model) {
        if (NetworkUtil.isInternetConnected(mContext)) return true;
        NetworkUtil.internetFailedDialog(mContext);
        // The failure reaches the caller as an error model with code -1; progress is false because
        // no dialog has been shown yet.
        deliver(null, "-1: Please check your internet connection and try again!", callBack, model, false);
        return false;
    }

    private void showProgress(boolean showProgress) {
        // Only an Activity can host the dialog, so an application context gets none.
        if (showProgress && mContext instanceof Activity) {
            ServiceProgressDialog.showDialog((Activity) mContext);
        }
    }

    private static String getTag(CallBack callBack) {
        // Requests are tagged with the simple class name of the CallBack's caller, or
        // "BaseService" when there is none.
        return callBack != null && callBack.caller != null ? callBack.caller.getClass().getSimpleName() : "BaseService";
    }

    private static void runOnUi(Runnable runnable) {
        // On the main thread the work runs inline, keeping its order with the caller's code; on
        // other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sUiHandler.post(runnable);
        }
    }

    /**
     * error is "code: message" as the transport reports it.
     */
    private void deliver(String response, String error, CallBack callBack, Object model, boolean showProgress) {
        if (showProgress) {
            ServiceProgressDialog.dismissDialog();
        }
        Object result = null;
        if (error == null) {
            try {
                // With no model the raw text is passed on; otherwise Gson builds a new object of
                // the model's class, and only the class of the passed model is used.
                result = model == null ? response : GsonUtil.getGson().fromJson(response, model.getClass());
            } catch (Exception e) {
                Logger.logException(e);
                // Text that Gson cannot parse counts as a server error with code -1.
                error = "-1: " + SERVER_ERROR;
            }
        }
        if (error != null) {
            // The code is the text before the first ": ", so "401: Token expired" gives code 401
            // and message "Token expired"; text with no separator keeps code -1 and the whole text
            // as message.
            int split = error.indexOf(": ");
            String code = split > 0 ? error.substring(0, split) : "-1";
            String message = split > 0 ? error.substring(split + 2) : error;
            if (code.equals("401")) {
                onSessionRefused(message);
            }
            // On error the caller still gets an object of the model's class, or null when no model
            // was passed.
            result = getErrorModel(model, code, message);
        }
        if (callBack != null) {
            callBack.invoke(result);
        }
    }

    private static Object getErrorModel(Object model, String code, String message) {
        if (model == null) return null;
        try {
            // Builds {"response":{"code":..., "msg":...}}, so a model with a response field
            // carrying code and msg holds the error; if Gson fails, the passed model itself is
            // returned.
            JSONObject response = new JSONObject().put("code", code).put("msg", message);
            return GsonUtil.getGson().fromJson(new JSONObject().put("response", response).toString(), model.getClass());
        } catch (Exception e) {
            Logger.logException(e);
            return model;
        }
    }

    /**
     * The server no longer accepts the token: tell the user once, and log out on this device when the user has read it.
     */
    private void onSessionRefused(String message) {
        // Skipped when a logout is already under way, when no one is logged in, or when the
        // context is not a FragmentActivity that can show the dialog.
        if (mPerformLogout || !DocToMeApplication.prefs.isAppLoggedIn() || !(mContext instanceof FragmentActivity)) return;
        mPerformLogout = true;
        // The dialog is not cancelable, so leaving it takes OK, which runs the logout.
        new AlertDialog.Builder(mContext).setTitle("Session Expired").setMessage(message).setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> UserService.UserLogout((FragmentActivity) mContext)).show();
    }

    public static void downloadImageWithVolley(String url, ImageView imageView, int defaultImg) {
        if (imageView == null) return;
        // An empty URL shows the default image without sending a request.
        if (!TextUtils.isTextValid(url)) {
            imageView.setImageResource(defaultImg);
            return;
        }
        try {
            // The default image is shown while loading and on error.
            DocToMeApplication.getInstance().getImageLoader().get(getTimeZoneOffSet(url),
                    ImageLoader.getImageListener(imageView, defaultImg, defaultImg));
        } catch (Exception e) {
            Logger.logException(e);
            imageView.setImageResource(defaultImg);
        }
    }

    public static void downloadImageWithGlide(String url, ImageView imageView, int placeHolder, boolean isCircle) {
        RequestOptions options = new RequestOptions().placeholder(placeHolder).error(placeHolder).fallback(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        loadWithGlide(url, imageView, isCircle ? options.circleCrop() : options);
    }

    public static void downloadImageWithGlide(String url, ImageView imageView, Drawable placeHolder, boolean isCircle) {
        RequestOptions options = new RequestOptions().placeholder(placeHolder).error(placeHolder).fallback(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        loadWithGlide(url, imageView, isCircle ? options.circleCrop() : options);
    }

    public static void downloadRoundImgGlide(String url, ImageView imageView, int placeHolder) {
        downloadImageWithGlide(url, imageView, placeHolder, true);
    }

    /**
     * Placeholder: the name's initial on the user's colour.
     */
    public static void downloadImageForProvider(String url, ImageView imageView, String name, int color) {
        downloadImageWithGlide(url, imageView, IMUtil.getCircleDrawable(name, color), true);
    }

    private static void loadWithGlide(String url, ImageView imageView, RequestOptions options) {
        if (imageView == null) return;
        try {
            // An invalid URL is passed as null so Glide shows the fallback drawable; valid URLs
            // get the same time-zone and practice parameters as service calls.
            Glide.with(imageView.getContext()).load(TextUtils.isTextValid(url) ? getTimeZoneOffSet(url) : null)
                    .apply(options).into(imageView);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
