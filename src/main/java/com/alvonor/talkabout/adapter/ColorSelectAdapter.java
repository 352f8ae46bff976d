/*
 * Shows the colours in ColorUtil.FRAME_BG as swatches and marks one position with a check image.
 * updateView moves that mark and has the list redraw its rows.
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

public class ColorSelectAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Index of the swatch that shows the check mark; a value outside the array marks none.
     */
    private int check = 0;

    public ColorSelectAdapter(Context context, int check) {
        this.mContext = context;
        this.check = check;
    }

    public void setCheck(int i) {
        check = i;
    }

    @Override
    public int getCount() {
        // A null colour array gives an empty list instead of an exception.
        return ColorUtil.FRAME_BG != null ? ColorUtil.FRAME_BG.length : 0;
    }

    @Override
    public Object getItem(int position) {
        if (ColorUtil.FRAME_BG != null && ColorUtil.FRAME_BG.length > position) {
            return ColorUtil.FRAME_BG[position];
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so the check image
        // starts from what the layout declares. The code below only ever makes it visible, so a
        // reused row could keep a stale mark.
        convertView = inflater.inflate(R.layout.color_select, null);
        ImageView frame = (ImageView) convertView.findViewById(R.id.iv_frame_bg);
        ImageView check = (ImageView) convertView.findViewById(R.id.iv_color_check);
        if(ColorUtil.FRAME_BG.length > position) {
            // The colour is applied as a colour filter over the frame image.
            frame.setColorFilter(ColorUtil.FRAME_BG[position]);
        }
        if(this.check == position) {
            check.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Sets the checked index, then calls notifyDataSetChanged so every visible swatch is rebuilt
     * with the new mark.
     */
    public void updateView(int i) {
        setCheck(i);
        notifyDataSetChanged();
    }
}
