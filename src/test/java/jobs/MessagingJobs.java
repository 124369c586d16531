package jobs;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import activities.LoginActivity;
import activities.MainActivity;
import fragments.Patients.PatientPagerFragment;
import util.utilities.AppData;
import util.utilities.DataUtil;

/** What the fax, messaging, calls and telemedicine job tests share: the screen shown, its lists and their rows. */
final class MessagingJobs {
    private MessagingJobs() {
    }

    /**
     * Signs in from the launcher and taps this drawer row, as a user who starts the app afresh: the models that an earlier
     * test's app left in static fields (a new process would not have them, such as the signed-in user with an old token) are cleared first, as the app
     * clears them.
     */
    static ActivityController<MainActivity> openFromDrawer(int drawerId) {
        DataUtil.clearAllData();
        AppData.getInstance().clearData();
        return SettingsJobTest.openFromDrawer(drawerId);
    }

    /** The same for another user of the seeded practices, by the drawer row's label. */
    static ActivityController<MainActivity> openFromDrawerAs(String username, String password, String row) {
        DataUtil.clearAllData();
        AppData.getInstance().clearData();
        LoginActivity login = Jobs.openLoginFromLauncher();
        Jobs.signIn(login, username, password);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Jobs.nextStarted(login)).setup();
        TasksJobTest.Ui.tapDrawerRow(main, row);
        return main;
    }

    /** Opens the patient's chart from the right drawer's patient search, as the signed-in user does from any screen. */
    static MainActivity openChart(ActivityController<MainActivity> main, String keyword) {
        VitalsJobTest.find(main.get().getWindow().getDecorView(), DrawerLayout.class, d -> true).openDrawer(GravityCompat.END, false);
        View search = main.get().findViewById(R.id.rightFragmentContainer);
        Jobs.type(search.findViewById(R.id.searchTopEditText), keyword);
        tapRow(search.findViewById(R.id.patient_rv), keyword);
        Jobs.settle(keyword + "'s chart", () -> VitalsJobTest.fragment(main.get(), PatientPagerFragment.class) != null);
        Jobs.drawerShut(main.get(), GravityCompat.END);
        return main.get();
    }

    /** The screen in the main container once it is of this class, has its view and shows this text (when given). */
    static <T extends Fragment> T screen(ActivityController<MainActivity> main, Class<T> type, String text) {
        Fragment[] on = new Fragment[1];
        Jobs.settle(type.getSimpleName() + (text == null ? "" : " showing " + text), () -> type.isInstance(on[0] = main.get()
                .getSupportFragmentManager().findFragmentById(R.id.container)) && on[0].getView() != null
                && (text == null || shows(on[0].getView(), text)));
        return type.cast(on[0]);
    }

    /** The child screen of this class (a pager's page) inside the parent screen. */
    static View child(Fragment parent, Class<? extends Fragment> type) {
        Fragment[] page = new Fragment[1];
        Jobs.settle(type.getSimpleName(), () -> (page[0] = parent.getChildFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().orElse(null)) != null && page[0].getView() != null);
        return page[0].getView();
    }

    /** Waits until the view shows a text that contains this one. */
    static void waitFor(View view, String text) {
        Jobs.settle("\"" + text + "\"", () -> shows(view, text));
    }

    /**
     * Waits for the text, then a second more (on the clock and on the screens' clock), as a user looks at a screen before
     * tapping it: the calls it has made meanwhile come back and its delayed posts run.
     */
    static void look(View view, String text) {
        waitFor(view, text);
        long until = System.currentTimeMillis() + 1000;
        Jobs.settle("a second on the screen", () -> System.currentTimeMillis() > until);
        waitFor(view, text);
    }

    /** Whether `a` reads above `b` on the screen (starts higher), both seen. */
    static boolean above(View a, View b) {
        int[] at = new int[2], bt = new int[2];
        Jobs.seen(a).getLocationInWindow(at);
        Jobs.seen(b).getLocationInWindow(bt);
        return at[1] < bt[1];
    }

    static boolean shows(View view, String text) {
        return texts(view).stream().anyMatch(t -> t.contains(text));
    }

    /** The texts the view shows, its lists laid out in full (as on a tall phone screen). */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof AdapterView || view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 6000);
        }
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Taps the row of the list (an AdapterView or a RecyclerView) inside `root` that shows this text, once the list can be seen. */
    static void tapRow(View root, String text) {
        look(root, text);
        seenList(root, text);
        View row = row(root, text);
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int at = list.indexOfChild(row);
            list.performItemClick(row, at + list.getFirstVisiblePosition(), list.getItemIdAtPosition(at + list.getFirstVisiblePosition()));
        } else {
            row.performClick();
        }
    }

    /** Taps the view `id` in the row of the list inside `root` that shows this text, once the list can be seen. */
    static void tapInRow(View root, String text, int id) {
        look(root, text);
        seenList(root, text);
        Jobs.tap(row(root, text).findViewById(id));
    }

    /**
     * Long-presses the row of the list inside `root` that shows this text, once the list can be seen: as the AdapterView
     * reports a long press to its listener, or on the row itself where the list has none.
     */
    static void longPressRow(View root, String text) {
        look(root, text);
        seenList(root, text);
        View row = row(root, text);
        AdapterView<?> list = row.getParent() instanceof AdapterView ? (AdapterView<?>) row.getParent() : null;
        if (list == null || list.getOnItemLongClickListener() == null) {
            row.performLongClick();
            return;
        }
        int at = list.indexOfChild(row) + list.getFirstVisiblePosition();
        list.getOnItemLongClickListener().onItemLongClick(list, row, at, list.getItemIdAtPosition(at));
    }

    /** Picks the item with this text in the option list the latest dialog shows. */
    static void chooseOption(String option) {
        AlertDialog dialog = (AlertDialog) TasksJobTest.Ui.latestDialog();
        ListView items = Jobs.seen(dialog.getListView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (option.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("No option " + option);
    }

    /** Types into the auto-complete field and taps the first suggestion its drop-down shows, once it shows one. */
    static void pickSuggestion(AutoCompleteTextView field, String typed) {
        field.requestFocus();
        Jobs.type(field, typed);
        Jobs.settle("suggestions for " + typed, () -> field.isPopupShowing() && field.getAdapter() != null && field.getAdapter().getCount() > 0);
        try {
            java.lang.reflect.Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListView list = ((android.widget.ListPopupWindow) popup.get(field)).getListView();
            list.performItemClick(list.getChildCount() > 0 ? list.getChildAt(0) : null, 0, field.getAdapter().getItemId(0));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fails unless the list that holds the row showing this text can be seen: laid out again in the room the screen gives
     * it (texts lays lists out as on a tall screen), then laid out in full again to find the row.
     */
    private static void seenList(View root, String text) {
        View list = (View) row(root, text).getParent();
        list.requestLayout();
        Jobs.seen(list);
        waitFor(root, text);
    }

    /** The list row (the child of an AdapterView or RecyclerView) that shows this text. */
    static View row(View root, String text) {
        View view = find(root, text);
        while (!(view.getParent() instanceof AdapterView) && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
