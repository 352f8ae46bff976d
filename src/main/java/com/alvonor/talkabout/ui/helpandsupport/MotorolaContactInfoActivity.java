/*
 * Shows contact text from an HTML string resource in a TextView. Html.fromHtml turns the markup
 * into spans, LinkMovementMethod makes its links respond to taps, and NoUnderlineSpan removes
 * their underlines. The back icon closes the screen.
 */
package com.alvonor.talkabout.ui.helpandsupport;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.custom.NoUnderlineSpan;

public class MotorolaContactInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_info);
        TextView infoTv = (TextView) findViewById(R.id.tv_info);
        infoTv.setText(Html.fromHtml(getString(R.string.activity_helpsupport_mcinfo_content)));
        infoTv.setMovementMethod(LinkMovementMethod.getInstance());
        NoUnderlineSpan.setNoLine(infoTv);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

}
