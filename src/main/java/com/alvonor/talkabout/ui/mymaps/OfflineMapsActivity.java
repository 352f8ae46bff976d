/*
 * Shows the offline maps saved in the local database as a list, and lets the user mark maps and
 * delete them or open a search screen to add more. On every resume the list is rebuilt from the
 * database rows. The stored Mapbox offline regions are then listed, and each region is matched to
 * its row by the UUID kept in the region's metadata. Regions with no matching row are deleted, and
 * matched ones supply their download state to the list items. A broadcast receiver registered on
 * the first resume refreshes the list when the download manager reports a change. Delete mode
 * switches the toolbar, overlay and adapter together, and deletion runs only after a confirmation
 * dialog.
 */
package com.alvonor.talkabout.ui.mymaps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.OfflineMapsAdapter;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.gen.DBOfflineMap;
import com.alvonor.talkabout.gen.DBOfflineMapManager;
import com.alvonor.talkabout.model.OfflineItem;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMapsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "OfflineMapsActivity";
    private static final int REQUEST_DOWNLOAD_OFFLINE_MAP = 1;
    private static final String JSON_FIELD_REGION_UUID = "FIELD_REGION_UUID";
    /**
     * Holds the activity itself so that lambdas and inner classes can pass it where a Context or
     * Activity is required.
     */
    private Activity mContext = this;
    /**
     * Database rows in reversed query order; index i here matches index i of mOfflineItemList
     * because loadOfflineMap builds one item per row in the same order, and realDeleteOfflineMaps
     * removes from both lists at the same index.
     */
    private List<DBOfflineMap> mOfflineMapList;
    /**
     * One display item per database row. The adapter is built on this same list instance, so the
     * list is cleared and refilled but never replaced.
     */
    private List<OfflineItem> mOfflineItemList;

    /** 是否正在删除 */
    private boolean mIsDeleting = false;
    /**
     * Set by loadOfflineMap and read by updateOfflineListViewAdapter to choose between the list
     * and the empty-state text.
     */
    private boolean isNoneOfflineMap = true;

    /***views */
    private TextView mShowNoOffMapsTV;
    private ImageView mDeleteIV;
    private Button mDeleteBT;
    private RelativeLayout mSearchMapsRL;
    private ListView mOfflineMapsLV;
    private View mShadowView;

    private OfflineMapsAdapter mOfflineMapsAdapter;
    /**
     * Keeps registerReceiver from running again on later resumes, since the receiver is
     * unregistered only in onDestroy.
     */
    private boolean mReceiverFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_map);

        // Mapbox access token is configured here. This needs to be called either in your application
        // object or in the same activity which contains the mapview.
        Mapbox.getInstance(getApplicationContext(), getString(R.string.mapbox_token));
        initView();
        // The list must exist before onResume runs, because loadOfflineMap clears it and the
        // adapter is later built on it.
        mOfflineItemList = new ArrayList<OfflineItem>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the database rows on each resume, so changes made while the activity was paused
        // appear.
        loadOfflineMap();

        IntentFilter intentFilter = new IntentFilter("com.alvonor.talkabout.gen.offlinemapchange");
        // The receiver is registered on the first resume and unregistered only in onDestroy.
        if (!mReceiverFlag) {
            mReceiverFlag = true;
            registerReceiver(mOfflinemapReceiver, intentFilter);
        }

        // Runs after loadOfflineMap so the items already exist when the asynchronous region
        // callback looks them up by UUID.
        com.mapbox.mapboxsdk.offline.OfflineManager.getInstance(mContext).listOfflineRegions(new MyListOfflineRegionsCallback(mContext));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mOfflinemapReceiver);
    }

    private void initView() {
        ImageView backIV = (ImageView) findViewById(R.id.iv_back);
        mShadowView = findViewById(R.id.view_shade);
        mDeleteIV = (ImageView) findViewById(R.id.iv_om_delete);
        mDeleteBT = (Button) findViewById(R.id.bt_om_delete);
        mSearchMapsRL = (RelativeLayout) findViewById(R.id.rl_search);
        mShowNoOffMapsTV = (TextView) findViewById(R.id.tv_nooffline);
        mOfflineMapsLV = (ListView) findViewById(R.id.lv_offlinemaps);

        backIV.setOnClickListener(this);
        mDeleteIV.setOnClickListener(this);
        mSearchMapsRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //点击返回键
            case R.id.iv_back:
                //如果当前在删除状态，点击返回键取消删除状态，
                if(mIsDeleting) {
                    mIsDeleting = false;
                    updateOfflineMapsUI(mIsDeleting);
                } else {
                    finish();
                }
                break;
            case R.id.iv_om_delete:
                mIsDeleting = true;
                updateOfflineMapsUI(mIsDeleting);
                break;
            case R.id.rl_search:
                // The search screen opens only with a network connection; otherwise an alert with
                // a single OK button is shown.
                if(NetworkUtil.isNetworkConnected(mContext)) {
                    Intent downloadIntent = new Intent(this, SearchMapsActivity.class);
                    startActivityForResult(downloadIntent, REQUEST_DOWNLOAD_OFFLINE_MAP);
                } else {
                    DialogUtils.showAlertDialog(mContext, true, "",
                            getResources().getString(R.string.dialog_content_enable_network),
                            getResources().getString(R.string.dialog_select_ok), null,
                            "", null);
                }
                break;
            default:
                break;
        }
    }

    /***
     * 更新UI
     * @param isDelete 是否是删除状态
     */
    private void updateOfflineMapsUI(boolean isDelete) {
        //更新删除按钮的状态
        if(isDelete) {
            mDeleteIV.setVisibility(View.GONE);
            mDeleteBT.setVisibility(View.VISIBLE);
            // The listener is set each time delete mode is entered; the button still asks for
            // confirmation before removing anything.
            mDeleteBT.setOnClickListener(view -> deleteOfflineMaps());
            //半透明遮罩层显示
            mShadowView.setVisibility(View.VISIBLE);
        } else {
            // Relies on the adapter existing, which holds because onResume creates it through
            // loadOfflineMap before any click can arrive.
            if(mOfflineMapsAdapter.getCount() > 0) {
                mDeleteIV.setVisibility(View.VISIBLE);
                mShowNoOffMapsTV.setVisibility(View.GONE);
            } else {
                mDeleteIV.setVisibility(View.GONE);
                mShowNoOffMapsTV.setVisibility(View.VISIBLE);
            }
            mDeleteBT.setVisibility(View.GONE);
            //半透明遮罩层隐藏
            mShadowView.setVisibility(View.GONE);
        }
        //更新控件状态
        mSearchMapsRL.setClickable(!isDelete);
        //更新List项状态
        mOfflineMapsAdapter.updateAdapterStatus(isDelete);
    }


    /***
     * 更新OfflineListView界面
     */
    private void updateOfflineListViewAdapter() {
        if(isNoneOfflineMap) {
            mShowNoOffMapsTV.setVisibility(View.VISIBLE);
            mOfflineMapsLV.setVisibility(View.GONE);
        }else {
            mShowNoOffMapsTV.setVisibility(View.GONE);
            mOfflineMapsLV.setVisibility(View.VISIBLE);
        }
        // The adapter is created only once around the shared item list, so later reloads reuse it
        // and only re-attach it.
        if(null == mOfflineMapsAdapter) {
            mOfflineMapsAdapter = new OfflineMapsAdapter(mContext, mOfflineItemList);
        }
        mOfflineMapsLV.setAdapter(mOfflineMapsAdapter);
    }


    /*** 删除视图 */
    public void deleteOfflineMaps() {

        // The scan stops at the first marked item. If none is marked, the delete button does
        // nothing and no dialog appears.
        boolean hasNoSelectedOfflineMap = true;
        if(null != mOfflineItemList) {
            for(OfflineItem item : mOfflineItemList) {
                if(item.isWillDelete()){
                    hasNoSelectedOfflineMap = false;
                    break;
                }
            }
        }

        if (!hasNoSelectedOfflineMap) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setPositiveButton(mContext.getString(R.string.dialog_select_ok),
                    (dialogInterface, i) -> realDeleteOfflineMaps());
            builder.setNegativeButton(mContext.getString(R.string.dialog_select_cancel),
                    (dialogInterface, i) -> dialogInterface.dismiss());
            builder.setMessage(mContext.getString(R.string.dialog_select_offline_map_msg));
            builder.show();
        }
    }

    private void realDeleteOfflineMaps() {
        //遍历列表数据，删除被选择的item
        if(null != mOfflineItemList){
            OfflineItem item;
            // Walks backwards so removing index i does not shift the entries still to be visited.
            // For example, with three items where 0 and 2 are marked, index 2 is removed first,
            // then index 0, and the unmarked item is kept.
            for(int i = mOfflineItemList.size() - 1; i >=0; i--){
                item = mOfflineItemList.get(i);
                if(item.isWillDelete()) {
                    // Removes the database row and, asynchronously, its Mapbox region, then drops
                    // the matching entry from both lists at the same index.
                    OfflineMapsManager.get(mContext).deleteOfflineMap(item.getOfflineMap());
                    mOfflineMapList.remove(i);
                    mOfflineItemList.remove(i);
                }
            }
        }

        //删除之后界面没有item时需要显示，正常界面时需要隐藏；
        mIsDeleting = false;
        // Leaving delete mode recomputes the empty state from the adapter count, which already
        // reflects the removals because the adapter shares the list.
        updateOfflineMapsUI(mIsDeleting);
        mOfflineMapsAdapter.notifyDataSetChanged();
    }

    /**
     * 获取离线地图列表
     */
    private void loadOfflineMap() {
        //加载内部的数据
        mOfflineMapList = DBOfflineMapManager.get(mContext).queryAll();
        if(null != mOfflineMapList && mOfflineMapList.size() > 0) {
            // Reverses the query order so the list shows the rows in the opposite order from the
            // one queryAll returns.
            Collections.reverse(mOfflineMapList);
            //根据数据库数据更新列表数据
            mOfflineItemList.clear();
            for(DBOfflineMap map : mOfflineMapList) {
                // Each item starts with no region, a status of -1 and no delete mark; the
                // region-list callback fills in the region and status later.
                OfflineItem item = new OfflineItem(map.getUUID(), map,
                        null, -1, false);
                mOfflineItemList.add(item);
            }
            isNoneOfflineMap = false;
            mDeleteIV.setVisibility(View.VISIBLE);
        } else {
                mOfflineItemList.clear();
                isNoneOfflineMap = true;
                mDeleteIV.setVisibility(View.GONE);
        }
        // Runs on both branches, so an empty database still shows the empty-state text and
        // attaches the adapter.
        updateOfflineListViewAdapter();
    }

    /** 更新离线地图数据 */
    private void updateOfflineItems(String UUID) {
        // A null or empty UUID is ignored. Only the first item with that UUID is set to the active
        // state.
        if(!TextUtils.isEmpty(UUID)) {
            if(null != mOfflineItemList) {
                OfflineItem item;
                for (int i = 0; i < mOfflineItemList.size(); i++) {
                    item = mOfflineItemList.get(i);
                    if (UUID.equals(item.getUUID())) {
                        item.setOfflineStatus(OfflineRegion.STATE_ACTIVE);
                        break;
                    }
                }
            }
        }
    }

    /*** 获取对应mapbox中离线地图的状态 */
    public class MyListOfflineRegionsCallback implements com.mapbox.mapboxsdk.offline.OfflineManager.ListOfflineRegionsCallback {

        private Context context;

        public MyListOfflineRegionsCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onList(OfflineRegion[] offlineRegions) {
            Log.i(TAG, "onList: offlineregions size " + offlineRegions.length);

            for (final OfflineRegion offlineRegion : offlineRegions) {
                // The metadata is the JSON written by OfflineMapsManager.setMetadata; here it is
                // decoded with the platform default charset.
                String metadataStr = new String(offlineRegion.getMetadata());

                try {
                    final String UUID = new JSONObject(metadataStr).getString(JSON_FIELD_REGION_UUID);
                    if(!TextUtils.isEmpty(UUID)) {
                        DBOfflineMap map = DBOfflineMapManager.get(context).queryMapByUUID(UUID);
                        // A region without a database row is treated as left over and deleted, and
                        // nothing is shown for it.
                        if(null == map) {
                            Log.i(TAG, "onList: offlinemap null");
                            //数据库中没有对应的离线地图时，删除该离线region
                            OfflineMapsManager.get(context).deleteOfflineRegion(offlineRegion);
                            continue;
                        } else {
                            // The status arrives asynchronously and is applied to the first item
                            // with the same UUID, followed by a full adapter refresh.
                            offlineRegion.getStatus(new OfflineRegion.OfflineRegionStatusCallback() {
                                @Override
                                public void onStatus(OfflineRegionStatus offlineRegionStatus) {
                                    for(OfflineItem item : mOfflineItemList) {
                                        if(item.getUUID().equals(UUID)) {
                                            item.setOfflineRegion(offlineRegion);
                                            item.setOfflineStatus(offlineRegionStatus.getDownloadState());
                                            mOfflineMapsAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void onError(String s) {
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // A region whose metadata is not JSON or lacks the UUID field is skipped, and
                    // the rest of the regions are still processed.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String error) {
            Log.i(TAG, "onError: " + error);
        }
    }

    /** 更新 */
    private BroadcastReceiver mOfflinemapReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive: action/" + intent.getAction());
            if (intent.getAction().equals("com.alvonor.talkabout.gen.offlinemapchange")) {
                // Broadcasts arriving before the first list load are ignored, because no adapter
                // exists yet.
                if(null == mOfflineMapsAdapter)
                    return;

                // When the "type" extra is not the int 1 (a string extra makes getIntExtra return
                // the default -1), the same key is read as a region UUID and that item is marked
                // active. A refresh follows in both cases.
                int number = intent.getIntExtra("type", -1);
                if(number != 1){
                    String UUID = intent.getStringExtra("type");
                    updateOfflineItems(UUID);
                }
                mOfflineMapsAdapter.notifyDataSetChanged();
            }
        }
    };
}
