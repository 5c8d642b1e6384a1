// Stand-in for the recognition server of api/baidu/BaiduServer (its base URL is hidden in
// BaiduServerManager): not the real service. It issues access tokens and hands each image to
// Debian's tesseract-ocr (apt-get install tesseract-ocr), answering in the shapes of cache/model.
package com.melrivik.server;

import com.google.gson.Gson;
import com.melrivik.android.cache.model.ItemData;
import com.melrivik.android.cache.model.Token;
import com.melrivik.android.cache.model.response.ConfigResponse;
import com.melrivik.android.cache.model.response.Glyph;
import com.melrivik.android.cache.model.response.Label;
import com.melrivik.android.cache.model.response.Option;
import com.melrivik.android.cache.model.response.Bounds;
import com.melrivik.android.cache.model.response.Section;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the token path with a random token, which it keeps in a shared set, and the OCR paths by
 * checking that token, decoding the form's base64 image and running a local tesseract on it. Only
 * one server is ever started, and start() publishes its URL in the melrivik.ocr.url property.
 */
public final class OcrServer {
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static HttpServer server;

    private OcrServer() {
    }

    /** Starts the server once on a free port of 127.0.0.1 and points melrivik.ocr.url at it. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/oauth/2.0/token", OcrServer::token);
            server.createContext("/rest/2.0/ocr/v1/", OcrServer::recognize);
            server.start();
            System.setProperty("melrivik.ocr.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
        return System.getProperty("melrivik.ocr.url");
    }

    /**
     * Gives a new token for any request and reads no client id or secret. The public OAuth token
     * endpoint checks both and its tokens expire, but the tokens here stay valid for the life of
     * the process.
     */
    private static void token(HttpExchange exchange) throws IOException {
        Token token = new Token();
        token.value = UUID.randomUUID().toString();
        tokens.add(token.value);
        answer(exchange, 200, token);
    }

    private static void recognize(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (!tokens.contains(form(query == null ? "" : query).get("access_token"))) {
            answer(exchange, 401, new ItemData());
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String image = form(body).get("image");
        List<Section> lines;
        try {
            lines = tesseract(Base64.getMimeDecoder().decode(image == null ? "" : image));
        } catch (IOException | InterruptedException | IllegalArgumentException e) {
            answer(exchange, 400, new ItemData());
            return;
        }
        if (exchange.getRequestURI().getPath().endsWith("/formula")) {
            // tesseract reads no formulas as such: each text line is one entry
            ConfigResponse response = new ConfigResponse();
            for (Section line : lines) {
                Option option = new Option();
                option.text = line.label.text;
                option.bounds = line.label.bounds;
                response.entries.add(option);
            }
            answer(exchange, 200, response);
        } else {
            ItemData data = new ItemData();
            data.sections = lines;
            data.total = lines.size();
            answer(exchange, 200, data);
        }
    }

    /** One section a text line: its label is the line, its glyphs are the words, each with its box. */
    private static List<Section> tesseract(byte[] image) throws IOException, InterruptedException {
        File file = File.createTempFile("ocr", ".img");
        List<Section> lines = new ArrayList<>();
        try {
            Files.write(file.toPath(), image);
            Process process = new ProcessBuilder("tesseract", file.getPath(), "-", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String row;
            while ((row = reader.readLine()) != null) {
                // level page block par line word left top width height conf text
                String[] cells = row.split("\t", -1);
                if (cells.length < 12 || !cells[0].matches("[45]")) {
                    continue;
                }
                // as OcrManager.buildRegion reads a box: its origin at (bottom, top), right its width, left its height
                Bounds rect = new Bounds();
                rect.bottom = Integer.parseInt(cells[6]);
                rect.top = Integer.parseInt(cells[7]);
                rect.right = Integer.parseInt(cells[8]);
                rect.left = Integer.parseInt(cells[9]);
                if (cells[0].equals("4")) {
                    Section line = new Section();
                    line.name = "text";
                    line.label = new Label();
                    line.label.bounds = rect;
                    line.label.text = "";
                    lines.add(line);
                } else if (!cells[11].trim().isEmpty() && !lines.isEmpty()) {
                    Section line = lines.get(lines.size() - 1);
                    Glyph glyph = new Glyph();
                    glyph.bounds = rect;
                    glyph.character = cells[11];
                    line.glyphs.add(glyph);
                    line.label.text = line.label.text.isEmpty() ? cells[11] : line.label.text + " " + cells[11];
                }
            }
            if (process.waitFor() != 0) {
                throw new IOException("tesseract failed");
            }
        } finally {
            file.delete();
        }
        lines.removeIf(line -> line.glyphs.isEmpty());
        return lines;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
