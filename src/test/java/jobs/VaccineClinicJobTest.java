/*
 * Robolectric test of the Vaccine Scheduler drawer entry: the list of the day's vaccination
 * visits, its filter dialog, the enrollment step that asks who fills the form, and the consent
 * wizard. The wizard's View and Sign writes a PDF and opens it in the signer. Each step waits
 * through Ui.screen, Ui.waitForText or settle before asserting on the texts shown.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.Fax.fragments.ZalteRoPdfFragment;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.PatientEnrollment.CovidConsents.CovidCheckInPatientsListFragment;
import fragments.PatientEnrollment.fragments.PatEnrRelationshipFragment;
import fragments.PatientEnrollment.fragments.PatientEnrollmentWizardPagerFragment;
import jobs.TasksJobTest.Ui;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class VaccineClinicJobTest {

    @Test
    public void theDrawerListsTodaysVaccinationVisitsAtTheUsersLocation() throws Exception {
        // Builds MainActivity signed in as a provider and runs it through setup, so it is created,
        // started and resumed before the drawer is tapped.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        Ui.tapDrawerRow(main, "Vaccine Scheduler");
        Fragment list = Ui.screen(main, CovidCheckInPatientsListFragment.class);
        Ui.waitForText(list, "Lindqvist");
        // Lindqvist alone with "1/1", and Rivera's office visit absent, show that the list holds
        // only vaccination visits.
        assertTrue(Ui.texts(list.getView()).containsAll(List.of("Lindqvist, Pat", "Scheduled", "3:00 PM", "Total no. of results: 1/1")));
        assertFalse("an office visit", Ui.shows(list.getView(), "Rivera"));

        // The filter's cross clears the location picked.
        shadowOf(main.get()).clickMenuItem(R.id.action_filter_consent);
        View filter = Ui.latestDialog().getWindow().getDecorView();
        AutoCompleteTextView location = Ui.inside(filter, R.id.sp_locations, AutoCompleteTextView.class);
        // The location picker starts on the user's location. Waiting for that value first means
        // the cross then clears real text, which is checked as the empty string.
        Jobs.settle("the location kept", () -> "Harbor Main Office".contentEquals(location.getText()));
        Jobs.tap(filter.findViewById(R.id.customAutoCompleteCrossImage));
        assertEquals("", location.getText().toString());
        // Checks that the filter's Cancel and Save sit at its foot, then closes the filter with
        // Cancel.
        FootButtons.atFoot(filter.findViewById(R.id.btnCancel), filter.findViewById(R.id.btnSave));
        Jobs.tap(filter.findViewById(R.id.btnCancel));

        Ui.tapRow(list.getView(), "Lindqvist, Pat");
        View who = Ui.screen(main, PatEnrRelationshipFragment.class).getView();
        // getGlobalVisibleRect returns true only when part of the view is visible in the window,
        // so the self option is not clipped or scrolled away.
        assertTrue(who.findViewById(R.id.rb_patient_self).getGlobalVisibleRect(new Rect()));
        assertTrue(Ui.texts(who).containsAll(List.of("Welcome", "Who is filling the form?", "I'm the patient myself", "I'm the", "Save", "Cancel")));
        Jobs.tap(who.findViewById(R.id.rb_patient_self));
        Jobs.tap(who.findViewById(R.id.btnSave));
        Fragment consents = Ui.screen(main, PatientEnrollmentWizardPagerFragment.class);
        Ui.waitForText(consents, "Consent to Treat");
        assertTrue(Ui.texts(consents.getView()).contains("View and Sign"));

        // View and Sign opens the consent, made into a PDF, in the signer, which stops at the PDF SDK's licence.
        PatientsUi.tap(consents.getView(), "View and Sign");
        Fragment signer = Ui.screen(main, ZalteRoPdfFragment.class);
        File pdf = new File(ZalteRoUtils.getPdfFilePath(main.get()));
        // The PDF must have bytes and the rotate item must be hidden. Both are awaited because
        // they are set only after the signer fragment has opened.
        Jobs.settle("the signer's menu for the consent", () -> pdf.length() > 0
                && !shadowOf(main.get()).getOptionsMenu().findItem(R.id.ic_action_rotateACW).isVisible());
        assertTrue(Ui.shows(main.get().getWindow().getDecorView(), "Sign Consent"));
        // The file is read as raw bytes turned into a string. The consent's title and the
        // patient's name appear in it as parenthesised PDF strings.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).contains("(Consent to Treat) ' (Patient: Pat Lindqvist"));
        // pdf_view has no child views, so no page view was added to it.
        assertEquals(0, ((ViewGroup) signer.getView().findViewById(R.id.pdf_view)).getChildCount());
    }
}
