/*
 * Stand-in for the input method's remote servers, which cannot be had: a small HTTP server on a
 * loopback port answering each request the app's network code (InternetConnection) sends, in the
 * formats that code parses. Answers are computed from the request and from the files of its data
 * folder (stubs/server/data: words, hot-word page, theme lists, pictures, software notes...);
 * what the app sends (accounts, backups, feedback, logs, uploads) is kept in its store folder.
 *
 * Start: java stubs.server.StandInServer [--port N] [--data DIR] [--store DIR]
 * (port 8765, data stubs/server/data, store a new temporary folder). The app's base address
 * setting (string resource server_base_url, or the system property / preference server_base_url)
 * points at http://127.0.0.1:PORT/.
 *
 * Map answers are <response><KEY>text</KEY>...</response>. Every answer carries <updateurl>
 * (the app must be upgraded) when the app's version (request parameter version) is below
 * minversion of data/software/latest.properties. Routes (relative to the base address):
 *   GET  dict/upgrade?account=&statistics=   words (data/dict/words.txt) as <words><word
 *                                 pinyin freq>, hot words (data/dict/hotwords.txt), info,
 *                                 hotdicturl; the usage statistics ("name=value" lines) are kept
 *   GET  hotdict/page             data/hotdict/hotdict.xml
 *   GET  hotdict/shown            the page was shown: counted
 *   GET  themewidget/feed         data/themewidget/feed.xml
 *   GET  theme/recommend|advertisement|browser   data/theme/recommend.xml, advertisement.xml
 *   GET  software/update?version= notes (content) and, when data's version is newer, updateurl
 *   GET  voice/update             the voice-input package (data/voice/voice.properties)
 *   GET  files/PATH               data/files/PATH (pictures, theme files, packages), with Range
 *   POST account/register|login   u, p: the account and password, encrypted as the app does
 *   POST upload/dict.zip          backup of a registered owner: kept; content all, keyurl,
 *                                 backuptime, info
 *   GET  dict/restore/ID          the kept backup, with Range (HEAD too)
 *   POST upload/pc_dict.zip       merged with data/pcdict/pc_usr.txt; keyurl of the merged zip
 *   POST upload/voice_dict.zip    voice data: kept (stop when data/voice/stop exists)
 *   POST feedback/send|log, statistics/applist|inputs   kept
 *   POST cloud/input              cloud input: [length][pinyin] -> UTF-8 words of
 *                                 data/cloud/cloud.txt, one a line (no word: one empty line)
 *   POST multimedia/upload        a picture or recording: kept; name, url, mediatype,
 *                                 specifictype, shorturl (pinyin.cn short link), size
 *   GET  multimedia/file/ID       the kept media, with Range (HEAD gives its size)
 *   GET  SHORTLINK                the media of a short link's path (pinyin.cn/SHORTLINK), as above
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer implements HttpHandler {

    /** The key the app encrypts account fields with (NetWorkSettingInfoManager). */
    private static final byte[] DEFAULT_KEY = "input-method-key".getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    private final File data;
    private final File store;
    private int mediaCount;

    private StandInServer(int port, File data, File store) throws IOException {
        this.data = data;
        this.store = store;
        store.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    /**
     * Starts a server on 127.0.0.1.
     *
     * @param port the port, 0 for any free one
     * @param data the data folder (stubs/server/data)
     * @param store where what the app sends is kept
     */
    public static StandInServer start(int port, File data, File store) throws IOException {
        StandInServer s = new StandInServer(port, data, store);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public File getStore() {
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 8765;
        File data = new File("stubs/server/data");
        File store = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = new File(args[i + 1]);
            } else if (args[i].equals("--store")) {
                store = new File(args[i + 1]);
            }
        }
        if (store == null) {
            store = Files.createTempDirectory("stand-in-server").toFile();
        }
        StandInServer s = start(port, data, store);
        System.out.println("Stand-in server at " + s.getBaseUrl() + " (data " + data.getAbsolutePath() + ", store "
                + store.getAbsolutePath() + ")");
    }

    // ---- dispatch ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (method.equals("GET") || method.equals("HEAD")) {
                get(ex, path, query);
            } else if (method.equals("POST")) {
                post(ex, path, query);
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void get(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        if (path.equals("dict/upgrade")) {
            dictUpgrade(ex, query);
        } else if (path.equals("hotdict/page")) {
            sendText(ex, "text/xml; charset=UTF-8", page("hotdict/hotdict.xml"));
        } else if (path.equals("hotdict/shown")) {
            append("hotdict-shown.txt", System.currentTimeMillis() + "\n");
            sendMap(ex, query, map("result", "ok"));
        } else if (path.equals("themewidget/feed")) {
            sendXml(ex, query, page("themewidget/feed.xml"));
        } else if (path.equals("theme/recommend")) {
            sendXml(ex, query, page("theme/recommend.xml"));
        } else if (path.equals("theme/advertisement")) {
            sendXml(ex, query, page("theme/advertisement.xml"));
        } else if (path.equals("theme/browser")) {
            sendMap(ex, query, map("result", "ok"));
        } else if (path.equals("software/update")) {
            softwareUpdate(ex, query, "software/latest.properties");
        } else if (path.equals("voice/update")) {
            softwareUpdate(ex, query, "voice/voice.properties");
        } else if (path.startsWith("files/")) {
            sendFile(ex, safeFile(new File(data, "files"), path.substring(6)));
        } else if (path.startsWith("dict/restore/")) {
            sendFile(ex, new File(store, "backup/" + safeName(path.substring(13)) + ".zip"));
        } else if (path.startsWith("dict/merged/")) {
            sendFile(ex, new File(store, "pcmerge/" + safeName(path.substring(12)) + ".zip"));
        } else if (path.startsWith("multimedia/file/")) {
            sendFile(ex, new File(store, "media/" + safeName(path.substring(16))));
        } else if (path.matches("[123][0-9a-zA-Z]+S[0-9a-zA-Z]{8}") && new File(store, "shortlinks/" + path).isFile()) {
            String id = new String(Files.readAllBytes(new File(store, "shortlinks/" + path).toPath()), StandardCharsets.UTF_8);
            sendFile(ex, new File(store, "media/" + id));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void post(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (path.startsWith("upload/") || path.equals("multimedia/upload")) {
            Map<String, byte[]> parts = parseMultipart(body, type);
            Map<String, String> fields = new LinkedHashMap<String, String>();
            for (Map.Entry<String, byte[]> p : parts.entrySet()) {
                if (!p.getKey().equals("file")) {
                    fields.put(p.getKey(), new String(p.getValue(), StandardCharsets.UTF_8));
                }
            }
            byte[] file = parts.get("file");
            if (path.equals("upload/dict.zip")) {
                backup(ex, fields, file);
            } else if (path.equals("upload/pc_dict.zip")) {
                pcMerge(ex, fields, file);
            } else if (path.equals("upload/voice_dict.zip")) {
                keep("voice", System.currentTimeMillis() + ".zip", file);
                Map<String, String> answer = map("result", "ok");
                if (new File(data, "voice/stop").exists()) {
                    answer.put("stop", "1");
                }
                sendMap(ex, fields, answer);
            } else if (path.equals("multimedia/upload")) {
                mediaUpload(ex, fields, file);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
            return;
        }
        if (path.equals("cloud/input")) {
            cloudInput(ex, body);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (path.equals("feedback/log")) {
            // the log is sent as it was written ("log=" and the stack trace), not form-encoded
            String log = text.startsWith("log=") ? text.substring(4) : text;
            int end = log.lastIndexOf("&version=");
            keep("crashlogs", System.currentTimeMillis() + ".txt",
                    (end >= 0 ? log.substring(0, end) : log).getBytes(StandardCharsets.UTF_8));
            sendMap(ex, parseForm(end >= 0 ? log.substring(end + 1) : ""), map("result", "ok"));
            return;
        }
        Map<String, String> form = parseForm(text);
        if (path.equals("account/register")) {
            register(ex, form);
        } else if (path.equals("account/login")) {
            login(ex, form);
        } else if (path.equals("feedback/send")) {
            String feedback = form.get("feedback");
            if (feedback == null || feedback.trim().length() == 0) {
                sendMap(ex, form, map("error", "The feedback is empty."));
            } else {
                append("feedback.txt", "contact: " + form.get("contact") + "\n" + feedback + "\n\n");
                sendMap(ex, form, map("result", "ok"));
            }
        } else if (path.equals("statistics/applist")) {
            append("applist.txt", form.get("applist") + "\n");
            sendMap(ex, form, map("update", "success"));
        } else if (path.equals("statistics/inputs")) {
            append("inputs.txt", form.get("inputs") + "\n");
            sendMap(ex, form, map("result", "ok"));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    // ---- jobs ----

    private void dictUpgrade(HttpExchange ex, Map<String, String> query) throws IOException {
        if (query.containsKey("statistics")) {
            append("statistics.txt", query.get("statistics") + "\n");
        }
        StringBuilder xml = new StringBuilder();
        int count = 0;
        xml.append("<words>");
        for (String line : lines(new File(data, "dict/words.txt"))) {
            String[] f = line.split("\t");
            if (f.length >= 2) {
                xml.append("<word pinyin=\"").append(escape(f[0])).append("\" freq=\"")
                        .append(f.length > 2 ? escape(f[2]) : "1").append("\">").append(escape(f[1])).append("</word>");
                count++;
            }
        }
        xml.append("</words><hotwords>");
        for (String line : lines(new File(data, "dict/hotwords.txt"))) {
            xml.append("<hotword>").append(escape(line)).append("</hotword>");
        }
        xml.append("</hotwords>");
        xml.append("<info>").append(count).append(" new words.</info>");
        xml.append("<hotdicturl>").append(getBaseUrl()).append("hotdict/page</hotdicturl>");
        sendXml(ex, query, "<response>" + xml + "</response>");
    }

    private void softwareUpdate(HttpExchange ex, Map<String, String> query, String file) throws IOException {
        Properties p = properties(file);
        Map<String, String> answer = new LinkedHashMap<String, String>();
        int latest = Integer.parseInt(p.getProperty("version", "0").trim());
        if (version(query) < latest && p.getProperty("apk") != null) {
            answer.put("updateurl", getBaseUrl() + "files/" + p.getProperty("apk").trim());
        }
        answer.put("content", p.getProperty("notes", ""));
        sendMap(ex, query, answer);
    }

    private void register(HttpExchange ex, Map<String, String> form) throws IOException {
        String name = decrypt(form.get("u"));
        String password = decrypt(form.get("p"));
        if (name == null || password == null || name.length() == 0 || password.length() == 0) {
            sendMap(ex, form, map("error", "The account or password is missing."));
            return;
        }
        synchronized (this) {
            Properties accounts = accounts();
            if (accounts.containsKey(name)) {
                sendMap(ex, form, map("error", "The account " + name + " is already registered."));
                return;
            }
            accounts.setProperty(name, password);
            FileOutputStream out = new FileOutputStream(new File(store, "accounts.properties"));
            try {
                accounts.store(out, "accounts registered with the stand-in server");
            } finally {
                out.close();
            }
        }
        sendMap(ex, form, map("result", "ok"));
    }

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        String name = decrypt(form.get("u"));
        String password = decrypt(form.get("p"));
        if (name == null || password == null || !password.equals(accounts().getProperty(name))) {
            sendMap(ex, form, map("error", "Wrong account or password."));
            return;
        }
        Map<String, String> answer = map("result", "ok");
        if (new File(store, "backup/" + safeName(name) + ".zip").exists()) {
            answer.put("keyurl", getBaseUrl() + "dict/restore/" + safeName(name));
        }
        sendMap(ex, form, answer);
    }

    private void backup(HttpExchange ex, Map<String, String> fields, byte[] file) throws IOException {
        String owner = fields.get("owner");
        if (owner == null || !accounts().containsKey(owner)) {
            sendMap(ex, fields, map("error", "Please log in with a registered account first."));
            return;
        }
        if (file == null) {
            sendMap(ex, fields, map("error", "No dictionary was sent."));
            return;
        }
        keep("backup", safeName(owner) + ".zip", file);
        Map<String, String> answer = map("content", "all");
        answer.put("keyurl", getBaseUrl() + "dict/restore/" + safeName(owner));
        answer.put("backuptime", String.valueOf(System.currentTimeMillis()));
        answer.put("info", "Backed up " + file.length + " bytes for " + owner + ".");
        sendMap(ex, fields, answer);
    }

    private void pcMerge(HttpExchange ex, Map<String, String> fields, byte[] file) throws IOException {
        String owner = fields.get("owner");
        if (owner == null || !accounts().containsKey(owner)) {
            sendMap(ex, fields, map("error", "Please log in with a registered account first."));
            return;
        }
        // user words are lines "pinyin<TAB>word<TAB>count"; the PC's words are added to them
        Map<String, String> words = new LinkedHashMap<String, String>();
        if (file != null) {
            ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(file));
            for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                if (e.getName().endsWith("sgim_usr.bin")) {
                    for (String line : new String(readAll(zip), StandardCharsets.UTF_8).split("\n")) {
                        addWord(words, line);
                    }
                }
            }
        }
        int before = words.size();
        for (String line : lines(new File(data, "pcdict/pc_usr.txt"))) {
            addWord(words, line);
        }
        StringBuilder merged = new StringBuilder();
        for (String line : words.values()) {
            merged.append(line).append('\n');
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zipped);
        out.putNextEntry(new ZipEntry("sgim_usr.bin"));
        out.write(merged.toString().getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
        out.close();
        keep("pcmerge", safeName(owner) + ".zip", zipped.toByteArray());
        Map<String, String> answer = map("keyurl", getBaseUrl() + "dict/merged/" + safeName(owner));
        answer.put("info", "Merged " + (words.size() - before) + " words from the PC.");
        sendMap(ex, fields, answer);
    }

    private static void addWord(Map<String, String> words, String line) {
        String[] f = line.trim().split("\t");
        if (f.length >= 2 && !line.startsWith("#")) {
            String key = f[0] + "\t" + f[1];
            if (!words.containsKey(key)) {
                words.put(key, key + "\t" + (f.length > 2 ? f[2] : "1"));
            }
        }
    }

    private void cloudInput(HttpExchange ex, byte[] body) throws IOException {
        int length = body.length > 0 ? Math.min(body[0] & 0xff, body.length) : 0;
        String pinyin = length > 1 ? new String(body, 1, length - 1, StandardCharsets.US_ASCII).replace("'", "").trim() : "";
        StringBuilder words = new StringBuilder();
        for (String line : lines(new File(data, "cloud/cloud.txt"))) {
            String[] f = line.split("\\s+");
            if (f.length >= 2 && f[0].replace("'", "").equals(pinyin)) {
                for (int i = 1; i < f.length; i++) {
                    words.append(f[i]).append('\n');
                }
            }
        }
        // No word is one empty line: an empty answer is a failed exchange to the client.
        if (words.length() == 0) {
            words.append('\n');
        }
        send(ex, 200, "application/octet-stream", words.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void mediaUpload(HttpExchange ex, Map<String, String> fields, byte[] file) throws IOException {
        if (file == null) {
            sendMap(ex, fields, map("error", "No file was sent."));
            return;
        }
        int type;
        try {
            type = Integer.parseInt(fields.getOrDefault("filetype", "1").trim());
        } catch (NumberFormatException e) {
            type = 1;
        }
        String id;
        synchronized (this) {
            id = String.valueOf(++mediaCount) + "_" + safeName(fields.getOrDefault("filename", "media"));
        }
        keep("media", id, file);
        String code = Integer.toString(Math.abs(id.hashCode()) % 46656, 36);
        String key = String.format("%08d", Math.abs((long) id.hashCode() * 31 + file.length) % 100000000L);
        String name = fields.getOrDefault("filename", "media");
        StringBuilder xml = new StringBuilder("<r>");
        xml.append("<name>").append(escape(name)).append("_encoded</name>");
        xml.append("<url>").append(getBaseUrl()).append("multimedia/file/").append(escape(id)).append("?type=0</url>");
        xml.append("<mediatype>").append(type).append("</mediatype>");
        xml.append("<specifictype>0</specifictype>");
        xml.append("<size>").append(file.length).append("</size>");
        xml.append("<shorturl>http://pinyin.cn/").append(type).append(code).append('S').append(key).append("</shorturl>");
        keep("shortlinks", type + code + "S" + key, id.getBytes(StandardCharsets.UTF_8));
        xml.append("</r>");
        sendText(ex, "text/xml; charset=UTF-8", xml.toString());
    }

    // ---- answers ----

    private int minVersion() {
        try {
            return Integer.parseInt(properties("software/latest.properties").getProperty("minversion", "0").trim());
        } catch (IOException e) {
            return 0;
        }
    }

    private static int version(Map<String, String> query) {
        try {
            return Integer.parseInt(query.getOrDefault("version", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A map answer, with updateurl added when the app is too old. */
    private void sendMap(HttpExchange ex, Map<String, String> request, Map<String, String> answer) throws IOException {
        StringBuilder xml = new StringBuilder("<response>");
        for (Map.Entry<String, String> e : answer.entrySet()) {
            xml.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
        }
        xml.append("</response>");
        sendXml(ex, request, xml.toString());
    }

    private void sendXml(HttpExchange ex, Map<String, String> request, String xml) throws IOException {
        if (version(request) < minVersion() && !xml.contains("<updateurl>")) {
            int end = xml.lastIndexOf("</");
            xml = xml.substring(0, end) + "<updateurl>" + getBaseUrl() + "files/"
                    + escape(properties("software/latest.properties").getProperty("apk", "SogouIME.apk").trim())
                    + "</updateurl>" + xml.substring(end);
        }
        sendText(ex, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
    }

    private static Map<String, String> map(String key, String value) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put(key, value);
        return m;
    }

    /** A data file with {base} put to this server's base address. */
    private String page(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8)
                .replace("{base}", getBaseUrl());
    }

    private void sendText(HttpExchange ex, String type, String text) throws IOException {
        send(ex, 200, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(code, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** A file, whole or from the Range "bytes=N-" on; HEAD gives its length. */
    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (file == null || !file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        long length = file.length();
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Long.parseLong(range.substring(6, range.length() - 1).trim());
            if (from >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        OutputStream out = ex.getResponseBody();
        try {
            in.seek(from);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    // ---- helpers ----

    private Properties accounts() throws IOException {
        Properties p = new Properties();
        File f = new File(store, "accounts.properties");
        if (f.exists()) {
            FileInputStream in = new FileInputStream(f);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
        return p;
    }

    private Properties properties(String name) throws IOException {
        Properties p = new Properties();
        File f = new File(data, name);
        if (f.exists()) {
            java.io.Reader in = new java.io.InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
        return p;
    }

    private void keep(String folder, String name, byte[] content) throws IOException {
        File dir = new File(store, folder);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), content != null ? content : new byte[0]);
    }

    private synchronized void append(String name, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(store, name), true);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /** The lines of a text file, without comments ('#') and empty lines. */
    private static List<String> lines(File f) throws IOException {
        List<String> list = new ArrayList<String>();
        if (f.exists()) {
            for (String line : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\r?\n")) {
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                    list.add(line.trim());
                }
            }
        }
        return list;
    }

    /** A file under dir, never outside it. */
    private static File safeFile(File dir, String path) throws IOException {
        File f = new File(dir, URLDecoder.decode(path, "UTF-8")).getCanonicalFile();
        return f.getPath().startsWith(dir.getCanonicalPath() + File.separator) ? f : null;
    }

    /** A name usable as a file name: other characters become '_'. */
    static String safeName(String name) {
        return name.replaceAll("[^A-Za-z0-9._@-]", "_");
    }

    /** The app's encryptByDefaultKey undone; null when it is not such a value. */
    static String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DEFAULT_KEY, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (form != null && form.length() > 0) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parseMultipart(byte[] body, String type) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        int b = type != null ? type.indexOf("boundary=") : -1;
        if (b < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                int contentStart = headerEnd + 4;
                int contentEnd = next - 2; // the CRLF before the boundary
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                parts.put(name, content);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] key, int from) {
        outer:
        for (int i = from; i <= a.length - key.length; i++) {
            for (int j = 0; j < key.length; j++) {
                if (a[i + j] != key[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
