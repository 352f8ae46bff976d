package com.alvonor.talkabout.ui.mymembers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.adapter.SelectContactsAdapter;
import com.alvonor.talkabout.base.BaseActivity;
import com.alvonor.talkabout.custom.ByteLimitFilter;
import com.alvonor.talkabout.gen.DBMember;
import com.alvonor.talkabout.gen.DBMemberManager;
import com.alvonor.talkabout.gen.GlobalDBConfig;
import com.alvonor.talkabout.model.ContactInfo;
import com.alvonor.talkabout.utils.ColorUtil;
import com.alvonor.talkabout.utils.MethodUtil;
import com.alvonor.talkabout.utils.PermissionUtil;
import com.alvonor.talkabout.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a member by id and name, typed in or taken from a phone contact (its number, trimmed of the
 * local country code, is the id).
 */
public class NewMemberActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NewMemberActivity";
    private static final int REQUEST_CODE_READ_CONTACTS = 0x501;
    /**
     * Lat and lng of -18000000 (-180 degrees) mark a member with no known position.
     */
    private static final int NO_POSITION = -18000000;

    private EditText mIdEt;
    private EditText mNameEt;
    private SelectContactsAdapter mSelectContactsAdapter;
    /**
     * How the id in mIdEt was given: typed (a member id) or taken from a contact (a phone number).
     */
    private int mNumberType = GlobalDBConfig.ID_TYPE_MID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_member);
        initView();
        // If permission is refused, the list stays empty and the id can still be typed.
        if (PermissionUtil.hasContactReadPermission(this)) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_CODE_READ_CONTACTS);
        }
    }

    private void initView() {
        ImageView backIv = (ImageView) findViewById(R.id.iv_title_bar_back);
        mIdEt = (EditText) findViewById(R.id.et_member_id);
        mNameEt = (EditText) findViewById(R.id.et_member_name);
        Button addBt = (Button) findViewById(R.id.bt_add_member);
        EditText searchEt = (EditText) findViewById(R.id.et_contacts_search);
        ListView contactsLv = (ListView) findViewById(R.id.lv_contacts);

        backIv.setOnClickListener(this);
        addBt.setOnClickListener(this);
        mNameEt.setFilters(new InputFilter[]{new ByteLimitFilter(32)});
        // Starts empty, so the list and search work before any contacts are loaded.
        mSelectContactsAdapter = new SelectContactsAdapter(this, new ArrayList<>());
        contactsLv.setAdapter(mSelectContactsAdapter);
        contactsLv.setOnItemClickListener((parent, view, position, id) -> {
            ContactInfo contact = mSelectContactsAdapter.getItem(position);
            // The id field gets the number without the local country code. addMember must still
            // parse it as a long.
            mIdEt.setText(MethodUtil.trimPhoneNumber(this, contact.getNumber()));
            mNameEt.setText(contact.getName());
            mNumberType = GlobalDBConfig.ID_TYPE_PHONE_NUMBER;
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. Filter.filter works asynchronously, so the list updates
                // a little later.
                mSelectContactsAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_back:
                finish();
                break;
            case R.id.bt_add_member:
                addMember();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is interrupted. Only READ_CONTACTS is asked, so
        // index 0 is that permission.
        if (requestCode == REQUEST_CODE_READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    /**
     * Every phone number of the phone's contacts, one row each, sorted by name.
     */
    private void loadContacts() {
        List<ContactInfo> contacts = new ArrayList<>();
        // The projection order sets the columns: getString(0) is the name and getString(1) is the
        // number.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // The resolver gives null when no contacts provider answers.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A contact with several numbers becomes several rows with the same name.
                contacts.add(new ContactInfo(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        Log.i(TAG, "loadContacts: " + contacts.size());
        mSelectContactsAdapter.setMembers(contacts);
        mSelectContactsAdapter.notifyDataSetChanged();
    }

    /**
     * DBMemberManager.insert refuses one's own id and an id already stored.
     */
    private void addMember() {
        // The name is checked first, so an empty name is reported even when the id is also bad.
        String name = mNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showNoRToast(this, getString(R.string.toast_name_is_required), Toast.LENGTH_SHORT);
            return;
        }
        long id;
        try {
            // Empty text, non-digits and values beyond 9223372036854775807 all throw and are
            // reported as an invalid id.
            id = Long.parseLong(mIdEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            ToastUtil.showNoRToast(this, getString(R.string.new_member_invalid_id), Toast.LENGTH_SHORT);
            return;
        }
        // A new member gets a random colour, no image path, and NO_POSITION for both lat and lng.
        DBMember member = new DBMember(id, name, ColorUtil.getRandomColorIndex(), "", NO_POSITION,
                NO_POSITION, mNumberType, false, 0L, false);
        // -1 means the insert was refused. The screen stays open so the entry can be changed.
        if (DBMemberManager.get(this).insert(member) == -1L) {
            ToastUtil.showNoRToast(this, getString(R.string.new_member_refused), Toast.LENGTH_SHORT);
            return;
        }
        // Closes only after a successful insert.
        finish();
    }
}
