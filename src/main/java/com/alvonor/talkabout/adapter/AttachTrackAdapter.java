package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.model.TrackMesssageItem;
import com.alvonor.talkabout.utils.MethodUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists track messages with a thumbnail. Thumbnail paths are filled in later by loadTrackImage.
 */
public class AttachTrackAdapter extends BaseAdapter {

    private Context mContext;

    private List<TrackMesssageItem> mTrackMesssageItems;

    public AttachTrackAdapter(Context context, List<TrackMesssageItem> list) {
        this.mContext = context;
        this.mTrackMesssageItems = list;
    }

    @Override
    public int getCount() {
        if (mTrackMesssageItems != null) {
            return mTrackMesssageItems.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mTrackMesssageItems != null && mTrackMesssageItems.size() > position) {
            return mTrackMesssageItems.get(position);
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
        View view = inflate.inflate(R.layout.fragment_attach_track_item, null);
        ImageView ivTrackBg = (ImageView) view.findViewById(R.id.iv_trackbg);
        TextView tvName = (TextView) view.findViewById(R.id.tv_track_name);
        if (mTrackMesssageItems == null || mTrackMesssageItems.size() <= position) {
            return view;
        }
        // A thumbnail is loaded only for a named item. An unnamed item keeps the layout's default
        // image.
        String name = mTrackMesssageItems.get(position).getName();
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(name);
            // Until loadTrackImage has set a path, Glide shows the unload placeholder. The same
            // image is used on error.
            Glide.with(mContext).load(mTrackMesssageItems.get(position).getThumbnailPath())
                    .placeholder(R.mipmap.chat_attach_track_unload)
                    .error(R.mipmap.chat_attach_track_unload)
                    .into(ivTrackBg);
        }

        return view;
    }

    /**
     * get message track image
     */
    public void loadTrackImage() {
        // Each item's path is worked out on the Timer thread, and the items are changed there
        // directly. The task cancels its Timer when done, so the thread ends with it.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                String path;
                if (mTrackMesssageItems != null && mTrackMesssageItems.size() > 0) {
                    for (int i = 0; i < mTrackMesssageItems.size(); i++) {
                        TrackMesssageItem trackMesssageItem = mTrackMesssageItems.get(i);
                        path = MethodUtil.getTrackStaticImagePath(mContext, trackMesssageItem.getUUID(), trackMesssageItem.getColor());
                        trackMesssageItem.setThumbnailPath(path);
                    }
                    // notifyDataSetChanged must run on the main thread, so it is posted to the
                    // main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> notifyDataSetChanged());
                }
                timer.cancel();
            }
        };
        // A new Timer is made on every call, and the task runs once after 100 ms.
        timer.schedule(task, 100);
    }
}
