package com.alvonor.talkabout.application;

import java.lang.reflect.Field;

/**
 * The tests' application (robolectric.properties): the app's own TaApplication, started as in a new
 * process. Robolectric keeps static fields from one test to the next, so the process-wide singletons
 * (database managers, activity stack, lifecycle counter, Bluetooth manager) are dropped before it starts.
 */
public class TestTaApplication extends TaApplication {

    private static final String[] SINGLETONS = {
            "gen.DBChatManager", "gen.DBGeoFenceManager", "gen.DBGroupManager", "gen.DBLocationManager",
            "gen.DBMemberManager", "gen.DBOfflineMapManager", "gen.DBTalkManager", "gen.DBTrackManager",
            "gen.DBWaypointManager", "bluetooth.BluetoothManager", "ui.AppManager", "application.AppLifecycleCheck"};

    @Override
    public void onCreate() {
        try {
            for (String name : SINGLETONS) {
                // Names are relative to the app package. A renamed class makes forName throw, and
                // the app then fails to start.
                Class<?> cls = Class.forName("com.alvonor.talkabout." + name);
                for (Field field : cls.getDeclaredFields()) {
                    // Only static fields of the class's own type are cleared, i.e. the instance
                    // holders; other static state is kept.
                    if (field.getType() == cls && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Clearing has to come first, so the app's start-up builds fresh instances instead of
        // reusing the last test's.
        super.onCreate();
    }
}
