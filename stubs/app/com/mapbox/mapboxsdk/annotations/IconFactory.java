// Stand-in for the map SDK's renderer-backed IconFactory: the SDK's native renderer does not load
// on the JVM. It makes marker icons from bitmaps and from the app's image resources.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class IconFactory {

    private final Context mContext;

    private IconFactory(Context context) {
        mContext = context;
    }

    public static IconFactory getInstance(Context context) {
        return new IconFactory(context.getApplicationContext());
    }

    public Icon fromBitmap(Bitmap bitmap) {
        return new Icon(bitmap);
    }

    public Icon fromResource(int resourceId) {
        return new Icon(BitmapFactory.decodeResource(mContext.getResources(), resourceId));
    }
}
