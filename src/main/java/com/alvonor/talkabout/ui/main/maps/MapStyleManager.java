/*
 * Opens a popup beside the location button that lists map styles; choosing one applies the
 * matching entry of MapBoxUtil.MAPSTYLES and saves its index as the preferred style.
 */
package com.alvonor.talkabout.ui.main.maps;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.MapStyleAdapter;
import com.alvonor.talkabout.gen.DBOfflineMap;
import com.alvonor.talkabout.gen.DBOfflineMapManager;
import com.alvonor.talkabout.utils.MapBoxUtil;
import com.alvonor.talkabout.utils.NetworkUtil;
import com.alvonor.talkabout.utils.PopupWindowUtils;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.List;

public class MapStyleManager {
    public void setMapStyle(Context context, View locationButton, MapboxMap mapboxMap) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_window_mapstyle, null);
        ListView mapStyleList = view.findViewById(R.id.lv_style);
        TextView tv_hint_info = view.findViewById(R.id.tv_mapstyle_hint);

        List<DBOfflineMap> offlineMaps = DBOfflineMapManager.get(context).queryAll();
        // The list is replaced by a hint only when there is no network and no offline map is
        // stored; a connection or a single offline map is enough to show the list.
        if (!NetworkUtil.isNetworkConnected(context) && (offlineMaps == null || offlineMaps.size() < 1)) {
            mapStyleList.setVisibility(View.GONE);
            tv_hint_info.setVisibility(View.VISIBLE);
        } else {
            mapStyleList.setVisibility(View.VISIBLE);
            tv_hint_info.setVisibility(View.GONE);
            mapStyleList.setAdapter(new MapStyleAdapter(context));
            mapStyleList.setOnItemClickListener((parent, view1, position, id) -> {
                // Without a network a tap only closes the popup, leaving the style and the stored
                // preference unchanged.
                if (!NetworkUtil.isNetworkConnected(context)) {
                    PopupWindowUtils.dismiss();
                    return;
                }
                // The row position indexes MAPSTYLES directly, so the adapter's rows must follow
                // the array's order; for example, row 2 applies MAPSTYLES[2] and stores 2.
                mapboxMap.setStyleUrl(MapBoxUtil.MAPSTYLES[position]);
                SPUtils.setKeyMapStyle(context, position);
                PopupWindowUtils.dismiss();
            });
        }
        // context is cast to Activity, so this must be called with an Activity context.
        PopupWindowUtils.showRightFollowPopupWindow((Activity) context, view, locationButton, false);
    }
}
