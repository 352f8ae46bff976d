package com.alvonor.talkabout.utils.gpx;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;

import com.alvonor.talkabout.gen.DBLocationManager;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.gpx.modal.GPX;
import com.alvonor.talkabout.utils.gpx.modal.Track;
import com.alvonor.talkabout.utils.gpx.modal.TrackSegment;
import com.alvonor.talkabout.utils.gpx.modal.Waypoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPXRoundTripTest {

    @Test
    public void writtenTrackReadsBackPointByPoint() throws Exception {
        ArrayList<Waypoint> points = new ArrayList<>();
        // Southern, near-zero and negative values check that signs and small magnitudes survive;
        // the comparisons below use a delta of 0, so the writer must keep every digit.
        double[][] coords = {{48.858844, 2.294351, 35.2}, {48.8588, 0.0001, -3.5}, {-33.85, 151.2, 1204}};
        for (int i = 0; i < coords.length; i++) {
            Waypoint wp = new Waypoint(coords[i][0], coords[i][1]);
            wp.setElevation(coords[i][2]);
            // Points are 61001 ms apart from a time ending in 123 ms, so seconds and milliseconds
            // both change: 1700000000123, 1700000061124, 1700000122125; equal Dates require the
            // milliseconds to be kept.
            wp.setTime(new Date(1700000000123L + i * 61001L));
            points.add(wp);
        }
        TrackSegment segment = new TrackSegment();
        segment.setWaypoints(points);
        Track track = new Track();
        track.setName("Morning");
        track.addTrackSegment(segment);
        HashSet<Track> tracks = new HashSet<>();
        // A HashSet has no order, so the test uses a single track and can read back whichever one
        // the iterator gives.
        tracks.add(track);
        GPX gpx = new GPX();
        gpx.setVersion("1.0");
        gpx.setTracks(tracks);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new GPXWriter().writeGPX(gpx, out);
        GPX read = new GPXParser().parseGPX(new ByteArrayInputStream(out.toByteArray()));

        Track readTrack = read.getTracks().iterator().next();
        assertEquals("Morning", readTrack.getName());
        List<Waypoint> readPoints = readTrack.getTrackSegments().get(0).getWaypoints();
        assertEquals(points.size(), readPoints.size());
        for (int i = 0; i < points.size(); i++) {
            assertEquals(points.get(i).getLatitude(), readPoints.get(i).getLatitude(), 0);
            assertEquals(points.get(i).getLongitude(), readPoints.get(i).getLongitude(), 0);
            assertEquals(points.get(i).getElevation(), readPoints.get(i).getElevation(), 0);
            assertEquals(points.get(i).getTime(), readPoints.get(i).getTime());
        }
    }

    /** Files from other sources carry times without milliseconds and may lack ele. */
    @Test
    public void readsTimeWithoutMillisecondsAndPointWithoutElevation() throws Exception {
        String xml = "<gpx version=\"1.1\"><trk><trkseg><trkpt lat=\"1.5\" lon=\"2.5\">"
                + "<time>2023-11-14T22:13:20Z</time></trkpt></trkseg></trk></gpx>";
        Waypoint wp = new GPXParser().parseGPX(new ByteArrayInputStream(xml.getBytes("UTF-8")))
                .getTracks().iterator().next().getTrackSegments().get(0).getWaypoints().get(0);
        // Here 22:13:20 UTC on that day is 1700000000 s; without a fraction in the file, the
        // milliseconds are 0.
        assertEquals(new Date(1700000000000L), wp.getTime());
        // A point with no ele element reads back with elevation 0.
        assertEquals(0, wp.getElevation(), 0);
    }

    /**
     * A track of two segments (recording broken off, then resumed) whose second segment carries
     * no times, imported as a downloaded track is: every point is stored, the distance runs along
     * the points, the climb counts both segments and the duration is the timed part's.
     */
    @Test
    public void importedTrackOfTwoSegmentsWithUntimedPointsSumsBoth() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StringBuilder xml = new StringBuilder("<gpx version=\"1.1\"><trk><name>Ridge</name>");
        // A segment opens at i 0 and 12 and closes at 11 and 23, giving two segments of 12 points;
        // only the first 12 carry times (10:00 to 10:11), and elevation runs from 1200 to 1430.
        for (int i = 0; i < 24; i++) {
            xml.append(i % 12 == 0 ? "<trkseg>" : "")
                    .append("<trkpt lat=\"").append(46.5 + i * 0.001).append("\" lon=\"7.9\"><ele>")
                    .append(1200 + i * 10).append("</ele>")
                    .append(i < 12 ? String.format("<time>2024-05-01T10:%02d:00Z</time>", i) : "")
                    .append("</trkpt>").append(i % 12 == 11 ? "</trkseg>" : "");
        }
        xml.append("</trk></gpx>");
        // FileOutputStream does not create missing folders.
        new File(MethodUtil.getTrackgpxPath()).mkdirs();
        String path = MethodUtil.getTrackgpxPath() + "two-segments.gpx";
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        float[] whole = new float[1];
        // All points lie on one meridian and go north, so the sum along the points equals the
        // straight distance from the first point to the last; a delta of 1 m covers float
        // rounding.
        Location.distanceBetween(46.5, 7.9, 46.523, 7.9, whole);

        // Each import gets its own uuid, so its stored point count is not mixed with the other
        // import's.
        DBTrack averaged = GPXUtils.parseGpxByAverage(context, path, "Ridge", "uuid-average");
        // All 24 points are stored, the untimed ones included.
        assertEquals(24, DBLocationManager.get(context).getLocationByTrackUUID("uuid-average").size());
        assertEquals(whole[0], averaged.getDistance(), 1);
        // window 10 over 12 points rising 10 m each: 20 m a segment
        assertEquals(40, averaged.getElevation(), 1e-9);
        // The duration is 11, the minutes from 10:00 to 10:11; the untimed segment adds nothing.
        assertEquals(11, averaged.getDuration(), 0);

        DBTrack raw = GPXUtils.parseGpx(context, path, "Ridge", "uuid-raw");
        assertEquals(24, DBLocationManager.get(context).getLocationByTrackUUID("uuid-raw").size());
        assertEquals(whole[0], raw.getDistance(), 1);
        // The raw climb is 23 steps of 10 m (1200 to 1430); it includes the 1310 to 1320 step
        // across the break between segments, which the averaged climb leaves out.
        assertEquals(230, raw.getElevation(), 1e-9);
        assertEquals(11, raw.getDuration(), 0);
    }
}
