/*
 * Builds and shows a date or time picker dialog whose result goes out as a DateTimePickerEntity on
 * EventBus instead of a callback. The Builder collects a FragmentManager, optional dates, a show
 * type and the 12/24-hour flag. show() packs these into fragment arguments through
 * Panel.toArguments and adds a PickerFragment. The fragment builds a Panel from those arguments in
 * onCreateDialog. The Panel creates NumberPicker rows in code, reads them back into a Date and
 * uses its posted flag so that confirm, the cancel button and a system cancel together post at
 * most once.
 */
package com.github.jjobes.slidedatetimepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 日期/时间选择对话框（support FragmentManager）。
 * 选择结果不通过回调返回，而是以 DateTimePickerEntity 发到 EventBus：
 * 确定时 dateStr（及 date_between 的 endDateStr）、date 为所选值；取消时各字段均为 null。
 * showType：date（yyyy-MM-dd）、time（HH:mm）、data_time（yyyy-MM-dd HH:mm:ss）、
 * year_month（yyyy-MM）、date_between（起止两个 yyyy-MM-dd），其它值按 data_time 处理。
 */
public class DateTimePickerDialog {

    /**
     * Fragment tag that show() uses when it adds the PickerFragment.
     */
    public static final String TAG = "DateTimePickerDialog";

    public static final String TYPE_DATE = "date";
    public static final String TYPE_TIME = "time";
    /**
     * Panel also falls back to this type when the argument is null or matches none of the other
     * four constants.
     */
    public static final String TYPE_DATE_TIME = "data_time";
    public static final String TYPE_YEAR_MONTH = "year_month";
    public static final String TYPE_DATE_BETWEEN = "date_between";

    /**
     * Copied once from the Builder. A null date means the Panel keeps its own default, which is
     * the current time for the start and the start value for the end.
     */
    private final FragmentManager fragmentManager;
    private final Date initialDate;
    private final Date endDate;
    private final String showType;
    private final boolean is24HourTime;

    private DateTimePickerDialog(Builder builder) {
        this.fragmentManager = builder.fragmentManager;
        this.initialDate = builder.initialDate;
        this.endDate = builder.endDate;
        this.showType = builder.showType;
        this.is24HourTime = builder.is24HourTime;
    }

    /**
     * Each call adds a new fragment. commitAllowingStateLoss lets the add run even after the
     * activity has saved its state, so it does not throw in that case.
     */
    public void show() {
        PickerFragment fragment = new PickerFragment();
        // Dates travel as millisecond longs in the arguments, so a recreated fragment rebuilds the
        // same Panel from the same Bundle.
        fragment.setArguments(Panel.toArguments(initialDate, endDate, showType, is24HourTime));
        fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private Date initialDate;
        private Date endDate;
        /**
         * Defaults used when the caller never sets them: date plus time, in 24-hour mode.
         */
        private String showType = TYPE_DATE_TIME;
        private boolean is24HourTime = true;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /** 初始选中的日期；date_between 时为开始日期 */
        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        /** date_between 的初始结束日期 */
        public Builder setEndDate(Date endDate) {
            this.endDate = endDate;
            return this;
        }

        /**
         * Any string is accepted here. The Panel constructor maps unknown values to data_time.
         */
        public Builder setShowType(String showType) {
            this.showType = showType;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            this.is24HourTime = is24HourTime;
            return this;
        }

        public DateTimePickerDialog build() {
            return new DateTimePickerDialog(this);
        }
    }

    /**
     * Hosts one Panel and lets it close the dialog through Host.close, which maps to
     * dismissAllowingStateLoss.
     */
    public static class PickerFragment extends DialogFragment implements Panel.Host {
        private Panel panel;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The Panel exists only from this call on, which is why onCancel checks it for null.
            panel = new Panel(getActivity(), getArguments(), this);
            return panel.createDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Stretches the dialog window to full width. This is done in onStart because
            // getDialog() already returns the built dialog at that point.
            Panel.fitWindow(getDialog());
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (panel != null) {
                // A system cancel, such as the back key or a touch outside, posts the empty
                // entity. If confirm or the cancel button already posted, the posted flag turns
                // this into a no-op.
                panel.postCancel();
            }
        }

        @Override
        public void close() {
            dismissAllowingStateLoss();
        }
    }

    /**
     * 选择面板，两种对话框共用。各选择器的 tag：year、month、day、hour、minute、ampm，
     * date_between 的结束日期为 end_year、end_month、end_day。
     */
    static class Panel {

        /**
         * Lets the Panel close whatever container holds it without depending on the fragment type.
         */
        interface Host {
            void close();
        }

        /**
         * Bundle keys shared by toArguments and the Panel constructor.
         */
        private static final String ARG_INITIAL = "initial";
        private static final String ARG_END = "end";
        private static final String ARG_TYPE = "showType";
        private static final String ARG_24 = "is24";

        private final Context context;
        private final Host host;
        private final String showType;
        private final boolean is24;
        /**
         * Starts as the current time and is overwritten only when the arguments carry a start
         * date.
         */
        private final Calendar initial = Calendar.getInstance();
        private final Calendar end = Calendar.getInstance();
        private NumberPicker year, month, day, hour, minute, ampm;
        private NumberPicker endYear, endMonth, endDay;
        /**
         * Set by the first successful postResult or postCancel. After that, both methods return
         * without posting.
         */
        private boolean posted = false;

        /**
         * Null dates are left out of the Bundle entirely, so the constructor can tell an unset
         * date from a set one with containsKey.
         */
        static Bundle toArguments(Date initialDate, Date endDate, String showType, boolean is24) {
            Bundle args = new Bundle();
            if (initialDate != null) {
                args.putLong(ARG_INITIAL, initialDate.getTime());
            }
            if (endDate != null) {
                args.putLong(ARG_END, endDate.getTime());
            }
            args.putString(ARG_TYPE, showType);
            args.putBoolean(ARG_24, is24);
            return args;
        }

        /**
         * Guards against a missing dialog or window, in which case it does nothing.
         */
        static void fitWindow(Dialog dialog) {
            if (dialog != null && dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        Panel(Context context, Bundle args, Host host) {
            this.context = context;
            this.host = host;
            String type = args == null ? null : args.getString(ARG_TYPE);
            // Normalises the type, so every later comparison sees one of the five known constants.
            if (TYPE_DATE.equals(type) || TYPE_TIME.equals(type) || TYPE_YEAR_MONTH.equals(type)
                    || TYPE_DATE_BETWEEN.equals(type)) {
                showType = type;
            } else {
                showType = TYPE_DATE_TIME;
            }
            // A missing Bundle or a missing key both mean 24-hour mode.
            is24 = args == null || args.getBoolean(ARG_24, true);
            boolean hasInitial = args != null && args.containsKey(ARG_INITIAL);
            boolean hasEnd = args != null && args.containsKey(ARG_END);
            if (hasInitial) {
                initial.setTimeInMillis(args.getLong(ARG_INITIAL));
            }
            // Without an end date, the end copies the start. For example, giving only a start of 5
            // March puts both date_between rows on 5 March, and giving neither puts both rows on
            // today.
            end.setTimeInMillis(hasEnd ? args.getLong(ARG_END) : initial.getTimeInMillis());
        }

        Dialog createDialog() {
            Dialog dialog = new Dialog(context);
            // The window's own title bar is removed because the coloured TextView built in
            // createView serves as the title.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(createView());
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        /**
         * Converts dp to pixels and truncates toward zero. For example, 2dp at density 1.75 gives
         * 3.5, which becomes 3 px.
         */
        private int dp(float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }

        private View createView() {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            TextView title = new TextView(context);
            title.setText(getTitle());
            title.setTextColor(Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setBackgroundColor(StaticValues.color);
            title.setPadding(dp(16), dp(12), dp(16), dp(12));
            root.addView(title);

            // A date range gets two labelled rows of year, month and day pickers and no time
            // pickers.
            if (TYPE_DATE_BETWEEN.equals(showType)) {
                root.addView(createLabel("开始日期"));
                LinearLayout startRow = createRow();
                // Years are limited to 1900 to 2100. addPicker clamps a start date outside that
                // range to the nearest bound.
                year = addPicker(startRow, "year", 1900, 2100, initial.get(Calendar.YEAR), "年");
                // Calendar months run from 0 to 11, so one is added for display here and
                // subtracted again in readDate.
                month = addPicker(startRow, "month", 1, 12, initial.get(Calendar.MONTH) + 1, "月");
                // The day picker starts with a maximum of 31. linkDays narrows it to the real
                // month length.
                day = addPicker(startRow, "day", 1, 31, initial.get(Calendar.DAY_OF_MONTH), "日");
                root.addView(startRow);
                root.addView(createLabel("结束日期"));
                LinearLayout endRow = createRow();
                endYear = addPicker(endRow, "end_year", 1900, 2100, end.get(Calendar.YEAR), "年");
                endMonth = addPicker(endRow, "end_month", 1, 12, end.get(Calendar.MONTH) + 1, "月");
                endDay = addPicker(endRow, "end_day", 1, 31, end.get(Calendar.DAY_OF_MONTH), "日");
                root.addView(endRow);
                // Linked only after both rows exist. Each row keeps its own listener, so changing
                // the start month never alters the end day's range.
                linkDays(year, month, day);
                linkDays(endYear, endMonth, endDay);
            } else {
                LinearLayout row = createRow();
                // The time type shows no date pickers. year_month shows year and month but no day,
                // which leaves day null for readDate.
                if (!TYPE_TIME.equals(showType)) {
                    year = addPicker(row, "year", 1900, 2100, initial.get(Calendar.YEAR), "年");
                    month = addPicker(row, "month", 1, 12, initial.get(Calendar.MONTH) + 1, "月");
                    if (!TYPE_YEAR_MONTH.equals(showType)) {
                        day = addPicker(row, "day", 1, 31, initial.get(Calendar.DAY_OF_MONTH), "日");
                        linkDays(year, month, day);
                    }
                }
                if (TYPE_TIME.equals(showType) || TYPE_DATE_TIME.equals(showType)) {
                    int h = initial.get(Calendar.HOUR_OF_DAY);
                    if (is24) {
                        hour = addPicker(row, "hour", 0, 23, h, "时");
                    } else {
                        // The 12-hour mode adds an AM/PM picker valued 0 or 1 with text labels and
                        // an hour picker from 1 to 12. For example, 00:xx shows as AM 12, 12:xx as
                        // PM 12, and 13:xx as PM 1.
                        ampm = addPicker(row, "ampm", 0, 1, h < 12 ? 0 : 1, null);
                        ampm.setDisplayedValues(new String[]{"上午", "下午"});
                        hour = addPicker(row, "hour", 1, 12, h % 12 == 0 ? 12 : h % 12, "时");
                    }
                    minute = addPicker(row, "minute", 0, 59, initial.get(Calendar.MINUTE), "分");
                }
                root.addView(row);
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.RIGHT);
            TextView cancel = createButton("取消");
            // The cancel button closes first and then posts the empty entity. Because dismissing
            // does not go through onCancel, only this call posts.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.close();
                    postCancel();
                }
            });
            TextView ok = createButton("确定");
            // Confirm closes the dialog only when postResult accepts the values. An invalid range
            // keeps the dialog open.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postResult();
                }
            });
            buttons.addView(cancel);
            buttons.addView(ok);
            root.addView(buttons);
            return root;
        }

        /**
         * The title text depends only on the normalised show type. data_time uses the final
         * fallback.
         */
        private String getTitle() {
            if (TYPE_DATE.equals(showType)) {
                return "选择日期";
            } else if (TYPE_TIME.equals(showType)) {
                return "选择时间";
            } else if (TYPE_YEAR_MONTH.equals(showType)) {
                return "选择年月";
            } else if (TYPE_DATE_BETWEEN.equals(showType)) {
                return "选择日期范围";
            }
            return "选择日期时间";
        }

        private TextView createLabel(String text) {
            TextView label = new TextView(context);
            label.setText(text);
            label.setTextColor(0xFF666666);
            label.setPadding(dp(16), dp(8), dp(16), 0);
            return label;
        }

        private LinearLayout createRow() {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            row.setPadding(dp(8), dp(8), dp(8), dp(8));
            return row;
        }

        private TextView createButton(String text) {
            TextView button = new TextView(context);
            button.setText(text);
            button.setTextColor(StaticValues.color);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setPadding(dp(20), dp(14), dp(20), dp(14));
            return button;
        }

        /**
         * Clamps the initial value into the picker's range. Blocking descendant focus keeps the
         * picker's inner text field from taking focus, so values change by scrolling. A null unit,
         * as used for AM/PM, adds no label after the picker.
         */
        private NumberPicker addPicker(LinearLayout row, String tag, int min, int max, int value, String unit) {
            NumberPicker picker = new NumberPicker(context);
            picker.setTag(tag);
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(Math.max(min, Math.min(max, value)));
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            row.addView(picker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            if (unit != null) {
                TextView unitView = new TextView(context);
                unitView.setText(unit);
                unitView.setPadding(dp(2), 0, dp(6), 0);
                row.addView(unitView);
            }
            return picker;
        }

        /** 年、月变化时更新当月天数 */
        private void linkDays(final NumberPicker y, final NumberPicker m, final NumberPicker d) {
            NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    d.setMaxValue(daysOf(y.getValue(), m.getValue()));
                }
            };
            y.setOnValueChangedListener(listener);
            m.setOnValueChangedListener(listener);
            // The day is saved before setMaxValue and restored clamped, so an initial 31 in April
            // becomes 30.
            int value = d.getValue();
            d.setMaxValue(daysOf(y.getValue(), m.getValue()));
            d.setValue(Math.min(value, d.getMaxValue()));
        }

        /**
         * Clearing first removes any time fields, and day 1 always exists, so getActualMaximum
         * sees the intended month. For example, (2024, 2) gives 29 and (2023, 2) gives 28.
         */
        private static int daysOf(int year, int month) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, 1);
            return c.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        /**
         * Starts from the initial date, so fields that have no picker keep its values. In the time
         * type, the date part is the initial date.
         */
        private Date readDate(NumberPicker y, NumberPicker m, NumberPicker d) {
            Calendar c = Calendar.getInstance();
            c.setTime(initial.getTime());
            if (y != null) {
                // The day is pinned to 1 while year and month change and then set to the picked
                // day clamped to the month length, so the result never spills into the next month.
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.YEAR, y.getValue());
                c.set(Calendar.MONTH, m.getValue() - 1);
                // Without a day picker, as in year_month, the first of the month is used.
                c.set(Calendar.DAY_OF_MONTH, d == null ? 1 : Math.min(d.getValue(), daysOf(y.getValue(), m.getValue())));
            }
            // Without an hour picker, the result is midnight, so date, year_month and date_between
            // values all carry 00:00:00.000.
            if (hour != null) {
                int h = hour.getValue();
                if (ampm != null) {
                    // Converts the 12-hour display back to 24-hour time. For example, 12 AM gives
                    // 0, 12 PM gives 12, and 3 PM gives 15.
                    h = h % 12 + (ampm.getValue() == 1 ? 12 : 0);
                }
                c.set(Calendar.HOUR_OF_DAY, h);
                c.set(Calendar.MINUTE, minute.getValue());
                c.set(Calendar.SECOND, 0);
            } else {
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
            }
            c.set(Calendar.MILLISECOND, 0);
            return c.getTime();
        }

        /**
         * date_between formats both ends with the same date-only pattern. data_time always shows
         * seconds as 00 because readDate zeroes them.
         */
        private String getFormat() {
            if (TYPE_DATE.equals(showType) || TYPE_DATE_BETWEEN.equals(showType)) {
                return "yyyy-MM-dd";
            } else if (TYPE_TIME.equals(showType)) {
                return "HH:mm";
            } else if (TYPE_YEAR_MONTH.equals(showType)) {
                return "yyyy-MM";
            }
            return "yyyy-MM-dd HH:mm:ss";
        }

        /**
         * The entity carries the start as both a Date and a string. The end is sent only as
         * endDateStr.
         */
        void postResult() {
            if (posted) {
                return;
            }
            SimpleDateFormat format = new SimpleDateFormat(getFormat(), Locale.getDefault());
            Date date = readDate(year, month, day);
            DateTimePickerEntity entity = new DateTimePickerEntity();
            entity.setDate(date);
            entity.setDateStr(format.format(date));
            if (TYPE_DATE_BETWEEN.equals(showType)) {
                Date endDate = readDate(endYear, endMonth, endDay);
                // Both ends are at midnight, so a range where start and end fall on the same day
                // passes. An earlier end shows a toast and returns without setting posted, so the
                // user can correct the dates and confirm again.
                if (endDate.before(date)) {
                    Toast.makeText(context, "结束日期不能早于开始日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                entity.setEndDateStr(format.format(endDate));
            }
            // Marked before closing, so a cancel reaching the fragment afterwards posts nothing.
            posted = true;
            host.close();
            EventBus.getDefault().post(entity);
        }

        /**
         * Posts a fresh entity with no values set, at most once per Panel.
         */
        void postCancel() {
            if (posted) {
                return;
            }
            posted = true;
            EventBus.getDefault().post(new DateTimePickerEntity());
        }
    }
}
