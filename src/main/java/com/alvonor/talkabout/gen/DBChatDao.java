/*
 * Maps DBChat objects to rows of the DBCHAT SQLite table for greenDAO's AbstractDao. Properties
 * names each column with its index. createTable and dropTable manage the schema, bindValues writes
 * an entity into a statement, and readEntity and readKey read a cursor row back. Column order is
 * the shared contract: property ordinal N, statement parameter N+1 and cursor column offset+N all
 * refer to the same field, so reordering one without the others puts values in the wrong fields.
 * After an insert, updateKeyAfterInsert copies SQLite's new row id into the entity.
 */
package com.alvonor.talkabout.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBChatDao extends AbstractDao<DBChat, Long> {

    /**
     * Table name only; DBChatManager separately opens a database file that is also named DBCHAT.
     */
    public static final String TABLENAME = "DBCHAT";

    /**
     * Properties of entity DBChat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 13 equal the cursor offsets used in readEntity; the true flag marks
         * _id as the primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Fromid = new Property(1, Long.class, "fromid", false, "FROMID");
        public final static Property Toid = new Property(2, Long.class, "toid", false, "TOID");
        public final static Property Msgtype = new Property(3, Integer.class, "msgtype", false, "MSGTYPE");
        public final static Property Lat = new Property(4, Integer.class, "lat", false, "LAT");
        public final static Property Lng = new Property(5, Integer.class, "lng", false, "LNG");
        public final static Property Msgid = new Property(6, Integer.class, "msgid", false, "MSGID");
        public final static Property Msg = new Property(7, String.class, "msg", false, "MSG");
        public final static Property Data = new Property(8, byte[].class, "data", false, "DATA");
        public final static Property Time = new Property(9, Long.class, "time", false, "TIME");
        public final static Property Soutype = new Property(10, Integer.class, "soutype", false, "SOUTYPE");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
        /**
         * The Java name relativeIndex maps to the column RELATIVE_INDEX, so queries must use this
         * Property rather than a hand-written column name.
         */
        public final static Property RelativeIndex = new Property(12, Long.class, "relativeIndex", false, "RELATIVE_INDEX");
        public final static Property UUID = new Property(13, String.class, "UUID", false, "UUID");
    };


    public DBChatDao(DaoConfig config) {
        super(config);
    }
    
    public DBChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, ifNotExists true yields CREATE TABLE IF NOT EXISTS "DBCHAT" (...). The NOT
        // NULL columns are the ones bindValues binds unconditionally.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBCHAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"FROMID\" INTEGER NOT NULL ," + // 1: fromid
                "\"TOID\" INTEGER NOT NULL ," + // 2: toid
                "\"MSGTYPE\" INTEGER NOT NULL ," + // 3: msgtype
                "\"LAT\" INTEGER," + // 4: lat
                "\"LNG\" INTEGER," + // 5: lng
                "\"MSGID\" INTEGER," + // 6: msgid
                "\"MSG\" TEXT NOT NULL ," + // 7: msg
                "\"DATA\" BLOB," + // 8: data
                "\"TIME\" INTEGER NOT NULL ," + // 9: time
                "\"SOUTYPE\" INTEGER NOT NULL ," + // 10: soutype
                "\"STATUS\" INTEGER NOT NULL ," + // 11: status
                "\"RELATIVE_INDEX\" INTEGER," + // 12: relativeIndex
                "\"UUID\" TEXT);"); // 13: UUID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBCHAT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBChat entity) {
        // The statement is reused between entities, so clearing keeps a previous entity's values
        // out of parameters that are skipped for null fields; those parameters bind as NULL.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            // When _id is null, parameter 1 stays NULL and the AUTOINCREMENT key is generated.
            stmt.bindLong(1, _id);
        }
        // Auto-unboxing: a null fromid throws NullPointerException here, before any row is
        // written.
        stmt.bindLong(2, entity.getFromid());
        stmt.bindLong(3, entity.getToid());
        stmt.bindLong(4, entity.getMsgtype());
 
        Integer lat = entity.getLat();
        if (lat != null) {
            stmt.bindLong(5, lat);
        }
 
        Integer lng = entity.getLng();
        if (lng != null) {
            stmt.bindLong(6, lng);
        }
 
        Integer msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindLong(7, msgid);
        }
        // Bound without a null check, matching the NOT NULL MSG column.
        stmt.bindString(8, entity.getMsg());
 
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(9, data);
        }
        // Time, soutype and status are unboxed like fromid, so each must be non-null.
        stmt.bindLong(10, entity.getTime());
        stmt.bindLong(11, entity.getSoutype());
        stmt.bindLong(12, entity.getStatus());
 
        Long relativeIndex = entity.getRelativeIndex();
        if (relativeIndex != null) {
            stmt.bindLong(13, relativeIndex);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            // Parameter 14 is the last column; indexes run one above the Property ordinal.
            stmt.bindString(14, UUID);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but on Android's own statement type; the two
     * must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBChat entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getFromid());
        stmt.bindLong(3, entity.getToid());
        stmt.bindLong(4, entity.getMsgtype());
 
        Integer lat = entity.getLat();
        if (lat != null) {
            stmt.bindLong(5, lat);
        }
 
        Integer lng = entity.getLng();
        if (lng != null) {
            stmt.bindLong(6, lng);
        }
 
        Integer msgid = entity.getMsgid();
        if (msgid != null) {
            stmt.bindLong(7, msgid);
        }
        stmt.bindString(8, entity.getMsg());
 
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(9, data);
        }
        stmt.bindLong(10, entity.getTime());
        stmt.bindLong(11, entity.getSoutype());
        stmt.bindLong(12, entity.getStatus());
 
        Long relativeIndex = entity.getRelativeIndex();
        if (relativeIndex != null) {
            stmt.bindLong(13, relativeIndex);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(14, UUID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start within the cursor row, and the key is its
        // first column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public DBChat readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so that a NULL becomes null instead of a
        // number; the required columns are read directly.
        DBChat entity = new DBChat( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // fromid
            cursor.getLong(offset + 2), // toid
            cursor.getInt(offset + 3), // msgtype
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // lat
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // lng
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // msgid
            cursor.getString(offset + 7), // msg
            cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8), // data
            cursor.getLong(offset + 9), // time
            cursor.getInt(offset + 10), // soutype
            cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // relativeIndex
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // UUID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBChat entity, int offset) {
        // Refills an existing entity in place with the same column order as the constructor path.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFromid(cursor.getLong(offset + 1));
        entity.setToid(cursor.getLong(offset + 2));
        entity.setMsgtype(cursor.getInt(offset + 3));
        entity.setLat(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLng(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMsgid(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setMsg(cursor.getString(offset + 7));
        entity.setData(cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8));
        entity.setTime(cursor.getLong(offset + 9));
        entity.setSoutype(cursor.getInt(offset + 10));
        entity.setStatus(cursor.getInt(offset + 11));
        entity.setRelativeIndex(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setUUID(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBChat entity, long rowId) {
        // Writing the generated id back lets later update, delete and insertOrReplace calls find
        // this row by key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBChat entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBChat entity) {
        // Dereferences entity directly, so it needs a non-null argument.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // True tells AbstractDao that entities of this type can be updated and refreshed in place.
        return true;
    }
    
}
