package com.alvonor.talkabout.service;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.alvonor.talkabout.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of the message server. Its address is the string resource message_server_url.
 * Every call blocks on the network, so callers run it off the main thread.
 *
 * POST /users     {"countryCode","phoneNumber"} -> {"userId","token"}, 400 when the number is not well formed
 * POST /register  {"userId","token"}
 * POST /messages  {"from","token","to":[ids],"message":base64} keeps the message for every recipient
 * GET  /messages?userId=&token=  -> {"messages":[base64]}, the messages waiting for the user (taken off the server)
 * PUT  /tracks/UUID  GPX file;  GET /tracks/UUID  -> GPX file, 404 when unknown
 */
public class MessageServerClient {
    private static final String TAG = "MessageServerClient";

    /**
     * Phone sign-in: returns {"userId": long, "token": String}; throws when the server refuses the
     * number or cannot be reached.
     */
    public static JSONObject signIn(Context context, String countryCode, String phoneNumber) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("countryCode", countryCode).put("phoneNumber", phoneNumber);
        // A non-200 answer such as the 400 for a malformed number throws in request before any
        // parsing.
        return new JSONObject(new String(request(context, "POST", "/users", body.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
    }

    /**
     * Any failure (network, HTTP status or JSON) is logged and returned as false; the response
     * body is ignored.
     */
    public static boolean register(Context context, long userId, String token) {
        try {
            JSONObject body = new JSONObject().put("userId", userId).put("token", token);
            request(context, "POST", "/register", body.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Log.i(TAG, "register: " + e);
            return false;
        }
    }

    public static boolean sendMessage(Context context, long fromId, String token, List<String> toIds, byte[] message) {
        try {
            JSONObject body = new JSONObject().put("from", fromId).put("token", token)
                    .put("to", new JSONArray(toIds)).put("message", Base64.encodeToString(message, Base64.NO_WRAP));
            request(context, "POST", "/messages", body.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Log.i(TAG, "sendMessage: " + e);
            return false;
        }
    }

    /** The messages waiting for this user; empty when there are none or the server cannot be reached. */
    public static List<byte[]> takeMessages(Context context, long userId, String token) {
        List<byte[]> messages = new ArrayList<>();
        try {
            // The token is URL-encoded because it goes in the query; a UUID passes through
            // unchanged, but a server token could hold '+', '/' or '='.
            String query = "/messages?userId=" + userId + "&token=" + URLEncoder.encode(token, "UTF-8");
            // A missing "messages" key or a bad entry ends the loop; the entries decoded before it
            // are still returned.
            JSONArray array = new JSONObject(new String(request(context, "GET", query, null), StandardCharsets.UTF_8)).getJSONArray("messages");
            for (int i = 0; i < array.length(); i++) {
                messages.add(Base64.decode(array.getString(i), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            Log.i(TAG, "takeMessages: " + e);
        }
        return messages;
    }

    public static boolean uploadTrack(Context context, String uuid, File gpx) {
        // The whole GPX file is read into memory and sent as the PUT body.
        try (InputStream in = new FileInputStream(gpx)) {
            request(context, "PUT", "/tracks/" + uuid, readAll(in));
            return true;
        } catch (Exception e) {
            Log.i(TAG, "uploadTrack: " + e);
            return false;
        }
    }

    public static boolean downloadTrack(Context context, String uuid, File gpx) {
        try (OutputStream out = new FileOutputStream(gpx)) {
            // A 404 for an unknown uuid throws in request, so the method returns false.
            out.write(request(context, "GET", "/tracks/" + uuid, null));
            return true;
        } catch (Exception e) {
            Log.i(TAG, "downloadTrack: " + e);
            return false;
        }
    }

    private static byte[] request(Context context, String method, String path, byte[] body) throws IOException {
        // Every path starts with '/', so message_server_url is joined as-is and should not end
        // with one.
        URL url = new URL(context.getString(R.string.message_server_url) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // 10 s each for connecting and for reading; a timeout surfaces as an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            if (body != null) {
                // Needed before getOutputStream. GET calls pass null and send no body.
                connection.setDoOutput(true);
                // Closing the stream finishes the body before getResponseCode waits for the
                // answer.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Only 200 counts; any other code, 201 and 204 included, throws with a message such as
            // "GET /tracks/x: HTTP 404".
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(method + " " + path + ": HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            // Runs on every path, including a throw.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // With a non-empty buffer read never returns 0, so the loop ends only at end of stream
        // (-1).
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
