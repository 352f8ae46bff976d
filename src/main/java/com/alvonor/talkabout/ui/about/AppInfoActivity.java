/*
 * Shows the app's version and the date it was first installed on this device. onCreate inflates
 * the layout, initView binds the two labels and makes the back icon finish the screen, and setData
 * then fills them: the version comes from MethodUtil, and the install date comes from
 * PackageManager's firstInstallTime formatted by DateTimeUtil. Each label is written only when its
 * string is non-empty, so an empty result leaves the layout's own text in place.
 */
package com.alvonor.talkabout.ui.about;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.utils.DateTimeUtil;
import com.alvonor.talkabout.utils.LogUtil;
import com.alvonor.talkabout.utils.MethodUtil;

public class AppInfoActivity extends BaseActivity {
    private static LogUtil log = new LogUtil("AppInfoActivity", LogUtil.LogLevel.V);
    /**
     * The activity itself, kept as the context handed to the utility helpers.
     */
    private Activity mContext = AppInfoActivity.this;
    private TextView tv_version;
    private TextView tv_install;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        initView();
        setData();
    }

    private void initView() {
        tv_version = findViewById(R.id.tv_version);
        tv_install = findViewById(R.id.tv_install);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

    }

    private void setData() {
        String version = MethodUtil.getAppVersion(mContext);
        if (!TextUtils.isEmpty(version)) {
            tv_version.setText(getString(R.string.activity_about_appinfo_version) + version);
        }

        try {
            // Flags 0 asks for no extra package detail; firstInstallTime is in milliseconds since
            // the epoch, and that is the value passed to DateTimeUtil.
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            String date = DateTimeUtil.stampToDateEnMonth(firstInstallTime);
            log.i("-------------------first install time : " + date);
            if (!TextUtils.isEmpty(date)) {
                tv_install.setText(getString(R.string.activity_about_appinfo_install) + date);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If looking up this app's own package fails, the install label keeps its layout text
            // and only the stack trace is printed.
            e.printStackTrace();
        }
    }
}
