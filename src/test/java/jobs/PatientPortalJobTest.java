/*
 * Robolectric tests that drive the patient portal screens of MainActivity through taps and typing,
 * then wait with settle until a toast, fragment or view state shows the result. Three tests open a
 * chart and go through openInvite, which taps the summary's portal switch and clicks an item of
 * the dialog that the tap raises. The fourth test signs in, adds a patient from the menu and then
 * taps that patient's switch. pickProvider fills the Provider field that each form shares. The
 * class keeps no state, so each test builds its own activity and every step waits on the screen
 * the step before it opened.
 */
package jobs;

import static jobs.AddPatientJobTest.pick;
import static jobs.Jobs.settle;
import static jobs.AddPatientJobTest.dropDown;
import static jobs.PatientsUi.tapRow;
import static jobs.PatientsUi.type;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Switch;

import java.time.Duration;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.Demographic.Caregivers.AddPatCaregiverFragment;
import fragments.Demographic.Caregivers.CareGiverAccessListFragment;
import fragments.Demographic.Caregivers.CareGiversListFragment;
import fragments.Demographic.DemographicsFragment;
import fragments.Patients.AddNewPat;
import fragments.Patients.NewPatientSummaryFragment;
import fragments.Patients.PatientInvite.Util.fragments.InvitePatientViaCreateUserFragment;
import fragments.Patients.PatientInvite.Util.fragments.InvitePatientViaExistingUserFragment;
import fragments.Patients.PatientInvite.Util.fragments.InvitePatientViaMailFragment;
import util.utilities.Util;

/**
 * Job 18: the patient portal invites (by email, a new user created then disabled, an existing user, a new patient whose email is a
 * user's), the chart showing one pending, and a caregiver added with access rights.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class PatientPortalJobTest {

    /**
     * Checks the empty-email refusal, sends an email invite, adds a caregiver through the
     * access-rights screen, and then reads the chart's pending status in place of the switch.
     */
    @Test
    public void aPortalInviteByEmailIsSentAndTheChartShowsItPendingAndACaregiverIsAdded() {
        // openChart returns the activity once the chart of the patient with this last name and
        // number is open; the later steps all go through this activity.
        MainActivity main = VitalsJobTest.openChart("Okafor", "5002");
        openInvite(main, 0); // Invite via Email
        settle("the invite form", () -> Util.getCurrentFragment(main) instanceof InvitePatientViaMailFragment);
        View form = Util.getCurrentFragment(main).requireView();
        // Tapping Save with the email left empty must raise the toast at once, because the
        // assertion on the next line runs without a settle.
        Jobs.tap(form.findViewById(R.id.btnSave));
        assertEquals("Please enter email.", ShadowToast.getTextOfLatestToast());

        type(form, R.id.etEmailAddress, "chris.okafor@example.com");
        type(form, R.id.etInvokePhone, "2175550177");
        pickProvider(form);
        Jobs.tap(form.findViewById(R.id.btnSave));
        // The toast has to match this text exactly, trailing period included, so settle keeps
        // polling until the send has finished.
        settle("the invite sent", () -> "Invitation sent to chris.okafor@example.com.".equals(ShadowToast.getTextOfLatestToast()));

        // Demographics -> Care Givers -> add -> New User: the saved caregiver is listed by name.
        VitalsJobTest.tapTab(main, "Demographics");
        // The null check on the fragment comes first so that requireView is never called on a
        // fragment that is not attached yet.
        settle("the demographics", () -> fragment(main, DemographicsFragment.class) != null
                && texts(fragment(main, DemographicsFragment.class).requireView()).contains("Care Givers"));
        tapRow(fragment(main, DemographicsFragment.class).requireView(), "Care Givers");
        settle("the caregivers", () -> Util.getCurrentFragment(main) instanceof CareGiversListFragment);
        Jobs.tap(Util.getCurrentFragment(main).requireView().findViewById(R.id.addFloatingBtn));
        // The add button raises a choice dialog, and getLatestAlertDialog picks up that dialog
        // only because no other dialog has opened since.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // New User
        settle("the caregiver form", () -> Util.getCurrentFragment(main) instanceof AddPatCaregiverFragment);
        View caregiver = Util.getCurrentFragment(main).requireView();
        type(caregiver, R.id.etFirstName, "Ada");
        type(caregiver, R.id.etLastName, "Okafor");
        type(caregiver, R.id.etEmail, "ada.okafor@example.com");
        // The relationship list fills in later than the form, so the test waits for a non-empty
        // adapter before pick looks for a match in it.
        settle("the relations", () -> dropDown(caregiver, R.id.spRelationship).getAdapter() != null
                && dropDown(caregiver, R.id.spRelationship).getAdapter().getCount() > 0);
        pick(dropDown(caregiver, R.id.spRelationship), "Child");
        Jobs.tap(caregiver.findViewById(R.id.btnAccessRights));
        // Waiting for the View Summary text as well as the fragment type makes sure the rights
        // list has loaded before its Save is tapped.
        settle("the access rights", () -> Util.getCurrentFragment(main) instanceof CareGiverAccessListFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains("View Summary"));
        PatientsUi.tap(Util.getCurrentFragment(main).requireView(), "Save");
        // Saving the access rights returns to the same caregiver form, whose own Save then stores
        // the caregiver.
        settle("the caregiver form again", () -> Util.getCurrentFragment(main) instanceof AddPatCaregiverFragment);
        Jobs.tap(Util.getCurrentFragment(main).requireView().findViewById(R.id.btnSave));
        // texts separates view texts with bars, so this substring holds the full name and the
        // email label as two neighbouring entries of one list row.
        settle("the caregiver listed by name", () -> Util.getCurrentFragment(main) instanceof CareGiversListFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains("|Ada Okafor|Email: ada.okafor@example.com |"));

        // Opening the chart again rebuilds the summary, so the portal state is read after the
        // invite and not from the view built before it.
        PatientsUi.reopenChart(main, "Okafor", "5002");
        settle("the pending invite in place of the switch", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.ll_pat_portal_status).isShown());
        // The pending-status layout takes the switch's place, and GONE rather than INVISIBLE means
        // the switch takes up no space.
        assertEquals(View.GONE, fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.switchPatientPortal).getVisibility());
    }

    /**
     * Checks that a new user needs a username, that the nurse search leaves out physicians, and
     * that the credentials are shown, then revokes the access with a reason.
     */
    @Test
    public void aNewPortalUserNeedsAUsernameAndIsCreatedAndTheAccessIsThenDisabledWithAReason() {
        MainActivity main = VitalsJobTest.openChart("Lindqvist", "5003");
        openInvite(main, 1); // Create User
        settle("the new user form", () -> Util.getCurrentFragment(main) instanceof InvitePatientViaCreateUserFragment);
        View user = Util.getCurrentFragment(main).requireView();
        // Save with every field blank reports the username first, which this test expects as the
        // first check the form makes.
        Jobs.tap(user.findViewById(R.id.btnSave));
        assertEquals("Please enter username", ShadowToast.getTextOfLatestToast());
        // top compares the vertical positions of the views, and the strict less-than checks ask
        // for the order username, password, confirmation from the top down.
        assertTrue("User Name above the passwords", PatientsUi.top(user.findViewById(R.id.et_user_name)) < PatientsUi.top(user.findViewById(R.id.et_password))
                && PatientsUi.top(user.findViewById(R.id.et_password)) < PatientsUi.top(user.findViewById(R.id.et_password_confirm)));
        type(user, R.id.et_user_name, "plindq");
        type(user, R.id.et_password, "Fjord2026!");
        type(user, R.id.et_password_confirm, "Fjord2026!");
        pickProvider(user);
        // The Nurse picker offers the practice's nurses alone; the cross beside the one picked clears it.
        View nurses = user.findViewById(R.id.autoCompleteNurse);
        // The predicate accepts any view, so find returns the first AutoCompleteTextView inside
        // the nurse picker.
        AutoCompleteTextView nurse = find(nurses, AutoCompleteTextView.class, v -> true);
        Jobs.type(nurse, "Dan"); // Jordan Lane, a physician, holds it too
        settle("the nurses found", () -> nurse.getAdapter() != null && nurse.getAdapter().getCount() > 0);
        // String.valueOf turns the first suggestion into text whether it is a String or another
        // object, and the result doubles as the assertion message.
        String found = String.valueOf(nurse.getAdapter().getItem(0));
        // A count of exactly one shows that the physician who also matches "Dan" is filtered out,
        // leaving only the nurse.
        assertTrue(found, nurse.getAdapter().getCount() == 1 && found.contains("Dana Ortiz"));
        pick(nurse, found);
        android.widget.ImageView cross = nurses.findViewById(R.id.imgRemoveProvider);
        // A drawable alone is not enough, because a width greater than zero is also needed to show
        // the cross was laid out with a size.
        assertTrue("the cross shows its art", cross.getDrawable() != null && Jobs.seen(cross).getWidth() > 0);
        Jobs.tap(cross);
        // Clearing the pick must empty the search text and hide the panel of the chosen nurse, so
        // the Save below goes out with no nurse.
        assertTrue("the nurse's search again", Jobs.seen(nurse).getText().length() == 0 && !nurses.findViewById(R.id.llProviderPanel).isShown());
        Jobs.tap(user.findViewById(R.id.btnSave));
        // dialogWith returns null until a dialog holding that view id is open, so settle can poll
        // on it.
        settle("the new user's credentials", () -> PatientsUi.dialogWith(R.id.patient_username_tv) != null);
        View credentials = PatientsUi.dialogWith(R.id.patient_username_tv);
        assertTrue(texts(credentials).contains("|Username: plindq|Password: Fjord2026!|"));
        // Cancel only closes the credentials dialog; the user created by Save stays, which the
        // reopened chart then confirms.
        PatientsUi.tap(credentials, "Cancel");

        // The chart opened again reads the access on; turned off, it asks the reason in its dialog.
        PatientsUi.reopenChart(main, "Lindqvist", "5003");
        settle("the portal switch on", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && ((Switch) fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.switchPatientPortal)).isChecked());
        // Turning off a checked switch goes through a confirmation first, which ErxJobs.confirm
        // accepts, and then the dialog that asks for the reason.
        Jobs.tap(fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.switchPatientPortal));
        ErxJobs.confirm();
        settle("the reason's dialog", () -> PatientsUi.dialogWith(R.id.etReason) != null);
        View access = PatientsUi.dialogWith(R.id.etReason);
        type(access, R.id.etReason, "Patient asked to close the account");
        PatientsUi.tap(access, "Revoke");
        // All three conditions must hold together, so a toast alone is not enough if the switch
        // still reads on or the reason is not yet shown.
        settle("the access off with its reason", () -> "Patient portal access deactivated.".equals(ShadowToast.getTextOfLatestToast())
                && !((Switch) fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.switchPatientPortal)).isChecked()
                && texts(fragment(main, NewPatientSummaryFragment.class).requireView()).contains("Deactivation Reason: Patient asked to close the account"));
    }

    /**
     * Searches existing users first by last name and then by email, checks where the results sit
     * in the form, and invites the user found.
     */
    @Test
    public void anInviteGoesToAnExistingUserFoundByEmail() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        openInvite(main, 2); // Invite Existing User
        settle("the user search", () -> Util.getCurrentFragment(main) instanceof InvitePatientViaExistingUserFragment);
        View form = Util.getCurrentFragment(main).requireView();
        type(form, R.id.et_last_name, "Okafor");
        PatientsUi.tap(form, "Search");
        // equals allows exactly one result row, and the empty entry before the final bar belongs
        // to it; the regex must match the whole form text, which fixes the order of its labels and
        // ends it with Cancel and Invite.
        settle("only the user of that last name, under Search and above Cancel and Invite", () -> texts(form.findViewById(R.id.customRecyclerView)).equals("|Ben Okafor|ben.okafor@example.com||")
                && texts(form).matches(".*Provider\\|.*Nurse\\|.*Confirmation\\|.*Last Name\\|Okafor\\|.*Search\\|.*Ben Okafor.*\\|Cancel\\|Invite\\|"));
        // The last name is cleared so that the second search runs on the email alone.
        type(form, R.id.et_last_name, "");
        type(form, R.id.et_email, "maria.rivera@example.com");
        PatientsUi.tap(form, "Search");
        settle("the user found by name", () -> texts(form.findViewById(R.id.customRecyclerView)).contains("|Maria Rivera|maria.rivera@example.com|"));
        // tapRow selects the result row that contains this email text, which makes it the invite's
        // target.
        tapRow(form.findViewById(R.id.customRecyclerView), "maria.rivera@example.com");
        pickProvider(form);
        PatientsUi.tap(form, "Invite");
        settle("the invite sent", () -> "Invitation sent to maria.rivera@example.com.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Adds a patient whose email belongs to an existing user, then checks that the portal switch
     * asks whether to invite that user and that Yes sends the invite.
     */
    @Test
    public void aNewPatientWhoseEmailIsAUsersIsAskedFirstWhetherToInviteThatUser() {
        // signInAsProvider supplies the launch intent, and setup takes the activity through
        // create, start and resume before the dashboard is awaited.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        settle("the dashboard", () -> Util.getCurrentFragment(main) instanceof AWVDashboardFragment);
        shadowOf(main).clickMenuItem(R.id.action_add_new_pat);
        // A gender adapter with entries shows the form has loaded its lists, which the pick calls
        // below need.
        settle("the new patient form", () -> Util.getCurrentFragment(main) instanceof AddNewPat
                && dropDown(Util.getCurrentFragment(main).requireView(), R.id.spGender).getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the form writes its saved values back
        View patient = Util.getCurrentFragment(main).requireView();
        int[] fields = {R.id.etFName, R.id.etLName, R.id.etPhMob, R.id.etDOB, R.id.etAddressOne, R.id.etCity, R.id.etZip, R.id.etEmail};
        String[] values = {"Robin", "Okafor", "5550123456", "03/15/1961", "7 Birch Road", "Springfield", "62704", "ben.okafor@example.com"};
        // The two arrays pair by index, so a field's id and its value must stay at the same
        // position; the loop runs to fields.length.
        for (int i = 0; i < fields.length; i++) type(patient, fields[i], values[i]);
        pick(dropDown(patient, R.id.spGender), "Male");
        pick(dropDown(patient, R.id.spDefLoc), "Harbor Main Office");
        pick(dropDown(patient, R.id.spState), "Illinois");
        Jobs.tap(patient.findViewById(R.id.btnSave));
        // Save raises a confirmation that has to be accepted before the new patient's summary
        // opens.
        ErxJobs.confirm();

        // The portal switch finds a user of that email: the question, then the user, then No and Yes at the foot.
        settle("the new patient's summary", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.switchPatientPortal).isShown());
        Jobs.tap(fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.switchPatientPortal));
        settle("the question", () -> PatientsUi.dialogWith(R.id.tv_email_info) != null);
        View ask = PatientsUi.dialogWith(R.id.tv_email_info);
        // (?s) lets the dot match line breaks inside the message, and the escaped parentheses
        // match the literal ones around the email.
        assertTrue(texts(ask), texts(ask).matches("(?s)\\|User with email \\(ben.okafor@example.com\\) already exist!.*\\|Ben Okafor\\|ben.okafor@example.com\\|.*\\|No\\|Yes\\|"));
        // Yes must sit lower than the user's email, so the buttons come after the user in the
        // dialog.
        assertTrue("Yes under the user", PatientsUi.top(ask.findViewById(R.id.tv_provider_email)) < PatientsUi.top(ask.findViewById(R.id.btnSave)));
        PatientsUi.tap(ask, "Yes");
        settle("the invite sent", () -> "Invitation sent to ben.okafor@example.com.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types into the form's Provider field and picks the first provider it offers. */
    private static void pickProvider(View form) {
        // The Provider field is a container, and find returns the first AutoCompleteTextView
        // inside it.
        AutoCompleteTextView provider = find(form.findViewById(R.id.autoCompleteProvider), AutoCompleteTextView.class, v -> true);
        Jobs.type(provider, "Mor");
        settle("the providers found", () -> provider.getAdapter() != null && provider.getAdapter().getCount() > 0);
        // pick receives the first item's text as String.valueOf renders it, so the item's string
        // form must match the text that pick looks for.
        pick(provider, String.valueOf(provider.getAdapter().getItem(0)));
    }

    /** The summary's portal switch, and the invite option at `option`. */
    private static void openInvite(MainActivity main, int option) {
        // The switch must be shown before it is tapped, because the summary fills in after the
        // chart opens.
        settle("the summary's portal switch", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.switchPatientPortal).isShown());
        Jobs.tap(fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.switchPatientPortal));
        // clickOnItem is applied to whatever dialog was raised last, so it relies on the switch
        // tap having opened this dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }
}
