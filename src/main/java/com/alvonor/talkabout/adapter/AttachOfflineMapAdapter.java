package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.gen.DBOfflineMap;

import java.util.List;

/**
 * Lists offline maps by name. A null list shows as empty.
 */
public class AttachOfflineMapAdapter extends BaseAdapter {
    private Context mContext;

    private List<DBOfflineMap> offlineMaps;

    public AttachOfflineMapAdapter(List<DBOfflineMap> offlineMaps, Context context) {
        this.offlineMaps = offlineMaps;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        if (offlineMaps != null) {
            return offlineMaps.size();
        }
        return 0;
    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        if (offlineMaps != null && offlineMaps.size() > position) {
            return offlineMaps.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflate.inflate(R.layout.fragment_attach_map_item, null);
        TextView tvName = (TextView) view.findViewById(R.id.tv_map_name);
        // Guards against the list shrinking while rows are being drawn. An empty row is returned
        // instead of throwing.
        if (offlineMaps == null || offlineMaps.size() <= position) {
            return view;
        }
        String name = offlineMaps.get(position).getName();
        // An empty name leaves the layout's default text in place.
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(name);
        }

        return view;
    }
}
