/*
 * Confirmation screen for leaving the account: back and cancel just close it. The logout button
 * clears notifications, wipes the stored settings and every local table, closes the BLE connection
 * and then, after a short delay, hands control to AppManager's AppInit. Only the language choice
 * survives the wipe, and the tips flag is set back to true.
 */
package com.alvonor.talkabout.ui.appsettings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.gen.DBChatManager;
import com.alvonor.talkabout.gen.DBGroupManager;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.gen.DBOfflineMapManager;
import com.alvonor.talkabout.gen.DBTalkManager;
import com.alvonor.talkabout.gen.DBTrackManager;
import com.alvonor.talkabout.gen.DBWaypointManager;
import com.alvonor.talkabout.ui.AppManager;
import com.alvonor.talkabout.utils.NotificationUtil;
import com.alvonor.talkabout.utils.SPUtils;

public class DeleteAccountActivity extends BaseActivity implements View.OnClickListener {

    private Activity mContext = DeleteAccountActivity.this;
    private ImageView mBackIv;
    private Button mCancelBtn;
    private Button mLogOutBtn;
    private TaApplication application;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        // Cast of the application context; it throws unless the running Application is a
        // TaApplication.
        application = (TaApplication) getApplicationContext();
        initView();
    }

    private void initView() {
        mBackIv = findViewById(R.id.iv_back);
        mCancelBtn = findViewById(R.id.bt_cancel);
        mLogOutBtn = findViewById(R.id.bt_logout);
        mBackIv.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mLogOutBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                DeleteAccountActivity.this.finish();
                break;
            case R.id.bt_cancel:
                DeleteAccountActivity.this.finish();
                break;
            case R.id.bt_logout:
                // The steps run in this order: notifications cleared, storage wiped, BLE
                // connection closed, then AppInit queued.
                NotificationUtil.clearAllNotification(mContext);
                clearStorageParameters();
                //断开连接
                application.closeBleConnection();
                // A Handler made with no looper uses this thread's looper, the main thread here,
                // so AppInit runs on it 100 ms later, after this click handler has returned.
                new Handler().postDelayed(() -> AppManager.getAppManager().AppInit(mContext), 100);
                break;
        }
    }

    //清除数据库和共享首选项中的参数
    private void clearStorageParameters() {
        // The language is read before the wipe because clearing the preference files below can
        // erase it.
        int languageSwitch = SPUtils.getKeyAppIsLanguage(mContext);
        // Clears three SharedPreferences files by name; settings kept anywhere else are left as
        // they are.
        SPUtils.clear(mContext, "TALKABOUT_CONFIG_SP_NAME");
        SPUtils.clear(mContext, "TALKABOUT_RADIO_SP_NAME");
        SPUtils.clear(mContext, "TALKABOUT_DATA_NAME");

        //真正需要初始化的字段
        SPUtils.setKeyNeedShowTips(mContext, true);
        // Written back after the wipe, alongside the tips flag set to true just above, so the
        // user's language survives logout.
        SPUtils.setKeyAppIsLanguage(mContext, languageSwitch);

        //删除数据库内容
        DBGroupManager.get(mContext).deleteAll();
        // Together with the group call above, each manager's deleteAll empties one local data
        // store, seven in all.
        DBMemberManager.get(mContext).deleteAll();
        DBChatManager.get(mContext).deleteAll();
        DBTalkManager.get(mContext).deleteAll();
        DBOfflineMapManager.get(mContext).deleteAll();
        DBTrackManager.get(mContext).deleteAll();
        DBWaypointManager.get(mContext).deleteAll();
    }
}
