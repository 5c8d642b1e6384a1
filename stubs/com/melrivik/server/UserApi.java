// Stand-in for the app's REST server, part 1: the user endpoints (codes, sign-in, tokens, profile,
// account deletion) and the private context, with the accounts kept in memory. Not the real server.
package com.melrivik.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melrivik.android.model.api.LoginResponse;
import com.melrivik.android.model.api.ServerConfig;
import com.melrivik.android.model.user.AvatarModel;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserApi {
    /** The SMS gateway's outbox: the last code sent to each phone. */
    private final Map<String, String> outbox = new HashMap<>();
    private final Map<String, LoginResponse> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson;
    private final RestServer server;
    /** What /api/private-context answers; empty until a test or the start command fills it. */
    public final ServerConfig config = new ServerConfig();
    /**
     * The account of the session. The client's token headers have hidden names, which are empty at run time and so
     * never sent; the app is this stand-in's one client, so a request comes from the account signed in last.
     */
    private LoginResponse session;

    UserApi(RestServer server) {
        gson = server.gson;
        this.server = server;
        server.route("POST", "/api/user/send_v_code", this::sendCode);
        server.route("POST", "/api/user/login_with_ca", this::loginWithCode);
        server.route("POST", "/api/user/v2/login_with_onepass", this::loginWithOnePass);
        server.route("POST", "/api/user/lease_renewal", call -> renewLease());
        server.route("GET", "/api/private-context", call -> privateContext());
        server.route("POST", "/api/user/{userId}/modify", this::modify);
        server.route("POST", "/api/user/request_delete_account", call -> deleteAccount());
    }

    /** The last code sent to this phone, as the phone would receive it; null if none. */
    public synchronized String codeSentTo(String phone) {
        return outbox.get(phone);
    }

    private synchronized Object sendCode(RestServer.Call call) {
        String phone = string(call.json(), "phone");
        if (phone.isEmpty()) throw new RestServer.ApiError(400, "phone missing");
        outbox.put(phone, String.format("%06d", random.nextInt(1000000)));
        return null;
    }

    private synchronized Object loginWithCode(RestServer.Call call) {
        JsonObject body = call.json();
        String phone = string(body, "phone");
        String code = outbox.get(phone);
        if (code == null || !code.equals(string(body, "v_code"))) {
            throw new RestServer.ApiError(400, "wrong verification code");
        }
        outbox.remove(phone);
        return signIn(phone);
    }

    /** No carrier tells the number behind a one-click token here: each token stands for an account of its own. */
    private synchronized Object loginWithOnePass(RestServer.Call call) {
        String token = string(call.json(), "token");
        if (token.isEmpty()) throw new RestServer.ApiError(400, "token missing");
        return signIn("onepass:" + token);
    }

    private LoginResponse signIn(String key) {
        LoginResponse account = accounts.get(key);
        if (account == null) {
            account = new LoginResponse();
            account.user = new LoginResponse.User();
            account.user.id = UUID.randomUUID().toString();
            account.user.phone = key.startsWith("onepass:") ? null : key;
            account.user.name = account.user.phone;
            account.user.create_time = OffsetDateTime.now().toString();
            account.user.ext_data = new LoginResponse.UserExtData();
            account.user.ext_data.nick_name = account.user.name;
            account.user.ext_data.avatar = newAvatar();
            account.database_name = "userdb-" + account.user.id;
            account.context = new LoginResponse.UserContext();
            account.context.tencent_appid = token();
            account.context.tencent_secret_id = token();
            accounts.put(key, account);
        }
        return session = newTokens(account);
    }

    private LoginResponse newTokens(LoginResponse account) {
        account.user_jwt_auth = token();
        account.database_jwt_auth = token();
        account.public_database_jwt_auth = token();
        return account;
    }

    private LoginResponse sessionAccount() {
        if (session == null) throw new RestServer.ApiError(401, "not signed in");
        return session;
    }

    /** The signed-in user, for the other parts of the stand-in. */
    synchronized LoginResponse.User user() {
        return sessionAccount().user;
    }

    private synchronized Object renewLease() {
        return newTokens(sessionAccount());
    }

    private synchronized Object privateContext() {
        sessionAccount();
        return config;
    }

    /** Takes the name and ext_data sent; an ext_data without an avatar asks for a new one. */
    private synchronized Object modify(RestServer.Call call) {
        LoginResponse account = sessionAccount();
        if (!account.user.id.equals(call.path("userId"))) throw new RestServer.ApiError(403, "not this user");
        JsonObject body = call.json();
        if (body.has("name")) account.user.name = string(body, "name");
        if (body.has("ext_data")) {
            account.user.ext_data = gson.fromJson(body.get("ext_data"), LoginResponse.UserExtData.class);
        }
        if (account.user.ext_data.avatar == null) account.user.ext_data.avatar = newAvatar();
        return account.user;
    }

    private synchronized Object deleteAccount() {
        LoginResponse account = sessionAccount();
        accounts.values().remove(account);
        session = null;
        return null;
    }

    /** A new avatar: a small square of one colour, drawn here and kept as an attachment. */
    private AvatarModel newAvatar() {
        AvatarModel avatar = new AvatarModel(UUID.randomUUID().toString(), token(), "png");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor(random.nextFloat(), 0.6f, 0.9f));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, avatar.ext, png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.attachments.keep(avatar.id, avatar.sign, png.toByteArray());
        return avatar;
    }

    private String token() {
        return new BigInteger(128, random).toString(36);
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }
}
