/*
 * Defines the schema as a fixed set of nine DAO classes. The constructor registers each class so
 * that sessions can be built from their configs, and createAllTables and dropAllTables run the
 * same set of table statements in one order. The OpenHelper subclasses tie the schema to Android's
 * SQLite open and upgrade cycle, creating all tables on a fresh file. DevOpenHelper handles any
 * version increase by dropping every table and recreating it, so stored rows are lost on upgrade.
 * A DaoMaster is built over an open database and then hands out DaoSession objects that share its
 * registered configs.
 */
package com.alvonor.talkabout.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper and to the base master; raising it on a device that holds an older
     * file triggers onUpgrade, which in DevOpenHelper wipes every table.
     */
    public static final int SCHEMA_VERSION = 4;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DBChatDao.createTable(db, ifNotExists);
        DBGeoFenceDao.createTable(db, ifNotExists);
        DBGroupDao.createTable(db, ifNotExists);
        DBLocationDao.createTable(db, ifNotExists);
        DBMemberDao.createTable(db, ifNotExists);
        DBOfflineMapDao.createTable(db, ifNotExists);
        DBTalkDao.createTable(db, ifNotExists);
        DBTrackDao.createTable(db, ifNotExists);
        DBWaypointDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        DBChatDao.dropTable(db, ifExists);
        DBGeoFenceDao.dropTable(db, ifExists);
        DBGroupDao.dropTable(db, ifExists);
        DBLocationDao.dropTable(db, ifExists);
        DBMemberDao.dropTable(db, ifExists);
        DBOfflineMapDao.dropTable(db, ifExists);
        DBTalkDao.dropTable(db, ifExists);
        DBTrackDao.dropTable(db, ifExists);
        DBWaypointDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    /**
     * Wraps the platform database in greenDAO's Database interface so that both constructors share
     * one setup path.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DBChatDao.class);
        registerDaoClass(DBGeoFenceDao.class);
        registerDaoClass(DBGroupDao.class);
        registerDaoClass(DBLocationDao.class);
        registerDaoClass(DBMemberDao.class);
        registerDaoClass(DBOfflineMapDao.class);
        registerDaoClass(DBTalkDao.class);
        registerDaoClass(DBTrackDao.class);
        registerDaoClass(DBWaypointDao.class);
    }

    public DaoSession newSession() {
        // A Session identity scope means one session returns the same object for the same key
        // until the session is cleared.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link OpenHelper#onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false means CREATE TABLE without IF NOT EXISTS, which is acceptable here because
            // onCreate runs only for a new database file.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Tables are dropped with IF EXISTS so that a partly built schema does not fail;
            // onCreate then rebuilds them empty at the new version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
