package jobs;

import static jobs.AddPatientJobTest.dropDown;
import static jobs.AddPatientJobTest.pick;
import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.Hospice.fragments.LinkOrgFragment;
import fragments.Hospice.fragments.ViewOrgFragment;
import fragments.Patients.NewPatientSummaryFragment;
import util.utilities.Util;

/** Job 23: a patient linked to a hospice organization from the chart's summary. */
@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class OrganizationsJobTest {

    @Test
    public void aHospiceLinkedFromTheSummaryShowsOnTheChart() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        settle("the summary of the patient", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.header_hospice).isShown()
                && texts(fragment(main, NewPatientSummaryFragment.class).requireView()).contains("04/12/1958"));
        fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.header_hospice).performClick();
        settle("the link options", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Link Hospice
        settle("the hospices", () -> Util.getCurrentFragment(main) instanceof LinkOrgFragment
                && dropDown(Util.getCurrentFragment(main).requireView(), R.id.spinner_select_organization).getAdapter() != null);
        View form = Util.getCurrentFragment(main).requireView();
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please select organization first.", ShadowToast.getTextOfLatestToast());

        pick(dropDown(form, R.id.spinner_select_organization), "Sunrise Hospice");
        find(form.findViewById(R.id.edit_from_date), EditText.class, e -> true).performClick();
        PatientsUi.confirmPickers(main);
        form.findViewById(R.id.btnSave).performClick();
        settle("the link saved", () -> "Sunrise Hospice linked to the patient.".equals(ShadowToast.getTextOfLatestToast()));

        PatientsUi.reopenChart(main, "Rivera", "5001");
        settle("the hospice on the summary", () -> fragment(main, NewPatientSummaryFragment.class) != null
                && fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.img_view_hospice).isShown());
        fragment(main, NewPatientSummaryFragment.class).requireView().findViewById(R.id.img_view_hospice).performClick();
        settle("the linked hospice", () -> Util.getCurrentFragment(main) instanceof ViewOrgFragment
                && texts(Util.getCurrentFragment(main).requireView()).contains("Sunrise Hospice"));
    }
}
