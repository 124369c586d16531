/*
 * Single-method callback handing a chosen item back as a String.
 */
package communication.uiinterface;

public interface AttachItemClickListener {
    void onItemSelected(String item);
}
