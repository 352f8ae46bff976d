/*
 * Maps DBGroup objects to the DBGROUP table for greenDAO. It follows the same layout as the fence
 * DAO but has nullable columns and one converted field. Writes go from entity through bindValues
 * to the statement, and reads go from cursor through readEntity to an entity. Both paths pass the
 * member list through the same ListMidsConverter instance, which stores it as a single TEXT
 * column. Property ordinals, CREATE TABLE order, bind indexes and cursor offsets must stay
 * aligned, so adding a column means changing all four.
 */
package com.alvonor.talkabout.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBGroupDao extends AbstractDao<DBGroup, Long> {

    public static final String TABLENAME = "DBGROUP";

    /**
     * Properties of entity DBGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Groupid = new Property(0, Long.class, "groupid", true, "_id");
        public final static Property Owner = new Property(1, Long.class, "owner", false, "OWNER");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * Color and ShowOnMap are boxed, so an entity can leave them unset, which stores NULL;
         * ShowOnMap is kept as INTEGER 1 or 0.
         */
        public final static Property Color = new Property(3, Integer.class, "color", false, "COLOR");
        public final static Property Image = new Property(4, String.class, "image", false, "IMAGE");
        public final static Property Midslist = new Property(5, String.class, "midslist", false, "MIDSLIST");
        public final static Property ShowOnMap = new Property(6, Boolean.class, "showOnMap", false, "SHOW_ON_MAP");
    }

    /**
     * Turns the member list into the string kept in MIDSLIST and back again; one instance serves
     * every bind and read in this DAO.
     */
    private final ListMidsConverter midslistConverter = new ListMidsConverter();

    public DBGroupDao(DaoConfig config) {
        super(config);
    }
    
    public DBGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id and OWNER carry constraints; the other five columns accept NULL, which is how
        // unset fields are stored.
        db.execSQL("CREATE TABLE " + constraint + "\"DBGROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: groupid
                "\"OWNER\" INTEGER NOT NULL ," + // 1: owner
                "\"NAME\" TEXT," + // 2: name
                "\"COLOR\" INTEGER," + // 3: color
                "\"IMAGE\" TEXT," + // 4: image
                "\"MIDSLIST\" TEXT," + // 5: midslist
                "\"SHOW_ON_MAP\" INTEGER);"); // 6: showOnMap
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBGROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBGroup entity) {
        // After clearBindings every parameter is NULL, so a null field is written as SQL NULL
        // simply by skipping its bind; a null groupid likewise lets SQLite choose the key.
        stmt.clearBindings();
 
        Long groupid = entity.getGroupid();
        if (groupid != null) {
            stmt.bindLong(1, groupid);
        }
        stmt.bindLong(2, entity.getOwner());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Integer color = entity.getColor();
        if (color != null) {
            stmt.bindLong(4, color);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(5, image);
        }
 
        // The list is serialized only when present; a null list leaves MIDSLIST NULL, and reading
        // it back yields null rather than an empty list.
        List<ListMidsConverter.Mids> midslist = entity.getMidslist();
        if (midslist != null) {
            stmt.bindString(6, midslistConverter.convertToDatabaseValue(midslist));
        }
 
        Boolean showOnMap = entity.getShowOnMap();
        if (showOnMap != null) {
            // true is stored as 1 and false as 0; the readers treat any nonzero value as true.
            stmt.bindLong(7, showOnMap ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBGroup entity) {
        // Must stay identical to the DatabaseStatement overload above, since greenDAO may bind
        // through either statement type.
        stmt.clearBindings();
 
        Long groupid = entity.getGroupid();
        if (groupid != null) {
            stmt.bindLong(1, groupid);
        }
        stmt.bindLong(2, entity.getOwner());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Integer color = entity.getColor();
        if (color != null) {
            stmt.bindLong(4, color);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(5, image);
        }
 
        List<ListMidsConverter.Mids> midslist = entity.getMidslist();
        if (midslist != null) {
            stmt.bindString(6, midslistConverter.convertToDatabaseValue(midslist));
        }
 
        Boolean showOnMap = entity.getShowOnMap();
        if (showOnMap != null) {
            stmt.bindLong(7, showOnMap ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBGroup readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, so an unset field comes back as null;
        // for example, a NULL COLOR gives a null color. MIDSLIST text reaches the converter only
        // when it is not NULL, so the converter never receives a null string.
        DBGroup entity = new DBGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // groupid
            cursor.getLong(offset + 1), // owner
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // color
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // image
            cursor.isNull(offset + 5) ? null : midslistConverter.convertToEntityProperty(cursor.getString(offset + 5)), // midslist
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // showOnMap
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBGroup entity, int offset) {
        entity.setGroupid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwner(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColor(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setImage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Same conversion as the constructor form, written into an existing object instead of a
        // new one.
        entity.setMidslist(cursor.isNull(offset + 5) ? null : midslistConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setShowOnMap(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBGroup entity, long rowId) {
        // _id is the INTEGER PRIMARY KEY, so the new rowid becomes the group id that getKey,
        // update and delete then use.
        entity.setGroupid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBGroup entity) {
        if(entity != null) {
            return entity.getGroupid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBGroup entity) {
        // A null groupid means the group has no key yet.
        return entity.getGroupid() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
