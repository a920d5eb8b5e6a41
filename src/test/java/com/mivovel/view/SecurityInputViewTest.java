/*
 * A Robolectric test that wires the numeric pad to the digit boxes, types on the pad by clicking
 * keys found by their label, and checks that the boxes' completion listener fires exactly once,
 * with the six digits left after a delete.
 */
package com.mivovel.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mivovel.bean.BaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SecurityInputViewTest {

    /** Presses the pad key showing this text. */
    private static void press(ViewGroup pad, String text) {
        // Walks the pad two levels deep, rows and then keys, so it expects every child of the pad
        // to be a ViewGroup and every key to be a TextView; anything else throws
        // ClassCastException.
        for (int r = 0; r < pad.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) pad.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                View key = row.getChildAt(k);
                if (((android.widget.TextView) key).getText().toString().equals(text)) {
                    key.performClick();
                    return;
                }
            }
        }
        // Failing loudly here means a key label that no longer exists cannot let the test pass by
        // skipping a press.
        throw new AssertionError("no key " + text);
    }

    @Test
    public void padTypesSixDigitsAndTheBoxesReportThem() {
        Context context = RuntimeEnvironment.getApplication();
        BaseData.get().init(context);
        SecurityEditView boxes = new SecurityEditView(context);
        SecurityInputView pad = new SecurityInputView(context);
        pad.setSecurityEditView(boxes);
        final List<String> completed = new ArrayList<>();
        boxes.setOnInputCompleteListener(new SecurityEditView.OnInputCompleteListener() {
            @Override
            public void onInputComplete(String input) {
                completed.add(input);
            }
        });

        press(pad, "1");
        press(pad, "2");
        // Trace: "1" and "2" are typed, then delete removes "2". The four digits bring it to
        // "19034", which is five digits, so nothing has completed yet. The sixth digit "5"
        // completes it as "190345".
        press(pad, context.getString(com.mivovel.R.string.f_security_input_delete));
        for (String digit : new String[]{"9", "0", "3", "4"}) {
            press(pad, digit);
        }
        assertEquals(0, completed.size());
        press(pad, "5");
        assertEquals(1, completed.size());
        assertEquals("190345", completed.get(0));
    }
}
