/*
 * Reports a move of one item from an old position to a new one.
 */
package util.utilities.navDrawer;

public interface CallbackItemTouch {

	void itemTouchOnMove(int oldPosition, int newPosition);
}
