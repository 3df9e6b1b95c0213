// Stand-in for the vendor's web services (web reports, receivings over the web "primke",
// program updates and the partner service of upURL); the real PHP servers are not available.
// Licence questions (checkMB, brojdana) are always refused: the licence check stays in force.
package stubs.web;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * One HTTP server for all of them; the program is pointed at it through UgoConfig:
 * webReportsURL = http://HOST:PORT/webreporti/, primkeRemoteURL = http://HOST:PORT/primke/index.php,
 * updatesURL = http://HOST:PORT/ugo_update/, upURL = http://HOST:PORT/xpos, upURL2 = http://HOST:PORT/lcns_chk.php.
 * The data folder may hold partners.properties (OIB.password, OIB.region, OIB.service, OIB.can_update,
 * OIB.message), the update files NAME_VERSION.jar and NAME_backoffice_VERSION.zip, and gets errors.log.
 */
public class WebStandIn {

    private final HttpServer server;
    private final File dir;
    private final Properties partners = new Properties();
    // OIB -> password -> date -> last report of that day
    public final Map<String, Map<String, Map<String, JSONObject>>> reports = new HashMap<>();
    // OIB -> last push of the desktop
    public final Map<String, JSONObject> pushed = new HashMap<>();
    // OIB -> receivings entered on the web, waiting for the desktop
    public final Map<String, JSONArray> entered = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4471;
        WebStandIn s = new WebStandIn(port, new File(args.length > 1 ? args[1] : "."));
        System.out.println("Web stand-in on http://127.0.0.1:" + port + "/ data " + s.dir.getAbsolutePath());
    }

    public WebStandIn(int port, File dir) throws IOException {
        this.dir = dir;
        File pf = new File(dir, "partners.properties");
        if (pf.exists()) {
            try (InputStream in = new FileInputStream(pf)) {
                partners.load(in);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // a receiving as the web form enters it; handed to the desktop on its next pull
    public synchronized void enter(String oib, JSONObject receiving) {
        entered.computeIfAbsent(oib, k -> new JSONArray()).put(receiving);
    }

    private String partner(String oib, String key, String def) {
        return partners.getProperty(oib + "." + key, def);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String path = ex.getRequestURI().getPath();
            String action = p.getOrDefault("action", "");
            System.out.println("web stand-in: " + ex.getRequestMethod() + " " + path + " " + action + " " + p.getOrDefault("oib", p.getOrDefault("mb", "")));
            if (path.endsWith("/checkMB") || "brojdana".equals(action)) {
                reply(ex, 403, "refused");
            } else if (path.contains("webreporti")) {
                webReports(ex, p, action);
            } else if (path.contains("primke")) {
                primke(ex, p, action);
            } else if (path.contains("update")) {
                updates(ex, action, p.getOrDefault("what", ""));
            } else if (path.endsWith("broj_kasa.php") || "cashboxnum".equals(action)) {
                String mb = p.getOrDefault("mb", "");
                reply(ex, 200, "service".equals(p.get("what")) ? partner(mb, "service", "") : partner(mb, "message", ""));
            } else if ("region".equals(action)) {
                reply(ex, 200, partner(p.getOrDefault("mb", ""), "region", ""));
            } else if ("can_update".equals(action)) {
                reply(ex, 200, partner(p.getOrDefault("mb", ""), "can_update", ""));
            } else if ("write_to_error".equals(action)) {
                try (FileWriter w = new FileWriter(new File(dir, "errors.log"), true)) {
                    w.write(new Date() + " " + p.get("mb") + " " + p.get("pid") + ": " + p.get("message") + "\n");
                }
                reply(ex, 200, "1");
            } else {
                reply(ex, 404, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "" + e.getMessage());
        }
    }

    private synchronized void webReports(HttpExchange ex, Map<String, String> p, String action) throws Exception {
        String oib = p.getOrDefault("oib", "");
        String password = partner(oib, "password", "1234");
        if ("show".equals(action)) {
            reply(ex, 200, new JSONObject(reports.getOrDefault(oib, new HashMap<>())).toString(2));
            return;
        }
        String data = decrypt(p.get("payload"), password);
        if (data == null) {
            reply(ex, 403, "Pogresni password.");
            return;
        }
        if ("change_password".equals(action)) {
            partners.setProperty(oib + ".password", data);
            try (FileWriter w = new FileWriter(new File(dir, "partners.properties"))) {
                partners.store(w, "web stand-in partners");
            }
            reply(ex, 200, "OK");
        } else if ("sales".equals(action)) {
            JSONObject day = new JSONObject(data);
            day.put("place_id", p.get("place_id"));
            reports.computeIfAbsent(oib, k -> new HashMap<>()).computeIfAbsent(password, k -> new LinkedHashMap<>()).put(p.get("date"), day);
            System.out.println("web reports: " + oib + " " + p.get("date") + " " + day.getJSONArray("sales").length() + " sales");
            reply(ex, 200, "OK");
        } else {
            reply(ex, 404, "unknown action");
        }
    }

    private synchronized void primke(HttpExchange ex, Map<String, String> p, String action) throws Exception {
        String oib = p.getOrDefault("oib", "");
        if ("show".equals(action)) {
            reply(ex, 200, pushed.containsKey(oib) ? pushed.get(oib).toString(2) : "{}");
            return;
        }
        if ("web_entry".equals(action)) { // the web form: one receiving as JSON
            enter(oib, new JSONObject(p.get("receiving")));
            reply(ex, 200, "OK");
            return;
        }
        String data = decrypt(p.get("payload"), partner(oib, "password", "1234"));
        if (data == null) {
            reply(ex, 403, "Pogresni password.");
        } else if ("desktop_to_web".equals(action)) {
            JSONObject o = new JSONObject(data);
            pushed.put(oib, o);
            System.out.println("primke: " + oib + " " + (o.has("receivings") ? o.getJSONArray("receivings").length() : 0) + " receivings pushed");
            reply(ex, 200, "OK");
        } else if ("web_to_desktop".equals(action) && "secret_password".equals(data)) {
            JSONArray out = entered.getOrDefault(oib, new JSONArray());
            entered.remove(oib);
            System.out.println("primke: " + oib + " " + out.length() + " receivings pulled");
            reply(ex, 200, out.toString());
        } else {
            reply(ex, 404, "unknown action");
        }
    }

    // newest NAME_VERSION.jar and NAME_backoffice_VERSION.zip of the data folder
    private void updates(HttpExchange ex, String action, String what) throws Exception {
        File jar = null, bo = null;
        int jarVer = -1;
        String boVer = null;
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            Matcher mj = Pattern.compile(".*_(\\d+)\\.jar").matcher(f.getName());
            Matcher mb = Pattern.compile(".*_backoffice_(.+)\\.zip").matcher(f.getName());
            if (mj.matches() && Integer.parseInt(mj.group(1)) > jarVer) {
                jarVer = Integer.parseInt(mj.group(1));
                jar = f;
            } else if (mb.matches() && (boVer == null || mb.group(1).compareTo(boVer) > 0)) {
                boVer = mb.group(1);
                bo = f;
            }
        }
        if ("get_active_version".equals(action) && jar != null) {
            JSONObject o = new JSONObject();
            o.put("jar", jarVer);
            o.put("jar_hash", md5(jar));
            if (bo != null) {
                o.put("backoffice", boVer);
                o.put("backoffice_hash", md5(bo));
            }
            reply(ex, 200, o.toString());
        } else if ("download".equals(action) && ("jar".equals(what) ? jar : bo) != null) {
            byte[] b = Files.readAllBytes(("jar".equals(what) ? jar : bo).toPath());
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        } else {
            reply(ex, 404, "no update");
        }
    }

    private static String md5(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            return DigestUtils.md5Hex(in);
        }
    }

    // reverse of Utils.encrypt(Utils.compressString(s), key); null when the key does not fit
    static String decrypt(String payload, String key) {
        try {
            byte[] all = Base64.getDecoder().decode(payload);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
                    new IvParameterSpec(all, 0, 16));
            byte[] gz = Base64.getDecoder().decode(new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8));
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> params(String q) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
