package com.alvonor.talkabout.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alvonor.talkabout.utils.SPUtils;

import java.util.UUID;

/**
 * Registers this user with the message server, once: started on every MainActivity resume, it does
 * nothing when no user id is set or the token is already registered. A user signed in by phone
 * keeps the token the server gave; an ID-only user gets one here. No push service is used: waiting
 * messages are fetched when the app comes to the front.
 */
public class GCMRegisterService extends Service {
    private static final String TAG = "GCMRegisterService";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final long userId = SPUtils.getKeyUserId(this);
        // -1 means no user is set. Once the registered flag is set, every later start stops at
        // once.
        if (userId == -1 || SPUtils.getKeyUserIsTokenRegisted(this)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The register call blocks on the network, and onStartCommand runs on the main thread.
        new Thread(() -> {
            String token = SPUtils.getKeyUserToken(this);
            if (TextUtils.isEmpty(token)) {
                // An ID-only user has no server token, so a random UUID becomes the token.
                token = UUID.randomUUID().toString();
            }
            if (MessageServerClient.register(this, userId, token)) {
                // Token and flag are saved only after the server accepts; on failure the flag
                // stays false and the next resume retries.
                SPUtils.setKeyUserToken(this, token);
                SPUtils.setKeyUserTokenRegisted(this, true);
            }
            Log.i(TAG, "user " + userId + " registered: " + SPUtils.getKeyUserIsTokenRegisted(this));
            // stopSelf(startId) stops the service only if no later start came in; a newer start
            // keeps it running.
            stopSelf(startId);
        }).start();
        // Not restarted if killed; the next MainActivity resume starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
