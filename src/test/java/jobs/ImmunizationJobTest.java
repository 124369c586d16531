/*
 * Walks the chart's Immunization tab in one long test. It covers the list and its search, and then
 * each form behind the list's add button: record, contraindications, immunities, refusal, order
 * with a new lot, and schedule. It ends with a fax share that writes the report PDF. The helpers
 * at the foot keep each step short. openList reaches the List sub-tab, form taps the add button,
 * picks an option and returns the fragment's view, addImmunity and pickVaccine fill the searching
 * forms, and readsInOrder checks that views stack top to bottom. Each step waits with settle on a
 * fragment or a listed text before the next tap.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Immunization.ImmunizationPagerFragment;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Immunization.fragments.ImmunizationContraindicationFragment;
import fragments.Immunization.fragments.AddImmunityFragment;
import fragments.Immunization.fragments.AddVaccineLotNumberFragment;
import fragments.Immunization.fragments.ImmunityListFragment;
import fragments.Immunization.fragments.ImmunizationListFragment;
import fragments.Immunization.fragments.OrderVaccineImmunizationFragment;
import fragments.Immunization.fragments.RecordVaccineImmunizationFragment;
import fragments.Immunization.fragments.ScheduleVaccineImmunizationFragment;
import fragments.Immunization.fragments.VaccineLotListFragment;
import fragments.Immunization.fragments.VaccineRefusalImmunizationFragment;
import util.PagerSlidingTabStrip;
import util.utilities.FloatLabeledEditText;

/**
 * The qualifiers set a screen 360 dp wide and 1600 dp tall for this class. The window positions
 * compared by readsInOrder and by the Cancel and Save checks come from that layout.
 */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class ImmunizationJobTest {

    /**
     * Returns the immunization list's rows through EncounterJobTest.rows, passing "Vaccine|" with
     * the fragment class. Each string carries label|value pairs such as "Vaccine|Influenza|".
     */
    private static List<String> rows(MainActivity main) {
        return EncounterJobTest.rows(main, ImmunizationListFragment.class, "Vaccine|");
    }

    @Test
    public void theImmunizationTabListsThePatientsImmunizationsTheSearchNarrowsThemAndARecordedVaccineIsAdded() throws IOException {
        // The same patient, Rivera 5001, is opened again further down to show that the deleted
        // contraindication stays gone.
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        openList(main);
        // Two known immunizations, an administered Influenza and a refused Tdap, are checked in
        // that order below.
        settle("the immunization list", () -> rows(main).size() == 2);
        readsInOrder(fragment(main, ImmunizationListFragment.class).getView(), R.id.searchTopEditText, R.id.customRecyclerView);
        has(rows(main).get(0), "Vaccine|Influenza|", "Dose|0.5 mL|", "Administered By|Alex Morgan|", "Lot No.|FL2291|");
        has(rows(main).get(1), "Vaccine|Tdap|", "Reason Refused|Parental Decision", "Status|Refused|");

        EditText search = fragment(main, ImmunizationListFragment.class).getView().findViewById(R.id.searchTopEditText);
        // Typing "flu" leaves only the Influenza row. Typing "" afterwards must restore both rows,
        // so an empty query removes the filter.
        Jobs.type(search, "flu");
        settle("the search result", () -> rows(main).size() == 1);
        has(rows(main).get(0), "Vaccine|Influenza|");
        Jobs.type(search, "");
        settle("the whole list again", () -> rows(main).size() == 2);

        Jobs.tap(fragment(main, ImmunizationListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        RecordJobs.tapOption("Record Vaccine Hx");
        settle("the record form", () -> fragment(main, RecordVaccineImmunizationFragment.class) != null);
        RecordVaccineImmunizationFragment record = fragment(main, RecordVaccineImmunizationFragment.class);
        // The record form must read category, source, vaccine, administered-by, comments and
        // Cancel from top to bottom. The assertions after it require Cancel and Save to share a
        // top and the provider hint to be hidden.
        readsInOrder(record.getView(), R.id.sp_category, R.id.sp_source_info, R.id.sl_vaccine, R.id.psl_administer_by, R.id.et_comments, R.id.btnCancel);
        assertEquals("Cancel beside Save", record.getView().findViewById(R.id.btnCancel).getTop(), record.getView().findViewById(R.id.btnSave).getTop());
        assertFalse("an Administered By line under its field", record.getView().findViewById(R.id.text_provider_hint).isShown());
        // An untouched save is refused with the category toast before any field is filled.
        Jobs.tap(record.getView().findViewById(R.id.btnSave));
        assertEquals("Please select Category", ShadowToast.getTextOfLatestToast());
        RecordJobs.pick(record.getView().findViewById(R.id.sp_category), "Pneumococcal");
        RecordJobs.pick(record.getView().findViewById(R.id.sp_source_info), "Historical record");
        // The location is typed into the first AutoCompleteTextView found inside
        // ll_location_search, because find with v -> true accepts any view of that class.
        Jobs.type(find(record.getView().findViewById(R.id.ll_location_search), AutoCompleteTextView.class, v -> true), "Springfield Pharmacy");
        Jobs.tap(record.getView().findViewById(R.id.btnSave));
        // Success means the record fragment is gone and the list holds three rows, the two known
        // ones plus the one just recorded.
        settle("the list with the recorded vaccine", () -> fragment(main, RecordVaccineImmunizationFragment.class) == null && rows(main).size() == 3);
        assertTrue(ShadowToast.showedToast("Immunization recorded successfully."));
        assertTrue(String.valueOf(rows(main)), rows(main).stream().anyMatch(r -> r.contains("Status|Recorded|")));

        // Contraindications: the field and its list, Cancel and Save side by side at the foot. Two picked and saved read back
        // by name; one removed, the other stays, on the chart opened again.
        View contraindications = form(main, "Contraindication/Precaution", ImmunizationContraindicationFragment.class);
        // In the contraindication form the field comes before Cancel, and Cancel shares its top
        // with Save.
        readsInOrder(contraindications, R.id.et_contraindication, R.id.btnCancel);
        assertEquals("Cancel beside Save", contraindications.findViewById(R.id.btnCancel).getTop(), contraindications.findViewById(R.id.btnSave).getTop());
        EditText precaution = ((FloatLabeledEditText) contraindications.findViewById(R.id.et_contraindication)).getEditText();
        // Both picks go through the same search field, so each pickInSearch call adds one
        // contraindication to the form's list.
        ProgramsJobs.pickInSearch(main, precaution, "Moderate or severe acute illness");
        ProgramsJobs.pickInSearch(main, precaution, "Severe immunodeficiency");
        Jobs.tap(contraindications.findViewById(R.id.btnSave));
        settle("the contraindications saved", () -> fragment(main, ImmunizationContraindicationFragment.class) == null);
        // Opening the form again shows the saved list. has checks each part as a substring only,
        // so the order of the three entries is not asserted.
        View saved = form(main, "Contraindication/Precaution", ImmunizationContraindicationFragment.class).findViewById(R.id.customRecyclerView);
        has(VitalsJobTest.texts(saved), "Allergy to egg protein|Effective Start|01/01/2019|", "Severe immunodeficiency|", "Moderate or severe acute illness|");
        // The cross chosen is the one whose parent's texts include "Severe immunodeficiency", so
        // only that row is deleted. The alert's positive button confirms the deletion.
        Jobs.tap(find(saved, View.class, v -> v.getId() == R.id.img_cross && VitalsJobTest.texts((View) v.getParent()).contains("Severe immunodeficiency")));
        Jobs.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        settle("the contraindication removed", () -> ShadowToast.showedToast("Contraindication deleted."));
        // After the chart is reopened and the list opened again, the form must still hold the egg
        // allergy and the moderate illness, but not the deleted entry.
        ProgramsJobs.reopenChart(main, "Rivera", "5001");
        openList(main);
        String kept = VitalsJobTest.texts(form(main, "Contraindication/Precaution", ImmunizationContraindicationFragment.class).findViewById(R.id.customRecyclerView));
        has(kept, "Allergy to egg protein|", "Moderate or severe acute illness|");
        assertFalse(kept, kept.contains("Severe immunodeficiency"));
        RecordJobs.backTo(main, ImmunizationListFragment.class);

        // Immunities: one of each type saved and listed by name and type, under the search; one deleted, the other kept.
        form(main, "Record Immunity", ImmunityListFragment.class);
        // Measles is saved with the disease-evidence type and no comment. Hepatitis B is saved
        // with the serological type and a comment, which is read back further down.
        addImmunity(main, R.id.rb_immunity_disease, "Measles", null);
        addImmunity(main, R.id.rb_immunity_serological, "Hepatitis B", "Titer checked at the health fair.");
        settle("both immunities listed", () -> RecordJobs.shown(main, ImmunityListFragment.class).contains("Immunity|Measles|Type|Disease evidence of immunity|")
                && RecordJobs.shown(main, ImmunityListFragment.class).contains("Immunity|Hepatitis B|Type|Serological evidence of immunity|"));
        readsInOrder(fragment(main, ImmunityListFragment.class).getView(), R.id.searchTopEditText, R.id.customRecyclerView);
        // Only a long-clickable view that holds "Measles" is long-pressed. The Delete option and
        // the confirmation after it remove that immunity alone.
        Jobs.seen(find(fragment(main, ImmunityListFragment.class).getView(), View.class,
                v -> v.isLongClickable() && VitalsJobTest.texts(v).contains("Measles"))).performLongClick();
        RecordJobs.tapOption("Delete");
        ErxJobs.confirm();
        // The wait needs the toast, Measles gone and Hepatitis B still listed, so a deletion that
        // removed both rows would fail here.
        settle("one immunity deleted", () -> ShadowToast.showedToast("Immunity deleted.") && !RecordJobs.shown(main, ImmunityListFragment.class).contains("Measles")
                && RecordJobs.shown(main, ImmunityListFragment.class).contains("Hepatitis B"));
        View hepatitis = find(fragment(main, ImmunityListFragment.class).getView(), View.class,
                v -> v.isLongClickable() && VitalsJobTest.texts(v).contains("Hepatitis B"));
        // "View Comments" on the kept row opens a dialog. Its texts must include the comment that
        // addImmunity entered, and the dialog is dismissed before going back.
        Jobs.tap(find(hepatitis, TextView.class, t -> "View Comments".contentEquals(t.getText())));
        assertTrue("the comment typed in the overlay is kept", TasksJobTest.Ui.texts(TasksJobTest.Ui.latestDialog().getWindow().getDecorView())
                .contains("Titer checked at the health fair."));
        TasksJobTest.Ui.latestDialog().dismiss();
        RecordJobs.backTo(main, ImmunizationListFragment.class);

        // The refusal form reads category, vaccine, reasons, date, location and comments, with Save at its foot.
        readsInOrder(form(main, "Vaccine Refusal", VaccineRefusalImmunizationFragment.class), R.id.sp_category, R.id.sl_vaccine,
                R.id.sp_reason_category, R.id.sp_reasons_refused, R.id.et_refused_date, R.id.ll_location_search, R.id.et_comments, R.id.btnSave);
        // backTo returns to the immunization list, so the next form call finds the list's add
        // button.
        RecordJobs.backTo(main, ImmunizationListFragment.class);

        // The order form: the patient's immunities, the vaccines the typed text finds, and the lots of the vaccine picked.
        View order = form(main, "Order Vaccine", OrderVaccineImmunizationFragment.class);
        // The order form is used only once its immunities link shows.
        settle("the patient's immunities link", () -> order.findViewById(R.id.tv_immunities).isShown());
        // Typing "Tda" must find exactly one vaccine, Tdap, and pickVaccine selects it.
        pickVaccine(main, order, "Tda", "Tdap");
        // Tapping the lot number field opens the lot list, where the known Tdap lot TD1180 must
        // appear.
        Jobs.tap(order.findViewById(R.id.et_lot_number));
        settle("the vaccine's lots", () -> RecordJobs.shown(main, VaccineLotListFragment.class).contains("Lot Number|TD1180|Vaccine|Tdap|"));
        // A new lot of one of the practice's manufacturers is saved and listed, then ordered from.
        Jobs.tap(fragment(main, VaccineLotListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the lot form", () -> fragment(main, AddVaccineLotNumberFragment.class) != null);
        View lot = fragment(main, AddVaccineLotNumberFragment.class).getView();
        // The manufacturer is chosen through AddPatientJobTest.pick on the form's autocomplete.
        // The number, expiry and quantity fields are each the first EditText inside their
        // containers.
        AddPatientJobTest.pick(find(lot.findViewById(R.id.auto_manufacturer), AutoCompleteTextView.class, v -> true), "Crescent Vaccine Labs");
        Jobs.type(find(lot.findViewById(R.id.et_lot_number), EditText.class, v -> true), "TD2207");
        RecordJobs.pickToday(main, find(lot.findViewById(R.id.et_lot_expiry), EditText.class, v -> true));
        Jobs.type(find(lot.findViewById(R.id.et_lot_quantity), EditText.class, v -> true), "10");
        Jobs.tap(lot.findViewById(R.id.btnSave));
        // The lot form sets no vaccine, yet the new lot must list Tdap, the vaccine picked on the
        // order form, together with its manufacturer.
        settle("the new lot", () -> fragment(main, VaccineLotListFragment.class) != null
                && RecordJobs.shown(main, VaccineLotListFragment.class).contains("Lot Number|TD2207|Vaccine|Tdap|Manufacturer|Crescent Vaccine Labs|"));
        // Tapping the new lot's row returns to the order form, which must then show TD2207 and its
        // manufacturer before Save.
        Jobs.tap(ErxJobs.row(fragment(main, VaccineLotListFragment.class).getView(), "TD2207"));
        settle("the order with the lot", () -> fragment(main, OrderVaccineImmunizationFragment.class) != null
                && VitalsJobTest.texts(fragment(main, OrderVaccineImmunizationFragment.class).getView()).contains("Lot Number|TD2207|Manufacturer|Crescent Vaccine Labs|"));
        Jobs.tap(fragment(main, OrderVaccineImmunizationFragment.class).getView().findViewById(R.id.btnSave));
        // The ordered row must carry both the Ordered status and lot TD2207, so the chosen lot
        // reaches the list.
        settle("the ordered vaccine", () -> ShadowToast.showedToast("Vaccine ordered successfully.")
                && rows(main).stream().anyMatch(r -> r.contains("Status|Ordered|") && r.contains("Lot No.|TD2207|")));

        // A vaccine scheduled on a date shows that date.
        View schedule = form(main, "Schedule Vaccine", ScheduleVaccineImmunizationFragment.class);
        RecordJobs.pick(schedule.findViewById(R.id.sp_category), "Influenza");
        pickVaccine(main, schedule, "Infl", "Influenza, quadrivalent");
        // "On Date" makes the schedule value a date, which pickToday fills with today.
        RecordJobs.pick(schedule.findViewById(R.id.sp_schedule), "On Date");
        RecordJobs.pickToday(main, find(schedule.findViewById(R.id.et_schedule_value), EditText.class, e -> true));
        // The foot button must read "Save" at this point, before it is tapped.
        assertEquals("Save", ((TextView) schedule.findViewById(R.id.btnSave)).getText().toString());
        Jobs.tap(schedule.findViewById(R.id.btnSave));
        // The MM/dd/yyyy pattern gives a zero-padded month and day and a four-digit year. It must
        // match the date pickToday set for the row text to be found.
        String today = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        settle("the scheduled vaccine", () -> rows(main).stream().anyMatch(r -> r.contains("Status|Scheduled|Scheduled On Date|" + today + "|")));

        // An immunization's report, shared by fax, is downloaded into the PDF viewer, which stops at its licence.
        Jobs.seen(find(fragment(main, ImmunizationListFragment.class).getView().findViewById(R.id.customRecyclerView), View.class,
                v -> v.isLongClickable() && VitalsJobTest.texts(v).contains("Influenza|"))).performLongClick();
        // The long-press on the Influenza row opens a dialog whose fax button starts the report
        // download.
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_via_fax));
        // The file path comes from ZalteRoUtils.getPdfFilePreviewPath, and the settle after it
        // waits until the file is non-empty.
        File pdf = new File(ZalteRoUtils.getPdfFilePreviewPath(main));
        settle("the report's PDF", () -> pdf.length() > 0);
        // The expected text is a run of PDF string literals joined by the ' text operator. It can
        // only match in the raw bytes if that content is stored uncompressed.
        String report = new String(Files.readAllBytes(pdf.toPath()));
        assertTrue(report, report.contains("(Immunization Report) ' (Patient: Jamie Rivera   DOB: 1958-04-12) ' (Vaccine: Influenza   Status: administered)"));
    }

    /** Opens the chart's Immunization tab at its List. */
    private static void openList(MainActivity main) {
        VitalsJobTest.tapTab(main, "Immunization");
        settle("the immunization tabs", () -> fragment(main, ImmunizationPagerFragment.class) != null);
        // The first PagerSlidingTabStrip in the pager's view is used, and its "List" tab is found
        // by exact text.
        PagerSlidingTabStrip strip = find(fragment(main, ImmunizationPagerFragment.class).getView(), PagerSlidingTabStrip.class, v -> true);
        Jobs.tap(find(strip, TextView.class, t -> "List".contentEquals(t.getText())));
    }

    /** Opens the add button's option of that title, and answers its form's view once it shows. */
    private static View form(MainActivity main, String option, Class<? extends Fragment> screen) {
        // The add button is taken from ImmunizationListFragment, so callers must be back on the
        // list before calling form.
        Jobs.tap(fragment(main, ImmunizationListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        RecordJobs.tapOption(option);
        settle("the " + option + " form", () -> fragment(main, screen) != null);
        // Returns the view of the fragment of that class once the settle sees it.
        return fragment(main, screen).getView();
    }

    /** Adds an immunity from the immunities' add button: its type, one of that type's immunities, today's date and any comment. */
    private static void addImmunity(MainActivity main, int type, String immunity, String comment) {
        // Waits for the known Varicella immunity, a sign that the list has loaded. The second call
        // waits again after the first save has returned to the list.
        settle("the immunities listed", () -> RecordJobs.shown(main, ImmunityListFragment.class).contains("Immunity|Varicella|"));
        NotesJobs.pause(); // as a user reads the list: it fills itself again from the server a moment after it shows
        Jobs.tap(fragment(main, ImmunityListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the immunity form", () -> fragment(main, AddImmunityFragment.class) != null);
        View add = fragment(main, AddImmunityFragment.class).getView();
        // The serological radio's label is checked on every call, even when the disease type is
        // the one tapped.
        assertEquals("Serological evidence of immunity", ((TextView) add.findViewById(R.id.rb_immunity_serological)).getText().toString());
        Jobs.tap(add.findViewById(type));
        ProgramsJobs.pickInSearch(main, ((FloatLabeledEditText) add.findViewById(R.id.et_immunity)).getEditText(), immunity);
        RecordJobs.pickToday(main, find(add.findViewById(R.id.et_date), EditText.class, e -> true));
        // A comment is entered only when it is non-null. The Measles call passes null and leaves
        // the comments field untouched.
        if (comment != null) {
            // Tapping the comments field opens the overlay that SchedulingUi.comment fills under
            // the "Comments" title.
            Jobs.tap(((FloatLabeledEditText) add.findViewById(R.id.et_comments)).getEditText());
            SchedulingUi.comment(main, "Comments", comment);
        }
        Jobs.tap(add.findViewById(R.id.btnSave));
        // The form must close and the saved toast must show, so a refused save stops the test
        // here.
        settle("the immunity saved", () -> fragment(main, AddImmunityFragment.class) == null && ShadowToast.showedToast("Immunity saved successfully."));
    }

    /** Types into the form's vaccine search and picks the one vaccine it finds. */
    private static void pickVaccine(MainActivity main, View form, String typed, String vaccine) {
        AutoCompleteTextView search = find(form.findViewById(R.id.sl_vaccine), AutoCompleteTextView.class, v -> true);
        search.requestFocus();
        Jobs.type(search, typed);
        // Waits for any result, then requires exactly one whose toString equals the vaccine. For
        // example, "Infl" must find only "Influenza, quadrivalent".
        settle("the vaccines found", () -> search.getAdapter() != null && search.getAdapter().getCount() > 0);
        assertEquals(1, search.getAdapter().getCount());
        assertEquals(vaccine, search.getAdapter().getItem(0).toString());
        // Instead of tapping a dropdown row, a new ListView holding the search's adapter is passed
        // to the search's own item-click listener at position 0, with a null view and id 0. A
        // listener that reads the item through its parent's adapter therefore gets the one vaccine
        // found.
        ListView found = new ListView(main);
        found.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(found, null, 0, 0);
    }

    /** Each view shows, each below the one before it, as a user reads down the screen. */
    static void readsInOrder(View screen, int... ids) {
        // last starts at Integer.MIN_VALUE, so the first view passes wherever it is. Each later
        // view's window y must be strictly greater, so tops of 120, 200 and 200 fail at the third
        // view.
        int last = Integer.MIN_VALUE;
        for (int id : ids) {
            int[] at = new int[2];
            Jobs.seen(screen.findViewById(id)).getLocationInWindow(at);
            // The failure message names the view by its resource entry name, which shows which id
            // broke the order.
            assertTrue(screen.getResources().getResourceEntryName(id) + " read out of order", at[1] > last);
            last = at[1];
        }
    }

    /**
     * Every part must be a substring of row, and their order is not checked. The whole row serves
     * as the failure message.
     */
    private static void has(String row, String... parts) {
        for (String part : parts) assertTrue(row, row.contains(part));
    }
}
