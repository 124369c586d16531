/*
 * Callback that receives the SpinnerItem an implementer reports as clicked.
 */
package util.utilities.spinnerUtil;

public interface SpinnerItemClickListener {
    void onItemClicked(SpinnerItem spinnerItem);
}
