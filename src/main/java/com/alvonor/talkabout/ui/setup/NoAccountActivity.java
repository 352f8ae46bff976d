/*
 * Lets a user go on without an account. On creation it builds a numeric ID and shows it; on login
 * it stores that ID and the entered name in SPUtils, marks setup as not needed and opens
 * TipsActivity. The ID is a 13-digit string based on the current time, passed to
 * MethodUtil.randomLast3Id and prefixed with 9. The register and back buttons only close the
 * screen.
 */
package com.alvonor.talkabout.ui.setup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.custom.ByteLimitFilter;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.SPUtils;
import com.alvonor.talkabout.utils.ToastUtil;

import java.util.Random;

public class NoAccountActivity extends BaseActivity implements View.OnClickListener {

    private EditText mUserNameEt;

    /**
     * Built once in initView and kept for the activity's life; login parses it as a long and
     * stores it as the user ID.
     */
    private String id;

    private Activity mContext = this;
    private TaApplication application;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_no_account);
        initView();
        application = (TaApplication) getApplicationContext();
    }

    private void initView() {
        ImageView backIv = findViewById(R.id.iv_noaccount_toolbar_back);
        Button loginBt = findViewById(R.id.bt_login);
        Button registerBt = findViewById(R.id.bt_register);
        TextView idNumTv = findViewById(R.id.tv_id_num);
        mUserNameEt = findViewById(R.id.et_name);
        AppCompatTextView textView = findViewById(R.id.tv_title);
        textView.setAutoSizeTextTypeUniformWithConfiguration(12, 18, 1, TypedValue.COMPLEX_UNIT_SP);

        backIv.setOnClickListener(this);
        loginBt.setOnClickListener(this);
        registerBt.setOnClickListener(this);
        // Caps the name input with ByteLimitFilter at a limit of 32.
        mUserNameEt.setFilters(new InputFilter[]{new ByteLimitFilter(32)});

        // build a 13-digit base from the current time, padding with random digits if needed
        StringBuilder sb = new StringBuilder(Long.toString(System.currentTimeMillis()));
        // Example: a 12-digit time string gets one random digit from 0 to 9 appended, giving 13
        // digits.
        if (sb.length() < 13) {
            Random r = new Random();
            int r_n = 13 - sb.length();
            for (int i = 0; i < r_n; i++) {
                int random = r.nextInt(10);
                sb.append(random);
            }
        } else if (sb.length() > 13) {
            sb.substring(0, 13);
        }

        id = "9" + MethodUtil.randomLast3Id(sb);
        idNumTv.setText(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                noAccountLogin();
                break;
            case R.id.bt_register:
            case R.id.iv_noaccount_toolbar_back:
                finish();
                break;

        }
    }

    private void noAccountLogin() {
        String mUserName = mUserNameEt.getText().toString().trim();
        // The name is trimmed first, so input of only spaces counts as empty and only shows a
        // toast.
        if (TextUtils.isEmpty(mUserName)) {
            ToastUtil.showNoRToast(mContext, getString(R.string.toast_name_is_required), Toast.LENGTH_SHORT);
        } else {
            SPUtils.setKeyUserId(this, Long.valueOf(id));
            application.notifyOnline();
            SPUtils.setKeyUserName(this, mUserName);
            SPUtils.setKeyUserMidType(this, true);
            SPUtils.setKeyNeedShowSetup(this, false);
            openActivity(TipsActivity.class);
            // Finishing removes this screen from the back stack, so Back from TipsActivity does
            // not return here.
            finish();
        }
    }


}
