// Stand-in for smack-android's initializer (smack-android 4.4 is not served): Smack starts it by this name on Android.
// It gives Smack the platform's Base64 (SASL and entity capabilities need it) and a strict host name check of the
// server's TLS certificate (Smack refuses TLS without one).
package org.jivesoftware.smack.android;

import android.util.Base64;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.initializer.SmackInitializer;
import org.jivesoftware.smack.util.stringencoder.Base64UrlSafeEncoder;
import org.jivesoftware.smack.util.stringencoder.StringEncoder;

public class AndroidSmackInitializer implements SmackInitializer {

    @Override
    public List<Exception> initialize() {
        SmackConfiguration.setDefaultHostnameVerifier(STRICT);
        org.jivesoftware.smack.util.stringencoder.Base64.setEncoder(new org.jivesoftware.smack.util.stringencoder.Base64.Encoder() {
            @Override
            public byte[] decode(String string) {
                return Base64.decode(string, Base64.DEFAULT);
            }

            @Override
            public String encodeToString(byte[] input) {
                return Base64.encodeToString(input, Base64.NO_WRAP);
            }

            @Override
            public String encodeToStringWithoutPadding(byte[] input) {
                return Base64.encodeToString(input, Base64.NO_WRAP | Base64.NO_PADDING);
            }

            @Override
            public byte[] encode(byte[] input) {
                return Base64.encode(input, Base64.NO_WRAP);
            }
        });
        Base64UrlSafeEncoder.setEncoder(new StringEncoder<String>() {
            @Override
            public String encode(String string) {
                return Base64.encodeToString(string.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
            }

            @Override
            public String decode(String string) {
                return new String(Base64.decode(string, Base64.URL_SAFE), java.nio.charset.StandardCharsets.UTF_8);
            }
        });
        return null;
    }

    /** The host must be one of the certificate's DNS names (a wildcard stands for one leftmost label). */
    private static final HostnameVerifier STRICT = (host, session) -> {
        try {
            Certificate[] chain = session.getPeerCertificates();
            if (chain.length == 0 || !(chain[0] instanceof X509Certificate) || ((X509Certificate) chain[0]).getSubjectAlternativeNames() == null) {
                return false;
            }
            String want = host.toLowerCase(Locale.ROOT);
            for (List<?> name : ((X509Certificate) chain[0]).getSubjectAlternativeNames()) {
                if (!Integer.valueOf(2).equals(name.get(0))) continue;
                String dns = String.valueOf(name.get(1)).toLowerCase(Locale.ROOT);
                if (dns.equals(want) || (dns.startsWith("*.") && want.indexOf('.') > 0 && want.substring(want.indexOf('.')).equals(dns.substring(1)))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    };
}
