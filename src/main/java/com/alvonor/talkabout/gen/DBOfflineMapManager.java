/*
 * Provides a process-wide singleton that opens the offline map database through greenDAO and
 * offers insert, update, delete and query helpers over DBOfflineMapDao. Every DAO call goes
 * through the singleton's current DaoSession, which getNewSession can replace. Most methods catch
 * exceptions and return -1, false or null instead. queryByName and saveNLists let exceptions
 * propagate. A successful updata also sends the OFFLINEMAP_CHANGE broadcast so listeners can
 * reload.
 */
package com.alvonor.talkabout.gen;

import android.content.Context;
import android.util.Log;

import com.alvonor.talkabout.utils.MethodUtil;

import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class DBOfflineMapManager {
    /**
     * Action string passed to MethodUtil.sendBroadcast after each successful updata, with
     * OFFLINEMAP_UPDATE as the accompanying value.
     */
    public final static String OFFLINEMAP_CHANGE = "com.alvonor.talkabout.gen.offlinemapchange";
    private final static int OFFLINEMAP_UPDATE= 1;

    private Context mContext;
    private DaoSession mDaoSession;
    private DaoMaster mDaoMaster;
    private static volatile DBOfflineMapManager mInstance;


    /**
     * Keeps the application context, so the singleton does not hold on to the caller's activity.
     * Only get calls this, and only while mInstance is still null, so the database is opened once.
     */
    private DBOfflineMapManager(Context context) {
        mContext = context.getApplicationContext();
        if (mInstance == null) {
            // The table name doubles as the database file name. DevOpenHelper drops and recreates
            // all tables when the schema version rises, so stored maps are lost on upgrade.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mContext, DBOfflineMapDao.TABLENAME, null);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
            mDaoSession = mDaoMaster.newSession();
        }
    }

    public static DBOfflineMapManager get(Context context) {

        // Double-checked locking. The volatile field ensures other threads see a fully constructed
        // instance after the unsynchronized first check.
        if (mInstance == null) {
            synchronized (DBOfflineMapManager.class) {
                if (mInstance == null) {
                    mInstance = new DBOfflineMapManager(context);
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

    /**
     * Replaces the shared session. Later DAO calls from every caller use the new one, and entities
     * cached by the old session are not shared with it.
     */
    public DaoSession getNewSession() {
        mDaoSession = mDaoMaster.newSession();
        return mDaoSession;
    }

    private DBOfflineMapDao getDBOfflineMapDao() {
        // Reaches the DAO through mInstance rather than this. That is equivalent, because the only
        // instance ever created is mInstance.
        return mInstance.getSession().getDBOfflineMapDao();
    }

    /**
     *
     * @param dbOfflineMap 下載離線地圖信息類的數據
     * @return row ID of the newly inserted entity, or -1 if an error occurred
     */
    public long insert(DBOfflineMap dbOfflineMap) {
        // On success the DAO also sets the entity's _id to the returned row id. Any failure, such
        // as a null non-key field or a clashing _id, returns -1.
        try {
            return getDBOfflineMapDao().insert(dbOfflineMap);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Updates the row whose _id matches. The broadcast and log run only after the update succeeds,
     * and a failure returns false without broadcasting.
     */
    public boolean updata(DBOfflineMap dbOfflineMap) {
        try {
            getDBOfflineMapDao().update(dbOfflineMap);
            MethodUtil.sendBroadcast(mContext,OFFLINEMAP_CHANGE,OFFLINEMAP_UPDATE);
            Log.i("DBOfflineMapManager","updata: offlinemap");
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * insertOrReplace overwrites the row when _id is set and already exists. Otherwise it adds a
     * row. Both paths return the row id.
     */
    public long save(DBOfflineMap dbOfflineMap) {
        try {
            return getDBOfflineMapDao().insertOrReplace(dbOfflineMap);
        } catch (Exception e) {
            return -1;
        }
    }

    /*Returns the last not download map or null if no map exists.*/
    public DBOfflineMap queryLastUnDownloadedMap() {
        // Picks the highest _id among rows with percentage below 100. For example, rows 3 (100), 5
        // (40) and 7 (100) yield row 5.
        QueryBuilder<DBOfflineMap> queryBuilder = getDBOfflineMapDao().queryBuilder();
        queryBuilder.where(DBOfflineMapDao.Properties.Percentage.lt(100));
        queryBuilder.orderDesc(DBOfflineMapDao.Properties._id).limit(1);
        Query<DBOfflineMap> unique = queryBuilder.build();
        List<DBOfflineMap> list = unique.list();
        // limit(1) allows at most one row, so anything other than exactly one means no unfinished
        // map.
        if (list != null && list.size() == 1) {
            return list.get(0);

        }
        return null;

    }

    public List<DBOfflineMap> queryAll() {
        try {
            // Returns an empty list for an empty table, and null only when loading fails.
            return getDBOfflineMapDao().loadAll();
        } catch (Exception e) {
            return null;
        }

    }


    /**
     * Not wrapped in try, so query errors reach the caller. Matches come back oldest _id first.
     */
    public List<DBOfflineMap> queryByName(final String name) {
        QueryBuilder<DBOfflineMap> queryBuilder = getDBOfflineMapDao().queryBuilder();
        queryBuilder.where(DBOfflineMapDao.Properties.Name.eq(name));
        queryBuilder.orderAsc(DBOfflineMapDao.Properties._id);
        Query<DBOfflineMap> build = queryBuilder.build();
        return build.list();
    }
    /**
     * 查询该缓存id生成的离线地图
     *
     * @param cacheid 缓存id
     * @return 该缓存id生成的离线地图
     */
    public List<DBOfflineMap> queryByCacheid(Long cacheid) {
        // Returns matches in ascending _id order. null means the query failed, while no match
        // gives an empty list.
        Query<DBOfflineMap> build = null;
        try {
            QueryBuilder<DBOfflineMap> queryBuilder = getDBOfflineMapDao().queryBuilder();
            queryBuilder.where(DBOfflineMapDao.Properties.Cacheid.eq(cacheid));
            queryBuilder.orderAsc(DBOfflineMapDao.Properties._id);
            build = queryBuilder.build();
            if (build != null) {
                return build.list();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 查询该缓存id对应的离线地图类
     *
     * @param cacheid 缓存id
     * @return 该缓存id对应的离线地图类
     */
    public DBOfflineMap queryMapByCacheid(Long cacheid) {
        try {
            QueryBuilder<DBOfflineMap> queryBuilder = getDBOfflineMapDao().queryBuilder();
            queryBuilder.where(DBOfflineMapDao.Properties.Cacheid.eq(cacheid));
            queryBuilder.orderAsc(DBOfflineMapDao.Properties._id);
            Query<DBOfflineMap> build = queryBuilder.build();
            // With no match, list() is empty and get(0) throws. The catch turns that into null, so
            // null covers both "no match" and "error".
            if (build != null && build.list() != null) {
                return build.list().get(0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 查询该id对应的离线地图类
     *
     * @param id 离线地图类id
     * @return 该id对应的离线地图类
     */
    public DBOfflineMap queryMapByid(Long id) {
        try {
            QueryBuilder<DBOfflineMap> queryBuilder = getDBOfflineMapDao().queryBuilder();
            // Looks up by primary key. At most one row can match.
            queryBuilder.where(DBOfflineMapDao.Properties._id.eq(id));
            queryBuilder.orderAsc(DBOfflineMapDao.Properties._id);
            Query<DBOfflineMap> build = queryBuilder.build();
            if (build != null && build.list() != null) {
                return build.list().get(0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public void saveNLists(final List<DBOfflineMap> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // runInTx commits all rows together. If one insertOrReplace throws, the whole batch rolls
        // back and the exception reaches the caller.
        getDBOfflineMapDao().getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    DBOfflineMap offlineMap = items.get(i);
                    getDBOfflineMapDao().insertOrReplace(offlineMap);
                }
            }
        });
    }

    public boolean deleteAll() {
        try {
            getDBOfflineMapDao().deleteAll();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean delete(Long id) {

        try {
            // Deleting a key with no row removes nothing and still returns true. Only an exception
            // gives false.
            getDBOfflineMapDao().deleteByKey(id);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public boolean delete(DBOfflineMap dbOfflineMap) {
        try {
            // Deletes by the entity's _id. An entity without a key makes greenDAO throw, which
            // returns false.
            getDBOfflineMapDao().delete(dbOfflineMap);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public DBOfflineMap queryMapByUUID(String uuid) {
        try {
            QueryBuilder<DBOfflineMap> queryBuilder = getDBOfflineMapDao().queryBuilder();
            // There is no ordering, so with duplicate UUIDs the row returned is whichever SQLite
            // yields first.
            queryBuilder.where(DBOfflineMapDao.Properties.UUID.eq(uuid));
            Query<DBOfflineMap> build = queryBuilder.build();
            if (build != null && build.list() != null) {
                return build.list().get(0);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
