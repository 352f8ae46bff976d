package com.alvonor.talkabout.utils.gpx;

import static org.junit.Assert.assertEquals;

import com.alvonor.talkabout.utils.gpx.modal.GPX;
import com.alvonor.talkabout.utils.gpx.modal.Track;
import com.alvonor.talkabout.utils.gpx.modal.TrackSegment;
import com.alvonor.talkabout.utils.gpx.modal.Waypoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPXRoundTripTest {

    @Test
    public void writtenTrackReadsBackPointByPoint() throws Exception {
        ArrayList<Waypoint> points = new ArrayList<>();
        double[][] coords = {{48.858844, 2.294351, 35.2}, {48.8588, 0.0001, -3.5}, {-33.85, 151.2, 1204}};
        for (int i = 0; i < coords.length; i++) {
            Waypoint wp = new Waypoint(coords[i][0], coords[i][1]);
            wp.setElevation(coords[i][2]);
            wp.setTime(new Date(1700000000123L + i * 61001L));
            points.add(wp);
        }
        TrackSegment segment = new TrackSegment();
        segment.setWaypoints(points);
        Track track = new Track();
        track.setName("Morning");
        track.addTrackSegment(segment);
        HashSet<Track> tracks = new HashSet<>();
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
        assertEquals(new Date(1700000000000L), wp.getTime());
        assertEquals(0, wp.getElevation(), 0);
    }
}
