/*
 * Callback that receives a single fax number string through onSetFax.
 */
package fragments.Fax.listeners;

public interface OnDefaultFaxSetListener {
    void onSetFax(String faxNumber);
}
