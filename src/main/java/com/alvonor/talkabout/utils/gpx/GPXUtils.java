/*
 * Turns GPX files into stored location rows plus a computed DBTrack summary, writes GPX files from
 * recorded positions, deletes GPX files by id, and computes distances and climb. The two parse
 * methods share one pass: they read the file with GPXParser, walk the waypoints of one track,
 * insert a DBLocation per waypoint, and accumulate distance, time span and ascent. The parse
 * methods differ only in how ascent is measured and which colour index they store. The
 * parseAscentBy methods run the same trailing moving-average climb over three point types. The
 * class keeps no state beyond its constants, so its methods can be called in any order.
 */
package com.alvonor.talkabout.utils.gpx;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.mapbox.services.commons.models.Position;
import com.alvonor.talkabout.gen.DBLocation;
import com.alvonor.talkabout.gen.DBLocationManager;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.gpx.modal.GPX;
import com.alvonor.talkabout.utils.gpx.modal.Track;
import com.alvonor.talkabout.utils.gpx.modal.TrackSegment;
import com.alvonor.talkabout.utils.gpx.modal.Waypoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class GPXUtils {
    private static final String TAG = "GPXUtils";
    /**
     * Used only by horizontalDistance as the sphere radius.
     */
    private static final double EARTHMEANRADIUS_MTR     = 6378137.0;

    /**
     * Returns null when the path is empty, the file can't be opened or parsed, the parser yields
     * null, or there is no track. Otherwise each waypoint is inserted as a DBLocation row. It
     * returns an unsaved DBTrack holding distance in metres, duration in minutes, speed, smoothed
     * ascent and a random colour index.
     */
    public static DBTrack parseGpxByAverage (Context context, String gpxpath,String trackName,String trackId) {
        Log.d(TAG,"parser gpx file ["+gpxpath+"]");
        GPXParser p           = new GPXParser();
        if (TextUtils.isEmpty(gpxpath)) {
            return null;
        }

        GPX    parsedGpx      = null;
        // The stream is closed by try-with-resources even when parsing throws. Any exception
        // returns null before any row has been inserted.
        try (InputStream in = new FileInputStream(gpxpath)) {
            parsedGpx      = p.parseGPX(in);
        } catch (Exception e) {
            Log.w(TAG,"parser gpx e:"+e);
            e.printStackTrace();
            return null;
        }
        if (parsedGpx == null) {
            Log.d(TAG,"parsedGpx null\n");
            return null;
        }else{
            Log.d(TAG,"got parsedGpx file\n");
            // A HashSet keeps no insertion order, so with several tracks the one picked depends on
            // iteration order.
            HashSet<Track> tracks = parsedGpx.getTracks();
            int count = 0;
            ArrayList<TrackSegment> tracksegements;
            double ascent = 0;
            double distanceTotal = 0;
            // Each segment needs at least 10 waypoints to contribute ascent. For example, a
            // 9-point segment adds 0 and a 25-point one yields 16 averages.
            final int windowSize = 10;
            // Both start as the parse time and are replaced by the first waypoint's time.
            Date beginTime = new Date();
            Date endTime = new Date();

            // only the first track is used
            Iterator<Track> trackIterator = tracks.iterator();
            if (trackIterator.hasNext()) {
                Track track = trackIterator.next();
                tracksegements = track.getTrackSegments();
                Log.i(TAG, "parseGpx: tracksegements size " + tracksegements.size());
                // A placeholder only; the count == 0 branch replaces it before it is ever measured
                // against.
                Location previousLoc = new Location("last");
                for (TrackSegment trackSegment : tracksegements) {
                    List<Waypoint> waypointlist = trackSegment.getWaypoints();
                    Log.i(TAG, "parseGpx: waypointlist size " + waypointlist.size());
                    for (Waypoint wp : waypointlist) {
                        // A waypoint without a time, which the format allows, takes the time of
                        // the one before it, or the parse time when it is the first.
                        if (wp.getTime() == null) {
                            wp.setTime(endTime);
                        }

                        // count runs across all segments and is never reset, so only the very
                        // first waypoint of the track sets beginTime. previousLoc runs across
                        // segments too, so a later segment's first point measures distance from
                        // the previous segment's last point, as a recording resumed after a pause.
                        if (count == 0) {
                            beginTime = wp.getTime();
                            endTime = wp.getTime();
                            previousLoc = new Location("last");
                            previousLoc.setLatitude(wp.getLatitude());
                            previousLoc.setLongitude(wp.getLongitude());
                            previousLoc.setAltitude(wp.getElevation());

                        } else {
                            Location currentLoc = new Location("current");
                            currentLoc.setLatitude(wp.getLatitude());
                            currentLoc.setLongitude(wp.getLongitude());
                            currentLoc.setAltitude(wp.getElevation());

                            // distanceTo returns metres as a float, which is widened into the
                            // running double total.
                            distanceTotal += currentLoc.distanceTo(previousLoc);

                            previousLoc = currentLoc;
                            // endTime ends as the time of the last waypoint seen. With a single
                            // waypoint it is the begin time, so the duration is 0.
                            endTime = wp.getTime();
                        }
                        // Every waypoint, including the first, is stored under trackId as it is
                        // read, before the track summary exists. If a later waypoint fails, the
                        // earlier rows stay in place.
                        DBLocation locSql = new DBLocation(trackId, wp.getLongitude(), wp.getLatitude(),
                                wp.getElevation(), wp.getTime().getTime());
                        DBLocationManager.get(context).insertLocation(locSql);
                        count++;
                    }
                    // Each segment's smoothed climb is added, as distance sums over all segments.
                    ascent += parseAscentByWaypoint(windowSize,waypointlist);
                }

                // whole seconds
                double duration = (double)((endTime.getTime() - beginTime.getTime())/(1000));
                // Despite its name, this is the total duration in minutes. For example, 125 s
                // gives about 2.08.
                double averageDuration = duration / 60;

                // Metres times 3600 over seconds gives metres per hour. For example, 1000 m over
                // 600 s gives 6000. If every timestamp is equal (e.g. all were filled from the
                // parse time), duration 0 is replaced by 1 and the result is 3600 times the
                // distance.
                double averageSpeed = 3600 * distanceTotal/(duration == 0 ? 1 : duration);
                // A random colour index is stored with the track. parseGpx stores 0 instead.
                final int track_color = ColorUtil.getRandomColorIndex();
                DBTrack dbTrack =  new DBTrack(trackName, distanceTotal, averageDuration, averageSpeed, ascent, trackId, track_color, false);
                Log.d(TAG, "parseGpx: track "+ dbTrack.toString());
                return dbTrack;
            }
            return null;
        }
    }
    /**
     * Sums only the rises between successive trailing averages of window elevations, so small
     * jitter is flattened. With fewer than window points the result is 0. For example, window 3
     * over 10,12,14,13,16 gives averages 12, 13 and 14.33, so the ascent is 1 + 1.33 = 2.33.
     */
    public static double parseAscentByWaypoint(int window,List<Waypoint> waypointList){
        double ascent = 0.0;
        final int windowSize = window;

        // Sentinel that marks that no average has been taken yet, so the first full window only
        // seeds lastAverage.
        final double noValue  = -20000.0;
        double lastAverage = noValue;
        for ( int i = 0; i < waypointList.size(); i++) {
            // The first full window ends at index window-1. Earlier indices are skipped.
            if ((i - (windowSize - 1)) >= 0) {
                double total = 0.0;
                // Adds elevations from i back to i-window+1 inclusive, which is exactly window
                // values.
                for (int m = i; m > i - windowSize; m--) {
                    total += waypointList.get(m).getElevation();
                }
                double average = total / windowSize;
                if (lastAverage != noValue) {
                    // Falls and flat steps are ignored. Only increases between neighbouring
                    // averages add to the climb.
                    if (average > lastAverage) {
                        ascent += average - lastAverage;
                    }
                }
                lastAverage = average;
            }
        }
        return ascent;
    }

    /**
     * The same trailing-average climb as parseAscentByWaypoint, reading each Position's altitude
     * instead of a waypoint elevation.
     */
    public static double parseAscentByPostion(int window,List<com.mapbox.services.commons.models.Position> positionList){
        double ascent = 0.0;
        final int windowSize = window;

        final double noValue  = -20000.0;
        double lastAverage = noValue;
        for ( int i = 0; i < positionList.size(); i++) {
            if ((i - (windowSize - 1)) >= 0) {
                double total = 0.0;
                for (int m = i; m > i - windowSize; m--) {
                    total += positionList.get(m).getAltitude();
                }
                double average = total / windowSize;
                if (lastAverage != noValue) {
                    if (average > lastAverage) {
                        ascent += average - lastAverage;
                    }
                }
                lastAverage = average;
            }
        }
        return ascent;
    }

    /**
     * The same trailing-average climb again, over DBLocation altitudes such as the rows the parse
     * methods insert.
     */
    public static double parseAscentByLocations(int window,List<DBLocation> locationList){
        double ascent = 0.0;
        final int windowSize = window;

        final double noValue  = -20000.0;
        double lastAverage = noValue;
        for ( int i = 0; i < locationList.size(); i++) {
            if ((i - (windowSize - 1)) >= 0) {
                double total = 0.0;
                for (int m = i; m > i - windowSize; m--) {
                    total += locationList.get(m).getAltitude();
                }
                double average = total / windowSize;
                if (lastAverage != noValue) {
                    if (average > lastAverage) {
                        ascent += average - lastAverage;
                    }
                }
                lastAverage = average;
            }
        }
        return ascent;
    }
    /**
     * Follows parseGpxByAverage step for step, with the same null cases and the same inserted
     * rows. It differs in taking ascent as the sum of raw rises between consecutive points and in
     * storing colour index 0.
     */
    public static DBTrack parseGpx (Context context, String gpxpath,String trackName,String trackId) {
        Log.d(TAG,"parser gpx file ["+gpxpath+"]");
        GPXParser p           = new GPXParser();
        if (TextUtils.isEmpty(gpxpath)) {
            return null;
        }

        GPX    parsedGpx      = null;
        try (InputStream in = new FileInputStream(gpxpath)) {
            parsedGpx      = p.parseGPX(in);
        } catch (Exception e) {
            Log.w(TAG,"parser gpx e:"+e);
            e.printStackTrace();
            return null;
        }
        if (parsedGpx == null) {
            Log.d(TAG,"parsedGpx null\n");
            return null;
        }else{
            Log.d(TAG,"got parsedGpx file\n");
            HashSet<Track> tracks = parsedGpx.getTracks();
            int count = 0;
            ArrayList<TrackSegment> tracksegements;
            double ascent = 0;
            double distanceTotal = 0;
            Date beginTime = new Date();
            Date endTime = new Date();

            // only the first track is used
            Iterator<Track> trackIterator = tracks.iterator();
            if (trackIterator.hasNext()) {
                Track track = trackIterator.next();
                tracksegements = track.getTrackSegments();
                Log.i(TAG, "parseGpx: tracksegements size " + tracksegements.size());
                Location previousLoc = new Location("last");
                for (TrackSegment trackSegment : tracksegements) {
                    List<Waypoint> waypointlist = trackSegment.getWaypoints();
                    Log.i(TAG, "parseGpx: waypointlist size " + waypointlist.size());
                    for (Waypoint wp : waypointlist) {
                        // A missing time is replaced by the previous waypoint's time, or by the
                        // parse time for the first point, so the insert below always has a
                        // timestamp.
                        if (wp.getTime() == null) {
                            wp.setTime(endTime);
                        }

                        if (count == 0) {
                            beginTime = wp.getTime();
                            endTime = wp.getTime();
                            previousLoc = new Location("last");
                            previousLoc.setLatitude(wp.getLatitude());
                            previousLoc.setLongitude(wp.getLongitude());
                            previousLoc.setAltitude(wp.getElevation());

                        } else {
                            Location currentLoc = new Location("current");
                            currentLoc.setLatitude(wp.getLatitude());
                            currentLoc.setLongitude(wp.getLongitude());
                            currentLoc.setAltitude(wp.getElevation());
                            // Only latitude and longitude affect distanceTo. The altitude set
                            // above is used for the ascent check.
                            distanceTotal += currentLoc.distanceTo(previousLoc);

                            // Unlike parseGpxByAverage, this sums every raw rise between
                            // neighbouring points, so elevation jitter inflates the ascent.
                            // A later segment's first point compares with the previous segment's
                            // last point.
                            if (currentLoc.getAltitude() > previousLoc.getAltitude()) {
                                ascent += currentLoc.getAltitude() - previousLoc.getAltitude();
                            }
                            previousLoc = currentLoc;
                            endTime = wp.getTime();
                        }
                        DBLocation locSql = new DBLocation(trackId, wp.getLongitude(), wp.getLatitude(),
                                wp.getElevation(), wp.getTime().getTime());
                        // Rows are inserted as they are read, so a failure partway leaves the
                        // earlier rows under trackId.
                        DBLocationManager.get(context).insertLocation(locSql);
                        count++;
                    }
                }

                // whole seconds
                double duration = (double)((endTime.getTime() - beginTime.getTime())/(1000));
                // Minutes, from the truncated whole seconds above.
                double averageDuration = duration / 60;
                // Metres per hour, with a zero duration divided by 1 as in parseGpxByAverage.
                double averageSpeed = 3600 * distanceTotal/(duration == 0 ? 1 : duration);
                // Colour index is fixed at 0 here rather than random.
                DBTrack dbTrack =  new DBTrack(trackName, distanceTotal, averageDuration, averageSpeed, ascent, trackId, 0, false);
                Log.d(TAG, "parseGpx: track "+ dbTrack.toString());
                return dbTrack;
            }
            return null;
        }
    }
    public static void deleteGpxByUUID (String uuid) {
        // The id and extension are appended to the base path by plain concatenation, so any
        // separator has to come from getTrackgpxPath.
        String filepath = MethodUtil.getTrackgpxPath() + uuid + ".gpx";
        File gpxfile = new File(filepath);

        // Both a missing file and a failed delete only log, so a caller gets no result to check.
        if (!gpxfile.exists()) {
            Log.i(TAG, "deleteGpxByUUID: delete failed, gpxfile is not exists.");
            return;
        }

        if (gpxfile.delete()) {
            Log.i(TAG, "deleteGpxByUUID: delete success");
        } else {
            Log.i(TAG, "deleteGpxByUUID: delete failed.");

        }
    }

    /**
     * Returns false when the list is null or empty or the name is empty. Otherwise it writes every
     * map as one waypoint of a single segment in a single named track and returns true only when
     * the file was written.
     */
    public static boolean writeGpx (ArrayList<HashMap<String, Object>> gpxcoorList, String name_track, String gpxpath ) {
        if (gpxcoorList == null || gpxcoorList.size() < 1 || TextUtils.isEmpty(name_track)) {
            return false;
        }
        //write GPX file
        GPXWriter gpxwriter    = new GPXWriter();
        ArrayList<Waypoint> wplist    = new ArrayList<Waypoint>();
        Waypoint wp;
        for (HashMap<String, Object> hm:gpxcoorList) {
            // Each map must hold a Position under "position" and a Date under "date". A wrong type
            // throws ClassCastException here, outside the try, so it reaches the caller rather
            // than returning false.
            Position coor = (Position) hm.get("position");
            wp = new Waypoint(coor.getLatitude(), coor.getLongitude());
            // A null date is passed through as is, giving a waypoint without a time.
            wp.setTime((Date) hm.get("date"));
            wp.setElevation(coor.getAltitude());
            wplist.add(wp);
        }
        TrackSegment trksegment = new TrackSegment();
        trksegment.setWaypoints(wplist);

        Track track = new Track();
        track.setName(name_track);
        track.addTrackSegment(trksegment);

        HashSet<Track> tracklist = new HashSet<>();
        tracklist.add(track);

        GPX gpx = new GPX();
        // The version is set to "1.0" on the GPX model, whatever the writer does with it.
        gpx.setVersion("1.0");
        gpx.setTracks(tracklist);
        FileOutputStream fosgpx;
        boolean writesuccess = false;
        // The gpxpath argument is a name relative to the track directory, not a full path.
        gpxpath = MethodUtil.getTrackgpxPath() + gpxpath;
        // Writes only when both MethodUtil checks return true. Otherwise writesuccess stays false
        // and false is returned without an exception.
        if (MethodUtil.isExistCreate(MethodUtil.getTrackgpxPath()) &&MethodUtil.isFileExistCreate(gpxpath)) {
            try {
                fosgpx = new FileOutputStream(gpxpath);
                gpxwriter.writeGPX(gpx, fosgpx);
                fosgpx.close();
                writesuccess = true;
            } catch (Exception e) {
                // Any failure while opening or writing the stream is reported as false.
                return false;
            }
        }

        return writesuccess;
    }

    /**
     * 传入两点经纬度坐标，返回直线距离
     */
    public static double distance(double coords1_lat, double coords1_lon, double coords1_altitude, double coords2_lat, double coords2_lon, double coords2_altitude) {
        // Returns the distanceTo result in metres, widened from float. Both altitudes are set but
        // do not enter the distance.
        Location previousLoc = new Location("last");
        previousLoc.setLatitude(coords1_lat);
        previousLoc.setLongitude(coords1_lon);
        previousLoc.setAltitude(coords1_altitude);

        Location currentLoc = new Location("current");
        currentLoc.setLatitude(coords2_lat);
        currentLoc.setLongitude(coords2_lon);
        currentLoc.setAltitude(coords2_altitude);

        return currentLoc.distanceTo(previousLoc);
    }

    /**
     * 计算两点的球面距离
     * @param lat1 点1纬度
     * @param lon1 点1经度
     * @param lat2 点2纬度
     * @param lon2 点2经度
     * @return 返回半径为地球平均半径的球面距离
     */
    public static double horizontalDistance(double lat1, double lon1, double lat2, double lon2){
        double rad_lat1,rad_lon1,rad_lat2,rad_lon2 ;
        rad_lat1 = Math.toRadians(lat1);
        rad_lon1 = Math.toRadians(lon1);
        rad_lat2 = Math.toRadians(lat2);
        rad_lon2 = Math.toRadians(lon2);
        // Returns exactly 0 for identical points. There, rounding can push the acos argument just
        // past 1 and make acos return NaN.
        if(lat1==lat2 && lon1==lon2) return 0.0;

        // Spherical law of cosines using EARTHMEANRADIUS_MTR, the equatorial radius in metres.
        // One degree of longitude on the equator comes to about 111319 m.
        return EARTHMEANRADIUS_MTR * Math.acos(Math.sin(rad_lat1)*Math.sin(rad_lat2)+Math.cos(rad_lat1)*Math.cos(rad_lat2)*Math.cos(rad_lon1-rad_lon2));
    }

}
