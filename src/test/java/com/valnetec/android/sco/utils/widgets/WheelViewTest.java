/*
 * Tests of the wheel selection dialog built by DialogUtils, checked through the arguments its OK
 * listener receives. Single choice starts on the default row and reports that row's index in the
 * caller's list. An empty default with the 无 row chosen yields index -1 and an empty value.
 * Multiple choice keeps the default ticked, toggles tapped rows, and reports indexes and values in
 * list order, with null for the single-choice arguments.
 */
package com.valnetec.android.sco.utils.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;
import com.valnetec.android.sco.usersafe.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The wheel's selection as the app's selection dialog (DialogUtils) reports it. */
public class WheelViewTest extends AppTestCase {

    /**
     * Holds the listener's five arguments in call order; it is cleared before a second dialog is
     * shown in the same test.
     */
    private final List<Object> result = new ArrayList<>();

    private Dialog show(List<String> items, String defaults, boolean multiple) {
        // The login screen only serves as a host for the dialog.
        Activity screen = open(LoginActivity.class);
        DialogUtils.createNewSelectedDialog(screen, "类型", new WheelView.OnWheelViewOkClickListener() {
            @Override
            public void onClick(View view, int index, String value, List<Integer> indexes, List<String> values) {
                // Arrays.asList keeps nulls, so the arguments a mode does not use appear as null
                // in the expected lists.
                result.addAll(Arrays.asList(index, value, indexes, values));
            }
        }, items, defaults, multiple);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Walks the whole subtree and clicks every TextView whose text matches, not just the first.
     */
    private static void tapRow(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tapRow(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void singleChoiceStartsOnTheDefaultAndReportsTheCallersIndex() {
        Dialog dialog = show(new ArrayList<>(Arrays.asList("休假", "病假", "事假")), "病假", false);
        WheelView wheel = dialog.findViewById(R.id.wheel_view_wv);
        assertEquals("病假", wheel.getSeletedItem());

        tapRow(wheel, "事假");
        dialog.findViewById(R.id.submit).performClick();
        // 事假 is at index 2 of the caller's list, and the multiple-choice lists are null in single
        // mode.
        assertEquals(Arrays.asList(2, "事假", null, null), result);

        result.clear();
        // With an empty default the wheel offers a 无 row; choosing it reports index -1 and value
        // "".
        dialog = show(new ArrayList<>(Arrays.asList("休假", "病假")), "", false);
        tapRow(dialog.findViewById(R.id.wheel_view_wv), "无");
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(Arrays.asList(-1, "", null, null), result);
    }

    @Test
    public void multipleChoiceTogglesRowsAndReportsThemInListOrder() {
        // 维修 starts ticked as the default. Tapping 巡检 ticks it, and tapping 采集 twice ticks then
        // unticks it, leaving indexes 0 and 2.
        Dialog dialog = show(new ArrayList<>(Arrays.asList("巡检", "采集", "维修")), "维修", true);
        WheelView wheel = dialog.findViewById(R.id.wheel_view_wv);
        tapRow(wheel, "巡检");
        tapRow(wheel, "采集");
        tapRow(wheel, "采集");
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(Arrays.asList(-1, null, Arrays.asList(0, 2), Arrays.asList("巡检", "维修")), result);
    }
}
