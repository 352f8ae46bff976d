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

    /** The last member leaving a group leaves an empty member list, which must still be saved. */
    @Test
    public void groupWithNoMembersIsSaved() {
        roundTrip(mSession.getDBGroupDao(), new DBGroup(8L, 42L, "Empty", 1, "", new ArrayList<>(), false));
    }
}
