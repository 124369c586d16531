/*
 * Drives the provider note of one encounter through the running app under Robolectric, so every
 * test opens the same encounter's note and judges each step by fragments, view text, toasts and
 * the preview's HTML rather than by calling the note's code. Section fields are looked up by the
 * hash code of their section title, so the tests rely on the note screen giving each section's
 * field that id. Side screens reached from the note (devices, allergies, histories, smart phrases,
 * encounter codes, bills, imported data) each end back on the note or its preview, where the
 * result is read.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Allergies.fragments.AddAllergyFragment;
import fragments.Allergies.fragments.AllergiesParentFragment;
import fragments.ESuperBill.AddESuperBillFragment;
import fragments.GlobalDevices.NoteDevicesListFragment;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.providerNote.AddEnmFragment;
import fragments.encounter.providerNote.ImportPatientDataFragment;
import fragments.encounter.providerNote.ProblemAssessmentFragment;
import fragments.encounter.providerNote.ProviderNoteFragment;
import fragments.encounter.providerNote.ProviderNotePreviewFragment;
import fragments.encounter.providerNote.histories.NoteHistoryFragment;
import fragments.encounter.providerNote.smartPhrase.AddSmartPhraseFragment;
import fragments.encounter.providerNote.smartPhrase.SmartPhraseFragment;
import util.utilities.Util;

/** Job 34: the provider note of an encounter, written section by section (by hand or from smart phrases) and saved through the server,
 * with its encounter type codes and the bill created from them. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class ProviderNoteJobTest {

    @Test
    public void aDraftNoteOpensWithItsSectionsAndWhatIsWrittenIsSavedIntoItsPreview() {
        // Starts from the chart's Encounters tab instead of opening the note directly, so this
        // test also covers reaching the note by tapping its encounter row.
        MainActivity main = EncounterJobTest.openChartTab("Encounters");
        Jobs.tap(NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "Blood pressure review"), "Blood pressure review"));

        // Waiting for the Assessment and Plan field as well as the fragment keeps the reads below
        // from running before the sections are built.
        Jobs.settle("the note's sections", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.screen(main).findViewById("Assessment and Plan".hashCode()) != null);
        // The Interval History field opens already holding the draft's saved text, showing the
        // note loads its earlier content.
        EditText history = NotesJobs.screen(main).findViewById("Interval History".hashCode());
        assertEquals("Home readings around 135/85.", history.getText().toString());
        assertFalse("the socket error of a note that opened well", NotesJobs.screen(main).findViewById(R.id.socket_error_textView).isShown());
        // Reads the options menu the activity last built, through its Robolectric shadow; the
        // consent item's title carries the patient's consent state.
        assertEquals("CCM Consent:Not taken", shadowOf(main).getOptionsMenu().findItem(R.id.menu_ccm_consent_action).getTitle().toString());
        EditText plan = NotesJobs.screen(main).findViewById("Assessment and Plan".hashCode());
        plan.requestFocus();
        Jobs.type(plan, "Raise lisinopril to 20 mg daily.");
        NotesJobs.menu(main, R.id.action_preview_note);

        Jobs.settle("the preview", () -> Util.getCurrentFragment(main) instanceof ProviderNotePreviewFragment
                && NotesJobs.preview(main).contains("Interval History"));
        // The typed plan may reach the preview only after the note is saved, so the preview is
        // refreshed until the text shows instead of being checked once.
        NotesJobs.pause();
        NotesJobs.refreshUntil(main, "Raise lisinopril to 20 mg daily.");
        assertTrue(NotesJobs.preview(main).contains("Home readings around 135/85."));

        // Back on the note, Show More > Devices lists the patient's devices; one picked is accepted.
        main.onBackPressed();
        Jobs.settle("the note", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment);
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.tv_pn_show_more));
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.provider_note_implantable_devices));
        View devices = NotesJobs.showing(main, NoteDevicesListFragment.class, "Home blood pressure cuff");
        // The assertion message is the list's whole text, so a failure shows what was listed in
        // place of the implanted device.
        assertTrue(NotesJobs.words(devices), NotesJobs.words(devices).contains("Cardiac pacemaker, dual chamber"));
        // Top to bottom: the general devices list, then the implanted devices list, then Cancel.
        ImmunizationJobTest.readsInOrder(devices, R.id.parseGenDevices, R.id.parseImplDevices, R.id.btnCancel);
        FootButtons.atFoot(devices.findViewById(R.id.btnCancel), devices.findViewById(R.id.btnSave));
        assertEquals("Accept", ((Button) devices.findViewById(R.id.btnSave)).getText().toString());
        // Only a shown device check box is tapped, so one with the same id that is hidden is
        // passed over.
        Jobs.tap(VitalsJobTest.find(devices, CheckBox.class, v -> v.getId() == R.id.chkDeviceSelect && v.isShown()));
        // Accept must be enabled once a device is ticked; the message names the button.
        assertTrue("Accept", devices.findViewById(R.id.btnSave).isEnabled());
        Jobs.tap(devices.findViewById(R.id.btnSave));
        Jobs.settle("back on the note", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment);

        // Allergies: the note's dictated Penicillin is one Rivera has; its row > Save asks to update hers, and Yes puts hers on the note.
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.provider_note_allergies));
        View allergies = NotesJobs.showing(main, AllergiesParentFragment.class, "Extracted from Voice Notes");
        // Taps the first allergy row that has a click listener; the wait below expects its form to
        // show the dictated allergy.
        Jobs.tap(VitalsJobTest.find(allergies, View.class, v -> v.getId() == R.id.itemLayout && v.hasOnClickListeners()));
        Jobs.settle("the allergy's form", () -> Util.getCurrentFragment(main) instanceof AddAllergyFragment
                && NotesJobs.words(NotesJobs.screen(main)).contains("Penicillin"));
        NotesJobs.pause();
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.btnCancel)); // Save
        // The latest dialog's decor view is searched, so the wait holds until that dialog is
        // showing with the exact question.
        Jobs.settle("the question to update hers", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && NotesJobs.words(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Penicillin is already on the patient's allergy list. Do you want to update it?"));
        NotesJobs.answer("Yes");
        // Besides the toast and the return to the allergy list, every visible allergy check box
        // must be ticked: one ticked box found and no unticked one.
        Jobs.settle("hers ticked on the note", () -> "Allergy updated successfully.".equals(ShadowToast.getTextOfLatestToast())
                && Util.getCurrentFragment(main) instanceof AllergiesParentFragment
                && VitalsJobTest.find(NotesJobs.screen(main), CheckBox.class, b -> b.getId() == R.id.allergy_checkBox && b.isShown() && b.isChecked()) != null
                && VitalsJobTest.find(NotesJobs.screen(main), CheckBox.class, b -> b.getId() == R.id.allergy_checkBox && b.isShown() && !b.isChecked()) == null);
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.btnSave)); // Accept
        Jobs.settle("back on the note", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment);

        // The preview then lists what the note keeps, a section each: the allergy and the device accepted on it.
        NotesJobs.menu(main, R.id.action_preview_note);
        Jobs.settle("the preview", () -> Util.getCurrentFragment(main) instanceof ProviderNotePreviewFragment);
        // The preview's HTML gives each kept item its own h3 heading and paragraph; once
        // refreshing shows the allergy section, the device section is expected to be there
        // already.
        NotesJobs.refreshUntil(main, "<h3>Allergies</h3><p>Penicillin</p>");
        assertTrue(NotesJobs.preview(main), NotesJobs.preview(main).contains("<h3>Devices</h3><p>Home blood pressure cuff</p>"));
    }

    @Test
    public void aSmartPhrasePickedFromASectionsMenuGoesIntoTheSection() {
        // Opens the note straight away; reaching it from the encounter list is covered by the
        // first test.
        MainActivity main = NoteSignJobTest.openNote("Blood pressure review");
        Jobs.settle("the note's sections", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.screen(main).findViewById("Interval History".hashCode()) != null);
        NotesJobs.pause();
        // The section is the field's parent; its first child is the title row, whose last child
        // opens the section's popup menu.
        ViewGroup section = (ViewGroup) NotesJobs.screen(main).findViewById("Interval History".hashCode()).getParent();
        ViewGroup title = (ViewGroup) section.getChildAt(0);
        Jobs.tap(title.getChildAt(title.getChildCount() - 1));
        // Robolectric keeps the last popup shown, so the menu just opened by the tap is read
        // without searching the screen.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The Smart Phrase item is chosen by calling the popup's click listener directly;
        // contentEquals is used because a menu title is a CharSequence, not necessarily a String.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if ("Smart Phrase".contentEquals(item.getTitle())) shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        }

        View phrases = NotesJobs.showing(main, SmartPhraseFragment.class, "BP follow-up");
        // The row's text pieces are joined with bars: the title with its keywords in parentheses,
        // then the phrase text.
        assertEquals("BP follow-up (hypertension, htn, pressure) |Recheck blood pressure in 4 weeks; continue home log.|", NotesJobs.words(NotesJobs.row(phrases, "BP follow-up")));
        // Two phrases added from the list are both listed, after the seeded two.
        addPhrase(main, phrases, "Salt advice", "Keep salt under 2 g a day.");
        // Waiting for the list to show the first new phrase before adding the second keeps the two
        // adds apart and passes in the list view as it is then.
        addPhrase(main, NotesJobs.showing(main, SmartPhraseFragment.class, "Salt advice"), "Cuff check", "Bring the home cuff to the next visit.");
        phrases = NotesJobs.showing(main, SmartPhraseFragment.class, "Cuff check");
        // The list keeps its order: the second seeded phrase's text, then the two added phrases in
        // the order added, each under the keyword phrase.
        assertTrue(NotesJobs.words(phrases), NotesJobs.words(phrases).contains("|Exam within normal limits.|Salt advice (phrase) |Keep salt under 2 g a day.|Cuff check (phrase) |"));
        Jobs.tap(NotesJobs.row(phrases, "BP follow-up"));
        NotesJobs.tap(phrases, "Import");
        // The imported text is joined straight onto the existing history with no space or line
        // break, so the check runs startsWith on the two strings run together.
        Jobs.settle("the phrase in the section", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && ((EditText) NotesJobs.screen(main).findViewById("Interval History".hashCode())).getText().toString()
                .startsWith("Home readings around 135/85.Recheck blood pressure in 4 weeks; continue home log."));
    }

    /** Adds a smart phrase from the list's "+" (keyword "phrase"), back on the list once saved. */
    private static void addPhrase(MainActivity main, View list, String title, String text) {
        NotesJobs.plus(list);
        Jobs.settle("the add form", () -> Util.getCurrentFragment(main) instanceof AddSmartPhraseFragment);
        NotesJobs.pause();
        // Fields are found by their labels; both phrases added share the keyword phrase, which the
        // list then shows after each title.
        Jobs.type(NotesJobs.field(NotesJobs.screen(main), "Title"), title);
        Jobs.type(NotesJobs.field(NotesJobs.screen(main), "Keyword"), "phrase");
        Jobs.type(NotesJobs.field(NotesJobs.screen(main), "Description"), text);
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.btnSave));
        // Returns only when the list fragment is current again, so the caller can look for the new
        // row next.
        Jobs.settle("back on the list", () -> Util.getCurrentFragment(main) instanceof SmartPhraseFragment);
    }

    @Test
    public void anEncounterTypeCodePickedForTheNoteIsSavedWithItAndItsBillIsCreatedFromTheNote() {
        MainActivity main = NoteSignJobTest.openNote("Blood pressure review");
        Jobs.settle("the note's sections", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.screen(main).findViewById("Interval History".hashCode()) != null);
        NotesJobs.pause();
        // The E&M item is clicked through the activity's shadow, which runs the same handler a tap
        // on the options menu would.
        shadowOf(main).clickMenuItem(R.id.action_add_enm_codes);
        Jobs.settle("the template's codes", () -> Util.getCurrentFragment(main) instanceof AddEnmFragment
                && NotesJobs.field(NotesJobs.screen(main), "Select E&M code") != null);

        // Each code of the template's range has its row; the form reads the picker and its codes, then Cancel/Save.
        NotesJobs.pick((AutoCompleteTextView) NotesJobs.field(NotesJobs.screen(main), "Select E&M code"), 0);
        String form = NotesJobs.words(NotesJobs.screen(main));
        // The form's words must start with the header, the template's range and label and the
        // first code row, include the 99214 row, and end with the two buttons.
        assertTrue(form, form.startsWith("Encounter Type Code|99212-99214:Follow-up visit, established patient|99212 - ") && form.contains("|99214 - Established patient, moderate complexity|")
                && form.endsWith("|Cancel|Save|"));
        // Ticks only the box of the row whose text starts with the 99214 code.
        Jobs.tap(NotesJobs.row(NotesJobs.screen(main), "99214 - ").findViewById(R.id.check_em_code));
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.btnSave));
        Jobs.settle("the codes saved", () -> "Encounter type codes saved.".equals(ShadowToast.getTextOfLatestToast())
                && Util.getCurrentFragment(main) instanceof ProviderNoteFragment);

        // The bill starts from the note's code and its linked problems, is saved, and the note then opens it again.
        NotesJobs.pause();
        // The menu helper returns the item's title; before any bill exists it reads Create Bill.
        assertEquals("Create Bill", NotesJobs.menu(main, R.id.menu_create_bill));
        // A one-slot array lets the lambda store the bill fragment it finds, since a lambda can
        // only capture effectively final locals.
        Fragment[] bill = new Fragment[1];
        // The bill counts as ready once its laid-out view shows the code saved on the note.
        Jobs.settle("the bill from the note", () -> (bill[0] = EncounterJobTest.fragment(main, AddESuperBillFragment.class)) != null
                && NotesJobs.find(NotesJobs.laidOut(bill[0].getView()), "99214 - ") != null);
        // The problem linked to the note appears numbered on the bill.
        assertTrue(NotesJobs.find(bill[0].getView(), "1. I10 - Essential hypertension") != null);
        // The button with id btnCancel is the one that saves the bill here, as the saved toast
        // awaited next shows.
        Jobs.tap(bill[0].getView().findViewById(R.id.btnCancel));
        Jobs.settle("the bill saved", () -> "eSuperBill saved successfully.".equals(ShadowToast.getTextOfLatestToast())
                && Util.getCurrentFragment(main) instanceof ProviderNoteFragment);
        NotesJobs.pause();
        // With a bill saved, the same menu item is titled Edit eSuperBill and opens the saved
        // bill, which now shows the code's full description.
        assertEquals("Edit eSuperBill", NotesJobs.menu(main, R.id.menu_create_bill));
        Jobs.settle("the saved bill", () -> (bill[0] = EncounterJobTest.fragment(main, AddESuperBillFragment.class)) != null
                && NotesJobs.find(NotesJobs.laidOut(bill[0].getView()), "99214 - Office or outpatient visit, established patient, moderate complexity") != null);
    }

    @Test
    public void patientDataImportedFromTheMenuShowsInThePreviewAsNewSections() {
        MainActivity main = NoteSignJobTest.openNote("Blood pressure review");
        Jobs.settle("the note's sections", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.screen(main).findViewById("Interval History".hashCode()) != null);
        NotesJobs.pause();
        shadowOf(main).clickMenuItem(R.id.menu_import_data);
        Jobs.settle("the import form", () -> Util.getCurrentFragment(main) instanceof ImportPatientDataFragment);
        // Only current medications and recent vitals are ticked; labs and the other boxes stay
        // unticked.
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.chk_current_med));
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.chk_recent_vitals));
        View form = NotesJobs.screen(main);
        // Compares on-screen tops: the vitals box above its period picker above the labs box,
        // Select all above Import, and Cancel level with Import.
        assertTrue("the vitals' period under its box, above Recent Labs; Cancel and Import side by side under the boxes",
                PatientsUi.top(form.findViewById(R.id.chk_recent_vitals)) < PatientsUi.top(form.findViewById(R.id.sp_vitals))
                && PatientsUi.top(form.findViewById(R.id.sp_vitals)) < PatientsUi.top(form.findViewById(R.id.chk_recent_labs))
                && PatientsUi.top(form.findViewById(R.id.check_box_select_all)) < PatientsUi.top(form.findViewById(R.id.btnSave))
                && PatientsUi.top(form.findViewById(R.id.btnCancel)) == PatientsUi.top(form.findViewById(R.id.btnSave)));
        // btnSave is the Import button; after it the app is expected to land on the preview.
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.btnSave));

        // The active medication and the latest day's vitals (the form's "Most Recent") are in the note; the stopped drug and older vitals are not.
        Jobs.settle("the preview with the imported data", () -> Util.getCurrentFragment(main) instanceof ProviderNotePreviewFragment
                && NotesJobs.preview(main).contains("Current Medications"));
        String html = NotesJobs.preview(main);
        // The preview must hold the imported medication and vitals beside the history text already
        // on the note, so importing adds sections without replacing what was written.
        assertTrue(html, html.contains("Zestril (lisinopril) 10 mg tablet") && html.contains("Blood Pressure 132/86 mmHg; Pulse 74 bpm")
                && html.contains("Home readings around 135/85."));
        assertTrue(html, !html.contains("Amoxicillin") && !html.contains("Pulse 68"));
    }

    @Test
    public void aProblemUnlinkedFromTheAssessmentIsOffTheNoteWhenItOpensAgain() {
        MainActivity main = NoteSignJobTest.openNote("Blood pressure review");
        // Waits for the hyperlipidemia problem with its assessment text, so both problems are on
        // the note before one is unlinked.
        Jobs.settle("the note's problems", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.find(NotesJobs.screen(main), "E78.5 - Hyperlipidemia, unspecified: Diet controlled.") != null);
        NotesJobs.pause();
        // A problem's assessment form: its text, the phrases, then previous/next (icons) beside Done.
        Jobs.tap(NotesJobs.find(NotesJobs.screen(main), "I10 - Essential hypertension"));
        Jobs.settle("the problem's assessment", () -> Util.getCurrentFragment(main) instanceof ProblemAssessmentFragment);
        // The form's last word is Done; the previous and next controls are icons and add no words.
        assertTrue(NotesJobs.words(NotesJobs.screen(main)).endsWith("|Done|"));
        NotesJobs.icon(NotesJobs.screen(main).findViewById(R.id.forwardImgBtn));
        main.onBackPressed();
        Jobs.settle("the note again", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment);
        NotesJobs.pause();
        // The problem's row is the parent of its text, and its second child is the control tapped
        // to unlink that problem.
        ViewGroup problem = (ViewGroup) NotesJobs.find(NotesJobs.screen(main), "E78.5 - Hyperlipidemia").getParent();
        Jobs.tap(problem.getChildAt(1));
        NotesJobs.pause();
        // Backs out to the encounter list so the note is loaded afresh when its row is tapped
        // again.
        main.onBackPressed();

        Jobs.tap(NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "Blood pressure review"), "Blood pressure review"));
        // The hypertension problem still shows its assessment, so the reopened note has loaded and
        // kept the problem left linked.
        Jobs.settle("the note's problems", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.find(NotesJobs.screen(main), "I10 - Essential hypertension: Stable on lisinopril.") != null);
        // The lookup uses the bare code instead of the full problem text; on failure the message
        // prints all of the note's words.
        assertTrue(NotesJobs.words(NotesJobs.screen(main)), NotesJobs.find(NotesJobs.screen(main), "E78.5") == null);
    }

    @Test
    public void theNotesHistoriesBoxListsThePatientsHistories() {
        MainActivity main = NoteSignJobTest.openNote("Blood pressure review");
        Jobs.settle("the note's sections", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.screen(main).findViewById("Interval History".hashCode()) != null);
        NotesJobs.pause();
        // Histories sit under Show More, so that control is tapped first to reveal them.
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.tv_pn_show_more));
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.provider_note_histories));
        String shown = NotesJobs.words(NotesJobs.showing(main, NoteHistoryFragment.class, "Walks daily."));
        // The buttons with ids btnCancel and btnSave must both sit at the foot of the screen.
        FootButtons.atFoot(NotesJobs.screen(main).findViewById(R.id.btnCancel), NotesJobs.screen(main).findViewById(R.id.btnSave)); // Cancel, Accept
        assertTrue("Select all heads the rows", PatientsUi.top(NotesJobs.screen(main).findViewById(R.id.select_all_checkbox)) < PatientsUi.top(NotesJobs.screen(main).findViewById(R.id.erxListSwipeView)));
        // The list holds the patient's social history and past problems, each problem with its
        // code in parentheses.
        assertTrue(shown, shown.contains("Never smoker") && shown.contains("Essential hypertension (I10)"));
    }
}
