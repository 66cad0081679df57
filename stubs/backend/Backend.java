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
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    // ---- state; everything below is guarded by lock ----
    private final Object lock = new Object();
    private final Map<String, Student> students = new LinkedHashMap<>();
    /** Seed lists kept for the endpoints later issues add (class list, booking, materials). */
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

        // ---- issue 4: phone path (Flutter method channel): start-up config, update, logs, close loop, Geetest ----
        fillPhone(seed);
        route("POST", "Time/now", false, this::timeNow);
        route("GET", "Config/getByKey", false, this::configByKey);
        route("GET", "Public/pcNewUpdate", false, this::pcNewUpdate);
        route("POST", "Public/getAppRouteConfig", false, this::appRouteConfig);
        route("POST", "PcStudents/getLessonCloseLoopState", true, this::lessonCloseLoopState);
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
        for (JsonElement e : array(seed, "teachers")) {
            teachers.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "materials")) {
            materials.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "classes")) {
            classes.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "bg_images")) {
            bgImages.add(e.getAsJsonObject());
        }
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
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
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
        s.smsPurpose = "login";
        s.smsMobile = mobile;
        sendSms(mobile, "login");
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
        if (!"reg".equals(s.smsPurpose) || s.smsMobile == null) {
            return fail("请返回上一步重新验证手机号");
        }
        String code = c.p("verify");
        if (code.isEmpty()) {
            return fail("请输入短信验证码");
        }
        if (!smsMatches(s.smsMobile, "reg", code)) {
            return fail("短信验证码错误或已过期");
        }
        String password = c.p("password");
        if (!password.matches("[0-9a-fA-F]{32}")) {
            return fail("密码格式不正确");
        }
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

    /** PcStudents/resetPasswordPrepare: mobile, verify (captcha). Sends the SMS code. */
    private Reply resetPasswordPrepare(Call c) {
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
        s.smsPurpose = "reset_pwd";
        s.smsMobile = mobile;
        sendSms(mobile, "reset_pwd");
        return envelope(OK, "验证码已发送", null);
    }

    /**
     * PcStudents/resetPasswordSubmit: password (MD5), verify (SMS code); mobile from
     * resetPasswordPrepare. Sessions signed in to that account are signed out.
     */
    private Reply resetPasswordSubmit(Call c) {
        Session s = c.session;
        if (!"reset_pwd".equals(s.smsPurpose) || s.smsMobile == null) {
            return fail("请返回上一步重新验证手机号");
        }
        String code = c.p("verify");
        if (code.isEmpty()) {
            return fail("请输入短信验证码");
        }
        if (!smsMatches(s.smsMobile, "reset_pwd", code)) {
            return fail("短信验证码错误或已过期");
        }
        String password = c.p("password");
        if (!password.matches("[0-9a-fA-F]{32}")) {
            return fail("密码格式不正确");
        }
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

    // ------------------------------------------------------------------ issue 4: phone path (Flutter method channel)

    /** Paths of the slide captcha's api_1 / api_2, which the Dart side hands to kGt3VerificationInit. */
    public static final String GEETEST_REGISTER_PATH = "/gt/register-slide";
    public static final String GEETEST_VALIDATE_PATH = "/gt/validate-slide";
    static final String HOME_PICTURE_PATH = "/static/home/";

    /** Config/getByKey values by key (seed "server_config"). */
    private final Map<String, JsonElement> serverConfig = new LinkedHashMap<>();
    /** Published app versions (seed "app_releases"): source, version_code, version_name, log, force_below. */
    private final List<JsonObject> appReleases = new ArrayList<>();
    /** The phone home picture set (seed "app_route_config"): secretary, pics {name, width, height, color}. */
    private String homeSecretary = "";
    private final List<JsonObject> homePictures = new ArrayList<>();
    /** Close-loop state of each class (seed "lesson_states"), by class id. */
    private final Map<String, JsonObject> lessonStates = new HashMap<>();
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
        /** Names of the files inside the archive. */
        public final List<String> entries;

        LogUpload(String userId, String source, String fileName, List<String> entries) {
            this.userId = userId;
            this.source = source;
            this.fileName = fileName;
            this.entries = entries;
        }
    }

    private void fillPhone(JsonObject seed) {
        if (seed.has("server_config")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("server_config").entrySet()) {
                serverConfig.put(e.getKey(), e.getValue());
            }
        }
        for (JsonElement e : array(seed, "app_releases")) {
            appReleases.add(e.getAsJsonObject());
        }
        if (seed.has("app_route_config")) {
            JsonObject config = seed.getAsJsonObject("app_route_config");
            homeSecretary = str(config, "secretary");
            for (JsonElement e : array(config, "pics")) {
                homePictures.add(e.getAsJsonObject());
            }
        }
        if (seed.has("lesson_states")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("lesson_states").entrySet()) {
                lessonStates.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        geetestId = str(seed, "geetest_id");
        for (JsonElement e : array(seed, "material_videos")) {
            materialVideos.add(e.getAsJsonObject());
        }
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

    /**
     * Time/now: client_local_ts (the app's clock when it sent the request). Answers the server's
     * clock and how long the server held the request, from which the app works out its offset.
     */
    private Reply timeNow(Call c) {
        long received = clock.millis();
        long clientTs;
        try {
            clientTs = Long.parseLong(c.p("client_local_ts"));
        } catch (NumberFormatException e) {
            return fail("client_local_ts is missing");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("client_local_ts", clientTs);
        long now = clock.millis();
        data.put("server_local_ts", now);
        data.put("server_delay", now - received);
        return envelope(OK, "", data);
    }

    /** Config/getByKey: keys (comma separated); data holds the value of each known key under its name. */
    private Reply configByKey(Call c) {
        if (c.p("keys").isEmpty()) {
            return fail("keys is missing");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String key : c.p("keys").split("\\s*,\\s*")) {
            if (serverConfig.containsKey(key)) {
                data.put(key, serverConfig.get(key));
            }
        }
        return envelope(OK, "", data);
    }

    /**
     * Public/pcNewUpdate: source. The newest release published for that source (app_releases), in
     * AppUpdateEntity's fields; data is null when there is none.
     */
    private Reply pcNewUpdate(Call c) {
        JsonObject latest = null;
        for (JsonObject release : appReleases) {
            if (str(release, "source").equals(c.p("source"))
                    && (latest == null || release.get("version_code").getAsInt() > latest.get("version_code").getAsInt())) {
                latest = release;
            }
        }
        if (latest == null) {
            return envelope(OK, "", null);
        }
        String apk = baseUrl() + "static/apk/" + str(latest, "source") + "_" + str(latest, "version_code") + ".apk";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("DownLoadMainUrl", apk);
        data.put("DownLoadBackupUrl", apk);
        data.put("LatestVer", str(latest, "version_code"));
        data.put("NoNeedVer", str(latest, "version_name"));
        data.put("ForceVer", str(latest, "force_below"));
        data.put("UpdateLog", str(latest, "log"));
        data.put("status", "1");
        data.put("type", str(latest, "source"));
        return envelope(OK, "", data);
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

    /**
     * PcStudents/getLessonCloseLoopState (signed in): class_id, is_makeup. The steps the student
     * has finished for one of their classes (lesson_states), and whether the teacher closed it.
     */
    private Reply lessonCloseLoopState(Call c) {
        String classId = c.p("class_id");
        JsonObject cls = null;
        for (JsonObject o : classes) {
            if (str(o, "id").equals(classId) && str(o, "student_id").equals(c.session.userId)) {
                cls = o;
            }
        }
        if (cls == null) {
            return fail("课程不存在");
        }
        JsonObject state = lessonStates.getOrDefault(classId, new JsonObject());
        Map<String, Object> lessonState = new LinkedHashMap<>();
        for (String step : new String[]{"watch_lesson_rec_video_status", "homework_finish_status",
                "old_preview_status", "micro_lesson_status", "h5_preview_status", "cmc_status"}) {
            lessonState.put(step, state.has(step) && state.get(step).getAsBoolean());
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("lesson_state", lessonState);
        data.put("lesson_final_state", state.has("teacher_closed") && state.get("teacher_closed").getAsBoolean());
        return envelope(OK, "", data);
    }

    /** Public/pcLogUpload (multipart): appLog (a zip of log files), user_id, time, source. Keeps the archive's listing. */
    private Reply logUpload(Call c) throws IOException {
        Map<String, Part> parts = multipart(c);
        Part log = parts.get("appLog");
        if (log == null || log.fileName == null || log.content.length == 0) {
            return fail("appLog is missing");
        }
        if (!parts.containsKey("user_id") || !students.containsKey(parts.get("user_id").text())) {
            return fail("user_id is unknown");
        }
        List<String> entries = new ArrayList<>();
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(log.content))) {
            for (java.util.zip.ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.add(entry.getName());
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
}
