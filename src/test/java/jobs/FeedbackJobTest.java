package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.FeedbackFragment;
import util.utilities.FloatLabeledEditText;
import util.utilities.Util;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class FeedbackJobTest {

    private static EditText field(View form, int id) {
        return ((FloatLabeledEditText) form.findViewById(id)).getEditText();
    }

    @Test
    public void supportFormStartsWithTheUsersNameAndEmailAndRefusesAnEmptyField() {
        MainActivity main = SettingsJobTest.openFromDrawer(14).get();
        View form = ((FeedbackFragment) Util.getCurrentFragment(main)).getView();
        assertEquals("Alex Morgan", field(form, R.id.etName).getText().toString());
        assertEquals("alex.morgan@clinic.example", field(form, R.id.etEmail).getText().toString());

        field(form, R.id.etSubject).setText("Sync");
        field(form, R.id.etEmail).setText(" ");
        field(form, R.id.etMessage).setText("The list did not refresh.");
        form.findViewById(R.id.btnSave).performClick();

        assertEquals("Please provide data for required fields.", ShadowToast.getTextOfLatestToast());
        assertTrue(Util.getCurrentFragment(main) instanceof FeedbackFragment);
    }
}
