// Stand-in for the app's CouchDB sync server (its address is hidden in SyncStore): starts
// stubs/couchdb/server.js (express-pouchdb in memory, installed by `npm ci --prefix stubs/couchdb`)
// on a free port of 127.0.0.1, points melrivik.sync.url at it, and writes seed documents into it.
package com.melrivik.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class SyncServer {
    private static Process process;
    private static String url;

    private SyncServer() {
    }

    /** Starts the server once (from the working directory, the project's root) and sets melrivik.sync.url. */
    public static synchronized String start() throws IOException {
        if (process == null) {
            process = new ProcessBuilder("node", new File("stubs/couchdb/server.js").getAbsolutePath(), "0")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (line == null || !line.contains("http://")) {
                throw new IOException("the CouchDB stand-in did not start: " + line);
            }
            url = line.substring(line.indexOf("http://"));
        }
        // tests that need no sync server point the property elsewhere: each start points it here again
        System.setProperty("melrivik.sync.url", url);
        return url;
    }

    /** Creates the database if needed and writes one document (plain JSON, without _rev for a new one). */
    public static void put(String db, String id, String json) throws IOException {
        String base = start() + db;
        request("PUT", base, null);
        int status = request("PUT", base + "/" + URLEncoder.encode(id, "UTF-8"), json);
        if (status != 201) {
            throw new IOException("PUT " + db + "/" + id + " answered " + status);
        }
    }

    /** The document as the server holds it, or null. */
    public static String get(String db, String id) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(start() + db + "/" + URLEncoder.encode(id, "UTF-8")).openConnection();
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int request(String method, String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }
}
