/*
 * Links organizations to a patient from her chart's summary. `linkForm` taps the summary's
 * organization header, may choose a type from the dialog, and returns the link form once its
 * organization list is loaded. `link` picks an organization and any services on that form, sets
 * the start date, and saves. It then reopens the chart and opens the linked organization from its
 * summary icon. Each helper works on whichever fragment is current, so the calls must follow the
 * screen order the test walks through. `offers` reads the organization drop-down's adapter to see
 * whether a name is listed.
 */
package jobs;

import static jobs.AddPatientJobTest.dropDown;
import static jobs.AddPatientJobTest.pick;
import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Hospice.fragments.AddOrgFragment;
import fragments.Hospice.fragments.LinkOrgFragment;
import fragments.Hospice.fragments.ViewOrgFragment;
import fragments.Patients.NewPatientSummaryFragment;
import util.utilities.Util;

/** Job 23: a patient linked to a hospice added from the link form and to a home health organization (with its services) from the chart's summary. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class OrganizationsJobTest {

    @Test
    public void aHospiceLinkedFromTheSummaryShowsOnTheChart() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        // Waits until the summary has drawn the organization header and the patient's birth date,
        // before the header is tapped.
        settle("the summary of the patient", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.header_hospice).isShown()
                && texts(fragment(main, NewPatientSummaryFragment.class).requireView()).contains("04/12/1958"));
        View form = linkForm(main, 0); // Link Hospice
        Jobs.tap(form.findViewById(R.id.btnSave));
        // Saving with no organization picked is refused with a toast.
        assertEquals("Please select organization first.", ShadowToast.getTextOfLatestToast());
        Jobs.tap(form.findViewById(R.id.add_org)); // a hospice not in the list yet
        settle("the new organization form", () -> Util.getCurrentFragment(main) instanceof AddOrgFragment);
        View org = Util.getCurrentFragment(main).requireView();
        PatientsUi.type(org, R.id.edt_organization, "Lakeview Hospice");
        PatientsUi.tap(org, "Save");
        // Confirms the save prompt of the new organization form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Back on the link form, the new hospice must be offered in the drop-down before it can be
        // picked.
        settle("the link form offering the new hospice", () -> Util.getCurrentFragment(main) instanceof LinkOrgFragment
                && offers(Util.getCurrentFragment(main).requireView(), "Lakeview Hospice"));
        assertEquals("Organization saved successfully.", ShadowToast.getTextOfLatestToast());
        link(main, Util.getCurrentFragment(main).requireView(), "Lakeview Hospice", R.id.img_view_hospice);

        // Reopens the chart so the summary shows the hospice link before the second link is made.
        PatientsUi.reopenChart(main, "Rivera", "5001");
        settle("the summary's link header", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.header_hospice).isShown());
        // Passes -1 so no option is clicked; the test expects the header to open the link form
        // directly. The two services are picked in this order.
        View shown = link(main, linkForm(main, -1), "Prairie Home Health", R.id.img_view_home_org, "Social Work", "Physical Therapy");
        assertTrue(texts(shown), texts(shown).contains("Services: Social Work, Physical Therapy"));
        // The services line must be at least partly visible on screen, not only present in the
        // view tree.
        assertTrue(shown.findViewById(R.id.tv_services).getGlobalVisibleRect(new Rect()));
    }

    /** Taps the summary's organization header, and the option at `option` when it offers both types, to the link form. */
    private static View linkForm(MainActivity main, int option) {
        Jobs.tap(fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.header_hospice));
        // A negative option skips waiting for the type dialog and clicking it.
        if (option >= 0) {
            settle("the link options", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        }
        // The form counts as ready only once the organization drop-down has an adapter, which
        // picking and `offers` read.
        settle("the organizations", () -> Util.getCurrentFragment(main) instanceof LinkOrgFragment
                && dropDown(Util.getCurrentFragment(main).requireView(), R.id.spinner_select_organization).getAdapter() != null);
        return Util.getCurrentFragment(main).requireView();
    }

    /** Links the organization (with the services picked) from today; opens it from its icon on the chart; answers that screen. */
    private static View link(MainActivity main, View form, String org, int icon, String... services) {
        pick(dropDown(form, R.id.spinner_select_organization), org);
        // Each service is chosen through the search on the services box, in the order given. With
        // no services this loop does nothing.
        for (String service : services) ProgramsJobs.pickInSearch(main, find(form.findViewById(R.id.org_service), EditText.class, e -> true), service);
        Jobs.tap(find(form.findViewById(R.id.edit_from_date), EditText.class, e -> true));
        // Confirms the open date picker so the start date is set.
        PatientsUi.confirmPickers(main);
        Jobs.tap(form.findViewById(R.id.btnSave));
        // The success toast names the organization, so a toast left over from another save cannot
        // match.
        settle("the link saved", () -> (org + " linked to the patient.").equals(ShadowToast.getTextOfLatestToast()));

        // The chart is reopened so the summary is redrawn with the new link's icon.
        PatientsUi.reopenChart(main, "Rivera", "5001");
        settle("the organization on the summary", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(icon).isShown());
        Jobs.tap(fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(icon));
        // Returns the organization screen only once its texts include the linked name.
        settle("the linked organization", () -> Util.getCurrentFragment(main) instanceof ViewOrgFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains(org));
        return Util.getCurrentFragment(main).requireView();
    }

    private static boolean offers(View form, String org) {
        AutoCompleteTextView box = dropDown(form, R.id.spinner_select_organization);
        // Checks the adapter for null on every pass and compares each item's String.valueOf form
        // to the name. A missing adapter or an empty list gives false.
        for (int i = 0; box.getAdapter() != null && i < box.getAdapter().getCount(); i++) {
            if (org.equals(String.valueOf(box.getAdapter().getItem(i)))) return true;
        }
        return false;
    }
}
