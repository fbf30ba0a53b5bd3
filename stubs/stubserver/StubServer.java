// StubServer: a small working replacement for the app's backend, for running and testing the
// app on this machine. It serves POST /sync (the app's "Sync.Client" requests, comms.Network) and
// POST /ordering (the "Logic" requests, comms.NetworkOrdering) on 127.0.0.1, with UTF-8 JSON
// bodies. All data comes from seed.json (on the classpath as /stubserver/seed.json) and lives in
// memory: each start() has its own fresh state, and nothing is kept after stop().
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.imageio.ImageIO;

import uk.co.torvidex.www.businessobjects.All;

public class StubServer {

    /** The app's statement times count seconds from this instant (1 Jan 2012 00:00 UTC). */
    static final long EPOCH_2012 = 1325376000L;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Organisations by orgId, as in the seed: vouchers, accounts, feedback, pointStrategy, rewardGames, ordering. */
    public final Map<String, JsonObject> orgs = new LinkedHashMap<>();
    /** Members by orgId, then by lower-case email. */
    public final Map<String, Map<String, Member>> members = new LinkedHashMap<>();
    /** The id the next priced order gets. */
    public int nextOrderId;
    /** The number in the next new member's code. */
    public int nextMemberCode;

    private final HttpServer http;
    private final StubOrdering ordering = new StubOrdering(this);

    /** One member of one organisation and everything the server keeps about them. */
    public static class Member {
        public String orgId;
        public String email;
        public String password;
        public String name;
        /** What the member's QR code holds. */
        public String code;
        /** Given at sign-in and sent back on Logic requests; fixed for the member's life. */
        public String token;
        public String pushRegistrationId;
        /** Account balances in pence, by accountId. */
        public final Map<Integer, Integer> balances = new LinkedHashMap<>();
        /** Loyalty points balance. */
        public int points;
        /** Pence of each allowance voucher used this period, by voucherId. */
        public final Map<Integer, Integer> allowanceUse = new LinkedHashMap<>();
        /** Position in each reward game, by the game's voucherId. */
        public final Map<Integer, Integer> gamePositions = new LinkedHashMap<>();
        /** Statement lines, in the shape the app reads them. */
        public final List<JsonObject> accountLines = new ArrayList<>();
        public final List<JsonObject> voucherLines = new ArrayList<>();
        public final List<JsonObject> pointLines = new ArrayList<>();
        /** Answered feedback forms: the submitted answer, by feedbackId. */
        public final Map<Integer, JsonObject> feedbackAnswers = new LinkedHashMap<>();
        /** The order priced by the last auth and not yet committed, or null. */
        public StubOrdering.Order pendingOrder;
        /** Committed orders, oldest first. */
        public final List<StubOrdering.Order> orders = new ArrayList<>();
    }

    private StubServer(int port) throws IOException {
        loadSeed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/sync", ex -> serve(ex, this::sync));
        http.createContext("/ordering", ex -> serve(ex, ordering::logic));
    }

    /** Loads the seed, binds 127.0.0.1:port (0 = a free port), starts serving and returns the server. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8470;
        StubServer server = start(port);
        System.out.println("Stub server listening on http://127.0.0.1:" + server.port()
                + "/ (POST /sync and /ordering); demo member demo@example.com / demo1234, org 1001");
    }

    // ------------------------------------------------------------------ seed

    private void loadSeed() throws IOException {
        JsonObject seed;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) {
                throw new IOException("/stubserver/seed.json is not on the classpath");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        nextOrderId = seed.get("nextOrderId").getAsInt();
        nextMemberCode = seed.get("nextMemberCode").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("organisations")) {
            JsonObject org = e.getAsJsonObject();
            orgs.put(org.get("orgId").getAsString(), org);
            members.put(org.get("orgId").getAsString(), new LinkedHashMap<>());
        }
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject org = orgs.get(s.get("orgId").getAsString());
            Member m = addMember(org, s.get("email").getAsString(), s.get("password").getAsString(),
                    s.get("name").getAsString());
            m.code = s.get("code").getAsString();
            m.points = s.get("points").getAsInt();
            s.getAsJsonObject("balances").entrySet().forEach(b -> m.balances.put(Integer.valueOf(b.getKey()), b.getValue().getAsInt()));
            s.getAsJsonObject("allowanceUse").entrySet().forEach(b -> m.allowanceUse.put(Integer.valueOf(b.getKey()), b.getValue().getAsInt()));
            s.getAsJsonObject("gamePositions").entrySet().forEach(b -> m.gamePositions.put(Integer.valueOf(b.getKey()), b.getValue().getAsInt()));
            JsonObject st = s.getAsJsonObject("statement");
            seedLines(st.getAsJsonArray("account"), m.accountLines);
            seedLines(st.getAsJsonArray("voucher"), m.voucherLines);
            seedLines(st.getAsJsonArray("pointStrategy"), m.pointLines);
        }
    }

    /** Copies seed statement lines, turning their ISO dateTime into the app's seconds from 2012. */
    private static void seedLines(JsonArray from, List<JsonObject> to) {
        for (JsonElement e : from) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            line.addProperty("dateTime", Instant.parse(line.get("dateTime").getAsString()).getEpochSecond() - EPOCH_2012);
            to.add(line);
        }
    }

    /** A new member with the organisation's accounts at zero, no points, no history. */
    Member addMember(JsonObject org, String email, String password, String name) {
        Member m = new Member();
        m.orgId = org.get("orgId").getAsString();
        m.email = email;
        m.password = password;
        m.name = name;
        m.code = String.format("%s-%06d", m.orgId, nextMemberCode++);
        m.token = UUID.randomUUID().toString();
        for (JsonElement a : org.getAsJsonArray("accounts")) {
            m.balances.put(a.getAsJsonObject().get("accountId").getAsInt(), 0);
        }
        for (JsonElement g : org.getAsJsonArray("rewardGames")) {
            m.gamePositions.put(g.getAsJsonObject().get("voucherId").getAsInt(), 0);
        }
        members.get(m.orgId).put(email.toLowerCase(Locale.ROOT), m);
        return m;
    }

    // ------------------------------------------------------------------ http

    private void serve(HttpExchange ex, Function<JsonObject, JsonObject> handler) throws IOException {
        try {
            JsonObject reply;
            int status = 200;
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                status = 405;
                reply = headerOnly("", "Only POST is served here");
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject request = null;
                try {
                    JsonElement parsed = JsonParser.parseString(body);
                    request = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
                } catch (RuntimeException badJson) {
                    // answered below
                }
                if (request == null) {
                    reply = headerOnly("", "The request could not be read");
                } else {
                    try {
                        synchronized (this) {
                            reply = handler.apply(request);
                        }
                    } catch (RuntimeException failure) {
                        failure.printStackTrace();
                        reply = headerOnly("", "Sorry, the server could not handle this request");
                        reply.addProperty("response", "Sorry, the server could not handle this request");
                    }
                }
            }
            byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ Sync.Client

    private JsonObject sync(JsonObject json) {
        All all = GSON.fromJson(json, All.class);
        var cred = all.header == null ? null : all.header.member;
        String email = cred == null || cred.email == null ? "" : cred.email.trim();
        String password = cred == null || cred.password == null ? "" : cred.password;
        String orgId = cred == null || cred.orgId == null ? "" : cred.orgId.trim();

        if (all.registerMember != null) {
            String regOrg = all.registerMember.orgId == null || all.registerMember.orgId.isBlank()
                    ? orgId : all.registerMember.orgId.trim();
            String error = register(regOrg, email, password, all.registerMember.name);
            JsonObject reply = headerOnly(email, error);
            reply.add("registerMember", error(error));
            return reply;
        }

        JsonObject org = orgs.get(orgId);
        if (org == null) {
            return headerOnly(email, "Unknown organisation, please check the app is up to date");
        }
        Member m = members.get(orgId).get(email.toLowerCase(Locale.ROOT));
        if (m == null) {
            return headerOnly(email, "No member is registered with this email address");
        }
        if (!m.password.equals(password)) {
            return headerOnly(email, "The password is not correct");
        }

        JsonObject reply = headerOnly(m.email, "OK");
        JsonObject login = error("OK");
        login.addProperty("token", m.token);
        login.addProperty("clientFeatureCSV", org.get("clientFeatureCSV").getAsString());
        login.addProperty("qr", qrPng(m.code));
        reply.add("loginMember", login);

        // changes first, so that the parts below show their effect
        if (all.accountCredit != null) {
            reply.add("accountCredit", error(topUp(org, m, all.accountCredit.accountId, all.accountCredit.value)));
        }
        if (json.has("feedbackResponse") && json.get("feedbackResponse").isJsonArray()) {
            reply.add("feedbackResponse", error(answerFeedback(org, m, json.getAsJsonArray("feedbackResponse"))));
        }
        if (all.registerPushNotification != null
                && all.registerPushNotification.googlePushNotificationRegistrationId != null
                && !all.registerPushNotification.googlePushNotificationRegistrationId.isEmpty()) {
            m.pushRegistrationId = all.registerPushNotification.googlePushNotificationRegistrationId;
        }

        if (json.has("voucherEntitlement")) {
            reply.add("voucherEntitlement", vouchers(org, m));
        }
        if (json.has("accountEntitlement")) {
            reply.add("accountEntitlement", accounts(org, m));
        }
        if (json.has("feedbackEntitlement")) {
            reply.add("feedbackEntitlement", feedbackForms(org, m));
        }
        if (json.has("statement")) {
            JsonObject st = new JsonObject();
            st.add("account", array(m.accountLines));
            st.add("voucher", array(m.voucherLines));
            st.add("pointStrategy", array(m.pointLines));
            reply.add("statement", st);
        }
        if (json.has("pointStrategyEntitlement")) {
            JsonObject ps = org.getAsJsonObject("pointStrategy");
            JsonObject out = pick(ps, "name", "awardThreshold", "awardValue", "terms");
            out.addProperty("balance", m.points);
            JsonArray list = new JsonArray();
            list.add(out);
            reply.add("pointStrategyEntitlement", list);
        }
        if (json.has("voucherRewardPosition")) {
            JsonArray list = new JsonArray();
            for (JsonElement g : org.getAsJsonArray("rewardGames")) {
                JsonObject game = g.getAsJsonObject();
                JsonObject out = pick(game, "voucherId", "voucherRewardTypeId", "goal", "gameName", "gameCaption");
                out.addProperty("position", m.gamePositions.getOrDefault(game.get("voucherId").getAsInt(), 0));
                list.add(out);
            }
            reply.add("voucherRewardPosition", list);
        }
        if (all.ordering != null) {
            reply.add("ordering", org.getAsJsonObject("ordering").deepCopy());
        }
        return reply;
    }

    /** Registers a member; returns "OK" or the reason for refusing. */
    private String register(String orgId, String email, String password, String name) {
        if (name == null || name.isBlank()) {
            return "Please enter your name";
        }
        if (email.isEmpty()) {
            return "Please enter your email address";
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "Please enter a valid email address";
        }
        if (password.isEmpty()) {
            return "Please enter a password";
        }
        JsonObject org = orgs.get(orgId);
        if (org == null) {
            return "Unknown organisation, please check the app is up to date";
        }
        if (members.get(orgId).containsKey(email.toLowerCase(Locale.ROOT))) {
            return "This email address is already registered, please sign in";
        }
        addMember(org, email, password, name.trim());
        return "OK";
    }

    private JsonObject vouchers(JsonObject org, Member m) {
        JsonObject v = org.getAsJsonObject("vouchers");
        JsonObject out = new JsonObject();
        out.add("discount", pickAll(v.getAsJsonArray("discount"), "name", "description", "terms"));
        out.add("promotion", pickAll(v.getAsJsonArray("promotion"), "name", "description", "terms"));
        out.add("passThrough", pickAll(v.getAsJsonArray("passThrough"), "voucherId", "name", "description", "terms"));
        out.add("reward", pickAll(v.getAsJsonArray("reward"), "voucherId", "name", "description", "terms"));
        JsonArray allowances = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("allowance")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject o = pick(a, "name", "description", "voucherAllowanceValue", "terms");
            o.addProperty("periodBalance", m.allowanceUse.getOrDefault(a.get("voucherId").getAsInt(), 0));
            allowances.add(o);
        }
        out.add("allowance", allowances);
        return out;
    }

    private JsonArray accounts(JsonObject org, Member m) {
        JsonArray list = new JsonArray();
        for (JsonElement e : org.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject o = pick(a, "accountId", "name", "minimumCredit", "maximumCredit",
                    "isCreditByMember", "isCreditAvailable", "terms");
            o.addProperty("balance", m.balances.getOrDefault(a.get("accountId").getAsInt(), 0));
            list.add(o);
        }
        return list;
    }

    private JsonArray feedbackForms(JsonObject org, Member m) {
        JsonArray list = new JsonArray();
        for (JsonElement e : org.getAsJsonArray("feedback")) {
            JsonObject form = e.getAsJsonObject();
            if (m.feedbackAnswers.containsKey(form.get("feedbackId").getAsInt())) {
                continue;
            }
            JsonObject o = pick(form, "feedbackId", "orderId", "name", "description", "submitCaption");
            JsonArray lines = new JsonArray();
            for (JsonElement le : form.getAsJsonArray("lines")) {
                JsonObject line = le.getAsJsonObject();
                String kind = line.get("kind").getAsString();
                JsonObject l = new JsonObject();
                l.addProperty("name", line.get("name").getAsString());
                l.addProperty("isBoolean", kind.equals("boolean"));
                l.addProperty("isDate", kind.equals("date"));
                l.addProperty("isText", kind.equals("text"));
                l.addProperty("textOption", line.has("textOption") ? line.get("textOption").getAsString() : "");
                l.addProperty("isScore", kind.equals("score"));
                lines.add(l);
            }
            o.add("lines", lines);
            list.add(o);
        }
        return list;
    }

    /** Credits one of the member's accounts; returns "OK" or the reason for refusing. */
    private String topUp(JsonObject org, Member m, Integer accountId, Integer value) {
        JsonObject account = accountOf(org, accountId == null ? -1 : accountId);
        if (account == null || !m.balances.containsKey(accountId)) {
            return "This account was not found";
        }
        if (!account.get("isCreditByMember").getAsBoolean()) {
            return "This account cannot be topped up from the app";
        }
        if (!account.get("isCreditAvailable").getAsBoolean()) {
            return "Please register a payment card before topping up this account";
        }
        int min = account.get("minimumCredit").getAsInt();
        int max = account.get("maximumCredit").getAsInt();
        if (value == null || value < min || value > max) {
            return String.format(Locale.UK, "Top-ups must be between %.2f and %.2f", min / 100.0, max / 100.0);
        }
        int balance = m.balances.get(accountId) + value;
        m.balances.put(accountId, balance);
        m.accountLines.add(accountLine(account.get("name").getAsString() + ": Top-up", value, balance));
        return "OK";
    }

    /** Keeps the member's answers when every one is valid; returns "OK" or the reason for refusing. */
    private String answerFeedback(JsonObject org, Member m, JsonArray answers) {
        Map<Integer, JsonObject> accepted = new LinkedHashMap<>();
        for (JsonElement e : answers) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("feedbackId")) {
                return "Feedback was sent without its form";
            }
            JsonObject answer = e.getAsJsonObject();
            int feedbackId = answer.get("feedbackId").getAsInt();
            JsonObject form = null;
            for (JsonElement f : org.getAsJsonArray("feedback")) {
                if (f.getAsJsonObject().get("feedbackId").getAsInt() == feedbackId) {
                    form = f.getAsJsonObject();
                }
            }
            if (form == null) {
                return "This feedback form is no longer available";
            }
            if (m.feedbackAnswers.containsKey(feedbackId) || accepted.containsKey(feedbackId)) {
                return "You have already sent this feedback, thank you";
            }
            JsonArray questions = form.getAsJsonArray("lines");
            JsonArray items = answer.has("lines") && answer.get("lines").isJsonArray()
                    ? answer.getAsJsonArray("lines") : new JsonArray();
            if (items.size() != questions.size()) {
                return "Please answer every question";
            }
            for (int i = 0; i < items.size(); i++) {
                String kind = questions.get(i).getAsJsonObject().get("kind").getAsString();
                String key = kind.equals("boolean") ? "booleanZ" : kind;
                if (!items.get(i).isJsonObject()) {
                    return "Please answer every question";
                }
                for (String k : new String[] {"booleanZ", "date", "text", "score"}) {
                    if (!k.equals(key) && items.get(i).getAsJsonObject().has(k)) {
                        return "The answer to \"" + questions.get(i).getAsJsonObject().get("name").getAsString()
                                + "\" is of the wrong kind";
                    }
                }
            }
            accepted.put(feedbackId, answer.deepCopy());
        }
        m.feedbackAnswers.putAll(accepted);
        return "OK";
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject accountOf(JsonObject org, int accountId) {
        for (JsonElement e : org.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("accountId").getAsInt() == accountId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static int now2012() {
        return (int) (Instant.now().getEpochSecond() - EPOCH_2012);
    }

    /** An account statement line: a credit is positive pence, a debit negative pence. */
    static JsonObject accountLine(String name, int pence, int balance) {
        JsonObject line = new JsonObject();
        line.addProperty("name", name);
        line.addProperty("dateTime", now2012());
        line.addProperty(pence >= 0 ? "credit" : "debit", Integer.toString(pence));
        line.addProperty("balance", balance);
        return line;
    }

    static JsonObject headerOnly(String email, String error) {
        JsonObject header = new JsonObject();
        header.addProperty("email", email);
        header.addProperty("error", error);
        JsonObject reply = new JsonObject();
        reply.add("header", header);
        return reply;
    }

    static JsonObject error(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return o;
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) {
                o.add(k, from.get(k).deepCopy());
            }
        }
        return o;
    }

    private static JsonArray pickAll(JsonArray from, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonElement e : from) {
            out.add(pick(e.getAsJsonObject(), keys));
        }
        return out;
    }

    private static JsonArray array(List<JsonObject> lines) {
        JsonArray out = new JsonArray();
        lines.forEach(l -> out.add(l.deepCopy()));
        return out;
    }

    /** Base64 of a PNG of a QR code holding the text. */
    static String qrPng(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
