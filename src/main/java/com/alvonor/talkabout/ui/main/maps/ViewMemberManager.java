/*
 * Builds the popup where the user chooses whose markers appear on the map, listing every stored
 * group and member with its saved selection. A checkbox turns member markers on or off as a whole
 * and persists that choice. It also enables or disables the "show more" link, which opens
 * GroupAndMemberSelectActivity. showMembers redraws the member markers whenever the show-all
 * preference is on.
 */
package com.alvonor.talkabout.ui.main.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.ViewMemberAdapter;
import com.alvonor.talkabout.gen.DBGroup;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.model.GroupAndMemberItem;
import com.alvonor.talkabout.utils.MapBoxUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.PopupWindowUtils;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewMemberManager {
    private MapboxMap mMapboxMap;
    private Context mContext;
    private View mView;
    private MapView mMapView;
    /**
     * Assigned only by setViewMembers, so getViewMemberAdapter returns null until that popup has
     * been opened once.
     */
    private ViewMemberAdapter mViewMemberAdapter;

    public ViewMemberManager(Context context, View view, MapboxMap mapboxMap) {
        mContext = context;
        mView = view;
        mMapboxMap = mapboxMap;
        mMapView = view.findViewById(R.id.mapView);
    }

    public ViewMemberAdapter getViewMemberAdapter() {
        return mViewMemberAdapter;
    }

    /**
     * Does nothing while the show preference is off; otherwise it clears the view-member markers
     * and then adds them again through MapBoxUtil.
     */
    public static void showMembers(Context context, MapboxMap mapboxMap) {
        if (SPUtils.getKeyViewMemberShow(context)) {
            MapBoxUtil.removeAllMarkersByType(mapboxMap, "MARKER_TYPE_VIEW_MEMBER");
            MapBoxUtil.showAllMembersMarkers(context, mapboxMap);
        }
    }

    public void setViewMembers(View settingButton) {
        boolean isViewAll = SPUtils.getKeyViewMemberShow(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_window_viewmember, null);
        TextView tv_show_more = view.findViewById(R.id.show_more);
        ListView listView = view.findViewById(R.id.lv_viewmember);
        List<GroupAndMemberItem> viewMemberItems = loadViewMembers();
        mViewMemberAdapter = new ViewMemberAdapter(mContext, viewMemberItems, mMapboxMap, isViewAll);
        CheckBox checkBox = view.findViewById(R.id.member_show_hide_checkbox);
        listView.setAdapter(mViewMemberAdapter);
        checkBox.setChecked(isViewAll);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The preference is written before showMembers runs, because showMembers reads it and
            // would skip drawing if it were still false.
            SPUtils.setKeyViewMemberShow(mContext, isChecked);
            if (isChecked) {
                showMembers(mContext, mMapboxMap);
            } else {
                MapBoxUtil.removeAllMarkersByType(mMapboxMap, "MARKER_TYPE_VIEW_MEMBER");
            }
            // The link responds only while member display is on; the same rule sets its initial
            // state below.
            tv_show_more.setClickable(isChecked);
            mViewMemberAdapter.updateViewMemberList(isChecked);
        });
        tv_show_more.setOnClickListener(v -> {
            PopupWindowUtils.dismiss();
            Intent intent = new Intent(mContext, GroupAndMemberSelectActivity.class);
            mContext.startActivity(intent);
        });
        tv_show_more.setClickable(isViewAll);
        // mContext is cast to Activity, so the manager must be created with an Activity context.
        PopupWindowUtils.showRightFollowPopupWindow((Activity) mContext, view, settingButton, false);
    }

    /**
     * Groups are added before members, so all groups come first in the list; each item is marked
     * selected when its id appears in the matching "#"-separated id list kept in preferences.
     */
    private List<GroupAndMemberItem> loadViewMembers() {
        List<GroupAndMemberItem> viewMemberList = new ArrayList<>();
        List<Long> groupsMarkerID = MethodUtil.string2ArrayLongList(SPUtils.getKeyGroupsMarkerID(mContext), "#");
        List<DBGroup> groups = DBGroupManager.get(mContext).queryAll();
        if (groups != null && groups.size() > 0) {
            for (DBGroup group : groups) {
                // contains compares Long values with equals, so a group id matches an entry of the
                // parsed list by value.
                boolean viewThisMember = groupsMarkerID.contains(group.getGroupid()) ? true : false;
                GroupAndMemberItem item = new GroupAndMemberItem(group.getGroupid().longValue(), group.getImage(), group.getName(),
                        group.getColor().intValue(), true, true, viewThisMember);
                viewMemberList.add(item);
            }
        }

        List<Long> membersMarkerID = MethodUtil.string2ArrayLongList(SPUtils.getKeyMembersMarkerID(mContext), "#");
        List<DBMember> members = DBMemberManager.get(mContext).queryAll();
        if (members != null && members.size() > 0) {
            for (DBMember member : members) {
                boolean viewThisMember = membersMarkerID.contains(member.getUserid()) ? true : false;
                GroupAndMemberItem item = new GroupAndMemberItem(member.getUserid().longValue(), member.getImage(), member.getName(),
                        member.getColor().intValue(), member.getOnLine().booleanValue(), false, viewThisMember);
                viewMemberList.add(item);
            }
        }
        return viewMemberList;
    }
}
