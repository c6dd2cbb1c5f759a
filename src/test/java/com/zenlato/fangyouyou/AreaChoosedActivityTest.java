/*
 * Drives AreaChoosedActivity under Robolectric. The picker lists items split from one
 * '#'-separated extra, beside a free-text field. The tests check which rows show their mark icon,
 * what value Save hands back, and that Cancel and Back return RESULT_CANCELED. The helpers open
 * the picker with a chosen starting value, read every row's mark, and press Save to read the
 * result extra.
 */
package com.zenlato.fangyouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AreaChoosedActivityTest {

    private AreaChoosedActivity open(String value) {
        // The items become three rows in this order. The value extra decides which row, if any,
        // starts marked; a value matching no row goes into the text field instead.
        Intent intent = new Intent().putExtra("title", "区域选择").putExtra("items", "都江堰#蒲阳#中兴")
                .putExtra("value", value);
        return Robolectric.buildActivity(AreaChoosedActivity.class, intent).setup().get();
    }

    private static boolean[] marked(Activity picker) {
        ViewGroup items = picker.findViewById(R.id.itembox);
        boolean[] marked = new boolean[items.getChildCount()];
        for (int i = 0; i < marked.length; i++) {
            // A row counts as marked only when its item_icon2 view is VISIBLE. Any other icon in
            // the row is ignored.
            marked[i] = items.getChildAt(i).findViewById(R.id.item_icon2).getVisibility() == View.VISIBLE;
        }
        return marked;
    }

    private static String saved(Activity picker) {
        // The click sets the result before the shadow reads it. The expected code is the
        // activity's own RESULT_CODE.
        picker.findViewById(R.id.btn_save).performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(AreaChoosedActivity.RESULT_CODE, shadow.getResultCode());
        return shadow.getResultIntent().getStringExtra("value");
    }

    @Test
    public void rowTapMarksOnlyThatRowAndSaveReturnsIt() {
        AreaChoosedActivity picker = open("都江堰");
        // 都江堰 is item 0, so only the first row is marked.
        assertEquals("[true, false, false]", Arrays.toString(marked(picker)));
        ((ViewGroup) picker.findViewById(R.id.itembox)).getChildAt(2).performClick();
        assertEquals("[false, false, true]", Arrays.toString(marked(picker)));
        assertEquals("中兴", saved(picker));
    }

    @Test
    public void typedTextUnmarksRowsAndEmptyTextHidesSave() {
        AreaChoosedActivity picker = open("蒲阳");
        EditText edit = picker.findViewById(R.id.editvalue);
        // An empty field makes Save GONE, so no empty value can be returned.
        edit.setText("");
        assertEquals(View.GONE, picker.findViewById(R.id.btn_save).getVisibility());
        edit.setText("灌口");
        // Typed text that matches no row leaves every row unmarked, and Save then returns that
        // typed text.
        assertEquals("[false, false, false]", Arrays.toString(marked(picker)));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.btn_save).getVisibility());
        assertEquals("灌口", saved(picker));
    }

    @Test
    public void valueNotInTheListStartsInTheTextField() {
        AreaChoosedActivity picker = open("灌口");
        assertEquals("灌口", ((EditText) picker.findViewById(R.id.editvalue)).getText().toString());
        // Because the value matches none of the three items, no row starts marked.
        assertEquals("[false, false, false]", Arrays.toString(marked(picker)));
        assertEquals("灌口", saved(picker));
    }

    @Test
    public void cancelAndBackReturnNothing() {
        AreaChoosedActivity picker = open("都江堰");
        picker.findViewById(R.id.btn_cancel).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        picker = open("都江堰");
        // Back is sent straight to onKeyDown, and it must end with the same cancelled result as
        // the Cancel button.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
