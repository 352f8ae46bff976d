/*
 * Setup step shown once a radio is connected. Next opens Setup6Activity; test calls ctrlIconSolid
 * on the application; unpair clears the saved radio details, disconnects and returns to
 * Setup3Activity; leave asks for confirmation, closes a connected link and exits the app. Back is
 * ignored and any open dialog is dismissed on destroy.
 */
package com.alvonor.talkabout.ui.setup;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.ui.AppManager;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.SPUtils;

public class Setup5Activity extends BaseActivity implements View.OnClickListener {
    private TaApplication application;
    private Activity mContext = this;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step5);
        this.application = (TaApplication) getApplicationContext();
        findViewById(R.id.bt_next).setOnClickListener(this);
        findViewById(R.id.bt_leave).setOnClickListener(this);
        findViewById(R.id.tv_test).setOnClickListener(this);
        findViewById(R.id.tv_unpair).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_leave:
                showLeaveDialog();
                return;
            case R.id.bt_next:
                openActivity(Setup6Activity.class);
                finish();
                return;
            case R.id.tv_test:
                this.application.ctrlIconSolid();
                return;
            case R.id.tv_unpair:
                // Saved radio details are cleared before disconnecting, so Setup3Activity starts
                // without a remembered device.
                clearRadioSP();
                this.application.disconnectBleConnection();
                openActivity(Setup3Activity.class);
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * Resets the cached radio fields: battery percent to -1, and model name, version name and BLE
     * address to empty strings.
     */
    private void clearRadioSP() {
        SPUtils.setRadioBatteryPercent(this, -1);
        SPUtils.setRadioModelName(this, "");
        SPUtils.setRadioVersionName(this, "");
        SPUtils.setKeyBleDeviceAddress(this, "");
    }

    private void showLeaveDialog() {
        DialogUtils.showAlertDialog(this.mContext, false, "", getString(R.string.dialog_leave_setting), getString(R.string.dialog_select_no), null, getString(R.string.dialog_select_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.dismissDialog();
                // The connection is closed only when it is STATE_CONNECTED; in any other state the
                // app exits without closing it.
                if (Setup5Activity.this.application.getConnectStatus() == BluetoothGatt.STATE_CONNECTED) {
                    Setup5Activity.this.application.closeBleConnection();
                }
                AppManager.getAppManager().AppExit(Setup5Activity.this.mContext);
            }
        });
    }

    /**
     * Back does nothing; this step is left only through its buttons.
     */
    public void onBackPressed() {
    }

    protected void onDestroy() {
        super.onDestroy();
        // Closes a leave dialog still shown through DialogUtils when the activity goes away.
        DialogUtils.dismissDialog();
    }
}
