package jobs;

import static jobs.AddPatientJobTest.dropDown;
import static jobs.AddPatientJobTest.pick;
import static jobs.Jobs.settle;
import static jobs.PatientsUi.tap;
import static jobs.PatientsUi.type;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

import java.time.Duration;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.PatientEnrollment.fragments.PatEnrRegistrationsListFragment;
import fragments.PatientEnrollment.fragments.PatEnrRelationshipFragment;
import fragments.PatientEnrollment.fragments.PatEnrollmentSummaryFragment;
import fragments.PatientEnrollment.fragments.PatientEnrollmentWizardPagerFragment;
import fragments.PatientEnrollment.fragments.RequestedSubmittedFragment;
import util.utilities.Util;

/** Job 15: the registrations in progress, and a walk-in registration from its start to its submission. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class PatientRegistrationJobTest {

    @Test
    public void aWalkInRegistrationIsStartedFilledInShownInItsSummaryAndSubmitted() {
        MainActivity main = SettingsJobTest.openFromDrawer(29).get();
        settle("the registration pending with Chris Okafor", () -> Util.getCurrentFragment(main) instanceof PatEnrRegistrationsListFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains("Chris Okafor"));

        Jobs.tap(Util.getCurrentFragment(main).requireView().findViewById(R.id.addFloatingBtn));
        settle("the start dialog with its service types", () -> PatientsUi.dialogWith(R.id.cb_copay) != null
                && texts(PatientsUi.dialogWith(R.id.cb_copay)).contains("Health Benefit Plan Coverage"));
        View start = PatientsUi.dialogWith(R.id.cb_copay);
        Jobs.tap(start.findViewById(R.id.rb_new_enrollment));
        Jobs.tap(start.findViewById(R.id.rb_walk_in));
        ((CheckBox) Jobs.seen(start.findViewById(R.id.cb_consents))).setChecked(false);
        ((CheckBox) Jobs.seen(start.findViewById(R.id.cb_demographics))).setChecked(false);
        Jobs.tap(start.findViewById(R.id.btnSave));
        assertEquals("Please select at least 1 component.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) Jobs.seen(start.findViewById(R.id.cb_demographics))).setChecked(true);
        Jobs.tap(start.findViewById(R.id.btnSave));

        settle("the wizard's first question", () -> Util.getCurrentFragment(main) instanceof PatEnrRelationshipFragment);
        View who = Util.getCurrentFragment(main).requireView();
        Jobs.tap(who.findViewById(R.id.rb_patient_self));
        Jobs.tap(who.findViewById(R.id.btnSave));
        settle("the demographics step", () -> Util.getCurrentFragment(main) instanceof PatientEnrollmentWizardPagerFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the steps fill their lists
        View wizard = Util.getCurrentFragment(main).requireView();
        assertTrue("the demographics form shows", wizard.findViewById(R.id.etFirstName).getGlobalVisibleRect(new Rect()));
        tap(wizard, "Next");
        assertEquals("Please enter a valid first name.", ShadowToast.getTextOfLatestToast());
        type(wizard, R.id.etFirstName, "Dana");
        type(wizard, R.id.etLastName, "Frost");
        type(wizard, R.id.et_dob, "02/14/1980");
        pick(dropDown(wizard, R.id.sp_gender), "Female");
        type(wizard, R.id.etAddressLine1, "9 Oak Street");
        type(wizard, R.id.etCity, "Springfield");
        pick(find(wizard.findViewById(R.id.spinnerState), AutoCompleteTextView.class, e -> true), "IL");
        type(wizard, R.id.et_zip_code, "62701");
        type(wizard, R.id.etMobileNo, "2175550111");
        tap(wizard, "Next");

        settle("the summary of what was saved", () -> VitalsJobTest.fragment(main, PatEnrollmentSummaryFragment.class) != null
                && texts(VitalsJobTest.fragment(main, PatEnrollmentSummaryFragment.class).requireView()).contains("Dana Frost"));
        String summary = texts(VitalsJobTest.fragment(main, PatEnrollmentSummaryFragment.class).requireView());
        assertTrue(summary, summary.contains("Female, 02/14/1980") && summary.contains("9 Oak Street, Springfield, IL 62701"));
        tap(wizard, "Submit");
        settle("the submitted registration", () -> Util.getCurrentFragment(main) instanceof RequestedSubmittedFragment);
        assertEquals("Registration submitted successfully.", ShadowToast.getTextOfLatestToast());
    }
}
