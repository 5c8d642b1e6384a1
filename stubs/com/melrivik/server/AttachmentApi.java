// Stand-in for the app's REST server, part 3: attachments (an upload asked for, the upload itself, its report, and
// the download), kept in memory. Not the real server.
package com.melrivik.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AttachmentApi {
    private final Map<String, Attachment> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final RestServer server;

    private static class Attachment {
        final JsonObject info = new JsonObject();
        /** The uploader's sign, and the sign that the room's members download with. */
        final String privateSign;
        final String chatroomSign;
        byte[] content;

        Attachment(String privateSign, String chatroomSign) {
            this.privateSign = privateSign;
            this.chatroomSign = chatroomSign;
        }
    }

    AttachmentApi(RestServer server) {
        this.server = server;
        server.route("POST", "/api/attachment/request-upload", this::requestUpload);
        // The app's own upload request names its method with a hidden string; the upload URL takes the file's bytes by
        // PUT, as a signed upload URL does.
        server.route("PUT", "/api/attachment/{fileId}/content", this::upload);
        server.route("POST", "/api/attachment/{fileId}/report-upload", this::report);
        server.route("GET", "/api/attachment/{fileId}/download", this::download);
    }

    /** Takes {type, name, chatroom_id}; answers the attachment's id, its upload URL and its two signs. */
    private synchronized Object requestUpload(RestServer.Call call) {
        String userId = server.users.user().id;
        JsonObject body = call.json();
        Attachment file = new Attachment(sign(), sign());
        String id = UUID.randomUUID().toString();
        file.info.addProperty("id", id);
        file.info.add("type", body.get("type"));
        file.info.add("name", body.get("name"));
        file.info.addProperty("size", 0);
        file.info.addProperty("upload_user_id", userId);
        file.info.addProperty("active", false);
        files.put(id, file);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("upload_url", server.baseUrl() + "api/attachment/" + id + "/content?sign=" + file.privateSign);
        answer.addProperty("chatroom_sign", file.chatroomSign);
        answer.addProperty("private_sign", file.privateSign);
        return answer;
    }

    /** Keeps a file that the server made itself (an avatar), to be downloaded with its sign. */
    synchronized void keep(String id, String sign, byte[] content) {
        Attachment file = new Attachment(sign, sign);
        file.content = content;
        files.put(id, file);
    }

    private Attachment file(RestServer.Call call, boolean forDownload) {
        Attachment file = files.get(call.path("fileId"));
        String sign = call.query("sign");
        if (file == null || !(file.privateSign.equals(sign) || forDownload && file.chatroomSign.equals(sign))) {
            throw new RestServer.ApiError(404, "no such attachment");
        }
        return file;
    }

    private Object upload(RestServer.Call call) throws IOException {
        byte[] content = IOUtils.toByteArray(call.exchange.getRequestBody());
        synchronized (this) {
            file(call, false).content = content;
        }
        return null;
    }

    /** Takes {sign}: the attachment becomes active once its bytes are there. */
    private synchronized Object report(RestServer.Call call) {
        Attachment file = files.get(call.path("fileId"));
        JsonObject body = call.json();
        if (file == null || !body.has("sign") || !file.privateSign.equals(body.get("sign").getAsString())) {
            throw new RestServer.ApiError(404, "no such attachment");
        }
        if (file.content != null) {
            file.info.addProperty("size", file.content.length);
            file.info.addProperty("upload_time", OffsetDateTime.now().toString());
            file.info.addProperty("active", true);
        }
        return file.info;
    }

    private Object download(RestServer.Call call) throws IOException {
        byte[] content;
        synchronized (this) {
            content = file(call, true).content;
        }
        if (content == null) throw new RestServer.ApiError(404, "the attachment was not uploaded");
        HttpExchange exchange = call.exchange;
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
        call.answered = true;
        return null;
    }

    private String sign() {
        return new BigInteger(128, random).toString(36);
    }
}
