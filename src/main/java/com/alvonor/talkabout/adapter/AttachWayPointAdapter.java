package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.services.api.staticimage.v1.MapboxStaticImage;
import com.mapbox.services.commons.models.Position;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBWaypoint;
import com.alvonor.talkabout.utils.MapBoxUtil;

import java.util.List;

/**
 * Lists waypoints, each with a name and a static map thumbnail centered on the point.
 */
public class AttachWayPointAdapter extends BaseAdapter {

    private Context mContext;

    private List<DBWaypoint> waypoints;

    public AttachWayPointAdapter(List<DBWaypoint> dbWaypointList, Context context) {
        this.waypoints = dbWaypointList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        if (waypoints != null) {
            return waypoints.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (waypoints != null && waypoints.size() > position) {
            return waypoints.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.fragment_attach_loc_item, null);
        ImageView ivLocationPin = (ImageView) view.findViewById(R.id.iv_location_pin_bg);
        TextView wpname = (TextView) view.findViewById(R.id.tv_wpname);
        if (waypoints == null || waypoints.size() <= position) {
            return view;
        }
        String name = waypoints.get(position).getName();
        if (!TextUtils.isEmpty(name)) {
            wpname.setText(name);
        }
        // stored coordinates are scaled by 100000
        double lat = waypoints.get(position).getLat();
        // For example, a stored lat of 4512345 becomes 45.12345 degrees.
        double lat_new = lat / 100000;
        double lon = waypoints.get(position).getLon();
        double lon_new = lon / 100000;
        LatLng latLng = new LatLng(lat_new, lon_new);

        // getPath returns null for an invalid coordinate, and Glide then shows the error image.
        String path = getPath(latLng);
        Glide.with(mContext).load(path)
                .placeholder(R.mipmap.chat_attach_map_unload)
                .error(R.mipmap.chat_attach_map_unload)
                .into(ivLocationPin);

        return view;
    }

    private String getPath(LatLng latLng) {
        // This check runs after scaling, so it tests the real degree values.
        if (!MapBoxUtil.isValidLatlng(latLng.getLatitude(), latLng.getLongitude())) {
            return null;
        }
        // Position takes longitude first, unlike LatLng.
        Position locPosition = Position.fromLngLat(latLng.getLongitude(), latLng.getLatitude());
        // Asks for a 400x300 retina street image at zoom 16 with a marker at the point, with no
        // logo and no attribution. The access token comes from string resources.
        MapboxStaticImage staticImage = new MapboxStaticImage.Builder()
                .setAccessToken(mContext.getString(R.string.mapbox_token))
                .setUsername("mapbox")
                .setStyleId("streets-v10")
                .setZoom(16)
                .setWidth(400)
                .setHeight(300)
                .setRetina(true)
                .setLogo(false)
                .setAttribution(false)
                .setLat(latLng.getLatitude())
                .setLon(latLng.getLongitude())
                .setStaticMarkerAnnotations()
                .setPosition(locPosition)
                .build();
        okhttp3.HttpUrl httpUrl = staticImage.getUrl();
        String path = httpUrl.uri().toString();

        // The logged URL includes the access token.
        Log.i("AttachWayPoint", "getPath: " + path);
        return path;
    }
}
