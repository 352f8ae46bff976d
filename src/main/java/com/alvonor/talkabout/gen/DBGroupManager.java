/*
 * Stores groups through a singleton wrapper around DBGroupDao and reports each successful change
 * by calling MethodUtil.sendBroadcast with the GROUP_CHANGE action and an insert, update or delete
 * code. get keeps the application context in a static field, which the broadcasts and the group
 * helpers reuse. Failures are swallowed into -1, false or null. On top of plain storage, it finds
 * a group by the low 32 bits of its id, edits the member list held in each group, and creates
 * groups with a default name and color.
 */
package com.alvonor.talkabout.gen;

import android.content.Context;
import android.util.Log;

import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class DBGroupManager {
    /**
     * Change codes sent with GROUP_CHANGE; save sends the insert code whether it added a row or
     * replaced one.
     */
    private static final int GROUP_CHANGE_INSERT = 1;
    private static final int GROUP_CHANGE_UPDATE = 2;
    private static final int GROUP_CHANGE_DELETE = 3;
    public static final String GROUP_CHANGE = "com.alvonor.talkabout.gen.groupchange";

    private static volatile DBGroupManager mInstance;
    private DaoSession mDaoSession;
    private DaoMaster mDaoMaster;
    /**
     * Overwritten with the latest caller's application context on every get; it is static so the
     * helpers can pass it back to get.
     */
    private static Context mContext;

    /**
     * Opens a database named after DBGroupDao.TABLENAME and one session that every method uses
     * until getNewSession replaces it.
     */
    private DBGroupManager(Context ctx) {
        if (mInstance == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ctx, DBGroupDao.TABLENAME, null);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
            mDaoSession = mDaoMaster.newSession();
        }
    }

    public static DBGroupManager get(Context ctx) {
        mContext = ctx.getApplicationContext();
        if (mInstance == null) {
            synchronized (DBGroupManager.class) {
                if (mInstance == null) {
                    mInstance = new DBGroupManager(mContext);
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

    private DBGroupDao getDBGroupDao() {
        return mInstance.getSession().getDBGroupDao();
    }

    public long insert(DBGroup entity) {
        try {
            // This is a plain insert, unlike save: a groupid that already exists makes SQLite
            // throw, so the method returns -1 and sends no broadcast.
            long ret = getDBGroupDao().insert(entity);
            MethodUtil.sendBroadcast(mContext, GROUP_CHANGE, GROUP_CHANGE_INSERT);
            return ret;
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean updata(DBGroup entity) {
        try {
            getDBGroupDao().update(entity);
            // The broadcast comes after the write, so it is sent only when update did not throw.
            MethodUtil.sendBroadcast(mContext, GROUP_CHANGE, GROUP_CHANGE_UPDATE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public long save(DBGroup entity) {
        try {
            long ret = getDBGroupDao().insertOrReplace(entity);
            MethodUtil.sendBroadcast(mContext, GROUP_CHANGE, GROUP_CHANGE_INSERT);
            return ret;
        } catch (Exception e) {
            Log.i("DBGroupManager", "save: "+ e);
            return -1;
        }
    }

    public List<DBGroup> queryAll() {
        // This empty list is replaced by whatever loadAll returns, and a failed load yields null,
        // never an empty list.
        List<DBGroup> entity = new ArrayList<>();
        try {
            entity = getDBGroupDao().loadAll();
        } catch (Exception e) {
            Log.i("DBGroupManager", "queryAll: e:" + e);
            entity = null;
        }
        return entity;
    }

    public DBGroup queryByGroupId(Long groupid) {
        DBGroup entity = null;
        try {
            QueryBuilder<DBGroup> qb = getDBGroupDao().queryBuilder()
                    .where(DBGroupDao.Properties.Groupid.eq(groupid))
                    .orderAsc(DBGroupDao.Properties.Groupid);
            Query<DBGroup> query = qb.build();
            // Each query.list() call runs the query again, up to three times here; the size check
            // keeps get(0) from throwing on an unknown id.
            if (query != null && query.list() != null && query.list().size() > 0) {
                entity = query.list().get(0);
            } else {
                entity = null;
            }
        } catch (Exception e) {
            Log.e("DBGroupManager", "queryByGroupId: e/" + e);
            entity = null;
        }
        return entity;
    }


    public long getOwnerByMessageId(int messageIdShort){
        long owner = -1;
        try {
            QueryBuilder<DBGroup> qb = getDBGroupDao().queryBuilder()
                    .orderAsc(DBGroupDao.Properties.Groupid);
            Query<DBGroup> query = qb.build();
            if(query == null){
                return owner;
            }
            for (DBGroup group:query.list()){
                // ~0 is the int -1, which widens to a long with all 64 bits set, so the mask keeps
                // the whole id and the int cast is what drops the high half; for example, id
                // 0x100000005 becomes 5 and matches a messageIdShort of 5.
                int messageidshort = ~0;
                Log.i("DBGroup", "owner:"+ Long.toHexString(group.getGroupid())+ " messageId:"+
                        Integer.toHexString(messageIdShort) + " "+
                        group.getGroupid()  + " " + messageIdShort);

                // compare the low 32 bits of the group id with the message id
                messageidshort = (int)(group.getGroupid() & messageidshort);
                if(messageidshort == messageIdShort){
                    // The first match in ascending id order wins; if nothing matches, or an
                    // exception occurs first, -1 is returned.
                    owner = group.getGroupid();
                    break;
                }
            }
        }catch (Exception e){
        }
        return owner;
    }

    public long updateGroupMemberStatus(Long groupid, Long mid) {
        try {
            QueryBuilder<DBGroup> qb = getDBGroupDao().queryBuilder()
                    .where(DBGroupDao.Properties.Groupid.eq(groupid))
                    .orderAsc(DBGroupDao.Properties.Groupid);
            Query<DBGroup> query = qb.build();
            if (query == null) {
                return -1;
            }
            for (DBGroup group : query.list()) {
                List<ListMidsConverter.Mids> midsList = group.getMidslist();
                boolean isContain = false;
                // Every entry with this member id is set to status 1, duplicates included; only
                // groups that contain the member are saved, and each save sends its own broadcast.
                for (ListMidsConverter.Mids m : midsList){
                    if(m.getMid().equals(mid)){
                        m.setStatus(1);
                        isContain = true;
                    }
                }
                if(isContain){
                    group.setMidslist(midsList);
                    save(group);
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }



    public boolean deleteAll() {
        try {
            getDBGroupDao().deleteAll();
            MethodUtil.sendBroadcast(mContext, GROUP_CHANGE, GROUP_CHANGE_DELETE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean delete(Long id) {
        try {
            getDBGroupDao().deleteByKey(id);
            MethodUtil.sendBroadcast(mContext, GROUP_CHANGE, GROUP_CHANGE_DELETE);
            return true;
        } catch (Exception e) {
            return false;

        }
    }

    public boolean delete(DBGroup entity) {
        try {
            getDBGroupDao().delete(entity);
            MethodUtil.sendBroadcast(mContext, GROUP_CHANGE, GROUP_CHANGE_DELETE);
            return true;
        } catch (Exception e) {
            return false;

        }
    }

    public boolean isExistedGroup(Long groupID){
        DBGroup group = queryByGroupId(groupID);
        return group != null;

    }

    /**
     * Returns the first entry whose id equals memberID, or null when the list is null or has no
     * such member; memberID is boxed to Long for contains and equals.
     */
    public static ListMidsConverter.Mids groupIsContainMember(List<ListMidsConverter.Mids> midslist, long memberID){
        if(midslist == null){
            return null;
        }
        List<Long> midslistL = new ArrayList<>();
        for (ListMidsConverter.Mids mids : midslist) {
            midslistL.add(mids.getMid());
        }
        if(midslistL.contains(memberID)){
            for (ListMidsConverter.Mids mids:midslist){
                if(mids.getMid().equals(memberID)){
                    return mids;
                }
            }
        }
        return null;
    }

    /**
     * Defaults apply only to a missing group: the name is the decimal id (group 42 gets "42"), the
     * color is a random index from ColorUtil, the image is empty and showOnMap is false. An
     * existing group keeps its name and color and only has its member list replaced.
     */
    public void saveOrCreateGroup(long groupID, long owner, List<ListMidsConverter.Mids> midsList){
        DBGroup group = DBGroupManager.get(mContext).queryByGroupId(groupID);
        if(group == null) {
            int index = ColorUtil.getRandomColorIndex();

            group = new DBGroup(groupID, owner, Long.toString(groupID), index, "", midsList, false);

        }else {
            group.setMidslist(midsList);
        }
        DBGroupManager.get(mContext).save(group);
    }

    /**
     * Works like the overload above, except that a new group takes groupName; an existing group
     * keeps its current name.
     */
    public void saveOrCreateGroup(long groupID, String groupName, long owner, List<ListMidsConverter.Mids> midsList){
        DBGroup group = DBGroupManager.get(mContext).queryByGroupId(groupID);
        if(group == null) {
            int index = ColorUtil.getRandomColorIndex();

            group = new DBGroup(groupID, owner, groupName, index, "", midsList, false);

        }else {
            group.setMidslist(midsList);
        }
        DBGroupManager.get(mContext).save(group);
    }

    public void userLeaveGroup(long groupID, long mid) {
        DBGroup group = DBGroupManager.get(mContext).queryByGroupId(groupID);
        if (group != null) {
            List<ListMidsConverter.Mids> midsList = group.getMidslist();
            List<ListMidsConverter.Mids> newMidsList = new ArrayList<>();
            // Every entry with the leaving member's id is dropped, duplicates included, and the
            // rest are copied in their original order before the group is saved; a missing group
            // is left alone.
            for (ListMidsConverter.Mids mids : midsList) {
                if (mids.getMid() == mid) {
                    continue;
                }
                newMidsList.add(mids);
            }
            group.setMidslist(newMidsList);
            DBGroupManager.get(mContext).save(group);
        }
    }

}
