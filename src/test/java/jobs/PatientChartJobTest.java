package jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import activities.MainActivity;
import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.Patients.PatientPagerFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class PatientChartJobTest {

    /** Retrofit answers on the main thread as on a device (it picks that by the VM name). For the lead: belongs in StandInApp. */
    @Test
    public void aPatientRowOpensTheChartWithTheServersSummary() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup().get();
        await("the dashboard", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AWVDashboardFragment);
        View search = main.findViewById(R.id.rightFragmentContainer);
        ((EditText) search.findViewById(R.id.searchTopEditText)).setText("Rivera");
        RecyclerView rows = search.findViewById(R.id.patient_rv);
        await("the patient row", () -> rows.getChildCount() == 1 && "Jamie Rivera".equals(text(rows.getChildAt(0), R.id.patient_name)));

        rows.getChildAt(0).performClick();
        await("the chart's summary", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PatientPagerFragment
                && main.findViewById(R.id.tvPatientDOB) != null && text(main.getWindow().getDecorView(), R.id.tvPatientDOB).contains("04/12/1958(67)"));
        assertEquals("Jamie Rivera", text(main.findViewById(R.id.toolbar), R.id.topTitleTextView));
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** Jobs.waitFor, with the screen's clock running too (layout passes, posted delays). */
    private static void await(String what, BooleanSupplier done) {
        Jobs.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }
}
