/*
 * Runs six chart flows under Robolectric on a tall 360 by 1600 dp screen: demographics with an
 * insurance added by hand and self pay, marking a patient inactive then active, creating and
 * deleting an eConsent, making a support contact power of attorney with a provider added and a
 * supplier deleted, the validation and layout of a plan eligibility check, and a gallery photo
 * becoming the patient's photo. Each flow opens a chart by search, taps a tab and waits with
 * settle, because every screen fills from asynchronous calls. Several flows reopen the chart after
 * a change, so the check reads what the server kept rather than what the screen still holds.
 */
package jobs;

import static jobs.AddPatientJobTest.dropDown;
import static jobs.AddPatientJobTest.pick;
import static jobs.Jobs.settle;
import static jobs.PatientsUi.tapRow;
import static jobs.PatientsUi.type;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import activities.MainActivity;
import fragments.CCM.support.AddOtherProvidersFragment;
import fragments.CCM.support.CCMSupportContactFragment;
import fragments.CCM.support.CCMSupportPagerFragment;
import fragments.CCM.support.CCMSupportProviderFragment;
import fragments.CCM.support.SupportSupplierFragment;
import fragments.Demographic.ActInActHistoryFragment;
import fragments.Demographic.Consent.AddEConsentFragment;
import fragments.Demographic.Consent.ConsentPagerFragment;
import fragments.Demographic.AddInsuranceFragment;
import fragments.Demographic.DemographicsFragment;
import fragments.Demographic.PatientInsuranceLisFragment;
import fragments.Referral.AddReferralsFragment;
import fragments.Referral.PatPlanEligCheckFragment;
import fragments.Referral.PatPlanEligibilityListFragment;
import fragments.Referral.ReferralListFragment;
import util.utilities.PatientUtil;
import util.utilities.Util;

/** Job 17: the chart's demographics, the patient's insurances with one added by hand, and a plan's eligibility check. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class PatientDemographicsJobTest {

    @Test
    public void theDemographicsTabShowsThePatientAndAnInsuranceAddedByHandJoinsTheList() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        VitalsJobTest.tapTab(main, "Demographics");
        settle("the demographics", () -> fragment(main, DemographicsFragment.class) != null
                && texts(fragment(main, DemographicsFragment.class).requireView()).contains("Jamie Rivera"));
        String shown = texts(fragment(main, DemographicsFragment.class).requireView());
        // The flattened demographics must carry both the date of birth and the default location.
        assertTrue(shown, shown.contains("04/12/1958") && shown.contains("Default Location: Harbor Main Office"));
        // Age in whole years, the same way the chart header computes it.
        String age = String.valueOf(Period.between(LocalDate.of(1958, 4, 12), LocalDate.now()).getYears());
        assertTrue("the chart's header has her age today", texts(main.findViewById(R.id.tvPatientDOB)).contains("04/12/1958(" + age + ")"));

        tapRow(fragment(main, DemographicsFragment.class).requireView(), "Insurances");
        settle("the insurances", () -> Util.getCurrentFragment(main) instanceof PatientInsuranceLisFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains("[P] Prairie Health Plan"));
        Jobs.tap(Util.getCurrentFragment(main).requireView().findViewById(R.id.addFloatingBtn));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Add Insurance Info Manually
        settle("the insurance form", () -> Util.getCurrentFragment(main) instanceof AddInsuranceFragment);
        View form = Util.getCurrentFragment(main).requireView();
        AutoCompleteTextView plan = find(form.findViewById(R.id.etPlan), AutoCompleteTextView.class, e -> true);
        // Typing part of a name triggers the plan search, which must return exactly one plan.
        Jobs.type(plan, "Lake");
        settle("the plans found", () -> plan.getAdapter() != null && plan.getAdapter().getCount() == 1);
        pick(plan, "Lakeside Medicare Advantage");
        // Choosing the plan fills its address into the form, which is awaited before going on.
        settle("the plan's address", () -> texts(form).contains("200 Shore Road, Chicago, IL 60601"));
        Jobs.seen(form.findViewById(R.id.cbActive)); // the insurance form shows
        Jobs.tap(form.findViewById(R.id.btnSaveMain));
        // With no priority chosen the save is refused with a toast and the form stays open.
        assertEquals("Please select a valid Priority", ShadowToast.getTextOfLatestToast());

        pick(dropDown(form, R.id.spPriority), "Secondary");
        pick(dropDown(form, R.id.spRelationship), "Spouse"); // asks for the subscriber's own title and sex
        settle("the subscriber's title and sex lists", () -> dropDown(form, R.id.spTitle).getAdapter() != null
                && dropDown(form, R.id.spTitle).getAdapter().getCount() > 0 && dropDown(form, R.id.spGender).getAdapter() != null
                && dropDown(form, R.id.spGender).getAdapter().getCount() > 0);
        pick(dropDown(form, R.id.spTitle), "Mrs.");
        pick(dropDown(form, R.id.spGender), "Female");
        // Switched back to Self once the subscriber's title and sex are set; the saved row is
        // expected to show Relation: Self.
        pick(dropDown(form, R.id.spRelationship), "Self");
        type(form, R.id.etEffectiveDate, "01/01/2026");
        pick(dropDown(form, R.id.spPlanType), "Medicare");
        type(form, R.id.etPolicyNum, "LMA-77310");
        Jobs.tap(form.findViewById(R.id.btnSaveMain));
        // The save asks for confirmation; the positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle("the list with the new insurance", () -> Util.getCurrentFragment(main) instanceof PatientInsuranceLisFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains("[S] Lakeside Medicare Advantage"));
        assertEquals("Insurance saved successfully.", ShadowToast.getTextOfLatestToast());
        // One more second of main-looper time lets posted updates finish before the row's exact
        // text is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The pipes pin the field order within the row: plan name first, then relation, policy
        // number and status.
        assertTrue("the plan's name first", texts(Util.getCurrentFragment(main).requireView())
                .contains("|[S] Lakeside Medicare Advantage|Relation: Self |Policy Number: LMA-77310 |Status: Inactive |"));

        Jobs.tap(Util.getCurrentFragment(main).requireView().findViewById(R.id.patient_self_pay_checkbox)); // Self pay
        // The checkbox saves at once; the toast is the only sign that the server accepted it.
        settle("self pay kept", () -> "Self pay updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Reopening the chart reloads from the server, so a ticked box later proves that self pay
        // was stored.
        PatientsUi.reopenChart(main, "Rivera", "5001");
        VitalsJobTest.tapTab(main, "Demographics");
        settle("the demographics", () -> fragment(main, DemographicsFragment.class) != null
                && texts(fragment(main, DemographicsFragment.class).requireView()).contains("Insurances"));
        tapRow(fragment(main, DemographicsFragment.class).requireView(), "Insurances");
        settle("self pay ticked on the chart's next opening", () -> Util.getCurrentFragment(main) instanceof PatientInsuranceLisFragment
                && ((CheckBox) Util.getCurrentFragment(main).requireView().findViewById(R.id.patient_self_pay_checkbox)).isChecked());
    }

    @Test
    public void aPatientMarkedInactiveThenActiveHasBothInTheActiveInactiveHistory() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        VitalsJobTest.tapTab(main, "Demographics");
        settle("the demographics", () -> fragment(main, DemographicsFragment.class) != null
                && texts(fragment(main, DemographicsFragment.class).requireView()).contains("Mark Inactive"));
        NotesJobs.pause(); // the CCM settings the reasons come from
        tapRow(fragment(main, DemographicsFragment.class).requireView(), "Mark Inactive");
        // The inactivation dialog is the latest one shown; its decor view holds the reason spinner
        // and comments field.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecordJobs.pick(dialog.findViewById(R.id.spinner_reason), "Moved away");
        type(dialog, R.id.edt_comments, "Moved out of state");
        PatientsUi.tap(dialog, "Inactivate");
        settle("inactivated", () -> "Patient inactivated successfully.".equals(ShadowToast.getTextOfLatestToast()));

        // After reopening, the same row reads Mark Active, which shows that the inactive state was
        // saved.
        PatientsUi.reopenChart(main, "Rivera", "5001");
        VitalsJobTest.tapTab(main, "Demographics");
        settle("the demographics of an inactive patient", () -> fragment(main, DemographicsFragment.class) != null
                && texts(fragment(main, DemographicsFragment.class).requireView()).contains("Mark Active"));
        tapRow(fragment(main, DemographicsFragment.class).requireView(), "Mark Active");
        PatientsUi.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Activate");
        settle("activated", () -> "Patient activated successfully.".equals(ShadowToast.getTextOfLatestToast()));

        PatientsUi.reopenChart(main, "Rivera", "5001");
        VitalsJobTest.tapTab(main, "Demographics");
        settle("the demographics", () -> fragment(main, DemographicsFragment.class) != null
                && texts(fragment(main, DemographicsFragment.class).requireView()).contains("Active Inactive History"));
        tapRow(fragment(main, DemographicsFragment.class).requireView(), "Active Inactive History");
        // showing waits until the history lists the reason chosen, and words flattens that view's
        // texts.
        String history = NotesJobs.words(NotesJobs.showing(main, ActInActHistoryFragment.class, "Moved away"));
        // The history must hold both changes, the comment typed and the user who made them.
        assertTrue(history, history.contains("Active") && history.contains("Inactive") && history.contains("Moved out of state")
                && history.contains("Alex Morgan"));
    }

    @Test
    public void anEConsentWithItsCategoryPickedIsPendingAndAConsentIsDeleted() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        VitalsJobTest.tapTab(main, "Demographics");
        settle("the demographics", () -> fragment(main, DemographicsFragment.class) != null
                && texts(fragment(main, DemographicsFragment.class).requireView()).contains("Consents"));
        tapRow(fragment(main, DemographicsFragment.class).requireView(), "Consents");
        // The pager is waited on for an existing consent so its add button is live before the tap.
        Jobs.tap(NotesJobs.showing(main, ConsentPagerFragment.class, "Verbal consent for CCM services.").findViewById(R.id.addFloatingBtn));
        RecordJobs.tapOption("eConsent");
        settle("the eConsent form", () -> fragment(main, AddEConsentFragment.class) != null);
        View form = fragment(main, AddEConsentFragment.class).getView();
        assertTrue(NotesJobs.words(form), NotesJobs.words(form).contains("Create new|From template|"));
        Jobs.tap(form.findViewById(R.id.rdBtn_create_new));
        // The category list is expected to hold exactly four entries once it loads.
        settle("the categories", () -> dropDown(form, R.id.sp_category).getAdapter() != null && dropDown(form, R.id.sp_category).getAdapter().getCount() == 4);
        RecordJobs.pick(form.findViewById(R.id.sp_category), "Chronic Care Management");
        type(form, R.id.edt_write_consent, "I agree to monthly care management calls.");
        type(form, R.id.edt_email, "jamie.rivera@example.com");
        // A validity of 30 makes the consent run from today to today plus 30 days, which the check
        // below compares in MM/dd/yyyy.
        type(form, R.id.edt_validity, "30");
        Jobs.tap(form.findViewById(R.id.btnSave));
        // Saving closes the form, so the form fragment must be gone and the pager back.
        settle("the consents", () -> fragment(main, AddEConsentFragment.class) == null && fragment(main, ConsentPagerFragment.class) != null);
        // A newly created eConsent is listed under the Pending tab.
        ProgramsJobs.showTab(main, ConsentPagerFragment.class, "Pending");
        View consents = NotesJobs.showing(main, ConsentPagerFragment.class, "I agree to monthly care management calls.");
        java.time.format.DateTimeFormatter shown = java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy");
        assertTrue(NotesJobs.words(consents), NotesJobs.words(consents).contains("Chronic Care Management|EConsent|Description|I agree to monthly care management calls.|From|"
                + LocalDate.now().format(shown) + "|To|" + LocalDate.now().plusDays(30).format(shown) + "|Status|Pending|")); // valid for its 30 days from today

        // A long press offers the row's options; Delete is chosen and then confirmed.
        NotesJobs.row(consents, "I agree to monthly care management calls.").performLongClick();
        NotesJobs.choose("Delete");
        ErxJobs.confirm();
        // The consent's text must be absent from the pager's texts once the list is laid out
        // again.
        settle("the consent deleted", () -> !NotesJobs.words(NotesJobs.laidOut(fragment(main, ConsentPagerFragment.class).getView()))
                .contains("I agree to monthly care management calls."));
    }

    @Test
    public void aSupportContactIsMadePowerOfAttorneyAndASupplierIsDeleted() {
        // A different patient whose chart already holds support contacts and a supplier.
        MainActivity main = VitalsJobTest.openChart("Halvorsen", "27005");
        VitalsJobTest.tapTab(main, "Demographics");
        settle("the demographics", () -> fragment(main, DemographicsFragment.class) != null
                && texts(fragment(main, DemographicsFragment.class).requireView()).contains("Support Contacts"));
        tapRow(fragment(main, DemographicsFragment.class).requireView(), "Support Contacts");
        NotesJobs.row(NotesJobs.showing(main, CCMSupportContactFragment.class, "Marit Halvorsen"), "Marit Halvorsen").performLongClick();
        NotesJobs.choose("Make POA");
        NotesJobs.answer("Yes");
        // The contact's name gains the POA suffix once the change is saved.
        NotesJobs.showing(main, CCMSupportContactFragment.class, "Marit Halvorsen (POA Contact)");

        ProgramsJobs.showTab(main, CCMSupportPagerFragment.class, "Provider"); // + > Specialty finds the kept specialties; the provider saved joins the list
        Jobs.tap(fragment(main, CCMSupportProviderFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the provider form", () -> fragment(main, AddOtherProvidersFragment.class) != null);
        AutoCompleteTextView specialty = find(fragment(main, AddOtherProvidersFragment.class).getView().findViewById(R.id.specialityAutoComplete),
                AutoCompleteTextView.class, v -> true);
        Jobs.type(specialty, "Cardio");
        // Typing part of the name must narrow the specialty suggestions to one.
        settle("the specialties found", () -> specialty.getAdapter() != null && specialty.getAdapter().getCount() == 1);
        specialty.showDropDown();
        ((ListPopupWindow) ReflectionHelpers.getField(specialty, "mPopup")).performItemClick(0);
        assertEquals("Cardiology", specialty.getText().toString());
        View provider = fragment(main, AddOtherProvidersFragment.class).getView();
        // The provider form's checkbox must carry this label.
        assertEquals("Share record", ((CheckBox) provider.findViewById(R.id.shareRecordChkBox)).getText().toString());
        type(provider, R.id.etFirstName, "Lena");
        type(provider, R.id.etLastName, "Varga");
        RecordJobs.pick(provider.findViewById(R.id.spCareTeamRole), "Primary care provider");
        Jobs.tap(provider.findViewById(R.id.btnSave));
        // The save asks for confirmation before the provider is sent.
        ErxJobs.confirm();
        NotesJobs.showing(main, CCMSupportProviderFragment.class, "Lena Varga");

        ProgramsJobs.showTab(main, CCMSupportPagerFragment.class, "Supplier");
        NotesJobs.row(NotesJobs.showing(main, SupportSupplierFragment.class, "Prairie Home Medical Supply"), "Prairie Home Medical Supply").performLongClick();
        NotesJobs.choose("Delete");
        NotesJobs.answer("Yes");
        // Deleting the only supplier leaves the list's empty message.
        NotesJobs.showing(main, SupportSupplierFragment.class, "No supplier found.");
    }

    @Test
    public void aPlansEligibilityCheckReadsItsFieldsWithItsButtonAtTheFoot() {
        MainActivity main = VitalsJobTest.openChart("Okafor", "5002");
        VitalsJobTest.tapTab(main, "Referrals");
        settle("the referrals", () -> fragment(main, ReferralListFragment.class) != null);
        Jobs.tap(fragment(main, ReferralListFragment.class).requireView().findViewById(R.id.addFloatingBtn));
        settle("the new referral", () -> fragment(main, AddReferralsFragment.class) != null);
        // The plan eligibility icon on the new-referral form opens that patient's plan list.
        Jobs.tap(fragment(main, AddReferralsFragment.class).requireView().findViewById(R.id.img_plan_elig));
        settle("the plan eligibility", () -> fragment(main, PatPlanEligibilityListFragment.class) != null);
        // The check is opened through the activity's options menu item, not a view on the screen.
        shadowOf(main).clickMenuItem(R.id.action_check_elig);
        settle("the eligibility check", () -> fragment(main, PatPlanEligCheckFragment.class) != null);
        View check = fragment(main, PatPlanEligCheckFragment.class).requireView();
        // The form is ready once its flattened text begins with the patient's name and the MRN
        // label.
        settle("the patient named", () -> texts(check).startsWith("Patient Name|Chris Okafor|MRN|"));
        // A smaller top means higher on screen, so the date field must sit above the button.
        assertTrue("Check Eligibility under the date of service", PatientsUi.top(check.findViewById(R.id.et_dos)) < PatientsUi.top(check.findViewById(R.id.btn_reopen)));
        PatientsUi.tap(check, "Check Eligibility");
        // No rendering provider is chosen, so the check is refused with a toast.
        assertEquals("Please select Rendering Provider", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoPickedFromTheGalleryBecomesThePatientsPhoto() throws IOException {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        VitalsJobTest.tapTab(main, "Demographics");
        settle("the demographics", () -> fragment(main, DemographicsFragment.class) != null);
        // Both read permissions are granted so the gallery choice opens the picker whatever the
        // API level: READ_MEDIA_IMAGES applies from Android 13, READ_EXTERNAL_STORAGE before it.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        // The server's photo before the change, kept for the comparison at the end.
        byte[] seeded = photoOnServer();
        Jobs.tap(fragment(main, DemographicsFragment.class).requireView().findViewById(R.id.imgPatient));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Gallery
        Uri photo = Uri.parse("content://media/external/images/media/8");
        // The content resolver returns these bytes for the picked image, so the app reads them as
        // the gallery's file.
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        // The activity started for a result is answered with RESULT_OK and the image's URI, as a
        // gallery app would.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));

        settle("the photo saved", () -> "Image update successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The server's photo must differ from the one read before the upload.
        assertFalse(Arrays.equals(seeded, photoOnServer()));
    }

    /** The photo the chart loads for Jamie Rivera. */
    private static byte[] photoOnServer() throws IOException {
        // The patient's large image is read from its URL; try-with-resources closes the stream
        // even when the read fails.
        try (InputStream in = new URL(PatientUtil.getPatientBigImgUrl("5001")).openStream()) {
            return in.readAllBytes();
        }
    }
}
