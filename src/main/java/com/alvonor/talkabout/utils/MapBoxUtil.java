/*
 * Places and clears Mapbox markers and converts a screen position to a coordinate. To build member
 * pins, it reads stored id lists, loads each member from the database and composes an avatar
 * bitmap from head, recolored pin and shadow using ImageUtil. Each pin is added with the member's
 * update time as its snippet. Marker snippets also act as type tags, which removeAllMarkersByType
 * uses to decide what to remove.
 */
package com.alvonor.talkabout.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBGroup;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.gen.ListMidsConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MapBoxUtil {

	public static final String[] MAPSTYLES = new String[] {
			"mapbox://styles/mapbox/streets-v10", "mapbox://styles/mapbox/outdoors-v10",
			"mapbox://styles/mapbox/satellite-streets-v10",
			"mapbox://styles/mapbox/light-v9", "mapbox://styles/mapbox/dark-v9" };

	/**
	 * Returns the map coordinate under the bottom edge of the anchor panel, horizontally centered
	 * on the map view, or null when mapboxMap is null.
	 */
	public static LatLng getWaypoint(MapboxMap mapboxMap, MapView mapView,
			View waypointAnchorPanel) {
		if (mapboxMap == null) {
			return null;
		}
		// The halving is integer division done before the float conversion, so an odd width of
		// 1081 px gives x = 540.
		float x = mapView.getWidth() / 2;
		float y = waypointAnchorPanel.getTop()
				+ waypointAnchorPanel.getHeight();
		PointF pointF = new PointF(x, y);
		LatLng waypointPoint = mapboxMap.getProjection()
				.fromScreenLocation(pointF);
		return waypointPoint;
	}
	public static String getAttachName(String preName){
		// Appends the current local time as yyyyMMdd-HHmmss, which is 15 characters, so two names
		// made with the same prefix in the same second are equal.
		Date date = new Date();
		String name = preName + new SimpleDateFormat(
							"yyyyMMdd-HHmmss")
							.format(date);
		return name;
	}
	/**
	 * Snippets act as type tags here. Each of the two named types removes only markers tagged with
	 * it. Any other value removes every marker carrying neither tag, such as member head markers,
	 * whose snippet is a timestamp.
	 */
	public static void removeAllMarkersByType(MapboxMap mapboxMap, String markerType) {
		if("MARKER_TYPE_TRACK_HEAD".equals(markerType)){
			List<Marker> allMarker = mapboxMap.getMarkers();
			for(Marker marker : allMarker){
				if("MARKER_TYPE_TRACK_HEAD".equals(marker.getSnippet())){
					mapboxMap.removeMarker(marker);
				}
			}
		}else if("MARKER_TYPE_LOCATION_PIN".equals(markerType)){
			List<Marker> allMarker = mapboxMap.getMarkers();
			for(Marker marker : allMarker){
				if("MARKER_TYPE_LOCATION_PIN".equals(marker.getSnippet())){
					mapboxMap.removeMarker(marker);
				}
			}
		}else{
			List<Marker> allMarker = mapboxMap.getMarkers();
			for(Marker marker : allMarker){
				if(!"MARKER_TYPE_LOCATION_PIN".equals(marker.getSnippet())&&
						!"MARKER_TYPE_TRACK_HEAD".equals(marker.getSnippet())){
					mapboxMap.removeMarker(marker);
				}
			}
		}
		
	}
	private static void addMemberHeadMarker(Context context, MapboxMap mapboxMap, DBMember dbMember){
		// stored coordinates are scaled by 100000
		double latitude = dbMember.getLat().doubleValue() / 100000.0;
		double longitude = dbMember.getLng().doubleValue() / 100000.0;
		boolean isOnline = dbMember.getOnLine();
		if (!MapBoxUtil.isValidLatlng(latitude, longitude)) {
			return;
		}
		Bitmap headBitmap = null;
		String imagePath = dbMember.getImage();
		// Without an image path the head is the colored first-letter circle; otherwise the image
		// file is decoded. Both kinds are shaded when the member is offline.
		if (TextUtils.isEmpty(imagePath)) {
			headBitmap = ((RoundedBitmapDrawable) ImageUtil
					.getDrawableByNameAndColor(context,
							dbMember.getName(), dbMember.getColor(), isOnline)).getBitmap();
		} else {
			headBitmap = ImageUtil.getBitmapByImage(context,
					imagePath, isOnline);
		}
		// The head is scaled to a 40 dp square before being clipped with a 43 dp corner radius.
		headBitmap = Bitmap.createScaledBitmap(headBitmap, MethodUtil.dip2px(context, 40), MethodUtil.dip2px(context, 40), true);
		Bitmap oBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.marker_member_pin_160);
		// The pin artwork is tinted with the color ColorUtil derives from the member's color and
		// online state.
		oBitmap = ImageUtil.changeBitmapColor(oBitmap,  ColorUtil.getBoxColor(dbMember.getColor(), isOnline));
		headBitmap = ImageUtil.getRoundedCornerBitmap(headBitmap, MethodUtil.dip2px(context, 43));
		// The head is centered inside the pin, and the pin inside the shadow image, so the final
		// icon has the shadow bitmap's size.
		oBitmap = ImageUtil.mergeBitmap(oBitmap, headBitmap);
		Bitmap taillBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.marker_member_shadow_160);
		taillBitmap = ImageUtil.mergeBitmap(taillBitmap, oBitmap);
		Icon icon = IconFactory.getInstance(context).fromBitmap(taillBitmap);
		// The snippet holds the member's address update time in the getAttachName pattern, so
		// removeAllMarkersByType's default branch treats these markers as untyped.
		Date date = new Date(dbMember.getAddressUpdateTime());
		String date_formated = new SimpleDateFormat(
				"yyyyMMdd-HHmmss")
				.format(date);
		MarkerOptions markerOptions = new MarkerOptions().position(
				new LatLng(latitude, longitude)).title(
				dbMember.getName())
				.snippet(date_formated)
				.setIcon(icon);
		mapboxMap.addMarker(markerOptions);
	}
	public static void showAllMembersMarkers(Context context,
			MapboxMap mapboxMap) {
		// Ids are read as '#'-separated strings. Members listed directly are placed first, then
		// every member of each listed group.
		String membersMarkerId = SPUtils.getKeyMembersMarkerID(context);
		List<Long> mids = MethodUtil.string2ArrayLongList(membersMarkerId, "#");
		if(mids!=null&&mids.size()>0){
			// A member listed directly and also inside a listed group is added once for each
			// listing, since duplicates are not filtered.
			for (Long mid : mids) {
				DBMember dbMember = DBMemberManager.get(context).queryByMemberId(mid);
				if (dbMember == null)
					continue;
				if(!MapBoxUtil.isValidLatlng(dbMember.getLat().doubleValue() / 100000.0,dbMember.getLng().doubleValue() / 100000.0))
					continue;
				MapBoxUtil.addMemberHeadMarker(context, mapboxMap, dbMember);
			}
		}

		String groupIds = SPUtils.getKeyGroupsMarkerID(context);
		List<Long> gids = MethodUtil.string2ArrayLongList(groupIds, "#");
		if(gids!=null&&gids.size()>0){
			for (Long gid : gids) {
				DBGroup group = DBGroupManager.get(context).queryByGroupId(gid);
				if (group == null)
					continue;
				// Groups without a member list, or with an empty one, are skipped.
				List<ListMidsConverter.Mids> midslist = group.getMidslist();
				if(midslist==null||midslist.size()<=0)
					continue;
				for (ListMidsConverter.Mids midsItem : midslist) {
					DBMember dbMember = DBMemberManager.get(context).queryByMemberId(midsItem.getMid());
					if (dbMember == null)
						continue;
					if(!MapBoxUtil.isValidLatlng(dbMember.getLat().doubleValue() / 100000.0,dbMember.getLng().doubleValue() / 100000.0))
						continue;
					MapBoxUtil.addMemberHeadMarker(context, mapboxMap, dbMember);
				}
			}
		}
	}
	/**
	 * The bounds are inclusive, so latitudes of ±90 and longitudes of ±180 pass. NaN fails every
	 * comparison and is rejected.
	 */
	public static boolean isValidLatlng(double latitude, double longitude) {
		return latitude >= -90 && latitude <= 90 && longitude >= -180
				&& longitude <= 180;
	}
}
