/*
 * Callback that receives a fax number together with a name string.
 */
package fragments.Fax.listeners;

public interface SetFaxNumberListener {
    void setFaxNumber(String number, String name);
}
