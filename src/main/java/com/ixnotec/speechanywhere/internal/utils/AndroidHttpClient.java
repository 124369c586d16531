/*
 * Keeps one process-wide OkHttpClient whose cookies pass through a java.net CookieManager, and
 * adds thin helpers for building requests. Callers get a Request.Builder from getRequestBuilder,
 * set the method and headers, build it with createOkHttpRequest, and turn it into a Call with
 * createCall. That call uses whichever client setClientTimeout installed last. Rebuilt clients
 * keep the same cookie jar, so the cookie methods always act on the store the client uses.
 */
package com.ixnotec.speechanywhere.internal.utils;

import com.ixnotec.speechanywhere.internal.Logger;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.CookieJar;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AndroidHttpClient {

    /**
     * Created lazily by getInstance; the field is public and not final.
     */
    public static AndroidHttpClient androidHttpClient;
    private OkHttpClient okHttpClient = null;
    /**
     * Backs the OkHttp cookie jar, so the get, set and clear methods act on the cookies that
     * requests send and receive.
     */
    CookieManager cookieManager = new CookieManager();

    private AndroidHttpClient() {
        // Initialize the HttpClient
        CookieJar cookieJar = new JavaNetCookieJar(cookieManager);
        // Sets only a 5-second connect timeout; read and write timeouts stay at OkHttp's defaults.
        okHttpClient = new OkHttpClient.Builder().connectTimeout(5000, TimeUnit.MILLISECONDS).cookieJar(cookieJar).build();
    }

    /**
     * synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized AndroidHttpClient getInstance() {
        if (androidHttpClient == null)
            androidHttpClient = new AndroidHttpClient();

        return androidHttpClient;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Replaces the client with a copy that keeps the cookie jar; calls created earlier keep the
     * old timeouts. For example, 30 sets the connect, read and write timeouts to 30 seconds each.
     */
    public void setClientTimeout(int timeoutInSeconds) {
        OkHttpClient newClient = okHttpClient.newBuilder().connectTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutInSeconds, TimeUnit.SECONDS)
                .build();
        okHttpClient = newClient;
    }

    public CookieStore getCookieStore() {
        return cookieManager.getCookieStore();
    }

    /**
     * Uses only the first cookie in cs, and only when it has a domain. It copies that cookie's
     * value, domain and path into a new cookie named SERVERID, stored under a URI built from the
     * domain; any other cookies in cs are not copied.
     */
    public void setCookieStore(CookieStore cs) {
        Logger.i("AndroidHttpClient", "setCookieStore = " + cs.getCookies().toString());
        if (cs.getCookies() != null && cs.getCookies().size() > 0) {
            if (cs.getCookies().get(0).getDomain() != null) {
                final HttpCookie cookies01 = new HttpCookie("SERVERID", cs.getCookies().get(0).getValue());
                cookies01.setDomain(cs.getCookies().get(0).getDomain());
                cookies01.setPath(cs.getCookies().get(0).getPath());
                cookieManager.getCookieStore().add(URI.create(cs.getCookies().get(0).getDomain()), cookies01);
            }
        }
        Logger.i("AndroidHttpClient", "cookieManager.getCookieStore() >>> " + cookieManager.getCookieStore().getCookies().toString());
    }

    public void clearCookieStore() {
        cookieManager.getCookieStore().removeAll();
    }

    public Request.Builder getRequestBuilder(String url) {
        return new Request.Builder().url(url);
    }

    public Request.Builder setGetRequest(Request.Builder requestBuilder) {

        requestBuilder = requestBuilder.get();
        return requestBuilder;

    }

    public Request.Builder setPostRequest(Request.Builder requestBuilder, String postParamsString, String mediatype) {
        // The charset is appended, so "application/json" becomes "application/json;charset=utf-8";
        // MediaType.get throws IllegalArgumentException on a malformed type.
        final MediaType mediaType = MediaType.get(mediatype + ";charset=utf-8");
        RequestBody body = RequestBody.create(postParamsString, mediaType);
        requestBuilder = requestBuilder.post(body);
        return requestBuilder;
    }

    public Request.Builder setHeader(Request.Builder requestBuilder, String key, String value) {
        // addHeader keeps any earlier values for the same key instead of replacing them.
        requestBuilder = requestBuilder.addHeader(key, value);
        return requestBuilder;
    }

    public Request createOkHttpRequest(Request.Builder requestBuilder) {

        return requestBuilder.build();
    }

    public Call createCall(Request request) {
        // The call is only created here; the caller must execute or enqueue it.
        Call call = okHttpClient.newCall(request);
        return call;
    }

    public void cancelCall(Call call) {
        call.cancel();

    }

}
