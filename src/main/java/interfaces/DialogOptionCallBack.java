/*
 * Callback receiving only an int through passClickedPosition, returning nothing.
 */
package interfaces;

public interface DialogOptionCallBack {
    void passClickedPosition(int which);
}
