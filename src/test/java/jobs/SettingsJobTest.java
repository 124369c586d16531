/*
 * Holds helpers the other job tests share (openFromDrawer, layOut, tapSetting and field) and tests
 * of the profile, photo upload and PIN change reached through Settings. openFromDrawer signs in as
 * a provider, taps a drawer row chosen by its position id, and hands the resulting intent back to
 * the same MainActivity, so later steps act on the screen that row opens. tapSetting walks the
 * expandable settings list by label. The PIN tests open a dialog fragment found by its tag and
 * judge the outcome by toasts and by the PIN and lock state stored in prefs.
 */
package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import org.evsarix.carecinch.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.DocToMeApplication;
import activities.MainActivity;
import activities.PinCodeActivity;
import activities.SplashActivity;
import fragments.Settings.ViewProfileFragment;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.FloatLabeledEditText;
import util.utilities.ProviderUtil;
import util.utilities.Util;
import util.utilities.navDrawer.LeftNavigationItemAdapter;
import util.utilities.navDrawer.NavItemData;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class SettingsJobTest {

    /** Signs in, opens the main screen and taps the drawer row with the given id. */
    static ActivityController<MainActivity> openFromDrawer(int drawerId) {
        // setup takes the activity through to resumed with the sign-in intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Jobs.signInAsProvider()).setup();
        RecyclerView rows = main.get().findViewById(R.id.navDrawerRecyclerView);
        TasksJobTest.Ui.openDrawer(main.get());
        // A forced layout gives the RecyclerView child rows, and the loop only sees rows that
        // exist as children.
        layOut(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            NavItemData data = ((LeftNavigationItemAdapter.ViewHolder) rows.getChildViewHolder(row)).navItemData;
            // Rows are matched on NavItemData.getPosition, not on their place in the list, so a
            // reordered drawer still finds the row; rows without data are skipped.
            if (data != null && data.getPosition() == drawerId) {
                Jobs.tap(row);
                // The tap starts an activity; newIntent hands that intent to the existing activity
                // instead of building a second one.
                main.newIntent(shadowOf(main.get()).getNextStartedActivity());
                TasksJobTest.Ui.closeDrawer(main.get());
                // Idling the main looper runs the work the tap posted before the caller looks at
                // the screen.
                shadowOf(Looper.getMainLooper()).idle();
                return main;
            }
        }
        throw new AssertionError("No drawer row " + drawerId);
    }

    /** Lays the list out tall enough to hold every row. */
    static void layOut(View list) {
        // EXACTLY specs impose the 480 by 4000 size whatever the list's own layout parameters are,
        // and layout must follow measure for the children to be placed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** Settings → the group or row with this label. */
    static void tapSetting(MainActivity main, String label) {
        ExpandableListView list = main.findViewById(R.id.setting_listView);
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.settingListGroupTitle);
            // Group rows and child rows use different title ids, so a row without a group title is
            // read as a child row.
            if (title == null) title = row.findViewById(R.id.settingListChildTitle);
            if (title.getText().toString().equals(label)) {
                // performItemClick goes through the list's own click handling with the row's
                // position and id, so a group expands or a child runs its action.
                list.performItemClick(Jobs.seen(row), i, list.getItemIdAtPosition(i));
                // A group has to be expanded and idled before its children exist, which is why
                // openChangePin taps Security before Change Pin.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No setting " + label);
    }

    private static Dialog openChangePin(MainActivity main) {
        tapSetting(main, "Security");
        tapSetting(main, "Change Pin");
        // The PIN form is a DialogFragment, found by its tag so its Dialog can be reached.
        DialogFragment pin = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(Constants.TAG.FRAGMENT_DIALOG_UPDATE_PIN);
        return pin.getDialog();
    }

    /** Cancel, as the user leaves the dialog (the app keeps one PIN dialog for the whole process). */
    private static void closePinDialog(Dialog dialog) {
        Jobs.tap(dialog.findViewById(R.id.btnCancel));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * One call is one full attempt: all three fields are typed in form order, then Save is tapped.
     */
    private static void enterPins(Dialog dialog, String password, String pin, String confirm) {
        Jobs.type(field(dialog, R.id.etCurrentPass), password);
        Jobs.type(field(dialog, R.id.etNewPin), pin);
        Jobs.type(field(dialog, R.id.etNewPinConfirm), confirm);
        Jobs.tap(dialog.findViewById(R.id.btnSave));
    }

    /**
     * The dialog ids point at FloatLabeledEditText wrappers, and this returns the inner EditText
     * that takes the typing.
     */
    static EditText field(Dialog dialog, int id) {
        return ((FloatLabeledEditText) dialog.findViewById(id)).getEditText();
    }

    @Test
    public void personalDetailShowsTheSignedInUsersProfileFromTheServer() {
        MainActivity main = openFromDrawer(12).get();
        tapSetting(main, "Personal Detail");

        View profile = ((ViewProfileFragment) Util.getCurrentFragment(main)).getView();
        TextView email = profile.findViewById(R.id.tvProviderEmail);
        // The profile comes from the server, so a non-empty email is the sign that it has arrived.
        Jobs.waitFor("the profile", () -> email.getText().length() > 0);
        assertEquals("Alex J Morgan", ((TextView) profile.findViewById(R.id.tvProviderName)).getText().toString());
        assertEquals("Email: alex.morgan@clinic.example", email.getText().toString().trim());
    }

    @Test
    public void aNewPhotoIsUploadedAndSavedToTheProfile() throws IOException {
        MainActivity main = openFromDrawer(12).get();
        tapSetting(main, "Personal Detail");
        // Both the storage permission and the media-images permission are granted, so picking a
        // photo is not held up by a permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES);
        // Keeps the photo the server holds before the upload, to show later that it changed.
        byte[] seeded = photoOnServer();
        Jobs.tap(Util.getCurrentFragment(main).getView().findViewById(R.id.imgProvider));
        // Takes the first item of the photo-source dialog.
        TasksJobTest.Ui.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0);

        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2012, pick.requestCode);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content resolver is given a three-byte stream for the picked URI, so reading the
        // chosen image succeeds.
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        // Returning RESULT_OK with the photo URI as data completes the pick, and the app then
        // uploads the image.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        Jobs.waitFor("the saved profile", () -> "Profile updated successfully.".equals(ShadowToast.getTextOfLatestToast()));
        byte[] saved = photoOnServer();
        assertFalse(Arrays.equals(seeded, saved));
        // The saved file starts with the PNG signature bytes, so the server holds a PNG and not
        // the raw three bytes that were picked.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(saved, 4));
    }

    /** The profile photo the app loads for the signed-in user. */
    private static byte[] photoOnServer() throws IOException {
        // The URL comes from the same ProviderUtil method for the current user id, and each call
        // reads the whole image again.
        URL url = new URL(ProviderUtil.getProviderBigImgUrl(AppData.getUserId()));
        // try-with-resources closes the stream even if reading fails.
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void changingThePinSavesItAndTheNewPinUnlocksTheApp() {
        MainActivity main = openFromDrawer(12).get();
        Dialog dialog = openChangePin(main);
        enterPins(dialog, "Harbor2026!", "1357", "1357");

        Jobs.waitFor("the PIN change", () -> !dialog.isShowing());
        assertEquals("PIN code changed successfully", ShadowToast.getTextOfLatestToast());

        // A new launch is simulated: three seconds of main-looper time let the splash start
        // MainActivity, which then starts PinCodeActivity as the lock.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent lock = shadowOf(again).getNextStartedActivity();
        assertEquals(PinCodeActivity.class.getName(), lock.getComponent().getClassName());
        PinCodeActivity pin = Robolectric.buildActivity(PinCodeActivity.class, lock).setup().get();
        // Typing the PIN and idling is enough, with no submit button: the lock screen finishes and
        // the stored locked flag is cleared.
        Jobs.type(pin.findViewById(R.id.pincode), "1357");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pin.isFinishing());
        assertFalse(DocToMeApplication.prefs.getScreenLocked());
    }

    @Test
    public void aWrongPasswordKeepsThePinAsItWas() {
        MainActivity main = openFromDrawer(12).get();
        Dialog dialog = openChangePin(main);
        // Harbor2025! is not the account password, so the change is refused.
        enterPins(dialog, "Harbor2025!", "1357", "1357");

        Jobs.waitFor("the refusal", () -> "Current password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // 2468 is the PIN from before the attempt, so the unchanged value shows nothing was saved.
        assertEquals("2468", DocToMeApplication.prefs.getPinCode());
        closePinDialog(dialog);
    }

    @Test
    public void aShortOrUnconfirmedPinOrNoPasswordIsRefusedAndNothingIsSent() {
        MainActivity main = openFromDrawer(12).get();
        Dialog dialog = openChangePin(main);

        // Each toast is read straight after its tap, with no wait. Three digits is too short, 1357
        // and 1358 do not match, and an empty password is caught.
        enterPins(dialog, "Harbor2026!", "135", "135");
        assertEquals("Enter 4 digits PIN", ShadowToast.getTextOfLatestToast());
        enterPins(dialog, "Harbor2026!", "1357", "1358");
        assertEquals("PIN code should be same.", ShadowToast.getTextOfLatestToast());
        enterPins(dialog, "", "1357", "1357");
        assertEquals("Enter Password and try again.", ShadowToast.getTextOfLatestToast());

        // Two seconds of looper time let any pending work finish; the dialog still open and the
        // PIN still 2468 show that none of the attempts took effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.isShowing());
        assertEquals("2468", DocToMeApplication.prefs.getPinCode());
        closePinDialog(dialog);
    }
}
