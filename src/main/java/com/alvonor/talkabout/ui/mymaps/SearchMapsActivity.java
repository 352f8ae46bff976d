package com.alvonor.talkabout.ui.mymaps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.OfflineStyleAdapter;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.custom.ByteLimitFilter;
import com.alvonor.talkabout.gen.DBOfflineMap;
import com.alvonor.talkabout.gen.DBOfflineMapManager;
import com.alvonor.talkabout.ui.main.maps.MyLocationManager;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.MethodUtil;

/**
 * Chooses a new offline map: the area under the square hole of the mask, a style and a name. The
 * map row is saved before its region is created, since OfflineMapsActivity deletes regions that
 * have no row; then the download starts and this screen closes.
 */
public class SearchMapsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Every saved map is downloaded over zoom levels 10 to 16, whatever zoom the map shows when
     * the user taps download.
     */
    private static final int MIN_ZOOM = 10;
    private static final int MAX_ZOOM = 16;
    /** The style adapter's icons in MapBoxUtil.MAPSTYLES order, to turn a row into a style index. */
    private static final int[] STYLE_ICONS = {R.mipmap.map_street, R.mipmap.map_outdoor,
            R.mipmap.map_satelite, R.mipmap.map_light, R.mipmap.map_dark};
    private Activity mContext = this;

    private MapView mMapView;
    private MapboxMap mMapboxMap;
    private RelativeLayout mMaskRL;
    private View mAnchorView;
    private EditText mNameET;
    private OfflineStyleAdapter mStyleAdapter;
    private int mSelectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox must be set up with the token before setContentView inflates the MapView from the
        // layout.
        Mapbox.getInstance(getApplicationContext(), getString(R.string.mapbox_token));
        setContentView(R.layout.activity_search_maps);
        initView();
        mMapView.onCreate(savedInstanceState);
        // mMapboxMap stays null until this callback runs, and downloadOfflineMap ignores taps
        // until then.
        mMapView.getMapAsync(mapboxMap -> {
            mMapboxMap = mapboxMap;
            MyLocationManager.moveToLastLocation(mContext, mapboxMap);
        });
    }

    private void initView() {
        ImageView backIV = (ImageView) findViewById(R.id.iv_back);
        mMapView = (MapView) findViewById(R.id.mapView);
        mMaskRL = (RelativeLayout) findViewById(R.id.rl_offline_mask);
        mAnchorView = findViewById(R.id.view_offline_anchor);
        mNameET = (EditText) findViewById(R.id.et_offline_name);
        GridView stylesGV = (GridView) findViewById(R.id.gv_offline_styles);
        Button downloadBT = (Button) findViewById(R.id.bt_offline_download);

        mNameET.setFilters(new InputFilter[]{new ByteLimitFilter(32)});
        mStyleAdapter = new OfflineStyleAdapter(mContext);
        mStyleAdapter.setSelectPosition(mSelectedPosition);
        stylesGV.setAdapter(mStyleAdapter);
        stylesGV.setOnItemClickListener((parent, view, position, id) -> {
            mSelectedPosition = position;
            mStyleAdapter.setSelectPosition(position);
            mStyleAdapter.notifyDataSetChanged();
        });

        // The mask needs its measured size, so it is drawn once after the first layout.
        mMaskRL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the mask bitmap is built only once, not again
                // on every later layout pass such as the keyboard opening.
                mMaskRL.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Bitmap bitmap = MethodUtil.createRectMaskOnOfflineView(mContext, mMaskRL, mAnchorView,
                        mContext.getResources().getColor(R.color.mymaps_offline_mask_color));
                mMaskRL.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
            }
        });

        backIV.setOnClickListener(this);
        downloadBT.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_offline_download:
                downloadOfflineMap();
                break;
            default:
                break;
        }
    }

    private void downloadOfflineMap() {
        String name = mNameET.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            DialogUtils.showSingleDialog(mContext, getString(R.string.mymaps_offline_name_empty),
                    getString(R.string.dialog_select_ok), 3000);
            return;
        }
        // The name is checked first, so an empty name is reported even before the map is ready.
        if (null == mMapboxMap) {
            return;
        }
        // The mask lies on the map at the same origin, so the hole's corners are map view points.
        LatLng leftTop = mMapboxMap.getProjection().fromScreenLocation(
                new PointF(mAnchorView.getLeft(), mAnchorView.getTop()));
        LatLng rightBottom = mMapboxMap.getProjection().fromScreenLocation(
                new PointF(mAnchorView.getRight(), mAnchorView.getBottom()));
        // Style 0 is kept when the selected icon matches none in STYLE_ICONS.
        int style = 0;
        for (int i = 0; i < STYLE_ICONS.length; i++) {
            // getItem is cast to Integer and unboxed for the comparison, so the adapter's items
            // must be Integer icon ids.
            if (STYLE_ICONS[i] == (Integer) mStyleAdapter.getItem(mSelectedPosition)) {
                style = i;
                break;
            }
        }

        // Coordinates are stored in units of 1e-5 degrees and truncated toward zero, e.g.
        // 48.137154 becomes 4813715 and -122.419416 becomes -12241941.
        DBOfflineMap offlineMap = new DBOfflineMap((int) (leftTop.getLatitude() * 100000),
                (int) (leftTop.getLongitude() * 100000),
                (int) (rightBottom.getLatitude() * 100000),
                (int) (rightBottom.getLongitude() * 100000),
                MIN_ZOOM, MAX_ZOOM, style, 0, 0L, name, 0L, MethodUtil.getUUID());
        DBOfflineMapManager.get(mContext).save(offlineMap);

        OfflineMapsManager offlineMapsManager = OfflineMapsManager.get(mContext);
        // The region metadata holds the row's UUID, which ties the downloaded region to its saved
        // row.
        offlineMapsManager.startOfflineDownload(getApplicationContext(), offlineMap,
                offlineMapsManager.defineOfflineRegion(offlineMap),
                offlineMapsManager.setMetadata(offlineMap.getUUID()));
        // The download gets the application context, so it does not depend on this activity, which
        // finishes at once.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Each lifecycle callback below is forwarded to the MapView, which the Mapbox MapView
     * requires.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
