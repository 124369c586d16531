/*
 * Sets up the rich-text editor at R.id.et_message in a given view query and binds the bold, italic
 * and underline buttons to it, all through one eagerly created shared instance.
 */
package util.utilities;

import activities.MainActivity;

import android.graphics.Color;

import com.androidquery.AQuery;

import jp.wasabeef.richeditor.RichEditor;

import org.evsarix.carecinch.R;

public class RichTextUtil {

    private RichEditor mRichEt;
    private AQuery mAQuery;

    private static RichTextUtil mInstance = new RichTextUtil();

    public static RichTextUtil getInstance() {
        return mInstance;
    }

    /**
     * A null query still replaces the stored one. The background colour is read through
     * MainActivity.sMainInstance, which must already be set. The button lambdas read mRichEt when
     * clicked, so a later call that finds another editor makes earlier-bound buttons act on it.
     */
    public void setRichEtSettings(AQuery aQuery) {
        mAQuery = aQuery;
        if (aQuery == null)
            return;
        mRichEt = (RichEditor) aQuery.id(R.id.et_message).getView();

        if (mRichEt == null)
            return;

        mRichEt.setEditorHeight(200);
        mRichEt.setEditorFontSize(22);
        mRichEt.setEditorFontColor(Color.BLACK);
        mRichEt.setEditorBackgroundColor(MainActivity.sMainInstance.getColor(R.color.ui_color_grey_fffafafa));

        int value = 10;
        mRichEt.setPadding(value, value, value, value);
        mRichEt.setPlaceholder("Insert text here...");
        mRichEt.setInputEnabled(true);
        mAQuery.id(R.id.action_bold).getView().setOnClickListener(view -> mRichEt.setBold());

        mAQuery.id(R.id.action_italic).getView().setOnClickListener(view -> mRichEt.setItalic());

        mAQuery.id(R.id.action_underline).getView().setOnClickListener(view -> mRichEt.setUnderline());


    }
}
