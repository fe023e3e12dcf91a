// Stands in for the app's content server: serves the files under data/ (config, feeds, feature page,
// live tile, images, media) over HTTP and, for the feature page host, HTTPS; computes the weather
// channel look-ups from data/weather/channels.json; logs the measurement hits posted to /batch.
// Plain JDK. Run from the repo root: java stubs/server/StubServer.java  (HTTP 8080, HTTPS 443)
// (In the default package: the build compiles stubs/server as a test source root.)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves a folder of files over HTTP and HTTPS on the loopback address, plus three computed
 * endpoints. start builds one HttpsServer and one HttpServer that share handle, which passes each
 * exchange to route and closes it in a finally block. route either logs /batch hits, answers one
 * of the two weather channel look-ups, or reads a file. The look-ups reread channels.json on each
 * request and pull its objects and fields out with regular expressions, not a JSON parser. TLS
 * keys are made once with the JDK's keytool and reused from tlsDir on later starts.
 */
public final class StubServer {
    /**
     * Store password of both PKCS12 files, given to keytool when they are made and to load and
     * init when the keystore is read back.
     */
    public static final String PASSWORD = "changeit";
    /**
     * Keyed by file extension, matched case-sensitively; an extension not listed is served as
     * application/octet-stream.
     */
    private static final Map<String, String> TYPES = Map.of(
            "json", "application/json", "png", "image/png", "wav", "audio/wav", "mp4", "video/mp4",
            "m3u8", "application/x-mpegURL", "mpd", "application/dash+xml", "html", "text/html");
    /**
     * Matches a brace-delimited block with no brace inside, so each flat channel object is one
     * match; a nested object would yield only its innermost block.
     */
    private static final Pattern CHANNEL = Pattern.compile("\\{[^{}]*}");

    private final Path dataDir;
    private final List<HttpServer> servers = new ArrayList<>();

    private StubServer(Path dataDir) {
        // Absolute and normalized so that route's startsWith test compares it with request paths
        // normalized the same way.
        this.dataDir = dataDir.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws Exception {
        start(Path.of("stubs/server/data"), 8080, 443, Path.of("target/stub-tls"));
        System.out.println("stub server: http://localhost:8080/ and https://localhost/");
    }

    /** Serves dataDir on loopback; tlsDir keeps the keystore and the truststore that clients use. */
    public static StubServer start(Path dataDir, int httpPort, int httpsPort, Path tlsDir) throws Exception {
        StubServer stub = new StubServer(dataDir);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(tlsDir)));
        // Both servers share one handler and one dataDir; each is added to servers once started,
        // so stop reaches each one that started.
        for (HttpServer server : List.of(HttpServer.create(new InetSocketAddress(loopback, httpPort), 0), https)) {
            server.createContext("/", stub::handle);
            server.start();
            stub.servers.add(server);
        }
        return stub;
    }

    public void stop() {
        servers.forEach(server -> server.stop(0));
    }

    private static SSLContext sslContext(Path tlsDir) throws Exception {
        Path keystore = tlsDir.resolve("keystore.p12");
        // Keys are made when either file is missing; makeKeys replaces all three, so the
        // truststore holds the certificate of the keystore just made.
        if (!Files.exists(keystore) || !Files.exists(tlsDir.resolve("truststore.p12"))) {
            makeKeys(tlsDir);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        // The JDK's own provider: inside a Robolectric test JVM, Conscrypt is installed first and resets
        // these handshakes.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        // Only key managers are set; null trust managers and a null SecureRandom leave those to
        // the provider's defaults.
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** A self-signed certificate for localhost, and a truststore that holds it. */
    private static void makeKeys(Path tlsDir) throws Exception {
        Files.createDirectories(tlsDir);
        // Old files go first because keytool refuses to add an alias that already exists in a
        // store.
        for (String name : List.of("keystore.p12", "truststore.p12", "stub.cer")) {
            Files.deleteIfExists(tlsDir.resolve(name));
        }
        keytool(tlsDir, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", "keystore.p12");
        // The exported certificate, without the private key, is what the truststore for clients
        // imports next.
        keytool(tlsDir, "-exportcert", "-alias", "stub", "-keystore", "keystore.p12", "-file", "stub.cer");
        keytool(tlsDir, "-importcert", "-noprompt", "-alias", "stub", "-file", "stub.cer", "-keystore", "truststore.p12");
    }

    private static void keytool(Path dir, String... args) throws Exception {
        // Uses the keytool of the running JVM, with store type and password ahead of the caller's
        // arguments, run in dir so relative file names land there.
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // Output is read to the end before waitFor so a full pipe can't stall keytool; with stderr
        // merged, the exception carries keytool's error text.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (RuntimeException e) {
            // A RuntimeException from route, such as a missing field or a bad number, becomes a
            // 400 whose body is the exception's text; IOException passes on to the server.
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        // Only a POST logs hits; other methods on /batch fall through to the file branch.
        if (exchange.getRequestMethod().equals("POST") && path.equals("/batch")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body.lines().filter(line -> !line.isBlank()).forEach(hit -> System.out.println("hit: " + hit));
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (path.equals("/weather/channels/search")) {
            // A missing q is the empty string, which every name contains, so all channels are
            // sent; matching is a case-insensitive substring, e.g. q=OS finds a name Oslo.
            String text = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            List<String> found = new ArrayList<>();
            for (String channel : channels()) {
                if (field(channel, "name").toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(channel);
                }
            }
            sendChannels(exchange, found);
        } else if (path.equals("/weather/channels/nearest")) {
            // A missing lat or lon hands parseDouble a null, which throws NullPointerException and
            // so gives 400.
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            List<String> sorted = channels();
            // Nearest first by great-circle distance; channels() returns a new list on each call,
            // so sorting it in place changes nothing shared.
            sorted.sort(Comparator.comparingDouble(channel -> distanceKm(lat, lon,
                    Double.parseDouble(field(channel, "latitude")), Double.parseDouble(field(channel, "longitude")))));
            // limit defaults to the list size and is capped by it: with 10 channels, limit=3 sends
            // the nearest 3 and limit=50 sends all 10; a negative limit makes subList throw,
            // giving 400.
            int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(sorted.size())));
            sendChannels(exchange, sorted.subList(0, Math.min(limit, sorted.size())));
        } else {
            // Strips the leading slash; a path with .. that normalizes outside dataDir fails
            // startsWith, and / alone resolves to dataDir, not a regular file, so both get 404.
            Path file = dataDir.resolve(path.substring(1)).normalize();
            if (exchange.getRequestMethod().equals("GET") && file.startsWith(dataDir) && Files.isRegularFile(file)) {
                String name = file.getFileName().toString();
                // The text after the last dot, e.g. feed.json gives json; with no dot lastIndexOf
                // is -1, so the whole name is looked up.
                String type = TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream");
                send(exchange, 200, type, Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // Length -1 tells the JDK server there is no body, so the write that follows writes
        // nothing.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static void sendChannels(HttpExchange exchange, List<String> channels) throws IOException {
        // Object texts are joined unchanged into a JSON array: two channels give [{...},{...}],
        // none give [].
        send(exchange, 200, "application/json", ("[" + String.join(",", channels) + "]").getBytes(StandardCharsets.UTF_8));
    }

    /** The channel objects of channels.json, each as its JSON text (flat objects, one level). */
    private List<String> channels() throws IOException {
        List<String> channels = new ArrayList<>();
        Matcher matcher = CHANNEL.matcher(Files.readString(dataDir.resolve("weather/channels.json")));
        while (matcher.find()) {
            channels.add(matcher.group());
        }
        return channels;
    }

    /** A string or number field of a flat JSON object. */
    private static String field(String json, String name) {
        // The name goes into the pattern as given. Group 2 is a quoted value without its quotes,
        // group 1 a bare number; for "latitude": 59.9, group 2 is null and 59.9 is returned. The
        // first match wins.
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|[-0-9.eE+]+)").matcher(json);
        if (!matcher.find()) {
            throw new IllegalArgumentException("no " + name + " in " + json);
        }
        return matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            // Each pair is split at its first = only, so a=b=c maps a to b=c, a bare key maps to
            // the empty string, and a repeated key keeps its last value.
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** Great-circle distance (haversine). */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        // 6371 is the Earth's mean radius in km; from (0,0) to (0,1), a is about 7.6e-5 and the
        // result about 111.2 km.
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
