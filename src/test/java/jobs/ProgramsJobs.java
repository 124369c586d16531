package jobs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.stepstone.stepper.StepperLayout;

import java.lang.reflect.Method;

import org.evsarix.carecinch.R;

import activities.MainActivity;
import fragments.CCM.CCMSummaryPagerFragment;
import fragments.Patients.NewPatientSummaryFragment;
import models.Patient;
import util.utilities.appDialog.MultiSearchDialogFragment;

/** What the care-program job tests do on their screens: step through wizards, pick from search dialogs and look-ups. */
final class ProgramsJobs {
    private ProgramsJobs() {
    }

    /** Signs in, opens the patient's chart and its CCM button: the CCM summary, once it shows with its menu button. */
    static MainActivity openCcmSummary(String patient, String pid) {
        MainActivity main = VitalsJobTest.openChart(patient, pid);
        Jobs.settle("the summary's CCM button", () -> VitalsJobTest.fragment(main, NewPatientSummaryFragment.class) != null
                && VitalsJobTest.fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnCCM).isShown());
        Jobs.tap(VitalsJobTest.fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btnCCM));
        // The chart hides its menu button as it closes (PatientPagerFragment.java:494); the summary shows it 400 ms after
        // it opens (CCMSummaryPagerFragment.java:94).
        Jobs.settle("the CCM summary", () -> VitalsJobTest.fragment(main, CCMSummaryPagerFragment.class) != null
                && main.findViewById(R.id.actionBarMenuImageButton).isShown());
        return main;
    }

    /** Swipes the right search panel open, searches the patient again and taps the row, as the user reopens the chart. */
    static void reopenChart(MainActivity main, String keyword, String pid) {
        DrawerLayout drawer = main.findViewById(R.id.mainDrawerLayout);
        drawer.openDrawer(Gravity.RIGHT, false);
        Jobs.settle("the search panel", () -> drawer.isDrawerOpen(Gravity.RIGHT));
        Jobs.type(main.findViewById(R.id.searchTopEditText), "");
        Jobs.type(main.findViewById(R.id.searchTopEditText), keyword);
        View[] row = new View[1];
        Jobs.settle("the patient in the search results", () -> (row[0] = VitalsJobTest.find(main.findViewById(R.id.patient_rv), View.class,
                v -> v.getTag() instanceof Patient && pid.equals(((Patient) v.getTag()).pid))) != null);
        Jobs.tap(row[0]);
        Jobs.drawerShut(main, Gravity.RIGHT);
        NotesJobs.pause();
    }

    /** The words the resumed screen of that class shows, laid out, once they hold `text`. */
    static String shownOn(MainActivity main, Class<? extends Fragment> screen, String text) {
        String[] words = {""};
        Jobs.settle(text + " on " + screen.getSimpleName(), () -> {
            Fragment f = VitalsJobTest.fragment(main, screen);
            return f != null && (words[0] = NotesJobs.words(NotesJobs.laidOut(f.getView()))).contains(text);
        });
        return words[0];
    }

    /** Opens the tab of that title in the pager of the screen. */
    static void showTab(MainActivity main, Class<? extends Fragment> screen, String title) {
        ViewPager pager = VitalsJobTest.find(VitalsJobTest.fragment(main, screen).getView(), ViewPager.class, v -> true);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i);
        }
        NotesJobs.pause();
    }

    /** The wizard's stepper on the screen. */
    static StepperLayout stepper(MainActivity main) {
        return VitalsJobTest.find(main.findViewById(R.id.container), StepperLayout.class, View::isShown);
    }

    /** Taps the wizard's forward button (Next, or the last step's button), as a user does at the bottom of a step. */
    static void forward(MainActivity main) {
        ViewGroup buttons = (ViewGroup) stepper(main).getChildAt(stepper(main).getChildCount() - 1);
        Button forward = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View b = buttons.getChildAt(i);
            if (b instanceof Button && b.isShown() && !"Back".contentEquals(((Button) b).getText())) forward = (Button) b;
        }
        Jobs.tap(forward);
        NotesJobs.pause();
    }

    /** Answers Yes to each question the questionnaire shows. */
    static void answerYes(MainActivity main) {
        VitalsJobTest.find(main.findViewById(R.id.container), RadioButton.class, b -> {
            if (b.isShown() && b.getId() == R.id.radOption1) Jobs.tap(b);
            return false;
        });
    }

    /** Opens the search dialog of a field (a tap on it) and taps the entry of that title. */
    static void pickInSearch(MainActivity main, View field, String title) {
        NotesJobs.pause();
        Jobs.tap(field);
        MultiSearchDialogFragment[] dialog = new MultiSearchDialogFragment[1];
        Jobs.settle("the search dialog", () -> (dialog[0] = any(main.getSupportFragmentManager(), MultiSearchDialogFragment.class)) != null
                && dialog[0].getDialog() != null);
        ListView rows = VitalsJobTest.find(dialog[0].getDialog().getWindow().getDecorView(), ListView.class, v -> true);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(rows.getAdapter().getItem(i)))) {
                Jobs.seen(rows).performItemClick(null, i, i);
                NotesJobs.pause();
                if (dialog[0].getDialog() != null && dialog[0].getDialog().isShowing()) {
                    Jobs.tap(((AlertDialog) dialog[0].getDialog()).getButton(AlertDialog.BUTTON_POSITIVE)); // a list that takes several: Done
                    NotesJobs.pause();
                }
                return;
            }
        }
        throw new AssertionError("No " + title + " in the search dialog");
    }

    /** Types into the look-up field under `parent` and taps the first suggestion the server gives. */
    static void lookUp(View parent, String typed) {
        AutoCompleteTextView field = VitalsJobTest.find(parent, AutoCompleteTextView.class, v -> v.getAdapter() != null);
        field.requestFocus();
        Jobs.type(field, typed);
        Jobs.settle("suggestions for " + typed, () -> field.getAdapter().getCount() > 0);
        NotesJobs.pick(field, 0);
    }

    /** Drags a wheel picker up by that many rows, slowly (no fling), and lets go, as a user turns it. */
    static void scroll(ListView wheel, int rows) {
        NotesJobs.pause();
        float row = 48 * wheel.getResources().getDisplayMetrics().density, x = wheel.getWidth() / 2f, y = wheel.getHeight() - 1;
        long down = SystemClock.uptimeMillis(), t = down;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= rows * 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, t += 200, MotionEvent.ACTION_MOVE, x, y - row * i / 4f, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t + 200, MotionEvent.ACTION_UP, x, y - row * rows, 0));
        NotesJobs.pause();
    }

    /**
     * What Firebase does as it gets a new registration token for the device: it keeps it in its store (the preferences
     * its getToken() answers from), then tells the app's messaging service (onNewToken).
     */
    static void firebaseIssues(Context context, String token) {
        try {
            Method encode = Class.forName("com.google.firebase.messaging.Store$Token").getDeclaredMethod("encode", String.class, String.class, long.class);
            encode.setAccessible(true);
            String version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                    .putString("|T|" + context.getString(R.string.gcm_defaultSenderId) + "|*", (String) encode.invoke(null, token, version, System.currentTimeMillis()))
                    .commit();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first fragment of that class in the activity or any fragment in it (dialogs included). */
    static <T> T any(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inside = f.isAdded() ? any(f.getChildFragmentManager(), type) : null;
            if (inside != null) return inside;
        }
        return null;
    }
}
