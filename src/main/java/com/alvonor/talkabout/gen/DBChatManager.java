/*
 * Wraps one shared greenDAO session over a database file named DBCHAT and offers insert, update,
 * save, query and delete calls on chat rows. get() builds the single instance lazily with
 * double-checked locking and stores the application context on each call. That context is used to
 * send a CHAT_CHANGE broadcast, with an insert, save or delete action, after each successful
 * insert, save or delete; updata sends none. Most methods turn exceptions into -1, false or null;
 * queryByConversation lets them propagate.
 */
package com.alvonor.talkabout.gen;

import android.content.Context;
import android.util.Log;

import com.alvonor.talkabout.utils.MethodUtil;

import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class DBChatManager {
	private static final String TAG = "DBChatManager";

	public static final String CHAT_CHANGE = "com.alvonor.talkabout.gen.chatchange";
	private static final String CHAT_CHANGE_DELETE = "delete";
	private static final String CHAT_CHANGE_INSERT = "insert";
	private static final String CHAT_CHANGE_SAVE = "save";
	public static final String CHAT_ATTACH = "com.alvonor.talkabout.utils.chatattach";
	public static final String CHAT_CUSTOMIZED = "com.alvonor.talkabout.utils.chatcustomized";

	/**
	 * volatile makes the double-checked locking in get() publish a fully built instance to other
	 * threads.
	 */
	private static volatile DBChatManager mInstance;
	private static Context mContext;
	private DaoMaster mDaoMaster;
	private DaoSession mDaoSession;

	private DBChatManager(Context context) {
		if (mInstance == null) {
			// greenDAO's DevOpenHelper drops and recreates all tables when the schema version
			// rises, which removes stored chats.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
					context, "DBCHAT", null);
			mDaoMaster = new DaoMaster(helper.getWritableDatabase());
			mDaoSession = mDaoMaster.newSession();
		}
	}

	public static DBChatManager get(Context context) {
		// Keeps the application context rather than the caller's, so the static field does not
		// hold an Activity.
		mContext = context.getApplicationContext();
		if (mInstance == null) {
			synchronized (DBChatManager.class) {
				if (mInstance == null) {
					mInstance = new DBChatManager(mContext);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 获取合法的DaoMaster对象
	 */
	public DaoMaster getMaster() {
		return mDaoMaster;
	}

	/**
	 * 获取合法的DaoSession对象
	 */
	private DaoSession getSession() {
		return mDaoSession;
	}

	public DaoSession getNewSession() {
		// Replaces the shared session; every later DAO call, including those in the delete
		// methods, goes through the new one.
		mDaoSession = mDaoMaster.newSession();
		return mDaoSession;
	}

	private DBChatDao getDBChatDao() {
		return mInstance.getSession().getDBChatDao();
	}

	public long insert(DBChat dbChat) {
		try {
			long id = getDBChatDao().insert(dbChat);
			MethodUtil.sendBroadcast(mContext, CHAT_CHANGE, CHAT_CHANGE_INSERT);
			return id;
		} catch (Exception e) {
			return -1;
		}
	}

	public boolean updata(DBChat dbChat) {
		try {
			getDBChatDao().update(dbChat);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public long save(DBChat dbChat) {
		try {
			// With _id set, replaces the row with that key; with _id null, inserts a new row.
			long id = getDBChatDao().insertOrReplace(dbChat);
			Log.d(TAG, "save chat, ready to broadcast update chat status.");
			MethodUtil.sendBroadcast(mContext, CHAT_CHANGE, CHAT_CHANGE_SAVE);
			Log.i(TAG, "save: chat status " + dbChat.getStatus());
			return id;
		} catch (Exception e) {
			return -1;
		}
	}

	/** query all Chats */
	public List<DBChat> queryAll() {
		try {
			return getDBChatDao().loadAll();
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * 查询出Toid=0或者Fromid=0的message
	 */
	public List<DBChat> queryByConversation(long fromId, long toId,
			boolean isGroup) {
		Query<DBChat> query;
		// fromId 0 returns every row with 0 on either side and ignores toId and isGroup; for
		// example, fromId 0 and toId 7 still returns only the rows that involve 0.
		if (fromId == 0L) {
			query = getDBChatDao()
					.queryBuilder()
					.whereOr(DBChatDao.Properties.Fromid.eq(0L),
							DBChatDao.Properties.Toid.eq(0L))
					.orderAsc(DBChatDao.Properties.Time).build();
		} else if (isGroup) { // 群聊
			// Group case: every row whose sender or receiver is fromId, while toId is ignored.
			query = getDBChatDao().queryBuilder()
					.whereOr(DBChatDao.Properties.Fromid.eq(fromId),
							DBChatDao.Properties.Toid.eq(fromId))
					.orderAsc(DBChatDao.Properties.Time).build();
		} else { // 私聊
			// Private case covers both directions: fromId 3 and toId 5 returns 3→5 and 5→3 rows,
			// oldest first.
			QueryBuilder<DBChat> querybuilder = getDBChatDao().queryBuilder();
			query = querybuilder
					.whereOr(querybuilder
							.and(DBChatDao.Properties.Fromid.eq(toId),
									DBChatDao.Properties.Toid.eq(fromId)),
							querybuilder.and(
									DBChatDao.Properties.Fromid.eq(fromId),
									DBChatDao.Properties.Toid.eq(toId)))
					.orderAsc(DBChatDao.Properties.Time).build();
		}
		return query.list();
	}

	/** query a Chat by message id，没有时返回null */
	public DBChat queryByMessageId(int messageId) {
		try {
			Query<DBChat> query = getDBChatDao().queryBuilder()
					.where(DBChatDao.Properties.Msgid.eq(messageId)).build();
			// An empty result makes get(0) throw, which is caught, so null is returned; with
			// several matches the first listed is returned.
			if (query != null && query.list() != null) {
				return query.list().get(0);
			}
		} catch (Exception e) {}
		return null;
	}

	/** query a Chat by UUID，没有时返回null */
	public DBChat queryByUUID(String uuid) {
		try {
			Query<DBChat> query = getDBChatDao().queryBuilder()
					.where(DBChatDao.Properties.UUID.eq(uuid)).build();
			if (query != null && query.list() != null) {
				return query.list().get(0);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** query all Chats by fromid and toid */
	public List<DBChat> queryByFromIdAndToId(long fromid, long toid) {
		try {
			// Only one direction, from fromid to toid, with no ordering.
			return getDBChatDao()
					.queryBuilder()
					.where(DBChatDao.Properties.Toid.eq(toid),
							DBChatDao.Properties.Fromid.eq(fromid)).build()
					.list();
		} catch (Exception e) {
			return null;
		}
	}

	/** delete all Chats */
	public boolean deleteAll() {
		try {
			getDBChatDao().deleteAll();
			MethodUtil
					.sendBroadcast(mContext, CHAT_CHANGE, CHAT_CHANGE_DELETE);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/** delete a Chat */
	public boolean delete(Long id) {
		try {
			getDBChatDao().deleteByKey(id);
			MethodUtil
					.sendBroadcast(mContext, CHAT_CHANGE, CHAT_CHANGE_DELETE);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean deleteByQuery(String targetId) {
		try {
			DeleteQuery<DBChat> deleteQuery;
			// "0" deletes every row with 0 on either side. Any other id deletes rows between the
			// target and a nonzero peer: target 5 removes 5→7 and 7→5 but keeps 5→0 and 0→5.
			if("0".equals(targetId)){
				deleteQuery = mDaoSession.queryBuilder(DBChat.class).whereOr(DBChatDao.Properties.Fromid.eq(targetId), DBChatDao.Properties.Toid.eq(targetId)).buildDelete();	
			}else{
				QueryBuilder<DBChat> queryBuilder = getDBChatDao().queryBuilder();
				deleteQuery = queryBuilder.whereOr(
					queryBuilder.and(DBChatDao.Properties.Fromid.eq(targetId), DBChatDao.Properties.Toid.notEq(0L)),
					queryBuilder.and(DBChatDao.Properties.Fromid.notEq(0L), DBChatDao.Properties.Toid.eq(targetId))
					).buildDelete();
			}
			deleteQuery.executeDeleteWithoutDetachingEntities();
			// The deleted entities are still cached in the session, so clearing it stops later
			// loads from returning them.
			mDaoSession.clear();
			MethodUtil
					.sendBroadcast(mContext, CHAT_CHANGE, CHAT_CHANGE_DELETE);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean deletePersonalChat(long fromId, long toId) {
		try {
			QueryBuilder<DBChat> queryBuilder = getDBChatDao().queryBuilder();
			// Deletes both directions between the two ids, then clears the session cache for the
			// same reason as deleteByQuery.
			queryBuilder.whereOr( // 私聊
			queryBuilder.and(DBChatDao.Properties.Fromid.eq(fromId), DBChatDao.Properties.Toid.eq(toId)),
			queryBuilder.and(DBChatDao.Properties.Fromid.eq(toId), DBChatDao.Properties.Toid.eq(fromId))
			).buildDelete().executeDeleteWithoutDetachingEntities();
			mDaoSession.clear();
			MethodUtil
					.sendBroadcast(mContext, CHAT_CHANGE, CHAT_CHANGE_DELETE);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/** delete a Chat */
	public boolean delete(DBChat dbChat) {
		try {
			getDBChatDao().delete(dbChat);
			MethodUtil
					.sendBroadcast(mContext, CHAT_CHANGE, CHAT_CHANGE_DELETE);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
