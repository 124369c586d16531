/*
 * Callback receiving a String input value and an int selection code.
 */
package interfaces;

public interface DialogInputCallBack {
    void passClickedPosition(String inputValue, int which);
}
