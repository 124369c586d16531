package jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;
import org.robolectric.shadows.ShadowAlertDialog;

import activities.MainActivity;
import util.utilities.Util;
import util.utilities.navDrawer.DrawerOption;

/** What the session and settings job tests do on their screens. */
final class SessionJobs {
    private SessionJobs() {
    }

    /** Fills the change-password form (current, new, confirmed) and saves. */
    static void changePassword(Dialog form, String current, String changed) {
        Jobs.type(SettingsJobTest.field(form, R.id.setting_dialog_currentPassword), current);
        Jobs.type(SettingsJobTest.field(form, R.id.setting_dialog_newPassword), changed);
        Jobs.type(SettingsJobTest.field(form, R.id.setting_dialog_confirmPassword), changed);
        Jobs.tap(form.findViewById(R.id.btnSave));
    }

    /** Logs out from the drawer and signs the user in from the launcher; the main screen that opens. */
    static MainActivity signInAgain(MainActivity main, String user, String password) {
        LogoutJobTest.tapDrawerRow(main, DrawerOption.LOGOUT);
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Jobs.nextStarted(main);
        return GatesJobTest.signIn(user, password);
    }

    /** The settings screen, from the drawer of a freshly signed-in provider, with the group or row of this label opened. */
    static MainActivity openSetting(String label) {
        MainActivity main = SettingsJobTest.openFromDrawer(12).get();
        SettingsJobTest.tapSetting(main, label);
        return main;
    }

    /** The list of the screen on top, laid out to show every row, once it has `count` rows. */
    static RecyclerView rows(MainActivity main, int listId, int count) {
        RecyclerView[] list = new RecyclerView[1];
        Jobs.settle(count + " rows", () -> {
            list[0] = Util.getCurrentFragment(main).requireView().findViewById(listId);
            SettingsJobTest.layOut(list[0]);
            return list[0].getAdapter() != null && list[0].getChildCount() == count;
        });
        return list[0];
    }

    /** The texts of the view with this id in each row of the list. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /** The first view of this class under root whose text is `text`, or null. */
    static <T extends TextView> T withText(View root, Class<T> type, String text) {
        if (type.isInstance(root) && ((TextView) root).getText().toString().equals(text)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = withText(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }
}
