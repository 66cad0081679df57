// Replacement of the app's HTTP backend (http/Apis over http/AsyncHttpClientUtil), which can't be had
// here. It serves only the paths the app calls, answers in the envelope the app parses
// (entity/BaseEntity: {"errorCode", "errorMsg", "data"}), keeps the session in the PHPSESSID cookie
// the app stores (http.abouthttp.CookieStore), and computes each answer from the request and its
// in-memory store, which starts from seed.json beside this file. JDK HTTP server + Gson only.
//
// Use: Backend b = Backend.start(); ApisInterface.ApiBaseUrlConfig.setURL(b.baseUrl()); ... b.stop();
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {

    /** Body codes as AsyncHttpClientUtil reads them. 200 is success (the screens also check for 200). */
    public static final int OK = 200;
    /** Counted as success by the app; LoginActivity then shows "user does not exist". */
    public static final int NO_USER = 404;
    /** Any refusal; the app shows errorMsg. */
    public static final int FAILED = 400;
    /** The app's "not logged in / session expired" code: it calls onRelogin. */
    public static final int RELOGIN = 401;

    public static final String SESSION_COOKIE = "PHPSESSID";
    /** The app puts ApisInterface.Api.getPrefix() = root + "LDV1/" before every path. */
    static final String PREFIX = "/LDV1/";
    /** Path of ApisInterface's fixed address for uploadMobileToServer, served here as well. */
    static final String UPLOAD_MOBILE_PATH = "/mobile/Public/getUserMobile";
    private static final long SMS_TTL_MILLIS = 5 * 60 * 1000L;
    private static final boolean LOG = Boolean.getBoolean("backend.log");
    /** Exchange attribute under which readParams leaves the raw body for Call.body. */
    private static final String BODY_ATTRIBUTE = "backend.body";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    // ---- state; everything below is guarded by lock ----
    private final Object lock = new Object();
    private final Map<String, Student> students = new LinkedHashMap<>();
    /** Seed lists kept for the class list, booking and material endpoints. */
    final List<JsonObject> teachers = new ArrayList<>();
    final List<JsonObject> materials = new ArrayList<>();
    final List<JsonObject> classes = new ArrayList<>();
    private final List<JsonObject> bgImages = new ArrayList<>();
    private int dayFromHour = 6;
    private int dayToHour = 18;
    private List<String> mqttList = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final List<String> uploadedMobiles = new ArrayList<>();
    private String lastCaptcha;
    private long nextStudentId = 10001;
    private Clock clock = Clock.systemDefaultZone();
    /** Wall clock when the store was filled; seed times ("begin_in_minutes") count from here. */
    final long startedAtMillis = System.currentTimeMillis();

    /** A student account. The copies handed to tests are snapshots. */
    public static final class Student {
        public String id;
        public String mobile;
        public String email;
        public String nickname;
        public String birthday;
        public String source;
        public String sdkType;
        public String avatar;
        /** Set on register: know_us (channel id) and tjm (recommend code). */
        public String channel;
        public String recommender;
        /** Last seen device, from login / updateVersion. */
        public String deviceId;
        public String os;
        public String version;
        String passwordMd5;

        Student copy() {
            Student s = new Student();
            s.id = id;
            s.mobile = mobile;
            s.email = email;
            s.nickname = nickname;
            s.birthday = birthday;
            s.source = source;
            s.sdkType = sdkType;
            s.avatar = avatar;
            s.channel = channel;
            s.recommender = recommender;
            s.deviceId = deviceId;
            s.os = os;
            s.version = version;
            s.passwordMd5 = passwordMd5;
            return s;
        }
    }

    /** What the server remembers per PHPSESSID. */
    private static final class Session {
        final String id;
        String userId;
        String captcha;
        /** "login", "reg" or "reset_pwd": the flow whose SMS code went to smsMobile. */
        String smsPurpose;
        String smsMobile;
        String regBirthday;
        String regRecommender;

        Session(String id) {
            this.id = id;
        }

        void clearSmsFlow() {
            smsPurpose = null;
            smsMobile = null;
            regBirthday = null;
            regRecommender = null;
        }
    }

    private static final class SmsCode {
        final String purpose;
        final String code;
        final long expiresAt;

        SmsCode(String purpose, String code, long expiresAt) {
            this.purpose = purpose;
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Endpoint {
        final String method;
        final boolean needsLogin;
        final Handler handler;

        Endpoint(String method, boolean needsLogin, Handler handler) {
            this.method = method;
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    private static final class Call {
        final Map<String, String> params;
        Session session;
        /** The raw request body and its Content-Type ("" when absent), for JSON and multipart bodies. */
        byte[] body = new byte[0];
        String contentType = "";

        Call(Map<String, String> params) {
            this.params = params;
        }

        /** A request parameter, trimmed; "" when absent. */
        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final int code;

        Reply(int status, String contentType, byte[] body, int code) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.code = code;
        }
    }

    // ------------------------------------------------------------------ start / stop

    /** Starts on 127.0.0.1 on a free port, with a fresh store from seed.json. */
    public static Backend start() {
        try {
            return new Backend(loadSeed());
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start: " + e, e);
        }
    }

    private Backend(JsonObject seed) throws IOException {
        fill(seed);
        String mqtt = System.getProperty("backend.mqtt");
        if (mqtt != null && !mqtt.trim().isEmpty()) {
            mqttList = new ArrayList<>(Arrays.asList(mqtt.trim().split("\\s*,\\s*")));
        }
        route("POST", "PcStudents/login", false, this::login);
        route("POST", "PcStudents/loginBySms", false, this::loginBySms);
        route("POST", "Sms/sendVerificationCode4Login", false, this::sendVerificationCode4Login);
        route("GET", "Public/verify", false, this::verifyImage);
        route("POST", "PcStudents/getAppBgImgs", false, this::getAppBgImages);
        route("POST", "PcStudents/regCheck", false, this::regCheck);
        route("POST", "PcStudents/resend", false, this::resend);
        route("POST", "PcStudents/regSubmit", false, this::regSubmit);
        route("POST", "PcStudents/resetPasswordPrepare", false, this::resetPasswordPrepare);
        route("POST", "PcStudents/resetPasswordSubmit", false, this::resetPasswordSubmit);
        route("POST", "PcStudents/updateVersion", true, this::updateVersion);
        endpoints.put(UPLOAD_MOBILE_PATH, new Endpoint("POST", false, this::uploadMobile));
        // ---- pad home (home shell, today's class, schedule, cancel, medals, animation practice)
        fillPadHome(seed);
        route("POST", "PcStudents/checkUserCanBookCls", true, this::checkUserCanBookCls);
        route("GET", "Public/pcNewUpdate", false, this::appUpdate);
        route("POST", "Time/now", false, this::timeNow);
        route("GET", "Config/getByKey", false, this::configByKey);
        route("POST", "PcStudents/getLessonCloseLoopState", true, this::lessonCloseLoopState);
        route("POST", "PcStudents/getHomePageData", true, this::homePageData);
        route("POST", "PcStudents/getOldVersionPreviewMaterials", true, this::oldVersionPreviewMaterials);
        route("POST", "PcStudents/classList", true, this::classList);
        route("POST", "PcStudents/classHistory", true, this::classHistory);
        route("POST", "PcStudents/getMakeUpLessons", true, this::makeUpLessons);
        route("POST", "PcStudents/saveMakeUpEvents", true, this::saveMakeUpEvents);
        route("POST", "PcClass/cancel", true, this::cancelClass);
        route("GET", "PcClass/classInfo", true, this::classInfo);
        route("POST", "Reward/getMedalToBePicked", true, this::medalToBePicked);
        route("POST", "Reward/pickMedal", true, this::pickMedal);
        route("POST", "Reward/getPickedMedals", true, this::pickedMedals);
        route("POST", "PcStudents/listCartoonTheme", true, this::listCartoonTheme);
        route("POST", "PcStudents/listCartoonUnit", true, this::listCartoonUnit);

        // ---- phone path (Flutter method channel): start-up config, update, logs, close loop, Geetest ----
        fillPhone(seed);
        route("POST", "Public/getAppRouteConfig", false, this::appRouteConfig);
        route("POST", "Public/pcLogUpload", false, this::logUpload);
        endpoints.put(GEETEST_REGISTER_PATH, new Endpoint("GET", false, this::geetestRegister));
        endpoints.put(GEETEST_VALIDATE_PATH, new Endpoint("POST", false, this::geetestValidate));
        for (JsonObject picture : homePictures) {
            endpoints.put(HOME_PICTURE_PATH + str(picture, "name") + ".png",
                    new Endpoint("GET", false, c -> homePicture(picture)));
        }
        for (JsonObject video : materialVideos) {
            endpoints.put(MATERIAL_VIDEO_PATH + str(video, "id") + ".mp4",
                    new Endpoint("GET", false, c -> materialVideo(video)));
        }

        // ---- pad schedule, a finished class's playback (detail, and the files it downloads) ----
        fillPlayback(seed);
        route("POST", "PcClass/getPlayBackVideo", false, this::playbackDetail);
        for (JsonObject playback : playbacks) {
            String cid = str(playback, "class_id");
            endpoints.put(PLAYBACK_PATH + cid + "/teacher.mp4", new Endpoint("GET", false, c -> playbackVideo(playback)));
            endpoints.put(PLAYBACK_PATH + cid + ".pdf", new Endpoint("GET", false, c -> playbackPdf(playback)));
        }

        // ---- booking a 1v1 class (course sets, materials, teachers, their slots, the booking, favourites) ----
        fillBooking(seed);
        route("POST", "BookCls/getAvailableCoursesets", true, this::availableCourseSets);
        route("POST", "BookCls/getMaterialsByCoursesetTheme", true, this::materialsByCourseSetTheme);
        route("POST", "BookCls/getAvailableTeachers", true, this::availableTeachers);
        route("POST", "BookCls/getTeacherSlots", true, this::teacherSlots);
        route("POST", "BookCls/submit", true, this::bookClass);
        route("POST", "BookCls/addFavourite", true, c -> favourite(c, true));
        route("POST", "BookCls/deleteFavourite", true, c -> favourite(c, false));
        route("GET", "CustomerVoice/getBookingInfo", true, this::bookingInfo);

        // ---- live class: an experience class's entry, the key-value report, likes, speaking volume, material PDFs ----
        fillLiveClass(seed);
        route("POST", "PcClass/attendExpClass", true, this::attendExpClass);
        route("POST", "Public/kv", true, this::studentKv);
        route("POST", "PcClass/clickLike", true, this::clickLike);
        route("POST", "OpenMouth/upload", true, this::openMouthUpload);
        for (Map.Entry<String, JsonObject> e : materialContents.entrySet()) {
            JsonObject pages = e.getValue().has("old_preview") ? e.getValue().getAsJsonObject("old_preview") : new JsonObject();
            for (String key : new String[]{"mainurl", "backurl"}) {
                if (pages.has(key)) {
                    endpoints.put("/" + str(pages, key), new Endpoint("GET", false, c -> materialPdf(e.getKey())));
                }
            }
        }
        for (String mid : h5Classes.keySet()) {
            endpoints.put(H5_CLASS_PATH + mid + ".zip", new Endpoint("GET", false, c -> new Reply(200, "application/zip", h5Classes.get(mid), 0)));
        }

        // ---- learning web pages: in-app web page (teacher page), homework and interactive preview events ----
        route("POST", "PcStudents/saveLessonEvents", true, this::saveLessonEvents);
        for (JsonObject teacher : teachers) {
            endpoints.put(TEACHER_PAGE_PATH + str(teacher, "tid"), new Endpoint("GET", false, c -> teacherPage(teacher)));
        }
        String[][] pages = {{"homework_url", "Homework"}, {"preview_url", "Interactive preview"},
                {"cmc_url", "Go-out test (CMC)"}};
        for (Map.Entry<String, JsonObject> e : materialContents.entrySet()) {
            for (String[] page : pages) {
                if (e.getValue().has(page[0])) {
                    endpoints.put("/" + str(e.getValue(), page[0]), new Endpoint("GET", false,
                            c -> lessonPage(e.getKey(), page[1])));
                }
            }
        }

        // ---- background parts: the self-update's APK (the releases published later add theirs in release) ----
        for (JsonObject r : appReleases) {
            apkEndpoint(r);
        }
        // ... the log service's web tracking (Apis.sendLogToALiServer, at ApisInterface.Api.ABSOLUTE_PATH_LOG_TRACKING_APP)
        endpoints.put(LOG_TRACKING_PATH, new Endpoint("GET", false, this::logTracking));
        // ... and each medal's voice, read in its introduction (the medal book plays it)
        for (JsonObject medal : medals) {
            endpoints.put(MEDAL_VOICE_PATH + str(medal, "sub_medal_type") + ".wav",
                    new Endpoint("GET", false, c -> medalVoice(medal)));
        }

        // ---- material previews and micro class (the lesson's PDFs, videos, voices, micro lessons) ----
        fillPreviews(seed);
        route("POST", "PcStudents/getMicroLesson", true, this::microLesson);
        for (Map.Entry<String, JsonElement> pdf : pdfPages.entrySet()) {
            endpoints.put("/" + pdf.getKey(), new Endpoint("GET", false,
                    c -> pdf(pdf.getKey(), pdf.getValue().getAsInt(), 842, 595)));
        }
        for (JsonObject voice : previewVoices) {
            endpoints.put(VOICE_PATH + str(voice, "id") + ".mp3", new Endpoint("GET", false, c -> materialVideo(voice)));
        }
        for (JsonObject micro : microLessons) {
            endpoints.put(MICRO_PATH + str(micro, "mid") + ".mp4", new Endpoint("GET", false, c -> materialVideo(micro)));
            endpoints.put(MICRO_PATH + str(micro, "mid") + ".png", new Endpoint("GET", false,
                    c -> new Reply(200, "image/png", Png.banner(64, 36, 0x3A7BD5), 0)));
        }

        // ---- live class: the student's rating of the teacher at the end of class ----
        route("POST", "PcClass/saveComment", true, this::saveComment);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
    }

    /** Root for ApisInterface.ApiBaseUrlConfig.setURL, e.g. "http://127.0.0.1:41234/" (ends with "/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void route(String method, String path, boolean needsLogin, Handler handler) {
        endpoints.put(PREFIX + path, new Endpoint(method, needsLogin, handler));
    }

    /**
     * Where seed.json is read from, first found wins:
     * 1. the file named by the system property backend.seed;
     * 2. the class path, beside this class (backend/seed.json), if a build copies it there;
     * 3. stubs/backend/seed.json under the working directory or one of its parents. Maven compiles
     *    stubs/ as a source root and does not copy resources from it, but Maven, surefire and the
     *    start command run from the project root, so this finds the file shipped beside the source.
     */
    static JsonObject loadSeed() throws IOException {
        String property = System.getProperty("backend.seed");
        if (property != null && !property.trim().isEmpty()) {
            return parse(Files.newInputStream(Paths.get(property.trim())));
        }
        InputStream resource = Backend.class.getResourceAsStream("seed.json");
        if (resource != null) {
            return parse(resource);
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs").resolve("backend").resolve("seed.json");
            if (Files.isRegularFile(candidate)) {
                return parse(Files.newInputStream(candidate));
            }
        }
        throw new IOException("seed.json not found: set -Dbackend.seed=<path>, put backend/seed.json on the "
                + "class path, or run from the project root (stubs/backend/seed.json)");
    }

    private static JsonObject parse(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void fill(JsonObject seed) {
        for (JsonElement e : array(seed, "students")) {
            JsonObject o = e.getAsJsonObject();
            Student s = new Student();
            s.id = str(o, "id");
            s.mobile = str(o, "mobile");
            s.email = str(o, "email");
            s.nickname = str(o, "nickname");
            s.birthday = str(o, "birthday");
            s.source = str(o, "source");
            s.sdkType = str(o, "sdk_type").isEmpty() ? "1" : str(o, "sdk_type");
            s.avatar = str(o, "avatar");
            s.passwordMd5 = md5(str(o, "password"));
            students.put(s.id, s);
            try {
                nextStudentId = Math.max(nextStudentId, Long.parseLong(s.id) + 1);
            } catch (NumberFormatException ignored) {
                // ids need not be numbers
            }
        }
        addObjects(teachers, seed, "teachers");
        addObjects(materials, seed, "materials");
        addObjects(classes, seed, "classes");
        addObjects(bgImages, seed, "bg_images");
        if (seed.has("day_hours")) {
            dayFromHour = seed.getAsJsonObject("day_hours").get("from").getAsInt();
            dayToHour = seed.getAsJsonObject("day_hours").get("to").getAsInt();
        }
        for (JsonElement e : array(seed, "mqtt_list")) {
            mqttList.add(e.getAsString());
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** Adds the objects of the seed's array under this key (none where it has no such array). */
    private static void addObjects(List<JsonObject> to, JsonObject seed, String key) {
        for (JsonElement e : array(seed, key)) {
            to.add(e.getAsJsonObject());
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().normalize().getPath();
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                reply = "GET".equals(exchange.getRequestMethod()) && path.startsWith("/static/bg/")
                        ? backgroundPicture(path.substring("/static/bg/".length()))
                        : text(404, "no such path: " + path);
            } else if (!endpoint.method.equals(exchange.getRequestMethod())) {
                reply = text(405, "use " + endpoint.method + " for " + path);
            } else {
                Call call = new Call(readParams(exchange));
                call.body = (byte[]) exchange.getAttribute(BODY_ATTRIBUTE);
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                call.contentType = contentType == null ? "" : contentType;
                synchronized (lock) {
                    Session session = findSession(exchange);
                    if (endpoint.needsLogin) {
                        if (session == null || session.userId == null || !students.containsKey(session.userId)) {
                            reply = envelope(RELOGIN, "登录已过期，请重新登录", null);
                        } else {
                            call.session = session;
                            reply = endpoint.handler.handle(call);
                        }
                    } else {
                        if (session == null) {
                            session = new Session(newToken());
                            sessions.put(session.id, session);
                            // With a Domain, as the real server sends it: the phone's login
                            // (flutter/module/LoginModule) keeps only cookies whose Domain is in
                            // the base URL.
                            exchange.getResponseHeaders().add("Set-Cookie",
                                    SESSION_COOKIE + "=" + session.id + "; Path=/; Domain=127.0.0.1; HttpOnly");
                        }
                        call.session = session;
                        reply = endpoint.handler.handle(call);
                    }
                }
            }
        } catch (Exception e) {
            reply = text(500, "backend error: " + e);
        }
        if (LOG) {
            System.err.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + " -> " + reply.status + (reply.code != 0 ? " errorCode " + reply.code : ""));
        }
        if (reply.status == 200 && reply.code == 0 && "GET".equals(exchange.getRequestMethod())) {
            reply = part(reply, exchange);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    private static final Pattern BYTE_RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /**
     * A file asked for by one byte range (the downloader's first request asks for bytes=0-0 to learn the size from
     * Content-Range): 206 with that part, 416 where the range lies past the end; whole (200) without a Range.
     */
    private static Reply part(Reply whole, HttpExchange exchange) {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : BYTE_RANGE.matcher(range.trim());
        if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
            return whole;
        }
        long total = whole.body.length;
        long from = m.group(1).isEmpty() ? Math.max(0, total - Long.parseLong(m.group(2))) : Long.parseLong(m.group(1));
        long to = m.group(1).isEmpty() || m.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Long.parseLong(m.group(2)));
        if (from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
            return new Reply(416, whole.contentType, new byte[0], 0);
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        return new Reply(206, whole.contentType, Arrays.copyOfRange(whole.body, (int) from, (int) to + 1), 0);
    }

    /** Query string plus a form body (the app's RequestParams post as x-www-form-urlencoded, UTF-8). */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        exchange.setAttribute(BODY_ATTRIBUTE, body);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The first PHPSESSID in the Cookie headers that this server knows, or null. */
    private Session findSession(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(SESSION_COOKIE)) {
                    Session s = sessions.get(part.substring(eq + 1).trim());
                    if (s != null) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    private Reply envelope(int code, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errorCode", code);
        body.put("errorMsg", message);
        body.put("data", data);
        return json(body, code);
    }

    private Reply fail(String message) {
        return envelope(FAILED, message, null);
    }

    private Reply json(Object body, int code) {
        return new Reply(200, "application/json; charset=utf-8",
                gson.toJson(body).getBytes(StandardCharsets.UTF_8), code);
    }

    private static Reply text(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8), 0);
    }

    // ------------------------------------------------------------------ endpoints

    /** PcStudents/login: username (mobile, or e-mail if it has "@"), password (MD5 hex, as the app sends). */
    private Reply login(Call c) {
        String username = c.p("username");
        String password = c.p("password");
        if (username.isEmpty()) {
            return fail("请输入手机号");
        }
        if (password.isEmpty()) {
            return fail("请输入密码");
        }
        Student student = username.contains("@") ? byEmail(username) : byMobile(username);
        if (student == null) {
            return envelope(NO_USER, "用户不存在", null);
        }
        if (!password.equalsIgnoreCase(student.passwordMd5)) {
            return fail("密码错误，请重新输入");
        }
        student.deviceId = c.p("deviceId");
        seenWith(student, c);
        return signIn(c.session, student);
    }

    /** PcStudents/loginBySms: verify = the SMS code sent by Sms/sendVerificationCode4Login in this session. */
    private Reply loginBySms(Call c) {
        Session s = c.session;
        String code = c.p("verify");
        if (!"login".equals(s.smsPurpose) || s.smsMobile == null) {
            return fail("请先获取短信验证码");
        }
        if (code.isEmpty()) {
            return fail("请输入短信验证码");
        }
        if (!smsMatches(s.smsMobile, "login", code)) {
            return fail("短信验证码错误或已过期");
        }
        smsCodes.remove(s.smsMobile);
        Student student = byMobile(s.smsMobile);
        if (student == null) {
            return envelope(NO_USER, "用户不存在", null);
        }
        seenWith(student, c);
        return signIn(s, student);
    }

    /** Sms/sendVerificationCode4Login: mobile, verify = the captcha of this session's Public/verify image. */
    private Reply sendVerificationCode4Login(Call c) {
        return smsToRegistered(c, "login");
    }

    /** mobile (registered), verify (this session's captcha): starts the session's SMS flow for purpose. */
    private Reply smsToRegistered(Call c, String purpose) {
        Session s = c.session;
        String mobile = c.p("mobile");
        if (!isMobile(mobile)) {
            return fail("请输入正确的手机号");
        }
        if (!captchaMatches(s, c.p("verify"))) {
            return fail("图形验证码错误");
        }
        if (byMobile(mobile) == null) {
            return fail("该手机号未注册");
        }
        s.captcha = null;
        s.clearSmsFlow();
        s.smsPurpose = purpose;
        s.smsMobile = mobile;
        sendSms(mobile, purpose);
        return envelope(OK, "验证码已发送", null);
    }

    /** Public/verify: a new 4-digit captcha for this session, as a PNG. */
    private Reply verifyImage(Call c) {
        String code = String.format("%04d", random.nextInt(10000));
        c.session.captcha = code;
        lastCaptcha = code;
        return new Reply(200, "image/png", Png.captcha(code, random), 0);
    }

    /**
     * PcStudents/getAppBgImgs: the background of the season that today falls in (bg_images of the
     * seed), day or night picture by the hour; data is null when no season covers today.
     */
    private Reply getAppBgImages(Call c) {
        LocalDateTime now = LocalDateTime.now(clock);
        JsonObject season = seasonOf(MonthDay.from(now));
        if (season == null) {
            return envelope(OK, "", null);
        }
        boolean day = now.getHour() >= dayFromHour && now.getHour() < dayToHour;
        String stem = baseUrl() + "static/bg/" + str(season, "name") + (day ? "_day_" : "_night_");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("1920*1200", stem + "1920x1200.png");
        data.put("2048*1536", stem + "2048x1536.png");
        data.put("2048*1380", stem + "2048x1380.png");
        data.put("is_day", day ? "1" : "0");
        return envelope(OK, "", data);
    }

    /** PcStudents/regCheck: mobile, birthday ("yyyy-MM"), verify (captcha), tjm (recommend code). Sends the SMS code. */
    private Reply regCheck(Call c) {
        Session s = c.session;
        String mobile = c.p("mobile");
        if (!isMobile(mobile)) {
            return fail("请输入正确的手机号");
        }
        if (!captchaMatches(s, c.p("verify"))) {
            return fail("图形验证码错误");
        }
        String birthday = c.p("birthday");
        if (!birthday.matches("\\d{4}-\\d{1,2}")) {
            return fail("请选择出生年月");
        }
        if (byMobile(mobile) != null) {
            return fail("该手机号已注册，请直接登录");
        }
        s.captcha = null;
        s.clearSmsFlow();
        s.smsPurpose = "reg";
        s.smsMobile = mobile;
        s.regBirthday = birthday;
        s.regRecommender = c.p("tjm");
        sendSms(mobile, "reg");
        return envelope(OK, "验证码已发送", null);
    }

    /** PcStudents/resend: mobile, action "reg" or "reset_pwd"; a new code for the flow this session started. */
    private Reply resend(Call c) {
        Session s = c.session;
        String action = c.p("action");
        String mobile = c.p("mobile");
        if (!"reg".equals(action) && !"reset_pwd".equals(action)) {
            return fail("未知的操作");
        }
        if (!action.equals(s.smsPurpose) || !mobile.equals(s.smsMobile)) {
            return fail("请返回上一步重新验证手机号");
        }
        boolean registered = byMobile(mobile) != null;
        if ("reg".equals(action) && registered) {
            return fail("该手机号已注册，请直接登录");
        }
        if ("reset_pwd".equals(action) && !registered) {
            return fail("该手机号未注册");
        }
        sendSms(mobile, action);
        return envelope(OK, "验证码已发送", null);
    }

    /** PcStudents/regSubmit: password (MD5), verify (SMS code), know_us (channel); mobile from regCheck. */
    private Reply regSubmit(Call c) {
        Session s = c.session;
        String refusal = smsStepRefusal(c, "reg");
        if (refusal != null) {
            return fail(refusal);
        }
        String password = c.p("password");
        if (byMobile(s.smsMobile) != null) {
            return fail("该手机号已注册，请直接登录");
        }
        Student student = new Student();
        student.id = String.valueOf(nextStudentId++);
        student.mobile = s.smsMobile;
        student.email = "";
        student.nickname = "学员" + s.smsMobile.substring(s.smsMobile.length() - 4);
        student.birthday = s.regBirthday;
        student.source = c.p("source");
        student.sdkType = "1";
        student.avatar = "";
        student.channel = c.p("know_us");
        student.recommender = s.regRecommender;
        student.passwordMd5 = password.toLowerCase();
        students.put(student.id, student);
        smsCodes.remove(s.smsMobile);
        s.clearSmsFlow();
        return envelope(OK, "注册成功", null);
    }

    /**
     * The checks of a step that ends an SMS flow (regSubmit, resetPasswordSubmit): this session's flow is for
     * purpose, verify is its SMS code, password is an MD5. The refusal's message, or null.
     */
    private String smsStepRefusal(Call c, String purpose) {
        Session s = c.session;
        if (!purpose.equals(s.smsPurpose) || s.smsMobile == null) {
            return "请返回上一步重新验证手机号";
        }
        String code = c.p("verify");
        if (code.isEmpty()) {
            return "请输入短信验证码";
        }
        if (!smsMatches(s.smsMobile, purpose, code)) {
            return "短信验证码错误或已过期";
        }
        if (!c.p("password").matches("[0-9a-fA-F]{32}")) {
            return "密码格式不正确";
        }
        return null;
    }

    /** PcStudents/resetPasswordPrepare: mobile, verify (captcha). Sends the SMS code. */
    private Reply resetPasswordPrepare(Call c) {
        return smsToRegistered(c, "reset_pwd");
    }

    /**
     * PcStudents/resetPasswordSubmit: password (MD5), verify (SMS code); mobile from
     * resetPasswordPrepare. Sessions signed in to that account are signed out.
     */
    private Reply resetPasswordSubmit(Call c) {
        Session s = c.session;
        String refusal = smsStepRefusal(c, "reset_pwd");
        if (refusal != null) {
            return fail(refusal);
        }
        String password = c.p("password");
        Student student = byMobile(s.smsMobile);
        if (student == null) {
            return fail("该手机号未注册");
        }
        student.passwordMd5 = password.toLowerCase();
        for (Session other : sessions.values()) {
            if (student.id.equals(other.userId)) {
                other.userId = null;
            }
        }
        smsCodes.remove(s.smsMobile);
        s.clearSmsFlow();
        return envelope(OK, "密码修改成功", null);
    }

    /** PcStudents/updateVersion (signed in): os, version, source of the app the student uses now. */
    private Reply updateVersion(Call c) {
        Student student = students.get(c.session.userId);
        seenWith(student, c);
        return envelope(OK, "", null);
    }

    /**
     * mobile/Public/getUserMobile (uploadMobileToServer; the app names a fixed host for it): keeps the
     * number typed on the register screen. Its fields sit on the top level (MobileUploadToServerEntity).
     */
    private Reply uploadMobile(Call c) {
        String mobile = c.p("mobile");
        Map<String, Object> body = new LinkedHashMap<>();
        if (!isMobile(mobile)) {
            body.put("errorCode", FAILED);
            body.put("errorMsg", "手机号格式不正确");
            body.put("status", "0");
            body.put("info", "手机号格式不正确");
            body.put("url", "");
            body.put("act", "");
            return json(body, FAILED);
        }
        uploadedMobiles.add(mobile);
        boolean registered = byMobile(mobile) != null;
        body.put("errorCode", OK);
        body.put("errorMsg", "");
        body.put("status", "1");
        body.put("info", registered ? "该手机号已注册" : "已记录");
        body.put("url", "");
        body.put("act", registered ? "login" : "reg");
        return json(body, OK);
    }

    /** /static/bg/{season}_{day|night}_{W}x{H}.png: the pictures getAppBgImgs hands out (small, same ratio). */
    private Reply backgroundPicture(String name) {
        Matcher m = Pattern.compile("([A-Za-z0-9]+)_(day|night)_(\\d{2,4})x(\\d{2,4})\\.png").matcher(name);
        if (!m.matches()) {
            return text(404, "no such picture");
        }
        JsonObject season = null;
        synchronized (lock) {
            for (JsonObject o : bgImages) {
                if (str(o, "name").equals(m.group(1))) {
                    season = o;
                }
            }
        }
        if (season == null) {
            return text(404, "no such picture");
        }
        int color = Integer.parseInt(str(season, "day".equals(m.group(2)) ? "day_color" : "night_color"), 16);
        int width = Math.max(1, Integer.parseInt(m.group(3)) / 16);
        int height = Math.max(1, Integer.parseInt(m.group(4)) / 16);
        return new Reply(200, "image/png", Png.banner(width, height, color), 0);
    }

    // ------------------------------------------------------------------ store helpers

    private Reply signIn(Session session, Student student) {
        session.userId = student.id;
        session.clearSmsFlow();
        Map<String, Object> agora = new LinkedHashMap<>();
        agora.put("sig_key", newToken());
        agora.put("expired_time", clock.millis() / 1000 + 24 * 3600);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", student.id);
        user.put("nickname", student.nickname);
        user.put("skype", "");
        user.put("qq", "");
        user.put("mobile", student.mobile);
        user.put("email", student.email);
        user.put("avatar", student.avatar);
        user.put("source", student.source);
        user.put("sdk_type", student.sdkType);
        user.put("agorainfo", agora);
        user.put("mqtt_list", new ArrayList<>(mqttList));
        return envelope(OK, "登录成功", user);
    }

    private static void seenWith(Student student, Call c) {
        if (!c.p("os").isEmpty()) {
            student.os = c.p("os");
        }
        if (!c.p("version").isEmpty()) {
            student.version = c.p("version");
        }
    }

    private Student byMobile(String mobile) {
        for (Student s : students.values()) {
            if (s.mobile != null && s.mobile.equals(mobile)) {
                return s;
            }
        }
        return null;
    }

    private Student byEmail(String email) {
        for (Student s : students.values()) {
            if (s.email != null && !s.email.isEmpty() && s.email.equalsIgnoreCase(email)) {
                return s;
            }
        }
        return null;
    }

    private JsonObject seasonOf(MonthDay day) {
        for (JsonObject o : bgImages) {
            MonthDay from = MonthDay.parse("--" + str(o, "from"));
            MonthDay to = MonthDay.parse("--" + str(o, "to"));
            boolean inside = from.isAfter(to)
                    ? !day.isBefore(from) || !day.isAfter(to)
                    : !day.isBefore(from) && !day.isAfter(to);
            if (inside) {
                return o;
            }
        }
        return null;
    }

    private static boolean isMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    private static boolean captchaMatches(Session s, String input) {
        return s.captcha != null && !input.isEmpty() && s.captcha.equalsIgnoreCase(input);
    }

    /** "Sends" an SMS: no message leaves the machine, the code is kept for the check and for lastSmsCode. */
    private void sendSms(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, new SmsCode(purpose, code, clock.millis() + SMS_TTL_MILLIS));
    }

    private boolean smsMatches(String mobile, String purpose, String code) {
        SmsCode sent = smsCodes.get(mobile);
        return sent != null && sent.purpose.equals(purpose) && sent.code.equals(code) && clock.millis() <= sent.expiresAt;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Lower-case hex MD5 of the UTF-8 text, the same as the app's TransformUtil.getMD5. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ hooks for tests

    /** The last SMS code "sent" to this number (login, register or reset), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (lock) {
            SmsCode sent = smsCodes.get(mobile);
            return sent == null ? null : sent.code;
        }
    }

    /** The code drawn on the last captcha image served (any session), or null. */
    public String lastCaptchaCode() {
        synchronized (lock) {
            return lastCaptcha;
        }
    }

    /** The captcha this session must type, or null. */
    public String captchaCode(String sessionId) {
        synchronized (lock) {
            Session s = sessions.get(sessionId);
            return s == null ? null : s.captcha;
        }
    }

    /** The id of the student signed in on this session, or null. */
    public String userOfSession(String sessionId) {
        synchronized (lock) {
            Session s = sessions.get(sessionId);
            return s == null ? null : s.userId;
        }
    }

    /** A snapshot of the account with this mobile, or null. */
    public Student student(String mobile) {
        synchronized (lock) {
            Student s = byMobile(mobile);
            return s == null ? null : s.copy();
        }
    }

    /** Whether the account with this mobile has this (plain) password now. */
    public boolean passwordIs(String mobile, String plainPassword) {
        synchronized (lock) {
            Student s = byMobile(mobile);
            return s != null && s.passwordMd5.equals(md5(plainPassword));
        }
    }

    /** Numbers received by mobile/Public/getUserMobile, in order. */
    public List<String> uploadedMobiles() {
        synchronized (lock) {
            return new ArrayList<>(uploadedMobiles);
        }
    }

    /** Forgets every session, as a server restart would: the app's cookie is no longer known. */
    public void forgetSessions() {
        synchronized (lock) {
            sessions.clear();
        }
    }

    /** MQTT broker addresses ("host:port") handed out in the login answer (default: seed, or -Dbackend.mqtt). */
    public void setMqttList(List<String> addresses) {
        synchronized (lock) {
            mqttList = new ArrayList<>(addresses);
        }
    }

    /** The clock behind day/night, seasons and SMS expiry. */
    public void setClock(Clock clock) {
        synchronized (lock) {
            this.clock = clock;
        }
    }

    /** Runs it alone, e.g. for a look with curl: prints the base URL and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        Backend backend = start();
        System.out.println(backend.baseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ phone path (Flutter method channel)

    /** Paths of the slide captcha's api_1 / api_2, which the Dart side hands to kGt3VerificationInit. */
    public static final String GEETEST_REGISTER_PATH = "/gt/register-slide";
    public static final String GEETEST_VALIDATE_PATH = "/gt/validate-slide";
    static final String HOME_PICTURE_PATH = "/static/home/";

    /** The phone home picture set (seed "app_route_config"): secretary, pics {name, width, height, color}. */
    private String homeSecretary = "";
    private final List<JsonObject> homePictures = new ArrayList<>();
    private String geetestId = "";
    /** Videos of the teaching materials (seed "material_videos"): id, mid, name, seconds. */
    private final List<JsonObject> materialVideos = new ArrayList<>();
    static final String MATERIAL_VIDEO_PATH = "/static/video/";
    /** Challenges handed out by api_1; true once one was used in api_2. */
    private final Map<String, Boolean> geetestChallenges = new LinkedHashMap<>();
    private final List<LogUpload> logUploads = new ArrayList<>();

    /** One log archive received by Public/pcLogUpload. */
    public static final class LogUpload {
        public final String userId;
        public final String source;
        public final String fileName;
        /** The files inside the archive, by name, with their text. */
        public final Map<String, String> entries;

        LogUpload(String userId, String source, String fileName, Map<String, String> entries) {
            this.userId = userId;
            this.source = source;
            this.fileName = fileName;
            this.entries = entries;
        }
    }

    private void fillPhone(JsonObject seed) {
        if (seed.has("app_route_config")) {
            JsonObject config = seed.getAsJsonObject("app_route_config");
            homeSecretary = str(config, "secretary");
            for (JsonElement e : array(config, "pics")) {
                homePictures.add(e.getAsJsonObject());
            }
        }
        // Steps a student has already done in a lesson (seed "lesson_steps"), by student id + "/" + class id.
        if (seed.has("lesson_steps")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("lesson_steps").entrySet()) {
                for (JsonElement step : e.getValue().getAsJsonArray()) {
                    lessonSteps.computeIfAbsent(e.getKey(), k -> new java.util.HashSet<>()).add(step.getAsString());
                }
            }
        }
        geetestId = str(seed, "geetest_id");
        addObjects(materialVideos, seed, "material_videos");
    }

    /** Address of a material video (material_videos) as the class list hands it to the app. */
    public String materialVideoUrl(String videoId) {
        return baseUrl() + MATERIAL_VIDEO_PATH.substring(1) + videoId + ".mp4";
    }

    /**
     * /static/video/{id}.mp4: no real video is kept here; the body is an MP4 file-type box followed by
     * one byte per 1/1000 s of the video's length, so its size follows the seed.
     */
    private Reply materialVideo(JsonObject video) {
        byte[] body = new byte[24 + video.get("seconds").getAsInt() * 1000];
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, body, 0, ftyp.length);
        return new Reply(200, "video/mp4", body, 0);
    }

    /** Public/getAppRouteConfig: the phone home picture (served under /static/home/) and its text. */
    private Reply appRouteConfig(Call c) {
        List<Map<String, Object>> pics = new ArrayList<>();
        for (JsonObject picture : homePictures) {
            int width = picture.get("width").getAsInt();
            int height = picture.get("height").getAsInt();
            Map<String, Object> pic = new LinkedHashMap<>();
            pic.put("src", baseUrl() + HOME_PICTURE_PATH.substring(1) + str(picture, "name") + ".png");
            pic.put("size", width + "*" + height);
            pic.put("name", str(picture, "name"));
            pic.put("size_ratio", String.format(java.util.Locale.US, "%.2f", width / (double) height));
            pics.add(pic);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("secretary", homeSecretary);
        data.put("pics", pics);
        return envelope(OK, "", data);
    }

    /** /static/home/{name}.png: a small one-colour picture of the home picture's proportions. */
    private Reply homePicture(JsonObject picture) {
        int color = Integer.parseInt(str(picture, "color"), 16);
        int width = Math.max(1, picture.get("width").getAsInt() / 16);
        int height = Math.max(1, picture.get("height").getAsInt() / 16);
        return new Reply(200, "image/png", Png.banner(width, height, color), 0);
    }

    /** Public/pcLogUpload (multipart): appLog (a zip of log files), user_id, time, source. Keeps its files with their text. */
    private Reply logUpload(Call c) throws IOException {
        Map<String, Part> parts = multipart(c);
        Part log = parts.get("appLog");
        if (log == null || log.fileName == null || log.content.length == 0) {
            return fail("appLog is missing");
        }
        if (!parts.containsKey("user_id") || !students.containsKey(parts.get("user_id").text())) {
            return fail("user_id is unknown");
        }
        Map<String, String> entries = new LinkedHashMap<>();
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(log.content))) {
            for (java.util.zip.ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        if (entries.isEmpty()) {
            return fail("appLog is not a zip archive");
        }
        logUploads.add(new LogUpload(parts.get("user_id").text(),
                parts.containsKey("source") ? parts.get("source").text() : "", log.fileName, entries));
        return envelope(OK, "", null);
    }

    /** api_1 of the slide captcha: a new challenge for this captcha id, in Geetest's register answer. */
    private Reply geetestRegister(Call c) {
        String challenge = newToken();
        geetestChallenges.put(challenge, false);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", 1);
        body.put("gt", geetestId);
        body.put("challenge", challenge);
        body.put("new_captcha", true);
        return json(body, 0);
    }

    /**
     * api_2 of the slide captcha: geetest_challenge, geetest_validate, geetest_seccode (a JSON body,
     * as VerificationModule posts it, or a form). Passes once for a challenge handed out by api_1.
     */
    private Reply geetestValidate(Call c) {
        Map<String, String> answer = new HashMap<>(c.params);
        if (c.contentType.toLowerCase().contains("json") && c.body.length > 0) {
            JsonObject o = JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                answer.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            }
        }
        String challenge = answer.getOrDefault("geetest_challenge", "");
        boolean passed = Boolean.FALSE.equals(geetestChallenges.get(challenge))
                && !answer.getOrDefault("geetest_validate", "").isEmpty()
                && !answer.getOrDefault("geetest_seccode", "").isEmpty();
        if (passed) {
            geetestChallenges.put(challenge, true);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", passed ? "success" : "fail");
        return json(body, 0);
    }

    /** One part of a multipart/form-data body. */
    private static final class Part {
        final String fileName;
        final byte[] content;

        Part(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        String text() {
            return new String(content, StandardCharsets.UTF_8).trim();
        }
    }

    private static Map<String, Part> multipart(Call c) {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(c.contentType);
        if (!c.contentType.toLowerCase().startsWith("multipart/form-data") || !boundary.find()) {
            return parts;
        }
        // ISO-8859-1 keeps every byte as one char, so file contents survive the split.
        String body = new String(c.body, StandardCharsets.ISO_8859_1);
        for (String chunk : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int headerEnd = chunk.indexOf("\r\n\r\n");
            if (chunk.startsWith("--") || headerEnd < 0) {
                continue;
            }
            String headers = chunk.substring(0, headerEnd);
            String content = chunk.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Part(file.find() ? file.group(1) : null,
                        content.getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
        return parts;
    }

    /** How many captcha challenges api_1 has handed out. */
    public int geetestChallengesIssued() {
        synchronized (lock) {
            return geetestChallenges.size();
        }
    }

    /** Log archives received by Public/pcLogUpload, in order. */
    public List<LogUpload> logUploads() {
        synchronized (lock) {
            return new ArrayList<>(logUploads);
        }
    }

    // ------------------------------------------------------------------ pad home
    // Home shell (update check, booking quota, server time, config), today's class page, the
    // class schedule (upcoming, finished, make-up), cancelling a class, medals and the cartoon
    // practice. Seed keys: material_contents (the steps a material offers: old_preview, micro_lesson, preview_url,
    // homework_url, cmc_url), makeup_lessons, lesson_packages, app_releases, app_config, medals, medal_awards,
    // cartoon_themes, cartoon_units. A class of the seed may be a device-testing trial class ("is_web_test").

    /** A class lasts 25 minutes; it can be entered from 30 minutes before its start. */
    private static final long CLASS_MILLIS = 25 * 60 * 1000L;
    private static final long ENTER_BEFORE_MILLIS = 30 * 60 * 1000L;
    /** No cancelling within 2 hours of the start. */
    private static final long CANCEL_LIMIT_MILLIS = 2 * 60 * 60 * 1000L;

    private final Map<String, JsonObject> materialContents = new HashMap<>();
    private final List<JsonObject> makeupLessons = new ArrayList<>();
    private final Map<String, Integer> lessonPackages = new HashMap<>();
    private final List<JsonObject> appReleases = new ArrayList<>();
    private final Map<String, JsonElement> appConfig = new HashMap<>();
    private final List<JsonObject> medals = new ArrayList<>();
    private final List<JsonObject> medalAwards = new ArrayList<>();
    private final List<JsonObject> cartoonThemes = new ArrayList<>();
    private final List<JsonObject> cartoonUnits = new ArrayList<>();
    /** Steps of a lesson a student has done ("micro_lesson", "old_preview"), by student id + "/" + class id. */
    private final Map<String, java.util.Set<String>> lessonSteps = new HashMap<>();
    /** Cartoon practice tokens handed out, token -> student id. */
    private final Map<String, String> cartoonTokens = new HashMap<>();
    private long nextClassId = 48001;

    private void fillPadHome(JsonObject seed) {
        JsonObject contents = seed.has("material_contents") ? seed.getAsJsonObject("material_contents") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : contents.entrySet()) {
            materialContents.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        addObjects(makeupLessons, seed, "makeup_lessons");
        JsonObject packages = seed.has("lesson_packages") ? seed.getAsJsonObject("lesson_packages") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : packages.entrySet()) {
            lessonPackages.put(e.getKey(), e.getValue().getAsInt());
        }
        addObjects(appReleases, seed, "app_releases");
        JsonObject config = seed.has("app_config") ? seed.getAsJsonObject("app_config") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : config.entrySet()) {
            appConfig.put(e.getKey(), e.getValue());
        }
        addObjects(medals, seed, "medals");
        addObjects(medalAwards, seed, "medal_awards");
        addObjects(cartoonThemes, seed, "cartoon_themes");
        addObjects(cartoonUnits, seed, "cartoon_units");
        // The pictures named above (covers, cartoon pictures) are served as plain placeholders.
        List<String> pictures = new ArrayList<>();
        for (JsonObject content : materialContents.values()) {
            pictures.add(str(content, "cover"));
        }
        for (JsonObject o : cartoonThemes) {
            pictures.addAll(Arrays.asList(str(o, "pad_banner"), str(o, "banner_pic"), str(o, "entry_pic")));
        }
        for (JsonObject o : cartoonUnits) {
            pictures.addAll(Arrays.asList(str(o, "entry_pic"), str(o, "horizontal_pic")));
        }
        for (String path : pictures) {
            if (!path.isEmpty()) {
                int color = 0x808080 | (path.hashCode() & 0x7f7f7f);
                endpoints.put("/" + path, new Endpoint("GET", false,
                        c -> new Reply(200, "image/png", Png.banner(64, 40, color), 0)));
            }
        }
    }

    /** PcStudents/checkUserCanBookCls: a student may book while the lesson package has classes left. */
    private Reply checkUserCanBookCls(Call c) {
        String sid = c.session.userId;
        Integer total = lessonPackages.get(sid);
        int left = total == null ? 0 : total - (int) classesOf(sid).stream().count();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("can_book_cls", left > 0);
        data.put("current_left_cls_nums", String.valueOf(Math.max(left, 0)));
        return envelope(OK, "", data);
    }

    /** Public/pcNewUpdate (GET): the latest release for the app's source, null data when there is none. */
    private Reply appUpdate(Call c) {
        JsonObject latest = null;
        for (JsonObject r : appReleases) {
            if (str(r, "source").equals(c.p("source"))
                    && (latest == null || r.get("LatestVer").getAsInt() > latest.get("LatestVer").getAsInt())) {
                latest = r;
            }
        }
        if (latest == null) {
            return envelope(OK, "", null);
        }
        JsonObject data = latest.deepCopy();
        data.remove("source");
        data.addProperty("DownLoadMainUrl", baseUrl() + "static/apk/" + str(latest, "LatestVer") + ".apk");
        data.addProperty("DownLoadBackupUrl", baseUrl() + "static/apk/" + str(latest, "LatestVer") + ".apk");
        return envelope(OK, "", data);
    }

    /** Time/now: the server clock beside the client's, for the app's clock offset. */
    private Reply timeNow(Call c) {
        long received = clock.millis();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("client_local_ts", parseLong(c.p("client_local_ts"), received));
        data.put("server_local_ts", received);
        data.put("server_delay", clock.millis() - received);
        return envelope(OK, "", data);
    }

    /** Config/getByKey (GET): keys (comma separated); data holds each known key with its value. */
    private Reply configByKey(Call c) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : c.p("keys").split(",")) {
            if (appConfig.containsKey(key.trim())) {
                data.put(key.trim(), appConfig.get(key.trim()));
            }
        }
        if (data.isEmpty()) {
            return fail("没有这个配置");
        }
        return envelope(OK, "", data);
    }

    /** PcStudents/getLessonCloseLoopState: class_id, is_makeup; the steps done for that lesson. */
    private Reply lessonCloseLoopState(Call c) {
        String sid = c.session.userId;
        JsonObject lesson = "1".equals(c.p("is_makeup")) ? makeupLesson(sid, c.p("class_id")) : classOf(sid, c.p("class_id"));
        if (lesson == null) {
            return fail("课程不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("lesson_state", lessonState(sid, lesson));
        data.put("lesson_final_state", lessonFinished(sid, lesson));
        return envelope(OK, "", data);
    }

    /** PcStudents/getHomePageData: the upcoming lessons (next first), trial lessons among them, the assist modules. */
    private Reply homePageData(Call c) {
        String sid = c.session.userId;
        List<Object> lessons = new ArrayList<>();
        List<Object> testLessons = new ArrayList<>();
        for (JsonObject cls : upcomingOf(sid)) {
            lessons.add(classEntity(sid, cls));
            if ("1".equals(str(cls, "type"))) {
                testLessons.add(classEntity(sid, cls));
            }
        }
        Map<String, Object> modules = new LinkedHashMap<>();
        for (String module : new String[]{"live", "stories", "rear", "phonics", "songs"}) {
            modules.put(module, "1");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("assist_modules", modules);
        data.put("lessons", lessons);
        data.put("test_lessons", testLessons);
        return envelope(OK, "", data);
    }

    /** PcStudents/getOldVersionPreviewMaterials: mid; the material's preview (pages, goals, videos, voices). */
    private Reply oldVersionPreviewMaterials(Call c) {
        JsonObject content = materialContents.get(c.p("mid"));
        if (content == null || !content.has("old_preview")) {
            return fail("该教材没有预习资料");
        }
        JsonObject data = content.getAsJsonObject("old_preview").deepCopy();
        addPreviewFiles(c.p("mid"), data);
        for (String key : new String[]{"mainurl", "backurl", "prev_mdl", "prev_bdl"}) {
            if (data.has(key)) {
                data.addProperty(key, baseUrl() + str(data, key));
            }
        }
        return envelope(OK, "", data);
    }

    /** PcStudents/classList: the student's upcoming classes, soonest first. */
    private Reply classList(Call c) {
        String sid = c.session.userId;
        List<Object> result = new ArrayList<>();
        for (JsonObject cls : upcomingOf(sid)) {
            result.add(classEntity(sid, cls));
        }
        return envelope(OK, "", page(result, 1, Math.max(result.size(), 1)));
    }

    /** PcStudents/classHistory: page, page_size; the finished classes, latest first. */
    private Reply classHistory(Call c) {
        String sid = c.session.userId;
        List<JsonObject> finished = new ArrayList<>();
        for (JsonObject cls : classesOf(sid)) {
            if (!isUpcoming(cls)) {
                finished.add(cls);
            }
        }
        finished.sort((a, b) -> Long.compare(beginMillis(b), beginMillis(a)));
        List<Object> result = new ArrayList<>();
        for (JsonObject cls : finished) {
            result.add(classEntity(sid, cls));
        }
        return envelope(OK, "", page(result, (int) parseLong(c.p("page"), 1), (int) parseLong(c.p("page_size"), 20)));
    }

    /** PcStudents/getMakeUpLessons: page, pagesize; the lessons the student has to make up. */
    private Reply makeUpLessons(Call c) {
        String sid = c.session.userId;
        List<Object> result = new ArrayList<>();
        for (JsonObject lesson : makeupLessons) {
            if (str(lesson, "student_id").equals(sid)) {
                Map<String, Object> entity = classEntity(sid, lesson);
                entity.put("begin_time", "0");
                entity.put("status", lessonFinished(sid, lesson) ? "1" : "0");
                result.add(entity);
            }
        }
        return envelope(OK, "", page(result, (int) parseLong(c.p("page"), 1), (int) parseLong(c.p("pagesize"), 20)));
    }

    /** PcStudents/saveMakeUpEvents: type ("1" micro lesson watched, "2" preview read), class_id of a make-up lesson. */
    private Reply saveMakeUpEvents(Call c) {
        String sid = c.session.userId;
        JsonObject lesson = makeupLesson(sid, c.p("class_id"));
        if (lesson == null) {
            return fail("补课课程不存在");
        }
        String step = "1".equals(c.p("type")) ? "micro_lesson" : "2".equals(c.p("type")) ? "old_preview" : null;
        if (step == null) {
            return fail("未知的事件类型");
        }
        lessonSteps.computeIfAbsent(sid + "/" + str(lesson, "id"), k -> new java.util.HashSet<>()).add(step);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", lessonFinished(sid, lesson) ? "1" : "0");
        return envelope(OK, "", data);
    }

    /** PcClass/cancel: cid; a booked class of the student, refused within 2 hours of its start. */
    private Reply cancelClass(Call c) {
        JsonObject cls = classOf(c.session.userId, c.p("cid"));
        if (cls == null || !isUpcoming(cls)) {
            return fail("课程不存在或已结束");
        }
        if (beginMillis(cls) - clock.millis() < CANCEL_LIMIT_MILLIS) {
            return fail("距离上课不足2小时，不能取消课程");
        }
        cls.addProperty("cancelled", true);
        return envelope(OK, "取消成功", null);
    }

    /**
     * PcClass/classInfo (GET): cid, client_local_ts; what entering a booked class needs: the class with its
     * material pages, the students, the RTC keys and the server clock. From 30 minutes before the start until the end.
     */
    private Reply classInfo(Call c) {
        String sid = c.session.userId;
        JsonObject cls = classOf(sid, c.p("cid"));
        if (cls == null || !isUpcoming(cls)) {
            return fail("课程不存在或已结束");
        }
        long now = clock.millis();
        if (now < beginMillis(cls) - ENTER_BEFORE_MILLIS) {
            return fail("还没到进入教室的时间");
        }
        Map<String, Object> data = classEntity(sid, cls);
        JsonObject content = materialContents.getOrDefault(str(cls, "mid"), new JsonObject());
        JsonObject pages = content.has("old_preview") ? content.getAsJsonObject("old_preview") : new JsonObject();
        @SuppressWarnings("unchecked")
        Map<String, Object> material = new LinkedHashMap<>((Map<String, Object>) data.get("material"));
        material.put("mainurl", pages.has("mainurl") ? baseUrl() + str(pages, "mainurl") : "");
        material.put("backurl", pages.has("backurl") ? baseUrl() + str(pages, "backurl") : "");
        material.put("animation_course", animationCourse(str(cls, "mid")));
        data.put("material", material);
        Map<String, Object> rtc = new LinkedHashMap<>();
        String sdkType = students.get(sid).sdkType;
        rtc.put("rtc_sdk_type", sdkType);
        rtc.put("sig_key", newToken());
        rtc.put("record_key", "");
        rtc.put("media_key", "");
        rtc.put("rtm_token", newToken());
        rtc.put("expired_time", String.valueOf(now / 1000 + 24 * 3600));
        Map<String, Object> agora = new LinkedHashMap<>(rtc);
        agora.remove("rtc_sdk_type");
        agora.put("expired_time", now / 1000 + 24 * 3600);
        data.put("agorainfo", agora);
        boolean served = Arrays.asList(c.p("sdk_list_v2").split(",")).contains(sdkType);
        data.put("rtc_sdk_info", served ? rtc : null);
        data.put("rtc_sdk_info_list", served ? java.util.Collections.singletonList(rtc) : new ArrayList<>());
        Student student = students.get(sid);
        Map<String, Object> me = new LinkedHashMap<>();
        me.put("sid", sid);
        me.put("nickname", student.nickname);
        me.put("pic", student.avatar);
        me.put("palette_type", "1");
        me.put("skype", "");
        me.put("qq", "");
        me.put("like_num", likes.getOrDefault(sid + "/" + str(cls, "id"), 0));
        data.put("students", withClassmates(me, cls));
        data.put("real_begin_time", now >= beginMillis(cls) ? String.valueOf(beginMillis(cls) / 1000) : "");
        data.put("is_commented", commentOf(sid, str(cls, "id")) != null);
        Map<String, Object> clientTime = new LinkedHashMap<>();
        clientTime.put("client_local_ts", parseLong(c.p("client_local_ts"), now));
        clientTime.put("server_local_ts", now);
        clientTime.put("server_delay", clock.millis() - now);
        data.put("cs_ts", clientTime);
        return envelope(OK, "", data);
    }

    /** Reward/getMedalToBePicked: the student's oldest medal not yet picked, with the medal box. */
    private Reply medalToBePicked(Call c) {
        String sid = c.session.userId;
        Map<String, Object> data = new LinkedHashMap<>();
        JsonObject award = null;
        for (JsonObject a : medalAwards) {
            if (str(a, "student_id").equals(sid) && !a.get("picked").getAsBoolean()) {
                award = a;
                break;
            }
        }
        data.put("has_medal", award != null);
        if (award != null) {
            JsonObject medal = medalOf(str(award, "sub_medal_type"));
            JsonObject layer = layerOf(medal, award.get("layer").getAsInt());
            data.put("reward_id", str(award, "reward_id"));
            data.put("medal_type", str(medal, "medal_type"));
            data.put("sub_medal_type", str(medal, "sub_medal_type"));
            data.put("sub_medal_name", str(medal, "title"));
            data.put("medal_style", str(layer, "medal_style"));
            data.put("msg", str(layer, "msg"));
            data.put("is_first_medal", pickedAwards(sid).isEmpty());
            data.put("people_total", String.valueOf(peoplePicked(str(medal, "sub_medal_type"), award.get("layer").getAsInt())));
        }
        data.put("medal_box", medalBox(sid));
        return envelope(OK, "", data);
    }

    /** Reward/pickMedal: reward_id of one of the student's medals not yet picked. */
    private Reply pickMedal(Call c) {
        String sid = c.session.userId;
        for (JsonObject a : medalAwards) {
            if (str(a, "reward_id").equals(c.p("reward_id")) && str(a, "student_id").equals(sid)) {
                if (a.get("picked").getAsBoolean()) {
                    return fail("勋章已经领取过了");
                }
                a.addProperty("picked", true);
                a.addProperty("picked_date", LocalDateTime.now(clock).toLocalDate().toString());
                return envelope(OK, "领取成功", null);
            }
        }
        return fail("没有这枚勋章");
    }

    /** Reward/getPickedMedals: medal_type; each medal of that type with its layers, owned or not. */
    private Reply pickedMedals(Call c) {
        String sid = c.session.userId;
        List<Object> detail = new ArrayList<>();
        boolean hasMedal = false;
        for (JsonObject medal : medals) {
            if (!str(medal, "medal_type").equals(c.p("medal_type"))) {
                continue;
            }
            String type = str(medal, "sub_medal_type");
            int owned = 0;
            List<Object> rules = new ArrayList<>();
            for (JsonElement e : array(medal, "layers")) {
                JsonObject layer = e.getAsJsonObject();
                int number = layer.get("layer").getAsInt();
                JsonObject picked = pickedAward(sid, type, number);
                Map<String, Object> rule = new LinkedHashMap<>();
                rule.put("title", str(layer, "title"));
                rule.put("msg", str(layer, "msg"));
                rule.put("medal_style", str(layer, "medal_style"));
                rule.put("people_picked", String.valueOf(peoplePicked(type, number)));
                rule.put("picked_date", picked == null ? "" : str(picked, "picked_date"));
                rule.put("has_owned", picked != null);
                Map<String, Object> need = new LinkedHashMap<>();
                need.put(str(medal, "rule"), str(layer, "need"));
                rule.put("rules", need);
                rules.add(rule);
                if (picked != null) {
                    owned = Math.max(owned, number);
                }
            }
            hasMedal |= owned > 0;
            JsonObject current = layerOf(medal, Math.max(owned, 1));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", str(medal, "title"));
            item.put("sub_medal_type", type);
            item.put("medal_style", str(current, "medal_style"));
            item.put("current_layer", String.valueOf(owned));
            item.put("rule_layers", String.valueOf(rules.size()));
            item.put("current_msg", owned > 0 ? str(current, "msg") : "还没有获得这枚勋章");
            item.put("people_picked", String.valueOf(peoplePicked(type, Math.max(owned, 1))));
            item.put("finished_num", String.valueOf(owned));
            item.put("medal_voice", baseUrl() + MEDAL_VOICE_PATH.substring(1) + type + ".wav");
            item.put("medal_description", medal.has("description") ? medal.get("description") : new JsonArray());
            item.put("medal_tips", medal.has("tips") ? medal.get("tips") : new JsonArray());
            item.put("rules", rules);
            detail.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("has_medal", hasMedal);
        data.put("description", new ArrayList<>());
        data.put("medal_box", medalBox(sid));
        data.put("detail_list", detail);
        return envelope(OK, "", data);
    }

    /** PcStudents/listCartoonTheme: the active cartoon themes in their order. */
    private Reply listCartoonTheme(Call c) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject theme : cartoonThemes) {
            if (!"0".equals(str(theme, "is_active"))) {
                result.add(withPictures(theme, "pad_banner", "banner_pic", "entry_pic"));
            }
        }
        result.sort((a, b) -> Long.compare(parseLong(str(a, "sort"), 0), parseLong(str(b, "sort"), 0)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", "0");
        data.put("msg", "");
        data.put("result", result);
        return envelope(OK, "", data);
    }

    /** PcStudents/listCartoonUnit: theme_id; its units and a token for the practice pages. */
    private Reply listCartoonUnit(Call c) {
        String themeId = c.p("theme_id");
        boolean known = false;
        for (JsonObject theme : cartoonThemes) {
            known |= str(theme, "id").equals(themeId) && !"0".equals(str(theme, "is_active"));
        }
        if (!known) {
            return fail("主题不存在");
        }
        List<JsonObject> units = new ArrayList<>();
        for (JsonObject unit : cartoonUnits) {
            if (str(unit, "parent_id").equals(themeId)) {
                units.add(withPictures(unit, "entry_pic", "horizontal_pic"));
            }
        }
        units.sort((a, b) -> Long.compare(parseLong(str(a, "sort"), 0), parseLong(str(b, "sort"), 0)));
        String token = newToken();
        cartoonTokens.put(token, c.session.userId);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("token", token);
        result.put("unitS", units);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", "0");
        data.put("msg", "");
        data.put("result", result);
        return envelope(OK, "", data);
    }

    // ---- pad home: store helpers

    private long beginMillis(JsonObject cls) {
        if (cls.has("begin_at")) {
            return cls.get("begin_at").getAsLong();
        }
        return startedAtMillis + cls.get("begin_in_minutes").getAsLong() * 60 * 1000L;
    }

    /** Booked (not finished, not cancelled) and not over yet. */
    private boolean isUpcoming(JsonObject cls) {
        return !"3".equals(str(cls, "status")) && beginMillis(cls) + CLASS_MILLIS > clock.millis();
    }

    private List<JsonObject> classesOf(String sid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject cls : classes) {
            if (str(cls, "student_id").equals(sid) && !(cls.has("cancelled") && cls.get("cancelled").getAsBoolean())) {
                list.add(cls);
            }
        }
        return list;
    }

    private List<JsonObject> upcomingOf(String sid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject cls : classesOf(sid)) {
            if (isUpcoming(cls)) {
                list.add(cls);
            }
        }
        list.sort((a, b) -> Long.compare(beginMillis(a), beginMillis(b)));
        return list;
    }

    private JsonObject classOf(String sid, String id) {
        for (JsonObject cls : classesOf(sid)) {
            if (str(cls, "id").equals(id)) {
                return cls;
            }
        }
        return null;
    }

    private JsonObject makeupLesson(String sid, String id) {
        for (JsonObject lesson : makeupLessons) {
            if (str(lesson, "student_id").equals(sid) && str(lesson, "id").equals(id)) {
                return lesson;
            }
        }
        return null;
    }

    private java.util.Set<String> stepsOf(String sid, JsonObject lesson) {
        return lessonSteps.getOrDefault(sid + "/" + str(lesson, "id"), java.util.Collections.emptySet());
    }

    private Map<String, Object> lessonState(String sid, JsonObject lesson) {
        java.util.Set<String> steps = stepsOf(sid, lesson);
        Map<String, Object> state = new LinkedHashMap<>();
        for (String step : new String[]{"old_preview", "h5_preview", "micro_lesson", "homework_finish", "cmc",
                "watch_lesson_rec_video"}) {
            state.put(step + "_status", steps.contains(step));
        }
        return state;
    }

    /**
     * A lesson's loop is closed when every step its material offers is done: preview, micro lesson, interactive
     * preview, homework, go-out test (CMC), and watching the recording where its class has one.
     */
    private boolean lessonFinished(String sid, JsonObject lesson) {
        JsonObject content = materialContents.getOrDefault(str(lesson, "mid"), new JsonObject());
        List<String> offered = new ArrayList<>();
        String[][] offers = {{"old_preview", "old_preview"}, {"preview_url", "h5_preview"},
                {"homework_url", "homework_finish"}, {"cmc_url", "cmc"}};
        for (String[] offer : offers) {
            if (content.has(offer[0])) {
                offered.add(offer[1]);
            }
        }
        if (content.has("micro_lesson") && content.get("micro_lesson").getAsBoolean()) {
            offered.add("micro_lesson");
        }
        if (recordingOf(str(lesson, "id")) != null) {
            offered.add("watch_lesson_rec_video");
        }
        return stepsOf(sid, lesson).containsAll(offered);
    }

    /** A class as the app's lists show it (entity/CommonResultEntity). */
    private Map<String, Object> classEntity(String sid, JsonObject cls) {
        String id = str(cls, "id");
        boolean scheduled = cls.has("begin_in_minutes") || cls.has("begin_at");
        long begin = scheduled ? beginMillis(cls) : 0;
        long now = clock.millis();
        boolean upcoming = scheduled && isUpcoming(cls);
        JsonObject content = materialContents.getOrDefault(str(cls, "mid"), new JsonObject());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("class_id", id);
        m.put("book_id", cls.has("book_id") ? str(cls, "book_id") : "0");
        m.put("status", str(cls, "status"));
        m.put("type", str(cls, "type").isEmpty() ? 2 : Integer.parseInt(str(cls, "type")));
        m.put("cls_type", "1".equals(str(cls, "type")) ? 0 : 1);
        m.put("free_try", "1".equals(str(cls, "type")) ? "2" : "1");
        m.put("begin_time", String.valueOf(begin / 1000));
        m.put("mid", str(cls, "mid"));
        m.put("mt_type", h5Classes.containsKey(str(cls, "mid")) ? "1" : "0");
        Map<String, Object> material = materialEntity(str(cls, "mid"));
        m.put("materials", material);
        m.put("material", material);
        m.put("teacher", teacherEntity(str(cls, "tid")));
        m.put("can_cancel_class", !upcoming || now >= begin ? "0" : begin - now > CANCEL_LIMIT_MILLIS ? "1" : "2");
        m.put("can_enter_class", upcoming && now >= begin - ENTER_BEFORE_MILLIS);
        m.put("has_old_preview_sys", content.has("old_preview"));
        m.put("preview_url", content.has("preview_url") ? baseUrl() + str(content, "preview_url") + "?class_id=" + id : "");
        boolean micro = content.has("micro_lesson") && content.get("micro_lesson").getAsBoolean();
        m.put("has_micro_lesson", micro);
        m.put("micro_lesson_status", stepsOf(sid, cls).contains("micro_lesson") ? "2" : "1");
        m.put("homework_url", content.has("homework_url") ? baseUrl() + str(content, "homework_url") + "?class_id=" + id : "");
        m.put("homework_status", upcoming ? "notSend" : "send");
        m.put("cmc", content.has("cmc_url") ? baseUrl() + str(content, "cmc_url") + "?class_id=" + id : "");
        m.put("has_play_back_video", !upcoming && recordingOf(id) != null ? "1" : "0");
        m.put("is_web_test", cls.has("is_web_test") && cls.get("is_web_test").getAsBoolean());
        m.put("lesson_state", lessonState(sid, cls));
        m.put("lesson_final_state", lessonFinished(sid, cls));
        return m;
    }

    private Map<String, Object> materialEntity(String mid) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (JsonObject material : materials) {
            if (str(material, "mid").equals(mid)) {
                m.put("mid", mid);
                m.put("cname", str(material, "cname"));
                m.put("mname", str(material, "mname"));
            }
        }
        JsonObject content = materialContents.get(mid);
        m.put("cover", content != null && content.has("cover") ? baseUrl() + str(content, "cover") : "");
        m.put("videos", videosOf(mid));
        return m;
    }

    private Map<String, Object> teacherEntity(String tid) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (JsonObject teacher : teachers) {
            if (str(teacher, "tid").equals(tid)) {
                m.put("tid", tid);
                m.put("nickname", str(teacher, "nickname"));
                m.put("skype", str(teacher, "skype"));
                m.put("qq", str(teacher, "qq"));
                m.put("pic", "");
                m.put("is_tester", "0");
                m.put("main_page_url", baseUrl() + "static/teacher/" + tid);
            }
        }
        return m;
    }

    private static Map<String, Object> page(List<Object> all, int page, int pageSize) {
        int size = Math.max(pageSize, 1);
        int from = Math.min(Math.max(page - 1, 0) * size, all.size());
        int to = Math.min(from + size, all.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", String.valueOf(all.size()));
        data.put("page", String.valueOf(page));
        data.put("page_size", String.valueOf(size));
        data.put("total_page", String.valueOf((all.size() + size - 1) / size));
        data.put("result", new ArrayList<>(all.subList(from, to)));
        return data;
    }

    private JsonObject medalOf(String subMedalType) {
        for (JsonObject medal : medals) {
            if (str(medal, "sub_medal_type").equals(subMedalType)) {
                return medal;
            }
        }
        return new JsonObject();
    }

    private JsonObject layerOf(JsonObject medal, int number) {
        for (JsonElement e : array(medal, "layers")) {
            if (e.getAsJsonObject().get("layer").getAsInt() == number) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private List<JsonObject> pickedAwards(String sid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : medalAwards) {
            if (str(a, "student_id").equals(sid) && a.get("picked").getAsBoolean()) {
                list.add(a);
            }
        }
        return list;
    }

    private JsonObject pickedAward(String sid, String subMedalType, int layer) {
        for (JsonObject a : pickedAwards(sid)) {
            if (str(a, "sub_medal_type").equals(subMedalType) && a.get("layer").getAsInt() == layer) {
                return a;
            }
        }
        return null;
    }

    private int peoplePicked(String subMedalType, int layer) {
        int n = 0;
        for (JsonObject a : medalAwards) {
            if (a.get("picked").getAsBoolean() && str(a, "sub_medal_type").equals(subMedalType)
                    && a.get("layer").getAsInt() == layer) {
                n++;
            }
        }
        return n;
    }

    /** The medal box: how many medals the student has, how that ranks among all students, what waits. */
    private Map<String, Object> medalBox(String sid) {
        int mine = pickedAwards(sid).size();
        int waiting = 0;
        for (JsonObject a : medalAwards) {
            if (str(a, "student_id").equals(sid) && !a.get("picked").getAsBoolean()) {
                waiting++;
            }
        }
        int fewer = 0;
        for (String other : students.keySet()) {
            if (!other.equals(sid) && pickedAwards(other).size() < mine) {
                fewer++;
            }
        }
        int others = Math.max(students.size() - 1, 1);
        Map<String, Object> box = new LinkedHashMap<>();
        box.put("my_medals", "我的勋章：" + mine + "枚");
        box.put("rank", "超过了" + (fewer * 100 / others) + "%的小朋友");
        box.put("description", "完成课程、预习和作业就能获得勋章哦");
        box.put("msg", waiting > 0 ? "你有" + waiting + "枚勋章待领取" : "");
        box.put("medal_tips", new ArrayList<>());
        return box;
    }

    /** A copy whose picture paths are full addresses on this server. */
    private JsonObject withPictures(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String key : keys) {
            if (copy.has(key) && !str(copy, key).isEmpty()) {
                copy.addProperty(key, baseUrl() + str(copy, key));
            }
        }
        return copy;
    }

    private static long parseLong(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- pad home: hooks for tests

    /** Books a class for the student with this mobile, starting this many minutes from the server clock; its id. */
    public String scheduleClass(String mobile, String tid, String mid, long minutesFromNow) {
        synchronized (lock) {
            JsonObject cls = new JsonObject();
            String id = String.valueOf(nextClassId++);
            cls.addProperty("id", id);
            cls.addProperty("student_id", byMobile(mobile).id);
            cls.addProperty("tid", tid);
            cls.addProperty("mid", mid);
            cls.addProperty("begin_at", clock.millis() + minutesFromNow * 60 * 1000L);
            cls.addProperty("status", "1");
            classes.add(cls);
            return id;
        }
    }

    /** Takes the season pictures away: getAppBgImgs then has none for any day. */
    public void clearSeasonPictures() {
        synchronized (lock) {
            bgImages.clear();
        }
    }

    /** Whether the class is still booked (not cancelled). */
    public boolean isBooked(String classId) {
        synchronized (lock) {
            for (JsonObject cls : classes) {
                if (str(cls, "id").equals(classId)) {
                    return !(cls.has("cancelled") && cls.get("cancelled").getAsBoolean());
                }
            }
            return false;
        }
    }

    /** Publishes a release of the app for a source (versionCode, shown version name, change log). */
    public void release(String source, int versionCode, String versionName, String log) {
        synchronized (lock) {
            JsonObject r = new JsonObject();
            r.addProperty("source", source);
            r.addProperty("LatestVer", String.valueOf(versionCode));
            r.addProperty("NoNeedVer", versionName);
            r.addProperty("UpdateLog", log);
            appReleases.add(r);
            apkEndpoint(r);
        }
    }

    /** Reward ids of the student's medals, picked or waiting. */
    public List<String> medalRewards(String mobile, boolean picked) {
        synchronized (lock) {
            List<String> ids = new ArrayList<>();
            for (JsonObject a : medalAwards) {
                if (str(a, "student_id").equals(byMobile(mobile).id) && a.get("picked").getAsBoolean() == picked) {
                    ids.add(str(a, "reward_id"));
                }
            }
            return ids;
        }
    }

    /** Lesson steps recorded for the student and class (see saveMakeUpEvents). */
    public java.util.Set<String> lessonSteps(String mobile, String classId) {
        synchronized (lock) {
            return new java.util.TreeSet<>(lessonSteps.getOrDefault(byMobile(mobile).id + "/" + classId,
                    java.util.Collections.emptySet()));
        }
    }

    // ---- playback of a finished class ----

    /** Recorded classes (seed "playbacks"): class_id, seconds of each video; kept playback_keep_days days. */
    private final List<JsonObject> playbacks = new ArrayList<>();
    private int playbackKeepDays = 180;
    static final String PLAYBACK_PATH = "/static/playback/";

    private void fillPlayback(JsonObject seed) {
        addObjects(playbacks, seed, "playbacks");
        if (seed.has("playback_keep_days")) {
            playbackKeepDays = seed.get("playback_keep_days").getAsInt();
        }
    }

    /**
     * PcClass/getPlayBackVideo: class_id, source; the recording of the signed-in student's finished class: the class
     * (pdf, students), the teacher's and the student's videos and the class actions. Archived after playback_keep_days.
     */
    private Reply playbackDetail(Call c) {
        String sid = c.session == null ? null : c.session.userId;
        JsonObject cls = sid == null ? null : classOf(sid, c.p("class_id"));
        JsonObject playback = cls == null ? null : recordingOf(str(cls, "id"));
        if (playback == null || isUpcoming(cls)) {
            return fail("该课程没有回放");
        }
        String cid = str(cls, "id");
        String root = baseUrl() + PLAYBACK_PATH.substring(1);
        long beginSeconds = beginMillis(cls) / 1000;
        int end = playback.get("seconds").getAsInt();
        Map<String, Object> teacher = teacherEntity(str(cls, "tid"));
        Map<String, Object> me = new LinkedHashMap<>();
        me.put("sid", sid);
        List<Object> classStudents = new ArrayList<>();
        List<Object> videos = new ArrayList<>();
        videos.add(playbackVideoEntity(str(cls, "tid"), (String) teacher.get("nickname"), true, root + cid + "/teacher.mp4", end));
        for (Object entry : withClassmates(me, cls)) {
            String id = (String) ((Map<?, ?>) entry).get("sid");
            Map<String, Object> student = new LinkedHashMap<>();
            student.put("sid", id);
            student.put("sname", students.get(id).nickname);
            classStudents.add(student);
            // Each student's own video, served from the first time the class's recording is asked for.
            String video = PLAYBACK_PATH + cid + "/" + id + ".mp4";
            endpoints.put(video, new Endpoint("GET", false, v -> playbackVideo(playback)));
            videos.add(playbackVideoEntity(id, students.get(id).nickname, false, baseUrl() + video.substring(1), end));
        }

        Map<String, Object> klass = new LinkedHashMap<>();
        klass.put("id", cid);
        klass.put("mid", str(cls, "mid"));
        klass.put("tid", str(cls, "tid"));
        klass.put("tname", teacher.get("nickname"));
        klass.put("begin_time", String.valueOf(beginSeconds));
        klass.put("is_archived", clock.millis() - beginMillis(cls) > playbackKeepDays * 24L * 3600 * 1000 ? "1" : "0");
        klass.put("pdf_url", root + cid + ".pdf");
        klass.put("students", classStudents);
        klass.put("animation_course", animationCourse(str(cls, "mid")));
        klass.put("courseware_change", materialChanges(playback, beginSeconds));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("class", klass);
        data.put("action", playbackActions(playback, cid, str(cls, "tid"), sid, beginSeconds));
        data.put("video", videos);
        return envelope(OK, "", data);
    }

    /** The recording of the class with this id (seed "playbacks"), or null. */
    private JsonObject recordingOf(String classId) {
        for (JsonObject p : playbacks) {
            if (str(p, "class_id").equals(classId)) {
                return p;
            }
        }
        return null;
    }

    private static Map<String, Object> playbackVideoEntity(String userId, String nickname, boolean teacher, String url, int end) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", userId);
        m.put("nickname", nickname);
        m.put("is_teacher", teacher);
        m.put("is_student", !teacher);
        m.put("video_url", url);
        m.put("begin_time_relative", 0);
        m.put("end_time_relative", end);
        return m;
    }

    /** /static/playback/{class}/teacher.mp4 and {student}.mp4: a file-type box and one byte per 1/1000 s, as materialVideo. */
    private Reply playbackVideo(JsonObject playback) {
        JsonObject video = new JsonObject();
        video.add("seconds", playback.get("seconds"));
        return materialVideo(video);
    }

    /**
     * The class actions recorded by the class's signalling (seed "actions": at, seconds after the class began; by,
     * teacher or student; type and data as sent in class), each stamped with its sender's id and its time. The
     * teacher's video steps (type 501) name a material video (videoid); the recording holds its address and name.
     */
    private List<Object> playbackActions(JsonObject playback, String cid, String tid, String sid, long beginSeconds) {
        List<Object> actions = new ArrayList<>();
        for (JsonElement e : array(playback, "actions")) {
            JsonObject recorded = e.getAsJsonObject();
            boolean byTeacher = "teacher".equals(str(recorded, "by"));
            long at = beginSeconds + recorded.get("at").getAsLong();
            JsonObject data = recorded.getAsJsonObject("data").deepCopy();
            for (JsonObject video : materialVideos) {
                if (str(video, "id").equals(str(data, "videoid"))) {
                    data.addProperty("video", materialVideoUrl(str(video, "id")));
                    data.addProperty("name", str(video, "name"));
                }
            }
            JsonObject content = new JsonObject();
            content.add("data", data);
            content.addProperty("sender", Long.parseLong(byTeacher ? tid : sid));
            content.addProperty("sender_category", byTeacher ? 1 : 2);
            content.addProperty("timestamp", at);
            content.addProperty("timestamp_micro", at * 1000_000);
            content.addProperty("type", recorded.get("type").getAsInt());
            Map<String, Object> action = new LinkedHashMap<>();
            action.put("class_id", cid);
            action.put("ts", at);
            action.put("start_time_relative", recorded.get("at").getAsInt());
            action.put("user_category", byTeacher ? "teacher" : "student");
            action.put("action_content", content);
            actions.add(action);
        }
        return actions;
    }

    /**
     * The class's switches between its animated (H5) material and its PDF (seed "material_changes": at, seconds after
     * the class began; type 5001 to the PDF, 5002 back to the animation), each at its time.
     */
    private static List<Object> materialChanges(JsonObject playback, long beginSeconds) {
        List<Object> changes = new ArrayList<>();
        for (JsonElement e : array(playback, "material_changes")) {
            JsonObject recorded = e.getAsJsonObject();
            Map<String, Object> change = new LinkedHashMap<>();
            change.put("change_time", String.valueOf(beginSeconds + recorded.get("at").getAsLong()));
            change.put("change_time_relative", recorded.get("at").getAsInt());
            change.put("change_type", str(recorded, "type"));
            changes.add(change);
        }
        return changes;
    }

    /** /static/playback/{class}.pdf: a PDF naming the class, with the seed's number of pages. */
    private Reply playbackPdf(JsonObject playback) {
        return pdf("class " + str(playback, "class_id"), playback.has("pages") ? playback.get("pages").getAsInt() : 1, 800, 600);
    }

    // ---- booking a 1v1 class ----
    // Seed keys: course_sets (id, title, description, themes of material ids), teacher_hours (the
    // half hours, on the China clock, each teacher opens every day), booking_keys (a teacher and a
    // material picked for a student by the customer voice page), favourite_teachers.

    /** Slots are opened for today and the next 6 days, on the China clock the app's grid uses. */
    static final java.time.ZoneId SLOT_ZONE = java.time.ZoneId.of("GMT+08:00");
    private static final int SLOT_DAYS = 7;

    private final List<JsonObject> courseSets = new ArrayList<>();
    private final Map<String, List<String>> teacherHours = new LinkedHashMap<>();
    private final List<JsonObject> bookingKeys = new ArrayList<>();
    private final Map<String, java.util.Set<String>> favourites = new HashMap<>();

    private void fillBooking(JsonObject seed) {
        addObjects(courseSets, seed, "course_sets");
        addObjects(bookingKeys, seed, "booking_keys");
        JsonObject hours = seed.has("teacher_hours") ? seed.getAsJsonObject("teacher_hours") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : hours.entrySet()) {
            List<String> list = new ArrayList<>();
            for (JsonElement h : e.getValue().getAsJsonArray()) {
                list.add(h.getAsString());
            }
            teacherHours.put(e.getKey(), list);
        }
        JsonObject favs = seed.has("favourite_teachers") ? seed.getAsJsonObject("favourite_teachers") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : favs.entrySet()) {
            for (JsonElement tid : e.getValue().getAsJsonArray()) {
                favourites.computeIfAbsent(e.getKey(), k -> new java.util.HashSet<>()).add(tid.getAsString());
            }
        }
    }

    /** BookCls/getAvailableCoursesets: the course sets a student can book from. */
    private Reply availableCourseSets(Call c) {
        List<Object> data = new ArrayList<>();
        for (JsonObject set : courseSets) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", str(set, "id"));
            m.put("title", str(set, "title"));
            m.put("poster", "");
            m.put("description", str(set, "description"));
            data.add(m);
        }
        return envelope(OK, "", data);
    }

    /**
     * BookCls/getMaterialsByCoursesetTheme: courseset_id; its themes with their lessons: learned when the student
     * had a class of it, selected for the first one neither learned nor booked, and the lesson's PDF.
     */
    private Reply materialsByCourseSetTheme(Call c) {
        JsonObject set = courseSet(c.p("courseset_id"));
        if (set == null) {
            return fail("课程包不存在");
        }
        String sid = c.session.userId;
        java.util.Set<String> learned = new java.util.HashSet<>();
        java.util.Set<String> booked = new java.util.HashSet<>();
        for (JsonObject cls : classesOf(sid)) {
            (isUpcoming(cls) ? booked : learned).add(str(cls, "mid"));
        }
        boolean selectedOne = false;
        List<Object> themes = new ArrayList<>();
        for (JsonElement t : array(set, "themes")) {
            List<Object> lessons = new ArrayList<>();
            for (JsonElement mid : array(t.getAsJsonObject(), "mids")) {
                String id = mid.getAsString();
                boolean selected = !selectedOne && !learned.contains(id) && !booked.contains(id);
                selectedOne |= selected;
                JsonObject pages = materialContents.getOrDefault(id, new JsonObject());
                pages = pages.has("old_preview") ? pages.getAsJsonObject("old_preview") : new JsonObject();
                Map<String, Object> lesson = new LinkedHashMap<>();
                lesson.put("id", id);
                lesson.put("title", materialEntity(id).get("mname"));
                lesson.put("learned", learned.contains(id));
                lesson.put("selected", selected);
                lesson.put("class_pdf", pages.has("mainurl") ? baseUrl() + str(pages, "mainurl") : "");
                lesson.put("class_pdf_backup", pages.has("backurl") ? baseUrl() + str(pages, "backurl") : "");
                lesson.put("poster", "");
                lessons.add(lesson);
            }
            Map<String, Object> theme = new LinkedHashMap<>();
            theme.put("theme_name", str(t.getAsJsonObject(), "name"));
            theme.put("lessons", lessons);
            themes.add(theme);
        }
        return envelope(OK, "", themes);
    }

    /**
     * BookCls/getAvailableTeachers: courseset_id, mid, gender ("0" any), valid ("1" only those with a free slot),
     * date (optional: times in ms, comma separated; only those free at one of them), isFavourite ("1" only the
     * student's favourites).
     */
    private Reply availableTeachers(Call c) {
        if (!inCourseSet(c.p("mid"), c.p("courseset_id"))) {
            return fail("教材不存在");
        }
        java.util.Set<String> mine = favourites.getOrDefault(c.session.userId, java.util.Collections.emptySet());
        List<Long> dates = new ArrayList<>();
        for (String d : c.p("date").split(",")) {
            if (!d.trim().isEmpty()) {
                dates.add(parseLong(d, 0) / 1000);
            }
        }
        List<Object> data = new ArrayList<>();
        for (JsonObject teacher : teachers) {
            String tid = str(teacher, "tid");
            if (!teacherHours.containsKey(tid)
                    || !("0".equals(c.p("gender")) || c.p("gender").isEmpty() || c.p("gender").equals(str(teacher, "gender")))
                    || ("1".equals(c.p("isFavourite")) && !mine.contains(tid))) {
                continue;
            }
            boolean available = false;
            for (long slot : slotsOf(tid)) {
                available |= isFree(tid, slot) && (dates.isEmpty() || dates.contains(slot));
            }
            if ("1".equals(c.p("valid")) && !available) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("tid", tid);
            m.put("main_page_url", teacherEntity(tid).get("main_page_url"));
            m.put("nickname", str(teacher, "nickname"));
            m.put("book_available", available);
            m.put("avatar", "");
            m.put("isFavourite", mine.contains(tid));
            data.add(m);
        }
        return envelope(OK, "", data);
    }

    /**
     * BookCls/getTeacherSlots: tid, courseset_id, mid; the teacher's slots of the week: begin_time in seconds,
     * status "1" while it is open and still ahead, fulfilled "0" once a class is booked in it, else "1".
     */
    private Reply teacherSlots(Call c) {
        String tid = c.p("tid");
        if (!teacherHours.containsKey(tid) || !inCourseSet(c.p("mid"), c.p("courseset_id"))) {
            return fail("老师或教材不存在");
        }
        List<Object> data = new ArrayList<>();
        for (long slot : slotsOf(tid)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("begin_time", String.valueOf(slot));
            m.put("status", slot * 1000 > clock.millis() ? "1" : "0");
            m.put("just_time", java.time.Instant.ofEpochSecond(slot).atZone(SLOT_ZONE).toLocalTime().toString());
            m.put("fulfilled", isTaken(tid, slot) ? "0" : "1");
            data.add(m);
        }
        return envelope(OK, "", data);
    }

    /**
     * BookCls/submit: tid, begin_time (seconds), mid, courseset_id; books the slot for the student while the lesson
     * package has classes left. A slot that is taken, closed or past is refused.
     */
    private Reply bookClass(Call c) {
        String sid = c.session.userId;
        String tid = c.p("tid");
        long slot = parseLong(c.p("begin_time"), -1);
        if (!teacherHours.containsKey(tid) || !inCourseSet(c.p("mid"), c.p("courseset_id"))) {
            return fail("老师或教材不存在");
        }
        if (!slotsOf(tid).contains(slot) || slot * 1000 <= clock.millis()) {
            return fail("该时间老师不可预约");
        }
        if (isTaken(tid, slot)) {
            return fail("该时间已被预约，请选择其他时间");
        }
        Integer total = lessonPackages.get(sid);
        if (total == null || total - classesOf(sid).size() <= 0) {
            return fail("剩余课时不足，请先购买课时");
        }
        JsonObject cls = new JsonObject();
        cls.addProperty("id", String.valueOf(nextClassId++));
        cls.addProperty("student_id", sid);
        cls.addProperty("tid", tid);
        cls.addProperty("mid", c.p("mid"));
        cls.addProperty("begin_at", slot * 1000);
        cls.addProperty("status", "1");
        classes.add(cls);
        return envelope(OK, "预约成功", null);
    }

    /** BookCls/addFavourite and deleteFavourite: tid. */
    private Reply favourite(Call c, boolean add) {
        if (!teacherHours.containsKey(c.p("tid"))) {
            return fail("老师不存在");
        }
        java.util.Set<String> mine = favourites.computeIfAbsent(c.session.userId, k -> new java.util.HashSet<>());
        if (add) {
            mine.add(c.p("tid"));
        } else {
            mine.remove(c.p("tid"));
        }
        return envelope(OK, "", null);
    }

    /** CustomerVoice/getBookingInfo (GET): key; the teacher and material the page picked for this student. */
    private Reply bookingInfo(Call c) {
        for (JsonObject k : bookingKeys) {
            if (str(k, "key").equals(c.p("key")) && str(k, "student_id").equals(c.session.userId)) {
                String tid = str(k, "tid");
                String mid = str(k, "mid");
                boolean available = false;
                for (long slot : slotsOf(tid)) {
                    available |= isFree(tid, slot);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("coursesetID", courseSetOf(mid));
                data.put("mtitle", materialEntity(mid).get("mname"));
                data.put("mid", mid);
                data.put("main_page_url", teacherEntity(tid).get("main_page_url"));
                data.put("avatar", "");
                data.put("tid", tid);
                data.put("nickname", teacherEntity(tid).get("nickname"));
                data.put("book_available", available);
                data.put("isFavourite", favourites.getOrDefault(c.session.userId, java.util.Collections.emptySet()).contains(tid));
                return envelope(OK, "", data);
            }
        }
        return fail("预约信息不存在或已失效");
    }

    // ---- booking: store helpers

    private JsonObject courseSet(String id) {
        for (JsonObject set : courseSets) {
            if (str(set, "id").equals(id)) {
                return set;
            }
        }
        return null;
    }

    private String courseSetOf(String mid) {
        for (JsonObject material : materials) {
            if (str(material, "mid").equals(mid)) {
                return str(material, "courseset_id");
            }
        }
        return "";
    }

    private boolean inCourseSet(String mid, String courseSetId) {
        return !mid.isEmpty() && courseSetOf(mid).equals(courseSetId);
    }

    /** Begin times (seconds) of the teacher's open half hours, today and the next days, on the China clock. */
    private List<Long> slotsOf(String tid) {
        List<Long> slots = new ArrayList<>();
        java.time.LocalDate today = java.time.Instant.ofEpochMilli(clock.millis()).atZone(SLOT_ZONE).toLocalDate();
        for (int day = 0; day < SLOT_DAYS; day++) {
            for (String hour : teacherHours.getOrDefault(tid, java.util.Collections.emptyList())) {
                slots.add(today.plusDays(day).atTime(java.time.LocalTime.parse(hour)).atZone(SLOT_ZONE).toEpochSecond());
            }
        }
        return slots;
    }

    /** Whether a class that is not cancelled is booked with the teacher at this time. */
    private boolean isTaken(String tid, long slot) {
        for (JsonObject cls : classes) {
            if (str(cls, "tid").equals(tid) && beginMillis(cls) == slot * 1000
                    && !(cls.has("cancelled") && cls.get("cancelled").getAsBoolean())) {
                return true;
            }
        }
        return false;
    }

    private boolean isFree(String tid, long slot) {
        return slot * 1000 > clock.millis() && !isTaken(tid, slot);
    }
    // ------------------------------------------------------------------ live class

    /** Public/kv reports kept per student ("key=value"), likes per "student/class", speaking-volume lines per student. */
    private final Map<String, List<String>> kvReports = new HashMap<>();
    private final Map<String, Integer> likes = new HashMap<>();
    private final Map<String, List<String>> openMouthLines = new HashMap<>();
    private final Map<String, Integer> materialPages = new HashMap<>();

    /** The animated (H5) class materials: mid to the zip of their files (h5_class_materials), served under this path. */
    private static final String H5_CLASS_PATH = "/static/h5/class/";
    private final Map<String, byte[]> h5Classes = new HashMap<>();
    /** The animated materials whose course is given with its main address alone (serveH5ClassWithoutBackup). */
    private final java.util.Set<String> h5ClassesWithoutBackup = new java.util.HashSet<>();

    /** From now on this material's animated course comes with no backup address. */
    public void serveH5ClassWithoutBackup(String mid) {
        h5ClassesWithoutBackup.add(mid);
    }

    private void fillLiveClass(JsonObject seed) {
        if (seed.has("material_pages")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("material_pages").entrySet()) {
                materialPages.put(e.getKey(), e.getValue().getAsInt());
            }
        }
        if (seed.has("h5_class_materials")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("h5_class_materials").entrySet()) {
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                    for (Map.Entry<String, JsonElement> file : e.getValue().getAsJsonObject().entrySet()) {
                        zip.putNextEntry(new java.util.zip.ZipEntry(file.getKey()));
                        zip.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                        zip.closeEntry();
                    }
                } catch (IOException ex) {
                    throw new IllegalStateException(ex);
                }
                h5Classes.put(e.getKey(), bytes.toByteArray());
            }
        }
    }

    /** The class's students: the student asking first, then the classmates booked into it (addClassmate). */
    private List<Object> withClassmates(Map<String, Object> me, JsonObject cls) {
        List<Object> list = new ArrayList<>();
        list.add(me);
        for (JsonElement sid : array(cls, "classmates")) {
            Student mate = students.get(sid.getAsString());
            Map<String, Object> m = new LinkedHashMap<>(me);
            m.put("sid", mate.id);
            m.put("nickname", mate.nickname);
            m.put("pic", mate.avatar);
            m.put("like_num", likes.getOrDefault(mate.id + "/" + str(cls, "id"), 0));
            list.add(m);
        }
        return list;
    }

    /** Books the student with classmateMobile into this class of the student with mobile, as a classmate. */
    public void addClassmate(String mobile, String classId, String classmateMobile) {
        synchronized (lock) {
            JsonObject cls = classOf(byMobile(mobile).id, classId);
            if (!cls.has("classmates")) {
                cls.add("classmates", new JsonArray());
            }
            cls.getAsJsonArray("classmates").add(byMobile(classmateMobile).id);
        }
    }

    /** A material's animated course (its zip, the zip's MD5), or null for a PDF-only material. */
    private Map<String, Object> animationCourse(String mid) {
        byte[] zip = h5Classes.get(mid);
        if (zip == null) {
            return null;
        }
        Map<String, Object> course = new LinkedHashMap<>();
        course.put("name", mid);
        course.put("main_url", baseUrl() + H5_CLASS_PATH.substring(1) + mid + ".zip");
        if (!h5ClassesWithoutBackup.contains(mid)) {
            course.put("backup_url", baseUrl() + H5_CLASS_PATH.substring(1) + mid + ".zip?backup=1");
        }
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(zip)) {
                md5.append(String.format("%02x", b));
            }
            course.put("file_md5", md5.toString());
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
        return course;
    }

    /**
     * PcClass/attendExpClass: book_id of the student's booked experience class; its class and teacher once the
     * class is open (30 minutes before its start).
     */
    private Reply attendExpClass(Call c) {
        String sid = c.session.userId;
        for (JsonObject cls : upcomingOf(sid)) {
            if (str(cls, "book_id").equals(c.p("book_id"))) {
                if (clock.millis() < beginMillis(cls) - ENTER_BEFORE_MILLIS) {
                    return fail("还没到进入教室的时间");
                }
                cls.addProperty("attended", true);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("tch", teacherEntity(str(cls, "tid")).get("nickname"));
                data.put("class_id", str(cls, "id"));
                return envelope(OK, "", data);
            }
        }
        return fail("体验课不存在");
    }

    /** Public/kv: json_str, a JSON array of {key, value, type}; each kept as "key=value" for the student. */
    private Reply studentKv(Call c) {
        List<String> kept = kvReports.computeIfAbsent(c.session.userId, k -> new ArrayList<>());
        for (JsonElement e : JsonParser.parseString(c.p("json_str")).getAsJsonArray()) {
            kept.add(str(e.getAsJsonObject(), "key") + "=" + str(e.getAsJsonObject(), "value"));
        }
        return envelope(OK, "", null);
    }

    /** PcClass/clickLike: class_id, tid of a class of the student that is on; counts the student's likes in it. */
    private Reply clickLike(Call c) {
        String sid = c.session.userId;
        JsonObject cls = classOf(sid, c.p("class_id"));
        if (cls == null || !isUpcoming(cls) || !str(cls, "tid").equals(c.p("tid"))) {
            return fail("课程不存在或已结束");
        }
        likes.merge(sid + "/" + str(cls, "id"), 1, Integer::sum);
        return envelope(OK, "", null);
    }

    /** OpenMouth/upload: data, a line of the class's speaking-volume log; kept for the student. */
    private Reply openMouthUpload(Call c) {
        if (c.p("data").isEmpty()) {
            return fail("data is empty");
        }
        openMouthLines.computeIfAbsent(c.session.userId, k -> new ArrayList<>()).add(c.p("data"));
        return envelope(OK, "", null);
    }

    /** static/pdf/{mid}_main.pdf and _back.pdf: a PDF of the material's pages (material_pages), 1024 x 768 points each. */
    private Reply materialPdf(String mid) {
        return pdf("material " + mid, materialPages.getOrDefault(mid, 1), 1024, 768);
    }

    /** A PDF of blank pages of width x height points, with a comment naming what it stands for. */
    private static Reply pdf(String label, int pages, int width, int height) {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n% ").append(label)
                .append("\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
            pdf.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ").append(width).append(' ')
                    .append(height).append("] >> endobj\n");
        }
        pdf.append("2 0 obj << /Type /Pages /Kids [").append(kids).append("] /Count ").append(pages).append(" >> endobj\n");
        pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
        return new Reply(200, "application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1), 0);
    }

    /** The Public/kv reports kept for the student with this mobile ("key=value"). */
    public List<String> kvReports(String mobile) {
        synchronized (lock) {
            return new ArrayList<>(kvReports.getOrDefault(byMobile(mobile).id, new ArrayList<>()));
        }
    }

    /** Whether the experience class was attended (PcClass/attendExpClass). */
    public boolean attended(String classId) {
        synchronized (lock) {
            for (JsonObject cls : classes) {
                if (str(cls, "id").equals(classId)) {
                    return cls.has("attended");
                }
            }
            return false;
        }
    }

    /** How many likes the student with this mobile got in this class. */
    public int likes(String mobile, String classId) {
        synchronized (lock) {
            return likes.getOrDefault(byMobile(mobile).id + "/" + classId, 0);
        }
    }

    /** The speaking-volume lines uploaded for the student with this mobile. */
    public List<String> openMouthLines(String mobile) {
        synchronized (lock) {
            return new ArrayList<>(openMouthLines.getOrDefault(byMobile(mobile).id, new ArrayList<>()));
        }
    }

    /** Books an experience class (type 1, booking id "9" + its id) for the student, starting this many minutes from now; its id. */
    public String scheduleExperienceClass(String mobile, String tid, String mid, long minutesFromNow) {
        synchronized (lock) {
            String id = scheduleClass(mobile, tid, mid, minutesFromNow);
            JsonObject cls = classOf(byMobile(mobile).id, id);
            cls.addProperty("type", "1");
            cls.addProperty("book_id", "9" + id);
            return id;
        }
    }

    /** Sets the RTC SDK the server picks for this student's classes ("1" Agora, "5" TRTC, "2" Zego). */
    public void setRtcSdk(String mobile, String sdkType) {
        synchronized (lock) {
            students.get(byMobile(mobile).id).sdkType = sdkType;
        }
    }
    // ---- learning web pages: in-app web page (teacher page), homework and interactive preview events ----

    static final String TEACHER_PAGE_PATH = "/static/teacher/";

    /**
     * The lesson step each saveLessonEvents type records: 100 micro lesson, 101 material preview, 102 interactive
     * preview, 104 class recording watched, 105 homework, 106 go-out test (cmc); a make-up lesson's types are 3, 4, 5.
     */
    private static final Map<String, String> LESSON_EVENT_STEPS = new HashMap<>();

    static {
        String[][] steps = {{"100", "micro_lesson"}, {"101", "old_preview"}, {"102", "h5_preview"},
                {"104", "watch_lesson_rec_video"}, {"105", "homework_finish"}, {"106", "cmc"},
                {"3", "old_preview"}, {"4", "h5_preview"}, {"5", "homework_finish"}};
        for (String[] step : steps) {
            LESSON_EVENT_STEPS.put(step[0], step[1]);
        }
    }

    /** PcStudents/saveLessonEvents: type, class_id (of a make-up lesson for types below 100); status: the loop is closed. */
    private Reply saveLessonEvents(Call c) {
        String sid = c.session.userId;
        String step = LESSON_EVENT_STEPS.get(c.p("type"));
        if (step == null) {
            return fail("未知的事件类型");
        }
        JsonObject lesson = c.p("type").length() < 3 ? makeupLesson(sid, c.p("class_id")) : classOf(sid, c.p("class_id"));
        if (lesson == null) {
            return fail("课程不存在");
        }
        lessonSteps.computeIfAbsent(sid + "/" + str(lesson, "id"), k -> new java.util.HashSet<>()).add(step);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", lessonFinished(sid, lesson));
        return envelope(OK, "", data);
    }

    /** /static/teacher/{tid}: the teacher's page, as the in-app web page shows it. */
    private Reply teacherPage(JsonObject teacher) {
        String name = str(teacher, "nickname");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
                + name + "</h1><p>Skype: " + str(teacher, "skype") + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), 0);
    }

    /** A material's homework, interactive preview or go-out test page: the lesson's name and what the page is for. */
    private Reply lessonPage(String mid, String purpose) {
        Object name = materialEntity(mid).get("mname");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + " - " + purpose
                + "</title></head><body><h1>" + name + "</h1><p>" + purpose + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), 0);
    }
    // ---- background parts: the self-update ----

    static final String APK_PATH = "/static/apk/";

    /** Serves a release's package where appUpdate's DownLoadMainUrl points (static/apk/{LatestVer}.apk). */
    private void apkEndpoint(JsonObject release) {
        endpoints.put(APK_PATH + str(release, "LatestVer") + ".apk", new Endpoint("GET", false, c -> apk(release)));
    }

    /** An APK is a zip: this one holds a manifest naming the release's version code and name. */
    private Reply apk(JsonObject release) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.vellerel.landiclassplatform\" android:versionCode=\""
                    + str(release, "LatestVer") + "\" android:versionName=\"" + str(release, "NoNeedVer") + "\"/>\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "application/vnd.android.package-archive", bytes.toByteArray(), 0);
    }

    static final String MEDAL_VOICE_PATH = "/static/medal/";

    /** A medal's voice: 16 kHz mono 16-bit PCM WAV, a tenth of a second of quiet per character of its description. */
    private Reply medalVoice(JsonObject medal) {
        int samples = 1600 * medal.get("description").toString().length();
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        return new Reply(200, "audio/wav", wav.array(), 0);
    }

    // ---- background parts: the log service's web tracking ----

    static final String LOG_TRACKING_PATH = "/logstores/app-platform-log/track";
    private final List<Map<String, String>> trackedLogs = new ArrayList<>();

    /** GET with the log's fields as the query (__topic__, type, scene, uid, data, ...): kept; answered 200 with no body. */
    private Reply logTracking(Call c) {
        if (c.p("__topic__").isEmpty() || c.p("APIVersion").isEmpty()) {
            return text(400, "a log needs __topic__ and APIVersion");
        }
        trackedLogs.add(new LinkedHashMap<>(c.params));
        return new Reply(200, "text/plain", new byte[0], 0);
    }

    /** The logs the web tracking received, in order. */
    public List<Map<String, String>> trackedLogs() {
        synchronized (lock) {
            return new ArrayList<>(trackedLogs);
        }
    }
    // ------------------------------------------------------------------ material previews and micro class
    // The preview's e-book (seed "preview_books": mid -> prev_mdl, prev_bdl), its voices ("preview_voices":
    // id, mid, name, seconds) and videos (material_videos), the PDFs named anywhere ("pdf_pages": path ->
    // pages), the micro lessons ("micro_lessons": mid, title, description, seconds) and the lesson events.

    static final String VOICE_PATH = "/static/voice/";
    static final String MICRO_PATH = "/static/micro/";
    private JsonObject previewBooks = new JsonObject();
    private final List<JsonObject> previewVoices = new ArrayList<>();
    private JsonObject pdfPages = new JsonObject();
    private final List<JsonObject> microLessons = new ArrayList<>();

    private void fillPreviews(JsonObject seed) {
        if (seed.has("preview_books")) {
            previewBooks = seed.getAsJsonObject("preview_books");
        }
        if (seed.has("pdf_pages")) {
            pdfPages = seed.getAsJsonObject("pdf_pages");
        }
        addObjects(previewVoices, seed, "preview_voices");
        addObjects(microLessons, seed, "micro_lessons");
    }

    /** The e-book pages (paths, made absolute by the caller), voices and videos of the material. */
    private void addPreviewFiles(String mid, JsonObject data) {
        if (previewBooks.has(mid)) {
            for (Map.Entry<String, JsonElement> e : previewBooks.getAsJsonObject(mid).entrySet()) {
                data.add(e.getKey(), e.getValue());
            }
        }
        JsonArray voices = new JsonArray();
        for (JsonObject voice : previewVoices) {
            if (str(voice, "mid").equals(mid)) {
                JsonObject v = new JsonObject();
                v.addProperty("id", str(voice, "id"));
                v.addProperty("name", str(voice, "name"));
                v.addProperty("sort", String.valueOf(voices.size() + 1));
                v.addProperty("voice", baseUrl() + VOICE_PATH.substring(1) + str(voice, "id") + ".mp3");
                voices.add(v);
            }
        }
        JsonArray videos = new JsonArray();
        for (JsonObject video : materialVideos) {
            if (str(video, "mid").equals(mid)) {
                JsonObject v = new JsonObject();
                v.addProperty("id", str(video, "id"));
                v.addProperty("name", str(video, "name"));
                v.addProperty("pic", "");
                v.addProperty("video", materialVideoUrl(str(video, "id")));
                videos.add(v);
            }
        }
        data.add("voices", voices);
        data.add("videos", videos);
    }

    /** PcStudents/getMicroLesson: mid; the material's micro lesson, its text and its video. */
    private Reply microLesson(Call c) {
        for (JsonObject micro : microLessons) {
            if (str(micro, "mid").equals(c.p("mid"))) {
                String root = baseUrl() + MICRO_PATH.substring(1) + str(micro, "mid");
                Map<String, Object> video = new LinkedHashMap<>();
                video.put("source_url", root + ".mp4");
                video.put("poster", root + ".png");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("title", str(micro, "title"));
                data.put("mid_name", str(micro, "title"));
                data.put("description", str(micro, "description"));
                data.put("video_list", java.util.Collections.singletonList(video));
                return envelope(OK, "", data);
            }
        }
        return fail("该教材没有微课");
    }

    // ---- live class: rating the teacher, the material's videos in the class list ----

    /** The ratings of classes, by student id + "/" + class id. */
    private final Map<String, Comment> comments = new HashMap<>();

    /** A student's rating of a class's teacher: 1 to 5 stars and the words given. */
    public static final class Comment {
        public final int score;
        public final String words;

        Comment(int score, String words) {
            this.score = score;
            this.words = words;
        }
    }

    /** PcClass/saveComment: class_id, score (1 to 5), comment; one rating per student and class. */
    private Reply saveComment(Call c) {
        String sid = c.session.userId;
        JsonObject cls = classOf(sid, c.p("class_id"));
        if (cls == null) {
            return fail("课程不存在");
        }
        int score = (int) parseLong(c.p("score"), 0);
        if (score < 1 || score > 5) {
            return fail("请给老师打分");
        }
        if (comments.containsKey(sid + "/" + str(cls, "id"))) {
            return fail("这节课已经评价过了");
        }
        comments.put(sid + "/" + str(cls, "id"), new Comment(score, c.p("comment")));
        return envelope(OK, "", null);
    }

    /** The student's rating of this class, or null. */
    public Comment commentOf(String studentId, String classId) {
        synchronized (lock) {
            return comments.get(studentId + "/" + classId);
        }
    }

    /** The material's videos (material_videos) as the class list hands them to the app. */
    private List<Object> videosOf(String mid) {
        List<Object> list = new ArrayList<>();
        for (JsonObject video : materialVideos) {
            if (str(video, "mid").equals(mid)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", str(video, "id"));
                m.put("name", str(video, "name"));
                m.put("pic", "");
                m.put("video", materialVideoUrl(str(video, "id")));
                m.put("video_sm", "");
                list.add(m);
            }
        }
        return list;
    }
}
