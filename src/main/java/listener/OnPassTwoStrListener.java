/*
 * Callback interface that receives two strings, an id and a selected value.
 */
package listener;

public interface OnPassTwoStrListener {

    void setSelectedStr(String secQnsId, String selectedStr);
}
