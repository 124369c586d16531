/*
 * Single-method callback whose crossClicked() takes no arguments and returns nothing.
 */
package util.utilities;

public interface DateCrossListener {
    void crossClicked();
}
