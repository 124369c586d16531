/*
 * Static helpers for binding list item layouts: typed findViewById shortcuts, inflation, text and
 * visibility updates, text styles, compound drawables and colors. Several methods work on a
 * two-label row: a container found by the given id, whose children are looked up as leftLabelTV
 * and rightLabelTV inside it. Because of that nested lookup, the same row layout can appear more
 * than once in one item. Each style setter applies one fixed style resource to every view passed
 * in, and the visibility helpers ignore null or empty arrays.
 */
package util.utilities.listAdapterUtil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.makeramen.roundedimageview.RoundedImageView;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

/**
 * list items utility
 */

public class ListItemUtil {

    /**
     * Padding used by setTextViewPadding. setCompoundDrawablePadding takes pixels, so 10 means 10
     * px at any screen density. The field is public and mutable, so a change affects every later
     * call.
     */
    public static int TWO_LAYOUT_TV_PADDING = 10;

    /**
     * Textview found
     */
    public static TextView getTV(final View v, final int id) {
        // A plain cast of findViewById: it returns null when no view has the id, and throws
        // ClassCastException if the view found is not a TextView.
        return (TextView) v.findViewById(id);
    }

    public static TextView get2LabelTV(final View v, final int tvReference, boolean isRight) {
        if (isRight) {
            // The container with id tvReference must exist inside v, since the label is searched
            // for inside it.
            return (TextView) v.findViewById(tvReference).findViewById(R.id.rightLabelTV);
        } else {
            return (TextView) v.findViewById(tvReference).findViewById(R.id.leftLabelTV);
        }
    }

    public static void setTextF2LabelTV(final View v, final int tvReference, String text, boolean isRight) {
        TextView tv;
        if (isRight) {
            tv = (TextView) v.findViewById(tvReference).findViewById(R.id.rightLabelTV);
        } else {
            tv = (TextView) v.findViewById(tvReference).findViewById(R.id.leftLabelTV);
        }

        // If the container has no label child of the requested side, the text is left as it was.
        if (tv != null) {
            tv.setText(text);
        }
    }

    public static void setTextF2LabelTVs(final View v, final int tvReference, String leftLabel, String rightLabel) {
        // Nothing at all happens when the right label fails TextUtils.isTextValid, so the row
        // keeps whatever visibility and text it already had.
        if (TextUtils.isTextValid(rightLabel)) {
            View labelTV = v.findViewById(tvReference);

            if (labelTV != null) {
                // The row is made visible before it is filled, so a row hidden earlier, for
                // example by hideView, shows again.
                labelTV.setVisibility(View.VISIBLE);
                TextView leftTV = (TextView) labelTV.findViewById(R.id.leftLabelTV);
                TextView rightTV = (TextView) labelTV.findViewById(R.id.rightLabelTV);

                if (leftTV != null) {
                    leftTV.setText(leftLabel);
                }

                if (rightTV != null) {
                    rightTV.setText(rightLabel);
                }
            }
        }

    }

    public static void setComparingTextFPlanDemographics(final View v, final int tvReference, int textColor, Drawable textBgColor, String leftLabel, String rightLabel) {
        View labelTV = v.findViewById(tvReference);

        if (labelTV != null) {
            labelTV.setVisibility(View.VISIBLE);
            TextView leftTV = (TextView) labelTV.findViewById(R.id.leftLabelTV);
            TextView rightTV = (TextView) labelTV.findViewById(R.id.rightLabelTV);

            if (leftTV != null) {
                leftTV.setText(leftLabel);
            }

            if (rightTV != null) {
                rightTV.setText(rightLabel);

                // Color and background are set only when textColor is -1, and that same value is
                // then passed to setTextColor; any other value leaves the right label's styling
                // unchanged.
                if (textColor == -1) {
                    rightTV.setTextColor(textColor);
                    rightTV.setBackground(textBgColor);
                }
            }
        }
    }

    public static void hideView(final View v, final int layoutVewId) {
        View view = v.findViewById(layoutVewId);
        // The id must exist in v; GONE hides the view and also removes its space from the layout.
        view.setVisibility(View.GONE);
    }

    //for two label tv
    public static void setTextF2LabelTV(final View v, final int tvReference, float weight, String text, boolean isRight) {
        TextView tv;
        // A zero width with a weight makes the parent LinearLayout split its spare width by
        // weight, so labels with weights 1 and 2 get one third and two thirds. These params
        // replace the label's previous ones and assume a LinearLayout parent.
        android.widget.LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
        if (isRight) {
            tv = (TextView) v.findViewById(tvReference).findViewById(R.id.rightLabelTV);
        } else {
            tv = (TextView) v.findViewById(tvReference).findViewById(R.id.leftLabelTV);
        }

        if (tv != null) {
            tv.setText(text);
            tv.setLayoutParams(tvLayoutParams);
        }
    }

    /**
     * ImageView found
     */
    public static ImageView getImgV(final View v, final int id) {
        return (ImageView) v.findViewById(id);
    }

    public static RoundedImageView getRoundImgV(final View v, final int id) {
        return (RoundedImageView) v.findViewById(id);
    }

    /**
     * CheckBox found
     */
    public static CheckBox getCheckBox(final View v, final int id) {
        return (CheckBox) v.findViewById(id);
    }

    /**
     * FrameLayout found.
     */
    public static FrameLayout getFrameLayout(final View v, final int id) {
        return (FrameLayout) v.findViewById(id);

    }

    /**
     * LinearLayout found.
     */
    public static LinearLayout getLinearLayout(final View v, final int id) {
        return (LinearLayout) v.findViewById(id);

    }

    /**
     * RelativeLayout found.
     */
    public static RelativeLayout getRelativeLayout(final View v, final int id) {
        return (RelativeLayout) v.findViewById(id);
    }

    /**
     * General view found
     */
    public static View getView(final View v, final int id) {
        return v.findViewById(id);
    }

    /**
     * Inflates the given layout without attaching it to the parent.
     */
    public static View getInflatedLayout(final Context context, final int id, ViewGroup parent) {
        // The parent is still passed so the root's layout attributes are resolved against it,
        // while adding the view is left to the caller.
        return LayoutUtil.getLayoutInflater(context).inflate(id, parent, false);
    }

    /**
     * Radio Group found.
     */
    public static RadioGroup getRadioGp(final View v, final int id) {
        return (RadioGroup) v.findViewById(id);
    }

    /**
     * Radio Button found.
     */
    public static RadioButton getRadioBtn(final View v, final int id) {
        return (RadioButton) v.findViewById(id);
    }

    /**
     * Button found.
     */
    public static Button getBtn(final View v, final int id) {
        return (Button) v.findViewById(id);
    }

    public static ImageButton getImgBtn(final View v, final int id) {
        return (ImageButton) v.findViewById(id);
    }


    /**
     * Set the appearance of Subtitle style.
     */
    public static void setAppearanceS(final TextView... tvArray) {
        for (TextView tv : tvArray) {
            // Each view gets the style resource in turn; the setters below differ only in which
            // style they apply.
            setTextAppearance(tv, R.style.listItemSubTitle);
        }
    }

    /**
     * Set the appearance of Thirteen style.
     */
    public static void setAppearance13(final TextView... tvArray) {
        for (TextView tv : tvArray) {
            setTextAppearance(tv, R.style.listItemThirteen);
        }
    }

    /**
     * Set the appearance of Title style.
     */
    public static void setAppearanceT(final TextView... tvArray) {
        for (TextView tv : tvArray) {
            setTextAppearance(tv, R.style.listItemTitle);
        }
    }

    /**
     * Set the appearance of Bottom texts style.
     */
    public static void setAppearanceB(final TextView... tvArray) {
        for (TextView tv : tvArray) {
            setTextAppearance(tv, R.style.listItemBottom);
        }
    }

    /**
     * Set the appearance of listItem T style.
     */
    public static void setTTextSize(final TextView... tvArray) {
        for (TextView tv : tvArray) {
            setTextAppearance(tv, R.style.listItemT);
        }
    }

    /**
     * Set the text bold.
     */
    public static void setTextBold(final TextView... tvArray) {
        for (TextView tv : tvArray) {
            // Bold comes from the boldStyle resource, so any other attributes that style defines
            // are applied as well.
            setTextAppearance(tv, R.style.boldStyle);
        }
    }

    /**
     * Set the text normal.
     */
    public static void setTextNormal(final TextView... tvArray) {
        for (TextView tv : tvArray) {
            setTextAppearance(tv, R.style.normalStyle);
        }
    }

    /**
     * Set the appearance of Dates style.
     */
    public static void setAppearanceD(final TextView... tvArray) {
        for (TextView tv : tvArray) {
            setTextAppearance(tv, R.style.listItemDate);
        }
    }

    private static void setTextAppearance(final TextView tv, final int resourceId) {
        // The one-argument setTextAppearance exists from API level 23 on. Every view passed to the
        // style setters must be non-null, since it is used directly here.
        tv.setTextAppearance(resourceId);
    }

    /**
     * To hide views.
     */
    public static void goneViews(final View... views) {
        if (views != null && views.length > 0) {
            // Null and empty arrays are ignored, and null entries are skipped inside
            // updateVisibility.
            updateVisibility(views, true);
        }
    }

    /**
     * To Invisible views.
     */
    public static void invisibleViews(final View... views) {
        if (views != null && views.length > 0) {
            for (View v : views) {
                // INVISIBLE hides the view but keeps its space in the layout, unlike GONE.
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * To update visibility for the given array of views
     */
    private static void updateVisibility(View[] views, boolean hide) {
        for (final View v : views) {
            if (v != null) {
                // hide true maps to GONE and false to VISIBLE; this helper never sets INVISIBLE.
                v.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * To show views.
     */
    public static void showViews(final View... views) {
        if (views != null && views.length > 0) {
            updateVisibility(views, false);
        }
    }

    public static void resetDrawable(TextView tv) {
        // Zero resource ids clear the start, top, end and bottom drawables.
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }

    public static void setRDrawable(TextView tv, int res) {
        // The drawable goes on the end side, which is the right in left-to-right layouts and the
        // left in right-to-left ones; the other three sides are cleared.
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, res, 0);
    }

    public static void setViewSize(ImageView imgV, int size) {
        // Width and height get the same value, which makes the view square; the existing params
        // object is changed in place rather than replaced.
        imgV.getLayoutParams().width = size;
        imgV.getLayoutParams().height = size;
    }

    public static void setLDrawable(TextView tv, int res) {
        // The start-side counterpart of setRDrawable; the other three sides are cleared.
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(res, 0, 0, 0);
    }

    public static int getInt(FragmentActivity activity, int resourceId) {
        // Reads an integer resource through the activity's resources, so activity must be
        // non-null.
        return activity.getResources().getInteger(resourceId);
    }

    public static void setTextViewPadding(TextView... textViewList) {
        if (textViewList != null && textViewList.length > 0) {
            for (TextView tv : textViewList) {
                // This padding is the gap between the text and its compound drawables.
                tv.setCompoundDrawablePadding(TWO_LAYOUT_TV_PADDING);
            }
        }

    }

    public static void setTextColor(Context mContext, int textColorId, TextView... textViewList) {
        if (mContext != null) {
            if (textViewList != null && textViewList.length > 0) {
                for (TextView tv : textViewList) {
                    // The color resource is resolved again for each view; a null context skips the
                    // whole update.
                    tv.setTextColor(ContextCompat.getColor(mContext, textColorId));
                }
            }
        }
    }
}
