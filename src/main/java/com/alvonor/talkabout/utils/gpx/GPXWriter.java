package com.alvonor.talkabout.utils.gpx;

import android.util.Xml;

import com.alvonor.talkabout.utils.gpx.modal.GPX;
import com.alvonor.talkabout.utils.gpx.modal.Track;
import com.alvonor.talkabout.utils.gpx.modal.TrackSegment;
import com.alvonor.talkabout.utils.gpx.modal.Waypoint;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes the tracks of a GPX (trk/trkseg/trkpt with lat, lon, ele and time) as GPX 1.0 XML.
 * Times are written in UTC with milliseconds.
 */
public class GPXWriter {
    private static final String NS = "http://www.topografix.com/GPX/1/0";
    static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public void writeGPX(GPX gpx, OutputStream out) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", true);
        xml.setPrefix("", NS);
        xml.startTag(NS, "gpx");
        xml.attribute(null, "version", gpx.getVersion());
        xml.attribute(null, "creator", "com.alvonor.talkabout");
        for (Track track : gpx.getTracks()) {
            xml.startTag(NS, "trk");
            xml.startTag(NS, "name").text(track.getName()).endTag(NS, "name");
            for (TrackSegment segment : track.getTrackSegments()) {
                xml.startTag(NS, "trkseg");
                for (Waypoint wp : segment.getWaypoints()) {
                    xml.startTag(NS, "trkpt");
                    // plain decimals: GPX does not accept 1.0E-4
                    xml.attribute(null, "lat", BigDecimal.valueOf(wp.getLatitude()).toPlainString());
                    xml.attribute(null, "lon", BigDecimal.valueOf(wp.getLongitude()).toPlainString());
                    xml.startTag(NS, "ele").text(BigDecimal.valueOf(wp.getElevation()).toPlainString()).endTag(NS, "ele");
                    if (wp.getTime() != null) {
                        xml.startTag(NS, "time").text(format.format(wp.getTime())).endTag(NS, "time");
                    }
                    xml.endTag(NS, "trkpt");
                }
                xml.endTag(NS, "trkseg");
            }
            xml.endTag(NS, "trk");
        }
        xml.endTag(NS, "gpx");
        xml.endDocument();
    }
}
