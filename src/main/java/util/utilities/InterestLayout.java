package util.utilities;

import android.content.Context;
import android.util.AttributeSet;

import cn.lankton.flowlayout.FlowLayout;

/**
 * The chips of tags or conditions, wrapped onto as many rows as they need.
 */
public class InterestLayout extends FlowLayout {

    public InterestLayout(Context context) {
        super(context);
    }

    public InterestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
