/*
 * Keeps one process-wide greenDAO connection to a database named "DBWAYPOINT" and wraps the
 * waypoint DAO with insert, save, query and delete helpers. get() builds the singleton once from
 * the application context, which opens the database and a first session. Every helper then reaches
 * the DAO through that singleton's current session. Most helpers catch any exception and report
 * failure as -1, false or null, while queryBy and saveNLists let exceptions reach the caller.
 * setIsShowOnMap builds on queryAll and update to keep a single name shown on the map.
 */
package com.alvonor.talkabout.gen;

import android.content.Context;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class DBWaypointManager {

    static private volatile DBWaypointManager mInstance;
    private DaoSession mDaoSession;
    private DaoMaster mDaoMaster;

    private List<DBWaypoint> mIsShowOnMap;

    private DBWaypointManager(Context context) {
        if (mInstance == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "DBWAYPOINT", null);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
            mDaoSession = mDaoMaster.newSession();
        }
    }

    public static DBWaypointManager get(Context context) {
        // The application context is held instead of the caller's, so the long-lived singleton
        // does not keep an Activity alive.
        Context ctx = context.getApplicationContext();
        if (mInstance == null) {
            // Double-checked locking: the volatile field makes the fully built instance visible to
            // other threads, and the second check stops two threads that both saw null from each
            // opening the database.
            synchronized (DBWaypointManager.class) {
                if (mInstance == null) {
                    mInstance = new DBWaypointManager(ctx);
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
     * Replaces the session that every later helper uses, so entities cached by the old session's
     * identity scope are no longer returned.
     */
    public DaoSession getNewSession() {
        mDaoSession = mDaoMaster.newSession();
        return mDaoSession;
    }

    private DBWaypointDao getDBWaypointDao() {
        return mInstance.getSession().getDBWaypointDao();
    }

    public long insert(DBWaypoint wp) {
        try {
            return getDBWaypointDao().insert(wp);
        } catch (Exception e) {

        }
        return -1;
    }

    private boolean updata(DBWaypoint wp) {
        try {
            getDBWaypointDao().update(wp);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public long save(DBWaypoint wp) {
        try {
            return getDBWaypointDao().insertOrReplace(wp);
        } catch (Exception e) {

        }
        return -1;
    }

    public List<DBWaypoint> queryAll() {
        try {
            return getDBWaypointDao().loadAll();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * selection is a where clause with one ? placeholder, such as "NAME = ?"; selectionArg is bound
     * to it as a parameter.
     */
    public List<DBWaypoint> queryBy(String selection, String selectionArg) {
        return getDBWaypointDao()
                .queryBuilder()
                .where(new WhereCondition.StringCondition(selection, selectionArg))
                .orderAsc(com.alvonor.talkabout.gen.DBWaypointDao.Properties._id)
                .build().list();
    }

    /**
     * All rows go through insertOrReplace inside one transaction; if any of them throws, nothing
     * is committed and the exception reaches the caller.
     */
    public void saveNLists(final List<DBWaypoint> list) {
        if (list == null || list.isEmpty()) return;
        getDBWaypointDao().getSession().runInTx(() -> {
            for (int i = 0; i < list.size(); i++) {
                DBWaypoint item = list.get(i);
                getDBWaypointDao().insertOrReplace(item);
            }
        });
    }

    public boolean deleteAll() {
        try {
            getDBWaypointDao().deleteAll();
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public boolean delete(Long key) {
        try {
            getDBWaypointDao().deleteByKey(key);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public boolean delete(DBWaypoint wp) {
        try {
            getDBWaypointDao().delete(wp);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Does nothing when item is already flagged as shown or the table can't be read. Otherwise
     * every row with item's name is set to shown and every other shown row is cleared. For
     * example, rows A (shown), B and C with item B end as B shown, A cleared and C unchanged.
     */
    public void setIsShowOnMap(DBWaypoint item) {
        List<DBWaypoint> all = queryAll();
        if (all != null && !item.getIsShow()) {
            for (DBWaypoint waypoint : all) {
                if (waypoint.getName().equals(item.getName())) {
                    waypoint.setIsShow(true);
                    updata(waypoint);
                } else {
                    if(waypoint.getIsShow()){
                      waypoint.setIsShow(false);
                      updata(waypoint);
                    }
                }

            }
        }
    }
}
