/*
 * Offers short text messages to attach to a chat: three preset strings in a list, and one
 * user-defined message stored through SPUtils. Picking one broadcasts the chat-attach action with
 * the text message type and the text. When no custom message is saved, or when the SOS icon is
 * tapped, the chat-customized action is broadcast instead.
 */
package com.alvonor.talkabout.ui.main.chat;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseFragment;
import com.alvonor.talkabout.utils.ConstUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.SPUtils;

public class AttachMsgFragment extends BaseFragment {

    private Activity mContext;
    private TextView tv_customized;
    private String[] strs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attach_msg, container, false);
        mContext = getActivity();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ListView lv_msg = (ListView) view.findViewById(R.id.lv_msg);
        ImageView iv_sos = (ImageView) view.findViewById(R.id.iv_sos);
        RelativeLayout rl_sos = (RelativeLayout) view.findViewById(R.id.rl_sos);
        tv_customized = (TextView) view.findViewById(R.id.tv_customized);

        setCustomizedMsg();

        // The icon always sends the customize action, even when a message is already saved.
        iv_sos.setOnClickListener(view1 -> MethodUtil.sendBroadcast(mContext,
                "com.alvonor.talkabout.utils.chatcustomized"));

        rl_sos.setOnClickListener(view12 -> {//取出自定义的预设信息
            // The saved text is read again on each tap, so a message saved after the view was
            // built is still sent. The empty default means no message is set.
            String msg = (String) SPUtils.get(mContext, "TALKABOUT_DATA_CUSTOMIZED_MSG", "",
                    "TALKABOUT_DATA_NAME");
            if (!TextUtils.isEmpty(msg)) {//直接发送
                MethodUtil.sendBroadcast(mContext,
                        "com.alvonor.talkabout.utils.chatattach",
                        ConstUtil.MSG_TYPE_TEXT, msg);
            } else {//没有自定义信息，去自定义界面
                MethodUtil.sendBroadcast(mContext,
                        "com.alvonor.talkabout.utils.chatcustomized");
            }
        });

        // The order here fixes the list positions, which TextItemClickListener uses to index strs.
        strs = new String[]{
                getString(R.string.fragment_attach_msg2),
                getString(R.string.fragment_attach_msg3),
                getString(R.string.fragment_attach_msg4)};

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(mContext, R.layout.fragment_attach_msg_item, R.id.tv_msg, strs);

        lv_msg.setAdapter(adapter);
        lv_msg.setOnItemClickListener(new TextItemClickListener());
    }

    private class TextItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            MethodUtil.sendBroadcast(mContext, "com.alvonor.talkabout.utils.chatattach",
                    ConstUtil.MSG_TYPE_TEXT, strs[i]);
        }
    }

    /**
     * Read only once, when the views are built; with no saved text, the label keeps the text from
     * its layout.
     */
    private void setCustomizedMsg() {
        String msg = (String) SPUtils.get(mContext, "TALKABOUT_DATA_CUSTOMIZED_MSG", "",
                "TALKABOUT_DATA_NAME");
        if (!TextUtils.isEmpty(msg)) {
            tv_customized.setText(msg);
        }
    }
}
