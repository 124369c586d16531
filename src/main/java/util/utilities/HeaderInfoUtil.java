/*
 * Fills summary headers by setting title text, zeroing header margins and showing a review icon.
 * The icon's tag records whether the section counts as reviewed, and a click on it toasts that
 * state.
 */
package util.utilities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;

import org.evsarix.carecinch.R;

public class HeaderInfoUtil {
    /**
     * Set the title of the header
     */
    public static void setHeaderTitle(AQuery mAQuery, int textViewId, String title) {
        mAQuery.id(textViewId).text(title);
    }

    /**
     * Clear the margins of the header
     */
    public static void setHeaderPadding(TextView headerTV) {
        ((LinearLayout.LayoutParams)headerTV.getLayoutParams()).setMargins(0, 0, 0, 0);
    }

    /**
     * Set title for selected section
     */
    public static void setSectionTitle(final FragmentActivity context, View tempView, String sectionTitle) {
        // When TextUtils.isValidValues rejects the title, neither the title nor the review icon is
        // shown.
        if(TextUtils.isValidValues(sectionTitle)) {
            TextView sectionTV = tempView.findViewById(R.id.summarySectionTV);
            sectionTV.setVisibility(View.VISIBLE);
            sectionTV.setText(sectionTitle);
            // setHeaderPadding casts the layout params to LinearLayout.LayoutParams, so
            // summarySectionTV must sit inside a LinearLayout.
            setHeaderPadding(sectionTV);

            ImageView reviewImgv = tempView.findViewById(R.id.summaryReviewedImgView);
            // Passing 0 lets AWVUtil.markItemReviewed choose the icon from the section title.
            setSummaryReviewView(context, reviewImgv, sectionTitle, 0);
        }
    }

    public static void setSummaryReviewView(final FragmentActivity context, ImageView reviewImgv, String sectionTitle, int image) {
        reviewImgv.setVisibility(View.VISIBLE);
        if(image == 0) {
            image = AWVUtil.markItemReviewed(sectionTitle);
        }

        // Tag 0 marks the alert drawable as not reviewed, and 1 marks any other image. The
        // listener reads the tag at click time, so tag 1 toasts "This section is reviewed by
        // Provider" and tag 0 inserts " not " instead.
        if(image == R.drawable.aw_summary_alert) {
            reviewImgv.setTag(0);
        }
        else {
            reviewImgv.setTag(1);
        }

        reviewImgv.setImageResource(image);
        reviewImgv.setOnClickListener(view -> {
            int review = TextUtils.getIntegerValue(view.getTag().toString());
            ToastUtil.getInstance().showToastMsg(context, String.format("This section is%sreviewed by Provider", (review==1)? " ":" not "));
        });
    }
}
