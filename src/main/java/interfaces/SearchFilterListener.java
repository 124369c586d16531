/*
 * Callback receiving a FlowLayout and two TextViews in one onAppliedFiltersEvent call.
 */
package interfaces;

import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

public interface SearchFilterListener {
    void onAppliedFiltersEvent(FlowLayout mainFlowLayout, TextView tvSelectedFilters, TextView appliedFiltersLayout);
}
