package jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import activities.MainActivity;
import fragments.eRx.AddERXMedicationFragment;
import fragments.eRx.ERXListFragment;
import fragments.eRx.SearchERXMedicationFragment;
import org.evsarix.carecinch.R;
import jobs.TasksJobTest.Ui;
import util.utilities.Util;

/** What a user does on the eRx, labs, radiology and procedure screens. */
final class ErxJobs {
    private ErxJobs() {
    }

    /** The screen on top, once it is one of this class and has its view. */
    static <T extends Fragment> T top(MainActivity main, Class<T> type) {
        Jobs.settle(type.getSimpleName(), () -> type.isInstance(Util.getCurrentFragment(main)) && Util.getCurrentFragment(main).getView() != null);
        Ui.idle();
        return type.cast(Util.getCurrentFragment(main));
    }

    /** The list row (a child of its RecyclerView) that shows this text. */
    static View row(View root, String text) {
        View view = VitalsJobTest.find(root, TextView.class, t -> text.contentEquals(t.getText()));
        if (view == null) throw new AssertionError("no row " + text + " in " + Ui.texts(root));
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Accepts the confirmation dialog on top. */
    static void confirm() {
        Jobs.tap(((AlertDialog) Ui.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps the entry of this text in the list of the search dialog on top. */
    static void choose(String text) {
        ListView[] shown = new ListView[1];
        Jobs.settle("a dialog listing " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (shown[0] = VitalsJobTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, v -> true)) != null);
        ListView list = Jobs.seen(shown[0]);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.setItemChecked(i, true);
                list.performItemClick(null, i, i);
                Ui.idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the dialog");
    }

    /** Types into the search field in `field` and picks the first suggestion the server gives. */
    static void search(View field, String text) {
        AutoCompleteTextView box = VitalsJobTest.find(field, AutoCompleteTextView.class, v -> true);
        box.requestFocus();
        Jobs.type(box, text);
        Jobs.settle("suggestions for " + text, () -> box.getAdapter() != null && box.getAdapter().getCount() > 0);
        NotesJobs.pick(box, 0);
        Ui.idle();
    }

    /** From the Medications tab, a new prescription of the catalogue drug that `text` finds, at `strength`: its form. */
    static AddERXMedicationFragment prescribe(MainActivity main, String text, String strength) {
        Jobs.tap(VitalsJobTest.fragment(main, ERXListFragment.class).getView().findViewById(R.id.addFloatingBtn));
        choose("Add New Prescription");
        View find = top(main, SearchERXMedicationFragment.class).getView();
        if (!find.findViewById(R.id.tv_search_medication).getGlobalVisibleRect(new Rect())) throw new AssertionError("the medication search is off the screen");
        search(find.findViewById(R.id.tv_search_medication), text);
        AutoCompleteTextView strengths = AddPatientJobTest.dropDown(find, R.id.sp_strength);
        Jobs.settle("the drug's strengths", () -> strengths.getAdapter() != null && strengths.getAdapter().getCount() > 0);
        AddPatientJobTest.pick(Jobs.seen(strengths), strength);
        Jobs.tap(find.findViewById(R.id.btnSave));
        AddERXMedicationFragment form = top(main, AddERXMedicationFragment.class);
        Jobs.settle("the form's option lists", () -> Ui.texts(form.getView()).contains("Patient Directions *"));
        return form;
    }

    /** Fills the prescription form: (with `dose`) one tablet once a day, by mouth, 30 dispensed, 2 refills. */
    static void fillPrescription(View form, boolean dose) {
        int[] fields = {R.id.auto_quantity, R.id.auto_dosage_unit, R.id.auto_frequency_parent, R.id.auto_route, R.id.auto_dispence_unit};
        String[] picks = {"1", "tablet", "Once a day", "Oral", "Tablet"};
        for (int i = dose ? 0 : 3; i < fields.length; i++) {
            AddPatientJobTest.pick(Jobs.seen(VitalsJobTest.find(form.findViewById(fields[i]), AutoCompleteTextView.class, v -> true)), picks[i]);
        }
        Jobs.type(VitalsJobTest.find(form.findViewById(R.id.et_dispense), EditText.class, v -> true), "30");
        Jobs.type(VitalsJobTest.find(form.findViewById(R.id.et_refills), EditText.class, v -> true), "2");
    }
}
