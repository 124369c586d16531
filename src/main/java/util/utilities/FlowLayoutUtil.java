/*
 * Builds rounded tag chips inside a FlowLayout: plain text chips, chips for a list of ProblemData
 * titles, and removable chips that carry a cross icon. Spacing is given in dp and converted with
 * GoalUtil.dip2px, and text size is given in sp. setTagsWithCross and addViewWithCross work as a
 * pair. The cross icon carries its chip's text, and tapping it removes that text from the shared
 * list and rebuilds every chip from what is left.
 */
package util.utilities;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.lankton.flowlayout.FlowLayout;

import fragments.CCM.goal.GoalUtil;
import fragments.CCM.problems.models.ProblemData;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListUtil;

public class FlowLayoutUtil {
    public static FlowLayout getFlowLayoutView(View view) {
        return view.findViewById(R.id.flowlayout);
    }

    /**
     * The layout is hidden first and only shown for a valid list, so an empty or invalid list
     * leaves any old chips in place but hidden. Entries whose destination text is empty get no
     * chip, and the rest use 15sp text.
     */
    public static void setHealthConditions(final FragmentActivity activity, FlowLayout flowlayout, ArrayList<ProblemData> healthConditionslist) {
        flowlayout.setVisibility(View.GONE);
        if (ListUtil.isValidList(healthConditionslist)) {
            flowlayout.setVisibility(View.VISIBLE);
            flowlayout.removeAllViews();
            for (ProblemData model : healthConditionslist) {
                String title = TextUtils.getValidText(model.destination);
                if (!title.isEmpty()) {
                    addView(activity, 15, flowlayout, title);
                }
            }
        }
    }

    /**
     * The id parameter is used as the text size in sp. A null context adds nothing. Each chip gets
     * 3dp side margins and 10dp by 5dp padding.
     */
    public static void addView(Context context, int id, FlowLayout container, String text) {
        if (context != null) {
            final ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(GoalUtil.dip2px(context, 3), 0,
                    GoalUtil.dip2px(context, 3), 0);
            TextView view = new TextView(context);
            view.setPadding(GoalUtil.dip2px(context, 10), GoalUtil.dip2px(context, 5),
                    GoalUtil.dip2px(context, 10), GoalUtil.dip2px(context, 5));
            view.setTextColor(ContextCompat.getColor(context, R.color.cyan_dark));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, id);
            view.setText(text);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setBackgroundResource(R.drawable.bg_tag);
            container.addView(view, layoutParams);
        }
    }

    public static void setTagsWithCross(Context context, FlowLayout flowlayout, final ArrayList<String> tagList, View.OnClickListener onClickListener) {
        if (flowlayout != null) {
            flowlayout.removeAllViews();
        }
        // The layout is emptied before the validity check, so an empty or null list still clears
        // the old chips.
        if (flowlayout == null || !ListUtil.isValidArrayList(tagList) || context == null)
            return;
        flowlayout.removeAllViews();
        for (String tag : tagList) {
            flowlayout.setVisibility(View.VISIBLE);
            // A tap reads the text from the tapped cross's tag and removes the first equal entry
            // from the caller's own list, as ArrayList.remove(Object) does. It then rebuilds all
            // chips from the shortened list and only then notifies the outer listener with the
            // tapped view. Example: tags [a, b, a] and a tap on either a leaves [b, a].
            addViewWithCross(context, 15, flowlayout, tag, v -> {
                final String text = (String) v.getTag();
                if (text != null) {
                    tagList.remove(text);
                    setTagsWithCross(context, flowlayout, tagList, onClickListener);
                    onClickListener.onClick(v);
                }
            });
        }
    }

    public static void addViewWithCross(Context context, int id,
                                        FlowLayout container, String text, View.OnClickListener onClickListener) {
        if (context != null) {
            final ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(GoalUtil.dip2px(context, 3), 0,
                    GoalUtil.dip2px(context, 3), 0);
            LinearLayout mLinearLayout = new LinearLayout(context);
            TextView view = new TextView(context);
            final ImageView imageView = new ImageView(context);
            // The tag holds the chip text for the click handler in setTagsWithCross; the cross
            // stays hidden unless a listener is given.
            imageView.setTag(TextUtils.getValidText(text));
            imageView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.cross);
            // Text first, then icon, side by side in the default horizontal LinearLayout.
            mLinearLayout.addView(view);
            mLinearLayout.addView(imageView);
            mLinearLayout.setPadding(GoalUtil.dip2px(context, 10), GoalUtil.dip2px(context, 5),
                    GoalUtil.dip2px(context, 10), GoalUtil.dip2px(context, 5));
            view.setTextColor(ContextCompat.getColor(context, R.color.cyan_dark));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, id);
            view.setText(text);
            mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            if (onClickListener != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(onClickListener);

            }
            mLinearLayout.setBackgroundResource(R.drawable.bg_tag);
            container.addView(mLinearLayout, layoutParams);
        }
    }
}
