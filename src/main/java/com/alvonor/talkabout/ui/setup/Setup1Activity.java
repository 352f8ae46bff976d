/*
 * First setup step: Next opens Setup2Activity and closes this one, and Leave asks for
 * confirmation, exiting the whole app through AppManager only on Yes. The No choice has no
 * listener. Dialogs go through the shared DialogUtils helper, which onDestroy also calls so a
 * dialog still open is dismissed with the activity.
 */
package com.alvonor.talkabout.ui.setup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.widget.Button;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.ui.AppManager;
import com.alvonor.talkabout.utils.DialogUtils;

public class Setup1Activity extends BaseActivity{
    private Activity mContext= this;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_step1);
        AppCompatTextView textView = findViewById(R.id.tv_title);
        textView.setAutoSizeTextTypeUniformWithConfiguration(12, 18, 1, TypedValue.COMPLEX_UNIT_SP);
        Button nextBt = findViewById(R.id.bt_next);
        Button leaveBt = findViewById(R.id.bt_leave);

        nextBt.setOnClickListener(v -> {
            openActivity(Setup2Activity.class);
            finish();
        });
        leaveBt.setOnClickListener(v -> DialogUtils.showAlertDialog(mContext, false, "",
                getString(R.string.dialog_leave_setting), getString(R.string.dialog_select_no),
                null, getString(R.string.dialog_select_yes), (dialog, which) -> {
            DialogUtils.dismissDialog();
            AppManager.getAppManager().AppExit(mContext);
        }));

    }

    /**
     * Left empty without calling super, so Back neither closes this step nor returns to an earlier
     * screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog();
    }


}
