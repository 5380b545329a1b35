/*
 * Stand-in for the tracking API, which can't be had here: app registration at "/" and event tracking at
 * "/horizon/apptrack", served over HTTPS on localhost with the self-signed certificate in stubs/localhost.p12.
 * It does the work of both calls as the library makes them (see RequestBuilder and STSender):
 * - registration checks "sig" (MD5 hex of the API secret followed by the other values sorted) and answers
 *   {"hid": {...}}, one HID for each app_id and uuid, signed with the secret so that it stays valid after a restart;
 * - tracking needs an HID that it issued (else 401), "app" and "date" (else 400) and prints one line per event.
 *
 * Run from the project's root: java stubs/ApiServer.java [port] (8443 by default, 0 for a free one).
 * The API secret is the setting -Dapi.secret=..., by default the value RequestBuilder holds.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer implements HttpHandler {

    private static final String SECRET = System.getProperty("api.secret", "YOUR_API_SECRET");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\":\"([^\"]*)\"");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/localhost.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new ApiServer());
        server.start();
        System.out.println("listening on https://localhost:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestURI().getPath().equals("/horizon/apptrack")) {
            track(exchange, params);
        } else {
            register(exchange, params);
        }
    }

    private static void register(HttpExchange exchange, Map<String, String> params) throws IOException {
        String sig = params.remove("sig");
        List<String> values = new ArrayList<String>(params.values());
        Collections.sort(values);
        if (sig == null || !sig.equals(md5(SECRET + String.join("", values)))) {
            System.out.println("registration refused: bad sig");
            answer(exchange, 403, "{\"error\":\"bad sig\"}");
            return;
        }
        String appId = params.get("app_id");
        String uuid = params.get("uuid");
        System.out.println("registered app_id=" + appId + " uuid=" + uuid + " mid=" + params.get("mid"));
        answer(exchange, 200, "{\"hid\":" + hid(appId, uuid) + "}");
    }

    private static void track(HttpExchange exchange, Map<String, String> params) throws IOException {
        String hid = params.get("hid");
        Map<String, String> fields = new HashMap<String, String>();
        Matcher matcher = FIELD.matcher(hid == null ? "" : hid);
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2));
        }
        if (hid == null || !hid(fields.get("app_id"), fields.get("uuid")).equals(hid)) {
            System.out.println("event refused: unknown hid " + hid);
            answer(exchange, 401, "{\"error\":\"unknown hid\"}");
        } else if (params.get("app") == null || params.get("date") == null) {
            System.out.println("event refused: app or date missing");
            answer(exchange, 400, "{\"error\":\"app and date are required\"}");
        } else {
            System.out.println("event app=" + params.get("app") + " tags=" + params.get("tags")
                    + " url=" + params.get("url") + " event=" + params.get("event") + " date=" + params.get("date")
                    + " lat=" + params.get("lat") + " lng=" + params.get("lng"));
            answer(exchange, 200, "{}");
        }
    }

    // The HID of an app_id and uuid, as the JSON text of the object that registration answers.
    private static String hid(String appId, String uuid) {
        return "{\"app_id\":\"" + appId + "\",\"uuid\":\"" + uuid + "\",\"key\":\""
                + md5(SECRET + appId + "\n" + uuid) + "\"}";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, md.digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
