/*
 * Opens a patient's Vitals tab, taps its trends button and builds the LabTrendsActivity that the
 * tap started. Then it checks that the trends table holds this month's weight and pulse and leaves
 * out an older pulse. Tapping the pulse row must load a single chart point into the LabTrendsModel
 * singleton and relabel the slide button.
 */
package jobs;

import static jobs.VitalsJobTest.fragment;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.Vitals.VitalsListFragment;
import fragments.charts.LabTrendsActivity;
import models.Labs.LabTrendsModel;

/** Job 63: the chart's Vitals tab opens the trends of the last 30 days; a measure's row loads its chart points. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class LabTrendsJobTest {

    @Test
    public void theTrendsTableShowsTheMonthsVitalsAndAMeasuresRowLoadsItsChart() {
        MainActivity main = VitalsJobTest.openChart("Lindqvist", "5003");
        VitalsJobTest.tapTab(main, "Vitals");
        Jobs.settle("the vitals list", () -> fragment(main, VitalsListFragment.class) != null);
        Jobs.tap(fragment(main, VitalsListFragment.class).getView().findViewById(R.id.btnVitalTrends));
        // Robolectric records an activity start without launching it, so the intent is taken from
        // the shadow and the activity is built here.
        LabTrendsActivity trends = Robolectric.buildActivity(LabTrendsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = trends.getWindow().getDecorView();
        // The table has loaded once this month's weight and pulse values appear together.
        Jobs.settle("the trends table", () -> texts(screen).contains("162.0|74.0|"));
        assertTrue(texts(screen).contains("Weight|Pulse|"));
        // No text may equal the older pulse reading, because it falls outside the 30-day window.
        assertFalse("a pulse older than 30 days", texts(screen).contains("88"));
        assertEquals("Slide down", ((TextView) Jobs.seen(screen.findViewById(R.id.btnSlideDown))).getText().toString());

        TableLayout measures = screen.findViewById(R.id.leftHeadersTable);
        // The row at index 1 of the headers table is the pulse measure, as the assertions below
        // confirm.
        Jobs.tap(measures.getChildAt(1));
        Jobs.settle("the pulse chart", () -> !LabTrendsModel.getInstance().response.data.isEmpty());
        assertEquals("74.0", String.valueOf(LabTrendsModel.getInstance().response.data.get(0).values.get(0).getValue()));
        // Exactly one point, because only one pulse lies inside the 30 days.
        assertEquals(1, LabTrendsModel.getInstance().response.data.get(0).values.size());
        assertEquals("Pulse", ((TextView) screen.findViewById(R.id.btnSlideDown)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.noDateFound).getVisibility());
    }
}
