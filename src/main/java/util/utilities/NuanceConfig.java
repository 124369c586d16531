/*
 * Holds two publicly writable static strings, each an HTTPS server base address.
 */
package util.utilities;

public class NuanceConfig {
    public static String LIVE_SPEECH360_SERVER_URL = "https://sas-beta.nuancehdp.com";
    public static String LIVE_SPEECH360_STAG_SERVER_URL = "https://sas-staging.nuancehce.com";
}
