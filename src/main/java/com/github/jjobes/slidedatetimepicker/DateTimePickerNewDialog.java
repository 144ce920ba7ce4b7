/*
 * Offers the same picker as DateTimePickerDialog, but through the platform android.app
 * DialogFragment and FragmentManager instead of the support ones. Its Builder and show() pack the
 * same arguments with DateTimePickerDialog.Panel.toArguments, and its PickerFragment drives the
 * same Panel. Layout, result formats and the single EventBus event per panel therefore match the
 * support variant.
 */
package com.github.jjobes.slidedatetimepicker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Date;

/**
 * 与 DateTimePickerDialog 相同的选择对话框，用于 TabActivity/ActivityGroup 中的界面
 * （取父 Activity 的 android.app.FragmentManager）。结果同样以 DateTimePickerEntity 发到 EventBus。
 */
public class DateTimePickerNewDialog {

    /**
     * Separate tag from the support variant's.
     */
    public static final String TAG = "DateTimePickerNewDialog";

    private final FragmentManager fragmentManager;
    private final Date initialDate;
    private final Date endDate;
    private final String showType;
    private final boolean is24HourTime;

    private DateTimePickerNewDialog(Builder builder) {
        this.fragmentManager = builder.fragmentManager;
        this.initialDate = builder.initialDate;
        this.endDate = builder.endDate;
        this.showType = builder.showType;
        this.is24HourTime = builder.is24HourTime;
    }

    /**
     * 设置选择框的主题色（标题背景和按钮文字）
     */
    public static void setStaticColor(int color) {
        // Writes the shared color that every Panel reads while building its view, so it affects
        // dialogs of both variants created afterwards but not one already showing.
        StaticValues.color = color;
    }

    public void show() {
        PickerFragment fragment = new PickerFragment();
        fragment.setArguments(DateTimePickerDialog.Panel.toArguments(initialDate, endDate, showType, is24HourTime));
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private Date initialDate;
        private Date endDate;
        private String showType = DateTimePickerDialog.TYPE_DATE_TIME;
        private boolean is24HourTime = true;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setEndDate(Date endDate) {
            this.endDate = endDate;
            return this;
        }

        public Builder setShowType(String showType) {
            this.showType = showType;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            this.is24HourTime = is24HourTime;
            return this;
        }

        public DateTimePickerNewDialog build() {
            return new DateTimePickerNewDialog(this);
        }
    }

    /**
     * Same lifecycle wiring as the support PickerFragment: it builds the panel in onCreateDialog,
     * widens the window in onStart, posts a cancel in onCancel and dismisses in close().
     */
    public static class PickerFragment extends DialogFragment implements DateTimePickerDialog.Panel.Host {
        private DateTimePickerDialog.Panel panel;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            panel = new DateTimePickerDialog.Panel(getActivity(), getArguments(), this);
            return panel.createDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            DateTimePickerDialog.Panel.fitWindow(getDialog());
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (panel != null) {
                panel.postCancel();
            }
        }

        @Override
        public void close() {
            dismissAllowingStateLoss();
        }
    }
}
