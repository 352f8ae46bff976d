/*
 * Maps DBTrack objects to the DBTRACK table for greenDAO's AbstractDao. The column order is
 * defined in one place and must match in three others. Properties gives each column an index from
 * 0 to 8. createTable lists the columns in that order. bindValues binds statement parameter
 * index+1. readEntity reads cursor column offset+index. AbstractDao calls bindValues on writes,
 * readEntity on loads and updateKeyAfterInsert after an insert. Adding or moving a column means
 * changing all four places together.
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
 * DAO for table "DBTRACK".
*/
public class DBTrackDao extends AbstractDao<DBTrack, Long> {

    public static final String TABLENAME = "DBTRACK";

    /**
     * Properties of entity DBTrack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position; true marks the primary key; the last argument
         * is the SQL column name used in queries.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Distance = new Property(2, Double.class, "distance", false, "DISTANCE");
        public final static Property Duration = new Property(3, Double.class, "duration", false, "DURATION");
        public final static Property Speed = new Property(4, Double.class, "speed", false, "SPEED");
        public final static Property Elevation = new Property(5, Double.class, "elevation", false, "ELEVATION");
        public final static Property UUID = new Property(6, String.class, "UUID", false, "UUID");
        /**
         * color and isShow are primitives and map to NOT NULL columns; the Double and String
         * fields are boxed and may be NULL.
         */
        public final static Property Color = new Property(7, int.class, "color", false, "COLOR");
        public final static Property IsShow = new Property(8, boolean.class, "isShow", false, "IS_SHOW");
    }


    public DBTrackDao(DaoConfig config) {
        super(config);
    }
    
    public DBTrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating the table on a database that already has it does not
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBTRACK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"DISTANCE\" REAL," + // 2: distance
                "\"DURATION\" REAL," + // 3: duration
                "\"SPEED\" REAL," + // 4: speed
                "\"ELEVATION\" REAL," + // 5: elevation
                "\"UUID\" TEXT," + // 6: UUID
                "\"COLOR\" INTEGER NOT NULL ," + // 7: color
                "\"IS_SHOW\" INTEGER NOT NULL );"); // 8: isShow
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBTRACK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBTrack entity) {
        // The statement is reused between entities. Null fields are skipped rather than bound, so
        // clearing first makes them NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id leaves parameter 1 unbound, so SQLite generates the key on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Bound without a null check: name must be set before saving, since the column is NOT
        // NULL.
        stmt.bindString(2, entity.getName());
 
        Double distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(3, distance);
        }
 
        Double duration = entity.getDuration();
        if (duration != null) {
            stmt.bindDouble(4, duration);
        }
 
        Double speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindDouble(5, speed);
        }
 
        Double elevation = entity.getElevation();
        if (elevation != null) {
            stmt.bindDouble(6, elevation);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(7, UUID);
        }
        stmt.bindLong(8, entity.getColor());
        // The boolean is stored as 1 or 0 in an INTEGER column.
        stmt.bindLong(9, entity.getIsShow() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBTrack entity) {
        // Same binding for Android's SQLiteStatement; the two overloads must stay in step.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindString(2, entity.getName());
 
        Double distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(3, distance);
        }
 
        Double duration = entity.getDuration();
        if (duration != null) {
            stmt.bindDouble(4, duration);
        }
 
        Double speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindDouble(5, speed);
        }
 
        Double elevation = entity.getElevation();
        if (elevation != null) {
            stmt.bindDouble(6, elevation);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(7, UUID);
        }
        stmt.bindLong(8, entity.getColor());
        stmt.bindLong(9, entity.getIsShow() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; _id is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBTrack readEntity(Cursor cursor, int offset) {
        // Argument order must match the DBTrack constructor, which follows the column order from 0
        // to 8.
        DBTrack entity = new DBTrack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // distance
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // duration
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // speed
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // elevation
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // UUID
            cursor.getInt(offset + 7), // color
            cursor.getShort(offset + 8) != 0 // isShow
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBTrack entity, int offset) {
        // Fills an existing object in place instead of allocating one, using the same offsets as
        // the method above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setDistance(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setDuration(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setSpeed(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setElevation(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setUUID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setColor(cursor.getInt(offset + 7));
        entity.setIsShow(cursor.getShort(offset + 8) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(DBTrack entity, long rowId) {
        // Copies the id that SQLite generated into the entity, so later update, delete or save
        // calls on it address the same row.
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DBTrack entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBTrack entity) {
        // A null _id means the entity has not been stored yet.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets AbstractDao update and refresh DBTrack objects that are already stored.
        return true;
    }
    
}
