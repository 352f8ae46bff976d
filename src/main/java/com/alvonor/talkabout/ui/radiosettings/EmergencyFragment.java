package com.alvonor.talkabout.ui.radiosettings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.base.BaseFragment;
import com.alvonor.talkabout.utils.SPUtils;

/**
 * Edits the emergency message. It is loaded from SPUtils when the screen shows and saved when it
 * goes away, so it is kept across visits and restarts.
 */
public class EmergencyFragment extends BaseFragment {
    private Activity mContext;
    private EditText mMessageEt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rsetting_emergency, container, false);
        mContext = getActivity();
        mMessageEt = view.findViewById(R.id.et_emergency_message);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, so it always shows the text last saved in onPause.
        mMessageEt.setText(SPUtils.getKeyEmergencyMessage(mContext));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved as typed, without trimming. An empty field stores an empty message.
        SPUtils.setKeyEmergencyMessage(mContext, mMessageEt.getText().toString());
    }
}
