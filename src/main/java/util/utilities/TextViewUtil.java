/*
 * Finds the left or right label TextView inside the child container resId within view. If no such
 * container exists, the chained call throws NullPointerException.
 */
package util.utilities;

import android.view.View;
import android.widget.TextView;

import org.evsarix.carecinch.R;

public class TextViewUtil {

    public static TextView getLeftView(View view, int resId) {
        return (TextView) view.findViewById(resId).findViewById(R.id.leftLabelTV);
    }

    public static TextView getRightView(View view, int resId) {
        return (TextView) view.findViewById(resId).findViewById(R.id.rightLabelTV);
    }

}
