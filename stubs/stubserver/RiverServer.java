/*
 * Stand-in for the app's server, which cannot be had here: a small working server on the JDK's
 * HttpServer, with its state in memory and its map points, news and version settings read from
 * river-data.json. The SMS gateway's part is printing the code on the console.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's /river/ endpoints through one synchronized handler on a loopback HttpServer.
 * start builds it from river-data.json and begins serving. handle picks an endpoint by method and
 * path and answers with JSON {status, msg, datas} built by result and ok, or with a 404 when
 * nothing matches. Codes, users, uploads and complaints live in maps and lists shared by every
 * request. Files uploaded under an eventId are attached to a later addComplaint that uses the same
 * complaintEventId. Callers can read lastCode after a sendSms request and change the version
 * answer with setVersion.
 */
public class RiverServer implements HttpHandler {
    public static final int PORT = 19090;

    private static final String PREFIX = "/river/";
    private static final String WASTE_WATER_TYPE = "1529460162245";
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private final HttpServer server;
    private final File uploadDir = new File("target/stub-uploads");
    private final Random random = new Random();

    private JSONObject version;
    private final JSONArray water;
    private final JSONArray pollution;
    private final JSONArray news;

    /** Last code sent per tel, and the codes that have not been used to log in yet. */
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, String> openCodes = new HashMap<>();
    /** Users by tel. */
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final List<String> logModules = new ArrayList<>();
    /** Uploaded files ([{fileOnlinePath}]) by eventId. */
    private final Map<String, JSONArray> uploads = new HashMap<>();
    private final List<JSONObject> complaints = new ArrayList<>();
    private int nextUserId = 10001;
    private int nextFile = 1;

    private RiverServer(int port) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/stubserver/river-data.json")),
                StandardCharsets.UTF_8);
        try {
            JSONObject data = new JSONObject(text);
            version = data.getJSONObject("version");
            water = data.getJSONArray("water");
            pollution = data.getJSONArray("pollution");
            news = data.getJSONArray("news");
        } catch (JSONException e) {
            throw new IOException("bad river-data.json", e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    public static RiverServer start(int port) throws IOException {
        RiverServer riverServer = new RiverServer(port);
        riverServer.server.start();
        return riverServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to tel, or null if none was sent. */
    public synchronized String lastCode(String tel) {
        return sentCodes.get(tel);
    }

    public synchronized void setVersion(int versionCode, String versionName, String updateText, String downloadUrl) {
        try {
            JSONObject v = new JSONObject();
            v.put("versionCode", versionCode);
            v.put("versionName", versionName);
            v.put("updateText", updateText);
            v.put("downloadUrl", downloadUrl);
            version = v;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // Paths outside /river/ match no endpoint and get the 404 answer.
            path = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
            byte[] body = readAll(ex.getRequestBody());
            JSONObject answer = null;
            if (ex.getRequestMethod().equals("GET")) {
                if (path.startsWith("sendSms/")) {
                    answer = sendSms(path.substring("sendSms/".length()));
                } else if (path.startsWith("files/")) {
                    serveFile(ex, path.substring("files/".length()));
                    return;
                } else if (path.startsWith("news/") && path.endsWith(".html")) {
                    serveNewsPage(ex, path.substring("news/".length(), path.length() - ".html".length()));
                    return;
                } else if (path.equals("ignoreToken/homeMapWaterQuality")) {
                    answer = waterList();
                } else if (path.equals("ignoreToken/homeMapWaterQualityCount")) {
                    answer = ok("查询成功", countByArea(water, "lat", "lng"));
                } else if (path.equals("ignoreToken/homeMapPollution")) {
                    answer = pollutionList();
                } else if (path.equals("ignoreToken/homeMapPollutionCount")) {
                    answer = ok("查询成功", countByArea(pollution, "tLat", "tLng"));
                } else if (path.equals("ignoreToken/appVersion")) {
                    answer = ok("查询成功", new JSONObject(version.toString()));
                }
            } else if (ex.getRequestMethod().equals("POST")) {
                if (path.equals("file/upload")) {
                    answer = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                } else {
                    JSONObject req = body.length == 0 ? new JSONObject()
                            : new JSONObject(new String(body, StandardCharsets.UTF_8));
                    if (path.equals("publicLogin")) {
                        answer = login(req);
                    } else if (path.equals("ignoreToken/homeMapWaterQualityDetail")) {
                        answer = waterDetail(req);
                    } else if (path.equals("ignoreToken/homeMapPollutionDetail")) {
                        answer = pollutionDetail(req);
                    } else if (path.equals("riverNews")) {
                        answer = riverNews(req);
                    } else if (path.equals("users/log")) {
                        logModules.add(req.optString("module"));
                        answer = ok("记录成功", null);
                    } else if (path.equals("addComplaintInfo")) {
                        answer = addComplaint(req);
                    } else if (path.equals("publicRiverComplaintInfo")) {
                        answer = complaintList(req);
                    }
                }
            }
            if (answer == null) {
                sendJson(ex, 404, result("1", "接口不存在"));
            } else {
                sendJson(ex, 200, answer);
            }
        } catch (Exception e) {
            // A 500 is sent only while no headers have gone out; a failure after the answer
            // started just closes the exchange in finally.
            if (ex.getResponseCode() == -1) {
                sendJson(ex, 500, result("1", "服务器错误：" + e));
            }
        } finally {
            ex.close();
        }
    }

    private JSONObject sendSms(String tel) throws JSONException {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        sentCodes.put(tel, code);
        // openCodes keeps a code only until a login uses it, while sentCodes keeps it for
        // lastCode; a second sendSms for the same tel replaces both.
        openCodes.put(tel, code);
        System.out.println("SMS to " + tel + ": " + code);
        return result("0", "验证码已发送");
    }

    private JSONObject login(JSONObject req) throws JSONException {
        String tel = req.optString("tel");
        String code = openCodes.get(tel);
        if (code == null || !code.equals(req.optString("securityCode"))) {
            return result("1", "验证码错误");
        }
        openCodes.remove(tel);
        JSONObject user = users.get(tel);
        if (user == null) {
            user = new JSONObject();
            // User ids count up from 10001 in the order tels first log in; a tel that logs in
            // again gets its stored user back with a fresh token.
            user.put("userId", String.valueOf(nextUserId++));
            user.put("userName", tel);
            user.put("userCode", tel);
            user.put("userType", "2");
            user.put("tel", tel);
            user.put("regTime", now());
            String[] empty = {"eamil", "weix", "qq", "subRiverId", "riverName", "areaCode", "areaName",
                    "provCode", "provName", "cityCode", "cityName", "cityAreaCode", "cityAreaName",
                    "fileOnlinePath"};
            for (String key : empty) {
                user.put(key, "");
            }
            users.put(tel, user);
        }
        JSONObject answer = ok("登录成功", new JSONArray().put(user));
        answer.put("token", UUID.randomUUID().toString().replace("-", ""));
        return answer;
    }

    private JSONObject waterList() throws JSONException {
        JSONArray datas = new JSONArray();
        for (int i = 0; i < water.length(); i++) {
            JSONObject point = water.getJSONObject(i);
            JSONObject item = new JSONObject();
            item.put("id", point.get("id"));
            item.put("type", point.get("type"));
            item.put("level", point.get("level"));
            item.put("lat", point.get("lat"));
            item.put("lng", point.get("lng"));
            datas.put(item);
        }
        return ok("查询成功", datas);
    }

    private JSONObject pollutionList() throws JSONException {
        JSONArray datas = new JSONArray();
        for (int i = 0; i < pollution.length(); i++) {
            JSONObject source = pollution.getJSONObject(i);
            JSONObject item = new JSONObject();
            item.put("pollutionId", source.get("pollutionId"));
            item.put("stdFlg", allWithinLimit(source) ? 1 : 0);
            item.put("tLat", source.get("tLat"));
            item.put("tLng", source.get("tLng"));
            item.put("pollutionTypeId", source.get("pollutionTypeId"));
            datas.put(item);
        }
        return ok("查询成功", datas);
    }

    /** One entry per area: the area's point count, centred on the mean of its points. */
    private JSONArray countByArea(JSONArray points, String latKey, String lngKey) throws JSONException {
        // Each area's array holds {latitude sum, longitude sum, count}: points at latitudes 30 and
        // 32 in one area give tLat 31 and cnt 2. Areas keep their first-seen order.
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            double[] sum = sums.get(point.optString("area"));
            if (sum == null) {
                sum = new double[3];
                sums.put(point.optString("area"), sum);
            }
            sum[0] += point.getDouble(latKey);
            sum[1] += point.getDouble(lngKey);
            sum[2]++;
        }
        JSONArray datas = new JSONArray();
        for (Map.Entry<String, double[]> entry : sums.entrySet()) {
            double[] sum = entry.getValue();
            JSONObject item = new JSONObject();
            item.put("areaName", entry.getKey());
            item.put("tLat", sum[0] / sum[2]);
            item.put("tLng", sum[1] / sum[2]);
            item.put("cnt", (int) sum[2]);
            datas.put(item);
        }
        return datas;
    }

    private JSONObject waterDetail(JSONObject req) throws JSONException {
        JSONObject point = find(water, "id", req.optString("id"));
        if (point == null) {
            return result("1", "点位不存在");
        }
        JSONObject datas = new JSONObject();
        datas.put("riverName", point.optString("riverName"));
        datas.put("level", point.getInt("level"));
        return ok("查询成功", datas);
    }

    private JSONObject pollutionDetail(JSONObject req) throws JSONException {
        JSONObject source = find(pollution, "pollutionId", req.optString("pollutionId"));
        if (source == null) {
            return result("1", "排污点不存在");
        }
        JSONArray monitorData = new JSONArray();
        JSONArray monitor = source.getJSONArray("monitor");
        for (int i = 0; i < monitor.length(); i++) {
            JSONObject m = monitor.getJSONObject(i);
            JSONObject item = new JSONObject();
            item.put("itemName", m.optString("itemName"));
            item.put("monitorValue", m.get("monitorValue"));
            item.put("standardLimit", m.get("standardLimit"));
            item.put("stdFlg", withinLimit(m) ? "1" : "0");
            monitorData.put(item);
        }
        JSONObject datas = new JSONObject();
        datas.put("pollutionName", source.optString("pollutionName"));
        datas.put("monitorData", monitorData);
        return ok("查询成功", datas);
    }

    private JSONObject riverNews(JSONObject req) throws JSONException {
        String newsType = req.optString("newsType");
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < news.length(); i++) {
            if (news.getJSONObject(i).optString("newsType").equals(newsType)) {
                items.add(news.getJSONObject(i));
            }
        }
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("releaseDate").compareTo(a.optString("releaseDate"));
            }
        });
        return ok("查询成功", page(items, req));
    }

    private JSONObject addComplaint(JSONObject req) throws JSONException {
        if (req.optString("userId").isEmpty()) {
            return result("1", "用户未登录");
        }
        if (req.optString("riverName").isEmpty()) {
            return result("1", "河道名称不能为空");
        }
        JSONObject complaint = new JSONObject();
        String[] keys = {"complaintEventId", "userId", "riverName", "area", "content", "desc", "addr",
                "complaintSource"};
        for (String key : keys) {
            complaint.put(key, req.optString(key));
        }
        complaint.put("tLat", req.optDouble("tLat", 0));
        complaint.put("tLng", req.optDouble("tLng", 0));
        complaint.put("status", "1");
        complaint.put("complaintDate", now());
        JSONArray files = uploads.get(req.optString("complaintEventId"));
        complaint.put("complaintFile", files == null ? new JSONArray() : files);
        complaint.put("dealComplaintInfo", new JSONArray());
        complaints.add(complaint);
        return result("0", "提交成功");
    }

    private JSONObject complaintList(JSONObject req) throws JSONException {
        String userId = req.optString("userId");
        List<JSONObject> items = new ArrayList<>();
        for (int i = complaints.size() - 1; i >= 0; i--) {
            if (complaints.get(i).optString("userId").equals(userId)) {
                items.add(complaints.get(i));
            }
        }
        return ok("查询成功", page(items, req));
    }

    /** datas {lastPage, list} holding page pageNo (from 1) of pageSize items. */
    private JSONObject page(List<JSONObject> items, JSONObject req) throws JSONException {
        int pageNo = Math.max(1, req.optInt("pageNo", 1));
        int pageSize = Math.max(1, req.optInt("pageSize", 20));
        JSONArray list = new JSONArray();
        // With pageNo 2 and pageSize 20, items 20 to 39 are listed. lastPage rounds size/pageSize
        // up but is at least 1, so 41 items give 3 and none give 1.
        for (int i = (pageNo - 1) * pageSize; i < items.size() && i < pageNo * pageSize; i++) {
            list.put(items.get(i));
        }
        JSONObject datas = new JSONObject();
        datas.put("lastPage", Math.max(1, (items.size() + pageSize - 1) / pageSize));
        datas.put("list", list);
        return datas;
    }

    private JSONObject upload(String contentType, byte[] body) throws Exception {
        String boundary = null;
        if (contentType != null && contentType.contains("boundary=")) {
            boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
            if (boundary.contains(";")) {
                boundary = boundary.substring(0, boundary.indexOf(';'));
            }
            boundary = boundary.trim().replace("\"", "");
        }
        if (boundary == null) {
            return result("1", "没有上传文件");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        String eventId = "";
        String cover = "";
        List<String> fileNames = new ArrayList<>();
        List<byte[]> fileBytes = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // Two dashes right after a delimiter mark the closing one, so parsing stops there.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, headerEnd, start);
            // A part is read only if its blank line ends before the CRLF ahead of the next
            // delimiter; any other part is skipped.
            if (headEnd >= 0 && headEnd + headerEnd.length <= next - 2) {
                String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                // The part's bytes end before the CRLF that precedes the next delimiter.
                byte[] data = Arrays.copyOfRange(body, headEnd + headerEnd.length, next - 2);
                String name = dispositionParam(headers, "name");
                String filename = dispositionParam(headers, "filename");
                if (filename != null) {
                    fileNames.add(filename);
                    fileBytes.add(data);
                } else if ("eventId".equals(name)) {
                    eventId = new String(data, StandardCharsets.UTF_8);
                } else if ("cover".equals(name)) {
                    cover = new String(data, StandardCharsets.UTF_8);
                }
            }
            pos = next;
        }
        if (fileBytes.isEmpty()) {
            return result("1", "没有上传文件");
        }
        uploadDir.mkdirs();
        JSONArray files = uploads.get(eventId);
        if (files == null) {
            files = new JSONArray();
            uploads.put(eventId, files);
        }
        JSONArray datas = new JSONArray();
        String url = null;
        for (int i = 0; i < fileBytes.size(); i++) {
            // Saved names join a running number and the current time with the original extension,
            // kept only when it is 1 to 5 letters or digits: "a.JPG" becomes f1_<millis>.jpg.
            String savedName = "f" + (nextFile++) + "_" + System.currentTimeMillis() + extension(fileNames.get(i));
            Files.write(new File(uploadDir, savedName).toPath(), fileBytes.get(i));
            url = "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX + "files/" + savedName;
            JSONObject file = new JSONObject();
            file.put("fileOnlinePath", url);
            files.put(file);
            datas.put(file);
        }
        // With cover "Y", eventId is treated as a userId, and that user's fileOnlinePath becomes
        // the URL of the last file saved.
        if (cover.equals("Y")) {
            for (JSONObject user : users.values()) {
                if (user.optString("userId").equals(eventId)) {
                    user.put("fileOnlinePath", url);
                }
            }
        }
        return ok("上传成功", datas);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException, JSONException {
        File file = new File(uploadDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
            sendJson(ex, 404, result("1", "文件不存在"));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private void serveNewsPage(HttpExchange ex, String id) throws IOException, JSONException {
        JSONObject item = find(news, "id", id);
        if (item == null) {
            sendJson(ex, 404, result("1", "新闻不存在"));
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + item.optString("title") + "</title></head>"
                + "<body><h3>" + item.optString("title") + "</h3>"
                + "<p>" + item.optString("source") + " " + item.optString("releaseDate") + "</p>"
                + "<p>" + item.optString("content") + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean withinLimit(JSONObject monitorItem) {
        return monitorItem.optDouble("monitorValue") <= monitorItem.optDouble("standardLimit");
    }

    private static boolean allWithinLimit(JSONObject source) throws JSONException {
        JSONArray monitor = source.getJSONArray("monitor");
        for (int i = 0; i < monitor.length(); i++) {
            if (!withinLimit(monitor.getJSONObject(i))) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static String dispositionParam(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String extension(String filename) {
        int dot = filename.lastIndexOf('.');
        String ext = dot < 0 ? "" : filename.substring(dot + 1);
        return ext.matches("[A-Za-z0-9]{1,5}") ? "." + ext.toLowerCase(Locale.US) : "";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static JSONObject result(String status, String msg) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("status", status);
            answer.put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private static JSONObject ok(String msg, Object datas) throws JSONException {
        JSONObject answer = result("0", msg);
        if (datas != null) {
            answer.put("datas", datas);
        }
        return answer;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject json) throws IOException {
        send(ex, code, JSON_TYPE, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer that no body follows.
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
