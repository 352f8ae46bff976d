/*
 * Maps DBWaypoint objects to the DBWAYPOINT table for greenDAO's AbstractDao. Each column's index
 * in Properties (0 to 5) is also its position in createTable, its parameter number minus one in
 * bindValues and its offset from the start in readEntity, so these four must change together.
 * AbstractDao calls bindValues on writes and readEntity on loads, and sets the generated key
 * through updateKeyAfterInsert.
 */
package com.alvonor.talkabout.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DBWAYPOINT".
*/
public class DBWaypointDao extends AbstractDao<DBWaypoint, Long> {

    public static final String TABLENAME = "DBWAYPOINT";

    /**
     * Properties of entity DBWaypoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only _id is boxed, and it is the primary key; the rest are primitives with NOT NULL
         * columns.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Lon = new Property(2, int.class, "lon", false, "LON");
        public final static Property Lat = new Property(3, int.class, "lat", false, "LAT");
        public final static Property Owner = new Property(4, long.class, "owner", false, "OWNER");
        public final static Property IsShow = new Property(5, boolean.class, "isShow", false, "IS_SHOW");
    }


    public DBWaypointDao(DaoConfig config) {
        super(config);
    }
    
    public DBWaypointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true an existing table is left alone; AUTOINCREMENT keeps ids of
        // deleted rows from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"DBWAYPOINT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"LON\" INTEGER NOT NULL ," + // 2: lon
                "\"LAT\" INTEGER NOT NULL ," + // 3: lat
                "\"OWNER\" INTEGER NOT NULL ," + // 4: owner
                "\"IS_SHOW\" INTEGER NOT NULL );"); // 5: isShow
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBWAYPOINT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBWaypoint entity) {
        // The statement is reused, and only _id may be skipped, so clearing makes a missing id
        // NULL rather than the previous row's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id stays unbound, so SQLite generates the key on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // name must be set before saving; the column is NOT NULL.
        stmt.bindString(2, entity.getName());
        // The int coordinates are widened to long for the INTEGER columns and read back with
        // getInt.
        stmt.bindLong(3, entity.getLon());
        stmt.bindLong(4, entity.getLat());
        stmt.bindLong(5, entity.getOwner());
        // Stored as 1 or 0; on load any nonzero value reads as true.
        stmt.bindLong(6, entity.getIsShow() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBWaypoint entity) {
        // Same binding for Android's SQLiteStatement; the two overloads must stay in step.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindString(2, entity.getName());
        stmt.bindLong(3, entity.getLon());
        stmt.bindLong(4, entity.getLat());
        stmt.bindLong(5, entity.getOwner());
        stmt.bindLong(6, entity.getIsShow() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; _id comes first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBWaypoint readEntity(Cursor cursor, int offset) {
        // Argument order must match the six-argument DBWaypoint constructor.
        DBWaypoint entity = new DBWaypoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // lon
            cursor.getInt(offset + 3), // lat
            cursor.getLong(offset + 4), // owner
            cursor.getShort(offset + 5) != 0 // isShow
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBWaypoint entity, int offset) {
        // Fills an existing object in place with the same offsets as the method above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setLon(cursor.getInt(offset + 2));
        entity.setLat(cursor.getInt(offset + 3));
        entity.setOwner(cursor.getLong(offset + 4));
        entity.setIsShow(cursor.getShort(offset + 5) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(DBWaypoint entity, long rowId) {
        // Copies the generated row id into the entity so later calls on it address the stored row.
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DBWaypoint entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBWaypoint entity) {
        // A null _id marks an entity that has not been inserted yet.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets AbstractDao update and refresh stored DBWaypoint objects.
        return true;
    }
    
}
