/*
 * Maps DBTalk to the DBTALK table for greenDAO. It uses eight columns in one fixed order across
 * Properties, the CREATE TABLE, the bind positions and the cursor offsets. msg, time and
 * lastSenderId may be NULL and are written or read only when present. The two booleans are stored
 * as integers 1 and 0. Inserts write the generated row id back to the entity through
 * updateKeyAfterInsert.
 */
package com.alvonor.talkabout.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBTalkDao extends AbstractDao<DBTalk, Long> {

    /**
     * Name of the SQLite table that createTable and dropTable build and remove.
     */
    public static final String TABLENAME = "DBTALK";

    /**
     * Properties of entity DBTalk.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Java property is "id" but the column is "_id". Queries must use Properties.Id, not a
         * property named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Msg = new Property(1, String.class, "msg", false, "MSG");
        public final static Property Time = new Property(2, Long.class, "time", false, "TIME");
        /**
         * Primitive int properties, so the matching columns are NOT NULL and the getters never
         * return null.
         */
        public final static Property UnreadCount = new Property(3, int.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property MessageType = new Property(4, int.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property IsGroupType = new Property(5, boolean.class, "isGroupType", false, "IS_GROUP_TYPE");
        public final static Property IsSender = new Property(6, boolean.class, "isSender", false, "IS_SENDER");
        public final static Property LastSenderId = new Property(7, Long.class, "lastSenderId", false, "LAST_SENDER_ID");
    }


    public DBTalkDao(DaoConfig config) {
        super(config);
    }
    
    public DBTalkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without AUTOINCREMENT, SQLite picks the next rowid as the current maximum plus one. The
        // id of a deleted last row can therefore be handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"DBTALK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MSG\" TEXT," + // 1: msg
                "\"TIME\" INTEGER," + // 2: time
                "\"UNREAD_COUNT\" INTEGER NOT NULL ," + // 3: unreadCount
                "\"MESSAGE_TYPE\" INTEGER NOT NULL ," + // 4: messageType
                "\"IS_GROUP_TYPE\" INTEGER NOT NULL ," + // 5: isGroupType
                "\"IS_SENDER\" INTEGER NOT NULL ," + // 6: isSender
                "\"LAST_SENDER_ID\" INTEGER);"); // 7: lastSenderId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBTALK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBTalk entity) {
        // Clearing first matters because nullable fields are skipped when null. A skipped position
        // must end up NULL, not keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null msg leaves position 2 unbound, so the column is stored as NULL, which the table
        // allows.
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(2, msg);
        }
 
        // Same as msg: a null time is stored as NULL.
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
        stmt.bindLong(4, entity.getUnreadCount());
        stmt.bindLong(5, entity.getMessageType());
        // Booleans are stored as 1 for true and 0 for false. readEntity maps any nonzero value
        // back to true.
        stmt.bindLong(6, entity.getIsGroupType() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsSender() ? 1L: 0L);
 
        // A null lastSenderId leaves position 8 unbound, so the column is stored as NULL.
        Long lastSenderId = entity.getLastSenderId();
        if (lastSenderId != null) {
            stmt.bindLong(8, lastSenderId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBTalk entity) {
        // Same bindings as the DatabaseStatement variant, for a plain Android statement. Both must
        // be changed together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(2, msg);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
        stmt.bindLong(4, entity.getUnreadCount());
        stmt.bindLong(5, entity.getMessageType());
        stmt.bindLong(6, entity.getIsGroupType() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsSender() ? 1L: 0L);
 
        Long lastSenderId = entity.getLastSenderId();
        if (lastSenderId != null) {
            stmt.bindLong(8, lastSenderId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL key. offset is the start of this entity's columns in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBTalk readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull so they come back as null. Primitive and boolean
        // columns are read directly, in the DBTalk constructor's parameter order.
        DBTalk entity = new DBTalk( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msg
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // time
            cursor.getInt(offset + 3), // unreadCount
            cursor.getInt(offset + 4), // messageType
            cursor.getShort(offset + 5) != 0, // isGroupType
            cursor.getShort(offset + 6) != 0, // isSender
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // lastSenderId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBTalk entity, int offset) {
        // Refreshes an existing instance in place, with the same offsets and null handling as the
        // constructor variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUnreadCount(cursor.getInt(offset + 3));
        entity.setMessageType(cursor.getInt(offset + 4));
        // Any nonzero stored value counts as true, not only 1.
        entity.setIsGroupType(cursor.getShort(offset + 5) != 0);
        entity.setIsSender(cursor.getShort(offset + 6) != 0);
        entity.setLastSenderId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DBTalk entity, long rowId) {
        // Sets the generated row id on the entity, so later update or delete by entity targets the
        // inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DBTalk entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBTalk entity) {
        // Dereferences the entity, so a null argument throws, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() and refresh on DBTalk entities.
        return true;
    }
    
}
