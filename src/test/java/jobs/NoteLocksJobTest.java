/*
 * Checks that section locks travel both ways between the app's note editor and a second real-time
 * session on the same note. The test saves a new encounter through the add form and waits until
 * the provider note editor is current and the app's socket is connected. It then connects a second
 * client, which opens the note as another user and locks one section, and checks that the app sees
 * that lock. Finally the app locks and then unlocks a different section, and the test waits for
 * the second session's latest state to show each change. The teardown disconnects that client.
 */
package jobs;

import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.evsarix.carecinch.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import activities.DocToMeApplication;
import activities.MainActivity;
import fragments.SocketIO.Utils.SocketUtil;
import fragments.encounter.AddPatientEncounterFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.ProviderNoteFragment;
import io.socket.client.IO;
import io.socket.client.Socket;
import util.utilities.Util;

@RunWith(FreshAppRunner.class)
@Config(application = StandInApp.class)
public class NoteLocksJobTest {
    /**
     * The second session's client: it is set inside the test and disconnected after it.
     */
    private Socket lane;

    @After
    public void closeOtherSession() {
        // The test can fail before the client is created, so the field may still be null here.
        if (lane != null) lane.disconnect();
    }

    @Test
    public void aSectionAnotherSessionLocksIsLockedInTheAppsNoteAndTheAppsLockReachesThatSession() throws Exception {
        MainActivity main = EncounterJobTest.openChartTab("Encounters");
        AddPatientEncounterFragment form = EncounterJobTest.openAddForm(main);
        EncounterJobTest.pick(form, R.id.visitReasonSpinner, 1);
        EncounterJobTest.pick(form, R.id.local_auto_enc_type, 0);
        EncounterJobTest.pick(form, R.id.local_auto_enc_template, 0);
        Jobs.tap(form.getView().findViewById(R.id.btnSave));
        Jobs.settle("the note editor on the real-time server", () -> Util.getCurrentFragment(main) instanceof ProviderNoteFragment
                && SocketUtil.getInstance().isSocketConnected());
        // The saved encounter's id, read after the editor opens, names the note that both sessions
        // work on.
        String note = EncounterUtil.encounterId;

        // Dr. Lane opens the same note on another device and starts on its chief complaint.
        List<JSONObject> seen = new CopyOnWriteArrayList<>();
        // Connects to the server address the app keeps in its default preferences, so both
        // sessions share one server.
        lane = IO.socket(PreferenceManager.getDefaultSharedPreferences(DocToMeApplication.getInstance()).getString("socket_server", ""));
        // Every state the server pushes is kept, and lockedBy reads only the newest one; the
        // copy-on-write list lets socket callbacks add states while the waits read them.
        lane.on("note_state", args -> seen.add((JSONObject) args[0]));
        lane.connect();
        Jobs.waitFor("the other session", lane::connected);
        JSONObject auth = new JSONObject().put("token", new HostsJobs.OtherUser("dr.lane", "Meadow2026!").token).put("id", "102")
                .put("name", new JSONObject().put("title", "Dr.").put("fname", "Jordan").put("lname", "Lane"));
        // The note is opened with the other user's auth (id "102") before any lock is sent, so the
        // lock is charged to that user and not to the app's user.
        lane.emit("open_note", new JSONObject().put("encounter_id", note).put("auth", auth));
        lane.emit("lock_section", new JSONObject().put("encounter_id", note).put("section", "chief_complaint").put("text", "Chest pain"));
        Jobs.settle("the section locked in the app's note", () -> SocketUtil.getInstance().isCompLocked("chief_complaint", false));

        // The note's sections do not load yet (job 34's server side), so the call a tap on a section makes
        // (ProviderNoteFragment.java:1914) and its release stand for the taps.
        SocketUtil.getInstance().lockSec(note, "hpi", "Two days of chest pain", false, false);
        // The app's lock must reach the other session as held by id "101", which is distinct from
        // that session's own "102".
        Jobs.waitFor("the app's lock at the other session", () -> lockedBy(seen, "hpi").equals("101"));
        SocketUtil.getInstance().unLockSec(note, "hpi", "Two days of chest pain, worse on exertion", false);
        Jobs.waitFor("the app's unlock at the other session", () -> lockedBy(seen, "hpi").isEmpty());
    }

    /** Who holds the section in the latest state the other session got ("" for nobody). */
    private static String lockedBy(List<JSONObject> states, String section) {
        // "?" stands for "no answer yet", apart from "" for "free". For example, with no state
        // received, the unlock wait compares "?" against empty, gets false, and keeps waiting
        // instead of passing at once.
        if (states.isEmpty()) return "?";
        JSONArray sections = states.get(states.size() - 1).optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONObject s = sections.optJSONObject(i);
            // The holder is read only when the section is marked locked; an unlocked match answers
            // "".
            if (section.equals(s.optString("id"))) return s.optBoolean("locked") ? s.optJSONObject("locked_by").optString("id") : "";
        }
        return "?";
    }
}
