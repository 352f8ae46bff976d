/*
 * Keeps one shared greenDAO session over the "DBTRACK" database and wraps the DBTrack DAO in calls
 * that catch exceptions and return -1, false or null. get() creates the single instance with
 * double-checked locking on the volatile field; the context is used only on that first call.
 * saveNLists writes a batch in one transaction and does not catch errors. No method broadcasts
 * changes.
 */
package com.alvonor.talkabout.gen;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.WhereCondition;

public class DBTrackManager {
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private static final String TAG = "DBTrackManager";
    private static volatile DBTrackManager mInstance = null;

    private DBTrackManager(Context context) {
        // get() assigns mInstance only after this returns, so the check is true when called from
        // there.
        if (mInstance == null) {
            // 配置数据库
            DaoMaster.DevOpenHelper mHelper = new DaoMaster.DevOpenHelper(context, "DBTRACK", null);
            mDaoMaster = new DaoMaster(mHelper.getWritableDatabase());
            mDaoSession = mDaoMaster.newSession();
        }
    }

    /**
     * 取得DaoMaster
     *
     * @return
     */
    public DaoMaster getMaster() {
        return mDaoMaster;
    }

    /**
     * 取得DaoSession
     *
     * @return
     */
    private DaoSession getSession() {
        return mDaoSession;
    }

    public DaoSession getNewSession() {
        // Replaces the shared session; all later DAO calls in this class use the new one.
        mDaoSession =  mDaoMaster.newSession();
        return mDaoSession;
    }

    /**
     * 取得DB对应的Dao，该属性名依赖于在配置中指定的entity类
     *
     * @return
     */
    private DBTrackDao getDBTrackDao() {
        // Goes through mInstance, the same object as this once get() has run.
        DaoSession daoSession = mInstance.getSession();
        return daoSession.getDBTrackDao();
    }

    /**
     * 实例化
     *
     * @param context
     * @return
     */
    public static DBTrackManager get(Context context) {
        // The application context is passed on so the open database helper does not hold the
        // caller's context.
        context = context.getApplicationContext();

        if (mInstance == null) {
            synchronized (DBTrackManager.class) {
                if (mInstance == null) {
                    mInstance = new DBTrackManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 插入数据
     *
     * @param entity
     */
    public long insert(DBTrack entity) {
        long state = -1;
        try {
            state = getDBTrackDao().insert(entity);
        } catch (Exception e) {
        }
        return state;
    }

    public boolean update(DBTrack entity) {
        boolean state = false;
        try {
            getDBTrackDao().update(entity);
            state = true;
        } catch (Exception e) {
        }
        return state;
    }

    public long save(DBTrack entity) {
        long state = -1;
        try {
            state = getDBTrackDao().insertOrReplace(entity);
        } catch (Exception e) {
        }
        return state;
    }

    /**
     * 查询所有数据
     *
     * @return
     */
    public List<DBTrack> queryAll() {
        try {
            return getDBTrackDao().loadAll();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * selection is a where clause with one ? placeholder, such as "NAME = ?"; selectionArg is bound
     * to it as a parameter.
     */
    public List<DBTrack> queryBy(String selection , String selectionArg) {
        try {
            // Results are ordered by ascending _id; any error, including a malformed selection,
            // yields null.
            return getDBTrackDao().queryBuilder().
                    where(new WhereCondition.StringCondition(selection, selectionArg)).
                    orderAsc(DBTrackDao.Properties._id).
                    build().
                    list();
        } catch (Exception e) {
            return null;
        }
    }

    public DBTrack queryByTrackId(long id) {
        DBTrack track = null;
        try {
            Query<DBTrack> query = getDBTrackDao().queryBuilder().
                    where(DBTrackDao.Properties._id.eq(id)).
                    orderAsc(DBTrackDao.Properties._id).
                    build();
            // An empty result makes get(0) throw; the exception is caught without logging and null
            // is returned.
            if (null != query && null != query.list()) {
                track = query.list().get(0);
            }
        } catch (Exception e) {
        }
        return track;
    }

    public DBTrack queryByTrackUUID(String uuid) {
        DBTrack track = null;
        try {
            // No ordering is set, so if several rows share a UUID the one returned is whichever
            // SQLite lists first.
            Query<DBTrack> query = getDBTrackDao().queryBuilder().
                    where(DBTrackDao.Properties.UUID.eq(uuid)).
                    build();
            if (null != query && null != query.list()) {
                track = query.list().get(0);
            }
        } catch (Exception e) {
            // Includes the index error raised when no row has this UUID.
            Log.d(TAG, "queryByTrackUUID: e " + e);
        }
        return track;
    }

    public void saveNLists(List<DBTrack> tracks) {
        // Null or empty input returns without opening a transaction.
        if (tracks==null||tracks.isEmpty()){
            return;
        }
        // runInTx commits all rows together. An exception in the loop rolls the batch back and
        // reaches the caller, because this method has no catch.
        getDBTrackDao().getSession().runInTx(() -> {
            for (int i=0; i<tracks.size(); i++) {
                DBTrack track = tracks.get(i);
                // Each row is inserted, or replaces the stored row with the same key.
                getDBTrackDao().insertOrReplace(track);

            }
        });
    }

    public boolean deleteAll() {
        boolean state = false;
        try {
            getDBTrackDao().deleteAll();
            state = true;
        } catch (Exception e) {
        }
        return state;
    }

    public boolean delete(Long key) {
        boolean state = false;
        try {
            getDBTrackDao().deleteByKey(key);
            state = true;
        } catch (Exception e) {
        }
        return state;
    }

    public boolean delete(DBTrack entity) {
        boolean state = false;
        try {
            getDBTrackDao().delete(entity);
            state = true;
        } catch (Exception e) {
        }
        return state;
    }
}
