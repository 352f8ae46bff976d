package com.alvonor.talkabout.ui.mymaps;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.MyTracksAdapter;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.gen.DBLocationManager;
import com.alvonor.talkabout.gen.DBTrack;
import com.alvonor.talkabout.gen.DBTrackManager;
import com.alvonor.talkabout.model.MyTrackItem;
import com.alvonor.talkabout.utils.gpx.GPXUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved tracks. Showing a track on the map and sharing it are done by the row adapter; delete mode
 * ticks tracks and, after a confirmation, deletes each with its points and its GPX file. The row
 * adapter is fixed to one mode, so each mode gets a new one.
 */
public class MyTracksActivity extends BaseActivity implements View.OnClickListener {
    private Activity mContext = this;

    private List<MyTrackItem> mMyTrackItemList = new ArrayList<>();
    /** 是否正在删除 */
    private boolean mIsDeleting = false;

    private ImageView mDeleteIV;
    private Button mDeleteBT;
    private TextView mNoTrackTV;
    private ListView mTracksLV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tracks);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume. Delete mode survives, but the ticks do not, because the items
        // are rebuilt unticked.
        loadTracks();
    }

    private void initView() {
        ImageView backIV = (ImageView) findViewById(R.id.iv_back);
        mDeleteIV = (ImageView) findViewById(R.id.iv_track_delete);
        mDeleteBT = (Button) findViewById(R.id.bt_track_delete);
        mNoTrackTV = (TextView) findViewById(R.id.tv_notrack);
        mTracksLV = (ListView) findViewById(R.id.lv_tracks);

        backIV.setOnClickListener(this);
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
                    updateTracksUI();
                } else {
                    finish();
                }
                break;
            case R.id.iv_track_delete:
                // Rebuilds the adapter in delete mode and hides the delete icon in favour of the
                // delete button.
                mIsDeleting = true;
                updateTracksUI();
                break;
            case R.id.bt_track_delete:
                deleteTracks();
                break;
            default:
                break;
        }
    }

    /** 获取轨迹列表 */
    private void loadTracks() {
        // Cleared and refilled from the database; a null result from queryAll is treated as an
        // empty list.
        mMyTrackItemList.clear();
        List<DBTrack> tracks = DBTrackManager.get(mContext).queryAll();
        if (null != tracks) {
            for (DBTrack track : tracks) {
                mMyTrackItemList.add(new MyTrackItem(track, false));
            }
        }
        updateTracksUI();
    }

    private void updateTracksUI() {
        boolean isEmpty = mMyTrackItemList.isEmpty();
        mNoTrackTV.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mTracksLV.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // The delete icon shows only outside delete mode with at least one track; the button shows
        // in delete mode even if the list has emptied.
        mDeleteIV.setVisibility(!mIsDeleting && !isEmpty ? View.VISIBLE : View.GONE);
        mDeleteBT.setVisibility(mIsDeleting ? View.VISIBLE : View.GONE);
        mTracksLV.setAdapter(new MyTracksAdapter(mContext, mMyTrackItemList, mIsDeleting));
    }

    /** Nothing happens while no track is ticked. */
    private void deleteTracks() {
        // The first ticked track is enough to ask once, then the method returns; the deletion
        // covers every ticked row.
        for (MyTrackItem item : mMyTrackItemList) {
            if (item.isSelected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setPositiveButton(mContext.getString(R.string.dialog_select_ok),
                        (dialogInterface, i) -> realDeleteTracks());
                builder.setNegativeButton(mContext.getString(R.string.dialog_select_cancel),
                        (dialogInterface, i) -> dialogInterface.dismiss());
                builder.setMessage(mContext.getString(R.string.mymaps_dialog_delete_tracks_msg));
                builder.show();
                return;
            }
        }
    }

    /** A track goes with its recorded points and its GPX file, all found by its uuid. */
    private void realDeleteTracks() {
        for (MyTrackItem item : mMyTrackItemList) {
            if (item.isSelected()) {
                DBTrack track = item.getTrack();
                DBTrackManager.get(mContext).delete(track);
                // The uuid comes from the in-memory track object, so it can still be read after
                // the row is deleted.
                DBLocationManager.get(mContext).deleteLocationByTrackUUID(track.getUUID());
                GPXUtils.deleteGpxByUUID(track.getUUID());
            }
        }
        // Delete mode ends before the reload, so updateTracksUI builds a normal adapter.
        mIsDeleting = false;
        loadTracks();
    }
}
