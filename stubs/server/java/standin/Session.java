/*
 * Stand-in for the practice's EHR server (not the real server): the session area's own rules, called from the rows of
 * data/session/routes.json ("op": "Session.method"). Sign-in with an SMS code, the user's sessions, password and PIN
 * changes, the user's practices and invites, permissions and emergency access (break the glass), badge counts, snooze
 * windows, drawer menu order, preferences and PointClickCare logins.
 * The SMS gateway is outside: the texts it would send are kept here, the last one per phone number (lastText).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import static standin.StandInServer.nextId;

public final class Session {
    /** Minutes a sign-in code stays valid; days a new password stays valid. */
    private static final int CODE_MINUTES = 5, PASSWORD_DAYS = 90;
    private static final String CODE_EXPIRED = "Your verification code has expired. Please sign in again.";
    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Session() {
    }

    /** The last text the SMS gateway was given for this phone number, or null. */
    public static String lastText(String phone) {
        return TEXTS.get(phone);
    }

    /**
     * /users/login.json: the password, then for a user with two-factor on ("true") a code sent by SMS instead of the
     * session; the code comes back with two_factor_auth_id and opens the session. Each session is kept in "sessions".
     */
    public static JsonObject login(StandInServer server, JsonObject route, JsonArray users, Map<String, String> params, JsonObject body) {
        JsonObject user;
        JsonArray codes = server.collection("two_factor_codes");
        if (params.containsKey("two_factor_auth_id")) {
            JsonObject sent = StandInServer.find(codes, params.get("two_factor_auth_id"));
            if (sent == null) return StandInServer.envelope("1", CODE_EXPIRED);
            if (LocalDateTime.now().isAfter(LocalDateTime.parse(sent.get("expires_at").getAsString()))) {
                codes.remove(sent);
                return StandInServer.envelope("1", CODE_EXPIRED);
            }
            if (!sent.get("code").getAsString().equals(params.get("code"))) {
                // The sign-in stays open: its id comes back for the next try.
                JsonObject answer = StandInServer.envelope("1", "Invalid verification code.");
                JsonObject data = new JsonObject();
                data.add("two_factor_auth_id", sent.get("id"));
                answer.getAsJsonObject("response").add("data", data);
                return answer;
            }
            codes.remove(sent);
            user = StandInServer.find(users, sent.get("user_id").getAsString());
        } else {
            user = StandInServer.account(users, params);
            if (user == null) return StandInServer.envelope("1", "Invalid username or password.");
            if ("true".equals(StandInServer.str(user, "two_factor_auth_enabled", ""))) {
                JsonObject sent = new JsonObject();
                sent.addProperty("id", UUID.randomUUID().toString());
                sent.addProperty("user_id", user.get("id").getAsString());
                codes.add(sent);
                sendCode(user, sent);
                JsonObject answer = StandInServer.envelope("0", "A verification code has been sent to your phone.");
                JsonObject data = new JsonObject();
                data.addProperty("two_factor_auth_enabled", "true");
                data.addProperty("two_factor_auth_id", sent.get("id").getAsString());
                data.add("two_factor_auth_type", user.get("two_factor_auth_type"));
                answer.getAsJsonObject("response").add("data", data);
                return answer;
            }
        }
        JsonObject answer = server.signIn(route, user);
        JsonObject signedIn = answer.getAsJsonObject("response").getAsJsonObject("data").getAsJsonObject("User");
        JsonObject session = new JsonObject();
        session.addProperty("id", String.valueOf(nextId(server.collection("sessions"))));
        session.addProperty("user_id", user.get("id").getAsString());
        session.addProperty("username", user.get("username").getAsString());
        session.addProperty("token", signedIn.get("token").getAsString());
        session.addProperty("device_token", params.getOrDefault("imei", ""));
        session.addProperty("ip", InetAddress.getLoopbackAddress().getHostAddress());
        session.addProperty("created_at", now());
        session.addProperty("last_active", now());
        server.collection("sessions").add(session);
        return answer;
    }

    /** /two_factor_auth/resend_otp_sms.json: a new code for a sign-in that is still waiting for one. */
    public static JsonObject resendCode(StandInServer server, JsonObject route, JsonArray codes, Map<String, String> params, JsonObject body) {
        JsonObject sent = StandInServer.find(codes, params.get("two_factor_auth_id"));
        if (sent == null) return StandInServer.envelope("1", CODE_EXPIRED);
        String phone = sendCode(StandInServer.find(server.collection("users"), sent.get("user_id").getAsString()), sent);
        return StandInServer.envelope("0", "A new code has been sent to the phone ending in " + phone.substring(phone.length() - 4) + ".");
    }

    /** A new six-digit code for this sign-in, valid for some minutes, texted to the user's cell phone; the phone. */
    private static String sendCode(JsonObject user, JsonObject sent) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        sent.addProperty("code", code);
        sent.addProperty("expires_at", LocalDateTime.now().plusMinutes(CODE_MINUTES).withNano(0).toString());
        String phone = user.get("phonecell").getAsString();
        TEXTS.put(phone, "Your sign-in code is " + code + ". It expires in " + CODE_MINUTES + " minutes.");
        return phone;
    }

    /**
     * /users/logout.json: this session; with all=1 every other session of the user; with session_token the user's
     * session of that token.
     */
    public static JsonObject logout(StandInServer server, JsonObject route, JsonArray sessions, Map<String, String> params, JsonObject body) {
        String own = params.get("token");
        String userId = server.user(params).get("id").getAsString();
        String target = params.getOrDefault("session_token", "");
        boolean all = "1".equals(params.get("all"));
        boolean found = false;
        for (JsonElement e : sessions.deepCopy()) {
            JsonObject s = e.getAsJsonObject();
            String token = s.get("token").getAsString();
            boolean end = all ? !token.equals(own) : token.equals(target.isEmpty() ? own : target);
            if (end && s.get("user_id").getAsString().equals(userId)) {
                sessions.remove(StandInServer.find(sessions, s.get("id").getAsString()));
                server.signOut(token);
                found = true;
            }
        }
        if (!all && target.isEmpty()) server.signOut(own);
        return found || all || target.isEmpty() ? StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"))
                : StandInServer.envelope("1", "Session not found.");
    }

    /** /users/change_password.json: needs the current password; the new one is valid for PASSWORD_DAYS days. */
    public static JsonObject changePassword(StandInServer server, JsonObject route, JsonArray users, Map<String, String> params, JsonObject body) {
        JsonObject user = server.user(params);
        if (!user.get("password").getAsString().equals(params.get("current_password"))) {
            return StandInServer.envelope("1", "Current password is incorrect.");
        }
        if (user.get("password").getAsString().equals(params.get("new_password"))) {
            return StandInServer.envelope("1", "The new password must differ from the current one.");
        }
        user.addProperty("password", params.get("new_password"));
        user.addProperty("pwd_expiration_date", LocalDate.now().plusDays(PASSWORD_DAYS).toString());
        JsonObject data = new JsonObject();
        data.add("pwd_expiration_date", user.get("pwd_expiration_date"));
        return server.result(route, data);
    }

    /** /users/change_pincode.json: a user who has a PIN gives the password (current_pincode) to change it. */
    public static JsonObject changePin(StandInServer server, JsonObject route, JsonArray users, Map<String, String> params, JsonObject body) {
        JsonObject user = server.user(params);
        if ("1".equals(StandInServer.str(user, "pincode_set", ""))
                && !user.get("password").getAsString().equals(params.get("current_pincode"))) {
            return StandInServer.envelope("1", "Current password is incorrect.");
        }
        String pin = params.getOrDefault("pincode", "");
        if (!pin.matches("\\d{4}")) return StandInServer.envelope("1", "The PIN must be 4 digits.");
        user.addProperty("pincode", pin);
        user.addProperty("pincode_set", "1");
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** The ids of the practices the user belongs to: the user's own practice and those whose invite the user accepted. */
    private static Set<String> practiceIds(StandInServer server, JsonObject user) {
        Set<String> ids = new HashSet<>();
        if (user.has("practice_id")) ids.add(user.get("practice_id").getAsString());
        for (JsonElement e : server.collection("practice_users")) {
            if (e.getAsJsonObject().get("user_id").equals(user.get("id"))) ids.add(e.getAsJsonObject().get("practice_id").getAsString());
        }
        return ids;
    }

    /** The user's practices (with their locations, as the route embeds them) that hold the keyword in their or a location's name. */
    private static JsonArray practices(StandInServer server, JsonObject route, JsonArray practices, Map<String, String> params) {
        Set<String> ids = practiceIds(server, server.user(params));
        String keyword = params.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonElement e : practices) {
            JsonObject practice = server.embed(route, e.getAsJsonObject().deepCopy());
            if (!ids.contains(practice.get("id").getAsString())) continue;
            boolean match = practice.get("name").getAsString().toLowerCase(Locale.ROOT).contains(keyword);
            for (JsonElement l : practice.has("locations") ? practice.getAsJsonArray("locations") : new JsonArray()) {
                match |= l.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT).contains(keyword);
            }
            if (match) out.add(practice);
        }
        return out;
    }

    /** /practices/search.json: the user's practices that match the keyword. */
    public static JsonObject searchPractices(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        return server.result(route, practices(server, route, records, params));
    }

    /** /practices/listing.json: the user's practices, and the invites still open for the user's email, named by practice. */
    public static JsonObject listPractices(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = server.user(params);
        JsonObject data = new JsonObject();
        data.add("practices", practices(server, route, records, params));
        JsonArray invites = new JsonArray();
        for (JsonElement e : server.collection("invites")) {
            JsonObject invite = e.getAsJsonObject();
            if ("1".equals(StandInServer.str(invite, "invite_active", "")) && invite.get("email").getAsString().equalsIgnoreCase(user.get("email").getAsString())) {
                JsonObject named = invite.deepCopy();
                named.add("practice_name", StandInServer.find(records, invite.get("practice_id").getAsString()).get("name"));
                invites.add(named);
            }
        }
        data.add("invites", invites);
        return server.result(route, data);
    }

    /** /users/invite.json: the user accepts (joins the practice) or rejects an open invite sent to the user's email. */
    public static JsonObject answerInvite(StandInServer server, JsonObject route, JsonArray invites, Map<String, String> params, JsonObject body) {
        JsonObject user = server.user(params);
        JsonObject invite = StandInServer.find(invites, params.get("id"));
        if (invite == null || !"1".equals(StandInServer.str(invite, "invite_active", ""))
                || !invite.get("email").getAsString().equalsIgnoreCase(user.get("email").getAsString())) {
            return StandInServer.envelope("1", "This invitation is no longer open.");
        }
        boolean accept = "accept".equals(params.get("status"));
        invite.addProperty("invite_active", "0");
        invite.addProperty("status", accept ? "accepted" : "rejected");
        if (accept) {
            // The user's own practice is kept as a membership too, as the new one may become the default.
            join(server, user, user.get("practice_id").getAsString());
            join(server, user, invite.get("practice_id").getAsString());
        }
        JsonObject data = new JsonObject();
        data.addProperty("tags", "");
        JsonObject answer = server.result(route, data);
        String msg = accept ? "Invitation accepted." : "Invitation rejected.";
        answer.getAsJsonObject("response").addProperty("msg", msg);
        answer.getAsJsonObject("response").addProperty("message", msg);
        return answer;
    }

    /** Records that the user belongs to the practice, unless a membership says so already. */
    private static void join(StandInServer server, JsonObject user, String practiceId) {
        JsonArray members = server.collection("practice_users");
        for (JsonElement e : members) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("user_id").equals(user.get("id")) && m.get("practice_id").getAsString().equals(practiceId)) return;
        }
        JsonObject member = new JsonObject();
        member.addProperty("id", String.valueOf(nextId(members)));
        member.add("user_id", user.get("id"));
        member.addProperty("practice_id", practiceId);
        members.add(member);
    }

    /** /notification_snooze/notification_listing.json: the user's snooze windows, active while today is in one. */
    public static JsonObject snoozes(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = server.matching(route, records, params);
        String today = LocalDate.now().toString();
        for (JsonElement e : out) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("active", today.compareTo(s.get("from_date").getAsString()) >= 0 && today.compareTo(s.get("end_date").getAsString()) <= 0);
        }
        return server.result(route, out);
    }

    /**
     * /notification_snooze/add_snooze_setting.json: saves the window, unless it overlaps another of the user's windows
     * and force is not 1: then it asks for confirmation.
     */
    public static JsonObject saveSnooze(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String userId = params.get("user_id");
        if (!"1".equals(params.remove("force"))) {
            for (JsonElement e : records) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("user_id").getAsString().equals(userId) && !s.get("id").getAsString().equals(params.get("id"))
                        && overlap(s, params, "from_date", "end_date") && overlap(s, params, "from_time", "to_time")) {
                    JsonObject answer = StandInServer.envelope("0", "This window overlaps your snooze from " + shown(s.get("from_date"))
                            + " to " + shown(s.get("end_date")) + ". Save it anyway?");
                    JsonObject data = new JsonObject();
                    data.addProperty("require_confirmation", "1");
                    answer.getAsJsonObject("response").add("data", data);
                    return answer;
                }
            }
        }
        return server.save(route, records, params, body);
    }

    /** A stored date (yyyy-MM-dd) as the app shows it, MM/dd/yyyy. */
    private static String shown(JsonElement date) {
        return LocalDate.parse(date.getAsString()).format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
    }

    /** Whether the record's range [from, to] and the posted one meet (the values compare as text: ISO dates, HH:mm:ss). */
    private static boolean overlap(JsonObject record, Map<String, String> params, String from, String to) {
        return record.get(from).getAsString().compareTo(params.get(to)) <= 0 && params.get(from).compareTo(record.get(to).getAsString()) <= 0;
    }

    /** /users/menu_preference.json: the user's drawer menu order and visibility, else the practice default. */
    public static JsonObject menu(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        return server.result(route, menuOf(records, server.user(params)).get("menu_items"));
    }

    private static JsonObject menuOf(JsonArray records, JsonObject user) {
        JsonObject fallback = null;
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("user_id").equals(user.get("id"))) return r;
            if (r.get("user_id").getAsString().isEmpty()) fallback = r;
        }
        return fallback;
    }

    /** /users/save_menu_preference.json: keeps the posted menu_items as the user's, numbered in the order posted. */
    public static JsonObject saveMenu(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = server.user(params);
        JsonObject mine = menuOf(records, user);
        if (mine == null || !mine.get("user_id").equals(user.get("id"))) {
            mine = new JsonObject();
            mine.addProperty("id", String.valueOf(nextId(records)));
            mine.add("user_id", user.get("id"));
            records.add(mine);
        }
        JsonArray items = body.getAsJsonArray("menu_items").deepCopy();
        for (int i = 0; i < items.size(); i++) items.get(i).getAsJsonObject().addProperty("order", i + 1);
        mine.add("menu_items", items);
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * /users/preferences.json: the preference sections with the user's choices: an option is selected when the user chose
     * it (or, with no choice kept, when it is the default); a preference is on (selector_enabled, select_all) as the user set it.
     */
    public static JsonObject preferences(StandInServer server, JsonObject route, JsonArray sections, Map<String, String> params, JsonObject body) {
        JsonObject choices = choicesOf(server, server.user(params));
        JsonArray out = sections.deepCopy();
        for (JsonElement section : out) {
            for (JsonElement item : section.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject pref = item.getAsJsonObject();
                JsonObject chosen = choices == null ? null : choices.getAsJsonObject(pref.get("id").getAsString());
                boolean on = chosen != null ? chosen.get("selector_enabled").getAsBoolean() : pref.get("selector_enabled").getAsBoolean();
                pref.addProperty("selector_enabled", on);
                pref.addProperty("select_all", on);
                for (JsonElement o : pref.getAsJsonArray("options")) {
                    JsonObject option = o.getAsJsonObject();
                    option.addProperty("is_selected", chosen != null ? chosen.getAsJsonArray("option_ids").contains(option.get("id"))
                            : option.get("is_default").getAsBoolean());
                }
            }
        }
        return server.result(route, out);
    }

    private static JsonObject choicesOf(StandInServer server, JsonObject user) {
        JsonObject record = StandInServer.find(server.collection("user_preferences"), user.get("id").getAsString());
        return record == null ? null : record.getAsJsonObject("choices");
    }

    /** /users/set_preferences.json: the posted preferences become the user's choices (options chosen, switched on or off). */
    public static JsonObject setPreferences(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = server.user(params);
        JsonObject choices = new JsonObject();
        for (JsonElement e : body.getAsJsonArray("preferences")) {
            JsonObject posted = e.getAsJsonObject();
            String id = posted.get("preference_id").getAsString();
            if (!choices.has(id)) {
                JsonObject chosen = new JsonObject();
                chosen.add("option_ids", new JsonArray());
                chosen.addProperty("selector_enabled", false);
                choices.add(id, chosen);
            }
            JsonObject chosen = choices.getAsJsonObject(id);
            if (posted.has("option_id")) chosen.getAsJsonArray("option_ids").add(new JsonPrimitive(posted.get("option_id").getAsString()));
            if (posted.has("selector_enabled")) chosen.add("selector_enabled", posted.get("selector_enabled"));
        }
        JsonObject record = StandInServer.find(records, user.get("id").getAsString());
        if (record == null) {
            record = new JsonObject();
            record.add("id", user.get("id"));
            records.add(record);
        }
        record.add("choices", choices);
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * /users/notification_badges.json: the signed-in user's counts: unread notifications (total_badge, as the notification
     * list counts them), unread messages in the inbox (message_badge; Direct ones, direct_messaging_unread_badge, as the
     * mailboxes count them) and open tasks assigned to the user (alert_badge); the record's other counts as it holds them.
     */
    public static JsonObject badges(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> unread = new java.util.HashMap<>(Map.of("token", params.get("token"), "status", "unread"));
        JsonObject badges = records.get(0).getAsJsonObject().deepCopy();
        badges.add("total_badge", Scheduling.notifications(server, new JsonObject(), server.collection("notifications"), unread, body)
                .getAsJsonObject("response").getAsJsonObject("meta").get("total"));
        badges.add("message_badge", unreadInbox(server, "internal_messages", params));
        badges.add("direct_messaging_unread_badge", unreadInbox(server, "direct_messages", params));
        badges.addProperty("alert_badge", Hosts.openTasks(server, server.user(params).get("id").getAsString()));
        return server.result(route, badges);
    }

    /** How many of the signed-in user's messages of this mailbox are unread in the inbox. */
    private static JsonElement unreadInbox(StandInServer server, String mailbox, Map<String, String> params) {
        return Messaging.mailCounts(server, new JsonObject(), server.collection(mailbox), params, new JsonObject())
                .getAsJsonObject("response").getAsJsonObject("data").get("inbox_unread");
    }

    /** /practices/user_permissions.json: the signed-in user's permissions (see permissionsOf). */
    public static JsonObject permissions(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject granted = permissionsOf(server, server.user(params), params.get("practice_id"));
        return granted == null ? StandInServer.envelope("1", "Record not found.") : server.result(route, granted);
    }

    /**
     * The practice's permissions (the first record that names no user, of the practice asked for when one is), with the
     * fields of the user's own record at the user's practice over them; null when there are none.
     */
    private static JsonObject permissionsOf(StandInServer server, JsonObject user, String practiceId) {
        JsonObject out = null;
        for (JsonElement e : server.collection("permissions")) {
            JsonObject r = e.getAsJsonObject();
            if (out == null && !r.has("user_id") && (practiceId == null || practiceId.isEmpty() || practiceId.equals(StandInServer.text(r, "practice_id")))) {
                out = r.deepCopy();
            }
        }
        for (JsonElement e : server.collection("permissions")) {
            JsonObject r = e.getAsJsonObject();
            if (out != null && r.has("user_id") && r.get("user_id").equals(user.get("id")) && r.get("practice_id").equals(user.get("practice_id"))) {
                for (Map.Entry<String, JsonElement> f : r.entrySet()) out.add(f.getKey(), f.getValue().deepCopy());
            }
        }
        return out;
    }

    /**
     * /patients/emergency_access.json: the user breaks the glass to open a patient's chart; only a user whose permissions
     * give emergency access may. Each grant is kept (user, patient, time) until it is revoked.
     */
    public static JsonObject emergencyAccess(StandInServer server, JsonObject route, JsonArray grants, Map<String, String> params, JsonObject body) {
        JsonObject user = server.user(params);
        JsonObject allowed = permissionsOf(server, user, null);
        if (allowed == null || !allowed.has("has_emergency_access") || !allowed.get("has_emergency_access").getAsBoolean()) {
            return StandInServer.envelope("1", "You do not have emergency access to patients' charts.");
        }
        if (StandInServer.find(server.collection("patients"), params.get("pid")) == null) return StandInServer.envelope("1", "Patient not found.");
        JsonObject grant = new JsonObject();
        grant.addProperty("id", String.valueOf(nextId(grants)));
        grant.add("user_id", user.get("id"));
        grant.addProperty("pid", params.get("pid"));
        grant.addProperty("granted_at", now());
        grants.add(grant);
        return server.result(route, grant);
    }

    /** /patients/revoke_emergency_access.json: the user's open emergency access to the patient ends (its grant is kept, revoked). */
    public static JsonObject revokeEmergencyAccess(StandInServer server, JsonObject route, JsonArray grants, Map<String, String> params, JsonObject body) {
        String userId = server.user(params).get("id").getAsString();
        int revoked = 0;
        for (JsonElement e : grants) {
            JsonObject grant = e.getAsJsonObject();
            if (grant.get("user_id").getAsString().equals(userId) && grant.get("pid").getAsString().equals(params.get("pid")) && !grant.has("revoked_at")) {
                grant.addProperty("revoked_at", now());
                revoked++;
            }
        }
        return revoked > 0 ? StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"))
                : StandInServer.envelope("1", "There is no emergency access to this patient to revoke.");
    }

    /** /point_click_care/logout.json: ends the user's PointClickCare login of the posted access token. */
    public static JsonObject pccLogout(StandInServer server, JsonObject route, JsonArray logins, Map<String, String> params, JsonObject body) {
        String userId = server.user(params).get("id").getAsString();
        String accessToken = body.has("access_token") ? body.get("access_token").getAsString() : "";
        for (JsonElement e : logins) {
            JsonObject login = e.getAsJsonObject();
            if (login.get("user_id").getAsString().equals(userId) && login.get("access_token").getAsString().equals(accessToken)) {
                logins.remove(login);
                return StandInServer.envelope("0", "Logged out of " + login.get("organization_name").getAsString() + ".");
            }
        }
        return StandInServer.envelope("1", "This PointClickCare login has already ended.");
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }
}
