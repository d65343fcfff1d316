/*
 * Stand-in for the Folo app's JSON server (the one apiClients/ApiClient points at, through
 * interfaces/ApiInterface and interfaces/SendOtpApiInterface), which cannot be had here. It answers
 * every endpoint the app calls, under /api/v1/ and /api/v2/, with in-memory state: users and tokens,
 * one-time codes, profiles, categories, cards with delete tombstones, user settings, uploaded images
 * (served back under /files/) and change stamps. Its seed is seed.json beside it; its media files are
 * in files/ beside it. Runs on 127.0.0.1 only. Start it with FoloServer.start(port) in tests, or alone
 * with main (port from the first argument, else 8080).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FoloServer {

    private static final Pattern API_PATH = Pattern.compile("/api/v[12]/([a-z-]+)");
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9._-]+");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> CATEGORY_FIELDS = Arrays.asList("categoryId", "categoryName",
            "backgroundColor", "categoryCode", "fontColor", "categoryType", "categoryStatus", "categoryPosition",
            "categoryText", "categoryDate", "standardCategoryId", "bgImage", "imageUrl", "shareUrl");
    /** Card fields stored as sent; the image fields are handled apart. */
    private static final List<String> CARD_FIELDS = Arrays.asList("categoryId", "categoryCode", "cardTitle",
            "text", "videoUrl", "scheduleTime", "scheduleDate", "subTitle", "startTime", "endTime", "repeat",
            "cardIcon", "expiryDate", "alarm", "seriesId");
    private static final List<String> USER_CATEGORY_FIELDS = Arrays.asList("categoryName", "categoryText",
            "categoryDate", "backgroundColor", "fontColor", "categoryStatus", "categoryPosition");
    private static final Set<String> SIGNED_IN_CALLS = new HashSet<>(Arrays.asList("logout", "get-timestamp",
            "get-categories", "update-categories", "create-category", "delete-category", "get-cards", "add-card",
            "update-card", "delete-card", "get-profile", "update-profile", "get-school-grade", "get-user-settings",
            "update-user-settings"));

    private final HttpServer httpServer;
    private final String url;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private long lastId = 1000;
    private long lastStamp;

    private final List<JsonObject> standardCategories = new ArrayList<>();
    private final List<JsonObject> openCards = new ArrayList<>();
    private final JsonArray schools;
    private final JsonArray grades;
    private final Map<String, JsonObject> series = new LinkedHashMap<>();
    private final Map<String, JsonObject> publicCards = new LinkedHashMap<>();

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    private static class User {
        String userId;
        String userName = "", gender = "", dob = "", grade = "", school = "", profileImage = "";
        boolean complete;
        String profileStamp, categoryStamp, settingsStamp;
        String accessibility = "0";
        /** Standard category id → {status, position}. */
        final Map<String, String[]> standardState = new HashMap<>();
        final Map<String, JsonObject> categories = new LinkedHashMap<>();
        final Map<String, JsonObject> cards = new LinkedHashMap<>();
        final Set<String> hiddenPublicCards = new HashSet<>();
        final Map<String, String> publicCardAlarms = new HashMap<>();
        final List<String> deletedCards = new ArrayList<>();
        /** Category id → {status, expiryDate}. */
        final Map<String, String[]> notifications = new LinkedHashMap<>();
        final Map<String, String> seriesStatus = new LinkedHashMap<>();
    }

    private FoloServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        httpServer = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        url = "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";

        JsonObject seed;
        try (InputStream in = FoloServer.class.getResourceAsStream("seed.json")) {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        LocalDate today = LocalDate.now();
        String now = LocalDateTime.now().format(TIME);
        for (JsonElement element : seed.getAsJsonArray("standardCategories")) {
            standardCategories.add(withServerUrls(element.getAsJsonObject()));
        }
        for (JsonElement element : seed.getAsJsonArray("openCards")) {
            JsonObject openCard = withServerUrls(element.getAsJsonObject());
            openCard.addProperty("categoryDate", seedDate(openCard, today));
            openCards.add(openCard);
        }
        for (JsonElement element : seed.getAsJsonArray("series")) {
            JsonObject oneSeries = withServerUrls(element.getAsJsonObject());
            series.put(text(oneSeries, "id"), oneSeries);
        }
        for (JsonElement element : seed.getAsJsonArray("cards")) {
            JsonObject source = withServerUrls(element.getAsJsonObject());
            JsonObject card = new JsonObject();
            card.addProperty("id", text(source, "id"));
            for (String key : CARD_FIELDS) {
                card.addProperty(key, text(source, key));
            }
            card.addProperty("scheduleDate", seedDate(source, today));
            if (source.has("expiryDayOffset"))
                card.addProperty("expiryDate", today.plusDays(source.get("expiryDayOffset").getAsLong()).format(DAY));
            card.addProperty("alarm", text(source, "alarm").isEmpty() ? "0" : text(source, "alarm"));
            card.addProperty("imageUrl", text(source, "imageUrl"));
            card.addProperty("bgImage", text(source, "bgImage"));
            card.addProperty("repeatDayId", text(source, "repeatDayId"));
            card.addProperty("celebrityCard", source.has("celebrityCard") && source.get("celebrityCard").getAsBoolean());
            card.addProperty("createdAt", now);
            card.addProperty("updatedAt", now);
            publicCards.put(text(card, "id"), card);
        }
        schools = seed.getAsJsonArray("schools");
        grades = seed.getAsJsonArray("grades");

        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static FoloServer start(int port) {
        try {
            return new FoloServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Folo stand-in server could not start on port " + port, e);
        }
    }

    /** The server's root, e.g. "http://127.0.0.1:8080/", the value for the folo.server property. */
    public String getUrl() {
        return url;
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    public static void main(String[] args) {
        FoloServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Folo stand-in server at " + server.getUrl());
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/files/") && method.equals("GET")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            Matcher matcher = API_PATH.matcher(path);
            if (!matcher.matches()) {
                send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!method.equals("POST")) {
                send(exchange, 405, "text/plain; charset=UTF-8", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer;
            JsonElement request = null;
            try {
                request = gson.fromJson(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), JsonElement.class);
            } catch (RuntimeException e) {
                // answered below as a bad request
            }
            if (request == null || !request.isJsonObject()) {
                answer = failure(1, "בקשה לא תקינה");
            } else {
                synchronized (this) {
                    try {
                        answer = call(matcher.group(1), request.getAsJsonObject());
                    } catch (IllegalArgumentException e) {
                        answer = failure(1, "התמונה לא תקינה");
                    } catch (RuntimeException e) {
                        answer = failure(1, "בקשה לא תקינה");
                    }
                }
            }
            if (answer == null) {
                send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = null;
        if (FILE_NAME.matcher(name).matches()) {
            synchronized (this) {
                bytes = uploads.get(name);
            }
            if (bytes == null) {
                try (InputStream in = FoloServer.class.getResourceAsStream("files/" + name)) {
                    if (in != null) {
                        bytes = readAll(in);
                    }
                }
            }
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".html") ? "text/html; charset=UTF-8"
                : "application/octet-stream";
        send(exchange, 200, type, bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private JsonObject call(String name, JsonObject request) {
        if (name.equals("send-otp")) return sendOtp(request);
        if (name.equals("login")) return login(request);
        if (!SIGNED_IN_CALLS.contains(name)) return null;
        User user = tokens.get(text(request, "token"));
        if (user == null) return failure(2, "יש להתחבר מחדש");
        switch (name) {
            case "logout": tokens.remove(text(request, "token")); return success("התנתקת");
            case "get-timestamp": return getTimeStamp(user);
            case "get-categories": return getCategories(user, request);
            case "update-categories": return updateCategories(user, request);
            case "create-category": return createCategory(user, request);
            case "delete-category": return deleteCategory(user, request);
            case "get-cards": return getCards(user, request);
            case "add-card": return addCard(user, request);
            case "update-card": return updateCard(user, request);
            case "delete-card": return deleteCard(user, request);
            case "get-profile": return withData(success(""), profile(user));
            case "update-profile": return updateProfile(user, request);
            case "get-school-grade": return getSchoolAndGrade();
            case "get-user-settings": return withData(success(""), settings(user));
            default: return updateUserSettings(user, request);
        }
    }

    // ---------------------------------------------------------------- sign-in

    private JsonObject sendOtp(JsonObject request) {
        String phone = text(request, "phoneNumber").trim();
        if (phone.isEmpty()) return failure(1, "חסר מספר טלפון");
        // Six digits without a leading zero: the app sends the code back as a number.
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        JsonObject answer = success("הקוד נשלח");
        answer.addProperty("otp", code);
        return answer;
    }

    /**
     * A user id that is a phone number ("+972 …") needs the last code sent to it; any other id is an
     * account of the sign-in service, which vouched for it on the device.
     */
    private JsonObject login(JsonObject request) {
        String userId = text(request, "userId").trim();
        if (userId.isEmpty()) return failure(1, "חסר מזהה משתמש");
        if (userId.startsWith("+")) {
            String code = codes.get(userId);
            if (code == null || !sameNumber(code, text(request, "otp"))) return failure(1, "הקוד שגוי");
            codes.remove(userId);
        }
        String key = text(request, "authType") + "|" + userId;
        User user = users.get(key);
        if (user == null) {
            user = newUser(userId);
            if (text(request, "profileImage").startsWith("http")) {
                user.profileImage = text(request, "profileImage");
            }
            users.put(key, user);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject answer = success("התחברת בהצלחה");
        answer.addProperty("resultInfo", user.complete ? 0 : 1);
        answer.addProperty("token", token);
        return withData(answer, profile(user));
    }

    private User newUser(String userId) {
        User user = new User();
        user.userId = userId;
        user.profileStamp = nextStamp();
        user.categoryStamp = nextStamp();
        user.settingsStamp = nextStamp();
        for (int i = 0; i < standardCategories.size(); i++) {
            JsonObject template = standardCategories.get(i);
            user.standardState.put(text(template, "categoryId"), new String[]{text(template, "categoryStatus"), String.valueOf(i)});
            user.notifications.put(text(template, "categoryId"), new String[]{"1", "0"});
        }
        for (String seriesId : series.keySet()) {
            user.seriesStatus.put(seriesId, "0");
        }
        return user;
    }

    private JsonObject getTimeStamp(User user) {
        JsonObject stamps = new JsonObject();
        stamps.addProperty("settings", user.settingsStamp);
        stamps.addProperty("category", user.categoryStamp);
        return withData(success(""), stamps);
    }

    // ---------------------------------------------------------------- categories

    /** "userCategory": the user's own categories and the open cards in the range; otherwise the standard ones. */
    private JsonObject getCategories(User user, JsonObject request) {
        String start = text(request, "startDate"), end = text(request, "endDate");
        JsonArray list = new JsonArray();
        if (text(request, "type").equalsIgnoreCase("userCategory")) {
            for (JsonObject category : user.categories.values()) {
                LocalDate date = day(text(category, "categoryDate"));
                if (overlaps(date, date, start, end)) list.add(category.deepCopy());
            }
            for (int i = 0; i < openCards.size(); i++) {
                JsonObject openCard = openCards.get(i);
                if (dayAndMonthInRange(day(text(openCard, "categoryDate")), start, end)) {
                    list.add(category(openCard, "openCard", "active", String.valueOf(i)));
                }
            }
        } else {
            List<JsonObject> standard = new ArrayList<>();
            for (JsonObject template : standardCategories) {
                standard.add(standardCategory(user, template));
            }
            standard.sort(Comparator.comparingLong(category -> number(text(category, "categoryPosition"))));
            for (JsonObject category : standard) list.add(category);
        }
        return withData(success(""), list);
    }

    /** Updates the listed categories the user has and answers with them, in request order; others are skipped. */
    private JsonObject updateCategories(User user, JsonObject request) {
        if (!request.has("requestData") || !request.get("requestData").isJsonArray()) return failure(1, "בקשה לא תקינה");
        JsonArray updated = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("requestData")) {
            if (!element.isJsonObject()) continue;
            JsonObject item = element.getAsJsonObject();
            String id = text(item, "categoryId");
            String[] state = user.standardState.get(id);
            JsonObject own = user.categories.get(id);
            if (state != null) {
                if (!text(item, "categoryStatus").isEmpty()) state[0] = text(item, "categoryStatus");
                if (!text(item, "categoryPosition").isEmpty()) state[1] = text(item, "categoryPosition");
                updated.add(standardCategory(user, standardTemplate(id)));
            } else if (own != null) {
                for (String key : USER_CATEGORY_FIELDS) {
                    if (present(item, key)) own.addProperty(key, text(item, key));
                }
                if (present(item, "bgImage")) own.addProperty("bgImage", image(text(item, "bgImage"), text(own, "bgImage")));
                updated.add(own.deepCopy());
            }
        }
        if (updated.size() > 0) user.categoryStamp = nextStamp();
        return withData(success("הקטגוריות עודכנו"), updated);
    }

    private JsonObject createCategory(User user, JsonObject request) {
        JsonObject data = object(request, "requestData");
        if (data == null) return failure(1, "בקשה לא תקינה");
        long position = standardCategories.size() - 1;
        for (String[] state : user.standardState.values()) position = Math.max(position, number(state[1]));
        for (JsonObject own : user.categories.values()) position = Math.max(position, number(text(own, "categoryPosition")));
        JsonObject category = category(data, "userCategory", "active", String.valueOf(position + 1));
        category.addProperty("categoryId", nextId());
        if (text(data, "categoryCode").isEmpty()) category.addProperty("categoryCode", "50");
        category.addProperty("standardCategoryId", "");
        category.addProperty("bgImage", image(text(data, "bgImage"), ""));
        category.addProperty("imageUrl", "");
        category.addProperty("shareUrl", "");
        user.categories.put(text(category, "categoryId"), category);
        user.categoryStamp = nextStamp();
        return withData(success("הקטגוריה נוספה"), category.deepCopy());
    }

    /** Removes the user's own category with its cards (they get tombstones) and its notification setting. */
    private JsonObject deleteCategory(User user, JsonObject request) {
        String id = text(request, "categoryId");
        if (user.categories.remove(id) == null) return failure(1, "הקטגוריה לא נמצאה");
        for (Iterator<JsonObject> cards = user.cards.values().iterator(); cards.hasNext(); ) {
            JsonObject card = cards.next();
            if (text(card, "categoryId").equals(id)) {
                user.deletedCards.add(text(card, "id"));
                cards.remove();
            }
        }
        user.notifications.remove(id);
        user.categoryStamp = nextStamp();
        return success("הקטגוריה נמחקה");
    }

    private JsonObject standardCategory(User user, JsonObject template) {
        String[] state = user.standardState.get(text(template, "categoryId"));
        return category(template, "standard", state[0], state[1]);
    }

    private JsonObject standardTemplate(String id) {
        for (JsonObject template : standardCategories) {
            if (text(template, "categoryId").equals(id)) return template;
        }
        return null;
    }

    /** A category object with every key the app reads, "" where the source has none. */
    private static JsonObject category(JsonObject source, String type, String status, String position) {
        JsonObject category = new JsonObject();
        for (String key : CATEGORY_FIELDS) category.addProperty(key, text(source, key));
        category.addProperty("categoryType", type);
        category.addProperty("categoryStatus", status);
        category.addProperty("categoryPosition", position);
        return category;
    }

    private static boolean categoryVisible(User user, String categoryId) {
        return user.standardState.containsKey(categoryId) || user.categories.containsKey(categoryId);
    }

    // ---------------------------------------------------------------- cards

    /**
     * Always the full set: every card of the user, whatever the range (weekly, birthday and countdown
     * cards show outside their date), and the public cards that touch the range. Tombstones: all.
     */
    private JsonObject getCards(User user, JsonObject request) {
        String start = text(request, "startDate"), end = text(request, "endDate");
        JsonArray list = new JsonArray();
        for (JsonObject card : user.cards.values()) list.add(cardAnswer(card, null));
        for (JsonObject card : publicCards.values()) {
            if (user.hiddenPublicCards.contains(text(card, "id"))) continue;
            LocalDate date = day(text(card, "scheduleDate"));
            LocalDate last = day(text(card, "expiryDate"));
            boolean inRange = card.get("celebrityCard").getAsBoolean() ? dayAndMonthInRange(date, start, end)
                    : overlaps(date, last == null ? date : last, start, end);
            if (inRange) list.add(cardAnswer(card, user.publicCardAlarms.get(text(card, "id"))));
        }
        JsonArray deleted = new JsonArray();
        for (String id : user.deletedCards) deleted.add(id);
        JsonObject answer = success("");
        answer.addProperty("timeStamp", LocalDateTime.now().format(TIME));
        answer.add("deletedCards", deleted);
        return withData(answer, list);
    }

    private JsonObject addCard(User user, JsonObject request) {
        String categoryId = text(request, "categoryId");
        if (!categoryVisible(user, categoryId)) return failure(1, "הקטגוריה לא נמצאה");
        JsonObject card = new JsonObject();
        for (String key : CARD_FIELDS) card.addProperty(key, text(request, key));
        if (text(card, "alarm").isEmpty()) card.addProperty("alarm", "0");
        card.addProperty("imageUrl", image(text(request, "imageUrl"), ""));
        card.addProperty("bgImage", image(text(request, "bgImage"), ""));
        card.addProperty("repeatDayId", text(request, "repeatDayId"));
        card.addProperty("celebrityCard", request.has("celebrityCard") && request.get("celebrityCard").getAsBoolean());
        String now = LocalDateTime.now().format(TIME);
        card.addProperty("createdAt", now);
        card.addProperty("updatedAt", now);
        card.addProperty("id", nextId());
        user.cards.put(text(card, "id"), card);
        return withData(success("הכרטיס נוסף"), cardAnswer(card, null));
    }

    /**
     * Keys the request leaves out keep their value. Images: a URL keeps the stored image, "" removes
     * it, anything else is a new base64 image. For a public card only the user's own alarm flag changes.
     */
    private JsonObject updateCard(User user, JsonObject request) {
        String id = text(request, "cardId");
        JsonObject card = user.cards.get(id);
        if (card == null) {
            JsonObject publicCard = publicCards.get(id);
            if (publicCard == null || user.hiddenPublicCards.contains(id)) return failure(1, "הכרטיס לא נמצא");
            if (present(request, "alarm")) user.publicCardAlarms.put(id, text(request, "alarm"));
            return withData(success("הכרטיס עודכן"), cardAnswer(publicCard, user.publicCardAlarms.get(id)));
        }
        for (String key : CARD_FIELDS) {
            if (present(request, key)) card.addProperty(key, text(request, key));
        }
        for (String key : Arrays.asList("imageUrl", "bgImage")) {
            if (present(request, key)) card.addProperty(key, image(text(request, key), text(card, key)));
        }
        card.addProperty("updatedAt", LocalDateTime.now().format(TIME));
        return withData(success("הכרטיס עודכן"), cardAnswer(card, null));
    }

    /** Deletes the user's card, or takes a public card out of the user's diary; either leaves a tombstone. */
    private JsonObject deleteCard(User user, JsonObject request) {
        String id = text(request, "cardId");
        boolean deleted = user.cards.remove(id) != null
                || (publicCards.containsKey(id) && user.hiddenPublicCards.add(id));
        if (!deleted) return failure(1, "הכרטיס לא נמצא");
        user.deletedCards.add(id);
        return success("הכרטיס נמחק");
    }

    /** The card as get-cards, add-card and update-card send it: both id names and both day-id names. */
    private static JsonObject cardAnswer(JsonObject card, String alarm) {
        JsonObject answer = card.deepCopy();
        answer.addProperty("cardId", text(card, "id"));
        answer.addProperty("repeatedDayId", text(card, "repeatDayId"));
        if (alarm != null) answer.addProperty("alarm", alarm);
        return answer;
    }

    // ---------------------------------------------------------------- profile and settings

    private JsonObject profile(User user) {
        JsonObject profile = new JsonObject();
        profile.addProperty("userId", user.userId);
        profile.addProperty("userName", user.userName);
        profile.addProperty("gender", user.gender);
        profile.addProperty("dob", user.dob);
        profile.addProperty("grade", user.grade);
        profile.addProperty("school", user.school);
        profile.addProperty("profileImage", user.profileImage);
        profile.addProperty("userImage", user.profileImage);
        profile.addProperty("timeStamp", user.profileStamp);
        return profile;
    }

    /** A profile needs a name; an empty profileImage keeps the stored picture. */
    private JsonObject updateProfile(User user, JsonObject request) {
        JsonObject data = object(request, "requestData");
        if (data == null) return failure(1, "בקשה לא תקינה");
        if (text(data, "userName").trim().isEmpty()) return failure(1, "יש להזין שם");
        user.userName = text(data, "userName").trim();
        if (present(data, "gender")) user.gender = text(data, "gender");
        if (present(data, "dob")) user.dob = text(data, "dob");
        if (present(data, "grade")) user.grade = text(data, "grade");
        if (present(data, "school")) user.school = text(data, "school");
        if (!text(data, "profileImage").isEmpty()) user.profileImage = image(text(data, "profileImage"), user.profileImage);
        user.complete = true;
        user.profileStamp = nextStamp();
        return withData(success("הפרופיל עודכן"), profile(user));
    }

    private JsonObject getSchoolAndGrade() {
        JsonObject lists = new JsonObject();
        lists.add("schools", schools.deepCopy());
        lists.add("grades", grades.deepCopy());
        return withData(success(""), lists);
    }

    private JsonObject settings(User user) {
        JsonArray notifications = new JsonArray();
        for (Map.Entry<String, String[]> entry : user.notifications.entrySet()) {
            JsonObject notification = new JsonObject();
            notification.addProperty("categoryId", entry.getKey());
            notification.addProperty("status", entry.getValue()[0]);
            notification.addProperty("expiryDate", entry.getValue()[1]);
            notifications.add(notification);
        }
        JsonArray tvCards = new JsonArray();
        for (Map.Entry<String, String> entry : user.seriesStatus.entrySet()) {
            JsonObject tvCard = new JsonObject();
            tvCard.addProperty("cardId", entry.getKey());
            tvCard.addProperty("status", entry.getValue());
            tvCard.addProperty("name", text(series.get(entry.getKey()), "name"));
            tvCard.addProperty("backgroundImage", text(series.get(entry.getKey()), "backgroundImage"));
            tvCards.add(tvCard);
        }
        JsonObject settings = new JsonObject();
        settings.addProperty("accessibility", user.accessibility);
        settings.add("notifications", notifications);
        settings.add("tvCards", tvCards);
        return settings;
    }

    /** Stores what is sent (request keys notification / series); an expiry is "0" or epoch milliseconds. */
    private JsonObject updateUserSettings(User user, JsonObject request) {
        JsonObject data = object(request, "requestData");
        if (data == null) return failure(1, "בקשה לא תקינה");
        JsonArray notifications = data.has("notification") && data.get("notification").isJsonArray()
                ? data.getAsJsonArray("notification") : new JsonArray();
        for (JsonElement element : notifications) {
            if (!text(element.getAsJsonObject(), "expiryDate").matches("\\d*")) return failure(1, "זמן השהיה לא תקין");
        }
        if (present(data, "accessibility")) user.accessibility = text(data, "accessibility");
        for (JsonElement element : notifications) {
            JsonObject notification = element.getAsJsonObject();
            String expiry = text(notification, "expiryDate").isEmpty() ? "0" : text(notification, "expiryDate");
            if (categoryVisible(user, text(notification, "categoryId"))) {
                user.notifications.put(text(notification, "categoryId"), new String[]{text(notification, "status"), expiry});
            }
        }
        if (data.has("series") && data.get("series").isJsonArray()) {
            for (JsonElement element : data.getAsJsonArray("series")) {
                JsonObject tvCard = element.getAsJsonObject();
                if (series.containsKey(text(tvCard, "seriesId"))) {
                    user.seriesStatus.put(text(tvCard, "seriesId"), text(tvCard, "status"));
                }
            }
        }
        user.settingsStamp = nextStamp();
        return withData(success("ההגדרות נשמרו"), settings(user));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The image rule of every upload field: "" is no image, a URL keeps the stored one (or is taken
     * when none is stored), anything else is a base64 image, stored and answered with its URL.
     */
    private String image(String value, String stored) {
        if (value.isEmpty()) return "";
        if (value.startsWith("http")) return stored.isEmpty() ? value : stored;
        byte[] bytes = Base64.getMimeDecoder().decode(value);
        if (bytes.length == 0) throw new IllegalArgumentException("empty image");
        String name = nextId() + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
        uploads.put(name, bytes);
        return url + "files/" + name;
    }

    private JsonObject withServerUrls(JsonObject source) {
        JsonObject copy = source.deepCopy();
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsString().startsWith("files/")) {
                copy.addProperty(entry.getKey(), url + entry.getValue().getAsString());
            }
        }
        return copy;
    }

    /** A seed date: today moved by "dayOffset" days and back by "yearsAgo" years. */
    private static String seedDate(JsonObject source, LocalDate today) {
        long days = source.has("dayOffset") ? source.get("dayOffset").getAsLong() : 0;
        long years = source.has("yearsAgo") ? source.get("yearsAgo").getAsLong() : 0;
        return today.plusDays(days).minusYears(years).format(DAY);
    }

    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text, DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whether [first, last] meets [start, end]; an empty or unreadable end of the range is open. */
    private static boolean overlaps(LocalDate first, LocalDate last, String start, String end) {
        LocalDate from = day(start), to = day(end);
        return first != null && (to == null || !first.isAfter(to)) && (from == null || !last.isBefore(from));
    }

    /** Whether the date's day and month fall in the range in some year (birthdays, open cards). */
    private static boolean dayAndMonthInRange(LocalDate date, String start, String end) {
        LocalDate from = day(start), to = day(end);
        if (date == null) return false;
        if (from == null || to == null) return true;
        for (int year = from.getYear(); year <= to.getYear(); year++) {
            if (date.getMonthValue() == 2 && date.getDayOfMonth() == 29 && !Year.isLeap(year)) continue;
            LocalDate thatYear = date.withYear(year);
            if (!thatYear.isBefore(from) && !thatYear.isAfter(to)) return true;
        }
        return false;
    }

    private static boolean sameNumber(String first, String second) {
        try {
            return Long.parseLong(first.trim()) == Long.parseLong(second.trim());
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    /** Stamps only grow, also across restarts of the server. */
    private String nextStamp() {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        return String.valueOf(lastStamp);
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    private static boolean present(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull();
    }

    private static JsonObject object(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static JsonObject success(String message) {
        return failure(0, message);
    }

    private static JsonObject failure(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", code);
        answer.addProperty("resultMessage", message);
        return answer;
    }

    private static JsonObject withData(JsonObject answer, JsonElement data) {
        answer.add("resultData", data);
        return answer;
    }
}
