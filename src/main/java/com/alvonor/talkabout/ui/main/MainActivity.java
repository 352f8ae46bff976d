/*
 * Hosts the main screen: a two-page non-swiping pager with Chat and Maps tabs, and a navigation
 * drawer whose header shows the user's ID and name and the radio's channel, signal bars and
 * connection status. onCreate builds the views and pager, then schedules a storage permission
 * check three seconds later through MainActivityPermissionsDispatcher. onResume refreshes the
 * header from SPUtils and TaApplication, starts a five-second battery polling loop and registers a
 * receiver whose broadcasts redraw the header. onStop tears down the polling and the receiver, and
 * onNewIntent switches to the Maps tab for map-related intent types.
 */
package com.alvonor.talkabout.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.Mapbox;
import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.NoSrcollPagerAdapter;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.custom.NoSrcollViewPage;
import com.alvonor.talkabout.service.GCMRegisterService;
import com.alvonor.talkabout.ui.MyFragmentManager;
import com.alvonor.talkabout.ui.about.AboutActivity;
import com.alvonor.talkabout.ui.appsettings.AppSettingActivity;
import com.alvonor.talkabout.ui.bluetoothConnection.BluetoothConnectionActivity;
import com.alvonor.talkabout.ui.helpandsupport.HelpSupportActivity;
import com.alvonor.talkabout.ui.mymaps.MyMapActivity;
import com.alvonor.talkabout.ui.mymembers.MyMembersActivity;
import com.alvonor.talkabout.ui.mymembers.MyselfActivity;
import com.alvonor.talkabout.ui.radiosettings.RadioSettingActivity;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.LogUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.PermissionRequest;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private LogUtil log = new LogUtil("MainActivity", LogUtil.LogLevel.V);


    private TextView mNVHeadNameTV;
    private TextView mNVHeadIDTV;
    private TextView mNVHeadChannelTV;
    private ImageView mBlesignIV;
    private TextView mNVHeadStatusTV;
    private TabLayout mTabLayout;
    private DrawerLayout mDrawerLayout;
    private NoSrcollViewPage mNoSrcollViewPage;
    /**
     * Pager positions; they match the order in which initFragment adds the fragments.
     */
    private static final int FRAGMENT_CHAT_INDEX = 0;
    private static final int FRAGMENT_MAPS_INDEX = 1;

    private Context mContext = this;
    private Intent mGCMRegisterIntent;
    private Handler mHandler;
    /**
     * Records whether mBleReadReceiver is registered, so onResume registers it only once and
     * onStop unregisters only a registered receiver; unregistering one that is not registered
     * throws IllegalArgumentException.
     */
    private boolean mReceiverFlag = false;
    private TaApplication application;

    /**
     * Deferred permission check posted from onCreate; onPause removes it, so leaving the screen
     * within the three-second delay skips the check until the next onCreate.
     */
    private Runnable permissionRunnable = () -> MainActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent, so later getIntent() calls see these values and none left over
        // from an earlier jump (a track reminder carries no "uuid").
        setIntent(intent);
        if (intent != null) {
            // A missing "type" yields -1, which matches no case, so only the drawer handling below
            // runs.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case ConstUtil.SHOW_TYPE_TRACK:
                case ConstUtil.SHOW_TYPE_LOCATIONPIN:
                case ConstUtil.SHOW_TYPE_OFFLINEMAP:
                case ConstUtil.SHOW_TYPE_GEOFENCE:
                case ConstUtil.SHOW_TYPE_MAINMAPS:
                    toggleFragment(FRAGMENT_MAPS_INDEX);
                    break;
            }
            // The second argument, false, closes the drawer at once, without the slide animation.
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START, false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox.getInstance must run before any Mapbox map view is created, so it comes ahead of
        // setContentView and initFragment.
        Mapbox.getInstance(mContext, getString(R.string.mapbox_token));
        setContentView(R.layout.activity_main);
        initView();
        // Depends on initView having set mTabLayout and mNoSrcollViewPage, so the order of these
        // two calls matters.
        initFragment();
        mGCMRegisterIntent = new Intent(this, GCMRegisterService.class);
        // Both statusUpdate and permissionRunnable are posted to this handler, so both run on the
        // UI thread.
        mHandler = new Handler(getMainLooper());
        application = (TaApplication) getApplicationContext();
        mHandler.postDelayed(permissionRunnable, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.i("id:" + Long.toString(System.currentTimeMillis()));
        // Called on every resume; startService on a service that is already running only delivers
        // another start command to it.
        startService(mGCMRegisterIntent);
        long id = SPUtils.getKeyUserId(this);
        // A stored ID of -1 or less counts as no user and clears the field; e.g. id 42 shows the
        // drawer ID label followed by "42".
        if (id > -1) {
            mNVHeadIDTV.setText(getString(R.string.activity_main_drawer_ids) + Long.toString(id));
        } else {
            mNVHeadIDTV.setText("");
        }
        String name = SPUtils.getKeyUserName(this);
        if (!TextUtils.isEmpty(name)) {
            mNVHeadNameTV.setText(name);
        } else {
            mNVHeadNameTV.setText("");
        }

        // Draws the channel, bars and status from stored values first, then asks the application
        // for fresh status; the receiver registered below redraws when the update broadcasts
        // arrive.
        updateItems();
        application.readAllStatus();
        // Starts the battery polling loop; it stops when the drawer closes or in onStop, and
        // restarts when the drawer opens or on the next resume.
        sendUpdateRequest();

        if (!mReceiverFlag) {
            mReceiverFlag = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.moto.talkabout.INTENT_UPDATE_BATTERY");
            intentFilter.addAction("android.moto.talkabout.INTENT_UPDATE_CONNECT_STATUS");
            intentFilter.addAction("android.moto.talkabout.INTENT_UPDATE_ALL_STATUS");
            registerReceiver(mBleReadReceiver, intentFilter);
        }
    }

    /**
     * Calls sendUpdateRequest, which posts this runnable again, so each run schedules the next one
     * and the calls form a 5-second loop.
     */
    private Runnable statusUpdate = () -> sendUpdateRequest();

    /**
     * Reads the battery once, then replaces any pending statusUpdate with one due in 5000 ms;
     * removing it first means that calls from both onResume and onDrawerOpened never leave two
     * loops running.
     */
    private void sendUpdateRequest() {
        application.readBatteryStatus();
        mHandler.removeCallbacks(statusUpdate);
        mHandler.postDelayed(statusUpdate, 5000);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only the pending permission check is dropped here; polling and the receiver stay live
        // until onStop, so the header keeps updating while the activity is paused but visible.
        mHandler.removeCallbacks(permissionRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the polling loop; onResume restarts it.
        mHandler.removeCallbacks(statusUpdate);
        if (mReceiverFlag) {
            mReceiverFlag = false;
            unregisterReceiver(mBleReadReceiver);
        }
    }

    /**
     * Ignores the action and extras: any of the three registered actions simply triggers a full
     * redraw from stored values.
     */
    private BroadcastReceiver mBleReadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.i("mBleReadReceiver:" + intent.getAction());
            updateItems();
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyFragmentManager.get(this).removeNowFragment();
    }

    private void initView() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.main_navigation_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        mTabLayout = (TabLayout) findViewById(R.id.main_tablayout);
        mNoSrcollViewPage = (NoSrcollViewPage) findViewById(R.id.main_nosrcoll_viewpage);
        // The toolbar's navigation icon opens the drawer from the start edge.
        toolbar.setNavigationOnClickListener(v -> mDrawerLayout.openDrawer(GravityCompat.START));
        mDrawerLayout.addDrawerListener(new MyDrawerListener());
        // The drawer rows and header fields are looked up in this inflated header, not in the
        // activity layout.
        View View = navigationView.inflateHeaderView(R.layout.nav_header_main);
        RelativeLayout rel_my_self = (RelativeLayout) View.findViewById(R.id.rl_myself);
        RelativeLayout rel_my_ember = (RelativeLayout) View.findViewById(R.id.rl_my_member);
        RelativeLayout rel_my_map = (RelativeLayout) View.findViewById(R.id.rl_my_map);
        RelativeLayout rel_app_setting = (RelativeLayout) View.findViewById(R.id.rl_app_setting);
        RelativeLayout rel_radio_setting = (RelativeLayout) View.findViewById(R.id.rl_radio_setting);
        RelativeLayout rel_conection = (RelativeLayout) View.findViewById(R.id.rl_conection);
        RelativeLayout rel_helpsupport = (RelativeLayout) View.findViewById(R.id.rl_helpsupport);
        RelativeLayout rel_about = (RelativeLayout) View.findViewById(R.id.rl_about);
        mNVHeadNameTV = (TextView) View.findViewById(R.id.tv_name);
        mNVHeadIDTV = (TextView) View.findViewById(R.id.tv_id);
        mNVHeadStatusTV = (TextView) View.findViewById(R.id.tv_status);
        mNVHeadChannelTV = (TextView) View.findViewById(R.id.tv_channel);
        mBlesignIV = (ImageView) View.findViewById(R.id.iv_blesign);
        // All rows share this activity as their listener; onClick dispatches on the view ID.
        rel_my_self.setOnClickListener(this);
        rel_my_ember.setOnClickListener(this);
        rel_my_map.setOnClickListener(this);
        rel_app_setting.setOnClickListener(this);
        rel_radio_setting.setOnClickListener(this);
        rel_conection.setOnClickListener(this);
        rel_helpsupport.setOnClickListener(this);
        rel_about.setOnClickListener(this);
    }

    private void initFragment() {
        List<Fragment> fragments = new ArrayList<>();
        List<String> list_Title = new ArrayList<>();
        List<Integer> list_Icon = new ArrayList<>();
        fragments.add(ChatFragment.newInstance());
        // MapsFragment receives the tab layout itself; adding chat first and maps second gives
        // them indices 0 and 1, which match the index constants.
        fragments.add(MapsFragment.newInstance(mTabLayout));
        list_Title.add(getString(R.string.fragment_chat));
        list_Title.add(getString(R.string.fragment_maps));
        list_Icon.add(R.mipmap.main_chat_tab_p);
        list_Icon.add(R.mipmap.main_map_tab_p);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());
        NoSrcollPagerAdapter adapter = new NoSrcollPagerAdapter(mContext, getSupportFragmentManager(), fragments, list_Title, list_Icon);
        mNoSrcollViewPage.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mNoSrcollViewPage);
        // Custom tab views are set after setupWithViewPager, which rebuilds the tabs from the
        // adapter and would discard any views set earlier.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(i));
            }
        }
        // Styles the initial state by hand, with tab 0 selected and tab 1 not, because the
        // listener added below fires only on later changes.
        updateTabLayout(mTabLayout.getTabAt(0), true);
        updateTabLayout(mTabLayout.getTabAt(1), false);
        /**
         * TabLayout监听
         */
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabLayout(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabLayout(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    //Tab icon
    private void updateTabLayout(TabLayout.Tab tab, boolean boo) {
        // Requires a custom view from adapter.getTabView that contains tv_tab_name and
        // iv_tab_icon; a tab without a custom view throws NullPointerException here.
        TextView tabTextView = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_name);
        ImageView tabImageImageView = (ImageView) tab.getCustomView().findViewById(R.id.iv_tab_icon);
        // Selected tabs get the light text colour and the _p icon, unselected tabs the darker
        // colour and the _n icon; positions other than 0 and 1 keep their icon.
        if (boo) {
            tabTextView.setTextColor(getResources().getColor(R.color.light_text_color));
            if (tab.getPosition() == 0) {
                tabImageImageView.setImageResource(R.mipmap.main_chat_tab_p);
            } else if (tab.getPosition() == 1) {
                tabImageImageView.setImageResource(R.mipmap.main_map_tab_p);
            }
        } else {
            tabTextView.setTextColor(getResources().getColor(R.color.light_dark_text_color));
            if (tab.getPosition() == 0) {
                tabImageImageView.setImageResource(R.mipmap.main_chat_tab_n);
            } else if (tab.getPosition() == 1) {
                tabImageImageView.setImageResource(R.mipmap.main_map_tab_n);
            }
        }
    }

    //侧边栏更新参数
    private void updateItems() {
        int channel = SPUtils.getRadioMainChannel(mContext);
        int channelCode = SPUtils.getRadioMainCode(mContext);
        int signal_bar_value = SPUtils.getRadioBatteryLevel(mContext);
        if (mNVHeadChannelTV != null) {
            // e.g. channel 7 and code 12 give the channel label followed by "7 - 12".
            mNVHeadChannelTV.setText(getString(R.string.activity_main_drawer_channel) + channel + " - " + channelCode);
        }
        if (mBlesignIV != null) {
            // The stored battery level picks the bar image: 3 or more shows bar3 (e.g. 5), 2 shows
            // bar2, 1 shows bar1, and 0 or any negative value shows bar0.
            if (signal_bar_value >= 3) {
                mBlesignIV.setImageResource(R.mipmap.drawer_radio_bar3);
            } else if (signal_bar_value == 2) {
                mBlesignIV.setImageResource(R.mipmap.drawer_radio_bar2);
            } else if (signal_bar_value == 1) {
                mBlesignIV.setImageResource(R.mipmap.drawer_radio_bar1);
            } else {
                mBlesignIV.setImageResource(R.mipmap.drawer_radio_bar0);
            }
        }
        // setStatus decides visibility after the content is set, so a disconnected status hides
        // the bars and channel whatever the values above are.
        setStatus(application.getConnectStatus());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_myself:
                openActivity(MyselfActivity.class);
                break;
            case R.id.rl_my_member:
                openActivity(MyMembersActivity.class);
                break;
            case R.id.rl_my_map:
                openActivity(MyMapActivity.class);
                break;
            case R.id.rl_app_setting:
                openActivity(AppSettingActivity.class);
                break;
            case R.id.rl_radio_setting:
                openActivity(RadioSettingActivity.class);
                // Asks for a fresh read of all radio status as the radio settings screen opens.
                application.readAllStatus();
                break;
            case R.id.rl_conection:
                openActivity(BluetoothConnectionActivity.class);
                break;
            case R.id.rl_helpsupport:
                openActivity(HelpSupportActivity.class);
                break;
            case R.id.rl_about:
                openActivity(AboutActivity.class);
                break;
        }
    }

    //侧滑栏链接状态
    private void setStatus(int status) {
        // Only status 2 shows the connected text and reveals the bar icon and channel; 0, 1 and 3
        // show the disconnected text and hide both, and any other value leaves the header
        // unchanged.
        switch (status) {
            case 0:
                mNVHeadStatusTV.setText(getText(R.string.ble_upper_status_disconnected));
                mBlesignIV.setVisibility(View.GONE);
                mNVHeadChannelTV.setVisibility(View.GONE);
                break;
            case 1:
                mNVHeadStatusTV.setText(getText(R.string.ble_upper_status_disconnected));
                mBlesignIV.setVisibility(View.GONE);
                mNVHeadChannelTV.setVisibility(View.GONE);
                break;
            case 2:
                mNVHeadStatusTV.setText(getText(R.string.ble_upper_status_connected));
                mBlesignIV.setVisibility(View.VISIBLE);
                mNVHeadChannelTV.setVisibility(View.VISIBLE);
                break;
            case 3:
                mNVHeadStatusTV.setText(getText(R.string.ble_upper_status_disconnected));
                mBlesignIV.setVisibility(View.GONE);
                mNVHeadChannelTV.setVisibility(View.GONE);
                break;
        }

    }

     // Called once the storage permissions are granted; nothing else to do.
     void needPermission() {
     }

     @Override
     public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
     }

     /**
      * Shown when the dispatcher finds that a rationale is due. The deny button calls
      * request.cancel(), which does nothing in the dispatcher's request. The turn-on button calls
      * proceed(), which asks the system for the permissions.
      */
     void onShowRationale(PermissionRequest request) {
        DialogUtils.showAlertDialog(mContext, true,
                getString(R.string.dialog_title_per),
                getString(R.string.dialog_allow_storage),
                getString(R.string.dialog_select_deny),
                (dialog, which) -> {
                    request.cancel();
                    DialogUtils.dismissDialog();
                },
                getString(R.string.dialog_select_turnon),
                (dialog, which) -> {
                    request.proceed();
                    DialogUtils.dismissDialog();
                });
     }

     /**
      * Reached after a denial once the system will no longer show its prompt; the turn-on button
      * opens this app's details page in system settings, where permissions can be changed.
      */
     void onNeverAskAgain() {
        DialogUtils.showAlertDialog(mContext, true,
                getString(R.string.dialog_title_per),
                getString(R.string.dialog_allow_storage),
                getString(R.string.dialog_select_deny),
                (dialog, which) -> {
                    DialogUtils.dismissDialog();
                },
                getString(R.string.dialog_select_turnon),
                (dialog, which) -> {
                    // The "package:" URI with this app's package name selects its page for
                    // ACTION_APPLICATION_DETAILS_SETTINGS.
                    Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    startActivity(intent);
                    DialogUtils.dismissDialog();
                });
     }



    /**
     * Ties polling to the drawer: opening it starts the 5-second battery loop and closing it stops
     * the loop; the slide and state callbacks do nothing.
     */
    private class MyDrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerOpened(View drawerView) {
            sendUpdateRequest();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            mHandler.removeCallbacks(statusUpdate);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        }
    }

    /**
     * Indices other than chat and maps are ignored; selecting the tab also fires the tab listener,
     * so the tab styling follows.
     */
    private void toggleFragment(int index) {
        switch (index){
            case FRAGMENT_CHAT_INDEX:
            case FRAGMENT_MAPS_INDEX:
                this.mNoSrcollViewPage.setCurrentItem(index);
                this.mTabLayout.getTabAt(index).select();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // With the drawer closed, Back moves the whole task to the background instead of
            // finishing the activity, so the activity keeps its state.
            moveTaskToBack(true);
        }
    }
}
