/*
 * Runs two chart-tab flows under Robolectric on a tall 360 by 1600 dp screen. The first opens a
 * patient's Alerts tab, checks the server's alert row through its flattened text, then adds an
 * alert: a save with no type is refused by a toast, picking a type loads that type's alerts, a new
 * alert name is added through a dialog and chosen, a priority is set and the saved alert appears
 * in the list. The second opens a patient with no advance directive, adds one with a status code,
 * review date and comments after a refusal for missing comments, and finds it on the tab again.
 * Loads are asynchronous, so each read of a list or spinner is preceded by a settle on its
 * contents.
 */
package jobs;

import static jobs.AddPatientJobTest.dropDown;
import static jobs.AddPatientJobTest.pick;
import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Patients.PatientPagerFragment;
import fragments.advanceDirectives.fragments.AddAdvDirectDialogFragment;
import fragments.advanceDirectives.fragments.AdvDirectListFragment;
import fragments.patAlerts.AddPatAlertFragment;
import fragments.patAlerts.PatAlertsFragment;
import util.utilities.Util;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class PatAlertsJobTest {

    @Test
    public void theChartsAlertsTabListsThePatientsAlertsFromTheServer() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        VitalsJobTest.tapTab(main, "Alerts");
        // The tab's fragment can be absent just after the tap, so it is null-checked before its
        // view is read.
        settle("the alert list", () -> fragment(main, PatAlertsFragment.class) != null
                && texts(fragment(main, PatAlertsFragment.class).getView()).contains("Fall risk"));
        String shown = texts(fragment(main, PatAlertsFragment.class).getView());
        // The regex expects texts to join view texts with '|'; (?s) lets '.' span newlines, and
        // [^|]+ accepts any creation date, so only the fixed fields are pinned.
        assertTrue(shown, shown.matches("(?s).*\\|Fall risk\\|Type: Safety \\|High\\|Created On: [^|]+\\|Created By: Alex Morgan \\|.*"));
        assertFalse("another patient's alert", shown.contains("Needs interpreter"));

        Jobs.tap(fragment(main, PatAlertsFragment.class).requireView().findViewById(R.id.addFloatingBtn));
        settle("the add alert screen", () -> Util.getCurrentFragment(main) instanceof AddPatAlertFragment);
        View form = Util.getCurrentFragment(main).requireView();
        // The types arrive asynchronously; waiting for at least one item ensures that the later
        // pick of Safety can find it.
        settle("the alert types", () -> dropDown(form, R.id.alert_type_view).getAdapter() != null
                && dropDown(form, R.id.alert_type_view).getAdapter().getCount() > 0);
        // Nothing is chosen yet, so the save stays on the form and only the toast is expected.
        Jobs.tap(form.findViewById(R.id.btnSave));
        assertEquals("Please choose alert type", ShadowToast.getTextOfLatestToast());
        pick(dropDown(form, R.id.alert_type_view), "Safety");
        // The second spinner fills only after a type is chosen, so its adapter is polled until it
        // has items.
        settle("the type's alerts", () -> dropDown(form, R.id.type_alert_view).getAdapter() != null
                && dropDown(form, R.id.type_alert_view).getAdapter().getCount() > 0);
        // The add icon lives inside the type_alert_view dropdown, so it is found under that view.
        Jobs.tap(form.findViewById(R.id.type_alert_view).findViewById(R.id.spinner_add_imageview));
        View add = PatientsUi.dialogWith(R.id.titleText);
        // The dialog's texts must be exactly the title, anything in between, then Cancel and Save.
        assertTrue(texts(add), texts(add).matches("\\|Add Alert\\|.*\\|Cancel\\|Save\\|"));
        PatientsUi.type(add, R.id.etDialogComment, "Bed rails");
        PatientsUi.tap(add, "Save");
        // The new name is expected as the adapter's last item; String.valueOf turns a null item
        // into "null" instead of throwing.
        settle("the new alert offered", () -> "Bed rails".equals(String.valueOf(dropDown(form, R.id.type_alert_view).getAdapter()
                .getItem(dropDown(form, R.id.type_alert_view).getAdapter().getCount() - 1))));
        pick(dropDown(form, R.id.type_alert_view), "Bed rails");
        pick(dropDown(form, R.id.alert_priority_view), "LOW");
        Jobs.tap(form.findViewById(R.id.btnSave));
        // A successful save returns to the alert list, which is re-fetched each poll until it
        // holds the new alert.
        settle("the list with the new alert", () -> fragment(main, PatAlertsFragment.class) != null
                && texts(fragment(main, PatAlertsFragment.class).requireView()).contains("Bed rails"));
        assertEquals("Alert saved successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAdvanceDirectiveIsAddedForAPatientWithoutOneAndShowsInTheList() {
        MainActivity main = VitalsJobTest.openChart("Okafor", "5002");
        VitalsJobTest.tapTab(main, "Advance Directives");
        // The empty message proves the patient starts with no directive, so the row found later is
        // the one added here.
        settle("the empty list", () -> fragment(main, AdvDirectListFragment.class) != null
                && texts(fragment(main, AdvDirectListFragment.class).requireView()).contains("No record exists."));
        Jobs.tap(fragment(main, AdvDirectListFragment.class).requireView().findViewById(R.id.addFloatingBtn));
        settle("the advance directive form", () -> Util.getCurrentFragment(main) instanceof AddAdvDirectDialogFragment);
        View form = Util.getCurrentFragment(main).requireView();
        pick(dropDown(form, R.id.sp_status_code), "DNR");
        // The review date field wraps an EditText; tapping it opens the date picker that
        // confirmPickers accepts.
        Jobs.tap(find(form.findViewById(R.id.et_review_at), EditText.class, e -> true));
        PatientsUi.confirmPickers(main);
        Jobs.tap(form.findViewById(R.id.btnSave));
        // Status and date are set, so the only missing field reported is the comments.
        assertEquals("Please provide Comments", ShadowToast.getTextOfLatestToast());
        PatientsUi.type(form, R.id.et_comments, "Patient wishes no resuscitation.");
        Jobs.tap(form.findViewById(R.id.btnSave));

        // Saving returns to the chart pager, so the tab has to be chosen again before the list can
        // be read.
        settle("the chart again", () -> Util.getCurrentFragment(main) instanceof PatientPagerFragment);
        VitalsJobTest.tapTab(main, "Advance Directives");
        settle("the saved directive", () -> fragment(main, AdvDirectListFragment.class) != null
                && texts(fragment(main, AdvDirectListFragment.class).requireView()).contains("Status Code: DNR"));
        assertTrue(texts(fragment(main, AdvDirectListFragment.class).requireView()).contains("Comments: Patient wishes no resuscitation."));
    }
}
