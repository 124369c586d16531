/*
 * Callback receiving one String through setEFaxNumber, returning nothing.
 */
package interfaces;

public interface OnSetEFaxListener {
    void setEFaxNumber(String eFaxNumber);
}
