/*
 * Backs a pager with three parallel lists (fragments, titles and icons), all read at the same
 * position. The page count comes from the fragment list, so the title and icon lists need an entry
 * for every position that is read. getTabView builds a custom tab showing one page's title and
 * icon.
 */
package com.alvonor.talkabout.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.talkabout.R;

import java.util.List;

public class NoSrcollPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private List<Fragment> mFragmentList;
    private List<String> mTilteList;
    private List<Integer> mIconList;

    public NoSrcollPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragmentList, List<String> titleList, List<Integer> iconList) {
        super(fm);
        this.mContext = context;
        this.mFragmentList = fragmentList;
        this.mTilteList = titleList;
        this.mIconList = iconList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager has no fragment yet for
        // the position; otherwise it reuses the existing one.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTilteList.get(position);
    }

    /**
     * A new tab view is inflated on every call, with its text from the title list and its image
     * from the icon list.
     */
    public View getTabView(int position) {
        View tab = LayoutInflater.from(mContext).inflate(R.layout.fragment_tab_item, null);

        TextView tv = (TextView) tab.findViewById(R.id.tv_tab_name);
        tv.setText(mTilteList.get(position));

        ImageView img = (ImageView) tab.findViewById(R.id.iv_tab_icon);
        // Each icon entry is a drawable resource id.
        img.setImageResource(mIconList.get(position));

        return tab;
    }
}
