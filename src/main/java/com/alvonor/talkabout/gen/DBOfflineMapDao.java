/*
 * Maps DBOfflineMap to the DBOFFLINE_MAP table for greenDAO. Column indices in Properties, the
 * CREATE TABLE columns, the bind positions (index + 1) and the cursor offsets must all follow the
 * same 13-column order. If one of them changes and the others do not, values land in the wrong
 * fields. Writes go through bindValues. Reads go through readEntity. After an insert,
 * updateKeyAfterInsert stores the generated _id back on the entity, so later updates and deletes
 * can find the row by key.
 */
package com.alvonor.talkabout.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBOfflineMapDao extends AbstractDao<DBOfflineMap, Long> {

    /**
     * DBOfflineMapManager also uses this string as the database file name.
     */
    public static final String TABLENAME = "DBOFFLINE_MAP";

    /**
     * Properties of entity DBOfflineMap.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. Both the property name and the column are _id, so queries
         * refer to it as Properties._id.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Topleftlat = new Property(1, Integer.class, "topleftlat", false, "TOPLEFTLAT");
        public final static Property Topleftlng = new Property(2, Integer.class, "topleftlng", false, "TOPLEFTLNG");
        public final static Property Bottomrightlat = new Property(3, Integer.class, "bottomrightlat", false, "BOTTOMRIGHTLAT");
        public final static Property Bottomrightlng = new Property(4, Integer.class, "bottomrightlng", false, "BOTTOMRIGHTLNG");
        public final static Property Minzoom = new Property(5, Integer.class, "minzoom", false, "MINZOOM");
        public final static Property Maxzoom = new Property(6, Integer.class, "maxzoom", false, "MAXZOOM");
        public final static Property Style = new Property(7, Integer.class, "style", false, "STYLE");
        public final static Property Percentage = new Property(8, Integer.class, "percentage", false, "PERCENTAGE");
        public final static Property DownloadedSize = new Property(9, Long.class, "downloadedSize", false, "DOWNLOADED_SIZE");
        public final static Property Name = new Property(10, String.class, "name", false, "NAME");
        public final static Property Cacheid = new Property(11, Long.class, "cacheid", false, "CACHEID");
        /**
         * The ordinal 12 matches bind position 13 and cursor offset 12.
         */
        public final static Property UUID = new Property(12, String.class, "UUID", false, "UUID");
    }


    /**
     * Builds the DAO from the table configuration alone, without an owning session.
     */
    public DBOfflineMapDao(DaoConfig config) {
        super(config);
    }
    /**
     * Also records the owning DaoSession, as AbstractDao requires for session-based access.
     */
    public DBOfflineMapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone, so the call can run on every
        // open without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps ids of deleted rows from being reused, so a larger _id always means
        // a later insert. queryLastUnDownloadedMap relies on this. Every other column is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DBOFFLINE_MAP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TOPLEFTLAT\" INTEGER NOT NULL ," + // 1: topleftlat
                "\"TOPLEFTLNG\" INTEGER NOT NULL ," + // 2: topleftlng
                "\"BOTTOMRIGHTLAT\" INTEGER NOT NULL ," + // 3: bottomrightlat
                "\"BOTTOMRIGHTLNG\" INTEGER NOT NULL ," + // 4: bottomrightlng
                "\"MINZOOM\" INTEGER NOT NULL ," + // 5: minzoom
                "\"MAXZOOM\" INTEGER NOT NULL ," + // 6: maxzoom
                "\"STYLE\" INTEGER NOT NULL ," + // 7: style
                "\"PERCENTAGE\" INTEGER NOT NULL ," + // 8: percentage
                "\"DOWNLOADED_SIZE\" INTEGER NOT NULL ," + // 9: downloadedSize
                "\"NAME\" TEXT NOT NULL ," + // 10: name
                "\"CACHEID\" INTEGER NOT NULL ," + // 11: cacheid
                "\"UUID\" TEXT NOT NULL );"); // 12: UUID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBOFFLINE_MAP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBOfflineMap entity) {
        // Clears the values left from the previous entity on a reused statement. Without this, a
        // null id here would reuse an old key instead of leaving position 1 NULL so SQLite
        // generates one.
        stmt.clearBindings();

        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each boxed getter is auto-unboxed for bindLong. A null field throws a
        // NullPointerException before the statement runs, and the manager's methods turn that into
        // -1 or false.
        stmt.bindLong(2, entity.getTopleftlat());
        stmt.bindLong(3, entity.getTopleftlng());
        stmt.bindLong(4, entity.getBottomrightlat());
        stmt.bindLong(5, entity.getBottomrightlng());
        stmt.bindLong(6, entity.getMinzoom());
        stmt.bindLong(7, entity.getMaxzoom());
        stmt.bindLong(8, entity.getStyle());
        stmt.bindLong(9, entity.getPercentage());
        stmt.bindLong(10, entity.getDownloadedSize());
        // Name and UUID are bound with bindString without a null check, unlike the nullable
        // columns in DBTalkDao.
        stmt.bindString(11, entity.getName());
        stmt.bindLong(12, entity.getCacheid());
        stmt.bindString(13, entity.getUUID());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBOfflineMap entity) {
        // Same bindings as the DatabaseStatement variant, for a plain Android statement. Both must
        // be changed together.
        stmt.clearBindings();

        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTopleftlat());
        stmt.bindLong(3, entity.getTopleftlng());
        stmt.bindLong(4, entity.getBottomrightlat());
        stmt.bindLong(5, entity.getBottomrightlng());
        stmt.bindLong(6, entity.getMinzoom());
        stmt.bindLong(7, entity.getMaxzoom());
        stmt.bindLong(8, entity.getStyle());
        stmt.bindLong(9, entity.getPercentage());
        stmt.bindLong(10, entity.getDownloadedSize());
        stmt.bindString(11, entity.getName());
        stmt.bindLong(12, entity.getCacheid());
        stmt.bindString(13, entity.getUUID());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. It is nonzero when the
        // row also holds other entities' columns. A NULL key becomes null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DBOfflineMap readEntity(Cursor cursor, int offset) {
        // Only the key is checked for NULL. The remaining columns are declared NOT NULL, so they
        // are read directly, in the constructor's parameter order.
        DBOfflineMap entity = new DBOfflineMap( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // topleftlat
                cursor.getInt(offset + 2), // topleftlng
                cursor.getInt(offset + 3), // bottomrightlat
                cursor.getInt(offset + 4), // bottomrightlng
                cursor.getInt(offset + 5), // minzoom
                cursor.getInt(offset + 6), // maxzoom
                cursor.getInt(offset + 7), // style
                cursor.getInt(offset + 8), // percentage
                cursor.getLong(offset + 9), // downloadedSize
                cursor.getString(offset + 10), // name
                cursor.getLong(offset + 11), // cacheid
                cursor.getString(offset + 12) // UUID
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DBOfflineMap entity, int offset) {
        // Overwrites an existing instance in place, for example when greenDAO refreshes an entity
        // already held in memory. The offsets match the constructor variant above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTopleftlat(cursor.getInt(offset + 1));
        entity.setTopleftlng(cursor.getInt(offset + 2));
        entity.setBottomrightlat(cursor.getInt(offset + 3));
        entity.setBottomrightlng(cursor.getInt(offset + 4));
        entity.setMinzoom(cursor.getInt(offset + 5));
        entity.setMaxzoom(cursor.getInt(offset + 6));
        entity.setStyle(cursor.getInt(offset + 7));
        entity.setPercentage(cursor.getInt(offset + 8));
        entity.setDownloadedSize(cursor.getLong(offset + 9));
        entity.setName(cursor.getString(offset + 10));
        entity.setCacheid(cursor.getLong(offset + 11));
        entity.setUUID(cursor.getString(offset + 12));
    }


    @Override
    protected final Long updateKeyAfterInsert(DBOfflineMap entity, long rowId) {
        // Stores the generated row id on the entity. Without this, the caller's object would stay
        // keyless, and update or delete by entity would not find the row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBOfflineMap entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBOfflineMap entity) {
        // Unlike getKey, this dereferences the entity, so a null argument throws.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() and refresh on this entity type.
        return true;
    }


}
