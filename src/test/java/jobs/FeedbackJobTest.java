/*
 * Drives the feedback screen as a user would, against a local feedback service, and checks both
 * what the service receives and how the form refuses a blank required field. Before each test the
 * service starts on a free port and the app's "feedback_server" preference is pointed at it, and
 * after each test it is stopped. Each test reaches the form through the drawer entry at position
 * 14 and reads or types through the fields' floating-label wrappers.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.evsarix.carecinch.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.DocToMeApplication;
import activities.MainActivity;
import fragments.FeedbackFragment;
import standin.FeedbackHost;
import util.utilities.FloatLabeledEditText;
import util.utilities.Util;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class FeedbackJobTest {

    /**
     * Each input sits inside a FloatLabeledEditText, and the text lives in its inner EditText, so
     * tests type into and read from that inner field rather than the wrapper.
     */
    private static EditText field(View form, int id) {
        return ((FloatLabeledEditText) form.findViewById(id)).getEditText();
    }

    /**
     * JUnit builds the test class afresh for each test method, so each test gets its own service.
     */
    private final FeedbackHost service = new FeedbackHost();

    @Before
    public void startService() throws Exception {
        // start(0) asks for any free port and returns the one bound. The preference is committed
        // before the form opens, so the feedback post goes to this local service.
        PreferenceManager.getDefaultSharedPreferences(DocToMeApplication.getInstance()).edit()
                .putString("feedback_server", "http://localhost:" + service.start(0)).commit();
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void theUsersFeedbackReachesTheFeedbackService() {
        MainActivity main = SettingsJobTest.openFromDrawer(14).get();
        View form = ((FeedbackFragment) Util.getCurrentFragment(main)).getView();
        Jobs.type(field(form, R.id.etSubject), "Sync");
        Jobs.type(field(form, R.id.etMessage), "The list did not refresh.");
        Jobs.tap(form.findViewById(R.id.btnSave));

        // The success toast marks the end of the asynchronous post, so the service's records are
        // read only after it appears; reading them earlier could find nothing.
        Jobs.settle("the answer", () -> "Feedback Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, service.threads.size());
        // The service keeps each post as a thread whose first message carries the form's fields
        // and the device's oem value.
        JsonObject sent = service.threads.get(0).getAsJsonObject().getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("Alex Morgan|alex.morgan@clinic.example|Sync|The list did not refresh.|Android", String.join("|",
                sent.get("name").getAsString(), sent.get("email").getAsString(), sent.get("subject").getAsString(),
                sent.get("text").getAsString(), sent.get("oem").getAsString()));
        // After a successful send, the feedback screen closes and the screen it was opened from
        // returns.
        Jobs.settle("the screen before", () -> !(Util.getCurrentFragment(main) instanceof FeedbackFragment));
    }

    @Test
    public void supportFormStartsWithTheUsersNameAndEmailAndRefusesAnEmptyField() {
        MainActivity main = SettingsJobTest.openFromDrawer(14).get();
        View form = ((FeedbackFragment) Util.getCurrentFragment(main)).getView();
        // The name and email fields start out filled from the signed-in user's profile.
        assertEquals("Alex Morgan", field(form, R.id.etName).getText().toString());
        assertEquals("alex.morgan@clinic.example", field(form, R.id.etEmail).getText().toString());

        Jobs.type(field(form, R.id.etSubject), "Sync");
        // A single space counts as empty. The form refuses it just as it refuses a blank field: it
        // shows a toast and stays open.
        Jobs.type(field(form, R.id.etEmail), " ");
        Jobs.type(field(form, R.id.etMessage), "The list did not refresh.");
        Jobs.tap(form.findViewById(R.id.btnSave));

        assertEquals("Please provide data for required fields.", ShadowToast.getTextOfLatestToast());
        assertTrue(Util.getCurrentFragment(main) instanceof FeedbackFragment);
    }
}
