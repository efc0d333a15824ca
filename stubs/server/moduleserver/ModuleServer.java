// Stand-in for the content server: serves module pages from modules.json and files from media/, on 127.0.0.1 only.
package moduleserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /module?moduleId=&page= answers {"moduleId": id, "dataMap": {"id": module}}. Page 0 holds
 * the child modules and no contents; page p >= 1 holds contents [(p-1)*N, p*N) of the module.
 * The data file is read on every request, so a test may change it while the server runs.
 * GET /media/name sends a file of the media folder next to the data file.
 */
public class ModuleServer {

    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Path mediaDir = dataFile.toAbsolutePath().getParent().resolve("media");
        server.createContext("/module", exchange -> {
            try {
                handleModule(exchange, dataFile, server.getAddress().getPort());
            } catch (NumberFormatException e) {
                send(exchange, 400, "text/plain; charset=utf-8", ("bad query: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain; charset=utf-8", ("bad data file: " + e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/media/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/media/".length());
            Path file = mediaDir.resolve(name);
            if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, contentType(name), Files.readAllBytes(file));
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/modules.json");
        HttpServer server = start(port, dataFile);
        System.out.println("Module server on http://127.0.0.1:" + server.getAddress().getPort() + " serving " + dataFile);
    }

    @SuppressWarnings("unchecked")
    static void handleModule(HttpExchange exchange, Path dataFile, int port) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/module")) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) query.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        int moduleId = Integer.parseInt(query.getOrDefault("moduleId", ""));
        int page = Integer.parseInt(query.getOrDefault("page", "0"));

        Map<String, Object> data = (Map<String, Object>) new Json(Files.readString(dataFile)).read();
        Map<String, Object> modules = (Map<String, Object>) data.get("modules");
        List<Object> failModules = (List<Object>) data.getOrDefault("failModules", new ArrayList<>());
        int pageSize = ((Number) data.getOrDefault("pageSize", 10L)).intValue();

        for (Object failId : failModules) {
            if (((Number) failId).intValue() == moduleId) {
                send(exchange, 500, "text/plain; charset=utf-8", "failing module".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        Map<String, Object> module = (Map<String, Object>) modules.get(String.valueOf(moduleId));
        if (module == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "unknown module".getBytes(StandardCharsets.UTF_8));
            return;
        }

        List<Object> children = new ArrayList<>();
        for (Object childId : (List<Object>) module.getOrDefault("children", new ArrayList<>())) {
            Map<String, Object> child = (Map<String, Object>) modules.get(String.valueOf(childId));
            children.add(moduleBean(((Number) childId).intValue(), child == null ? null : child.get("moduleName"),
                    0, 0, new ArrayList<>(), new ArrayList<>()));
        }

        List<Object> allContents = (List<Object>) module.getOrDefault("contents", new ArrayList<>());
        int pages = (allContents.size() + pageSize - 1) / pageSize;
        List<Object> contents = new ArrayList<>();
        if (page >= 1) {
            int from = Math.min((page - 1) * pageSize, allContents.size());
            int to = Math.min(page * pageSize, allContents.size());
            String host = "http://127.0.0.1:" + port;
            for (Object item : allContents.subList(from, to)) {
                Map<String, Object> info = new LinkedHashMap<>();
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) item).entrySet()) {
                    Object value = entry.getValue();
                    // A media path such as "/media/clip.mp4" becomes a full address of this server.
                    if (value instanceof String && ((String) value).startsWith("/")) {
                        value = host + value;
                    }
                    info.put(entry.getKey(), value);
                }
                Map<String, Object> content = new LinkedHashMap<>();
                content.put("contentInfo", info);
                content.put("otherMsg", null);
                contents.add(content);
            }
        }

        Map<String, Object> dataMap = new LinkedHashMap<>();
        dataMap.put(String.valueOf(moduleId), moduleBean(moduleId, module.get("moduleName"), page, pages, children, contents));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("moduleId", moduleId);
        answer.put("dataMap", dataMap);
        send(exchange, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> moduleBean(int moduleId, Object moduleName, int pageid, int pages,
                                          List<Object> childmodules, List<Object> contents) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("moduleId", moduleId);
        bean.put("moduleName", moduleName);
        bean.put("pageid", pageid);
        bean.put("pages", pages);
        bean.put("childmodules", childmodules);
        bean.put("contents", contents);
        return bean;
    }

    static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A small JSON reader and writer: objects become LinkedHashMap, arrays ArrayList, whole
     * numbers Long, other numbers Double.
     */
    static class Json {
        private final String text;
        private int pos;

        Json(String text) {
            this.text = text;
        }

        Object read() {
            Object value = value();
            skipSpace();
            if (pos != text.length()) throw error("unexpected text");
            return value;
        }

        private Object value() {
            skipSpace();
            if (pos >= text.length()) throw error("unexpected end");
            char c = text.charAt(pos);
            if (c == '{') return object();
            if (c == '[') return array();
            if (c == '"') return string();
            if (text.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
            if (text.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
            if (text.startsWith("null", pos)) { pos += 4; return null; }
            return number();
        }

        private Map<String, Object> object() {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++;
            skipSpace();
            if (peek() == '}') { pos++; return map; }
            while (true) {
                skipSpace();
                if (peek() != '"') throw error("expected a key");
                String key = string();
                skipSpace();
                expect(':');
                map.put(key, value());
                skipSpace();
                if (peek() == ',') { pos++; continue; }
                expect('}');
                return map;
            }
        }

        private List<Object> array() {
            List<Object> list = new ArrayList<>();
            pos++;
            skipSpace();
            if (peek() == ']') { pos++; return list; }
            while (true) {
                list.add(value());
                skipSpace();
                if (peek() == ',') { pos++; continue; }
                expect(']');
                return list;
            }
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (true) {
                if (pos >= text.length()) throw error("unterminated string");
                char c = text.charAt(pos++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = text.charAt(pos++);
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u': sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
                    default: sb.append(e);
                }
            }
        }

        private Number number() {
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) pos++;
            String s = text.substring(start, pos);
            if (s.isEmpty()) throw error("unexpected character");
            if (s.contains(".") || s.contains("e") || s.contains("E")) return Double.parseDouble(s);
            return Long.parseLong(s);
        }

        private char peek() {
            if (pos >= text.length()) throw error("unexpected end");
            return text.charAt(pos);
        }

        private void expect(char c) {
            if (peek() != c) throw error("expected '" + c + "'");
            pos++;
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException("JSON: " + message + " at " + pos);
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(StringBuilder sb, Object value) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof String) {
                sb.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, entry.getKey());
                    sb.append(':');
                    write(sb, entry.getValue());
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object item : (List<Object>) value) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, item);
                }
                sb.append(']');
            } else {
                sb.append(value);
            }
        }
    }
}
