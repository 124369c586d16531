/*
 * Runs the chart's Medications tab against the server through the eRx screens: the list, a
 * reported medication, a prescription with its checks and dose calculator, approval, bulk reorder,
 * row actions, history, pharmacy search and free-text drugs. Each test opens one patient's chart
 * and moves on only after a settle sees the expected text. Most of those reads go through listed,
 * which gives an empty list while the list fragment is absent, so a wait can poll while another
 * screen is on top. page and tapTab reach into the dose calculator's pager, whose two pages are
 * looked up once and reused across tab switches. Later steps build on earlier ones in the same
 * test, such as the Pending and Active counts, so the steps cannot be reordered freely.
 */
package jobs;

import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.eRx.AddERXBulkOrderReorder;
import fragments.eRx.AddERXMedicationFragment;
import fragments.eRx.AddReportedMedicationFragment;
import fragments.eRx.BulkOrderResponseFragment;
import fragments.eRx.DoseByClarkCalculatorFragment;
import fragments.eRx.DoseByWeightCalculatorFragment;
import fragments.eRx.DoseCalculatorPagerFragment;
import fragments.eRx.ERXListFragment;
import fragments.eRx.ERXMedicationDetailsFragment;
import fragments.eRx.ERXPagerFragment;
import fragments.eRx.InteractionAlertsListFragment;
import fragments.eRx.MedicationHistoryFragment;
import fragments.eRx.PharmacyPagerFragment;
import fragments.eRx.SearchPharmacyFragment;
import fragments.eRx.models.ERXMedicationModel;
import fragments.encounter.ShareDataViaFaxFragment;
import fragments.eRx.SearchERXMedicationFragment;
import jobs.TasksJobTest.Ui;
import util.utilities.Util;

/**
 * Job 55: the Medications tab lists the patient's medications and offers a new prescription for a patient the network
 * accepts; a medication the patient reports is found in the catalogue and added to the list; a new prescription is
 * filled in on the form (its checks first, the interaction with the patient's lisinopril among them; its dose calculator works out a dose by Clark's rule in the weight unit its own
 * page shows while the By Weight page is set to kg, then, that page reset to lbs, one by weight with its own dose after
 * Clark's rule took another, accepted and saved as it is), added as pending and listed, approved past its interaction alert and
 * sent (it is not controlled), and the same drug again meets the duplicate check.
 * Bulk Reorder saves the two medications ticked as pending, each named on its response; a pending one the provider
 * prescribed is approved from its details and sent; the History tab lists the patient's prescriptions, a row's details in order.
 * A pharmacy found and picked is the patient's and a new prescription's, while an earlier one keeps the pharmacy it was sent
 * to; a free-text drug takes the name searched, and, scheduled, waits for the EPCS agreement or is added as pending as typed.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class MedicationsJobTest {

    /**
     * Lists the patient's medications, adds a reported one from the catalogue, then prescribes a
     * new drug through the form and its calculator, approves it past its alert and meets the
     * duplicate check.
     */
    @Test
    public void theListShowsThePatientsMedicationsAndAReportedOneIsAdded() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        VitalsJobTest.tapTab(main, "Medications");
        // The wait is for a known medication of this patient, so the list has loaded before the
        // reads that follow.
        Jobs.settle("the patient's medications", () -> listed(main).contains("Zestril (lisinopril) 10 mg tablet"));
        // The label has two spaces between the name and the strength, just as this row renders it.
        assertTrue(listed(main).toString(), listed(main).contains("Amoxil (amoxicillin)  500 mg capsule"));
        // A medication that belongs to another patient must not show in this list.
        assertFalse("another patient's medication", listed(main).toString().contains("Glucophage"));
        View meds = fragment(main, ERXListFragment.class).getView();
        // PatientsUi.top gives each view's top, so the search bar must sit above the swipe list.
        assertTrue("the search heads the rows", PatientsUi.top(meds.findViewById(R.id.filter_View)) < PatientsUi.top(meds.findViewById(R.id.erxListSwipeView)));
        Jobs.tap(fragment(main, ERXListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        ListView options = Jobs.seen(ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView));
        List<String> offered = new ArrayList<>();
        // The options are read from the adapter by toString, not from the drawn rows, so every
        // option counts.
        for (int i = 0; i < options.getAdapter().getCount(); i++) offered.add(options.getAdapter().getItem(i).toString());
        assertTrue(offered.toString(), offered.contains("Add New Prescription"));
        int reported = offered.indexOf("Add Patient Reported");
        // The index found is passed as both the position and the id, with no item view.
        options.performItemClick(null, reported, reported);
        Jobs.settle("the reported medication screen", () -> Util.getCurrentFragment(main) instanceof AddReportedMedicationFragment);
        Fragment add = Util.getCurrentFragment(main);
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        // Saving with no medication chosen is refused with a toast, and the form stays.
        assertEquals("Select medication to proceed", ShadowToast.getTextOfLatestToast());

        // The field used is the first AutoCompleteTextView found inside the search container.
        AutoCompleteTextView search = find(add.getView().findViewById(R.id.tv_search_medication), AutoCompleteTextView.class, v -> true);
        search.requestFocus();
        Jobs.type(search, "lipit");
        // The suggestions arrive from the catalogue, so the adapter is polled until it has rows.
        Jobs.settle("the catalogue's suggestions", () -> search.getAdapter().getCount() > 0);
        // "lipit" must match exactly one catalogue entry.
        assertEquals(1, search.getAdapter().getCount());
        ListView dropDown = new ListView(main);
        dropDown.setAdapter(search.getAdapter());
        // A ListView over the field's own adapter serves as the parent the click listener is
        // handed, and position 0 is the one suggestion.
        search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        // The chosen drug shows with its catalogue code in brackets.
        assertTrue(Ui.texts(add.getView()).toString(), Ui.texts(add.getView()).contains("Lipitor (atorvastatin)  [DR-ATO20]"));

        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        Jobs.settle("back on the chart", () -> !(Util.getCurrentFragment(main) instanceof AddReportedMedicationFragment));
        assertEquals("Medication added successfully.", ShadowToast.getTextOfLatestToast());
        // In the list the same drug's label has a single space before the code.
        Jobs.settle("the added medication in the list", () -> listed(main).contains("Lipitor (atorvastatin) [DR-ATO20]"));

        // checked is a second name for the first form, since form is reassigned below and a lambda
        // may only capture an effectively final variable.
        AddERXMedicationFragment form = ErxJobs.prescribe(main, "spirono", "25 mg"), checked = form;
        assertTrue("the patient's pharmacy on the form", Ui.texts(form.getView()).contains("Pharmacy: Elm Street Pharmacy "));
        // "(1)" is the count beside the alerts heading: one interaction, with the lisinopril
        // already on the list.
        Jobs.settle("the form's interaction check (with lisinopril)", () -> Ui.texts(checked.getView()).containsAll(List.of("Medication Alerts", "(1)")));
        Jobs.tap(form.getView().findViewById(R.id.tv_use_calculator));
        // The calculator opens over the form; both pages are fetched here once and their views
        // reused after each tab switch.
        Fragment calculator = ErxJobs.top(main, DoseCalculatorPagerFragment.class);
        View byWeight = page(calculator, DoseByWeightCalculatorFragment.class);
        View clark = page(calculator, DoseByClarkCalculatorFragment.class);
        // By Weight is set to kg first, to show that the Clark page keeps its own unit.
        RecordJobs.pick(byWeight.findViewById(R.id.sp_weight_unit), "kg");
        tapTab(calculator, "By Clark's Rule");
        AddPatientJobTest.pick(find(clark.findViewById(R.id.auto_frequency), AutoCompleteTextView.class, v -> true), "per day");
        Jobs.type(find(clark.findViewById(R.id.et_dose), EditText.class, v -> true), "40");
        Jobs.type(find(clark.findViewById(R.id.et_weight_val), EditText.class, v -> true), "36");
        Jobs.tap(clark.findViewById(R.id.btnSave));
        // Clark's rule scales an adult dose by the weight in pounds over 150: 40 mg × 36 / 150 =
        // 9.6 mg, given once a day.
        Jobs.settle("Clark's rule at the 36 lbs its page shows", () -> Ui.texts(clark).contains("Give 9.6 mg per dose, once a day (9.6 mg a day)."));
        tapTab(calculator, "By Weight");
        // Cancel resets the By Weight page, and idling lets that reset land before the new values
        // are typed.
        Jobs.tap(byWeight.findViewById(R.id.btnCancel));
        Ui.idle();
        AddPatientJobTest.pick(find(byWeight.findViewById(R.id.auto_frequency), AutoCompleteTextView.class, v -> true), "per day");
        Jobs.type(find(byWeight.findViewById(R.id.et_dose), EditText.class, v -> true), "5");
        // With the unit back at lbs after the reset, 154 is read as pounds.
        Jobs.type(find(byWeight.findViewById(R.id.et_weight_val), EditText.class, v -> true), "154");
        tapTab(calculator, "By Clark's Rule");
        // Only the dose changes, and the 36 typed before stays, giving 50 × 36 / 150 = 12 mg.
        Jobs.type(find(clark.findViewById(R.id.et_dose), EditText.class, v -> true), "50");
        Jobs.tap(clark.findViewById(R.id.btnSave));
        Jobs.settle("Clark's rule for 50 mg", () -> Ui.texts(clark).contains("Give 12 mg per dose, once a day (12 mg a day)."));
        tapTab(calculator, "By Weight");
        Jobs.tap(byWeight.findViewById(R.id.btnSave));
        // 154 lbs is about 69.85 kg, and 5 mg/kg of that is 349.27 mg; read as 154 kg, the result
        // would be 770 mg.
        Jobs.settle("the dose for 5 mg/kg a day at 154 lbs", () -> Ui.texts(byWeight).contains("Give 349.27 mg per dose, once a day (349.27 mg a day)."));
        // A line of the working must end with the daily total.
        Jobs.seen(find(byWeight, TextView.class, t -> t.getText().toString().endsWith("= 349.27 mg per day")));
        // btnThree accepts the By Weight result, not Clark's, and returns to the form.
        Jobs.tap(byWeight.findViewById(R.id.btnThree));
        AddERXMedicationFragment back = ErxJobs.top(main, AddERXMedicationFragment.class);
        Jobs.settle("the form again", () -> Ui.texts(back.getView()).contains("Patient Directions *"));
        // From here on, the form in use is the one the calculator returned to.
        form = back;
        List<String> shown = Ui.texts(form.getView());
        // Each label's index in the screen's text order must grow from Medication down to Patient
        // Directions.
        assertTrue("the form in the order it is filled: " + shown, shown.indexOf("Medication *") < shown.indexOf("Strength *")
                && shown.indexOf("Strength *") < shown.indexOf("Frequency *") && shown.indexOf("Frequency *") < shown.indexOf("Patient Directions *"));
        assertFalse("the EPCS button of the bulk order", shown.contains("Epcs sign agree"));
        // The accepted dose fills the Sig fields: the amount, its unit and its frequency.
        Jobs.settle("the accepted dose in the form", () -> Ui.texts(back.getView()).containsAll(List.of("See Sig", "349.27", "mg", "per day")));
        ErxJobs.fillPrescription(form.getView(), false);
        // The directions text is built from those Sig values together with the route.
        Jobs.settle("the accepted dose in the directions", () -> Ui.texts(back.getView()).contains("349.27 mg by mouth per day"));
        // On this form btnCancel saves the prescription as pending, which the toast awaited next
        // confirms.
        Jobs.tap(form.getView().findViewById(R.id.btnCancel));
        // String.valueOf turns a missing toast into "null", so the comparison can run before any
        // toast appears.
        Jobs.settle("the prescription saved", () -> "Prescription added as pending.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The search screen stays under the form, and cancelling it returns to the list.
        Jobs.tap(ErxJobs.top(main, SearchERXMedicationFragment.class).getView().findViewById(R.id.btnCancel));
        Jobs.settle("the pending prescription in the list", () -> listed(main).contains("Aldactone (spironolactone) 25 mg tablet [DR-SPI25]"));
        // Dispense, Sig and Refills are matched with a trailing space, as the rows show them.
        assertTrue(listed(main).toString(), listed(main).containsAll(List.of("Pending (1)", "Dispense: 30 Tablet ", "Sig: 349.27 mg by mouth per day ", "Refills: 2 ")));
        // The long press goes to the row's erxItemParent, which opens the row's menu.
        Jobs.seen(ErxJobs.row(fragment(main, ERXListFragment.class).getView(), "Aldactone (spironolactone) 25 mg tablet [DR-SPI25]").findViewById(R.id.erxItemParent)).performLongClick();
        ErxJobs.choose("Approve Medication");
        Jobs.tap(ErxJobs.top(main, ERXMedicationDetailsFragment.class).getView().findViewById(R.id.btnCancel)); // Approve & Send
        View alerts = ErxJobs.top(main, InteractionAlertsListFragment.class).getView();
        assertTrue(Ui.texts(alerts).toString(), Ui.texts(alerts).containsAll(List.of("1. Together they may raise potassium to dangerous levels.", "Major", "Override All")));
        // The badge colour is read from the default colour of its GradientDrawable background.
        int badge = ((GradientDrawable) find(alerts, TextView.class, t -> "Major".contentEquals(t.getText())).getBackground()).getColor().getDefaultColor();
        // 4.5:1 is the usual minimum contrast for normal-size text.
        assertTrue("the white word reads on the Major badge", ColorUtils.calculateContrast(Color.WHITE, badge) >= 4.5);
        Jobs.tap(alerts.findViewById(R.id.btnSave));
        Jobs.tap(Ui.latestDialog().findViewById(R.id.btnSave)); // Yes
        Jobs.tap(Ui.latestDialog().findViewById(R.id.btnSave)); // Continue, the reason given
        // Once approved and sent, the prescription joins Active and no row may still read Pending.
        Jobs.settle("the prescription, not controlled, sent", () -> listed(main).containsAll(List.of("Active (4)", "Aldactone (spironolactone) 25 mg tablet [DR-SPI25]"))
                && !listed(main).contains("Status: Pending "));

        // The same drug and strength are prescribed again.
        form = ErxJobs.prescribe(main, "spirono", "25 mg");
        Jobs.tap(form.getView().findViewById(R.id.btnCancel));
        // The first save is refused for want of a quantity, before any duplicate check.
        assertEquals("Please select Quantity", ShadowToast.getTextOfLatestToast());
        ErxJobs.fillPrescription(form.getView(), true);
        Jobs.tap(form.getView().findViewById(R.id.btnCancel));
        Jobs.settle("the duplicate check", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Duplicate Medication Alert"));
        // The duplicate alert names the drug already on the patient's list.
        assertEquals("Duplicate Medication Alert: Aldactone (spironolactone) 25 mg tablet is already on the patient's list.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reorders two medications in bulk, approves one from its details, runs the row actions on the
     * list, and reads the History tab and one prescription's details.
     */
    @Test
    public void twoMedicationsAreReorderedAsPendingOneIsApprovedAndTheHistoryListsThePrescriptions() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        VitalsJobTest.tapTab(main, "Medications");
        Jobs.settle("the patient's medications", () -> listed(main).contains("Lipitor (atorvastatin) 20 mg tablet"));
        Jobs.tap(fragment(main, ERXListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        ErxJobs.choose("Bulk Reorder");
        View bulk = ErxJobs.top(main, AddERXBulkOrderReorder.class).getView();
        List<String> reads = Ui.texts(bulk);
        // "Patient Allergies" must be the very first text, and the last three texts must be the
        // three actions in this order.
        assertTrue("the reorder form in order, its actions at the foot: " + reads, reads.indexOf("Patient Allergies") == 0
                && reads.indexOf("Select all") < reads.indexOf("Medication *")
                && reads.subList(reads.size() - 3, reads.size()).equals(List.of("Add as Pending", "Approve & Send", "Approve & Print")));
        // The predicate always answers false, so find does not stop at a box; it serves only to
        // tick each bulk_order_cb box and fill that box's card.
        find(bulk.findViewById(R.id.ll_container), CheckBox.class, box -> {
            // Boxes with any other id are passed over untouched.
            if (box.getId() != R.id.bulk_order_cb) return false;
            Jobs.tap(box);
            View card = box;
            while (!(card.getParent().getParent() instanceof NestedScrollView)) card = (View) card.getParent();
            // The climb stops at the box's ancestor whose grandparent is the NestedScrollView, so
            // only that medication's card is filled.
            ErxJobs.fillPrescription(card, true);
            return false;
        });
        // btnCancel is looked up under bottom_btns, so a view with that id elsewhere on the form
        // is not the one tapped.
        Jobs.tap(bulk.findViewById(R.id.bottom_btns).findViewById(R.id.btnCancel));
        View response = ErxJobs.top(main, BulkOrderResponseFragment.class).getView();
        // The response lists each saved medication after a bullet, in this order, followed only by
        // the Close button.
        assertEquals(List.of("Medications added", "\u25cf Lisinopril 10 mg oral tablet", "\u25cf Atorvastatin 20 mg oral tablet", "Close"), Ui.texts(response));
        Jobs.tap(response.findViewById(R.id.btnCancel));
        // The two reordered medications now make Pending (2).
        Jobs.settle("the reordered medications pending", () -> listed(main).containsAll(List.of("Pending (2)", "Lisinopril 10 mg oral tablet", "Atorvastatin 20 mg oral tablet")));

        Jobs.seen(ErxJobs.row(fragment(main, ERXListFragment.class).getView(), "Lisinopril 10 mg oral tablet").findViewById(R.id.erxItemParent)).performLongClick();
        ErxJobs.choose("Approve Medication");
        View approve = ErxJobs.top(main, ERXMedicationDetailsFragment.class).getView();
        List<String> details = Ui.texts(approve);
        // Dispense must not be the first text and must come before the patient, who comes before
        // the pharmacy; the last two texts must be the actions.
        assertTrue("the prescription, patient, prescriber and pharmacy in order, the actions at the foot: " + details,
                details.indexOf("Dispense: 30 Tablet ") > 0 && details.indexOf("Dispense: 30 Tablet ") < details.indexOf("Jamie Rivera")
                        && details.indexOf("Jamie Rivera") < details.indexOf("Elm Street Pharmacy")
                        && details.subList(details.size() - 2, details.size()).equals(List.of("Approve & Send", "Approve & Print")));
        // On this screen btnCancel is Approve & Send, which the toast below confirms.
        Jobs.tap(approve.findViewById(R.id.btnCancel));
        // One pending prescription is left, and the approved one raises the Active count.
        Jobs.settle("the approved medication active", () -> listed(main).containsAll(List.of("Pending (1)", "Active (3)", "Lisinopril 10 mg oral tablet")));
        assertEquals("Prescription sent to Elm Street Pharmacy.", ShadowToast.getTextOfLatestToast());

        // The rows' actions: the Active section sorted by name, which the server keeps; a pending one removed, the inactive
        // one activated, an active one made inactive for the reason picked, and one shared by eFax.
        Jobs.tap(ErxJobs.row(fragment(main, ERXListFragment.class).getView(), "Active (3)").findViewById(R.id.ivSorting));
        // Ascending sorts the Active section by name.
        ErxJobs.choose("Ascending");
        Jobs.seen(ErxJobs.row(fragment(main, ERXListFragment.class).getView(), "Atorvastatin 20 mg oral tablet").findViewById(R.id.erxItemParent)).performLongClick();
        ErxJobs.choose("Remove Medication");
        ErxJobs.confirm();
        // The Active count stays at 3 because the removed row was a pending one.
        Jobs.settle("the pending one removed", () -> !listed(main).contains("Atorvastatin 20 mg oral tablet") && listed(main).contains("Active (3)"));
        assertEquals("Medication removed.", ShadowToast.getTextOfLatestToast());
        // The sorting is read back from the last list response's meta, so the server must have
        // stored it.
        assertEquals("the sorting read back", "asc", ERXMedicationModel.getInstance().response.meta.sorting.active);
        List<String> sorted = listed(main);
        // Labels are ordered by their letters, so "Lip" comes before "Lis", and both come before a
        // label starting with Z.
        assertTrue(sorted.toString(), sorted.indexOf("Lipitor (atorvastatin) 20 mg tablet") < sorted.indexOf("Lisinopril 10 mg oral tablet")
                && sorted.indexOf("Lisinopril 10 mg oral tablet") < sorted.indexOf("Zestril (lisinopril) 10 mg tablet"));
        Jobs.seen(ErxJobs.row(fragment(main, ERXListFragment.class).getView(), "Amoxil (amoxicillin)  500 mg capsule").findViewById(R.id.erxItemParent)).performLongClick();
        ErxJobs.choose("Activate Medication");
        // The button tapped is Continue in the confirmation dialog.
        Jobs.tap(Ui.latestDialog().findViewById(R.id.btnSave)); // Continue
        // Activated, the drug reads under its generic name in the Active section, which now counts
        // four.
        Jobs.settle("the medication active again", () -> listed(main).containsAll(List.of("Active (4)", "Amoxicillin 500 mg capsule")));
        Jobs.seen(ErxJobs.row(fragment(main, ERXListFragment.class).getView(), "Zestril (lisinopril) 10 mg tablet").findViewById(R.id.erxItemParent)).performLongClick();
        ErxJobs.choose("Make Inactive");
        Jobs.tap(Ui.latestDialog().findViewById(R.id.btnSave)); // OK, for the reason offered first: Discontinued
        // Moved to Inactive, the row's label has two spaces before the strength, and the reason
        // picked shows under it.
        Jobs.settle("the medication inactive", () -> listed(main).containsAll(List.of("Active (3)", "Inactive (1)", "Zestril (lisinopril)  10 mg tablet", "Inactive Reason: Discontinued ")));
        Jobs.seen(ErxJobs.row(fragment(main, ERXListFragment.class).getView(), "Lipitor (atorvastatin) 20 mg tablet").findViewById(R.id.erxItemParent)).performLongClick();
        ErxJobs.choose("Share via eFax");
        ErxJobs.confirm(); // Done
        // The eFax screen opens with its Preview and Share actions.
        assertTrue(Ui.texts(ErxJobs.top(main, ShareDataViaFaxFragment.class).getView()).containsAll(List.of("Preview", "Share")));
        // Back returns to the medications list, which the wait confirms.
        main.onBackPressed();
        Jobs.settle("the medications again", () -> listed(main).contains("Active (3)"));

        // History is a tab of the eRx pager and is found by its text.
        Jobs.tap(find(fragment(main, ERXPagerFragment.class).getView().findViewById(R.id.pager_tabs), TextView.class, t -> "History".contentEquals(t.getText())));
        // The history loads only after View History is tapped.
        Jobs.tap(Jobs.seen(fragment(main, MedicationHistoryFragment.class).getView().findViewById(R.id.tvViewHistory)));
        View history = fragment(main, MedicationHistoryFragment.class).getView();
        // "History (4)" heads the four prescriptions.
        Jobs.settle("the patient's prescriptions", () -> Ui.texts(history).contains("History (4)"));
        // History rows are numbered, and a fill row names its data source.
        assertTrue(Ui.texts(history).toString(), Ui.texts(history).containsAll(List.of("1. Lisinopril 10 mg oral tablet ", "3. Zestril (lisinopril) 10 mg tablet ",
                "Data Source: Pharmacy fill ", "4. Amoxicillin 500 mg capsule ")));
        Jobs.seen(NotesJobs.row(history, "3. Zestril (lisinopril) 10 mg tablet ")).performLongClick();
        ErxJobs.choose("View Details");
        // The dialog's texts are read from its window's decor view, top to bottom.
        List<String> detail = Ui.texts(Ui.latestDialog().getWindow().getDecorView());
        // The fill date is today's date in the JVM's zone at a fixed time, so the server must
        // stamp fills with the current date.
        assertEquals(List.of("Medication History Details", "Zestril (lisinopril) 10 mg tablet ", "Provider", "Name: Alex Morgan ", "NPI: 1234567893 ", "DEA: BM4518273 ",
                "Pharmacy", "Name: Elm Street Pharmacy ", "Address: 20 Elm Street, Springfield, IL, 62701 ", "Fax: 217-555-0111 ", "Phone: 217-555-0110 ",
                "Patient", "Name: Jamie Rivera ", "Sex: Female ", "DOB: 1958-04-12 ", "Address: 12 Elm Street, Springfield, IL, 62701 ", "Home Phone: 217-555-0142 ",
                "Medication Dispensed", "Quantity: 30 ", "Received Quantity: 30 tablet ", "Refills: 2 ", "Substitution: Allowed ", "Fill Date: " + java.time.LocalDate.now() + " 10:20:00 ",
                "Data Source: Pharmacy fill ", "Days Supply: 30 ", "Close"), detail);
    }

    /**
     * Finds and picks a pharmacy for a second patient, prescribes to it while an earlier
     * prescription keeps its own, then enters a scheduled free-text drug.
     */
    @Test
    public void aPharmacyIsFoundAddedAndSentToAndAScheduledDrugWaitsForTheAgreement() {
        // This patient already has a controlled drug on the list.
        MainActivity main = VitalsJobTest.openChart("Okafor", "5002");
        VitalsJobTest.tapTab(main, "Medications");
        Jobs.settle("the patient's medications", () -> listed(main).contains("Oxycodone 5 mg tablet"));
        Jobs.tap(fragment(main, ERXListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        ErxJobs.choose("Add New Prescription");
        // Add New Pharmacy is chosen in the dialog that opens for a new prescription.
        Jobs.tap(find(Ui.latestDialog().getWindow().getDecorView(), TextView.class, t -> "Add New Pharmacy".contentEquals(t.getText())));
        View search = ErxJobs.top(main, SearchPharmacyFragment.class).getView();
        Jobs.type(find(search.findViewById(R.id.etPharmacyName), EditText.class, v -> true), "maple");
        Jobs.tap(search.findViewById(R.id.btnSearchAgain));
        ListView found = search.findViewById(R.id.customListView);
        // The results arrive from the server, and exactly one pharmacy must match "maple".
        Jobs.settle("the pharmacies found", () -> found.isShown() && found.getAdapter() != null && found.getAdapter().getCount() == 1);
        assertTrue(Ui.texts(search).contains("Maple Avenue Pharmacy"));
        ImmunizationJobTest.readsInOrder(search, R.id.etPharmacyName, R.id.customListView); // the fields above the results
        // getView builds a fresh row from the adapter to long-press, rather than using a drawn
        // row.
        found.getAdapter().getView(0, null, found).performLongClick();
        ErxJobs.choose("Add to Favorite");
        ErxJobs.confirm();
        // Adding to favourites keeps the search screen, so the same result is pressed again below.
        Jobs.settle("a favourite", () -> "Pharmacy added to favorites.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        found.getAdapter().getView(0, null, found).performLongClick();
        ErxJobs.choose("Select Pharmacy");
        ErxJobs.confirm();
        // The pharmacy becomes the patient's, and the list fragment coming back shows that the
        // search has closed.
        Jobs.settle("the patient's pharmacy", () -> "Pharmacy Added Successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())) && fragment(main, ERXListFragment.class) != null);

        AddERXMedicationFragment form = ErxJobs.prescribe(main, "amlod", "5 mg");
        // The new prescription takes the pharmacy just picked.
        assertTrue(Ui.texts(form.getView()).toString(), Ui.texts(form.getView()).contains("Pharmacy: Maple Avenue Pharmacy "));
        Jobs.tap(form.getView().findViewById(R.id.linkedTextView)); // Change
        View pharmacies = ErxJobs.top(main, PharmacyPagerFragment.class).getView();
        // The picked pharmacy is now among the preferred ones.
        Jobs.settle("the preferred pharmacies", () -> Ui.texts(pharmacies).containsAll(List.of("Preferred Pharmacies", "Maple Avenue Pharmacy")));
        main.onBackPressed();
        // The form is looked up again from the top of the stack rather than reusing form.
        ErxJobs.fillPrescription(ErxJobs.top(main, AddERXMedicationFragment.class).getView(), true);
        Jobs.tap(ErxJobs.top(main, AddERXMedicationFragment.class).getView().findViewById(R.id.btnSave)); // Approve & Send
        // The toast names the pharmacy the prescription went to.
        Jobs.settle("the prescription sent", () -> "Prescription sent to Maple Avenue Pharmacy.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        Jobs.tap(ErxJobs.top(main, SearchERXMedicationFragment.class).getView().findViewById(R.id.btnCancel));
        Jobs.settle("the sent prescription with its pharmacy", () -> listed(main).containsAll(List.of("Norvasc (amlodipine) 5 mg tablet [DR-AML5]", "Pharmacy Name: Maple Avenue Pharmacy ")));
        // The earlier prescription still shows the pharmacy on its record.
        assertTrue("June's prescription keeps the pharmacy it was sent to", Ui.texts(ErxJobs.row(fragment(main, ERXListFragment.class).getView(),
                "Glucophage (metformin) 500 mg tablet")).contains("Pharmacy Name: Lake Drive Drugs "));
        Jobs.tap(fragment(main, ERXListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        ErxJobs.choose("Add New Prescription");
        // The local named find does not hide the statically imported find method, because Java
        // keeps variable and method names apart.
        View find = ErxJobs.top(main, SearchERXMedicationFragment.class).getView();
        Jobs.type(find(find.findViewById(R.id.tv_search_medication), AutoCompleteTextView.class, v -> true), "Hydrocodone");
        // With no catalogue entry picked, tv_free_med opens the free-text form.
        Jobs.tap(Jobs.seen(find.findViewById(R.id.tv_free_med)));
        View free = ErxJobs.top(main, AddERXMedicationFragment.class).getView();
        Jobs.settle("the free-text form", () -> Ui.texts(free).contains("Patient Directions *"));
        // The searched text is carried into the name field.
        assertEquals("the name searched", "Hydrocodone", find(free.findViewById(R.id.et_med_name), EditText.class, v -> true).getText().toString());
        // The list at the end shows the field holds exactly this text, not the searched name with
        // it appended.
        Jobs.type(find(free.findViewById(R.id.et_med_name), EditText.class, v -> true), "Hydrocodone bitartrate");
        AddPatientJobTest.pick(find(free.findViewById(R.id.auto_drug_type), AutoCompleteTextView.class, v -> true), "Generic");
        // Schedule II marks the drug as controlled.
        AddPatientJobTest.pick(find(free.findViewById(R.id.auto_schedule), AutoCompleteTextView.class, v -> true), "Schedule II");
        ErxJobs.fillPrescription(free, true);
        Jobs.tap(free.findViewById(R.id.btnSave)); // Approve & Send
        // Approve & Send for a scheduled drug is refused until the EPCS agreement is signed.
        Jobs.settle("the scheduled drug refused", () -> "Sign the EPCS agreement before prescribing controlled substances.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue("the form stays", Util.getCurrentFragment(main) instanceof AddERXMedicationFragment);
        Jobs.tap(free.findViewById(R.id.btnCancel)); // Add as Pending
        // Cancelling the search screen returns to the list.
        Jobs.tap(ErxJobs.top(main, SearchERXMedicationFragment.class).getView().findViewById(R.id.btnCancel));
        // Saved as pending, the drug is listed under the name typed.
        Jobs.settle("the free-text drug pending under the name typed", () -> listed(main).containsAll(List.of("Pending (2)", "Hydrocodone bitartrate")));
    }

    /**
     * Finds the calculator's first child fragment of the given type and returns its view; get()
     * throws if there is none.
     */
    private static View page(Fragment calculator, Class<? extends Fragment> type) {
        return calculator.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    private static void tapTab(Fragment calculator, String name) {
        // The tab is found by its text inside the pager's tab strip.
        Jobs.tap(find(calculator.getView().findViewById(R.id.pager_tabs), TextView.class, t -> name.contentEquals(t.getText())));
    }

    private static List<String> listed(MainActivity main) {
        ERXListFragment list = fragment(main, ERXListFragment.class);
        // An empty list while the list fragment is absent lets a settle predicate poll while
        // another screen is on top.
        return list == null ? List.of() : Ui.texts(list.getView());
    }
}
