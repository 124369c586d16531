package jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.stepstone.stepper.StepperLayout;

import org.evsarix.carecinch.R;

import activities.MainActivity;
import util.utilities.appDialog.MultiSearchDialogFragment;

/** What the care-program job tests do on their screens: step through wizards, pick from search dialogs and look-ups. */
final class ProgramsJobs {
    private ProgramsJobs() {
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
        forward.performClick();
        NotesJobs.pause();
    }

    /** Answers Yes to each question the questionnaire shows. */
    static void answerYes(MainActivity main) {
        VitalsJobTest.find(main.findViewById(R.id.container), RadioButton.class, b -> {
            if (b.isShown() && b.getId() == R.id.radOption1) b.performClick();
            return false;
        });
    }

    /** Opens the search dialog of a field (a tap on it) and taps the entry of that title. */
    static void pickInSearch(MainActivity main, View field, String title) {
        field.performClick();
        MultiSearchDialogFragment[] dialog = new MultiSearchDialogFragment[1];
        Jobs.settle("the search dialog", () -> (dialog[0] = any(main.getSupportFragmentManager(), MultiSearchDialogFragment.class)) != null
                && dialog[0].getDialog() != null);
        ListView rows = VitalsJobTest.find(dialog[0].getDialog().getWindow().getDecorView(), ListView.class, v -> true);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(rows.getAdapter().getItem(i)))) {
                rows.performItemClick(null, i, i);
                NotesJobs.pause();
                return;
            }
        }
        throw new AssertionError("No " + title + " in the search dialog");
    }

    /** Types into the look-up field under `parent` and taps the first suggestion the server gives. */
    static void lookUp(View parent, String typed) {
        AutoCompleteTextView field = VitalsJobTest.find(parent, AutoCompleteTextView.class, v -> v.getAdapter() != null);
        field.requestFocus();
        field.setText(typed);
        Jobs.settle("suggestions for " + typed, () -> field.getAdapter().getCount() > 0);
        NotesJobs.pick(field, 0);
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
