package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.evsarix.carecinch.R;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import activities.DocToMeApplication;
import activities.MainActivity;
import communication.services.QBBackgroundService;
import pusher.PusherUtil;
import util.utilities.navDrawer.LeftNavigationItemAdapter;

/** What the jobs that meet the outside hosts' stand-ins share: their settings, the chat service, another user's client. */
final class HostsJobs {
    private HostsJobs() {
    }

    /** Points the setting `key` of an outside host at its stand-in on this machine. */
    static void pointAt(String key, String url) {
        PreferenceManager.getDefaultSharedPreferences(DocToMeApplication.getInstance()).edit().putString(key, url).commit();
    }

    /** The chat service that MainActivity asks the alarm manager to start, as the system starts it. */
    static ServiceController<QBBackgroundService> startChatService() {
        AlarmManager alarms = (AlarmManager) DocToMeApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        PendingIntent start = alarm.operation;
        return Robolectric.buildService(QBBackgroundService.class, shadowOf(start).getSavedIntent()).create().startCommand(0, 1);
    }

    /**
     * What a logout leaves of the chat service and the events listener (the user gone, the service destroyed), so that
     * the connections the app keeps in static fields do not outlive the test.
     */
    static void signOut(ServiceController<QBBackgroundService> service) {
        DocToMeApplication.prefs.clearSharedPrefs();
        service.destroy();
        PusherUtil.unSubscribePusher();
    }

    /** The badge the drawer shows on the row of this DrawerOption id ("" when none). */
    static String drawerBadge(MainActivity main, int drawerId) {
        RecyclerView rows = main.findViewById(R.id.navDrawerRecyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            LeftNavigationItemAdapter.ViewHolder row = (LeftNavigationItemAdapter.ViewHolder) rows.getChildViewHolder(rows.getChildAt(i));
            if (row.navItemData != null && row.navItemData.getPosition() == drawerId) {
                return ((TextView) row.itemView.findViewById(R.id.navBadgeTextView)).getText().toString();
            }
        }
        throw new AssertionError("No drawer row " + drawerId);
    }

    /** The texts a list shows once laid out on a phone's screen. */
    static List<String> texts(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<>();
        collect(list, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString().trim());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Another user's chat client on another device, signed in to the chat stand-in; the messages it gets. */
    static final class OtherChat {
        final XMPPTCPConnection connection;
        final List<String> received = new CopyOnWriteArrayList<>();

        OtherChat(String localpart, String password) throws Exception {
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(localpart, password).setXmppDomain("chat.clinic.example")
                    .setHostAddress(InetAddress.getLoopbackAddress()).setPort(28522)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
            connection.connect().login();
            ChatManager.getInstanceFor(connection).addIncomingListener((from, message, chat) -> received.add(from + ": " + message.getBody()));
        }

        void send(String to, String text) throws Exception {
            ChatManager.getInstanceFor(connection).chatWith(JidCreate.entityBareFrom(to)).send(text);
        }
    }

    /** Another user at another device, calling the EHR stand-in the app uses. */
    static final class OtherUser {
        private final HttpClient http = HttpClient.newHttpClient();
        private final String server = DocToMeApplication.prefs.getBaseUrl();
        final String token;

        OtherUser(String username, String password) {
            token = call("users/login.json?username=" + username + "&password=" + password, null)
                    .getAsJsonObject("response").getAsJsonObject("data").getAsJsonObject("User").get("token").getAsString();
        }

        /** Posts the JSON body to the endpoint (relative to the server) as the app does; the answer. */
        JsonObject post(String path, JsonObject body) {
            return call(path + (path.contains("?") ? "&" : "?") + "token=" + token, body);
        }

        private JsonObject call(String path, JsonObject body) {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server + path));
            if (body != null) request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString()));
            try {
                return JsonParser.parseString(http.send(request.build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
