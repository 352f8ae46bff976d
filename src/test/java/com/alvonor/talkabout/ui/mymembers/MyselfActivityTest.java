package com.alvonor.talkabout.ui.mymembers;

import android.app.Application;
import android.widget.EditText;
import android.widget.GridView;

import com.alvonor.talkabout.R;
import com.alvonor.talkabout.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyselfActivityTest {

    @Test
    public void nameAndColourAreStored() {
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.setKeyUserName(app, "Ann");
        MyselfActivity activity = Robolectric.setupActivity(MyselfActivity.class);
        EditText name = activity.findViewById(R.id.et_name);
        assertEquals("Ann", name.getText().toString());

        name.setText("Dana");
        GridView colours = activity.findViewById(R.id.gv_colors);
        // Colour index 5. The stored colour is this position.
        colours.performItemClick(colours.getAdapter().getView(5, null, colours), 5, 5);
        // The typed name is stored as it is typed; no save button is pressed.
        assertEquals("Dana", SPUtils.getKeyUserName(app));
        assertEquals(5, SPUtils.getKeyUserMarkColor(app));

        // An emptied field keeps the stored name: a user always has one.
        name.setText("");
        assertEquals("Dana", SPUtils.getKeyUserName(app));
    }
}
