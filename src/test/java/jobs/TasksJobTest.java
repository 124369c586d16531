package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import activities.MainActivity;
import fragments.IVR.IVRTaskListFragment;
import fragments.IVR.IVRUpdateTaskFragment;
import fragments.TaskAndAlert.AddTaskAndAlertFragment;
import fragments.TaskAndAlert.TaskAndAlertListFragment;
import fragments.TaskAndAlert.TaskHistoryFragment;
import fragments.TaskAndAlert.groups.AddTandAGroupFragment;
import fragments.TaskAndAlert.groups.TaskGroupListFragment;
import fragments.TaskAndAlert.models.TaskSearchModel;
import util.utilities.navDrawer.DrawerOption;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class TasksJobTest {

    /** The list's filters live as long as the app's process: a test starts, as the app does, without any. */
    @Before
    public void startWithoutFilters() {
        // The filter model is a single shared instance, so without this clear, filters set by one
        // test would still narrow the list the next test loads.
        TaskSearchModel.getInstance().onClearData();
    }

    @Test
    public void theDrawerListsTheServersTasksAndANewTaskJoinsThem() {
        ActivityController<MainActivity> main = openFromDrawer("Tasks & Alerts");
        Fragment list = Ui.screen(main, TaskAndAlertListFragment.class);
        Ui.waitForText(list, "Call back lab about potassium result");
        // The seeded list must show more than the first task, including a patient line, before the
        // form is opened.
        assertTrue(Ui.texts(list.getView()).containsAll(List.of("Send referral letter to cardiology", "Jamie Rivera - F, 68")));

        Fragment add = openAddForm(main, list);
        Jobs.type(Ui.inside(add.getView(), R.id.edit_task_title, EditText.class), "Review the new echo report");
        Jobs.tap(add.getView().findViewById(R.id.task_edit_assign_to));
        AlertDialog assignees = (AlertDialog) Ui.latestDialog();
        ListView providers = Ui.inside(assignees.getWindow().getDecorView(), android.R.id.content, ListView.class);
        // Picks the second provider row; tapItem needs that row laid out as a child of the
        // dialog's list.
        Ui.tapItem(providers, 1);
        Jobs.tap(assignees.getButton(DialogInterface.BUTTON_POSITIVE));
        // Takes the first task type in the drop-down; the idle that follows lets the form handle
        // the pick before Save is tapped.
        pick(Ui.inside(add.getView(), R.id.spinner_task_type, AutoCompleteTextView.class), 0);
        Ui.idle();
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        // Save first asks for confirmation, and only the positive button sends the task.
        Jobs.tap(((AlertDialog) Ui.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        Fragment back = Ui.screen(main, TaskAndAlertListFragment.class);
        Ui.waitForText(back, "Review the new echo report");
        assertTrue(Ui.texts(back.getView()).containsAll(List.of("Call back lab about potassium result", "Start Date: 12/01/2026", "Due Date: 12/20/2026")));

        // Select, pick a task, and Bulk Actions → Completed: the task is completed.
        Jobs.tap(back.getView().findViewById(R.id.tv_select_faxes));
        // Enters selection mode, and then the tapped row is selected instead of being opened.
        SchedulingUi.tapRowStarting(back.getView(), "Call back lab about potassium result");
        ((ActionMode) ReflectionHelpers.getField(back, "mActionMode")).getMenu().performIdentifierAction(R.id.action_bulk_options, 0);
        SchedulingUi.choose("Completed");
        // The list fragment is looked up again on each check, because the fragment that shows the
        // result may be a new one.
        Jobs.settle("the task completed", () -> Ui.texts(Ui.screen(main, TaskAndAlertListFragment.class).getView()).contains("Completed"));

        // The form's Create Group lists the task groups; a group made there joins them, and one deleted leaves them.
        Fragment form = openAddForm(main, Ui.screen(main, TaskAndAlertListFragment.class));
        Jobs.tap(form.getView().findViewById(R.id.tv_create_group));
        Fragment groups = Ui.screen(main, TaskGroupListFragment.class);
        Ui.waitForText(groups, "Front desk");
        Jobs.tap(groups.getView().findViewById(R.id.addFloatingBtn));
        Fragment group = Ui.screen(main, AddTandAGroupFragment.class);
        Jobs.type(Ui.inside(group.getView(), R.id.et_groupt_title, EditText.class), "Night shift");
        ProgramsJobs.pickInSearch(main.get(), group.getView().findViewById(R.id.addPlusImgV), "Dr. Jordan Lane");
        Jobs.tap(group.getView().findViewById(R.id.btnSave));
        Fragment listed = Ui.screen(main, TaskGroupListFragment.class);
        Ui.waitForText(listed, "Night shift");
        // The member line is matched exactly, and that includes its trailing space.
        assertTrue(Ui.texts(listed.getView()).contains("Members: Dr. Jordan Lane "));
        View row = SchedulingUi.shown(listed.getView(), "Night shift");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        Jobs.seen(row).performLongClick();
        SchedulingUi.choose("Delete");
        Jobs.tap(((AlertDialog) Ui.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Also checks that the other group is still listed, so that an empty list seen while
        // reloading does not pass for the deletion.
        Jobs.settle("the group deleted", () -> !Ui.shows(listed.getView(), "Night shift") && Ui.shows(listed.getView(), "Front desk"));
    }

    @Test
    public void theAddFormNamesTheFirstMissingFieldAndSendsNothing() {
        ActivityController<MainActivity> main = openFromDrawer("Tasks & Alerts");
        Fragment list = Ui.screen(main, TaskAndAlertListFragment.class);
        Ui.waitForText(list, "Call back lab about potassium result");
        Fragment add = openAddForm(main, list);
        // It reads Title, Assigned To, type, priority (with its word), dates, patient and note; no fax line on a plain task.
        int last = -1;
        for (int id : new int[]{R.id.edit_task_title, R.id.task_edit_assign_to, R.id.spinner_task_type, R.id.spinner_task_priority,
                R.id.edit_start_date, R.id.edit_due_Date, R.id.edit_attach_patient, R.id.edit_note}) {
            int[] at = new int[2];
            add.getView().findViewById(id).getLocationInWindow(at);
            // Each field's top must be strictly lower than the one before; when one is not, the
            // message names that field's resource entry.
            assertTrue(add.getResources().getResourceEntryName(id) + " in reading order", at[1] > last);
            last = at[1];
        }
        Ui.waitForText(add, "Medium");
        List<String> shown = Ui.texts(add.getView());
        // Ui.texts lists the label before the value, so the priority label is the second text
        // before the value, with the priority's word between them. The value must be shown exactly
        // as "Medium" for indexOf to find it.
        assertEquals("Priority", shown.get(shown.indexOf("Medium") - 2));
        // The fax recipient field is present in the layout but hidden for a plain task.
        assertFalse(add.getView().findViewById(R.id.toAutoCompleteTv).isShown());

        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        // With every field empty, only the first missing field is named.
        assertEquals("Please enter Title", ShadowToast.getTextOfLatestToast());
        Jobs.type(Ui.inside(add.getView(), R.id.edit_task_title, EditText.class), "Fax the consent form");
        Jobs.tap(add.getView().findViewById(R.id.btnSave));
        assertEquals("Please select at least one assignee", ShadowToast.getTextOfLatestToast());
        // No confirmation dialog is showing, and the form is still on screen, so Save sent
        // nothing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof AddTaskAndAlertFragment);
    }

    @Test
    public void aTaskOpensWithItsAssigneeAndItsHistory() {
        ActivityController<MainActivity> main = openFromDrawer("Tasks & Alerts");
        Fragment list = Ui.screen(main, TaskAndAlertListFragment.class);
        Ui.waitForText(list, "Send referral letter to cardiology");
        SchedulingUi.tapRowStarting(list.getView(), "Send referral letter to cardiology");
        Fragment form = Ui.screen(main, AddTaskAndAlertFragment.class);
        Ui.idle();
        List<String> shown = Ui.texts(form.getView());
        // The assignee's name is the text right after its label in layout order.
        assertEquals("Jordan Lane", shown.get(shown.indexOf("Assigned To *") + 1));

        // Fires the history action by calling the fragment's handler with a menu item of that id,
        // without opening the options menu.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_history));
        Fragment history = Ui.screen(main, TaskHistoryFragment.class);
        Ui.waitForText(history, "Send referral letter to cardiology");
        shown = Ui.texts(history.getView());
        // The newest change shows its status together with who made it and when. The first saved
        // state is checked on its own, in the next assertion.
        assertTrue("the last change, by whom and when", shown.contains("On Hold") && shown.contains("Dr. Alex Morgan, 12/05/2026 10:40 AM"));
        assertTrue("the task as first saved", shown.contains("Pending"));
    }

    @Test
    public void anIvrTaskReadsTheCallersDetailsThenCommentsWithItsButtonsInARowAtTheFoot() {
        ActivityController<MainActivity> main = MessagingJobs.openFromDrawer(DrawerOption.IVR_TASL_LIST);
        MessagingJobs.tapRow(MessagingJobs.screen(main, IVRTaskListFragment.class, "(555) 016-3322").getView(), "Okafor, Chris");
        View task = MessagingJobs.screen(main, IVRUpdateTaskFragment.class, "Chris Okafor").getView();
        // Window coordinates of each view: index 0 is x and index 1 is y.
        int[] caller = new int[2], patient = new int[2], comments = new int[2], cancel = new int[2], save = new int[2], close = new int[2];
        task.findViewById(R.id.lastOpenTV).getLocationInWindow(caller);
        SchedulingUi.shown(task, "Chris Okafor").getLocationInWindow(patient);
        task.findViewById(R.id.add_ivr_note).getLocationInWindow(comments);
        task.findViewById(R.id.btn_link_patient).getLocationInWindow(cancel);
        task.findViewById(R.id.btn_reply_fax).getLocationInWindow(save);
        task.findViewById(R.id.btn_forward_fax).getLocationInWindow(close);
        // The tops must increase down the screen in this order, with the first button below the
        // comments.
        assertTrue("status, patient, comments, then the buttons", caller[1] < patient[1] && patient[1] < comments[1] && comments[1] < cancel[1]);
        // The three buttons share one top and their x positions increase from left to right, so
        // they sit in a single row.
        assertTrue("Cancel, Save, Save & Close in a row", cancel[1] == save[1] && save[1] == close[1] && cancel[0] < save[0] && save[0] < close[0]);
    }

    private static ActivityController<MainActivity> openFromDrawer(String row) {
        // setup() runs the activity through create, start and resume with the signed-in intent, so
        // the drawer is built before its row is tapped.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        Ui.tapDrawerRow(main, row);
        return main;
    }

    private static Fragment openAddForm(ActivityController<MainActivity> main, Fragment list) {
        // The floating add button opens the form. The idle that follows lets its drop-downs and
        // defaults load before the test reads them.
        Jobs.tap(list.getView().findViewById(R.id.addFloatingBtn));
        Fragment add = Ui.screen(main, AddTaskAndAlertFragment.class);
        Ui.idle();
        return add;
    }

    /** The user opens the field's drop-down and picks the row at `position`. */
    private static void pick(AutoCompleteTextView field, int position) {
        // Tapping first gives the field focus, and the idle lets the field handle it before the
        // list is shown.
        Jobs.tap(field);
        Ui.idle();
        field.showDropDown();
        field.setListSelection(position);
        // Completes with the row chosen by setListSelection, which fills the field's text and
        // informs the field's item-click listener, just as a tap on that row would.
        field.performCompletion();
    }

    /** What a user does on the main screen; SchedulerJobTest uses it too (a shared helper for Jobs, if the lead wants). */
    static final class Ui {
        private Ui() {
        }

        static void idle() {
            // Moves the paused main looper's clock on by half a second and runs every task posted
            // for that span, delayed ones included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        /** Like Jobs.waitFor, but lets the screens' delayed posts run as the time goes by. */

        /** Opens the left drawer, as the user's swipe from the edge does. */
        static void openDrawer(MainActivity main) {
            ((DrawerLayout) main.findViewById(R.id.mainDrawerLayout)).openDrawer(GravityCompat.START, false);
            // Runs the drawer's posted work, so that its open state is settled before the rows are
            // tapped.
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** Closes the left drawer, as the user's swipe does. */
        static void closeDrawer(MainActivity main) {
            ((DrawerLayout) main.findViewById(R.id.mainDrawerLayout)).closeDrawer(GravityCompat.START, false);
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** Taps the drawer row with this label and hands MainActivity the intent the tap starts. */
        static void tapDrawerRow(ActivityController<MainActivity> main, String label) {
            RecyclerView rows = main.get().findViewById(R.id.navDrawerRecyclerView);
            // The drawer's adapter may still be loading its rows, so the lookup is retried until
            // the label is found.
            Jobs.settle("the drawer row " + label, () -> row(rows, label) != null);
            openDrawer(main.get());
            Jobs.tap(row(rows, label));
            // Robolectric records the intent that the tap starts without delivering it, so the
            // intent is handed back to the same activity as a new intent.
            main.newIntent(Jobs.nextStarted(main.get()));
            Jobs.drawerShut(main.get(), GravityCompat.START); // the row's screen opens with the drawer shut
        }

        private static View row(RecyclerView rows, String label) {
            // Lays the list out at a fixed size first, so that rows the adapter holds become
            // children even when the drawer has not been drawn.
            layOut(rows);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView text = rows.getChildAt(i).findViewById(R.id.navRowText);
                // Needs an exact match of the whole label. null means no row has it yet, and
                // settle then tries again.
                if (text != null && label.contentEquals(text.getText())) return rows.getChildAt(i);
            }
            return null;
        }

        /** The screen in the main container, once it is one of this class and has its view. */
        static Fragment screen(ActivityController<MainActivity> main, Class<? extends Fragment> type) {
            // A lambda cannot assign to a local variable, so this one-slot array carries out the
            // fragment that the last check matched.
            Fragment[] on = new Fragment[1];
            // The check fails both while another fragment holds the container and while the right
            // one has no view yet.
            Jobs.settle(type.getSimpleName(), () -> type.isInstance(on[0] = main.get().getSupportFragmentManager()
                    .findFragmentById(R.id.container)) && on[0].getView() != null);
            return on[0];
        }

        /** Waits until the screen shows a text that starts with this one. */
        static void waitForText(Fragment screen, String text) {
            Jobs.settle("\"" + text + "\" on " + screen.getClass().getSimpleName(),
                    () -> screen.getView() != null && shows(screen.getView(), text));
        }

        static boolean shows(View view, String start) {
            // Matches on the start of a text, so a row like "Members: …" is found by its first
            // words alone.
            return texts(view).stream().anyMatch(t -> t.startsWith(start));
        }

        /** Taps the list row that shows this text. */
        static void tapRow(View root, String text) {
            // Needs an exact text match, and the match must sit inside a RecyclerView for the
            // climb that follows.
            View view = first(root, TextView.class, text);
            while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
            Jobs.tap(view);
        }

        /** The texts the screen shows, its lists laid out in full. */
        static List<String> texts(View view) {
            List<String> out = new ArrayList<>();
            // A RecyclerView is laid out before it is read, so rows beyond the visible window are
            // bound and their texts are counted.
            if (view instanceof RecyclerView) layOut(view);
            // Texts are added parent first and then children in order, a depth-first walk in
            // layout order. Hidden text views are skipped, and EditTexts count as text views, so
            // typed values are included.
            if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
            return out;
        }

        private static void layOut(View view) {
            // Measures at exactly 1080 by 6000 pixels and lays the view out at that size, so only
            // rows that fit within that height get bound.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 6000);
        }

        /** The first view of this type inside the view with this id. */
        static <T extends View> T inside(View root, int id, Class<T> type) {
            T found = first(root.findViewById(id), type);
            // findViewById may return null, and first then returns null too, so a missing id and a
            // missing view of the type both end in this failure, which names the id.
            if (found == null) fail("No " + type.getSimpleName() + " in " + root.getResources().getResourceEntryName(id));
            return found;
        }

        private static <T extends View> T first(View view, Class<T> type) {
            return first(view, type, null);
        }

        /** The first view of this type (a TextView showing `text`, when given) in the tree. */
        private static <T extends View> T first(View view, Class<T> type, String text) {
            // Without a text, the first view of the type wins. With a text, the type must be a
            // TextView kind, because the view is cast to TextView to compare its whole text.
            if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) return type.cast(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    T found = first(((ViewGroup) view).getChildAt(i), type, text);
                    if (found != null) return found;
                }
            }
            return null;
        }

        /** Taps the row at this position of a list on the screen. */
        static void tapItem(AdapterView<?> list, int position) {
            // An AdapterView keeps children only for visible rows, so the child index is the
            // position less the first visible one; with position 1 and first visible 0, that is
            // child 1.
            View row = Jobs.seen(list).getChildAt(position - list.getFirstVisiblePosition());
            // Runs the list's item-click handling with the row's view and adapter id, as a real
            // tap does.
            list.performItemClick(Jobs.seen(row), position, list.getItemIdAtPosition(position));
        }

        /** Long-presses the row at this position of a list on the screen. */
        static void pressItem(AdapterView<?> list, int position) {
            View row = Jobs.seen(list).getChildAt(position - list.getFirstVisiblePosition());
            // Calls the long-click listener directly, so the list must have one set.
            list.getOnItemLongClickListener().onItemLongClick(list, Jobs.seen(row), position, list.getItemIdAtPosition(position));
        }

        static Dialog latestDialog() {
            // Returns the most recently shown dialog once it is showing, which may still be an
            // earlier dialog if that one never closed.
            Jobs.settle("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            return ShadowDialog.getLatestDialog();
        }
    }
}
