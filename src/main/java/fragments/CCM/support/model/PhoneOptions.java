/*
 * Lists four kinds of phone key: home, mobile, work and fax.
 */
package fragments.CCM.support.model;

public enum PhoneOptions {
    HOME_KEY,
    MOBILE_KEY,
    WORK_KEY,
    FAX_KEY
}
