/*
 * Pages a fixed set of tip screens in a ViewPager, using caller-supplied views as the pages. Each
 * page at index i gets background imgs[i] and text tips[i]. Only the first page shows a link that
 * opens a web sign-up page. instantiateItem returns the view itself as the page key, which
 * isViewFromObject compares by identity.
 */
package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.talkabout.R;

import java.util.List;

public class TipsViewPagerAdapter extends PagerAdapter {
    private Context mContext = null;
    private List<View> mViewList;

    /**
     * Images and texts pair with pages by index; there are eight of each, so the view list must
     * hold at most eight pages or indexing fails.
     */
    private int[] imgs = {R.mipmap.tip1, R.mipmap.tip2, R.mipmap.tip3,
            R.mipmap.tip4, R.mipmap.tip5, R.mipmap.tip6, R.mipmap.tip7, R.mipmap.tip8};

    private int[] tips = {R.string.activity_tips_tip1, R.string.activity_tips_tip2, R.string.activity_tips_tip3,
            R.string.activity_tips_tip4, R.string.activity_tips_tip5, R.string.activity_tips_tip6, R.string.activity_tips_tip7,
            R.string.activity_tips_tip8};

    public TipsViewPagerAdapter(List<View> list, Context context) {
        mViewList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        // The view is attached to the container here and also returned as its key, which
        // isViewFromObject relies on.
        container.addView(view);

        LinearLayout ll_tip_bg = (LinearLayout) view.findViewById(R.id.ll_tip_bg);
        TextView tv_tip_line = (TextView) view.findViewById(R.id.tv_tip_line);
        TextView tv_tip_web = (TextView) view.findViewById(R.id.tv_tip_web);

        ll_tip_bg.setBackgroundResource(imgs[position]);
        tv_tip_line.setText(mContext.getString(tips[position]));
        // The web link is shown only on the first page; clicking it sends an ACTION_VIEW intent
        // with a fixed address so the system picks a handler such as a browser.
        if (position == 0) {
            tv_tip_web.setVisibility(View.VISIBLE);
            tv_tip_web.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://www.vendor.example/signup");
                intent.setData(content_url);
                mContext.startActivity(intent);
            });
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instance, which stays in the list and is added again if the user
        // pages back.
        container.removeView(mViewList.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
