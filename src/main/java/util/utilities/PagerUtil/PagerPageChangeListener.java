/*
 * Declares a callback that receives the fragment of the page that was selected.
 */
package util.utilities.PagerUtil;

import androidx.fragment.app.Fragment;

public interface PagerPageChangeListener {
    void onPageSelected(Fragment fragment);
}
