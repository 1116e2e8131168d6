/*
 * Stand-in for the QC server, which can't be had here: a small working replacement, JDK only.
 * Start it from the project folder with `java stubs/QcServer.java` (optional arguments: the data
 * file, default stubs/qcdata.txt, and the upload folder, default stubs/uploads). It listens on
 * 127.0.0.1:8000 over TLS, with the self-signed certificate of stubs/qcserver.p12 (password qcserver)
 * for the app's three server names (stubs/hosts points them there), serves what the app calls in
 * the shapes it parses, keeps uploaded files in the upload folder and logs one line per request.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class QcServer {

    static final List<String[]> users = new ArrayList<>(), sites = new ArrayList<>(), items = new ArrayList<>();
    static Path uploads;

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/qcdata.txt");
        uploads = Paths.get(args.length > 1 ? args[1] : "stubs/uploads");
        Files.createDirectories(uploads);
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            (f[0].equals("user") ? users : f[0].equals("site") ? sites : items).add(f);
        }
        System.setProperty("javax.net.ssl.keyStore", "stubs/qcserver.p12");
        System.setProperty("javax.net.ssl.keyStorePassword", "qcserver");
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", QcServer::handle);
        server.start();
        System.out.println("QC server stand-in on 127.0.0.1:8000: " + users.size() + " users, "
                + sites.size() + " sites, " + items.size() + " items");
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String reply;
        try {
            reply = switch (path) {
                case "/api/user" -> login(ex.getRequestHeaders().getFirst("username"), ex.getRequestHeaders().getFirst("password"));
                case "/api/syncfromserver" -> syncSites(ex.getRequestHeaders().getFirst("username"));
                case "/api/syncitem" -> syncItems(ex.getRequestHeaders().getFirst("customerid"));
                case "/api/updateimage" -> upload(ex, "siteid userid image");
                case "/api/updatesite" -> upload(ex, "siteid latitude longitude");
                case "/api/trackinfo" -> upload(ex, "userid latitude longitude status");
                case "/api/qcapp" -> upload(ex, "siteid userid count image0");
                default -> null;
            };
        } catch (RuntimeException e) {
            reply = "Error: " + e.getMessage();
        }
        int code = reply == null ? 404 : 200;
        byte[] body = (reply == null ? "Not found" : reply).getBytes(StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + code + " " + (reply == null ? "" : reply.length() > 80 ? reply.substring(0, 80) + "..." : reply));
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String[] user(String key, int field) {
        for (String[] u : users) if (u[field].equals(key)) return u;
        return null;
    }

    static String[] site(String siteid) {
        for (String[] s : sites) if (s[2].equals(siteid)) return s;
        return null;
    }

    static String login(String name, String password) {
        String[] u = user(name, 1);
        if (u == null || !u[2].equals(password)) return "{\"error\":\"Invalid user name or password\"}";
        return "{\"userid\":" + q(u[3]) + ",\"customerid\":" + q(u[4]) + ",\"imagepath\":" + q(u[9]) + "}";
    }

    static String syncSites(String name) {
        String[] u = user(name, 1);
        if (u == null) return "{\"datas\":[],\"data1\":[{}]}";
        StringBuilder b = new StringBuilder("{\"datas\":[");
        String sep = "";
        for (String[] s : sites) {
            if (!s[1].equals(name)) continue;
            b.append(sep).append("{\"siteid\":").append(q(s[2])).append(",\"sitename\":").append(q(s[3]))
                    .append(",\"location\":").append(q(s[4])).append(",\"site_latitude\":").append(q(s[5]))
                    .append(",\"site_longitude\":").append(q(s[6])).append(",\"owner_name\":").append(q(s[7]))
                    .append(",\"contact_no\":").append(q(s[8])).append(",\"radius\":").append(q(s[9])).append('}');
            sep = ",";
        }
        return b.append("],\"data1\":[{\"duty_starttime\":").append(q(u[5])).append(",\"duty_endtime\":").append(q(u[6]))
                .append(",\"tracking_interval\":").append(q(u[7])).append(",\"fence_duration\":").append(q(u[8]))
                .append("}]}").toString();
    }

    static String syncItems(String customerid) {
        StringBuilder b = new StringBuilder("{\"datas\":[");
        String sep = "";
        for (String[] i : items) {
            if (!i[1].equals(customerid)) continue;
            b.append(sep).append("{\"item_id\":").append(q(i[2])).append(",\"item_name\":").append(q(i[3]))
                    .append(",\"img_title_name\":").append(q(i[4])).append('}');
            sep = ",";
        }
        return b.append("]}").toString();
    }

    /** A multipart/form-data POST: the named fields must be there, the user and site known. */
    static String upload(HttpExchange ex, String required) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parseMultipart(ex, fields, files);
        for (String name : required.split(" ")) {
            if (!fields.containsKey(name) && !files.containsKey(name)) return "Missing " + name;
        }
        if (fields.containsKey("userid") && user(fields.get("userid"), 3) == null) return "Unknown user";
        String siteid = fields.get("siteid");
        boolean named = siteid != null && !siteid.equals("N/A");
        String[] site = named ? site(siteid) : null;
        if (named && site == null) return "Unknown site";
        if (ex.getRequestURI().getPath().equals("/api/updatesite")) {
            site[5] = fields.get("latitude");
            site[6] = fields.get("longitude");
        }
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            Files.write(uploads.resolve(System.currentTimeMillis() + "_" + siteid + "_" + f.getKey() + ".jpg"), f.getValue());
        }
        return "Success";
    }

    static void parseMultipart(HttpExchange ex, Map<String, String> fields, Map<String, byte[]> files) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return;
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headerEnd + 4, next - 2 - (headerEnd + 4));
            String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) files.put(name, content.toByteArray());
            else fields.put(name, content.toString(StandardCharsets.UTF_8));
            pos = next;
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
