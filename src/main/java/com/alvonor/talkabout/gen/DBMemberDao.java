/*
 * Maps DBMember objects to and from the DBMEMBER table for greenDAO. The static methods create or
 * drop the table, the bindValues overloads copy an entity into a statement, and the readEntity
 * overloads copy a cursor row back. The userid field is stored in the _id column and is the key,
 * so readKey, getKey, hasKey and updateKeyAfterInsert all work on that one value. Every column is
 * nullable and every field is boxed, so a null field becomes an unbound NULL parameter and a NULL
 * column becomes null again on read. The ten column positions are shared by the DDL, the bind
 * indices (one higher), the cursor offsets and the Properties ordinals.
 */
package com.alvonor.talkabout.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBMemberDao extends AbstractDao<DBMember, Long> {

    public static final String TABLENAME = "DBMEMBER";

    public DBMemberDao(DaoConfig config) {
        super(config);
    }
    
    public DBMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is SQLite's rowid: a member
        // inserted with a null userid gets a generated id, and the id of a deleted row can be
        // given out again. SHOW_ON_MAP and ON_LINE are INTEGER columns holding 1 or 0 for the
        // Boolean fields.
        db.execSQL("CREATE TABLE " + constraint + "\"DBMEMBER\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: userid
                "\"NAME\" TEXT," + // 1: name
                "\"COLOR\" INTEGER," + // 2: color
                "\"IMAGE\" TEXT," + // 3: image
                "\"LAT\" INTEGER," + // 4: lat
                "\"LNG\" INTEGER," + // 5: lng
                "\"NUMBER_TYPE\" INTEGER," + // 6: numberType
                "\"SHOW_ON_MAP\" INTEGER," + // 7: showOnMap
                "\"ADDRESS_UPDATE_TIME\" INTEGER," + // 8: addressUpdateTime
                "\"ON_LINE\" INTEGER);"); // 9: onLine
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBMEMBER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBMember entity) {
        // Clearing first matters because every field here is optional; without it, a null field
        // would leave the previous entity's value bound at that index.
        stmt.clearBindings();
 
        Long userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(1, userid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer color = entity.getColor();
        if (color != null) {
            // Integer fields are widened to long, since the statement offers only a long setter
            // for integer values.
            stmt.bindLong(3, color);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(4, image);
        }
 
        Integer lat = entity.getLat();
        if (lat != null) {
            stmt.bindLong(5, lat);
        }
 
        Integer lng = entity.getLng();
        if (lng != null) {
            stmt.bindLong(6, lng);
        }
 
        Integer numberType = entity.getNumberType();
        if (numberType != null) {
            stmt.bindLong(7, numberType);
        }
 
        Boolean showOnMap = entity.getShowOnMap();
        if (showOnMap != null) {
            // Booleans are stored as 1 or 0, and a null Boolean stays unbound and is written as
            // NULL, so all three states survive a round trip.
            stmt.bindLong(8, showOnMap ? 1L: 0L);
        }
 
        Long addressUpdateTime = entity.getAddressUpdateTime();
        if (addressUpdateTime != null) {
            stmt.bindLong(9, addressUpdateTime);
        }
 
        Boolean onLine = entity.getOnLine();
        if (onLine != null) {
            stmt.bindLong(10, onLine ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBMember entity) {
        // Mirror of the DatabaseStatement overload for a raw Android SQLiteStatement; any change
        // to one must be copied into the other.
        stmt.clearBindings();
 
        Long userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(1, userid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer color = entity.getColor();
        if (color != null) {
            stmt.bindLong(3, color);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(4, image);
        }
 
        Integer lat = entity.getLat();
        if (lat != null) {
            stmt.bindLong(5, lat);
        }
 
        Integer lng = entity.getLng();
        if (lng != null) {
            stmt.bindLong(6, lng);
        }
 
        Integer numberType = entity.getNumberType();
        if (numberType != null) {
            stmt.bindLong(7, numberType);
        }
 
        Boolean showOnMap = entity.getShowOnMap();
        if (showOnMap != null) {
            stmt.bindLong(8, showOnMap ? 1L: 0L);
        }
 
        Long addressUpdateTime = entity.getAddressUpdateTime();
        if (addressUpdateTime != null) {
            stmt.bindLong(9, addressUpdateTime);
        }
 
        Boolean onLine = entity.getOnLine();
        if (onLine != null) {
            stmt.bindLong(10, onLine ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at offset + 0; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBMember readEntity(Cursor cursor, int offset) {
        // Ten columns are read starting at offset; with offset 3, e.g. when other columns come
        // first in a joined cursor, userid comes from column 3 and onLine from column 12.
        DBMember entity = new DBMember(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // color
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // image
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // lat
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // lng
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // numberType
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // showOnMap
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // addressUpdateTime
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // onLine
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBMember entity, int offset) {
        // Overwrites every field of the given entity, setting a field to null when its column is
        // NULL.
        entity.setUserid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLat(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLng(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setNumberType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        // Any non-zero stored value reads back as true, 0 as false, and NULL as null.
        entity.setShowOnMap(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setAddressUpdateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setOnLine(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBMember entity, long rowId) {
        // Writes the assigned rowid into userid, e.g. 17, so the object can be updated or deleted
        // by key afterwards.
        entity.setUserid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBMember entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getUserid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBMember entity) {
        // A member whose userid is null counts as not yet stored.
        return entity.getUserid() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity DBMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Userid is the key property but maps to the column _id, so conditions on it compare the
         * _id column.
         */
        public final static Property Userid = new Property(0, Long.class, "userid", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Color = new Property(2, Integer.class, "color", false, "COLOR");
        public final static Property Image = new Property(3, String.class, "image", false, "IMAGE");
        public final static Property Lat = new Property(4, Integer.class, "lat", false, "LAT");
        public final static Property Lng = new Property(5, Integer.class, "lng", false, "LNG");
        public final static Property NumberType = new Property(6, Integer.class, "numberType", false, "NUMBER_TYPE");
        public final static Property ShowOnMap = new Property(7, Boolean.class, "showOnMap", false, "SHOW_ON_MAP");
        public final static Property AddressUpdateTime = new Property(8, Long.class, "addressUpdateTime", false, "ADDRESS_UPDATE_TIME");
        public final static Property OnLine = new Property(9, Boolean.class, "onLine", false, "ON_LINE");
    }

}
