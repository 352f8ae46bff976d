/*
 * Wraps one greenDAO session over the member table with insert, update, save, query and delete
 * helpers that catch every exception and report failure as -1, false or null. get stores the
 * application context in a static field on every call and builds the instance once; the other
 * methods use that context for the own-id check and for broadcasts. insert, updata and the delete
 * methods send a MEMBER_CHANGE broadcast with an action code after a successful write. save uses
 * insertOrReplace without broadcasting, so the bulk location and offline updates built on it stay
 * silent unless setMembers2OfflineWithBroadcast sends one update at the end.
 */
package com.alvonor.talkabout.gen;

import android.content.Context;
import android.util.Log;

import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.List;

import org.greenrobot.greendao.query.Query;

public class DBMemberManager {
    private static final String TAG = "DBMemberManager";
    /**
     * Broadcast action sent after member writes; the codes below tell listeners whether the change
     * was an insert (1), delete (2) or update (3).
     */
    public static final String MEMBER_CHANGE = "com.alvonor.talkabout.gen." + "memberchange";
    private static final int MEMBER_CHANGE_INSERT = 1;
    private static final int MEMBER_CHANGE_DELETE = 2;
    private static final int MEMBER_CHANGE_UPDATE = 3;
    private static Context mContext;
    private static volatile DBMemberManager mInstance = null;

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private DBMemberManager(final Context context) {
        if (mInstance == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DBMemberDao.TABLENAME, null);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
            mDaoSession = mDaoMaster.newSession();
        }
    }

    public static DBMemberManager get(Context context) {
        // Set on every call, so later methods use the application context from the most recent
        // caller.
        mContext = context.getApplicationContext();
        if (mInstance == null) {
            synchronized (DBMemberManager.class) {
                if (mInstance == null) {
                    mInstance = new DBMemberManager(mContext);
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

    private DBMemberDao getDBMemberDao() {
        // Goes through the singleton's current session, so a session swapped in by getNewSession
        // is used from then on.
        return mInstance.getSession().getDBMemberDao();
    }

    public long insert(DBMember member) {
        if (member == null) {
            return -1L;
        }
        // A member whose id equals the user id held by SPUtils is refused with -1, and nothing is
        // written or broadcast.
        if (member.getUserid() == SPUtils.getKeyUserId(mContext)) {
            Log.i(TAG, "insert: yourself!");
            return -1L;
        }
        try {
            // The broadcast follows only a successful insert; a failed insert, e.g. one with an
            // existing userid, lands in the catch and returns -1 without a broadcast.
            long ret = getDBMemberDao().insert(member);
            MethodUtil.sendBroadcast(mContext, MEMBER_CHANGE, MEMBER_CHANGE_INSERT);
            return ret;
        } catch (Exception e) {
        }
        return -1L;
    }

    public boolean updata(DBMember member) {
        try {
            getDBMemberDao().update(member);
            // The update broadcast carries the member's id as a string so listeners can refresh
            // just that member.
            MethodUtil.sendBroadcast(mContext, MEMBER_CHANGE, MEMBER_CHANGE_UPDATE, String.valueOf(member.getUserid()));
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public long save(DBMember member) {
        if (member == null) {
            return -1L;
        }
        Log.d(TAG, "save: member id" + member.getUserid());
        if (member.getUserid() == SPUtils.getKeyUserId(mContext)) {
            Log.i(TAG, "save: yourself!");
            return -1L;
        }
        try {
            // insertOrReplace overwrites an existing row with the same userid instead of failing,
            // and no broadcast is sent.
            return getDBMemberDao().insertOrReplace(member);
        } catch (Exception e) {
            Log.d(TAG, "save: e[" + e + "]");
        }
        return -1L;
    }

    public List<DBMember> queryAll() {
        List<DBMember> list = null;
        try {
            // Returns null, not an empty list, when loading fails, so callers must handle both.
            list = getDBMemberDao().loadAll();
        } catch (Exception e) {
        }
        return list;
    }

    public List<DBMember> queryById(Long userId) {
        List<DBMember> list = null;
        try {
            // Userid is the primary key, so this list holds at most one member, and the sort has
            // no effect on order.
            list = getDBMemberDao().queryBuilder()
                    .where(DBMemberDao.Properties.Userid.eq(userId))
                    .orderAsc(DBMemberDao.Properties.Userid)
                    .build().list();
        } catch (Exception e) {
        }

        return list;
    }

    public DBMember queryByMemberId(Long userId) {
        try {
            Query<DBMember> query = getDBMemberDao().queryBuilder()
                    .where(DBMemberDao.Properties.Userid.eq(userId))
                    .orderAsc(DBMemberDao.Properties.Userid)
                    .build();

            // An empty result makes get(0) below throw IndexOutOfBoundsException, which the catch
            // turns into null, so null means either no such member or a query failure.
            if (query == null || query.list() == null) {
                return null;
            }

            return query.list().get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean deleteAll() {
        try {
            getDBMemberDao().deleteAll();
            MethodUtil.sendBroadcast(mContext, MEMBER_CHANGE, MEMBER_CHANGE_DELETE);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean delete(Long id) {
        try {
            // Deleting an id that has no row is not an error here and still sends a delete
            // broadcast.
            getDBMemberDao().deleteByKey(id);
            MethodUtil.sendBroadcast(mContext, MEMBER_CHANGE, MEMBER_CHANGE_DELETE);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean delete(DBMember member) {
        try {
            getDBMemberDao().delete(member);
            MethodUtil.sendBroadcast(mContext, MEMBER_CHANGE, MEMBER_CHANGE_DELETE);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public void updateMembersLocation(long userId, int lat, int lng, boolean onlineStatus) {
        // Ids of zero or below return at once without touching the database.
        if (userId <= 0) {
            return;
        }

        try {
            List<DBMember> members = queryById(userId);
            if (members == null) {
                return;
            }
            for (DBMember member : members) {
                member.setLat(lat);
                member.setLng(lng);
                member.setOnLine(onlineStatus);
                // Saved through insertOrReplace, so no per-member broadcast is sent; r is -1 if
                // the save failed.
                long r = save(member);

                Log.i(TAG, "member: " + member.getUserid() + " - " + r);
            }
        } catch (Exception e) {

        }
    }

    public void setMembers2OfflineWithOutBroadcast(){
        try {
            List<DBMember> members = queryAll();
            if (members == null) {
                return;
            }
            for (DBMember member : members) {
                member.setOnLine(false);
                // save catches its own errors, so a failed member is logged with -1 and the loop
                // goes on to the rest.
                long r = save(member);

                Log.i(TAG, "member: " + member.getUserid() + " - " + r);
            }
        } catch (Exception e) {

        }

    }

    public void setMembers2OfflineWithBroadcast() {
        setMembers2OfflineWithOutBroadcast();
        // One update broadcast without a member id covers the whole batch, and it is sent even if
        // some saves failed.
        MethodUtil.sendBroadcast(mContext, MEMBER_CHANGE, MEMBER_CHANGE_UPDATE);
    }
}
