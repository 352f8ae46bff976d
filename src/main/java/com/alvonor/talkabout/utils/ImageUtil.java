/*
 * Builds and edits Android bitmaps for avatars and map markers. It makes circular drawables from a
 * name's first letter, an image file or a resource, with an optional shadow tint for offline
 * users. Helpers center one bitmap on another, clip to rounded corners and recolor pixels. Every
 * method is static and keeps no state, and the drawable and file methods catch any exception and
 * return null instead. MapBoxUtil chains several of these helpers to assemble member pins.
 */
package com.alvonor.talkabout.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.bluetooth.BluetoothCommunicator;

public class ImageUtil {

	/**
	 * create drawable by name string:
	 * 
	 * @param name
	 *            This is a name string, get first letter of the name.
	 */
	public static Drawable getDrawableByNameAndColor(Context context,
			String name, int color, boolean isOnline) {
		// Stays null if any step below throws, because the catch swallows the exception, so
		// callers must handle a null result.
		RoundedBitmapDrawable d = null;
		try {
			// The letter bitmap is a square 43 dp on each side, so the half-width corner radius
			// set below makes a full circle.
			Bitmap bitmap = FirstLetter.getNewBitMap(name,
					MethodUtil.dip2px(context, 43),
					MethodUtil.dip2px(context, 43), color);
		// For an offline user, the bitmap is redrawn onto itself through a SRC_IN filter. Each
		// pixel then takes the head_shadow color at its own alpha, so the letter avatar becomes a
		// flat silhouette.
		if (!isOnline) {
			Paint paint = new Paint();
			paint.setColorFilter(new PorterDuffColorFilter(
					ContextCompat.getColor(context, R.color.head_shadow), PorterDuff.Mode.SRC_IN));
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
			d = RoundedBitmapDrawableFactory.create(context.getResources(),
					bitmap);
			// Half the width as the corner radius turns the square into a circle; for example, a
			// width of 129 px gives a radius of 64.5.
			d.setCornerRadius((float) (bitmap.getWidth() * 0.5));
		} catch (Exception e) {

		}
		return d;
	}
	/**
	 * Works like the overload above, but the square's side is given in dp by imagesize.
	 */
	public static Drawable getDrawableByNameAndColor(Context context,
													 String name, float imagesize, int color, boolean isOnline) {
		RoundedBitmapDrawable d = null;
		try {
			Bitmap bitmap = FirstLetter.getNewBitMap(name,
					MethodUtil.dip2px(context, imagesize),
					MethodUtil.dip2px(context, imagesize), color);
			if (!isOnline) {
				Paint paint = new Paint();
				paint.setColorFilter(new PorterDuffColorFilter(
						ContextCompat.getColor(context, R.color.head_shadow), PorterDuff.Mode.SRC_IN));
				Canvas canvas = new Canvas(bitmap);
				canvas.drawBitmap(bitmap, 0, 0, paint);
			}
			d = RoundedBitmapDrawableFactory.create(context.getResources(),
					bitmap);
			d.setCornerRadius((float) (bitmap.getWidth() * 0.5));
		} catch (Exception e) {

		}
		return d;
	}

	public static Drawable getDrawableByImage(Context context,
			String imagePath,boolean isOnline) {
		RoundedBitmapDrawable d = null;
		try {
			// copy makes a mutable ARGB_8888 bitmap, which the Canvas below needs to draw into. If
			// decodeFile returns null, calling copy throws and the method returns null through the
			// catch.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath)
					.copy(Bitmap.Config.ARGB_8888, true);
			if (!isOnline) {
				Paint paint = new Paint();
				// SRC_OVER composites the head_shadow color over each pixel instead of keeping
				// only the pixel's alpha, so a translucent shadow color tints the photo rather
				// than flattening it.
				paint.setColorFilter(new PorterDuffColorFilter(
						ContextCompat.getColor(context, R.color.head_shadow), PorterDuff.Mode.SRC_OVER));
				Canvas canvas = new Canvas(bitmap);
				canvas.drawBitmap(bitmap, 0, 0, paint);
			}
			if (bitmap != null) {
				d = RoundedBitmapDrawableFactory.create(context.getResources(),
						bitmap);
				d.setCornerRadius((float) (bitmap.getWidth() * 0.5));
			}
		} catch (Exception e) {
		}
		return d;
	}
	
	/**
	 * Returns the decoded and optionally shaded bitmap itself rather than a rounded drawable;
	 * MapBoxUtil scales and rounds it later.
	 */
	public static Bitmap getBitmapByImage(Context context,
			String imagePath,boolean isOnline) {
		Bitmap bitmap = null;
		try {
			Bitmap result = BitmapFactory.decodeFile(imagePath)
					.copy(Bitmap.Config.ARGB_8888, true);
			if (!isOnline) {
				Paint paint = new Paint();
				paint.setColorFilter(new PorterDuffColorFilter(
						ContextCompat.getColor(context, R.color.head_shadow), PorterDuff.Mode.SRC_OVER));
				Canvas canvas = new Canvas(result);
				canvas.drawBitmap(result, 0, 0, paint);
			}			
			if (result != null) {
				bitmap = result;
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	public static Drawable getDrawableByResouce(Context context,
			int drawableId) {
		RoundedBitmapDrawable d = null;
		try {
			// decodeResource returns null when the id cannot be decoded, and d then stays null. No
			// offline shading is applied on this path.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					drawableId);
			if (bitmap != null) {
				d = RoundedBitmapDrawableFactory.create(context.getResources(),
						bitmap);
				d.setCornerRadius((float) (bitmap.getWidth() * 0.5));
			}
		} catch (Exception e) {
		}
		return d;
	}
	
	/**
	 * Picks a chat attachment icon for a message type. The predicates are tested in order and the
	 * first match wins. Any type that matches none of them falls to the geofence icon.
	 */
	public static int getAttachImageIdByMessageType(int messageType) {
		// Every branch below reassigns this value, so this starting value is never returned.
		int resourceId = R.mipmap.chat_attach_waypoint;
		if (BluetoothCommunicator.IS_LOCATION_MESSAGE(messageType)) {
			resourceId = R.mipmap.chat_attach_waypoint;
		} else if (BluetoothCommunicator.IS_TRACK_MESSAGE(messageType)) {
			resourceId = R.mipmap.chat_attach_track;
		} else if (BluetoothCommunicator.IS_OFFLINE_MAP(messageType)) {
			resourceId = R.mipmap.chat_attach_offlinemap;
		} else if (BluetoothCommunicator.IS_GEOFENCE_MESSAGE(messageType)
				|| BluetoothCommunicator.IS_GEOFENCE_DENY_MESSAGE(messageType)) {
			resourceId = R.mipmap.chat_attach_geofence;
		} else if (BluetoothCommunicator.IS_GEOFENCE_SET_MESSAGE(messageType)) {
			resourceId = R.mipmap.chat_attach_geofence;
		} else {
			resourceId = R.mipmap.chat_attach_geofence;
		}
		return resourceId;
	}
	public static Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
		// The result takes the first bitmap's size and config, so any part of the second bitmap
		// that reaches past those bounds is cut off.
		Bitmap bitmap = Bitmap.createBitmap(firstBitmap.getWidth(),
				firstBitmap.getHeight(), firstBitmap.getConfig());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(firstBitmap, new Matrix(), null);
		// the width difference is used for both offsets
		float newImageWidth = firstBitmap.getWidth()-secondBitmap.getWidth();
		// The offsets center the second bitmap only when both bitmaps are square; for example,
		// widths of 160 and 120 px give offsets of 20 and 20. A wider second bitmap gets negative
		// offsets and is clipped.
		canvas.drawBitmap(secondBitmap,  newImageWidth/2,
				newImageWidth/2, null);
		return bitmap;
	}
	/**
	 * Returns a new ARGB_8888 copy clipped to a rounded rectangle with the given corner radius in
	 * pixels, transparent outside that shape.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = radius;
		paint.setAntiAlias(true);
		// Clears the output to transparent, so only the rounded mask drawn next has any alpha.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps the source bitmap's pixels only where the mask already has alpha, which
		// cuts the corners away.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	public static Bitmap changeBitmapColor(Bitmap sourceBitmap, int color) {
		// The method works on a mutable copy, so the source bitmap passed in is never drawn on.
		Bitmap resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		// SRC_IN paints every pixel in the given color at its own alpha, so the shape keeps its
		// edges and transparency but loses its inner shading.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(resultBitmap, 0, 0, paint);
		return resultBitmap;
	}
	/**
	 * Visits every pixel one by one and sets it to the given color unless its ARGB value is -1
	 * (opaque white) or 0 (fully transparent).
	 */
	public static Bitmap changeBitmapColorExceptWhite(Bitmap sourceBitmap, int color) {
		Bitmap resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int width = resultBitmap.getWidth();
		int height = resultBitmap.getHeight();
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int argb = resultBitmap.getPixel(j, i);
				// Exact ARGB values are compared, so near-white pixels and semi-transparent edge
				// pixels are also set to the solid color.
				if (argb != -1 && argb != 0) {
					resultBitmap.setPixel(j, i, color);
				}
			}
		}
		return resultBitmap;
	}
}
