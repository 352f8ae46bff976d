package com.alvonor.talkabout.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * One shared Gson for turning the attached objects (waypoints, tracks, offline maps) into JSON and back.
 */
public class GsonUtil {

    private static GsonUtil instance;
    private final Gson mGson = new Gson();

    public static synchronized GsonUtil get() {
        if (instance == null) {
            instance = new GsonUtil();
        }
        return instance;
    }

    public String objectToJson(Object object) {
        return mGson.toJson(object);
    }

    /**
     * Returns null when the text is not JSON of that type.
     */
    public <T> T jsonToBean(String json, Class<T> cls) {
        try {
            return mGson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
