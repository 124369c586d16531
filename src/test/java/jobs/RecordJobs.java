package jobs;

import static jobs.VitalsJobTest.find;
import static jobs.VitalsJobTest.texts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.evsarix.carecinch.R;

import org.robolectric.shadows.ShadowDialog;

import activities.MainActivity;
import fragments.OBGynae.OBGynaePagerFragment;
import fragments.Patients.NewPatientSummaryFragment;

/** What a user does on the clinical record's screens: picks from drop-downs, option lists and date pickers. */
final class RecordJobs {
    private RecordJobs() {
    }

    /** The visible texts of the resumed screen of that class, or "" while it is not showing. */
    static String shown(MainActivity main, Class<? extends Fragment> screen) {
        Fragment f = VitalsJobTest.fragment(main, screen);
        return f == null ? "" : texts(f.getView());
    }

    /** Opens the patient's chart at the tab, and waits until the tab's screen shows that text. */
    static MainActivity openTab(String patient, String pid, String tab, Class<? extends Fragment> screen, String text) {
        MainActivity main = VitalsJobTest.openChart(patient, pid);
        VitalsJobTest.tapTab(main, tab);
        Jobs.settle(tab + " showing " + text, () -> shown(main, screen).contains(text));
        return main;
    }

    /** Goes back, as a user presses Back, until the screen of that class shows. */
    static void backTo(MainActivity main, Class<? extends Fragment> screen) {
        for (int i = 0; i < 10 && VitalsJobTest.fragment(main, screen) == null; i++) {
            main.getOnBackPressedDispatcher().onBackPressed();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        Jobs.settle("back at " + screen.getSimpleName(), () -> VitalsJobTest.fragment(main, screen) != null);
    }

    /** Opens the OB/GYN dashboard from the patient's summary and turns its pager to the page of that title. */
    static void obGynPage(MainActivity main, String title) {
        Jobs.settle("the summary's OB/GYN button", () -> VitalsJobTest.fragment(main, NewPatientSummaryFragment.class) != null
                && VitalsJobTest.fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btGynaeDashboard).isShown());
        Jobs.tap(VitalsJobTest.fragment(main, NewPatientSummaryFragment.class).getView().findViewById(R.id.btGynaeDashboard));
        Jobs.settle("the OB/GYN pages", () -> VitalsJobTest.fragment(main, OBGynaePagerFragment.class) != null);
        ViewPager pager = VitalsJobTest.fragment(main, OBGynaePagerFragment.class).getView().findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i);
        }
    }

    /** Opens the chart's menu (the toolbar's grid button) and taps the section of that title. */
    static void openSection(MainActivity main, String title) {
        Jobs.tap(main.findViewById(R.id.actionBarMenuImageButton));
        Dialog sheet = ShadowDialog.getLatestDialog();
        android.widget.AdapterView<?> grid = Jobs.seen(find(sheet.getWindow().getDecorView(), android.widget.AdapterView.class, v -> true));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.contentEquals(((android.view.MenuItem) grid.getAdapter().getItem(i)).getTitle())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) titles.append(((android.view.MenuItem) grid.getAdapter().getItem(i)).getTitle()).append('|');
        throw new AssertionError("No section " + title + " in " + titles);
    }

    /** Picks the entry of that title from the drop-down in a field (the user opens it and taps the entry). */
    static void pick(View field, String title) {
        AutoCompleteTextView spinner = Jobs.seen(find(field, AutoCompleteTextView.class, v -> true));
        ListAdapter entries = spinner.getAdapter();
        ListView rows = new ListView(spinner.getContext());
        rows.setAdapter(entries);
        for (int i = 0; i < entries.getCount(); i++) {
            if (entries.getItem(i).toString().equals(title)) {
                spinner.getOnItemClickListener().onItemClick(rows, null, i, i);
                return;
            }
        }
        throw new AssertionError("No entry " + title + " in " + field);
    }

    /** Taps the entry of that text in the option list the screen shows, once it shows it. */
    static void tapOption(String text) {
        ListView[] list = new ListView[1];
        int[] at = new int[1];
        Jobs.settle("the option " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!(dialog instanceof AlertDialog) || !dialog.isShowing() || ((AlertDialog) dialog).getListView() == null) continue;
                list[0] = ((AlertDialog) dialog).getListView();
                for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
                    at[0] = i;
                    if (list[0].getAdapter().getItem(i).toString().equals(text)) return true;
                }
            }
            return false;
        });
        list[0].performItemClick(Jobs.seen(list[0]).getChildAt(at[0]), at[0], at[0]);
    }

    /** Pulls the list in that refresh layout down, as a user does to reload it. */
    static void pullToRefresh(View layout) {
        Jobs.seen(layout);
        try {
            java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the date picker of a field and accepts the date it offers (today). */
    static void pickToday(MainActivity main, View field) {
        Jobs.tap(field);
        Jobs.settle("the date picker", () -> picker(main.getSupportFragmentManager()) != null);
        DialogFragment picker = picker(main.getSupportFragmentManager());
        Dialog dialog = picker.getDialog();
        Jobs.tap(dialog.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
    }

    private static DialogFragment picker(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof DatePickerDialog && ((DialogFragment) f).getDialog() != null) return (DialogFragment) f;
        }
        return null;
    }
}
