/*
 * Second setup step. Next checks, in order, for a Bluetooth adapter, for Bluetooth being on, for
 * location being enabled and for location permission. The first check that fails gets a dialog or
 * a permission request, and Setup3Activity opens only when all of them pass. An emulator with no
 * adapter goes straight to Setup3. Missing permission is requested through
 * Setup2ActivityPermissionsDispatcher, which calls back into this activity for the rationale,
 * denial and never-ask-again cases.
 */
package com.alvonor.talkabout.ui.setup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Toast;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.ui.AppManager;
import com.alvonor.talkabout.utils.DialogUtils;
import com.alvonor.talkabout.utils.EmulatorUtil;
import com.alvonor.talkabout.utils.PermissionUtil;
import com.alvonor.talkabout.utils.ToastUtil;

import permissions.dispatcher.PermissionRequest;

public class Setup2Activity extends BaseActivity {
    private Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step2);
        mContext = this;
        initView();
    }

    private void initView() {
        Button nextBt = findViewById(R.id.bt_next);
        Button leaveBt = findViewById(R.id.bt_leave);

        nextBt.setOnClickListener(v -> {
            // A null default adapter means no Bluetooth hardware; then only an emulator may
            // continue, and any other device gets a toast.
            boolean isSupportBle = BluetoothAdapter.getDefaultAdapter() != null;
            if (isSupportBle) {
                if (!PermissionUtil.isBlueToothOn()) {
                    PermissionUtil.showTurnonBleDialog(mContext);
                } else {
                    if (PermissionUtil.isGPSOpen(mContext)) {
                        //jump to Setup3Activity
                        if (PermissionUtil.hasLocationPermission(mContext)) {
                            openActivity(Setup3Activity.class);
                            finish();
                        } else {
                            // Goes through the dispatcher rather than requesting directly, so a
                            // rationale dialog can come first when the system calls for one.
                            Setup2ActivityPermissionsDispatcher.getGpsPermissionWithPermissionCheck(Setup2Activity.this);
                        }
                    } else {
                        PermissionUtil.showTurnonGPSDialog(mContext);
                    }
                }
            } else if(EmulatorUtil.isEmulator()) {
                openActivity(Setup3Activity.class);
                finish();
            } else {
                ToastUtil.showNoRToast(mContext, getString(R.string.toast_no_support_ble), Toast.LENGTH_SHORT);
            }
        });
        // Unlike Setup1, No has its own listener, which dismisses the dialog.
        leaveBt.setOnClickListener(v -> DialogUtils.showAlertDialog(mContext, false, "",
                getString(R.string.dialog_leave_setting), getString(R.string.dialog_select_no),
                (dialog, which) -> DialogUtils.dismissDialog(), getString(R.string.dialog_select_yes), (dialog, which) -> {
            DialogUtils.dismissDialog();
            AppManager.getAppManager().AppExit(mContext);
        }));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog();
    }

    /**
     * Left empty without calling super, so Back does nothing on this step.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can match its request code and pick the granted,
        // denied or never-ask-again callback.
        Setup2ActivityPermissionsDispatcher.onRequestPermissionsResult(Setup2Activity.this, requestCode, grantResults);
    }

    /**
     * These package-private methods are called by name from Setup2ActivityPermissionsDispatcher in
     * the same package.
     */
    void getGpsPermission() {
    }

    void OnPermissionDenied() {
    }

    /**
     * Deny cancels the request, which reaches OnPermissionDenied; Turn on proceeds, which asks the
     * system again with the same request code.
     */
    void onShowRationale(PermissionRequest request) {
        DialogUtils.showAlertDialog(mContext, true, getString(R.string.dialog_title_per),
                getString(R.string.dialog_allow_gps), getString(R.string.dialog_select_deny),
                (dialog, which) -> {
                    request.cancel();
                    DialogUtils.dismissDialog();
                }, getString(R.string.dialog_select_turnon), (dialog, which) -> {
            request.proceed();
            DialogUtils.dismissDialog();
        });
    }

    void OnNeverAskAgain() {
        // The system no longer shows the prompt, so Turn on opens this app's details page in
        // system settings through a package: URI.
        DialogUtils.showAlertDialog(mContext, true, getString(R.string.dialog_title_per),
                getString(R.string.dialog_allow_gps), getString(R.string.dialog_select_deny),
                null, getString(R.string.dialog_select_turnon), (dialog, which) -> {
            Uri uri = Uri.parse("package:" + mContext.getPackageName());
            Intent settingintent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            startActivity(settingintent);
            DialogUtils.dismissDialog();
        });
    }


}
