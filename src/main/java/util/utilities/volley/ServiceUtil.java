/*
 * Sends HTTP GET and POST calls through Retrofit services that are built once and reused, and
 * reports each result to a string or JSON listener. GET calls go one of two ways: an asynchronous
 * enqueue, or a blocking execute on RxJava's single worker thread whose result is handed back on
 * the caller's looper. Both ways end in handleRetroResponse, which decides between success and
 * error. getServiceResponseAsString, performPostService and callServiceWithHttpConnection execute
 * synchronously and block the calling thread. Static helpers check response codes, and
 * startQbService and stopBgService start and stop the background chat service.
 */
package util.utilities.volley;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import communication.ComManager;
import communication.chatEngine.ConnectionState;
import communication.services.QBBackgroundService;

import fragments.ACL.GlobalACLModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import models.GeneralModel;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import services.BaseService;
import services.CallBack;

import util.utilities.Constants;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.TagUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;

public class ServiceUtil {
    public static final String FILE = "file";
    public static final String FILE_TYPE = "file_type";
    /**
     * URL fragments that send callGetServiceAsJson down the RxJava path; a URL matches if it
     * contains any entry, so a URL ending in /patients/index?page=2 matches.
     */
    private static final ArrayList<String> VOLLEY_LIST = new ArrayList<>(Arrays.asList("/patients/index", "/patients/search"));
    private static final String CODE_NONE = "-9";
    /**
     * Created by the first getInstance call and then shared; the cached Retrofit services below
     * live on this instance.
     */
    private static ServiceUtil _instance;
    private final String TAG = TagUtil.getTag(this);
    /**
     * Each service field stays null until its getter first builds it, and is then reused for every
     * later call.
     */
    private ScalarService request;
    private RetrofitPostService mPostRequest;
    private RetrofitPostFileService mPostFileRequest;

    private ServiceUtil() {
    }

    public static ServiceUtil getInstance() {
        if (_instance == null) {
            _instance = new ServiceUtil();
        }
        return _instance;
    }

    // This method may be used as common for checking the respones that it is JSON or not
    public static boolean isValidJSON(String response) {
        // Checks only the outer characters: the value must pass TextUtils.isValidValues, start
        // with '{' and end with '}'. The content is never parsed, so "[1]" is false and "{bad}" is
        // true.
        return TextUtils.isValidValues(response) && response.startsWith("{") && response.endsWith("}");
    }

    public static boolean isNotValidResp(FragmentActivity act, String response) {
        // The body is parsed into GeneralModel. When its response code is "0", the server message
        // is shown as a toast and true is returned; a null model, a null response part or any
        // other code gives false.
        GeneralModel generalModel = GsonUtil.getGson().fromJson(response, GeneralModel.class);
        if (generalModel != null && generalModel.response != null && isValidCode(generalModel.response.code)) {
            ToastUtil.getInstance().showToastMsg(act, TextUtils.getValidText(generalModel.response.message));
            return true;
        }
        return false;
    }

    public static boolean isGeneralCodeValid() {
        // Applies the same "0" test to the code stored in Constants.
        return isValidCode(Constants.getGeneralCode());
    }

    public static void stopBgService(Activity context) {
        try {
            // The stop is attempted only when the service's static started flag is set; any
            // exception is logged and not rethrown.
            if (QBBackgroundService.sServiceStarted) {
                Intent intent = new Intent(context, QBBackgroundService.class);
                context.stopService(intent);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static CallBack getCallBack(Fragment fragment, String callBackMethod) {
        return new CallBack(fragment, callBackMethod);
    }

    public static String getStrFromByte(byte[] responseBody) {
        // Always decodes as UTF-8, whatever charset the server declared.
        return new String(responseBody, StandardCharsets.UTF_8);
    }

    public static boolean isValidCode(String code) {
        // Concatenating with "" turns a null code into the text "null", so null is simply not
        // valid instead of throwing; only "0", ignoring case, passes.
        return ("" + code).equalsIgnoreCase("0");
    }

    public static boolean isErrorCode3(String code) {
        // The same null-tolerant comparison, matching "-3".
        return ("" + code).equalsIgnoreCase("-3");
    }

    public static String getServiceMsg(String msg) {
        // A null message becomes the text "null".
        return "" + msg;
    }

    public static boolean inValidPsychoCode(String code) {
        // True when the code equals CODE_NONE under TextUtils.areTwoStringEqual.
        return TextUtils.areTwoStringEqual(CODE_NONE, code);
    }

    /**
     * Blocking fetch that returns the body in a StringBuilder. The builder stays empty when there
     * is no connectivity, on a non-OK status, when the user is logged out (isErx path only) or on
     * any exception. The URL first passes through BaseService.getTimeZoneOffSet.
     */
    public StringBuilder callServiceWithHttpConnection(String mUrl, boolean isErx) {
        StringBuilder resultBuilder = new StringBuilder();
        // When no MainActivity instance exists, the connectivity check is skipped and the request
        // is attempted anyway.
        if (MainActivity.sMainInstance == null || NetworkUtil.isInternetConnected(MainActivity.sMainInstance)) {
            HttpURLConnection urlConnection = null;
            try {
                String validUrl = BaseService.getTimeZoneOffSet(mUrl);
                printLogs("callServiceWithHttpConnection::" + validUrl);
                if (!isErx) {
                    // With isErx false, the Retrofit path is used, which yields "" on failure.
                    String response = getServiceResponseAsString(validUrl);
                    resultBuilder.append(response);
                } else {
                    URL url = new URL(validUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    if (urlConnection != null) {
                        printLogs("callServiceWithHttpConnection code ::" + urlConnection.getResponseCode());

                        // The body is read only when the status equals Constants.STATUS_OK and the
                        // stored prefs report a logged-in app.
                        if (urlConnection.getResponseCode() == Constants.STATUS_OK
                                && DocToMeApplication.prefs.isAppLoggedIn()) {

                            InputStreamReader responseReader = new InputStreamReader(urlConnection.getInputStream());
                            // Reads in chunks of up to 6024 chars; the reader has no explicit
                            // charset, so the platform default is used.
                            char[] cBuffer = new char[6024];
                            int tempLength = 0;
                            while ((tempLength = responseReader.read(cBuffer)) != -1) {
                                resultBuilder.append(cBuffer, 0, tempLength);
                            }
                            responseReader.close();

                        }
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                // Runs on every path once a connection was opened, including after exceptions.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return resultBuilder;
    }

    /**
     * Synchronous POST through the Gson-converting service. On the caller's thread the listener
     * receives either the body, the HTTP reason phrase, or the message of the exception thrown by
     * the call.
     */
    public void performPostService(String url, JSONObject data, ServiceResponseAsJsonListener listener) {
        try {
            Response<JSONObject> response = getPostRequest().postData(url, data).execute();
            sendPostResult(url, listener, response);
        } catch (Exception e) {
            listener.setErrorResult(e.getMessage());
        }
    }

    private void sendPostResult(String url, ServiceResponseAsJsonListener listener, Response<JSONObject> response) {
        // A 2xx status with a null body is still reported as an error, carrying
        // response.message().
        if (response.isSuccessful() && response.body() != null) {
            listener.setSuccessResult(response.body());
        } else {
            listener.setErrorResult(response.message());
        }
    }

    // This method may be used as common for getting the response as String of the time consuming Api
    public String getServiceResponseAsString(String uri) {
        // Returns the body only for a successful response with a non-null body. A failed status, a
        // null body or an IOException all yield "", so callers cannot tell these cases from an
        // empty body.
        try {
            Response<String> response = getRetroRequest().getResult(uri).execute();
            if (response.isSuccessful() && response.body() != null) {
                logServiceTime(uri, response);
                return response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    // This method may be used as common for getting the response as String
    public void callServiceAsString(String url, final String Tag, final ServiceResponseAsStringListener serviceListener) {
        printLogs(TAG + " URL: " + url);
        // Enqueues asynchronously; the result comes back through handleRetroResponse or through
        // the failure branch.
        retroRequestBuilder(url, serviceListener);
    }

    private String limitResponseForLogs(String response) {
        if (response != null && response.length() > 2000) {
            String first1000Char = response.substring(0, 1000);
            return first1000Char + " ...... and the result goes on!";
        }

        return "" + response;
    }

    /**
     * Scheduler calls and URLs containing a VOLLEY_LIST entry run a blocking execute on RxJava's
     * single worker thread; every other URL uses retroRequestBuilder's enqueue. Both ways finish
     * in handleRetroResponse, so listeners see the same success and error rules. The Tag argument
     * plays no part in either way.
     */
    public void callGetServiceAsJson(final String GET_USER_INFO, boolean isScheduler, String Tag, final ServiceResponseAsStringListener serviceListener) {
        if (isScheduler || VOLLEY_LIST.stream().anyMatch(sequence -> GET_USER_INFO.contains(sequence))) {

            // ServiceMsg carries the response, URL and listener across the hop from the worker
            // thread to the looper.
            Observable.<ServiceMsg>create(emitter -> {
                ServiceMsg serviceMsg = new ServiceMsg();
                Call<String> result = getRetroRequest().getResult(GET_USER_INFO);

                serviceMsg.url = GET_USER_INFO;
                serviceMsg.listener = serviceListener;
                try {
                    Response<String> data = result.execute();
                    serviceMsg.data = data;
                    emitter.onNext(serviceMsg);
                } catch (Exception e) {
                    // doOnError sits before observeOn, so it runs on the single worker thread. It
                    // reports the generic server error, because handleRetroResponse treats a null
                    // response as an error.
                    emitter.onError(e.getCause());
                }
                emitter.onComplete();
            }).doOnError(item -> handleRetroResponse(null, GET_USER_INFO, serviceListener))
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.from(Looper.myLooper(), true))
                    .subscribe(new Observer<ServiceMsg>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ServiceMsg item) {
                            if (item == null) return;

                            try {
                                // The cast is unchecked; ServiceMsg.data is always set from
                                // result.execute() above. Exceptions thrown by the listener are
                                // logged here instead of reaching onError.
                                handleRetroResponse((Response<String>) item.data, item.url, item.listener);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            retroRequestBuilder(GET_USER_INFO, serviceListener);
        }
    }

    /**
     * The scalars service returns plain-string bodies. Its base URL and timeouts are fixed when it
     * is first built.
     */
    private ScalarService getRetroRequest() {
        if (request == null) {
            Logger.log("getRetroRequest :: init");
            request = getRetrofit(false).create(ScalarService.class);
        }

        return request;
    }

    /**
     * The Gson-converting service used by performPostService, built once in the same way.
     */
    private RetrofitPostService getPostRequest() {
        if (mPostRequest == null) {
            Logger.log("getRetroRequest :: init");
            mPostRequest = getRetrofit(true).create(RetrofitPostService.class);
        }

        return mPostRequest;
    }

    private RetrofitPostFileService getPostFileRequest() {
        if (mPostFileRequest == null) {
            Logger.log("getRetroRequest :: init");
            mPostFileRequest = getRetrofit(true).create(RetrofitPostFileService.class);
        }

        return mPostFileRequest;
    }

    /**
     * Builds a new Retrofit object on every call, with the base URL stored in the application's
     * prefs and either a Gson or a scalars converter. Each call also creates its own OkHttpClient,
     * so the cached services share no connection pool; connect and read timeouts are
     * BaseService.DEFAULT_TIME_OUT milliseconds.
     */
    private Retrofit getRetrofit(boolean isJsonConvert) {
        // Retrofit Builder
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(DocToMeApplication.prefs.getBaseUrl());

        if (isJsonConvert) {
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        } else {
            retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        }

        // Okhttp Builder for Time Out
        okhttp3.OkHttpClient.Builder builderTimeOut = new okhttp3.OkHttpClient.Builder();
        builderTimeOut.connectTimeout(BaseService.DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
        builderTimeOut.readTimeout(BaseService.DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
        retrofitBuilder.client(builderTimeOut.build());

        return retrofitBuilder.build();

    }

    /**
     * Enqueues a GET. On Android, Retrofit's default executor delivers onResponse and onFailure on
     * the main thread.
     */
    public void retroRequestBuilder(final String URL, final ServiceResponseAsStringListener serviceListener) {
        Call<String> result = getRetroRequest().getResult(URL);
        result.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> rawResponse) {
                handleRetroResponse(rawResponse, URL, serviceListener);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                printLogs(TAG + "onFailure: " + t.getMessage());
                // Transport failures become "Error", then Constants.COLON_SPACE, then the
                // throwable's message.
                invokeStrError(getErrorCode("Error") + t.getMessage(), serviceListener);
            }
        });
    }

    /**
     * Success only when the response is 2xx, its body is non-null, and the body is either
     * non-empty, valid JSON under GsonUtil or comes from a Play Store app-details URL; that HTML
     * page passes through unchanged. Any other case gives the listener
     * "<code><COLON_SPACE><message>". For example, a 500 status produces "500" plus the generic
     * server message, and a null response uses "Error" as the code.
     */
    private void handleRetroResponse(Response<String> rawResponse, String url, ServiceResponseAsStringListener serviceListener) {
        try {
            if (rawResponse != null && rawResponse.isSuccessful() && rawResponse.body() != null) {
                String result = rawResponse.body();
                logServiceTime(url, rawResponse);
                try {
                    // An empty 2xx body fails the isEmpty check, so it reaches the error branch
                    // with its status code, for example 200.
                    if ((!result.isEmpty() && GsonUtil.isValidJson(result)) ||
                            url.contains("https://play.google.com/store/apps/details?id=")) {

                        if (serviceListener != null) {
                            serviceListener.setSuccessResult(result);
                        }
                    } else {
                        invokeStrError(getErrorCode(rawResponse.code()) + "There is some problem with server, We can't connect you right now, Please try again later.", serviceListener);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    invokeStrError(getErrorCode(rawResponse.code()) + e.getMessage(), serviceListener);
                }
            } else {
                String errorMsg = "There is some problem with server, We can't connect you right now, Please try again later.";
                invokeStrError(getErrorCode(rawResponse != null ? rawResponse.code() : "Error") + errorMsg, serviceListener);
            }
        } catch (Exception e) {
            // Last resort for anything thrown outside the inner block; the message is prefixed
            // with "Error".
            Logger.logException(e);
            invokeStrError(getErrorCode("Error") + e.getMessage(), serviceListener);
        }
    }

    private String getErrorCode(Object code) {
        // The code is an int HTTP status or the text "Error"; its string form is followed by
        // Constants.COLON_SPACE.
        return code + Constants.COLON_SPACE;
    }

    private String getStrFromRep(InputStream inputStream) {
        try {
            BufferedInputStream stream = new BufferedInputStream(inputStream);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int data = stream.read();
            while (data != -1) {
                os.write((byte) data);
                data = stream.read();
            }
            inputStream.close();
            return os.toString();
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    private void invokeStrError(String errorMsg, ServiceResponseAsStringListener serviceListener) {
        // A null listener makes the call fire-and-forget, as in callOnlyService.
        if (serviceListener != null) {
            serviceListener.setErrorResult(errorMsg);
        }
    }

    private void invokeError(String errorMsg, ServiceResponseAsJsonListener serviceListener) {
        if (serviceListener != null) {
            serviceListener.setErrorResult(errorMsg);
        }
    }

    public void callOnlyService(String url) {
        // The timezone offset is applied to the URL before the call. With a null listener, both
        // the result and any error are dropped.
        url = BaseService.getTimeZoneOffSet(url);
        retroRequestBuilder(url, null);
    }

    /**
     * Does nothing when the ACL chat flag is off. When a valid connection already reports
     * CONNECTED, it only refreshes ComManager data and returns.
     */
    public void startQbService(Context context, boolean serviceSyncedData, boolean isFromReceiver) {
        if (!GlobalACLModel.getInstance().isMechosChatEnable()) {
            printLogs(TAG + "startQbService :: not accessable ");
            return;
        }
        Intent intent = new Intent(context, QBBackgroundService.class);
        try {
            // If the connection check throws, the exception is logged and the code falls through
            // to starting the service.
            if ((QBBackgroundService.getConnectionInstance() != null
                    && QBBackgroundService.getConnectionInstance().isConnectionValid()
                    && QBBackgroundService.getState() == ConnectionState.CONNECTED)) {
                ComManager.getInstance(context).refreshData();
                printLogs(TAG + "startQbService Connection Valid, No need to stop and start again");
                return;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            // Setting the package keeps the intent inside this app; serviceSyncedData is passed to
            // the service as an extra.
            intent.setPackage(context.getPackageName());
            intent.putExtra("serviceSyncedData", serviceSyncedData);
            // From a receiver, the service starts at once in the foreground. Otherwise an
            // ELAPSED_REALTIME alarm fires a one-shot, immutable PendingIntent with request code
            // 1.
            if (isFromReceiver) {
                context.startForegroundService(intent);
            } else {
                PendingIntent pendingIntent = PendingIntent.getService(context,
                        1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (alarm != null) {
                    // restartInterval is added to elapsedRealtime, which counts milliseconds, so
                    // the alarm is due 30 ms from now.
                    long restartInterval = 30;
                    long timeToRefresh = SystemClock.elapsedRealtime() + restartInterval;
                    alarm.set(AlarmManager.ELAPSED_REALTIME, timeToRefresh, pendingIntent);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void stopServiceCall(String tag) {
        // Cancellation by tag is handed to the application instance.
        DocToMeApplication.getInstance().cancelPendingRequests(tag);
    }

    private void printLogs(Object msg) {
    Logger.log(msg);
    }

    public void removeServiceCalls(String tag) {
        // Same as stopServiceCall, except that a null tag becomes the text "null".
        DocToMeApplication.getInstance().cancelPendingRequests("" + tag);
    }

    private void logServiceTime(String api, Response<String> response) { }

    /**
     * Holds one blocking call's outcome while it moves from the worker thread to the observer;
     * data is a Response<String>.
     */
    private static class ServiceMsg {
        public Object data;
        public String url;
        public ServiceResponseAsStringListener listener;
    }

    public interface ScalarService {
        @GET
        @Streaming
        Call<String> getResult(@Url String fileUrl);
    }

    /**
     * POST whose JSONObject body goes through the Gson converter and whose reply is converted back
     * the same way.
     */
    public interface RetrofitPostService {
        @POST
        @Streaming
        Call<JSONObject> postData(@Url String fileUrl, @Body JSONObject data);
    }

    public interface RetrofitPostFileService {
        @Multipart
        @POST("upload")
        Call<JSONObject> postData(@Url String fileUrl,
                                  @Body JSONObject data,
                                  @Part MultipartBody.Part file);
    }

}
