/*
 * Shows one swatch per entry of ColorUtil.FRAME_BG, each tinted by ColorUtil.getBoxColor with its
 * position, and shows a check mark on the swatch whose position equals check.
 */
package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.utils.ColorUtil;

public class MyselfColorAdapter extends BaseAdapter {
    /**
     * Position of the checked swatch; setCheck does not refresh the view, so the caller must call
     * notifyDataSetChanged.
     */
    private int check;
    private Context mContext;

    public MyselfColorAdapter(Context context, int check) {
        this.mContext = context;
        this.check = check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    @Override
    public int getCount() {
        return ColorUtil.FRAME_BG.length;
    }

    @Override
    public Object getItem(int position) {
        return ColorUtil.FRAME_BG[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and the passed view is not reused.
        View convertView = inflater.inflate(R.layout.myself_select_color_item, null);

        ImageView colorbg = (ImageView) convertView.findViewById(R.id.iv_color_bg);
        ImageView colorCheck = (ImageView) convertView.findViewById(R.id.iv_color_check);
        colorbg.setColorFilter(ColorUtil.getBoxColor(position));

        // The check view is only ever made visible here, so the other swatches keep the layout's
        // default visibility.
        if (check == position) {
            colorCheck.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}
