/*
 * Drives the applied-filters panel found under R.id.filter_View through an AQuery. The panel has a
 * title reading "Filters Applied (n)", a description line, an arrow image and a FlowLayout of
 * filter chips. showAppliedFilters rebuilds the chips, sizes the title and wires the arrow to
 * setArrowImg, which flips the chip area between shown and hidden. setFiltersUI then shows or
 * hides the arrow, description and chips by whether the count is above zero. performClearResults
 * wipes the chips but keeps the count in the title.
 */
package util.utilities;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import interfaces.SearchFilterListener;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class FilterUtil {
    private final static String APPLIED_FILTERS = "Filters Applied";

    /**
     * Returns null for a null AQuery, so callers need only test this one result.
     */
    private static View getLayout(AQuery aQuery) {
        return aQuery == null ? null : aQuery.id(R.id.filter_View).getView();
    }

    public static void setFiltersUI(AQuery aQuery, int results) {
        if (getLayout(aQuery) == null) return;
        TextView tvDescription = getLayout(aQuery).findViewById(R.id.tvDescripton);
        ImageView showHideImg = getLayout(aQuery).findViewById(R.id.showHideImg);
        FlowLayout flowLayout = getLayout(aQuery).findViewById(R.id.flowlayout);
        // setArrowImg flips the chip area and picks the arrow from its previous state, then the
        // lines below force visibility from the count. Example: results 3 with the chips hidden
        // sets the up arrow and shows them; results 0 with the chips shown sets the down arrow,
        // then hides the arrow, description and chips.
        setArrowImg(aQuery, flowLayout);
        if (showHideImg != null && tvDescription != null) {
            showHideImg.setVisibility(isFilterApplied(results) ? View.VISIBLE : View.GONE);
            tvDescription.setVisibility(isFilterApplied(results) ? View.VISIBLE : View.GONE);
            flowLayout.setVisibility(isFilterApplied(results) ? View.VISIBLE : View.GONE);
        }
    }


    public static void performClearResults(AQuery aQuery, int results, String direction) {
        if (aQuery == null || getLayout(aQuery) == null) {
            return;
        }
        // Nothing changes unless NumberUtil.isPositiveNo accepts results. The case-listing
        // direction keeps its chips but still gets the title and empty-view update. Example:
        // results 2 from another screen clears and hides the chips, reruns setFiltersUI and sets
        // the title to "Filters Applied (2)".
        if (NumberUtil.isPositiveNo(results)) {
            FlowLayout flowLayout = getLayout(aQuery).findViewById(R.id.flowlayout);
            if (flowLayout != null && !TextUtils.areTwoStrEqIgnore(direction, "direction_case_listing")) {
                flowLayout.removeAllViews();
                flowLayout.setVisibility(View.GONE);
                setFiltersUI(aQuery, results);
            }
            setTitleTxt(aQuery, results);
            Util.setListViewEmptyViewText(aQuery, "");
        }
    }

    private static void setTitleTxt(AQuery aQuery, int results) {
        View layout = getLayout(aQuery);
        if (layout == null) return;
        TextView title = layout.findViewById(R.id.tvTitle);
        if (title != null)
            title.setText(APPLIED_FILTERS + " (" + results + ")");

    }

    public static void setTitleTxt(AQuery aQuery, String title) {
        View layout = getLayout(aQuery);
        if (layout == null) return;
        TextView txtView = layout.findViewById(R.id.tvTitle);
        if (txtView != null)
            txtView.setText(TextUtils.getValidText(title));
    }


    public static void setIcon(AQuery aQuery, ArrayList<String> filter) {
        View layout = getLayout(aQuery);
        if (layout == null) return;
        ImageView showHideImg = layout.findViewById(R.id.showHideImg);
        final TextView mTitle = layout.findViewById(R.id.tvTitle);
        if (showHideImg != null) {
            showHideImg.setImageResource(R.drawable.search_icon);
            ListItemUtil.showViews(showHideImg);
            // The icon forwards its tap to the title with performClick, so the title's click
            // handler also serves the icon.
            showHideImg.setOnClickListener(v -> {
                if (mTitle != null) {
                    mTitle.performClick();
                }

            });
        }

    }

    public static void setTitleUI(AQuery aQuery, int results) {
        View layout = getLayout(aQuery);
        if (layout == null) return;
        TextView mTitle = layout.findViewById(R.id.tvTitle);
        if (mTitle == null) return;
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setTitleTxt(aQuery, results);
        // setMargins takes pixels, not dp. The weight of 1 only counts when the title sits in a
        // LinearLayout, where it lets the title take the spare width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 25, 25, 25);
        layoutParams.weight = 1;
        mTitle.setLayoutParams(layoutParams);
    }

    public static void setFlowLayout(FlowLayout mFlowLayout,
                                     ArrayList<String> list) {
        if (mFlowLayout == null || list == null) {
            return;
        }
        // Appends without clearing, so callers remove old chips first; each chip uses 13sp text.
        for (String str : list) {
            FlowLayoutUtil.addView(mFlowLayout.getContext(), 13, mFlowLayout,
                    str);
        }
    }

    public static void setArrowImg(AQuery aQuery, FlowLayout flowLayout) {
        if (aQuery == null || getLayout(aQuery) == null) return;
        ImageView showHideImg = getLayout(aQuery).findViewById(R.id.showHideImg);
        if (flowLayout != null && showHideImg != null) {
            // Gone counts as collapsed: the up arrow marks the expanded state and the down arrow
            // the collapsed one.
            if (flowLayout.getVisibility() == View.GONE) {
                showHideImg.setImageResource(R.drawable.cyan_arrow_up);
                flowLayout.setVisibility(View.VISIBLE);
            } else {
                showHideImg.setImageResource(R.drawable.cyan_arrow_down);
                flowLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Order matters here. The panel and description are shown and the title is set before the
     * chips are cleared and rebuilt, and the listener is called last so it sees the final chips,
     * title and description.
     */
    public static void showAppliedFilters(final AQuery aq, ArrayList<String> list, SearchFilterListener iSearchFilterListener) {
        if (aq == null) return;
        View view = getLayout(aq);
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
        FlowLayout flowLayout = view.findViewById(R.id.flowlayout);
        TextView tvDescripton = view.findViewById(R.id.tvDescripton);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvDescripton.setVisibility(View.VISIBLE);
        setTitleUI(aq, list.size());
        ImageView rightArrow = view.findViewById(R.id.showHideImg);
        if (flowLayout == null) return;
        flowLayout.removeAllViews();
        if (ListUtil.isValidList(list)) {
            setFiltersUI(aq, list.size());
            setFlowLayout(flowLayout, list);
            if (rightArrow != null) {
                // The handler captures this FlowLayout, so each tap toggles the chips rebuilt
                // here.
                rightArrow.setOnClickListener(v -> setArrowImg(aq, flowLayout));
            }
        } else {
            setFiltersUI(aq, list.size());
        }
        if (iSearchFilterListener != null) {
            iSearchFilterListener.onAppliedFiltersEvent(flowLayout, tvTitle, tvDescripton);
        }
    }

    /**
     * Zero and negative counts both mean no filter is applied.
     */
    private static boolean isFilterApplied(int filterRes) {
        return filterRes > 0;

    }

}
