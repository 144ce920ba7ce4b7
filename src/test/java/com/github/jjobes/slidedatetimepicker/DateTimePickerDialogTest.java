/*
 * Tests the date-time picker dialog by showing it in a Robolectric activity and collecting the
 * DateTimePickerEntity it posts on the default EventBus. show builds and registers everything, tap
 * presses a button by its text, and each test checks what reached results. The tests cover a range
 * picker refusing an end before its start, a date before 1970, and cancelling.
 */
package com.github.jjobes.slidedatetimepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valnetec.android.sco.AppTestCase;
import com.valnetec.android.sco.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The date picker's result, as the screens receive it on EventBus. */
public class DateTimePickerDialogTest extends AppTestCase {

    /**
     * Every entity posted while this test is registered is collected here; each test expects at
     * most one.
     */
    private final List<DateTimePickerEntity> results = new ArrayList<>();

    public void onEventMainThread(DateTimePickerEntity entity) {
        results.add(entity);
    }

    /** The picker of this type opened on the date (and as a range ending on it too), shown. */
    private View show(int year, int month, int day, String type) {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        screen.setTheme(R.style.AppTheme);
        // Registration happens inside show, so each test receives only what its own dialog posts.
        EventBus.getDefault().register(this);
        Calendar start = Calendar.getInstance();
        // The month is zero-based and the time of day stays at the current time, so only the date
        // parts are set.
        start.set(year, month, day);
        DateTimePickerDialog.Builder builder = new DateTimePickerDialog.Builder(screen.getSupportFragmentManager())
                .setInitialDate(start.getTime()).setShowType(type);
        // Only the range type gets an end date, equal to the start. For example, 2026-03-10 to
        // 2026-03-10.
        if ("date_between".equals(type)) {
            builder.setEndDate(start.getTime());
        }
        builder.build().show();
        // Idling lets the show transaction commit, so findFragmentByTag below finds the dialog.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DateTimePickerDialog"))
                .getDialog().getWindow().getDecorView();
    }

    private View showRange() {
        return show(2026, Calendar.MARCH, 10, "date_between");
    }

    private static void tap(View root, String text) {
        // tap walks every view and clicks each TextView whose text matches exactly, idling
        // afterwards so the click's posts are delivered.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aRangeEndingBeforeItStartsIsRefusedThenTheChosenRangeIsPosted() {
        View dialog = showRange();
        ((NumberPicker) dialog.findViewWithTag("end_day")).setValue(8);
        // An end day of 8 falls before a start day of 10, so only a toast appears and nothing is
        // posted.
        tap(dialog, "确定");
        assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());

        ((NumberPicker) dialog.findViewWithTag("end_day")).setValue(12);
        tap(dialog, "确定");
        // An end day of 12 is not before 10, so one entity is posted covering 10 to 12 March.
        assertEquals(1, results.size());
        assertEquals("2026-03-10", results.get(0).getDateStr());
        assertEquals("2026-03-12", results.get(0).getEndDateStr());
    }

    @Test
    public void aDateBefore1970OpensThePickerOnThatDate() {
        // A 1965 date has negative epoch milliseconds.
        tap(show(1965, Calendar.MAY, 4, "date"), "确定");
        assertEquals(1, results.size());
        assertEquals("1965-05-04", results.get(0).getDateStr());
    }

    @Test
    public void cancellingPostsAnEmptyResult() {
        // Cancelling still posts an entity, but with no date set.
        tap(showRange(), "取消");
        assertEquals(1, results.size());
        assertNull(results.get(0).getDateStr());
        assertNull(results.get(0).getDate());
    }
}
