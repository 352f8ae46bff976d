/*
 * Supplies the map style choices for a popup list, built once in the constructor as two parallel
 * lists of preview images and names. Street, outdoor and satellite always come first, and light
 * and dark follow depending on the build's purchase option and a saved status value. Each row is
 * freshly inflated, and a row is shown in the highlight colour when its index maps to the saved
 * style.
 */
package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.CompileOption;
import com.alvonor.talkabout.utils.MapBoxUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class MapStyleAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Parallel to mMapStyleName: entry i of each list describes the same style.
     */
    private List<Integer> mMapStyleImgsId = new ArrayList<>();
    private List<String> mMapStyleName = new ArrayList<>();

    public MapStyleAdapter(Context context) {
        mContext = context;
        initSource();
    }

    /**
     * The order of these additions sets each style's position, and getView matches positions
     * against MapBoxUtil.MAPSTYLES by index.
     */
    private void initSource() {
        mMapStyleImgsId.add(R.mipmap.map_street);
        mMapStyleImgsId.add(R.mipmap.map_outdoor);
        mMapStyleImgsId.add(R.mipmap.map_satelite);
        mMapStyleName.add(mContext.getString(R.string.popup_window_style_street));
        mMapStyleName.add(mContext.getString(R.string.popup_window_style_outdoor));
        mMapStyleName.add(mContext.getString(R.string.popup_window_style_satelite));
        // With the purchase option on, the saved status chooses the extras: 0x01 adds dark, 0x10
        // adds light, 0x11 adds light then dark, and any other value adds none, leaving three
        // rows. Without the option, light and dark are both added, giving five rows.
        if (CompileOption.isNeedPurchaseFunction()) {
            int mapTypesStatus = SPUtils.getKeyMapTypesStatus(mContext);
            if (mapTypesStatus == 0x01) {
                mMapStyleImgsId.add(R.mipmap.map_dark);
                mMapStyleName.add(mContext.getString(R.string.popup_window_style_dark));
            } else if (mapTypesStatus == 0x10) {
                mMapStyleImgsId.add(R.mipmap.map_light);
                mMapStyleName.add(mContext.getString(R.string.popup_window_style_light));
            } else if (mapTypesStatus == 0x11) {
                mMapStyleImgsId.add(R.mipmap.map_light);
                mMapStyleName.add(mContext.getString(R.string.popup_window_style_light));
                mMapStyleImgsId.add(R.mipmap.map_dark);
                mMapStyleName.add(mContext.getString(R.string.popup_window_style_dark));
            }
        } else {
            mMapStyleImgsId.add(R.mipmap.map_light);
            mMapStyleName.add(mContext.getString(R.string.popup_window_style_light));
            mMapStyleImgsId.add(R.mipmap.map_dark);
            mMapStyleName.add(mContext.getString(R.string.popup_window_style_dark));
        }
    }

    @Override
    public int getCount() {
        return mMapStyleImgsId.size();// 这个数值就是把这些内容项的个数，返回成整数即可
    }

    @Override
    public Object getItem(int position) {
        // Returns the image resource id boxed as an Integer, not the style name.
        return mMapStyleImgsId.get(position);// 得到一个固定的内容项
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so a highlight colour
        // set on one row never carries over to another.
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_window_item_mapstyle, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_mapstyle);
        TextView textView = (TextView) view.findViewById(R.id.tv_mapstyle);
        if (mMapStyleImgsId != null && mMapStyleImgsId.size() > position) {
            imageView.setImageResource(mMapStyleImgsId.get(position));// 根据位置从数组中得到对应的icon
        }
        if (mMapStyleName != null && mMapStyleImgsId.size() > position) {
            textView.setText(mMapStyleName.get(position));// 根据位置从数组中得到对应的文字
        }
        // The saved style is an index into MapBoxUtil.MAPSTYLES, and a row is highlighted when the
        // string at its own position equals the string at that index. Example: a saved index of 2
        // highlights position 2 and any other position holding the same string.
        int curMapStyle = SPUtils.getKeyMapStyle(mContext);// 获取当前的地图类型
        String curMapStyleString = MapBoxUtil.MAPSTYLES[curMapStyle];
        if (MapBoxUtil.MAPSTYLES != null && MapBoxUtil.MAPSTYLES.length > position && curMapStyleString.equals(MapBoxUtil
                .MAPSTYLES[position])) {
            // 当前选中的地图类型高亮显示
            textView.setTextColor(Color.parseColor(mContext.getString(R.color.light_bg_color)));
        }

        return view;
    }
}
