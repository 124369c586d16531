/*
 * Carries a date-of-service range as two strings, from and to.
 */
package fragments.ESuperBill.model;

public class CptDosModel {
    public String from;
    public String to;
}
