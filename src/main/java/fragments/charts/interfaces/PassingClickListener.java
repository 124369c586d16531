/*
 * Callback that hands a clicked lab category onward, flagged when the click comes from a scroll
 * button.
 */
package fragments.charts.interfaces;

import fragments.charts.models.LabCategory;

public interface PassingClickListener {

	void passingClick(LabCategory labCategory, boolean isScrollButtonAction);

}
