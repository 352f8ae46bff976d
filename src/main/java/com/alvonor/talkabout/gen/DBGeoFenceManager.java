/*
 * Wraps DBGeoFenceDao in a process-wide singleton that owns one greenDAO DaoMaster and session,
 * and turns database exceptions into sentinel results: -1 for writes that return a row id, false
 * for updates and deletes, and null for queries. Callers get the instance through get, and every
 * operation then goes through the DAO of the current session. getNewSession swaps that session for
 * all later calls.
 */
package com.alvonor.talkabout.gen;

import android.content.Context;

import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class DBGeoFenceManager {

    private static volatile DBGeoFenceManager mInstance;
    private DaoSession mDaoSession;
    private DaoMaster mDaoMaster;

    /**
     * DevOpenHelper opens a database named after DBGeoFenceDao.TABLENAME, and the session created
     * here serves every call until getNewSession replaces it.
     */
    private DBGeoFenceManager(Context context) {
        if (mInstance == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DBGeoFenceDao.TABLENAME, null);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
            mDaoSession = mDaoMaster.newSession();
        }
    }

    public static DBGeoFenceManager get(Context ctx) {
        // Only the application context reaches the constructor, so the singleton keeps no
        // reference to the caller's own context.
        Context mContext = ctx.getApplicationContext();
        if (mInstance == null) {
            synchronized (DBGeoFenceManager.class) {
                if (mInstance == null) {
                    // Double-checked creation on a volatile field; the constructor's own null
                    // check is always true on this path.
                    mInstance = new DBGeoFenceManager(mContext);
                }

            }
        }
        return mInstance;

    }

    public DaoMaster getMaster() {
        return mDaoMaster;
    }

    private DaoSession getSession() {
        return mDaoSession;
    }

    public DaoSession getNewSession() {
        mDaoSession = mDaoMaster.newSession();
        return mDaoSession;
    }

    private DBGeoFenceDao getDBGeoFenceDao() {
        return mInstance.getSession().getDBGeoFenceDao();
    }

    public long insert(DBGeoFence entity) {
        try {
            // With insertOrReplace, an entity whose userId already exists overwrites that row
            // instead of failing; the new row id is returned, or -1 if SQLite threw.
            return getDBGeoFenceDao().insertOrReplace(entity);
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean update(DBGeoFence entity) {
        try {
            // A true result only means update raised no exception.
            getDBGeoFenceDao().update(entity);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public DBGeoFence queryById(Long id) {
        DBGeoFence entity = null;
        try {
            QueryBuilder<DBGeoFence> qb = getDBGeoFenceDao().queryBuilder()
                    .where(DBGeoFenceDao.Properties.UserId.eq(id))
                    .orderAsc(DBGeoFenceDao.Properties.UserId);
            Query<DBGeoFence> query = qb.build();
            // query.list() runs the query; when no row matches, the list is empty and get(0)
            // throws, and the catch turns that into a null result for an unknown id.
            if (query != null && query.list() != null) {
                entity = query.list().get(0);
            }
        } catch (Exception e) {
            entity = null;
        }
        return entity;
    }

    public long save(DBGeoFence entity) {
        try {
            return getDBGeoFenceDao().insertOrReplace(entity);
        } catch (Exception e) {
            return -1;
        }
    }

    public List<DBGeoFence> queryAll() {
        List<DBGeoFence> entity = null;
        try {
            entity = getDBGeoFenceDao().loadAll();
        } catch (Exception e) {
            // A failed read returns null rather than an empty list, so callers must tell it apart
            // from "no fences stored".
            entity = null;
        }
        return entity;

    }

    /** Returns the stored fence only when exactly one record exists. */
    public DBGeoFence query() {
        DBGeoFence entity = null;
        try {
            List<DBGeoFence> list = getDBGeoFenceDao().loadAll();
            // With two or more fences stored, this returns null rather than the first one.
            if (list != null && list.size() == 1) {
                entity = list.get(0);
            }
        } catch (Exception e) {
            entity = null;
        }
        return entity;
    }

    public boolean deleteAll() {
        try {
            getDBGeoFenceDao().deleteAll();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean delete(Long id) {
        try {
            getDBGeoFenceDao().deleteByKey(id);

            return true;
        } catch (Exception e) {
            return false;

        }
    }

    public boolean delete(DBGeoFence entity) {
        try {
            getDBGeoFenceDao().delete(entity);

            return true;
        } catch (Exception e) {
            return false;

        }
    }
}
