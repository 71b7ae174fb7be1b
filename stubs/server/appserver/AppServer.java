/*
 * Stand-in for the app's back end (ConstantUtils' https://app-server.example), for runs and tests only:
 * a small HTTP server on 127.0.0.1 and a free port serving the paths the app posts to. It hands out
 * sign IDs and access tokens, reports the release it was started with and serves that release's APK.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AppServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final String versionNum;
    private final String updateText;
    private final File apk;

    /** versionNum null: the server has no release to offer. */
    public AppServer(String versionNum, String updateText, File apk) throws IOException {
        this.versionNum = versionNum;
        this.updateText = updateText;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth2-outer/enter/sendAuthdata", json(this::sendAuthdata));
        server.createContext("/oauth2-outer/oauth/token", json(this::token));
        server.createContext("/wa-inner-server-sys/version/newVersion", json(this::newVersion));
        server.createContext("/download/", this::download);
        server.start();
    }

    /** Scheme, host and port, e.g. http://127.0.0.1:40123 */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> sendAuthdata(String body) {
        Map<String, Object> answer = new LinkedHashMap<>();
        JsonObject request;
        try {
            request = GSON.fromJson(body, JsonObject.class);
        } catch (JsonParseException e) {
            request = null;
        }
        if (request == null) {
            answer.put("errCode", "1");
            answer.put("errMsg", "缺少参数type");
        } else {
            answer.put("errCode", "0");
            answer.put("errMsg", "成功");
            answer.put("signId", UUID.randomUUID().toString());
        }
        return answer;
    }

    private Map<String, Object> token(String body) {
        Map<String, String> form = form(body);
        Map<String, Object> answer = new LinkedHashMap<>();
        String signId = form.get("signId");
        if (!"ca_signid".equals(form.get("grant_type")) || signId == null || signId.isEmpty()) {
            answer.put("code", 1);
            answer.put("msg", "无效的授权请求");
        } else {
            answer.put("code", 0);
            answer.put("msg", "成功");
            answer.put("access_token", UUID.randomUUID().toString());
            answer.put("token_type", "bearer");
            answer.put("refresh_token", UUID.randomUUID().toString());
            answer.put("expires_in", 7199);
            answer.put("scope", "all");
        }
        return answer;
    }

    private Map<String, Object> newVersion(String body) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!form(body).containsKey("SYSTEM")) {
            answer.put("code", 500);
            answer.put("msg", "缺少参数SYSTEM");
            return answer;
        }
        answer.put("code", 200);
        answer.put("msg", "成功");
        Map<String, String> release = null;
        if (versionNum != null) {
            release = new LinkedHashMap<>();
            release.put("VERSIONNUM", versionNum);
            release.put("UPDATETEXT", updateText);
            release.put("FILEPATH", base() + "/download/" + apk.getName());
        }
        answer.put("data", release);
        return answer;
    }

    private void download(HttpExchange exchange) throws IOException {
        if (apk == null || !exchange.getRequestURI().getPath().equals("/download/" + apk.getName())) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            send(exchange, 200, Files.readAllBytes(apk.toPath()), "application/vnd.android.package-archive");
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private interface Endpoint {
        Map<String, Object> answer(String body);
    }

    private static HttpHandler json(Endpoint endpoint) {
        return exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            send(exchange, 200, GSON.toJson(endpoint.answer(body)).getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        };
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
