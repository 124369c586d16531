/*
 * Dismisses dialog fragments by tag, tests whether a fragment of a given class is among a
 * fragment's children, and toggles a view's visibility. Each method swallows any exception and
 * then does nothing or returns false.
 */
package util.utilities;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.HomeFragment;

import java.util.List;

import util.utilities.listAdapterUtil.ListUtil;

public class FragmentUtil {
    /**
     * HOME's string form is the fully qualified HomeFragment class name, the form that the
     * class-name comparisons below expect.
     */
    public enum TAG {
        HOME {
            @Override
            public String toString() {
                return HomeFragment.class.getName();
            }
        }
    }


    public static void dismissDialogFragment(Fragment mFragment, String fragTag) {
        try {
            List<Fragment> fragments = mFragment.getChildFragmentManager().getFragments();
            if (ListUtil.isValidList(fragments)) {
                for (Fragment fragment : fragments) {
                    String fragName = fragment.getClass().getName();
                    // A dialog is dismissed only when a child's class name equals fragTag and a
                    // fragment is also found under that tag, so the dialog must have been added
                    // with its class name as its tag. The loop stops after the first dismissal. A
                    // fragment that is not a DialogFragment throws ClassCastException, which is
                    // swallowed.
                    if (TextUtils.areTwoStringEqual(fragName, fragTag)) {
                        Logger.log("Fragments are same");
                        Fragment frag = mFragment.getChildFragmentManager().findFragmentByTag(fragTag);
                        if (frag != null) {
                            DialogFragment df = (DialogFragment) frag;
                            df.dismiss();
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

    }

    public static void dismissDialogFragmentAct(FragmentActivity mActivity, String tag) {
        try {
            // Looks only in the activity's own fragment manager, by tag alone.
            Fragment frag = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
            if (frag != null) {
                DialogFragment df = (DialogFragment) frag;
                df.dismiss();
            }
        } catch (Exception ex) {
        }

    }

    public static void handleKeyboard(AQuery aq, boolean showPad, int viewID) {
        if (aq == null) {
            return;
        }
        // When the keyboard is shown the view is hidden, and when it is hidden the view is shown.
        if (showPad) {
            aq.id(viewID).gone();
        } else {
            aq.id(viewID).visible();
        }
    }

    public static boolean isFargAlreadyInStack(Fragment fargmnt, String frag) {
        try {
            List<Fragment> fragments = fargmnt.getChildFragmentManager().getFragments();
            if (ListUtil.isValidList(fragments)) {
                for (Fragment fragment : fragments) {
                    String fragName = fragment.getClass().getName();
                    if (TextUtils.areTwoStringEqual(fragName, frag)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
