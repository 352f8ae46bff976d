/*
 * Setup step that scans for the radio over Bluetooth LE and connects to the first address the scan
 * reports. onCreate clears the saved device address unless the launch extra "type" is
 * "BluetoothConnectionActivity", then checks Bluetooth, GPS and location permission. onResume
 * registers the adapter-state receiver and, only when all three are ready, starts the scan and
 * posts a 30-second timeout. The scan listener stops scanning, starts a connection and saves the
 * address, and the status listener moves on once the connection reports STATE_CONNECTED. onPause
 * undoes the timeout, scan, listeners, animation and receiver, so each visible period starts
 * fresh.
 */
package com.alvonor.talkabout.ui.setup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.custom.WaveAnimation;
import com.alvonor.talkabout.ui.AppManager;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.LogUtil;
import com.alvonor.talkabout.utils.PermissionUtil;
import com.alvonor.talkabout.utils.SPUtils;

import permissions.dispatcher.PermissionRequest;

public class Setup4Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Scan timeout in milliseconds: 30000 ms is 30 seconds, after which mRunnable stops the scan
     * and re-enables the retry button.
     */
    private static final int RETRY_INTERVAL_TIME = 30000;
    private static LogUtil log = new LogUtil("Setup4Activity", LogUtil.LogLevel.V);
    private TaApplication application;
    /**
     * The activity itself, kept as a field so the anonymous listeners below can reach it as a
     * Context or Activity.
     */
    private Activity mContext = this;
    /**
     * Main-looper handler that carries the mRunnable timeout; onResume replaces it before posting.
     */
    private Handler mHandler;
    /**
     * Guards the receiver, so onResume registers it once per visible period and onPause
     * unregisters it only when it was registered.
     */
    private boolean isRegisted = false;
    private ImageView mLoadIv;
    private Button mRetryBt;
    /**
     * When this equals "BluetoothConnectionActivity", the screen acts as a reconnect: the saved
     * address is kept, the leave button reads cancel, and leaving or connecting only finishes this
     * activity.
     */
    private String type;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step4);
        this.mHandler = new Handler(this.mContext.getMainLooper());
        this.type = getIntent().getStringExtra("type");
        initView();
        this.application = (TaApplication) getApplicationContext();
        // On the normal setup path, with the extra missing or different, the saved BLE address is
        // reset to an empty string before the new scan.
        if (TextUtils.isEmpty(this.type) || !this.type.equals("BluetoothConnectionActivity")) {
            SPUtils.setKeyBleDeviceAddress(this, "");
        }
        // Shows the Bluetooth or GPS dialog or asks for permission; onResume repeats the readiness
        // check itself before scanning.
        checkBluetoothAndGPSPermission();
    }

    private void initView() {
        Button leaveBt = (Button) findViewById(R.id.bt_leave);
        this.mLoadIv = (ImageView) findViewById(R.id.iv_load);
        this.mRetryBt = (Button) findViewById(R.id.bt_retry);
        this.mRetryBt.setOnClickListener(this);
        leaveBt.setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);
        if (!TextUtils.isEmpty(this.type) && this.type.equals("BluetoothConnectionActivity")) {
            leaveBt.setText(R.string.button_cancel);
        }
    }

    protected void onResume() {
        super.onResume();
        if (!this.isRegisted) {
            this.mContext.registerReceiver(this.mStateChangeReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
            this.isRegisted = true;
        }
        // If Bluetooth is off, GPS is off or location permission is missing, no scan starts and
        // the retry button is enabled so the user can try again after fixing it.
        if (!PermissionUtil.isBlueToothOn() || !PermissionUtil.isGPSOpen(this.mContext) || !PermissionUtil.hasLocationPermission(this.mContext)) {
            this.mRetryBt.setEnabled(true);
            this.mRetryBt.setBackgroundResource(R.drawable.button_full_selector);
            return;
        }
        this.mHandler = new Handler(getMainLooper());
        this.mHandler.removeCallbacks(this.mRunnable);
        // The timeout is posted before the scan starts, so a scan that finds nothing ends after 30
        // seconds.
        this.mHandler.postDelayed(this.mRunnable, RETRY_INTERVAL_TIME);
        startScanGattDevice();
    }

    protected void onPause() {
        log.i("onPause");
        super.onPause();
        // Stops the pending timeout and the scan, and detaches both listeners so scan or status
        // callbacks no longer reach this paused activity.
        this.mHandler.removeCallbacks(this.mRunnable);
        this.application.stopScanRadioDevice();
        this.application.setApplicationStatusListener(null);
        this.application.setApplicationScanListener(null);
        stopViewAnim(this.mLoadIv);
        if (this.isRegisted) {
            this.mContext.unregisterReceiver(this.mStateChangeReceiver);
            this.isRegisted = false;
        }
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Calls stopViewAnim first, so each start begins from a hidden, stopped view.
     */
    private void startViewAnim(View aniView) {
        stopViewAnim(aniView);
        if (aniView != null) {
            aniView.setVisibility(View.VISIBLE);
            WaveAnimation.startLoadAnimation(aniView);
        }
    }

    private void stopViewAnim(View aniView) {
        if (aniView != null) {
            aniView.setVisibility(View.GONE);
            WaveAnimation.stopLoadAnimation(aniView);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_leave:
                showLeaveDialog();
                return;
            case R.id.bt_retry:
                // Retry restarts the scan and resets the 30-second timeout when everything is
                // ready; otherwise it re-runs the checks, which show a dialog or a permission
                // prompt, and keeps retry enabled.
                if (PermissionUtil.isBlueToothOn() && PermissionUtil.isGPSOpen(this.mContext) && PermissionUtil.hasLocationPermission(this.mContext)) {
                    startScanGattDevice();
                    this.mHandler.removeCallbacks(this.mRunnable);
                    this.mHandler.postDelayed(this.mRunnable, RETRY_INTERVAL_TIME);
                    return;
                }
                checkBluetoothAndGPSPermission();
                this.mRetryBt.setEnabled(true);
                this.mRetryBt.setBackgroundResource(R.drawable.button_full_selector);
                return;
            case R.id.tv_skip:
                // Any state other than disconnected, such as connecting or connected, is
                // disconnected before leaving the step without a radio.
                if (this.application.getConnectStatus() != BluetoothGatt.STATE_DISCONNECTED) {
                    this.application.disconnectBleConnection();
                }
                toNextActivity();
                return;
            default:
                return;
        }
    }

    private void toNextActivity() {
        // The normal setup path continues to Setup5Activity; the reconnect path only finishes,
        // returning to the screen that started it.
        if (TextUtils.isEmpty(this.type) || !this.type.equals("BluetoothConnectionActivity")) {
            openActivity(Setup5Activity.class);
            finish();
            return;
        }
        finish();
    }

    private void showLeaveDialog() {
        // The normal path asks for confirmation, and on yes stops the animation and scan and exits
        // the app through AppManager; the "no" button has no listener. The reconnect path stops
        // and finishes without a dialog.
        if (TextUtils.isEmpty(this.type) || !this.type.equals("BluetoothConnectionActivity")) {
            DialogUtils.showAlertDialog(this.mContext, false, "", getString(R.string.dialog_leave_setting), getString(R.string.dialog_select_no), null, getString(R.string.dialog_select_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Setup4Activity.this.stopViewAnim(Setup4Activity.this.mLoadIv);
                    Setup4Activity.this.application.stopScanRadioDevice();
                    DialogUtils.dismissDialog();
                    AppManager.getAppManager().AppExit(Setup4Activity.this.mContext);
                }
            });
            return;
        }
        stopViewAnim(this.mLoadIv);
        this.application.stopScanRadioDevice();
        finish();
    }

    /**
     * Checks in order: Bluetooth, then GPS, then location permission through the dispatcher. If
     * Bluetooth is off, the dialog opens Bluetooth settings, and mStateChangeReceiver calls this
     * again when the adapter turns on.
     */
    private void checkBluetoothAndGPSPermission() {
        if (PermissionUtil.isBlueToothOn()) {
            if (PermissionUtil.isGPSOpen(this.mContext)) {
                Setup4ActivityPermissionsDispatcher.startScanDeviceWithPermissionCheck(this);
            } else {
                PermissionUtil.showTurnonGPSDialog(this.mContext);
            }
        } else {
            DialogUtils.showAlertDialog(this.mContext, true, getString(R.string.dialog_title_per), getString(R.string.dialog_content_turn_on_ble), getString(R.string.dialog_select_deny), null, getString(R.string.dialog_select_turnon), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                    Setup4Activity.this.startActivity(intent);
                    DialogUtils.dismissDialog();
                }
            });
        }
    }

    /**
     * Closes any existing BLE connection, then sets both listeners before the scan starts so early
     * results reach them; retry is greyed and disabled while scanning.
     */
    private void startScanGattDevice() {
        log.i("startScanGattDevice");
        this.application.closeBleConnection();
        this.application.setApplicationScanListener(this.mScanListener);
        this.application.setApplicationStatusListener(this.mStatusListener);
        this.application.startScanRadioDevice();
        startViewAnim(this.mLoadIv);
        this.mRetryBt.setEnabled(false);
        this.mRetryBt.setBackgroundResource(R.drawable.button_grey_selector);
    }

    /**
     * Called by the dispatcher once location permission is held. It only logs; the scan itself
     * starts in startScanGattDevice from onResume or retry.
     */
    void startScanDevice() {
        log.i("startScanDevice");
    }

    /**
     * Forwards the result to the dispatcher, which calls startScanDevice, onPermissionDenied or
     * onNeverAskAgain.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Setup4ActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Rationale dialog: deny cancels the request, which reaches onPermissionDenied; turn on
     * proceeds, which shows the system permission prompt.
     */
    void onShowRationale(final PermissionRequest request) {
        Activity activity = this.mContext;
        String title = getString(R.string.dialog_title_per);
        String content = getString(R.string.dialog_allow_gps);
        String denyText = getString(R.string.dialog_select_deny);
        DialogInterface.OnClickListener denyListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
                DialogUtils.dismissDialog();
            }
        };
        String turnOnText = getString(R.string.dialog_select_turnon);
        DialogInterface.OnClickListener turnOnListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
                DialogUtils.dismissDialog();
            }
        };
        DialogUtils.showAlertDialog(activity, true, title, content, denyText, denyListener, turnOnText, turnOnListener);
    }

    /**
     * Denial changes nothing here; since permission is missing, onResume leaves the retry button
     * enabled.
     */
    void onPermissionDenied() {
    }

    /**
     * Once the system will no longer prompt, the turn-on button opens this app's details settings
     * page so the user can grant location there; deny only closes the dialog.
     */
    void onNeverAskAgain() {
        Activity activity = this.mContext;
        String title = getString(R.string.dialog_title_per);
        String content = getString(R.string.dialog_allow_gps);
        String denyText = getString(R.string.dialog_select_deny);
        String turnOnText = getString(R.string.dialog_select_turnon);
        DialogInterface.OnClickListener turnOnListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri packageURI = Uri.parse("package:" + Setup4Activity.this.mContext.getPackageName());
                Setup4Activity.this.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI));
                DialogUtils.dismissDialog();
            }
        };
        DialogUtils.showAlertDialog(activity, true, title, content, denyText, null, turnOnText, turnOnListener);
    }

    /**
     * Scan timeout: re-enables retry and stops the scan and animation; a connection already
     * started by the scan listener is not touched.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            Setup4Activity.this.mRetryBt.setEnabled(true);
            Setup4Activity.this.mRetryBt.setBackgroundResource(R.drawable.button_full_selector);
            Setup4Activity.this.application.stopScanRadioDevice();
            Setup4Activity.this.stopViewAnim(Setup4Activity.this.mLoadIv);
        }
    };
    private BroadcastReceiver mStateChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                // Integer.MIN_VALUE marks a missing extra and never equals STATE_ON, so a
                // malformed broadcast is ignored.
                int connectionState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                int preConnectionState = intent.getIntExtra("android.bluetooth.adapter.extra.PREVIOUS_STATE", Integer.MIN_VALUE);
                Setup4Activity.log.i("Connection state change " + preConnectionState + " --> " + connectionState);
                // This reacts only to the transition into ON,
                // then dismisses the turn-on dialog and continues with the GPS and permission
                // checks.
                if (preConnectionState != BluetoothAdapter.STATE_ON && connectionState == BluetoothAdapter.STATE_ON) {
                    DialogUtils.dismissDialog();
                    Setup4Activity.this.checkBluetoothAndGPSPermission();
                }
            }
        }
    };
    /**
     * For a reported address, the work runs on the UI thread: the scan stops before the connection
     * starts, and the address is saved for later screens.
     */
    private TaApplication.ApplicationScanListener mScanListener = new TaApplication.ApplicationScanListener() {
        public void onApplicationScanUpdate(final String address) {
            Setup4Activity.log.i("scan update" + address);
            Setup4Activity.this.runOnUiThread(new Runnable() {
                public void run() {
                    Setup4Activity.this.application.stopScanRadioDevice();
                    Setup4Activity.this.application.startBleConnection(address);
                    SPUtils.setKeyBleDeviceAddress(Setup4Activity.this, address);
                }
            });
        }
    };
    /**
     * Only STATE_CONNECTED acts; any other status is just logged. Moving on finishes this
     * activity, and onPause then clears the timeout and listeners.
     */
    private TaApplication.ApplicationStatusListener mStatusListener = new TaApplication.ApplicationStatusListener() {
        public void onApplicationStatusUpdate(final int status) {
            Setup4Activity.log.i("status update" + status);
            Setup4Activity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (status == BluetoothGatt.STATE_CONNECTED) {
                        Setup4Activity.this.toNextActivity();
                    }
                }
            });
        }
    };

    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog shown through DialogUtils so it is not left attached to a destroyed
        // activity.
        DialogUtils.dismissDialog();
    }

    /**
     * Back does nothing; the screen is left only through the leave, skip or connect paths.
     */
    public void onBackPressed() {
    }
}
