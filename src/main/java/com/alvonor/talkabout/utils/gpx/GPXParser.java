package com.alvonor.talkabout.utils.gpx;

import android.util.Xml;

import com.alvonor.talkabout.utils.gpx.modal.GPX;
import com.alvonor.talkabout.utils.gpx.modal.Track;
import com.alvonor.talkabout.utils.gpx.modal.TrackSegment;
import com.alvonor.talkabout.utils.gpx.modal.Waypoint;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the tracks of a GPX file: trk (with its name), trkseg and trkpt with lat, lon, ele and
 * time. Times are UTC, with or without milliseconds. Other elements are skipped.
 */
public class GPXParser {
    private static final String TIME_FORMAT_SECONDS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public GPX parseGPX(InputStream in) throws XmlPullParserException, IOException, ParseException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        GPX gpx = new GPX();
        Track track = null;
        TrackSegment segment = null;
        Waypoint waypoint = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "trk":
                        track = new Track();
                        break;
                    case "trkseg":
                        segment = new TrackSegment();
                        break;
                    case "trkpt":
                        waypoint = new Waypoint(Double.parseDouble(parser.getAttributeValue(null, "lat")),
                                Double.parseDouble(parser.getAttributeValue(null, "lon")));
                        break;
                    case "name":
                        // only the track's own name, not that of a point
                        if (track != null && segment == null) {
                            track.setName(parser.nextText());
                        }
                        break;
                    case "ele":
                        if (waypoint != null) {
                            waypoint.setElevation(Double.parseDouble(parser.nextText().trim()));
                        }
                        break;
                    case "time":
                        if (waypoint != null) {
                            waypoint.setTime(parseTime(parser.nextText().trim()));
                        }
                        break;
                }
            } else if (event == XmlPullParser.END_TAG) {
                switch (parser.getName()) {
                    case "trkpt":
                        segment.getWaypoints().add(waypoint);
                        waypoint = null;
                        break;
                    case "trkseg":
                        track.addTrackSegment(segment);
                        segment = null;
                        break;
                    case "trk":
                        gpx.getTracks().add(track);
                        track = null;
                        break;
                }
            }
        }
        return gpx;
    }

    private static Date parseTime(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(text.indexOf('.') > 0
                ? GPXWriter.TIME_FORMAT : TIME_FORMAT_SECONDS, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text);
    }
}
