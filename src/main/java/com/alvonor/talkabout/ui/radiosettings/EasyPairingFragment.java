package com.alvonor.talkabout.ui.radiosettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.application.TaApplication;
import com.alvonor.talkabout.base.BaseFragment;

/**
 * Easy pairing: this radio clones its stored main channel and code to another radio (master) or
 * takes them from one (slave). Stopping is the only way out of clone mode on the radio, so it is
 * also sent when the user leaves this screen while cloning.
 */
public class EasyPairingFragment extends BaseFragment implements View.OnClickListener {
    private TaApplication mApplication;
    private boolean mIsCloning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rsetting_easy_pairing, container, false);
        mApplication = (TaApplication) getActivity().getApplicationContext();
        // Reset with each new view, so a stop is sent only for a clone started from this view.
        mIsCloning = false;
        TextView masterTv = view.findViewById(R.id.tv_clone_master);
        TextView slaveTv = view.findViewById(R.id.tv_clone_slave);
        TextView stopTv = view.findViewById(R.id.tv_clone_stop);
        masterTv.setOnClickListener(this);
        slaveTv.setOnClickListener(this);
        stopTv.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stop is sent only while a clone started here has not been stopped.
        if (mIsCloning) {
            mIsCloning = false;
            mApplication.ctrlCloneStop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clone_master:
                // Master and slave both set the flag. Switching from one to the other sends no
                // stop in between.
                mIsCloning = true;
                mApplication.ctrlCloneMasterStart();
                break;
            case R.id.tv_clone_slave:
                mIsCloning = true;
                mApplication.ctrlCloneSlaverStart();
                break;
            case R.id.tv_clone_stop:
                mIsCloning = false;
                mApplication.ctrlCloneStop();
                break;
        }
    }
}
