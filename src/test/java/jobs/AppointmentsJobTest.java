package jobs;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import androidx.fragment.app.Fragment;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import jobs.TasksJobTest.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class AppointmentsJobTest {

    @Test
    public void anAppointmentMarkedSeenAndAnotherCancelledWithItsReasonShowSoOnTheSchedule() {
        ActivityController<MainActivity> main = SchedulingUi.openScheduler();
        Fragment scheduler = SchedulingUi.scheduler(main);
        Ui.waitForText(scheduler, "Dr. Alex Morgan");
        Ui.tapRow(scheduler.getView(), "Dr. Alex Morgan");
        Ui.waitForText(scheduler, "Jamie Rivera");

        SchedulingUi.tapRowStarting(scheduler.getView(), "Jamie Rivera");
        SchedulingUi.choose("Mark as Seen");
        Ui.waitForText(scheduler, "Seen");
        assertEquals("Appointment status updated successfully.", ShadowToast.getTextOfLatestToast());

        SchedulingUi.tapRowStarting(scheduler.getView(), "Chris Okafor");
        SchedulingUi.choose("Cancel Appointment");
        Dialog cancel = Ui.latestDialog();
        RadioGroup reasons = cancel.findViewById(R.id.cancel_rg_layout);
        ((RadioButton) reasons.getChildAt(0)).performClick();
        Ui.inside(cancel.getWindow().getDecorView(), R.id.cancel_comment_et, EditText.class).setText("Moved to next week");
        cancel.findViewById(R.id.btnSave).performClick();
        Ui.waitForText(scheduler, "Cancelled");
        assertEquals("Appointment cancelled successfully.", ShadowToast.getTextOfLatestToast());

        VitalsJobTest.find(scheduler.getView(), View.class, v -> v.getId() == R.id.cancel_status_img_view && v.isShown()).performClick();
        assertEquals(List.of("Cancel Reason", "Patient request\nMoved to next week"), Ui.texts(Ui.latestDialog().getWindow().getDecorView()).subList(0, 2));
    }
}
