/*
 * Opens a patient's chart, switches to the Health Concerns tab and checks that the list shows only
 * that patient's concerns. It then adds a concern through the add screen and its concern dialog,
 * saves it, and deletes it again from its own screen. shown reads the list fragment's texts, or
 * returns an empty string when that fragment is absent, so the waits can poll it while screens
 * change. Each step acts through the UI and then settles until fragments appear or disappear and
 * the list text changes.
 */
package jobs;

import static jobs.Jobs.settle;
import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.fragment;
import static jobs.VitalsJobTest.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.MainActivity;
import fragments.CCM.HealthConcerns.AddConcernDialogFragment;
import fragments.CCM.HealthConcerns.AddHealthConcernFragment;
import fragments.CCM.HealthConcerns.HealthConcernListFragment;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w360dp-h1600dp")
public class HealthConcernsJobTest {

    /**
     * Returns an empty string instead of failing when no list fragment is found, for example while
     * the add screen replaces it.
     */
    private static String shown(MainActivity main) {
        HealthConcernListFragment list = fragment(main, HealthConcernListFragment.class);
        return list == null ? "" : texts(list.getView());
    }

    @Test
    public void theHealthConcernsTabListsThePatientsConcernsAndANewOneIsSavedAndShown() {
        MainActivity main = VitalsJobTest.openChart("Rivera", "5001");
        VitalsJobTest.tapTab(main, "Health Concerns");
        settle("the concern list", () -> shown(main).contains("Knee pain when climbing stairs"));
        // The existing concern also shows its status and its date line.
        assertTrue(shown(main), shown(main).contains("Stable") && shown(main).contains("Date: 10/05/2026"));
        assertFalse("another patient's concern", shown(main).contains("Poor sleep"));

        Jobs.tap(fragment(main, HealthConcernListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        settle("the add concern screen", () -> fragment(main, AddHealthConcernFragment.class) != null);
        AddHealthConcernFragment add = fragment(main, AddHealthConcernFragment.class);
        AutoCompleteTextView status = find(add.getView().findViewById(R.id.sp_health_status), AutoCompleteTextView.class, v -> true);
        // The item-click listener is called with a ListView that holds the status adapter, as the
        // drop-down would pass it. Position 1 is the status the later list check waits for.
        ListView rows = new ListView(main); // the drop-down shows this adapter; the user taps "Improving"
        rows.setAdapter(status.getAdapter());
        status.getOnItemClickListener().onItemClick(rows, null, 1, 1);

        Jobs.tap(add.getView().findViewById(R.id.addPlusImgV));
        // The dialog is a child of the add screen and is found by its class name, which serves as
        // its tag.
        settle("the concern dialog", () -> add.getChildFragmentManager().findFragmentByTag(AddConcernDialogFragment.class.getName()) != null);
        Dialog dialog = ((DialogFragment) add.getChildFragmentManager().findFragmentByTag(AddConcernDialogFragment.class.getName())).getDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the dialog puts in its default concern status
        Jobs.type(find(dialog.findViewById(R.id.et_concern), EditText.class, v -> true), "Shortness of breath");
        // The dialog's actions must be buttons in one row at its foot, with Cancel before Save,
        // and its title must sit above the status field.
        FootButtons.atFoot(dialog.findViewById(R.id.btnCancel), dialog.findViewById(R.id.btnSave));
        assertTrue("the title heads the fields", PatientsUi.top(dialog.findViewById(R.id.tvShareDialogTitle)) < PatientsUi.top(dialog.findViewById(R.id.sp_concern_status)));
        // Save in the dialog adds the concern to the add screen. The add screen's own Save then
        // asks for confirmation before storing it for the patient.
        Jobs.tap(dialog.findViewById(R.id.btnSave));
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        // Waiting for "Improving" shows that the status picked on the add screen was saved along
        // with the concern.
        settle("the list with the new concern", () -> fragment(main, AddHealthConcernFragment.class) == null && shown(main).contains("Improving"));
        assertTrue(shown(main), shown(main).contains("Shortness of breath"));
        assertTrue(ShadowToast.showedToast("Health Concern saved successfully.")); // other chart tabs may toast after it
        assertTrue(shown(main).contains("Knee pain when climbing stairs"));

        // The new concern opened from its row and deleted: the list keeps the other one.
        Jobs.tap(find(fragment(main, HealthConcernListFragment.class).getView(), View.class,
                v -> v.isClickable() && v.getTag() != null && texts(v).contains("Shortness of breath")));
        settle("the concern's screen", () -> fragment(main, AddHealthConcernFragment.class) != null);
        // btnThree on the concern's screen deletes the concern once the alert that follows is
        // confirmed.
        Jobs.tap(fragment(main, AddHealthConcernFragment.class).getView().findViewById(R.id.btnThree));
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        settle("the list without it", () -> fragment(main, AddHealthConcernFragment.class) == null && ShadowToast.showedToast("Health Concern deleted.")
                && !shown(main).contains("Shortness of breath") && shown(main).contains("Knee pain when climbing stairs"));
    }
}
