package util.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import org.evsarix.carecinch.R;

/**
 * One address chip in a token field, with a cross to remove it.
 */
public class TokenTextView extends AppCompatTextView {

    public TokenTextView(Context context) {
        super(context);
    }

    public TokenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCrossImg() {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_black, 0);
    }
}
