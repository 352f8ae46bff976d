/*
 * Supplies a list of map styles, each with an icon and a name, for picking one, with a single
 * highlighted row. Three base styles are always listed. Light and dark styles are either always
 * added or, when CompileOption asks for purchase handling, added according to the purchase status
 * saved in SPUtils. Icons and names are kept in two lists that must stay aligned by index, because
 * getView reads both at the same position. setSelectPosition only records the index, so the
 * highlight shows on the next bind.
 */
package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.CompileOption;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class OfflineStyleAdapter extends BaseAdapter {


    /**
     * Both lists share one index per style. getCount uses only the icon list, so an extra name
     * without an icon would never be shown.
     */
    private List<Integer> mMapStyleImgsId;
    private List<String> mMapStyleName;
    private int mSelectedPosition;

    private Context mContext;

    public OfflineStyleAdapter(Context context) {
        this.mContext = context;

        // -1 matches no position, so no row starts checked.
        mSelectedPosition = -1;
        mMapStyleImgsId = new ArrayList<>();
        mMapStyleName = new ArrayList<>();

        initSource();
    }

    /**
     * Styles are added in a fixed order: street, outdoor, satellite, then the optional light and
     * dark. Positions therefore depend on purchase state; with status 1, dark sits at position 3
     * rather than 4.
     */
    private void initSource() {
        mMapStyleImgsId.add(R.mipmap.map_street);
        mMapStyleImgsId.add(R.mipmap.map_outdoor);
        mMapStyleImgsId.add(R.mipmap.map_satelite);


        mMapStyleName.add(mContext.getString(R.string.popup_window_style_street));
        mMapStyleName.add(mContext.getString(R.string.popup_window_style_outdoor));
        mMapStyleName.add(mContext.getString(R.string.popup_window_style_satelite));

        // Any saved status other than the three checked values adds nothing, leaving only the
        // three base styles.
        if (CompileOption.isNeedPurchaseFunction()) {
            //已购买的地图类型：17 日间与夜间，16 日间，1 夜间
            int mapTypesStatus = SPUtils.getKeyMapTypesStatus(mContext);
            if (mapTypesStatus == 17) {

                mMapStyleImgsId.add(R.mipmap.map_light);
                mMapStyleImgsId.add(R.mipmap.map_dark);

                mMapStyleName.add(mContext.getString(R.string.popup_window_style_light));
                mMapStyleName.add(mContext.getString(R.string.popup_window_style_dark));

            } else if (mapTypesStatus == 16) {

                mMapStyleImgsId.add(R.mipmap.map_light);

                mMapStyleName.add(mContext.getString(R.string.popup_window_style_light));

            } else if (mapTypesStatus == 1) {

                mMapStyleImgsId.add(R.mipmap.map_dark);

                mMapStyleName.add(mContext.getString(R.string.popup_window_style_dark));
            }
        } else {
            mMapStyleImgsId.add(R.mipmap.map_light);
            mMapStyleImgsId.add(R.mipmap.map_dark);

            mMapStyleName.add(mContext.getString(R.string.popup_window_style_light));
            mMapStyleName.add(mContext.getString(R.string.popup_window_style_dark));
        }
    }

    @Override
    public int getCount() {
        return mMapStyleImgsId.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id as an Integer, not the name.
        return mMapStyleImgsId.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StyleViewHolder styleViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.offline_maps_style_item, parent, false);
            styleViewHolder = new StyleViewHolder();

            styleViewHolder.mStyleIconIV = (ImageView) convertView.findViewById(R.id.iv_style_icon);
            styleViewHolder.mStyleNameTV = (TextView) convertView.findViewById(R.id.tv_style_name);
            styleViewHolder.mStyleCheckRBtn = (RadioButton) convertView.findViewById(R.id.rb_style_check);

            convertView.setTag(styleViewHolder);
        } else {
            styleViewHolder = (StyleViewHolder) convertView.getTag();
        }

        styleViewHolder.mStyleIconIV.setImageResource(mMapStyleImgsId.get(position));
        styleViewHolder.mStyleNameTV.setText(mMapStyleName.get(position));

        if (mSelectedPosition == position) {
            styleViewHolder.mStyleCheckRBtn.setChecked(true);
            // The selected row gets a checked radio button and a name colour parsed from the
            // colour resource read as a string.
            styleViewHolder.mStyleNameTV.setTextColor(Color.parseColor(mContext.getString(R.color.light_bg_color)));
        } else {
            styleViewHolder.mStyleCheckRBtn.setChecked(false);
            styleViewHolder.mStyleNameTV.setTextColor(getDefaultTextColor());
        }

        return convertView;
    }

    public void setSelectPosition(int position) {
        this.mSelectedPosition = position;
    }

    private int getDefaultTextColor() {
        // A throwaway TextView supplies the theme's default text colour, so unselected rows lose
        // any highlight left on a recycled view; it is created on every such bind.
        TextView v = new TextView(mContext);
        return v.getCurrentTextColor();
    }

    private class StyleViewHolder {
        private ImageView mStyleIconIV;
        private TextView mStyleNameTV;
        private RadioButton mStyleCheckRBtn;
    }
}
