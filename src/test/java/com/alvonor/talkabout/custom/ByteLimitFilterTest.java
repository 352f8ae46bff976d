package com.alvonor.talkabout.custom;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ByteLimitFilterTest {

    private EditText field(int maxBytes) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setFilters(new InputFilter[]{new ByteLimitFilter(maxBytes)});
        return editText;
    }

    @Test
    public void multiByteTextIsCutAtTheByteLimitNeverInsideACharacter() {
        EditText editText = field(5);
        // "é" is 2 bytes in UTF-8: three of them would be 6 bytes.
        editText.setText("ééé");
        // "ééé" is 6 bytes, over 5. Only two whole characters, 4 bytes, are kept.
        assertEquals("éé", editText.getText().toString());
        editText.append("a");
        assertEquals("ééa", editText.getText().toString());
        editText.append("b");
        // 5 of 5 bytes are used, so "b" is dropped and nothing else changes.
        assertEquals("ééa", editText.getText().toString());
        // A surrogate pair (4 bytes) is kept whole or not at all.
        EditText emoji = field(6);
        emoji.setText("a\uD83D\uDE00\uD83D\uDE00");
        // "a" (1) plus one pair (4) is 5 bytes. A second pair would make 9, over 6, so it is
        // dropped whole.
        assertEquals("a\uD83D\uDE00", emoji.getText().toString());
    }

    @Test
    public void replacingTextCountsOnlyWhatStays() {
        EditText editText = field(4);
        editText.setText("abcd");
        // "cd" stays (2 bytes), so only one 2-byte character of the replacement fits.
        editText.getText().replace(0, 2, "éé");
        assertEquals("écd", editText.getText().toString());
    }
}
