// Stand-in for com.bluejamesbond.text.DocumentView: a view for justified document text. Its one caller only finds it
// in a layout and sets no text, so it is a plain view here.
package com.bluejamesbond.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DocumentView extends View {

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With no text it takes no room where the layout leaves the size open. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
