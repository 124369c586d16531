/*
 * Builds an HTTP Authorization header value from a Credential: a Bearer token when one is present
 * and the call is not for a health card, otherwise Basic with Base64-encoded user name and
 * password, optionally prefixed by the subscription.
 */
package com.norrilin.acuantcommon.helper

import android.util.Base64

import com.norrilin.acuantcommon.model.Credential

object CredentialHelper {

    @JvmStatic
    fun getNorrilinAuthHeader(credential: Credential, needsFullBasic: Boolean = true, isHealthCard: Boolean = false): String {

        // With isHealthCard true a present token is ignored and Basic is used.
        return if (null !== credential.token && !isHealthCard) {
            "Bearer ${credential.token}"
        } else if (needsFullBasic) {
            basic(credential.username, credential.password, credential.subscription)
        } else {
            basic(credential.username, credential.password)
        }
    }

    @JvmStatic
    private fun basic(userName: String, password: String, subscription: String? = null): String {
        // The subscription prefix is left out when it is null or empty, or when the user name is
        // longer than 38 characters with ';' at index 37; for example subscription S, user u and
        // password p encode S;u:p.
        return if (subscription == null || subscription == "" || (userName.length > 38 && userName[37] == ';')) {
            "Basic " + Base64.encodeToString("$userName:$password".toByteArray(), Base64.NO_WRAP)
        } else {
            "Basic " + Base64.encodeToString("$subscription;$userName:$password".toByteArray(), Base64.NO_WRAP)
        }

    }
}
