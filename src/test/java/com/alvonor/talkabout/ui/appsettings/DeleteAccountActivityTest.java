package com.alvonor.talkabout.ui.appsettings;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBChatDao;
import com.alvonor.talkabout.gen.DBChatManager;
import com.alvonor.talkabout.gen.DBGroupDao;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMemberDao;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.gen.DBOfflineMapDao;
import com.alvonor.talkabout.gen.DBOfflineMapManager;
import com.alvonor.talkabout.gen.DBTalkDao;
import com.alvonor.talkabout.gen.DBTalkManager;
import com.alvonor.talkabout.gen.DBTrackDao;
import com.alvonor.talkabout.gen.DBTrackManager;
import com.alvonor.talkabout.gen.DBWaypointDao;
import com.alvonor.talkabout.gen.DBWaypointManager;
import com.alvonor.talkabout.ui.welcome.BrandActivity;
import com.alvonor.talkabout.ui.welcome.WelcomeActivity;
import com.alvonor.talkabout.utils.SPUtils;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives every test method its own application instance and its own SharedPreferences.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The table of each manager's own database file, as DeleteAccountActivity clears them. */
    private Object[][] tables() {
        // Each row is {Database, table name}, and callers cast t[0] and t[1] in that order. The
        // list is rebuilt on every call, so each loop reads the managers as they are at that
        // moment.
        return new Object[][]{
                {DBGroupManager.get(mApp).getMaster().getDatabase(), DBGroupDao.TABLENAME},
                {DBMemberManager.get(mApp).getMaster().getDatabase(), DBMemberDao.TABLENAME},
                {DBChatManager.get(mApp).getMaster().getDatabase(), DBChatDao.TABLENAME},
                {DBTalkManager.get(mApp).getMaster().getDatabase(), DBTalkDao.TABLENAME},
                {DBOfflineMapManager.get(mApp).getMaster().getDatabase(), DBOfflineMapDao.TABLENAME},
                {DBTrackManager.get(mApp).getMaster().getDatabase(), DBTrackDao.TABLENAME},
                {DBWaypointManager.get(mApp).getMaster().getDatabase(), DBWaypointDao.TABLENAME}};
    }

    /** Adds a row with every column but the key set to 0 or "x". */
    private static void addRow(Database db, String table) {
        List<String> cols = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                // Key columns are left out so SQLite assigns the key itself.
                if (c.getInt(5) == 0) {
                    // Names are double-quoted so a column named like an SQL keyword still parses.
                    cols.add('"' + c.getString(1) + '"');
                    // Only a type declared exactly "TEXT" gets "x". Every other type gets 0, which
                    // SQLite stores in any column and which also satisfies NOT NULL.
                    vals.add("TEXT".equals(c.getString(2)) ? "x" : 0);
                }
            }
        }
        // One placeholder per column: three columns give "?,?,?".
        String marks = String.join(",", Collections.nCopies(cols.size(), "?"));
        db.execSQL("INSERT INTO " + table + " (" + String.join(",", cols) + ") VALUES (" + marks + ")",
                vals.toArray());
    }

    private static long count(Database db, String table) {
        // COUNT(*) always yields exactly one row, so moveToFirst is enough.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void logOutEmptiesTablesAndSettingsAndRestartsAtFirstRun() {
        // Values logout has to remove, plus language 1, which logout has to keep (checked below).
        SPUtils.setKeyUserName(mApp, "Ann");
        SPUtils.setKeyNeedShowSetup(mApp, false);
        SPUtils.setKeyAppIsLanguage(mApp, 1);
        SPUtils.setRadioMainChannel(mApp, 7);
        // Written to the separate file "TALKABOUT_DATA_NAME", which is checked for emptiness after
        // logout.
        SPUtils.put(mApp, "TALKABOUT_DATA_CUSTOMIZED_MSG", "help", "TALKABOUT_DATA_NAME");
        for (Object[] t : tables()) {
            addRow((Database) t[0], (String) t[1]);
        }
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification, so the test can check that logout cancels every notification.
        nm.notify(1, new Notification());

        DeleteAccountActivity activity = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        activity.findViewById(R.id.bt_logout).performClick();

        for (Object[] t : tables()) {
            // The table name is the failure message, so a failure names the table left with rows.
            assertEquals((String) t[1], 0, count((Database) t[0], (String) t[1]));
        }
        assertEquals(0, shadowOf(nm).size());
        // After logout only these two keys remain in the config file.
        assertEquals(new HashSet<>(Arrays.asList("key_need_show_tips", "__key_app_language__")),
                mApp.getSharedPreferences(SPUtils.FILE_CONFIG_SP_NAME, 0).getAll().keySet());
        assertEquals(1, SPUtils.getKeyAppIsLanguage(mApp));
        assertTrue(mApp.getSharedPreferences(SPUtils.TALKABOUT_RADIO_SP_NAME, 0).getAll().isEmpty());
        assertTrue(mApp.getSharedPreferences("TALKABOUT_DATA_NAME", 0).getAll().isEmpty());

        // The restart is only seen after the main looper has run 100 ms of posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent restart = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The fresh install route: the splash sends a reset app to the brand (terms) screen.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, restart).setup().get();
        // Two seconds of looper time lets the splash screen's delayed jump fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BrandActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelAndBackOnlyCloseTheScreen() {
        // A stored name that cancel and back must both leave in place.
        SPUtils.setKeyUserName(mApp, "Ann");
        // A fresh activity for each button, since the first click already finishes its activity.
        for (int id : new int[]{R.id.bt_cancel, R.id.iv_back}) {
            DeleteAccountActivity activity = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
            activity.findViewById(id).performClick();
            assertTrue(activity.isFinishing());
        }
        assertEquals("Ann", SPUtils.getKeyUserName(mApp));
        // getNextStartedActivity consumes what it returns, so null here means neither button
        // started any screen.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
