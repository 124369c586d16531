/*
 * Loads service credentials and endpoints from an XML asset into the shared Credential, then
 * completes authorization either through an AcasInitializationWS network task or locally from the
 * claims of a supplied token, and finally initializes each supplied INorrilinPackage, reporting
 * one combined result to the caller's callback. Calls enter through initialize or
 * initializeWithToken, which both delegate to intialize; it runs parseXml only while no Credential
 * exists, and parseToken's result picks the network or the local path. The isInitializing flag is
 * shared across all of these and blocks overlapping runs. It is cleared on each failure path and
 * when the last package reports. Credential must be populated before activateServices or
 * initializePackages run, because both read and write Credential.get().
 */
package com.norrilin.acuantcommon.initializer

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.util.Base64
import com.norrilin.acuantcommon.exception.NorrilinException
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.type.ProcessingMode
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import kotlin.jvm.JvmStatic
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class NorrilinInitializer {

  companion object {
    // Tag names read from the XML config file
    private const val CONFIG_USERNAME_KEY = "norrilin_username"
    private const val CONFIG_PASSWORD_KEY = "norrilin_password"
    private const val CONFIG_ACU_SUBSCRIPTION = "norrilin_subscription"

    private const val CONFIG_FRM_ENDPOINT = "frm_endpoint"
    private const val CONFIG_ASSURE_ENDPOINT = "assureid_endpoint"
    private const val CONFIG_MED_ENDPOINT = "med_endpoint"
    private const val CONFIG_PASSIVE_LIVENESS_ENDPOINT = "passive_liveness_endpoint"
    private const val CONFIG_ACAS_ENDPOINT = "acas_endpoint"
    private const val CONFIG_OZONE_ENDPOINT = "ozone_endpoint"

    /**
     * Set to true on entry to intialize, so a second call made while a run is in progress does
     * nothing and returns null.
     */
    private var isInitializing = false

    /**
     * Compared by suffix in isValidAcasEndpoint against the token's iss claim.
     */
    private val listOfAcceptableAcas = arrayOf("acas.norrilin-dev.net", "acas.norrilin.net")
    /**
     * Claim key in the token body; its value is a comma-separated list of service names, and its
     * presence selects local activation instead of the network call.
     */
    const val MOBILE_SERVICES = "mobile.norrilin.net/services"
    private const val OZONE_CONFIG = "ozone"
    private const val CHIP_EXTRACT_CONFIG = "chipExtract"

    @JvmStatic
    @JvmOverloads
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseXml(inputStream: InputStream, token: String? = null) {
      // The parser remembers the name of the most recent start tag so the following TEXT event can
      // be stored in the matching variable. For example, <frm_endpoint>x</frm_endpoint> sets
      // event_tag, then stores x in frm_endpoint, and the END_TAG clears it again. Tags that never
      // appear leave their value null, and a repeated tag keeps its last text.
      val xmlFactoryObject = XmlPullParserFactory.newInstance()
      val parser = xmlFactoryObject.newPullParser()
      parser.setInput(inputStream, null)
      var eventType = parser.eventType
      var event_tag = ""
      var username: String? = null
      var password: String? = null
      var norrilin_subscription: String? = null
      var frm_endpoint: String? = null
      var med_endpoint: String? = null
      var assureid_endpoint: String? = null
      var passive_liveness_endpoint: String? = null
      var acas_endpoint: String? = null
      var ozone_endpoint: String? = null
      while (eventType != XmlPullParser.END_DOCUMENT) {
        when (eventType) {
          XmlPullParser.START_DOCUMENT -> {
          }
          XmlPullParser.START_TAG -> {
            event_tag = parser.name
          }
          XmlPullParser.TEXT -> when (event_tag) {
            CONFIG_USERNAME_KEY -> username = parser.text
            CONFIG_PASSWORD_KEY -> password = parser.text
            CONFIG_ACU_SUBSCRIPTION -> {
              norrilin_subscription = parser.text
            }
            CONFIG_FRM_ENDPOINT -> {
              frm_endpoint = parser.text
            }
            CONFIG_ASSURE_ENDPOINT -> {
              assureid_endpoint = parser.text
            }
            CONFIG_MED_ENDPOINT -> {
              med_endpoint = parser.text
            }
            CONFIG_PASSIVE_LIVENESS_ENDPOINT -> {
              passive_liveness_endpoint = parser.text
            }
            CONFIG_ACAS_ENDPOINT -> {
              acas_endpoint = parser.text
            }
            CONFIG_OZONE_ENDPOINT -> {
              ozone_endpoint = parser.text
            }
          }
          // Clearing the tag here keeps whitespace text between elements from overwriting the
          // value just read.
          XmlPullParser.END_TAG -> event_tag = ""
          else -> {
          }
        }
        eventType = parser.next()
      }

      // With a token, username and password from the file are read but not passed on; the token
      // takes their place.
      if (token == null) {
        Credential.init(
          username,
          password,
          norrilin_subscription,
          frm_endpoint,
          assureid_endpoint,
          med_endpoint,
          passive_liveness_endpoint,
          acas_endpoint,
          ozone_endpoint
        )
      } else {
        Credential.initWithToken(
          token,
          norrilin_subscription,
          frm_endpoint,
          assureid_endpoint,
          med_endpoint,
          passive_liveness_endpoint,
          acas_endpoint,
          ozone_endpoint
        )
      }
    }

    @JvmStatic
    @Throws(NorrilinException::class)
    fun initializeWithToken(filePath: String, token: String, context: Context, packages: List<INorrilinPackage>, callback: INorrilinPackageCallback): AsyncTask<*, *, *>? {
      // Same flow as initialize, with the token used for both credential setup and local claim
      // checks.
      return intialize(filePath, context, packages, callback, token)
    }

    @JvmStatic
    @Throws(NorrilinException::class)
    fun initialize(
      filePath: String? = null,
      context: Context,
      packages: List<INorrilinPackage>? = null,
      callback: INorrilinPackageCallback? = null
    ): AsyncTask<*, *, *>? {
      return intialize(filePath, context, packages, callback)
    }

    @JvmStatic
    @Throws(NorrilinException::class)
    @Deprecated(message = "This method name has a typo, use initialize for the same functionality. Eventually this method will be removed")
    fun intialize(
      filePath: String?,
      context: Context,
      packages: List<INorrilinPackage>?,
      callback: INorrilinPackageCallback?,
      token: String? = null
    ): AsyncTask<*, *, *>? {
      try {
        if (!isInitializing) {
          isInitializing = true
          // The config file is read only on the first run; later runs reuse the existing
          // Credential and at most replace its token.
          if (Credential.get() == null && filePath != null) {
            val inputStream = context.assets.open(filePath)
            parseXml(inputStream, token)
            inputStream.close()
          } else if (token != null && Credential.get() != null) {
            Credential.setToken(token)
          }
          // Credential reports whether its setup succeeded; on failure error code -3 goes to the
          // callback and no network call is made.
          if (!Credential.get().success) {
            if (callback != null)
              callback.onInitializeFailed(listOf(Error(-3, "Invalid/unapproved endpoint")))
          } else {
            // tokenData is null when no token was given or when it fails the shape checks in
            // parseToken; both cases fall through to the network path below.
            val tokenData = parseToken(token)
            if (tokenData == null || !tokenData.has(MOBILE_SERVICES)) {
              // The listener runs when the web request finishes. Any status other than 200 ends
              // the run with error -1; otherwise the returned authorizations are stored before the
              // packages start.
              val ts = AcasInitializationWS(Credential.get(), AcasListener { secureAuthorizations, statusCode ->
                if (statusCode != 200) {
                  isInitializing = false
                  callback?.onInitializeFailed(listOf(Error(-1, "Invalid credentials")))
                } else {
                  Credential.get().secureAuthorizations = secureAuthorizations
                  initializePackages(context, packages, callback)
                }
              })
              // Runs on the thread pool executor on API 11 and later, and falls back to plain
              // execute on older releases.
              if (android.os.Build.VERSION.SDK_INT >= 11) {
                ts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
              } else {
                ts.execute()
              }
              // Only the network path returns its task; the local path and skipped calls return
              // null.
              return ts
            } else {
              val errors = initializeWithoutCall(tokenData)
              if (errors != null) {
                callback?.onInitializeFailed(errors)
                isInitializing = false
                return null
              }
              initializePackages(context, packages, callback)
            }
          }
        }
      } catch (e: IOException) {
        // Every catch clears the flag so a later call can retry, and wraps the cause in
        // NorrilinException with a message naming the failed stage.
        isInitializing = false
        throw NorrilinException("Could not retrieve config")
      } catch (e: XmlPullParserException) {
        isInitializing = false
        throw NorrilinException("Could not parse config")
      } catch (e: Exception) {
        isInitializing = false
        e.printStackTrace()
        throw NorrilinException("Could not initialize")
      }
      return null
    }

    /**
     * All six claims must be present or error -1 is returned. Basic services also require an
     * accepted iss host and exp, in seconds, later than now. For example, exp 1000 with a clock of
     * 999500 ms gives 999, so it passes. An expired token still returns no error here, but
     * basicAuth stays false.
     */
    private fun initializeWithoutCall(tokenData: JSONObject): List<Error>? {
      if (!tokenData.has("sub") || !tokenData.has("iss") || !tokenData.has("exp") || !tokenData.has("iat") || !tokenData.has("jti") || !tokenData.has(MOBILE_SERVICES)) {
        return listOf(Error(-1, "Invalid credentials"))
      }
      val iss = tokenData.getString("iss")
      val successBasicServices = isValidAcasEndpoint(iss) && tokenData.getInt("exp") > System.currentTimeMillis() / 1000
      val auths = activateServices(tokenData, successBasicServices, SecureAuthorizations())
      Credential.get().secureAuthorizations = auths
      return null
    }

    /**
     * The service list is split on bare commas with no trimming, so "ozone,chipExtract" enables
     * both flags while "ozone, chipExtract" matches only ozone. Either service turns on NFC
     * reading. Processing mode is set to Authentication whatever the flags are, and the account
     * and license flags are set only when overallSuccess is true.
     */
    internal fun activateServices(tokenData: JSONObject, overallSuccess: Boolean, auths: SecureAuthorizations): SecureAuthorizations {
      if (tokenData.has(MOBILE_SERVICES)) {
        val services = tokenData.getString(MOBILE_SERVICES).split(',')
        if (services.contains(OZONE_CONFIG)) {
          Credential.get().auth.nfcReadingAllowed = true
          auths.ozoneAuth = true
        }
        if (services.contains(CHIP_EXTRACT_CONFIG)) {
          Credential.get().auth.nfcReadingAllowed = true
          auths.chipExtract = true
        }
      }
      Credential.get().auth.documentProcessingMode = ProcessingMode.Authentication
      auths.processingMode = ProcessingMode.Authentication
      if (overallSuccess) {
        Credential.get().auth.accountStatus = true
        Credential.get().auth.licenseKeyActivated = true
        auths.basicAuth = true
      }
      return auths
    }

    /**
     * Each package gets its own callback that counts completions, whether success or failure. When
     * the count reaches packages.size, the caller's callback is called once. For example, with
     * three packages where one fails, its errors are gathered and the third completion sends
     * onInitializeFailed with that list.
     */
    internal fun initializePackages(context: Context, packages: List<INorrilinPackage>?, callback: INorrilinPackageCallback?) {
      if (packages != null) {
        val errors = ArrayList<Error>()
        var finishCounter = 0
        for (iap in packages) {
          val credential = Credential.get()
          iap.initialize(credential, context, object : INorrilinPackageCallback {
            override fun onInitializeFailed(error: List<Error>) {
              synchronized(this) {
                finishCounter++
                errors.addAll(error)
                if (finishCounter == packages.size) {
                  isInitializing = false
                  callback?.onInitializeFailed(errors)
                }
              }
            }

            override fun onInitializeSuccess() {
              synchronized(this) {
                finishCounter++
                if (finishCounter == packages.size) {
                  // A package that succeeds last still leads to failure if any earlier package
                  // reported errors.
                  if (errors.any()) {
                    isInitializing = false
                    callback?.onInitializeFailed(errors)
                  } else {
                    isInitializing = false
                    callback?.onInitializeSuccess()
                  }
                }
              }
            }
          })
        }
      }
    }

    /**
     * Only the header and body are decoded. The third part must merely be non-empty, and the
     * header must contain kid and alg. Any decode or JSON error is printed and yields null.
     */
    private fun parseToken(token: String?): JSONObject? {
      if (token != null) {
        val tokenParts = token.split('.')
        if (tokenParts.size == 3) {
          try {
            val decodedHeader = Base64.decode(tokenParts[0], Base64.DEFAULT)
            val header = String(decodedHeader, Charset.defaultCharset())
            val decodedBody = Base64.decode(tokenParts[1], Base64.DEFAULT)
            val body = String(decodedBody, Charset.defaultCharset())
            val headerJson = JSONObject(header)
            val bodyJson = JSONObject(body)
            if (headerJson.has("kid") && headerJson.has("alg") && tokenParts[2].isNotEmpty()) {
              return bodyJson
            }
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
      }
      return null
    }

    @JvmStatic
    fun isValidAcasEndpoint(acasEndpoint: String): Boolean {
      for (validEndpoint in listOfAcceptableAcas) {
        if (acasEndpoint.endsWith(validEndpoint)) {
          return true
        }
      }
      return false
    }

  }
}
