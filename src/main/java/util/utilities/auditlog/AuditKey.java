/*
 * Declares one shared string constant whose value is the key "patient".
 */
package util.utilities.auditlog;

public class AuditKey {
    public static final String PATIENT = "patient";
}
