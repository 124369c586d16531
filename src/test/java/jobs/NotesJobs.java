package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;
import org.robolectric.shadows.ShadowDialog;

import activities.MainActivity;
import util.utilities.Util;

/** What the notes jobs' tests do as a user does: find a row or field by its words, tap it, pick from a menu. */
final class NotesJobs {
    private NotesJobs() {
    }

    /** Lets a second of the app's delayed work run, as a user takes a moment before the next tap. */
    static void pause() {
        int[] steps = {0};
        Jobs.settle("a moment", () -> ++steps[0] > 10);
    }

    /** Taps the note preview's Refresh until it shows `text`, as a user does while the server saves. */
    static void refreshUntil(MainActivity main, String text) {
        Jobs.settle(text + " in the note's preview", () -> {
            if (preview(main).contains(text)) return true;
            shadowOf(main).clickMenuItem(R.id.action_action_refresh);
            pause();
            return preview(main).contains(text);
        });
    }

    /** The view of the current screen, laid out on a phone-sized window. */
    static View screen(MainActivity main) {
        return laidOut(Util.getCurrentFragment(main).getView());
    }

    /** The view of the resumed fragment of the given type, laid out; waits until it shows `text`. */
    static View showing(MainActivity main, Class<? extends Fragment> type, String text) {
        Jobs.settle(text + " on " + type.getSimpleName(), () -> {
            Fragment f = EncounterJobTest.fragment(main, type);
            return f != null && find(laidOut(f.getView()), text) != null;
        });
        return EncounterJobTest.fragment(main, type).getView();
    }

    static View laidOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 2400);
        return v;
    }

    /** The first shown text view under `v` that holds `text`. */
    static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** All shown words under `v`, separated by "|". */
    static String words(View v) {
        StringBuilder out = new StringBuilder();
        words(v, out);
        return out.toString();
    }

    private static void words(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) words(((ViewGroup) v).getChildAt(i), out);
    }

    /** The list row (a RecyclerView's or list's child) that shows `text`. */
    static View row(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no row with " + text + " in " + words(root));
        while (!(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
        return v;
    }

    /** Taps the nearest clickable view that shows `text`. */
    static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + words(root));
        while (!v.isClickable()) v = (View) v.getParent();
        Jobs.tap(v);
    }

    /** Taps the "+" of the list `v` once it shows its icon. */
    static void plus(View v) {
        Jobs.tap(icon(v.findViewById(R.id.addFloatingBtn)));
    }

    /** The image button `v`, once a user sees it with its icon. */
    static View icon(View v) {
        if (((ImageView) Jobs.seen(v)).getDrawable() == null) throw new AssertionError("the button shows no icon");
        return v;
    }

    /** The field whose hint holds `hint`. */
    static EditText field(View v, String hint) {
        if (v instanceof EditText && ((EditText) v).getHint() != null && ((EditText) v).getHint().toString().contains(hint)) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the drop-down of an auto-complete field and taps its row at `position`. */
    static void pick(AutoCompleteTextView field, int position) {
        Jobs.tap(field);
        ListView rows = new ListView(field.getContext());
        rows.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(rows, null, position, position);
        Jobs.settle("the pick", () -> true);
    }

    /** Picks the item holding `text` in the list dialog on top. */
    static void choose(String text) {
        ListView items = Jobs.seen(((AlertDialog) ShadowDialog.getLatestDialog()).getListView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (String.valueOf(items.getAdapter().getItem(i)).contains(text)) {
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
                return;
            }
        }
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < items.getAdapter().getCount(); i++) shown.append(items.getAdapter().getItem(i)).append('|');
        throw new AssertionError("no " + text + " in the menu: " + shown);
    }

    /** Taps the button holding `text` in the dialog on top. */
    static void answer(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps the item of the screen's options menu as the menu shows it, with its title; answers that title. */
    static String menu(MainActivity main, int id) {
        MenuItem item = shadowOf(main).getOptionsMenu().findItem(id);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        return item.getTitle().toString();
    }

    /** The chart's menu button opens the bottom sheet; taps its item titled `title`. */
    static void sheet(MainActivity main, String title) {
        Jobs.tap(main.findViewById(R.id.actionBarMenuImageButton));
        Dialog sheet = ShadowDialog.getLatestDialog();
        AbsListView grid = Jobs.seen(grid(sheet.getWindow().getDecorView()));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) grid.getAdapter().getItem(i)).getTitle().toString())) {
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no " + title + " in the chart menu");
    }

    private static AbsListView grid(View v) {
        if (v instanceof AbsListView) return (AbsListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AbsListView found = grid(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The HTML the note preview shows, once it shows one. */
    static String preview(MainActivity main) {
        WebView web = Util.getCurrentFragment(main).getView().findViewById(R.id.termsWebView);
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
