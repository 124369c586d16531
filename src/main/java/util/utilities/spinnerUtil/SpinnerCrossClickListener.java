/*
 * Single no-argument callback that implementers run when the cross is clicked.
 */
package util.utilities.spinnerUtil;

public interface SpinnerCrossClickListener {
    void onCrossClicked();
}
