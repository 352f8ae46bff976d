package com.alvonor.talkabout.gen;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each entity goes into its table through its Dao and comes back with every field, so a field
 * read or bound in the wrong column fails.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoRoundTripTest {
    private DaoSession mSession;

    @Before
    public void setUp() {
        // no identity scope: load must read the row, not hand back the inserted object
        mSession = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null, null)
                .getWritableDatabase()).newSession(IdentityScopeType.None);
    }

    private static <T> void roundTrip(AbstractDao<T, Long> dao, T entity) {
        long key = dao.insert(entity);
        // Comparing the JSON of both objects checks every field Gson writes, including the
        // converted member list.
        assertEquals(new Gson().toJson(entity), new Gson().toJson(dao.load(key)));
    }

    @Test
    public void everyFieldComesBack() {
        roundTrip(mSession.getDBGroupDao(), new DBGroup(7L, 42L, "Hikers", 3, "/img/g.png",
                Arrays.asList(new ListMidsConverter.Mids(42L, 1), new ListMidsConverter.Mids(9L, 0)), true));
        roundTrip(mSession.getDBLocationDao(), new DBLocation("uuid-1", 2.35, 48.85, 35.5, 1700000000123L));
        roundTrip(mSession.getDBMemberDao(), new DBMember(11L, "Ann", 4, "/img/a.png", 4885000, 235000, 1,
                true, 1700000000456L, false));
        roundTrip(mSession.getDBTalkDao(), new DBTalk(12L, "hello", 1700000000789L, 5, 0x23, true, false, 11L));
        roundTrip(mSession.getDBTrackDao(), new DBTrack("Morning", 1234.5, 20.25, 3702.0, 88.0, "uuid-1", 6, true));
    }

    /** queryBy filters on the caller's where clause, with the value bound to its placeholder. */
    @Test
    public void queryByFiltersOnTheGivenClauseAndValue() {
        // The manager's own database, not mSession's, so the rows inserted above are not among
        // these.
        DBWaypointManager waypoints = DBWaypointManager.get(RuntimeEnvironment.getApplication());
        waypoints.insert(new DBWaypoint("Camp", 235000, 4885000, 11L, false));
        waypoints.insert(new DBWaypoint("Summit", 236000, 4886000, 11L, true));
        List<DBWaypoint> found = waypoints.queryBy("NAME = ?", "Summit");
        assertEquals(1, found.size());
        // Reading a field other than the one filtered on shows the row itself came back.
        assertEquals(236000, found.get(0).getLon());

        DBTrackManager tracks = DBTrackManager.get(RuntimeEnvironment.getApplication());
        tracks.insert(new DBTrack("Morning", 1234.5, 20.25, 3702.0, 88.0, "uuid-1", 6, true));
        tracks.insert(new DBTrack("Evening", 900.0, 15.5, 2100.0, 40.0, "uuid-2", 3, false));
        List<DBTrack> evening = tracks.queryBy("NAME = ?", "Evening");
        assertEquals(1, evening.size());
        assertEquals("uuid-2", evening.get(0).getUUID());
    }

    /** The last member leaving a group leaves an empty member list, which must still be saved. */
    @Test
    public void groupWithNoMembersIsSaved() {
        // An empty list and an empty image path must both survive the round trip.
        roundTrip(mSession.getDBGroupDao(), new DBGroup(8L, 42L, "Empty", 1, "", new ArrayList<>(), false));
    }
}
