/*
 * Justifies a TextView's text by widening its spaces. After layout, every line except the last
 * gets each interior space replaced by a transparent ImageSpan, sized so the line's letters plus
 * gaps fill the view width. Leading and trailing spaces collapse to zero width, and
 * spacePositionInEnds finds which spaces those are. The spans go on the view's own Spannable when
 * it has one, otherwise on a new SpannableString, which is then set back as the text.
 */
package util.utilities;

import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextJustification {

    public static void justify(final TextView textView) {
        final AtomicBoolean isJustify = new AtomicBoolean(false);

        final String textString = textView.getText().toString();

        final TextPaint textPaint = textView.getPaint();

        final Spannable builder;
        CharSequence textCS = textView.getText();
        if (textCS instanceof Spannable) {
            builder = (Spannable) textCS;
        } else {
            builder = new SpannableString(textString);
        }

        // Posted so it runs after the view has been laid out. Before that, getLayout may be null
        // and getWidth 0.
        textView.post(new Runnable() {
            @Override
            public void run() {

                if (!isJustify.get()) {

                    final int lineCount = textView.getLineCount();
                    final int textViewWidth = textView.getWidth();

                    for (int i = 0; i < lineCount; i++) {

                        int lineStart = textView.getLayout().getLineStart(i);
                        int lineEnd = textView.getLayout().getLineEnd(i);

                        String lineString = textString.substring(lineStart, lineEnd);

                        // The last line is left untouched, so it stays left-aligned instead of
                        // being stretched.
                        if (i == lineCount - 1) {
                            break;
                        }

                        String trimmedLineString = lineString.trim();
                        String removeSpacesString = lineString.replaceAll(" ", "");

                        // Only the non-space glyphs are measured, and the rest of the width is
                        // shared among the interior spaces. Example: width 300, glyphs 240 and 3
                        // spaces inside the trimmed line give 20 px per space.
                        float lineWidth = textPaint.measureText(removeSpacesString);

                        float gapWidth = textViewWidth - lineWidth;
                        int gapCount = trimmedLineString.length() - removeSpacesString.length();
                        float eachGap = gapWidth / (gapCount);

                        Set<Integer> gapsToShift = TextJustification.spacePositionInEnds(lineString);

                        for (int j = 0; j < lineString.length(); j++) {

                            char charAt = lineString.charAt(j);
                            // fully transparent white
                            ColorDrawable colorDrawable = new ColorDrawable(0x00FFFFFF);

                            if (charAt == ' ') {
                                // Spaces at the line's ends get zero width, so they add no visible
                                // gap at the margins.
                                if (gapsToShift.contains(j)) {
                                    colorDrawable.setBounds(0, 0, 0, 0);
                                } else {
                                    colorDrawable.setBounds(0, 0, (int) eachGap, 0);
                                }

                                ImageSpan span = new ImageSpan(colorDrawable);
                                // Span positions are offsets into the whole text, hence lineStart
                                // + j. They line up only while textString has the same characters
                                // as the builder.
                                builder.setSpan(span, lineStart + j, lineStart + j + 1,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                    textView.setText(builder);
                    isJustify.set(true);
                }
            }
        });
    }

    /**
     * Returns the indices of the runs of spaces at the start and end of string. Example: "  ab c
     * " gives {0,1,6,7}, and the space at 4 stays a justified gap. An all-space string returns
     * every index. The backward scan stops before index 0.
     */
    private static Set<Integer> spacePositionInEnds(String string) {
        Set<Integer> positions = new HashSet<>();
        for (int i = 0; i < string.length(); i++) {
            char test = string.charAt(i);
            if (test == ' ') {
                positions.add(i);
            } else {
                break;
            }
        }
        if (positions.size() == string.length()) {
            return positions;
        }
        for (int i = string.length() - 1; i > 0; i--) {
            char test = string.charAt(i);
            if (test == ' ') {
                positions.add(i);
            } else {
                break;
            }
        }
        return positions;
    }
}
