/*
 * Draws a month as a week header plus a fixed grid of six rows by seven columns; each cell holds a
 * day number and a status mark. buildViews creates the grid once. draw fills cellDates and each
 * cell's text, starting from the Sunday on or before the 1st, and refreshBackgrounds repaints
 * today and the selection. The marks map is keyed by "yyyy-MM-dd" and replaced on each
 * showCalendar call; setMark reads it only for days inside the shown month. Clicks go through
 * onCellClick, which stores the selected date and forwards it to the listener.
 */
package com.valnetec.android.sco.attendance;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valnetec.android.sco.utils.AttendancePhase;
import com.valnetec.android.sco.utils.CalendarUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 月历控件：星期表头加 6 行 7 列日期，前后月的日期灰色显示。
 * showCalendar(year, month, data) 中 data 为 getSignInRecord 返回的 CalendarUtil 数组，
 * 每天按考勤情况标记（请假、异常、正常、休息、未打卡）。
 * 点击日期回调 onCalendarClick(row, col, "yyyy-MM-dd")，每个日期格的 tag 即该日期字符串。
 */
public class KCalendar extends LinearLayout {

    public interface OnCalendarClickListener {
        void onCalendarClick(int row, int col, String dateFormat);
    }

    private static final String TAG = "KCalendar";
    /**
     * Header labels start on Sunday, matching the grid, whose first column is a Sunday.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Six rows of seven always fit a month: at most six leading days from the previous month plus
     * 31 days gives 37 cells, under the 42 available.
     */
    private static final int ROWS = 6;
    private static final int COLS = 7;
    private static final int COLOR_DAY = 0xFF333333;
    private static final int COLOR_OTHER_MONTH = 0xFFCCCCCC;
    private static final int COLOR_TODAY_BG = 0xFFE3F2FD;
    private static final int COLOR_SELECTED_BG = 0xFFBBDEFB;
    private static final int COLOR_LEAVE = 0xFF1E88E5;
    private static final int COLOR_ABNORMAL = 0xFFFF9800;
    private static final int COLOR_NORMAL = 0xFF4CAF50;
    private static final int COLOR_REST = 0xFF9E9E9E;
    private static final int COLOR_ABSENT = 0xFFF44336;

    /**
     * Formats both the cell dates and today, so every equality check compares strings of the same
     * form. Dates in the JSON data must use this format too to be found in marks.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final LinearLayout[][] cells = new LinearLayout[ROWS][COLS];
    /**
     * Parallel to cells. It stays null until the first draw, and onCellClick ignores a null entry.
     */
    private final String[][] cellDates = new String[ROWS][COLS];
    /**
     * Cleared at the start of both showCalendar overloads, so marks from a previous month never
     * carry over.
     */
    private final Map<String, CalendarUtil> marks = new HashMap<>();
    private int calendarYear;
    private int calendarMonth;
    /**
     * Survives month changes, so the selected date is highlighted again whenever a later draw puts
     * it back on the grid.
     */
    private String selectedDate;
    private OnCalendarClickListener onCalendarClickListener;

    public KCalendar(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public KCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 建立月历并显示 year 年 month 月（month 为 1-12）
     */
    public void init(int year, int month) {
        // draw also calls buildViews, so the grid exists even if showCalendar is used before init.
        buildViews();
        showCalendar(year, month);
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.onCalendarClickListener = listener;
    }

    public int getCalendarYear() {
        return calendarYear;
    }

    public int getCalendarMonth() {
        return calendarMonth;
    }

    /**
     * 显示某月，不带考勤标记
     */
    public void showCalendar(int year, int month) {
        marks.clear();
        draw(year, month);
    }

    /**
     * 显示某月，data 为当月每天考勤情况（CalendarUtil 的 JSON 数组）
     */
    public void showCalendar(int year, int month, String data) {
        marks.clear();
        try {
            // The TypeToken keeps the List<CalendarUtil> element type, so Gson builds CalendarUtil
            // objects rather than maps.
            Type type = new TypeToken<List<CalendarUtil>>() {
            }.getType();
            List<CalendarUtil> list = new Gson().fromJson(data, type);
            // A null list, as Gson returns for null input, is skipped. Entries without a date are
            // dropped, and a later entry with the same date overwrites an earlier one.
            if (list != null) {
                for (CalendarUtil util : list) {
                    if (util != null && util.getDate() != null) {
                        marks.put(util.getDate(), util);
                    }
                }
            }
        } catch (JsonParseException | IllegalStateException e) {
            // On malformed JSON the error is logged and the month is still drawn, only without
            // marks.
            Log.e(TAG, "考勤数据格式错误:" + data, e);
        }
        draw(year, month);
    }

    /**
     * Converts dp to pixels for this display, truncating the result; at density 2.0, 48 dp gives
     * 96 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void buildViews() {
        // Builds only once: when the grid already exists and has children, every later draw reuses
        // the same cells.
        if (cells[0][0] != null && getChildCount() > 0) {
            return;
        }
        // Drops any children added earlier, so the header and the six rows are the only children.
        removeAllViews();
        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        for (int col = 0; col < COLS; col++) {
            TextView week = new TextView(getContext());
            week.setGravity(Gravity.CENTER);
            week.setText(WEEK[col]);
            // The Sunday and Saturday headers use the red absent color.
            week.setTextColor(col == 0 || col == COLS - 1 ? COLOR_ABSENT : COLOR_DAY);
            week.setPadding(0, dp(6), 0, dp(6));
            header.addView(week, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int row = 0; row < ROWS; row++) {
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(HORIZONTAL);
            for (int col = 0; col < COLS; col++) {
                LinearLayout cell = new LinearLayout(getContext());
                cell.setOrientation(VERTICAL);
                cell.setGravity(Gravity.CENTER);
                cell.setMinimumHeight(dp(48));
                TextView day = new TextView(getContext());
                day.setGravity(Gravity.CENTER);
                day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                TextView mark = new TextView(getContext());
                mark.setGravity(Gravity.CENTER);
                mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                cell.addView(day);
                cell.addView(mark);
                // Final copies of the loop indices for the anonymous listener.
                final int r = row;
                final int c = col;
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCellClick(r, c);
                    }
                });
                cells[row][col] = cell;
                line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Any filled cell can be selected and reported, including the grayed days of the neighboring
     * months. Backgrounds are repainted before the listener is called.
     */
    private void onCellClick(int row, int col) {
        String date = cellDates[row][col];
        if (date == null) {
            return;
        }
        selectedDate = date;
        refreshBackgrounds();
        if (onCalendarClickListener != null) {
            onCalendarClickListener.onCalendarClick(row, col, date);
        }
    }

    private void draw(int year, int month) {
        buildViews();
        calendarYear = year;
        calendarMonth = month;
        // clear() resets every field, including the time of day, before the date is set. The month
        // goes from 1-12 to Calendar's 0-11.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The next step moves back to Sunday: if the 1st is a Wednesday, DAY_OF_WEEK is 4 and
        // SUNDAY is 1, so three days are subtracted; a 1st on a Sunday needs no change.
        calendar.set(year, month - 1, 1);
        // 第一行从本月 1 日所在周的周日开始
        calendar.add(Calendar.DAY_OF_MONTH, -(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                String date = dateFormat.format(calendar.getTime());
                // Cells outside the month are gray and never show a mark, even when the data has
                // an entry for that date.
                boolean inMonth = calendar.get(Calendar.MONTH) == month - 1;
                cellDates[row][col] = date;
                LinearLayout cell = cells[row][col];
                cell.setTag(date);
                TextView day = (TextView) cell.getChildAt(0);
                TextView mark = (TextView) cell.getChildAt(1);
                day.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                day.setTextColor(inMonth ? COLOR_DAY : COLOR_OTHER_MONTH);
                setMark(mark, inMonth ? marks.get(date) : null);
                // Calendar.add rolls over month and year, so after the last day the grid continues
                // into the next month.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        refreshBackgrounds();
    }

    private void refreshBackgrounds() {
        // Today is recomputed on each repaint, so the highlight follows the current date whenever
        // the grid is repainted.
        String today = dateFormat.format(Calendar.getInstance().getTime());
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                String date = cellDates[row][col];
                LinearLayout cell = cells[row][col];
                TextView day = (TextView) cell.getChildAt(0);
                day.setTypeface(null, today.equals(date) ? Typeface.BOLD : Typeface.NORMAL);
                // Selection wins over today: a selected today gets the selected color, and its
                // bold face still marks it as today.
                if (date != null && date.equals(selectedDate)) {
                    cell.setBackgroundColor(COLOR_SELECTED_BG);
                } else if (today.equals(date)) {
                    cell.setBackgroundColor(COLOR_TODAY_BG);
                } else {
                    cell.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Picks one label by priority: leave, then abnormal, then signed, then rest day, and otherwise
     * not signed in. Abnormal is set by a state of "2" on the day or on any phase. Signed means
     * some phase has a non-blank on or off time. For example, a weekend day with a phase that has
     * an on time shows 正常, not 休.
     */
    private void setMark(TextView mark, CalendarUtil util) {
        if (util == null) {
            mark.setText("");
            return;
        }
        boolean signed = false;
        boolean abnormal = "2".equals(util.getOnDutyState()) || "2".equals(util.getOffDutyState());
        if (util.getAttResultItems() != null) {
            for (AttendancePhase phase : util.getAttResultItems()) {
                // Null phases in the list are skipped.
                if (phase == null) {
                    continue;
                }
                if ("2".equals(phase.getOnDutyState()) || "2".equals(phase.getOffDutyState())) {
                    abnormal = true;
                }
                if (StringUtils.isNotBlank(phase.getOnTime()) || StringUtils.isNotBlank(phase.getOffTime())) {
                    signed = true;
                }
            }
        }
        if ("1".equals(util.getIsLeave())) {
            mark.setText("请假");
            mark.setTextColor(COLOR_LEAVE);
        } else if (abnormal) {
            mark.setText("异常");
            mark.setTextColor(COLOR_ABNORMAL);
        } else if (signed) {
            mark.setText("正常");
            mark.setTextColor(COLOR_NORMAL);
        } else if ("1".equals(util.getIsWeekendOrHoliday())) {
            mark.setText("休");
            mark.setTextColor(COLOR_REST);
        } else {
            mark.setText("未打卡");
            mark.setTextColor(COLOR_ABSENT);
        }
    }
}
