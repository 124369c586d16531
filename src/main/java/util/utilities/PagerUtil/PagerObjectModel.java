/*
 * Holds one pager page as mutable fields: its title, index and fragment.
 */
package util.utilities.PagerUtil;

import androidx.fragment.app.Fragment;

public class PagerObjectModel {
    public String name;
    public int position;
    public Fragment fragment;
}
