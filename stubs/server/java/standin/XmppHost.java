/*
 * Stand-in for the practice's chat server (XMPP), for runs and tests on this machine (not the real server). One TCP
 * port on the loopback address: client streams with STARTTLS required (a certificate made for the run by the JDK's
 * keytool), SASL SCRAM-SHA-1 against the users' xmpp_username and xmpp_password_hash in the EHR stand-in's data,
 * resource binding and stream management (acknowledgements, no resumption); then the roster (everyone else with a
 * chat account), presence to and from them, 1:1 messages routed to the recipient's available sessions (kept until the
 * recipient comes online), group rooms at conference.<domain> (join, leave, occupants' presence, messages to all,
 * invitations, room info), ping and last activity, and the message archive (XEP-0313: the 1:1 and room messages it
 * routed and the seeded chat history, data/messaging/chat_messages.json, by conversation, a page at a time). Anything
 * else is answered service-unavailable. Memory only.
 * (Apache Vysper, the served XMPP server, has neither SCRAM, the one SASL mechanism the app's Smack has here, nor the
 * stream management the app's sending waits on.)
 * The app finds it through the login answer's xmpp_url (https://localhost:PORT); the device trusts its certificate
 * through the trust store the test names (javax.net.ssl.trustStore = trustStore()).
 *
 *     java -cp <target/test-classes and its class path> standin.XmppHost PORT [DATA_DIR]
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Runs an accept thread that gives each connection its own daemon Session thread. A Session takes
 * its stream through STARTTLS, SCRAM and a third stream header, then passes each stanza read to
 * handle, which sends it on to iq, presence or message. Sessions find each other through the
 * host's shared maps: sessions online by bare JID, queued offline messages, room occupants by
 * nick, last-seen times and the archive list. Element holds a stanza in memory: read from the StAX
 * stream, copied by copyTo through its own XML text, and written out with toXml.
 */
public class XmppHost {
    static final String PASSWORD = "standin";
    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String MUC_USER = "http://jabber.org/protocol/muc#user";
    private static final String SM = "urn:xmpp:sm:3";
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, List<Session>> online = new ConcurrentHashMap<>();
    private final Map<String, List<Element>> offline = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Session>> rooms = new ConcurrentHashMap<>();
    private final Map<String, Long> lastSeen = new ConcurrentHashMap<>();
    /** The messages kept for the archive, oldest first: the seeded history, then each message routed. */
    private final List<Kept> archive = new CopyOnWriteArrayList<>();
    private final java.util.concurrent.atomic.AtomicLong archived = new java.util.concurrent.atomic.AtomicLong();
    /** One certificate for the run: the JVM keeps the trust store it read first, so every chat stand-in of the run serves it. */
    private static File keyStore;
    private ServerSocket server;

    /** The chat accounts of the users in the EHR stand-in's data folder. */
    public XmppHost(File dataDir) throws IOException {
        StandInServer data = new StandInServer(dataDir);
        for (JsonElement e : data.collection("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.has("xmpp_username")) accounts.put(user.get("xmpp_username").getAsString().toLowerCase(), user);
        }
        for (JsonElement e : data.collection("chat_messages")) {
            JsonObject m = e.getAsJsonObject();
            Element message = Element.parse("<message type='chat' id='" + Element.escape(m.get("id").getAsString()) + "' from='"
                    + Element.escape(m.get("from").getAsString()) + "' to='" + Element.escape(m.get("to").getAsString()) + "'><body>"
                    + Element.escape(m.get("body").getAsString()) + "</body></message>");
            long at = java.time.LocalDateTime.parse(m.get("sent").getAsString().replace(' ', 'T')).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            archive.add(new Kept(m.get("id").getAsString(), null, bareOf(message.attr("from")), bareOf(message.attr("to")), at, message));
        }
        makeCertificate(accounts.keySet());
    }

    private static synchronized void makeCertificate(java.util.Set<String> jids) throws IOException {
        if (keyStore != null) return;
        String made = System.getProperty("standin.xmpp.keystore"); // each test sandbox loads this class anew
        if (made != null && new File(made).exists()) {
            keyStore = new File(made);
            return;
        }
        keyStore = Files.createTempFile("xmpp-standin", ".p12").toFile();
        keyStore.delete();
        keyStore.deleteOnExit();
        List<String> names = new ArrayList<>(List.of("dns:localhost"));
        for (String jid : jids) {
            String domain = jid.substring(jid.indexOf('@') + 1);
            if (!names.contains("dns:" + domain)) names.add("dns:" + domain);
        }
        run(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "xmpp", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-ext", "SAN=" + String.join(",", names),
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        System.setProperty("standin.xmpp.keystore", keyStore.getPath());
    }

    /** Has the device trust the run's chat certificate, as a device set up for this server does, before its first TLS connection. */
    public static void trustOnDevice(File dataDir) throws IOException {
        if (keyStore == null) new XmppHost(dataDir); // makes or finds the run's certificate, reading the users once per test class
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    }

    /** The PKCS12 file that holds the server's certificate: a device that trusts it trusts this server. */
    public File trustStore() {
        return keyStore;
    }

    /** Starts listening on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> new Session(socket).run(), "xmpp-session");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "xmpp-accept");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        for (List<Session> sessions : online.values()) {
            for (Session s : sessions) {
                try {
                    s.send("</stream:stream>");
                } catch (IOException ignored) {
                    // gone already
                }
                s.close();
            }
        }
    }

    private static void run(String... command) throws IOException {
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException(out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** One client's stream. */
    private final class Session {
        private final Socket plain;
        private Socket socket;
        private OutputStream out;
        private String domain = "";
        private String bare;
        private String full;
        private boolean available;
        /** Stanzas handled since the client enabled stream management (acknowledged on request), -1 before. */
        private long handled = -1;

        Session(Socket socket) {
            this.plain = socket;
            this.socket = socket;
        }

        void run() {
            try {
                out = socket.getOutputStream();
                XMLStreamReader in = open(socket.getInputStream(), "<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'><required/></starttls>");
                Element starttls = Element.read(in);
                if (starttls == null || !starttls.name.equals("starttls")) return;
                send("<proceed xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
                socket = tls(plain);
                out = socket.getOutputStream();
                in = open(socket.getInputStream(), "<mechanisms xmlns='" + SASL + "'><mechanism>SCRAM-SHA-1</mechanism></mechanisms>");
                if (!authenticate(in)) return;
                in = open(socket.getInputStream(), "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
                        + "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'><optional/></session><sm xmlns='" + SM + "'/>");
                for (Element stanza = Element.read(in); stanza != null; stanza = Element.read(in)) handle(stanza);
                send("</stream:stream>");
            } catch (Exception e) {
                // the client went away
            } finally {
                gone();
            }
        }

        /** Reads the client's stream header and answers with the server's, with these features. */
        private XMLStreamReader open(InputStream stream, String features) throws Exception {
            XMLInputFactory factory = XMLInputFactory.newFactory();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader in = factory.createXMLStreamReader(stream, "UTF-8");
            while (in.next() != XMLStreamConstants.START_ELEMENT) {
                // up to <stream:stream>
            }
            if (in.getAttributeValue(null, "to") != null) domain = in.getAttributeValue(null, "to");
            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
                    + UUID.randomUUID() + "' from='" + domain + "' version='1.0' xml:lang='en'><stream:features>" + features + "</stream:features>");
            return in;
        }

        private Socket tls(Socket socket) throws Exception {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream file = new FileInputStream(keyStore)) {
                keys.load(file, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, new SecureRandom());
            SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
            ssl.setUseClientMode(false);
            ssl.startHandshake();
            return ssl;
        }

        /** SCRAM-SHA-1 (RFC 5802) with the account's password. */
        private boolean authenticate(XMLStreamReader in) throws Exception {
            Element auth = Element.read(in);
            if (auth == null || !"SCRAM-SHA-1".equals(auth.attr("mechanism"))) return fail("invalid-mechanism");
            String first = new String(Base64.getDecoder().decode(auth.text), StandardCharsets.UTF_8);
            String gs2 = first.substring(0, first.indexOf(',', first.indexOf(',') + 1) + 1);
            Map<String, String> client = pairs(first.substring(gs2.length()));
            JsonObject account = accounts.get((client.get("n") + "@" + domain).toLowerCase());
            if (account == null) return fail("not-authorized");
            // A fresh random salt is drawn at every login and the account's xmpp_password_hash
            // text itself is the password. A SCRAM server as RFC 5802 describes it stores one salt
            // with the salted password, so a client sees the same salt each time and may cache its
            // salted password; here it cannot.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            String serverFirst = "r=" + client.get("r") + UUID.randomUUID().toString().replace("-", "") + ",s="
                    + Base64.getEncoder().encodeToString(salt) + ",i=4096";
            send("<challenge xmlns='" + SASL + "'>" + Base64.getEncoder().encodeToString(serverFirst.getBytes(StandardCharsets.UTF_8)) + "</challenge>");
            Element response = Element.read(in);
            if (response == null) return false;
            String last = new String(Base64.getDecoder().decode(response.text), StandardCharsets.UTF_8);
            String withoutProof = last.substring(0, last.lastIndexOf(",p="));
            Map<String, String> reply = pairs(last);
            if (!reply.get("r").equals(pairs(serverFirst).get("r"))
                    || !new String(Base64.getDecoder().decode(reply.get("c")), StandardCharsets.UTF_8).equals(gs2)) {
                return fail("not-authorized");
            }
            byte[] salted = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
                    account.get("xmpp_password_hash").getAsString().toCharArray(), salt, 4096, 160)).getEncoded();
            byte[] clientKey = hmac(salted, "Client Key");
            String authMessage = first.substring(gs2.length()) + "," + serverFirst + "," + withoutProof;
            byte[] signature = hmac(MessageDigest.getInstance("SHA-1").digest(clientKey), authMessage);
            byte[] proof = Base64.getDecoder().decode(reply.get("p"));
            for (int i = 0; i < proof.length; i++) proof[i] ^= signature[i];
            if (!MessageDigest.isEqual(proof, clientKey)) return fail("not-authorized");
            String verifier = "v=" + Base64.getEncoder().encodeToString(hmac(hmac(salted, "Server Key"), authMessage));
            send("<success xmlns='" + SASL + "'>" + Base64.getEncoder().encodeToString(verifier.getBytes(StandardCharsets.UTF_8)) + "</success>");
            bare = account.get("xmpp_username").getAsString().toLowerCase();
            return true;
        }

        private boolean fail(String condition) throws IOException {
            send("<failure xmlns='" + SASL + "'><" + condition + "/></failure>");
            return false;
        }

        private void handle(Element stanza) throws IOException {
            // The client's acknowledgements are ignored and the server never sends a request of
            // its own. An XEP-0198 server also counts the stanzas it sends and may ask the client
            // to acknowledge them.
            if (stanza.name.equals("enable")) {
                handled = 0;
                send("<enabled xmlns='" + SM + "' id='" + UUID.randomUUID() + "'/>");
                return;
            } else if (stanza.name.equals("r")) {
                send("<a xmlns='" + SM + "' h='" + handled + "'/>");
                return;
            } else if (stanza.name.equals("resume")) {
                send("<failed xmlns='" + SM + "'><item-not-found xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></failed>");
                return;
            } else if (stanza.name.equals("a")) {
                return;
            }
            if (handled >= 0) handled++;
            String to = stanza.attr("to");
            if (full != null) stanza.attrs.put("from", full);
            switch (stanza.name) {
                case "iq": iq(stanza, to); break;
                case "presence": presence(stanza, to); break;
                case "message": message(stanza, to); break;
                default: break;
            }
        }

        private void iq(Element iq, String to) throws IOException {
            Element query = iq.children.isEmpty() ? new Element("none") : iq.children.get(0);
            String ns = query.attr("xmlns");
            boolean get = "get".equals(iq.attr("type"));
            if (query.name.equals("bind")) {
                Element resource = query.child("resource");
                full = bare + "/" + (resource != null && !resource.text.isEmpty() ? resource.text : UUID.randomUUID().toString());
                online.computeIfAbsent(bare, k -> new CopyOnWriteArrayList<>()).add(this);
                result(iq, "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + full + "</jid></bind>");
            } else if (to != null && isRoom(to)) {
                room(iq, to, ns, get);
            } else if (to != null && !bareOf(to).equals(bare) && !to.equals(domain) && to.contains("@")) {
                if (get && "jabber:iq:last".equals(ns) && accounts.containsKey(bareOf(to))) {
                    long seconds = online.containsKey(bareOf(to)) ? 0 : (System.currentTimeMillis() - lastSeen.getOrDefault(bareOf(to), 0L)) / 1000;
                    result(iq, "<query xmlns='jabber:iq:last' seconds='" + seconds + "'/>");
                } else {
                    error(iq, "service-unavailable");
                }
            } else if (isArchiveQuery(iq, query)) {
                archiveQuery(iq, query, null);
            } else if ("urn:xmpp:ping".equals(ns) || "urn:ietf:params:xml:ns:xmpp-session".equals(ns)) {
                result(iq, "");
            } else if (get && "jabber:iq:roster".equals(ns)) {
                StringBuilder items = new StringBuilder("<query xmlns='jabber:iq:roster'>");
                for (Map.Entry<String, JsonObject> a : accounts.entrySet()) {
                    if (a.getKey().equals(bare)) continue;
                    JsonObject user = a.getValue();
                    items.append("<item jid='").append(a.getKey()).append("' name='").append(Element.escape(
                            StandInServer.str(user, "fname", "") + " " + StandInServer.str(user, "lname", ""))).append("' subscription='both'/>");
                }
                result(iq, items.append("</query>").toString());
            } else if (get && "http://jabber.org/protocol/disco#info".equals(ns) && to != null && to.startsWith("conference.")) {
                result(iq, "<query xmlns='http://jabber.org/protocol/disco#info'><identity category='conference' type='text' name='Rooms'/>"
                        + "<feature var='http://jabber.org/protocol/muc'/></query>");
            } else if (get && "http://jabber.org/protocol/disco#info".equals(ns)) {
                result(iq, "<query xmlns='http://jabber.org/protocol/disco#info'><identity category='server' type='im'/>"
                        + "<feature var='http://jabber.org/protocol/disco#info'/><feature var='urn:xmpp:ping'/><feature var='jabber:iq:last'/></query>");
            } else if (get && "http://jabber.org/protocol/disco#items".equals(ns)) {
                result(iq, "<query xmlns='http://jabber.org/protocol/disco#items'><item jid='conference." + domain + "'/></query>");
            } else if ("get".equals(iq.attr("type")) || "set".equals(iq.attr("type"))) {
                error(iq, "service-unavailable");
            }
        }

        /** Room info, the owners' and members' lists, and a room's configuration (accepted as sent). */
        private void room(Element iq, String to, String ns, boolean get) throws IOException {
            Map<String, Session> occupants = rooms.getOrDefault(bareOf(to), Map.of());
            Element query = iq.children.isEmpty() ? new Element("none") : iq.children.get(0);
            if (get && "http://jabber.org/protocol/disco#info".equals(ns)) {
                String room = bareOf(to);
                result(iq, "<query xmlns='http://jabber.org/protocol/disco#info'><identity category='conference' type='text' name='"
                        + Element.escape(room.substring(0, room.indexOf('@'))) + "'/><feature var='http://jabber.org/protocol/muc'/>"
                        + "<x xmlns='jabber:x:data' type='result'><field var='FORM_TYPE' type='hidden'><value>http://jabber.org/protocol/muc#roominfo</value></field>"
                        + "<field var='muc#roominfo_occupants'><value>" + occupants.size() + "</value></field></x></query>");
            } else if (get && "http://jabber.org/protocol/muc#admin".equals(ns)) {
                StringBuilder items = new StringBuilder("<query xmlns='http://jabber.org/protocol/muc#admin'>");
                occupants.forEach((nick, s) -> items.append("<item affiliation='owner' role='moderator' nick='").append(Element.escape(nick))
                        .append("' jid='").append(s.full).append("'/>"));
                result(iq, items.append("</query>").toString());
            } else if ("http://jabber.org/protocol/muc#owner".equals(ns)) {
                result(iq, get ? "<query xmlns='http://jabber.org/protocol/muc#owner'><x xmlns='jabber:x:data' type='form'>"
                        + "<field var='FORM_TYPE' type='hidden'><value>http://jabber.org/protocol/muc#roomconfig</value></field>"
                        + "<field var='muc#roomconfig_roomname' type='text-single'/><field var='muc#roomconfig_persistentroom' type='boolean'/>"
                        + "<field var='muc#roomconfig_publicroom' type='boolean'/><field var='muc#roomconfig_allowinvites' type='boolean'/>"
                        + "<field var='mam' type='boolean'/></x></query>" : "");
            } else if (iq.attr("type").equals("set") && "http://jabber.org/protocol/muc#admin".equals(ns)) {
                result(iq, "");
            } else if (isArchiveQuery(iq, query)) {
                archiveQuery(iq, query, bareOf(to));
            } else {
                error(iq, "service-unavailable");
            }
        }

        private void presence(Element presence, String to) throws IOException {
            if (to != null && isRoom(to)) {
                if (to.contains("/")) joinOrLeave(presence, bareOf(to), to.substring(to.indexOf('/') + 1));
                return;
            }
            // Directed presence to a user, and subscribe, subscribed and unsubscribe requests, are
            // dropped here. An RFC 6121 server routes directed presence to the addressee and
            // processes subscription requests.
            if (to != null) return; // subscriptions: everyone with an account is already on everyone's roster
            available = !"unavailable".equals(presence.attr("type"));
            for (String contact : accounts.keySet()) {
                if (contact.equals(bare)) continue;
                for (Session s : online.getOrDefault(contact, List.of())) {
                    if (s.available || !available) s.deliver(presence.copyTo(contact));
                    if (available && s.available && s.full != null) {
                        Element theirs = new Element("presence");
                        theirs.attrs.put("from", s.full);
                        theirs.attrs.put("to", full);
                        deliver(theirs);
                    }
                }
            }
            if (!available) {
                lastSeen.put(bare, System.currentTimeMillis());
                return;
            }
            // Queued messages go out unchanged, with no delay element. An XEP-0160 server normally
            // stamps them, so the client can see when each was first sent.
            for (Element waiting : offline.getOrDefault(bare, List.of())) deliver(waiting);
            offline.remove(bare);
        }

        private void joinOrLeave(Element presence, String room, String nick) throws IOException {
            // A new room can be used at once. An XEP-0045 service keeps a newly created room
            // locked until its owner configures it or accepts it as an instant room.
            boolean created = !rooms.containsKey(room); // a new room: its creator's presence acknowledges it (status 201)
            Map<String, Session> occupants = rooms.computeIfAbsent(room, k -> new ConcurrentHashMap<>());
            boolean leaving = "unavailable".equals(presence.attr("type"));
            if (leaving) occupants.remove(nick);
            else occupants.put(nick, this);
            String mine = "<x xmlns='" + MUC_USER + "'><item affiliation='owner' role='" + (leaving ? "none" : "moderator") + "' jid='" + full + "'/>";
            for (Map.Entry<String, Session> o : occupants.entrySet()) {
                if (o.getValue() == this) continue;
                o.getValue().send("<presence from='" + room + "/" + Element.escape(nick) + "' to='" + o.getValue().full + "'"
                        + (leaving ? " type='unavailable'" : "") + ">" + mine + "</x></presence>");
                if (!leaving) {
                    send("<presence from='" + room + "/" + Element.escape(o.getKey()) + "' to='" + full + "'><x xmlns='" + MUC_USER
                            + "'><item affiliation='owner' role='moderator' jid='" + o.getValue().full + "'/></x></presence>");
                }
            }
            send("<presence from='" + room + "/" + Element.escape(nick) + "' to='" + full + "'" + (leaving ? " type='unavailable'" : "")
                    + ">" + mine + "<status code='110'/>" + (created ? "<status code='201'/>" : "") + "</x></presence>");
            // Only an empty subject follows the presences, with no discussion history. An XEP-0045
            // service sends recent room history before the subject; here past room messages can be
            // had only through an archive query.
            if (!leaving) send("<message type='groupchat' from='" + room + "' to='" + full + "'><subject/></message>");
        }

        private void message(Element message, String to) throws IOException {
            if (to == null) return;
            String room = bareOf(to);
            if (rooms.containsKey(room)) {
                Map<String, Session> occupants = rooms.get(room);
                Element invite = message.child("x") != null ? message.child("x").child("invite") : null;
                if (invite != null) {
                    Element out = Element.parse("<message from='" + room + "'><x xmlns='" + MUC_USER + "'><invite from='" + bare + "'>"
                            + (invite.child("reason") != null ? "<reason>" + Element.escape(invite.child("reason").text) + "</reason>" : "")
                            + "</invite></x></message>");
                    route(out, invite.attr("to"));
                    return;
                }
                String nick = null;
                for (Map.Entry<String, Session> o : occupants.entrySet()) if (o.getValue() == this) nick = o.getKey();
                // A groupchat message from someone who is not an occupant of the room is dropped
                // without an answer. An XEP-0045 service returns a not-acceptable error to the
                // sender.
                if (nick == null) return;
                message.attrs.put("from", room + "/" + nick);
                keep(room, message);
                for (Session s : occupants.values()) s.deliver(message.copyTo(s.full));
                return;
            }
            if (accounts.containsKey(bareOf(to))) keep(null, message);
            route(message, to);
        }

        /**
         * A MAM query of the user's own archive (room null: the 1:1 messages to or from the user, with the one correspondent
         * its form names) or of a room's: one page of those kept (RSM after/before/max; an empty before asks the last page),
         * each as a result message, then the fin that closes it.
         */
        private void archiveQuery(Element iq, Element query, String room) throws IOException {
            String ns = query.attr("xmlns"), with = "";
            for (Element field : query.child("x") == null ? List.<Element>of() : query.child("x").children) {
                if ("with".equals(field.attr("var")) && field.child("value") != null) with = bareOf(field.child("value").text);
            }
            List<Kept> kept = new ArrayList<>();
            for (Kept k : archive) {
                boolean mine = room != null ? room.equals(k.room()) : k.room() == null && (k.from().equals(bare) || k.to().equals(bare));
                if (mine && (with.isEmpty() || k.from().equals(with) || k.to().equals(with))) kept.add(k);
            }
            Element set = query.child("set");
            Element after = set == null ? null : set.child("after"), before = set == null ? null : set.child("before");
            Element max = set == null ? null : set.child("max");
            int from = after == null ? 0 : indexOf(kept, after.text) + 1, to = before == null || before.text.isEmpty() ? kept.size() : indexOf(kept, before.text);
            if (from > to || to < 0) from = to = Math.max(to, 0);
            int size = max == null ? to - from : Math.min(to - from, Integer.parseInt(max.text.trim()));
            if (before != null) from = to - size;
            else to = from + size;
            String queryId = query.attr("queryid");
            for (Kept k : kept.subList(from, to)) {
                Element forwarded = k.message().copyTo(k.message().attr("to"));
                forwarded.attrs.put("xmlns", "jabber:client");
                Element stanzaId = new Element("stanza-id");
                stanzaId.attrs.put("xmlns", "urn:xmpp:sid:0");
                stanzaId.attrs.put("id", k.id());
                stanzaId.attrs.put("by", room != null ? room : bare);
                forwarded.children.add(stanzaId);
                send("<message to='" + full + "'" + (room != null ? " from='" + room + "'" : "") + "><result xmlns='" + ns + "'"
                        + (queryId != null ? " queryid='" + Element.escape(queryId) + "'" : "") + " id='" + Element.escape(k.id())
                        + "'><forwarded xmlns='urn:xmpp:forward:0'><delay xmlns='urn:xmpp:delay' stamp='"
                        + java.time.Instant.ofEpochMilli(k.at()) + "'/>" + forwarded.toXml() + "</forwarded></result></message>");
            }
            String page = from < to ? "<first index='" + from + "'>" + Element.escape(kept.get(from).id()) + "</first><last>"
                    + Element.escape(kept.get(to - 1).id()) + "</last>" : "";
            result(iq, "<fin xmlns='" + ns + "'" + (queryId != null ? " queryid='" + Element.escape(queryId) + "'" : "")
                    + " complete='" + (before != null ? from == 0 : to == kept.size()) + "'><set xmlns='http://jabber.org/protocol/rsm'>"
                    + page + "<count>" + kept.size() + "</count></set></fin>");
        }

        /** To the recipient's session of that resource, or to all of its available sessions, or kept until it comes online. */
        private void route(Element stanza, String to) throws IOException {
            String bareTo = bareOf(to);
            // A message to an address with no account is dropped without an answer, which RFC 6121
            // permits as an alternative to a service-unavailable error.
            if (!accounts.containsKey(bareTo)) return;
            List<Session> sessions = online.getOrDefault(bareTo, List.of());
            boolean sent = false;
            for (Session s : sessions) {
                if (!to.contains("/") && s.available || to.equalsIgnoreCase(s.full)) {
                    s.deliver(stanza.copyTo(to));
                    sent = true;
                }
            }
            if (!sent && stanza.name.equals("message")) offline.computeIfAbsent(bareTo, k -> new CopyOnWriteArrayList<>()).add(stanza.copyTo(to));
        }

        private void result(Element iq, String payload) throws IOException {
            send("<iq type='result' id='" + Element.escape(iq.attr("id")) + "'" + (iq.attr("to") != null ? " from='" + Element.escape(iq.attr("to")) + "'" : "")
                    + (full != null ? " to='" + full + "'" : "") + ">" + payload + "</iq>");
        }

        private void error(Element iq, String condition) throws IOException {
            send("<iq type='error' id='" + Element.escape(iq.attr("id")) + "'" + (iq.attr("to") != null ? " from='" + Element.escape(iq.attr("to")) + "'" : "")
                    + " to='" + full + "'><error type='cancel'><" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
        }

        void deliver(Element stanza) {
            try {
                send(stanza.toXml());
            } catch (IOException e) {
                close();
            }
        }

        synchronized void send(String xml) throws IOException {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        private void gone() {
            if (bare != null && online.containsKey(bare)) {
                online.get(bare).remove(this);
                if (online.get(bare).isEmpty()) online.remove(bare);
                lastSeen.put(bare, System.currentTimeMillis());
                for (Map<String, Session> occupants : rooms.values()) occupants.values().removeIf(s -> s == this);
                if (available && full != null) {
                    try {
                        presence(Element.parse("<presence type='unavailable' from='" + full + "'/>"), null);
                    } catch (IOException ignored) {
                        // the others went away too
                    }
                }
            }
            close();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** A message worth keeping (one with a body, or an attachment or patient data in place of one) goes to the archive. */
    private void keep(String room, Element message) {
        boolean content = false;
        for (Element c : message.children) content |= c.name.equals("body") || c.name.equals("attachment") || c.name.equals("patientData");
        if (!content) return;
        archive.add(new Kept("a" + archived.incrementAndGet(), room, bareOf(message.attr("from")), bareOf(message.attr("to")),
                System.currentTimeMillis(), message.copyTo(message.attr("to"))));
    }

    private static boolean isArchiveQuery(Element iq, Element query) {
        return "set".equals(iq.attr("type")) && query.name.equals("query") && String.valueOf(query.attr("xmlns")).startsWith("urn:xmpp:mam:");
    }

    private static int indexOf(List<Kept> kept, String id) {
        for (int i = 0; i < kept.size(); i++) if (kept.get(i).id().equals(id)) return i;
        return -1;
    }

    /** An archived message: its archive id, its room (null for 1:1), the bare sender and recipient, when, and the stanza. */
    private record Kept(String id, String room, String from, String to, long at, Element message) {
    }

    /** A group room (at the conference service), whether or not anyone has joined it yet. */
    private boolean isRoom(String jid) {
        return rooms.containsKey(bareOf(jid)) || bareOf(jid).contains("@conference.");
    }

    private static String bareOf(String jid) {
        int slash = jid.indexOf('/');
        return (slash < 0 ? jid : jid.substring(0, slash)).toLowerCase();
    }

    private static Map<String, String> pairs(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : text.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return out;
    }

    private static byte[] hmac(byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A stanza as read from the stream: its name, attributes, text and child elements. */
    static final class Element {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Element> children = new ArrayList<>();
        String text = "";

        Element(String name) {
            this.name = name;
        }

        String attr(String key) {
            return attrs.get(key);
        }

        Element child(String childName) {
            for (Element c : children) if (c.name.equals(childName)) return c;
            return null;
        }

        /** A copy addressed to `to`. */
        Element copyTo(String to) {
            Element copy = parse(toXml());
            copy.attrs.put("to", to);
            return copy;
        }

        /** The next element at this level of the stream, or null at the stream's end. */
        static Element read(XMLStreamReader in) throws Exception {
            while (in.hasNext()) {
                int event = in.next();
                if (event == XMLStreamConstants.START_ELEMENT) return readOpened(in);
                if (event == XMLStreamConstants.END_ELEMENT || event == XMLStreamConstants.END_DOCUMENT) return null;
            }
            return null;
        }

        private static Element readOpened(XMLStreamReader in) throws Exception {
            Element e = new Element(in.getLocalName());
            if (in.getNamespaceURI() != null && !in.getNamespaceURI().isEmpty() && !in.getNamespaceURI().equals("jabber:client")) {
                e.attrs.put("xmlns", in.getNamespaceURI());
            }
            for (int i = 0; i < in.getAttributeCount(); i++) {
                String prefix = in.getAttributePrefix(i);
                e.attrs.put(prefix == null || prefix.isEmpty() ? in.getAttributeLocalName(i) : prefix + ":" + in.getAttributeLocalName(i),
                        in.getAttributeValue(i));
            }
            StringBuilder text = new StringBuilder();
            while (true) {
                int event = in.next();
                if (event == XMLStreamConstants.START_ELEMENT) e.children.add(readOpened(in));
                else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) text.append(in.getText());
                else if (event == XMLStreamConstants.END_ELEMENT) break;
            }
            e.text = text.toString();
            return e;
        }

        static Element parse(String xml) {
            try {
                XMLStreamReader in = XMLInputFactory.newFactory().createXMLStreamReader(new java.io.StringReader(xml));
                return read(in);
            } catch (Exception ex) {
                throw new IllegalArgumentException(ex);
            }
        }

        String toXml() {
            StringBuilder out = new StringBuilder("<").append(name);
            attrs.forEach((k, v) -> out.append(' ').append(k).append("='").append(escape(v)).append('\''));
            if (children.isEmpty() && text.isEmpty()) return out.append("/>").toString();
            out.append('>').append(escape(text));
            for (Element c : children) out.append(c.toXml());
            return out.append("</").append(name).append('>').toString();
        }

        static String escape(String text) {
            return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
        }
    }

    public static void main(String[] args) throws IOException {
        XmppHost host = new XmppHost(new File(args.length > 1 ? args[1] : "stubs/server/data"));
        int bound = host.start(Integer.parseInt(args.length > 0 ? args[0] : "5222"));
        System.out.println("Chat stand-in on localhost:" + bound + ", certificate in " + host.trustStore() + " (password " + PASSWORD + ")");
    }
}
