/*
 * Keeps one process-wide greenDAO session over a database named after the location table, with
 * queries, inserts and deletes keyed by the UUID column. get builds the instance once under a
 * class lock. Every DAO call goes through the current session, so getNewSession changes the
 * session used by all later calls.
 */
package com.alvonor.talkabout.gen;

import android.content.Context;

import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.List;

public class DBLocationManager {
    private static volatile DBLocationManager mInstance = null;

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private DBLocationManager(Context context) {
        if (mInstance == null) {
            // The table name string also serves as the database name passed to the helper, and the
            // database is opened writable once here.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DBLocationDao.TABLENAME, null);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
            mDaoSession = mDaoMaster.newSession();
        }
    }

    public static DBLocationManager get(Context context) {
        // Only the application context reaches the constructor, so the singleton does not keep an
        // Activity alive.
        Context applicationContext = context.getApplicationContext();
        // The volatile field lets this unlocked check skip the lock once an instance exists; the
        // second check inside the lock stops two threads from both constructing one.
        if (mInstance == null) {
            synchronized (DBLocationManager.class) {
                if (mInstance == null) {
                    mInstance = new DBLocationManager(applicationContext);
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

    private DBLocationDao getDBLocationDao() {
        return mInstance.getSession().getDBLocationDao();
    }

    /**
     * Rows come back in ascending _id order, which for autoincremented keys is insertion order; an
     * unknown UUID gives an empty list.
     */
    public List<DBLocation> getLocationByTrackUUID(String trackuuid) {
        List<DBLocation> list = getDBLocationDao().queryBuilder()
                .where(DBLocationDao.Properties.UUID.eq(trackuuid))
                .orderAsc(DBLocationDao.Properties._id)
                .build().list();

        return list;
    }

    public List<Position> getPositionByTrackUUID(final String uuid) {
        List<Position> positions = new ArrayList<>();
        List<DBLocation> locations = getLocationByTrackUUID(uuid);

        for (DBLocation location : locations) {
            // Each point keeps longitude, latitude and altitude in that order; the time column is
            // dropped.
            positions.add(Position.fromCoordinates(location.getLongitude(), location.getLatitude(), location.getAltitude()));
        }

        return positions;
    }

    /**
     * Stamps the point with the current wall-clock time in milliseconds; any insert failure is
     * swallowed and reported as -1.
     */
    public long insertLocation(Position location, String trackuuid) {
        DBLocation locationToInsert = new DBLocation(trackuuid, location.getLongitude(), location.getLatitude(),
                location.getAltitude(), System.currentTimeMillis());
        try {
            return getDBLocationDao().insert(locationToInsert);
        } catch (Exception e) {
        }

        return -1L;
    }

    public long insertLocation(DBLocation location) {
        try {
            return getDBLocationDao().insert(location);
        } catch (Exception e) {
        }
        return -1L;
    }

    public void deleteLocationByTrackUUID(String trackuuid) {
        List<DBLocation> list = getLocationByTrackUUID(trackuuid);
        // Deletes point by point through the DAO, one delete per stored row of the track.
        for (DBLocation l : list) {
            DBLocationDao dao = getDBLocationDao();
            dao.delete(l);
        }
    }
}
