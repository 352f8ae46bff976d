// Stand-in for the message server (cannot be had): a small working replacement on localhost, a
// plain Java HTTP server started in-process, at the address the app reads from the string
// resource message_server_url. It keeps registrations (user id and token), the messages waiting
// for each user and shared GPX files by UUID, and stands in for phone sign-in (no SMS: a well
// formed number gets a token, and its digits as the user id, as members added from contacts are
// stored under their number). The API is the one MessageServerClient describes.
package com.alvonor.talkabout.service;

import android.content.Context;

import com.alvonor.talkabout.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MessageServerStandIn {
    private final HttpServer mServer;
    private final Map<Long, String> mRegistrations = new HashMap<>();
    private final Map<Long, List<String>> mWaiting = new HashMap<>();
    private final Map<String, byte[]> mTracks = new HashMap<>();

    /** Listens on the port of message_server_url until stop(). */
    public MessageServerStandIn(Context context) throws IOException {
        URI address = URI.create(context.getString(R.string.message_server_url));
        mServer = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                answer(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("/tracks/")) {
            String uuid = path.substring("/tracks/".length());
            if ("PUT".equals(method)) {
                mTracks.put(uuid, body);
                answer(exchange, 200, new byte[0]);
            } else {
                answer(exchange, mTracks.containsKey(uuid) ? 200 : 404, mTracks.getOrDefault(uuid, new byte[0]));
            }
        } else if ("/users".equals(path)) {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String countryCode = request.getString("countryCode");
            String number = request.getString("phoneNumber");
            if (!countryCode.matches("[0-9]{1,3}") || !number.matches("[0-9]{4,14}") || countryCode.length() + number.length() > 15) {
                answer(exchange, 400, new byte[0]);
                return;
            }
            // Any number passing the check above is signed in at once, with no SMS code to confirm
            // it. The user id is the phoneNumber digits alone, without the country code:
            // countryCode "49" with phoneNumber "15112345678" gives user id 15112345678. Signing
            // in again replaces the earlier token.
            long userId = Long.parseLong(number);
            String token = UUID.randomUUID().toString();
            mRegistrations.put(userId, token);
            answer(exchange, 200, new JSONObject().put("userId", userId).put("token", token).toString().getBytes(StandardCharsets.UTF_8));
        } else if ("/register".equals(path)) {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            mRegistrations.put(request.getLong("userId"), request.getString("token"));
            answer(exchange, 200, new byte[0]);
        } else if ("/messages".equals(path) && "POST".equals(method)) {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            if (!request.getString("token").equals(mRegistrations.get(request.getLong("from")))) {
                answer(exchange, 403, new byte[0]);
                return;
            }
            JSONArray to = request.getJSONArray("to");
            for (int i = 0; i < to.length(); i++) {
                mWaiting.computeIfAbsent(Long.parseLong(to.getString(i)), k -> new ArrayList<>()).add(request.getString("message"));
            }
            answer(exchange, 200, new byte[0]);
        } else if ("/messages".equals(path)) {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            long userId = Long.parseLong(query.get("userId"));
            if (!query.get("token").equals(mRegistrations.get(userId))) {
                answer(exchange, 403, new byte[0]);
                return;
            }
            List<String> messages = mWaiting.remove(userId);
            JSONArray array = new JSONArray(messages == null ? new ArrayList<String>() : messages);
            answer(exchange, 200, new JSONObject().put("messages", array).toString().getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 404, new byte[0]);
        }
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
