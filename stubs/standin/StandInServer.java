/*
 * Stand-in for the servers the app calls, on this machine's loopback (the string resources point
 * at http://localhost:47311): the video search API, its per-song statistics and five lists, search
 * suggestions, thumbnails, the four MP3 converters and the MP3s they link to, the video API and
 * its files, the lyrics site, the update check, the connection check, the resource file and the
 * crash report address. Every answer is computed from the request and the small song catalogue
 * below. Run it on its own with: java -cp target/classes standin.StandInServer [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Every request, whatever its path, goes to one handler: it records the request, decodes the query
 * into a map, takes the base address from the Host header and branches on the path, building each
 * answer from CATALOGUE. The handler runs on a cached thread pool. A caller can change the update
 * version and the resource file while the server runs, and read the recorded requests and crash
 * reports back through their getters. Call start after construction; stop shuts the server down at
 * once, with no grace period for open exchanges.
 */
public class StandInServer {

    public static final int PORT = 47311;

    /** Keys the search API accepts; the app's first two keys are refused, so it falls back. */
    private static final List<String> KEYS = Arrays.asList("key-three", "key-four", "key-five", "key-six");
    /**
     * Unlike the real search API, where maxResults sets the page size (five by default, up to
     * fifty), pages here are always ten long and maxResults is ignored.
     */
    private static final int PAGE_SIZE = 10;
    /** The JSON converter (strategy 1) refuses songs longer than this. */
    private static final int LONGEST_FOR_JSON_CONVERTER = 300;

    static final class Song {
        final String id, title, channel, published, genre;
        final int seconds;
        final long views, likes, dislikes;
        /** Taken down: its MP3 breaks off halfway, and the video API gives no link for it. */
        final boolean blocked;

        Song(String id, String title, String channel, String published, int seconds, long views, long likes,
             long dislikes, String genre, boolean blocked) {
            this.id = id;
            this.title = title;
            this.channel = channel;
            this.published = published;
            this.seconds = seconds;
            this.views = views;
            this.likes = likes;
            this.dislikes = dislikes;
            this.genre = genre;
            this.blocked = blocked;
        }
    }

    static final List<Song> CATALOGUE = Arrays.asList(
            new Song("kq7Lm2Rt0aB", "Summer Love", "Neon Harbor", "2016-06-01", 185, 120400, 3100, 40, "pop", false),
            new Song("Xa91bQ2mLpe", "Love on the Radio", "Neon Harbor", "2015-03-12", 212, 98000, 2500, 60, "pop", false),
            new Song("Rt5vNw8cKz1", "Endless Love Song", "Velvet Comets", "2014-11-20", 241, 450000, 9000, 300, "rock", false),
            new Song("Mm3Qz7yTfa0", "Love Will Find You", "Velvet Comets", "2017-01-08", 198, 31000, 800, 20, "rock", false),
            new Song("Bn6Ys0pLq2w", "Dancing With Love", "Night Pilots", "2016-09-15", 176, 760000, 15000, 500, "dance", false),
            new Song("Hq2Kc8rVx4e", "Love in the Dark", "Night Pilots", "2013-05-30", 225, 54000, 1200, 90, "dance", false),
            new Song("Pz0Wm4dNj7u", "Lost Love Letters", "Amber Fields", "2012-02-14", 267, 23000, 600, 15, "rock", false),
            new Song("Ty8Lx3gBh5k", "Love Is Loud", "Amber Fields", "2018-07-04", 203, 88000, 2100, 70, "rock", false),
            new Song("Gc4Vr9nSk1m", "First Love Again", "Paper Lanterns", "2019-04-21", 190, 15000, 400, 5, "pop", false),
            new Song("Jd7Ep2wQs6t", "Love Machine (Extended Mix)", "Paper Lanterns", "2020-10-10", 331, 640000, 12000, 900, "dance", false),
            new Song("Ws1Ha5cYo3r", "Crazy Little Love", "Silver Tides", "2011-08-19", 158, 310000, 7000, 250, "pop", false),
            new Song("Nf9Dt6jUb0i", "Love Under Stars", "Silver Tides", "2015-12-01", 244, 47000, 1000, 35, "pop", false),
            new Song("Qe5Ri1zAm8o", "Slow Love Waltz", "Harbor Lights", "2010-01-25", 352, 12000, 300, 8, "rock", false),
            new Song("Ux2Ob7fIc9y", "Midnight Train", "Harbor Lights", "2016-03-03", 229, 82000, 1900, 50, "rock", false),
            new Song("Kv6Tg3mPe1a", "City Lights", "Neon Harbor", "2017-05-17", 207, 190000, 4200, 120, "pop", false),
            new Song("Ly0Sn4kDr7h", "Sunset Boulevard", "Velvet Comets", "2018-09-09", 251, 66000, 1500, 45, "rock", false),
            new Song("Oi3Fw8qJt2c", "Electric Heart", "Night Pilots", "2019-11-11", 184, 530000, 11000, 400, "dance", false),
            new Song("Ah8Zp5xWn6g", "Run to the Hills", "Amber Fields", "2014-06-06", 312, 27000, 650, 30, "rock", false),
            new Song("Ce1Mu9vRb4d", "Golden Hour", "Paper Lanterns", "2020-02-02", 199, 73000, 1700, 25, "pop", false),
            new Song("Dg4Jl2sYv8f", "Bass Drop Anthem", "Silver Tides", "2021-03-15", 222, 910000, 20000, 1500, "dance", false),
            new Song("Ei7Nk6hXq3j", "Rainy Sunday", "Harbor Lights", "2013-10-27", 236, 19000, 450, 12, "pop", false),
            new Song("Fj0Pc1tZw5l", "Static Broadcast", "Static Noise", "2016-04-01", 200, 5000, 10, 100, "pop", true));

    private final HttpServer server;
    private volatile String latestVersion = "1.55";
    private volatile String resourceFile = "mp3down resource file\n";
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();

    public StandInServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // An exchange that throws is dropped with its connection, before its body ends.
        server.createContext("/", exchange -> {
            handle(exchange);
            exchange.close();
        });
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        server.start();
        System.out.println("stand-in server on http://localhost:" + server.server.getAddress().getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The version the update check reports as the newest. */
    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    public void setResourceFile(String content) {
        resourceFile = content;
    }

    /** Each request as method, path and query, in the order they came. */
    public List<String> requests() {
        return requests;
    }

    /** The bodies of the crash reports posted to /reports. */
    public List<String> reports() {
        return reports;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        Map<String, String> params = parse(query);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");

        // Only the key is checked; the part and type parameters that the real API needs on these
        // calls are ignored, so a request without them still gets a full answer.
        if (path.equals("/v3/search") || path.equals("/v3/playlistItems") || path.equals("/v3/videos")) {
            if (!KEYS.contains(params.get("key"))) {
                json(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"API key not valid\"}}");
            } else if (path.equals("/v3/videos")) {
                json(exchange, 200, statistics(params.getOrDefault("id", "")));
            } else if (path.equals("/v3/search")) {
                json(exchange, 200, page(matching(params.getOrDefault("q", "")), params.get("pageToken"), base, false));
            } else {
                json(exchange, 200, page(list(params.getOrDefault("playlistId", "")), params.get("pageToken"), base, true));
            }
        } else if (path.equals("/complete")) {
            String text = params.getOrDefault("q", "");
            StringBuilder out = new StringBuilder("[" + quote(text) + ",[");
            int count = 0;
            for (Song song : CATALOGUE) {
                if (count < 10 && song.title.toLowerCase().contains(text.toLowerCase())) {
                    out.append(count++ > 0 ? "," : "").append(quote(song.title.toLowerCase()));
                }
            }
            json(exchange, 200, out.append("]]").toString());
        } else if (path.startsWith("/thumb/")) {
            String[] parts = path.split("/");
            Song song = find(parts[2]);
            if (song == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                // The sizes match the real default (120 x 90) and high (480 x 360) thumbnails, but
                // these come back as PNG, where the real service serves JPEG. Any file name that
                // begins with "high" gets the large one.
                send(exchange, 200, "image/png", png(song, parts[3].startsWith("high") ? 4 : 1));
            }
        } else if (path.startsWith("/convert/")) {
            convert(exchange, path.substring("/convert/".length()), find(params.get("v")), base);
        } else if (path.startsWith("/mp3/")) {
            Song song = find(path.substring("/mp3/".length()).replace(".mp3", ""));
            if (song == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else if (song.blocked) {
                byte[] data = mp3(song.seconds);
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(data, 0, data.length / 2);
                exchange.getResponseBody().flush();
                throw new IOException("taken down halfway");
            } else {
                send(exchange, 200, "audio/mpeg", mp3(song.seconds));
            }
        } else if (path.equals("/video/info")) {
            // The app appends its Base64 unescaped, so a '+' in it reads as a space here.
            String encoded = params.getOrDefault("url", "").replace(' ', '+');
            String source = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
            Song song = find(source.substring(source.indexOf("v=") + 2));
            if (song == null || song.blocked) {
                json(exchange, 200, "{}");
            } else {
                String file = base + "/video/" + song.id + ".mp4?q=";
                json(exchange, 200, "{\"link\":" + quote(file + "360") + ",\"alt\":" + quote(file + "720") + "}");
            }
        } else if (path.startsWith("/video/")) {
            Song song = find(path.substring("/video/".length()).replace(".mp4", ""));
            if (song == null || song.blocked) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                // The alternative link's server streams the file in chunks and gives no length.
                boolean alt = "720".equals(params.get("q"));
                send(exchange, 200, "video/mp4", mp4(song.seconds, alt ? 4000 : 2000), !alt);
            }
        } else if (path.startsWith("/lyrics/search/")) {
            lyricsSearch(exchange, URLDecoder.decode(path.substring("/lyrics/search/".length()), "UTF-8"));
        } else if (path.startsWith("/lyrics/song/")) {
            Song song = find(path.substring("/lyrics/song/".length()));
            if (song == null) {
                send(exchange, 404, "text/html", new byte[0]);
            } else {
                html(exchange, "<html><body><h1 class=\"lyric-title\">" + song.channel + " - " + song.title
                        + "</h1><div class=\"lyric-body\">" + lyrics(song) + "</div></body></html>");
            }
        } else if (path.equals("/version")) {
            send(exchange, 200, "text/plain", latestVersion.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/check")) {
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/resource")) {
            exchange.getResponseHeaders().set("Location", base + "/files/resource.txt");
            send(exchange, 302, "text/plain", new byte[0]);
        } else if (path.equals("/files/resource.txt")) {
            send(exchange, 200, "text/plain", resourceFile.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/reports") && exchange.getRequestMethod().equals("POST")) {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(exchange, 200, "text/plain", new byte[0]);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** Songs whose title or channel holds every word of the query. */
    private static List<Song> matching(String query) {
        List<Song> songs = new ArrayList<>();
        for (Song song : CATALOGUE) {
            if (holdsEveryWord((song.channel + " " + song.title).toLowerCase(), query.toLowerCase())) {
                songs.add(song);
            }
        }
        return songs;
    }

    private static boolean holdsEveryWord(String text, String words) {
        for (String word : words.split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** The five lists: most viewed, newest, and one a genre. */
    private static List<Song> list(String name) {
        List<Song> songs = new ArrayList<>();
        for (Song song : CATALOGUE) {
            if (name.equals("top") || name.equals("new") || song.genre.equals(name)) {
                songs.add(song);
            }
        }
        if (name.equals("top")) {
            songs.sort(Comparator.comparingLong((Song song) -> song.views).reversed());
        } else if (name.equals("new")) {
            songs.sort(Comparator.comparing((Song song) -> song.published).reversed());
        }
        return songs;
    }

    private static String page(List<Song> songs, String token, String base, boolean playlist) {
        // Page tokens are "o" followed by the offset of the page's first song, where the real
        // API's tokens are opaque. For example, "love" matches 13 songs. The first page holds ten
        // of them and the token "o10", and that token gives the last three with no token.
        int from = token == null ? 0 : Integer.parseInt(token.substring(1));
        int to = Math.min(from + PAGE_SIZE, songs.size());
        StringBuilder out = new StringBuilder("{");
        if (to < songs.size()) {
            out.append("\"nextPageToken\":").append(quote("o" + to)).append(",");
        }
        out.append("\"items\":[");
        for (int i = from; i < to; i++) {
            Song song = songs.get(i);
            String thumbs = base + "/thumb/" + song.id + "/";
            out.append(i > from ? "," : "")
                    .append(playlist ? "{\"id\":" + quote("item-" + song.id) : "{\"id\":{\"videoId\":" + quote(song.id) + "}")
                    .append(",\"snippet\":{\"publishedAt\":").append(quote(song.published + "T12:00:00.000Z"))
                    .append(",\"title\":").append(quote(song.title))
                    .append(",\"channelTitle\":").append(quote(song.channel))
                    .append(",\"thumbnails\":{\"default\":{\"url\":").append(quote(thumbs + "default.png"))
                    .append("},\"high\":{\"url\":").append(quote(thumbs + "high.png")).append("}}")
                    .append(playlist ? ",\"resourceId\":{\"videoId\":" + quote(song.id) + "}" : "")
                    .append("}}");
        }
        return out.append("]}").toString();
    }

    /**
     * Unknown ids are dropped without an error, as the real API does. However, the ids are not
     * trimmed and no limit is put on how many there are.
     */
    private static String statistics(String ids) {
        StringBuilder out = new StringBuilder("{\"items\":[");
        int count = 0;
        for (String id : ids.split(",")) {
            Song song = find(id);
            if (song != null) {
                out.append(count++ > 0 ? "," : "").append("{\"id\":").append(quote(song.id))
                        .append(",\"statistics\":{\"viewCount\":").append(quote(String.valueOf(song.views)))
                        .append(",\"likeCount\":").append(quote(String.valueOf(song.likes)))
                        .append(",\"dislikeCount\":").append(quote(String.valueOf(song.dislikes))).append("}}");
            }
        }
        return out.append("]}").toString();
    }

    /**
     * The four converters, each answering in its own form: 0 the link as plain text, 1 JSON, 2 an
     * HTML page, 3 a form-encoded line. A refusal carries no link.
     */
    private static void convert(HttpExchange exchange, String strategy, Song song, String base) throws IOException {
        if (song == null) {
            send(exchange, 404, "text/plain", "not available".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String link = base + "/mp3/" + song.id + ".mp3";
        switch (strategy) {
            case "0":
                send(exchange, 200, "text/plain", link.getBytes(StandardCharsets.UTF_8));
                break;
            case "1":
                json(exchange, 200, song.seconds > LONGEST_FOR_JSON_CONVERTER
                        ? "{\"error\":\"longer than " + LONGEST_FOR_JSON_CONVERTER + " seconds\"}"
                        : "{\"link\":" + quote(link) + "}");
                break;
            case "2":
                html(exchange, "<html><body><a class=\"button\" href=\"" + link + "\">Download MP3</a></body></html>");
                break;
            case "3":
                send(exchange, 200, "application/x-www-form-urlencoded",
                        ("status=ok&link=" + URLEncoder.encode(link, "UTF-8")).getBytes(StandardCharsets.UTF_8));
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void lyricsSearch(HttpExchange exchange, String key) throws IOException {
        StringBuilder out = new StringBuilder("<html><body><div class=\"search-results\"><ul class=\"songs\">");
        for (Song song : CATALOGUE) {
            if (!key.trim().isEmpty() && holdsEveryWord((song.channel + " - " + song.title).toLowerCase(), key.trim())) {
                out.append("<li><a href=\"/song/").append(song.id).append("\">").append(song.title).append("</a></li>");
            }
        }
        html(exchange, out.append("</ul></div></body></html>").toString());
    }

    /** Verses made of the song's own words. */
    private static String lyrics(Song song) {
        String line = song.title.toLowerCase();
        return song.title + ", " + line + "\n"
                + "we sing of " + line + " all night\n"
                + song.channel + " plays on and on\n"
                + song.title + "!";
    }

    /**
     * MPEG-1 Layer III frames, 32 kbit/s, 44.1 kHz, mono, silent, as many as the song lasts: a
     * file that MP3 tools read and tag.
     */
    static byte[] mp3(int seconds) {
        int frameLength = 144 * 32000 / 44100;
        int frames = (int) (seconds * 44100L / 1152);
        byte[] data = new byte[frames * frameLength];
        for (int i = 0; i < frames; i++) {
            int at = i * frameLength;
            data[at] = (byte) 0xFF;
            data[at + 1] = (byte) 0xFB;
            data[at + 2] = (byte) 0x10;
            data[at + 3] = (byte) 0xC4;
        }
        return data;
    }

    /** An MP4 file type header followed by a media box of the song's length at the asked rate. */
    private static byte[] mp4(int seconds, int bytesPerSecond) {
        byte[] data = new byte[24 + 8 + seconds * bytesPerSecond];
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
        System.arraycopy(head, 0, data, 0, head.length);
        int mdat = data.length - 24;
        byte[] box = {(byte) (mdat >>> 24), (byte) (mdat >>> 16), (byte) (mdat >>> 8), (byte) mdat, 'm', 'd', 'a', 't'};
        System.arraycopy(box, 0, data, 24, box.length);
        return data;
    }

    /** A thumbnail in one colour taken from the song's id: 120 x 90, or scaled up. */
    private static byte[] png(Song song, int scale) throws IOException {
        BufferedImage image = new BufferedImage(120 * scale, 90 * scale, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((song.id.hashCode() & 0xFFFF) / 65535f, 0.6f, 0.85f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Song find(String id) {
        for (Song song : CATALOGUE) {
            if (song.id.equals(id)) {
                return song;
            }
        }
        return null;
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/html; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Files go out at about half a megabyte a second, as over a real network, so a download takes a while. */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        send(exchange, status, type, body, true);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, boolean withLength)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 sends no body, and 0 streams the body in chunks with no Content-Length.
        // The alternative video link relies on the 0 to come without a length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : withLength ? body.length : 0);
        boolean file = type.startsWith("audio/") || type.startsWith("video/");
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = 0; at < body.length; at += 10000) {
                out.write(body, at, Math.min(10000, body.length - at));
                out.flush();
                // Only audio and video are slowed. Each 10000-byte chunk waits 20 ms, which comes
                // to about 500 KB a second, so a 185-second MP3 of 104-byte frames, about 18 KB,
                // arrives in well under a second.
                if (file) {
                    pause(20);
                }
            }
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
