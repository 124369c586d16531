/*
 * Callbacks a swipe-enabled list reports to: items opening, closing and moving, taps and long taps
 * on front and back views, dismissals, choice-mode changes and reaching the first or last item.
 * onChangeSwipeMode returns an int per position.
 */
package util.utilities;

import android.widget.ListAdapter;

public interface SwipeListViewListener {

	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onListChanged();

	void onMove(int position, float x);

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onClickFrontView(int position);

	void onLongClickFrontView(ListAdapter mAdapter, int position);

	void onClickBackView(int position);

	void onDismiss(int[] reverseSortedPositions);

	int onChangeSwipeMode(int position);

	void onChoiceChanged(int position, boolean selected);

	void onChoiceStarted();

	void onChoiceEnded();

	void onFirstListItem();

	void onLastListItem();

}
