/*
 * Keeps one shared greenDAO session over the "DBTALK" database and wraps the DBTalk DAO in calls
 * that catch every exception and report failure as -1, false or null. get() builds the single
 * instance on first use and, on each call, stores the application context that the broadcasts use.
 * insert, save and both delete methods send TALK_CHANGE through MethodUtil.sendBroadcast after a
 * successful write, paired with an insert, delete or shout string. updata and saveWithNoNotify
 * write without a broadcast. updateTalkMessageAndCount and clearById read a row with queryByToId,
 * change it and write it back through save.
 */
package com.alvonor.talkabout.gen;

import android.content.Context;

import com.alvonor.talkabout.utils.MethodUtil;

import java.util.List;

import org.greenrobot.greendao.query.Query;

public class DBTalkManager{
    /**
     * Public action name, sent with one of the three private strings below so a receiver can tell
     * inserts, deletes and shout updates apart.
     */
    public final static String TALK_CHANGE = "com.alvonor.talkabout.gen.talkchange";

    private final static String TALK_CHANGE_INSERT = "insert";
    private final static String TALK_CHANGE_DELETE = "delete";
    private final static String TALK_CHANGE_SHOUT = "insertshout";

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private static volatile DBTalkManager mInstance = null;
    /**
     * Static, and replaced on every get() call with the application context rather than the
     * caller's context; the broadcasts in insert, save and the delete methods read it.
     */
    private static Context mContext = null;

    private DBTalkManager(Context context) {
        // get() assigns mInstance only after this constructor returns, so when called from get()
        // the check is always true and the database is opened.
        if (mInstance == null) {
            DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, "DBTALK", null);
            mDaoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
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
        // Replaces the shared session, so every later DAO call from this class goes through the
        // new one.
        mDaoSession =  mDaoMaster.newSession();
        return mDaoSession;
    }

    /**
     * 取得DB对应的Dao，该属性名依赖于在配置中指定的entity类
     *
     * @return
     */
    private DBTalkDao getDBTalkDao() {
        // Reads the session through mInstance instead of this; both are the same object once get()
        // has run, since only get() creates an instance.
        return mInstance.getSession().getDBTalkDao();
    }

    /**
     * 实例化
     *
     * @param context
     * @return
     */
    public static DBTalkManager get(Context context) {
        mContext = context.getApplicationContext();
        // Double-checked locking. The lock makes the second check and the construction run once,
        // and the volatile mInstance is seen only once fully built.
        if (mInstance == null) {
            synchronized (DBTalkManager.class) {
                if (mInstance == null) {
                    mInstance = new DBTalkManager(mContext);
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
    public long insert(DBTalk entity) {
        // -1 stays the result when the insert throws; otherwise the row id returned by greenDAO.
        long state = -1;
        try {
            state = getDBTalkDao().insert(entity);
            // Reached only when the insert did not throw, so listeners are never told about a
            // failed write.
            MethodUtil.sendBroadcast(mContext, TALK_CHANGE, TALK_CHANGE_INSERT);
        } catch (Exception e) {
        }
        return state;
    }

    public boolean updata(DBTalk entity) {
        boolean state = false;
        try {
            getDBTalkDao().update(entity);
            state = true;
        } catch (Exception e) {
        }
        return state;
    }

    public long save(DBTalk entity) {
        long state = -1;
        try {
            // Inserts, or replaces the row that has the same key, then broadcasts "insertshout"
            // when the key equals GlobalDBConfig.SHOUT_INDEX and "insert" otherwise.
            state = getDBTalkDao().insertOrReplace(entity);
            // getId() is compared with SHOUT_INDEX. A null Long here would throw and be
            // swallowed, and the row would still have been written.
            if (GlobalDBConfig.SHOUT_INDEX == entity.getId())
                MethodUtil.sendBroadcast(mContext, TALK_CHANGE, TALK_CHANGE_SHOUT);
            else
                MethodUtil.sendBroadcast(mContext, TALK_CHANGE, TALK_CHANGE_INSERT);
        } catch (Exception e) {
        }
        return state;
    }

    /**
     * Same write as save, but no TALK_CHANGE broadcast is sent, so receivers are not told about
     * this change.
     */
    public long saveWithNoNotify(DBTalk entity) {
        long state = -1;
        try {
            state = getDBTalkDao().insertOrReplace(entity);
        } catch (Exception e) {
        }
        return state;
    }

    /**
     * 查询所有数据
     *
     * @return
     */
    public List<DBTalk> queryAll() {
        try {
            return getDBTalkDao().loadAll();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Not wrapped in try, so query errors reach the caller, unlike queryAll; rows matching the Id
     * column are returned oldest first by Time.
     */
    public List<DBTalk> queryById(String toId) {
        return getDBTalkDao().queryBuilder().
                where(DBTalkDao.Properties.Id.eq(toId)).
                orderAsc(DBTalkDao.Properties.Time).
                build().
                list();
    }

    /**
     * Converts the key with toString, so a null toId throws NullPointerException to the caller.
     */
    public List<DBTalk> queryById(Long toId) {
        return getDBTalkDao().queryBuilder().
                where(DBTalkDao.Properties.Id.eq(toId.toString())).
                orderAsc(DBTalkDao.Properties.Time).
                build().
                list();
    }

    public DBTalk queryByToId(Long toId) {
        try {
            Query<DBTalk> query = getDBTalkDao().queryBuilder().
                    where(DBTalkDao.Properties.Id.eq(toId.toString())).
                    orderAsc(DBTalkDao.Properties.Time).
                    build();
            // Each list() call runs the query again; an empty result makes get(0) throw, which the
            // catch turns into a null return. With ascending Time, the row returned is the
            // earliest one.
            if (null != query && null != query.list()) {
                return query.list().get(0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Descending Time puts the most recent conversation first; any failure returns null.
     */
    public List<DBTalk> queryAllSortByTime() {
        try {
            Query<DBTalk> query = getDBTalkDao().queryBuilder().
                    orderDesc(DBTalkDao.Properties.Time).
                    build();
            if (null != query && null != query.list()) {
                return query.list();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public boolean clearById(Long toId) {
        try {
            // Clears the text, message type and unread count, then writes with save, so a
            // TALK_CHANGE "insert" broadcast follows unless the id is the shout index.
            DBTalk talk = queryByToId(toId);
            if (null != talk) {
                talk.setMsg("");
                talk.setMessageType(0);
                talk.setUnreadCount(0);
            }
            save(talk);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * 删除所有数据
     *
     * @return
     */
    public boolean deleteAll() {
        boolean state = false;
        try {
            getDBTalkDao().deleteAll();
            state = true;
            // The broadcast is sent only after deleteAll completes without an exception.
            MethodUtil.sendBroadcast(mContext, TALK_CHANGE, TALK_CHANGE_DELETE);
        } catch (Exception e) {
        }
        return state;
    }

    /**
     * 根据Id删除
     *
     * @param key
     * @return
     */
    public boolean delete(Long key) {
        boolean state = false;
        try {
            getDBTalkDao().deleteByKey(key);
            state = true;
            MethodUtil.sendBroadcast(mContext, TALK_CHANGE, TALK_CHANGE_DELETE);
        } catch (Exception e) {
        }
        return state;
    }

    public boolean delete(DBTalk entity) {
        boolean state = false;
        try {
            getDBTalkDao().delete(entity);
            state = true;
            MethodUtil.sendBroadcast(mContext, TALK_CHANGE, TALK_CHANGE_DELETE);
        } catch (Exception e) {
        }
        return state;
    }

    public void updateTalkMessageAndCount(Context context, long lastSenderId, long oid, long time, String msg, int msgType) {
        // An existing row gets its unread count raised by one and its last message, time, type and
        // sender overwritten. Otherwise a new row starts with an unread count of 1. Both paths
        // write through save and broadcast.
        DBTalk talk = queryByToId(oid);
        if (null != talk) {
            // Example: a row with unreadCount 3 is saved with 4.
            talk.setUnreadCount(talk.getUnreadCount() + 1);
            talk.setTime(time);
            talk.setMsg(msg);
            talk.setIsSender(false);
            talk.setMessageType(msgType);
            talk.setLastSenderId(lastSenderId);
            save(talk);
        } else
            // bit 0x40 of the message type marks a group message
            save(new DBTalk(oid, msg, time, 1, msgType, ((msgType & 0x40) > 0), false, lastSenderId));
    }
}
