/*
 * Runs a pregnant patient's OB/GYN screens end to end: summary and dashboard, the history parts,
 * prenatal exams in a provider note, the trends chart, timeline, pregnancy immunizations, EDD
 * confirmation, the ACOG report PDF, and booking prenatal visits from a new pregnancy case. Most
 * expected dates are computed from the chart's last period of 2026-08-03 or from today, so the
 * checks hold on whatever day the tests run. `part` opens one history part's form from the history
 * form and returns its root. `beside` and `y` compare on-screen positions in window coordinates to
 * check layout.
 */
package jobs;

import static jobs.RecordJobs.shown;
import static jobs.VitalsJobTest.fragment;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import activities.MainActivity;
import fragments.AWV.Histories.OBGynHistory.fragments.AddOBGynHistoryFragment;
import fragments.AWV.Histories.OBGynHistory.fragments.OBGynHistoryListFragment;
import fragments.Case.AddCaseFragment;
import fragments.Case.BookOBApptFragment;
import fragments.Case.CaseListFragment;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.OBGynae.AddEddConfirmationFragment;
import fragments.OBGynae.AddPregImmunizationFragment;
import fragments.OBGynae.OBGynaeChartsFragment;
import fragments.OBGynae.OBGynaeDashboardFragment;
import fragments.OBGynae.OBGynaeTimelineFragment;
import fragments.OBGynae.PregnancyImmunizationFragment;
import fragments.OBGynae.OBGynaeVisitHistoryFragment;
import fragments.Patients.NewPatientSummaryFragment;
import fragments.Patients.PatientPagerFragment;
import fragments.Patients.appointments.PatAppointFragment;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.providerNote.ProviderNoteFragment;
import fragments.encounter.providerNote.prenatalExam.AddPrenatalExamFragment;
import fragments.encounter.providerNote.prenatalExam.NotePrenatalExamListFragment;
import util.utilities.Util;

/** The OB/GYN pager builds its ACOG Report page, whose class loads the PDF SDK's native library: instrumented, Robolectric skips that load. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp", instrumentedPackages = "fragments.Fax.fragments")
public class ObGynJobTest {

    @Test
    public void aPregnantPatientsSummaryShowsHerPregnancyAndOpensTheObGynDashboard() {
        // Counts the days from her last period to today. For example, 100 days gives "14 weeks 2
        // days" on the next line.
        long days = ChronoUnit.DAYS.between(LocalDate.parse("2026-08-03"), LocalDate.now());
        String age = days / 7 + " weeks " + days % 7 + " days";
        // A pregnancy is counted as 280 days from the last period. Here that gives 2027-05-10, in
        // ISO form because toString is used.
        String edd = LocalDate.parse("2026-08-03").plusDays(280).toString();
        MainActivity main = VitalsJobTest.openChart("Halvorsen", "24601");
        Jobs.settle("the summary's OB/GYN block", () -> shown(main, NewPatientSummaryFragment.class).contains("STATUS: " + age));
        String summary = shown(main, NewPatientSummaryFragment.class);
        assertTrue(summary, summary.contains("EDD: " + edd));

        Jobs.tap(fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btGynaeDashboard));
        Jobs.settle("the OB/GYN dashboard", () -> shown(main, OBGynaeDashboardFragment.class).contains(age));
        String dashboard = shown(main, OBGynaeDashboardFragment.class);
        // The trailing "|" requires the EDD to end its own text, not just to be a prefix of a
        // longer one.
        assertTrue(dashboard, dashboard.contains("EDD: " + edd + "|"));
        // WEEKS.between counts only whole weeks, so a part week left before the EDD is dropped.
        assertTrue(dashboard, dashboard.contains("Delivery due in " + ChronoUnit.WEEKS.between(LocalDate.now(), LocalDate.parse(edd)) + " weeks."));
        // Checks that the gestation, babies and next-appointment cells appear, with no appointment
        // booked yet.
        assertTrue(dashboard, dashboard.contains("Single Gestation|Babies (male, female)|Unknown|") && dashboard.contains("|Next appointment due|Not Booked|"));
        ImageView editEdd = fragment(main, OBGynaeDashboardFragment.class).getView().findViewById(R.id.img_edit_edd);
        assertTrue("the edit-EDD icon shows", editEdd.isShown() && editEdd.getDrawable() != null);
    }

    /** The OB/GYN history's parts ask each question in words, are saved with the answers given, and read back on the history. */
    @Test
    public void eachObgynHistoryPartAsksInWordsAndIsReadBackAsAnswered() {
        // Opens the chart's History tab. The list is recognised by an entry already on it before
        // its add button is tapped.
        MainActivity main = EncounterJobTest.openChartTab("History");
        Jobs.tap(NotesJobs.showing(main, OBGynHistoryListFragment.class, "Menopause at 50.").findViewById(R.id.addFloatingBtn));
        // The new history form opens with the obstetrical counts already filled in, which later
        // checks read back.
        View history = NotesJobs.showing(main, AddOBGynHistoryFragment.class, "Total Pregnancies: 2");
        View heading = history.findViewById(R.id.ll_gynecological_heading);
        assertTrue("the + beside its title", beside(heading.findViewById(R.id.title_tv), heading.findViewById(R.id.add_img)));
        // Save must also sit at or below the bottom edge of the scrolling parts area, outside it.
        assertTrue("Cancel beside Save under the parts", beside(history.findViewById(R.id.btnCancel), history.findViewById(R.id.btnSave))
                && y(history.findViewById(R.id.btnSave)) >= y(history.findViewById(R.id.ll_scroll)) + history.findViewById(R.id.ll_scroll).getHeight());

        // Each `part` call starts from the history form. That is why every part is saved before
        // the next one opens.
        View gyn = part(main, R.id.ll_gynecological_heading, "|Dysmenorrhea|Positive|Negative|Fibroids|Positive|Negative|");
        RecordJobs.pick(gyn.findViewById(R.id.sp_last_hpv_test), "Normal"); // the drop-downs offer the practice's options
        RecordJobs.pick(gyn.findViewById(R.id.sp_birth_control_method), "IUD");
        Jobs.tap(gyn.findViewById(R.id.dysmenorrhea_pos_btn));
        // The predicate accepts any EditText, so the one inside the comments box is used.
        Jobs.type(VitalsJobTest.find(gyn.findViewById(R.id.edt_dysmenorrhea_comments), EditText.class, e -> true), "Cramps on the first day.");
        Jobs.tap(gyn.findViewById(R.id.btnSave));
        View genetic = part(main, R.id.ll_genetic_screening_heading, "|Congenital Heart Defect|Patient|Partner|Other|");
        assertTrue(NotesJobs.words(genetic).contains("|Alcohol|Yes|No|Illicit Drugs|Yes|No|"));
        Jobs.tap(genetic.findViewById(R.id.alcohol_yes));
        Jobs.type(VitalsJobTest.find(genetic.findViewById(R.id.edt_alcohol), EditText.class, e -> true), "A glass of wine a week");
        Jobs.tap(genetic.findViewById(R.id.btnSave));
        View infection = part(main, R.id.ll_Infection_heading, "Live with someone with TB or Exposed to TB|Yes|No|Patient or Partner");
        // The Yes checkbox is found by id anywhere inside the infection part, since it may sit
        // deep within rows.
        Jobs.tap(VitalsJobTest.find(infection, View.class, v -> v.getId() == R.id.chk_yes));
        Jobs.tap(infection.findViewById(R.id.btnSave));
        View past = part(main, R.id.ll_past_medical_heading, "|Drug/Latex Allergies/Reaction|Personal|Family|");
        assertTrue(NotesJobs.words(past).contains("|Pre-Pregnancy|Pregnancy|Usage Period (Years)|") && past.findViewById(R.id.btnSave) instanceof Button);
        Jobs.tap(VitalsJobTest.find(past, View.class, v -> v.getId() == R.id.chk_personal));
        Jobs.tap(past.findViewById(R.id.btnSave));

        // After the last save the history form shows each part's answers as label, answer and
        // comment.
        String read = NotesJobs.words(NotesJobs.showing(main, AddOBGynHistoryFragment.class, "Drug/Latex Allergies/Reaction"));
        assertTrue(read, read.contains("|Dysmenorrhea |Cramps on the first day.|") && read.contains("|Alcohol: Yes, A glass of wine a week |")
                && read.contains("|Live with someone with TB or Exposed to TB: Yes |"));

        // Saved, the history's row reads each part's answers under their titles, the unanswered ones left out.
        history = NotesJobs.showing(main, AddOBGynHistoryFragment.class, "Drug/Latex Allergies/Reaction");
        // Fills the overall comments box, found by its label, so the saved row can be recognised
        // on the list.
        Jobs.type(NotesJobs.field(history, "Overall Comments"), "Reviewed with the patient.");
        Jobs.tap(history.findViewById(R.id.btnSave));
        String row = NotesJobs.words(NotesJobs.showing(main, OBGynHistoryListFragment.class, "Reviewed with the patient."));
        // On the list row, each part's title is followed by its answers joined with "; ", and
        // parts are separated by newlines. A part with no answers, such as the obstetrical zeros,
        // is left out.
        assertTrue(row, row.contains("Obstetrical Total Pregnancies: 2; Parity: 2; Full term: 2; Living: 2; C-Section: 1\n")
                && row.contains("Gynecological Last HPV Test: Normal; Birth Control Method: IUD; Dysmenorrhea: Positive, Cramps on the first day.\nGenetic Screening Alcohol: Yes, A glass of wine a week\n")
                && row.contains("Infection Live with someone with TB or Exposed to TB: Yes\nPast Medical Drug/Latex Allergies/Reaction: Personal"));
    }

    /** Taps the + of the OB/GYN history's part under that heading, and answers its form's words once they hold `words`. */
    private static View part(MainActivity main, int heading, String words) {
        Jobs.tap(NotesJobs.showing(main, AddOBGynHistoryFragment.class, "Total Pregnancies: 2").findViewById(heading).findViewById(R.id.add_img));
        // The part's form counts as open only when the current fragment is no longer the history
        // form and the screen contains `words`. Checking the words alone could match the history
        // form itself.
        Jobs.settle("the part's form", () -> !(Util.getCurrentFragment(main) instanceof AddOBGynHistoryFragment)
                && NotesJobs.words(NotesJobs.screen(main)).contains(words));
        return NotesJobs.screen(main);
    }

    /** Whether `b` sits to the right of `a` on the same line. */
    private static boolean beside(View a, View b) {
        int[] at = new int[2], bt = new int[2];
        Jobs.seen(a).getLocationInWindow(at);
        Jobs.seen(b).getLocationInWindow(bt);
        // b's left edge must be to the right of a's, and their vertical spans must overlap. For a
        // at y 100 with height 40 and b at y 110 with height 30: 110 < 140 and 100 < 140, so they
        // share a line.
        return bt[0] > at[0] && bt[1] < at[1] + a.getHeight() && at[1] < bt[1] + b.getHeight();
    }

    /**
     * Top edge of the view in window coordinates.
     */
    private static int y(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void aPrenatalExamSavedInHerNoteShowsInTheNotesExamList() {
        // Opens the chart's Encounters tab once it lists the prenatal visit.
        MainActivity main = RecordJobs.openTab("Halvorsen", "24601", "Encounters", PatientEncounterListFragment.class, "Prenatal visit");
        Jobs.tap(NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "Prenatal visit"), "Prenatal visit"));
        // Waits for the provider note whose prenatal exam box is visible, before expanding and
        // tapping it.
        Jobs.settle("the note's prenatal exam box", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.screen(main).findViewById(R.id.provider_prenatal_exam).getVisibility() == View.VISIBLE);
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.tv_pn_show_more)); // the note's other boxes
        Jobs.tap(NotesJobs.screen(main).findViewById(R.id.provider_prenatal_exam));
        // The note's exam list already holds an earlier exam, and its comment identifies the
        // screen.
        View exams = NotesJobs.showing(main, NotePrenatalExamListFragment.class, "First prenatal visit; dating by LMP.");

        Jobs.tap(exams.findViewById(R.id.addFloatingBtn));
        Jobs.settle("the exam form", () -> fragment(main, AddPrenatalExamFragment.class) != null);
        View form = fragment(main, AddPrenatalExamFragment.class).getView();
        Jobs.type(VitalsJobTest.find(form.findViewById(R.id.edtFundalHeight), EditText.class, e -> true), "21");
        Jobs.type(VitalsJobTest.find(form.findViewById(R.id.edtFhr), EditText.class, e -> true), "146");
        Jobs.type(VitalsJobTest.find(form.findViewById(R.id.etComments), EditText.class, e -> true), "Feels movement daily.");
        RecordJobs.pick(form.findViewById(R.id.spPresentation), "Vertex");
        // The Preterm Labour label must sit above its Yes/No drop-down.
        assertTrue("the preterm labour drop-down under its title", y(NotesJobs.find(form, "Preterm Labour")) < y(form.findViewById(R.id.spYesNo)));
        Jobs.tap(form.findViewById(R.id.btnSave));
        // Confirms the save prompt. The list then shows the new exam with its presentation and FHR
        // in bpm.
        NotesJobs.answer("Yes");
        assertTrue(texts(NotesJobs.showing(main, NotePrenatalExamListFragment.class, "Feels movement daily.")).contains("Presentation Vertex|FHR 146 bpm|"));

        // Goes back to the chart pager, because the OB/GYN pages are reached from the Summary tab.
        RecordJobs.backTo(main, PatientPagerFragment.class);
        VitalsJobTest.tapTab(main, "Summary");
        RecordJobs.obGynPage(main, "Visit History");
        View table = NotesJobs.showing(main, OBGynaeVisitHistoryFragment.class, "Feels movement daily.");
        String history = texts(table);
        // Visit history also carries the earlier visit's 112/70 blood pressure beside the new
        // values.
        assertTrue(history, history.contains("First prenatal visit; dating by LMP.") && history.contains("|21|Vertex|146|") && history.contains("|112/70|"));
        int[] title = new int[2], visit = new int[2];
        VitalsJobTest.find(table, TextView.class, t -> "Comments".contentEquals(t.getText())).getLocationInWindow(title);
        VitalsJobTest.find(table, TextView.class, t -> "Feels movement daily.".contentEquals(t.getText())).getLocationInWindow(visit);
        // Visits are columns: the new comment must share a y with the Comments row title and lie
        // to its right.
        assertTrue("the visit's column beside the row titles", visit[1] == title[1] && visit[0] > title[0]);
    }

    @Test
    public void herTrendsChartTheFundalHeightOfHerExams() {
        MainActivity main = VitalsJobTest.openChart("Halvorsen", "24601");
        RecordJobs.obGynPage(main, "Trends");
        // The page opens on blood pressure: its chart, answered after the fundal height's, would replace that one.
        Jobs.settle("the trends page's blood pressure chart", () -> fragment(main, OBGynaeChartsFragment.class) != null
                && VitalsJobTest.find(fragment(main, OBGynaeChartsFragment.class).getView(), BarChart.class, c -> c.getData() != null) != null);
        Jobs.tap(fragment(main, OBGynaeChartsFragment.class).getView().findViewById(R.id.chk_fundal_height));
        Jobs.settle("the fundal height chart", () -> VitalsJobTest.find(fragment(main, OBGynaeChartsFragment.class).getView(), LineChart.class, c -> c.getData() != null) != null);
        LineChart chart = VitalsJobTest.find(fragment(main, OBGynaeChartsFragment.class).getView(), LineChart.class, c -> c.getData() != null);
        // One exam has a fundal height, and the assertion requires its value to be exactly 12.
        assertEquals(1, chart.getData().getEntryCount());
        assertEquals(12f, chart.getData().getYMax(), 0f);
    }

    @Test
    public void herTimelineShowsHerExamsAndImmunizationsByTrimester() {
        MainActivity main = VitalsJobTest.openChart("Halvorsen", "24601");
        RecordJobs.obGynPage(main, "Timeline");
        String timeline = texts(NotesJobs.showing(main, OBGynaeTimelineFragment.class, "Prenatal exam at 12 weeks 0 days"));
        // 12 weeks 0 days is 84 days after 2026-08-03, which is 2026-10-26, shown as "Oct, 26,
        // 2026".
        assertTrue(timeline, timeline.contains("Prenatal exam at 12 weeks 0 days|Oct, 26, 2026|") && timeline.contains("Influenza given|Oct, 01, 2026|"));
    }

    @Test
    public void aRefusedPregnancyImmunizationShowsWithItsReason() {
        MainActivity main = VitalsJobTest.openChart("Halvorsen", "24601");
        RecordJobs.obGynPage(main, "Pregnancy Immunizations");
        View list = NotesJobs.showing(main, PregnancyImmunizationFragment.class, "Tdap");
        // The influenza row already shows as given in October 2026.
        assertTrue(texts(list), texts(list).contains("|Yes 10 - 2026||Influenza|"));
        Jobs.tap(NotesJobs.row(list, "Tdap"));
        Jobs.settle("the immunization form", () -> fragment(main, AddPregImmunizationFragment.class) != null);
        View form = fragment(main, AddPregImmunizationFragment.class).getView();
        Jobs.tap(form.findViewById(R.id.rd_no));
        Jobs.tap(form.findViewById(R.id.btnSave));
        // Choosing No and saving without a reason is refused with a toast.
        assertEquals("Please enter refusal reason", ShadowToast.getTextOfLatestToast());
        Jobs.type(VitalsJobTest.find(form.findViewById(R.id.edt_refusal_reason), EditText.class, e -> true), "Declined this pregnancy.");
        Jobs.tap(form.findViewById(R.id.btnSave));
        String shown = texts(NotesJobs.showing(main, PregnancyImmunizationFragment.class, "Declined this pregnancy."));
        // After a reason is given, the row reads refusal, reason and then vaccine.
        assertTrue(shown, shown.contains("No|Declined this pregnancy.|Tdap|"));
    }

    @Test
    public void aQuickeningDateDatesHerPregnancyAndIsKeptWithHerEdd() {
        // Quickening today must put the EDD 140 days away. Of the 280-day count, 140 days (20
        // weeks) are then taken to have passed.
        String edd = LocalDate.now().plusDays(140).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        MainActivity main = VitalsJobTest.openChart("Halvorsen", "24601");
        RecordJobs.obGynPage(main, "Dashboard");
        Jobs.settle("the dashboard", () -> shown(main, OBGynaeDashboardFragment.class).contains("EDD: "));
        Jobs.tap(fragment(main, OBGynaeDashboardFragment.class).getView().findViewById(R.id.img_edit_edd));
        // The confirmation form opens with her last-period date of 08/03/2026.
        View form = NotesJobs.showing(main, AddEddConfirmationFragment.class, "08/03/2026");
        RecordJobs.pickToday(main, VitalsJobTest.find(form.findViewById(R.id.edt_quickening_date), EditText.class, e -> true));
        // The form must recompute the EDD from the quickening date before it is saved.
        Jobs.settle("the quickening EDD", () -> texts(form).contains(edd));
        Jobs.tap(form.findViewById(R.id.btnSave));
        Jobs.settle("the saved message", () -> "EDD saved successfully.".equals(ShadowToast.getTextOfLatestToast()));

        Jobs.settle("the dashboard again", () -> fragment(main, OBGynaeDashboardFragment.class) != null);
        Jobs.tap(fragment(main, OBGynaeDashboardFragment.class).getView().findViewById(R.id.img_edit_edd));
        String again = texts(NotesJobs.showing(main, AddEddConfirmationFragment.class, edd));
        // Reopened, the form still holds both today's quickening date and the last-period date.
        assertTrue(again, again.contains(LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"))) && again.contains("08/03/2026"));
    }

    @Test
    public void herAcogReportIsMadeFromHerHistoryAndStopsAtThePdfViewersLicence() throws Exception {
        MainActivity main = VitalsJobTest.openChart("Halvorsen", "24601");
        Jobs.settle("the summary's OB/GYN block", () -> shown(main, NewPatientSummaryFragment.class).contains("EDD: "));
        Jobs.tap(fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btACOGReport));
        // The report is written to the preview path, and the test waits until that file is
        // non-empty.
        File pdf = new File(ZalteRoUtils.getPdfFilePreviewPath(main));
        Jobs.settle("the report's PDF", () -> pdf.length() > 0);
        // Reads the PDF bytes as text. Page text sits in parenthesised strings, and the PDF '
        // operator moves to a new line before showing a string.
        String report = new String(Files.readAllBytes(pdf.toPath()));
        // Expects the patient header with LMP and EDD, a past pregnancy, and obstetrical counts
        // split over two lines.
        assertTrue(report, report.contains("(Patient: Noor Halvorsen   DOB: 1995-02-14) ' (LMP: 2026-08-03   EDD: 2027-05-10")
                && report.contains("(Past Pregnancy - Date: 2022-04-18; GA Weeks: 39; Sex: female;") // her answers under their titles, zeros left out
                && report.contains("(Obstetrical History - Total Pregnancies: 2; Parity: 1; Full term: 1;) ' (Living: 1)") && !report.contains("premature"));
        // The viewer adds no page views, so the flow ends at the viewer without showing the PDF.
        assertEquals(0, ((ViewGroup) fragment(main, ZalteRoPdfPreviewFragment.class).getView().findViewById(R.id.pdf_view)).getChildCount());
    }

    @Test
    public void aNewPregnancyCaseBooksHerPrenatalVisitsThatHerAppointmentsList() {
        LocalDate firstVisit = LocalDate.now().plusWeeks(8); // her last period today: the first visit at 8 weeks
        // Opens the chart's Cases tab once it lists an existing prenatal case.
        MainActivity main = RecordJobs.openTab("Halvorsen", "24601", "Cases", CaseListFragment.class, "Prenatal care");
        Jobs.tap(fragment(main, CaseListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        Jobs.settle("the case form", () -> fragment(main, AddCaseFragment.class) != null);
        NotesJobs.pause(); // the form fills itself a moment after it opens
        View form = fragment(main, AddCaseFragment.class).getView();
        AutoCompleteTextView type = VitalsJobTest.find(form.findViewById(R.id.spCaseType), AutoCompleteTextView.class, e -> true);
        type.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0)); // a touch opens its list with every type
        RecordJobs.pick(form.findViewById(R.id.spCaseType), "Pregnancy");
        EditText lmp = VitalsJobTest.find(form.findViewById(R.id.etLmpDate), EditText.class, e -> true);
        // Opening the form with the Pregnancy type fills in her last period, occupation and
        // education from her record.
        Jobs.settle("her occupation, education and last period filled in", () -> "08/03/2026".contentEquals(lmp.getText())
                && texts(form.findViewById(R.id.spOccupation)).contains("Employed") && texts(form.findViewById(R.id.spEducation)).contains("College"));
        Jobs.type(VitalsJobTest.find(form.findViewById(R.id.edtReason), EditText.class, e -> true), "Prenatal visits");
        AutoCompleteTextView provider = VitalsJobTest.find(form.findViewById(R.id.etRenderingPro), AutoCompleteTextView.class, e -> true);
        Jobs.type(provider, "Lane");
        // Waits for the provider search to return matches, then takes the first one.
        Jobs.settle("the provider found", () -> provider.getAdapter().getCount() > 0);
        NotesJobs.pick(provider, 0);
        Jobs.tap(form.findViewById(R.id.rbDefinite));
        Jobs.tap(lmp);
        // Sets the last period to today. The first visit then falls exactly 8 weeks out, as
        // computed above.
        SchedulingUi.pickDate(main, LocalDate.now());
        Jobs.tap(form.findViewById(R.id.btnSave));
        // Saving asks whether to book visits following ACOG guidelines. The dialog is found by
        // that text.
        Jobs.settle("the booking prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && NotesJobs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ACOG guidelines") != null);
        NotesJobs.answer("Yes");

        View booking = NotesJobs.showing(main, BookOBApptFragment.class, firstVisit.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
        // The third trimester starts 20 weeks after the first visit, that is 28 weeks after the
        // last period, shown as "dd MMMM".
        assertTrue(texts(booking), texts(booking).contains("Third Trimester ( From " + firstVisit.plusWeeks(20).format(DateTimeFormatter.ofPattern("dd MMMM"))));
        int[] top = new int[2], cancel = new int[2], save = new int[2];
        ScrollView visits = VitalsJobTest.find(booking, ScrollView.class, v -> true);
        visits.getLocationInWindow(top);
        booking.findViewById(R.id.btnCancel).getLocationInWindow(cancel);
        booking.findViewById(R.id.btnSave).getLocationInWindow(save);
        // Cancel must sit at or below the bottom of the visits' scroll area, and Save must be on
        // its line to the right.
        assertTrue("Save beside Cancel at the foot", cancel[1] >= top[1] + visits.getHeight() && save[1] == cancel[1] && save[0] > cancel[0]);
        Jobs.tap(booking.findViewById(R.id.btnSave));
        Jobs.settle("her chart again", () -> Util.getCurrentFragment(main) instanceof PatientPagerFragment);
        VitalsJobTest.tapTab(main, "Appointments");
        String coming = texts(NotesJobs.showing(main, PatAppointFragment.class, "Prenatal visits"));
        // The appointment date reads as month, day and year in separate cells. The booked provider
        // appears, and another provider's name must not.
        assertTrue(coming, coming.contains(firstVisit.format(DateTimeFormatter.ofPattern("MMM'|'dd'|'yyyy")) + "|Prenatal visits|")
                && coming.contains("2:00 PM - 2:30 PM") && coming.contains("With: Jordan Lane") && !coming.contains("Morgan")); // her provider's calendar's 14:00, at any hour the booking is made
        VitalsJobTest.tapTab(main, "Summary");
        RecordJobs.obGynPage(main, "Dashboard");
        // The dashboard shows the first visit with its 14:00 start as the next appointment.
        String next = "NEXT APPOINTMENT: " + firstVisit.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")) + " 14:00|";
        Jobs.settle("her next appointment on the dashboard", () -> shown(main, OBGynaeDashboardFragment.class).contains(next));
    }
}
