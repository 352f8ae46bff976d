/*
 * Maps DBGeoFence objects to rows of the DBGEO_FENCE table for greenDAO. createTable and dropTable
 * manage the schema, the two bindValues overloads copy an entity into statement parameters for
 * inserts and updates, and readKey and the readEntity methods copy a cursor row back into an
 * entity. Column order ties these parts together: the Property ordinals, the CREATE TABLE columns,
 * the bind indexes (ordinal plus one) and the cursor offsets must all agree. A fence stored
 * without a userId gets its key from SQLite, and updateKeyAfterInsert writes that key back into
 * the entity.
 */
package com.alvonor.talkabout.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBGeoFenceDao extends AbstractDao<DBGeoFence, Long> {

    public static final String TABLENAME = "DBGEO_FENCE";

    /**
     * Properties of entity DBGeoFence.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name; UserId is the only key and maps to _id, while the four coordinates are plain int
         * columns.
         */
        public final static Property UserId = new Property(0, Long.class, "userId", true, "_id");
        public final static Property CreatorId = new Property(1, Long.class, "creatorId", false, "CREATOR_ID");
        public final static Property LeftTopLat = new Property(2, int.class, "leftTopLat", false, "LEFT_TOP_LAT");
        public final static Property LefTopLng = new Property(3, int.class, "LefTopLng", false, "LEF_TOP_LNG");
        public final static Property RightBottomLat = new Property(4, int.class, "rightBottomLat", false, "RIGHT_BOTTOM_LAT");
        public final static Property RightBottomLng = new Property(5, int.class, "rightBottomLng", false, "RIGHT_BOTTOM_LNG");
    }


    public DBGeoFenceDao(DaoConfig config) {
        super(config);
    }
    
    public DBGeoFenceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing; with false, SQLite raises an error for the existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBGEO_FENCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: userId
                "\"CREATOR_ID\" INTEGER NOT NULL ," + // 1: creatorId
                "\"LEFT_TOP_LAT\" INTEGER NOT NULL ," + // 2: leftTopLat
                "\"LEF_TOP_LNG\" INTEGER NOT NULL ," + // 3: LefTopLng
                "\"RIGHT_BOTTOM_LAT\" INTEGER NOT NULL ," + // 4: rightBottomLat
                "\"RIGHT_BOTTOM_LNG\" INTEGER NOT NULL );"); // 5: rightBottomLng
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBGEO_FENCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBGeoFence entity) {
        // Clearing first stops a reused statement from keeping the previous entity's id in slot 1,
        // so a null userId binds as SQL NULL and the INTEGER PRIMARY KEY column receives a new
        // rowid.
        stmt.clearBindings();
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
        stmt.bindLong(2, entity.getCreatorId());
        stmt.bindLong(3, entity.getLeftTopLat());
        stmt.bindLong(4, entity.getLefTopLng());
        stmt.bindLong(5, entity.getRightBottomLat());
        stmt.bindLong(6, entity.getRightBottomLng());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBGeoFence entity) {
        // Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement;
        // both must keep identical indexes and null handling so a row is written the same way
        // through either statement type.
        stmt.clearBindings();
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
        stmt.bindLong(2, entity.getCreatorId());
        stmt.bindLong(3, entity.getLeftTopLat());
        stmt.bindLong(4, entity.getLefTopLng());
        stmt.bindLong(5, entity.getRightBottomLat());
        stmt.bindLong(6, entity.getRightBottomLng());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the same reader works when
        // these columns do not start at position 0; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBGeoFence readEntity(Cursor cursor, int offset) {
        // Reads offset+0 to offset+5 in Property ordinal order; only userId is tested for NULL,
        // because every other column is declared NOT NULL.
        DBGeoFence entity = new DBGeoFence( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
            cursor.getLong(offset + 1), // creatorId
            cursor.getInt(offset + 2), // leftTopLat
            cursor.getInt(offset + 3), // LefTopLng
            cursor.getInt(offset + 4), // rightBottomLat
            cursor.getInt(offset + 5) // rightBottomLng
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBGeoFence entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreatorId(cursor.getLong(offset + 1));
        entity.setLeftTopLat(cursor.getInt(offset + 2));
        entity.setLefTopLng(cursor.getInt(offset + 3));
        entity.setRightBottomLat(cursor.getInt(offset + 4));
        entity.setRightBottomLng(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBGeoFence entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so SQLite's rowId is the key itself, and the entity now
        // carries the id that later updates and deletes match on.
        entity.setUserId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBGeoFence entity) {
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBGeoFence entity) {
        // A null userId means no key is set yet, so an insert leaves slot 1 unbound and SQLite
        // picks the id.
        return entity.getUserId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
