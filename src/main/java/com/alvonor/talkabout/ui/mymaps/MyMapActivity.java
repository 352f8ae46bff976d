package com.alvonor.talkabout.ui.mymaps;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.LocationPinAdapter;
import com.alvonor.talkabout.application.CompileOption;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.gen.DBWaypoint;
import com.alvonor.talkabout.gen.DBWaypointManager;
import com.alvonor.talkabout.model.LocationPinItem;

import java.util.ArrayList;
import java.util.List;

/**
 * My maps: the menu of my tracks, offline maps and (only on builds with the purchase function) the
 * map style purchase, above the list of saved locations. Delete mode ticks locations and deletes
 * them after a confirmation; the row adapter is fixed to one mode, so each mode gets a new one.
 */
public class MyMapActivity extends BaseActivity implements View.OnClickListener {
    private Activity mContext = this;

    private List<LocationPinItem> mLocationPinItemList = new ArrayList<>();
    /** 是否正在删除 */
    private boolean mIsDeleting = false;

    private ImageView mDeleteIV;
    private Button mDeleteBT;
    private TextView mNoLocationTV;
    private ListView mLocationsLV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_map);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume. Delete mode survives, but the ticks do not, because the items
        // are rebuilt unticked.
        loadLocations();
    }

    private void initView() {
        ImageView backIV = (ImageView) findViewById(R.id.iv_back);
        RelativeLayout myTracksRL = (RelativeLayout) findViewById(R.id.rl_my_tracks);
        RelativeLayout offlineMapsRL = (RelativeLayout) findViewById(R.id.rl_offline_maps);
        RelativeLayout purchaseRL = (RelativeLayout) findViewById(R.id.rl_purchase);
        mDeleteIV = (ImageView) findViewById(R.id.iv_location_delete);
        mDeleteBT = (Button) findViewById(R.id.bt_location_delete);
        mNoLocationTV = (TextView) findViewById(R.id.tv_nolocation);
        mLocationsLV = (ListView) findViewById(R.id.lv_locations);

        // The purchase screen is offered only on builds that sell the light and dark styles.
        purchaseRL.setVisibility(CompileOption.isNeedPurchaseFunction() ? View.VISIBLE : View.GONE);

        backIV.setOnClickListener(this);
        myTracksRL.setOnClickListener(this);
        offlineMapsRL.setOnClickListener(this);
        purchaseRL.setOnClickListener(this);
        mDeleteIV.setOnClickListener(this);
        mDeleteBT.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back leaves delete mode first.
                if (mIsDeleting) {
                    mIsDeleting = false;
                    updateLocationsUI();
                } else {
                    finish();
                }
                break;
            case R.id.rl_my_tracks:
                openActivity(MyTracksActivity.class);
                break;
            case R.id.rl_offline_maps:
                openActivity(OfflineMapsActivity.class);
                break;
            case R.id.rl_purchase:
                openActivity(PurchaseActivity.class);
                break;
            case R.id.iv_location_delete:
                // Rebuilds the adapter in delete mode and hides the delete icon in favour of the
                // delete button.
                mIsDeleting = true;
                updateLocationsUI();
                break;
            case R.id.bt_location_delete:
                deleteLocations();
                break;
            default:
                break;
        }
    }

    /** 获取保存的位置列表 */
    private void loadLocations() {
        // Cleared and refilled from the database; a null result from queryAll is treated as an
        // empty list.
        mLocationPinItemList.clear();
        List<DBWaypoint> waypoints = DBWaypointManager.get(mContext).queryAll();
        if (null != waypoints) {
            for (DBWaypoint waypoint : waypoints) {
                mLocationPinItemList.add(new LocationPinItem(waypoint, false));
            }
        }
        updateLocationsUI();
    }

    private void updateLocationsUI() {
        boolean isEmpty = mLocationPinItemList.isEmpty();
        mNoLocationTV.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mLocationsLV.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // The delete icon shows only outside delete mode with at least one location; the button
        // shows in delete mode even if the list has emptied.
        mDeleteIV.setVisibility(!mIsDeleting && !isEmpty ? View.VISIBLE : View.GONE);
        mDeleteBT.setVisibility(mIsDeleting ? View.VISIBLE : View.GONE);
        mLocationsLV.setAdapter(new LocationPinAdapter(mContext, mLocationPinItemList, mIsDeleting));
    }

    /** Nothing happens while no location is ticked. */
    private void deleteLocations() {
        // The first ticked location is enough to ask once, then the method returns; the deletion
        // itself covers every ticked row.
        for (LocationPinItem item : mLocationPinItemList) {
            if (item.isSelected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setPositiveButton(mContext.getString(R.string.dialog_select_ok),
                        (dialogInterface, i) -> realDeleteLocations());
                builder.setNegativeButton(mContext.getString(R.string.dialog_select_cancel),
                        (dialogInterface, i) -> dialogInterface.dismiss());
                builder.setMessage(mContext.getString(R.string.mymaps_dialog_delete_locations_msg));
                builder.show();
                return;
            }
        }
    }

    private void realDeleteLocations() {
        for (LocationPinItem item : mLocationPinItemList) {
            if (item.isSelected()) {
                // Each ticked waypoint is deleted one at a time.
                DBWaypointManager.get(mContext).delete(item.getWaypoint());
            }
        }
        // Delete mode ends before the reload, so updateLocationsUI builds a normal adapter.
        mIsDeleting = false;
        loadLocations();
    }
}
