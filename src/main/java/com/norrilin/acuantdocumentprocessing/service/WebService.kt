/*
 * Base AsyncTask for the document web calls. A subclass opens an HttpURLConnection in
 * doInBackground, configures it with setHeaders, writes a body with setPayload or setPayloadImage,
 * and calls setResponse. It then reads responseCode and responseText in onPostExecute. setHeaders
 * chains the auth, timeout, cache and content-type setters, each returning this. The credential is
 * read once when the task is constructed.
 */
package com.norrilin.acuantdocumentprocessing.service

import android.graphics.Bitmap
import android.os.AsyncTask

import com.norrilin.acuantcommon.helper.CredentialHelper
import com.norrilin.acuantcommon.model.Credential

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.nio.charset.Charset

internal open class WebService : AsyncTask<Any, Void, Void>() {

    private var writer: PrintWriter? = null
    protected var responseText: String? = null
    /**
     * -1 marks a request that never produced an HTTP status, so it cannot match any success check.
     */
    protected var responseCode = -1
    private var charset: String = "UTF-8"
    // use credentials for authentication
    protected var credential: Credential? = Credential.get()

    @Throws(IOException::class)
    protected fun setResponse(conn: HttpURLConnection) {
        // getResponseCode sends the request if it has not been sent, and may throw IOException to
        // the caller.
        responseCode = conn.getResponseCode()
        responseText = conn.getResponseMessage()
        // Below 400 the body replaces the status message. From 400 up, responseText keeps the
        // message, such as "Not Found". A failed body read is printed and the message kept.
        if (responseCode < 400) {
            try {
                // only get the response if it didn't error
                responseText = conn.getInputStream().bufferedReader().readText()
            } catch (e: Exception) {
                e.printStackTrace()

            } finally {
                conn.disconnect()
            }
        }
    }

    @Throws(IOException::class)
    protected fun setPayload(conn: HttpURLConnection, payload: String) {
        // Set response PrintWriter
        val output = conn.outputStream
        this.writer = PrintWriter(OutputStreamWriter(output, this.charset), true)
        // The string is encoded with charset and written straight to the raw stream. For example,
        // "AB" becomes 2 bytes.
        val bytes = payload.toByteArray(charset = Charset.forName(this.charset))
        output.write(bytes, 0, bytes.size)
        output.flush()
    }

    @Throws(IOException::class)
    protected fun setPayloadImage(conn: HttpURLConnection, payload: Bitmap) {
        // Set response PrintWriter
        val output = conn.outputStream
        this.writer = PrintWriter(
            OutputStreamWriter(
                output,
                this.charset
            ), true
        )
        val baos = ByteArrayOutputStream()
        // JPEG at quality 90 of 100.
        payload.compress(Bitmap.CompressFormat.JPEG, 90, baos)
        val bytes = baos.toByteArray()
        output.write(bytes, 0, bytes.size)
        output.flush()
    }

    @Throws(IOException::class)
    protected fun setPayloadImage(conn: HttpURLConnection, imageBytes: ByteArray) {
        // Set response PrintWriter
        val output = conn.outputStream
        this.writer = PrintWriter(OutputStreamWriter(output, this.charset), true)
        // The bytes are sent exactly as given, with no recompression.
        val bytes = imageBytes
        output.write(bytes, 0, bytes.size)
        output.flush()
    }

    @JvmOverloads
    protected fun setHeaders(conn: HttpURLConnection, contentType: String = "application/json; charset=UTF-8", isHealthcard: Boolean = false) {
        this.setAuth(conn, isHealthcard)
            .setTimeout(conn)
            .setCache(conn)
            .setContentType(conn, contentType)
    }

    private fun setContentType(conn: HttpURLConnection, contentType: String): WebService {
        conn.setRequestProperty("Content-Type", contentType)
        conn.setRequestProperty("Accept", "application/json; charset=utf-8")
        return this
    }

    private fun setCache(conn: HttpURLConnection): WebService {
        conn.useCaches = false
        conn.setRequestProperty("Cache-Control", "no-cache")
        // addRequestProperty appends a second Cache-Control value instead of replacing "no-cache".
        conn.addRequestProperty("Cache-Control", "max-age=0")
        return this
    }

    private fun setTimeout(conn: HttpURLConnection): WebService {
        // 60000 ms, which is 60 seconds, for both reading and connecting.
        conn.setReadTimeout(WEB_SERVICES_TIMEOUT)
        conn.setConnectTimeout(WEB_SERVICES_TIMEOUT)
        return this
    }

    private fun setAuth(conn: HttpURLConnection, isHealthcard: Boolean): WebService {
        // Without a credential no Authorization header is set, but the request is still sent.
        if (this.credential != null) {
            val auth = CredentialHelper.getNorrilinAuthHeader(this.credential!!, isHealthcard = isHealthcard)
            conn.setRequestProperty("Authorization", auth)
        }
        return this
    }

    companion object {
        private const val WEB_SERVICES_TIMEOUT = 60000
    }

    /**
     * Does nothing by default; every subclass shown overrides it.
     */
    override fun doInBackground(vararg objects: Any?): Void? {
        return null
    }
}
