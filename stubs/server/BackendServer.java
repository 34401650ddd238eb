/*
 * Stand-in for the app maker's backend servers, which can't be had here: the user API, the sync and
 * upload API with its sync gateway (document replication), device-location reports, firmware, the
 * agreements page, the onboarding content packages, the marketing callback and the map packages. One
 * small HTTP server (the JDK's com.sun.net.httpserver + Gson) on 127.0.0.1, doing the work for real:
 * accounts, tokens and documents are kept in memory and saved to <data>/state.json; uploaded files,
 * outgoing mail and the served content are files under the data folder.
 *
 * Start: java -cp target/classes:<gson jar> server.BackendServer [port (8089; 0 = any)] [data folder]
 * In-process: BackendServer s = BackendServer.start(0, dir); s.getPort(); s.getUrl(); s.stop();
 * Token lifetime: system property backend.tokenTtl, in seconds (default 30 days).
 * Paths are relative to the server root, which is every base URL of the app (couchbase, marketing, content);
 * the REST base URL (api, base) adds deeper/rest/, which the server also takes as the root. Errors of the user API answer {"errorCode":n} with UserBackendError's codes: 1 e-mail not
 * found (404), 2 duplicate e-mail (409), 3 incorrect credentials (401), 4 invalid or expired token (401),
 * 5 cannot add authentication (409); a malformed request is 400 {}.
 *
 * User API
 *   POST user/new {email,name,familyName,password,locale,origin} -> TokenData {token,userId,validated,validTill(ms)};
 *        the e-mail starts unvalidated and a mail with a confirmation link goes to <data>/outbox/
 *   GET  user/validate?code=           the confirmation link: marks the e-mail validated
 *   POST user/login {email,password}   -> TokenData (a new token)
 *   POST user/login-google {token} and user/loginFb {token} -> TokenData. The stand-in can't ask Google or
 *        Facebook: it reads the claims (email, sub, given_name/first_name, family_name/last_name, name) of a
 *        JWT-shaped token without checking its signature. New e-mail: a validated account; known e-mail:
 *        the provider is linked, unless another identity of that provider is linked already (5).
 *   POST user/reset {email} -> {errorCode:0}; mails a link GET user/reset/confirm?code= that sets and shows a new password
 *   POST user/refresh {token} -> TokenData, the same token with a new validTill; an expired token is 4
 *   POST user/revalidate {email} -> {errorCode:0}; mails a new confirmation link while unvalidated
 *   GET  user?token= -> UserData {userId,email,name,familyName,emailStatus: "validated"|"not_validated"}
 *   GET  user/agreements?lang= (Authorization: token) -> [{code,title,description,text,status:
 *        "blank"|"accept"|"reject",channels,mandatory,signedOn}] from <data>/agreements/<lang>.json (else en.json,
 *        written with two agreements on first start); POST user/agreements [{code,status}] signs them
 *   GET  agreements/#lang=..;user=<token>;channel=..  the agreements page: shows them, signs them, then calls
 *        the page's JS interface androidCallback.enableBackToApp(bool) / goBackToApp()
 *   GET  deeper/hello -> 200 "hello"
 * Sync and upload API (Authorization: the user's token; "Bearer " before it is allowed)
 *   GET  api/sync -> CouchbaseUser {url: <root>sync/u<userId>, user: u<userId>, password}: the user's own database
 *   POST api/upload, header Upload-Content-Length: n [File-Id: id] -> 201 {fileId,offset:0,length}, header File-Id;
 *        without File-Id the server makes the id
 *   PUT  api/upload, File-Id, Content-Range "bytes a-b/n", body = bytes a..b; a must be the current offset (else 409)
 *        PUT without Content-Range: the body is the whole file; a star for the range ("bytes *", "/n") and no body
 *        asks the state (to resume).
 *        Each answers 200 {fileId,offset,length,complete}, header Range: bytes=0-(offset-1)
 *   GET  api/file/{id} -> the file's bytes (only its owner; 409 while incomplete)
 *   GET  api/support/files/{id}/validity -> {fileId,valid,offset,length}: 200 when complete and non-empty, else 422
 * Sync gateway (replication), a simple document store per user. HTTP Basic auth with user/password of api/sync.
 *   GET  sync/{db}                -> {db_name, update_seq, doc_count}
 *   POST sync/{db}/_bulk_docs {docs:[{_id,_rev,_deleted?,...}], new_edits?} -> [{id,rev}|{id,error,reason}]
 *        new_edits false (a replicator's push): the doc keeps the _rev it brings and is stored when it wins
 *        (higher generation "N-..."; same generation: greater string); else the answer names the kept rev.
 *        new_edits true (default): _rev must be the current rev (none for a new doc); the server makes "N+1-hash".
 *   GET  sync/{db}/_changes?since=N[&limit=M] -> {results:[{seq,id,changes:[{rev}],deleted?,doc}], last_seq}
 *        each doc once, at its last change, with the whole doc; pull again with since=last_seq
 *   GET  sync/{db}/{docid} -> the doc; PUT sync/{db}/{docid} saves one doc as with new_edits true
 * Other
 *   POST deeper/locations {requestToken?, deeperLocations:[{timestamp,model,mac,mcu,userId,latitude,longitude}]}
 *        -> {received:n}; a given token must be valid (4)
 *   GET  [firmware/]firmwares/{productType}/versions -> {applicationVersion,bootloaderVersion}
 *   GET  [firmware/]firmwares/{productType}/data -> the same + {application:{version,data: base64},bootloader:{..}}
 *        from <data>/firmware/<productType>/{versions.properties, application.bin, bootloader.bin}; a given
 *        Authorization token must be valid (4)
 *   GET  package/{version}/<lang>.properties and <lang>.zip: the onboarding package built from the files under
 *        <data>/onboarding/<lang>/; its package.properties (made as rev=<hash of the files> when absent) is the
 *        .properties answer and the zip's root entry beside the files
 *   POST notification/appcallback {email, push_id, enabled} -> stores the marketing contact
 *   GET  maps/packages -> {packages:[{id,version,size,names:[..],url}]}: one package for each file of <data>/maps/
 *        (id = file name less extension; an optional <id>.properties gives names=a,b and version=n, else the
 *        version is the file's modification time in seconds); GET maps/packages/{id} -> the package file
 * Weather (the weather service's forecast API, which WeatherService asks through the backend URL)
 *   GET  premium/v1/weather.ashx?q=lat,lon&format=json&num_of_days=n -> {data:{current_condition:[{temp_C,temp_F,
 *        weatherCode,windspeedKmph,winddir16Point,humidity,pressure,precipMM}],weather:[{date,maxtempC,maxtempF,
 *        mintempC,mintempF,hourly:[{time,weatherCode}]}]}}, values as strings, computed from the place and the date
 * Outside services the app reaches through NetworkUrls.getOutsideUrl (their own hosts can't be had)
 *   POST oauth/token -> {access_token}; POST item/app/{app}/ (Authorization: OAuth2 <access_token>) {fields:{..}}
 *        -> {item_id}: the review promo's e-mail report, saved as <data>/promo/{app}/<item_id>.json
 *   Google Drive's app folder (the Drive v3 calls of GoogleDriveSyncTask; Authorization: Bearer <token>, one folder
 *   per token, as the stand-in can't ask Google whose it is: <data>/drive/<hash>/, names in names.properties):
 *   GET drive/v3/files -> {files:[{id,name}]}; GET drive/v3/files/{id}?alt=media -> the content;
 *   POST upload/drive/v3/files?uploadType=multipart (multipart/related: metadata {name}, then the content) -> {id,name};
 *   PATCH upload/drive/v3/files/{id}?uploadType=media, body = the new content -> {id,name}
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern FILE = Pattern.compile("/api/file/([^/]+)");
    private static final Pattern VALIDITY = Pattern.compile("/api/support/files/([^/]+)/validity");
    private static final Pattern SYNC = Pattern.compile("/sync/([^/_][^/]*)/*(.*)");
    private static final Pattern FIRMWARE = Pattern.compile("(?:/firmware)?/firmwares/([A-Za-z0-9_]+)/(versions|data)");
    private static final Pattern PACKAGE = Pattern.compile("/package/[^/]+/([A-Za-z_-]+)\\.(properties|zip)");
    private static final Pattern MAP = Pattern.compile("/maps/packages/([^/]+)");
    private static final Pattern RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");
    private static final Pattern SAFE = Pattern.compile("[A-Za-z0-9._-]+");

    private final HttpServer http;
    private final ExecutorService pool;
    private final File dataDir;
    private final long tokenTtl = Long.getLong("backend.tokenTtl", 30L * 24 * 3600) * 1000;
    private State st = new State();
    private boolean dirty;

    /** Starts the server on 127.0.0.1:port (0 = any free port), keeping its files under dataDir. */
    public static BackendServer start(int port, File dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                new File(args.length > 1 ? args[1] : "backend-data"));
        System.out.println("backend stand-in on " + server.getUrl() + ", data in " + server.dataDir.getAbsolutePath());
    }

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        File state = new File(dataDir, "state.json");
        if (state.exists()) {
            try (Reader r = Files.newBufferedReader(state.toPath())) {
                st = GSON.fromJson(r, State.class);
            }
        }
        File agreements = new File(dataDir, "agreements");
        if (agreements.mkdirs()) {
            Files.write(new File(agreements, "en.json").toPath(), DEFAULT_AGREEMENTS.getBytes(StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- plumbing

    private static final class Reply {
        final int code;
        final String type;
        final byte[] bytes;
        final File file;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String type, byte[] bytes, File file) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
            this.file = file;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class Fail extends RuntimeException {
        final Reply reply;

        Fail(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }

        /** A user-API error: {"errorCode":n}, or {} when errorCode is null. */
        Fail(int code, Integer errorCode) {
            this(json(code, errorCode == null ? new JsonObject() : map("errorCode", errorCode)));
        }
    }

    private static Reply json(int code, Object body) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply text(int code, String type, String body) {
        return new Reply(code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply html(int code, String message) {
        return text(code, "text/html", "<!doctype html><meta charset=\"utf-8\"><p>" + message.replace("<", "&lt;") + "</p>");
    }

    private static Reply notFound() {
        return json(404, map("error", "not_found"));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            synchronized (this) {
                try {
                    reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath().replaceFirst("^/deeper/rest/", "/"),
                            query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), body, base);
                } catch (Fail f) {
                    reply = f.reply;
                } catch (RuntimeException e) { // malformed JSON or values
                    reply = json(400, map("error", String.valueOf(e.getMessage())));
                }
                if (dirty) save();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            reply = json(500, map("error", String.valueOf(e)));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.code);
        reply.headers.forEach(ex.getResponseHeaders()::set);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        long length = reply.file != null ? reply.file.length() : reply.bytes.length;
        ex.sendResponseHeaders(reply.code, length == 0 ? -1 : length);
        try (OutputStream out = ex.getResponseBody()) {
            if (reply.file != null) Files.copy(reply.file.toPath(), out);
            else out.write(reply.bytes);
        }
        ex.close();
    }

    private void save() throws IOException {
        dirty = false;
        File tmp = new File(dataDir, "state.json.tmp");
        Files.write(tmp.toPath(), GSON.toJson(st).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(dataDir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static JsonElement parse(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
    }

    private static JsonObject obj(byte[] body) {
        JsonElement e = parse(body);
        if (!e.isJsonObject()) throw new Fail(400, null);
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String sha(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (byte[] p : parts) md.update(p);
            return HexFormat.of().formatHex(md.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String safe(String name) {
        if (name == null || !SAFE.matcher(name).matches() || name.startsWith(".")) throw new Fail(400, null);
        return name;
    }

    // ---- state

    static final class State {
        long nextUserId = 1;
        Map<String, User> users = new LinkedHashMap<>(); // by e-mail, lower case
        Map<String, Session> tokens = new HashMap<>();
        Map<String, String> codes = new HashMap<>(); // mailed code -> "validate <email>" / "reset <email>"
        Map<String, Upload> files = new HashMap<>();
        Map<String, Db> dbs = new HashMap<>();
        List<JsonObject> locations = new ArrayList<>();
        Map<String, Map<String, Object>> contacts = new LinkedHashMap<>();
        long mails;
    }

    static final class User {
        long id;
        String email, name, familyName, locale, origin, salt, hash, syncPassword;
        boolean validated;
        Map<String, String> external = new HashMap<>(); // provider -> subject
        Map<String, Map<String, String>> agreements = new HashMap<>(); // code -> {status, signedOn}
    }

    static final class Session {
        long userId, validTill;
    }

    static final class Upload {
        long userId, length, offset;
    }

    static final class Db {
        long seq;
        Map<String, JsonObject> docs = new LinkedHashMap<>();
        Map<String, Long> seqs = new HashMap<>();
    }

    // ---- routing

    private Reply route(String method, String path, Map<String, String> q, Headers h, byte[] body, String base) throws IOException {
        switch (method + " " + path) {
            case "POST /user/new": return register(obj(body), base);
            case "POST /user/login": return login(obj(body));
            case "POST /user/login-google": return external("google", obj(body));
            case "POST /user/loginFb": return external("facebook", obj(body));
            case "POST /user/reset": return reset(obj(body), base);
            case "GET /user/reset/confirm": return resetConfirm(q.get("code"));
            case "POST /user/refresh": return refresh(obj(body));
            case "POST /user/revalidate": return revalidate(obj(body), base);
            case "GET /user/validate": return validate(q.get("code"));
            case "GET /user": return userData(q.get("token"));
            case "GET /user/agreements": return json(200, agreements(auth(h), q.get("lang")));
            case "POST /user/agreements": return signAgreements(auth(h), parse(body), q.get("lang"));
            case "GET /agreements":
            case "GET /agreements/": return text(200, "text/html", AGREEMENTS_PAGE);
            case "GET /deeper/hello": return text(200, "text/plain", "hello");
            case "POST /deeper/locations": return locations(obj(body));
            case "GET /api/sync": return syncCredentials(auth(h), base);
            case "POST /api/upload": return uploadStart(auth(h), h);
            case "PUT /api/upload": return uploadPut(auth(h), h, body);
            case "POST /notification/appcallback": return marketing(obj(body));
            case "GET /maps/packages": return mapPackages(base);
            case "GET /premium/v1/weather.ashx": return weather(q);
        }
        boolean get = method.equals("GET");
        Matcher m;
        if (get && (m = FILE.matcher(path)).matches()) return download(auth(h), m.group(1));
        if (get && (m = VALIDITY.matcher(path)).matches()) return validity(auth(h), m.group(1));
        if ((m = SYNC.matcher(path)).matches()) return sync(method, m.group(1), m.group(2), q, h, body);
        if (get && (m = FIRMWARE.matcher(path)).matches()) return firmware(h, m.group(1), m.group(2).equals("data"));
        if (get && (m = PACKAGE.matcher(path)).matches()) return onboarding(m.group(1), m.group(2).equals("zip"));
        if (get && (m = MAP.matcher(path)).matches()) return mapFile(m.group(1));
        if ((m = OUTSIDE.matcher(path)).matches()) return outside(method, m, q, h, body);
        return notFound();
    }

    // ---- user API

    private User newUser(String email, String name, String familyName) {
        User u = new User();
        u.id = st.nextUserId++;
        u.email = email;
        u.name = name;
        u.familyName = familyName;
        st.users.put(email, u);
        dirty = true;
        return u;
    }

    private User byId(long id) {
        for (User u : st.users.values()) if (u.id == id) return u;
        throw new Fail(401, 4);
    }

    private static String email(JsonObject b) {
        String e = str(b, "email");
        return e == null ? null : e.trim().toLowerCase(Locale.ROOT);
    }

    private void setPassword(User u, String password) {
        u.salt = random(8);
        u.hash = sha(u.salt.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8));
        dirty = true;
    }

    private Map<String, Object> tokenData(User u, String token) {
        Session s = st.tokens.get(token);
        return map("token", token, "userId", u.id, "validated", u.validated, "validTill", s.validTill);
    }

    private String issue(User u) {
        Session s = new Session();
        s.userId = u.id;
        s.validTill = System.currentTimeMillis() + tokenTtl;
        String token = random(16);
        st.tokens.put(token, s);
        dirty = true;
        return token;
    }

    /** The session of a token; a missing, unknown or expired token is INVALID_TOKEN. */
    private Session session(String token) {
        Session s = token == null ? null : st.tokens.get(token);
        if (s == null || s.validTill < System.currentTimeMillis()) throw new Fail(401, 4);
        return s;
    }

    private User auth(Headers h) {
        String a = h.getFirst("Authorization");
        if (a != null && a.startsWith("Bearer ")) a = a.substring(7);
        return byId(session(a).userId);
    }

    private void mail(String to, String subject, String text) throws IOException {
        File outbox = new File(dataDir, "outbox");
        outbox.mkdirs();
        String name = System.currentTimeMillis() + "-" + (++st.mails) + ".txt";
        Files.write(new File(outbox, name).toPath(),
                ("To: " + to + "\nSubject: " + subject + "\n\n" + text + "\n").getBytes(StandardCharsets.UTF_8));
        System.out.println("mail to " + to + ": " + subject + " (outbox/" + name + ")");
        dirty = true;
    }

    private String code(String purpose, User u) {
        String code = random(12);
        st.codes.put(code, purpose + " " + u.email);
        return code;
    }

    private void sendValidation(User u, String base) throws IOException {
        mail(u.email, "Confirm your e-mail address", "Open this link to confirm your e-mail address:\n"
                + base + "user/validate?code=" + code("validate", u));
    }

    private Reply register(JsonObject b, String base) throws IOException {
        String email = email(b), password = str(b, "password");
        if (email == null || !email.contains("@") || password == null || password.isEmpty()) throw new Fail(400, null);
        if (st.users.containsKey(email)) throw new Fail(409, 2);
        User u = newUser(email, str(b, "name"), str(b, "familyName"));
        u.locale = str(b, "locale");
        u.origin = str(b, "origin");
        setPassword(u, password);
        sendValidation(u, base);
        return json(200, tokenData(u, issue(u)));
    }

    private Reply login(JsonObject b) {
        User u = st.users.get(String.valueOf(email(b)));
        String password = str(b, "password");
        if (u == null || u.hash == null || password == null
                || !u.hash.equals(sha(u.salt.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8)))) {
            throw new Fail(401, 3);
        }
        return json(200, tokenData(u, issue(u)));
    }

    /** The claims of a JWT-shaped token (header.claims.signature), read without checking the signature. */
    private static JsonObject claims(String token) {
        try {
            String[] parts = token.split("\\.");
            JsonElement e = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Reply external(String provider, JsonObject b) {
        String token = str(b, "token");
        JsonObject c = token == null ? null : claims(token);
        String email = c == null ? null : email(c);
        if (email == null) throw new Fail(401, 3);
        String subject = str(c, "sub") != null ? str(c, "sub") : str(c, "id") != null ? str(c, "id") : email;
        User u = st.users.get(email);
        if (u == null) {
            String name = str(c, "name") == null ? "" : str(c, "name");
            String given = str(c, "given_name") != null ? str(c, "given_name") : str(c, "first_name");
            String family = str(c, "family_name") != null ? str(c, "family_name") : str(c, "last_name");
            int space = name.indexOf(' ');
            u = newUser(email, given != null ? given : space > 0 ? name.substring(0, space) : name,
                    family != null ? family : space > 0 ? name.substring(space + 1) : "");
            u.validated = true;
            u.origin = str(b, "origin");
        } else if (u.external.containsKey(provider) && !u.external.get(provider).equals(subject)) {
            throw new Fail(409, 5);
        }
        u.external.put(provider, subject);
        return json(200, tokenData(u, issue(u)));
    }

    private Reply reset(JsonObject b, String base) throws IOException {
        User u = st.users.get(String.valueOf(email(b)));
        if (u == null) throw new Fail(404, 1);
        mail(u.email, "Reset your password", "Open this link to get a new password:\n"
                + base + "user/reset/confirm?code=" + code("reset", u));
        return json(200, map("errorCode", 0));
    }

    private User byCode(String code, String purpose) {
        String v = code == null ? null : st.codes.get(code);
        if (v == null || !v.startsWith(purpose + " ")) throw new Fail(html(404, "This link is not valid (any more)."));
        st.codes.remove(code);
        dirty = true;
        return st.users.get(v.substring(purpose.length() + 1));
    }

    private Reply resetConfirm(String code) {
        User u = byCode(code, "reset");
        String password = random(5);
        setPassword(u, password);
        return html(200, "The new password of " + u.email + " is: " + password);
    }

    private Reply validate(String code) {
        User u = byCode(code, "validate");
        u.validated = true;
        return html(200, "Your e-mail address " + u.email + " is confirmed.");
    }

    private Reply refresh(JsonObject b) {
        String token = str(b, "token");
        Session s = session(token);
        s.validTill = System.currentTimeMillis() + tokenTtl;
        dirty = true;
        return json(200, tokenData(byId(s.userId), token));
    }

    private Reply revalidate(JsonObject b, String base) throws IOException {
        User u = st.users.get(String.valueOf(email(b)));
        if (u == null) throw new Fail(404, 1);
        if (!u.validated) sendValidation(u, base);
        return json(200, map("errorCode", 0));
    }

    private Reply userData(String token) {
        User u = byId(session(token).userId);
        return json(200, map("userId", u.id, "email", u.email, "name", u.name, "familyName", u.familyName,
                "emailStatus", u.validated ? "validated" : "not_validated"));
    }

    // ---- agreements

    private JsonArray catalog(String lang) throws IOException {
        File dir = new File(dataDir, "agreements");
        File f = new File(dir, (lang == null || !SAFE.matcher(lang).matches() ? "en" : lang) + ".json");
        if (!f.exists()) f = new File(dir, "en.json");
        return f.exists() ? new JsonParser().parse(Files.readString(f.toPath())).getAsJsonArray() : new JsonArray();
    }

    private JsonArray agreements(User u, String lang) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : catalog(lang)) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            Map<String, String> signed = u.agreements.get(str(a, "code"));
            a.addProperty("status", signed == null ? "blank" : signed.get("status"));
            if (signed != null) a.addProperty("signedOn", signed.get("signedOn"));
            list.add(a);
        }
        return list;
    }

    private Reply signAgreements(User u, JsonElement body, String lang) throws IOException {
        List<String> codes = new ArrayList<>();
        for (JsonElement e : catalog(lang)) codes.add(str(e.getAsJsonObject(), "code"));
        for (JsonElement e : body.getAsJsonArray()) {
            String code = str(e.getAsJsonObject(), "code"), status = str(e.getAsJsonObject(), "status");
            if (!codes.contains(code) || !("accept".equals(status) || "reject".equals(status))) throw new Fail(400, null);
            Map<String, String> signed = new HashMap<>();
            signed.put("status", status);
            signed.put("signedOn", Instant.now().toString());
            u.agreements.put(code, signed);
        }
        dirty = true;
        return json(200, agreements(u, lang));
    }

    // ---- locations, marketing

    private Reply locations(JsonObject b) {
        String token = str(b, "requestToken");
        Long reporter = token == null ? null : session(token).userId;
        JsonElement records = b.get("deeperLocations");
        if (records == null || !records.isJsonArray()) throw new Fail(400, null);
        long now = System.currentTimeMillis();
        for (JsonElement e : records.getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("receivedAt", now);
            r.addProperty("reportedBy", reporter);
            st.locations.add(r);
        }
        dirty = true;
        return json(200, map("received", records.getAsJsonArray().size()));
    }

    private Reply marketing(JsonObject b) {
        String email = email(b);
        if (email == null) throw new Fail(400, null);
        Map<String, Object> contact = map("email", email, "push_id", str(b, "push_id"),
                "enabled", b.has("enabled") && b.get("enabled").getAsBoolean(), "updated", System.currentTimeMillis());
        st.contacts.put(email, contact);
        dirty = true;
        return json(200, contact);
    }

    // ---- uploads

    private File uploadFile(Upload up, String id) {
        return new File(dataDir, "files/" + up.userId + "/" + id);
    }

    private Upload upload(User u, String id) {
        Upload up = st.files.get(safe(id));
        if (up == null || up.userId != u.id) throw new Fail(notFound());
        return up;
    }

    private Reply uploadState(int code, String id, Upload up) {
        Reply r = json(code, map("fileId", id, "offset", up.offset, "length", up.length, "complete", up.offset == up.length));
        if (up.offset > 0) r.header("Range", "bytes=0-" + (up.offset - 1));
        return r.header("File-Id", id);
    }

    private Reply uploadStart(User u, Headers h) throws IOException {
        long length;
        try {
            length = Long.parseLong(h.getFirst("Upload-Content-Length"));
        } catch (NumberFormatException e) {
            throw new Fail(400, null);
        }
        String id = h.getFirst("File-Id") != null ? safe(h.getFirst("File-Id")) : UUID.randomUUID().toString();
        Upload old = st.files.get(id);
        if (length < 0 || old != null && old.userId != u.id) throw new Fail(409, null);
        Upload up = new Upload();
        up.userId = u.id;
        up.length = length;
        File f = uploadFile(up, id);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[0]);
        st.files.put(id, up);
        dirty = true;
        return uploadState(201, id, up);
    }

    private Reply uploadPut(User u, Headers h, byte[] body) throws IOException {
        String id = safe(h.getFirst("File-Id"));
        String range = h.getFirst("Content-Range");
        Upload up = st.files.get(id);
        if (up != null && up.userId != u.id) throw new Fail(notFound());
        if (range == null) { // the whole file
            up = new Upload();
            up.userId = u.id;
            up.length = up.offset = body.length;
            File f = uploadFile(up, id);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), body);
            st.files.put(id, up);
            dirty = true;
            return uploadState(200, id, up);
        }
        Matcher m = RANGE.matcher(range.trim());
        if (!m.matches()) throw new Fail(400, null);
        if (up == null) {
            if (m.group(3).equals("*")) throw new Fail(notFound());
            up = new Upload();
            up.userId = u.id;
            up.length = Long.parseLong(m.group(3));
            st.files.put(id, up);
            dirty = true;
        }
        if (m.group(1) == null) return uploadState(200, id, up); // "bytes */n": the state, for a resume
        long start = Long.parseLong(m.group(1)), end = Long.parseLong(m.group(2));
        if (!m.group(3).equals("*")) up.length = Long.parseLong(m.group(3));
        if (start != up.offset) return uploadState(409, id, up);
        if (end - start + 1 != body.length || end >= up.length) throw new Fail(400, null);
        File f = uploadFile(up, id);
        f.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(start);
            raf.seek(start);
            raf.write(body);
        }
        up.offset = end + 1;
        dirty = true;
        return uploadState(200, id, up);
    }

    private Reply download(User u, String id) {
        Upload up = upload(u, id);
        if (up.offset != up.length) throw new Fail(uploadState(409, id, up));
        return new Reply(200, "application/octet-stream", null, uploadFile(up, id));
    }

    private Reply validity(User u, String id) {
        Upload up = upload(u, id);
        boolean valid = up.offset == up.length && up.length > 0 && uploadFile(up, id).length() == up.length;
        return json(valid ? 200 : 422, map("fileId", id, "valid", valid, "offset", up.offset, "length", up.length));
    }

    // ---- sync gateway

    private Reply syncCredentials(User u, String base) {
        if (u.syncPassword == null) {
            u.syncPassword = random(12);
            dirty = true;
        }
        return json(200, map("url", base + "sync/u" + u.id, "user", "u" + u.id, "password", u.syncPassword));
    }

    private void basic(Headers h, String db) {
        String a = h.getFirst("Authorization");
        boolean ok = false;
        if (a != null && a.startsWith("Basic ")) {
            String[] up = new String(Base64.getDecoder().decode(a.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            if (up.length == 2 && up[0].equals(db) && db.startsWith("u")) {
                for (User u : st.users.values()) {
                    ok |= db.equals("u" + u.id) && up[1].equals(u.syncPassword);
                }
            }
        }
        if (!ok) throw new Fail(json(401, map("error", "unauthorized")).header("WWW-Authenticate", "Basic realm=\"sync\""));
    }

    private Reply sync(String method, String name, String rest, Map<String, String> q, Headers h, byte[] body) {
        basic(h, name);
        Db db = st.dbs.computeIfAbsent(name, k -> new Db());
        if (rest.isEmpty() && method.equals("GET")) {
            long live = db.docs.values().stream().filter(d -> !deleted(d)).count();
            return json(200, map("db_name", name, "update_seq", db.seq, "doc_count", live));
        }
        if (rest.equals("_bulk_docs") && method.equals("POST")) {
            JsonObject b = obj(body);
            boolean newEdits = !b.has("new_edits") || b.get("new_edits").getAsBoolean();
            List<Object> results = new ArrayList<>();
            for (JsonElement d : b.getAsJsonArray("docs")) results.add(saveDoc(db, d.getAsJsonObject(), newEdits));
            return json(201, results);
        }
        if (rest.equals("_changes") && method.equals("GET")) return changes(db, q);
        if (rest.isEmpty() || rest.startsWith("_")) return notFound();
        if (method.equals("GET")) {
            JsonObject doc = db.docs.get(rest);
            return doc == null || deleted(doc) ? notFound() : json(200, doc);
        }
        if (method.equals("PUT")) {
            JsonObject doc = obj(body);
            doc.addProperty("_id", rest);
            Map<String, Object> r = saveDoc(db, doc, true);
            return json(r.containsKey("error") ? 409 : 201, r);
        }
        return notFound();
    }

    private static boolean deleted(JsonObject doc) {
        return doc.has("_deleted") && doc.get("_deleted").getAsBoolean();
    }

    private static long generation(String rev) {
        return Long.parseLong(rev.substring(0, rev.indexOf('-')));
    }

    private Map<String, Object> saveDoc(Db db, JsonObject doc, boolean newEdits) {
        String id = str(doc, "_id"), rev = str(doc, "_rev");
        if (id == null) {
            if (!newEdits) return map("error", "bad_request", "reason", "no _id");
            id = UUID.randomUUID().toString();
        }
        JsonObject current = db.docs.get(id);
        String currentRev = current == null ? null : str(current, "_rev");
        if (newEdits) {
            boolean free = current == null || deleted(current) && rev == null;
            if (!free && !currentRev.equals(rev) || current == null && rev != null) {
                return map("id", id, "error", "conflict", "reason", "Document update conflict");
            }
            doc.remove("_rev");
            long gen = currentRev == null ? 1 : generation(currentRev) + 1;
            rev = gen + "-" + sha(String.valueOf(currentRev).getBytes(StandardCharsets.UTF_8),
                    doc.toString().getBytes(StandardCharsets.UTF_8)).substring(0, 32);
        } else {
            if (rev == null || rev.indexOf('-') < 1) return map("id", id, "error", "bad_request", "reason", "no _rev");
            if (current != null && !(generation(rev) > generation(currentRev)
                    || generation(rev) == generation(currentRev) && rev.compareTo(currentRev) > 0)) {
                return map("id", id, "rev", currentRev); // the server's revision wins (or is the same)
            }
        }
        doc.addProperty("_id", id);
        doc.addProperty("_rev", rev);
        doc.remove("_revisions");
        db.docs.put(id, doc);
        db.seqs.put(id, ++db.seq);
        dirty = true;
        return map("id", id, "rev", rev);
    }

    private Reply changes(Db db, Map<String, String> q) {
        long since = q.containsKey("since") ? Long.parseLong(q.get("since")) : 0;
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : Integer.MAX_VALUE;
        TreeMap<Long, String> bySeq = new TreeMap<>();
        db.seqs.forEach((id, seq) -> {
            if (seq > since) bySeq.put(seq, id);
        });
        List<Object> results = new ArrayList<>();
        long last = db.seq;
        for (Map.Entry<Long, String> e : bySeq.entrySet()) {
            if (results.size() == limit) {
                break;
            }
            JsonObject doc = db.docs.get(e.getValue());
            Map<String, Object> r = map("seq", e.getKey(), "id", e.getValue(),
                    "changes", List.of(map("rev", str(doc, "_rev"))));
            if (deleted(doc)) r.put("deleted", true);
            r.put("doc", doc);
            results.add(r);
            last = e.getKey();
        }
        if (results.size() < limit) last = Math.max(db.seq, since);
        return json(200, map("results", results, "last_seq", last));
    }

    // ---- firmware, onboarding, maps

    private Reply firmware(Headers h, String product, boolean data) throws IOException {
        if (h.getFirst("Authorization") != null) auth(h);
        File dir = new File(dataDir, "firmware/" + product);
        if (!dir.isDirectory()) return notFound();
        Properties versions = new Properties();
        File vf = new File(dir, "versions.properties");
        if (vf.exists()) try (Reader r = Files.newBufferedReader(vf.toPath())) {
            versions.load(r);
        }
        Map<String, Object> reply = map("applicationVersion", versions.getProperty("applicationVersion"),
                "bootloaderVersion", versions.getProperty("bootloaderVersion"));
        if (data) {
            for (String part : new String[]{"application", "bootloader"}) {
                File bin = new File(dir, part + ".bin");
                if (bin.exists()) reply.put(part, map("version", versions.getProperty(part + "Version"),
                        "data", Base64.getEncoder().encodeToString(Files.readAllBytes(bin.toPath()))));
            }
        }
        return json(200, reply);
    }

    private static void listFiles(File dir, String prefix, Map<String, File> out) {
        File[] children = dir.listFiles();
        if (children != null) for (File f : children) {
            if (f.isDirectory()) {
                out.put(prefix + f.getName() + "/", f);
                listFiles(f, prefix + f.getName() + "/", out);
            } else {
                out.put(prefix + f.getName(), f);
            }
        }
    }

    private Reply onboarding(String lang, boolean zip) throws IOException {
        File dir = new File(dataDir, "onboarding/" + lang);
        if (!dir.isDirectory()) return notFound();
        Map<String, File> files = new TreeMap<>();
        listFiles(dir, "", files);
        File props = files.remove("package.properties");
        String properties;
        if (props != null) {
            properties = Files.readString(props.toPath());
        } else {
            List<byte[]> parts = new ArrayList<>();
            for (Map.Entry<String, File> e : files.entrySet()) {
                parts.add(e.getKey().getBytes(StandardCharsets.UTF_8));
                if (e.getValue().isFile()) parts.add(Files.readAllBytes(e.getValue().toPath()));
            }
            properties = "rev=" + sha(parts.toArray(new byte[0][])).substring(0, 12) + "\n";
        }
        if (!zip) return text(200, "text/plain", properties);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("package.properties"));
            out.write(properties.getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, File> e : files.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey())); // directories end with "/"
                if (e.getValue().isFile()) out.write(Files.readAllBytes(e.getValue().toPath()));
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray(), null);
    }

    /** The map packages by id: each file of <data>/maps/ but the .properties sidecars. */
    private Map<String, File> mapFiles() {
        Map<String, File> packages = new TreeMap<>();
        File[] files = new File(dataDir, "maps").listFiles();
        if (files != null) for (File f : files) {
            String name = f.getName();
            if (f.isFile() && !name.endsWith(".properties")) {
                packages.put(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name, f);
            }
        }
        return packages;
    }

    private Reply mapPackages(String base) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, File> e : mapFiles().entrySet()) {
            Properties p = new Properties();
            File sidecar = new File(e.getValue().getParentFile(), e.getKey() + ".properties");
            if (sidecar.exists()) try (FileInputStream in = new FileInputStream(sidecar)) {
                p.load(in);
            }
            list.add(map("id", e.getKey(),
                    "version", Long.parseLong(p.getProperty("version", String.valueOf(e.getValue().lastModified() / 1000))),
                    "size", e.getValue().length(),
                    "names", List.of(p.getProperty("names", e.getKey()).split("\\s*,\\s*")),
                    "url", base + "maps/packages/" + e.getKey()));
        }
        return json(200, map("packages", list));
    }

    private Reply mapFile(String id) {
        File f = mapFiles().get(id);
        return f == null ? notFound() : new Reply(200, "application/octet-stream", null, f);
    }

    // ---- weather

    private static final String[] WIND_POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW",
            "W", "WNW", "NW", "NNW"};

    /** Now (at the place's whole solar hour) and num_of_days days from the place's date on; the same place and hour
     *  get the same answer. */
    private static Reply weather(Map<String, String> q) {
        String[] place = q.getOrDefault("q", "").split(",");
        if (place.length != 2) return json(400, map("error", "q=lat,lon"));
        double lat = Double.parseDouble(place[0]), lon = Double.parseDouble(place[1]);
        long local = Instant.now().getEpochSecond() + Math.round(lon * 240); // mean solar time: 4 minutes a degree
        java.time.LocalDate today = java.time.LocalDate.ofEpochDay(Math.floorDiv(local, 86400));
        double[] sky = sky(lat, lon, today);
        double now = temperature(lat, lon, today, Math.floorMod(local, 86400) / 3600);
        Map<String, Object> current = map("temp_C", round(now), "temp_F", round(now * 1.8 + 32),
                "weatherCode", String.valueOf(weatherCode(sky[0], now)), "windspeedKmph", round(3 + 40 * sky[2] * sky[2]),
                "winddir16Point", WIND_POINTS[(int) (16 * sky[3])], "humidity", round(40 + 55 * sky[0]),
                "pressure", round(1030 - 35 * sky[0]), "precipMM", round(Math.max(0, sky[0] - 0.75) * 40));
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < Integer.parseInt(q.getOrDefault("num_of_days", "1")); i++) {
            java.time.LocalDate date = today.plusDays(i);
            double max = temperature(lat, lon, date, 15), min = temperature(lat, lon, date, 3), clouds = sky(lat, lon, date)[0];
            List<Object> hourly = new ArrayList<>();
            for (int hour = 0; hour < 24; hour += 3) {
                hourly.add(map("time", String.valueOf(hour * 100), "weatherCode",
                        String.valueOf(weatherCode(clouds, temperature(lat, lon, date, hour)))));
            }
            days.add(map("date", date.toString(), "maxtempC", round(max), "maxtempF", round(max * 1.8 + 32),
                    "mintempC", round(min), "mintempF", round(min * 1.8 + 32), "hourly", hourly));
        }
        return json(200, map("data", map("current_condition", List.of(current), "weather", days)));
    }

    /** The day's clouds, warmth, wind and its direction (0..1 each) at the place, from a generator seeded with them. */
    private static double[] sky(double lat, double lon, java.time.LocalDate date) {
        java.util.Random r = new java.util.Random(java.util.Objects.hash(Math.round(lat * 100), Math.round(lon * 100),
                date.toEpochDay()));
        return new double[] {r.nextDouble(), r.nextDouble(), r.nextDouble(), r.nextDouble()};
    }

    /** A mean falling with the latitude, a yearly cycle (coldest in mid-January in the north, mid-July in the south),
     *  a daily one (coldest at 3:00, warmest at 15:00) and the day's own warmth. */
    private static double temperature(double lat, double lon, java.time.LocalDate date, double hour) {
        double year = -Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.25) * Math.signum(lat);
        double day = -Math.cos(2 * Math.PI * (hour - 3) / 24);
        return 28 - 0.4 * Math.abs(lat) + 0.2 * Math.abs(lat) * year + 5 * day + 8 * (sky(lat, lon, date)[1] - 0.5);
    }

    /** The service's code for the clouds (clear, partly cloudy, cloudy, overcast), then rain, sleet or snow. */
    private static int weatherCode(double clouds, double temperature) {
        if (clouds < 0.25) return 113;
        if (clouds < 0.45) return 116;
        if (clouds < 0.6) return 119;
        if (clouds < 0.75) return 122;
        if (temperature <= 0) return clouds < 0.9 ? 326 : 338;
        if (temperature <= 2) return 317;
        return clouds < 0.9 ? 296 : 308;
    }

    private static String round(double value) {
        return String.valueOf(Math.round(value));
    }

    // ---- outside services: the review promo's e-mail report, Google Drive's app folder

    private static final Pattern OUTSIDE = Pattern.compile("/(oauth/token|item/app/([^/]+)/?|(upload/)?drive/v3/files(?:/([^/]+))?)");
    private final java.util.Set<String> promoTokens = new java.util.HashSet<>();

    private Reply outside(String method, Matcher m, Map<String, String> q, Headers h, byte[] body) throws IOException {
        String auth = String.valueOf(h.getFirst("Authorization"));
        if (m.group(1).equals("oauth/token") && method.equals("POST")) {
            String token = random(16);
            promoTokens.add(token);
            return json(200, map("access_token", token, "token_type", "bearer"));
        }
        if (m.group(2) != null && method.equals("POST")) {
            if (!promoTokens.contains(auth.replaceFirst("^OAuth2 ", ""))) return json(401, map("error", "unauthorized"));
            JsonObject fields = obj(body).getAsJsonObject("fields");
            if (fields == null) throw new Fail(400, null);
            File dir = new File(dataDir, "promo/" + safe(m.group(2)));
            dir.mkdirs();
            int item = dir.list().length + 1;
            Files.write(new File(dir, item + ".json").toPath(), GSON.toJson(fields).getBytes(StandardCharsets.UTF_8));
            return json(200, map("item_id", item));
        }
        if (m.group(2) != null || !auth.startsWith("Bearer ") || auth.length() == 7) return json(401, map("error", "unauthorized"));
        File dir = new File(dataDir, "drive/" + sha(auth.substring(7).getBytes(StandardCharsets.UTF_8)).substring(0, 16));
        dir.mkdirs();
        File index = new File(dir, "names.properties");
        Properties names = new Properties();
        if (index.exists()) try (Reader r = Files.newBufferedReader(index.toPath())) {
            names.load(r);
        }
        boolean upload = m.group(3) != null;
        String id = m.group(4);
        if (!upload && id == null && method.equals("GET")) {
            List<Object> files = new ArrayList<>();
            for (String name : new java.util.TreeSet<>(names.stringPropertyNames())) files.add(map("id", name, "name", names.getProperty(name)));
            return json(200, map("files", files));
        }
        if (id != null && !names.containsKey(id)) return notFound();
        if (!upload && method.equals("GET")) {
            return "media".equals(q.get("alt")) ? new Reply(200, "application/octet-stream", null, new File(dir, safe(id)))
                    : json(200, map("id", id, "name", names.getProperty(id)));
        }
        if (upload && id == null && method.equals("POST")) {
            String type = String.valueOf(h.getFirst("Content-Type"));
            String[] parts = new String(body, StandardCharsets.ISO_8859_1).split("\\r?\\n?--" + Pattern.quote(type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1")));
            if (parts.length < 3) throw new Fail(400, null);
            id = random(8);
            names.setProperty(id, str(obj(parts[1].split("\\r?\\n\\r?\\n", 2)[1].getBytes(StandardCharsets.ISO_8859_1)), "name"));
            body = parts[2].split("\\r?\\n\\r?\\n", 2)[1].getBytes(StandardCharsets.ISO_8859_1);
        } else if (!(upload && id != null && method.equals("PATCH"))) {
            return notFound();
        }
        Files.write(new File(dir, id).toPath(), body);
        try (OutputStream out = new java.io.FileOutputStream(index)) {
            names.store(out, null);
        }
        return json(200, map("id", id, "name", names.getProperty(id)));
    }

    // ---- content

    private static final String DEFAULT_AGREEMENTS = "[\n"
            + " {\"code\": \"terms\", \"title\": \"Terms of use\", \"description\": \"The terms of using the app and its services\",\n"
            + "  \"text\": \"You agree to use the app and its services according to these terms.\", \"channels\": [], \"mandatory\": true},\n"
            + " {\"code\": \"marketing\", \"title\": \"News and offers\", \"description\": \"News about products and offers\",\n"
            + "  \"text\": \"You agree to receive news and offers by e-mail and push messages.\", \"channels\": [\"email\", \"push\"], \"mandatory\": false}\n"
            + "]\n";

    private static final String AGREEMENTS_PAGE = "<!doctype html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>Agreements</title></head><body>\n"
            + "<div id=\"list\"></div><button id=\"save\">Save</button><p id=\"msg\"></p>\n<script>\n"
            + "var h = {}, cb = window.androidCallback, list = [];\n"
            + "location.hash.substring(1).split(';').forEach(function (kv) {\n"
            + "  var i = kv.indexOf('='); if (i > 0) h[kv.substring(0, i)] = decodeURIComponent(kv.substring(i + 1)); });\n"
            + "var url = location.pathname.replace(/agreements\\/?$/, '') + 'user/agreements?lang=' + encodeURIComponent(h.lang || 'en');\n"
            + "function call(method, body, done) {\n"
            + "  var x = new XMLHttpRequest(); x.open(method, url);\n"
            + "  x.setRequestHeader('Authorization', h.user || ''); x.setRequestHeader('Content-Type', 'application/json');\n"
            + "  x.onload = function () { if (x.status == 200) done(JSON.parse(x.responseText)); else msg('Error ' + x.status); };\n"
            + "  x.onerror = function () { msg('No connection'); }; x.send(body); }\n"
            + "function msg(t) { document.getElementById('msg').textContent = t; }\n"
            + "function done(l) { return l.every(function (a) { return !a.mandatory || a.status == 'accept'; }); }\n"
            + "function show(l) {\n"
            + "  list = l; var div = document.getElementById('list'); div.innerHTML = '';\n"
            + "  l.forEach(function (a) {\n"
            + "    var p = document.createElement('div'), t = document.createElement('h3'), d = document.createElement('p');\n"
            + "    t.textContent = a.title + (a.mandatory ? ' *' : ''); d.textContent = a.text; p.appendChild(t); p.appendChild(d);\n"
            + "    ['accept', 'reject'].forEach(function (s) {\n"
            + "      var r = document.createElement('input'), lb = document.createElement('label');\n"
            + "      r.type = 'radio'; r.name = a.code; r.value = s; r.checked = a.status == s;\n"
            + "      lb.appendChild(r); lb.appendChild(document.createTextNode(s)); p.appendChild(lb); });\n"
            + "    div.appendChild(p); });\n"
            + "  if (cb) cb.enableBackToApp(done(l)); }\n"
            + "call('GET', null, show);\n"
            + "document.getElementById('save').onclick = function () {\n"
            + "  var out = list.map(function (a) { var c = document.querySelector('input[name=\"' + a.code + '\"]:checked');\n"
            + "    return c ? {code: a.code, status: c.value} : null; }).filter(function (a) { return a; });\n"
            + "  call('POST', JSON.stringify(out), function (l) { show(l); msg('Saved'); if (cb && done(l)) cb.goBackToApp(); }); };\n"
            + "</script></body></html>\n";
}
