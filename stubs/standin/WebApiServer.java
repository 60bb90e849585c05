/*
 * Stand-in for every network service the client talks to, in one small HTTP server on 127.0.0.1:
 * - the social network's web API (JSON answers: sessions, request signatures, tracks, albums,
 *   lyrics, per-user storage, error 3 for an unknown session, 7 for another user's track, 14 for a
 *   captcha) and the captcha images it links to;
 * - its sign-in: the login form host (e-mail and password give a session cookie), the mobile site
 *   and the application authorization page (the cookie gives an API session id and secret);
 * - the audio file hosts: each track's ".mp3" address serves a generated 16-bit PCM WAV tone as
 *   long as the track, honouring "Range: bytes=N-", sent no faster than the configured rate;
 * - the update server: answers "0" + a notice when a newer version is set, else "1" + the news.
 * The client reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the
 * requests carry absolute addresses and are dispatched by host and path. Everything comes from
 * /standin/data.json on the class path (or the file named by the second argument) and all changes
 * live in memory while the server runs. Ids made here count from 1000 up; keep data ids below.
 *
 * Run: java -cp CLASSPATH standin.WebApiServer [port [data.json]]; it prints "PORT n".
 *
 * Captcha setting: data field "captcha", overridden by -Dstandin.captcha=true|false or
 * setCaptcha(). When on, every API call without a correct answer gets error 14 with a captcha_sid
 * and a captcha_img address; the image shows the code, which captchaCode(sid) also gives. A sid is
 * good for one answer; a wrong answer gets a new sid.
 *
 * Update setting: data field "latestVersion" (or setLatestVersion()). Equal to the client's version
 * (the default) means no update; a higher one makes the update check report it. The data field
 * "news" (or setNews()) is the text shown when there is no update; empty shows nothing. The data
 * field "rate" (or setRate()) is the audio send speed in bytes per second, 0 for unlimited.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;
import unnamed.Json;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class WebApiServer {
    private static final String LOGIN = "login.vk.com", MOBILE = "m.vk.com", SITE = "vk.com",
            API = "api.vk.com", AUDIO = "audio.vk.com", UPDATE = "stats.example";
    private static final String LOGIN_PAGE = "<html><body><form method=\"post\">E-mail <input name=\"email\">"
            + " Password <input name=\"pass\" type=\"password\"> <input type=\"submit\" value=\"Sign in\"></form></body></html>";
    private static final Pattern COOKIE = Pattern.compile("remixsid=([^;]*)"),
            AUDIO_PATH = Pattern.compile("/u(\\d+)/(\\d+)\\.mp3"), RANGE = Pattern.compile("bytes=(\\d+)-\\s*"),
            VERSION = Pattern.compile("^\\d+(\\.\\d+)*");
    private static final int SAMPLE_RATE = 8000;

    private static final class Track {
        int aid, owner, duration, album, lyricsId;
        String artist, title;
        boolean broken;

        Track(int aid, int owner, String artist, String title, int duration, int album, boolean broken) {
            this.aid = aid;
            this.owner = owner;
            this.artist = artist;
            this.title = title;
            this.duration = duration;
            this.album = album;
            this.broken = broken;
        }
    }

    private static final class Album {
        int id, owner;
        String title;
    }

    private record Session(int uid, String secret) {
    }

    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        final Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });
    private final Random random = new Random();
    private final String email, password, firstName;
    private final int accountId;
    private final List<Track> tracks = new ArrayList<>();
    private final List<Album> albums = new ArrayList<>();
    private final Map<Integer, String> lyrics = new HashMap<>();
    private final Map<String, String> storage = new HashMap<>();
    private final Map<String, Integer> cookies = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> captchas = new HashSet<>();
    private int nextId = 1000, captchaCount = 4100;
    private volatile boolean captcha;
    private volatile String latestVersion, news;
    private volatile int rate;

    public WebApiServer(int port) throws IOException {
        this(port, WebApiServer.class.getResourceAsStream("/standin/data.json").readAllBytes());
    }

    private WebApiServer(int port, byte[] data) throws IOException {
        final Hashtable<?, ?> d = (Hashtable<?, ?>) Json.parse(data, true);
        final Hashtable<?, ?> account = (Hashtable<?, ?>) d.get("account");
        email = (String) account.get("email");
        password = (String) account.get("password");
        firstName = (String) account.get("first_name");
        accountId = num(account, "id");
        for (Object o : (Vector<?>) d.get("albums")) {
            final Hashtable<?, ?> h = (Hashtable<?, ?>) o;
            albums.add(album(num(h, "album_id"), num(h, "owner_id"), (String) h.get("title")));
        }
        for (Object o : (Vector<?>) d.get("tracks")) {
            final Hashtable<?, ?> h = (Hashtable<?, ?>) o;
            final Track t = new Track(num(h, "aid"), num(h, "owner_id"), (String) h.get("artist"), (String) h.get("title"),
                    num(h, "duration"), num(h, "album"), Boolean.TRUE.equals(h.get("broken")));
            if (h.get("lyrics") != null) {
                lyrics.put(t.lyricsId = ++nextId, (String) h.get("lyrics"));
            }
            tracks.add(t);
        }
        final String property = System.getProperty("standin.captcha");
        captcha = property != null ? Boolean.parseBoolean(property) : Boolean.TRUE.equals(d.get("captcha"));
        latestVersion = (String) d.get("latestVersion");
        news = d.get("news") instanceof String s ? s : "";
        rate = num(d, "rate");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void setCaptcha(boolean on) {
        captcha = on;
    }

    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    public void setNews(String text) {
        news = text == null ? "" : text;
    }

    public void setRate(int bytesPerSecond) {
        rate = bytesPerSecond;
    }

    /** The code drawn in the captcha image of this sid: 5 lower-case letters and digits. */
    public String captchaCode(String sid) {
        return pick(new Random(sid.hashCode()), "abcdefghkmnpqrstuvwxyz23456789", 5);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        final WebApiServer s = args.length > 1 ? new WebApiServer(port, Files.readAllBytes(Path.of(args[1]))) : new WebApiServer(port);
        s.start();
        System.out.println("PORT " + s.getPort());
        System.out.flush();
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // In proxy form the request line holds the absolute address; otherwise the Host header names the host.
            final URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d*$", "").toLowerCase(Locale.ROOT);
            final String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            final Map<String, String> q = query(uri.getRawQuery());
            switch (host) {
                case LOGIN -> signIn(ex, q);
                case MOBILE -> {
                    final Integer uid = cookieUser(ex);
                    html(ex, uid == null ? LOGIN_PAGE : "<html><body>Signed in as " + firstName + "</body></html>");
                }
                case SITE -> {
                    if (path.equals("/login.php")) {
                        authorize(ex);
                    } else {
                        notFound(ex);
                    }
                }
                case API -> {
                    if (path.equals("/api.php")) {
                        final String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
                        send(ex, 200, "application/json; charset=utf-8", toJson(api(q)).getBytes(UTF_8), accept != null && accept.contains("gzip"));
                    } else if (path.equals("/captcha.php") && q.get("sid") != null) {
                        captchaImage(ex, q.get("sid"));
                    } else {
                        notFound(ex);
                    }
                }
                case AUDIO -> audio(ex, path);
                case UPDATE -> {
                    final String body = newer(latestVersion, q.getOrDefault("mq", "")) ? "0Version " + latestVersion + " is out." : "1" + news;
                    send(ex, 200, "text/plain; charset=utf-8", body.getBytes(UTF_8), false);
                }
                default -> notFound(ex);
            }
        } catch (RuntimeException e) {
            if (ex.getResponseCode() < 0) {
                send(ex, 400, "text/plain", "Bad request".getBytes(US_ASCII), false);
            }
        } finally {
            ex.close();
        }
    }

    // ---- sign-in ----

    private void signIn(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!email.equalsIgnoreCase(q.getOrDefault("email", "")) || !password.equals(q.get("pass"))) {
            html(ex, LOGIN_PAGE);
            return;
        }
        final String token = token(24);
        synchronized (this) {
            cookies.put(token, accountId);
        }
        ex.getResponseHeaders().add("Set-Cookie", "remixsid=" + token + "; path=/; domain=.vk.com");
        redirect(ex, "http://" + MOBILE + "/");
    }

    private synchronized Integer cookieUser(HttpExchange ex) {
        final String cookie = ex.getRequestHeaders().getFirst("Cookie");
        final Matcher m = COOKIE.matcher(cookie == null ? "" : cookie);
        return m.find() ? cookies.get(m.group(1).trim()) : null;
    }

    private void authorize(HttpExchange ex) throws IOException {
        final Integer uid = cookieUser(ex);
        if (uid == null) {
            html(ex, LOGIN_PAGE);
            return;
        }
        final String sid = token(32), secret = token(10);
        synchronized (this) {
            sessions.put(sid, new Session(uid, secret));
        }
        final String session = toJson(map("mid", uid, "sid", sid, "secret", secret));
        redirect(ex, "http://" + SITE + "/api/login_success.html#session=" + URLEncoder.encode(session, UTF_8));
    }

    private String token(int length) {
        synchronized (random) {
            return pick(random, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", length);
        }
    }

    private static String pick(Random random, String chars, int length) {
        final StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    // ---- web API ----

    private synchronized Object api(Map<String, String> q) {
        final Session s = sessions.get(q.get("sid"));
        if (s == null) {
            // An unknown session gets error 3 in this stub, unlike the real web API, which reports
            // a failed user authorization as error 5 and keeps error 3 for an unknown method.
            return error(3, "Unknown session");
        }
        // Signed text: user id, every "name=value" but sid and sig (longer than 1, sorted), secret.
        final StringBuilder text = new StringBuilder().append(s.uid());
        q.entrySet().stream().filter(e -> !e.getKey().equals("sid") && !e.getKey().equals("sig"))
                .map(e -> e.getKey() + "=" + e.getValue()).filter(p -> p.length() > 1).sorted().forEach(text::append);
        if (!md5(text.append(s.secret()).toString()).equals(q.get("sig"))) {
            return error(4, "Incorrect signature");
        }
        if (captcha) {
            final String sid = q.get("captcha_sid");
            if (sid == null || !captchas.remove(sid) || !captchaCode(sid).equalsIgnoreCase(q.getOrDefault("captcha_key", "").trim())) {
                final String issued = String.valueOf(++captchaCount);
                captchas.add(issued);
                return map("error", map("error_code", 14, "error_msg", "Captcha needed", "captcha_sid", issued,
                        "captcha_img", "http://" + API + "/captcha.php?sid=" + issued + "&s=1"));
            }
        }
        try {
            return map("response", call(s.uid(), q.getOrDefault("method", ""), q));
        } catch (ApiError e) {
            return error(e.code, e.getMessage());
        }
    }

    private Object call(int uid, String method, Map<String, String> q) {
        switch (method) {
            case "execute" -> {
                // The code asks for the user's track count plus one page of audio.get; its arguments are read out of it.
                final String code = q.getOrDefault("code", "");
                final int owner = codeArg(code, "uid", uid), album = codeArg(code, "album_id", 0);
                final List<Track> all = tracks.stream().filter(t -> t.owner == owner).toList();
                final List<Track> list = all.stream().filter(t -> album == 0 || t.album == album).toList();
                return counted(all.size(), page(list, codeArg(code, "offset", 0), codeArg(code, "count", 0)));
            }
            case "audio.getById" -> {
                final List<Object> out = new ArrayList<>();
                for (String key : arg(q, "audios").split(",")) {
                    final String[] p = key.trim().split("_");
                    final Track t = p.length == 2 ? find(number(p[0], "audios"), number(p[1], "audios")) : null;
                    if (t != null) {
                        out.add(json(t));
                    }
                }
                return out;
            }
            case "audio.search" -> {
                final String needle = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
                final List<Track> found = tracks.stream()
                        .filter(t -> (t.artist + " " + t.title).toLowerCase(Locale.ROOT).contains(needle)).toList();
                return counted(found.size(), page(found, intArg(q, "offset", 0), intArg(q, "count", 0)));
            }
            case "audio.getLyrics" -> {
                final int id = intArg(q, "lyrics_id", -1);
                if (!lyrics.containsKey(id)) {
                    throw invalid("lyrics_id");
                }
                return map("lyrics_id", id, "text", lyrics.get(id));
            }
            case "audio.add" -> {
                final Track src = find(intArg(q, "oid", 0), intArg(q, "aid", 0));
                if (src == null) {
                    throw invalid("aid");
                }
                final Track t = new Track(++nextId, uid, src.artist, src.title, src.duration, 0, src.broken);
                if (src.lyricsId > 0) {
                    lyrics.put(t.lyricsId = ++nextId, lyrics.get(src.lyricsId));
                }
                tracks.add(t);
                return t.aid;
            }
            case "audio.delete", "audio.edit" -> {
                final Track t = ownTrack(uid, q);
                if (method.equals("audio.delete")) {
                    tracks.remove(t);
                    return 1;
                }
                t.artist = q.getOrDefault("artist", t.artist);
                t.title = q.getOrDefault("title", t.title);
                final String text = q.getOrDefault("text", "");
                if (text.isEmpty()) {
                    return 1;
                }
                if (t.lyricsId <= 0) {
                    t.lyricsId = ++nextId;
                }
                lyrics.put(t.lyricsId, text);
                return t.lyricsId;
            }
            case "storage.get" -> {
                final List<Object> out = new ArrayList<>();
                for (String key : arg(q, "keys").split(",")) {
                    out.add(map("key", key, "value", storage.getOrDefault(uid + ":" + key, "")));
                }
                return out;
            }
            case "storage.set" -> {
                storage.put(uid + ":" + arg(q, "key"), q.getOrDefault("value", ""));
                return 1;
            }
            case "audio.getAlbums" -> {
                final int owner = intArg(q, "uid", uid);
                final List<Album> list = albums.stream().filter(a -> a.owner == owner).toList();
                final List<Object> out = new ArrayList<>();
                out.add(list.size());
                for (Album a : page(list, intArg(q, "offset", 0), intArg(q, "count", 0))) {
                    out.add(map("album_id", a.id, "owner_id", a.owner, "title", a.title));
                }
                return out;
            }
            case "audio.addAlbum" -> {
                final Album a = album(++nextId, uid, arg(q, "title"));
                albums.add(a);
                return map("album_id", a.id);
            }
            case "audio.editAlbum" -> {
                ownAlbum(uid, intArg(q, "album_id", 0)).title = arg(q, "title");
                return 1;
            }
            case "audio.deleteAlbum" -> {
                final Album a = ownAlbum(uid, intArg(q, "album_id", 0));
                albums.remove(a);
                tracks.stream().filter(t -> t.owner == uid && t.album == a.id).forEach(t -> t.album = 0);
                return 1;
            }
            case "audio.moveToAlbum" -> {
                final int album = intArg(q, "album_id", 0);
                if (album != 0) {
                    ownAlbum(uid, album);
                }
                for (String aid : arg(q, "aids").split(",")) {
                    final Track t = find(uid, number(aid.trim(), "aids"));
                    if (t != null) {
                        t.album = album;
                    }
                }
                return 1;
            }
            // An unknown method gets error 5 in this stub, unlike the real web API, which answers
            // an unknown method with error 3 and uses error 5 for a failed user authorization.
            default -> throw new ApiError(5, "Unknown method");
        }
    }

    private Track find(int owner, int aid) {
        return tracks.stream().filter(t -> t.owner == owner && t.aid == aid).findFirst().orElse(null);
    }

    private Track ownTrack(int uid, Map<String, String> q) {
        if (intArg(q, "oid", 0) != uid) {
            throw new ApiError(7, "Permission to perform this action is denied");
        }
        final Track t = find(uid, intArg(q, "aid", 0));
        if (t == null) {
            throw invalid("aid");
        }
        return t;
    }

    private Album ownAlbum(int uid, int id) {
        final Album a = albums.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> invalid("album_id"));
        if (a.owner != uid) {
            throw new ApiError(7, "Permission to perform this action is denied");
        }
        return a;
    }

    private static Album album(int id, int owner, String title) {
        final Album a = new Album();
        a.id = id;
        a.owner = owner;
        a.title = title;
        return a;
    }

    private Map<String, Object> json(Track t) {
        final Map<String, Object> m = map("aid", t.aid, "owner_id", t.owner, "artist", t.artist, "title", t.title,
                "duration", t.duration, "url", "http://" + AUDIO + "/u" + t.owner + "/" + t.aid + ".mp3");
        if (t.lyricsId > 0) {
            m.put("lyrics_id", t.lyricsId);
        }
        m.put("album", t.album);
        return m;
    }

    private List<Object> counted(int total, List<Track> list) {
        final List<Object> out = new ArrayList<>();
        out.add(total);
        list.forEach(t -> out.add(json(t)));
        return out;
    }

    /** count <= 0 means all the rest. */
    private static <T> List<T> page(List<T> list, int offset, int count) {
        final int from = Math.min(Math.max(offset, 0), list.size());
        return list.subList(from, count <= 0 ? list.size() : Math.min(list.size(), from + count));
    }

    private static int codeArg(String code, String name, int fallback) {
        final Matcher m = Pattern.compile("\"" + name + "\":(-?\\d+)").matcher(code);
        return m.find() ? Integer.parseInt(m.group(1)) : fallback;
    }

    private static String arg(Map<String, String> q, String name) {
        final String v = q.get(name);
        if (v == null) {
            throw invalid(name);
        }
        return v;
    }

    private static int intArg(Map<String, String> q, String name, int fallback) {
        return q.containsKey(name) ? number(q.get(name).trim(), name) : fallback;
    }

    private static int number(String s, String name) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw invalid(name);
        }
    }

    private static ApiError invalid(String name) {
        return new ApiError(100, "One of the parameters specified was missing or invalid: " + name);
    }

    private static Map<String, Object> error(int code, String message) {
        return map("error", map("error_code", code, "error_msg", message));
    }

    // ---- captcha image, audio files ----

    private void captchaImage(HttpExchange ex, String sid) throws IOException {
        final BufferedImage img = new BufferedImage(130, 50, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 130, 50);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
        g.drawString(captchaCode(sid), 12, 35);
        g.dispose();
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray(), false);
    }

    private void audio(HttpExchange ex, String path) throws IOException {
        final Matcher m = AUDIO_PATH.matcher(path);
        final Track t;
        synchronized (this) {
            t = m.matches() ? find(number(m.group(1), "owner"), number(m.group(2), "aid")) : null;
        }
        if (t == null || t.broken) {
            notFound(ex);
            return;
        }
        final byte[] wav = wav(t.duration, 220 + 55 * (t.aid % 8));
        final String range = ex.getRequestHeaders().getFirst("Range");
        final Matcher r = RANGE.matcher(range == null ? "" : range);
        final boolean partial = r.matches();
        final int from = partial ? number(r.group(1), "range") : 0;
        ex.getResponseHeaders().set("Content-Type", "audio/x-wav");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from >= wav.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + wav.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        if (partial) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (wav.length - 1) + "/" + wav.length);
        }
        ex.sendResponseHeaders(partial ? 206 : 200, wav.length - from);
        final OutputStream out = ex.getResponseBody();
        final long start = System.nanoTime();
        for (int sent = 0; from + sent < wav.length;) {
            final int limit = rate;
            final int n = Math.min(wav.length - from - sent, limit > 0 ? Math.max(1, limit / 10) : 65536);
            out.write(wav, from + sent, n);
            out.flush();
            sent += n;
            final long wait = limit > 0 ? sent * 1000L / limit - (System.nanoTime() - start) / 1_000_000 : 0;
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
        }
    }

    /** A mono 16-bit PCM WAV file holding a sine tone. */
    private static byte[] wav(int seconds, int hz) {
        final int samples = seconds * SAMPLE_RATE;
        final ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes(US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE)));
        }
        return b.array();
    }

    // ---- update check ----

    /** True when version a is newer than the version that text b starts with. */
    private static boolean newer(String a, String b) {
        final int[] x = version(a), y = version(b);
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            final int d = (i < x.length ? x[i] : 0) - (i < y.length ? y[i] : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static int[] version(String s) {
        final Matcher m = VERSION.matcher(s == null ? "" : s);
        return m.find() ? Arrays.stream(m.group().split("\\.")).mapToInt(Integer::parseInt).toArray() : new int[0];
    }

    // ---- HTTP and JSON helpers ----

    private static Map<String, String> query(String raw) {
        final Map<String, String> q = new LinkedHashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            final int i = p.indexOf('=');
            if (!p.isEmpty()) {
                q.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(bos)) {
                z.write(body);
            }
            body = bos.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static void html(HttpExchange ex, String page) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF_8), false);
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "Not found".getBytes(US_ASCII), false);
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int num(Hashtable<?, ?> h, String key) {
        return h.get(key) instanceof Integer i ? i : 0;
    }

    private static Map<String, Object> map(Object... pairs) {
        final Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static String toJson(Object o) {
        if (o instanceof Map<?, ?> m) {
            final StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(quote(k.toString()) + ":" + toJson(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            final StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(toJson(v)));
            return j.toString();
        }
        return o instanceof String s ? quote(s) : String.valueOf(o);
    }

    private static String quote(String s) {
        final StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            final int i = "\"\\\n\r\t".indexOf(c); // written as \" \\ \n \r \t
            b.append(i >= 0 ? "\\" + "\"\\nrt".charAt(i) : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }
}
