package com.alvonor.talkabout.ui.setup;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.CountryCodeAdapter;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.custom.ByteLimitFilter;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.SPUtils;
import com.alvonor.talkabout.utils.ToastUtil;

/**
 * Last setup step: registers the user by phone number with the message server, or goes on without
 * an account through NoAccountActivity, whose register button comes back here.
 */
public class Setup6Activity extends BaseActivity {
    private Activity mContext = this;
    private TaApplication application;
    private Spinner mCountryCodeSp;
    private EditText mPhoneEt;
    private EditText mUserNameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step6);
        application = (TaApplication) getApplicationContext();
        mCountryCodeSp = findViewById(R.id.sp_country_code);
        mPhoneEt = findViewById(R.id.et_phone);
        mUserNameEt = findViewById(R.id.et_name);
        Button registerBt = findViewById(R.id.bt_register);
        Button noAccountBt = findViewById(R.id.bt_no_account);

        mCountryCodeSp.setAdapter(new CountryCodeAdapter(mContext));
        // Names go to the radio, so they are limited in bytes as in NoAccountActivity.
        mUserNameEt.setFilters(new InputFilter[]{new ByteLimitFilter(32)});
        registerBt.setOnClickListener(v -> register());
        // Not finished here, so NoAccountActivity's register button returns to this step.
        noAccountBt.setOnClickListener(v -> openActivity(NoAccountActivity.class));
    }

    private void register() {
        String countryCode = ((CountryCodeAdapter.CountryCodeItem) mCountryCodeSp.getSelectedItem()).getCode();
        String phoneNumber = mPhoneEt.getText().toString().trim();
        String userName = mUserNameEt.getText().toString().trim();
        if (MethodUtil.isPhoneNumberInvalidated(phoneNumber)) {
            ToastUtil.showNoRToast(mContext, getString(R.string.toast_phone_number_invalid), Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(userName)) {
            ToastUtil.showNoRToast(mContext, getString(R.string.toast_name_is_required), Toast.LENGTH_SHORT);
        } else {
            // The answer may come on another thread; a user id of -1 means the server refused or
            // could not be reached. The server takes the dialling code without the adapter's "+".
            application.registerByPhone(countryCode.substring(1), phoneNumber, userName, (userId, token) -> runOnUiThread(() -> {
                if (userId == -1) {
                    ToastUtil.showNoRToast(mContext, getString(R.string.toast_register_failed), Toast.LENGTH_SHORT);
                    return;
                }
                SPUtils.setKeyUserId(mContext, userId);
                SPUtils.setKeyUserName(mContext, userName);
                SPUtils.setKeyUserPhoneNumber(mContext, phoneNumber);
                SPUtils.setKeyUserCountryCode(mContext, countryCode);
                SPUtils.setKeyUserToken(mContext, token);
                SPUtils.setKeyNeedShowSetup(mContext, false);
                openActivity(TipsActivity.class);
                finish();
            }));
        }
    }

    /**
     * Left empty so the back key cannot leave the setup flow.
     */
    @Override
    public void onBackPressed() {

    }
}
