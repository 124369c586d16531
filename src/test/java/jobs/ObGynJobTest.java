package jobs;

import static jobs.RecordJobs.shown;
import static jobs.VitalsJobTest.fragment;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;


import activities.MainActivity;
import fragments.OBGynae.OBGynaeDashboardFragment;
import fragments.Patients.NewPatientSummaryFragment;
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
        long days = ChronoUnit.DAYS.between(LocalDate.parse("2026-08-03"), LocalDate.now());
        String age = days / 7 + " weeks " + days % 7 + " days";
        String edd = LocalDate.parse("2026-08-03").plusDays(280).toString();
        MainActivity main = VitalsJobTest.openChart("Halvorsen", "24601");
        Jobs.settle("the summary's OB/GYN block", () -> shown(main, NewPatientSummaryFragment.class).contains("STATUS: " + age));
        String summary = shown(main, NewPatientSummaryFragment.class);
        assertTrue(summary, summary.contains("EDD: " + edd));

        fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btGynaeDashboard).performClick();
        Jobs.settle("the OB/GYN dashboard", () -> shown(main, OBGynaeDashboardFragment.class).contains(age));
        String dashboard = shown(main, OBGynaeDashboardFragment.class);
        assertTrue(dashboard, dashboard.contains("EDD: " + edd + "|"));
        assertTrue(dashboard, dashboard.contains("Delivery due in " + ChronoUnit.WEEKS.between(LocalDate.now(), LocalDate.parse(edd)) + " weeks."));
        assertTrue(dashboard, dashboard.contains("Single Gestation"));
    }

    @Test
    public void aPrenatalExamSavedInHerNoteShowsInTheNotesExamList() {
        MainActivity main = RecordJobs.openTab("Halvorsen", "24601", "Encounters", PatientEncounterListFragment.class, "Prenatal visit");
        NotesJobs.row(NotesJobs.showing(main, PatientEncounterListFragment.class, "Prenatal visit"), "Prenatal visit").performClick();
        Jobs.settle("the note's prenatal exam box", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && NotesJobs.screen(main).findViewById(R.id.provider_prenatal_exam).getVisibility() == View.VISIBLE);
        NotesJobs.screen(main).findViewById(R.id.provider_prenatal_exam).performClick();
        View exams = NotesJobs.showing(main, NotePrenatalExamListFragment.class, "First prenatal visit; dating by LMP.");

        exams.findViewById(R.id.addFloatingBtn).performClick();
        Jobs.settle("the exam form", () -> fragment(main, AddPrenatalExamFragment.class) != null);
        View form = fragment(main, AddPrenatalExamFragment.class).getView();
        VitalsJobTest.find(form.findViewById(R.id.edtFundalHeight), EditText.class, e -> true).setText("21");
        VitalsJobTest.find(form.findViewById(R.id.edtFhr), EditText.class, e -> true).setText("146");
        VitalsJobTest.find(form.findViewById(R.id.etComments), EditText.class, e -> true).setText("Feels movement daily.");
        RecordJobs.pick(form.findViewById(R.id.spPresentation), "Vertex");
        form.findViewById(R.id.btnSave).performClick();
        NotesJobs.answer("Yes");
        assertTrue(texts(NotesJobs.showing(main, NotePrenatalExamListFragment.class, "Feels movement daily.")).contains("Presentation Vertex|FHR 146 bpm|"));
    }
}
