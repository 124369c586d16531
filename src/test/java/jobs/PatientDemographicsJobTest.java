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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;

import java.time.Duration;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Demographic.AddInsuranceFragment;
import fragments.Demographic.DemographicsFragment;
import fragments.Demographic.PatientInsuranceLisFragment;
import util.utilities.Util;

/** Job 17: the chart's demographics, and the patient's insurances with one added by hand. */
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
        assertTrue(shown, shown.contains("04/12/1958") && shown.contains("Default Location: Harbor Main Office"));

        tapRow(fragment(main, DemographicsFragment.class).requireView(), "Insurances");
        settle("the insurances", () -> Util.getCurrentFragment(main) instanceof PatientInsuranceLisFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains("[P] Prairie Health Plan"));
        Util.getCurrentFragment(main).requireView().findViewById(R.id.addFloatingBtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Add Insurance Info Manually
        settle("the insurance form", () -> Util.getCurrentFragment(main) instanceof AddInsuranceFragment);
        View form = Util.getCurrentFragment(main).requireView();
        AutoCompleteTextView plan = find(form.findViewById(R.id.etPlan), AutoCompleteTextView.class, e -> true);
        plan.setText("Lake");
        settle("the plans found", () -> plan.getAdapter() != null && plan.getAdapter().getCount() == 1);
        pick(plan, "Lakeside Medicare Advantage");
        settle("the plan's address", () -> texts(form).contains("200 Shore Road, Chicago, IL 60601"));
        form.findViewById(R.id.btnSaveMain).performClick();
        assertEquals("Please select a valid Priority", ShadowToast.getTextOfLatestToast());

        pick(dropDown(form, R.id.spPriority), "Secondary");
        pick(dropDown(form, R.id.spRelationship), "Self");
        type(form, R.id.etEffectiveDate, "01/01/2026");
        pick(dropDown(form, R.id.spPlanType), "Medicare");
        type(form, R.id.etPolicyNum, "LMA-77310");
        form.findViewById(R.id.btnSaveMain).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle("the list with the new insurance", () -> Util.getCurrentFragment(main) instanceof PatientInsuranceLisFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains("[S] Lakeside Medicare Advantage"));
        assertEquals("Insurance saved successfully.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(texts(Util.getCurrentFragment(main).requireView()).contains("Policy Number: LMA-77310"));
    }
}
