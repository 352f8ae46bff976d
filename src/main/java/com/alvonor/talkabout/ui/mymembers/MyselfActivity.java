package com.alvonor.talkabout.ui.mymembers;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.MyselfColorAdapter;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.custom.ByteLimitFilter;
import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.ImageUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.PermissionUtil;
import com.alvonor.talkabout.utils.SPUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The user's own id, name (shown in MainActivity's drawer), marker colour and avatar; each change
 * is stored in SPUtils at once.
 */
public class MyselfActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MyselfActivity";
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 0x601;
    private static final int REQUEST_CODE_TAKE_PHOTO = 0x602;

    private ImageView mHeadIv;
    private ImageView mBoxIv;
    private EditText mNameEt;
    private MyselfColorAdapter mMyselfColorAdapter;
    /**
     * Index into ColorUtil.FRAME_BG.
     */
    private int mColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself);
        // Read before initView, which builds the colour adapter with it, and before updateHead,
        // which draws with it.
        mColor = SPUtils.getKeyUserMarkColor(this);
        initView();
        // Must follow initView, since it draws into mHeadIv and mBoxIv, which initView looks up.
        updateHead();
    }

    private void initView() {
        ImageView backIv = (ImageView) findViewById(R.id.iv_title_bar_back);
        mHeadIv = (ImageView) findViewById(R.id.iv_head);
        mBoxIv = (ImageView) findViewById(R.id.iv_box);
        TextView idTv = (TextView) findViewById(R.id.tv_id);
        mNameEt = (EditText) findViewById(R.id.et_name);
        GridView colorsGv = (GridView) findViewById(R.id.gv_colors);

        backIv.setOnClickListener(this);
        mHeadIv.setOnClickListener(this);
        long id = SPUtils.getKeyUserId(this);
        // As in MainActivity's drawer, -1 means no user yet.
        if (id > -1) {
            idTv.setText(getString(R.string.activity_main_drawer_ids) + Long.toString(id));
        }
        // Same limit as the name given at sign-up.
        mNameEt.setFilters(new InputFilter[]{new ByteLimitFilter(32)});
        // The stored name is set before the watcher is added, so loading it is not written back to
        // SPUtils.
        mNameEt.setText(SPUtils.getKeyUserName(this));
        mNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a name of only spaces counts as empty. The stored name is trimmed
                // even while the field keeps the spaces.
                String name = s.toString().trim();
                // A user always has a name, so an emptied field keeps the stored one.
                if (!TextUtils.isEmpty(name)) {
                    SPUtils.setKeyUserName(MyselfActivity.this, name);
                    // Redraws the letter avatar, which is shown when there is no photo.
                    updateHead();
                }
            }
        });

        mMyselfColorAdapter = new MyselfColorAdapter(this, mColor);
        colorsGv.setAdapter(mMyselfColorAdapter);
        colorsGv.setOnItemClickListener((parent, view, position, itemId) -> {
            // The grid position is the colour index. mColor is kept in step so that updateHead
            // uses the new colour.
            mColor = position;
            SPUtils.setKeyUserMarkColor(this, position);
            mMyselfColorAdapter.setCheck(position);
            mMyselfColorAdapter.notifyDataSetChanged();
            updateHead();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_back:
                finish();
                break;
            case R.id.iv_head:
                // Without the permission, the photo is taken from onRequestPermissionsResult once
                // it is granted.
                if (PermissionUtil.hasCameraPermission(this)) {
                    takePhoto();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            REQUEST_CODE_CAMERA_PERMISSION);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is interrupted. Only one permission is asked, so
        // index 0 is the camera.
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    /**
     * The system camera returns a small bitmap in the "data" extra, enough for an avatar.
     */
    private void takePhoto() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled captures leave the avatar as it was.
        if (requestCode != REQUEST_CODE_TAKE_PHOTO || resultCode != RESULT_OK) {
            return;
        }
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        // Always the same file name, so each new photo replaces the previous one.
        String path = MethodUtil.getTalkaboutHeadPath() + "myself.png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The path is stored only after compress returns. On an IOException the previous path
            // stays.
            SPUtils.setKeyImagePath(this, path);
            updateHead();
        } catch (IOException e) {
            Log.e(TAG, "onActivityResult: " + e);
        }
    }

    /**
     * The photo if there is one, else the first letter of the name on the chosen colour.
     */
    private void updateHead() {
        String path = SPUtils.getKeyUserImagePath(this);
        Drawable head;
        if (TextUtils.isEmpty(path)) {
            head = ImageUtil.getDrawableByNameAndColor(this, SPUtils.getKeyUserName(this), mColor, true);
        } else {
            head = ImageUtil.getDrawableByImage(this, path, true);
        }
        // With no drawable the previous image stays, but the box colour below is still updated.
        if (head != null) {
            mHeadIv.setImageDrawable(head);
        }
        // The box follows mColor even when a photo is shown.
        mBoxIv.setColorFilter(ColorUtil.getBoxColor(mColor, true));
    }
}
