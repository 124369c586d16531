/*
 * Renders an ordered list of styled text pieces as one spannable string in a TextView. display
 * joins the pieces' text, then walks the list again, setting each piece's spans over its own
 * character range before calling setText. Each add helper appends one preset Piece and re-renders
 * the whole list, so successive calls accumulate text until reset clears it. Pieces come from
 * Piece.Builder, whose default absolute size is read from a static field that every newly
 * constructed view overwrites with its own text size.
 */
package util.utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class DocToMeTextView extends TextView {


    /**
     * Order here is display order; reset recreates the list, and it is never null after
     * construction.
     */
    private List<Piece> mPieces;
    /**
     * A scale of 1 gives a RelativeSizeSpan that leaves the size unchanged.
     */
    private static float DEFAULT_RELATIVE_TEXT_SIZE = 1F;

    /**
     * Static and shared by all instances: init overwrites it with the text size of the most
     * recently constructed view, and each Builder copies it when it is created.
     */
    private static int DEFAULT_ABSOLUTE_TEXT_SIZE;
    private static int DEFAULT_ABSOLUTE_TEXT_HEIGHT;
    public boolean isLineDraw;

    public DocToMeTextView(Context context) {
        super(context);
        init();
    }

    public DocToMeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DocToMeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPieces = new ArrayList<>();
        // getTextSize returns pixels as a float; the value is truncated to int here.
        DEFAULT_ABSOLUTE_TEXT_SIZE = (int) getTextSize();
    }

    public void addPiece(@NonNull Piece aPiece) {
        mPieces.add(aPiece);
    }

    public void addPiece(@NonNull Piece aPiece, int newPosition) {
        // The index must lie from 0 to the list size, as for List.add. Here, in replacePieceAt and
        // in removePiece, an index outside that range throws IndexOutOfBoundsException, unlike
        // getPiece.
        mPieces.add(newPosition, aPiece);
    }

    public void replacePieceAt(int position, @NonNull Piece newPiece) {
        mPieces.set(position, newPiece);
    }

    public void removePiece(int position) {
        mPieces.remove(position);
    }

    @Nullable
    public Piece getPiece(int position) {
        // Returns null instead of throwing for an out-of-range index.
        if ((position >= 0) && (position < mPieces.size())) {
            return mPieces.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, add);
    }

    public void display() {

        // Pieces are joined first so that every span range indexes into one string.
        StringBuilder rawString = new StringBuilder();
        for (Piece piece : mPieces) {
            rawString.append(piece.text);
        }


        // Running start offset: with pieces "Age: " and "42", the first covers 0 to 5 and the
        // second covers 5 to 7.
        int hold = 0;
        SpannableString finalString = new SpannableString(rawString.toString());

        for (Piece piece : mPieces) {
            // Pieces with null text get no spans and do not advance the offset.
            if (piece != null && piece.text != null) {
                applySpannablesTo(piece, finalString, hold, (hold + piece.text.length()));
                hold += piece.text.length();
            }
        }
        // Replaces any text set earlier, so edits to pieces, including Piece.setText, show only
        // after display runs again.
        setText(finalString);
    }

    private void applySpannablesTo(@NonNull Piece aPiece, @NonNull SpannableString finalString, int start, int end) {
        if (aPiece.subscript) {
            finalString.setSpan(new SubscriptSpan(), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (aPiece.superscript) {
            finalString.setSpan(new SuperscriptSpan(), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (aPiece.strike) {
            finalString.setSpan(new StrikethroughSpan(), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (aPiece.underline) {
            finalString.setSpan(new UnderlineSpan(), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Style, absolute size, relative size and text color are set on every piece; the flags
        // above add their spans only when set.
        finalString.setSpan(new StyleSpan(aPiece.style), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalString.setSpan(new AbsoluteSizeSpan(aPiece.textSize), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalString.setSpan(new RelativeSizeSpan(aPiece.textSizeRelative), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalString.setSpan(new ForegroundColorSpan(aPiece.textColor), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Color.WHITE, the Builder default, is 0xFFFFFFFF, which is -1 as an int, so pieces with
        // no explicit background, or with "#FFFFFF", get no BackgroundColorSpan.
        if (aPiece.backgroundColor != -1) {
            finalString.setSpan(new BackgroundColorSpan(aPiece.backgroundColor), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void reset() {
        if (mPieces != null && !mPieces.isEmpty()) {
            // Always leaves a new empty list and empty text, whether or not any pieces existed.
            mPieces.clear();
            mPieces = null;
        }
        mPieces = new ArrayList<>();
        setText("");
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // Any max-lines setting also truncates the text with a trailing ellipsis.
        super.setEllipsize(android.text.TextUtils.TruncateAt.END);
    }

    /**
     * Each helper appends one piece and redraws all pieces, so calling addBoldText twice shows
     * both texts.
     */
    public void addBoldText(String aText) {
        addPiece(new Piece.Builder(aText)
                .style(Typeface.BOLD)
                .textColor(Color.parseColor("#FFFFFF"))
                .build());
        display();
    }

    public void addBoldBlueText(String text) {
        addPiece(new Piece.Builder(text)
                .style(Typeface.BOLD)
                .textColor(Color.parseColor("#4d62ff"))
                .textSize(20)
                .build());
        display();
    }

    public void addBoldUnderlineText(String aText) {
        addPiece(new Piece.Builder(aText)
                .style(Typeface.BOLD)
                .underline()
                .textColor(Color.parseColor("#FFFFFF"))
                .build());
        display();
    }

    public void addNormalText(String aText) {
        addPiece(new Piece.Builder(aText)
                .style(Typeface.NORMAL)
                .textColor(Color.parseColor("#FAFAFA"))
                .build());
        setLineSpacing(1.2F, 1);
        display();
    }

    public void addNormalTextWithLine(String aText) {
        addPiece(new Piece.Builder(aText)
                .style(Typeface.NORMAL)
                .textColor(Color.parseColor("#FAFAFA"))
                .build());
        setLineSpacing(1.2F, 1);
        display();
    }

    public void addNormalUnderlineText(String aText) {
        addPiece(new Piece.Builder(aText)
                .style(Typeface.NORMAL)
                .underline()
                .textColor(Color.parseColor("#FFFFFF"))
                .build());
        display();
    }

    public void addNormalTextForPatient(String aText) {
        addPiece(new Piece.Builder(aText)
                .style(Typeface.NORMAL)
                .textColor(Color.parseColor("#6E6E6E"))
                .build());
        setLineSpacing(1.2F, 1);
        display();
    }

    public void addNormalBlackText(String aText) {
        addPiece(new Piece.Builder(aText)
                .style(Typeface.NORMAL)
                .textColor(Color.parseColor("#000000"))
                .build());
        setLineSpacing(1.2F, 1);
        display();
    }

    /**
     * Both color strings go through Color.parseColor, which throws IllegalArgumentException for
     * strings it cannot parse.
     */
    public void addNormalTextWithColor(String text, String bgColor, String textColor) {
        addPiece(new Piece.Builder(text)
                .style(Typeface.NORMAL)
                .textColor(Color.parseColor(textColor))
                .backgroundColor(Color.parseColor(bgColor))
                .setPadding(2, 2, 2, 2)
                .setWidth(200)
                .build());
        display();
    }

    public void addBoldWhiteText(String text) {
        addPiece(new Piece.Builder(text)
                .style(Typeface.BOLD)
                .textColor(Color.parseColor("#FFFFFF"))
                .setPadding(2, 2, 2, 2)
                .setWidth(200)
                .build());
        display();
    }

    public void addNormalUnderlineTextForPatient(String text_number) {
        addPiece(new Piece.Builder(text_number)
                .style(Typeface.NORMAL)
                .underline()
                .textColor(Color.parseColor("#6E6E6E"))
                .build());
        display();
    }

    public void addCustomText(String aText, int style, int color, int size) {
        addPiece(new Piece.Builder(aText)
                .style(style)
                .textColor(color)
                .build());
        display();
    }

    public void addNormalTextHeight(String aText) {
        addPiece(new Piece.Builder(aText)
                .style(Typeface.NORMAL)
                .textColor(Color.parseColor("#6E6E6E"))
                .build());
        display();
    }

    public void addBoldTextForPatient(String aText) {
        addPiece(new Piece.Builder(aText)
                .style(Typeface.BOLD)
                .textColor(Color.parseColor("#8f9399"))
                .build());
        display();

    }

    /**
     * Appends rather than replaces, so call reset first to show only this text.
     */
    public void setEmptyText(String text) {
        addPiece(new Piece.Builder(text)
                .style(Typeface.BOLD)
                .textColor(Color.parseColor("#8f9399"))
                .build());
        display();
    }

    public static class Piece {
        /**
         * Defaults are black text, a white background (which yields no background span), normal
         * style, relative scale 1, and an absolute size taken from DEFAULT_ABSOLUTE_TEXT_SIZE at
         * creation time.
         */
        public static class Builder {
            private final String text;
            /**
             * Read when the Builder is constructed, so it reflects the last DocToMeTextView
             * initialized before that point.
             */
            private int textSize = DEFAULT_ABSOLUTE_TEXT_SIZE;
            private int width;
            private int textColor = Color.BLACK;
            private int backgroundColor = Color.WHITE;
            private float textSizeRelative = DEFAULT_RELATIVE_TEXT_SIZE;
            private int style = Typeface.NORMAL;
            private boolean underline = false;
            private boolean strike = false;
            private boolean superscript = false;
            private boolean subscript = false;
            private int height = DEFAULT_ABSOLUTE_TEXT_HEIGHT;
            private int pTop = 0;
            private int pBottom = 0;
            private int pLeft = 0;
            private int pRight = 0;

            public Builder(@NonNull String aText) {
                text = aText;
            }

            @NonNull
            public Builder textSize(int sp) {
                textSize = sp;
                return this;
            }

            @NonNull
            public Builder setHeight(int height) {
                this.height = height;
                return this;
            }

            @NonNull
            public Builder setWidth(int width) {
                this.width = width;
                return this;
            }

            @NonNull
            public Builder textColor(int textColor) {
                this.textColor = textColor;
                return this;
            }

            @NonNull
            public Builder backgroundColor(int backgroundColor) {
                this.backgroundColor = backgroundColor;
                return this;
            }

            /**
             * A multiplier where 1 leaves the size unchanged; it is applied through
             * RelativeSizeSpan on top of the absolute size.
             */
            @NonNull
            public Builder textSizeRelative(float percentage) {
                this.textSizeRelative = percentage;
                return this;
            }

            @NonNull
            public Builder setPaddingTop(int top) {
                pTop = top;
                return this;
            }

            @NonNull
            public Builder style(int aStyle) {
                style = aStyle;
                return this;
            }

            @NonNull
            public Builder underline() {
                underline = true;
                return this;
            }

            @NonNull
            public Builder strike() {
                strike = true;
                return this;
            }

            @NonNull
            public Builder superscript() {
                superscript = true;
                return this;
            }

            @NonNull
            public Builder subscript() {
                subscript = true;
                return this;
            }

            @NonNull
            public Builder setPadding(int left, int top, int right, int bottom) {
                this.pLeft = left;
                this.pTop = top;
                this.pRight = right;
                this.pBottom = bottom;
                return this;
            }

            @NonNull
            public Piece build() {
                return new Piece(this);
            }
        }

        private final int textSize;
        private final int width;
        private final int textColor;
        private final int backgroundColor;
        private final float textSizeRelative;
        private final int style;
        private final boolean underline;
        private final boolean superscript;
        private final boolean subscript;
        private final boolean strike;
        private final int height;
        private final int pTop;
        private final int pBottom;
        private final int pLeft;
        private final int pRight;
        private String text;

        /**
         * Copies every builder field, so later builder calls do not change a Piece that is already
         * built.
         */
        public Piece(@NonNull Builder builder) {
            text = builder.text;
            textSize = builder.textSize;
            textColor = builder.textColor;
            backgroundColor = builder.backgroundColor;
            textSizeRelative = builder.textSizeRelative;
            style = builder.style;
            underline = builder.underline;
            superscript = builder.superscript;
            subscript = builder.subscript;
            strike = builder.strike;
            height = builder.height;
            pTop = builder.pTop;
            pBottom = builder.pBottom;
            pLeft = builder.pLeft;
            pRight = builder.pRight;
            width = builder.width;
        }

        /**
         * Text is the only mutable field; the view must run display again to show the change, and
         * span ranges then follow the new length.
         */
        public void setText(String text) {
            this.text = text;
        }
    }
}
