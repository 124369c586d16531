/*
 * Robolectric test that puts a patient in a group from the chart's menu and waits for the
 * summary's colour strip to show that group's colour. It polls the dialog's drop-down until the
 * groups have loaded, picks one and saves. groupDialog returns the dialog fragment only once it
 * has a view, so callers can use requireView.
 */
package jobs;

import static jobs.AddPatientJobTest.dropDown;
import static jobs.AddPatientJobTest.pick;
import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.fragment;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.Patients.NewPatientSummaryFragment;
import fragments.Patients.PatGroupSelectDialogFragment;

/** Job 24: the patient put in a colour group from the chart, whose colour the summary then shows. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class ColorGroupsJobTest {

    @Test
    public void aPatientPutInAGroupShowsTheGroupsColourOnTheSummary() {
        // Opens the chart by patient name and id through the vitals job's helper.
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        settle("the summary", () -> fragment(main, NewPatientSummaryFragment.class) != null);
        shadowOf(main).clickMenuItem(R.id.item_pat_group);
        // The dialog, an adapter on its drop-down, and at least one entry are all required, since
        // the groups load after the dialog shows.
        settle("the groups", () -> groupDialog(main) != null
                && dropDown(groupDialog(main).requireView(), R.id.sp_group).getAdapter() != null
                && dropDown(groupDialog(main).requireView(), R.id.sp_group).getAdapter().getCount() > 0);
        View dialog = groupDialog(main).requireView();
        pick(dropDown(dialog, R.id.sp_group), "High Risk");
        Jobs.tap(dialog.findViewById(R.id.btnSave));

        // The strip is found again on each poll; the wait ends only when its background is a
        // ColorDrawable of exactly the parsed colour.
        settle("the group's colour on the summary", () -> {
            View strip = fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.tv_color_code);
            return strip.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) strip.getBackground()).getColor() == Color.parseColor("#D32F2F");
        });
    }

    private static PatGroupSelectDialogFragment groupDialog(MainActivity main) {
        // Skips a group dialog fragment that has no view yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PatGroupSelectDialogFragment && f.getView() != null) return (PatGroupSelectDialogFragment) f;
        }
        return null;
    }
}
