/*
 * Stand-in for the aircraft's media-manager server (the host MediaManagerRequestData addresses,
 * .../inflight/services/mm/v3/?fn=start|stop|lookup) and for the DRM personalisation server
 * (.../inflight/services/pers, which MarlinDRM asks once for the device's token), which can't be
 * had here. Written from the SDK's MediaManagerClient, MediaManagerController and MarlinDRM.
 *
 * It holds a catalogue of media URIs (audio, video, a video in three parts, a protected video that
 * needs the "bt" capability, a pay-per-view video), makes the media files they name when it starts
 * (WAV audio, Motion-JPEG AVI video) and serves them itself. It keeps the bandwidth allocations of
 * each device, one per player instance, up to a limit: fn=start allocates and resolves, fn=lookup
 * resolves, fn=stop releases. Answers are the JSON MediaManagerClient reads, with the bandwidth
 * codes MediaManagerController maps (200; 400 bad request; 402 an unpaid pay-per-view item; 502 no
 * item resolved; 503 past the limit). Pay-per-view tokens are unpaid; only a test, overriding
 * isPaid, may pay one.
 *
 * It also serves the images of the portal's player skins under /skin/ (skinUrl()): for each
 * control (play, pause, stop, next, previous) a PNG sprite of its three states side by side, each
 * 48x48: up at x 0, down at 48, disabled at 96.
 *
 * It speaks https with the key in the key store the build makes (target/stand-ins.jks, a
 * certificate for 127.0.0.1; the system property stand-ins.keystore names another), which the
 * tests and the start trust through javax.net.ssl.trustStore.
 *
 * Run alone:  mvn -q -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=media.MediaManagerServer (port 8443)
 * then point the app at it with -Dinflight.mediamanager.url=https://127.0.0.1:8443/inflight/services/mm/v3/
 * and -Dinflight.personalization.url=https://127.0.0.1:8443/inflight/services/pers
 */
package media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MediaManagerServer {
    public static final String MM_PATH = "/inflight/services/mm/v3/";
    public static final String PERS_PATH = "/inflight/services/pers";
    static final String MEDIA_PATH = "/media/";
    public static final String SKIN_PATH = "/skin/";
    static final char[] PASSWORD = "changeit".toCharArray();

    /** Player instances a device may hold bandwidth for at once. */
    public static final int DEFAULT_LIMIT = 2;

    /** One catalogue entry: its files, whether it is protected or pay-per-view. */
    static class Media {
        final String uri, kind, title;
        final List<String> parts;
        final boolean bt, ppv;

        Media(String uri, String kind, String title, boolean bt, boolean ppv, String... parts) {
            this.uri = uri;
            this.kind = kind;
            this.title = title;
            this.bt = bt;
            this.ppv = ppv;
            this.parts = Arrays.asList(parts);
        }
    }

    /** The catalogue, by media URI. */
    public static final Map<String, Media> CATALOGUE = new LinkedHashMap<>();

    static {
        add(new Media("aod-0101", "aod", "Overture", false, false, "aod-0101.wav"));
        add(new Media("aod-0102", "aod", "Nocturne", false, false, "aod-0102.wav"));
        add(new Media("vod-0201", "vod", "Cloud Study", false, false, "vod-0201.avi"));
        add(new Media("vod-0202", "vod", "Coastline, three parts", false, false, "vod-0202-1.avi", "vod-0202-2.avi", "vod-0202-3.avi"));
        add(new Media("vod-0301", "vod", "Night Harbour (protected)", true, false, "vod-0301.avi"));
        add(new Media("vod-0401", "vod", "Premiere (pay-per-view)", false, true, "vod-0401.avi"));
    }

    private static void add(Media m) {
        CATALOGUE.put(m.uri, m);
    }

    private final HttpsServer server;
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, byte[]> skin = new LinkedHashMap<>();
    private final Map<String, List<String>> allocations = new LinkedHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final int limit;

    /** Use start(port); a test may make its own to override isPaid. */
    protected MediaManagerServer(int port, int limit) throws IOException {
        this.limit = limit;
        makeFiles();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "media-manager-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
    public static MediaManagerServer start(int port) throws IOException {
        return new MediaManagerServer(port, DEFAULT_LIMIT);
    }

    /** Starts it and points the SDK at it through its two settings. */
    public static MediaManagerServer startForSdk() throws IOException {
        return start(0).forSdk();
    }

    /** Points the SDK at this stand-in through its two settings. */
    public MediaManagerServer forSdk() {
        System.setProperty("inflight.mediamanager.url", url() + MM_PATH);
        System.setProperty("inflight.personalization.url", url() + PERS_PATH);
        return this;
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address of a media file it serves. */
    public String fileUrl(String name) {
        return url() + MEDIA_PATH + name;
    }

    /** The address the skin images are under, ending in "/". */
    public String skinUrl() {
        return url() + SKIN_PATH;
    }

    /** The addresses of all the media files it serves. */
    public List<String> fileUrls() {
        List<String> urls = new ArrayList<>();
        for (String name : files.keySet())
            urls.add(fileUrl(name));
        return urls;
    }

    /** No pay-per-view token is paid here; only a test may override this. */
    protected boolean isPaid(String token) {
        return false;
    }

    /** The player instances each device holds bandwidth for. */
    public synchronized Map<String, List<String>> allocations() {
        Map<String, List<String>> copy = new LinkedHashMap<>();
        allocations.forEach((device, instances) -> copy.put(device, new ArrayList<>(instances)));
        return copy;
    }

    /** The path and query of every request it answered, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) throws IOException {
        MediaManagerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Media-manager stand-in at " + s.url() + MM_PATH);
        System.out.println("Personalisation at " + s.url() + PERS_PATH);
    }

    // ---- requests

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        requests.add(path + (rawQuery == null ? "" : "?" + rawQuery));
        Map<String, String> query = form(rawQuery);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (path.equals(MM_PATH)) {
            body = mediaManager(query).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals(PERS_PATH)) {
            // The device's personalisation token, which the DRM runtime keeps.
            type = "application/octet-stream";
            body = ("personalisation-token device=" + query.getOrDefault("uid", "") + " type="
                    + query.getOrDefault("device_type", "")).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith(MEDIA_PATH) && files.containsKey(path.substring(MEDIA_PATH.length()))) {
            String name = path.substring(MEDIA_PATH.length());
            type = name.endsWith(".wav") ? "audio/wav" : "video/x-msvideo";
            body = files.get(name);
        } else if (path.startsWith(SKIN_PATH) && skin.containsKey(path.substring(SKIN_PATH.length()))) {
            type = "image/png";
            body = skin.get(path.substring(SKIN_PATH.length()));
        } else {
            status = 404;
            type = "text/plain; charset=utf-8";
            body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private synchronized String mediaManager(Map<String, String> q) {
        String fn = q.getOrDefault("fn", "");
        String device = q.getOrDefault("device_id", "");
        switch (fn) {
            case "start": {
                List<String> uris = list(q.get("media_uris"));
                List<String> types = list(q.get("media_types"));
                if (uris.isEmpty() || types.size() != uris.size() || !validTypes(types))
                    return answer(400, null);
                String token = q.get("ppv_token");
                for (String uri : uris) {
                    Media m = CATALOGUE.get(uri);
                    if (m != null && m.ppv && (token == null || !isPaid(token)))
                        return answer(402, null);
                }
                List<String> locations = new ArrayList<>();
                boolean resolved = resolve(uris, q.get("client_capability"), false, locations);
                if (!resolved)
                    return answer(502, locations);
                // The device now holds what it says is still registered, and this instance.
                List<String> held = list(q.get("registered_instances"));
                held.add(types.get(0));
                if (held.size() > limit)
                    return answer(503, null);
                allocations.put(device, held);
                return answer(200, locations);
            }
            case "lookup": {
                List<String> uris = list(q.get("media_uris"));
                List<String> types = list(q.get("media_types"));
                if (uris.isEmpty() || types.size() != uris.size() || !validTypes(types))
                    return answer(400, null);
                List<String> locations = new ArrayList<>();
                boolean resolved = resolve(uris, q.get("client_capability"), true, locations);
                return answer(resolved ? 200 : 502, locations);
            }
            case "stop": {
                String instance = q.getOrDefault("deregister_instance", "");
                List<String> held = allocations.get(device);
                if (instance.isEmpty() || !validTypes(List.of(instance)))
                    return answer(400, null);
                if (held != null) {
                    held.remove(instance);
                    if (held.isEmpty())
                        allocations.remove(device);
                }
                // A stop answers with no locations.
                return answer(200, null);
            }
            default:
                return answer(405, null);
        }
    }

    /**
     * One location per URI: 200 with its files; 404 for an unknown URI; 415 for a protected item
     * when the device lacks the "bt" capability; 402 for a pay-per-view item on a lookup, which
     * carries no token (a start refuses an unpaid one whole). Returns whether any resolved.
     */
    private boolean resolve(List<String> uris, String capability, boolean lookup, List<String> locations) {
        boolean any = false;
        for (String uri : uris) {
            Media m = CATALOGUE.get(uri);
            int code = 200;
            if (m == null)
                code = 404;
            else if (m.bt && !"bt".equals(capability))
                code = 415;
            else if (m.ppv && lookup)
                code = 402;
            StringBuilder l = new StringBuilder("{\"lookup_code\":").append(code)
                    .append(",\"media_uri\":\"").append(uri).append('"');
            if (code == 200) {
                any = true;
                String bt = m.bt ? "1" : "0";
                l.append(",\"media_url\":\"").append(fileUrl(m.parts.get(0))).append('"')
                        .append(",\"parent_uri\":\"\",\"bt\":\"").append(bt).append('"');
                if (m.parts.size() > 1) {
                    l.append(",\"media_url_list\":[");
                    for (int i = 0; i < m.parts.size(); i++) {
                        l.append(i > 0 ? "," : "").append("{\"media_url\":\"").append(fileUrl(m.parts.get(i)))
                                .append("\",\"bt\":\"").append(bt).append("\",\"seek_delay\":0}");
                    }
                    l.append(']');
                }
            }
            locations.add(l.append('}').toString());
        }
        return any;
    }

    private static String answer(int code, List<String> locations) {
        return "{\"bandwidth_allocation_code\":" + code + ",\"locations\":["
                + (locations == null ? "" : String.join(",", locations)) + "]}";
    }

    private static boolean validTypes(List<String> types) {
        for (String t : types)
            if (!List.of("aod", "vod", "tv", "radio").contains(t))
                return false;
        return true;
    }

    private static List<String> list(String csv) {
        List<String> l = new ArrayList<>();
        if (csv != null)
            for (String s : csv.split(","))
                if (!s.isEmpty())
                    l.add(s);
        return l;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null)
            return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("stand-ins.keystore", "target/stand-ins.jks");
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keys = KeyStore.getInstance("JKS");
            keys.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (IOException e) {
            throw new IOException("No key store for the stand-in at " + path + " (the build makes it)", e);
        } catch (Exception e) {
            throw new IOException("Cannot use the key store " + path + ": " + e, e);
        }
    }

    // ---- media files

    private void makeFiles() throws IOException {
        files.put("aod-0101.wav", wav(2000, 440));
        files.put("aod-0102.wav", wav(3000, 660));
        files.put("vod-0201.avi", avi(4, new Color(0x4a90d9)));
        files.put("vod-0202-1.avi", avi(1, new Color(0x2e8b57)));
        files.put("vod-0202-2.avi", avi(1, new Color(0x3cb371)));
        files.put("vod-0202-3.avi", avi(1, new Color(0x66cdaa)));
        files.put("vod-0301.avi", avi(2, new Color(0x191970)));
        files.put("vod-0401.avi", avi(2, new Color(0x8b0000)));
        for (String control : new String[] { "play", "pause", "stop", "next", "previous" })
            skin.put(control + ".png", sprite(control));
    }

    /** A control's three states, 48x48 each, side by side: up, down (lighter), disabled (grey). */
    static byte[] sprite(String control) throws IOException {
        BufferedImage img = new BufferedImage(144, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        Color[] states = { new Color(0x1f3a5f), new Color(0x4a6d9f), Color.GRAY };
        for (int i = 0; i < 3; i++) {
            g.setColor(states[i]);
            g.fillRect(i * 48, 0, 48, 48);
            g.setColor(Color.WHITE);
            g.drawString(control.substring(0, 2), i * 48 + 16, 30);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /** 8 kHz mono 16-bit PCM WAV of a tone. */
    static byte[] wav(int millis, int hertz) {
        int rate = 8000;
        int samples = rate * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++)
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hertz * i / rate)));
        return b.array();
    }

    /** Motion-JPEG AVI, 64x48 at 5 frames a second, of a colour with a moving bar. */
    static byte[] avi(int seconds, Color colour) throws IOException {
        int fps = 5, width = 64, height = 48, frames = seconds * fps;
        List<byte[]> jpegs = new ArrayList<>();
        for (int f = 0; f < frames; f++) {
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(colour);
            g.fillRect(0, 0, width, height);
            g.setColor(Color.WHITE);
            g.fillRect(f * width / frames, height - 8, width / frames + 1, 8);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", jpeg);
            byte[] data = jpeg.toByteArray();
            jpegs.add(data.length % 2 == 0 ? data : Arrays.copyOf(data, data.length + 1));
        }
        int movi = 4;
        for (byte[] j : jpegs)
            movi += 8 + j.length;
        int hdrl = 4 + (8 + 56) + (8 + 4 + (8 + 56) + (8 + 40));
        int riff = 4 + (8 + hdrl) + (8 + movi) + (8 + 16 * frames);
        ByteBuffer b = ByteBuffer.allocate(8 + riff).order(ByteOrder.LITTLE_ENDIAN);
        fourcc(b, "RIFF").putInt(riff);
        fourcc(b, "AVI ");
        fourcc(b, "LIST").putInt(hdrl);
        fourcc(b, "hdrl");
        fourcc(b, "avih").putInt(56).putInt(1000000 / fps).putInt(0).putInt(0).putInt(0x10)
                .putInt(frames).putInt(0).putInt(1).putInt(0).putInt(width).putInt(height)
                .putInt(0).putInt(0).putInt(0).putInt(0);
        fourcc(b, "LIST").putInt(4 + (8 + 56) + (8 + 40));
        fourcc(b, "strl");
        fourcc(b, "strh").putInt(56);
        fourcc(b, "vids");
        fourcc(b, "MJPG").putInt(0).putShort((short) 0).putShort((short) 0).putInt(0)
                .putInt(1).putInt(fps).putInt(0).putInt(frames).putInt(0).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        fourcc(b, "strf").putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
                .putShort((short) 24);
        fourcc(b, "MJPG").putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        fourcc(b, "LIST").putInt(movi);
        fourcc(b, "movi");
        int[] offsets = new int[frames];
        int offset = 4;
        for (int f = 0; f < frames; f++) {
            offsets[f] = offset;
            fourcc(b, "00dc").putInt(jpegs.get(f).length).put(jpegs.get(f));
            offset += 8 + jpegs.get(f).length;
        }
        fourcc(b, "idx1").putInt(16 * frames);
        for (int f = 0; f < frames; f++) {
            fourcc(b, "00dc").putInt(0x10).putInt(offsets[f]).putInt(jpegs.get(f).length);
        }
        return b.array();
    }

    private static ByteBuffer fourcc(ByteBuffer b, String code) {
        return b.put(code.getBytes(StandardCharsets.US_ASCII));
    }
}
