/*
 * Groups one DAO per entity type over a shared database, each with its own copy of the master's
 * config, so caching is per session. The constructor clones and scopes nine configs, builds a DAO
 * from each, and registers it under its entity class. The getters then return those DAOs, and
 * clear() empties every cache at once. Sessions come from DaoMaster.newSession, which supplies the
 * config map that its constructor registered.
 */
package com.alvonor.talkabout.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each one holds this session's identity cache for
     * its entity type.
     */
    private final DaoConfig dBChatDaoConfig;
    private final DaoConfig dBGeoFenceDaoConfig;
    private final DaoConfig dBGroupDaoConfig;
    private final DaoConfig dBLocationDaoConfig;
    private final DaoConfig dBMemberDaoConfig;
    private final DaoConfig dBOfflineMapDaoConfig;
    private final DaoConfig dBTalkDaoConfig;
    private final DaoConfig dBTrackDaoConfig;
    private final DaoConfig dBWaypointDaoConfig;

    private final DBChatDao dBChatDao;
    private final DBGeoFenceDao dBGeoFenceDao;
    private final DBGroupDao dBGroupDao;
    private final DBLocationDao dBLocationDao;
    private final DBMemberDao dBMemberDao;
    private final DBOfflineMapDao dBOfflineMapDao;
    private final DBTalkDao dBTalkDao;
    private final DBTrackDao dBTrackDao;
    private final DBWaypointDao dBWaypointDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's cache separate from other sessions built from the same map.
        // A class absent from the map would make get return null and this line throw
        // NullPointerException.
        dBChatDaoConfig = daoConfigMap.get(DBChatDao.class).clone();
        // The type chosen by the caller decides whether entities loaded here are cached and reused
        // by key.
        dBChatDaoConfig.initIdentityScope(type);

        dBGeoFenceDaoConfig = daoConfigMap.get(DBGeoFenceDao.class).clone();
        dBGeoFenceDaoConfig.initIdentityScope(type);

        dBGroupDaoConfig = daoConfigMap.get(DBGroupDao.class).clone();
        dBGroupDaoConfig.initIdentityScope(type);

        dBLocationDaoConfig = daoConfigMap.get(DBLocationDao.class).clone();
        dBLocationDaoConfig.initIdentityScope(type);

        dBMemberDaoConfig = daoConfigMap.get(DBMemberDao.class).clone();
        dBMemberDaoConfig.initIdentityScope(type);

        dBOfflineMapDaoConfig = daoConfigMap.get(DBOfflineMapDao.class).clone();
        dBOfflineMapDaoConfig.initIdentityScope(type);

        dBTalkDaoConfig = daoConfigMap.get(DBTalkDao.class).clone();
        dBTalkDaoConfig.initIdentityScope(type);

        dBTrackDaoConfig = daoConfigMap.get(DBTrackDao.class).clone();
        dBTrackDaoConfig.initIdentityScope(type);

        dBWaypointDaoConfig = daoConfigMap.get(DBWaypointDao.class).clone();
        dBWaypointDaoConfig.initIdentityScope(type);

        // Each DAO receives this session as its owner, so every DAO shares the session's database.
        dBChatDao = new DBChatDao(dBChatDaoConfig, this);
        dBGeoFenceDao = new DBGeoFenceDao(dBGeoFenceDaoConfig, this);
        dBGroupDao = new DBGroupDao(dBGroupDaoConfig, this);
        dBLocationDao = new DBLocationDao(dBLocationDaoConfig, this);
        dBMemberDao = new DBMemberDao(dBMemberDaoConfig, this);
        dBOfflineMapDao = new DBOfflineMapDao(dBOfflineMapDaoConfig, this);
        dBTalkDao = new DBTalkDao(dBTalkDaoConfig, this);
        dBTrackDao = new DBTrackDao(dBTrackDaoConfig, this);
        dBWaypointDao = new DBWaypointDao(dBWaypointDaoConfig, this);

        // Mapping each entity class to its DAO lets the session's generic insert, update and
        // delete calls find the right DAO from an entity's class.
        registerDao(DBChat.class, dBChatDao);
        registerDao(DBGeoFence.class, dBGeoFenceDao);
        registerDao(DBGroup.class, dBGroupDao);
        registerDao(DBLocation.class, dBLocationDao);
        registerDao(DBMember.class, dBMemberDao);
        registerDao(DBOfflineMap.class, dBOfflineMapDao);
        registerDao(DBTalk.class, dBTalkDao);
        registerDao(DBTrack.class, dBTrackDao);
        registerDao(DBWaypoint.class, dBWaypointDao);
    }

    /**
     * Clears the cached entities for all nine types, so later loads read fresh rows instead of
     * returning objects held in memory.
     */
    public void clear() {
        dBChatDaoConfig.clearIdentityScope();
        dBGeoFenceDaoConfig.clearIdentityScope();
        dBGroupDaoConfig.clearIdentityScope();
        dBLocationDaoConfig.clearIdentityScope();
        dBMemberDaoConfig.clearIdentityScope();
        dBOfflineMapDaoConfig.clearIdentityScope();
        dBTalkDaoConfig.clearIdentityScope();
        dBTrackDaoConfig.clearIdentityScope();
        dBWaypointDaoConfig.clearIdentityScope();
    }

    public DBChatDao getDBChatDao() {
        return dBChatDao;
    }

    public DBGeoFenceDao getDBGeoFenceDao() {
        return dBGeoFenceDao;
    }

    public DBGroupDao getDBGroupDao() {
        return dBGroupDao;
    }

    public DBLocationDao getDBLocationDao() {
        return dBLocationDao;
    }

    public DBMemberDao getDBMemberDao() {
        return dBMemberDao;
    }

    public DBOfflineMapDao getDBOfflineMapDao() {
        return dBOfflineMapDao;
    }

    public DBTalkDao getDBTalkDao() {
        return dBTalkDao;
    }

    public DBTrackDao getDBTrackDao() {
        return dBTrackDao;
    }

    public DBWaypointDao getDBWaypointDao() {
        return dBWaypointDao;
    }

}
